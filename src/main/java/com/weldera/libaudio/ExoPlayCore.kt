/*
 * Wraps one ExoPlayer to play audio from a network URL or a local file and reports events to one
 * optional OnPlayStateListener. initPlayer must run before any other method, since it creates the
 * lateinit player and media factory. Each play call stops and resets the player, then prepares a
 * new source; playWhenReady is true, so playback starts at STATE_READY.
 */
package com.weldera.libaudio

import android.net.Uri
import android.os.Build
import android.support.v4.content.FileProvider
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioListener
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.taldelor.util.AppContext
import com.taldelor.util.Logger
import com.taldelor.util.ToastUtils
import java.io.File
import java.io.FileInputStream

class ExoPlayCore {

  companion object {
    val TAG = "ExoPlayCore"
  }

  private lateinit var player: SimpleExoPlayer
  private lateinit var mediaFactory: ExtractorMediaSource.Factory

  private var isPlaying: Boolean = false

  private var listener: OnPlayStateListener? = null

  fun initPlayer() {
    player = ExoPlayerFactory.newSimpleInstance(AppContext.getAppContext())

    val dataSourceFactory =
        DefaultDataSourceFactory(
            AppContext.getAppContext(), Util.getUserAgent(AppContext.getAppContext(), "LibAudio"))
    mediaFactory = ExtractorMediaSource.Factory(dataSourceFactory)

    player.playWhenReady = true
    player.addAudioListener(
        object : AudioListener {
          override fun onVolumeChanged(volume: Float) {
            listener?.onVolumeChanged(volume)
          }
        })

    player.addListener(
        object : Player.EventListener {
          override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            // Only READY and ENDED are handled; BUFFERING and IDLE leave isPlaying and the
            // listener untouched.
            when (playbackState) {
              Player.STATE_READY -> {
                Logger.info(TAG, "exo state ready")
                isPlaying = true
                listener?.onPrepared()
              }

              Player.STATE_ENDED -> {
                isPlaying = false
                Logger.info(TAG, "exo state ended")
                listener?.onCompletion()
              }
            }
          }

          override fun onPlayerError(error: ExoPlaybackException?) {
            Logger.error(TAG, "onPlayerError()...exo 播放错误", error)
            // stopPlay fires onStop, so the listener sees onStop before onError, which always gets
            // the fixed codes 0 and -1.
            stopPlay()

            if (error != null) {
              error.printStackTrace()
            }
            listener?.onError(0, -1)
          }
        })
  }

  fun playNetUrl(netUrl: String) {
    stopPlay()
    val audioSource = mediaFactory.createMediaSource(Uri.parse(netUrl))
    player.prepare(audioSource)
  }

  fun playFileWithPath(path: String) {
    // Empty paths and missing files return without stopping, so current playback continues.
    if (path.isEmpty()) return

    val file = File(path)

    if (!file.exists()) {
      return
    }

    stopPlay()

    // getFileSize returns 0 on any exception, so an unreadable file also ends here, after playback
    // was already stopped.
    if (getFileSize(file) <= 0) {
      ToastUtils.show("file size = 0，$path")
      return
    }
    playFile(file)
  }

  fun getFileSize(f: File): Long {
    var size: Long = 0
    try {
      FileInputStream(f).use { fis -> size = fis.channel.size() }
    } catch (e: Exception) {
      return 0
    }

    return size
  }

  private fun playFile(file: File) {
    stopPlay()
    val audioSource = mediaFactory.createMediaSource(getUriFromFile(file))
    player.prepare(audioSource)
  }

  fun stopPlay() {
    isPlaying = false
    // Passing true resets the player, dropping the prepared source and position, so the next
    // prepare starts clean.
    player.stop(true)
    listener?.onStop()
  }

  fun isPlaying(): Boolean {
    return isPlaying
  }

  fun setListener(listener: OnPlayStateListener) {
    this.listener = listener
  }

  fun release() {
    // A released player cannot be reused; initPlayer must run again.
    player.release()
  }

  private fun getUriFromFile(file: File): Uri {
    // From API 24 a content URI is used, with the package name plus a fixed suffix as authority;
    // FileProvider throws if no provider declares that authority.
    return if (Build.VERSION.SDK_INT >= 24) {
      val packageName = AppContext.getAppContext().packageName
      FileProvider.getUriForFile(
          AppContext.getAppContext(),
          "${packageName}.colin.audio.FileProvider",
          file
      )
    } else {
      Uri.fromFile(file)
    }
  }



}
