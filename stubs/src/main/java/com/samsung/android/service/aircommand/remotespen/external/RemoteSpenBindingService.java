/*
 * Stand-in for the device's air command service (package com.samsung.android.service.aircommand),
 * whose RemoteSpenBindingService the pen-remote SDK binds. The BLE S Pen reports through it: a
 * button press or release (pressButton) and a move in the air (moveInAir) go, as SpenEvents, to the
 * listeners registered for that unit type (0 button, 1 air motion).
 */
package com.samsung.android.service.aircommand.remotespen.external;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;

import com.samsung.android.sdk.penremote.ISPenRemoteService;
import com.samsung.android.sdk.penremote.ISpenEventListener;
import com.samsung.android.sdk.penremote.SpenEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class RemoteSpenBindingService extends Service {
    private final Map<Integer, Map<IBinder, ISpenEventListener>> listeners = new HashMap<>();

    private final ISPenRemoteService.Stub binder = new ISPenRemoteService.Stub() {
        @Override
        public void registerSpenEventListener(int type, ISpenEventListener listener) {
            listeners.computeIfAbsent(type, t -> new LinkedHashMap<>()).put(listener.asBinder(), listener);
        }

        @Override
        public void unregisterSpenEventListener(int type, ISpenEventListener listener) {
            listeners.getOrDefault(type, new HashMap<>()).remove(listener.asBinder());
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** The pen's button goes down (0) or up (1). */
    public void pressButton(int action) throws RemoteException {
        SpenEvent event = new SpenEvent(1);
        event.setValue(0, action);
        send(SpenEvent.TYPE_BUTTON, event);
    }

    /** The pen moves in the air by (deltaX, deltaY). */
    public void moveInAir(float deltaX, float deltaY) throws RemoteException {
        SpenEvent event = new SpenEvent(2);
        event.setValue(0, deltaX);
        event.setValue(1, deltaY);
        send(SpenEvent.TYPE_AIR_MOTION, event);
    }

    private void send(int type, SpenEvent event) throws RemoteException {
        event.setTimeStamp(SystemClock.uptimeMillis());
        for (ISpenEventListener listener : new ArrayList<>(listeners.getOrDefault(type, new HashMap<>()).values())) {
            listener.onEvent(event);
        }
    }
}
