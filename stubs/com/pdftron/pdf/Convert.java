/*
 * Stand-in for the PDFNet conversion SDK, which no registry serves. Every conversion fails with
 * PDFNetException; the option holders keep what is set on them.
 */
package com.pdftron.pdf;

import com.pdftron.common.PDFNetException;

/**
 * Unlike PDFNet, where these methods convert into the given PDFDoc or write the output file, here
 * no input is read and no output is written before the exception.
 */
public class Convert {

	public static void officeToPdf(PDFDoc doc, String inputPath, Object options) throws PDFNetException {
		throw new PDFNetException(PDFNet.NOT_AVAILABLE);
	}

	public static void fromSVG(PDFDoc doc, String inputPath, SVGConvertOptions options) throws PDFNetException {
		throw new PDFNetException(PDFNet.NOT_AVAILABLE);
	}

	public static void fromCAD(PDFDoc doc, String inputPath, Object options) throws PDFNetException {
		throw new PDFNetException(PDFNet.NOT_AVAILABLE);
	}

	public static void toPdf(PDFDoc doc, String inputPath) throws PDFNetException {
		throw new PDFNetException(PDFNet.NOT_AVAILABLE);
	}

	public static void fromDICOM(PDFDoc doc, String inputPath, AdvancedImagingConvertOptions options) throws PDFNetException {
		throw new PDFNetException(PDFNet.NOT_AVAILABLE);
	}

	public static void toWord(String inputPath, String outputPath, WordOutputOptions options) throws PDFNetException {
		throw new PDFNetException(PDFNet.NOT_AVAILABLE);
	}

	public static void toExcel(String inputPath, String outputPath, ExcelOutputOptions options) throws PDFNetException {
		throw new PDFNetException(PDFNet.NOT_AVAILABLE);
	}

	public static void toPowerPoint(String inputPath, String outputPath, PowerPointOutputOptions options) throws PDFNetException {
		throw new PDFNetException(PDFNet.NOT_AVAILABLE);
	}

	public static void toHtml(String inputPath, String outputPath) throws PDFNetException {
		throw new PDFNetException(PDFNet.NOT_AVAILABLE);
	}

	public static void toHtml(String inputPath, String outputPath, HTMLOutputOptions options) throws PDFNetException {
		throw new PDFNetException(PDFNet.NOT_AVAILABLE);
	}

	public static void toHtml(PDFDoc doc, String outputPath, HTMLOutputOptions options) throws PDFNetException {
		throw new PDFNetException(PDFNet.NOT_AVAILABLE);
	}

	/**
	 * These setters only store into private fields that nothing reads, whereas PDFNet's option
	 * objects steer the conversion they are passed to.
	 */
	public static class WordOutputOptions {
		private String pdfPassword;

		public void setPDFPassword(String password) {
			pdfPassword = password;
		}
	}

	public static class ExcelOutputOptions {
		private String pdfPassword;
		private boolean nonTableContent;
		private boolean singleSheet;
		private boolean pageSingleSheet;

		public void setPDFPassword(String password) {
			pdfPassword = password;
		}

		public void setNonTableContent(boolean nonTableContent) {
			this.nonTableContent = nonTableContent;
		}

		public void setSingleSheet(boolean singleSheet) {
			this.singleSheet = singleSheet;
		}

		public void setPageSingleSheet(boolean pageSingleSheet) {
			this.pageSingleSheet = pageSingleSheet;
		}
	}

	public static class PowerPointOutputOptions {
		private String pdfPassword;

		public void setPDFPassword(String password) {
			pdfPassword = password;
		}
	}

	public static class HTMLOutputOptions {
		private String pdfPassword;
		private int contentReflowSetting;
		private boolean embedImages;

		public void setPDFPassword(String password) {
			pdfPassword = password;
		}

		public void setContentReflowSetting(int setting) {
			contentReflowSetting = setting;
		}

		public void setEmbedImages(boolean embedImages) {
			this.embedImages = embedImages;
		}
	}
}
