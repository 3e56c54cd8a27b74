package com.selbebex.search;

public class SearchFilter {
	boolean bDefaultAnd = true; // words without an operator between them are ANDed; {OPOR} clears it
}
