/*
 * The guide builds one page per string in guide_pages and shows them in a ViewPager. Only the last
 * page shows a start button. Tapping it ends the guide with RESULT_OK, so the page that opened it
 * can tell the guide was finished rather than left with back.
 */
package com.taldelor.musicroom.activity;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lzh.nonview.router.anno.RouterRule;
import com.taldelor.musicroom.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页：第一次使用时由启动页打开，看完后返回结果
 */
@RouterRule("meetmusic://com.taldelor.meetmusic/page/guide")
public class GuideActivity extends BaseActivity {

    @Override
    public int getContentViewRes() {
        return R.layout.activity_guide;
    }

    @Override
    public void initView() {
        super.initView();
        String[] pages = getResources().getStringArray(R.array.guide_pages);
        List<View> views = new ArrayList<>();
        for (int i = 0; i < pages.length; i++) {
            // The page is inflated with a null parent, so the root's layout params from the XML
            // are not applied.
            View page = LayoutInflater.from(this).inflate(R.layout.item_guide_page, null);
            ((TextView) page.findViewById(R.id.guide_text)).setText(pages[i]);
            View start = page.findViewById(R.id.guide_start);
            // With three strings, only the page at index 2 shows the start button.
            start.setVisibility(i == pages.length - 1 ? View.VISIBLE : View.GONE);
            start.setOnClickListener(v -> {
                // Leaving with back gives the default cancelled result instead.
                setResult(Activity.RESULT_OK);
                finish();
            });
            views.add(page);
        }
        ((ViewPager) findViewById(R.id.guide_pager)).setAdapter(new GuidePagerAdapter(views));
    }
}
