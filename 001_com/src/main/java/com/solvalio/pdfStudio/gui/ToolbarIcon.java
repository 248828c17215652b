/*
 * Supplies a page-thumbnail item whose page content comes from a stamp appearance and which can
 * paint a small vector badge over that content. The constructor passes the annotation and target
 * data to PageThumbnailItem and keeps the appearance. createPage renders that appearance, and
 * paintOverlay inspects the same appearance to choose a badge. Badges are drawn only for
 * SignatureStamp sources: one shape when the stamp has a non-empty password, otherwise one of two
 * composite icons chosen by comparing the stamp name with looked-up labels. Each badge is built in
 * a design space of roughly 0 to 40 units, scaled by half the platform scale factor, and filled
 * with BaseIcon colors.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.StampAnnotation;
import com.solvalio.pdf.xfa.text.AppearanceStream;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.ui.PageThumbnailItem;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.SignatureStamp;
import com.solvalio.pdfStudio.util.StampAppearance;
import com.solvalio.mb.icons.BaseIcon;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.util.Hashtable;
import java.util.LinkedList;

public class ToolbarIcon extends PageThumbnailItem {
	/**
	 * Appearance that both supplies the rendered page and decides the overlay. It is assigned
	 * once, by the constructor, and may be null; in that case createPage returns null and
	 * paintOverlay draws nothing, because instanceof is false for null.
	 */
	private StampAppearance iconSource = null;

	/**
	 * The appearance is stored only after super(...) returns, so anything the superclass
	 * constructor does runs while iconSource is still null.
	 */
	public ToolbarIcon(StampAnnotation sa, Hashtable<String, Object> includeTargetData, StampAppearance sw) {
		super(sa, includeTargetData);
		iconSource = sw;
	
	}

	/**
	 * Produces the thumbnail's page content by rendering the stored appearance with the inherited
	 * info field and false as the second argument. It returns null without rendering when no
	 * appearance was given. PDFException and IOException from render propagate unchanged.
	 */
	@Override
	protected AppearanceStream createPage() throws PDFException, IOException {
		if (iconSource != null) {
			return iconSource.render(info, false);
		}
		return null;
	}
	
	/**
	 * The three badge cases form one else-if chain in a fixed order. A non-empty password wins
	 * even when the name also matches a label, and a signature stamp that matches nothing draws
	 * nothing. Only the two label branches leave g2 translated when the method returns.
	 */
	@Override
	protected void paintOverlay(Graphics2D g2) {
		// Appearances that are not signature stamps, including a null iconSource, get no badge.
		if (iconSource instanceof SignatureStamp) {
			if (!ColorUtil.isEmpty(((SignatureStamp)iconSource).getPassword())) {
				// The LinkedList serves as a stack: push and pop both work at its head, so the
				// single pop below returns exactly the transform saved here.
				LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();

				stack.push(g2.getTransform());
				// Scales by half the platform scale factor and shifts up and left, so the shape
				// lands near the thumbnail's top-left corner. With scale factor 1, design point
				// (23, 29) becomes (23*0.5 - 9.08, 29*0.5 - 9.74) = (2.42, 4.76). With factor 2
				// the same point becomes (4.84, 9.52), so the offset grows in step with the scale.
				g2.transform(new AffineTransform(Platform.getScaleFactor() *.5, 0, 0, Platform.getScaleFactor() *.5, -9.08 * Platform.getScaleFactor(), - 9.74* Platform.getScaleFactor()));
				// The first contour is a rectangle spanning x 23 to 38 and y 29 to 38, with
				// corners rounded to a radius of about 2. An arch centred at x 30.5 rises from it
				// to y 23, between x 26.34 and 34.66.
				GeneralPath path = new GeneralPath();
				path.moveTo(36, 38);
				path.lineTo(25, 38);
				path.curveTo(23.9, 38, 23, 37.1, 23, 36);
				path.lineTo(23, 31);
				path.curveTo(23, 29.9, 23.9, 29, 25, 29);
				path.lineTo(26.34, 29);
				path.lineTo(26.34, 27.16);
				path.curveTo(26.34f, 24.87f, 28.21f, 23f, 30.5f, 23f);
				path.curveTo(32.79f, 23f, 34.66f, 24.87f, 34.66f, 27.16);
				path.lineTo(34.66f, 29);
				path.lineTo(36, 29);
				path.curveTo(37.1f, 29, 38f, 29.9f, 38f, 31);
				path.lineTo(38f, 36);
				path.curveTo(38f, 37.1f, 37.1f, 38f, 36f, 38f);
				path.closePath();
				// Second contour: the rectangle 25..36 by 31..36, two units inside the body
				// outline.
				path.moveTo(25, 31);
				path.lineTo(25, 36);
				path.lineTo(36f, 36);
				path.lineTo(36f, 31);
				path.lineTo(25f, 31);
				path.closePath();
				// Third contour: a smaller arch between x 28.34 and 32.66 that tops out at y 25,
				// inside the first arch.
				path.moveTo(28.34, 29f);
				path.lineTo(32.66f, 29f);
				path.lineTo(32.66f, 27.16f);
				path.curveTo(32.66, 25.97, 31.69, 25, 30.5, 25);
				path.curveTo(29.31f, 25f, 28.34f, 25.97f, 28.34f, 27.16f);
				path.lineTo(28.34f, 29f);
				path.closePath();

				// In monochrome mode this accent fill uses the gray; otherwise it uses the regular
				// icon color.
				g2.setPaint(BaseIcon.isMonochrome() ? BaseIcon.monoGrayColor : BaseIcon.iconColor);
				g2.fill(path);

				// Restoring the saved transform keeps the badge scaling from carrying over into
				// later painting on g2.
				g2.setTransform(stack.pop());
			} else if (ColorUtil.isEqual("Q" + LabelBundle.lookup.getString("CreateNew"), iconSource.getName())) {
				LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
				stack.push(g2.getTransform());
				// Half scale again, shifted left by one and down by five scale units. With scale
				// factor 1, the plus sign's centre (9, 9) lands at (9*0.5 - 1, 9*0.5 + 5) = (3.5,
				// 9.5).
				g2.transform(new AffineTransform(Platform.getScaleFactor() *.5, 0, 0, Platform.getScaleFactor() *.5, -1* Platform.getScaleFactor(), 5 * Platform.getScaleFactor()));

				GeneralPath path = new GeneralPath();
				
				// A wavy band along the bottom, running between x of about 17.9 and 37.9 and
				// closing back onto its start at (31.5, 38).
				path.moveTo(31.5, 38);
				path.curveTo(29.9f, 38f, 28.39f, 37.46f, 26.98f, 36.89f);
				path.lineTo(26.59f, 36.73f);
				path.curveTo(25.29f, 36.21f, 24.07f, 35.71f, 22.82f, 35.61f);
				path.curveTo(22.16f, 35.56f, 20.5f, 35.57f, 19.47f, 36.89f);
				path.lineTo(17.89f, 35.66f);
				path.curveTo(19.02f, 34.21f, 20.91f, 33.46f, 22.98f, 33.62f);
				path.curveTo(24.53f, 33.75f, 25.95f, 34.32f, 27.33f, 34.88f);
				path.lineTo(27.72f, 35.04f);
				path.curveTo(29.04f, 35.57f, 30.44f, 36.07f, 31.79f, 36f);
				path.curveTo(33.52f, 35.9f, 35.18f, 34.77f, 36.12f, 33.06f);
				path.lineTo(37.87f, 34.03f);
				path.curveTo(36.59f, 36.33f, 34.31f, 37.85f, 31.91f, 37.99f);
				path.curveTo(31.77f, 37.99f, 31.64f, 38f, 31.5f, 38f);
				path.closePath();

				// Outline of a slanted bar that runs from a pointed end near (5, 33) up to a
				// rounded end near (30, 10).
				path.moveTo(7.5f, 35.55f);
				path.curveTo(6.84f, 35.55f, 6.2f, 35.29f, 5.73f, 34.82f);
				path.curveTo(5.16f, 34.25f, 4.9f, 33.44f, 5.03f, 32.64f);
				path.lineTo(6.15f, 25.91f);
				path.lineTo(26.18f, 5.88f);
				path.curveTo(27.35f, 4.71f, 29.25f, 4.71f, 30.42f, 5.88f);
				path.lineTo(34.66f, 10.12f);
				path.curveTo(35.83f, 11.29f, 35.83f, 13.19f, 34.66f, 14.36f);
				path.lineTo(14.63f, 34.39f);
				path.lineTo(7.9f, 35.51f);
				path.curveTo(7.76f, 35.53f, 7.63f, 35.54f, 7.49f, 35.54f);
				path.closePath();
				// Inner contour following the same tip and end, just inside the bar outline.
				path.moveTo(8.02f, 26.87f);
				path.lineTo(7.00f, 32.97f);
				path.curveTo(6.96f, 33.19f, 7.07f, 33.34f, 7.14f, 33.41f);
				path.curveTo(7.21f, 33.48f, 7.35f, 33.58f, 7.58f, 33.55f);
				path.lineTo(13.68f, 32.53f);
				path.lineTo(33.26f, 12.95f);
				path.curveTo(33.65f, 12.56f, 33.65f, 11.93f, 33.26f, 11.54f);
				path.lineTo(29.02f, 7.3f);
				path.curveTo(28.63f, 6.91f, 27.99f, 6.91f, 27.61f, 7.3f);
				path.lineTo(8.02f, 26.87f);
				path.closePath();

				// The band and the bar always take baseIconColor, whatever the monochrome setting.
				g2.setPaint(BaseIcon.baseIconColor);
				g2.fill(path);

				// A separate path, so that it can take its own paint: a plus sign centred at (9,
				// 9), with arms two units thick reaching from 1 to 17 and rounded ends.
				GeneralPath genpath2 = new GeneralPath();
				genpath2.moveTo(9f, 17f);
				genpath2.curveTo(8.45f, 17f, 8f, 16.55f, 8f, 16f);
				genpath2.lineTo(8f, 10f);
				genpath2.lineTo(2f, 10f);
				genpath2.curveTo(1.45, 10, 1, 9.55f, 1, 9f);
				genpath2.curveTo(1, 8.45f, 1.45f, 8, 2f, 8f);
				genpath2.lineTo(8f, 8f);
				genpath2.lineTo(8f, 2f);
				genpath2.curveTo(8f, 1.45f, 8.45f, 1, 9f, 1f);
				genpath2.curveTo(9.55f, 1f, 10f, 1.45f, 10f, 2f);
				genpath2.lineTo(10f, 8f);
				genpath2.lineTo(16f, 8f);
				genpath2.curveTo(16.55f, 8f, 17f, 8.45f, 17f, 9f);
				genpath2.curveTo(17f, 9.55f, 16.55f, 10f, 16f, 10f);
				genpath2.lineTo(10f, 10f);
				genpath2.lineTo(10f, 16f);
				genpath2.curveTo(10f, 16.55f, 9.55f, 17f, 9f, 17f);
				genpath2.closePath();

				// Same monochrome-dependent accent choice as the other badge fills.
				g2.setPaint(BaseIcon.isMonochrome() ? BaseIcon.monoGrayColor : BaseIcon.iconColor);
				g2.fill(genpath2);

				g2.setTransform(stack.pop());

				// This translation is applied after the restore, so g2 stays shifted 14 scale
				// units to the right when paintOverlay returns. With scale factor 1.5 that is 21
				// device units, and anything the caller paints next on g2 is offset by that
				// amount.
				g2.transform(new AffineTransform(1, 0, 0, 1, 14 * Platform.getScaleFactor(), 0));
			} else if (ColorUtil.isEqual("Q" + LabelBundle.lookup.getString("Manage"), iconSource.getName())) {
				LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
				stack.push(g2.getTransform());

				// Half scale with no horizontal shift, moved five scale units down. With factor 1,
				// the large cog's centre (15.35, 24) maps to about (7.68, 17).
				g2.transform(new AffineTransform(Platform.getScaleFactor() *.5, 0, 0, Platform.getScaleFactor() *.5, 0 * Platform.getScaleFactor(), 5 * Platform.getScaleFactor()));

				// path for cog
				GeneralPath cogpath = new GeneralPath();

				// Outer contour of the large cog, centred on (15.35, 24). The stretch from (27.39,
				// 21.65) through (25.93, 20.28), and again from (19.73, 16.01) to (19.66, 13.74),
				// reuses points of the small cog drawn later. The large cog's edge therefore
				// follows the small cog where the two meet instead of crossing it.
				cogpath.moveTo(28.47f, 27.37f);
				cogpath.lineTo(26.39f, 25.38f);
				cogpath.curveTo(26.44f, 24.93f, 26.47f, 24.47f, 26.47f, 24f);
				cogpath.curveTo(26.47f, 23.53f, 26.44f, 23.06f, 26.39f, 22.61f);
				cogpath.lineTo(27.39f, 21.65f);
				cogpath.curveTo(26.71f, 21.64f, 26.15f, 21.18f, 25.99f, 20.52f);
				cogpath.lineTo(25.93f, 20.28f);
				cogpath.lineTo(24.24f, 21.89f);
				cogpath.lineTo(24.34f, 22.41f);
				cogpath.curveTo(24.42f, 22.92f, 24.47f, 23.46f, 24.47f, 24f);
				cogpath.curveTo(24.47f, 24.54f, 24.43f, 25.06f, 24.34f, 25.58f);
				cogpath.lineTo(24.24f, 26.1f);
				cogpath.lineTo(26.92f, 28.65f);
				cogpath.lineTo(25.17f, 31.69f);
				cogpath.lineTo(21.62f, 30.64f);
				cogpath.lineTo(21.21f, 30.98f);
				cogpath.curveTo(20.38f, 31.68f, 19.47f, 32.21f, 18.48f, 32.56f);
				cogpath.lineTo(17.97f, 32.74f);
				cogpath.lineTo(17.11f, 36.35f);
				cogpath.lineTo(13.61f, 36.35f);
				cogpath.lineTo(12.74f, 32.76f);
				cogpath.lineTo(12.23f, 32.57f);
				cogpath.curveTo(11.24f, 32.21f, 10.32f, 31.67f, 9.49f, 30.98f);
				cogpath.lineTo(9.08f, 30.64f);
				cogpath.lineTo(5.54f, 31.69f);
				cogpath.lineTo(3.79f, 28.67f);
				cogpath.lineTo(6.47f, 26.12f);
				cogpath.lineTo(6.38f, 25.59f);
				cogpath.curveTo(6.28f, 25.03f, 6.23f, 24.51f, 6.23f, 24f);
				cogpath.curveTo(6.23f, 23.49f, 6.28f, 22.98f, 6.37f, 22.42f);
				cogpath.lineTo(6.47f, 21.89f);
				cogpath.lineTo(3.78f, 19.34f);
				cogpath.lineTo(5.53f, 16.31f);
				cogpath.lineTo(9.08f, 17.37f);
				cogpath.lineTo(9.5f, 17.02f);
				cogpath.curveTo(10.3f, 16.33f, 11.22f, 15.8f, 12.23f, 15.43f);
				cogpath.lineTo(12.74f, 15.24f);
				cogpath.lineTo(13.6f, 11.65f);
				cogpath.lineTo(17.1f, 11.65f);
				cogpath.lineTo(17.96f, 15.25f);
				cogpath.lineTo(18.47f, 15.43f);
				cogpath.curveTo(18.91f, 15.59f, 19.33f, 15.78f, 19.73f, 16.01f);
				cogpath.lineTo(19.43f, 15.5f);
				cogpath.curveTo(19.09f, 14.92f, 19.18f, 14.21f, 19.66f, 13.74f);
				cogpath.lineTo(18.99f, 10.95f);
				cogpath.curveTo(18.8f, 10.18f, 18.12f, 9.65f, 17.34f, 9.65f);
				cogpath.lineTo(13.36f, 9.65f);
				cogpath.curveTo(12.57f, 9.65f, 11.87f, 10.21f, 11.71f, 10.96f);
				cogpath.lineTo(11.04f, 13.75f);
				cogpath.curveTo(10.17f, 14.12f, 9.369999f, 14.58f, 8.629999f, 15.15f);
				cogpath.lineTo(5.839999f, 14.31f);
				cogpath.curveTo(5.089999f, 14.12f, 4.319999f, 14.43f, 3.909999f, 15.11f);
				cogpath.lineTo(1.9099989f, 18.58f);
				cogpath.curveTo(1.5499988f, 19.26f, 1.6699988f, 20.08f, 2.2299988f, 20.64f);
				cogpath.lineTo(4.3199987f, 22.62f);
				cogpath.curveTo(4.2599987f, 23.09f, 4.2299986f, 23.54f, 4.2299986f, 24f);
				cogpath.curveTo(4.2299986f, 24.46f, 4.2599987f, 24.91f, 4.3199987f, 25.4f);
				cogpath.lineTo(2.2599988f, 27.36f);
				cogpath.curveTo(1.6799988f, 27.89f, 1.5399988f, 28.77f, 1.9399988f, 29.46f);
				cogpath.lineTo(3.9199988f, 32.9f);
				cogpath.curveTo(4.3099985f, 33.57f, 5.1299987f, 33.9f, 5.8799987f, 33.68f);
				cogpath.lineTo(8.639999f, 32.86f);
				cogpath.curveTo(9.379999f, 33.42f, 10.189999f, 33.89f, 11.039999f, 34.25f);
				cogpath.lineTo(11.709999f, 37.03f);
				cogpath.curveTo(11.889999f, 37.8f, 12.579999f, 38.35f, 13.369999f, 38.35f);
				cogpath.lineTo(17.339998f, 38.35f);
				cogpath.curveTo(18.109999f, 38.35f, 18.799997f, 37.81f, 18.999998f, 37.04f);
				cogpath.lineTo(19.669998f, 34.24f);
				cogpath.curveTo(20.519997f, 33.89f, 21.319997f, 33.42f, 22.069998f, 32.86f);
				cogpath.lineTo(24.839998f, 33.68f);
				cogpath.curveTo(25.599998f, 33.9f, 26.389997f, 33.57f, 26.789998f, 32.89f);
				cogpath.lineTo(28.759998f, 29.47f);
				cogpath.curveTo(29.159998f, 28.8f, 29.039997f, 27.91f, 28.469997f, 27.37f);
				cogpath.closePath();

				// Circle of radius 6 around the cog centre.
				cogpath.moveTo(15.35f, 18f);
				cogpath.curveTo(12.04f, 18f, 9.35f, 20.69f, 9.35f, 24f);
				cogpath.curveTo(9.35f, 27.31f, 12.04f, 30f, 15.35f, 30f);
				cogpath.curveTo(18.66f, 30f, 21.35f, 27.31f, 21.35f, 24f);
				cogpath.curveTo(21.35f, 20.69f, 18.66f, 18f, 15.35f, 18f);
				cogpath.closePath();

				// Concentric circle of radius 4 around the same centre.
				cogpath.moveTo(15.35f, 28f);
				cogpath.curveTo(13.15f, 28f, 11.35f, 26.2f, 11.35f, 24f);
				cogpath.curveTo(11.35f, 21.8f, 13.15f, 20f, 15.35f, 20f);
				cogpath.curveTo(17.55f, 20f, 19.35f, 21.79f, 19.35f, 24f);
				cogpath.curveTo(19.35f, 26.21f, 17.56f, 28f, 15.35f, 28f);
				cogpath.closePath();

				// The large cog takes baseIconColor whatever the monochrome setting.
				g2.setPaint(BaseIcon.baseIconColor);
				g2.fill(cogpath);

				// path for dot outside cog
				GeneralPath dotpath = new GeneralPath();

				// The dot is centred at (28.76, 11.65). Its outer circle has a radius of about
				// 3.54, and it is followed by an inner circle of radius about 1.54 traced in the
				// opposite direction. Under GeneralPath's default non-zero winding rule, the inner
				// disc is therefore left unfilled.
				dotpath.moveTo(28.76f, 8.11f);
				dotpath.curveTo(26.81f, 8.11f, 25.22f, 9.7f, 25.22f, 11.65f);
				dotpath.curveTo(25.22f, 13.6f, 26.81f, 15.19f, 28.76f, 15.19f);
				dotpath.curveTo(30.71f, 15.19f, 32.29f, 13.6f, 32.29f, 11.65f);
				dotpath.curveTo(32.29f, 9.7f, 30.71f, 8.11f, 28.76f, 8.11f);
				dotpath.closePath();

				dotpath.moveTo(28.76f, 13.19f);
				dotpath.curveTo(27.91f, 13.19f, 27.22f, 12.5f, 27.22f, 11.65f);
				dotpath.curveTo(27.22f, 10.8f, 27.91f, 10.11f, 28.76f, 10.11f);
				dotpath.curveTo(29.61f, 10.11f, 30.29f, 10.8f, 30.29f, 11.65f);
				dotpath.curveTo(30.29f, 12.5f, 29.61f, 13.19f, 28.76f, 13.19f);
				dotpath.closePath();

				dotpath.moveTo(28.76f, 8.11f);
				dotpath.curveTo(26.81f, 8.11f, 25.22f, 9.7f, 25.22f, 11.65f);
				dotpath.curveTo(25.22f, 13.6f, 26.81f, 15.19f, 28.76f, 15.19f);
				dotpath.curveTo(30.71f, 15.19f, 32.29f, 13.6f, 32.29f, 11.65f);
				dotpath.curveTo(32.29f, 9.7f, 30.71f, 8.11f, 28.76f, 8.11f);
				dotpath.closePath();

				dotpath.moveTo(28.76f, 13.19f);
				dotpath.curveTo(27.91f, 13.19f, 27.22f, 12.5f, 27.22f, 11.65f);
				dotpath.curveTo(27.22f, 10.8f, 27.91f, 10.11f, 28.76f, 10.11f);
				dotpath.curveTo(29.61f, 10.11f, 30.29f, 10.8f, 30.29f, 11.65f);
				dotpath.curveTo(30.29f, 12.5f, 29.61f, 13.19f, 28.76f, 13.19f);
				dotpath.closePath();

				dotpath.moveTo(28.76f, 8.11f);
				dotpath.curveTo(26.81f, 8.11f, 25.22f, 9.7f, 25.22f, 11.65f);
				dotpath.curveTo(25.22f, 13.6f, 26.81f, 15.19f, 28.76f, 15.19f);
				dotpath.curveTo(30.71f, 15.19f, 32.29f, 13.6f, 32.29f, 11.65f);
				dotpath.curveTo(32.29f, 9.7f, 30.71f, 8.11f, 28.76f, 8.11f);
				dotpath.closePath();

				dotpath.moveTo(28.76f, 13.19f);
				dotpath.curveTo(27.91f, 13.19f, 27.22f, 12.5f, 27.22f, 11.65f);
				dotpath.curveTo(27.22f, 10.8f, 27.91f, 10.11f, 28.76f, 10.11f);
				dotpath.curveTo(29.61f, 10.11f, 30.29f, 10.8f, 30.29f, 11.65f);
				dotpath.curveTo(30.29f, 12.5f, 29.61f, 13.19f, 28.76f, 13.19f);
				dotpath.closePath();

				// This paint stays set on g2 and is reused by the small cog fill further down.
				g2.setPaint(BaseIcon.isMonochrome() ? BaseIcon.monoGrayColor : BaseIcon.iconColor);
				g2.fill(dotpath);

				// path for small cog around the dot, filled with the same paint
				GeneralPath whatisthis = new GeneralPath();
				// The small cog's outer contour is centred on the dot at (28.76, 11.65) and spans
				// x 19.09 to 38.43 and y 1.65 to 21.65. Its lower-left stretch passes through the
				// same points as the large cog's outline.
				whatisthis.moveTo(37.83f, 13.68f);
				whatisthis.lineTo(36.54f, 12.46f);
				whatisthis.curveTo(36.57f, 12.19f, 36.58f, 11.93f, 36.58f, 11.65f);
				whatisthis.curveTo(36.58f, 11.37f, 36.57f, 11.1f, 36.54f, 10.84f);
				whatisthis.lineTo(37.82f, 9.62f);
				whatisthis.curveTo(38.32f, 9.15f, 38.43f, 8.4f, 38.09f, 7.81f);
				whatisthis.lineTo(36.74f, 5.49f);
				whatisthis.curveTo(36.4f, 4.89f, 35.7f, 4.62f, 35.05f, 4.82f);
				whatisthis.lineTo(33.35f, 5.32f);
				whatisthis.curveTo(32.91f, 5.0f, 32.44f, 4.73f, 31.94f, 4.51f);
				whatisthis.lineTo(31.53f, 2.79f);
				whatisthis.curveTo(31.37f, 2.12f, 30.78f, 1.65f, 30.1f, 1.65f);
				whatisthis.lineTo(27.42f, 1.65f);
				whatisthis.curveTo(26.73f, 1.65f, 26.14f, 2.12f, 25.98f, 2.78f);
				whatisthis.lineTo(25.57f, 4.51f);
				whatisthis.curveTo(25.07f, 4.73f, 24.6f, 5.0f, 24.16f, 5.32f);
				whatisthis.lineTo(22.45f, 4.81f);
				whatisthis.curveTo(21.8f, 4.62f, 21.1f, 4.91f, 20.76f, 5.5f);
				whatisthis.lineTo(19.42f, 7.82f);
				whatisthis.curveTo(19.09f, 8.4f, 19.19f, 9.13f, 19.69f, 9.62f);
				whatisthis.lineTo(20.98f, 10.84f);
				whatisthis.curveTo(20.95f, 11.11f, 20.94f, 11.38f, 20.94f, 11.65f);
				whatisthis.curveTo(20.94f, 11.92f, 20.94f, 12.2f, 20.98f, 12.47f);
				whatisthis.lineTo(19.7f, 13.69f);
				whatisthis.curveTo(19.7f, 13.69f, 19.67f, 13.72f, 19.66f, 13.74f);
				whatisthis.curveTo(19.18f, 14.21f, 19.09f, 14.92f, 19.43f, 15.5f);
				whatisthis.lineTo(19.73f, 16.01f);
				whatisthis.lineTo(20.77f, 17.82f);
				whatisthis.curveTo(21.12f, 18.42f, 21.82f, 18.69f, 22.46f, 18.49f);
				whatisthis.lineTo(24.17f, 17.98f);
				whatisthis.curveTo(24.61f, 18.3f, 25.08f, 18.58f, 25.57f, 18.8f);
				whatisthis.lineTo(25.93f, 20.28f);
				whatisthis.lineTo(25.99f, 20.52f);
				whatisthis.curveTo(26.15f, 21.18f, 26.71f, 21.64f, 27.39f, 21.65f);
				whatisthis.lineTo(30.1f, 21.65f);
				whatisthis.curveTo(30.77f, 21.65f, 31.38f, 21.18f, 31.53f, 20.52f);
				whatisthis.lineTo(31.95f, 18.79f);
				whatisthis.curveTo(32.45f, 18.57f, 32.92f, 18.3f, 33.35f, 17.98f);
				whatisthis.lineTo(35.06f, 18.49f);
				whatisthis.curveTo(35.73f, 18.68f, 36.42f, 18.39f, 36.75f, 17.81f);
				whatisthis.lineTo(38.09f, 15.49f);
				whatisthis.curveTo(38.43f, 14.9f, 38.32f, 14.16f, 37.83f, 13.68f);
				whatisthis.closePath();

				// Inner contour repeating the teeth at a smaller size, spanning y 3.65 to 19.65.
				whatisthis.moveTo(34.49f, 10.64f);
				whatisthis.curveTo(34.55f, 10.97f, 34.58f, 11.31f, 34.58f, 11.65f);
				whatisthis.curveTo(34.58f, 11.99f, 34.55f, 12.32f, 34.49f, 12.65f);
				whatisthis.lineTo(34.39f, 13.18f);
				whatisthis.lineTo(36.15f, 14.85f);
				whatisthis.lineTo(35.22f, 16.45f);
				whatisthis.lineTo(32.91f, 15.76f);
				whatisthis.lineTo(32.49f, 16.11f);
				whatisthis.curveTo(31.98f, 16.55f, 31.4f, 16.89f, 30.75f, 17.12f);
				whatisthis.lineTo(30.25f, 17.3f);
				whatisthis.lineTo(29.69f, 19.65f);
				whatisthis.lineTo(27.84f, 19.65f);
				whatisthis.lineTo(27.27f, 17.31f);
				whatisthis.lineTo(26.77f, 17.13f);
				whatisthis.curveTo(26.13f, 16.89f, 25.54f, 16.55f, 25.02f, 16.11f);
				whatisthis.lineTo(24.61f, 15.76f);
				whatisthis.lineTo(22.29f, 16.45f);
				whatisthis.lineTo(21.37f, 14.85f);
				whatisthis.lineTo(23.12f, 13.19f);
				whatisthis.lineTo(23.02f, 12.66f);
				whatisthis.curveTo(22.97f, 12.33f, 22.94f, 11.99f, 22.94f, 11.65f);
				whatisthis.curveTo(22.94f, 11.31f, 22.97f, 10.98f, 23.02f, 10.66f);
				whatisthis.lineTo(23.12f, 10.12f);
				whatisthis.lineTo(21.36f, 8.46f);
				whatisthis.lineTo(22.29f, 6.85f);
				whatisthis.lineTo(24.61f, 7.54f);
				whatisthis.lineTo(25.02f, 7.19f);
				whatisthis.curveTo(25.54f, 6.75f, 26.12f, 6.41f, 26.76f, 6.18f);
				whatisthis.lineTo(27.27f, 6f);
				whatisthis.lineTo(27.83f, 3.65f);
				whatisthis.lineTo(29.68f, 3.65f);
				whatisthis.lineTo(30.24f, 6f);
				whatisthis.lineTo(30.75f, 6.18f);
				whatisthis.curveTo(31.38f, 6.41f, 31.97f, 6.75f, 32.49f, 7.19f);
				whatisthis.lineTo(32.9f, 7.54f);
				whatisthis.lineTo(35.22f, 6.85f);
				whatisthis.lineTo(36.15f, 8.45f);
				whatisthis.lineTo(34.39f, 10.11f);
				whatisthis.lineTo(34.49f, 10.64f);
				whatisthis.closePath();

				g2.fill(whatisthis);

				// Restores the transform saved before the half-scale matrix was applied.
				g2.setTransform(stack.pop());

				// Same trailing shift as in the CreateNew branch. A password badge, or a stamp
				// that matches no branch, leaves g2 unshifted.
				g2.transform(new AffineTransform(1, 0, 0, 1, 14 * Platform.getScaleFactor(), 0));
			}
		}
	}
}
