package com.amoad;

import android.media.MediaPlayer;

class VideoPlayerView$3 implements MediaPlayer.OnPreparedListener {

        final VideoPlayerView view;

        VideoPlayerView$3(VideoPlayerView view) {
            super();
            this.view = view;
        }

        public void onPrepared(MediaPlayer mp) {
            view.videoWidth = mp.getVideoWidth();
            view.videoHeight = mp.getVideoHeight();

            // A zero size means no video track or an unknown size; the surface then keeps its
            // default size.
            if (view.videoWidth != 0 && view.videoHeight != 0) {
                view.getHolder().setFixedSize(view.videoWidth, view.videoHeight);
            }
            // 2 is MP_STATE_PREPARED; playback starts only if play() was already requested (1,
            // STATE_PLAYING).
            view.playbackState = 2;
            if (view.playerViewState == 1) {
                view.play();
            }
        }

    };
