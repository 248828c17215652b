/*
 * Resolves each paragraph property by asking an ordered array of five ParagraphFormat sources and
 * returning the first non-null answer, so a value set in an earlier slot hides the same property
 * in every later slot. The index constants fix the slot order, and the constructor fills the slots
 * once. Each single-valued getter walks the array from index 0 upward with the same loop. Tab
 * stops are the exception: getTabs merges stops from all five sources instead of picking one. The
 * style source is also kept in its own field so its style id can be read.
 */
package com.solvalio.docx.style;

import com.solvalio.docx.layout.Alignment;
import com.solvalio.h.style.StyleSheet;
import com.solvalio.docx.layout.indent.IndentOperation;
import com.solvalio.runprops.RunProperties;
import com.solvalio.docx.table.style.AllTableProperties;
import com.solvalio.layout.measure.Measure;
import com.solvalio.layout.measure.MeasurePair;
import com.solvalio.layout.measure.Proportional;
import com.solvalio.layout.measure.Scalable;

import java.math.BigInteger;
import java.util.Iterator;

/**
 * For the purpose of paragraph formatting, sources can be one of five possibilities,
 * consulted in this order:
 * 
 * <ol>
 * <li>Fallback format.</li>
 * <li>Paragraph Properties. Referenced by CTPPr.</li>
 * <li>Class override. Called the base format in the API or styleId in the docs.</li>
 * <li>Table properties.</li>
 * <li>Document wide defaults from the style sheet.</li>
 * </ol>
 * 
 * <p>The first non-null value is returned; tab stops are merged instead.
 */
public class CompositeParagraphFormat implements ParagraphFormat {
	/**
	 * Slot positions in sources; the index is the lookup priority, with 0 asked first, so changing
	 * these numbers changes which source wins. Slot 3, named NUMBERING_INDEX, holds the table
	 * properties.
	 */
	private static final int DOC_INDEX = 4;
	private static final int NUMBERING_INDEX = 3;
	private static final int STYLE_INDEX = 2;
	private static final int DIRECT_INDEX = 1;
	private static final int FALLBACK_INDEX = 0;
	private static final int SOURCE_COUNT = 5;
	
	/**
	 * Fixed-size array indexed by the constants above; the constructor assigns every slot and the
	 * getters iterate it in index order.
	 */
	private ParagraphFormat[] sources = new ParagraphFormat[SOURCE_COUNT];
    /**
     * Held separately because ParagraphFormat has no getStyleId; getBaseStyleName needs the
     * ParagraphStyleResolver type.
     */
    private ParagraphStyleResolver baseFormat;
	
	/**
	 * @param styleSheet supplies the document defaults
	 * @param tableProperties
	 * @param baseFormat the style format of the paragraph
	 * @param directFormat This is called pPr in the API.
	 * @param fallbackFormat the format consulted first
	 */
	public CompositeParagraphFormat(
			StyleSheet styleSheet,
			AllTableProperties tableProperties,
			ParagraphStyleResolver baseFormat,
			ParagraphFormat directFormat, 
			ParagraphFormat fallbackFormat) {
		
		// All five arguments are checked before styleSheet is dereferenced on the doc-default line
		// below.
		if (styleSheet == null || baseFormat == null 
				|| directFormat == null 
				|| fallbackFormat == null
				|| tableProperties == null) {
			throw new IllegalArgumentException("No null parameters allowed.");
		}
		
		sources[DOC_INDEX] = styleSheet.getDefaultProps().getParagraphProps();
		sources[NUMBERING_INDEX] = tableProperties;
		// The chained assignment stores the style source both in its slot and in baseFormat.
		sources[STYLE_INDEX] = this.baseFormat = baseFormat;
		sources[DIRECT_INDEX] = directFormat;
		sources[FALLBACK_INDEX] = fallbackFormat;
	}

	public void addSource(ParagraphFormat source) {
	}
	
	@Override
	public Measure getSpacingAfter() {
		// First-non-null search: each source overwrites value until one returns non-null, then the
		// loop stops; if all five return null the result is null. Example: fallback null, direct
		// 240, style 120 gives 240, because slot 1 is reached before slot 2.
		Measure value = null;
		for(ParagraphFormat source : sources) {
			value = source.getSpacingAfter();
			if (value != null) {
				break;
			}
		}
		
		return value;
	}

	@Override
	public Measure getSpacingBefore() {
		Measure value = null;
		for(ParagraphFormat source : sources) {
			value = source.getSpacingBefore();
			if (value != null) {
				break;
			}
		}

		return value;
	}

	@Override
	public Boolean getAfterAutospacing() {
		Boolean value = null;
		for(ParagraphFormat source : sources) {
			value = source.getAfterAutospacing();
			if (value != null) {
				break;
			}
		}

		return value;
	}

	@Override
	public Boolean getBeforeAutospacing() {
		Boolean value = null;
		for(ParagraphFormat source : sources) {
			value = source.getBeforeAutospacing();
			if (value != null) {
				break;
			}
		}

		return value;
	}

	@Override
	public Proportional getAfterLines() {
		Proportional value = null;
		for(ParagraphFormat source : sources) {
			value = source.getAfterLines();
			if (value != null) {
				break;
			}
		}

		return value;
	}

	@Override
	public Proportional getBeforeLines() {
		Proportional value = null;
		for(ParagraphFormat source : sources) {
			value = source.getBeforeLines();
			if (value != null) {
				break;
			}
		}

		return value;
	}

	@Override
	public MeasurePair getLineSpacing() {
		// Resolved separately from getLineRule, so the spacing value and its rule may come from
		// different sources.
		MeasurePair value = null;
		for(ParagraphFormat source : sources) {
			value = source.getLineSpacing();
			if (value != null) {
				break;
			}
		}

		return value;
	}

	@Override
	public String getLineRule() {
		String value = null;
		for(ParagraphFormat source : sources) {
			value = source.getLineRule();
			if (value != null) {
				break;
			}
		}

		return value;
	}

	@Override
	public Measure getLeftIndent() {
		Measure value = null;
		for(ParagraphFormat source : sources) {
			value = source.getLeftIndent();
			if (value != null) {
				break;
			}
		}

		return value;
	}

	@Override
	public Measure getRightIndent() {
		Measure value = null;
		for(ParagraphFormat source : sources) {
			value = source.getRightIndent();
			if (value != null) {
				break;
			}
		}

		return value;
	}

	@Override
	public Scalable getFirstLineIndent() {
		Scalable value = null;
		for(ParagraphFormat source : sources) {
			value = source.getFirstLineIndent();
			if (value != null) {
				break;
			}
		}

		return value;
	}

	@Override
	public Scalable getHangingIndent() {
		Scalable value = null;
		for(ParagraphFormat source : sources) {
			value = source.getHangingIndent();
			if (value != null) {
				break;
			}
		}

		return value;
	}

	@Override
	public IndentOperation getNumbering() {
		// Only the winning source's indent operation is returned; operations from later sources
		// are not combined with it.
		IndentOperation value = null;
		for(ParagraphFormat source : sources) {
			value = source.getNumbering();
			if (value != null) {
				break;
			}
		}

		return value;
	}

	@Override
	public BigInteger getNumId() {
		// Resolved independently of getNumLevel, so the id and the level may come from different
		// sources.
		BigInteger value = null;
		for(ParagraphFormat source : sources) {
			value = source.getNumId();
			if (value != null) {
				break;
			}
		}

		return value;
	}

	@Override
	public Integer getNumLevel() {
		Integer value = null;
		for(ParagraphFormat source : sources) {
			value = source.getNumLevel();
			if (value != null) {
				break;
			}
		}

		return value;
	}

	@Override
	public RunProperties getRunFormat() {
		// The first non-null RunProperties wins as a whole object. A ParagraphProperties source
		// always returns a non-null run format, so such a source ends the search here even when
		// its rPr was empty.
		RunProperties value = null;
		for(ParagraphFormat source : sources) {
			value = source.getRunFormat();
			if (value != null) {
				break;
			}
		}

		return value;
	}

	@Override
	public TabStops getTabs() {
		// Start from the document defaults and add the stops of the other sources.
		
		TabStops docDefaultStops = sources[DOC_INDEX].getTabs();
		
		// Walks the remaining slots from table (3) down to fallback (0), the reverse of the other
		// getters. Until a source yields stops, the first non-null set becomes the base; each
		// later non-null set is added stop by stop into that same object, so add decides what
		// happens to stops at the same position. Example: doc defaults null, table null, style
		// gives A, direct gives B: the result is A with B's stops added.
		for (int n = DOC_INDEX - 1; n  >= FALLBACK_INDEX; --n) {
			if (docDefaultStops == null) {
				docDefaultStops = sources[n].getTabs();
			} else {
				TabStops stops = sources[n].getTabs();
				if (stops != null) {
					for(Iterator<TabStop> it = stops.values(); it.hasNext();) {
						docDefaultStops.add(it.next());
					}
				}
			}
		}
		
		// Null only when all five sources return null.
		return docDefaultStops;
	}

	@Override
	public Boolean getContextualSpacing() {
		Boolean value = null;
		for(ParagraphFormat source : sources) {
			value = source.getContextualSpacing();
			if (value != null) {
				break;
			}
		}

		return value;
	}

	/**
	 * Return the style identifier of the base format.
	 */
	public String getBaseStyleName() {
		// Reads the style id from the style source alone, with no fallback to other sources; a
		// NullParagraphFormat style source gives null.
		return baseFormat.getStyleId();
	}

	@Override
	public Alignment getAlignment() {
		Alignment value = null;
		for(ParagraphFormat source : sources) {
			value = source.getAlignment();
			if (value != null) {
				break;
			}
		}

		return value;
	}

	@Override
	public Boolean getPageBreakBefore() {
		Boolean value = null;
		for(ParagraphFormat source : sources) {
			value = source.getPageBreakBefore();
			if (value != null) {
				break;
			}
		}

		return value;
	}

}
