/*
 * Builds the editor for a custom text stamp, used both to create a stamp and to change an existing
 * one. The constructor opens a StampOptionsDialog, sets its default values and attaches this
 * object as the listener for every control. Each edit then calls updatePreview, which rebuilds the
 * stamp from the form, renders it with sample field values and shows the image and its pixel size.
 * When an existing node is edited, onWindowOpened copies its StampLabel into the controls.
 * validateInput reads the form once more before the stamp is accepted.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.app.events.ColorChangeEvent;
import com.solvalio.app.events.ColorChangeListener;
import com.solvalio.app.prefs.StampPreferences;
import com.solvalio.notes.user.UserInfo;
import com.solvalio.notes.resources.Messages;
import com.solvalio.document.PdfDocument;
import com.solvalio.bookmarks.BookmarkNode;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.source.EmptySource;
import com.solvalio.pdfStudio.util.StampAppearance;
import com.solvalio.pdf.xfa.text.AppearanceStream;
import com.solvalio.pdfStudio.ui2.TreeItemNode;
import com.solvalio.pdfStudio.util.AppLog;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.StampLabel;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class StampEditDialog extends StampDialogBase implements ActionListener, DocumentListener, ChangeListener, ColorChangeListener, ItemListener, TextAreaDialog {
	/**
	 * actionPerformed matches this command with ==, so it works only because this same constant is
	 * passed to every setActionCommand and addListener call below; any other command goes to the
	 * superclass.
	 */
	private static final String PREVIEW_COMMAND = "CmdPreview"; //$NON-NLS-1$
	private StampOptionsDialog optionsPanel;
	private FillOptions fillOptions;
	private StrokeOptions strokeOptions;

	/**
	 * The options dialog is owned by the annotations dialog when one is passed, and by the main
	 * window otherwise.
	 */
	public StampEditDialog(DocumentTabController documentTabController, TreeItemNode parent, TreeItemNode editableNode, int level, Dialog annotationsDialog) {
		super(documentTabController, parent, editableNode, level);
		
		optionsPanel = StampOptionsDialog.create(annotationsDialog != null ? annotationsDialog : controller.getMainWindow());
		
		initPanel(optionsPanel);
	}
	
	/**
	 * The defaults are set before this dialog's listeners are attached, so setting them does not
	 * start a preview render.
	 */
	private void initPanel(StampOptionsDialog stampEditDialog) {
		super.setupDialog(stampEditDialog);
		
		optionsPanel.getFillPanel().getEnableCheck().setSelected(true);
		optionsPanel.getStrokePanel().getEnableCheck().setSelected(true);
		optionsPanel.getStrokePanel().getVisibleCheck().setSelected(true);
		optionsPanel.getBoldCheck().setSelected(true);
		optionsPanel.getItalicCheck().setSelected(true);
		// The cast to int makes the value box as an Integer for the combo selection.
		optionsPanel.getBorderWidthCombo().setSelectedItem((int) AppearanceStream.DEFAULT_BORDER_WIDTH);
		optionsPanel.getTransparencySpinner().setValue(StampPreferences.getDefaultTransparency());
		optionsPanel.getColorButton().setColor(StampPreferences.getDefaultColor());

		optionsPanel.getTextArea().getDocument().addDocumentListener(this);
		optionsPanel.getColorButton().addColorChangeListener(this);
		optionsPanel.getColorButton().setActionCommand(PREVIEW_COMMAND);
		optionsPanel.getTransparencySpinner().addChangeListener(this);
		optionsPanel.getScaleSpinner().addChangeListener(this);
		optionsPanel.getRotationSpinner().addChangeListener(this);
		optionsPanel.getBoldCheck().addItemListener(this);
		optionsPanel.getItalicCheck().addItemListener(this);
		// Fill and stroke controls report through PREVIEW_COMMAND, which actionPerformed turns
		// into a preview update.
		getFillOptions().addListener(PREVIEW_COMMAND, this);
		getStrokeOptions().bindActions(PREVIEW_COMMAND, this);
		optionsPanel.getBorderWidthCombo().addActionListener(this);
		optionsPanel.getBorderWidthCombo().setActionCommand(PREVIEW_COMMAND);

		// The insert-field listener is attached, but its field selector and insert button are
		// hidden in this dialog.
		new InsertFieldListener(optionsPanel.getInsertFieldPanel(), this);
		optionsPanel.getInsertFieldPanel().getFieldSelector().setVisible(false);
		optionsPanel.getInsertFieldPanel().getInsertButton().setVisible(false);

		optionsPanel.pack();
	}

	@Override
	protected void onWindowOpened(WindowEvent e) {
		super.onWindowOpened(e);
		
		// Each setter below can fire a listener and re-render the preview. The final updatePreview
		// call renders the stamp once every value is loaded.
		if (editNode != null) {
			StampLabel st  = (StampLabel)editNode.getUserObject();
			optionsPanel.getTextArea().setText(st.getText());
			optionsPanel.getColorButton().setColor(st.getColor());
			optionsPanel.getTransparencySpinner().setValue(st.getTransparency());
			optionsPanel.getScaleSpinner().setValue(st.getScale());
			// The stored rotation has the opposite sign to the spinner, and readFormValues negates
			// it back. For example, a stored -30 shows as 30 and is read back as -30.
			optionsPanel.getRotationSpinner().setValue(st.getRotation() * -1);
			optionsPanel.getBorderWidthCombo().setSelectedWidth(st.getBorderWidth());
			optionsPanel.getBoldCheck().setSelected(st.isBold());
			optionsPanel.getItalicCheck().setSelected(st.isItalic());
			getFillOptions().setFill(st.getFill());
			getStrokeOptions().setStroke(st.getStroke());
			updatePreview();
		}		
	}

	@Override
	protected String getDialogTitle() {
		return editNode != null ? LabelBundle.lookup.getString("EditTextStamp") : LabelBundle.lookup.getString("CreateTextStamp"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand() == PREVIEW_COMMAND) {
			updatePreview();
		} else {
			super.actionPerformed(e);
		}
	}
	
	@Override
	public void colorChanged(ColorChangeEvent event) {
		if (PREVIEW_COMMAND.equals(event.getActionCommand())) {
			updatePreview();
		}
	}

	/**
	 * When the text is empty, nothing is rendered and the previous image stays. Field values come
	 * from the open document only if it has a real source that is not an EmptySource; otherwise
	 * fixed placeholder words are used.
	 */
	private void updatePreview() {
		readFormValues();
		
		if (!ColorUtil.isEmpty(stamp.getText())) {
			try {
				Hashtable<String, Object> mappings = new Hashtable<String, Object>();
				mappings.put("Calendar", new GregorianCalendar());
				IPDFDocument doc = controller.getMainWindow().getViewer().getDocument();
				if (doc != null && doc.getPDFSource() != null && !(doc.getPDFSource() instanceof EmptySource)) {
					// The viewer page number starts at 1, so 1 is subtracted to get the page
					// index.
					mappings.put("$pagelabel", ((PdfDocument)doc).getPageLabel(controller.getMainWindow().getViewer().getPageNumber() - 1));
					mappings.put("$bookmark", ColorUtil.nonNull(doc.getRootBookmark() != null ? BookmarkPages.findBookmarkForPage((BookmarkNode) doc.getRootBookmark(), doc.getIPage(controller.getMainWindow().getViewer().getPageNumber() - 1)) : null));
					mappings.put("Filename", doc.getPDFSource().getName());
					mappings.put("Filepath", doc.getPDFSource().getPath());
				} else {
					mappings.put("$pagelabel", "pagelabel");
					mappings.put("$bookmark", "bookmark");
					mappings.put("Filename", "filename");
					mappings.put("Filepath", "filepath");
				}
				// The page number, page count and counter are fixed sample values for the preview,
				// not values from the document.
				mappings.put("PageNumber", new String("1")); 
				mappings.put("PageCount", new String("10")); 
				mappings.put("Author", UserInfo.getAuthorName()); 
				mappings.put("$counter", 1);
				AppearanceStream appStream = stamp.render(mappings, true);
				if (appStream != null) {
					// The scale spinner holds a percentage. For example, 150 gives a zoom of 1.5,
					// which is then multiplied by the screen scale.
					double zoom = ((Integer)optionsPanel.getScaleSpinner().getValue()).intValue() / 100.0; 
					Image img = appStream.createImage(zoom * StampAppearance.screenScale, 0, 0);
					if (img != null) {
						ImageIcon imageIcon = new ImageIcon(img);
						optionsPanel.getPreviewLabel().setIcon(imageIcon);
						optionsPanel.getPreviewLabel().setPreferredSize(new Dimension(imageIcon.getIconWidth(), imageIcon.getIconHeight()));
						optionsPanel.getSizeLabel().setText(imageIcon.getIconWidth() + " x " + imageIcon.getIconHeight()); //$NON-NLS-1$
					} else {
						clearPreview();
					}
				}
			} catch (Throwable x) {
				IPDFDocument doc = controller.getMainWindow().getViewer().getDocument();
				AppLog.logError(x, doc != null && doc.getPDFSource() != null ? doc.getPDFSource().getName() : "StampPreview"); //$NON-NLS-1$
				clearPreview();
			}
		}
	}

	/**
	 * Setting the preferred size to zero lets the layout shrink the empty preview area.
	 */
	private void clearPreview() {
		optionsPanel.getPreviewLabel().setIcon(null);
		optionsPanel.getPreviewLabel().setPreferredSize(new Dimension(0, 0));
		optionsPanel.getSizeLabel().setText(""); //$NON-NLS-1$
	}
	
	/**
	 * The checks run in this order: name, then text, then transparency. At a transparency of 95 or
	 * more a confirmation is shown, and a result of 1 rejects the stamp. A transparency of 94
	 * passes without a prompt.
	 */
	@Override
	protected boolean validateInput() {
		
		readFormValues();
		
		if (ColorUtil.isEmpty(stamp.getName())) {
			MessageDialog.showWarning(optionsPanel, LabelBundle.lookup.getString("Pleaseenteranameforyourcustomstamp"));
			return false;
		} else if (ColorUtil.isEmpty(stamp.getText())) {
			MessageDialog.showWarning(optionsPanel, LabelBundle.lookup.getString("Pleaseentertextforyourcustomstamp"));
			return false;
		} else if (stamp.getTransparency() >= 95 
				   && 1 == MessageDialog.showConfirm(optionsPanel, Messages.getString("transparencywarning"), MessageDialog.OK_CANCEL)) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * A new StampLabel replaces stamp on each call, so nothing from an earlier read is carried
	 * over. The rotation is negated here as well.
	 */
	private void readFormValues() {
		stamp = new StampLabel(optionsPanel.getNameField().getText());
		stamp.setColor(optionsPanel.getColorButton().getColor());
		stamp.setText(optionsPanel.getTextArea().getText());
		stamp.setTransparency(ColorUtil.toInt(optionsPanel.getTransparencySpinner().getValue()));
		stamp.setScale((Integer)optionsPanel.getScaleSpinner().getValue());
		stamp.setOptionSelected(optionsPanel.getOptionCheck().isSelected());
		stamp.setRotation(ColorUtil.toInt(optionsPanel.getRotationSpinner().getValue()) * -1);
		((StampLabel)stamp).setItalic(optionsPanel.getItalicCheck().isSelected());
		((StampLabel)stamp).setBold(optionsPanel.getBoldCheck().isSelected());
		((StampLabel)stamp).setFill(getFillOptions().getFill());
		((StampLabel)stamp).setBorderWidth(optionsPanel.getBorderWidthCombo().getSelectedWidth());
		((StampLabel)stamp).setStroke(getStrokeOptions().getStroke());
	}

	/**
	 * Every change to the text, whether insert, remove or attribute change, renders the preview
	 * again.
	 */
	@Override
	public void changedUpdate(DocumentEvent event) {
		updatePreview();
	}

	@Override
	public void insertUpdate(DocumentEvent event) {
		updatePreview();
	}

	@Override
	public void removeUpdate(DocumentEvent event) {
		updatePreview();
	}

	/**
	 * Only these three spinners trigger a preview. Other sources of change events are ignored.
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		if (e.getSource() == optionsPanel.getTransparencySpinner() || e.getSource() == optionsPanel.getScaleSpinner() || e.getSource() == optionsPanel.getRotationSpinner()) {
			updatePreview();
		}
	}
	
	/**
	 * The fill options are created lazily on first use. initPanel makes the first call, so later
	 * callers share the same instance.
	 */
	private FillOptions getFillOptions() {
		if (fillOptions == null)
			fillOptions = new FillOptions(optionsPanel.getFillPanel());
		return fillOptions;
	}
	
	/**
	 * The stroke options are created lazily in the same way, wrapping the stroke panel.
	 */
	private StrokeOptions getStrokeOptions() {
		if (strokeOptions == null)
			strokeOptions = new StrokeOptions(optionsPanel.getStrokePanel());
		return strokeOptions;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// Only the bold and italic checkboxes trigger a preview render.
		if (e.getItem().equals(optionsPanel.getBoldCheck()) || e.getItem().equals(optionsPanel.getItalicCheck())) { 
			updatePreview();
		}
	}

	/**
	 * This method renders the preview from the current form values.
	 */
	@Override
	public void show() {
		updatePreview();
	}

	/**
	 * Returns the options dialog, which is the window the user actually sees.
	 */
	@Override
	public JDialog getDialog() {
		return optionsPanel;
	}

	@Override
	public JTextArea getTextArea() {
		return optionsPanel.getTextArea();
	}
}
