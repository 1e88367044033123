/*
 * Stand-in for Baidu's speech synthesizer, which no registry here serves. Nothing is spoken: the
 * text is written to the log.
 */
package com.baidu.tts.client;

import android.util.Log;

public class SpeechSynthesizer {
    private static final SpeechSynthesizer INSTANCE = new SpeechSynthesizer();

    public static SpeechSynthesizer getInstance() {
        return INSTANCE;
    }

    public int speak(String text) {
        Log.i("SpeechSynthesizer", text);
        return 0;
    }
}
