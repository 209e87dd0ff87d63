/*
 * Lets the user edit one piece of text and return it to the caller. The field is filled in from
 * "_EDIT_ALREADY_TEXT" and focused, and the done button on the right of the top bar sends the text
 * back as the activity result and closes the screen.
 */
package com.taldelor.musicroom.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.EditText
import com.lzh.nonview.router.anno.RouterRule
import com.taldelor.component.BasePresenter
import com.taldelor.musicroom.MusicBaseActivity
import com.taldelor.musicroom.R
import com.taldelor.util.KeyboardUtils

@RouterRule("meetmusic://com.taldelor.meetmusic/page/edit_input")
class EditActivity : MusicBaseActivity<BasePresenter?>() {
    override fun initView() {
        super.initView()
        initTopBar(getString(R.string.modify))
        val textView = addTextButtonToRight(R.string.done)
        textView.setTextColor(Color.WHITE)
        val alText = intent.getStringExtra("_EDIT_ALREADY_TEXT")
        // A null or whitespace-only starting text leaves the field as the layout defines it.
        if (!alText.isNullOrBlank()) {
            findViewById<EditText>(R.id.edit_input)!!.setText(alText)
        }

        KeyboardUtils.setEditFocus(findViewById(R.id.edit_input), true)

        textView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // Empty or whitespace-only input shows a tip and keeps the screen open, so the
                // caller never receives a blank result from this button.
                if (findViewById<EditText>(R.id.edit_input)!!.text.isNullOrBlank()) {
                    showTipMessage("not change")
                    return
                }
                // The caller reads the edited text from the "text" extra, together with RESULT_OK.
                val rIntent = Intent()
                rIntent.putExtra("text", findViewById<EditText>(R.id.edit_input)!!.text.toString())
                setResult(Activity.RESULT_OK, rIntent)
                finish()
            }

        })
    }

    override fun getContentViewRes(): Int {
        return R.layout.activity_edit
    }

    override fun createPresenter(): BasePresenter? {
        return null
    }

}
