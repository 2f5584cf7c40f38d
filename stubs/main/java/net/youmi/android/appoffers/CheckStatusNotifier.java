// Stand-in for the offer-wall SDK's status callback (an ad service, not rebuilt here).
package net.youmi.android.appoffers;

import android.content.Context;

public interface CheckStatusNotifier {

	void onCheckStatusConnectionFailed(Context context);

	void onCheckStatusResponse(Context context, boolean isOffersAvailable, boolean isNewOffers,
			boolean showReddot);
}
