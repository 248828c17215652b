/*
 * Reads the attributes of one CTSpacing element, returning null for each attribute that is not
 * set, so callers can fall through to another source. Set values are converted: before and after
 * become TwipsMeasure, beforeLines and afterLines become RelativeMeasure, and line becomes
 * MeasurePair. The autospacing flags go through OoxmlUtils.isOn, and lineRule is returned as its
 * schema text.
 */
package com.solvalio.docx.style;

import com.solvalio.word.layout.OoxmlUtils;
import com.solvalio.layout.measure.Measure;
import com.solvalio.layout.measure.MeasurePair;
import com.solvalio.layout.measure.Proportional;
import com.solvalio.layout.measure.RelativeMeasure;
import com.solvalio.layout.measure.TwipsMeasure;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSpacing;

public class ParagraphSpacing {
	private CTSpacing spacing;
	
	public ParagraphSpacing(CTSpacing spacing) {
		this.spacing = CTSpacing.Factory.newInstance();
		// A null element is rejected, so every getter can call the isSet methods without a check.
		if (spacing == null) {
			throw new IllegalArgumentException("CTSpacing value should not be null");
		}
		
		this.spacing = spacing;
	}

	public Measure getAfter() {
		if (spacing.isSetAfter()) {
			return new TwipsMeasure(spacing.getAfter().intValue());
		} else {
			return null;
		}
	}

	public Boolean getAfterAutospacing() {
		if (spacing.isSetAfterAutospacing()) {
			return OoxmlUtils.isOn(spacing.getAfterAutospacing());
		} else {
			return null;
		}
	}

	public Proportional getAfterLines() {
		if (spacing.isSetAfterLines()) {
			return new RelativeMeasure(spacing.getAfterLines().intValue());
		} else {
			return null;
		}
	}

	public Measure getBefore() {
		if (spacing.isSetBefore()) {
			return new TwipsMeasure(spacing.getBefore().intValue());
		} else {
			return null;
		}
	}

	public Boolean getBeforeAutospacing() {
		if (spacing.isSetBeforeAutospacing()) {
			return OoxmlUtils.isOn(spacing.getBeforeAutospacing());
		} else {
			return null;
		}
	}

	public Proportional getBeforeLines() {
		if (spacing.isSetBeforeLines()) {
			return new RelativeMeasure(spacing.getBeforeLines().intValue());
		} else {
			return null;
		}
	}

	public MeasurePair getLine() {
		if (spacing.isSetLine()) {
			return new MeasurePair(spacing.getLine().intValue());
		} else {
			return null;
		}
	}

	public String getLineRule() {
		if (spacing.isSetLineRule()) {
			// xgetLineRule returns the XML value object, so getStringValue yields the token as
			// written rather than an enum.
			return spacing.xgetLineRule().getStringValue();
		} else {
			return null;
		}
	}

}
