/*
 * Collects singer name, song name and two lyric lines from four `EditText`s when the upload button
 * is tapped, and sends them through `AllNetModule.uploadLyric`. Fields are checked in that order;
 * the first empty one shows its own prompt and stops the upload. Success shows a tip and pops the
 * back stack, failure shows the network error, and the request is registered with `RxNetLife`
 * under `netKey`.
 */
package com.taldelor.musicroom.fragment

import android.widget.Button
import android.widget.EditText
import com.taldelor.component.BasePresenter
import com.taldelor.component.net.RxNetLife
import com.taldelor.musicroom.MusicBaseFragment
import com.taldelor.musicroom.R
import com.taldelor.musicroom.module.AllNetModule

class UpLoadLyricFragment : MusicBaseFragment<BasePresenter>() {

    override fun createPresenter(): BasePresenter? = null

    override fun initView() {
        requireView().findViewById<Button>(R.id.upload_lyric_btn).setOnClickListener { upload() }
    }

    /**
     * `isEmpty` only rejects zero-length text, so input made of spaces passes every check.
     */
    private fun upload() {
        val singerName = requireView().findViewById<EditText>(R.id.upload_lyric_edt_singer_name).text.toString()
        if (singerName.isEmpty()) {
            showTipMessage(getString(R.string.input_singer_name))
            return
        }

        val songName = requireView().findViewById<EditText>(R.id.upload_lyric_edt_song_name).text.toString()
        if (songName.isEmpty()) {
            showTipMessage(getString(R.string.input_song_name))
            return
        }

        val lyric1 = requireView().findViewById<EditText>(R.id.upload_lyric_edt_lyric1).text.toString()
        if (lyric1.isEmpty()) {
            showTipMessage(getString(R.string.input_lyric1))
            return
        }

        val lyric2 = requireView().findViewById<EditText>(R.id.upload_lyric_edt_lyric2).text.toString()
        if (lyric2.isEmpty()) {
            showTipMessage(getString(R.string.input_lyric2))
            return
        }

        // A new module is built per tap, and each tap that passes the checks starts its own
        // request.
        val repository = AllNetModule()
        // Arguments go song name first, then singer, the reverse of the order the fields are read.
        val  disposable = repository.uploadLyric(songName, singerName, lyric1, lyric2)
            .subscribe({
                showTipMessage(getString(R.string.success))
                popBackStack()
            },{
                showNetErrorMsg(it)
            })

        RxNetLife.getNetLife().add(netKey ,disposable)
    }

    override fun setFragmentView(): Int {
        return R.layout.fragment_upload_lyric
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
