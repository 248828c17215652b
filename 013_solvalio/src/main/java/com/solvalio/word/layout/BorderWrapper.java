package com.solvalio.word.layout;

import org.apache.poi.hwpf.usermodel.BorderCode;
import com.solvalio.wordlayout.model.Border;

import java.awt.Color;

/**
 * Wraps a Word BorderCode with the needed fields of the layout border object.
 */
public class BorderWrapper extends Border {
	/**
	 * The source BorderCode is read on every call, so later changes to it show up here.
	 */
	private BorderCode borderCode;
	private BorderSide side;
	
	public BorderWrapper (BorderCode borderCode, BorderSide side) {
		this.borderCode = borderCode;
		this.side = side;
	}
	
	@Override
	public float getWidth () {
		// Word border widths are in twips (1/20 point). For example, 30 twips gives 1.5 points.
		return borderCode.getTwipWidth() / 20f;
	}

	@Override
	public float getSpacing () {
		// Passed through without the twip-to-point division used for the width.
		return borderCode.getSpaceFromText();
	}
	
	@Override
	public BorderSide getSide () {
		return side;
	}

	@Override
	public Color getColor () {
		return borderCode.getColor();
	}

}
