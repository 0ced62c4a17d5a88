package com.amoad;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

/**
 * Downloads the given URLs in order; the result array always has one slot per URL.
 */
class SoundButton$BitmapDownloadTask
    extends AsyncTask<String, Void, Bitmap[]> {

        private static final String TAG = SoundButton$BitmapDownloadTask.class
                .getSimpleName();
        /**
         * 5000 ms, applied to both connect and read.
         */
        private static final int TIMEOUT_MS = (int) TimeUnit.SECONDS
                .toMillis(5L);

        private final SoundButton$BitmapDownloadTask$CompletionHandler handler;

        public SoundButton$BitmapDownloadTask(
                SoundButton$BitmapDownloadTask$CompletionHandler handler) {
            this.handler = handler;
        }

        @Override
        protected Bitmap[] doInBackground(String... params) {
            return downloadBitmaps(params);
        }

        @Override
        protected void onPostExecute(Bitmap[] bitmaps) {
            deliverResult(bitmaps);
        }

        protected Bitmap[] downloadBitmaps(String... urls) {
            Bitmap bitmaps[] = new Bitmap[urls.length];
            // A cancelled task returns the slots fetched so far; the rest stay null.
            for (int i = 0; i < urls.length && !isCancelled(); i++) {
                InputStream is = null;
                try {
                    URL url = new URL(urls[i]);
                    URLConnection urlConnection = url.openConnection();
                    urlConnection.setConnectTimeout(TIMEOUT_MS);
                    urlConnection.setReadTimeout(TIMEOUT_MS);
                    is = urlConnection.getInputStream();
                    // decodeStream returns null for undecodable data, which also leaves the slot
                    // empty.
                    bitmaps[i] = BitmapFactory.decodeStream(is);
                } catch (IOException e) {
                    // skip this icon and go on with the next one
                    Logger.w(TAG, e);
                } catch (OutOfMemoryError e) {
                    Logger.w(TAG, e);
                    // Out of memory stops all further downloads; the remaining slots stay null.
                    break;
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception ex) {
                        }
                    }
                }
            }

            return bitmaps;
        }

        protected void deliverResult(Bitmap bitmaps[]) {
            // Runs on the main thread, since onPostExecute does.
            handler.onComplete(bitmaps);
        }
    }
