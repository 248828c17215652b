/*
 * Builds a modal, fixed-size preferences dialog with a category list on the left, a stack of
 * preference pages on the right and an OK/Cancel bar below them. Every part is created lazily by
 * its getter on first call and cached in a field, and initialize triggers the whole tree through
 * getMainPanel, which calls the categories, pages and button-bar builders in turn. The pages live
 * in a CardLayout keyed by localized names. This class puts no items or listener on the category
 * list and no action on the buttons; other code reaches them through the public getters to fill
 * the list, switch pages and handle OK and Cancel.
 */
package com.solvalio.pdfStudioViewer.gui;

import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdf.support.PdfMessages;
import com.solvalio.pdfStudio.gui.preferences.ApplicationPanel;
import com.solvalio.pdfStudio.gui.preferences.CommentsPanel;
import com.solvalio.pdfStudio.gui.preferences.DisplayPanel;
import com.solvalio.pdfStudio.gui.preferences.EmailPanel;
import com.solvalio.pdfStudio.gui.preferences.FontsPanel;
import com.solvalio.pdfStudio.gui.preferences.GeneralPanel;
import com.solvalio.pdfStudio.gui.preferences.JavaScriptPanel;
import com.solvalio.pdfStudio.gui.preferences.PrintDefaultsPanel;
import com.solvalio.pdfStudio.gui.preferences.RulersGridsPanel;
import com.solvalio.pdfStudio.gui.preferences.ToolbarsPanel;
import com.solvalio.pdfStudio.gui.preferences.TrustedCertificatesPanel;
import com.solvalio.pdfStudio.util.Messages;

import java.awt.CardLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

public class PreferencesDialog extends BaseDialog {
    /**
     * Each field stays null until its getter first runs, and every later call returns that same
     * instance, so code holding a component and the dialog always refer to one object.
     */
    private JPanel mainPanel = null;
    private JPanel categoriesPanel = null;
    private JScrollPane categoriesScroll = null;
    private JList categoryList = null;
    private JPanel pagesPanel = null;
    private JPanel generalPanel = null;
    private JPanel commentsPanel = null;
    private JPanel displayPanel = null;
    private JPanel trustedCertsPanel = null;
    private JPanel applicationPanel = null;
    private JPanel printDefaultsPanel = null;
    private JPanel emailPanel = null;
    private JPanel toolbarsPanel = null;
    private JPanel javaScriptPanel = null;
    private JPanel fontsPanel = null;
    private JPanel rulersPanel = null;
    private JButton cancelButton = null;
    private JButton okButton = null;

    public PreferencesDialog(JFrame owner) {
        super(owner);
        initialize();
    }

    /**
     * This method initializes this dialog
     */
    private void initialize() {
        // Being modal, showing the dialog blocks input to the owner frame until it is closed.
        this.setModal(true);
        this.setResizable(false);
        this.setTitle(Messages.bundle.getString("Preferences"));
        this.setName("PreferencesDialog");
        // This single call builds every panel, page and button through the lazy getters.
        this.setContentPane(getMainPanel());
        // Enter presses OK; getOkButton returns the same button that createButtonBar places in the
        // bar.
        this.getRootPane().setDefaultButton(this.getOkButton());
        // Packing after the content pane is set sizes the fixed dialog to its complete contents.
        pack();
    }

    /**
     * This method initializes CancelButton
     * 
     * @return JButton
     */
    public JButton getCancelButton() {
        if (cancelButton == null) {
            cancelButton = new JButton(PdfMessages.bundle.getString("Cancel"));
        }
        return cancelButton;
    }

    /**
     * Both buttons come from their cached getters, so the bar holds the instances that callers get
     * back from getOkButton and getCancelButton.
     */
    private ButtonBar createButtonBar() {
        ButtonBar bb = ButtonBar.create();
        bb.addButton(getOkButton(), "tag ok");
		bb.addButton(getCancelButton(), "tag cancel");
        return bb;
    }

    /**
     * This method initializes OkButton
     * 
     * @return JButton
     */
    public JButton getOkButton() {
        if (okButton == null) {
            okButton = new JButton(PdfMessages.bundle.getString("OK"));
        }
        return okButton;
    }

    /**
     * This method initializes JPanel
     * 
     * @return JPanel
     */
    public JPanel getMainPanel() {
        if (mainPanel == null) {
            // MigLayout insets are ordered top, left, bottom, right, so the panel has a 10-pixel
            // margin on every side except the bottom, under the button bar.
            mainPanel = new JPanel(new MigLayout("ins 10 10 0 10"));
            // The category column is at least 150 pixels wide; "wrap" after the pages ends the
            // first row, and the button bar spans the full second row.
            mainPanel.add(getCategoriesPanel(), "grow, width 150::");
            mainPanel.add(getPagesPanel(), "grow, wrap");
            mainPanel.add(createButtonBar(), "growx, span");
        }
        return mainPanel;
    }

    /**
     * This method initializes CategoriesPanel
     * 
     * @return JPanel
     */
    public JPanel getCategoriesPanel() {
        if (categoriesPanel == null) {
            categoriesPanel = new JPanel(new MigLayout("fill"));

            // A label over the scrolled list, which grows into the remaining space.
            categoriesPanel.add(new JLabel(Messages.bundle.getString("Categories") + ":"), "growx, wrap");
            categoriesPanel.add(getCategoriesScroll(), "grow");
        }
        return categoriesPanel;
    }

    /**
     * This method initializes the scroll pane containing the Category List
     */
    private JScrollPane getCategoriesScroll() {
        if (categoriesScroll == null) {
            categoriesScroll = new JScrollPane(getCategoryList());
        }
        return categoriesScroll;
    }

    /**
     * This method initializes CategoryList
     * 
     * @return JList
     */
    public JList getCategoryList() {
        if (categoryList == null) {
            // The list starts with an empty model, so setSelectedIndex(0) below selects nothing
            // until items are supplied; with items, single selection lets at most one category be
            // picked at once.
            categoryList = new JList();
            categoryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            categoryList.setSelectedIndex(0);
            // Adds 5 pixels of padding to the left and right of the list entries.
            categoryList.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        }
        return categoryList;
    }

    /**
     * This method initializes PagesPanel
     * 
     * @return JPanel
     */
    public JPanel getPagesPanel() {
        if (pagesPanel == null) {
            // Each page is added under a name that CardLayout uses as its key, so code switching
            // pages must pass these same strings; the first card added, General, is the one shown
            // at start.
            pagesPanel = new JPanel(new CardLayout());
            // Names come from two different bundles, PdfMessages and Messages, and must be looked
            // up in the same bundle wherever cards are switched.
            pagesPanel.add(PdfMessages.bundle.getString("General"), getGeneralPanel());
            pagesPanel.add(PdfMessages.bundle.getString("Comments"), getCommentsPanel());
            pagesPanel.add(Messages.bundle.getString("Display"), getDisplayPanel());
            pagesPanel.add(Messages.bundle.getString("TrustedCertificates"), getTrustedCertsPanel());
            pagesPanel.add(Messages.bundle.getString("Application"), getApplicationPanel());
            pagesPanel.add(Messages.bundle.getString("PrintDefaults"), getPrintDefaultsPanel());
            pagesPanel.add(Messages.bundle.getString("Email"), getEmailPanel());
            pagesPanel.add(Messages.bundle.getString("Toolbars"), getToolbarsPanel());
            // This card key is a fixed string rather than a bundle lookup, so it is the same in
            // every locale.
            pagesPanel.add("JavaScript", getJavaScriptPanel());
            pagesPanel.add(PdfMessages.bundle.getString("Fonts"), getFontsPanel());
            pagesPanel.add(Messages.bundle.getString("RulersGrids"), getRulersPanel());
        }
        return pagesPanel;
    }

    /**
     * This method initializes GeneralPanel
     * 
     * @return JPanel
     */
    public JPanel getGeneralPanel() {
        if (generalPanel == null) {
            // Like every page getter here, this is first called from getPagesPanel while
            // initialize runs, so the page exists before the dialog is shown.
            generalPanel = new GeneralPanel();
        }
        return generalPanel;
    }

    /**
     * This method initializes CommentsPanel
     * 
     * @return JPanel
     */
    public JPanel getCommentsPanel() {
        if (commentsPanel == null) {
            commentsPanel = new CommentsPanel();
        }
        return commentsPanel;
    }

    /**
     * This method initializes ApplicationPanel
     * 
     * @return JPanel
     */
    public JPanel getApplicationPanel() {
        if (applicationPanel == null) {
            applicationPanel = new ApplicationPanel();
        }
        return applicationPanel;
    }

    /**
     * This method initializes DisplayPanel
     * 
     * @return JPanel
     */
    public JPanel getDisplayPanel() {
        if (displayPanel == null) {
            displayPanel = new DisplayPanel();
        }
        return displayPanel;
    }

    /**
     * This method initializes TrustedCertsPanel
     * 
     * @return JPanel
     */
    public JPanel getTrustedCertsPanel() {
        if (trustedCertsPanel == null) {
            // The trusted certificates page is added as the fourth card, after Display.
            trustedCertsPanel = new TrustedCertificatesPanel();
        }
        return trustedCertsPanel;
    }

    /**
     * This method initializes PrintDefaultsPanel
     * 
     * @return JPanel
     */
    public JPanel getPrintDefaultsPanel() {
        if (printDefaultsPanel == null) {
            printDefaultsPanel = new PrintDefaultsPanel();
        }
        return printDefaultsPanel;
    }

    /**
     * This method initializes ToolbarsPanel
     * 
     * @return JPanel
     */
    public JPanel getToolbarsPanel() {
        if (toolbarsPanel == null) {
            toolbarsPanel = new ToolbarsPanel();
        }
        return toolbarsPanel;
    }

    /**
     * This method initializes JavaScriptPanel
     * 
     * @return JPanel
     */
    public JPanel getJavaScriptPanel() {
        if (javaScriptPanel == null) {
            // Shared between the pages panel and any caller through the cached field, so both see
            // one panel.
            javaScriptPanel = new JavaScriptPanel();
        }
        return javaScriptPanel;
    }

    /**
     * This method initializes FontsPanel
     * 
     * @return JPanel
     */
    public JPanel getFontsPanel() {
        if (fontsPanel == null) {
            fontsPanel = new FontsPanel();
        }
        return fontsPanel;
    }

    /**
     * This method initializes RulersPanel
     * 
     * @return JPanel
     */
    public JPanel getRulersPanel() {
        if (rulersPanel == null) {
            rulersPanel = new RulersGridsPanel();
        }
        return rulersPanel;
    }

	/**
	 * This method initializes EmailPanel
	 *
	 * @return JPanel
	 */
	public JPanel getEmailPanel() {
		if (emailPanel == null) {
			// Called from getPagesPanel as the seventh card even though its getter sits last in
			// the class.
			emailPanel = new EmailPanel();
		}
		return emailPanel;
	}

}
