/*
 * Wraps a form XObject stream. The constructor reads its Matrix, BBox, Group and OC entries and
 * parses the decoded content once into a list of ContentCommand objects, which every painting
 * method replays. paint draws that list into a child RenderContext. For a transparency group drawn
 * with translucent compositing onto an image-backed context, it hands off to
 * paintTransparencyGroup, which renders offscreen and composites the result onto the page image.
 * createAlphaMask and createColorMask replay the same list into single-band rasters placed in
 * device space, and the setters for BBox, Matrix and Group write back into the stream dictionary
 * and keep the cached bounds in step.
 */
package com.solvalio.xobject;

import com.solvalio.engine.color.ColorSpaces;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFRenderHints;
import com.solvalio.pdf.misc.PdfConverter;
import com.solvalio.pdf.document.ContentSource;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.render.commands.ContentCommand;
import com.solvalio.pdf.render.RenderContext;
import com.solvalio.pdf.render.ContentParser;
import com.solvalio.pdf.writer.core.ResourceNamer;
import com.solvalio.pdf.writer.core.PdfWriter;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.logging.Logger;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferInt;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.util.List;
import java.util.Vector;

public class FormXObject {
	/**
	 * The form's stream; setBBox, setMatrix and setTransparencyGroup write into it.
	 */
	private PdfStream dictionary;
	/**
	 * BBox in form space, before matrix is applied.
	 */
	private Rectangle2D formBox;
	private List<ContentCommand> contents;
	private AffineTransform matrix;
	private boolean transparencyGroup;
	private boolean knockout;
	private ResourceNamer resources;
	/**
	 * Axis-aligned box around formBox after matrix, recomputed whenever formBox or matrix changes.
	 */
	private Rectangle2D bounds;
	private boolean flagged = false;
	private OCVisibility optionalContent;
	
	
	public FormXObject(PdfStream dict, ResourceNamer resourceNames, PdfWriter pdfWriter) throws PDFException {
		dictionary = dict;
		matrix = RenderContext.IDENTITY;
		// Array entries are read in PDF order [a b c d e f], which matches AffineTransform's (m00,
		// m10, m01, m11, m02, m12) argument order; without an array the identity is kept.
		if (dictionary.get("Matrix") instanceof PdfArray){
			PdfArray matrixArray = (PdfArray)dictionary.get("Matrix");
			matrix = new AffineTransform(ColorUtil.toDouble(matrixArray.get(0)),
								   ColorUtil.toDouble(matrixArray.get(1)),
								   ColorUtil.toDouble(matrixArray.get(2)),
								   ColorUtil.toDouble(matrixArray.get(3)),
								   ColorUtil.toDouble(matrixArray.get(4)),
								   ColorUtil.toDouble(matrixArray.get(5)));
		}
		resources = new ResourceNamer(dict, resourceNames);
		// Without a BBox array the box is an empty rectangle at the origin, so bounds is empty and
		// paintInto draws nothing.
		if (dictionary.get("BBox") instanceof PdfArray)
			formBox = PdfConverter.toRectangle((PdfArray)dictionary.get("BBox"));
		else 
			formBox = new Rectangle2D.Double();
		
		// Example: BBox 0 0 100 50 under matrix [0 1 -1 0 0 0] maps (x, y) to (-y, x), giving
		// bounds x from -50 to 0 and y from 0 to 100.
		bounds = matrix.createTransformedShape(formBox).getBounds2D();
		
		
		// Content is parsed only here; afterwards the command list changes only through
		// setContents.
		ContentParser pp = new ContentParser(resources, pdfWriter, dictionary);
		pp.parse(new ContentSource(dictionary.getDecodedBytes()));
		contents = pp.getCommands();
		
		PdfDictionary ocd = (PdfDictionary)dictionary.get("OC");
		if (ocd != null) {
			optionalContent = new OCVisibility(ocd, pdfWriter.getOptionalContentState());
		}		
		
		transparencyGroup = false;		
		knockout = false;
		// Any Group dictionary marks the form as a transparency group, whatever its subtype.
		PdfDictionary grp = (PdfDictionary)dictionary.get("Group");
		if (grp != null){
			transparencyGroup = true;
			knockout = ColorUtil.toBoolean(grp.get("I"), false);
		}
	}		
	
	public PdfStream getDictionary() {
		return dictionary;
	}		
	
	public List<ContentCommand> getContents() {
		return contents;
	}		
	
	/**
	 * Replaces the commands replayed by every paint path; the stream bytes are not changed.
	 */
	public void setContents(Vector<ContentCommand> gctr) {
		contents = gctr;
	}		
	
	public Rectangle2D getBBox() {
		return formBox;
	}		
	
	/**
	 * Tests whether this form is visible according to its optional content properties.
	 * @return Return true if visible or no visibility criteria were provided. 
	 */
	public boolean isVisible() {
		if (optionalContent != null && !optionalContent.isVisible())
			return false;
		
		return true;
	}
	
	/**
	 * Tests whether this form is visible according to its optional content properties, evaluated for the given layer name.
	 * @param layerName Layer name to evaluate.
	 * @return Return true if visible or no visibility criteria were provided. 
	 */
	public boolean isVisibleIn(String layerName) {
		if (optionalContent != null && !optionalContent.isVisible(layerName))
			return false;
		return true;
	}	
	
	public Rectangle2D getBounds(){
		return bounds;
	}
	
	/**
	 * Fits the form's bounds into the area's size with y flipped. Only the area's width and height
	 * are used, so the result is anchored at the origin. Both deltas are min minus max, so their
	 * signs cancel in the scale.
	 */
	public void paintInto(RenderContext g2d, Rectangle2D area){
		Rectangle2D currSize = bounds;
		double worigx = currSize.getMinX() - currSize.getMaxX();
		double worigy = currSize.getMinY() - currSize.getMaxY();
		double xpage = area.getMinX() - area.getMaxX();
		double ypage = area.getMinY() - area.getMaxY();
		// A zero-size bounds or area would divide by zero or give a degenerate transform, so
		// nothing is drawn.
		if (Math.abs(worigx) < 1.0E-16 || Math.abs(worigy) < 1.0E-16 || Math.abs(xpage) <= 1.0E-16 || Math.abs(ypage) <= 1.0E-16)
			return;
		
		//Transform the form to the size and location of the target area.
		AffineTransform dpm = new AffineTransform(1, 0, 0, -1, 0, area.getHeight());
		dpm.scale(xpage / worigx, ypage / worigy);		
		dpm.translate(-currSize.getX(), -currSize.getY());		
		
		paint(g2d, dpm);
	}	

	/**
	 * dm, when not null, is applied outside the form matrix, so content is mapped by matrix first
	 * and then by dm.
	 */
	public void paint(RenderContext g, AffineTransform dm) {
		if (contents == null || contents.size() == 0)
			return;
		
		if (transparencyGroup) {			
			Composite comp = g.getComposite();
			
			// The offscreen path is taken only for a non-AlphaComposite composite, or alpha below
			// 1, on an image-backed context; a fully opaque AlphaComposite paints directly. A
			// failure there is logged, and the direct path below runs instead.
			if ((!(comp instanceof AlphaComposite) ||
					(comp instanceof AlphaComposite && ((AlphaComposite) comp).getAlpha() < 1))
					&&
					g.isImageBacked()) {
				try {					
					paintTransparencyGroup(dm, g, comp);
					
					return;
				} catch (Throwable t){
					Logger.log(t);
				}
			}	
		}
		
		RenderContext gg;
		
		if (transparencyGroup)
			gg = g.createGroup(true);
		else 
			gg = g.create(true);
		
		if (dm != null)
			gg.graphics.transform(dm);
		
		gg.graphics.transform(matrix);
		// updateTransform is called after the graphics transform changes and before any command
		// paints; the offscreen paths keep the same order.
		gg.updateTransform();
		// Clipping after the matrix keeps the clip in form space, where BBox is defined.
		gg.graphics.clip(formBox);
				
		for (int i = 0; i < contents.size(); i++){
			ContentCommand content = contents.get(i);
			content.paint(gg);
		}
	}			
	
	/**
	 * formMatr maps form space to device pixels: current transform, then dm, then matrix. The work
	 * area bimg is the form's device box cut by the current clip and the page image. Every path
	 * returns null; the output is what gets drawn onto the page image.
	 */
	public BufferedImage paintTransparencyGroup(AffineTransform dm, RenderContext g, Composite comp) {
		AffineTransform formMatr = new AffineTransform(g.graphics.getTransform());
		if (dm != null) {
			formMatr.concatenate(dm);							
		}			
		formMatr.concatenate(matrix);
		
		Rectangle2D formBounds = formMatr.createTransformedShape(formBox).getBounds2D();
		Rectangle btSize = formBounds.getBounds();		
		Rectangle clipBounds = btSize;
		
		Shape clip = null;
		
		if (g.graphics.getClip() != null) {
			// The clip is taken into device space so it can be reapplied on a fresh Graphics2D of
			// the page image, whose transform starts as identity.
			clip = g.graphics.getTransform().createTransformedShape(g.graphics.getClip());
			
			clipBounds = clip.getBounds();
			clipBounds = clipBounds.intersection(btSize);
			
			clipBounds =  g.graphics.getTransform().createTransformedShape(g.graphics.getClipBounds()).getBounds2D().getBounds().intersection(clipBounds);
			
			if (clipBounds.isEmpty()){
				return null;
			}
		}
		
		BufferedImage pageBuf = g.getImage();
		
		Rectangle bimg = clipBounds.intersection(new Rectangle(pageBuf.getWidth(), pageBuf.getHeight()));
		
		if (bimg.isEmpty()){
			return null;
		}			
		
		// Src replaces pixels, so the buffer starts fully transparent; SrcOver is then restored
		// for the content.
		BufferedImage buf = new BufferedImage(bimg.width, bimg.height, BufferedImage.TYPE_INT_ARGB);
		RenderContext g2 = new RenderContext(buf);
		g2.graphics.setComposite(AlphaComposite.Src);
		g2.graphics.setColor(new Color(255, 255, 255, 0));
		g2.graphics.fillRect(0, 0, bimg.width, bimg.height);
		g2.graphics.setComposite(AlphaComposite.SrcOver);
		g2.graphics.setRenderingHints(PDFRenderHints.getRenderingHints());
		// These two translations put device pixel bimg.x at buffer column 0. Example: formBounds.x
		// 10, btSize.x 10, bimg.x 30: device x 30 becomes 30 - 10 + (10 - 30) = 0.
		g2.graphics.translate(-formBounds.getX(), -formBounds.getY());				
		//Get Differences between clipBounds and bounds
		g2.graphics.translate(btSize.x - bimg.x, btSize.y - bimg.y);
		g2.graphics.transform(formMatr);				
		g2.updateTransform();			
		
		// This pass renders the group alone over transparency, and its alpha becomes the group's
		// coverage.
		for (int i = 0; i < contents.size(); i++){
			ContentCommand content = contents.get(i);
			content.paint(g2);
		}			
		
		if (!knockout){
			// The backdrop copy starts from the page pixels under bimg and gets the same content
			// painted over it with the same transform.
			BufferedImage backdropImg = new BufferedImage(bimg.width, bimg.height, BufferedImage.TYPE_INT_ARGB);
			RenderContext g3 = new RenderContext(backdropImg);
			
			g3.graphics.drawImage(pageBuf, 0, 0, bimg.width, bimg.height, bimg.x, bimg.y, bimg.x + bimg.width, bimg.y + bimg.height, null);
			g3.graphics.setRenderingHints(PDFRenderHints.getRenderingHints());
			g3.graphics.translate(-formBounds.getX(), -formBounds.getY());
			//Get Differences between clipBounds and bounds
			g3.graphics.translate(btSize.x - bimg.x, btSize.y - bimg.y);
			g3.graphics.transform(formMatr);
			g3.updateTransform();

			for (int i = 0; i < contents.size(); i++){
				ContentCommand el = contents.get(i);
				el.paint(g3);
			}				
			
			int width = backdropImg.getWidth();
			int height = backdropImg.getHeight();
			
			WritableRaster bdRaster = backdropImg.getRaster();
			WritableRaster pgRaster = pageBuf.getRaster();
			Raster buffRaster = buf.getRaster();
			
			// The ARGB buffer's ints are read directly, with bits 24 to 31 holding alpha. Since
			// buf has exactly bimg.width columns, row y starts at y * width.
			int[] buffPixels = ((DataBufferInt)buffRaster.getDataBuffer()).getData();
			// Row buffers hold four samples per pixel, with index 3 read as alpha, so the page
			// image and backdrop rasters are expected to have four bands.
			int[] bdPixels = new int[width * 4];
			int[] pagePixels = new int[width * 4];
			
			for (int y = 0; y < height; y++){
				pgRaster.getPixels(bimg.x, bimg.y + y, width, 1, pagePixels);
				bdRaster.getPixels(0, y, width, 1, bdPixels);
				int bufIdx = y * width;
				
				for (int x = 0; x < width; x++){
					int bix = x * 4;
					
					int gA = (buffPixels[bufIdx + x] >> 24) & 0xFF;
					
					if (gA > 0){
						// Example: page alpha 255 and group alpha 128 give 255/128 - 1 = 0.992. A
						// backdrop channel of 150 over a page value of 100 then becomes 150 + 50 ×
						// 0.992 = 199.6, cut to 199. With both alphas at 255 the factor is 0 and
						// the channel is unchanged.
						float alpha = (float)pagePixels[bix + 3] / (float)gA - (pagePixels[bix + 3] / 255.0f);
						
						bdPixels[bix] = (int)(bdPixels[bix] + (bdPixels[bix] - pagePixels[bix]) * alpha);
						// The factor can push a channel outside a byte, so each result is clamped
						// to 0..255.
						bdPixels[bix] = bdPixels[bix] < 0 ? 0 : bdPixels[bix] > 255 ? 255 : bdPixels[bix];
						
						bdPixels[bix + 1] =  (int)(bdPixels[bix + 1] + (bdPixels[bix + 1] - pagePixels[bix + 1]) * alpha);
						bdPixels[bix + 1] = bdPixels[bix + 1] < 0 ? 0 : bdPixels[bix + 1] > 255 ? 255 : bdPixels[bix + 1]; 
						
						bdPixels[bix + 2] =  (int)(bdPixels[bix + 2] + (bdPixels[bix + 2] - pagePixels[bix + 2]) * alpha);
						bdPixels[bix + 2] = bdPixels[bix + 2] < 0 ? 0 : bdPixels[bix + 2] > 255 ? 255 : bdPixels[bix + 2];
					}
					//Take the alpha of the group buffer
					bdPixels[bix + 3] = gA;
				}
			
				bdRaster.setPixels(0, y, width, 1, bdPixels);
			}
			
			// The adjusted backdrop is composited onto the page with the caller's composite and
			// the device-space clip.
			Graphics2D g4 = pageBuf.createGraphics();			
			g4.setComposite(comp);
			
			if (clip != null) 
				g4.setClip(clip);
			
			g4.setRenderingHints(PDFRenderHints.getRenderingHints());
			g4.drawImage(backdropImg, bimg.x, bimg.y, null);
			
			return null;
		}
		
		// With knockout set, the group buffer is drawn as is, with no backdrop adjustment.
		Graphics2D g4 = pageBuf.createGraphics();
		g4.setComposite(comp);
		if (clip != null) 
			g4.setClip(clip);
		g4.setRenderingHints(PDFRenderHints.getRenderingHints());
		
		g4.drawImage(buf, bimg.x, bimg.y, null);
		
		return null;
	}

	/**
	 * Renders the form into a transparent ARGB buffer and returns only its alpha band as a
	 * one-byte-per-pixel raster. The raster's origin is moved to the device position of bimg so it
	 * lines up with page pixels. Unlike paintTransparencyGroup, the area is not cut to an image
	 * size.
	 */
	public WritableRaster createAlphaMask(RenderContext g, AffineTransform dm) {
		Rectangle2D formBounds = dm.createTransformedShape(matrix.createTransformedShape(formBox)).getBounds2D();
		Rectangle btSize = formBounds.getBounds();
		Rectangle bimg = btSize;
		
		if (g.getClip() != null){
			Rectangle clip = g.graphics.getTransform().createTransformedShape(g.getClip()).getBounds().getBounds();
			bimg = clip.intersection(bimg);
			
			if (bimg.isEmpty()){
				return null;
			}
		}		
		
		BufferedImage buf = new BufferedImage(bimg.width, bimg.height, BufferedImage.TYPE_INT_ARGB);
		RenderContext g2 = new RenderContext(buf);
		g2.graphics.setColor(new Color(255, 255, 255, 0));
		g2.graphics.setComposite(AlphaComposite.Src);
		g2.graphics.fillRect(0, 0, bimg.width, bimg.height);
		g2.graphics.setComposite(AlphaComposite.SrcOver);
		g2.graphics.clipRect(0, 0, bimg.width, bimg.height);

		g2.graphics.setRenderingHints(PDFRenderHints.getRenderingHints());
		g2.graphics.translate(-formBounds.getX(), -formBounds.getY());	
		//Get Differences between clipBounds and bounds
		g2.graphics.translate(btSize.x - bimg.x, btSize.y - bimg.y);
		g2.graphics.transform(matrix);
		g2.graphics.transform(dm);
		g2.updateTransform();			

		for (int i = 0; i < contents.size(); i++){
			ContentCommand content = contents.get(i);		
			content.paint(g2);
		}
		
		// getAlphaRaster exposes the alpha band of the ARGB image, and setRect copies it into the
		// single-band mask.
		WritableRaster ras = buf.getAlphaRaster();
		
		WritableRaster msk = Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE, bimg.width, bimg.height, 1, null);
		msk.setRect(ras);		
		
		return msk.createWritableTranslatedChild(bimg.x, bimg.y);
	}
	
	/**
	 * Works like createAlphaMask, but paints into an opaque gray image pre-filled with filColor,
	 * or black when it is null. The mask holds the gray levels of the content painted over that
	 * background.
	 */
	public WritableRaster createColorMask(RenderContext g, AffineTransform btm, Color filColor) {
		Rectangle2D formBounds = btm.createTransformedShape(matrix.createTransformedShape(formBox)).getBounds2D();
		Rectangle btSize = formBounds.getBounds();
		Rectangle bimg = btSize;
		
		if (g.getClip() != null){
			Rectangle clip = g.graphics.getTransform().createTransformedShape(g.getClip()).getBounds().getBounds();
			bimg = clip.intersection(bimg);
			
			if (bimg.isEmpty()){
				return null;
			}
		}		
		
		if (filColor == null){
			filColor = Color.black;
		}
		
		WritableRaster maskRaster = Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE, bimg.width, bimg.height, 1, null);
		ComponentColorModel colorModel = new ComponentColorModel(ColorSpaces.GRAY, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
		BufferedImage buf = new BufferedImage(colorModel, maskRaster, false, null);
		
		RenderContext g2 = new RenderContext(buf);
		g2.graphics.setColor(filColor);
		g2.graphics.fillRect(0, 0, bimg.width, bimg.height);
		g2.graphics.clipRect(0, 0, bimg.width, bimg.height);

		g2.graphics.setRenderingHints(PDFRenderHints.getRenderingHints());
		g2.graphics.translate(-formBounds.getX(), -formBounds.getY());	
		//Get Differences between clipBounds and bounds
		g2.graphics.translate(btSize.x - bimg.x, btSize.y - bimg.y);
		g2.graphics.transform(matrix);
		g2.graphics.transform(btm);
		g2.updateTransform();			

		for (int i = 0; i < contents.size(); i++){
			ContentCommand el = contents.get(i);
			el.paint(g2);
		}
		
		WritableRaster ras = buf.getRaster();
		
		maskRaster = ras.createWritableTranslatedChild(bimg.x, bimg.y);
		
		return maskRaster;		
	}
	
	public AffineTransform getMatrix() {
		return matrix;
	}
	
	/**
	 * Keeps formBox, bounds and the stream's BBox entry in step.
	 */
	public void setBBox(Rectangle2D box){
		formBox = box;
		bounds = matrix.createTransformedShape(formBox).getBounds2D();
		dictionary.put("BBox", PdfConverter.toPdfRectArray(box));
	}

	/**
	 * Delegates to the ResourceNamer built in the constructor from this stream and resourceNames.
	 */
	public String getResourceName(PdfReference ref) throws PDFException {
		return resources.getResourceName(ref);
	}
	
	public ResourceNamer getResources(){
		return resources;
	}

	/**
	 * Writes the six entries in the order the constructor reads them, so a stored matrix reads
	 * back unchanged, and recomputes bounds.
	 */
	public void setMatrix(AffineTransform frmMatrix) {
		matrix = frmMatrix;
		
		PdfArray ma = new PdfArray();
		ma.add(new PdfNumber(matrix.getScaleX()));
		ma.add(new PdfNumber(matrix.getShearY()));
		ma.add(new PdfNumber(matrix.getShearX()));
		ma.add(new PdfNumber(matrix.getScaleY()));
		ma.add(new PdfNumber(matrix.getTranslateX()));
		ma.add(new PdfNumber(matrix.getTranslateY()));
		
		dictionary.put("Matrix", ma);
		
		bounds = this.matrix.createTransformedShape(formBox).getBounds2D();
	}
	
	public boolean isFlagged() {
		return flagged;
	}

	public void setFlagged() {
		flagged = true;
	}

	/**
	 * The written Group carries only S Transparency; the knockout field is left as it was.
	 */
	public void setTransparencyGroup(boolean trnsp) {
		if (trnsp){
			PdfDictionary dct = new PdfDictionary();
			dct.put("S", new PdfName("Transparency"));
			dictionary.put("Group", dct);
			transparencyGroup = true;
		} else {
			dictionary.remove("Group");
			transparencyGroup = false;
		}
	}
	
	public void clearFlagged() {
		flagged = false;
	}

	public boolean isTransparencyGroup() {
		return transparencyGroup;
	}
}
