/*
 * Draws a microphone glyph as two gray bands, an arch on top and a U below, with a gap between
 * them. paintGlyph saves the transform, scales by 0.1, fills both paths and restores the saved
 * transform.
 */
package com.solvalio.pdfViewer.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class MicrophoneIcon extends BaseIcon {
	
	
	public MicrophoneIcon(int size) {
		this.size = size;
	}
	
	
	@Override
	protected void paintGlyph(Graphics2D g2d, boolean bEnabled) {
		
		//SAVE LAST TRANSFORM
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g2d.getTransform());
		
		// The coordinates run about 3159 to 7000 across and 41 to 10221 down, so the glyph spans
		// about 316 to 700 by 4 to 1022 units.
		AffineTransform scalet = new AffineTransform(0.1F, 0, 0, 0.1F, 0, 0);
		g2d.transform(scalet);
		
		// A single contour traces both edges of an arch about 960 wide: the outer wall, the inner
		// edge from x 4119 to 6039, then the outer arc back. No winding rule is needed.
		GeneralPath mike = new GeneralPath();
		mike.moveTo(3158.623, 1640.8804);
		mike.lineTo(3158.623, 2920.7437);
		mike.curveTo(3159.33, 3574.8174, 3555.31, 4139.089, 4119.581, 4386.576);
		
		mike.lineTo(4118.874, 1640.8806);
		mike.curveTo(4119.581, 1289.4485, 4408.0806, 1000.9489, 4758.8057, 1000.9489);
		mike.lineTo(5399.4443, 1000.9489);
		mike.curveTo(5750.1694, 1000.9489, 6038.669, 1289.4485, 6039.376, 1640.8806);
		mike.lineTo(6038.669, 4386.576);
		mike.curveTo(6602.94, 4139.089, 6998.92, 3574.8176, 6999.627, 2920.7437);
		mike.lineTo(6999.627, 1640.8804);
		mike.curveTo(6998.92, 759.1182, 6280.4995, 40.69771, 5399.4443, 40.69771);
		mike.lineTo(4758.8057, 40.69771);
		mike.curveTo(3877.7507, 40.69771, 3158.623, 759.8253, 3158.623, 1640.8805);
		mike.closePath();
		
		// The gray is fixed and also used for the stand fill; bEnabled is not read in this method.
		g2d.setPaint(Color.GRAY);
		g2d.fill(mike);

		
		// The stand mirrors the arch as a U from y 5875 to 10221, leaving a gap between y 4387 and
		// 5875.
		GeneralPath stand = new GeneralPath();
		stand.moveTo(3159.33, 7340.653);
		stand.lineTo(3159.33, 8620.516);
		stand.curveTo(3158.623, 9502.277, 3877.7505, 10221.405, 4759.5127, 10220.698);
		stand.lineTo(5398.7373, 10220.698);
		stand.curveTo(6280.4995, 10221.405, 6999.627, 9502.277, 6998.92, 8620.516);
		stand.lineTo(6998.92, 7340.653);
		stand.curveTo(6998.92, 6687.286, 6603.6475, 6122.3076, 6039.376, 5874.8203);
		stand.lineTo(6039.376, 8621.223);
		stand.curveTo(6039.376, 8971.947, 5750.1694, 9261.154, 5399.4443, 9261.154);
		stand.lineTo(4758.8057, 9261.154);
		stand.curveTo(4408.0806, 9261.154, 4118.874, 8971.947, 4118.874, 8621.223);
		stand.lineTo(4118.874, 5874.8203);
		stand.curveTo(3554.6028, 6122.3076, 3159.33, 6687.286, 3159.33, 7340.6523);
		stand.closePath();
		
		g2d.fill(stand);
		

		// This undoes the scale so later painting uses the caller's transform.
		g2d.setTransform(transforms.pop());


	}

	
}
