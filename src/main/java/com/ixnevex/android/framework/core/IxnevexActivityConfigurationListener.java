package com.ixnevex.android.framework.core;

/**
 * Callbacks for an activity's orientation changes and for its moves between background and
 * foreground.
 */
public interface IxnevexActivityConfigurationListener {

	// Landscape -> true / Portrait -> false
	void orientationChanged(boolean isLandscape);

	// Background -> true / Foreground -> false
	void activityIsOnBackground(boolean isOnBackground);
}
