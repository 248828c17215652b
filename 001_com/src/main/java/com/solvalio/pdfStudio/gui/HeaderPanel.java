/*
 * A header strip whose left side shows a title label and an icon label that starts hidden and can
 * be clicked, and whose right side is a toolbar holding a close button. Subclasses supply the
 * title, the icon text and both icons through the abstract getters. The constructor builds both
 * areas, so these getters run during superclass construction, before any field of the subclass is
 * initialised. Each component is created lazily once and cached in its field. Pressing close hides
 * every component in the parent container, this header included.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.gui.ToolbarButton;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.swing.controls.buttons.ButtonStyles;
import com.solvalio.mb.icons.CloseIcon2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicButtonUI;

import net.miginfocom.swing.MigLayout;

public abstract class HeaderPanel extends JPanel {
	/**
	 * Both colours are read when the class loads, so the look and feel must define
	 * "selectionBackground" by then; brighter() is called on it for the hover shade.
	 */
	static final Color selectionColor = UIManager.getColor("selectionBackground");
	private static final Color hoverColor = selectionColor.brighter();

	private JPanel centerPanel;

	private JLabel titleLabel;

	private JToolBar toolBar;

	private ToolbarButton closeButton;
	
	/**
	 * May stay null; the icon label's press handler checks for null and then does nothing.
	 */
	private Runnable clickAction;
	public void setClickAction(Runnable clickAction) {
		this.clickAction = clickAction;
	}

	public abstract String getIconText();

	protected abstract Icon getIcon();

	public abstract String getTitle();

	protected abstract Icon getTitleIcon();

	private JLabel iconLabel;

	/**
	 * The center panel is added before the toolbar, and building it also creates the icon label,
	 * so the abstract getters are all called here.
	 */
	public HeaderPanel() {
		super();

		setLayout(new BorderLayout());
		add(buildCenterPanel(), BorderLayout.CENTER);
		add(buildToolBar(), BorderLayout.EAST);
	}

	/**
	 * The label has a line border in the icon colour, padded by 2 pixels, and is opaque so the
	 * background changes show.
	 */
	private JLabel getIconLabel() {
		if (iconLabel == null) {
			iconLabel = new JLabel(getIconText());
			iconLabel.setIcon(getIcon());
			iconLabel.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createLineBorder(UIManager.getColor("iconBaseColor")), BorderFactory.createEmptyBorder(2, 2, 2, 2)));
			iconLabel.setForeground(UIManager.getColor("iconBaseColor"));
			iconLabel.setBackground(selectionColor);
			iconLabel.setOpaque(true);
			// Entering and leaving swap the background between the hover and base colours. The
			// action runs on mouse press, not on release or click.
			iconLabel.addMouseListener(new MouseAdapter() {

				@Override
				public void mouseEntered(MouseEvent e) {

					iconLabel.setBackground(hoverColor);
				}

				@Override
				public void mouseExited(MouseEvent e) {

					iconLabel.setBackground(selectionColor);
				}

				@Override
				public void mousePressed(MouseEvent e) {
					if(null != clickAction) {
						clickAction.run();
					}
				}
			});
		}

		return iconLabel;
	}

	/**
	 * Goes through the lazy getter, so calling it early still works and does not create a second
	 * label.
	 */
	public void setIconVisible(boolean b) {
		getIconLabel().setVisible(b);
	}

	private JPanel buildCenterPanel() {

		if (centerPanel == null) {
			centerPanel = new JPanel(new MigLayout("ins 3 10 2 n, filly", "[]20[]")); //$NON-NLS-1$

			centerPanel.setBackground(selectionColor);

			centerPanel.add(getTitleLabel());

			JLabel iconLabel = getIconLabel();
			// Hidden until a caller passes true to setIconVisible.
			iconLabel.setVisible(false);

			centerPanel.add(iconLabel, "grow y"); //$NON-NLS-1$
		}

		return centerPanel;
	}

	public JLabel getTitleLabel() {
		if (titleLabel == null) {
			titleLabel = new JLabel(getTitle());

			titleLabel.setIcon(getTitleIcon());
			titleLabel.setIconTextGap(15);
			// Keeps the current font and raises its size by 2 points passed through
			// ThemeSettings.scale.
			titleLabel.setFont(titleLabel.getFont().deriveFont(titleLabel.getFont().getSize2D() + ThemeSettings.scale(2)));
			titleLabel.setForeground(UIManager.getColor("iconBaseColor"));
		}
		return titleLabel;
	}

	private JToolBar buildToolBar() {
		if (toolBar == null) {
			// Fills with the same selection colour as the center panel and paints no border, so
			// the toolbar reads as part of one strip.
			toolBar = new JToolBar() {
				@Override
				protected void paintComponent(Graphics g) {

					g.setColor(selectionColor);
					g.fillRect(0, 0, getWidth(), getHeight());
				}

				@Override
				protected void paintBorder(Graphics g) {

				}
			};

			toolBar.setFloatable(false);

			toolBar.add(getCloseButton());
		}

		return toolBar;
	}

	public JButton getCloseButton() {
		if (closeButton == null) {
			closeButton = new ToolbarButton(ButtonStyles.PLAIN);
			// A basic button UI replaces the style's own UI, so only the icon swap below shows the
			// hover state.
			closeButton.setUI(new BasicButtonUI());
			closeButton.setToolTipText(Localizer.AnnotationStrings.getString("Close")); //$NON-NLS-1$

			closeButton.setIcon(new CloseIcon2(CursorIcons.scaleByDpi(16), Color.white));

			// A new icon is built on every model change: the default CloseIcon2 colour while the
			// pointer is over the button, white otherwise.
			closeButton.getModel().addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					if (closeButton.getModel().isRollover()) {
						closeButton.setIcon(new CloseIcon2(CursorIcons.scaleByDpi(16)));
					} else {
						closeButton.setIcon(new CloseIcon2(CursorIcons.scaleByDpi(16), Color.white));
					}
				}

			});

			closeButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Hides every child of the parent container, this header among them; nothing
					// here makes them visible again.
					for (Component c : getParent().getComponents()) {
						c.setVisible(false);
					}
				}
			});
		}

		return closeButton;
	}
}
