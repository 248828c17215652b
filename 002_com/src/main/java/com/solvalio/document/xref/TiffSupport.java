package com.solvalio.document.xref;

import com.solvalio.document.PdfDocument;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFRenderHints;
import com.solvalio.pdf.TIFFOptions;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataFormatImpl;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import org.w3c.dom.Node;

/**
 * Whole documents as multi-page TIFF, and the resolution of TIFF images read in.
 */
public class TiffSupport {

	/**
	 * Writes every page of the document, one TIFF page each, rendered at the options' DPI.
	 * Pages are rendered one at a time as they are written.
	 */
	public static void write(OutputStream out, PdfDocument document, TIFFOptions options) throws IOException, PDFException {
		ImageWriter writer = TiffEncoder.getWriter();
		ImageOutputStream ios = ImageIO.createImageOutputStream(out);
		boolean oldSmooth = PDFRenderHints.getImageSmoothReduction();
		PDFRenderHints.setImageSmoothReduction(true);
		try {
			writer.setOutput(ios);
			writer.prepareWriteSequence(null);
			ImageWriteParam param = TiffEncoder.createParam(writer, options);
			for (int i = 0; i < document.getPageCount(); i++) {
				BufferedImage image = TiffEncoder.prepare(document.getPage(i).renderImage(options.getDPI()), options);
				IIOMetadata meta = TiffEncoder.createMetadata(writer, image, param, options);
				writer.writeToSequence(new IIOImage(image, null, meta), param);
			}
			writer.endWriteSequence();
		} finally {
			PDFRenderHints.setImageSmoothReduction(oldSmooth);
			ios.close();
			writer.dispose();
		}
		out.flush();
	}

	/**
	 * The horizontal and vertical resolution of a TIFF image in dots per inch, from its
	 * standard metadata (pixel sizes in millimetres): 0.3528 mm gives 72. Missing values are 72.
	 */
	public static int[] getResolution(IIOMetadata metadata) {
		int[] dpi = { 72, 72 };
		if (metadata == null || !metadata.isStandardMetadataFormatSupported()) {
			return dpi;
		}
		Node root = metadata.getAsTree(IIOMetadataFormatImpl.standardMetadataFormatName);
		for (Node dim = root.getFirstChild(); dim != null; dim = dim.getNextSibling()) {
			if (!"Dimension".equals(dim.getNodeName())) { //$NON-NLS-1$
				continue;
			}
			for (Node n = dim.getFirstChild(); n != null; n = n.getNextSibling()) {
				int index = "HorizontalPixelSize".equals(n.getNodeName()) ? 0 //$NON-NLS-1$
						: "VerticalPixelSize".equals(n.getNodeName()) ? 1 : -1; //$NON-NLS-1$
				if (index >= 0) {
					try {
						float mm = Float.parseFloat(((IIOMetadataNode) n).getAttribute("value")); //$NON-NLS-1$
						if (mm > 0) {
							dpi[index] = Math.round(25.4f / mm);
						}
					} catch (NumberFormatException e) {
						// keep 72
					}
				}
			}
		}
		return dpi;
	}
}
