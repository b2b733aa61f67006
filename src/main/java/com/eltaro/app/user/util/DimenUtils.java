/*
 * Converts between dp, sp and pixels using the display metrics of the app context from
 * AppApplication. dp2px and sp2px drop the fraction: at density 1.5, 3 dp is 4.5 px and returns 4.
 * px2dp divides instead, so 30 px at density 2.0 gives 15.0.
 */
package com.eltaro.app.user.util;

import android.util.TypedValue;

import com.eltaro.app.user.application.AppApplication;

public class DimenUtils extends AppApplication{

	/**
	 * dp 转 px
	 * @param dpVal
	 * @return
	 */
    public static int dp2px(float dpVal)
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, getAppContext().getResources().getDisplayMetrics());
    }

    public static int sp2px(float spVal)
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                spVal, getAppContext().getResources().getDisplayMetrics());
    }

    public static float px2dp(float pxVal)
    {
        final float scale = getAppContext().getResources().getDisplayMetrics().density;
        
        return (pxVal / scale);
    
    }

    public static float px2sp(float pxVal)
    {
        return (pxVal / getAppContext().getResources().getDisplayMetrics().scaledDensity);
    }
}
