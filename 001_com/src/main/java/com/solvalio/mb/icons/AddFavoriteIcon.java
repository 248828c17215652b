/*
 * Paints a star glyph, optionally with a plus sign over its lower right, through the paintGlyph
 * hook, using the inherited size, color, baseIconColor and disabledIconColor. The constructor used
 * fixes addVariant. getCacheKey folds it into the key, and paintGlyph uses it to pick colors and
 * to add the plus. Drawing happens in a path space scaled up by a transform, and the caller's
 * transform is put back before returning.
 */
package com.solvalio.mb.icons;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;

import com.solvalio.pdf.dialogs.ColorUtil;

public class AddFavoriteIcon extends BaseIcon {

    /**
     * Stays false with the one-argument constructor, so only the two-argument constructor can
     * produce the plus variant.
     */
    boolean addVariant = false;
    
    public AddFavoriteIcon(int iSize) {
	size = iSize;
    }

    /**
     * 
     * @param addVariant
     *            If true, renders the icon version with a plus sign on top.
     * @param iSize
     *            The icon size.
     */
    public AddFavoriteIcon(boolean addVariant, int iSize) {
	size = iSize;
	this.addVariant = addVariant;
    }
    
    @Override
    public String getCacheKey() {
	// Appends "Add" only for the plus variant, so for an inherited key K the two variants yield K
	// and K + "Add" and never share a key.
	return super.getCacheKey() + (addVariant ? "Add" : "");
    }

    @Override
    protected void paintGlyph(Graphics2D g2d, boolean enabled) {
	LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
	// The caller's transform is kept on this list and popped at the end, so the scaling below does
	// not carry over to later painting on the same Graphics2D.
	transforms.push(g2d.getTransform());
	// Uniform scale of 25.6: a path coordinate of 40 lands at 1024 in the caller's space, and the
	// 6.0 stroke width used later becomes 153.6.
	AffineTransform xform = new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f);
	g2d.transform(xform);
	// Two closed subpaths, the star's outer contour and a smaller contour inside it, filled in one
	// call.
	GeneralPath star = new GeneralPath();
	star.moveTo(29.22f, 37.2f);
	star.curveTo(28.609999f, 37.2f, 27.99f, 37.010002f, 27.46f, 36.62f);
	star.lineTo(20.0f, 31.199999f);
	star.lineTo(12.54f, 36.62f);
	star.curveTo(11.47f, 37.399998f, 10.09f, 37.399998f, 9.01f, 36.62f);
	star.curveTo(7.94f, 35.84f, 7.51f, 34.53f, 7.92f, 33.27f);
	star.lineTo(10.77f, 24.5f);
	star.lineTo(3.3100004f, 19.08f);
	star.curveTo(2.2400002f, 18.3f, 1.8100004f, 16.99f, 2.2200003f, 15.73f);
	star.curveTo(2.63f, 14.469999f, 3.7500002f, 13.66f, 5.07f, 13.66f);
	star.lineTo(14.290001f, 13.66f);
	star.lineTo(17.140001f, 4.8899994f);
	star.curveTo(17.550001f, 3.6299994f, 18.670002f, 2.8199995f, 19.990002f, 2.8199995f);
	star.curveTo(21.310001f, 2.8199995f, 22.430002f, 3.6299994f, 22.840002f, 4.8899994f);
	star.lineTo(25.690002f, 13.66f);
	star.lineTo(34.910004f, 13.66f);
	star.curveTo(36.230003f, 13.66f, 37.350002f, 14.47f, 37.760002f, 15.73f);
	star.curveTo(38.170002f, 16.989998f, 37.74f, 18.31f, 36.670002f, 19.08f);
	star.lineTo(29.210003f, 24.5f);
	star.lineTo(32.06f, 33.27f);
	star.curveTo(32.47f, 34.53f, 32.04f, 35.85f, 30.970001f, 36.62f);
	star.curveTo(30.43f, 37.01f, 29.820002f, 37.2f, 29.210001f, 37.2f);
	star.closePath();
	star.moveTo(20.0f, 29.19f);
	star.curveTo(20.41f, 29.19f, 20.82f, 29.32f, 21.17f, 29.57f);
	star.lineTo(28.630001f, 34.989998f);
	star.curveTo(29.170002f, 35.379997f, 29.670002f, 35.089996f, 29.800001f, 34.989998f);
	star.curveTo(29.94f, 34.89f, 30.37f, 34.51f, 30.160002f, 33.87f);
	star.lineTo(27.310001f, 25.099998f);
	star.curveTo(27.04f, 24.269999f, 27.330002f, 23.369999f, 28.04f, 22.859999f);
	star.lineTo(35.5f, 17.439999f);
	star.curveTo(36.05f, 17.039999f, 35.92f, 16.48f, 35.86f, 16.319998f);
	star.curveTo(35.81f, 16.159998f, 35.58f, 15.629998f, 34.91f, 15.629998f);
	star.lineTo(25.689999f, 15.629998f);
	star.curveTo(24.819998f, 15.629998f, 24.06f, 15.069998f, 23.789999f, 14.249998f);
	star.lineTo(20.939999f, 5.4799976f);
	star.curveTo(20.73f, 4.839998f, 20.159998f, 4.7899976f, 19.989998f, 4.7899976f);
	star.curveTo(19.819998f, 4.7899976f, 19.249998f, 4.839998f, 19.039997f, 5.4799976f);
	star.lineTo(16.189997f, 14.249998f);
	star.curveTo(15.919996f, 15.079998f, 15.159997f, 15.629998f, 14.289997f, 15.629998f);
	star.lineTo(5.08f, 15.629998f);
	star.curveTo(4.41f, 15.629998f, 4.18f, 16.159998f, 4.13f, 16.319998f);
	star.curveTo(4.08f, 16.479998f, 3.95f, 17.039997f, 4.4900002f, 17.439999f);
	star.lineTo(11.950001f, 22.859999f);
	star.curveTo(12.650001f, 23.369999f, 12.950001f, 24.269999f, 12.68f, 25.099998f);
	star.lineTo(9.83f, 33.87f);
	star.curveTo(9.62f, 34.51f, 10.059999f, 34.89f, 10.19f, 34.989998f);
	star.curveTo(10.33f, 35.089996f, 10.82f, 35.379997f, 11.36f, 34.989998f);
	star.lineTo(18.82f, 29.569998f);
	star.curveTo(19.17f, 29.319998f, 19.58f, 29.189999f, 20.0f, 29.189999f);
	star.closePath();
	// When enabled, the plus variant paints the star in baseIconColor so the plus can carry the
	// accent color; otherwise the star itself takes color. Disabled always uses disabledIconColor.
	g2d.setPaint(enabled ? addVariant ? baseIconColor : color : disabledIconColor);
	g2d.fill(star);
	
	if (addVariant) {
	    GeneralPath plus = new GeneralPath();
	    plus.moveTo(25.0f, 35.0f);
	    plus.curveTo(24.45f, 35.0f, 24.0f, 34.55f, 24.0f, 34.0f);
	    plus.lineTo(24.0f, 28.0f);
	    plus.lineTo(18.0f, 28.0f);
	    plus.curveTo(17.45f, 28.0f, 17.0f, 27.55f, 17.0f, 27.0f);
	    plus.curveTo(17.0f, 26.45f, 17.45f, 26.0f, 18.0f, 26.0f);
	    plus.lineTo(24.0f, 26.0f);
	    plus.lineTo(24.0f, 20.0f);
	    plus.curveTo(24.0f, 19.45f, 24.45f, 19.0f, 25.0f, 19.0f);
	    plus.curveTo(25.55f, 19.0f, 26.0f, 19.45f, 26.0f, 20.0f);
	    plus.lineTo(26.0f, 26.0f);
	    plus.lineTo(32.0f, 26.0f);
	    plus.curveTo(32.55f, 26.0f, 33.0f, 26.45f, 33.0f, 27.0f);
	    plus.curveTo(33.0f, 27.55f, 32.55f, 28.0f, 32.0f, 28.0f);
	    plus.lineTo(26.0f, 28.0f);
	    plus.lineTo(26.0f, 34.0f);
	    plus.curveTo(26.0f, 34.55f, 25.55f, 35.0f, 25.0f, 35.0f);
	    plus.closePath();
	    
	    // draw a background-colored outline to make the plus stand out
	    
	    g2d.setPaint(ColorUtil.colorsMatch(g2d.getBackground(), Color.BLACK) ? Color.white : g2d.getBackground());
	    // The halo paint set just above is the graphics background, or white when that background
	    // matches black. The 6.0 stroke is centered on the plus edge, so the halo reaches 3 path
	    // units beyond it.
	    g2d.setStroke(new BasicStroke(6.0f));
	    g2d.draw(plus);
	    // Also blanks the square from 28 to 40 on both axes, clearing the star's lower right
	    // behind the plus, which spans 17 to 33 across and 19 to 35 down.
	    g2d.fill(new Rectangle2D.Double(28f, 28f, 12f, 12f));
	    
	    // Filled after the halo so the plus sits on top of it rather than being covered.
	    g2d.setPaint(enabled ? color : disabledIconColor);
	    g2d.fill(plus);
	}

	// Only the transform is restored; the paint and stroke set above remain on g2d.
	g2d.setTransform(transforms.pop());
    }
}
