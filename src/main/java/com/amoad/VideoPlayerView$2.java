package com.amoad;

import android.view.SurfaceHolder;

class VideoPlayerView$2 implements SurfaceHolder.Callback {

        final VideoPlayerView view;

        VideoPlayerView$2(VideoPlayerView view) {
            super();
            this.view = view;
        }

        public void surfaceCreated(SurfaceHolder holder) {
            // No player exists when preparing the video failed.
            if (view.mediaPlayer != null) {
                view.mediaPlayer.setDisplay(holder);
            }
            // Marked ready before play(), which checks this flag.
            view.surfaceReady = true;
            view.play();
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // do nothing
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            // Playback pauses first; surfaceReady false then keeps play() from restarting until a
            // new surface arrives.
            view.pause();
            view.surfaceReady = false;
            if (view.mediaPlayer != null) {
                view.mediaPlayer.setDisplay(null);
            }
        }

    };
