/*
 * Handles the SOCFIOTK AT command by passing key verification, key UID reads and chunked key
 * writes to the ISkpmService agent through a bound service. Each processCmd call splits its
 * comma-separated parameters, binds the agent, polls up to three seconds for the connection
 * callback to set mSkpmService, runs the chosen operation and unbinds. Write chunks arrive in
 * separate calls, so the blob builder and its counter stay in the instance across calls until the
 * end marker triggers injection or a sequence gap resets them. Replies start with the mode field
 * and a comma, then a status string.
 */
package com.android.server;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.util.Slog;

import com.skms.android.agent.ISkpmService;

import java.nio.charset.StandardCharsets;

public class SkpmATCmd implements IWorkOnAt {
	private static final String TAG = "SkpmATCmd";

	private Context mContext;
	private ServiceConnection mConnection;
	private ISkpmService mSkpmService = null;

	private final static String AT_COMMAND_SOCFIOTK = "SOCFIOTK";

// 	 AT +SOCFIOTK=<param1>,...
//   param 1: 0 - key verify, 1 - read key uid, 2 - key write
	private static final int AT_MAIN_INDEX = 0;
	/**
	 * Field 3 carries the write chunk; fields 1 and 2 are not read by this code.
	 */
	private static final int AT_DATA_INDEX = 3;

	private static final int SAMSUNG_OCF_KEY_VERIFY = 0;
	private static final int SAMSUNG_OCF_KEY_READ_UID = 1;
	private static final int SAMSUNG_OCF_KEY_WRITE = 2;

	private static final String AT_RESPONSE_NO_KEY = "NG_NONE";
	private static final String AT_RESPONSE_FAILED = "NG_FAIL";
	private static final String AT_RESPONSE_OK = "OK";
	private static final String AT_RESPONSE_INVALID_PARAM = "NG_FAIL(INVALID_PARAM)";
	private static final String AT_RESPONSE_MISSED_DATA = "NG_FAIL(DATA MISSED)";
	private static final String AT_RESPONSE_WRONG_FORMAT = "NG_FAIL(WRONG FORMAT)";

	private static final String AT_CMD_OCF_WRITING_END = "FFF";
	private static final byte KEY_TYPE_ECC_P256 = (byte)0x01;
	private static final byte ENCODING_TYPE_BASE64 = (byte)0x02;
	private static final byte INJECTION_TYPE_FACTORY = (byte)0x01;
	private static final int OCF_VERSION = 2;
	private static final int OCF_SEQ_NO = 3;

	/**
	 * Either negative agent code maps to NG_NONE; any other nonzero code is echoed after NG_FAIL,
	 * e.g. "0,NG_FAIL -5".
	 */
	private static final int KEY_NOT_EXISTED = -20;
	private static final int KEY_NOT_USABLE = -21;
	private static final int NO_ERROR = 0;

	/**
	 * Length of a textual UUID: 32 hex digits in 8-4-4-4-12 groups plus four dashes.
	 */
	private static final int UID_BUF_SIZE = 36;

	/**
	 * Joined key text from accepted chunks, and the last accepted sequence number, both kept
	 * between processCmd calls.
	 */
	private StringBuilder mTlvKeyBlob;
	private int mTlvKeyBlobCounter;


	/**
	 * Accepts chunks only in order: 1 always restarts the blob, n is appended only when the
	 * counter is n-1, and -1, the end marker, is appended after whatever came before and bumps the
	 * counter. E.g. after chunks 1 and 2 the counter is 2, so chunk 4 resets the blob and returns
	 * false.
	 */
	private boolean appendKeyBlob(int seq, String key) {
		if (seq == 1) {
			initTlvKeyBlob();	// chunk 1 always starts a new blob
			mTlvKeyBlobCounter = seq;
			mTlvKeyBlob.append(key);
		} else if (seq == -1) {	// terminated, last
			mTlvKeyBlobCounter ++;
			mTlvKeyBlob.append(key);
		} else if (seq == mTlvKeyBlobCounter + 1) {
			mTlvKeyBlobCounter = seq;
			mTlvKeyBlob.append(key);
		} else {
			initTlvKeyBlob();	// out of sequence, start over
			return false;
		}
		return true;
	}

	/**
	 * Callers add one to report the chunk expected next, which is 1 after a reset.
	 */
	private int getKeyBlobIndex() { return mTlvKeyBlobCounter; }

	/**
	 * UTF-8 bytes of the joined chunks, passed to the agent with the base64 encoding flag.
	 */
	private byte[] getTotalKeyBlob() {
		return mTlvKeyBlob.toString().getBytes(StandardCharsets.UTF_8);
	}

	private void initTlvKeyBlob() {
		mTlvKeyBlobCounter = 0;
		mTlvKeyBlob = new StringBuilder();

	}

	public SkpmATCmd(Context context) {
		this.mContext = context;
		this.mConnection = null;
		initTlvKeyBlob();
	}

	@Override
	public String getCmd() { return AT_COMMAND_SOCFIOTK; }

	private boolean isIotDevice() {
		return false;
	}

	/**
	 * split never returns null, so null comes only from a null param, whose NullPointerException
	 * is caught here.
	 */
	private String[] parsingParam(String param) {
		String[] ret = null;
		try {
			ret = param.split(",");
		} catch (Exception e) {
			ret = null;
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public String processCmd(String param) {
		int result = NO_ERROR;
		StringBuilder resultStr = new StringBuilder();
		String[] paramList = parsingParam(param);

		if (paramList == null) {
			return AT_RESPONSE_INVALID_PARAM;
		}

		if (!bindSkpmService()) {
			Slog.e(TAG, "bindSkpmService is false");
			return AT_RESPONSE_FAILED;
		}

		// Binding completes asynchronously, so onServiceConnected sets mSkpmService while this
		// thread sleeps; 30 polls of 100 ms give the three-second limit.
		for(int i = 0; i < 30; i++) { // max waiting limit is 3 sec
			if (mSkpmService != null) {
				Slog.i(TAG, "Success to bind SkpmService");
				break;
			} else {	// service is not connected yet
				Slog.w(TAG, "Wait for binding SkpmService");
			}	
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (mSkpmService == null) {// check binding
			Slog.e(TAG, "failed to bind SkpmService after waiting");
			return AT_RESPONSE_FAILED;
		}

		// A parse or index failure below, such as a non-numeric mode or a short data token, goes
		// to the catch and appends INVALID_PARAM after the mode prefix already written, e.g.
		// "x,NG_FAIL(INVALID_PARAM)".
		try {
			resultStr.append(paramList[AT_MAIN_INDEX]);
			resultStr.append(",");

			switch(Integer.parseInt(paramList[AT_MAIN_INDEX])) {
			case SAMSUNG_OCF_KEY_VERIFY:
				result = mSkpmService.SkpmServiceInjectedKeyVerification(KEY_TYPE_ECC_P256, INJECTION_TYPE_FACTORY, "OCF");
				if (result == NO_ERROR) {
					resultStr.append(AT_RESPONSE_OK);
				} else if (result == KEY_NOT_EXISTED || result == KEY_NOT_USABLE) {
					resultStr.append(AT_RESPONSE_NO_KEY);
				} else {
					resultStr.append(AT_RESPONSE_FAILED);
					resultStr.append(" ");
					resultStr.append(result);
				}
				break;
			case SAMSUNG_OCF_KEY_READ_UID:
				byte[] buffer = new byte[UID_BUF_SIZE];
				int uidSize = mSkpmService.SkpmReadInjectedKeyUID(KEY_TYPE_ECC_P256, INJECTION_TYPE_FACTORY, "OCF", buffer);
				if (uidSize == UID_BUF_SIZE) {
					String uid = new String(buffer, 0, uidSize, StandardCharsets.UTF_8);
					// Only the dash positions of the UUID layout are checked; a 36-byte UID with
					// misplaced dashes is still returned, tagged WRONG FORMAT.
					if (uid.charAt(8) == '-' && uid.charAt(13) == '-' && uid.charAt(18) == '-' && uid.charAt(23) == '-') {
						resultStr.append(AT_RESPONSE_OK);
						resultStr.append(",");
						resultStr.append(uid);
					} else {
						resultStr.append(AT_RESPONSE_WRONG_FORMAT);
						resultStr.append(",");
						resultStr.append(uid);
					}
				} else if (uidSize == KEY_NOT_EXISTED || uidSize == KEY_NOT_USABLE) {
					resultStr.append(AT_RESPONSE_NO_KEY);
				} else {
					resultStr.append(AT_RESPONSE_FAILED);
					resultStr.append(" ");
					resultStr.append(uidSize);
				}
				break;
			case SAMSUNG_OCF_KEY_WRITE:

				// Writing is refused unless the ro.product_ship property is exactly "false"; an
				// unset property gives the empty default and is refused too.
				if (SystemProperties.get("ro.product_ship", "").compareTo("false") != 0) {
					resultStr.append(AT_RESPONSE_INVALID_PARAM);
					break;
				}

				// isIotDevice always returns false, so this rejects every device first shipped on
				// Q or later.
				if (Build.VERSION.DEVICE_INITIAL_SDK_INT >= Build.VERSION_CODES.Q && !isIotDevice()) {
					Slog.i(TAG, "SAMSUNG_OCF_KEY_WRITE is not supported since Q OS(first lauched OS verison)");
					resultStr.append(AT_RESPONSE_INVALID_PARAM);
					break;
				}

				int seq = -1;
				// Characters 2 to 4 of the token hold the sequence: for "xx003_abc" seqStr is
				// "003", parsed to 3, and the key is the text after the first underscore, "abc";
				// with no underscore indexOf gives -1 and the whole token is taken.
				String seqStr = paramList[AT_DATA_INDEX].substring(2,5);
				if (seqStr.equals(AT_CMD_OCF_WRITING_END)) {
					seq = -1;
					if (appendKeyBlob(seq, paramList[AT_DATA_INDEX].substring(paramList[AT_DATA_INDEX].indexOf("_")+1,paramList[AT_DATA_INDEX].length()).trim())) {
						// The end chunk completes the blob, which is injected in one call and then
						// cleared whatever the result.
						result = mSkpmService.SkpmServiceKeyInjection(KEY_TYPE_ECC_P256, INJECTION_TYPE_FACTORY, "OCF", getTotalKeyBlob(), ENCODING_TYPE_BASE64);
						initTlvKeyBlob();

						if (result == NO_ERROR) {
							resultStr.append(AT_RESPONSE_OK);
						} else {
							resultStr.append(AT_RESPONSE_FAILED);
							resultStr.append(" ");
							resultStr.append(result);
						}
					} else {
						resultStr.append(AT_RESPONSE_MISSED_DATA);
						resultStr.append(" SN-FFF");
						resultStr.append(" TB-");
						resultStr.append(getKeyBlobIndex()+1);
					}
				} else {
					seq = Integer.parseInt(seqStr);
					if (appendKeyBlob(seq, paramList[AT_DATA_INDEX].substring(paramList[AT_DATA_INDEX].indexOf("_")+1,paramList[AT_DATA_INDEX].length()).trim())) {
						resultStr.append(AT_RESPONSE_OK);
					} else {
						// After the reset inside appendKeyBlob the counter is 0, so chunk 4 sent
						// after chunk 2 reports " SN-4 TB-1", asking for chunk 1 again.
						resultStr.append(AT_RESPONSE_MISSED_DATA);
						resultStr.append(" SN-");
						resultStr.append(seq);
						resultStr.append(" TB-");
						resultStr.append(getKeyBlobIndex()+1);
					}
				}
				break;
			default:
				resultStr.append(AT_RESPONSE_INVALID_PARAM);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			resultStr.append(AT_RESPONSE_INVALID_PARAM);
		}

		// Unbinding clears mConnection, so the next call builds a fresh ServiceConnection.
		unBindSkpmService();

		return resultStr.toString();
	}

	private boolean bindSkpmService() {
		Slog.i(TAG, "Bind to SKMS Agent");

		Intent intent = new Intent("com.skms.android.agent.SkpmService");
		intent.setPackage("com.skms.android.agent");
		Slog.d(TAG, intent.toString());

		if (mConnection == null) {
			mConnection = new ServiceConnection() { 
				public void onServiceConnected(ComponentName className, IBinder service) {
					mSkpmService = ISkpmService.Stub.asInterface(service);
					if (mSkpmService != null) {
						Slog.i(TAG, "SKPM service is connected");
					} else {
						Slog.e(TAG, "SKPM service is not connected, mSkpmService is null");
					}
				}
		
				@Override
				public void onServiceDisconnected(ComponentName className) {
					Slog.i(TAG, "SKPM service is disconnected");
				}
			};
		}			

		// Clearing the calling identity makes the bind run as this process rather than as the
		// binder caller; the token restores the caller's identity right after.
		long token = Binder.clearCallingIdentity();
		boolean binded = mContext.bindServiceAsUser(intent, mConnection, Context.BIND_AUTO_CREATE, UserHandle.OWNER);
		Binder.restoreCallingIdentity(token);

		return binded;
	}

	private void unBindSkpmService() {
		// Unbinds only after a connection arrived; both fields are nulled so the next
		// bindSkpmService starts fresh.
		if (mSkpmService != null && mConnection != null) {
			Slog.i(TAG, "unbindService was called");
			mContext.unbindService(mConnection);
			mSkpmService = null;
			mConnection = null;
		}
	}

}
