/*
 * Integer base-2 logarithms, found by scanning powers of two up to 2^30, plus min/max clamps for
 * int, float and long.
 */
package com.selnelor.work.ui.view.imagebrowser;

public class MathUtils {

	public static int ceilLog2(float value) {
		int i = 0;
		for (; i < 31; i++) {
			// Example: ceilLog2(5) passes 1, 2 and 4, which are below 5, and stops at 8, so it
			// returns 3.
			if ((1 << i) >= value)
				break;
		}
		return i;
	}

	public static int floorLog2(float value) {
		int i = 0;
		for (; i < 31; i++) {
			if ((1 << i) > value)
				break;
		}
		// floorLog2(5) stops at 8 and returns 2; any value below 1 returns -1.
		return i - 1;
	}

	public static int clamp(int x, int min, int max) {
		if (x > max)
			return max;
		if (x < min)
			return min;
		return x;
	}

	public static float clamp(float x, float min, float max) {
		if (x > max)
			return max;
		if (x < min)
			return min;
		return x;
	}

	public static long clamp(long x, long min, long max) {
		if (x > max)
			return max;
		if (x < min)
			return min;
		return x;
	}
}
