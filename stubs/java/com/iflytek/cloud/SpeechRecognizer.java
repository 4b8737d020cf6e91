package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the speech SDK's recognizer (not served). It keeps its parameters; since the SDK
 * refuses the app's id (SpeechUtility), listening reports that error and recognises nothing.
 */
public class SpeechRecognizer {

    private final Map<String, String> params = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        final SpeechRecognizer recognizer = new SpeechRecognizer();
        recognizer.handler.post(() -> listener.onInit(SpeechUtility.initCode()));
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else {
            params.put(key, value);
        }
        return true;
    }

    public String getParameter(String key) {
        return params.get(key);
    }

    public int startListening(final RecognizerListener listener) {
        final int code = SpeechUtility.initCode();
        handler.post(() -> listener.onError(new SpeechError(code, "appid refused")));
        return code;
    }
}
