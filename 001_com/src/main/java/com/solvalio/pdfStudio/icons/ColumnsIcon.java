/*
 * Paints a glyph of four comma-like marks, each a rounded square with a curved tail, in a single
 * paint. paintGlyph saves the caller's transform, scales drawing by 0.1, and fills the four paths
 * in turn. The upper pair sits at the top right and the lower pair is the same outline turned half
 * a turn at the bottom left. At the end it puts the saved transform back, so the scale does not
 * carry over to later painting on the same Graphics2D.
 */
package com.solvalio.pdfStudio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class ColumnsIcon extends BaseIcon
{

   /**
    * Constructor for the glyph.
    */
   public ColumnsIcon(int size)
   {
      // Only records size in the inherited field; paintGlyph never reads it, so the paths below
      // are the same for every size.
      this.size = size;
   }

	@Override
	protected void paintGlyph(Graphics2D g, boolean enabled)
	{
		// Used as a one-entry stack: the caller's transform is pushed here and popped after the
		// last fill, so it is restored after all four shapes.
		LinkedList<AffineTransform> transformStack = new LinkedList<AffineTransform>();
		transformStack.push(g.getTransform());
		// Scales both axes by 0.1 with no shift or rotation, so path coordinates are in tenths:
		// the right edge at 9600 lands at 960 and the left edge at 648 lands at 64.8.
		g.transform(new AffineTransform(0.100000F, 0.000000F, 0.000000F, 0.100000F, 0.000000F, 0.000000F));

		// Top right mark: a rounded square from (7688, 1280) to (9600, 3192) with corner radius
		// 320 (8008 - 7688), whose tail curves down from the right side to about y 5089.
		GeneralPath path = new GeneralPath();
		path.moveTo(9280.000000, 1280.000000);
		path.lineTo(8008.000000, 1280.000000);
		path.curveTo(7832.000000, 1280.000000, 7688.000000, 1424.000000, 7688.000000, 1600.000000);
		path.lineTo(7688.000000, 2872.000000);
		path.curveTo(7688.000000, 3048.000000, 7832.000000, 3192.000000, 8008.000000, 3192.000000);
		path.lineTo(8644.000000, 3192.000000);
		path.curveTo(8644.000000, 3478.000000, 8644.000000, 4019.000000, 7957.000000, 4129.000000);
		path.curveTo(7801.000000, 4154.000000, 7688.000000, 4286.000000, 7688.000000, 4444.000000);
		path.lineTo(7688.000000, 4770.000000);
		path.curveTo(7688.000000, 4864.000000, 7723.000000, 4944.000000, 7792.000000, 5007.000000);
		path.curveTo(7862.000000, 5070.000000, 7945.000000, 5098.000000, 8038.000000, 5089.000000);
		path.curveTo(9600.000000, 4941.000000, 9600.000000, 3788.000000, 9600.000000, 3192.000000);
		path.lineTo(9600.000000, 1600.000000);
		path.curveTo(9600.000000, 1424.000000, 9456.000000, 1280.000000, 9280.000000, 1280.000000);
		path.closePath();
		// Set once and reused by the three fills below, so all four shapes share one paint
		// whichever order they are filled in: baseIconColor, or disabledIconColor when disabled.
		g.setPaint(enabled ? baseIconColor : disabledIconColor);
		g.fill(path);

		// Same outline as the first mark moved left by 2560 (9280 becomes 6720, 7688 becomes
		// 5128), giving the second mark of the upper pair.
		path = new GeneralPath();
		path.moveTo(6720.000000, 1280.000000);
		path.lineTo(5448.000000, 1280.000000);
		path.curveTo(5272.000000, 1280.000000, 5128.000000, 1424.000000, 5128.000000, 1600.000000);
		path.lineTo(5128.000000, 2872.000000);
		path.curveTo(5128.000000, 3048.000000, 5272.000000, 3192.000000, 5448.000000, 3192.000000);
		path.lineTo(6084.000000, 3192.000000);
		path.curveTo(6084.000000, 3478.000000, 6084.000000, 4019.000000, 5397.000000, 4129.000000);
		path.curveTo(5241.000000, 4154.000000, 5128.000000, 4286.000000, 5128.000000, 4444.000000);
		path.lineTo(5128.000000, 4770.000000);
		path.curveTo(5128.000000, 4864.000000, 5163.000000, 4944.000000, 5232.000000, 5007.000000);
		path.curveTo(5302.000000, 5070.000000, 5385.000000, 5098.000000, 5478.000000, 5089.000000);
		path.curveTo(7040.000000, 4941.000000, 7040.000000, 3788.000000, 7040.000000, 3192.000000);
		path.lineTo(7040.000000, 1600.000000);
		path.curveTo(7040.000000, 1424.000000, 6896.000000, 1280.000000, 6720.000000, 1280.000000);
		path.closePath();
		g.fill(path);

		// Lower pair: the upper outlines turned half a turn about roughly (5124, 5120), so the
		// square sits at the bottom and the tail rises; this one matches the second mark, with
		// 6720 going to 3528 and 1280 going to 8960.
		path = new GeneralPath();
		path.moveTo(3528.000000, 8960.000000);
		path.lineTo(4800.000000, 8960.000000);
		path.curveTo(4976.000000, 8960.000000, 5120.000000, 8816.000000, 5120.000000, 8640.000000);
		path.lineTo(5120.000000, 7368.000000);
		path.curveTo(5120.000000, 7192.000000, 4976.000000, 7048.000000, 4800.000000, 7048.000000);
		path.lineTo(4164.000000, 7048.000000);
		path.curveTo(4164.000000, 6762.000000, 4164.000000, 6221.000000, 4851.000000, 6111.000000);
		path.curveTo(5007.000000, 6086.000000, 5120.000000, 5954.000000, 5120.000000, 5796.000000);
		path.lineTo(5120.000000, 5470.000000);
		path.curveTo(5120.000000, 5376.000000, 5084.000000, 5296.000000, 5015.000000, 5233.000000);
		path.curveTo(4946.000000, 5170.000000, 4863.000000, 5142.000000, 4770.000000, 5151.000000);
		path.curveTo(3208.000000, 5299.000000, 3208.000000, 6452.000000, 3208.000000, 7048.000000);
		path.lineTo(3208.000000, 8640.000000);
		path.curveTo(3208.000000, 8816.000000, 3352.000000, 8960.000000, 3528.000000, 8960.000000);
		path.closePath();
		g.fill(path);

		// Third mark moved left by the same 2560 (3528 becomes 968), so the lower pair keeps the
		// spacing of the upper pair and matches the first mark turned round.
		path = new GeneralPath();
		path.moveTo(968.000000, 8960.000000);
		path.lineTo(2240.000000, 8960.000000);
		path.curveTo(2416.000000, 8960.000000, 2560.000000, 8816.000000, 2560.000000, 8640.000000);
		path.lineTo(2560.000000, 7368.000000);
		path.curveTo(2560.000000, 7192.000000, 2416.000000, 7048.000000, 2240.000000, 7048.000000);
		path.lineTo(1604.000000, 7048.000000);
		path.curveTo(1604.000000, 6762.000000, 1604.000000, 6221.000000, 2291.000000, 6111.000000);
		path.curveTo(2447.000000, 6086.000000, 2560.000000, 5954.000000, 2560.000000, 5796.000000);
		path.lineTo(2560.000000, 5470.000000);
		path.curveTo(2560.000000, 5376.000000, 2524.000000, 5296.000000, 2455.000000, 5233.000000);
		path.curveTo(2386.000000, 5170.000000, 2303.000000, 5142.000000, 2210.000000, 5151.000000);
		path.curveTo(648.000000, 5299.000000, 648.000000, 6452.000000, 648.000000, 7048.000000);
		path.lineTo(648.000000, 8640.000000);
		path.curveTo(648.000000, 8816.000000, 792.000000, 8960.000000, 968.000000, 8960.000000);
		path.closePath();
		g.fill(path);
		// Restores the transform saved at the start; without it the 0.1 scale would stay on g for
		// whatever is painted next.
		g.setTransform(transformStack.pop());
	}
}
