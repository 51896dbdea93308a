/*
 * Bridges a native Chord library and Android messaging. The static initializer loads the library,
 * the native declarations are the commands into it, and the plain Java callback methods turn
 * incoming events into Messages for the Handler set with setHandler. Events travel as a NodeEvent,
 * Envelope or FileEvent object, as a bare node or channel name, or as no object at all, each under
 * its own message code, so the receiver must switch on msg.what and cast obj to match. File error
 * and leave reason codes are translated by convertFileError and convertLeaveReason before posting.
 */
package com.samsung.android.sdk.chord;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.samsung.android.sdk.chord.message.Envelope;
import com.samsung.android.sdk.chord.message.FileEvent;
import com.samsung.android.sdk.chord.message.NodeEvent;

class ChordAgent {

	/**
	 * Target for every forwarded event; null until setHandler runs, and each forwarding callback
	 * checks it, so events arriving before then are discarded instead of failing.
	 */
	private Handler handler = null;
	
	/**
	 * Can replace the handler at any time; passing null stops all forwarding from then on.
	 */
	public void setHandler(Handler h) {
		handler = h;
	}
	
	//-------------------------------------------------------------------------
	//Native library

	static {
		// Runs once when the class is first initialized; if the library cannot be found,
		// System.loadLibrary throws UnsatisfiedLinkError and ChordAgent cannot be used.
		System.loadLibrary("chord-v1.5");
	}
	
	/**
	 * ChordRelease and ChordStop are synchronized native methods, so they lock this instance and
	 * cannot run at the same time as each other on one agent.
	 */
	native int ChordInit(String path);
	native synchronized boolean ChordRelease();
	native void setUsingInterface(String using_interface);
	native String getUsingInterfaceName();
	native void setConnectivityState(int state);
	native void resetSmartDiscoveryPeriod();
	native int getChordAgentState();
	native boolean ChordStart();
	native synchronized boolean ChordStop();
	native int joinChannel(String channel_name);
	native int leaveChannelEx(String channel_name);
	native void setLivenessTimeout(long sec);
	native void setUdpDiscover(boolean enable);
	native void setNodeExpiry(boolean enable);
	native int getDiscoveryPortNumber();
	native void setSmartDiscovery(boolean enable);
	native boolean setSecureMode(boolean secure);
	native String getDiscoveryIP();
	native String getNodeIpAddress(String channel_name, String node_name);
	native int sendData(String channel_name, String to, String tag, byte[][] dataList);
	native String shareFile(
			String channel_name,
			String to,
			String tag, 
			String file_path,
			long userData) throws Exception;
	/**
	 * The accept calls take a timeout and a byte offset; the single-file forms are keyed by file
	 * name and the multi forms by group name.
	 */
	native int acceptFile(String channel_name, String fileName, long userData, int tout, long offset);
	native int rejectFile(String channel_name, String fileName);
	native int cancelFile(String channel_name, String fileName);
	native String multishareFiles(
			String channel_name,
			String to,
			String tag, 
			String[] file_path,
			long userData) throws Exception;
	native int multiacceptFiles(String channel_name, String groupName, long userData, int tout, long offset);
	native int multirejectFiles(String channel_name, String groupName);
	native int multicancelFiles(String channel_name, String groupName);
	native boolean setSendFileLimit(int limit);

	native void onNodeJoinedSender(String node_name);
	native String getVersion();
	
	//-------------------------------------------------------------------------
	//Interface for callback
	//Each callback forwards its event to the handler under a fixed message code.
	void onCoreListeningCB(String nodeName) {
        // These log lines call back into native getVersion, getDiscoveryIP and
        // getDiscoveryPortNumber, and they run even when no handler is set.
        Log.d("chord_jni", "**** onCoreListeningCB : " + getVersion());
        Log.d("chord_jni", "**** onCoreListeningCB : Name[" + nodeName + "]");
        Log.d("chord_jni", "**** onCoreListeningCB : IP[" + getDiscoveryIP() + ":" + getDiscoveryPortNumber() + "]");
        
        if(null == handler) 
    		return;

        // The node name string itself becomes the message object under code 3000.
        Message sendMsg = handler.obtainMessage(3000, nodeName);
        handler.sendMessage(sendMsg);
    }
    
    void onNotifyServiceErrorCB(int event) {
        Log.d("chord_jni", "**** onNotifyServiceErrorCB (" + event + ")");
        
    	if(null == handler) 
    		return;
        
        // Only these service errors are reported as a failed start
        if ((event == 1001) || 
        		(event == 1002) ||
        		(event == 1003) || 
                (event == 1004)) {
        	
        	// Sent with no object, so the handler gets only code 3004 and cannot tell which of the
        	// four events occurred; any other event value is only logged.
        	handler.sendEmptyMessage(3004);
        }
    }
    
    /**
     * Discovery failures and the peer and no-peer notices below are only logged; nothing reaches
     * the handler for them.
     */
    void onDiscoveryFailedCB(String channel_name, String ip, int port, int reason) {
        Log.d("chord_jni", "**** onDiscoveryFailedCB [" + channel_name + "] [" + ip + ":" + port + "] [" + reason + "]");
    }
    
    void onChordPeersCB() {
        Log.d("chord_jni", "**** onChordPeersCB");
    }
    
    void onChordNoPeersCB() {
        Log.d("chord_jni", "**** onChordNoPeersCB");
    }
    
    void onCoreStoppedCB() {
    	Log.d("chord_jni", "**** onCoreStoppedCB : " + getVersion());
    	
    	if(null == handler) 
    		return;
    	
    	// Empty message: code 3001 carries no object.
    	handler.sendEmptyMessage(3001);
    }
    
    void onJoinedEventCB(String from, String channel_name) {
    	if(null == handler) 
    		return;
    	
    	// NodeEvent gets the channel first and then the node, the reverse of this method's
    	// parameter order.
    	Message sendMsg = handler.obtainMessage(3101, new NodeEvent(channel_name, from));
    	handler.sendMessage(sendMsg);
        
    }
    
    void onLeaveEventCB(String from, String channel_name, int reason) {
    	if(null == handler) 
    		return;
    	
    	// The leave reason is translated first; for example, 7002 becomes 2101, and an unknown
    	// value becomes -1, which is still forwarded.
    	Message sendMsg = handler.obtainMessage(3102, new NodeEvent(channel_name, from, convertLeaveReason(reason)));
    	handler.sendMessage(sendMsg);
    	
    }
    
    void onDataReceivedCB(String from, String channel_name, String tag, byte[][] payload) {
    	if(null == handler) 
    		return;
    	
    	Message sendMsg = handler.obtainMessage(3200, new Envelope(channel_name, from, tag, payload));
    	handler.sendMessage(sendMsg);
    }
    
    void onFileNotifiedCB(String from, String channel_name, String tag, String fileName, String hash, String fileId, long fileSize, String parentId) {
    	if(null == handler) 
    		return;
    	
    	// parentId is not forwarded. fileSize takes the slot that chunk events use for received
    	// bytes, the total and progress slots are zero, the error slot is -1 and the data slot is
    	// null.
    	Message sendMsg = handler.obtainMessage(3300, new FileEvent(channel_name, from, tag, fileName, hash, fileId, fileSize, 0L, 0L, -1, null));
    	handler.sendMessage(sendMsg);
    }
        
    void onChunkReceivedCB(String from, String channel_name, String tag, String fileName, String hash, String fileId, long receivedBytes, long totalBytes) {
    	if(null == handler) 
    		return;
    	
    	// Same FileEvent layout as above, with receivedBytes and totalBytes in the first two
    	// numeric slots.
    	Message sendMsg = handler.obtainMessage(3301, new FileEvent(channel_name, from, tag, fileName, hash, fileId, receivedBytes, totalBytes, 0L, -1, null));
    	handler.sendMessage(sendMsg);
    }
    
    void onFileReceivedCB(String from, String channel_name, String tag, String fileName, String hash, String fileId, long size, String data) {
    	if(null == handler) 
    		return;
    	
    	// Only the received and multi-received events fill the final data slot, here with the data
    	// string.
    	Message sendMsg = handler.obtainMessage(3302, new FileEvent(channel_name, from, tag, fileName, hash, fileId, size, 0L, 0L, -1, data));
    	handler.sendMessage(sendMsg);
    }
    
    void onFileFailedCB(String from, String channel_name, String tag, String fileName, String fileId, int error) {
    	if(null == handler) 
    		return;
    	
    	// Hash and sizes are left empty; the native error code is translated, so 5006 arrives as
    	// ERROR_FILE_TIMEOUT.
    	Message sendMsg = handler.obtainMessage(3306, new FileEvent(channel_name, from, tag, fileName, null, fileId, 0L, 0L, 0L, convertFileError(error), null));
    	handler.sendMessage(sendMsg);
    }
    
    void onChunkSentCB(String to, String channel_name, String tag, String fileName, String hash, String fileId, long sentBytes, long totalBytes, long progress) {
    	if(null == handler) 
    		return;
    	
    	// Only the chunk-sent events fill the third numeric slot, with progress.
    	Message sendMsg = handler.obtainMessage(3304, new FileEvent (channel_name, to, tag, fileName, hash, fileId, sentBytes, totalBytes, progress, -1, null));
    	handler.sendMessage(sendMsg);
    }
    
    void onFileSentCB(String to, String channel_name, String tag, String fileName, String hash, String fileId, long size) {
    	if(null == handler) 
    		return;
    	
    	Message sendMsg = handler.obtainMessage(3305, new FileEvent (channel_name, to, tag, fileName, hash, fileId, size, 0L, 0L, -1, null));
    	handler.sendMessage(sendMsg);
    }
    
    void onMultiFileNotifiedCB(String from, String channel_name, String tag, String groupName, String fileName, int numberOfFiles, long fileSize, String parentId) {
    	if(null == handler) 
    		return;
    	
    	// Multi-file events use the longer FileEvent constructor. The file name moves to the fifth
    	// argument, where single-file events put the hash. The fourth and sixth arguments are
    	// null, and groupName plus a count or an index are appended.
    	Message sendMsg = handler.obtainMessage(3320, new FileEvent(channel_name, from, tag, null, fileName, null, fileSize, 0L, 0L, -1, null, groupName, numberOfFiles));
    	handler.sendMessage(sendMsg);
    }
        
    void onMultiChunkReceivedCB(String from, String channel_name, String tag, String groupName, String fileName, int fileIndex, long receivedBytes, long totalBytes) {
    	if(null == handler) 
    		return;
    	
    	// The last argument here is the file's index within the group, not the file count that the
    	// notify and failed events pass in that slot.
    	Message sendMsg = handler.obtainMessage(3321, new FileEvent (channel_name, from, tag, null, fileName, null, receivedBytes, totalBytes, 0L, -1, null, groupName, fileIndex));
    	handler.sendMessage(sendMsg);
    }
    
    void onMultiFileReceivedCB(String from, String channel_name, String tag, String groupName, String fileName, int fileIndex, long size, String data) {
    	if(null == handler) 
    		return;
    	
    	Message sendMsg = handler.obtainMessage(3322, new FileEvent (channel_name, from, tag, null, fileName, null, size, 0L, 0L, -1, data, groupName, fileIndex));
    	handler.sendMessage(sendMsg);
    }
    
    void onMultiFileFailedCB(String from, String channel_name, String tag, String groupName, int numberOfFiles, int error) {
    	if(null == handler) 
    		return;
    	
    	// numberOfFiles fills the index slot, and the translated error code fills the error slot.
    	Message sendMsg = handler.obtainMessage(3326, new FileEvent(channel_name, from, tag, null, null, null, 0L, 0L, 0L, convertFileError(error), null, groupName, numberOfFiles));
    	handler.sendMessage(sendMsg);
    }
    
    void onMultiChunkSentCB(String to, String channel_name, String tag, String groupName, String fileName, int fileIndex, long sentBytes, long receivedBytes, long progress) {
    	if(null == handler) 
    		return;
    	
    	Message sendMsg = handler.obtainMessage(3324, new FileEvent(channel_name, to, tag, null, fileName, null, sentBytes, receivedBytes, progress, -1, null, groupName, fileIndex));
    	handler.sendMessage(sendMsg);
    }
    
    void onMultiFileSentCB(String to, String channel_name, String tag, String groupName, String fileName, int fileIndex, long size) {
    	if(null == handler) 
    		return;
    	
    	Message sendMsg = handler.obtainMessage(3325, new FileEvent(channel_name, to, tag, null, fileName, null, size, 0L, 0L, -1, null, groupName, fileIndex));
    	handler.sendMessage(sendMsg);
    }
    
    void onMultiFileFinishedCB(String from, String channel_name, String groupName, int error) {
    	if(null == handler) 
    		return;
    	
    	// Every file field is null or zero and the index slot is -1, so only the translated error
    	// and the group name carry information.
    	Message sendMsg = handler.obtainMessage(3327, new FileEvent(channel_name, from, null, null, null, null, 0L, 0L, 0L, convertFileError(error), null, groupName, -1));
    	handler.sendMessage(sendMsg);
    }
    
    void onNotifyChannelErrorCB(String channel_name, int event) {
        Log.d("chord_jni", "**** onNotifyChannelErrorCB : channel(" + channel_name + ") reason(" + event + ")");
        
        // Unlike the other callbacks, the Message is built directly and is built even when no
        // handler is set. Handler.sendMessage assigns itself as the target. The event code is only
        // logged, so the handler sees just the channel name under 3100.
        Message sendMsg = new Message();
        sendMsg.what = 3100;
        sendMsg.obj = channel_name;

    	if(null != handler) 
    		handler.sendMessage(sendMsg);
    }
    
    /**
     * Maps native file error codes to StatusListener constants. 0 maps to ERROR_NONE, and both
     * 5002 and 5007 map to ERROR_FILE_NO_RESOURCE. Any unlisted value, such as 5099, falls through
     * to ERROR_FILE_SEND_FAILED (2000), so the result always lies between 2000 and 2006.
     */
    int convertFileError(int error) {
    	int reason = 0;
    	
    	switch (error) {
	        //SUCCESS
    		case 0:
	        	reason = SchordChannel.StatusListener.ERROR_NONE;
	            break;
	            
	        case 5011:
	        	reason = SchordChannel.StatusListener.ERROR_FILE_REJECTED;
	            break;
	            
	        case 5012:
	        	reason = SchordChannel.StatusListener.ERROR_FILE_CANCELED;
	            break;
            
	        case 5002:
	        case 5007:
	        	reason = SchordChannel.StatusListener.ERROR_FILE_NO_RESOURCE;
                break;
                
	        case 5006:
	        	reason = SchordChannel.StatusListener.ERROR_FILE_TIMEOUT;
                break;
                
	        case 5003:
	        	reason = SchordChannel.StatusListener.ERROR_FILE_CREATE_FAILED;
                break;
                
	        default:
	        	reason = SchordChannel.StatusListener.ERROR_FILE_SEND_FAILED;
    	}
    	
        return reason;
    }
    
    /**
     * Maps 7001, 7002 and 7003 to 2100, 2101 and 2102 in that order; any other value is logged and
     * returns -1.
     */
    int convertLeaveReason(int reason) {
    	int converted_reason = -1;
    	
    	switch (reason) {
	        case 7001:
	        	converted_reason = 2100;
	            break;
	            
	        case 7002:
	        	converted_reason = 2101;
	            break;
            
	        case 7003:
	        	converted_reason = 2102;
                break;
                
	        default:
	        	Log.d("chord_jni", "**** convtNodeLeaveReason : invalid reason(" + reason + ")");
    	}
    	
        return converted_reason;
    }
}
