/*
 * Draws a dimming overlay: a spotlight bitmap scaled into a centered rectangle, with black
 * rectangles over the rest of the view, all at 0.8 view alpha. The first onDraw starts an animator
 * that grows mSize from 0.1 to 1.0, and each update redraws the view. disableAnimation jumps to
 * full size, while stopAnimation cancels the growth where it stands.
 */
package com.android.facelock;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/***
 * Darkens the view around a spotlight image that grows from the center.
 */
class Spotlight extends View {
    /**
     * Fraction of the view's width and height given to the spot, before the 1.25 scale in onDraw.
     */
    float mSize = 0.02f;
    ValueAnimator mIntroAnimation;
    private Bitmap mSpot;
    private Paint mPaint;
    private Rect mDestination;
    /**
     * Lets only the first onDraw start the intro animation.
     */
    private boolean mStartAnimation = true;

    public Spotlight(Context context, AttributeSet attrs) {
        super(context, attrs);

        mDestination = new Rect();
        setAlpha(0.8f);

        mPaint = new Paint();
        mPaint.setColor(Color.BLACK);
        mPaint.setAntiAlias(true);
        mPaint.setAlpha(0xFF);

        mSpot = BitmapFactory.decodeResource(getResources(), R.drawable.ic_spotlight);

        mIntroAnimation = ValueAnimator.ofFloat(0.1f, 1.0f);
        mIntroAnimation.setInterpolator(new DecelerateInterpolator(.3f));
        mIntroAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mSize = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    public void disableAnimation() {
        // With the 1.25 scale this makes the spot wider than the view, so onDraw skips the black
        // rectangles.
        mSize  = 1.0f;
        mStartAnimation = false;
    }

    public void stopAnimation() {
        mStartAnimation = false;
        mIntroAnimation.cancel();
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        if (mStartAnimation) {
            mStartAnimation = false;
            mIntroAnimation.start();
        }
        // For example, mSize 0.4 gives size 0.5, and a width of 200 gives x = 50 and fx = 150.
        float size = mSize * 1.25f;
        int x = (int)(getWidth() * (1f - size) / 2);
        int fx = (int)(x + (getWidth() * size));
        int y = (int)(getHeight() * (1f - size) / 2);
        int fy = (int)(y + (getHeight() * size));
        mDestination.set(x, y, fx, fy);
        // At size 1 or more the spot fills the view, so no dark margin is drawn.
        if (size < 1) {
            if (fx > getWidth()) {
                fx = getWidth();
            }
            if (fy > getHeight()) {
                fy = getHeight();
            }
            // Left strip, then top band, right strip and bottom band, framing the spot.
            c.drawRect(0,0, x, getHeight(), mPaint);
            c.drawRect(x, 0, getWidth(), y, mPaint);
            c.drawRect(fx, y, getWidth(), getHeight(), mPaint);
            c.drawRect(x, fy,fx, getHeight(), mPaint);
        }
        c.drawBitmap(mSpot, null, mDestination, mPaint);
    }
}
