/*
 * Paints a fixed black-and-white block picture on a grid of 640-unit cells, scaled by 0.1 so the
 * 10240-unit extent comes out at 1024. Unlike the other icons, its colors never depend on
 * highlighted. White regions are filled first and black ones after, so later fills cover earlier
 * ones where they overlap. It extends ProgressBuffer, overrides the chunk size to 10240, and
 * stores the given size as is.
 */
package com.solvalio.icons;

import com.solvalio.mb.icons.ProgressBuffer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class PatternIcon extends ProgressBuffer {

    @Override
    protected int getChunkSize() {
        // Returns 10240, the same value PencilIcon returns.
        return 10 * 1024;
    }

    public PatternIcon(int size) {
        this.size = size;
    }

	@Override
	protected void paintGlyph(Graphics2D g2, boolean highlighted) {
		LinkedList<AffineTransform> transforms = new LinkedList<>();
		// Only one transform is ever pushed, and popping it at the end undoes the 0.1 scale for
		// the caller.
		transforms.push(g2.getTransform());
		
		// Every coordinate below is a multiple of 640. After scaling, each cell is 64 units
		// across, and the 10240-wide grid spans 16 cells.
		g2.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));
		
		GeneralPath path = new GeneralPath();
		path.moveTo(0.0f, 640.0f);
		path.lineTo(640.0f, 640.0f);
		path.lineTo(640.0f, 0.0f);
		path.lineTo(2560.0f, 0.0f);
		path.lineTo(2560.0f, 640.0f);
		path.lineTo(3200.0f, 640.0f);
		path.lineTo(3200.0f, 0.0f);
		path.lineTo(6400.0f, 0.0f);
		path.lineTo(6400.0f, 640.0f);
		path.lineTo(7680.0f, 640.0f);
		path.lineTo(7680.0f, 1280.0f);
		path.lineTo(8320.0f, 1280.0f);
		path.lineTo(8320.0f, 1920.0f);
		path.lineTo(8960.0f, 1920.0f);
		path.lineTo(8960.0f, 3200.0f);
		path.lineTo(9600.0f, 3200.0f);
		path.lineTo(9600.0f, 4480.0f);
		path.lineTo(10240.0f, 4480.0f);
		path.lineTo(10240.0f, 7040.0f);
		path.lineTo(9600.0f, 7040.0f);
		path.lineTo(9600.0f, 7680.0f);
		path.lineTo(8320.0f, 7680.0f);
		path.lineTo(8320.0f, 7040.0f);
		path.lineTo(7680.0f, 7040.0f);
		path.lineTo(7680.0f, 4480.0f);
		path.lineTo(7040.0f, 4480.0f);
		path.lineTo(7040.0f, 3200.0f);
		path.lineTo(6400.0f, 3200.0f);
		path.lineTo(6400.0f, 2560.0f);
		path.lineTo(4480.0f, 2560.0f);
		path.lineTo(4480.0f, 4480.0f);
		path.lineTo(0.0f, 4480.0f);
		path.closePath();
		// Fixed white regardless of highlighted; neither baseIconColor nor disabledIconColor is
		// used anywhere in this icon.
		g2.setPaint(Color.WHITE);
		g2.fill(path);

		
		GeneralPath path1 = new GeneralPath();
		path1.moveTo(0.0f, 1920.0f);
		path1.lineTo(640.0f, 1920.0f);
		path1.lineTo(640.0f, 640.0f);
		path1.lineTo(1280.0f, 640.0f);
		path1.lineTo(1280.0f, 0.0f);
		path1.lineTo(1920.0f, 0.0f);
		path1.lineTo(1920.0f, 640.0f);
		path1.lineTo(2560.0f, 640.0f);
		path1.lineTo(2560.0f, 1280.0f);
		path1.lineTo(3200.0f, 1280.0f);
		path1.lineTo(3200.0f, 640.0f);
		path1.lineTo(6400.0f, 640.0f);
		path1.lineTo(6400.0f, 1280.0f);
		path1.lineTo(7680.0f, 1280.0f);
		path1.lineTo(7680.0f, 1920.0f);
		path1.lineTo(8320.0f, 1920.0f);
		path1.lineTo(8320.0f, 3200.0f);
		path1.lineTo(8960.0f, 3200.0f);
		path1.lineTo(8960.0f, 4480.0f);
		path1.lineTo(9600.0f, 4480.0f);
		path1.lineTo(9600.0f, 7040.0f);
		path1.lineTo(8320.0f, 7040.0f);
		path1.lineTo(8320.0f, 4480.0f);
		path1.lineTo(7680.0f, 4480.0f);
		path1.lineTo(7680.0f, 3200.0f);
		path1.lineTo(7040.0f, 3200.0f);
		path1.lineTo(7040.0f, 2560.0f);
		path1.lineTo(6400.0f, 2560.0f);
		path1.lineTo(6400.0f, 1920.0f);
		path1.lineTo(3200.0f, 1920.0f);
		path1.lineTo(3200.0f, 2560.0f);
		path1.lineTo(3840.0f, 2560.0f);
		path1.lineTo(3840.0f, 3840.0f);
		path1.lineTo(0.0f, 3840.0f);
		path1.closePath();
		// The black shape is drawn over the white one it mostly overlaps, so white shows only
		// where the white outline reaches past the black one, such as x 0 to 640 between y 640 and
		// 1920.
		g2.setPaint(Color.BLACK);
		g2.fill(path1);

		
		GeneralPath path2 = new GeneralPath();
		// This white shape encloses the square filled black later by path6 (x 7040 to 8320, y 7680
		// to 8960). It must be painted first, or it would hide that black square.
		path2.moveTo(7040.0f, 7680.0f);
		path2.lineTo(7040.0f, 7040.0f);
		path2.lineTo(8320.0f, 7040.0f);
		path2.lineTo(8320.0f, 7680.0f);
		path2.lineTo(8960.0f, 7680.0f);
		path2.lineTo(8960.0f, 8960.0f);
		path2.lineTo(8320.0f, 8960.0f);
		path2.lineTo(8320.0f, 9600.0f);
		path2.lineTo(7040.0f, 9600.0f);
		path2.lineTo(7040.0f, 8960.0f);
		path2.lineTo(6400.0f, 8960.0f);
		path2.lineTo(6400.0f, 7680.0f);
		path2.closePath();
		g2.setPaint(Color.WHITE);
		g2.fill(path2);

		
		GeneralPath path3 = new GeneralPath();
		path3.moveTo(4480.0f, 8960.0f);
		path3.lineTo(4480.0f, 8320.0f);
		path3.lineTo(5760.0f, 8320.0f);
		path3.lineTo(5760.0f, 8960.0f);
		path3.lineTo(6400.0f, 8960.0f);
		path3.lineTo(6400.0f, 10240.0f);
		path3.lineTo(3840.0f, 10240.0f);
		path3.lineTo(3840.0f, 8960.0f);
		path3.closePath();
		// There is no setPaint here because the white set before path2 is still in effect for
		// path3, path4 and path5.
		g2.fill(path3);

		
		GeneralPath path4 = new GeneralPath();
		path4.moveTo(1920.0f, 8320.0f);
		path4.lineTo(1920.0f, 7680.0f);
		path4.lineTo(3200.0f, 7680.0f);
		path4.lineTo(3200.0f, 8320.0f);
		path4.lineTo(3840.0f, 8320.0f);
		path4.lineTo(3840.0f, 9600.0f);
		path4.lineTo(3200.0f, 9600.0f);
		path4.lineTo(3200.0f, 10240.0f);
		path4.lineTo(1920.0f, 10240.0f);
		path4.lineTo(1920.0f, 9600.0f);
		path4.lineTo(1280.0f, 9600.0f);
		path4.lineTo(1280.0f, 8320.0f);
		path4.closePath();
		g2.fill(path4);

		
		GeneralPath path5 = new GeneralPath();
		path5.moveTo(0.0f, 5760.0f);
		path5.lineTo(1280.0f, 5760.0f);
		path5.lineTo(1280.0f, 6400.0f);
		path5.lineTo(1920.0f, 6400.0f);
		path5.lineTo(1920.0f, 7680.0f);
		path5.lineTo(1280.0f, 7680.0f);
		path5.lineTo(1280.0f, 8320.0f);
		path5.lineTo(0.0f, 8320.0f);
		path5.closePath();
		g2.fill(path5);

		
		GeneralPath path6 = new GeneralPath();
		path6.moveTo(7040.0f, 7680.0f);
		path6.lineTo(8320.0f, 7680.0f);
		path6.lineTo(8320.0f, 8960.0f);
		path6.lineTo(7040.0f, 8960.0f);
		path6.closePath();
		// From here on, black is drawn into the middle of the white shapes: path6 sits inside
		// path2, path7 inside path3, path8 inside path4 and path9 inside path5.
		g2.setPaint(Color.BLACK);
		g2.fill(path6);

		
		GeneralPath path7 = new GeneralPath();
		path7.moveTo(4480.0f, 8960.0f);
		path7.lineTo(5760.0f, 8960.0f);
		path7.lineTo(5760.0f, 10240.0f);
		path7.lineTo(4480.0f, 10240.0f);
		path7.closePath();
		g2.fill(path7);

		
		GeneralPath path8 = new GeneralPath();
		path8.moveTo(1920.0f, 8320.0f);
		path8.lineTo(3200.0f, 8320.0f);
		path8.lineTo(3200.0f, 9600.0f);
		path8.lineTo(1920.0f, 9600.0f);
		path8.closePath();
		g2.fill(path8);

		
		GeneralPath path9 = new GeneralPath();
		path9.moveTo(0.0f, 6400.0f);
		path9.lineTo(1280.0f, 6400.0f);
		path9.lineTo(1280.0f, 7680.0f);
		path9.lineTo(0.0f, 7680.0f);
		path9.closePath();
		g2.fill(path9);
		
	
		// Only the transform is restored; the paint stays black on the Graphics2D after return.
		g2.setTransform(transforms.pop());
		
	}
}
