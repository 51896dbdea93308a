/*
 * Keeps SpenActionLink objects keyed by integer id. add refuses an id already present rather than
 * overwriting it, remove closes a link before dropping it, and removeAll closes every link before
 * emptying the map.
 */
package com.samsung.android.sdk.pen.engine;

import java.util.HashMap;

public class SpenActionLinkManager {
    private HashMap<Integer, SpenActionLink> mData = null;

    SpenActionLinkManager() {
        // The capacity of 100 only presizes the map; more ids can still be added.
        mData = new HashMap<Integer, SpenActionLink>(100);
    }

    public SpenActionLink get(int id) {
        return mData.get(id);
    }

    public boolean add(int id, SpenActionLink controlImpl) {
        if (mData.get(id) != null) {
            return false;
        }

        mData.put(id, controlImpl);

        return true;
    }

    public boolean remove(int id) {
        if (mData.get(id) == null) {
            return false;
        }

        // close finds the link through get, so it must run before the entry is removed.
        close(id);
        mData.remove(id);

        return true;
    }

    public void close(int id) {
        SpenActionLink info = get(id);
        if (info != null) {
            info.close();
        }
    }

    public void closeAll() {
        for (int id : mData.keySet()) {
            SpenActionLink info = get(id);
            info.close();
        }
    }

    public void removeAll() {
        closeAll();
        mData.clear();
    }
}
