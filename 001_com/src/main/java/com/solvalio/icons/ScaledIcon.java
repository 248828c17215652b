/*
 * Renders a two-part glyph into an off-screen ARGB image sized for the display scale of the
 * component's window, then draws that image back at logical size. paintIcon reads the enabled
 * state, the colour and the scale, rebuilds the cached image when any of them has changed, and
 * calls paintGlyph to fill it. cachedImage, scale, lastEnabled and color are instance state shared
 * between calls, so one instance reflects the last component it painted. paintGlyph fills its
 * first path in baseIconColor and its second in color, and uses disabledIconColor for both when
 * disabled.
 */
package com.solvalio.icons;

import com.solvalio.app.components.IconColorProvider;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.mb.icons.BaseIcon;

import java.awt.Color;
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

public class ScaledIcon extends BaseIcon {
	public ScaledIcon(int nSize) {
		size = nSize;
	}
	
	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		boolean bEnabled = true;
		// A null component is painted as enabled.
		if (c != null) {
			bEnabled = c.isEnabled();
		}
		Color color = iconColor;
		
		// A component that implements IconColorProvider overrides the iconColor default.
		if (c instanceof IconColorProvider) {
			color = ((IconColorProvider)c).getIconColor();
		}
		
		if (c != null) {
			Window wndAnc = SwingUtilities.getWindowAncestor(c);
			// With no window ancestor the previous scale is kept; a changed scale clears the cache
			// so the image is rebuilt below.
			if (wndAnc != null) {
				double newScale = Platform.getScaleFactor(wndAnc);
				if (scale != newScale) {
					cachedImage = null;
					scale = newScale;
				}
			}
		}
		
		// The glyph is rendered at display scale and cached until the scale, enabled state or color changes
		if (cachedImage == null || lastEnabled != bEnabled || color != this.color) {
			// This is stored before paintGlyph runs because paintGlyph reads this.color for the
			// second path. The test above compares by reference, so an equal but distinct Color
			// object also forces a rebuild.
			this.color = color;
			
			cachedImage = new BufferedImage((int)(scale * getIconWidth()), (int)(scale * getIconHeight()), BufferedImage.TYPE_INT_ARGB);
			// The glyph is designed in a 1024-unit box. With size 16 and scale 2, resize is
			// 0.03125, and paintGlyph's further 25.6 puts a path coordinate of 38 at 38 × 25.6 ×
			// 0.03125 = 30.4 device pixels.
			double resize = scale * size / 1024;
			
			Graphics2D icon2D = cachedImage.createGraphics();
			icon2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			icon2D.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);

			icon2D.scale(resize, resize);
			
			paintGlyph(icon2D, bEnabled);
			
			icon2D.dispose();
		}

		lastEnabled = bEnabled;

		// On a scaled display the image holds scale times as many pixels, so it is drawn through a
		// 1/scale transform at (x, y) to cover the logical area at full device resolution.
		if (scale > 1) {
			Graphics2D g2d = (Graphics2D) g;
			AffineTransform at = AffineTransform.getTranslateInstance(x, y);
			at.scale(1 / scale, 1 / scale);
			g2d.drawImage(cachedImage, at, null);
		} else {
			g.drawImage(cachedImage, x, y, null);
		}
	}
	
	@Override
	protected void paintGlyph(Graphics2D g2, boolean isEnabled) {
		LinkedList<AffineTransform> xforms = new LinkedList<AffineTransform>();
		
		xforms.push(g2.getTransform());
		// Multiplies the path coordinates, which run from 0 to 40, by 25.6 to fill the 1024-unit
		// box that resize in paintIcon assumes.
		g2.transform(new AffineTransform(25.600000f, 0f, 0f, 25.600000f,0f,0f));

		GeneralPath magnifyingGlass = new GeneralPath();
		
		magnifyingGlass.moveTo(37.0, 38.0);
		magnifyingGlass.lineTo(3.0, 38.0);
		magnifyingGlass.curveTo(2.45, 38.0, 2.0, 37.55, 2.0, 37.0);
		magnifyingGlass.curveTo(2.0, 36.45, 2.45, 36.0, 3.0, 36.0);
		magnifyingGlass.lineTo(37.0, 36.0);
		magnifyingGlass.curveTo(37.55, 36.0, 38.0, 36.45, 38.0, 37.0);
		magnifyingGlass.curveTo(38.0, 37.55, 37.55, 38.0, 37.0, 38.0);
		magnifyingGlass.closePath();
		magnifyingGlass.moveTo(15.27, 31.0);
		magnifyingGlass.curveTo(14.25, 31.0, 13.2300005, 30.61, 12.460001, 29.84);
		magnifyingGlass.lineTo(3.94, 21.31);
		magnifyingGlass.curveTo(2.39, 19.76, 2.39, 17.24, 3.94, 15.69);
		magnifyingGlass.lineTo(13.86, 5.78);
		magnifyingGlass.lineTo(11.03, 2.9500003);
		magnifyingGlass.lineTo(12.44, 1.5400003);
		magnifyingGlass.lineTo(29.41, 18.51);
		magnifyingGlass.lineTo(18.08, 29.84);
		magnifyingGlass.curveTo(17.3, 30.61, 16.29, 31.0, 15.27, 31.0);
		magnifyingGlass.closePath();
		magnifyingGlass.moveTo(15.27, 7.19);
		magnifyingGlass.lineTo(5.3500004, 17.11);
		magnifyingGlass.curveTo(4.5800004, 17.880001, 4.5800004, 19.130001, 5.3500004, 19.900002);
		magnifyingGlass.lineTo(13.870001, 28.420002);
		magnifyingGlass.curveTo(14.640001, 29.190002, 15.890001, 29.190002, 16.66, 28.420002);
		magnifyingGlass.lineTo(26.58, 18.500002);
		magnifyingGlass.lineTo(15.27, 7.19);
		magnifyingGlass.closePath();

		g2.setPaint(isEnabled ? baseIconColor : disabledIconColor);
		g2.fill(magnifyingGlass);

		GeneralPath upperSurface = new GeneralPath();
		upperSurface.moveTo(31.62, 33.0);
		upperSurface.curveTo(29.210001, 33.0, 27.240002, 31.04, 27.240002, 28.619999);
		upperSurface.curveTo(27.240002, 26.429998, 30.310001, 23.41, 30.930002, 22.829998);
		upperSurface.curveTo(31.310001, 22.459997, 31.920002, 22.459997, 32.31, 22.829998);
		upperSurface.curveTo(32.93, 23.409998, 36.0, 26.439999, 36.0, 28.619999);
		upperSurface.curveTo(36.0, 31.039999, 34.04, 33.0, 31.619999, 33.0);
		upperSurface.closePath();
		upperSurface.moveTo(31.62, 24.97);
		upperSurface.curveTo(30.490002, 26.18, 29.240002, 27.81, 29.240002, 28.619999);
		upperSurface.curveTo(29.240002, 29.929998, 30.310001, 31.0, 31.620003, 31.0);
		upperSurface.curveTo(32.930004, 31.0, 34.000004, 29.93, 34.000004, 28.619999);
		upperSurface.curveTo(34.000004, 27.81, 32.750004, 26.179998, 31.620003, 24.97);
		upperSurface.closePath();

		g2.setPaint(isEnabled ? color : disabledIconColor);
		g2.fill(upperSurface);
		
		AffineTransform xform = xforms.pop();
		g2.setTransform(xform);
	}
}
