/*
 * Paints a slanted pen with its tip at lower left, standing above two rounded bars that form a
 * baseline. paintGlyph scales by 25.6 from the 40-unit grid. It fills the two bars in color first
 * and then the pen outline in baseIconColor. When disabled, both use disabledIconColor. The
 * caller's transform is saved before scaling and restored after both fills.
 */
package com.solvalio.pdfStudio.icons;

import com.solvalio.mb.icons.BaseIcon;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class PenIcon extends BaseIcon {

	public PenIcon(int size) {
		this.size = size;		
	}
	
	@Override
	protected void paintGlyph(Graphics2D g, boolean enabled) {

		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g.getTransform());

		// At 25.6, the baseline's bottom edge at y 38 lands at 972.8 and the pen tip's base at y
		// 34 lands at 870.4.
		AffineTransform move = new AffineTransform(25.6f, 0, 0, 25.6f, 0f, 0.0f);
		g.transform(move);

		GeneralPath shape = new GeneralPath();
		// Two capsules 2 units tall between y 36 and 38, each with half-round ends of radius 1.
		// The short one spans x 31.11 to 38 and the long one 2.11 to 29, leaving a gap of about
		// 2.1 units between them.
		shape.moveTo(37.0, 38.0);
		shape.lineTo(32.11, 38.0);
		shape.curveTo(31.560001, 38.0, 31.11, 37.55, 31.11, 37.0);
		shape.curveTo(31.11, 36.45, 31.560001, 36.0, 32.11, 36.0);
		shape.lineTo(37.0, 36.0);
		shape.curveTo(37.55, 36.0, 38.0, 36.45, 38.0, 37.0);
		shape.curveTo(38.0, 37.55, 37.55, 38.0, 37.0, 38.0);
		shape.closePath();
		shape.moveTo(28.0, 38.0);
		shape.lineTo(3.11, 38.0);
		shape.curveTo(2.56, 38.0, 2.11, 37.55, 2.11, 37.0);
		shape.curveTo(2.11, 36.45, 2.56, 36.0, 3.11, 36.0);
		shape.lineTo(28.0, 36.0);
		shape.curveTo(28.55, 36.0, 29.0, 36.45, 29.0, 37.0);
		shape.curveTo(29.0, 37.55, 28.55, 38.0, 28.0, 38.0);
		shape.closePath();
		
		// The bars are filled before the pen. They sit below y 36 and the pen reaches no lower
		// than y 34, so the two fills do not overlap.
		g.setPaint(enabled ? color : disabledIconColor);
		g.fill(shape);
		
		GeneralPath shape2 = new GeneralPath();
		// The outer pen outline starts at the flat base of the tip (x 11.46 to 14.54 at y 34) and
		// runs clockwise on screen. It climbs the left edge past the collar bulge near y 22 to 28,
		// rounds the cap near (26.36, 3.08), comes down the right edge, and curves back around the
		// collar to the tip.
		shape2.moveTo(14.54, 34.0);
		shape2.lineTo(11.46, 34.0);
		shape2.curveTo(11.11, 34.0, 10.78, 33.82, 10.6, 33.51);
		shape2.curveTo(10.42, 33.21, 10.410001, 32.829998, 10.58, 32.519997);
		shape2.lineTo(12.389999, 29.139996);
		shape2.lineTo(11.849999, 28.819996);
		shape2.curveTo(11.579999, 28.659996, 11.41, 28.389996, 11.37, 28.079996);
		shape2.curveTo(11.33, 27.769997, 11.44, 27.469995, 11.66, 27.249996);
		shape2.curveTo(13.05, 25.859997, 12.23, 23.509996, 11.78, 22.709995);
		shape2.curveTo(11.759999, 22.669994, 11.74, 22.629995, 11.719999, 22.589994);
		shape2.curveTo(11.669999, 22.459995, 11.639999, 22.329994, 11.639999, 22.199995);
		shape2.curveTo(11.639999, 22.129995, 11.639999, 22.059996, 11.66, 21.999994);
		shape2.curveTo(11.66, 21.999994, 11.66, 21.999994, 11.66, 21.999994);
		shape2.curveTo(11.68, 21.919994, 11.7, 21.839994, 11.74, 21.769995);
		shape2.curveTo(11.76, 21.729994, 11.78, 21.689995, 11.809999, 21.649994);
		shape2.lineTo(14.299999, 17.769993);
		shape2.curveTo(14.299999, 17.769993, 14.299999, 17.769993, 14.299999, 17.769993);
		// The long straight runs of the outline, such as this one, form the pen's left edge as it
		// rises toward the cap at upper right.
		shape2.lineTo(21.59, 6.2999926);
		shape2.curveTo(21.59, 6.2999926, 21.59, 6.2999926, 21.59, 6.2999926);
		shape2.lineTo(23.14, 3.8499925);
		shape2.curveTo(23.83, 2.7599926, 25.25, 2.4199924, 26.359999, 3.0799925);
		shape2.lineTo(31.929998, 6.3999925);
		shape2.curveTo(33.01, 7.0499926, 33.399998, 8.429993, 32.809998, 9.539992);
		shape2.lineTo(31.509998, 12.009993);
		// The right edge descends from just below the cap toward the collar, mirroring the left
		// edge's slope.
		shape2.lineTo(25.319998, 24.159992);
		shape2.curveTo(25.319998, 24.159992, 25.309998, 24.189993, 25.299997, 24.199993);
		shape2.curveTo(25.299997, 24.199993, 25.289997, 24.219994, 25.279997, 24.229994);
		shape2.lineTo(23.019997, 28.109993);
		shape2.curveTo(23.019997, 28.109993, 22.979996, 28.169992, 22.959997, 28.199993);
		shape2.curveTo(22.879997, 28.309994, 22.789997, 28.389994, 22.689997, 28.459993);
		shape2.curveTo(22.689997, 28.459993, 22.689997, 28.459993, 22.689997, 28.459993);
		shape2.curveTo(22.689997, 28.459993, 22.689997, 28.459993, 22.689997, 28.459993);
		shape2.curveTo(22.679996, 28.459993, 22.669996, 28.469994, 22.659996, 28.479994);
		shape2.curveTo(22.539995, 28.549994, 22.399996, 28.599995, 22.259996, 28.609993);
		shape2.curveTo(22.219995, 28.609993, 22.179996, 28.609993, 22.139996, 28.609993);
		shape2.curveTo(20.289995, 28.619993, 18.639996, 30.549994, 18.259995, 31.349993);
		shape2.curveTo(18.139994, 31.599993, 17.919994, 31.799994, 17.649994, 31.879993);
		shape2.curveTo(17.379993, 31.959993, 17.089994, 31.929993, 16.849995, 31.779993);
		shape2.lineTo(16.519995, 31.589993);
		shape2.lineTo(15.399995, 33.489994);
		shape2.curveTo(15.219995, 33.789993, 14.889995, 33.979996, 14.539995, 33.979996);
		shape2.closePath();
		// Five inner subpaths follow: the tip, the collar, a band below the body, the body and the
		// cap. Each runs anticlockwise on screen, opposite to the outline, so the non-zero rule
		// cuts them out and only the strokes between them stay filled.
		shape2.moveTo(13.13, 32.0);
		shape2.lineTo(13.96, 32.0);
		shape2.lineTo(14.8, 30.58);
		shape2.lineTo(14.110001, 30.17);
		shape2.lineTo(13.130001, 32.0);
		shape2.closePath();
		// The collar cut-out's curved upper side follows the outline's curve around the collar,
		// which keeps a band of roughly even width between them.
		shape2.moveTo(16.68, 29.37);
		shape2.lineTo(17.02, 29.570002);
		shape2.curveTo(17.62, 28.750002, 18.53, 27.890001, 19.6, 27.310001);
		shape2.lineTo(14.360001, 24.330002);
		shape2.curveTo(14.500001, 25.410002, 14.410001, 26.600002, 13.820001, 27.660002);
		shape2.lineTo(14.2300005, 27.900002);
		shape2.curveTo(14.2300005, 27.900002, 14.2300005, 27.900002, 14.240001, 27.900002);
		shape2.lineTo(16.68, 29.350002);
		shape2.curveTo(16.68, 29.350002, 16.68, 29.350002, 16.68, 29.350002);
		shape2.closePath();
		shape2.moveTo(14.05, 21.87);
		shape2.lineTo(21.79, 26.27);
		shape2.lineTo(23.060001, 24.09);
		shape2.lineTo(15.460001, 19.67);
		shape2.lineTo(14.040001, 21.880001);
		shape2.closePath();
		shape2.moveTo(16.54, 17.97);
		shape2.lineTo(24.02, 22.32);
		shape2.lineTo(29.310001, 11.94);
		shape2.lineTo(22.77, 8.17);
		shape2.lineTo(16.54, 17.96);
		shape2.closePath();
		// The cap cut-out ends in two small curves at (31.05, 8.61) and (24.84, 4.92) that round
		// its top corners, echoing the outline's rounded cap.
		shape2.moveTo(23.84, 6.49);
		shape2.lineTo(30.23, 10.17);
		shape2.lineTo(31.05, 8.610001);
		shape2.curveTo(31.14, 8.440001, 31.08, 8.22, 30.91, 8.120001);
		shape2.lineTo(25.34, 4.800001);
		shape2.curveTo(25.17, 4.7000012, 24.94, 4.750001, 24.84, 4.920001);
		shape2.lineTo(23.84, 6.490001);
		shape2.closePath();
		
		// Only this fill and the one above use the enabled flag, so the baseline and pen switch to
		// the disabled colour together.
		g.setPaint(enabled ? baseIconColor : disabledIconColor);
		g.fill(shape2);
		
		g.setTransform(transforms.pop());
	}
}
