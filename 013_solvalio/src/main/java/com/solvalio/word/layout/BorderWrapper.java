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
		return icoToColor(borderCode.getColor());
	}

	private static final Color[] ICO_COLORS = {
		Color.BLACK, new Color(0x000000), new Color(0x0000FF), new Color(0x00FFFF),
		new Color(0x00FF00), new Color(0xFF00FF), new Color(0xFF0000), new Color(0xFFFF00),
		new Color(0xFFFFFF), new Color(0x000080), new Color(0x008080), new Color(0x008000),
		new Color(0x800080), new Color(0x800000), new Color(0x808000), new Color(0x808080),
		new Color(0xC0C0C0)
	};

	// Maps a Word ico color index to a color; index 0 (auto) and unknown values give black.
	private static Color icoToColor (short ico) {
		return (ico > 0 && ico < ICO_COLORS.length) ? ICO_COLORS[ico] : Color.BLACK;
	}

}
