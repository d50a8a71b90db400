/*
 * Wraps another drawable and paints a red dot over its top corner on request, passing size,
 * bounds, alpha, color filter and checked state through to the wrapped icon. Callers wrap an icon,
 * then toggle the dot and choose its side with the setters, each of which invalidates so the
 * change is redrawn.
 */
package com.renmevia.shangcheng.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

/**
 * Draws a wrapped icon with a red dot at its top corner.
 */
public class RedDotDrawable extends Drawable {

    private final Drawable mDrawable;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot radius in pixels: 4 dp scaled by screen density, so at density 2.0 it is 8 px.
     */
    private final float mRadius;
    private int mGravity = Gravity.RIGHT;
    private boolean mShowRedPoint = false;

    private RedDotDrawable(Context ctx, Drawable drawable) {
        mDrawable = drawable;
        mPaint.setColor(Color.RED);
        mRadius = 4 * ctx.getResources().getDisplayMetrics().density;
    }

    public static RedDotDrawable wrap(Context ctx, Drawable drawable) {
        return new RedDotDrawable(ctx, drawable);
    }

    public void setGravity(int gravity) {
        mGravity = gravity;
        invalidateSelf();
    }

    public void setShowRedPoint(boolean show) {
        mShowRedPoint = show;
        invalidateSelf();
    }

    public void setmSelected(int selected) {
        // A value of 1 sets the checked state; any other value clears all states.
        mDrawable.setState(selected == 1 ? new int[]{android.R.attr.state_checked} : new int[0]);
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        mDrawable.setBounds(bounds);
    }

    @Override
    public int getIntrinsicWidth() {
        return mDrawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mDrawable.getIntrinsicHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        mDrawable.draw(canvas);
        // The dot's centre sits one radius in from the top, and one radius in from the left edge
        // for Gravity.LEFT or from the right edge for any other value, so the circle just touches
        // both edges; with bounds 0..48 and radius 8 on the right, the centre is (40, 8).
        if (mShowRedPoint) {
            Rect b = getBounds();
            float cx = mGravity == Gravity.LEFT ? b.left + mRadius : b.right - mRadius;
            canvas.drawCircle(cx, b.top + mRadius, mRadius, mPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and color filter reach only the icon; the dot's paint keeps its own.
        mDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mDrawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
