/*
 * Aliases three android.util.Patterns fields; each constant is the very same Pattern object, not a
 * copy or variant.
 */
package com.samsung.android.sdk.pen.engine.hyperlink;

import java.util.regex.Pattern;

/**
 * The patterns that link detection matches: the platform's web address, e-mail address and phone
 * number patterns.
 */
public class Patterns {
    public static final Pattern WEB_URL = android.util.Patterns.WEB_URL;
    public static final Pattern EMAIL_ADDRESS = android.util.Patterns.EMAIL_ADDRESS;
    public static final Pattern PHONE = android.util.Patterns.PHONE;
}
