/*
 * Clears a circle of its own pixels, centered horizontally at the set height and with the set
 * radius, until enrollmentComplete is called; after that onDraw adds nothing to the base view.
 * Each setter invalidates the view so the next draw uses the new value.
 */
package com.android.facelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

/**
 * A scrim that covers the view, leaving a circular opening until the enrollment
 * process is complete.
 */
class Scrim extends View {
    Paint mOpeningPaint = new Paint();

    boolean mEnrollmentComplete;

    float mOpeningCenterY;
    float mOpeningRadius;

    public Scrim(Context context, AttributeSet attrs) {
        super(context, attrs);
        mOpeningPaint.setColor(Color.BLACK);
        mOpeningPaint.setAntiAlias(true);
        mOpeningPaint.setStyle(Paint.Style.FILL);
        // CLEAR mode erases the pixels under the circle instead of painting them, so the black
        // color set above does not show.
        mOpeningPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    void setOpeningCenterY(float openingCenterY) {
        mOpeningCenterY = openingCenterY;
        invalidate();
    }

    void setOpeningRadius(float openingRadius) {
        mOpeningRadius = openingRadius;
        invalidate();
    }

    void enrollmentComplete() {
        mEnrollmentComplete = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mEnrollmentComplete) {
            canvas.drawCircle(getWidth() / 2f, mOpeningCenterY, mOpeningRadius, mOpeningPaint);
        }
    }
}
