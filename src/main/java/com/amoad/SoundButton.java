package com.amoad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.widget.ImageView;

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
     * Shared by every button; loaded once, and reloaded by the next constructor while any slot is
     * still null.
     */
    static Bitmap[] icons = new Bitmap[iconUrls.length];

    private final float density;

    private SoundButton$OnCheckedChangeListener checkedListener;

    boolean checked;
    private boolean notifying;

    public SoundButton(Context context) {
        super(context);
        // Half the value from getDensity: with 3.0 the icons are scaled by 1.5.
        density = AMoAdUtils.getDensity(context) / 2.0F;
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.postScale(density, density);
        setImageMatrix(scaleMatrix);
        setScaleType(ScaleType.MATRIX);
        loadIcons();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the measure specs: with a scale of 1.5 the button is always 120 px square.
        final int side = (int) (80.0f * density);
        setMeasuredDimension(side, side);
    }

    /**
     * チェックボックスの状態が変更された時に通知するリスナをセットします。
     *
     * @param listener リスナオブジェクト
     */
    public void setOnCheckedChangeListener(SoundButton$OnCheckedChangeListener listener) {
        this.checkedListener = listener;
    }

    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            updateIcon(this.checked);
            // Blocks re-entrant notification; a change made by the listener itself updates the
            // icon but is not reported.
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
        // Checked shows the first icon, unchecked the second; a null slot clears the image.
        setImageBitmap(icons[checked ? 0 : 1]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Toggles on press, not on release; returning true consumes the whole gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setChecked(!checked);
        }
        return true;
    }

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
            new SoundButton$BitmapDownloadTask(new SoundButton$1(this)).execute(iconUrls);
        }
    }

}
