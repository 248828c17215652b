/*
 * Prints a java.text.Bidi analysis to standard output for debugging: first the base level and
 * direction, then one line per level run with its index, level and text.
 */
package com.solvalio.text;

import java.text.Bidi;

public class BidiDebug {

	public static void dumpBidi(Bidi bidi, String runText, String indent)
	{
		boolean textDefaultRTL = ! bidi.baseIsLeftToRight();
		int baseLevel = bidi.getBaseLevel();
		
		System.out.println(indent + "  bidi: baseLev = " + baseLevel + ", defaultRTL=" + (textDefaultRTL ? "true":"false") );
		
		// When the base direction is right-to-left, runs print in reverse order, so three runs
		// come out as 2, 1, 0. runText must be the text the Bidi was built from, or substring can
		// go out of range.
		for(int i=0; i<bidi.getRunCount(); ++i) {
			int n = i;
			if(textDefaultRTL)
				n = bidi.getRunCount() - i - 1;
			
			String str = runText.substring(bidi.getRunStart(n), bidi.getRunLimit(n));
			int level = bidi.getRunLevel(n);
			String logStr = "";
			if(indent != null)
				logStr += indent + "   ";
			logStr = logStr + "    [" + n + "] lv=" + level + ", txt='" + str + "'";
			System.out.println(logStr);
		}
		
	}
}
