/*
 * A modal dialog for importing images as pages: a file list of image files, a Preferences button,
 * and a Start/Close button bar. The constructor stores the settings before initLayout runs,
 * because building the file list reads the settings for its starting folder. Every part is created
 * lazily by its getter on first call and reused afterwards, so the instance placed in the layout
 * is the same one callers get later, for example to attach listeners to the Start button.
 */
package com.solvalio.pdfStudio.gui;

import javax.swing.JButton;
import javax.swing.JPanel;

import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdfStudio.ui2.FileListPanel;
import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.pdfStudio.util.DocumentImporter;
import com.solvalio.pdfStudio.util.LabelBundle;

import net.miginfocom.swing.MigLayout;

public class ImportImagesDialog extends BaseDialog {
	private static final long serialVersionUID = 1L;
	private JPanel contentPanel = null;
	private JButton preferencesButton = null;
	private JButton startButton = null;
	private JButton closeButton = null;
	private FileListPanel imagePanel;
	private AppSettings product;

	/**
	 * The image list starts browsing in the last image import folder of the settings.
	 */
	public ImportImagesDialog(StudioMenuBar owner, AppSettings product) {
		super(owner);
		this.product = product;
		initLayout();
	}

	/**
	 * This method initializes the dialog
	 */
	private void initLayout() {

		// setModal must come before the dialog is shown, so it is set here, before pack sizes it.
		this.setModal(true);
		this.setContentPane(getContentPanel());
		this.setTitle(LabelBundle.lookup.getString("ImportImagesasPages")); //$NON-NLS-1$
		// getStartButton returns the instance already placed in the button bar by getContentPanel,
		// so Enter triggers that visible button.
		getRootPane().setDefaultButton(getStartButton());
		pack();
	}

	/**
	 * This method initializes contentPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getContentPanel() {
		if (contentPanel == null) {
			contentPanel = new JPanel(new MigLayout("fill")); //$NON-NLS-1$
			// The list grows to fill the dialog, but its height is capped at 350 pixels times the
			// platform scale factor; a factor of 2.0 gives "hmax 700".
			contentPanel.add(getImagePanel().getComponent(), "grow, hmax " + (int) (350.0 * Platform.getScaleFactor()) + ", wrap"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// "split 2" puts the Preferences button and the button bar in one cell on the row
			// below the list.
			contentPanel.add(getPreferencesButton(), "split 2"); //$NON-NLS-1$
			contentPanel.add(buildButtonBar(), "growx"); //$NON-NLS-1$
		}
		return contentPanel;
	}
	
	private ButtonBar buildButtonBar() {
		ButtonBar buttonBar = ButtonBar.create();
		buttonBar.addButton(getStartButton(), "tag ok"); //$NON-NLS-1$
		buttonBar.addButton(getCloseButton(), "tag cancel"); //$NON-NLS-1$

		return buttonBar;
	}
	
	/**
	 * @return the preferencesButton
	 */
	public JButton getPreferencesButton() {
		if (preferencesButton == null) {
			preferencesButton = new JButton(LabelBundle.lookup.getString("Preferences")); //$NON-NLS-1$
		}
		return preferencesButton;
	}

	/**
	 * This method initializes startButton
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getStartButton() {
		if (startButton == null) {
			startButton = new JButton(LabelBundle.lookup.getString("Start") + "..."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return startButton;
	}

	/**
	 * This method initializes closeButton
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getCloseButton() {
		if (closeButton == null) {
			closeButton = new JButton(Localizer.AnnotationStrings.getString("Close")); //$NON-NLS-1$
		}
		return closeButton;
	}

	public FileListPanel getImagePanel() {
		if (imagePanel == null){
			// The same image filter array supplies both the list of filters and the default
			// filter, which is its first entry.
			imagePanel = new PdfFileChooser(this, product, DocumentImporter.getImageFilters(true), DocumentImporter.getImageFilters(true)[0], true, product.getLastImportSource());
		}
		return imagePanel;
	}
}
