/*
 * Speaks text aloud through a TextToSpeech engine, but only while a TalkBack service is listed
 * among the enabled accessibility services. speak() builds the engine on first use. Until onInit
 * fires, the text is held and then replayed from onInit. After close() shuts the engine down and
 * drops the context, the TalkBack check returns false, so speak() no longer accepts text.
 */
package com.samsung.android.sdk.composer.composer;

import android.content.Context;
import android.media.AudioAttributes;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.Log;

class AccessibilityUtil implements TextToSpeech.OnInitListener {

    private String TAG = "AccessibilityUtil";

    private Context mContext = null;
    private TextToSpeech mTts = null;
    private boolean mIsInitialized = false;

    /**
     * Holds only the latest text requested before initialization; a newer request overwrites an
     * older pending one.
     */
    private CharSequence mSpeakOnInit = null;

    public AccessibilityUtil(Context context) {
        mContext = context;
    }

    public void close() {
        if (mTts != null) {
            mTts.shutdown();
        }
        mContext = null;
    }

    private TextToSpeech getTts() {
        if (mTts == null && mContext != null) {
            // Built once and reused; passing this object routes the engine's init callback to
            // onInit.
            mTts = new TextToSpeech(mContext, this);
            // Set TTS pitch with the system's accessibility settings
            mTts.setPitch(getSystemTtsPitch(mContext));
            mTts.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build()
            );
        }

        return mTts;
    }

    private static float getSystemTtsPitch(Context context) {
        // the setting is stored in percent
        int sysPitch = android.provider.Settings.Secure.getInt(
                context.getContentResolver(),"tts_default_pitch", 100);
        // The setting is a percentage, so a stored 150 gives pitch 1.5 and a missing setting
        // (default 100) gives 1.0.
        return (float)((float)sysPitch/(float)100.);
    }

    public boolean isTalkBackEnabled() {
        if (mContext == null){
            return false;
        }

        boolean isTalkBackEnabled = false;
        String serviceNames = Settings.Secure.getString(
                mContext.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
        );

        if (serviceNames != null) {
            // Case-insensitive match anywhere in the enabled-services string for either TalkBack
            // service name.
            isTalkBackEnabled = (serviceNames.matches("(?i).*com.samsung.android.app.talkback.TalkBackService.*")
                    || serviceNames.matches("(?i).*com.google.android.marvin.talkback.TalkBackService.*"));
        }

        return isTalkBackEnabled;
    }

    public boolean speak(CharSequence text) {
        TextToSpeech tts = getTts();
        // getTts runs before the TalkBack check, so the engine is created even when nothing is
        // spoken.
        if (tts == null || !isTalkBackEnabled()) {
            return false;
        }

        Log.d(TAG, "speak " + text);
        if (mIsInitialized) {
            // QUEUE_FLUSH drops any speech still playing so only the newest text is heard.
            tts.speak(
                    text,
                    TextToSpeech.QUEUE_FLUSH,
                    null,
                    null);
        } else {
            Log.d(TAG, "tts not initialized ");
            mSpeakOnInit = text;
        }
        // True means the text was either spoken or stored to be spoken when onInit arrives.
        return true;

    }

    public boolean speakWithVibrator(CharSequence text) {
        if (speak(text)) {
            return true;
        }
        // Returns exactly what speak returns; the shown code adds nothing more.
        return false;
    }

    public void onInit(int status) {
        Log.d(TAG, "onInit");
        mIsInitialized = true;
        if (mSpeakOnInit != null) {
            // mIsInitialized is already true here, so speak plays the text instead of storing it
            // again; the field is then cleared either way.
            speak(mSpeakOnInit);
            mSpeakOnInit = null;
        }
    }
}
