/*
 * Renders a clickable home-screen tool card with a title, an optional checked marker, a hover-only
 * chevron and a wrapping description. A single MouseAdapter is attached to the card and to every
 * child present at construction. Its handlers keep the shared hovered and pressed flags, which
 * both the card's rounded painting and the chevron read. A click runs the optional clickAction.
 * Setters return the card so that calls can be chained.
 */
package com.solvalio.pdfStudio.gui.dynamic;

import com.solvalio.mb.icons.ShapeIcon;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdfStudio.icons.SvgFileIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class QuickToolCard extends JPanel {
	private static final Color hoverBorderColor = ThemeSettings.getColor("HomeQuickToolCard.hoverBorderColor", new Color(2, 6, 168));
	private static final Color pressedBackground = ThemeSettings.getColor("HomeQuickToolCard.pressedBackground", new Color(232, 239, 246));
	private final JLabel titleLabel;
	private final JLabel iconLabel;
	private final JTextArea descriptionArea;
	/**
	 * Hover and press state shared by paintComponent, the chevron's paint override and the mouse
	 * handler.
	 */
	private boolean hovered = false;
	private boolean pressed = false;
	private Runnable clickAction;
	
	QuickToolCard(String iconRes, String title, String description) {
		// Two rows in one growing column separated by a scaled gap: the title row and the
		// description.
		super(new MigLayout("ins " + ThemeSettings.scale(8) + ", fillx, wrap", "[grow]", "[]" + ThemeSettings.scale(8) + "[]"));
		putClientProperty("FlatLaf.styleClass", "homeViewCard");
		setOpaque(false);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		
		JPanel titleRow = new JPanel(new MigLayout("ins 0", "[grow][]", "[]"));
		titleRow.setOpaque(false);
		
		SvgFileIcon icon = new SvgFileIcon(iconRes, ThemeSettings.scale(32), true);
		titleLabel = new JLabel(title, icon, JLabel.LEFT);
		titleLabel.setIconTextGap(ThemeSettings.scale(8));
		titleLabel.putClientProperty("FlatLaf.styleClass", "homeViewToolCardTitle");
		
		// Starts hidden and is only shown when setChecked(true) supplies a diamond icon.
		iconLabel = new JLabel();
		iconLabel.setVisible(false);
		
		JPanel titlePanel = new JPanel(new MigLayout("ins 0, gap " + ThemeSettings.scale(8), "[][]", "[]"));
		titlePanel.setOpaque(false);
		titlePanel.add(titleLabel);
		titlePanel.add(iconLabel);
		
		JLabel arrowLabel = new JLabel(new SvgFileIcon("/images/ic_chevron-right.svg", ThemeSettings.scale(16), true)) {
			@Override
			protected void paintComponent(Graphics g) {
				// Skips painting the chevron unless the card is hovered or pressed, while it still
				// keeps its layout space.
				if (hovered || pressed) {
					super.paintComponent(g);
				}
			}
		};
		
		titleRow.add(titlePanel, "growx");
		titleRow.add(arrowLabel);
		
		descriptionArea = new JTextArea(description) {
			@Override
			public Dimension getPreferredSize() {
				// Delegates to TextComponentSizer with the default preferred size, for the wrapped
				// text.
				return TextComponentSizer.computePreferredSize(this, super.getPreferredSize());
			}
		};
		descriptionArea.setLineWrap(true);
		descriptionArea.setWrapStyleWord(true);
		descriptionArea.setOpaque(false);
		descriptionArea.setEditable(false);
		descriptionArea.setFocusable(false);
		descriptionArea.setBorder(null);
		descriptionArea.putClientProperty("FlatLaf.styleClass", "homeViewToolCardDescription");
		
		add(titleRow, "growx");
		// wmin 0 lets the description cell shrink below its preferred width, so the text wraps
		// instead of widening the card.
		add(descriptionArea, "wmin 0");
		
		MouseAdapter mouseAdapter = createMouseHandler();
		// Must run after all children are added, because only components present at this point get
		// the listener.
		attachListener(this, mouseAdapter);
	}
	
	public QuickToolCard setOnClick(Runnable onClick) {
		this.clickAction = onClick;
		return this;
	}
	
	public QuickToolCard setTitle(String title) {
		titleLabel.setText(title);
		// revalidate recomputes the layout for the new text length, and repaint refreshes the
		// pixels.
		revalidate();
		repaint();
		return this;
	}
	
	public QuickToolCard setDescription(String description) {
		descriptionArea.setText(description);
		revalidate();
		repaint();
		return this;
	}

	public QuickToolCard setTitleIcon(String iconRes) {
		titleLabel.setIcon(new SvgFileIcon(iconRes, ThemeSettings.scale(32), true));
		revalidate();
		repaint();
		return this;
	}

	public QuickToolCard setChecked(boolean checked) {
		if (checked) {
			iconLabel.setIcon(new ShapeIcon(ThemeSettings.scale(20), ViewerToolbar.diamondColor));
		} else {
			iconLabel.setIcon(null);
		}
		// Toggling visibility lets MigLayout drop the marker's space when it is unchecked.
		iconLabel.setVisible(checked);
		return this;
	}

	private MouseAdapter createMouseHandler() {
		return new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// With no action set, clicks only change the visual state.
				if (clickAction != null) {
					clickAction.run();
				}
			}

			@Override
			public void mouseEntered(MouseEvent e) {
				if (!hovered) {
					hovered = true;
					repaint();
				}
			}

			@Override
			public void mouseExited(MouseEvent e) {
				// Moving onto a child component of the card is not a real exit
				Point p = SwingUtilities.convertPoint((Component) e.getSource(), e.getPoint(), QuickToolCard.this);
				Component comp = SwingUtilities.getDeepestComponentAt(QuickToolCard.this, p.x, p.y);
				// If the pointer is still over a descendant of the card, hover is kept, so it does
				// not flicker when moving between the card's children.
				if (comp != null && SwingUtilities.isDescendingFrom(comp, QuickToolCard.this)) {
					return;
				}
				hovered = false;
				// Clears pressed as well, so a press dragged off the card does not leave it drawn
				// as pressed.
				pressed = false;
				repaint();
			}

			@Override
			public void mousePressed(MouseEvent e) {
				pressed = true;
				repaint();
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				pressed = false;
				repaint();
			}
		};
	}

	/**
	 * Recurses through nested containers so that events on any descendant, such as the text area
	 * or the title row, reach the same handler.
	 */
	private void attachListener(Component comp, MouseAdapter listener) {
		comp.addMouseListener(listener);
		if (comp instanceof Container) {
			for (Component child : ((Container) comp).getComponents()) {
				attachListener(child, listener);
			}
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		// Works on a copy so the antialiasing hint does not leak into later painting; the finally
		// block disposes it.
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			int arc = ThemeSettings.scale(8);
			g2.setColor(pressed ? pressedBackground : getBackground());
			// The card is non-opaque, so this rounded fill is its only background.
			g2.fillRoundRect(0, 0, getWidth(), getHeight(), arc, arc);
			if (hovered || pressed) {
				g2.setColor(hoverBorderColor);
				// Width and height minus 1 keep the one-pixel outline inside the component's
				// bounds.
				g2.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, arc, arc);
			}
		} finally {
			g2.dispose();
		}
	}
}
