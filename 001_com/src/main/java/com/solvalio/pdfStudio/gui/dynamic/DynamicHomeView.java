/*
 * Builds the home screen panel: a top info row with a home icon, a back button and a toolbar
 * toggle, then a header bar, then a quick-start row (open-file card, tool cards and a promo
 * column) above a searchable recent-files table. The sections are stacked in a vertical MigLayout,
 * and the two lower blocks are centered and capped in width by wrapCentered. Child widgets come
 * from lazy getters, so each is built once and shared; the search field is handed to the
 * recent-files panel when that panel is first created. Package-level getters let other code fill
 * or wire the cards, overlays and buttons after construction, and the two promo overlays start
 * hidden and loading until refreshPromoPanels is called.
 */
package com.solvalio.pdfStudio.gui.dynamic;

import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.ui.NewToolbarToggle;
import com.solvalio.pdf.ui.NewToolbarToggle.SelectionListener;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdfStudio.icons.SvgFileIcon;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.RecentFileAction;
import com.solvalio.pdfStudio.util.UsageStats;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.AbstractBorder;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class DynamicHomeView extends JPanel {
	/**
	 * Shared tint for the back button's document icon and its chevron; the given color is used
	 * when the theme has no value for the key.
	 */
	private final static Color iconTint = ThemeSettings.getColor("HomeInfoRow.iconTint", new Color(0, 8, 61));
	/**
	 * Used as both the top and bottom gap around the recent-files header row.
	 */
	private final int sectionGap = ThemeSettings.scale(6);

	private OpenFileCard quickStartPanel;
	private QuickToolCardPanel recentDocuments;
	private RecentFilesPanel recentTable;
	private HomeTopBar dashboardPanel;
	/**
	 * Assigned in createInfoRow, which the constructor reaches through initLayout, so it is set
	 * once construction ends.
	 */
	NewToolbarToggle toggleButton;
	private JButton backButton;

	private PromoCard whatsNewCard;
	private LoadingOverlayPanel whatsNewPanel;

	private PromoCard promoCard;
	private LoadingOverlayPanel promoPanel;

	private JTextField searchField;

	/**
	 * Supplies the document options, the settings store, the feedback URL and the action behind
	 * the back button.
	 */
	DocumentTabController viewer;

	public DynamicHomeView(DocumentTabController viewer) {
		this.viewer = viewer;
		// Must run after viewer is assigned, because createInfoRow and HomeTopBar both use it.
		initLayout();
	}

	private void initLayout() {
		// Three rows: the info row and the header keep their size with no gap between them, then a
		// scaled 32 gap comes before the content row, which takes the remaining height.
		setLayout(
				new MigLayout("ins 0, flowy, fillx", "[grow]", "[shrink 0]0[shrink 0]" + ThemeSettings.scale(32) + "[grow]"));
		setBackground(ThemeSettings.getColor("DynamicHomeView.backgroundColor", new Color(232, 239, 246)));

		// The order of the adds matches the three row constraints above.
		add(createInfoRow(), "growx");
		add(createMainContent(), "growx");
		add(createContentPanel(), "grow");
	}

	private JComponent createMainContent() {
		JPanel headerContent = new JPanel(new BorderLayout());
		headerContent.setOpaque(false);
		headerContent.setBorder(new EmptyBorder(ThemeSettings.scale(24), ThemeSettings.scale(24), ThemeSettings.scale(12),
				ThemeSettings.scale(24)));
		headerContent.add(getDashboardPanel(), BorderLayout.CENTER);

		return wrapCentered(headerContent);
	}

	private JComponent createInfoRow() {
		int gap = ThemeSettings.scale(16);
		// The right inset is the scaled 16 gap. The icon panel and back button sit with no gap
		// between them, and push moves the toggle to the far right.
		JPanel infoRow = new JPanel(new MigLayout("aligny center, ins 0 0 0 " + gap, "[]0[]push[]", "[grow]")) {
			@Override
			protected void paintChildren(Graphics g) {
				super.paintChildren(g);
				// Divider lines to the right of the first child (the home icon panel)
				if (getComponentCount() > 0) {
					Component firstChild = getComponent(0);
					int dividerX = firstChild.getX() + firstChild.getWidth();
					int dividerThickness = ThemeSettings.scale(1);
					// Clamped so a child that reaches past the row's width yields a zero-width
					// line instead of a negative one.
					int dividerWidth = Math.max(0, getWidth() - dividerX);
					// Drawing on a copy keeps the color change from leaking into later painting.
					Graphics g2 = g.create();
					try {
						g2.setColor(ThemeSettings.getColor("HomeInfoRow.borderColor", new Color(228, 228, 228)));
						g2.fillRect(dividerX, getHeight() - dividerThickness, dividerWidth, dividerThickness);
						g2.fillRect(dividerX, 0, dividerThickness, getHeight());
						if(Platform.isMac()) {
							g2.fillRect(0, 0, getWidth(), dividerThickness);
						}
					} finally {
						g2.dispose();
					}
				}
			}
		};
		infoRow.setBackground(ThemeSettings.getColor("HomeInfoRow.background", new Color(251, 251, 251)));

		JPanel iconPanel = new JPanel(new BorderLayout());
		int verticalPadding = ThemeSettings.scale(6);
		int horizontalPadding = ThemeSettings.scale(12);
		iconPanel.setBorder(new EmptyBorder(verticalPadding, horizontalPadding, verticalPadding, horizontalPadding));
		iconPanel.setBackground(ThemeSettings.getColor("DynamicHomeView.backgroundColor", new Color(232, 239, 246)));
		SvgFileIcon homeIcon = new SvgFileIcon("/images/ic-home.svg", ThemeSettings.scale(24), true);
		iconPanel.add(new JLabel(homeIcon), BorderLayout.CENTER);

		toggleButton = new NewToolbarToggle();
		toggleButton.setBackground(ThemeSettings.getColor("HomeInfoRow.background", new Color(251, 251, 251)));
		toggleButton.setSelected(true);
		// Each click registers a new SelectionListener through watch, and the settings store
		// decides which callback runs. onSelected flips the newToolbar option and clears the
		// active document. onDeselected flips the toggle back with toggleSilently.
		toggleButton.addActionListener(e -> {
			SelectionListener listener = new SelectionListener() {

				@Override
				public void onSelected() {
					// Writes the negation of the current flag, so each selection alternates the
					// option.
					viewer.getDocumentOptions().setNewToolbar(!viewer.getDocumentOptions().isNewToolbar());
					viewer.getSettingsStore().setActiveDocument(null);
				}

				@Override
				public void onDeselected() {
					toggleButton.toggleSilently();
				}
			};
			viewer.getSettingsStore().watch(viewer, listener);
		});

		infoRow.add(iconPanel, "growy");
		// The back button gets a scaled minimum width of 220 and fills the row height.
		infoRow.add(getBackButton(), "growy, wmin " + ThemeSettings.scale(220));
		infoRow.add(toggleButton);

		return infoRow;
	}

	public NewToolbarToggle getToggleButton() {
		return toggleButton;
	}

	private JComponent createContentPanel() {
		// The scaled 32 vertical gap separates the quick-start section from the recent section
		// below it.
		JPanel content = new JPanel(new BorderLayout(0, ThemeSettings.scale(32)));
		content.setOpaque(false);
		content.setBorder(
				new EmptyBorder(0, ThemeSettings.scale(24), ThemeSettings.scale(24), ThemeSettings.scale(24)));
		content.add(createQuickStartSection(), BorderLayout.NORTH);
		content.add(createRecentSection(), BorderLayout.CENTER);

		return wrapCentered(content);
	}

	private JComponent wrapCentered(JComponent content) {
		// The null layout leaves all positioning to the doLayout override.
		JPanel wrapper = new JPanel(null) {
			// Centers the single child horizontally, capped at a maximum width
			@Override
			public void doLayout() {
				if (getComponentCount() == 0) {
					return;
				}

				// For example, at scale 1 a 1600-wide wrapper gives the child width 1200 at x 200.
				// A 900-wide wrapper gives it width 900 at x 0.
				int maxContentWidth = ThemeSettings.scale(1200);
				int width = Math.min(getWidth(), maxContentWidth);
				int x = (getWidth() - width) / 2;
				getComponent(0).setBounds(x, 0, width, getHeight());
			}

			@Override
			public Dimension getPreferredSize() {
				// The preferred size follows the child, so the enclosing layout sizes the wrapper
				// by its content.
				return getComponentCount() > 0 ? getComponent(0).getPreferredSize() : super.getPreferredSize();
			}
		};
		wrapper.setOpaque(false);
		wrapper.add(content);

		return wrapper;
	}

	private JComponent createQuickStartSection() {
		int r1r2Gap = ThemeSettings.scale(8);
		int colGap = ThemeSettings.scale(24);
		int cardGap = ThemeSettings.scale(12);
		int cardGapBottom = ThemeSettings.scale(8);
		// Two columns: a growing left column and a fixed 212-wide right column. Two rows: the
		// section titles, then the growing card row.
		JPanel section = new JPanel(
				new MigLayout("ins 0, fill", "[grow]" + colGap + "[" + ThemeSettings.scale(212) + "!]",
						"[]" + r1r2Gap + "[grow]"));
		section.setOpaque(false);

		JLabel quickSectionLabel = new JLabel(LabelBundle.lookup.getString("HomeView.QuickStart"));
		quickSectionLabel.putClientProperty("FlatLaf.styleClass", "homeViewSectionTitle");
		section.add(quickSectionLabel, "cell 0 0, growx");

		JLabel whatsNewSectionLabel = new JLabel(LabelBundle.lookup.getString("Dashboard.WhatNew"));
		whatsNewSectionLabel.putClientProperty("FlatLaf.styleClass", "homeViewSectionTitle");
		section.add(whatsNewSectionLabel, "cell 1 0, growx");

		JPanel cards = new JPanel(
				new MigLayout("ins 0, fill", "[" + ThemeSettings.scale(215) + "!]" + cardGap + "[grow, fill]", "[grow]"));
		cards.putClientProperty("FlatLaf.styleClass", "homeViewTopRowSection");
		cards.setBorder(
				new EmptyBorder(ThemeSettings.scale(8), ThemeSettings.scale(8),
						ThemeSettings.scale(8), ThemeSettings.scale(8)));
		cards.add(getQuickStartPanel(), "growy");
		cards.add(getRecentDocuments(), "grow");

		section.add(cards, "cell 0 1, grow");

		JPanel whatsNewColumn = new JPanel(new MigLayout("ins 0, flowy, fill, hidemode 3"));
		whatsNewColumn.setOpaque(false);
		whatsNewCard = new PromoCard();
		promoCard = new PromoCard();

		// Both overlays start loading and invisible. With hidemode 3 they take no space until made
		// visible.
		whatsNewPanel = new LoadingOverlayPanel(whatsNewCard);
		whatsNewPanel.setLoading(true);
		promoPanel = new LoadingOverlayPanel(promoCard);
		promoPanel.setLoading(true);
		whatsNewPanel.setVisible(false);
		promoPanel.setVisible(false);
		whatsNewColumn.add(whatsNewPanel, "grow, gapbottom " + cardGapBottom);
		whatsNewColumn.add(promoPanel, "grow, gapbottom " + cardGapBottom);

		// This third card is filled right away with bundle strings and the feedback URL, and it is
		// not wrapped in an overlay.
		PromoCard promoNew = new PromoCard();
		promoNew.setContent("/images/message.svg", LabelBundle.lookup.getString("Dashboard.Promo2Title"), 
				LabelBundle.lookup.getString("Dashboard.Promo2Body"), LabelBundle.lookup.getString("Dashboard.Promo2Link"),
				viewer.getFeedbackUrl());
		
		whatsNewColumn.add(promoNew, "growx, aligny top");
		// Each click adds one to the UsageStats.xlsToPdfCount counter.
		promoNew.setClickAction(() -> UsageStats.xlsToPdfCount++);
		section.add(whatsNewColumn, "cell 1 1, grow");

		return section;
	}

	private JComponent createRecentSection() {
		JPanel recentSection = new JPanel(new MigLayout("ins 0, flowy, fillx", "[grow]", "[][grow]"));
		recentSection.setOpaque(false);

		JLabel recentLabel = new JLabel(LabelBundle.lookup.getString("HomeView.Recent.Recent"));
		recentLabel.putClientProperty("FlatLaf.styleClass", "homeViewSectionTitle");
		JPanel recentHeader = new JPanel(new MigLayout("ins 0", "[grow][]", "[]"));
		recentHeader.setOpaque(false);
		recentHeader.add(recentLabel, "growx");

		// This is the same field instance that getRecentTable passes to RecentFilesPanel.
		recentHeader.add(getSearchField(), "align right");
		recentSection.add(recentHeader, "gaptop " + sectionGap + ", gapbottom " + sectionGap + ", growx");
		recentSection.add(getRecentTable(), "grow, push");

		return recentSection;
	}

	/**
	 * Lazy getters like this one build their component on first call and return the same instance
	 * afterwards.
	 */
	private OpenFileCard getQuickStartPanel() {
		if (quickStartPanel == null) {
			quickStartPanel = new OpenFileCard();
		}
		return quickStartPanel;
	}

	QuickToolCardPanel getRecentDocuments() {
		if (recentDocuments == null) {
			recentDocuments = new QuickToolCardPanel();
		}
		return recentDocuments;
	}

	private RecentFilesPanel getRecentTable() {
		if (recentTable == null) {
			// Created with the shared search field, which is built first if it does not exist yet.
			recentTable = new RecentFilesPanel(getSearchField());
		}
		return recentTable;
	}

	public HomeTopBar getDashboardPanel() {
		if (dashboardPanel == null) {
			dashboardPanel = new HomeTopBar(viewer);
		}
		return dashboardPanel;
	}

	PromoCard getWhatsNewCard() {
		return whatsNewCard;
	}

	PromoCard getPromoCard() {
		return promoCard;
	}

	/**
	 * Switches both promo overlays to their content. They are created in createQuickStartSection,
	 * which the constructor always reaches.
	 */
	void refreshPromoPanels() {
		whatsNewPanel.showContent();
		promoPanel.showContent();
	}

	LoadingOverlayPanel getWhatsNewPanel() {
		return whatsNewPanel;
	}

	LoadingOverlayPanel getPromoPanel() {
		return promoPanel;
	}

	/**
	 * These three accessors expose controls of the open-file card, creating the card if needed.
	 */
	JButton getQuickStartButton() {
		OpenFileCard card = getQuickStartPanel();
		return card.getOpenButton();
	}

	JMenuItem getQuickStartMenuItem() {
		OpenFileCard card = getQuickStartPanel();
		return card.getOpenFolderItem();
	}

	JMenuItem getQuickStartSecondaryItem() {
		OpenFileCard card = getQuickStartPanel();
		return card.getOpenUrlItem();
	}

	JButton getBackButton() {
		if (backButton == null) {
			int margin = ThemeSettings.scale(8);
			int iconGap = ThemeSettings.scale(8);
			String title = LabelBundle.lookup.getString("BackToDocuments");
			// On platforms other than Mac the top pixel row is also excluded from the border clip.
			int clipTop = Platform.isMac() ? 0 : 1;
			backButton = new JButton(title) {
				@Override
				protected void paintBorder(Graphics g) {
					int shadowWidth = ThemeSettings.scale(1);
					Graphics gg = g.create();
					try {
						// The clip removes the bottom shadowWidth pixels and the top clipTop
						// pixels from the border painting. For example, a 40-high button at scale
						// 1 off Mac is clipped to y 1 through 38, a height of 38.
						gg.clipRect(0, clipTop, getWidth(), (getHeight() - clipTop) - shadowWidth);
						super.paintBorder(gg);
					} finally {
						gg.dispose();
					}
				}
			};

			backButton.setIcon(
					new SvgFileIcon("/images/ic-document_text.svg", ThemeSettings.scale(24)).withTint(iconTint));
			backButton.setHorizontalAlignment(SwingConstants.LEFT);
			backButton.setMargin(new Insets(0, margin, 0, margin));
			backButton.putClientProperty("FlatLaf.styleClass", "homeInfoRowButton");
			backButton.putClientProperty("FlatLaf.style", "iconTextGap: " + iconGap);
			backButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			// Calls selectViewerTask with false.
			backButton.addActionListener(e -> viewer.selectViewerTask(false));
			// A BorderLayout lets the chevron label sit on the button's east edge in addition to
			// its own icon and text.
			backButton.setLayout(new BorderLayout());

			JLabel chevronRight = new JLabel(
					new SvgFileIcon("/images/ic-chevron_right.svg", ThemeSettings.scale(16)).withTint(iconTint));
			chevronRight.setBorder(new EmptyBorder(0, 0, 0, margin));
			backButton.add(chevronRight, BorderLayout.EAST);

			// The button starts hidden, so other code must make it visible.
			backButton.setVisible(false);
		}

		return backButton;
	}

	JTextField getSearchField() {
		if (searchField == null) {
			SvgFileIcon searchIcon = new SvgFileIcon("/images/ic-search.svg", ThemeSettings.scale(16), true);
			searchField = new JTextField(20);
			searchField.putClientProperty("FlatLaf.styleClass", "homeViewSearchField");
			searchField.putClientProperty("JTextField.placeholderText", LabelBundle.lookup.getString("HomeView.Recent.SearchPlaceholder"));
			searchField.putClientProperty("JTextField.leadingIcon", searchIcon);
			searchField.putClientProperty("JTextField.showClearButton", false);
			searchField.setCaretColor(ThemeSettings.getColor("HomeViewSearchField.focusedBorderColor", new Color(2, 6, 168)));
			// The custom border replaces the theme border and registers itself as the field's
			// focus listener in its constructor.
			searchField.setBorder(new SearchFieldBorder(searchField));
		}
		return searchField;
	}

	/**
	 * Draws a rounded outline whose color depends on whether the field has focus. The state is
	 * tracked through the focus events it receives.
	 */
	private static class SearchFieldBorder extends AbstractBorder implements FocusListener {
		private final JTextField textField;
		private boolean focused = false;

		SearchFieldBorder(JTextField textField) {
			this.textField = textField;
			textField.addFocusListener(this);
		}

		@Override
		public Insets getBorderInsets(Component c) {
			// Allocates fresh Insets on each call and fills them through the two-argument
			// overload.
			return getBorderInsets(c, new Insets(0, 0, 0, 0));
		}

		@Override
		public Insets getBorderInsets(Component c, Insets insets) {
			// The extra 1 makes room for the one-pixel outline. At scale 1 the insets are 7 top
			// and bottom and 13 left and right.
			int verticalPadding = ThemeSettings.scale(6) + 1;
			int horizontalPadding = ThemeSettings.scale(12) + 1;
			insets.set(verticalPadding, horizontalPadding, verticalPadding, horizontalPadding);
			return insets;
		}

		@Override
		public boolean isBorderOpaque() {
			// Reported as not opaque because the rounded corners leave the background showing.
			return false;
		}

		@Override
		public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
			Color borderColor = focused
					? ThemeSettings.getColor("HomeViewSearchField.focusedBorderColor", new Color(2, 6, 168))
					: ThemeSettings.getColor("HomeViewSearchField.borderColor", new Color(221, 230, 238));
			Graphics2D g2 = (Graphics2D) g.create();
			try {
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2.setColor(borderColor);
				int radius = ThemeSettings.scale(4);
				// Drawing to width - 1 and height - 1 keeps the one-pixel stroke inside the
				// component bounds.
				g2.drawRoundRect(x, y, width - 1, height - 1, radius, radius);
			} finally {
				g2.dispose();
			}
		}

		@Override
		public void focusGained(FocusEvent e) {
			focused = true;
			// The repaint is needed so paintBorder picks up the new focus color.
			textField.repaint();
		}

		@Override
		public void focusLost(FocusEvent e) {
			focused = false;
			textField.repaint();
		}
	}

	JTable getRecentListView() {
		return getRecentTable().getTable();
	}

	public RecentFileAction getSelectedDocument() {
		// getSelectedRow returns -1 when nothing is selected, and that case yields null. Otherwise
		// the row index goes straight to getFileAt.
		int selectedIndex = getRecentListView().getSelectedRow();
		return selectedIndex >= 0 ? getRecentTable().getFileAt(selectedIndex) : null;
	}

	public void setRecentItems(Vector<RecentFileAction> items) {
		// Replaces the table's contents with the given items through RecentFilesPanel.setFiles.
		getRecentTable().setFiles(items);
	}
}
