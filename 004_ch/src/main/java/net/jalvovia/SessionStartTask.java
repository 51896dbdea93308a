/*
 * Posts MSG_STARTED with the URL, builds a ConnectionStatus from the context and URL, and posts it
 * as MSG_READY. If any of this throws, it logs the exception and posts MSG_FAILED instead. finish
 * runs in either case. With a null handler only the start log is written.
 */
package net.jalvovia;

import lib.payment.core.internal.base.ConnectionStatus;
import lib.payment.core.internal.base.util.LogUtils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class SessionStartTask extends BaseTask {
    /**
     * Receivers distinguish session outcomes by these what codes: 10 for started, 11 for failed
     * and 12 for ready.
     */
    public final static int MSG_STARTED = 10;
    public final static int MSG_FAILED = 11;
    public final static int MSG_READY = 12;
    private final static String LOG_FINISHED;
    private final static String LOG_STARTED;
    private final static String LOG_FAILED;

    static {
        LOG_FINISHED = decode("");
        LOG_STARTED = decode("");
        LOG_FAILED = decode("");
    }

    private final static String TAG = SessionStartTask.class.getSimpleName();

    private Context context;
    private String url;
    private Handler handler;


    public SessionStartTask(Context context, String url, Handler h) {
        super();
        this.context = context;
        this.url = url;
        this.handler = h;
    }

    @Override
    public void run() {
        LogUtils.log(TAG, LOG_STARTED);
        if (handler != null) {
            try {
                // MSG_STARTED is sent before ConnectionStatus is built, so a receiver can see
                // MSG_STARTED followed by MSG_FAILED.
                Message msg = Message.obtain(handler, MSG_STARTED, url);
                handler.sendMessage(msg);

                ConnectionStatus connection = new ConnectionStatus(context, url);
                msg = Message.obtain(handler, MSG_READY, connection);
                handler.sendMessage(msg);
            } catch (Exception e) {
                LogUtils.logError(TAG, LOG_FAILED, e);

                Message msg = Message.obtain(handler, MSG_FAILED, e);
                handler.sendMessage(msg);
            } finally {
                // finish runs before the finished log is written, whether or not construction
                // failed.
                finish();
            }

            // Also reached after a failure, because the catch handles the exception instead of
            // rethrowing it.
            LogUtils.log(TAG, LOG_FINISHED);
        }
    }

    // Reverses the XOR masking of the string constants.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles by i % 5 with this class's own five values, so index 5 reuses the
            // case 0 key.
            switch (i % 5) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 101;
                    break;
                case 3:
                    key = 60;
                    break;
                default:
                    key = 123;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
