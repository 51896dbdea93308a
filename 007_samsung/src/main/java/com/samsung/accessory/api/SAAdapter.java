/*
 * Keeps one shared adapter that binds to the accessory framework service, blocks until the binder
 * connection arrives, and then sends registration, peer discovery, connection and authentication
 * requests through AccessoryServiceConnectionProxy. Requests that complete later report back
 * through ResultReceiver subclasses, which turn result codes and bundles into calls on
 * PeerRequestCallback, ConnectionRequestCallback or PeerAuthenticationCallback. The shared state
 * is m_OnlyInstance, mServiceConnectionProxy and mUniqueId: onServiceConnected sets them, and
 * binder death, service disconnect and teardown clear them. Agents must call getDefaultAdapter
 * before anything else and pair it with releaseDefaultAdapter. When there is no connection or a
 * remote call fails, most methods start every configured end point with the framework-died intent
 * and return null, an empty string or false.
 */
package com.samsung.accessory.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.util.Log;

import com.samsung.android.sdk.accessory.SA;
import com.samsung.android.sdk.accessory.SAAdapterAccessor;
import com.samsung.android.sdk.accessory.SAAgent;
import com.samsung.android.sdk.accessory.SAConfigUtil;
import com.samsung.android.sdk.accessory.SAException;
import com.samsung.android.sdk.accessory.SAPeerAgent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * UACC Accessory adapter.
 * This manages the connection to Framework and
 * exposes to applications the data services provided by Accessory Manager
 *
 */
public class SAAdapter {

    private static final String TAG = "SAAdapter";

    /**
     * Client id returned by makeFrameworkConnection and passed into the proxy. Zero means no
     * framework connection. getDefaultAdapter treats a zero id after connecting as a failure, and
     * onServiceDisconnected and tearServiceConnection reset it to zero.
     */
    private long mUniqueId = 0;

    /**
     * Process-wide adapter. getDefaultAdapter replaces it whenever it is null or its proxy is
     * null, so a caller still holding an earlier instance keeps that older object.
     */
    private static SAAdapter m_OnlyInstance;

    private Context mContext;
    /**
     * Bundle key that ConnectionReceiver reads the new connection id from when it gets result code
     * 100.
     */
    private static final String  SERVICE_CONNECTION_ID = "android.accessory.consumer.ServiceConnectionId";
    public static final String ACTION_ACCESSORY_SERVICE_CONNECTION_IND =
    		"android.accessory.service.action.ACCESSORY_SERVICE_CONNECTION_IND";
    public static final String ACTION_REGISTER_AFTER_INSTALL = "android.accessory.device.action.REGISTER_AFTER_INSTALL";
    public static final String EXTRA_SERVICE_LOCAL_REGISTERED_KEY 
                                    = "android.accessory.device.extra.ServiceProviderKey";
    public static final String EXTRA_SERVICE_PEER_KEY 
                                    = "android.accessory.device.extra.ServiceConsumerKey";
    
	/**
	 * Action of the intent that informAppOfRemoteServiceDeath starts on each configured end point.
	 */
	public static final String ACTION_FRAMEWORK_DIED = "com.samsung.accessory.action.FRAMEWORK_DIED";
    
    
    /**
     * Agents currently using the adapter. Because this is a set, an agent added twice has one
     * entry and is removed by one release. releaseDefaultAdapter tears the connection down only
     * when a removal leaves the set empty.
     */
    private Set<SAAgent> mAgentContexts = new HashSet<SAAgent>();
    
    static {
        // Runs once when the class loads and installs SAAdapterAccessorImpl as the shared
        // SAAdapterAccessor.DEFAULT.
        SAAdapterAccessor.DEFAULT = new SAAdapterAccessorImpl();
    }

    /**
     * Null whenever there is no live framework connection, and every remote call tests it first.
     * It is set in onServiceConnected and cleared by binderDied, onServiceDisconnected,
     * tearServiceConnection and the zero-id failure path of getDefaultAdapter.
     */
    AccessoryServiceConnectionProxy mServiceConnectionProxy;
    /**
     * Linked to the service binder in onServiceConnected and unlinked in tearServiceConnection.
     * Clearing the proxy here makes the next getDefaultAdapter call build and bind a fresh
     * adapter.
     */
    private IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
        
        /**
         * What to do, on death of remote service?
         */
        public void binderDied() {
            mServiceConnectionProxy = null;
            Log.e(TAG, "Samsung Accessory Framework died");
            informAppOfRemoteServiceDeath();
        }
    };
    
    /**
     * Private, so getDefaultAdapter is the only place an instance is made.
     */
    private SAAdapter() {};


    /**
     * Gets an Accessory Adapter, binding to the Accessory service and waiting
     * until it is connected; throws if the service cannot be bound
     * @param agentContext	the agent on which the default adapter is needed
     * @return 			A Accessory Adapter
     */
    static synchronized SAAdapter getDefaultAdapter(SAAgent agentContext) throws SAException {

    	/*
    	 *  A released adapter has its mServiceConnectionProxy reset to null,
    	 *  so a new instance is created in that case
    	 */
        if (m_OnlyInstance == null || m_OnlyInstance.mServiceConnectionProxy == null) {
            // A released or dead adapter is replaced by a new object rather than rebound. The
            // agents recorded in the old instance's set are therefore not carried over.
            m_OnlyInstance = new SAAdapter();
            // The application context is stored so that bindService and the later unbindService go
            // through one context that outlives any single agent.
            m_OnlyInstance.mContext = agentContext.getApplicationContext();
            
            Intent serviceIntent = new Intent(ISAFrameworkManager.class.getName());
            // Setting the package makes the intent explicit, which Android requires for
            // bindService from API 21 on. The action is the interface's class name.
            serviceIntent.setPackage("com.samsung.accessory");
            
            /*
             * If the service is absent, the bindService() call returns false!
             */
            boolean res = false;
            // The loop below tests mServiceConnectionProxy, which onServiceConnected sets before it takes this
            // same monitor to call notifyAll. A notification that comes before wait() starts is
            // therefore not lost. wait() releases the monitor while blocked, so the callback can
            // get in.
            synchronized (m_OnlyInstance) {
            	// BIND_AUTO_CREATE starts the framework service if it is not running. The call
            	// returns false when no service matches the intent.
            	res = m_OnlyInstance.mContext.bindService(serviceIntent, m_OnlyInstance.mServiceConn, Context.BIND_AUTO_CREATE);
            
            	// Throwing here leaves m_OnlyInstance set but with a null proxy, so the next call
            	// takes the creation branch again and retries the bind.
            	if (res == false) {
	            	Log.e(TAG, "getDefaultAdapter: Service Connection Failed");
	            	//Let caller to handle the exception
	            	throw new SAException(SAAdapter.ERROR_FATAL,
	            			"Is the Samsung Accessory Service Framework installed?!");
            	}
            	try {
            	    Log.i(TAG, "getDefaultAdapter: About start waiting");
                    while(m_OnlyInstance.mServiceConnectionProxy == null) //Safe from spurious wake up
                            m_OnlyInstance.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            	Log.i(TAG, "getDefaultAdapter: Woken up , Service Connected");
            	// A proxy with a zero id means makeFrameworkConnection returned zero or threw
            	// inside onServiceConnected. Unbinding and clearing the proxy makes the next
            	// getDefaultAdapter call start over instead of reusing this connection.
            	if (m_OnlyInstance.mUniqueId == 0 && m_OnlyInstance.mServiceConnectionProxy != null) {
            	    m_OnlyInstance.mContext.unbindService(m_OnlyInstance.mServiceConn);
            	    m_OnlyInstance.mServiceConnectionProxy = null;
            	    throw new SAException(SAAdapter.ERROR_FATAL,
            	            "Framework connection could not be made");
            	}
        	}
        }
        // Runs on every call, including when an existing connected instance is reused, so every
        // caller is counted for releaseDefaultAdapter.
        m_OnlyInstance.mAgentContexts.add(agentContext);
        return m_OnlyInstance;
    }
    

    /**
     * Asks the framework for the description registered under serviceproviderId. It returns null
     * both when not connected and after a RemoteException, and in both cases it first notifies the
     * app's end points.
     */
    SAServiceDescription retrieveServiceProviderDescription(String serviceproviderId)
    {

        try {
            if (mServiceConnectionProxy != null) {
                SAServiceDescription uServiceDesc = 
                        mServiceConnectionProxy.getService().retrieveServiceDescription(
                                mServiceConnectionProxy.getClientId(), serviceproviderId);
                return uServiceDesc;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        informAppOfRemoteServiceDeath();
    
        return null;
    }

    /**
     * Receives the outcome of initiateCapabilityExchange. With a null handler, onReceiveResult
     * runs on the thread that delivers the result rather than on a looper. It rebuilds the peer
     * list from the framework's current device list.
     */
    class CapexReceiver extends ResultReceiver {

        private PeerRequestCallback mPeerRequestCallback;
        private SAServiceDescription mDesiredService;
        public CapexReceiver(Handler handler, SAServiceDescription desiredService, PeerRequestCallback callback) {
            super(handler);
            this.mDesiredService = desiredService;
            this.mPeerRequestCallback = callback;
        }
        protected void onReceiveResult(int resultCode, Bundle resultBundle) {
            switch (resultCode) {
                // Only code 102 is handled. The Size value is tested only for zero, and the device
                // list is then fetched again with a synchronous call.
                case 102: {
                    synchronized (this) {
                        List<SAPeerAgent> uAgentList = new ArrayList<SAPeerAgent>();
                        int numSupportedAcc = resultBundle.getInt("Size");
                        if(numSupportedAcc == 0) {
                            // Looks like no one attached
                        	mPeerRequestCallback.onPeersFound(FINDPEER_DEVICE_NOT_CONNECTED, uAgentList);
                            return;
                        }
                        
                        List<SAAccessory> supportedAccessories = null;
                        
                        // Below version 2 the legacy call returns SAAccessory objects directly. On
                        // newer frameworks each SAAccessoryV2 is unwrapped into its SAAccessory,
                        // so both branches feed the same matching loop.
                        if(SA.getAccessoryFrameworkVersion() < 2){
    						supportedAccessories = getListOfSupportedDevices();
    					} else {
    					    supportedAccessories = new ArrayList<SAAccessory>();
                            List<SAAccessoryV2> accessoriesV2  = getListOfSupportedDevicesV2();
                            if(accessoriesV2 !=null && accessoriesV2.isEmpty() != true) {
	    					    for( SAAccessoryV2 accessoryV2 : accessoriesV2){
	    		    				supportedAccessories.add(accessoryV2.getAccessory());
	    		    			}
                            }
    					}
                        
    					// A null list also covers a lost connection or a RemoteException in the
    					// fetch methods, which the caller sees as FINDPEER_DEVICE_NOT_CONNECTED.
    					if(supportedAccessories == null || supportedAccessories.isEmpty()) {
                            // Looks like no one attached
                            mPeerRequestCallback.onPeersFound(FINDPEER_DEVICE_NOT_CONNECTED, uAgentList);
                            return;
                        }
                        
                        for(SAAccessory iSupportedAccessory : supportedAccessories){
                            for(SAServiceDescription serviceAdvertised : iSupportedAccessory.getService()){
                                Log.d(TAG, "Advertised: " + serviceAdvertised.getTransportId() + 
                                			serviceAdvertised.getServiceProfileId() + " desired: " + 
                                			mDesiredService.getTransportId() + 
                                			mDesiredService.getServiceProfileId() );
                                
                                // A match needs the same int transport id, profile ids equal
                                // ignoring case, and a different role. Only the advertised id is
                                // trimmed. For example, advertised "/a/b " matches desired "/A/B",
                                // but advertised "/a/b" does not match desired "/a/b " because the
                                // trailing space stays on the desired side. Because the roles must
                                // differ, a service never matches another with its own role.
                                if(serviceAdvertised.getTransportId() == mDesiredService.getTransportId() &&
                                		serviceAdvertised.getServiceProfileId().trim().equalsIgnoreCase(
                                        mDesiredService.getServiceProfileId()) &&
                                        serviceAdvertised.getRole() != mDesiredService.getRole()) {
                                    Log.v(TAG, "Matched a service:" +
                                            serviceAdvertised.getFriendlyName() +
                                            "in Attached Device:" + iSupportedAccessory.getName());
                                    
                                    // Every matching service on every accessory adds one peer, so
                                    // one accessory can contribute several entries.
                                    uAgentList.add(
                                    		SAPeerAgentAccessor.getDefault().makePeerAgent(
                                                    serviceAdvertised.getProviderId(),
                                                    iSupportedAccessory,
                                                    serviceAdvertised.getContainerId(),
                                                    serviceAdvertised.getFriendlyName(),
                                                    serviceAdvertised.getAspVersion()));
                                }
                            }
                        }
                        
                        // Status is 0 only when the list is non-empty. Otherwise
                        // FINDPEER_SERVICE_NOT_FOUND is reported with the empty list.
                        if (uAgentList.size() == 0) {
                            // No one found
                        	mPeerRequestCallback.onPeersFound(FINDPEER_SERVICE_NOT_FOUND, uAgentList);
                        } else {
                            // Found a service
                        	mPeerRequestCallback.onPeersFound(0/*SUCCESS*/, uAgentList);
                        }
                        // This break, though inside the synchronized block, leaves the switch, so
                        // a handled result does not also log the unknown-code message.
                        break;
                    }
                }//case 102 ends
                
                // Any code other than 102 is only logged, and the callback is not called for it.
                default: {
                    Log.i(TAG, "Unknown result code");
                    break;
                }
                }
            }
        }

    /**
     * The peer list arrives later through CapexReceiver. Only a null desiredService or a lost
     * framework connection is answered at once, with ERROR_FATAL (2048) and an empty list.
     */
    synchronized void getListOfPeerAgents(
            SAServiceDescription desiredService,
            long accId,
            PeerRequestCallback peerRequestCallback) {
        Log.d(TAG, "in getListOfPeerAgents()");
        
        if(desiredService == null) {
            peerRequestCallback.onPeersFound(ERROR_FATAL, new ArrayList<SAPeerAgent>());
            return;
        }
        
        Log.d(TAG, "Desired: " + desiredService.getTransportId() + desiredService.getServiceProfileId() );
        
        // The receiver is built before the connection check. getConnectionProxy already notifies
        // the app's end points when it returns null.
        CapexReceiver capexReceiver = new CapexReceiver(null, desiredService, peerRequestCallback);
        if (getConnectionProxy() == null) {
            peerRequestCallback.onPeersFound(ERROR_FATAL, new ArrayList<SAPeerAgent>());
            return;
        }
        //Get Connected devices from Service
        try {
            // This only starts the exchange, and the peer list comes back later through
            // CapexReceiver. If a RemoteException is thrown, the end points are notified and
            // peerRequestCallback is not called on this path.
            mServiceConnectionProxy.getService().initiateCapabilityExchange
                (mServiceConnectionProxy.getClientId(), desiredService, accId, capexReceiver);
        } catch (RemoteException e) {
            informAppOfRemoteServiceDeath();
            e.printStackTrace();
        }
        
    }

  
    /**
     * Registers a service provider that other devices can consume locally within the
     * limits of the service profile.
     *
     * @param uServiceDescription - Description object that needs to be registered.
     * encapsulates the info of the service
     * @return the key of the service registered.
     *
     */

    String register(SAServiceDescription uServiceDescription) {
        
        // On framework version 2 or later, the description is wrapped in SAServiceDescriptionV2
        // and passed to the overload below, which the static argument type selects. Older
        // frameworks use registerComponent.
        if(SA.getAccessoryFrameworkVersion() >= 2){
            Log.i(TAG, "register('" + uServiceDescription.getFriendlyName() + "') :  on NEW Accessory Framework");
            SAServiceDescriptionV2 uServiceDescV2 = new SAServiceDescriptionV2(uServiceDescription);
            return register(uServiceDescV2);
        }
        Log.i(TAG, "register('" + uServiceDescription.getFriendlyName() + "') :  on LEGACY Accessory Framework");
        try {
             
            if (mServiceConnectionProxy != null) {
                String uServiceKey = 
                        mServiceConnectionProxy.getService().registerComponent(
                        mServiceConnectionProxy.getClientId(), uServiceDescription);
                return uServiceKey;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        informAppOfRemoteServiceDeath();
        
        // Failure gives an empty string rather than null, so callers test the length of the key.
        return "";
    }
    
    /**
     * Same pattern as the legacy overload, but uses registerComponentExt. It returns the
     * framework's key, or an empty string when not connected or on a RemoteException.
     */
    String register(SAServiceDescriptionV2 uServiceDescription) {   
        
        try {
            if (mServiceConnectionProxy != null) {
                String uServiceKey = 
                        mServiceConnectionProxy.getService().registerComponentExt(
                        		mServiceConnectionProxy.getClientId(), uServiceDescription);
                return uServiceKey;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        informAppOfRemoteServiceDeath();
        
        return "";
    }

    /**
     * Sends providerId to deregisterComponent and returns the framework's answer. It returns false
     * when not connected or on a RemoteException, after notifying the end points.
     */
    boolean unRegisterServiceProvider(String providerId) {
        try {
            if (mServiceConnectionProxy != null) {
                return mServiceConnectionProxy.getService().deregisterComponent(mServiceConnectionProxy.getClientId(),  providerId);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        informAppOfRemoteServiceDeath();
        

        return  false;
    }

    int getTransportsEnabled() {
        return 0;
    }
    
    SAAccessory addDevice(int transportId, String address) { 
        return null;
    }

    /**
     * Makes the same deregisterComponent call with the key that register returned. It returns
     * false and notifies the end points when the call cannot be made.
     */
    boolean deregisterServiceProvider(String keyReturnedByRegister) {
        try {
            if (mServiceConnectionProxy != null) {
                boolean val = mServiceConnectionProxy.getService().deregisterComponent
                            (mServiceConnectionProxy.getClientId(), keyReturnedByRegister);
                return val;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        informAppOfRemoteServiceDeath();
        

        return false;
    }
    
    /**
     * Each transport is a separate bit (WIFI 1, BT 2, BLE 4, USB 8), so they can be combined with
     * OR; for example, BT | BLE is 6. TRANSPORT_ALL, 0xFF, sets these four bits and the four above
     * them.
     */
    public static final int TRANSPORT_WIFI = 1;
    public static final int TRANSPORT_BT = 1 << 1;
    public static final int TRANSPORT_BLE = 1 << 2;
    public static final int TRANSPORT_USB = 1 << 3;
    public static final int TRANSPORT_ALL = 0xFF;

    /**
     * Returns the framework's list for transportId, or null when not connected or on a
     * RemoteException.
     */
    List<SAServiceDescription> getServicesRegistered(int transportId) {
        try {
            if (mServiceConnectionProxy != null) {
                List<SAServiceDescription> mList = 
                        mServiceConnectionProxy.getService().getServicesRegistered(
                        mServiceConnectionProxy.getClientId(), transportId);
                return mList;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        informAppOfRemoteServiceDeath();
        

        return  null;
    }

    /**
     * No transport bit set.
     */
    public static final int TRANSPORT_NONE = 0x0;

    
    /**
     * Returns the accessories the framework reports for transportId, or null after notifying the
     * end points when the call cannot be made.
     */
    List<SAAccessory> getAttachedDeviceList(int transportId) {
        try {
            if (mServiceConnectionProxy != null) {
                return mServiceConnectionProxy.getService().getAttachedDevices(mServiceConnectionProxy.getClientId(), transportId);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        informAppOfRemoteServiceDeath();
        

        return null;
    }
    
    
    /**
     * Used by CapexReceiver on frameworks below version 2. A missing proxy returns null without
     * notifying, while a RemoteException notifies the end points first.
     */
    private List<SAAccessory> getListOfSupportedDevices() {
        try {
            if (mServiceConnectionProxy == null) return null;
            
            List<SAAccessory> accList = mServiceConnectionProxy.getService()
                    .getSupportedDevices(mServiceConnectionProxy.getClientId());
            return accList;
        } catch (RemoteException e) {
            e.printStackTrace();
            informAppOfRemoteServiceDeath();
        }
        
        return null;
    }
    
    /**
     * Version-2 counterpart used by CapexReceiver. It returns null without notifying when there is
     * no proxy, and notifies before returning null on a RemoteException.
     */
    private List<SAAccessoryV2> getListOfSupportedDevicesV2() {
        try {
            if (mServiceConnectionProxy == null) return null;
            
            List<SAAccessoryV2> accList = mServiceConnectionProxy.getService()
                    .getSupportedDevicesV2(mServiceConnectionProxy.getClientId());
            return accList;
        } catch (RemoteException e) {
            informAppOfRemoteServiceDeath();
        }
        
        return null;
    }

    
    /**
     * Returns true only when the framework has queued the request. The connection id or the
     * failure arrives later through ConnectionReceiver, which calls connRequestCallback.
     */
    boolean makeServiceConnectionAtomic(
            SAAdapter uAdapter,
            SAAccessory uAccessory,
            String registeredKey,
            String peerId,
            List<String> uChannelNumberList,
            List<ResultReceiver> uChannelResultReceiverList,
            ResultReceiver uConnectionEventReceiver,
            ConnectionRequestCallback connRequestCallback) {
        
        try {
            ConnectionReceiver uConnectReceiver = new ConnectionReceiver(connRequestCallback);
            // When there is no connection, it returns false before any remote call;
            // getConnectionProxy has already notified the end points.
            if( getConnectionProxy() == null ) return false;
            boolean isRequestQueued = getConnectionProxy()
                                            .getService().createServiceConnection(
                                                    getConnectionProxy().getClientId(),
                                                    uAccessory.getId(),
                                                    registeredKey,    // Local Registered key
                                                    peerId,  // peer registed Key
                                                    uConnectReceiver,  // Connection Result receiver
                                                    uChannelNumberList,
                                                    uChannelResultReceiverList,
                                                    uConnectionEventReceiver
                                                    );
            
            // Service Connection request is queued
            return isRequestQueued;  
        } catch (RemoteException e) {
            e.printStackTrace();
            informAppOfRemoteServiceDeath();
            
        }
        return false;
    }

    /**
     * Turns code 100 into a callback with the connection id from the bundle, and code 101 into a
     * callback with null. The callback is not called for any other code.
     */
    class ConnectionReceiver extends ResultReceiver{
        
        private ConnectionRequestCallback mCallback;
        public ConnectionReceiver(ConnectionRequestCallback callback) {
            super(null);
            mCallback = callback;
        }

        protected void onReceiveResult(int resultCode, Bundle resultBundle) {
            switch (resultCode) {
            case 100: {
                String connectionId = resultBundle.getString(SERVICE_CONNECTION_ID);
                Log.i(TAG, "ConnectionID reeived is " + connectionId);
                // The break inside this block leaves the switch, so code 100 does not fall through
                // to the failure case.
                synchronized (this) {
                	mCallback.onConnectionStatusAvailable(connectionId);
                	break;
                }
            }
            
            case 101: {
                Log.i(TAG, "Service Conection Failed");
                    // Null tells ConnectionRequestCallback that the connection failed. This break
                    // also leaves the switch before the default case.
                    synchronized (this) {
                    	mCallback.onConnectionStatusAvailable(null);
                        break;
                    }
            }
            
            default: {
                Log.i(TAG, "Unknown result code");
                break;
            }
            }
        }
    }

    /**
     * Answers a peer's connection request synchronously, with bAccept passed through. It returns
     * the framework's connection id, or null when not connected, when the id is null or empty, or
     * on a RemoteException.
     */
    String serviceConnectionAcceptAtomic(
            SAPeerAgent peerAgent,
            String uLocalRegisteredKey,
            String uRemoteConsumserKey,
            boolean bAccept,
            List<String> uChannelNumberList,
            List<ResultReceiver> uChannelResultReceiverList,
            ResultReceiver uConnectionEventReceiver) {
        try {
            if( getConnectionProxy() == null ) return null;
            String connectionId = getConnectionProxy()
                    .getService().serviceConnectionResponse(
                    		getConnectionProxy().getClientId(),
                            SAPeerAgentAccessor.getDefault().getAccessoryId(peerAgent),
                            uLocalRegisteredKey,    // Local Registered key
                            uRemoteConsumserKey,  // peer registed Key
                            bAccept,
                            uChannelNumberList,
                            uChannelResultReceiverList,
                            uConnectionEventReceiver
                            );
            // The framework can report failure with an empty id as well as a null one, and both
            // become null for the caller.
            if (connectionId == null || connectionId.length() == 0) {
                Log.e(TAG, "Connection failed for local key:" + uLocalRegisteredKey + 
                        " Remote Key:" + uRemoteConsumserKey + "for device:" + 
                        SAPeerAgentAccessor.getDefault().getAccessoryId(peerAgent));
                return null;
            }
            
            return connectionId;  
        } catch (RemoteException e) {
            e.printStackTrace();
            informAppOfRemoteServiceDeath();
            
        }

        return null;
    }
    
    /**
     * Asks the framework to end this client's connection, then cleans up locally: it unlinks the
     * death recipient, unbinds, clears the proxy and zeroes the id. Unlinking first keeps
     * binderDied from firing and notifying the end points for a connection being ended on purpose.
     * Status is false when not connected or when the framework call throws, but local cleanup
     * still runs whenever a proxy exists.
     */
    boolean tearServiceConnection() {
        boolean status = false;
        try {
        	if(mServiceConnectionProxy != null && mServiceConnectionProxy.getService() != null)
        	{
                status = mServiceConnectionProxy.getService().
                                tearFrameworkConnection(mServiceConnectionProxy.getClientId());
        	}
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        if (mServiceConnectionProxy != null) {
            try {
                mServiceConnectionProxy.getService().asBinder().unlinkToDeath(mDeathRecipient, 0);
            } catch (RemoteException e){
                e.printStackTrace();
            }
            m_OnlyInstance.mContext.unbindService(mServiceConn);
            m_OnlyInstance.mServiceConnectionProxy = null;
        }
        // The id is reset even when no proxy existed, so a later connection check starts from
        // zero.
        mUniqueId = 0;
        
        return status;
    }


    /**
     * Returns the framework's package name for peerId, or an empty string when not connected or on
     * a RemoteException. Unlike most methods, it does not notify the end points.
     */
    String getPackageName(String peerId) {
        String packageName = "";
        try {
        	if(m_OnlyInstance == null || mServiceConnectionProxy == null || mServiceConnectionProxy.getService() == null)
        	{
        		return packageName;
        	}
            packageName = m_OnlyInstance.mServiceConnectionProxy
            				.getService().getPackageName(m_OnlyInstance.mServiceConnectionProxy.getClientId(), peerId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return packageName;
    }

    /**
     * Sends the authentication request and returns at once. The signatures arrive later in
     * PeerAuthenticationReceiver. When not connected, it returns silently without notifying the
     * end points or calling uCallback.
     */
    void requestPeerAuthentication(SAPeerAgent uPeerAgent, String acceptorKey, String profileId,
            PeerAuthenticationCallback uCallback) {
        Log.d(TAG, "requestPeerAuthentication()");
        try {
        	PeerAuthenticationReceiver authReceiver = new PeerAuthenticationReceiver(null, uPeerAgent, uCallback);
        	if(m_OnlyInstance == null || mServiceConnectionProxy == null || mServiceConnectionProxy.getService() == null)
        	{
        		return;
        	}
            m_OnlyInstance.mServiceConnectionProxy.
            		getService().sendAppAuthenticateRequest(
            				m_OnlyInstance.mServiceConnectionProxy.getClientId(),
            				uPeerAgent.getPeerId(),
            				acceptorKey,
            				profileId,
            				uPeerAgent.getAccessoryId(),
            				authReceiver);
        } catch (RemoteException e) {
        	e.printStackTrace();
        }
    }
    
    /**
     * Reads the signature array under PEER_AGENT_SIGNATURE and hands it to the callback together
     * with the agent captured when the request was made. resultCode is not read, and the status
     * passed on is always 0.
     */
    class PeerAuthenticationReceiver extends ResultReceiver{
        private SAPeerAgent mRequestedAgent;
        private PeerAuthenticationCallback mPeerAuthenticationCallback;
        public PeerAuthenticationReceiver(Handler handler, SAPeerAgent uPeerAgent,
                PeerAuthenticationCallback uCallback) {
            super(handler);
            mRequestedAgent = uPeerAgent;
            mPeerAuthenticationCallback = uCallback;
        }
        protected void onReceiveResult(int resultCode, Bundle resultData)
        {
            // extract certificates
            Parcelable[] arrPar = resultData.getParcelableArray("PEER_AGENT_SIGNATURE");
            // Elements are copied one by one because the unparcelled array's runtime type is
            // Parcelable[], so casting the whole array to Signature[] would throw
            // ClassCastException.
            Signature[] arrSign = new Signature[arrPar.length];
            for(int i = 0; i < arrPar.length; i++){
                arrSign[i] = (Signature)arrPar[i];
            }
            mPeerAuthenticationCallback.onPeerAuthenticationComplete(
                    mRequestedAgent, arrSign, 0/*SUCCESS*/);

            }
    }
    

    /**
     * Returns 0 both when not connected and on a RemoteException, so a 0 result cannot tell those
     * cases apart from a framework reporting 0.
     */
    int getLastErrorCode() {
        try {
        	if(mServiceConnectionProxy == null || mServiceConnectionProxy.getService() == null)
        	{
        		return 0;
        	}
            return mServiceConnectionProxy.getService().getLastError(mServiceConnectionProxy.getClientId());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 0;
    }

    
    /**
     * Accessor used before remote calls. A null result has already triggered the end-point
     * notification, so callers only return.
     */
    AccessoryServiceConnectionProxy getConnectionProxy() {
        
        if (mServiceConnectionProxy != null) {
            return mServiceConnectionProxy;
        }
        informAppOfRemoteServiceDeath();
        
        return null;
    }
    /**
     * Android calls these methods on the main thread. onServiceConnected fills in the connection
     * and then wakes the thread blocked in getDefaultAdapter.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
        
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service != null) {
                Log.d(TAG, "SERVICE CONNECTED");
                ISAFrameworkManager mAccessoryService = ISAFrameworkManager.Stub.asInterface(service);
                //Never wait - May cause the dealock
                try {
                	if(mAccessoryService != null){
                        
                		// An id left at zero here makes getDefaultAdapter fail once
                		// woken.
                		mUniqueId = mAccessoryService.makeFrameworkConnection(mContext.getPackageName());
                		
                		// Gives the framework a binder it can call to learn this app's package
                		// name.
                		mAccessoryService.registerDeathCallback(new DeathCallback.Stub() {
							
							@Override
							public String getAppName() throws RemoteException {
								return mContext.getPackageName();
							}
						});
                		
                	}
                } catch (RemoteException ea) {
                    ea.printStackTrace();
                }
                // The proxy is assigned before notifyAll, so the waiting loop in getDefaultAdapter
                // sees a non-null proxy when it rechecks.
                mServiceConnectionProxy = 
                        new AccessoryServiceConnectionProxy(mContext, mContext.getPackageName(),
                                mUniqueId,
                        		ISAFrameworkManager.Stub.asInterface(service));

                // The notify uses the current m_OnlyInstance monitor, the same one
                // getDefaultAdapter waits on. Taking it here cannot block for long because wait()
                // releases it.
                synchronized(m_OnlyInstance) {
                    m_OnlyInstance.notifyAll();
                    Log.i(TAG, "onServiceConnected: Just notified");
                }
                try {
                    // Linking after notifying means a death that happens earlier is not reported
                    // through binderDied.
                    service.linkToDeath(mDeathRecipient, 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                

            }
        }
        
        // Unlike binderDied, this only clears the connection state and does not notify the end
        // points. A later onServiceConnected from the same binding would set both the proxy and
        // the id again.
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "SERVICE DISCONNECTED");
            mServiceConnectionProxy = null;
            mUniqueId = 0; // invalidate the UID
        }
    };
    

    /**
     * Status values passed to onPeersFound are 0 for success, 1793 when nothing is attached, 1794
     * when no matching service is found, and 2048 for a null request or a lost connection.
     */
    public static final int FINDPEER_DEVICE_NOT_CONNECTED = 1793;
    /**
     * Called either from CapexReceiver or directly from getListOfPeerAgents. The list is never
     * null, and it is empty whenever the status is not 0.
     */
    public interface PeerRequestCallback {
        public abstract void onPeersFound(
        		int status, List<SAPeerAgent> peerAgentList);
    }
    
    /**
     * connId is the framework's connection id on success and null when the connection failed.
     */
    public interface ConnectionRequestCallback {
    	public void onConnectionStatusAvailable(String connId);
    }

    /**
     * In this code, the status passed is always 0, and certificatesReceived holds every signature
     * found in the result bundle.
     */
    public interface PeerAuthenticationCallback {
    	public void onPeerAuthenticationComplete(
    			SAPeerAgent peerAgent,
    			Signature[] certificatesReceived,
    			int status);
    }
    
    public static final int FINDPEER_SERVICE_NOT_FOUND = 1794;
    public static final int ERROR_FINDPEER_NO_DESIRED_DEVICE = 1795;
    public static final int ERROR_FINDPEER_DEVICE_ATTACHED_NO_DESIRED_SERVICE = 1796;
    public static final int ERROR_FATAL = 2048;

    static final String  EXTRA_READ_BYTES 
                        = "com.samsung.accessory.adapter.extra.READ_BYTES";
    
    static final String EXTRA_READ_LENGHT 
                        = "com.samsung.accessory.adapter.extra.READ_LENGHT";
    
    static final String EXTRA_SPACE_AVAILABLE 
                        = "com.samsung.accessory.adapter.extra.SPACE_AVAILABLE";
    
    static final String EXTRA_ERROR_ID 
                        = "com.samsung.accessory.adapter.extra.ERROR_ID";
    
    static final String EXTRA_ERROR 
                        = "com.samsung.accessory.adapter.extra.ERROR";
    
    static final String EXTRA_SEND_TIMEOUT 
                        = "com.samsung.accessory.adapter.extra.SEND_TIMEOUT";
    
    private static final int CONNECTION_TIMEOUT = 11000;
    private static final int CAPEX_TIMEOUT = 11000;
    
    static final String ACTION_STATE_CHANGED = 
                        "com.samsung.accessory.adapter.action.STATE_CHANGED";
    public static final String EXTRA_STATE          =
                        "com.samsung.accessory.adapter.extra.STATE";
    
    static final int STATE_TURNING_ON = 512;
    static final int STATE_OFF = 513;
    static final int STATE_ON = 514; 
    static final int STATE_TURNING_OFF = 515;
    
    /**
     * Catches any Throwable so that a failure during teardown does not propagate to the caller.
     */
    void cleanUponAppCrash() {
        try {
            cleanAllThreads();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    
    /**
     * Sends the framework-died intent to every service end point
     * listed in the accessory configuration.
     *	<br/>BroadcastReceivers : will be unregistered as soon `this` Process gets killed<br/>
     *	<br/>
     *	Services are started for reliable delivery<br/>
     */
    private void informAppOfRemoteServiceDeath() {
    	//create the providers list and instance
    	SAConfigUtil uConfigUtils =
    			SAConfigUtilAccessor.getDefault().getDefultInstance(mContext);
    	// Every end point listed in the accessory configuration gets its own explicit intent.
    	// Because many failure paths call this method, each failed call starts every end point
    	// again.
    	List<String> uProviderList = 
    			SAConfigUtilAccessor.getDefault().getListOfServiceEndPoints(
    					uConfigUtils);
    	String uClassNameInstantiated = null;
    	
    	//notify all providers one by one
    	for(Iterator<String> it = uProviderList.iterator(); it.hasNext() == true; ) {
    		
    		uClassNameInstantiated = it.next();
    		
    		Intent deathInformant = new Intent(ACTION_FRAMEWORK_DIED);
        	// setClassName with the context targets the class inside this app's own package, so
        	// the intent is delivered only to the app's own components.
        	deathInformant.setClassName(mContext,
        			uClassNameInstantiated);
        	// Starting a service rather than sending a broadcast lets the end point receive the
        	// intent even when no receiver is registered at that moment.
        	mContext.getApplicationContext().startService(deathInformant);

    	}
    }
    
    /**
     * Only tears down the framework connection and logs. Any exception reaches the caller, and
     * cleanUponAppCrash is the caller that absorbs it.
     */
    void cleanAllThreads() throws Throwable {
    
            tearServiceConnection();
            Log.i(TAG, "Service connection is Unbind");
    
    }

	/**
	 * Locks the current shared instance. Teardown happens only when this agent was in the set and
	 * removing it empties the set. For example, with agents A and B, releasing A leaves {B} and
	 * keeps the connection, releasing B tears it down, and releasing B again changes nothing.
	 */
	void releaseDefaultAdapter(SAAgent agentContext) { 
        // Removes the agent; the framework connection is torn down once no agent remains
        synchronized (m_OnlyInstance) {
            if (m_OnlyInstance.mAgentContexts.remove(agentContext) &&
                    m_OnlyInstance.mAgentContexts.isEmpty()) {
                Log.i(TAG, "Ending Framework connection & unbinding from Accessory Frameowrk");
                tearServiceConnection();
            }//Else Only Remove the agent to which its registered
        }
	}

}
