/*
 * Abstract base for batch export dialogs. A subclass supplies the title and an options panel, and
 * the base stacks that panel above a file list chooser, a Save Files To panel with a progress
 * panel beside it, and a Start/Close button bar. Every component is created lazily by its getter
 * and cached in a field, so the layout, callers and subclasses all get the same instance in
 * whatever order they ask. Both constructors run initDialog, which calls getTitleText and
 * createOptionsPanel from inside the superclass constructor, before the subclass's field
 * initializers and constructor body have run. No listener is attached here; the buttons only get
 * their behaviour from code outside this class.
 */
package com.solvalio.pdfStudio.gui;

import java.awt.Dialog;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.dialogs.FileNameUtils;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.ui.HintTextField;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdfStudio.ui2.FileListPanel;
import com.solvalio.pdfStudio.ui2.ProgressPanel;
import com.solvalio.pdfStudio.util.LabelBundle;

public abstract class ExportDialog extends BaseDialog {
	private static final long serialVersionUID = -5729162888701662711L;

	/**
	 * Built once by createContentPanel; later calls return the same panel.
	 */
	protected JPanel contentPanel = null;
	private JPanel folderPanel = null;
	protected JPanel saveFilesPanel = null;

	private ProgressPanel progressPanel = null;

	private JPanel fileNamePanel, destinationPanel;
	private JRadioButton useFileNameRadio, newFileNameRadio;
	private JTextField fileNamePatternField;
	private JButton addButton;
	private JCheckBox overwriteCheck = null;

	protected JRadioButton destinationFolderRadio = null;
	private HintTextField destinationFolderField = null;

	private JButton browseButton = null;
	private JRadioButton useSourceFolderRadio = null;
	private JCheckBox preserveStructureCheck = null;

	private JButton startButton = null;
	private JButton cancelButton = null;

	protected FileListPanel folderChooser = null;
	/**
	 * Supplies the settings, preferences and default folder used when the folder chooser is
	 * created.
	 */
	protected StudioApp app;

	public ExportDialog(StudioApp app, StudioMenuBar parent) {
		super(parent);
		// Must be assigned before initDialog, because building the content reaches
		// getFolderChooser, which reads app.settings() and the preferences.
		this.app = app;
		initDialog();
	}

	public ExportDialog(StudioApp app, Dialog parent) {
		super(parent);
		this.app = app;
		initDialog();
	}

	private void initDialog() {
		// DOCUMENT_MODAL blocks input only to windows in the same top-level window hierarchy as
		// this dialog, not the whole application.
		setModalityType(ModalityType.DOCUMENT_MODAL);

		setResizable(false);
		setContentPane(createContentPanel());

		setTitle(getTitleText());

		// Pressing Enter anywhere in the dialog triggers Start.
		getRootPane().setDefaultButton(getStartButton());

		// Packed last so the size accounts for the full content and the title.
		pack();
	}

	protected abstract String getTitleText();

	protected abstract JPanel createOptionsPanel();

	/**
	 * Built once; subclasses that override it must still return a panel, since initDialog installs
	 * the result as the content pane.
	 */
	protected JPanel createContentPanel() {
		if (contentPanel == null) {
			contentPanel = new JPanel(new MigLayout("fillx, ins 0")); //$NON-NLS-1$

			// The subclass options panel is created here, during the superclass constructor.
			contentPanel.add(createOptionsPanel(), "growx, wrap"); //$NON-NLS-1$
			// The file list height is capped at 300 pixels times the scale factor, truncated to
			// int; at scale 1.5 the cap is 450 pixels.
			contentPanel.add(getFolderPanel(), "growx, wrap, hmax " + (int) (300 * Platform.getScaleFactor())); //$NON-NLS-1$
			// split 2 puts the save panel and progress panel in one row, and sgy gives both the
			// same height.
			contentPanel.add(createSaveFilesPanel(), "split 2, growy, sgy"); //$NON-NLS-1$
			contentPanel.add(getProgressPanel(), "growx, sgy, wrap"); //$NON-NLS-1$
			contentPanel.add(createButtonBar(), "growx, wrap"); //$NON-NLS-1$
		}

		return contentPanel;
	}

	protected JPanel getFolderPanel() {
		if (folderPanel == null) {
			folderPanel = getFolderChooser().getPanel();
		}

		return folderPanel;
	}

	public ProgressPanel getProgressPanel() {
		if (progressPanel == null) {
			progressPanel = new ProgressPanel();
		}

		return progressPanel;
	}

	public JPanel createSaveFilesPanel() {
		if (saveFilesPanel == null) {
			// One column sized to 350 pixels times the scale factor, for example 700 at scale 2.
			saveFilesPanel = new JPanel(new MigLayout("fillx", "[" + (int) (350 * Platform.getScaleFactor()) + "]")); //$NON-NLS-1$ //$NON-NLS-2$
			saveFilesPanel.setBorder(
					BorderFactory.createTitledBorder(LabelBundle.lookup.getString("SaveFilesTo"))); //$NON-NLS-1$

			saveFilesPanel.add(createDestinationPanel(), "growx, wrap"); //$NON-NLS-1$
			saveFilesPanel.add(createFileNamePanel(), "growx, wrap"); //$NON-NLS-1$

			// Makes the two destination radios exclusive; unlike the file name radios, neither is
			// selected initially.
			ButtonGroup destGroup = new ButtonGroup();
			destGroup.add(getDestinationFolderRadio());
			destGroup.add(getUseSourceFolderRadio());
		}

		return saveFilesPanel;
	}

	public JPanel createDestinationPanel() {
		if (destinationPanel == null) {
			destinationPanel = new JPanel(new MigLayout("fillx")); //$NON-NLS-1$
			destinationPanel.setBorder(BorderFactory.createTitledBorder(
					LabelBundle.lookup.getString("DestinationFolderC"))); //$NON-NLS-1$

			destinationPanel.add(getUseSourceFolderRadio(), "wrap"); //$NON-NLS-1$

			destinationPanel.add(getDestinationFolderRadio());
			destinationPanel.add(getDestinationFolderField(), "growx, split 2"); //$NON-NLS-1$
			destinationPanel.add(getBrowseButton(), "wrap"); //$NON-NLS-1$

			// skip leaves the first cell empty so the check box lines up under the folder field
			// rather than under the radio.
			destinationPanel.add(getPreserveStructureCheck(), "skip, split, wrap");//$NON-NLS-1$
		}

		return destinationPanel;
	}

	public JPanel createFileNamePanel() {
		if (fileNamePanel == null) {
			fileNamePanel = new JPanel(new MigLayout("fillx")); //$NON-NLS-1$
			fileNamePanel.setBorder(BorderFactory.createTitledBorder(
					LabelBundle.lookup.getString("FileNamePatternC"))); //$NON-NLS-1$

			fileNamePanel.add(getUseFileNameRadio(), "wrap"); //$NON-NLS-1$

			fileNamePanel.add(getNewFileNameRadio());
			fileNamePanel.add(getFileNamePatternField(), "growx"); //$NON-NLS-1$
			fileNamePanel.add(getAddButton(), "wrap"); //$NON-NLS-1$

			fileNamePanel.add(getOverwriteCheck());

			// Makes the two file name radios exclusive and selects the use-file-name option as the
			// default.
			ButtonGroup bg2 = new ButtonGroup();
			bg2.add(getUseFileNameRadio());
			bg2.add(getNewFileNameRadio());
			getUseFileNameRadio().setSelected(true);
		}

		return fileNamePanel;
	}

	public JRadioButton getUseFileNameRadio() {
		if (useFileNameRadio == null) {
			useFileNameRadio = new JRadioButton(LabelBundle.lookup.getString("UseFileName")); //$NON-NLS-1$
		}

		return useFileNameRadio;
	}

	public JRadioButton getNewFileNameRadio() {
		if (newFileNameRadio == null) {
			newFileNameRadio = new JRadioButton(LabelBundle.lookup.getString("NewFileName")); //$NON-NLS-1$
		}

		return newFileNameRadio;
	}

	/**
	 * The name of the output file when the results go to one file: the file name field.
	 */
	public JTextField getOutputNameField() {
		// Same instance as the pattern field, so text set through either getter appears in both
		// uses.
		return getFileNamePatternField();
	}

	public JTextField getFileNamePatternField() {
		if (fileNamePatternField == null) {
			fileNamePatternField = new JTextField();
		}

		return fileNamePatternField;
	}

	public JButton getAddButton() {
		if (addButton == null) {
			addButton = new JButton(Messages.bundle.getString("Add")); //$NON-NLS-1$
		}

		return addButton;
	}

	public JCheckBox getOverwriteCheck() {
		if (overwriteCheck == null) {
			overwriteCheck = new JCheckBox(LabelBundle.lookup.getString("OverwriteFiles")); //$NON-NLS-1$
		}

		return overwriteCheck;
	}

	public JRadioButton getDestinationFolderRadio() {
		if (destinationFolderRadio == null) {
			destinationFolderRadio = new JRadioButton(LabelBundle.lookup.getString("DestinationFolder")); //$NON-NLS-1$
		}

		return destinationFolderRadio;
	}

	public HintTextField getDestinationFolderField() {
		if (destinationFolderField == null) {
			destinationFolderField = new HintTextField();
		}

		return destinationFolderField;
	}

	public JButton getBrowseButton() {
		if (browseButton == null) {
			browseButton = new JButton("..."); //$NON-NLS-1$
		}

		return browseButton;
	}

	public JCheckBox getPreserveStructureCheck() {
		if (preserveStructureCheck == null) {
			preserveStructureCheck = new JCheckBox(LabelBundle.lookup.getString("PreserveStructure")); //$NON-NLS-1$
		}

		return preserveStructureCheck;
	}

	public JRadioButton getUseSourceFolderRadio() {
		if (useSourceFolderRadio == null) {
			useSourceFolderRadio = new JRadioButton(LabelBundle.lookup.getString("UseSourceFolder")); //$NON-NLS-1$
		}

		return useSourceFolderRadio;
	}

	public JButton getStartButton() {
		if (startButton == null) {
			// The localized label gets an ellipsis appended.
			startButton = new JButton(LabelBundle.lookup.getString("Start") + "..."); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return startButton;
	}

	public JButton getCancelButton() {
		if (cancelButton == null) {
			// The cancel button is labelled Close.
			cancelButton = new JButton(Localizer.bundle.getString("Close")); //$NON-NLS-1$
		}

		return cancelButton;
	}

	/**
	 * Not cached: each call builds a new bar around the same two buttons, and because a Swing
	 * component sits in one container at a time, a second call would move them out of the first
	 * bar.
	 */
	protected ButtonBar createButtonBar() {
		ButtonBar bb = ButtonBar.create();
		bb.addButton(getStartButton(), "tag ok");//$NON-NLS-1$
		bb.addButton(getCancelButton(), "tag cancel");//$NON-NLS-1$

		return bb;
	}

	public FileListPanel getFolderChooser() {
		if (folderChooser == null) {
			// Limits the list to PDF files and starts in the default folder from the application
			// preferences.
			folderChooser = new FileListPanel(this, app.settings(), new String[] { "pdf" }, //$NON-NLS-1$
					FileNameUtils.getPdfFilters(), true, app.getPreferences().getDefaultFolder());
		}

		return folderChooser;
	}
}
