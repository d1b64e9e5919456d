// A small replacement for the notch library, which no registry here serves: once the window is
// attached, it reads the window's display cutout (API 28 and up) and hands the callback whether
// there is one and its size. No cutout, no notch.
package com.wcl.notchfit;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.args.NotchScreenType;
import com.wcl.notchfit.core.OnNotchCallBack;

public class NotchFit {

    public static void fit(Activity activity, NotchScreenType screenType, final OnNotchCallBack callBack) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.post(new Runnable() {
            @Override
            public void run() {
                int width = 0;
                int height = 0;
                WindowInsets insets = decorView.getRootWindowInsets();
                DisplayCutout cutout = Build.VERSION.SDK_INT >= 28 && insets != null ? insets.getDisplayCutout() : null;
                if (cutout != null) {
                    for (Rect rect : cutout.getBoundingRects()) {
                        width = Math.max(width, rect.width());
                        height = Math.max(height, rect.height());
                    }
                }
                callBack.onNotchReady(new NotchProperty(width > 0 && height > 0, width, height));
            }
        });
    }
}
