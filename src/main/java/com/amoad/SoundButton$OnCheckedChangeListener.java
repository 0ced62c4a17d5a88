package com.amoad;

/**
 * Receives the new state only when it actually changes.
 */
public interface SoundButton$OnCheckedChangeListener
{

    public abstract void onCheckedChanged(boolean checked);
}
