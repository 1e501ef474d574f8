// Stand-in for the maker's UI library (com.glt.aquarius), served nowhere: display unit conversion.
package com.glt.aquarius.utils;

import android.content.res.Resources;
import android.util.TypedValue;

public class DisplayUtils {
    public static int dpToPixels(Resources resources, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
    }
}
