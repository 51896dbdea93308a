package com.samsung.android.spen.libwrapper;

import android.content.Context;
import android.content.res.Configuration;
import android.view.inputmethod.InputMethodManager;

import com.samsung.android.spen.libwrapper.utils.PlatformException;

/**
 * Stand-in for the device platform's input method manager extension: tells whether an
 * accessory (hardware) keyboard is in use, from the configuration.
 */
public class InputMethodManagerWrapper {
    private final Context mContext;

    private InputMethodManagerWrapper(Context context) {
        mContext = context;
    }

    public static InputMethodManagerWrapper create(Context context, InputMethodManager imm) throws PlatformException {
        return new InputMethodManagerWrapper(context);
    }

    public boolean isAccessoryKeyboardState() {
        Configuration config = mContext.getResources().getConfiguration();
        return config.keyboard != Configuration.KEYBOARD_NOKEYS
                && config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO;
    }
}
