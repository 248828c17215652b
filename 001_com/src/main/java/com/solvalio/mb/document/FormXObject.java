/*
 * Wraps a Form XObject dictionary and renders its content. The constructor reads Matrix, BBox,
 * resources, the OC entry and the Group entry, then parses the content stream into drawable items.
 * drawContents either composites a transparency group through an offscreen buffer in
 * compositeGroup, or draws the items into child graphics clipped to the bounding box. getAlphaMask
 * and renderToRaster draw the same items into one-band byte rasters placed at device coordinates.
 * setBounds, setMatrix and setTransparencyGroup write their changes back into the dictionary, and
 * saveContents or commit write the items back into the stream.
 */
package com.solvalio.mb.document;

import com.solvalio.document.structure.OptionalContent;
import com.solvalio.model.color.ColorSpaces;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFRenderHints;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.ContentReader;
import com.solvalio.pdf.dialogs.PdfConversions;
import com.solvalio.pdf.util.ObjectTypeException;
import com.solvalio.pdf.objects.ContentWriter;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfContentStream;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.render.LicenseKey;
import com.solvalio.pdf.render.PdfGraphics;
import com.solvalio.pdf.render.content.PdfContentItem;
import com.solvalio.pdf.render.content.XObjectItem;
import com.solvalio.pdf.standardfonts.RenderContext;
import com.solvalio.pdf.standardfonts.Resources;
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
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferInt;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * FormXObject represents a PDF Form XObject.
 */
public class FormXObject {
	/**
	 * Items parsed from the content stream, drawn in list order by every render method; replaced
	 * by reloadContents and setPageContents.
	 */
	private List<PdfContentItem> pageContents;
	private Rectangle2D bounds;
	/**
	 * Axis-aligned bounds of the bbox mapped through matrix; the constructor, setBounds and
	 * setMatrix each recompute it so it matches both.
	 */
	private Rectangle2D transformedBounds;
	private OptionalContent optionalContent;
	private AffineTransform matrix;
	/**
	 * Set when the dictionary has a Group dictionary; it sends drawing through compositeGroup when
	 * the composite allows.
	 */
	private boolean transparencyGroup;
	private boolean isolated;
	private PdfDictionary dictionary;
	private Resources resources;
	/**
	 * Only set and cleared by callers through markDirty and clearDirty; nothing else in the class
	 * reads it.
	 */
	private boolean dirty = false;
	private RenderContext context;
	/**
	 * When true, drawContents passes print mode to nested forms and skips nested forms named n1,
	 * n3 or n4.
	 */
	private boolean printMode = false;
	
	/**
	 * context must not be null, because loadContents and the OC lookup both use it.
	 */
	public FormXObject (PdfDictionary formXObj, Resources parentResources,
			RenderContext context) throws PDFException {
		dictionary = formXObj;
		matrix = PdfGraphics.IDENTITY;
		if (dictionary.get("Matrix") instanceof PdfArray)
		{
			PdfArray matrixArray = (PdfArray) dictionary.get("Matrix");
			int length = matrixArray.size();
			// Missing Matrix entries fall back to identity values, e.g. [2 0 0 2] gives a scale of
			// 2 with zero translation.
			matrix = new AffineTransform(
				length >= 1 ? ColorUtil.toDouble(matrixArray.get(0)) : 1.0,
				length >= 2 ? ColorUtil.toDouble(matrixArray.get(1)) : 0.0,
				length >= 3 ? ColorUtil.toDouble(matrixArray.get(2)) : 0.0,
				length >= 4 ? ColorUtil.toDouble(matrixArray.get(3)) : 1.0,
				length >= 5 ? ColorUtil.toDouble(matrixArray.get(4)) : 0.0,
				length >= 6 ? ColorUtil.toDouble(matrixArray.get(5)) : 0.0);
		}

		resources = new Resources (dictionary, parentResources);

		if (dictionary.get("BBox") instanceof PdfArray)
			bounds = PdfConversions.toRectangle ((PdfArray)dictionary.get("BBox"));
		else
			bounds = new Rectangle2D.Double ();

		transformedBounds = matrix.createTransformedShape(bounds).getBounds2D();

		this.context = context;
		// Must run after resources and context are assigned, because the parser uses both.
		pageContents = loadContents();

		PdfDictionary ocd = null;
		try {
			// An OC entry of the wrong type throws ObjectTypeException, which is ignored, so the
			// form is treated as always visible.
			ocd = formXObj.getAs ("OC", PdfDictionary.class);
		} catch (ObjectTypeException e) {}

		if (ocd != null)
			optionalContent = new OptionalContent (ocd, context.getOptionalContentConfig());

		// transparency group
		transparencyGroup = false;
		isolated = false;
		PdfObject group = formXObj.get("Group");
		if (group != null && group instanceof PdfDictionary)
		{
			transparencyGroup = true;
			isolated = ColorUtil.toBoolean(((PdfDictionary)group).get("I"), false);
		}
	}

	/**
	 * Set print mode
	 * 
	 * @param printMode
	 */
	public void setPrintMode(boolean printMode) {
		this.printMode  = printMode;
	}
	
	/**
	 * Read the contents from the PDF
	 */
	private List<PdfContentItem> loadContents() throws PDFException
	{
		ContentReader in = null;
		// Content comes either from the dictionary itself when it is a stream, or from a Contents
		// stream; with neither, the form has an empty item list.
		if (dictionary instanceof PdfStream)
		{
			/*
			 * The dictionary is itself a stream: read the contents directly from it.
			 */
			PdfStream so = (PdfStream)dictionary;
			in = new ContentReader(so.getDecodedBytes());
		}
		else
		{
			PdfObject contentsObj = dictionary.get("Contents");
			if (contentsObj instanceof PdfStream)
			{
				PdfStream so = (PdfStream)contentsObj;
				in = new ContentReader(so.getDecodedBytes());
			}
		}
		if (in == null)
			return new ArrayList<PdfContentItem> (0);

		// The parser resolves operator operands against this form's resources and returns items in
		// stream order.
		LicenseKey parser = new LicenseKey (resources, context, dictionary);
		parser.parse(in);
	
		return parser.getItems();
	}

	/**
	 * Returns the dictionary for this FormXObject, which should be a stream.
	 */
	public PdfDictionary getDictionary()
	{
		return dictionary;
	}
	
	/**
	 * Returns the bounding box for this object.
	 */
	public Rectangle2D getBounds ()
	{
		return bounds;
	}

	/**
	 * Returns <code>true</code> if this form should be rendered according to
	 * the optional content provisions.
	 */
	public boolean isVisible ()
	{
		// With no OC entry the form is always visible; the print and export checks below follow
		// the same rule.
		if (optionalContent != null && !optionalContent.isVisible()) {
			return false;
		}
		return true;
	}

	/**
	 * Returns <code>true</code> if this form should be printed according to
	 * the optional content provisions.
	 */
	public boolean isPrintVisible ()
	{
		if (optionalContent != null && !optionalContent.isPrintVisible()) {
			return false;
		}
		return true;
	}

	/**
	 * Returns <code>true</code> if this form should be exported according to
	 * the optional content provisions.
	 */
	public boolean isExportVisible ()
	{
		if (optionalContent != null && !optionalContent.isExportVisible()) {
			return false;
		}
		return true;
	}
	
	/**
	 * Get the bounds transformed by the form matrix
	 * 
	 * @return the transformed bounds
	 */
	public Rectangle2D getTransformedBounds () {
		return transformedBounds;
	}

	/**
	 * Draw this FormXObject such that its orientation fits inside the given
	 * bounding box.
	 *
	 * @param graphics - The current graphics state.
	 * @param rect - The rectangle to draw into
	 */
	public void drawFit (PdfGraphics graphics, Rectangle2D rect)
	{
		drawFitWithMargin (graphics, rect, 0);
	}
	
	/**
	 * Scales the form so its transformed bounds fill rect's size and flips the y axis. The width
	 * and height differences are min minus max, so both are negative and their ratios are
	 * positive; e.g. a 100-unit-wide form into a 50-unit-wide rect gives a scale of 0.5. Only
	 * rect's size, not its position, enters the transform, and margin only widens the clip.
	 */
	public void drawFitWithMargin (PdfGraphics graphics, Rectangle2D rect, int margin)
	{
		Rectangle2D mbr = getTransformedBounds();
		double w = mbr.getMinX() - mbr.getMaxX();
		double h = mbr.getMinY() - mbr.getMaxY();
		double nw = rect.getMinX() - rect.getMaxX();
		double nh = rect.getMinY() - rect.getMaxY();

		// Zero-sized source or target draws nothing, which also avoids dividing by zero.
		if (Math.abs(w) < 1e-16 || Math.abs(h) < 1e-16 ||
			Math.abs(nw) <= 1e-16 || Math.abs(nh) <= 1e-16)
			return;

		AffineTransform saveCTM = new AffineTransform(1, 0, 0, -1, 0, rect.getHeight());
		saveCTM.scale(nw / w, nh / h);
		saveCTM.translate(-mbr.getX (), -mbr.getY ());
		
		drawContents (graphics, saveCTM, margin);
	}
	
	public void draw(PdfGraphics graphics, AffineTransform base) {
		drawContents (graphics, base, 0);
	}
	
	public void drawContents (PdfGraphics graphics, AffineTransform base, int margin)
	{
		// A form with no items draws nothing, even as a group.
		if (pageContents == null || pageContents.size() == 0) {
			return;
		}
		
		if (transparencyGroup) {

			// Check if graphics composition is supported. If not, render using
			// alternate renderer.
			Composite composite = graphics.getComposite();
			// Offscreen compositing is used when the composite is not an AlphaComposite or has
			// alpha below 1, and the graphics supports it. Any error is logged, and the code falls
			// back to drawing the items directly.
			if ((!(composite instanceof AlphaComposite) || ((composite instanceof AlphaComposite) && ((AlphaComposite) composite).getAlpha() < 1.0f))
					&& graphics.supportsComposite()) {
				try {
					compositeGroup(base, graphics, composite);
					return;
				} catch (Throwable t) {
					Logger.log(t);
				}
			}
		}

		PdfGraphics newGraphics = null;
		if (transparencyGroup)
			newGraphics = graphics.createGroupGraphics(true);
		else
			newGraphics = graphics.createChildGraphics(true);
		
		// base is applied before matrix, so form coordinates pass through matrix, then base, then
		// the caller's transform.
		if (base != null)
			newGraphics.g2d.transform (base);
		newGraphics.g2d.transform (matrix);
		newGraphics.commitTransform();
		// The clip is the bbox grown by margin on every side, e.g. margin 2 on a 10x10 box gives a
		// 14x14 clip starting 2 units lower-left.
		newGraphics.g2d.clip (new Rectangle2D.Double (bounds.getX() - margin, bounds.getY() - margin, bounds.getWidth() + margin * 2, bounds.getHeight() + margin * 2));

		for (PdfContentItem item : pageContents) {
			// Print mode is passed to each nested form before the name check, so the nested form
			// also skips those names inside itself.
			if (item instanceof XObjectItem && printMode) {
				((XObjectItem) item).getForm().setPrintMode(printMode);
				if (ColorUtil.isEqual(((XObjectItem) item).getName(), "n1") || ColorUtil.isEqual(((XObjectItem) item).getName(), "n3") || ColorUtil.isEqual(((XObjectItem) item).getName(), "n4")) {
					continue;
				}
			}
			item.draw(newGraphics);
		}
	}
	
	/**
	 * Draws the group into a transparent ARGB buffer sized to the device-space bbox, cut by the
	 * clip and the target image, then paints it onto the target image with the caller's composite.
	 * It always returns null; its effect is on the graphics' image.
	 */
	public BufferedImage compositeGroup (AffineTransform base, PdfGraphics graphics, Composite composite) {
		
		// Device transform is the current graphics transform, then base, then the form matrix.
		AffineTransform baseTransform = new AffineTransform (graphics.g2d.getTransform ());
		if (base != null)
			baseTransform.concatenate (base);
		baseTransform.concatenate (matrix);
		
		Rectangle2D dbgTxBounds = baseTransform.createTransformedShape(bounds).getBounds2D();
		Rectangle txBounds = dbgTxBounds.getBounds();
		
		Rectangle gUpdateBounds0 = txBounds;
		
		// apply current transformed clip bounds
		Shape tclip = null;
		if (graphics.g2d.getClip() != null) {
			tclip = graphics.g2d.getTransform().createTransformedShape(graphics.g2d.getClip());
			// Cut by both the clip shape's bounds and the transformed clip bounds; when nothing is
			// left, nothing is drawn.
			gUpdateBounds0 = tclip.getBounds().intersection(gUpdateBounds0);
			gUpdateBounds0 = graphics.g2d.getTransform().createTransformedShape(graphics.g2d.getClipBounds()).getBounds2D().getBounds().intersection(gUpdateBounds0);
			if (gUpdateBounds0.isEmpty())
				return null;
		}
		
		BufferedImage graphicsBuffer = graphics.getImage();
		
		// check updated bounds inside graphics buffer
		Rectangle gUpdateBounds = gUpdateBounds0.intersection (new Rectangle (graphicsBuffer.getWidth(), graphicsBuffer.getHeight()));
		if (gUpdateBounds.isEmpty())
			return null;
		
		// group buffer
		BufferedImage TBuffer = new BufferedImage (gUpdateBounds.width, gUpdateBounds.height, BufferedImage.TYPE_INT_ARGB);
		PdfGraphics tgraphics = new PdfGraphics (TBuffer);
		// Src makes the transparent fill replace pixels instead of blending; SrcOver is restored
		// for the content.
		tgraphics.g2d.setComposite(AlphaComposite.Src); // important
		tgraphics.g2d.setColor (new Color (255, 255, 255, 0));
		tgraphics.g2d.fillRect (0, 0, gUpdateBounds.width, gUpdateBounds.height);
		tgraphics.g2d.setComposite(AlphaComposite.SrcOver);
		
		tgraphics.g2d.setRenderingHints(PDFRenderHints.getRenderingHints());
		
		// move down to form origin
		tgraphics.g2d.translate(-dbgTxBounds.getX(), -dbgTxBounds.getY());
		// reverse translate canvas from graphics to current clip
		tgraphics.g2d.translate(txBounds.x - gUpdateBounds.x, txBounds.y - gUpdateBounds.y);
		// apply form transform
		tgraphics.g2d.transform(baseTransform);
		tgraphics.commitTransform();
		
		for (int i = 0; i < pageContents.size(); i++)
			pageContents.get(i).draw(tgraphics);
		
		// Non-isolated group: the page region is copied into a backdrop, the group is drawn over
		// it, and each pixel is corrected using the group's own alpha from TBuffer.
		if (!isolated) {
			// backdrop
			BufferedImage backdrop = new BufferedImage (gUpdateBounds.width, gUpdateBounds.height, BufferedImage.TYPE_INT_ARGB);
			PdfGraphics backdropGraphics = new PdfGraphics (backdrop, graphics.getRenderSettings().derive(true), true);
			
			// copy the current graphics content into the backdrop
			backdropGraphics.g2d.drawImage (graphicsBuffer, 0, 0, gUpdateBounds.width, gUpdateBounds.height, 
					gUpdateBounds.x, gUpdateBounds.y, gUpdateBounds.x + gUpdateBounds.width, gUpdateBounds.y + gUpdateBounds.height, null);
			
			backdropGraphics.g2d.setRenderingHints(PDFRenderHints.getRenderingHints());
			// move down to form origin
			backdropGraphics.g2d.translate(-dbgTxBounds.getX(), -dbgTxBounds.getY());
			// reverse from gUpdatedBounds back to clip origin
			backdropGraphics.g2d.translate(txBounds.x - gUpdateBounds.x, txBounds.y - gUpdateBounds.y);
			// apply form transform
			backdropGraphics.g2d.transform(baseTransform);
			backdropGraphics.commitTransform();
			
			// draw group contents over the backdrop
			for (int i = 0; i < pageContents.size(); i++)
				pageContents.get(i).draw(backdropGraphics);
			
			int startX = 0, startY = 0;
			int w = backdrop.getWidth(), h = backdrop.getHeight();
			WritableRaster raster = backdrop.getRaster();
			WritableRaster qraster = graphicsBuffer.getRaster();
			int[] gShapeCanvas = ((java.awt.image.DataBufferInt)TBuffer.getRaster().getDataBuffer()).getData();
			// getPixels with four bands fills R, G, B, A in order for each pixel, so one row needs
			// w*4 ints.
			int[] dbg = new int[w * 4];
			int[] buf = new int[w * 4];
			for (int i = 0; i < h; ++i) {
				// buf holds the original page pixels and dbg holds the backdrop with the group
				// drawn on top.
				qraster.getPixels(gUpdateBounds.x, gUpdateBounds.y + i, w, 1, buf);
				raster.getPixels(startX, startY + i, w, 1, dbg);
				
				int offset = i * w;
				for (int xi = 0; xi < w ; ++xi) {
					int xipos = xi * 4;
					// aa is the group's alpha at this pixel; TBuffer has the same width as the
					// backdrop, so i*w indexes the same row.
					int aa = (gShapeCanvas[offset + xi] >> 24) & 0xFF;
					if (aa > 0) {
						// scale = a0/aa - a0/255, with a0 the page alpha. Example: a0=255, aa=128
						// gives 0.992; R=200 over R0=100 becomes 200+100*0.992=299, then clamps to
						// 255.
						float scale = (float) buf[xipos + 3] / aa - (float) buf[xipos + 3] / 255;
						int R = dbg[xipos + 0], G = dbg[xipos + 1], B = dbg[xipos + 2];
						
						int R0 = buf[xipos + 0], G0 = buf[xipos + 1], B0 = buf[xipos + 2];
						
						R = (int) (R + (R - R0) * scale);
						R = R < 0 ? 0 : (R > 255 ? 255 : R);
						G = (int) (G + (G - G0) * scale);
						G = G < 0 ? 0 : (G > 255 ? 255 : G);
						B = (int) (B + (B - B0) * scale);
						B = B < 0 ? 0 : (B > 255 ? 255 : B);
						
						dbg[xipos + 0] = R;
						dbg[xipos + 1] = G;
						dbg[xipos + 2] = B;
					}
					
					// update A-component to shape
					dbg[xipos + 3] = aa;
				}

				raster.setPixels(startX, startY + i, w, 1, dbg);
			}
			
			// The new Graphics2D on the image has an identity transform, which matches tclip and
			// gUpdateBounds, both already in device space.
			Graphics2D vg = graphicsBuffer.createGraphics();
			vg.setComposite(composite);
			if (tclip != null)
				vg.setClip(tclip);
			vg.setRenderingHints(PDFRenderHints.getRenderingHints());
			vg.drawImage (backdrop, gUpdateBounds.x, gUpdateBounds.y, null);
			
			return null;
		}

		// An isolated group is painted straight from its own buffer, with no backdrop.
		Graphics2D vg = graphicsBuffer.createGraphics();
		vg.setComposite(composite);
		if (tclip != null)
			vg.setClip(tclip);
		vg.setRenderingHints(PDFRenderHints.getRenderingHints());
		vg.drawImage (TBuffer, gUpdateBounds.x, gUpdateBounds.y, null);
		
		return null;
	}
	
	/**
	 * Draws the items into a transparent ARGB image the size of the device-space bbox, cut by the
	 * clip, and keeps only its alpha as a one-band byte raster. It returns null when the clip
	 * misses the form.
	 */
	public WritableRaster getAlphaMask (PdfGraphics graphics, AffineTransform base) {
		Rectangle2D txBounds = base.createTransformedShape(matrix.createTransformedShape(this.bounds)).getBounds2D();
		Rectangle gbounds = txBounds.getBounds();
		Rectangle bounds = gbounds;
		
		if (graphics.getClipShape() != null) {
			Rectangle iBounds = graphics.g2d.getTransform().createTransformedShape(graphics.getClipShape()).getBounds().getBounds();
			bounds = iBounds.intersection(bounds);
			if (bounds.isEmpty())
				return null;
		}
		
		BufferedImage image = new BufferedImage (bounds.width, bounds.height, BufferedImage.TYPE_INT_ARGB);
		PdfGraphics newGraphics = new PdfGraphics (image);
		
		// prepare image whose shape's opaque area will fill the destination raster
		newGraphics.g2d.setColor (new Color (255, 255, 255, 0));
		newGraphics.g2d.setComposite(AlphaComposite.Src); // important
		newGraphics.g2d.fillRect(0, 0, bounds.width, bounds.height);
		newGraphics.g2d.setComposite(AlphaComposite.SrcOver);

		// Keeps drawing inside the buffer whatever transform is applied next.
		newGraphics.g2d.clipRect(0, 0, bounds.width, bounds.height);
		newGraphics.g2d.setRenderingHints(PDFRenderHints.getRenderingHints());
		
		// move graphics origin to form origin
		newGraphics.g2d.translate(-txBounds.getX(), -txBounds.getY());
		// reverse translate canvas from graphics to current buffered clip
		newGraphics.g2d.translate(gbounds.x - bounds.x, gbounds.y - bounds.y);
		// transform to bb space
		newGraphics.g2d.transform(this.matrix);
		// transform to destination space
		newGraphics.g2d.transform(base);
		newGraphics.commitTransform();
		
		for (int i = 0; i < pageContents.size(); ++i)
			pageContents.get(i).draw(newGraphics);
		
		Raster alpha = image.getAlphaRaster();
		
		WritableRaster destRaster = Raster.createInterleavedRaster (DataBuffer.TYPE_BYTE, bounds.width, bounds.height, 1, null);
		// Copies the alpha samples into the single-band byte raster.
		destRaster.setRect (alpha);
		
		// The translated child's minX and minY equal the device position, so callers can index it
		// in page pixel coordinates.
		return destRaster.createWritableTranslatedChild((int)bounds.x, (int)bounds.y);
	}
	
	/**
	 * Fills a gray opaque image with color, black if null, then draws the items over it; the
	 * returned one-band raster holds gray levels placed at device coordinates. It returns null
	 * when the clip misses the form.
	 */
	public WritableRaster renderToRaster (PdfGraphics graphics, AffineTransform base, java.awt.Color color) {
		
		Rectangle2D txBounds = base.createTransformedShape(matrix.createTransformedShape(this.bounds)).getBounds2D();
		Rectangle gbounds = txBounds.getBounds();
		Rectangle bounds = gbounds;
		
		if (graphics.getClipShape() != null) {
			Rectangle iBounds = graphics.g2d.getTransform().createTransformedShape(graphics.getClipShape()).getBounds().getBounds();
			bounds = iBounds.intersection(bounds);
			if (bounds.isEmpty())
				return null;
		}

		if (color == null) {
			color = java.awt.Color.black;
		}
		
		WritableRaster destRaster = Raster.createInterleavedRaster (DataBuffer.TYPE_BYTE, bounds.width, bounds.height, 1, null);

		ColorModel GrayColorModel = new ComponentColorModel (ColorSpaces.GRAY, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
		BufferedImage image = new BufferedImage ( GrayColorModel, destRaster, false, null );
		
		// prepare image whose shape's opaque area will fill the destination raster
		PdfGraphics newGraphics = new PdfGraphics(image);
		newGraphics.g2d.setColor (color);
		newGraphics.g2d.fillRect(0, 0, bounds.width, bounds.height);

		newGraphics.g2d.clipRect(0, 0, bounds.width, bounds.height);
		newGraphics.g2d.setRenderingHints(PDFRenderHints.getRenderingHints());
		
		// move graphics origin to form origin
		newGraphics.g2d.translate(-txBounds.getX(), -txBounds.getY());
		// reverse translate canvas from graphics to current buffered clip
		newGraphics.g2d.translate(gbounds.x - bounds.x, gbounds.y - bounds.y);
		// transform to bb space
		newGraphics.g2d.transform(this.matrix);
		// transform to destination space
		newGraphics.g2d.transform(base);
		newGraphics.commitTransform();

		for (PdfContentItem item : pageContents) {
			item.draw(newGraphics);
		}
			
		destRaster = image.getRaster();
		return destRaster.createWritableTranslatedChild((int)bounds.x, (int)bounds.y);
	}
	
	/**
	 * Returns the matrix associated with this FormXObject.
	 */
	public AffineTransform getMatrix()
	{
		return matrix;
	}

	
	/**
	 * Updates the bbox, its transformed bounds and the dictionary's BBox entry together.
	 */
	public void setBounds (Rectangle2D bbox) {
		this.bounds = bbox;
		transformedBounds = matrix.createTransformedShape(bounds).getBounds2D();
		dictionary.put("BBox", PdfConversions.toArray(bbox));
	}
	
	/**
	 * Resolve the name of the resource <code>r</code>. If r has already been
	 * assigned a name, return the existing name.
	 */
	public String resolveResourceName (PdfContentStream r) throws PDFException
	{
		return resources.getResourceName(r);
	}

	/**
	 * Returns the resources associated with this Form XObject.
	 */
	public Resources getResources ()
	{
		return resources;
	}
	
	/**
	 * Writes PDF matrix order a b c d e f, which maps to scaleX, shearY, shearX, scaleY,
	 * translateX, translateY; e.g. scale 2 moved by (10,20) gives [2 0 0 2 10 20].
	 */
	public void setMatrix (AffineTransform matrix) {
		this.matrix = matrix;
		PdfArray mat = new PdfArray ();
		mat.add (new PdfNumber (matrix.getScaleX()));
		mat.add (new PdfNumber (matrix.getShearY()));
		mat.add (new PdfNumber (matrix.getShearX()));
		mat.add (new PdfNumber (matrix.getScaleY()));
		mat.add (new PdfNumber (matrix.getTranslateX()));
		mat.add (new PdfNumber (matrix.getTranslateY()));
		dictionary.put("Matrix", mat);
		
		transformedBounds = this.matrix.createTransformedShape(bounds).getBounds2D();
	}
	
	public boolean isDirty () {
		return dirty;
	}
	
	public void markDirty () {
		dirty = true;
	}
	
	/**
	 * Set if this FormXObject as a transparency group or not
	 * 
	 * @param transparencyGroup
	 */
	public void setTransparencyGroup (boolean transparencyGroup) {
		if (transparencyGroup == true) {
			PdfDictionary group = new PdfDictionary ();
			group.put("S", new PdfName ("Transparency"));
			dictionary.put("Group", group);
			this.transparencyGroup = true;
		} else {
			// Removing the group leaves isolated unchanged, but drawing ignores it while
			// transparencyGroup is false.
			dictionary.remove("Group");
			this.transparencyGroup = false;
		}
	}
	
	public void clearDirty () {
		dirty = false;
	}
	
	public boolean isTransparencyGroup () {
		return transparencyGroup;
	}
	
	/**
	 * Writes each item in order and replaces the stream data; the cast throws ClassCastException
	 * when the dictionary is not itself a stream.
	 */
	public void saveContents () throws PDFException {
		ContentWriter contents = new ContentWriter ();
		for (int i = 0; i < getPageContents().size(); ++i) {
			getPageContents().get(i).write(contents);
		}
		
		PdfStream so = (PdfStream) getDictionary();
		so.setData(contents.toByteArray());
	}
	
	public void reloadContents () throws PDFException {
		pageContents = loadContents ();
	}
	
	/**
	 * Re-parsing after the write makes the items match exactly the bytes now stored in the stream.
	 */
	public void commit () throws PDFException {
		saveContents ();
		reloadContents ();
	}

	/**
	 * Get the page contents associated with this form
	 * @return the content items
	 */
	public List<PdfContentItem> getPageContents() {
		return pageContents;
	}

	/**
	 * Set the page contents associated with this form
	 * @param pageContents
	 */
	public void setPageContents(Vector<PdfContentItem> pageContents) {
		// The list is stored as given and is not written to the stream until saveContents or
		// commit runs.
		this.pageContents = pageContents;
	}
}
