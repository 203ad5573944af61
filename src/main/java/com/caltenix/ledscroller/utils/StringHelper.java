package com.caltenix.ledscroller.utils;

/**
 * Small string checks shared by the settings code.
 */
public class StringHelper {
	public static boolean isNullOrEmpty(final String s) {
		return s == null || s.length() == 0;
	}
}
