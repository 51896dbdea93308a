/*
 * Every call to the package-private constructor or to any public method throws a RuntimeException,
 * so none of them returns a value; the RemoteException clauses only make callers handle that
 * checked exception.
 */
package com.samsung.android.knox.hdm;

public class HdmManager {
    /**
     * Package-private, so only code in this package can call it.
     */
    HdmManager() { throw new RuntimeException("Stub!"); }

    public java.lang.String setHdmPolicy(java.lang.String hdmPolicy) throws android.os.RemoteException { throw new RuntimeException("Stub!"); }

    public java.lang.String getHdmId(java.lang.String requestId) throws android.os.RemoteException { throw new RuntimeException("Stub!"); }

    public java.lang.String getHdmPolicy(java.lang.String requestId, java.lang.String serviceName) throws android.os.RemoteException { throw new RuntimeException("Stub!"); }

    public boolean stealthHwControl(int policy, boolean reboot) throws android.os.RemoteException { throw new RuntimeException("Stub!"); }
}
