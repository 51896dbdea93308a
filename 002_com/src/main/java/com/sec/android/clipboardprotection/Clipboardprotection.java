/*
 * Decides whether a package may use protected clipboard data, and saves and loads objects to
 * files, encrypting them when SecureStorage is supported. isPackageAllowed finds the package's
 * running processes through getPUid, then runs the native fiveCheck, the native checkProcessInfo
 * and finally the signature-based whitelistCheck, each step gated by its flags. ssSave and ssLoad
 * share one file layout: paths containing "clips" hold plain serialized objects. Other paths get a
 * plaintext copy with suffix "clp", an AES-GCM ciphertext and a 12-byte IV file whose path is
 * derived from the data path, all keyed per uid through SecureStorage. Failures are reported
 * through Clplog.logDSMS.
 */
package com.sec.android.clipboardprotection;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import com.sec.android.securestorage.SecureStorage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Clipboardprotection {

	protected final static String CLP_LOG_TAG = "CLP";
	public static final boolean CLP_USE_READ_PROTECTION = false;
	public static final boolean CLP_USE_WRITE_PROTECTION = false;
	public final static String PKG_BIXBY = "com.samsung.android.bixby.agent";
	public static final int PINFO_CHECK_SUCCESS = 1;
	public static final int PINFO_CHECK_NO_INFO = 2;

	/**
	 * Maps whitelisted package names to the expected Base64 SHA-256 digest of their first signing
	 * certificate, in the form getSignature produces. Packages in bixbyclientpkg also need a
	 * running PKG_BIXBY process that passes fiveCheck.
	 */
	static HashMap<String, String> whitelistedPkg = new HashMap<String, String>();
	static List<String> bixbyclientpkg;
	static{
		whitelistedPkg.put("com.samsung.android.messaging", "KLv+SnuX50aB3FXC+7bMuNbHSWNzP2r2rnTYw6boef0=");
		bixbyclientpkg = new ArrayList<String>();
		bixbyclientpkg.add("com.samsung.android.messaging");
	}

	/**
	 * Per-package digests that checkSignature accepts when the uid does not share a signature with
	 * uid 1000.
	 */
	static HashMap<String, String> signaturelist = new HashMap<String, String>();
	static {
		signaturelist.put("com.samsung.android.contacts", "KLv+SnuX50aB3FXC+7bMuNbHSWNzP2r2rnTYw6boef0=");
	}

	/**
	 * Native checks keyed by pid; checkProcessInfo treats only PINFO_CHECK_SUCCESS as a pass and
	 * logs PINFO_CHECK_NO_INFO differently from any other code.
	 */
	private static native boolean jniCLPfivecheck(long inputpid);
	private static native int jniCLPcheckPinfo(long inputpid, String inputpkg, long inputpuid);
	private static native void jniCLPstorePinfo(long inputpid, String inputpkg, long inputpuid);

	public static boolean isPackageAllowed(boolean inputcheck, boolean fivecheck, boolean read, String packageName, Context mContext) {
		
		Log.d(CLP_LOG_TAG, "CLP check start for pkg " + packageName);

		// A package with no running process is denied at once, before any other check.
		List<List<Integer>> clpPUid = getPUid(packageName, mContext);
		if (clpPUid == null) return false;
		boolean clpCheck = false;

		// FIVE first check
		if(fivecheck){
			// With fivecheck, at least one of the package's processes must pass fiveCheck; if it
			// passes and inputcheck is false, clpCheck stays true and the whitelist is skipped.
			for(int i = 0; i < clpPUid.size() && !clpCheck; i++)
				clpCheck = fiveCheck(clpPUid.get(i).get(0), packageName);
			if (!clpCheck) return false;
		}

		if (inputcheck) {
			// Reset so that a fiveCheck pass does not count as a process-info pass; any process
			// passing checkProcessInfo is enough, and otherwise the whitelist decides. The read
			// flag is only logged.
			clpCheck = false;
			for(int i = 0; i < clpPUid.size() && !clpCheck; i++) {
				clpCheck = checkProcessInfo(clpPUid.get(i).get(0), clpPUid.get(i).get(1), packageName, "policyobserver");
			}
		}

		// IM white list check
		if(!clpCheck)
			clpCheck = whitelistCheck(mContext, packageName, fivecheck, clpPUid);

		Log.d(CLP_LOG_TAG, "CLP isPackageAllowedCLP, packageName : " + packageName + ", isAllowed : "+clpCheck+", isRead : "+read);

		return clpCheck;
	}

	public static boolean checkProcessInfo(int pid, int uid, String pkgName, String user) {
		Log.i(CLP_LOG_TAG, "Check process info start.");
		// The Java signature is (pid, uid, pkgName), but the native call takes pid, package, then
		// uid.
		int res = jniCLPcheckPinfo(pid, pkgName, uid);

		if (res == PINFO_CHECK_SUCCESS) {
			return true;
		} else {
			// Failures from "binder" callers are not logged; other callers log ATTACK_NOINFO for
			// PINFO_CHECK_NO_INFO and ATTACK_TIMEOUT for any other code.
			if (!user.equals("binder")) {
				if (res == PINFO_CHECK_NO_INFO) {
					Clplog.logDSMS(Clplog.ATTACK, Clplog.ATTACK_NOINFO + "/" + pkgName + "/" + user);
				} else {
					Clplog.logDSMS(Clplog.ATTACK, Clplog.ATTACK_TIMEOUT + "/" + pkgName + "/" + user);
				}
			}
		}
		return false;	
	}

	public static void storePinfo(int pid, int uid, String pkgName) {
		// Argument order differs from the Java signature: the package comes before the uid.
		jniCLPstorePinfo(pid, pkgName, uid);
	}

	// get process pid and puid
	public static List<List<Integer>> getPUid(String pkgName, Context mContext) {
		// Each running process whose pkgList contains the name adds one [pid, uid] pair, and the
		// break keeps it to one pair per process. For example, two matching processes give [[pidA,
		// uidA], [pidB, uidB]]. Returns null rather than an empty list when nothing matches or the
		// process list is null.
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> infos = activityManager.getRunningAppProcesses();
		List<List<Integer>> allList = new ArrayList<List<Integer>>();
		boolean searched = false;
		if (infos != null) {
			for (RunningAppProcessInfo processInfo : infos) {
				for (int i = 0; i < processInfo.pkgList.length; i++) {
					if (processInfo.pkgList[i].equals(pkgName)) {
						List<Integer> puidList = new ArrayList<Integer>();
						puidList.add(processInfo.pid);
						puidList.add(processInfo.uid);
						allList.add(puidList);
						searched = true;
						break;
					}
				}
			}
		}
		if(searched)
			return allList;
		Log.e(CLP_LOG_TAG, "get process puid null." );
		return null;
	}

	// get signature
	public static String getSignature(Context mContext, String pkgname){

		// Hashes only the first signing certificate with SHA-256 and Base64-encodes it. trim drops
		// the line break that Base64.DEFAULT appends, so the result matches the stored digest
		// strings.
		PackageManager pm = mContext.getPackageManager();
		String cert = null;
		try {
			PackageInfo packageInfo = pm.getPackageInfo(pkgname, PackageManager.GET_SIGNATURES);
			Signature certSignature = packageInfo.signatures[0];
			MessageDigest msgDigest = MessageDigest.getInstance("SHA256");

			msgDigest.update(certSignature.toByteArray());
			cert = Base64.encodeToString(msgDigest.digest(), Base64.DEFAULT);
		} catch (Exception e) {
			Log.e(CLP_LOG_TAG,"signature : " + e.getMessage());
		}
		return cert.trim();
	}

	// corresponding signature check
	public static boolean checkSignature(Context mContext, int uid, String pkgname) {

		// A null context denies. Otherwise the uid passes if it shares a signature with uid 1000,
		// or if signaturelist has an entry for the package equal to getSignature's digest.
		if (mContext == null) {
			Log.e(CLP_LOG_TAG, "Signature check context null.");
			return false;
		}
		if (mContext.getPackageManager().checkSignatures(1000, uid) == PackageManager.SIGNATURE_MATCH)
			return true;
		String svalue = signaturelist.get(pkgname);
		if(svalue != null) if(getSignature(mContext, pkgname).equals(svalue)) return true; 
		
		Log.e(CLP_LOG_TAG, "Signature check not approved permission.");
		return false;
	}

	// IM package whitelist check
	public static boolean whitelistCheck(Context mContext, String pkgname, boolean fiveCheckdone, List<List<Integer>> clpPUid){

		Log.i(CLP_LOG_TAG, "whitelist check start.");
		// Only packages listed in whitelistedPkg with a matching certificate digest can pass.
		String svalue = whitelistedPkg.get(pkgname);
		if(svalue == null) return false;

		if(getSignature(mContext, pkgname).equals(svalue)){
			boolean clpCheck = false;
			// If isPackageAllowed did not already run fiveCheck, one of the caller's processes
			// must pass it here.
			if (!fiveCheckdone) {
				for(int i = 0; i < clpPUid.size() && !clpCheck; i++)
					clpCheck = fiveCheck(clpPUid.get(i).get(0), pkgname);
				if (!clpCheck) return false;
			}

			for (int i = 0; i < bixbyclientpkg.size(); i++) {
				if (bixbyclientpkg.get(i).equals(pkgname)) {
					// A listed package also needs a running PKG_BIXBY process that passes
					// fiveCheck; having no such process denies.
					List<List<Integer>> bclpPUid = getPUid(PKG_BIXBY, mContext);
					if (bclpPUid == null) return false;
					clpCheck = false;
					for (int j = 0; j < bclpPUid.size() && !clpCheck; j++)
						clpCheck = fiveCheck(bclpPUid.get(j).get(0), PKG_BIXBY);
					if(!clpCheck) return false;
					break;
				}
			}
			Log.i(CLP_LOG_TAG, "whitelist check end.");
			return true;
		}
		Log.e(CLP_LOG_TAG, "whitelist signing check fail.");
		return false;
	}

	public static boolean fiveCheck(int pid, String pkgname){

		// The native result is returned unchanged; a failure is also recorded through Clplog and
		// Log.
		boolean fiveresult = jniCLPfivecheck(pid);
		if(!fiveresult){
			Clplog.logDSMS(Clplog.FIVE, Clplog.FIVE_FAIL + "/" + pkgname);
			Log.e(CLP_LOG_TAG, "FIVE : integrity value is not normal -"+pkgname);
		}
		return fiveresult;
	}

	public static boolean ssSave(String file, Object obj, int clpUid) {

		Log.i(CLP_LOG_TAG, "SS encryption start.");
		ObjectOutputStream oos = null;
		FileOutputStream fos = null;

		// res starts true and is cleared when SecureStorage is unsupported, on a key-store error
		// or on any exception; the encrypted write in finally runs only while it is still true.
		boolean res = true;
		try {
			fos = new FileOutputStream(file);

			// "clips" paths are written as plain serialized objects, with no key or IV.
			if (file.contains("clips")) {
				oos = new ObjectOutputStream(fos);
				oos.writeObject(obj);
			} else {
				boolean ssis = false;
				byte[] iv = new byte[12];
				byte[] key = null;

				SecureStorage ss = null;
				String pIdString = String.valueOf(clpUid);
				SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");

				try {
					ssis = SecureStorage.isSupported();
					if (ssis == true) {
						// A plaintext copy with suffix "clp" is written first; ssLoad reads it
						// back when SecureStorage fails.
						FileOutputStream nonencryptedfos = new FileOutputStream(file+"clp");
						oos = new ObjectOutputStream(nonencryptedfos);
						oos.writeObject(obj);
						nonencryptedfos.close();

						ss = new SecureStorage();
						key = ss.getByteArray("clpkey"+pIdString);
					} else {
						res = false;
					}
				} catch (SecureStorage.SecureStorageException e) {
					// This message is taken to mean no key exists yet for this uid. A new 256-bit
					// AES key is generated and stored under "clpkey"+uid so that later loads find
					// it.
					if("Error: input data are incorrect".equals(e.getMessage())){
						Log.d(CLP_LOG_TAG, "SS : No key, make key, not error - " + e.getMessage());
						KeyGenerator keygen = KeyGenerator.getInstance("AES");
						keygen.init(256, sr);
						SecretKey sk = keygen.generateKey();
						key = sk.getEncoded();
						ss.put("clpkey"+pIdString, key);
					} else {
						Log.e(CLP_LOG_TAG, "SS : " + e.getMessage());
						Clplog.logDSMS(Clplog.SS, Clplog.SS_WRITE_FAIL + "/" + e.getMessage());
						res = false;
					}
				} finally {
					// The encryption runs in finally so that it also follows the key-creation path
					// in the catch block.
					if (ssis == true && res == true){
						sr.nextBytes(iv);
						String clpIvPath = "";
						int count = 0;
						// The IV path is the data path up to and including its fourth '/', plus
						// "iv": "/data/a/b/c/file" gives "/data/a/b/iv". A path with fewer slashes
						// keeps its full length. Each save writes a fresh random 12-byte IV there.
						for (int i=0; i<file.length(); i++) {
							clpIvPath += file.charAt(i);
							if(file.charAt(i) == '/') count++;
							if(count == 4) break;
						}
						clpIvPath += "iv";
						BufferedOutputStream buos = new BufferedOutputStream(new FileOutputStream(clpIvPath));

						buos.write(iv);
						buos.flush();
						buos.close();

						// The object is serialized fully in memory, then encrypted with AES-GCM
						// and a 128-bit tag directly into fos.
						Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
						SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
						GCMParameterSpec parameterSpec = new GCMParameterSpec(128, iv);
						aes.init(Cipher.ENCRYPT_MODE, skeySpec, parameterSpec);
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						ObjectOutputStream out = new ObjectOutputStream(bos);
						out.writeObject(obj);
						out.flush();

						byte[] p_byte = bos.toByteArray();
						CipherOutputStream cos = new CipherOutputStream(fos, aes);
						cos.write(p_byte);
						cos.flush();
						cos.close();
						bos.close();
						out.close();
					}
				}
			}
			fos.close();
		} catch (Exception e) {
			Log.e(CLP_LOG_TAG, e.getMessage());
			res = false;
		}
		Log.i(CLP_LOG_TAG, "SS encryption end.");

		return res;
	}

	public static Object ssLoad(File file, int clpUid) {

		Log.i(CLP_LOG_TAG, "SS decryption start.");
		// Any exception, including a missing data, IV or fallback file, yields null.
		Object result = null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = new FileInputStream(file);

			// Same rule as ssSave: "clips" paths are read as plain serialized objects.
			if (file.getPath().contains("clips")) {
				ois = new ObjectInputStream(fis);
				result = ois.readObject();
			} else {
				try{
					if (SecureStorage.isSupported()) {
						SecureStorage ss = new SecureStorage();
						String pIdString = String.valueOf(clpUid);
						byte[] key = ss.getByteArray("clpkey"+pIdString);

						String clpIvPath = "";
						int count = 0;
						// Rebuilds the IV path with the same fourth-'/' rule as ssSave; the two
						// must stay in step for decryption to use the right IV.
						for(int i=0; i<file.getPath().length(); i++){
							clpIvPath += file.getPath().charAt(i);
							if(file.getPath().charAt(i) == '/') count++;
							if(count == 4) break;
						}
						clpIvPath += "iv";
						FileInputStream ivFis = new FileInputStream(clpIvPath);
						BufferedInputStream buis = new BufferedInputStream(ivFis);
						byte[] iv = new byte[12];
						buis.read(iv, 0, iv.length);
						buis.close();

						Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
						SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
						GCMParameterSpec parameterSpec = new GCMParameterSpec(128, iv);

						aes.init(Cipher.DECRYPT_MODE, skeySpec, parameterSpec);

						CipherInputStream cis = new CipherInputStream(fis, aes);
						// Decrypted bytes are collected one at a time, then copied into an array
						// for deserialization.
						ArrayList<Byte> values = new ArrayList<Byte>();
						int nextByte;

						while ((nextByte = cis.read()) != -1) {
							values.add((byte) nextByte);
						}

						byte[] objectByte = new byte[values.size()];

						for(int i=0; i<objectByte.length; i++) {
							objectByte[i] = (byte)values.get(i);
						}

						cis.close();

						ByteArrayInputStream bis = new ByteArrayInputStream(objectByte);
						ObjectInputStream in = new ObjectInputStream(bis);
						Object resultObject = in.readObject(); 
						result = resultObject;
						bis.close();
						in.close();
					} else {
						// Without SecureStorage support, the file is read as a plain serialized
						// object.
						ois = new ObjectInputStream(fis);
						result = ois.readObject();
					}
				}catch(SecureStorage.SecureStorageException e){
					// On a key-store error, reads the plaintext copy with suffix "clp" that ssSave
					// wrote beside the file.
					Log.e(CLP_LOG_TAG, "SS : " + e.getMessage());
					Clplog.logDSMS(Clplog.SS, Clplog.SS_READ_FAIL + "/" + e.getMessage());
					File safecopy = new File(file.getPath()+"clp");
					FileInputStream safefis = new FileInputStream(safecopy);
					ois = new ObjectInputStream(safefis);
					result = ois.readObject();
				}
			}
		} catch (Exception e) {
			Log.e(CLP_LOG_TAG, e.getMessage());
			result = null;
		}
		Log.i(CLP_LOG_TAG, "SS decryption end.");
		return result;
	}
}
