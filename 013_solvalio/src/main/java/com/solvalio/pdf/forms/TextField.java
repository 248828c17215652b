package com.solvalio.pdf.forms;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.forms.FormTextField;
import com.solvalio.pdf.javascript.ValidationResult;
import com.solvalio.pdf.javascript.ValueConverter;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.misc.PdfConverter;
import com.solvalio.pdf.misc.PdfOutput;
import com.solvalio.pdf.misc.ViewerUtils;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.fonts.PageResources;
import com.solvalio.pdf.fonts.PageResources2;
import com.solvalio.pdf.annotation.freetext.TextFieldWidget;
import com.solvalio.pdf.annotation.freetext.WidgetBase;
import com.solvalio.pdf.widgets.ui.TextFieldComponent;
import com.solvalio.pdf.widgets.ui.WidgetComponent;
import com.solvalio.viewer.actions.ScriptAction;
import com.solvalio.viewer.forms.FieldChangeHandler;
import com.solvalio.viewer.forms.ViewerPreferences;
import com.solvalio.viewer.text.TextEncoder;
import com.solvalio.xml.XmlElement;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Text-field flag masks over the field's Ff bits. Each setter below sets or clears only its own
 * mask and leaves every other bit as it was.
 */
public class TextField extends FormField implements FormTextField {
	private static final int MULTILINE_FLAG = 1 << 12;
	private static final int PASSWORD_FLAG = 1 << 13;
	private static final int RICH_TEXT_FLAG = 1 << 25;
	private static final int COMB_FLAG = 1 << 24;
	private static final int DO_NOT_SCROLL_FLAG = 1 << 23;
	private static final int DO_NOT_SPELL_CHECK_FLAG = 1 << 22;

	/**
	 * Current value.
	 */
	private String value;

	private int maxLength;

	private BarcodeFormat barcodeFormat;

	private Vector<TextFieldChangeListener> changeListeners;

	private SimpleDateFormat displayDateFormat;

	private SimpleDateFormat keystrokeDateFormat;

	public final static String FIELD_TYPE_TX = "Tx"; //$NON-NLS-1$

	public final static String FIELD_TYPE_TEXT_FIELD = "TextField"; //$NON-NLS-1$

	public final static String FIELD_TYPE_BARCODE = "Barcode"; //$NON-NLS-1$

	/**
	 * Create a new instance of <code>TextField</code> for the specified fieldDictionary with the given parent.
	 * 
	 * @throws PDFException
	 */
	public TextField(FormFields formFields, FormField parent, PdfDictionary fieldDictionary, PageResources2 pageResources2,
			PageResources pageResources, int expectedPageNum, int objNum, ViewerPreferences viewerPreferences) throws PDFException {
		// The superclass constructor runs first, so any value read from V is already in place when
		// the empty-string default below is applied.
		super(formFields, parent, fieldDictionary, pageResources2, pageResources, expectedPageNum, objNum,
				viewerPreferences);
		if (value == null) {
			value = ""; //$NON-NLS-1$
		}
	}

	/**
	 * @return the barcodeFormat
	 */
	public BarcodeFormat getBarcodeFormat() {
		return barcodeFormat;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getFieldType() {
		return FIELD_TYPE_TX;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	protected void writeFormData(StringBuffer buffer, boolean asNamespace) throws UnsupportedEncodingException {
		// An empty value is left out of plain form data. In namespace mode it is still written, as
		// "name=".
		if (!asNamespace && isValueEmpty()) {
			return;
		}

		String val = isValueEmpty() ? "" : getValue(); //$NON-NLS-1$
		// The name and the value are URL-encoded separately as UTF-8, so an '=' or '&' inside
		// either cannot break the pair.
		buffer.append(URLEncoder.encode(getFullName(), "UTF-8") + "=" //$NON-NLS-1$ //$NON-NLS-2$
				+ URLEncoder.encode(val, "UTF-8")); //$NON-NLS-1$
	}

	public double getLineHeight(double defaultHeight) {
		if (xfaNode != null) {
			XmlElement para = xfaNode.getChild("para"); //$NON-NLS-1$
			if (para != null) {
				String lh = para.getAttribute("lineHeight"); //$NON-NLS-1$
				if (lh != null) {
					// Unit from XFA is in mm
					return XfaUnits.toMillimeters(lh) / 25.4 * 72;
				}
			}
		}
		return defaultHeight;
	}

	public int getVerticalAlignment(int defaultAlignment) {
		if (xfaNode != null) {
			XmlElement para = xfaNode.getChild("para"); //$NON-NLS-1$
			if (para != null) {
				String alignXFA = para.getAttribute("vAlign"); //$NON-NLS-1$
				if (alignXFA != null) {
					if (alignXFA.equalsIgnoreCase("middle")) { //$NON-NLS-1$
						return javax.swing.SwingConstants.CENTER;
					} else if (alignXFA.equalsIgnoreCase("bottom")) { //$NON-NLS-1$
						return javax.swing.SwingConstants.BOTTOM;
					}
				}
			}

			// With an XFA node but no usable vAlign, the result is TOP. The caller's default is
			// used only when there is no XFA node.
			return javax.swing.SwingConstants.TOP;
		}
		return defaultAlignment;
	}

	/**
	 * Order matters: findUiNode returns the first of these children present under <ui>.
	 */
	private final static String[] UI_KEYS = { "textEdit", "numericEdit", "dateTimeEdit", "passwordEdit", "barcode", "button", //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
			"checkButton", "choiceList", "defaultUi", "imageEdit", "signature" }; //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	private XmlElement findUiNode(XmlElement ui, String[] nodeNames) {
		for (int i1 = 0; i1 < nodeNames.length; i1++) {
			XmlElement node = ui.getChild(nodeNames[i1]);
			if (node != null) {
				return node;
			}
		}
		return null;
	}

	private XmlElement getUiDictionary() {
		if (xfaNode != null) {
			XmlElement ui = xfaNode.getChild("ui"); //$NON-NLS-1$
			if (ui != null) {
				return findUiNode(ui, UI_KEYS);
			}
		}
		return null;
	}

	/**
	 * Once a ui child exists, the caller's default is never returned; a missing margin or inset
	 * gives 0. When the inset attribute is absent, the inset comes from the border instead: twice
	 * the edge thickness, in points.
	 */
	private double getInset(double defaultInset, String inset, int borderIndex) {
		XmlElement ui = getUiDictionary();
		if (ui != null) {
			XmlElement margin = ui.getChild("margin"); //$NON-NLS-1$
			if (margin != null) {
				String leftInset = margin.getAttribute(inset);
				if (leftInset != null) {
					return XfaUnits.toMillimeters(leftInset) / 25.4 * 72;
				} else {
					XmlElement border = ui.getChild("border"); //$NON-NLS-1$
					if (border != null) {
						String presence = border.getAttribute("presence"); //$NON-NLS-1$
						if (!ColorUtil.isEqual(presence, "hidden")) { //$NON-NLS-1$
							// 0.5pt expressed in mm
							double thickness = 0.17638888888888887;
							Vector edges = border.getChildren("edge"); //$NON-NLS-1$
							if (edges != null && edges.size() > 0) {
								XmlElement edge;
								// Edges beyond those listed reuse the last one, so a single <edge>
								// applies to every side.
								if (borderIndex < edges.size()) {
									edge = (XmlElement) edges.get(borderIndex);
								} else {
									edge = (XmlElement) edges.get(edges.size() - 1);
								}

								if (ColorUtil.isEqual(edge.getAttribute("presence"), "hidden")) { //$NON-NLS-1$
									return 0;
								}
								// The default "0.5pt" gives 0.5pt; doubled below, that makes an
								// inset of 1pt.
								thickness = XfaUnits.toMillimeters(edge.getString("thickness", "0.5pt")); //$NON-NLS-1$ //$NON-NLS-2$

								String stroke = edge.getString("stroke", "solid"); //$NON-NLS-1$ //$NON-NLS-2$
								if (stroke.equalsIgnoreCase("embossed") || stroke.equalsIgnoreCase("etched") //$NON-NLS-2$ //$NON-NLS-3$
										|| stroke.equalsIgnoreCase("lowered") || stroke.equalsIgnoreCase("raised")) { //$NON-NLS-2$ //$NON-NLS-3$
									// For these 3D strokes the thickness is doubled; the return
									// doubles it again. For example, 0.5pt becomes 2pt.
									thickness *= 2;
								}
							}
							return 2.0 * (thickness / 25.4) * 72;
						}
					}
				}
			}
			return 0;
		}
		return defaultInset;
	}

	public double getLeftInset(double defaultInset) {
		// Edge index 3 is used for the left side, and index 0 for the top.
		return getInset(defaultInset, "leftInset", 3); //$NON-NLS-1$
	}

	public double getTopInset(double defaultInset) {
		return getInset(defaultInset, "topInset", 0); //$NON-NLS-1$
	}

	@Override
	protected boolean isValueEmpty() {
		return ColorUtil.isEmpty(value);
	}

	@Override
	public boolean isMultiline() {
		// multiline
		if ((getFlags() & MULTILINE_FLAG) > 0) {
			return true;
		}
		return false;
	}

	/**
	 * @param multiline
	 *            If true, sets bit 12 of the field flags, causing the field to become a multiline text field.
	 */
	public void setMultiline(boolean multiline) {
		if (multiline) {
			setFlags(getFlags() | MULTILINE_FLAG);
		} else {
			setFlags(getFlags() & ~MULTILINE_FLAG);
		}
	}

	/**
	 * Return true if the PASSWORD flag is set.
	 */
	public boolean isPassword() {
		// password
		if ((getFlags() & PASSWORD_FLAG) > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Set the PASSWORD flag. This will remove the internal AP dictionary.
	 */
	public void setPassword(boolean password) {
		if (password) {
			setFlags(getFlags() | PASSWORD_FLAG);
			if (fieldDict != null) {
				// V is dropped so that a password is not kept in the field dictionary.
				// setValueInternal never writes V while this flag is set.
				fieldDict.remove("V"); //$NON-NLS-1$
			}
		} else {
			setFlags(getFlags() & ~PASSWORD_FLAG);
		}

		for (int i1 = 0; i1 < getWidgets().size(); i1++) {
			((WidgetBase) getWidgets().get(i1)).clearAppearanceCache();
			// if we have changed the password flag to true, remove the AP.
			if (password) {
				// The appearance cache is cleared on every widget. Only when the flag is turned on
				// is the stored AP removed as well, so no rendered password text remains.
				PdfDictionary appearance = ((WidgetBase) getWidgets().get(i1)).getDictionary();
				if (appearance != null) {
					appearance.remove("AP"); //$NON-NLS-1$
				}
			}
		}
	}

	public boolean isRichText() {
		if ((getFlags() & RICH_TEXT_FLAG) > 0) {
			return true;
		}
		return false;
	}

	public void setRichText(boolean richText) {
		if (richText) {
			setFlags(getFlags() | RICH_TEXT_FLAG);
		} else {
			setFlags(getFlags() & ~RICH_TEXT_FLAG);
		}
	}

	public boolean isComb() {
		if ((getFlags() & COMB_FLAG) > 0) {
			return true;
		}
		return false;
	}

	public void setComb(boolean comb) {
		if (comb) {
			setFlags(getFlags() | COMB_FLAG);
		} else {
			setFlags(getFlags() & ~COMB_FLAG);
		}

		// Comb layout affects how the text is drawn, so listeners are told to redraw.
		notifyChangeListeners();
	}

	public boolean isDoNotScroll() {
		if ((getFlags() & DO_NOT_SCROLL_FLAG) > 0) {
			return true;
		}
		return false;
	}

	public void setDoNotScroll(boolean doNotScroll) {
		if (doNotScroll) {
			setFlags(getFlags() | DO_NOT_SCROLL_FLAG);
		} else {
			setFlags(getFlags() & ~DO_NOT_SCROLL_FLAG);
		}
	}

	public boolean isDoNotSpellCheck() {
		if ((getFlags() & DO_NOT_SPELL_CHECK_FLAG) > 0) {
			return true;
		}
		return false;
	}

	public void setDoNotSpellCheck(boolean doNotSpellCheck) {
		if (doNotSpellCheck) {
			setFlags(getFlags() | DO_NOT_SPELL_CHECK_FLAG);
		} else {
			setFlags(getFlags() & ~DO_NOT_SPELL_CHECK_FLAG);
		}
	}

	@Override
	protected void loadValues(FormField parent, PdfDictionary fieldDictionary) throws PDFException {
		if (fieldDictionary != null) {
			PdfObject valueObj = fieldDictionary.get("V"); //$NON-NLS-1$
			if (valueObj != null) {
				value = valueObj.asString();
			}

			valueObj = fieldDictionary.get("DV"); //$NON-NLS-1$
			if (valueObj != null) {
				defaultValue = valueObj.asString();
			}

			valueObj = fieldDictionary.get("MaxLen"); //$NON-NLS-1$
			if (valueObj != null) {
				// A MaxLen of 0, or one that is absent, means no limit.
				maxLength = ColorUtil.toInt(valueObj);
			}
		}

		// The keystroke date format depends on the field's actions, so it is rebuilt every time
		// values are loaded.
		updateDateFormats();
	}

	/**
	 * This maps an AFDate_Keystroke argument to a fixed SimpleDateFormat, using the relative
	 * positions of y, m and d. For example, "dd.mm.yyyy" gives dd/MM/yyyy and "yyyy-mm-dd" gives
	 * yyyy/MM/dd. Formats containing hours give null. Any other script, or a PDFException, also
	 * leaves the result null.
	 */
	private void updateDateFormats() {
		SimpleDateFormat dateFormat = null;

		ScriptAction keystrokeAction = getKeystrokeAction();
		if (keystrokeAction != null) {
			try {
				String script = keystrokeAction.getScript();

				if (script.indexOf("AFDate_Keystroke") != -1) { //$NON-NLS-1$
					String formatArg = getFormatArgument(script);
					// we don't have time formats.
					if (formatArg.indexOf("h") != -1 //$NON-NLS-1$
							|| getFormatArgument(script).indexOf("H") != -1) { //$NON-NLS-1$
						dateFormat = null;
					} else if (formatArg.indexOf("d") == -1) { //$NON-NLS-1$
						// With no day part, e.g. "mmm yyyy", only month and year are kept.
						dateFormat = new SimpleDateFormat("MM/yyyy"); //$NON-NLS-1$
					} else if (formatArg.indexOf("y") == -1) { //$NON-NLS-1$
						if (formatArg.indexOf("m") < formatArg.indexOf("d")) { //$NON-NLS-1$ //$NON-NLS-2$
							dateFormat = new SimpleDateFormat("MM/dd"); //$NON-NLS-1$
						} else {
							dateFormat = new SimpleDateFormat("dd/MM"); //$NON-NLS-1$
						}
					} else {
						if (formatArg.indexOf("y") < formatArg.indexOf("m")) { //$NON-NLS-1$ //$NON-NLS-2$
							dateFormat = new SimpleDateFormat("yyyy/MM/dd"); //$NON-NLS-1$
						} else if (formatArg.indexOf("d") < formatArg.indexOf("m")) { //$NON-NLS-1$ //$NON-NLS-2$
							dateFormat = new SimpleDateFormat("dd/MM/yyyy"); //$NON-NLS-1$
						} else {
							dateFormat = new SimpleDateFormat("MM/dd/yyyy"); //$NON-NLS-1$
						}
					}
				}

			} catch (PDFException e) {
				Logger.log(e);
			}
		}

		keystrokeDateFormat = dateFormat;
	}

	/**
	 * Returns the text between the first "(" and the first ")". When the script has any double
	 * quote, one more character is trimmed on each side. For example,
	 * AFDate_KeystrokeEx("mm/dd/yyyy") gives mm/dd/yyyy. This requires a "(" that comes before a
	 * ")".
	 */
	private String getFormatArgument(String script) {
		int startIndex = script.indexOf("("); //$NON-NLS-1$
		int endIndex = script.indexOf(")"); //$NON-NLS-1$

		// Check if the string is enclosed by double quotes
		if (script.indexOf("\"") > -1) { //$NON-NLS-1$
			startIndex++;
			endIndex--;
		}

		return script.substring(startIndex + 1, endIndex);
	}

	/**
	 * Set the V entry on the form field dictionary.
	 * 
	 * This should be used internally only.
	 * 
	 * @param stringValue
	 * @throws PDFException
	 */
	public void setValue2(String stringValue) throws PDFException {
		// With updateField false, widgets that are editing are not stopped. With updateDoc true,
		// the document is updated even when the value is unchanged.
		setValueInternal(stringValue, false, true, true);
	}

	/**
	 * Set the V entry on the form field dictionary.
	 * 
	 * The updateDoc parameter controls whether the document update step runs when the value is unchanged.
	 * 
	 * @param stringValue
	 * @throws PDFException
	 */
	private void setValueInternal(String stringValue, boolean updateField, boolean radioUnison, boolean updateDoc) throws PDFException {

		// Unchanged value: no validation, listeners or field-change events. V is still brought
		// back in line when the dictionary differs from the value.
		if (ColorUtil.isEqual(stringValue, value)) {
			if (updateField) {
				for (int i1 = 0; i1 < fieldWidgets.size(); i1++) {
					WidgetBase widget = fieldWidgets.get(i1);
					if (widget.getComponent() != null) {
						((WidgetComponent) widget.getComponent()).stopEditing();
					}
				}
			}

			if (updateDoc)
				updateDocument();

			if (fieldDict != null && !isPassword()) {
				if (!ColorUtil.isEqual(stringValue,
						fieldDict.get("V") == null ? null : fieldDict.get("V").getStringValue())) {
					if (stringValue != null) {
						fieldDict.put("V", new PdfString(stringValue)); //$NON-NLS-1$
					} else {
						fieldDict.remove("V"); //$NON-NLS-1$
					}
				}
			}
			return;
		}

		// Picture validation runs first; format validation then runs on its possibly altered
		// result. If either rejects the value, the original input is what gets rejected, and the
		// field keeps its old value.
		ViewerUtils.beginFieldChange(getOwner().getController());

		String finalStringValue = stringValue;

		// validate picture
		ValidationResult pictureResponse = validatePicture(stringValue);
		if (pictureResponse != null) {
			finalStringValue = pictureResponse.getValue().toString();
		}

		// validate format
		ValidationResult formatResponse = validateFormat(finalStringValue);
		if (formatResponse != null) {
			finalStringValue = formatResponse.getValue().toString();
		}

		if ((pictureResponse != null && !pictureResponse.isValid().booleanValue())
				|| (formatResponse != null && !formatResponse.isValid().booleanValue())) {
			rejectValue(stringValue);
		} else {

			if (updateField) {
				for (int i1 = 0; i1 < fieldWidgets.size(); i1++) {
					WidgetBase widget = fieldWidgets.get(i1);
					if (widget.getComponent() != null) {
						((WidgetComponent) widget.getComponent()).stopEditing();
					}
				}
			}

			String oldValue = value;
			// The cached value is set before V, the XFA data and the document are updated, because
			// all of them read from it.
			value = finalStringValue;

			if (fieldDict != null && !isPassword()) {
				if (finalStringValue != null) {
					fieldDict.put("V", new PdfString(finalStringValue)); //$NON-NLS-1$
				} else {
					fieldDict.remove("V"); //$NON-NLS-1$
				}
			}

			if (!isPassword()) {
				writeTo(dataNode, dataPath);
			}

			updateDocument();

			// Reset calls pass radioUnison false, so a reset does not raise a field-change event.
			if (radioUnison)
				((FieldChangeHandler) getOwner().getController()).fieldChanged(this);

			/*
			 * !Note - always notify the change even if the new and the old
			 * values are the same.
			 */
			fireValueChanged(oldValue, value);
		}
	}

	@Override
	public void setValue(String stringValue) throws PDFException {
		// Editors are stopped first so that their text does not overwrite the value just set.
		setValueInternal(stringValue, true, true, false);
	}

	/**
	 * Write the field value to the form data XFA XML document.
	 */
	@Override
	protected void writeTo(XmlElement formData, String valuePath) {
		// update value of the form data
		if (formData != null) {
			if (valuePath != null) {
				formData.setTextAt(valuePath, value);
			} else {
				formData.setText(value);
			}
			if (hasFormData()) {
				formDataDocument.setModified();
			}
		}
	}

	/**
	 * Apply the value of an XFA data node to this field.
	 * 
	 * @param dynamicForm
	 * @param dynamicRoot
	 * @throws PDFException
	 */
	@Override
	protected void applyFromDict(XmlElement dynamicForm, XmlElement dynamicRoot) throws PDFException {
		// A barcode whose format does not use the field value keeps its own value. setValue is
		// called only when the text differs.
		if (dynamicForm != null && (barcodeFormat == null || barcodeFormat.usesFieldValue()) && !ColorUtil.isEqual(value, dynamicForm.getText())) {
			setValue(dynamicForm.getText());
		}
	}

	@Override
	protected void applyFromDictString(XmlElement data, XmlElement template, String path) throws PDFException {
		if (data != null && path != null && !ColorUtil.isEqual(value, data.getValueAt(path).toString())) {
			setValue(data.getValueAt(path).toString());
		}
	}

	/**
	 * Load properties of this field from XFA file.
	 * 
	 * @param fieldXFA
	 */
	@Override
	protected void loadFieldInfo(XfaField fieldXFA) {
		// First get the correct sub form to load from.
		if (fieldXFA != null) {
			XfaSubform subform = findSubform(this, fieldXFA);
			if (subform != null) {
				xfaNode = subform.getNode();
				dataNode = subform.getDataNode();
				dataPath = subform.getDataPath();
			}
		}

		if (xfaNode != null) {
			// Get UI node
			XmlElement ui = xfaNode.getChild("ui"); //$NON-NLS-1$
			if (ui != null) {
				if (ui.getChild("barcode") != null) { //$NON-NLS-1$
					try {
						barcodeFormat = new XfaBarcodeFormat(ui.getChild("barcode")); //$NON-NLS-1$
					} catch (Throwable ex) {
						// Any failure to build the XFA barcode format still marks the field as a
						// barcode, using a default format.
						barcodeFormat = new DefaultBarcodeFormat();
					}
				}

				if (ui.getChild("dateTimeEdit") != null) {
					// This is the fallback display format whenever the picture is empty or cannot
					// be parsed.
					displayDateFormat = new SimpleDateFormat("MMM d, yyyy");
					String picturePattern = getPictureString();
					if (!ColorUtil.isEmpty(picturePattern)) {

						if (picturePattern.contains("|")) {
							// Only the first of several '|'-separated picture alternatives is
							// used.
							picturePattern = picturePattern.substring(0, picturePattern.indexOf('|'));
						}

						if (picturePattern.equals("date.short{}")) {
							displayDateFormat = new SimpleDateFormat("MM/dd/yy");
						} else if (picturePattern.equals("date.medium{}") || picturePattern.equals("date.default{}")) {
							displayDateFormat = new SimpleDateFormat("MMM d, yyyy");
						} else if (picturePattern.equals("date.long{}")) {
							displayDateFormat = new SimpleDateFormat("MMMM dd, yyyy");
						} else if (picturePattern.equals("date.full{}")) {
							displayDateFormat = new SimpleDateFormat("EEEE, MMMM dd, yyyy");
						} else {
							// We don't support time formats.
							if (picturePattern.indexOf("time") != -1) {
								displayDateFormat = null;
							} else {
								// Converts an XFA picture into SimpleDateFormat syntax. For
								// example, "date{YYYY-MM-DD}" becomes "yyyy-MM-dd".
								picturePattern = picturePattern.replaceAll("date", "");
								picturePattern = picturePattern.replaceAll("[{}]", "");
								picturePattern = picturePattern.replaceAll("Y", "y");
								picturePattern = picturePattern.replaceAll("D", "d");
								picturePattern = picturePattern.replaceAll("h.MM", "h.mm");
								picturePattern = picturePattern.replaceAll("A", "a");

								try {
									displayDateFormat = new SimpleDateFormat(picturePattern);
								} catch (Throwable t) {
									displayDateFormat = new SimpleDateFormat("MMM d, yyyy");
									System.out.printf("Exception building date format from picture string: %s\n", picturePattern);
									t.printStackTrace();
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Picture precedence is format, then validate, then bind, then ui. The result is "" when none
	 * has a picture. xfaNode must be non-null.
	 */
	private String getPictureString() {
		String format = ""; // initialize to empty string.

		XmlElement formatNode = xfaNode.getChild("format");
		XmlElement validateNode = xfaNode.getChild("validate");
		XmlElement bindNode = xfaNode.getChild("bind");
		XmlElement uiNode = xfaNode.getChild("ui");

		// check for the date format picture
		String formatPicture = getPictureValue(formatNode);
		String validatePicture = getPictureValue(validateNode);
		String bindPicture = getPictureValue(bindNode);
		String uiPicture = getPictureValue(uiNode);

		if (formatPicture != null) {
			format = formatPicture;
		} else if (validatePicture != null) {
			format = validatePicture;
		} else if (bindPicture != null) {
			format = bindPicture;
		} else if (uiPicture != null) {
			format = uiPicture;
		}

		return format;
	}

	private String getPictureValue(XmlElement xdpNode) {
		if (xdpNode != null) {
			XmlElement pictureNode = xdpNode.getChild("picture");
			if (pictureNode != null) {
				return pictureNode.getText();
			}
		}

		return null;
	}

	/**
	 * Load the default value from this text field XFA node.
	 */
	@Override
	protected void loadDefaultValue() throws PDFException {
		// The XFA default applies only when there is no current value. Its first child's text is
		// used.
		if (xfaNode != null && ColorUtil.isEmpty(getValue())) {
			XmlElement value = xfaNode.getChild("value"); //$NON-NLS-1$
			if (value != null && value.getChildCount() > 0) {
				String curDV = ((XmlElement) value.getChildren().get(0)).getText();
				if (!ColorUtil.isEqual(this.value, curDV)) {
					setValue(curDV);
				}
			}
		}
	}

	/**
	 * Return the maximum length of the field's text.
	 * A value of 0 means no maximum is set.
	 */
	@Override
	public int getMaxLength() {
		return maxLength;
	}

	/**
	 * Set the maximum length of the field's text.
	 * If set to 0, no max value is set.
	 */
	@Override
	public void setMaxLength(int maxLen) {
		// 0 means no limit. A longer cached value is truncated: with "abcdef" and a limit of 4, it
		// becomes "abcd".
		maxLength = maxLen;

		//If max length changed, recalculate value length
		if (value != null && maxLength != 0 && value.length() > maxLength)
			value = value.substring(0, maxLen);

		if (fieldDict != null) {
			// MaxLen is written even when it is 0.
			fieldDict.put("MaxLen", new PdfInteger(maxLen)); //$NON-NLS-1$
		}

		notifyChangeListeners();
	}

	/**
	 * Write value node to field data.
	 * 
	 * @param formDataNode
	 * @param saveValue
	 */
	@Override
	protected void writeValueNode(XmlElement formDataNode, boolean saveValue) {
		XmlElement valueNode = new XmlElement(getDataNodeName());
		valueNode.setText(getValue());
		formDataNode.addChild(valueNode);
	}

	@Override
	protected void writeValueElement(XmlElement formDataNode) {
		XmlElement valueElement = new XmlElement("value"); //$NON-NLS-1$
		valueElement.setText(getValue());
		formDataNode.addChild(valueElement);
	}

	/**
	 * Read the value from a value container node.
	 * 
	 * @param valueContainer
	 * @throws PDFException
	 */
	@Override
	protected void readValue(XmlElement valueContainer) throws PDFException {
		XmlElement valueNode = valueContainer.getChild("value"); //$NON-NLS-1$
		if (valueNode != null) {
			setValue(ColorUtil.asString(valueNode.getText()));
		}
	}

	@Override
	protected void writeValueEntry(PdfOutput cpdf) throws IOException {
		String value = getValue();
		// A null value writes no /V entry at all.
		if (value == null) {
			return;
		}

		byte[] bytes = TextEncoder.getInstance().encode(value, true);

		cpdf.writeRaw("/V"); //$NON-NLS-1$
		// When the encoder gives no bytes, the value is written as an escaped literal string.
		if (bytes == null) {
			cpdf.writeRaw("("); //$NON-NLS-1$
			cpdf.writeEscaped(value);
			cpdf.writeRaw(")"); //$NON-NLS-1$
		} else {
			cpdf.write(PdfString.encode(bytes, true, false));
		}
	}

	/**
	 * Resets the text field's current value to either the default value <code>DV</code> or to null.
	 * 
	 * @throws PDFException
	 */

	@Override
	public void resetField() throws PDFException {
		// With a DV entry, the field resets to the default value; without one, it resets to null.
		// Neither path raises a field-change event.
		super.resetField();

		if (getDefaultValueEntry() != null) {
			setValueInternal(defaultValue, true, false, false);
		} else {
			setValueInternal(null, true, false, false);
		}
	}

	@Override
	public String getTypeName() {
		if (isBarcode())
			return FIELD_TYPE_BARCODE;
		return FIELD_TYPE_TEXT_FIELD;
	}

	@Override
	public boolean isEmptyValue() {
		return isValueEmpty();
	}

	/**
	 * Sets the value of the field with an object.
	 * 
	 * @param value
	 *            The value which will be set.
	 * @throws PDFException
	 */
	@Override
	protected void setValueFromObject(Object value) throws PDFException {
		setValueInternal(ValueConverter.toText(value), true, false, true);
	}

	/**
	 * If barcode format, or barcode data is present, return true.
	 */
	public boolean isBarcode() {
		if (getBarcodeFormat() != null || hasBarcodeData()) {
			return true;
		}
		return false;
	}

	/**
	 * Checks to see if a widget dictionary has a non null PMD entry
	 * 
	 */
	private boolean hasBarcodeData() {
		for (int i1 = 0; i1 < getWidgets().size(); i1++) {
			PdfDictionary appearance = ((WidgetBase) getWidgets().get(i1)).getDictionary();
			try {
				if (appearance != null && appearance.get("PMD") != null) { //$NON-NLS-1$
					return true;
				}
			} catch (Exception e) {
				// A widget whose dictionary cannot be read is skipped, and the search continues
				// with the next one.
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Register a change listener to be notified on changes to the field.
	 * 
	 * @param listener
	 */
	public void addChangeListener(TextFieldChangeListener listener) {
		if (changeListeners == null) {
			changeListeners = new Vector<>();
		}

		changeListeners.add(listener);
	}

	/**
	 * Notify all registered change listeners about text field changes.
	 */
	public void notifyChangeListeners() {
		if (changeListeners == null) {
			return;
		}

		for (int i1 = 0; i1 < changeListeners.size(); i1++) {
			TextFieldChangeListener listener = changeListeners.get(i1);
			listener.textFieldChanged();
		}
	}

	/**
	 * Create a new Text field
	 * 
	 * @param formFields
	 * @param parentField
	 * @param fieldDictionary
	 * @param fullyQualifiedFieldName
	 * @param bounds
	 * @param visibleOffscreen
	 * @param pageNum
	 * @throws PDFException
	 */
	public static TextField createTextField(FormFields formFields, FormField parentField, PdfDictionary fieldDictionary, String fullyQualifiedFieldName,
			Rectangle2D bounds, double visibleOffscreen, int pageNum) throws PDFException {
		if (fieldDictionary == null) {
			fieldDictionary = new PdfDictionary();
			FormField.initFieldDictionary(fieldDictionary, fullyQualifiedFieldName, FIELD_TYPE_TX, bounds, visibleOffscreen, new PdfDictionary(),
					pageNum, "/Helvetica 12 Tf 0 g"); //$NON-NLS-1$

			// Set the rect explicitly when the bounds are all zero
			if (bounds.getX() == 0 && bounds.getY() == 0 && bounds.getWidth() == 0 && bounds.getHeight() == 0) {
				fieldDictionary.put("Rect", PdfConverter.toPdfRectArray(bounds)); //$NON-NLS-1$
			}

			// The Ff entry of a new field holds only the DoNotScroll bit.
			fieldDictionary.put("Ff", new PdfInteger(DO_NOT_SCROLL_FLAG)); //$NON-NLS-1$
		}

		PageResources pageResources = (PageResources) formFields.getPage().getResources();

		return new TextField(formFields, parentField, fieldDictionary, formFields.getDocumentResources(),
				pageResources, 0, 0, formFields.getViewerPreferences());
	}

	/**
	 * Get a date format suitable for building user-visible string values.
	 */
	public SimpleDateFormat getDisplayDateFormat() {
		return displayDateFormat;
	}

	/**
	 * Get a date format corresponding to the JavaScript keystroke handler of this date field, if any.
	 */
	public SimpleDateFormat getKeystrokeDateFormat() {
		return keystrokeDateFormat;
	}

	@Override
	public void refresh() {
		super.refresh();
		// Date formats are rebuilt before the components refresh, so the components see the
		// current keystroke format.
		updateDateFormats();

		refreshComponents();
	}

	/**
	 * Update the content of TextField components to reflect the current field value.
	 */
	private void refreshComponents() {
		Vector widgets = getWidgets();
		for (int i1 = 0; i1 < widgets.size(); i1++) {
			// Every widget of this field must be a TextFieldWidget.
			TextFieldWidget widget = (TextFieldWidget) widgets.get(i1);
			JComponent comp = widget.getComponent();
			if (comp instanceof TextFieldComponent) {
				((TextFieldComponent) comp).refreshValue();
			}
		}
	}

	public void refreshComponentsDisplay() {
		Vector widgets = getWidgets();
		for (int i1 = 0; i1 < widgets.size(); i1++) {
			TextFieldWidget widget = (TextFieldWidget) widgets.get(i1);
			JComponent comp = widget.getComponent();
			if (comp instanceof TextFieldComponent) {
				((TextFieldComponent) comp).refreshDisplay();
			}
		}
	}
}
