/*
 * Builds a panel whose clickable header shows or hides the content below it. The collapsed state
 * is not stored anywhere. It is read from the content's visibility, so a direct setVisible on the
 * content changes what isCollapsed reports.
 */
package com.solvalio.pdf.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A panel with a header that shows or hides its content when clicked.
 */
public class CollapsiblePanel extends JPanel {

	/**
	 * The title bar of a collapsible panel.
	 */
	public class Header extends JPanel {

		public Header(String title) {
			super(new BorderLayout());
			setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
			add(new JLabel(title), BorderLayout.CENTER);
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// Header is an inner class, so this toggles the panel that owns the header.
					setCollapsed(!isCollapsed());
				}
			});
		}
	}

	private final Header header;
	private final Component content;

	public CollapsiblePanel(String title, Component content) {
		super(new BorderLayout());
		this.header = new Header(title);
		this.content = content;
		add(header, BorderLayout.NORTH);
		add(content, BorderLayout.CENTER);
	}

	public Header getHeader() {
		return header;
	}

	public boolean isCollapsed() {
		// Collapsed and visible are opposites: hidden content means collapsed.
		return !content.isVisible();
	}

	public void setCollapsed(boolean collapsed) {
		content.setVisible(!collapsed);
		// Revalidate makes the BorderLayout lay the panel out again without the hidden centre, and
		// repaint clears the area the content used.
		revalidate();
		repaint();
	}
}
