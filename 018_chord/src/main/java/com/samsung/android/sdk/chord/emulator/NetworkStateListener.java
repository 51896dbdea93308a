/*
 * Polls eth0 once a second on its own thread and, each time its up state flips, broadcasts a Wi-Fi
 * NETWORK_STATE_CHANGED_ACTION whose NetworkInfo is CONNECTED or DISCONNECTED. The caller starts
 * the thread. close clears a flag that the loop checks after every sleep, so the thread ends
 * within about one interval; an interrupt ends it at once.
 */
package com.samsung.android.sdk.chord.emulator;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.net.NetworkInterface;
import java.net.SocketException;

/**
 * Runs while chord is started on an emulator (generic build), where the network is "eth0"
 * rather than Wi-Fi. It watches eth0 and translates each change of its link state into the
 * Wi-Fi network state broadcast that ConnectivityUtils listens for. close() ends it.
 */
public class NetworkStateListener extends Thread {
	private static final long POLL_INTERVAL_MS = 1000L;

	private final Context mContext;
	/**
	 * Volatile so that a close called from another thread is seen by the polling loop.
	 */
	private volatile boolean mRunning = true;

	public NetworkStateListener(Context context) {
		super("Emulator_translator");
		mContext = context;
	}

	public void close() {
		mRunning = false;
	}

	@Override
	public void run() {
		// The state when chord started is the baseline; only later changes are broadcast.
		boolean up = isUp();
		while (mRunning) {
			try {
				Thread.sleep(POLL_INTERVAL_MS);
			} catch (InterruptedException e) {
				break;
			}
			boolean now = isUp();
			// Rechecking mRunning after the sleep keeps a close that arrived during it from
			// producing one last broadcast.
			if (mRunning && now != up) {
				up = now;
				// The info is typed TYPE_WIFI so receivers of the Wi-Fi broadcast accept it, and
				// the detailed state carries the new direction of the link.
				NetworkInfo info = new NetworkInfo(ConnectivityManager.TYPE_WIFI, 0, "WIFI", "");
				info.setDetailedState(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, null, null);
				Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
				intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, info);
				mContext.sendBroadcast(intent);
			}
		}
		Log.d("chord_api", "NetworkStateListener : closed");
	}

	private static boolean isUp() {
		try {
			NetworkInterface eth0 = NetworkInterface.getByName("eth0");
			// A missing eth0 and a SocketException both count as down.
			return null != eth0 && eth0.isUp();
		} catch (SocketException e) {
			return false;
		}
	}
}
