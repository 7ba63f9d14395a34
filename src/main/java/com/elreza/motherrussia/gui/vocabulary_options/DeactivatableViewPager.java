package com.elreza.motherrussia.gui.vocabulary_options;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The pager of the stacks. It listens to every stack: paging is off while a stack is expanded
 * and on again once it collapses.
 */
public class DeactivatableViewPager extends ViewPager implements StackedViews.StackedViewsListener {

    private boolean mPagingEnabled = true;

    public DeactivatableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // VocabularyPageTransformer subtracts 200 px from each page's position, so this left
        // padding lets the centred page report position 0.
        setPadding(200, 0, 0, 0);
        setClipToPadding(false);
        setPageTransformer(false, new VocabularyPageTransformer());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mPagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mPagingEnabled && super.onTouchEvent(ev);
    }

    @Override
    public void onStackCollapse() {
        mPagingEnabled = true;
    }

    @Override
    public void onStackExpand() {
        mPagingEnabled = false;
    }

    /**
     * Expands the stack of the current page; each page's StackedViews has its position as tag.
     */
    public void initStacks() {
        ((StackedViews) findViewWithTag(getCurrentItem())).setExpanded();
    }
}
