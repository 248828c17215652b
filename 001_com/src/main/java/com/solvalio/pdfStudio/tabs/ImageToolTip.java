/*
 * Shows a tooltip that stacks an image above its text, both supplied by the owning component
 * through ImageTipSource. The nested UI grows the text size by the image's on-screen size, then
 * paints by shifting the text down, tinting the text area and drawing the image centered at the
 * top. Image sizes are divided by the source's scale, so a 200-pixel image at scale 2 takes 100
 * pixels. When an image is present, getTipText also wraps the text into HTML lines.
 */
package com.solvalio.pdfStudio.tabs;

import com.formdev.flatlaf.ui.FlatToolTipUI;
import com.solvalio.pdf.ui.ThemeSettings;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.geom.AffineTransform;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.UIManager;

public class ImageToolTip extends JToolTip {
	public ImageToolTip(JComponent comp) {
		super();
		// Must be set before sizing or painting, because the image getters cast this component to
		// ImageTipSource.
		setComponent(comp);

		setUI(new ImageToolTipUI());
	}

	class ImageToolTipUI extends FlatToolTipUI {
		@Override
		public void paint(Graphics g, JComponent c) {
			// Translate the context to draw the image above the text,
			Graphics2D tg = (Graphics2D) g;
			Image img = ((ImageToolTip)c).getToolTipImage();

			AffineTransform orgTx = ((Graphics2D) g).getTransform();

			if (img != null) {						
				// Shifts down by the image's on-screen height so the tint and the superclass text
				// sit below the image; a 100-pixel image at scale 2 moves them 50 down.
				tg.transform(new AffineTransform(1, 0, 0, 1, 0, img.getHeight(c) / ((ImageToolTip)c).getImageScale()));
				Paint oldPaint = tg.getPaint();
				Color accentColor = UIManager.getColor("accentColor");
				tg.setPaint(ThemeSettings.isAccentTintEnabled()
						? new Color(accentColor.getRed(), accentColor.getGreen(), accentColor.getBlue(), 51)
						: UIManager.getColor("SearchTools.background"));
				// Inside this UI, super gives the text-only size, so the tint covers just the text
				// area.
				Dimension dim = super.getPreferredSize(c);
				tg.fillRect(0, 0, dim.width, dim.height);
				tg.setPaint(oldPaint);

			}

			super.paint(g, c);

			// Restores the transform so the image is drawn from the top edge.
			tg.setTransform(orgTx);
			
			if (img != null) {
				// Centers across this UI's width, the larger of image and text width: image 200 at
				// scale 2 and text 140 wide gives offset (140 - 100) / 2 = 20.
				AffineTransform tx = AffineTransform.getTranslateInstance((getPreferredSize(c).width - img.getWidth(c) / ((ImageToolTip)c).getImageScale()) / 2.0, 0);
				tx.scale(1.0 / ((ImageToolTip)c).getImageScale(), 1.0 / ((ImageToolTip)c).getImageScale());
				tg.drawImage(img, tx, null);
			}
		}

		
		
		@Override
		public Dimension getPreferredSize(JComponent c) {
			Dimension size = super.getPreferredSize(c);
			
			Image img = ((ImageToolTip)c).getToolTipImage();
			
			if (img != null) {
				size.setSize(Math.max(img.getWidth(c) / ((ImageToolTip)c).getImageScale(), size.width), size.height + img.getHeight(c) / ((ImageToolTip)c).getImageScale());
			}
			return size;
		}
	}
	
	protected Image getToolTipImage() {
		return ((ImageTipSource )getComponent()).getTipImage();
	}
	
	protected double getImageScale() {
		return ((ImageTipSource )getComponent()).getTipImageScale();
	}

	@Override
	public String getTipText() {
		String val = super.getTipText();

		// If we have a string and image, reformat the string to include a line
		// break after the first file separator found at least 25 characters on
		if (getComponent() != null && getToolTipImage() != null && val != null) {

			String ret = "<html>";
			int startPos = 0;
			// Each chunk ends just after the first separator at least 25 characters past its
			// start, or at the end; a 60-character path with separators at 10, 30 and 50 gives
			// chunks 0–30 and 31–59, each followed by <br>.
			while (startPos < val.length()) {
				int nextBreak = val.indexOf(System.getProperty("file.separator").charAt(0), startPos + 25);

				if (nextBreak == -1)
					nextBreak = val.length();
				else
					++nextBreak;

				ret += val.substring(startPos, nextBreak) + "<br>";
				startPos = nextBreak;
			}

			return ret;
		}

		return val;
	}
}
