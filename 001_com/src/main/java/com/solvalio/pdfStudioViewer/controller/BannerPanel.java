/*
 * Shows a full-width banner saying the document has no text and offering an OCR upgrade. A centred
 * row holds two labels and an upgrade button, and a close button sits at the right. The upgrade
 * button opens a paywall dialog for the given document window; the close button only hides the
 * banner.
 */
package com.solvalio.pdfStudioViewer.controller;

import com.solvalio.notes.DocumentWindow;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdfStudio.analytics.AppScreen;
import com.solvalio.pdfStudio.icons.SvgFileIcon;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

public class BannerPanel extends JPanel
{
	public BannerPanel(ViewerController context, DocumentWindow documentWindow)
	{
		// With fillx the row spans the panel, and growx on the content panel gives it the spare
		// width, so its centred flow stays in the middle while the close wrapper keeps its own
		// width.
		setLayout(new MigLayout("fillx"));
		
		// A zero minimum size lets the enclosing layout shrink the banner below its preferred size
		// instead of reserving room for it.
		setMinimumSize(new Dimension(0, 0));
		setBackground(UIManager.getColor("OCRBannerPanel.background")); //$NON-NLS-1$
		
		// Create the text label
		JLabel textLabel = new JLabel(Localizer.AnnotationStrings.getString("DocumentHasNoText")); //$NON-NLS-1$
		textLabel.setForeground(UIManager.getColor("OCRBannerPanel.textColor")); //$NON-NLS-1$
		textLabel.setFont(new Font("SansSerif", Font.BOLD, 16)); //$NON-NLS-1$
		
		// Create subtitle label
		JLabel subtitleLabel = new JLabel(LabelBundle.PropertyStrings.getString("UpgradeXPSToOCR")); //$NON-NLS-1$
		subtitleLabel.setForeground(UIManager.getColor("OCRBannerPanel.textColor")); //$NON-NLS-1$
		subtitleLabel.setFont(new Font("SansSerif", Font.PLAIN, 16)); //$NON-NLS-1$
		
		// Create the upgrade button
		JButton upgradeButton = new JButton(LabelBundle.PropertyStrings.getString("UpgradeNow")); //$NON-NLS-1$
		upgradeButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		upgradeButton.putClientProperty("FlatLaf.styleClass", "bannerCTAButton");
		// Each click builds and shows a new dialog, looking up this window's document controller
		// at click time rather than at construction.
		upgradeButton.addActionListener(e -> new PaywallDialog(context, context.getDocumentController(documentWindow), PaywallDialog.PaywallKind.OCR, AppScreen.VIEWER, "OCR").show()); //$NON-NLS-1$
		
		
		JPanel contentPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		// Non-opaque wrappers let the banner's background colour show behind the labels and
		// buttons.
		contentPanel.setOpaque(false);
		contentPanel.add(textLabel);
		contentPanel.add(Box.createRigidArea(new Dimension(3, 0))); // Space between labels
		contentPanel.add(subtitleLabel);
		contentPanel.add(Box.createRigidArea(new Dimension(16, 0))); // Space before button
		contentPanel.add(upgradeButton);

		JButton closeButton = new JButton(new SvgFileIcon("/images/ic-banner_close.svg", 24)); //$NON-NLS-1$
	    closeButton.setForeground(UIManager.getColor("OCRBannerPanel.textColor")); //$NON-NLS-1$
	    closeButton.setContentAreaFilled(false);
	    closeButton.setBorderPainted(false);
	    closeButton.setFocusPainted(false);
	    closeButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	    // Hiding rather than removing keeps the banner in its parent, so code holding it can show
	    // it again.
	    closeButton.addActionListener(e -> setVisible(false));

	    JPanel closeWrapper = new JPanel(new FlowLayout(FlowLayout.RIGHT, 12, 0));
	    closeWrapper.setOpaque(false);
	    closeWrapper.add(closeButton);
	    
	    add(contentPanel, "growx");
	    add(closeWrapper);
	}
}
