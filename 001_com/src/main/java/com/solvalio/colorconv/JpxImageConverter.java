/*
 * Replaces a shading-fill operation with a drawing of a raster image in the target color space.
 * The shading's bounding box is mapped to device space and clipped against the operation's clip
 * bounds. The shading is rendered into that rectangle, converted with ColorConvertOp, encoded as
 * JPEG 2000 and added to the document as a new image XObject registered in the request's
 * resources. The result is an XObjectOperation whose copied graphics state maps the unit image
 * square onto the rectangle. An empty rectangle, a non-invertible transform or an encoding I/O
 * failure keeps the original request.
 */
package com.solvalio.colorconv;

import com.solvalio.core.DocumentHelper;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.core.content.ContentOperation;
import com.solvalio.core.content.ShadingOperation;
import com.solvalio.core.content.handler.OperationHandler;
import com.solvalio.core.content.ops.XObjectOperation;
import com.solvalio.core.imaging.ImageEncoder;
import com.solvalio.graphics.colorspace.PdfColorSpace;
import com.solvalio.graphics.paint.ShadingPattern;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.image.PdfPageSource;
import com.solvalio.pdf.resources.PageResources;
import com.solvalio.pdf.model.resources.ResourceResolver;
import com.solvalio.pdf.objects.PdfContentStream;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.rendering.ops.ImageDrawOperator;
import com.solvalio.pdf.rendering.ops.ShadeOperator;
import com.solvalio.graphics.content.GraphicsState;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ColorConvertOp;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class JpxImageConverter implements OperationHandler<ShadingOperation> {

	private PdfColorSpace colorSpace;
	private ResourceResolver objects;
	private PdfContentStream colorSpaceRef;
	private PdfDocumentReader document;
	/**
	 * Set from each request at the start of handle, so it always holds the resources of the
	 * operation being handled.
	 */
	private PageResources resources;

	public JpxImageConverter(PdfColorSpace colorSpace, ResourceResolver objects, PdfContentStream iccColorSpace, PdfDocumentReader document) {
		this.colorSpace = colorSpace;
		this.objects = objects;
		this.colorSpaceRef = iccColorSpace;
		this.document = document;
	}

	@Override
	public List<ContentOperation> handle(ShadingOperation request) throws PDFException {
		ShadeOperator shadeOp = request.getShadeOperator();
		AffineTransform normToDeviceTx = request.getTransform();
		Rectangle renderBounds = request.getClip().getBounds();
		resources = request.getResources();
		ShadingPattern image = shadeOp.getShading();
		Rectangle2D clipBounds = image.getBBox();
		// Example: clip bounds (0,0,100,100) and a transformed shading box spanning 50..200 on
		// both axes intersect to (50,50,50,50).
		if (clipBounds != null) {
			Area tst = new Area(normToDeviceTx.createTransformedShape(clipBounds));
			tst.intersect(new Area(renderBounds));
			renderBounds = tst.getBounds();
		}

		// Disjoint areas give zero width or height, and then there is nothing to render.
		if (renderBounds.width == 0 || renderBounds.height == 0) {
			return Collections.singletonList((ContentOperation) request);
		}

		try {
			// renderImage needs both directions, mapping device pixels back into shading space.
			AffineTransform deviceToNormTx = normToDeviceTx.createInverse();

			BufferedImage scaledImg = image.renderImage(renderBounds, normToDeviceTx, deviceToNormTx);

			// The source space comes from the rendered image's color model, whatever renderImage
			// chose.
			BufferedImageOp op = new ColorConvertOp(scaledImg.getColorModel().getColorSpace(), colorSpace.getColorSpace(), null);
			BufferedImage dst = op.filter(scaledImg, null);
			byte[] srcData = ImageEncoder.encodeJpx(dst);

			// create image XObject containing JPXDecode image data.
			PdfStream imgDict = new PdfStream();
			imgDict.put("Type", new PdfName("XObject"));
			imgDict.put("Subtype", new PdfName("Image"));
			imgDict.set("ColorSpace", colorSpaceRef);
			imgDict.put("Width", new PdfNumber(dst.getWidth()));
			imgDict.put("Height", new PdfNumber(dst.getHeight()));
			imgDict.put("BitsPerComponent", new PdfNumber(8));
			imgDict.setDataWithFilter(srcData, "JPXDecode");

			// The image becomes a new indirect object, and its resource name is what the draw
			// operator refers to.
			PdfContentStream stream = DocumentHelper.getDocument(document).addObject(imgDict);
			PdfPageSource pdfIcc = objects.createImage(imgDict, resources);
			String imageRef = resources.registerImage(stream);
			
			ImageDrawOperator imageXObj = new ImageDrawOperator(pdfIcc, null, imageRef, null);
			// The matrix is a translate to (x, y+h) followed by a scale of (w, -h), so the unit
			// square's (0,0) lands at (x, y+h) and (1,1) at (x+w, y), flipping the top-down image
			// rows; e.g. bounds (50,50,50,50) map (0,0) to (50,100).
			AffineTransform imgMat = AffineTransform.getTranslateInstance(renderBounds.x, renderBounds.y);
			imgMat.translate(0, renderBounds.getHeight());
			imgMat.scale(renderBounds.getWidth(), -renderBounds.getHeight());
			// A copy is used so the original state stays untouched, and its CTM is replaced rather
			// than concatenated because the bounds are already in device space.
			GraphicsState dc = request.getGraphicsState().copy();
			dc.ctm = imgMat;

			return Collections.<ContentOperation> singletonList(new XObjectOperation(imageXObj, dc, resources, objects));

		} catch (NoninvertibleTransformException e) {
			// the shading operation is kept unchanged
		} catch (IOException e) {
			return Collections.<ContentOperation> singletonList(request);
		}

		return Collections.<ContentOperation> singletonList(request);
	}

}
