/*
 * Converts between pixels and density-independent pixels using densityDpi divided by 160; at 480
 * dpi the scale is 3, so 10 dp becomes 30 px, and dpToPx truncates any fraction.
 */
package biz.calnovan;

import android.content.Context;

public class DensityUtil {

    public static float pxToDp(float px, Context context) {
        float scale = context.getResources().getDisplayMetrics().densityDpi / 160f;
        return px / scale;
    }

    public static int dpToPx(int dp, Context context) {
        float scale = context.getResources().getDisplayMetrics().densityDpi / 160f;
        return (int) (dp * scale);
    }

}
