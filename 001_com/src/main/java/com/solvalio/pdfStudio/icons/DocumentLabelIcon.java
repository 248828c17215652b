/*
 * Paints a cover outline with an A-shaped and a Z-shaped letter cut out of it, as one path filled
 * once with color. The design coordinates run to 9600 and are scaled by 0.1, so 10240 would map to
 * 1024, the same span the 40 × 25.6 icons reach. The caller's transform is saved first and
 * restored last.
 */
package com.solvalio.pdfStudio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class DocumentLabelIcon extends BaseIcon {

	public DocumentLabelIcon(int size) {
		this.size = size;
	}

	@Override
	protected void paintGlyph(Graphics2D g, boolean enabled) {
		LinkedList<AffineTransform> tq = new LinkedList<AffineTransform>();
		tq.push(g.getTransform());
		g.transform(new AffineTransform(0.1f, 0.0f, 0.0f, 0.1f, 0.0f, 0.0f));

		GeneralPath glyph = new GeneralPath();
		glyph.moveTo(8320.0, 9600.0);
		glyph.curveTo(8673.0, 9600.0, 8960.0, 9313.0, 8960.0, 8960.0);
		glyph.curveTo(8960.0, 7040.0, 8960.0, 5120.0, 8960.0, 3200.0);
		glyph.curveTo(8960.0, 2847.0, 8673.0, 2560.0, 8320.0, 2560.0);
		glyph.lineTo(2560.0, 2560.0);
		glyph.curveTo(2207.0, 2560.0, 1920.0, 2273.0, 1920.0, 1920.0);
		glyph.curveTo(1920.0, 1567.0, 2207.0, 1280.0, 2560.0, 1280.0);
		glyph.lineTo(8000.0, 1280.0);
		glyph.curveTo(8177.0, 1280.0, 8320.0, 1423.0, 8320.0, 1600.0);
		glyph.lineTo(8320.0, 2240.0);
		glyph.curveTo(8557.0, 2240.0, 8783.0, 2326.0, 8960.0, 2485.0);
		glyph.lineTo(8960.0, 1280.0);
		glyph.curveTo(8960.0, 918.0, 8673.0, 635.0, 8320.0, 640.0);
		glyph.curveTo(6400.0, 640.0, 4480.0, 640.0, 2560.0, 640.0);
		glyph.curveTo(1853.0, 640.0, 1280.0, 1213.0, 1280.0, 1920.0);
		glyph.lineTo(1280.0, 8320.0);
		glyph.curveTo(1280.0, 9027.0, 1853.0, 9600.0, 2560.0, 9600.0);
		glyph.lineTo(8320.0, 9600.0);
		glyph.closePath();
		// This is the A's counter triangle, wound the same way as the cover. Inside the cut-out A,
		// the winding counts are cover +1, A −1 and counter +1, so this area is filled again.
		glyph.moveTo(3214.0, 5760.0);
		glyph.lineTo(4466.0, 5760.0);
		glyph.curveTo(4426.0, 5316.0, 4302.0, 4886.0, 4119.0, 4480.0);
		glyph.lineTo(3561.0, 4480.0);
		glyph.curveTo(3378.0, 4886.0, 3254.0, 5316.0, 3214.0, 5760.0);
		glyph.closePath();
		// The A outline is wound against the cover, so its interior is knocked out. The crossbar
		// sits at y 6400 and the legs end at y 7040.
		glyph.moveTo(4480.0, 6400.0);
		glyph.lineTo(3200.0, 6400.0);
		glyph.lineTo(3200.0, 7040.0);
		glyph.lineTo(2560.0, 7040.0);
		glyph.lineTo(2560.0, 6080.0);
		glyph.curveTo(2560.0, 5354.0, 2752.0, 4664.0, 3075.0, 4017.0);
		glyph.curveTo(3131.0, 3906.0, 3243.0, 3841.0, 3360.0, 3841.0);
		glyph.lineTo(4320.0, 3841.0);
		glyph.curveTo(4437.0, 3841.0, 4549.0, 3906.0, 4605.0, 4017.0);
		glyph.curveTo(4928.0, 4664.0, 5120.0, 5354.0, 5120.0, 6080.0);
		glyph.lineTo(5120.0, 7040.0);
		glyph.lineTo(4480.0, 7040.0);
		glyph.lineTo(4480.0, 6400.0);
		glyph.closePath();
		// The Z stroke is also wound against the cover and so is cut out: its top bar spans y 5120
		// to 5760 and its bottom bar y 7680 to 8320, joined by the diagonal.
		glyph.moveTo(5760.0, 7680.0);
		glyph.curveTo(5760.0, 7598.0, 5791.0, 7516.0, 5854.0, 7454.0);
		glyph.lineTo(7548.0, 5760.0);
		glyph.lineTo(5760.0, 5760.0);
		glyph.lineTo(5760.0, 5120.0);
		glyph.lineTo(8320.0, 5120.0);
		glyph.lineTo(8320.0, 5760.0);
		glyph.curveTo(8320.0, 5842.0, 8289.0, 5924.0, 8226.0, 5986.0);
		glyph.lineTo(6533.0, 7680.0);
		glyph.lineTo(8320.0, 7680.0);
		glyph.lineTo(8320.0, 8320.0);
		glyph.lineTo(5760.0, 8320.0);
		glyph.lineTo(5760.0, 7680.0);
		glyph.closePath();
		g.setPaint(color);
		g.fill(glyph);

		g.setTransform(tq.pop());
	}

}
