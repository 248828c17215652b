/*
 * Banner strip for demo mode: a message, a highlighted offer text and a call-to-action button on
 * the left, and a rounded timer box on the right. The constructor builds both sub-panels and then
 * asks the paywall config to refresh the offer text and button title once it has loaded. Callers
 * push the countdown through setTimerText and attach the purchase action through addCtaListener.
 * The labels hide themselves instead of truncating when space runs short.
 */
package com.solvalio.pdfStudio.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdfStudio.icons.SvgFileIcon;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudioViewer.controller.PaywallConfig;
import com.solvalio.pdfStudioViewer.controller.ViewerController;

import net.miginfocom.swing.MigLayout;

public class DemoBannerPanel extends JPanel {

	private JLabel timerLabel;
	private JLabel highlightLabel;
	/**
	 * Arc width and height, in pixels, of the timer box's rounded corners, used for both the fill
	 * and the outline.
	 */
	private static final int cornerRadius = 12;
	private JButton ctaButton;
	/**
	 * Each color is looked up from the theme by key once, when the class loads, with the given
	 * color used as the default.
	 */
	private static final Color backgroundColor = com.solvalio.pdf.ui.ThemeSettings
			.getColor("DemoBannerPanel.background", new Color(0x083D));
	private static final Color textColor = com.solvalio.pdf.ui.ThemeSettings
			.getColor("DemoBannerPanel.textColor", Color.WHITE);
	private static final Color timerBorderColor = com.solvalio.pdf.ui.ThemeSettings
			.getColor("DemoBannerPanel.timerBorderColor", new Color(0x00, 0x08, 0x3D, 0xFF));
	private static final Color timerFillColor = com.solvalio.pdf.ui.ThemeSettings
			.getColor("DemoBannerPanel.timerFillColor", new Color(0x00, 0x08, 0x3D, 0x80));
	private static final Color buttonBackground = com.solvalio.pdf.ui.ThemeSettings
			.getColor("DemoBannerPanel.ButtonBG", new Color(0x00, 0xEB, 0x9B));

	private ViewerController viewer;

	public DemoBannerPanel(ViewerController viewer) {
		this.viewer = viewer;
		// The first and third columns share a size group ("sg"), so the middle column stays
		// centered. The shrink priorities decide which column gives up width first when the banner
		// narrows.
		setLayout(new MigLayout("ins 4 10 4 10",
				"[grow, shrinkprio 200, sg][shrinkprio 150, min:pref][0:pref, grow, right, sg, shrinkprio 125]"));

		setBackground(backgroundColor);

		// Java evaluates arguments left to right, so createMessagePanel runs and assigns ctaButton
		// before its width is read. "skip" leaves the first cell empty. The minimum width keeps
		// room for the button plus 24 px, e.g. a 120 px button gives wmin 144.
		add(createMessagePanel(), "skip, wmin " + (ctaButton.getPreferredSize().width + 24));
		add(createTimerPanel(), "gapright 10, wmin 0");

		// Until the config has loaded, the button shows whatever title getPurchaseTitle returns at
		// construction and the highlight label stays empty. The callback then replaces both.
		PaywallConfig paywall = PaywallConfig.getInstance(viewer);
		paywall.whenLoaded(conf -> {
			highlightLabel.setText(paywall.getPurchaseMarketingText());
			ctaButton.setText(paywall.getPurchaseTitle());
		});
	}

	/**
	 * Replaces the timer text. The banner never sets it itself, so the timer label is empty until
	 * a caller does.
	 */
	public void setTimerText(String text) {
		timerLabel.setText(text);
	}

	/**
	 * Listeners accumulate. Each call adds one more, and none are removed here.
	 */
	public void addCtaListener(ActionListener listener) {
		ctaButton.addActionListener(listener);
	}

	private JPanel createMessagePanel() {
		JPanel panel = new JPanel(new MigLayout("gapx 12, ins 0", "[shrinkprio 200][shrinkprio 150][shrink 0]"));
		panel.setOpaque(false);

		Color textColor = DemoBannerPanel.textColor;

		final JLabel messageLabel = new JLabel(LabelBundle.lookup.getString("DemoBanner.DemoModeMessage"));
		messageLabel.setForeground(textColor);
		messageLabel.setFont(messageLabel.getFont().deriveFont(Font.PLAIN, messageLabel.getFont().getSize2D() + 2));

		// hide the label rather than truncate it when there is not enough room
		messageLabel.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				messageLabel.setVisible(messageLabel.getSize().width >= messageLabel.getPreferredSize().width);
			}
		});

		highlightLabel = new JLabel();
		highlightLabel.setForeground(buttonBackground);
		highlightLabel.setFont(messageLabel.getFont().deriveFont(Font.BOLD, messageLabel.getFont().getSize2D() + 2));

		// Same hide-instead-of-truncate rule as the message label. This label starts with no text
		// and is filled by the paywall callback.
		highlightLabel.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				highlightLabel.setVisible(highlightLabel.getSize().width >= highlightLabel.getPreferredSize().width);
			}
		});

		ctaButton = new JButton(PaywallConfig.getInstance(viewer).getPurchaseTitle(),
				new SvgFileIcon("/images/ic-gift.svg", 16));
		ctaButton.setHorizontalTextPosition(SwingConstants.RIGHT);
		ctaButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

		// The button's look comes from this FlatLaf style class; no colors are set on it here.
		ctaButton.putClientProperty("FlatLaf.styleClass", "demoBannerCTAButton");

		// "wmin 0" lets both labels shrink below their preferred width. That shrink fires their
		// resize listeners, which hide them, while the button keeps its size.
		panel.add(messageLabel, "wmin 0");
		panel.add(highlightLabel, "wmin 0");
		panel.add(ctaButton);

		return panel;
	}

	private JPanel createTimerPanel() {
		timerLabel = new JLabel();
		timerLabel.setForeground(textColor);
		timerLabel.setFont(timerLabel.getFont().deriveFont(Font.BOLD, timerLabel.getFont().getSize2D() + 2));
		timerLabel.setAlignmentY(0.5f);

		JPanel timerPanel = new JPanel() {
			@Override
			protected void paintComponent(Graphics g) {
				// Draws on a copy of the graphics so the antialiasing hint and stroke don't leak
				// to other painting. The copy is disposed at the end.
				Graphics2D g2 = (Graphics2D) g.create();
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

				g2.setColor(timerFillColor);
				g2.fillRoundRect(0, 0, getWidth(), getHeight(), cornerRadius, cornerRadius);

				g2.setColor(timerBorderColor);
				g2.setStroke(new BasicStroke(1));
				// The outline is inset by one pixel so the 1 px stroke stays inside the bounds.
				// For example, a 100 px wide box is outlined from x 0 to 99.
				g2.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, cornerRadius, cornerRadius);

				g2.dispose();
			}
		};
		timerPanel.setOpaque(false);
		// This empty border is the padding between the rounded outline and the icon and text.
		timerPanel.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
		timerPanel.setLayout(new BoxLayout(timerPanel, BoxLayout.X_AXIS));

		JLabel iconLabel = new JLabel(
				new SvgFileIcon("/images/ic-timer.svg", ThemeSettings.scale(24), true));
		iconLabel.setAlignmentY(0.5f);

		timerPanel.add(iconLabel);
		timerPanel.add(Box.createHorizontalStrut(8));
		timerPanel.add(timerLabel);

		return timerPanel;
	}

}
