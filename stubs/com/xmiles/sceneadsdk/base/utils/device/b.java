// Stand-in for the ad SDK's app helpers (obfuscated names as called): k, is the package installed;
// m, launch it; n, start an intent.
package com.xmiles.sceneadsdk.base.utils.device;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class b {

    public static boolean k(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void m(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            n(context, intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public static void n(Context context, Intent intent) {
        context.startActivity(intent);
    }
}
