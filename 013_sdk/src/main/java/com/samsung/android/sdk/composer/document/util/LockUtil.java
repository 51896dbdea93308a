/*
 * Locks and unlocks a document file in place using a per-file random AES key that is itself
 * wrapped by a key derived from a password. encrypt reads the existing end tag first, encrypts the
 * whole file into a temporary copy, appends a new end tag holding the plaintext size, salt, IV and
 * wrapped key, and then renames the copy over the original. The decrypt methods reverse this by
 * reading those values from the encrypted file's tag. They unwrap the file key, stream-decrypt the
 * file and truncate the output to the stored size. They then copy reminder data and times back
 * into the restored file's own tag.
 */
package com.samsung.android.sdk.composer.document.util;

import android.util.Log;

import com.samsung.android.sdk.composer.document.exception.SpenSDocInvalidPasswordException;
import com.samsung.android.sdk.composer.document.exception.SpenSDocUnsupportedFileException;
import com.samsung.android.sdk.composer.document.exception.SpenSDocUnsupportedVersionException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;

public class LockUtil {

    private static final String TAG = "SpenSDocLockUtil";

    /**
     * Used as the length of both the random file key and the password-derived key, so the unwrap
     * in decrypt only works while both sides agree on it.
     */
    private static final int CIPHER_KEY_BIT_LENGTH = 256;
    /**
     * Chunk size for streaming file bytes through the cipher in both directions.
     */
    private static final int CIPHER_BUF_SIZE = 4096;
    /**
     * The PBKDF2 iteration count is not written into the tag, which stores only size, salt, IV and
     * wrapped key. Changing it, or the key length, makes files locked earlier impossible to
     * unlock.
     */
    private static final int CIPHER_INTERATION_COUNT = 4000;

    /**
     * A null path or password gives IllegalArgumentException and a missing file gives IOException.
     * The existing end tag must parse before anything is written, so an unsupported file or
     * version aborts while the original is untouched.
     */
    public static void encrypt(String path, String password)
            throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException {
        Log.d(TAG, "encrypt() - [" + LogUtil.logPath(path) + "] start");
        if (path == null || password == null) {
            throw new IllegalArgumentException("lock() - invalid argument");
        }
        File file = new File(path);
        if (!file.exists()) {
            throw new IOException("encrypt() - the file isn't exist");
        }
        // get EndTag instance
        EndTagUtil endTagUtil = new EndTagUtil(null);

        // Parse existing end tag info
        endTagUtil.parse(path, true);

        // generating key
        KeyGenerator keygen = null;
        try {
            keygen = KeyGenerator.getInstance("AES");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("encrypt() - invalid state 1");
        }
        keygen.init(CIPHER_KEY_BIT_LENGTH);
        // A fresh file key is generated on every call, so locking the same content twice with the
        // same password produces different ciphertext and a different wrapped key.
        SecretKey FEK = keygen.generateKey();

        // ciphering file by key
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("encrypt() - invalid state 2");
        } catch (NoSuchPaddingException e) {
            throw new IllegalStateException("encrypt() - invalid state 3");
        }

        // generating IV
        SecureRandom sr = new SecureRandom();
        // The IV is one cipher block, which is 16 bytes for AES. The same IV is later used to wrap
        // the file key and is stored once in the tag, and decrypt uses it for both unwrapping and
        // file decryption, so the two uses must stay paired.
        byte[] iv = new byte[cipher.getBlockSize()];
        sr.nextBytes(iv);
        IvParameterSpec ivParams = new IvParameterSpec(iv);
        try {
            cipher.init(Cipher.ENCRYPT_MODE, FEK, ivParams);
        } catch (InvalidKeyException e) {
            throw new IllegalStateException("encrypt() - invalid state 4");
        } catch (InvalidAlgorithmParameterException e) {
            throw new IllegalStateException("encrypt() - invalid state 5");
        }

        String tmpPath = path + ".tmp";
        File tmpFile = new File(tmpPath);
        // A failed delete is only logged, because opening a FileOutputStream on the path truncates
        // any leftover content anyway.
        if (tmpFile.exists() && !tmpFile.delete()) {
            Log.d(TAG, "encrypt() - fail to delete temporary file. [" + LogUtil.logPath(tmpPath) + "]");
        }

        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(path);
            fos = new FileOutputStream(tmpFile);
        } catch (FileNotFoundException e) {
            if (fis != null) {
                fis.close();
            }
            if (fos != null) {
                fos.close();
            }
            throw new IllegalStateException("lock() - invalid state 6");
        }

        // Closing the CipherOutputStream emits the final padded block, so the ciphertext is always
        // a multiple of 16 bytes. A 10000-byte file is an exact multiple and still gains a full
        // padding block, giving 10016 bytes.
        CipherOutputStream cos = new CipherOutputStream(fos, cipher);
        byte[] block = new byte[CIPHER_BUF_SIZE];
        int i;
        try {
            // The whole original file is encrypted, including the end tag parsed above, so the
            // decrypted output later carries its own tag again.
            while ((i = fis.read(block)) != -1) {
                cos.write(block, 0, i);
            }
            cos.close();
        } catch (IOException e) {
            cos.close();
            fis.close();
            fos.close();
            throw e;
        } finally {
            try {
                cos.close();
                fis.close();
                fos.close();
            } catch (IOException e) {
                Log.e(TAG, "encrypt() - fail to close lock stream.");
            }
        }
        // generating salt
        SecureRandom usr = new SecureRandom();
        // A new 32-byte salt per lock means the same password derives a different wrapping key
        // each time; the salt goes into the tag for decrypt.
        byte[] salt = new byte[32];
        usr.nextBytes(salt);
        KeySpec keySpec = new PBEKeySpec(password.toCharArray(), salt, CIPHER_INTERATION_COUNT,
                CIPHER_KEY_BIT_LENGTH);
        SecretKeyFactory skf = null;
        SecretKey key = null;
        try {
            skf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("encrypt() - invalid state 7");
        }
        try {
            key = skf.generateSecret(keySpec);
        } catch (InvalidKeySpecException e) {
            throw new IllegalStateException("encrypt() - invalid state 8");
        }

        // wrapping the file key with the password key
        byte[] output = null;
        try {
            // The same Cipher object is re-initialized for wrapping, which discards its previous
            // state. The file encryption therefore has to be fully finished and its streams closed
            // before this point.
            cipher.init(Cipher.WRAP_MODE, key, ivParams);
        } catch (InvalidKeyException e) {
            throw new IllegalStateException("encrypt() - invalid state 9");
        } catch (InvalidAlgorithmParameterException e) {
            throw new IllegalStateException("encrypt() - invalid state 10");
        }
        try {
            // Wrapping a 32-byte AES key under CBC with PKCS7 adds a full padding block, so the
            // stored wrapped key is 48 bytes.
            output = cipher.wrap(FEK);
        } catch (IllegalBlockSizeException e) {
            throw new IllegalStateException("encrypt() - invalid state 11");
        } catch (InvalidKeyException e) {
            throw new IllegalStateException("encrypt() - invalid state 12");
        }

        // The length is read before the rename below, so it is the plaintext size of the original
        // file, not the ciphertext size. decrypt uses it to cut off the padding.
        int originalSize = (int) file.length();

        // store encryption information to the sdoc tag file
        endTagUtil.setEncryptionInfo(originalSize, salt, iv, output);

        // set time
        endTagUtil.setCreatedTime(endTagUtil.getCreatedTime());
        endTagUtil.setModifiedTime(endTagUtil.getModifiedTime());

        // The new tag is written to its own file, path plus ".tmp.tag", and then appended byte for
        // byte to the encrypted temporary file.
        String tagPath = tmpPath + ".tag";
        endTagUtil.writeBytes(tagPath, false);

        // The locked layout is the ciphertext immediately followed by the new end tag. The
        // original path is not touched until the rename that follows, so failures up to here leave
        // it as it was.
        concatFile(tmpPath, tagPath);
        forceRenameTo(tmpPath, path);
        File tmpTagFile = new File(tagPath);
        // The leftover tag file is already merged into the locked file, so failing to delete it is
        // only logged.
        if (tmpTagFile.exists() && !tmpTagFile.delete()) {
            Log.d(TAG, "encrypt() - fail to delete temporary tag file. [" + LogUtil.logPath(tagPath) + "]");
        }
        Log.d(TAG, "encrypt end");
    }

    /**
     * Unlocks in place. A file whose tag says it is not encrypted is left alone and the call
     * returns quietly. Otherwise the plaintext goes to path plus ".tmp", is checked, and only then
     * replaces the encrypted file.
     */
    public static void decrypt(String path, String password) throws IOException, SpenSDocUnsupportedFileException,
            SpenSDocUnsupportedVersionException, SpenSDocInvalidPasswordException {
        Log.d(TAG, "decrypt() - [" + LogUtil.logPath(path) + "] start");
        String tmpPath = path + ".tmp";

        EndTagUtil endTagUtil = new EndTagUtil(null);
        endTagUtil.parse(path, true);
        if (!endTagUtil.isEncrypted()) {
            return;
        }
        decrypt(path, tmpPath, password);
        File tmpFile = new File(tmpPath);
        if (!tmpFile.exists()) {
            throw new SpenSDocInvalidPasswordException("decrypt() - Invalid password.");
        }
        endTagUtil = new EndTagUtil(null);
        try {
            // Parsing the decrypted output's end tag acts as the password check. Output from a
            // wrong key has no valid tag, so the unsupported-file error is mapped to an
            // invalid-password error, the temporary file is removed and the encrypted original
            // stays in place.
            endTagUtil.parse(tmpPath, true);
        } catch (SpenSDocUnsupportedFileException e) {
            if (!tmpFile.delete()) {
                Log.d(TAG, "decrypt() - fail to delete temporary file. [" + LogUtil.logPath(tmpFile.getPath()) + "]");
            }
            throw new SpenSDocInvalidPasswordException("decrypt() - Invalid password.");
        }
        forceRenameTo(tmpPath, path);
        Log.d(TAG, "decrypt end");
    }

    /**
     * Decrypts srcPath into destPath and leaves srcPath unchanged. The two paths must differ,
     * because destPath is opened for writing, and so truncated, before srcPath is read. A source
     * that isn't marked encrypted gives IllegalStateException.
     */
    public static void decrypt(String srcPath, String destPath, String password)
            throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException,
            SpenSDocInvalidPasswordException {
        Log.d(TAG, "decrypt2() - [" + LogUtil.logPath(srcPath) + "] start");

        if (srcPath == null || password == null) {
            throw new IllegalArgumentException("decrypt2() - invalid argument");
        }
        File file = new File(srcPath);
        if (!file.exists()) {
            throw new IOException("decrypt2() - the file isn't exist");
        }

        // get EndTag instance
        EndTagUtil endTagUtil = new EndTagUtil(null);

        // Parse existing end tag info
        endTagUtil.parse(srcPath, true);
        if (!endTagUtil.isEncrypted()) {
            throw new IllegalStateException("decrypt2() - this file is not locked");
        }

        // get keys and password to unlock
        byte[] salt = endTagUtil.getEncryptionSalt();
        byte[] iv = endTagUtil.getEncryptionIv();
        byte[] inputKey = endTagUtil.getEncryptionKey();

        // The derivation must use the same iteration count and key length as encrypt, since
        // neither is stored with the file.
        KeySpec keySpec = new PBEKeySpec(password.toCharArray(), salt, CIPHER_INTERATION_COUNT,
                CIPHER_KEY_BIT_LENGTH);
        SecretKeyFactory skf = null;
        SecretKey key = null;
        try {
            skf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            key = skf.generateSecret(keySpec);
        } catch (NoSuchAlgorithmException e) {
            // In this method every cryptographic failure, including a missing algorithm, is
            // reported as an invalid password rather than as a state error.
            throw new SpenSDocInvalidPasswordException("decrypt2() - fail1. [" + e.toString() + "]");
        } catch (InvalidKeySpecException e) {
            throw new SpenSDocInvalidPasswordException("decrypt2() - fail2. [" + e.toString() + "]");
        }

        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        } catch (NoSuchAlgorithmException e) {
            throw new SpenSDocInvalidPasswordException("decrypt2() - fail3. [" + e.toString() + "]");
        } catch (NoSuchPaddingException e) {
            throw new SpenSDocInvalidPasswordException("decrypt2() - fail4. [" + e.toString() + "]");
        }

        // decipher EFK
        IvParameterSpec ivParams = new IvParameterSpec(iv);
        try {
            cipher.init(Cipher.UNWRAP_MODE, key, ivParams);
        } catch (InvalidAlgorithmParameterException e) {
            throw new SpenSDocInvalidPasswordException("decrypt2() - fail5. [" + e.toString() + "]");
        } catch (InvalidKeyException e) {
            throw new SpenSDocInvalidPasswordException("decrypt2() - fail6. [" + e.toString() + "]");
        }
        // try unlocking
        Key FEK = null;
        try {
            // A wrong password yields a wrong wrapping key. The unwrapped bytes then normally fail
            // the padding check here and surface as an invalid-password error.
            FEK = cipher.unwrap(inputKey, "AES", Cipher.SECRET_KEY);
        } catch (InvalidKeyException e) {
            throw new SpenSDocInvalidPasswordException("decrypt2() - fail7. [" + e.toString() + "]");
        } catch (NoSuchAlgorithmException e) {
            throw new SpenSDocInvalidPasswordException("decrypt2() - fail8. [" + e.toString() + "]");
        }

        // deciphering file by FEK
        try {
            // The cipher is re-initialized once more, now with the recovered file key and the same
            // IV, to decrypt the file body.
            cipher.init(Cipher.DECRYPT_MODE, FEK, ivParams);
        } catch (InvalidKeyException e) {
            throw new SpenSDocInvalidPasswordException("decrypt2() - fail9. [" + e.toString() + "]");
        } catch (InvalidAlgorithmParameterException e) {
            throw new SpenSDocInvalidPasswordException("decrypt2() - fail10. [" + e.toString() + "]");
        }

        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(srcPath);
            fos = new FileOutputStream(destPath);
        } catch (FileNotFoundException e) {
            if (fis != null) {
                fis.close();
            }
            if (fos != null) {
                fos.close();
            }
            throw new IOException("decrypt2() - fail11. [" + e.toString() + "]");
        }

        // This is the plaintext length recorded by encrypt, and it is the exact number of bytes
        // written to destPath.
        int originalSize = endTagUtil.getEncryptionSize();
        Log.d(TAG, "decrypt2() - working.. [" + fis.available() + "], [" + originalSize + "]");
        CipherBlockInputStreamUtil bis = new CipherBlockInputStreamUtil(fis, originalSize);
        CipherInputStream cis = new CipherInputStream(bis, cipher);
        byte[] block = new byte[CIPHER_BUF_SIZE];
        int totalSize = 0;
        try {
            int readSize;
            while ((readSize = cis.read(block, 0, CIPHER_BUF_SIZE)) != -1) {
                totalSize += readSize;
                // This caps the output at the stored size. With a size of 10000 and full 4096-byte
                // reads, the totals run 4096, 8192 and then 12288, which exceeds 10000. The last
                // write is then 10000 - 8192 = 1808 bytes and the loop stops.
                if (totalSize > originalSize) {
                    readSize = originalSize - (totalSize - readSize);
                    fos.write(block, 0, readSize);
                    break;
                }
                fos.write(block, 0, readSize);
            }
        } catch (IOException e) {
            // The error is rethrown with context. The finally block still closes all four streams,
            // each in its own try so one failed close doesn't skip the rest.
            throw new IOException("decrypt2() - fail12. [" + e.toString() + "]");
        } finally {
            if (cis != null) {
                try {
                    cis.close();
                } catch (IOException e) {
                    Log.e(TAG, "decrypt2() - fail to close unlock stream.(CipherInputStream)");
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    Log.e(TAG, "decrypt2() - fail to close unlock stream.(SDocCipherBlockInputStream)");
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Log.e(TAG, "decrypt2() - fail to close unlock stream.(FileInputStream)");
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.e(TAG, "decrypt2() - fail to close unlock stream.(FileOutputStream)");
                }
            }
        }

        File destFile = new File(destPath);
        if (!destFile.exists()) {
            throw new IOException("decrypt2() - the destFile isn't exist");
        }

        // get EndTag instance
        EndTagUtil destEndTagUtil = new EndTagUtil(null);

        // Parse existing end tag info
        destEndTagUtil.parse(destPath, true);

        // set reminder data
        java.util.ArrayList<ReminderDataUtil> reminder = endTagUtil.getReminderData();
        destEndTagUtil.setReminderData(reminder);

        // set time
        destEndTagUtil.setCreatedTime(endTagUtil.getCreatedTime());
        destEndTagUtil.setModifiedTime(endTagUtil.getModifiedTime());

        destEndTagUtil.update(destPath);
        Log.d(TAG, "decrypt2 end");
    }

    /**
     * Renames the file curPath to the file newPath. If newPath already exists, it is deleted (recursively for a
     * directory) and replaced.
     */
    private static void forceRenameTo(String curPath, String newPath) throws IOException {
        // Null arguments are only logged and the method returns normally, so the caller continues
        // as if the rename had happened.
        if (curPath == null || newPath == null) {
            Log.i(TAG, "forceRenameTo() - Invalid argument.");
            return;
        }
        File curPathFile = new File(curPath);
        if (!curPathFile.exists()) {
            throw new IOException("forceRenameTo() - Fail to get current path File. [" + LogUtil.logPath(curPath) + "]");
        }

        File newPathFile = new File(newPath);
        if (newPathFile.exists()) {
            // Renaming a file onto itself is a no-op. Without this check the existing target,
            // which is the file itself, would be deleted first.
            if (curPathFile.equals(newPathFile)) {
                return;
            } else {
                deleteFile(newPathFile);
            }
        }

        // File.renameTo reports failure only through its boolean, so a false result is turned into
        // an IOException here.
        if (!curPathFile.renameTo(newPathFile)) {
            throw new IOException("forceRenameTo() - Cannot rename temp file [" + LogUtil.logPath(curPath) + "] to [" + LogUtil.logPath(newPath) + "]");
        }
    }

    /**
     * Appends the whole content of extraFile to the end of baseFile.
     * If either file does not exist, throws IOException.
     */
    private static void concatFile(String baseFilePath, String extraFilePath) throws IOException {
        File baseFile = new File(baseFilePath);
        if (!baseFile.exists()) {
            throw new IOException("concatFile() - Fail to load base file. [" + LogUtil.logPath(baseFilePath) + "]");
        }

        File extraFile = new File(extraFilePath);
        if (!extraFile.exists()) {
            throw new IOException("concatFile() - Fail to load extra file. [" + LogUtil.logPath(extraFilePath) + "]");
        }

        RandomAccessFile baseRaf = new RandomAccessFile(baseFilePath, "rw");
        RandomAccessFile extraRaf = new RandomAccessFile(extraFilePath, "rw");

        int temp;
        try {
            // Seeking to the current length makes the writes an append, leaving the base file's
            // existing bytes as they are.
            baseRaf.seek(baseRaf.length());
            while ((temp = extraRaf.read()) != -1) {
                baseRaf.write(temp);
            }
        } finally {
            // Both files are closed even when a read or write fails part way.
            baseRaf.close();
            extraRaf.close();
        }
    }

    /**
     * Deletes a file, or a directory and everything under it. Children go first because
     * File.delete fails on a non-empty directory. If listFiles returns null, the children are
     * skipped and the final delete then fails with IOException; any failed delete aborts the
     * remaining work.
     */
    private static void deleteFile(File dir) throws IOException {
        if (dir.isDirectory()) {
            File[] list = dir.listFiles();
            if (list != null) {
                for (File child : list) {
                    deleteFile(child);
                }
            }
        }
        if (!dir.delete()) {
            throw new IOException("Fail to delete [" + LogUtil.logPath(dir.getPath()) + "]");
        }
    }
}
