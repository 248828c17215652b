package com.solvalio.pdfStudio.optimize;

import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdfOptimizer.OptSettings;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.registration.RegistrationResult;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

/**
 * Edits an optimizer profile in the optimizer's dialog: setProfile opens the dialog on a saved
 * profile, setLicenses opens it on a new profile with the optimizer's defaults. Save keeps the
 * choices in the profile and writes the profiles; a new profile is named by the user first.
 */
public class OptimizeProfileEditor implements ActionListener {

	private final OptimizeDialog dialog;
	private boolean newProfile = true;
	private OptimizeSettings profile;

	/**
	 * @param owner the component whose window owns the dialog when parent is null
	 * @param parent the window the dialog belongs to
	 */
	public OptimizeProfileEditor(Component owner, Window parent) {
		dialog = OptimizeDialog.create(parent != null ? parent : (owner != null ? SwingUtilities.getWindowAncestor(owner) : null));
		dialog.getAuditButton().setVisible(false);
		dialog.getOptimizeButton().setText(Localizer.bundle.getString("Save")); //$NON-NLS-1$
		dialog.getOptimizeButton().addActionListener(this);
		dialog.getCloseButton().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		});
	}

	/**
	 * @param newProfile true when the profile edited is a new one, to be named on saving
	 */
	public void setNewProfile(boolean newProfile) {
		this.newProfile = newProfile;
	}

	/**
	 * Opens the editor on a new profile with the optimizer's defaults. The editor offers the same
	 * choices whatever the registration.
	 */
	public void setLicenses(RegistrationResult licenses) {
		newProfile = true;
		profile = new OptimizeSettings(null, true, new OptSettings());
		show();
	}

	/**
	 * Opens the editor on a saved profile.
	 */
	public void setProfile(OptimizeSettings profile) {
		this.profile = profile;
		show();
	}

	private void show() {
		dialog.setTitle(newProfile ? LabelBundle.lookup.getString("NewProfile") : profile.getName()); //$NON-NLS-1$
		load(profile.getOptions());
		dialog.pack();
		dialog.setLocationRelativeTo(dialog.getOwner());
		dialog.setVisible(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (newProfile) {
			String name = MessageDialog.promptInput(dialog, LabelBundle.lookup.getString("NewProfile")); //$NON-NLS-1$
			if (ColorUtil.isEmpty(name)) {
				return;
			}
			profile.setName(name);
			OptimizerProfiles.getProfiles().add(profile);
			newProfile = false;
		}
		store(profile.getOptions());
		OptimizerProfiles.save();
		dialog.dispose();
	}

	private void load(OptSettings options) {
		dialog.getFlattenLayersBox().setSelected(options.isFlattenLayers());
		dialog.getMergeImagesBox().setSelected(options.isMergeDuplicateImages());
		dialog.getMergeFontsBox().setSelected(options.isMergeDuplicateFonts());
		dialog.getAlternateImagesBox().setSelected(options.isDiscardAltImages());
		dialog.getLinksBox().setSelected(options.isDiscardLinks());
		dialog.getCommentsBox().setSelected(options.isDiscardAnnotations());
		dialog.getFlattenCommentsBox().setSelected(options.isFlattenAnnotations());
		dialog.getBookmarksBox().setSelected(options.isDiscardBookmarks());
		dialog.getDocumentInfoBox().setSelected(options.isDiscardDocumentInfo());
		dialog.getAttachmentsBox().setSelected(options.isDiscardFileAttachments());
		dialog.getFormFieldsBox().setSelected(options.isDiscardFormFields());
		dialog.getFlattenFieldsBox().setSelected(options.isFlattenFormFields());
		dialog.getJavaScriptBox().setSelected(options.isDiscardJSActions());
		dialog.getThumbnailsBox().setSelected(options.isDiscardPageThumbnails());
		dialog.getAdvancedMetadataBox().setSelected(options.isDiscardXMPData());
		dialog.getUnusedResourcesBox().setSelected(options.isDiscardUnusedResources());
		dialog.getConvertFastWebViewBox().setSelected(options.isLinearize());
		dialog.getClearSignaturesBox().setSelected(options.isClearSignatures());
	}

	private void store(OptSettings options) {
		options.setFlattenLayers(dialog.getFlattenLayersBox().isSelected());
		options.setMergeDuplicateImages(dialog.getMergeImagesBox().isSelected());
		options.setMergeDuplicateFonts(dialog.getMergeFontsBox().isSelected());
		options.setDiscardAltImages(dialog.getAlternateImagesBox().isSelected());
		options.setDiscardLinks(dialog.getLinksBox().isSelected());
		options.setDiscardAnnotations(dialog.getCommentsBox().isSelected());
		options.setFlattenAnnotations(dialog.getFlattenCommentsBox().isSelected());
		options.setDiscardBookmarks(dialog.getBookmarksBox().isSelected());
		options.setDiscardDocumentInfo(dialog.getDocumentInfoBox().isSelected());
		options.setDiscardFileAttachments(dialog.getAttachmentsBox().isSelected());
		options.setDiscardFormFields(dialog.getFormFieldsBox().isSelected());
		options.setFlattenFormFields(dialog.getFlattenFieldsBox().isSelected());
		options.setDiscardJSActions(dialog.getJavaScriptBox().isSelected());
		options.setDiscardPageThumbnails(dialog.getThumbnailsBox().isSelected());
		options.setDiscardXMPData(dialog.getAdvancedMetadataBox().isSelected());
		options.setDiscardUnusedResources(dialog.getUnusedResourcesBox().isSelected());
		options.setLinearize(dialog.getConvertFastWebViewBox().isSelected());
		options.setClearSignatures(dialog.getClearSignaturesBox().isSelected());
	}
}
