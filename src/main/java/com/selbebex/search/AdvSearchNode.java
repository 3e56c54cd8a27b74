package com.selbebex.search;

import java.util.List;

/**
 * A node of the set tree: an operator with its two subtrees, or a keyword.
 */
class AdvSearchNode {
	AdvSearchNode leftNode;
	AdvSearchNode rightNode;
	int operatorType; // 0 for a keyword
	boolean bComplement;
	int locationFilter;
	int nodeValue; // the keyword ID
	int data32_1;  // the keyword's first posting
	int data32_2;  // and its posting count
	List expressionList;

	void createNewKeywordNode(TokenInfo token, boolean complement) {
		nodeValue = token.tokenValue;
		locationFilter = token.locationFilter;
		data32_1 = token.data32_1;
		data32_2 = token.data32_2;
		bComplement = complement;
	}
}
