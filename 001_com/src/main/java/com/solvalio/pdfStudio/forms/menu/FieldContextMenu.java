/*
 * Extends the annotation context menu with form-field actions and "save as default" actions. The
 * constructor places extra items into the inherited annotation popup, positioned against its copy,
 * arrange and properties entries, and registers itself as the popup listener. Each time the popup
 * opens, popupMenuWillBecomeVisible shows or enables those items from the current selection.
 * actionPerformed then dispatches on the item's command string: it opens duplicate, grid-copy or
 * rename dialogs, copies the first selected annotation's size or style into the static defaults of
 * the matching creation tool, or opens a widget properties dialog, and passes anything else to the
 * superclass. Every action reads the selection from the viewer's annotation handler.
 */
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
import com.solvalio.pdf.annotations.AreaMarkAnnotation;
import com.solvalio.pdf.annotations.ArrowAnnotation;
import com.solvalio.pdf.annotation.CircleAnnotation;
import com.solvalio.pdf.annotation.FileAttachmentAnnotation;
import com.solvalio.pdf.annotations.LeaderLineAnnotation;
import com.solvalio.pdf.annotation.TextAnnotation;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.PolygonAnnotation;
import com.solvalio.pdf.annotation.RedactAnnotation;
import com.solvalio.pdf.annotations.SymbolAnnotation;
import com.solvalio.pdf.annotation.HighlightAnnotation;
import com.solvalio.pdf.annotation.support.AnnotationComponent;
import com.solvalio.pdf.annotations.components.FormEditHandler;
import com.solvalio.pdf.annotations.components.FormFieldComponent;
import com.solvalio.pdf.dialogs.EffectStroke;
import com.solvalio.pdf.dialogs.FontStyle;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.xfa.text.AnnotationImpl;
import com.solvalio.pdf.xfa.text.AreaMarkAnnotationImpl;
import com.solvalio.pdf.xfa.text.ArrowAnnotationImpl;
import com.solvalio.pdf.annotation.CheckBoxWidget;
import com.solvalio.pdf.annotation.ComboBoxWidget;
import com.solvalio.pdf.annotation.WidgetAnnotation;
import com.solvalio.pdf.annotation.FreeTextAnnotation;
import com.solvalio.pdf.annotation.InkAnnotation;
import com.solvalio.pdf.xfa.text.LeaderLineAnnotationImpl;
import com.solvalio.pdf.annotation.LineAnnotation;
import com.solvalio.pdf.annotation.ListBoxWidget;
import com.solvalio.pdf.annotation.RichMediaAnnotation;
import com.solvalio.pdf.annotation.PolyLineAnnotation;
import com.solvalio.pdf.annotation.PopupAnnotation;
import com.solvalio.pdf.annotation.PushButtonWidget;
import com.solvalio.pdf.annotation.RadioButtonWidget;
import com.solvalio.pdf.annotation.SignatureWidget;
import com.solvalio.pdf.annotation.SquareAnnotation;
import com.solvalio.pdf.xfa.text.SymbolAnnotationImpl;
import com.solvalio.pdf.xfa.text.TextBoxAnnotation;
import com.solvalio.pdf.annotation.TextFieldWidget;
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
 * Every item added here routes back to this class's actionPerformed, because each getter registers
 * this object as the item's listener.
 */
public class FieldContextMenu extends AnnotationContextMenu {
	/**
	 * Action commands of the added items; actionPerformed tells the items apart by these strings,
	 * each set on its item by the matching getter.
	 */
	private static final String DUPLICATE_COMMAND = "Duplicate"; //$NON-NLS-1$
	private static final String MULT_COPIES_COMMAND = "MultCopies"; //$NON-NLS-1$
	private static final String SEQUENTIAL_RENAME_COMMAND = "SequentialRename"; //$NON-NLS-1$
	private static final String DEFAULT_FIELD_SIZE_COMMAND = "DefaultFieldSize"; //$NON-NLS-1$
	private static final String DEFAULT_FIELD_STYLE_COMMAND = "DefaultFieldStyle"; //$NON-NLS-1$

	/**
	 * Each item is created on first access by its getter and reused afterwards, so the
	 * constructor's insertion and the later visibility updates act on the same component.
	 */
	private JMenuItem duplicateItem;
	private JMenuItem multCopiesItem;
	private JMenuItem sequentialRenameItem;
	private JSeparator separator;
	private JMenuItem defaultSizeItem, defaultStyleItem;

	public FieldContextMenu(NotesViewer notesViewer) {
		super(notesViewer);

		AnnotationMenu menu = getAnnotationMenu();
		// Inserting at the properties item's index pushes that item down, so the rename item
		// inserted next lands between them, giving the order separator, rename, properties.
		menu.getPopupMenu().add(getSeparator(), menu.getPopupMenu().getComponentIndex(menu.getPropertiesItem()));
		menu.getPopupMenu().add(getSequentialRenameItem(), menu.getPopupMenu().getComponentIndex(menu.getPropertiesItem()));
		// Registering this menu is what makes popupMenuWillBecomeVisible recompute the added items
		// each time the popup opens.
		menu.getPopupMenu().addPopupMenuListener(this);
		// Hidden until the selection has been examined when the popup opens.
		getSequentialRenameItem().setVisible(false);
		getSeparator().setVisible(false);
		
		menu.getPopupMenu().add(getDuplicateItem(), menu.getPopupMenu().getComponentIndex(menu.getCopyItem()) + 1);
		getDuplicateItem().setVisible(false);

		// Inserted at copy plus one after the duplicate item was, so the final order is copy,
		// create-multiple, duplicate.
		menu.getPopupMenu().add(getMultCopiesItem(), menu.getPopupMenu().getComponentIndex(menu.getCopyItem()) + 1);
		getMultCopiesItem().setVisible(false);
		
		menu.getPopupMenu().add(getDefaultSizeItem(), menu.getPopupMenu().getComponentIndex(menu.getArrangeMenu()) + 1);
		getDefaultSizeItem().setVisible(false);
		
		// The same pattern puts default style directly after the arrange menu, with default size
		// below it; unlike the others this item is never hidden, and popupMenuWillBecomeVisible
		// only enables or disables it.
		menu.getPopupMenu().add(getDefaultStyleItem(), menu.getPopupMenu().getComponentIndex(menu.getArrangeMenu()) + 1);		
		
	}
	
	/**
	 * Most branches take the first selected component either as the annotation to act on or as the
	 * component whose window owns a dialog.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Commands are matched with ==, and the event carries the same constant string that the
		// getter set on the item.
		if (e.getActionCommand() == DUPLICATE_COMMAND) {
			PdfDocumentReader doc = (PdfDocumentReader) viewer.getDocument();

			// With no open document the command does nothing.
			if (doc != null) {
				DuplicateObjectsDialog dod = new DuplicateObjectsDialog();
				Vector selected = viewer.getAnnotationHandler().getSelection();
				// The duplicate item is shown only for a non-empty selection, so element 0 exists;
				// its window owns the dialog, which receives the whole selection.
				dod.show(SwingUtilities.windowForComponent((Component) selected.get(0)), doc, selected, viewer);
			}

		} else if (e.getActionCommand() == MULT_COPIES_COMMAND) {
			PdfDocumentReader doc = (PdfDocumentReader) viewer.getDocument();

			if (doc != null) {
				GridArrangeDialog dod = new GridArrangeDialog();
				Vector selected = viewer.getAnnotationHandler().getSelection();
				// The viewer itself is cast to DocumentFrame for the grid dialog; this item is
				// enabled only in form-edit mode, with an AcroForm, on an unrestricted document.
				dod.showDialog(SwingUtilities.windowForComponent((Component) selected.get(0)), doc, selected, (DocumentFrame) viewer);
			}
		}else if (e.getActionCommand() == SEQUENTIAL_RENAME_COMMAND) {
			PdfDocumentReader doc = (PdfDocumentReader) viewer.getDocument();

			if (doc != null) {
				FieldRenameDialog frd = new FieldRenameDialog();
				// Unlike the other dialogs, renaming works on the handler's form fields rather
				// than on the selection, with the first field's window as owner; the item is
				// enabled only when more than one annotation is selected.
				Vector fields = ((AnnotationMouseHandler) viewer.getAnnotationHandler()).getFormFields();
				frd.showDialog(SwingUtilities.windowForComponent((Component) fields.get(0)), doc, fields, viewer);
			}
		} else if (e.getActionCommand() == DEFAULT_FIELD_SIZE_COMMAND) {
			// This item is visible only when every selected annotation is a widget and enabled
			// only for a single selection. The first selection is taken to be a FormFieldComponent.
			WidgetAnnotation field = ((FormFieldComponent) viewer.getAnnotationHandler().getSelection().get(0)).getAnnotation();
			// The field bounds are the size that will be stored.
			Rectangle2D r = field.getBounds();
			// The page rotation is converted to degrees, and at 90 or 270 the width and height are
			// swapped: a 100 by 20 field becomes (0, 0, 20, 100). At 0 or 180 the bounds are
			// stored as they are, origin included.
			if (Math.toDegrees(((PageView) viewer.getPageView(((FormFieldComponent) viewer.getAnnotationHandler().getSelection().get(0)).getPageIndex() + 1)).getRotation()) % 180 == 90) {
				r = new Rectangle2D.Double(0, 0, r.getHeight(), r.getWidth());
			}
			
			// The first matching type wins, so a TextFieldWidget is treated as a text field. A field of
			// any other type leaves all defaults unchanged.
			if (field instanceof TextFieldWidget) {
				TextFieldToolDefaults.setDefaultSize(r);
			} else if (field instanceof ComboBoxWidget) {
				ComboBoxToolDefaults.setDefaultSize(r);
			} else if (field instanceof ListBoxWidget) {
				ListBoxToolDefaults.setDefaultSize(r);
			} else if (field instanceof CheckBoxWidget) {
				CheckBoxToolDefaults.setDefaultSize(r);
			} else if (field instanceof RadioButtonWidget) {
				RadioToolDefaults.setDefaultSize(r);
			} else if (field instanceof PushButtonWidget) {
				PushButtonToolDefaults.setDefaultSize(r);
			} else if (field instanceof SignatureWidget) {
				SignatureToolDefaults.setDefaultSize(r);
			}
		} else if (e.getActionCommand() == DEFAULT_FIELD_STYLE_COMMAND) {
			// The style item is enabled only for a single selection, so element 0 is the
			// annotation whose style becomes the default; any annotation component is handled
			// here, not just fields.
			AnnotationComponent annot = (AnnotationComponent) viewer.getAnnotationHandler().getSelection().get(0);
			if (annot instanceof FormFieldComponent) {
				WidgetAnnotation field = ((FormFieldComponent) annot).getAnnotation();
	
				// Each widget branch copies the same seven properties (border and text colour,
				// border style, background as fill colour, font name and size from the text
				// format, and alignment) and then marks the tool's style as custom; a widget of
				// any other type changes nothing.
				if (field instanceof TextFieldWidget) {
					TextFieldToolDefaults.setBorderColor(field.getBorderColor());
					TextFieldToolDefaults.setTextColor(field.getTextColor());
					TextFieldToolDefaults.setBorderStyle(field.getBorderStyle());
					TextFieldToolDefaults.setFillColor(field.getBackgroundColor());
					TextFieldToolDefaults.setFontName(field.getTextFormat().getFontName());
					TextFieldToolDefaults.setFontSize(field.getTextFormat().getSize());
					TextFieldToolDefaults.setAlignment(field.getAlignment());
					TextFieldToolDefaults.setCustomStyle(true);
				} else if (field instanceof ComboBoxWidget) {
					ComboBoxToolDefaults.setBorderColor(field.getBorderColor());
					ComboBoxToolDefaults.setTextColor(field.getTextColor());
					ComboBoxToolDefaults.setBorderStyle(field.getBorderStyle());
					ComboBoxToolDefaults.setFillColor(field.getBackgroundColor());
					ComboBoxToolDefaults.setFontName(field.getTextFormat().getFontName());
					ComboBoxToolDefaults.setFontSize(field.getTextFormat().getSize());
					ComboBoxToolDefaults.setAlignment(field.getAlignment());
					ComboBoxToolDefaults.setCustomStyle(true);
				} else if (field instanceof ListBoxWidget) {
					ListBoxToolDefaults.setBorderColor(field.getBorderColor());
					ListBoxToolDefaults.setTextColor(field.getTextColor());
					ListBoxToolDefaults.setBorderStyle(field.getBorderStyle());
					ListBoxToolDefaults.setFillColor(field.getBackgroundColor());
					ListBoxToolDefaults.setFontName(field.getTextFormat().getFontName());
					ListBoxToolDefaults.setFontSize(field.getTextFormat().getSize());
					ListBoxToolDefaults.setAlignment(field.getAlignment());
					ListBoxToolDefaults.setCustomStyle(true);
				} else if (field instanceof CheckBoxWidget) {
					CheckBoxToolDefaults.setBorderColor(field.getBorderColor());
					CheckBoxToolDefaults.setTextColor(field.getTextColor());
					CheckBoxToolDefaults.setBorderStyle(field.getBorderStyle());
					CheckBoxToolDefaults.setFillColor(field.getBackgroundColor());
					CheckBoxToolDefaults.setFontName(field.getTextFormat().getFontName());
					CheckBoxToolDefaults.setFontSize(field.getTextFormat().getSize());
					CheckBoxToolDefaults.setAlignment(field.getAlignment());
					CheckBoxToolDefaults.setCustomStyle(true);
				} else if (field instanceof RadioButtonWidget) {
					RadioToolDefaults.setBorderColor(field.getBorderColor());
					RadioToolDefaults.setTextColor(field.getTextColor());
					RadioToolDefaults.setBorderStyle(field.getBorderStyle());
					RadioToolDefaults.setFillColor(field.getBackgroundColor());
					RadioToolDefaults.setFontName(field.getTextFormat().getFontName());
					RadioToolDefaults.setFontSize(field.getTextFormat().getSize());
					RadioToolDefaults.setAlignment(field.getAlignment());
					RadioToolDefaults.setCustomStyle(true);
				} else if (field instanceof PushButtonWidget) {
					PushButtonToolDefaults.setBorderColor(field.getBorderColor());
					PushButtonToolDefaults.setTextColor(field.getTextColor());
					PushButtonToolDefaults.setBorderStyle(field.getBorderStyle());
					PushButtonToolDefaults.setFillColor(field.getBackgroundColor());
					PushButtonToolDefaults.setFontName(field.getTextFormat().getFontName());
					PushButtonToolDefaults.setFontSize(field.getTextFormat().getSize());
					PushButtonToolDefaults.setAlignment(field.getAlignment());
					PushButtonToolDefaults.setCustomStyle(true);
				} else if (field instanceof SignatureWidget) {
					SignatureToolDefaults.setBorderColor(field.getBorderColor());
					SignatureToolDefaults.setTextColor(field.getTextColor());
					SignatureToolDefaults.setBorderStyle(field.getBorderStyle());
					SignatureToolDefaults.setFillColor(field.getBackgroundColor());
					SignatureToolDefaults.setFontName(field.getTextFormat().getFontName());
					SignatureToolDefaults.setFontSize(field.getTextFormat().getSize());
					SignatureToolDefaults.setAlignment(field.getAlignment());
					SignatureToolDefaults.setCustomStyle(true);
				}
			} else {
				// For other annotations the first matching instanceof branch wins, so the order
				// matters where types overlap. Transparency throughout is 100 minus the truncated
				// opacity percentage: opacity 0.75 gives 25, 0.333 gives 100 - 33 = 67, and 1.0
				// gives 0.
				Annotation annot1 = annot.getAnnotation();
				if (annot1 instanceof FileAttachmentAnnotation) {
					// Only transparency is stored for file attachments.
					FileAttachmentToolDefaults.setTransparency(100 - (int) (100 * annot1.getOpacity()));
				} else if (annot1 instanceof TextAnnotation) {
					NoteToolDefaults.setColor(annot1.getColor());
					NoteToolDefaults.setTransparency(100 - (int) (100 * annot1.getOpacity()));
				} else if (annot1 instanceof AnnotationImpl && ((AnnotationImpl) annot1).isAreaHighlight()) {
					TextMarkupToolDefaults.setAreaHighlightColor(annot1.getColor());
					TextMarkupToolDefaults.setAreaHighlightTransparency(100 - (int) (100 * annot1.getOpacity()));
				} else if (annot1 instanceof HighlightAnnotation) {
					// The subtype, compared ignoring case, picks which of the four markup defaults
					// is written; any other subtype writes nothing.
					String type = annot1.getSubtype();
					if (ColorUtil.equalsIgnoreCase(type, "highlight")) { //$NON-NLS-1$
						TextMarkupToolDefaults.setHighlightColor(annot1.getColor());
						TextMarkupToolDefaults.setHighlightTransparency(100 - (int) (100 * annot1.getOpacity()));
					} else if (ColorUtil.equalsIgnoreCase(type, "underline")) { //$NON-NLS-1$
						TextMarkupToolDefaults.setUnderlineColor(annot1.getColor());
						TextMarkupToolDefaults.setUnderlineTransparency(100 - (int) (100 * annot1.getOpacity()));
					} else if (ColorUtil.equalsIgnoreCase(type, "squiggly")) { //$NON-NLS-1$
						TextMarkupToolDefaults.setSquigglyColor(annot1.getColor());
						TextMarkupToolDefaults.setSquigglyTransparency(100 - (int) (100 * annot1.getOpacity()));
					} else if (ColorUtil.equalsIgnoreCase(type, "strikeout")) { //$NON-NLS-1$
						TextMarkupToolDefaults.setStrikeoutColor(annot1.getColor());
						TextMarkupToolDefaults.setStrikeoutTransparency(100 - (int) (100 * annot1.getOpacity()));
					}
				} else if (annot1 instanceof InkAnnotation) {
					InkToolDefaults.setColor(annot1.getColor());
					// The annotation's border width becomes the default ink line width.
					InkToolDefaults.setLineWidth(annot1.getBorderWidth());
					InkToolDefaults.setTransparency(100 - (int) (100 * annot1.getOpacity()));
				} else if (annot1 instanceof RedactAnnotation) {
					// Redaction defaults take no transparency, only the fill and border colours,
					// the border style and the overlay text.
					RedactionToolDefaults.setFillColor(annot1.getFillColor());
					RedactionToolDefaults.setColor(annot1.getColor());
					RedactionToolDefaults.setBorderStyle(annot1.getBorderStyle());
					RedactionToolDefaults.setOverlayText(((RedactAnnotation) annot1).getOverlayText());
				} else if (annot1 instanceof CircleAnnotation) {
					CircleToolDefaults.setTransparency(100 - (int) (100 * annot1.getOpacity()));
					CircleToolDefaults.setFillColor(annot1.getFillColor());
					// createStroke folds the border style and intensity into the stored stroke,
					// and the intensity is also stored separately as the border effect.
					CircleToolDefaults.setStroke(createStroke(annot1));
					CircleToolDefaults.setColor(annot1.getColor());
					CircleToolDefaults.setBorderEffect(annot1.getIntensity());
				} else if (annot1 instanceof PolygonAnnotation && !(annot1 instanceof PolyLineAnnotation)) {
					if (((PolygonAnnotation) annot1).isDimension()) {
						AreaMeasureToolDefaults.setTransparency(100 - (int) (100 * annot1.getOpacity()));
						AreaMeasureToolDefaults.setFillColor(annot1.getFillColor());
						AreaMeasureToolDefaults.setStroke(createStroke(annot1));
						AreaMeasureToolDefaults.setColor(annot1.getColor());
						AreaMeasureToolDefaults.setBorderEffect(annot1.getIntensity());
					} else {
						PolygonToolDefaults.setTransparency(100 - (int) (100 * annot1.getOpacity()));
						PolygonToolDefaults.setFillColor(annot1.getFillColor());
						PolygonToolDefaults.setStroke(createStroke(annot1));
						PolygonToolDefaults.setColor(annot1.getColor());
						PolygonToolDefaults.setBorderEffect(annot1.getIntensity());
					}
				} else if (annot1 instanceof SquareAnnotation) {
					SquareToolDefaults.setTransparency(100 - (int) (100 * annot1.getOpacity()));
					SquareToolDefaults.setFillColor(annot1.getFillColor());
					SquareToolDefaults.setStroke(createStroke(annot1));
					SquareToolDefaults.setColor(annot1.getColor());
					SquareToolDefaults.setBorderEffect(annot1.getIntensity());
				} else if (annot1 instanceof PolyLineAnnotation) {
					// A dimension polyline sets the perimeter defaults, and any other polyline
					// sets the polyline defaults.
					if (((PolyLineAnnotation) annot1).isDimension()) {
						PerimeterToolDefaults.setTransparency(100 - (int) (100 * annot1.getOpacity()));
						PerimeterToolDefaults.setFillColor(annot1.getFillColor());
						PerimeterToolDefaults.setStroke(createStroke(annot1));
						PerimeterToolDefaults.setColor(annot1.getColor());
						PerimeterToolDefaults.setBorderEffect(annot1.getIntensity());
					} else {
						PolylineToolDefaults.setTransparency(100 - (int) (100 * annot1.getOpacity()));
						PolylineToolDefaults.setFillColor(annot1.getFillColor());
						PolylineToolDefaults.setStroke(createStroke(annot1));
						PolylineToolDefaults.setColor(annot1.getColor());
						PolylineToolDefaults.setBorderEffect(annot1.getIntensity());
					}
				} else if (annot1 instanceof LineAnnotation) {
					// Lines keep the annotation's own stroke rather than createStroke's; only
					// non-dimension lines also store their head and tail styles, as the start and
					// end endings.
					if (((LineAnnotation) annot1).isDimension()) {
						DistanceToolDefaults.setTransparency(100 - (int) (100 * annot1.getOpacity()));
						DistanceToolDefaults.setFillColor(annot1.getFillColor());
						DistanceToolDefaults.setStroke(((LineAnnotation) annot1).getStroke());
						DistanceToolDefaults.setColor(annot1.getColor());
					} else {
						LineToolDefaults.setTransparency(100 - (int) (100 * annot1.getOpacity()));
						LineToolDefaults.setFillColor(annot1.getFillColor());
						LineToolDefaults.setStroke(((LineAnnotation) annot1).getStroke());
						LineToolDefaults.setColor(annot1.getColor());
						LineToolDefaults.setStartLineEnding(((LineAnnotation) annot1).getHeadStyle());
						LineToolDefaults.setEndLineEnding(((LineAnnotation) annot1).getTailStyle());
					}
				} else if (annot1 instanceof AreaMarkAnnotation) {
					// The annotation is cast to AreaMarkAnnotationImpl to read the filled-mark
					// flag, which selects between the filled-mark and area-mark defaults.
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
					// The symbol's own width and height become the default symbol size.
					SymbolToolDefaults.setSymbolWidth(((SymbolAnnotationImpl) annot1).getSymbolWidth());
					SymbolToolDefaults.setSymbolHeight(((SymbolAnnotationImpl) annot1).getSymbolHeight());
				} else if (annot1 instanceof FreeTextAnnotation) {
					FreeTextToolDefaults.setTextColor(((FreeTextAnnotation) annot1).getTextColor());
					FreeTextToolDefaults.setFillColor(annot1.getFillColor());
					FreeTextToolDefaults.setStroke(createStroke(annot1));
					FreeTextToolDefaults.setColor(annot1.getColor());
					// Bold and italic are parsed from the default appearance string here, and the
					// same string is parsed again below for font name, size, underline and
					// strikethrough.
					FreeTextToolDefaults.setBold(FontStyle.fromAppearance(((FreeTextAnnotation) annot1).getDefaultAppearance()).isBold());
					FreeTextToolDefaults.setItalic(FontStyle.fromAppearance(((FreeTextAnnotation) annot1).getDefaultAppearance()).isItalic());
					FreeTextToolDefaults.setAlignment(((FreeTextAnnotation) annot1).getJustification());
					FreeTextToolDefaults.setTransparency(100 - (int) (100 * annot1.getOpacity()));
					FontStyle tfs = FontStyle.fromAppearance(((FreeTextAnnotation) annot1).getDefaultAppearance());
					FreeTextToolDefaults.setFontName(tfs.getFontName());
					FreeTextToolDefaults.setFontSize(tfs.getFontSize());
					FreeTextToolDefaults.setUnderline(tfs.isUnderline());
					FreeTextToolDefaults.setStrikethrough(tfs.isStrikethrough());
				} else if (annot1 instanceof TextBoxAnnotation) {
					// The typewriter flag splits text boxes: typewriters store alignment,
					// transparency and font with no colours or stroke, while other text boxes set
					// the full callout defaults.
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
						CalloutToolDefaults.setStroke(createStroke(annot1));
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
					// The dimension-line check comes before the connector check, so an arrow with
					// both flags sets the dimension defaults, and an arrow with neither sets the
					// plain arrow defaults. These branches take stroke and border effect from the
					// annotation, not from createStroke.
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
					// The leader-line defaults store the outline width, line endings, leader
					// length and extension, and the caption together with its visibility.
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
		} else if ("AnnotationProperties".equals(e.getActionCommand()) && !getFormFieldSelection().isEmpty()) { //$NON-NLS-1$
			// the properties of selected fields are the field dialog's (text, list and combo,
			// check and radio, push button, signature)
			Vector<Annotation> widgets = new Vector<Annotation>();
			// The widgets and pages vectors are parallel: entry i of each comes from the same
			// selected component, in selection order.
			Vector<Integer> pages = new Vector<Integer>();
			for (FormFieldComponent component : getFormFieldSelection()) {
				widgets.add(component.getAnnotation());
				pages.add(component.getPageIndex());
			}
			// The dialog is owned by the viewer's window.
			new WidgetPropertiesDialog().showForWidgets(SwingUtilities.windowForComponent(viewer), widgets, viewer, pages);
			// Only the first field's page is repainted once showForWidgets returns.
			viewer.repaintPage(pages.get(0));
		} else {
			// Unknown commands, and AnnotationProperties when the selection is empty or holds any
			// non-field component, fall through to the inherited handler.
			super.actionPerformed(e);
		}
	}

	/**
	 * The selected field components, when every selected component is one; else none.
	 */
	private Vector<FormFieldComponent> getFormFieldSelection() {
		// A single non-field anywhere in the selection discards what was gathered and returns a
		// fresh empty vector; an empty selection also gives an empty vector, which the properties
		// branch treats as no fields.
		Vector<FormFieldComponent> fields = new Vector<FormFieldComponent>();
		for (Object o : viewer.getAnnotationHandler().getSelection()) {
			if (!(o instanceof FormFieldComponent)) {
				return new Vector<FormFieldComponent>();
			}
			fields.add((FormFieldComponent) o);
		}
		return fields;
	}

	// Builds the default border stroke from the annotation's border style and effect.
	private BasicStroke createStroke(Annotation ma) {
		// Border style 'C' gives an EffectStroke with the annotation's width and intensity.
		// Otherwise a positive intensity gives an EffectStroke of that width with intensity 0 but
		// the effect switched on, and otherwise the annotation's own stroke is returned. Example:
		// width 2 and intensity 1.5 with style 'C' yields EffectStroke(2, 1.5).
		BasicStroke s = ma.getStroke();
		if (ma.getBorderStyle() == 'C') {
			return new EffectStroke(s.getLineWidth(), ma.getIntensity());
		} else if (ma.getIntensity() > 0) {
			EffectStroke ss = new EffectStroke(s.getLineWidth(), 0.);
			ss.setEffectEnabled(true);
			return ss;
		}
		return s;

	}

	private JMenuItem getDuplicateItem() {
		// The item is created once and wired to this listener, with its label looked up in
		// LabelBundle.
		if (duplicateItem == null) {
			duplicateItem = new JMenuItem(LabelBundle.lookup.getString("Duplicate")); //$NON-NLS-1$
			duplicateItem.setActionCommand(DUPLICATE_COMMAND);
			duplicateItem.addActionListener(this);
		}

		return duplicateItem;
	}

	private JMenuItem getMultCopiesItem() {
		if (multCopiesItem == null) {
			// An ellipsis is appended to the looked-up label.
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
			// A popup-menu separator, hidden until the popup opens for a selection that allows
			// multiple copies.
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
		// The inherited items are updated first, and the added items are set afterwards.
		super.popupMenuWillBecomeVisible(event);
		// The flags start true, so an empty selection leaves all three true. areAllFields turns
		// false on any non-widget, isMultCopiesVisible on any non-widget or signature widget, and
		// areAllWidget once any RichMediaAnnotation is seen.
		boolean areAllFields = true, 
				isMultCopiesVisible = true, areAllWidget = true;
		
		for (int i = 0; i < viewer.getAnnotationHandler().getSelection().size(); i++) {
			AnnotationComponent annot = (AnnotationComponent)viewer.getAnnotationHandler().getSelection().get(i);

			if (!(annot.getAnnotation() instanceof WidgetAnnotation)) {
				areAllFields = false;
				isMultCopiesVisible = false;
			} else if (annot.getAnnotation() instanceof SignatureWidget) {
				isMultCopiesVisible = false;
			}
			
			if (areAllWidget == true)
				areAllWidget = !(annot.getAnnotation() instanceof RichMediaAnnotation);
			
			// isMultCopiesVisible is already false whenever areAllFields is, so once the other two
			// flags are false nothing more can change and the loop stops.
			if (!areAllFields && !areAllWidget)
				break;
		}

		// Saving a default size needs a selection made only of widgets and is possible for exactly
		// one of them.
		getDefaultSizeItem().setVisible(areAllFields);
		getDefaultSizeItem().setEnabled(viewer.getAnnotationHandler().getSelection().size() == 1);
		// Short-circuit evaluation reads element 0 only when exactly one annotation is selected,
		// and a popup annotation cannot supply a default style.
		getDefaultStyleItem().setEnabled(viewer.getAnnotationHandler().getSelection().size() == 1 &&
				!(((AnnotationComponent) viewer.getAnnotationHandler().getSelection().get(0)).getAnnotation() instanceof PopupAnnotation));
		getMultCopiesItem().setVisible(isMultCopiesVisible);
		// Copy must be allowed, form-edit mode on, the AcroForm present and the document not
		// restricted by its permissions.
		getMultCopiesItem().setEnabled(((AnnotationSelectionTool)viewer.getAnnotationHandler()).isCopyEnabled()
				&& ((FormEditHandler)viewer.getAnnotationHandler()).isFormEditMode()
				&& viewer.getDocument().getAcroForm() != null
				&& !viewer.getDocument().isRestricted());
		// Duplicate shows for any non-empty selection and is enabled unless rich media is
		// selected.
		getDuplicateItem().setVisible(viewer.getAnnotationHandler().getSelection().size() > 0);
		getDuplicateItem().setEnabled(areAllWidget);
		getSequentialRenameItem().setVisible(areAllFields); 
		// Sequential renaming needs form-edit mode, at least two selected annotations, an AcroForm
		// and an unrestricted document.
		getSequentialRenameItem().setEnabled(((FormEditHandler)viewer.getAnnotationHandler()).isFormEditMode()
				&& viewer.getAnnotationHandler().getSelection().size() > 1
				&& viewer.getDocument().getAcroForm() != null
				&& !viewer.getDocument().isRestricted());
		// isMultCopiesVisible implies areAllFields, so the separator only shows when the rename
		// item it precedes is also shown.
		getSeparator().setVisible(isMultCopiesVisible && getAnnotationMenu().getPropertiesItem().isVisible());

		// This check overrides the setEnabled above and so must follow it: for a field-only,
		// non-signature selection on a restricted document that has an AcroForm, duplicate is
		// disabled even when no rich media is selected.
		if (isMultCopiesVisible && viewer.getDocument().getAcroForm() != null && viewer.getDocument().isRestricted()) {
			getDuplicateItem().setEnabled(false);
		}
	}

}
