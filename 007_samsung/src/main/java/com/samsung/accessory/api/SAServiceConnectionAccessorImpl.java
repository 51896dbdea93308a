/*
 * Connects SAServiceConnectionAccessor, whose instance SAServiceConnection installs in its static
 * initializer, to SAServiceConnection's package-private methods so code in the other package can
 * create connections and operate on them. Each override passes its arguments through unchanged and
 * returns the connection's result as is.
 */
package com.samsung.accessory.api;

import android.os.ResultReceiver;

import com.samsung.android.sdk.accessory.SAServiceConnectionAccessor;

import java.util.List;

class SAServiceConnectionAccessorImpl extends SAServiceConnectionAccessor
{

	@Override
	protected void close(SAServiceConnection uConnection) {
		uConnection.close();
	}

	@Override
	protected boolean registerEventListener(SAServiceConnection uConnection, SAServiceConnection.DisconnectCallback uListener) {
		return uConnection.registerEventListener(uListener);
	}

	@Override
	protected SAServiceChannel retrieveChannel(SAServiceConnection uConnection, SAServiceChannelDescription uDescription) {
		return uConnection.retrieveChannel(uDescription);
	}
	
	@Override
	protected SAServiceConnection makeServiceConnection(SAAdapter uAdapter, List<SAServiceChannel> uChannelsList, SAServiceConnection.DisconnectCallback uListener) {
		// Uses the constructor that leaves the connection id unset until setConnectionIdentifier
		// is called.
		return new SAServiceConnection(uAdapter, uChannelsList, uListener);
	}

	@Override
	protected ResultReceiver getConnectionEventListener(SAServiceConnection uConnection) {
		return uConnection.getConnectionEventListener();
	}

	@Override
	protected boolean setConnectionIdentifier(SAServiceConnection uConnection, String ConnId) {
		return uConnection.setConnectionIdentifier(ConnId);
	}

}
