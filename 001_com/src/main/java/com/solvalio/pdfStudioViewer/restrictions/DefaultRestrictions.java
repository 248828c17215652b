/*
 * A PageMap whose defaults are sixteen PageInfo entries, each wrapping a Restriction whose first
 * argument is 1 and third is Integer.MAX_VALUE. Seven entries pass 0 as the second argument and
 * nine pass 1.
 */
package com.solvalio.pdfStudioViewer.restrictions;

import com.solvalio.pdfStudio.model.PageInfo;
import com.solvalio.pdfStudio.model.Restriction;
import com.solvalio.pdfStudio.util.PageMap;

import java.io.File;

public class DefaultRestrictions extends PageMap {


	public DefaultRestrictions(File f) {
		super(f);
	}

	@Override
	public void initDefaults() {
		// The list is cleared first, so calling initDefaults again leaves exactly these sixteen
		// entries instead of appending to the old ones.
		entries.clear();

		// Indexes 0 to 6 hold the entries whose Restriction has 0 as its second argument.
		entries.add(new PageInfo(new Restriction(1, 0, Integer.MAX_VALUE), 0, 0, false));
		entries.add(new PageInfo(new Restriction(1, 0, Integer.MAX_VALUE), 0, 0, false));
		entries.add(new PageInfo(new Restriction(1, 0, Integer.MAX_VALUE), 0, 0, false));
		entries.add(new PageInfo(new Restriction(1, 0, Integer.MAX_VALUE), 0, 0, false));
		entries.add(new PageInfo(new Restriction(1, 0, Integer.MAX_VALUE), 0, 0, false));
		entries.add(new PageInfo(new Restriction(1, 0, Integer.MAX_VALUE), 0, 0, false));
		entries.add(new PageInfo(new Restriction(1, 0, Integer.MAX_VALUE), 0, 0, false));

		// Indexes 7 to 15 differ from the first seven only in that second argument, which is 1;
		// every other value passed is the same.
		entries.add(new PageInfo(new Restriction(1, 1, Integer.MAX_VALUE), 0, 0, false));
		entries.add(new PageInfo(new Restriction(1, 1, Integer.MAX_VALUE), 0, 0, false));
		entries.add(new PageInfo(new Restriction(1, 1, Integer.MAX_VALUE), 0, 0, false));
		entries.add(new PageInfo(new Restriction(1, 1, Integer.MAX_VALUE), 0, 0, false));
		entries.add(new PageInfo(new Restriction(1, 1, Integer.MAX_VALUE), 0, 0, false));
		entries.add(new PageInfo(new Restriction(1, 1, Integer.MAX_VALUE), 0, 0, false));
		entries.add(new PageInfo(new Restriction(1, 1, Integer.MAX_VALUE), 0, 0, false));
		entries.add(new PageInfo(new Restriction(1, 1, Integer.MAX_VALUE), 0, 0, false));
		entries.add(new PageInfo(new Restriction(1, 1, Integer.MAX_VALUE), 0, 0, false));
	}
}
