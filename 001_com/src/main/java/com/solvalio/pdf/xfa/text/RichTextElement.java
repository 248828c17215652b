package com.solvalio.pdf.xfa.text;

import com.solvalio.pdf.xfa.components.ElementComponent;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Text of a page with its own styling, given as HTML.
 */
public class RichTextElement extends TextElement {

	public RichTextElement(Rectangle2D bounds, String html) {
		super(bounds, html);
	}

	/**
	 * The text drawn with its styling.
	 */
	@Override
	public JComponent createComponent(Point2D location, Viewer viewer) {
		ElementComponent component = new ElementComponent(this, location, viewer);
		component.add(new JLabel(getText() == null ? "" : "<html>" + getText() + "</html>")); //$NON-NLS-1$ //$NON-NLS-2$
		return component;
	}
}
