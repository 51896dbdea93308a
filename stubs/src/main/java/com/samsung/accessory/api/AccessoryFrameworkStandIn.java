/*
 * Keeps all the accessory framework state in one instance, guarded by mLock, and hands out client
 * ids, component keys and connection ids from the single counter mNextId. install makes the
 * package visible and routes both bind actions to onBind, which returns mGeneric for the generic
 * manager's action and mFramework for any other. A connection runs in order: the initiator's
 * createServiceConnection stores its End in mPending under "peerKey/ownKey" and broadcasts an
 * indication to the peer's package. That app's serviceConnectionResponse looks up the same key,
 * pairs the two Ends into mEnds on accept, and reports success or failure to the initiator. After
 * that, write forwards each fragment to the receiver of the same channel id on the peer End, and
 * commands 2 and 3 of sendCommand attach or detach the accessory through setAttached.
 */
package com.samsung.accessory.api;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ResultReceiver;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the accessory framework app (package com.samsung.accessory), which the device has
 * and this machine lacks. It serves ISAFrameworkManager and ISAGenFrameworkManager in-process:
 * client connections, the service components that apps register, one peer accessory (attached at
 * start; it advertises the components registered here, so an app's agents find each other through
 * it), and service connections whose channels carry what one end writes to the other end. Its
 * own protocol details are not the device's; only the SDK's side of the Binder calls is known.
 */
public class AccessoryFrameworkStandIn extends Service {
    public static final String PACKAGE = "com.samsung.accessory";
    /** Framework version 2, the one that AccessoryManager needs. */
    public static final int VERSION_CODE = 2;
    static final String ADMIN_PERMISSION = "com.samsung.accessory.permission.ACCESSORY_FRAMEWORK_ADMIN";
    /** The accessory's SSDU: fragments bigger than this are refused. */
    static final int SSDU_SIZE = 1000;

    private final Object mLock = new Object();
    private final Map<Long, String> mClients = new HashMap<Long, String>();
    private final Map<String, String> mComponentOwners = new HashMap<String, String>();
    private final List<SAServiceDescription> mComponents = new ArrayList<SAServiceDescription>();
    private final Map<String, End> mPending = new HashMap<String, End>();
    private final Map<String, End> mEnds = new HashMap<String, End>();
    private final Map<Long, ResultReceiver> mAccessoryCallbacks = new HashMap<Long, ResultReceiver>();
    private final SAAccessory mAccessory = new SAAccessory(1, "Peer accessory", "00:11:22:33:44:55",
            mComponents, SAAccessory.SAAccessoryRole.ACC_SERVER, SAAccessory.TRANSPORT_BT,
            SAAccessory.SAAccessoryState.ACC_STATE_CONNECTED, "0001", "0001");
    {
        mAccessory.setSsduSize(SSDU_SIZE);
    }
    private boolean mAttached = true;
    private long mNextId;
    private int mLastError;

    /** One end of a service connection. */
    private static final class End {
        String id;
        End peer;
        SAServiceDescription description;
        ResultReceiver connectionReceiver;
        ResultReceiver eventReceiver;
        final Map<Long, ResultReceiver> channels = new HashMap<Long, ResultReceiver>();

        End(SAServiceDescription description, List<String> channelIds, List<ResultReceiver> receivers,
                ResultReceiver eventReceiver) {
            this.description = description;
            this.eventReceiver = eventReceiver;
            for (int i = 0; channelIds != null && i < channelIds.size(); i++) {
                channels.put(Long.parseLong(channelIds.get(i)), receivers.get(i));
            }
        }
    }

    /**
     * Reports the framework package installed, as the device would, and hands this service's
     * binders to the SDK's binds.
     */
    public static AccessoryFrameworkStandIn install(Application application) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.versionCode = VERSION_CODE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        shadowOf(application.getPackageManager()).installPackage(info);
        AccessoryFrameworkStandIn service = Robolectric.setupService(AccessoryFrameworkStandIn.class);
        for (String action : new String[] {ISAFrameworkManager.class.getName(), ISAGenFrameworkManager.class.getName()}) {
            Intent intent = new Intent(action).setPackage(PACKAGE);
            shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent,
                    new ComponentName(PACKAGE, AccessoryFrameworkStandIn.class.getName()), service.onBind(intent));
        }
        return service;
    }

    /** For the host: whether an app has registered for accessory events yet. */
    public boolean hasAccessoryCallbacks() {
        synchronized (mLock) {
            return !mAccessoryCallbacks.isEmpty();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return ISAGenFrameworkManager.class.getName().equals(intent.getAction()) ? mGeneric : mFramework;
    }

    private long connectClient(String packageName) {
        synchronized (mLock) {
            mClients.put(++mNextId, packageName);
            return mNextId;
        }
    }

    private String register(long clientId, SAServiceDescription d) {
        synchronized (mLock) {
            String pkg = mClients.get(clientId);
            if (pkg == null || d == null) {
                mLastError = SAAdapter.ERROR_FATAL;
                return "";
            }
            for (SAServiceDescription c : mComponents) {
                if (pkg.equals(c.getContainerId()) && c.getServiceProfileId().equals(d.getServiceProfileId())
                        && c.getRole() == d.getRole()) {
                    return c.getProviderId();
                }
            }
            String key = String.valueOf(++mNextId);
            SAServiceDescription c = new SAServiceDescription(d.getFriendlyName(), pkg, d.getChannelsSupported(),
                    d.getTransportId(), key, d.getServiceProfileId(), d.getAspVersion(), d.getRole());
            c.setServiceLimit(d.getServiceLimit());
            c.setServiceTimeout(d.getServiceTimeout());
            mComponents.add(c);
            mComponentOwners.put(key, pkg);
            return key;
        }
    }

    private SAServiceDescription component(String key) {
        synchronized (mLock) {
            for (SAServiceDescription c : mComponents) {
                if (c.getProviderId().equals(key)) {
                    return c;
                }
            }
            return null;
        }
    }

    private List<SAAccessory> attached() {
        List<SAAccessory> list = new ArrayList<SAAccessory>();
        if (mAttached) {
            list.add(mAccessory);
        }
        return list;
    }

    private final ISAFrameworkManager.Stub mFramework = new ISAFrameworkManager.Stub() {
        public long makeFrameworkConnection(String packageName) {
            return connectClient(packageName);
        }

        public void registerDeathCallback(DeathCallback callback) {
            // This framework lives as long as the process, so it never needs to ask.
        }

        public boolean tearFrameworkConnection(long clientId) {
            synchronized (mLock) {
                return mClients.remove(clientId) != null;
            }
        }

        public String registerComponent(long clientId, SAServiceDescription description) {
            return register(clientId, description);
        }

        public String registerComponentExt(long clientId, SAServiceDescriptionV2 description) {
            // Read as the framework receives it: marker, description, limit, timeout.
            Parcel parcel = Parcel.obtain();
            description.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            parcel.readString();
            SAServiceDescription d = SAServiceDescription.CREATOR.createFromParcel(parcel);
            d.setServiceLimit(parcel.readInt());
            d.setServiceTimeout(parcel.readInt());
            parcel.recycle();
            return register(clientId, d);
        }

        public boolean deregisterComponent(long clientId, String registeredKey) {
            synchronized (mLock) {
                mComponentOwners.remove(registeredKey);
                return mComponents.remove(component(registeredKey));
            }
        }

        public SAServiceDescription retrieveServiceDescription(long clientId, String registeredKey) {
            return component(registeredKey);
        }

        public List<SAServiceDescription> getServicesRegistered(long clientId, int transportId) {
            synchronized (mLock) {
                List<SAServiceDescription> list = new ArrayList<SAServiceDescription>();
                for (SAServiceDescription c : mComponents) {
                    if (c.getContainerId().equals(mClients.get(clientId))) {
                        list.add(c);
                    }
                }
                return list;
            }
        }

        public List<SAAccessory> getAttachedDevices(long clientId, int transportId) {
            return attached();
        }

        public List<SAAccessory> getSupportedDevices(long clientId) {
            return attached();
        }

        public List<SAAccessoryV2> getSupportedDevicesV2(long clientId) {
            List<SAAccessoryV2> list = new ArrayList<SAAccessoryV2>();
            for (SAAccessory accessory : attached()) {
                list.add(new SAAccessoryV2(accessory));
            }
            return list;
        }

        public List<SAServiceDescription> getServicesSupported(long clientId, long accessoryId) {
            return accessoryId == mAccessory.getId() ? mAccessory.getService() : null;
        }

        public void initiateCapabilityExchange(long clientId, SAServiceDescription desiredService,
                long accessoryId, ResultReceiver receiver) {
            Bundle result = new Bundle();
            result.putInt("Size", attached().size());
            receiver.send(AccessoryServiceConnectionProxy.ONQUERYCOMPLETE, result);
        }

        /** Queues the request and tells the peer component's app, which answers it. */
        public boolean createServiceConnection(long clientId, long accessoryId, String registeredKey,
                String peerId, ResultReceiver connectionReceiver, List<String> channelIds,
                List<ResultReceiver> channelReceivers, ResultReceiver eventReceiver) {
            SAServiceDescription peer = component(peerId);
            if (!mAttached || accessoryId != mAccessory.getId() || peer == null) {
                return false;
            }
            End initiator = new End(component(registeredKey), channelIds, channelReceivers, eventReceiver);
            initiator.connectionReceiver = connectionReceiver;
            synchronized (mLock) {
                mPending.put(peerId + "/" + registeredKey, initiator);
            }
            Intent indication = new Intent(SAAdapter.ACTION_ACCESSORY_SERVICE_CONNECTION_IND)
                    .setPackage(peer.getContainerId())
                    .putExtra(SAAdapter.EXTRA_SERVICE_LOCAL_REGISTERED_KEY, peerId)
                    .putExtra(SAAdapter.EXTRA_SERVICE_PEER_KEY, registeredKey)
                    .putExtra(SAAccessory.EXTRA_DEVICE, mAccessory);
            sendBroadcast(indication);
            return true;
        }

        public String serviceConnectionResponse(long clientId, long accessoryId, String registeredKey,
                String peerId, boolean accept, List<String> channelIds, List<ResultReceiver> channelReceivers,
                ResultReceiver eventReceiver) {
            End initiator;
            End acceptor = new End(component(registeredKey), channelIds, channelReceivers, eventReceiver);
            synchronized (mLock) {
                initiator = mPending.remove(registeredKey + "/" + peerId);
                if (initiator != null && accept) {
                    initiator.id = "connection-" + (++mNextId);
                    acceptor.id = "connection-" + (++mNextId);
                    initiator.peer = acceptor;
                    acceptor.peer = initiator;
                    mEnds.put(initiator.id, initiator);
                    mEnds.put(acceptor.id, acceptor);
                }
            }
            if (initiator == null) {
                return "";
            }
            Bundle result = new Bundle();
            result.putString("android.accessory.consumer.ServiceConnectionId", initiator.id);
            initiator.connectionReceiver.send(accept ? AccessoryServiceConnectionProxy.ONSUCCESS
                    : AccessoryServiceConnectionProxy.ONFAILURE, result);
            return accept ? acceptor.id : "";
        }

        public boolean registerConnectionEventListener(long clientId, String connectionId,
                ResultReceiver eventReceiver) {
            synchronized (mLock) {
                End end = mEnds.get(connectionId);
                if (end != null) {
                    end.eventReceiver = eventReceiver;
                }
                return end != null;
            }
        }

        public SAServiceDescription getServiceDescription(long clientId, String connectionId) {
            synchronized (mLock) {
                End end = mEnds.get(connectionId);
                return end != null ? end.description : null;
            }
        }

        public long retrieveChannel(long clientId, String connectionId,
                SAServiceChannelDescription channelDescription) {
            synchronized (mLock) {
                End end = mEnds.get(connectionId);
                long id = channelDescription.getChannelId();
                return end != null && end.channels.containsKey(id) ? id : -1;
            }
        }

        /** The other end learns of the close; the closing end already knows. */
        public void closeServiceConnection(long clientId, String connectionId) {
            End end;
            synchronized (mLock) {
                end = mEnds.remove(connectionId);
                if (end != null && end.peer != null) {
                    mEnds.remove(end.peer.id);
                }
            }
            if (end != null && end.peer != null && end.peer.eventReceiver != null) {
                end.peer.eventReceiver.send(AccessoryServiceConnectionProxy.ONDISCONNECT, new Bundle());
            }
        }

        /** Carries one fragment to the same channel of the other end. */
        public boolean write(long clientId, long channelId, String connectionId, byte[] data) {
            ResultReceiver receiver;
            synchronized (mLock) {
                End end = mEnds.get(connectionId);
                receiver = end == null ? null : end.peer.channels.get(channelId);
            }
            if (receiver == null || data.length > SSDU_SIZE) {
                return false;
            }
            Bundle read = new Bundle();
            // A copy, as Binder would carry it: the sender reuses its fragment buffer.
            read.putByteArray(SAAdapter.EXTRA_READ_BYTES, data.clone());
            read.putInt(SAAdapter.EXTRA_READ_LENGHT, data.length);
            receiver.send(AccessoryServiceConnectionProxy.ONREAD, read);
            return true;
        }

        public String getPackageName(long clientId, String peerId) {
            synchronized (mLock) {
                String pkg = mComponentOwners.get(peerId);
                return pkg != null ? pkg : "";
            }
        }

        /** Answers with the signing certificates of the peer component's app. */
        public void sendAppAuthenticateRequest(long clientId, String peerId, String registeredKey,
                String profileId, long accessoryId, ResultReceiver receiver) {
            Signature[] signatures = null;
            try {
                String pkg = getPackageName(clientId, peerId);
                signatures = getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES).signatures;
            } catch (PackageManager.NameNotFoundException e) {
                mLastError = SAAdapter.ERROR_FATAL;
            }
            Bundle result = new Bundle();
            result.putParcelableArray("PEER_AGENT_SIGNATURE", signatures != null ? signatures : new Signature[0]);
            receiver.send(0, result);
        }

        public int getLastError(long clientId) {
            return mLastError;
        }
    };

    /**
     * Attaches or detaches the accessory, telling the registered callbacks (114/115) and the apps'
     * receivers; a detach also ends the connections over it.
     */
    private void setAttached(boolean attached) {
        List<ResultReceiver> callbacks;
        List<End> ends;
        synchronized (mLock) {
            mAttached = attached;
            callbacks = new ArrayList<ResultReceiver>(mAccessoryCallbacks.values());
            ends = new ArrayList<End>();
            if (!attached) {
                ends.addAll(mEnds.values());
                mEnds.clear();
            }
        }
        Bundle event = new Bundle();
        event.putParcelable("accessory", mAccessory);
        if (!attached) {
            event.putInt("errorcode", 0x101);
        }
        for (ResultReceiver callback : callbacks) {
            callback.send(attached ? 114 : 115, event);
        }
        for (End end : ends) {
            Bundle error = new Bundle();
            error.putInt(AccessoryServiceConnectionProxy.CONNECTION_ERROR_KEY, AccessoryServiceConnectionProxy.ONERROR);
            end.eventReceiver.send(AccessoryServiceConnectionProxy.ONERROR, error);
        }
        sendBroadcast(new Intent(attached ? SAAccessory.ACTION_ACCESSORY_ATTACHED : SAAccessory.ACTION_ACCESSORY_DETACHED)
                .putExtra(SAAccessory.EXTRA_DEVICE, mAccessory));
    }

    private final ISAGenFrameworkManager.Stub mGeneric = new ISAGenFrameworkManager.Stub() {
        public Bundle sendCommand(long clientId, int command, Bundle args) {
            Bundle reply = new Bundle();
            int status = 0;
            switch (command) {
                case 1:
                    reply.putLong("clientId", connectClient(args.getString("packageName")));
                    break;
                case 2:
                case 3:
                    if (checkCallingOrSelfPermission(ADMIN_PERMISSION) != PackageManager.PERMISSION_GRANTED) {
                        status = 2;
                    } else if (!mAccessory.getAddress().equals(args.getString("address"))
                            || mAttached == (command == 2)) {
                        status = 1;
                    } else {
                        setAttached(command == 2);
                    }
                    break;
                case 4:
                    reply.putParcelableArrayList("connectedAccessories", new ArrayList<SAAccessory>(attached()));
                    break;
                case 5:
                    synchronized (mLock) {
                        mClients.remove(clientId);
                        mAccessoryCallbacks.remove(clientId);
                    }
                    break;
                case 6:
                    synchronized (mLock) {
                        mAccessoryCallbacks.put(clientId, (ResultReceiver) args.getParcelable("resultReceiver"));
                    }
                    break;
                default:
                    status = 1;
            }
            reply.putInt("statusCode", status);
            return reply;
        }
    };
}
