package com.solvalio.conversion.engine;

import com.solvalio.conversion.methods.ConversionMethod;
import com.solvalio.document.PdfDocument;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdfPreflight.ProgressListener;
import com.solvalio.pdfPreflight.runner.PreflightRunner;
import com.solvalio.preflight.result.PreflightResult;

import java.io.IOException;

/**
 * Converts a document in place to a PDF format by running the format's preflight conversion
 * profile on it.
 */
public class FormatConverter {

	/**
	 * How a conversion went.
	 */
	public static class Result {
		private final PreflightResult result;

		Result(PreflightResult result) {
			this.result = result;
		}

		/**
		 * @return true when the converted document meets the format.
		 */
		public boolean isSuccessful() {
			return result.isSuccess();
		}
	}

	private FormatConverter() {
	}

	/**
	 * @param listener may be null
	 */
	public static Result convert(PdfDocument document, ConversionMethod method, ProgressListener listener) throws IOException, PDFException {
		return new Result(PreflightRunner.convert(document, method.getProfile(), listener));
	}
}
