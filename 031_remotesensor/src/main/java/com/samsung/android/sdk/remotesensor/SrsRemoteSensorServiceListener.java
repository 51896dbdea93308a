/*
 * Defines a Binder interface through which a service reports sensor events, disabled sensors, a
 * stopped service and a disconnected device. The proxy flattens each call into a one-way
 * transaction with a numeric code, and the stub's onTransact reads it back and invokes the
 * matching method on the implementation. asInterface picks the local stub or a proxy. Codes,
 * argument order and the descriptor string must match on both sides.
 */
package com.samsung.android.sdk.remotesensor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface SrsRemoteSensorServiceListener extends IInterface 
{
  public abstract void onDeviceDisconnected(long deviceID)
    throws RemoteException;
  
  public abstract void onSensorDisabled(int sensorID)
    throws RemoteException;
  
  public abstract void onSensorEvent(RemoteSensorEventData event)
    throws RemoteException;
  
  public abstract void onServiceStopped()
    throws RemoteException;
  
  public static abstract class SrsRemoteSensorServiceListenerStub
    extends Binder
    implements SrsRemoteSensorServiceListener
  {
    /**
     * Registers this object under the descriptor, so queryLocalInterface in asInterface returns it
     * directly within the same process.
     */
    public SrsRemoteSensorServiceListenerStub()
    {
      attachInterface(this, "com.samsung.android.sdk.remotesensor.IRemoteSensorServiceListener");
    }
    /**
     * Returns null for a null binder and the local object when the binder lives in this process
     * and implements the interface. Otherwise it returns a proxy that sends transactions across
     * the process boundary.
     */
    public static SrsRemoteSensorServiceListener asInterface(IBinder obj)
    {
      if (obj == null) {
        return null;
      }
      IInterface iin = obj.queryLocalInterface("com.samsung.android.sdk.remotesensor.IRemoteSensorServiceListener");
      if ((iin != null) && ((iin instanceof SrsRemoteSensorServiceListener))) {
        return (SrsRemoteSensorServiceListener)iin;
      }
      return new SrsRemoteSensorServiceListenerProxy(obj);
    }
    
    @Override
    public IBinder asBinder()
    {
      return this;
    }
    
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      // Code 1 carries an event, 2 a sensor ID int, 3 nothing and 4 a device ID long; unknown
      // codes go to Binder's default handling. Each case first checks the interface token written
      // by the proxy, which throws when it does not match.
      switch (code)
      {
      default:
        return super.onTransact(code, data, reply, flags);
      case INTERFACE_TRANSACTION:
        reply.writeString("com.samsung.android.sdk.remotesensor.IRemoteSensorServiceListener");
        return true;
      case 1:
      {
        data.enforceInterface("com.samsung.android.sdk.remotesensor.IRemoteSensorServiceListener");
        RemoteSensorEventData _arg0;
        // A leading 0 int means the proxy sent a null event, so the implementation receives null;
        // otherwise the event is rebuilt with RemoteSensorEventData.CREATOR.
        if (data.readInt() != 0) {
          _arg0 = (RemoteSensorEventData)RemoteSensorEventData.CREATOR.createFromParcel(data);
        } else {
          _arg0 = null;
        }
        onSensorEvent(_arg0);
        return true;
      }
      case 2:
      {
        data.enforceInterface("com.samsung.android.sdk.remotesensor.IRemoteSensorServiceListener");
        int _arg0 = data.readInt();
        onSensorDisabled(_arg0);
        return true;
      }
      case 3:
        data.enforceInterface("com.samsung.android.sdk.remotesensor.IRemoteSensorServiceListener");
        onServiceStopped();
        return true;
      case 4:
      {
        data.enforceInterface("com.samsung.android.sdk.remotesensor.IRemoteSensorServiceListener");
        long _arg0 = data.readLong();
        onDeviceDisconnected(_arg0);
        return true;
      }
      }
    }
    
    /**
     * Client side, used when the listener lives in another process. Each method obtains a Parcel,
     * writes the token and arguments, and recycles the Parcel in finally even if transact throws.
     */
    static final class SrsRemoteSensorServiceListenerProxy
      implements SrsRemoteSensorServiceListener
    {
      private IBinder mRemote;
      
      SrsRemoteSensorServiceListenerProxy(IBinder remote)
      {
        this.mRemote = remote;
      }
      
      @Override
      public final IBinder asBinder()
      {
        return this.mRemote;
      }
      
      @Override
      public final void onDeviceDisconnected(long deviceID) throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.samsung.android.sdk.remotesensor.IRemoteSensorServiceListener");
          data.writeLong(deviceID);
          // FLAG_ONEWAY with a null reply means the call returns without waiting for the receiver,
          // and nothing the receiver throws comes back to this caller.
          this.mRemote.transact(4, data, null, IBinder.FLAG_ONEWAY);
          return;
        }
        finally
        {
          data.recycle();
        }
      }
      
      @Override
      public final void onSensorDisabled(int sensorID)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.samsung.android.sdk.remotesensor.IRemoteSensorServiceListener");
          data.writeInt(sensorID);
          this.mRemote.transact(2, data, null, IBinder.FLAG_ONEWAY);
          return;
        }
        finally
        {
          data.recycle();
        }
      }
      
      @Override
      public final void onSensorEvent(RemoteSensorEventData event)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.samsung.android.sdk.remotesensor.IRemoteSensorServiceListener");
          if (event != null)
          {
            // The 1/0 presence flag must come before the event so the stub knows whether to read
            // one.
            data.writeInt(1);
            event.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.mRemote.transact(1, data, null, IBinder.FLAG_ONEWAY);
          return;
        }
        finally
        {
          data.recycle();
        }
      }
      
      @Override
      public final void onServiceStopped()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.samsung.android.sdk.remotesensor.IRemoteSensorServiceListener");
          this.mRemote.transact(3, data, null, IBinder.FLAG_ONEWAY);
          return;
        }
        finally
        {
          data.recycle();
        }
      }
    }
  }
}
