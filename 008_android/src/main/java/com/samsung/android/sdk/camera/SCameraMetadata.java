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
 * key class; a key is listed when the platform metadata lists a key of the same name.
 */
@Deprecated
public abstract class SCameraMetadata<TKey> {
    private final CameraMetadata<?> metadata;

    protected SCameraMetadata(CameraMetadata<?> metadata) {
        this.metadata = metadata;
    }

    protected abstract <T> T getProtected(TKey key);

    protected abstract Class<TKey> getKeyClass();

    public List<TKey> getKeys() {
        return Collections.unmodifiableList(collectKeys(getClass(), getKeyClass(), this, metadata.getKeys()));
    }

    /**
     * Walks the public static fields of type (and its superclasses) holding keyClass values. With
     * an instance, only keys that hold a value in it are kept.
     */
    <T> ArrayList<T> collectKeys(Class<?> type, Class<T> keyClass, SCameraMetadata<T> instance, List<?> platformKeys) {
        Set<String> names = new HashSet<>();
        if (platformKeys != null) {
            for (Object platformKey : platformKeys) {
                names.add(nameOf(platformKey));
            }
        }
        ArrayList<T> keyList = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!field.getType().isAssignableFrom(keyClass) || !Modifier.isStatic(modifiers) || !Modifier.isPublic(modifiers)) {
                    continue;
                }
                T key;
                try {
                    key = keyClass.cast(field.get(null));
                } catch (IllegalAccessException e) {
                    throw new AssertionError("Can't get IllegalAccessException", e);
                }
                if (key == null || !names.contains(nameOf(key))) {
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
            return (String) key.getClass().getMethod("getName").invoke(key);
        } catch (ReflectiveOperationException e) {
            return String.valueOf(key);
        }
    }
}
