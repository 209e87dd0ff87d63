/*
 * The record button toggles on whether recorder is null: null starts a take, and non-null stops
 * it. While recording, ticker reposts itself every second on timeView to show the elapsed seconds
 * since startTime. stopRecord sets seconds, which upload checks before anything is sent. upload
 * first stops any running take, then uploads the cache file to S3, then submits the song id,
 * length and address through uploadSong. Each take overwrites the same local file.
 */
package com.taldelor.musicroom.activity

import android.media.MediaRecorder
import android.os.SystemClock
import android.widget.Button
import android.widget.TextView
import com.lzh.nonview.router.anno.RouterRule
import com.taldelor.component.BasePresenter
import com.taldelor.component.net.RxNetLife
import com.taldelor.component.widget.PressedScaleButton
import com.taldelor.musicroom.MusicBaseActivity
import com.taldelor.musicroom.R
import com.taldelor.musicroom.bean.SongBean
import com.taldelor.musicroom.repository.MusicRepository
import com.taldelor.musicroom.repository.UserModule
import com.taldelor.util.S3TransferHelper
import java.io.File

/**
 * 领唱创作：显示歌词片段，用麦克风录下演唱（缓存目录中的一个文件），把这次录音上传到 S3，再提交录音的地址
 */
@RouterRule("meetmusic://com.taldelor.meetmusic/page/lead_sing_create")
class LeadSingCreateAct : MusicBaseActivity<BasePresenter>() {

    /**
     * Read from the intent once. If it is null, the texts stay empty and upload returns without a
     * message.
     */
    private var song: SongBean? = null
    /**
     * Non-null exactly while a take is running; the record button and stopRecord both rely on
     * this.
     */
    private var recorder: MediaRecorder? = null
    /**
     * Taken from elapsedRealtime, so changes to the wall clock do not skew the timer.
     */
    private var startTime = 0L
    /** Length in seconds of the finished recording; 0 while there is none. */
    private var seconds = 0
    private val s3 = S3TransferHelper()

    private val timeView by lazy { findViewById<TextView>(R.id.lead_create_time) }
    private val recordButton by lazy { findViewById<Button>(R.id.lead_create_record) }
    private val ticker = object : Runnable {
        override fun run() {
            // Integer division floors the value: 2.7 s after the start it shows 2.
            timeView.text = getString(R.string.lead_create_time, (SystemClock.elapsedRealtime() - startTime) / 1000)
            // The ticker keeps reposting until stopRecord removes it from timeView.
            timeView.postDelayed(this, 1000)
        }
    }

    override fun getContentViewRes(): Int = R.layout.activity_lead_sing_create

    override fun createPresenter(): BasePresenter? = null

    override fun init() {
        translucentLight()
        setBackClick(findViewById<PressedScaleButton>(R.id.lead_create_back))
        // This is the same key under which LeadSingRecommendAct passes the chosen part.
        song = intent.getParcelableExtra("_key_lead_create_song")
        song?.let {
            findViewById<TextView>(R.id.lead_create_title).text = getString(R.string.songName, it.title, it.artist)
            findViewById<TextView>(R.id.lead_create_lyric1).text = it.lyric0
            findViewById<TextView>(R.id.lead_create_lyric2).text = it.lyric1
        }
        recordButton.setOnClickListener { if (recorder == null) startRecord() else stopRecord() }
        findViewById<Button>(R.id.lead_create_upload).setOnClickListener { upload() }
    }

    /** The recording of this page: one file in the cache, written again by each take. */
    fun recordFile() = File(cacheDir, "lead_sing_record.m4a")

    private fun startRecord() {
        // MediaRecorder needs this order: source, format, encoder, output file, prepare, start.
        // Calling them out of order throws IllegalStateException, which the catch below turns into
        // the microphone tip.
        val newRecorder = MediaRecorder()
        try {
            newRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            newRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            newRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            newRecorder.setOutputFile(recordFile().absolutePath)
            newRecorder.prepare()
            newRecorder.start()
        } catch (e: Exception) {
            // No microphone or no permission to record.
            newRecorder.release()
            showTipMessage(getString(R.string.lead_create_mic_error))
            return
        }
        // Assigned only after start succeeds, so a failed start leaves the page not recording.
        recorder = newRecorder
        seconds = 0
        startTime = SystemClock.elapsedRealtime()
        recordButton.setText(R.string.lead_create_stop)
        // The first run shows 0 at once and schedules the next tick.
        ticker.run()
    }

    private fun stopRecord() {
        // Without a running take this returns at once, so upload and onDestroy can always call it.
        val current = recorder ?: return
        // Cleared before stop, so the page counts as not recording even if stop throws.
        recorder = null
        timeView.removeCallbacks(ticker)
        recordButton.setText(R.string.lead_create_record)
        seconds = try {
            current.stop()
            // Started seconds count whole: 0.4 s gives 1, 3.2 s gives 4.
            ((SystemClock.elapsedRealtime() - startTime + 999) / 1000).toInt().coerceAtLeast(1)
        } catch (e: RuntimeException) {
            // Stopped before any audio was written: there is no recording.
            0
        }
        // Released in both outcomes, which frees the microphone.
        current.release()
        // Shows the final length, or 0 when nothing was recorded.
        timeView.text = getString(R.string.lead_create_time, seconds.toLong())
    }

    private fun upload() {
        // Pressing upload during a take ends it first, so seconds covers that take.
        stopRecord()
        val lyricId = song?.id ?: return
        // A take that failed to stop, or no take at all, leaves seconds at 0 and nothing is sent.
        if (seconds < 1) {
            showTipMessage(getString(R.string.lead_create_no_record))
            return
        }
        showLoading()
        // Each recording goes to the bucket under a key of its own; its address is then sent with the form.
        val key = "record/" + UserModule.getId() + "/" + System.currentTimeMillis() + ".m4a"
        uploadToS3(s3, key, recordFile()) { uploadRecord(lyricId, it) }
    }

    private fun uploadRecord(lyricId: Int, recordUrl: String) {
        // Sends the length in whole seconds and the S3 address returned by the upload.
        val request = MusicRepository().uploadSong(lyricId, seconds, recordUrl).subscribe({
            dismissLoading()
            showTipMessage(getString(R.string.success))
            // The page closes only after the server accepts the recording; on failure it stays so
            // the user can retry.
            finish()
        }, {
            dismissLoading()
            showNetErrorMsg(it)
        })
        RxNetLife.getNetLife().add(netKey, request)
    }

    override fun onDestroy() {
        // Stops any running take so the recorder is released and the ticker stops reposting after
        // the page is gone.
        stopRecord()
        super.onDestroy()
    }
}
