/*
 * Static helpers. check, for internal states, and require, for caller input, throw different
 * exceptions; fmtStr formats with Locale.US; and there are two small nested types.
 */
package com.samsung.android.sume;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Checks, formatting and small holders used across sume.
 */
public final class Utils {
    private Utils() {
    }

    /** An internal condition: IllegalStateException when it does not hold. */
    public static void check(boolean condition) {
        if (!condition) {
            throw new IllegalStateException();
        }
    }

    public static void check(boolean condition, String format, Object... args) {
        if (!condition) {
            // The message is formatted only on failure, so a passing check costs no formatting.
            throw new IllegalStateException(fmtStr(format, args));
        }
    }

    /** A condition on the caller's input: IllegalArgumentException when it does not hold. */
    public static void require(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    /** For a value that must be there: the exception when it is not. */
    public static IllegalStateException Unreachable() {
        // Returns rather than throws, so callers write throw Utils.Unreachable() and the compiler
        // sees that branch end.
        return new IllegalStateException("unreachable: an expected value is missing");
    }

    /** Whether the pattern is found in the text. */
    public static boolean match(Pattern pattern, String text) {
        // find matches anywhere in the text, not the whole string: the pattern a finds a match in
        // cab.
        return pattern.matcher(text).find();
    }

    public static String fmtStr(String format, Object... args) {
        // Locale.US keeps decimal points as dots whatever the device locale, so 1.5 is never
        // written as 1,5.
        return String.format(Locale.US, format, args);
    }

    /** A mutable holder for a value set from inside a lambda. */
    public static final class StrongReference<T> {
        private T value;

        public StrongReference() {
        }

        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }

        public boolean isEmpty() {
            // A stored null also counts as empty.
            return value == null;
        }
    }

    /** Something with a label to show in logs. */
    public interface Labelable {
        default String label() {
            return toString();
        }
    }
}
