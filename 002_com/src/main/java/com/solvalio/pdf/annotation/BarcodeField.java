/*
 * Shows a text form field either as a barcode or as ordinary text. When the model supplies a
 * BarcodeRenderer, paint draws the barcode straight into the field box and text layout is skipped.
 * Otherwise layoutContent may first fit the font size, then rewrites the annotation's normal
 * appearance stream as raw PDF bytes, wraps the value and swaps the text operators inside the
 * widget's marked-content section; paintText draws the same layout through Java2D. wrapTextInto
 * keeps its last result in lastText, lines and lineBreaks, so anything that changes the font or
 * width must clear lastText before wrapping again. measureState is a scratch state shared by all
 * measuring and drawing calls on the font.
 */
package com.solvalio.pdf.annotation;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.form.ContentProvider;
import com.solvalio.pdf.form.widgets.MultilineWidget;
import com.solvalio.pdf.widgets.TextFieldWidget;
import com.solvalio.pdf.form.widgets.WidgetContent;
import com.solvalio.pdf.layout.LayoutSettings;
import com.solvalio.pdf.model.form.BarcodeRenderer;
import com.solvalio.pdf.model.form.ErrorPainter;
import com.solvalio.pdf.model.form.FieldModel;
import com.solvalio.pdf.model.form.TextFieldModel;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfStrings;
import com.solvalio.pdf.util.ByteBuilder;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.util.RotatedBounds;
import com.solvalio.render.content.ContentData;
import com.solvalio.render.content.ContentState;
import com.solvalio.render.content.FormContext;
import com.solvalio.destinations.GraphicsState;
import com.solvalio.destinations.NamedDestinations;
import com.solvalio.render.content.ResourceProvider;
import com.solvalio.font.FontBase;
import com.solvalio.render.font.UnicodeFont;
import com.solvalio.render.font.codec.TextCodec;
import com.solvalio.render.ops.BTOperator;
import com.solvalio.render.ops.ContentOperator;
import com.solvalio.render.ops.ETOperator;
import com.solvalio.render.ops.FontSizeOperator;
import com.solvalio.render.ops.GraphicsRenderer;
import com.solvalio.render.ops.QOperator;
import com.solvalio.render.ops.TfOperator;
import com.solvalio.render.ops.TjOperator;
import com.solvalio.render.ops.intWOperator;
import com.solvalio.render.view.ViewContext;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * A text form field that can also render its value as an encoded barcode.
 */
public class BarcodeField extends FormField implements ContentProvider {
	/**
	 * Filled from the annotation's MaxLen entry on every applyValue call and exposed through the
	 * getter and setter.
	 */
	private int maxLength = 0;
	/**
	 * Scratch graphics state handed to every measureChars and drawChars call on the field font;
	 * wrapTextInto is synchronized partly because it reuses it.
	 */
	private GraphicsState measureState;
	/**
	 * Text that ErrorPainter draws in the field box when the barcode renderer throws.
	 */
	private static String errorMessage = "Error drawing barcode"; //$NON-NLS-1$
	/**
	 * Padding in points, added to the border width for the horizontal inset and scaled by the
	 * model for the top margin.
	 */
	public static final double MARGIN = 2;
	/**
	 * Cache key for wrapTextInto; when the same string comes in again, the stored lines are
	 * returned without measuring. It is not keyed on font or width, so fitFontSize sets it to null
	 * after every size change.
	 */
	private String lastText = null;
	/**
	 * Wrapped lines for lastText, one entry per line, kept parallel to lineBreaks.
	 */
	private Vector lines = new Vector();
	// Each integer indicates whether the line was ended with a hard break
	// (enter) or a soft break (automatic word wrap)
	private Vector lineBreaks = new Vector();
	/**
	 * Stroke passed to drawChars for every glyph run painted in paintText.
	 */
	private static final BasicStroke glyphStroke = new BasicStroke(1.0f);
	/**
	 * A 1,1 scale, which is the identity, so drawChars adds no transform of its own.
	 */
	private static final AffineTransform identityTransform = AffineTransform.getScaleInstance(1, 1);

	public BarcodeField(double a_zoom, FieldModel field) {
		super(a_zoom, field);
		measureState = new GraphicsState();
	}
	
	/**
	 * Horizontal padding on each side of the text: border width plus MARGIN, passed through the
	 * model's computeInset; wrap widths subtract it twice.
	 */
	public double getTextInset() {
		double insets = getBorderWidth() + MARGIN;
		return ((TextFieldModel)model).computeInset(insets);
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int charsMax) {
		this.maxLength = charsMax;
	}

	/**
	 * Constructs the content for the form field.
	 * 
	 * @throws PDFException
	 */
	@Override
	public void layoutContent() throws PDFException {
		// Barcode fields build no text content because paint draws the barcode directly from the
		// field value.
		if (hasEncodedBarcode())
			return;

		// Auto sizing must run first, since both the appearance stream and the wrapping below
		// measure with the current font.
		if (isAutoFontSize())
			fitFontSize();

		if (annotDict != null)
			updateAppearanceStream(annotDict, getModel().getAcroForm().getDefaultResources(), getField().getText());
		
		// At 90 or 270 degrees the text runs along the box height, so that becomes the wrap width.
		double w = getBounds().getWidth();
		if (getRotation() % 180 != 0)
			w = getBounds().getHeight();

		// Wraps to the width net of both insets, e.g. width 100 and inset 3 give 94 points per
		// line.
		Vector text = wrapText(getField().getText(), (w - 2 * getTextInset()));
		writeTextContent(text);
	}
	
	/**
	 * True whenever the model holds a barcode renderer, whatever the value; this single test
	 * switches paint, layoutContent and hasText to barcode mode.
	 */
	private boolean hasEncodedBarcode() {
		if (((TextFieldModel)getModel()).getBarcodeRenderer() != null)
			return true;
		return false;
	}

	@Override
	public void paint(Graphics a_g) {
		if (hasEncodedBarcode()) {
			Graphics2D g = (Graphics2D) a_g;
			BarcodeRenderer renderer = ((TextFieldModel)getModel()).getBarcodeRenderer();
			
			// The rotation is negated here, as in paintText, while layoutContent and
			// updateAppearanceStream pass the positive angle.
			RotatedBounds rotatedBounds = ColorUtil.getRotatedBounds(Math.toRadians(-getRotation()), getBounds());
			
			// convert the size from points to millimeters
			double width = Math.abs(rotatedBounds.size.getX()) / 72.0 * 25.4;
			double height = Math.abs(rotatedBounds.size.getY()) / 72.0 * 25.4;
			
			AffineTransform oldTransform = g.getTransform();
			g.transform(rotatedBounds.transform);

			// The following assumes drawing at 72 PPI
			g.scale( 2.834645669291339, 2.834645669291339 ); // scale to millimeters instead of points
			// Any exception from the renderer, such as for a value it cannot encode, paints the
			// error text in the same millimeter box; the finally block restores the transform so
			// later painting is unaffected.
			try {
				renderer.render(g, width, height, getField().getText());
			} catch (Exception ex) {
				if (Logger.isDebug())
					ex.printStackTrace();
				ErrorPainter.drawError(g, width, height, errorMessage);
			} finally {
				g.setTransform(oldTransform);
			}
		} else if( getContent() != null ) {
			super.paint(a_g);
		}
	}
	
	public boolean isMultiline() {
		return ((TextFieldModel) model).isMultiline();
	}

	public boolean isRichText() {
		return ((TextFieldModel) model).hasRichText();
	}

	/**
	 * Same as wrapTextInto but drops the soft or hard break flags.
	 */
	public Vector wrapText(String a_string2Break, double netSize) {
		return wrapTextInto(a_string2Break, netSize, new Vector());
	}

	/**
	 * Returns one string per line and appends to lineDelimiters one flag per line, 0 for a soft
	 * wrap and 1 for a hard break. Null input or a single-line field returns a one-element list
	 * holding the input unchanged. Example: "ab cd" where only three characters fit gives lines
	 * "ab " and "cd" with flags 0, 0; the space stays at the end of the first line. Synchronized
	 * because it reads and rewrites the shared cache fields.
	 */
	public synchronized Vector wrapTextInto(String a_string2Break, double netSize, Vector lineDelimiters) {
		Vector wrappedText = new Vector();

		if (a_string2Break != null && isMultiline()) {
			// an empty string yields no tokens
			StringTokenizer tokenizer = new StringTokenizer(a_string2Break, " ,\r\n", true);
			// Delimiters are returned as tokens, so an empty string comes back as one empty line
			// and leaves the cache untouched.
			if (!tokenizer.hasMoreTokens()) {
				wrappedText.add(a_string2Break);
				return wrappedText;
			}

			WordReader reader = new WordReader(a_string2Break);
			String word = reader.next();
			if (word == null) {
				wrappedText.add(a_string2Break);
				return wrappedText;
			}
			// On a cache hit the stored lines and flags are added to the caller's vectors, so a
			// caller holding the result cannot alter the cache through them.
			if(ColorUtil.isEqual(lastText, a_string2Break)) {
				lineDelimiters.addAll(lineBreaks);
				wrappedText.addAll(lines);
				return wrappedText;
			}
			// The cache is cleared and refilled in place as lines are produced below.
			lastText = a_string2Break;
			lines.clear();
			lineBreaks.clear();

			StringBuffer lineBuffer = new StringBuffer();
			while (word != null) {
				// Measures the current line with the next word added; if it fits, the word joins
				// the line.
				char[] chars4Measure = (lineBuffer.toString() + word).toCharArray();
				if (getFont().measureChars(chars4Measure, measureState) <= netSize) {
					lineBuffer.append(word);
				} else {
					// The line so far becomes a soft-wrapped line and the word starts the next
					// one, still unmeasured on its own.
					if (lineBuffer.length() > 0) {
						// finished a line
						lineBreaks.add(new Integer(0));
	
						lines.add(lineBuffer.toString());
						lineBuffer = new StringBuffer(word);
					} else {
						// A word wider than netSize on an empty line is cut character by
						// character; the last piece becomes the open line.
						lineBuffer = splitLongWord(word, lines, netSize,
								lineBreaks);
					}
				}

				// Skip forward and see if there's a hard break
				if (reader.getLastDelimiter() == '\n'
						|| reader.getLastDelimiter() == '\r') {
					// Indicate a hard break
					lineBreaks.add(new Integer(1));
					// The line is closed even when empty, so blank lines from consecutive breaks
					// survive; WordReader folds a CR LF pair into one break.
					lines.add(lineBuffer.toString());
					lineBuffer = new StringBuffer();
				} else if (reader.getLastDelimiter() == ' ') {
					// WordReader drops spaces, so they are put back here; commas already stay on
					// the end of their word.
					lineBuffer.append(' ');
				}
				word = reader.next();
			}

			// When the text ends with a line break the buffer is empty here and no extra line is
			// added; fitFontSize counts that line itself.
			if (lineBuffer.length() > 0) {
				// Make sure these last characters will actually fit
				char[] chars = lineBuffer.toString().toCharArray(); 
				// The open line can be a word moved down after a soft wrap that was never measured
				// alone, so it is checked once more before being kept.
				if (getFont().measureChars(chars, measureState) <= netSize) {
					// finished a line
					lineBreaks.add(new Integer(0));

					lines.add(lineBuffer.toString());
				} else {
					lineBuffer = splitLongWord(lineBuffer.toString(), lines, netSize, lineBreaks);

					// finished final line
					if (lineBuffer.length() > 0) {
						lineBreaks.add(new Integer(0));
	
						lines.add(lineBuffer.toString());
					}
				}
			}
			
			lineDelimiters.addAll(lineBreaks);
			wrappedText.addAll(lines);
		} else {
			wrappedText.add(a_string2Break);
		}

		return wrappedText;
	}

	/**
	 * Grows the line one character at a time; when adding a non-space character makes it wider
	 * than netSize, everything before that character is emitted as a soft-wrapped line and the
	 * character starts a new one. Example: "abcdef" where three characters fit emits "abc" and
	 * returns "def" for the caller to continue. A space never forces a break, and if even one
	 * character is too wide each character gets its own line.
	 */
	private StringBuffer splitLongWord(String word, Vector wrappedText, double netSize,
			Vector lineDelimiters) {
  		StringBuffer lineBuffer;
		lineBuffer = new StringBuffer();
		lineBuffer.append(word.charAt(0));
		char[] chars = lineBuffer.toString().toCharArray();
		getFont().measureChars(chars, measureState); // Initialize
		for (int x = 1; x < word.length(); x++) {
			lineBuffer.append(word.charAt(x));
			chars = lineBuffer.toString().toCharArray();
			if (getFont().measureChars(chars, measureState) > netSize && word.charAt(x) != ' ') {
				lineDelimiters.add(new Integer(0));
				wrappedText.add((lineBuffer.substring(0, lineBuffer.length() - 1)));
				lineBuffer = new StringBuffer();
				lineBuffer.append(word.charAt(x));
				chars = lineBuffer.toString().toCharArray();
				// Initialize
				getFont().measureChars(chars, measureState);
			}
		}
		if (lineBuffer.length() > 0)
			return lineBuffer;
		return new StringBuffer();
	}

	@Override
	public JComponent createComponent(Point2D a_highlightStart,
			ViewContext a_viewContext) {
		// Multiline fields get the multiline editor, all others the single-line one.
		if (isMultiline())
			return new MultilineWidget(this, a_highlightStart, a_viewContext);
		return new TextFieldWidget(this, a_highlightStart, a_viewContext);
	}

	/**
	 * Comb layout needs the comb flag, a positive count and a single-line field; the positive
	 * count also keeps getCombWidth from dividing by zero.
	 */
	public boolean hasCombs() {
		if (getField().isComb() && getField().getCombCount() > 0
				&& !getField().isMultiline())
			return true;
		return false;
	}

	public boolean isJustified() {
		return getField().isJustified();
	}

	/**
	 * Rebuilds the text between the BMC and EMC markers of the widget content: the old operators
	 * there are removed and a new BT, font, size, clip, text, ET, Q sequence is inserted right
	 * after the BMC marker.
	 */
	private void writeTextContent(Vector a_text) {
		WidgetContent content = getContent();
		if (content != null) {
			Vector stream = ((ContentData) content.getData()).getOperators();
			if (stream == null)
				stream = new Vector();

			Hashtable markerIndices = parseMarkers(stream);
			int bmcIndex = ColorUtil.toInt(markerIndices.get("bmcIndex")); //$NON-NLS-1$
			int emcIndex = ColorUtil.toInt(markerIndices.get("emcIndex")); //$NON-NLS-1$

			ContentState pdfState = (ContentState) markerIndices.get("pdfState"); //$NON-NLS-1$
			// The translations below are applied to a clone, not to the state parseMarkers
			// returned.
			ContentState newState = (ContentState) pdfState.clone();

			// Removing at bmcIndex + 1 repeatedly deletes everything strictly between the markers,
			// e.g. BMC at 2 and EMC at 6 removes three operators and leaves EMC at 3.
			for (int x = bmcIndex + 1; x < emcIndex; x++) {
				stream.remove(bmcIndex + 1);
			}

			Vector newOps = new Vector();
			FontBase font = getFont();
			
			newState.setFont(font);
			newOps.add(new BTOperator());

			newOps.add(new TfOperator(getModel().getDefaultAppearance().getFontName()));
			newOps.add(new FontSizeOperator(getModel().getDefaultAppearance().getSize()));

			double width = getBounds().getWidth();
			double height = getBounds().getHeight();
			// The clip uses the unrotated box at the origin; rotation is applied to the text state
			// afterwards.
			GeneralPath clip = new GeneralPath(new Rectangle2D.Double(0, 0, width, height));
			newOps.add(new intWOperator(clip, "W")); //$NON-NLS-1$

			// Handle rotation
			RotatedBounds rotatedBounds = null;
			// Any rotation other than a multiple of 360 swaps in the rotated size and folds the
			// rotation into the text state.
			if (getRotation() % 360 != 0) {
				rotatedBounds = ColorUtil.getRotatedBounds(Math.toRadians(getRotation()), getBounds());
				
				width = Math.abs(rotatedBounds.size.getX());
				height = Math.abs(rotatedBounds.size.getY());
				newState.concatenate(rotatedBounds.transform);
			}
			
			if(a_text != null && a_text.size() > 0) {
				if(!isMultiline()) {
					String text = (String)a_text.get(0);
					
					if(text != null) {
						double yOffset = computeBaseline(font, height);
	
						// Each byte goes into its own cell: move in by the offset that centers it,
						// draw, then move the rest of the cell. Example: width 100 with 5 combs
						// gives 20 point cells; a glyph 8 points wide moves 6, draws, then moves
						// 14.
						if (hasCombs()) {
							newState.translate(0, yOffset);
							double width4Comb = getCombWidth();
							byte[] token = font.toBytes(text, false);
							for (int x = 0; x < token.length; x++) {
								double offset = computeTextOffset(text.substring(x, x + 1), getFont(), width4Comb, 0);
								newState.translate(offset, 0);
								// Masking with 0xff keeps bytes above 127 from turning into
								// negative chars.
								newOps.add(new TjOperator(new char[] { (char) (token[x] & 0xff) }, newState));
								newState.translate(width4Comb - offset, 0);
							}
						} else {
							char[] chars2Draw = encodeText(text, font);
							
							double xOffset = computeTextOffset(text, font, width, getAlignment());

							newState.translate(xOffset, yOffset);
							if (chars2Draw != null)
								newOps.add(new TjOperator(chars2Draw, newState));
						}
					}
				} else {
					newOps.addAll(buildLineOperators(a_text, getFont(), getBounds(), newState));
				}
			}
			
			newOps.add(new ETOperator());
			newOps.add(new QOperator());
			// The new operators go right after BMC, so they sit before the EMC that the removal
			// loop left in place.
			ColorUtil.insertAll(stream, newOps, bmcIndex + 1);
		}
	}

	/**
	 * Updates the appearance stream.
	 * 
	 * @throws PDFException
	 */
	private void updateAppearanceStream(PdfDictionary a_annot, PdfDictionary a_resources, String a_text)
			throws PDFException {
		// Ensures an /AP dictionary with a normal /N appearance. A missing /N is created as a new
		// form stream; an existing one has its /Tx marked section replaced and the rest of its
		// bytes kept.
		if (a_annot == null)
			return;

		PdfDictionary apDict = (PdfDictionary) a_annot.get("AP"); //$NON-NLS-1$
		if (apDict == null) {
			apDict = new PdfDictionary();
			a_annot.put("AP", apDict); //$NON-NLS-1$
		}

		PdfObject appStream = apDict.get("N"); //$NON-NLS-1$
		RotatedBounds rotatedBounds = ColorUtil.getRotatedBounds(Math.toRadians(getRotation()), getBounds());

		if (appStream == null) {
			PdfStream newStream = new PdfStream();

			PdfArray arBox = new PdfArray();
			arBox.add(new PdfNumber(0.0));
			arBox.add(new PdfNumber(0.0));
			// Absolute values because the rotated size can come back negative.
			arBox.add(new PdfNumber(Math.abs(rotatedBounds.size.getX())));
			arBox.add(new PdfNumber(Math.abs(rotatedBounds.size.getY())));
			newStream.put("BBox", arBox); //$NON-NLS-1$
			
			// PDF lists a form matrix as a b c d e f, which match scaleX, shearY, shearX, scaleY,
			// translateX, translateY of the AffineTransform.
			if (getRotation() != 0) {
				PdfArray matrix = new PdfArray();
				matrix.add(new PdfNumber(rotatedBounds.transform.getScaleX()));
				matrix.add(new PdfNumber(rotatedBounds.transform.getShearY()));
				matrix.add(new PdfNumber(rotatedBounds.transform.getShearX()));
				matrix.add(new PdfNumber(rotatedBounds.transform.getScaleY()));
				matrix.add(new PdfNumber(rotatedBounds.transform.getTranslateX()));
				matrix.add(new PdfNumber(rotatedBounds.transform.getTranslateY()));
				newStream.put("Matrix", matrix); //$NON-NLS-1$
			}
			
			if (a_resources != null)
				newStream.put("Resources", a_resources.copy()); //$NON-NLS-1$
			else {
				// Without default resources, a single Type1 font with WinAnsiEncoding is
				// registered under the DA resource name, so the Tf operator in the content has a
				// font to resolve.
				PdfDictionary font = new PdfDictionary();
				font.put("Type", new PdfName("Font")); //$NON-NLS-1$ //$NON-NLS-2$
				font.put("Subtype", new PdfName("Type1")); //$NON-NLS-1$ //$NON-NLS-2$
				font.put("Name", new PdfName(getModel().getDefaultAppearance().getResourceName())); //$NON-NLS-1$
				font.put("BaseFont", new PdfName(getFont().getBaseFontName())); //$NON-NLS-1$
				font.put("Encoding", new PdfName("WinAnsiEncoding")); //$NON-NLS-1$ //$NON-NLS-2$
	
				PdfDictionary fonts = new PdfDictionary();
				fonts.setEntry(getModel().getDefaultAppearance().getResourceName(), font);
	
				PdfDictionary resources = new PdfDictionary();
				resources.put("Font", fonts); //$NON-NLS-1$
				newStream.put("Resources", resources); //$NON-NLS-1$
			}

			newStream.setDeflatedData(buildContentStream(a_text, 
					Math.abs(rotatedBounds.size.getX()), 
					Math.abs(rotatedBounds.size.getY())));
			apDict.put("N", newStream); //$NON-NLS-1$
		} else if (appStream != null && appStream instanceof PdfStream) {
			byte[] streamData = ((PdfStream) appStream).getDecodedBytes();

			applyResources((PdfStream) appStream, a_resources);

			// ISO-8859-1 maps every byte to exactly one char, so the indexes found in this string
			// are byte offsets into streamData.
			String data = new String(streamData, StandardCharsets.ISO_8859_1);
			int tx = data.indexOf("/Tx"); //$NON-NLS-1$
			int emc = data.lastIndexOf("EMC"); //$NON-NLS-1$

			ByteBuilder builder = new ByteBuilder(512);
			// With no /Tx section, the new section is appended after the old content, separated by
			// a space.
			if (tx < 0) {
				builder.append(streamData);
				builder.append((byte) 0x20);
				builder.append(buildContentStream(a_text, Math.abs(rotatedBounds.size.getX()), Math.abs(rotatedBounds.size.getY())));
			} else {
				// Keeps the bytes before the first /Tx, puts the new section in place of
				// everything up to the last EMC, then keeps what follows; emc + 3 skips the
				// letters of EMC. Without an EMC, everything after /Tx is dropped.
				builder.append(Arrays.copyOfRange(streamData, 0, tx));
				builder.append(buildContentStream(a_text, Math.abs(rotatedBounds.size.getX()), Math.abs(rotatedBounds.size.getY())));
				
				if (emc != -1)
					builder.append(Arrays.copyOfRange(streamData, emc + 3, streamData.length));
			}
			((PdfStream) appStream).setDeflatedData(builder.toByteArray());
		}
	}

	/**
	 * Writes /Tx BMC q, a clip rectangle of the given size (re W n clips without painting), BT,
	 * the font operator, the text, and ET Q EMC, encoding every piece through TextCodec.
	 */
	private byte[] buildContentStream(String a_text, double width, double height) {
		ByteBuilder builder = new ByteBuilder(256); 
		builder.append(TextCodec.encode("/Tx BMC q ")); //$NON-NLS-1$
		
		builder.append(TextCodec.encode("0 0 " +width+ " " +height + " re W n")); //$NON-NLS-1$ //$NON-NLS-2$
		
		builder.append(TextCodec.encode("\nBT\n")); //$NON-NLS-1$
		
		String fontOp = getFontOperator();
		if(fontOp != null) {
			// A DA size of 0 would write a zero-size font, so the font's actual size is applied
			// first and the operator is read again.
			if(model.getDefaultAppearance().getFontSize() == 0)
			{
				applyFontSize(getFont().getSize());
				fontOp = getFontOperator();
			}
			builder.append(TextCodec.encode(fontOp));
		}
		
		// For an empty value the section still sets up the clip and the font but shows no text.
		if(! ColorUtil.isEmpty(a_text)) {

			FontBase font = getFont();
			if(!isMultiline()) {
				double xOffset = computeTextOffset(a_text, font, width, getAlignment());
				double yOffset = computeBaseline(font, height);
				
				// The first Td sets the baseline; each later Td is relative, moving to the cell
				// center, then through the rest of the cell, using the same cell arithmetic as
				// writeTextContent.
				if (hasCombs()) {
					builder.append(TextCodec.encode("\n" + numberFormat.format(0L) + " "  //$NON-NLS-1$ //$NON-NLS-2$
							+ numberFormat.format(yOffset) + " Td")); //$NON-NLS-1$
	
					double width4Comb = getCombWidth();
					byte[] token = font.toBytes(a_text, false);
					for (int x = 0; x < token.length; x++) {
						double offset = computeTextOffset(a_text.substring(x, x + 1), getFont(), width4Comb, 0);
						builder.append(TextCodec.encode("\n" + numberFormat.format(offset) + " " //$NON-NLS-1$ //$NON-NLS-2$
								+ numberFormat.format(0L) + " Td")); //$NON-NLS-1$
						builder.append(TextCodec.encode("\n(")); //$NON-NLS-1$
						// Bytes that PDF string syntax reserves get a backslash before them.
						if (PdfStrings.needsEscape(token[x]))
							builder.append((byte) '\\');
						builder.append(token[x]);
						builder.append(TextCodec.encode(") Tj")); //$NON-NLS-1$
						builder.append(TextCodec.encode("\n" + numberFormat.format(width4Comb - offset) + " " //$NON-NLS-1$ //$NON-NLS-2$
								+ numberFormat.format(0L) + " Td")); //$NON-NLS-1$
					}
				}
				else {
					builder.append(TextCodec.encode("\n" + numberFormat.format(xOffset) + " " + numberFormat.format(yOffset) + " Td")); //$NON-NLS-1$ //$NON-NLS-2$
					builder.append(TextCodec.encode("\n(")); //$NON-NLS-1$
					builder.append(PdfStrings.escapeBytes(font.toBytes(a_text, false), false, false));
					builder.append(TextCodec.encode(") Tj")); //$NON-NLS-1$
				}
					
			} else {
				builder.append(buildMultilineText(a_text, font, width, height));
			}
		}
		
		builder.append(TextCodec.encode("\nET \nQ EMC\n")); //$NON-NLS-1$
		
		return builder.toByteArray();
	}

	/**
	 * The first line starts at height minus the scaled margin and line height; each later line
	 * moves down by the leading. The state moves are relative, so each line shifts by the
	 * difference between its alignment offset and the previous one, e.g. offsets 10 then 25 give a
	 * move of 15.
	 */
	private Vector buildLineOperators(Vector a_text, FontBase a_font, Rectangle2D a_bounds, ContentState a_state) {
		Vector ops = new Vector();
		
		double fontLead = getField().getLeading(a_font.getLineHeight());
		double margin = getField().scale(MARGIN);
		
		FontBase font = getFont();
		
		double width = a_bounds.getWidth();
		double height = a_bounds.getHeight();

		// At 90 or 270 degrees the box's width and height trade places for layout.
		if (getRotation() % 180 != 0) {
			width = a_bounds.getHeight();
			height = a_bounds.getWidth();
		}
		
		if(a_text != null && a_text.size() > 0) {
			
			String text = (String)a_text.get(0);
			double offset = computeTextOffset(text, a_font, width, getAlignment());
			a_state.translate(offset, height - margin - a_font.getLineHeight());
			
			char[] chars2Draw = encodeText(text, font);
			if (chars2Draw != null)
				ops.add(new TjOperator(chars2Draw, a_state));
			
			double prevOff = offset;
			for(int l = 1; l < a_text.size(); l++) {
				String toDraw = (String) a_text.get(l);
				offset = computeTextOffset(toDraw, a_font, width, getAlignment());
				offset -= prevOff;
				prevOff += offset;
				
				a_state.translate(offset, -fontLead);
				chars2Draw = encodeText(toDraw, font);
				if (chars2Draw != null)
					ops.add(new TjOperator(chars2Draw, a_state));
			}
		}
		return ops;
	}

	/**
	 * Null or empty text yields an empty array. If the font cannot encode the text and is a
	 * UnicodeFont, its unicode mode is switched off and the raw chars are used; for any other font
	 * the result is null, and callers then emit no Tj.
	 */
	private char[] encodeText(String a_text, FontBase a_font) {
		if(a_text == null || a_text.length() == 0)
			return new char[] {};
		byte[] encoding = a_font.toBytes(a_text, true);
		char[] chars = null;
		if(encoding == null) {
			if(a_font instanceof UnicodeFont) {
				 ((UnicodeFont)a_font).setUnicode(false);
				chars = a_text.toCharArray();
			}
		} else {
			chars = PdfStrings.bytesToChars(encoding);
		}
		return chars;
	}

	/**
	 * Wraps the value to the width net of both insets, places the first line with Td and sets TL
	 * to the leading, then shows each later line with the ' operator, which moves down by TL. Each
	 * ' is preceded by a Td that moves only by the change in x offset from the line before.
	 */
	private byte[] buildMultilineText(String a_text, FontBase a_font, double a_width, double a_height) {
		ByteBuilder builder = new ByteBuilder(256);
		
		Vector lines = wrapText(a_text, a_width - getTextInset() * 2);
		double yOffset = getField().getLeading(a_font.getLineHeight());
		double margin = getField().scale(MARGIN);

		if(lines != null && lines.size() > 0) {
			
			String text = (String)lines.get(0);
			
			double xOffset = computeTextOffset(text, a_font, a_width, getAlignment());
			builder.append(TextCodec.encode( "\n " //$NON-NLS-1$
					+ numberFormat.format(xOffset) + " " + numberFormat.format(a_height - margin - yOffset) + " Td" )); //$NON-NLS-1$ //$NON-NLS-2$
			
			builder.append(TextCodec.encode("\n " + yOffset + " TL" )); //$NON-NLS-1$ //$NON-NLS-2$
			builder.append(TextCodec.encode("\n(")); //$NON-NLS-1$
			builder.append(PdfStrings.escapeBytes(a_font.toBytes(text, false), false, false));
			builder.append(TextCodec.encode(") Tj")); //$NON-NLS-1$
	
			double prevOff = xOffset;
			for(int l = 1; l < lines.size(); l++) {
				text = (String)lines.get(l);
				xOffset = computeTextOffset(text, a_font, a_width, getAlignment());
	
				xOffset-= prevOff;
				prevOff += xOffset;
				builder.append(TextCodec.encode("\n " + numberFormat.format(xOffset) + " 0.0" + " Td")); //$NON-NLS-1$ //$NON-NLS-2$
				builder.append(TextCodec.encode("\n(")); //$NON-NLS-1$
				builder.append(PdfStrings.escapeBytes(a_font.toBytes(text, false), false, false));
				builder.append(TextCodec.encode(") '")); //$NON-NLS-1$
			}
		}	
		return builder.toByteArray();	
	}

	/**
	 * Width of one comb cell, e.g. 120 points across 6 combs gives 20; 0 for fields without combs.
	 */
	public double getCombWidth() {
		if (!hasCombs())
			return 0;

		return getBounds().getWidth() / getField().getCombCount();
	}

	private double computeTextOffset(String widget_value, FontBase a_font, double width, int horAligment) {
		// Measured with a fresh GraphicsState, so the shared measureState is not touched here.
		double textWidth = a_font.measureChars(ColorUtil.nonNull(widget_value).toCharArray(), new GraphicsState());

		// 4 aligns right, 0 centers, anything else aligns left
		if (horAligment == 4) {
			// Example: width 100, text 40 and inset 3 put the text at 57; centering the same text
			// gives 30 and ignores the inset.
			return width - textWidth - getTextInset();
		} else if (horAligment == 0) {
			return (width - textWidth) / 2;
		} else {
			double margin = getTextInset();
			// A single-line value wider than the space between the insets starts closer to the
			// edge, at twice the border width.
			if (width - 2 * margin < textWidth && !isMultiline())
				margin = getBorderWidth() * 2;
			return margin;
		}
	}

	/**
	 * Gives the baseline height above the bottom of the box, in PDF coordinates where y grows
	 * upward.
	 */
	private double computeBaseline(FontBase a_font, double height) {
		int vertAlignment = ((TextFieldModel) model).getAlignment(0);

		// 3 is bottom, 1 is top, anything else is centered
		if (vertAlignment == 3)
			return a_font.getDescent();
		else if (vertAlignment == 1)
			return height - ((TextFieldModel) model).scale(MARGIN) - a_font.getAscent();
		else
			return (height - a_font.getAscent() + a_font.getDescent()) / 2;
	}
	
	public TextFieldModel getField() {
		return (TextFieldModel) model;
	}

	/**
	 * Text is passed through the font's byte encoding first, so the width matches the glyphs that
	 * will actually be drawn.
	 */
	public double measureText(String text) {
		char[] chars = PdfStrings.bytesToChars(getFont().toBytes(text, false));
		return getFont().measureChars(chars, measureState);
	}
	
	public double measureChar(char ch) {
		byte[]bytes = getFont().toBytes(Character.toString(ch), false);
		char[] chars = PdfStrings.bytesToChars(bytes);
		return getFont().measureChars(chars, measureState);
	}

	/**
	 * Paints, through Java2D, only the content operators before the BMC marker, the part that
	 * surrounds the text section; without a marker it paints them all.
	 */
	public void paintMarkedContent(Graphics2D g2d){
		WidgetContent content = getContent();
		if (content == null)
			return;
		
		ContentData contentData = (ContentData) content.getData();
		Vector stream = contentData.getOperators();
		
		Hashtable markerIndices = parseMarkers(stream);
		int bmcIndex = ColorUtil.toInt(markerIndices.get("bmcIndex")); //$NON-NLS-1$
		
		if (bmcIndex == -1)
			bmcIndex = stream.size();
		
		Rectangle2D bbox = contentData.getBounds();
		Rectangle2D bounds = getBounds();
		
		// A zero-width or zero-height bounding box would mean dividing by zero in the scale below,
		// so nothing is drawn.
		if(Math.abs(bbox.getMinX() - bbox.getMaxX()) < 1e-16 || Math.abs(bbox.getMinY() - bbox.getMaxY()) < 1e-16)
			return;
		
		AffineTransform old = g2d.getTransform();
		
		// Flips y around the box height so the upward PDF coordinates of the content draw upright.
		g2d.transform(new AffineTransform(1, 0, 0, -1, 0, bounds.getHeight()));
		// Stretches the content box onto the field box, e.g. a bbox 100 wide on a field 200 wide
		// scales x by 2; the signs of both differences cancel.
		g2d.scale( (bounds.getMinX() - bounds.getMaxX()) / (bbox.getMinX() - bbox.getMaxX()), 
					(bounds.getMinY() - bounds.getMaxY()) / (bbox.getMinY() - bbox.getMaxY()) );
		g2d.translate(-bbox.getX(), -bbox.getY());
		
		GraphicsRenderer a_g = new GraphicsRenderer(g2d);
		for (int x = 0; x < bmcIndex ; x++) {
			ContentOperator ev = (ContentOperator) stream.elementAt(x);
			ev.render(a_g);
		}
		
		g2d.setTransform(old);
	}
	
	/**
	 * Draws the value directly with Java2D in y-down coordinates, following the same alignment and
	 * comb rules as the content stream; each branch translates to its baseline and then flips y so
	 * glyphs draw upright.
	 */
	public void paintText(Graphics2D g2d){
		String text = getField().getText();
		if (text == null || text.length() == 0)
			return;

		double width = getBounds().getWidth();
		double height = getBounds().getHeight();

		FontBase font = getFont();
		AffineTransform oldTransform = g2d.getTransform();
		// Handle rotation
		RotatedBounds rotatedBounds = null;			
		if (getRotation() % 360 != 0) {
			rotatedBounds = ColorUtil.getRotatedBounds(Math.toRadians(-getRotation()), getBounds());
			
			width = Math.abs(rotatedBounds.size.getX());
			height = Math.abs(rotatedBounds.size.getY());
			g2d.transform(rotatedBounds.transform);
		}
		
		double xOffset, yOffset;
		xOffset = computeTextOffset(text, font, width, getAlignment());
		// In y-down space the baseline sits at (height + ascent - descent) / 2 from the top, which
		// centers the glyph box vertically.
		yOffset = (height + font.getAscent() - font.getDescent()) / 2;

		if (hasCombs()) {
			g2d.translate(0, yOffset);
			// Just compensate for PDF cartesian
			g2d.scale(1, -1); 
			double width4Comb = getCombWidth();
			byte[] token = font.toBytes(text, false);
			for (int x = 0; x < text.length(); x++) {
				double offset = computeTextOffset(text.substring(x, x + 1), font, width4Comb, 0);

				g2d.translate(offset, 0);
				font.drawChars(new char[] { (char) (token[x] & 0xFF) }, new GraphicsRenderer(g2d), 
						measureState, glyphStroke, identityTransform);
				g2d.translate(width4Comb - offset, 0);
			}
		} else if (isMultiline()) {
			// The first line's baseline is the scaled margin plus one line height below the top.
			g2d.translate(0, getField().scale(MARGIN) + font.getLineHeight());
			// Just compensate for PDF cartesian
			g2d.scale(1, -1); 

			double iWidth = getBounds().getWidth();
			if (getRotation() % 180 != 0)
				iWidth = getBounds().getHeight();

			Vector lines = wrapText(getField().getText(), (iWidth - 2 * getTextInset()));

			for (int i = 0; i < lines.size(); i++) {
				xOffset = computeTextOffset(ColorUtil.asString(lines.get(i)), font, width,
						getAlignment());

				g2d.translate(xOffset, 0);

				char[] chars2Draw = PdfStrings.bytesToChars(font.toBytes((String) lines.get(i), false));
				
				font.drawChars(chars2Draw, new GraphicsRenderer(g2d), measureState, glyphStroke, identityTransform);
				// Undoes the line's x offset and, in the flipped space, moves one line height down
				// the screen.
				g2d.translate(-xOffset, -font.getLineHeight());
			}
		} else {
			g2d.translate(xOffset, yOffset);
			// Just compensate for PDF cartesian
			g2d.scale(1, -1); 

			char[] chars2Draw = PdfStrings.bytesToChars(font.toBytes(text, false));
			font.drawChars(chars2Draw, new GraphicsRenderer(g2d), measureState, glyphStroke, identityTransform);
		}
		g2d.setTransform(oldTransform);
	}
	
	@Override
	protected void applyValue(PdfDictionary a_annot, FormContext a_formContext,
			ResourceProvider a_resourceProvider, NamedDestinations a_namedDestinations, double scale)
			throws PDFException {
		// MaxLen is read again on every call; with no resource provider, resources stays null and
		// a newly built stream gets the fallback font dictionary.
		maxLength = ColorUtil.toInt(a_annot.get("MaxLen")); //$NON-NLS-1$
		PdfDictionary resources = null;
		if (a_resourceProvider != null)
			resources = a_resourceProvider.buildResources(null, false);
		PdfDictionary apDict = (PdfDictionary) a_annot.get("AP"); //$NON-NLS-1$

		// An empty value always rebuilds the stream; otherwise only when it is missing or appearances are needed
		if (ColorUtil.isEmpty(((TextFieldModel) getModel()).getText()))
			updateAppearanceStream(a_annot, resources, ""); //$NON-NLS-1$
		else {
			if (apDict == null || getModel().getAcroForm().isNeedAppearances())
				updateAppearanceStream(a_annot, resources, ((TextFieldModel) getModel()).getText());
		}
	}
	
	public double getLineSpacing() {
		return getFont().getLineHeight();
	}
	
	@Override
	public boolean hasText() {
		// A barcode field counts as having text even when its value is empty.
		if (hasEncodedBarcode())
			return true;
		return super.hasText();
	}
	
	/**
	 * A DA font size of 0 means the size is chosen automatically by fitFontSize.
	 */
	public boolean isAutoFontSize() {
		if (getModel().getDefaultAppearance().getFontSize() == 0)
			return true;
		return false;
	}
	
	public void fitFontSize() {
		double width = getBounds().getWidth();
		double height = getBounds().getHeight();
		
		if (getRotation() % 180 != 0) {
			width = getBounds().getHeight();
			height = getBounds().getWidth();
		}
		
		// minSize below is then the upper limit for the size: the smaller of this value and 12 for
		// multiline, or 42 for single-line fields.
		float maxSize = (float) (height * .62);
		float minSize;
		if (isMultiline())
			minSize = Math.min(12, maxSize);
		else
			minSize = Math.min(42, maxSize);
		
		String text = getField().getText();
		if (text == null)
			return;
		
		if (!getField().isMultiline()) {
			FontBase font = getFont();

			char[] chars = text.toCharArray();
			// Scales the font so the text fills the net width, e.g. net width 94 and a measured
			// width of 47 at size 10 give 20.
			float newSize = (float) ((width - (2 * getTextInset())) / font.measureChars(chars, measureState)) * font.getSize();
			
			// Clamped between 4 and the cap, e.g. a box 20 high caps sizes at 12.4.
			newSize = Math.min(minSize, Math.max(4.0f, newSize));
			
			setFont(font.withSize(newSize));
		} else {
			// Calculate necessary size
			lastText = null;
			Vector lines = wrapText(text, (width - (2 * getTextInset())));
			int numLines = lines.size();

			if (text.endsWith("\n")) //$NON-NLS-1$
				numLines++;

			FontBase font = getFont();

			// Needed height: the margin on top and bottom times LayoutSettings.marginFactor, one
			// line height per line, and the descent; a trailing line break counts as one more
			// line.
			double calcHeight = (2 * LayoutSettings.marginFactor * getField().scale(MARGIN)) + (font.getLineHeight() * numLines) + font.getDescent();

			if (calcHeight < height) // room to grow
			{
				if (font.getSize() < minSize) {
					// Grows in 0.1 steps, never past the cap plus 0.1, until the text fills the
					// box or passes the cap.
					while (calcHeight < height && font.getSize() <= minSize) {
						font = font.withSize(Math.min(minSize+ 0.1f, font.getSize() + 0.1f));
						setFont(font);
						lastText = null;
						lines = wrapText(text, (width - (2 * getTextInset())));
						numLines = lines.size();

						if (text.endsWith("\n")) //$NON-NLS-1$
							numLines++;

						calcHeight = (2 * LayoutSettings.marginFactor * getField().scale(MARGIN)) + (font.getLineHeight() * numLines)
								+ font.getDescent();
					}
					// The last step either overfilled the box or passed the cap, so the size is
					// stepped back by 0.1.
					setFont(font.withSize(font.getSize() - 0.1f));
					lastText = null;
				}

			} else if (calcHeight > height) // reduce
			{
				// Shrinks in 0.1 steps until the text fits or the size reaches 4.
				while (calcHeight > height && font.getSize() > 4) {
					font = font.withSize(Math.max(4.0f, font.getSize() - 0.1f));
					setFont(font);
					lastText = null;
					lines = wrapText(text, (width - (2 * getTextInset())));
					numLines = lines.size();

					if (text.endsWith("\n")) //$NON-NLS-1$
						numLines++;

					calcHeight = (2 * LayoutSettings.marginFactor * getField().scale(MARGIN)) + (font.getLineHeight() * numLines) 
							+ font.getDescent();
				}
				lastText = null;
			}
		}
	}

	/**
	 * Splits a string at spaces, commas, CR and LF and records which delimiter ended each word.
	 * Spaces and breaks are dropped from the word, a comma stays on the end of it, and CR LF
	 * counts as one break. Example: "a, b\r\nc" gives "a," then "" (the space) then "b" with a
	 * break then "c" with delimiter 0.
	 */
	private static class WordReader {
		private int marker;
		private String s;
		private char lastChar;

		public WordReader(String a_s) {
			s = a_s;
		}

		/**
		 * Returns null only once the whole string has been read; two delimiters in a row give an
		 * empty word.
		 */
		public String next() {
			if (marker >= s.length())
				return null;

			StringBuffer word = new StringBuffer();
			while (marker < s.length()) {
				char c = s.charAt(marker++);
				if (c == '\n') {
					lastChar = c;
					return word.toString();
				} else if (c == '\r') {
					// skip over any line feed
					if (marker < s.length() && s.charAt(marker) == '\n')
						marker++;
					// Indicate some kind of break
					lastChar = '\n';
					return word.toString();
				} else if (c == ' ') {
					lastChar = c;
					return word.toString();
				} else if (c == ',') {
					word.append(c);
					lastChar = c;
					return word.toString();
				} else {
					word.append(c);
				}
			}
			// 0 marks a word that ended at the end of the string rather than at a delimiter.
			lastChar = 0;
			return word.toString();
		}

		public char getLastDelimiter() {
			return lastChar;
		}
	}
}
