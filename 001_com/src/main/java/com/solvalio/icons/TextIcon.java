/*
 * Paints one filled glyph outline through two stacked transforms, using color when enabled and
 * disabledIconColor otherwise.
 */
package com.solvalio.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class TextIcon extends BaseIcon {
	
	public TextIcon(int nSize) {
		size = nSize;
	}

	@Override
	protected void paintGlyph(Graphics2D g2, boolean isEnabled) {
		LinkedList<AffineTransform> xforms = new LinkedList<AffineTransform>();
		
		xforms.push(g2.getTransform());
		// The first transform scales the path by 0.1, so its coordinates of roughly 690 to 9270
		// land at about 69 to 927.
		g2.transform(new AffineTransform(0.100000f, 0f, 0f, 0.100000f,0f,0f));
		
		xforms.push(g2.getTransform());
		// This transform is concatenated after the scale, so the shift of 142.5 and 14.39 is in
		// path units and moves the glyph by 14.25 and about 1.44 units in the outer space.
		g2.transform(new AffineTransform(1f, 0f, 0f, 1f,142.5f,14.39f));
		
		GeneralPath textPath = new GeneralPath();
		
		textPath.moveTo(5547.0, 1614.0);
		textPath.lineTo(4677.2, 4583.0);
		textPath.quadTo(5564.3003, 4571.4, 5831.2, 4513.42);
		textPath.quadTo(6266.1, 4426.44, 6619.8003, 4148.12);
		textPath.quadTo(6973.5005, 3864.02, 7211.2, 3365.32);
		textPath.lineTo(7437.3003, 3365.32);
		textPath.lineTo(6538.6, 6467.3203);
		textPath.lineTo(6306.7, 6467.3203);
		textPath.quadTo(6364.68, 6165.8203, 6364.68, 5986.0205);
		textPath.quadTo(6364.68, 5626.5205, 6213.8804, 5412.0205);
		textPath.quadTo(6068.8804, 5197.5205, 5836.9805, 5122.1206);
		textPath.quadTo(5605.0806, 5040.9404, 4560.9805, 5017.7207);
		textPath.lineTo(3853.5806, 7470.7207);
		textPath.lineTo(3714.3806, 7963.6206);
		textPath.quadTo(3685.3906, 8108.6206, 3685.3906, 8247.721);
		textPath.quadTo(3685.3906, 8450.621, 3760.7705, 8566.621);
		textPath.quadTo(3841.9504, 8682.621, 4015.8706, 8752.121);
		textPath.quadTo(4189.8706, 8815.901, 4676.8706, 8821.701);
		textPath.lineTo(4613.091, 9036.201);
		textPath.lineTo(688.0908, 9036.201);
		textPath.lineTo(751.87085, 8821.701);
		textPath.quadTo(1320.0708, 8821.701, 1581.0708, 8613.001);
		textPath.quadTo(1841.9708, 8398.501, 2050.7708, 7685.301);
		textPath.lineTo(3453.7708, 2871.3008);
		textPath.quadTo(3674.7708, 2111.3008, 3685.7708, 1897.3008);
		textPath.quadTo(3674.7708, 1694.3008, 3500.7708, 1555.3008);
		textPath.quadTo(3326.7708, 1410.3008, 2787.7708, 1387.3008);
		textPath.lineTo(2845.7507, 1172.8008);
		textPath.lineTo(9270.751, 1172.8008);
		textPath.lineTo(8743.151, 3248.8008);
		textPath.lineTo(8528.651, 3248.8008);
		textPath.quadTo(8493.861, 2599.401, 8325.751, 2286.3008);
		textPath.quadTo(8157.551, 1967.4008, 7769.151, 1793.4008);
		textPath.quadTo(7386.4507, 1613.7008, 6540.151, 1613.7008);
		textPath.lineTo(5548.651, 1613.7008);

		textPath.closePath();
		
		g2.setPaint(isEnabled ? color : disabledIconColor);

		g2.fill(textPath);

		// The first pop restores only the scaled but unshifted state. The second pop is what
		// returns g2 to the caller's original transform; without it g2 would stay scaled by 0.1.
		AffineTransform xform = xforms.pop();
		g2.setTransform(xform);
		
		xform = xforms.pop();
		g2.setTransform(xform);
	}
}
