/*
 * Lets only non-negative integer text into a document. Each inserted or replacing piece of text
 * must parse as an int of 0 or more; otherwise the filter beeps and the document is unchanged.
 * Accepted text is passed on to LengthLimitDocumentFilter with the digit limit.
 */
package com.solvalio.pdfStudio.util;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public class IntegerDocumentFilter extends LengthLimitDocumentFilter {
	
	public IntegerDocumentFilter(int nMaxDigits) {
		super(nMaxDigits);
	}

	@Override
	public void insertString(DocumentFilter.FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
		
	    // Null or empty text bypasses the integer check and goes straight to the length filter.
	    if (string == null || string.length() == 0) {
	        super.insertString(fb, offset, string, attr);
	    } else {
	    	
	    	boolean positiveInt = true;
	    	try {
	    		// Only the inserted piece is checked, not the resulting text. "-5" is rejected.
	    		// "+5" parses to 5 and is accepted, sign included. "99999999999" overflows int,
	    		// throws, and is rejected even when the digit limit would allow it.
	    		int textnum = Integer.valueOf(string);
	    		positiveInt = textnum >= 0;
			} catch (Throwable nfe) {
				positiveInt = false;
			}
	    	
	    	if (!positiveInt) {
	            Toolkit.getDefaultToolkit().beep();
	        } else {
	        	super.insertString(fb, offset, string, attr);
	        }
	    }
	}
	
	@Override
	public void replace(DocumentFilter.FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
	    // Replacing with empty text skips the check, so clearing or cutting a selection always
	    // passes to the length filter.
	    if (text == null || text.length() == 0) {
	       super.replace(fb, offset, length, text, attrs);
	    } else {	    
	    	boolean positiveInt = true;
	    	try {
	    		int textnum = Integer.valueOf(text);
	    		positiveInt = textnum >= 0;
			} catch (Throwable nfe) {
				positiveInt = false;
			}
	    	
	    	if (!positiveInt) {
	            Toolkit.getDefaultToolkit().beep();
	        } else {
	        	super.replace(fb, offset, length, text, attrs);
	        }
	    }
	}

}
