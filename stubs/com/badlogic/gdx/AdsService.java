// Stand-in for the ad network's background service that JewelsActivity starts: it has nothing to do.
package com.badlogic.gdx;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AdsService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
