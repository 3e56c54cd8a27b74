/*
 * Pairs a URL ID with its score; NodeResults keeps these in URLID order.
 */
package com.selbebex.search;

class SingleResult {
	int URLID;
	int score;
}
