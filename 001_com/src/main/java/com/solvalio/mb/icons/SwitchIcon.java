/*
 * Paints three vertical sliders near x 8, 20 and 32, each a bar with a ring-shaped knob. Each
 * slider is one GeneralPath made of an outer contour and an inner loop. All three are filled with
 * the same paint under a 25.6x transform that is pushed first and restored last. The outer sliders
 * put their knobs near y 12.42 and the middle one near y 27.58, which staggers them.
 */
package com.solvalio.mb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class SwitchIcon extends BaseIcon {

	/**
	 * size is inherited and is set after super(), so it replaces whatever the parent constructor
	 * stored.
	 */
	public SwitchIcon(int inSize) {
		super();
		size = inSize;
	}

	@Override
	protected void paintGlyph(Graphics2D graph, boolean enabled) {
		LinkedList<AffineTransform> m_TransStack = new LinkedList<AffineTransform>();

		// ...Save the current transform ...
		m_TransStack.push(graph.getTransform());

		// .. Create and set a transform that scales the icon grid ..
		// .. to the actual bounds of this icon ..
		AffineTransform base = new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f);
		// Grid coordinates run from about 3 to 37, so the glyph covers roughly (76.8, 76.8) to
		// (947.2, 947.2) in the caller's space.
		graph.transform(base);
		
		
		GeneralPath s = new GeneralPath();

		// The outer contour goes up the bar's right side to its rounded top at y 3, down the left
		// side and round the knob's left half, down to the rounded foot at y 37, then back up
		// round the knob's right half.
		s.moveTo(32.95f, 7.47f);
		s.lineTo(32.95f, 3.9999998f);
		s.curveTo(32.95f, 3.4499998f, 32.5f, 2.9999998f, 31.95f, 2.9999998f);
		s.curveTo(31.400002f, 2.9999998f, 30.95f, 3.4499998f, 30.95f, 3.9999998f);
		s.lineTo(30.95f, 7.47f);
		s.curveTo(28.640001f, 7.93f, 26.890001f, 9.969999f, 26.890001f, 12.42f);
		s.curveTo(26.890001f, 14.870001f, 28.640001f, 16.91f, 30.95f, 17.369999f);
		s.lineTo(30.95f, 36.0f);
		s.curveTo(30.95f, 36.55f, 31.390001f, 37.0f, 31.95f, 37.0f);
		s.curveTo(32.510002f, 37.0f, 32.95f, 36.55f, 32.95f, 36.0f);
		s.lineTo(32.95f, 17.37f);
		s.curveTo(35.260002f, 16.910002f, 37.0f, 14.870001f, 37.0f, 12.420001f);
		s.curveTo(37.0f, 9.970001f, 35.26f, 7.9300013f, 32.95f, 7.470001f);
		s.closePath();
		// This inner loop runs opposite to the outer contour, so under GeneralPath's default
		// non-zero winding rule it is cut out of the fill and leaves the knob a ring; reversing
		// either loop would fill the hole.
		s.moveTo(32.95f, 15.29f);
		s.curveTo(32.64f, 15.41f, 32.3f, 15.47f, 31.95f, 15.47f);
		s.curveTo(31.600002f, 15.47f, 31.26f, 15.41f, 30.95f, 15.3f);
		s.curveTo(29.75f, 14.89f, 28.890001f, 13.75f, 28.890001f, 12.42f);
		s.curveTo(28.890001f, 11.09f, 29.750002f, 9.95f, 30.95f, 9.54f);
		s.curveTo(31.26f, 9.43f, 31.6f, 9.37f, 31.95f, 9.37f);
		s.curveTo(32.300003f, 9.37f, 32.64f, 9.43f, 32.95f, 9.55f);
		s.curveTo(34.14f, 9.95f, 35.0f, 11.09f, 35.0f, 12.42f);
		s.curveTo(35.0f, 13.75f, 34.14f, 14.89f, 32.95f, 15.29f);
		s.closePath();

		// This paint is set once and reused by the two later fills, so every slider gets the same
		// colour; the colour field is not used in this glyph.
		graph.setPaint(enabled ? baseIconColor : disabledIconColor);
		graph.fill(s);

		// The left slider repeats the same shape shifted to x 8, again built as an outer contour
		// plus an inner loop running the opposite way.
		s = new GeneralPath();
		s.moveTo(9.05f, 7.47f);
		s.lineTo(9.05f, 3.9999998f);
		s.curveTo(9.05f, 3.4499998f, 8.610001f, 2.9999998f, 8.05f, 2.9999998f);
		s.curveTo(7.49f, 2.9999998f, 7.05f, 3.4499998f, 7.05f, 3.9999998f);
		s.lineTo(7.05f, 7.47f);
		s.curveTo(4.7400002f, 7.93f, 3.0f, 9.969999f, 3.0f, 12.42f);
		s.curveTo(3.0f, 14.870001f, 4.74f, 16.91f, 7.05f, 17.369999f);
		s.lineTo(7.05f, 36.0f);
		s.curveTo(7.05f, 36.55f, 7.5f, 37.0f, 8.05f, 37.0f);
		s.curveTo(8.6f, 37.0f, 9.05f, 36.55f, 9.05f, 36.0f);
		s.lineTo(9.05f, 17.37f);
		s.curveTo(11.360001f, 16.910002f, 13.110001f, 14.870001f, 13.110001f, 12.420001f);
		s.curveTo(13.110001f, 9.970001f, 11.360001f, 7.9300013f, 9.050001f, 7.470001f);
		s.closePath();

		s.moveTo(9.05f, 15.3f);
		s.curveTo(8.74f, 15.41f, 8.400001f, 15.47f, 8.05f, 15.47f);
		s.curveTo(7.7f, 15.47f, 7.36f, 15.41f, 7.05f, 15.29f);
		s.curveTo(5.86f, 14.89f, 5.0f, 13.75f, 5.0f, 12.42f);
		s.curveTo(5.0f, 11.09f, 5.86f, 9.95f, 7.05f, 9.55f);
		s.curveTo(7.36f, 9.43f, 7.7000003f, 9.37f, 8.05f, 9.37f);
		s.curveTo(8.4f, 9.37f, 8.74f, 9.43f, 9.05f, 9.54f);
		s.curveTo(10.25f, 9.95f, 11.110001f, 11.09f, 11.110001f, 12.42f);
		s.curveTo(11.110001f, 13.75f, 10.250001f, 14.89f, 9.050001f, 15.3f);
		s.closePath();

		// No setPaint here, so this fill uses the paint chosen for the right slider.
		graph.fill(s);

		// The middle slider puts its knob low, centred near y 27.58, with the long part of the bar
		// above it from y 3 and the short part below it down to y 37.
		s = new GeneralPath();
		s.moveTo(20.95f, 22.63f);
		s.lineTo(20.95f, 4.0f);
		s.curveTo(20.95f, 3.45f, 20.5f, 3.0f, 19.95f, 3.0f);
		s.curveTo(19.400002f, 3.0f, 18.95f, 3.45f, 18.95f, 4.0f);
		s.lineTo(18.95f, 22.63f);
		s.curveTo(16.640001f, 23.089998f, 14.890001f, 25.13f, 14.890001f, 27.579998f);
		s.curveTo(14.890001f, 30.029997f, 16.640001f, 32.07f, 18.95f, 32.53f);
		s.lineTo(18.95f, 36.0f);
		s.curveTo(18.95f, 36.55f, 19.390001f, 37.0f, 19.95f, 37.0f);
		s.curveTo(20.51f, 37.0f, 20.95f, 36.55f, 20.95f, 36.0f);
		s.lineTo(20.95f, 32.53f);
		s.curveTo(23.26f, 32.07f, 25.0f, 30.029999f, 25.0f, 27.579998f);
		s.curveTo(25.0f, 25.129997f, 23.26f, 23.089998f, 20.95f, 22.629997f);
		s.closePath();

		s.moveTo(20.95f, 30.45f);
		s.curveTo(20.640001f, 30.570002f, 20.300001f, 30.630001f, 19.95f, 30.630001f);
		s.curveTo(19.6f, 30.630001f, 19.26f, 30.570002f, 18.95f, 30.460001f);
		s.curveTo(17.75f, 30.050001f, 16.890001f, 28.910002f, 16.890001f, 27.580002f);
		s.curveTo(16.890001f, 26.250002f, 17.750002f, 25.110003f, 18.95f, 24.7f);
		s.curveTo(19.26f, 24.59f, 19.6f, 24.53f, 19.95f, 24.53f);
		s.curveTo(20.300001f, 24.53f, 20.640001f, 24.59f, 20.95f, 24.710001f);
		s.curveTo(22.140001f, 25.11f, 23.0f, 26.25f, 23.0f, 27.580002f);
		s.curveTo(23.0f, 28.910004f, 22.14f, 30.050001f, 20.95f, 30.45f);
		s.closePath();

		graph.fill(s);

		// Restoring the saved transform, rather than applying an inverse scale, returns graph
		// exactly to the caller's transform even if it held a rotation or offset; the paint set
		// here stays on graph.
		graph.setTransform((AffineTransform) m_TransStack.pop());
	}
}
