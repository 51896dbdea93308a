package com.samsung.sprofessionalaudioservice;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import stubs.sapa.JackEngine;

/**
 * Stand-in for the installable ProfessionalAudioService app's engine service: its binder takes
 * one JSON control command per call (as SapaServiceInstallable sends them) and answers with the
 * JackEngine stand-in's JSON result.
 */
public class ApaService extends Service {
    // The same descriptor and code as SapaServiceInstallable uses.
    static final String DESCRIPTOR = "com.samsung.sprofessionalaudioservice.IApaService";
    static final int TRANSACTION_SEND_CONTROL_COMMAND = IBinder.FIRST_CALL_TRANSACTION;

    private final Binder binder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_SEND_CONTROL_COMMAND) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            String result = JackEngine.get().control(data.readString());
            reply.writeNoException();
            reply.writeString(result);
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
