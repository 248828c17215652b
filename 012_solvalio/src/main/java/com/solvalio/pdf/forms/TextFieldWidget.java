/*
 * Models a PDF text form field whose plain value and rich-text value are kept in step with the
 * field dictionary's V and RV entries, its widget components and an optional XFA data node. Values
 * enter through setValueInternal, which skips unchanged input, runs the keystroke and validate
 * scripts for plain text, stores the result, writes V/RV unless the field is a password, pushes it
 * to the bound XFA node and notifies listeners. The field flags in Ff (multiline, password, comb,
 * rich text and others) are read and toggled with bit masks. Layout hints such as insets, line
 * height, vertical alignment and date formats come from the XFA template node attached in
 * attachHandler. Output for XFDF, XML and the PDF writer goes through getOutputValue, which in
 * demo mode can substitute placeholder text and advances a per-form counter on each call.
 */
package com.solvalio.pdf.forms;

import com.solvalio.fonts.type3.Font2;
import com.solvalio.render.font.encoding.FontRegistry;
import com.solvalio.document.BaseDocument;
import com.solvalio.support.ErrorReporter;
import com.solvalio.document.Destinations;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.JavaScriptAction;
import com.solvalio.pdf.annotation.model.TextLoader;
import com.solvalio.pdf.annotation.WidgetAnnotation;
import com.solvalio.pdf.forms.TextInputField;
import com.solvalio.pdf.javascript.Event;
import com.solvalio.pdf.javascript.QJSUtil;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.fonts.ParseContext;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.util.PdfWriter;
import com.solvalio.pdf.misc.PdfConverter;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.forms.appearance.FormFieldAppearance;
import com.solvalio.xml.XmlElement;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Holds two copies of the value: value is always plain text, while richValue is only meaningful
 * when the rich-text flag is set and is otherwise empty or null.
 */
public class TextFieldWidget extends FormField2 implements TextInputField {
	private String value;
	private String richValue;

	/**
	 * Fallback CSS used by getCssStyle when the field has no appearance to derive a font and
	 * colour from.
	 */
	public static String defaultStyle = "font-family:Helvetica; font-size:12pt; font-weight:normal; font-style:normal; color:#000000; text-align:left; text-valign:top"; //$NON-NLS-1$ //$NON-NLS-2$
	private String cssStyle;
	private int maxLength;
	private BarcodeRenderer barcode;
	private Vector<FieldChangeListener> listeners2;
	private SimpleDateFormat editDateFormat;
	private SimpleDateFormat bindDateFormat;
	private SimpleDateFormat keystrokeDateFormat;
	private PictureFormatter formatter;

	public static final String TX_TYPE = "Tx"; //$NON-NLS-1$
	public static final String TEXTFIELD_TYPE = "TextField"; //$NON-NLS-1$
	public static final String BARCODE_TYPE = "Barcode"; //$NON-NLS-1$

	/**
	 * Searched in this order by getUiElement, so the first name present under the XFA ui element
	 * wins, not the first child in the document.
	 */
	private static final String[] uiNames = { "textEdit", "numericEdit", "dateTimeEdit", "passwordEdit", "barcode", "button", "checkButton", "choiceList", "defaultUi", "imageEdit", "signature" }; //$NON-NLS-1$

	public TextFieldWidget(AcroForm form, FormField2 parent, PdfDictionary dict, ParseContext decodeParams, int numKids, int pos, Destinations nd) throws PDFException {

		super(form, parent, dict, decodeParams, numKids, pos, nd);

		// If the superclass constructor left value unset, both value and rich value start as empty
		// strings rather than null.
		if (value == null) {
			value = ""; //$NON-NLS-1$
			richValue = ""; //$NON-NLS-1$
		}
	}

	public BarcodeRenderer getBarcode() {
		return barcode;
	}

	@Override
	public String getFieldType() {
		return TX_TYPE;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public String getRichValue() {
		// Returns null instead of the stored rich value whenever the rich-text flag is off.
		if (isRichText()) {
			return richValue;
		}
		
		return null;
	}
	
	public String getDisplayValue() {
		if (isRichText()) {
			return richValue;
		}
		return value;
	}

	/**
	 * Builds the style once and caches it; a DS entry read in bindKid replaces the cached value.
	 * With a 12pt bold Helvetica appearance and black fill the result is
	 * "font-family:Helvetica;font-size:12.0;font-weight:bold", since black colour and left
	 * alignment add nothing.
	 */
	public String getCssStyle() {
		if (cssStyle == null) {
			FormFieldAppearance dv = getAppearance();
			if (dv == null) {
				// create a default style to render with
				cssStyle = defaultStyle;
			} else {
				cssStyle = ""; //$NON-NLS-1$
				if (dv.getFont() != null) {
					Font2 fm = dv.getFont();
					cssStyle += String.format("font-family:%s", fm.getFamilyName()); //$NON-NLS-1$
					cssStyle += String.format(";font-size:%.1f", fm.getSize()); //$NON-NLS-1$
					int style = fm.getStyle();
					if ((style & Font.BOLD) != 0) {
						cssStyle += ";font-weight:bold"; //$NON-NLS-1$
					}
					if ((style & Font.ITALIC) != 0) {
						cssStyle += ";font-style:italic"; //$NON-NLS-1$
					}
				}
				// The cast assumes the appearance's fill is a java.awt.Color; the comparison is
				// against pure black, so any other colour is written as a #RRGGBB hex triplet.
				Color c = (Color) dv.getFillColor();
				if (!c.equals(Color.BLACK)) {
					cssStyle += String.format(";color:#%02X%02X%02X", c.getRed(), c.getGreen(), c.getBlue()); //$NON-NLS-1$
				}
				// Alignment 1 maps to center and 2 to right; any other value, including 0, leaves
				// text-align out.
				if (getAlignment() == 1) {
					cssStyle += ";text-align:center"; //$NON-NLS-1$
				} else if (getAlignment() == 2) {
					cssStyle += ";text-align:right"; //$NON-NLS-1$
				}
			}
		}

		return cssStyle;
	}

	@Override
	protected void appendXfdf(StringBuffer buf, boolean ignoreNull) throws UnsupportedEncodingException {

		// An empty field is skipped unless the caller asks for nulls, in which case it is written
		// with an empty value.
		if (!ignoreNull && isInteractive())
		{
			return;
		}

		String v = isInteractive() ? "" : getDisplayValue();
		// Name and value are URL-encoded as UTF-8, so a field "First Name" holding "A&B" becomes
		// "First+Name=A%26B".
		buf.append(URLEncoder.encode(getFullName(), "UTF-8") + "=" + URLEncoder.encode(v, "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}

	public double getLineHeight(double additional) {
		if (xmlNode != null) {
			XmlElement para = xmlNode.getChild("para"); //$NON-NLS-1$
			if (para != null) {
				String v = para.getAttribute("lineHeight"); //$NON-NLS-1$
				if (v != null) {
					// Converts the millimetre length of the XFA para lineHeight attribute to
					// points (mm / 25.4 * 72); a 5mm line height gives about 14.17pt.
					return MeasurementParser.parseToMillimeters(v) / 25.4 * 72.0;
				}
			}
		}
		return additional;
	}

	public boolean hasLineHeight() {
		if (xmlNode != null) {
			XmlElement para = xmlNode.getChild("para"); //$NON-NLS-1$
			if (para != null) {
				String v = para.getAttribute("lineHeight"); //$NON-NLS-1$
				return v != null;
			}
		}
		return false;
	}

	/**
	 * With an XFA template node present, "middle" gives 0, "bottom" gives 3 and anything else,
	 * including a missing para or vAlign, gives 1; the caller's default is only returned when
	 * there is no template node.
	 */
	public int getVerticalAlign(int def) {
		if (xmlNode != null) {
			XmlElement para = xmlNode.getChild("para"); //$NON-NLS-1$
			if (para != null) {
				String va = para.getAttribute("vAlign"); //$NON-NLS-1$
				if (va != null) {
					if (va.equalsIgnoreCase("middle")) //$NON-NLS-1$
					{
						return 0;
					}
					else if (va.equalsIgnoreCase("bottom")) //$NON-NLS-1$
					{
						return 3;
					}
				}
			}
			return 1;
		}
		return def;
	}

	private XmlElement findFirstMatch(XmlElement n, String[] elements) {
		for (int i = 0; i < elements.length; i++) {

			XmlElement nn = n.getChild(elements[i]);
			if (nn != null) {
				return nn;
			}
		}

		return null;
	}

	private XmlElement getUiElement() {
		if (xmlNode != null) {
			XmlElement ui = xmlNode.getChild("ui"); //$NON-NLS-1$
			if (ui != null) {
				return findFirstMatch(ui, uiNames);
			}
		}

		return null;
	}

	/**
	 * An explicit margin attribute wins and is converted from millimetres to points. Only when the
	 * margin element exists but lacks that attribute is the visible border used, giving twice the
	 * edge thickness. A ui element with no margin element yields 0, and no ui element at all
	 * yields noValue.
	 */
	private double computeInset(double noValue, String margin, int edgeNum) {
		XmlElement ui = getUiElement();
		if (ui != null) {
			XmlElement me = ui.getChild("margin"); //$NON-NLS-1$
			if (me != null) {
				String left = me.getAttribute(margin);
				if (left != null) {
					double p = MeasurementParser.parseToMillimeters(left);
					return p / 25.4 * 72;
				} else {
					XmlElement be = ui.getChild("border"); //$NON-NLS-1$
					if (be != null
							&& !ColorUtil.isEqual(be.getAttribute("presence"), "hidden")) { //$NON-NLS-1$ //$NON-NLS-2$
						// 0.5pt expressed in millimetres
						double borderPts = 0.17638888888888887;
						Vector edges = be.getChildren("edge"); //$NON-NLS-1$
						if (edges != null && edges.size() > 0) {
							XmlElement edge = null;
							// Edges are indexed top, right, bottom, left by the callers; when
							// fewer edges are listed the last one is reused, so a single edge
							// applies to all four sides.
							if (edgeNum < edges.size()) {
								edge = (XmlElement) edges.elementAt(edgeNum);
							} else {
								edge = (XmlElement) edges.elementAt(edges.size() - 1);
							}

							if (ColorUtil.isEqual(edge.getAttribute("presence"), "hidden")) //$NON-NLS-1$ //$NON-NLS-2$
							{
								return 0;
							}

							String thickStr = edge.getString("thickness", "0.5pt"); //$NON-NLS-1$ //$NON-NLS-2$
							borderPts = MeasurementParser.parseToMillimeters(thickStr);
							String stroke = edge.getString("stroke", "solid"); //$NON-NLS-1$ //$NON-NLS-2$
							if (stroke.equalsIgnoreCase("embossed") || stroke.equalsIgnoreCase("etched") || stroke.equalsIgnoreCase("lowered") || stroke.equalsIgnoreCase("raised")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
							{
								// The three-dimensional strokes are counted at double thickness: a
								// 0.5pt embossed edge gives 2 * 1pt = 2pt of inset, while a 0.5pt
								// solid edge gives 1pt.
								borderPts *= 2;
							}
						}
						return 2 * (borderPts / 25.4) * 72;
					}
				}
			}
			return 0;
		}

		return noValue;
	}

	public double getLeftInset(double def) {
		return computeInset(def, "leftInset", 3); //$NON-NLS-1$
	}

	public double getRightInset(double def) {
		return computeInset(def, "rightInset", 1); //$NON-NLS-1$
	}

	public double getBottomInset(double def) {
		return computeInset(def, "bottomInset", 2); //$NON-NLS-1$
	}

	public double getTopInset(double def) {
		return computeInset(def, "topInset", 0); //$NON-NLS-1$
	}

	@Override
	protected boolean isInteractive() {
		return ColorUtil.isEmpty(getValue());
	}

	@Override
	public boolean isMultiline() {
		// 0x1000 is the multiline bit of the PDF Ff field flags; the other flag accessors below
		// use the password, file select, do-not-spell-check, do-not-scroll, comb and rich-text
		// bits the same way.
		if ((getFlags() & 0x1000) > 0) {
			return true;
		}
		return false;
	}

	public void setMultiline(boolean b) {
		if (b) {
			setFlags(getFlags() | 0x1000);
		} else {
			setFlags(getFlags() & ~0x1000);
		}
	}

	public boolean isPassword() {
		if ((getFlags() & 0x2000) > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Turning the password flag on also drops the stored V entry and every widget's AP stream, so
	 * neither the value nor a rendered copy of it stays in the file; widgets are marked stale
	 * either way so they redraw.
	 */
	public void setPassword(boolean b) {
		if (b) {
			setFlags(getFlags() | 0x2000);

			if (dictionary != null) {
				dictionary.remove("V"); //$NON-NLS-1$
			}
		} else {
			setFlags(getFlags() & ~0x2000);
		}

		for (int i = 0; i < getWidgets().size(); i++) {
			((WidgetAnnotation) getWidgets().get(i)).setAppearanceStale(true);
			if (b) {
				PdfDictionary dict = ((WidgetAnnotation) getWidgets().get(i)).getDictionary();
				if (dict != null) {
					dict.remove("AP"); //$NON-NLS-1$
				}
			}
		}
	}

	public boolean isComb() {
		if ((getFlags() & 0x1000000) > 0) {
			return true;
		}
		return false;
	}

	public void setComb(boolean b) {
		if (b) {
			setFlags(getFlags() | 0x1000000);
		} else {
			setFlags(getFlags() & ~0x1000000);
		}
	}

	public boolean isDoNotScroll() {
		if ((getFlags() & 0x800000) > 0) {
			return true;
		}
		return false;
	}

	public void setDoNotScroll(boolean b) {
		if (b) {
			setFlags(getFlags() | 0x800000);
		} else {
			setFlags(getFlags() & ~0x800000);
		}
		// Of the flag setters, only do-not-scroll and setMaxLength notify the registered
		// FieldChangeListeners.
		notifyListeners();
	}

	public boolean isDoNotSpellCheck() {
		if ((getFlags() & 0x400000) > 0) {
			return true;
		}
		return false;
	}

	public void setDoNotSpellCheck(boolean b) {
		if (b) {
			setFlags(getFlags() | 0x400000);
		} else {
			setFlags(getFlags() & ~0x400000);
		}
	}

	public boolean isFileSelect() {
		if ((getFlags() & 0x100000) > 0) {
			return true;
		}
		return false;
	}

	public void setFileSelect(boolean b) {
		if (b) {
			setFlags(getFlags() | 0x100000);
		} else {
			setFlags(getFlags() & ~0x100000);
		}
	}

	@Override
	public boolean isRichText() {
		if ((getFlags() & 0x2000000) > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Enabling rich text seeds an empty rich value from the plain value and current style;
	 * disabling it clears the rich value and removes RV, which assumes the field dictionary is
	 * present. Text and panel components are then refreshed.
	 */
	public void setRichText(boolean b) {
		if (b) {
			setFlags(getFlags() | 0x2000000);
		} else {
			setFlags(getFlags() & ~0x2000000);
		}
		if (isRichText() && ColorUtil.isEmpty(richValue)) {
			richValue = TextLoader.toRichText(value, getCssStyle());
		} else if (!isRichText()) {
			richValue = ""; //$NON-NLS-1$
			dictionary.remove("RV"); //$NON-NLS-1$
		}
		updateComponents(true);
	}

	@Override
	protected void loadDictionary(PdfDictionary dict) throws PDFException {
		// Runs before the superclass loads the dictionary so that a rich-text field arriving with
		// only V gains an RV entry, either the V string itself when it is already rich text or a
		// conversion of it.
		if (isRichText() && dict.get("RV") == null && dict.get("V") != null) { //$NON-NLS-1$ //$NON-NLS-2$

			// make sure we have a rich text value
			PdfObject pdfval = dict.get("V");

			String rv = null;
			if (TextLoader.isRichText(pdfval.asString())) {
				rv = pdfval.asString();
			} else {
				rv = TextLoader.toRichText(pdfval.asString(), getCssStyle());
			}

			dict.put("RV", new PdfString(rv)); //$NON-NLS-1$
		}

		super.loadDictionary(dict);
	}

	/**
	 * When the rich-text flag is set, RV takes precedence and V is rewritten from its plain text;
	 * without RV, a new RV is built from V. Those conversions use the style known before DS is
	 * read, while the final conversion below uses the DS style.
	 */
	@Override
	protected void bindKid(FormField2 k, PdfDictionary dict) throws PDFException {
		if (dict != null) {
			PdfObject opdf = dict.get("V"); //$NON-NLS-1$
			if (opdf != null) {
				value = opdf.asString();
			}

			if (isRichText()) {
				PdfObject rv = dict.get("RV"); //$NON-NLS-1$
				if (rv != null) {
					richValue = TextLoader.isRichText(rv.asString()) ? rv.asString() : TextLoader.toRichText(rv.asString(), getCssStyle());
					value = TextLoader.isRichText(richValue) ? TextLoader.toPlainText(richValue) : richValue;
					dict.put("V", new PdfString(value)); //$NON-NLS-1$
				} else if (value != null) {
					richValue = TextLoader.toRichText(value, getCssStyle());
					dict.put("RV", new PdfString(richValue)); //$NON-NLS-1$
				}
			}

			PdfObject ds = dict.get("DS"); //$NON-NLS-1$
			if (ds != null) {
				cssStyle = ds.asString();
			}

			if (!ColorUtil.isEmpty(richValue) && !TextLoader.isRichText(richValue)) {
				richValue = TextLoader.toRichText(richValue, getCssStyle());
			}

			// Default value
			opdf = dict.get("DV");
			if (opdf != null)
			{
				defaultValue = opdf.asString();
			}

			// Maximum length
			opdf = dict.get("MaxLen"); //$NON-NLS-1$
			if (opdf != null) {
				maxLength = ColorUtil.toInt(opdf);
			}
		}

		// Runs even when no dictionary is given, so the keystroke date format always reflects the
		// current keystroke action.
		initKeystrokeFormat();
	}

	/**
	 * Derives a date format only from an AFDate_Keystroke script whose pattern has no hour
	 * letters, mapping m to M and t to a; AFDate_Keystroke("mm/dd/yyyy") becomes MM/dd/yyyy. Any
	 * failure is logged and leaves the format null.
	 */
	private void initKeystrokeFormat() {
		SimpleDateFormat tempDateFormat = null;
		JavaScriptAction action = getKeystrokeAction();
		if (action != null) {
			try {
				String jscript = action.getScript();
				if (jscript.indexOf("AFDate_Keystroke") != -1) { //$NON-NLS-1$
					String argStr = extractArgument(jscript);
					if (argStr.indexOf("h") == -1 && extractArgument(jscript).indexOf("H") == -1) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						argStr = argStr.replace("m", "M").replace("t", "a"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						tempDateFormat = new SimpleDateFormat(argStr);
					} else {
						tempDateFormat = null;
					}
				}
			} catch (Exception ex) {
				Logger.log(ex);
			}

		}
		keystrokeDateFormat = tempDateFormat;
	}

	/**
	 * Takes the text between the first parentheses, dropping one character at each end if a double
	 * quote appears anywhere; for AFDate_Keystroke("mm/dd/yyyy") the indices are 17 and 28 after
	 * adjustment, giving mm/dd/yyyy.
	 */
	private String extractArgument(String jsString) {
		int start = jsString.indexOf("("); //$NON-NLS-1$
		int end = jsString.indexOf(")"); //$NON-NLS-1$
		if (jsString.indexOf("\"") > -1) { //$NON-NLS-1$
			start++;
			end--;
		}
		return jsString.substring(start + 1, end);
	}

	/**
	 * Fires document listeners and repaints, but does not push the value into the Swing
	 * components.
	 */
	public void setTextValue(String newValue) throws PDFException {
		setValueInternal(newValue, false, true, true);
	}

	/**
	 * Sets the field value, running the keystroke and validate scripts for
	 * plain text fields, and keeps the field dictionary and XFA binding in
	 * sync.
	 * 
	 * @param newValue
	 * @throws PDFException
	 */
	private void setValueInternal(String newValue, boolean updateComponents,
			boolean fireListeners, boolean updatePageContent) throws PDFException {
		// rich text input is compared to the rich value, plain text to the plain value
		boolean skip = true;
		// Rich input is compared with the display value and plain input with the plain value, so
		// the same text in either form counts as unchanged.
		if (TextLoader.isRichText(newValue)) {
			skip = ColorUtil.isEqual(newValue, getDisplayValue());
		} else {
			skip = ColorUtil.isEqual(newValue, getValue());
		}

		// On an unchanged value the components and page may still be refreshed and the dictionary
		// is resynced, but no scripts run and no listeners fire; updatePageContent only matters on
		// this path, as the changed-value path always repaints.
		if (skip) {
			if (updateComponents) {
				// since the value is the same, we still need to update the GUI
				// components.
				for (int i = 0; i < widgets.size(); i++) {
					WidgetAnnotation ea = (WidgetAnnotation) widgets.get(i);
					if (ea.getComponent() != null) {
						((FieldComponent) ea.getComponent()).updateValue();
					}
				}
			}
			if (updatePageContent) {
				repaintWidgets();
			}
			
			if (isRichText()) {
				String nv = TextLoader.isRichText(newValue) ? newValue : TextLoader.normalize(TextLoader
						.toRichText(newValue, getCssStyle()));
				if ((dictionary != null) && !isPassword() && !ColorUtil.isEqual(nv, (dictionary.get("RV") == null) ? null : dictionary.get("RV").asString())) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

					String plainText = TextLoader.isRichText(newValue) ? TextLoader
							.toPlainText(newValue) : newValue;
					if (plainText == null) {
						// a null value.
						nv = null;
					}

					if (plainText != null) {
						dictionary.put("RV", new PdfString(nv)); //$NON-NLS-1$
						dictionary.put("V", new PdfString(plainText)); //$NON-NLS-1$
					} else {
						dictionary.remove("RV"); //$NON-NLS-1$
						dictionary.remove("V"); //$NON-NLS-1$
					}
				}
			} else if ((dictionary != null) && !isPassword() && !ColorUtil.isEqual(newValue, (dictionary.get("V") == null) ? null : dictionary.get("V").asString())) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				// keep the dictionary in sync.
				dictionary.remove("RV"); //$NON-NLS-1$
				if (newValue != null) {
					dictionary.put("V", new PdfString(newValue)); //$NON-NLS-1$
				} else {
					dictionary.remove("V"); //$NON-NLS-1$
				}
			}

			// all done.
			return;
		}

		boolean deny = false;

		((BaseDocument) getForm().getDocument()).enableJavaScriptIfNeeded();

		String evaluatedValue = newValue;
		Event validateEvent = null;
		if (!isRichText()) {

			// Scripts run only for plain-text fields, and the validate script sees the value as
			// already altered by the keystroke script.
			Event keystrokeEvent = runKeystroke(evaluatedValue);

			// the keystroke script may change the value
			if (keystrokeEvent != null) {
				evaluatedValue = keystrokeEvent.jsGet_value().toString();
			}

			// JScript may change the event value.
			validateEvent = runValidate(evaluatedValue);

			if (validateEvent != null) {
				evaluatedValue = validateEvent.jsGet_value().toString();
			}

			// A false return code from either script rejects the edit: the widget is selected with
			// the rejected text and the stored value stays as it was.
			deny = (keystrokeEvent != null && !keystrokeEvent.jsGet_rc()) || (validateEvent != null && !validateEvent.jsGet_rc());
		}

		if (deny) {
			// The new edited value is not valid.
			selectWidget(newValue);
			return;
		} 

		// Captured before the stored value changes so fireValueChange can report the old display
		// value.
		String oldVal = getDisplayValue();
		// get the documented value either from the event, or the newValue
		// that was manually entered.
		if (isRichText()) {

			// if we we have a rich text value then use it, else we have to
			// convert the new value to rich text.
			String plainText = TextLoader.isRichText(newValue) ? TextLoader
					.toPlainText(newValue) : newValue;

			if (plainText == null) {
				this.value = null;
				this.richValue = null;
			} else {
				// No scripts ran on the rich-text path, so evaluatedValue equals newValue; the
				// plain value comes from stripping rich input, and the rich value from converting
				// plain input with the current style.
				this.value = TextLoader.isRichText(evaluatedValue) ? plainText
						: evaluatedValue;
				
				this.richValue = TextLoader.isRichText(evaluatedValue) ? evaluatedValue
						: TextLoader.normalize(TextLoader.toRichText(evaluatedValue, 
						getCssStyle()));
			}
		} else {

			this.richValue = null;
			this.value = evaluatedValue;

		}

		// the components are updated only now, after the scripts may have
		// changed the value
		if (updateComponents) {
			for (int i = 0; i < widgets.size(); i++) {
				WidgetAnnotation ea = (WidgetAnnotation) widgets.get(i);
				if (ea.getComponent() != null) {
					((FieldComponent) ea.getComponent()).updateValue();
				}
			}
		}

		// update the dictionary value.
		if (dictionary != null && !isPassword()) {
			if (isRichText()) {
				if (evaluatedValue != null) {
					dictionary.put("RV", new PdfString(richValue)); //$NON-NLS-1$
					dictionary.put("V", new PdfString(value)); //$NON-NLS-1$
				} else {
					dictionary.remove("RV"); //$NON-NLS-1$
					dictionary.remove("V"); //$NON-NLS-1$
				}
			}else {
				dictionary.remove("RV"); //$NON-NLS-1$
				if (evaluatedValue != null) {
					dictionary.put("V", new PdfString(evaluatedValue)); //$NON-NLS-1$
				} else {
					dictionary.remove("V"); //$NON-NLS-1$
				}
			}
		}

		if (!isPassword()) {
			// update the XFA DOM.
			applyBinding(this.boundNode, this.boundRef);
		}

		this.repaintWidgets();
		if (fireListeners) {
			((BaseDocument) getForm().getDocument())
					.fieldValueChanged(this);
		}

		// Fires even when fireListeners is false, so value-change handlers see resets from
		// refreshChildren and the Object setter.
		fireValueChange(getDisplayValue(), oldVal);
	}

	@Override
	public void setValue(String value) throws PDFException {

		setValueInternal(value, true, true, false);
	}

	@Override
	public void setRichValue(String richValue) throws PDFException {
		// Ignored unless the rich-text flag is set.
		if (isRichText()) {
			setValueInternal(richValue, true, true, false);
		}
	}

	@Override
	protected void applyBinding(XmlElement boundNode, String boundRef) {
		if (boundNode != null) {
			if (boundRef != null) {
				boundNode.setTextAt(boundRef, getDisplayValue());
			} else {
				boundNode.setText(getDisplayValue());
			}

			if (isGlobalBinding()) {
				acroForm.reapplyAllActions();
			}
		}
	}

	@Override
	protected void applyBindingNodes(XmlElement node, XmlElement refVar) throws PDFException {
		// A barcode field whose renderer is unavailable ignores the XFA data; otherwise setValue
		// is called only when the node text differs, so an unchanged node causes no write-back.
		if (node != null && (barcode == null || barcode.isAvailable())) {
			String nval = node.getText();
			if (TextLoader.isRichText(nval)) {
				Logger.warn("WARNING - rich text value from XFA import (1)."); //$NON-NLS-1$
			}
			if (!ColorUtil.isEqual(value, nval)) {
				setValue(nval);
			}
		}
	}

	@Override
	protected void applyBindingRef(XmlElement node, XmlElement boundVar, String boundRef) throws PDFException {
		if (node != null && boundRef != null) {
			String nval = node.getValueAt(boundRef).toString();
			if (TextLoader.isRichText(nval)) {
				Logger.warn("WARNING - rich text value from XFA import (2)."); //$NON-NLS-1$
			}
			if (!ColorUtil.isEqual(value, nval)) {
				setValue(nval);
			}
		}
	}

	@Override
	protected void attachHandler(XfaForm xfaHandler) {
		if (xfaHandler != null) {
			FieldNode fn = resolveTarget(this, xfaHandler);
			if (fn != null) {
				xmlNode = fn.getTemplateNode();
				boundNode = fn.getBoundNode();
				boundRef = fn.getBindingRefNode();
			}
		}

		if (xmlNode != null) {
			XmlElement ui = xmlNode.getChild("ui"); //$NON-NLS-1$
			if (ui != null) {
				if (ui.getChild("barcode") != null) { //$NON-NLS-1$
					try {
						barcode = new BarcodeField(ui.getChild("barcode")); //$NON-NLS-1$
					} catch (Throwable e) {
						// If building the barcode from the template fails, an empty barcode
						// element is used so the field still reports itself as a barcode.
						barcode = new BarcodeField(new XmlElement("barcode")); //$NON-NLS-1$
					}
				}

				if (ui.getChild("dateTimeEdit") != null) { //$NON-NLS-1$
					// Both formats start as "MMM d, yyyy" and are replaced by the picture clauses
					// if present: the edit format by the first picture found across format,
					// validate, bind and ui, the bind format by the bind picture alone.
					String format = "MMM d, yyyy"; //$NON-NLS-1$
					editDateFormat = new SimpleDateFormat(format);
				
					format = "MMM d, yyyy"; //$NON-NLS-1$
					bindDateFormat = new SimpleDateFormat(format);

					
					format = getPicturePattern();
					if (!ColorUtil.isEmpty(format)) {
						editDateFormat = pickDateFormat(editDateFormat, format);
					}

					format = getPictureText(xmlNode.getChild("bind")); //$NON-NLS-1$
					if (!ColorUtil.isEmpty(format)) {
						bindDateFormat = pickDateFormat(bindDateFormat, format);
					}
				}
			}
			// A picture formatter is only created for non-date fields, since a date field has
			// already set editDateFormat.
			if (xmlNode.getChild("format") != null && editDateFormat == null) //$NON-NLS-1$
			{
				formatter = new PictureFormatter(getPicturePattern());
			}
		}
	}

	/**
	 * Only the first alternative before '|' is used. The medium and default styles keep the format
	 * passed in, time patterns yield null, and other pictures are translated directly:
	 * "date{YYYY-MM-DD}" loses "date" and the braces and becomes "yyyy-MM-dd".
	 */
	private SimpleDateFormat pickDateFormat(SimpleDateFormat pictureDateFormat,
			String format) {
		if (format.contains("|")) { //$NON-NLS-1$
			format = format.substring(0, format.indexOf('|'));
		}
		if (format.equals("date.short{}")) { //$NON-NLS-1$
			pictureDateFormat = new SimpleDateFormat("MM/dd/yy"); //$NON-NLS-1$
		} else if (format.equals("date.medium{}")) { //$NON-NLS-1$
		} else if (format.equals("date.default{}")) { //$NON-NLS-1$
		} else if (format.equals("date.long{}")) { //$NON-NLS-1$
			pictureDateFormat = new SimpleDateFormat("MMMM dd, yyyy"); //$NON-NLS-1$
		} else if (format.equals("date.full{}")) { //$NON-NLS-1$
			pictureDateFormat = new SimpleDateFormat("EEEE, MMMM dd, yyyy"); //$NON-NLS-1$
		} else if (format.indexOf("time") != -1) { //$NON-NLS-1$
			// time patterns are not supported
			pictureDateFormat = null;
		} else {
			// this is an attempt to generate a date format from the picture
			// string. It's not guaranteed to work.
			String fmt = format.replaceAll("date", "").replaceAll("[{}]", "").replaceAll("Y", "y").replaceAll("D", "d").replaceAll("h.MM", "h.mm").replaceAll("A", "a"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
			try {
				pictureDateFormat = new SimpleDateFormat(fmt);
			} catch (Throwable ex) {
				System.out.printf("Exception building date format from picture string: %s\n", fmt); //$NON-NLS-1$
				ex.printStackTrace();
				// An untranslatable picture falls back to the same "MMM d, yyyy" pattern the
				// defaults use.
				pictureDateFormat = new SimpleDateFormat("MMM d, yyyy"); //$NON-NLS-1$
			}
		}
		return pictureDateFormat;
	}

	public PictureFormatter getFormatter() {
		return formatter;
	}

	/**
	 * Requires a template node. Precedence is format, then validate, bind and ui pictures; the
	 * empty string means none was found.
	 */
	private String getPicturePattern() {
		String result = ""; //$NON-NLS-1$

		String ps = getPictureText(xmlNode.getChild("format")); //$NON-NLS-1$
		String vs = getPictureText(xmlNode.getChild("validate")); //$NON-NLS-1$
		String bs = getPictureText(xmlNode.getChild("bind")); //$NON-NLS-1$
		String us = getPictureText(xmlNode.getChild("ui")); //$NON-NLS-1$
		if (ps != null) {
			result = ps;
		} else if (vs != null) {
			result = vs;
		} else if (bs != null) {
			result = bs;
		} else if (us != null) {
			result = us;
		}

		return result;
	}

	private String getPictureText(XmlElement xel) {
		if (xel != null) {
			XmlElement firstChild = xel.getChild("picture"); //$NON-NLS-1$
			if (firstChild != null) {
				return firstChild.getText();
			}
		}

		return null;
	}

	@Override
	protected void refreshAppearance() throws PDFException {
		// Only an empty field takes its value from the first child of the template's value
		// element, so a value already entered is never overwritten here.
		if (xmlNode != null) {
			if (isInteractive()) {
				XmlElement val = xmlNode.getChild("value"); //$NON-NLS-1$
				if (val != null && val.getChildCount() > 0) {
					val = (XmlElement) val.getChildNodes().get(0);
					String nval = val.getText();
					if (TextLoader.isRichText(nval)) {
						Logger.warn("WARNING - rich text value from XFA import (3)."); //$NON-NLS-1$
					}
					if (!ColorUtil.isEqual(value, nval)) {
						setValue(nval);
					}
				}
			}
		}
	}

	@Override
	public int getMaxLength() {
		return maxLength;
	}

	@Override
	public void setMaxLength(int ml) {
		// A limit of 0 means no truncation; otherwise a longer plain value is cut, "ABCDEFG" with
		// limit 5 becoming "ABCDE", and the rich value is rebuilt from it. V in the dictionary is
		// left unchanged, only MaxLen is written.
		maxLength = ml;
		if (value != null) {
			if (maxLength != 0) {
				if (value.length() > maxLength) {
					value = value.substring(0, ml);

					if (isRichText()) {
						richValue = TextLoader.toRichText(value, getCssStyle());
					}
				}
			}
		}

		if (dictionary != null) {
			dictionary.put("MaxLen", new PdfInteger(ml)); //$NON-NLS-1$
		}

		notifyListeners();
	}

	@Override
	protected void readXmlState(XmlElement parent, boolean isEmpty) {
		XmlElement f = new XmlElement(getSafeName());
		// getOutputValue may replace the text and advances the demo counter on every call.
		f.setText(getOutputValue());
		parent.addChild(f);
	}

	@Override
	protected String getValueText() {
		return getOutputValue();
	}

	@Override
	protected void appendXml(XmlElement parent) {
		if (isRichText()) {
			XmlElement richvalue = new XmlElement("value-richtext"); //$NON-NLS-1$
			// A rich value that cannot be turned into XML adds nothing to the parent.
			XmlElement elm = TextLoader.toXml(this.richValue);
			if (elm != null) {
				richvalue.addChild(elm);
				parent.addChild(richvalue);
			}
		} else {
			XmlElement value = new XmlElement("value"); //$NON-NLS-1$
			value.setText(getOutputValue());
			parent.addChild(value);
		}
	}

	@Override
	protected void readXml(XmlElement fieldNode) throws PDFException {
		XmlElement value = fieldNode.getChild("value"); //$NON-NLS-1$
		XmlElement richvalue = fieldNode.getChild("value-richtext"); //$NON-NLS-1$
		String val = null;
		// A lone value element sets plain text, a lone value-richtext element is reserialized with
		// an XML declaration and set whole, and when both exist the rich-text flag chooses which
		// one is used.
		if (value != null && richvalue == null) {
			setValue(ColorUtil.decode(value.getText()));
		} else if (value == null && richvalue != null) {
			val = "<?xml version=\"1.0\"?>" + richvalue.toXmlString(0); //$NON-NLS-1$
			val = ColorUtil.decode(val);
			if (TextLoader.isRichText(val)) {
				setValue(val);
			} else {
				setValue(val);
			}

		} else if (value != null && richvalue != null) {
			if (isRichText()) {
				setValue(ColorUtil.decode(richvalue.getText()));
			} else {
				setValue(ColorUtil.decode(value.getText()));
			}
		}
	}

	@Override
	protected void writeObject(PdfWriter pw) throws IOException {
		String outValue = getOutputValue();
		// A null output value writes neither /V nor /RV.
		if (outValue == null) {
			return;
		}
		if (isRichText()) {
			writeUtf16Value(pw, outValue, "/RV"); //$NON-NLS-1$
		}
		// For rich-text fields /V normally carries the plain value, but when the output was
		// replaced by the demo text that text is written to /V as well.
		boolean demo = isRichText() && (ColorUtil.isEqual(outValue, "Demo")
				|| ColorUtil.isEqual(outValue, "Demo Version")); //$NON-NLS-1$ //$NON-NLS-2$
		String outVal = isRichText() && !demo ? value : outValue;
		writeUtf16Value(pw, outVal, "/V"); //$NON-NLS-1$
	}

	private void writeUtf16Value(PdfWriter pw, String val, String key)
			throws IOException {
		pw.writeString(key);
		// Falls back to Java's UTF-16 charset, which begins with a big-endian byte order mark,
		// when the font registry returns no encoding.
		byte[] bytes = FontRegistry.getInstance().encode(val, true);
		if (bytes == null) {
			Charset cs = Charset.forName("UTF-16"); //$NON-NLS-1$
			bytes = val.getBytes(cs);
		}
		pw.write(PdfString.encode(bytes, true, false));
	}

	/**
	 * After the children refresh, the field is reset to its DV default, or cleared, without firing
	 * the document's field-changed notification.
	 */
	@Override
	public void refreshChildren() throws PDFException {
		super.refreshChildren();
		if (getDefaultValue() != null) {
			setValueInternal(defaultValue, true, false, false);
		} else {
			setValueInternal(null, true, false, false);
		}
	}

	@Override
	public String getTypeName() {
		if (isBarcode()) {
			return BARCODE_TYPE;
		}
		return TEXTFIELD_TYPE;
	}

	@Override
	public boolean isFilled() {
		return !isInteractive();
	}

	@Override
	protected void setValue(Object o) throws PDFException {
		setValueInternal(QJSUtil.toString(o), true, false, true);
	}

	public boolean isBarcode() {
		// A field is a barcode if XFA defined a barcode ui or any widget dictionary carries a PMD
		// entry.
		if (getBarcode() == null && !hasBarcodeMarker()) {
			return false;
		}

		return true;
	}

	private boolean hasBarcodeMarker() {
		for (int i = 0; i < getWidgets().size(); i++) {
			PdfDictionary dict = ((WidgetAnnotation) getWidgets().get(i)).getDictionary();
			try {
				if (dict != null && dict.get("PMD") != null) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	/**
	 * The listener list is created on first use; duplicates are kept and each one is notified once
	 * per entry, in the order added.
	 */
	public void addListener(FieldChangeListener listener) {
		if (listeners2 == null) {
			listeners2 = new Vector<FieldChangeListener>();
		}
		listeners2.add(listener);
	}

	public void notifyListeners() {
		if (listeners2 == null) {
			return;
		}
		for (int i = 0; i < listeners2.size(); i++) {
			listeners2.get(i).onFieldChanged();
		}
	}

	public static TextFieldWidget createField(AcroForm acroForm,
			FormField2 parentField, PdfDictionary widgetDict, String fieldName,
			Rectangle2D r, double rotation, int pageInx) throws PDFException {
		PdfDictionary fieldDict = widgetDict;
		// With no widget dictionary a new one is built using Helvetica 12pt black text; when a
		// dictionary is given it serves directly as the field dictionary.
		if (widgetDict == null) {
			fieldDict = new PdfDictionary();
			PdfDictionary apdd = new PdfDictionary();
			String da = "/Helvetica 12 Tf 0 g"; //$NON-NLS-1$
			FormField2.fillWidgetDict(fieldDict, fieldName, TX_TYPE, r, rotation,
					apdd, pageInx, da);

			// An all-zero rectangle is still written as an explicit Rect array.
			if (r.getX() == 0 && r.getY() == 0 && r.getWidth() == 0
					&& r.getHeight() == 0) {
				fieldDict.put("Rect", PdfConverter.toPdfRectArray(r)); //$NON-NLS-1$
			}

			// default to not spell check.
			fieldDict.put("Ff", new PdfInteger(1 << 22)); //$NON-NLS-1$
		}

		TextFieldWidget tf = new TextFieldWidget(acroForm, parentField,
				fieldDict, acroForm.getDefaultResources(), 0, 0, acroForm.getFontResources());
		return tf;
	}

	public SimpleDateFormat getEditDateFormat() {
		return editDateFormat;
	}

	public SimpleDateFormat getBindDateFormat() {
		return bindDateFormat;
	}

	public SimpleDateFormat getKeystrokeDateFormat() {
		return keystrokeDateFormat;
	}

	/**
	 * Rebuilds the keystroke date format before refreshing text components, so their formatting
	 * sees the new script.
	 */
	@Override
	public void updateJavaScriptFlag() {
		super.updateJavaScriptFlag();
		initKeystrokeFormat();
		updateComponents(false);
	}

	/**
	 * Text holders always refresh their format; panels refresh their style only when
	 * includeRadioAndCheckbox is set.
	 */
	private void updateComponents(boolean includeRadioAndCheckbox) {
		Vector comps = getWidgets();
		for (int i = 0; i < comps.size(); i++) {
			WidgetAnnotation item = (WidgetAnnotation) comps.get(i);
			JComponent cmp = item.getComponent();
			if (cmp instanceof TextFieldHolder) {
				((TextFieldHolder) cmp).updateFormat();
			} else if (includeRadioAndCheckbox && cmp instanceof FieldPanel) {
				((FieldPanel) cmp).updateStyle();
			}
		}
	}

	public void refreshComponents() {
		Vector comps = getWidgets();
		for (int i = 0; i < comps.size(); i++) {
			WidgetAnnotation item = (WidgetAnnotation) comps.get(i);
			JComponent cmp = item.getComponent();
			if (cmp instanceof TextFieldHolder) {
				((TextFieldHolder) cmp).refreshContents();
			} else if (cmp instanceof FieldPanel) {
				((FieldPanel) cmp).refreshContents();
			}
		}
	}

	/**
	 * In demo mode a form-wide counter lets five non-empty values through, and any field with a
	 * format action always passes; after that a value of 12 or more characters becomes "Demo
	 * Version", 4 to 11 characters becomes "Demo", and the counter restarts. With the counter at
	 * 5, "Hello World!" (12 characters) is returned as "Demo Version".
	 */
	private String getOutputValue() {
		String val = getDisplayValue();
		if (ErrorReporter.isDemo()) {
			boolean trialUsed = ErrorReporter.isDemo();
			if (!ColorUtil.isEmpty(val) && trialUsed) {
				if (getForm().getValueCount() < 5 || getFormatAction() != null) {
					getForm().setValueCount(getForm().getValueCount() + 1);

				} else {
					if (val.length() >= 12) {
						val = "Demo Version"; //$NON-NLS-1$
						getForm().setValueCount(0);
					} else if (val.length() >= 4) {
						val = "Demo"; //$NON-NLS-1$
						getForm().setValueCount(0);
					}
				}
			}
		}
		return val;
	}

	/**
	 * Applies the same counter rule as getOutputValue, but writes the replacement into the bound
	 * XFA node and leaves values under 4 characters untouched; it does nothing when the field has
	 * no data binding.
	 */
	void applyDemoLimit() {
		String val = getDisplayValue();
		if (ErrorReporter.isDemo() && this.boundNode != null) {
			boolean trialUsed = ErrorReporter.isDemo();
			if (!ColorUtil.isEmpty(val) && trialUsed) {
				if (getForm().getValueCount() < 5 || getFormatAction() != null) {
					getForm().setValueCount(getForm().getValueCount() + 1);

				} else {

					if (val.length() >= 12) {
						val = "Demo Version"; //$NON-NLS-1$
						getForm().setValueCount(0);
					} else if (val.length() >= 4) {
						val = "Demo"; //$NON-NLS-1$
						getForm().setValueCount(0);
					} else {
						// values shorter than 4 characters are left unchanged
						return;
					}

					// apply the demo version limit
					if (boundRef != null) {
						this.boundNode.setTextAt(this.boundRef, val);
					} else {
						this.boundNode.setText(val);
					}

					if (isGlobalBinding()) {
						acroForm.reapplyAllActions();
					}
				}
			}
		}
	}

	@Override
	public XmlElement toXml() throws PDFException {
		XmlElement ret = super.toXml();
		XmlElement value = new XmlElement("value"); //$NON-NLS-1$
		// Adds the display value, so rich-text fields export their rich markup here rather than
		// plain text.
		value.setText(getDisplayValue());
		ret.addChild(value);

		return ret;
	}
}
