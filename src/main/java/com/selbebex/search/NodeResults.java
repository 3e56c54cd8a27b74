package com.selbebex.search;

import java.util.ArrayList;

/**
 * The URLs of a node, as SingleResult objects in ascending URLID order. bComplement: the node
 * stands for every URL but these.
 */
class NodeResults {
	boolean bComplement;
	int URLCount;
	ArrayList URLIDs = new ArrayList();

	private int getURLID(int index) {
		return ((SingleResult)URLIDs.get(index)).URLID;
	}

	/**
	 * The index of value within first..last, or -1; insertPos gets where it stands or would be
	 * inserted.
	 */
	int numericArrayBinarySearchAdv(int value, int first, int last, Int insertPos) {
		int index = General.binarySearch(first, last, i -> Integer.compare(getURLID(i), value));
		insertPos.i = index < 0 ? -index - 1 : index;
		return index < 0 ? -1 : index;
	}

	/**
	 * The first index within first..last whose URLID is greater than value, last+1 when none.
	 */
	int numericArrayReverseBinarySearchAdv(int value, int first, int last) {
		int index = General.binarySearch(first, last, i -> getURLID(i) > value ? 1 : -1);
		return -index - 1;
	}
}
