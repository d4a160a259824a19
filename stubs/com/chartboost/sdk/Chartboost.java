// Stand-in for the Chartboost ad SDK, which no registry serves: the calls JewelsActivity makes, showing no ads.
package com.chartboost.sdk;

import android.app.Activity;

public final class Chartboost {
	public static void startWithAppId(Activity activity, String appId, String appSignature) {
	}

	public static void onCreate(Activity activity) {
	}

	public static void onStart(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}
}
