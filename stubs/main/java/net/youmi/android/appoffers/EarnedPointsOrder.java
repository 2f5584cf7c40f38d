// Stand-in for the offer-wall SDK's order (an ad service, not rebuilt here): the points it earned.
package net.youmi.android.appoffers;

public class EarnedPointsOrder {

	private final int points;

	public EarnedPointsOrder(int points) {
		this.points = points;
	}

	public int getPoints() {
		return points;
	}
}
