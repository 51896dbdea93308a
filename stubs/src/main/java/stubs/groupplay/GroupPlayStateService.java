package stubs.groupplay;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.samsung.groupcast.service.IGroupPlayState;

/**
 * Stand-in for the Group Play app's state service ("com.samsung.groupcast.service.GroupPlayState"),
 * which this machine lacks. It answers hasSession() from the session that the Group Play user
 * opens and closes in that app, played here by {@link #openSession()} / {@link #closeSession()}.
 */
public class GroupPlayStateService extends Service {
    private static volatile boolean session;

    /** The user creates or joins a group in Group Play. */
    public static void openSession() {
        session = true;
    }

    /** The user leaves the group. */
    public static void closeSession() {
        session = false;
    }

    private final IGroupPlayState.Stub binder = new IGroupPlayState.Stub() {
        @Override
        public boolean hasSession() {
            return session;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
