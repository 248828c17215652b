/*
 * Edits a text or image watermark profile item inside the item-editor dialog, copying the item's
 * fields onto a WatermarkPanel and back. attachListeners connects the panel's controls to this
 * dialog: type-radio and browse actions get their own handlers, and every other command, including
 * "Preview", goes to the superclass. loadValues fills the controls with ready cleared so the
 * events that loading fires are skipped, then sets ready and refreshes the preview; saveValues
 * writes the controls back into the Watermark. The panel is the superclass's form, built by
 * createEditorContent, and a ThreeWayChoice previewer is created lazily over its preview panel.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.FileDialogUtils;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.ui.ListLabelRenderer;
import com.solvalio.pdfStudio.output.AlignmentOptions;
import com.solvalio.pdfStudio.profiles.DocumentOutput;
import com.solvalio.pdfStudio.output.ImageWatermark;
import com.solvalio.pdfStudio.output.TextWatermark;
import com.solvalio.pdfStudio.output.Watermark;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.CardLayout;
import java.awt.Dialog;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

public class WatermarkDialog2 extends ItemEditorDialog {
	/**
	 * Action commands that actionPerformed matches by reference against these exact constants.
	 */
	private static final String IMAGE_BROWSE_COMMAND = "ImageBrowse"; //$NON-NLS-1$
	private static final String WATERMARK_TYPE_COMMAND = "WatermarkTypeChanged"; //$NON-NLS-1$

	private ThreeWayChoice previewer;


	public WatermarkDialog2(StudioMenuBar menu, StudioApp studio, PdfDocumentReader doc, Object object, Vector<ProfileItem> profiles, Dialog parent) {
		super(menu, studio, doc, object, profiles, parent);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// ready is false while loadValues fills the controls, so events fired by that loading
		// are ignored.
		if (!ready)
			return;

		// Commands are compared by reference, so they must be set from these same constants, as
		// attachListeners does. "Preview" and any other command falls through to the superclass.
		if (e.getActionCommand() == WATERMARK_TYPE_COMMAND) {
			onWatermarkTypeChanged();
		} else if (e.getActionCommand() == IMAGE_BROWSE_COMMAND) {
			// The chooser starts from the path already typed and offers jpg, gif and png files. On
			// cancel it returns null, so the old path stays, but the preview is still refreshed.
			String selectedFile = FileDialogUtils.chooseFile(getWatermarkPanel(), getWatermarkPanel().getImageField().getText(),
					true, FileDialogUtils.OPEN_MODE, new String[] { "jpg", "gif", "png" }, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			if (selectedFile != null)
				getWatermarkPanel().getImageField().setText(selectedFile);

			refreshPreview();
		} else {
			super.actionPerformed(e);
		}
	}

	/**
	 * Switches to the card for the selected type, puts the caret at the end of that card's field
	 * and focuses it, so typing continues after any existing text.
	 */
	protected void onWatermarkTypeChanged() {
		updateCardLayout();

		if (isTextWatermark()) {
			if (getWatermarkPanel().getTextArea().getText() != null) {
				getWatermarkPanel().getTextArea().setCaretPosition(getWatermarkPanel().getTextArea().getText().length());
			}
			getWatermarkPanel().getTextArea().grabFocus();
		} else {
			if (getWatermarkPanel().getImageField().getText() != null) {
				getWatermarkPanel().getImageField().setCaretPosition(getWatermarkPanel().getImageField().getText().length());
			}
			getWatermarkPanel().getImageField().grabFocus();
		}

		refreshPreview();
	}

	@Override
	protected void attachListeners() {
		super.attachListeners();

		initComboModels();

		// Text edits and spinner changes reach this dialog through its key and change listener
		// methods, not through actionPerformed.
		getWatermarkPanel().getTextArea().addKeyListener(this);
		getWatermarkPanel().getHorizontalCombo().addActionListener(this);
		// The alignment combos use the "Preview" command, so actionPerformed passes them on to the
		// superclass.
		getWatermarkPanel().getHorizontalCombo().setActionCommand("Preview"); //$NON-NLS-1$
		getWatermarkPanel().getVerticalCombo().addActionListener(this);
		getWatermarkPanel().getVerticalCombo().setActionCommand("Preview"); //$NON-NLS-1$
		getWatermarkPanel().getHorizontalScaleSpinner().addChangeListener(this);
		getWatermarkPanel().getVerticalScaleSpinner().addChangeListener(this);
		getWatermarkPanel().getHorizontalOffsetSpinner().addChangeListener(this);
		getWatermarkPanel().getVerticalOffsetSpinner().addChangeListener(this);
		getWatermarkPanel().getRotationSpinner().addChangeListener(this);

		getPreviewer().addListener("Preview", this); //$NON-NLS-1$

		getWatermarkPanel().getImageRadio().addActionListener(this);
		// Both radios share one command, so selecting either one runs onWatermarkTypeChanged.
		getWatermarkPanel().getImageRadio().setActionCommand(WATERMARK_TYPE_COMMAND);
		getWatermarkPanel().getTextRadio().addActionListener(this);
		getWatermarkPanel().getTextRadio().setActionCommand(WATERMARK_TYPE_COMMAND);
		getWatermarkPanel().getBrowseButton().setActionCommand(IMAGE_BROWSE_COMMAND);
		getWatermarkPanel().getBrowseButton().addActionListener(this);

		getWatermarkPanel().getPreviewCheck().addActionListener(this);
		getWatermarkPanel().getPreviewCheck().setActionCommand("Preview"); //$NON-NLS-1$
	}

	@Override
	public void saveValues(Object o) {
		// A null item is ignored and nothing is saved.
		Watermark watermark = (Watermark) o;
		if (watermark != null) {

			// Any item that is not a TextWatermark is cast to ImageWatermark. The preview mode is
			// saved only for text and the rotation only for images.
			if (watermark instanceof TextWatermark) {
				((TextWatermark) watermark).setText(getWatermarkPanel().getTextArea().getText());
				((TextWatermark) watermark).setPreviewMode(getPreviewer().getSelectedIndex());
			} else {
				((ImageWatermark) watermark).setImagePath(getWatermarkPanel().getImageField().getText());
				((ImageWatermark) watermark).setRotation((Integer) getWatermarkPanel().getRotationSpinner().getValue());
			}
			// These casts require the scale spinners to hold Double values and the offset spinners
			// to hold Integer values.
			watermark.setHorizontalScale((Double) getWatermarkPanel().getHorizontalScaleSpinner().getModel().getValue());
			watermark.setVerticalScale((Double) getWatermarkPanel().getVerticalScaleSpinner().getModel().getValue());
			watermark.setHorizontalAlign((String) getWatermarkPanel().getHorizontalCombo().getSelectedItem());
			watermark.setVerticalAlign((String) getWatermarkPanel().getVerticalCombo().getSelectedItem());
			watermark.setHorizontalOffset((Integer) getWatermarkPanel().getHorizontalOffsetSpinner().getValue());
			watermark.setVerticalOffset((Integer) getWatermarkPanel().getVerticalOffsetSpinner().getValue());
			watermark.setOnTop(getWatermarkPanel().getOnTopCheck().isSelected());
			watermark.setPrint(getWatermarkPanel().getPrintCheck().isSelected());
			watermark.setPreview(getWatermarkPanel().getPreviewCheck().isSelected());

			// Shared DocumentOutput fields are saved after the watermark-specific ones.
			super.saveValues((DocumentOutput) o);
		}
	}

	public boolean isTextWatermark() {
		return getWatermarkPanel().getTextRadio().isSelected();
	}

	@Override
	public void loadValues(Object o) {
		// Cleared first, so the action events fired while controls are filled return early in
		// actionPerformed.
		ready = false;
		Watermark watermark = (Watermark) o;
		getWatermarkPanel().getHorizontalScaleSpinner().getModel().setValue(
				watermark.getHorizontalScale());
		getWatermarkPanel().getVerticalScaleSpinner().getModel().setValue(
				watermark.getVerticalScale());
		getWatermarkPanel().getHorizontalCombo().getModel().setSelectedItem(
				watermark.getHorizontalAlign());
		getWatermarkPanel().getVerticalCombo().getModel().setSelectedItem(
				watermark.getVerticalAlign());
		getWatermarkPanel().getHorizontalOffsetSpinner().setValue(watermark.getHorizontalOffset());
		getWatermarkPanel().getVerticalOffsetSpinner().setValue(watermark.getVerticalOffset());
		getWatermarkPanel().getOnTopCheck().setSelected(watermark.isOnTop());
		getWatermarkPanel().getPrintCheck().setSelected(watermark.isPrint());
		getWatermarkPanel().getPreviewCheck().setSelected(watermark.isPreview());

		// Both radios are set explicitly from the item's class, which decides the card and the
		// fields loaded next.
		boolean isText = watermark instanceof TextWatermark;
		getWatermarkPanel().getTextRadio().setSelected(isText);
		getWatermarkPanel().getImageRadio().setSelected(!isText);
		if (isText) {
			TextWatermark wm = (TextWatermark) watermark;
			getWatermarkPanel().getTextArea().setText(wm.getText());
			getPreviewer().setSelectedIndex(wm.getPreviewMode());
		} else {
			getWatermarkPanel().getImageField().setText(
					((ImageWatermark) watermark).getImagePath());
			getWatermarkPanel().getRotationSpinner().setValue(
					((ImageWatermark) watermark).getRotation());
		}
		// Load the base class fields
		super.loadItemFields((DocumentOutput) watermark);

		// loadPreview receives the same item once the controls reflect it.
		loadPreview((DocumentOutput) watermark);

		// The card is chosen only after the radios are set, so it matches the loaded type.
		updateCardLayout();

		// Events count again from here, and the preview is refreshed once instead of once per
		// filled control.
		ready = true;
		refreshPreview();

		afterLoad();
	}

	@Override
	public ProfileItem createItem(String name, boolean isDefault) {
		// The new item's type follows the selected radio, and both kinds start from the
		// application's default settings.
		if (getWatermarkPanel().getTextRadio().isSelected())
			return new TextWatermark(name, isDefault, app.settings().getDefaults());

		return new ImageWatermark(name, isDefault, app.settings().getDefaults());
	}

	@Override
	protected void updateTitle(boolean isNew) {
		if (isNew)
			getWatermarkPanel().setTitle(LabelBundle.lookup.getString("CreateWatermark")); //$NON-NLS-1$
		else
			getWatermarkPanel().setTitle(LabelBundle.lookup.getString("EditWatermark")); //$NON-NLS-1$
	}

	/**
	 * Each combo holds the alignment values, and its renderer shows the label at the same position
	 * in the parallel label array.
	 */
	private void initComboModels() {
		getWatermarkPanel().getHorizontalCombo().setModel(new DefaultComboBoxModel<String>(AlignmentOptions.HORIZONTAL_ALIGNS));
		getWatermarkPanel().getHorizontalCombo().setRenderer(new ListLabelRenderer(AlignmentOptions.HORIZONTAL_ALIGNS, AlignmentOptions.HORIZONTAL_LABELS));
		// Starts on the first alignment until loadValues selects the item's own value.
		getWatermarkPanel().getHorizontalCombo().setSelectedIndex(0);
		getWatermarkPanel().getVerticalCombo().setModel(new DefaultComboBoxModel<String>(AlignmentOptions.VERTICAL_ALIGNS));
		getWatermarkPanel().getVerticalCombo().setRenderer(new ListLabelRenderer(AlignmentOptions.VERTICAL_ALIGNS, AlignmentOptions.VERTICAL_LABELS));
		getWatermarkPanel().getVerticalCombo().setSelectedIndex(0);
	}

	private void updateCardLayout() {
		// The card panel must use a CardLayout with cards named "Text" and "Image".
		CardLayout cl = (CardLayout) getWatermarkPanel().getCardPanel().getLayout();

		if (isTextWatermark())
			cl.show(getWatermarkPanel().getCardPanel(), "Text"); //$NON-NLS-1$
		else
			cl.show(getWatermarkPanel().getCardPanel(), "Image"); //$NON-NLS-1$
	}


	
	public WatermarkPanel getWatermarkPanel() {
		// The editor content from createEditorContent is stored as form, so this cast holds only
		// while that method returns a WatermarkPanel.
		return (WatermarkPanel) form;
	}

	@Override
	protected PageToolDialog createEditorContent(Dialog owner) {
		// A null owner falls back to parentDialog.
		return WatermarkPanel.create(owner != null ? owner : parentDialog);
	}

	/**
	 * Pins the image field to its current pixel width with a MigLayout "w N!" constraint; a
	 * 240-pixel field gets "w 240!", which sets its minimum, preferred and maximum widths equal.
	 */
	@Override
	protected void updateImageFieldWidth() {
		((MigLayout) getWatermarkPanel().getImageField().getParent().getLayout()).setComponentConstraints(getWatermarkPanel().getImageField(), "w " + getWatermarkPanel().getImageField().getWidth() + "!"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected void setPreviewImages(DocumentOutput item, BufferedImage img, Hashtable<String, Object> options) throws PDFException {
		// With no item, the preview icon is cleared.
		if (item == null)
			getWatermarkPanel().getPreviewLabel().setIcon(null);
		else {
			Image preview = (Image) ((Watermark) item).render(img, options);
			// The render is shown at half size times the platform scale factor: an 800 by 600
			// image gives 400 by 300 at factor 1.0 and 800 by 600 at factor 2.0.
			getWatermarkPanel().getPreviewLabel().setIcon(new ImageIcon(preview.getScaledInstance((int) (Platform.getScaleFactor() * preview.getWidth(null) / 2d), (int) (Platform.getScaleFactor() * preview.getHeight(null) / 2d), Image.SCALE_SMOOTH)));
		}
	}

	/**
	 * Created on first call, so attachListeners, loadValues and saveValues share one previewer
	 * over the panel's preview panel.
	 */
	private ThreeWayChoice getPreviewer() {
		if (previewer == null) {
			previewer = new ThreeWayChoice(getWatermarkPanel().getPreviewPanel());
		}

		return previewer;
	}

	@Override
	public JTextArea getTextArea() {
		return getWatermarkPanel().getTextArea();
	}
}
