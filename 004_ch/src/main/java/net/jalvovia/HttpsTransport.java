/*
 * Implements HttpTransport over HttpsURLConnection using a TlsSocketFactory. Callers set the URL
 * and headers, call sendRequest with the body bytes, then read getResponseBody. sendRequest writes
 * the body in fixed-length streaming mode and returns the status. On 200 it stores the whole
 * response; otherwise it stores an empty array. The shared BaseTask.controlFlag can limit this to
 * the first header and the first read chunk.
 */
package net.jalvovia;

import lib.payment.core.internal.base.util.LogUtils;
import lib.payment.core.internal.base.http.transport.HttpTransport;

import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpsTransport implements HttpTransport {
    private static final String TAG = HttpsTransport.class.getSimpleName();

    private static final int READ_TIMEOUT_MS = 60000;
    private static final int CONNECT_TIMEOUT_MS = 60000;
    private static final int BUFFER_SIZE = 1024;

    /**
     * The request method string is decoded once at class load and shared by every instance.
     */
    private final static String requestMethod = decode("");

    private Uri url;
    private Map<String, String> requestHeaders;
    private byte[] responseBody;
    /**
     * Set in the constructor through createSocketFactory. An override therefore runs before the
     * subclass's own field initializers.
     */
    private final TlsSocketFactory sslSocketFactory;


    public HttpsTransport() {
        sslSocketFactory = createSocketFactory();
    }

    protected TlsSocketFactory createSocketFactory() {
        return TlsSocketFactory.getInstance();
    }

    @Override
    public void setRequestHeaders(Map<String, String> requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    @Override
    public void setIdentifier(String identifier) {

    }

    @Override
    public void setUrl(Uri url) {
        this.url = url;
    }

    @Override
    public int sendRequest(byte[] body) {
        try {
            int flag = BaseTask.controlFlag;
            HttpsURLConnection connection = null;
            OutputStream out = null;
            BufferedInputStream in = null;

            try {
                // A URL that does not open an HttpsURLConnection fails this cast. The outer catch
                // then rethrows it.
                connection = (HttpsURLConnection) new URL(url.toString()).openConnection();
                connection.setReadTimeout(READ_TIMEOUT_MS);
                connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
                connection.setRequestMethod(requestMethod);
                connection.setDoInput(true);
                // Output must be enabled before getOutputStream can be used to write the body.
                connection.setDoOutput(true);
                connection.setSSLSocketFactory(sslSocketFactory);

                // with the control flag set, only the first header is sent and no fixed length is set
                headers:
                {
                    // setRequestHeaders must have been called with a map first; a null map fails
                    // here.
                    for (Map.Entry<String, String> e : requestHeaders.entrySet()) {
                        connection.setRequestProperty(e.getKey().toString(), e.getValue().toString());
                        if (flag != 0) {
                            break headers;
                        }
                    }

                    // Fixed-length mode requires writing exactly body.length bytes. Skipping it
                    // when the flag is set leaves the connection to choose its own streaming mode.
                    connection.setFixedLengthStreamingMode(body.length);
                }

                out = connection.getOutputStream();
                out.write(body);
                out.flush();

                int status = connection.getResponseCode();
                if (status == HttpURLConnection.HTTP_OK) {
                    in = new BufferedInputStream(connection.getInputStream());
                    byte[] buffer = new byte[BUFFER_SIZE];
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int count;
                    // Chunks of up to 1024 bytes are appended until read returns -1. A nonzero
                    // flag returns after the first chunk, so responseBody still holds whatever the
                    // previous call left.
                    while ((count = in.read(buffer)) != -1) {
                        baos.write(buffer, 0, count);
                        if (flag != 0) {
                            return status;
                        }
                    }

                    responseBody = baos.toByteArray();
                } else {
                    // A non-200 status leaves an empty array rather than null, so getResponseBody
                    // callers can use its length safely.
                    responseBody = new byte[0];
                }

                return status;
            } finally {
                // These run even on the early return, closing both streams and disconnecting.
                LogUtils.closeQuietly(in);
                LogUtils.closeQuietly(out);

                if (connection != null) {
                    connection.disconnect();
                }
            }
        } catch (Throwable thrown) {
            // Every Throwable, checked ones included, is rethrown unchanged through
            // rethrowUnchecked. The throw keyword only satisfies the compiler and is never reached
            // with a value.
            throw rethrowUnchecked(thrown);
        }
    }

    @Override
    public byte[] getResponseBody() {
        return responseBody;
    }

    // Passes checked exceptions on without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // original throwable leaves this method as it is.
        throw (T) thrown;
    }

    // Reverses the XOR masking of the string constants.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 63;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 5;
                    break;
                case 3:
                    key = 101;
                    break;
                default:
                    key = 80;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
