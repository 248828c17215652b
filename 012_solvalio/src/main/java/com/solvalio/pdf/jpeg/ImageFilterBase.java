/*
 * Turns a PDF image dictionary into something that can be drawn, and back into inline-image
 * content. The constructor reads the size, bit depth, color space, an optional mask and the Decode
 * array. A mask can enlarge the decoded area that the drawing code works in. draw picks one of
 * drawUnscaled, a rasterized copy from toBufferedImage, drawForPrinter or drawScaled. Each of
 * these asks the subclass's prepareImage for a FilteredImage, draws its source through its scaler
 * (with prepared mask data when a mask exists), then disposes the scaler.
 */
package com.solvalio.pdf.jpeg;

import com.solvalio.logging.Logger;
import com.solvalio.graphics.color.ColorModelBase;
import com.solvalio.graphics.color.ColorSpaceRef;
import com.solvalio.graphics.color.ColorSpaces;
import com.solvalio.pdf.document.TransparencyGroup;
import com.solvalio.graphics.image.BlankImageFactory;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.resources.DecodeParams;
import com.solvalio.pdf.content.resources.DocumentContext;
import com.solvalio.pdf.objects2.ContentStream;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.render.RenderContext;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.util.DpiScale;
import com.solvalio.pdf.dialogs.Localizer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.print.PrinterGraphics;

public abstract class ImageFilterBase {
	/*
	 * Base dictionary for the image.
	 */
	protected PdfDictionary dict;

	/**
	 * Read from BitsPerComponent by the dictionary constructor; the other constructor receives it
	 * directly.
	 */
	protected int bitsPerComponent;

	/**
	 * One value per Decode entry, or null when the dictionary has neither Decode nor decode; the
	 * dictionary-less constructor leaves it null too.
	 */
	protected double[] decodeArray;
	protected ColorSpaceRef colorSpace;
	/**
	 * Null when ImageMask.create finds no mask, and never set by the dictionary-less constructor;
	 * each draw path tests it before preparing mask data.
	 */
	protected ImageMask maskImage = null;

	/**
	 * Drawing extent: the larger of the image and mask widths when a mask exists, otherwise equal
	 * to imageWidth. Clip rectangles, the placeholder and toBufferedImage all use this size.
	 */
	protected int decodedWidth;

	protected int decodedHeight;

	/**
	 * The image's own Width and Height; their ratio to the decoded size is the extra scale applied
	 * when a mask is larger than the image.
	 */
	protected int imageWidth;
	protected int imageHeight;

	/**
	 * When set and not visible, isRenderable reports false; null counts as renderable.
	 */
	private TransparencyGroup transparencyGroup;

	/**
	 * Color and stroke of the crossed-out box that drawPlaceholder paints when drawing fails.
	 */
	protected static final Color maskColor = Color.red.darker();
	
	protected static final BasicStroke outlineStroke = new BasicStroke(4f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);

	/**
	 * The color space is resolved before the mask is created because ImageMask.create receives it;
	 * without a ColorSpace entry the default from ColorSpaces stays in place.
	 */
	public ImageFilterBase(PdfDictionary idict, DocumentContext docContext, DecodeParams decodeParams) throws PDFException {
		dict = idict;
		bitsPerComponent = ColorUtil.toInt(dict.get("BitsPerComponent"));
		decodedWidth = imageWidth = ColorUtil.toInt(dict.get("Width"));
		decodedHeight = imageHeight = ColorUtil.toInt(dict.get("Height"));

		// Default color space, used when the dictionary has no ColorSpace entry
		colorSpace = ColorSpaces.getDefault();

		PdfObject colorSpaceObject = dict.get("ColorSpace");
		if (colorSpaceObject != null) {
			colorSpace = docContext.resolveColorSpace(colorSpaceObject, decodeParams);
		}

		// With a mask, the decoded size grows to cover both: a 100x50 image with a 200x100 mask
		// gives a decoded size of 200x100, so the image is later scaled by 2 to fill it.
		maskImage = ImageMask.create(idict, colorSpace, docContext, decodeParams);
		if (maskImage != null) {
			decodedWidth = Math.max(imageWidth, maskImage.getMaskWidth());
			decodedHeight = Math.max(imageHeight, maskImage.getMaskHeight());
		}

		// Inline images carry their D entry expanded under "decode".
		PdfArray decode = (PdfArray) (dict.get("Decode") != null ? dict.get("Decode") : dict.get("decode"));
		// readDecodeArray returns null when both keys are absent.
		decodeArray = readDecodeArray(decode);
	}

	/**
	 * Creates an ImageFilterBase without a dictionary backing it.
	 */
	protected ImageFilterBase(int width, int height, int bitsPerComponent, ColorSpaceRef colorSpace) {
		// Leaves dict, maskImage and decodeArray null; writeInlineImage, getColorSpaceName,
		// getFilterName and getMaskType read dict and therefore need the dictionary constructor.
		this.bitsPerComponent = bitsPerComponent;
		decodedWidth = imageWidth = width;
		decodedHeight = imageHeight = height;
		this.colorSpace = colorSpace;
	}

	public abstract int getNumComponents();

	public abstract ImageSource createPixelSource() throws PDFException;

	public int getBitsPerComponent() {
		return bitsPerComponent;
	}

	protected double[] readDecodeArray(PdfArray decode) throws PDFException {
		if (decode != null) {
			double[] decodeArray = new double[decode.size()];
			for (int i = 0; i < decode.size(); i++) {
				decodeArray[i] = ColorUtil.toDouble(decode.get(i));
			}
			return decodeArray;
		}
		return null;
	}

	public TransparencyGroup getTransparencyGroup() {
		return transparencyGroup;
	}

	public void setTransparencyGroup(TransparencyGroup trGroup) {
		transparencyGroup = trGroup;
	}

	/**
	 * True when no transparency group is attached or the attached one is visible.
	 */
	public boolean isRenderable() {
		if (transparencyGroup == null || transparencyGroup.isVisible()) {
			return true;
		}

		return false;
	}

	/**
	 * Emits the inline form: BI, key/value pairs, ID, the stream's raw bytes, then EI. Width,
	 * Height and BitsPerComponent are written unconditionally; the other keys only when present.
	 * When both spellings exist, the abbreviated key (F, D, DP, IM) wins over the long one. The
	 * dictionary must be a PdfStream, since the data comes from its raw bytes.
	 */
	public void writeInlineImage(ContentStream outfile) throws PDFException {
		// Start defining the inline image.
		outfile.writeOperator("BI"); // $NON-NLS-1$
		// Width
		PdfName.write(outfile, "W"); // $NON-NLS-1$
		outfile.writeText(" "); // $NON-NLS-1$
		(new PdfInteger(ColorUtil.toInt(dict.get("Width")))).write(outfile); // $NON-NLS-1$
		outfile.writeText(" "); // $NON-NLS-1$

		// Height
		PdfName.write(outfile, "H"); // $NON-NLS-1$
		outfile.writeText(" "); // $NON-NLS-1$
		(new PdfInteger(ColorUtil.toInt(dict.get("Height")))).write(outfile); // $NON-NLS-1$
		outfile.writeText(" "); // $NON-NLS-1$

		// F or Filter

		if ((dict.get("F") != null) || (dict.get("Filter") != null)) { // $NON-NLS-1$
			// The filter goes out under the long key Filter, whichever spelling the dictionary
			// used.
			PdfName.write(outfile, "Filter"); // $NON-NLS-1$
			outfile.writeText(" "); // $NON-NLS-1$
			if (dict.get("F") != null) { // $NON-NLS-1$
				dict.get("F").write(outfile); // $NON-NLS-1$
			} else {
				dict.get("Filter").write(outfile); // $NON-NLS-1$
			}
			outfile.writeText(" "); // $NON-NLS-1$
		}

		// Decode, write only if there is a value
		if ((dict.get("D") != null) || (dict.get("Decode") != null)) { // $NON-NLS-1$
			PdfName.write(outfile, "D"); // $NON-NLS-1$
			outfile.writeText(" "); // $NON-NLS-1$
			if (dict.get("D") != null) { // $NON-NLS-1$
				dict.get("D").write(outfile); // $NON-NLS-1$
			} else if (dict.get("Decode") != null) { // $NON-NLS-1$
				dict.get("Decode").write(outfile); // $NON-NLS-1$
			}
		}

		// DP or DecodeParms
		if ((dict.get("DP") != null) || (dict.get("DecodeParms") != null)) { // $NON-NLS-1$
			PdfName.write(outfile, "DP"); // $NON-NLS-1$
			outfile.writeText(" "); // $NON-NLS-1$

			if (dict.get("DP") != null) { // $NON-NLS-1$
				dict.get("DP").write(outfile); // $NON-NLS-1$
			} else if (dict.get("DecodeParms") != null) { // $NON-NLS-1$
				dict.get("DecodeParms").write(outfile); // $NON-NLS-1$
			}
		}

		// IM or ImageMask

		if ((dict.get("IM") != null) || (dict.get("ImageMask") != null)) { // $NON-NLS-1$
			// Like Filter, the mask flag is written under its long name.
			PdfName.write(outfile, "ImageMask"); // $NON-NLS-1$
			outfile.writeText(" "); // $NON-NLS-1$

			if (dict.get("IM") != null) { // $NON-NLS-1$
				dict.get("IM").write(outfile); // $NON-NLS-1$
			} else if (dict.get("ImageMask") != null) { // $NON-NLS-1$
				dict.get("ImageMask").write(outfile); // $NON-NLS-1$
			}
		}

		// BPC
		PdfName.write(outfile, "BPC"); // $NON-NLS-1$
		outfile.writeText(" "); // $NON-NLS-1$
		(new PdfInteger(ColorUtil.toInt(dict.get("BitsPerComponent")))).write(outfile); // $NON-NLS-1$
		outfile.writeText(" "); // $NON-NLS-1$

		// CS or ColorSpace
		// Some images have no ColorSpace entry
		if (dict.get("ColorSpace") != null) { // $NON-NLS-1$
			PdfName.write(outfile, "CS"); // $NON-NLS-1$
			outfile.writeText(" "); // $NON-NLS-1$
			// An array color space is written whole and a name is rewritten through PdfName.write;
			// any other type is only logged.
			if (dict.get("ColorSpace") instanceof PdfArray) { // $NON-NLS-1$
				dict.get("ColorSpace").write(outfile); // $NON-NLS-1$
			} else if (dict.get("ColorSpace") instanceof PdfName) { // $NON-NLS-1$
				PdfName.write(outfile, ((PdfName) dict.get("ColorSpace")).getName()); // $NON-NLS-1$
			} else {
				Logger.log(new RuntimeException("CS PDFObject entry has wrong type")); //$NON-NLS-1$
			}
			outfile.writeText(" "); // $NON-NLS-1$
		}

		// Now COPY the image data. Do this as binary...

		outfile.writeText("ID"); // $NON-NLS-1$
		outfile.writeText(" "); // $NON-NLS-1$
		
		// The bytes are copied still encoded, so the Filter and DP values written above must
		// describe them.
		outfile.writeBytes(((PdfStream) dict).getRawBytes());

		outfile.writeText(" "); // $NON-NLS-1$
		outfile.writeText("EI"); // $NON-NLS-1$
		outfile.writeText(" "); // $NON-NLS-1$
	}

	public PdfDictionary getDict() {
		return dict;
	}

	/**
	 * Returns the name itself, or the family name at the head of an array, e.g. [/ICCBased ...]
	 * gives "ICCBased". A missing entry, an empty array or a non-name head yields "DeviceRGB".
	 */
	public String getColorSpaceName() throws PDFException {
		String colorSpaceName = "DeviceRGB";
		PdfObject obj = dict.get("ColorSpace");
		if (obj instanceof PdfName) {
			colorSpaceName = ((PdfName) obj).getName();
		} else if (obj instanceof PdfArray) {
			if (((PdfArray) obj).size() > 0 && ((PdfArray) obj).get(0) instanceof PdfName) {
				colorSpaceName = ((PdfName) ((PdfArray) obj).get(0)).getName();
			}
		}
		return colorSpaceName;
	}

	/**
	 * A filter array is joined with ", ", skipping non-name entries and trimming the trailing
	 * separator, e.g. [/FlateDecode /DCTDecode] gives "FlateDecode, DCTDecode". A single name is
	 * returned as is; no Filter entry gives null.
	 */
	public String getFilterName() throws PDFException {
		String name = null;

		PdfObject obj = dict.get("Filter");
		if (obj instanceof PdfArray) {
			for (int i = 0; i < ((PdfArray) obj).size(); i++) {
				PdfObject tobj = ((PdfArray) obj).get(i);

				if (tobj instanceof PdfName) {
					name = (name == null ? "" : name) + ((PdfName) tobj).getName() + ", ";
				}
			}
			if (!ColorUtil.isEmpty(name) && name.endsWith(", ")) {
				name = name.substring(0, name.length() - 2);
			}
		} else if (obj instanceof PdfName) {
			name = ((PdfName) obj).getName();
		}

		return name;
	}

	public int getDecodedWidth() {
		return decodedWidth;
	}

	public int getDecodedHeight() {
		return decodedHeight;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	/**
	 * Paints the image on the specified graphics.
	 */
	public void draw(RenderContext rc) {
		// The transform is restored in finally for every outcome. The catch blocks also restore it
		// before drawing the placeholder, so the placeholder uses the transform draw was entered
		// with.
		AffineTransform oldTransform = rc.graphics.getTransform();
		try {
			// Printing with DPI scaling enabled draws at decoded size. Graphics classes from the
			// com.solvalio packages get a rasterized copy instead.
			if (rc.graphics instanceof PrinterGraphics && DpiScale.isEnabled()) {
				drawUnscaled(rc);
				return;
			} else if (rc.graphics.getClass().getName().startsWith("com.solvalio")) {
				rc.drawImage(toBufferedImage());
				return;
			}

			// Length of a unit vector after the transform's scale and rotation, i.e. device pixels
			// per image unit; a transform scaling x by 3 gives 3. These lengths become
			// drawScaled's scale factors.
			float unitXdist = (float) oldTransform.deltaTransform(unitX, null).distance(0, 0);
			float unitYdist = (float) oldTransform.deltaTransform(unitY, null).distance(0, 0);

			// On a printer, a masked image narrower or shorter than one device pixel is skipped;
			// e.g. decodedWidth 200 with unitXdist 0.004 gives 0.8.
			if (rc.graphics instanceof PrinterGraphics && (decodedWidth * unitXdist < 1 || decodedHeight * unitYdist < 1) && maskImage != null) {
				return;
			}

			if (rc.graphics instanceof PrinterGraphics) {
				drawForPrinter(rc, unitXdist, unitYdist);
			} else {
				drawScaled(rc, unitXdist, unitYdist);
			}

		} catch (PDFException x) {
			// Both handlers log, restore the transform and draw the placeholder, so a failure
			// inside a draw path shows as a crossed-out box instead of leaving draw as an
			// exception.
			Logger.log(x);
			rc.graphics.setTransform(oldTransform);
			drawPlaceholder(rc.graphics);
		} catch (Throwable e) {
			Logger.log(e);
			rc.graphics.setTransform(oldTransform);
			drawPlaceholder(rc.graphics);
		} finally {
			rc.graphics.setTransform(oldTransform);
		}
	}

	/**
	 * Draws an outline and both diagonals inset by 2 units over the decoded size; for 100x50 the
	 * rectangle is (2,2,96,46). Stroke and color are left changed on the graphics.
	 */
	private void drawPlaceholder(Graphics2D g2d) {
		g2d.setStroke(outlineStroke);
		g2d.setColor(maskColor);
		g2d.drawRect(2, 2, decodedWidth - 4, decodedHeight - 4);
		g2d.drawLine(2, 2, decodedWidth - 4, decodedHeight - 4);
		g2d.drawLine(2, decodedHeight - 4, decodedWidth - 4, 2);
	}

	/*
	 * Returns the clipping region intersected with the specified maxWidth/Height.
	 */
	protected Rectangle getClipRect(Graphics2D g2d, int maxWidth, int maxHeight) {
		// Clamps the clip to the image area that starts at the origin; without a clip the full
		// maxWidth by maxHeight is returned. For example, clip (-10,5,50,50) with a 30x40 maximum
		// gives (0,5,30,35). A clip lying outside the image yields a zero or negative size, which
		// callers test.
		Rectangle clipRect = g2d.getClipBounds();
		if (clipRect == null) {
			return new Rectangle(maxWidth, maxHeight);
		}

		int userY = Math.max(0, clipRect.y);
		int userX = Math.max(0, clipRect.x);
		int sWidth = (int) Math.min(maxWidth, clipRect.getMaxX()) - userX;
		int sHeight = (int) Math.min(maxHeight, clipRect.getMaxY()) - userY;
		return new Rectangle(userX, userY, sWidth, sHeight);
	}

	private Rectangle scaleRectangle(Rectangle r, float xScale, float yScale) {
		// Start coordinates are floored and end coordinates ceiled so partly covered device pixels
		// are included: (3,0,5,4) scaled by 1.5 spans x 4 to 12, width 8.
		int xStart = (int) (r.x * xScale);
		int yStart = (int) (r.y * yScale);
		int xEnd = (int) Math.ceil((r.x + r.width) * xScale);
		int yEnd = (int) Math.ceil((r.y + r.height) * yScale);

		return new Rectangle(xStart, yStart, xEnd - xStart, yEnd - yStart);
	}

	/**
	 * Renders at device resolution. The clip is mapped to device pixels, and prepareImage gets a
	 * scale that also stretches the image to the decoded size. The graphics is then scaled by the
	 * inverse, so one unit equals one device pixel when the source draws. The mask is prepared
	 * over the same device bounds.
	 */
	protected void drawScaled(RenderContext rc, float horzScale, float vertScale) throws PDFException {
		Rectangle clipBounds = getClipRect(rc.graphics, decodedWidth, decodedHeight);
		if (clipBounds.width <= 0 || clipBounds.height <= 0) {
			return;
		}

		Rectangle scaledBounds = scaleRectangle(clipBounds, horzScale, vertScale);
		if (scaledBounds.width <= 0 || scaledBounds.height <= 0) {
			return;
		}

		// For example, horzScale 2 with decodedWidth 200 and imageWidth 100 gives an image scale
		// of 4.
		FilteredImage filteredImage = prepareImage(rc, scaledBounds, horzScale * ((float) decodedWidth / (float) imageWidth),
				vertScale * ((float) decodedHeight / (float) imageHeight));

		// Undoes the device scale so that scaledBounds, which is in device pixels, lands in the
		// right place.
		rc.graphics.scale(1 / horzScale, 1 / vertScale);

		ImageData maskData = null;
		if (maskImage != null) {
			// The mask scale follows the same rule, measured against the mask's own size.
			float maskScale = horzScale * ((float) decodedWidth / (float) maskImage.getMaskWidth());
			float maskScaleY = vertScale * ((float) decodedHeight / (float) maskImage.getMaskHeight());

			maskData = maskImage.prepareImageData(rc, scaledBounds, maskScale, maskScaleY);
		}

		Object oldHint = null;
		int transformType = rc.graphics.getTransform().getType();

		// Bilinear interpolation is switched on only for rotated or general transforms; when a
		// previous hint was read, it is put back after the draw.
		if (transformType == AffineTransform.TYPE_GENERAL_TRANSFORM || (transformType & AffineTransform.TYPE_GENERAL_ROTATION) != 0) {
			oldHint = rc.graphics.getRenderingHint(RenderingHints.KEY_INTERPOLATION);
			rc.graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		}

		filteredImage.source.drawImage(rc, scaledBounds, filteredImage.scaler, maskData);

		if (oldHint != null) {
			rc.graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, oldHint);
		}

		filteredImage.scaler.dispose();
	}

	/**
	 * Printer hook; the base version draws exactly like the screen path.
	 */
	protected void drawForPrinter(RenderContext rc, float unitXdist, float unitYdist) throws PDFException {
		drawScaled(rc, unitXdist, unitYdist);
	}

	// Draws the image in horizontal strips of at most about 2M pixels each
	protected void drawTiles(RenderContext rc, BufferedImage image) {
		// Strip height is 2M pixels divided by the width, e.g. width 4000 gives 524 rows. The last
		// strip is trimmed to the remaining rows, and each strip is drawn at its own y offset.
		int maxSize = 1024 * 1024 * 2;
		long tileHeight = maxSize / image.getWidth();

		for (int y = 0; y < image.getHeight(); y += tileHeight) {
			tileHeight = (int) Math.min(tileHeight, image.getHeight() - y);
			rc.drawImageAt(image.getSubimage(0, y, image.getWidth(), (int) tileHeight), 0, y);
		}
	}

	// Draws the image at its decoded size, without scaling to the device resolution
	protected void drawUnscaled(RenderContext rc) throws PDFException {
		// Works in image units with no device scaling; used by toBufferedImage and by printing
		// with DPI scaling enabled. Only a negative clip size returns early here.
		Rectangle clipBounds = getClipRect(rc.graphics, decodedWidth, decodedHeight);
		if (clipBounds.width < 0 || clipBounds.height < 0) {
			return;
		}

		// Scale that stretches the image over a larger mask area; 1 when there is no mask.
		float imageScaleX = decodedWidth / (float) imageWidth;
		float imageScaleY = decodedHeight / (float) imageHeight;

		FilteredImage image = prepareImage(rc, clipBounds, imageScaleX, imageScaleY);

		ImageData maskData = null;
		if (maskImage != null) {
			float maskScale = decodedWidth / (float) maskImage.getMaskWidth();
			float maskScaleY = decodedHeight / (float) maskImage.getMaskHeight();
			maskData = maskImage.prepareImageData(rc, clipBounds, maskScale, maskScaleY);
		}

		image.source.drawImage(rc, clipBounds, image.scaler, maskData);

		image.scaler.dispose();
	}

	public ColorModelBase getColorModel() {
		return colorSpace.getColorModel();
	}

	public ColorSpaceRef getColorSpace() {
		return colorSpace;
	}

	/**
	 * Renders through drawUnscaled into a new image of the decoded size, with an alpha channel
	 * only when a mask exists. Any failure is logged and a blank image of the same size from
	 * BlankImageFactory is returned. Synchronized, so concurrent calls on one instance run one at
	 * a time.
	 */
	public synchronized BufferedImage toBufferedImage() {
		try {

			int type = (maskImage == null) ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;
			BufferedImage image = new BufferedImage(getDecodedWidth(), getDecodedHeight(), type);
			drawUnscaled(new RenderContext(image));

			return image;
		} catch (Throwable x) {
			Logger.log(x);
		}

		return BlankImageFactory.create(getDecodedWidth(), getDecodedHeight()).toBufferedImage();
	}

	public ImageMask getMaskImage() {
		return maskImage;
	}

	/**
	 * Checks Mask first (an array means color-key masking, anything else an explicit mask), then
	 * SMask, then ImageMask. Returns a localized label, or null when none is set or the dictionary
	 * cannot be read.
	 */
	public String getMaskType() {
		try {
			PdfObject maskInfo = dict.get("Mask");
			if (maskInfo != null) {
				return (maskInfo instanceof PdfArray) ? Localizer.bundle.getString("ColorKey") : Localizer.bundle.getString("Explicit"); //$NON-NLS-1$ //$NON-NLS-2$
			} else if (dict.get("SMask") != null) {
				return Localizer.bundle.getString("Soft"); //$NON-NLS-1$
			} else if (dict.get("ImageMask") != null) {
				return Localizer.bundle.getString("Stencil"); //$NON-NLS-1$
			} else {
				return null;
			}
		} catch (PDFException pe) {
			Logger.log(pe);
			return null;
		}
	}
	
	protected abstract FilteredImage prepareImage(RenderContext rc, Rectangle clipBounds, float imageScaleX, float imageScaleY) throws PDFException;
	
	/**
	 * Unit vectors that draw passes through the current transform to measure the scale along each
	 * axis.
	 */
	private static final Point2D.Double unitX = new Point2D.Double(1, 0);
	private static final Point2D.Double unitY = new Point2D.Double(0, 1);
}
