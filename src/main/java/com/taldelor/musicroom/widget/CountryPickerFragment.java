/*
 * Shows a bottom sheet list of countries, each row reading the English name in black followed by
 * the mobile prefix in gray. setArguments takes the country list from the "data" key, sorts it by
 * English name and builds the adapter, which onCreateView then attaches to a RecyclerView built in
 * code. Because the adapter exists only after setArguments receives non-null data, both
 * onCreateView and setOnItemClickListener depend on that call coming first.
 */
package com.taldelor.musicroom.widget;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.taldelor.musicroom.R;
import com.taldelor.musicroom.bean.CountryInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CountryPickerFragment extends BottomSheetDialogFragment {
  /**
   * Null until setArguments receives a non-null list, and stays null otherwise, which leaves the
   * list empty and ignores click listeners.
   */
  private CountryAdapter adapter;

  @Override
  public void setArguments(Bundle args) {
    super.setArguments(args);
    ArrayList<CountryInfo> data = args.getParcelableArrayList("data");
    if (data != null) {
      // Sorts the list in place before the adapter receives it, so rows appear in English-name
      // order.
      Collections.sort(data, (info1, info2) -> compareCountryEn(info1, info2));
      adapter = new CountryAdapter(R.layout.item_simple_text, data);
    }
  }

  /**
   * String.compareTo is case-sensitive, so uppercase letters sort before lowercase ones. A null
   * name sorts as "", as the row shows it.
   */
  private static int compareCountryEn(CountryInfo info1, CountryInfo info2) {
    String en1 = info1.getCountryEn(), en2 = info2.getCountryEn();
    return (en1 == null ? "" : en1).compareTo(en2 == null ? "" : en2);
  }

  @Nullable @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    RecyclerView recyclerView = new RecyclerView(getContext());
    recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    recyclerView.setAdapter(adapter);
    return recyclerView;
  }

  public void setOnItemClickListener(BaseQuickAdapter.OnItemClickListener listener) {
    // A call made before setArguments has built the adapter is dropped, not stored for later.
    if (adapter != null) adapter.setOnItemClickListener(listener);
  }

  private class CountryAdapter extends BaseQuickAdapter<CountryInfo, BaseViewHolder> {
    /**
     * One builder is reused for every row, so bindCountryText clears it before each bind.
     */
    SpannableStringBuilder spannable = new SpannableStringBuilder();

    CountryAdapter(int layoutResId, @Nullable List<CountryInfo> data) {
      super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, CountryInfo countryInfo) {
      bindCountryText(holder, countryInfo);
    }

    protected void bindCountryText(BaseViewHolder holder, CountryInfo countryInfo) {
      spannable.clear();
      String countryEn = countryInfo.getCountryEn();
      if (TextUtils.isEmpty(countryEn)) countryEn = "";
      spannable.append(countryEn);
      spannable.append(" (+");
      spannable.append(countryInfo.getMobilePrefix());
      spannable.append(")");
      // Worked example: the name "France" with prefix 33 gives "France (+33)", with black covering
      // indices 0 to 6 and gray covering 6 to 12. An empty or null name gives a zero-length black
      // span, and the whole text is gray.
      spannable.setSpan(new ForegroundColorSpan(Color.BLACK), 0, countryEn.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      spannable.setSpan(new ForegroundColorSpan(Color.GRAY), countryEn.length(), spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      holder.setText(R.id.item_simple_text, spannable);
    }
  }
}
