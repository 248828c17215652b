/*
 * Fills a single outline, a curved stroke crossed by a horizontal bar from x 10.4 to 29.6, in
 * baseIconColor when highlighted and disabledIconColor otherwise. Sizing works as in DownloadIcon.
 * The constructor stores CursorIcons.getIconPadding(size), while withSize stores the raw size,
 * clears cachedImage and returns this same instance rather than a new one.
 */
package com.solvalio.icons;

import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.mb.icons.SizedIcon;
import com.solvalio.pdf.dialogs.CursorIcons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class SearchIcon extends SizedIcon {


    public SearchIcon(int size) {
		this.size = CursorIcons.getIconPadding(size);
	}

    @Override
    public BaseIcon withSize(int size) {
        this.size = size;
        // Cleared together with the size change so nothing held there for the old size outlives
        // it.
        this.cachedImage = null;
        return this;
    }

	@Override
	protected void paintGlyph(Graphics2D g2, boolean highlighted) {
		LinkedList<AffineTransform> transforms = new LinkedList<>();
		// Saved so the 25.6 scale, which g2.transform adds on top of the current transform, can be
		// undone at the end.
		transforms.push(g2.getTransform());
		
		g2.transform(new AffineTransform(25.6f, 0, 0, 25.6f, 0, 0));
		

		GeneralPath path = new GeneralPath();
		path.moveTo(29.6, 23.93);
		path.lineTo(27.48, 23.93);
		path.curveTo(27.59, 24.37, 27.65, 24.84, 27.65, 25.36);
		path.curveTo(27.69, 28.66, 25.15, 31.5, 20.43, 31.5);
		path.curveTo(14.89, 31.53, 11.950001, 27.8, 12.18, 24.07);
		path.lineTo(14.33, 24.07);
		path.curveTo(14.23, 27.08, 16.5, 29.65, 20.43, 29.65);
		path.curveTo(23.93, 29.65, 25.48, 27.57, 25.48, 25.36);
		path.curveTo(25.48, 24.810001, 25.369999, 24.34, 25.18, 23.93);
		path.lineTo(10.400001, 23.93);
		path.lineTo(10.400001, 22.28);
		path.lineTo(23.55, 22.28);
		path.curveTo(22.349998, 21.61, 20.81, 21.26, 19.539999, 20.94);
		path.curveTo(15.549999, 19.95, 12.879999, 18.630001, 12.839999, 14.900001);
		path.curveTo(12.839999, 11.570001, 16.039999, 9.0, 20.0, 9.030001);
		path.curveTo(25.34, 9.030001, 27.880001, 12.59, 27.82, 16.220001);
		path.lineTo(25.71, 16.220001);
		path.curveTo(25.74, 14.140001, 24.419998, 10.880001, 20.029999, 10.880001);
		path.curveTo(17.099998, 10.880001, 14.989999, 12.590001, 14.989999, 14.870001);
		path.curveTo(15.019999, 18.2, 19.009998, 18.7, 21.619999, 19.420002);
		path.curveTo(23.119999, 19.840002, 25.439999, 20.510002, 26.72, 22.280003);
		path.lineTo(29.599998, 22.280003);
		path.lineTo(29.599998, 23.930002);
		path.closePath();
		
		g2.setPaint(highlighted ? baseIconColor : disabledIconColor);
		g2.fill(path);

		g2.setTransform(transforms.pop());
		
	}
}
