package com.solvalio.eb.graphics;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.ContentBuffer;
import com.solvalio.pdf.objects.ContentWriter;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.rendering.BlendComposite;
import com.solvalio.pdf.rendering.MultiplyBlend;
import com.solvalio.processing.PdfDocumentPage;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.geom.Area;
import java.awt.geom.PathIterator;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;

/**
 * Content stream writer that keeps track of the current paint, alpha and blend state.
 */
public class GraphicsStream extends ContentWriter {	
	public Paint strokePaint, fillPaint;
	private Composite composite = AlphaComposite.SrcOver;
	
	private double strokeAlpha = 1, fillAlpha = 1;
	private String blendMode = null, lastBlendMode = null;
	public Area clip;
	private Vector<String> xObjectNames;
	
	private static final Color defaultStroke = Color.black;
	private static final Color defaultFill = Color.black;
	
	/**
	 * Closes the "q" opened in initialize so the content ends with balanced save/restore. The
	 * leading newline keeps Q apart from a last operator that lacks one.
	 */
	private static final byte[] restoreBytes = "\nQ\n".getBytes(); //$NON-NLS-1$

	
	/**
	 * Create a graphics context with no parameters.
	 */
	public GraphicsStream() {
		super();
		initialize();
	}
	
	/**
	 * Create a graphics context with the specified parameters.
	 * 
	 * @param dict The dictionary to use.
	 */
	public GraphicsStream(PdfDictionary dict) {
		super(dict);
		initialize();
	}

	/**
	 * Create the data stream and set up the initial state.
	 */
	private void initialize() {
		// The black colours are set before the "q", so the state saved by "q" is black fill and
		// stroke. resetState relies on this when it pops back to it.
		baos = new ContentBuffer(512);
		
		fillPaint = defaultFill;
		baos.append("0.0 0.0 0.0 rg\n".getBytes()); //$NON-NLS-1$
		strokePaint = defaultStroke;
		baos.append("0.0 0.0 0.0 RG\n".getBytes()); //$NON-NLS-1$
		baos.append("q\n".getBytes()); //$NON-NLS-1$
	}
	
	/**
	 * Restores the graphics state and resets the fill and stroke paints, the render mode
	 * and the alpha values to their defaults.
	 */
	public void resetState() {
		// "Q" returns to the black state saved in initialize and "q" saves it again, so exactly
		// one "q" stays open for restoreBytes to close. The fields below are reset to match what
		// the stream now holds.
		writeString("Q q\n"); //$NON-NLS-1$
		strokePaint = defaultStroke;
		fillPaint = defaultFill;
				
		renderMode = 0;		
		strokeAlpha = 1;
		fillAlpha = 1;	
	}
	
	/* (non-Javadoc)
	 * @see com.solvalio.pdf.objects.ContentWriter#encode()
	 */
	@Override
	public byte[] encode() throws PDFException {
		return baos.toByteArray(restoreBytes);
	}
	
    @Override
    public InputStream getInputStream() throws PDFException {
    	return baos.getInputStream(0);
    }
	
	/* (non-Javadoc)
	 * @see com.solvalio.pdf.objects.ContentWriter#setBytes(byte[])
	 */
	@Override
	public void setBytes(byte[] bytes) throws PDFException {
		baos = new ContentBuffer(bytes);
	}

	/* (non-Javadoc)
	 * @see com.solvalio.pdf.objects.ContentWriter#saveFilteredData()
	 */
	@Override
	protected void saveFilteredData() throws IOException {
		// This local stream shadows the field; this.baos is the content buffer.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DeflaterOutputStream dfos = new DeflaterOutputStream(baos);
		
		// Order matters: content, then the closing Q, then the XObject draws. The XObjects are
		// therefore drawn on top, in insertion order, in the state outside the "q".
		this.baos.writeTo(dfos);
		dfos.write(restoreBytes);
		
		if (xObjectNames != null) {
			for (int i = 0; i < xObjectNames.size(); i++) {
				dfos.write(new StringBuilder("/").append(xObjectNames.get(i)).append(" Do\n").toString().getBytes()); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		
		dfos.flush();
		// Closing finishes the deflate stream; its bytes are incomplete before this.
		dfos.close();
		
		// DeflaterOutputStream writes zlib data, which is what FlateDecode expects.
		setStreamData(baos.toByteArray(), "FlateDecode"); //$NON-NLS-1$
	}
	
	/**
	 * Write a path to the content.
	 * 
	 * @param pi The path iterator to process.
	 * @param xOffset The offset added to every x coordinate.
	 * @param yOffset The offset added to every y coordinate.
	 * @param op The paint operation to use after processing the path.
	 */
	public void writePath(PathIterator pi, double xOffset, double yOffset, String op) {
		// The origin starts at 0,0 so a path that closes before any move still has a point to
		// return to. It holds offset coordinates.
		double[] segment = new double[6], origin = new double[2], last = new double[2];
		origin[0] = origin[1] = 0;

		boolean closed = false;
		while (!pi.isDone()) {
			int type = pi.currentSegment(segment);
			
			// All six slots are shifted even when the segment uses fewer; the extra slots are
			// never written.
			segment[0] += xOffset;
			segment[1] += yOffset;
			segment[2] += xOffset;
			segment[3] += yOffset;
			segment[4] += xOffset;
			segment[5] += yOffset;
			
			// after a close, start the next segment again at the subpath origin
			if (closed && type != PathIterator.SEG_MOVETO) {
				writeNumber(origin[0]); writeString(" "); writeNumber(origin[1]); writeString(" m\n"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			closed = false;
			
			if (type == PathIterator.SEG_MOVETO) {
				writeNumber(segment[0]); writeString(" "); writeNumber(segment[1]); writeString(" m\n"); //$NON-NLS-1$ //$NON-NLS-2$
				origin[0] = segment[0];
				origin[1] = segment[1];
			} else if (type == PathIterator.SEG_LINETO) {
				writeNumber(segment[0]); writeString(" "); writeNumber(segment[1]); writeString(" l\n"); //$NON-NLS-1$ //$NON-NLS-2$
			} else if (type == PathIterator.SEG_CUBICTO) {
				writeNumber(segment[0]); writeString(" "); writeNumber(segment[1]); writeString(" "); writeNumber(segment[2]); writeString(" "); writeNumber(segment[3]); writeString(" "); writeNumber(segment[4]); writeString(" "); writeNumber(segment[5]); writeString(" c\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			} else if (type == PathIterator.SEG_QUADTO) {
				writeNumber(last[0] + 2.0 * (segment[0] - last[0]) / 3.0); writeString(" "); writeNumber(last[1] + 2.0 * (segment[1] - last[1]) / 3.0); writeString(" "); //$NON-NLS-1$ //$NON-NLS-2$
				writeNumber(segment[2] + 2.0 * (segment[0] - segment[2]) / 3.0); writeString(" "); writeNumber(segment[3] + 2.0 * (segment[1] - segment[3]) / 3.0); writeString(" "); //$NON-NLS-1$ //$NON-NLS-2$
				writeNumber(segment[2]); writeString(" "); writeNumber(segment[3]); writeString(" c\n"); //$NON-NLS-1$ //$NON-NLS-2$
			} else if (type == PathIterator.SEG_CLOSE) {
				writeString("h\n"); //$NON-NLS-1$
				closed = true;
			}
			if (type == PathIterator.SEG_CLOSE) {
				last[0] = origin[0];
				last[1] = origin[1];
			} else {
				int n = type == PathIterator.SEG_CUBICTO ? 4 : type == PathIterator.SEG_QUADTO ? 2 : 0;
				last[0] = segment[n];
				last[1] = segment[n + 1];
			}
			pi.next();
		}
		
		// The paint operator is written even when the iterator held no segments.
		writeString(op + "\n"); //$NON-NLS-1$
	}
	
	/**
	 * Applies the stroke paint to the file, writing out any changes required.
	 * 
	 * @param stroke The paint to apply to the stroke.
	 */
	public void applyStrokePaint(Paint stroke, PdfDocumentPage opd) throws PDFException {
		// The current fill paint is passed so the fill alpha stays as it is.
		applyAlpha(stroke, fillPaint, opd);
		
		// stroke must not be null, since samePaint calls equals on it.
		if (!samePaint(stroke, strokePaint)) {
			if (stroke instanceof GradientPaint) {
				String colorSpace = opd.addGradientPattern((GradientPaint) stroke);
				
				writeString("/Pattern CS\n");			 //$NON-NLS-1$
				writeString("/"); //$NON-NLS-1$
				writeString(colorSpace);
				writeString(" SCN\n");				 //$NON-NLS-1$
			} else if (stroke instanceof Color) {
				writeColor((Color) stroke, "RG"); //$NON-NLS-1$
			} else {
				// A paint that is neither a gradient nor a Color is written as black, but it is
				// still recorded as strokePaint.
				writeColor(defaultStroke, "RG"); //$NON-NLS-1$
			}
			
			strokePaint = stroke;
		}
	}
	
	/**
	 * Get the alpha value for the specified paint.
	 * 
	 * @param paint The paint to get the alpha value from.
	 * 
	 * @return The alpha value.
	 */
	private double alphaOf(Paint paint) {
		// For example, alpha 128 gives 128 / 255 = 0.502. Non-Color paints count as opaque.
		return paint instanceof Color ? ((Color) paint).getAlpha() / 255.0 : 1.0;
	}
	
	/**
	 * Apply the alpha values from the stroke or fill paint if they are different
	 * from the current alpha values.
	 * 
	 * @param stroke The stroke paint.
	 * @param fill The fill paint.
	 * @param opd The document page.
	 * 
	 * @throws PDFException If there is an error applying the alpha values.
	 */
	private void applyAlpha(Paint stroke, Paint fill, PdfDocumentPage opd) throws PDFException {
		double sa = alphaOf(stroke);
		double fa = alphaOf(fill);
		
		// Only a SRC_OVER AlphaComposite scales alpha. For example, colour alpha 0.5 with
		// composite alpha 0.5 gives 0.25.
		if (composite != null && composite instanceof AlphaComposite && ((AlphaComposite) composite).getRule() == AlphaComposite.SRC_OVER) {
			sa *= ((AlphaComposite) composite).getAlpha();
			fa *= ((AlphaComposite) composite).getAlpha();
		}
		
		// The doubles are compared exactly. A graphics state is added and selected only when an
		// alpha or the blend mode differs from what was last written.
		if (strokeAlpha != sa || fillAlpha != fa || !ColorUtil.isEqual(lastBlendMode, blendMode)) { 
			String gs = opd.addGraphicsState(sa, fa, blendMode);		
			
			writeString("/"); //$NON-NLS-1$
			writeString(gs);
			writeString(" gs\n");			 //$NON-NLS-1$
			
			strokeAlpha = sa;
			fillAlpha = fa;
			lastBlendMode = blendMode;
		}
	}

	/**
	 * Applies the fill paint to the file, writing out any changes required.
	 * 
	 * @param fill The paint to apply to the fill.
	 */
	public void applyFillPaint(Paint fill, PdfDocumentPage opd) throws PDFException {
		applyAlpha(strokePaint, fill, opd);
		
		// defaultFill is compared by reference, so the fill is rewritten on every call while the
		// tracked fill is that instance, even if it is unchanged. Another black Color does not
		// trigger this.
		if (!samePaint(fill, fillPaint) || fillPaint == defaultFill) {
			if (fill instanceof GradientPaint) {
				String colorSpace = opd.addGradientPattern((GradientPaint) fill);
				
				writeString("/Pattern cs\n");			 //$NON-NLS-1$
				writeString("/"); //$NON-NLS-1$
				writeString(colorSpace);
				writeString(" scn\n");				 //$NON-NLS-1$
			} else if (fill instanceof Color) {
				writeColor((Color) fill, "rg"); //$NON-NLS-1$
			} else {
				writeColor(defaultFill, "rg"); //$NON-NLS-1$
			}
			
			fillPaint = fill;
		}
	}
	
	/**
	 * Applies the fill and/or stroke paints to the file, writing out any changes
	 * required, depending on the current render mode.
	 * 
	 * @param paint The paint to apply to the fill and/or stroke.
	 */
	public void applyPaint(Paint paint, PdfDocumentPage opd) throws PDFException {
		// Modes 0 and 4 set fill only, 1 and 5 set stroke only, 2 and 6 set both. Any other mode
		// writes nothing.
		if (renderMode == 0 || renderMode == 2 || renderMode == 4 || renderMode == 6) { 
			applyFillPaint(paint, opd);
		}
		
		if (renderMode == 1 || renderMode == 2 || renderMode == 5 || renderMode == 6) {
			applyStrokePaint(paint, opd);
		}
	}

	/**
	 * Add a color command to the content stream.
	 * 
	 * @param color The color to write.
	 * @param command The color command to write.
	 */
	private void writeColor(Color color, String command) {
		// Each channel 0-255 becomes 0-1. For example, 255, 128, 0 gives 1.0 0.502 0.0. Alpha is
		// dropped here and handled by applyAlpha.
		writeNumber(color.getRed() / 255.0);
		writeString(" "); //$NON-NLS-1$
		writeNumber(color.getGreen() / 255.0);
		writeString(" "); //$NON-NLS-1$
		writeNumber(color.getBlue() / 255.0);
		writeString(" "); //$NON-NLS-1$
		writeString(command);
		writeString("\n"); //$NON-NLS-1$
	}
	
	/**
	 * Add an object name to draw.
	 * 
	 * @param objectName The object name to draw.
	 */
	public void addXObject(String objectName) {
		// Names are kept in order and duplicates are drawn twice. Only saveFilteredData writes
		// them.
		if (xObjectNames == null) {
			xObjectNames = new Vector<String>();
		}
		xObjectNames.add(objectName);
	}
	
	/**
	 * Compare the paints.
	 * 
	 * @param paint1 The first paint to compare.
	 * @param paint2 The second paint to compare.
	 * 
	 * @return True if the paints are the same, false if they are different.
	 */
	private boolean samePaint(Paint paint1, Paint paint2) {
		// GradientPaint does not override equals, so gradients are compared by value through
		// GradientUtil.
		if (paint1 instanceof GradientPaint && paint2 instanceof GradientPaint) {
			return GradientUtil.sameGradient((GradientPaint) paint1, (GradientPaint) paint2);
		}
		
		return paint1.equals(paint2);
	}

	/**
	 * Set the blend mode to write to the content stream. 
	 * 
	 * @param blendMode The blend mode to write.
	 */
	public void setBlendMode(String blendMode, PdfDocumentPage opd) throws PDFException {
		// The new mode is written only at the next applyAlpha.
		if (blendMode == null) {
			blendMode = "Normal"; //$NON-NLS-1$
		}
		
		this.blendMode = blendMode;
	}
	
	/**
	 * Sets the composite.
	 * 
	 * @param composite The composite to use.
	 */
	public void setComposite(Composite composite) {
		this.composite = composite;
		// Only a Multiply blend changes the mode. Other composites leave blendMode as it is.
		if (this.composite instanceof BlendComposite && ((BlendComposite) this.composite).getBlend() instanceof MultiplyBlend) {
			blendMode = "Multiply"; //$NON-NLS-1$
		}
	}
	
	/**
	 * Get the composite.
	 * 
	 * @return The composite.
	 */
	public Composite getComposite() {
		return composite;
	}
	
	/* (non-Javadoc)
	 * @see com.solvalio.pdf.objects.PdfObject#copy()
	 */
	@Override
	public PdfObject copy() {
		GraphicsStream graphics = new GraphicsStream();
		
		graphics.setReference(null);
		// These tables are shallow copies; the values are shared.
		graphics.entries = new Hashtable<>(entries);
		graphics.cache = new Hashtable<>(cache);
		graphics.streamSource = streamSource;
		
		graphics.strokePaint = strokePaint;
		graphics.strokeAlpha = strokeAlpha;
		graphics.composite = composite;
		graphics.fillPaint = fillPaint;
		graphics.fillAlpha = fillAlpha;
		graphics.blendMode = blendMode;
		graphics.clip = clip;
		if (xObjectNames != null) {
			graphics.xObjectNames = new Vector<String>(xObjectNames);
		}
		// The content buffer is shared, not copied, so writes through either object land in both.
		// lastBlendMode is not copied and stays null in the copy.
		graphics.baos = this.baos;
		
		return graphics;
	}
}
