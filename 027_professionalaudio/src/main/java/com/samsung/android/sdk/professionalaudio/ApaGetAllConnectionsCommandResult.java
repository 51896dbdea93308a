/*
 * Turns a command's JSON reply into a list of input/output port-name pairs. The reply is read as a
 * JSON array whose element 0 is skipped; each later element is an object with "input" and "output"
 * strings and becomes one OneConnection. A failed command or a JSON error yields null rather than
 * an empty list.
 */
package com.samsung.android.sdk.professionalaudio;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

final class ApaGetAllConnectionsCommandResult extends ApaCommandResult
{
    ApaGetAllConnectionsCommandResult(String json)
    {
        super(json);
    }

    public List<OneConnection> getConnections()
    {
        if (!isSuccess())    return null;

        try
        {
            JSONArray x = (JSONArray) new JSONTokener(json).nextValue();
            int size = x.length();
            List<OneConnection> res = new ArrayList(size);
            // Starting at 1 means an array of length 3 gives exactly two connections, and an array
            // of length 1 gives an empty list.
            for (int i = 1; i < size; i++)
                res.add(new OneConnection(x.getJSONObject(i).getString("input"), x.getJSONObject(i).getString("output")));

            return res;

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Holds one connection's input and output port names exactly as they appear in the reply;
     * nothing outside this package can create one.
     */
    public static final class OneConnection
    {
        private String input;
        private String output;

        OneConnection(String input, String output)
        {
            this.input = input;
            this.output = output;
        }

        public String getInput()
        {
            return input;
        }

        public String getOutput()
        {
            return output;
        }
    }
}
