/*
 * Stand-in for the device's URSP rule service (system service "urspservice"), which this machine
 * lacks: per rule type it keeps the mode, the uid rules, the uid black list and the network id in
 * memory, and the registered listeners. No network is routed, so no usage is counted and no
 * server info is known.
 */
package stubs.platform;

import android.net.IUrspConnectionListener;
import android.net.IUrspManager;
import android.net.UrspManager;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class UrspService extends IUrspManager.Stub {
    private final boolean[] mModes = new boolean[UrspManager.URSP_RULE_MAX];
    private final int[] mNetIds = new int[UrspManager.URSP_RULE_MAX];
    private final List<TreeSet<Integer>> mRules = new ArrayList<>();
    private final List<TreeSet<Integer>> mBlackList = new ArrayList<>();
    private final List<IUrspConnectionListener> mListeners = new ArrayList<>();

    public UrspService() {
        for (int i = 0; i < UrspManager.URSP_RULE_MAX; i++) {
            mRules.add(new TreeSet<>());
            mBlackList.add(new TreeSet<>());
        }
    }

    private static int[] toArray(TreeSet<Integer> uids) {
        return uids.stream().mapToInt(Integer::intValue).toArray();
    }

    private static void change(TreeSet<Integer> uids, boolean add, int uid) {
        if (add) {
            uids.add(uid);
        } else {
            uids.remove(uid);
        }
    }

    public synchronized void setUrspMode(int ruleType, boolean mode) {
        mModes[ruleType] = mode;
    }

    public synchronized boolean getUrspMode(int ruleType) {
        return mModes[ruleType];
    }

    public synchronized void registerUrspConnListener(IUrspConnectionListener listener) {
        mListeners.add(listener);
    }

    public synchronized void unregisterUrspConnListener(IUrspConnectionListener listener) {
        mListeners.remove(listener);
    }

    public synchronized void setUrspRules(int ruleType, boolean add, int[] uids) {
        for (int uid : uids) {
            change(mRules.get(ruleType), add, uid);
        }
    }

    public synchronized void setUrspRule(int ruleType, boolean add, int uid) {
        change(mRules.get(ruleType), add, uid);
    }

    public synchronized int[] getAllUrspRule(int ruleType) {
        return toArray(mRules.get(ruleType));
    }

    public synchronized int getUrspNetId(int ruleType) {
        return mNetIds[ruleType];
    }

    public synchronized void setUrspNetId(int ruleType, int netId) {
        mNetIds[ruleType] = netId;
    }

    public synchronized boolean isUrspRuleEnabled(int ruleType, int uid) {
        return mRules.get(ruleType).contains(uid);
    }

    public String getServerInfo(int ruleType, String operator, String key) {
        return null;
    }

    public synchronized void setUrspBlackListUidRule(int ruleType, boolean add, int uid) {
        change(mBlackList.get(ruleType), add, uid);
    }

    public synchronized int[] getAllUrspBlackListUidsRule(int ruleType) {
        return toArray(mBlackList.get(ruleType));
    }

    public synchronized void clearUrspBlackListUidRule(int ruleType) {
        mBlackList.get(ruleType).clear();
    }

    public synchronized void factoryReset() {
        for (int i = 0; i < UrspManager.URSP_RULE_MAX; i++) {
            mModes[i] = false;
            mNetIds[i] = 0;
            mRules.get(i).clear();
            mBlackList.get(i).clear();
        }
    }

    public long getIntervalUsageForUrsp(int ruleType, String subscriberId, int uid, long start, long end) {
        return 0;
    }
}
