/*
 * Built only through Builder. build adds the custom view as a child, and show adds the guide to
 * the activity's decor view at full size, so the Builder must get an Activity context. On each
 * layout the target's window position is turned into the guide's own coordinates as the hole, and
 * the custom view is placed next to that hole. onDraw fills the whole view except the hole with an
 * even-odd path. The click listener covers the whole view and hands the tap to the callback; only
 * hide removes the guide.
 */
package com.taldelor.component.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A guide laid over the whole activity: a shaded background with a hole (rectangle or circle)
 * over the target view, and a custom view above or below the target (centred on it, moved by the
 * offset). A tap anywhere calls the callback.
 */
public class GuideView extends FrameLayout {

    public enum Direction {
        TOP, BOTTOM
    }

    public enum MyShape {
        RECTANGULAR, CIRCULAR
    }

    public interface OnClickCallback {
        void onClickedGuideView();
    }

    private View targetView;
    private View customGuideView;
    private Direction direction = Direction.BOTTOM;
    private MyShape shape = MyShape.RECTANGULAR;
    private int offsetX;
    private int offsetY;
    private OnClickCallback onClickCallback;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path backgroundPath = new Path();
    private final RectF hole = new RectF();
    /**
     * A reused buffer for getLocationInWindow, so layout allocates nothing.
     */
    private final int[] location = new int[2];

    private GuideView(Context context) {
        super(context);
        // Without this, FrameLayout skips onDraw and no shade appears.
        setWillNotDraw(false);
        // Default shade; setBgColor replaces it.
        backgroundPaint.setColor(0x99000000);
        setOnClickListener(v -> {
            if (onClickCallback != null) {
                onClickCallback.onClickedGuideView();
            }
        });
    }

    public void show() {
        // Calling show twice does not add the view twice.
        if (getParent() == null) {
            ViewGroup decor = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
            decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void hide() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Without a target there is no hole, and the custom view keeps the position FrameLayout
        // gave it.
        if (targetView == null) {
            return;
        }
        targetView.getLocationInWindow(location);
        int x = location[0];
        int y = location[1];
        getLocationInWindow(location);
        // Subtracting the guide's own window position gives the target's position inside the
        // guide. Example: target at (40, 300) and guide at (0, 24) give a hole top-left of (40,
        // 276).
        x -= location[0];
        y -= location[1];
        hole.set(x, y, x + targetView.getWidth(), y + targetView.getHeight());
        if (customGuideView != null) {
            int width = customGuideView.getMeasuredWidth();
            int height = customGuideView.getMeasuredHeight();
            int guideLeft = (int) hole.centerX() - width / 2 + offsetX;
            // Example: hole centre 200, width 100, offsetX 0 give left 150. The clamp keeps the
            // view between 0 and getWidth() - width.
            guideLeft = Math.max(0, Math.min(guideLeft, getWidth() - width));
            // TOP puts the custom view's bottom edge on the hole's top edge; BOTTOM puts its top
            // edge on the hole's bottom edge. offsetY then moves either one.
            int guideTop = direction == Direction.TOP ? (int) hole.top - height + offsetY : (int) hole.bottom + offsetY;
            // Replaces the position super.onLayout gave this child; the size is the one
            // FrameLayout measured.
            customGuideView.layout(guideLeft, guideTop, guideLeft + width, guideTop + height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        backgroundPath.reset();
        // With even-odd, points inside the hole are covered by both shapes, so they count as
        // outside and stay unpainted.
        backgroundPath.setFillType(Path.FillType.EVEN_ODD);
        backgroundPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (targetView != null) {
            if (shape == MyShape.CIRCULAR) {
                // Example: a 100x60 target gives radius 50, so the circle spans the full width and
                // overlaps the target's height.
                float radius = Math.max(hole.width(), hole.height()) / 2;
                backgroundPath.addCircle(hole.centerX(), hole.centerY(), radius, Path.Direction.CW);
            } else {
                backgroundPath.addRect(hole, Path.Direction.CW);
            }
        }
        canvas.drawPath(backgroundPath, backgroundPaint);
    }

    public static class Builder {
        private final GuideView guideView;

        private Builder(Context context) {
            guideView = new GuideView(context);
        }

        public static Builder newInstance(Context context) {
            return new Builder(context);
        }

        public Builder setTargetView(View view) {
            guideView.targetView = view;
            return this;
        }

        public Builder setCustomGuideView(View view) {
            guideView.customGuideView = view;
            return this;
        }

        public Builder setDirction(Direction direction) {
            guideView.direction = direction;
            return this;
        }

        public Builder setShape(MyShape shape) {
            guideView.shape = shape;
            return this;
        }

        public Builder setBgColor(int color) {
            guideView.backgroundPaint.setColor(color);
            return this;
        }

        public Builder setOffset(int x, int y) {
            guideView.offsetX = x;
            guideView.offsetY = y;
            return this;
        }

        public Builder setOnclickListener(OnClickCallback callback) {
            guideView.onClickCallback = callback;
            return this;
        }

        public GuideView build() {
            if (guideView.customGuideView != null) {
                // WRAP_CONTENT lets FrameLayout measure the view by its content; onLayout then
                // moves it.
                guideView.addView(guideView.customGuideView,
                        new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
            return guideView;
        }
    }
}
