package com.fennenex.tools;

/**
 * English ordinals for table positions: 1st, 2nd, 3rd, 4th, 11th, 22nd...
 */
public class OrdinalNumbers {
	private static OrdinalNumbers instance;

	public static OrdinalNumbers getInstance() {
		if (instance == null) instance = new OrdinalNumbers();
		return instance;
	}

	public String format(int number) {
		int lastTwo = number % 100;
		if (lastTwo >= 11 && lastTwo <= 13) return number + "th";
		switch (number % 10) {
			case 1: return number + "st";
			case 2: return number + "nd";
			case 3: return number + "rd";
			default: return number + "th";
		}
	}
}
