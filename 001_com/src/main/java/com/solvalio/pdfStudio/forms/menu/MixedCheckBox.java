package com.solvalio.pdfStudio.forms.menu;

import java.awt.Graphics;

import javax.swing.JCheckBox;

/**
 * A check box with a third, mixed state, shown when the selected fields disagree. State 0 is
 * unchecked, 1 checked and 2 mixed; a click leaves the mixed state.
 */
public class MixedCheckBox extends JCheckBox {
	public static final int UNCHECKED = 0, CHECKED = 1, MIXED = 2;

	private boolean mixed;

	public MixedCheckBox(String text) {
		super(text);
		addActionListener(e -> setMixed(false));
	}

	public boolean isMixed() {
		return mixed;
	}

	public void setMixed(boolean mixed) {
		this.mixed = mixed;
		repaint();
	}

	public int getState() {
		return mixed ? MIXED : (isSelected() ? CHECKED : UNCHECKED);
	}

	public void setState(int state) {
		setMixed(state == MIXED);
		if (state != MIXED) {
			setSelected(state == CHECKED);
		}
	}

	@Override
	public void setSelected(boolean b) {
		mixed = false;
		super.setSelected(b);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (mixed) {
			// a dash over the box marks the mixed state
			int h = getHeight();
			g.setColor(getForeground());
			g.fillRect(5, h / 2 - 1, 8, 2);
		}
	}
}
