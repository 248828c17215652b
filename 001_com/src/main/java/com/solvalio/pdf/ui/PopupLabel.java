package com.solvalio.pdf.ui;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

import com.solvalio.mb.icons.HelpIcon;

/**
 * A help icon. Hovering shows its text as a tool tip; clicking shows it in a popup beside the
 * icon. Line breaks in the text are kept.
 */
public class PopupLabel extends JLabel {
	private String popupText;

	public PopupLabel(String text) {
		super(new HelpIcon(ThemeSettings.scale(16)));
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		setHelpText(text);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				showPopup();
			}
		});
	}

	/** The help text. */
	public String getPopupText() {
		return popupText;
	}

	public void setHelpText(String text) {
		popupText = text;
		setToolTipText(text == null ? null : toHtml(text));
	}

	private static String toHtml(String text) {
		return "<html>" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>") + "</html>";
	}

	private void showPopup() {
		if (popupText == null || !isShowing()) {
			return;
		}
		JPopupMenu popup = new JPopupMenu();
		JLabel text = new JLabel(toHtml(popupText));
		int gap = ThemeSettings.scale(8);
		text.setBorder(BorderFactory.createEmptyBorder(gap, gap, gap, gap));
		popup.add(text);
		popup.show(this, getWidth(), 0);
	}
}
