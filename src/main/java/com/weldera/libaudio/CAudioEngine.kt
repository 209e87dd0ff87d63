package com.weldera.libaudio

import com.taldelor.util.AppContext
import java.io.File

/**
 * Plays one recording at a time through ExoPlayCore; recordings are cached to getCachePath()
 * through AudioFileEngine. Listeners hear when the playing recording ends, stops or fails.
 */
class CAudioEngine private constructor() : OnPlayStateListener {

    /**
     * What a list row hears about the recording that plays.
     */
    abstract class OnAudioListener {
        abstract fun onPlayComplete()

        /** Returns true when the error was handled. */
        abstract fun onError(what: Int, extra: Int): Boolean

        abstract fun onPlayStop()
    }

    companion object {
        @JvmStatic
        val instance: CAudioEngine by lazy { CAudioEngine() }

        @JvmStatic
        fun prepare() {
            instance.player()
        }

        fun stop() {
            instance.stop()
        }

        fun reset() {
            instance.reset()
        }

        @JvmStatic
        fun getCachePath(): String {
            val dir = File(AppContext.getAppContext().cacheDir, "audio")
            if (!dir.exists()) dir.mkdirs()
            return dir.absolutePath
        }
    }

    private var core: ExoPlayCore? = null
    private val fileEngine = AudioFileEngine()
    private var onAudioListener: OnAudioListener? = null
    private var playingUrl: String? = null

    private fun player(): ExoPlayCore {
        return core ?: ExoPlayCore().also {
            it.initPlayer()
            it.setListener(this)
            core = it
        }
    }

    /** The listener told about the recording started next; it replaces the one set before. */
    fun setOnAudioListener(listener: OnAudioListener) {
        onAudioListener = listener
    }

    /** Caches the recording unless it is cached already. */
    fun preload(url: String) {
        if (url.isEmpty() || fileEngine.has(url)) return
        fileEngine.saveToCache(url)
    }

    /** Plays the cached file of url, or plays url from the net and caches it. */
    fun play(url: String) {
        if (fileEngine.has(url)) {
            player().playFileWithPath(fileEngine.getFilePath(url))
        } else {
            player().playNetUrl(url)
            preload(url)
        }
        playingUrl = url
    }

    /** Plays url from the net without caching it. */
    fun playOnce(url: String) {
        player().playNetUrl(url)
        playingUrl = url
    }

    fun isPlaying(url: String): Boolean {
        return url == playingUrl
    }

    /** Stops what plays; its listener hears onPlayStop. */
    fun stop() {
        if (playingUrl == null) return
        core?.stopPlay()
    }

    /** Stops what plays and forgets it, keeping the player for the next recording. */
    fun reset() {
        core?.stopPlay()
        playingUrl = null
    }

    /** Frees the player; the next play makes a new one. */
    fun release() {
        val old = core ?: return
        core = null
        playingUrl = null
        old.release()
    }

    override fun onVolumeChanged(volume: Float) {
    }

    override fun onPrepared() {
    }

    override fun onCompletion() {
        playingUrl = null
        onAudioListener?.onPlayComplete()
    }

    override fun onError(what: Int, extra: Int) {
        playingUrl = null
        onAudioListener?.onError(what, extra)
    }

    override fun onStop() {
        if (playingUrl == null) return
        playingUrl = null
        onAudioListener?.onPlayStop()
    }
}
