package com.elreza.motherrussia.gui.vocabulary_options;

import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * Places the pages of a stack. Position 0 is the front page at full size; -1, -2 and -3 lie
 * behind it, each smaller, fainter and raised further into the space above the stack.
 */
public class StackPageTransformer {

    private static final int ANIMATION_DURATION = 250;

    public enum TransformType {POSITION, POSITION_KEEP_ALPHA, ANIMATE, ANIMATE_KEEP_ALPHA}

    private float mAboveStackSpace;

    public StackPageTransformer(float aboveStackSpace) {
        mAboveStackSpace = aboveStackSpace;
    }

    /**
     * E.g. position -2 gives scale 0.8 and alpha 0.6. The page at -3 shows its top edge at the
     * top of the space above the stack.
     */
    public void transformPage(View page, float stackPosition, TransformType type) {
        float scale = 1 + 0.1f * stackPosition;
        float alpha = 1 + 0.2f * stackPosition;
        // Scaling keeps the centre and so lowers the top edge by half the height lost: that is taken
        // back, and each position behind raises the page by a third of the space above the stack.
        float translationY = stackPosition * mAboveStackSpace / 3 - page.getHeight() * (1 - scale) / 2;
        boolean keepAlpha = type == TransformType.POSITION_KEEP_ALPHA || type == TransformType.ANIMATE_KEEP_ALPHA;

        if (type == TransformType.POSITION || type == TransformType.POSITION_KEEP_ALPHA) {
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setTranslationY(translationY);
            if (!keepAlpha) {
                page.setAlpha(alpha);
            }
        } else {
            ViewPropertyAnimator animator = page.animate().scaleX(scale).scaleY(scale)
                    .translationY(translationY).setDuration(ANIMATION_DURATION);
            if (!keepAlpha) {
                animator.alpha(alpha);
            }
        }
    }

    /**
     * Shifts the page sideways by the pager position times the given part of its width.
     */
    public void translatePageOnXAxis(View page, float pagerPosition, float partWidth) {
        page.setTranslationX(pagerPosition * partWidth);
    }
}
