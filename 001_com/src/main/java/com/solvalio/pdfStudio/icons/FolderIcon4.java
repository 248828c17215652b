/*
 * Paints a single folder glyph by overriding BaseIcon's paintGlyph. The method scales the
 * transform by 0.1, fills one GeneralPath made of an outer outline and two cut-outs, and restores
 * the saved transform. The fill color depends on isMonochrome(), not on bMono.
 */
package com.solvalio.pdfStudio.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class FolderIcon4 extends BaseIcon {
	public FolderIcon4(int iSize) {
		size = iSize;
	}

	/**
	 * Paint folder.
	 * @param g graphics context
	 * @param bMono not used; the color depends on isMonochrome()
	 */
	@Override
	protected void paintGlyph(Graphics2D g, boolean bMono) {
		LinkedList<AffineTransform> aff = new LinkedList<AffineTransform>();
		aff.push(g.getTransform());

		// 1024 / 10240 = 0.1, so the design corner (8960, 8960) lands at (896, 896) in the
		// caller's space.
		AffineTransform xform = new AffineTransform(1024f / 10240f, 0f / 10240f,
				0f / 10240f, 1024f / 10240f, 0f, 0f);
		g.transform(xform);
		
		GeneralPath folderGP = new GeneralPath();
		folderGP.moveTo(2560, 1280);
		folderGP.curveTo(2774, 1280, 3001, 1326, 3198, 1406);
		folderGP.lineTo(8591, 3580);
		folderGP.curveTo(8822, 3688, 8960, 3906, 8960, 4160);
		folderGP.lineTo(8960, 8320);
		folderGP.curveTo(8960, 8672, 8673, 8960, 8320, 8960);
		folderGP.lineTo(1920, 8960);
		folderGP.curveTo(1568, 8960, 1280, 8672, 1280, 8320);
		folderGP.lineTo(1280, 1920);
		folderGP.curveTo(1280, 1567, 1568, 1280, 1920, 1280);
		folderGP.lineTo(2560, 1280);
		folderGP.closePath();
		// This subpath and the one at (1920, 1920) both run opposite to the outer outline. Under
		// GeneralPath's default non-zero winding rule they become holes, leaving a thin frame and
		// a flap.
		folderGP.moveTo(7646, 3888);
		folderGP.lineTo(4925, 2792);
		folderGP.curveTo(5326, 3251, 5677, 3730, 5952, 4096);
		folderGP.lineTo(6508, 4837);
		folderGP.lineTo(7646, 3888);
		folderGP.closePath();
		folderGP.moveTo(1920, 1920);
		folderGP.lineTo(1920, 8319);
		folderGP.lineTo(8319, 8320);
		folderGP.lineTo(8320, 4502);
		folderGP.curveTo(8320, 4366, 8162, 4292, 8058, 4379);
		folderGP.lineTo(6918, 5329);
		folderGP.curveTo(6635, 5564, 6217, 5516, 5996, 5221);
		folderGP.lineTo(5440, 4480);
		folderGP.curveTo(4883, 3737, 3587,1920, 2560, 1920);
		folderGP.lineTo(1920, 1920);
		folderGP.closePath();
		
		g.setPaint(isMonochrome() ? color : new Color(0xEDC87E));
		g.fill(folderGP);

		g.setTransform(aff.pop());
	}
}
