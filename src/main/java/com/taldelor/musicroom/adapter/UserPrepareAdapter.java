/*
 * Binds the players in a room's waiting list, showing each avatar in color when the player is
 * ready and in grayscale when not, together with the nickname. It also lets callers find a
 * player's row position by id.
 */
package com.taldelor.musicroom.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.taldelor.musicroom.R;
import com.taldelor.musicroom.bean.UserDetailInfo;
import com.taldelor.musicroom.tools.GlideHelper;
import com.taldelor.util.transform.GrayscaleTransform;

import java.util.List;

public class UserPrepareAdapter extends BaseQuickAdapter<UserDetailInfo, BaseViewHolder> {

  public UserPrepareAdapter(@Nullable List<UserDetailInfo> data) {
    super(R.layout.layout_room_prepare_item, data);
  }

  @Override
  protected void convert(BaseViewHolder baseViewHolder, UserDetailInfo userDetailInfo) {
    bindPrepareItem(baseViewHolder, userDetailInfo);
  }


  /**
   * Every path sets the image, so a recycled row never keeps the previous player's avatar.
   */
  protected void bindPrepareItem(BaseViewHolder helper, UserDetailInfo userDetailInfo) {
    if (userDetailInfo.isReady) {//准备好了，显示头像
      ImageView img_head = helper.getView(R.id.iv_head);
      // Both branches apply RoundedCorners(6); only the not-ready branch adds grayscale. An empty URL falls
      // back to the placeholder head.
      if (!TextUtils.isEmpty(userDetailInfo.headImgUrl)) {
        GlideHelper.withContext(mContext).load(userDetailInfo.headImgUrl).transform(new RoundedCorners(6)).into(img_head);
      } else {
        img_head.setImageResource(R.mipmap.icon_tmp_head);
      }

    } else {//没准备好，显示边框
      ImageView img_head = helper.getView(R.id.iv_head);
      if (!TextUtils.isEmpty(userDetailInfo.headImgUrl)) {
        GlideHelper.withContext(mContext).load(userDetailInfo.headImgUrl).transform(new RoundedCorners(6))
            .apply(RequestOptions.bitmapTransform(new GrayscaleTransform())).into(img_head);
      } else {
        // A player who is not ready and has no URL shows the circle shape rather than the
        // placeholder head used for a ready player.
        img_head.setImageResource(R.drawable.shape_circle);
      }
    }
    helper.setText(R.id.iv_name, userDetailInfo.nickName);
  }

  /**
   * Returns the first position whose id equals userId, or -1 for an empty id, a null or empty
   * list, or no match. For example, an id found at rows 2 and 4 gives 2.
   */
  public int findUserPosition(String userId) {
    if (TextUtils.isEmpty(userId)) {
      return -1;
    }
    if (mData != null && mData.size() > 0) {
      int size = mData.size();
      for (int i = 0; i < size; i++) {
        if (TextUtils.equals(userId, mData.get(i).id)) {
          return i;
        }
      }
    }
    return -1;
  }
}
