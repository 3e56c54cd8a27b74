package com.selbebex.search;

/**
 * A range found in an index: endPos is -1 when it runs to the end of its file.
 */
class IndexPosInfo {
	int startPos;
	int endPos;
}
