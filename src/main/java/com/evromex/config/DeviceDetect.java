/*
 * Reads the default display's metrics from a given Activity to report its width and height in
 * pixels or its diagonal in inches, and requests a landscape or sensor-driven portrait orientation
 * on that Activity. Each method reads the metrics again itself, so calls share no state and need
 * no particular order.
 */
package com.evromex.config;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;

public class DeviceDetect {

	Context con;

	public void setlandscape(Activity act) {
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float y = dm.heightPixels / dm.ydpi;
		float x = dm.widthPixels / dm.xdpi;
		double screenInches = Math.sqrt(x * x + y * y);

		act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	public void setpotrait(Activity act) {
		act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	}

	public double screen_size(Activity act) {

		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Pixels over dots per inch gives inches on each axis, and the diagonal is the hypotenuse:
		// 3 by 4 inches gives 5.0.
		float y = dm.heightPixels / dm.ydpi;
		float x = dm.widthPixels / dm.xdpi;
		double screenInches = Math.sqrt(x * x + y * y);

		return screenInches;

	}

	public double screen_size_height(Activity act) {
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The raw int pixel count is widened to double, so the result is always a whole number.
		return dm.heightPixels;
	}

	public double screen_size_width(Activity act) {
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

}
