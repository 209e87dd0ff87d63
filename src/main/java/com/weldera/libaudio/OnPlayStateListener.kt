package com.weldera.libaudio

/**
 * What ExoPlayCore reports about the sound it plays.
 */
interface OnPlayStateListener {
    fun onVolumeChanged(volume: Float)

    fun onPrepared()

    fun onCompletion()

    fun onError(what: Int, extra: Int)

    fun onStop()
}
