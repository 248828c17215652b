package com.solvalio.pdf.forms;

import com.solvalio.pdf.dialogs.ColorUtil;

public class TextFormatter {
	
	private String pattern;
	private String nullPattern = null;
	private String zeroPattern = null;
	private boolean textMode = false;
	
	/**
	 * The pattern must be non-null. For example, "num{zzz,zz9.99}" is cut at the first '{', and
	 * keywords and the characters ( { | } ) are stripped, leaving "zzz,zz9.99". Anything before
	 * the first '{' is dropped.
	 */
	public TextFormatter(String formattingPattern) {
		pattern = formattingPattern;
		
		if (pattern.contains("null{")) {
			int iStart = pattern.indexOf("null{") + 5;
			// A null{ or zero{ section must be closed by '}', or substring fails on index -1.
			int iEnd = pattern.indexOf("}", iStart);
			nullPattern = pattern.substring(iStart, iEnd);
		}
		if (pattern.contains("zero{")) {
			int iStart = pattern.indexOf("zero{") + 5;
			int iEnd = pattern.indexOf("}", iStart);
			zeroPattern = pattern.substring(iStart, iEnd);
		}
		
		if (pattern.contains("text{")) {
			textMode = true;
		}
	
		// remove some of the keywords from this string
		if (this.pattern.contains("{")) {
			this.pattern = this.pattern.substring(this.pattern.indexOf('{'));
		}
		this.pattern = this.pattern.replace("text{", "");
		this.pattern = this.pattern.replaceAll("num", "");
		this.pattern = this.pattern.replaceAll("null", "");
		this.pattern = this.pattern.replaceAll("zero", "");
		this.pattern = this.pattern.replaceAll("[({|})]", "");
	}
	
	public String format(String inputString) {
		
		String sFormattedString = pattern;
		
		// Determine if default value is needed.
		if (nullPattern != null && inputString == null) {
			return nullPattern;
		}
	
		// Determine if default value is needed.
		if (zeroPattern != null && ColorUtil.toDouble(inputString) == 0.0) {
			sFormattedString = zeroPattern;
		}
		
		// Check for empty pattern.
		if (ColorUtil.isEmpty((Object) sFormattedString)) {
			// An empty pattern returns the input unchanged.
			return inputString;
		}
		
		// Format inputString based on mode.
		if (textMode) {
			// For text mode string patterns, use the simpler format method.
			return formatMask(sFormattedString, inputString);
		} else {
			// Length of integer part and integer portion of input string.
			StringBuffer sb = new StringBuffer();
			// Numeric mode splits pattern and input at their first '.'. The integer parts are
			// aligned from the right, and the input must be non-null. For example, "zzz,zz9.99"
			// with "1234.5" gives "1,234" + "." + "5" = "1,234.5".
			sb.append(formatNumber(sFormattedString.substring(0, sFormattedString.contains(".") ? sFormattedString.indexOf('.') : sFormattedString.length()),
					inputString.substring(0, inputString.contains(".") ? inputString.indexOf('.') : inputString.length())));
			
			// Add fractional part if necessary
			if (sFormattedString.contains(".") && inputString.contains(".")) {
				sb.append(".");
				sb.append(formatDigits(sFormattedString.substring(sFormattedString.indexOf('.') + 1),
						inputString.substring(inputString.indexOf('.') + 1)));
				
			}
			
			return sb.toString();
		}		
	}
	
	/**
	 * Format the input number with the given pattern.  
	 * 
	 * @param patternString the integer portion of the format pattern to use for formatting the input number.
	 * @param inputString the integer portion of the string to be formatted.
	 * @return A newly formatted string.
	 */
	private String formatNumber(String patternString, String inputString) {
		
		StringBuffer newString = new StringBuffer();
		
		// Index for each string starting with the least significant digit.
		int iFormChar = patternString.length() - 1;	//ends with least significant digit
		int iNewChar = inputString.length() - 1;	//ends with least significant digit
	
		// The pattern is walked from its least significant character to its first, consuming input
		// digits from the right.
		while (iFormChar >= 0) {
			switch(patternString.charAt(iFormChar)) {
			case 'z' :
				
				// Only have elements if input string is longer than zero.
				if (iNewChar >= 0) {
					
					// Copy the next digit, skipping other characters.
					while (iNewChar >= 0) {
						if (Character.isDigit(inputString.charAt(iNewChar))) {
							newString.insert(0, inputString.charAt(iNewChar--));
							break;
						}
						iNewChar--;
					}
				}
				break;
				
			// '9' and 'z' both emit nothing once the input digits are used up. Only 'Z' pads with
			// a space.
			case '9' :	//output all.
				while (iNewChar >= 0) {
					if (Character.isDigit(inputString.charAt(iNewChar))) {
						newString.insert(0, inputString.charAt(iNewChar--));
						break;
					}
					iNewChar--;
				}
				break;
				
			case 'Z' :
				
				// Only have elements if input string is longer than zero.
				if (iNewChar >= 0) {
					
					// Copy the next digit, skipping other characters.
					while (iNewChar >= 0) {
						if (Character.isDigit(inputString.charAt(iNewChar))) {
							newString.insert(0, inputString.charAt(iNewChar--));
							break;
						}
						iNewChar--;
					}
				} else {
					// In this special case just display a space.
					newString.insert(0, ' ');
				}
				break;
				
			// 's' emits '-' only for negative input. 'S' emits a space otherwise, so widths stay
			// fixed.
			case 's':
				
				// Add sign for where the digit would be.
				if (inputString.contains("-")) {
					newString.insert(0, '-');
				}
				
				break;
				
			case 'S':
				
				if (inputString.contains("-")) {
					newString.insert(0, '-');
				} else {
					newString.insert(0, ' ');
				}
				break;
				
			// With "9,999" and "12", the separator is dropped and the result is "12".
			case ',' :
				
				// Add the separator only while input characters remain.
				if ((iNewChar >= 0)) {
					newString.insert(0, patternString.charAt(iFormChar));
				}
				break;
				
			case '\'' :
				// Move past this quoted text, which may contain a unicode character hex code.
				int iStartPos = patternString.lastIndexOf('\'', iFormChar - 1);
				String sCode = patternString.substring(iStartPos + 1, iFormChar);
				if (sCode.startsWith("\\u") && sCode.length() == 6) {
					sCode = "" + (char)Integer.parseInt(sCode.substring(2), 16);
				}
				newString.insert(0, sCode);
				iFormChar = patternString.lastIndexOf('\'', iFormChar - 1);
				break;
				
				// No special meaning, just copy the character.
			default:
				newString.insert(0, patternString.charAt(iFormChar));
			}
			
			iFormChar--;		
		}
		
		return newString.toString();
	}
	
	/**
	 * Format the fractional part of the input string with the format of the fractional part of the pattern string.
	 * @param patternString the fractional part of the pattern string.
	 * @param inputString the fractional part of the input string.
	 * @return a new string without the integer part.
	 */
	private String formatDigits(String patternString, String inputString) {
		StringBuffer newString = new StringBuffer();
		
		// Index for each index starting with the most significant digit.
		int iFormChar = 0;
		int iNewChar = 0;
		
		// Loop and convert each digit until we run out of chars.
		while (iFormChar < patternString.length() && iNewChar < inputString.length()) {
			switch(patternString.charAt(iFormChar)) {
			case 'z' :
				
				// Only have elements if the input string is longer that zero.
				if (iNewChar < inputString.length()) {
					
					// Copy the next digit, skipping other characters.
					while (iNewChar < inputString.length()) {
						if (Character.isDigit(inputString.charAt(iNewChar))) {
							newString.append(inputString.charAt(iNewChar++));
							break;
						}
						iNewChar++;
					}
				}
				break;
				
			case '9' :	//output all.
				while (iNewChar < inputString.length()) {
					if (Character.isDigit(inputString.charAt(iNewChar))) {
						newString.append(inputString.charAt(iNewChar++));
						break;
					}
					iNewChar++;
				}
				break;
				
			case 'Z' :
				// Only have elements if input string is longer than zero.
				if (iNewChar < inputString.length()) {
					
					// Copy the next digit, skipping other characters.
					while (iNewChar < inputString.length()) {
						if (Character.isDigit(inputString.charAt(iNewChar))) {
							newString.append(inputString.charAt(iNewChar++));
							break;
						}
						iNewChar++;
					}
				}
				break;
				
			case '\'':
				// Move past this quoted text, which may contain a unicode character hex code.
				String sCode = patternString.substring(iFormChar + 1, patternString.indexOf('\'', iFormChar + 1));
				if (sCode.startsWith("\\u") && sCode.length() == 6) {
					sCode = "" + (char)Integer.parseInt(sCode.substring(2), 16);
				}
				newString.append(sCode);
				iFormChar = patternString.indexOf('\'', iFormChar + 1);
				break;
				
				// No special meaning, just copy the character.
			default :
				newString.append(patternString.charAt(iFormChar));
			}
			
			iFormChar++;	//skip the current pattern character
		}
		
		return newString.toString();
	}
	
	/**
	 * Format the entire pattern string using a different method for Text mode.
	 * @param patternString the pattern string to use as a mask.
	 * @param inputString the string to be converted.
	 * @return The converted string.
	 */
	private String formatMask(String patternString, String inputString) {
		StringBuffer sRet = new StringBuffer();
		
		// Index for each index starting with the most significant digit.
		for (int iFormChar = 0, iNewChar = 0;
		iFormChar < patternString.length() && iNewChar < inputString.length();
		iFormChar++) {
			switch(patternString.charAt(iFormChar)) {
			
			case 'X' :
				// Just copy anything.
				if (iNewChar < inputString.length()) {
					sRet.append(inputString.charAt(iNewChar++));
				}
				break;
				
			case '9' :
				// Copy an input character only if the character is a digit.
				while (iNewChar < inputString.length()) {
					if (Character.isDigit(inputString.charAt(iNewChar))) {
						sRet.append(inputString.charAt(iNewChar++));
						break;
					}
					iNewChar++;
				}
				break;
				
			case '0' :
				// Copy an input character only if the character is a digit or has a letter.
				while (iNewChar < inputString.length()) {
					if (Character.isLetterOrDigit(inputString.charAt(iNewChar))) {
						sRet.append(inputString.charAt(iNewChar++));
						break;
					}
					iNewChar++;
				}
				break;
				
			case 'A' :
				// Copy an input character only if the character is a letter.
				while (iNewChar < inputString.length()) {
					if (Character.isLetter(inputString.charAt(iNewChar))) {
						sRet.append(inputString.charAt(iNewChar++));
						break;
					}
					iNewChar++;
				}
				break;
				
			case 'O' :
				// Copy an input character only if the character is a letter or digit.
				while (iNewChar < inputString.length()) {
					if (Character.isLetterOrDigit(inputString.charAt(iNewChar))) {
						sRet.append(inputString.charAt(iNewChar++));
						break;
					}
					iNewChar++;
				}
				break;
				
			case '?' :
				// Copy anything.
				sRet.append(inputString.charAt(iNewChar++));
				break;
				
				// No special meaning, just copy the character.
			default :
				sRet.append(patternString.charAt(iFormChar));
			}
		}
		
		return sRet.toString();
	}
}
