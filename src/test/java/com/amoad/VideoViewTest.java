/*
 * Robolectric tests that drive a VideoView through the host's own steps: feed it bytes, attach it
 * to an activity, fire the fake surface's callbacks and idle the main looper. Each test then reads
 * the player's state, the shadow media player's volume or the sound button. setUp gives every data
 * source a 1000 ms clip, so any bytes written to the cache can be prepared. Cases cover the cache
 * file, pausing and resuming on screen and surface events, completion and error, sound toggling,
 * icon downloads, measurement, and listener and failure edge cases.
 */
package com.amoad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class VideoViewTest {

    private Activity activity;
    private VideoView view;
    private VideoPlayerView player;

    @Before
    public void setUp() {
        // The provider answers for any data source with a 1000 ms duration and no preparation
        // delay, so the shadow player accepts whatever file the view writes.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new VideoView(activity);
        player = view.videoPlayer;
    }

    /** Feeds a video, attaches the view and creates its surface, as the host does. */
    private void start() {
        view.setVideoData(new byte[] {1, 2, 3}, "mp4");
        // Attaching comes before the surface callback so the view counts as attached; the
        // screen-off test depends on that, because a detached view ignores the broadcast.
        activity.setContentView(view);
        surface().surfaceCreated(player.getHolder());
        // Idling runs whatever the view and player posted to the main looper, so assertions see
        // settled state rather than pending work.
        idle();
    }

    private SurfaceHolder.Callback surface() {
        // Only the first registered callback is used, and the tests treat it as the player's own.
        return shadowOf(player).getFakeSurfaceHolder().getCallbacks().iterator().next();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void broadcast(String action) {
        activity.sendBroadcast(new Intent(action));
        idle();
    }

    private float volume() {
        ShadowMediaPlayer shadow = shadowOf(player.mediaPlayer);
        // Both channels must match, so a single number can stand for the volume.
        assertEquals(shadow.getLeftVolume(), shadow.getRightVolume(), 0f);
        return shadow.getLeftVolume();
    }

    private void touch() {
        // A bare ACTION_DOWN at (0, 0) with no following UP is enough to toggle the button.
        view.soundButton.dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    @Test
    public void playWritesCacheFileAndStartsWithSound() throws Exception {
        start();
        // For the "mp4" format that start passes, the bytes are expected under the cache dir at
        // com.amoad.videoad/ad.mp4.
        File file = new File(new File(activity.getCacheDir(), "com.amoad.videoad"), "ad.mp4");
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(file.toPath()));
        assertTrue(player.isPlaying());
        assertEquals(VideoPlayerView.STATE_PLAYING, player.playerViewState);
        // With no other music active, sound starts on; compare otherMusicLeavesSoundOff.
        assertTrue(view.soundButton.checked);
    }

    @Test
    public void screenOffPausesAndUserPresentPlaysWhileAttached() {
        start();
        // The broadcast must reach a receiver while the view is attached, and idling delivers it
        // before the state check.
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertEquals(VideoPlayerView.STATE_PAUSED, player.playerViewState);
        assertFalse(player.isPlaying());
        broadcast(Intent.ACTION_USER_PRESENT);
        assertTrue(player.isPlaying());

        ((ViewGroup) view.getParent()).removeView(view);
        // Once the view is detached the receiver no longer pauses playback, so the clip keeps
        // playing after screen off.
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertTrue(player.isPlaying());
    }

    @Test
    public void surfaceDestroyedPausesUntilSurfaceCreated() {
        start();
        // Losing the surface pauses playback, and play() alone cannot resume it until a new
        // surface arrives.
        surface().surfaceDestroyed(player.getHolder());
        assertEquals(VideoPlayerView.STATE_PAUSED, player.playerViewState);
        player.play();
        assertFalse(player.isPlaying());
        surface().surfaceCreated(player.getHolder());
        assertTrue(player.isPlaying());
    }

    @Test
    public void completionPausesAndPlayRestartsFromZeroButNotAfterError() {
        start();
        // Completion is reported as PAUSED rather than as a separate finished state.
        shadowOf(player.mediaPlayer).invokeCompletionListener();
        assertEquals(VideoPlayerView.STATE_PAUSED, player.playerViewState);
        player.play();
        assertTrue(player.isPlaying());
        // The clock runs 500 ms into the clip before the pause and play, yet the test still
        // expects position 0 afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        player.pause();
        player.play();
        idle();
        assertEquals(0, player.mediaPlayer.getCurrentPosition());

        // An error (what 1, extra 0) stops playback, and from then on play() must not start it
        // again.
        shadowOf(player.mediaPlayer).invokeErrorListener(1, 0);
        assertFalse(player.isPlaying());
        player.play();
        assertFalse(player.isPlaying());
    }

    @Test
    public void touchTogglesSoundAndVolumeFollows() {
        start();
        touch();
        assertFalse(view.soundButton.checked);
        // Unchecked means muted, so both channels drop to 0.
        assertEquals(0f, volume(), 0f);
        touch();
        assertTrue(view.soundButton.checked);
        assertEquals(1f, volume(), 0f);
    }

    @Test
    public void iconsDownloadIntoOwnSlotsAndShowForState() throws Exception {
        File ok = pngFile("on", 4);
        File other = pngFile("off", 6);
        String missing = new File(activity.getCacheDir(), "missing.png").toURI().toString();
        SoundButton button = view.soundButton;
        // The button's own completion handler, the anonymous class that loadIcons hands on.
        SoundButton.BitmapDownloadTask task = new SoundButton.BitmapDownloadTask(
                (SoundButton.BitmapDownloadTask.CompletionHandler) Class.forName("com.amoad.SoundButton$1")
                        .getDeclaredConstructor(SoundButton.class).newInstance(button));

        // Slots keep argument order: a URL that fails to load leaves null in its own slot rather
        // than shifting later results forward.
        Bitmap[] got = task.downloadBitmaps(ok.toURI().toString(), missing, other.toURI().toString());
        assertEquals(4, got[0].getWidth());
        assertNull(got[1]);
        assertEquals(6, got[2].getWidth());

        // Two bitmaps are delivered; they are expected in the static icons array, so every
        // SoundButton shares them, with index 0 shown while checked.
        task.deliverResult(new Bitmap[] {got[0], got[2]});
        assertSame(got[0], SoundButton.icons[0]);
        assertSame(got[2], SoundButton.icons[1]);
        assertTrue(button.checked);
        assertSame(got[0], ((BitmapDrawable) button.getDrawable()).getBitmap());
    }

    private File pngFile(String name, int side) throws Exception {
        File file = new File(activity.getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Sides 4 and 6 differ so that the bitmap widths show which file filled which slot.
            Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void sizeFitsVideoAndPlacesSoundButton() {
        view.setVideoSize(1280, 720);
        int spec = MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY);
        view.measure(spec, spec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // A 1280x720 video fitted to an exact 1000 px width keeps its aspect: 1000 * 720 / 1280 =
        // 562.5, truncated to 562.
        assertEquals(1000, player.getMeasuredWidth());
        assertEquals(562, player.getMeasuredHeight());
        assertEquals(1000, view.getMeasuredWidth());
        // The view takes the player's 562 px height even though its height spec was EXACTLY 1000.
        assertEquals(562, view.getMeasuredHeight());

        // The button side is 80 scaled by density, halved and truncated; for example, density 1.0
        // gives 40, placed at the top-left corner.
        int side = (int) (80 * activity.getResources().getDisplayMetrics().density / 2);
        Rect rect = new Rect();
        view.fillSoundButtonHitRect(rect);
        assertEquals(new Rect(0, 0, side, side), rect);
    }

    @Test
    public void branches() throws Exception {
        // A repeated state is not reported.
        List<Integer> states = new ArrayList<>();
        player.setOnPlayerViewStateChangeListener(states::add);
        // The second pause repeats PAUSED, so it is not reported; the play afterwards reports
        // PLAYING even though no video was set.
        player.pause();
        player.pause();
        player.play();
        assertEquals(List.of(VideoPlayerView.STATE_PAUSED, VideoPlayerView.STATE_PLAYING), states);

        // A change that the checked-listener makes itself is not reported again.
        SoundButton button = view.soundButton;
        List<Boolean> reported = new ArrayList<>();
        button.setOnCheckedChangeListener(checked -> {
            reported.add(checked);
            // The listener flips the state back inside its own callback; that nested change is not
            // reported, and the button ends up checked.
            button.setChecked(!checked);
        });
        button.setChecked(false);
        assertEquals(List.of(false), reported);
        assertTrue(button.checked);

        // A file where the cache folder should go leaves no player, and the surface then passes.
        assertTrue(new File(activity.getCacheDir(), "com.amoad.videoad").createNewFile());
        // A plain file at the folder's path makes the cache write fail, so the player keeps no
        // MediaPlayer.
        view.setVideoData(new byte[] {1}, "mp4");
        assertNull(player.mediaPlayer);
        // Without a media player the surface callbacks return quietly and nothing plays.
        surface().surfaceCreated(player.getHolder());
        surface().surfaceDestroyed(player.getHolder());
        assertFalse(player.isPlaying());
    }

    @Test
    public void otherMusicLeavesSoundOff() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // With music already active the clip still plays, but the view starts muted.
        shadowOf(audio).setIsMusicActive(true);
        start();
        assertTrue(player.isPlaying());
        assertFalse(view.soundButton.checked);
        assertEquals(0f, volume(), 0f);
    }
}
