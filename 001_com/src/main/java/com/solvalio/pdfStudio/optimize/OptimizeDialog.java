/*
 * Builds and runs the optimizer dialog: a banner with a profile combo and a Current Document box,
 * tabs of image-processing and advanced checkboxes, an Audit button and Optimize/Close buttons.
 * Each widget is made lazily by its getter on first call, so the calls in createContentPane and
 * the panel getters decide when they are built. load copies an OptimizeSettings into the boxes and
 * the image panel, and store copies them back; the combo listener, selectChoice and setSettings
 * call load, and the Optimize button calls store. Only the public two-argument constructor runs
 * initController, so only those dialogs get the combo and button listeners. With a controller set,
 * setSettings and setDefaultSettings can open the dialog through openForDocument, and OK then
 * saves the profile and may send the controller a CustomOptimize command.
 */
package com.solvalio.pdfStudio.optimize;

import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdf.ui.PopupLabel;
import com.solvalio.pdfOptimizer.OptSettings;
import com.solvalio.pdfStudio.gui.BannerPanel;
import com.solvalio.pdfStudio.gui.ProfileChoice;
import com.solvalio.pdfStudio.gui.ProfileItem;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import net.miginfocom.swing.MigLayout;

public class OptimizeDialog extends BaseDialog {
	/**
	 * MigLayout constraints shared by the titled panels: 10-pixel insets, components fill their
	 * cells, and for the second, a new row after every two components.
	 */
	private static final String INSETS_FILL = "ins 10, fill"; //$NON-NLS-1$
	private static final String INSETS_FILL_WRAP_2 = "ins 10, fill, wrap 2"; //$NON-NLS-1$
	/**
	 * Both columns belong to size group 1 with a 20-pixel gap between them, so the two columns of
	 * a panel get the same width.
	 */
	private static final String COLUMNS_SIZE_GROUP = "[sg 1]20[sg 1]"; //$NON-NLS-1$

	private ButtonBar buttonBar;
	private JButton optimizeButton;
	private JButton closeButton;
	private JButton auditButton;

	private JTabbedPane tabbedPane;
	private JPanel advancedPanel;

	private com.solvalio.pdfStudio.imaging.ImageProcessingPanel imageProcessingPanel;
	private JPanel otherPanel;
	private JCheckBox flattenCommentsBox;
	private JCheckBox flattenFieldsBox;
	private JCheckBox flateStreamsBox;
	private JCheckBox mergeImagesBox;
	private JCheckBox mergeFontsBox;
	private JCheckBox compressObjectsBox;
	private JCheckBox flattenLayersBox;
	private JPanel objectRemovalPanel;
	private JCheckBox alternateImagesBox;
	private JCheckBox thumbnailsBox;
	private JCheckBox javaScriptBox;
	private JCheckBox advancedMetadataBox;
	private JCheckBox documentInfoBox;
	private JCheckBox bookmarksBox;
	private JCheckBox linksBox;
	private JCheckBox removeUnusedLinksBox;
	private JCheckBox removeUnusedBookmarksBox;
	private JCheckBox commentsBox;
	private JCheckBox formFieldsBox;
	private JCheckBox attachmentsBox;
	private JCheckBox unusedResourcesBox;
	private JCheckBox unembedFontsBox;
	private JPanel fastWebViewPanel;
	private JCheckBox convertFastWebViewBox;
	private JPanel reportPanel;
	private JCheckBox resultsLogBox;
	private JCheckBox documentTagsBox;
	private JCheckBox clearSignaturesBox;

	private BannerPanel optionsPanel;

	/**
	 * The editor's command handler, which optimizes (CustomOptimize and the profile's name) and
	 * audits (Audit) its document; null when the dialog only edits settings.
	 */
	private ActionListener controller;
	/** False when the dialog edits an action's stored settings rather than a run on a document. */
	private boolean documentMode = true;
	/** OK has the editor optimize its document with the profile chosen. */
	private boolean optimizeOnOk;
	/**
	 * One of the three conditions updateAuditButton checks; only setCurrentDocumentEnabled changes
	 * it.
	 */
	private boolean currentDocumentEnabled = true;
	/**
	 * showDialog resets this to cancel on every showing, and only the Optimize button sets it to
	 * OK.
	 */
	private int dialogResult = RESULT_CANCEL;
	/** Set once the dialog has been shown; before that, the editor's settings open it. */
	private boolean shown;
	/** The settings the dialog shows, written back on OK. */
	private OptimizeSettings settings;
	/**
	 * What getResult returns: ProfileChoice.DEFAULT_CHOICE or the settings object, set by the
	 * Optimize button and reset to null by showDialog.
	 */
	private Object result;

	/**
	 * The optimizer of the editor's active document, over the active window.
	 */
	public OptimizeDialog() {
		// No controller, so the Audit button stays disabled and openForDocument never opens the
		// dialog by itself.
		this(null, null);
	}

	/**
	 * @param controller the editor's command handler, or null when only settings are edited
	 * @param parent the owning window; null for the active window
	 */
	public OptimizeDialog(ActionListener controller, Window parent) {
		super(parent != null ? parent : KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow());
		this.controller = controller;
		// initController runs after the content pane is built; the widgets it wires are the same
		// ones the getters already placed in the layout.
		initDialog();
		initController();
	}

	/**
	 * This constructor and the Frame one skip initController, so the combo is empty and the
	 * buttons have no listeners; the caller wires them.
	 */
	protected OptimizeDialog(Dialog owner) {
		super(owner);
		initDialog();
	}

	protected OptimizeDialog(Frame owner) {
		super(owner);
		initDialog();
	}

	/**
	 * Chooses the constructor by the owner's type; any other Window, or null, gives a dialog with
	 * a null Frame owner.
	 */
	public static OptimizeDialog create(Window owner) {
		if (owner instanceof Frame)
			return new OptimizeDialog((Frame) owner);
		else if (owner instanceof Dialog)
			return new OptimizeDialog((Dialog) owner);
		return new OptimizeDialog((Frame) null);
	}

	private void initDialog() {
		// showDialog later calls setModal, which on java.awt.Dialog replaces this type with the
		// default modality type when true or with modeless when false.
		setModalityType(ModalityType.DOCUMENT_MODAL);
		setResizable(false);
		setTitle(LabelBundle.lookup.getString("Optimizer")); //$NON-NLS-1$
		setContentPane(createContentPane());
		// Enter in the dialog triggers the Optimize button.
		getRootPane().setDefaultButton(getOptimizeButton());
	}

	private JPanel createContentPane() {
		// hidemode 3 means hidden components take no space, so hiding the Audit button or the
		// banner's check box leaves no gap.
		JPanel jpnlContentPane = new JPanel(new MigLayout("ins 10, fill, hidemode 3")); //$NON-NLS-1$

		jpnlContentPane.add(getOptionsPanel(), "span, grow"); //$NON-NLS-1$
		jpnlContentPane.add(getTabbedPane(), "span, grow"); //$NON-NLS-1$
		// The Audit button and the button bar share the last row, one at each edge.
		jpnlContentPane.add(getAuditButton(), "alignx left"); //$NON-NLS-1$
		jpnlContentPane.add(getButtonBar(), "alignx right"); //$NON-NLS-1$

		return jpnlContentPane;
	}

	private JTabbedPane getTabbedPane() {
		if (tabbedPane == null) {
			tabbedPane = new JTabbedPane();
			tabbedPane.addTab(LabelBundle.lookup.getString("ImageProcessing"), getImageProcessingPanel()); //$NON-NLS-1$
			tabbedPane.addTab(Localizer.bundle.getString("Advanced"), getAdvancedPanel()); //$NON-NLS-1$
		}
		return tabbedPane;
	}

	private JPanel getAdvancedPanel() {
		if (advancedPanel == null) {
			advancedPanel = new JPanel(new MigLayout());
			// The four panels form a two-by-two grid: object removal and other on the first row,
			// fast web view and report on the second.
			advancedPanel.add(getObjectRemovalPanel(), "grow"); //$NON-NLS-1$
			advancedPanel.add(getOtherPanel(), "wrap"); //$NON-NLS-1$
			advancedPanel.add(getFastWebViewPanel(), "grow"); //$NON-NLS-1$
			advancedPanel.add(getReportPanel(), "grow, wrap"); //$NON-NLS-1$
		}
		return advancedPanel;
	}

	public BannerPanel getOptionsPanel() {
		if (optionsPanel == null)
			optionsPanel = new BannerPanel();
		return optionsPanel;
	}

	public ButtonBar getButtonBar() {
		if (buttonBar == null) {
			buttonBar = ButtonBar.create();
			// The tags give the buttons their OK and cancel roles inside the button bar.
			buttonBar.addButton(getOptimizeButton(), "tag ok"); //$NON-NLS-1$
			buttonBar.addButton(getCloseButton(), "tag cancel"); //$NON-NLS-1$
		}
		return buttonBar;
	}

	public JButton getOptimizeButton() {
		if (optimizeButton == null)
			optimizeButton = new JButton(Localizer.bundle.getString("Optimize")); //$NON-NLS-1$
		return optimizeButton;
	}

	public JButton getCloseButton() {
		if (closeButton == null)
			closeButton = new JButton(Localizer.bundle.getString("Close")); //$NON-NLS-1$
		return closeButton;
	}

	public com.solvalio.pdfStudio.imaging.ImageProcessingPanel getImageProcessingPanel() {
		if (imageProcessingPanel == null) {
			imageProcessingPanel = new com.solvalio.pdfStudio.imaging.ImageProcessingPanel(false);
		}
		return imageProcessingPanel;
	}

	public JPanel getFastWebViewPanel() {
		if (fastWebViewPanel == null) {
			// Built with the two-column layout although it holds a single box.
			fastWebViewPanel = new JPanel(new MigLayout(INSETS_FILL_WRAP_2, COLUMNS_SIZE_GROUP));
			fastWebViewPanel.setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("FastWebView"))); //$NON-NLS-1$

			fastWebViewPanel.add(getConvertFastWebViewBox());
		}
		return fastWebViewPanel;
	}

	public JCheckBox getConvertFastWebViewBox() {
		if (convertFastWebViewBox == null) {
			convertFastWebViewBox = new JCheckBox(LabelBundle.lookup.getString("ConvertToFastWebView")); //$NON-NLS-1$
		}
		return convertFastWebViewBox;
	}

	public JPanel getObjectRemovalPanel() {
		if (objectRemovalPanel == null) {
			// With wrap 2 the boxes fill rows in the order added, two per row: alternate images
			// with comments, bookmarks with links, and so on.
			objectRemovalPanel = new JPanel(new MigLayout(INSETS_FILL_WRAP_2, COLUMNS_SIZE_GROUP));
			objectRemovalPanel.setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("ObjectRemoval"))); //$NON-NLS-1$

			objectRemovalPanel.add(getAlternateImagesBox());
			objectRemovalPanel.add(getCommentsBox());
			objectRemovalPanel.add(getBookmarksBox());
			objectRemovalPanel.add(getLinksBox());
			objectRemovalPanel.add(getRemoveUnusedBookmarksBox());
			objectRemovalPanel.add(getRemoveUnusedLinksBox());
			objectRemovalPanel.add(getDocumentInfoBox());
			objectRemovalPanel.add(getAttachmentsBox());
			objectRemovalPanel.add(getJavaScriptBox());
			objectRemovalPanel.add(getFormFieldsBox());
			objectRemovalPanel.add(getThumbnailsBox());
			objectRemovalPanel.add(getAdvancedMetadataBox());
			objectRemovalPanel.add(getUnusedResourcesBox());
			// The unembed box is the fourteenth component, in the second column; split puts the
			// warning label in the same cell and wrap ends the row, so the tags box starts a new
			// one.
			objectRemovalPanel.add(getUnembedFontsBox(), "split"); //$NON-NLS-1$
			objectRemovalPanel.add(new PopupLabel(LabelBundle.lookup.getString("UnembedFontsWarning")), "wrap"); //$NON-NLS-1$ //$NON-NLS-2$
			objectRemovalPanel.add(getDocumentTagsBox());
		}
		return objectRemovalPanel;
	}

	public JCheckBox getAlternateImagesBox() {
		if (alternateImagesBox == null)
			alternateImagesBox = new JCheckBox(Localizer.bundle.getString("AlternateImages")); //$NON-NLS-1$
		return alternateImagesBox;
	}

	public JCheckBox getThumbnailsBox() {
		if (thumbnailsBox == null)
			thumbnailsBox = new JCheckBox(Localizer.bundle.getString("EmbeddedThumbnails")); //$NON-NLS-1$
		return thumbnailsBox;
	}

	public JCheckBox getJavaScriptBox() {
		if (javaScriptBox == null)
			javaScriptBox = new JCheckBox(Localizer.bundle.getString("JavaScriptActions")); //$NON-NLS-1$
		return javaScriptBox;
	}

	public JCheckBox getAdvancedMetadataBox() {
		if (advancedMetadataBox == null)
			advancedMetadataBox = new JCheckBox(LabelBundle.lookup.getString("AdvancedMetadata")); //$NON-NLS-1$
		return advancedMetadataBox;
	}

	public JCheckBox getDocumentInfoBox() {
		if (documentInfoBox == null)
			documentInfoBox = new JCheckBox(Localizer.bundle.getString("DocumentInfo")); //$NON-NLS-1$
		return documentInfoBox;
	}

	public JCheckBox getBookmarksBox() {
		if (bookmarksBox == null)
			bookmarksBox = new JCheckBox(Localizer.bundle.getString("Bookmarks")); //$NON-NLS-1$
		return bookmarksBox;
	}

	public JCheckBox getLinksBox() {
		if (linksBox == null)
			linksBox = new JCheckBox(Localizer.bundle.getString("Links")); //$NON-NLS-1$
		return linksBox;
	}

	public JCheckBox getRemoveUnusedLinksBox() {
		if (removeUnusedLinksBox == null)
			removeUnusedLinksBox = new JCheckBox(LabelBundle.lookup.getString("RemoveUnusedLinks")); //$NON-NLS-1$
		return removeUnusedLinksBox;
	}

	public JCheckBox getRemoveUnusedBookmarksBox() {
		if (removeUnusedBookmarksBox == null)
			removeUnusedBookmarksBox = new JCheckBox(LabelBundle.lookup.getString("RemoveUnusedBookmarks")); //$NON-NLS-1$
		return removeUnusedBookmarksBox;
	}

	public JCheckBox getCommentsBox() {
		if (commentsBox == null)
			commentsBox = new JCheckBox(Localizer.bundle.getString("Comments")); //$NON-NLS-1$
		return commentsBox;
	}

	public JCheckBox getFormFieldsBox() {
		if (formFieldsBox == null)
			formFieldsBox = new JCheckBox(Localizer.bundle.getString("FormFields")); //$NON-NLS-1$
		return formFieldsBox;
	}

	public JCheckBox getAttachmentsBox() {
		if (attachmentsBox == null)
			attachmentsBox = new JCheckBox(Localizer.bundle.getString("Attachments")); //$NON-NLS-1$
		return attachmentsBox;
	}

	public JCheckBox getClearSignaturesBox() {
		if (clearSignaturesBox == null)
			clearSignaturesBox = new JCheckBox(LabelBundle.lookup.getString("ClearSignatures")); //$NON-NLS-1$
		return clearSignaturesBox;
	}

	public JCheckBox getUnusedResourcesBox() {
		if (unusedResourcesBox == null)
			unusedResourcesBox = new JCheckBox(LabelBundle.lookup.getString("UnusedResources")); //$NON-NLS-1$
		return unusedResourcesBox;
	}

	public JCheckBox getUnembedFontsBox() {
		if (unembedFontsBox == null)
			unembedFontsBox = new JCheckBox(LabelBundle.lookup.getString("UnembedFonts")); //$NON-NLS-1$
		return unembedFontsBox;
	}

	public JPanel getOtherPanel() {
		if (otherPanel == null) {
			// One box per row.
			otherPanel = new JPanel(new MigLayout("ins 10, fill, wrap 1")); //$NON-NLS-1$
			otherPanel.setBorder(BorderFactory.createTitledBorder(Localizer.bundle.getString("Other"))); //$NON-NLS-1$

			otherPanel.add(getFlattenCommentsBox());
			otherPanel.add(getFlattenFieldsBox());
			otherPanel.add(getFlattenLayersBox());
			otherPanel.add(getMergeImagesBox());
			otherPanel.add(getMergeFontsBox());
			otherPanel.add(getFlateStreamsBox());
			otherPanel.add(getCompressObjectsBox());
			otherPanel.add(getClearSignaturesBox());
		}
		return otherPanel;
	}

	public JCheckBox getFlattenLayersBox() {
		if (flattenLayersBox == null)
			flattenLayersBox = new JCheckBox(LabelBundle.lookup.getString("FlattenAllLayers")); //$NON-NLS-1$
		return flattenLayersBox;
	}

	public JCheckBox getFlattenCommentsBox() {
		if (flattenCommentsBox == null)
			flattenCommentsBox = new JCheckBox(LabelBundle.lookup.getString("FlattenAllComments")); //$NON-NLS-1$
		return flattenCommentsBox;
	}

	public JCheckBox getFlattenFieldsBox() {
		if (flattenFieldsBox == null)
			flattenFieldsBox = new JCheckBox(LabelBundle.lookup.getString("FlattenAllFields")); //$NON-NLS-1$
		return flattenFieldsBox;
	}

	public JCheckBox getFlateStreamsBox() {
		if (flateStreamsBox == null)
			flateStreamsBox = new JCheckBox(LabelBundle.lookup.getString("FlateUncompressedStreams")); //$NON-NLS-1$
		return flateStreamsBox;
	}

	public JCheckBox getCompressObjectsBox() {
		if (compressObjectsBox == null)
			compressObjectsBox = new JCheckBox(LabelBundle.lookup.getString("CompressObjectsIntoStreams")); //$NON-NLS-1$
		return compressObjectsBox;
	}

	public JCheckBox getMergeImagesBox() {
		if (mergeImagesBox == null)
			mergeImagesBox = new JCheckBox(LabelBundle.lookup.getString("MergeDuplicateImages")); //$NON-NLS-1$
		return mergeImagesBox;
	}

	public JCheckBox getMergeFontsBox() {
		if (mergeFontsBox == null)
			mergeFontsBox = new JCheckBox(LabelBundle.lookup.getString("MergeDuplicateFonts")); //$NON-NLS-1$
		return mergeFontsBox;
	}

	public JButton getAuditButton() {
		if (auditButton == null)
			auditButton = new JButton(LabelBundle.lookup.getString("Audit")); //$NON-NLS-1$
		return auditButton;
	}

	public JPanel getReportPanel() {
		if (reportPanel == null) {
			reportPanel = new JPanel(new MigLayout());
			reportPanel.setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("Report"))); //$NON-NLS-1$

			reportPanel.add(getResultsLogBox(), "wrap"); //$NON-NLS-1$
		}
		return reportPanel;
	}

	public JCheckBox getResultsLogBox() {
		if (resultsLogBox == null)
			resultsLogBox = new JCheckBox(LabelBundle.lookup.getString("GenerateResultsLog")); //$NON-NLS-1$
		return resultsLogBox;
	}

	public JCheckBox getDocumentTagsBox() {
		if (documentTagsBox == null) {
			documentTagsBox = new JCheckBox(LabelBundle.lookup.getString("DocumentTags")); //$NON-NLS-1$
		}
		return documentTagsBox;
	}


	/**
	 * Wires the profile combo, the current document box and the buttons of a dialog built by the
	 * public constructors. The combo lists the default choice first, then the user's profiles;
	 * choosing one shows its settings.
	 */
	private void initController() {
		// Items go in before the combo's listener is attached, so adding the first item, which
		// selects it, does not run load.
		getOptionsPanel().getCombo().addItem(ProfileChoice.DEFAULT_CHOICE);
		for (ProfileItem profile : OptimizerProfiles.getProfiles()) {
			// Nameless profiles and the one named DEFAULT_NAME are skipped, since DEFAULT_CHOICE
			// already stands for the default and a null name cannot be shown.
			if (profile.getName() != null && !OptimizerProfiles.DEFAULT_NAME.equals(profile.getName())) {
				getOptionsPanel().getCombo().addItem(profile.getName());
			}
		}
		getOptionsPanel().getCombo().addActionListener(e -> {
			Object choice = getOptionsPanel().getCombo().getSelectedItem();
			// DEFAULT_CHOICE is matched by identity; any other entry is a profile name looked up
			// with String.valueOf.
			OptimizeSettings profile = choice == ProfileChoice.DEFAULT_CHOICE ? OptimizerProfiles.getProfile(OptimizerProfiles.DEFAULT_NAME) : OptimizerProfiles.getProfile(String.valueOf(choice));
			// A name with no stored profile shows fresh options with a null name.
			load(profile != null ? profile : new OptimizeSettings(null, true, new OptSettings()));
		});
		getOptionsPanel().getCheckBox().setText(LabelBundle.lookup.getString("CurrentDocument")); //$NON-NLS-1$
		getOptionsPanel().getCheckBox().setSelected(true);
		// Hidden until showDialog(ActionListener) or openForDocument makes it visible; it starts
		// checked.
		getOptionsPanel().getCheckBox().setVisible(false);

		getOptimizeButton().addActionListener(e -> {
			dialogResult = RESULT_OK;
			// Normally settings is the object handed to showDialog or setSettings, so store writes
			// the choices into the caller's object.
			if (settings == null) {
				settings = new OptimizeSettings(null, true, new OptSettings());
			}
			store(settings);
			Object choice = getOptionsPanel().getCombo().getSelectedItem();
			// Null happens only when the combo has no entries.
			if (choice == ProfileChoice.DEFAULT_CHOICE || choice == null) {
				result = ProfileChoice.DEFAULT_CHOICE;
			} else {
				// Records the chosen profile name on the settings before they become the result.
				settings.setChoice(String.valueOf(choice));
				result = settings;
			}
			// The dialog is disposed before optimizeCurrentDocument runs, so it is already hidden
			// when the controller receives the command.
			dispose();
			if (optimizeOnOk) {
				// Example: choosing the default entry optimizes with DEFAULT_NAME; choosing an
				// entry named Web optimizes with Web.
				optimizeCurrentDocument(choice == ProfileChoice.DEFAULT_CHOICE || choice == null ? OptimizerProfiles.DEFAULT_NAME : String.valueOf(choice));
			}
		});
		getCloseButton().addActionListener(e -> {
			// Close leaves result untouched, so getResult stays null after a showing that ends
			// here.
			dialogResult = RESULT_CANCEL;
			dispose();
		});
		getAuditButton().addActionListener(e -> {
			// The button is enabled only with a controller, but this check also covers a
			// controller cleared after wiring.
			if (controller != null) {
				controller.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Audit")); //$NON-NLS-1$
			}
		});
		// Sets the starting state from the fields; showDialog(ActionListener),
		// setCurrentDocumentEnabled and setDocumentMode call it again as they change.
		updateAuditButton();
	}

	private void updateAuditButton() {
		// Enabled only with a controller, in document mode and with a current document.
		getAuditButton().setEnabled(controller != null && documentMode && currentDocumentEnabled);
	}

	/**
	 * Opens the dialog on the profile used last. On OK the choices are kept in the profile chosen
	 * and, with Current Document checked, the editor optimizes its document with that profile.
	 *
	 * @param controller the editor's command handler
	 */
	public int showDialog(ActionListener controller) {
		// Must be set before showDialog below, since setSettings then calls openForDocument, which
		// needs the controller.
		this.controller = controller;
		updateAuditButton();
		// Falls back from the last used profile to the default profile, and from there to fresh
		// options with a null name.
		OptimizeSettings profile = OptimizerProfiles.getProfile(OptimizerProfiles.getLastUsedName());
		if (profile == null) {
			profile = OptimizerProfiles.getProfile(OptimizerProfiles.DEFAULT_NAME);
		}
		getOptionsPanel().getCheckBox().setVisible(true);
		optimizeOnOk = true;
		// The dialog edits a new OptimizeSettings built from profile.copy(); on OK,
		// optimizeCurrentDocument separately stores the choices into the profile looked up by name
		// and saves the profiles.
		return showDialog(profile != null ? new OptimizeSettings(profile.copy()) : new OptimizeSettings(null, true, new OptSettings()), true);
	}

	/**
	 * Shows the settings and waits, when modal, for the dialog to close. On OK the choices are
	 * written into the settings given.
	 *
	 * @return RESULT_OK or RESULT_CANCEL
	 */
	public int showDialog(OptimizeSettings settings, boolean modal) {
		// Set first so that the openForDocument call inside setSettings returns at once instead of
		// calling showDialog again.
		shown = true;
		setSettings(settings);
		// A null settings object selects the default entry.
		selectChoice(settings != null ? settings.getName() : null);
		// Reset on each showing so a dialog shown again does not report the previous outcome.
		dialogResult = RESULT_CANCEL;
		result = null;
		// When modal, setVisible below blocks until a button disposes the dialog, so dialogResult
		// holds that button's outcome; when not modal it returns at once with RESULT_CANCEL.
		setModal(modal);
		pack();
		setLocationRelativeTo(getOwner());
		setVisible(true);
		return dialogResult;
	}

	/**
	 * setSelectedItem on a JComboBox fires the combo's listener, which loads the stored profile of
	 * that name; a name not in a non-editable combo leaves the selection unchanged.
	 */
	private void selectChoice(String name) {
		if (name == null || OptimizerProfiles.DEFAULT_NAME.equals(name)) {
			getOptionsPanel().getCombo().setSelectedItem(ProfileChoice.DEFAULT_CHOICE);
		} else {
			getOptionsPanel().getCombo().setSelectedItem(name);
		}
		// the combo's listener loads the chosen profile: the settings given are shown instead
		if (settings != null) {
			load(settings);
		}
	}

	/**
	 * The settings the dialog shows and, on OK, updates.
	 */
	public void setSettings(OptimizeSettings settings) {
		// Whether settings is null or not, openForDocument may open the dialog modally before this
		// method returns.
		this.settings = settings;
		if (settings != null) {
			load(settings);
		}
		openForDocument();
	}

	/**
	 * Shows the defaults when there is no stored profile.
	 */
	public void setDefaultSettings(OptimizeSettings defaults) {
		// Unlike setSettings, the defaults are loaded without a null check, so a null argument
		// fails in load.
		this.settings = defaults;
		load(defaults);
		getOptionsPanel().getCombo().setSelectedItem(ProfileChoice.DEFAULT_CHOICE);
		openForDocument();
	}

	/**
	 * The editor's Optimize command builds the dialog and hands it the profile to start from: a
	 * dialog of the editor not shown yet opens then, modal, with Current Document, and on OK
	 * optimizes the document with the profile chosen.
	 */
	private void openForDocument() {
		// Returns for a dialog without a controller, one already shown, which also stops the call
		// from showDialog repeating itself, or one without settings.
		if (controller == null || shown || settings == null) {
			return;
		}
		getOptionsPanel().getCheckBox().setVisible(true);
		optimizeOnOk = true;
		// Modal, so this call returns only after the dialog closes.
		showDialog(settings, true);
	}

	/**
	 * Enables the option to optimize the current document; off when no document is open.
	 */
	public void setCurrentDocumentEnabled(boolean enabled) {
		currentDocumentEnabled = enabled;
		getOptionsPanel().getCheckBox().setEnabled(enabled);
		// Unchecking it too means optimizeCurrentDocument, which needs the box enabled and
		// checked, sends no command while there is no document.
		if (!enabled) {
			getOptionsPanel().getCheckBox().setSelected(false);
		}
		updateAuditButton();
	}

	/**
	 * @param documentMode false when the dialog edits an action's stored settings: then there is no
	 *            document to audit
	 */
	public void setDocumentMode(boolean documentMode) {
		this.documentMode = documentMode;
		// Hidden as well as disabled, and with hidemode 3 it leaves no gap.
		getAuditButton().setVisible(documentMode);
		updateAuditButton();
	}

	/**
	 * After OK: the settings chosen, or ProfileChoice.DEFAULT_CHOICE when the default profile was
	 * chosen. Null after cancel.
	 */
	public Object getResult() {
		return result;
	}

	/**
	 * Each box is set from its flag in the profile's OptSettings, the results-log box from the
	 * profile itself, and the image panel from the whole profile; store pairs the same boxes with
	 * the same flags, so a flag read here is written back there.
	 */
	private void load(OptimizeSettings profile) {
		OptSettings options = profile.getOptions();
		getFlattenLayersBox().setSelected(options.isFlattenLayers());
		getMergeImagesBox().setSelected(options.isMergeDuplicateImages());
		getMergeFontsBox().setSelected(options.isMergeDuplicateFonts());
		getAlternateImagesBox().setSelected(options.isDiscardAltImages());
		getLinksBox().setSelected(options.isDiscardLinks());
		getCommentsBox().setSelected(options.isDiscardAnnotations());
		getFlattenCommentsBox().setSelected(options.isFlattenAnnotations());
		getBookmarksBox().setSelected(options.isDiscardBookmarks());
		getDocumentInfoBox().setSelected(options.isDiscardDocumentInfo());
		getAttachmentsBox().setSelected(options.isDiscardFileAttachments());
		getFormFieldsBox().setSelected(options.isDiscardFormFields());
		getFlattenFieldsBox().setSelected(options.isFlattenFormFields());
		getJavaScriptBox().setSelected(options.isDiscardJSActions());
		getThumbnailsBox().setSelected(options.isDiscardPageThumbnails());
		getAdvancedMetadataBox().setSelected(options.isDiscardXMPData());
		getUnusedResourcesBox().setSelected(options.isDiscardUnusedResources());
		getConvertFastWebViewBox().setSelected(options.isLinearize());
		getClearSignaturesBox().setSelected(options.isClearSignatures());
		getResultsLogBox().setSelected(profile.isGenerateResultsLog());
		getImageProcessingPanel().load(profile);
	}

	private void store(OptimizeSettings profile) {
		OptSettings options = profile.getOptions();
		options.setFlattenLayers(getFlattenLayersBox().isSelected());
		options.setMergeDuplicateImages(getMergeImagesBox().isSelected());
		options.setMergeDuplicateFonts(getMergeFontsBox().isSelected());
		options.setDiscardAltImages(getAlternateImagesBox().isSelected());
		options.setDiscardLinks(getLinksBox().isSelected());
		options.setDiscardAnnotations(getCommentsBox().isSelected());
		options.setFlattenAnnotations(getFlattenCommentsBox().isSelected());
		options.setDiscardBookmarks(getBookmarksBox().isSelected());
		options.setDiscardDocumentInfo(getDocumentInfoBox().isSelected());
		options.setDiscardFileAttachments(getAttachmentsBox().isSelected());
		options.setDiscardFormFields(getFormFieldsBox().isSelected());
		options.setFlattenFormFields(getFlattenFieldsBox().isSelected());
		options.setDiscardJSActions(getJavaScriptBox().isSelected());
		options.setDiscardPageThumbnails(getThumbnailsBox().isSelected());
		options.setDiscardXMPData(getAdvancedMetadataBox().isSelected());
		options.setDiscardUnusedResources(getUnusedResourcesBox().isSelected());
		options.setLinearize(getConvertFastWebViewBox().isSelected());
		options.setClearSignatures(getClearSignaturesBox().isSelected());
		profile.setGenerateResultsLog(getResultsLogBox().isSelected());
		getImageProcessingPanel().store(profile);
	}

	/**
	 * Keeps the dialog's choices in the profile of the name, which is added when missing, saves
	 * the profiles and, with Current Document checked, has the editor optimize its document with
	 * the profile; the editor asks for the file to write.
	 */
	private void optimizeCurrentDocument(String profileName) {
		// Looks the profile up again by name, so the choices go into the stored profile, not only
		// into the object the dialog edited.
		OptimizeSettings profile = OptimizerProfiles.getProfile(profileName);
		if (profile == null) {
			profile = new OptimizeSettings(profileName, true, new OptSettings());
			// A profile missing under this name is added to the list that getProfiles returns, so
			// the save below includes it.
			OptimizerProfiles.getProfiles().add(profile);
		}
		// The profile is stored and saved whatever the box says, so the choices persist even when
		// no document is optimized.
		store(profile);
		OptimizerProfiles.save();
		// The command is sent only with a controller and the Current Document box enabled and
		// checked.
		if (controller != null && getOptionsPanel().getCheckBox().isEnabled() && getOptionsPanel().getCheckBox().isSelected()) {
			// The name follows the prefix directly: a profile named Web gives the command
			// CustomOptimizeWeb.
			controller.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "CustomOptimize" + profileName)); //$NON-NLS-1$
		}
	}
}
