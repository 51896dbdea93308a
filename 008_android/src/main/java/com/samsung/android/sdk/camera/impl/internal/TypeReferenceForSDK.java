/*
 * Captures a generic type such as Range<Integer> as a reflective Type, so parameter keys can carry
 * it at run time. The protected constructor reads the type argument from the generic superclass of
 * the anonymous subclass. createSpecializedTypeReference instead wraps a plain Class through the
 * private constructor. getRawType reduces either form to a Class, and equality and hashing depend
 * only on the kept type.
 */
package com.samsung.android.sdk.camera.impl.internal;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Keeps a full generic type at run time: subclass it anonymously, e.g.
 * {@code new TypeReferenceForSDK<Range<Integer>>() {}}, or wrap a plain class with
 * {@link #createSpecializedTypeReference(Class)}.
 */
public abstract class TypeReferenceForSDK<T> {
    private final Type type;

    protected TypeReferenceForSDK() {
        // Works only when the direct superclass is written with a type argument; a raw subclass
        // yields a plain Class here and the cast throws ClassCastException.
        ParameterizedType superType = (ParameterizedType) getClass().getGenericSuperclass();
        this.type = superType.getActualTypeArguments()[0];
    }

    private TypeReferenceForSDK(Type type) {
        this.type = type;
    }

    private static final class SpecializedTypeReference<T> extends TypeReferenceForSDK<T> {
        SpecializedTypeReference(Class<T> klass) {
            super(klass);
        }
    }

    public static <T> TypeReferenceForSDK<T> createSpecializedTypeReference(Class<T> klass) {
        return new SpecializedTypeReference<T>(klass);
    }

    public Type getType() {
        return type;
    }

    public final Class<? super T> getRawType() {
        return (Class<? super T>) getRawType(type);
    }

    private static Class<?> getRawType(Type type) {
        if (type instanceof Class<?>) {
            return (Class<?>) type;
        } else if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        } else if (type instanceof GenericArrayType) {
            // A generic array such as List<String>[] becomes List[].class: the code creates an
            // empty array of the component's raw class and takes that array's class.
            return java.lang.reflect.Array.newInstance(getRawType(((GenericArrayType) type).getGenericComponentType()), 0).getClass();
        }
        // Type variables and wildcard types fall through to this throw.
        throw new IllegalArgumentException("Unsupported type " + type);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TypeReferenceForSDK && type.equals(((TypeReferenceForSDK<?>) o).type);
    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }

    @Override
    public String toString() {
        return "TypeReference<" + type + ">";
    }
}
