package jp.norvenor.admax.android;

import android.location.Location;

/**
 * Receives each location that LocationTracker gets.
 */
public interface LocationCallback {

	void onLocation(Location location);
}
