/*
 * Binds a row of room members to circular avatars, a colored index badge and, for the member who
 * is singing, a spinning background. The running spin is stored as a tag on the background view so
 * that a recycled row can stop it. updateSinging and setUserAlive change flags on the backing
 * items in place and then ask the list to rebind, so the state lives in the items and not in the
 * views.
 */
package com.taldelor.musicroom.adapter;

import android.animation.ObjectAnimator;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.taldelor.musicroom.R;
import com.taldelor.musicroom.bean.UserDetailInfo;
import com.taldelor.musicroom.tools.GlideHelper;

import java.util.List;

public class RoomHeadsAdapter extends BaseQuickAdapter<UserDetailInfo , BaseViewHolder > {

    public RoomHeadsAdapter(@Nullable List<UserDetailInfo> data) {
        super(R.layout.layout_room_heads_item, data);
    }



    @Override
    protected void convert(BaseViewHolder baseViewHolder, UserDetailInfo userDetailInfo) {
        bindHeadItem(baseViewHolder ,userDetailInfo);
    }


    protected void bindHeadItem(BaseViewHolder helper, UserDetailInfo userDetailInfo) {
        if (userDetailInfo == null) return ;
        ImageView img_head = helper.getView(R.id.iv_head);
        GlideHelper.withContext(mContext).load(userDetailInfo.headImgUrl).apply(RequestOptions.circleCropTransform()).into(img_head);

        // A sex of 1 gets the blue badge, and any other value, including 0, gets red.
        if (userDetailInfo.sex == 1){
            helper.setBackgroundRes(R.id.tv_index , R.drawable.bg_blue_oval);
        }else {
            helper.setBackgroundRes(R.id.tv_index , R.drawable.bg_red_oval);
        }
        if (userDetailInfo.isSinging){
            helper.setVisible(R.id.iv_head_bg , true);
            ImageView headBg = helper.getView(R.id.iv_head_bg);
            // Spin the singer's head background endlessly
            ObjectAnimator animator = ObjectAnimator.ofFloat(headBg, "rotation", 0f, 360f);
            // The background makes one full turn every 3000 ms at a constant speed because the
            // interpolator is linear.
            animator.setDuration(3000);
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatCount(-1);
            // A rebind replaces the spin the view already has instead of adding one.
            if (headBg.getTag(R.id.iv_head_bg) != null) ((ObjectAnimator) headBg.getTag(R.id.iv_head_bg)).cancel();
            headBg.setTag(R.id.iv_head_bg, animator);
            animator.start();
        }else {
            // setGone with false hides the background as GONE. In this branch the heart-break icon
            // shows only for members who are not alive.
            helper.setGone(R.id.iv_head_bg , false);
            // A row that no longer sings stops the spin it had.
            Object spin = helper.getView(R.id.iv_head_bg).getTag(R.id.iv_head_bg);
            if (spin != null) ((ObjectAnimator) spin).cancel();
            if (userDetailInfo.isAlive){
                helper.setGone(R.id.iv_heart_break , false);
            }else {
                helper.setGone(R.id.iv_heart_break , true);
            }
        }

    }

    /**
     * Walks every item, renumbering index from 1 by list position, clearing every singing flag and
     * setting it on items whose id equals userId. For example, three rows with the second matching
     * give indices 1, 2, 3 and only row two singing. A full notifyDataSetChanged follows because
     * any row's spin may start or stop.
     */
    public void updateSinging(String userId){

        for (int i = 0;i < mData.size();i++){
            UserDetailInfo userDetailInfo = mData.get(i);
            userDetailInfo.index = i + 1;

            if (userDetailInfo.isSinging) userDetailInfo.isSinging = false;

            if (TextUtils.equals(userId , userDetailInfo.id)) userDetailInfo.isSinging = true;

        }
        notifyDataSetChanged();
    }

    /**
     * Sets isAlive on each item whose id matches, and index ends as the last matching position.
     * With no match it stays -1 and nothing is refreshed.
     */
    public void setUserAlive(String userId , boolean isAlive){
        int index = -1;
        for (int i = 0;i < mData.size();i++){
            UserDetailInfo userDetailInfo = mData.get(i);

            if (TextUtils.equals(userId , userDetailInfo.id)){
                userDetailInfo.isAlive = isAlive;
                index = i;
            }
        }
        if(-1 != index){
            notifyItemChanged(index);
        }
    }
}
