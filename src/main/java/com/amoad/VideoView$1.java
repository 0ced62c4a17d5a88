package com.amoad;

import android.content.Context;
import android.media.AudioManager;

class VideoView$1 implements VideoPlayerView$OnPlayerViewStateChangeListener {

        final VideoView view;

        VideoView$1(VideoView view) {
            super();
            this.view = view;
        }

        public void onPlayerViewStateChanged(int state) {
            // 1 is STATE_PLAYING; sound turns on only when no other app is playing music.
            if (state == 1) {
                AudioManager audio = (AudioManager) view.getContext()
                        .getSystemService(Context.AUDIO_SERVICE);
                view.soundButton.setChecked(!audio.isMusicActive());
            }
        }

    };
