/*
 * Runs a boolean keyword search over the indexes held in `si` and fills the caller's result and
 * keyword lists. The raw query is re-encoded and then rewritten into a space-separated string that
 * uses internal operator names and parentheses. That string is split into tokens, with wildcards
 * expanded into OR groups and keywords recorded for highlighting, and the tokens are folded into a
 * binary tree. The tree is evaluated bottom-up by merging URL-ID lists per node, with NOT carried
 * as a complement flag that is only expanded against the full URL list at the root. JUST_BEFORE
 * nodes also check word positions, and the merged results are passed to searchAddResult and then
 * sorted.
 */
package com.selbebex.search;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

public class AdvSearchEngine extends SearchEngineBase {

	///////////////////////////////////////////////////////////////////////////
	// Private globals
	///////////////////////////////////////////////////////////////////////////
	
	// Token strings
	// -------------
	private static final String STR_BEFORE_OPERATOR = "JUST_BEFORE";  
	private static final String STR_AND_OPERATOR = "AND";
	private static final String STR_OR_OPERATOR = "OR";
	private static final String STR_NOT_OPERATOR = "NOT";
	/**
	 * The tokenizer recognizes only these internal spellings. An AND, OR or NOT that the parser
	 * leaves untranslated, as it does for any word inside quotes, is therefore searched as an
	 * ordinary keyword.
	 */
	private static final String STR_AND_OPERATOR_INTERNAL = "OP_AND";
	private static final String STR_OR_OPERATOR_INTERNAL = "OP_OR";
	private static final String STR_NOT_OPERATOR_INTERNAL = "OP_NOT";
	
	// Score values
	// ------------
	private static final int SCORE_UNKNOWN = 1;
	/**
	 * When a URL is in both sides of an OR, its score becomes (left + right) * 2 + 5. For example,
	 * scores 3 and 4 give 19.
	 */
	private static final int SCORE_OR_BOTH_FOUND_MULT = 2;
	private static final int SCORE_OR_BOTH_FOUND_FIXED = 5;

	// Other constants
	// ---------------
	private static final int WILDCARD_KEYWORD_MAX_COUNT = 1000;
	private static final int MAX_HIGHLIGHTED_WILDCARD_KEYWORDS = 20;

	// Sort types
	// ----------
	static final int SORT_SCORE = 0;
	static final int SORT_URL = 1;
	static final int SORT_TYPE = 2;
	static final int SORT_SIZE = 3;
	static final int SORT_DATE = 4;
	static final int SORT_REVERSE = 10;


	/**
	 * All state is kept by the base class; `si`, minKeywordLength, maxResults and searchFilter are
	 * read from there by the methods below.
	 */
	public AdvSearchEngine(SearchInfo si1, int minKeywordLength1, int maxResults1, String baseDirectoryPath1, SearchFilter searchFilter1) {
		super(si1, minKeywordLength1, maxResults1, baseDirectoryPath1, searchFilter1);
	}

	
	///////////////////////////////////////////////////////////////////////////
	// Private functions
	///////////////////////////////////////////////////////////////////////////

	// Operator values: 65537 = AND, 65538 = OR, 65539 = JUST_BEFORE, 65540 = NOT, 0 = none
	private int getOperatorTokenValue(String tokenStr, boolean bAcceptOperators, boolean bCheckOriginalOperatorStrings) {
		int tokenValue = 0;
		
		if (tokenStr.compareToIgnoreCase(STR_BEFORE_OPERATOR) == 0) {
			tokenValue = 65539;
		} else if (bAcceptOperators && tokenStr.compareToIgnoreCase(bCheckOriginalOperatorStrings ? STR_AND_OPERATOR : STR_AND_OPERATOR_INTERNAL) == 0) {
			tokenValue = 65537;
		} else if (bAcceptOperators && tokenStr.compareToIgnoreCase(bCheckOriginalOperatorStrings ? STR_OR_OPERATOR : STR_OR_OPERATOR_INTERNAL) == 0) {
			tokenValue = 65538;
		} else if (bAcceptOperators && tokenStr.compareToIgnoreCase(bCheckOriginalOperatorStrings ? STR_NOT_OPERATOR : STR_NOT_OPERATOR_INTERNAL) == 0) {
			tokenValue = 65540;
		}
		
		return tokenValue;
	}
	
	
	/**
	 * This is the inverse of getOperatorTokenValue. It returns null for 0 or any unknown value,
	 * and callers test for that null before using the string.
	 */
	String getOperatorString(int operatorType, boolean bUseOriginalOperatorStrings) {
		String tokenStr = null;
		
		switch (operatorType) {
			case 65539:
				tokenStr = STR_BEFORE_OPERATOR;
				break;

			case 65537:
				tokenStr = bUseOriginalOperatorStrings ? STR_AND_OPERATOR : STR_AND_OPERATOR_INTERNAL;
				break;

			case 65538:
				tokenStr = bUseOriginalOperatorStrings ? STR_OR_OPERATOR : STR_OR_OPERATOR_INTERNAL;
				break;
				
			case 65540:
				tokenStr = bUseOriginalOperatorStrings ? STR_NOT_OPERATOR : STR_NOT_OPERATOR_INTERNAL;
				break;
		}
		
		return tokenStr;
	}
	
	
	// Returns the token ID
	private int checkOperatorKeyword(String inputStr, int pos) {
		char ch;
		int i;
		int len = inputStr.length();
		
		for (i = pos; i < len; i++) {
			ch = inputStr.charAt(i);
			if (ch == (char)0 || isTerminatingCharacter(ch, 65001)) {
				break;
			}
		}

		// The keyword will be added eventually if none of the operators is recognized
		return getOperatorTokenValue(inputStr.substring(pos, i), true, true); 
	}
	
	
	// Returns on outputStr the query string with operators and separators normalized
	private boolean searchParseQueryStringAdv(String inputStr, char[] specialCharacters, Str outputStr) {
		char ch;
		boolean bInsideQuote = false;
		boolean bPrevCharSeparator = true;
		Int srcChars;
		Str spRes;
		String res = new String();

		int len = inputStr.length();
		// Only the first 5 * 1024 characters are read, and the rest of a longer query is dropped.
		for (int i = 0; i < len && i < 5*1024; i++) {
			ch = inputStr.charAt(i);

			// A quote with no closing partner leaves an open parenthesis with no match.
			// buildSetTree then simply runs to the end of the token list.
			if (ch == '"') {
				if (!bInsideQuote) {
					res += " ( ";
				} else {
					res += " ) ";
				}
				bInsideQuote = !bInsideQuote;
				bPrevCharSeparator = true;
			} else if (ch == '(' || ch == '[') { 
				res += " ( ";
				bPrevCharSeparator = true;
			} else if (ch == ')' || ch == ']') { 
				res += " ) ";
				bPrevCharSeparator = true;
			} else if (ch == '{' || ch == '}') { 
				res += ch;
				if (ch == '}') {
					res += ' ';
				}
				bPrevCharSeparator = true;
			} else if (ch == '*' || ch == '?') { // allow asterisk with no separation 
				res += ch;
				bPrevCharSeparator = false;
			} else if (isTerminatingCharacter(ch, 65001)) { 
				if (bInsideQuote) {
					res += " JUST_BEFORE "; 	
				} else {
					res += ' ';
				}
				bPrevCharSeparator = true;
			} else { // ordinary character
				// Operator words are recognized only at the start of a word and outside quotes.
				if (bPrevCharSeparator && !bInsideQuote) {
					int operatorKeyword = checkOperatorKeyword(inputStr, i);
					if (operatorKeyword != 0) {
						String origOperator = getOperatorString(operatorKeyword, true);
						String intOperator = getOperatorString(operatorKeyword, false);
						if (origOperator != null && intOperator != null) {
							// The internal name is appended and i jumps to the last character of
							// the typed operator, because the loop's increment then moves past it.
							// For "x or y" with "or" at 2, i becomes 3 and the loop continues at
							// 4. A case-insensitive match always has the same length as the
							// constant, so the jump is exact.
							res += intOperator;
							i += origOperator.length()-1;
							bPrevCharSeparator = false;
							continue;
						}	
					}
				}

				// Process special character
				srcChars = new Int();
				spRes = new Str();
				if (!checkSpecialCharacter(inputStr, i, specialCharacters, spRes, srcChars)) {
					res += ch;
				} else {
					res += spRes.s;
					i += srcChars.i-1;
				}
				bPrevCharSeparator = false;
			}
		}

		outputStr.s = res;

		return true;
	}
	

	// Returns false if not filter token, otherwise true
	 private boolean isFilterToken(String string, Int filterValue) {
		 if (string.length() > 3 && string.charAt(0) == '{') {
			 // This may be a special filter value
			 if (string.charAt(1) == 'Q' && string.charAt(2) == 'F') {
				 filterValue.i = General.stringToInt(string.substring(3, string.length()-1));
				 return true;
			 } else if (string.compareToIgnoreCase("{OPOR}") == 0) {
				 // Make it default OR instead of default AND
				 searchFilter.bDefaultAnd = false;
				 return true;
			 }
		 }

		 return false;
	 }
	 
	 // Token types: 0 = '(', 1 = ')', 2 = NOT, 3 = binary operator, 4 = keyword
	 private int getTokenTypeFromString(String string) {
		 if (string.compareToIgnoreCase(STR_BEFORE_OPERATOR) == 0 || string.compareToIgnoreCase(STR_AND_OPERATOR_INTERNAL) == 0 || string.compareToIgnoreCase(STR_OR_OPERATOR_INTERNAL) == 0) {
			 return TokenInfo.TT_BINARY_OPERATOR;
		 } else if (string.compareToIgnoreCase(STR_NOT_OPERATOR_INTERNAL) == 0) {
			 return TokenInfo.TT_UNARY_OPERATOR;
		 } else if (string.compareToIgnoreCase("(") == 0) {
			 return TokenInfo.TT_OPEN_PAR;
		 } else if (string.compareToIgnoreCase(")") == 0) {
			 return TokenInfo.TT_CLOSE_PAR;
		 }	
		 
		 return TokenInfo.TT_KEYWORD;
	 }
	 
	 // Returns the token ID
	 private int getOperatorTokenValue(String tokenStr, boolean bCheckOriginalOperatorStrings) {
		 int tokenValue = 0;

		 if (tokenStr.compareToIgnoreCase(STR_BEFORE_OPERATOR) == 0) {
			 tokenValue = 65539;
		 } else if (tokenStr.compareToIgnoreCase(bCheckOriginalOperatorStrings ? STR_AND_OPERATOR : STR_AND_OPERATOR_INTERNAL) == 0) {
			 tokenValue = 65537;
		 } else if (tokenStr.compareToIgnoreCase(bCheckOriginalOperatorStrings ? STR_OR_OPERATOR : STR_OR_OPERATOR_INTERNAL) == 0) {
			 tokenValue = 65538;
		 } else if (tokenStr.compareToIgnoreCase(bCheckOriginalOperatorStrings ? STR_NOT_OPERATOR : STR_NOT_OPERATOR_INTERNAL) == 0) {
			 tokenValue = 65540;
		 }

		 return tokenValue;
	 }

	
	 /**
	  * This method always returns true. Callers still test the result so that an insertion failure
	  * would abort tokenizing.
	  */
	 private boolean insertTokenIntoList(int tokenType, int tokenValue, int locationFilter, int data1, int data2, String tokenString, List tokenList) {
		 TokenInfo newToken = new TokenInfo(); 

		 newToken.tokenType = tokenType;
		 newToken.tokenValue = tokenValue;
		 newToken.locationFilter = locationFilter;
		 newToken.data32_1 = data1;
		 newToken.data32_2 = data2;
		 newToken.tokenString = tokenString;

		 tokenList.add(newToken);

		 return true;
	 }
	
	
	// wildcardStr - This is the wildcard string - tokenList - where to insert tokens - keywordList, where to insert keywords
	private boolean insertWildcardKeywordsIntoList(String wildcardStr, int minKeywordLength, int maxKeywordCount, int locationFilter, List tokenList, List keywordList) {
    	ArrayList wildcardKeywords = new ArrayList();
    	boolean bFirstKeyword = true;
    	KeywordDetails keywordDetails;
    	KeywordInfo keywordItem;
    	int keywordID;
    	Str strVal;
    	int counter = 0;

    	// Insert parenthesis
    	if (!insertTokenIntoList(TokenInfo.TT_OPEN_PAR, 0, locationFilter, 0, 0, null, tokenList)) {
    		return false;
    	}
    	// Get all keywords
    	if (si.getKeywordsFromWildcardString(wildcardStr, minKeywordLength, maxKeywordCount, wildcardKeywords)) {
    		ListIterator it = wildcardKeywords.listIterator();
    		while (it.hasNext()) {
    			keywordDetails = (KeywordDetails)it.next();
    			// add keyword tokens
    			keywordID = keywordDetails.keywordId;

    			// Add previous internal operator if not first keyword
    			if (!bFirstKeyword) {
    				// 65538 is the OR value, so a document matches the group if it contains any of
    				// the expanded keywords.
    				if (!insertTokenIntoList(TokenInfo.TT_BINARY_OPERATOR, 65538, locationFilter, 0, 0, null, tokenList)) {
    					return false;
    				}
    			}

    			keywordItem = new KeywordInfo();
    			// Only the first keywords are added to the keyword list for highlighting
    			if (counter < MAX_HIGHLIGHTED_WILDCARD_KEYWORDS) {
    				keywordItem.ID = keywordID;
    				keywordItem.expressionId = 0;
    				keywordItem.currentFilePos = -1;
    				strVal = new Str();
    				// The keyword name is stored when this lookup finds it.
    				if (SearchInfo.searchFindStringNameFromId(si.keywordIndex2DB, si.keywordDB, keywordID, strVal, true)) {
    					keywordItem.keyword = strVal.s;
    				}
    				keywordList.add(keywordItem);
    			}

    			if (!insertTokenIntoList(TokenInfo.TT_KEYWORD, keywordID, locationFilter, keywordDetails.data1, keywordDetails.data2, keywordItem.keyword, tokenList)) {
    				return false;
    			}
    			bFirstKeyword = false;
    			counter++;
    		}
    	}
    	// Add closing parenthesis
    	if (!insertTokenIntoList(TokenInfo.TT_CLOSE_PAR, 0, locationFilter, 0, 0, null, tokenList)) {
    		return false;
    	}

    	return true;
	}
	
	
	/**
	 * Splits the normalized string on single spaces into TokenInfo entries in tokenList. Each real
	 * keyword is also recorded in keywordList, together with its JUST_BEFORE chain data. A {QF..}
	 * token is not emitted; it sets the location filter for every later token. The method returns
	 * false only if wildcard insertion reports a failure.
	 */
	private boolean searchTokenizeQueryAdv(List keywordList, String queryStr, int minKeywordLength, List tokenList) {
		boolean bInsertToken;
		int len;
		char ch;
		int locationFilter = 0;
		boolean bContinuedExpression = false; // Is part of a JUST BEFORE expression
		int nextExpressionId = 1;
		String currentToken = new String();

		len = queryStr.length();

		TokenInfo newToken;
		KeywordDetails keywordDetails;
		int keywordID;
		KeywordInfo keywordItem;
		Int filter;

		// The extra pass at i == len pretends a space was read, so that the last token is flushed
		// without duplicating the flush code.
		for (int i = 0; i <= len; i++) {
			if (i == len) {
				ch = ' ';
			} else { 
				ch = queryStr.charAt(i);
			}
			if (ch == ' ') {
				if (currentToken.length() == 0) {
					continue;
				}

				// Check if it's a special token
				filter = new Int();
				if (isFilterToken(currentToken, filter)) {
					// Remember current location
					locationFilter = filter.i;
				} else {
					// Add regular token
					newToken = new TokenInfo(); 
					newToken.tokenType = getTokenTypeFromString(currentToken);
					newToken.locationFilter = locationFilter;

					bInsertToken = true;

					if (newToken.tokenType == TokenInfo.TT_UNARY_OPERATOR || newToken.tokenType == TokenInfo.TT_BINARY_OPERATOR) {
						newToken.tokenValue = getOperatorTokenValue(currentToken, false);
						// After JUST_BEFORE, bContinuedExpression makes the next plain keyword
						// join the previous keyword's chain. Any other operator ends the chain.
						if (newToken.tokenValue == 65539) {
							bContinuedExpression = true;
						} else {
							bContinuedExpression = false;
						}
					} else if (newToken.tokenType == TokenInfo.TT_KEYWORD) {
						// A wildcard token is replaced by its OR group and is not inserted itself.
						// It also ends any JUST_BEFORE chain.
						if (Str.hasStringWildcards(currentToken)) {
							if (!insertWildcardKeywordsIntoList(currentToken, minKeywordLength, WILDCARD_KEYWORD_MAX_COUNT, locationFilter, tokenList, keywordList)) {
								return false;
							}
							bInsertToken = false;
							bContinuedExpression = false;
						} else {
							keywordDetails = new KeywordDetails();
							keywordDetails.getFromString(si, currentToken);

							keywordItem = new KeywordInfo();
							keywordID = keywordDetails.keywordId;
							keywordItem.ID = keywordID;

							// Chain bookkeeping for `a JUST_BEFORE b JUST_BEFORE c`, assuming a is
							// not already in a chain. When b arrives, a gets expressionPos 1 and a
							// new id (nextExpressionId 1→2), and b gets pos 2, id 2 and the end
							// flag. When c arrives, b loses the end flag and c gets pos 3, id 2
							// and the end flag.
							if (bContinuedExpression) {
								// Update status for other keywords in the list if necessary
								int prevStatusValue = 1;
								ListIterator posIt = keywordList.listIterator();

								// Move to the end of the list
								while (posIt.hasNext()) {
									posIt.next();
								}

								// Check if there is an element before
								if (posIt.hasPrevious()) {
									// Update previous token
									KeywordInfo prevKeywordInfo = (KeywordInfo)posIt.previous();
									if (prevKeywordInfo.expressionPos == 0) {
										// It's the first keyword in the JUST_BEFORE list. Update it too, and its expression ID
										prevKeywordInfo.expressionPos = 1;
										nextExpressionId++;
										// Mark it with this expression ID
										prevKeywordInfo.expressionId = nextExpressionId;
										// Reset end expression flag
										prevKeywordInfo.bExpressionEnd = false;
									} else {
										// If the new keyword's ID is 0, the previous keyword keeps
										// its end flag, so the chain is treated as ending there.
										if (keywordID != 0) {
											prevKeywordInfo.bExpressionEnd = false; // reset previous end expression flag
										}
									}
									prevStatusValue = prevKeywordInfo.expressionPos;
								}

								keywordItem.expressionPos = prevStatusValue+1;
								keywordItem.expressionId = nextExpressionId;
								keywordItem.bExpressionEnd = true; // always last in expression
							} else {
								keywordItem.expressionId = 0;
							}

							keywordItem.currentFilePos = -1;
							keywordItem.keyword = keywordDetails.keyword;
							keywordList.add(keywordItem);

							newToken.tokenValue = keywordID;
							newToken.data32_1 = keywordDetails.data1;
							newToken.data32_2 = keywordDetails.data2;
							newToken.tokenString = keywordDetails.keyword;
							bContinuedExpression = false;
						}
						
						// This runs after the keyword has been added to keywordList. A word
						// shorter than minKeywordLength is therefore still recorded for
						// highlighting but is left out of the search tree.
						if (currentToken.length() < minKeywordLength) {
							// Don't insert it in the tree
							bInsertToken = false;
						}
					} else {
						// Parentheses carry no value, and they also end a JUST_BEFORE chain.
						newToken.tokenValue = 0;
						bContinuedExpression = false;
					}

					if (bInsertToken) {
						tokenList.add(newToken);
					}
				}

				currentToken = "";
			} else {
				currentToken += ch;
			}
		}

		return true;
	}
	
	
	/**
	 * Consumes tokens from the shared iterator and folds them left into binary nodes. An open
	 * parenthesis recurses on the same iterator, and a close parenthesis returns the subtree built
	 * so far. For `a b c` with default AND, the result is AND(AND(a, b), c). A NOT applies only to
	 * the single keyword or group that follows it.
	 */
	private AdvSearchNode buildSetTree(ListIterator firstTokenItem) {
		ListIterator currentTokenItem; 
		TokenInfo currentToken;
		TokenInfo nextToken;
		AdvSearchNode parentNode, newNode, newNode2;
		int defaultOperator = 65537;
		boolean bNegativeValue = false;

		parentNode = new AdvSearchNode();
		currentTokenItem = firstTokenItem;

		// The {OPOR} filter token clears bDefaultAnd, so adjacent terms are joined with OR instead
		// of AND.
		if (searchFilter != null && searchFilter.bDefaultAnd == false) {
			defaultOperator = 65538;
		}

		while (currentTokenItem != null && currentTokenItem.hasNext()) {
			currentToken = (TokenInfo)currentTokenItem.next();
			
			if (currentToken != null) {
				switch (currentToken.tokenType) {
					case TokenInfo.TT_OPEN_PAR: // opening parenthesis
						newNode = buildSetTree(currentTokenItem);
						// A NOT directly before the parenthesis complements the whole group's
						// result.
						newNode.bComplement = bNegativeValue;
						if (parentNode.leftNode == null) {
							parentNode.leftNode = newNode;
						} else {
							if (parentNode.rightNode == null) {
								if (parentNode.operatorType == 0) {
									parentNode.operatorType = defaultOperator;
								}
								parentNode.rightNode = newNode;
							} else {
								newNode2 = new AdvSearchNode();
								newNode2.leftNode = parentNode;
								newNode2.rightNode = newNode;
								newNode2.operatorType = defaultOperator;
								parentNode = newNode2;
							}
						}
						break;

					case TokenInfo.TT_CLOSE_PAR: // closing parenthesis
						// The caller's loop then continues with the token after this parenthesis,
						// using the same iterator.
						return parentNode;

					case TokenInfo.TT_KEYWORD: // keyword
						if (parentNode.leftNode == null) {
							parentNode.leftNode = new AdvSearchNode();
							parentNode.leftNode.createNewKeywordNode(currentToken, bNegativeValue);
						} else {
							if (parentNode.rightNode == null) {
								if (parentNode.operatorType == 0) {
									parentNode.operatorType = defaultOperator;
								}
								parentNode.rightNode = new AdvSearchNode();
								parentNode.rightNode.createNewKeywordNode(currentToken, bNegativeValue);
							} else {
								newNode2 = new AdvSearchNode();
								newNode2.leftNode = parentNode;
								newNode2.rightNode = new AdvSearchNode();
								newNode2.rightNode.createNewKeywordNode(currentToken, bNegativeValue);
								newNode2.operatorType = defaultOperator;
								parentNode = newNode2;
							}
						}
						break;

					// An operator applies only if the next token is neither ')' nor another binary
					// operator, so a trailing or doubled operator is dropped. If the current node
					// already has an operator, it becomes the left child of a new node. The
					// iterator then steps back so the peeked token is processed normally.
					case TokenInfo.TT_BINARY_OPERATOR: // binary operator
						nextToken = null;
						if (currentTokenItem.hasNext()) {
							nextToken = (TokenInfo)currentTokenItem.next();
						}
						if (nextToken != null && nextToken.tokenType != TokenInfo.TT_CLOSE_PAR && nextToken.tokenType != TokenInfo.TT_BINARY_OPERATOR) {
							if (parentNode.operatorType != 0) {
								newNode = new AdvSearchNode();
								newNode.leftNode = parentNode;
								parentNode = newNode;
							}
							// put it as operator
							parentNode.operatorType = currentToken.tokenValue;
							parentNode.locationFilter = currentToken.locationFilter;
						}
						if (nextToken != null) {
							currentTokenItem.previous();
						}
						break;
				}

				// The flag is recomputed after every token, so only a token directly after NOT is
				// negated.
				bNegativeValue = (currentToken.tokenType == TokenInfo.TT_UNARY_OPERATOR);
			}
		}

		return parentNode;
	}
	
	
	/**
	 * Builds the universe of URLs for expanding a complement, with one entry per URLIndexDB
	 * record, the ID taken from data24 and a score of SCORE_UNKNOWN. It returns null when the
	 * index is empty or any record fails to read.
	 */
	private NodeResults fillAllURLs() {
		int currentResult = 0;
		int count = si.URLIndexDB.getSize();

		if (count > 0) {
			NodeResults results = new NodeResults();
			results.bComplement = false;
			results.URLCount = count;

			for (currentResult = 0; currentResult < count; currentResult++) {
				URLIndexRecord URLRecord = new URLIndexRecord();
				if (!si.URLIndexDB.getAt(currentResult, URLRecord)) {
					return null;
				}
				
				SingleResult res = new SingleResult();
				res.URLID = URLRecord.data24;
				res.score = SCORE_UNKNOWN;
				results.URLIDs.add(res);
			}
			
			return results;
		}
		
		return null;
	}

	
	/**
	 * Evaluates a leaf node by reading postings through SBKPostingIterator. A posting is kept when
	 * the node's locationFilter is 0 or shares a bit with the posting's section; for example,
	 * filter 0b0100 and section 0b0110 are kept. This method never returns null. A failed
	 * initialization yields an empty list, which merges as "no matches", unlike null, which means
	 * "no operand".
	 */
	private NodeResults fillResults(AdvSearchNode root) {
		SingleResult res;
		NodeResults results = new NodeResults();
		results.bComplement = false;
		results.URLCount = 0;
		boolean bSearch;

		SBKPostingIterator SBKIt = new SBKPostingIterator();

		bSearch = SBKIt.initialize(si, root);

		if (bSearch && SBKIt.URLCount > 0) {
			results.bComplement = false;
			results.URLCount = 0;

			int currentResult = 0;
			Int currentId = new Int();
			Int currentScore = new Int();
			Int currentSection = new Int();

			do {
				if (!SBKIt.read(si.SBKPostingsDB, si.settings.sectionsSize, 
								currentId, currentScore, currentSection)) {
					// If there are no more results
					break;
				} if (root.locationFilter == 0 || (root.locationFilter & currentSection.i) != 0) {
					// Filter by location
					// Add to results
					res = new SingleResult();
					res.URLID = currentId.i;
					res.score = currentScore.i;
					results.URLIDs.add(res);
					results.URLCount++;
				}
				
				currentResult++;
			} while (currentResult < SBKIt.URLCount);
		}

		return results;
	}


	/**
	 * Tests whether the expression's keywords occur at consecutive positions in URLID. If any
	 * position database is not initialized, it answers true, so JUST_BEFORE then behaves like AND.
	 * An empty list gives false.
	 */
	private boolean advSearchCheckSingleExpression(int URLID, List expressionList) {
		int nKeyword, minPos, searchedPos;
		int minPosIndex = -1;
		SingleExpressionInfo expressionInfo, minPosInfo;
		IndexPosInfo urlInfo;
		ListIterator it2;
		Int dummy;

		if (!si.positionsByURLDB.isInitialized() || !si.positionsByURLIndex1DB.isInitialized() || !si.positionsByURLIndex2DB.isInitialized()) {
			return true; 
		}

		if (expressionList.size() > 0) {
			urlInfo = new IndexPosInfo();
			// The URL's slice of the position index is found first, and each keyword is then
			// searched only within that slice.
			if (!SearchInfo.searchFindPosIn24_32Index(this.si.positionsByURLIndex1DB, URLID, urlInfo)) {
				return false;
			} 

			// An endPos of -1 marks the last entry, so the range is extended to the end of the
			// index.
			if (urlInfo.endPos == -1) {
				// Last element
				urlInfo.endPos = this.si.positionsByURLIndex2DB.getSize();
			}
			
			// Update the positions
			it2 = expressionList.listIterator();
			nKeyword = 0;
			while (it2.hasNext()) {
				expressionInfo = (SingleExpressionInfo)it2.next();

				// First search keyword in small sub-section
				dummy = new Int();
				if (SearchInfo.searchFindPosIn24_32IndexEx(this.si.positionsByURLIndex2DB, expressionInfo.keywordInfo, expressionInfo.keywordID, 
														   urlInfo.startPos, urlInfo.endPos-1, dummy)) {
					if (expressionInfo.keywordInfo.endPos == -1) {
						expressionInfo.keywordInfo.endPos = this.si.positionsByURLDB.getSize();
					}
					// Set first and current values
					expressionInfo.currentPos = expressionInfo.keywordInfo.startPos;
					if (!this.si.positionsByURLDB.getAt(expressionInfo.currentPos, expressionInfo.rec)) {
						return false;
					}
					// Each position is shifted by (count - index - 1) so that a consecutive run
					// maps to one value. For keywords at 10, 11 and 12 with three keywords, the
					// values are 10+2, 11+1 and 12+0, which all equal 12.
					expressionInfo.currentValue = expressionInfo.rec.getValue() + expressionList.size() - nKeyword - 1;
				}

				nKeyword++;
			}

			// Check for consecutive keywords
			while (true) {
				it2 = expressionList.listIterator();
				nKeyword = 0;
				searchedPos = -1;
				minPos = -1;
				minPosInfo = null;
				
				while (it2.hasNext()) {
					expressionInfo = (SingleExpressionInfo)it2.next();

					// Check current pos
					if (expressionInfo.currentPos >= expressionInfo.keywordInfo.endPos) {
						return false; // if any list has ended, it's not found
					}

					// searchedPos keeps the first value only while every later keyword has the
					// same value. Any difference sets it to -1.
					if (nKeyword == 0) {
						// Search current value
						searchedPos = expressionInfo.currentValue;
					} else {
						if (searchedPos != expressionInfo.currentValue) {
							searchedPos = -1;
						}
					}

					if (minPos == -1 || expressionInfo.currentValue < minPos) {
						minPos = expressionInfo.currentValue;
						minPosInfo = expressionInfo;
						minPosIndex = nKeyword;
					}

					nKeyword++;
				}

				if (searchedPos != -1) {
					// All elements found
					return true;
				} else {
					// Update the one with the smallest value
					if (minPosInfo != null) {
						// As in a k-way merge, only the cursor with the smallest value is
						// advanced, since smaller values can never match later ones. minPosIndex
						// supplies that keyword's shift for the recomputation.
						minPosInfo.currentPos++;
						if (minPosInfo.currentPos == minPosInfo.keywordInfo.endPos) {
							return false;
						}

						// Set first and current values
						if (!this.si.positionsByURLDB.getAt(minPosInfo.currentPos, minPosInfo.rec)) {
							return false;
						}
						minPosInfo.currentValue = minPosInfo.rec.getValue() + expressionList.size() - minPosIndex - 1;
					}
				}
			}
		}

		return false;
	}
	

	// I can use binary search in the sub-results because the results are sorted.
	// The assumption also is, that very few results will be complement - mostly I want the results without the ones from the first set
	private NodeResults mergeResultsAnd(NodeResults leftResults, NodeResults rightResults, boolean bRightResultsComplemented, 
										boolean bCheckBeforeCondition, AdvSearchNode node) {
		NodeResults firstResults, secondResults;
		int result;
		int revSearchResult;
		int first, last, i, currentValue;
		Int insertPos;
		SingleResult res, firstRes;
		NodeResults results;

		if (leftResults == null || rightResults == null) {
			return null; // one result is null, none is found. No point in merging
		}
		
		results = new NodeResults();
		results.URLCount = 0;
		results.bComplement = false;
		// Without complement, an empty side gives an empty result. With complement, only an empty
		// left side does. An empty right side then keeps all of the left, because last is -1 and
		// every search reports "not found".
		if ((leftResults.URLCount == 0 || rightResults.URLCount == 0) && bRightResultsComplemented == false ||
			(leftResults.URLCount == 0 && bRightResultsComplemented == true)) {
			results.URLCount = 0;
			return results;
		}

		// Search for small array in large one
		if (leftResults.URLCount >= rightResults.URLCount && bRightResultsComplemented == false) {
			firstResults = rightResults;
			secondResults = leftResults;
		} else { 
			firstResults = leftResults;
			secondResults = rightResults;
		}

		// Do the merging
		first = 0;
		last = secondResults.URLCount-1;
		for (i = 0; i < firstResults.URLCount; i++) {
			firstRes = (SingleResult)firstResults.URLIDs.get(i);

			currentValue = firstRes.URLID;

			insertPos = new Int();
			if (last != -1) { 
				// We also want to optimize the search range. Check the last element
				revSearchResult = secondResults.numericArrayReverseBinarySearchAdv(currentValue, first, last);
				if (revSearchResult > last) {
					revSearchResult = last; // keep within range
				}
				result = secondResults.numericArrayBinarySearchAdv(currentValue, first, revSearchResult, insertPos);
			} else {
				// Nothing to search, both first and last are -1
				result = -1;
				insertPos.i = 0;
			}
			
			// Check if it works with the NOT operator & check the AND operator
			if (((result != -1 && bRightResultsComplemented == false) || (result == -1 && bRightResultsComplemented == true)) &&
				(node == null || node.operatorType != 65539 || bCheckBeforeCondition == false || 
				 advSearchCheckSingleExpression(currentValue, node.expressionList))) {
				// left/right is found/not found, both found
				// Add it to the list
				res = new SingleResult();
				res.URLID = currentValue;
				res.score = firstRes.score + (result == -1 ? 0 : ((SingleResult)secondResults.URLIDs.get(result)).score);
				results.URLIDs.add(res);
				results.URLCount++;
			}

			// IDs arrive in ascending order, so the next lookup can start at this insert position
			// instead of at 0.
			first = insertPos.i;
		}

		return results;
	}

	
	/**
	 * Performs a linear merge of two lists sorted by URL ID, producing their union in ascending
	 * order. An ID present on both sides gets a new entry with the boosted score; otherwise the
	 * input's own SingleResult object is added. For example, [1, 3] and [3, 5] give [1, 3
	 * (boosted), 5].
	 */
	private NodeResults mergeResultsOr(NodeResults leftResults, NodeResults rightResults) {
		int dif;
		int leftCount, rightCount;
		int currentLeftPos, currentRightPos;
		SingleResult res, leftRes, rightRes;
		NodeResults results;

		if (leftResults == null || rightResults == null) {
			return null; // one result is null, none is found. No point in merging
		}
		
		leftCount = leftResults.URLCount;
		rightCount = rightResults.URLCount;

		results = new NodeResults();
		results.URLCount = 0;
		results.bComplement = false;
		if ((leftCount == 0 && rightCount == 0)) {
			return results;
		}
		
		// Do the merging
		currentLeftPos = 0;
		currentRightPos = 0;
		while (currentLeftPos < leftCount && currentRightPos < rightCount) {
			leftRes = (SingleResult)leftResults.URLIDs.get(currentLeftPos);
			rightRes = (SingleResult)rightResults.URLIDs.get(currentRightPos);

			dif = rightRes.URLID - leftRes.URLID;
			if (dif == 0) {
				// both found, take it
				// Add to results
				res = new SingleResult();
				res.URLID = leftRes.URLID;
				res.score = (leftRes.score + rightRes.score)*SCORE_OR_BOTH_FOUND_MULT + SCORE_OR_BOTH_FOUND_FIXED;
				results.URLIDs.add(res);

				// Move both pointers
				currentLeftPos++;
				currentRightPos++;
			} else if (dif < 0) {
				// Take second one
				res = (SingleResult)rightResults.URLIDs.get(currentRightPos);
				results.URLIDs.add(res);

				// Move second pointer
				currentRightPos++;
			} else {
				// Take first one
				res = (SingleResult)leftResults.URLIDs.get(currentLeftPos);
				results.URLIDs.add(res);

				// Move first pointer
				currentLeftPos++;
			}

			results.URLCount++;
		}

		// One of the lists has now ended. Add the rest of the other
		while (currentLeftPos < leftCount) {
			res = (SingleResult)leftResults.URLIDs.get(currentLeftPos);
			results.URLIDs.add(res);
			currentLeftPos++;
			results.URLCount++;
		}
		while (currentRightPos < rightCount) {
			res = (SingleResult)rightResults.URLIDs.get(currentRightPos);
			results.URLIDs.add(res);
			currentRightPos++;
			results.URLCount++;
		}

		return results;
	}

	
	/**
	 * Combines the results of both children under the node's operator, pushing complements through
	 * De Morgan's laws so that no complement is expanded here. For OR, ~A | ~B becomes ~(A & B),
	 * ~A | B becomes ~(A & ~B) and A | ~B becomes ~(B & ~A), each computed with the complement AND
	 * and then flagged. JUST_BEFORE merges like AND, plus the positional check.
	 */
	private NodeResults mergeResults(NodeResults leftResults, NodeResults rightResults, AdvSearchNode node, boolean bCheckBeforeCondition) {
		NodeResults results;
		int operatorType = node.operatorType;

		if (leftResults == null || rightResults == null) {
			return null; // one result is null, none is found. No point in merging
		}
		
		if (operatorType == 65537 || operatorType == 65539) {
			// Both complemented: ~A & ~B = ~(A | B)
			if (leftResults.bComplement && rightResults.bComplement) {
				results = mergeResultsOr(leftResults, rightResults);
				if (results != null) {
					results.bComplement = true;
				}
				return results;
			} else if (leftResults.bComplement && !rightResults.bComplement) {
				return mergeResultsAnd(rightResults, leftResults, true, bCheckBeforeCondition, node);
			} else if (!leftResults.bComplement && rightResults.bComplement) {
				return mergeResultsAnd(leftResults, rightResults, true, bCheckBeforeCondition, node);
			} else { 
				return mergeResultsAnd(leftResults, rightResults, false, bCheckBeforeCondition, node);
			}
		} else if (operatorType == 65538) {
			if (leftResults.bComplement && rightResults.bComplement) {
				results = mergeResultsAnd(leftResults, rightResults, false, bCheckBeforeCondition, node);
				if (results != null) {
					results.bComplement = true;
				}
				return results;
			} else if (leftResults.bComplement && !rightResults.bComplement) {
				results = mergeResultsAnd(leftResults, rightResults, true, bCheckBeforeCondition, node);
				if (results != null) {
					results.bComplement = true;
				}
				return results;
			} else if (!leftResults.bComplement && rightResults.bComplement) {
				results = mergeResultsAnd(rightResults, leftResults, true, bCheckBeforeCondition, node);
				if (results != null) {
					results.bComplement = true;
				}
				return results;
			} else {
				return mergeResultsOr(leftResults, rightResults);
			}
		}
		
		// Unknown operator
		return null;
	}
	
	
	/**
	 * A child that is itself a JUST_BEFORE node contributes its whole keyword list in order; a
	 * leaf contributes its own keyword. Fresh SingleExpressionInfo objects are made so that
	 * position cursors are not shared between lists.
	 */
	private void addNodeKeywordsToExpressionList(AdvSearchNode node, List list) {
		SingleExpressionInfo newInfo, info;
		ListIterator it;

		if (node.expressionList != null) {
			it = node.expressionList.listIterator();
			while (it.hasNext()) {
				info = (SingleExpressionInfo)it.next();
				newInfo = new SingleExpressionInfo();
				newInfo.keywordID = info.keywordID;
				list.add(newInfo);
			}
		} else if (node.nodeValue != 0 && node.operatorType == 0) {
			newInfo = new SingleExpressionInfo();
			newInfo.keywordID = node.nodeValue;
			list.add(newInfo);
		}
	}
	
	
	/**
	 * For `a JUST_BEFORE b JUST_BEFORE c`, the tree is JB(JB(a, b), c). The inner node's list [a,
	 * b] is built first, because getNodeURLs visits children first, so the outer list becomes [a,
	 * b, c]. Any other node gets null.
	 */
	private ArrayList createExpressionList(AdvSearchNode node) {
		ArrayList list;
		
		if (node == null || node.leftNode == null || node.rightNode == null || node.operatorType != 65539) {
			return null;
		}

		list = new ArrayList();

		// It's either a keyword node, or a full expression
		addNodeKeywordsToExpressionList(node.leftNode, list);
		addNodeKeywordsToExpressionList(node.rightNode, list);

		return list;
	}
	
	
    /**
     * Evaluates the tree in post-order. A JUST_BEFORE node tells its children not to check
     * positions, so only the outermost node in a chain checks the full keyword sequence. A null
     * child result means that side is absent, and the other side is used alone. A node's
     * complement flag flips whatever it returns.
     */
    private NodeResults getNodeURLs(AdvSearchNode node, boolean bCheckBeforeCondition) {
    	NodeResults results = null;
       
    	if (node == null) {
    		return results;
    	}
    	
        NodeResults leftResults = getNodeURLs(node.leftNode, node.operatorType != 65539);
        NodeResults rightResults = getNodeURLs(node.rightNode, node.operatorType != 65539);

        // Create the expression list for the JUST_BEFORE operator
        // Here we assume that if this is a BEFORE operator and there are two operands, either they're both keywords, or a full expression, and 
        // the expression list will be present in the 'expressionList' parameter under each child.
        node.expressionList = createExpressionList(node);

        if (leftResults != null && rightResults != null) {
        	results = mergeResults(leftResults, rightResults, node, bCheckBeforeCondition);
        	if (node.bComplement) {
        		results.bComplement = !results.bComplement;
        	}
        } else if (leftResults != null) {
            results = leftResults;
        	if (node.bComplement) {
        		results.bComplement = !results.bComplement;
        	}
        } else if (rightResults != null) {
            results = rightResults;
        	if (node.bComplement) {
        		results.bComplement = !results.bComplement;
        	}
        } else {
            // Both subnodes are none. Place a search on this
        	if (node.operatorType == 0) {
        		results = fillResults(node);
    			if (results != null) {
    				results.bComplement = node.bComplement;
    			}
        	} else { 
        		results = null;
        	}
        }
        
        return results;
    }
	
    
    /**
     * Expands a complemented result into a concrete list: every indexed URL that is not in
     * inResults. If the URL index is empty, the result is null and findResults adds nothing.
     */
    private NodeResults getComplement(NodeResults inResults) {
		NodeResults allResults;
		
		// Get first all URLs
		allResults = fillAllURLs();
		
		// create the merging function which searches for all records that are in allResults, but not in inResults
		return mergeResultsAnd(allResults, inResults, true, false, null);
    }
    
    
    /**
     * Expands a complement at the root, then passes results to searchAddResult in merged order
     * until resultList reaches maxResults. That cut therefore happens before searchStart sorts.
     * The method always returns true.
     */
    private boolean findResults(List tokenList, AdvSearchNode root, int sortType, List resultList) {
    	NodeResults finalResults, tempResults;
    	
        // Search the parse tree
    	finalResults = null;

		tempResults = getNodeURLs(root, true);
		
        if (tempResults != null) {
            if (tempResults.bComplement) {
            	finalResults = getComplement(tempResults);
            } else {
            	finalResults = tempResults;
            }
        }
            
		// Add new results to merged list
        if (finalResults != null) {
			for (int currentResult = 0; currentResult < finalResults.URLCount; currentResult++) {
				SingleResult res = (SingleResult)finalResults.URLIDs.get(currentResult);
				searchAddResult(this.si, res.URLID, res.score, sortType, this.searchFilter, resultList);
				if (resultList.size() >= maxResults) {
					break;
				}
			}
		}
        
    	return true;
    }
    
    
    /**
     * For any code page other than UTF-8 (65001), each character from 0x80 up is appended as
     * Str.getUTF8Value(ch), and ASCII is appended unchanged, so the output starts from whatever
     * outputStr.s already holds. UTF-8 input is converted in one call, which replaces outputStr.s.
     */
    void replaceEscapeSequences(String keywordStr, Str outputStr, int codepage) {
    	char ch;
    	
    	if (codepage != 65001) {
    		// Convert non-ASCII characters to UTF-8
    		for (int i = 0; i < keywordStr.length(); i++) {
    			ch = keywordStr.charAt(i);
    			if (ch >= 0x80) {
    				outputStr.s += Str.getUTF8Value(ch);
    			} else {
    				outputStr.s += ch;
    			}
    		}
    	} else {
    		// Input is already UTF-8
    		outputStr.s = Str.getUTF8Value(keywordStr);
    	}
    }
    

    ///////////////////////////////////////////////////////////////////////////
	// Public functions
	///////////////////////////////////////////////////////////////////////////

	@Override
	public boolean searchStart(String keywords, int sortType, char[] specialCharacters, ArrayList resultList, ArrayList keywordList, int codepage) {
		Str outputStr;
		ArrayList tokenList;
		AdvSearchNode root;
		Comparator comparator;
		Str queryStr;

		outputStr = new Str();
		tokenList = new ArrayList();
    	
    	// Remove special escape sequences from input
		queryStr = new Str();
		replaceEscapeSequences(keywords, queryStr, codepage);

    	// Parse query
    	if (!searchParseQueryStringAdv(queryStr.s, specialCharacters, outputStr) || 
			!searchTokenizeQueryAdv(keywordList, outputStr.s, this.minKeywordLength, tokenList)) {  	 
    		return true;
    	}
  
    	// Build tree from query
     	root = buildSetTree(tokenList.listIterator()); 
		if (root != null) {
        	// Find and put into list
            if (findResults(tokenList, root, sortType, resultList) == false) {
            	// Error
            	return true;
    		}
        	
            // Sort if more than one result
            if (resultList.size() > 1) { 
    			switch (sortType) {
    				case SORT_URL:
    					comparator = new ResultSortByURLNameComparator(false);
    					break;
    				case SORT_TYPE:
    					comparator = new ResultSortByTypeComparator(false);
    					break;
    				case SORT_SIZE:
    					comparator = new ResultSortBySizeComparator(false);
    					break;
    				case SORT_DATE:
    					comparator = new ResultSortByDateComparator(false);
    					break;
    				case SORT_SCORE + SORT_REVERSE:
    					comparator = new ResultSortByScoreComparator(true);
    					break;
    				case SORT_URL + SORT_REVERSE:
    					comparator = new ResultSortByURLNameComparator(true);
    					break;
    				case SORT_TYPE + SORT_REVERSE:
    					comparator = new ResultSortByTypeComparator(true);
    					break;
    				case SORT_SIZE + SORT_REVERSE:
    					comparator = new ResultSortBySizeComparator(true);
    					break;
    				case SORT_DATE + SORT_REVERSE:
    					comparator = new ResultSortByDateComparator(true);
    					break;
    				case SORT_SCORE:
    				default:
    					comparator = new ResultSortByScoreComparator(false);
    					break;
    			}
            	Collections.sort(resultList, comparator);
            }
		}

		return true;
	}
	
}  // class
