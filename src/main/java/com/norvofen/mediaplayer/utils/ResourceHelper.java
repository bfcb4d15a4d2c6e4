package com.norvofen.mediaplayer.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;

public class ResourceHelper {
    /**
     * Resolves attrId against the application's manifest theme and returns its color. Returns
     * defaultColor when the attribute is not set or the package lookup fails.
     */
    public static int getThemeColor(Context context, int attrId, int defaultColor) {
        final String packageNane = context.getPackageName();
        int color = defaultColor;
        try {
            final Context themedContext = context.createPackageContext(
                    packageNane, 0);
            final PackageManager pm = context.getPackageManager();
            final ApplicationInfo appInfo = pm.getApplicationInfo(packageNane, 0);
            // The manifest theme is applied so the attribute is resolved from the app theme rather
            // than the context's default.
            themedContext.setTheme(appInfo.theme);
            final TypedArray ta = themedContext.getTheme().obtainStyledAttributes(new int[]{
                    attrId
            });
            color = ta.getColor(0, defaultColor);
            // The TypedArray is recycled right after use, so it must not be read after this line.
            ta.recycle();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return color;
    }
}
