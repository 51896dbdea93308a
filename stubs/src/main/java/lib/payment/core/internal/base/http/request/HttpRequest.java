/*
 * Only the first getStatusCode or getResponseBody call sends the request; later calls reuse the
 * stored status and body. A status of 400 or above reads its body from the error stream, and no
 * stream gives an empty body.
 */
package lib.payment.core.internal.base.http.request;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the payment core library's HTTP request (outside code that can't be had): it is
 * sent through HttpURLConnection when its status is first asked for.
 */
public class HttpRequest {
    private Uri url;
    private Map<String, String> requestHeaders = new HashMap<String, String>();
    private String method;
    private int statusCode = -1;
    private byte[] responseBody;

    public void setUrl(Uri url) {
        this.url = url;
    }

    public void setRequestHeaders(Map<String, String> requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public int getStatusCode() throws IOException {
        if (statusCode < 0) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            try {
                connection.setRequestMethod(method);
                for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                statusCode = connection.getResponseCode();
                InputStream in = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                if (in != null) {
                    byte[] buffer = new byte[1024];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                    in.close();
                }
                responseBody = body.toByteArray();
            } finally {
                connection.disconnect();
            }
        }
        return statusCode;
    }

    public byte[] getResponseBody() throws IOException {
        getStatusCode();
        return responseBody;
    }
}
