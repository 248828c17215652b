package com.solvalio.pdf.annotation;

import com.solvalio.colorspace.ColorSpaces;
import com.solvalio.colorspace.DeviceCmykColorSpace;
import com.solvalio.render.color.DeviceGray;
import com.solvalio.document.BaseDocument;
import com.solvalio.document.Destinations;
import com.solvalio.model.document.AppearanceForm;
import com.solvalio.document.PageImpl;
import com.solvalio.fonts.type3.Font2;
import com.solvalio.core.fonts.FontFactory;
import com.solvalio.core.fonts.FontRef;
import com.solvalio.core.fonts.encoding.FontCharset;
import com.solvalio.core.fonts.encoding.FontFile;
import com.solvalio.render.font.encoding.FontRegistry;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.Action;
import com.solvalio.pdf.action.AdditionalActions;
import com.solvalio.pdf.action.EditorContext;
import com.solvalio.pdf.actions.JavaScriptAction;
import com.solvalio.pdf.annotation.ActionHandler;
import com.solvalio.pdf.annotation.AnnotationWidget;
import com.solvalio.pdf.annotation.action.ActionUtil;
import com.solvalio.pdf.annotation.support.AnnotationComponent;
import com.solvalio.pdf.form.FormField;
import com.solvalio.pdf.forms.AcroForm;
import com.solvalio.pdf.forms.FormField2;
import com.solvalio.pdf.forms.CheckBoxField;
import com.solvalio.pdf.forms.ComboBoxField;
import com.solvalio.pdf.forms.appearance.FormFieldAppearance;
import com.solvalio.pdf.forms.ListBoxField;
import com.solvalio.pdf.forms.PushButton;
import com.solvalio.pdf.forms.RadioButtonGroup;
import com.solvalio.pdf.forms.SignatureField;
import com.solvalio.pdf.javascript.JavaScriptContext;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.Referencable;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.font.LayerManager;
import com.solvalio.pdf.fonts.ParseContext;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.paint.PaintAdapter;
import com.solvalio.pdf.render.ops.BeginMarkedContentOp;
import com.solvalio.pdf.render.ops.ContentOp;
import com.solvalio.pdf.render.ops.EndMarkedContentOp;
import com.solvalio.pdf.render.ops.SetFontOp;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.logging.Logger;
import com.solvalio.xml.XmlElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JComponent;

public abstract class WidgetAnnotation extends Annotation implements AnnotationWidget {
	/**
	 * defines the decimal format
	 */
	public static final DecimalFormat numberFormat = new DecimalFormat("0.0######", new DecimalFormatSymbols(Locale.US)); //$NON-NLS-1$
	/**
	 * the highlight mode
	 */
	private int highlightMode = 0;

	/**
	 * The text alignment for this widget. A value of -1 means the alignment
	 * of the form field is used.
	 */
	private int textAlignment = -1;
	/**
	 * the background color
	 */
	private Color backgroundColor;
	/**
	 * the rotation of the widget
	 */
	private int rotation = 0;
	/**
	 * the dash pattern
	 */
	private float[] dashPattern = null;
	/**
	 * the border color
	 */
	private Color borderColor;
	/**
	 * the caption
	 */
	protected String caption;
	/**
	 * the text format
	 */
	private Font2 textFormat;
	/**
	 * the appearance string
	 */
	private String appearanceString;
	/**
	 * the default appearance
	 */
	private FormFieldAppearance defaultAppearance = null;
	/**
	 * stale DA flag
	 */
	private boolean daChanged = false;
	/**
	 * the object number
	 */
	private int objectNumber;
	/**
	 * the generation
	 */
	private int generation;
	/**
	 * the associated form field
	 */
	protected FormField2 formField;
	/**
	 * the action handler
	 */
	private ActionHandler actionHandler;
	/**
	 * set once the widget has been taken into its field
	 */
	private boolean processed = false;
	/**
	 * Auto font size equals the box height (or width when rotated) times this ratio. A 20 pt box
	 * gives 12.4.
	 */
	protected static final double FONT_SIZE_RATIO = 0.62d;

	private static final Vector<AnnotationTypes.Type> compatibleTypes = new Vector<AnnotationTypes.Type>();
	static {
		compatibleTypes.add(AnnotationTypes.BUTTON);
		compatibleTypes.add(AnnotationTypes.TEXT);
		compatibleTypes.add(AnnotationTypes.CHOICE);
		compatibleTypes.add(AnnotationTypes.SIGNATURE);
	}
	
	/**
	 * Constructs a new generic field annotation
	 * 
	 * @param pageHeight
	 *            the height of the page
	 * @param field
	 *            the form field associated with this annotation
	 * @param docContext
	 *            the document context for this annotation
	 */
	public WidgetAnnotation(double pageHeight, FormField2 field, ResourceContext docContext) {
		super(pageHeight, docContext);
		// The border width starts at 0. Parsing sets it to 1 when MK has a border colour.
		borderWidth = 0.0;
		setField(field);
	}

	@Override
	public boolean isAppearanceValid() {
		// False only when a document is present and its permissions forbid form filling.
		BaseDocument formRuntime = (BaseDocument) formField.getForm().getDocument();
		if (formRuntime != null && !formRuntime.getPermissions().isFillFormFieldsAllowed(true)) {
			return false;
		}

		return true;
	}

	/**
	 * Gets the rotation for this widget annotation.
	 */
	@Override
	public int getPriority() {
		return ColorUtil.normalizeRotation(rotation);
	}

	/**
	 * Sets the rotation for this widget annotation.
	 */
	@Override
	public void setPriority(int inPriority) {
		rotation = inPriority;
		invalidate();

		// A rotation of exactly 0 removes R so the default applies. Any other raw value, even 360,
		// is written as given.
		if (rotation == 0) {
			setMkEntry("R", null);
		} else {
			setMkEntry("R", new PdfNumber(rotation));
		}
	}

	/**
	 * Returns the background color for this widget annotation.
	 */
	@Override
	public Color getBackgroundColor() {
		return backgroundColor;
	}

	@Override
	public String getCaption() {
		return caption;
	}

	/**
	 * Returns the border color for this widget annotation.
	 */
	@Override
	public Color getBorderColor() {
		return borderColor;
	}

	/**
	 * Returns the highlight mode for this widget annotation: 0 for "N", 1 for
	 * "I" (the default), 2 for "O", 3 for "P" and 4 for "T".
	 */
	@Override
	public int getHighlightMode() {
		return highlightMode;
	}

	/**
	 * Returns the associated form field
	 */
	@Override
	public FormField getField() {
		return formField;
	}

	/**
	 * Returns the subtype of this annotation
	 */
	@Override
	public String getSubtype() {
		return "Widget";
	}

	@Override
	public void setHighlightMode(int inHighlightMode) {
		highlightMode = inHighlightMode;

		// "I" is the default for H, so mode 1 removes the entry. Values outside 0 to 4 change the
		// field but leave H as it was.
		if (highlightMode == 1) {
			dictionary.remove("H"); //$NON-NLS-1$
		} else if (highlightMode == 0) {
			dictionary.put("H", new PdfName("N")); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (highlightMode == 2) {
			dictionary.put("H", new PdfName("O")); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (highlightMode == 3) {
			dictionary.put("H", new PdfName("P")); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (highlightMode == 4) {
			dictionary.put("H", new PdfName("T")); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Sets the backgound color for the widget.
	 */
	@Override
	public void setBackgroundColor(Color inColor) {
		backgroundColor = inColor;

		if (backgroundColor != null) {
			setMkEntry("BG", ColorUtil.toPdfColor(backgroundColor)); //$NON-NLS-1$
		} else {
			setMkEntry("BG", null); //$NON-NLS-1$
		}
	}

	/**
	 * Sets the border color for the widget.
	 */
	@Override
	public void setBorderColor(Color inColor) {
		borderColor = inColor;

		if (borderColor != null) {
			setMkEntry("BC", ColorUtil.toPdfColor(borderColor)); //$NON-NLS-1$
		} else {
			setMkEntry("BC", null); //$NON-NLS-1$
		}
	}

	@Override
	public void setBorderStyle(char inBorderStyle) {
		super.setBorderStyle(inBorderStyle);
		setBsEntry("S", new PdfName(String.valueOf(inBorderStyle))); //$NON-NLS-1$
	}

	@Override
	public void setBorderWidth(double inBorderWidth) {
		super.setBorderWidth(inBorderWidth);
		setBsEntry("W", new PdfNumber(inBorderWidth)); //$NON-NLS-1$
	}

	/**
	 * Gives a dash pattern to this widget annotation. The dash pattern applies
	 * only to the border drawing. A dash pattern of <B>null </B> will draw a
	 * solid line (the default dash pattern).
	 * 
	 * @param inPattern
	 *            The dash pattern, or <B>null </B> for the default dash
	 *            pattern.
	 */
	public void setDashPattern(float[] inPattern) {
		// The caller's array is kept as is. Later changes to it show through getDashPattern but
		// not in the D entry already written.
		dashPattern = inPattern;

		if (dashPattern != null) {
			PdfArray array = new PdfArray();
			for (int i = 0; i < inPattern.length; i++)
				array.add(new PdfNumber(inPattern[i]));
			setBsEntry("D", array); //$NON-NLS-1$
		} else {
			setBsEntry("D", null); //$NON-NLS-1$
		}
	}

	public float[] getDashPattern() {
		return dashPattern;
	}

	/**
	 * Set the caption to display on the widget
	 */
	@Override
	public void setCaption(String inCaption) {
		caption = inCaption;
	}

	/**
	 * Rebuilds the appearance of this widget.
	 */
	@Override
	public abstract void updateAppearance() throws PDFException;

	/**
	 * Widgets are edited through their fields, not through an annotation editor.
	 */
	@Override
	public JComponent createEditor(Point2D offset, EditorContext editorContext) {
		return null;
	}

	/**
	 * A widget's shape is its rectangle; there is nothing to rebuild.
	 */
	@Override
	public void updateShape() {
	}
	
	
	/**
	 * Indicates whether or not this widget annotation can be edited by the
	 * user. Widget annotations are considered editable if they represent a
	 * field which allows updating.
	 * 
	 * @return true if this widget annotation can be edited by the user.
	 */
	@Override
	public boolean isEditable() {
		return isReadOnly() ? false : true;
	}

	/**
	 * Determines if the widget annotation is read only.
	 * 
	 * @return true if this widget is read only.
	 */
	@Override
	public boolean isReadOnly() {
		return formField.isReadOnly();
	}

	@Override
	public void setReadOnly(boolean inReadOnly) {
		formField.setReadOnly(inReadOnly);
	}

	/**
	 * Gets the generation number for this widget annotation.
	 */
	public int getGeneration() {
		return generation;
	}

	/**
	 * Sets the generation number for this widget annotation.
	 */
	public void setGeneration(int generation) {
		this.generation = generation;
	}

	/**
	 * Gets the range of indices inside a list of content operations, that
	 * represent the marked content. A marked content starts with <code>BMC</code>-operation
	 * and ends with a <code>EMC</code>-operation
	 * 
	 * @param ops
	 *            a list of content operations
	 * @return a hashtable with 2 entries: "bmcIndex" and "emcIndex". If no
	 *         begin- or end-index could be found, the index for the begin is -1
	 *         and the index for the end is the size of the list (or -1 if the
	 *         list is null).
	 */
	public Hashtable<String, Integer> getMarkedContentRange(List<ContentOp> ops) {
		// The loop overwrites both indices, so the last BMC and the last EMC win. [BMC, x, EMC]
		// gives 0 and 2, an empty list gives -1 and 0, and a null list gives -1 and -1.
		int rangeBegin = -1;
		int rangeEnd = -1;

		if (ops != null) {
			rangeEnd = ops.size();

			for (int i = 0; i < ops.size(); i++) {
				ContentOp op = ops.get(i);
				if (op instanceof BeginMarkedContentOp) {
					rangeBegin = i;
				}
				if (op instanceof EndMarkedContentOp) {
					rangeEnd = i;
				}
			}
		}

		Hashtable<String, Integer> result = new Hashtable<String, Integer>();
		result.put("bmcIndex", new Integer(rangeBegin)); //$NON-NLS-1$
		result.put("emcIndex", new Integer(rangeEnd)); //$NON-NLS-1$

		return result;
	}

	public int getObjectNumber() {
		return objectNumber;
	}

	public void setObjectNumber(int objectNumber) {
		this.objectNumber = objectNumber;
	}

	/**
	 * Sets the associated form field. Fields that are not a
	 * <CODE>FormField2</CODE> are ignored.
	 * 
	 * @param inField
	 *            The new form field
	 */
	@Override
	public void setField(FormField inField) {
		// A field that is not a FormField2 leaves formField unchanged, even when it is still
		// null.
		if (inField instanceof FormField2)
			formField = (FormField2) inField;
	}
	
	@Override
	public void drawAppearance(Graphics2D g2d) {
		// An appearance dropped after a change of value is read again from AP.
		try {
			if (getAppearance() == null && getAppearanceDict() != null) {
				setAppearance(XfdfUtil.parseAppearanceForm(getAppearanceDict(), getDocContext(), null));
			}
		} catch (PDFException e) {
			Logger.log(e);
		}
		// The normal appearance is either one form or a table keyed by appearance state. Nothing
		// is drawn when the state is null or has no entry.
		if (getAppearance() != null) {
			Object intent = getAppearance().getPrimary();
			AppearanceForm content = null;
			if (intent instanceof AppearanceForm) {
				content = (AppearanceForm) intent;
			} else if (intent instanceof Hashtable<?, ?> && getAppearanceState() != null) {
				content = (AppearanceForm) ((Hashtable<?, ?>)intent).get(getAppearanceState());
			}
			
			if (content != null) {
				content.draw(new PaintAdapter(g2d), bounds);
			}
		}
	}

	@Override
	public void refresh() {

	}

	/**
	 * The marked text of the normal appearance, from /Tx BMC to its EMC, is written again with the
	 * value on one line in the DA font; what the stream draws around it (the border) stays.
	 * A widget without a normal appearance (a field added in form design) gets one first, stored
	 * as an object of its own.
	 */
	protected void writeTextAppearance(String value) {
		try {
			PdfObject ap = getDictionary().get("AP");
			PdfObject normal = ap instanceof PdfDictionary ? ((PdfDictionary) ap).get("N") : null;
			if (normal == null && getDictionary().getXRef() != null) {
				invalidate();
				invalidateBase();
				updateNormalAppearance();
				ap = getDictionary().get("AP");
				normal = ((PdfDictionary) ap).get("N");
				((PdfDictionary) ap).put("N", getDictionary().getXRef().addObject(normal));
			}
			if (!(normal instanceof PdfStream)) {
				return;
			}
			String data = new String(((PdfStream) normal).getDecodedBytes(), java.nio.charset.StandardCharsets.ISO_8859_1);
			int tx = data.indexOf("/Tx BMC");
			int emc = tx < 0 ? -1 : data.indexOf("EMC", tx);
			String head = tx < 0 ? data + "\n" : data.substring(0, tx);
			String tail = emc < 0 ? "" : data.substring(emc + 3);
			FormFieldAppearance da = getDefaultAppearance();
			String daText = da != null && da.getText() != null ? da.getText() : "/Helv 12 Tf 0 g";
			float size = da != null && da.getFontSize() > 0 ? da.getFontSize() : 12;
			double w = getBounds().getWidth();
			double h = getBounds().getHeight();
			String body = "/Tx BMC q 1 1 " + (w - 2) + " " + (h - 2) + " re W n " + markedText(value, daText, size, w, h) + " Q EMC";
			((PdfStream) normal).setDeflatedData((head + body + tail).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
			invalidate();
		} catch (PDFException e) {
			Logger.error(e);
		}
	}

	/**
	 * What the marked text of the normal appearance draws inside its clip, in the DA font of the
	 * size given, in a box w by h: the value on one line.
	 */
	protected String markedText(String value, String daText, float size, double w, double h) {
		StringBuilder text = new StringBuilder();
		for (char c : (value == null ? "" : value).toCharArray()) {
			if (c == '(' || c == ')' || c == '\\') {
				text.append('\\');
			}
			text.append(c);
		}
		return "BT " + daText + " 2 " + ((h - size * 0.7) / 2) + " Td (" + text + ") Tj ET";
	}

	/**
	 * A check box or radio button made in form design has no appearance states: it gets an on
	 * state named on, its caption (MK CA, else defaultCaption, a ZapfDingbats character; a check
	 * or a dot as a shape) drawn in the DA colour over its background and border, and an Off
	 * state with these alone, as its normal and down appearances. A widget that has an on state
	 * keeps its appearances.
	 */
	public void writeStateAppearances(String on, String defaultCaption) {
		try {
			if (on == null || CheckBoxWidget.findOnState(getDictionary()) != null) {
				return;
			}
			double w = getBounds().getWidth();
			double h = getBounds().getHeight();
			StringBuilder box = new StringBuilder();
			if (backgroundColor != null) {
				box.append(rgb(backgroundColor)).append(" rg 0 0 ").append(w).append(' ').append(h).append(" re f\n");
			}
			if (borderColor != null) {
				box.append(rgb(borderColor)).append(" RG 1 w 0.5 0.5 ").append(w - 1).append(' ').append(h - 1).append(" re S\n");
			}
			String caption = getCaption() != null ? getCaption() : defaultCaption;
			Color color = getDefaultAppearance() != null && getDefaultAppearance().getFillColor() instanceof Color ? (Color) getDefaultAppearance().getFillColor() : Color.BLACK;
			double size = Math.min(w, h) * 0.8;
			String mark = "q BT /ZaDb " + size + " Tf " + rgb(color) + " rg " + (w - size * 0.8) / 2 + " " + (h - size * 0.7) / 2 + " Td (" + caption + ") Tj ET Q\n";
			double r = Math.min(w, h) * 0.25;
			double k = r * 0.5523;
			if ("4".equals(caption)) {
				// the check and the dot are drawn as shapes, which every viewer shows alike
				mark = "q " + rgb(color) + " RG " + size * 0.12 + " w 1 J 1 j " + w * 0.22 + " " + h * 0.5 + " m " + w * 0.42 + " " + h * 0.25 + " l " + w * 0.8
						+ " " + h * 0.78 + " l S Q\n";
			} else if ("l".equals(caption)) {
				double x = w / 2;
				double y = h / 2;
				mark = "q " + rgb(color) + " rg " + (x + r) + " " + y + " m " + (x + r) + " " + (y + k) + " " + (x + k) + " " + (y + r) + " " + x + " " + (y + r) + " c "
						+ (x - k) + " " + (y + r) + " " + (x - r) + " " + (y + k) + " " + (x - r) + " " + y + " c " + (x - r) + " " + (y - k) + " " + (x - k) + " " + (y - r)
						+ " " + x + " " + (y - r) + " c " + (x + k) + " " + (y - r) + " " + (x + r) + " " + (y - k) + " " + (x + r) + " " + y + " c f Q\n";
			}
			PdfDictionary font = formField.getForm().getFontDictionary(FontFactory.createFontRef("ZapfDingbats"), true);
			PdfDictionary ap = new PdfDictionary();
			for (String key : new String[] { "N", "D" }) {
				PdfDictionary states = new PdfDictionary();
				states.put(on, stateStream(box + mark, font, w, h));
				states.put("Off", stateStream(box.toString(), font, w, h));
				ap.put(key, states);
			}
			getDictionary().put("AP", ap);
			invalidate();
		} catch (PDFException e) {
			Logger.error(e);
		}
	}

	private static String rgb(Color c) {
		return c.getRed() / 255f + " " + c.getGreen() / 255f + " " + c.getBlue() / 255f;
	}

	private PdfObject stateStream(String content, PdfDictionary font, double w, double h) throws PDFException {
		PdfStream stream = new PdfStream(new PdfDictionary());
		stream.put("Type", new PdfName("XObject"));
		stream.put("Subtype", new PdfName("Form"));
		PdfArray bbox = new PdfArray();
		bbox.add(new PdfNumber(0.0));
		bbox.add(new PdfNumber(0.0));
		bbox.add(new PdfNumber(w));
		bbox.add(new PdfNumber(h));
		stream.put("BBox", bbox);
		PdfDictionary fonts = new PdfDictionary();
		fonts.put("ZaDb", font.getParent() instanceof PdfReference ? font.getReference() : font);
		PdfDictionary resources = new PdfDictionary();
		resources.put("Font", fonts);
		stream.put("Resources", resources);
		stream.setDeflatedData(content.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
		return getDictionary().getXRef() != null ? getDictionary().getXRef().addObject(stream) : stream;
	}

	public Font2 getTextFormat() {
		return textFormat;
	}

	/**
	 * Releases the Swing component of this widget: it is taken out of its container and dropped.
	 */
	public void dispose() {
		JComponent comp = getComponent();
		if (comp != null) {
			java.awt.Container container = comp.getParent();
			if (container != null) {
				container.remove(comp);
				container.repaint();
			}
			setComponent(null);
		}
	}

	/**
	 * Marks this widget as taken into its field.
	 */
	public void markProcessed() {
		processed = true;
	}

	/**
	 * Get the Swing component held by this annotation's component, if any.
	 */
	@Override
	public JComponent getFieldComponent() {
		if (getComponent() != null)
			return ((AnnotationComponent) getComponent()).getFieldComponent();
		return null;
	}

	@Override
	public int getJustification() {
		return getTextAlignment();
	}

	/**
	 * This method returns the alignment value to be used by the widget. 
	 * @return alignment of the text value for the widget.
	 */
	@Override
	public int getTextAlignment() {
		// -1 means no widget-level alignment, so the field's alignment applies.
		if( textAlignment == -1) {
			return formField.getAlignment();
		}
		
		return textAlignment;
	}
	
	@Override
	public void setTextAlignment(int inAlignment) {
		// The alignment is written to Q as given, and only when a dictionary exists.
		if( textAlignment == inAlignment)
			return;
		
		textAlignment = inAlignment;
		
		if (dictionary != null) {
			dictionary.put("Q", new PdfNumber(inAlignment)); //$NON-NLS-1$
		}		
	}
	
	public void setTextFormat(Font2 inFormat) {
		textFormat = inFormat;
	}

	@Override
	public Color getTextColor() {
		return (Color) getDefaultAppearance().getFillColor();
	}

	@Override
	public void setTextColor(Color inColor) {

		// A widget-level DA is created from the field's entries on first use. If that fails, the
		// error is ignored and the field's DA is the one changed.
		if (defaultAppearance == null) {
			try {
				defaultAppearance = new FormFieldAppearance(formField.getDictionary(), formField.getForm().getDefaultResources(), docContext, formField.getForm().getDefaultAppearance());
			} catch (Exception e) {
			}
		}

		// Color.getComponents(null) returns the colour components followed by alpha, so the last
		// entry is dropped. Color.RED gives [1,0,0,1], which becomes "1.0 0.0 0.0 rg" after the
		// operator is appended below.
		float[] colorComp = inColor.getComponents(null);
		float[] actualComponents = new float[colorComp.length - 1];
		for (int i = 0; i < actualComponents.length; i++) {
			actualComponents[i] = colorComp[i];
		}

		getDefaultAppearance().setColorComponents(actualComponents);
		getDefaultAppearance().setFillColor(inColor);

		StringBuffer strColor = new StringBuffer();

		for (int i = 0; i < actualComponents.length; i++) {
			strColor.append(actualComponents[i] + " "); //$NON-NLS-1$
		}

		// The number of components left after dropping alpha picks the operator: 4 means CMYK "k",
		// 1 means gray "g", and any other count, including the usual 3 for sRGB, means "rg".
		if (actualComponents.length == 4) {
			getDefaultAppearance().setFillColorSpace(DeviceCmykColorSpace.getInstance());
			strColor.append("k"); //$NON-NLS-1$			
		} else if (actualComponents.length == 1) {
			getDefaultAppearance().setFillColorSpace(DeviceGray.getInstance());
			strColor.append("g"); //$NON-NLS-1$			
		} else {
			getDefaultAppearance().setFillColorSpace(ColorSpaces.getDefault());
			strColor.append("rg"); //$NON-NLS-1$			
		}

		// The new DA has the form "/Helv 12.0 Tf 1.0 0.0 0.0 rg". It keeps the current font name
		// and size and replaces everything after Tf with the new colour.
		String newDa = new StringBuilder().append("/").append(getDefaultAppearance().getFontName()).append(" ") //$NON-NLS-1$ //$NON-NLS-2$
				.append(numberFormat.format(getDefaultAppearance().getFontSize())).append(" Tf ") //$NON-NLS-1$
				.append(strColor.toString()).toString();

		getDictionary().put("DA", new PdfString(newDa)); //$NON-NLS-1$

		// The dictionary now holds the same string the default appearance will carry, so
		// syncDefaultAppearance has nothing to write back.
		daChanged = false;

		getDefaultAppearance().setText(newDa);
	}

	public void setFontFormat(Font2 inFont) {

		if (defaultAppearance == null) {
			try {
				defaultAppearance = new FormFieldAppearance(formField.getDictionary(), formField.getForm().getDefaultResources(), docContext, formField.getForm().getDefaultAppearance());
			} catch (Exception e) {
			}
		}

		// overwrite the remembered default appearance font with the
		// the new font.
		String fontname = inFont.getFontName().replace(" ", ""); //$NON-NLS-1$ //$NON-NLS-2$

		// Get the resource name of the PDF font.
		try {
			fontname = formField.getForm().getDefaultResources().registerFont(inFont.getFontObject(), null);
		} catch (PDFException e) {
			Logger.error(e);
		}

		getDefaultAppearance().setFont(inFont);
		getDefaultAppearance().setFontName(fontname);
		getDefaultAppearance().setFontSize(inFont.getSize());

		String daString = getDefaultAppearance().getText();
		// The existing DA string is expected to contain " Tf". Everything from there on, the
		// operator and any colour operators, is kept, while the name and size in front are
		// replaced. "/Helv 0 Tf 0 g" with font F1 at 10 becomes "/F1 10.0 Tf 0 g".
		int tf = daString.indexOf(" Tf"); //$NON-NLS-1$			
		String newDa = new StringBuilder().append("/").append(getDefaultAppearance().getFontName()) //$NON-NLS-1$
				.append(" ").append(numberFormat.format(getDefaultAppearance().getFontSize())).append(daString.substring(tf)).toString(); //$NON-NLS-1$

		getDictionary().put("DA", new PdfString(newDa)); //$NON-NLS-1$

		daChanged = false;

		getDefaultAppearance().setText(newDa);

		// A font size of 0 means auto size. The size is taken from the box height, or from the
		// width when the widget is turned 90 or 270 degrees. It is capped at 12 for multi-line
		// text fields and at 42 otherwise. A 30 pt high box gives 18.6, which is capped to 12 when
		// the field is multi-line.
		if (inFont.getSize() == 0f) {
			float fontSize = (float) (getBounds().getHeight() * FONT_SIZE_RATIO);
			if (getPriority() % 90 == 0 && getPriority() % 180 != 0) {
				fontSize = (float) (getBounds().getWidth() * FONT_SIZE_RATIO);
			}

			if ((formField instanceof com.solvalio.pdf.forms.TextFieldWidget) && (((com.solvalio.pdf.forms.TextFieldWidget) formField).isMultiline())) {
				fontSize = Math.min(12F, fontSize);
			} else {
				fontSize = Math.min(42F, fontSize);
			}
			this.textFormat = inFont.deriveFont(fontSize);
			setFontSize(fontSize);
		} else {
			this.textFormat = inFont;
		}
		
		// Points the Font resources of the existing normal appearance stream at the new DA font
		// name.
		updateNormalAppearance();
	}

	public String getAppearanceString() {
		return appearanceString;
	}

	/**
	 * Flips the bounds vertically when the page height changes.
	 */
	public void updateY(double inPageHeight) {
		// The rectangle is flipped between top-down and bottom-up y, only when the height differs.
		// With page 792, y 100 and height 20, y becomes 672. Repeating the call with the same
		// height does nothing.
		if (pageHeight != inPageHeight) {
			bounds.y = inPageHeight
					- (bounds.y + bounds.height);
			this.pageHeight = inPageHeight;
		}
	}

	/**
	 * A widget is read before its page is known, its bounds as Rect gives them (page height 0).
	 * When the page gives its height the bounds turn top-down, as other annotations hold them;
	 * Rect stays as read.
	 */
	@Override
	public void setPageHeight(double newHeight) {
		if (getPageHeight() == 0) {
			updateY(newHeight);
		} else {
			super.setPageHeight(newHeight);
		}
	}

	/**
	 * Before its page gives the height (page height 0) a widget's bounds are as Rect holds them,
	 * so they go to Rect as they are.
	 */
	@Override
	public void setBounds(Rectangle2D origin) {
		if (getPageHeight() == 0 && getDictionary() != null) {
			bounds.setFrame(origin);
			getDictionary().put("Rect", com.solvalio.pdf.misc.PdfConverter.toPdfRectArray(bounds));
		} else {
			super.setBounds(origin);
		}
	}

	@Override
	public void setComponentEnabled(boolean inEnable) {
		JComponent jc = getComponent();
		if (jc instanceof AnnotationComponent) {
			((AnnotationComponent) jc).setFieldEnabled(inEnable);
		}
	}

	/**
	 * Builds the widget for an existing dictionary. The result is null when inDic is null or the
	 * field has no field type. The first matching field class picks the widget subclass. Page
	 * height starts at 0.
	 */
	public static WidgetAnnotation create(FormField2 inField, PdfDictionary inDic, ResourceContext docContext, Destinations inDestinations, ParseContext inCache, 
			int inObjecNumber, int inGeneration ) throws PDFException {
		
		if (inDic == null)
			return null;

		WidgetAnnotation ann = null;
		if (inField.getFieldType() != null) {
			if (inField instanceof CheckBoxField) {
				ann = new CheckBoxWidget(0, inField, docContext);
			} else if (inField instanceof RadioButtonGroup) {
				ann = new RadioButtonWidget(0, inField, docContext);
			} else if (inField instanceof ComboBoxField) {
				ann = new ComboBoxWidget(0, inField, docContext);
			} else if (inField instanceof com.solvalio.pdf.forms.TextFieldWidget) {
				ann = new TextFieldWidget(0, inField, docContext);
			} else if (inField instanceof PushButton) {
				ann = new PushButtonWidget(0, inField, docContext);
			} else if (inField instanceof ListBoxField) {
				ann = new ListBoxWidget(0, inField, docContext);
			} else if (inField instanceof SignatureField) {
				ann = new SignatureWidget(0, inField, docContext);
			} else {
				ann = new GenericWidget(0, inField, docContext);
			}
		}
		if (ann == null)
			return null;

		// The dictionary is attached before parsing, so setters used during parsing, such as
		// setMkEntry and setBsEntry, edit this dictionary.
		ann.dictionary = inDic;

		// parse normal values, bounds, background color, caption, etc..
		ann.parseDictionary(inDic, inCache, inDestinations, 0);
		ann.setObjectNumber(inObjecNumber);
		ann.setGeneration(inGeneration);
		// initialize runs only after parsing and the object numbers are in place, because
		// subclasses may read parsed values there.
		ann.initialize();

		// reuse the existing appearance streams
		PdfDictionary ap = (PdfDictionary) inDic.get("AP"); //$NON-NLS-1$
		if (ap != null) {
			try {
				// If the AP dictionary cannot be read, the widget keeps whatever appearance it
				// had. The stack trace is printed only when debug logging is on.
				ann.appearance = XfdfUtil.parseAppearanceForm(ap, docContext, inCache);
			} catch (PDFException e) {
				if (Logger.isDebugEnabled())
					e.printStackTrace();
			}
		}
		// Marking the appearance current means the appearance streams loaded from the file are
		// reused rather than regenerated.
		ann.appearanceStale = false;
		
		// The check state is updated last, after parsing and after the appearance has been loaded.
		if (ann instanceof CheckBoxWidget)
			((CheckBoxWidget) ann).updateCheckState();
		
		return ann;
	}


	@Override
	protected void finishRead(PdfDictionary annDic, ParseContext inCache, Destinations inDestinations, double inPageHeight)
			throws PDFException {
		// H defaults to "I" (mode 1) when the entry is absent or holds an unknown name. Names are
		// matched without regard to case.
		int mode = 1;

		PdfObject dse = annDic.get("H"); //$NON-NLS-1$
		if (dse != null) {
			String strHiLightMode = dse.asString();
			if ("I".equalsIgnoreCase(strHiLightMode)) { //$NON-NLS-1$
				mode = 1;
			} else if ("O".equalsIgnoreCase(strHiLightMode)) { //$NON-NLS-1$
				mode = 2;
			} else if ("P".equalsIgnoreCase(strHiLightMode)) { //$NON-NLS-1$
				mode = 3;
			} else if ("T".equalsIgnoreCase(strHiLightMode)) { //$NON-NLS-1$
				mode = 4;
			} else if ("N".equalsIgnoreCase(strHiLightMode)) { //$NON-NLS-1$
				mode = 0;
			}
		}

		highlightMode = mode;

		textAlignment = FormField2.parseAlignment(annDic);
		
		PdfDictionary mkDic = (PdfDictionary) annDic.get("MK"); //$NON-NLS-1$
		if (mkDic != null) {
			// A border colour in MK also sets the border width to 1. A positive BS/W read below
			// overrides that width.
			Color color = ColorUtil.toColor((PdfArray) mkDic.get("BC")); //$NON-NLS-1$
			if (color != null) {
				borderColor = color;
				borderWidth = 1;
			}

			Color bgColor = ColorUtil.toColor((PdfArray) mkDic.get("BG")); //$NON-NLS-1$
			if (bgColor != null) {
				backgroundColor = bgColor;
			}

			if (mkDic.get("CA") != null) caption = ((PdfString) mkDic.get("CA")).getText(); //$NON-NLS-1$ //$NON-NLS-2$

			if (mkDic.get("R") != null) rotation = ((PdfNumber) mkDic.get("R")).intValue(); //$NON-NLS-1$ //$NON-NLS-2$			
		}
		
		
		PdfDictionary bsDic = (PdfDictionary) annDic.get("BS"); //$NON-NLS-1$
		if (bsDic != null) {
			// Only a positive W replaces the width, so zero or negative values keep the width set
			// earlier.
			if (bsDic.get("W") != null && ColorUtil.toFloat(bsDic.get("W")) > 0.0F)
				borderWidth = ColorUtil.toFloat(bsDic.get("W")); //$NON-NLS-1$ //$NON-NLS-2$
			
			PdfArray d = (PdfArray)bsDic.get("D"); //$NON-NLS-1$
			
			// When the first element is itself an array, as in [[3 2]], that inner array becomes
			// the pattern {3, 2}. Otherwise all numbers of D are kept, so [3 2] yields {3, 2}.
			if (d != null && d.size() > 0) {
				PdfObject first = d.get(0);
				PdfArray d2 = first instanceof PdfArray ? (PdfArray) first : d;
				dashPattern = new float[d2.size()];
				
				for (int i = 0; i < d2.size(); i++) {
					dashPattern[i] = (float)d2.get(i).doubleValue();
				}
			}
		}

		PdfObject da = annDic.get("DA"); //$NON-NLS-1$
		if (da != null) {
			
			// prefer the parse context of the first appearance form that has fonts
			ParseContext appearanceCache = null;
			// The appearance stream's parse context is preferred when it has resources and a
			// non-empty font map, so the font named in DA resolves against the fonts the stream
			// really uses. Otherwise inCache is used.
			if (getAppearance() != null) {
				List appObjects = getAppearanceObjects();
				
				while (appearanceCache == null && !appObjects.isEmpty()) {
					Object oneObject = appObjects.remove(0);
				
					if (oneObject != null && (oneObject instanceof AppearanceForm) &&
						((AppearanceForm)oneObject).getParseContext().getResources() != null &&
						!((AppearanceForm) oneObject).getParseContext().getFontMap().isEmpty()) {
						appearanceCache = ((AppearanceForm)oneObject).getParseContext();
					}
				}
			}
			
			if (appearanceCache == null) {
				appearanceCache = inCache;
			}
			
			defaultAppearance = new FormFieldAppearance(annDic, appearanceCache, docContext, null);

			// The flag is true when the DA string rebuilt by DefaultAppearance differs from the
			// stored one, so syncDefaultAppearance will write the rebuilt form.
			daChanged = !ColorUtil.isEqual(da.asString(), defaultAppearance.getText());
		}

		// Without a DA of its own, the widget takes its font from the field's default appearance.
		textFormat = getDefaultAppearance().getFont();

		// if the font size is 0, derive one from the bounds of the widget
		if ((textFormat.getSize() == 0.0F)) {
			updateFontSize();
			setFontSize(textFormat.getSize());
		} else {
			appearanceString = getDefaultAppearance().getText();
		}
	}

	protected void updateFontSize() {
		float fontSize = (float) (getBounds().getHeight() * FONT_SIZE_RATIO);
		if ((getPriority() % 90 == 0) && !(getPriority() % 180 == 0)) {
			fontSize = (float) (getBounds().getWidth() * FONT_SIZE_RATIO);
		}

		if ((formField instanceof com.solvalio.pdf.forms.TextFieldWidget) && ((com.solvalio.pdf.forms.TextFieldWidget) formField).isMultiline()) {
			fontSize = Math.min(12F, fontSize);
		} else {
			fontSize = Math.min(42F, fontSize);
		}

		textFormat = getDefaultAppearance().getFont().deriveFont(fontSize);
	}

	/**
	 * This method is called after the widget has parsed all its values. It can be overwritten to handle special
	 * processing.
	 */
	protected void initialize() {

	}

	/**
	 * Builds the XFDF node for this annotation
	 * @return the XFDF node 
	 */
	@Override
	protected XmlElement buildXfdf() throws PDFException {
		return null;
	}
	
	/**
	 * Without a handler, this loads the annotations of the page named by P, which may install one
	 * through setActionHandler. The commit happens only if a handler is set by then.
	 */
	public void commitToPage() throws PDFException {
		
		if (actionHandler == null) {
			PdfObject pageObj = dictionary.getRaw("P"); //$NON-NLS-1$
			if (pageObj instanceof PdfReference) {
				PageImpl page = ((BaseDocument)formField.getForm().getDocument()).findPageByRef((PdfReference) pageObj);
				if (page != null)
					page.getAnnotations();	
			}
		}
		
		if (actionHandler != null) {			
			actionHandler.commit(this);
		}
	}

	/**
	 * @param actionHandler the actionHandler to set
	 */
	public void setActionHandler(ActionHandler actionHandler) {
		this.actionHandler = actionHandler;
	}

	/**
	 * Copies the Resources-dictionary of the specified dictionary to the
	 * specified form object.
	 * 
	 * @param formObj
	 *            the form object where the Resources-Dictionary should be
	 *            written to
	 * @param fontSrcDict
	 *            the dictionary to extract the Resources from
	 * @throws PDFException 
	 */
	protected void copyResources(PdfStream formObj, PdfDictionary fontSrcDict) throws PDFException {
		// With no Resources on the form, a shallow copy of the source is installed, so top-level
		// keys added later do not alter the source. Otherwise the source entries are merged into
		// the existing Resources.
		if (fontSrcDict == null)
			return;

		// get the resources from the existing stream. If there is no resources
		// entry, just use the fonts dict, otherwise add the items to the existing
		// resources entry.
		PdfDictionary resources = (PdfDictionary) formObj.get("Resources"); //$NON-NLS-1$
		if (resources == null) {
			formObj.put("Resources", fontSrcDict.copy()); //$NON-NLS-1$
		} else {
			resources.mergeFrom(fontSrcDict, new java.util.HashMap<PdfObject, PdfReference>());
		}
	}

	/**
	 * Copies the fonts used by the given content operations from the Font entry
	 * of the specified dictionary to the resources of the specified form object. 
	 * 
	 * @param formObj the form object to receive the fonts
	 * @param fontSrcDict the resources holding the Font entry
	 * @param formOps2 the content operations of the form
	 * @throws PDFException 
	 */
	protected void copyFonts(PdfStream formObj, PdfDictionary fontSrcDict, Vector<ContentOp> formOps2) throws PDFException {
		if (fontSrcDict == null || fontSrcDict.get("Font") == null) return; //$NON-NLS-1$
		
		PdfDictionary origFontsDict = (PdfDictionary)fontSrcDict.get("Font"); //$NON-NLS-1$
		PdfDictionary formResources = (PdfDictionary) formObj.get("Resources"); //$NON-NLS-1$
		if (formResources == null) {
			formResources = new PdfDictionary();
			formObj.put("Resources", formResources); //$NON-NLS-1$
		}
		
		PdfDictionary formFontsDict = (PdfDictionary) formResources.get("Font"); //$NON-NLS-1$
		if (formFontsDict == null) {
			formFontsDict = new PdfDictionary();
			formResources.put("Font", formFontsDict); //$NON-NLS-1$
		}
		
		String lastFont = ""; //$NON-NLS-1$
		
		// Only fonts named by Tf operators are copied. A font held as a direct dictionary is added
		// to the owner as an indirect object, and its reference is stored in both dictionaries.
		// Names that are not found are skipped.
		for (int i = 0; i < formOps2.size(); i++)
		{
			if (formOps2.get(i) instanceof SetFontOp) {
				String fontName = ((SetFontOp) formOps2.get(i)).getFontName();
				PdfObject curFont = origFontsDict.getRaw(fontName);
				if (curFont instanceof PdfReference) {
					formFontsDict.put(fontName, curFont);
				} else if (curFont instanceof PdfDictionary) {
					// the font is a direct object, so add it as an indirect object and
					// write the reference to it in the form stream's font dictionary.
					PdfReference ref = fontSrcDict.getXRef().addObject(curFont);
					origFontsDict.put(fontName, ref);
					formFontsDict.put(fontName, ref);
				}
			} 
		}
	}

	/**
	 * Sets or clears the Hidden flag of the widget.
	 * 
	 * @param isHidden
	 *            true to hide the widget
	 */
	@Override
	public void setHidden(boolean isHidden) {
		super.setHidden(isHidden);
	}

	@Override
	public void setColorString(String strColor) {
	}
	
	/**
	 * Rebuilds only appearanceString and textFormat, never the DA entry of the dictionary. With no
	 * DA string the result is "/name size" with no Tf. When the font name is not found, "/name
	 * size" is put in front of the text from Tf on. Otherwise the prefix before the name is kept,
	 * and the name and size are replaced up to Tf. "/Helv 0 Tf 0 g" at size 12 becomes "/Helv 12.0
	 * Tf 0 g".
	 */
	protected void setFontSize(float size) {

		FormFieldAppearance da = getDefaultAppearance();
		String daString = da.getText();

		// textFormat must already be set here, because both branches derive from it.
		if (daString == null) {
			appearanceString = new StringBuilder().append("/").append(da.getFontName()) //$NON-NLS-1$
					.append(" ").append(numberFormat.format(size)).toString(); //$NON-NLS-1$
			textFormat = textFormat.deriveFont(size);
		} else {
			int index2Start = daString.indexOf(getDefaultAppearance().getFontName());
			int tf = daString.indexOf(" Tf"); //$NON-NLS-1$

			if (index2Start == -1) {
				appearanceString = new StringBuilder().append("/").append(da.getFontName()).append(" ").append( //$NON-NLS-1$ //$NON-NLS-2$
						numberFormat.format(size)).append(tf == -1 ? " Tf " : "") //$NON-NLS-1$ //$NON-NLS-2$				
						.append(daString.substring(Math.max(0, tf))).toString();
			} else {
				appearanceString = new StringBuilder().append(
						daString.substring(0, index2Start)).append(getDefaultAppearance().getFontName()).append(" ").append( //$NON-NLS-1$
						numberFormat.format(size)).append(daString.substring(tf)).toString();
			}
			textFormat = textFormat.deriveFont(size);
		}
		
	}

	/**
	 * Transform a String into a byte stream that using the given font's character mapping scheme. 
	 * @param text string that should be encoded
	 * @param font the font to use
	 * @return encoded text
	 */
	protected char[] encodeText(String text, Font2 font) {

		// Empty or null text gives an empty array. When encoding fails, the result is null except
		// for Type 3 fonts, which get a charset from their font file and keep the raw characters.
		if (text == null || text.length() == 0) return new char[0];
		
		byte[] encodedBytes = font.encode(text, font.isType3());
		
		char[] encodedChars = (char[]) null;
		
		if (encodedBytes == null) {
			
			// the characters are mapped later by the font's own charset
			if (font.isType3()) {
				font.setCharset(new FontCharset((FontFile) font.getFontFile()));
				encodedChars = text.toCharArray();
			}
			
		} else {
			encodedChars = PdfString.toChars(encodedBytes); 
		}
		
		return encodedChars;
	}

	/**
	 * Transform a String into a byte stream that using the given character mapping scheme. 
	 * 
	 * @param text the string to encode
	 * @param encoding the encoding to use
	 * @return encoded text
	 */
	protected char[] encodeTextWith(String text, FontRegistry encoding) {

		if (text == null || text.length() == 0) return new char[0];
		
		// The result is null when the text cannot be encoded.
		byte[] encodedBytes =	encoding.encode(text, true);
		
		char[] encodedChars = (char[]) null;
		
		if (encodedBytes != null) {
			encodedChars = PdfString.toChars(encodedBytes); 
		}
		
		return encodedChars;
	}
	
	
	/**
	 * Runs the field's format script on the specified value
	 * @param value the value to format
	 * @return the formatted value
	 * @throws PDFException 
	 */
	protected String runFormatScript(String value) throws PDFException {
		JavaScriptContext jsContext = ((BaseDocument)formField.getForm().getDocument()).getJavaScriptContext(); 
		JavaScriptAction formatAction = formField.getFormatAction();
		// The value comes back unchanged when there is no JavaScript context or no format action.
		if (jsContext != null && formatAction != null) {
			value = ColorUtil.asString(jsContext.runFormat(formatAction, jsContext.getField(getField()), new Integer(0),
					getField().getFullName(), Boolean.FALSE, value).jsGet_value());
		}
	
		return value;
	}
	
	@Override
	protected void loadActions(PdfDictionary inDic, Vector<? super Action> inActions, Destinations inDestinations, LayerManager inContext)
	throws PDFException {
		// The document's action context is used, and inContext is not. Finding JavaScript also
		// flags the whole document.
		if (ActionUtil.collectActions(inDic, inActions, inDestinations, docContext.getLayerManager()))
		{
			this.hasJavaScript = true;
			((BaseDocument)this.formField.getForm().getDocument()).setNeedsJavaScript(true);
		}
	}
	
	@Override
	public boolean hasJavaScriptFlag() {
		return !(hasJavaScript || formField.hasJavaScript()) ? false : true;
	}

	/**
	 * Returns the Default Appearance value for this annotation. If the annotation does not specify an override, it uses
	 * the form fields DA value.
	 * 
	 * @return the Default Appearance vlue for this annotation.
	 */
	public FormFieldAppearance getDefaultAppearance() {
		// A DA on the widget overrides the field's DA.
		if (defaultAppearance != null)
			return defaultAppearance;

		return formField.getAppearance();
	}

	/**
	 * Sets a value in the widget dictionary's MK entry.
	 * 
	 * @param key
	 *            the key within the MK entry to modify.
	 * @param value
	 *            the object to place in the MK entry with the provided key, or
	 *            null to remove the entry.
	 */
	protected void setMkEntry(String key, PdfObject value) {
		// MK is created on demand. Removing the last key leaves an empty MK behind.
		if (dictionary != null) {
			
			try {
				PdfDictionary mkDic = (PdfDictionary) dictionary.get("MK"); //$NON-NLS-1$
				if (mkDic == null) {
					mkDic = new PdfDictionary();
					dictionary.put("MK", mkDic); //$NON-NLS-1$
				}

				if (value != null)
					mkDic.put(key, value);
				else
					mkDic.remove(key);
			} catch (PDFException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Updates a value in the widget dictionary's BS entry.
	 * 
	 * @param key
	 *            the key within the BS entry to modify.
	 * @param value
	 *            the object to place in the BS entry with the provided key, or
	 *            null to remove the key
	 */
	protected void setBsEntry(String key, PdfObject value) {
		// If reading BS fails, a new BS replaces it.
		if (dictionary != null) {
			PdfDictionary bs = null;
			try {
				bs = (PdfDictionary) dictionary.get("BS");
			} catch (PDFException e1) {
				e1.printStackTrace();
			}
			if (bs == null) {
				bs = new PdfDictionary();
				dictionary.put("BS", bs);
			}
			if (value != null)
				bs.put(key, value);
			else
				bs.remove(key);
		}
	}

	/** 
	 * Replaces the current form field for another
	 * @param field field to replace
	 */
	public void replaceField(FormField2 field) {
		try {
			// When the field and the widget share one dictionary, the old field receives a new
			// dictionary built from the field entries, which are taken off the widget dictionary.
			if (getDictionary() == formField.getDictionary()) {
			// if the form field is the same dictionary as the annotation
			// dictionary, remove the form field attributes from this widget annotation
				formField.swapDictionary(extractFieldAttributes(new PdfDictionary()));
			}
			
			setField(field);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes the field attributes from this widget's dictionary and copies
	 * them to the given dictionary, if any. DA and DS are copied but kept.
	 */
	public PdfDictionary extractFieldAttributes(PdfDictionary copyTo) throws PDFException {
		
		// Field-level entries are moved out of the widget dictionary and copied into copyTo when
		// it is given. When copyTo is null they are only removed. DA and DS are copied but stay on
		// the widget, and Parent is copied as a reference.
		PdfDictionary fd = getDictionary();
		PdfObject data = null;
		
		data = fd.get("FT");
		if (data != null) {
			fd.remove("FT");
			if(copyTo != null)				
				copyTo.put("FT", data);
		}
		
		data = fd.get("T");
		if (data != null) {
			fd.remove("T");
			if(copyTo != null)				
				copyTo.put("T", data);
		}
		
		data = fd.get("Parent");
		if (data != null)	{
			fd.remove("Parent");
			if(copyTo != null)				
				copyTo.put("Parent", ((PdfDictionary)data).getReference());
		}
		
		data = fd.get("TU");
		if (data != null) {
			fd.remove("TU");
			if(copyTo != null)				
				copyTo.put("TU", data);
		}
		
		data = fd.get("TM");
		if (data != null) {
			fd.remove("TM");
			if(copyTo != null)				
				copyTo.put("TM", data);
		}

		data = fd.get("Ff");
		if (data != null) {
			fd.remove("Ff");
			if(copyTo != null)				
				copyTo.put("Ff", data);
		}
		
		data = fd.get("V");
		if (data != null) {
			fd.remove("V");
			if(copyTo != null)				
				copyTo.put("V", data);
		}
		
		data = fd.get("DV");
		if (data != null) {
			fd.remove("DV");
			if(copyTo != null)				
				copyTo.put("DV", data);
		}

		data = fd.get("DA");
		if (data != null && copyTo != null)				
			copyTo.put("DA", data);

		data = fd.get("RV");
		if (data != null) {
			fd.remove("RV");
			if(copyTo != null)				
				copyTo.put("RV", data);
		}
		
		data = fd.get("DS");
		if (data != null && copyTo != null) {
			copyTo.put("DS", data);
		}
		
		data = fd.get("MaxLen");
		if (data != null) {
			fd.remove("MaxLen");
			if(copyTo != null)				
				copyTo.put("MaxLen", data);
		}
		
		data = fd.get("Opt");
		if (data != null) {
			fd.remove("Opt");
			if(copyTo != null)				
				copyTo.put("Opt", data);
		}

		data = fd.get("I");
		if (data != null) {
			fd.remove("I");
			if(copyTo != null)				
				copyTo.put("I", data);
		}
		
		data = fd.get("TI");
		if (data != null) {
			fd.remove("TI");
			if(copyTo != null)				
				copyTo.put("TI", data);
		}
		
		// Only the keystroke, format, validate and calculate triggers are moved, with their owner
		// cleared. Other triggers stay on the widget. copyTo receives AA only if at least one
		// trigger moved, and the widget's AA is dropped once it becomes empty.
		data = fd.get("AA");
		if (data != null) {
			PdfDictionary aaDic = (PdfDictionary)data;
			int rem = 0;
			PdfDictionary aaCopyTo = new PdfDictionary();
			
			data = aaDic.get(AdditionalActions.KEYSTROKE);
			if (data != null) {
				rem = 1;
				aaDic.remove(AdditionalActions.KEYSTROKE);
				((PdfDictionary)data).linkTo((Referencable)null);
				aaCopyTo.put(AdditionalActions.KEYSTROKE, data);
			}
			
			data = aaDic.get(AdditionalActions.FORMAT);
			if (data != null) {
				rem = 1;
				aaDic.remove(AdditionalActions.FORMAT);
				((PdfDictionary)data).linkTo((Referencable)null);
				aaCopyTo.put(AdditionalActions.FORMAT, data);
			}
			
			data = aaDic.get(AdditionalActions.VALIDATE);
			if (data != null) {
				rem = 1;
				aaDic.remove(AdditionalActions.VALIDATE);
				((PdfDictionary)data).linkTo((Referencable)null);
				aaCopyTo.put(AdditionalActions.VALIDATE, data);
			}
			
			data = aaDic.get(AdditionalActions.CALCULATE);
			if (data != null) {
				rem = 1;
				aaDic.remove(AdditionalActions.CALCULATE);
				((PdfDictionary)data).linkTo((Referencable)null);
				aaCopyTo.put(AdditionalActions.CALCULATE, data);
			}
			if (rem != 0) {
				if(copyTo != null)				
					copyTo.put("AA", aaCopyTo);					
				if (aaDic.size() == 0) {
					fd.remove("AA");
				}
			}
		}
		return copyTo;
	}
	
	/**
	 * Creates an empty AP when none exists. Only a stream N is updated, not a dictionary of
	 * appearance states. Errors are printed and not rethrown.
	 */
	protected void updateNormalAppearance() {
		try {
			PdfDictionary dic = (PdfDictionary) getDictionary().get("AP");
			if (dic == null) {
				dic = new PdfDictionary();
				getDictionary().put("AP", dic);
			}
			 
			PdfObject normalApp = dic.get("N");
			if (normalApp != null && normalApp instanceof PdfStream) {
				setFontResources((PdfStream) normalApp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The stream's Font resources are replaced by a dictionary holding only the DA font, so any
	 * other fonts listed there are dropped. A standard font with no font object gets one from the
	 * AcroForm, and that object is stored on the font for later calls.
	 */
	protected void setFontResources(PdfStream stream) throws PDFException {
		PdfDictionary resources = (PdfDictionary) stream.get("Resources");
		if (resources == null) {
			resources = new PdfDictionary();
			stream.put("Resources", resources);
		}
			
		PdfDictionary fonts = new PdfDictionary();
		if (getDefaultAppearance().getFont().getFontObject() != null) {
			fonts.put(getDefaultAppearance().getFontName(), getDefaultAppearance().getFont().getFontObject());
		} else if (getDefaultAppearance().getFont().isStandardFont()) {
			FontRef fontRef = FontFactory.createFontRef(getDefaultAppearance().getFont().getFontName());
			PdfDictionary fontDic = formField.getForm().getFontDictionary(fontRef, true);
			fonts.put(getDefaultAppearance().getFontName(), fontDic.getReference());
			getDefaultAppearance().getFont().setFontObject(fontDic.getReference());
		}
		resources.put("Font", fonts); //$NON-NLS-1$
	}

	/**
	 * A copy of the widget for another place (Duplicate, Create Multiple): the widget of a new
	 * field of the same kind (copy), joined to the form under a name of its own.
	 */
	@Override
	public Annotation duplicate() throws PDFException {
		Annotation ann = copy();
		if (ann instanceof WidgetAnnotation && formField.getForm() != null) {
			formField.getForm().registerField(null, null, ((WidgetAnnotation) ann).formField);
		}
		return ann;
	}

	/**
	 * Creates a copy of this annotation.
	 * @return a copy of this annotation
	 */
	@Override
	public Annotation copy() {
		Annotation ann = null;
		
		// The copy starts from the field dictionary. When the field has several widgets, the
		// widget has its own dictionary. That dictionary is copied without Parent, and the field
		// entries are merged into it.
		PdfDictionary newDictionary = (PdfDictionary)formField.getDictionary().deepCopy();
		
		if (getField().getWidgets().size() > 1) {
			try {
				PdfDictionary otherDictionary = (PdfDictionary)getDictionary().deepCopy();
				otherDictionary.remove("Parent");			
				otherDictionary.mergeFrom(newDictionary, new Hashtable<PdfObject, PdfReference>());
				newDictionary = otherDictionary;
				
			} catch (Exception e) {
				
			}
		}
		
		// P and Kids are dropped so the copy is tied to no page and has no children. AP is emptied
		// so the copy gets a new appearance.
		newDictionary.remove("P");
		newDictionary.remove("Kids");
		newDictionary.put("AP", new PdfDictionary());
		
		AcroForm form = formField.getForm();
		
		String fieldName = getField().getName();
		
		newDictionary.put("T", new PdfString(fieldName));
		
		try {
			// Each widget class is rebuilt through its field's create method under the same field
			// name. Any other widget class, and any exception, leaves ann null.
			if (this instanceof RadioButtonWidget) {
				ann = (Annotation) RadioButtonGroup.create(form, formField.getParent()
						, newDictionary, fieldName, null, 0d, 0).getWidgets().get(0);
										
				((RadioButtonWidget)ann).setOnValue(((RadioButtonWidget)this).getOnValue());
				
			} else if (this instanceof ComboBoxWidget) {
				
				ComboBoxField field = ComboBoxField.createComboBox(form, formField.getParent()
						, newDictionary, fieldName, null, 0d, 0);
				
				((WidgetAnnotation) field.getWidgets().get(0)).setAppearanceStale(true);
				
				ann = (Annotation) field.getWidgets().get(0);
				
			} else if (this instanceof CheckBoxWidget) {
				ann = (Annotation) CheckBoxField.create(form, formField.getParent()
						, newDictionary, fieldName, null, 0d, 0).getWidgets().get(0);
				
				((CheckBoxWidget)ann).setAppearanceStale(((CheckBoxWidget)this).isAppearanceStale());
				((CheckBoxWidget)ann).setOnValue(((CheckBoxWidget)this).getOnValue());
				
			} else if (this instanceof PushButtonWidget) {
				ann = (Annotation) PushButton.create(form, formField.getParent()
						, newDictionary, fieldName, null, 0d, 0).getWidgets().get(0);
				
			} else if (this instanceof ListBoxWidget) {
				ann = (Annotation) ListBoxField.create(form, formField.getParent()
						, newDictionary, fieldName, null, 0d, 0).getWidgets().get(0);
				
			} else if (this instanceof TextFieldWidget) {
				ann = (Annotation) com.solvalio.pdf.forms.TextFieldWidget.createField(form, formField.getParent(), 
						newDictionary, fieldName, null, 0d, 0).getWidgets().get(0);
				
			} else if (this instanceof SignatureWidget) {
				ann = (Annotation) SignatureField.create(form, formField.getParent()
						, newDictionary, fieldName, null, 0d, 0).getWidgets().get(0);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (ann != null) {
			// The actions are marked changed so that they are written for the new object.
			if (ann.actions != null)
				ann.actions.setModified(true);
				
			if (ann.additionalActions != null)
				ann.additionalActions.setModified(true);
			
			// The bounds are cloned so that the copy and the original never share one rectangle.
			if (bounds != null)
				ann.setBounds((Rectangle2D)bounds.clone());
			else 
				ann.setBounds(bounds);
		}
		
		return ann;
	}
	
	@Override
	public void setDisplayText(String strText) {
	}
	
	@Override
	public Vector<AnnotationTypes.Type> getCompatibleTypes() {
		return compatibleTypes;		
	}
	
	@Override
	public String toString() {
		return getField().getFullName();
	}

	@Override
	protected boolean canRemoveAdditionalActions() {
		// Additional actions may be removed when the widget has its own dictionary, or when the
		// shared field has no trigger actions.
		return this.getDictionary() != this.formField.getDictionary() || (getField().getActions() == null || getField().getActions().isEmpty());
	}
	
	public JavaScriptContext getJavaScriptContext() {
		return ((BaseDocument)formField.getForm().getDocument()).getJavaScriptContext();
	}
	
	@Override
	public void createAppearance() throws PDFException {
		// widget appearances are not created here
	}

	/**
	 * Invokes the inherited appearance creation.
	 * 
	 * @throws PDFException
	 */
	public void invalidateBase() throws PDFException {
		// Calls the inherited appearance creation, which the empty override above skips.
		super.createAppearance();
	}
	
	@Override
	public boolean isComposite() {
		return false;
	}

	
	public void syncDefaultAppearance() {
		if( daChanged ) {
			getDictionary().put( "DA", new PdfString( getDefaultAppearance().getText( ) ) );
		}
	}
	
	/**
	 * Rect must hold four numbers. The page attribute is 1-based and is left out when no page
	 * lists this widget.
	 */
	public XmlElement describe() throws PDFException {
		XmlElement e = new XmlElement( "widget" );
		
		PdfArray rectArr = (PdfArray) dictionary.get( "Rect" );
		String r1 = ColorUtil.coordinateFormat.format(rectArr.get( 0 ).doubleValue());
		String r2 = ColorUtil.coordinateFormat.format(rectArr.get( 1 ).doubleValue());
		String r3 = ColorUtil.coordinateFormat.format(rectArr.get( 2 ).doubleValue());
		String r4 = ColorUtil.coordinateFormat.format(rectArr.get( 3 ).doubleValue());
		e.setAttribute( "rect", r1 + "," + r2 + "," + r3 + "," + r4 );
		
		int pageIndex = findPageIndex( );
		if( pageIndex >= 0 ) {
			e.setAttribute( "page", Integer.valueOf( pageIndex + 1 ) );
		}
		
		e.setAttribute( "name", this.getName() );
		e.setAttribute( "rotation", this.getPriority() );

		return e;
	}
	
	/**
	 * Matches by object number and generation, so both must have been set. Every page's annotation
	 * list is loaded until a match is found.
	 */
	private int findPageIndex() throws PDFException {
		BaseDocument doc = (BaseDocument) (( FormField2 ) getField( )).getForm( ).getDocument( );
		for( int p = 0; p < doc.getPageCount(); p++ ) {
			List pAnnots = ((PageImpl) doc.getPage( p )).getAnnotations( );
			for( int ai = 0; ai < pAnnots.size( ); ai++ ) {
				PdfReference r = (( Annotation ) pAnnots.get( ai )).getDictionary( ).getReference( );
				if( r.getObjectNumber() == objectNumber && r.getGeneration() == generation ) {
					return p;
				}
			}
		}
		
		return -1;
	}

}
