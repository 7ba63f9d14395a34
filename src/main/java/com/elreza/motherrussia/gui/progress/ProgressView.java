/*
 * A circular view that reports taps to a controller and draws a progress arc. setController makes
 * each click call playSound. animateProgress switches to the selected background and runs a
 * ValueAnimator from 0 to 1; every frame stores the value in mProgress and redraws. onDraw turns
 * mProgress into a white arc that starts at the top and sweeps clockwise. When the animation ends,
 * mProgress goes back to 0 and the normal background returns.
 */
package com.elreza.motherrussia.gui.progress;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.elreza.motherrussia.domain.interfaces.IStacksController;

/**
 * The audio button: a tap plays the active pair's sound again, and while a sound plays its
 * progress fills a ring over the selected background.
 */
public class ProgressView extends View {

    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private int mNormalBackgroundResId;
    private int mSelectedBackgroundResId;
    /**
     * Share of the sound played, from 0 to 1.
     */
    private float mProgress;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Paint sizes are in pixels, so the ring is 4 px wide on every screen density.
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(4);
        mProgressPaint.setColor(Color.WHITE);
    }

    public void setController(final IStacksController controller) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.playSound();
            }
        });
    }

    public void setNormalBackgroundResId(int resId) {
        mNormalBackgroundResId = resId;
        // The background is applied at once, so the view shows its normal background before any
        // animation runs.
        setBackgroundResource(resId);
    }

    public void setSelectedBackgroundResId(int resId) {
        mSelectedBackgroundResId = resId;
    }

    /**
     * Shows the selected background and fills the progress ring over the given time, then goes
     * back to the normal background.
     */
    public void animateProgress(int durationMs) {
        setBackgroundResource(mSelectedBackgroundResId);
        // With durationMs 1000, the value passes 0.5 about half a second after start.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofFloat produces boxed Float values, which are unboxed here.
                mProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Resetting to 0 leaves the ring empty on the next draw.
                mProgress = 0f;
                setBackgroundResource(mNormalBackgroundResId);
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its oval, so insetting by the stroke width keeps it inside the
        // view: a 100 × 100 view gives the oval 4..96 on both axes.
        float inset = mProgressPaint.getStrokeWidth();
        mBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // An angle of -90 degrees is twelve o'clock, and a positive sweep runs clockwise: a
        // progress of 0.25 sweeps 90 degrees, to three o'clock.
        canvas.drawArc(mBounds, -90, 360 * mProgress, false, mProgressPaint);
    }
}
