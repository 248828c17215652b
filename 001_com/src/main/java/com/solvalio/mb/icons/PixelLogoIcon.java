/*
 * Paints a blocky stepped figure: a white body and a black rim, both built from axis-aligned
 * segments on a 640-unit grid and scaled by 0.1. Its colors are fixed, so iRollover and the
 * inherited color fields have no effect. The caller's transform is saved first and restored after
 * both fills.
 */
package com.solvalio.mb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class PixelLogoIcon extends ProgressBuffer {

	@Override
	protected int getChunkSize() {
		// Fixed value consumed by ProgressBuffer.
		return 10240;
	}

	public PixelLogoIcon(int iSize) {
		// Only size is set; the paint uses Color.WHITE and Color.BLACK.
		size = iSize;
	}

	@Override
	protected void paintGlyph(Graphics2D iG2D, boolean iRollover) {
		LinkedList<AffineTransform> ll = new LinkedList<>();
		ll.push(iG2D.getTransform());
		// Scaling by 0.1 maps the 0..10240 design range to 0..1024, the same span the other icons
		// reach (25.6 × 40, 51.2 × 20); one 640-unit step becomes 64.
		iG2D.transform(new AffineTransform(0.1f, 0.0f, 0.0f, 0.1f, 0.0f, 0.0f));

		GeneralPath path = new GeneralPath();
		// This path is the body's outline, starting and ending on the bottom edge y=10240; it is
		// filled white first.
		path.moveTo(3840, 10240);
		path.lineTo(3840, 8960);
		path.lineTo(3200, 8960);
		path.lineTo(3200, 8320);
		path.lineTo(2560, 8320);
		path.lineTo(2560, 7680);
		path.lineTo(1920, 7680);
		path.lineTo(1920, 6400);
		path.lineTo(3200, 6400);
		path.lineTo(3200, 5120);
		path.lineTo(2560, 5120);
		path.lineTo(2560, 3840);
		path.lineTo(3840, 3840);
		path.lineTo(3840, 4480);
		path.lineTo(4480, 4480);
		path.lineTo(4480, 3840);
		path.lineTo(5760, 3840);
		path.lineTo(5760, 4480);
		path.lineTo(6400, 4480);
		path.lineTo(6400, 3840);
		path.lineTo(7680, 3840);
		path.lineTo(7680, 5120);
		path.lineTo(8320, 5120);
		path.lineTo(8320, 4480);
		path.lineTo(8960, 4480);
		path.lineTo(8960, 7040);
		path.lineTo(8320, 7040);
		path.lineTo(8320, 8320);
		path.lineTo(7680, 8320);
		path.lineTo(7680, 10240);
		path.closePath();

		iG2D.setPaint(Color.WHITE);
		iG2D.fill(path);

		// This path first retraces the body's outline, then returns along a contour one step
		// further out, e.g. the left side moves from x=1920 to 1280, so the fill covers only the
		// ring between them. Both ends meet the bottom edge, so the rim is open at the bottom.
		path = new GeneralPath();
		path.moveTo(3840, 10240);
		path.lineTo(3840, 8960);
		path.lineTo(3200, 8960);
		path.lineTo(3200, 8320);
		path.lineTo(2560, 8320);
		path.lineTo(2560, 7680);
		path.lineTo(1920, 7680);
		path.lineTo(1920, 6400);
		path.lineTo(3200, 6400);
		path.lineTo(3200, 5120);
		path.lineTo(2560, 5120);
		path.lineTo(2560, 3840);
		path.lineTo(3840, 3840);
		path.lineTo(3840, 4480);
		path.lineTo(4480, 4480);
		path.lineTo(4480, 3840);
		path.lineTo(5760, 3840);
		path.lineTo(5760, 4480);
		path.lineTo(6400, 4480);
		path.lineTo(6400, 3840);
		path.lineTo(7680, 3840);
		path.lineTo(7680, 5120);
		path.lineTo(8320, 5120);
		path.lineTo(8320, 4480);
		path.lineTo(8960, 4480);
		path.lineTo(8960, 7040);
		path.lineTo(8320, 7040);
		path.lineTo(8320, 8320);
		path.lineTo(7680, 8320);
		path.lineTo(7680, 10240);
		path.lineTo(8320, 10240);
		path.lineTo(8320, 8320);
		path.lineTo(8960, 8320);
		path.lineTo(8960, 7040);
		path.lineTo(9600, 7040);
		path.lineTo(9600, 4480);
		path.lineTo(8960, 4480);
		path.lineTo(8960, 3840);
		path.lineTo(7680, 3840);
		path.lineTo(7680, 3200);
		path.lineTo(6400, 3200);
		path.lineTo(6400, 3840);
		path.lineTo(5760, 3840);
		path.lineTo(5760, 3200);
		path.lineTo(4480, 3200);
		path.lineTo(4480, 3840);
		path.lineTo(3840, 3840);
		path.lineTo(3840, 3200);
		path.lineTo(2560, 3200);
		path.lineTo(2560, 3840);
		path.lineTo(1920, 3840);
		path.lineTo(1920, 5120);
		path.lineTo(2560, 5120);
		path.lineTo(2560, 5760);
		path.lineTo(1920, 5760);
		path.lineTo(1920, 6400);
		path.lineTo(1280, 6400);
		path.lineTo(1280, 7680);
		path.lineTo(1920, 7680);
		path.lineTo(1920, 8320);
		path.lineTo(2560, 8320);
		path.lineTo(2560, 8960);
		path.lineTo(3200, 8960);
		path.lineTo(3200, 10240);
		path.closePath();

		// Painted after the white body, so the ring is drawn over their shared edge.
		iG2D.setPaint(Color.BLACK);
		iG2D.fill(path);

		iG2D.setTransform(ll.pop());
	}
}
