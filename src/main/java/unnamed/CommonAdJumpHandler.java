/*
 * Handles an ad jump JSON whose "type" is "commonad_download" by parsing its "param" object into a
 * CommonAdDownloadInfo. If b.k returns true for the package name, the app is launched through b.m
 * and a statistics event is logged. Otherwise the handler tries a market details intent when
 * isJumpMarket is set. When that flag is off or the intent fails, it falls back to
 * startDownloadOrConfirm, which picks between a direct ZhikeDownloadManager download and the
 * ConfirmDownloadActivity screen.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.xmiles.sceneadsdk.adcore.ad.adsources.zhike_ad.controller.ZhikeDownloadManager;
import com.xmiles.sceneadsdk.adcore.ad.adsources.zhike_ad.download.b;
import com.xmiles.sceneadsdk.adcore.ad.adsources.zhike_ad.view.ConfirmDownloadActivity;
import com.xmiles.sceneadsdk.adcore.core.launch.strategy.data.CommonAdDownloadInfo;

import org.json.JSONObject;

public class CommonAdJumpHandler extends AdJumpHandler {
	@Override
	public boolean handleAdJson(Context context, String adJson) {
		// Stays false for any other type, or when the outer parse throws, so the caller can try
		// another handler.
		boolean isHandle = false;
		try {
			JSONObject jsonObject = new JSONObject(adJson);
			String type = jsonObject.optString("type");
			if (!TextUtils.isEmpty(type) && type.equals("commonad_download")) {
				String paramJson = jsonObject.optString("param");
				CommonAdDownloadInfo commonAdDownloadInfo = JSON.parseObject(paramJson, CommonAdDownloadInfo.class);
				if (commonAdDownloadInfo != null) {
					if (com.xmiles.sceneadsdk.base.utils.device.b.k(context, commonAdDownloadInfo.getPackageName())) {
						//存在直接启动
						com.xmiles.sceneadsdk.base.utils.device.b.m(context, commonAdDownloadInfo.getPackageName());
						ZhikeDownloadManager.getInstance(context).downloadStatistics("点击广告打开应用", commonAdDownloadInfo.getPackageName());
					} else {
						//尝试前往市场
						boolean isJumpMarket = commonAdDownloadInfo.isJumpMarket();
						if (isJumpMarket) {
							try {
								Uri uri = Uri.parse("market://details?id=" + commonAdDownloadInfo.getPackageName());
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								// NEW_TASK lets the intent start from a non-Activity context,
								// which Android otherwise rejects.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
								startDownloadOrConfirm(context, commonAdDownloadInfo);
							}
						} else {
							startDownloadOrConfirm(context, commonAdDownloadInfo);
						}
					}
				}

				// Reached for a matching type even when param parses to null, so such a message
				// still counts as handled.
				isHandle = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isHandle;
	}

	/**
	 * Downloads directly when b.u returns true for the URL or notification is off; else opens the
	 * confirm screen only if b.v returns false, so b.u false, notify true and b.v true does
	 * nothing.
	 */
	private void startDownloadOrConfirm(Context context, CommonAdDownloadInfo commonAdDownloadInfo) {
		if (b.u(commonAdDownloadInfo.getDownloadUrl()) || !commonAdDownloadInfo.isNeedNotify()) {
			ZhikeDownloadManager.getInstance(context).download(commonAdDownloadInfo.getDownloadUrl(), commonAdDownloadInfo.getAppName(), commonAdDownloadInfo.getPackageName(), commonAdDownloadInfo.isNeedNotify());
		} else if (!b.v(commonAdDownloadInfo.getDownloadUrl())) {
			Intent intent = new Intent();
			intent.setClass(context, ConfirmDownloadActivity.class);
			intent.putExtra("key_data", commonAdDownloadInfo);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			com.xmiles.sceneadsdk.base.utils.device.b.n(context, intent);
		}
	}


}
