/*
 * Holds its creating manager; the manager passes it to the adapter's setListener.
 */
package com.samsung.android.sdk.remotesensor;

public final class SrsRemoteSensorManagerCallback
{
  final SrsRemoteSensorManager mManager;
  
  SrsRemoteSensorManagerCallback(SrsRemoteSensorManager manager)
  {
    this.mManager = manager;
  }
}
