package com.samsung.android.sdk.remotesensor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callbacks from the service to the app. Transaction codes are 1 onSensorEvent, 2
 * onSensorDisabled, 3 onServiceStopped and 4 onDeviceDisconnected. Stub and proxy must agree on
 * the codes, the descriptor string and the argument order.
 */
public abstract interface SrsRemoteSensorServiceListener extends IInterface 
{
  public abstract void onDeviceDisconnected(long paramLong)
    throws RemoteException;
  
  public abstract void onSensorDisabled(int paramInt)
    throws RemoteException;
  
  public abstract void onSensorEvent(RemoteSensorEventData paramRemoteSensorEventData)
    throws RemoteException;
  
  public abstract void onServiceStopped()
    throws RemoteException;
  
  public static abstract class SrsRemoteSensorServiceListenerStub
    extends Binder
    implements SrsRemoteSensorServiceListener
  {
    public SrsRemoteSensorServiceListenerStub()
    {
      // The other side must write exactly this descriptor, or enforceInterface rejects the call.
      attachInterface(this, "com.samsung.android.sdk.remotesensor.IRemoteSensorServiceListener");
    }
    /**
     * Returns null for a null binder. A binder in the same process yields the local object
     * directly, without marshalling; any other binder is wrapped in a proxy.
     */
    public static SrsRemoteSensorServiceListener asInterface(IBinder paramIBinder)
    {
      if (paramIBinder == null) {
        return null;
      }
      IInterface localIInterface = paramIBinder.queryLocalInterface("com.samsung.android.sdk.remotesensor.IRemoteSensorServiceListener");
      if ((localIInterface != null) && ((localIInterface instanceof SrsRemoteSensorServiceListener))) {
        return (SrsRemoteSensorServiceListener)localIInterface;
      }
      return new SrsRemoteSensorServiceListenerProxy(paramIBinder);
    }
    
    @Override
    public IBinder asBinder()
    {
      return this;
    }
    
    @Override
    public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)
      throws RemoteException
    {
      switch (paramInt1)
      {
      default:
        return super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
      // Answers the descriptor query without calling enforceInterface.
      case 1598968902:
        paramParcel2.writeString("com.samsung.android.sdk.remotesensor.IRemoteSensorServiceListener");
        return true;
      case 1:
      {
        paramParcel1.enforceInterface("com.samsung.android.sdk.remotesensor.IRemoteSensorServiceListener");
        RemoteSensorEventData _arg0;
        // A leading int marks presence: 0 means a null event, and anything else means a
        // RemoteSensorEventData follows.
        if (paramParcel1.readInt() != 0) {
          _arg0 = (RemoteSensorEventData)RemoteSensorEventData.CREATOR.createFromParcel(paramParcel1);
        } else {
          _arg0 = null;
        }
        onSensorEvent(_arg0);
        return true;
      }
      case 2:
      {
        paramParcel1.enforceInterface("com.samsung.android.sdk.remotesensor.IRemoteSensorServiceListener");
        int _arg0 = paramParcel1.readInt();
        onSensorDisabled(_arg0);
        return true;
      }
      case 3:
        paramParcel1.enforceInterface("com.samsung.android.sdk.remotesensor.IRemoteSensorServiceListener");
        onServiceStopped();
        return true;
      case 4:
      {
        paramParcel1.enforceInterface("com.samsung.android.sdk.remotesensor.IRemoteSensorServiceListener");
        long _arg0 = paramParcel1.readLong();
        onDeviceDisconnected(_arg0);
        return true;
      }
      }
    }
    
    static final class SrsRemoteSensorServiceListenerProxy
      implements SrsRemoteSensorServiceListener
    {
      private IBinder mRemote;
      
      SrsRemoteSensorServiceListenerProxy(IBinder paramIBinder)
      {
        this.mRemote = paramIBinder;
      }
      
      @Override
      public final IBinder asBinder()
      {
        return this.mRemote;
      }
      
      @Override
      public final void onDeviceDisconnected(long paramLong) throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.samsung.android.sdk.remotesensor.IRemoteSensorServiceListener");
          localParcel1.writeLong(paramLong);
          // Flag 1 is IBinder.FLAG_ONEWAY. The caller does not wait for the listener, no reply
          // parcel is used, and exceptions thrown in the listener do not come back.
          this.mRemote.transact(4, localParcel1, null, 1);
          return;
        }
        finally
        {
          // Recycling in finally returns the pooled Parcel even when transact throws
          // RemoteException.
          localParcel1.recycle();
        }
      }
      
      @Override
      public final void onSensorDisabled(int paramInt)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.samsung.android.sdk.remotesensor.IRemoteSensorServiceListener");
          localParcel1.writeInt(paramInt);
          this.mRemote.transact(2, localParcel1, null, 1);
          return;
        }
        finally
        {
          localParcel1.recycle();
        }
      }
      
      @Override
      public final void onSensorEvent(RemoteSensorEventData paramRemoteSensorEventData)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.samsung.android.sdk.remotesensor.IRemoteSensorServiceListener");
          // Writes 1 and then the event, or only 0 for null, matching the read in onTransact.
          if (paramRemoteSensorEventData != null)
          {
            localParcel1.writeInt(1);
            paramRemoteSensorEventData.writeToParcel(localParcel1, 0);
          }
          else
          {
            localParcel1.writeInt(0);
          }
          this.mRemote.transact(1, localParcel1, null, 1);
          return;
        }
        finally
        {
          localParcel1.recycle();
        }
      }
      
      @Override
      public final void onServiceStopped()
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.samsung.android.sdk.remotesensor.IRemoteSensorServiceListener");
          this.mRemote.transact(3, localParcel1, null, 1);
          return;
        }
        finally
        {
          localParcel1.recycle();
        }
      }
    }
  }
}
