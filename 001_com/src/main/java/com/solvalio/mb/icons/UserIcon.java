/*
 * Paints a user glyph, a body shape above a horizontal stand, with an optional badge in the lower
 * right chosen by a three-state flag. True adds a plus sign, false adds the badge of the "Manage"
 * variant, and null adds none. paintGlyph scales the context, fills the stand in the icon color
 * and the body in the base color. For a badge, it then strokes a wide outline in a background
 * color and fills the badge over it. getCacheKey follows the same three states, so each variant is
 * cached under its own key.
 */
package com.solvalio.mb.icons;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.pdf.dialogs.ColorUtil;

public class UserIcon extends BaseIcon {
    
    /**
     * Null means no badge, TRUE means the plus badge and FALSE means the Manage badge. The checks
     * use ==, which matches autoboxed values because boxing yields the Boolean.TRUE and
     * Boolean.FALSE instances.
     */
    private Boolean plus = null;

    /**
     * Leaves plus null, so no badge is drawn.
     */
    public UserIcon(int size) {
        this.size = size;
    }
    
    public UserIcon(int size, Boolean plus) {
        this.size = size;
        this.plus = plus;
    }
    
    /**
     * The color set here is used for the stand and the badge; plus stays null.
     */
    public UserIcon(int size, Color color) {
        this.size = size;
        this.color = color;
    }
    
    @Override
    public String getCacheKey() {
        // Maps TRUE to "Plus", FALSE to "Manage" and null to nothing, so the three variants of one
        // base key never collide.
        return super.getCacheKey() + (plus == Boolean.TRUE ?"Plus" : plus == Boolean.FALSE ? "Manage" : ""); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    @Override
    protected void paintGlyph(Graphics2D g2d, boolean bEnabled) {
        LinkedList<AffineTransform> tx_stack = new LinkedList<AffineTransform>();
        // Saved so the scale below is undone at the end and the caller's transform is left as it
        // was.
        tx_stack.push(g2d.getTransform());
        // Scales both axes by 0.1 * 256 = 25.6, so glyph units 2 to 40 map to 51.2 to 1024 in the
        // incoming space.
        g2d.transform(new AffineTransform(0.1f * 256, 0f, 0f, 0.1f * 256, 0f, 0f));
        
        // Draw the stand.
        GeneralPath outline = new GeneralPath();
        // The stand is a rounded bar 2 units high, spanning x 8 to 32 at y 36 to 38, just below
        // the body, which ends at y 34.
        outline.moveTo(31, 38);
        outline.lineTo(9, 38);
        outline.curveTo(8.4499998, 38, 8, 37.549999, 8, 37);
        outline.curveTo(8, 36.450001, 8.4499998, 36, 9, 36);
        outline.lineTo(31, 36);
        outline.curveTo(31.549999, 36, 32, 36.450001, 32, 37);
        outline.curveTo(32, 37.549999, 31.549999, 38, 31, 38);
        outline.closePath();

        g2d.setPaint(bEnabled ? color : disabledIconColor);
        g2d.fill(outline);
        
        // Draw the body.
        outline = new GeneralPath();
        // The first subpath outlines the whole body and the three closed subpaths after it trace
        // inner regions; under the default non-zero winding rule, these show as gaps only where
        // they run opposite to the outer outline.
        outline.moveTo(33, 34);
        outline.lineTo(7, 34);
        outline.lineTo(7, 28);
        outline.curveTo(7, 26.35, 8.35, 25, 10, 25);
        outline.lineTo(12, 25);
        outline.lineTo(12, 24);
        outline.curveTo(12, 22.35, 13.35, 21, 15, 21);
        outline.lineTo(15.87, 21);
        outline.lineTo(14.2699995, 8.12);
        outline.curveTo(14.179999, 6.46, 14.74, 4.95, 15.83, 3.79);
        outline.curveTo(16.93, 2.6399999, 18.41, 2, 20, 2);
        outline.curveTo(21.59, 2, 23.07, 2.6399999, 24.17, 3.79);
        outline.curveTo(25.27, 4.94, 25.82, 6.46, 25.74, 8.05);
        outline.lineTo(25.74, 8.12);
        outline.curveTo(25.74, 8.12, 24.14, 21, 24.14, 21);
        outline.lineTo(25.01, 21);
        outline.curveTo(26.66, 21, 28.01, 22.35, 28.01, 24);
        outline.lineTo(28.01, 25);
        outline.lineTo(30.01, 25);
        outline.curveTo(31.66, 25, 33.010002, 26.35, 33.010002, 28);
        outline.lineTo(33.010002, 34);
        outline.closePath();
        outline.moveTo(9, 32);
        outline.lineTo(31, 32);
        outline.lineTo(31, 28);
        outline.curveTo(31, 27.450001, 30.55, 27, 30, 27);
        outline.lineTo(10, 27);
        outline.curveTo(9.45, 27, 9, 27.450001, 9, 28);
        outline.lineTo(9, 32);
        outline.closePath();
        outline.moveTo(14, 25);
        outline.lineTo(26, 25);
        outline.lineTo(26, 24);
        outline.curveTo(26, 23.450001, 25.55, 23, 25, 23);
        outline.lineTo(15, 23);
        outline.curveTo(14.45, 23, 14, 23.450001, 14, 24);
        outline.lineTo(14, 25);
        outline.closePath();
        outline.moveTo(17.88, 21);
        outline.lineTo(22.109999, 21);
        outline.lineTo(23.73, 7.91);
        outline.curveTo(23.779999, 6.89, 23.41, 5.91, 22.71, 5.17);
        outline.curveTo(22, 4.42, 21.029999, 4, 19.99, 4);
        outline.curveTo(18.95, 4, 17.99, 4.41, 17.27, 5.17);
        outline.curveTo(16.560001, 5.92, 16.19, 6.91, 16.25, 7.94);
        outline.lineTo(17.87, 21);
        outline.closePath();
        
        // The body uses baseIconColor, while the stand and the badge use color.
        g2d.setPaint(bEnabled ? baseIconColor : disabledIconColor);
        g2d.fill(outline);
        
        // The badge is drawn last so its halo paints over the body where they overlap: the plus
        // spans x 24 to 40 and y 24 to 40, while the body reaches x 33 and y 34.
        if (plus == Boolean.TRUE) {
            // Draw the plus.
            outline = new GeneralPath();
            outline.moveTo(32, 40);
            outline.curveTo(31.450001, 40, 31, 39.549999, 31, 39);
            outline.lineTo(31, 33);
            outline.lineTo(25, 33);
            outline.curveTo(24.450001, 33, 24, 32.549999, 24, 32);
            outline.curveTo(24, 31.450001, 24.450001, 31, 25, 31);
            outline.lineTo(31, 31);
            outline.lineTo(31, 25);
            outline.curveTo(31, 24.450001, 31.450001, 24, 32, 24);
            outline.curveTo(32.549999, 24, 33, 24.450001, 33, 25);
            outline.lineTo(33, 31);
            outline.lineTo(39, 31);
            outline.curveTo(39.549999, 31, 40, 31.450001, 40, 32);
            outline.curveTo(40, 32.549999, 39.549999, 33, 39, 33);
            outline.lineTo(33, 33);
            outline.lineTo(33, 39);
            outline.curveTo(33, 39.549999, 32.549999, 40, 32, 40);
            outline.closePath();
            
            // The halo uses the background color, or white when ColorUtil.colorsMatch reports the
            // background as black, and keeps the badge apart from the body.
            g2d.setPaint(ColorUtil.colorsMatch(g2d.getBackground(), Color.BLACK) ? Color.white : g2d.getBackground());
            // Stroke width is in glyph units and is scaled by the transform, so 7 units reach 3.5
            // units each side of the outline, which is 89.6 in the incoming space.
            g2d.setStroke(new BasicStroke(7.0f));
            g2d.draw(outline);
            
            // The fill covers the inner half of the stroke, so only the outer 3.5 units of the
            // halo stay visible around the badge.
            g2d.setPaint(bEnabled ? color : disabledIconColor);
            g2d.fill(outline);
        } else if (plus == Boolean.FALSE) {
            // Manage variant: a badge in the lower right that gets the same halo-then-fill
            // treatment as the plus.
            outline = new GeneralPath();
            outline.moveTo(24.047785, 38.06);
            outline.curveTo(23.507784, 38.06, 22.987785, 37.850002, 22.597784, 37.460003);
            outline.curveTo(22.117785, 36.980003, 21.907784, 36.290005, 22.037785, 35.620003);
            outline.lineTo(22.867785, 31.310003);
            outline.lineTo(31.567783, 22.600002);
            outline.curveTo(32.367783, 21.800003, 33.66778, 21.800003, 34.467785, 22.600002);
            outline.lineTo(37.457787, 25.590002);
            outline.curveTo(38.257786, 26.390001, 38.257786, 27.690002, 37.457787, 28.490002);
            outline.lineTo(28.747787, 37.2);
            outline.lineTo(24.437788, 38.030003);
            outline.curveTo(24.307789, 38.06, 24.177788, 38.070004, 24.047789, 38.070004);
            outline.closePath();
            outline.moveTo(24.707785, 32.28);
            outline.lineTo(23.997786, 35.989998);
            outline.lineTo(26.037785, 35.67);
            outline.lineTo(27.777784, 35.339996);
            outline.lineTo(33.847786, 29.269997);
            outline.lineTo(30.787786, 26.209997);
            outline.lineTo(24.717787, 32.28);
            outline.closePath();
            outline.moveTo(32.217785, 24.81);
            outline.lineTo(35.267784, 27.859999);
            outline.lineTo(36.057785, 27.069998);
            outline.lineTo(33.067783, 24.009998);
            outline.lineTo(32.227783, 24.809998);
            outline.closePath();
            
            g2d.setPaint(ColorUtil.colorsMatch(g2d.getBackground(), Color.BLACK) ? Color.white : g2d.getBackground());
            // A 6-unit stroke leaves a 3-unit halo on each side, narrower than the 3.5 units
            // around the plus badge.
            g2d.setStroke(new BasicStroke(6.0f));
            g2d.draw(outline);
            
            g2d.setPaint(bEnabled ? color : disabledIconColor);
            g2d.fill(outline);
        }
        
        // Pop the current transform off the stack.
        g2d.setTransform(tx_stack.pop());
    }
}
