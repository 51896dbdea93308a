/*
 * Receives sensor readings, peer sensor service connect and disconnect, sensor state changes and
 * sensor additions. Unlike the Binder listener, it declares no RemoteException.
 */
package com.samsung.android.sdk.remotesensor;

/** @hide */
public interface IRemoteSensorServiceAdapterListener
{
	public void onSensorChanged(IRemoteSensorEvent event);

	public void onPeerSensorServiceConnected(long deviceID);
	
	public void onPeerSensorServiceDisconnected(long deviceID);
	
	public void onSensorStateChanged(long deviceID, boolean bSensorState);
	
	public void onSensorAdded(int sensorHandle);
}
