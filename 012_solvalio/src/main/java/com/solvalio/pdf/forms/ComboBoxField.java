/*
 * Models a PDF choice field shown as a drop-down list. On top of its choice-field base it adds the
 * Edit and DoNotSpellCheck bits of the field flags, setting values from script values, and
 * creation with a default widget dictionary. The field has a value exactly when its selected value
 * is non-empty.
 */
package com.solvalio.pdf.forms;

import com.solvalio.document.Destinations;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.AnnotationWidget;
import com.solvalio.pdf.form.FormItem;
import com.solvalio.pdf.javascript.QJSUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.fonts.ParseContext;
import com.solvalio.pdf.dialogs.ColorUtil;

import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Combo box form field
 *
 */
public class ComboBoxField extends ChoiceField implements FormItem {

	public static final String COMBO_BOX_TYPE = "ComboBox";

	public ComboBoxField(AcroForm acroform, FormField2 parent, PdfDictionary node, ParseContext doc, int index, int pageIndex, Destinations namedDests) throws PDFException {
		super(acroform, parent, node, doc, index, pageIndex, namedDests);
	}
	
	/**
	 * Gets whether this field has a selected value
	 * @return true if a field has a selected value, false otherwise
	 */
	@Override
	public boolean hasSelection() {
		return ColorUtil.isNonEmpty(getSelectedValue());
	}
	
	@Override
	public String getTypeName() {
		return COMBO_BOX_TYPE;
	}

	@Override
	public boolean hasValue() {
		return hasSelection();
	}
	
	/**
	 * Whether the user may type a value of their own (the Edit flag).
	 */
	public boolean isEditable() {
		// Tests bit 0x40000 of the field flags. setEditable sets or clears the same bit and leaves
		// the other bits untouched.
		return (getFlags() & 0x40000) > 0;
	}

	public void setEditable(boolean b) {
		if (b) {
			setFlags(getFlags() | 0x40000);
		} else {
			setFlags(getFlags() & ~0x40000);
		}
	}

	public boolean isDoNotSpellCheck() {
		// Tests bit 0x400000, the same bit that is set in the flags createComboBox writes.
		return (getFlags() & 0x400000) > 0;
	}

	public void setDoNotSpellCheck(boolean b) {
		if (b) {
			setFlags(getFlags() | 0x400000);
		} else {
			setFlags(getFlags() & ~0x400000);
		}
	}

	@Override
	public void setValue(Object value) throws PDFException {
		// The value is first converted to a vector of selections, so a single value and a list go
		// through the same path.
		setSelectedItems(QJSUtil.getVector(value), false, true);
	}
	
	/**
	 * Refreshes the components of this field's widgets, if any
	 */
	public void refreshComponents() {
		Vector<AnnotationWidget> widgets = getWidgets();
		// Only widgets whose component is an ActionPanel are refreshed; the others are skipped.
		for(int i = 0; i < widgets.size(); i++) {
			AnnotationWidget annotCompo = widgets.get(i);
			JComponent comp = annotCompo.getComponent();
			if (comp instanceof ActionPanel) {
				((ActionPanel)comp).refresh();
			}
		}
	}
	
	public static ComboBoxField createComboBox(AcroForm acroform, FormField2 parent, PdfDictionary appDict, String name, Rectangle2D bounds, double rotation, int pageIndex) throws PDFException {
		// A default dictionary is built only when none is given. It has a white background (gray
		// 1.0), black 12-point Helvetica, and field flags 4325376. That number is 0x420000: the
		// DoNotSpellCheck bit plus the Combo bit 0x20000, with the Edit bit clear, so new combo
		// boxes are not editable.
		if (appDict == null) {
			appDict = new PdfDictionary();
			String da = "/Helvetica 12 Tf 0 g";
			PdfDictionary mk = new PdfDictionary();
			PdfArray bgcolor = new PdfArray();
			bgcolor.add(new PdfNumber(1.0));
			mk.put("BG", bgcolor);
			FormField2.fillWidgetDict(appDict, name, "Ch", bounds, rotation, mk, pageIndex, da);
			// combo box, no spell checking
			appDict.put("Ff", new PdfInteger(4325376));
		}
		
		return new ComboBoxField(acroform, parent, appDict, acroform.getDefaultResources(), 0, 0, acroform.getFontResources());
	}
	
}
