/*
 * Stand-in for the device's secure storage client com.sec.android.securestorage.SecureStorage
 * (values kept by the trusted execution environment), which this machine lacks; only the members
 * 002's clipboard protection calls. Values are kept in this process's memory, by name, for as
 * long as it runs. Reading a name never stored fails the way the device reports it.
 */
package com.sec.android.securestorage;

import java.util.concurrent.ConcurrentHashMap;

public class SecureStorage {
    private static final ConcurrentHashMap<String, byte[]> sValues = new ConcurrentHashMap<>();

    public static class SecureStorageException extends Exception {
        public SecureStorageException(String message) {
            super(message);
        }
    }

    public static boolean isSupported() {
        return true;
    }

    public byte[] getByteArray(String name) throws SecureStorageException {
        byte[] value = sValues.get(name);
        if (value == null) {
            throw new SecureStorageException("Error: input data are incorrect");
        }
        return value.clone();
    }

    public boolean put(String name, byte[] value) throws SecureStorageException {
        if (name == null || value == null) {
            throw new SecureStorageException("Error: input data are incorrect");
        }
        sValues.put(name, value.clone());
        return true;
    }
}
