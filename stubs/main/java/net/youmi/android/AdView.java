// Stand-in for the ad SDK's banner (an ad service, not rebuilt here): a plain strip reading "AD".
package net.youmi.android;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Context context) {
		super(context);
		setText("AD");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(0xFF37474F);
		setPadding(0, 12, 0, 12);
	}
}
