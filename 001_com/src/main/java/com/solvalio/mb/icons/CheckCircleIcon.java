/*
 * Paints a check mark over an open ring under a 25.6 scale that is undone at the end. Both are
 * filled in the base color, or in the disabled color when disabled. The ring's gap in the upper
 * right is where the check's long stroke reaches out past the ring.
 */
package com.solvalio.mb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class CheckCircleIcon extends BaseIcon {

	public CheckCircleIcon(int size) {
		super();
		this.size = size;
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
		GeneralPath gp2 = new GeneralPath();
		// The ring is one closed outline. It traces the outer arc of radius 17 around (20, 20), a
		// rounded cap at each end of the gap, and the inner arc of radius 15. That leaves a band 2
		// units wide, which is 51.2 after scaling.
		gp2.moveTo(20.0f, 37.0f);
		gp2.curveTo(10.63f, 37.0f, 3.0f, 29.369999f, 3.0f, 20.0f);
		gp2.curveTo(3.0f, 10.630001f, 10.63f, 3.0f, 20.0f, 3.0f);
		gp2.curveTo(22.96f, 3.0f, 25.89f, 3.78f, 28.46f, 5.26f);
		gp2.curveTo(28.939999f, 5.53f, 29.099998f, 6.15f, 28.83f, 6.6200004f);
		gp2.curveTo(28.55f, 7.1000004f, 27.94f, 7.26f, 27.46f, 6.9900002f);
		gp2.curveTo(25.189999f, 5.6900005f, 22.609999f, 5.0f, 19.99f, 5.0f);
		gp2.curveTo(11.719999f, 5.0f, 4.99f, 11.73f, 4.99f, 20.0f);
		gp2.curveTo(4.99f, 28.27f, 11.719999f, 35.0f, 19.99f, 35.0f);
		gp2.curveTo(28.26f, 35.0f, 34.989998f, 28.27f, 34.989998f, 20.0f);
		gp2.curveTo(34.989998f, 18.75f, 34.829998f, 17.5f, 34.519997f, 16.29f);
		gp2.curveTo(34.379997f, 15.750001f, 34.709995f, 15.210001f, 35.239998f, 15.070001f);
		gp2.curveTo(35.769997f, 14.93f, 36.32f, 15.26f, 36.46f, 15.790001f);
		gp2.curveTo(36.809998f, 17.160002f, 36.989998f, 18.580002f, 36.989998f, 20.0f);
		gp2.curveTo(36.989998f, 29.369999f, 29.359997f, 37.0f, 19.989998f, 37.0f);
		gp2.closePath();
		g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
		g2d.fill(gp2);
		
		GeneralPath gp3 = new GeneralPath();
		gp3.moveTo(20.15f, 24.0f);
		gp3.curveTo(19.89f, 24.0f, 19.64f, 23.9f, 19.44f, 23.71f);
		gp3.lineTo(13.290001f, 17.56f);
		gp3.curveTo(12.900001f, 17.17f, 12.900001f, 16.539999f, 13.290001f, 16.15f);
		gp3.curveTo(13.680001f, 15.76f, 14.310001f, 15.759999f, 14.700001f, 16.15f);
		gp3.lineTo(20.150002f, 21.599998f);
		gp3.lineTo(33.29f, 8.459998f);
		gp3.curveTo(33.68f, 8.069998f, 34.31f, 8.069998f, 34.7f, 8.459998f);
		gp3.curveTo(35.09f, 8.849998f, 35.09f, 9.479998f, 34.7f, 9.869998f);
		gp3.lineTo(20.85f, 23.719997f);
		gp3.curveTo(20.65f, 23.919998f, 20.4f, 24.009998f, 20.140001f, 24.009998f);
		gp3.closePath();
		
		// No setPaint comes between the two fills, so the check takes the same paint as the ring.
		g2d.fill(gp3);
		// Restores the caller's transform; every fill above must come before this line to get the
		// 25.6 scale.
		g2d.setTransform(stack.pop());
	}

}
