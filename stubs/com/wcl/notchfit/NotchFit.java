// A small replacement for the notch library, which no registry here serves: it reads the cutout of
// the activity's display (API 29 and up) and hands the callback whether there is one and its size.
// No cutout, no notch.
package com.wcl.notchfit;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;

import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.args.NotchScreenType;
import com.wcl.notchfit.core.OnNotchCallBack;

public class NotchFit {

    public static void fit(Activity activity, NotchScreenType screenType, OnNotchCallBack callBack) {
        int width = 0;
        int height = 0;
        DisplayCutout cutout = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? activity.getWindowManager().getDefaultDisplay().getCutout() : null;
        if (cutout != null) {
            for (Rect rect : cutout.getBoundingRects()) {
                width = Math.max(width, rect.width());
                height = Math.max(height, rect.height());
            }
        }
        callBack.onNotchReady(new NotchProperty(width > 0 && height > 0, width, height));
    }
}
