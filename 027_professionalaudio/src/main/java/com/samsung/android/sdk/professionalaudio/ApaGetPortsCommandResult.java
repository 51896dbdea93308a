/*
 * Parses a command's JSON reply into port descriptions. From element 1 of the reply array on, each
 * object names either an "input" or an "output" port plus a "type" string. The key that is present
 * decides the direction, and a type ending in "midi" sets the MIDI flag. A failed command or any
 * JSON error makes getPorts return null.
 */
package com.samsung.android.sdk.professionalaudio;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

final class ApaGetPortsCommandResult extends ApaCommandResult
{
    ApaGetPortsCommandResult(String json)
    {
        super(json);
    }

    public List<OnePort> getPorts()
    {
        if (!isSuccess())    return null;

        try
        {
            JSONArray x = (JSONArray) new JSONTokener(json).nextValue();
            int size = x.length();
            List<OnePort> res = new ArrayList(size);
            for(int i=1; i<size; i++)
            {
                // Any object without an "input" key is read as an output port, so an object
                // lacking both keys throws on getString("output") and the whole call returns null.
                if(x.getJSONObject(i).has("input"))
                {
                    String port = x.getJSONObject(i).getString("input");
                    String type = x.getJSONObject(i).getString("type");
                    // Only the suffix is tested, case-sensitively; any other type string gives a
                    // port that is not MIDI.
                    if (type.endsWith("midi")){
                        res.add(new OnePort(true, true, port, type));
                    } else {
                        res.add(new OnePort(true, false, port, type));
                    }
                }else{
                    String port = x.getJSONObject(i).getString("output");
                    String type = x.getJSONObject(i).getString("type");
                    if (type.endsWith("midi")){
                        res.add(new OnePort(false, true, port, type));
                    } else {
                        res.add(new OnePort(false, false, port, type));
                    }
                }
            }

            return res;

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Read-only record of one port: its name, the raw type string, and the direction and MIDI
     * flags derived from the reply.
     */
    public static final class OnePort
    {
        private boolean inputPort;
        private boolean midiPort;
        private String  port;
        private String  type;

        OnePort(boolean isInput, boolean isMidi, String port, String type)
        {
            this.inputPort = isInput;
            this.port = port;
            this.type = type;
            this.midiPort = isMidi;
        }

        public String getPort()
        {
            return port;
        }

        public String getType()
        {
            return type;
        }

        public boolean isInputPort() {return  inputPort;}

        public boolean isMidiPort() {return  midiPort;}
    }
}
