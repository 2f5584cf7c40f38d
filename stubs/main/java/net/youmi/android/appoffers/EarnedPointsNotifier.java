// Stand-in for the offer-wall SDK's earned-points callback (an ad service, not rebuilt here).
package net.youmi.android.appoffers;

import android.content.Context;

import java.util.List;

public interface EarnedPointsNotifier {

	/** orders holds EarnedPointsOrder objects. */
	void onEarnedPoints(Context context, List orders);
}
