package com.taldelor.musicroom.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.request.RequestOptions;
import com.taldelor.musicroom.R;
import com.taldelor.musicroom.tools.GlideHelper;
import com.taldelor.util.DensityUtil;

/**
 * The likes of a room: each like is a row "giver's head, heart, singer's head" that rises from the
 * bottom of this view and fades out, then is removed.
 */
public class LikeGroup3 extends FrameLayout {
    private static final long RISE_MS = 2000;

    public LikeGroup3(Context context) {
        super(context);
    }

    public LikeGroup3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addLike(String fromId, String fromHead, String toHead) {
        LinearLayout row = new LinearLayout(getContext());
        row.setTag(fromId);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.addView(head(fromHead));
        ImageView heart = new ImageView(getContext());
        heart.setImageResource(R.drawable.icn_pick_pink);
        row.addView(heart, new LinearLayout.LayoutParams(DensityUtil.dpToPx(20), DensityUtil.dpToPx(20)));
        row.addView(head(toHead));
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        float rise = getHeight() > 0 ? getHeight() - DensityUtil.dpToPx(32) : DensityUtil.dpToPx(200);
        row.animate().translationY(-rise).alpha(0f).setDuration(RISE_MS)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        removeView(row);
                    }
                }).start();
    }

    private View head(String url) {
        ImageView view = new ImageView(getContext());
        int size = DensityUtil.dpToPx(32);
        view.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        GlideHelper.withView(view).load(url).apply(RequestOptions.circleCropTransform())
                .placeholder(R.mipmap.icon_tmp_head).into(view);
        return view;
    }
}
