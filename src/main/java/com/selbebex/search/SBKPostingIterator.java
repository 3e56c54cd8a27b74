package com.selbebex.search;

/**
 * Reads the postings of a keyword node one by one, in ascending URL ID order.
 */
class SBKPostingIterator {
	int URLCount;
	private int currentPos;

	boolean initialize(SearchInfo si, AdvSearchNode keywordNode) {
		if (keywordNode.nodeValue == 0) {
			return false;
		}
		currentPos = keywordNode.data32_1;
		URLCount = keywordNode.data32_2;
		return true;
	}

	boolean read(DB postings, int sectionsSize, Int URLID, Int score, Int section) {
		if (currentPos >= postings.getSize()) {
			return false;
		}
		URLID.i = postings.getNumber(currentPos, 0, 4);
		score.i = postings.getNumber(currentPos, 4, 4);
		section.i = postings.getNumber(currentPos, 8, sectionsSize);
		currentPos++;
		return true;
	}
}
