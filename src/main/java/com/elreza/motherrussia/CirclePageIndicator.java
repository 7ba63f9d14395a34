/*
 * Draws a horizontally centred row of circles, one per page of the bound pager's adapter, spaced
 * three radii apart, then draws a filled circle over the current page. setViewPager registers the
 * indicator as the pager's page change listener. The scroll or selection callbacks then update
 * mCurrentPage and mPageOffset, choosing which by the snap flag, and pass every callback on to
 * mListener. onDraw reads the page count from the adapter on each draw and draws nothing until a
 * pager with an adapter is bound.
 */
package com.elreza.motherrussia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one circle per page of the bound pager, in the page colour with a stroke, and fills the
 * circle of the current page.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private final Paint mPageFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRadius;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;
    /**
     * How far the pager has scrolled past the current page; stays 0 when snapping.
     */
    private float mPageOffset;
    private boolean mSnap;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the stroke paint is switched to STROKE, and the other two keep the default fill
        // style, so each page shows as a disc in the page colour with a stroke outline.
        mStrokePaint.setStyle(Paint.Style.STROKE);
    }

    public void setFillColor(int fillColor) {
        mFillPaint.setColor(fillColor);
    }

    public void setStrokeColor(int strokeColor) {
        mStrokePaint.setColor(strokeColor);
    }

    public void setPageColor(int pageColor) {
        mPageFillPaint.setColor(pageColor);
    }

    public void setRadius(float radius) {
        mRadius = radius;
    }

    /**
     * When snapping, the filled circle moves only once a page is selected, not while scrolling.
     */
    public void setSnap(boolean snap) {
        mSnap = snap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        int count = mViewPager.getAdapter().getCount();
        // A radius of 10 gives centres 30 apart, which leaves a gap of one radius (30 - 2 × 10 =
        // 10) between neighbouring circles.
        float spacing = 3 * mRadius;
        // This centres the row: a width of 200 with 5 pages and radius 10 gives (200 - 4 × 30) / 2
        // = 40, so the centres fall at 40, 70, 100, 130 and 160, symmetric about 100.
        float firstX = (getWidth() - (count - 1) * spacing) / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(firstX + i * spacing, y, mRadius, mPageFillPaint);
            canvas.drawCircle(firstX + i * spacing, y, mRadius, mStrokePaint);
        }
        // The fill circle is drawn last so it covers the page circle beneath it, and the offset
        // places it between pages: page 2 with offset 0.5 centres it halfway between the third and
        // fourth circles.
        canvas.drawCircle(firstX + (mCurrentPage + mPageOffset) * spacing, y, mRadius, mFillPaint);
    }

    @Override
    public void setViewPager(ViewPager view) {
        mViewPager = view;
        // Once registered, the indicator receives the pager's callbacks itself and relays them to
        // mListener.
        mViewPager.addOnPageChangeListener(this);
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        // The pager has to be stored first, because setCurrentItem calls it.
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // This moves the pager and records the page straight away, without waiting for the pager's
        // callbacks; mPageOffset is left unchanged.
        mViewPager.setCurrentItem(item);
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // The indicator calls this listener from its own callbacks, because the indicator is the
        // one registered on the pager.
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // A redraw is enough, because onDraw asks the adapter for its count each time.
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Without snap, the fill follows the finger using the position and fraction of each scroll
        // step. With snap, mPageOffset is never written, so it keeps its initial 0.
        if (!mSnap) {
            mCurrentPage = position;
            mPageOffset = positionOffset;
            invalidate();
        }
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // With snap, the fill jumps to a page only when the pager selects it.
        if (mSnap) {
            mCurrentPage = position;
            invalidate();
        }
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Scroll state changes never affect drawing, so they are only passed on.
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
