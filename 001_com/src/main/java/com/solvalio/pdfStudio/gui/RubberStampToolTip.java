/*
 * Makes a tool button whose tooltip draws a preview of a rubber stamp instead of text. setStamp
 * renders the stamp appearance once, with a context holding a calendar and the author name, and
 * scales it to at most MAX_HEIGHT pixels high. The inner PreviewToolTip paints that appearance and
 * sizes itself to it. When there is no stamp or rendering fails, a plain text tooltip is used
 * instead.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.logging.Logger;
import com.solvalio.notes.user.UserInfo;
import com.solvalio.pdf.xfa.text.AppearanceStream;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdfStudio.controls.ToolButton;
import com.solvalio.pdfStudio.util.StampAppearance;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import javax.swing.JToolTip;

public class RubberStampToolTip extends ToolButton {

	private AppearanceStream stampAppearance;
	private PreviewToolTip toolTip;
	/**
	 * The context passed to render; kept so the tooltip can update its calendar and author before
	 * each paint.
	 */
	private Hashtable<String, Object> context;

	/**
	 * The tallest preview in pixels; taller stamps are scaled down, shorter ones keep their size.
	 */
	private final static int MAX_HEIGHT = 35;

	@Override
	public JToolTip createToolTip() {
		toolTip = new PreviewToolTip();
		return toolTip;
	}

	public void setStamp(StampAppearance appearance) {
		if (appearance == null) {
			setFallbackText(null);
		} else {
			context = new Hashtable<String, Object>();
			context.put("Calendar", new GregorianCalendar());
			context.put("Author", UserInfo.getAuthorName());
			try {
				stampAppearance = appearance.render(context, false);
				scaleAppearance(stampAppearance.getBounds());
				// A non-null text, even an empty one, makes Swing register the button for
				// tooltips, so createToolTip gets called.
				setToolTipText("");
			} catch (Exception e) {
				Logger.log(e);
				// On a rendering failure the stamp's name is shown as text.
				setFallbackText(appearance.getName());
			}
		}
	}

	public void setFallbackText(String txt) {
		stampAppearance = null;
		context = null;

		// A null text shows the localized generic rubber stamp label.
		setToolTipText(txt == null ? Localizer.AnnotationStrings.getString("RubberStamp") : txt);
	}

	private void scaleAppearance(Rectangle2D rect) {
		double scale = 1;
		if (rect.getHeight() > MAX_HEIGHT) {
			// For example, a stamp 100 by 70 gives scale 0.5 and new bounds of 50 by 35.
			scale = (double) MAX_HEIGHT / rect.getHeight();
		}

		if (scale < 1) {
			AffineTransform scaleAt = AffineTransform.getScaleInstance(scale, scale);
			rect = scaleAt.createTransformedShape(rect).getBounds2D();
			stampAppearance.setBounds(0, 0, rect.getWidth(), rect.getHeight());
		}
	}

	private class PreviewToolTip extends JToolTip {
		@Override
		public void paintComponent(Graphics g) {

			super.paintComponent(g);

			if (stampAppearance != null) {
				// Drawing on a copy keeps the hints and translation off the caller's Graphics; the
				// copy is disposed afterwards.
				Graphics2D g2d = (Graphics2D) g.create();
				
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON); 
				((GregorianCalendar) context.get("Calendar")).setTimeInMillis(System.currentTimeMillis());

				// Before each paint the context's calendar is set to the current time, and its
				// author is replaced only if the current author name differs.
				if (!ColorUtil.isEqual((String) context.get("Author"), UserInfo.getAuthorName())) {
					context.put("Author", UserInfo.getAuthorName());
				}

				// Together with the +2 in getPreferredSize, this leaves a one-pixel margin on
				// every side.
				g2d.translate(1, 1);
				stampAppearance.paint(g2d);
				g2d.dispose();
			}
		}

		@Override
		public Dimension getPreferredSize() {
			if (stampAppearance != null) {
				// Sized to the scaled appearance bounds, truncated to whole pixels.
				return new Dimension((int) stampAppearance.getBounds().getWidth() + 2, (int) stampAppearance.getBounds().getHeight() + 2);
			}
			return super.getPreferredSize();
		}
	}
}
