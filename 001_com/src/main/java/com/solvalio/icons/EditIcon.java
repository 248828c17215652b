/*
 * Paints a diagonal stick running from the bottom-left toward the top-right, with five short
 * rounded marks fanned around its upper end. paintGlyph saves the caller's transform and scales
 * the 40-unit drawing space by 25.6. It then fills the marks in color and the stick in
 * baseIconColor, or both in disabledIconColor when disabled, and pops the saved transform back so
 * later painting is unaffected.
 */
package com.solvalio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class EditIcon extends BaseIcon
{
    public EditIcon(int s)
    {
        size = s;
    }

    @Override
    protected void paintGlyph(Graphics2D g2d, boolean enabled)
    {
        LinkedList<AffineTransform> list = new LinkedList<AffineTransform>();
        list.push(g2d.getTransform());
        // A factor of 25.6 turns the 40-unit box into 1024 units of the caller's space. Every
        // coordinate below is in the 40-unit space.
        g2d.transform(new AffineTransform(25.6f, 0, 0, 25.6f, 0, 0));
        // Five closed subpaths, each a bar 2 units thick with rounded ends. They sit lower-right,
        // right, upper-right, upper-left and above the stick's upper end, and are filled together
        // in one call.
        GeneralPath shape = new GeneralPath();
        shape.moveTo(33.79, 24.16);
        shape.curveTo(33.530003, 24.16, 33.280003, 24.06, 33.08, 23.869999);
        shape.lineTo(31.290000000000003, 22.079998);
        shape.curveTo(30.900002, 21.689999, 30.900002, 21.059998, 31.29, 20.669998);
        shape.curveTo(31.68, 20.279999, 32.31, 20.279999, 32.7, 20.669998);
        shape.lineTo(34.49, 22.46);
        shape.curveTo(34.88, 22.849998, 34.88, 23.48, 34.49, 23.869999);
        shape.curveTo(34.29, 24.07, 34.04, 24.16, 33.780003, 24.16);
        shape.closePath();
        // The horizontal bar spans y 13.64 to 15.64. Each quarter-round end uses a control offset
        // of 0.55 for a radius of 1, the usual cubic approximation of a circular arc.
        shape.moveTo(37.150000,15.640000);
        shape.lineTo(34.620003,15.640000);
        shape.curveTo(34.070004,15.640000,33.620003,15.190001,33.620003,14.64);
        shape.curveTo(33.620003,14.09,34.070004,13.64,34.620003,13.64);
        shape.lineTo(37.150000,13.640000);
        shape.curveTo(37.7,13.64,38.15,14.09,38.15,14.64);
        shape.curveTo(38.15,15.190001,37.7,15.64,37.150000,15.640000);
        shape.closePath();
        shape.moveTo(32.000000,9.000000);
        shape.curveTo(31.740000,9.000000,31.490000,8.900000,31.290000,8.710000);
        shape.curveTo(30.900002,8.320000,30.900002,7.690000,31.290000,7.300000);
        shape.lineTo(33.08,5.5100000000000000);
        shape.curveTo(33.47,5.1200004,34.100002,5.1200004,34.49,5.5100000000000000);
        shape.curveTo(34.88,5.9000000000000000,34.88,6.5299999999999999,34.49,6.9199999999999999);
        shape.lineTo(32.7,8.7100000000000000);
        shape.curveTo(32.500000000000000,8.9100000000000000,32.25000000000000,9.0000000000000000,
                31.990002,9.0000000000000000);
        shape.closePath();
        shape.moveTo(18.63000000000000,9.0000000000000000);
        shape.curveTo(18.369999,9.0000000000000000,18.119999,8.9000000000000000,
                17.920000000000000,8.710000000000000);
        shape.lineTo(16.130001,6.9199999999999999);
        shape.curveTo(15.740001,6.5299999999999999,15.740001,5.9000000000000000,16.130001,5.5100000000000000);
        shape.curveTo(16.52,5.1200004,17.150002,5.1200004,17.540000,5.5100000000000000);
        shape.lineTo(19.330002,7.2999999999999999);
        shape.curveTo(19.720001,7.6900000000000000,19.720001,8.3200000000000000,19.330002,8.7100000000000000);
        shape.curveTo(19.130001,8.9000000000000000,18.880001,9.0000000000000000,18.620003,9.0000000000000000);
        shape.closePath();
        shape.moveTo(25.3700000000,6.3700000000000000);
        shape.curveTo(24.820002,6.370000000,24.3700000,5.920000000,24.3700000,5.3700000000000000);
        shape.lineTo(24.370000,2.840000);
        shape.curveTo(24.370000000,2.290000000,24.820002,1.8399999,25.370000000,1.8399999);
        shape.curveTo(25.920000000,1.8399999,26.370000000, 2.2900000000,26.370000000,2.840000);
        shape.lineTo(26.37000000,5.3700000000000000);
        shape.curveTo(26.370000,5.9200000000,25.920,6.3700000000,25.3700000,6.3700000000);
        shape.closePath();

        // The marks take color while the stick takes baseIconColor, so when enabled they can show
        // in two colours.
        g2d.setPaint(enabled ? color : disabledIconColor);
        g2d.fill(shape);

        // Outline of the stick: its long edges run from (3.88, 28.8) to (20.85, 11.83) and from
        // (28.17, 19.15) to (11.2, 36.12), joined by rounded ends.
        GeneralPath shape2 = new GeneralPath();
        shape2.moveTo(9.08, 37);
        shape2.curveTo(8.28,37,7.5299997,36.69,6.96,36.12);
        shape2.lineTo(3.8800000000,33.039999);
        shape2.curveTo(2.71,31.87,2.71,29.970001,3.88,28.800001);
        shape2.lineTo(20.850000,11.830000);
        shape2.curveTo(22.020000,10.66+-0.000000,23.920000,10.66-0.000000,25.090000,11.830000);
        shape2.lineTo(28.170000,14.910000);
        shape2.curveTo(29.340000,16.080000,29.340000,17.980000,28.170000,19.150000);
        shape2.lineTo(11.200001,36.12);
        shape2.curveTo(10.630001,36.69,9.880001,37,9.080001,37);
        shape2.closePath();

        // Hollow for the longer lower section. It winds opposite to the outline, so the non-zero
        // fill cuts it out.
        shape2.moveTo(16.61,18.9);
        shape2.lineTo(5.3000000,30.21);
        shape2.curveTo(4.9100003,30.599998,4.9100003,31.2300000,5.3000000,31.6300000);
        shape2.lineTo(8.3800000,34.710000);
        shape2.lineTo(8.3800000,34.71);
        shape2.curveTo(8.760000,35.090000,9.42,35.09,9.790000,34.710000);
        shape2.lineTo(21.1,23.399998);
        shape2.lineTo(16.61,18.909998);
        shape2.closePath();

        // Hollow for the short upper section, also wound against the outline. Its edge from
        // (18.02, 17.49) lies 1.41 along each axis from the lower hollow's edge at (16.61, 18.9),
        // which leaves a wall about 2 units thick between the two.
        shape2.moveTo(18.02, 17.490000);
        shape2.lineTo(22.51,21.98);
        shape2.lineTo(26.750000,17.740000);
        shape2.curveTo(27.14,17.350000,27.14,16.720000,26.75,16.330000);
        shape2.lineTo(23.67,13.250000);
        shape2.curveTo(23.280000,12.860000,22.640000,12.860000,22.260000,13.250000);
        shape2.lineTo(18.02,17.49);
        shape2.closePath();

        g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
        g2d.fill(shape2);

        // Only one transform was pushed, so pop returns the caller's original transform.
        g2d.setTransform(list.pop());
    }
}
