/*
 * Binds the scan-fixing options in an OcrDialog to FixScanOperation profiles. loadValues copies a
 * profile's OCR, optimize, deskew, noise, despeckle and page-range settings into the dialog's
 * controls, and saveValues copies them back out. The constructor wires listeners that keep the
 * apply button in step with the checkboxes and pick a default optimizer when optimizing is turned
 * on. It also swaps in a page-range model whose entries are keys rather than display text.
 * controls is assigned before the listeners and the range editor are created because both read it.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.document.graphics.OcrLanguage;
import com.solvalio.document.graphics.OcrLanguages;
import com.solvalio.pdf.ui.ListLabelRenderer;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdfStudio.optimize.OptimizeSettings;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

public class PageOptionsPanel extends ProfileSettingsPanel {
	private StudioApp owner;
	/**
	 * Holds every widget this panel reads and writes.
	 */
	private OcrDialog controls;
	private PageRangeEditor pageRangeInput;

	public PageOptionsPanel(StudioApp owner, OcrDialog ocrDialog) {
		super(ocrDialog.getModePanel(), FixScanProfiles.getProfiles());
		this.owner = owner;
		this.controls = ocrDialog;
		// Runs after owner and controls are assigned, since the listeners it installs dereference
		// controls.
		installListeners();

		pageRangeInput = new PageRangeEditor(controls.getPagesPanel(), null) {
			@Override
			protected void initModel() {
				// values and suffixes are parallel arrays: the combo box model holds the keys and
				// the renderer shows the text at the same index, so both must keep the same order
				// and length.
				String[] values = new String[] { "PageAll", "PageCurrent", "PageRange", "PageEven", "PageOdd" };
				String[] suffixes = new String[] { ALL_TEXT, CURRENT_TEXT, RANGE_SUFFIX, EVEN_TEXT, ODD_TEXT };
				PageOptionsPanel.this.controls.getPagesPanel().getRangeCombo().setModel(new DefaultComboBoxModel<>(values));
				PageOptionsPanel.this.controls.getPagesPanel().getRangeCombo().setRenderer(new ListLabelRenderer(Arrays.asList(values), Arrays.asList(suffixes)));
			}
		};
		initValues();

		// Any checkbox toggle re-evaluates the apply button, because at least one operation must
		// be checked for it to be enabled.
		controls.getPerformOcrBox().addActionListener(e -> updateApplyEnabled());
		controls.getOptimizeBox().addActionListener(e -> updateApplyEnabled());
		controls.getDeskewBox().addActionListener(e -> updateApplyEnabled());
		controls.getReduceNoiseBox().addActionListener(e -> updateApplyEnabled());
		controls.getDespeckleBox().addActionListener(e -> updateApplyEnabled());
	}

	@Override
	public void installListeners() {
		super.installListeners();

		controls.getOptimizeBox().addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent event) {
				// Acts only when the optimize box is selected and no optimizer is chosen yet;
				// otherwise the user's choice is left alone.
				if (!controls.getOptimizeBox().isSelected() || !ColorUtil.isEmpty(controls.getOptimizerBox().getSelectedItem())) {
					return;
				}

				// See if we can find a good optimizer
				int idx = 0;
				// Scans the model for the entry whose name equals the localized Balanced label; if
				// none matches, idx stays at its start value of 0.
				int size = controls.getOptimizerBox().getModel().getSize();
				for (int i = 0; i < size; i++) {
					// Balanced
					if (((OptimizeSettings) controls.getOptimizerBox().getModel().getElementAt(i)).getName().equals(LabelBundle.lookup.getString("Balanced"))) {
						idx = i;
						break;
					}
				}

				// Because idx starts at 0, this falls back to the first optimizer when no Balanced
				// entry exists and does nothing only for an empty model: size 3 with no match
				// selects index 0, while size 0 skips.
				if (idx < size) {
					controls.getOptimizerBox().setSelectedIndex(idx);
				}
			}
		});

	}

	@Override
	public void saveValues(Object operation) {
		FixScanOperation fixScanOperation = (FixScanOperation) operation;

		fixScanOperation.setOcr(controls.getPerformOcrBox().isSelected());
		OcrLanguage ocrProfile = (OcrLanguage) controls.getLanguageBox().getSelectedItem();

		if (ocrProfile != null) {
			String language = ocrProfile.getCode();
			// When an OCR option is configured, the language code is passed through
			// OcrLanguages.resolve together with it before being stored; otherwise the raw code is
			// kept.
			if (owner.settings().getOcrOption() != null) {
				language = OcrLanguages.resolve(language, owner.settings().getOcrOption());
			}

			fixScanOperation.setOcrLang(language);
		}
		fixScanOperation.setOptimize(controls.getOptimizeBox().isSelected());
		fixScanOperation.setDeskew(controls.getDeskewBox().isSelected());
		fixScanOperation.setReduceNoise(controls.getReduceNoiseBox().isSelected());
		fixScanOperation.setReduceNoiseLevel(((Number) controls.getLevelSpinner().getValue()).intValue());
		fixScanOperation.setDespeckle(controls.getDespeckleBox().isSelected());
		fixScanOperation.setDespeckleLevel(((Number) controls.getSecondLevelSpinner().getValue()).intValue());
		// Stores the model's key, such as PageRange, not the rendered label, because the combo box
		// model holds the keys set in initModel.
		fixScanOperation.setPageChoice(controls.getPagesPanel().getRangeCombo().getSelectedItem().toString());
		// The custom range text is saved even when the choice is not PageRange, so it survives
		// switching between choices.
		fixScanOperation.setCustomPageRange(controls.getPagesPanel().getRangeField().getText());
		OptimizeSettings optimizeProfile = (OptimizeSettings) controls.getOptimizerBox().getSelectedItem();
		// Only a chosen optimizer's name is stored; with none selected, the operation keeps
		// whatever optimize profile it already had.
		if (optimizeProfile != null) {
			fixScanOperation.setOptimizeProfile(optimizeProfile.getName());
		}
		fixScanOperation.setRotateAfterOCR(controls.getRotatePageBox().isSelected());
		fixScanOperation.setDiscardInvText(controls.getDiscardTextBox().isSelected());
	}

	@Override
	public void loadValues(Object operation) {
		FixScanOperation fixScanOperation = (FixScanOperation) operation;

		controls.getPerformOcrBox().setSelected(fixScanOperation.isOcr());
		if (fixScanOperation.getOcrLang() != null) {
			// Selection relies on the combo box matching this value against its entries; a null
			// code leaves the current language as it is.
			controls.getLanguageBox().setSelectedItem(new OcrLanguage("", fixScanOperation.getOcrLang()));
		}
		controls.getOptimizeBox().setSelected(fixScanOperation.isOptimize());

		// Find the optimizer by name
		for (int i = 0; i < controls.getOptimizerBox().getItemCount(); i++) {
			// Matches the optimizer by name and stops at the first hit; if none matches, the
			// current selection stays.
			if (ColorUtil.isEqual(((OptimizeSettings) controls.getOptimizerBox().getItemAt(i)).getName(), fixScanOperation.getOptimizeProfile())) {
				controls.getOptimizerBox().setSelectedIndex(i);
				break;
			}
		}

		if (fixScanOperation.getOptimizeProfile() != null) {
			controls.getOptimizerBox().setSelectedItem(fixScanOperation.getOptimizeProfile());
		}
		controls.getDeskewBox().setSelected(fixScanOperation.isDeskew());
		controls.getReduceNoiseBox().setSelected(fixScanOperation.isReduceNoise());
		controls.getLevelSpinner().setValue(fixScanOperation.getReduceNoiseLevel());
		controls.getDespeckleBox().setSelected(fixScanOperation.isDespeckle());
		controls.getSecondLevelSpinner().setValue(fixScanOperation.getDespeckleLevel());
		controls.getRotatePageBox().setSelected(fixScanOperation.isRotateAfterOCR());
		controls.getDiscardTextBox().setSelected(fixScanOperation.isDiscardInvText());
		// Restores both the custom range text and the chosen key in one call, after the other
		// controls have been set.
		pageRangeInput.setRange(fixScanOperation.getCustomPageRange(), fixScanOperation.getPageChoice());

		// Recomputed here because setting the checkboxes programmatically above does not fire
		// their action listeners, which respond only to user actions.
		updateApplyEnabled();
	}

	@Override
	public ProfileItem createItem(String name, boolean preset) {
		// Every profile this panel creates is a FixScanOperation, which is what saveValues and
		// loadValues cast their argument to.
		return new FixScanOperation(name, preset);
	}

	@Override
	protected void updateTitle(boolean preset) {
		// Nothing to do for this panel
	}

	void updateApplyEnabled() {
		// Enabled when at least one of the five operations is checked; for example, only deskew
		// checked gives true.
		boolean enabled = controls.getPerformOcrBox().isSelected() || controls.getOptimizeBox().isSelected() || controls.getDeskewBox().isSelected() || controls.getReduceNoiseBox().isSelected()
				|| controls.getDespeckleBox().isSelected();

		// Optimizing needs a chosen optimizer: optimize checked with selected index -1 disables
		// apply even if other boxes are checked.
		if (controls.getOptimizeBox().isSelected() && controls.getOptimizerBox().getSelectedIndex() < 0) {
			enabled = false;
		}

		controls.getApplyButton().setEnabled(enabled);
	}
}
