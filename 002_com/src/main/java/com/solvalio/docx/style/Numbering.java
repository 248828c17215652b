/*
 * Builds one NumberingLevel per level of an abstract numbering definition, sorted by ilvl, and
 * tracks which level the list is at. Callers step through a list by calling resetLevelsTo with
 * each paragraph's level. That call raises and resets the counters held in the NumberingLevel
 * objects. formatLabel then builds the current level's label by filling lvlText placeholders from
 * those counters. The labels therefore depend on the order of the resetLevelsTo calls, and
 * currentLevel starts at 0.
 */
package com.solvalio.docx.style;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTAbstractNum;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTLvl;

import com.solvalio.docx.model.ThemeResolver;
import com.solvalio.runprops.DocxRunProperties;
import com.solvalio.word.layout.NumberFormats;

public class Numbering
{
	/**
	 * 
	 * @return The abstract numbering ID
	 */
	public int getAbstractNumId()
	{
		return abstractNumId;
	}

	private int abstractNumId;
	/**
	 * Indexed by position after sorting, so levels[i] matches ilvl i only when the ilvl values run
	 * 0, 1, 2 and on without gaps.
	 */
	private NumberingLevel[] levels;
	
	/**
	 * The current list level
	 */
	private int currentLevel;
	
	public Numbering(CTAbstractNum abstractNum, ThemeResolver theme)
	{
		if (abstractNum == null) 
		{
			throw new IllegalArgumentException("CTAbstractNum param should not be null.");
		}
		
		abstractNumId = abstractNum.getAbstractNumId().intValue();
	
		//sort the levels
		List<CTLvl> lvl = abstractNum.getLvlList();
		// Sorts the levels into ascending ilvl order so that array positions follow level depth.
		Collections.sort(lvl, new Comparator<CTLvl>()
		{
			public int compare(CTLvl a, CTLvl b)
			{
				return a.getIlvl().intValue() - b.getIlvl().intValue();
			}
		});
		
		levels = new NumberingLevel[lvl.size()];
		int tmpLvl = 0;
		Iterator<CTLvl> i = lvl.iterator();
		while (tmpLvl < lvl.size())
		{
			// Each level receives this Numbering as its owner.
			levels[tmpLvl] = new NumberingLevel(i.next(), theme, this);
			++tmpLvl;
		}
	}
	
	/**
	 * 
	 * @param lvl The level to return the properties for
	 * @return The paragraph properties for the level 
	 */
	public ParagraphProperties getLevelProperties(int lvl)
	{
		if (lvl >= 0 && lvl < levels.length)
		{
			return levels[lvl].getParagraphFormat();
		}
		else
		{
			return null;
		}
	}
	
	public DocxRunProperties getLevelRunProperties(int lvl)
	{
		if (lvl >= 0 && lvl < levels.length)
		{
			return levels[lvl].getRunFormat();
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * 
	 * @param lvl
	 * @return The lvlText for the level (can contain format operations)
	 */
	public String getLevelText(int lvl)
	{
		if (lvl >= 0 && lvl < levels.length)
		{
			return levels[lvl].getLevelText();
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Moving up resets the deeper counters, then raises the target. From currentLevel 2 to lvl 0,
	 * levels 2 and 1 are reset and level 0 is raised by one. Moving down raises each level on the
	 * way: from 0 to 2, levels 1 and 2 are each raised once. A lvl outside the array changes
	 * nothing.
	 */
	public void resetLevelsTo(int lvl)
	{
		if (lvl >= 0 && lvl < levels.length)
		{
			while (lvl < currentLevel)
			{
				levels[currentLevel].resetCounter();
				--currentLevel;
			}
			
			if (lvl == currentLevel)
			{
				levels[lvl].incrementCounter();
			}
			
			
			while (currentLevel < lvl)
			{
				++currentLevel;
				levels[currentLevel].incrementCounter();
			}
		}
	}
	
	public int getStartValue(int lvl)
	{
		if (lvl >= 0 && lvl < levels.length)
		{
			return levels[lvl].getCounter();
		}
		else
		{
			// A level outside the array counts as 1.
			return 1;
		}
	}
	
	/**
	 * Formats the label of the current level, replacing each %n with the counter of level n
	 */
	public String formatLabel()
	{
		// Example: lvlText "%1.%2." in decimal format, with level 0's counter at 3 and level 1's
		// at 2, gives "3.2.". A '%' not followed by a digit is dropped: "%%1" gives "3" and a
		// trailing "%" vanishes.
		String lvlText = levels[currentLevel].getLevelText();
		
		StringBuffer ret = new StringBuffer();
		boolean doingNum = false;
		StringBuffer currentNumber = new StringBuffer();
		for (Character c : lvlText.toCharArray())
		{
			doingNum = processChar(c, ret, currentNumber, doingNum);
		}
		
		// Flushes a placeholder that ends the text, such as the "%2" in "%1.%2".
		if (doingNum)
			appendLevelNumber(ret, currentNumber);
		
		return ret.toString();
	}

	private boolean processChar(Character c, StringBuffer ret, StringBuffer currentNumber, boolean doingNum)
	{
		// Once a number ends, the character that ended it falls through to the check below, so a
		// '%' can start the next placeholder at once.
		if (doingNum)
		{
			if (Character.isDigit(c))
			{
				currentNumber.append(c);
			}
			else
			{
				doingNum = false;
				appendLevelNumber(ret, currentNumber);
				currentNumber.setLength(0);
			}
		}
			
		if (!doingNum)
		{
			if (c == '%')
				doingNum = true;
			else
				ret.append(c);
		}
		
		return doingNum;
	}

	private void appendLevelNumber(StringBuffer ret, StringBuffer currentNumber)
	{
		if (currentNumber.length() > 0)
		{
			// Placeholders count from 1, so %1 reads levels[0]. A digit run too long for an int
			// makes parseInt throw NumberFormatException.
			int lvlIdx = Integer.parseInt(currentNumber.toString()) - 1;
			ret.append(formatNumber(getStartValue(lvlIdx)));
		}
	}

	private String formatNumber(int n)
	{
		// Every placeholder uses the current level's number format, even one that refers to
		// another level's counter.
		switch(levels[currentLevel].getNumberFormat())
		{
		case LOWER_LETTER:
			return NumberFormats.repeatedLetters(n).toLowerCase();
		case UPPER_LETTER:
			return NumberFormats.repeatedLetters(n);
		case LOWER_ROMAN:
			return NumberFormats.toRoman(n).toLowerCase();
		case UPPER_ROMAN:
			return NumberFormats.toRoman(n);
		case NONE:
		case BULLET:
		case DECIMAL:
		default:
			return Integer.toString(n);
		}
	}
	
	public NumberingLevel getLevel(Integer lvl)
	{
		// Taking an Integer means a null lvl throws NullPointerException on unboxing.
		if (lvl >= 0 && lvl < levels.length)
			return levels[lvl];
		else
			return null;
	}

	public NumberingLevel findLevelByName(String name)
	{
		// Returns the first level, in ilvl order, whose paragraph style equals name, or null when
		// no level has a match.
		for (NumberingLevel nl : levels)
		{
			if (nl.getParagraphStyle().equals(name))
				return nl;
		}
		
		return null;
	}
}
