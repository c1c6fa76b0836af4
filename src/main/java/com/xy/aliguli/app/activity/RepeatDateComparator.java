/*
 * Orders weekday strings by their integer value, so "10" sorts after "2"; a non-numeric string
 * throws NumberFormatException.
 */
package com.xy.aliguli.app.activity;

import java.util.Comparator;

class RepeatDateComparator implements Comparator{
	final RemindRepeatHandler handler;
	RepeatDateComparator(RemindRepeatHandler handler){
		this.handler = handler;
	}
	@Override
	public int compare(Object obj1, Object obj2) {
		Integer i1 = new Integer((String) obj1); 
		Integer i2 = new Integer((String) obj2); 
		return i1.compareTo(i2); 
	}
}
