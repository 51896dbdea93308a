package com.samsung.android.sdk.accessory;

import android.os.ResultReceiver;

import com.samsung.accessory.api.SAAccessory;
import com.samsung.accessory.api.SAAdapter;
import com.samsung.accessory.api.SAServiceDescription;

import java.util.List;

/**
 * The class SAAdapterAccessor.
 */
public abstract class SAAdapterAccessor {
    /**
     * Bridges this package to SAAdapter's protected operations, with every method taking the
     * adapter instance explicitly. It is expected to be assigned while SAAdapter initializes, and
     * once set it is returned without checks.
     */
    static public SAAdapterAccessor DEFAULT;

    /**
     * Gets the default.
     *
     * @return the default
     */
    public static SAAdapterAccessor getDefault() {
        // After the first successful lookup, no class loading is attempted.
        if (DEFAULT != null) {
            return DEFAULT;
        }
        final Class<SAAdapter> c = SAAdapter.class;
        try {
            // initialize=true runs SAAdapter's static initializer, which getDefault counts on to
            // assign DEFAULT. If the class is already initialized, this adds nothing.
            Class.forName(c.getName(), /* initialize= */ true, c.getClassLoader());
        } catch (ClassNotFoundException ex) {
            assert false : ex;
        }
        // These asserts run only when assertions are enabled. Otherwise a missing class or an
        // unassigned field is not reported here, and DEFAULT is returned as it stands.
        assert DEFAULT != null : "The DEFAULT field must be initialized";
        return DEFAULT;
    }

    /**
     * Gets the package name.
     *
     * @param serviceName the service name
     * @return the package name
     */
    protected abstract String getPackageName(SAAdapter adapterInst, String serviceName);

    /**
     * Gets the default adapter.
     *
     * @param serviceInst the service inst
     * @return the default adapter
     */
    protected abstract SAAdapter getDefaultAdapter(SAAgent serviceInst) throws SAException;

    /**
     * Register a service corresponding to the given service description.
     *
     * @param description the description
     * @return the register id
     */
    protected abstract String register(SAAdapter adapterInst, SAServiceDescription description);

    /**
     * Requests the list of peer agents.
     *
     * @param description the description
     * @param clientId the client id
     * @param callback the callback
     */
    protected abstract void getListOfPeerAgents(SAAdapter adapterInst,
            SAServiceDescription description, long clientId, SAAdapter.PeerRequestCallback callback);

    /**
     * Request peer authentication.
     *
     * @param peerAgent the peer agent
     * @param channelName the channel name
     * @param packageName the package name
     * @param callback the callback
     */
    protected abstract void requestPeerAuthentication(SAAdapter adapterInst,
            SAPeerAgent peerAgent, String channelName, String packageName,
            SAAdapter.PeerAuthenticationCallback callback);

    /**
     * Request a service connection to the accessory.
     *
     * @param accessoryInst the accessory
     * @param callback the callback
     */
    protected abstract boolean makeServiceConnectionAtomic(SAAdapter adapterInst,
            SAAccessory accessoryInst, String receiverId, String packageName,
            List<String> profileValues, List<ResultReceiver> resultReceivers,
            ResultReceiver resultReceiver, SAAdapter.ConnectionRequestCallback callback);

    /**
     * Accepts service connection request and performs the actions on the basis acceptStatus false =
     * deny, true = accept.
     *
     * @param peerAgent the peer agent
     * @param acceptStatus the accept status
     */
    protected abstract String serviceConnectionAcceptAtomic(SAAdapter adapterInst,
            SAPeerAgent peerAgent, String receiverId, String transactionId, boolean acceptStatus,
            List<String> profileValues, List<ResultReceiver> resultReceivers,
            ResultReceiver resultReceiver);

    /**
     * Gets the last error code.
     *
     * @return the last error code
     */
    protected abstract int getLastErrorCode(SAAdapter adapterInst);

    /**
     * Gets the Attached Devices List.
     *
     * @param transportType the transport type
     * @return the attached device list
     */
    protected abstract List<SAAccessory> getAttachedDeviceList(SAAdapter adapterInst,
            int transportType);

    /**
     * Gets the list of services registered.
     *
     * @return the list of services registered
     */
    protected abstract List<SAServiceDescription> getServicesRegistered(SAAdapter adapterInst,
            int type);

    /**
     * Release default adapter.
     *
     * @param serviceInst the service inst
     */
    protected abstract void releaseDefaultAdapter(SAAdapter adapterInst, SAAgent serviceInst);

    /**
     * Clean upon app crash.
     */
    protected abstract void cleanUponAppCrash(SAAdapter adapterInst);


}
