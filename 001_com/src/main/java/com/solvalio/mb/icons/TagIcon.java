/*
 * Paints a tag outline with a round dot and, when addBadge is set, a plus-sign badge in the lower
 * left. addBadge is fixed at construction and changes both the drawing and the cache key; tagMode
 * changes only the cache key, never the drawing. Colors follow the enabled flag, and the caller's
 * transform is saved and restored around a 25.6 scale.
 */
package com.solvalio.mb.icons;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.pdf.dialogs.ColorUtil;

public class TagIcon extends BaseIcon {

	/**
	 * Set only by the two-argument constructor; it decides whether the badge is drawn and whether
	 * the dot takes the accent color.
	 */
	private boolean addBadge = false;
	/**
	 * Read only by getCacheKey.
	 */
	private boolean tagMode = false;

	public TagIcon(int size) {
		super();
		this.size = size;
	}

	public TagIcon(int size, boolean addBadge) {
		super();
		this.size = size;
		this.addBadge = addBadge;
	}
	
	public void setTagMode(boolean tagMode) {
		this.tagMode = tagMode;
	}
	
	/**
	 * String.replace swaps every "Labels" in the inherited key for "Tag", so tagMode has no effect
	 * on a key without "Labels". With both flags set, a key "LabelsIcon" would become
	 * "TagIconAdd".
	 */
	@Override
	public String getCacheKey() {
		// Key depends on the tag mode and on the add badge
		return (tagMode ? super.getCacheKey().replace("Labels", "Tag") : super.getCacheKey()) + (addBadge ? "Add" : "");
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		LinkedList<AffineTransform> stack = new LinkedList<>();
		AffineTransform origxform = g2d.getTransform();
		stack.push(origxform);
		
		AffineTransform mat = new AffineTransform(2.56E01f, 0f, 0f, 
											2.56E01f, 0f, 0f); 
		g2d.transform(mat);
		
		GeneralPath gp1 = new GeneralPath();
		// This is the tag's outline. The second subpath runs the other way round, so the default
		// non-zero winding rule hollows the body down to a border about 2 units wide.
		gp1.moveTo(22.87f, 37.18f);
		gp1.curveTo(22.1f, 37.18f, 21.330002f, 36.89f, 20.75f, 36.3f);
		gp1.lineTo(3.7f, 19.25f);
		gp1.curveTo(3.1f, 18.65f, 2.78f, 17.82f, 2.83f, 16.97f);
		gp1.lineTo(3.3999999f, 6.2199993f);
		gp1.curveTo(3.4799998f, 4.6799994f, 4.7f, 3.4599993f, 6.24f, 3.3799994f);
		gp1.lineTo(16.99f, 2.8099995f);
		gp1.curveTo(17.84f, 2.7599995f, 18.67f, 3.0799994f, 19.27f, 3.6799994f);
		gp1.lineTo(36.32f, 20.73f);
		gp1.curveTo(37.489998f, 21.9f, 37.489998f, 23.8f, 36.32f, 24.97f);
		gp1.lineTo(36.32f, 24.97f);
		gp1.lineTo(25.009998f, 36.28f);
		gp1.curveTo(24.429998f, 36.86f, 23.659998f, 37.16f, 22.89f, 37.16f);
		gp1.closePath();
		gp1.moveTo(17.13f, 4.82f);
		gp1.curveTo(17.13f, 4.82f, 17.089998f, 4.82f, 17.08f, 4.82f);
		gp1.lineTo(6.33f, 5.3900003f);
		gp1.curveTo(5.8199997f, 5.4200006f, 5.41f, 5.82f, 5.38f, 6.34f);
		gp1.lineTo(4.81f, 17.09f);
		gp1.curveTo(4.7999997f, 17.37f, 4.9f, 17.65f, 5.1f, 17.85f);
		gp1.lineTo(22.15f, 34.9f);
		gp1.curveTo(22.529999f, 35.280003f, 23.189999f, 35.280003f, 23.56f, 34.9f);
		gp1.lineTo(34.87f, 23.59f);
		gp1.curveTo(35.26f, 23.2f, 35.26f, 22.57f, 34.87f, 22.18f);
		gp1.lineTo(17.84f, 5.11f);
		gp1.curveTo(17.65f, 4.92f, 17.4f, 4.82f, 17.130001f, 4.82f);
		gp1.closePath();
		gp1.moveTo(35.6f, 24.28f);
		gp1.lineTo(35.6f, 24.28f);
		gp1.lineTo(35.6f, 24.28f);
		gp1.closePath();
		
		g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
		g2d.fill(gp1);
		
		// With the badge present, the dot drops to the base color, which leaves the accent color
		// to the plus sign alone.
		g2d.setPaint(enabled ? (addBadge ? baseIconColor : color) : disabledIconColor);
		Ellipse2D chipHole = new Ellipse2D.Double(11.67f, 11.67f, 4,4);
		g2d.fill(chipHole);
		
		if (addBadge) {
			GeneralPath gp2 = new GeneralPath();
			gp2.moveTo(16.0f, 28.0f);
			gp2.curveTo(16.0f, 28.55f, 15.55f, 29.0f, 15.0f, 29.0f);
			gp2.lineTo(9.0f, 29.0f);
			gp2.lineTo(9.0f, 35.0f);
			gp2.curveTo(9.0f, 35.55f, 8.55f, 36.0f, 8.0f, 36.0f);
			gp2.curveTo(7.45f, 36.0f, 7.0f, 35.55f, 7.0f, 35.0f);
			gp2.lineTo(7.0f, 29.0f);
			gp2.lineTo(1.0f, 29.0f);
			gp2.curveTo(0.45f, 29.0f, 0.0f, 28.55f, 0.0f, 28.0f);
			gp2.curveTo(0.0f, 27.45f, 0.45f, 27.0f, 1.0f, 27.0f);
			gp2.lineTo(7.0f, 27.0f);
			gp2.lineTo(7.0f, 21.0f);
			gp2.curveTo(7.0f, 20.45f, 7.45f, 20.0f, 8.0f, 20.0f);
			gp2.curveTo(8.55f, 20.0f, 9.0f, 20.45f, 9.0f, 21.0f);
			gp2.lineTo(9.0f, 27.0f);
			gp2.lineTo(15.0f, 27.0f);
			gp2.curveTo(15.55f, 27.0f, 16.0f, 27.45f, 16.0f, 28.0f);
			gp2.closePath();
			// Halo pass: the plus outline is stroked 5 units wide (128 after scaling) in the
			// background color, or in white when that matches black. This paints over the tag
			// lines for 2.5 units around the plus before the plus itself is filled on top.
			g2d.setPaint(ColorUtil.colorsMatch(g2d.getBackground(), Color.BLACK) ? Color.WHITE : g2d.getBackground());
			g2d.setStroke(new BasicStroke(5.0f));
			g2d.draw(gp2);
			g2d.setPaint(enabled ? color : disabledIconColor);
			g2d.fill(gp2);
			
		}
		
		
		g2d.setTransform(stack.pop());
	}

}
