package com.selbebex.search;

/**
 * A mutable int, for values that a method hands back to its caller.
 */
class Int {
	int i;
}
