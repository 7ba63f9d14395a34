package com.elreza.motherrussia.gui.vocabulary_options;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Passes the pager position of each page, shifted by 200 pixels, to the StackedViews that wrap
 * one page of the pager.
 */
public class VocabularyPageTransformer implements ViewPager.PageTransformer {
    private static String TAG = VocabularyPageTransformer.class.getSimpleName();

    @Override
    public void transformPage(View page, float position) {
        if (page != null) {
            // Subtracts 200 px as a fraction of page width, e.g. width 1000 gives 0.2, so a
            // centred page reports -0.2.
            position -= 200 / (float) page.getWidth();
            if (page instanceof StackedViews) {
                ((StackedViews) page).onPositionChange(position);
            }
        }
    }
}
