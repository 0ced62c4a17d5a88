package com.amoad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Example: an app receives a VideoView and plays a clip in it.
 * <p/>
 * Run: mvn -B -ntp test -Dtest=Example -Dvideo=path/to/clip.mp4
 * <p/>
 * Robolectric is the host here: a Robolectric Activity stands for the app's screen, Robolectric's
 * media player for the device's decoder and its fake surface holder for the window's surface.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        File clip = new File(System.getProperty("video"));
        String format = clip.getName().substring(clip.getName().lastIndexOf('.') + 1);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The app's listener puts the view it gets on its screen.
        AMoAdNativeListener app = (appId, spotId, view) -> {
            activity.setContentView(view);
            System.out.println("view dispatched: appId=" + appId + ", spotId=" + spotId);
        };

        VideoView video = new VideoView(activity);
        video.setVideoData(Files.readAllBytes(clip.toPath()), format);
        video.setVideoSize(1280, 720);
        new NativeListener(app).dispatchView("example-app", "example-spot", video);

        // The window creates the surface.
        VideoPlayerView player = video.videoPlayer;
        SurfaceHolder holder = player.getHolder();
        for (SurfaceHolder.Callback callback :
                shadowOf(player).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("playing: " + player.isPlaying() + ", state: " + player.playerViewState
                + " (STATE_PLAYING is " + VideoPlayerView.STATE_PLAYING + ")");

        video.soundButton.dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        System.out.println("sound button checked: " + video.soundButton.checked
                + ", volume: " + shadowOf(player.mediaPlayer).getLeftVolume());
    }
}
