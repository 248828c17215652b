/*
 * Draws a grid of small filled rectangles inside a square-cornered frame, on a drawing grid scaled
 * by 0.1. The cells are filled first with color and the frame afterwards with baseIconColor. The
 * caller's transform is pushed before scaling and popped at the end.
 */
package com.solvalio.pdfStudio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class TableGridIcon extends BaseIcon {

	public TableGridIcon(int size) {
		super();
		this.size = size;
	}

	@Override
	protected void paintGlyph(Graphics2D icong2d, boolean enabled) {
		LinkedList<AffineTransform> gstack = new LinkedList<AffineTransform>();
		gstack.push(icong2d.getTransform());
		// A scale of 0.1 makes each unit a tenth: the frame's outer edge at x 8960 lands at 896,
		// and each 640-unit cell edge becomes 64.
		AffineTransform scaleTF = new AffineTransform(0.1f, 0.0f, 0.0f, 0.1f, 0.0f, 0.0f);
		icong2d.transform(scaleTF);

		GeneralPath path = new GeneralPath();
		// Twenty rectangles in five rows, each 640 tall, with row tops at y 2240, 3520, 4800, 6080
		// and 7360, spaced 1280 apart. Every row has a 640-wide cell from x 7040 to 7680, plus
		// three cells of varying width between x 2560 and 5760.
		path.moveTo(7040.0, 2240.0);
		path.lineTo(7680.0, 2240.0);
		path.lineTo(7680.0, 2880.0);
		path.lineTo(7040.0, 2880.0);
		path.closePath();
		path.moveTo(2560.0, 7360.0);
		path.lineTo(3580.0, 7360.0);
		path.lineTo(3580.0, 8000.0);
		path.lineTo(2560.0, 8000.0);
		path.closePath();
		path.moveTo(3840.0, 7360.0);
		path.lineTo(4320.0, 7360.0);
		path.lineTo(4320.0, 8000.0);
		path.lineTo(3840.0, 8000.0);
		path.closePath();
		path.moveTo(4620.0, 7360.0);
		path.lineTo(5440.0, 7360.0);
		path.lineTo(5440.0, 8000.0);
		path.lineTo(4620.0, 8000.0);
		path.closePath();
		path.moveTo(7040.0, 7360.0);
		path.lineTo(7680.0, 7360.0);
		path.lineTo(7680.0, 8000.0);
		path.lineTo(7040.0, 8000.0);
		path.closePath();
		path.moveTo(2560.0, 6080.0);
		path.lineTo(3200.0, 6080.0);
		path.lineTo(3200.0, 6720.0);
		path.lineTo(2560.0, 6720.0);
		path.closePath();
		path.moveTo(3520.0, 6080.0);
		path.lineTo(4760.0, 6080.0);
		path.lineTo(4760.0, 6720.0);
		path.lineTo(3520.0, 6720.0);
		path.closePath();
		path.moveTo(5120.0, 6080.0);
		path.lineTo(5760.0, 6080.0);
		path.lineTo(5760.0, 6720.0);
		path.lineTo(5120.0, 6720.0);
		path.closePath();
		path.moveTo(7040.0, 6080.0);
		path.lineTo(7680.0, 6080.0);
		path.lineTo(7680.0, 6720.0);
		path.lineTo(7040.0, 6720.0);
		path.closePath();
		path.moveTo(2560.0, 4800.0);
		path.lineTo(3540.0, 4800.0);
		path.lineTo(3540.0, 5440.0);
		path.lineTo(2560.0, 5440.0);
		path.closePath();
		path.moveTo(3840.0, 4800.0);
		path.lineTo(4480.0, 4800.0);
		path.lineTo(4480.0, 5440.0);
		path.lineTo(3840.0, 5440.0);
		path.closePath();
		path.moveTo(4800.0, 4800.0);
		path.lineTo(5760.0, 4800.0);
		path.lineTo(5760.0, 5440.0);
		path.lineTo(4800.0, 5440.0);
		path.closePath();
		path.moveTo(7040.0, 4800.0);
		path.lineTo(7680.0, 4800.0);
		path.lineTo(7680.0, 5440.0);
		path.lineTo(7040.0, 5440.0);
		path.closePath();
		path.moveTo(2560.0, 3520.0);
		path.lineTo(3520.0, 3520.0);
		path.lineTo(3520.0, 4160.0);
		path.lineTo(2560.0, 4160.0);
		path.closePath();
		path.moveTo(3840.0, 3520.0);
		path.lineTo(4500.0, 3520.0);
		path.lineTo(4500.0, 4160.0);
		path.lineTo(3840.0, 4160.0);
		path.closePath();
		path.moveTo(4800.0, 3520.0);
		path.lineTo(5440.0, 3520.0);
		path.lineTo(5440.0, 4160.0);
		path.lineTo(4800.0, 4160.0);
		path.closePath();
		path.moveTo(7040.0, 3520.0);
		path.lineTo(7680.0, 3520.0);
		path.lineTo(7680.0, 4160.0);
		path.lineTo(7040.0, 4160.0);
		path.closePath();
		path.moveTo(2560.0, 2240.0);
		path.lineTo(3560.0, 2240.0);
		path.lineTo(3560.0, 2880.0);
		path.lineTo(2560.0, 2880.0);
		path.closePath();
		path.moveTo(3840.0, 2240.0);
		path.lineTo(4480.0, 2240.0);
		path.lineTo(4480.0, 2880.0);
		path.lineTo(3840.0, 2880.0);
		path.closePath();
		path.moveTo(4800.0, 2240.0);
		path.lineTo(5760.0, 2240.0);
		path.lineTo(5760.0, 2880.0);
		path.lineTo(4800.0, 2880.0);
		path.closePath();
		icong2d.setPaint(color);
		icong2d.fill(path);

		// The outer rectangle, 1280 to 8960 by 640 to 9600, is traced clockwise on screen and the
		// inner one, 1920 to 8320 by 1280 to 8960, counter-clockwise. The non-zero rule therefore
		// leaves a frame 640 units thick (64 after scaling) around the cells.
		path = new GeneralPath();
		path.moveTo(1280.0, 640.0);
		path.lineTo(8960.0, 640.0);
		path.lineTo(8960.0, 9600.0);
		path.lineTo(1280.0, 9600.0);
		path.lineTo(1280.0, 640.0);
		path.closePath();
		path.moveTo(1920.0, 1280.0);
		path.lineTo(1920.0, 8960.0);
		path.lineTo(8320.0, 8960.0);
		path.lineTo(8320.0, 1280.0);
		path.lineTo(1920.0, 1280.0);
		path.closePath();
		icong2d.setPaint(baseIconColor);
		icong2d.fill(path);

		// Restores the transform pushed at the start so the 0.1 scale is not left on the caller's
		// Graphics2D.
		icong2d.setTransform(gstack.pop());
	}
}
