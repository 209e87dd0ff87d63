/*
 * Draws a circle as an animated stroke. A start call reads the measured size, builds a circular
 * path inset by the stroke width, and runs a linear animator from 1 to 0. Each animator tick
 * stores the value and invalidates the view. onDraw then cuts from the measured path the arc
 * between a moving start and a fixed end at 85% of its length. The public entry points post the
 * start to the view's message queue, and cancelAnimation stops the run and drops its listeners.
 */
package com.taldelor.musicroom.widget;

import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.taldelor.musicroom.R;

/**
 * 这是一个路径动画view,目前用于划线绕圈圈
 */

public class PathView extends View {

    private Paint paint;
    private Path path; // 全部路径
    private Path segmentPath; // 截取动画中的片段路径
    private PathMeasure pathMeasure;
    private float animatedValue; // 动画值
    private float pathLength; // 路径长度
    private ValueAnimator animator;

    public PathView(Context context) {
        super(context);
        initPaints();
    }

    public PathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public PathView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints(){
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getContext().getResources().getColor(R.color.white));

        path = new Path();
        segmentPath = new Path();
        pathMeasure = new PathMeasure();

        animator = ValueAnimator.ofFloat(1.0f, 0.0f);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);

        animator.addUpdateListener(animation -> onAnimationUpdate(animation));

    }

    private void onAnimationUpdate(ValueAnimator animation) {
        animatedValue = (float) animation.getAnimatedValue();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (segmentPath != null) {
            segmentPath.reset();
            segmentPath.lineTo(0, 0);

            // As animatedValue falls from 1 to 0, this moves from 0 to pathLength. With pathLength
            // 1000 and value 0.6 it is 400, so the arc from 400 to 850 is drawn; the arc shrinks
            // and no segment is added once stop passes 850.
            float stop = Math.abs(1 - animatedValue) * pathLength;
            //不断设置要显示的片段范围
            float start = pathLength - pathLength * 0.15f;

            //截取部分路径绘制
            pathMeasure.getSegment(stop, start, segmentPath, true);
            canvas.drawPath(segmentPath, paint);
        }

    }


    private void startCircleAnimation(int duration,
                              AnimatorListenerAdapter listener,
                              int color,
                              int strokeWidth){

        // Non-positive widths, including the -1 from startAnimationDefaultWidth, fall back to 3
        // pixels.
        if(strokeWidth <= 0){
            strokeWidth = 3;
        }
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
        // Measured sizes are only set after measurement, which is why postStartCircleAnimation
        // reaches this through post() rather than calling it directly.
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int min = Math.min(width,height);

        path.reset();
        segmentPath.reset();



        //添加圆形路径
        path.addCircle(width/2,height/2,min/2- strokeWidth, Path.Direction.CW);

        // The circle is centered with radius min/2 - strokeWidth; for example, 200x100 with width
        // 3 gives center (100, 50) and radius 47. Measuring the closed path yields the pathLength
        // that onDraw scales by.
        pathMeasure.setPath(path,true);

        pathLength = pathMeasure.getLength();

        animator.setDuration(duration);
        // Drops listeners from an earlier run so only the new listener hears this one; the update
        // listener added in initPaints is kept separately and stays.
        animator.removeAllListeners();
        if (listener != null) {
            animator.addListener(listener);
        }

        animator.start();
        invalidate();

    }

    public void postStartCircleAnimation(final int duration,
                                     final AnimatorListenerAdapter listener,
                                     final int color,
                                     final int strokeWidth){
        //在布局完成之后开始画圆
        post(() -> startAnimationNow(duration, listener, color,strokeWidth));
    }


    private void startAnimationNow(final int duration,
                                 final AnimatorListenerAdapter listener,
                                 final int color,
                                 final int strokeWidth) {
        startCircleAnimation(duration, listener, color, strokeWidth);
    }


    public void startAnimationDefaultWidth(final int duration,
                                         final AnimatorListenerAdapter listener,
                                         final int color){
        postStartCircleAnimation(duration, listener, color, -1);
    }

    public void cancelAnimation() {
        // Listeners are removed after cancel so a later start does not notify them.
        animator.cancel();
        animator.removeAllListeners();
    }

}
