package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.GoToAction;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.Localizer.AnnotationStrings;
import com.solvalio.pdfStudio.util.LabelBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Binds a ViewSettingsPanel to one document. Controls are filled from the document on
 * construction, and written back only by applyInitialView.
 */
public class InitialViewController {
	private ViewSettingsPanel optionsPanel = null;
	private PdfDocumentReader document = null;
	/**
	 * Only the listeners from addChangeListeners set this to true. Nothing in this class resets it
	 * to false.
	 */
	private boolean modified = false;

	/**
	 * Controller for {@link ViewSettingsPanel}, handles listening to controls and applying changes made to the opened pdf.
	 */
	public InitialViewController(ViewSettingsPanel optionsPanel, PdfDocumentReader document) {
		this.optionsPanel = optionsPanel;
		this.document = document;
		// This runs before addChangeListeners can be called, so setting the initial selections and
		// page value does not mark the controller modified.
		populateControls();
	}

	/**
	 * Initializes the view for the {@link ViewSettingsPanel}
	 */
	private void populateControls() {
		// Populate Page Mode
		optionsPanel.getPageModeCombo().setModel(new DefaultComboBoxModel<>(PageNumbers.pageModeItems()));

		// Populate PageLayout
		optionsPanel.getPageLayoutCombo().setModel(new DefaultComboBoxModel<>(PageNumbers.pageLayoutItems()));
		String pageLayout = PageNumbers.pageLayoutLabel(document.getPageLayout());
		// A null label means the document's value has no matching item, and the combo keeps its
		// default selection.
		if (pageLayout != null) {
			optionsPanel.getPageLayoutCombo().setSelectedItem(pageLayout);
		}

		// Populate Magnification
		optionsPanel.getMagnificationCombo().setModel(new DefaultComboBoxModel<>(PageNumbers.magnificationItems()));
		String magStr = PageNumbers.magnificationLabel(document.getInitialZoom());
		if (magStr != null) {
			optionsPanel.getMagnificationCombo().setSelectedItem(magStr);
		}

		// Populate Open Page
		String page = getInitialPage();

		// getInitialPage always returns a decimal number, so this parse cannot fail.
		optionsPanel.getOpenPageField().setValue(Integer.valueOf(page));

		// Populate Page Count
		optionsPanel.getHintLabel().setText(AnnotationStrings.getString("of") + " " + document.getPageCount());
	}

	/**
	 * Adds listeners to watch for modification to the document
	 */
	public void addChangeListeners() {
		optionsPanel.getPageModeCombo().addActionListener(ae -> modified = true);
		optionsPanel.getPageLayoutCombo().addActionListener(ae -> modified = true);
		optionsPanel.getMagnificationCombo().addActionListener(ae -> modified = true);

		optionsPanel.getOpenPageField().getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				modified = true;
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				modified = true;
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				modified = true;
			}
		});
	}

	/**
	 * Applies the settings that are in the {@link ViewSettingsPanel} to the open document
	 * 
	 * @return True if the document was successfully updated
	 */
	public boolean applyInitialView() {
		try {
			String pageLayout = PageNumbers.pageLayoutValue(optionsPanel.getPageLayoutCombo().getSelectedItem());
			String mag = PageNumbers.magnificationValue(optionsPanel.getMagnificationCombo().getSelectedItem());
			int pageIndex = getOpenPageIndex();

			// If this throws, the open page and magnification are not written and false is
			// returned.
			document.setPageLayout(pageLayout);

			// Page Index and Magnification
			document.setInitialView(pageIndex, mag);
		} catch (PDFException ex) {
			MessageDialog.showErrorWithException(optionsPanel, LabelBundle.lookup.getString("InitialView"), ex.getMessage(), ex);
			return false;
		}

		return true;
	}

	/**
	 * 
	 * @return The page mode from the page mode combo box
	 */
	public String getSelectedPanelMode() {
		return PageNumbers.pageModeValue(optionsPanel.getPageModeCombo().getSelectedItem());
	}

	/**
	 * 
	 * @return The 1-based page number the document opens to, 1 if the open action has no destination
	 */
	private String getInitialPage() {
		int pageNum = 1;

		// get page number from Open Action
		if (document.getOpenAction() instanceof GoToAction && ((GoToAction) document.getOpenAction()).getPage() != null) {
			// Destination indexes are 0-based and the field is 1-based. Index 0 shows as "1".
			pageNum = ((GoToAction) document.getOpenAction()).getPage().getPageIndex() + 1;
		}

		return String.valueOf(pageNum);
	}

	/**
	 * Gets the page index from the field in the {@link ViewSettingsPanel}
	 * 
	 * @return integer index from the field
	 */
	private int getOpenPageIndex() {
		// get page number from field
		int pIdx = ColorUtil.toInt(optionsPanel.getOpenPageField().getValue());

		// validate page number
		if (pIdx > document.getPageCount()) {
			// Clamps to the last page. With 10 pages, an entry of 15 becomes 10, which is index 9.
			pIdx = document.getPageCount();
		}

		// Converts to 0-based, and sends 0 or negative entries to the first page. An entry of 3
		// gives 2.
		return pIdx > 0 ? pIdx - 1 : 0;
	}

	/**
	 * Enables or disables the controls
	 */
	void setControlsEnabled(boolean enabled) {
		optionsPanel.getPageModeCombo().setEnabled(enabled);
		optionsPanel.getPageLayoutCombo().setEnabled(enabled);
		optionsPanel.getMagnificationCombo().setEnabled(enabled);
		// The text field is made read-only rather than disabled.
		optionsPanel.getOpenPageField().setEditable(enabled);
	}

	/**
	 * 
	 * @return True if document is modified
	 */
	public boolean isModified() {
		return modified;
	}
}
