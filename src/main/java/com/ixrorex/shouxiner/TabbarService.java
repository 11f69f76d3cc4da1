package com.ixrorex.shouxiner;

/**
 * The new-item counts shown on the main tabs (tab 3: questions).
 */
public class TabbarService {
	private static final int[] sNewCounts = new int[5];

	public static void setTabItemNewCount(int index, int count) {
		setTabItemNewCount(index, count, true);
	}

	/**
	 * With replace the count is set, otherwise it is added (a negative count takes away); it stays at 0 or above.
	 */
	public static void setTabItemNewCount(int index, int count, boolean replace) {
		sNewCounts[index] = Math.max(0, replace ? count : sNewCounts[index] + count);
	}
}
