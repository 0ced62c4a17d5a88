package com.amoad;

class VideoView$2 implements SoundButton.OnCheckedChangeListener {

        final VideoView view;

        VideoView$2(VideoView view) {
            super();
            this.view = view;
        }

        public void onCheckedChanged(boolean checked) {
            // Checked means sound on: setMuted(true) gives full volume.
            view.videoPlayer.setMuted(checked);
        }

    };
