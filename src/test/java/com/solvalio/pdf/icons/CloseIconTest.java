/*
 * Draws a red close icon on a 40 by 20 canvas and parses the content stream as tokens. The test
 * checks the line width, the closing fill-and-stroke operator, and that every path coordinate
 * falls within 0 to 20.
 */
package com.solvalio.pdf.icons;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.pdf.util.DrawContext;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class CloseIconTest {

	@Test
	void drawsTheCrossFilledAndStrokedInsideTheSmallerSide() {
		CloseIcon icon = new CloseIcon(40, 20);
		icon.setColor(Color.red);
		DrawContext canvas = new DrawContext(new Rectangle2D.Double(0, 0, 40, 20), null);
		icon.draw(canvas);

		String content = new String(canvas.getContentStream().getBytes(), StandardCharsets.ISO_8859_1).trim();
		assertTrue(content.contains("0.75 w"), content);
		assertTrue(content.endsWith("B"), content);

		// Scaled by the smaller ratio (20 / 10240), so the cross keeps its shape and stays within
		// 20 by 20, though the icon is 40 wide.
		String[] tokens = content.split("\\s+");
		int coordinates = 0;
		for (int i = 0; i < tokens.length; i++) {
			// Path operands come before their operator: m and l take two numbers and c takes six,
			// so only the tokens just before these are checked as coordinates.
			int operands = tokens[i].equals("m") || tokens[i].equals("l") ? 2 : tokens[i].equals("c") ? 6 : 0;
			for (int k = i - operands; k < i; k++) {
				double v = Double.parseDouble(tokens[k]);
				assertTrue(v >= -0.001 && v <= 20.001, "coordinate " + v);
				coordinates++;
			}
		}
		// This requires that path operators were found at all, so the bounds loop cannot pass on
		// an empty path.
		assertTrue(coordinates > 20);
	}
}
