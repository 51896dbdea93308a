/*
 * Holds processor settings as an insertion-ordered string map and converts typed values to and
 * from strings through marshalers found by type. Each key pairs a name with a type: get looks up
 * the string by name and unmarshals it, and set marshals the value and stores it after rejecting
 * characters that would break the flat form. flatten joins the entries as key=value pairs
 * separated by ';'. unflatten replaces the whole map by parsing that form back, so values stored
 * through set survive a round trip.
 */
package com.samsung.android.sdk.camera.impl.internal;

import android.text.TextUtils;
import android.util.Size;

import com.samsung.android.sdk.camera.internal.SDKUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public final class NativeProcessorParameters {

    /**
     * Typed key: the hash is computed once from the name and the type reference, and equality
     * needs a matching hash, name and raw type.
     */
    public static final class Key<T> {
        private final Class<T> rawType;
        private final TypeReferenceForSDK<T> typeReference;
        private final String name;
        private final int hash;

        public Key(String name, Class<T> type) {
            rawType = type;
            typeReference = TypeReferenceForSDK.createSpecializedTypeReference(type);
            this.name = name;
            this.hash = this.name.hashCode() ^ this.typeReference.hashCode();
        }

        public Key(String name, TypeReferenceForSDK<T> typeReference) {
            this.name = name;
            // The raw type comes from the type reference through an unchecked cast, so it matches
            // whatever that reference reports.
            this.rawType = (Class<T>) typeReference.getRawType();
            this.typeReference = typeReference;
            this.hash = this.name.hashCode() ^ this.typeReference.hashCode();
        }

        public final String getName() {
            return name;
        }

        @Override
        public final int hashCode() {
            return hash;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            // Comparing hashes first rejects most unequal objects cheaply, before the instanceof
            // check and the field comparison.
            if (o == null || this.hashCode() != o.hashCode()) {
                return false;
            }

            if (!(o instanceof Key)) {
                return false;
            }

            @SuppressWarnings("unchecked")
            Key<T> lhs = (Key<T>) o;

            return name.equals(lhs.name) && rawType.equals(lhs.rawType);
        }

        private final TypeReferenceForSDK<T> getTypeReference() {
            return typeReference;
        }
    }

    public <T> T get(Key<T> key) {
        Precondition.checkNotNull(key, "key must not null");

        String sKey = key.getName();
        // The lookup uses only the name, so two keys with the same name but different types read
        // the same stored string.
        String value = parameters.get(sKey);
        SDKUtil.Log.v(tag, "Key: " + sKey + " Value: " + value);

        // A missing entry returns null rather than throwing, even for keys whose type is Integer.
        if (value == null) {
            return null;
        }

        MarshalerRegistry.StringMarshaler marshaler = MarshalerRegistry.getMarshaler(key.getTypeReference());
        SDKUtil.Log.v(tag, "Marshaler: " + marshaler);
        // The marshaler is chosen by the key's type reference. With no match, get throws
        // UnsupportedOperationException instead of returning the raw string.
        if (marshaler == null) {
            throw new UnsupportedOperationException("Could not find marshaler that matches the requested type reference "
                    + key.getTypeReference());
        }

        return (T) marshaler.unmarshal(value);
    }

    public <T> void set(Key<T> key, T value) {
        Precondition.checkNotNull(key, "key must not null");

        // A null value removes the entry, so get on the same key afterwards returns null.
        if (value == null) {
            removeKey(key.getName());
            return;
        }

        MarshalerRegistry.StringMarshaler marshaler = MarshalerRegistry.getMarshaler(key.getTypeReference());

        // The marshaled string passes through putChecked. If it is rejected, the call only logs an
        // error and any earlier value stays.
        putChecked(key.getName(), marshaler.marshal(value));
    }

    public String flatten() {
        StringBuilder flattened = new StringBuilder(128);

        for (String key : parameters.keySet()) {
            flattened.append(key);
            flattened.append("=");
            flattened.append(parameters.get(key));
            flattened.append(";");
        }

        if (!parameters.isEmpty()) {
            // Removes the trailing separator: {a=1, b=2} becomes "a=1;b=2", and an empty map
            // yields "".
            flattened.deleteCharAt(flattened.length() - 1);
        }

        return flattened.toString();
    }

    public void unflatten(String str) {
        // Clearing first means keys that are absent from str are dropped, not kept from earlier
        // calls.
        parameters.clear();

        TextUtils.StringSplitter splitter = new TextUtils.SimpleStringSplitter(';');
        splitter.setString(str);

        for (String kv : splitter) {
            // A segment with no '=' is skipped, which includes empty segments from ";;". The split
            // is at the first '=', so "a=b=c" gives key "a" and value "b=c".
            int pos = kv.indexOf('=');
            if (pos == -1) {
                continue;
            }

            String k = kv.substring(0, pos);
            String v = kv.substring(pos + 1);

            parameters.put(k, v);
        }
    }

    public void dump() {
        SDKUtil.Log.e(tag, "dump: size=" + parameters.size());
        for (String k : parameters.keySet()) {
            SDKUtil.Log.e(tag, "dump: " + k + "=" + parameters.get(k));
        }
    }

    private void removeKey(String key) {
        parameters.remove(key);
    }

    private void putChecked(String key, String value) {
        // Rejecting '=', ';' and NUL in keys and values keeps flatten output parseable by
        // unflatten. A rejected pair is only logged.
        if (key.indexOf('=') != -1 || key.indexOf(';') != -1 || key.indexOf(0) != -1) {
            SDKUtil.Log.e(tag, "Key \"" + key + "\" contains invalid character (= or ; or \\0)");
            return;
        }

        if (value.indexOf('=') != -1 || value.indexOf(';') != -1 || value.indexOf(0) != -1) {
            SDKUtil.Log.e(tag, "Value \"" + value + "\" contains invalid character (= or ; or \\0)");
            return;
        }

        putParameter(key, value);
    }

    private void putParameter(String key, String value) {
        // Removing before putting moves an updated key to the end of the LinkedHashMap order,
        // because put alone would keep its old position in flatten output.
        parameters.remove(key);
        parameters.put(key, value);
    }

    /**
     * LinkedHashMap keeps insertion order, which fixes the entry order that flatten and dump
     * produce.
     */
    private final Map<String, String> parameters = new LinkedHashMap<>();

    public static final Key<Size[]> STREAM_SIZE_LIST = new Key<>("stream-size-list", Size[].class);
    public static final Key<Size[]> STILL_SIZE_LIST = new Key<>("still-size-list", Size[].class);
    public static final Key<int[]> STILL_OUTPUT_FORMAT_LIST = new Key<>("still-output-format-list", int[].class);
    public static final Key<int[]> STILL_INPUT_FORMAT_LIST = new Key<>("still-input-format-list", int[].class);
    public static final Key<String[]> AVAILABLE_KEY_LIST = new Key<>("available-key-list", String[].class);

    /**
     * These keys are built with the primitive int.class but typed as Key<Integer>, so get returns
     * boxed Integer values.
     */
    public static final Key<Integer> CAMERA_ID = new Key<>("camera-id", int.class);
    public static final Key<Integer> STREAM_FORMAT = new Key<>("stream-format", int.class);
    public static final Key<Integer> BEAUTY_LEVEL = new Key<>("beauty-level", int.class);
    public static final Key<Integer> STILL_INPUT_FORMAT = new Key<>("still-input-format", int.class);
    public static final Key<Integer> STILL_OUTPUT_FORMAT = new Key<>("still-output-format", int.class);
    public static final Key<Size> STILL_SIZE = new Key<>("still-size", Size.class);
    public static final Key<Size> STREAM_SIZE = new Key<>("stream-size", Size.class);

    private static final String tag = "SEC_SDK/" + NativeProcessorParameters.class.getSimpleName();
}
