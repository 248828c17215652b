/*
 * Builds a Swing registration screen with a banner on top and, below it, a fixed-width login
 * column, a thin divider and a card area. The card area switches between a pre-demo offer and a
 * demo status card that has a days:hours:minutes countdown. The constructor builds the components
 * through lazy getters and only then calls setState. setState, updateDemoStatus and
 * updateCountdown dereference the labels, card layout and panels those builders assign. Outside
 * code drives the screen afterwards through setState, updateCountdown and updateLicenseText.
 */
package com.solvalio.pdfStudio.gui;

import com.formdev.flatlaf.ui.FlatButtonUI;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import net.miginfocom.swing.MigLayout;

import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdfStudio.icons.SvgFileIcon;
import com.solvalio.pdfStudio.ui2.DemoButton;
import com.solvalio.pdfStudio.ui2.WrappedLabel;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudioViewer.controller.PaywallConfig;
import com.solvalio.pdfStudioViewer.controller.ViewerController;

/**
 * Components are held in fields that stay null until their getter or builder runs. demoContext is
 * cast to ViewerController wherever the paywall settings are read.
 */
public class RegisterPanel extends JPanel {

	/**
	 * PRE_DEMO shows the offer card and the other three states show the demo card. Only
	 * DEMO_ACTIVE keeps the theme colour for the digits. DEMO_EXPIRED also freezes the timer at
	 * zero and drops the continue button.
	 */
	public enum DemoState {
		PRE_DEMO, DEMO_ACTIVE, DEMO_URGENT, DEMO_EXPIRED
	}

	/**
	 * Fill colour of the buy and renew buttons, reapplied every time their UI is reinstalled in
	 * createBuyButton.
	 */
	private static final Color buttonBackground = new Color(0, 235, 155);

	/**
	 * Hover fill installed into the FlatButtonUI defaults of the buy and renew buttons.
	 */
	private static final Color buttonHoverBackground = new Color(0, 212, 140);

	/**
	 * Digit colour used by updateDemoStatus for every state other than DEMO_ACTIVE.
	 */
	private static final Color timerUrgentColor = ThemeSettings.getColor("RegisterPanel.timerUrgent", new Color(0xF30000));

	/**
	 * Used both as the fill of the rounded timer box and as the colour of the vertical divider
	 * line between the two columns.
	 */
	private static final Color timerBackground = ThemeSettings.getColor("RegisterPanel.timerBacground", new Color(0xf6f6f6));

	private static final Color timerBorderColor = ThemeSettings.getColor("RegisterPanel.timerBorder", new Color(0xedeef0));

	/**
	 * Colour of the two dots drawn by each colon separator.
	 */
	private static final Color dotColor = new Color(0x898989);

	/**
	 * Card names registered in getCardPanel and passed to cardLayout.show in setState; the two
	 * uses must stay identical.
	 */
	private static final String PRE_DEMO_CARD = "preDemoCard"; //$NON-NLS-1$
	private static final String DEMO_STARTED_CARD = "demoStartedCard"; //$NON-NLS-1$

	/**
	 * These shared SimpleDateFormat objects are not synchronized, and they are only used in
	 * updateCountdown. They format with the default locale and time zone.
	 */
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat("MM/dd/yyyy"); //$NON-NLS-1$

	/**
	 * Twelve-hour clock with an at sign prefix; an end time of 14:05 prints as "@ 02:05 PM" in an
	 * English locale.
	 */
	private static final DateFormat TIME_FORMAT = new SimpleDateFormat("@ hh:mm a"); //$NON-NLS-1$

	/**
	 * Must be a ViewerController at runtime, or the casts in getBuyButton, getRenewButton and
	 * updateDemoStatus throw ClassCastException.
	 */
	protected MainWindowApi demoContext = null;

	// State
	private DemoState state;

	// Banner (top section)
	private JPanel bannerPanel;
	/**
	 * Created inside getBannerPanel with empty text, so the banner must exist before setState
	 * writes to it.
	 */
	private JLabel welcomeLabel;

	// Content panel (below banner)
	private JPanel contentPanel;

	// Left side - Login panel
	private JPanel loginPanel;
	private JButton loginButton;
	private JButton licenseKeyButton;
	private WrappedLabel loginDescription;

	// Right side - Card panel (pre demo or demoStarted)
	private JPanel cardPanel;
	/**
	 * Assigned together with cardPanel in getCardPanel and null before that; setState calls show
	 * on it.
	 */
	private CardLayout cardLayout;

	// buttons
	private JButton buyButton;
	private JButton startDemoButton;

	/**
	 * Created empty by createDemoActivePanel; updateDemoStatus supplies the text per state.
	 */
	private JLabel titleLabel;

	// Timer labels
	private JLabel daysLabel;
	/**
	 * Day, hour and minute digit labels start as "00" and are rewritten by updateCountdown, or
	 * reset by updateDemoStatus when expired.
	 */
	private JLabel hoursLabel;
	private JLabel minutesLabel;
	/**
	 * The three labels in the right part of the timer box; the end date and time come from
	 * updateCountdown, and the caption comes from updateDemoStatus.
	 */
	private JLabel accessEndsLabel;
	private JLabel dateLabel;
	private JLabel timeLabel;

	/**
	 * HTML pane that shows the trial description from PaywallConfig on the demo card.
	 */
	private JEditorPane messagePane;

	private JButton renewButton;

	private JButton continueDemoButton;

	/**
	 * Kept so the expired state can rearrange the buttons on the demo card.
	 */
	private JPanel demoCardPanel = null;

	/**
	 * The order matters. demoContext is assigned first because building the content creates the
	 * buy and renew buttons, which cast it. The banner and content are built next, because
	 * setState needs welcomeLabel, cardLayout and the demo card labels.
	 */
	public RegisterPanel(MainWindowApi demoContext, DemoState state) {
		this.demoContext = demoContext;
	
		this.state = state;
		setLayout(new BorderLayout());
		add(getBannerPanel(), BorderLayout.NORTH);
		add(getContentPanel(), BorderLayout.CENTER);
		// A null state makes the switch inside setState throw NullPointerException.
		setState(state);
	}

	public JPanel getBannerPanel() {
		if (bannerPanel == null) {
			// MigLayout "fill, ins 0" lets the cells use all the space, and the panel's own
			// EmptyBorder supplies the padding.
			bannerPanel = new JPanel(new MigLayout("fill, ins 0")) { //$NON-NLS-1$
				@Override
				protected void paintComponent(Graphics g) {
					// Paint the banner background on the panel itself
					g.setColor(ThemeSettings.getColor("RegisterPanel.bannerBackground", this.getBackground())); //$NON-NLS-1$
					// Fills the whole panel with the theme banner colour, falling back to the
					// panel background, and skips the default background painting.
					g.fillRect(0, 0, bannerPanel.getWidth(), bannerPanel.getHeight());
				}
			};

			// Empty here; setState picks the greeting.
			welcomeLabel = createBannerLabel(""); //$NON-NLS-1$
			// "split" puts the greeting and the logo side by side in one cell.
			bannerPanel.add(welcomeLabel, "aligny top, alignx center, split"); //$NON-NLS-1$

			// Add logo as a smaller separate image
			JLabel logoLabel = new JLabel(new SvgFileIcon("/images/xodo_pdf_studio_welcome_logo.svg", ThemeSettings.scale(171))); //$NON-NLS-1$
			// The 171 px icon plus the 1 px empty border on each side gives the 173 px cap on
			// width.
			logoLabel.setMaximumSize(new Dimension(ThemeSettings.scale(173), ThemeSettings.scale(68)));
			logoLabel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			bannerPanel.add(logoLabel, "aligny top, alignx center, gap left " + ThemeSettings.scaledUnit(15)); //$NON-NLS-1$ //$NON-NLS-2$

			// Scaled padding of 30 px above and below and 10 px left and right.
			bannerPanel.setBorder(new EmptyBorder(ThemeSettings.scale(30), ThemeSettings.scale(10), ThemeSettings.scale(30), ThemeSettings.scale(10)));
		}
		return bannerPanel;
	}

	/**
	 * Creates a banner label with proper text clipping.
	 * The visual bounds of text may start below the component boundary,
	 * so we translate the graphics to render correctly.
	 */
	private JLabel createBannerLabel(String text) {
		// The label shifts its painting so the top of the inked glyphs lands on the component's
		// top edge, trimming the blank space a large font leaves above capital letters.
		JLabel label = new JLabel(text) {
			@Override
			public void paint(Graphics g) {
				// Create a copy to avoid modifying the original graphics
				Graphics2D g2d = (Graphics2D) g.create();
				try {
					g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
					String txt = getText();
					// A glyph vector built from HTML source would measure the tags as text, so
					// HTML and empty text use normal painting.
					if (txt == null || txt.isEmpty() || txt.contains("<html")) { //$NON-NLS-1$
						// For empty or HTML content, just use default rendering
						super.paint(g2d);
					} else {
						FontRenderContext frc = g2d.getFontRenderContext();
						GlyphVector gv = getFont().createGlyphVector(frc, txt);
						// Visual bounds Y is the ink top relative to the baseline and is negative.
						// With insets.top 0, ascent 40 and visual Y -30, the translation is -(0 +
						// 40 - 30) = -10, moving the text up 10 px.
						int visualYOffset = Math.round((float) gv.getVisualBounds().getY());
						FontMetrics fm = g2d.getFontMetrics(getFont());
						// Use negative visualYOffset to shift content UP (can draw above component bounds)
						g2d.translate(0, -(getInsets().top + fm.getAscent() + visualYOffset));
						super.paint(g2d);
					}
				} finally {
					// Disposing in finally releases the copied Graphics even when painting throws,
					// and it leaves the caller's Graphics untouched.
					g2d.dispose();
				}
			}
		};
		// Bold, 34 points above the base font size.
		label.putClientProperty("FlatLaf.style", "font: bold +34"); //$NON-NLS-1$ //$NON-NLS-2$
		label.setForeground(Color.white);
		return label;
	}

	JPanel getContentPanel() {
		if (contentPanel == null) {
			// The insets follow MigLayout order (top 40, left 30, bottom 40, right 30), all
			// scaled, with a 24 px gap between columns.
			contentPanel = new JPanel(
					new MigLayout("ins " + ThemeSettings.scaledUnit(40) + " " + ThemeSettings.scaledUnit(30) + " " + ThemeSettings.scaledUnit(40) + " " + ThemeSettings.scaledUnit(30) + ", gapx " + ThemeSettings.scaledUnit(24))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			// Left side - Login panel (smaller)
			String leftW = String.valueOf(ThemeSettings.scaledWidth((int) (200 * (Platform.useWiderPanels() ? 1.25 : 1D))));
			contentPanel.add(getLoginPanel(), "growy, w " + leftW + "!"); //$NON-NLS-1$ //$NON-NLS-2$

			// Divider
			JComponent c = new JComponent() {
				@Override
				public void paint(Graphics g) {
					g.setColor(timerBackground);
					g.drawLine(0, ThemeSettings.scale(8), 0, getHeight() - ThemeSettings.scale(8));
				}
			};
			contentPanel.add(c, "w " + ThemeSettings.scaledUnit(1) + ", grow y"); //$NON-NLS-1$ //$NON-NLS-2$

			// Right side - Card panel (larger)
			String rightW = String.valueOf(ThemeSettings.scaledWidth((int) (512 * (Platform.useWiderPanels() ? 1.25 : 1D))));
			contentPanel.add(getCardPanel(), "growy, w " + rightW + "!, wrap"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return contentPanel;
	}

	public JPanel getLoginPanel() {
		if (loginPanel == null) {
			loginPanel = new JPanel(new MigLayout("ins 0, fillx, alignx left")); //$NON-NLS-1$
			
			// Each "15:15:push" row gap is at least 15 px and grows to absorb extra height, so
			// spare space is shared between the rows.
			loginPanel.add(createTitleLabel(LabelBundle.lookup.getString("RegisterAlreadyPurchased")), "wrap " + ThemeSettings.scaledUnit(15) + ":" + ThemeSettings.scaledUnit(15) + ":push"); //$NON-NLS-1$ //$NON-NLS-2$
			loginPanel.add(getLoginDescription(), "growx, span, wrap " + ThemeSettings.scaledUnit(15) + ":" + ThemeSettings.scaledUnit(15) + ":push"); //$NON-NLS-1$ //$NON-NLS-2$
			loginPanel.add(getLoginButton(), "growx, wrap " + ThemeSettings.scaledUnit(8)); //$NON-NLS-1$
			loginPanel.add(getLicenseKeyButton(), "growx, wrap"); //$NON-NLS-1$
		}
		return loginPanel;
	}

	public WrappedLabel getLoginDescription() {
		if (loginDescription == null) {
			loginDescription = new WrappedLabel(LabelBundle.lookup.getString("RegisterLoginDescr")); //$NON-NLS-1$
			loginDescription.putClientProperty("FlatLaf.style", "font: +3"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return loginDescription;
	}

	public JButton getLoginButton() {
		if (loginButton == null) {
			loginButton = new DemoButton(LabelBundle.lookup.getString("RegisterAccountLogin"), false); //$NON-NLS-1$
			loginButton.putClientProperty("FlatLaf.style", "font: +3"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return loginButton;
	}

	public JButton getLicenseKeyButton() {
		if (licenseKeyButton == null) {
			licenseKeyButton = new DemoButton(LabelBundle.lookup.getString("RegisterEnterLicenseKey"), false); //$NON-NLS-1$
			licenseKeyButton.putClientProperty("FlatLaf.style", "font: +3"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return licenseKeyButton;
	}

	/**
	 * Both cards are built once here. Building the demo card assigns titleLabel, messagePane, the
	 * timer labels and demoCardPanel.
	 */
	public JPanel getCardPanel() {
		if (cardPanel == null) {
			cardLayout = new CardLayout();
			cardPanel = new JPanel(cardLayout);
			cardPanel.add(createPreDemoPanel(), PRE_DEMO_CARD);
			cardPanel.add(createDemoActivePanel(), DEMO_STARTED_CARD);
		}

		return cardPanel;
	}

	private JPanel createPreDemoPanel() {
		JPanel panel = new JPanel(new MigLayout("ins 0, fillx")); //$NON-NLS-1$

		// Title
		panel.add(createTitleLabel(LabelBundle.lookup.getString("RegisterNewUserTitle")), "alignx left, wrap " + ThemeSettings.scaledUnit(20) + ":" + ThemeSettings.scaledUnit(20) + ":push"); //$NON-NLS-1$ //$NON-NLS-2$

		// Description
		WrappedLabel p = new WrappedLabel(LabelBundle.lookup.getString("RegisterNewUserDescr")); //$NON-NLS-1$
		p.putClientProperty("FlatLaf.style", "font: +3"); //$NON-NLS-1$ //$NON-NLS-2$
		panel.add(p, "alignx left, growx, wrap " + ThemeSettings.scaledUnit(20) + ":" + ThemeSettings.scaledUnit(20) + ":push"); //$NON-NLS-1$ //$NON-NLS-2$
		p.setBorder(BorderFactory.createEmptyBorder());

		// No credit card message
		WrappedLabel nocreditcardwarning = new WrappedLabel(LabelBundle.lookup.getString("RegisterNewUserNoCreditCard")); //$NON-NLS-1$
		nocreditcardwarning.putClientProperty("FlatLaf.style", "font: bold"); //$NON-NLS-1$ //$NON-NLS-2$
		nocreditcardwarning.setBorder(BorderFactory.createEmptyBorder());
		panel.add(nocreditcardwarning, "growx, span, wrap " + ThemeSettings.scaledUnit(20) + ":" + ThemeSettings.scaledUnit(20) + ":push"); //$NON-NLS-1$ //$NON-NLS-2$

		// Buttons
		panel.add(getBuyButton(), "sg bg1, growx, split, gapright " + ThemeSettings.scaledUnit(15)); //$NON-NLS-1$
		panel.add(getStartDemoButton(), "sg bg1, growx, wrap"); //$NON-NLS-1$

		return panel;
	}

	private JPanel createDemoActivePanel() {
		// Runs once from getCardPanel. Calling it again would point the fields at new components
		// that are not in the card layout.
		demoCardPanel = new JPanel(new MigLayout("ins 0, alignx center, fill")); //$NON-NLS-1$

		// Title
		titleLabel = createTitleLabel(""); //$NON-NLS-1$
		demoCardPanel.add(titleLabel, "alignx left, gapleft " + ThemeSettings.scaledUnit(5) + ", wrap " + ThemeSettings.scaledUnit(20) + ":" + ThemeSettings.scaledUnit(20) + ":push"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

		// Timer block
		demoCardPanel.add(createDemoTimerPanel(), "growx, span, wrap " + ThemeSettings.scaledUnit(20) + ":" + ThemeSettings.scaledUnit(20) + ":push"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		// Message pane
		messagePane = new JEditorPane("text/html", ""); //$NON-NLS-1$ //$NON-NLS-2$
		messagePane.setEditable(false);
		messagePane.setFocusable(false);
		messagePane.setOpaque(false);
		messagePane.setBackground(new Color(0, 0, 0, 0));
		messagePane.setBorder(null);
		messagePane.putClientProperty("JEditorPane.honorDisplayProperties", Boolean.TRUE); //$NON-NLS-1$
		messagePane.putClientProperty("FlatLaf.style", "font: +3"); //$NON-NLS-1$ //$NON-NLS-2$
		demoCardPanel.add(messagePane, "growx, span, wrap " + ThemeSettings.scaledUnit(20) + ":" + ThemeSettings.scaledUnit(20) + ":push"); //$NON-NLS-1$ //$NON-NLS-2$

		// Buttons
		demoCardPanel.add(getRenewButton(), "sg bg1, growx, split, gapright " + ThemeSettings.scaledUnit(15)); //$NON-NLS-1$
		demoCardPanel.add(getContinueDemoButton(), "sg bg1, growx, wrap"); //$NON-NLS-1$

		return demoCardPanel;
	}

	private JPanel createDemoTimerPanel() {
		// The rounded box is painted by hand at width and height minus one so the 1 px border
		// stroke stays inside the bounds; the arc is 12 px scaled.
		JPanel timerPanel = new JPanel(new BorderLayout(ThemeSettings.scale(8), 0)) {
			@Override
			protected void paintComponent(Graphics g) {
				Graphics2D g2d = (Graphics2D) g.create();
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

				// Background
				g2d.setColor(timerBackground);
				g2d.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, ThemeSettings.scale(12), ThemeSettings.scale(12));

				// Border
				g2d.setColor(timerBorderColor);
				g2d.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, ThemeSettings.scale(12), ThemeSettings.scale(12));

				g2d.dispose();
			}
		};
		// Non-opaque so the area outside the rounded corners shows the parent background.
		timerPanel.setOpaque(false);

		// Shared by the colon separators and the spacer labels in the row below, so each unit word
		// lines up under its digits.
		int colonWidth = ThemeSettings.scale(14);

		// Left: Time with colon separators
		JPanel timePanel = new JPanel(new MigLayout(
				"ins 0 0 " + ThemeSettings.scaledUnit(10) + " 0, gapx " + ThemeSettings.scaledUnit(2))); //$NON-NLS-1$ //$NON-NLS-2$
		timePanel.setOpaque(false);
		
		// Add countdown label
		JLabel countdownLabel = new JLabel(LabelBundle.lookup.getString("RegisterDemoCountdownLabel")); //$NON-NLS-1$
		countdownLabel.setForeground(ThemeSettings.getColor("DemoTimer.textColor", countdownLabel.getForeground()));
		countdownLabel.setBorder(BorderFactory.createEmptyBorder(ThemeSettings.scale(10), 0, 0, 0)); //top margin
		// "span 1 2" lets the caption occupy both the digit row and the unit row on the left.
		timePanel.add(countdownLabel, "span 1 2, gapright " + ThemeSettings.scaledUnit(60) + ", gapleft " + ThemeSettings.scaledUnit(10) + ", aligny top"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		daysLabel = createTimerLabel();
		hoursLabel = createTimerLabel();
		minutesLabel = createTimerLabel();

		timePanel.add(daysLabel, "aligny top"); //$NON-NLS-1$
		timePanel.add(createColonSeparator(), "alignx center, aligny top, w " + colonWidth + "!, grow y"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		timePanel.add(hoursLabel, "aligny top"); //$NON-NLS-1$
		timePanel.add(createColonSeparator(), "alignx center, aligny top, w " + colonWidth + "!, grow y"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		// "wrap 0" leaves no vertical gap between the digits and their unit words.
		timePanel.add(minutesLabel, "aligny top, wrap 0"); //$NON-NLS-1$

		JLabel daysText = createTimeoutLabel(LabelBundle.lookup.getString("RegisterDemoTimeoutDays")); //$NON-NLS-1$
		// A negative top inset of 3 px pulls each unit word up toward its digits.
		daysText.setBorder(BorderFactory.createEmptyBorder(ThemeSettings.scale(-3), 0, 0, 0)); // top margin
		JLabel hoursText = createTimeoutLabel(LabelBundle.lookup.getString("RegisterDemoTimeoutHours")); //$NON-NLS-1$
		hoursText.setBorder(BorderFactory.createEmptyBorder(ThemeSettings.scale(-3), 0, 0, 0)); // top margin
		JLabel minutesText = createTimeoutLabel(LabelBundle.lookup.getString("RegisterDemoTimeoutMinutes")); //$NON-NLS-1$
		minutesText.setBorder(BorderFactory.createEmptyBorder(ThemeSettings.scale(-3), 0, 0, 0)); // top margin
		
		timePanel.add(daysText, "alignx center, aligny top"); //$NON-NLS-1$
		// Empty fixed-width labels mirror the colon columns of the row above.
		timePanel.add(new JLabel(), "w " + colonWidth + "!"); //$NON-NLS-1$ //$NON-NLS-2$
		timePanel.add(hoursText, "alignx center, aligny top"); //$NON-NLS-1$
		timePanel.add(new JLabel(), "w " + colonWidth + "!"); //$NON-NLS-1$ //$NON-NLS-2$
		timePanel.add(minutesText, "alignx center, aligny top"); //$NON-NLS-1$

		// Right: Access info
		accessEndsLabel = new JLabel(); 
		accessEndsLabel.setForeground(ThemeSettings.getColor("DemoTimer.textColor", accessEndsLabel.getForeground()));
		dateLabel = new JLabel(); 
		dateLabel.setForeground(ThemeSettings.getColor("DemoTimer.textColor", dateLabel.getForeground()));
		timeLabel = new JLabel(); 
		timeLabel.setForeground(ThemeSettings.getColor("DemoTimer.textColor", timeLabel.getForeground()));

		JPanel statusPanel = new JPanel(
				new MigLayout("ins " + ThemeSettings.scaledUnit(10) + " 0 0 0, wrap, alignx center, aligny top, gapy 0")); //$NON-NLS-1$ //$NON-NLS-2$
		statusPanel.setOpaque(false);
		statusPanel.add(accessEndsLabel, "alignx center"); //$NON-NLS-1$
		statusPanel.add(dateLabel, "alignx center"); //$NON-NLS-1$
		statusPanel.add(timeLabel, "alignx center"); //$NON-NLS-1$
		statusPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, ThemeSettings.scale(30)));

		timerPanel.add(timePanel, BorderLayout.CENTER);
		timerPanel.add(statusPanel, BorderLayout.EAST);

		return timerPanel;
	}

	/**
	 * Bold digits 20 points above the base size, centred, starting at "00" until a countdown
	 * arrives.
	 */
	private JLabel createTimerLabel() {
		JLabel label = new JLabel("00") { //$NON-NLS-1$
			@Override
			public void paint(Graphics g) {
				((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				super.paint(g);
			}
		};
		label.putClientProperty("FlatLaf.style", "font: bold +20"); //$NON-NLS-1$ //$NON-NLS-2$
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setForeground(ThemeSettings.getColor("DemoTimer.textColor", label.getForeground()));
		return label;
	}

	private JLabel createTimeoutLabel(String text) {
		JLabel label = new JLabel(text);
		label.setForeground(ThemeSettings.getColor("DemoTimer.textColor", label.getForeground()));
		return label;
	}

	/**
	 * Each separator draws two dots centred on its middle. With radius and spacing 3 and height
	 * 40, cy is 20, the upper dot covers y 11 to 17 and the lower dot covers 23 to 29.
	 */
	private JComponent createColonSeparator() {
		final int radius = ThemeSettings.scale(3);
		final int spacing = ThemeSettings.scale(3);
		return new JComponent() {
			@Override
			protected void paintComponent(Graphics g) {
				Graphics2D g2d = (Graphics2D) g.create();
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2d.setColor(dotColor);

				// Draw two dots vertically centered
				int cx = getWidth() / 2;
				int cy = getHeight() / 2;
				g2d.fillOval(cx - radius, cy - spacing - radius * 2, radius * 2, radius * 2);
				g2d.fillOval(cx - radius, cy + spacing, radius * 2, radius * 2);

				g2d.dispose();
			}
		};
	}

	public JButton getBuyButton() {
		if (buyButton == null) {
			// The label text comes from the paywall config's trial title; updateLicenseText
			// changes it later.
			buyButton = createBuyButton(PaywallConfig.getInstance((ViewerController) demoContext).getTrialTitle());
			buyButton.putClientProperty("FlatLaf.style", "font: +1"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return buyButton;
	}

	public JButton getStartDemoButton() {
		if (startDemoButton == null) {
			startDemoButton = new DemoButton(LabelBundle.lookup.getString("RegisterStartFreeDemo"), false); //$NON-NLS-1$
			startDemoButton.putClientProperty("FlatLaf.style", "font: +3"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return startDemoButton;
	}

	/**
	 * Uses the same green button factory as the buy button; the expired state makes it the only
	 * button on the demo card.
	 */
	public JButton getRenewButton() {
		if (renewButton == null) {
			renewButton = createBuyButton(PaywallConfig.getInstance((ViewerController) demoContext).getTrialTitle());
			renewButton.putClientProperty("FlatLaf.style", "font: +3"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return renewButton;
	}

	public JButton getContinueDemoButton() {
		if (continueDemoButton == null) {
			continueDemoButton = new DemoButton(LabelBundle.lookup.getString("RegisterContinueWithDemo"), false); //$NON-NLS-1$
			continueDemoButton.putClientProperty("FlatLaf.style", "font: +3"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return continueDemoButton;
	}

	public DemoState getState() {
		return state;
	}

	/**
	 * Must run after the constructor has built the components; a null state throws at the switch.
	 */
	public void setState(DemoState state) {
		this.state = state;

		// Update welcome label based on state
		switch (state) {
		case PRE_DEMO:
			welcomeLabel.setText(LabelBundle.lookup.getString("RegisterWelcomeTo")); //$NON-NLS-1$
			break;
		case DEMO_ACTIVE:
		case DEMO_URGENT:
			welcomeLabel.setText(LabelBundle.lookup.getString("RegisterWelcomeBackTo")); //$NON-NLS-1$
			break;
		case DEMO_EXPIRED:
			welcomeLabel.setText(LabelBundle.lookup.getString("RegisterThanksForUsing")); //$NON-NLS-1$
			break;
		}

		// Only the demo card gets its contents refreshed, because the pre-demo card holds fixed
		// text.
		if (state == DemoState.PRE_DEMO) {
			cardLayout.show(cardPanel, PRE_DEMO_CARD);
		} else {
			cardLayout.show(cardPanel, DEMO_STARTED_CARD);
			updateDemoStatus(state);
		}
	}

	private void updateDemoStatus(DemoState state) {
		// DEMO_ACTIVE uses the theme timer colour, falling back to the current digit colour;
		// DEMO_URGENT and DEMO_EXPIRED use timerUrgentColor.
		Color color = state == DemoState.DEMO_ACTIVE ? ThemeSettings.getColor("DemoTimer.textColor", daysLabel.getForeground()) : timerUrgentColor; //$NON-NLS-1$
		daysLabel.setForeground(color);
		hoursLabel.setForeground(color);
		minutesLabel.setForeground(color);

		switch (state) {
		case DEMO_ACTIVE:
			titleLabel.setText(LabelBundle.lookup.getString("RegisterDemoActiveTitle")); //$NON-NLS-1$
			messagePane.setText(PaywallConfig.getInstance((ViewerController) demoContext).getTrialDescription());
			accessEndsLabel.setText(LabelBundle.lookup.getString("RegisterDemoAccessEndsOn")); //$NON-NLS-1$
			continueDemoButton.setVisible(true);
			break;
		case DEMO_URGENT:
			titleLabel.setText(LabelBundle.lookup.getString("RegisterDemoUrgentTitle")); //$NON-NLS-1$
			messagePane.setText(PaywallConfig.getInstance((ViewerController) demoContext).getTrialDescription());
			accessEndsLabel.setText(LabelBundle.lookup.getString("RegisterDemoAccessEndsOn")); //$NON-NLS-1$
			continueDemoButton.setVisible(true);
			break;
		case DEMO_EXPIRED:
			titleLabel.setText(LabelBundle.lookup.getString("RegisterDemoExpiredTitle")); //$NON-NLS-1$
			messagePane.setText(PaywallConfig.getInstance((ViewerController) demoContext).getTrialDescription());
			accessEndsLabel.setText(LabelBundle.lookup.getString("RegisterDemoAccessEndedOn")); //$NON-NLS-1$
			// Both buttons are removed before the renew button is re-added alone with "growx" to
			// fill the row. AWT ignores removing a child that is not present, so repeating the
			// expired state still leaves one renew button.
			demoCardPanel.remove(getRenewButton());
			demoCardPanel.remove(getContinueDemoButton());
			demoCardPanel.add(getRenewButton(), "growx"); //$NON-NLS-1$
			// Zeroed here because updateCountdown leaves the digits alone while the state is
			// expired.
			daysLabel.setText("00"); //$NON-NLS-1$
			hoursLabel.setText("00"); //$NON-NLS-1$
			minutesLabel.setText("00"); //$NON-NLS-1$
			break;
		default:
			break;
		}
	}

	/**
	 * Only buttons that already exist are retitled, and the description is only pushed when the
	 * demo card is the one in use.
	 */
	public void updateLicenseText(PaywallConfig paywallConfig) {
		if (buyButton != null) {
			buyButton.setText(paywallConfig.getTrialTitle());
		}
		if (renewButton != null) {
			renewButton.setText(paywallConfig.getTrialTitle());
		}

		if (state != null && state != DemoState.PRE_DEMO) {
			messagePane.setText(paywallConfig.getTrialDescription());
		}
	}

	/**
	 * Remaining milliseconds are split by integer division, and any seconds are dropped. For
	 * 90,061,000 ms, days is 1; 90,061,000 % 86,400,000 = 3,661,000 gives 1 hour; 90,061,000 %
	 * 3,600,000 = 61,000 gives 1 minute, shown as "01" "01" "01".
	 */
	public void updateCountdown(long endDate) {
		if (state != DemoState.DEMO_EXPIRED) { // Don't update countdown for expired demo		
			long now = System.currentTimeMillis();
			// An end date already past clamps to 0, so the digits show "00" instead of negative
			// values.
			long remaining = Math.max(0, endDate - now);

			long days = remaining / (1000 * 60 * 60 * 24);
			long hours = (remaining % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
			long minutes = (remaining % (1000 * 60 * 60)) / (1000 * 60);

			// "%02d" pads to two digits but does not truncate, so 120 days prints as "120".
			daysLabel.setText(String.format("%02d", days)); //$NON-NLS-1$
			hoursLabel.setText(String.format("%02d", hours)); //$NON-NLS-1$
			minutesLabel.setText(String.format("%02d", minutes)); //$NON-NLS-1$
		}

		// Update date/time display
		if (endDate > 0) {
			Date endDateObj = new Date(endDate);
			dateLabel.setText(DATE_FORMAT.format(endDateObj));
			timeLabel.setText(TIME_FORMAT.format(endDateObj));
		}
	}

	/**
	 * Bold title text 8 points above the base size, painted with antialiasing.
	 */
	protected JLabel createTitleLabel(String text) {
		JLabel label = new JLabel(text) {
			@Override
			public void paint(Graphics g) {
				((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				super.paint(g);
			}
		};
		label.putClientProperty("FlatLaf.style", "font: bold +8"); //$NON-NLS-1$ //$NON-NLS-2$
		return label;
	}

	private JButton createBuyButton(String text) {
		// JButton calls updateUI during construction and again when the look and feel changes.
		// Reinstalling the custom UI there keeps the green styling instead of the new look and
		// feel's defaults.
		JButton button = new JButton(text) {
			@Override
			public void updateUI() {
				super.updateUI();
				// Force our custom UI after Look and Feel change
				
				FlatButtonUI kitButtonUI = new FlatButtonUI(false) {

					@Override
					protected void installDefaults(AbstractButton b) {
						super.installDefaults(b);
						// These are set after super.installDefaults so they replace the hover
						// colours the theme just installed.
						hoverBackground = buttonHoverBackground;
						hoverForeground = Color.BLACK;
					}
				};
				
				setUI(kitButtonUI);
				setBackground(buttonBackground);
				setForeground(Color.BLACK);
				setBorder(new CompoundBorder(new LineBorder(buttonBackground, 1), new EmptyBorder(ThemeSettings.scale(5),
						ThemeSettings.scale(5), ThemeSettings.scale(5), ThemeSettings.scale(5))));
			}

		};
		// Repeats the styling updateUI applied during construction.
		button.setBackground(buttonBackground);
		button.setForeground(Color.BLACK);
		button.setBorder(new CompoundBorder(new LineBorder(buttonBackground, 1), new EmptyBorder(ThemeSettings.scale(5),
				ThemeSettings.scale(5), ThemeSettings.scale(5), ThemeSettings.scale(5))));
		// Shows a hand cursor over the buy and renew buttons.
		button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		return button;
	}

}
