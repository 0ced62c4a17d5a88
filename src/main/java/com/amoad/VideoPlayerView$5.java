package com.amoad;

import android.media.MediaPlayer;

class VideoPlayerView$5 implements MediaPlayer.OnErrorListener {

        final VideoPlayerView view;

        VideoPlayerView$5(VideoPlayerView view) {
            super();
            this.view = view;
        }

        public boolean onError(MediaPlayer mp, int what, int extra) {
            // -1 is MP_STATE_ERROR; returning true keeps MediaPlayer from also calling the
            // completion listener.
            view.playbackState = -1;
            return true;
        }

    };
