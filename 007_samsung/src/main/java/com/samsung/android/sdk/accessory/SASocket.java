/*
 * Connects an agent to a peer agent over a set of numbered service channels and moves byte blobs
 * across them. Each blob is split into fragments that carry a one-byte header. A connection is set
 * up either as initiator, which finishes asynchronously in a callback, or as acceptor, which
 * finishes synchronously; either way mIsOpened, mConnectedPeer and mChannelList are set only on
 * success. Outgoing blobs pass through send or secureSend, then makeFragments, then sendBlobChunk,
 * and the sender blocks on a per-channel SendBlobLocker that ChannelCallback wakes when space
 * frees or an error arrives. Incoming fragments are gathered per channel until the last one and
 * then handed to onReceive. Disconnects, channel errors and close all go through cleanup, which
 * wakes waiting senders and drops partial reads.
 */
package com.samsung.android.sdk.accessory;

import android.annotation.SuppressLint;
import android.os.ResultReceiver;
import android.util.Log;

import com.samsung.accessory.api.SAAdapter;
import com.samsung.accessory.api.SAServiceChannel;
import com.samsung.accessory.api.SAServiceChannelDescription;
import com.samsung.accessory.api.SAServiceConnection;
import com.samsung.accessory.api.SAServiceDescription;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SASocket {

    private static final String TAG = "SASocket";
    /**
     * Gates ChannelCallback.onRead, which polls until this turns true; setReadyToReceive and both
     * disconnect callbacks set it, so a reader thread cannot stay parked after the connection
     * ends.
     */
    private boolean mIsAppReadyToReceive;
    /**
     * True only between a successful setup and the first cleanup; send, secureSend, sendBlobChunk,
     * onRead and close all check it before touching the channels.
     */
    private boolean mIsOpened;
    /**
     * Set by the disconnect callbacks so that a connection result arriving later in setupInitiator
     * is treated as a failure instead of opening a socket that is already gone.
     */
    private boolean misDisconnectionReceived;
    /**
     * Assigned only when setup succeeds; getServiceChannelObj searches it to turn a channel id
     * into a channel object.
     */
    private List<SAServiceChannel> mChannelList;
    private SAServiceConnection mConnection;
    private SAPeerAgent mConnectedPeer;
    /**
     * At most one in-flight blob per channel id: send and secureSend refuse a channel that already
     * has an entry, and makeFragments removes the entry in its finally block.
     */
    private Map<Integer, SendBlobLocker> mSendLockers = new HashMap<Integer, SASocket.SendBlobLocker>();
    /**
     * Partial incoming blobs keyed by channel id; an entry is created on the first fragment and
     * removed after delivery, after an oversize drop, after a channel error, or by cleanup.
     */
    private Map<Integer, ReceiveBlobLocker> mReceiveBlobLockers = new HashMap<Integer, SASocket.ReceiveBlobLocker>();

    public static final int CONNECTION_LOST_UNKNOWN_REASON = 512;

    public static final int CONNECTION_LOST_PEER_AGENT_DISCONNECTED = 513;

    public static final int CONNECTION_LOST_DEVICE_DETACHED = 521;

    public static final int CONNECTION_LOST_RETRANSMISSION_FAILED = 522;

    public static final int ERROR_CONNECTION_CLOSED = 2561;

    private static final int ERROR_INVALID_CHANNEL = 2566;

    /**
     * Upper bound on a whole blob in bytes, taken from the peer; it is checked before sending and
     * against the running total while reassembling.
     */
    private int mMaxBlobSize;

    /**
     * Size of one transport unit including the header; a full-size fragment buffer is allocated
     * with exactly this length.
     */
    private int mMaxSsduSize;

    /**
     * Payload bytes per fragment, the unit size minus the one header byte; for example a unit size
     * of 1000 gives 999.
     */
    private int mMaxFragmentDataSize;

    public static final int SENDFILE_SUCCESS = 0;

    public static final int SENDFILE_FAIL_REQUEST_NOT_QUEUED = -1;

    public static final int TRANSFER_COMPLETE_FAIL_CHANNEL_IO = 1;

    public static final int TRANSFER_COMPLETE_FAIL_FILE_IO = 2;

    public static final int TRANSFER_COMPLETE_FAIL_CMD_DROPPED = 3;

    public static final int TRANSFER_COMPLETE_FAIL_PEER_UNRESPONSIVE = 4;

    public static final int TRANSFER_COMPLETE_FAIL_PEER_CONN_LOST = 5;

    public static final int SENDCOMPLETE_FAIL_CONSUMER_BUSY = 8;

    public static final int TRANSFER_COMPLETE_FAIL_PEER_CANCELLED = 9;

    public static final int TRANSFER_COMPLETE_FAIL_SPACE_NOT_AVAILABLE = 11;

    /**
     * Values of SendBlobLocker.mState.
     */
    static final int SEND_DATA_TIMED_OUT = -1;

    /**
     * Set by onSpaceAvailable(false); sendBlobChunk then runs another 5 second wait instead of
     * giving up.
     */
    static final int SEND_DATA_KEEP_WAITING = 0;

    /**
     * Set by onSpaceAvailable(true); sendBlobChunk then retries writing the same chunk.
     */
    static final int SEND_DATA_ON_SPACE_AVAILABLE = 1;

    /**
     * Set by cleanup together with hasError, so a waiting sender throws "Send Failed" instead of
     * retrying.
     */
    static final int SEND_DATA_CLEANUP_SOCKET = 2;

    /**
     * mConnectedPeer is only assigned once a connection succeeds, so this is meant for an open
     * socket.
     */
    String getRemotePeerId() {
        return this.mConnectedPeer.getPeerId();
    }

    /**
     * Releases any onRead call that is polling while the flag is false.
     */
    void setReadyToReceive () {
        this.mIsAppReadyToReceive = true;
    }

    public SAPeerAgent getConnectedPeerAgent() {
        return this.mConnectedPeer;
    }

    /**
     * Linear search by id over the channels of the current connection; returns null for an unknown
     * id, which send, secureSend and sendBlobChunk report as an invalid channel.
     */
    private SAServiceChannel getServiceChannelObj(long ChnId) {
        for (SAServiceChannel uChannel : this.mChannelList) {
            if (SAServiceChannelAccessor.getDefault().getChannelId(uChannel) == ChnId)
                return uChannel;
        }
        return null;
    }

    /**
     * The name argument is not stored; all state is filled in by setupInitiator or setupAcceptor.
     */
    protected SASocket(String name) {
    }

    /**
     * Starts an outgoing connection and returns whether the request was queued; the actual result
     * arrives later in onConnectionStatusAvailable and is reported through
     * serviceAgent.onConnectionRequestCompleted.
     */
    boolean setupInitiator(final SAAgent serviceAgent, String registeredKey,
            final SAPeerAgent peerAgent,
            SAServiceDescription uDescriptionForThisConnection, final SAAdapter uAdapter) {
        Log.i(TAG, "Setting up initiator and making service connection for serviceAgent "
                + serviceAgent.toString() + " registeredKey " + registeredKey + " peerId " + peerAgent.getPeerId());
        this.mMaxBlobSize = peerAgent.getMaxAllowedDataSize();
        this.mMaxSsduSize = peerAgent.getSsduSize();
        // For example a unit size of 1000 leaves 999 payload bytes per fragment after the one
        // header byte.
        this.mMaxFragmentDataSize = this.mMaxSsduSize - Fragment.FRAGMENT_HEADER_SIZE;
        List<SAServiceChannelDescription> serviceChannelDescList
        = SAServiceDescriptionAccessor.getDefault().getChannelsSupported(uDescriptionForThisConnection);
        List<String> uChannelsNumberList = new ArrayList<String>();
        List<ResultReceiver> uListResultReceivers = new ArrayList<ResultReceiver>();
        final List<SAServiceChannel> uChannelsList = new ArrayList<SAServiceChannel>();
        // Builds three parallel lists in the same order (channel objects, channel ids as strings,
        // result receivers) so the adapter can pair each channel id with its receiver by position.
        for (SAServiceChannelDescription channelDesc : serviceChannelDescList) {
            SAServiceChannelAccessor uThisChnAccessor = SAServiceChannelAccessor.getDefault();
            // Each channel gets its own callback bound to its id, which is how incoming data and
            // space events find the right locker entries.
            ChannelCallback uChannelCB = new ChannelCallback(SAServiceChannelDescriptionAccessor.getDefault().getChannelId(channelDesc));
            SAServiceChannel uThisChannelObj = uThisChnAccessor.makeServiceChannel(SAServiceChannelDescriptionAccessor.getDefault().getChannelId(channelDesc), uAdapter, uChannelCB);
            uChannelsList.add(uThisChannelObj);
            uChannelsNumberList.add(String.valueOf(SAServiceChannelDescriptionAccessor.getDefault().getChannelId(channelDesc)));
            uListResultReceivers.add(uThisChnAccessor.getResultReceiver2BRegistered(uThisChannelObj));
        }
        SAServiceConnection.DisconnectCallback uListener = new ConnectionEventCallback(serviceAgent);
        final SAServiceConnectionAccessor uThisConnAccessor = SAServiceConnectionAccessor.getDefault();
        // The connection object exists before the request is made so its event listener can be
        // passed to the adapter.
        this.mConnection = uThisConnAccessor.makeServiceConnection(uAdapter, uChannelsList, uListener);
        boolean isQueued = SAAdapterAccessor.getDefault().makeServiceConnectionAtomic(uAdapter,
                peerAgent.getAccessory().getLocalAccessory(),
                registeredKey,
                peerAgent.getPeerId(),
                uChannelsNumberList,
                uListResultReceivers,
                uThisConnAccessor.getConnectionEventListener(this.mConnection),
                new SAAdapter.ConnectionRequestCallback() {

                @Override
                public void onConnectionStatusAvailable(String connectionId) {
                    // Success needs a non-empty connection id and no disconnect seen in the
                    // meantime; only then does the socket become open and usable.
                    if (null != connectionId && !connectionId.isEmpty() && !SASocket.this.misDisconnectionReceived) {
                        uThisConnAccessor.setConnectionIdentifier(SASocket.this.mConnection,connectionId);
                        SASocket.this.mConnectedPeer = peerAgent;
                        SASocket.this.mIsOpened = true;
                        SASocket.this.mChannelList = uChannelsList;
                        serviceAgent.onConnectionRequestCompleted(true, SASocket.this);
                    }
                    else {
                        // On failure the channels built above are closed and the list emptied, and
                        // the agent is told with a null socket.
                        SASocket.this.mConnection = null;
                        closeChannels(uChannelsList);
                        uChannelsList.clear();
                        serviceAgent.onConnectionRequestCompleted(false, null);
                    }
                }
        });
        // If the request never got queued, no callback is expected to clean up here, so the
        // channels are closed at once.
        if (!isQueued) {
            closeChannels(uChannelsList);
        }
        return isQueued;
    }

    /**
     * Answers an incoming connection synchronously: when accepting, it builds channels the same
     * way as setupInitiator and succeeds only if the adapter returns a non-empty connection id;
     * when rejecting, it just sends the refusal.
     */
    boolean setupAcceptor(SAAgent serviceAgent, SAPeerAgent peerAgent,
            String providerId, String consumerId, boolean bTrueAccepted,
            SAServiceDescription uDescriptionForThisConnection, SAAdapter uAdapter) {
        Log.i(TAG,"Setting up acceptor and making service connection for serviceAgent "
                + serviceAgent.toString() + " registeredKey " + providerId + " consumerId"+ consumerId + " peerId " + peerAgent.getPeerId());
        if (bTrueAccepted) {
            this.mMaxBlobSize = peerAgent.getMaxAllowedDataSize();
            this.mMaxSsduSize = peerAgent.getSsduSize();
            this.mMaxFragmentDataSize = this.mMaxSsduSize - Fragment.FRAGMENT_HEADER_SIZE;
            List<SAServiceChannelDescription> serviceChannelDescList
            = SAServiceDescriptionAccessor.getDefault().getChannelsSupported(uDescriptionForThisConnection);
            final List<SAServiceChannel> uChannelsList = new ArrayList<SAServiceChannel>();
            List<String> uChannelsNumberList = new ArrayList<String>();
            List<ResultReceiver> uListResultReceivers = new ArrayList<ResultReceiver>();
            for (SAServiceChannelDescription channelDesc : serviceChannelDescList) {
                SAServiceChannelAccessor uThisChnAccessor = SAServiceChannelAccessor.getDefault();
                ChannelCallback uChannelCB = new ChannelCallback(SAServiceChannelDescriptionAccessor.getDefault().getChannelId(channelDesc));
                SAServiceChannel uThisChannelObj = uThisChnAccessor.makeServiceChannel(SAServiceChannelDescriptionAccessor.getDefault().getChannelId(channelDesc), uAdapter, uChannelCB);
                uChannelsList.add(uThisChannelObj);
                uChannelsNumberList.add(String.valueOf(SAServiceChannelDescriptionAccessor.getDefault().getChannelId(channelDesc)));
                uListResultReceivers.add(uThisChnAccessor.getResultReceiver2BRegistered(uThisChannelObj));
            }
            SAServiceConnection.DisconnectCallback uListener = new ConnectionEventCallback(serviceAgent);
            SAServiceConnectionAccessor uThisConnAccessor = SAServiceConnectionAccessor.getDefault();
            this.mConnection = uThisConnAccessor.makeServiceConnection(uAdapter, uChannelsList, uListener);
            String connectionId = SAAdapterAccessor.getDefault().serviceConnectionAcceptAtomic(uAdapter,
                    peerAgent,
                    providerId,
                    consumerId,
                    bTrueAccepted,
                    uChannelsNumberList,
                    uListResultReceivers,
                    uThisConnAccessor.getConnectionEventListener(this.mConnection));
            // An empty or null id means the accept did not produce a connection, so the channels
            // are closed and the socket stays closed.
            if (null != connectionId && !connectionId.isEmpty()) {
                uThisConnAccessor.setConnectionIdentifier(this.mConnection, connectionId);
                this.mConnectedPeer = peerAgent;
                this.mIsOpened = true;
                this.mChannelList = uChannelsList;
                return true;
            }
            else {
                this.mConnection = null;
                closeChannels(uChannelsList);
                return false;
            }
        }
        else {
            // A rejection carries no channel lists or listener because no channels are created for
            // it.
            SAAdapterAccessor.getDefault().serviceConnectionAcceptAtomic(uAdapter,
                    peerAgent,
                    providerId,
                    consumerId,
                    bTrueAccepted,
                    null,
                    null,
                    null);
            return false;
        }
    }

    protected abstract void onServiceConnectionLost(int reason);

    /**
     * Receives connection-level events and turns them into a single onServiceConnectionLost call,
     * after cleanup and after the agent has dropped this socket.
     */
    class ConnectionEventCallback implements SAServiceConnection.DisconnectCallback {
        private SAAgent uServiceAgent;
        public ConnectionEventCallback(SAAgent serviceAgent) {
            this.uServiceAgent = serviceAgent;
        }

        /**
         * Reports CONNECTION_LOST_PEER_AGENT_DISCONNECTED to the subclass.
         */
        @Override
        public int onDisconnected() {
            boolean bSocketFoundDisconnectedAlready = false;
            SASocket.this.misDisconnectionReceived = true;
            SASocket.this.mIsAppReadyToReceive = true;
            // Both conditions hold only for a socket that never opened; a socket closed locally
            // keeps its peer, so the app is still told about the loss.
            if (!SASocket.this.mIsOpened && SASocket.this.mConnectedPeer == null) {
                Log.e(TAG, "onServiceConnectionLost: Called when Socket is not open");
                bSocketFoundDisconnectedAlready = true;
            }
            // cleanup runs before the subclass callback so that any send blocked in sendBlobChunk
            // is already woken when onServiceConnectionLost runs.
            SASocket.this.cleanup();
            this.uServiceAgent.clearClosedSocket(SASocket.this);
            if (!bSocketFoundDisconnectedAlready) {
                Log.i(TAG, "onServiceConnectionLost : CONNECTION_LOST_PEER_AGENT_DISCONNECTED ");
                SASocket.this.onServiceConnectionLost(SASocket.CONNECTION_LOST_PEER_AGENT_DISCONNECTED);
            }
            return 0;
        }

        /**
         * Same sequence as onDisconnected, but the error code is passed through unchanged as the
         * loss reason.
         */
        @Override
        public int onConnectionError(int errorCode) {
            boolean bSocketFoundDisconnectedAlready = false;
            SASocket.this.misDisconnectionReceived = true;
            SASocket.this.mIsAppReadyToReceive = true;
            if (!SASocket.this.mIsOpened && SASocket.this.mConnectedPeer == null) {
                Log.e(TAG, "onConnectionError: Called when Socket is not open");
                bSocketFoundDisconnectedAlready = true;
            }
            SASocket.this.cleanup();
            this.uServiceAgent.clearClosedSocket(SASocket.this);
            if (!bSocketFoundDisconnectedAlready) {
                Log.i(TAG, "onServiceConnectionLost :" + errorCode);
                SASocket.this.onServiceConnectionLost(errorCode);
            }
            return 0;
        }
    }

    /**
     * Per-channel event handler; thisChannelId selects the matching entries in mSendLockers and
     * mReceiveBlobLockers.
     */
    class ChannelCallback implements SAServiceChannel.EventCallback {
        int thisChannelId;

        ChannelCallback(int channelId) {
            this.thisChannelId = channelId;
        }

        @Override
        public int onError(String errorMessage, int errorCode) {
            if (SASocket.this.mSendLockers.get(this.thisChannelId) != null) {
                SendBlobLocker uSendLocker = SASocket.this.mSendLockers.get(this.thisChannelId);
                uSendLocker.hasError = true;
                SASocket.this.onError(thisChannelId, errorMessage, errorCode);
                synchronized (uSendLocker) {
                    uSendLocker.mState = SEND_DATA_TIMED_OUT;
                    uSendLocker.notify();
                }
            } else if (SASocket.this.mReceiveBlobLockers.get(this.thisChannelId) != null) {
                ReceiveBlobLocker uReceiveLocker = SASocket.this.mReceiveBlobLockers.get(this.thisChannelId);
                uReceiveLocker.close();
                SASocket.this.mReceiveBlobLockers.remove(this.thisChannelId);
            }
            SASocket.this.onError(thisChannelId, errorMessage, errorCode);
            return 0;
        }

        @Override
        public int onRead(byte[] data) {
            Log.v(TAG,"In onRead() : Thread Name " + Thread.currentThread().getName() + " mIsOpened " + SASocket.this.mIsOpened );
            if(!SASocket.this.mIsAppReadyToReceive) {
                Log.v(TAG,"Socket is not yet ready to receive");
                // Polls every 10 ms on the callback thread until the app marks itself ready or the
                // connection ends.
                while (!SASocket.this.mIsAppReadyToReceive) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            Log.i(TAG,"Ready to receive flag enabled");
            if(SASocket.this.mIsOpened) {
                // parseFragment reads byte 0 and copies from index 1, so anything shorter than the
                // header is dropped here.
                if (data == null || data.length < Fragment.FRAGMENT_HEADER_SIZE) {
                    Log.w(TAG, "Discarding data without fragment header on channel:" + this.thisChannelId);
                    return 0;
                }
                ReceiveBlobLocker mReceiveBlobLocker;
                if (SASocket.this.mReceiveBlobLockers.get(this.thisChannelId) == null) {
                    mReceiveBlobLocker = new ReceiveBlobLocker(this.thisChannelId, 0, new ByteArrayOutputStream());
                    SASocket.this.mReceiveBlobLockers.put(this.thisChannelId, mReceiveBlobLocker);
                } else {
                    mReceiveBlobLocker = SASocket.this.mReceiveBlobLockers.get(this.thisChannelId);
                }
                // The long cast keeps the sum from overflowing int. Example with a limit of 1000:
                // 900 bytes already received plus a 201-byte fragment carrying 200 payload bytes
                // gives 1100, so the partial blob is discarded and nothing is delivered.
                if ((long) mReceiveBlobLocker.totalReceived + data.length - Fragment.FRAGMENT_HEADER_SIZE
                        > SASocket.this.mMaxBlobSize) {
                    Log.e(TAG, "Received data exceeds max allowed size:" + SASocket.this.mMaxBlobSize
                            + " on channel:" + this.thisChannelId);
                    mReceiveBlobLocker.close();
                    SASocket.this.mReceiveBlobLockers.remove(this.thisChannelId);
                    return 0;
                }
                Fragment fragment = new Fragment();
                fragment.parseFragment(data, mReceiveBlobLocker);
                Log.v(TAG, "IsFragment:" + fragment.mIsFragment + " " + "Is Last :" + fragment.mIsLastFragment);
                // An unfragmented packet is delivered at once; a fragmented one only when its
                // last-fragment bit is set, otherwise the bytes stay buffered for the next onRead.
                if (!fragment.mIsFragment || fragment.mIsLastFragment) {
                    Log.v(TAG, "total read" + mReceiveBlobLocker.totalReceived);
                    try {
                        SASocket.this.onReceive(this.thisChannelId, mReceiveBlobLocker.receieveStream.toByteArray());
                    } finally {
                        mReceiveBlobLocker.close();
                        SASocket.this.mReceiveBlobLockers.remove(this.thisChannelId);
                    }
                }
            }
            return 0;

        }

        @Override
        public void onSpaceAvailable(boolean written) {
            if(SASocket.this.mSendLockers.containsKey(this.thisChannelId)){
                Log.v(TAG, "On space available Call received for channel Id in send locker");
                SendBlobLocker uSendLocker = SASocket.this.mSendLockers.get(this.thisChannelId);
                if (written) {
                    uSendLocker.isWaiting  = false;
                    synchronized (uSendLocker) {
                        uSendLocker.mState = SEND_DATA_ON_SPACE_AVAILABLE;
                        uSendLocker.notify();
                    }
                    Log.i(TAG,"Data written successfully. Socket will be notified");
                }
                else {
                    synchronized (uSendLocker) {
                        uSendLocker.mState = SEND_DATA_KEEP_WAITING;
                        uSendLocker.notify();
                    }
                    Log.i(TAG, "Socket should wait for another 5 sec");
                }
            }
            else {
                Log.w(TAG,"Invalid onspace available call on channel:" + this.thisChannelId);
            }
        }
    }

    /**
     * Validates the input and the socket state, then sends the whole blob in fragments and blocks
     * until every fragment is queued or sending fails. Being synchronized on the socket, it
     * serializes with secureSend and other send calls.
     */
    public synchronized void send(int channelId, byte[] data) throws IOException, IllegalArgumentException {
        if (data == null) {
            throw new IllegalArgumentException("Cannot send null data");
        }
        if (!this.mIsOpened) {
            Log.e(TAG, "Cannot write. Socekt already closed!");
            throw new IOException("Service Connection Closed!!");
        }
        final int uBlobSize = data.length;
        Log.v(TAG,"Send size:" + uBlobSize);
        SAServiceChannel uChannel = getServiceChannelObj(channelId);
        if(uChannel == null){
           throw new IllegalArgumentException("Not a valid channel");
        }
        else if(uBlobSize > this.mMaxBlobSize) {
            throw new IllegalArgumentException("Data too big.Max allowed size is:" + this.mMaxBlobSize + " Bytes");
        }
        else{
            if(this.mSendLockers.get(channelId) == null) {
                Log.v(TAG, "Received a new send request on channel:" + channelId
                        + " Creating a new locker");
                makeFragments(channelId, data, false);
            }
            else {
                Log.e(TAG,"Attempt to write on channel when it is already busy.");
                throw new IOException("Concurrent Write Error."  + "Another thread is already writing on channel:" + channelId);
            }
        }
    }

    /**
     * Same path as send, except every fragment header carries the value-4 flag; the payload bytes
     * are passed to the channel unchanged by this class.
     */
    public synchronized void secureSend(int channelId, byte[] data) throws IOException, IllegalArgumentException {
        if (data == null) {
            throw new IllegalArgumentException("Cannot send null data");
        }
        if (!this.mIsOpened) {
            Log.e(TAG, "Cannot write. Socekt already closed!");
            throw new IOException("Service Connection Closed!!");
        }
        final int uBlobSize = data.length;
        Log.v(TAG,"Send size:" + uBlobSize);
        SAServiceChannel uChannel = getServiceChannelObj(channelId);
        if(uChannel == null){
           throw new IllegalArgumentException("Not a valid channel");
        }
        else if(uBlobSize > this.mMaxBlobSize) {
            throw new IllegalArgumentException("Data too big.Max allowed size is:" + this.mMaxBlobSize + " Bytes");
        }
        else{
            if(this.mSendLockers.get(channelId) == null) {
                Log.v(TAG, "Received a new send request on channel:" + channelId
                        + " Creating a new locker");
                makeFragments(channelId, data, true);
            }
            else {
                Log.e(TAG,"Attempt to write on channel when it is already busy.");
                throw new IOException("Concurrent Write Error."  + "Another thread is already writing on channel:" + channelId);
            }
        }
    }

    /**
     * Registers a locker for the channel, then writes fragments in order while holding that
     * locker's monitor, which sendBlobChunk needs in order to wait on it. Example with 999 payload
     * bytes per fragment and a 2500-byte blob: fragments carry 999, 999 and 502 bytes, the last
     * with its last-fragment bit set. A blob of exactly 999 bytes ends with a header-only last
     * fragment.
     */
    private void makeFragments(int channelId, byte[] data, boolean IsEncrypted) throws IOException {
        this.mSendLockers.put(channelId, new SendBlobLocker(channelId, data.length, 0,
                new ByteArrayInputStream(data)));
        synchronized (this.mSendLockers.get(channelId)) {
            SendBlobLocker uSendLocker = this.mSendLockers.get(channelId);
            Fragment fragment = new Fragment();
            fragment.generateFragment(uSendLocker, IsEncrypted);
            try {
                do {
                    sendBlobChunk(uSendLocker, fragment.mBuffer);
                    // Stops after a single unfragmented packet or after the last fragment;
                    // otherwise it fills the next fragment from the stream.
                    if (!fragment.mIsFragment || fragment.mIsLastFragment)
                        break;
                    fragment.generateFragment(uSendLocker, IsEncrypted);
                } while (true);
                Log.v(TAG, "Data sent successfully");
            } catch (IOException ioException) {
                Log.e(TAG, "Blob send failed on channel:" + channelId + " Reason:" + ioException.getMessage());
                throw ioException;
            } finally {
                uSendLocker.close();
                this.mSendLockers.remove(channelId);
            }
        }
    }

    /**
     * Writes one fragment. If the channel does not queue it, the sender waits on the locker until
     * onSpaceAvailable, an error or cleanup wakes it, then retries by recursion. A wait that ends
     * with no state change counts as a timeout.
     */
    private void sendBlobChunk(SendBlobLocker sendLocker, byte[] chunk) throws IOException {
        SAServiceChannel uChannel = getServiceChannelObj(sendLocker.channelId);
        if (uChannel == null) {
            throw new IllegalArgumentException("Not a valid channel");
        }
        boolean uIsQueued = false;
        if (this.mIsOpened) {
            uIsQueued = SAServiceChannelAccessor.getDefault().write(uChannel, chunk);

            if (!uIsQueued) {
                sendLocker.isWaiting = true;
                sendLocker.mState = SEND_DATA_TIMED_OUT;
                try {
                    Log.v(TAG, "Sender in wait state");
                    // Wait in 5 second rounds until space is available, the socket is cleaned up or the wait times out
                    while (sendLocker.isWaiting) {
                        // Resetting before each wait means a wait that runs out without any notify
                        // leaves the timed-out state, which is how a timeout is detected after
                        // wait returns.
                        sendLocker.mState = SEND_DATA_TIMED_OUT;
                        sendLocker.wait(5000);
                        if (sendLocker.mState == SEND_DATA_TIMED_OUT || sendLocker.mState == SEND_DATA_ON_SPACE_AVAILABLE) {
                            break;
                        }
                        if (sendLocker.mState == SEND_DATA_CLEANUP_SOCKET) {
                            break;
                        }
                        Log.i(TAG, "Got notified to re-run the timer for another 5 sec");
                    }

                    if (sendLocker.mState == SEND_DATA_TIMED_OUT) {
                        // The current thread already holds this locker's monitor, and Java
                        // monitors are reentrant, so cleanup inside close can lock the same
                        // locker.
                        close();
                        throw new IOException("Socket unresponsive due to timeout");
                    }
                    else {
                        Log.v(TAG, "Sender Notified");
                        // hasError is set by cleanup; the retry is done only when space became
                        // available without an error.
                        if (sendLocker.hasError) {
                            throw new IOException("Send Failed");
                        }
                        else {
                            sendBlobChunk(sendLocker, chunk);
                        }
                    }
                } catch (InterruptedException e) {
                    Log.e(TAG,e.getMessage());
                    throw new IOException("Send Failed,thread interrupted.",e);
                }
            }
            else {
                // Only the payload counts toward totalSent, and generateFragment uses that total
                // to find the last fragment; a 1000-byte fragment adds 999.
                sendLocker.totalSent = sendLocker.totalSent + chunk.length - Fragment.FRAGMENT_HEADER_SIZE;
            }
        }
        else {
            throw new IOException("Send Failed.Socket closed");
        }
    }

    /**
     * Does nothing when already closed. Otherwise cleanup runs first so waiting senders and
     * partial reads are released before the connection itself is closed.
     */
    public void close() {
        if (!this.mIsOpened) {
            Log.e(TAG, "Cannot close the socket. Socekt was already closed!");
            return;
        }
        cleanup();
        SAServiceConnectionAccessor.getDefault().close(this.mConnection);
    }

    public abstract void onReceive(int channelId, byte[] data);

    public abstract void onError(int channelId, String errorMessage, int errorCode);

    @SuppressLint("ValidFragment")
    private final class Fragment {
        public static final int FRAGMENT_HEADER_SIZE= 1;
        boolean mIsFragment;
        boolean mIsLastFragment;
        byte[] mBuffer;

        // Header bits: 1 = fragmented, 2 = last fragment, 4 = encrypted
        private byte generateFragmentHeader(boolean IsEncrypted) {
            // With the flags in the comment above, an encrypted last fragment gets 4 | 3 = 7, and
            // a plain middle fragment gets 1.
            byte uHeader = 0;
            if(IsEncrypted) {
                uHeader = (byte) (uHeader | 4);
            }
            if (this.mIsFragment) {
                if (this.mIsLastFragment) {
                    uHeader = (byte) (uHeader | 3);
                    return uHeader;
                } else {
                    uHeader = (byte) (uHeader | 1);
                    return uHeader;
                }
            } else {
                return uHeader;
            }
        }

        /**
         * Reads only the fragmented and last bits; the value-4 flag is not checked on receipt, and
         * mIsLastFragment stays false for an unfragmented packet.
         */
        private void parseHeader(Byte byteHeader) {
            byte uHeader = byteHeader.byteValue();
            this.mIsFragment = ((byte) (uHeader & 1)) == 1;
            if (this.mIsFragment) {
                this.mIsLastFragment = ((byte) (uHeader & 2)) == 2;
            }
        }

        /**
         * Sizes the buffer from what is left of the blob. A blob shorter than one fragment's
         * payload goes out as a single unfragmented packet. Otherwise each fragment gets a full
         * unit-sized buffer, reused after the first allocation, until the remainder is smaller
         * than one payload; that remainder becomes the last fragment in a buffer of exactly its
         * length plus the header.
         */
        public void generateFragment(SendBlobLocker sendLocker, boolean IsEncrypted) {
            if (sendLocker.bufferSize < SASocket.this.mMaxFragmentDataSize) {
                this.mBuffer = new byte[sendLocker.bufferSize + Fragment.FRAGMENT_HEADER_SIZE];
            }
            else {
                this.mIsFragment = true;
                if (sendLocker.bufferSize - sendLocker.totalSent < SASocket.this.mMaxFragmentDataSize) {
                    this.mIsLastFragment = true;
                    this.mBuffer = new byte[sendLocker.bufferSize - sendLocker.totalSent + Fragment.FRAGMENT_HEADER_SIZE];
                }
                else if (this.mBuffer == null) {
                    this.mBuffer = new byte[SASocket.this.mMaxSsduSize];
                }
            }
            Log.v(TAG, "IsFragment:" + this.mIsFragment + " " + "Is Last :" + this.mIsLastFragment);
            this.mBuffer[0] = generateFragmentHeader(IsEncrypted);
            // Fills the payload after the header from the blob stream; totalSent is not changed
            // here but only after a chunk is queued.
            int uReadLength = sendLocker.sendStream.read(this.mBuffer, 1, this.mBuffer.length - Fragment.FRAGMENT_HEADER_SIZE);
            Log.v(TAG, "REad :" + uReadLength);
        }

        /**
         * Needs at least one byte, which onRead checks; appends the payload to the channel's
         * buffer and adds its length to the running total.
         */
        public void parseFragment(byte[] blobData, ReceiveBlobLocker receiveLocker) {
            byte uHeaderByte = blobData[0];
            parseHeader(uHeaderByte);
            receiveLocker.receieveStream.write(blobData, 1, blobData.length - Fragment.FRAGMENT_HEADER_SIZE);
            receiveLocker.totalReceived += blobData.length - Fragment.FRAGMENT_HEADER_SIZE;
        }
    }

    /**
     * Acts only while the socket is open and clears the flag first, so later sends fail and a
     * second cleanup or close is a no-op. Send lockers are woken but left in the map, because
     * makeFragments removes them itself.
     */
    void cleanup() {
        if (this.mIsOpened) {
            this.mIsOpened = false;
            if (!this.mSendLockers.isEmpty()) {
                for (Map.Entry<Integer, SendBlobLocker> sendLockerEntry :  this.mSendLockers.entrySet()) {
                    // Each waiting sender is woken with hasError set and the cleanup state, which
                    // makes sendBlobChunk throw "Send Failed".
                    synchronized (sendLockerEntry.getValue()) {
                        SendBlobLocker uLocker = sendLockerEntry.getValue();
                        uLocker.hasError = true;
                        uLocker.mState = SEND_DATA_CLEANUP_SOCKET;
                        uLocker.notify();
                    }
                }
                Log.i(TAG, "Cleanedup pending writes");
            }
            if (!this.mReceiveBlobLockers.isEmpty()) {
                for (Map.Entry<Integer, ReceiveBlobLocker> receiveLockerEntry : this.mReceiveBlobLockers.entrySet()) {
                    ReceiveBlobLocker uLocker = receiveLockerEntry.getValue();
                    uLocker.close();
                }
                this.mReceiveBlobLockers.clear();
                Log.i(TAG, "Cleanedup pending reads");
            }
            closeChannels(this.mChannelList);
        }
    }

    /**
     * Stops the event threads of channels whose connection is over or never came about.
     */
    private static void closeChannels(List<SAServiceChannel> channels) {
        for (SAServiceChannel uChannel : channels) {
            SAServiceChannelAccessor.getDefault().close(uChannel);
        }
    }

    /**
     * Shared between the sending thread and the channel callbacks: mState and hasError carry the
     * wake-up reason, and its monitor is what sendBlobChunk waits on.
     */
    private static final class SendBlobLocker {

        int channelId;
        int bufferSize;
        int totalSent;
        boolean hasError;
        boolean isWaiting;
        int mState;
        ByteArrayInputStream sendStream;

        public SendBlobLocker(int channelId, int bufferSize, int totalSent, ByteArrayInputStream sendStream) {
            this.channelId = channelId;
            this.bufferSize = bufferSize;
            this.totalSent = totalSent;
            this.sendStream = sendStream;
            this.hasError = false;
            this.isWaiting = false;
            // Starts in the timed-out state so that a wait ending without any notification is read
            // as a timeout.
            this.mState = SEND_DATA_TIMED_OUT;
        }

        public void close() {
            if (this.sendStream != null) {
                try {
                    this.sendStream.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Holds the bytes of one blob being reassembled and their running count for the size check in
     * onRead. The channel id passed to the constructor is not stored.
     */
    final static class ReceiveBlobLocker {
		int totalReceived;
        ByteArrayOutputStream receieveStream;

        public ReceiveBlobLocker(int channelId, int totalReceived,
                ByteArrayOutputStream receieveStream) {
            this.totalReceived = totalReceived;
            this.receieveStream = receieveStream;
        }

        public void close() {
            if (this.receieveStream != null) {
                try {
                    this.receieveStream.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Same value as isConnected: true from a successful setup until the first cleanup.
     */
    boolean isOpen() {
        return this.mIsOpened;
    }

    public boolean isConnected() {
        return this.mIsOpened;
    }
}
