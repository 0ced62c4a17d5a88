package com.amoad;

import android.media.MediaPlayer;

class VideoPlayerView$4 implements MediaPlayer.OnCompletionListener {

        final VideoPlayerView view;

        VideoPlayerView$4(VideoPlayerView view) {
            super();
            this.view = view;
        }

        public void onCompletion(MediaPlayer mp) {
            // 2 is STATE_PAUSED and 5 is MP_STATE_COMPLETED; a later play() restarts from the
            // beginning.
            view.setPlayerViewState(2);
            view.playbackState = 5;
        }

    };
