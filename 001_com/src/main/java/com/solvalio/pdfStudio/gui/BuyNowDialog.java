/*
 * Shows a borderless modal purchase prompt: a close icon at top right, the product title and a
 * blurb, a two-column grid of six feature rows, and a rounded buy button. Panels are built lazily
 * by getters reached from getContentPanel, which showDialog installs. The dialog listens to the
 * shared PaywallConfig for the settings store. Once the config has loaded, onPaywallReady may
 * replace the button text with a trial title, and the click handler reads the trial URL from the
 * same config to choose where to send the user. After a buy click the dialog is disposed, and a
 * follow-up prompt decides whether the application keeps running.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdfStudio.analytics.AnalyticsEvents;
import com.solvalio.pdfStudio.analytics.PromoPage;
import com.solvalio.pdfStudio.icons.DrawerIcon2;
import com.solvalio.pdfStudio.icons.ExportIcon2;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;
import com.solvalio.pdfStudioViewer.controller.PaywallConfig;
import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.mb.icons.ChecklistIcon;
import com.solvalio.mb.icons.CloseIcon2;
import com.solvalio.mb.icons.ItemTypeIcon;
import com.solvalio.mb.icons.ToolbarIcon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.HeadlessException;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

public class BuyNowDialog extends BaseDialog implements PaywallConfig.Listener {
	/**
	 * Both colors are read from UIManager when the dialog is created. Every panel uses the same
	 * background, so the content reads as one surface.
	 */
	private Color ctaBackground = UIManager.getColor("BuyNowCTA.background"); //$NON-NLS-1$
	private Color ctaBorderColor = UIManager.getColor("BuyNowCTA.border"); //$NON-NLS-1$
	private final DocumentTabController context;

	private JPanel contentPanel;
	private JPanel headerPanel;
	private JLabel closeLabel;
	private JPanel bodyPanel;
	private JPanel titlePanel;
	private JLabel buyButton;
	private JPanel featuresPanel;

	public BuyNowDialog(DocumentTabController context) throws HeadlessException {
		super(context.getAppSettings());
		this.context = context;

		// Registers this dialog with whenLoaded on the shared config for the settings store;
		// showDialog registers it again before packing.
		PaywallConfig.getInstance(context.getSettingsStore()).whenLoaded(this);
	}
	
	private JPanel getContentPanel() {
		if (contentPanel == null) {
			contentPanel = new JPanel(new BorderLayout());
			contentPanel.setBackground(ctaBackground);
			
			contentPanel.setBorder(BorderFactory.createLineBorder(ctaBorderColor));
			
			contentPanel.add(getHeaderPanel(), BorderLayout.NORTH);
			contentPanel.add(getBodyPanel());
		}
		
		return contentPanel;
	}

	private JPanel getHeaderPanel() {
		if (headerPanel == null) {
			// MigLayout insets run top, left, bottom, right, so the header has no bottom inset and
			// the close icon sits close to the body below it.
			headerPanel = new JPanel(new MigLayout("fill, ins " + ThemeSettings.scale(10) + " " + ThemeSettings.scale(10) + " " + ThemeSettings.scale(0) + " " + ThemeSettings.scale(10))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			headerPanel.setBackground(ctaBackground);
			
			headerPanel.add(getCloseLabel(), "alignx right"); //$NON-NLS-1$
		}
		
		return headerPanel;
	}

	private JLabel getCloseLabel() {
		if (closeLabel == null) {
			final CloseIcon2 closeIcon = new CloseIcon2(CursorIcons.scaleByDpi(24), ThemeSettings.getColor("Label.foreground", Color.black)); //$NON-NLS-1$
			final CloseIcon2 hoverIcon = new CloseIcon2(CursorIcons.scaleByDpi(24), ThemeSettings.getColor("accentColor", Color.black)); //$NON-NLS-1$
			
			closeLabel = new JLabel();
			closeLabel.setIcon(closeIcon);
			// Releasing the mouse on the icon closes the dialog. Entering and leaving swap in the
			// accent-colored icon and back.
			closeLabel.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseReleased(MouseEvent e) {
					dispose();
				}
				@Override
				public void mouseEntered(MouseEvent e) {
					closeLabel.setIcon(hoverIcon);
				}
				@Override
				public void mouseExited(MouseEvent e) {
					closeLabel.setIcon(closeIcon);
				}
			});
		}
		
		return closeLabel;
	}

	private JPanel getBodyPanel() {
		if (bodyPanel == null) {
			// No top inset, 40 scaled pixels at each side and 30 at the bottom.
			bodyPanel = new JPanel(new MigLayout("ins 0 " + ThemeSettings.scale(40) + " " + ThemeSettings.scale(30) + " " + ThemeSettings.scale(40))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			bodyPanel.setBackground(ctaBackground);
			
			bodyPanel.add(getTitlePanel(), "wrap " + ThemeSettings.scale(30)); //$NON-NLS-1$
			bodyPanel.add(getFeaturesPanel(), "wrap " + ThemeSettings.scale(30)); //$NON-NLS-1$
			
			// Wrapper panel that fills the row, so the buy button can be centered in it.
			JPanel p = new JPanel(new MigLayout("ins 0, gap 0, fill")); //$NON-NLS-1$
			p.setBackground(ctaBackground);
			
			p.add(getBuyButton(), "alignx center"); //$NON-NLS-1$
			bodyPanel.add(p, "growx"); //$NON-NLS-1$
		}
		
		return bodyPanel;
	}
	
	private JLabel getBuyButton() {
		if (buyButton == null) {
			final Color buttonColor = UIManager.getColor("BuyNow.background"); //$NON-NLS-1$
			
			buyButton = new JLabel(LabelBundle.lookup.getString("BuyNowCTABuyButton")) { //$NON-NLS-1$
				@Override
				public void paintComponent(Graphics g) {
					// The rounded background is filled through a copy of the Graphics with
					// antialiasing on. Then super paints the label text over it through the
					// original g, which these hints do not touch.
					Graphics2D g2 = (Graphics2D)g.create();
					g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
					g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
					
					g2.setColor(buttonColor);
					g2.fillRoundRect(0, 0, getWidth(), getHeight(), 10, 10);
					
					super.paintComponent(g);
				}
			};
			
			buyButton.setForeground(UIManager.getColor("BuyNow.foreground")); //$NON-NLS-1$
			// The empty border gives the text room inside the rounded fill: 10 pixels above and
			// below and 30 at each side.
			buyButton.setBorder(BorderFactory.createEmptyBorder(10, 30, 10, 30));
			buyButton.setFont(buyButton.getFont().deriveFont(Platform.scaleFontSize(buyButton.getFont().getSize(), 12)).deriveFont(Font.BOLD));
			
			buyButton.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseReleased(MouseEvent e) {
					// The config is fetched again at click time, so a trial URL that loaded after
					// the dialog was built is still used.
					String trialUrl = PaywallConfig.getInstance(context.getSettingsStore()).getTrialUrl();
					
					// With a trial URL, the purchase event is logged with that URL and the browser
					// opens it. Otherwise the event records the URL the settings store builds from
					// the dialog's tracking parameters, and the store opens its URL with the same
					// parameters.
					if (!ColorUtil.isEmpty(trialUrl)) {
						AnalyticsEvents.trackPurchaseRequested(PromoPage.DIAMOND_PAYWALL, trialUrl);
						
						try {
							Platform.openBrowser(trialUrl);
						} catch (PDFException e1) {
						}
					} else {
						AnalyticsEvents.trackPurchaseRequested(PromoPage.DIAMOND_PAYWALL, context.getSettingsStore().buildUrl("&utm_medium=ctadialog&utm_campaign=buynowlink")); //$NON-NLS-1$
						context.getSettingsStore().openUrl(context.getAppSettings(), "&utm_medium=ctadialog&utm_campaign=buynowlink"); //$NON-NLS-1$
					}
					
					dispose();

					// These casts require the context to be a DocumentActions and its settings
					// store a StudioApp. Any result other than 1 ends the whole JVM.
					int returnValue = new DemoPrompt((StudioApp)context.getSettingsStore(), (DocumentActions)context).showDialog();
					if (returnValue != 1)
						System.exit(0);
				}
			});
			
			buyButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}
			
		return buyButton;
	}
	
	@Override
	public void onPaywallReady(PaywallConfig config) {
		// A non-empty trial title replaces the button text. Packing again only while visible lets
		// the shown dialog resize to the new text; before it is shown, the pack in showDialog does
		// the same.
		String trialTitle = config.getTrialTitle();
		
		if (!ColorUtil.isEmpty(trialTitle)) {
			getBuyButton().setText(trialTitle);
		}
		
		if (isVisible())
			pack();
	}
	
	private JPanel getTitlePanel() {
		if (titlePanel == null) {
			titlePanel = new JPanel(new MigLayout("ins 0, gap 0, fill")); //$NON-NLS-1$
			titlePanel.setBackground(ctaBackground);
			
			JLabel title = new JLabel(context.getSettingsStore().getTitle());
			title.setFont(title.getFont().deriveFont(Platform.scaleFontSize(title.getFont().getSize(), 36)).deriveFont(Font.BOLD));
			titlePanel.add(title, "wrap " + ThemeSettings.scale(10)); //$NON-NLS-1$
			
			JLabel blurb = new JLabel(LabelBundle.lookup.getString("BuyNowCTABlurb")); //$NON-NLS-1$
			blurb.setFont(blurb.getFont().deriveFont(Platform.scaleFontSize(blurb.getFont().getSize(), 13)));
			titlePanel.add(blurb);
		}
		
		return titlePanel;
	}

	private JPanel getFeaturesPanel() {
		if (featuresPanel == null) {
			// The wrap constraint with the two column specs "[]40[]" wraps after every second
			// cell. The six feature rows below therefore form three rows of two, 40 scaled pixels
			// apart across and 25 apart otherwise.
			featuresPanel = new JPanel(new MigLayout("ins 0, gap " + ThemeSettings.scale(25) + ", wrap", "[]" + ThemeSettings.scale(40) + "[]")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			featuresPanel.setBackground(ctaBackground);
			
			featuresPanel.add(createFeatureRow(new ItemTypeIcon(24, 0), LabelBundle.lookup.getString("BuyNowCTAContentEdit"))); //$NON-NLS-1$
			featuresPanel.add(createFeatureRow(new ExportIcon2(24), LabelBundle.lookup.getString("BuyNowCTAConvertOffice"))); //$NON-NLS-1$
			featuresPanel.add(createFeatureRow(new DrawerIcon2(24), LabelBundle.lookup.getString("BuyNowCTAForms"))); //$NON-NLS-1$
			featuresPanel.add(createFeatureRow(new ChecklistIcon(24), LabelBundle.lookup.getString("BuyNowCTARedact"))); //$NON-NLS-1$
			featuresPanel.add(createFeatureRow(new ToolbarIcon(24, 6), LabelBundle.lookup.getString("BuyNowCTASign"))); //$NON-NLS-1$
			featuresPanel.add(createFeatureRow(new ToolbarIcon(CursorIcons.scaleByDpi(24), 18), LabelBundle.lookup.getString("BuyNowCTAAutomate"))); //$NON-NLS-1$
		}
		
		return featuresPanel;
	}
	
	private JPanel createFeatureRow(BaseIcon icon, String text) {
		// Each feature is an icon label, vertically centered, beside bold text on the shared
		// background.
		JPanel panel = new JPanel(new MigLayout("ins 0")); //$NON-NLS-1$
		panel.setBackground(ctaBackground);
		
		JLabel iconL = new JLabel(icon);
		JLabel textL = new JLabel(text);
		textL.setFont(textL.getFont().deriveFont(Platform.scaleFontSize(textL.getFont().getSize(), 12)).deriveFont(Font.BOLD));
		
		panel.add(iconL, "aligny center, gapright " + ThemeSettings.scale(10)); //$NON-NLS-1$
		panel.add(textL);
		
		return panel;
	}

	public void showDialog() {
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		// Decorations must be removed before pack makes the window displayable, as
		// Dialog.setUndecorated throws once it is.
		setUndecorated(true);
		getRootPane().setWindowDecorationStyle(JRootPane.NONE);
		// Being modal, setVisible below blocks the caller until the dialog is disposed by the
		// close icon, the buy button or the window close.
		setModal(true);
		
		setContentPane(getContentPanel());
		
		PaywallConfig.getInstance(context.getSettingsStore()).whenLoaded(this);
		
		pack();
		// Centered over the document component of the tab controller.
		setLocationRelativeTo(context.getDocument());
		setVisible(true);
	}
}
