/*
 * Paints a page outline with a folded top-right corner and a circular emblem over its lower half.
 * The drawing is laid out on a 40-unit grid. The constructor only stores the size. paintGlyph does
 * all the drawing: it saves the caller's transform and scales the grid up. It then fills the page
 * in the base colour and the emblem in the accent colour, and restores the transform. When enabled
 * is false, both fills use the disabled colour, so the whole icon greys out together.
 */
package com.solvalio.pdfStudio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class FileIcon2 extends BaseIcon {
	
	/**
	 * Only sets the inherited size field; the paths are rebuilt on every paintGlyph call rather
	 * than kept in fields.
	 */
	public FileIcon2(int ssize)	{
		size = ssize;
	}
	
	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		// Acts as a stack with exactly one push and one pop, so it only ever holds the transform
		// that was current on entry.
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
        
		stack.push(g2d.getTransform());
		
		//first transformation
		g2d.transform(new AffineTransform(25.6f,0.0f,0.0f,25.6f,0.0f,0.0f));
		
		// The 25.6 scale above multiplies onto the caller's transform, so a grid coordinate of 40
		// lands at 40 × 25.6 = 1024. The glyph stays within 2 to 38 on both axes.
		GeneralPath p = new GeneralPath();
		// The outer outline runs along the bottom, up the left side and across the top to x 21.13.
		// It then goes down the diagonal to (33.69, 14.28) and down the right side, with corner
		// radius 3, as in the arc from (9, 38) to (6, 35).
		p.moveTo(31.0,38.0);
		p.lineTo(9.0,38.0);
		p.curveTo(7.35,38.0,6.0,36.65,6.0,35.0);
		p.lineTo(6.0,5.0);
		p.curveTo(6.0,3.35,7.35,2.0,9.0,2.0);
		p.lineTo(20.99,2.0);
		p.curveTo(20.99,2.0,21.08,2.0,21.13,2.0);
		p.lineTo(21.13,2.0);
		p.curveTo(21.13,2.0,21.13,2.0,21.13,2.0);
		p.lineTo(21.13,2.0);
		p.curveTo(21.13,2.0,21.13,2.0,21.13,2.0);
		p.lineTo(21.13,2.0);
		p.curveTo(21.13,2.0,21.13,2.0,21.13,2.0);
		p.lineTo(21.13,2.0);
		p.curveTo(21.13,2.0,21.13,2.0,21.13,2.0);
		p.lineTo(21.13,2.0);
		p.curveTo(21.13,2.0,21.179998f,2.0,21.21f,2.02f);
		p.curveTo(21.39f,2.06f,21.55f,2.15f,21.689999f,2.28f);
		p.curveTo(21.689999f,2.28f,21.689999f,2.28f,21.689999f,2.28f);
		p.curveTo(21.689999f,2.28f,21.689999f,2.28f,21.689999f,2.28f);
		p.lineTo(33.69,14.28);
		p.curveTo(33.69,14.28,33.69,14.28,33.69,14.28);
		p.curveTo(33.69,14.28,33.69,14.28,33.69,14.28);
		p.curveTo(33.69,14.28,33.69,14.28,33.69,14.28);
		p.curveTo(33.69,14.28,33.69,14.28,33.69,14.28);
		p.lineTo(33.69,14.28);
		p.curveTo(33.809998f,14.41f,33.899998f,14.559999f,33.94f,14.719999f);
		p.lineTo(33.94f,14.719999f);
		p.curveTo(33.94f,14.719999f,33.94f,14.719999f,33.94f,14.719999f);
		p.lineTo(33.94f,14.719999f);
		p.curveTo(33.94f,14.719999f,33.94f,14.719999f,33.94f,14.719999f);
		p.lineTo(33.94f,14.719999f);
		p.curveTo(33.94f,14.719999f,33.94f,14.719999f,33.94f,14.719999f);
		p.lineTo(33.94f,14.719999f);
		p.curveTo(33.94f,14.719999f,33.96f,14.799999f,33.96f,14.839999f);
		p.lineTo(33.96f,14.839999f);
		p.curveTo(33.96f,14.839999f,33.96f,14.839999f,33.96f,14.839999f);
		p.curveTo(33.96f,14.879999f,33.96f,14.919999f,33.96f,14.969999f);
		p.lineTo(33.96f,34.96f);
		p.curveTo(33.96f,36.61f,32.61f,37.96f,30.96f,37.96f);
		p.closePath();
		// This subpath and the one at (22, 5.41) are traced opposite to the outer outline. Under
		// GeneralPath's default non-zero winding rule they are cut out, leaving a border 2 units
		// wide (6 to 8, 36 to 38).
		p.moveTo(9.0,4.0);
		p.curveTo(8.45f,4.0f,8.0f,4.45f,8.0f,5.0f);
		p.lineTo(8.0,35.0);
		p.curveTo(8.0f,35.55f,8.45f,36.0f,9.0f,36.0f);
		p.lineTo(31.0,36.0);
		p.curveTo(31.55f,36.0f,32.0f,35.55f,32.0f,35.0f);
		p.lineTo(32.0,16.0);
		p.lineTo(23.0,16.0);
		p.curveTo(21.35,16.0,20.0,14.65,20.0,13.0);
		p.lineTo(20.0,4.0);
		p.lineTo(9.0,4.0);
		p.closePath();
		// The page hole above stops at x 20 and y 16, so this separate triangular cut-out is what
		// hollows the folded corner.
		p.moveTo(22.0,5.41);
		p.lineTo(22.0,13.0);
		p.curveTo(22.0f,13.55f,22.45f,14.0f,23.0f,14.0f);
		p.lineTo(30.59,14.0);
		p.lineTo(22.0,5.41);
		p.closePath();
        // This fill must come before the emblem, so the emblem is painted over the page where they
        // overlap.
        g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
        g2d.fill(p);

		// Draw the accent-colored glyph
		p = new GeneralPath();
		// The emblem's outer circle is traced clockwise on screen. It spans about x 10.6 to 29.7
		// and y 17.1 to 35, roughly centred at (20, 26) with radius 9.
		p.moveTo(19.997437f,17.100004f);
		p.curveTo(24.29137f,17.098782f,27.988129f,20.131113f,28.826704f,24.342367f);
		p.curveTo(29.66528f,28.553621f,27.412085f,32.770752f,23.445219f,34.41448f);
		p.curveTo(19.478354f,36.058205f,14.902785f,34.670666f,12.517025f,31.100512f);
		p.curveTo(10.131264f,27.530355f,10.599863f,22.772049f,13.636217f,19.735865f);
		p.curveTo(15.321114f,18.045353f,17.610662f,17.096647f,19.997437f,17.100004f);
		p.closePath();
		// The figure's points come in mirrored pairs around x 20.08; for example, 18.63 and 21.54
		// at y 31.58. It lies in the ring's hollow, so it is filled whichever way it is traced.
		p.moveTo(19.940336f,27.962679f);
		p.lineTo(18.629736f,31.584059f);
		p.curveTo(18.564644f,31.767378f,18.428461f,31.916754f,18.251926f,31.998474f);
		p.curveTo(17.98347f,32.12434f,17.665606f,32.07588f,17.446854f,31.87573f);
		p.curveTo(17.228104f,31.675583f,17.151653f,31.363266f,17.253227f,31.08471f);
		p.lineTo(18.166998f,28.554283f);
		p.curveTo(18.239511f,28.363874f,18.296803f,28.16801f,18.338327f,27.968536f);
		p.curveTo(18.375263f,27.766006f,18.401665f,27.561697f,18.417427f,27.35643f);
		p.curveTo(18.452627f,26.985945f,18.477427f,26.58471f,18.496527f,26.19958f);
		p.curveTo(18.515526f,25.814451f,18.528727f,25.441038f,18.539026f,25.132057f);
		p.curveTo(18.552227f,24.746927f,18.448227f,24.722034f,18.139246f,24.648817f);
		p.lineTo(18.074846f,24.634176f);
		p.lineTo(15.438986f,24.137756f);
		p.curveTo(15.247525f,24.103987f,15.077356f,23.995457f,14.965996f,23.836096f);
		p.curveTo(14.798475f,23.591639f,14.794831f,23.270308f,14.956767f,23.022114f);
		p.curveTo(15.118702f,22.773922f,15.414278f,22.647818f,15.705505f,22.702675f);
		p.lineTo(18.537586f,23.23424f);
		p.curveTo(18.650347f,23.24449f,18.760176f,23.25767f,18.875856f,23.27085f);
		p.curveTo(19.224371f,23.318604f,19.57553f,23.344524f,19.927277f,23.34846f);
		p.curveTo(20.365131f,23.33991f,20.802177f,23.307156f,21.236416f,23.250349f);
		p.curveTo(21.368206f,23.235708f,21.492676f,23.219599f,21.617155f,23.207878f);
		p.lineTo(24.289625f,22.707064f);
		p.curveTo(24.479216f,22.66775f,24.676659f,22.705132f,24.838755f,22.811033f);
		p.curveTo(25.001036f,22.920837f,25.112534f,23.091105f,25.148312f,23.283749f);
		p.curveTo(25.184088f,23.476395f,25.14116f,23.67534f,25.029125f,23.83609f);
		p.curveTo(24.919277f,23.99646f,24.750166f,24.106567f,24.559065f,24.142143f);
		p.lineTo(22.005205f,24.622456f);
		p.curveTo(21.920305f,24.641495f,21.844126f,24.654676f,21.776766f,24.664927f);
		p.curveTo(21.510256f,24.710316f,21.378456f,24.733746f,21.394566f,25.113022f);
		p.curveTo(21.406265f,25.389788f,21.439966f,25.720734f,21.483866f,26.066324f);
		p.curveTo(21.535067f,26.471954f,21.602476f,26.902477f,21.672766f,27.296392f);
		p.curveTo(21.718166f,27.555586f,21.760666f,27.763525f,21.819206f,27.962679f);
		p.curveTo(21.877806f,28.161833f,21.934887f,28.36538f,22.022747f,28.60993f);
		p.lineTo(22.917477f,31.08471f);
		p.curveTo(23.01905f,31.363266f,22.9426f,31.675583f,22.72385f,31.87573f);
		p.curveTo(22.505098f,32.07588f,22.187233f,32.12434f,21.918777f,31.998474f);
		p.curveTo(21.742247f,31.916752f,21.606068f,31.767376f,21.540977f,31.584059f);
		p.lineTo(20.225977f,27.970001f);
		p.lineTo(20.079536f,27.702023f);
		p.lineTo(19.933096f,27.962679f);
		p.closePath();
		// A small circle near (20, 21.5) with radius about 1.3 sits above the figure.
		p.moveTo(19.997437f,20.125387f);
		p.curveTo(20.61434f,20.124866f,21.145697f,20.560213f,21.266521f,21.165169f);
		p.curveTo(21.387348f,21.770124f,21.063992f,22.376183f,20.494217f,22.612675f);
		p.curveTo(19.924442f,22.849165f,19.266958f,22.650217f,18.923885f,22.137506f);
		p.curveTo(18.580812f,21.624796f,18.64771f,20.941137f,19.083666f,20.504658f);
		p.curveTo(19.325567f,20.26155f,19.654484f,20.12503f,19.997437f,20.125387f);
		p.closePath();
		// This circle has radius about 7.5 and is traced opposite to the outer one. It cuts the
		// emblem down to a ring about 1.5 units thick.
		p.moveTo(25.320406f,20.774101f);
		p.curveTo(22.784195f,18.229422f,18.803495f,17.830996f,15.813254f,19.822533f);
		p.curveTo(12.823014f,21.81407f,11.656288f,25.640749f,13.026749f,28.961832f);
		p.curveTo(14.397209f,32.282917f,17.92306f,34.17318f,21.447575f,33.47637f);
		p.curveTo(24.972092f,32.779568f,27.513378f,29.689812f,27.516956f,26.097076f);
		p.curveTo(27.52136f,24.10133f,26.730972f,22.185953f,25.320406f,20.774101f);
		p.closePath();
        g2d.setPaint(enabled ? color : disabledIconColor);
        g2d.fill(p);


        // Restores the entry transform so the scale does not affect whatever the caller paints
        // next.
        g2d.setTransform(stack.pop());
	}	
}
