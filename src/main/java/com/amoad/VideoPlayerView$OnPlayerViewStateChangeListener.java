package com.amoad;

/**
 * Receives one of the STATE_ values; repeating the current state is not reported.
 */
public interface VideoPlayerView$OnPlayerViewStateChangeListener {

    public abstract void onPlayerViewStateChanged(int state);
}
