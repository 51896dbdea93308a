/*
 * Fetches a URL with a client-info header and one extra header, then reports the outcome. run
 * fills requestHeaders through addHeaders and sends them through an HttpRequest from
 * HttpClientHolder.client. It then posts MSG_BODY followed by MSG_SUCCESS to the Handler, or
 * MSG_ERROR on any exception or non-200 status. executeRequest takes the same path but only logs.
 * fetchBody opens its own HttpURLConnection and returns the joined lines. The shared static
 * BaseTask.controlFlag changes how much fetchBody reads and which logs executeRequest writes.
 */
package net.jalvovia;

import lib.payment.core.internal.base.AppInfo;
import lib.payment.core.internal.base.HttpClientHolder;
import lib.payment.core.internal.base.util.LogUtils;
import lib.payment.core.internal.base.http.request.HttpRequest;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import ch.datatrans.payment.PaymentMethod;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HttpGetTask extends BaseTask {
    /**
     * Receivers tell outcomes apart by these what codes; on success run sends MSG_BODY before
     * MSG_SUCCESS.
     */
    public final static int MSG_SUCCESS = 20;
    public final static int MSG_ERROR = 21;
    public final static int MSG_BODY = 22;

    private final static String TAG = HttpGetTask.class.getSimpleName();

    private final static String CHARSET_NAME;
    private final static String STATUS_ERROR_PREFIX;
    private final static String REQUEST_METHOD;
    private final static String CLIENT_INFO_FORMAT;
    private final static String CLIENT_INFO_HEADER;
    private final static String EXTRA_HEADER_VALUE;
    private final static String EXTRA_HEADER;
    private final static String LOG_STATUS_PREFIX;
    private final static String LOG_URL_PREFIX;
    private final static String LOG_FAILURE_PREFIX;
    private final static String LOG_SUCCESS_PREFIX;

    private final static int HTTP_OK = 200;

    private final static int CONNECT_TIMEOUT_MS = 60000;
    private final static int READ_TIMEOUT_MS = 60000;

    static {
        CHARSET_NAME = decode("");
        STATUS_ERROR_PREFIX = decode("");
        REQUEST_METHOD = decode("");
        CLIENT_INFO_FORMAT = decode("");
        CLIENT_INFO_HEADER = decode("");
        EXTRA_HEADER_VALUE = decode("");
        EXTRA_HEADER = decode("");
        LOG_STATUS_PREFIX = decode("");
        LOG_URL_PREFIX = decode("");
        LOG_FAILURE_PREFIX = decode("");
        LOG_SUCCESS_PREFIX = decode("");
    }

    private Handler handler;
    private String url;
    private String deviceId;
    private String appName;
    private AppInfo appInfo;
    /**
     * Filled by addHeaders. HashMap.put replaces existing keys, so calling addHeaders twice
     * overwrites the two entries instead of adding more.
     */
    private Map<String, String> requestHeaders;


    public HttpGetTask(String url, String deviceId, String appName, AppInfo appInfo, Handler handler) {
        super();
        this.handler = handler;
        this.url = url;
        this.deviceId = deviceId;
        this.appName = appName;
        this.appInfo = appInfo;
        this.requestHeaders = new HashMap<String, String>();
        // Each construction made while PaymentMethod.b is true raises the shared
        // BaseTask.controlFlag. fetchBody, executeRequest and HttpsTransport.sendRequest all read
        // that flag.
        if (PaymentMethod.b) {
            BaseTask.controlFlag++;
        }
    }

    /**
     * The client-info value is formatted from the version name, platform, app name and device id,
     * in that argument order.
     */
    private void addHeaders() {
        requestHeaders.put(CLIENT_INFO_HEADER, String.format(CLIENT_INFO_FORMAT, appInfo.getVersionName(), appInfo.getPlatform(), appName, deviceId));
        requestHeaders.put(EXTRA_HEADER, EXTRA_HEADER_VALUE);
    }

    public String fetchBody(String urlString){
        // The flag is read once, so the whole read loop sees one value even if another task
        // changes controlFlag meanwhile.
        int flag = BaseTask.controlFlag;
        URL url;
        HttpURLConnection conn = null;
        int responseCode;
        // Starting from "" means an exception before any line is read returns ""; an exception
        // after some lines returns the lines read so far.
        String response = "";
        BufferedReader reader = null;

        try {
            url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(READ_TIMEOUT_MS);
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);

            conn.setRequestMethod(REQUEST_METHOD);
            conn.setRequestProperty(CLIENT_INFO_HEADER, String.format(CLIENT_INFO_FORMAT, appInfo.getVersionName(), appInfo.getPlatform(), appName, deviceId));
            conn.setRequestProperty(EXTRA_HEADER, EXTRA_HEADER_VALUE);

            // No status check happens here. For an error status, HttpURLConnection.getInputStream
            // throws, which sends control to the catch.
            responseCode = conn.getResponseCode();
            LogUtils.log(TAG, LOG_URL_PREFIX + url);
            LogUtils.log(TAG, LOG_STATUS_PREFIX + responseCode);
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;

            while ((line = reader.readLine()) != null) {
                // readLine drops line terminators, so a body "a\nb" comes back as "ab".
                response += line;
                // with the control flag set, stop after the first line
                if (flag != 0) {
                    return response;
                }
            }

            LogUtils.log(TAG, response.toString());
        } catch (Exception e) {
            // Errors on this path use what = 1, not MSG_ERROR, so receivers must handle that code
            // separately.
            Message msg = Message.obtain(handler, 1, e);
            handler.sendMessage(msg);
        } finally {
            // The finally block also runs on the early return inside the loop, so the reader and
            // connection are released either way.
            LogUtils.closeQuietly(reader);
            if (conn != null) {
                conn.disconnect();
            }
        }
        return response;
    }
    @Override
    public void run() {
        int responseCode;
        String responseBody;
        // With a null handler run does nothing at all, and finish is not called.
        if (handler != null) {
            try {
                addHeaders();
                HttpRequest request = HttpClientHolder.client.create();
                request.setUrl(Uri.parse(url));
                request.setRequestHeaders(requestHeaders);
                request.setMethod(REQUEST_METHOD);

                responseCode = request.getStatusCode();
                // Any status other than 200, other 2xx codes included, becomes an exception. It
                // reaches the catch, which posts MSG_ERROR and no body.
                if (responseCode != HTTP_OK) {
                    throw new Exception(STATUS_ERROR_PREFIX + responseCode);
                }

                // The bytes are decoded with CHARSET_NAME. An unsupported charset name throws here
                // and is reported as MSG_ERROR.
                responseBody = new String(request.getResponseBody(),
                        CHARSET_NAME);
                Message msg0 = Message.obtain(handler, MSG_BODY, responseBody);
                handler.sendMessage(msg0);


                // MSG_SUCCESS carries the URL, not the body; the body was already sent as
                // MSG_BODY.
                Message msg = Message.obtain(handler, MSG_SUCCESS, url);
                handler.sendMessage(msg);

                LogUtils.log(TAG, String.format(
                        CLIENT_INFO_FORMAT, appInfo.getVersionName(),
                        appInfo.getPlatform(),
                        appName,
                        deviceId));
            } catch (Exception e) {
                Message msg = Message.obtain(handler, MSG_ERROR, e);
                handler.sendMessage(msg);
            } finally {
                // finish runs on both success and failure once the handler check has passed.
                finish();
            }
        }
    }

    @Override
    public void executeRequest() {
        int responseCode;
        String responseBody;
        // This call sits outside the try, so an exception from it reaches the caller instead of
        // being logged.
        addHeaders();

        try {
            HttpRequest request = HttpClientHolder.client.create();
            request.setUrl(Uri.parse(url));
            request.setRequestHeaders(requestHeaders);
            request.setMethod(REQUEST_METHOD);

            responseCode = request.getStatusCode();
            // The body is decoded before the status is checked, so it is also built for non-200
            // responses.
            responseBody = new String(request.getResponseBody(), CHARSET_NAME);

            LogUtils.log(TAG, String.format(CLIENT_INFO_FORMAT, appInfo.getVersionName(), appInfo.getPlatform(), appName, deviceId));

            if (responseCode == HTTP_OK) {
                LogUtils.log(TAG, LOG_SUCCESS_PREFIX + responseBody);
                // With controlFlag at 0, a 200 response returns after the success log. With any
                // other value it falls through and also logs the failure prefix with the status.
                if (BaseTask.controlFlag == 0) {
                    return;
                }
            }
            LogUtils.log(TAG, LOG_FAILURE_PREFIX + responseCode);
        } catch (Exception e) {
            // Exceptions here are only logged, and no Handler message is sent.
            LogUtils.logError(TAG, null, e);
        }
    }

    // Reverses the XOR masking of the string constants.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles by i % 5 just as in HttpConstants, but with its own five values.
            switch (i % 5) {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 10;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
