/*
 * Wraps a native context handle and a native writing handle and keeps them fed with this device's
 * display, locale, accessibility and pen settings. The constructor calls init, which does anything
 * only when a parent view is given: it creates both handles and then pushes screen size, dpi,
 * density, layout direction, rotation, debug level, desktop mode, window focus, TalkBack, font
 * path, direct pen input, air view and locales. Each set method that reaches native code first
 * checks nativeContext against 0, so calls made without a parent or after close() do nothing.
 * onConfigurationChanged and onActivityResumed push subsets of those values again, and a content
 * observer pushes TalkBack state again when accessibility settings change. close() finalizes the
 * context and zeroes both handles.
 */
package com.samsung.android.sdk.composer.composer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.LocaleList;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.samsung.android.hidden.HiddenApi;
import com.samsung.android.desktopmode.SemDesktopModeManager;
import com.samsung.android.directpeninput.SemDirectPenInput;
import com.samsung.android.sdk.composer.util.ComposerUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

public class SpenContext {
	private static final String TAG = "SpenContext";

	/**
	 * Handle from Native_init. A value of 0 means it was never created or close() has run, and
	 * every native call is guarded on it.
	 */
	private long nativeContext = 0;
	/**
	 * Handle from Native_writingInit, returned by getWriting(). close() sets it to 0 but does not
	 * pass it to Native_finalize.
	 */
	private long nativeWriting = 0;

	private View mParent = null;
	private Activity mActivity = null;

	/**
	 * Created in init and nulled in close(). isTalkBackEnabled and onSpeak treat null as disabled
	 * or as nothing to do.
	 */
	private AccessibilityUtil mAccessibilityUtil = null;
	/**
	 * Last value read by setAirViewEnabled and returned by isAirViewEnabled. It stays false until
	 * init runs with a parent.
	 */
	private boolean mIsAirViewEnabled = false;

	/**
	 * Static reflection cache for getDebugLevel, shared by all instances and filled on the first
	 * successful lookup.
	 */
	private static Class<?> mSystemPropertiesClazz = null;
	private static Method mGetIntMethod = null;

	/**
	 * Orientation values 0 to 3 match the Surface.ROTATION_* codes that Display.getRotation
	 * returns, which init passes straight to setScreenOrientation.
	 */
	public static final int ORIENTATION_0 = 0;
	public static final int ORIENTATION_90 = 1;
	public static final int ORIENTATION_180 = 2;
	public static final int ORIENTATION_270 = 3;

	/**
	 * These values match View.LAYOUT_DIRECTION_*. Configuration.getLayoutDirection, as used in
	 * init, returns only LTR or RTL.
	 */
	public static final int LAYOUT_DIRECTION_LTR = 0;
	public static final int LAYOUT_DIRECTION_RTL = 1;
	public static final int LAYOUT_DIRECTION_INHERIT = 2;
	public static final int LAYOUT_DIRECTION_LOCALE = 3;

	public static final int MODE_NONE = 0;
	public static final int MODE_VIEW = 1;
	public static final int MODE_EDIT = 2;
	public static final int MODE_EDIT_WRITING = 6;

	public static final int HOVER_ICON_DEFAULT = 0;
	public static final int HOVER_ICON_UP = 1;
	public static final int HOVER_ICON_DOWN = 2;
	public static final int HOVER_ICON_CURSOR = 3;
	public static final int HOVER_ICON_UP_DOWN_ARROW = 4;
	public static final int HOVER_ICON_4_DIRECTION_ARROW = 5;
	public static final int HOVER_ICON_WRITING_PEN = 6;
	public static final int HOVER_ICON_WRITING_ERASER = 7;
	public static final int HOVER_ICON_WRITING_SELECTION = 8;
	public static final int HOVER_ICON_WRITING_COLORPICKER = 9;

	public static final int HOVER_ICON_WRITING_CONTROL_CURSOR = 10;
	public static final int HOVER_ICON_WRITING_CONTROL_RESIZE_0 = 11;
	public static final int HOVER_ICON_WRITING_CONTROL_RESIZE_1 = 12;
	public static final int HOVER_ICON_WRITING_CONTROL_RESIZE_2 = 13;
	public static final int HOVER_ICON_WRITING_CONTROL_RESIZE_3 = 14;
	public static final int HOVER_ICON_WRITING_CONTROL_MOVE = 15;
	public static final int HOVER_ICON_WRITING_CONTROL_ROTATE = 16;

	public static final int HOVER_ICON_HAND = 17;
	public static final int HOVER_ICON_TOP_LEFT_RESIZE = 18;
	public static final int HOVER_ICON_TOP_RIGHT_RESIZE = 19;

	/**
	 * Resolved once, in the static block. It stays null if SemDirectPenInput or its method is
	 * absent, and setDirectPenInputEnabled then reports false.
	 */
	private static final Method mCanStartDirectPenInput;

	static {
		Method canStartDirectPenInputMethod = null;
		try {
			canStartDirectPenInputMethod = SemDirectPenInput.class.getDeclaredMethod("canStartDirectPenInput", Boolean.TYPE);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} catch (NoClassDefFoundError e) {
			Log.e(TAG, e.getMessage());
		}
		mCanStartDirectPenInput = canStartDirectPenInputMethod;
	}

	/**
	 * Inside SpenContext this nested name hides java.lang.System. Settings.System in
	 * setAirViewEnabled is written in full, so it is unaffected.
	 */
	private static final class System {
		private static final String PEN_HOVERING = "pen_hovering";
	}

	/**
	 * A null parent leaves both handles at 0, so the object then does nothing.
	 */
	public SpenContext(View parent, Activity activity) {
		mParent = parent;
		mActivity = activity;
		init();
	}

	public long getWriting() {
		return nativeWriting;
	}

	/**
	 * Native_init takes system-wide metrics from Resources.getSystem(). The view's own resources,
	 * which may differ, then set the local screen size and density.
	 */
	private void init() {
		if (mParent != null) {
			DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
			nativeContext = Native_init(this, displayMetrics.widthPixels, displayMetrics.heightPixels, displayMetrics.density);
			// Needs the context handle, so it must follow Native_init.
			nativeWriting = Native_writingInit(nativeContext, mActivity);

			// Must exist before setTalkBackEnabled below reads it.
			mAccessibilityUtil = new AccessibilityUtil(mParent.getContext());

			Resources res = mParent.getResources();
			displayMetrics = res.getDisplayMetrics();
			Configuration configuration = res.getConfiguration();
			Display display = ((WindowManager) mParent.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

			setLocalScreenSize(displayMetrics.widthPixels, displayMetrics.heightPixels);
			setRealDimension(displayMetrics.xdpi, displayMetrics.ydpi);
			setDensity(displayMetrics.density, displayMetrics.scaledDensity);
			setLayoutDirection(configuration.getLayoutDirection());
			setScreenOrientation(display.getRotation());
			setDebugLevel(getDebugLevel());
			setDesktopMode(isDesktopMode());
			setWindowFocus(mParent.hasWindowFocus());
			setTalkBackEnabled(mAccessibilityUtil.isTalkBackEnabled());
			setSystemFontPath(getSystemFontPath());
			setDirectPenInputEnabled();
			setAirViewEnabled();
			setLocaleList();

			// Field initializers run before the constructor body, so the observer already exists
			// here. The registration is paired with the unregister in close(); both are skipped
			// when mActivity is null.
			if (mActivity != null) {
				mAccessibilityContentResolver.register(mActivity.getContentResolver());
			}
		}
	}

	/**
	 * A Handler built with no Looper argument binds to the constructing thread's looper, so
	 * observer callbacks arrive on that thread, and that thread must have a looper.
	 */
	private final Handler mHandler = new Handler();
	private final AccessibilityContentObserver mAccessibilityContentResolver = new AccessibilityContentObserver(mHandler) {
		@Override
		public void onChange(boolean selfChange, Uri uri) {
			Log.d(TAG, "AccessibilityContentObserver.onChange: " + uri.toString());
			// Reads state through isTalkBackEnabled, which returns false once close() has nulled
			// mAccessibilityUtil.
			SpenContext.this.setTalkBackEnabled(SpenContext.this.isTalkBackEnabled());
		}
	};

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void close() {
		// A second call to close() finds every field already null or 0 and does nothing.
		if (mAccessibilityUtil != null) {
			mAccessibilityUtil.close();
			mAccessibilityUtil = null;
		}

		if (nativeContext != 0) {
			Native_finalize(nativeContext);
			nativeContext = 0;
		}

		// Runs even when nativeContext was already 0, so it is skipped when mActivity is null.
		if (mActivity != null) {
			mAccessibilityContentResolver.unregister(mActivity.getContentResolver());
		}

		// With the handles at 0 and mParent null, later set calls and onConfigurationChanged
		// return at once.
		nativeWriting = 0;
		mActivity = null;
		mParent = null;
	}

	public void setLocalScreenSize(int width, int height) {
		if (nativeContext != 0) {
			Native_setLocalScreenSize(nativeContext, width, height);
		}
	}

	public void setRealDimension(float xdpi, float ydpi) {
		if (nativeContext != 0) {
			Native_setRealDimension(nativeContext, xdpi, ydpi);
		}
	}

	/**
	 * init does not call this; it sets only the local screen size.
	 */
	public void setScreenSize(int width, int height) {
		if (nativeContext != 0) {
			Native_setScreenSize(nativeContext, width, height);
		}
	}

	public void setDensity(float density, float scaledDensity) {
		if (nativeContext != 0) {
			Native_setDensity(nativeContext, density, scaledDensity);
		}
	}

	public void setLayoutDirection(int direction) {
		if (nativeContext != 0) {
			Native_setLayoutDirection(nativeContext, direction);
		}
	}

	public void setMode(int mode) {
		if (nativeContext != 0) {
			Native_setMode(nativeContext, mode);
		}
	}

	/**
	 * Calls the hidden SystemProperties.getInt(key, 0) by reflection and caches the class and
	 * method statically. Any failure, such as the class being absent, yields 0, as does an unset
	 * property.
	 */
	public static int getDebugLevel() {
		String key = "persist.sys.composer.debug";

		int value = 0;

		try {
			if (mSystemPropertiesClazz == null || mGetIntMethod == null) {
				mSystemPropertiesClazz = Class.forName("android.os.SystemProperties");
				mGetIntMethod = mSystemPropertiesClazz.getMethod("getInt", new Class[] { String.class, Integer.TYPE });
			}

			if (mSystemPropertiesClazz != null && mGetIntMethod != null) {
				// The class is passed as the receiver, which reflection ignores for a static
				// method. The Integer result is unboxed.
				value = (Integer) mGetIntMethod.invoke(mSystemPropertiesClazz, key, 0);
			}
		} catch (Exception e) {
		}

		return value;
	}

	public void setDebugLevel(int debugLevel) {
		if (nativeContext != 0) {
			Native_setDebugLevel(nativeContext, debugLevel);

		}
	}

	public void setScreenOrientation(int orientation) {
		if (nativeContext != 0) {
			Native_setScreenOrientation(nativeContext, orientation);
		}
	}

	public void setHighlightText(String text) {
		if (nativeContext != 0) {
			Native_setHighlightText(nativeContext, text);
		}
	}

	public void setSystemFontPath(String fontPath) {
		if (nativeContext != 0) {
			Native_setSystemFontPath(nativeContext, fontPath);
		}
	}

	public void setDesktopMode(boolean isDesktopMode) {
		if (nativeContext != 0) {
			Native_setDesktopMode(nativeContext, isDesktopMode);
		}
	}

	public void setWindowFocus(boolean windowFocus) {
		if (nativeContext != 0) {
			Native_setWindowFocus(nativeContext, windowFocus);
		}
	}

	private void setTalkBackEnabled(boolean isEnabled) {
		if (nativeContext != 0) {
			Native_setTalkBackEnabled(nativeContext, isEnabled);
		}
	}

	public void setDoubleTapSelectionEnabled(boolean isEnabled) {
		if (nativeContext != 0) {
			Native_setDoubleTapSelectionEnabled(nativeContext, isEnabled);
		}
	}

	public void setRippleEffectEnabled(boolean isEnabled) {
		if (nativeContext != 0) {
			Native_setRippleEffectEnabled(nativeContext, isEnabled);
		}
	}

	/**
	 * Returns 0, the same value as MODE_NONE, when there is no native context.
	 */
	public int getMode() {
		if (nativeContext != 0) {
			return Native_getMode(nativeContext);
		}

		return 0;
	}

	/**
	 * Reads current values from the parent's resources, not from newConfig. It pushes size, dpi,
	 * density, direction, rotation and locales, but leaves debug level, desktop mode, focus and
	 * TalkBack alone.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		if (mParent != null) {
			Resources res = mParent.getResources();
			DisplayMetrics displayMetrics = res.getDisplayMetrics();
			Display display = ((WindowManager) mParent.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

			setLocalScreenSize(displayMetrics.widthPixels, displayMetrics.heightPixels);
			setRealDimension(displayMetrics.xdpi, displayMetrics.ydpi);
			setDensity(displayMetrics.density, displayMetrics.scaledDensity);
			setLayoutDirection(res.getConfiguration().getLayoutDirection());
			setScreenOrientation(display.getRotation());
			setLocaleList();
		}
	}

	/**
	 * Guards on mAccessibilityUtil, which is non-null exactly between init with a parent and
	 * close(). Each setter still checks the native handle.
	 */
	public void onActivityResumed(Activity activity) {
		if (mAccessibilityUtil != null) {
			setTalkBackEnabled(mAccessibilityUtil.isTalkBackEnabled());
			setDebugLevel(getDebugLevel());
			setDirectPenInputEnabled();
			setAirViewEnabled();
		}
	}

	/**
	 * Below API 24 this always returns false.
	 */
	public static boolean isDesktopMode() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return SemDesktopModeManager.isDesktopMode();
		}

		return false;
	}

	/**
	 * On Sem devices it calls the hidden semGetFontPathOfCurrentFontStyle; on others it reflects
	 * into Typeface.getFontPathFlipFont, both with the argument 1. Any exception is printed and
	 * null is returned, and init then passes that null to native code.
	 */
	private String getSystemFontPath() {
		try {
			if (ComposerUtil.isSemDevice()) {
				return HiddenApi.get(Typeface.class, "semGetFontPathOfCurrentFontStyle", null, mParent.getContext(), 1);
			} else {
				Class<?> typefaceClass = Class.forName("android.graphics.Typeface");
				Method method = typefaceClass.getDeclaredMethod("getFontPathFlipFont", Context.class, int.class);
				return (String) method.invoke(null, mParent.getContext(), 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Forwards text to speakWithVibrator. After close() it only logs.
	 */
	private void onSpeak(String content) {
		Log.d(TAG, "onSpeak content : " + content);
		if (mAccessibilityUtil != null) {
			mAccessibilityUtil.speakWithVibrator(content);
		}
	}

	public void setBackgroundPattern(int pattern) {
		if (nativeContext != 0) {
			Native_setBackgroundPattern(nativeContext, pattern);
		}
	}

	/**
	 * Briefly turns direct pen input on for the parent view, asks the view's instance whether it
	 * can start with canStartDirectPenInput(true), then turns it off again and pushes that answer.
	 * Reflection failures are printed and nothing is pushed.
	 */
	public void setDirectPenInputEnabled() {
		if (nativeContext == 0)
			return;

		try {
			if (mCanStartDirectPenInput != null && mParent != null) {
				HiddenApi.get(mParent, "semSetDirectPenInputEnabled", null, true);
				mCanStartDirectPenInput.setAccessible(true);
				boolean directPenInputEnabled = (Boolean) mCanStartDirectPenInput.invoke(HiddenApi.get(mParent, "semGetDirectPenInputInstance", null, true), true);
				Log.d(TAG, "directPenInputEnabled=" + directPenInputEnabled);
				mCanStartDirectPenInput.setAccessible(false);
				HiddenApi.get(mParent, "semSetDirectPenInputEnabled", null, false);
				Native_setDirectPenInputEnabled(nativeContext, directPenInputEnabled);
			} else {
				// Missing method or missing parent is reported to native code as disabled.
				Native_setDirectPenInputEnabled(nativeContext, false);
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	private void setAirViewEnabled() {
		if (nativeContext != 0) {
			// Any nonzero pen_hovering value means enabled, and a missing setting reads as 0.
			// mParent is non-null here because a nonzero nativeContext implies init ran with a
			// parent.
			mIsAirViewEnabled = Settings.System.getInt(mParent.getContext().getContentResolver(), System.PEN_HOVERING, 0) != 0;
			Native_setAirViewEnabled(nativeContext, mIsAirViewEnabled);
		}
	}

	public boolean isAirViewEnabled() {
		return mIsAirViewEnabled;
	}

	/**
	 * Sends BCP 47 language tags in preference order. For example, on API 24+ with English (US)
	 * then Korean, the list is ["en-US","ko-KR"] with size 2. Older versions send only the default
	 * locale.
	 */
	private void setLocaleList() {
		if (nativeContext == 0)
			return;

		ArrayList<String> tags = new ArrayList<String>();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			LocaleList list = LocaleList.getDefault();

			for (int i = 0; i < list.size(); i++) {
				tags.add(list.get(i).toLanguageTag());
			}
		} else {
			tags.add(Locale.getDefault().toLanguageTag());
		}

		Native_setLocaleList(nativeContext, tags, tags.size());
	}

	public boolean isTalkBackEnabled() {
		return mAccessibilityUtil != null && mAccessibilityUtil.isTalkBackEnabled();
	}

	/**
	 * Both feature toggles below are ignored, and their getters return false, when there is no
	 * native context.
	 */
	public void setPdfViewingEnabled(boolean isEnable) {
		if (nativeContext != 0) Native_setPdfViewEnabled(nativeContext, isEnable);
	}

	public boolean isPdfViewingEnabled() {
		if (nativeContext != 0)
			return Native_isPdfViewEnabled(nativeContext);
		else
			return false;
	}

	public void setAGifEnabled(boolean isEnable) {
		if (nativeContext != 0) Native_setAGifEnabled(nativeContext, isEnable);
	}

	public boolean isAGifEnabled() {
		if (nativeContext != 0)
			return Native_isAGifEnabled(nativeContext);
		else
			return false;
	}

	/**
	 * Hands this instance to native code along with the system-wide screen metrics.
	 */
	private static native long Native_init(SpenContext parent, int width, int height, float density);

	private static native long Native_writingInit(long nativeContext, Context activity);

	private static native void Native_finalize(long nativeContext);

	private static native void Native_setLocalScreenSize(long nativeContext, int width, int height);

	private static native void Native_setScreenSize(long nativeContext, int width, int height);

	private static native void Native_setDensity(long nativeContext, float density, float scaledDensity);

	private static native void Native_setRealDimension(long nativeContext, float xdpi, float ydpi);

	private static native void Native_setLayoutDirection(long nativeContext, int direction);

	private static native void Native_setMode(long nativeContext, int mode);

	private static native void Native_setDebugLevel(long nativeContext, int debugLevel);

	private static native void Native_setScreenOrientation(long nativeContext, int orientation);

	private static native void Native_setHighlightText(long nativeContext, String text);

	private static native void Native_setSystemFontPath(long nativeContext, String fontPath);

	private static native void Native_setDesktopMode(long nativeContext, boolean isDesktopMode);

	private static native void Native_setWindowFocus(long nativeContext, boolean windowFocus);

	private static native void Native_setTalkBackEnabled(long nativeContext, boolean isEnabled);

	private static native void Native_setDoubleTapSelectionEnabled(long nativeContext, boolean isEnabled);

	private static native void Native_setRippleEffectEnabled(long nativeContext, boolean isEnabled);

	private static native int Native_getMode(long nativeContext);

	private static native void Native_setBackgroundPattern(long nativeContext, int pattern);

	private static native void Native_setDirectPenInputEnabled(long nativeContext, boolean isEnabled);

	private static native void Native_setAirViewEnabled(long nativeContext, boolean isEnabled);

	private static native void Native_setLocaleList(long nativeContext, ArrayList<String> tags, int size);

	private static native void Native_setPdfViewEnabled(long nativeContext, boolean isEnable);

	private static native void Native_setAGifEnabled(long nativeContext, boolean isEnable);

	private static native boolean Native_isPdfViewEnabled(long nativeContext);

	private static native boolean Native_isAGifEnabled(long nativeContext);
}
