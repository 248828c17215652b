/*
 * Paints a white arrow pointing up and to the right with a black outline, the same whether enabled
 * or not. It also gives ProgressBuffer a chunk size of 10 * 1024. The glyph is drawn under a
 * one-tenth scale that is undone before returning.
 */
package com.solvalio.mb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class CursorIcon extends ProgressBuffer {
	
	public CursorIcon(int size) {
		this.size = size;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {

		LinkedList<AffineTransform> stack = new LinkedList<>();
		AffineTransform origxform = g2d.getTransform();
		stack.push(origxform);
		
		// Path coordinates are in the thousands; scaling by 0.1 maps, for example, the corner at
		// (8320, 1920) to (832, 192).
		AffineTransform mat = new AffineTransform(1.00E-01f, 0f, 0f, 
											1.00E-01f, 0f, 0f); 
		g2d.transform(mat);
		
		GeneralPath gp1 = new GeneralPath();
		gp1.moveTo(6400.0f, 7527.0f);
		gp1.lineTo(6400.0f, 5197.0f);
		gp1.lineTo(2780.0f, 8818.0f);
		gp1.curveTo(2655.0f, 8942.0f, 2452.0f, 8942.0f, 2327.0f, 8818.0f);
		gp1.lineTo(1422.0f, 7913.0f);
		gp1.curveTo(1298.0f, 7788.0f, 1298.0f, 7585.0f, 1422.0f, 7460.0f);
		gp1.lineTo(5043.0f, 3840.0f);
		gp1.lineTo(2714.0f, 3840.0f);
		gp1.curveTo(2647.0f, 3840.0f, 2591.0f, 3802.0f, 2566.0f, 3741.0f);
		gp1.curveTo(2540.0f, 3680.0f, 2554.0f, 3613.0f, 2600.0f, 3567.0f);
		gp1.lineTo(4060.0f, 2107.0f);
		gp1.curveTo(4184.0f, 1983.0f, 4336.0f, 1920.0f, 4512.0f, 1920.0f);
		gp1.lineTo(8000.0f, 1920.0f);
		gp1.curveTo(8176.0f, 1920.0f, 8320.0f, 2064.0f, 8320.0f, 2240.0f);
		gp1.lineTo(8320.0f, 5728.0f);
		gp1.curveTo(8320.0f, 5904.0f, 8257.0f, 6056.0f, 8133.0f, 6180.0f);
		gp1.lineTo(6673.0f, 7640.0f);
		gp1.curveTo(6627.0f, 7686.0f, 6560.0f, 7700.0f, 6499.0f, 7674.0f);
		gp1.curveTo(6438.0f, 7649.0f, 6400.0f, 7593.0f, 6400.0f, 7527.0f);
		gp1.closePath();
		// Fill first, then outline: drawing the outline before the fill would let the white fill
		// cover the outline's inner half.
		g2d.setPaint(Color.WHITE);
		g2d.fill(gp1);
		g2d.setPaint(Color.BLACK);
		g2d.draw(gp1);
		
		g2d.setTransform(stack.pop());
		
	}

	@Override
	protected int getChunkSize() {
		// Overrides the inherited chunk size with 10 * 1024 = 10240.
		return 10 * 1024;
	}
}
