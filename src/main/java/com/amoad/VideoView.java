/*
 * A layout that stacks a VideoPlayerView with a SoundButton over its top-left corner and links
 * their states. Each time the player enters the playing state, the button's checked state is set
 * from whether other music is active. Each button change then sets the player's volume. The layout
 * takes the player's aspect-fitted size.
 */
package com.amoad;

import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.widget.RelativeLayout;

/**
 * 動画プレイヤー
 * <p/>
 * このクラスは、動画プレイヤーとサウンドボタンを重ねて表示し、<br/>
 * 動画プレイヤーの状態とサウンドボタンの状態を連携させます。<br/>
 */
final class VideoView extends RelativeLayout {

    private static final String TAG = VideoView.class.getSimpleName();

    //----- Members -----//

    /**
     * ビデオ再生できるSurfaceView
     */
    VideoPlayerView videoPlayer;

    /**
     * 音声ボタン
     */
    SoundButton soundButton;

    //----- Default listener set -----//

    /**
     * 動画のプレイヤーの状態変化を受信するリスナ
     */
    private VideoPlayerView.OnPlayerViewStateChangeListener playerListener =
            new VideoPlayerView.OnPlayerViewStateChangeListener() {

                public void onPlayerViewStateChanged(int state) {
                    // Sound turns on only when no other app is playing music.
                    if (state == VideoPlayerView.STATE_PLAYING) {
                        AudioManager audio = (AudioManager) getContext()
                                .getSystemService(Context.AUDIO_SERVICE);
                        // Checked only when no other audio is playing. setChecked notifies only on
                        // a real change, and that change reaches the player's volume through
                        // soundListener.
                        soundButton.setChecked(!audio.isMusicActive());
                    }
                }

            };

    /**
     * サウンドボタンからの状態変化を受信するリスナ
     */
    private SoundButton.OnCheckedChangeListener soundListener =
            new SoundButton.OnCheckedChangeListener() {

                public void onCheckedChanged(boolean checked) {
                    // checked is passed as soundOn, so checked means full volume and unchecked
                    // means silence.
                    videoPlayer.setMuted(checked);
                }

            };

    //----- Constructor and Initializer -----//

    /**
     * コンストラクタです。
     *
     * @param context アプリケーションコンテキスト
     */
    VideoView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {

        videoPlayer = new VideoPlayerView(context);
        videoPlayer.setOnPlayerViewStateChangeListener(playerListener);
        addView(videoPlayer);

        soundButton = new SoundButton(context);
        soundButton.setOnCheckedChangeListener(soundListener);
        // The field starts false, so this change notifies the listener. The player has no
        // MediaPlayer yet, so setMuted has no effect here.
        soundButton.setChecked(true);
        addView(soundButton);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        videoPlayer.measure(widthMeasureSpec, heightMeasureSpec);
        // The button ignores the specs and sizes itself.
        soundButton.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension
                (videoPlayer.getMeasuredWidth(), videoPlayer.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        videoPlayer.layout(0, 0, videoPlayer.getMeasuredWidth(), videoPlayer.getMeasuredHeight());
        // Both children are placed at the origin; the button is added later, so it draws over the
        // video.
        soundButton.layout(0, 0, soundButton.getMeasuredWidth(), soundButton.getMeasuredHeight());
    }

    //----- Public methods -----//

    public void fillSoundButtonHitRect(Rect touchArea) {
        // Fills the rect with the button's bounds in this layout's coordinates, so callers can
        // test touches against it.
        soundButton.getHitRect(touchArea);
    }

    /**
     * 再生する動画のサイズをセットします。
     *
     * @param videoWidth  動画の幅（ピクセル単位）
     * @param videoHeight 動画の高さ（ピクセル単位）
     */
    public void setVideoSize(int videoWidth, int videoHeight) {
        this.videoPlayer.setVideoSize(videoWidth, videoHeight);
        // A new layout pass is needed so onMeasure applies the new aspect ratio.
        requestLayout();
    }

    /**
     * 動画データをセットし、再生の準備を行います。
     *
     * @param data      動画データのバッファ
     * @param extension 動画のファイルフォーマット
     */
    public void setVideoData(byte[] data, String extension) {
        // Releases any earlier video first; playback begins only after play() is requested.
        videoPlayer.prepareVideo(data, extension);
    }

}
