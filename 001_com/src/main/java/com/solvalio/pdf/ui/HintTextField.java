/*
 * Draws a hint over an empty text field. paintComponent lets the field paint itself first, then
 * draws the hint on top, but only while a non-empty hint is set and the document holds no text.
 * setHint and setHintForeground repaint at once, so a change shows without waiting for input.
 */
package com.solvalio.pdf.ui;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.JTextField;

/**
 * A text field that shows a hint in its empty space until something is typed.
 */
@SuppressWarnings("serial")
public class HintTextField extends JTextField {

	private String hint;
	private Color hintForeground;

	public HintTextField() {
		super();
	}

	public HintTextField(int columns) {
		super(columns);
	}

	public HintTextField(String text) {
		super(text);
	}

	public void setHint(String hint) {
		this.hint = hint;
		repaint();
	}

	public void setHintForeground(Color hintForeground) {
		this.hintForeground = hintForeground;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (hint == null || hint.isEmpty() || getDocument().getLength() > 0) {
			return;
		}
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setColor(hintForeground != null ? hintForeground : getDisabledTextColor());
		g2.setFont(getFont());
		Insets in = getInsets();
		FontMetrics fm = g2.getFontMetrics();
		// Centres one line of text between the insets. With height 24, insets 2 and 2, and font
		// height 16 with ascent 12, the baseline is 2 + (24 - 2 - 2 - 16) / 2 + 12 = 16.
		int y = in.top + (getHeight() - in.top - in.bottom - fm.getHeight()) / 2 + fm.getAscent();
		g2.drawString(hint, in.left, y);
		g2.dispose();
	}
}
