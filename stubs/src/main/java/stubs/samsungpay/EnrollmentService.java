package stubs.samsungpay;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.samsung.android.sdk.samsungpay.SSamsungPay;
import com.samsung.android.sdk.samsungpay.enrollment.ISEnrollmentCallback;
import com.samsung.android.sdk.samsungpay.enrollment.ISEnrollmentManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for the pay app's card enrollment service ("com.samsung.android.spay.sdk.service.
 * AppToAppService"), which this machine lacks. It keeps one session: initiateSession opens it for
 * the partner id it is sent (an empty id fails), requestDetailInfo reports that session as JSON,
 * enrollCard keeps each card given as a JSON object while a session is open, terminateSession
 * closes the session whose key it is sent.
 */
public class EnrollmentService extends Service {
    private static final String TAG = "EnrollmentService";

    private ISEnrollmentCallback callback;
    private String sessionKey;
    private JSONObject session;

    private final ISEnrollmentManager.Stub binder = new ISEnrollmentManager.Stub() {
        @Override
        public void setSEnrollmentCallback(ISEnrollmentCallback cb) {
            callback = cb;
        }

        @Override
        public void initiateSession(String versionName, String pid) throws RemoteException {
            if (pid == null || pid.isEmpty()) {
                callback.onInitiateFailed(SSamsungPay.ERROR_PRODUCT_ID_INVALID, "Invalid partner id: " + pid);
                return;
            }
            try {
                session = new JSONObject().put("pid", pid).put("sdkVersion", versionName).put("cards", new JSONArray());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            sessionKey = UUID.randomUUID().toString();
            callback.onInitiateCompleted(sessionKey);
        }

        @Override
        public void requestDetailInfo() throws RemoteException {
            if (session != null) {
                callback.onReadyEnrollment(session.toString());
            }
        }

        @Override
        public void enrollCard(String info) throws RemoteException {
            if (session == null) {
                Log.w(TAG, "enrollCard without a session");
                return;
            }
            try {
                session.getJSONArray("cards").put(new JSONObject(info));
            } catch (JSONException | NullPointerException e) {
                Log.w(TAG, "enrollCard: card info is not a JSON object");
                return;
            }
            callback.onCardEnrolled();
        }

        @Override
        public void terminateSession(String key) {
            if (key != null && key.equals(sessionKey)) {
                session = null;
                sessionKey = null;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
