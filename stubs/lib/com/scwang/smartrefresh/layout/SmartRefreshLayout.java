// Stand-in for SmartRefreshLayout 1.x (not served): only the members this app calls.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Wraps one content view. Pulling down at its top refreshes; pulling up at its end, or scrolling
 * a RecyclerView inside it to the end, loads more. A header or footer may be given as a child.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private View content;
    private View scrollTarget;
    private RefreshHeader header;
    private RefreshFooter footer;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableLoadMore, manualLoadMore, noMoreData, refreshing, loading, dragging;
    private float downY;
    private final int touchSlop;
    private final float triggerDistance;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = 60 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader) {
                if (header == null) setRefreshHeader((RefreshHeader) child);
            } else if (child instanceof RefreshFooter) {
                if (footer == null) setRefreshFooter((RefreshFooter) child);
            } else if (content == null) {
                content = child;
            }
        }
        if (scrollTarget == null && content != null) {
            scrollTarget = findRecyclerView(content);
            if (scrollTarget == null) {
                scrollTarget = content;
            } else {
                ((RecyclerView) scrollTarget).addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        if (dy > 0 && !recyclerView.canScrollVertically(1)) startLoadMore();
                    }
                });
            }
        }
    }

    private static View findRecyclerView(View view) {
        if (view instanceof RecyclerView) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findRecyclerView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = e.getY();
            dragging = false;
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            checkDragging(e);
        }
        return dragging;
    }

    /** A drag starts when the content cannot scroll further the way the finger moves. */
    private void checkDragging(MotionEvent e) {
        if (dragging || refreshing || loading || scrollTarget == null) return;
        float dy = e.getY() - downY;
        if (dy > touchSlop) {
            dragging = !scrollTarget.canScrollVertically(-1);
        } else if (dy < -touchSlop) {
            dragging = enableLoadMore && !noMoreData && !scrollTarget.canScrollVertically(1);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float dy = e.getY() - downY;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                checkDragging(e);
                // During a pull only the content moves, by half the finger distance, and the
                // header stays hidden until release; the library drags the header into view along
                // with the content.
                if (dragging) content.setTranslationY(dy / 2);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    content.setTranslationY(0);
                    if (dy / 2 >= triggerDistance) startRefresh();
                    else if (-dy / 2 >= triggerDistance) startLoadMore();
                }
                return true;
        }
        return super.onTouchEvent(e);
    }

    private void startRefresh() {
        if (refreshing || loading) return;
        refreshing = true;
        if (header != null) header.getView().setVisibility(VISIBLE);
        if (refreshListener != null) refreshListener.onRefresh(this);
    }

    private void startLoadMore() {
        if (!enableLoadMore || noMoreData || refreshing || loading) return;
        loading = true;
        if (footer != null) footer.getView().setVisibility(VISIBLE);
        if (loadMoreListener != null) loadMoreListener.onLoadMore(this);
    }

    private void place(View old, View view, int gravity) {
        if (old != null && old != view) removeView(old);
        if (view.getParent() == null) {
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity));
        } else {
            ((LayoutParams) view.getLayoutParams()).gravity = gravity;
        }
        view.setVisibility(GONE);
    }

    @Override
    public SmartRefreshLayout setRefreshHeader(RefreshHeader header) {
        place(this.header == null ? null : this.header.getView(), header.getView(), Gravity.TOP);
        this.header = header;
        return this;
    }

    @Override
    public SmartRefreshLayout setRefreshFooter(RefreshFooter footer) {
        place(this.footer == null ? null : this.footer.getView(), footer.getView(), Gravity.BOTTOM);
        this.footer = footer;
        return this;
    }

    @Override
    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    /** Also turns load-more on, unless setEnableLoadMore was called before. */
    @Override
    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        enableLoadMore = enableLoadMore || (!manualLoadMore && listener != null);
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        manualLoadMore = true;
        enableLoadMore = enabled;
        return this;
    }

    /** While true, nothing starts a load-more. */
    @Override
    public SmartRefreshLayout setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        return this;
    }

    @Override
    public boolean autoRefresh() {
        return autoRefresh(0);
    }

    /** Starts a refresh (and calls the refresh listener) after the delay, in ms. */
    @Override
    public boolean autoRefresh(int delayed) {
        if (refreshing || loading) return false;
        postDelayed(this::startRefresh, delayed);
        return true;
    }

    @Override
    public SmartRefreshLayout finishRefresh(boolean success) {
        return finishRefresh(0, success);
    }

    @Override
    public SmartRefreshLayout finishRefresh(int delayed, final boolean success) {
        // The success flag is ignored and the header is just hidden; the library passes it to the
        // header's finish callback so the header can show success or failure.
        postDelayed(() -> {
            refreshing = false;
            if (header != null) header.getView().setVisibility(GONE);
        }, delayed);
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadMore(boolean success) {
        // Success is ignored here too; the library hands it to the footer's finish callback.
        loading = false;
        if (footer != null) footer.getView().setVisibility(GONE);
        return this;
    }
}
