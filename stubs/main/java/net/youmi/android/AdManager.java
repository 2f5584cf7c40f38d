// Stand-in for the ad SDK's AdManager (an ad service, not rebuilt here): init only, serving no ads.
package net.youmi.android;

import android.content.Context;

public class AdManager {

	public static void init(Context context, String appId, String appSecret, int refreshSeconds,
			boolean testMode) {
	}
}
