/*
 * Compound view that shows a circular avatar, a numeric index and a marker that appears only while
 * checked. Both constructors call init, which inflates the layout, caches the three child views
 * and adds the root. After that, the setters update those children.
 */
package com.taldelor.musicroom.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.taldelor.musicroom.R
import com.taldelor.musicroom.tools.GlideHelper

class SimpleReportView : FrameLayout {
    private var mAvatar: ImageView? = null
    private var mShape: TextView? = null
    private var mIndex: TextView? = null
    private var isChecked = false

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }


    private fun init(context: Context) {
        // The layout is inflated without a parent, so the XML root's layout params are dropped and
        // replaced by the WRAP_CONTENT ones passed to addView.
        val view = LayoutInflater.from(context).inflate(R.layout.view_simple_report, null, false)

        mAvatar = view.findViewById(R.id.simple_report_avatar)
        mShape = view.findViewById(R.id.simple_report_shape)
        mIndex = view.findViewById(R.id.simple_report_index)

        addView(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun setImageUrl(url: String) {
        mAvatar?.let {
            GlideHelper.withContext(context).load(url).circleCrop().into(it)
        }
    }

    fun setIndex(index: Int) {
        mIndex?.text = "$index"
    }

    fun setChecked(checked: Boolean) {
        isChecked = checked
        // GONE rather than INVISIBLE, so the unchecked marker takes no space.
        mShape?.visibility = if (isChecked) View.VISIBLE else View.GONE
    }
}
