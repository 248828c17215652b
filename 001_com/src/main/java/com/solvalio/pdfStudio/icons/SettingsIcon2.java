/*
 * Draws a settings glyph: a large gear outline with a hub ring, and a smaller gear outline with
 * its own hub ring at the upper right. paintGlyph applies a 25.6 scale on top of the caller's
 * transform, fills three paths in order and restores the saved transform at the end. The large
 * gear's outline is open where the small gear cuts in. At that join the two outlines share the
 * same boundary curves, so they meet without a gap. toolbarStyle picks between the normal colors
 * and disabledIconColor.
 */
package com.solvalio.pdfStudio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class SettingsIcon2 extends BaseIcon {

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean toolbarStyle) {
		// save settings
		LinkedList<AffineTransform> stackTransforms = new LinkedList<AffineTransform>();
		// Saving the incoming transform here and restoring it after the last fill keeps the 25.6
		// scale out of anything the caller paints next.
		stackTransforms.push( g2d.getTransform() );

		// The scale is combined with the caller's transform, not substituted for it. Design
		// coordinates run from about 1.5 to 38.4. For example, the hub center x of 15.35 becomes
		// 392.96 and the rightmost point near 38.43 becomes about 983.8, roughly the same range
		// GridIcon reaches with its 0.1 scale.
		g2d.transform(new AffineTransform(25.6f,0,0,25.6f,0,0));

		// SHAPE
		
		{	GeneralPath p = new GeneralPath();
		    // A single closed subpath traces the large gear as an outline. From the right it
		    // enters the join with the small gear at 27.39,21.65 and runs round the inner contour
		    // to the second join near 19.43,15.5. It then comes back along the outer contour, 2
		    // units further out (24.47 versus 26.47 on the line y = 24). Because it is one loop,
		    // only the band between the contours is filled.
		    p.moveTo(28.47f,27.37f); 
		    p.lineTo(26.39f,25.380001f); 
		    p.curveTo(26.439999f,24.93f,26.47f,24.470001f,26.47f,24.000002f); 
		    p.curveTo(26.47f,23.530003f,26.439999f,23.060001f,26.39f,22.610003f); 
		    p.lineTo(27.39f,21.650003f); 
		    // This curve and the segment to 25.93,20.28 retrace the small gear's curves from
		    // 25.93,20.28 to 27.39,21.65 in reverse, so both shapes share that boundary exactly.
		    // Changing one side alone leaves a seam or an overlap.
		    p.curveTo(26.71f,21.640003f,26.15f,21.180004f,25.99f,20.520004f); 
		    p.lineTo(25.93f,20.280005f); 
		    p.lineTo(24.24f,21.890005f); 
		    p.lineTo(24.34f,22.410006f); 
		    p.curveTo(24.42f,22.920006f,24.47f,23.460005f,24.47f,24.000006f); 
		    p.curveTo(24.47f,24.540007f,24.429998f,25.060005f,24.34f,25.580006f); 
		    p.lineTo(24.24f,26.100006f); 
		    p.lineTo(26.92f,28.650005f); 
		    p.lineTo(25.17f,31.690006f); 
		    p.lineTo(21.62f,30.640007f); 
		    p.lineTo(21.210001f,30.980007f); 
		    p.curveTo(20.380001f,31.680008f,19.470001f,32.210007f,18.480001f,32.56001f); 
		    p.lineTo(17.970001f,32.74001f); 
		    p.lineTo(17.11f,36.35001f); 
		    p.lineTo(13.610001f,36.35001f); 
		    p.lineTo(12.740001f,32.76001f); 
		    p.lineTo(12.2300005f,32.57001f); 
		    p.curveTo(11.240001f,32.21001f,10.320001f,31.670012f,9.490001f,30.980011f); 
		    p.lineTo(9.080001f,30.64001f); 
		    p.lineTo(5.540001f,31.69001f); 
		    p.lineTo(3.790001f,28.67001f); 
		    p.lineTo(6.470001f,26.12001f); 
		    p.lineTo(6.380001f,25.59001f); 
		    p.curveTo(6.280001f,25.03001f,6.230001f,24.51001f,6.230001f,24.00001f); 
		    p.curveTo(6.230001f,23.49001f,6.280001f,22.98001f,6.370001f,22.42001f); 
		    p.lineTo(6.4700007f,21.890009f); 
		    p.lineTo(3.7800007f,19.34001f); 
		    p.lineTo(5.5300007f,16.310009f); 
		    p.lineTo(9.080001f,17.370008f); 
		    p.lineTo(9.500001f,17.020008f); 
		    p.curveTo(10.300001f,16.330008f,11.220001f,15.800008f,12.230001f,15.430008f); 
		    p.lineTo(12.740002f,15.240008f); 
		    p.lineTo(13.600001f,11.650008f); 
		    p.lineTo(17.100002f,11.650008f); 
		    p.lineTo(17.960003f,15.250008f); 
		    p.lineTo(18.470003f,15.430008f); 
		    p.curveTo(18.910004f,15.590008f,19.330004f,15.780008f,19.730003f,16.010008f); 
		    p.lineTo(19.430004f,15.500008f); 
		    // This is the second shared boundary: the small gear's curve from 19.66,13.74 to
		    // 19.43,15.5, run backwards.
		    p.curveTo(19.090004f,14.920008f,19.180004f,14.210008f,19.660004f,13.740007f); 
		    p.lineTo(18.990004f,10.950007f); 
		    p.curveTo(18.800003f,10.180008f,18.120003f,9.650007f,17.340004f,9.650007f); 
		    p.lineTo(13.360004f,9.650007f); 
		    p.curveTo(12.570004f,9.650007f,11.870005f,10.210008f,11.710005f,10.960007f); 
		    p.lineTo(11.040005f,13.750007f); 
		    p.curveTo(10.170005f,14.120007f,9.370005f,14.580007f,8.630005f,15.150006f); 
		    p.lineTo(5.840005f,14.310006f); 
		    p.curveTo(5.090005f,14.120007f,4.320005f,14.430006f,3.910005f,15.110006f); 
		    p.lineTo(1.9100051f,18.580006f); 
		    p.curveTo(1.5500051f,19.260006f,1.6700051f,20.080006f,2.230005f,20.640005f); 
		    p.lineTo(4.320005f,22.620005f); 
		    p.curveTo(4.260005f,23.090004f,4.230005f,23.540005f,4.230005f,24.000004f); 
		    p.curveTo(4.230005f,24.460003f,4.260005f,24.910004f,4.320005f,25.400003f); 
		    p.lineTo(2.260005f,27.360004f); 
		    p.curveTo(1.6800051f,27.890005f,1.540005f,28.770004f,1.9400051f,29.460005f); 
		    p.lineTo(3.920005f,32.900005f); 
		    p.curveTo(4.310005f,33.570004f,5.130005f,33.900005f,5.880005f,33.680004f); 
		    p.lineTo(8.640005f,32.860004f); 
		    p.curveTo(9.380005f,33.420006f,10.190005f,33.890003f,11.040005f,34.250004f); 
		    p.lineTo(11.710005f,37.030003f); 
		    p.curveTo(11.890005f,37.800003f,12.580005f,38.350002f,13.370005f,38.350002f); 
		    p.lineTo(17.340004f,38.350002f); 
		    p.curveTo(18.110004f,38.350002f,18.800003f,37.81f,19.000004f,37.04f); 
		    p.lineTo(19.670004f,34.24f); 
		    p.curveTo(20.520004f,33.890003f,21.320004f,33.420002f,22.070004f,32.86f); 
		    p.lineTo(24.840004f,33.68f); 
		    p.curveTo(25.600004f,33.9f,26.390003f,33.57f,26.790005f,32.89f); 
		    p.lineTo(28.760004f,29.47f); 
		    p.curveTo(29.160004f,28.8f,29.040005f,27.91f,28.470003f,27.369999f); 
		    p.closePath(); 
		    // Hub ring: an outer circle of radius 6 around 15.35,24 (y from 18 to 30), then an
		    // inner circle of radius 4 traced in the opposite direction. The non-zero rule makes
		    // the inner circle a hole. The ring sits well inside the gear band, whose inner
		    // contour is about 9 units from the center.
		    p.moveTo(15.35f,18.0f); 
		    p.curveTo(12.040001f,18.0f,9.35f,20.69f,9.35f,24.0f); 
		    p.curveTo(9.35f,27.31f,12.040001f,30.0f,15.35f,30.0f); 
		    p.curveTo(18.66f,30.0f,21.35f,27.31f,21.35f,24.0f); 
		    p.curveTo(21.35f,20.69f,18.66f,18.0f,15.35f,18.0f); 
		    p.closePath(); 
		    p.moveTo(15.35f,28.0f); 
		    p.curveTo(13.150001f,28.0f,11.35f,26.2f,11.35f,24.0f); 
		    p.curveTo(11.35f,21.8f,13.150001f,20.0f,15.35f,20.0f); 
		    p.curveTo(17.55f,20.0f,19.35f,21.79f,19.35f,24.0f); 
		    p.curveTo(19.35f,26.21f,17.560001f,28.0f,15.35f,28.0f); 
		    p.closePath(); 
		
		    // With toolbarStyle true the large gear and its hub use baseIconColor. Otherwise they
		    // use disabledIconColor, as do both small-gear fills, so a non-toolbar rendering comes
		    // out in one color.
		    g2d.setPaint(toolbarStyle ? baseIconColor : disabledIconColor);
		    g2d.fill(p);
		}
		
		// SHAPE
		
		{	GeneralPath p = new GeneralPath();
		    // Small hub ring around 28.76,11.65: outer radius 3.54 (y 8.11 to 15.19) and inner
		    // radius 1.54 (y 10.11 to 13.19). The inner circle runs opposite to the outer one, so
		    // it stays empty under the non-zero rule.
		    p.moveTo(28.76f,8.11f); 
		    p.curveTo(26.81f,8.11f,25.220001f,9.7f,25.220001f,11.65f); 
		    p.curveTo(25.220001f,13.599999f,26.810001f,15.19f,28.760002f,15.19f); 
		    p.curveTo(30.710003f,15.19f,32.29f,13.599999f,32.29f,11.65f); 
		    p.curveTo(32.29f,9.7f,30.710001f,8.11f,28.76f,8.11f); 
		    p.closePath(); 
		    p.moveTo(28.76f,13.19f); 
		    p.curveTo(27.91f,13.19f,27.220001f,12.5f,27.220001f,11.65f); 
		    p.curveTo(27.220001f,10.799999f,27.910002f,10.11f,28.760002f,10.11f); 
		    p.curveTo(29.610003f,10.11f,30.290003f,10.799999f,30.290003f,11.65f); 
		    p.curveTo(30.290003f,12.5f,29.610003f,13.19f,28.760002f,13.19f); 
		    p.closePath(); 
		    p.moveTo(28.76f,8.11f); 
		    p.curveTo(26.81f,8.11f,25.220001f,9.7f,25.220001f,11.65f); 
		    p.curveTo(25.220001f,13.599999f,26.810001f,15.19f,28.760002f,15.19f); 
		    p.curveTo(30.710003f,15.19f,32.29f,13.599999f,32.29f,11.65f); 
		    p.curveTo(32.29f,9.7f,30.710001f,8.11f,28.76f,8.11f); 
		    p.closePath(); 
		    p.moveTo(28.76f,13.19f); 
		    p.curveTo(27.91f,13.19f,27.220001f,12.5f,27.220001f,11.65f); 
		    p.curveTo(27.220001f,10.799999f,27.910002f,10.11f,28.760002f,10.11f); 
		    p.curveTo(29.610003f,10.11f,30.290003f,10.799999f,30.290003f,11.65f); 
		    p.curveTo(30.290003f,12.5f,29.610003f,13.19f,28.760002f,13.19f); 
		    p.closePath(); 
		    p.moveTo(28.76f,8.11f); 
		    p.curveTo(26.81f,8.11f,25.220001f,9.7f,25.220001f,11.65f); 
		    p.curveTo(25.220001f,13.599999f,26.810001f,15.19f,28.760002f,15.19f); 
		    p.curveTo(30.710003f,15.19f,32.29f,13.599999f,32.29f,11.65f); 
		    p.curveTo(32.29f,9.7f,30.710001f,8.11f,28.76f,8.11f); 
		    p.closePath(); 
		    p.moveTo(28.76f,13.19f); 
		    p.curveTo(27.91f,13.19f,27.220001f,12.5f,27.220001f,11.65f); 
		    p.curveTo(27.220001f,10.799999f,27.910002f,10.11f,28.760002f,10.11f); 
		    p.curveTo(29.610003f,10.11f,30.290003f,10.799999f,30.290003f,11.65f); 
		    p.curveTo(30.290003f,12.5f,29.610003f,13.19f,28.760002f,13.19f); 
		    p.closePath(); 
		
		    // In toolbar style the small gear takes the inherited color field, which sets it apart
		    // from the baseIconColor of the large gear.
		    g2d.setPaint(toolbarStyle ? color : disabledIconColor);
		    g2d.fill(p);
		}
		
		// SHAPE (filled with the paint of the previous shape)
		
		{	GeneralPath p = new GeneralPath();
		    // Outer contour of the small gear, centered on the hub at 28.76,11.65. It runs up the
		    // right side, over the top, down the left and back along the bottom.
		    p.moveTo(37.83f,13.68f); 
		    p.lineTo(36.54f,12.46f); 
		    p.curveTo(36.57f,12.19f,36.58f,11.93f,36.58f,11.65f); 
		    p.curveTo(36.58f,11.369999f,36.570004f,11.099999f,36.54f,10.839999f); 
		    p.lineTo(37.82f,9.619999f); 
		    p.curveTo(38.32f,9.149999f,38.43f,8.399999f,38.09f,7.809999f); 
		    p.lineTo(36.74f,5.489999f); 
		    p.curveTo(36.4f,4.889999f,35.7f,4.619999f,35.050003f,4.8199987f); 
		    p.lineTo(33.350002f,5.3199987f); 
		    p.curveTo(32.910004f,4.9999986f,32.440002f,4.7299986f,31.940002f,4.509999f); 
		    p.lineTo(31.530003f,2.7899988f); 
		    p.curveTo(31.370003f,2.1199987f,30.780003f,1.6499988f,30.100002f,1.6499988f); 
		    p.lineTo(27.420002f,1.6499988f); 
		    p.curveTo(26.730001f,1.6499988f,26.140001f,2.1199987f,25.980001f,2.7799988f); 
		    p.lineTo(25.570002f,4.509999f); 
		    p.curveTo(25.070002f,4.7299986f,24.600002f,4.999999f,24.160002f,5.3199987f); 
		    p.lineTo(22.45f,4.8099985f); 
		    p.curveTo(21.800001f,4.6199985f,21.1f,4.9099984f,20.76f,5.4999986f); 
		    p.lineTo(19.42f,7.8199987f); 
		    p.curveTo(19.09f,8.399999f,19.19f,9.129999f,19.69f,9.619999f); 
		    p.lineTo(20.98f,10.839999f); 
		    p.curveTo(20.949999f,11.11f,20.939999f,11.379999f,20.939999f,11.65f); 
		    p.curveTo(20.939999f,11.92f,20.939999f,12.2f,20.98f,12.469999f); 
		    p.lineTo(19.699999f,13.69f); 
		    // These curves, and the stretch through 25.93,20.28 to 27.39,21.65 further on, are the
		    // large gear's join curves in reverse. That is why the large gear's band ends exactly
		    // on this outline.
		    p.curveTo(19.699999f,13.69f,19.669998f,13.719999f,19.659998f,13.74f); 
		    p.curveTo(19.179998f,14.21f,19.089998f,14.92f,19.429998f,15.5f); 
		    p.lineTo(19.729998f,16.01f); 
		    p.lineTo(20.769997f,17.82f); 
		    p.curveTo(21.119997f,18.42f,21.819996f,18.69f,22.459997f,18.49f); 
		    p.lineTo(24.169998f,17.98f); 
		    p.curveTo(24.609999f,18.3f,25.079998f,18.58f,25.569998f,18.8f); 
		    p.lineTo(25.929998f,20.279999f); 
		    p.lineTo(25.989998f,20.519999f); 
		    p.curveTo(26.149998f,21.179998f,26.709997f,21.64f,27.389997f,21.649998f); 
		    p.lineTo(30.099998f,21.649998f); 
		    p.curveTo(30.769999f,21.649998f,31.38f,21.179998f,31.529999f,20.519999f); 
		    p.lineTo(31.949999f,18.789999f); 
		    p.curveTo(32.449997f,18.57f,32.92f,18.3f,33.35f,17.98f); 
		    p.lineTo(35.059998f,18.49f); 
		    p.curveTo(35.729996f,18.68f,36.42f,18.39f,36.749996f,17.81f); 
		    p.lineTo(38.089996f,15.49f); 
		    p.curveTo(38.429996f,14.9f,38.319996f,14.16f,37.829998f,13.68f); 
		    p.closePath(); 
		    // The inner contour runs opposite to the outer one, so it is left empty and only a
		    // band about 2 units wide is filled. For example, the right flat sits at 34.58 inside
		    // and 36.58 outside, 5.82 and 7.82 from the hub center. That leaves room for the hub
		    // ring of radius 3.54.
		    p.moveTo(34.49f,10.64f); 
		    p.curveTo(34.550003f,10.97f,34.58f,11.31f,34.58f,11.650001f); 
		    p.curveTo(34.58f,11.990001f,34.550003f,12.320001f,34.49f,12.650001f); 
		    p.lineTo(34.390003f,13.18f); 
		    p.lineTo(36.15f,14.85f); 
		    p.lineTo(35.22f,16.45f); 
		    p.lineTo(32.91f,15.760001f); 
		    p.lineTo(32.49f,16.11f); 
		    p.curveTo(31.980001f,16.550001f,31.400002f,16.890001f,30.750002f,17.12f); 
		    p.lineTo(30.250002f,17.300001f); 
		    p.lineTo(29.690002f,19.650002f); 
		    p.lineTo(27.840002f,19.650002f); 
		    p.lineTo(27.270002f,17.310001f); 
		    p.lineTo(26.770002f,17.130001f); 
		    p.curveTo(26.130003f,16.890001f,25.540003f,16.550001f,25.020002f,16.11f); 
		    p.lineTo(24.610003f,15.76f); 
		    p.lineTo(22.290003f,16.45f); 
		    p.lineTo(21.370003f,14.85f); 
		    p.lineTo(23.120003f,13.190001f); 
		    p.lineTo(23.020002f,12.660001f); 
		    p.curveTo(22.970003f,12.330001f,22.940002f,11.990001f,22.940002f,11.650001f); 
		    p.curveTo(22.940002f,11.31f,22.970003f,10.9800005f,23.020002f,10.660001f); 
		    p.lineTo(23.120003f,10.120001f); 
		    p.lineTo(21.360003f,8.460001f); 
		    p.lineTo(22.290003f,6.850001f); 
		    p.lineTo(24.610003f,7.540001f); 
		    p.lineTo(25.020002f,7.190001f); 
		    p.curveTo(25.540003f,6.750001f,26.120003f,6.410001f,26.760002f,6.1800013f); 
		    p.lineTo(27.270002f,6.0000014f); 
		    p.lineTo(27.830002f,3.6500015f); 
		    p.lineTo(29.680002f,3.6500015f); 
		    p.lineTo(30.240002f,6.0000014f); 
		    p.lineTo(30.750002f,6.1800013f); 
		    p.curveTo(31.380001f,6.4100013f,31.970001f,6.7500014f,32.49f,7.1900015f); 
		    p.lineTo(32.9f,7.5400014f); 
		    p.lineTo(35.22f,6.8500013f); 
		    p.lineTo(36.15f,8.450002f); 
		    p.lineTo(34.390003f,10.110002f); 
		    p.lineTo(34.49f,10.640001f); 
		    p.closePath(); 
		
		    // This fill uses whatever paint is current at this point. Inserting a setPaint before
		    // it, or reordering the blocks, would change this outline's color in both styles.
		    g2d.fill(p);
		}
		
		// Return to session state
		// restore settings
		g2d.setTransform(stackTransforms.pop());
	}
	/**
	 * Only records the requested size in the inherited field; the painting code here never reads
	 * it.
	 */
	public SettingsIcon2(int size) {
		this.size = size;
	}
}
