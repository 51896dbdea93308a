package com.samsung.accessory.safiletransfer.datamodel;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Send file request message, serialized as JSON.
 */
public class SendFileRequest {

	private String mSrcFilePath;
	private String mDestFilePath;
	private String mPeerID;
	private String mContainerID;
	private long mAccessoryID;

	////////////////////////
	////////////////////////
	////////GETTERS/////////
	////////////////////////
	////////////////////////

	/**
	 * @return the mSrcFilePath
	 */
	public String getSrcFilePath() {
		return mSrcFilePath;
	}

	/**
	 * @return the mDestFilePath
	 */
	public String getDestFilePath() {
		return mDestFilePath;
	}

	/**
	 * @return the mPeerID
	 */
	public String getPeerID() {
		return mPeerID;
	}

	/**
	 * @return the mContainerID
	 */
	public String getContainerID() {
		return mContainerID;
	}

	/**
	 * @return the mAccessoryID
	 */
	public long getAccessoryID() {
		return mAccessoryID;
	}

	/**
	 * Leaves the paths and ids null and the accessory id 0, for filling in by fromJSON.
	 */
	public SendFileRequest() {
	}

	/*********************************
	 * @param srcFilePath
	 *            source path of the file.
	 * @param destFilePath
	 *            destination path of the file.
	 * @param peerId
	 * @param containerId
	 * @param AcessoryID
	 **********************************/
	public SendFileRequest(String srcFilePath, String destFilePath,
			String peerId, String containerId, long AcessoryID) {
		mSrcFilePath = srcFilePath;
		mDestFilePath = destFilePath;
		mPeerID = peerId;
		mContainerID = containerId;
		mAccessoryID = AcessoryID;

	}

	/**
	 * Key names must match fromJSON. org.json's put drops a key whose value is null, so a null
	 * field is left out here. fromJSON on that output then throws JSONException.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject jsonMessage = new JSONObject();
		jsonMessage.put("SourcePath", mSrcFilePath);
		jsonMessage.put("DestinationPath", mDestFilePath);
		jsonMessage.put("PeerId", mPeerID);
		jsonMessage.put("ContainerId", mContainerID);
		jsonMessage.put("AccessoryId", mAccessoryID);
		return jsonMessage;
	}

	/**
	 * The argument must be a String, or the cast throws. All five keys are required, and the first
	 * missing one throws JSONException, leaving the earlier fields already overwritten.
	 */
	public void fromJSON(Object jsonString) throws JSONException {
		JSONObject json = new JSONObject((String) jsonString);

		mSrcFilePath = json.getString("SourcePath");
		mDestFilePath = json.getString("DestinationPath");
		mPeerID = json.getString("PeerId");
		mContainerID = json.getString("ContainerId");
		mAccessoryID = json.getLong("AccessoryId");
	}
}
