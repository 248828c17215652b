/*
 * Encodes a BufferedImage as JPEG onto the caller's stream at an explicit compression quality.
 * writeJpegWithDensity flattens alpha, takes a writer from JpegWriterProvider and writes the
 * requested resolution into the JFIF header. writeJpeg uses the first ImageIO JPEG writer and
 * writes only the raster, with no metadata.
 */
package com.solvalio.pdf.jpeg;

import com.solvalio.graphics.imageio.JpegWriterProvider;
import com.solvalio.pdf.PDFException;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class JpegWriter {

	public static void writeJpegWithDensity(OutputStream os, BufferedImage bi, int dpiX, int dpiY, float quality) throws PDFException, IOException {
		if (bi.getColorModel().hasAlpha()) {
			// JPEG has no alpha channel: the image is laid on white first.
			BufferedImage rgb = new BufferedImage(bi.getWidth(), bi.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = rgb.createGraphics();
			g.drawImage(bi, 0, 0, Color.white, null);
			g.dispose();
			bi = rgb;
		}
		
		ImageWriter writer = JpegWriterProvider.getWriter(); 
		ImageWriteParam param = writer.getDefaultWriteParam(); 
		param.setCompressionMode(javax.imageio.ImageWriteParam.MODE_EXPLICIT); 
		param.setCompressionQuality(quality); 
		ImageTypeSpecifier type = ImageTypeSpecifier.createFromRenderedImage(bi);
		param.setDestinationType(type);

		// Density is set through the native metadata tree. If the metadata, the tree or its
		// app0JFIF node is missing, the image is written with the writer's default header instead.
		IIOMetadata meta = writer.getDefaultImageMetadata(type, param);
		if( meta != null){
			Element jpegNode = (Element) meta.getAsTree("javax_imageio_jpeg_image_1.0");

			if( jpegNode != null ){
				 NodeList nodes = jpegNode.getElementsByTagName("app0JFIF");
				 if( nodes != null && nodes.getLength() > 0 ){	                   
                    Element jfifNode = (Element) nodes.item(0);
                    jfifNode.setAttribute("Xdensity", Integer.toString(dpiX));
                    jfifNode.setAttribute("Ydensity", Integer.toString(dpiY));
                    jfifNode.setAttribute("resUnits", "1"); //1-dpi 2-dpcm
                    
                    // Changes to the DOM copy from getAsTree take effect only once they are merged
                    // back with setFromTree.
                    meta.setFromTree("javax_imageio_jpeg_image_1.0", jpegNode);
				 }
				
			}
		}
		
		// This stream caches output in memory; closing it in the finally block pushes the cached
		// bytes on to os.
		ImageOutputStream iios = new MemoryCacheImageOutputStream(os);
		writer.setOutput(iios);
		
		// The stream is closed before the writer is released, and the nested finally returns the
		// writer to the provider even if close throws.
		try {
			writer.write(null, new IIOImage(bi, null, meta), param); 
		} finally {
			try {
				iios.close(); 
			} finally {
				JpegWriterProvider.releaseWriter(writer);
			}
		}
	}
	
	public static void writeJpeg(OutputStream os, BufferedImage bi, int dpiX, int dpiY, float quality) throws PDFException, IOException {

		Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("JPEG");
		if (!writers.hasNext())
			throw new PDFException("No JPEG Writers Available.");

		ImageWriter writer = (ImageWriter) writers.next();
		
		ImageWriteParam param = writer.getDefaultWriteParam();
		param.setCompressionMode(javax.imageio.ImageWriteParam.MODE_EXPLICIT); 
		param.setCompressionQuality(quality); 
		param.setDestinationType(ImageTypeSpecifier.createFromRenderedImage(bi));

		ImageOutputStream iios = ImageIO.createImageOutputStream(os);
		writer.setOutput(iios);
		
		try {
			// Passes the raster rather than the image, so no color model or metadata goes with it.
			// The writer here is disposed rather than returned to a provider.
			writer.write(null, new IIOImage(bi.getRaster(), null, null), param); 
		} finally {
			try {
				iios.close(); 
			} finally {
				writer.dispose();
			}
		}
	}
}
