/*
 * Scales a dp length by display density: 10 dp at density 2 gives 20 px.
 */
package com.melritix.android.tl.enus;

import android.content.Context;

public class BitmapUtils {

    public static float convertDpToPixel(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
