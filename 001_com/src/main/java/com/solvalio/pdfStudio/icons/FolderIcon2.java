/*
 * Paints a two-layer folder glyph; the constructor only stores the requested size in the inherited
 * size field. paintGlyph saves the caller's transform and scales by 0.1, so path coordinates up to
 * 9600 land near 960. It then fills the back shape and then the front shape, and restores the
 * saved transform.
 */
package com.solvalio.pdfStudio.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class FolderIcon2 extends BaseIcon {
	public FolderIcon2(int iSize) {
		super();
		size = iSize;
	}

	@Override
	protected void paintGlyph(Graphics2D g, boolean acrobatLook) {

		// The incoming transform is pushed here so the final setTransform can hand the caller back
		// exactly what it had, undoing the 0.1 scale.
		LinkedList<AffineTransform> ll = new LinkedList<AffineTransform>();
		ll.push(g.getTransform());
		AffineTransform at = new AffineTransform(.1f, 0, 0, 0.1f, 0, 0);
		g.transform(at);

		// back
		GeneralPath gp = new GeneralPath();

		// Back layer: a tall shape between x 3200 and 5760 whose bottom edge rises to a notch
		// centred on x 4480 (448 after scaling); it is filled first, so the front layer paints
		// over it wherever they overlap.
		gp.moveTo(5120f, 1600f);
		gp.curveTo(5440f, 1600f, 5760f, 1920f, 5760f, 2240f);
		gp.lineTo(5760f, 6080f);
		gp.curveTo(5760f, 6142f, 5727f, 6195f, 5672f, 6223f);
		gp.curveTo(5616f, 6251f, 5554f, 6245f, 5504f, 6208f);
		gp.lineTo(4672f, 5584f);
		gp.curveTo(4556f, 5497f, 4403f, 5497f, 4288f, 5584f);
		gp.lineTo(3456f, 6208f);
		gp.curveTo(3406f, 6245f, 3344f, 6251f, 3288f, 6223f);
		gp.curveTo(3233f, 6195f, 3200f, 6142f, 3200f, 6080f);
		gp.lineTo(3200f, 2560f);
		gp.curveTo(3200f, 2384f, 3056f, 2200f, 2880f, 2214f);
		gp.lineTo(2560f, 2240f);
		gp.lineTo(2560f, 1894f);
		gp.curveTo(2560f, 1718f, 2704f, 1572f, 2880f, 1574f);
		gp.lineTo(5120f, 1600f);
		gp.closePath();

		// In monochrome mode the back uses the inherited color, otherwise the fixed RGB value
		// 0x76A797.
		g.setPaint(isMonochrome() ? color : new Color(0x76A797));
		g.fill(gp);

		// front
		gp = new GeneralPath();

		gp.moveTo(8320, 9600);
		gp.curveTo(8673, 9600, 8960, 9313, 8960, 8960);
		gp.curveTo(8960, 7040, 8960, 5120, 8960, 3200);
		gp.curveTo(8960, 2847, 8673, 2560, 8320, 2560);
		gp.lineTo(8320, 2560);
		gp.curveTo(7573, 2561, 6827, 2561, 6080, 2561);
		gp.lineTo(6080, 6054);
		gp.curveTo(6080, 6238, 5979, 6402, 5815, 6484);
		gp.curveTo(5651, 6565, 5459, 6548, 5312, 6438);
		gp.lineTo(4480, 5814);
		gp.curveTo(4480, 5814, 4480, 5814, 4480, 5814);
		gp.curveTo(4480, 5814, 4480, 5814, 4480, 5814);
		gp.lineTo(3648, 6438);
		gp.curveTo(3501, 6548, 3309, 6565, 3145, 6484);
		gp.curveTo(2981, 6402, 2880, 6238, 2880, 6054);
		gp.lineTo(2880, 2560);
		gp.lineTo(2560, 2560);
		gp.curveTo(2207, 2560, 1920, 2273, 1920, 1920);
		gp.curveTo(1920, 1567, 2207, 1280, 2560, 1280);
		gp.lineTo(8000, 1280);
		gp.curveTo(8177, 1280, 8320, 1423, 8320, 1600);
		gp.lineTo(8320, 2240);
		gp.lineTo(8320, 2240);
		gp.curveTo(8557, 2240, 8783, 2326, 8960, 2485);
		gp.lineTo(8960, 1280);
		gp.curveTo(8960, 918, 8673, 635, 8320, 640);
		gp.curveTo(6400, 640, 4480, 640, 2560, 640);
		gp.curveTo(1853, 640, 1280, 1213, 1280, 1920);
		gp.lineTo(1280, 8320);
		gp.curveTo(1280, 9027, 1853, 9600, 2560, 9600);
		gp.lineTo(8320, 9600);
		gp.closePath();

		// The front layer takes baseIconColor whether or not the icon is monochrome.
		g.setPaint(baseIconColor);
		g.fill(gp);

		g.setTransform(ll.pop());

	}

}
