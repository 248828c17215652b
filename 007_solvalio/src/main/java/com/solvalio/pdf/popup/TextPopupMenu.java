/*
 * Shows read-only, word-wrapped text in a popup menu, inside a scroll pane whose size and scroll
 * bar width grow with the UI scale factor.
 */
package com.solvalio.pdf.popup;

import com.solvalio.pdf.util.UiScale;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class TextPopupMenu extends JPopupMenu {
	private JTextArea textArea;
	private JScrollPane scrollPane;
	
	public TextPopupMenu(String text) {
		double uiScale = UiScale.getScale();
		
		scrollPane = new JScrollPane();
		// The 150x160 base size is multiplied by the scale, so a scale of 1.5 gives 225x240
		// pixels.
		scrollPane.setPreferredSize(new Dimension((int)(150 * uiScale), (int)(160*uiScale)));
		scrollPane.setSize(150, 160);
		scrollPane.getVerticalScrollBar().getPreferredSize();
		scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension((int)(12*uiScale), (int)(10 * uiScale)));
		add(scrollPane);
		
		textArea = new JTextArea();
		textArea.setWrapStyleWord(true);
		textArea.setLineWrap(true);
		textArea.setFont(new Font("Lucida Sans Bright", Font.PLAIN, (int) UiScale.scaleFontSize(textArea.getFont().getSize(), 10)));
		textArea.setEditable(false);
		scrollPane.setViewportView(textArea);
		
		textArea.setText(text);
	}

	public void setText(String text) {
    	textArea.setText(text);
    }
	
	public void setLineWrap(boolean lineWrap) {
		textArea.setLineWrap(lineWrap);
	}

	/**
	 * Sizes the scroll pane instead of calling the superclass, so the popup takes its size from
	 * the pane it holds.
	 */
	@Override
	public void setPopupSize(Dimension size) {
		scrollPane.setPreferredSize(size);
		scrollPane.setSize(size);
	}
}
