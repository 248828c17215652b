/*
 * Reads one w:lvl element of a numbering definition once, in the constructor, into plain fields,
 * substituting defaults for most absent children. Afterwards only counter changes: it starts at
 * the start offset, rises with incrementCounter and is set back by resetCounter. restart instead
 * passes this level's index to the parent Numbering's resetLevelsTo, and getStyleId is also
 * answered by the parent.
 */
package com.solvalio.docx.style;

import com.solvalio.docx.layout.Alignment;
import com.solvalio.docx.model.ThemeResolver;
import com.solvalio.runprops.DocxRunProperties;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTLvl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRPr;

/**
 * Levels are a substantial component of the overall numbered list properties
 * applied to the current instance of list numbering within a Word document.
 * This class wraps the information associated with a level into a Java object.
 */
public class NumberingLevel {

    public enum NumberFormat {BULLET, DECIMAL, LOWER_LETTER, UPPER_LETTER, LOWER_ROMAN, UPPER_ROMAN, NONE};
    
    /**
     * The level index: 0 for first level, 1 for second level
     */
    private int levelIndex;
    
    /**
     * The numbering format: bullet, numeric, letter
     */
    private NumberFormat numberFormat;
    
    /**
     * A list item marker that is derived from referenced sections for
     * different numbering styles used in a list hierarchy.
     */
    private String levelText;
    
    private Alignment alignment;
    	
    private ParagraphProperties paragraphFormat;
    private DocxRunProperties runFormat;
    /**
     * Current counter value; changed only by resetCounter and incrementCounter.
     */
    private int counter;
    
    /**
     * w:start minus one, so resetting leaves the counter one below the start value.
     */
    private int startOffset;
    private Numbering parent;
    
    private String paragraphStyle;
    
    public NumberingLevel(CTLvl level, ThemeResolver theme, Numbering parent) {
		if (parent == null) {
			throw new IllegalArgumentException("AbstractNumebering parent param must not be null");
		}
    	
    	this.parent = parent;
    	
    	if (level == null) {
    		throw new IllegalArgumentException("CTLvl param must not be null.");
    	}
    	
    	levelIndex = level.getIlvl().intValue();

    	// Example: w:start 3 gives startOffset 2, so the counter begins at 2 and reads 3 after the
    	// first incrementCounter. Without w:start the offset is 0 and the first increment gives 1.
    	if (level.isSetStart()) {
    		startOffset = level.getStart().getVal().intValue() - 1;
    	} else {
    		startOffset = 0;
    	}
    	
    	counter = startOffset;
    	
    	// When numFmt is absent the switch is skipped and numberFormat stays null, so
    	// getNumberFormat can return null. Any code not listed below maps to DECIMAL.
    	if (level.isSetNumFmt()) {
    		// ST_NumberFormat values: 48 none, 24 bullet, 2..5 roman and letter formats
    		switch (level.getNumFmt().getVal().intValue()) {
    		case 48:
    			numberFormat = NumberFormat.NONE;
    			break;
    		case 24:
    			numberFormat = NumberFormat.BULLET;
    			break;
    		case 2:
    			numberFormat = NumberFormat.UPPER_ROMAN;
    			break;
    		case 3:
    			numberFormat = NumberFormat.LOWER_ROMAN;
    			break;
    		case 4:
    			numberFormat = NumberFormat.UPPER_LETTER;
    			break;
    		case 5:
    			numberFormat = NumberFormat.LOWER_LETTER;
    			break;
    		default:
    			numberFormat = NumberFormat.DECIMAL;
    		}
    	}
    	
    	// An absent lvlText becomes an empty string, never null.
    	if (level.isSetLvlText()) {
    		levelText = level.getLvlText().getVal();
    	} else {
    		levelText = "";
    	}
    	
    	// Any other jc code, and a missing lvlJc, both give LEFT, so getAlignment never returns
    	// null.
    	if (level.isSetLvlJc()) {
    		// ST_Jc values: 2 center, 3 right, 4 both
    		switch (level.getLvlJc().getVal().intValue()) {
    		case 2:
    			alignment = Alignment.CENTER;
    			break;
    		case 3:
    			alignment = Alignment.RIGHT;
    			break;
    		case 4:
    			alignment = Alignment.BOTH;
    			break;
    		default:
    			alignment = Alignment.LEFT;
    		}
    	} else {
    		alignment = Alignment.LEFT;
    	}
    	
    	// pPr and rPr are wrapped as copies made with copy(), detached from the CTLvl tree. When
    	// absent, an empty element is used, so getParagraphFormat and getRunFormat never return
    	// null.
    	if (level.isSetPPr()) {
    		paragraphFormat = new ParagraphProperties((CTPPr)level.getPPr().copy(), theme);
    	} else {
    		paragraphFormat = new ParagraphProperties(CTPPr.Factory.newInstance(), theme);
    	}
    	
    	if (level.isSetRPr()) {
    		runFormat = new DocxRunProperties((CTRPr)level.getRPr().copy(), theme);
    	} else {
    		runFormat = new DocxRunProperties(CTRPr.Factory.newInstance(), theme);
    	}
    	
    	// paragraphStyle stays null when pStyle is absent.
    	if (level.isSetPStyle()) {
    		paragraphStyle = level.getPStyle().getVal();
    	}
    }
    
    public int getCounter() {
    	return counter;
    }
    
    public void resetCounter() {
    	counter = startOffset;
    }
    
    public void incrementCounter() {
    	++counter;
    }
    
    public ParagraphProperties getParagraphFormat() {
    	return paragraphFormat;
    }

    public int getLevelIndex() {
        return levelIndex;
    }

    public NumberFormat getNumberFormat() {
        return numberFormat;
    }

    public Alignment getAlignment() {
        return alignment;
    }

    public DocxRunProperties getRunFormat() {
        return runFormat;
    }

    public String getLevelText() {
        return levelText;
    }

	/**
	 * Resets through the parent, passing this level's index, rather than touching only this
	 * counter.
	 */
	public void restart() {
		parent.resetLevelsTo(levelIndex);
	}

	public String getStyleId() {
		return parent.formatLabel();
	}

	public String getParagraphStyle() {
		return paragraphStyle;
	}
    
}
