package com.solvalio.pdf.annotation.line;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.Editable;
import com.solvalio.pdf.annotation.textedit.ContentWidget;
import com.solvalio.pdf.annotation.textedit.TextAreaEditor;
import com.solvalio.pdf.annotation.textedit.TextFieldEditor;
import com.solvalio.pdf.form.model.BarcodeEncoder;
import com.solvalio.pdf.form.model.BarcodePainter;
import com.solvalio.pdf.form.model.BarcodeProperties;
import com.solvalio.pdf.form.model.FieldModel;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.util.ByteBuilder;
import com.solvalio.pdf.util.PdfText;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.util.RotatedBounds;
import com.solvalio.render.event.EventContext;
import com.solvalio.render.font.FontMetrics;
import com.solvalio.render.font.Type1FontMetrics;
import com.solvalio.render.ops.DrawOp;
import com.solvalio.render.ops.EndTextOp;
import com.solvalio.render.ops.GraphicsAdapter;
import com.solvalio.render.ops.PathOp;
import com.solvalio.render.ops.RestoreStateOp;
import com.solvalio.render.ops.SaveStateOp;
import com.solvalio.render.ops.SetFontOp;
import com.solvalio.render.ops.SetLeadingOp;
import com.solvalio.render.ops.ShowTextOp;
import com.solvalio.render.page.ContentStream;
import com.solvalio.render.page.FieldContext;
import com.solvalio.render.page.FontState;
import com.solvalio.render.page.GraphicsState;
import com.solvalio.render.page.RenderContext;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;

public class BarcodeField extends FormField implements Editable
{
	/***
	 * Uses the MaxLen property meant for text fields for barcode fields.
	 */
	private int maxLen = 0;

	/***
	 * The font state used to determine text sizes.
	 */
	private FontState fontState = new FontState();

	/***
	 * Drawing the barcode can throw exceptions. This is the text written to the barcode if that occurs.
	 */
	private static String errorText = "Error drawing barcode";

	/**
	 * Used to pad the top, bottom, left and right margins of the barcode field.
	 */
	public static final double MARGIN_FACTOR = 2;


	/**
	 * Immutable stroke used for drawing generic text paths.
	 */
	private static final BasicStroke STROKE = new BasicStroke(1);


	/***
	 * Immutable transform used for drawing generic text paths.
	 */
	private static final AffineTransform IDENTITY = AffineTransform.getScaleInstance(1, 1);


	/***
	 * Construct a barcode field.
	 */
	public BarcodeField(double alc, FieldModel fieldModel) {
		super(alc, fieldModel);
	}

	//-------------------------------------------------------//
	// The inset is scaled by the barcode field model itself.
	//-------------------------------------------------------//
	public double getInset() {
		// The field's text inset plus 2, scaled by the model; a text inset of 1 gives 3 before
		// scaling.
		double actualInset = getTextInset() + MARGIN_FACTOR;
		return ((BarcodeProperties)fieldModel).scaleInset(actualInset);
	}

	/***
	 * @return the value read from the field's "MaxLen" entry.
	 */
	public int getMaxLen() {
		return maxLen;
	}

	public void setMaxLen(int maxLen) {
		this.maxLen = maxLen;
	}

	/**
	 * The value is written twice: into the appearance dictionary and into the operators of the
	 * parsed content stream.
	 */
	public void layoutText() throws PDFException {
		if (widgetDict != null)
			updateAppearance(widgetDict, getModel().getForm().getDefaultResources(), getProperties().getValue());
		// Rewrite the text operators of the existing content stream.
		Vector vWrappedText = wrapText(getProperties().getValue(), getRect().getWidth() - 2. * getInset());
		writeContent(vWrappedText);
	}//layoutText()

	/***
	 * Paints the barcode through its encoder, or the appearance stream when there is no encoder.
	 */
	public void paint(Graphics g, boolean bIsPrinting) {

		// With an encoder the barcode is drawn directly and the appearance stream is not painted.
		if (((BarcodeProperties)getModel()).getEncoder() != null) {
			Graphics2D g2d = (Graphics2D)g;

			BarcodeEncoder encoder = ((BarcodeProperties)getModel()).getEncoder();
			//-------------------------------------------------------//
			// convert the widget size to a length in millimeters.
			// 72 points == 1 inch == 25.4 millimeters
			//-------------------------------------------------------//
			double dWidthMM = getRect().getWidth( ) / 72.0 * 25.4;
			double dHeightMM = getRect().getHeight( ) / 72.0 * 25.4;
			//-------------------------------------------------------//
			// Encoders expect a millimeter graphics context.
			//-------------------------------------------------------//
			AffineTransform saveTransform = g2d.getTransform( );
			// Encoders draw in millimetres, so the page space is scaled by 72 / 25.4 =
			// 2.834645669291339 points per millimetre; the width and height passed below must be
			// in millimetres to match.
			g2d.scale(2.834645669291339, 2.834645669291339);
			try {
				encoder.draw(g2d, dWidthMM, dHeightMM, getProperties().getValue());
			} catch (Exception ex) {
				//-------------------------------------------------------//
				// Dump the exception if we're in debug mode.
				//-------------------------------------------------------//
				if (Logger.isDebug())
					ex.printStackTrace();
				//-------------------------------------------------------//
				// Draw the standard "can't draw the barcode" image.
				//-------------------------------------------------------//
				BarcodePainter.drawError(g2d, dWidthMM, dHeightMM,  errorText);
			} finally {
				// Restoring in finally puts back the caller's transform whether the barcode or the
				// error image was drawn.
				g2d.setTransform( saveTransform );
			}

		} else if (getContentWidget() != null) {//paint the appearance stream as normal
			super.paint(g, bIsPrinting);
		}
	}

	public boolean isMultiline( ) {
		return ((BarcodeProperties)fieldModel).isMultiline();
	}


	public boolean isComb( ) {
		return ((BarcodeProperties)fieldModel).isComb();
	}

	public Vector wrapText( String strVal, double fRectWidth) {
		// The alignment codes collected here are not returned to the caller.
		return wrapText(strVal, fRectWidth, new Vector( ) );
	}


	/**
	 * Helper function that wraps text based on the rectangle width. The word wrap uses the field's font metrics.
	 * Consequently all strings passed in to this function should already be decoded.
	 */
	public Vector wrapText( String strVal, double fRectWidth, Vector vAlignment ) {
		Vector vWrappedText = new Vector( );

		if (strVal != null && isMultiline( )) {
			// The delimiters are kept as tokens; words are actually split by WordTokenizer below.
			StringTokenizer st = new StringTokenizer(strVal, " ,\r\n", true );
			if (st == null) {
				vWrappedText.add( strVal );
				return vWrappedText;
			}

			WordTokenizer wt = new WordTokenizer( strVal );

			String strWord = wt.nextToken( );
			if (strWord == null) {
				vWrappedText.add( strVal );
				return vWrappedText;
			}

			StringBuffer sbLine = new StringBuffer( );
			while (strWord != null) {
				StringBuffer sbNextTextLine = new StringBuffer( sbLine.toString( ) );
				sbNextTextLine.append( strWord );
				double fNextTextWidth = getFontMetrics().getWidth(sbNextTextLine.toString().toCharArray(), fontState);
				if (fNextTextWidth <= fRectWidth) {
					// Add the word to the line.
					sbLine.append( strWord );
				} else {
					// vAlignment gets 0 for a line ended by wrapping and 1 for one ended by an
					// explicit newline, added alongside the line.
					if (sbLine.length( ) > 0) {
						//This word was too long. Flush the line we've collected, and retry
						vAlignment.add(new Integer(0));
						vWrappedText.add( sbLine.toString() );
						if (getFontMetrics().getWidth(strWord.toCharArray(), fontState) <= fRectWidth)
							sbLine = new StringBuffer(strWord);
						else
							sbLine = wrapLongWord(strWord, vWrappedText, fRectWidth, vAlignment);
					} else {
						// The word alone does not fit; break it up by characters.
						sbLine = wrapLongWord(strWord, vWrappedText, fRectWidth, vAlignment);
					}
				}

				// A newline flushes the line even when it is empty, so consecutive newlines give
				// blank lines.
				if (wt.getSeparator( ) == '\n') {
					//Flush the line and continue.
					vAlignment.add(new Integer(1));
					vWrappedText.add( sbLine.toString() );
					sbLine = new StringBuffer( );
				} else if (wt.getSeparator( )==' ') {
					sbLine.append(' ');
				}

				strWord = wt.nextToken( );
			}

			// The last collected text is flushed; if it is wider than the box it is broken by
			// character first.
			if (sbLine.length() > 0) {
				if (getFontMetrics().getWidth(sbLine.toString().toCharArray(), fontState) <= fRectWidth) {
					vAlignment.add(new Integer(0));
					vWrappedText.add( sbLine.toString() );
				} else {
					sbLine = wrapLongWord(sbLine.toString(), vWrappedText, fRectWidth, vAlignment);
					if (sbLine.length() > 0) {
						vAlignment.add(new Integer(0));
						vWrappedText.add( sbLine.toString());
					}
				}
			}
		} else {
			vWrappedText.add( strVal );
		}
		return vWrappedText;
	}


	/**
	 * strWord must not be empty, since its first character is read unchecked. Full lines go into
	 * vWrappedText; the partial last line is returned for the caller to continue.
	 */
	private StringBuffer wrapLongWord( String strWord, Vector vWrappedText, double fRectWidth, Vector vAlignment) {
		StringBuffer sbRetLine = new StringBuffer( );
		sbRetLine.append( strWord.charAt( 0 ) );
		getFontMetrics().getWidth(sbRetLine.toString().toCharArray(), fontState);
		for (int iDx = 1; iDx < strWord.length( ); iDx++) {
			sbRetLine.append( strWord.charAt( iDx ) );
			double fLineWidth = getFontMetrics().getWidth(sbRetLine.toString().toCharArray(), fontState);
			if (fLineWidth > fRectWidth) {
				// The last character pushed the line over the edge, so force a wrap.
				if (strWord.charAt(iDx) != ' ') {
					vAlignment.add(new Integer(0));
					vWrappedText.add( sbRetLine.substring( 0, sbRetLine.length( )-1 ) );
					sbRetLine = new StringBuffer( );
					sbRetLine.append( strWord.charAt( iDx ) );
					getFontMetrics().getWidth(sbRetLine.toString().toCharArray(), fontState);
				}
			}
		}

		if (sbRetLine.length( ) > 0)
			return sbRetLine;
		else {
			return new StringBuffer( );
		}
	}


	/**
	 * Splits text into words for word wrapping.
	 * The tokenizer separates by spaces, commas and newlines.
	 */
	private static class WordTokenizer {
		private int position;
		private String text;
		private char separator;

		public WordTokenizer( String str) {
			this.text = str;
		}

		public String nextToken(){
			if (position >= text.length( ))
				return null;

			StringBuffer retString = new StringBuffer( );

			while (position < text.length( )) {
				char c = text.charAt(position++);
				// "\r\n" and a lone '\r' both count as one newline; a comma stays in the token,
				// while spaces and newlines are dropped.
				if (c == '\n') {
					separator = c;
					return retString.toString( );
				} else if (c == '\r') {
					if (position < text.length( )) {
						if (text.charAt( position ) == '\n') {
							position++;
						}
					}
					separator = '\n';
					return retString.toString( );
				} else if (c == ' ') {
					separator = c;
					return retString.toString( );
				} else if (c == ',') {
					retString.append( c );
					separator = c;
					return retString.toString( );
				}
				retString.append( c );
			}

			// When the text ends without a separator, separator keeps its value from the previous
			// token.
			return retString.toString( );
		}

		public char getSeparator( ) {
			return separator;
		}
	}//WordTokenizer



	@Override
	public JComponent createEditor(Point2D pageLoc, EventContext evtCtx) {
		// Multiline fields are edited in a text area, all others in a single-line field.
		if (isMultiline( ))
			return new TextAreaEditor( this, pageLoc, evtCtx );
		else
			return new TextFieldEditor( this, pageLoc, evtCtx );
	}

	/***
	 * True when the text is laid out one character per cell.
	 */
	public boolean isCharSpaced( ) {
		// A cell count above zero is required here, so getCellWidth never divides by zero.
		if ((getProperties().isCharSpacing( ) && getProperties().getCellCount( ) > 0) && !getProperties().isMultiline( )) {
			return true;
		} else
			return false;
	}

	/***
	 * Replaces the text operators between BMC and EMC of the existing content stream.
	 * @param vWrappedText the wrapped lines to write
	 */
	private void writeContent(Vector vWrappedText) {
		ContentWidget cWidget = getContentWidget();
		if (cWidget == null) return;


		Vector vOps = ((ContentStream)cWidget.getContent()).getOperators();
		if (vOps == null) {
			vOps = new Vector( );
		}

		Hashtable htValues = findMarkedContent(vOps);
		int iBMCIndex = ColorUtil.toInt(htValues.get( "bmcIndex" ));
		int iEMCIndex = ColorUtil.toInt(htValues.get( "emcIndex" ));
		// The stored state is cloned so that the translations below do not move the state kept in
		// the marked-content table.
		GraphicsState gsNewState = (GraphicsState) ((GraphicsState)htValues.get( "pdfState" )).clone();
		//Delete all old operators inside the BMC . . . EMC.
		for (int i = iBMCIndex+1; i < iEMCIndex; i++)
		{
			// Always removes at iBMCIndex+1, because each removal shifts the later operators down;
			// the loop runs iEMCIndex - iBMCIndex - 1 times, so BMC and EMC themselves stay.
			vOps.remove( iBMCIndex+1);
		}
		//Create operators to insert.
		Vector vOperatorsToInsert = new Vector( );

		FontMetrics fontMetric = getFontMetrics();
		gsNewState.setFont(fontMetric);
		// SaveStateOp comes first so the RestoreStateOp added at the end undoes the font, leading
		// and clip set here.
		vOperatorsToInsert.add(new SaveStateOp( ));
		vOperatorsToInsert.add(new SetFontOp(getModel().getAppearance().getFont()));
		vOperatorsToInsert.add(new SetLeadingOp(getModel().getAppearance().getLeading()));
		vOperatorsToInsert.add(new PathOp(new GeneralPath(new Rectangle2D.Double(0, 0, getRect().getWidth(), getRect().getHeight())), "W"));//restrict text clip

		if (vWrappedText != null && vWrappedText.size( ) > 0) {

			if (!isMultiline( )) {

				String strText = (String)vWrappedText.get(0);
				if (strText != null) {
					double yPos = baselineOffset(fontMetric, getRect().getHeight());

					if (isCharSpaced( )) {
						gsNewState.translate(0, yPos);
						double fCellWidth = getCellWidth( );
						for (int i = 0; i < strText.length( ); i++) {
							char strChar = strText.charAt(i);
							char[] chCharToPrint = {strChar};
							//Each character is centered in its cell
							double fTxPos = alignedOffset(new String(chCharToPrint), getFontMetrics(), fCellWidth, 0);
							gsNewState.translate(fTxPos, 0);
							vOperatorsToInsert.add(new ShowTextOp(chCharToPrint, gsNewState));
							// Each character advances exactly one cell: fTxPos + (fCellWidth -
							// fTxPos). With a 10 point cell and a glyph centred at 2, the second
							// move is 8.
							gsNewState.translate(fCellWidth - fTxPos,0);
						}
					} else {

						byte[] pchEncodedText = fontMetric.encode(strText, true);
						char[] preEncodedString = null;
						if (pchEncodedText != null) {
							preEncodedString = new char[pchEncodedText.length];
							for (int i = 0; i < pchEncodedText.length; i++) {
								// The mask keeps each byte in 0..255; without it a byte such as -1
								// would widen to 0xFFFF.
								char cChar = (char) (pchEncodedText[i] & 0x00FF);
								preEncodedString[i] = cChar;
							}
						} else {

							//For a Type1 font the pre-encoded string is the plain string.
							if (fontMetric instanceof Type1FontMetrics) {
								Type1FontMetrics t1FontMetric = (Type1FontMetrics) fontMetric;
								t1FontMetric.setCidMode(false);
								preEncodedString = strText.toCharArray( );
							}
						}

						double ptPosition = alignedOffset(strText, getFontMetrics(), getRect().getWidth(), getQuadding());

						gsNewState.translate(ptPosition, yPos);
						if (preEncodedString != null) {
							vOperatorsToInsert.add(new ShowTextOp(preEncodedString, gsNewState));
						}
					}
				}
			} else {
				vOperatorsToInsert.addAll( buildLines(vWrappedText, getFontMetrics(), getRect(), gsNewState));
			}
		}

		vOperatorsToInsert.add(new RestoreStateOp( ));
		vOperatorsToInsert.add(new EndTextOp( ));
		ColorUtil.insertAll(vOps, vOperatorsToInsert, iBMCIndex+1);
	}//writeContent


	/***
	 * Creates or updates the normal appearance stream of the field dictionary.
	 * @param fieldDict the field dictionary
	 * @param resources the default resources, if any
	 * @param strValue the text to write
	 */
	private void updateAppearance(PdfDictionary fieldDict, PdfObject resources, String strValue) throws PDFException {
		if (fieldDict != null) {
			PdfDictionary apDict = (PdfDictionary)fieldDict.get("AP");
			// An appearance dictionary is created when the field has none.
			if (apDict == null) {
				apDict = new PdfDictionary();
				fieldDict.put("AP", apDict);
			}
			PdfObject normalAppearance = apDict.get("N");
			RotatedBounds rotated = ColorUtil.getRotatedBounds(Math.toRadians(getRotation()), getRect());
			if (normalAppearance == null) {
				PdfStream apStream = new PdfStream();
				PdfArray bbox = new PdfArray();
				bbox.add(new PdfNumber(0.0));
				bbox.add(new PdfNumber(0.0));
				// The rotated size may be negative, so the bounding box uses its absolute values.
				bbox.add(new PdfNumber(Math.abs(rotated.size.getX())));
				bbox.add(new PdfNumber(Math.abs(rotated.size.getY())));
				apStream.put("BBox", bbox);
				if (getRotation() != 0) {
					// Entries follow the PDF matrix order a b c d e f, taken from the rotation
					// transform.
					PdfArray matrix = new PdfArray();
					matrix.add(new PdfNumber(rotated.transform.getScaleX()));
					matrix.add(new PdfNumber(rotated.transform.getShearY()));
					matrix.add(new PdfNumber(rotated.transform.getShearX()));
					matrix.add(new PdfNumber(rotated.transform.getScaleY()));
					matrix.add(new PdfNumber(rotated.transform.getTranslateX()));
					matrix.add(new PdfNumber(rotated.transform.getTranslateY()));
					apStream.put("Matrix", matrix);
				}
				if (resources != null && resources instanceof PdfDictionary) {
					apStream.put("Resources", ((PdfDictionary)resources).copy());
				} else {
					// No resources available: build a font resource from the field's font.
					PdfDictionary fontDict = new PdfDictionary();
					fontDict.put("Type", new PdfName("Font"));
					fontDict.put("Subtype", new PdfName("Type1"));
					fontDict.put("Name", new PdfName(getModel().getAppearance().getFontName()));
					fontDict.put("BaseFont", new PdfName(getFontMetrics().getBaseFont()));
					fontDict.put("Encoding", new PdfName("WinAnsiEncoding"));
					PdfDictionary fontsDict = new PdfDictionary();
					// The font is keyed by the appearance font name, so that name must match the
					// one the default appearance string selects.
					fontsDict.putObject(getModel().getAppearance().getFontName(), fontDict);
					PdfDictionary resourcesDict = new PdfDictionary();
					resourcesDict.put("Font", fontsDict);
					apStream.put("Resources", resourcesDict);
				}
				apStream.setData(buildAppearanceContent(strValue, Math.abs(rotated.size.getX()), Math.abs(rotated.size.getY())));
				apDict.put("N", apStream);
			} else if (normalAppearance != null && normalAppearance instanceof PdfStream) {
				PdfStream apStream = (PdfStream)normalAppearance;
				byte[] pchData = apStream.getDecodedBytes();
				mergeResources(apStream, resources);
				String strContent = new String(pchData, StandardCharsets.ISO_8859_1);
				// The text block is taken as everything from the first "/Tx" through the last
				// "EMC"; the + 3 skips the "EMC" itself so strAfter starts just after it.
				int iTxIndex = strContent.indexOf("/Tx");
				int iEMCIndex = strContent.lastIndexOf("EMC");
				ByteBuilder bsNewContentStream = new ByteBuilder(512);
				if (iTxIndex < 0) {
					// No marked text content yet: append it.
					bsNewContentStream.append(pchData);
					// The space keeps the old stream's last operator from running into "/Tx".
					bsNewContentStream.append((byte) 32);
					bsNewContentStream.append(buildAppearanceContent(strValue, Math.abs(rotated.size.getX()), Math.abs(rotated.size.getY())));
				} else {
					// Replace the marked text content, keeping what surrounds it.
					String strBefore = strContent.substring(0, iTxIndex);
					String strAfter = strContent.substring(iEMCIndex + 3, strContent.length());
					bsNewContentStream.append(strBefore.getBytes(StandardCharsets.ISO_8859_1));
					bsNewContentStream.append(buildAppearanceContent(strValue, Math.abs(rotated.size.getX()), Math.abs(rotated.size.getY())));
					bsNewContentStream.append(strAfter.getBytes(StandardCharsets.ISO_8859_1));
				}
				apStream.setData(bsNewContentStream.toByteArray());
			}
		}
	}


	/***
	 * Builds the marked text content (/Tx BMC ... EMC) of the appearance stream.
	 * @param strVal the text to write
	 * @param xMax the width of the appearance
	 * @param yMax the height of the appearance
	 * @return the content bytes
	 */
	private byte[] buildAppearanceContent(String strVal, double xMax, double yMax) {
		ByteBuilder bsNewContentStream = new ByteBuilder( 256 );
		// The block is "/Tx BMC q", a clip rectangle of the whole appearance, BT, the default
		// appearance, the text, then "ET Q EMC"; "re W n" sets the clip without painting it.
		bsNewContentStream.append(PdfText.toBytes("/Tx BMC q "));
		bsNewContentStream.append(PdfText.toBytes(new StringBuffer("0 0 ").append(xMax).append(" ").append(yMax).append(" re W n").toString()));
		bsNewContentStream.append(PdfText.toBytes("\nBT\n"));
		String strAppearance = getDefaultAppearanceString();
		if (strAppearance != null) {
			bsNewContentStream.append(PdfText.toBytes(strAppearance));
		}
		// An empty value still produces the marked block and font setting, but no text operator.
		if (!ColorUtil.isEmpty((Object) strVal)) {
			FontMetrics fontMetric = getFontMetrics();
			if (!isMultiline()) {
				double xPos = alignedOffset(strVal, fontMetric, xMax, getQuadding());
				double yPos = baselineOffset(fontMetric, yMax);
				if (isCharSpaced()) {
					// In comb mode the first Td moves only to the baseline; every later Td is
					// relative, so the per-cell moves below add up across the row.
					bsNewContentStream.append(PdfText.toBytes(new StringBuffer("\n").append(FormField.NUMBER_FORMAT.format(0L)).append(" ")
							.append(FormField.NUMBER_FORMAT.format(yPos)).append(" Td").toString()));
					double fCellWidth = getCellWidth();
					for (int i = 0; i < strVal.length(); i++) {
						char[] chCharToPrint = {strVal.charAt(i)};
						//Each character is centered in its cell
						double fTxPos = alignedOffset(new String(chCharToPrint), getFontMetrics(), fCellWidth, 0);
						bsNewContentStream.append(PdfText.toBytes(new StringBuffer("\n").append(FormField.NUMBER_FORMAT.format(fTxPos)).append(" ")
								.append(FormField.NUMBER_FORMAT.format(0L)).append(" Td").toString()));
						bsNewContentStream.append(PdfText.toBytes("\n("));
						bsNewContentStream.append(fontMetric.encode(PdfString.encodeString(chCharToPrint, false, false), false));
						bsNewContentStream.append(PdfText.toBytes(") Tj"));
						bsNewContentStream.append(PdfText.toBytes(new StringBuffer("\n").append(FormField.NUMBER_FORMAT.format(fCellWidth - fTxPos)).append(" ")
								.append(FormField.NUMBER_FORMAT.format(0L)).append(" Td").toString()));
					}
				} else {
					bsNewContentStream.append(PdfText.toBytes(new StringBuffer("\n").append(FormField.NUMBER_FORMAT.format(xPos)).append(" ")
							.append(FormField.NUMBER_FORMAT.format(yPos)).append(" Td").toString()));
					bsNewContentStream.append(PdfText.toBytes("\n("));
					bsNewContentStream.append(fontMetric.encode(PdfString.encodeString(strVal.toCharArray(), false, false), false));
					bsNewContentStream.append(PdfText.toBytes(") Tj"));
				}
			} else {
				bsNewContentStream.append(buildWrappedStream(strVal, fontMetric, xMax, yMax));
			}
		}
		bsNewContentStream.append(PdfText.toBytes("\nET \nQ EMC\n"));
		return bsNewContentStream.toByteArray();
	}


	/***
	 * Builds the text operators for the wrapped lines of a multiline field.
	 * @param vWrappedText the wrapped lines
	 * @param fontMetrics the font metrics used to measure the lines
	 * @param rect the widget rectangle
	 * @param gs the graphics state the operators are positioned with
	 * @return the operators
	 */
	private Vector buildLines(Vector vWrappedText, FontMetrics fontMetrics, Rectangle2D rect, GraphicsState gs) {
		double fLineHeight = ((BarcodeProperties)fieldModel).getLineHeight(fontMetrics.getFontSize());
		double fStartMargin = ((BarcodeProperties)fieldModel).getMargin(MARGIN_FACTOR);
		double fRectWidth = rect.getWidth();
		Vector vecRet = new Vector();

		if (vWrappedText == null || vWrappedText.size() <1) return vecRet;

		String strLine = (String)vWrappedText.get(0);

		double xStartPosition = alignedOffset(strLine, fontMetrics, fRectWidth, getQuadding());

		// The first baseline sits one font size below the top margin.
		gs.translate(xStartPosition, rect.getHeight() - fStartMargin - fontMetrics.getFontSize());

		vecRet.add(new ShowTextOp(ColorUtil.nonNull(strLine).toCharArray(), gs));

		double prevPos = xStartPosition;
		for (int i = 1; i < vWrappedText.size(); i++){

			strLine = (String)vWrappedText.get(i);

			double xPos = alignedOffset(strLine, fontMetrics, fRectWidth, getQuadding());

			// Translations of gs are relative, so only the change in x from the previous line is
			// applied, together with one line height down.
			double xDelta = xPos - prevPos;
			prevPos += xDelta;
			gs.translate(xDelta, -fLineHeight);
			vecRet.add(new ShowTextOp(strLine.toCharArray(), gs));
		}

		return vecRet;
	}


	/***
	 * Builds the content stream text of a multiline field, one line per wrapped line.
	 *
	 * @param strVal the text to write
	 * @param fontMetric the font metrics used to measure and encode the text
	 * @param xMax the width of the appearance
	 * @param yMax the height of the appearance
	 * @return the content bytes
	 */
	private byte[]  buildWrappedStream(String strVal, FontMetrics fontMetric, double xMax, double yMax) {
		ByteBuilder bsNewContentStream = new ByteBuilder( 256 );
		Vector vWrappedText = wrapText( strVal, xMax - 2 * getInset( ) );

		byte pchEncodedText[] = null;

		double fLineHeight = ((BarcodeProperties)fieldModel).getLineHeight(fontMetric.getFontSize());
		double fStartMargin = ((BarcodeProperties)fieldModel).getMargin(MARGIN_FACTOR);

		if (vWrappedText != null && vWrappedText.size( ) > 0) {


			String strLine = (String)vWrappedText.get(0);

			double xStartPosition = alignedOffset(strLine, fontMetric, xMax, getQuadding());

			// The first line is placed absolutely at the top margin, one line height below the
			// top.
			bsNewContentStream.append(PdfText.toBytes("\n " + FormField.NUMBER_FORMAT.format(xStartPosition) + " " +
					FormField.NUMBER_FORMAT.format(yMax- fStartMargin - fLineHeight)  + " Td"));
			// set the leading
			bsNewContentStream.append(PdfText.toBytes("\n " + fLineHeight + " TL"));
			bsNewContentStream.append(PdfText.toBytes("\n("));
			pchEncodedText = fontMetric.encode(PdfString.encodeString(strLine.toCharArray(), false, false), false);
			bsNewContentStream.append(pchEncodedText);
			bsNewContentStream.append(PdfText.toBytes(") Tj"));

			double ptPrevPos = xStartPosition;
			for (int i = 1; i < vWrappedText.size( ); i++) {
				strLine = (String)vWrappedText.get(i);

				double ptPos = alignedOffset(strLine, fontMetric, xMax, getQuadding());

				double xDelta = ptPos - ptPrevPos;
				// After this step ptPrevPos equals ptPos.
				ptPrevPos += xDelta;

				// Td moves only horizontally from the previous line's start, by the difference of
				// the two aligned offsets; for example, previous start 5 and this line at 12 gives
				// "7 0.0 Td".
				bsNewContentStream.append(PdfText.toBytes("\n " + FormField.NUMBER_FORMAT.format(xDelta) + " 0.0"  + " Td"));
				bsNewContentStream.append(PdfText.toBytes("\n("));
				pchEncodedText = fontMetric.encode(PdfString.encodeString(strLine.toCharArray(), false, false), false);
				bsNewContentStream.append(pchEncodedText);
				bsNewContentStream.append(PdfText.toBytes(") '"));	//move to the next line and show the text
			}//for all wrapped lines
		}

		return bsNewContentStream.toByteArray();
	}

	/**
	 * For example, a 100 point wide field with 10 cells gives 10 point cells; fields not laid out
	 * in cells give 0.
	 */
	public double getCellWidth( ) {
		if (!isCharSpaced( ))
			return 0;
		else
			return getRect().getWidth( ) / getProperties().getCellCount( );
	}

	/***
	 * Computes the left or starting offset of a text string with respect to the widget's rectangle.
	 * @param strText the decoded string to align
	 * @param fontMetric the loaded font metric
	 * @param fRectWidth the width of the widget
	 * @param iJustification the text alignment: 4 right, 0 centered, anything else left
	 * @return the computed offset
	 */
	private double alignedOffset(String strText, FontMetrics fontMetric, double fRectWidth, int iJustification) {
		// A fresh FontState is used for measuring, independent of the field's own fontState.
		double fTextWidth = fontMetric.getWidth(ColorUtil.nonNull(strText).toCharArray(), new FontState());
		if (iJustification==4)
			return fRectWidth - fTextWidth - getInset( );
		else if (iJustification==0)
			return (fRectWidth - fTextWidth) / 2;
		else {//assume left
			double fMinText = getInset( );
			// A single line wider than the space inside the inset on both sides starts at twice
			// the text inset instead.
			if (fRectWidth - 2*fMinText < fTextWidth && !isMultiline( )) {
				fMinText = getTextInset()*2;
			}

			return fMinText;
		}
	}

	/***
	 * Computes the baseline position of a single line of text from the vertical alignment.
	 * @param fontMetric the loaded font metric
	 * @param fRectHeight the height of the widget
	 * @return the baseline offset
	 */
	private double baselineOffset(FontMetrics fontMetric, double fRectHeight) {
		int iVAlignment = ((BarcodeProperties)fieldModel).getVerticalAlignment(0);
		double fBaseline = 0;
		// 3 puts the baseline at the descent, 1 puts the ascent at the top margin, and any other
		// value centres the text between ascent and descent.
		if ( iVAlignment == 3) {
			fBaseline =  fontMetric.getDescent();
		} else if (iVAlignment == 1 ) {
			fBaseline = fRectHeight - ((BarcodeProperties)fieldModel).getMargin(MARGIN_FACTOR) - fontMetric.getAscent();
		} else {//default to center
			fBaseline = (fRectHeight - fontMetric.getAscent() + fontMetric.getDescent()) / 2;
		}
		return fBaseline;
	}

	public BarcodeProperties getProperties() {
		return (BarcodeProperties)fieldModel;
	}

	public double measureText(String strText) {
		// Measured after encoding, so the width matches what the font will show.
		byte[] pchEncodedText = getFontMetrics().encode(PdfString.encodeString(strText.toCharArray(), false, false), false);
		return getFontMetrics().getWidth(ColorUtil.toChars(pchEncodedText), fontState);
	}

	public void playOperators(Graphics2D g) {
		ContentWidget widget = getContentWidget();
		if (widget == null) return;
		ContentStream ctStream = (ContentStream) widget.getContent();
		Vector vOps = ctStream.getOperators();
		Hashtable htValues = findMarkedContent(vOps);
		int iBMCIndex = ColorUtil.toInt(htValues.get("bmcIndex"));
		// -1 means no marked text block, so every operator is replayed.
		if (iBMCIndex == -1)
			iBMCIndex = vOps.size();

		Rectangle2D ptMinBBox = ctStream.getBBox();
		Rectangle2D rectWidget = getRect();	//Needed to scale the operators so that the widget covers the BBox

		// A bounding box with zero width or height would make the scale factors below divide by
		// zero.
		if (!(Math.abs(ptMinBBox.getMinX() - ptMinBBox.getMaxX( )) >= 1E-16 && Math.abs(ptMinBBox.getMinY() - ptMinBBox.getMaxY( )) >= 1E-16)) {
			return; //Nothing to draw for an empty bounding box.
		}

		AffineTransform oldTransform = g.getTransform();

		// Flip the y axis, scale the bounding box onto the widget and move its origin there.
		AffineTransform aft = new AffineTransform(1, 0, 0, -1, 0, rectWidget.getHeight());
		g.transform(aft);

		// Both differences are negative, so the ratio is positive; a 200 point widget over a 100
		// unit box gives 2.
		double scx = (rectWidget.getMinX()- rectWidget.getMaxX()) / (ptMinBBox.getMinX()-ptMinBBox.getMaxX());
		double scy = (rectWidget.getMinY() - rectWidget.getMaxY()) / (ptMinBBox.getMinY()-ptMinBBox.getMaxY());
		g.scale( scx, scy );

		g.translate(-ptMinBBox.getX(), -ptMinBBox.getY());

		GraphicsAdapter ga = new GraphicsAdapter(g);

		// Replay the operators that precede the marked text content.
		for (int iQrDx=0; iQrDx < iBMCIndex; iQrDx++){
			DrawOp drawOperator = (DrawOp)vOps.elementAt(iQrDx);
			drawOperator.draw(ga);
		}

		g.setTransform(oldTransform);
	}

	public void drawText(Graphics2D g) {
		String strVal = getProperties().getValue();
		if (strVal == null || strVal.length() == 0) return;

		Rectangle2D rc = getRect();
		double rw = rc.getWidth();
		double rh = rc.getHeight();

		FontMetrics fontMetric = getFontMetrics();
		byte pchEncodedText[] = null;

		pchEncodedText = fontMetric
				.encode(PdfString.encodeString(strVal.toCharArray(), false,
						false), false);
		// Encoding and decoding first means only characters the font can represent are measured
		// and drawn.
		strVal = new String(ColorUtil.toChars(pchEncodedText));

		AffineTransform aftSaved = g.getTransform();

		double xPos = alignedOffset(strVal, fontMetric, rw, getQuadding());

		double yPos = (rh + fontMetric.getAscent() - fontMetric
				.getDescent()) / 2;

		if (isCharSpaced()) {
			g.translate(0, yPos);
			// The y axis is flipped after moving to the baseline so glyphs are drawn upright.
			g.scale(1, -1);
			double fCellWidth = getCellWidth();
			for (int iCharDx = 0; iCharDx < strVal.length(); iCharDx++) {
				char chCharToPrint[] = { strVal.charAt(iCharDx) };
				//Each character is centered in its cell
				double alignedOffset = alignedOffset(new String(chCharToPrint), fontMetric,
						fCellWidth, 0);
				g.translate(alignedOffset, 0);
				chCharToPrint = new char[] { strVal.charAt(iCharDx) };
				fontMetric.drawText(chCharToPrint,
						new GraphicsAdapter(g), fontState, STROKE,
						IDENTITY);
				g.translate(fCellWidth - alignedOffset, 0);
			}
		} else if (isMultiline()) {
			yPos = getProperties().getMargin(MARGIN_FACTOR) + fontMetric.getFontSize();
			g.translate(0, yPos);
			g.scale(1, -1);
			Rectangle clip = g.getClipBounds();
			// The clip is narrowed by the descent at top and bottom.
			g.setClip(clip.x, clip.y + (int)getFontMetrics().getDescent(), clip.width, clip.height - (int)(getFontMetrics().getDescent()*2));
			Vector wrappedLines = wrapText(getProperties().getValue(), getRect().getWidth() - 2 * getInset());
			for (int iLnDx = 0; iLnDx < wrappedLines.size(); iLnDx++) {
				double alignedOffset = alignedOffset(ColorUtil.asString(wrappedLines.get(iLnDx)), fontMetric,
						rw, getQuadding());
				g.translate(alignedOffset, 0);
				fontMetric.drawText(ColorUtil.asString(wrappedLines.get(iLnDx)).toCharArray(), new GraphicsAdapter(g),
						fontState, STROKE, IDENTITY);
				// Undoing the horizontal offset keeps each line aligned from the left edge; each
				// line is one font size lower.
				g.translate(-alignedOffset, -fontMetric.getFontSize());//Move to the next line.
			}
		} else {
			g.translate(xPos, yPos);
			g.scale(1, -1);
			fontMetric.drawText(strVal.toCharArray(), new GraphicsAdapter(
					g), fontState, STROKE, IDENTITY);
		}
		g.setTransform(aftSaved);
	}

	@Override
	protected void prepareAppearance(PdfDictionary fieldDict, FieldContext fieldContext, PdfObject defaultResources, RenderContext rndrctx, double alpha) throws PDFException
	{
		// MaxLen is read again on every preparation.
		maxLen = ColorUtil.toInt(fieldDict.get("MaxLen"));
		PdfDictionary apDict = (PdfDictionary)fieldDict.get( "AP" );

		// An empty value always rewrites the appearance so older text is removed; otherwise it is
		// rebuilt only when there is none or the form asks for appearances.
		if (ColorUtil.isEmpty((Object) ((BarcodeProperties)getModel()).getValue()))
			updateAppearance(fieldDict, defaultResources, "");
		else if(apDict == null || getModel().getForm().needAppearances() ) {
			updateAppearance(fieldDict, defaultResources, ((BarcodeProperties)getModel()).getValue());
		}
	}

}
