/*
 * Rebuilds all child views whenever the items or the centre item change. items and itemViews run
 * in parallel by page index. The centre view belongs to neither list, so it never takes part in
 * selection. select sets each item's icon and selected state from selectedIndex, and that index
 * survives rebuilds. With a ViewPager, a tap moves the pager and the pager's onPageSelected does
 * the selecting. Without one, the tap selects directly.
 */
package com.taldelor.component.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom bar: one item per page (icon, and text when given) with an optional centre item in the
 * middle. The selected item shows its pressed icon. Linked to a ViewPager, a tap on an item shows
 * its page and a page change selects its item.
 */
public class BotView extends LinearLayout {

    /**
     * One item: normal and selected icon (-1 = none; a missing selected icon keeps the normal one)
     * and its text.
     */
    public static class BotItemParams {
        public final int normalRes;
        public final int pressRes;
        public final String text;

        public BotItemParams(int normalRes, int pressRes, String text) {
            this.normalRes = normalRes;
            this.pressRes = pressRes;
            this.text = text;
        }
    }

    private final List<BotItemParams> items = new ArrayList<>();
    /**
     * After rebuild, the same size and order as items; index i here is page i.
     */
    private final List<View> itemViews = new ArrayList<>();
    private BotItemParams centerItem;
    private View centerView;
    private OnClickListener centerClickListener;
    private ViewPager viewPager;
    /**
     * Reapplied at the end of each rebuild, so replacing the items keeps the same position
     * selected.
     */
    private int selectedIndex;

    public BotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setItems(List<BotItemParams> list) {
        items.clear();
        items.addAll(list);
        rebuild();
    }

    public void setCenterUpItem(BotItemParams item) {
        centerItem = item;
        rebuild();
    }

    public void setCenterViewClickListener(OnClickListener listener) {
        centerClickListener = listener;
        // If the centre view does not exist yet, addCenterView picks up the stored listener when
        // it creates it.
        if (centerView != null) {
            centerView.setOnClickListener(listener);
        }
    }

    public void setStepWithViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // onPageSelected reports only later changes, so the page already shown is selected here.
        select(pager.getCurrentItem());
    }

    private void rebuild() {
        removeAllViews();
        itemViews.clear();
        centerView = null;
        // Example: 4 items give 2, so the order is item0, item1, centre, item2, item3; 3 items
        // also give 2, so the order is item0, item1, centre, item2.
        int middle = (items.size() + 1) / 2;
        for (int i = 0; i < items.size(); i++) {
            if (i == middle) {
                addCenterView();
            }
            final int index = i;
            View itemView = createItemView(items.get(i));
            itemView.setOnClickListener(v -> {
                if (viewPager != null) {
                    // No smooth scroll. Selection follows through onPageSelected, not through this
                    // click.
                    viewPager.setCurrentItem(index, false);
                } else {
                    select(index);
                }
            });
            itemViews.add(itemView);
            addView(itemView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // With 0 or 1 items the loop never reaches middle, so the centre view is placed last.
        if (centerView == null) {
            addCenterView();
        }
        select(selectedIndex);
    }

    private void addCenterView() {
        if (centerItem == null) {
            return;
        }
        centerView = createItemView(centerItem);
        centerView.setOnClickListener(centerClickListener);
        addView(centerView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    private View createItemView(BotItemParams params) {
        LinearLayout itemView = new LinearLayout(getContext());
        itemView.setOrientation(VERTICAL);
        itemView.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(getContext());
        // -1 leaves the icon empty, but the ImageView is still added so select can find it as
        // child 0.
        if (params.normalRes != -1) {
            icon.setImageResource(params.normalRes);
        }
        itemView.addView(icon);
        if (!TextUtils.isEmpty(params.text)) {
            TextView text = new TextView(getContext());
            text.setText(params.text);
            itemView.addView(text);
        }
        return itemView;
    }

    private void select(int index) {
        selectedIndex = index;
        for (int i = 0; i < itemViews.size(); i++) {
            BotItemParams params = items.get(i);
            boolean selected = i == index;
            // Example: pressRes 5 and normalRes 3 give 5 when selected and 3 otherwise; pressRes
            // -1 gives 3 in both states.
            int res = selected && params.pressRes != -1 ? params.pressRes : params.normalRes;
            // createItemView always puts the icon first, so child 0 is the ImageView.
            ImageView icon = (ImageView) ((LinearLayout) itemViews.get(i)).getChildAt(0);
            // A result of -1 leaves whatever image is already set.
            if (res != -1) {
                icon.setImageResource(res);
            }
            // Lets selector backgrounds and colour state lists in the item react.
            itemViews.get(i).setSelected(selected);
        }
    }
}
