/*
 * Paints a scalable edit glyph: a pencil filled in the base icon color above a horizontal bar
 * filled in the icon's own color. When the icon is not enabled, both shapes use the disabled
 * color. paintGlyph scales the incoming Graphics2D, fills two vector paths given in glyph units,
 * then restores the transform it started with.
 */
package com.solvalio.mb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

/**
 * Edit icon
 */
public class EditIcon extends ProgressBuffer {

    boolean plus = false;
    
    @Override
    protected int getChunkSize() {
        return 10240;
    }

    /**
     * Constructor
     * @param size icon size
     */
    public EditIcon(int size) {
        this.size = size;
    }
    
    /**
     * Constructor
     * @param size icon size
     * @param color icon color
     */
    public EditIcon(int size, Color color, boolean plus) {
        this.size = size;
        this.color = color;
        // When true, getCacheKey appends "Plus", so each variant gets its own cache key.
        this.plus = plus;
    }
    
    @Override
    public String getCacheKey() {
        // Appends the color as its packed RGB integer, so icons that differ only in color get
        // different keys; for example, opaque red adds -65536.
        return super.getCacheKey() + color.getRGB() + (plus ?"Plus" : ""); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    @Override
    protected void paintGlyph(Graphics2D g2d, boolean bEnabled) {
        // Saves the caller's transform so the scale below does not leak out; it is put back at the
        // end.
        LinkedList<AffineTransform> tx_stack = new LinkedList<AffineTransform>();
        tx_stack.push(g2d.getTransform());
        // Scales both axes by 0.1 * 256 = 25.6; for example, glyph point (4, 4) lands at (102.4,
        // 102.4) in the incoming space.
        g2d.transform(new AffineTransform(0.1f * 256, 0f, 0f, 0.1f * 256, 0f, 0f));

        // Draw the pencil.
        GeneralPath outline = new GeneralPath();
        // The first subpath is the pencil's outer outline and the later closed subpaths trace
        // inner shapes; under GeneralPath's default non-zero winding rule, these show as gaps only
        // where they run opposite to the outer one.
        outline.moveTo(28.132812, 4);
        outline.curveTo(27.362814, 4, 26.592812, 4.2919545, 26.007812, 4.876953);
        outline.lineTo(14.558594, 16.320312);
        outline.lineTo(7.4570312, 23.419922);
        outline.lineTo(6.1777344, 31.09961);
        outline.curveTo(6.0677347, 31.739609, 6.276329, 32.38961, 6.736328, 32.84961);
        outline.curveTo(7.1163273, 33.229607, 7.626251, 33.439453, 8.15625, 33.439453);
        outline.lineTo(8.167969, 33.429688);
        outline.curveTo(8.277968, 33.429688, 8.388047, 33.418438, 8.498047, 33.398438);
        outline.lineTo(16.177734, 32.11914);
        outline.lineTo(24.0, 24.296875);
        outline.lineTo(34.71875, 13.578125);
        outline.curveTo(35.28875, 13.018127, 35.59961, 12.257029, 35.59961, 11.457031);
        outline.curveTo(35.59961, 10.657033, 35.28875, 9.907889, 34.71875, 9.337891);
        outline.lineTo(30.257812, 4.876953);
        outline.curveTo(29.672813, 4.2919545, 28.902811, 4, 28.132812, 4);
        outline.closePath();
        outline.moveTo(28.117188, 5.9941406);
        outline.curveTo(28.374668, 5.9941406, 28.633125, 6.0921097, 28.828125, 6.2871094);
        outline.lineTo(33.289062, 10.748047);
        outline.curveTo(33.67906, 11.138045, 33.67906, 11.777969, 33.289062, 12.167969);
        outline.lineTo(31.894531, 13.5625);
        outline.lineTo(26.015625, 7.6816406);
        outline.lineTo(27.408203, 6.2871094);
        outline.curveTo(27.603203, 6.0921097, 27.859707, 5.9941406, 28.117188, 5.9941406);
        outline.closePath();
        outline.moveTo(24.601562, 9.095703);
        outline.lineTo(30.480469, 14.976562);
        outline.lineTo(21.847656, 23.609375);
        outline.lineTo(16.615234, 28.841797);
        outline.lineTo(10.740234, 22.966797);
        outline.lineTo(15.970703, 17.732422);
        outline.lineTo(24.601562, 9.095703);
        outline.closePath();
        outline.moveTo(9.328125, 24.382812);
        outline.lineTo(15.201172, 30.25586);
        outline.lineTo(15.197266, 30.259766);
        outline.lineTo(10.513672, 31.03711);
        outline.lineTo(8.542969, 29.066406);
        outline.lineTo(9.328125, 24.382812);
        outline.closePath();

        // The pencil uses baseIconColor, while the bar below uses color.
        g2d.setPaint(bEnabled ? baseIconColor : disabledIconColor);
        g2d.fill(outline);

        // Draw the line beneath it.
        outline = new GeneralPath();
        // A rounded strip 2 units high, spanning x 4 to 30.89, sits below the pencil, whose lowest
        // point is near y 33.4.
        outline.moveTo(29.89, 37.421894);
        outline.lineTo(5.0, 37.421894);
        outline.curveTo(4.45, 37.421894, 4.0, 36.971893, 4.0, 36.421894);
        outline.curveTo(4.0, 35.871895, 4.45, 35.421894, 5.0, 35.421894);
        outline.lineTo(29.89, 35.421894);
        outline.curveTo(30.44, 35.421894, 30.89, 35.871895, 30.89, 36.421894);
        outline.curveTo(30.89, 36.971893, 30.44, 37.421894, 29.89, 37.421894);
        outline.closePath();

        g2d.setPaint(bEnabled ? color : disabledIconColor);
        g2d.fill(outline);

        // Pop the current transform off the stack.
        g2d.setTransform(tx_stack.pop());
    }
}
