// Stand-in for the ad SDK's download confirm screen: an empty screen.
package com.xmiles.sceneadsdk.adcore.ad.adsources.zhike_ad.view;

import android.app.Activity;

public class ConfirmDownloadActivity extends Activity {
}
