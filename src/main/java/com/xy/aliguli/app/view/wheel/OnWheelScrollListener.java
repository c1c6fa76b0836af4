/*
 * Called at the start and end of each WheelView drag; item changes arrive in between through the
 * changing listeners.
 */
package com.xy.aliguli.app.view.wheel;

/**
 * Told when a finger starts dragging a {@link WheelView} and when it lets go (after any fling has
 * set the final item).
 */
public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
