package com.selbebex.search;

/**
 * A query keyword, for highlighting. Words of one phrase share an expressionId (0: no phrase) and
 * are numbered by expressionPos from 1; bExpressionEnd marks the phrase's last word.
 */
public class KeywordInfo {
	public int ID;
	public String keyword; // UTF-8 bytes, one per char
	public int expressionId;
	public int expressionPos;
	public boolean bExpressionEnd;
	public int currentFilePos;
}
