/*
 * Formats a user's like, follow and fan counts as styled, partly clickable text, and adds helpers
 * that gate actions on seal and credit and pull a city from an address. getUserInfo appends its
 * pieces to one builder in order, taking each span's start from the builder length just before the
 * text it covers.
 */
@file:JvmName("UserInfoKt")

package com.taldelor.musicroom.tools

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.View
import com.taldelor.musicroom.R
import com.taldelor.musicroom.router.TRouter
import com.taldelor.util.DateUtils
import com.taldelor.util.ToastUtils
import java.text.DecimalFormat
import java.text.SimpleDateFormat

const val NO_RELATION = 4      //没有关系
const val FOLLOW = 1    //我关注了对方
const val FANS = 2      //对方关注了我
const val MUTUAL_FOLLOW = 3  //相互关注

/**
 * Abbreviates with one decimal place: 1500 becomes 1.5K and 2300000 becomes 2.3M, while anything
 * under 1000, negatives included, is printed as is.
 */
fun handleBig(count: Int): String {
    val format = DecimalFormat(".0")
    return when {
        count >= 1000000 -> {
            "${format.format(count / 1000000.0f)}M"
        }
        count >= 1000 -> {
            "${format.format(count / 1000.0f)}K"
        }
        else -> {
            count.toString()
        }
    }
}

fun getUserInfo(context: Context?, likeCount: Int,
                   fansCount: Int, followCount: Int, isMe:Boolean): CharSequence {
    // The result reads like label, count, follow label, count, fans label, count, separated by two
    // spaces; the three counts are bold and 1.5 times larger.
    val builder = SpannableStringBuilder()
    builder.append(context?.getString(R.string.like))
            .append("  ")

    var start = builder.length
    builder.append(handleBig(likeCount))
    boldBig(builder, start, builder.length)
    builder.append("  ")

    //关注数字
    start = builder.length
    // start was taken before the label, so the click span covers both the label and the count,
    // while startL keeps the bold styling on the digits only.
    builder.append(context?.getString(R.string.followCount)).append("  ")
    val startL = builder.length
    builder.append(handleBig(followCount))
    boldBig(builder, startL, builder.length)
    builder.append("  ")

    builder.setSpan(object: ClickableSpan() {
        override fun onClick(view: View) {
            // Only the user's own profile navigates: follow opens contacts at index 1 and fans at
            // index 2. The spans only get clicks when the TextView has a movement method such as
            // LinkMovementMethod.
            if (isMe) {
                TRouter.create("meetmusic://com.taldelor.meetmusic/page/contacts")
                        .put("_key_contacts_index", 1)
                        .open(context)
            }
        }

        // Not calling super skips ClickableSpan's default link color and underline, so the text
        // keeps its normal look.
        override fun updateDrawState(ds: TextPaint) {
            ds.isLinearText = false
        }

    }, start, builder.length, SPAN_EXCLUSIVE_EXCLUSIVE)

    //粉丝数字
    start = builder.length
    builder.append(context?.getString(R.string.fans)).append("  ")
    val startF = builder.length
    builder.append(handleBig(fansCount))
    boldBig(builder, startF, builder.length)

    builder.setSpan(object: ClickableSpan() {
        override fun onClick(view: View) {
            if (isMe) {
                TRouter.create("meetmusic://com.taldelor.meetmusic/page/contacts")
                        .put("_key_contacts_index", 2)
                        .open(context)
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.isLinearText = false
        }

    }, start, builder.length, SPAN_EXCLUSIVE_EXCLUSIVE)

    return builder
}

fun boldBig(builder: SpannableStringBuilder, start: Int, end: Int) {
    builder.setSpan(RelativeSizeSpan(1.5f),
            start,
            end,
            SPAN_EXCLUSIVE_EXCLUSIVE)

    builder.setSpan(StyleSpan(Typeface.BOLD),
            start,
            end,
            SPAN_EXCLUSIVE_EXCLUSIVE)
}

/**
 * The checks run in order and stop at the first failure with a red toast, so a seal later than
 * DateUtils.currentTime() is reported ahead of a credit below 80.
 */
fun checkSealAndCredit(context: Context?, seal: Long, credit: Int): Boolean {
    val currentTime = DateUtils.currentTime()
    if (seal > currentTime) {
        ToastUtils.showCustomRed(context?.getString(R.string.sealed, SimpleDateFormat.getDateInstance().format(seal)))
        return false
    }

    if (credit < 80) {
        ToastUtils.showCustomRed(context?.getString(R.string.credit_low))
        return false
    }

    return true
}

fun getCityByAddress(address: String): String {
    if (address.isBlank()) {
        return address
    }
    // Returns the text before the first comma, so 'Paris,France' gives 'Paris'; an address with no
    // comma comes back whole.
    val parts = address.split(",")
    return when {
        parts.isNotEmpty() -> parts[0]
        else -> address
    }
}
