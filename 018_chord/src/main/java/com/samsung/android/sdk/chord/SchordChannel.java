/*
 * Declares the public channel contract: sending byte arrays and files to one node or to all nodes
 * of a named channel, with listener callbacks for membership, data and transfer progress.
 * Transfers come in single-file and multi-file forms. Single-file calls are addressed by a file id
 * and multi-file calls by a group id, and each form has accept, reject and cancel calls. The
 * listener's error constants are the values that ChordAgent.convertFileError produces.
 */
package com.samsung.android.sdk.chord;

import java.io.FileNotFoundException;
import java.util.List;

public interface SchordChannel {
	
	public interface StatusListener {
		
		 /**
		  * Success is 2006, one above the failure codes 2000 to 2005, not 0 and not the lowest
		  * value.
		  */
		 public static final int ERROR_NONE = 2006;
		 
		 public static final int ERROR_FILE_SEND_FAILED = 2000;
		 public static final int ERROR_FILE_REJECTED = 2001;
		 public static final int ERROR_FILE_CANCELED = 2002;
		 public static final int ERROR_FILE_CREATE_FAILED = 2003;
		 public static final int ERROR_FILE_NO_RESOURCE = 2004;
		 public static final int ERROR_FILE_TIMEOUT = 2005;
		
		 public void onNodeJoined(String fromNode, String channelName);
		 public void onNodeLeft(String fromNode, String channelName);
		 public void onDataReceived(String fromNode, String channelName, String tag, byte[][] payload);
		 
		 public void onFileWillReceive(String fromNode, String channelName, String tag, String groupId, String filePath, String fileId, long fileSize);
		 public void onFileChunkReceived(String fromNode, String channelName, String tag, String groupId, String filePath, String fileId, long receivedBytes, long totalBytes);
		 public void onFileReceived(String fromNode, String channelName, String tag, String groupId, String filePath, String fileId, long fileSize, String parentId);
		 public void onFileChunkSent(String toNode, String channelName, String tag, String groupId, String filePath, String fileId, long sentBytes, long totalBytes, long progress);
		 public void onFileSent(String toNode, String channelName, String tag, String groupId, String filePath, String fileId);
		 public void onFileFailed(String toNode, String channelName, String tag, String groupId, String fileId, int error);
		 
		 /**
		  * Multi-file callbacks carry an index or a file count where the single-file ones carry a
		  * file id, and every one of them has the groupId.
		  */
		 public void onMultiFilesWillReceive(String fromNode, String channelName, String tag, String groupId, int numberOfFiles, String filePath, long fileSize);
		 public void onMultiFilesChunkReceived(String fromNode, String channelName, String tag, String groupId, int index, String filePath, long receivedBytes, long totalBytes);
		 public void onMultiFilesReceived(String fromNode, String channelName, String tag, String groupId, int index, String filePath, long fileSize, String folderPath);
		 public void onMultiFilesChunkSent(String toNode, String channelName, String tag, String groupId, int index, String filePath, long sentBytes, long totalBytes, long progress);
		 public void onMultiFilesSent(String toNode, String channelName, String tag, String groupId, int index, String filePath);
		 public void onMultiFilesFailed(String toNode, String channelName, String tag, String groupId, int numberOfFiles, int error);
		 /**
		  * Has no tag or file fields; it reports only the overall error for the group.
		  */
		 public void onMultiFilesFinished(String toNode, String channelName, String groupId, int error);
		
	}
	
	public String getName();
	public boolean isSecureChannel();

	public List<String> getJoinedNodeList();
	public String getNodeIpAddress(String toNode);
	
	public void sendData(String toNode, String tag, byte[][] dataList);
	public void sendDataToAll(String tag, byte[][] dataList);

	public String sendFile(String toNode, String tag, String filePath, int timeout) throws FileNotFoundException;
	/**
	 * Takes a timeout, a status and a byte offset; ChordAgent's native accept calls take the same
	 * timeout and offset but no status.
	 */
	public void acceptFile(String fileId, int timeout, int status, long offset);
	public void rejectFile(String fileId);
	public void cancelFile(String fileId);

	/**
	 * Files are given here as a List, whereas the native multishareFiles takes a String array.
	 */
	public String sendMultiFiles(String toNode, String tag, List<String> files, int timeout) throws FileNotFoundException;
	public void acceptMultiFiles(String groupId, int timeout, int status, long offset);
	public void rejectMultiFiles(String groupId);
	public void cancelMultiFiles(String groupId);
}
