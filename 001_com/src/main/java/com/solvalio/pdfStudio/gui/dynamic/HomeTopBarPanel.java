/*
 * Builds the home view's top bar with a days-left badge and a purchase button. The two sit in a
 * two-column MigLayout separated by a scaled gap. The label is created in the constructor and
 * exposed through a getter. The button is created lazily by its getter, which the constructor
 * calls. When clicked, the button reads the purchase URL from PaywallConfig and falls back to a
 * built-in constant. It then opens the URL through Platform and logs any PDFException.
 */
package com.solvalio.pdfStudio.gui.dynamic;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdfStudio.icons.SvgFileIcon;
import com.solvalio.pdfStudio.util.AppLog;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;
import com.solvalio.pdfStudioViewer.controller.PaywallConfig;
import com.solvalio.pdf.dialogs.ColorUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class HomeTopBarPanel extends JPanel {

	/**
	 * Fallback used when the configured purchase URL is empty.
	 */
	private static final String PURCHASE_URL = "https://store.example/buy";

	private final DocumentTabController homeViewer;
	private JLabel daysLeftLabel;
	private JButton purchaseButton;

	/**
	 * Theme color for the gift icon, with a fixed RGB default when the theme has no entry.
	 */
	private static final Color daysLeftTint = ThemeSettings.getColor("HomeTopBarPanel.daysLeftTint", new Color(2, 6, 168));

	public HomeTopBarPanel(DocumentTabController homeViewer) {
		// If ThemeSettings.scale(12) returns 12, the column spec becomes "[]12[]", meaning two
		// columns with a 12-pixel gap.
		super(new MigLayout("ins 0, aligny center", "[]" + ThemeSettings.scale(12) + "[]"));
		setOpaque(false);
		this.homeViewer = homeViewer;

		SvgFileIcon iconGift = new SvgFileIcon("/images/ic-gift.svg", ThemeSettings.scale(24));
		// Starts with empty text; callers fill in the day count through getDaysLeftLabel().
		daysLeftLabel = new JLabel("", iconGift.withTint(daysLeftTint), JLabel.LEFT);
		daysLeftLabel.setIconTextGap(ThemeSettings.scale(4));
		daysLeftLabel.putClientProperty("FlatLaf.styleClass", "homeViewTopBarDaysLeft");
		
		JPanel daysLeftBadge = new JPanel(new BorderLayout());
		daysLeftBadge.putClientProperty("FlatLaf.styleClass", "homeViewDaysLeftBadge");
		daysLeftBadge.setBorder(new EmptyBorder(ThemeSettings.scale(4), ThemeSettings.scale(8), ThemeSettings.scale(4), ThemeSettings.scale(8)));
		daysLeftBadge.add(daysLeftLabel);
		add(daysLeftBadge);
		// Calls the lazy getter so that later getPurchaseButton() calls return this same instance.
		add(getPurchaseButton());
	}

	public JLabel getDaysLeftLabel() {
		if (daysLeftLabel == null) {
			daysLeftLabel = new JLabel();
		}
		return daysLeftLabel;
	}

	public JButton getPurchaseButton() {
		if (purchaseButton == null) {
			purchaseButton = new JButton(LabelBundle.PropertyStrings.getString("PurchaseStudio"));
			purchaseButton.putClientProperty("FlatLaf.styleClass", "homeViewPurchaseButton");
			purchaseButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			purchaseButton.addActionListener(e -> {
				// The URL is looked up on every click rather than once, so changes to the settings
				// store take effect without rebuilding the panel.
				String purchaseUrl = PaywallConfig.getInstance(homeViewer.getSettingsStore()).getPurchaseButton().url;
				if (ColorUtil.isEmpty(purchaseUrl)) {
					purchaseUrl = PURCHASE_URL;
				}
				try {
					Platform.openUrl(purchaseUrl);
				} catch (PDFException e1) {
					// A failure to open the browser is only reported, together with the URL, and
					// the click otherwise does nothing.
					AppLog.report(e1, purchaseUrl);
				}
			});
		}
		return purchaseButton;
	}
}
