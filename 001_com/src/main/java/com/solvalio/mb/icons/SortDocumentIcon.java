/*
 * Draws a rounded two-panel frame with three horizontal bars in the left panel and an up and a
 * down chevron in the right panel. paintGlyph saves the transform and scales the 40-unit grid by
 * 25.6. When enabled, it fills the bars and frame in baseIconColor and the chevrons in color; when
 * disabled, it uses disabledIconColor for all three. It then restores the transform.
 */
package com.solvalio.mb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class SortDocumentIcon  extends BaseIcon{
	/**
	 * Only size is set, so the chevrons use the color BaseIcon already holds.
	 */
	public SortDocumentIcon(int size) {
		this.size = size;
	}

	@Override
	protected void paintGlyph(Graphics2D g, boolean enabled) {
		// Saved so the scale below is undone at the end and does not reach the caller's later
		// drawing.
		LinkedList<AffineTransform> stackTransforms = new LinkedList<AffineTransform>();
        stackTransforms.push(g.getTransform());

        AffineTransform at = new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f);
        g.transform(at);

        // Three pill-shaped bars, 12 units long and 2 high, start at y 12, 19 and 26; each end is
        // two radius-1 curves forming a half circle.
        GeneralPath path2D_0 = new GeneralPath();
        path2D_0.moveTo(18.0, 28.0);
        path2D_0.lineTo(8.0, 28.0);
        path2D_0.curveTo(7.45, 28.0, 7.0, 27.55, 7.0, 27.0);
        path2D_0.curveTo(7.0, 26.45, 7.45, 26.0, 8.0, 26.0);
        path2D_0.lineTo(18.0, 26.0);
        path2D_0.curveTo(18.55, 26.0, 19.0, 26.45, 19.0, 27.0);
        path2D_0.curveTo(19.0, 27.55, 18.55, 28.0, 18.0, 28.0);
        path2D_0.closePath();
        path2D_0.moveTo(18.0, 21.0);
        path2D_0.lineTo(8.0, 21.0);
        path2D_0.curveTo(7.45, 21.0, 7.0, 20.55, 7.0, 20.0);
        path2D_0.curveTo(7.0, 19.45, 7.45, 19.0, 8.0, 19.0);
        path2D_0.lineTo(18.0, 19.0);
        path2D_0.curveTo(18.55, 19.0, 19.0, 19.45, 19.0, 20.0);
        path2D_0.curveTo(19.0, 20.55, 18.55, 21.0, 18.0, 21.0);
        path2D_0.closePath();
        path2D_0.moveTo(18.0, 14.0);
        path2D_0.lineTo(8.0, 14.0);
        path2D_0.curveTo(7.45, 14.0, 7.0, 13.55, 7.0, 13.0);
        path2D_0.curveTo(7.0, 12.45, 7.45, 12.0, 8.0, 12.0);
        path2D_0.lineTo(18.0, 12.0);
        path2D_0.curveTo(18.55, 12.0, 19.0, 12.45, 19.0, 13.0);
        path2D_0.curveTo(19.0, 13.55, 18.55, 14.0, 18.0, 14.0);
        path2D_0.closePath();
        g.setPaint(enabled ? baseIconColor : disabledIconColor);
        g.fill(path2D_0);

        // The outer rounded rectangle (3–37, radius 3) is traced opposite to the two inner panels
        // below. Under the non-zero winding rule the panels become holes, leaving 2-unit walls and
        // a divider from x 21 to 23.
        GeneralPath path2D_1 = new GeneralPath();
        path2D_1.moveTo(34.0, 37.0);
        path2D_1.lineTo(6.0, 37.0);
        path2D_1.curveTo(4.35, 37.0, 3.0, 35.65, 3.0, 34.0);
        path2D_1.lineTo(3.0, 6.0);
        path2D_1.curveTo(3.0, 4.35, 4.35, 3.0, 6.0, 3.0);
        path2D_1.lineTo(34.0, 3.0);
        path2D_1.curveTo(35.65, 3.0, 37.0, 4.35, 37.0, 6.0);
        path2D_1.lineTo(37.0, 34.0);
        path2D_1.curveTo(37.0, 35.65, 35.65, 37.0, 34.0, 37.0);
        path2D_1.closePath();
        path2D_1.moveTo(23.0, 35.0);
        path2D_1.lineTo(34.0, 35.0);
        path2D_1.curveTo(34.55, 35.0, 35.0, 34.55, 35.0, 34.0);
        path2D_1.lineTo(35.0, 6.0);
        path2D_1.curveTo(35.0, 5.45, 34.55, 5.0, 34.0, 5.0);
        path2D_1.lineTo(23.0, 5.0);
        path2D_1.lineTo(23.0, 35.0);
        path2D_1.closePath();
        path2D_1.moveTo(6.0, 5.0);
        path2D_1.curveTo(5.45, 5.0, 5.0, 5.45, 5.0, 6.0);
        path2D_1.lineTo(5.0, 34.0);
        path2D_1.curveTo(5.0, 34.55, 5.45, 35.0, 6.0, 35.0);
        path2D_1.lineTo(21.0, 35.0);
        path2D_1.lineTo(21.0, 5.0);
        path2D_1.lineTo(6.0, 5.0);
        path2D_1.closePath();
        // There is no setPaint here, so the frame reuses the bars' paint; moving this fill after
        // the next setPaint would color it like the chevrons.
        g.fill(path2D_1);

        // Two chevrons are centered on x 29: one points down with its tip at y 34, the other
        // points up with its tip near y 7. Arm offsets of 1.41 (24.29 to 25.7) give strokes 2
        // units wide at 45 degrees.
        GeneralPath path2D_2 = new GeneralPath();
        path2D_2.moveTo(29.0, 34.0);
        path2D_2.curveTo(28.74, 34.0, 28.49, 33.9, 28.29, 33.71);
        path2D_2.lineTo(24.29, 29.71);
        path2D_2.lineTo(25.7, 28.3);
        path2D_2.lineTo(28.990002, 31.59);
        path2D_2.lineTo(32.280003, 28.3);
        path2D_2.lineTo(33.690002, 29.71);
        path2D_2.lineTo(29.690002, 33.71);
        path2D_2.curveTo(29.490002, 33.91, 29.240002, 34.0, 28.980003, 34.0);
        path2D_2.closePath();
        path2D_2.moveTo(32.29, 12.71);
        path2D_2.lineTo(29.0, 9.42);
        path2D_2.lineTo(25.71, 12.71);
        path2D_2.lineTo(24.3, 11.3);
        path2D_2.lineTo(28.3, 7.3);
        path2D_2.curveTo(28.689999, 6.9100003, 29.32, 6.9100003, 29.71, 7.3);
        path2D_2.lineTo(33.71, 11.3);
        path2D_2.lineTo(32.3, 12.71);
        path2D_2.closePath();
        g.setPaint(enabled ? color : disabledIconColor);
        g.fill(path2D_2);

        // Puts back the transform saved on entry.
        g.setTransform(stackTransforms.pop());
	}
}
