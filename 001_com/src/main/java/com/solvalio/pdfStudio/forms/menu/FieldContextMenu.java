package com.solvalio.pdfStudio.forms.menu;

import com.solvalio.notes.DocumentFrame;
import com.solvalio.notes.NotesViewer;
import com.solvalio.notes.defaults.AreaMarkToolDefaults;
import com.solvalio.notes.defaults.AreaMeasureToolDefaults;
import com.solvalio.notes.defaults.ArrowToolDefaults;
import com.solvalio.notes.defaults.CalloutToolDefaults;
import com.solvalio.notes.defaults.CircleToolDefaults;
import com.solvalio.notes.defaults.ConnectorToolDefaults;
import com.solvalio.notes.defaults.DimensionToolDefaults;
import com.solvalio.notes.defaults.DistanceToolDefaults;
import com.solvalio.notes.defaults.FileAttachmentToolDefaults;
import com.solvalio.notes.defaults.FreeTextToolDefaults;
import com.solvalio.notes.defaults.InkToolDefaults;
import com.solvalio.notes.defaults.LeaderLineToolDefaults;
import com.solvalio.notes.defaults.LineToolDefaults;
import com.solvalio.notes.defaults.NoteToolDefaults;
import com.solvalio.notes.defaults.PerimeterToolDefaults;
import com.solvalio.notes.defaults.PolygonToolDefaults;
import com.solvalio.notes.defaults.PolylineToolDefaults;
import com.solvalio.notes.defaults.RedactionToolDefaults;
import com.solvalio.notes.defaults.SquareToolDefaults;
import com.solvalio.notes.defaults.SymbolToolDefaults;
import com.solvalio.notes.defaults.TextMarkupToolDefaults;
import com.solvalio.notes.defaults.TypewriterToolDefaults;
import com.solvalio.notes.menus.AnnotationMenu;
import com.solvalio.notes.tools.AnnotationSelectionTool;
import com.solvalio.notes.tools.FilledMarkToolDefaults;
import com.solvalio.pdf.annotations.AnnotationHolder;
import com.solvalio.pdf.annotations.AreaMarkAnnotation;
import com.solvalio.pdf.annotations.ArrowAnnotation;
import com.solvalio.pdf.annotation.CircleAnnotation;
import com.solvalio.pdf.annotation.FileAttachmentAnnotation;
import com.solvalio.pdf.annotations.LeaderLineAnnotation;
import com.solvalio.pdf.annotations.NoteAnnotation;
import com.solvalio.pdf.annotations.PdfAnnotation;
import com.solvalio.pdf.annotation.PolygonAnnotation;
import com.solvalio.pdf.annotations.RedactionAnnotation;
import com.solvalio.pdf.annotations.SymbolAnnotation;
import com.solvalio.pdf.annotations.TextMarkupAnnotation;
import com.solvalio.pdf.annotation.support.AnnotationComponent;
import com.solvalio.pdf.annotations.components.FormEditHandler;
import com.solvalio.pdf.fields.widgets.WidgetComponent;
import com.solvalio.pdf.dialogs.EffectStroke;
import com.solvalio.pdf.dialogs.FontStyle;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.xfa.text.AnnotationImpl;
import com.solvalio.pdf.xfa.text.AreaMarkAnnotationImpl;
import com.solvalio.pdf.xfa.text.ArrowAnnotationImpl;
import com.solvalio.pdf.forms.CheckBoxField;
import com.solvalio.pdf.forms.ComboBoxField;
import com.solvalio.pdf.form.FormField;
import com.solvalio.pdf.annotation.FreeTextAnnotation;
import com.solvalio.pdf.annotation.InkAnnotation;
import com.solvalio.pdf.xfa.text.LeaderLineAnnotationImpl;
import com.solvalio.pdf.annotation.LineAnnotation;
import com.solvalio.pdf.forms.ListBoxField;
import com.solvalio.pdf.xfa.text.MediaAnnotation;
import com.solvalio.pdf.xfa.text.PolygonAnnotationImpl;
import com.solvalio.pdf.xfa.text.PolylineAnnotation;
import com.solvalio.pdf.annotation.PopupAnnotation;
import com.solvalio.pdf.forms.PushButtonField;
import com.solvalio.pdf.xfa.text.RadioButtonField;
import com.solvalio.pdf.xfa.text.ShapeAnnotationImpl;
import com.solvalio.pdf.forms.SignatureField;
import com.solvalio.pdf.annotation.SquareAnnotation;
import com.solvalio.pdf.xfa.text.SymbolAnnotationImpl;
import com.solvalio.pdf.xfa.text.TextBoxAnnotation;
import com.solvalio.pdf.xfa.text.XfaContext;
import com.solvalio.pdfStudio.forms.tools.CheckBoxToolDefaults;
import com.solvalio.pdfStudio.forms.tools.ComboBoxToolDefaults;
import com.solvalio.pdfStudio.forms.tools.ListBoxToolDefaults;
import com.solvalio.pdfStudio.forms.tools.PushButtonToolDefaults;
import com.solvalio.pdfStudio.forms.tools.RadioToolDefaults;
import com.solvalio.pdfStudio.forms.tools.SignatureToolDefaults;
import com.solvalio.pdfStudio.forms.tools.TextFieldToolDefaults;
import com.solvalio.pdfStudio.gui.DuplicateObjectsDialog;
import com.solvalio.pdfStudio.gui.FieldRenameDialog;
import com.solvalio.pdfStudio.gui.GridArrangeDialog;
import com.solvalio.pdfStudio.util.AnnotationMouseHandler;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.viewer.context.menu.AnnotationContextMenu;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;

/**
 * This is the annotation context menu with form-field items added: duplicate, create multiple
 * copies, sequential rename, and save as default size or style. The items are inserted once into
 * the inherited menu, and their visibility and enabled state are recomputed each time the popup
 * opens.
 */
public class FieldContextMenu extends AnnotationContextMenu {
	private static final String DUPLICATE_COMMAND = "Duplicate"; //$NON-NLS-1$
	private static final String MULT_COPIES_COMMAND = "MultCopies"; //$NON-NLS-1$
	private static final String SEQUENTIAL_RENAME_COMMAND = "SequentialRename"; //$NON-NLS-1$
	private static final String DEFAULT_FIELD_SIZE_COMMAND = "DefaultFieldSize"; //$NON-NLS-1$
	private static final String DEFAULT_FIELD_STYLE_COMMAND = "DefaultFieldStyle"; //$NON-NLS-1$

	private JMenuItem duplicateItem;
	private JMenuItem multCopiesItem;
	private JMenuItem sequentialRenameItem;
	private JSeparator separator;
	private JMenuItem defaultSizeItem, defaultStyleItem;

	public FieldContextMenu(NotesViewer notesViewer) {
		super(notesViewer);

		AnnotationMenu menu = getAnnotationMenu();
		// The index of the Properties item is looked up again on each insert. The separator goes
		// in first and the rename item then lands between it and Properties, giving separator,
		// rename, Properties.
		menu.getPopupMenu().add(getSeparator(), menu.getPopupMenu().getComponentIndex(menu.getPropertiesItem()));
		menu.getPopupMenu().add(getSequentialRenameItem(), menu.getPopupMenu().getComponentIndex(menu.getPropertiesItem()));
		// This registers the menu so popupMenuWillBecomeVisible below runs before every showing.
		// The added items start hidden until that method decides.
		menu.getPopupMenu().addPopupMenuListener(this);
		getSequentialRenameItem().setVisible(false);
		getSeparator().setVisible(false);
		
		menu.getPopupMenu().add(getDuplicateItem(), menu.getPopupMenu().getComponentIndex(menu.getCopyItem()) + 1);
		getDuplicateItem().setVisible(false);

		// This is also inserted right after Copy, ahead of Duplicate, so the menu reads Copy,
		// create multiple, Duplicate.
		menu.getPopupMenu().add(getMultCopiesItem(), menu.getPopupMenu().getComponentIndex(menu.getCopyItem()) + 1);
		getMultCopiesItem().setVisible(false);
		
		menu.getPopupMenu().add(getDefaultSizeItem(), menu.getPopupMenu().getComponentIndex(menu.getArrangeMenu()) + 1);
		getDefaultSizeItem().setVisible(false);
		
		// This goes right after the Arrange menu, ahead of the default-size item. Unlike the other
		// added items it is never hidden, so it shows for every selection and only its enabled
		// state changes.
		menu.getPopupMenu().add(getDefaultStyleItem(), menu.getPopupMenu().getComponentIndex(menu.getArrangeMenu()) + 1);		
		
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Commands are compared by reference. They match only because each item's event carries
		// the same constant given to setActionCommand in the getters below. Any other command
		// falls through to the superclass.
		if (e.getActionCommand() == DUPLICATE_COMMAND) {
			PdfDocumentReader doc = (PdfDocumentReader) viewer.getDocument();

			if (doc != null) {
				DuplicateObjectsDialog dod = new DuplicateObjectsDialog();
				Vector<?> selected = viewer.getAnnotationHandler().getSelection();
				// Duplicate is visible only for a non-empty selection (line 542), so get(0) has an
				// element here. The first selected component's window owns the dialog.
				dod.show(SwingUtilities.windowForComponent((Component) selected.get(0)), doc, selected, viewer);
			}

		} else if (e.getActionCommand() == MULT_COPIES_COMMAND) {
			PdfDocumentReader doc = (PdfDocumentReader) viewer.getDocument();

			if (doc != null) {
				GridArrangeDialog dod = new GridArrangeDialog();
				Vector<?> selected = viewer.getAnnotationHandler().getSelection();
				// The viewer must be a DocumentFrame for this cast to succeed.
				dod.showDialog(SwingUtilities.windowForComponent((Component) selected.get(0)), doc, selected, (DocumentFrame) viewer);
			}
		}else if (e.getActionCommand() == SEQUENTIAL_RENAME_COMMAND) {
			PdfDocumentReader doc = (PdfDocumentReader) viewer.getDocument();

			if (doc != null) {
				FieldRenameDialog frd = new FieldRenameDialog();
				Vector<?> fields = ((AnnotationMouseHandler) viewer.getAnnotationHandler()).getFormFields();
				// The handler must be an AnnotationMouseHandler. The dialog is owned by the window
				// of the first returned form field, so that list must not be empty.
				frd.showDialog(SwingUtilities.windowForComponent((Component) fields.get(0)), doc, fields, viewer);
			}
		} else if (e.getActionCommand() == DEFAULT_FIELD_SIZE_COMMAND) {
			// This item is visible only when every selected annotation is a FormField and enabled
			// only for a single selection. The first selection is taken to be a WidgetComponent.
			FormField field = ((WidgetComponent) viewer.getAnnotationHandler().getSelection().get(0)).getField();
			Rectangle2D r = field.getBounds();
			// Math.toDegrees implies getRotation is in radians, and getPageView is given pageIndex
			// + 1. Only a remainder of exactly 90 swaps the sides, so 90 and 270 degrees swap them
			// while 0 and 180 keep the bounds. For example, a 100 x 20 field on a page rotated 270
			// degrees is saved as 20 x 100.
			if (Math.toDegrees(((PageView) viewer.getPageView(((WidgetComponent) viewer.getAnnotationHandler().getSelection().get(0)).getPageIndex() + 1)).getRotation()) % 180 == 90) {
				r = new Rectangle2D.Double(0, 0, r.getHeight(), r.getWidth());
			}
			
			// The first matching type wins, so XfaContext is treated as a text field. A field of
			// any other type leaves all defaults unchanged.
			if (field instanceof XfaContext) {
				TextFieldToolDefaults.setDefaultSize(r);
			} else if (field instanceof ComboBoxField) {
				ComboBoxToolDefaults.setDefaultSize(r);
			} else if (field instanceof ListBoxField) {
				ListBoxToolDefaults.setDefaultSize(r);
			} else if (field instanceof CheckBoxField) {
				CheckBoxToolDefaults.setDefaultSize(r);
			} else if (field instanceof RadioButtonField) {
				RadioToolDefaults.setDefaultSize(r);
			} else if (field instanceof PushButtonField) {
				PushButtonToolDefaults.setDefaultSize(r);
			} else if (field instanceof SignatureField) {
				SignatureToolDefaults.setDefaultSize(r);
			}
		} else if (e.getActionCommand() == DEFAULT_FIELD_STYLE_COMMAND) {
			// This item is enabled only for a single selection that is not a PopupAnnotation, so
			// exactly one holder is read.
			AnnotationHolder annot = (AnnotationHolder) viewer.getAnnotationHandler().getSelection().get(0);
			if (annot instanceof WidgetComponent) {
				FormField field = ((WidgetComponent) annot).getField();
	
				// Every field type copies the same eight properties into its own defaults and
				// marks them as a custom style.
				if (field instanceof XfaContext) {
					TextFieldToolDefaults.setBorderColor(field.getBorderColor());
					TextFieldToolDefaults.setTextColor(field.getTextColor());
					TextFieldToolDefaults.setBorderStyle(field.getBorderStyle());
					TextFieldToolDefaults.setFillColor(field.getFillColor());
					TextFieldToolDefaults.setFontName(field.getFontDescriptor().getFontName());
					TextFieldToolDefaults.setFontSize(field.getFontDescriptor().getFontSize());
					TextFieldToolDefaults.setAlignment(field.getAlignment());
					TextFieldToolDefaults.setCustomStyle(true);
				} else if (field instanceof ComboBoxField) {
					ComboBoxToolDefaults.setBorderColor(field.getBorderColor());
					ComboBoxToolDefaults.setTextColor(field.getTextColor());
					ComboBoxToolDefaults.setBorderStyle(field.getBorderStyle());
					ComboBoxToolDefaults.setFillColor(field.getFillColor());
					ComboBoxToolDefaults.setFontName(field.getFontDescriptor().getFontName());
					ComboBoxToolDefaults.setFontSize(field.getFontDescriptor().getFontSize());
					ComboBoxToolDefaults.setAlignment(field.getAlignment());
					ComboBoxToolDefaults.setCustomStyle(true);
				} else if (field instanceof ListBoxField) {
					ListBoxToolDefaults.setBorderColor(field.getBorderColor());
					ListBoxToolDefaults.setTextColor(field.getTextColor());
					ListBoxToolDefaults.setBorderStyle(field.getBorderStyle());
					ListBoxToolDefaults.setFillColor(field.getFillColor());
					ListBoxToolDefaults.setFontName(field.getFontDescriptor().getFontName());
					ListBoxToolDefaults.setFontSize(field.getFontDescriptor().getFontSize());
					ListBoxToolDefaults.setAlignment(field.getAlignment());
					ListBoxToolDefaults.setCustomStyle(true);
				} else if (field instanceof CheckBoxField) {
					CheckBoxToolDefaults.setBorderColor(field.getBorderColor());
					CheckBoxToolDefaults.setTextColor(field.getTextColor());
					CheckBoxToolDefaults.setBorderStyle(field.getBorderStyle());
					CheckBoxToolDefaults.setFillColor(field.getFillColor());
					CheckBoxToolDefaults.setFontName(field.getFontDescriptor().getFontName());
					CheckBoxToolDefaults.setFontSize(field.getFontDescriptor().getFontSize());
					CheckBoxToolDefaults.setAlignment(field.getAlignment());
					CheckBoxToolDefaults.setCustomStyle(true);
				} else if (field instanceof RadioButtonField) {
					RadioToolDefaults.setBorderColor(field.getBorderColor());
					RadioToolDefaults.setTextColor(field.getTextColor());
					RadioToolDefaults.setBorderStyle(field.getBorderStyle());
					RadioToolDefaults.setFillColor(field.getFillColor());
					RadioToolDefaults.setFontName(field.getFontDescriptor().getFontName());
					RadioToolDefaults.setFontSize(field.getFontDescriptor().getFontSize());
					RadioToolDefaults.setAlignment(field.getAlignment());
					RadioToolDefaults.setCustomStyle(true);
				} else if (field instanceof PushButtonField) {
					PushButtonToolDefaults.setBorderColor(field.getBorderColor());
					PushButtonToolDefaults.setTextColor(field.getTextColor());
					PushButtonToolDefaults.setBorderStyle(field.getBorderStyle());
					PushButtonToolDefaults.setFillColor(field.getFillColor());
					PushButtonToolDefaults.setFontName(field.getFontDescriptor().getFontName());
					PushButtonToolDefaults.setFontSize(field.getFontDescriptor().getFontSize());
					PushButtonToolDefaults.setAlignment(field.getAlignment());
					PushButtonToolDefaults.setCustomStyle(true);
				} else if (field instanceof SignatureField) {
					SignatureToolDefaults.setBorderColor(field.getBorderColor());
					SignatureToolDefaults.setTextColor(field.getTextColor());
					SignatureToolDefaults.setBorderStyle(field.getBorderStyle());
					SignatureToolDefaults.setFillColor(field.getFillColor());
					SignatureToolDefaults.setFontName(field.getFontDescriptor().getFontName());
					SignatureToolDefaults.setFontSize(field.getFontDescriptor().getFontSize());
					SignatureToolDefaults.setAlignment(field.getAlignment());
					SignatureToolDefaults.setCustomStyle(true);
				}
			} else {
				PdfAnnotation annot1 = annot.getAnnotation();
				if (annot1 instanceof FileAttachmentAnnotation) {
					// Opacity 0..1 becomes transparency 0..100, truncated toward zero. For
					// example, opacity 0.75 gives 25, 0.333 gives 67, and 1.0 gives 0.
					FileAttachmentToolDefaults.setTransparency(100 - (int) (100 * annot1.getOpacity()));
				} else if (annot1 instanceof NoteAnnotation) {
					NoteToolDefaults.setColor(annot1.getColor());
					NoteToolDefaults.setTransparency(100 - (int) (100 * annot1.getOpacity()));
				} else if (((AnnotationImpl) annot1).isAreaHighlight()) {
					TextMarkupToolDefaults.setAreaHighlightColor(annot1.getColor());
					TextMarkupToolDefaults.setAreaHighlightTransparency(100 - (int) (100 * annot1.getOpacity()));
				} else if (annot1 instanceof TextMarkupAnnotation) {
					String type = annot1.getSubtype();
					// Subtypes other than these four leave the text-markup defaults unchanged.
					if (ColorUtil.isEqual(type, "highlight")) { //$NON-NLS-1$
						TextMarkupToolDefaults.setHighlightColor(annot1.getColor());
						TextMarkupToolDefaults.setHighlightTransparency(100 - (int) (100 * annot1.getOpacity()));
					} else if (ColorUtil.isEqual(type, "underline")) { //$NON-NLS-1$
						TextMarkupToolDefaults.setUnderlineColor(annot1.getColor());
						TextMarkupToolDefaults.setUnderlineTransparency(100 - (int) (100 * annot1.getOpacity()));
					} else if (ColorUtil.isEqual(type, "squiggly")) { //$NON-NLS-1$
						TextMarkupToolDefaults.setSquigglyColor(annot1.getColor());
						TextMarkupToolDefaults.setSquigglyTransparency(100 - (int) (100 * annot1.getOpacity()));
					} else if (ColorUtil.isEqual(type, "strikeout")) { //$NON-NLS-1$
						TextMarkupToolDefaults.setStrikeoutColor(annot1.getColor());
						TextMarkupToolDefaults.setStrikeoutTransparency(100 - (int) (100 * annot1.getOpacity()));
					}
				} else if (annot1 instanceof InkAnnotation) {
					InkToolDefaults.setColor(annot1.getColor());
					InkToolDefaults.setLineWidth(((InkAnnotation) annot1).getLineWidth());
					InkToolDefaults.setTransparency(100 - (int) (100 * annot1.getOpacity()));
				} else if (annot1 instanceof RedactionAnnotation) {
					RedactionToolDefaults.setFillColor(annot1.getFillColor());
					RedactionToolDefaults.setColor(annot1.getColor());
					RedactionToolDefaults.setBorderStyle(annot1.getBorderStyle());
					RedactionToolDefaults.setOverlayText(((RedactionAnnotation) annot1).getOverlayText());
				} else if (annot1 instanceof CircleAnnotation) {
					CircleToolDefaults.setTransparency(100 - (int) (100 * annot1.getOpacity()));
					CircleToolDefaults.setFillColor(((ShapeAnnotationImpl) annot1).getFillColor());
					// Shape annotations pass through createStroke so their border style and effect
					// survive. Lines and arrows copy their own stroke instead.
					CircleToolDefaults.setStroke(createStroke((AnnotationImpl) annot1));
					CircleToolDefaults.setColor(annot1.getColor());
					CircleToolDefaults.setBorderEffect(((CircleAnnotation) annot1).getBorderEffect());
				} else if (annot1 instanceof PolygonAnnotation) {
					// Area measurements keep separate defaults from plain polygons. The same split
					// applies to perimeters versus polylines and distances versus lines.
					if (((PolygonAnnotationImpl) annot1).isAreaMeasurement()) {
						AreaMeasureToolDefaults.setTransparency(100 - (int) (100 * annot1.getOpacity()));
						AreaMeasureToolDefaults.setFillColor(annot1.getFillColor());
						AreaMeasureToolDefaults.setStroke(createStroke((AnnotationImpl) annot1));
						AreaMeasureToolDefaults.setColor(annot1.getColor());
						AreaMeasureToolDefaults.setBorderEffect(((PolygonAnnotation) annot1).getBorderEffect());
					} else {
						PolygonToolDefaults.setTransparency(100 - (int) (100 * annot1.getOpacity()));
						PolygonToolDefaults.setFillColor(annot1.getFillColor());
						PolygonToolDefaults.setStroke(createStroke((AnnotationImpl) annot1));
						PolygonToolDefaults.setColor(annot1.getColor());
						PolygonToolDefaults.setBorderEffect(((PolygonAnnotation) annot1).getBorderEffect());
					}
				} else if (annot1 instanceof SquareAnnotation) {
					SquareToolDefaults.setTransparency(100 - (int) (100 * annot1.getOpacity()));
					SquareToolDefaults.setFillColor(annot1.getFillColor());
					SquareToolDefaults.setStroke(createStroke((AnnotationImpl) annot1));
					SquareToolDefaults.setColor(annot1.getColor());
					SquareToolDefaults.setBorderEffect(((SquareAnnotation) annot1).getBorderEffect());
				} else if (annot1 instanceof PolylineAnnotation) {
					if (((PolylineAnnotation) annot1).isMeasurement()) {
						PerimeterToolDefaults.setTransparency(100 - (int) (100 * annot1.getOpacity()));
						PerimeterToolDefaults.setFillColor(annot1.getFillColor());
						PerimeterToolDefaults.setStroke(createStroke((AnnotationImpl) annot1));
						PerimeterToolDefaults.setColor(annot1.getColor());
						PerimeterToolDefaults.setBorderEffect(((PolylineAnnotation) annot1).getBorderEffect());
					} else {
						PolylineToolDefaults.setTransparency(100 - (int) (100 * annot1.getOpacity()));
						PolylineToolDefaults.setFillColor(annot1.getFillColor());
						PolylineToolDefaults.setStroke(createStroke((AnnotationImpl) annot1));
						PolylineToolDefaults.setColor(annot1.getColor());
						PolylineToolDefaults.setBorderEffect(((PolylineAnnotation) annot1).getBorderEffect());
					}
				} else if (annot1 instanceof LineAnnotation) {
					if (((LineAnnotation) annot1).isMeasurement()) {
						DistanceToolDefaults.setTransparency(100 - (int) (100 * annot1.getOpacity()));
						DistanceToolDefaults.setFillColor(annot1.getFillColor());
						DistanceToolDefaults.setStroke(((LineAnnotation) annot1).getStroke());
						DistanceToolDefaults.setColor(annot1.getColor());
					} else {
						LineToolDefaults.setTransparency(100 - (int) (100 * annot1.getOpacity()));
						LineToolDefaults.setFillColor(annot1.getFillColor());
						LineToolDefaults.setStroke(((LineAnnotation) annot1).getStroke());
						LineToolDefaults.setColor(annot1.getColor());
						LineToolDefaults.setStartLineEnding(((LineAnnotation) annot1).getStartLineEnding());
						LineToolDefaults.setEndLineEnding(((LineAnnotation) annot1).getEndLineEnding());
					}
				} else if (annot1 instanceof AreaMarkAnnotation) {
					if (((AreaMarkAnnotationImpl) annot1).isFilledMark()) {
						FilledMarkToolDefaults.setTransparency(100 - (int) (100 * annot1.getOpacity()));
						FilledMarkToolDefaults.setFillColor(annot1.getFillColor());
						FilledMarkToolDefaults.setColor(annot1.getColor());
					} else {
						AreaMarkToolDefaults.setTransparency(100 - (int) (100 * annot1.getOpacity()));
						AreaMarkToolDefaults.setFillColor(annot1.getFillColor());
						AreaMarkToolDefaults.setColor(annot1.getColor());
					}
				} else if (annot1 instanceof SymbolAnnotation) {
					SymbolToolDefaults.setTransparency(100 - (int) (100 * annot1.getOpacity()));
					SymbolToolDefaults.setColor(annot1.getColor());
					SymbolToolDefaults.setSymbolWidth(((SymbolAnnotationImpl) annot1).getSymbolWidth());
					SymbolToolDefaults.setSymbolHeight(((SymbolAnnotationImpl) annot1).getSymbolHeight());
				} else if (annot1 instanceof FreeTextAnnotation) {
					FreeTextToolDefaults.setTextColor(((FreeTextAnnotation) annot1).getTextColor());
					FreeTextToolDefaults.setFillColor(annot1.getFillColor());
					FreeTextToolDefaults.setStroke(createStroke((AnnotationImpl) annot1));
					FreeTextToolDefaults.setColor(annot1.getColor());
					FreeTextToolDefaults.setBold(((FreeTextAnnotation) annot1).isBold());
					FreeTextToolDefaults.setItalic(((FreeTextAnnotation) annot1).isItalic());
					FreeTextToolDefaults.setAlignment(((FreeTextAnnotation) annot1).getAlignment());
					FreeTextToolDefaults.setTransparency(100 - (int) (100 * annot1.getOpacity()));
					FontStyle tfs = ((FreeTextAnnotation) annot1).getFontStyle();
					FreeTextToolDefaults.setFontName(tfs.getFontName());
					FreeTextToolDefaults.setFontSize(tfs.getFontSize());
					FreeTextToolDefaults.setUnderline(((FreeTextAnnotation) annot1).isUnderline());
					FreeTextToolDefaults.setStrikethrough(((FreeTextAnnotation) annot1).isStrikethrough());
				} else if (annot1 instanceof TextBoxAnnotation) {
					// Typewriter defaults take no colors, stroke or bold/italic from the
					// annotation. Only alignment, transparency, font and text decorations are
					// copied.
					if (((TextBoxAnnotation) annot1).isTypewriter()) {
						TypewriterToolDefaults.setAlignment(((TextBoxAnnotation) annot1).getAlignment());
						TypewriterToolDefaults.setTransparency(100 - (int) (100 * annot1.getOpacity()));
						FontStyle tfs = ((TextBoxAnnotation) annot1).getFontStyle();
						TypewriterToolDefaults.setFontName(tfs.getFontName());
						TypewriterToolDefaults.setFontSize(tfs.getFontSize());
						TypewriterToolDefaults.setUnderline(((TextBoxAnnotation) annot1).isUnderline());
						TypewriterToolDefaults.setStrikethrough(((TextBoxAnnotation) annot1).isStrikethrough());
					} else {
						CalloutToolDefaults.setTextColor(((TextBoxAnnotation) annot1).getTextColor());
						CalloutToolDefaults.setFillColor(annot1.getFillColor());
						CalloutToolDefaults.setStroke(createStroke((AnnotationImpl) annot1));
						CalloutToolDefaults.setColor(annot1.getColor());
						CalloutToolDefaults.setBold(((TextBoxAnnotation) annot1).isBold());
						CalloutToolDefaults.setItalic(((TextBoxAnnotation) annot1).isItalic());
						CalloutToolDefaults.setAlignment(((TextBoxAnnotation) annot1).getAlignment());
						CalloutToolDefaults.setTransparency(100 - (int) (100 * annot1.getOpacity()));
						FontStyle tfs = ((TextBoxAnnotation) annot1).getFontStyle();
						CalloutToolDefaults.setFontName(tfs.getFontName());
						CalloutToolDefaults.setFontSize(tfs.getFontSize());
						CalloutToolDefaults.setUnderline(((TextBoxAnnotation) annot1).isUnderline());
						CalloutToolDefaults.setStrikethrough(((TextBoxAnnotation) annot1).isStrikethrough());
					}
				} else if (annot1 instanceof ArrowAnnotation) {
					// Dimension is tested before connector, so an arrow that reports both updates
					// only the dimension defaults.
					if (((ArrowAnnotationImpl) annot1).isDimensionLine()) {
						DimensionToolDefaults.setColor(annot1.getColor());
						DimensionToolDefaults.setFillColor(annot1.getFillColor());
						DimensionToolDefaults.setStroke(((ArrowAnnotation) annot1).getStroke());
						DimensionToolDefaults.setBorderEffect(((ArrowAnnotation) annot1).getBorderEffect());
						DimensionToolDefaults.setTransparency(100 - (int) (100 * annot1.getOpacity()));
						DimensionToolDefaults.setStartStyle(((ArrowAnnotationImpl) annot1).getStartStyle());
						DimensionToolDefaults.setEndStyle(((ArrowAnnotationImpl) annot1).getEndStyle());						
					} else if (((ArrowAnnotationImpl) annot1).isConnector()) {
						ConnectorToolDefaults.setFillColor(annot1.getFillColor());
						ConnectorToolDefaults.setStroke(((ArrowAnnotation) annot1).getStroke());
						ConnectorToolDefaults.setColor(annot1.getColor());
						ConnectorToolDefaults.setBorderEffect(((ArrowAnnotation) annot1).getBorderEffect());
						ConnectorToolDefaults.setTransparency(100 - (int) (100 * annot1.getOpacity()));
						ConnectorToolDefaults.setStartStyle(((ArrowAnnotationImpl) annot1).getStartStyle());
						ConnectorToolDefaults.setEndStyle(((ArrowAnnotationImpl) annot1).getEndStyle());						
					} else {
						ArrowToolDefaults.setColor(annot1.getColor());
						ArrowToolDefaults.setFillColor(annot1.getFillColor());
						ArrowToolDefaults.setStroke(((ArrowAnnotation) annot1).getStroke());
						ArrowToolDefaults.setBorderEffect(((ArrowAnnotation) annot1).getBorderEffect());
						ArrowToolDefaults.setTransparency(100 - (int) (100 * annot1.getOpacity()));
						ArrowToolDefaults.setStartStyle(((ArrowAnnotationImpl) annot1).getStartStyle());
						ArrowToolDefaults.setEndStyle(((ArrowAnnotationImpl) annot1).getEndStyle());
					}
				} else if (annot1 instanceof LeaderLineAnnotation) {
					LeaderLineToolDefaults.setColor(annot1.getColor());
					LeaderLineToolDefaults.setOutlineWidth(((LeaderLineAnnotationImpl) annot1).getOutlineWidth());
					LeaderLineToolDefaults.setTransparency(100 - (int) (100 * annot1.getOpacity()));
					LeaderLineToolDefaults.setBorderEffect(((LeaderLineAnnotationImpl) annot1).getBorderEffect());
					LeaderLineToolDefaults.setStartStyle(((LeaderLineAnnotationImpl) annot1).getStartStyle());
					LeaderLineToolDefaults.setEndStyle(((LeaderLineAnnotationImpl) annot1).getEndStyle());
					LeaderLineToolDefaults.setLeaderLength(((LeaderLineAnnotationImpl) annot1).getLeaderLength());
					LeaderLineToolDefaults.setLeaderExtension(((LeaderLineAnnotationImpl) annot1).getLeaderExtension());
					LeaderLineToolDefaults.setCaption(((LeaderLineAnnotationImpl) annot1).getCaption());
					LeaderLineToolDefaults.setCaptionVisible(((LeaderLineAnnotationImpl) annot1).isCaptionVisible());
				}
			}
		} else {
			super.actionPerformed(e);
		}
	}

	// Builds the default border stroke from the annotation's border style and effect.
	private BasicStroke createStroke(AnnotationImpl ma) {
		// The line width of the annotation's stroke is kept in every branch.
		BasicStroke s = ma.getStroke();
		// A border style of 'C' gives an effect stroke using the annotation's border intensity. A
		// border effect without that style gives an enabled effect stroke with intensity 0.
		// Otherwise the annotation's own stroke is returned as is.
		if (ma.getBorderStyle() == 'C') {
			return new EffectStroke(s.getLineWidth(), ma.getBorderIntensity());
		} else if (ma.hasBorderEffect()) {
			EffectStroke ss = new EffectStroke(s.getLineWidth(), 0.);
			ss.setEffectEnabled(true);
			return ss;
		}
		return s;

	}

	/**
	 * The item is created on first use so the constructor and the popup listener act on the same
	 * instance.
	 */
	private JMenuItem getDuplicateItem() {
		if (duplicateItem == null) {
			duplicateItem = new JMenuItem(LabelBundle.lookup.getString("Duplicate")); //$NON-NLS-1$
			duplicateItem.setActionCommand(DUPLICATE_COMMAND);
			duplicateItem.addActionListener(this);
		}

		return duplicateItem;
	}

	private JMenuItem getMultCopiesItem() {
		if (multCopiesItem == null) {
			multCopiesItem = new JMenuItem(LabelBundle.lookup.getString("CreateMultiple") + "..."); //$NON-NLS-1$ //$NON-NLS-2$
			multCopiesItem.setActionCommand(MULT_COPIES_COMMAND);
			multCopiesItem.addActionListener(this);
		}

		return multCopiesItem;
	}

	private JMenuItem getSequentialRenameItem() {
		if (sequentialRenameItem == null) {
			sequentialRenameItem = new JMenuItem(LabelBundle.lookup.getString("SequentialRenaming")); //$NON-NLS-1$
			sequentialRenameItem.setActionCommand(SEQUENTIAL_RENAME_COMMAND);
			sequentialRenameItem.addActionListener(this);
		}
		return sequentialRenameItem;
	}

	private JSeparator getSeparator() {
		if (separator == null) {
			separator = new JPopupMenu.Separator();
		}
		return separator;
	}

	private JMenuItem getDefaultSizeItem() {
		if (defaultSizeItem == null) {
			defaultSizeItem = new JMenuItem(LabelBundle.lookup.getString("SaveAsDefaultSize")); //$NON-NLS-1$
			defaultSizeItem.setActionCommand(DEFAULT_FIELD_SIZE_COMMAND);
			defaultSizeItem.addActionListener(this);
		}

		return defaultSizeItem;
	}
	
	private JMenuItem getDefaultStyleItem() {
		if (defaultStyleItem == null) {
			defaultStyleItem = new JMenuItem(LabelBundle.lookup.getString("SaveAsDefaultStyle")); //$NON-NLS-1$
			defaultStyleItem.setActionCommand(DEFAULT_FIELD_STYLE_COMMAND);
			defaultStyleItem.addActionListener(this);
		}

		return defaultStyleItem;
	}
	
	
	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent event) {
		super.popupMenuWillBecomeVisible(event);
		// All three flags start true, so an empty selection shows the field-only items. In that
		// case they stay disabled, because their enabled tests need a selection of one or more
		// than one.
		boolean areAllFields = true, 
				isMultCopiesVisible = true, areAllWidget = true;
		
		for (int i = 0; i < viewer.getAnnotationHandler().getSelection().size(); i++) {
			// Every selected element is cast to AnnotationComponent.
			AnnotationComponent annot = (AnnotationComponent)viewer.getAnnotationHandler().getSelection().get(i);

			// A non-field rules out both field-only items. A signature field still counts as a
			// field but rules out multiple copies.
			if (!(annot.getAnnotation() instanceof FormField)) {
				areAllFields = false;
				isMultCopiesVisible = false;
			} else if (annot.getAnnotation() instanceof SignatureField) {
				isMultCopiesVisible = false;
			}
			
			// Once a MediaAnnotation is seen, areAllWidget stays false for the rest of the loop.
			if (areAllWidget == true)
				areAllWidget = !(annot.getAnnotation() instanceof MediaAnnotation);
			
			// isMultCopiesVisible is already false whenever areAllFields is, so stopping here
			// loses nothing.
			if (!areAllFields && !areAllWidget)
				break;
		}

		getDefaultSizeItem().setVisible(areAllFields);
		// The item is shown for any all-field selection but usable only for exactly one.
		getDefaultSizeItem().setEnabled(viewer.getAnnotationHandler().getSelection().size() == 1);
		// The size check short-circuits, so get(0) is reached only when the selection has one
		// element.
		getDefaultStyleItem().setEnabled(viewer.getAnnotationHandler().getSelection().size() == 1 &&
				!(((AnnotationHolder) viewer.getAnnotationHandler().getSelection().get(0)).getAnnotation() instanceof PopupAnnotation));
		getMultCopiesItem().setVisible(areAllFields);
		// Copy must be allowed, form-edit mode on, and the AcroForm present and unrestricted. The
		// null check precedes isRestricted so a document without a form never reaches that call.
		getMultCopiesItem().setEnabled(((AnnotationSelectionTool)viewer.getAnnotationHandler()).isCopyEnabled()
				&& ((FormEditHandler)viewer.getAnnotationHandler()).isFormEditMode()
				&& viewer.getDocument().getAcroForm() != null
				&& !viewer.getDocument().getAcroForm().isRestricted());
		// Duplicate shows for any non-empty selection, fields or not, and is disabled when a media
		// annotation is selected.
		getDuplicateItem().setVisible(viewer.getAnnotationHandler().getSelection().size() > 0);
		getDuplicateItem().setEnabled(areAllWidget);
		getSequentialRenameItem().setVisible(areAllFields); 
		// Sequential renaming needs at least two selected fields in form-edit mode on an
		// unrestricted form.
		getSequentialRenameItem().setEnabled(((FormEditHandler)viewer.getAnnotationHandler()).isFormEditMode()
				&& viewer.getAnnotationHandler().getSelection().size() > 1
				&& viewer.getDocument().getAcroForm() != null
				&& !viewer.getDocument().getAcroForm().isRestricted());
		// The separator sits above the rename item. It shows only for selections of non-signature
		// fields while Properties is visible.
		getSeparator().setVisible(isMultCopiesVisible && getAnnotationMenu().getPropertiesItem().isVisible());

		// This runs after line 543 so it can override it. Duplicate is disabled on a restricted
		// form only when every selected item is a non-signature field.
		if (isMultCopiesVisible && viewer.getDocument().getAcroForm() != null && viewer.getDocument().getAcroForm().isRestricted()) {
			getDuplicateItem().setEnabled(false);
		}
	}

}
