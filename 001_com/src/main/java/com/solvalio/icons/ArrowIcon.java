/*
 * Paints a framed square with a small square in its bottom-right corner and a diagonal arrow whose
 * head sits at the top-left. When flip is set, the glyph is mirrored so the head sits at the
 * top-right. paintGlyph scales the 40-unit drawing space by 25.6, adds the mirror if needed, fills
 * the three paths and then restores the caller's transform. getCacheKey keeps the two variants
 * apart.
 */
package com.solvalio.icons;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.pdf.dialogs.ColorUtil;

public class ArrowIcon extends BaseIcon
{
    private boolean flip = false;

    public ArrowIcon(int s)
    {
        size = s;
    }

    public ArrowIcon(int s, boolean flip)
    {
        size = s;
        this.flip = flip;
    }

    @Override
    public String getCacheKey()
    {
        // A flipped icon gets a key different from an unflipped one with the same base key.
        return super.getCacheKey() + (flip ? "Flip" : "");
    }

    @Override
    protected void paintGlyph(Graphics2D g2d, boolean enabled)
    {
        LinkedList<AffineTransform> list = new LinkedList<AffineTransform>();
        list.push(g2d.getTransform());
        g2d.transform(new AffineTransform(25.6f, 0, 0, 25.6f, 0, 0));

        if (flip)
        {
            // mirror horizontally across the 40-unit glyph width
            list.push(g2d.getTransform());
            // This maps x to 40 - x, so the frame edge at x = 3 lands at 37 and the arrow head's
            // corner at 12 lands at 28.
            g2d.transform(new AffineTransform(-1.0f, 0, 0, 1.0f, 40, 0));
        }

        // The inner subpath winds opposite to the outer one, so the fill leaves a frame 2 units
        // thick.
        GeneralPath shape = new GeneralPath();
        shape.moveTo(34,37);
        shape.lineTo(6,37);
        shape.curveTo(4.35,37,3,35.65,3,34);
        shape.lineTo(3,6);
        shape.curveTo(3,4.35,4.35,3,6,3);
        shape.lineTo(34,3);
        shape.curveTo(35.65,3,37,4.35,37,6);
        shape.lineTo(37,34);
        shape.curveTo(37,35.65,35.65,37,34,37);
        shape.closePath();
        shape.moveTo(6,5);
        shape.curveTo(6-0.55,5,6-1,5+0.45,5,6);
        shape.lineTo(5,34);
        shape.curveTo(5,34+0.55,5.45,35,6,35);
        shape.lineTo(34,35);
        shape.curveTo(34+0.55,35,35,34.55,35,34);
        shape.lineTo(35,6);
        shape.curveTo(35,6-0.55,34.55,5,34,5);
        shape.lineTo(6,5);
        shape.closePath();
        g2d.setPaint(enabled ? color : disabledIconColor);
        g2d.fill(shape);

        GeneralPath shape2 = new GeneralPath();
        shape2.moveTo(26,26);
        shape2.lineTo(26,37);
        shape2.lineTo(37,37);
        shape2.lineTo(37,26);
        shape2.closePath();
        shape2.moveTo(35,28);
        shape2.lineTo(35,35);
        shape2.lineTo(28,35);
        shape2.lineTo(28,28);
        shape2.closePath();

        // The width-4 stroke reaches 2 units either side of the corner square's edges and clears a
        // gap where the square overlaps the frame. White is used when the background matches
        // black.
        g2d.setPaint(ColorUtil.colorsMatch(g2d.getBackground(), Color.BLACK) ? Color.white : g2d.getBackground());
        g2d.setStroke(new BasicStroke(4));
        g2d.draw(shape2);

        g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
        g2d.fill(shape2);

        // The arrow keeps the paint set above. Its shaft edges start at (15.43, 14) and (14,
        // 15.43), about 2 units apart, and run along the diagonal.
        GeneralPath shape3 = new GeneralPath();
        shape3.moveTo(24.1, 12);
        shape3.lineTo(24.1, 14);
        shape3.lineTo(15.43, 14);
        shape3.lineTo(29, 27.58);
        shape3.lineTo(27.58, 29);
        shape3.lineTo(14, 15.43);
        shape3.lineTo(14, 24.1);
        shape3.lineTo(12, 24.1);
        shape3.lineTo(12, 14);
        shape3.curveTo(12,14-0.969452, 12+1.060078,14-2.000000,14,12);
        shape3.closePath();
        g2d.fill(shape3);
        // push adds to the head of the list, so getLast returns the transform saved first, even
        // when the flip transform was pushed after it.
        g2d.setTransform(list.getLast());
    }

}
