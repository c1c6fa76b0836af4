/*
 * Works out items on request from min and an index instead of storing them: item i is min + i,
 * formatted when a format is given.
 */
package com.xy.aliguli.app.view.wheel;

/**
 * The whole numbers from min to max, both included; item 0 is min. With a format such as "%02d"
 * each number is shown through String.format.
 */
public class NumericWheelAdapter implements WheelAdapter {

	private final int min;
	private final int max;
	private final String format;

	public NumericWheelAdapter(int min, int max) {
		this(min, max, null);
	}

	public NumericWheelAdapter(int min, int max, String format) {
		this.min = min;
		this.max = max;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		// Both ends count: 0 to 59 gives 60 items, and with "%02d", getItem(5) returns "05".
		return max - min + 1;
	}

	@Override
	public String getItem(int index) {
		int value = min + index;
		return format == null ? String.valueOf(value) : String.format(format, value);
	}
}
