/*
 * Fills a right-pointing arrow and, around it, a ring, both in the color the constructor picks.
 * paintGlyph scales g by a tenth to suit the path coordinates and restores the caller's transform
 * afterwards.
 */
package com.solvalio.mb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

/**
 * An arrow inside a ring, painted in the icon's color.
 */
public class ArrowRingIcon extends BaseIcon {
	// Light blue color.
	public static final Color LIGHT_BLUE = new Color(166,193,220);
	
	public static final Color PLACEHOLDER_COLOR = BaseIcon.iconColor;
	
	public ArrowRingIcon(int size, Color color) {
		this.size = size;
		// When isMonochrome() is true, only the exact PLACEHOLDER_COLOR object selects
		// baseIconColor, because == compares references. Any other argument leaves the color field
		// unchanged. Otherwise the argument is used as given.
		this.color = isMonochrome() ? (color == PLACEHOLDER_COLOR ? baseIconColor : this.color) : color;
	}
	
	@Override
	protected void paintGlyph(Graphics2D g, boolean active) {
		LinkedList<AffineTransform> transformStack = new LinkedList<AffineTransform>();
		transformStack.push(g.getTransform());
		g.transform(new AffineTransform(.1f, 0.0, 0.0, .1f, 0.0, 0.0));
		
		GeneralPath arrow = new GeneralPath();

		// The tip is near (8132, 5120) and the shaft runs between y 4480 and 5760. The whole arrow
		// stays inside the ring's inner radius of 3840 around (5120, 5120).
		arrow.moveTo(5892.0,2747.0);
	    arrow.lineTo(8039.0,4894.0);
	    arrow.curveTo(8163.0,5018.0,8163.0,5222.0,8039.0,5346.0);
	    arrow.lineTo(5892.0,7493.0);
	    arrow.curveTo(5768.0,7617.0,5616.0,7680.0,5440.0,7680.0);
	    arrow.lineTo(4281.0,7680.0);
	    arrow.curveTo(4215.0,7680.0,4159.0,7642.0,4133.0,7581.0);
	    arrow.curveTo(4108.0,7520.0,4121.0,7454.0,4168.0,7407.0);
	    arrow.lineTo(5815.0,5760.0);
	    arrow.lineTo(2560.0,5760.0);
	    arrow.curveTo(2384.0,5760.0,2240.0,5616.0,2240.0,5440.0);
	    arrow.lineTo(2240.0,4800.0);
	    arrow.curveTo(2240.0,4624.0,2384.0,4480.0,2560.0,4480.0);
	    arrow.lineTo(5815.0,4480.0);
	    arrow.lineTo(4168.0,2833.0);
	    arrow.curveTo(4121.0,2786.0,4108.0,2720.0,4133.0,2659.0);
	    arrow.curveTo(4159.0,2598.0,4215.0,2560.0,4281.0,2560.0);
	    arrow.lineTo(5440.0,2560.0);
	    arrow.curveTo(5616.0,2560.0,5768.0,2623.0,5892.0,2747.0);
	    arrow.closePath();

		g.setPaint(color);
		g.fill(arrow);
	    
	    GeneralPath path = new GeneralPath();
	    // Circles of radius 4480 and 3840 around (5120, 5120). The inner one runs the opposite
	    // way, so the default non-zero winding rule leaves it hollow, giving a ring 640 units
	    // thick, or 64 after scaling.
	    path.moveTo(5120.0,9600.0);
	    path.curveTo(2646.0,9600.0,640.0,7594.0,640.0,5120.0);
	    path.curveTo(640.0,2646.0,2646.0,640.0,5120.0,640.0);
	    path.curveTo(7594.0,640.0,9600.0,2646.0,9600.0,5120.0);
	    path.curveTo(9600.0,7594.0,7594.0,9600.0,5120.0,9600.0);
	    path.closePath();
	    path.moveTo(1280.0,5120.0);
	    path.curveTo(1280.0,7241.0,2999.0,8960.0,5120.0,8960.0);
	    path.curveTo(7241.0,8960.0,8960.0,7241.0,8960.0,5120.0);
	    path.curveTo(8960.0,2999.0,7241.0,1280.0,5120.0,1280.0);
	    path.curveTo(2999.0,1280.0,1280.0,2999.0,1280.0,5120.0);
	    path.closePath();
		g.fill(path);

		g.setTransform(transformStack.pop());		
	}
}
