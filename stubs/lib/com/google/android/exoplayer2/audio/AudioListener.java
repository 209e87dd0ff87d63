// Stand-in for ExoPlayer 2.x (not served): only the members this app calls.
package com.google.android.exoplayer2.audio;

public interface AudioListener {
    default void onVolumeChanged(float volume) {
    }
}
