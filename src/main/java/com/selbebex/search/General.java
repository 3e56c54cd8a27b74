package com.selbebex.search;

import java.util.function.IntUnaryOperator;

class General {

	/**
	 * The decimal value of string, 0 when it is no number.
	 */
	static int stringToInt(String string) {
		try {
			return Integer.parseInt(string);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Binary search of the indexes first..last, which order ranks against the searched value
	 * (negative: smaller, 0: equal, positive: greater). Returns the index of the equal one, or
	 * -(insert position)-1 when there is none.
	 */
	static int binarySearch(int first, int last, IntUnaryOperator order) {
		while (first <= last) {
			int mid = (first + last) >>> 1;
			int result = order.applyAsInt(mid);
			if (result == 0) {
				return mid;
			} else if (result < 0) {
				first = mid + 1;
			} else {
				last = mid - 1;
			}
		}
		return -first - 1;
	}
}
