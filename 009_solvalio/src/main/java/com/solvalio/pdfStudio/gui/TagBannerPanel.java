/*
 * Banner strip telling the user the document is tagged as PDF/A, with an optional clear-tag label
 * and a close button on the right. Each component is created lazily by its getter, which returns
 * the same instance afterwards. The close button only hides this panel. Pressing the clear-tag
 * label runs the action set through setCloseAction, if any.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.icons.CloseIcon;
import com.solvalio.ui.icons.TagIcon;
import com.solvalio.swing.controls.buttons.ButtonStyles;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdf.common.PdfLabels.LabelResources;
import com.solvalio.pdf.gui.ToolbarButton;
import com.solvalio.pdfStudio.util.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

public class TagBannerPanel extends JPanel {

	private static final Color BANNER_COLOR = new Color(0x4D82B8);
	/**
	 * Hover shade for the clear-tag label, made with brighter from the banner colour.
	 */
	private static final Color BANNER_HOVER_COLOR = BANNER_COLOR.brighter();

	private JPanel bannerPanel;
	private JLabel tagLabel;
	private JToolBar closeToolBar;
	private ToolbarButton closeButton;
	/**
	 * Run when the clear-tag label is pressed; while null, a press does nothing.
	 */
	private Runnable closeAction;
	private JLabel clearTagLabel;

	public TagBannerPanel() {
		super();

		setLayout(new BorderLayout());
		add(getBannerPanel(), BorderLayout.CENTER);
		add(getCloseToolBar(), BorderLayout.EAST);
	}

	public void setCloseAction(Runnable closeAction) {
		this.closeAction = closeAction;
	}

	private JLabel getClearTagLabel() {
		if (clearTagLabel == null) {
			clearTagLabel = new JLabel(Messages.MessageLookup.get("ClearTag"));
			// White outline with 2 pixels of padding on each side inside it.
			clearTagLabel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.white), BorderFactory.createEmptyBorder(2,2,2,2)));
			clearTagLabel.setForeground(Color.white);
			clearTagLabel.setBackground(BANNER_COLOR);
			// Opaque so its background colour, which changes on hover, is actually painted.
			clearTagLabel.setOpaque(true);
			clearTagLabel.addMouseListener(new MouseAdapter() {

				@Override
				public void mouseEntered(MouseEvent e) {
					clearTagLabel.setBackground(BANNER_HOVER_COLOR);
				}

				@Override
				public void mouseExited(MouseEvent e) {
					clearTagLabel.setBackground(BANNER_COLOR);
				}

				@Override
				public void mousePressed(MouseEvent e) {
					// Fires on mouse press rather than on a completed click.
					if (closeAction != null) {
						closeAction.run();
					}
				}

			});
		}

		return clearTagLabel;
	}

	public void setClearTagVisible(boolean visible) {
		getClearTagLabel().setVisible(visible);
	}

	private JPanel getBannerPanel() {
		if (bannerPanel == null) {
			// Two columns with a 20-unit gap between the tag label and the clear-tag label, on the
			// banner background.
			bannerPanel = new JPanel(new MigLayout("ins 3 10 2 n", "[]20[]"));
			bannerPanel.setBackground(BANNER_COLOR);
			bannerPanel.add(getTagLabel());
			JLabel clearTagLabel = getClearTagLabel();
			// Starts hidden until setClearTagVisible(true) is called.
			clearTagLabel.setVisible(false);
			bannerPanel.add(clearTagLabel);
		}
		return bannerPanel;
	}

	public JLabel getTagLabel() {
		if (tagLabel == null) {
			tagLabel = new JLabel("This document is tagged as PDF/A compliant."); //$NON-NLS-1$
			// Icon at the theme-scaled size of 16; updateTagIcon rebuilds it the same way.
			tagLabel.setIcon(new TagIcon(ThemeSettings.scale(16), Color.white));
			tagLabel.setIconTextGap(15);
			// Font is 2 points larger than the label's default.
			tagLabel.setFont(tagLabel.getFont().deriveFont(tagLabel.getFont().getSize2D() + 2.0f));
			tagLabel.setForeground(Color.white);
		}

		return tagLabel;
	}

	private JToolBar getCloseToolBar() {
		if (closeToolBar == null) {
			// The toolbar paints only the banner colour and no border, so the close button sits on
			// the same background as the banner.
			closeToolBar = new JToolBar() {
				@Override
				protected void paintComponent(Graphics g) {
					g.setColor(BANNER_COLOR);
					g.fillRect(0, 0, getWidth(), getHeight());
				}
				
				@Override
				protected void paintBorder(Graphics g) {
					
				}
			};
			closeToolBar.setFloatable(false);
			closeToolBar.add(getCloseButton());
		}
		return closeToolBar;
	}

	public JButton getCloseButton() {
		if (closeButton == null) {
			closeButton = new ToolbarButton(ButtonStyles.TOOLBAR);
			closeButton.setToolTipText(LabelResources.getString("Close")); //$NON-NLS-1$
			closeButton.setIcon(new CloseIcon(ThemeSettings.scale(16), Color.white));

			closeButton.getModel().addChangeListener(new ChangeListener() {

				@Override
				public void stateChanged(ChangeEvent e) {
					// The icon is rebuilt on every model change: without the white colour argument
					// while rolled over, and white otherwise.
					if (closeButton.getModel().isRollover()) {
						closeButton.setIcon(new CloseIcon(ThemeSettings.scale(16)));
					} else {
						closeButton.setIcon(new CloseIcon(ThemeSettings.scale(16), Color.white));
					}
				}

			});

			closeButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Hides only this banner; closeAction is not run here.
					setVisible(false);
				}
			});
		}
		return closeButton;
	}

	public void updateTagIcon() {
		// Recreates the icon using the current ThemeSettings.scale(16) value.
		this.getTagLabel().setIcon(new TagIcon(ThemeSettings.scale(16), Color.white));
	}
}
