package lib.payment.core.internal.base.http.transport;

import android.net.Uri;

import java.util.Map;

/**
 * Stand-in for the payment core library's transport interface (outside code that can't be had):
 * one request with headers and a body, and its response body.
 */
public interface HttpTransport {
    void setRequestHeaders(Map<String, String> requestHeaders);

    void setIdentifier(String identifier);

    void setUrl(Uri url);

    int sendRequest(byte[] body);

    byte[] getResponseBody();
}
