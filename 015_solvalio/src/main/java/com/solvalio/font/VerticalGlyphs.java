package com.solvalio.font;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

/**
 * This utility class provides vertical forms of several glyphs for the CJK fonts.
 * Characters are mapped to their replacement from the vertical presentation forms, and
 * vertical glyphs get a transform to place them in a vertical line.
 */
public class VerticalGlyphs {

	/**
	 * Maps horizontal code points to their vertical presentation forms. The map is filled once in
	 * the static block and is only read after that.
	 */
	private static Map<Character, Character> verticalForms = new HashMap<Character, Character>();

	static {
		verticalForms.put(new Character('\u1ecf'), new Character('\ufe11'));// PRESENTATION_FORM_FOR_VERTICAL_IDEOGRAPHIC_COMMA
		verticalForms.put(new Character('\u1ed0'), new Character('\ufe12'));// PRESENTATION_FORM_FOR_VERTICAL_IDEOGRAPHIC_FULL_STOP
		verticalForms.put(new Character('\u1ed2'), new Character('\ufe33'));// PRESENTATION_FORM_FOR_VERTICAL_LOW_LINE
		verticalForms.put(new Character('\u1ed4'), new Character('\ufe31'));// PRESENTATION_FORM_FOR_VERTICAL_EM_DASH
		verticalForms.put(new Character('\u1ed5'), new Character('\ufe32'));// PRESENTATION_FORM_FOR_VERTICAL_EN_DASH
		verticalForms.put(new Character('\u1ed9'), new Character('\ufe19'));// PRESENTATION_FORM_FOR_VERTICAL_HORIZONTAL_ELLIPSIS
		verticalForms.put(new Character('\u1eda'), new Character('\ufe30'));// PRESENTATION_FORM_FOR_VERTICAL_TWO_DOT_LEADER
		verticalForms.put(new Character('\u1edb'), new Character('\ufe35'));// PRESENTATION_FORM_FOR_VERTICAL_LEFT_PARENTHESIS
		verticalForms.put(new Character('\u1edc'), new Character('\ufe36'));// PRESENTATION_FORM_FOR_VERTICAL_RIGHT_PARENTHESIS
		verticalForms.put(new Character('\u1edd'), new Character('\ufe39'));// PRESENTATION_FORM_FOR_VERTICAL_LEFT_TORTOISE_SHELL_BRACKET
		verticalForms.put(new Character('\u1ede'), new Character('\ufe3a'));// PRESENTATION_FORM_FOR_VERTICAL_RIGHT_TORTOISE_SHELL_BRACKET
		verticalForms.put(new Character('\u1edf'), new Character('\ufe47'));// PRESENTATION_FORM_FOR_VERTICAL_LEFT_SQUARE_BRACKET
		verticalForms.put(new Character('\u1ee0'), new Character('\ufe48'));// PRESENTATION_FORM_FOR_VERTICAL_RIGHT_SQUARE_BRACKET
		verticalForms.put(new Character('\u1ee1'), new Character('\ufe37'));// PRESENTATION_FORM_FOR_VERTICAL_LEFT_CURLY_BRACKET
		verticalForms.put(new Character('\u1ee2'), new Character('\ufe38'));// PRESENTATION_FORM_FOR_VERTICAL_RIGHT_CURLY_BRACKET
		verticalForms.put(new Character('\u1ee3'), new Character('\ufe3f'));// PRESENTATION_FORM_FOR_VERTICAL_LEFT_ANGLE_BRACKET
		verticalForms.put(new Character('\u1ee4'), new Character('\ufe40'));// PRESENTATION_FORM_FOR_VERTICAL_RIGHT_ANGLE_BRACKET
		verticalForms.put(new Character('\u1ee5'), new Character('\ufe3d'));// PRESENTATION_FORM_FOR_VERTICAL_LEFT_DOUBLE_ANGLE_BRACKET
		verticalForms.put(new Character('\u1ee6'), new Character('\ufe3e'));// PRESENTATION_FORM_FOR_VERTICAL_RIGHT_DOUBLE_ANGLE_BRACKET
		verticalForms.put(new Character('\u1ee7'), new Character('\ufe41'));// PRESENTATION_FORM_FOR_VERTICAL_LEFT_CORNER_BRACKET
		verticalForms.put(new Character('\u1ee8'), new Character('\ufe42'));// PRESENTATION_FORM_FOR_VERTICAL_RIGHT_CORNER_BRACKET
		verticalForms.put(new Character('\u1ee9'), new Character('\ufe43'));// PRESENTATION_FORM_FOR_VERTICAL_LEFT_WHITE_CORNER_BRACKET
		verticalForms.put(new Character('\u1eea'), new Character('\ufe44'));// PRESENTATION_FORM_FOR_VERTICAL_RIGHT_WHITE_CORNER_BRACKET
		verticalForms.put(new Character('\u1eeb'), new Character('\ufe3b'));// PRESENTATION_FORM_FOR_VERTICAL_LEFT_BLACK_LENTICULAR_BRACKET
		verticalForms.put(new Character('\u1eec'), new Character('\ufe3c'));// PRESENTATION_FORM_FOR_VERTICAL_RIGHT_BLACK_LENTICULAR_BRACKET
		verticalForms.put(new Character('\u204c'), new Character('\ufe10'));// PRESENTATION_FORM_FOR_VERTICAL_COMMA
		verticalForms.put(new Character('\u3fc9'), new Character('\ufe17'));// PRESENTATION FORM FOR VERTICAL LEFT WHITE LENTICULAR BRACKET
		verticalForms.put(new Character('\u3fca'), new Character('\ufe18'));// PRESENTATION FORM FOR VERTICAL RIGHT WHITE LENTICULAR BRAKCET

	}

	/**
	 * Returns the vertical form of the given character, or null if there is none.
	 */
	public static Character getVerticalForm(char chr) {
		return verticalForms.get(chr);
	}

	/**
	 * Returns null for any character not listed, so the caller applies no transform. Commas and
	 * full stops are realigned within the line bounds. Dashes and closing brackets are rotated and
	 * shifted by the glyph height. Opening brackets are rotated and shifted by the line height.
	 */
	public static AffineTransform getVerticalTransform(char chr, Rectangle2D rcLine, Shape glyphShape, float fLineHeight, float hgt, float originX) {

		AffineTransform displacement = null;
		switch (chr) {
		case '\u1ecf':// ideographic comma
		case '\u1ed0':// ideographic full stop
		case '\u204c':// comma
		case '\u2052':
			displacement = boundsAlignedTransform(rcLine, glyphShape);
			break;

		case '\u1ed1':
		case '\u1ed2':// low line
		case '\u1ed3':
		case '\u1ed4':// presentation em dash
		case '\u1ed5':// presentation en dash
		case '\u1ed6':
		case '\u1ed7':
		case '\u1ed8':
		case '\u1ed9':// horizontal ellipsis
		case '\u1eda':// two dot leader
		case '\u1edc':// paren
		case '\u1ede':// tortoise shell
		case '\u1ee0':// square
		case '\u1ee2':// brace
		case '\u1ee4':// angle
		case '\u1ee6':// angle
		case '\u1ee8':// corner
		case '\u1eea':// corner
		case '\u1eec':// lenticular
		case '\u1eed':
		case '\u3fca':
			displacement = verticalShift(hgt, originX);
			break;

		case '\u1edb':// paren
		case '\u1edd':// tortoise shell
		case '\u1edf':// square
		case '\u1ee1':// brace
		case '\u1ee3':// angle
		case '\u1ee5':// angle
		case '\u1ee7':// corner
		case '\u1ee9':// corner
		case '\u1eeb':// lenticular
		case '\u3fc9':
			displacement = verticalShiftTransform(rcLine, glyphShape, fLineHeight, hgt, originX);
			break;
		}

		return displacement;
	}

	private static AffineTransform verticalShiftTransform(Rectangle2D rcLine, Shape glyphShape, float fLineHeight, float hgt, float originX) {

		// rotate() is concatenated after the translation, so a glyph point is rotated first and
		// then moved. With a 90 degree turn, (x, y) becomes (-y, x). For example, (1, 0) becomes
		// (0, 1) and then (originX, 1 - fLineHeight).
		AffineTransform sectionDisplacement = AffineTransform.getTranslateInstance(originX, -fLineHeight);
		sectionDisplacement.rotate(Math.toRadians(90.0));
		return sectionDisplacement;
	}

	private static AffineTransform verticalShift(float height, float originX) {
		// Same rotate-then-move order as verticalShiftTransform, but the glyph is lifted by its
		// own height instead of the line height.
		AffineTransform sectionDisplacement = AffineTransform.getTranslateInstance(originX, -height);
		sectionDisplacement.rotate(Math.toRadians(90.0));
		return sectionDisplacement;
	}

	private static AffineTransform boundsAlignedTransform(Rectangle2D rcLine, Shape glyphShape) {

		Rectangle2D rcGlyphBounds = glyphShape.getBounds2D();
		// This is a translation only, with no rotation. The glyph's bottom gap becomes its right
		// gap and its left gap becomes its top gap. For a line (0,0,10,10) and a glyph (1,7,2,2):
		// dy=1, dx=1, tx=10-3-1=6, ty=-(7-1)=-6. The glyph ends at x 7..9, y 1..3.
		double dy = rcLine.getMaxY() - rcGlyphBounds.getMaxY();
		double dx = rcGlyphBounds.getX() - rcLine.getX();
		return AffineTransform.getTranslateInstance(rcLine.getMaxX() - rcGlyphBounds.getMaxX() - dy, -(rcGlyphBounds.getY() - rcLine.getY() - dx));
	}

	/**
	 * Does this glyph need to be replaced by a vertical glyph?
	 */
	public static boolean needsVerticalSubstitution(char origChar, char newChar) {

		// Returns true when origChar is a candidate and newChar is not its mapped vertical form.
		// Candidates without a map entry therefore always return true.
		if (isVerticalCandidate(origChar)) {
			// this character could be replaced with a vertical variant, see if the newChar is one
			Character verticalChar = getVerticalForm(origChar);
			if (verticalChar != null && verticalChar.charValue() == newChar)
				// the new character is a vertical variant, so we don't have
				// to replace vertically.
				return false;

			// ok, we should have a vertical variant but it does not appear to
			// have been substituted.
			// we'll have to perform our own vertical substitution
			return true;
		}
		return false;
	}

	/**
	 * Use this to check if we might need a vertical substitution for the given char.
	 * 
	 * @param chr
	 * @return whether the exchange of horizontal forms with vertical forms is likely
	 */
	private static boolean isVerticalCandidate(char chr) {

		// check the known range and single characters directly
		if (chr >= '\u1ecf'/* PRESENTATION_FORM_FOR_VERTICAL_IDEOGRAPHIC_COMMA */&& chr <= '\u1eed'
			|| chr == '\u204c'// PRESENTATION_FORM_FOR_VERTICAL_COMMA
			|| chr == '\u2052'
			|| chr == '\u3fc9'// PRESENTATION_FORM_FOR_VERTICAL_LEFT_WHITE_LENTICULAR BRACKET
			|| chr == '\u3fca'// PRESENTATION_FORM_FOR_VERTICAL_RIGHT_WHITE_LENTICULAR_BRAKCET
		)

			return true;

		return false;
	}
}
