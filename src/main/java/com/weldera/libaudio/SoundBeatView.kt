/*
 * A horizontal row of thin vertical bars whose heights rise and fall at random, like a level
 * meter. onSizeChanged records the view size and bottom edge. initView then works out how many
 * bars fit the width and builds them. Each bar comes from createLine, which adds its own endlessly
 * repeating scale animation to one shared AnimatorSet. startAnim and stopAnim start or cancel that
 * set, so initView must run after the view has its size and before startAnim.
 */
package com.weldera.libaudio

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import java.util.Random
import kotlin.math.roundToInt

class SoundBeatView : LinearLayout {

    private val tag = "SoundBeatView"

    private var width = 0
    private var height = 0

    // 单个竖状柱子的宽度
    private var lineWidth = 0

    // 轴点Y轴高度
    private var pivotY = 0

    // 柱状左边距
    private var leftMargin = 0

    // 是否已经添加子View
    private var hasChild = false

    // 动画启动延迟的随机数组
    private var delays = arrayOf(200L, 100L, 300L, 400L)

    private var random = Random()

    private var animSet = AnimatorSet()

    /**
     * A value of -1 means no background was given in XML, and init swaps in the default drawable.
     */
    private var lineBg = -1

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(
        context: Context,
        attributes: AttributeSet
    ) : super(context, attributes) {
        init(context, attributes)
    }


    @SuppressLint("RestrictedApi")
    private fun init(context: Context, set: AttributeSet? = null) {
        orientation = HORIZONTAL
        val resource = resources
        // 默认单个柱状Width为3dp
        lineWidth = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 3f, resource.displayMetrics
        ).toInt()
        // 默认柱子间隔左边距3dp
        leftMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 3f, resource.displayMetrics
        ).toInt()

        // The set's duration is passed on to every child animator, so each bar's cycle lasts one
        // second.
        animSet.duration = 1000
        animSet.interpolator = LinearInterpolator()

        if (set != null) {
            val ta = context.obtainStyledAttributes(set, R.styleable.SoundBeatView)
            lineBg = ta.getResourceId(R.styleable.SoundBeatView_sbvLineBackground, -1)

            ta.recycle()
        }

        if (lineBg == -1) {
            lineBg = R.drawable.shape_bg_round_top
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        height = h
        width = w
        // Setting the pivot to the bottom edge makes the bars grow upward from the bottom; bars
        // built before this runs get a pivot of 0.
        pivotY = h
        Log.e(tag, "onSizeChanged mw = $width  mh = $height")
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        Log.e(tag, "onLayout child size = $childCount")
        super.onLayout(changed, l, t, r, b)
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        Log.e(tag, "onWindowFocusChanged  hasWindowFocus = $hasWindowFocus")
    }

    @SuppressLint("ResourceAsColor")
    private fun createLine(): View {
        val textView = TextView(context)
        val lp = LayoutParams(lineWidth, ViewGroup.LayoutParams.MATCH_PARENT)
        textView.setBackgroundResource(lineBg)
        lp.leftMargin = leftMargin
        textView.layoutParams = lp
        textView.pivotY = pivotY.toFloat()

        // Keyframes go from 0 through four random heights in [0,1) and back to 0, so each loop
        // starts and ends flat.
        val anim = ObjectAnimator.ofFloat(
            textView,
            "scaleY",
            0f,
            random.nextFloat(),
            random.nextFloat(),
            random.nextFloat(),
            random.nextFloat(),
            0f
        )
        // nextInt(4) returns an index from 0 to 3, one for each delay in the array.
        anim.startDelay = delays[random.nextInt(4)]
        anim.repeatCount = ValueAnimator.INFINITE
        animSet.play(anim)
        return textView
    }

    fun initView() {
        Log.e(tag, "initView  hasChild = $hasChild")
        // The guard keeps bars and animators from being added twice.
        if (hasChild) {
            return
        }

        hasChild = true
        removeAllViews()
        // 计算需要添加多少个竖状柱子
        val childSize =
            (width / (lineWidth.toFloat() + leftMargin)).roundToInt() - 1

        // For example, at width 300px with 9px bars and 9px margins: 300/18 ≈ 16.67, which rounds
        // to 17, minus 1 gives 16 bars. A width of 0 gives -1, so no bars are added.
        repeat(childSize) {
            addView(createLine())
        }
    }

    fun startAnim() {
        animSet.start()
    }

    fun stopAnim() {
        animSet.cancel()
    }
}
