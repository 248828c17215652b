/*
 * Paints a ring with either a plus or a minus inside it, chosen by showPlus, as two filled
 * GeneralPath shapes scaled by 44. Both shapes share one paint: baseIconColor when active,
 * disabledIconColor otherwise. The ring path is the same in both branches; only the inner glyph
 * differs. The caller's transform is pushed on a LinkedList stack and popped after either branch.
 */
package com.solvalio.pdfStudio.icons;

import com.solvalio.mb.icons.BaseIcon;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class PlusMinusCircleIcon extends BaseIcon {
	/**
	 * Set by the constructor and read on every paintGlyph call; true draws the plus.
	 */
	boolean showPlus = true;
	
	public PlusMinusCircleIcon(int size, boolean showPlus) {
		// Stores the inherited size field; paintGlyph reads only showPlus.
		this.size = size;
		this.showPlus = showPlus;
	}

	@Override
	protected void paintGlyph(Graphics2D g2, boolean active) {
		Paint defaultColor = null;
		
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
		stack.push(g2.getTransform());
		// The scale multiplies onto the caller's transform, so the ring's outer radius of 9 around
		// (12, 12) becomes 396.
		g2.transform(new AffineTransform(44.0,0,0,44.0,0,0));

		if (showPlus) {
			{
				GeneralPath p0 = new GeneralPath();
				// The plus arms run from 8.02326 to 15.9767 with rounded ends. They are 1.2558
				// thick, the same as the ring's width of 9 - 7.74419.
				p0.moveTo(12.6279f, 8.65116f);
				p0.curveTo(12.6279f, 8.30438f, 12.3468f, 8.02326f, 12.0f, 8.02326f);
				p0.curveTo(11.6532f, 8.02326f, 11.3721f, 8.30438f, 11.3721f, 8.65116f);
				p0.lineTo(11.3721f, 11.3721f);
				p0.lineTo(8.65116f, 11.3721f);
				p0.curveTo(8.30438f, 11.3721f, 8.02326f, 11.6532f, 8.02326f, 12.0f);
				p0.curveTo(8.02326f, 12.3468f, 8.30438f, 12.6279f, 8.65116f, 12.6279f);
				p0.lineTo(11.3721f, 12.6279f);
				p0.lineTo(11.3721f, 15.3488f);
				p0.curveTo(11.3721f, 15.6956f, 11.6532f, 15.9767f, 12.0f, 15.9767f);
				p0.curveTo(12.3468f, 15.9767f, 12.6279f, 15.6956f, 12.6279f, 15.3488f);
				p0.lineTo(12.6279f, 12.6279f);
				p0.lineTo(15.3488f, 12.6279f);
				p0.curveTo(15.6956f, 12.6279f, 15.9767f, 12.3468f, 15.9767f, 12.0f);
				p0.curveTo(15.9767f, 11.6532f, 15.6956f, 11.3721f, 15.3488f, 11.3721f);
				p0.lineTo(12.6279f, 11.3721f);
				p0.lineTo(12.6279f, 8.65116f);
				p0.closePath();
				// The ring below reuses this paint without calling setPaint again.
				defaultColor = active ? baseIconColor : disabledIconColor;
				g2.setPaint(defaultColor);
				g2.fill(p0);
			}
			
			{
				GeneralPath p1 = new GeneralPath();
				p1.moveTo(12.0f, 3.0f);
				p1.curveTo(7.02944f, 3.0f, 3.0f, 7.02944f, 3.0f, 12.0f);
				p1.curveTo(3.0f, 16.9706f, 7.02944f, 21.0f, 12.0f, 21.0f);
				p1.curveTo(16.9706f, 21.0f, 21.0f, 16.9706f, 21.0f, 12.0f);
				p1.curveTo(21.0f, 7.02944f, 16.9706f, 3.0f, 12.0f, 3.0f);
				p1.closePath();
				// The inner circle runs opposite to the outer one, so the default non-zero winding
				// rule cuts it out and the ring stays hollow. Reversing either circle would fill a
				// solid disc.
				p1.moveTo(4.25581f, 12.0f);
				p1.curveTo(4.25581f, 7.723f, 7.723f, 4.25581f, 12.0f, 4.25581f);
				p1.curveTo(16.277f, 4.25581f, 19.7442f, 7.723f, 19.7442f, 12.0f);
				p1.curveTo(19.7442f, 16.277f, 16.277f, 19.7442f, 12.0f, 19.7442f);
				p1.curveTo(7.723f, 19.7442f, 4.25581f, 16.277f, 4.25581f, 12.0f);
				p1.closePath();
				g2.fill(p1);
			}
		} else {
			{
				// The minus keeps only the horizontal bar of the plus, with the same ends and
				// thickness.
				GeneralPath p0 = new GeneralPath();
				p0.moveTo(8.65116f, 11.3721f);
				p0.curveTo(8.30438f, 11.3721f, 8.02326f, 11.6532f, 8.02326f, 12.0f);
				p0.curveTo(8.02326f, 12.3468f, 8.30438f, 12.6279f, 8.65116f, 12.6279f);
				p0.lineTo(15.3488f, 12.6279f);
				p0.curveTo(15.6956f, 12.6279f, 15.9767f, 12.3468f, 15.9767f, 12.0f);
				p0.curveTo(15.9767f, 11.6532f, 15.6956f, 11.3721f, 15.3488f, 11.3721f);
				p0.lineTo(8.65116f, 11.3721f);
				p0.closePath();
				defaultColor = active ? baseIconColor : disabledIconColor;
				g2.setPaint(defaultColor);
				g2.fill(p0);
			}
			
			{
				GeneralPath p1 = new GeneralPath();
				p1.moveTo(12.0f, 3.0f);
				p1.curveTo(7.02944f, 3.0f, 3.0f, 7.02944f, 3.0f, 12.0f);
				p1.curveTo(3.0f, 16.9706f, 7.02944f, 21.0f, 12.0f, 21.0f);
				p1.curveTo(16.9706f, 21.0f, 21.0f, 16.9706f, 21.0f, 12.0f);
				p1.curveTo(21.0f, 7.02944f, 16.9706f, 3.0f, 12.0f, 3.0f);
				p1.closePath();
				p1.moveTo(4.25581f, 12.0f);
				p1.curveTo(4.25581f, 7.723f, 7.723f, 4.25581f, 12.0f, 4.25581f);
				p1.curveTo(16.277f, 4.25581f, 19.7442f, 7.723f, 19.7442f, 12.0f);
				p1.curveTo(19.7442f, 16.277f, 16.277f, 19.7442f, 12.0f, 19.7442f);
				p1.curveTo(7.723f, 19.7442f, 4.25581f, 16.277f, 4.25581f, 12.0f);
				p1.closePath();
				g2.fill(p1);
			}
			
		}
		// Restores the caller's transform after either branch.
		g2.setTransform(stack.pop());
	}
}
