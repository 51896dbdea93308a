/*
 * Defines a Binder interface of 17 calls and the two ends that carry them between processes.
 * Stub.asInterface returns the implementing object itself when it is local and otherwise wraps the
 * binder in Proxy. Each Proxy method writes the interface token and its arguments into a Parcel
 * and sends it one-way under its transaction code. Stub.onTransact checks the token, reads the
 * arguments back in the same order and calls the matching method implemented by a Stub subclass.
 * No call returns data; the codes and argument order are the contract both ends share.
 */
package com.android.internal.desktop;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

public interface IDesktopBar extends IInterface {

    /**
     * Receiving end: a subclass implements the 17 methods, and incoming transactions are turned
     * into calls on them.
     */
    public static abstract class Stub extends Binder implements IDesktopBar {
        /**
         * Written first into every Proxy parcel and checked by enforceInterface on arrival, so
         * both ends must use exactly this string.
         */
        private static final String DESCRIPTOR = "com.android.internal.desktop.IDesktopBar";
        /**
         * Each code pairs one Proxy method with one onTransact case, and the values 1 to 17 are
         * each used once. Changing a value on only one side would route calls to the wrong method.
         */
        static final int TRANSACTION_doKeyguard = 4;
        static final int TRANSACTION_notifyBiometricLockoutChanged = 10;
        static final int TRANSACTION_notifyDismissKeyguard = 2;
        static final int TRANSACTION_notifyFaceAuthenticationError = 9;
        static final int TRANSACTION_notifyFaceAuthenticationRunningStateChange = 13;
        static final int TRANSACTION_notifyIBAuthenticationError = 7;
        static final int TRANSACTION_notifyIBRunningStateChange = 11;
        static final int TRANSACTION_notifyIrisAuthenticationError = 8;
        static final int TRANSACTION_notifyIrisRunningStateChange = 12;
        static final int TRANSACTION_notifyLockout = 3;
        static final int TRANSACTION_notifyRemoteLockState = 17;
        static final int TRANSACTION_notifySimStateInfo = 16;
        static final int TRANSACTION_notifySimStateInitInfo = 15;
        static final int TRANSACTION_onScreenTurnedOff = 6;
        static final int TRANSACTION_onScreenTurnedOn = 5;
        static final int TRANSACTION_setDesktopBarCallback = 1;
        static final int TRANSACTION_startKeyguardExitAnimationIfNeeded = 14;

        /**
         * Sending end used when the implementation is in another process. Every method obtains a
         * Parcel, writes the token and arguments, transacts one-way and recycles the parcel in
         * finally, so it is returned to the pool even when transact throws.
         */
        private static class Proxy implements IDesktopBar {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            /**
             * A null callback is sent as a null binder, and the receiver's
             * IDesktopBarCallback.Stub.asInterface turns that back into null.
             */
            public void setDesktopBarCallback(IDesktopBarCallback desktopBarCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeStrongBinder(desktopBarCallback != null ? desktopBarCallback.asBinder() : null);
                    // FLAG_ONEWAY with a null reply parcel means the call returns without waiting
                    // for the implementation to run and receives nothing back.
                    this.mRemote.transact(Stub.TRANSACTION_setDesktopBarCallback, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Calls without arguments carry only the interface token; the transaction code alone
             * selects the method.
             */
            public void notifyDismissKeyguard() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_notifyDismissKeyguard, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void notifyLockout() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_notifyLockout, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void doKeyguard() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_doKeyguard, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onScreenTurnedOn() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_onScreenTurnedOn, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onScreenTurnedOff() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_onScreenTurnedOff, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * A nullable CharSequence is sent as a presence int: 1 followed by the text, or 0
             * alone. For example, errorCode 5 with a null errString becomes ints 5, 0, and the
             * receiver passes null.
             */
            public void notifyIBAuthenticationError(int errorCode, CharSequence errString) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(errorCode);
                    if (errString != null) {
                        _data.writeInt(1);
                        TextUtils.writeToParcel(errString, _data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_notifyIBAuthenticationError, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Same wire layout as notifyIBAuthenticationError, differing only in transaction code.
             */
            public void notifyIrisAuthenticationError(int errorCode, CharSequence errString) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(errorCode);
                    if (errString != null) {
                        _data.writeInt(1);
                        TextUtils.writeToParcel(errString, _data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_notifyIrisAuthenticationError, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Same wire layout as notifyIBAuthenticationError, differing only in transaction code.
             */
            public void notifyFaceAuthenticationError(int errorCode, CharSequence errString) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(errorCode);
                    if (errString != null) {
                        _data.writeInt(1);
                        TextUtils.writeToParcel(errString, _data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_notifyFaceAuthenticationError, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * The boolean is sent as int 1 or 0 before failedAttempt; onTransact reads them in
             * that same order and treats any nonzero first int as true.
             */
            public void notifyBiometricLockoutChanged(boolean lockout, int failedAttempt) throws RemoteException {
                int lockoutFlag = 0;
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (lockout) {
                        lockoutFlag = 1;
                    }
                    _data.writeInt(lockoutFlag);
                    _data.writeInt(failedAttempt);
                    this.mRemote.transact(Stub.TRANSACTION_notifyBiometricLockoutChanged, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * The three running-state calls each send a single int under their own code.
             */
            public void notifyIBRunningStateChange(int runningState) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(runningState);
                    this.mRemote.transact(Stub.TRANSACTION_notifyIBRunningStateChange, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void notifyIrisRunningStateChange(int runningState) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(runningState);
                    this.mRemote.transact(Stub.TRANSACTION_notifyIrisRunningStateChange, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void notifyFaceAuthenticationRunningStateChange(int runningState) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(runningState);
                    this.mRemote.transact(Stub.TRANSACTION_notifyFaceAuthenticationRunningStateChange, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void startKeyguardExitAnimationIfNeeded() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_startKeyguardExitAnimationIfNeeded, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Sent as four ints in the order subId, slotId, state, pin flag. Reordering here
             * without matching onTransact would swap the values on arrival.
             */
            public void notifySimStateInitInfo(int subId, int slotId, int state, boolean pinPassed) throws RemoteException {
                int pinPassedFlag = 0;
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(subId);
                    _data.writeInt(slotId);
                    _data.writeInt(state);
                    if (pinPassed) {
                        pinPassedFlag = 1;
                    }
                    _data.writeInt(pinPassedFlag);
                    this.mRemote.transact(Stub.TRANSACTION_notifySimStateInitInfo, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Same first three ints as notifySimStateInitInfo but without the pin flag, so the two
             * cannot share a code.
             */
            public void notifySimStateInfo(int subId, int slotId, int state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(subId);
                    _data.writeInt(slotId);
                    _data.writeInt(state);
                    this.mRemote.transact(Stub.TRANSACTION_notifySimStateInfo, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * The boolean travels as int 1 or 0.
             */
            public void notifyRemoteLockState(boolean state) throws RemoteException {
                int stateFlag = 0;
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (state) {
                        stateFlag = 1;
                    }
                    _data.writeInt(stateFlag);
                    this.mRemote.transact(Stub.TRANSACTION_notifyRemoteLockState, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }

        public Stub() {
            // Registering under DESCRIPTOR is what lets queryLocalInterface in asInterface find
            // this object when caller and implementation share a process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields null. A local Stub registered under this descriptor is returned as
         * is, so calls on it are plain method calls on the caller's thread with no parceling. Any
         * other binder is wrapped in a new Proxy.
         */
        public static IDesktopBar asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IDesktopBar)) {
                return new Proxy(obj);
            }
            return (IDesktopBar) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Returns true for all 17 codes and for the descriptor query; unknown codes are passed to
         * Binder. None of the 17 cases writes to reply, matching the one-way sends.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Shared by several cases to hold the first int argument read from the parcel.
            int _arg0;
            switch (code) {
                case TRANSACTION_setDesktopBarCallback:
                    // enforceInterface throws SecurityException when the leading token is not
                    // DESCRIPTOR, so the method is never reached for a parcel meant for another
                    // interface.
                    data.enforceInterface(DESCRIPTOR);
                    // The received binder is wrapped back into a callback, as a Proxy when it
                    // comes from another process.
                    setDesktopBarCallback(IDesktopBarCallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                case TRANSACTION_notifyDismissKeyguard:
                    data.enforceInterface(DESCRIPTOR);
                    notifyDismissKeyguard();
                    return true;
                case TRANSACTION_notifyLockout:
                    data.enforceInterface(DESCRIPTOR);
                    notifyLockout();
                    return true;
                case TRANSACTION_doKeyguard:
                    data.enforceInterface(DESCRIPTOR);
                    doKeyguard();
                    return true;
                case TRANSACTION_onScreenTurnedOn:
                    data.enforceInterface(DESCRIPTOR);
                    onScreenTurnedOn();
                    return true;
                case TRANSACTION_onScreenTurnedOff:
                    data.enforceInterface(DESCRIPTOR);
                    onScreenTurnedOff();
                    return true;
                case TRANSACTION_notifyIBAuthenticationError:
                    CharSequence _arg1;
                    data.enforceInterface(DESCRIPTOR);
                    _arg0 = data.readInt();
                    // Reads the presence int written by Proxy; only a nonzero value means a
                    // CharSequence follows.
                    if (data.readInt() != 0) {
                        _arg1 = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    notifyIBAuthenticationError(_arg0, _arg1);
                    return true;
                case TRANSACTION_notifyIrisAuthenticationError:
                    CharSequence irisErrString;
                    data.enforceInterface(DESCRIPTOR);
                    _arg0 = data.readInt();
                    if (data.readInt() != 0) {
                        irisErrString = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(data);
                    } else {
                        irisErrString = null;
                    }
                    notifyIrisAuthenticationError(_arg0, irisErrString);
                    return true;
                case TRANSACTION_notifyFaceAuthenticationError:
                    CharSequence faceErrString;
                    data.enforceInterface(DESCRIPTOR);
                    _arg0 = data.readInt();
                    if (data.readInt() != 0) {
                        faceErrString = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(data);
                    } else {
                        faceErrString = null;
                    }
                    notifyFaceAuthenticationError(_arg0, faceErrString);
                    return true;
                case TRANSACTION_notifyBiometricLockoutChanged:
                    data.enforceInterface(DESCRIPTOR);
                    // Read before failedAttempt because Proxy writes the flag first; swapping the
                    // reads would mix up the two values.
                    boolean lockout = data.readInt() != 0;
                    _arg0 = data.readInt();
                    notifyBiometricLockoutChanged(lockout, _arg0);
                    return true;
                case TRANSACTION_notifyIBRunningStateChange:
                    data.enforceInterface(DESCRIPTOR);
                    _arg0 = data.readInt();
                    notifyIBRunningStateChange(_arg0);
                    return true;
                case TRANSACTION_notifyIrisRunningStateChange:
                    data.enforceInterface(DESCRIPTOR);
                    _arg0 = data.readInt();
                    notifyIrisRunningStateChange(_arg0);
                    return true;
                case TRANSACTION_notifyFaceAuthenticationRunningStateChange:
                    data.enforceInterface(DESCRIPTOR);
                    _arg0 = data.readInt();
                    notifyFaceAuthenticationRunningStateChange(_arg0);
                    return true;
                case TRANSACTION_startKeyguardExitAnimationIfNeeded:
                    data.enforceInterface(DESCRIPTOR);
                    startKeyguardExitAnimationIfNeeded();
                    return true;
                case TRANSACTION_notifySimStateInitInfo:
                    data.enforceInterface(DESCRIPTOR);
                    _arg0 = data.readInt();
                    // slotId and _arg2 are declared here but share the switch's scope, so the
                    // notifySimStateInfo case below assigns and reuses them; moving these
                    // declarations would break that case.
                    int slotId = data.readInt();
                    int _arg2 = data.readInt();
                    // Any nonzero int becomes true, matching the 1 or 0 Proxy writes.
                    boolean _arg3 = data.readInt() != 0;
                    notifySimStateInitInfo(_arg0, slotId, _arg2, _arg3);
                    return true;
                case TRANSACTION_notifySimStateInfo:
                    data.enforceInterface(DESCRIPTOR);
                    _arg0 = data.readInt();
                    slotId = data.readInt();
                    _arg2 = data.readInt();
                    notifySimStateInfo(_arg0, slotId, _arg2);
                    return true;
                case TRANSACTION_notifyRemoteLockState:
                    data.enforceInterface(DESCRIPTOR);
                    notifyRemoteLockState(data.readInt() != 0);
                    return true;
                // Answers a descriptor query by writing DESCRIPTOR into reply, the only case that
                // writes a reply.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Leaves other codes to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * Sent with code 4 and no arguments.
     */
    void doKeyguard() throws RemoteException;

    /**
     * Arrives with lockout decoded from an int, where any nonzero value is true.
     */
    void notifyBiometricLockoutChanged(boolean lockout, int failedAttempt) throws RemoteException;

    void notifyDismissKeyguard() throws RemoteException;

    void notifyFaceAuthenticationError(int errorCode, CharSequence errString) throws RemoteException;

    void notifyFaceAuthenticationRunningStateChange(int runningState) throws RemoteException;

    /**
     * errString may be null when the sender passed null.
     */
    void notifyIBAuthenticationError(int errorCode, CharSequence errString) throws RemoteException;

    void notifyIBRunningStateChange(int runningState) throws RemoteException;

    void notifyIrisAuthenticationError(int errorCode, CharSequence errString) throws RemoteException;

    void notifyIrisRunningStateChange(int runningState) throws RemoteException;

    void notifyLockout() throws RemoteException;

    /**
     * Sent with code 17 as a single 1 or 0 int.
     */
    void notifyRemoteLockState(boolean state) throws RemoteException;

    void notifySimStateInfo(int subId, int slotId, int state) throws RemoteException;

    /**
     * Arrives in the same argument order that Proxy writes.
     */
    void notifySimStateInitInfo(int subId, int slotId, int state, boolean pinPassed) throws RemoteException;

    void onScreenTurnedOff() throws RemoteException;

    void onScreenTurnedOn() throws RemoteException;

    /**
     * The callback may be null when the sender passed null.
     */
    void setDesktopBarCallback(IDesktopBarCallback desktopBarCallback) throws RemoteException;

    /**
     * Sent with code 14 and no arguments.
     */
    void startKeyguardExitAnimationIfNeeded() throws RemoteException;
}
