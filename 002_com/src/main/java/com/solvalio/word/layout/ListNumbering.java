/*
 * Produces list labels in document order, one nextLabel call per list paragraph, with a counter
 * for each of nine levels. Each separate list gets its own pair of level and counter arrays. A
 * pair is found again by the identity of a ListLevel object seen earlier, so an earlier list
 * continues its numbering when it reappears. Labels come from the level's number text, where
 * characters below nine are placeholders for those levels' counters.
 */
package com.solvalio.word.layout;

import java.util.Vector;

import org.apache.poi.hwpf.model.ListData;
import org.apache.poi.hwpf.model.ListLevel;
import org.apache.poi.hwpf.usermodel.HWPFProperties;

public class ListNumbering {
	/**
	 * -1 before the first call, so the first call always counts as going deeper.
	 */
	private int lastLevel = -1;
	private ListLevel[] currentLevels = null;
    private int[] counters = null;
	private Vector<ListLevel[]> levelSets = new Vector<ListLevel[]>(0);
    private Vector<int[]> counterSets = new Vector<int[]>(0);
    
	public String nextLabel(ListData listData, ListLevel listLevel, int level, int startAt) {
        // At level 0, or before any set exists, the stored sets are searched for this ListLevel
        // object. A match switches to that set; otherwise fresh arrays are started and stored.
        if ((level == 0 || currentLevels == null) && !isKnownLevel(listLevel)) {
            currentLevels = new ListLevel[9];
            counters = new int[9];
            // Counters start at zero and are incremented below, so startAt 5 yields 5 on the first
            // label.
            counters[level] += startAt-1;
			currentLevels[level] = listLevel;			
            levelSets.add(currentLevels);
            counterSets.add(counters);
        }
		// Going back up clears every deeper level, so returning to one restarts it at 1.
		if (level < lastLevel) {
			for (int i = currentLevels.length - 1; i <= 8 && i > level; i--) {
                currentLevels[i] = null;
                counters[i] = 0;
            }
		}
		else if (level > lastLevel && !isKnownLevel(listLevel)) {
			currentLevels[level] = listLevel;
		}
		// Any shallower level not yet filled is taken from listData, which is indexed from 1 here,
		// and counted once. A list that starts at level 2 therefore shows 1 for levels 0 and 1.
		for (int i = level - 1; i >= 0; i--) {
			if (currentLevels[i] == null) {
				currentLevels[i] = listData.getLevel(i+1);
				counters[i]++;
			}
		}
		counters[level]++;
		lastLevel = level;
		
		StringBuffer sb = new StringBuffer();
        char[] chars = HWPFProperties.getNumberText(listLevel).toCharArray();
		if (chars.length - 1 == 0 && listLevel.getNumberFormat() == 23) {
			//A bullet list level: its single number text character is replaced by the bullet character
			sb.append((char)HWPFProperties.getBulletInt(listLevel));
		} else {
			for (int i = 0; i < chars.length; i++) {
                char charAt = chars[i];
                // Example: number text made of char 0, '.', char 1 and '.', with decimal counters
                // 3 and 2, gives "3.2.".
                if (charAt < currentLevels.length) {
                    sb.append(NumberFormats.formatNumber(currentLevels[charAt].getNumberFormat(),
                        counters[charAt]));
                }
                else {
                    sb.append(chars[i]);
                }
			}
		}
		
		return sb.toString();
	}

    /**
     * Compares by reference. A match also makes that set current, so a true result changes state.
     */
    private boolean isKnownLevel(ListLevel listLevel) {
        for (int i = 0; i < levelSets.size(); i++) {
            ListLevel[] level = levelSets.get(i);
            for (ListLevel l : level) {
                if (listLevel == l) {
                    currentLevels = level;
                    counters = counterSets.get(i);
                    return true;
                }
            }
        }
        return false;
    }
	
}
