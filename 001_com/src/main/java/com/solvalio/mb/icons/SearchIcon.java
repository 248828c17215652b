/*
 * Paints a magnifier ring with its handle toward the lower right and a left-pointing arrow leaving
 * through an opening on the ring's left side, the mirror of the arrow-search glyph. Both shapes
 * are filled under a 25.6x transform that is saved beforehand and restored at the end. The ring
 * uses the base or disabled colour, and the arrow uses the colour field when enabled.
 */
package com.solvalio.mb.icons;

import com.solvalio.pdf.dialogs.CursorIcons;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class SearchIcon extends SizedIcon {
	public SearchIcon(int inSize) {
		// The requested size is passed through CursorIcons.getIconPadding, and the result becomes
		// the size field.
		size = CursorIcons.getIconPadding(inSize);
	}

	@Override
	protected void paintGlyph(Graphics2D graph, boolean enabled) {
		GeneralPath s = null;
		LinkedList<AffineTransform> m_TransStack = new LinkedList<AffineTransform>();

		// ...Save the current transform ...
		m_TransStack.push(graph.getTransform());

		// .. Create and set a transform that scales the icon grid ..
		// .. to the actual bounds of this icon ..
		AffineTransform base = new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f);
		graph.transform(base);
		s = new GeneralPath();

		// Starting at the handle's end, the outline runs to the ring at (28.6, 27.01), then along
		// the outer arc to (10.45, 20.27); the step to (12.38, 19.73) and the inner arc back round
		// to (12.38, 14.27) leave the ring open on the left between those y values.
		s.moveTo(37.71f, 34.71f);
		s.curveTo(37.51f, 34.899998f, 37.26f, 35.0f, 37.0f, 35.0f);
		s.curveTo(36.74f, 35.0f, 36.49f, 34.9f, 36.29f, 34.71f);
		s.lineTo(28.6f, 27.009998f);
		s.curveTo(26.710001f, 28.269999f, 24.44f, 28.999998f, 22.0f, 28.999998f);
		s.curveTo(16.65f, 28.999998f, 11.91f, 25.409998f, 10.45f, 20.269999f);
		s.lineTo(12.38f, 19.729998f);
		s.curveTo(13.59f, 24.009998f, 17.54f, 26.999998f, 22.0f, 26.999998f);
		s.curveTo(27.51f, 26.999998f, 32.0f, 22.509998f, 32.0f, 16.999998f);
		s.curveTo(32.0f, 11.489998f, 27.51f, 6.999998f, 22.0f, 6.999998f);
		s.curveTo(17.54f, 6.999998f, 13.59f, 9.989998f, 12.38f, 14.269999f);
		s.lineTo(10.45f, 13.729999f);
		s.curveTo(11.91f, 8.589998f, 16.65f, 4.999999f, 22.0f, 4.999999f);
		s.curveTo(28.619999f, 4.999999f, 34.0f, 10.379999f, 34.0f, 17.0f);
		s.curveTo(34.0f, 20.46f, 32.53f, 23.58f, 30.18f, 25.77f);
		s.lineTo(37.71f, 33.29f);
		s.curveTo(38.1f, 33.68f, 38.1f, 34.32f, 37.71f, 34.71f);

		s.closePath();

		graph.setPaint(enabled ? baseIconColor : disabledIconColor);
		graph.fill(s);

		s = new GeneralPath();

		// The arrow's tip is at x 1.9, and its shaft runs from x 5.41 to 18 between y 16 and 18,
		// through the ring's left opening.
		s.moveTo(6.29f, 21.71f);
		s.lineTo(2.29f, 17.71f);
		s.curveTo(1.9f, 17.32f, 1.9f, 16.689999f, 2.29f, 16.3f);
		s.lineTo(6.29f, 12.299999f);
		s.lineTo(7.7f, 13.709999f);
		s.lineTo(5.41f, 15.999999f);
		s.lineTo(18.0f, 15.999999f);
		s.lineTo(18.0f, 18.0f);
		s.lineTo(5.41f, 18.0f);
		s.lineTo(7.7f, 20.29f);
		s.lineTo(6.29f, 21.7f);

		s.closePath();

		// When disabled, the arrow and the ring share disabledIconColor, so they are told apart
		// only by shape.
		graph.setPaint(enabled ? color : disabledIconColor);
		graph.fill(s);
		graph.setTransform((AffineTransform) m_TransStack.pop());
	}
}
