// Stand-in for the revmodule banner ad, which no registry serves: a plain placeholder box with the word "Ad".
package com.appbeatsa.revmodule;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdView extends TextView {
	public AdView(View layout, String appId, String publisherId, String zoneId) {
		super(layout.getContext());
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.DKGRAY);
		setTextColor(Color.WHITE);
		setText("Ad");
	}

	/** Stops the banner; the placeholder has nothing running. */
	public void stop() {
	}
}
