/*
 * Keeps each context's values in a static map under a handle counted up from 1 and shared by all
 * instances; the writing engine reuses that handle, and the setters and getters look it up
 * unchecked, so after finalize they throw NullPointerException.
 */
package stubs.composer;

import android.content.Context;

import com.samsung.android.sdk.composer.composer.SpenContext;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stand-in for the composer engine's context (native, absent here): a handle per context with
 * the display, mode and accessibility values that the Java side pushes into it.
 */
@Implements(value = SpenContext.class, isInAndroidSdk = false)
public class ShadowSpenContext {
    /** The values one engine context holds. */
    public static final class State {
        public int width;
        public int height;
        public int mode;
        public boolean talkBack;
        public boolean windowFocus;
        public boolean pdfView;
        public boolean animatedGif;
        public ArrayList<String> locales;
    }

    private static final HashMap<Long, State> CONTEXTS = new HashMap<>();
    private static long lastHandle = 0;

    /** The engine context behind a handle, or null once it is finalized. */
    public static State get(long handle) {
        return CONTEXTS.get(handle);
    }

    @Implementation
    protected static long Native_init(SpenContext parent, int width, int height, float density) {
        State state = new State();
        state.width = width;
        state.height = height;
        CONTEXTS.put(++lastHandle, state);
        return lastHandle;
    }

    /** The writing engine lives inside the context: it shares its handle. */
    @Implementation
    protected static long Native_writingInit(long handle, Context activity) {
        return CONTEXTS.containsKey(handle) ? handle : 0;
    }

    @Implementation
    protected static void Native_finalize(long handle) {
        CONTEXTS.remove(handle);
    }

    @Implementation
    protected static void Native_setLocalScreenSize(long handle, int width, int height) {
        State state = CONTEXTS.get(handle);
        state.width = width;
        state.height = height;
    }

    @Implementation
    protected static void Native_setMode(long handle, int mode) {
        CONTEXTS.get(handle).mode = mode;
    }

    @Implementation
    protected static int Native_getMode(long handle) {
        return CONTEXTS.get(handle).mode;
    }

    @Implementation
    protected static void Native_setTalkBackEnabled(long handle, boolean enabled) {
        CONTEXTS.get(handle).talkBack = enabled;
    }

    @Implementation
    protected static void Native_setWindowFocus(long handle, boolean focus) {
        CONTEXTS.get(handle).windowFocus = focus;
    }

    @Implementation
    protected static void Native_setLocaleList(long handle, ArrayList<String> tags, int size) {
        CONTEXTS.get(handle).locales = new ArrayList<>(tags.subList(0, size));
    }

    @Implementation
    protected static void Native_setPdfViewEnabled(long handle, boolean enable) {
        CONTEXTS.get(handle).pdfView = enable;
    }

    @Implementation
    protected static boolean Native_isPdfViewEnabled(long handle) {
        return CONTEXTS.get(handle).pdfView;
    }

    @Implementation
    protected static void Native_setAGifEnabled(long handle, boolean enable) {
        CONTEXTS.get(handle).animatedGif = enable;
    }

    @Implementation
    protected static boolean Native_isAGifEnabled(long handle) {
        return CONTEXTS.get(handle).animatedGif;
    }
}
