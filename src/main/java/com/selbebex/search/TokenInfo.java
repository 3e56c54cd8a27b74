/*
 * Holds one token of an expression built from parentheses, unary operators such as NOT, binary
 * operators such as AND and OR, and keywords.
 */
package com.selbebex.search;

public class TokenInfo {
    public static final int TT_OPEN_PAR      = 0;
    public static final int TT_CLOSE_PAR     = 1;
    public static final int TT_UNARY_OPERATOR= 2; // eg NOT
    public static final int TT_BINARY_OPERATOR=3; // eg AND, OR
    public static final int TT_KEYWORD       = 4; // eg name, word

	
	/**
	 * Set to one of the TT_ constants above.
	 */
	int tokenType;
	int tokenValue;
	int locationFilter;
	String tokenString;
	int data32_1;
	int data32_2;
};
