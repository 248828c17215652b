package com.solvalio.converter;

import java.text.BreakIterator;
import java.text.CollationElementIterator;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.List;

/**
 * This class can be used to search for occurrences of a substring in a target string, using
 * locale-sensitive comparisons.
 */

public class CollationSearch {
    /**
     * We only need one collator for all locale comparisons.
     */
    private static RuleBasedCollator collator = (RuleBasedCollator) Collator.getInstance();

    private String text;

    private int flags;


    static {
        // Full decomposition makes precomposed and decomposed forms of a character yield the same
        // collation elements. The collator is static, so this setting holds for every instance.
        collator.setDecomposition(Collator.FULL_DECOMPOSITION);
    }

    /**
     * Constructor which takes a single string to search for, as well as flags governing the extent
     * of the match found.
     *
     * @param sr  string to search for
     * @param diacr  if true, tertiary differences (such as case) are ignored
     * @param case_   if true, secondary differences (such as accents) are ignored
     */
    public CollationSearch(String sr, boolean diacr, boolean case_) {
        text = sr;
        // The mask is ANDed with every collation element read. With both flags false it keeps all
        // bits, so every weight is compared.
        flags = buildFlags(diacr, case_);
    }
    
    /**
     * primaryOrder gives the 16-bit primary weight, and % 256 keeps its low byte. For example,
     * 0x1234 gives 0x34.
     */
    int primaryByte(int CE) {
    	return CollationElementIterator.primaryOrder(CE) % 256;
    }
    
    /*
     * Compare the word in mText between mTextOffsetMin and mTextOffsetMax-1
     * against pattern, skipping ignorable non-whitespace elements on both sides.
     * Return 0 if the words match, -1 if they differ or the mText word goes on
     * past the pattern, 1 if the mText word ends before the pattern does.
     */
    private int compareWord(CollationElementIterator mTextIterator,
							CollationElementIterator patternIterator,
							String mText,
							String pattern,
							int mTextOffsetMin,
							int mTextOffsetMax) {
					
		boolean patternIterated = true;
		boolean mTextIterated = true;
		
		int patternCE = 0, mTextCE = 0;
		
		int patternOffset = 0;
		int mTextOffset = 0;
		// NULLORDER is -1, so after masking it equals flags, and a masked element equal to
		// flagsChecked marks the end of an iterator. A masked element of 0 has no weight left
		// under the mask and counts as ignorable.
		int flagsChecked = 0xFFFFFFFF & flags;
						
		patternIterator.reset();
		// The pattern is rewound here, so callers need not reset it. The text side starts at the
		// first character of the word span.
		mTextIterator.setOffset(mTextOffsetMin);
		
		// iterate over the collation elements of the pattern
		// and the mText simultaneously
		for (;;) {
		    // The offset is read before next(), so it is the start index of the element just read,
		    // which the whitespace checks below use.
		    if (patternIterated)
			    patternOffset = patternIterator.getOffset();
		    
		    if (patternIterated)
		    	patternCE = patternIterator.next() & flags;
		    
		    if (mTextIterated)
		    	mTextOffset = mTextIterator.getOffset();
		    
		    if (mTextIterated)
			    mTextCE = mTextIterator.next() & flags;
		    
		    // A skip below clears one flag for a single round, so that side keeps its current
		    // element while the other side advances.
		    mTextIterated = patternIterated = true;
		    
		    if (patternCE == flagsChecked) {
			    // Once the pattern is used up, the word matches only if the text also ends here,
			    // or reaches mTextOffsetMax after trailing ignorables.
			    if (mTextCE == flagsChecked	|| mTextOffset >= mTextOffsetMax)
			    	return 0;
				// Skip insubstantial elements in mText
			    
				while (mTextCE == 0 &&
						   !Character.isWhitespace(Character.codePointAt( mText, mTextOffset))) {
				    mTextOffset = mTextIterator.getOffset();
				    mTextCE = mTextIterator.next() & flags;
				}

				return (mTextCE != flagsChecked && mTextOffset < mTextOffsetMax) ? -1 : 0;
		    }
		    // End of mText
		    if (mTextCE == flagsChecked || mTextOffset >= mTextOffsetMax)
		    	break;
		    
		    // Ignorable non-whitespace elements are skipped on either side. Whitespace is never
		    // skipped, so gaps in the pattern must line up with gaps in the text.
		    if (mTextCE == 0 &&
		    	!Character.isWhitespace(Character.codePointAt(mText, mTextOffset)))
				patternIterated = false;
		    
		    else if (patternCE == 0 &&
			     !Character.isWhitespace(Character.codePointAt(pattern, patternOffset)))
				mTextIterated = false;
		    
		    else if (mTextCE != patternCE)
		    	return -1;
		}
		// mText runs out before we are out of pattern: it must be less.
		
		if (patternCE != flagsChecked) {
		    // Trailing ignorables in the pattern do not count. A result of 1 tells the caller to
		    // widen the span and try again.
		    while (patternCE == 0 &&
		    	!Character.isWhitespace(Character.codePointAt(pattern, patternOffset))) {
		    	patternOffset = patternIterator.getOffset();
		    	patternCE = patternIterator.next() & flags;
		    }
		    if (patternCE != flagsChecked)
		    	return 1;
		}
		return 0; // Matched
	}
    
    /**
     * This method tests whether the target string, beginning at the current position of
     * mTextIterator, matches the search string.
     * @param mTextIterator  the text portion of our search, wrapped in a CollationElementIterator
     * @param patternIterator  the pattern portion of our search, wrapped in a CollationElementIterator
     * @param mText  the text string of the document
     * @param pattern  the pattern string
     * @return  a Boolean indicating whether pattern begins at the current position of mTextIterator in mText
     */

    private boolean matchesAt(CollationElementIterator mTextIterator, CollationElementIterator patternIterator, String mText, String pattern) {
		int mTextCE = 0, mTextOffset = 0;
		int patternCE = 0, patternOffset = 0;
		int flagsChecked = 0xFFFFFFFF & flags;
	
		boolean patternIterated = true;
		boolean mTextIterated = true;
	
		// iterate over the collation elements of the pattern
		// and the mText simultaneously
		for (;;) {
		    if (patternIterated)
			    patternOffset = patternIterator.getOffset();
		    
		    if (patternIterated)
		    	patternCE = patternIterator.next() & flags;
		    
		    if (mTextIterated)
		    	mTextOffset = mTextIterator.getOffset();
		    
		    if (mTextIterated)
			    mTextCE = mTextIterator.next() & flags;
	
		    mTextIterated = patternIterated = true;
	
		    // When the pattern is used up, this is always a match. The rest only fixes where the
		    // text iterator stops, which the caller reads as the end offset.
		    if (patternCE == flagsChecked) {

			    if (mTextCE != flagsChecked) {
					// skip over ignorables in mText
					while (mTextCE == 0 &&
						   !Character.isWhitespace(Character.codePointAt(mText, mTextOffset))) {
					    mTextOffset = mTextIterator.getOffset();
					    mTextCE = mTextIterator.next() & flags;
					}
		
					if (mTextCE != flagsChecked) {
						// if we still have CEs then step back before the last one read
						int endOffset = mTextIterator.getOffset();
						// Reading the next substantial element moved past it. Several elements can
						// share one offset, so previous() repeats until the offset moves back to
						// that element's start.
						for (int currentOffset = endOffset; currentOffset == endOffset; currentOffset = mTextIterator.getOffset())
							mTextIterator.previous();
						return true;
					}
			    }
			    // The text is exhausted, so the iterator already stands at the end of the text.
			    return true;
		    }
	
		    if (mTextCE == 0 &&
		    	!Character.isWhitespace(Character.codePointAt(mText, mTextOffset)))
		    	patternIterated = false;
		    
		    else if (patternCE == 0 &&
				     !Character.isWhitespace(Character.codePointAt(pattern, patternOffset)))
		    	mTextIterated = false;
		    
		    else if (mTextCE != patternCE)
		    	return false;
		}
    }

    /**
     * This method returns a list of integer pairs holding the start and end offsets in the target
     * string of matches of the search string.
     * @param target  the string to search in
     * @return  a list of integer pairs holding the start and end offsets in the
     *          target string of matches of the search string
     */

    public List<Integer> findMatches(String target) {
		List<Integer> matches = new ArrayList<Integer>();
		
		CollationElementIterator mTextIterator = collator
			.getCollationElementIterator(target);     
		CollationElementIterator patternIterator = collator
			.getCollationElementIterator(text);    
		
		// Every UTF-16 index is tried, so overlapping matches are all reported, and an empty
		// pattern matches at every index. A start on an ignorable character also matches, so one
		// occurrence can be listed under several starts.
		for (int offset = 0; offset < target.length(); offset++) {
		    mTextIterator.setOffset(offset);
		    // matchesAt does not rewind the pattern itself.
		    patternIterator.reset();
		    if (matchesAt(mTextIterator, patternIterator, target, text)) {
		    	matches.add(Integer.valueOf(offset));
		    	// The result is flat: start, end, start, end. The end is where matchesAt left the
		    	// iterator.
		    	matches.add(Integer.valueOf(mTextIterator.getOffset()));
		    }
		}
		
		return matches;
    }

    /**
     * This method returns a list of integer pairs holding the start and end offsets in the target
     * string of whole-word matches of the search string.  Word boundaries come from a word
     * BreakIterator.
     * @param target  the string to search in
     * @return  a list of integer pairs holding the start and end offsets in the
     *          target string of matches of the search string
     */

    public List<Integer> findWholeWords(String target) {
	List<Integer> matches = new ArrayList<Integer>();
	
	CollationElementIterator mTextIterator = collator.getCollationElementIterator(target);
	CollationElementIterator patternIterator = collator.getCollationElementIterator(text);
	
	// Two iterators run over the same text. document1 yields span starts and document2 span ends,
	// so the end can move past several segments while the start stays put.
	BreakIterator document1 = BreakIterator.getWordInstance();
	document1.setText(target);
	
	BreakIterator document2 = BreakIterator.getWordInstance();
	document2.setText(target);
	int offset1 = document1.first();
	int offset2 = document2.following(offset1);
	
	// DONE is -1. An empty target gives DONE at once and an empty list.
	while ((offset1 != -1) && (offset2 != -1)) {
	    
	    int compareResult = compareWord(mTextIterator, patternIterator, target, text, offset1, offset2);
	   
	    if (compareResult == 0) {
	    	matches.add(Integer.valueOf(offset1));
	    	matches.add(Integer.valueOf(offset2));
	    	// After a match, the search resumes at its end, so whole-word matches never overlap.
	    	offset1 = offset2;
	    	offset2 = document2.following(offset1);
	    } else if (compareResult < 0) {
	    	// On a mismatch, the start moves to the next boundary and the end to the boundary
	    	// after it.
	    	offset1 = document1.following(offset1);
	    	offset2 = document2.following(offset1);
	    } else {
			// The span ended before the pattern did, so it is widened by one segment. This lets a
			// pattern cover several words and the gaps between them.
			offset2 = document2.next();
	    }
	}
	return matches;
    }

    /**
     * This static method builds the mask applied to collation elements. The tertiary byte
     * (bits 0-7) is cleared when diacr is set, the secondary byte (bits 8-15) when case_ is set.
     * @param diacr  if true, tertiary differences (such as case) are ignored
     * @param case_  if true, secondary differences (such as accents) are ignored
     * @return  the mask, represented as a 32-bit int
     */

    static final int buildFlags(boolean diacr, boolean case_) {
	// XOR on all ones clears the chosen byte. Both flags true gives 0xFFFF0000, so only the
	// primary weight is compared.
	int f = 0xFFFFFFFF;
	if (diacr == true) f = f ^ 0x000000FF;
	if (case_ == true) f = f ^ 0x0000FF00;
	return f;
    }
}
