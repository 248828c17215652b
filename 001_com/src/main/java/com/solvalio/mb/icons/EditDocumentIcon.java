/*
 * Paints a document glyph with a diagonally cut top right corner and two inset panels, optionally
 * with a pencil across its lower right. The withPencil flag, fixed at construction, decides both
 * what is painted and the cache key, so the two variants are cached apart at the same size.
 * paintGlyph saves the caller's transform and scales the 40-unit path data by 25.6, then fills the
 * document in color. For the pencil variant it draws a wide halo around the pencil before filling
 * the pencil in baseIconColor, then restores the transform.
 */
package com.solvalio.mb.icons;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.pdf.dialogs.ColorUtil;

public class EditDocumentIcon extends BaseIcon {
	/**
	 * Set only by the constructors and read by paintGlyph and getCacheKey.
	 */
	private boolean withPencil = false;

	/**
	 * Leaves color as BaseIcon sets it.
	 */
	public EditDocumentIcon(int size, boolean withPencil) {
		this.size = size;
		this.withPencil = withPencil;
	}
	
	/**
	 * Replaces the inherited color, which fills the document body; the pencil still uses
	 * baseIconColor.
	 */
	public EditDocumentIcon(int size, boolean withPencil, Color color) {
		this.size = size;
		this.withPencil = withPencil;
		this.color = color;
	}
	
	/**
	 * Appends "Pencil" only for the variant with the pencil, which paints differently at the same
	 * size, so the two keep separate cache keys.
	 */
	@Override
	public String getCacheKey() {
		return super.getCacheKey() + (withPencil ? "Pencil" : "");
	}
	
	/*******************************************************************************
	 * Painting
	 ******************************************************************************/
	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		// Keeps the caller's transform so the 25.6 scale below does not remain on the Graphics2D
		// after return.
		LinkedList<AffineTransform> stack= new LinkedList<AffineTransform>();

		// Store transform and set our own:
		stack.push(g2d.getTransform());

		// Scale such that internal path data in units of 40:
		g2d.transform(new AffineTransform(40f/1.5625f, 0, 0, 40f/1.5625f, 0, 0));
		
		// Four contours share one path. The first is the outer outline from 3 to 37 in both axes,
		// with its top right corner cut between (28.3, 3.88) and (36.12, 11.7). Next come an upper
		// panel (x 12 to 28, y 5 to 13) and a lower panel (x 12 to 28, y 22 to 35). The last is
		// the inner edge of a 2-unit border that steps around 2-unit frames on both panels.
		GeneralPath document = new GeneralPath();
		document.moveTo(36.12f, 11.7f);
		document.lineTo(28.3f, 3.88f);
		document.curveTo(27.72f, 3.32f, 26.98f, 3f, 26.18f, 3f);
		document.lineTo(6, 3);
		document.curveTo(4.34f, 3f, 3f, 4.34f, 3f, 6f);
		document.lineTo(3f, 34f);
		document.curveTo(3f, 35.66f, 4.34f, 37f, 6f, 37f);
		document.lineTo(34, 37f);
		document.curveTo(35.66f, 37f, 37f, 35.66f, 37f, 34f);
		document.lineTo(37, 13.82f);
		document.curveTo(37f, 13.02f, 36.68f, 12.28f, 36.12f, 11.7f);
		document.closePath();
		
		document.moveTo(12, 5);
		document.lineTo(26.18f, 5f);
		document.curveTo(26.44f, 5f, 26.7f, 5.1f, 26.88f, 5.3f);
		document.lineTo(27.7f, 6.12f);
		document.curveTo(27.9f, 6.3f, 28f, 6.56f, 28f, 6.82f);
		document.lineTo(28f, 12);
		document.curveTo(28, 12.56f, 27.56f, 13f, 27f, 13f);
		document.lineTo(13, 13f);
		document.curveTo(12.44f, 13f, 12f, 12.56f, 12f, 12f);
		document.lineTo(12f, 5f);
		document.closePath();
		
		document.moveTo(12f, 35f);
		document.lineTo(12f, 23f);
		document.curveTo(12f, 22.44f, 12.44f, 22f, 13f, 22f);
		document.lineTo(27f, 22f);
		document.curveTo(27.56f, 22f, 28f, 22.44f, 28f, 23f);
		document.lineTo(28f, 35f);
		document.lineTo(12, 35);
		document.closePath();
		
		// Which areas come out solid depends on the direction of each contour under the default
		// non-zero winding rule, so reordering points in any contour can flip a panel between
		// filled and hollow.
		document.moveTo(35, 34);
		document.curveTo(35f, 34.56f, 34.56f, 35f, 34f, 35f);
		document.lineTo(30f, 35f);
		document.lineTo(30f, 23);
		document.curveTo(30f, 21.34f, 28.66f, 20f, 27f,20f);
		document.lineTo(13f, 20f);
		document.curveTo(11.34f, 20f, 10f, 21.34f, 10f, 23f);
		document.lineTo(10f, 35f);
		document.lineTo(6, 35f);
		document.curveTo(5.44f, 35f, 5f, 34.56f, 5f, 34f);
		document.lineTo(5f, 6f);
		document.curveTo(5f, 5.44f, 5.44f, 5f, 6f, 5f);
		document.lineTo(10f, 5f);
		document.lineTo(10f, 12f);
		document.curveTo(10f, 13.66f, 11.34f, 15f, 13f, 15f);
		document.lineTo(27f, 15f);
		document.curveTo(28.66f, 15f, 30f, 13.66f, 30f, 12f);
		document.lineTo(30, 8.42f);
		document.lineTo(34.7f, 13.12f);
		document.curveTo(34.9f, 13.3f, 35f, 13.56f, 35f, 13.82f);
		document.lineTo(35, 34);
		document.closePath();
		
		g2d.setPaint(enabled ? color : disabledIconColor);
		g2d.fill(document);
		
		// The pencil runs from its tip near (19, 37) up to its rounded end near (37, 24),
		// overlapping the document's lower right. Its second contour traces the inner edge of the
		// pencil outline.
		if (withPencil) {
			GeneralPath pencil = new GeneralPath();
			pencil.moveTo(20.994127f, 37.1175f);
			pencil.curveTo(20.474127f, 37.1175f, 19.964127f, 36.9075f, 19.584127f, 36.5275f);
			pencil.curveTo(19.094128f, 36.0375f, 18.894127f, 35.3375f, 19.054127f, 34.6575f);
			pencil.lineTo(20.274126f, 29.4775f);
			pencil.lineTo(29.914127f, 19.8475f);
			pencil.curveTo(31.044127f, 18.7175f, 33.024128f, 18.7175f, 34.15413f, 19.8475f);
			pencil.lineTo(36.274128f, 21.967499f);
			pencil.curveTo(36.844128f, 22.537498f, 37.15413f, 23.287498f, 37.15413f, 24.087498f);
			pencil.curveTo(37.15413f, 24.887497f, 36.844128f, 25.637497f, 36.274128f, 26.207497f);
			pencil.lineTo(26.644127f, 35.837498f);
			pencil.lineTo(21.464127f, 37.0575f);
			pencil.curveTo(21.314127f, 37.0975f, 21.154127f, 37.1075f, 21.004128f, 37.1075f);
			pencil.closePath();
			pencil.moveTo(22.094128f, 30.4875f);
			pencil.lineTo(21.004128f, 35.1175f);
			pencil.lineTo(25.634129f, 34.0275f);
			pencil.lineTo(34.86413f, 24.7975f);
			pencil.curveTo(35.054127f, 24.6075f, 35.15413f, 24.3575f, 35.15413f, 24.087502f);
			pencil.curveTo(35.15413f, 23.817501f, 35.05413f, 23.567501f, 34.86413f, 23.377502f);
			pencil.lineTo(32.74413f, 21.257504f);
			pencil.curveTo(32.36413f, 20.877504f, 31.704128f, 20.877504f, 31.33413f, 21.257504f);
			pencil.lineTo(22.10413f, 30.487503f);
			pencil.closePath();
			
			// Outline the pencil in a contrasting color so it stands out from the document
			g2d.setPaint(ColorUtil.colorsMatch(g2d.getBackground(), Color.BLACK) ? Color.white : g2d.getBackground());
			// The stroke width is in path units, so after the 25.6 scale the halo spreads 2.5
			// units (64 incoming units) past each pencil edge. Drawing it before the fill keeps
			// its inner half hidden under the pencil body.
			g2d.setStroke(new BasicStroke(5.0f));
			g2d.draw(pencil);
			
			g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
			g2d.fill(pencil);
		}

		// Revert transform
		g2d.setTransform(stack.pop());
	}
}
