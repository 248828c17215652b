package org.apache.poi.hwpf.usermodel;

import java.awt.Color;

import org.apache.poi.hwpf.model.Colorref;
import org.apache.poi.hwpf.model.types.SHDAbstractType;

/**
 * Shading Descriptor (SHD): foreground and background colours and a pattern, with the colours
 * as AWT colours.
 */
public final class ShadingDescriptor extends SHDAbstractType implements Cloneable {

	/** Percentages of the shading patterns 2 to 13 and 35 to 62; the hatches 14 to 25 have none. */
	private static final double[] PERCENT_2_TO_13 = { .05, .10, .20, .25, .30, .40, .50, .60, .70, .75, .80, .90 };
	private static final double[] PERCENT_35_TO_62 = { .025, .075, .125, .15, .175, .225, .275, .325, .35, .375,
			.425, .45, .475, .525, .55, .575, .625, .65, .675, .725, .775, .825, .85, .875, .925, .95, .975, .97 };

	public ShadingDescriptor() {
	}

	public ShadingDescriptor(byte[] buf, int offset) {
		fillFields(buf, offset);
	}

	@Override
	public ShadingDescriptor clone() throws CloneNotSupportedException {
		ShadingDescriptor copy = (ShadingDescriptor) super.clone();
		copy.field_1_cvFore = field_1_cvFore.clone();
		copy.field_2_cvBack = field_2_cvBack.clone();
		return copy;
	}

	/** No pattern and an automatic background. */
	public boolean isEmpty() {
		return field_3_ipat == 0 && isAuto(field_2_cvBack);
	}

	public byte[] serialize() {
		byte[] result = new byte[getSize()];
		serialize(result, 0);
		return result;
	}

	public boolean isShaded() {
		return !isEmpty();
	}

	public int getPattern() {
		return field_3_ipat;
	}

	/** An automatic foreground is black. */
	public Color getForeground() {
		return toColor(field_1_cvFore, Color.black);
	}

	/** An automatic background is white. */
	public Color getBackground() {
		return toColor(field_2_cvBack, Color.white);
	}

	/** The share of foreground in the pattern, from 0 to 1: pattern 5 (25%) gives 0.25. */
	public double getPercent() {
		if (field_3_ipat == 1)
			return 1.0;
		if (field_3_ipat >= 2 && field_3_ipat <= 13)
			return PERCENT_2_TO_13[field_3_ipat - 2];
		if (field_3_ipat >= 35 && field_3_ipat <= 62)
			return PERCENT_35_TO_62[field_3_ipat - 35];
		return 0.0;
	}

	private static boolean isAuto(Colorref cv) {
		return cv == null || (cv.getValue() >>> 24) == 0xFF;
	}

	/** A COLORREF holds red in the low byte, then green and blue; 0xFF in the high byte is automatic. */
	private static Color toColor(Colorref cv, Color auto) {
		if (isAuto(cv))
			return auto;
		int value = cv.getValue();
		return new Color(value & 0xFF, (value >> 8) & 0xFF, (value >> 16) & 0xFF);
	}
}
