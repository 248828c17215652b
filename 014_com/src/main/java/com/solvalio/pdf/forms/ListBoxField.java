package com.solvalio.pdf.forms;

import com.solvalio.document.Destinations;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.fonts.ParseContext;
import com.solvalio.pdf.javascript.QJSUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.xml.XmlElement;

import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * This class represents a list box.
 *
 */
public class ListBoxField extends ChoiceField {

	public static final String LIST_TYPE = "List"; //$NON-NLS-1$

	public ListBoxField(AcroForm docForms, FormField2 parent, PdfDictionary annot, ParseContext flags, int x, int y, Destinations pdfContext) throws PDFException {
		super(docForms, parent, annot, flags, x, y, pdfContext);
	}

	@Override
	protected void readXml(XmlElement rootNode) throws PDFException {
		// Each "value" child becomes one selected value, and null children are skipped. With no
		// such children, an empty vector is passed on.
		@SuppressWarnings("unchecked") Vector<XmlElement> v = rootNode.getChildren("value"); //$NON-NLS-1$
		@SuppressWarnings("unchecked") Vector<String> sVals = new Vector();
		if (v != null) {
			for (int i = 0; i < v.size(); i++) {
				XmlElement p = v.get(i);
				if (p != null) {
					sVals.add(ColorUtil.asString((Object) p.getText()));
				}
			}
		}
		
		setSelectedValues(sVals);
	}

	/**
	 * @return true if no value is selected.
	 */
	@Override
	protected boolean isInteractive() {
		// A null selection and an empty selection both count as empty.
		Vector<String> selectedOptions = getSelectedValues();
		if (selectedOptions != null) {
			if (selectedOptions.size() == 0) {
				return true;
			} else {
			return false;
			}
		} else {
			return true;
		}
	}

	/**
	 * Get the type of the field.
	 * @return A string representing the field type.
	 */
	public String getTypeName() {
		return LIST_TYPE;
	}

	/**
	 * Determine if the field allows multi line text.
	 * @return false - list boxes never allow multiple lines.
	 */
	public boolean isMultiline() {
		return false;
	}

	@Override
	public void setValue(Object value) throws PDFException {
		// The value is converted to a vector of selections and applied non-interactively.
		Vector<String> selected = QJSUtil.getVector(value);
		setSelectedItems(selected, false, true);
	}
	
	/**
	 * Creates a new list box with the given name at the given location.
	 * 
	 * @param docForms The form context of the current document.
	 * @param parent The parent field.
	 * @param field The field dictionary, or null to create a new one.
	 * @param name The fully qualified name of the field to create.
	 * @param rectangle The bounds of the new field.
	 * @param size The size passed on to the field dictionary.
	 * @param nFlags The flags that determine the field's behavior
	 * @throws PDFException If there is a problem creating the new field.
	 */
	public static ListBoxField create(AcroForm docForms, FormField2 parent, PdfDictionary field, String name, Rectangle2D rectangle, double size, int nFlags) throws PDFException {
		if (field == null) {
			field = new PdfDictionary();

			PdfDictionary mk = new PdfDictionary();
			
			// Only a white (gray 1) background is set. No border colour is added, unlike check
			// boxes.
			PdfArray ch = new PdfArray();
			ch.add(new PdfNumber(1.0));
			mk.put("BG", ch); //$NON-NLS-1$
	
			// The default appearance uses a fixed 12-point Helvetica, black.
			String sDefaultAP = "/Helvetica 12 Tf 0 g"; //$NON-NLS-1$
	
			FormField2.fillWidgetDict(field, name, "Ch", rectangle, size, mk, nFlags, sDefaultAP); //$NON-NLS-1$
		}
		
		return new ListBoxField(docForms, parent, field, docForms.getDefaultResources(), 0, 0, docForms.getFontResources());
	}
}
