/*
 * Inflates zlib data as a stream or a whole array; decode reads the inflated stream to its end and
 * turns read errors into PDFException.
 */
package com.solvalio.pdf.codec;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

/**
 * FlateDecode: zlib data, followed by the predictor that DecodeParms names, if any.
 */
public class FlateDecoder {

	public static InputStream decodeStream(InputStream stream, PdfDictionary params) throws PDFException {
		InputStream inflated = new InflaterInputStream(stream);
		// Any non-null params wraps the stream, even without a Predictor entry; predictor 1 then
		// passes bytes through unchanged.
		if (params != null) {
			return new PredictorInputStream(inflated, params);
		}
		return inflated;
	}

	public static byte[] decode(byte[] data, PdfDictionary params) throws PDFException {
		try {
			// Inflation runs lazily, so corrupt zlib data fails here, during readAllBytes, not in
			// decodeStream.
			return decodeStream(new ByteArrayInputStream(data), params).readAllBytes();
		} catch (IOException e) {
			throw new PDFException("Error inflating stream: " + e.getMessage(), e);
		}
	}
}
