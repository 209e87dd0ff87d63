/*
 * Binds share targets, each with an optional icon and an optional title, where a resource id wins
 * over a string and a part with neither is hidden.
 */
package com.taldelor.musicroom.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.taldelor.musicroom.R;
import com.taldelor.musicroom.bean.ImageTitleBean;
import com.taldelor.musicroom.tools.GlideHelper;

import java.util.List;

public class ShareItemAdapter extends BaseQuickAdapter<ImageTitleBean, BaseViewHolder> {

  public ShareItemAdapter(@Nullable List<ImageTitleBean> data) {
    super(R.layout.layout_share_item, data);
  }

  @Override
  protected void convert(BaseViewHolder baseViewHolder, ImageTitleBean imageTitleBean) {
    bindShareItem(baseViewHolder, imageTitleBean);
  }

  protected void bindShareItem(BaseViewHolder baseViewHolder, ImageTitleBean imageTitleBean) {
    if (imageTitleBean == null) {
      return;
    }
    ImageView img_share = baseViewHolder.getView(R.id.iv_img);
    // A positive imgId is loaded as a drawable resource ahead of the img URL. For example, imgId 0
    // with a non-empty img loads the URL, while both empty hides the image as GONE.
    if (imageTitleBean.imgId > 0) {
      baseViewHolder.setGone(R.id.iv_img, true);
      GlideHelper.withContext(mContext).load(imageTitleBean.imgId).into(img_share);
    } else {
      if (!TextUtils.isEmpty(imageTitleBean.img)) {
        baseViewHolder.setGone(R.id.iv_img, true);
        GlideHelper.withContext(mContext).load(imageTitleBean.img).into(img_share);
      } else {
        baseViewHolder.setGone(R.id.iv_img, false);
      }
    }

    // titleId goes through the int overload of setText as a string resource. A zero id falls back
    // to the title text, and an empty title hides the view.
    if (imageTitleBean.titleId > 0) {
      baseViewHolder.setGone(R.id.tv_title, true);
      baseViewHolder.setText(R.id.tv_title, imageTitleBean.titleId);
    } else if (!TextUtils.isEmpty(imageTitleBean.title)) {
      baseViewHolder.setGone(R.id.tv_title, true);
      baseViewHolder.setText(R.id.tv_title, imageTitleBean.title);
    } else {
      baseViewHolder.setGone(R.id.tv_title, false);
    }
  }

}
