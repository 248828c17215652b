/*
 * Paints two stacked layers, an upper outlined diamond and a lower band, with an optional plus
 * sign at the right. plusVariant decides both whether the plus is drawn and which color the top
 * layer takes, and getCacheKey keeps the two variants apart. Drawing happens in a 40-unit path
 * space scaled by 25.6, and only the caller's transform is restored at the end.
 */
package com.solvalio.mb.icons;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.pdf.dialogs.ColorUtil;

public class LayersIcon extends BaseIcon {

    /**
     * Private and assigned only in the constructor, so an instance keeps its variant for life.
     */
    private boolean plusVariant = false;
    
    public LayersIcon(int iSize, boolean plusVariant) {
	size = iSize;
	this.plusVariant = plusVariant;
    }
    
    @Override
    public String getCacheKey() {
	// For an inherited key K the two variants yield K and K + "Plus", so they never share a key.
	return super.getCacheKey() + (plusVariant ? "Plus" : "");
    }

    @Override
    protected void paintGlyph(Graphics2D g2d, boolean enabled) {
	LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
	transforms.push(g2d.getTransform());
	AffineTransform xform = new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f);
	g2d.transform(xform);
	// Two closed subpaths, the diamond's outer edge from x 1.97 to 37.99 and an inner contour,
	// filled together.
	GeneralPath top = new GeneralPath();
	top.moveTo(37.35f, 13.72f);
	top.lineTo(20.41f, 7.46f);
	top.curveTo(19.77f, 7.22f, 19.07f, 7.22f, 18.43f, 7.48f);
	top.lineTo(2.59f, 13.74f);
	top.curveTo(2.21f, 13.88f, 1.97f, 14.26f, 1.97f, 14.66f);
	top.curveTo(1.97f, 15.08f, 2.21f, 15.44f, 2.59f, 15.6f);
	top.lineTo(2.97f, 15.74f);
	top.lineTo(5.69f, 16.82f);
	top.lineTo(13.75f, 20.0f);
	top.lineTo(16.49f, 21.08f);
	top.lineTo(18.43f, 21.84f);
	top.curveTo(18.77f, 21.98f, 19.11f, 22.04f, 19.45f, 22.04f);
	top.curveTo(19.77f, 22.04f, 20.11f, 21.98f, 20.41f, 21.86f);
	top.lineTo(22.57f, 21.06f);
	top.lineTo(25.45f, 20.0f);
	top.lineTo(34.07f, 16.8f);
	top.lineTo(36.97f, 15.74f);
	top.lineTo(37.35f, 15.6f);
	top.curveTo(37.73f, 15.46f, 37.99f, 15.08f, 37.99f, 14.66f);
	top.curveTo(37.99f, 14.24f, 37.73f, 13.86f, 37.35f, 13.72f);
	top.closePath();
	top.moveTo(34.08f, 14.68f);
	top.lineTo(31.22f, 15.74f);
	top.lineTo(22.58f, 18.94f);
	top.lineTo(19.74f, 20.0f);
	top.curveTo(19.6f, 20.04f, 19.33f, 20.04f, 19.18f, 19.98f);
	top.lineTo(16.5f, 18.92f);
	top.lineTo(8.44f, 15.74f);
	top.lineTo(5.72f, 14.66f);
	top.lineTo(18.44f, 9.64f);
	top.lineTo(19.18f, 9.34f);
	top.curveTo(19.36f, 9.26f, 19.56f, 9.26f, 19.74f, 9.32f);
	top.lineTo(34.12f, 14.66f);
	top.lineTo(34.08f, 14.68f);
	top.closePath();
	// When enabled without the plus, the top layer takes the accent color; with the plus it falls
	// back to baseIconColor so the plus alone carries the accent. Disabled always uses
	// disabledIconColor.
	g2d.setPaint(enabled ? plusVariant ? baseIconColor : color : disabledIconColor);
	g2d.fill(top);

	// One closed outline lying below the top layer, reaching from y 21.08 down to 32.72.
	GeneralPath bottom = new GeneralPath();
	bottom.moveTo(37.35f, 24.4f);
	bottom.lineTo(28.37f, 21.08f);
	bottom.lineTo(25.49f, 22.14f);
	bottom.lineTo(34.11f, 25.34f);
	bottom.lineTo(19.73f, 30.66f);
	bottom.curveTo(19.55f, 30.74f, 19.35f, 30.74f, 19.17f, 30.66f);
	bottom.lineTo(5.69f, 25.34f);
	bottom.lineTo(13.75f, 22.16f);
	bottom.lineTo(11.01f, 21.08f);
	bottom.lineTo(2.59f, 24.4f);
	bottom.curveTo(2.21f, 24.56f, 1.97f, 24.92f, 1.97f, 25.34f);
	bottom.curveTo(1.97f, 25.76f, 2.21f, 26.12f, 2.59f, 26.26f);
	bottom.lineTo(18.43f, 32.52f);
	bottom.curveTo(18.77f, 32.66f, 19.11f, 32.72f, 19.45f, 32.72f);
	bottom.curveTo(19.77f, 32.72f, 20.11f, 32.66f, 20.41f, 32.54f);
	bottom.lineTo(37.35f, 26.28f);
	bottom.curveTo(37.73f, 26.14f, 37.99f, 25.76f, 37.99f, 25.34f);
	bottom.curveTo(37.99f, 24.92f, 37.73f, 24.54f, 37.35f, 24.4f);
	bottom.closePath();
	// When enabled, the bottom layer uses baseIconColor in both variants.
	g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
	g2d.fill(bottom);
	
	if (plusVariant) {
	    GeneralPath plus = new GeneralPath();
	    plus.moveTo(32.0f, 28.0f);
	    plus.curveTo(31.45f, 28.0f, 31.0f, 27.55f, 31.0f, 27.0f);
	    plus.lineTo(31.0f, 21.0f);
	    plus.lineTo(25.0f, 21.0f);
	    plus.curveTo(24.45f, 21.0f, 24.0f, 20.55f, 24.0f, 20.0f);
	    plus.curveTo(24.0f, 19.45f, 24.45f, 19.0f, 25.0f, 19.0f);
	    plus.lineTo(31.0f, 19.0f);
	    plus.lineTo(31.0f, 13.0f);
	    plus.curveTo(31.0f, 12.45f, 31.45f, 12.0f, 32.0f, 12.0f);
	    plus.curveTo(32.55f, 12.0f, 33.0f, 12.45f, 33.0f, 13.0f);
	    plus.lineTo(33.0f, 19.0f);
	    plus.lineTo(39.0f, 19.0f);
	    plus.curveTo(39.55f, 19.0f, 40.0f, 19.45f, 40.0f, 20.0f);
	    plus.curveTo(40.0f, 20.55f, 39.55f, 21.0f, 39.0f, 21.0f);
	    plus.lineTo(33.0f, 21.0f);
	    plus.lineTo(33.0f, 27.0f);
	    plus.curveTo(33.0f, 27.55f, 32.55f, 28.0f, 32.0f, 28.0f);
	    plus.closePath();
	    
	    // draw a background-colored outline to make the plus stand out
	    
	    g2d.setPaint(ColorUtil.colorsMatch(g2d.getBackground(), Color.BLACK) ? Color.white : g2d.getBackground());
	    // The halo paint set just above is the background, or white when the background matches
	    // black. The 9.0 stroke adds 4.5 path units of halo around every edge of the plus and must
	    // come before the fill so the fill lands on top.
	    g2d.setStroke(new BasicStroke(9.0f));
	    g2d.draw(plus);

	    
	    // The plus spans x 24 to 40 and y 12 to 28, overlapping the upper right of both layers.
	    g2d.setPaint(enabled ? color : disabledIconColor);
	    g2d.fill(plus);
	}
	
	g2d.setTransform(transforms.pop());
    }
}
