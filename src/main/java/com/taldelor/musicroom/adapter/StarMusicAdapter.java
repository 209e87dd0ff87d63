/*
 * Binds star song categories as cards that show only a rounded-corner cover and a name. These rows
 * register no child clicks, so taps go through the adapter's ordinary item-click handling.
 */
package com.taldelor.musicroom.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.taldelor.musicroom.R;
import com.taldelor.musicroom.bean.SpecialMusicBean;
import com.taldelor.musicroom.tools.GlideHelper;
import com.taldelor.util.transform.RoundedCornersTransform;

import java.util.List;

public class StarMusicAdapter extends BaseQuickAdapter<SpecialMusicBean.SongClassify, BaseViewHolder> {

  public StarMusicAdapter(@Nullable List<SpecialMusicBean.SongClassify> data) {
    super(R.layout.item_star_layout, data);
  }

  @Override
  protected void convert(BaseViewHolder baseViewHolder, SpecialMusicBean.SongClassify songClassify) {
    bindStarItem(baseViewHolder, songClassify);
  }

  protected void bindStarItem(BaseViewHolder baseViewHolder, SpecialMusicBean.SongClassify songClassify) {
    // Reads the same SongClassify data as SpecialMusicAdapter, but only img and name are used
    // here.
    ImageView img_star_bg = baseViewHolder.getView(R.id.iv_bg);
    GlideHelper.withView(img_star_bg).load(songClassify.img)
      .apply(RequestOptions.bitmapTransform(new RoundedCornersTransform(5)))
      .into(img_star_bg);

    baseViewHolder.setText(R.id.tv_title, songClassify.name);
  }

}
