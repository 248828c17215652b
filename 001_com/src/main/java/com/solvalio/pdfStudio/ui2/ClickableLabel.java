package com.solvalio.pdfStudio.ui2;

import com.solvalio.pdfStudio.gui.MainWindowApi;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

/**
 * A label (text and icon) that acts like a link on the start screen: a click on it, while it is
 * enabled, hands its click event to the window's action handler. Subclasses handle the click
 * themselves by overriding handleClick or onClick.
 */
public class ClickableLabel extends JLabel {
	private static final long serialVersionUID = 1L;

	protected MainWindowApi host;
	protected ActionEvent action;

	public ClickableLabel() {
		this(null);
	}

	public ClickableLabel(MainWindowApi host) {
		this.host = host;
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (isEnabled()) {
					handleClick(e);
				}
			}
		});
	}

	/** The event a click hands to the window (its source and command). */
	public void setClickEvent(ActionEvent action) {
		this.action = action;
	}

	protected void handleClick(MouseEvent event) {
		onClick(event);
	}

	protected void onClick(MouseEvent event) {
		if (action != null && host != null) {
			host.handleAction(action);
		}
	}
}
