/*
 * Binds music category cards: a rounded-corner cover, the category name, a formatted count of
 * people playing and a match button whose taps go to the adapter's child-click listener.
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

public class SpecialMusicAdapter extends BaseQuickAdapter<SpecialMusicBean.SongClassify, BaseViewHolder> {

  public SpecialMusicAdapter(@Nullable List<SpecialMusicBean.SongClassify> data) {
    super(R.layout.item_special_layout, data);
  }

  @Override
  protected void convert(BaseViewHolder baseViewHolder, SpecialMusicBean.SongClassify songClassify) {
    bindSpecialItem(baseViewHolder, songClassify);
  }

  protected void bindSpecialItem(BaseViewHolder baseViewHolder, SpecialMusicBean.SongClassify songClassify) {
    ImageView img_special_bg = baseViewHolder.getView(R.id.iv_bg);
    // RoundedCornersTransform(5) is applied as a bitmap transform, so the cover is rounded after
    // decoding.
    GlideHelper.withView(img_special_bg).load(songClassify.img)
      .apply(RequestOptions.bitmapTransform(new RoundedCornersTransform(5)))
      .into(img_special_bg);

    baseViewHolder.setText(R.id.tv_title, songClassify.name);
    // count is the format argument of playing_count_str, so the wording comes from the resource.
    baseViewHolder.setText(R.id.tv_playing_people, mContext.getString(R.string.playing_count_str, songClassify.count));
    // The owner tells which category's match button was pressed from the position its item-child
    // click listener receives.
    baseViewHolder.addOnClickListener(R.id.tv_match);
  }

}
