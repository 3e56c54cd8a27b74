package com.selbebex.search;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Str {
	String s;
	

	Str(String text) {
		this.s = text;
	}
	Str() {
		s = new String();
	}
	
	//-------- indexOf ignoring case ----------------
	static int indexOfNoCase(String imputStr, String toSearchFor) {
		// Both sides are lower-cased, so the returned index refers to imputStr only while
		// lower-casing keeps string lengths unchanged.
		String lcaseImputStr    = imputStr.toLowerCase();
		String lcaseToSearchFor = toSearchFor.toLowerCase();

    	return lcaseImputStr.indexOf(lcaseToSearchFor);
	}
	//-------- indexOf - match whole word only ----------------
	static int indexOfMatchWholeWordOnly(String imputStr, String toSearchFor, int startIndex) {
		int retval = imputStr.indexOf(toSearchFor, startIndex);
		
		
		if (retval != -1)
		{
			if ((retval > 0) && Character.isLetter(imputStr.charAt(retval - 1)))
			{
				// A letter before the match means it sits inside a longer word, so the search
				// resumes just past this match.
				return indexOfMatchWholeWordOnly(imputStr, toSearchFor, retval + toSearchFor.length() );
			}
			if ( (retval + toSearchFor.length() < imputStr.length() ) && Character.isLetter(imputStr.charAt( retval + toSearchFor.length() )) )
			{
				return indexOfMatchWholeWordOnly(imputStr, toSearchFor, retval + toSearchFor.length() );
			}
		}
		
		
		return retval;
	}

    //-------- replace ignoring case ----------------
    static String replaceNoCase(String src, String trg, String string, boolean matchWholeWordOnly) {
    	int pos = 0;
    	String retstr = new String();
    	
    	// search in lower-case copies, but copy the unmatched parts from the original string:
    	String lcaseString = string.toLowerCase();
    	String lcasesrc = src.toLowerCase();

    	while (true) {
    		// pos always moves past the previous match, so matches never overlap and inserted trg
    		// text is never searched again.
    		int newpos = matchWholeWordOnly ? indexOfMatchWholeWordOnly(lcaseString, lcasesrc, pos) : lcaseString.indexOf(lcasesrc, pos);
    		if (newpos == -1)
    			break;

    		if ((newpos - pos) > 0)
    			retstr += string.substring(pos, newpos);
    		
    		retstr += trg;
    		pos = newpos + src.length();
    	}
    	retstr += string.substring(pos);

    	return retstr;
    }

	static String getUTF8Value(char c) {
		String retval = new String();
		
        if (c < 0x80) {
            retval += c;
        } else if (c < 0x800) {
            // convert to a two-byte UTF-8 sequence
            char c1, c2;
            // The result holds one byte value per char. For example, c = 0xE9 gives c1 = 0xC0 + 3
            // = 0xC3 and c2 = 0x80 + 0x29 = 0xA9.
            c1 = (char) (0xC0 + (c / 0x0040));
            c2 = (char) (0x80 + (c % 0x0040));

            retval += c1;
            retval += c2;
        } else {
            // convert to a three-byte UTF-8 sequence, as getUnicodeValue reads it back. For
            // example, c = 0x65E5 gives 0xE6, 0x97 and 0xA5.
            retval += (char) (0xE0 + (c / 0x1000));
            retval += (char) (0x80 + (c / 0x0040 % 0x0040));
            retval += (char) (0x80 + (c % 0x0040));
        }		
		
		return retval;
	}
	
	static String getUTF8Value(String s) {
		String retval = new String();
		int len = s.length();
		
		for (int i=0; i<len; i++) {
			retval += getUTF8Value(s.charAt(i));
		}
		
		return retval;		
	}

    //-------- replace (case-sensitive) ----------------
    static String replaceAll(String src, String trg, String string) {
    	int pos = 0;
    	String retstr = new String();
    	
    	while (true) {
    		int newpos = string.indexOf(src, pos);
    		if (newpos == -1)
    			break;

    		if ((newpos - pos) > 0)
    			retstr += string.substring(pos, newpos);
    		
    		retstr += trg;
    		pos = newpos + src.length();
    	}
    	retstr += string.substring(pos);

    	return retstr;
    }

    
    private static boolean isAnsiString(String word)
    {
    	int len = word.length();
    	
    	for (int i=0; i<len; i++)
    	{
    		// An empty word passes as ANSI.
    		if (word.charAt(i) >= 0x80)
    			return false;  // 0-0x7F is the ANSI range and every value beyond that is above
    	}    	
    	
    	return true;
    }

    
    static String fixWordCase(int wordCase, String word)
    {
    	String result = new String();
    	
    	// Note: we assume the first character in word to be a letter, so it
    	// suffices to look at word.charAt(0)
    	
    	if (word.length() > 0)
    	{
			// 2 = capitalized, 1 = upper case
			if (wordCase == 2 && word.charAt(0) < 0x80)
			{
				// Capitalizing touches only an ASCII first char. Upper-casing needs the whole word
				// to be ASCII. Otherwise the word is returned unchanged.
				result = Character.toUpperCase(word.charAt(0)) + word.substring(1);
			}
			else if (wordCase == 1 && isAnsiString(word))
			{
				result = word.toUpperCase();
			}
			else
			{
				result = word;
			}
    	}
    	
    	return result;
    }

    
    static boolean findStringInList(String str, String list, String listSeparator)
    {
    	// Splits the list into n strings and checks whether str starts with any of them
    	// (ignoring case). The results are cumulated with 'or'.
    	
		String[] chunks = list.split(listSeparator);
		
		for (int i=0; i<chunks.length; i++)
		{
			int foundPos = Str.indexOfNoCase(str, chunks[i]);
			if (foundPos==0)
				return true;
		}		
		
		return false;
    }
    
    
    static boolean hasStringWildcards(String str)
    {
    	return str.indexOf("*")!=-1 || str.indexOf("?")!=-1;
    }
    
    static boolean compareStringWithWildcardString(String str, String wildcardStr)
    {
    	// This method will return true if the 1st string matches the 2nd string.
    	// The 2nd string can contain the wildcards:
    	// * - any amount of any character (including zero amount!). ? - any 1 character
    	
    	String pattern = wildcardStr;
    	
    	try 
    	{
			// The wildcard string is turned into a regular expression:
			// . ( ) [ ] { } + $ ^ | and \ are escaped, so . maps to \.
			// ? maps to .
			// * maps to .*
			
			pattern = pattern.replaceAll("[.()\\[\\]{}+$^|\\\\]", "\\\\$0");
			// These must be escaped first; otherwise the dots produced for '?' and '*' would be
			// escaped too.
			pattern = pattern.replace('?', '.');
			pattern = replaceAll("*", ".*", pattern);
			
			Pattern p = Pattern.compile(pattern);
			Matcher m = p.matcher(str);

			// matches() requires the whole str to match, not a substring.
			return m.matches();
		} 
    	catch (Exception e) 
		{
			// Any failure, such as an invalid resulting pattern, is reported as no match.
			System.err.println("Could not compare "+str+" with "+pattern);
		}
		
		return false;    	
    }
    
    
    static int getUnicodeValue(String str, int startPos, Int charLength)
    {
    	// decodes one UTF-8 sequence (1 to 3 bytes) starting at startPos
    	
    	int ch0 = str.charAt(startPos);
    	
        if (ch0 < 128) {
            charLength.i = 1;
            return ch0;
        } else if (ch0 > 0xBF && ch0 < 0xE0) {
        	// A truncated sequence yields 0 with length 1, so the caller still advances.
        	if (startPos+1 >= str.length())
        	{
                charLength.i = 1;
                return 0;
        	}
            charLength.i = 2;
            int ch1 = str.charAt(startPos+1);
            // Example: 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
            return ((ch0 & 0x1F) << 6) | (ch1 & 0x3F);
        }

    	if (startPos+2 >= str.length())
    	{
            charLength.i = 1;
            return 0;
    	}
        charLength.i = 3;
   
        int ch1 = str.charAt(startPos+1);
        int ch2 = str.charAt(startPos+2);
        
        return ((ch0 & 0x0F) << 12) | ((ch1 & 0x3F) << 6) | (ch2 & 0x3F);    	
    }
    
}
