/*
 * Shows text in a popup menu that holds one scroll pane wrapping a read-only, word-wrapped text
 * area, sized by the platform scale factor. The constructor builds both components and loads the
 * initial text, and the setters then act on those same fields.
 */
package com.solvalio.pdf.popup;

import com.solvalio.pdf.dialogs.Platform;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Implementing PopupMenu which show the text popup
 */
@SuppressWarnings("serial")
public class TextPopupMenu extends JPopupMenu {

	private JTextArea textArea;
	private JScrollPane scrollPane;

	public TextPopupMenu(String text) {
		double scale = Platform.getScaleFactor();

		scrollPane = new JScrollPane();
		// The preferred size grows with the scale factor, so a scale of 2 gives 300 by 320 pixels.
		scrollPane.setPreferredSize(new Dimension((int) (150 * scale), (int) (160 * scale)));

		scrollPane.setSize(150, 160);

		//adjust the vertical scroll bar size
		@SuppressWarnings("unused")
		Dimension d = scrollPane.getVerticalScrollBar().getPreferredSize();
		// The scroll bar is 12 times the scale wide, so a scale of 1.5 gives 18 pixels.
		scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension((int) (12f * scale), (int) (10f * scale)));

		add(scrollPane);

		textArea = new JTextArea();
		textArea.setWrapStyleWord(true);
		textArea.setLineWrap(true);
		textArea.setFont(new Font("Lucida Sans Bright", Font.PLAIN, (int) Platform.scaleFontSize(textArea.getFont().getSize(), 10)));
		textArea.setEditable(false);
		scrollPane.setViewportView(textArea);

		textArea.setText(text);
	}

	public void setText(String str) {
		textArea.setText(str);
	}

	public void setLineWrap(boolean bval) {
		textArea.setLineWrap(bval);
	}

	@Override
	public void setPopupSize(Dimension d) {
		// The size is applied to the scroll pane rather than the menu itself.
		scrollPane.setPreferredSize(d);
		scrollPane.setSize(d);
	}
}
