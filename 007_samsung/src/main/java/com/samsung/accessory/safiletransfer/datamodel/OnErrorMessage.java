/*
 * Carries an error report (transaction id, numeric code and message text) and converts it to and
 * from a JSON object keyed "id", "errorCode" and "errorMsg". toJSON writes the current fields, and
 * fromJSON overwrites them from a parsed string, so an instance can be built empty and filled
 * later.
 */
package com.samsung.accessory.safiletransfer.datamodel;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Error message exchanged as JSON.
 */
public class OnErrorMessage {
	/**
	 * @return the mTransactionId
	 */
	public int getTransactionId() {
		return mTransactionId;
	}

	/**
	 * @return the mErrorCode
	 */
	public int getErrorCode() {
		return mErrorCode;
	}

	/**
	 * @return the mErrorMsg
	 */
	public String getErrorMsg() {
		return mErrorMsg;
	}

	private int mTransactionId;
	private int mErrorCode;
	private String mErrorMsg;

	/**
	 * The values -1, -1 and an empty message stay until fromJSON or the other constructor replaces
	 * them.
	 */
	public OnErrorMessage() {
		mTransactionId = -1;
		mErrorCode = -1;
		mErrorMsg = "";
	}

	/****************************
	 * @param transactionId
	 * @param errorcode
	 * @param errorMsg
	 ****************************/
	public OnErrorMessage(int transactionId, int errorcode, String errorMsg) {
		mTransactionId = transactionId;
		mErrorCode = errorcode;
		mErrorMsg = errorMsg;
	}

	public JSONObject toJSON() throws JSONException {
		JSONObject jsonMessage = new JSONObject();
		jsonMessage.put("id", mTransactionId);
		jsonMessage.put("errorCode", mErrorCode);
		jsonMessage.put("errorMsg", mErrorMsg);
		return jsonMessage;

	}

	/**
	 * The argument must be a String or the cast fails. A missing or non-integer key throws
	 * JSONException, and fields read before the failure keep their new values.
	 */
	public void fromJSON(Object jsonString) throws JSONException {
		JSONObject json = new JSONObject((String) jsonString);
		mTransactionId = json.getInt("id");
		mErrorCode = json.getInt("errorCode");
		mErrorMsg = json.getString("errorMsg");

	}
}
