/*
 * Fills the PDF/A and PDF/X combos of the window's shared PdfOptionsControls and copies
 * AppSettings values to and from them. Each policy combo holds Integer codes with a
 * ListLabelRenderer built from a parallel label list, so loading selects a stored code directly
 * and saving turns the selection back into an int. The output-profile combo holds the
 * OutputProfile objects from OutputProfile.getProfiles(), sorted by their text; a profile is saved
 * by its toString and found again on load by map key. saveSettings does nothing until the
 * inherited loaded flag is set.
 */
package com.solvalio.pdfStudio.gui.conversion;

import com.solvalio.color.icc.profiles.OutputProfile;
import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.ui.ListLabelRenderer;
import com.solvalio.pdfStudio.gui.StudioWindow;
import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudioViewer.controller.PreferencesDialog2;
import com.solvalio.pdfStudioViewer.controller.ViewerController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

public class PdfExportOptionsPanel extends PreferencesPanelBase {
	private PdfOptionsControls optionsControls;
	
	public PdfExportOptionsPanel(PreferencesDialog2 owner, ViewerController controller) {
		super(owner, controller);
		// The owner is cast to StudioWindow, so this panel needs that window type as owner.
		optionsControls = (PdfOptionsControls) ((StudioWindow) owner).getPdfOptionsControls();
	}
	
	@Override
	public void loadSettings() {
		// Value and label lists are kept in matching order, so reordering one without the other
		// pairs a code with the wrong label; the same three codes and labels are built again below
		// for the PDF/X invalid-annotation combo.
		Vector<Integer> unsupportedAnnotsValues = new Vector<Integer>();
		unsupportedAnnotsValues.add(0);
		unsupportedAnnotsValues.add(3);
		unsupportedAnnotsValues.add(1);
		
		Vector<String> unsupportedAnnotsLabels = new Vector<String>();
		unsupportedAnnotsLabels.add(Messages.getString("Delete"));
		unsupportedAnnotsLabels.add(Messages.getString("Flatten"));
		unsupportedAnnotsLabels.add(LabelBundle.PropertyStrings.getString("Warn"));
		
		optionsControls.getPdfaUnsupportedAnnotsCombo().setModel(new DefaultComboBoxModel<Integer>(unsupportedAnnotsValues));
		optionsControls.getPdfaUnsupportedAnnotsCombo().setRenderer(new ListLabelRenderer(unsupportedAnnotsValues, unsupportedAnnotsLabels));
		
		Vector<Integer> transparencyValues = new Vector<Integer>();
		transparencyValues.add(2);
		transparencyValues.add(1);
		
		Vector<String> transparencyLabels = new Vector<String>();
		transparencyLabels.add(LabelBundle.PropertyStrings.getString("Opaque"));
		transparencyLabels.add(LabelBundle.PropertyStrings.getString("Warn"));
		
		optionsControls.getPdfaTransparencyCombo().setModel(new DefaultComboBoxModel<Integer>(transparencyValues));
		optionsControls.getPdfaTransparencyCombo().setRenderer(new ListLabelRenderer(transparencyValues, transparencyLabels));
		
		Vector<Integer> embeddedFilesValues = new Vector<Integer>();
		embeddedFilesValues.add(0);
		embeddedFilesValues.add(1);
		
		Vector<String> embeddedFilesLabels = new Vector<String>();
		embeddedFilesLabels.add(Messages.getString("Delete"));
		embeddedFilesLabels.add(LabelBundle.PropertyStrings.getString("Warn"));
		
		// The PDF/A and PDF/X embedded-file combos offer the same two codes with the same labels.
		optionsControls.getPdfaEmbeddedFilesCombo().setModel(new DefaultComboBoxModel<Integer>(embeddedFilesValues));
		optionsControls.getPdfxEmbeddedFilesCombo().setModel(new DefaultComboBoxModel<Integer>(embeddedFilesValues));
		optionsControls.getPdfaEmbeddedFilesCombo().setRenderer(new ListLabelRenderer(embeddedFilesValues, embeddedFilesLabels));
		optionsControls.getPdfxEmbeddedFilesCombo().setRenderer(new ListLabelRenderer(embeddedFilesValues, embeddedFilesLabels));
		
		Vector<Integer> invalidAnnotsValues = new Vector<Integer>();
		invalidAnnotsValues.add(0);
		invalidAnnotsValues.add(3);
		invalidAnnotsValues.add(1);
		
		Vector<String> invalidAnnotsLabels = new Vector<String>();
		invalidAnnotsLabels.add(Messages.getString("Delete"));
		invalidAnnotsLabels.add(Messages.getString("Flatten"));
		invalidAnnotsLabels.add(LabelBundle.PropertyStrings.getString("Warn"));
		
		optionsControls.getPdfxInvalidAnnotsCombo().setModel(new DefaultComboBoxModel<Integer>(invalidAnnotsValues));
		optionsControls.getPdfxInvalidAnnotsCombo().setRenderer(new ListLabelRenderer(invalidAnnotsValues, invalidAnnotsLabels));
		
		// Same codes and labels as the PDF/A transparency combo, built from arrays instead of
		// vectors.
		Integer vTransparencyValues[] = {2, 1};
		String vTransparencyLabels[] = {LabelBundle.PropertyStrings.getString("Opaque"), LabelBundle.PropertyStrings.getString("Warn")}; 

		optionsControls.getPdfxTransparencyCombo().setModel(new DefaultComboBoxModel<Integer>(vTransparencyValues));
		optionsControls.getPdfxTransparencyCombo().setRenderer(new ListLabelRenderer(Arrays.asList(vTransparencyValues), Arrays.asList(vTransparencyLabels)));
		
		// Code 1 is shown as JPEG and code 4 as FLATE.
		Integer vIamgeCompressionValues[] = {1, 4};
		String vImageCompressionLabels[] = {"JPEG", "FLATE"}; //$NON-NLS-1$ //$NON-NLS-2$
		
		optionsControls.getPdfxImageCompressionCombo().setModel(new DefaultComboBoxModel<Integer> (vIamgeCompressionValues));
		optionsControls.getPdfxImageCompressionCombo().setRenderer(new ListLabelRenderer (Arrays.asList (vIamgeCompressionValues), Arrays.asList (vImageCompressionLabels)));
		
		Map<String, OutputProfile> mapping = OutputProfile.getProfiles();
		List<OutputProfile> l = new ArrayList<OutputProfile>(mapping.values());

		// Sorting by toString lists the profiles alphabetically by their display text, since the
		// combo shows toString.
		l.sort(new Comparator<OutputProfile>() {
			@Override
			public int compare(OutputProfile b1, OutputProfile b2) {
				return b1.toString().compareTo(b2.toString());
			}
		});

		optionsControls.getPdfxOutputProfileCombo().setModel(new DefaultComboBoxModel<Object>(l.toArray()));
		
		optionsControls.getPdfaSaveCheckBox().setSelected(getSettings().isPdfaSave());
		optionsControls.getPdfaRetainCheckBox().setSelected(getSettings().isPdfaRetain());
		optionsControls.getPdfaShowPreConvertCheckBox().setSelected(getSettings().isPdfaShowPreConvert());
		// A stored code that is not in a non-editable combo's model is not selected, so the combo
		// keeps its model's first entry.
		optionsControls.getPdfaUnsupportedAnnotsCombo().setSelectedItem(getSettings().getPdfaUnsupportedAnnots());
		optionsControls.getPdfaTransparencyCombo().setSelectedItem(getSettings().getPdfaTransparency());
		optionsControls.getPdfaEmbeddedFilesCombo().setSelectedItem(getSettings().getPdfaEmbeddedFiles());
		
		optionsControls.getPdfxInvalidAnnotsCombo().setSelectedItem(getSettings().getPdfxInvalidAnnots());
		optionsControls.getPdfxTransparencyCombo().setSelectedItem(getSettings().getPdfxTransparency());
		optionsControls.getPdfxImageCompressionCombo().setSelectedItem(getSettings().getPdfxImageCompression());
		optionsControls.getPdfxEmbeddedFilesCombo().setSelectedItem(getSettings().getPdfxEmbeddedFiles());
		
		// A null or unknown profile name leaves the combo on its first entry, the alphabetically
		// smallest profile.
		String outputProfile = getSettings().getPdfxOutputProfile();
		if (outputProfile != null) {
			OutputProfile profile = (OutputProfile) OutputProfile.getProfiles().get(outputProfile);
			if (profile != null) {
				optionsControls.getPdfxOutputProfileCombo().setSelectedItem(profile);
			}
		}
	}

	@Override
	public void saveSettings() {
		// Writes nothing unless the inherited loaded flag is set, so controls that were never
		// filled cannot overwrite stored values.
		if (!loaded) {
			return;
		}
		getSettings().setPdfaSave (optionsControls.getPdfaSaveCheckBox().isSelected());
		getSettings().setPdfaRetain (optionsControls.getPdfaRetainCheckBox().isSelected());
		getSettings().setPdfaShowPreConvert (optionsControls.getPdfaShowPreConvertCheckBox().isSelected());
		getSettings().setPdfaUnsupportedAnnots (ColorUtil.toInt(optionsControls.getPdfaUnsupportedAnnotsCombo().getSelectedItem()));
		getSettings().setPdfaTransparency (ColorUtil.toInt(optionsControls.getPdfaTransparencyCombo().getSelectedItem()));
		getSettings().setPdfaEmbeddedFiles (ColorUtil.toInt(optionsControls.getPdfaEmbeddedFilesCombo().getSelectedItem()));
		
		getSettings().setPdfxInvalidAnnots (ColorUtil.toInt(optionsControls.getPdfxInvalidAnnotsCombo().getSelectedItem()));
		getSettings().setPdfxTransparency ((Integer) optionsControls.getPdfxTransparencyCombo().getSelectedItem());
		getSettings().setPdfxImageCompression ((Integer)optionsControls.getPdfxImageCompressionCombo().getSelectedItem());
		
		// The profile's toString must equal its key in getProfiles() for loadSettings to find it
		// again; with nothing selected the previously stored name is kept.
		Object selectedItem = optionsControls.getPdfxOutputProfileCombo().getSelectedItem();
		if (selectedItem != null) {
			getSettings().setPdfxOutputProfile(selectedItem.toString());
		}
		getSettings().setPdfxEmbeddedFiles (ColorUtil.toInt(optionsControls.getPdfxEmbeddedFilesCombo().getSelectedItem()));
	}

	/**
	 * Return the settings for display in this panel.
	 */
	public AppSettings getSettings() {
		return (AppSettings) getPreferences();
	}

}
