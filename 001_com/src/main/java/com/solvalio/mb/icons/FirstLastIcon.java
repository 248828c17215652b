/*
 * Paints a right-pointing chevron in the accent color against a bar in baseIconColor, then
 * reorients it by transform so one path serves the last, first, bottom and top positions.
 * getCacheKey renames the key to match, and the caller's transform is restored after painting.
 */
package com.solvalio.mb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;

import com.solvalio.pdf.dialogs.CursorIcons;

public class FirstLastIcon extends SizedIcon {
    public static final int LAST = 0;
    public static final int FIRST = 1;
    public static final int BOTTOM = 2;
    public static final int TOP = 3;

    private int position = LAST;

    public FirstLastIcon(int iSize, int iPosition) {
	size = CursorIcons.getIconPadding(iSize);
	position = iPosition;
    }
    
    @Override
    public String getCacheKey() {
	String key = super.getCacheKey();
	// Replaces FirstLastSVG in the inherited key with the position's name; any position other than
	// LAST, FIRST and BOTTOM maps to ToTopSVG.
	key = key.replace("FirstLastSVG", position == LAST ? "LastSVG" : position == FIRST ? "FirstSVG"
		: position == BOTTOM ? "ToBottomSVG" : "ToTopSVG");
	return key;
    }

    @Override
    protected void paintGlyph(Graphics2D g2d, boolean enabled) {
	LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
	transforms.push(g2d.getTransform());
	AffineTransform xform = new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f);
	g2d.transform(xform);
	if (position == TOP || position == BOTTOM) {
	    // Swaps x and y, turning the rightward chevron downward with the bar below it, as BOTTOM
	    // needs.
	    xform = new AffineTransform(0.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f);
	    g2d.transform(xform);
	}

	if (position == FIRST || position == TOP) {
	    // Maps x to 40 - x inside the 40-unit box, moving the bar from 29.79 to 31.79 over to 8.21
	    // to 10.21. Concatenated last, it acts on path points before the swap, so TOP gets the bar
	    // at y 8.21 to 10.21 above an upward chevron.
	    xform = new AffineTransform(-1.0f, 0.0f, 0.0f, 1.0f, 40.0f, 0.0f);
	    g2d.transform(xform);
	}

	GeneralPath arrow = new GeneralPath();
	arrow.moveTo(9.91f, 36.71f);
	arrow.lineTo(8.5f, 35.3f);
	arrow.lineTo(23.09f, 20.71f);
	arrow.curveTo(23.280001f, 20.519999f, 23.380001f, 20.269999f, 23.380001f, 20.0f);
	arrow.curveTo(23.380001f, 19.730001f, 23.28f, 19.48f, 23.09f, 19.29f);
	arrow.lineTo(8.5f, 4.71f);
	arrow.lineTo(9.91f, 3.3000002f);
	arrow.lineTo(24.5f, 17.89f);
	arrow.curveTo(25.07f, 18.46f, 25.38f, 19.21f, 25.38f, 20.009998f);
	arrow.curveTo(25.38f, 20.809998f, 25.07f, 21.559998f, 24.5f, 22.129997f);
	arrow.lineTo(9.91f, 36.719997f);
	arrow.closePath();
	g2d.setPaint(enabled ? color : disabledIconColor);

	g2d.fill(arrow);

	g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
	g2d.fill(new Rectangle2D.Double(29.790000915527344f, 3.0f, 2.0f, 34.0f));

	g2d.setTransform(transforms.pop());
    }
}
