package com.solvalio.pdf.ui;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JSeparator;
import javax.swing.plaf.basic.BasicSeparatorUI;

import com.solvalio.pdf.dialogs.Platform;

/** A vertical separator component. */
public class VerticalSeparator extends JSeparator {
	/**
	 * Logical sizes multiplied by the platform scale factor and truncated to whole pixels.
	 */
	public static final Dimension LARGE_SIZE = new Dimension((int) (11.0 * Platform.getScaleFactor()), (int) (23.0 * Platform.getScaleFactor()));
	public static final Dimension SMALL_SIZE = new Dimension((int) (8.0 * Platform.getScaleFactor()), (int) (14.0 * Platform.getScaleFactor()));

	/** Creates a new VerticalSeparator component */
	public VerticalSeparator(Dimension size) {
		// Equal minimum, preferred and maximum sizes keep layouts from resizing the separator.
		setMaximumSize(size);
		setPreferredSize(size);
		setMinimumSize(size);
		setOrientation(VERTICAL);

		setUI(new BasicSeparatorUI() {
			@Override
			public void paint(Graphics g, JComponent c) {
				Dimension spacerSize = c.getSize();

				int x = spacerSize.width / 2;

				g.setColor(c.getForeground());
				// The post-increment draws this line at width / 2 and the next one a pixel to the
				// right; for width 11 that is x = 5, then 6.
				g.drawLine(x, 0, x++, spacerSize.height);

				// need to draw a second line on the right edge to give a
				// little more contrast
				g.setColor(c.getBackground());
				g.drawLine(x, 0, x, spacerSize.height);
			}
		});
	}
}
