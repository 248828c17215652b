/*
 * Binds the page count combo and the grid controls of the options dialog to the stored ruler and
 * grid settings. The constructor fills the combo with the choices 1 and 2. loadSettings selects
 * the stored count and copies grid values into the spinners and color chooser. saveSettings builds
 * fresh RulerSettings and GridSettings from the form, stores them, and has the controller apply
 * the view mode and style to all documents.
 */
package com.solvalio.pdfStudioViewer.options;

import com.solvalio.notes.GridSettings;
import com.solvalio.notes.RulerSettings;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.StringTables;
import com.solvalio.pdf.ui.ListLabelRenderer;
import com.solvalio.pdfStudio.gui.conversion.PreferencesPanelBase;
import com.solvalio.pdfStudio.gui.conversion.RulersPanel;
import com.solvalio.pdfStudioViewer.controller.PreferencesDialog2;
import com.solvalio.pdfStudioViewer.controller.ViewerController;

import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

/**
 * <code>PageLayoutOptionsPanel</code> controls the page view settings on the Options dialog.
 */
public class PageLayoutOptionsPanel extends PreferencesPanelBase {

	private RulersPanel widgets;

	public PageLayoutOptionsPanel(PreferencesDialog2 dlg, ViewerController controller) {
		super(dlg, controller);
		widgets = (RulersPanel) dlg.getRulersPanel();
		
		populateChoices();
	}

	private void populateChoices() {

		// Items are Integer values; the renderer shows StringTables.pageLayoutLabels for them by
		// position.
		Vector<Integer> v = new Vector<Integer>();
		v.add(1);
		v.add(2);

		widgets.getPageCountCombo().setModel(new DefaultComboBoxModel<Integer>(v));
		widgets.getPageCountCombo().setRenderer(new ListLabelRenderer(v, StringTables.pageLayoutLabels));

	}

	@Override
	public void loadSettings() {
		// Without stored ruler settings the count defaults to 1.
		widgets.getPageCountCombo().setSelectedItem(
				getPreferences().getRulerSettings() != null ? getPreferences().getRulerSettings().getUnits() : 1);
		
		GridSettings s = getPreferences().getGridSettings();
		if (s == null) {
			// Without stored grid settings the form shows a new GridSettings's defaults.
			s = new GridSettings();
		}

		applyFormValues(s);
	}

	@Override
	public void saveSettings() {
		if (!loaded)
			return;

		// The selected count feeds the ruler settings, the view mode of all documents, and the
		// grid units set in readFormValues.
		getPreferences().setRulerSettings(new RulerSettings(ColorUtil.toInt(widgets.getPageCountCombo().getSelectedItem())));
		getController().setAllViewMode(ColorUtil.toInt(widgets.getPageCountCombo().getSelectedItem()));
			
		GridSettings s = readFormValues();
		getPreferences().setGridSettings(s);

		getController().applyStyleToAll();
	}

	/**
	 * Builds a new GridSettings from the form, so any field the form does not set keeps the value
	 * a new GridSettings starts with.
	 */
	private GridSettings readFormValues() {
		GridSettings s = new GridSettings();
		s.setColor(widgets.getColorChooser().getColor());
		s.setHorizontalSpacing((Double) widgets.getSpacingXSpinner().getValue());
		s.setVerticalSpacing((Double) widgets.getSpacingYSpinner().getValue());
		s.setLeftOffset((Double) widgets.getOffsetXSpinner().getValue());
		s.setTopOffset((Double) widgets.getOffsetYSpinner().getValue());
		s.setSubdivisions((Integer) widgets.getSnapCountSpinner().getValue());
		s.setUnits((Integer) widgets.getPageCountCombo().getSelectedItem());
		
		return s;
	}

	/**
	 * Units are not written back here; loadSettings selects the count from the ruler settings
	 * instead.
	 */
	private void applyFormValues(GridSettings s) {
		widgets.getColorChooser().setColor(s.getColor());
		widgets.getSpacingXSpinner().setValue(s.getHorizontalSpacing());
		widgets.getSpacingYSpinner().setValue(s.getVerticalSpacing());
		widgets.getOffsetXSpinner().setValue(s.getLeftOffset());
		widgets.getOffsetYSpinner().setValue(s.getTopOffset());
		widgets.getSnapCountSpinner().setValue(s.getSubdivisions());
	}

}
