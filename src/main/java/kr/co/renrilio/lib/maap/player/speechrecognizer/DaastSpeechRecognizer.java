/*
 * Wraps the platform SpeechRecognizer so that one spoken Korean answer reaches a single listener.
 * The constructor builds a free-form recognition intent and one recognizer whose callback ignores
 * everything except final results and errors. start clears isStop and begins listening, and
 * destroy sets isStop and releases the recognizer. Both callbacks forward only while isStop is
 * false and a listener is set, so setEventListener must be called before results arrive or they
 * are dropped.
 */
package kr.co.renrilio.lib.maap.player.speechrecognizer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;

import kr.co.renrilio.lib.maap.log.DevLog;

/**
 * 안드로이드 SpeechRecognizer로 한국어 응답을 받는다.
 * Must be created on the main thread, as SpeechRecognizer requires.
 */
public class DaastSpeechRecognizer {

    final String TAG = getClass().getName();

    /**
     * Whether the device has a recognition service; set by the latest constructor.
     */
    public static boolean IS_RECONIZER_SUPPORT = false;

    /**
     * Set by the owner once the answer is handled. While it is set, results and errors are not
     * passed on.
     */
    public boolean isStop = true;

    SpeechRecognizer speechRecognizer;
    Intent recognizerIntent;
    SpeakReceiveEventListener listener;

    public interface SpeakReceiveEventListener {
        void onSpeakReceive(SpeakReceiveEvent event);

        void onError(int ErrorType);
    }

    /**
     * Carries the recognizer's candidate strings, best first.
     */
    public class SpeakReceiveEvent {
        ArrayList<String> result;

        SpeakReceiveEvent(ArrayList<String> result) {
            this.result = result;
        }

        public ArrayList<String> getResult() {
            return result;
        }
    }

    public DaastSpeechRecognizer(Context context) {
        IS_RECONIZER_SUPPORT = SpeechRecognizer.isRecognitionAvailable(context);

        // The same intent is reused by every start call, so its extras fix the free-form model and
        // the ko-KR language for all recognitions.
        recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ko-KR");
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());

        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
        speechRecognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle params) {
            }

            @Override
            public void onBeginningOfSpeech() {
            }

            @Override
            public void onRmsChanged(float rmsdB) {
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onError(int error) {
                DevLog.Logging(TAG, "onError : " + error);
                // An error is only logged, not passed on, when no start has run yet, when destroy
                // has run, or when the owner has set isStop.
                if (!isStop && listener != null) {
                    listener.onError(error);
                }
            }

            @Override
            public void onResults(Bundle results) {
                ArrayList<String> result = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                DevLog.Logging(TAG, "onResults : " + result);
                if (!isStop && listener != null) {
                    // A bundle with no recognition list becomes an empty list, so getResult never
                    // returns null.
                    listener.onSpeakReceive(new SpeakReceiveEvent(result != null ? result : new ArrayList<String>()));
                }
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
            }
        });
    }

    public void setEventListener(SpeakReceiveEventListener listener) {
        this.listener = listener;
    }

    public void start() {
        // isStop is cleared before listening starts so that results and errors from this session
        // are forwarded.
        isStop = false;
        speechRecognizer.startListening(recognizerIntent);
    }

    /**
     * isStop is left as it is here, so any error the recognizer reports after a cancel still
     * reaches the listener.
     */
    public void cancel() {
        speechRecognizer.cancel();
    }

    public void destroy() {
        // isStop is set before destroy, so callbacks that arrive during teardown are dropped.
        isStop = true;
        speechRecognizer.destroy();
    }
}
