/*
 * Draws a text-alignment glyph of five rounded bars: three full-width bars at fixed rows, plus two
 * shorter bars placed by the alignment value (0 left, 2 right, anything else centred). paintIcon
 * draws the glyph into an ARGB image sized for the host window's scale factor. It keeps that image
 * and redraws only when the scale, the enabled state or the alignment changes. A ScaledComponent
 * host supplies its own alignment at paint time, and getCacheKey appends the alignment name so
 * each layout gets its own key.
 */
package com.solvalio.icons;

import com.solvalio.gui.components.ScaledComponent;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Platform;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.util.LinkedList;

import javax.swing.SwingUtilities;

import com.solvalio.mb.icons.BaseIcon;

public class AlignIcon extends BaseIcon {

	/**
	 * Read by getCacheKey and paintGlyph; paintIcon may overwrite it from the host component.
	 */
	private int alignment = 0;
	
	public AlignIcon(int size) {
		this.size = size;
	}

	public AlignIcon(int size, int alignment) {
		this.size = size;
		this.alignment = alignment;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getCacheKey() {
		// Values outside 0–2 append nothing, so such icons share the plain inherited key; since
		// paintIcon can change alignment, the key can change after a paint.
		String align = "";
		switch (alignment) {
			case 0:
				align = "Left";
				break;
			case 1:
				align = "Center";
				break;
			case 2:
				align = "Right";
				break;
		}
		
		return super.getCacheKey() + align;
	}

	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		// A null component counts as enabled.
		boolean enabled = c == null ? true : c.isEnabled();
		
		int newAlignment = alignment;
		if (c instanceof ScaledComponent) {
			// A disabled ScaledComponent always shows the left layout (index 0).
			newAlignment = c.isEnabled() ? ColorUtil.alignmentIndex(((ScaledComponent)c).getAlignment()) : 0;
		}

		if (c != null) {
			Window parentWindow = SwingUtilities.getWindowAncestor(c);
			if (parentWindow != null) {
				double newScale = Platform.getScaleFactor(parentWindow);
				// A changed scale drops the cached image so it is redrawn at the new pixel
				// density.
				if (scale != newScale) {
					cachedImage = null;
					scale = newScale;
				}
			}
		}

		// The new alignment is stored before drawing because paintGlyph reads the field, not a
		// parameter.
		if (cachedImage == null || lastEnabled != enabled || alignment != newAlignment) {
			alignment = newAlignment;
			
			cachedImage = new BufferedImage((int) (scale * getIconWidth()), (int) (scale * getIconHeight()),
					BufferedImage.TYPE_INT_ARGB);

			// Maps the 1024-unit glyph space to device pixels: size 16 at scale 2 gives s =
			// 32/1024 = 0.03125, and 1024 × 0.03125 = 32 pixels.
			double s = scale * size / 1024d;
			
			Graphics2D g2 = cachedImage.createGraphics();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
			g2.scale(s, s);

			paintGlyph(g2, enabled);

			g2.dispose();
		}

		// Recorded after any redraw so the next paint compares against the state the image was
		// drawn with.
		lastEnabled = enabled;

		// Above scale 1 the larger image is drawn through an inverse scale so it fills the logical
		// icon area at full detail.
		if (scale > 1) {
			Graphics2D g2 = (Graphics2D) g;
			AffineTransform at = AffineTransform.getTranslateInstance(x, y);
			at.scale(1.0 / scale, 1.0 / scale);
			g2.drawImage(cachedImage, at, null);
		} else {
			g.drawImage(cachedImage, x, y, null);
		}
	}
	
	
	@Override
	protected void paintGlyph(Graphics2D g2, boolean enabled) {
		LinkedList<AffineTransform> xforms = new LinkedList<AffineTransform>();
		xforms.push(g2.getTransform());
		// Scales the 40-unit design grid to the 1024-unit space set up by the caller (40 × 25.6 =
		// 1024).
		g2.transform(new AffineTransform(25.6f, 0, 0, 25.6f, 0, 0));

		GeneralPath gp = new GeneralPath();
		gp.moveTo(36f, 6f);
		gp.lineTo(4f, 6f);
		gp.curveTo(3.45f, 6f, 3., 5.55f, 3., 5f);
		gp.curveTo(3., 4.45f, 3.45f, 4., 4f, 4.f);
		gp.lineTo(36f, 4.f);
		gp.curveTo(36.55f, 4.f, 37f, 4.45f, 37f, 5f);
		gp.curveTo(37f, 5.55f, 36.55f, 6.f, 36f, 6.f);
		gp.closePath();

		gp.moveTo(37f, 20f);
		gp.curveTo(37.f, 19.45f, 36.55f, 19., 36.f, 19.f);
		gp.lineTo(4f, 19.f);
		gp.curveTo(3.45f, 19.f, 3., 19.45f, 3.f, 20f);
		gp.curveTo(3.f, 20.55f, 3.45f, 21.f, 4.f, 21.f);
		gp.lineTo(36f, 21.f);
		gp.curveTo(36.55f, 21.f, 37.f, 20.55f, 37.f, 20f);
		gp.closePath();

		gp.moveTo(37.f, 35f);
		gp.curveTo(37.f, 34.45f, 36.55f, 34., 36.f, 34.f);
		gp.lineTo(4.f, 34.f);
		gp.curveTo(3.45f, 34.f, 3., 34.45f, 3., 35f);
		gp.curveTo(3., 35.55f, 3.45f, 36.f, 4.f, 36.f);
		gp.lineTo(36f, 36.f);
		gp.curveTo(36.55f, 36.f, 37.f, 35.55f, 37.f, 35f);
		gp.closePath();

		// The two middle bars span x 16–37 for right (flush with the full bars' right end), 3–24
		// for left (flush with their left end) and 9.5–30.5 otherwise, centred on x 20; default
		// sits before case 0, but every case breaks, so the order has no effect.
		switch (alignment) {
			case 2:
				gp.moveTo(37f, 12.5f);
				gp.curveTo(37f, 11.95f, 36.55f, 11.5f, 36.f, 11.5f);
				gp.lineTo(17.f, 11.5f);
				gp.curveTo(16.45f, 11.5f, 16., 11.95f, 16., 12.5f);
				gp.curveTo(16., 13.05f, 16.45f, 13.5f, 17.f, 13.5f);
				gp.lineTo(36f, 13.5f);
				gp.curveTo(36.55f, 13.5f, 37f, 13.05f, 37f, 12.5f);
				gp.closePath();

				gp.moveTo(37.f, 27.5f);
				gp.curveTo(37.f, 26.95f, 36.55f, 26.5f, 36.f, 26.5f);
				gp.lineTo(17.f, 26.5f);
				gp.curveTo(16.45f, 26.5f, 16., 26.95f, 16., 27.5f);
				gp.curveTo(16., 28.05f, 16.45f, 28.5f, 17.f, 28.5f);
				gp.lineTo(36f, 28.5f);
				gp.curveTo(36.55f, 28.5f, 37.f, 28.05f, 37.f, 27.5f);
				gp.closePath();
				break;
				
			default:
				gp.moveTo(30.5f, 12.5f);
				gp.curveTo(30.5f, 11.95f, 30.05f, 11.5f, 29.5f, 11.5f);
				gp.lineTo(10.5f, 11.5f);
				gp.curveTo(9.95f, 11.5f, 9.5f, 11.95f, 9.5f, 12.5f);
				gp.curveTo(9.5f, 13.05f, 9.95f, 13.5f, 10.5f, 13.5f);
				gp.lineTo(29.5f, 13.5f);
				gp.curveTo(30.05f, 13.5f, 30.5f, 13.05f, 30.5f, 12.5f);
				gp.closePath();

				gp.moveTo(30.5f, 27.5f);
				gp.curveTo(30.5f, 26.95f, 30.05f, 26.5f, 29.5f, 26.5f);
				gp.lineTo(10.5f, 26.5f);
				gp.curveTo(9.95f, 26.5f, 9.5f, 26.95f, 9.5f, 27.5f);
				gp.curveTo(9.5f, 28.05f, 9.95f, 28.5f, 10.5f, 28.5f);
				gp.lineTo(29.5f, 28.5f);
				gp.curveTo(30.05f, 28.5f, 30.5f, 28.05f, 30.5f, 27.5f);
				gp.closePath();
				break;
				
			case 0:
				gp.moveTo(24f, 12.5f);
				gp.curveTo(24f, 11.95f, 23.55f, 11.5f, 23.f, 11.5f);
				gp.lineTo(4f, 11.5f);
				gp.curveTo(3.45f, 11.5f, 3., 11.95f, 3., 12.5f);
				gp.curveTo(3., 13.05f, 3.45f, 13.5f, 4.f, 13.5f);
				gp.lineTo(23.f, 13.5f);
				gp.curveTo(23.55f, 13.5f, 24f, 13.05f, 24f, 12.5f);
				gp.closePath();

				gp.moveTo(24f, 27.5f);
				gp.curveTo(24f, 26.95f, 23.55f, 26.5f, 23.f, 26.5f);
				gp.lineTo(4.f, 26.5f);
				gp.curveTo(3.45f, 26.5f, 3., 26.95f, 3., 27.5f);
				gp.curveTo(3., 28.05f, 3.45f, 28.5f, 4.f, 28.5f);
				gp.lineTo(23.f, 28.5f);
				gp.curveTo(23.55f, 28.5f, 24f, 28.05f, 24f, 27.5f);
				gp.closePath();
				break;
		}

		g2.setPaint(enabled ? baseIconColor : disabledIconColor);
		g2.fill(gp);

		// Restores the transform pushed at the start so the caller's graphics state is unchanged.
		g2.setTransform(xforms.pop());
	}
}
