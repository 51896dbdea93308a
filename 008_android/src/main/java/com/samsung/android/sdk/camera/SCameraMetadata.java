/*
 * Finds a metadata wrapper's keys by reflection over public static fields. getKeys passes the
 * runtime class and this instance to collectKeys, which climbs the class chain, filters fields by
 * type and modifiers, and asks the subclass's getProtected whether each key holds a value. The
 * platformKeys argument lets a caller also restrict the result to keys whose names appear in a
 * platform key list.
 */
package com.samsung.android.sdk.camera;

import android.hardware.camera2.CameraMetadata;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base of the metadata wrappers. The SDK keys of a wrapper are its public static fields of the
 * key class; getKeys() lists those holding a value in this metadata.
 */
@Deprecated
public abstract class SCameraMetadata<TKey> {
    /**
     * The platform metadata is not stored here; subclasses keep their own reference to it.
     */
    protected SCameraMetadata(CameraMetadata<?> metadata) {
    }

    protected abstract <T> T getProtected(TKey key);

    protected abstract Class<TKey> getKeyClass();

    public List<TKey> getKeys() {
        return Collections.unmodifiableList(collectKeys(getClass(), getKeyClass(), this, null));
    }

    /**
     * Walks the public static fields of type (and its superclasses) holding keyClass values. With
     * platform keys, only keys of the same names are kept; with an instance, only keys that hold a
     * value in it.
     */
    <T> ArrayList<T> collectKeys(Class<?> type, Class<T> keyClass, SCameraMetadata<T> instance, List<?> platformKeys) {
        Set<String> names = new HashSet<>();
        // A null list adds no names, and the name filter below applies only when platformKeys is
        // non-null, so null means no name filtering rather than rejecting every key.
        for (Object platformKey : platformKeys == null ? Collections.emptyList() : platformKeys) {
            names.add(nameOf(platformKey));
        }
        ArrayList<T> keyList = new ArrayList<>();
        // Subclass fields come before superclass fields; within one class the order is whatever
        // getDeclaredFields returns, which is unspecified.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // A field is kept when its declared type can hold a keyClass value: a field
                // declared Key<Integer> erases to Key and passes for Key.class, while int fields
                // and instance fields are skipped.
                if (!field.getType().isAssignableFrom(keyClass) || !Modifier.isStatic(modifiers) || !Modifier.isPublic(modifiers)) {
                    continue;
                }
                T key;
                try {
                    key = keyClass.cast(field.get(null));
                } catch (IllegalAccessException e) {
                    throw new AssertionError("Can't get IllegalAccessException", e);
                }
                if (key == null || (platformKeys != null && !names.contains(nameOf(key)))) {
                    continue;
                }
                if (instance == null || instance.getProtected(key) != null) {
                    keyList.add(key);
                }
            }
        }
        return keyList;
    }

    private static String nameOf(Object key) {
        try {
            // Any key class with a public no-argument getName works; otherwise the key's toString
            // is used as its name.
            return (String) key.getClass().getMethod("getName").invoke(key);
        } catch (ReflectiveOperationException e) {
            return String.valueOf(key);
        }
    }
}
