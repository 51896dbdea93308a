/*
 * Wraps one named channel over a ChordAgent. It keeps a list of joined node addresses, turns
 * numbered agent events into StatusListener callbacks, and turns send, accept, reject and cancel
 * requests into agent calls. Agent result codes and exception messages from those calls become
 * Java exceptions. relayEvent adds nodes that join, or that first appear through data or file
 * traffic, and removes nodes that leave; the send and IP lookup methods check destinations against
 * that list. The int state is shared by all operations: checkState rejects 1 and 2 and accepts
 * every other value, including the initial 0.
 */
package com.samsung.android.sdk.chord;

import android.util.Log;

import com.samsung.android.sdk.chord.message.Envelope;
import com.samsung.android.sdk.chord.message.FileEvent;
import com.samsung.android.sdk.chord.message.NodeEvent;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

class ChordChannelImpl implements SchordChannel {
	/**
	 * The boolean b is stored as the secure flag and only read back by isSecureChannel; logPrefix
	 * tags every log line, so a channel "ch" logs as "<ch> ...".
	 */
	public ChordChannelImpl(ChordAgent r, String channelName, boolean b, StatusListener statusL) {
		agent = r;
		this.channelName = channelName;
		statusListener = statusL;
		joinedNodes = new ArrayList<String>();
		secure = b;
		logPrefix = "<" + channelName + "> ";
	}

	// state 1: stopped, state 2: invalid
	public void setState(int state) {
		// State 1 empties the node list but keeps the agent, so the channel can be used again once
		// state leaves 1. State 2 drops both the agent and the list, and checkState refuses all
		// later operations. Any other value is stored without side effects.
		this.state = state;
		if( 1 == this.state ) {
			joinedNodes.clear();
		}else if( 2 == this.state ) {
			agent = null;			
			joinedNodes = null;
		}
	}
	
	/**
	 * Returns the raw code last given to setState, or 0 if setState was never called.
	 */
	public int getState() {
		return this.state;
	}
	
	/**
	 * Replacing the listener at any time takes effect from the next relayEvent. Passing null makes
	 * relayEvent drop every event, including the join and leave bookkeeping.
	 */
	public void setStatusListener(StatusListener r) {
		statusListener = r;
	}
	
	public void setJoinedNodeList(List<String> nodeList) {
		// The existing list object is reused, so copies already returned by getJoinedNodeList are
		// not affected. Duplicates in nodeList are copied as they are, with no check.
		joinedNodes.clear();
		for( String node : nodeList ) {
			joinedNodes.add(node);
		}
	}
	
	public void relayEvent(int msgType, Object obj) {
		// Both early returns happen before the switch. With no listener, joins and leaves are not
		// recorded either, so isJoinedNode will then reject nodes the agent reported.
		if( null == statusListener ) {
			return;
		}
		
		if( null == obj ) {
			return;
		}
		
		// Each case casts obj to the event type its code implies, and a mismatched object throws
		// ClassCastException. Codes not listed fall to default and are ignored.
		switch(msgType) {
			case 3101: // node joined
			{
				NodeEvent event = (NodeEvent)obj;
				String address = event.address;
				// A repeated join for an address already in the list is only logged, so the
				// listener sees one onNodeJoined per address until that address leaves or the list
				// is cleared.
				if( joinedNodes.contains(address) ) {
					Log.w("chord_api", logPrefix + "relayEvent : Already added! " + address);
				} else {
					joinedNodes.add(address);
					Log.d("chord_api", logPrefix + "****onNodeJoined(" + address + ")");
					statusListener.onNodeJoined(address, channelName);
				}
			}
				break;
			case 3102: // node left
			{
				NodeEvent event = (NodeEvent)obj;
				String address = event.address;
				int reason = event.reason;
				
				// remove does nothing when the address is absent, yet onNodeLeft is still
				// delivered, so the listener may hear of a leave with no matching join.
				joinedNodes.remove(address);
				Log.d("chord_api", logPrefix + "****onNodeLeft(" + address + ", " + reason + ")");
				statusListener.onNodeLeft(address, channelName);
			}
				break;
			case 3200: // data received
			{
				Envelope msg = (Envelope)obj;
				
				// Data can arrive from a node whose join event was not seen. The node is recorded
				// and onNodeJoined fires first, so the listener always gets a join before that
				// node's data. The same implicit join is repeated for single and multi file offers
				// below.
				if( joinedNodes.contains(msg.address) == false ) {
					joinedNodes.add(msg.address);
					Log.d("chord_api", logPrefix + "****onNodeJoined(" + msg.address + ") *");
					statusListener.onNodeJoined(msg.address, channelName);
				}
				Log.d("chord_api", logPrefix + "****onDataReceived(" + msg.address + ", " + msg.tag +")");
				statusListener.onDataReceived(msg.address, channelName, msg.tag, msg.chunks);
			}
				break;
			case 3300: // file will be received
			{
				FileEvent event = (FileEvent)obj;
				
				if( joinedNodes.contains(event.address) == false ) {
					joinedNodes.add(event.address);
					Log.d("chord_api", logPrefix + "****onNodeJoined(" + event.address + ") *");
					statusListener.onNodeJoined(event.address, channelName);
				}
				Log.d("chord_api", logPrefix + "****onFileWillReceive(" + event.address + ", " + event.id +")");
				statusListener.onFileWillReceive(event.address, channelName, event.tag, event.name, event.size, event.id, event.chunkSize);
			}
				break;
			case 3301: // file chunk received
			{
				FileEvent event = (FileEvent)obj;
				// Chunk events neither touch the node list nor log, because they can fire once per
				// chunk of a transfer.
				statusListener.onFileChunkReceived(event.address, channelName, event.tag, event.name, event.size, event.id, event.chunkSize, event.chunkIndex);
			}
				break;
			case 3302: // file received
			{
				FileEvent event = (FileEvent)obj;
				Log.d("chord_api", logPrefix + "****onFileReceived(" + event.address + ", " + event.id +")");
				statusListener.onFileReceived(event.address, channelName, event.tag, event.name, event.size, event.id, event.chunkSize, event.checksum);
			}
				break;
			case 3304: // file chunk sent
			{
				FileEvent event = (FileEvent)obj;
				statusListener.onFileChunkSent(event.address, channelName, event.tag, event.name, event.size, event.id, event.chunkSize, event.chunkIndex, event.chunkCount);
			}
				break;
			case 3305: // file sent
			{
				FileEvent event = (FileEvent)obj;
				Log.d("chord_api", logPrefix + "****onFileSent(" + event.address + ", " + event.id +")");
				statusListener.onFileSent(event.address, channelName, event.tag, event.name, event.size, event.id);
			}
				break;
			case 3306: // file failed
			{
				FileEvent event = (FileEvent)obj;
				Log.d("chord_api", logPrefix + "****onFileFailed(" + event.address + ", " + event.id + ", " + event.reason + ")");
				statusListener.onFileFailed(event.address, channelName, event.tag, event.name, event.id, event.reason);
			}
				break;
				
			case 3320: // multi files will be received
			{
				FileEvent event = (FileEvent)obj;
				if( joinedNodes.contains(event.address) == false ) {
					joinedNodes.add(event.address);
					Log.d("chord_api", logPrefix + "****onNodeJoined(" + event.address + ") *");
					statusListener.onNodeJoined(event.address, channelName);
				}
				Log.d("chord_api", logPrefix + "****onMultiFilesWillReceive(" + event.address + ", " + event.index +")");
				statusListener.onMultiFilesWillReceive(event.address, channelName, event.tag, event.index, event.total, event.size, event.chunkSize);
			}
				break;
			case 3321: // multi files chunk received
			{
				FileEvent event = (FileEvent)obj;
				statusListener.onMultiFilesChunkReceived(event.address, channelName, event.tag, event.index, event.total, event.size, event.chunkSize, event.chunkIndex);
			}
				break;
			case 3322: // multi files received
			{
				FileEvent event = (FileEvent)obj;
				Log.d("chord_api", logPrefix + "****onMultiFilesReceived(" + event.address + ", " + event.index + "/" + event.total + ")");
				statusListener.onMultiFilesReceived(event.address, channelName, event.tag, event.index, event.total, event.size, event.chunkSize, event.checksum);
			}
				break;
			case 3324: // multi files chunk sent
			{
				FileEvent event = (FileEvent)obj;
				statusListener.onMultiFilesChunkSent(event.address, channelName, event.tag, event.index, event.total, event.size, event.chunkSize, event.chunkIndex, event.chunkCount);
			}
				break;
			case 3325: // multi files sent
			{
				FileEvent event = (FileEvent)obj;
				Log.d("chord_api", logPrefix + "****onMultiFilesSent(" + event.address + ", " + event.index + "/" + event.total + ")");
				statusListener.onMultiFilesSent(event.address, channelName, event.tag, event.index, event.total, event.size);
			}
				break;
			case 3326: // multi files failed
			{
				FileEvent event = (FileEvent)obj;
				Log.d("chord_api", logPrefix + "****onMultiFilesFailed(" + event.address + ", " + event.index + ", " + event.reason + ")");
				statusListener.onMultiFilesFailed(event.address, channelName, event.tag, event.index, event.total, event.reason);
			}
				break;
			case 3327: // multi files finished
			{
				FileEvent event = (FileEvent)obj;
				Log.d("chord_api", logPrefix + "****onMultiFilesFinished(" + event.address + ", " + event.index + ")");
				statusListener.onMultiFilesFinished(event.address, channelName, event.index, event.reason);
			}
				break;
			default:
				break;
		}		
	}
	private boolean checkState() {
		// Every public operation except getNodeIpAddress, getName, getJoinedNodeList and
		// isSecureChannel calls this first and throws IllegalStateException when it returns false.
		if( 1 == state ) {
			Log.w("chord_api", logPrefix + "is stopped. It cann't be operated util chord is re-connected");
			return false;
		} else if( 2 == state ) {
			Log.e("chord_api", logPrefix + "is invalid. Please remove it!");
			return false;
		}
		return true;
	}
	
	private boolean isJoinedNode(String destAddr) {
		// Checks short-circuit from left to right, so a null destAddr is caught before isEmpty is
		// called. Example: destAddr "A" with joinedNodes ["B"] fails the contains test, is logged
		// and returns false.
		if( (null == destAddr) ||
			(destAddr.isEmpty()) ||
			(joinedNodes.isEmpty()) ||
			(!joinedNodes.contains(destAddr)) ) {
			Log.e("chord_api", logPrefix + "Invalid node name > " + destAddr);
			return false;
		}
		return true;
	}
	
	private int parseErrorCode(String str) {
		// The agent reports failures as exceptions whose message is a numeric code such as "5100".
		// A null or non-numeric message makes Integer.parseInt throw NumberFormatException, and
		// that exception escapes the calling send method.
		return Integer.parseInt(str);
	}
	
	/******************************************************************
	 *                     SchordChannel Interfaces                   *
	 ******************************************************************/
	@Override
	public String getName() {
		return channelName;
	}

	@Override
	public synchronized List<String> getJoinedNodeList() {
		// ArrayList.clone makes a shallow copy, so callers can change the returned list without
		// changing the channel's membership. Only this method is synchronized, so it does not lock
		// out relayEvent's changes to the list.
		return (List<String>) joinedNodes.clone();
	}

	// sendData result codes: 1 success, 4001 no destination, 4002 no tag
	@Override
	public void sendData(String destAddr, String tag, byte[][] chunks) throws IllegalStateException, IllegalArgumentException, RuntimeException {
		if( !checkState() ) 
			throw new IllegalStateException("Invalid state - " + state);
		if( !isJoinedNode(destAddr) )
			throw new IllegalArgumentException("Invalid destination - " + destAddr);
		if( (null == tag) || (tag.isEmpty()) )
			throw new IllegalArgumentException("Invalid payloadType");
		
		// Here a result of 1 means success, unlike the accept, reject and cancel calls, where
		// success is 0.
		int ret = agent.sendData(destAddr, channelName, tag, chunks);
		if( 1 == ret ) {
			Log.d("chord_api", logPrefix + "sendData -" + tag + " to " + destAddr);
		} else {
			Log.e("chord_api", logPrefix + "sendFile - " + ret);
			// Example: a result of 4001 throws IllegalArgumentException for the destination, and
			// any other non-1 result such as 3 throws RuntimeException.
			if( 4001 == ret ) {
				throw new IllegalArgumentException("Invalid destination - " + destAddr);
			} else if( 4002 == ret ) {
				throw new IllegalArgumentException("Invalid payloadType - " + destAddr);
			} else if( 1 != ret ) {
				throw new RuntimeException("Failed to sendData - " + destAddr);
			}
		}
	}

	@Override
	public void sendDataToAll(String tag, byte[][] chunks) throws IllegalStateException, IllegalArgumentException, RuntimeException {
		if( !checkState() ) 
			throw new IllegalStateException("Invalid state - " + state);
		if( (null == tag) || (tag.isEmpty()) )
			throw new IllegalArgumentException("Invalid payloadType");
		
		// A null destination makes the agent send to the whole channel, which is why no
		// isJoinedNode check is done here.
		int ret = agent.sendData(null, channelName, tag, chunks);
		if( 1 == ret )
			Log.d("chord_api", logPrefix + "sendDataToAll -" + tag);
		else {
			Log.e("chord_api", logPrefix + "sendDataToAll - " + ret);
			if( 4001 == ret ) {
				throw new IllegalArgumentException("Invalid destination - " + channelName);
			} else if( 4002 == ret ) {
				throw new IllegalArgumentException("Invalid payloadType  - " + tag);
			} else if( 1 != ret ) {
				throw new RuntimeException("Fail to sendDataToAll - " + channelName);
			}
		}
	}
	
	// error codes carried in the exception message: 5100 no file, 5101 no destination, 5102 no tmp path, 5104/5105 failure
	@Override
	public String sendFile(String destAddr, String tag, String filePath, int copyMode) throws FileNotFoundException, IllegalStateException, IllegalArgumentException, RuntimeException {
		String id = null;	
		// error stays 0 when shareFile returns normally, so none of the code branches below match
		// and only the id check decides the result.
		int error = 0;
		
		if( !checkState() ) 
			throw new IllegalStateException("Invalid state - " + state);
		if( !isJoinedNode(destAddr) )
			throw new IllegalArgumentException("fail to sendData");
		if( (null == filePath) || (filePath.isEmpty()) )
			throw new IllegalArgumentException("invalid filePath");
		
		try {
			id = agent.shareFile(destAddr, channelName, tag, filePath, copyMode);
		} catch (Exception e) {
			Log.e("chord_api", logPrefix + "sendFile - " + e);
			error = parseErrorCode(e.getMessage());
		}
			
		// Codes that are not listed fall through. Example: a message "5103" sets error to 5103, no
		// branch matches, id is still null, and the RuntimeException about a missing exchange id
		// is thrown.
		if( 5100 == error ) {
			throw new FileNotFoundException("invalid file");
		} else if( 5101 == error ) {
			throw new IllegalArgumentException("invalid destination");
		} else if( 5102 == error ) {
			throw new IllegalStateException("There is no tmpPath");
		} else if( 5104 == error ||
				5105 == error ) {
			throw new RuntimeException("sendFile - failed!");
		}
		
		if( null == id || id.isEmpty() ) {
			throw new RuntimeException("sendFile - failed! - there is no exchange id");
		}
		Log.d("chord_api", logPrefix + "sendFile - " + destAddr + " " + id);
		// The returned id is the exchange id that acceptFile, rejectFile and cancelFile expect for
		// this transfer.
		return id;
	}

	// result codes: 0 success, 5103 unknown exchange id
	public void acceptFile(String id, int transportMode, int copyMode, long offset) throws IllegalStateException,IllegalArgumentException, RuntimeException {
		if( !checkState() ) 
			throw new IllegalStateException("Invalid state - " + state);
		if( (null == id) || (id.isEmpty()) )
			throw new IllegalArgumentException("Invalid exchangeId - " + state);
		
		// offset is passed to the agent unchanged, and no range check is done here.
		int ret = agent.acceptFile(channelName, id, transportMode, copyMode, offset);
		if( 0 == ret )
			Log.d("chord_api", logPrefix + "acceptFile - " + id);
		else {
			Log.e("chord_api", logPrefix + "acceptFile - " + ret);
			// 5103 is the agent's code for an id it does not know and maps to
			// IllegalArgumentException. Any other non-zero result, for example 1, maps to
			// RuntimeException.
			if( 5103 == ret ) {
				throw new IllegalArgumentException("acceptFile - Failed! Invalid Id <"+ id +"> channel <" + channelName + ">");
			} else if( 0 != ret ) {
				throw new RuntimeException("acceptFile - Failed! Id <"+ id +"> channel <" + channelName + ">");
			}
		}
	}

	public void rejectFile(String id) throws IllegalStateException, IllegalArgumentException, RuntimeException {
		if( !checkState() ) 
			throw new IllegalStateException("Invalid state - " + state);
		if( (null == id) || (id.isEmpty()) )
			throw new IllegalArgumentException("Invalid exchangeId");
		
		// Follows the same 0 success and 5103 unknown id mapping as acceptFile.
		int ret = agent.rejectFile(channelName, id);
		if( 0 == ret ) {
			Log.d("chord_api", logPrefix + "rejectFile - " + id);
		} else {
			Log.e("chord_api", logPrefix + "rejectFile - " + ret);
			if( 5103 == ret ) {
				throw new IllegalArgumentException("rejectFile - Failed! Invalid Id <"+ id +"> channel <" + channelName + ">");
			} else if( 0 != ret ) {
				throw new RuntimeException("rejectFile - Failed! Id <"+ id +"> channel <" + channelName + ">");
			}
		}
	}

	public void cancelFile(String id) throws IllegalStateException,IllegalArgumentException, RuntimeException {
		if( !checkState() ) 
			throw new IllegalStateException("Invalid state - " + state);
		if( (null == id) || (id.isEmpty()) )
			throw new IllegalArgumentException("Invalid exchangeId");
		
		// Cancels by exchange id using the same result code mapping as rejectFile, and is allowed
		// on either side of a transfer.
		int ret = agent.cancelFile(channelName, id);
		if( 0 == ret ) {
			Log.d("chord_api", logPrefix + "cancelFile - " + id);
		} else {
			Log.e("chord_api", logPrefix + "cancelFile - " + ret);
			if( 5103 == ret ) {
				throw new IllegalArgumentException("cancelFile - Failed! Invalid Id <"+ id +"> channel <" + channelName + ">");
			} else if( 0 != ret ) {
				throw new RuntimeException("cancelFile - Failed! Id <"+ id +"> channel <" + channelName + ">");
			}
		}
	}

	public String sendMultiFiles(String destAddr, String tag, List<String> filePath, int copyMode) throws FileNotFoundException,IllegalStateException, IllegalArgumentException, RuntimeException {
		String taskId = null;
		int ret = 0;
		// no counts the paths copied and is used only in the log line. For a list of three paths
		// it ends at 3.
		int no = 0;
		
		if( !checkState() ) 
			throw new IllegalStateException("Invalid state - " + state);
		if( !isJoinedNode(destAddr) )
			throw new IllegalArgumentException("Invalid destination");
		
		// A null filePath list throws NullPointerException here, after the state and destination
		// checks have passed. The paths themselves are not checked and go to the agent as they
		// are.
		String[] pathArray = new String[filePath.size()];
		for( String p : filePath ) {
			pathArray[no++] = p;	
		}
		Log.d("chord_api", logPrefix + "sendMultiFiles to" + destAddr +" (" + no + ")");
			
		try {
			taskId = agent.multishareFiles(destAddr, channelName, tag, pathArray, copyMode);
		} catch (Exception e) {
			Log.e("chord_api", logPrefix + "sendMultiFiles - " + e);
			// The error codes are the same as in sendFile. An exception whose code is not listed
			// leaves taskId null and ends in the generic RuntimeException below.
			ret = parseErrorCode(e.getMessage());
		}
		
		if( 5100 == ret ) {
			throw new FileNotFoundException("invalid file");
		} else if( 5101 == ret ) {
			throw new IllegalArgumentException("invalid destination");
		} else if( 5102 == ret ) {
			throw new IllegalStateException("There is no tmpPath");
		} else if( 5104 == ret || 
				5105 == ret ){
			throw new RuntimeException("sendMultiFiles - failed!");
		}
		
		if( null == taskId || taskId.isEmpty() ) {
			throw new RuntimeException("sendMultiFiles - failed!");
		}
		
		// The returned task id is the key for acceptMultiFiles, rejectMultiFiles and
		// cancelMultiFiles.
		return taskId;
	}

	public void acceptMultiFiles(String id, int transportMode, int copyMode, long offset) throws IllegalStateException, IllegalArgumentException, RuntimeException {
		if( !checkState() ) 
			throw new IllegalStateException("Invalid state - " + state);
		if( (null == id) || (id.isEmpty()) )
			throw new IllegalArgumentException("Invalid taskId");
		
		// The multi file calls reuse the single file convention: 0 means success and 5103 means an
		// unknown task id.
		int ret = agent.multiacceptFiles(channelName, id, transportMode, copyMode, offset);
		if( 0 == ret ) {
			Log.d("chord_api", logPrefix + "acceptMultiFiles - " + id);
		} else {
			Log.e("chord_api", logPrefix + "acceptMultiFiles - " + ret);
			if( 5103 == ret ) {
				throw new IllegalArgumentException("acceptMultiFiles - Failed! Invalid Id <"+ id +"> channel <" + channelName + ">");
			} else if( 0 != ret ) {
				throw new RuntimeException("acceptMultiFiles - Failed! Id <"+ id +"> channel <" + channelName + ">");
			}
		}
	}

	public void rejectMultiFiles(String id) throws IllegalStateException, IllegalArgumentException, RuntimeException {
		if( !checkState() )
			throw new IllegalStateException("Invalid state - " + state);
		if( (null == id) || (id.isEmpty()) )
			throw new IllegalArgumentException("Invalid taskId");
		
		// Rejects the whole multi file task named by id; the result codes match acceptMultiFiles.
		int ret = agent.multirejectFiles(channelName, id);
		if( 0 == ret ) {
			Log.d("chord_api", logPrefix + "rejectMultiFiles - " + id);
		} else {
			Log.e("chord_api", logPrefix + "rejectMultiFiles - " + ret);
			if( 5103 == ret ) {
				throw new IllegalArgumentException("rejectMultiFiles - Failed! Invalid Id <"+ id +"> channel <" + channelName + ">");
			} else if( 0 != ret ) {
				throw new RuntimeException("rejectMultiFiles - Failed! Id <"+ id +"> channel <" + channelName + ">");
			}
		}
	}

	public void cancelMultiFiles(String id) throws IllegalStateException,IllegalArgumentException, RuntimeException {
		if( !checkState() ) 
			throw new IllegalStateException("Invalid state - " + state);
		if( (null == id) || (id.isEmpty()) )
			throw new IllegalArgumentException("Invalid taskId");
		
		// Cancels the whole multi file task; the result mapping is the same as for the other multi
		// file calls.
		int ret = agent.multicancelFiles(channelName, id);
		if( 0 == ret ) {
			Log.d("chord_api", logPrefix + "cancelMultiFiles - " + id);
		} else {
			Log.e("chord_api", logPrefix + "cancelMultiFiles - " + ret);
			if( 5103 == ret ) {
				throw new IllegalArgumentException("cancelMultiFiles - Failed! Invalid Id <"+ id +"> channel <" + channelName + ">");
			} else if( 0 != ret ) {
				throw new RuntimeException("cancelMultiFiles - Failed! Id <"+ id +"> channel <" + channelName + ">");
			}
		}
	}

	public String getNodeIpAddress(String destAddr) throws IllegalArgumentException {
		String destIp = null;
		// Only nodes currently in joinedNodes can be looked up, so an address the agent knows but
		// that this channel has not recorded is rejected with an exception.
		if( !isJoinedNode(destAddr) ) {
			throw new IllegalArgumentException("Invalid nodeName");
		}
		destIp = agent.getNodeIpAddress(destAddr, channelName);
		// An agent failure gives null here rather than an exception, so callers must handle a null
		// return.
		if( (null == destIp) || (destIp.isEmpty()) ) {
			Log.e("chord_api", logPrefix + "fail to getNodeIpAddress : " + destAddr);
			return null;
		}
		return destIp;
	}

	public boolean isSecureChannel() {
		return secure;
	}

	/******************************************************************
	 *                         Private                                *
	 ******************************************************************/
	private String channelName = null;
	private StatusListener statusListener = null;
	private ChordAgent agent = null;
	/**
	 * Built in the constructor and shared by relayEvent, setJoinedNodeList, isJoinedNode and
	 * getJoinedNodeList. It becomes null after setState(2).
	 */
	private ArrayList<String> joinedNodes = null;
	/**
	 * 0 is the starting state. Only 1 and 2 have meaning in setState and checkState.
	 */
	private int state = 0;
	private boolean secure = false;
	private String logPrefix = null;
}
