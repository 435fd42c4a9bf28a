package com.yp.ypedittext;

import android.content.Context;

public class DensityUtil
{
    /**
     * dp to pixels by the display density, rounded: 5 dp gives 10 px at density 2.
     */
    public static int dip2px(Context context, float dpValue)
    {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
