package com.amoad;

import android.graphics.Bitmap;

class SoundButton$1 implements SoundButton$BitmapDownloadTask$CompletionHandler {

                        final SoundButton button;

                        SoundButton$1(SoundButton button) {
                            super();
                            this.button = button;
                        }

                        public void onComplete(Bitmap[] bitmaps) {
                            // Copies every slot, nulls included, into the shared array, then
                            // redraws with the current checked state.
                            System.arraycopy(bitmaps, 0, SoundButton.icons, 0, bitmaps.length);
                            button.updateIcon(button.checked);
                        }

                    }
