/*
 * Builds a modal, fixed-size preferences dialog: a category column with a search field and list on
 * the left, a CardLayout of fifteen settings pages on the right, and an OK and Cancel bar below.
 * Every part is created lazily by its getter and then cached, so repeated calls return the same
 * component; getMainPanel pulls in the others, and getPagesPanel constructs all pages at once. No
 * list model, selection handler or button listener is set here; callers reach the parts through
 * the public getters.
 */
package com.solvalio.pdfStudioViewer.controller;

import com.jidesoft.swing.DefaultOverlayable;
import com.solvalio.notes.resources.Messages;
import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.mb.icons.CloseIcon2;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdf.ui.HintTextField;
import com.solvalio.pdfStudio.gui.conversion.ApplicationPanel;
import com.solvalio.pdfStudio.gui.conversion.CertificatesPanel;
import com.solvalio.pdfStudio.gui.conversion.CustomRibbonPanel;
import com.solvalio.pdfStudio.gui.conversion.DefaultToolPropertiesPanel;
import com.solvalio.pdfStudio.gui.conversion.DigitalIdPanel;
import com.solvalio.pdfStudio.gui.conversion.DisplaySettingsPanel;
import com.solvalio.pdfStudio.gui.conversion.DocumentColorsPanel;
import com.solvalio.pdfStudio.gui.conversion.EmailPanel;
import com.solvalio.pdfStudio.gui.conversion.FontSettingsPanel;
import com.solvalio.pdfStudio.gui.conversion.GeneralPreferencesPanel;
import com.solvalio.pdfStudio.gui.conversion.JavaScriptPanel;
import com.solvalio.pdfStudio.gui.conversion.PrintPanel;
import com.solvalio.pdfStudio.gui.conversion.RulersPanel;
import com.solvalio.pdfStudio.gui.conversion.SpellCheckPanel;
import com.solvalio.pdfStudio.gui.conversion.ToolsPanel;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.UsageStats;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

/**
 * Displays a dialog for selecting all the preferences.
 * 
 */
public class PreferencesDialog2 extends BaseDialog {
	/**
	 * Main panel for the dialog, contains all elements.
	 */
	private JPanel mainPanel = null;

	/**
	 * The Category panel, contains a list of Pages for the preferences.
	 */
	private JPanel categoryPanel = null;

	/** Scroll panel for the categories list */
	private JScrollPane categoryScroll = null;

	/**
	 * The list of Pages.
	 */
	private JList categoryList = null;

	/**
	 * Pages panel, Contains all the pages in the preferences dialog.
	 */
	protected JPanel pagesPanel = null;

	/**
	 * The general panel within the pages.
	 */
	private JPanel generalPanel = null;
	/**
	 * The tools panel, contains all the tool specific preferences.
	 */
	private JPanel toolsPanel = null;
	/**
	 * The spell check panel, contains all the spell check preferences
	 */
	private JPanel spellCheckPanel = null;
	/**
	 * Displays the comments preferences.
	 */
	private JPanel commentsPanel = null;

	/**
	 * Page panels built by their getters; each is kept so its card holds a single instance.
	 */
	private JPanel displayPanel = null;
	private JPanel certificatesPanel = null;
	private JPanel digitalIdsPanel = null;
	private JPanel applicationPanel = null;
	private JPanel printPanel = null;
	private JPanel emailPanel = null;
	private JPanel toolbarsPanel = null;
	private JPanel javaScriptPanel = null;
	protected JPanel fontsPanel = null;
	private JPanel rulersPanel = null;

	/**
	 * Typed as DocumentColorsPanel, and its getter returns that type, unlike the other pages.
	 */
	private DocumentColorsPanel accessibilityPanel = null;
	private JButton cancelButton = null;

	private JButton okButton = null;

	/**
	 * Search box above the category list; built by getFindField with its Escape handling and focus
	 * counter.
	 */
	private HintTextField findField;

	/**
	 * constructor
	 */
	public PreferencesDialog2(JFrame parent) {
		super(parent);

		// Initialize the new dialog.
		initialize();
	}

	/**
	 * Initialize the dialog.
	 */
	private void initialize() {
		// Modal, so setVisible(true) blocks the caller until the dialog is closed.
		setModal(true);
		setResizable(false);
		setTitle(LabelBundle.lookup.getString("Preferences"));
		setContentPane(getMainPanel());

		// make "ok" the default button (i.e., the button that is "clicked" if
		// you just hit enter)
		getRootPane().setDefaultButton(getOkButton());

		// getMainPanel has already built every child, so pack sizes the dialog to the largest
		// page, since a CardLayout's preferred size is that of its largest card. The default
		// button set above is the same cached instance shown in the button bar.
		pack();
	}

	/**
	 * Return the "Cancel" button.
	 */
	public JButton getCancelButton() {
		// Created on first call with the localized Cancel label; later calls return the same
		// button, which the button bar and any listener share.
		if (cancelButton == null)
			cancelButton = new JButton(Localizer.AnnotationStrings.getString("Cancel"));
		return cancelButton;
	}

	private ButtonBar createButtonBar() {
		ButtonBar buttons = ButtonBar.create();
		buttons.add(getOkButton(), "tag ok");
		buttons.add(getCancelButton(), "tag cancel");
		return buttons;
	}

	/**
	 * Return the "OK" button.
	 */
	public JButton getOkButton() {
		// Lazily created; createButtonBar and initialize both call this, and the cache makes the
		// default button the same one shown in the bar.
		if (okButton == null)
			okButton = new JButton(Localizer.AnnotationStrings.getString("OK"));
		return okButton;
	}

	/**
	 * Create the main panel.
	 */
	public JPanel getMainPanel() {
		if (mainPanel == null) {
			// Insets are 10 at top, left and right and 0 at the bottom; the category column is at
			// least 150 wide, the pages cell ends the row, and the button bar spans the whole
			// second row.
			mainPanel = new JPanel(new MigLayout("ins 10 10 0 10"));
			mainPanel.add(getCategoryPanel(), "grow, width 150::");
			mainPanel.add(getPagesPanel(), "grow, wrap");
			mainPanel.add(createButtonBar(), "growx, span");
		}

		return mainPanel;
	}

	/**
	 * Returns the Category list panel.
	 */
	public JPanel getCategoryPanel() {
		if (categoryPanel == null) {
			categoryPanel = new JPanel(new MigLayout("fill"));

			// The clear icon is grey at rest and switches to BaseIcon.iconColor while the pointer
			// is over it, at 16 pixels scaled by DPI.
			final JLabel clearLabel = new JLabel(new CloseIcon2(CursorIcons.scaleByDpi(16), Color.GRAY));
			clearLabel.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseEntered(MouseEvent e) {
					clearLabel.setIcon(new CloseIcon2(CursorIcons.scaleByDpi(16), BaseIcon.iconColor));
				}

				@Override
				public void mouseExited(MouseEvent e) {
					clearLabel.setIcon(new CloseIcon2(CursorIcons.scaleByDpi(16), Color.GRAY));
				}

				@Override
				public void mouseReleased(MouseEvent e) {
					// Releasing the mouse on the icon clears the search text and moves focus on,
					// the same as pressing Escape in the field.
					getFindField().setText("");
					getFindField().transferFocus();
				}
			});

			categoryPanel.add(new JLabel(LabelBundle.lookup.getString("Categories") + ":"), "growx, wrap");
			// DefaultOverlayable lays the clear icon over the find field instead of beside it.
			categoryPanel.add(new DefaultOverlayable(getFindField(), clearLabel, 3), "growx, wrap");
			categoryPanel.add(getCategoryScroll(), "grow");
		}
		return categoryPanel;
	}

	private JScrollPane getCategoryScroll() {
		if (categoryScroll == null) {
			// Only a vertical scrollbar appears, and only when the list is taller than the view.
			categoryScroll = new JScrollPane(getCategoryList(), JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
					JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		}

		return categoryScroll;
	}

	/**
	 * Returns a list of Pages.
	 */
	public JList getCategoryList() {
		if (categoryList == null) {
			// Created with no model; at most one entry can be selected at a time.
			categoryList = new JList();
			categoryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			categoryList.setSelectedIndex(0);
			categoryList.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		}

		return categoryList;
	}

	/**
	 * Return the Pages panel. The Pages panel acts as a container for Page panels 1 ... n.
	 */
	public JPanel getPagesPanel() {
		if (pagesPanel == null) {
			// The anonymous CardLayout names each page component after its card, so a page's
			// getName returns the same string that CardLayout.show needs.
			pagesPanel = new JPanel(new CardLayout() {
				@Override
				public void addLayoutComponent(String name, Component comp) {
					comp.setName(name);
					super.addLayoutComponent(name, comp);
				}
			});

			// Cards are added in this order, which is also the order next and previous walk; names
			// come from three different bundles, and JavaScript is a fixed, unlocalized name.
			pagesPanel.add(Localizer.AnnotationStrings.getString("General"), getGeneralPanel());
			pagesPanel.add(Localizer.AnnotationStrings.getString("Comments"), getCommentsPanel());
			pagesPanel.add(LabelBundle.lookup.getString("Display"), getDisplayPanel());
			pagesPanel.add(LabelBundle.lookup.getString("TrustedCertificates"), getCertificatesPanel());
			pagesPanel.add(Messages.bundle.getString("DigitalIDs"), getDigitalIdsPanel());
			pagesPanel.add(LabelBundle.lookup.getString("Application"), getApplicationPanel());
			pagesPanel.add(LabelBundle.lookup.getString("PrintDefaults"), getPrintPanel());
			pagesPanel.add(LabelBundle.lookup.getString("Email"), getEmailPanel());
			pagesPanel.add(LabelBundle.lookup.getString("Toolbars"), getToolbarsPanel());
			pagesPanel.add(LabelBundle.lookup.getString("Tools"), getToolsPanel());
			pagesPanel.add("JavaScript", getJavaScriptPanel());
			pagesPanel.add(Localizer.AnnotationStrings.getString("Fonts"), getFontsPanel());
			pagesPanel.add(LabelBundle.lookup.getString("RulersGrids"), getRulersPanel());
			pagesPanel.add(LabelBundle.lookup.getString("Accessibility"), getAccessibilityPanel());
			pagesPanel.add(LabelBundle.lookup.getString("SpellCheck"), getSpellCheckPanel());
		}

		return pagesPanel;
	}

	/**
	 * Return the General panel.
	 */
	public JPanel getGeneralPanel() {
		// Each page getter builds its panel on first use and returns that same instance
		// afterwards, so getPagesPanel and any caller share it.
		if (generalPanel == null)
			generalPanel = new GeneralPreferencesPanel();
		return generalPanel;
	}

	/**
	 * Return the Tools panel.
	 */
	public JPanel getToolsPanel() {
		if (toolsPanel == null)
			toolsPanel = new ToolsPanel();
		return toolsPanel;
	}

	/**
	 * Return the Spell Check panel.
	 */
	public JPanel getSpellCheckPanel() {
		if (spellCheckPanel == null)
			spellCheckPanel = new SpellCheckPanel();
		return spellCheckPanel;
	}

	/**
	 * Return the Tool Properties panel.
	 */
	public JPanel getCommentsPanel() {
		// Backs the Comments card with a DefaultToolPropertiesPanel.
		if (commentsPanel == null)
			commentsPanel = new DefaultToolPropertiesPanel();
		return commentsPanel;
	}

	/**
	 * Return the Application panel.
	 */
	public JPanel getApplicationPanel() {
		if (applicationPanel == null)
			applicationPanel = new ApplicationPanel();
		return applicationPanel;
	}

	/**
	 * Return the Display panel.
	 */
	public JPanel getDisplayPanel() {
		if (displayPanel == null)
			displayPanel = new DisplaySettingsPanel();
		return displayPanel;
	}

	public JPanel getCertificatesPanel() {
		if (certificatesPanel == null)
			certificatesPanel = new CertificatesPanel();
		return certificatesPanel;
	}

	public JPanel getPrintPanel() {
		if (printPanel == null)
			printPanel = new PrintPanel();
		return printPanel;
	}

	public JPanel getToolbarsPanel() {
		// Backs the Toolbars card with a CustomRibbonPanel.
		if (toolbarsPanel == null)
			toolbarsPanel = new CustomRibbonPanel();
		return toolbarsPanel;
	}

	public JPanel getJavaScriptPanel() {
		if (javaScriptPanel == null) {
			javaScriptPanel = new JavaScriptPanel();
		}
		return javaScriptPanel;
	}

	public JPanel getFontsPanel() {
		if (fontsPanel == null)
			fontsPanel = new FontSettingsPanel(false);
		return fontsPanel;
	}

	public JPanel getRulersPanel() {
		if (rulersPanel == null) {
			rulersPanel = new RulersPanel();
		}
		return rulersPanel;
	}

	public JPanel getEmailPanel() {
		if (emailPanel == null)
			emailPanel = new EmailPanel();

		return emailPanel;
	}

	public DocumentColorsPanel getAccessibilityPanel() {
		// Backs the Accessibility card.
		if (accessibilityPanel == null)
			accessibilityPanel = new DocumentColorsPanel();

		return accessibilityPanel;
	}

	public JPanel getDigitalIdsPanel() {
		if (digitalIdsPanel == null)
			digitalIdsPanel = new DigitalIdPanel();

		return digitalIdsPanel;
	}

	public JTextField getFindField() {
		if (findField == null) {
			// Shows the localized FindPreference hint while the field is empty.
			findField = new HintTextField();
			findField.setHint(LabelBundle.lookup.getString("FindPreference"));

			findField.addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					// Escape clears the text, moves focus to the next component and consumes the
					// key so later key handling does not act on it.
					if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
						findField.setText("");
						findField.transferFocus();
						e.consume();
					}
				}
			});

			findField.addFocusListener(new FocusAdapter() {
				@Override
				public void focusGained(FocusEvent e) {
					// Each time the field gains focus, the shared static UsageStats.focusCount
					// rises by one.
					UsageStats.focusCount++;
				}
			});

		}
		return findField;
	}
}
