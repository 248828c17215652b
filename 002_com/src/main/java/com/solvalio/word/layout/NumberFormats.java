package com.solvalio.word.layout;

import java.util.Calendar;

public class NumberFormats {
	private static int[] romanValues = { 1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1 };
	private static String[] romanSymbols = { "M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I" };
	
	/**
	 * Accepts 1 to 3999 and throws NumberFormatException outside that range. Pairs are tried from
	 * largest to smallest, for example 1994 becomes M, CM, XC, IV, giving "MCMXCIV".
	 */
	public static String toRoman(int value) {
		if (value < 1)
		      throw new NumberFormatException(
		        "Value of RomanNumeral must be positive.");

		    if (value > 3999)
		      throw new NumberFormatException(
		        "Value of RomanNumeral must be 3999 or less.");

		    StringBuffer roman = new StringBuffer();
		    for (int i = 0; i < romanValues.length; i++) {
		      while (value >= romanValues[i]) {
		        roman.append(romanSymbols[i]);
		        value -= romanValues[i];
		      }
		    }
		    return roman.toString();
	}
	
	/**
	 * Spreadsheet-style lettering without a zero digit, starting at 1: 1 gives A, 26 gives Z, 27
	 * gives AA, 28 gives AB.
	 */
	public static String toLetters(int v)
    {
        String rc = "";
        // Shifting to zero-based makes 26 map to Z rather than roll over to a new letter.
        --v;
        do
        {
            rc = (char)('A' + (v % 26)) + rc;
            // The extra minus one accounts for the missing zero digit at each position.
            v = v / 26 - 1;
        }
        while (v >= 0);
        
        return rc;
    }
	
	/**
	 * An unknown code maps to 0, which formatNumber renders as plain decimal.
	 */
	public static int formatCodeOf(char code) {
		switch (code) {
		case 'R':
			return 1;
		case 'r':
			return 2;
		case 'A':
			return 3;
		case 'a':
			return 4;
		default:
			return 0;
		}
	}
	
	public static String formatNumber(int format, int value) {
		switch (format) {
		case 1:
			return toRoman(value);
		case 2:
			return toRoman(value).toLowerCase();
		case 3:
			return toLetters(value);
		case 4:
			return toLetters(value).toLowerCase();
		default:
			StringBuffer sb = new StringBuffer();
			sb.append(value);
			return sb.toString();
		}
	}
	
	/**
	 * Longer tokens are replaced before shorter ones so that "dddd" is not consumed as two "dd".
	 * The pattern copy loses each long token as it is handled, so a single d or M is only
	 * substituted when the original pattern has one standing alone.
	 */
	public static String expandDatePattern(String pattern) {
		
		String format = pattern;
		
		//Current date and time, without milliseconds
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.MILLISECOND, 0);
		
		//Parse Custom Date Format and Replace Pattern with Actual Values
		format = format.replace("dddd", "\u0001");
		pattern = pattern.replace("dddd", "");
		
		format = format.replace("dd", twoDigits(calendar.get(Calendar.DAY_OF_MONTH)));
		pattern = pattern.replace("dd", "");
		
		if(pattern.contains("d"))
			format = format.replace("d", Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)));
		
		format = format.replace("MMMM", "\u0002");
		pattern = pattern.replace("MMMM", "");
		
		format = format.replace("MMM", "\u0003");
		pattern = pattern.replace("MMM", "");
		
		format = format.replace("MM", twoDigits(calendar.get(Calendar.MONTH) + 1));
		pattern = pattern.replace("MM", "");
		
		if(pattern.contains("M"))
			format = format.replace("M", Integer.toString(calendar.get(Calendar.MONTH) + 1));
		
		format = format.replace("yyyy", Integer.toString(calendar.get(Calendar.YEAR)));
		format = format.replace("yy", Integer.toString(calendar.get(Calendar.YEAR) % 100));
		
		// Hours are not zero padded here, unlike minutes and seconds.
		format = format.replace("HH", Integer.toString(calendar.get(Calendar.HOUR_OF_DAY)));
		format = format.replace("hh", "h");
		// Calendar.HOUR reports 12 o'clock as 0, so it is shown as 12.
		if(calendar.get(Calendar.HOUR) == 0)
			format = format.replace("h", Integer.toString(12));
		else
			format = format.replace("h", Integer.toString(calendar.get(Calendar.HOUR)));
		
		format = format.replace("mm", twoDigits(calendar.get(Calendar.MINUTE)));
		format = format.replace("ss", twoDigits(calendar.get(Calendar.SECOND)));
		
		format = format.replace("am/pm", meridiem(calendar.get(Calendar.AM_PM)));
		
		// Day and month names are inserted last so later tokens cannot alter their letters.
		format = format.replace("\u0001", dayName(calendar.get(Calendar.DAY_OF_WEEK)));
		format = format.replace("\u0002", monthName(calendar.get(Calendar.MONTH)));
		format = format.replace("\u0003", monthName(calendar.get(Calendar.MONTH)).substring(0, 3));
			
		return format;
	}
	
	public static String meridiem(int val){
		switch(val){
    	case Calendar.AM:
    		return "AM";
    	case Calendar.PM:
    		return "PM";
    	}
		
		return "";
	}
    
    /**
     * Pads values below 10 with one leading zero, for example 7 becomes "07".
     */
    public static String twoDigits(int val){
    	if(val < 10)
    		return "0".concat(Integer.toString(val));
    	else
    		return Integer.toString(val);
    }
    
    public static String dayName(int val){
    	switch(val){
    	case Calendar.SUNDAY:
    		return "Sunday";
    	case Calendar.MONDAY:
    		return "Monday";
    	case Calendar.TUESDAY:
    		return "Tuesday";
    	case Calendar.WEDNESDAY:
    		return "Wednesday";
    	case Calendar.THURSDAY:
    		return "Thursday";
    	case Calendar.FRIDAY:
    		return "Friday";
    	case Calendar.SATURDAY:
    		return "Saturday";
    	}
		
		return "";
    }

    
    public static String monthName(int val){
    	switch(val){
    	case Calendar.JANUARY:
    		return "January";
    	case Calendar.FEBRUARY:
    		return "February";
    	case Calendar.MARCH:
    		return "March";
    	case Calendar.APRIL:
    		return "April";
    	case Calendar.MAY:
    		return "May";
    	case Calendar.JUNE:
    		return "June";
    	case Calendar.JULY:
    		return "July";
    	case Calendar.AUGUST:
    		return "August";
    	case Calendar.SEPTEMBER:
    		return "September";
    	case Calendar.OCTOBER:
    		return "October";
    	case Calendar.NOVEMBER:
    		return "November";
    	case Calendar.DECEMBER:
    		return "December";
    	}
		
		return "";
    }
    
	/**
	 * The letter cycles and the repeat count grows: 1 gives A, 27 gives AA, 28 gives BB, 53 gives
	 * AAA.
	 */
	public static String repeatedLetters(int index) {
        --index;
		int count = index / 26 + 1;
        char letter = (char) ((index % 26) + 'A');
        
        StringBuffer rc = new StringBuffer();
        for (int i = 0; i < count; i++) {
            rc.append(letter);
        }
        
        return rc.toString();
    }
	
	
}
