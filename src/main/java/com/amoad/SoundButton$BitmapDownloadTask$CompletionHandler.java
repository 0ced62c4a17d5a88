package com.amoad;

import android.graphics.Bitmap;

/**
 * Called on the main thread; slots whose download failed hold null.
 */
interface SoundButton$BitmapDownloadTask$CompletionHandler {
        void onComplete(Bitmap[] bitmaps);
    }
