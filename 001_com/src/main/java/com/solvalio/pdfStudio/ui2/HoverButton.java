package com.solvalio.pdfStudio.ui2;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.UIManager;

import com.solvalio.pdf.ui.ThemeSettings;

/**
 * A label that acts as a flat button or link. While the mouse is over it, its text takes the hover
 * colour and a rounded border is painted around it; a highlighted button keeps the border at all
 * times. The button is its own mouse listener: a click sends an ActionEvent with the click command
 * to the click listeners.
 */
public class HoverButton extends JLabel implements MouseListener {
	private static final int ARC = ThemeSettings.scale(8);

	protected List<ActionListener> listeners = new Vector<ActionListener>();
	protected String command;
	protected boolean hovered = false;
	private boolean highlighted = false;

	public HoverButton(String text) {
		super(text);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		setBorder(BorderFactory.createEmptyBorder(ThemeSettings.scale(4), ThemeSettings.scale(6), ThemeSettings.scale(4), ThemeSettings.scale(6)));
		addMouseListener(this);
	}

	/** The text colour while the mouse is not over the button; null keeps the label foreground. */
	public Color getTextColor() {
		return UIManager.getColor("Component.linkColor"); //$NON-NLS-1$
	}

	/** The text and border colour while the mouse is over the button. */
	public Color getHoverColor() {
		return getTextColor();
	}

	@Override
	public Color getForeground() {
		Color c = hovered ? getHoverColor() : getTextColor();
		return c != null ? c : super.getForeground();
	}

	/** With true the border is painted even while the mouse is elsewhere. */
	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
		repaint();
	}

	public void setClickCommand(String command) {
		this.command = command;
	}

	public void addClickListener(ActionListener actionListener) {
		listeners.add(actionListener);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (hovered || highlighted) {
			Graphics2D g2d = (Graphics2D) g.create();
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setColor(getForeground());
			g2d.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, ARC, ARC);
			g2d.dispose();
		}
	}

	/**
	 * A click on an enabled button clears the hover first, so the border goes away even if a
	 * listener hides the button.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		if (!isEnabled()) {
			return;
		}
		hovered = false;
		repaint();
		ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command);
		for (ActionListener l : new ArrayList<ActionListener>(listeners)) {
			l.actionPerformed(ae);
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		hovered = true;
		repaint();
	}

	@Override
	public void mouseExited(MouseEvent e) {
		hovered = false;
		repaint();
	}

	public void setLinkCommand(String command) {
		setClickCommand(command);
	}

	public void addLinkListener(ActionListener actionListener) {
		addClickListener(actionListener);
	}
}
