/*
 * Fills two curved outlines of similar form, the second lower and to the right of the first, each
 * in its own color when highlighted and both in disabledIconColor otherwise. The size passed in is
 * stored unchanged, with no padding step. Coordinates are written in a large space and shrunk by
 * 0.1 before filling, and the caller's transform is put back at the end.
 */
package com.solvalio.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class GlyphIcon extends BaseIcon {
	
	public GlyphIcon(int size) {
		this.size = size;
	}

	@Override
	protected void paintGlyph(Graphics2D g2, boolean highlighted) {
		LinkedList<AffineTransform> transforms = new LinkedList<>();
		// The entry transform is saved because g2.transform concatenates onto the current one.
		// Without the pop at the end, the 0.1 scale would carry into whatever the caller draws
		// next.
		transforms.push(g2.getTransform());
		
		// Scaling by 0.1 turns the largest coordinate used, 9921.2, into about 992.
		g2.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));
		
		GeneralPath path = new GeneralPath();
		path.moveTo(1816.0, 315.1);
		path.lineTo(7476.0, 315.1);
		path.lineTo(6941.6, 2209.1);
		path.lineTo(6754.8003, 2209.1);
		path.quadTo(6765.18, 2058.6, 6765.18, 1944.5001);
		path.quadTo(6765.18, 1404.9001, 6448.68, 1109.2002);
		path.quadTo(6131.68, 808.1002, 5379.68, 766.6002);
		path.lineTo(3812.6802, 6063.6);
		path.quadTo(3682.9802, 6504.6, 3682.9802, 6717.3003);
		path.quadTo(3682.9802, 6914.4004, 3843.7803, 7033.8003);
		path.quadTo(4004.5803, 7147.9004, 4497.4805, 7158.3003);
		path.lineTo(4451.4805, 7350.3003);
		path.lineTo(959.48047, 7350.3003);
		path.lineTo(1021.7405, 7158.3003);
		path.quadTo(1556.1405, 7158.3003, 1799.9404, 6961.2);
		path.quadTo(2043.7405, 6758.9004, 2246.1404, 6063.7);
		path.lineTo(3813.1404, 766.7002);
		path.quadTo(3003.8403, 792.6402, 2459.1404, 1119.5002);
		path.quadTo(1914.4404, 1446.3003, 1463.0404, 2208.5002);
		path.lineTo(1260.7404, 2208.5002);
		path.lineTo(1815.8403, 314.50024);
		path.closePath();
		
		// The first outline takes color and the second takes baseIconColor, so the two shapes can
		// differ only while highlighted.
		g2.setPaint(highlighted ? color : disabledIconColor);
		g2.fill(path);

		
		GeneralPath path2 = new GeneralPath();
		path2.moveTo(4524.0, 3299.0);
		path2.lineTo(9553.0, 3299.0);
		path2.lineTo(9011.0, 5057.0);
		path2.lineTo(8825.5, 5057.0);
		path2.quadTo(8918.27, 4671.3, 8918.27, 4368.5);
		path2.quadTo(8918.27, 4012.1, 8698.569, 3831.4);
		path2.quadTo(8532.569, 3694.7, 7844.0693, 3694.7);
		path2.lineTo(7321.5693, 3694.7);
		path2.lineTo(6012.5693, 8255.7);
		path2.quadTo(5763.5693, 9115.101, 5763.5693, 9315.7);
		path2.quadTo(5763.5693, 9501.2, 5919.7695, 9623.3);
		path2.quadTo(6075.9697, 9740.5, 6471.5693, 9740.5);
		path2.lineTo(6696.1694, 9740.5);
		path2.lineTo(6637.5796, 9921.2);
		path2.lineTo(3756.5796, 9921.2);
		path2.lineTo(3810.2896, 9740.5);
		path2.lineTo(3937.2896, 9740.5);
		path2.quadTo(4318.1895, 9740.5, 4523.1895, 9618.4);
		path2.quadTo(4664.7896, 9535.391, 4777.0894, 9320.5);
		path2.quadTo(4894.2896, 9100.8, 5099.389, 8397.6);
		path2.lineTo(6471.389, 3695.5996);
		path2.lineTo(6075.889, 3695.5996);
		path2.quadTo(5504.5894, 3695.5996, 5152.9893, 3842.0996);
		path2.quadTo(4806.289, 3988.5996, 4591.4893, 4266.8994);
		path2.quadTo(4376.6895, 4545.199, 4239.889, 5057.8994);
		path2.lineTo(4059.1892, 5057.8994);
		path2.lineTo(4523.0894, 3299.8994);
		path2.closePath();
		// Filled after the first outline, so this color shows on top wherever the two overlap.
		g2.setPaint(highlighted ? baseIconColor : disabledIconColor);
		g2.fill(path2);

		g2.setTransform(transforms.pop());
	}
}
