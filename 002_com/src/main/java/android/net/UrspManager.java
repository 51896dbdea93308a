/*
 * Gives apps a client handle on the URSP rule service. Each public method forwards its arguments
 * unchanged to the IUrspManager binder given at construction and returns the service's answer. A
 * RemoteException from any call is turned by rethrowFromSystemServer into an unchecked exception,
 * so callers never see the checked type. Rule types are passed as plain ints with no client-side
 * range check, and getRuleName is the only method that works locally.
 */
package android.net;

import android.content.Context;
import android.os.RemoteException;

/**
 * Client-side access to the URSP rule service.
 */
public class UrspManager {

    /**
     * Rule type ids understood by getRuleName; URSP_RULE_MAX equals the number of defined types
     * and has no name of its own.
     */
    public static final int URSP_RULE_MDO = 0;
    public static final int URSP_RULE_FOC = 1;
    public static final int URSP_RULE_MAX = 2;

    private final Context mContext;
    /**
     * Binder proxy that every call goes through; the constructor guarantees it is non-null.
     */
    private IUrspManager mService;

    /**
     * Creates a new UrspManager
     * @param context the application context.
     * It is recommended to use {@link android.content.Context#getSystemService} to get the UrspManager
     * @param service the IUrspManager service instance, which manages URSP data
     * @hide
     */
    public UrspManager(Context context, IUrspManager service) {
        // Failing here lets every later method use mService without a null check.
        if (service == null) {
            throw new IllegalArgumentException("missing IUrspManager");
        }
        mContext = context;
        mService = service;
    }

    /**
     * Retrieves UrspManager.
     *
     * @param context the application context.
     * @return the UrspManager instance within the application context.
     * @hide
     */
    public static UrspManager from(Context context) {
        // getSystemService returns null when nothing is registered under this name, so callers
        // must handle a null manager; the cast fails if an object of another type is registered.
        return (UrspManager) context.getSystemService("urspservice");
    }

    /**
     * Maps a rule type to a short label: 0 gives mdo, 1 gives foc, and any other value, including
     * URSP_RULE_MAX or a negative number, falls through to none.
     */
    public static String getRuleName(int ruleType) {
        String name = "none";
        switch (ruleType) {
            case URSP_RULE_MDO:
                name = "mdo";
                break;
            case URSP_RULE_FOC:
                name = "foc";
                break;
        }
        return name;
    }

    public void setUrspMode(int ruleType, boolean mode) {
        try {
            mService.setUrspMode(ruleType, mode);
        } catch (RemoteException e) {
            // rethrowFromSystemServer returns an unchecked exception, and throwing it also
            // satisfies the compiler in the methods that return a value; every wrapper below
            // repeats this pattern.
            throw e.rethrowFromSystemServer();
        }
    }

    public boolean getUrspMode(int ruleType) {
        try {
            return mService.getUrspMode(ruleType);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public void registerUrspConnListener(IUrspConnectionListener listener) {
        try {
            mService.registerUrspConnListener(listener);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public void unregisterUrspConnListener(IUrspConnectionListener listener) {
        try {
            mService.unregisterUrspConnListener(listener);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Sends the whole uid array in one binder call, where setUrspRule sends one uid per call.
     */
    public void setUrspRules(int ruleType, boolean add, int[] uids) {
        try {
            mService.setUrspRules(ruleType, add, uids);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public void setUrspRule(int ruleType, boolean add, int uid) {
        try {
            mService.setUrspRule(ruleType, add, uid);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public int[] getAllUrspRule(int ruleType) {
        try {
            return mService.getAllUrspRule(ruleType);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public int getUrspNetId(int ruleType) {
        try {
            return mService.getUrspNetId(ruleType);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public void setUrspNetId(int ruleType, int netId) {
        try {
            mService.setUrspNetId(ruleType, netId);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public boolean isUrspRuleEnabled(int ruleType, int uid) {
        try {
            return mService.isUrspRuleEnabled(ruleType, uid);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public String getServerInfo(int ruleType, String operator, String key) {
        try {
            return mService.getServerInfo(ruleType, operator, key);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public void setUrspBlackListUidRule(int ruleType, boolean add, int uid) {
        try {
            mService.setUrspBlackListUidRule(ruleType, add, uid);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public int[] getAllUrspBlackListUidsRule(int ruleType) {
        try {
            return mService.getAllUrspBlackListUidsRule(ruleType);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public void clearUrspBlackListUidRule(int ruleType) {
        try {
            mService.clearUrspBlackListUidRule(ruleType);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public void factoryReset() {
        try {
            mService.factoryReset();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * start and end are passed through unchanged; the service decides their unit and whether the
     * range is inclusive.
     */
    public long getIntervalUsageForUrsp(int ruleType, String subscriberId, int uid, long start,
            long end) {
        try {
            return mService.getIntervalUsageForUrsp(ruleType, subscriberId, uid, start, end);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }
}
