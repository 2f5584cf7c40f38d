// Stand-in for the offer-wall SDK (an ad service, not rebuilt here). It reaches no server: the
// status check answers from the device's network state, the wall shows no offers and awards
// nothing. Orders reach the notifier only through reportEarnedPoints, which a test calls itself.
package net.youmi.android.appoffers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;

public class YoumiOffersManager {

	private static EarnedPointsNotifier sNotifier;

	/** Starts afresh, with no offer wall open. */
	public static void init(Context context, String appId, String appSecret) {
		sNotifier = null;
	}

	public static void checkStatus(Context context, CheckStatusNotifier notifier) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			notifier.onCheckStatusConnectionFailed(context);
		} else {
			notifier.onCheckStatusResponse(context, false, false, false);
		}
	}

	public static void showOffers(Context context, int type, EarnedPointsNotifier notifier) {
		sNotifier = notifier;
	}

	/** For tests: reports orders to the notifier of the last showOffers; false if none was open. */
	public static boolean reportEarnedPoints(Context context, List<EarnedPointsOrder> orders) {
		if (sNotifier == null)
			return false;
		sNotifier.onEarnedPoints(context, orders);
		return true;
	}
}
