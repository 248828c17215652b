/*
 * Paints two overlapping pages with folded corners, the rear one up and to the right, plus an
 * accent chosen by mode. REVERSE adds a pair of opposed arrows, OVERLAY draws the rear page's
 * lower-left edge inside the front page, APPEND adds a plus sign, and any other value adds
 * nothing. The constructor fixes size and mode, and getCacheKey turns the mode into a key suffix.
 * paintGlyph builds the accent path first and fills the pages in baseIconColor. For APPEND it
 * rings the plus in the background colour, then fills the accent in color on top and restores the
 * caller's transform.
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

public class PageOperationIcon extends BaseIcon
{
    /**
     * Mode values, matched by paintGlyph and getCacheKey. Any other int behaves like NONE in both.
     */
    public static final int NONE = -1;

    public static final int REVERSE = 0;
    public static final int OVERLAY = 1;
    public static final int APPEND = 2;

    /**
     * Chooses both the accent path and the cache key suffix. Set only by the constructor, which
     * does not check the value.
     */
    private int mode = NONE;

    public PageOperationIcon(int s, int mode)
    {
        size = s;
        this.mode = mode;
    }

    @Override
    public String getCacheKey()
    {
        String suffix = "";
        // Unmatched modes leave the suffix empty. For example, NONE and 7 both yield the bare base
        // key, matching their identical empty accent.
        switch (mode)
        {
            case PageOperationIcon.REVERSE:
                suffix = "Reverse";
                break;
            case PageOperationIcon.OVERLAY:
                suffix = "Overlay";
                break;
            case PageOperationIcon.APPEND:
                suffix = "Append";
                break;
        }

        return super.getCacheKey() + suffix;
    }

    @Override
    protected void paintGlyph(Graphics2D g2d, boolean enabled)
    {
        LinkedList<AffineTransform> list = new LinkedList<AffineTransform>();
        list.push(g2d.getTransform());
        // After this scale, 40 glyph units span 1024 units of the caller's space.
        g2d.transform(new AffineTransform(25.6f, 0, 0, 25.6f, 0, 0));
        GeneralPath shape = new GeneralPath();

        // The accent is filled after the pages, so wherever they overlap the accent is painted on
        // top.
        if (mode == REVERSE)
        {
            // Two arrows inside the front page: one along y = 30 pointing right, tipped near x =
            // 24, and one along y = 22 pointing left, tipped near x = 9.
            shape.moveTo(23.71, 30.71);
            shape.lineTo(19.71, 34.71);
            shape.lineTo(18.289999, 33.29);
            shape.lineTo(20.589998, 31);
            shape.lineTo(14.999998, 31);
            shape.lineTo(14.999998, 29);
            shape.lineTo(20.589998, 29);
            shape.lineTo(18.289999, 26.71);
            shape.lineTo(19.71, 25.289999);
            shape.lineTo(23.71, 29.289999);
            shape.curveTo(24.099998,29.679998,24.099998,30.32,23.71,30.71);
            shape.moveTo(18,23);
            shape.lineTo(12.41,23);
            shape.lineTo(14.71,25.29);
            shape.lineTo(13.29,26.710001);
            shape.lineTo(9.29,22.710001);
            shape.curveTo(8.9,22.320002,8.9,21.68,9.29,21.29);
            shape.lineTo(13.29,17.29);
            shape.lineTo(14.71,18.710001);
            shape.lineTo(12.41,21);
            shape.lineTo(18,21);
            shape.lineTo(18,23);
            shape.closePath();
        }
        else if (mode == OVERLAY)
        {
            // An L-shaped band 2 units thick, x 13 to 15 from y 10 down and y 30 to 32 across to x
            // 26. It traces the rear page's left and bottom edges where they pass inside the front
            // page.
            shape.moveTo(26, 31.9960860);
            shape.lineTo(26, 29.9960860);
            shape.lineTo(16, 29.9960860);
            shape.curveTo(15.450002, 29.9960860, 15.0, 29.546085, 15.0, 28.9960860);
            shape.lineTo(15.0, 10.0);
            shape.lineTo(13.0, 10.0);
            shape.lineTo(13.0, 28.9960860);
            shape.curveTo(13.0, 30.6460840, 14.3500040, 31.9960860, 16.0, 31.9960860);
            shape.closePath();
        }
        else if (mode == APPEND)
        {
            // A plus centred at (30, 30) with 2-unit-thick arms reaching to 22 and 38 on each
            // axis, overlapping the lower-right of the pages.
            shape.moveTo(30,38);
            shape.curveTo(29.450000,38.000000,29.000000,37.550000,29.000000,37.000000);
            shape.lineTo(29.000000,31.000000);
            shape.lineTo(23.000000,31.000000);
            shape.curveTo(22.450000,31.000000,22.000000,30.550000,22.000000,30.000000);
            shape.curveTo(22.000000,29.450000,22.450000,29.000000,23.000000,29.000000);
            shape.lineTo(29.000000,29.000000);
            shape.lineTo(29.000000,23.000000);
            shape.curveTo(29.000000,22.450000,29.450000,22.000000,30.000000,22.000000);
            shape.curveTo(30.550000,22,31.000000,22.450000,31.000000,23);
            shape.lineTo(31,29);
            shape.lineTo(37, 29.000000);
            shape.curveTo(37.55,29.000000,38.000000,29.450000,38.000000,30.000000);
            shape.curveTo(38.000000,30.550000,37.550000,31.000000,37.000000,31.000000);
            shape.lineTo(31.000000,31.000000);
            shape.lineTo(31.000000,37.000000);
            shape.curveTo(31.000000,37.550000,30.550000,38.000000,30.000000,38.000000);
            shape.closePath();
        }

        // Combined silhouette of both pages: the front page spans x 5 to 28 and y 8 to 38, and the
        // rear page spans x 13 to 36 and y 2 to 32, with its top-right corner cut diagonally.
        GeneralPath shape2 = new GeneralPath();
        shape2.moveTo(25, 38);
        shape2.lineTo(8, 38);
        shape2.curveTo(6.35,38,5,36.650000,5,35);
        shape2.lineTo(5,11.000000);
        shape2.curveTo(5.0,9.350000,6.350000,8.000000,8.000000,8.000000);
        shape2.lineTo(13,8);
        shape2.lineTo(13, 5);
        shape2.curveTo(13.0,3.350000,14.350000,2.000000,16.000000,2.000000);
        shape2.lineTo(26.040000,2);
        shape2.curveTo(26.300001,1.980000,26.560001,2.100000,26.750,2.290000);
        shape2.lineTo(35.700000,11.240000);
        shape2.curveTo(35.900000,11.440000,36.010002,11.719999,35.99,12);
        shape2.lineTo(35.99,12.0);
        shape2.lineTo(35.99,29);
        shape2.curveTo(35.99,30.650000,34.640003,32.000000,32.99,32.0 + 0.000000);
        shape2.lineTo(27.990002,32);
        shape2.lineTo(27.990002,35);
        shape2.curveTo(27.990002,36.650000,26.640001,38.000000,24.990002,38.000000);
        shape2.closePath();

        // Interior of the front page, with its folded corner left solid. This subpath winds
        // opposite to the silhouette, so the non-zero fill cuts it out and leaves a 2-unit border.
        shape2.moveTo(8,10);
        shape2.curveTo(7.450000,10.000000,7.000000,10.450000,7.000000,11);
        shape2.lineTo(7.000000,35);
        shape2.curveTo(7.0,35+0.550000,7+0.450000,36,8,36);
        shape2.lineTo(25.000000,36);
        shape2.curveTo(25.000000+0.550000,36.000000,26,35+0.550000,26.000000,35.000000);

        shape2.lineTo(26.000000,18.950000);
        shape2.lineTo(20.0500000,18.950000);
        shape2.curveTo(18.400000,18.950000,17.050000,17.600000,17.050000,15.950001);
        shape2.lineTo(17.050000,10.000001);
        shape2.lineTo(7.999999,10.000001);
        shape2.closePath();

        // Visible interior of the rear page, from x 15 to 34 and y 4 to 30, bounded on the
        // lower-left by the front page's folded edge. It is wound against the silhouette as well.
        shape2.moveTo(28.000000, 30.000000);
        shape2.lineTo(33.000000,30.000000);
        shape2.curveTo(33.0+0.550000,30+0.000000,34.000000,29+0.550000,34.000000,29.000000);
        shape2.lineTo(34.000000,12.950000);
        shape2.lineTo(28.0500000,12.950000);
        shape2.curveTo(26.400000,12.950000,25.050000,11.599999,25.050000,9.950000);
        shape2.lineTo(25.050000,4.0);
        shape2.lineTo(15.999999,4.000000);
        shape2.curveTo(15.449999,4.00+0.000000,14.999999,4.45,14.999999,5);
        shape2.lineTo(14.999999,8);
        shape2.lineTo(18.039999,8.000000);
        shape2.curveTo(18.039999,8.000000,18.14,8.000000,18.179998,8.000000);
        shape2.curveTo(18.179998,8.000000,18.179998,8.000000,18.179998,8.000000);
        shape2.lineTo(18.179998,8.000000);
        shape2.curveTo(18.179998,8.000000,18.229998,8.000000,18.249998,8.010000);
        shape2.lineTo(18.249998,8.010000);
        shape2.curveTo(18.249998,8.010000,18.249998,8.010000,18.249998,8.010000);
        shape2.curveTo(18.249998,8.010000,18.249998,8.010000,18.249998,8.010000);
        shape2.curveTo(18.249998,8.010000,18.249998,8.010000,18.249998,8.010000);
        shape2.curveTo(18.249998,8.010000,18.249998,8.010000,18.249998,8.010000);
        shape2.curveTo(18.249998,8.010000,18.249998,8.010000,18.249998,8.010000);
        shape2.curveTo(18.249998,8.010000,18.249998,8.010000,18.249998,8.010000);
        shape2.lineTo(18.249998,8.010000);
        shape2.curveTo(18.429998,8.050000,18.589998,8.140000,18.729998,8.280001);
        shape2.lineTo(27.679996,17.230000);
        shape2.curveTo(27.879997,17.430000,27.979996,17.689999,27.969997,17.960000);
        shape2.curveTo(27.969997,17.960000,27.969997,17.980000,27.969997,17.980000);
        shape2.lineTo(27.969997,29.980000);
        shape2.closePath();
        // Two triangles inside the folded corners, one per page. They run opposite to the
        // silhouette, so they become holes that leave only the fold's outline.
        shape2.moveTo(19.0500000,11.420000);
        shape2.lineTo(19.050000,15.950001);
        shape2.curveTo(19.050000,16.500000,19.500000,16.950000,20.050000,16.950000);
        shape2.lineTo(24.5500000,16.950000);
        shape2.lineTo(19.0500000,11.420000);
        shape2.closePath();
        shape2.moveTo(27.050000,5.410000);
        shape2.lineTo(27.050000,9.950000);
        shape2.curveTo(27.050000,10.500000,27.500000,10.950000,28.050000,10.950000);
        shape2.lineTo(32.5900000,10.950000);
        shape2.lineTo(27.050000,5.410000);
        shape2.closePath();

        // The pages are painted before any accent, so the accent's halo and fill both land on top
        // of them.
        g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
        g2d.fill(shape2);

        if (mode == APPEND)
        {
            // outline the plus sign in the background colour so it stands out from the page
            g2d.setPaint(ColorUtil.colorsMatch(g2d.getBackground(), Color.BLACK) ? Color.white : g2d.getBackground());
            // The stroke is 6 glyph units wide and spreads 3 units outside the plus's edges. This
            // clears a gap between the plus and the page lines beneath it. White replaces a black
            // background.
            g2d.setStroke(new BasicStroke(6));
            g2d.draw(shape);
        }

        // Filling an empty path paints nothing, so NONE and unmatched modes end with the pages
        // alone.
        g2d.setPaint(enabled ? color : disabledIconColor);
        g2d.fill(shape);

        // Only one transform was pushed, so this restores the caller's transform.
        g2d.setTransform(list.pop());
    }
}
