/*
 * Binds end-of-round ranking rows with rank, circular avatar, name, score and grade text. It also
 * binds a follow button whose visibility depends on the viewer, and taps on that button go to the
 * adapter's child-click listener.
 */
package com.taldelor.musicroom.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.taldelor.musicroom.R;
import com.taldelor.musicroom.bean.UserDetailInfo_Settlement;
import com.taldelor.musicroom.repository.UserModule;
import com.taldelor.musicroom.tools.GlideHelper;

import java.util.List;

public class RoomSettlementRankAdapter extends BaseQuickAdapter<UserDetailInfo_Settlement , BaseViewHolder> {

    public RoomSettlementRankAdapter(@Nullable List<UserDetailInfo_Settlement> data) {
        super(R.layout.layout_settle_rank_list_item, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, UserDetailInfo_Settlement userDetailInfo) {
        bindRankItem(baseViewHolder , userDetailInfo);
    }



    protected void bindRankItem(BaseViewHolder helper, UserDetailInfo_Settlement userDetailInfo) {
        // Concatenating with "" makes a String, so setText shows the number instead of treating
        // the int as a string resource id.
        helper.setText(R.id.tv_rank , "" + userDetailInfo.index);
        ImageView img_head = helper.getView(R.id.iv_head);
        GlideHelper.withView(img_head).load(userDetailInfo.headImgUrl).apply(RequestOptions.circleCropTransform()).into(img_head);
        helper.setText(R.id.tv_name , userDetailInfo.nickName);
        // Score and grade are passed as format arguments to score_str and grade_str, so their
        // wording comes from those resources.
        helper.setText(R.id.tv_credit , mContext.getString(R.string.score_str , userDetailInfo.currentSore));
        helper.setText(R.id.tv_grade , mContext.getString(R.string.grade_str , userDetailInfo.selfMaxGrade_S));

        // No follow button for users already followed or for the current user
        String currentUserId = UserModule.INSTANCE.getId();
        // An isFollow of 1 means the user is already followed. setVisible false makes the button
        // invisible but keeps its space in the row.
        if (userDetailInfo.isFollow == 1 || TextUtils.equals(userDetailInfo.id , currentUserId)){
            helper.setVisible(R.id.iv_add , false);
        }else {
            helper.setVisible(R.id.iv_add , true);
        }

        // Registering the id lets the owner handle follow taps in its item-child click listener
        // and read the row position there.
        helper.addOnClickListener(R.id.iv_add);
    }
}
