/*
 * Writes debug messages to the Android log under one fixed tag.
 */
package cn.cyronex.iat3.course.utils;

import android.util.Log;

/**
 * 调试日志.
 */
public class TLog {
    private static final String TAG = "TLog";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
