/*
 * Paints a magnifier ring whose handle runs to the lower left, with a right-pointing arrow passing
 * through an opening on the ring's right side. Both shapes are filled under a 25.6x transform that
 * is saved before drawing and restored afterwards. The ring takes the base or disabled colour; the
 * arrow takes the colour field when enabled and the disabled colour otherwise.
 */
package com.solvalio.mb.icons;

import com.solvalio.pdf.dialogs.CursorIcons;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class SearchArrowIcon extends SizedIcon {
	public SearchArrowIcon(int inSize) {
		// Unlike the BaseIcon subclasses, this constructor makes no explicit super() call, and it
		// routes the requested size through CursorIcons.getIconPadding before storing it.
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
		// A grid point such as (37, 35) lands at (947.2, 896) in the caller's coordinates.
		graph.transform(base);
		s = new GeneralPath();

		// The outer arc runs from (29.55, 20.27) round the left side to (29.55, 13.73), and the
		// inner arc comes back, so the ring is a filled band left open on the right between y
		// 14.27 and 19.73; the handle branches off toward (3, 35).
		s.moveTo(27.62f, 19.73f);
		s.lineTo(29.550001f, 20.27f);
		s.curveTo(28.09f, 25.41f, 23.350002f, 29.0f, 18.0f, 29.0f);
		s.curveTo(15.559999f, 29.0f, 13.29f, 28.27f, 11.4f, 27.01f);
		s.lineTo(3.7099996f, 34.71f);
		s.curveTo(3.5099995f, 34.899998f, 3.2599995f, 35.0f, 2.9999995f, 35.0f);
		s.curveTo(2.7399995f, 35.0f, 2.4899995f, 34.9f, 2.2899995f, 34.71f);
		s.curveTo(1.8999995f, 34.32f, 1.8999995f, 33.68f, 2.2899995f, 33.29f);
		s.lineTo(9.82f, 25.77f);
		s.curveTo(7.47f, 23.58f, 6.0f, 20.460001f, 6.0f, 17.0f);
		s.curveTo(6.0f, 10.38f, 11.38f, 5.0f, 18.0f, 5.0f);
		s.curveTo(23.35f, 5.0f, 28.09f, 8.59f, 29.55f, 13.73f);
		s.lineTo(27.619999f, 14.2699995f);
		s.curveTo(26.41f, 9.99f, 22.46f, 6.9999995f, 18.0f, 6.9999995f);
		s.curveTo(12.49f, 6.9999995f, 8.0f, 11.49f, 8.0f, 17.0f);
		s.curveTo(8.0f, 22.51f, 12.49f, 27.0f, 18.0f, 27.0f);
		s.curveTo(22.46f, 27.0f, 26.41f, 24.01f, 27.619999f, 19.73f);

		s.closePath();

		graph.setPaint(enabled ? baseIconColor : disabledIconColor);
		graph.fill(s);

		s = new GeneralPath();

		// The arrow's shaft starts at x 22 and spans y 16.01 to 18.01, which lies inside the
		// ring's opening; its tip reaches x 38.1.
		s.moveTo(33.71f, 21.71f);
		s.lineTo(32.3f, 20.3f);
		s.lineTo(34.59f, 18.009998f);
		s.lineTo(22.0f, 18.009998f);
		s.lineTo(22.0f, 16.009998f);
		s.lineTo(34.59f, 16.009998f);
		s.lineTo(32.3f, 13.719998f);
		s.lineTo(33.71f, 12.3099985f);
		s.lineTo(37.71f, 16.309998f);
		s.curveTo(38.1f, 16.699997f, 38.1f, 17.329998f, 37.71f, 17.719997f);
		s.lineTo(33.71f, 21.719997f);

		s.closePath();

		graph.setPaint(enabled ? color : disabledIconColor);
		graph.fill(s);
		graph.setTransform((AffineTransform) m_TransStack.pop());
	}
}
