/*
 * A SurfaceView that plays video bytes after writing them to a cache file. It tracks two states:
 * playerViewState is the requested idle, playing or paused state and is reported to a listener,
 * while playbackState is the MediaPlayer's real stage. Playback starts only when the player is
 * prepared, the screen is on and the surface exists. surfaceCreated and the user-present broadcast
 * call play() themselves, while onPrepared starts playback only if play() was already requested.
 * Screen-off and surface destruction pause. prepareVideo releases any earlier player before it
 * builds a new one.
 */
package com.amoad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.PowerManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class VideoPlayerView extends SurfaceView {

    private static final String TAG = VideoPlayerView.class.getSimpleName();

    /**
     * プレイヤーの状態を示す値：
     * 無動画、何もしていない状態。
     */
    public static final int STATE_IDLE = 0;

    /**
     * プレイヤーの状態を示す値：
     * 動画を再生すべき状態。
     */
    public static final int STATE_PLAYING = 1;

    /**
     * プレイヤーの状態を示す値：
     * 動画を一時停止した状態。
     */
    public static final int STATE_PAUSED = 2;

    //----- Variable members -----//

    /**
     * 動画の幅（ピクセル）
     */
    int videoWidth;

    /**
     * 動画の高さ（ピクセル）
     */
    int videoHeight;

    /**
     * プレイヤーの状態
     */
    int playerViewState = STATE_IDLE;

    /**
     * メディアプレイヤーの状態
     */
    int playbackState;

    /**
     * メディアプレイヤーの状態：
     * 初期状態
     */
    private static final int MP_STATE_IDLE = 0;

    /**
     * メディアプレイヤーの状態：
     * 異常状態
     */
    private static final int MP_STATE_ERROR = -1;

    /**
     * メディアプレイヤーの状態：
     * データの読込み中
     */
    private static final int MP_STATE_PREPARING = 1;

    /**
     * メディアプレイヤーの状態：
     * 動画の準備ができている状態
     */
    private static final int MP_STATE_PREPARED = 2;

    /**
     * メディアプレイヤーの状態：
     * 再生中
     */
    private static final int MP_STATE_PLAYING = 3;

    /**
     * メディアプレイヤーの状態：
     * 一時停止中
     */
    private static final int MP_STATE_PAUSED = 4;

    /**
     * メディアプレイヤーの状態：
     * 再生完了
     */
    private static final int MP_STATE_COMPLETED = 5;

    /**
     * 画面は点灯中であるか？
     */
    boolean screenOn;

    /**
     * サーフェスの準備ができているか？
     */
    boolean surfaceReady;

    /**
     * 動画プレイヤー
     */
    MediaPlayer mediaPlayer;

    /**
     * 状態リスナ
     */
    private OnPlayerViewStateChangeListener stateListener;

    /**
     * 動画ファイルの読込みストリーム
     */
    private FileInputStream dataStream;

    //----- Constructor and Initializer -----//

    /**
     * コンストラクタです。
     *
     * @param context アプリケーションコンテキスト
     */
    public VideoPlayerView(Context context) {
        super(context);
        initSurface();
    }

    /**
     * コンポーネント（サーフェス）の初期化・設定を行います。
     */
    private void initSurface() {
        final SurfaceHolder holder = getHolder();
        holder.addCallback(surfaceCallback);
        // On old platform versions this buffer type is needed for MediaPlayer output; later
        // versions set it automatically.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    protected void finalize() throws Throwable {
        // Releases the player and stream if nothing released them before collection.
        release();
        super.finalize();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            // Compares aspect ratios by cross-multiplying, without floats. For a 1280x720 video in
            // 1080x1080, 1382400 is not less than 777600, so height becomes 1080*720/1280 = 607
            // and the width stays 1080.
            if (videoWidth * height < width * videoHeight) {
                width = height * videoWidth / videoHeight;
            } else {
                height = width * videoHeight / videoWidth;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // register screen on/off receiver
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_USER_PRESENT);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registered here and unregistered on detach, so each attach must be paired with a detach.
        getContext().registerReceiver(screenReceiver, screenFilter);

        // check display on/off
        final PowerManager powerManager =
                (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        // Takes a snapshot of the screen state, because the receiver only reports later changes;
        // isInteractive replaces isScreenOn from API 20.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            screenOn = powerManager.isScreenOn();
        } else {
            screenOn = powerManager.isInteractive();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().unregisterReceiver(screenReceiver);
    }

    /**
     * スクリーンの状態を受信するブロードキャストレシーバ
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            // Resumes on USER_PRESENT, which follows unlocking, rather than on screen-on, so video
            // does not start behind the lock screen.
            if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                screenOn = true;
                play();
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                // Pauses before clearing screenOn; play() is also blocked while screenOn is false.
                pause();
                screenOn = false;
            }
        }

    };

    /**
     * 動画のサイズを設定します。
     * メジャー(<code>onMeasure</code>)で使う動画のサイズを設定します。
     *
     * @param videoWidth  動画の幅
     * @param videoHeight 動画の高さ
     */
    public void setVideoSize(int videoWidth, int videoHeight) {
        // Only stores the size for onMeasure; the caller must request layout, and onPrepared later
        // overwrites these values.
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    /**
     * サーフェスの状態を受信するリスナ
     */
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        public void surfaceCreated(SurfaceHolder holder) {
            // No player exists when preparing the video failed.
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(holder);
            }
            // Set even when no player exists yet, so a later play() only waits for preparation.
            surfaceReady = true;
            play();
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // do nothing
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            // Pauses before the display is detached, so the player never renders without a
            // surface.
            pause();
            surfaceReady = false;
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(null);
            }
        }

    };

    /**
     * 動画データをキャッシュに書き出し、再生の準備を行います。
     *
     * @param data      動画データ、キャッシュ書き込みに使います
     * @param extension 動画フォーマット
     */
    public void prepareVideo(byte[] data, String extension) {
        // Frees any earlier player and stream, and the requested state returns to idle.
        release();
        try {
            // write video buffer to cache
            File amoadCacheDir = new File(getContext().getCacheDir(), "com.amoad.videoad");
            // One fixed name per extension, overwritten on each call; "mp4" gives ad.mp4 inside
            // the cache subdirectory com.amoad.videoad.
            File videoFile = new File(amoadCacheDir, "ad." + extension);
            // If the directory is missing and cannot be created, this only logs; mediaPlayer stays
            // null and play() does nothing.
            if (!amoadCacheDir.exists() && !amoadCacheDir.mkdir()) {
                Logger.w(TAG, "make cache directory failed.");
            } else {
                // create new temporary file and write data
                FileOutputStream out = new FileOutputStream(videoFile);
                try {
                    out.write(data);
                    // Forces the bytes to disk before the file is reopened for reading.
                    out.getFD().sync();
                    out.flush();
                } finally {
                    out.close();
                }
                // Kept in a field because the player reads through this stream's descriptor;
                // release() closes it.
                dataStream = new FileInputStream(videoFile);
                // create media player and prepare it asynchronously
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnPreparedListener(preparedListener);
                mediaPlayer.setOnCompletionListener(completionListener);
                mediaPlayer.setOnErrorListener(errorListener);
                mediaPlayer.setDataSource(dataStream.getFD());
                // Preparation finishes later, in preparedListener; until then isPrepared() is
                // false.
                mediaPlayer.prepareAsync();
                playbackState = MP_STATE_PREPARING;
            }
        } catch (IOException e) {
            Logger.w(TAG, e);
            // Any failure while writing or setting up leaves no player and no open stream.
            release();
        }
    }

    /**
     * ビデオの再生準備が完了したときのリスナ<br>
     * 動画のサイズをセットし、プレイヤーが再生すべき状態であれば再生します。<br>
     */
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {

        public void onPrepared(MediaPlayer mp) {
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();

            // A zero dimension means the size is not known, and the surface buffer is then left
            // unchanged.
            if (videoWidth != 0 && videoHeight != 0) {
                getHolder().setFixedSize(videoWidth, videoHeight);
            }
            // Playback starts only if play() was already requested.
            playbackState = MP_STATE_PREPARED;
            if (playerViewState == STATE_PLAYING) {
                play();
            }
        }

    };

    /**
     * 再生完了イベントリスナ<br>
     * FSMリスナ: COMPLETED<br>
     */
    private MediaPlayer.OnCompletionListener completionListener =
            new MediaPlayer.OnCompletionListener() {

                public void onCompletion(MediaPlayer mp) {
                    // A later play() restarts from the beginning.
                    setPlayerViewState(STATE_PAUSED);
                    // COMPLETED still counts as prepared, so a later play() seeks to 0 and starts
                    // again.
                    playbackState = MP_STATE_COMPLETED;
                }

            };

    /**
     * エラーが発生したときのリスナです。
     * エラー状態のみをセットします。<br>
     * FSMリスナ: ERROR<br>
     */
    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Returning true keeps MediaPlayer from also calling the completion listener.
            playbackState = MP_STATE_ERROR;
            // The error state makes isPrepared() false until prepareVideo builds a new player.
            return true;
        }

    };

    /**
     * 動画を再生します。
     * プレイヤーの状態を再生中にセットし、再生可能ならば先頭から再生を開始します。<br>
     * メディアプレイヤーの準備ができていない場合は、再生しません。<br>
     * また、画面が点灯していない場合、サーフェスの準備が完了していない場合も、再生しません。<br>
     * FSMリスナ: -&gt;PLAYING<br>
     */
    public void play() {
        // Records the request even when playback cannot start yet, so onPrepared can start it
        // later.
        setPlayerViewState(STATE_PLAYING);
        if (isPrepared() && screenOn && surfaceReady) {
            playbackState = MP_STATE_PLAYING;
            // Every start, including a resume after screen-off, begins from the first frame.
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
        }
    }

    /**
     * 動画の再生を一時停止します。
     * プレイヤーの状態を一時停止にセットし、再生中であれば一時停止します。<br>
     */
    public void pause() {
        setPlayerViewState(STATE_PAUSED);
        if (isPlaying()) {
            // Only a player that is actually playing is paused; the requested state is set to
            // paused either way.
            playbackState = MP_STATE_PAUSED;
            mediaPlayer.pause();
        }
    }

    /**
     * メディアプレイヤーを解放します。
     * このメソッドはメディアプレイヤーと動画ファイルの読込みストリームを解放します。
     */
    private void release() {
        if (mediaPlayer != null) {
            // Only runs when a player exists, so the listener hears idle only on real teardown.
            setPlayerViewState(STATE_IDLE);
            playbackState = MP_STATE_IDLE;
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (dataStream != null) {
            try {
                dataStream.close();
            } catch (IOException ignored) {
            }
            dataStream = null;
        }
    }

    /**
     * 動画を再生中であるかどうか判定します。
     *
     * @return <code>true</code> 動画が再生中である場合。
     * <code>false</code> 動画の状態が不具合である、または動画が停止中である場合。
     */
    public boolean isPlaying() {
        return isPrepared() && mediaPlayer.isPlaying();
    }

    /**
     * 動画が準備できているかどうか判定します。
     *
     * @return <code>true</code> 動画が準備できている場合。
     * <code>false</code> その他の場合。
     */
    private boolean isPrepared() {
        // Prepared means PREPARED, PLAYING, PAUSED or COMPLETED.
        return mediaPlayer != null
                && playbackState != MP_STATE_ERROR
                && playbackState != MP_STATE_IDLE
                && playbackState != MP_STATE_PREPARING;
    }

    /**
     * 動画の音量を設定します。
     * メディアプレイヤーがない場合は何もしません。
     *
     * @param soundOn 音声を出す場合は<code>true</code>、音量をゼロにする場合は<code>false</code>
     */
    public void setMuted(boolean soundOn) {
        if (mediaPlayer != null) {
            // true gives full volume on both channels and false gives silence.
            float volume = soundOn ? 1.0f : 0.0f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    //--------------------------------------------------------------------
    // Events and listeners
    //--------------------------------------------------------------------

    /**
     * プレイヤーの状態の変化に応答する、リスナをセットします。
     *
     * @param listener リスナ
     */
    public void setOnPlayerViewStateChangeListener(OnPlayerViewStateChangeListener listener) {
        this.stateListener = listener;
    }

    /**
     * プレイヤーの状態をセット、変更通知します。
     * 前回と同状態をセットした場合は、リスナは呼び出しません。
     *
     * @param state プレイヤーの状態
     */
    final void setPlayerViewState(int state) {
        // Setting the same state twice does not notify the listener.
        if (this.playerViewState == state) {
            return;
        }
        this.playerViewState = state;
        if (stateListener != null) {
            stateListener.onPlayerViewStateChanged(this.playerViewState);
        }
    }

    public interface OnPlayerViewStateChangeListener {

        public abstract void onPlayerViewStateChanged(int state);
    }

}
