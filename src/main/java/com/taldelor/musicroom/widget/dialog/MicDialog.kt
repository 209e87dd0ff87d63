/*
 * Dialog fragment whose single button forwards its click to the listener given through setOnClick.
 */
package com.taldelor.musicroom.widget.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.taldelor.component.widget.PressedScaleTextView
import com.taldelor.musicroom.R

class MicDialog: DialogFragment() {
    private var mListener: View.OnClickListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_mic, container, false)
        view.findViewById<PressedScaleTextView>(R.id.dialog_mic_btn)
                .setOnClickListener(object: View.OnClickListener {
                    // The listener is read at click time, so setOnClick works before or after the
                    // view is created. If no listener is set, a click does nothing.
                    override fun onClick(v: View?) {
                        mListener?.onClick(v)
                    }
                })
        return view
    }

    fun setOnClick(listener: View.OnClickListener) {
        mListener = listener
    }
}
