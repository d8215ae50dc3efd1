package com.fendatia.user.pub;

/** Text to number; empty or unreadable text gives 0. */
public class UnitUtil {
	public static int toInt(String text) {
		return (int) toDouble(text);
	}

	public static double toDouble(String text) {
		try {
			return Double.parseDouble(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
