package com.amoad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class VideoPlayerView$1 extends BroadcastReceiver {

        final VideoPlayerView view;

        VideoPlayerView$1(VideoPlayerView view) {
            super();
            this.view = view;
        }

        public void onReceive(Context context, Intent intent) {
            // USER_PRESENT fires after unlock; screenOn must be set before play() or playback will
            // not start.
            if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                view.screenOn = true;
                view.play();
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                view.pause();
                view.screenOn = false;
            }
        }

    };
