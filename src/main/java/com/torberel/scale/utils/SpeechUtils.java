/*
 * Keeps one lazily created TextToSpeech engine behind a synchronized singleton. The engine starts
 * asynchronously: the constructor returns at once, and the listener later sets isInit once the
 * Chinese voice is available.
 */
package com.torberel.scale.utils;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/** Speaks amounts and prompts through Android's TextToSpeech, in Chinese. */
public class SpeechUtils {
    private static final String TAG = "SpeechUtils";
    private static SpeechUtils instance;

    private TextToSpeech textToSpeech;
    /** True once the engine is up and speaks Chinese. */
    public volatile boolean isInit = false;

    private SpeechUtils(Context context) {
        // The engine gets the application context, not the passed-in one, which may be an
        // Activity.
        textToSpeech = new TextToSpeech(context.getApplicationContext(), status -> {
            if (status == TextToSpeech.SUCCESS) {
                int result = textToSpeech.setLanguage(Locale.CHINA);
                // Missing data or an unsupported language leaves isInit false; any other result of
                // setLanguage sets it to true.
                isInit = result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED;
            }
            LogUtils.d(TAG, "TextToSpeech status = " + status + " isInit = " + isInit);
        });
    }

    /** Creates the engine once, with the application context. */
    public static synchronized SpeechUtils getInstance(Context context) {
        if (instance == null) {
            instance = new SpeechUtils(context);
        }
        return instance;
    }

    /**
     * Returns null until getInstance(Context) has run once.
     */
    public static synchronized SpeechUtils getInstance() {
        return instance;
    }

    public void speakText(String text) {
        // QUEUE_FLUSH drops whatever is still being spoken, so the latest text replaces it; the
        // call does not check isInit.
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
    }
}
