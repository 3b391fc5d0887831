// Stand-in for the ad SDK's pages: opens its own address under the reserved .example domain.
package com.xmiles.sceneadsdk.support.functions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class FunctionEntrance {

    public static void launchAgreementPage(Context context) {
        open(context, "https://sdk.example/agreement");
    }

    public static void launchPolicyPage(Context context) {
        open(context, "https://sdk.example/policy");
    }

    private static void open(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
