/*
 * Answers ParagraphFormat queries from one CTPPr element, such as a numbering level's pPr. The
 * constructor builds three wrappers up front: run properties for the paragraph mark, spacing and
 * indent. It substitutes empty XML elements for missing children, so each getter can delegate
 * without null checks. Getters return null when the element or attribute is absent, which lets
 * CompositeParagraphFormat fall through to the next source. getRunFormat is the exception and is
 * never null.
 */
package com.solvalio.docx.style;

import com.solvalio.docx.layout.Alignment;
import com.solvalio.docx.model.ThemeResolver;
import com.solvalio.docx.layout.indent.AddLength;
import com.solvalio.docx.layout.indent.AddMeasured;
import com.solvalio.docx.layout.indent.IndentOperation;
import com.solvalio.docx.layout.indent.IndentSettings;
import com.solvalio.docx.layout.indent.SubtractLength;
import com.solvalio.docx.layout.indent.SubtractMeasured;
import com.solvalio.runprops.RunProperties;
import com.solvalio.layout.measure.Measure;
import com.solvalio.layout.measure.MeasurePair;
import com.solvalio.layout.measure.Proportional;
import com.solvalio.layout.measure.Scalable;

import java.math.BigInteger;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTInd;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTOnOff;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTParaRPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSpacing;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTabStop;

public class ParagraphProperties implements ParagraphFormat {
	/**
	 * The default instance is replaced in the constructor, which rejects null, so properties is
	 * never null after construction.
	 */
	private CTPPr properties = CTPPr.Factory.newInstance();
	private ParagraphSpacing spacingFormat;
	private IndentSettings indentFormat;
	private ParagraphMarkRunProperties runFormat;
	
	public ParagraphProperties(CTPPr properties, ThemeResolver theme) {
		if (properties == null) {
			throw new IllegalArgumentException("CTPPr parameter should not be null.");
		}
		
		this.properties = properties;
		
		// Wraps the rPr child directly; an absent rPr gets an empty CTParaRPr, so getRunFormat
		// never returns null.
		if (this.properties.isSetRPr()) {
			this.runFormat = new ParagraphMarkRunProperties(this.properties.getRPr(), theme);
		} else {
			this.runFormat = new ParagraphMarkRunProperties(CTParaRPr.Factory.newInstance(), theme);
		}
		// Must run after properties is assigned, since it reads spacing and ind from it.
		initFormats();
	}

	@Override
	public RunProperties getRunFormat() {
		return runFormat;
	}
	
	private void initFormats() {
		// A missing spacing or ind is replaced by an empty element that is not attached to
		// properties, so the wrapper reports every value as unset.
		CTSpacing spacing = properties.getSpacing();
		if (spacing == null) {
			spacing = CTSpacing.Factory.newInstance();
		}
		this.spacingFormat = new ParagraphSpacing(spacing);
		
		CTInd indent = properties.getInd();
		if (indent == null) {
			indent = CTInd.Factory.newInstance();
		}
		this.indentFormat = new IndentSettings(indent);
	}
	
	

	@Override
	public BigInteger getNumId() {
		if (properties.isSetNumPr()) {
			return properties.getNumPr().getNumId().getVal();
		} else {
			return null;
		}
	}

	@Override
	public Integer getNumLevel() {
		// Null unless both numPr and its ilvl child are set; the BigInteger is narrowed with
		// intValue.
		if (properties.isSetNumPr() && properties.getNumPr().isSetIlvl()) {
			return properties.getNumPr().getIlvl().getVal().intValue();
		} else {
			return null;
		}
	}

	@Override
	public Measure getSpacingAfter() {
		return this.spacingFormat.getAfter();
	}

	@Override
	public Measure getSpacingBefore() {
		return this.spacingFormat.getBefore();
	}

	@Override
	public Boolean getAfterAutospacing() {
		return spacingFormat.getAfterAutospacing();
	}

	@Override
	public Boolean getBeforeAutospacing() {
		return spacingFormat.getBeforeAutospacing();
	}

	@Override
	public Proportional getAfterLines() {
		return spacingFormat.getAfterLines();
	}

	@Override
	public Proportional getBeforeLines() {
		return spacingFormat.getBeforeLines();
	}

	@Override
	public MeasurePair getLineSpacing() {
		return spacingFormat.getLine();
	}

	@Override
	public String getLineRule() {
		return spacingFormat.getLineRule();
	}

	@Override
	public Measure getLeftIndent() {
		return this.indentFormat.getRight();
	}

	@Override
	public Measure getRightIndent() {
		return this.indentFormat.getLeft();
	}

	@Override
	public Scalable getFirstLineIndent() {
		return this.indentFormat.getRightChars();
	}

	@Override
	public Scalable getHangingIndent() {
		return this.indentFormat.getLeftChars();
	}

	/**
	 * The first set of hangingChars, hanging, firstLineChars and firstLine,
	 * in that order, decides the indent operation.
	 */
	@Override
	public IndentOperation getNumbering() {

		// Example: ind with hanging 360 and firstLine 720 gives SubtractLength(360), because
		// hanging is tested before firstLine; ind with only firstLineChars gives AddMeasured.
		// Hanging variants subtract and first-line variants add.
		Scalable hangingChars = this.indentFormat.getHangingChars();
		if (hangingChars != null) {
			return new SubtractMeasured(hangingChars);
		}

		Measure hanging = this.indentFormat.getHanging();
		if (hanging != null) {
			return new SubtractLength(hanging);
		}

		Scalable firstLineChars = this.indentFormat.getFirstLineChars();
		if (firstLineChars != null) {
			return new AddMeasured(firstLineChars);
		}
		
		Measure firstLine = this.indentFormat.getFirstLine();
		if (firstLine != null) {
			return new AddLength(firstLine);
		}
		
		return null;
	}

	@Override
	public TabStops getTabs() {
		// A new TabStops is built on each call. A tabs element with no tab children gives an
		// empty, non-null set, which still counts as a source in CompositeParagraphFormat.getTabs.
		TabStops tabStops = null;
		if (properties.isSetTabs()) {
			tabStops = new TabStops();
			for (CTTabStop bean : properties.getTabs().getTabList()) {
				tabStops.add(new TabStop(bean));
			}
		}
		return tabStops;
	}

	private Boolean toBoolean(CTOnOff value) {
		// An on/off element without a val attribute means on; codes not listed below also give
		// true.
		if (!value.isSetVal()) {
			return true;
		}
		
		// ST_OnOff values: 2 false, 4 off, 5 "0"
		switch(value.getVal().intValue()) {
		case 2:
		case 5:
		case 4:
			return false;
		default:
			return true;
		}
	}
	
	@Override
	public Boolean getContextualSpacing() {
		// Null only when the element is absent; a present element always yields true or false
		// through toBoolean.
		if (properties.isSetContextualSpacing()) {
			return toBoolean(properties.getContextualSpacing());
		} else { 
			return null;
		}
	}

	@Override
	public Alignment getAlignment() {
		// A jc code not listed below falls to LEFT, while an absent jc gives null so the next
		// source decides; NumberingLevel uses LEFT in both cases.
		if(properties.isSetJc()) {
			// ST_Jc values: 2 center, 3 right, 4 both
			switch (properties.getJc().getVal().intValue()) {
			case 4:
				return Alignment.BOTH;
			case 2:
				return Alignment.CENTER;
			case 3:
				return Alignment.RIGHT;
			default:
				return Alignment.LEFT;
			}
		}
		return null;
	}

	@Override
	public Boolean getPageBreakBefore() {
		if (properties.isSetPageBreakBefore()) {
			return toBoolean(properties.getPageBreakBefore());
		}
		
		return null;
	}

	public static class PropertyException extends Exception {
		private static final long serialVersionUID = 1L;

		PropertyException(String message, Throwable t) {
			super(message, t);
		}
	}
}
