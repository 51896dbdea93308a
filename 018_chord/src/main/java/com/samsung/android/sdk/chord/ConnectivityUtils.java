/*
 * Tracks Wi-Fi, Wi-Fi Direct and access-point connectivity for interface types 0, 1 and 2, and
 * forwards system broadcasts to one ConnectivityCallback. The constructor probes WifiManager by
 * reflection for two optional methods and caches the answers. Those answers decide whether an
 * extra broadcast action is registered and which checks isInterfaceAvailable runs for type 0.
 * setCallback registers the receiver for the first non-null callback and unregisters it for null.
 * The receiver turns broadcasts into onInterfaceStateChanged (state 0 for connected, 1 for
 * disconnected), onScreenOn or onLinkConfigurationChanged. On a build whose brand starts with
 * "generic", lookups short-circuit to eth0 and every type from 0 to 2 counts as available.
 */
package com.samsung.android.sdk.chord;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * ConnectivityUtils.java<br/>
 * Provide the support for connectivity
 */
public class ConnectivityUtils {

	// *****************************************************************
	// * Public interface
	// ***************************************************************** //<b>
	/**
	 * Interface for notifying the connectivity event.
	 */
	public interface ConnectivityCallback {
		/**
		 * Called when the screen is turned on.
		 */
		public void onScreenOn();
		/**
		 * Called when link configuration is changed.
		 */
		public void onLinkConfigurationChanged();
		
		/**
		 * Called when the interface state is changed
		 * 
		 * @param type the interface type
		 * @param state the connection state
		 */
		public void onInterfaceStateChanged(int type, int state);
	}
	// ***************************************************************** //</b>
	
	// *****************************************************************
	// * Private instance variables
	// ***************************************************************** //<b>
	private Context context;
	
	/**
	 * Whether stateReceiver is currently registered with context, so setCallback neither registers
	 * it twice nor unregisters a receiver that was never registered.
	 */
	private boolean registered;
	/**
	 * Target of every notification; null means events are dropped, which is why each delivery path
	 * checks it first.
	 */
	private ConnectivityCallback callback;

	/**
	 * Cached result of probing WifiManager for getWifiIBSSState; it both adds the extra broadcast
	 * action and enables the isIbssConnected check.
	 */
	private boolean ibssSupported;
	/**
	 * Cached result of probing WifiManager for a no-argument getNetworkInfo method, which enables
	 * the isNetworkInfoConnected check.
	 */
	private boolean networkInfoSupported;
	
	/**
	 * Static, so it is shared by all instances and rewritten by each constructor; because it comes
	 * from Build.BRAND, every instance computes the same value.
	 */
	private static boolean genericBuild;
	// ***************************************************************** //</b>
	
	// *****************************************************************
	// * Constructor and notification
	// ***************************************************************** //<b>
	/**
	 * Creates an instance of the ConnectivityUtils class
	 * 
	 * @param context The context of the application.
	 */
	public ConnectivityUtils(Context context) {
		this.context = null;
		
		this.context = context;
		this.registered = false;
		this.callback = null;
		
		// For generic build
		genericBuild = Build.BRAND.toLowerCase().startsWith("generic");
		
		// The probes must run after context is assigned, because each one fetches WifiManager
		// through this.context.
		this.ibssSupported = this.supportsIbss();
		this.networkInfoSupported = this.supportsNetworkInfo();

		Log.d("ConnectivityUtils", "ConnectivityUtils : E("+genericBuild+") O("+this.ibssSupported+") S("+this.networkInfoSupported+")");
	}

	/**
	 * Synchronized so two concurrent calls cannot both see registered as false and register the
	 * receiver twice. A new non-null callback while already registered only swaps the field,
	 * because the receiver reads callback at delivery time.
	 */
	public synchronized void setCallback(ConnectivityCallback callback) {
		this.callback = callback;
		
		if( null == this.callback ) {
			if( this.registered ) {
				this.context.unregisterReceiver(stateReceiver);
			}
			
			// Reset even when nothing was registered, so the next non-null callback always
			// registers afresh.
			this.registered = false;
		} else {
			if( this.registered ) {
				return;
			}

			// Each action added here has a matching branch in stateReceiver; an action added
			// without a branch is received and ignored.
			IntentFilter filter = new IntentFilter();
			
			filter.addAction("android.net.wifi.p2p.CONNECTION_STATE_CHANGE");
			filter.addAction("android.net.wifi.STATE_CHANGE");
			filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
			filter.addAction("android.net.wifi.LINK_CONFIGURATION_CHANGED");
			filter.addAction(Intent.ACTION_SCREEN_ON);
			
			// The extra action is listened for only when the constructor's probe found
			// getWifiIBSSState.
			if( this.ibssSupported ) {
				filter.addAction("android.net.wifi.NETWORK_OXYGEN_STATE_CHANGE");
			}
			
			this.context.registerReceiver(stateReceiver, filter);
			
			// Set only after registration, so a later null callback knows there is something to
			// unregister.
			this.registered = true;
		}
	}
	// ***************************************************************** //</b>
	
	// *****************************************************************
	// * Public functions
	// ***************************************************************** //<b>
	/**
	 * Gets a string representing the interface type.
	 * 
	 * @param type the interface type
	 * @return a string for a valid interface type, <code>null</code> otherwise.
	 */
	public String getInterfaceName(int type) {
		// On a generic build every type, even an invalid one, maps to eth0, whereas the other path
		// returns null for invalid types.
		if( this.isGenericBuild() ) {
			return "eth0";
		} else {
			String ifName = null;
			
			// Types 0 and 2 share wlan0, so the station and access-point cases resolve to the same
			// interface. For example, type 1 gives "p2p-wlan0-0", while type 5 logs a warning and
			// returns null.
			if ( 0 == type ) {
				ifName = "wlan0";
			} else if ( 1 == type ) {
				ifName = "p2p-wlan0-0";
			} else if ( 2 == type ) {
				ifName = "wlan0";
			} else {
				Log.w("ConnectivityUtils", "ConnectivityUtils.getInterfaceName : invalid interface type ("+type+")");
			}
			
			return ifName;
		}
	}
 
	/**
	 * Checks whether the given interface type is available.
	 * 
	 * @param interfaceType the interface type
	 * 
	 * @return <code>true</code> if the interface type is available, <code>false</code> otherwise.
	 */
	public boolean isInterfaceAvailable(int interfaceType) {
		// A generic build accepts any type from 0 to 2 without querying the system.
		if( this.isGenericBuild() ) {
			if ( 0 <= interfaceType && 2 >= interfaceType ) {
				return true;
			} else {
				Log.w("ConnectivityUtils", "ConnectivityUtils.isAvailableInterfaceType : invalid interface type ("+interfaceType+")");
				
				return false;
			}
		}
		
		boolean isAvailableInterface = false;

		// Type 0 may consult up to three sources through isAnyInterfaceConnected; an invalid type
		// falls through with false.
		if (0 == interfaceType) {
			// Wi-Fi
			isAvailableInterface = this.isAnyInterfaceConnected();

		} else if (1 == interfaceType) {
			// Wi-Fi Direct
			isAvailableInterface = this.isWifiDirectConnected();

		} else if (2 == interfaceType) {
			// Wi-Fi AP
			isAvailableInterface = this.isWifiApEnabled();
		} else {
			Log.w("ConnectivityUtils", "ConnectivityUtils.isAvailableInterfaceType : invalid interface type ("+interfaceType+")");
		}

		return isAvailableInterface;
	}
 
	/**
	 * Gets IPv4 address related to interface type.
	 * 
	 * @param type the interface type
	 * @return IPv4 address if the interface type is valid, ""(blank) otherwise.
	 */
	public String getIp4Address(int type) {
		// Defaults to an empty string, so an invalid type, a missing interface, no IPv4 address or
		// a SocketException all yield "" rather than null.
		String ip4 = "";
		NetworkInterface networkInterface;

		try {
			String ifName = this.getInterfaceName(type);
			if (null == ifName) {
				return ip4;
			}
			networkInterface = NetworkInterface.getByName(ifName);
			if (null == networkInterface) {
				return ip4;
			}
			Enumeration<InetAddress> endpoints = networkInterface.getInetAddresses();
			
			// Takes the first non-loopback IPv4 address in enumeration order and skips IPv6 ones,
			// so an interface holding one IPv6 and one IPv4 address yields the IPv4 one.
			while (endpoints.hasMoreElements()) {
				InetAddress ipAddress = endpoints.nextElement();

				if (!ipAddress.isLoopbackAddress()) {
					if (ipAddress instanceof Inet4Address) {
						ip4 = ipAddress.getHostAddress();
						break;
					}
				}
			}
		} catch (SocketException e) {
			Log.e("ConnectivityUtils", "ConnectivityUtils.getIp4Address : " + e);
		}
		
		return ip4;
	}
	
	/**
	 * Return whether the build is the generic build or not
	 * 
	 * @return boolean generic build or not
	 */
	public boolean isGenericBuild() {
		// Reads the static flag set by the most recent constructor.
		return this.genericBuild;
	}
	// ***************************************************************** //</b>

	// *****************************************************************
	// * Private functions
	// ***************************************************************** //<b>
	private boolean isAnyInterfaceConnected() {
		// Checks run in order and stop at the first success. The optional checks run only if their
		// probe succeeded at construction, so without those methods only ConnectivityManager is
		// consulted.
		if (this.isWifiConnected()) {
			return true;
		}

		if (this.ibssSupported) {
			if (this.isIbssConnected()) {
				return true;
			}
		}

		if (this.networkInfoSupported) {
			if (this.isNetworkInfoConnected()) {
				return true;
			}
		}

		return false;
	}

	private boolean isWifiConnected() {
		boolean isAnyConnected = false;
		// Asks ConnectivityManager for the TYPE_WIFI entry; a null entry is logged and counted as
		// not connected.
		ConnectivityManager connectivityManager = (ConnectivityManager) this.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Wi-Fi Info
		NetworkInfo WifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (null == WifiInfo) {
			Log.e("ConnectivityUtils", "Fail to get Wi-Fi info");
		} else {
			// Wi-Fi Connection
			if (WifiInfo.isConnected()) {
				isAnyConnected = true;
			}
		}
		return isAnyConnected;
	}

	private boolean isWifiDirectConnected() {
		boolean isAnyConnected = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) this.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi Direct Info
		NetworkInfo WifiDirectInfo = connectivityManager.getNetworkInfo(13);
		// A null NetworkInfo for the requested network type is logged and counted as not
		// connected.
		if (null == WifiDirectInfo) {
			Log.e("ConnectivityUtils", "Fail to get Wi-Fi Direct info");
		} else {
			// Wi-Fi Direct connection
			if (WifiDirectInfo.isConnected()) {
				isAnyConnected = true;
			}
		}
		return isAnyConnected;
	}

	/**
	 * Looks up isWifiApEnabled on the runtime WifiManager class on every call; a missing method or
	 * any reflective failure yields false.
	 */
	private boolean isWifiApEnabled() {
		boolean isAnyEnabled = false;
		Method isWifiApEnabledMethod = null;
		WifiManager wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
		
		try {
			isWifiApEnabledMethod = wifiManager.getClass().getMethod("isWifiApEnabled");
		} catch (NoSuchMethodException e) {
			Log.w("ConnectivityUtils", "ConnectivityUtils.isWifiApEnabled : " + e);
			return isAnyEnabled;
		}
		
		try {
			if( (Boolean)isWifiApEnabledMethod.invoke(wifiManager) == true) {
				isAnyEnabled = true;
				Log.w("ConnectivityUtils", "ConnectivityUtils.isWifiApEnabled");
			}
		} catch (IllegalArgumentException e) {
			Log.w("ConnectivityUtils", "ConnectivityUtils.isWifiApEnabled : " + e);
		} catch (IllegalAccessException e) {
			Log.w("ConnectivityUtils", "ConnectivityUtils.isWifiApEnabled : " + e);
		} catch (InvocationTargetException e) {
			Log.w("ConnectivityUtils", "ConnectivityUtils.isWifiApEnabled : " + e);
		}
		return isAnyEnabled;
	}

	/**
	 * Only checks that the method exists without invoking it; the answer is cached once in
	 * ibssSupported by the constructor.
	 */
	private boolean supportsIbss() {
		boolean isSupport = false;
		WifiManager wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
		Method method = null;

		try {
			method = wifiManager.getClass().getMethod("getWifiIBSSState");
		} catch (NoSuchMethodException e) {
			isSupport = false;
			Log.d("ConnectivityUtils", "ConnectivityUtils : It is not supported");
			return isSupport;
		}
		isSupport = true;
		return isSupport;
	}

	/**
	 * Repeats the method lookup on each call instead of reusing the cached probe, so a missing
	 * method still returns false safely here.
	 */
	private boolean isIbssConnected() {
		boolean isAnyConnected = false;
		Method method = null;
		WifiManager wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);

		try {
			method = wifiManager.getClass().getMethod("getWifiIBSSState");
		} catch (NoSuchMethodException e) {
			Log.d("ConnectivityUtils", "ConnectivityUtils : It is not supported!");
			return isAnyConnected;
		}

		try {
			// Counts as connected only when the reflected state equals 3 and the connection info
			// has a non-null BSSID; any other state value falls through to false.
			if (3 == (Integer) method.invoke(wifiManager)) {
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				if (wifiInfo == null || wifiInfo.getBSSID() == null) {
					return isAnyConnected;
				}
				Log.d("ConnectivityUtils", "ConnectivityUtils.isSecFeature: enabled");
				isAnyConnected = true;
				return isAnyConnected;
			}
		} catch (IllegalArgumentException e) {
			Log.w("ConnectivityUtils", "ConnectivityUtils.isSecFeature : IllegalArgumentException");
		} catch (IllegalAccessException e) {
			Log.w("ConnectivityUtils", "ConnectivityUtils.isSecFeature : IllegalAccessException");
		} catch (InvocationTargetException e) {
			Log.w("ConnectivityUtils", "ConnectivityUtils.isSecFeature : InvocationTargetException");
		}

		return isAnyConnected;
	}

	/**
	 * Same existence-only probe as supportsIbss, for a no-argument getNetworkInfo; the result is
	 * cached in networkInfoSupported.
	 */
	private boolean supportsNetworkInfo() {
		boolean isSupport = false;
		WifiManager wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
		Method method = null;

		try {
			method = wifiManager.getClass().getMethod("getNetworkInfo");
		} catch (NoSuchMethodException e) {
			isSupport = false;
			Log.d("ConnectivityUtils", "ConnectivityUtils : It is not supported2");
			return isSupport;
		}
		isSupport = true;
		return isSupport;
	}

	private boolean isNetworkInfoConnected() {
		boolean isAnyConnected = false;
		Method method = null;
		WifiManager wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);

		try {
			method = wifiManager.getClass().getMethod("getNetworkInfo");
		} catch (NoSuchMethodException e) {
			Log.d("ConnectivityUtils", "ConnectivityUtils : It is not supported2!");
			return isAnyConnected;
		}

		try {
			// The reflected result is cast to NetworkInfo and its isConnected decides the answer;
			// reflective failures are logged and give false.
			android.net.NetworkInfo wifiInfo = (android.net.NetworkInfo) method.invoke(wifiManager);
			if (wifiInfo.isConnected()) {
				Log.d("ConnectivityUtils", "ConnectivityUtils.isSecFeature: connected");
				isAnyConnected = true;
				return isAnyConnected;
			}
		} catch (IllegalArgumentException e) {
			Log.w("ConnectivityUtils", "ConnectivityUtils.isSecFeature2 : IllegalArgumentException");
		} catch (IllegalAccessException e) {
			Log.w("ConnectivityUtils", "ConnectivityUtils.isSecFeature2 : IllegalAccessException");
		} catch (InvocationTargetException e) {
			Log.w("ConnectivityUtils", "ConnectivityUtils.isSecFeature2 : InvocationTargetException");
		}

		return isAnyConnected;
	}
	// ***************************************************************** //</b>
	
	// *****************************************************************
	// * Broadcast receiver related
	// ***************************************************************** //<b>
	private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Broadcasts without an action carry nothing to dispatch on and are ignored.
			if ( null == action || action.isEmpty() ) {
				return;
			}

			// Skips the sticky broadcast replayed at registration, so the callback sees only
			// changes that happen after setCallback.
			if (isInitialStickyBroadcast() == true) {
				return;
			}

			// Wi-Fi Direct reports as type 1, with state 0 when connected and 1 otherwise, so
			// every such broadcast produces a notification.
			if (action.equals(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)) {
				NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
				if (null == networkInfo) {
					Log.d("ConnectivityUtils", "fail to extrainfo : " + action);
					return;
				}

				if (networkInfo.isConnected()) {
					ConnectivityUtils.this.notifyInterfaceState(1, 0);
				} else {
					ConnectivityUtils.this.notifyInterfaceState(1, 1);
				}
			} else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
				if (null == networkInfo) {
					Log.e("ConnectivityUtils", "fail to extrainfo : " + action);
					return;
				}

				// Only TYPE_WIFI entries are forwarded, and only the CONNECTED and DISCONNECTED
				// states; intermediate states produce no notification.
				if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					NetworkInfo.State state = networkInfo.getState();
					if (NetworkInfo.State.CONNECTED == state) {
						ConnectivityUtils.this.notifyInterfaceState(0, 0);
					} else if (NetworkInfo.State.DISCONNECTED == state) {
						ConnectivityUtils.this.notifyInterfaceState(0, 1);
					}
				}
			} else if (action.equals("android.net.wifi.WIFI_AP_STATE_CHANGED")) {
				int state;
				// A missing extra defaults to -1, which matches neither set of values, so no
				// notification is sent.
				state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
				// AP enabled (old and new state values)
				if (state == 3
						|| state == 13) {
					ConnectivityUtils.this.notifyInterfaceState(2, 0);

				// AP disabled (old and new state values)
				} else if (state == 1
						|| state == 11) {
					ConnectivityUtils.this.notifyInterfaceState(2, 1);
				}
			} else if (action.equals("android.net.wifi.LINK_CONFIGURATION_CHANGED")) {
				// Goes straight to the callback with its own null check, because there is no
				// notify helper for this event.
				if (null != ConnectivityUtils.this.callback) {
					ConnectivityUtils.this.callback.onLinkConfigurationChanged();
				}
			} else if (action.equals(Intent.ACTION_SCREEN_ON)) {
				ConnectivityUtils.this.notifyScreenOn();
			} else if (action.equals("android.net.wifi.NETWORK_OXYGEN_STATE_CHANGE")) {
				// This action is reported as type 0, the same as station Wi-Fi, so the callback
				// cannot tell the two sources apart.
				NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
				if (null == networkInfo) {
					Log.e("ConnectivityUtils", "fail to extrainfo : " + action);
					return;
				}

				if (networkInfo.isConnected()) {
					Log.d("ConnectivityUtils", "OXYGEN is connected!");
					ConnectivityUtils.this.notifyInterfaceState(0, 0);
				} else {
					Log.d("ConnectivityUtils", "OXYGEN is disconnected!");
					ConnectivityUtils.this.notifyInterfaceState(0, 1);
				}
			}
		}
	};
	
	/**
	 * Single point for interface events; with no callback set, the event is dropped silently.
	 */
	private void notifyInterfaceState(int type, int state) {
		if( null != this.callback ) {
			this.callback.onInterfaceStateChanged(type, state);
		}
	}
	
	/**
	 * Screen-on events are forwarded only while a callback is set.
	 */
	private void notifyScreenOn() {
		if( null != this.callback ) {
			Log.w("ConnectivityUtils", "notifyScreenOn if");
			
			this.callback.onScreenOn();
		}
	}
	// ***************************************************************** //</b>
}
