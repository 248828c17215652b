/*
 * Converts image XObjects drawn by image operations into the target color space, at most once per
 * image stream. The shared processed map records each stream reference the first time it is seen,
 * and later draws of the same stream do nothing. For an Indexed image the pixel data stays as it
 * is. Only its ColorSpace entry changes, to a new Indexed array whose lookup table is converted
 * through CIE XYZ. Every other image is re-encoded as JPEG in the target space, and its stream
 * object is replaced by a new image dictionary.
 */
package com.solvalio.colorconv;

import com.solvalio.core.content.ContentOperation;
import com.solvalio.core.content.ImageOperation;
import com.solvalio.core.content.handler.OperationHandler;
import com.solvalio.core.imaging.ImageEncoder;
import com.solvalio.graphics.colorspace.IndexedColorSpace;
import com.solvalio.graphics.colorspace.PdfColorSpace;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.image.PdfPageSource;
import com.solvalio.pdf.image.decode.ImageDecodeException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfContentStream;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.rendering.ops.ImageDrawOperator;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ImageColorSpaceRewriter implements OperationHandler<ImageOperation>{
	private PdfColorSpace colorSpace;
	private PdfContentStream colorSpaceRef;

	/**
	 * Keyed by image stream reference; shared with the other handlers of the same conversion run.
	 */
	private Map<PdfContentStream, PdfPageSource> processed;
	
	public ImageColorSpaceRewriter(PdfColorSpace colorSpace, PdfContentStream colorSpaceRef, Map<PdfContentStream, PdfPageSource> processed){
		this.colorSpace = colorSpace;
		this.colorSpaceRef = colorSpaceRef;
		this.processed = processed;
	}
	
	@Override
	public List<ContentOperation> handle(ImageOperation request) throws PDFException {
		ImageDrawOperator xobj = request.getImageOperator();
		PdfPageSource ops = xobj.getImage();
		PdfContentStream stream = ops.getReference();
		
		// Images without a stream reference are skipped. The entry is stored before conversion, so
		// a conversion that throws is not retried for the same stream.
		if(stream != null && processed.get(stream) == null){
			processed.put(stream, ops);
			
			PdfColorSpace orgCS = ops.getColorSpace();
			
			if(orgCS instanceof IndexedColorSpace){
				// Nothing changes when the base space already equals the target, compared through
				// their underlying AWT color spaces.
				if(!matchesColorSpace(((IndexedColorSpace) orgCS).getBase(), colorSpace)){
					IndexedColorSpace pdfIdx = (IndexedColorSpace) orgCS;
					PdfArray arr = new PdfArray();

					arr.add(new PdfName("Indexed"));
					arr.add(colorSpaceRef);
					PdfColorSpace baseCs = pdfIdx.getBase();
					
					int baseSize = baseCs.getNumComponents();
					byte[] data = pdfIdx.getLookup();
					// Entry count is lookup length over base components, e.g. 768 bytes with a
					// three-component base gives 256 entries and a hival of 255.
					int ptCnt = (data.length / baseSize);

					arr.add(new PdfNumber(ptCnt - 1));

					int targetSize = colorSpace.getNumComponents();
					byte[] pdata = new byte[ptCnt * targetSize];
					float[] clr = new float[baseSize];

					for (int i = 0; i < ptCnt; i++) {
						for (int j = 0; j < baseSize; j++) {
							// Bytes are masked to unsigned and normalized, so 0xFF becomes 255 and
							// then 1.0.
							clr[j] = (data[(i * baseSize) + j] & 0xFF) / 255.0f;
						}
						float[] pclr = baseCs.toCIEXYZ(clr);
						// This points must be in colorspace it converts TO
						pclr = colorSpace.getColorSpace().fromCIEXYZ(pclr);

						for (int j = 0; j < targetSize; j++) {
							// Converted floats are scaled back to bytes with rounding, e.g. 0.5
							// gives 127.5, which rounds to 128.
							pdata[(i * targetSize) + j] = (byte) Math.round(pclr[j] * 255.0f);
						}

					}

					PdfStream ps = new PdfStream();
					ps.setData(pdata);

					arr.addIndirect(ps);

					// Pixel indices stay valid because the new table has the same number of
					// entries, so only the dictionary entry is swapped.
					xobj.getImage().getDictionary().replace("ColorSpace", arr);
				}
			}else{
				// re-encode the image as DCT data in the target color space
				try {
					ops.getColorSpace();
					// The new dictionary carries only these keys plus a mask entry, with 8 bits
					// per component to match the JPEG data.
					PdfStream copy = new PdfStream();
					copy.put("Type", new PdfName("XObject"));
					copy.put("Subtype", new PdfName("Image"));
					copy.set("ColorSpace", colorSpaceRef);
					copy.put("Width", new PdfNumber(ops.getWidth()));
					copy.put("Height", new PdfNumber(ops.getHeight()));
					copy.put("BitsPerComponent", new PdfNumber(8));
					
					PdfStream desc = ops.getDictionary();
					// When both Mask and SMask are present, only Mask is carried over.
					if(desc.get("Mask") != null){
						copy.put("Mask", desc.getReference("Mask"));
					}else if(desc.get("SMask") != null){
						copy.put("SMask", desc.getReference("SMask"));
					}

					byte[] smask = ImageEncoder.encodeJpeg(ops, colorSpace.getColorSpace());
					copy.setDataWithFilter(smask, "DCTDecode");
					
					// The referenced object itself is replaced, so every resource pointing at this
					// stream sees the re-encoded image.
					stream.replaceStream(copy);
				} catch (IOException | ImageDecodeException e) {
					throw new PDFException("Failed to convert image's color space", e);
				}
			}
		}
		return Collections.<ContentOperation>singletonList(request);
	}

	private boolean matchesColorSpace(PdfColorSpace bc, PdfColorSpace currentColorSpace) throws PDFException {
		// Compares the AWT color space objects of both spaces with equals.
		return bc.getColorSpace().equals(currentColorSpace.getColorSpace());
	}

}
