package com.cysavio.toolkit;

import android.location.Location;

/**
 * Receives a location once it has been obtained.
 */
public interface BBLocationListener {

	/**
	 * Called back with the location that was obtained.
	 */
	void gotLocation(Location location);

}
