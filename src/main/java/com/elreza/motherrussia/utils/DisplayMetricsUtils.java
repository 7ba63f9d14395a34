package com.elreza.motherrussia.utils;

import android.content.Context;

public class DisplayMetricsUtils {

    /**
     * Converts dp to whole pixels of the context's display, rounded. E.g. 26 dp at 2 px per dp
     * give 52 px.
     */
    public static int dpToPixels(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
