/*
 * Lays out a gray-bordered panel with a title strip on top, a middle row of two fixed-width
 * columns separated by thin gray lines, and a bottom area. Subclasses supply the left, right and
 * bottom content through the three abstract factory methods, which the constructor calls once
 * each. The lazy getters build the title strip and middle row on first use and return the same
 * instances afterward. The protected helpers give subclasses header and item labels in matching
 * fonts and colors.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdfStudio.ui2.HoverButton;
import com.solvalio.mb.icons.BaseIcon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public abstract class BaseSplitPanel extends JPanel {
	protected MainWindowApi host = null;
	private JPanel topPanel;
	private JLabel titleLabel;
	private JPanel centerPanel;
	protected JPanel leftPanel;
	protected JPanel rightPanel;
	protected JPanel bottomPanel;

	protected abstract JPanel createLeftPanel();

	protected abstract JPanel createRightPanel();

	protected abstract JPanel createBottomPanel();

	/**
	 * The abstract create methods run from here, before any field initializer or constructor body
	 * of the subclass, so they must not rely on subclass state.
	 */
	public BaseSplitPanel(MainWindowApi host) {
		this.host = host;
		
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createLineBorder(Color.gray));
		
		add(getTopPanel(), BorderLayout.NORTH);
		add(getCenterPanel(), BorderLayout.CENTER);
		add(createBottomPanel(), BorderLayout.SOUTH);
	}

	public JPanel getTopPanel() {
		if (topPanel == null) {
			topPanel = new JPanel(new MigLayout("fill")) { //$NON-NLS-1$
				@Override
				protected void paintComponent(Graphics g) {
					// Fills the whole strip with the icon color instead of calling super, so the
					// white title text shows against it.
					g.setColor(BaseIcon.iconColor);
					
					g.fillRect(0, 0, topPanel.getWidth(), topPanel.getHeight());
				}
			};
		}

		// Border and title label are applied on every call, not only on creation. Adding the label
		// to the same panel again moves it rather than duplicating it, since Swing removes a
		// component from its parent before adding it.
		topPanel.setBorder(new EmptyBorder(
				ThemeSettings.scale(8), 
				ThemeSettings.scale(5),
				ThemeSettings.scale(5), 
				ThemeSettings.scale(5)
		));
		
		topPanel.add(getTitleLabel(), "growx"); //$NON-NLS-1$

		return topPanel;
	}

	public JLabel getTitleLabel() {
		if (titleLabel == null) {
			titleLabel = new JLabel();
			Font font = titleLabel.getFont();
			titleLabel.setFont(font.deriveFont(Platform.scaleFontSize(titleLabel.getFont().getSize(), 32)));
			titleLabel.setForeground(Color.white);
		}
		
		return titleLabel;
	}

	JPanel getCenterPanel() {
		if (centerPanel == null) {
			centerPanel = new JPanel(new MigLayout("ins " + ThemeSettings.scale(5) + ", fill")); //$NON-NLS-1$ //$NON-NLS-2$

			centerPanel.setBorder(BorderFactory.createMatteBorder(ThemeSettings.scale(1), 0, 0, 0, Color.black));

			// The trailing ! fixes the column width. On high-DPI screens the base 260 becomes 260
			// × 1.25 = 325 before theme scaling.
			centerPanel.add(createLeftPanel(), "growy, w " + ThemeSettings.scale((int) (260 * (Platform.isHighDpi() ? 1.25 : 1.0))) + "!"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			JComponent p = new JComponent() {
				@Override
				public void paint(Graphics g) {
					g.setColor(Color.gray);
					// Vertical divider between the columns, stopping 8 scaled pixels short of the
					// top and the bottom.
					g.drawLine(0, ThemeSettings.scale(8), 0, getHeight() - ThemeSettings.scale(8));
				}
			};

			centerPanel.add(p, "w " + ThemeSettings.scale(1) + ", grow y"); //$NON-NLS-1$ //$NON-NLS-2$
			centerPanel.add(createRightPanel(), "growy, w " + ThemeSettings.scale((int) (260 * (Platform.isHighDpi() ? 1.25 : 1.0))) + "!, wrap"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			p = new JComponent() {
				@Override
				public void paint(Graphics g) {
					g.setColor(Color.gray);
					g.drawLine(0, 0, getWidth(), 0);
				}
			};

			// After the wrap, span lets this 1-pixel horizontal line cover all three columns of
			// the row above.
			centerPanel.add(p, "h " + ThemeSettings.scale(1) + ", grow x, span"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return centerPanel;
	}

	protected JLabel createHeaderLabel(String text) {
		JLabel label = new JLabel(text) {
			@Override
			public void paint(Graphics g) {
				Graphics2D g2d = (Graphics2D) g;
				// Antialiasing is switched on for the given Graphics before the label paints
				// itself.
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				super.paint(g);
			}
		};
		label.setFont(label.getFont().deriveFont(Platform.scaleFontSize(label.getFont().getSize(), 18)));
		return label;
	}

	protected HoverButton createItemLabel(String string, Icon icon) {
		HoverButton label = new HoverButton(string) {
			@Override
			public Color getHoverColor() {
				return BaseIcon.iconColor;
			}

			@Override
			public Color getTextColor() {
				return BaseIcon.iconColor;
			}
		};

		label.setFont(label.getFont().deriveFont(Platform.scaleFontSize(label.getFont().getSize(), 14)));
		label.setIcon(icon);

		return label;
	}
}
