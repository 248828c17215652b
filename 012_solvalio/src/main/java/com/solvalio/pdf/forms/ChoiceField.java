package com.solvalio.pdf.forms;

import com.solvalio.document.Destinations;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.fonts.ParseContext;
import com.solvalio.pdf.javascript.QJSUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.util.PdfWriter;
import com.solvalio.xml.XmlElement;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Vector;

/**
 * A choice field ("Ch"), the base of combo boxes and list boxes. The items come from /Opt, where
 * each entry is either one string used for both lists or an [export, display] pair. The value
 * (/V) is one export value, or an array of them for a multiple selection.
 */
public abstract class ChoiceField extends FormField2 {

	public static final String CH_TYPE = "Ch"; //$NON-NLS-1$

	private static final int MULTI_SELECT_FLAG = 0x200000;

	private static final int COMMIT_ON_SEL_CHANGE_FLAG = 0x4000000;

	protected Vector<String> exportValues;

	protected Vector<String> displayValues;

	protected Vector<String> selectedValues;

	protected ChoiceField(AcroForm form, FormField2 parent, PdfDictionary dict, ParseContext decodeParams, int objnum, int gennum, Destinations dests) throws PDFException {
		super(form, parent, dict, decodeParams, objnum, gennum, dests);

		// The base constructor loads the dictionary through bindKid; a field without /V has no
		// selection.
		if (selectedValues == null) {
			selectedValues = new Vector<String>();
		}
	}

	@Override
	public String getFieldType() {
		return CH_TYPE;
	}

	public Vector<String> getDisplayValues() {
		return displayValues;
	}

	public Vector<String> getExportValues() {
		return exportValues;
	}

	/**
	 * Replaces the items. A null export list uses the display texts as export values; both null
	 * remove /Opt.
	 */
	public void setOptions(Vector<String> exports, Vector<String> displays) throws PDFException {
		if (exports == null && displays != null) {
			exports = new Vector<String>(displays);
		}
		if (displays == null && exports != null) {
			displays = new Vector<String>(exports);
		}
		exportValues = exports;
		displayValues = displays;

		if (dictionary != null) {
			if (exports == null) {
				dictionary.remove("Opt"); //$NON-NLS-1$
			} else {
				PdfArray opt = new PdfArray();
				for (int i = 0; i < exports.size(); i++) {
					String exp = exports.get(i);
					String disp = i < displays.size() ? displays.get(i) : exp;
					if (ColorUtil.isEqual(exp, disp)) {
						opt.add(new PdfString(exp));
					} else {
						PdfArray pair = new PdfArray();
						pair.add(new PdfString(exp));
						pair.add(new PdfString(disp));
						opt.add(pair);
					}
				}
				dictionary.put("Opt", opt); //$NON-NLS-1$
			}
		}
		repaintWidgets();
	}

	public Vector<String> getSelectedValues() {
		return selectedValues;
	}

	/**
	 * The first selected value, or null when nothing is selected.
	 */
	public String getSelectedValue() {
		if (selectedValues == null || selectedValues.isEmpty()) {
			return null;
		}
		return selectedValues.get(0);
	}

	public void setSelectedValue(String value) throws PDFException {
		Vector<String> values = new Vector<String>();
		if (value != null) {
			values.add(value);
		}
		setSelectedItems(values, true, true);
	}

	public void setSelectedValues(Vector<?> values) throws PDFException {
		setSelectedItems(QJSUtil.getVector(values), true, true);
	}

	/**
	 * Sets the selection and stores it in /V and in the bound data node. An unchanged selection
	 * does nothing.
	 *
	 * @param fireEvents whether value-change listeners are told
	 * @param repaint whether the widgets are redrawn
	 */
	public void setSelectedItems(Vector<String> values, boolean fireEvents, boolean repaint) throws PDFException {
		if (values == null) {
			values = new Vector<String>();
		}
		if (values.equals(selectedValues)) {
			return;
		}

		Vector<String> oldValues = selectedValues;
		selectedValues = new Vector<String>(values);

		if (dictionary != null) {
			if (selectedValues.isEmpty()) {
				dictionary.remove("V"); //$NON-NLS-1$
			} else if (selectedValues.size() == 1) {
				dictionary.put("V", new PdfString(selectedValues.get(0))); //$NON-NLS-1$
			} else {
				PdfArray arr = new PdfArray();
				for (int i = 0; i < selectedValues.size(); i++) {
					arr.add(new PdfString(selectedValues.get(i)));
				}
				dictionary.put("V", arr); //$NON-NLS-1$
			}
		}

		applyBinding(boundNode, boundRef);

		if (repaint) {
			repaintWidgets();
		}
		if (fireEvents) {
			fireValueChange(selectedValues, oldValues);
		}
	}

	/**
	 * The item index of each value, looked up among the export values; -1 for a value that is not
	 * an item.
	 */
	public int[] getIndices(Vector<?> values) {
		int[] indices = new int[values.size()];
		for (int i = 0; i < indices.length; i++) {
			indices[i] = exportValues == null ? -1 : exportValues.indexOf(ColorUtil.asString(values.get(i)));
		}
		return indices;
	}

	/**
	 * The export values at the given item indices; indices outside the items are skipped.
	 */
	public Vector<String> getValuesAt(int[] indices) {
		Vector<String> values = new Vector<String>();
		for (int i = 0; i < indices.length; i++) {
			if (exportValues != null && indices[i] >= 0 && indices[i] < exportValues.size()) {
				values.add(exportValues.get(indices[i]));
			}
		}
		return values;
	}

	public boolean isMultiSelect() {
		return (getFlags() & MULTI_SELECT_FLAG) != 0;
	}

	public void setMultiSelect(boolean b) {
		if (b) {
			setFlags(getFlags() | MULTI_SELECT_FLAG);
		} else {
			setFlags(getFlags() & ~MULTI_SELECT_FLAG);
		}
	}

	public boolean isCommitOnSelChange() {
		return (getFlags() & COMMIT_ON_SEL_CHANGE_FLAG) != 0;
	}

	/**
	 * Whether the user may type a value of their own (the Edit flag, bit 19); combo boxes only.
	 */
	public boolean isEditable() {
		return (getFlags() & 0x40000) != 0;
	}

	/**
	 * Whether the items are kept sorted (the Sort flag, bit 20).
	 */
	public boolean isSorted() {
		return (getFlags() & 0x80000) != 0;
	}

	/**
	 * Whether the typed text is not spell checked (the DoNotSpellCheck flag, bit 23).
	 */
	public boolean isDoNotSpellCheck() {
		return (getFlags() & 0x400000) != 0;
	}

	public void setCommitOnSelChange(boolean b) {
		if (b) {
			setFlags(getFlags() | COMMIT_ON_SEL_CHANGE_FLAG);
		} else {
			setFlags(getFlags() & ~COMMIT_ON_SEL_CHANGE_FLAG);
		}
	}

	@Override
	protected boolean isInteractive() {
		return selectedValues == null || selectedValues.isEmpty();
	}

	@Override
	protected String getValueText() {
		String v = getSelectedValue();
		return v == null ? "" : v; //$NON-NLS-1$
	}

	@Override
	public void setValue(Object value) throws PDFException {
		setSelectedItems(QJSUtil.getVector(value), false, true);
	}

	@Override
	protected void bindKid(FormField2 parent, PdfDictionary dict) throws PDFException {
		if (dict == null) {
			return;
		}

		PdfObject opt = dict.get("Opt"); //$NON-NLS-1$
		if (opt instanceof PdfArray) {
			PdfArray arr = (PdfArray) opt;
			exportValues = new Vector<String>();
			displayValues = new Vector<String>();
			for (int i = 0; i < arr.size(); i++) {
				PdfObject item = arr.get(i);
				if (item instanceof PdfArray && ((PdfArray) item).size() >= 2) {
					exportValues.add(((PdfArray) item).get(0).asString());
					displayValues.add(((PdfArray) item).get(1).asString());
				} else if (item != null) {
					exportValues.add(item.asString());
					displayValues.add(item.asString());
				}
			}
		}

		selectedValues = new Vector<String>();
		PdfObject v = dict.get("V"); //$NON-NLS-1$
		if (v instanceof PdfArray) {
			PdfArray arr = (PdfArray) v;
			for (int i = 0; i < arr.size(); i++) {
				selectedValues.add(arr.get(i).asString());
			}
		} else if (v != null) {
			selectedValues.add(v.asString());
		}

		PdfObject dv = dict.get("DV"); //$NON-NLS-1$
		if (dv instanceof PdfArray) {
			if (((PdfArray) dv).size() > 0) {
				defaultValue = ((PdfArray) dv).get(0).asString();
			}
		} else if (dv != null) {
			defaultValue = dv.asString();
		}
	}

	@Override
	protected void refreshAppearance() throws PDFException {
		// Only a field with no selection takes its value from the template's Value element.
		if (xmlNode != null && isInteractive()) {
			XmlElement val = xmlNode.getChild("value"); //$NON-NLS-1$
			if (val != null && val.getChildCount() > 0) {
				setSelectedValue(val.getChild(0).getText());
			}
		}
	}

	@Override
	protected void applyBinding(XmlElement boundNode, String boundRef) {
		if (boundNode != null) {
			if (boundRef != null) {
				boundNode.setTextAt(boundRef, getValueText());
			} else {
				boundNode.setText(getValueText());
			}
		}
	}

	@Override
	protected void applyBindingNodes(XmlElement node, XmlElement refVar) throws PDFException {
		if (node != null && !ColorUtil.isEqual(getSelectedValue(), node.getText())) {
			setSelectedValue(node.getText());
		}
	}

	@Override
	protected void applyBindingRef(XmlElement node, XmlElement boundVar, String boundRef) throws PDFException {
		if (node != null && boundRef != null) {
			String nval = node.getValueAt(boundRef);
			if (!ColorUtil.isEqual(getSelectedValue(), nval)) {
				setSelectedValue(nval);
			}
		}
	}

	@Override
	protected void appendXml(XmlElement parent) {
		for (int i = 0; i < selectedValues.size(); i++) {
			XmlElement value = new XmlElement("value"); //$NON-NLS-1$
			value.setText(selectedValues.get(i));
			parent.addChild(value);
		}
	}

	@Override
	protected void readXml(XmlElement fieldNode) throws PDFException {
		Vector<XmlElement> nodes = fieldNode.getChildren("value"); //$NON-NLS-1$
		if (nodes == null || nodes.isEmpty()) {
			return;
		}
		Vector<String> values = new Vector<String>();
		for (int i = 0; i < nodes.size(); i++) {
			values.add(ColorUtil.decode(nodes.get(i).getText()));
		}
		setSelectedItems(values, true, true);
	}

	@Override
	protected void readXmlState(XmlElement parent, boolean isEmpty) {
		XmlElement f = new XmlElement(getSafeName());
		f.setText(getValueText());
		parent.addChild(f);
	}

	@Override
	protected void writeObject(PdfWriter pw) throws IOException {
		if (selectedValues.isEmpty()) {
			return;
		}
		pw.writeString("/V "); //$NON-NLS-1$
		if (selectedValues.size() == 1) {
			pw.writeString(PdfString.encodeString(selectedValues.get(0).toCharArray(), true, false));
		} else {
			pw.writeString("["); //$NON-NLS-1$
			for (int i = 0; i < selectedValues.size(); i++) {
				pw.writeString(PdfString.encodeString(selectedValues.get(i).toCharArray(), true, false));
			}
			pw.writeString("]"); //$NON-NLS-1$
		}
		pw.writeString("\n"); //$NON-NLS-1$
	}

	@Override
	protected void appendXfdf(StringBuffer buf, boolean ignoreNull) throws UnsupportedEncodingException {
		// As for text fields: an empty field is left out unless ignoreNull is set, and names and
		// values are URL encoded. Each selected value gives one name=value pair.
		if (!ignoreNull && isInteractive()) {
			return;
		}
		String name = URLEncoder.encode(getFullName(), "UTF-8"); //$NON-NLS-1$
		if (isInteractive()) {
			buf.append(name + "="); //$NON-NLS-1$
			return;
		}
		for (int i = 0; i < selectedValues.size(); i++) {
			if (i > 0) {
				buf.append('&');
			}
			buf.append(name + "=" + URLEncoder.encode(selectedValues.get(i), "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
