package kr.co.renrilio.lib.maap.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;

/**
 * 캐시, 시간 표시, 외부 화면 연결 공용 함수
 */
public class Util {

    /**
     * Deletes every file and folder in the cache dir, which holds the downloaded ad files.
     */
    public static void deleteCache(Context context) {
        deleteFiles(context.getCacheDir());
    }

    static void deleteFiles(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteFiles(file);
            }
            file.delete();
        }
    }

    /**
     * Milliseconds as "mm:ss", e.g. 65000 gives "01:05".
     */
    public static String getTime(int ms) {
        int seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * True when dir holds a file with exactly this name.
     */
    public static boolean search(File dir, String name) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void connectURLAD(Context context, String url) {
        startView(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * url is a "market://details?id=" address.
     */
    public static void connectMarket(Context context, String url) {
        startView(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void callphone(Context context, String phoneNumber) {
        startView(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
    }

    static void startView(Context context, Intent intent) {
        // NEW_TASK lets the page open from a context that need not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * URL-decodes a DAAST value as UTF-8.
     */
    public static String daastDecode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
