/*
 * Gives WheelView the number of items and the text of each one.
 */
package com.xy.aliguli.app.view.wheel;

/**
 * The items a {@link WheelView} shows.
 */
public interface WheelAdapter {

	int getItemsCount();

	/**
	 * The text of the item at index, 0 to getItemsCount() - 1.
	 */
	String getItem(int index);
}
