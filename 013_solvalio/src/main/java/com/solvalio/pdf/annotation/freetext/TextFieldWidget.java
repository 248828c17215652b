/*
 * Generates and draws the appearance of a PDF text form field widget, covering plain, multi-line,
 * comb, password and barcode fields. buildAppearance and layoutField compute a display string and
 * may auto-size the font. They then build a list of paint operators (border and background first,
 * then a Tx marked-content section of clipped, positioned text) and write it into the widget
 * dictionary's AP /N stream and into the in-memory WidgetAppearance. When existing content is
 * preserved, only the Tx section is replaced, found by the "/Tx" and "EMC" markers in the raw
 * bytes and by the mark indices in the operator list. The paint, drawScaledContent and
 * drawTextLines methods draw on screen through Java 2D, measuring widths against one static
 * GraphicsState shared by every instance.
 */
package com.solvalio.pdf.annotation.freetext;

import com.solvalio.common.content.FillContext;
import com.solvalio.common.content.FormContent;
import com.solvalio.font.PdfFont;
import com.solvalio.common.font.encoding.StringEncoder;
import com.solvalio.common.viewer.Viewer;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.acroform.fields.BarcodeErrorPainter;
import com.solvalio.pdf.acroform.fields.BarcodeFormat;
import com.solvalio.pdf.acroform.fields.FormField;
import com.solvalio.pdf.forms.TextField;
import com.solvalio.pdf.forms.TextInputWidget;
import com.solvalio.pdf.forms.widgets.MultiLineEditor;
import com.solvalio.pdf.forms.widgets.SingleLineEditor;
import com.solvalio.pdf.forms.widgets.WidgetAppearance;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.ContentStream;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.print.PageLayout;
import com.solvalio.pdf.render.GraphicsState;
import com.solvalio.pdf.render.RenderContext;
import com.solvalio.pdf.render.SolidColor;
import com.solvalio.pdf.render.operators.ClipPathOp;
import com.solvalio.pdf.render.operators.DashPatternOp;
import com.solvalio.pdf.render.operators.EndMarkedContentOp;
import com.solvalio.pdf.render.operators.EndTextOp;
import com.solvalio.pdf.render.operators.FontOperator;
import com.solvalio.pdf.render.operators.ImageOp;
import com.solvalio.pdf.render.operators.LeadingOp;
import com.solvalio.pdf.render.operators.LineWidthOp;
import com.solvalio.pdf.render.operators.MoveTextOp;
import com.solvalio.pdf.render.ops.PaintOp;
import com.solvalio.pdf.render.operators.PathPaintOp;
import com.solvalio.pdf.render.operators.RectangleOp;
import com.solvalio.pdf.render.operators.RestoreStateOp;
import com.solvalio.pdf.render.operators.SetColorOp;
import com.solvalio.pdf.render.operators.ShowTextOp;
import com.solvalio.pdf.render.operators.TextShowOperator;
import com.solvalio.pdf.fonts.PageResources;
import com.solvalio.pdf.fonts.PageResources2;
import com.solvalio.pdf.fonts.Std14Resources;
import com.solvalio.pdf.util.ByteBuilder;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.util.RotatedBounds;
import com.solvalio.pdf.misc.LocalizedStrings.Strings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

public class TextFieldWidget extends WidgetBase implements TextInputWidget {
	/**
	 * Message passed to BarcodeErrorPainter when the barcode cannot be drawn and no appearance
	 * stream exists to fall back on.
	 */
	private static String errorMessage = "Error drawing barcode";
	/**
	 * Gap in points added to the border width to get the horizontal text inset; a 1 point border
	 * gives an inset of 3 before adjustInset.
	 */
	public static final double PADDING = 2.0;

	/**
	 * Per-widget line breaker; autoSizeFont resets it before each rewrap, so breaks are computed
	 * again for the new font size.
	 */
	private LineBreaker lineBreaker = new LineBreaker();

	/**
	 * Static state passed to every width measurement, so all instances measure against the same
	 * state object.
	 */
	private static final GraphicsState fontContext = new GraphicsState();

	/**
	 * Stroke and transform handed to measureChars for on-screen glyphs; a scale of 1.0 in both
	 * directions leaves coordinates unchanged.
	 */
	private static final BasicStroke outlineStroke = new BasicStroke(1.0f);
	private static final AffineTransform identityTransform = AffineTransform.getScaleInstance(1.0, 1.0);

	/**
	 * Constructs widget for form field
	 */
	public TextFieldWidget(double ap, FormField f, PageResources pageResources) {
		super(ap, f, pageResources);
	}
	
	/**
	 * Returns the horizontal text offset from the border.
	 */
	public double getTextInset() {
		// With a border width of 1 this gives 1 + 2 = 3 before the field's adjustInset may change
		// it.
		double inset = getBorderWidth() + PADDING;
		return getTextField().adjustInset(inset);
	}
	
	/**
	 * Returns the number of comb cells.
	 */
	@Override
	public int getCombCount() {
		// Comb cells map to the field's maximum length, so changing the count also changes how
		// many characters the field accepts.
		return getTextField().getMaxLength();
	}
	
	/**
	 * Sets the number of comb cells.
	 */
	@Override
	public void setCombCount(int count) {
		getTextField().setMaxLength(count);
	}
	
	@Override
	public void regenerate() {
		// Rebuilds everything, including border and background, and swallows any failure;
		// rebuildAppearance instead keeps the content outside the Tx section and lets PDFException
		// propagate.
		try {
			buildAppearance(false);
		} catch (Exception e) {
		}
	}
	
	@Override
	public void rebuildAppearance() throws PDFException {
		buildAppearance(true);
	}
	
	/**
	 * Builds appearance stream for this widget
	 * 
	 * @param preserveExisting
	 *            Should we preserve current DA marked content stream
	 */
	public void buildAppearance(boolean preserveExisting) throws PDFException {
		// Barcode fields get no generated stream here; paint draws them directly.
		if (!isNoContent()) {
			String value = getDisplayText();
			// A default-appearance font size of 0 means auto size, so the font is fitted to the
			// display text before the operators are built.
			if (isAutoSize()) {
				autoSizeFont(value);
			}
			// Generate new content stream to fill the gap between BMC and EMC marks
			Vector<PaintOp> content = createContentStreams(value, preserveExisting);
			// Password fields skip the dictionary write, leaving the saved AP as it is;
			// updateContent still updates the in-memory appearance.
			if (widgetDictionary != null && !isPasswordField()) {
				writeAppearance(widgetDictionary, formField.getForm().getDefaultResources(), content, preserveExisting);
			}
			updateContent(content, preserveExisting);
		}
	}
	
	/**
	 * Returns the value to display as an appearance of the text field.
	 */
	public String getDisplayText() throws PDFException {
		// Formatting runs before masking, so a password field shows one bullet per formatted
		// character, e.g. "abc" becomes three U+2022 bullets; a null formatted value is returned
		// as null.
		String dt = formatValue(getTextField().getValue());
		if (isPasswordField() && dt != null) {
			char[] chars = dt.toCharArray();
			for (int i = 0; i < chars.length; ++i) {
				chars[i] = 0x2022; // replace with a bullet char.
			}
			return new String(chars);
		}
		return dt;
	}
	
	/**
	 * Returns true if this text field is drawn as a barcode.
	 */
	public boolean isNoContent() {
		return getTextField().isBarcode();
	}
	
	/**
	 * Returns true if the form field specifies a format for a barcode.
	 */
	private boolean hasBarcodeFormat() {
		// A format that exists but is disabled counts as no format, which makes layoutField skip
		// the appearance and isAppearanceDirty report a barcode field as clean.
		BarcodeFormat format = getTextField().getBarcodeFormat();
		if (format != null && format.isEnabled()) { 
			return true;
		}
		return false;
	}
	
	@Override
	public void paint(Graphics g) {
		if (isNoContent()) {
			Graphics2D g2 = (Graphics2D)g;
			// Show the barcode value.
			BarcodeFormat format = getTextField().getBarcodeFormat();
			// Bounds are rotated by the negative widget rotation and the size is converted from
			// points to millimetres: 144 points gives 144 / 72 × 25.4 = 50.8 mm.
			RotatedBounds m = ColorUtil.getRotatedBounds(Math.toRadians(-getRotation()), getBounds());
			double width = Math.abs(m.size.getX()) / 72.0 * 25.4;
			double height = Math.abs(m.size.getY()) / 72.0 * 25.4;

			AffineTransform save= g2.getTransform();
			g2.transform(m.transform);
			// Scaling by 72/25.4 makes each millimetre unit drawn by the barcode format cover
			// about 2.83 points, matching the converted width and height.
			final double PTs_TO_mm = 72.0 / 25.4;
			g2.scale(PTs_TO_mm, PTs_TO_mm);

			try {
				format.paint(g2, width, height, getTextField().getValue());
			} catch (Exception x) {
				if (Logger.isDebug()) {
					x.printStackTrace();
				}
				// On failure an existing appearance stream is preferred over the error box; the
				// transform is restored first so super.paint draws in the caller's coordinates.
				if (getAppearance() != null) {
					// There was an error drawing the barcode. Use the AP stream instead.
					g2.setTransform(save);
					super.paint(g);
					return;
				}
				BarcodeErrorPainter.paint(g2, width, height, errorMessage);
			} finally {
				// Restores the caller's transform on every path, including the early return.
				g2.setTransform(save);
			}
		} else if (getAppearance() != null) {
			super.paint(g);
		}
	}

	/**
	 * Returns true if this text field supports multiple lines of text.
	 */
	@Override
	public boolean isMultiline() {
		return getTextField().isMultiline();
	}
	
	/**
	 * Returnst true if the assoicated form field allows rich text.
	 */
	@Override
	public boolean isRichText() {
		return getTextField().isRichText();
	}
	
	
	/**
	 * Returns editor component based on the text field type (single vs. multi line).
	 */
	@Override
	public JComponent createEditor(Point2D location, Viewer viewer) {
		// The editor choice follows the multi-line flag only; comb and password fields get the
		// single-line editor.
		if (isMultiline()) {
			return new MultiLineEditor(this, location, viewer);
		}
		return new SingleLineEditor(this, location, viewer);
	}
	
	/**
	 * Returns true if this text field is a comb field.
	 */
	@Override
	public boolean isCombField() {
		// Comb layout needs a positive maximum length and a single-line field; otherwise the comb
		// flag is ignored, which also keeps getCombWidth from dividing by zero.
		if (getTextField().isComb() && getTextField().getMaxLength() > 0 && !getTextField().isMultiline()) { 
			return true;
		}
		return false;
	}

	/**
	 * Returns true if this text field is a password field.
	 */
	@Override
	public boolean isPasswordField() {
		return getTextField().isPassword();
	}

	/**
	 * Applies freshly built operators to the in-memory appearance. With no appearance yet, one is
	 * loaded from the appearance image or, for password fields, built from the operators, after
	 * which the method returns because the new form already holds them; failures there are
	 * ignored.
	 */
	private void updateContent(Vector<PaintOp> content, boolean preserveMarks) {
		WidgetAppearance stream = getAppearance();
		if (stream == null) {
			try {
				if (getAppearanceImage() != null) {
					// Load appearance from picture.
					stream = AppearanceLoader.fromImage(getAppearanceImage(), getResources(), null);
					setAppearance(stream);
					setChanged(false);
				} else if (isPasswordField()){
					// Create new AP stream with bullets.
					PdfStream ps = createAppearanceForm((RotatedBounds) null, (PdfDictionary) null, (ContentStream) null, content);
					FormContent formContent = new FormContent(ps, null, getResources());
					stream = new WidgetAppearance(formContent);
					setAppearance(stream);
					setChanged(false);
					return;
				}
			} catch (Exception x) {
			}
		}
		// Without an image or the password case, a missing appearance leaves nothing to update.
		if (stream == null) {
			// Can't create a new AP for a form field with no AP available.  Need to just silently fail here.
			return;
		}
		
		// A null operator list is replaced by an empty one, so the mark search and the insert
		// below still work.
		FormContent content_ = (FormContent)stream.getContent();
		Vector<PaintOp> tm = content_.getOperators();
		if (tm == null) {
			tm = new Vector<PaintOp>();
		}
		
		// With preserveMarks, operators from the BMC index through the EMC index inclusive are
		// removed and the new ones inserted in their place; marks at 3 and 7 remove five operators
		// starting at 3. With no BMC mark the content is appended at the end; without
		// preserveMarks the list is cleared and the content starts at index 0.
		int idx = 0;
		if (preserveMarks) {
			Hashtable<String, Integer> m = findMarks(tm);
			idx = ColorUtil.toInt(m.get("bmcIndex"));
			int eidx = ColorUtil.toInt(m.get("emcIndex"));

			int cnt = eidx - idx + 1;
			if (idx > -1) {
				for (; cnt > 0; cnt--) {
					// Removing at the same index repeatedly works because each removal shifts the
					// following operators down by one.
					tm.remove(idx);
				}
			} else {
				idx = tm.size();
			}
		} else {
			tm.clear();
		}

		ColorUtil.insertAll(tm, content, idx);
	}
	
	/**
	 * Write generated stream into the widget's AP dictionary
	 * 
	 * @param widgetDict
	 *            Widget dictionary
	 * @param res
	 *            Page resources
	 * @param ps
	 *            Generated paint operators
	 * @param preserveAppearance
	 *            Updated existing AP stream, instead of creating a new one
	 * @throws PDFException
	 */
	private void writeAppearance(PdfDictionary widgetDict, PdfDictionary res, Vector<PaintOp> ps,
            boolean preserveAppearance) throws PDFException {
		if (widgetDict != null) {
			// A missing AP dictionary is created and attached so the normal appearance has
			// somewhere to live.
			PdfDictionary apD = (PdfDictionary) widgetDict.get("AP"); //$NON-NLS-1$
			if (apD == null) {
				apD = new PdfDictionary();
				widgetDict.put("AP", apD); //$NON-NLS-1$
			}

			PdfObject normal = apD.get("N"); //$NON-NLS-1$
			// The operators are serialized once; the bytes feed either the splice into the
			// existing stream or a new form.
			ContentStream tmStm = new ContentStream();
			for (int i = 0; i < ps.size(); i++) {
				ps.get(i).write(tmStm);
			}

			// Unlike paint, the rotation here is positive; the rotated size gives the BBox and the
			// transform gives the Matrix.
			RotatedBounds m = ColorUtil.getRotatedBounds(Math.toRadians(getRotation()), getBounds());
			// Only an existing stream with preserveAppearance is edited in place; a missing or
			// non-stream /N, or a request not to preserve, gets a new form.
			if (normal != null && normal instanceof PdfStream && preserveAppearance) {
				PdfStream appearance = (PdfStream) normal;
				// BBox starts at the origin and spans the absolute rotated width and height.
				PdfArray bbox = new PdfArray();
				bbox.add(new PdfNumber(0.0));
				bbox.add(new PdfNumber(0.0));
				bbox.add(new PdfNumber(Math.abs(m.size.getX())));
				bbox.add(new PdfNumber(Math.abs(m.size.getY())));
				appearance.put("BBox", bbox); //$NON-NLS-1$

				// The six entries follow the PDF matrix order a b c d e f, taken from the
				// AffineTransform's scale, shear and translation parts.
				PdfArray matrix = new PdfArray();
				matrix.add(new PdfNumber(m.transform.getScaleX()));
				matrix.add(new PdfNumber(m.transform.getShearY()));
				matrix.add(new PdfNumber(m.transform.getShearX()));
				matrix.add(new PdfNumber(m.transform.getScaleY()));
				matrix.add(new PdfNumber(m.transform.getTranslateX()));
				matrix.add(new PdfNumber(m.transform.getTranslateY()));
				appearance.put("Matrix", matrix); //$NON-NLS-1$

				// The original bytes are read before resources are merged into the stream.
				byte[] raw = appearance.getRawBytes();

				addResources(appearance, res, ps);
				String rawText = new String(raw);

				// Splice: the bytes before the first "/Tx" are kept, the new operators (which
				// begin with the Tx marker) take the old section's place, and the bytes after the
				// last "EMC" are kept, ptr + 3 skipping the three marker letters. Without "/Tx"
				// the new content is appended after a space; with "/Tx" but no "EMC" the tail
				// after "/Tx" is dropped.
				int txDef = rawText.indexOf("/Tx");
				int ptr = rawText.lastIndexOf("EMC");

				ByteBuilder buffer = new ByteBuilder(512);

				if (txDef < 0) {
					buffer.appendBytes(raw);
					buffer.appendByte((byte) ' ');
					buffer.appendBytes(tmStm.getBytes());
				} else {
					buffer.appendBytes(StringEncoder.toBytes(rawText.substring(0, txDef)));
					buffer.appendBytes(tmStm.getBytes());
					if (ptr != -1) {
						buffer.appendBytes(StringEncoder.toBytes(rawText.substring(ptr + 3, rawText.length())));
					}
				}

				appearance.setRawBytes(buffer.toByteArray());
				// FormType 1 is added only when the stream has none.
				if (appearance.get("FormType") == null) { //$NON-NLS-1$
					appearance.put("FormType", new PdfInteger(1)); //$NON-NLS-1$
				}
			} else {
				// Create new stream
				apD.set("N", createAppearanceForm(m, res, tmStm, null)); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Create new form with given bounding box, and content
	 * 
	 * @param m
	 *            Field placement and rotation
	 * @param res
	 *            Page resources
	 * @param tmStm
	 *            Text content
	 * @param content
	 *            Optional additional paint ops
	 * @return New stream generated
	 * @throws PDFException
	 */
	private PdfStream createAppearanceForm(RotatedBounds m, PdfDictionary res, ContentStream tmStm,
			Vector<PaintOp> content) throws PDFException {
		// Null arguments fall back to the rotated bounds, the form's default resources and the
		// serialized operators; when tmStm is null, content must not be null.
		if (m == null) {
			m = ColorUtil.getRotatedBounds(Math.toRadians(getRotation()), getBounds());
		}
		if (res == null) {
			res = formField.getForm().getDefaultResources();
		}
		if (tmStm == null) {
			tmStm = new ContentStream();
			for (int i = 0; i < content.size(); i++) {
				content.get(i).write(tmStm);
			}
		}

		// Creat new appearance stream
		PdfStream appearance = new PdfStream();

		// create bbox
		PdfArray bbox = new PdfArray();
		bbox.add(new PdfNumber(0.0));
		bbox.add(new PdfNumber(0.0));
		bbox.add(new PdfNumber(Math.abs(m.size.getX())));
		bbox.add(new PdfNumber(Math.abs(m.size.getY())));
		appearance.put("BBox", bbox); //$NON-NLS-1$

		// check for matrix value
		if (getRotation() != 0) {
			PdfArray matrix = new PdfArray();

			matrix.add(new PdfNumber(m.transform.getScaleX()));
			matrix.add(new PdfNumber(m.transform.getShearY()));
			matrix.add(new PdfNumber(m.transform.getShearX()));
			matrix.add(new PdfNumber(m.transform.getScaleY()));
			matrix.add(new PdfNumber(m.transform.getTranslateX()));
			matrix.add(new PdfNumber(m.transform.getTranslateY()));

			appearance.put("Matrix", matrix); //$NON-NLS-1$
		}

		// Given resources are copied into the stream; otherwise a minimal Font resource is built:
		// a Type1 WinAnsiEncoding font keyed by the default-appearance font name.
		if (res != null) {
			appearance.put("Resources", res.copy()); //$NON-NLS-1$
		} else {
			// Build resources holding the widget's font
			PdfDictionary font = new PdfDictionary();
			font.put("Type", new PdfName("Font")); //$NON-NLS-1$ //$NON-NLS-2$
			font.put("Subtype", new PdfName("Type1")); //$NON-NLS-1$ //$NON-NLS-2$
			font.put("Name", new PdfName(getDefaultAppearance().getFontName())); //$NON-NLS-1$
			font.put("BaseFont", new PdfName(getFont().getBaseName())); //$NON-NLS-1$ 
			font.put("Encoding", new PdfName("WinAnsiEncoding")); //$NON-NLS-1$ //$NON-NLS-2$

			PdfDictionary fonts = new PdfDictionary();
			fonts.set(getDefaultAppearance().getFontName(), font);

			PdfDictionary resources = new PdfDictionary();
			resources.put("Font", fonts); //$NON-NLS-1$

			appearance.put("Resources", resources); //$NON-NLS-1$
		}

		// The stream body is exactly the serialized operators.
		appearance.setRawBytes(tmStm.getBytes());

		return appearance;
	}
	
	/**
	 * Builds background, bevel or inset bands and the border stroke in a w × h box with its origin
	 * at the bottom left. A border width of 0 or less yields the background only, and a null
	 * border colour stops after the bands.
	 */
	private Vector<PaintOp> createBorderAndBackground(double w, double h) throws PDFException {
		Vector<PaintOp> content = new Vector<PaintOp>();
		
		// Draw background
		if (getBackgroundColor() != null) { // we have a background to fill
			// Each channel is divided by 255 to give a 0 to 1 component; the false flag is used
			// for fills here and true for the border stroke colour below.
			float[] componentFill = new float[] { (float) getBackgroundColor().getRed() / 255.0f, 
					(float) getBackgroundColor().getGreen() / 255.0f, (float) getBackgroundColor().getBlue() / 255.0f };

			content.add(new SetColorOp(componentFill, null, false)); //$NON-NLS-1$

			// Fill rect of BBox size
			GeneralPath path = new GeneralPath(new java.awt.geom.Rectangle2D.Double(0, 0, w, h));
			content.add(new PathPaintOp(path, "f", null)); //$NON-NLS-1$
		}

		// Draw border
		if (getBorderWidth() <= 0) {
			return content;
		}
		// draw parallel lines for beveled and inset
		if (getBorderStyle() == 'B' || getBorderStyle() == 'I') {
			boolean bveled = getBorderStyle() == 'B';

			// Beveled uses white for the upper-left band and the darker background (or lighter
			// grey without a background) for the lower-right; inset uses grey and lighter grey.
			Color tpColor = bveled ? Color.white : Color.gray;
			float[] tpBorder = new float[] { (float) tpColor.getRed() / 255.0f, (float) tpColor.getGreen() / 255.0f,
					(float) tpColor.getBlue() / 255.0f };

			Color btInner = bveled && getBackgroundColor() != null ? getBackgroundColor().darker() : Color.gray.brighter();
			float[] bmBorder = new float[] { (float) btInner.getRed() / 255.0f, (float) btInner.getGreen() / 255.0f,
					(float) btInner.getBlue() / 255.0f };

			GeneralPath path = new GeneralPath();
			// With w 100, h 20 and border 1, the upper band runs (1,1), (1,19), (99,19), then back
			// inward along (98,18) and (2,18) to (2,2).
			path.moveTo((float) getBorderWidth(), (float) getBorderWidth());
			path.lineTo((float) getBorderWidth(), (float) (h - getBorderWidth()));
			path.lineTo((float) (w - getBorderWidth()), (float) (h - getBorderWidth()));
			path.lineTo((float) (w - getBorderWidth() * 2.0), (float) (h - getBorderWidth() * 2.0));
			path.lineTo((float) getBorderWidth() * 2.0f, (float) (h - getBorderWidth() * 2.0));
			path.lineTo((float) getBorderWidth() * 2.0f, (float) (getBorderWidth() * 2.0f));
			path.closePath();

			GeneralPath bpath = new GeneralPath();
			bpath.moveTo((float) (w - getBorderWidth()), (float) (h - getBorderWidth()));
			bpath.lineTo((float) (w - getBorderWidth()), (float) (getBorderWidth()));
			bpath.lineTo((float) (getBorderWidth()), (float) (getBorderWidth()));
			bpath.lineTo((float) (getBorderWidth() * 2.0f), (float) (getBorderWidth() * 2.0f));
			bpath.lineTo((float) (w - getBorderWidth() * 2.0), (float) (getBorderWidth() * 2.0f));
			bpath.lineTo((float) (w - getBorderWidth() * 2.0), (float) (h - getBorderWidth() * 2.0));
			bpath.closePath();

			content.add(new SetColorOp(tpBorder, null, false)); //$NON-NLS-1$
			content.add(new PathPaintOp(path, "f", null)); //$NON-NLS-1$

			content.add(new SetColorOp(bmBorder, null, false)); //$NON-NLS-1$
			content.add(new PathPaintOp(bpath, "f", null)); //$NON-NLS-1$
		}

		// Draw border
		if (getBorderColor() == null) {
			return content;
		}
			
		float[] componentStroke = new float[] { (float) getBorderColor().getRed() / 255.0f, (float) getBorderColor().getGreen() / 255.0f,
				(float) getBorderColor().getBlue() / 255.0f };
		content.add(new SetColorOp(componentStroke, null, true)); //$NON-NLS-1$

		// Add border line width
		if (getBorderWidth() != 1.0) {
			content.add(new LineWidthOp((float) getBorderWidth()));
		}

		// Add dash pattern (only for dash style)
		if (getBorderStyle() == 'D') {
			// A dashed style with no dash array gets [3], which is also stored on the widget
			// through setDashArray.
			if (getDashArray() == null) {
				setDashArray(new float[] { 3.0f });
			}
			content.add(new DashPatternOp(getDashArray(), 0));
		}
		
		GeneralPath path;
		// Underline (U) strokes only a horizontal line at half the border width, so the stroke
		// sits inside the bottom edge.
		if (getBorderStyle() == 'U') {
			path = new GeneralPath(new java.awt.geom.Line2D.Double(0, getBorderWidth() / 2.0, w, getBorderWidth() / 2.0));
		} else {
			// Solid and dashed comb fields get count − 1 vertical dividers at i·w/count; w 100
			// with 4 cells puts them at x 25, 50 and 75, from h − bw down to bw/2.
			if (isCombField() && (getBorderStyle() == 'S' || getBorderStyle() == 'D')) {
				GeneralPath divider = new GeneralPath();
				for (int i = 0; i < getCombCount() - 1; ++i) {
					divider.moveTo((float) ((i + 1) * w / getCombCount()), (float) (h - getBorderWidth()));
					divider.lineTo((float) ((i + 1) * w / getCombCount()), (float) (getBorderWidth() / 2.0f));
				}
				content.add(new PathPaintOp(divider, "s", null));
			}

			// The rectangle is inset by half the border width, so the stroke, centred on its path,
			// stays inside the BBox.
			path = new GeneralPath(
					new java.awt.geom.Rectangle2D.Double(getBorderWidth() / 2.0, getBorderWidth() / 2.0, w - getBorderWidth(), h - getBorderWidth()));
		} 
		
		content.add(new PathPaintOp(path, "s", null)); //$NON-NLS-1$
		
		return content;
	}
	
	/**
	 * Builds the Tx marked-content section; its tag is what writeAppearance's "/Tx" search finds
	 * on a later preserving rebuild, and the end-text, restore-state and end-marked-content
	 * operators appended last finish it. Appending to a given list keeps the border and background
	 * ahead of the text.
	 */
	private Vector<PaintOp> createTextContent(String fvalue, double w, double h, Vector<PaintOp> content)
			throws PDFException {
		if (content == null) {
			content = new Vector<PaintOp>();
		}
		
		content.add(new TextShowOperator("Tx")); //$NON-NLS-1$
		content.add(new FontOperator());

		// Clip to the bounding box
		content.add(new RectangleOp(new java.awt.geom.Rectangle2D.Double(0, 0, w, h)));
		content.add(new ClipPathOp());
		
		// In auto-size mode the default appearance holds size 0, so the current font's scale is
		// applied before the font operator is built.
		if (getDefaultAppearance().getFontSize() == 0) {
	        applyFontSize(getFont().getScale());
        }
		content.add(new ImageOp(getFont(), getDefaultAppearance().getFontName()));
		content.add(new SetColorOp(getDefaultAppearance().getColorComponents(), getDefaultAppearance().getColorSpace(), false));
		
		// An empty value still produces the opening and closing operators, giving an empty Tx
		// section.
		if (!ColorUtil.isEmpty((Object) fvalue)) {
			PdfFont font = getFont();
			if (!isMultiline()) {
				// Single-line fields show line breaks as spaces and position one line, so n is 1.
				fvalue = fvalue.replace('\n', ' ');
				double y = computeTextY(font, h, 1, getTextField().getLineSpacing(font.getDescent()));
				
				if (isCombField()) {
					// Only y is set here; horizontal moves are issued per cell.
					content.add(new MoveTextOp(0, y)); // just move to y

					double combWidth = getCombWidth();
					
					// Right alignment shifts by the number of unused cells; centre alignment
					// divides as integers before the float cast, so 10 cells and 3 characters
					// shift 7 / 2 = 3 cells, not 3.5.
					if (getAlignment() == SwingConstants.RIGHT) {
						// push to the right end of the field.
						content.add(new MoveTextOp(combWidth * ((float) (getCombCount() - fvalue.length())), 0));
					} else if (getAlignment() == SwingConstants.CENTER) {
						// push it to over to the middle of the field.
						content.add(new MoveTextOp(combWidth * ((float) ((getCombCount() - fvalue.length()) / 2)), 0));
					}
					
					// Each encoded byte gets its own cell: it is centred by x, shown, then
					// followed by a move of combWidth − x, so the two moves add up to one cell,
					// e.g. cell 20 and x 6 give moves of 6 and 14.
					byte[] str = font.encodeString(fvalue, false);
					for (int i = 0; i < str.length; ++i) {
						// With CENTER, computeTextX ignores the inset and returns (combWidth −
						// glyph width) / 2.
						double x = computeTextX(fvalue.substring(i,i + 1), getFont(), combWidth, SwingConstants.CENTER);
						content.add(new MoveTextOp(x, 0));
						byte[] code = new byte[] { str[i] };
						content.add(new ShowTextOp(PdfString.toChars(code), null));						
						content.add(new MoveTextOp(combWidth - x, 0));
					}
				} else {
					char[] chars = encodeChars(fvalue, getFont());
					double x = computeTextX(fvalue, font, w, getAlignment());
					content.add(new MoveTextOp(x, y));
					if (chars != null && chars.length > 0) {
						content.add(new ShowTextOp(chars, null));
					}
				}
			} else {
				content.addAll(wrapLines(fvalue, font, w, h));
			}
		}
		
		content.add(new EndTextOp());
		content.add(new RestoreStateOp());
		content.add(new EndMarkedContentOp());

		return content;
	}

	/**
	 * Breaks the text into lines that fit the given width.
	 */
	public Vector<String> wrapText(String text, double lineWidth, Vector<Integer> rise) {
		// A single-line field returns the text unchanged as one line; the rise vector is used only
		// by the line breaker.
		Vector<String> lines = new Vector<String>();
		if (!isMultiline()) {
			lines.add(text);
		} else {
			lines = lineBreaker.breakLines(text, lineWidth, rise, getFont());
		}

		return lines;
	}
	
	/**
	 * Wraps and positions lines for the text field.
	 */
	private Vector<PaintOp> wrapLines(String fvalue, PdfFont font, double w, double h) {
		Vector<PaintOp> content = new Vector<PaintOp>();

		// The wrapping width leaves the text inset on both sides, e.g. w 100 and inset 3 give 94.
		Vector<String> lines = wrapText(fvalue, w - (getTextInset() * 2), null);
		double lineSpacing = getTextField().getLineSpacing(font.getDescent());

		if (lines != null && lines.size() > 0) {
			String lineStr = (lines.get(0));
			char[] chars = encodeChars(lineStr, getFont());
			double x = computeTextX(lineStr, font, w, getAlignment());
	        // The first line gets an absolute start whose y depends on the total line count, and
	        // the leading is set to the line spacing.
	        content.add(new MoveTextOp(x, computeTextY(font, h, lines.size(), lineSpacing)));
	        content.add(new LeadingOp(lineSpacing));
		
			if (chars != null && chars.length > 0) {
				content.add(new ShowTextOp(chars, null));
			}

			// Later lines move by the change in x from the previous line and down one line
			// spacing; starts at 3 then 20 give dx 17, and prevX keeps the running x so each move
			// stays relative.
			double prevX = x;
			for (int i = 1; i < lines.size(); i++) {
				String line = (String) lines.get(i);
				double x1 = computeTextX(line, font, w, getAlignment());
				double dx = x1 - prevX;
				prevX += dx;
				chars = encodeChars(line, getFont());
				content.add(new MoveTextOp(dx, -lineSpacing));
				if (chars != null && chars.length > 0) {
					content.add(new ShowTextOp(chars, null));
				}
			}
		}

		return content;
	}
	
	/**
	 * Returns the width of each cell in a comb field.
	 */
	public double getCombWidth() {
		if (!isCombField()) {
			return 0.0;
		}
		// Uses the unrotated bounds width; 120 points with maximum length 6 gives cells of 20.
		return getBounds().getWidth() / getTextField().getMaxLength();
	}

	/**
	 * Compute X position of text string(s)
	 * 
	 * @param value
	 *            String/substring of text to draw
	 * @param font
	 *            Font in use
	 * @param width
	 *            Width of field
	 * @param alignment
	 *            Text alignment
	 */
	private double computeTextX(String value, PdfFont font, double width, int alignment) {
		// With width 100, text width 40 and inset 3, right alignment gives 57, centre gives 30
		// with the inset ignored, and any other alignment gives 3.
		double stringWidth = font.measureCharsWidth(ColorUtil.asString((Object) value).toCharArray(), fontContext);
		if (alignment == SwingConstants.RIGHT) {
			return width - stringWidth - getTextInset();
		} else if (alignment == SwingConstants.CENTER) {
			return (width - stringWidth) / 2.0;
		}
		
		return getTextInset();
    }
	
	/**
	 * Compute Y position of text string(s)
	 * 
	 * @param font
	 *            Font in use
	 * @param height
	 *            Height of field
	 */
	private double computeTextY(PdfFont font, double height, int n, double lineSpacing) {
		// The field's vertical alignment code, queried with 1 for multi-line and 0 otherwise,
		// picks the formula. Code 3 puts the first baseline at cap height plus room for the
		// remaining lines; code 1 puts it one padding plus the ascent below the top.
		int style = getTextField().getVerticalAlignment(isMultiline() ? 1 : 0);
		if (style == 3) {
			return font.getCapHeight() + lineSpacing * (n - 1.0);
		} else if (style == 1) {
			return height - getTextField().getPadding(2.0) - font.getAscent();
		}
		
		// Any other code centres the block: with h 20, ascent 8, cap height 7 and one line,
		// overflow is 5 and y is 20 − 8 − 2.5 = 9.5.
		double overFlow = height - font.getAscent() - font.getCapHeight() - lineSpacing * (n - 1.0);
		return height - font.getAscent() - (overFlow / 2.0);
	}
	

	/**
	 * Returns the form field associated with this widget.
	 */
	public TextField getTextField() {
		// The cast requires the widget's form field to be a TextField.
		return (TextField) formField;
	}

	/**
	 * Returns the string width if it was drawn with this widget's font.
	 */
	@Override
	public double stringWidth(String string) {
		// Measures the font-encoded bytes rather than the Java characters, using the shared state.
		if (string == null) {
			return 0;
		}

		byte[] str = getFont().encodeString(string, false);
		return getFont().measureCharsWidth(PdfString.toChars(str), fontContext);
	}

	/**
	 * Returns the width of the specified character using this field's font.
	 */
	public double charWidth(char theChar) {
		byte[] str = getFont().encodeString(Character.toString(theChar), false);
		return getFont().measureCharsWidth(PdfString.toChars(str), fontContext);	
	}

	/**
	 * Draws the field contents, scaled into the field's bounds.
	 */
	public void drawScaledContent(Graphics2D g2D) {
		// Draws the appearance operators ahead of the BMC mark, scaled into the widget bounds;
		// with no mark, all operators are drawn, and with no appearance nothing is.
		WidgetAppearance as = getAppearance();
		if (as == null) {
			return;
		}

		FormContent content = (FormContent) as.getContent();
		Vector    items = content.getOperators();

		Hashtable<String, Integer> m = findMarks(items);

		int idx = ColorUtil.toInt(m.get("bmcIndex"));
		if (idx == -1) {
			idx = items.size();
		}

		Rectangle2D appBBox = content.getBBox();
		Rectangle2D placement = getBounds();

		// A zero-width or zero-height BBox would make the scale below divide by zero, so nothing
		// is drawn.
		if (Math.abs(appBBox.getMinX() - appBBox.getMaxX()) < 1E-16
		        || Math.abs(appBBox.getMinY() - appBBox.getMaxY()) < 1E-16) {
			return;
		}

		AffineTransform save = g2D.getTransform();

		RotatedBounds matrix = ColorUtil.getRotatedBounds(Math.toRadians(getRotation()), getBounds());

		// The shear-y and scale-y terms are negated and the y translation is taken relative to the
		// placement height, turning the appearance's upward y axis into Java 2D's downward one.
		g2D.transform(new AffineTransform(matrix.transform.getScaleX(), -matrix.transform.getShearY(), 
				matrix.transform.getShearX(), -matrix.transform.getScaleY(), 
				matrix.transform.getTranslateX(), Math.abs(matrix.transform.getTranslateY() - placement.getHeight())));
		// The scale maps the BBox size onto the placement size, e.g. a 50-wide BBox in a 100-wide
		// placement scales x by 2; the translate then moves the BBox origin to 0,0.
		g2D.scale((placement.getMinX() - placement.getMaxX()) / (appBBox.getMinX() - appBBox.getMaxX()),
        		(placement.getMinY() - placement.getMaxY()) / (appBBox.getMinY() - appBBox.getMaxY()));
		g2D.translate(-appBBox.getX(), -appBBox.getY());

		RenderContext context = new RenderContext(g2D);
        for (int i = 0; i < idx; i++) {
	        ((PaintOp) items.elementAt(i)).render(context);
        }

		g2D.setTransform(save);
	}

	/**
	 * Draws the field's value.
	 */
	public void drawText(Graphics2D g2D) {
		// Draws the raw field value, without formatValue or password masking.
		drawTextLines(g2D, getTextField().getValue());
	}

	public void drawTextLines(Graphics2D g2D, String fvalue) {
		if (fvalue == null || fvalue.length() == 0) {
			return;
		}
		
		double w = getBounds().getWidth();
		double h = getBounds().getHeight();

		PdfFont font = getFont();
		
		// For rotated widgets the width and height come from the rotated box and its transform is
		// applied to g2D.
		if (getRotation() % 360 != 0) {
			RotatedBounds t = ColorUtil.getRotatedBounds(Math.toRadians(-getRotation()), getBounds());
			w = Math.abs(t.size.getX());
			h = Math.abs(t.size.getY());
			
			g2D.transform(t.transform);
		}
		
		AffineTransform save = g2D.getTransform();
		
		// Positioning text
		double x = computeTextX(fvalue, font, w, getAlignment());
		// Baseline for single-line and comb text: (h + ascent − cap height) / 2, e.g. h 20, ascent
		// 8 and cap height 7 give 10.5.
		double ty = (h + font.getAscent() - font.getCapHeight()) / 2.0; // ty is the literal Y position on the PDF when
																		// drawing.

		if (isCombField()) {
			// Each branch flips y after moving to its starting point, so font coordinates, which
			// grow upward, land upright on screen.
			g2D.translate(0, ty);
			g2D.scale(1, -1);
			
			double combWidth = getCombWidth();
			
			if (getAlignment() == SwingConstants.RIGHT) {
				// push to the right end of the field.
				g2D.translate(combWidth * ((float) (getCombCount() - fvalue.length())), 0);
			} else if (getAlignment() == SwingConstants.CENTER) {
				// push it to over to the middle of the field.
				g2D.translate(combWidth * ((float) ((getCombCount() - fvalue.length()) / 2)), 0);
			}
			
			byte[] str = font.encodeString(fvalue, false);
			// & 0xFF turns each signed byte into a character code from 0 to 255.
			for (int i = 0; i < fvalue.length(); ++i) {
				double dx = computeTextX(fvalue.substring(i,i + 1), font, combWidth, SwingConstants.CENTER);
				g2D.translate(dx, 0);
				
				RenderContext context = new RenderContext(g2D);
				// Each glyph gets a fresh render context whose fill colour is the widget's text
				// colour.
				context.getState().setFillColor(new SolidColor(getTextColor().getRGB()));
				
				char[] curr = new char[] { (char)(str[i] & 0xFF) };
				font.measureChars(curr, context, outlineStroke, identityTransform);
				
				// As in the content stream, dx plus combWidth − dx moves exactly one cell.
				g2D.translate(combWidth - dx, 0);
			}
		} else if (isMultiline()) {
			// Multi-line drawing starts one padding plus the descent from the origin and steps by
			// getBaselineOffset per line.
			g2D.translate(0, getTextField().getPadding(2.0) + font.getDescent());
			g2D.scale(1, -1);
			
			// Widgets turned by 90 or 270 degrees wrap against the height; the inset is taken off
			// both sides as in wrapLines.
			double tempWidth = getBounds().getWidth();
			if (getRotation() % 180 != 0) {
				tempWidth = getBounds().getHeight();
			}
			
			Vector<String> lines = wrapText(fvalue, tempWidth - (getTextInset() * 2), null);
			for (int i = 0; i < lines.size(); ++i) {
				double dx = computeTextX(lines.get(i), font, w, getAlignment());
				g2D.translate(dx, 0);
				
				byte[] str = font.encodeString(lines.get(i), false);
				RenderContext context = new RenderContext(g2D);
				context.getState().setFillColor(new SolidColor(getTextColor().getRGB()));
				font.measureChars(PdfString.toChars(str), context, outlineStroke, identityTransform);
				// Undoes the line's horizontal shift and steps one line spacing in the flipped
				// space.
				g2D.translate(-dx, -getBaselineOffset());
			}
		} else {
			g2D.translate(x, ty);
			g2D.scale(1, -1);
			
			byte[] str = font.encodeString(fvalue, false);	            
			RenderContext context = new RenderContext(g2D);
			context.getState().setFillColor(new SolidColor(getTextColor().getRGB()));
			font.measureChars(PdfString.toChars(str), context, outlineStroke, identityTransform);
		}
		
		g2D.setTransform(save);
	}
	
	@Override
	protected void layoutField(PdfDictionary widgetDict, PageResources2 res,
			FillContext fillContext, double scale) throws PDFException {
		super.layoutField(widgetDict, res, fillContext, scale);
		
		PdfDictionary resDict = null;
		if (res != null) {
			resDict = res.getDictionary(false);
		}
		
		// Password fields switch to the default standard font, derived at the current font's scale
		// when a font exists.
		if (isPasswordField()) {
			PdfFont bullet = Std14Resources.getDefaultFont();
			if (getFont() != null) {
				bullet = bullet.deriveFont(getFont().getScale());
			}
			
			applyFont(bullet);
		}
		
		// Barcode fields without an enabled format get no appearance stream.
		if (isNoContent() && !hasBarcodeFormat()) {
			// Don't generate an appearance stream.
			return;
		}
		
		// Generation depends on the form's flag; the full content including the border is built
		// and written with preserveAppearance true, so an existing /N stream keeps its bytes
		// outside the Tx section.
		if (formField.getForm().isGenerateAppearances()) {
			String fvalue = formatValue(getTextField().getValue());
			// Unlike buildAppearance, an empty value skips auto-sizing here.
			if (isAutoSize() && !ColorUtil.isEmpty((Object) fvalue)) {
				autoSizeFont(fvalue);
			}
			
			Vector<PaintOp> content = createContentStreams(fvalue, false);
			writeAppearance(widgetDict, resDict, content, true);
		}
	}

	/**
	 * Create a content stream to draw this layout field
	 * 
	 * @param preserveMarks
	 *            Args surrounding BMC and EMC marks
	 * @return Genrated content stream
	 * @throws PDFException 
	 */
	private Vector<PaintOp> createContentStreams(String fvalue, boolean preserveMarks) throws PDFException {
		RotatedBounds m = ColorUtil.getRotatedBounds(Math.toRadians(getRotation()), getBounds());

		Vector<PaintOp> content = null;
		// When marks are preserved only the Tx section is regenerated, so border and background
		// are left out and createTextContent starts a new list.
		if (!preserveMarks) {
			
			content = createBorderAndBackground(Math.abs(m.size.getX()), Math.abs(m.size.getY()));
		}
		

		// Generate text content
		content = createTextContent(fvalue, Math.abs(m.size.getX()), Math.abs(m.size.getY()), content);

		return content;
	}
	
	public double getBaselineOffset() {
		// The same value wrapLines uses as the leading between lines.
		return getTextField().getLineSpacing(getFont().getDescent());
	}
	
	@Override
	public boolean isAppearanceDirty() {
		// Barcode fields count as dirty only when an enabled barcode format exists.
		if (isNoContent()) {
			return hasBarcodeFormat();
		}
		
	    return super.isAppearanceDirty();
	}
	
	@Override
	public void setFont(PdfFont f) {
		// Read before super.setFont so the comparison uses the size in effect before the change;
		// it is true only when moving between auto size (0) and a fixed size, e.g. 0 to 12 or 10
		// to 0, not 10 to 12.
		boolean fontSwitchAutoManualOrVice = 
				f.getScale() != getDefaultAppearance().getFontSize() && (f.getScale() == 0 || getDefaultAppearance().getFontSize() == 0);
		
		super.setFont(f);

		if (fontSwitchAutoManualOrVice) {
			getTextField().fontModeChanged();
		}
	}

	public boolean isAutoSize() {
		if (getDefaultAppearance().getFontSize() == 0) {
			return true;
		}
		return false;
	}

	public void autoSizeFont(String fvalue) {
		double w = getBounds().getWidth();
		double h = getBounds().getHeight();

		// Widgets turned by 90 or 270 degrees swap width and height.
		if (getRotation() % 180 != 0) {
			w = getBounds().getHeight();
			h = getBounds().getWidth();
		}

		// The upper limit is 62 percent of the height, capped at 12 points for multi-line fields
		// and 42 otherwise; height 30 gives 18.6, so 12 for multi-line and 18.6 for single-line.
		float max = (float) (h * 0.62);
		// limit to 12 points for multi-line fields, 42 otherwise
		if (this.isMultiline()) {
			max = Math.min(12f, max);
		} else {
			max = Math.min(42f, max);
		}

		// A null value returns here without changing the font.
		if (fvalue == null) {
			return;
		}

		if (!getTextField().isMultiline()) {
			PdfFont font = getFont();
			// Single line: the width is measured at the current size and scaled to fill the width
			// less both insets; with w 100, inset 3 and 47 units measured at size 10, scale is 2
			// and the size 20, then kept at least 4 and at most the limit.
			double fontWidth = font.measureCharsWidth(fvalue.toCharArray(), fontContext);
			// we shrink the width of the textBox to accommodate
			// the possible borders
			float scale = (float) ((w - getTextInset() * 2) / fontWidth);
			float pointSize = Math.max(4, scale * font.getScale());
			font = font.deriveFont(Math.min(max, pointSize));
			applyFont(font);
		} else {
			// clear the line breaker.
			lineBreaker.reset();
			// Multi-line: a trailing newline counts as one more line; the estimated height is
			// twice MARGIN_FACTOR times the padding, plus the descent per line, plus the cap
			// height.
			Vector<String> lines = wrapText(fvalue, w - getTextInset() * 2, null);
			int nlines = 0;
			nlines = lines.size();

			if (fvalue.endsWith("\n"))
				nlines++;

			PdfFont font = getFont();
			double textHeight = PageLayout.MARGIN_FACTOR * 2 * getTextField().getPadding(2.0) + font.getDescent() * nlines
					+ font.getCapHeight();

			if (textHeight < h) {
				// Grows by 0.1 while the text is shorter than the box; the size may reach the
				// limit plus 0.1 so the loop can end, and the step back after the loop removes the
				// last increase.
				if (font.getScale() < max) {
					// must increase text size
					// keep increasing font size until we fill area
					while (textHeight < h & font.getScale() <= max) {
						// increase font size by .1
						font = font.deriveFont(Math.min(max + 0.1f, font.getScale() + 0.1f));
						applyFont(font);

						// clear the line breaker.
						lineBreaker.reset();

						lines = wrapText(fvalue, w - getTextInset() * 2, null);
						nlines = lines.size();
						if (fvalue.endsWith("\n"))
							nlines++;
						textHeight = PageLayout.MARGIN_FACTOR * 2 * getTextField().getPadding(2.0)
								+ font.getDescent() * nlines + font.getCapHeight();
					}

					// when we are done reduce size by .1 as the last increase increased size beyond rect.
					font = font.deriveFont(font.getScale() - .1f);
					applyFont(font);

					// clear the line breaker.
					lineBreaker.reset();
				}
			}
			// see if text doesn't fit
			else if (textHeight > h) {
				// Text that is too tall shrinks by 0.1 per step, never below 4, rewrapping each
				// time because the line count depends on the size.
				while (textHeight > h & font.getScale() > 4) {
					font = font.deriveFont(Math.max(4, font.getScale() - .1f));
					applyFont(font);

					// clear the line breaker.
					lineBreaker.reset();

					lines = wrapText(fvalue, w - getTextInset() * 2, null);
					nlines = lines.size();
					if (fvalue.endsWith("\n"))
						nlines++;
					textHeight = PageLayout.MARGIN_FACTOR * 2 * getTextField().getPadding(2.0) + font
							.getDescent() * nlines + font.getCapHeight();
				}

				// clear the line breaker.
				lineBreaker.reset();
			}
		}
	}
	
	@Override
	public String getTypeName() {
		// Returns the localized display name for this widget type.
		return Strings.get("TextField");
	}
}
