/*
 * Draws three things on a small grid scaled up 49 times. The first is a document frame with a gap
 * in its left edge, stroked in getOutlineColor(). The second is a stroked arrow that enters
 * through that gap. The third is a filled tag made of two angle brackets around a slash, painted
 * in getHtmlAccentColor(). Only the transform is restored at the end, so the stroke and paint set
 * here stay on the Graphics2D after the method returns.
 */
package com.solvalio.mb.icons;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class DocumentArrowsIcon extends BaseIcon {
	public DocumentArrowsIcon (int imageDim) {
		size = imageDim;
	}
	
	@Override
	protected void paintGlyph(Graphics2D g2d, boolean scaleImage) {
		Color strokeColor = null;
		LinkedList<AffineTransform> transformQ = new LinkedList<>();
		transformQ.push(g2d.getTransform());
		// The grid runs from 3.5 to about 20.23, so the 49 scale places the drawing between
		// roughly 171.5 and 991 units. A stroke 1.5 wide becomes 73.5 units.
		g2d.transform(new AffineTransform(49.0f, 0.0f, 0.0f, 49.0f, 0.0f, 0.0f));
		
		GeneralPath doc1 = new GeneralPath();
		
		doc1.moveTo(6.27539f, 7.35106f);
		doc1.lineTo(6.27539f, 5.69993f);
		doc1.curveTo(6.27539f, 5.20493f, 6.66773f, 4.79993f, 7.14727f, 4.79993f);
		doc1.lineTo(19.3535f, 4.79993f);
		doc1.curveTo(19.833f, 4.79993f, 20.2254f, 5.20493f, 20.2254f, 5.69993f);
		doc1.lineTo(20.2254f, 18.2999f);
		doc1.curveTo(20.2254f, 18.7949f, 19.833f, 19.1999f, 19.3535f, 19.1999f);
		doc1.lineTo(7.14727f, 19.1999f);
		doc1.curveTo(6.66773f, 19.1999f, 6.27523f, 18.9618f, 6.27539f, 18.2999f);
		// The frame path is left open. It starts and ends on the left edge, at y 7.35 and 16.5,
		// which leaves the gap the arrow passes through.
		doc1.lineTo(6.27539f, 16.5f);
		
		g2d.setPaint(getOutlineColor());
		g2d.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 10));
		g2d.draw(doc1);
		
		GeneralPath doc2 = new GeneralPath();
		
		doc2.moveTo(6.11562f, 10.125f);
		doc2.lineTo(7.85938f, 11.925f);
		// Each moveTo starts a separate subpath holding a single segment, so the join setting has
		// no corner to act on. The round caps are what make the three segments meet cleanly at the
		// tip (7.86, 11.93).
		doc2.moveTo(7.85938f, 11.925f);
		doc2.lineTo(6.11562f, 13.725f);
		
		doc2.moveTo(7.85938f, 11.925f);
		doc2.lineTo(3.5f, 11.925f);

		g2d.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 4));
		g2d.draw(doc2);
		
		GeneralPath arrow = new GeneralPath();

		arrow.moveTo(9.29785f, 12.8516f);
		arrow.lineTo(9.29785f, 11.7061f);
		arrow.lineTo(12.6084f, 10.6426f);
		arrow.lineTo(12.6084f, 11.6914f);
		arrow.lineTo(10.5078f, 12.2656f);
		arrow.lineTo(12.6084f, 12.8428f);
		arrow.lineTo(12.6084f, 13.915f);
		arrow.lineTo(9.29785f, 12.8516f);
		arrow.closePath();
		// The three closed subpaths are the left bracket, the slash and the right bracket. They
		// are filled only, never stroked.
		arrow.moveTo(14.9814f, 9.77246f);
		arrow.lineTo(14.0557f, 15.0254f);
		arrow.lineTo(13.0215f, 15.0254f);
		arrow.lineTo(13.9473f, 9.77246f);
		arrow.lineTo(14.9814f, 9.77246f);
		arrow.closePath();
		arrow.moveTo(18.7021f, 11.7061f);
		arrow.lineTo(18.7021f, 12.8516f);
		arrow.lineTo(15.3916f, 13.915f);
		arrow.lineTo(15.3916f, 12.8662f);
		arrow.lineTo(17.4922f, 12.2891f);
		arrow.lineTo(15.3916f, 11.7148f);
		arrow.lineTo(15.3916f, 10.6426f);
		arrow.lineTo(18.7021f, 11.7061f);
		arrow.closePath();
		
		g2d.setPaint(getHtmlAccentColor());
		g2d.fill(arrow);
		
		g2d.setTransform(transformQ.pop());
	}
}
