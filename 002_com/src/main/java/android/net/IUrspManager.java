/*
 * Lists the calls UrspManager makes on the rule service. Every call except the listener pair and
 * factoryReset names a ruleType, so each setting is read and written for one rule type at a time.
 */
package android.net;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the URSP rule service ("urspservice"), as UrspManager calls it. The service
 * lives in this process: asInterface hands back the local object.
 */
public interface IUrspManager extends IInterface {

    public static abstract class Stub extends Binder implements IUrspManager {
        private static final String DESCRIPTOR = "android.net.IUrspManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IUrspManager asInterface(IBinder obj) {
            // Only a binder living in this process yields an object; for any other,
            // queryLocalInterface gives null and so does this method.
            return obj == null ? null : (IUrspManager) obj.queryLocalInterface(DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }
    }

    void setUrspMode(int ruleType, boolean mode) throws RemoteException;

    boolean getUrspMode(int ruleType) throws RemoteException;

    void registerUrspConnListener(IUrspConnectionListener listener) throws RemoteException;

    void unregisterUrspConnListener(IUrspConnectionListener listener) throws RemoteException;

    /**
     * The array form and the single-uid form take the same ruleType and add flag.
     */
    void setUrspRules(int ruleType, boolean add, int[] uids) throws RemoteException;

    void setUrspRule(int ruleType, boolean add, int uid) throws RemoteException;

    int[] getAllUrspRule(int ruleType) throws RemoteException;

    int getUrspNetId(int ruleType) throws RemoteException;

    void setUrspNetId(int ruleType, int netId) throws RemoteException;

    boolean isUrspRuleEnabled(int ruleType, int uid) throws RemoteException;

    String getServerInfo(int ruleType, String operator, String key) throws RemoteException;

    /**
     * Blacklist uids have their own set, get-all and clear calls, apart from the rule uids above.
     */
    void setUrspBlackListUidRule(int ruleType, boolean add, int uid) throws RemoteException;

    int[] getAllUrspBlackListUidsRule(int ruleType) throws RemoteException;

    void clearUrspBlackListUidRule(int ruleType) throws RemoteException;

    void factoryReset() throws RemoteException;

    /**
     * Usage is asked for one subscriber and uid between start and end, and comes back as a long.
     */
    long getIntervalUsageForUrsp(int ruleType, String subscriberId, int uid, long start, long end)
            throws RemoteException;
}
