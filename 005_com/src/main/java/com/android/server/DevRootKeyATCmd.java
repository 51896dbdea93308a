/*
 * Answers the DEVROOTK AT command, which checks, reads and installs device root keys and
 * attestation keys through native methods and the DeviceRootKeyServiceManager. processCmd splits
 * the comma-separated parameter, joins the first two fields into a command code, and dispatches on
 * it; codes it does not know fall through to processTestCmd. Large key blobs arrive over several
 * commands as numbered chunks, and the instance keeps the partial blob in mTlvKeyBlob and
 * mTlvKeyBlobCounter between calls, so chunks must arrive in order and end with the end marker
 * before anything is installed. Most sensitive operations first pass the engineering-mode gate in
 * isValidEM.
 */
package com.android.server;

import android.content.Context;
import android.os.Build;
import android.os.SystemProperties;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;

import com.samsung.android.service.DeviceRootKeyService.DeviceRootKeyServiceManager;
import com.samsung.android.service.DeviceRootKeyService.Tlv;
import com.samsung.android.service.EngineeringMode.EngineeringModeManager;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.nio.ShortBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXCertPathValidatorResult;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;


/**
 * One instance serves many AT calls and keeps chunk-assembly state across them, so interleaving
 * two different write commands mixes their chunks into one buffer.
 */
public class DevRootKeyATCmd implements IWorkOnAt {
	/**
	 * End-of-upload marker for DRK v1 writes, compared against the first two characters of the
	 * third parameter.
	 */
	private static final String AT_CMD_DRK_V1_WRITING_END = "FF";

	/**
	 * End-of-upload marker for v2-style writes, compared against characters 2 to 4 of the third
	 * parameter; unlike the v1 marker, its command still carries a final chunk.
	 */
	private static final String AT_CMD_DRK_V2_WRITING_END = "FFF";
	/**
	 * Version prefix that every v2-style write parameter must begin with, otherwise the command is
	 * answered with INVALID_PARAM.
	 */
	private static final String AT_CMD_DRK_V2_VERSION = "01";

	private static final String AT_COMMAND_DEVROOTK = "DEVROOTK";
	private static final String AT_COMMAND_HEADER = "";
	private static final String AT_RESPONSE_OK = "";

	private static final String AT_RESPONSE_CONN_FAILED = "NG_FAIL"+"(FAILED CONNECTION)";
	private static final String AT_RESPONSE_FAILED = "NG_FAIL";

	private static final int AT_MAIN_VERIFY = 0;
	private static final int AT_MAIN_INDEX_VERIFY = 0;

	private static final int AT_MAIN_INDEX_READ_DATA = 1;
	private static final int AT_MID_INDEX = 1;
	private static final int AT_MINOR_INDEX = 2;
	private static final int AT_MAIN_READ_DATA = 10;

	private static final int AT_MAIN_WRITE_DATA = 20;
	private static final int AT_MAIN_INDEX_WRITE_DATA = 2;
	private static final String AT_RESPONSE_MISSED_DATA = "NG_FAIL(DATA MISSED)";
	private static final String AT_RESPONSE_PMK_OK = "OK(NOT SUPPORT PMK IN M OS)";
	private static final String AT_RESPONSE_UNIMPLEMENTED = "NG_FAIL"+"(UNIMPLEMENTED_CMD)";
	private static final String AT_RESPONSE_NO_EM_TOKEN = "NG_FAIL(NO_TOKEN)";
	private static final String AT_RESPONSE_INSTANCE_ERROR = "NG_FAIL(INSTANCE ERROR)";
	private static final String AT_RESPONSE_EXCEPION_OCCURS = "NG_FAIL(EXCEPTION_OCCURS)";
	private static final String AT_RESPONSE_INVALID_PARAM = "NG_FAIL(INVALID_PARAM)";

	// parameter index for AT command
	private static final int AT_MAIN_INDEX = 0;

	// TEST COMMAND -----------------------------------

	/* Device Root Key Service Test using TEST_COMMAND */
	private static final int AT_MAIN_TC_DATA = 90;
	private static final int AT_MAIN_INDEX_TC_DATA = 9;
	private static final int TC_SERVICE_AVAILABLE = 90;
	private static final int TC_ISEXIST_DRK = 92;
	private static final int TC_CHECK_DRK_VERSION = 91;
	private static final int TC_GETDRKUID = 93;
	private static final int TC_GETDRKCERT = 94;
	private static final int TC_GENERATESERVICEKEY = 95;
	private static final int TC_GENERATESERVICEKEYWITHTLV = 96;
	private static final int TC_GETDEVICEINFO = 97;

	private static final String VERSION = "1.0.0";
	private static final String TAG = "";

	private static final String PDP_ERROR = "PDP_ERROR";

	/**
	 * Read once when the class loads, so a property change later takes effect only after the
	 * process restarts.
	 */
	private static final String isDevDevice = SystemProperties.get("ro.boot.em.status");

	private DeviceRootKeyServiceManager mDeviceRootKeyServiceManager;

	private static final int CSR_TIMESTAMP_LENGTH = 14;
	private static final int CSR_BRANCH_ID_LENGTH = 3;

	/**
	 * Sequence, version and key-type constants; KEY_* values are the type argument passed to the
	 * native key methods.
	 */
	private static final int DRK_V1_SEQ_NO = 2;
	private static final int DRK_V2_SEQ_NO = 3;
	private static final int DRK_V2_VERSION = 2;

	private static final int KEY_DRK_V1 = 0;
	private static final int KEY_GOOGLE_ATTESTATION = 1;
	private static final int KEY_DRK_V2 = 2;
	private static final int KEY_SAMSUNG_ATTESTATION = 3;
	private static final int KEY_STRONGBOX_ATTESTATION = 4;

	/**
	 * Native methods return this for success; any other int is appended after NG_FAIL so the
	 * caller sees the native error code.
	 */
	private static final int NOT_ERROR = 0;
	static {
		// Loads the JNI library that backs the native methods below; if it is missing, class
		// initialization fails and no instance can be made.
		System.loadLibrary("_nativeJni.dk.samsung");
	}
	/**
	 * Command codes are the decimal value of the first two fields joined as text, e.g. fields "0"
	 * and "4" give "04", which parses to 4, GOOGLE_ATTESTATION_KEY_VERIFY.
	 */
	private static final int SAMSUNG_DEVICE_ROOT_KEY_VERIFY_PHASE1 = 0;
	private static final int SAMSUNG_PAYMENT_KEY_VERIFY = 1;
	private static final int SAMSUNG_DEVICE_ROOT_KEY_VERIFY_PHASE2 = 2;
	private static final int SAMSUNG_ATTESTATION_KEY_VERIFY = 3;
	private static final int GOOGLE_ATTESTATION_KEY_VERIFY = 4;
	private static final int STRONGBOX_ATTESTATION_KEY_VERIFY = 5;

	/**
	 * Write command codes, formed the same way, e.g. fields "2" and "3" give 23 for DRK v2
	 * certificate writes.
	 */
	private static final int SAMSUNG_DEVICE_ROOT_KEY_WRITE_PHASE1 = 20;
	private static final int SAMSUNG_PAYMENT_KEY_WRITE_PHASE1 = 21;
	private static final int SAMSUNG_DEVICE_ROOT_KEY_WRITE_PHASE2 = 23;
	private static final int CSR_REQUEST_PHASE2 = 22;

	private static final int SAMSUNG_ATTESTATION_CSR_REQUEST = 24;
	private static final int SAMSUNG_ATTESTATION_KEY_WRITE = 25;
	private static final int GOOGLE_ATTESTATION_KEY_WRITE = 26;
	private static final int STRONGBOX_ATTESTATION_KEY_WRITE = 27;

	private static final int SAMSUNG_DEVICE_ROOT_KEY_UID_READ_PHASE1 = 10;
	private static final int SAMSUNG_DEVICE_ROOT_KEY_VERSION_READ_PHASE2 = 12;
	private static final int SAMSUNG_PAYMENT_KEY_UID_READ_PHASE1 = 11;

	/**
	 * EngineeringModeManager mode queried by isValidEM; a status of 1 means AT key commands are
	 * allowed.
	 */
	private static final int MODE_MNFR_ALLOW_ATCMD = 28;
	/**
	 * Error codes returned by verifyKeyForJDM in place of native error codes.
	 */
	private static final int ERR_KEYMASTER_JDM_FALSE_PROP = -11508;
	private static final int ERR_KEYMASTER_JDM_NULL_PROP = -11509;
	private static final int ERR_KEYMASTER_JDM_VERIFICATION = -11510;
	private static final int ERR_KEYMASTER_JDM_NOT_GAK_ROOT = -11511;

	private Context mContext;
	private Tlv mTlv;
	/**
	 * Chunk-assembly state shared by all write commands: the text gathered so far and the sequence
	 * number of the last accepted chunk (0 when empty).
	 */
	private String mTlvKeyBlob;
	private int mTlvKeyBlobCounter;
	private static final byte[] GAKRootPublicKey = DevRootKeyATCmd.decodeBytes("");
	private static final boolean isJDM = "in_house".contains("");
	/**
	 * Selects the local attestation-chain check instead of the native validator in the Google
	 * attestation verify command.
	 */
	private boolean isJDMProductNotInHouse = false;
	static int getKeyWaitTime = 50;

	/**
	 * Starts with an empty chunk buffer; the service manager is built from the application context
	 * so it does not hold the caller's context.
	 */
	public DevRootKeyATCmd(Context context) {
		mContext = context;
		initTlvKeyBlob();
		mDeviceRootKeyServiceManager = new DeviceRootKeyServiceManager(context.getApplicationContext());
		isJDMProductNotInHouse = false;
	}

	private int getKeyBlobIndex() {
		return mTlvKeyBlobCounter;
	}

	/**
	 * Clears the chunk buffer; called after every install attempt and on any out-of-order chunk.
	 */
	private void initTlvKeyBlob() {
		mTlvKeyBlobCounter = 0;
		mTlvKeyBlob = "";
	}

	/**
	 * Sequence 1 always starts a new blob, discarding any earlier partial one; any other number is
	 * accepted only if it is exactly one more than the last accepted. E.g. chunks 1, 2, 3 build
	 * one blob, but 1, 2, 4 clears everything on 4 and returns false, so the upload must restart
	 * from 1.
	 */
	private boolean appendKeyBlob(int seq, String keyBlob) {

		if (seq != 1) {
			if (seq == mTlvKeyBlobCounter + 1) {
				mTlvKeyBlobCounter = seq;
				mTlvKeyBlob += keyBlob;
			} else {
				// failure
				initTlvKeyBlob();
				return false;
			}
		} else { // first
			mTlvKeyBlobCounter = seq;
			mTlvKeyBlob = keyBlob;
		}

		return true;
	}

	/**
	 * Converts the gathered text to bytes with the platform default charset for the native install
	 * calls.
	 */
	private byte[] getTotalKeyBlob() {
		return mTlvKeyBlob.getBytes();
	}

	/**
	 * Returns true without asking the engineering-mode service when isJDM is false or the boot
	 * property matches the compared literal; otherwise it needs a connected EngineeringModeManager
	 * that reports status 1 for mode 28, and returns false on any other answer.
	 */
	private boolean isValidEM() {

		if (isJDM != true) {
			Log.i(TAG, "It is not a JDM project");
			return true;
		}

		if (isDevDevice.equals("")) {
			Log.i(TAG, "It is not A User Product Device");
			return true;
		}
		EngineeringModeManager manager = new EngineeringModeManager(mContext.getApplicationContext());

		if (manager.isConnected() == false) {
			Log.e(TAG, "Failed to connect to em service");
			return false;
		}

		// Any status other than exactly 1, including error values, counts as not permitted.
		if (manager.getStatus(MODE_MNFR_ALLOW_ATCMD) != 1) {
			Log.e(TAG, "EM Status : Not Permitted");
			return false;
		}

		Log.i(TAG, "EM Status : Permitted");
		return true;
	}

	/**
	 * Native methods take a KEY_* type; int results use 0 for success, and readDrkUID and
	 * generateCertificateSigningRequest return null on failure, as the callers check.
	 */
	private native int isExistDRK(int type);

	private native boolean isSupportedDrkV2();

	private native int validateDeviceKey(int type);

	private native int installDeviceUnboundKey(int type, byte[] keyBlob);

	private native int installDeviceBoundCertificate(int type, byte[] certBlob);

	private native String readDrkUID(int type);


	/**
	 * requestTime and branchId are the 14- and 3-character parts of the CSR command parameter.
	 */
	private native byte[] generateCertificateSigningRequest(int type, String requestTime, String branchId);

	/**
	 * Runs the provisioning self test with or without a fixed set of TLV entries (tags 1, 5, 29
	 * and 3), storing the TLV in mTlv; success is judged only by a non-null result from
	 * doSelfTestProvService.
	 */
	public String generateCertWithTlv(boolean withTlv) {
		if (withTlv) {
			mTlv = new Tlv();
			mTlv.setTlv(1, "".getBytes());
			mTlv.setTlv(5, "".getBytes());
			mTlv.setTlv(29,
					"".getBytes());
			mTlv.setTlv(3, "".getBytes());
		} else {
			mTlv = null;
		}

		if (mDeviceRootKeyServiceManager.doSelfTestProvService(1, mTlv) != null) {
			return AT_RESPONSE_OK;
		}

		return AT_RESPONSE_FAILED;
	}

	/**
	 * Wraps verifyKeyForJDM, logging when it returns a non-zero code; the code is passed back
	 * unchanged either way.
	 */
	private int checkKeyValidityForJDM() {
		int result = verifyKeyForJDM();
		if (result != 0) {
			Log.e(TAG, "GAK verification is failed for JDM");
			return result;
		}
		return result;
	}

	@Override
	public String getCmd() {
		return AT_COMMAND_DEVROOTK;
	}

	@Override
	public String processCmd(String param) {
		// Responses begin with the first field and a comma, e.g. "2,", except early returns such
		// as NO_TOKEN, INSTANCE ERROR, FAILED CONNECTION and the top-level INVALID_PARAM, which
		// send the bare error text.
		String retstr = new String();

		String params[] = parsingParam(param);

		// parsingParam returns null only when splitting threw, for example on a null parameter.
		if (params == null) {
			return AT_RESPONSE_INVALID_PARAM;
		}

		try {
			// the key data in the parameters is kept out of the log
			Log.i(TAG, "ProcessCmd [" + params[AT_MAIN_INDEX] + "] start");
			retstr = params[0] + ",";

			// Verify and read commands (first field 0 or 1) require the third field to be exactly
			// "0"; if fewer than three fields were sent, the index error is caught below and
			// reported as EXCEPTION_OCCURS.
			if (Integer.parseInt(params[0]) == AT_MAIN_INDEX_VERIFY || Integer.parseInt(params[0]) == AT_MAIN_INDEX_READ_DATA) {
				if ((params[2].equals("0") == false)) {
					return retstr + AT_RESPONSE_INVALID_PARAM;
				}
			}

			// A non-numeric first or second field makes parseInt throw, which the outer catch
			// reports as an exception response.
			switch (Integer.parseInt(params[AT_MAIN_INDEX] + params[AT_MID_INDEX])) {
				case SAMSUNG_DEVICE_ROOT_KEY_VERIFY_PHASE1:
				case SAMSUNG_DEVICE_ROOT_KEY_VERIFY_PHASE2:
					// Factory binaries ask the native layer directly and report its numeric code;
					// other builds need the EM gate and a live DeviceRootKeyService and report
					// only OK or NG_FAIL.
					if ("factory".equals(SystemProperties.get("ro.factory.factory_binary"))) {
						int isExistDrk = isExistDRK(1);
						if (isExistDrk == 0) {
							retstr += AT_RESPONSE_OK;
						} else {
							retstr += AT_RESPONSE_FAILED + " "+isExistDrk;
						}
					} else {
						if (isValidEM() == false) {
							return AT_RESPONSE_NO_EM_TOKEN;
						} else if (mDeviceRootKeyServiceManager == null) {
							return AT_RESPONSE_INSTANCE_ERROR;
						} else if (mDeviceRootKeyServiceManager.isAliveDeviceRootKeyService()) {

							if (mDeviceRootKeyServiceManager.isExistDeviceRootKey(1)) {
								retstr += AT_RESPONSE_OK;
							} else {
								retstr += AT_RESPONSE_FAILED;
							}
						} else {
							return AT_RESPONSE_CONN_FAILED;
						}
					}
					break;
				// Payment-key commands are acknowledged as unsupported without doing any work.
				case SAMSUNG_PAYMENT_KEY_VERIFY:
					retstr += AT_RESPONSE_PMK_OK;
					break;
				case SAMSUNG_ATTESTATION_KEY_VERIFY:
					int samsungAttestationRet = validateDeviceKey(KEY_SAMSUNG_ATTESTATION);
					if (samsungAttestationRet == NOT_ERROR) {
						retstr += AT_RESPONSE_OK;
					} else {
						retstr += AT_RESPONSE_FAILED + " "+samsungAttestationRet;
					}
					break;
				case GOOGLE_ATTESTATION_KEY_VERIFY:
					int GAKRet;
					// This flag is false in every constructor path, so this command uses the
					// native validator.
					if (isJDMProductNotInHouse) {
						GAKRet = checkKeyValidityForJDM();
					} else {
						GAKRet = validateDeviceKey(KEY_GOOGLE_ATTESTATION);
					}
					if (GAKRet == NOT_ERROR) {
						retstr += AT_RESPONSE_OK;
					} else {
						retstr += AT_RESPONSE_FAILED + " "+GAKRet;
					}
					break;
				case STRONGBOX_ATTESTATION_KEY_VERIFY:
					int isValidStrongboxKey = validateDeviceKey(KEY_STRONGBOX_ATTESTATION);
					if (isValidStrongboxKey == NOT_ERROR) {
						retstr += AT_RESPONSE_OK;
					} else {
						retstr += AT_RESPONSE_FAILED + " "+isValidStrongboxKey;
					}
					break;
				case SAMSUNG_DEVICE_ROOT_KEY_UID_READ_PHASE1:
					if (isValidEM() == false) {
						return AT_RESPONSE_NO_EM_TOKEN;
					} else {
						String uid = readDrkUID(1);
						if (uid != null) {
							retstr += uid;
						} else {
							retstr += AT_RESPONSE_FAILED;
						}
					}
					break;
				case SAMSUNG_PAYMENT_KEY_UID_READ_PHASE1:
					retstr += AT_RESPONSE_PMK_OK;
					break;
				case SAMSUNG_DEVICE_ROOT_KEY_VERSION_READ_PHASE2:
					if (isValidEM() == false) {
						return AT_RESPONSE_NO_EM_TOKEN;
					} else {
						if (isSupportedDrkV2()) {
							retstr += AT_RESPONSE_OK;
						} else {
							retstr += AT_RESPONSE_FAILED;
						}
					}
					break;
				case SAMSUNG_DEVICE_ROOT_KEY_WRITE_PHASE1: {
					// DRK v1 parameter layout is a two-character sequence or FF, then an
					// underscore, then chunk text; if there is no underscore, indexOf gives -1 and
					// the whole parameter, prefix included, becomes the chunk.
					String index = params[AT_MINOR_INDEX].substring(0, 2);

					// Any two characters other than FF are parsed as a decimal sequence, so a
					// non-numeric prefix throws and ends up as an exception response.
					if (!index.equals(AT_CMD_DRK_V1_WRITING_END)) {
						int seq = Integer.parseInt(index);
						if (appendKeyBlob(seq,
									   params[AT_MINOR_INDEX].substring(params[AT_MINOR_INDEX].indexOf("_") + 1,
																			   params[AT_MINOR_INDEX].length()).trim())) {
							retstr += AT_RESPONSE_OK;
						} else {
							// The sequence number and the next expected number are joined with no
							// separator; the failed append has already reset the counter, so the
							// second number is always 1, e.g. seq 5 gives "SN-51".
							retstr += AT_RESPONSE_MISSED_DATA + " SN-" + seq +""+(getKeyBlobIndex()+1);
						}
						break;
					}

					// The EM gate is checked only when installing; a refusal here returns before
					// the buffer is cleared, so the gathered chunks remain.
					if (isValidEM() == false) {
						return AT_RESPONSE_NO_EM_TOKEN;
					}

					int res = installDeviceUnboundKey(KEY_DRK_V1, getTotalKeyBlob());

					if (res == NOT_ERROR) {
						retstr += AT_RESPONSE_OK;
					} else {
						retstr += AT_RESPONSE_FAILED + " "+res;
					}
					// Cleared whether or not the install succeeded, so a failed install needs the
					// whole upload sent again.
					initTlvKeyBlob();
					break;
				}
				case SAMSUNG_PAYMENT_KEY_WRITE_PHASE1:
					retstr += AT_RESPONSE_PMK_OK;
					break;
				case SAMSUNG_DEVICE_ROOT_KEY_WRITE_PHASE2: {
					int res = 0;
					// v2 layout is a two-character version "01", a three-character sequence or
					// FFF, an underscore, then chunk text, e.g. "01002_ABCD" is chunk 2 with text
					// ABCD; a parameter shorter than five characters throws here.
					String index = params[AT_MINOR_INDEX].substring(2,5);

					if (params[AT_MINOR_INDEX].substring(0, 2).equals(AT_CMD_DRK_V2_VERSION)) {
						if (index.equals(AT_CMD_DRK_V2_WRITING_END)) {
							// The closing FFF command carries the last chunk, which is given the
							// next sequence number automatically rather than reading one from the
							// parameter.
							int seq = getKeyBlobIndex()+1;
							if (!appendKeyBlob(seq,
										   params[AT_MINOR_INDEX].substring(params[AT_MINOR_INDEX].indexOf("_") + 1,
																				   params[AT_MINOR_INDEX].length()).trim())) {
								retstr += AT_RESPONSE_MISSED_DATA + " SN-" + seq +""+(getKeyBlobIndex()+1);
								break;
							}

							if (isValidEM() == false) {
								return AT_RESPONSE_NO_EM_TOKEN;
							}

							// res keeps its initial 0 for intermediate chunks, so each accepted
							// chunk is answered with OK and only the closing command reports the
							// native result.
							res = installDeviceBoundCertificate(KEY_DRK_V2, getTotalKeyBlob());
							initTlvKeyBlob();
						} else {
							int seq = Integer.parseInt(index);
							if (!appendKeyBlob(seq,
										   params[AT_MINOR_INDEX].substring(params[AT_MINOR_INDEX].indexOf("_") + 1,
																				   params[AT_MINOR_INDEX].length()).trim())) {
								retstr += AT_RESPONSE_MISSED_DATA + " SN-" + seq +""+(getKeyBlobIndex()+1);
								break;
							}
						}

					} else {
						// A wrong version prefix breaks out before anything is appended, leaving
						// any earlier partial blob untouched.
						retstr += AT_RESPONSE_INVALID_PARAM;
						break;
					}
					if (res == NOT_ERROR) {
						retstr += AT_RESPONSE_OK;
					} else {
						retstr += AT_RESPONSE_FAILED + " "+res;
					}
					break;
				}
				case CSR_REQUEST_PHASE2: {
					if (isValidEM() == false) {
						return AT_RESPONSE_NO_EM_TOKEN;
					}

					// The parameter must be exactly 17 characters, split at index 14 into a
					// 14-character timestamp and a 3-character branch id.
					if (params[AT_MINOR_INDEX].length() != CSR_TIMESTAMP_LENGTH + CSR_BRANCH_ID_LENGTH) {
						retstr += AT_RESPONSE_INVALID_PARAM;
						break;
					}

					byte[] csr = generateCertificateSigningRequest(KEY_DRK_V2,
							params[AT_MINOR_INDEX].substring(0, CSR_TIMESTAMP_LENGTH),
							params[AT_MINOR_INDEX].substring(CSR_TIMESTAMP_LENGTH, CSR_TIMESTAMP_LENGTH + CSR_BRANCH_ID_LENGTH));
					if (csr != null) {
						// The CSR bytes are turned into text with the default charset and appended
						// directly after the "code," prefix.
						retstr += new String(csr);
					} else {
						retstr += AT_RESPONSE_FAILED;
					}
					break;
				}
				case SAMSUNG_ATTESTATION_CSR_REQUEST: {
					if (isValidEM() == false) {
						return AT_RESPONSE_NO_EM_TOKEN;
					}

					if (params[AT_MINOR_INDEX].length() != CSR_TIMESTAMP_LENGTH + CSR_BRANCH_ID_LENGTH) {
						retstr += AT_RESPONSE_INVALID_PARAM;
						break;
					}

					byte[] csr = generateCertificateSigningRequest(KEY_SAMSUNG_ATTESTATION,
							params[AT_MINOR_INDEX].substring(0, CSR_TIMESTAMP_LENGTH),
							params[AT_MINOR_INDEX].substring(CSR_TIMESTAMP_LENGTH, CSR_TIMESTAMP_LENGTH + CSR_BRANCH_ID_LENGTH));
					if (csr != null) {
						retstr += new String(csr);
					} else {
						retstr += AT_RESPONSE_FAILED;
					}
					break;
				}
				case SAMSUNG_ATTESTATION_KEY_WRITE: {
					int res;
					// Same chunk protocol as the DRK v2 write, but the final blob is installed as
					// a Samsung attestation certificate.
					String index = params[AT_MINOR_INDEX].substring(2, 5);

					if (params[AT_MINOR_INDEX].substring(0, 2).equals(AT_CMD_DRK_V2_VERSION)) {
						if (index.equals(AT_CMD_DRK_V2_WRITING_END)) {
							int seq = getKeyBlobIndex()+1;
							if (!appendKeyBlob(seq,
										   params[AT_MINOR_INDEX].substring(params[AT_MINOR_INDEX].indexOf("_") + 1,
																				   params[AT_MINOR_INDEX].length()).trim())) {
								retstr += AT_RESPONSE_MISSED_DATA + " SN-" + seq +""+(getKeyBlobIndex()+1);
								break;
							}

							if (isValidEM() == false) {
								return AT_RESPONSE_NO_EM_TOKEN;
							}

							res = installDeviceBoundCertificate(KEY_SAMSUNG_ATTESTATION, getTotalKeyBlob());
							initTlvKeyBlob();
						} else {
							int seq = Integer.parseInt(index);
							if (!appendKeyBlob(seq,
										   params[AT_MINOR_INDEX].substring(params[AT_MINOR_INDEX].indexOf("_") + 1,
																				   params[AT_MINOR_INDEX].length()).trim())) {
								retstr += AT_RESPONSE_MISSED_DATA + " SN-" + seq +""+(getKeyBlobIndex()+1);
								break;
							}
							// Intermediate chunks are reported as success once appended; nothing
							// is installed until the FFF command.
							res = NOT_ERROR;
						}
					} else {
						retstr += AT_RESPONSE_INVALID_PARAM;
						break;
					}

					if (res == NOT_ERROR) {
						retstr += AT_RESPONSE_OK;
					} else {
						retstr += AT_RESPONSE_FAILED + " "+res;
					}
					break;
				}
				case GOOGLE_ATTESTATION_KEY_WRITE:
				case STRONGBOX_ATTESTATION_KEY_WRITE: {
					int seq;
					int res = 0;
					String index = params[AT_MINOR_INDEX].substring(2, 5);

					if (params[AT_MINOR_INDEX].substring(0, 2).equals(AT_CMD_DRK_V2_VERSION)) {
						if (index.equals(AT_CMD_DRK_V2_WRITING_END)) {
							seq = getKeyBlobIndex()+1;
							if (!appendKeyBlob(seq,
										   params[AT_MINOR_INDEX].substring(params[AT_MINOR_INDEX].indexOf("_") + 1,
																				   params[AT_MINOR_INDEX].length()).trim())) {
								retstr += AT_RESPONSE_MISSED_DATA + " SN-" + seq +""+(getKeyBlobIndex()+1);
								break;
							}
							if (isValidEM() == false) {
								return AT_RESPONSE_NO_EM_TOKEN;
							}

							// Codes 26 and 27 share this branch; the code is recomputed from the
							// fields to pick the Google or StrongBox key type for the unbound-key
							// install.
							res = installDeviceUnboundKey(Integer.parseInt(
										params[AT_MAIN_INDEX] + params[AT_MID_INDEX]) == GOOGLE_ATTESTATION_KEY_WRITE ?
									KEY_GOOGLE_ATTESTATION : KEY_STRONGBOX_ATTESTATION,
									getTotalKeyBlob());
							initTlvKeyBlob();
						} else {
							seq = Integer.parseInt(index);
							if (!appendKeyBlob(seq,
										   params[AT_MINOR_INDEX].substring(params[AT_MINOR_INDEX].indexOf("_") + 1,
																				   params[AT_MINOR_INDEX].length()).trim())) {
								retstr += AT_RESPONSE_MISSED_DATA + " SN-" + seq +""+(getKeyBlobIndex()+1);
								break;
							}
						}
					} else {
						retstr += AT_RESPONSE_INVALID_PARAM;
						break;
					}

					if (res == NOT_ERROR) {
						retstr += AT_RESPONSE_OK;
					} else {
						retstr += AT_RESPONSE_FAILED + " "+res;
					}
					break;
				}
				// ------------------- TEST COMMAND ------------------ //
				default:
					// Unknown codes, including the 90–97 test codes, are handed to processTestCmd
					// with the raw third field.
					retstr += processTestCmd(Integer.parseInt(
							params[AT_MAIN_INDEX] + params[AT_MID_INDEX]), params[AT_MINOR_INDEX]);
					break;
			}
			Log.i(TAG, "ProcessCmd [" + params[AT_MAIN_INDEX] + "] end");

		} catch (Exception e) {
			// Any runtime error in parsing or dispatch is turned into an EXCEPTION_OCCURS response
			// with the exception message, instead of escaping to the AT framework.
			e.printStackTrace();
			retstr += AT_RESPONSE_EXCEPION_OCCURS + " " + e.getMessage();
		}

		return retstr;
	}

	public String processTestCmd(int cmd, String param) {

		// Test commands run only when Build.TYPE equals the compared build type; otherwise every
		// one is refused as unimplemented.
		if ("".equals(Build.TYPE) == false) {
			return AT_RESPONSE_UNIMPLEMENTED;
		}

		if (mDeviceRootKeyServiceManager == null) {
			return AT_RESPONSE_INSTANCE_ERROR;
		} else {
			try {
				switch (cmd) {
					case TC_SERVICE_AVAILABLE:
						if (mDeviceRootKeyServiceManager.isAliveDeviceRootKeyService()) {
							return AT_RESPONSE_OK;
						}
						return AT_RESPONSE_CONN_FAILED;
					case TC_CHECK_DRK_VERSION:
						if (isSupportedDrkV2()) {
							return AT_RESPONSE_OK;
						}

						return AT_RESPONSE_FAILED;
					case TC_ISEXIST_DRK:
						if (mDeviceRootKeyServiceManager.isExistDeviceRootKey(1)) {
							return AT_RESPONSE_OK;
						}
						return AT_RESPONSE_FAILED;
					case TC_GETDRKUID: {
						// Each test only reports whether the service returned something; the UID,
						// certificate or device info itself is never sent back.
						if (mDeviceRootKeyServiceManager.getDeviceRootKeyUID(1) != null) {
							return AT_RESPONSE_OK;
						}

						return AT_RESPONSE_FAILED;
					}
					case TC_GETDRKCERT: {
						if (mDeviceRootKeyServiceManager.getDeviceRootKeyCertificate(1) != null) {
							return AT_RESPONSE_OK;
						}
						return AT_RESPONSE_FAILED;
					}
					case TC_GENERATESERVICEKEY:
						return generateCertWithTlv(false);
					case TC_GENERATESERVICEKEYWITHTLV:
						return generateCertWithTlv(true);
					case TC_GETDEVICEINFO: {
						if (mDeviceRootKeyServiceManager.getDeviceInfo(14) != null) {
							return AT_RESPONSE_OK;
						}
						return AT_RESPONSE_FAILED;
					}
					default:
						return AT_RESPONSE_INVALID_PARAM;

				}
			} catch (Exception e) {
				e.printStackTrace();
				return AT_RESPONSE_EXCEPION_OCCURS + " " + e.getMessage();
			}
		}
	}

	/**
	 * Accepts only a three-certificate chain ordered leaf first and root last, validates leaf and
	 * intermediate as a PKIX path anchored at the root, and returns true when the validated target
	 * key equals the leaf's key; validation failures throw rather than return false.
	 */
	private boolean verifyCertChains(List<X509Certificate> certs) throws CertificateException, NoSuchAlgorithmException,
			NoSuchProviderException, CertPathValidatorException,
			InvalidAlgorithmParameterException {
		int certCount = certs.size();
		if (certCount != 3){
			Log.e(TAG,"certification chain size is invalid");
			return false;
		}

		X509Certificate root = certs.get(certCount - 1);
		X509Certificate leaf = certs.get(0);

		// The whole chain, root included, is offered as a certificate store so the validator can
		// find issuers.
		CertStore store = CertStore.getInstance("Collection",
											new CollectionCertStoreParameters(certs));

		// Validation is done as of two days after the leaf's notBefore instead of the current
		// time, so a device clock that is wrong or a leaf that has since expired does not fail the
		// check.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(leaf.getNotBefore());
		calendar.add(Calendar.DATE, 2); // add two days

		List<Certificate> leafToInt = new ArrayList<Certificate>();
		for (int i = 0; i < certCount - 1; ++i) {
			leafToInt.add((X509Certificate)certs.get(i));
		}

		// The path given to the validator leaves out the root, which serves only as the trust
		// anchor.
		CertPath path = CertificateFactory.getInstance("").generateCertPath(leafToInt);
		Set<TrustAnchor> trustAnchors = new HashSet<TrustAnchor>();
		trustAnchors.add(new TrustAnchor(root, null));
		CertPathValidator validator = CertPathValidator.getInstance("");
		PKIXParameters params = new PKIXParameters(trustAnchors);
		params.addCertStore(store);
		params.setDate(calendar.getTime());
		params.setRevocationEnabled(false);
		// Revocation checking was turned off above, so no CRL or OCSP lookup is made.
		PKIXCertPathValidatorResult result = (PKIXCertPathValidatorResult)validator.validate(path, params);
		PublicKey rootPublicKey = result.getPublicKey();
		PublicKey leafPublicKey = leaf.getPublicKey();
		if (!rootPublicKey.equals(leafPublicKey)) {
			Log.e(TAG, "wrong public key returned");
			return false;
		}
		return true;
	}

	/**
	 * Drops the first certificate of a keystore chain and checks the rest, so a keystore chain
	 * must hold exactly four certificates to pass.
	 */
	private boolean verifyCertChains(Certificate[] certs) throws CertificateException, NoSuchAlgorithmException,
			NoSuchProviderException, CertPathValidatorException,
			InvalidAlgorithmParameterException {
		List<X509Certificate> chain = new ArrayList<X509Certificate>();
		for (int i = 1, len = certs.length; i < len; i++) {
			chain.add((X509Certificate)certs[i]);
		}
		return verifyCertChains(chain);
	}

	/**
	 * Generates two attestation key pairs in AndroidKeyStore, an EC-size 224 key and a 512-bit RSA
	 * key, each with a fixed challenge, and checks each returned chain: the structure through
	 * verifyCertChains, the first certificate's signature against the second's key, and the root's
	 * encoded public key against GAKRootPublicKey.
	 */
	private int verifyKeyForJDM() {
		try {
			KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
			// AndroidKeyStore needs load(null) before aliases or chains can be read.
			keyStore.load(null);
			KeyPairGenerator kpg = KeyPairGenerator.getInstance("", "AndroidKeyStore");
			kpg.initialize(new KeyGenParameterSpec.Builder("",
									   KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY)
									   .setKeySize(224)
									   .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_NONE)
									   .setAttestationChallenge("gak_ec_challenge".getBytes())
									   .build());
			kpg.generateKeyPair();
			// A null chain is not checked here; indexing it throws NullPointerException, which is
			// in the catch list and maps to the verification error.
			Certificate[] certs = keyStore.getCertificateChain("");

			if (!verifyCertChains(certs)) {
				return ERR_KEYMASTER_JDM_VERIFICATION;
			}

			((X509Certificate)certs[0]).verify(((X509Certificate)certs[1]).getPublicKey());
			// Index 3 is the root, because verifyCertChains has already required four
			// certificates.
			X509Certificate rootCA = (X509Certificate)certs[3];

			if (Arrays.equals(rootCA.getPublicKey().getEncoded(),
					GAKRootPublicKey) == false) {
				return ERR_KEYMASTER_JDM_NOT_GAK_ROOT;
			}

			// Same checks repeated for an RSA key generated under its own alias, so both key kinds
			// must chain to the expected root.
			KeyGenParameterSpec rsaParameterSpec = new KeyGenParameterSpec.Builder(
					"gak_rsa_alias",
					KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY)
					.setKeySize(512)
					.setSignaturePaddings("", KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
					.setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA1)
					.setAttestationChallenge("gak_rsa_challenge".getBytes()).build();
			java.security.KeyPairGenerator keyPairGenerator = java.security.KeyPairGenerator.getInstance(
					KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
			keyPairGenerator.initialize(rsaParameterSpec);
			keyPairGenerator.generateKeyPair();
			certs = keyStore.getCertificateChain("gak_rsa_alias");
			if (!verifyCertChains(certs)) {
				return ERR_KEYMASTER_JDM_VERIFICATION;
			}
			((X509Certificate)certs[0]).verify(((X509Certificate)certs[1]).getPublicKey());
			rootCA = (X509Certificate)certs[3];

			if(Arrays.equals(rootCA.getPublicKey().getEncoded(), GAKRootPublicKey) == false) {
				return ERR_KEYMASTER_JDM_NOT_GAK_ROOT;
			}

		} catch (NoSuchAlgorithmException | NoSuchProviderException | InvalidAlgorithmParameterException
				| KeyStoreException | CertificateException | IOException | CertPathValidatorException
				| ProviderException | IllegalArgumentException | NullPointerException | SignatureException
				| InvalidKeyException e) {
			// Every listed failure, including signature and null errors, collapses into the single
			// verification error code; only the log keeps the cause.
			Log.e(TAG, e.toString());
			return ERR_KEYMASTER_JDM_VERIFICATION;
		}

		return NOT_ERROR;

	}

	/**
	 * Hex-decodes the string and reads it as little-endian 64-bit values; trailing bytes that do
	 * not fill a whole value are ignored, e.g. 12 bytes give one long.
	 */
	private static long[] decodeLongs(String s) {
		byte[] bs = decodeBytes(s);
		ByteBuffer bb = ByteBuffer.wrap(bs);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		LongBuffer lb = bb.asLongBuffer();
		long[] longs = new long[bs.length / 8];
		lb.get(longs);
		return longs;
	}

	/**
	 * Like decodeLongs but for 32-bit ints; the byte length is divided by 4.
	 */
	private static int[] decodeInts(String s) {
		byte[] bs = decodeBytes(s);
		ByteBuffer bb = ByteBuffer.wrap(bs);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		IntBuffer lb = bb.asIntBuffer();
		int[] ints = new int[bs.length / 4];
		lb.get(ints);
		return ints;
	}

	/**
	 * Like decodeLongs but for 16-bit shorts; the byte length is divided by 2.
	 */
	private static short[] decodeShorts(String s) {
		byte[] bs = decodeBytes(s);
		ByteBuffer bb = ByteBuffer.wrap(bs);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		ShortBuffer lb = bb.asShortBuffer();
		short[] shorts = new short[bs.length / 2];
		lb.get(shorts);
		return shorts;
	}

	/**
	 * Decodes hex text two characters per byte, accepting upper- and lower-case digits, e.g.
	 * "1aF0" gives the bytes 0x1A and 0xF0.
	 */
	private static byte[] decodeBytes(String s) {
		int h, l;
		char[] ch = s.toCharArray();
		// Integer division means a trailing odd character is ignored rather than rejected.
		byte[] us = new byte[s.length()/2];

		for (int i = 0; i < us.length; i++) {
			if (ch[2*i] >= '0' && ch[2*i] <='9')
				h = ch[2*i] - '0';
			else if (ch[2*i] >= 'a' && ch[2*i] <='f')
				h = ch[2*i] - 'a' + 10;
			else if (ch[2*i] >= 'A' && ch[2*i] <='F')
				h = ch[2*i] - 'A' + 10;
			else
				throw new RuntimeException();

			if (ch[2*i+1] >= '0' && ch[2*i+1] <='9')
				l = ch[2*i+1] - '0';
			else if (ch[2*i+1] >= 'a' && ch[2*i+1] <='f')
				l = ch[2*i+1] - 'a' + 10;
			else if (ch[2*i+1] >= 'A' && ch[2*i+1] <='F')
				l = ch[2*i+1] - 'A' + 10;
			else
				throw new RuntimeException();

			// The high digit is shifted into the top four bits, e.g. h=1 and l=10 give 0x1A.
			us[i] = (byte)((h << 4) | l);
		}

		return us;
	}
	/**
	 * Returns the comma-split fields, or null if splitting throws; String.split drops trailing
	 * empty fields, so "0,0," yields two fields, not three.
	 */
	private String[] parsingParam(String param) {
		String[] strParams = null;
		try {
			strParams = param.substring(0, param.length()).split(",");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strParams;
	}
}
