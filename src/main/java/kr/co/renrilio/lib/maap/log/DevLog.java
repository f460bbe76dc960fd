/*
 * Sends library log lines to the Android log, using the debug level for Logging and the error
 * level for LoggingError.
 */
package kr.co.renrilio.lib.maap.log;

import android.util.Log;

/**
 * 라이브러리 로그 출력
 */
public class DevLog {

    public static void Logging(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void LoggingError(String tag, String msg) {
        Log.e(tag, msg);
    }
}
