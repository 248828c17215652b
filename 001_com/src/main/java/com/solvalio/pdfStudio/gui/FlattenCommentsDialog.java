/*
 * Builds and runs a modal dialog where the user picks pages, annotation types and layer options,
 * then, depending on FlattenMode, flattens annotations on those pages, restores flattened ones, or
 * only writes the choices back into a FlattenSettings object. The constructor wires the page range
 * editor, layer combo, type checklist and buttons, and seeds them from settings when one is given.
 * OK runs the handler for the current mode. The flatten and unflatten handlers wrap each affected
 * page in a PageCommand, group them, and push one CommandGroup onto the viewer's undo manager, so
 * a whole run undoes as one step. The class is also the cell renderer for the type checklist,
 * giving each type key an icon and a localized label.
 */
package com.solvalio.pdfStudio.gui;

import com.jidesoft.swing.CheckBoxListCellRenderer;
import com.solvalio.document.OcrDocument;
import com.solvalio.document.OcrUtils;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.commands.UnflattenCommand;
import com.solvalio.logging.Logger;
import com.solvalio.notes.NotesViewer;
import com.solvalio.notes.commands.PageCommand;
import com.solvalio.notes.util.NotesUndoManager;
import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ListLabelRenderer;
import com.solvalio.viewer.commands.CommandGroup;
import com.solvalio.mb.icons.AddIcon;
import com.solvalio.mb.icons.AlignmentIcon;
import com.solvalio.mb.icons.AnnotationIcon2;
import com.solvalio.mb.icons.AttachIcon;
import com.solvalio.mb.icons.ChainLinkIcon;
import com.solvalio.mb.icons.ChecklistIcon;
import com.solvalio.mb.icons.ChevronIcon;
import com.solvalio.mb.icons.CloudIcon;
import com.solvalio.mb.icons.EditIcon;
import com.solvalio.mb.icons.ExternalLinkIcon;
import com.solvalio.mb.icons.HighlightIcon;
import com.solvalio.mb.icons.PagesLayoutIcon;
import com.solvalio.mb.icons.PenIcon;
import com.solvalio.mb.icons.PenIcon2;
import com.solvalio.mb.icons.PencilIcon;
import com.solvalio.mb.icons.PrinterIcon;
import com.solvalio.mb.icons.ResizeIcon;
import com.solvalio.mb.icons.RingIcon;
import com.solvalio.mb.icons.ScallopIcon;
import com.solvalio.mb.icons.SlashIcon;
import com.solvalio.mb.icons.SpeakerIcon;
import com.solvalio.mb.icons.SquareFrameIcon;
import com.solvalio.mb.icons.ThumbnailsIcon;
import com.solvalio.mb.icons.ToolIcon2;
import com.solvalio.mb.icons.TrayIcon;
import com.solvalio.mb.icons.UserIcon;

import java.awt.Window;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;

/**
 * This dialog is used to flatten PDF annotations.
 */
public class FlattenCommentsDialog extends CheckBoxListCellRenderer {
	private NotesViewer notesViewer;
	private FlattenDialog dialog;
	private PageRangeEditor pageRangeEditor;
	/**
	 * Starts as CANCEL, so closing the dialog with Cancel or the window frame reports cancel
	 * unless a handler sets OK.
	 */
	private int result = BaseDialog.CANCEL;
	private FlattenMode mode = FlattenMode.FLATTEN;
	/**
	 * May be null. When present it seeds the controls, receives the choices in PROPERTIES mode,
	 * and can make showDialog flatten without showing anything.
	 */
	private FlattenSettings settings;

	/**
	 * Annotation type keys. They fill the checklist model, are joined into the settings'
	 * comma-separated type string, and are passed as the type filter to the flatten call; the
	 * renderer matches them by reference.
	 */
	private static final String CIRCLE = "Circle"; //$NON-NLS-1$
	private static final String LINE_ARROW = "LineArrow"; //$NON-NLS-1$
	private static final String LINE_DIMENSION = "LineDimension"; //$NON-NLS-1$
	private static final String LINE = "Line"; //$NON-NLS-1$
	private static final String SQUARE = "Square";  //$NON-NLS-1$
	private static final String INK = "Ink"; //$NON-NLS-1$
	private static final String POLYGON_DIMENSION = "PolygonDimension"; //$NON-NLS-1$
	private static final String POLYGON_CLOUD = "PolygonCloud"; //$NON-NLS-1$
	private static final String POLYGON = "Polygon"; //$NON-NLS-1$
	private static final String POLY_LINE_DIMENSION = "PolyLineDimension"; //$NON-NLS-1$
	private static final String POLY_LINE = "PolyLine"; //$NON-NLS-1$
	private static final String REDACT = "Redact"; //$NON-NLS-1$
	private static final String FREE_TEXT = "FreeText";  //$NON-NLS-1$
	private static final String FREE_TEXT_CALLOUT = "FreeTextCallout"; //$NON-NLS-1$
	private static final String FREE_TEXT_TYPEWRITER = "FreeTextTypewriter"; //$NON-NLS-1$
	private static final String STAMP = "Stamp"; //$NON-NLS-1$
	private static final String TEXT = "Text"; //$NON-NLS-1$
	private static final String HIGHLIGHT = "Highlight"; //$NON-NLS-1$
	private static final String UNDERLINE = "Underline"; //$NON-NLS-1$
	private static final String SQUIGGLY = "Squiggly"; //$NON-NLS-1$
	private static final String STRIKE_OUT = "StrikeOut"; //$NON-NLS-1$
	private static final String STRIKE_OUT_TEXT_EDIT = "StrikeOutTextEdit"; //$NON-NLS-1$
	private static final String FILE_ATTACHMENT = "FileAttachment"; //$NON-NLS-1$
	private static final String LINK = "Link"; //$NON-NLS-1$
	private static final String SOUND = "Sound"; //$NON-NLS-1$
	private static final String CARET = "Caret"; //$NON-NLS-1$

	/**
	 * FLATTEN and UNFLATTEN change the document; PROPERTIES only stores the dialog's choices in
	 * settings.
	 */
	public static enum FlattenMode {
		FLATTEN,
		UNFLATTEN,
		PROPERTIES
	};

	public FlattenCommentsDialog(Window parent, NotesViewer notesViewer, FlattenMode mode) {
		this(parent, notesViewer, mode, null);
	}

	/**
	 * Settings may be null; every use of it below is guarded, except applyProperties, which needs
	 * it set.
	 */
	public FlattenCommentsDialog(Window parent, NotesViewer notesViewer, FlattenMode mode, FlattenSettings settings) {
		this.notesViewer = notesViewer;
		this.dialog = new FlattenDialog(parent);
		this.mode = mode;
		// Only flatten and properties use the options panel (allow-unflatten, layer, types), so it
		// is hidden for unflatten, which takes just a page range.
		dialog.getOptionsPanel().setVisible(this.mode == FlattenMode.FLATTEN || this.mode == FlattenMode.PROPERTIES);
		dialog.setTitle(this.mode == FlattenMode.FLATTEN || this.mode == FlattenMode.PROPERTIES ? Messages.getString("FlattenPComments") : Messages.getString("UnflattenComments")); //$NON-NLS-1$ //$NON-NLS-2$
		this.settings = settings;
		
		// With an open document the editor offers a "current page" choice and knows the page
		// count; without one it offers "last page" instead, since there is no current page to
		// refer to.
		PdfDocumentReader pdfDoc = null;
		if (notesViewer != null)
			pdfDoc = (PdfDocumentReader) notesViewer.getDocument();
		if (pdfDoc != null) {
			pageRangeEditor = new PageRangeEditor(dialog.getPageSelector(), pdfDoc, null, notesViewer.getPageNumber()) {
				@Override
				protected void initModel() {
					String[] items = {"PageAll", "PageCurrent", "PageRange", "PageEven", "PageOdd"};
					String[] itemText = { ALL_TEXT, CURRENT_TEXT, RANGE_SUFFIX, EVEN_TEXT, ODD_TEXT };
					dialog.getPageSelector().getRangeCombo().setModel(new DefaultComboBoxModel<String>(items));
					dialog.getPageSelector().getRangeCombo().setRenderer(new ListLabelRenderer(Arrays.asList(items), Arrays.asList(itemText)));
				}
			};

			if (settings != null) {
				String pageRange = settings.getPagesText();
				// Replaces the localized last-page token in the stored range text with the real
				// page count, so a stored range of 3 to that token on a 12-page document becomes
				// 3-12. The token is used as a regular expression.
				if (!ColorUtil.isEmpty(pageRange)) {
					pageRange = pageRange.replaceAll(Localizer.AnnotationStrings.getString("LastPage"), Integer.toString(pdfDoc.getPageCount())); //$NON-NLS-1$
				}
				pageRangeEditor.setRange(pageRange, settings.getPagesOption());
			} else {
				// Without saved settings the default choice is the current page, bounded by 1 and
				// the page count.
				pageRangeEditor.setRangeFromBounds(1, notesViewer.getDocument().getPageCount(), "PageCurrent"); //$NON-NLS-1$
			}
		} else {
			pageRangeEditor = new PageRangeEditor(dialog.getPageSelector(), null) {
				@Override
				protected void initModel() {
					String[] items = {"PageAll", "PageRange", "PageEven", "PageOdd", "PageLast"};
					String[] itemText = { ALL_TEXT, RANGE_SUFFIX, EVEN_TEXT, ODD_TEXT, LAST_TEXT };
					dialog.getPageSelector().getRangeCombo().setModel(new DefaultComboBoxModel<String>(items));
					dialog.getPageSelector().getRangeCombo().setRenderer(new ListLabelRenderer(Arrays.asList(items), Arrays.asList(itemText)));
				}
			};

			if (settings != null) {
				pageRangeEditor.setRange(settings.getPagesText(), settings.getPagesOption());
			}
		}
		// Dispatches on the mode field at click time; each handler disposes the dialog itself.
		dialog.getOkButton().addActionListener(e -> {
			if (FlattenCommentsDialog.this.mode == FlattenMode.FLATTEN) {
				flattenComments();
			} else if (FlattenCommentsDialog.this.mode == FlattenMode.UNFLATTEN) {
				unflattenComments();
			} else if (FlattenCommentsDialog.this.mode == FlattenMode.PROPERTIES) {
				applyProperties();
			}
		});
		dialog.getCancelButton().addActionListener(e -> dialog.dispose());

		// Each document layer becomes a combo entry for "assign to layer". With no layers the
		// controls stay visible but disabled; with no document they are hidden, together with the
		// help label.
		if (pdfDoc != null && pdfDoc.getLayerCount() > 0) {
			for (int i = 0; i < pdfDoc.getLayerCount(); ++i) {
				Layer l = pdfDoc.getLayer(i);
				dialog.getLayerComboBox().addItem(l);
			}
		} else {
			if (pdfDoc == null) {
				dialog.getAssignLayerCheckBox().setVisible(false);
				dialog.getLayerComboBox().setVisible(false);
				dialog.getFlattenHelpLabel().setVisible(false);
			} else {
				dialog.getAssignLayerCheckBox().setEnabled(false);
				dialog.getLayerComboBox().setEnabled(false);
			}
		}
		
		dialog.getCheckAllButton().addActionListener(e -> dialog.getTypeList().selectAll());
		dialog.getUncheckAllButton().addActionListener(e -> dialog.getTypeList().selectNone());

		// The order here sets the order shown in the checklist. Only the types added here can be
		// chosen, even though the renderer knows more keys.
		DefaultListModel<String> model = new DefaultListModel<>();
		model.addElement(FREE_TEXT_TYPEWRITER);
		model.addElement(FREE_TEXT_CALLOUT);
		model.addElement(FREE_TEXT);
		model.addElement(TEXT);
		model.addElement(HIGHLIGHT);
		model.addElement(SQUIGGLY);
		model.addElement(STRIKE_OUT);
		model.addElement(STRIKE_OUT_TEXT_EDIT);
		model.addElement(UNDERLINE);
		model.addElement(CARET);
		model.addElement(CIRCLE);
		model.addElement(SQUARE);
		model.addElement(POLY_LINE);
		model.addElement(POLYGON);
		model.addElement(POLYGON_CLOUD);
		model.addElement(LINE);
		model.addElement(LINE_ARROW);
		model.addElement(INK);
		model.addElement(STAMP);
		model.addElement(LINE_DIMENSION);
		model.addElement(POLY_LINE_DIMENSION);
		model.addElement(POLYGON_DIMENSION);
		dialog.getTypeList().setModel(model);
		// Makes this object the renderer, so customizeDefaultCellRenderer is called for each type
		// cell.
		dialog.getTypeList().setCellRenderer(this);


		if (settings != null) {
			dialog.getAllowUnflattenCheckBox().setSelected(settings.isAllowUnflatten());
			// Saved types are a comma-separated string, split back into keys to re-check them.
			dialog.getTypeList().setSelectedObjects(settings.getSelectedTypes().split(",")); //$NON-NLS-1$
			dialog.getSelectedTypesRadio().setSelected(settings.isSelectedTypes());
			dialog.getAllTypesRadio().setSelected(!settings.isSelectedTypes());
		}

		// Switching between "all types" and "selected types" must re-enable or disable the
		// checklist; the call after these listeners syncs the initial state.
		dialog.getAllTypesRadio().addActionListener(e -> updateEnabledState());
		dialog.getSelectedTypesRadio().addActionListener(e -> updateEnabledState());

		updateEnabledState();
	}

	/**
	 * Copies the current control values into settings without touching the document, then reports
	 * OK. Settings must be non-null here, as it is used without a check.
	 */
	private void applyProperties() {		
		settings.setAllowUnflatten(dialog.getAllowUnflattenCheckBox().isSelected());

		settings.setPagesOption(ColorUtil.asString(dialog.getPageSelector().getRangeCombo().getSelectedItem()));
		settings.setPagesText(dialog.getPageSelector().getRangeField().getText());

		settings.setSelectedTypesOnly(dialog.getSelectedTypesRadio().isSelected());
		StringBuilder strb = new StringBuilder();
		// Joins the checked keys with a comma after each one and then trims the last comma, so
		// checking Ink and Stamp stores "Ink,Stamp".
		Arrays.asList(dialog.getTypeList().getCheckBoxListSelectedValues()).forEach(s -> strb.append(s + ","));
		settings.setSelectedTypes(ColorUtil.trimTrailingComma(strb.toString()));
		
		result = BaseDialog.OK;
		dialog.dispose();
	}

	/**
	 * The type checklist and its check-all and uncheck-all buttons are active only while "selected
	 * types" is chosen.
	 */
	private void updateEnabledState() {
		dialog.getTypeList().setEnabled(dialog.getSelectedTypesRadio().isSelected());
		dialog.getCheckAllButton().setEnabled(dialog.getSelectedTypesRadio().isSelected());
		dialog.getUncheckAllButton().setEnabled(dialog.getSelectedTypesRadio().isSelected());
	}

	/**
	 * For each selected page, asks OcrUtils.flattenAnnotations for the commands that flatten that
	 * page's annotations and groups them under the page's panel. It then pushes one named group to
	 * the undo manager.
	 */
	private void flattenComments() {

		try {
			PdfDocumentReader pdfDoc = (PdfDocumentReader) notesViewer.getDocument();
			
			Vector commands = new Vector<>();

			// selectedPages yields one-based page numbers, hence the minus one for getPage;
			// getPageIndex plus one turns the index back into the number getPagePanel takes.
			for (Integer page : pageRangeEditor.selectedPages(pdfDoc)) {

				OcrDocument ocPage = pdfDoc.getPage(page.intValue() - 1);
				boolean bAllowUnflatten = dialog.getAllowUnflattenCheckBox().isSelected();
				Layer layerToAssign = null;
				if (dialog.getAssignLayerCheckBox().isSelected()) {
					layerToAssign = (Layer) dialog.getLayerComboBox().getSelectedItem();
				}
				// A null type list means no type filter; a list is passed only when "selected
				// types" is chosen.
				List typesList = null;
				if (dialog.getSelectedTypesRadio().isSelected()) {
					typesList = Arrays.asList(dialog.getTypeList().getCheckBoxListSelectedValues());
				}
				Vector flattenCommands = (Vector) OcrUtils.flattenAnnotations(ocPage, bAllowUnflatten, typesList, layerToAssign);

				// Pages that produce no commands are left out, so nothing is pushed when no page
				// had anything to flatten.
				if (flattenCommands != null && flattenCommands.size() > 0) {
					CommandGroup fcg = new CommandGroup(flattenCommands);
					commands.add(new PageCommand(fcg, notesViewer.getPagePanel(ocPage.getPageIndex() + 1)));
				}
			}

			if (commands.size() > 0) {
				CommandGroup fcg = new CommandGroup(commands);
				fcg.setName(Messages.getString("Flatten")); //$NON-NLS-1$
				((NotesUndoManager) notesViewer.getUndoManager()).push(fcg);
			}
		} catch (PDFException e1) {
			Logger.logError(e1);
		} finally {
			// Runs even after a PDFException, which is only logged, so the caller gets OK and the
			// dialog closes either way.
			result = BaseDialog.OK;
			dialog.dispose();
		}
	}

	/**
	 * Builds one UnflattenCommand per selected page and applies it right away. The applied
	 * commands are grouped and pushed to the undo manager so the whole unflatten can be undone at
	 * once.
	 */
	private void unflattenComments() {

		try {
			PdfDocumentReader pdfDoc = (PdfDocumentReader) notesViewer.getDocument();
			Vector commands = new Vector<>();

			for (Integer page : pageRangeEditor.selectedPages(pdfDoc)) {

				OcrDocument ocPage = pdfDoc.getPage(page.intValue() - 1);

				UnflattenCommand unflattenCommand = new UnflattenCommand(pdfDoc, ocPage);
				unflattenCommand.setName("Unflatten"); //$NON-NLS-1$
				// Applied here because the command is pushed to the undo manager after it has run.
				unflattenCommand.apply();
				commands.add(new PageCommand(unflattenCommand, notesViewer.getPagePanel(ocPage.getPageIndex() + 1)));
			}

			if (commands.size() > 0) {
				CommandGroup ucg = new CommandGroup(commands);
				ucg.setName(Messages.getString("UnflattenComments")); //$NON-NLS-1$
				((NotesUndoManager) notesViewer.getUndoManager()).push(ucg);
			}
		} catch (PDFException e1) {
			Logger.logError(e1);
		} finally {
			dialog.dispose();
		}
	}

	/**
	 * Sets dialog visibility and displays it.
	 */
	public int showDialog() {
		// Modal, so setVisible below blocks until a handler or Cancel disposes the dialog, and
		// result is final by the time it is returned.
		dialog.pack();
		dialog.setLocationRelativeTo(dialog.getOwner());
		dialog.setModal(true);
		// When settings say not to show the dialog, the flatten runs at once with the controls as
		// seeded from settings, whatever the mode.
		if (settings != null && !settings.isShowDialog()) {
			result = BaseDialog.OK;
			flattenComments();
		} else {
			dialog.setVisible(true);
		}
		return result;
	}
	
	/**
	 * Prepopulates the page range selection based on current page.
	 * @param pageIndex The current page
	 */
	public void selectPageRange(int pageIndex) {
		// Forwards to the page range editor, which uses the page for its "current page" choice.
		pageRangeEditor.setCurrentPage(pageIndex);
	}

	/**
	 * Compares by reference, which works because the list model holds these same constant
	 * instances. A value that matches no key keeps the base renderer's default look.
	 */
	protected void customizeDefaultCellRenderer(Object value) {
		if (value == CIRCLE) {
			_checkBox.setIcon(new RingIcon(24));
			_checkBox.setText(Localizer.AnnotationStrings.getString("Circle")); //$NON-NLS-1$
		} else if (value == LINE_ARROW) {
			_checkBox.setIcon(new ExternalLinkIcon(24));
			_checkBox.setText(Localizer.AnnotationStrings.getString("Arrow")); //$NON-NLS-1$
		} else if (value == LINE_DIMENSION) {
			_checkBox.setIcon(new ResizeIcon(24));
			_checkBox.setText(Localizer.AnnotationStrings.getString("Distance")); //$NON-NLS-1$
		} else if (value == LINE) {
			_checkBox.setIcon(new SlashIcon(24));
			_checkBox.setText(Localizer.AnnotationStrings.getString("Line")); //$NON-NLS-1$
		} else if (value == SQUARE) {
			_checkBox.setIcon(new SquareFrameIcon(24));
			_checkBox.setText(Localizer.AnnotationStrings.getString("Square")); //$NON-NLS-1$
		} else if (value == INK) {
			_checkBox.setIcon(new EditIcon(24));
			_checkBox.setText(Localizer.AnnotationStrings.getString("Pencil")); //$NON-NLS-1$
		} else if (value == POLYGON_DIMENSION) {
			_checkBox.setIcon(new PagesLayoutIcon(24));
			_checkBox.setText(Localizer.AnnotationStrings.getString("Area")); //$NON-NLS-1$
		} else if (value == POLYGON_CLOUD) {
			_checkBox.setIcon(new CloudIcon(24));
			_checkBox.setText(Localizer.AnnotationStrings.getString("Cloud")); //$NON-NLS-1$
		} else if (value == POLYGON) {
			_checkBox.setIcon(new PenIcon(24));
			_checkBox.setText(Localizer.AnnotationStrings.getString("Polygon")); //$NON-NLS-1$
		} else if (value == POLY_LINE_DIMENSION) {
			_checkBox.setIcon(new ThumbnailsIcon(24));
			_checkBox.setText(Localizer.AnnotationStrings.getString("Perimeter")); //$NON-NLS-1$
		} else if (value == POLY_LINE) {
			_checkBox.setIcon(new PencilIcon(24));
			_checkBox.setText(Localizer.AnnotationStrings.getString("Polyline")); //$NON-NLS-1$
		} else if (value == REDACT) {
			_checkBox.setIcon(new ChecklistIcon(24));
			_checkBox.setText(Messages.getString("Redaction")); //$NON-NLS-1$
		} else if (value == FREE_TEXT) {
			_checkBox.setIcon(new PrinterIcon(24));
			_checkBox.setText(Localizer.AnnotationStrings.getString("TextBox")); //$NON-NLS-1$
		} else if (value == FREE_TEXT_CALLOUT) {
			_checkBox.setIcon(new AlignmentIcon(24));
			_checkBox.setText(Localizer.AnnotationStrings.getString("Callout")); //$NON-NLS-1$
		} else if (value == FREE_TEXT_TYPEWRITER) {
			_checkBox.setIcon(new AddIcon(24));
			_checkBox.setText(Localizer.AnnotationStrings.getString("Typewriter")); //$NON-NLS-1$
		} else if (value == STAMP) {
			_checkBox.setIcon(new UserIcon(24));
			_checkBox.setText(Localizer.AnnotationStrings.getString("RubberStamp")); //$NON-NLS-1$
		} else if (value == TEXT) {
			_checkBox.setIcon(new AnnotationIcon2(24, AnnotationIcon2.STICKY_NOTE));
			_checkBox.setText(Localizer.AnnotationStrings.getString("StickyNote")); //$NON-NLS-1$
		} else if (value == HIGHLIGHT) {
			_checkBox.setIcon(new HighlightIcon(24));
			_checkBox.setText(Localizer.AnnotationStrings.getString("HighlightText")); //$NON-NLS-1$
		} else if (value == UNDERLINE) {
			_checkBox.setIcon(new TrayIcon(24));
			_checkBox.setText(Localizer.AnnotationStrings.getString("UnderlineText")); //$NON-NLS-1$
		} else if (value == SQUIGGLY) {
			_checkBox.setIcon(new ScallopIcon(24));
			_checkBox.setText(Localizer.AnnotationStrings.getString("SquigglyUnderlineText")); //$NON-NLS-1$
		} else if (value == STRIKE_OUT) {
			_checkBox.setIcon(new ToolIcon2(24));
			_checkBox.setText(Localizer.AnnotationStrings.getString("CrossOutText")); //$NON-NLS-1$
		} else if (value == STRIKE_OUT_TEXT_EDIT) {
			_checkBox.setIcon(new PenIcon2(24));
			_checkBox.setText(Messages.getString("ReplaceText")); //$NON-NLS-1$
		} else if (value == FILE_ATTACHMENT) {
			_checkBox.setIcon(new AttachIcon(24));
			_checkBox.setText(Localizer.AnnotationStrings.getString("AttachFile")); //$NON-NLS-1$
		} else if (value == LINK) {
			_checkBox.setIcon(new ChainLinkIcon(24, null));
			_checkBox.setText(Localizer.AnnotationStrings.getString("Link")); //$NON-NLS-1$
		} else if (value == SOUND) {
			_checkBox.setIcon(new SpeakerIcon(24));
			_checkBox.setText(Localizer.AnnotationStrings.getString("Sound")); //$NON-NLS-1$
		} else if (value == CARET) {
			_checkBox.setIcon(new ChevronIcon(24));
			_checkBox.setText(Localizer.AnnotationStrings.getString("InsertText")); //$NON-NLS-1$
		}
	}
}
