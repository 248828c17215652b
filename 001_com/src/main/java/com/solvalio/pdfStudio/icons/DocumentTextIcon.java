/*
 * Draws a document glyph with Java2D: a rounded-rectangle frame and, inside it, three closed
 * outlines placed side by side. paintGlyph saves the caller's transform and scales the drawing
 * grid by 25.6. It then fills the frame path, fills the path holding the three outlines, and
 * restores the transform. The only per-instance state set here is the inherited size field; the
 * colour fields it reads come from BaseIcon.
 */
package com.solvalio.pdfStudio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class DocumentTextIcon extends BaseIcon {
    
    /**
     * Stores the requested size after super() has run, so it replaces whatever value the base
     * constructor left in the field.
     */
    public DocumentTextIcon(int size) {
        super ();
        this.size = size;
    }

    /**
     * @see com.solvalio.mb.icons.BaseIcon#paintGlyph(java.awt.Graphics2D, boolean)
     */
    @Override
    protected void paintGlyph (Graphics2D icong2d, boolean selected) {
        GeneralPath path = null;

       // Holds the caller's transform so the scaling below can be undone at the end; exactly one
       // entry is pushed and later popped.
       LinkedList<AffineTransform> gstack = new LinkedList<AffineTransform>();
       gstack.push(icong2d.getTransform());
       // Uniform scale with no translation: coordinates are multiplied by 25.6, so the frame's
       // span from 2 to 38 lands at 51.2 to 972.8 in the caller's units.
       AffineTransform scaleTF = new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f);
       icong2d.transform(scaleTF);

       // Outer boundary of the frame, traced clockwise on screen from the bottom-right, with
       // quarter-round corners of radius 3 built from cubic curves.
       path = new GeneralPath ();
       path.moveTo (31.0, 38.0);
       path.lineTo (9.0, 38.0);
       path.curveTo (7.35, 38.0, 6.0, 36.65, 6.0, 35.0);
       path.lineTo (6.0, 5.0);
       path.curveTo (6.0, 3.35, 7.35, 2.0, 9.0, 2.0);
       path.lineTo (31.0, 2.0);
       path.curveTo (32.65, 2.0, 34.0, 3.35, 34.0, 5.0);
       path.lineTo (34.0, 35.0);
       path.curveTo (34.0, 36.65, 32.65, 38.0, 31.0, 38.0);
       path.closePath ();
       // The inner boundary runs the opposite way, so GeneralPath's default non-zero winding rule
       // makes it a hole, leaving a frame 2 units wide (8 minus 6), or 51.2 after scaling.
       path.moveTo (9.0, 4.0);
       path.curveTo (8.45, 4.0, 8.0, 4.45, 8.0, 5.0);
       path.lineTo (8.0, 35.0);
       path.curveTo (8.0, 35.55, 8.45, 36.0, 9.0, 36.0);
       path.lineTo (31.0, 36.0);
       path.curveTo (31.55, 36.0, 32.0, 35.55, 32.0, 35.0);
       path.lineTo (32.0, 5.0);
       path.curveTo (32.0, 4.45, 31.55, 4.0, 31.0, 4.0);
       path.lineTo (9.0, 4.0);
       path.closePath ();

       // With the flag false, both fills use disabledIconColor; with it true, the frame takes
       // baseIconColor.
       icong2d.setPaint(selected ? baseIconColor : disabledIconColor);
       icong2d.fill (path);

       // Fresh path for the three inner outlines, which lie between about x 8.7 and 31.3 and y
       // 15.6 and 24.3, entirely inside the frame's hole.
       path = new GeneralPath ();
       path.moveTo (15.107226, 18.72);
       path.lineTo (13.497227, 18.72);
       path.lineTo (13.497227, 18.599998);
       path.curveTo (13.467227, 17.89, 12.967227, 17.179998, 11.897226, 17.179998);
       path.curveTo (11.397226, 17.179998, 11.007226, 17.3, 10.787227, 17.529999);
       path.curveTo (10.637227, 17.679998, 10.567226, 17.88, 10.567226, 18.119999);
       path.curveTo (10.577227, 18.83, 11.587227, 19.06, 12.387226, 19.25);
       path.curveTo (12.567226, 19.29, 12.727226, 19.32, 12.867226, 19.36);
       path.curveTo (13.407226, 19.51, 15.0272255, 19.960001, 15.0272255, 21.78);
       path.curveTo (15.0272255, 23.210001, 13.827226, 24.220001, 12.097225, 24.240002);
       path.lineTo (12.067225, 24.240002);
       path.curveTo (10.897225, 24.240002, 9.967226, 23.900002, 9.377226, 23.280003);
       path.curveTo (8.897226, 22.780003, 8.667226, 22.100002, 8.707226, 21.370003);
       path.lineTo (8.707226, 21.250002);
       path.lineTo (10.387225, 21.250002);
       path.lineTo (10.387225, 21.380001);
       path.curveTo (10.377225, 21.800001, 10.487226, 22.140001, 10.717225, 22.37);
       path.curveTo (10.997225, 22.650002, 11.437225, 22.800001, 11.997225, 22.800001);
       path.curveTo (12.827225, 22.800001, 13.3172245, 22.410002, 13.3172245, 21.77);
       path.curveTo (13.3172245, 21.07, 12.5672245, 20.9, 11.777225, 20.720001);
       path.curveTo (11.647224, 20.69, 11.517224, 20.660002, 11.397224, 20.630001);
       path.curveTo (10.237225, 20.330002, 8.907225, 19.77, 8.907225, 18.14);
       path.curveTo (8.907225, 17.55, 9.137224, 17.01, 9.5672245, 16.58);
       path.curveTo (10.137224, 16.02, 10.977224, 15.72, 11.957224, 15.72);
       path.lineTo (11.987224, 15.72);
       path.curveTo (12.917224, 15.72, 13.747224, 16.050001, 14.327224, 16.64);
       path.curveTo (14.847223, 17.17, 15.127224, 17.869999, 15.1072235, 18.599998);
       path.closePath ();
       path.moveTo (23.297226, 15.98);
       path.lineTo (20.517225, 24.14);
       path.lineTo (18.317225, 24.14);
       path.lineTo (18.287224, 24.05);
       path.lineTo (15.487224, 15.8099985);
       path.lineTo (17.357224, 15.8099985);
       path.lineTo (19.417223, 22.5);
       path.lineTo (21.477222, 15.809999);
       path.lineTo (23.347223, 15.809999);
       path.closePath ();
       // Third outline, closed back to its start by closePath; its bottom edge sits at y 24.14,
       // the same as the second outline's.
       path.moveTo (31.297226, 24.14);
       path.lineTo (30.307226, 24.14);
       path.lineTo (30.127226, 22.9);
       path.curveTo (29.627226, 23.779999, 28.697226, 24.3, 27.567226, 24.3);
       path.curveTo (24.487226, 24.3, 23.397226, 21.919998, 23.397226, 19.88);
       path.curveTo (23.397226, 18.689999, 23.827227, 17.599998, 24.627226, 16.809998);
       path.curveTo (25.377226, 16.059998, 26.407227, 15.6399975, 27.517225, 15.6399975);
       path.lineTo (27.537226, 15.6399975);
       path.curveTo (29.757225, 15.659998, 31.117226, 17.219997, 31.267225, 18.679996);
       path.lineTo (31.287226, 18.819998);
       path.lineTo (29.577225, 18.819998);
       path.lineTo (29.557224, 18.719997);
       path.curveTo (29.397224, 18.039997, 28.787224, 17.229998, 27.547224, 17.219997);
       path.curveTo (26.947224, 17.229998, 26.407225, 17.429996, 25.987225, 17.849997);
       path.curveTo (25.457224, 18.369997, 25.147224, 19.159998, 25.147224, 19.969997);
       path.curveTo (25.147224, 21.359997, 25.897224, 22.769997, 27.577225, 22.769997);
       path.curveTo (28.547224, 22.769997, 29.387224, 22.119997, 29.547224, 21.269997);
       path.lineTo (26.887224, 21.269997);
       path.lineTo (26.887224, 19.739996);
       path.lineTo (31.297224, 19.739996);
       path.closePath ();

       // The inner outlines take color when the flag is true, which sets them apart from the
       // frame; with the flag false they share the frame's disabled colour.
       icong2d.setPaint(selected ? color : disabledIconColor);
       icong2d.fill (path);
       
       // Restores the transform saved at the start so the 25.6 scale does not carry over into
       // later painting on the same Graphics2D.
       icong2d.setTransform(gstack.pop());
    }

}
