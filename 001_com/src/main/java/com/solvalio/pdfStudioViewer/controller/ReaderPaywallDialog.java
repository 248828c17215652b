/*
 * Builds a modal, fixed-size dialog with an image on the left and, on the right, a scrollable
 * table of collapsible feature sections above two buttons. The table compares each feature across
 * a reader column and a studio column. The constructor stores the category and then calls
 * initialize, which builds the whole component tree through lazily cached getters: getRootPanel,
 * then getImagePanel and getRightPanel, then createTablePanel, getSectionsPanel and
 * createSections. The category picks which section comes first and starts expanded. Callers reach
 * the buttons through public getters to attach behaviour, and supply the artwork through setImage.
 */
package com.solvalio.pdfStudioViewer.controller;

import com.formdev.flatlaf.FlatClientProperties;
import com.solvalio.mb.icons.ToolbarIcon;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdfStudio.icons.SvgFileIcon;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.RoundRectangle2D;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

public class ReaderPaywallDialog extends BaseDialog {
	/**
	 * Top and bottom colours of the vertical gradient painted behind the whole dialog by the root
	 * panel.
	 */
	private static final Color gradientStartColor = new Color(0xE8EFF6);
	private static final Color gradientEndColor = Color.WHITE;
	private static final Color borderColor = new Color(0xDDE6EE);
	private static final Color panelColor = Color.WHITE;
	private static final Color titleColor = new Color(0x353535);
	private static final Color headerTextColor = new Color(0x5B5B5B);
	/**
	 * Shared chevron icons. A section shows the right chevron while collapsed and the down chevron
	 * while expanded.
	 */
	private static final Icon chevronRightIcon = new SvgFileIcon("/images/ic-chevron_right.svg", ThemeSettings.scale(16));
	private static final Icon chevronDownIcon = new SvgFileIcon("/images/ic-chevron_down.svg", ThemeSettings.scale(16));
	/**
	 * Unscaled width of each status column. The header row sizes its columns through
	 * ThemeSettings.widthText and the feature rows through ThemeSettings.scale, so a change here
	 * affects both.
	 */
	private static final int defaultWidth = 100;
	/**
	 * Scaled size shared by every feature icon and by the ToolbarIcon fallback in
	 * createFeatureRow.
	 */
	private static final int iconSize = ThemeSettings.scale(32);
	/**
	 * Read by createSections while the tree is being built, so it must be assigned before
	 * initialize runs.
	 */
	private final PaywallDialog.PaywallKind initialCategory;

	private JPanel rootPanel;
	private JPanel imagePanel;
	private JPanel rightPanel;
	private JScrollPane scrollPane;
	private JPanel sectionsPanel;
	/**
	 * Filled by getSectionsPanel and read by createTablePanel to expand, measure and restore each
	 * section.
	 */
	private FeatureSection[] displayedSections;
	private JPanel buttonPanel;
	private JButton upgradeButton;
	private JButton noThanksButton;
	private JLabel imageLabel;

	public ReaderPaywallDialog(JFrame parent, PaywallDialog.PaywallKind initialCategory) {
		super(parent);
		// Assigned before initialize because initialize builds the sections, and the switch in
		// createSections reads this value.
		this.initialCategory = initialCategory;
		initialize();
	}

	private void initialize() {
		setTitle(LabelBundle.PropertyStrings.getString("ReaderPaywall.DialogTitle"));
		setModal(true);
		setResizable(false);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Builds the entire component tree right away through the lazy getters, so every panel
		// exists before the dialog is shown.
		setContentPane(getRootPanel());
	}

	private JPanel getRootPanel() {
		if (rootPanel == null) {
			// Fills the whole area itself without calling super. The child panels are set
			// non-opaque so this gradient shows through behind them.
			rootPanel = new JPanel(new MigLayout("fill, ins 0, gap 0")) {
				@Override
				protected void paintComponent(Graphics g) {
					Graphics2D g2d = (Graphics2D) g.create();
					g2d.setPaint(new GradientPaint(0, 0, gradientStartColor, 0, getHeight(), gradientEndColor));
					g2d.fillRect(0, 0, getWidth(), getHeight());
					g2d.dispose();
				}
			};
			// The image column gets a scaled minimum width of 400 and stretches vertically. The
			// right panel takes the remaining space.
			rootPanel.add(getImagePanel(), "w " + ThemeSettings.scale(400) + "::, growy");
			rootPanel.add(getRightPanel(), "grow");

		}
		return rootPanel;
	}

	private JPanel getImagePanel() {
		if (imagePanel == null) {
			imagePanel = new JPanel(new MigLayout("fill, ins " + ThemeSettings.scale(20)));
			imagePanel.setOpaque(false);

			imagePanel.add(getImageLabel(), "aligny top, center");
		}
		return imagePanel;
	}

	private JLabel getImageLabel() {
		if (imageLabel == null) {
			imageLabel = new JLabel();
		}
		return imageLabel;
	}

	/**
	 * A non-null url is parsed first, so a malformed one throws before the label changes.
	 * Otherwise the label gets swingIcon, and a null swingIcon leaves the label with no icon.
	 */
	public void setImage(String url, Icon swingIcon) throws MalformedURLException {
		if (url != null) {
			SvgFileIcon fileIcon = new SvgFileIcon(new URL(url), -1, ThemeSettings.scale(500));
			getImageLabel().setIcon(fileIcon);
		} else {
			getImageLabel().setIcon(swingIcon);
		}
	}

	private JPanel getRightPanel() {
		if (rightPanel == null) {
			// MigLayout reads insets as top, left, bottom, right. Here that is 20 on top, 0 on the
			// left, 24 at the bottom and 32 on the right, each scaled.
			rightPanel = new JPanel(
					new MigLayout("fill, ins " + ThemeSettings.scale(20) + " " + ThemeSettings.scale(0) + " "
							+ ThemeSettings.scale(24) + " " + ThemeSettings.scale(32)));
			rightPanel.setOpaque(false);

			// The table sits above the button row with a scaled 16-pixel gap between them.
			rightPanel.add(createTablePanel(), "growx, wrap " + ThemeSettings.scale(16));
			rightPanel.add(getButtonPanel(), "growx");
		}
		return rightPanel;
	}

	/**
	 * Not cached, and called only once from getRightPanel. It sizes the table to its widest
	 * content by expanding every section, measuring, and then restoring each section's state.
	 */
	private JPanel createTablePanel() {
		final Color bg = panelColor;

		/* Padding and rounding */
		final int p = ThemeSettings.scale(16);
		final int r = ThemeSettings.scale(8);

		// Insets are p on the top, left and bottom and 0 on the right.
		final JPanel tablePanel = new JPanel(new MigLayout("fill, ins " + p + " " + p + " " + p + " 0")) {
			@Override
			protected void paintComponent(Graphics g) {
				// The panel is non-opaque, so super does not fill the background. The rounded fill
				// below then paints the background colour, using an arc diameter of r*2, which
				// gives a corner radius of r.
				super.paintComponent(g);
				Graphics2D g2d = (Graphics2D) g.create();
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2d.setColor(getBackground());
				g2d.fill(new RoundRectangle2D.Float(0, 0, getWidth(), getHeight(), r * 2, r * 2));
				g2d.dispose();
			}

			@Override
			protected void paintBorder(Graphics g) {
				Graphics2D g2d = (Graphics2D) g.create();
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2d.setColor(borderColor);
				// The outline is drawn one pixel inside the width and height so the right and
				// bottom edges of the stroke fall within the component's bounds.
				g2d.draw(new RoundRectangle2D.Float(0, 0, getWidth() - 1, getHeight() - 1, r * 2, r * 2));
				g2d.dispose();
			}
		};
		// Non-opaque so that the area outside the rounded corners shows the dialog gradient.
		tablePanel.setOpaque(false);
		tablePanel.setBackground(bg);

		/* Expand all sections. */
		getSectionsPanel();
		FeatureSection[] sections = displayedSections;
		boolean[] origState = new boolean[sections.length];
		// Every item row has to be visible for the preferred width to cover the widest feature.
		// The original states are saved first so they can be restored afterwards.
		for (int i = 0; i < sections.length; i++) {
			origState[i] = sections[i].isExpanded();
			sections[i].expand();
		}

		/* Figure the desired width of the table panel. */
		int w = ((Dimension) getSectionsPanel().getPreferredSize()).width
				+ ((Dimension) getScrollPane().getVerticalScrollBar().getPreferredSize()).width;
		// The width is the sections' preferred width plus the vertical scroll bar's width plus 10.
		// For example, 600 + 12 + 10 gives 622, so the content fits without horizontal scrolling,
		// which is turned off.
		w += 10;

		/* Scroll pane so section rows can collapse/expand in place */
		tablePanel.add(getScrollPane(), "grow, h " + ThemeSettings.scale(450) + ", w " + w);

		/* Return the sections to their original state. */
		for (int i = 0; i < sections.length; i++) {
			// Only sections that started collapsed are collapsed again, so the one createSections
			// expanded stays open. collapse does not revalidate, which is acceptable here because
			// nothing is shown yet.
			if (!origState[i])
				sections[i].collapse();
		}

		return tablePanel;
	}

	/**
	 * Builds the column header row on the same three-column grid as the section rows: a growing
	 * name column followed by two fixed status columns.
	 */
	private JPanel createHeaderRow(Color bg) {
		final Color headerTextColor = ReaderPaywallDialog.headerTextColor;
		String widthSpec = ThemeSettings.widthText(defaultWidth);
		// The scaled right inset of 4 matches the right inset of the section header rows and the
		// feature rows, which keeps the fixed-width columns lined up vertically.
		JPanel row = new JPanel(new MigLayout("ins 0 0 0 " + ThemeSettings.scale(4) + ", gap 0",
				"[grow][" + widthSpec + "!][" + widthSpec + "!]"));
		row.setBackground(bg);

		// Derives a bold font from the look-and-feel label font, at the size
		// Platform.scaleFontSize returns for 14.
		Font boldFont = UIManager.getFont("Label.font").deriveFont(Font.BOLD).deriveFont(
				Platform.scaleFontSize(UIManager.getFont("Label.font").getSize(), 14));

		JLabel nameHeader = new JLabel(LabelBundle.PropertyStrings.getString("ReaderPaywall.FeatureListHeader"));
		nameHeader.setForeground(headerTextColor);
		nameHeader.setFont(boldFont);

		JLabel readerHeader = new JLabel(LabelBundle.PropertyStrings.getString("ReaderPaywall.ReaderColumnHeader"), JLabel.CENTER);
		readerHeader.setForeground(headerTextColor);
		readerHeader.setFont(boldFont);

		JLabel studioHeader = new JLabel(LabelBundle.PropertyStrings.getString("ReaderPaywall.StudioColumnHeader"), JLabel.CENTER);
		studioHeader.setForeground(headerTextColor);
		studioHeader.setFont(boldFont);

		row.add(nameHeader, "growx");
		row.add(readerHeader, "w " + widthSpec + "!");
		row.add(studioHeader, "w " + widthSpec + "!");

		return row;
	}

	/**
	 * The scroll pane is created once around the sections panel. Horizontal scrolling is never
	 * allowed because createTablePanel fixes the width to fit the content.
	 */
	private JScrollPane getScrollPane() {
		if (scrollPane == null) {
			scrollPane = ThemeSettings.createScrollPane(getSectionsPanel(), true);
			scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			scrollPane.getViewport().setBackground(panelColor);
			// FlatLaf style string for the vertical scroll bar's track and thumb colours in their
			// normal, hover and pressed states.
			scrollPane.getVerticalScrollBar().putClientProperty(FlatClientProperties.STYLE,
					"track: #F5F5F5; thumb: #CDCDCD; hoverTrackColor: #EFEFEF; hoverThumbColor: #B8B8B8; pressedTrackColor: #EFEFEF; pressedThumbColor: #A6A6A6");
		}
		return scrollPane;
	}

	/**
	 * A single MigLayout column in which every component wraps onto its own row. The order is the
	 * header row, a divider, then the sections with a divider between each pair and none after the
	 * last. With four sections that makes 9 components.
	 */
	private JPanel getSectionsPanel() {
		if (sectionsPanel == null) {
			final Color bg = panelColor;
			sectionsPanel = new JPanel();
			sectionsPanel.setLayout(new MigLayout("fillx, ins 0, gap 0, wrap", "[fill]"));
			sectionsPanel.setBackground(bg);

			JPanel headerRow = createHeaderRow(bg);
			headerRow.setAlignmentX(LEFT_ALIGNMENT);
			headerRow.setMaximumSize(new Dimension(Integer.MAX_VALUE, headerRow.getPreferredSize().height));
			sectionsPanel.add(headerRow);

			sectionsPanel.add(createDivider(bg));

			// The same array is kept in displayedSections so that createTablePanel can reach each
			// section.
			FeatureSection[] sections = displayedSections = createSections(bg);
			for (int i = 0; i < sections.length; i++) {
				sections[i].setAlignmentX(LEFT_ALIGNMENT);
				sectionsPanel.add(sections[i]);
				if (i < sections.length - 1) {
					sectionsPanel.add(createDivider(bg));
				}
			}
		}
		return sectionsPanel;
	}

	/**
	 * Builds four sections from parallel arrays. The constructor indexes both flag arrays by item
	 * position, so each flag array must be at least as long as its item array, or an
	 * ArrayIndexOutOfBoundsException is thrown. Every reader flag here is false and every studio
	 * flag is true.
	 */
	private FeatureSection[] createSections(Color bg) {
		FeatureSection pdf_text_image_editing_section = new FeatureSection(LabelBundle.PropertyStrings.getString("ReaderPaywall.Section.PDFTextImageEditing"), bg,
			new FeatureItem[] {
				new FeatureItem(LabelBundle.PropertyStrings.getString("ReaderPaywall.Feature.EditText"),
						LabelBundle.PropertyStrings.getString("ReaderPaywall.Desc.EditText"),
						new SvgFileIcon("/images/ic-edit_txt.svg", iconSize)),
				new FeatureItem(LabelBundle.PropertyStrings.getString("ReaderPaywall.Feature.ModifyText"),
						LabelBundle.PropertyStrings.getString("ReaderPaywall.Desc.ModifyText"),
						new SvgFileIcon("/images/ic-modify_txt.svg", iconSize)),
				new FeatureItem(LabelBundle.PropertyStrings.getString("ReaderPaywall.Feature.ConfigureTextStyles"),
						LabelBundle.PropertyStrings.getString("ReaderPaywall.Desc.ConfigureTextStyles"),
						new SvgFileIcon("/images/ic-txt_style.svg", iconSize)),
				new FeatureItem(LabelBundle.PropertyStrings.getString("ReaderPaywall.Feature.ModifyImages"),
						LabelBundle.PropertyStrings.getString("ReaderPaywall.Desc.ModifyImages"),
						new SvgFileIcon("/images/ic-modify_img.svg", iconSize)),
			},
			new boolean[] { false, false, false, false },
			new boolean[] { true, true, true, true }
		);

		FeatureSection document_file_conversion_section = new FeatureSection(LabelBundle.PropertyStrings.getString("ReaderPaywall.Section.DocumentFileConversion"), bg,
			new FeatureItem[] {
				new FeatureItem(LabelBundle.PropertyStrings.getString("ReaderPaywall.Feature.PDFToMicrosoftOffice"),
						LabelBundle.PropertyStrings.getString("ReaderPaywall.Desc.PDFToMicrosoftOffice"),
						new SvgFileIcon("/images/ic-pdf_to_word.svg", iconSize)),
				new FeatureItem(LabelBundle.PropertyStrings.getString("ReaderPaywall.Feature.PDFToImages"),
						LabelBundle.PropertyStrings.getString("ReaderPaywall.Desc.PDFToImages"),
						new SvgFileIcon("/images/ic-pdf_to_img.svg", iconSize)),
				new FeatureItem(LabelBundle.PropertyStrings.getString("ReaderPaywall.Feature.PDFToPDFAX"),
						LabelBundle.PropertyStrings.getString("ReaderPaywall.Desc.PDFToPDFAX"),
						new SvgFileIcon("/images/ic-pdf_to_pdfa.svg", iconSize)),
				new FeatureItem(LabelBundle.PropertyStrings.getString("ReaderPaywall.Feature.PDFToWeb"),
						LabelBundle.PropertyStrings.getString("ReaderPaywall.Desc.PDFToWeb"),
						new SvgFileIcon("/images/ic-pdf_to_web.svg", iconSize)),
				new FeatureItem(LabelBundle.PropertyStrings.getString("ReaderPaywall.Feature.PDFToTextAndRichText"),
						LabelBundle.PropertyStrings.getString("ReaderPaywall.Desc.PDFToTextAndRichText"),
						new SvgFileIcon("/images/ic-pdf_to_txt.svg", iconSize)),
			},
			new boolean[] { false, false, false, false, false },
			new boolean[] { true, true, true, true, true }
		);

		FeatureSection document_text_regognition_section = new FeatureSection(LabelBundle.PropertyStrings.getString("ReaderPaywall.Section.DocumentTextRecognitionOCR"), bg,
			new FeatureItem[] {
				new FeatureItem(LabelBundle.PropertyStrings.getString("ReaderPaywall.Feature.RecognizeTextInScannedPages"),
						LabelBundle.PropertyStrings.getString("ReaderPaywall.Desc.RecognizeTextInScannedPages"),
						new SvgFileIcon("/images/ic-txt_recog.svg", iconSize)),
				new FeatureItem(LabelBundle.PropertyStrings.getString("ReaderPaywall.Feature.TextHighlight"),
						LabelBundle.PropertyStrings.getString("ReaderPaywall.Desc.TextHighlight"),
						new SvgFileIcon("/images/ic-txt_highlight.svg", iconSize)),
				new FeatureItem(LabelBundle.PropertyStrings.getString("ReaderPaywall.Feature.TextMarkups"),
						LabelBundle.PropertyStrings.getString("ReaderPaywall.Desc.TextMarkups"),
						new SvgFileIcon("/images/ic-txt_markup.svg", iconSize)),
			},
			new boolean[] { false, false, false },
			new boolean[] { true, true, true }
		);

		FeatureSection form_creation_editing_section = new FeatureSection(LabelBundle.PropertyStrings.getString("ReaderPaywall.Section.FormCreationEditing"), bg,
			new FeatureItem[] {
				new FeatureItem(LabelBundle.PropertyStrings.getString("ReaderPaywall.Feature.FillableTextFields"),
						LabelBundle.PropertyStrings.getString("ReaderPaywall.Desc.FillableTextFields"),
						new SvgFileIcon("/images/ic-fill_txt_field.svg", iconSize)),
				new FeatureItem(LabelBundle.PropertyStrings.getString("ReaderPaywall.Feature.SelectableChoices"),
						LabelBundle.PropertyStrings.getString("ReaderPaywall.Desc.SelectableChoices"),
						new SvgFileIcon("/images/ic-select_box.svg", iconSize)),
				new FeatureItem(LabelBundle.PropertyStrings.getString("ReaderPaywall.Feature.LayoutLists"),
						LabelBundle.PropertyStrings.getString("ReaderPaywall.Desc.LayoutLists"),
						new SvgFileIcon("/images/ic-layout_list.svg", iconSize)),
				new FeatureItem(LabelBundle.PropertyStrings.getString("ReaderPaywall.Feature.SignatureFields"),
						LabelBundle.PropertyStrings.getString("ReaderPaywall.Desc.SignatureFields"),
						new SvgFileIcon("/images/ic-signature.svg", iconSize)),
				new FeatureItem(LabelBundle.PropertyStrings.getString("ReaderPaywall.Feature.PushButton"),
						LabelBundle.PropertyStrings.getString("ReaderPaywall.Desc.PushButton"),
						new SvgFileIcon("/images/ic-push_button.svg", iconSize)),
				new FeatureItem(LabelBundle.PropertyStrings.getString("ReaderPaywall.Feature.ImageRequest"),
						LabelBundle.PropertyStrings.getString("ReaderPaywall.Desc.ImageRequest"),
						new SvgFileIcon("/images/ic-img_request.svg", iconSize)),
				new FeatureItem(LabelBundle.PropertyStrings.getString("ReaderPaywall.Feature.FillableDateFields"),
						LabelBundle.PropertyStrings.getString("ReaderPaywall.Desc.FillableDateFields"),
						new SvgFileIcon("/images/ic-redact_image.svg", iconSize)),
				new FeatureItem(LabelBundle.PropertyStrings.getString("ReaderPaywall.Feature.GainFormData"),
						LabelBundle.PropertyStrings.getString("ReaderPaywall.Desc.GainFormData"),
						new SvgFileIcon("/images/ic-storagev2.svg", iconSize)),
			},
			new boolean[] { false, false, false, false, false, false, false, false },
			new boolean[] { true, true, true, true, true, true, true, true }
		);

		FeatureSection[] sections;
		// The chosen section is expanded and moved to the front, while the other sections keep
		// their usual relative order. For OCR the order becomes OCR, editing, conversion, forms.
		// FORM_CREATION and any value not listed fall through to the forms branch. A null category
		// throws NullPointerException from the switch.
		switch (initialCategory) {
		case PDF_EDITING:
			pdf_text_image_editing_section.expand();
			sections = new FeatureSection[] {
				pdf_text_image_editing_section,
				document_file_conversion_section,
				document_text_regognition_section,
				form_creation_editing_section,
			};
			break;
		case FILE_CONVERSION:
			document_file_conversion_section.expand();
			sections = new FeatureSection[] {
				document_file_conversion_section,
				pdf_text_image_editing_section,
				document_text_regognition_section,
				form_creation_editing_section,
			};
			break;
		case OCR:
			document_text_regognition_section.expand();
			sections = new FeatureSection[] {
				document_text_regognition_section,
				pdf_text_image_editing_section,
				document_file_conversion_section,
				form_creation_editing_section,
			};
			break;
		case FORM_CREATION:
			//$FALL-THROUGH$
		default:
			form_creation_editing_section.expand();
			sections = new FeatureSection[] {
				form_creation_editing_section,
				pdf_text_image_editing_section,
				document_file_conversion_section,
				document_text_regognition_section,
			};
			break;
		}

		return sections;
	}

	/**
	 * Returns an empty panel in the given background colour, with its maximum height capped at 1.
	 */
	private Component createDivider(Color bg) {
		JPanel divWrap = new JPanel(new BorderLayout());
		divWrap.setBackground(bg);
		divWrap.setMaximumSize(new Dimension(Integer.MAX_VALUE, 1));
		return divWrap;
	}

	/**
	 * Both buttons grow horizontally and share the size group "cta", so they come out the same
	 * width.
	 */
	private JPanel getButtonPanel() {
		if (buttonPanel == null) {
			buttonPanel = new JPanel(new MigLayout("fillx, ins 0, gap " + ThemeSettings.scale(8)));
			buttonPanel.setOpaque(false);
			buttonPanel.add(getNoThanksButton(), "growx, sg cta");
			buttonPanel.add(getUpgradeButton(), "growx, sg cta");
		}
		return buttonPanel;
	}

	/**
	 * Public so that callers can attach actions. It is created once, and repeated calls return the
	 * same instance.
	 */
	public JButton getUpgradeButton() {
		if (upgradeButton == null) {
			upgradeButton = new JButton(LabelBundle.PropertyStrings.getString("ReaderPaywall.UpgradeNow"));
			// FlatLaf style settings: the default-button colours are kept the same across hover,
			// pressed and focused states, the outline is transparent, the font is semibold and
			// four points larger, and the corners are rounded.
			upgradeButton.putClientProperty(FlatClientProperties.STYLE,
					"margin: 8,0,8,0; default.background: #0206A8; default.foreground: #FFFFFF; outlineColor: #00000000; default.hoverBackground: #0206A8; " +
							"selectedBackground: #0206A8; default.pressedBackground: #0206A8; default.focusedBackground: #0206A8; " +
							"font: +4 $semibold.font; arc: 12");
		}
		return upgradeButton;
	}

	/**
	 * Same lazy, single-instance pattern as the upgrade button, but with a white background and a
	 * visible outline.
	 */
	public JButton getNoThanksButton() {
		if (noThanksButton == null) {
			noThanksButton = new JButton(LabelBundle.PropertyStrings.getString("ReaderPaywall.NoThanks"));
			noThanksButton.putClientProperty(FlatClientProperties.STYLE,
					"margin: 4,0,4,0; background: #FFFFFF; foreground: #485056; outlineColor: #DDE6EE; hoverBackground: #FFFFFF; " +
							"selectedBackground: #FFFFFF; pressedBackground: #FFFFFF; focusedBackground: #FFFFFF; " +
							"font: +4 $semibold.font; arc: 12");
		}
		return noThanksButton;
	}


	/**
	 * Plain data holder. A null icon is replaced with a ToolbarIcon in createFeatureRow, and the
	 * description is shown only when ColorUtil.isBlank returns false for it.
	 */
	private class FeatureItem {
		String title;
		String description;
		Icon icon;

		public FeatureItem(String title, String description, Icon icon) {
			this.title = title;
			this.description = description;
			this.icon = icon;
		}

	}

	/**
	 * A clickable header in the north slot and a vertical list of feature rows in the centre slot.
	 * The list starts hidden and is shown or hidden by toggle, expand and collapse, which also
	 * switch the chevron.
	 */
	private class FeatureSection extends JPanel {
		private static final int ROW_HEIGHT = 24;

		private boolean expanded = false;
		private final JPanel itemsPanel;
		private final JLabel arrowLabel;
		private final Color baseColor;

		FeatureSection(String title, Color bg, FeatureItem[] items, boolean[] readerFlags, boolean[] studioFlags) {
			this.baseColor = bg;
			setLayout(new BorderLayout());
			setBackground(bg);
			setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));

			int defaultColumnWidth = ThemeSettings.scale(defaultWidth);

			/* Header Row */
			JPanel headerRow = new JPanel(new MigLayout(
					"ins " + ThemeSettings.scale(8)
							+ " " + ThemeSettings.scale(4)
							+ " " + ThemeSettings.scale(8)
							+ " " + ThemeSettings.scale(4) + ", gap 0",
					"[grow][" + defaultColumnWidth + "!][" + defaultColumnWidth + "!]"));
			// The header row and its three-column grid use scaled insets of 8 on the top and
			// bottom and 4 on the left and right.
			headerRow.setBackground(bg);
			headerRow.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			
			final Color titleColor = ReaderPaywallDialog.titleColor;

			/* Name label with arrow */
			JLabel nameLabel = new JLabel(title);
			nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD).deriveFont(
					Platform.scaleFontSize(nameLabel.getFont().getSize(), 16)));
			nameLabel.setForeground(titleColor);

			arrowLabel = new JLabel();
			arrowLabel.setForeground(titleColor);
			arrowLabel.setFont(arrowLabel.getFont().deriveFont(Platform.scaleFontSize(arrowLabel.getFont().getSize(), 14)));
			arrowLabel.setIcon(chevronRightIcon);

			JPanel nameWrap = new JPanel(new MigLayout("fillx, ins 0, gap " + ThemeSettings.scale(4)));
			nameWrap.setOpaque(false);
			nameWrap.add(nameLabel);
			nameWrap.add(arrowLabel, "growx");

			headerRow.add(nameWrap, "growx");
			/* Empty placeholder columns for header */
			headerRow.add(new JLabel(), "w " + defaultColumnWidth + "!");
			headerRow.add(new JLabel(), "w " + defaultColumnWidth + "!");

			/* Hover effect */
			final Color hoverColor = new Color(
					(bg.getRed() * 9 + 0) / 10, (bg.getGreen() * 9 + 0) / 10, (bg.getBlue() * 9 + 0) / 10);
			// Hover darkens each colour channel to nine tenths, using integer division; for white
			// that is 255*9/10 = 229. Releasing the mouse on the header toggles the section.
			headerRow.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseReleased(MouseEvent e) {
					toggle();
				}

				@Override
				public void mouseEntered(MouseEvent e) {
					headerRow.setBackground(hoverColor);
				}

				@Override
				public void mouseExited(MouseEvent e) {
					// Restores the colour that was captured at construction, not whatever the
					// header was showing before the hover began.
					headerRow.setBackground(baseColor);
				}
			});

			/* Items panel (collapsible) */
			itemsPanel = new JPanel();
			// A vertical BoxLayout stacks the rows. Each row's maximum size is unbounded, so the
			// rows stretch to the full width.
			itemsPanel.setLayout(new BoxLayout(itemsPanel, BoxLayout.Y_AXIS));
			itemsPanel.setBackground(bg);
			itemsPanel.setVisible(false);

			for (int i = 0; i < items.length; i++) {
				// Flag i belongs to item i.
				itemsPanel.add(createFeatureRow(items[i], readerFlags[i], studioFlags[i]));
			}

			add(headerRow, BorderLayout.NORTH);
			add(itemsPanel, BorderLayout.CENTER);
		}

		/**
		 * For clicks after the dialog is shown. It revalidates and repaints the parent so that the
		 * sections panel, and with it the scroll pane, lay out again at the new height.
		 */
		void toggle() {
			expanded = !expanded;
			itemsPanel.setVisible(expanded);
			arrowLabel.setIcon(expanded ? chevronDownIcon : chevronRightIcon);
			if (getParent() != null) {
				getParent().revalidate();
				getParent().repaint();
			}
		}

		/**
		 * Unlike toggle, expand and collapse do not revalidate. They are called while the tree is
		 * being built, before anything is displayed.
		 */
		void expand() {
			this.expanded = true;
			itemsPanel.setVisible(true);
			arrowLabel.setIcon(chevronDownIcon);
		}

		void collapse() {
			this.expanded = false;
			itemsPanel.setVisible(false);
			arrowLabel.setIcon(chevronRightIcon);
		}

		boolean isExpanded() {
			return expanded;
		}

		/**
		 * Each feature row uses the same three-column grid as the header. Its scaled insets are 12
		 * on the top and bottom, 16 on the left and 4 on the right.
		 */
		private JPanel createFeatureRow(FeatureItem item, boolean readerChecked, boolean studioChecked) {
			int defaultColumnWidth = ThemeSettings.scale(defaultWidth);
			JPanel row = new JPanel(new MigLayout(
					"ins " + ThemeSettings.scale(12) + " " + ThemeSettings.scale(16)
							+ " " + ThemeSettings.scale(12) + " " + ThemeSettings.scale(4) + ", gap 0",
					"[grow][" + defaultColumnWidth + "!][" + defaultColumnWidth + "!]"));
			row.setBackground(baseColor);
			row.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
			row.setAlignmentX(LEFT_ALIGNMENT);

			/* Left: icon + title + description */
			JLabel featureTitle = new JLabel(item.title);
			featureTitle.setFont(UIManager.getFont("Label.font").deriveFont(Font.BOLD).deriveFont(
					Platform.scaleFontSize(UIManager.getFont("Label.font").getSize(), 13)));
			featureTitle.setForeground(ReaderPaywallDialog.titleColor);

			JPanel nameWrap = new JPanel(new MigLayout("fillx, ins 0, gap 0"));
			nameWrap.setBackground(baseColor);

			Icon icon = item.icon;
			if (icon == null)
				icon = new ToolbarIcon(iconSize);
			// The icon spans two rows so that the title and the optional description sit stacked
			// to its right. Both text labels share the size group "feature".
			nameWrap.add(new JLabel(icon), "spany 2, gapright 10");
			nameWrap.add(featureTitle, "growx, aligny top, sg feature, wrap");
			// The description label is added only when the description is not blank. Without it,
			// the title sits alone next to the icon.
			if (!ColorUtil.isBlank(item.description)) {
				JLabel featureDesc = new JLabel(item.description);
				featureDesc.setFont(featureDesc.getFont().deriveFont(
						Platform.scaleFontSize(featureDesc.getFont().getSize(), 12)));
				featureDesc.setForeground(ReaderPaywallDialog.headerTextColor);
				nameWrap.add(featureDesc, "growx, sg feature");
			}
			/* Reader column: X or checkmark */
			JLabel readerIcon = createStatusIcon(readerChecked, false);
			/* Studio column: X or checkmark */
			JLabel studioIcon = createStatusIcon(studioChecked, true);

			row.add(nameWrap, "growx");
			row.add(readerIcon, "w " + defaultColumnWidth + "!");
			row.add(studioIcon, "w " + defaultColumnWidth + "!");

			return row;
		}
		

		/**
		 * A true flag shows the checkmark SVG and a false flag shows the close SVG, centred in the
		 * column. The size of 24 is passed directly rather than through ThemeSettings.scale.
		 */
		private JLabel createStatusIcon(boolean checked, boolean isStudio) {
			Icon icon = checked
					? (isStudio
							? new SvgFileIcon("/images/ic-checkmark.svg", 24)
							: new SvgFileIcon("/images/ic-checkmark.svg", 24))
					: new SvgFileIcon("/images/ic-close.svg", 24);
			JLabel label = new JLabel(icon);
			label.setHorizontalAlignment(JLabel.CENTER);
			return label;
		}
	}
}
