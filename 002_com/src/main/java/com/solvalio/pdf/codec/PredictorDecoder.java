package com.solvalio.pdf.codec;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Undoes a TIFF or PNG predictor on a whole byte array, with the same rules as
 * PredictorInputStream.
 */
public class PredictorDecoder {

	public byte[] decode(byte[] data, PdfDictionary params) throws PDFException {
		try {
			return new PredictorInputStream(new ByteArrayInputStream(data), params).readAllBytes();
		} catch (IOException e) {
			throw new PDFException("Error decoding predictor: " + e.getMessage(), e);
		}
	}
}
