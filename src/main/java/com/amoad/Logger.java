/*
 * Forwards warnings to android.util.Log under the caller's tag, either as a message or as a
 * throwable.
 */
package com.amoad;

import android.util.Log;

/**
 * ログ出力のヘルパ：警告を android.util.Log に渡します。
 */
final class Logger {

    private Logger() {
    }

    static void w(String tag, String message) {
        Log.w(tag, message);
    }

    static void w(String tag, Throwable e) {
        Log.w(tag, e);
    }

}
