/*
 * An image button that toggles a checked state on each touch-down, shows one of two icons for that
 * state and reports each change to a listener. The icons sit in a static array shared by every
 * instance. Each button created while any slot is still empty starts a background download. Its
 * completion handler copies the results into the shared array on the main thread and refreshes
 * that button's image. Checked shows icon 0 and unchecked shows icon 1, in the order of the URL
 * list.
 */
package com.amoad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

/**
 * ミュート機能の実装したボタン
 * <p/>
 * インタフェイス仕様としてチェックボックスのように状態を持つボタン。
 */
final class SoundButton extends ImageView {

    private static final String TAG = SoundButton.class.getSimpleName();

    private static final String[] iconUrls = {
            "https://static.example/creatives/shared/movie/sound_on.png",
            "https://static.example/creatives/shared/movie/sound_off.png"
    };

    /**
     * Shared by all buttons; a null slot means the icon has not been downloaded or its download
     * failed.
     */
    static Bitmap[] icons = new Bitmap[iconUrls.length];

    private final float density;

    private OnCheckedChangeListener checkedListener;

    boolean checked;
    private boolean notifying;

    public SoundButton(Context context) {
        super(context);
        // Half of AMoAdUtils.getDensity is the drawing scale; a density of 2.0 gives a scale of
        // 1.0, so icons draw at their own pixel size.
        density = AMoAdUtils.getDensity(context) / 2.0F;
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.postScale(density, density);
        setImageMatrix(scaleMatrix);
        setScaleType(ScaleType.MATRIX);
        loadIcons();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs and is always square; with the halved density at 1.5 the side
        // is 120 pixels.
        final int side = (int) (80.0f * density);
        setMeasuredDimension(side, side);
    }

    /**
     * チェックボックスの状態が変更された時に通知するリスナをセットします。
     *
     * @param listener リスナオブジェクト
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.checkedListener = listener;
    }

    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            updateIcon(this.checked);
            // Guards against re-entry: if the listener calls setChecked again, the state and icon
            // still change but the listener is not called recursively.
            if (!notifying) {
                notifying = true;
                if (checkedListener != null) {
                    checkedListener.onCheckedChanged(this.checked);
                }
                notifying = false;
            }
        }
    }

    final void updateIcon(boolean checked) {
        // Before the download finishes the slot is null, so the image is cleared until onComplete
        // calls this again.
        setImageBitmap(icons[checked ? 0 : 1]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touch-down toggles. Returning true for every event keeps the rest of the gesture
        // coming to this view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setChecked(!checked);
        }
        return true;
    }

    /**
     * True only when every slot holds a bitmap.
     */
    public boolean areIconsLoaded() {
        for (Bitmap bmp : icons) {
            if (bmp == null) {
                return false;
            }
        }
        return true;
    }

    public void loadIcons() {
        if (!areIconsLoaded()) {
            new BitmapDownloadTask(new BitmapDownloadTask.CompletionHandler() {

                public void onComplete(Bitmap[] bitmaps) {
                    // Runs on the main thread through onPostExecute and copies every slot, failed
                    // ones included as null. The icon is then redrawn for this button's current
                    // checked state.
                    System.arraycopy(bitmaps, 0, SoundButton.icons, 0, bitmaps.length);
                    updateIcon(checked);
                }

            }).execute(iconUrls);
        }
    }

    public interface OnCheckedChangeListener
    {

        public abstract void onCheckedChanged(boolean checked);
    }

    static class BitmapDownloadTask
        extends AsyncTask<String, Void, Bitmap[]> {

        private static final String TAG = BitmapDownloadTask.class
                .getSimpleName();
        /**
         * 5000 ms for both connecting and reading.
         */
        private static final int TIMEOUT_MS = (int) TimeUnit.SECONDS
                .toMillis(5L);

        private final CompletionHandler handler;

        public BitmapDownloadTask(
                CompletionHandler handler) {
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
            // Cancellation stops the loop, and the slots not yet reached stay null.
            for (int i = 0; i < urls.length && !isCancelled(); i++) {
                InputStream is = null;
                try {
                    URL url = new URL(urls[i]);
                    URLConnection urlConnection = url.openConnection();
                    urlConnection.setConnectTimeout(TIMEOUT_MS);
                    urlConnection.setReadTimeout(TIMEOUT_MS);
                    is = urlConnection.getInputStream();
                    // decodeStream returns null for data it cannot decode, which leaves this slot
                    // empty.
                    bitmaps[i] = BitmapFactory.decodeStream(is);
                } catch (IOException e) {
                    // skip this icon and go on with the next one
                    Logger.w(TAG, e);
                } catch (OutOfMemoryError e) {
                    Logger.w(TAG, e);
                    // Running out of memory abandons all remaining icons rather than trying the
                    // next one.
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

            // The array always has one slot per URL, and any of the slots may be null.
            return bitmaps;
        }

        protected void deliverResult(Bitmap bitmaps[]) {
            handler.onComplete(bitmaps);
        }

        interface CompletionHandler {
            void onComplete(Bitmap[] bitmaps);
        }
    }

}
