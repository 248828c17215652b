package com.solvalio.pdfStudio.util;

import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.AdvancedImagingConvertOptions;
import com.pdftron.pdf.Convert;
import com.pdftron.pdf.DataExtractionModule;
import com.pdftron.pdf.PDFDoc;
import com.pdftron.pdf.PDFNet;
import com.pdftron.pdf.SVGConvertOptions;
import com.pdftron.pdf.pdfa.PDFACompliance;
import com.pdftron.pdf.pdfua.PDFUAConformance;
import com.pdftron.pdf.pdfua.PDFUAOptions;
import com.pdftron.sdf.SDFDoc;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.PDFException;
import com.solvalio.preflight.conversion.PdfAFormatBConversion;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileConverter {
	/**
	 * Keyed by the exact class, so a subclass of one of these types finds no code. The codes run 1
	 * to 8 in this order: PDF/A-1a, 1b, 2a, 2b, 2u, 3a, 3b, 3u.
	 */
	public static final Map<Class, Integer> classCodes = new HashMap<Class, Integer>();
	static {
		classCodes.put(com.solvalio.preflight.conversion.PdfAFormatAConversion.class, 1);
		classCodes.put(com.solvalio.preflight.conversion.PdfA1bConversion.class, 2);
		classCodes.put(PdfAFormatBConversion.class, 3);
		classCodes.put(com.solvalio.preflight.conversion.PdfA2bConversion.class, 4);
		classCodes.put(com.solvalio.preflight.conversion.PdfA2uConversion.class, 5);
		classCodes.put(com.solvalio.preflight.conversion.PdfAFormatCConversion.class, 6);
		classCodes.put(com.solvalio.preflight.conversion.PdfA3bConversion.class, 7);
		classCodes.put(com.solvalio.preflight.conversion.PdfA3uConversion.class, 8);
	}

	/*
	 * Converts an Office document to PDF with PDFNet and reads the result back from a temporary file.
	 */

	public static PdfDocumentReader convertOfficeToPdf(File fsOfficeFlile) throws IOException, PDFException {

		BufferedInputStream bis;
		File fsTempFile = null;
		bis = null;
		PDFDoc pdfdoc = null;

		// The steps run in this order: convert into an in-memory document, save it to a temp file,
		// then open a reader on that file. The finally block closes the stream and deletes the
		// temp file as soon as the reader is built, so the returned reader must not depend on
		// either afterwards. The converters below follow the same pattern.
		try {
			pdfdoc = new PDFDoc();

			Convert.officeToPdf(pdfdoc, fsOfficeFlile.getAbsolutePath(), null);

			// Save the file to a temp file, and return a PDFReader.
			fsTempFile = File.createTempFile("OfficeFileToPDF", "pdf"); //$NON-NLS-1$ //$NON-NLS-2$
			// Fallback for the delete in the finally block, which only reports failure through its
			// return value.
			fsTempFile.deleteOnExit();

			pdfdoc.save(fsTempFile.getAbsolutePath(), SDFDoc.SaveMode.INCREMENTAL, null);

			bis = new BufferedInputStream(new FileInputStream(fsTempFile));

			return new PdfDocumentReader(bis, null);

		} catch (PDFNetException e) {
			// Only PDFNet failures are wrapped in PDFException; an IOException from the temp file
			// handling passes through unchanged.
			throw new PDFException("Error converting Office file to PDF", e); //$NON-NLS-1$
		} finally {
			if (pdfdoc != null) {
				pdfdoc.close();
			}
			if (bis != null) {
				bis.close();
			}

			if (fsTempFile != null) {
				fsTempFile.delete();
			}

		}
	}

	/*
	 * Converts a DICOM image to PDF with PDFNet and reads the result back from a temporary file.
	 */

	public static PdfDocumentReader convertDicomToPdf(File fileToConvert) throws IOException, PDFException {
		BufferedInputStream bis;
		File fsTempFile = null;
		bis = null;
		PDFDoc pdfdoc = null;

		try {
			pdfdoc = new PDFDoc();

			// Create an AdvancedImagingConvertOptions object to place that in
			// the Convert.fromDICOM method.

			AdvancedImagingConvertOptions co = new AdvancedImagingConvertOptions();

			// The options object is passed with its default settings.
			Convert.fromDICOM(pdfdoc, fileToConvert.getAbsolutePath(), co);

			// Save the file to a temp file, and return a PDFReader.
			fsTempFile = File.createTempFile("DICOM", "pdf"); //$NON-NLS-1$ //$NON-NLS-2$
			fsTempFile.deleteOnExit();

			pdfdoc.save(fsTempFile.getAbsolutePath(), SDFDoc.SaveMode.INCREMENTAL, null);

			bis = new BufferedInputStream(new FileInputStream(fsTempFile));

			return new PdfDocumentReader(bis, null);

		} catch (PDFNetException e) {
			throw new PDFException("Error converting DICOM to PDF", e); //$NON-NLS-1$
		} finally {
			if (pdfdoc != null) {
				pdfdoc.close();
			}
			if (bis != null) {
				bis.close();
			}

			if (fsTempFile != null) {
				fsTempFile.delete();
			}

		}
	}

	/*
	 * Converts an SVG file to PDF with PDFNet and reads the result back from a temporary file.
	 */

	public static PdfDocumentReader convertSvgToPdf(File fileToConvert) throws IOException, PDFException {
		BufferedInputStream bis;
		File fsTempFile = null;
		bis = null;
		PDFDoc pdfdoc = null;

		try {
			pdfdoc = new PDFDoc();

			// Create an SVGConvertOptions object to place that in the Convert.FromSVG method.

			SVGConvertOptions co = new SVGConvertOptions();

			Convert.fromSVG(pdfdoc, fileToConvert.getAbsolutePath(), co);

			// Save the file to a temp file, and return a PDFReader.
			fsTempFile = File.createTempFile("SVGToPDF", "pdf"); //$NON-NLS-1$ //$NON-NLS-2$
			fsTempFile.deleteOnExit();

			pdfdoc.save(fsTempFile.getAbsolutePath(), SDFDoc.SaveMode.INCREMENTAL, null);

			bis = new BufferedInputStream(new FileInputStream(fsTempFile));

			return new PdfDocumentReader(bis, null);

		} catch (PDFNetException e) {
			throw new PDFException("Error converting SVG file to PDF", e); //$NON-NLS-1$
		} finally {
			if (pdfdoc != null) {
				pdfdoc.close();
			}
			if (bis != null) {
				bis.close();
			}

			if (fsTempFile != null) {
				fsTempFile.delete();
			}

		}
	}

	/*
	 * Converts a CAD drawing to PDF with PDFNet and reads the result back from a temporary file.
	 */
	public static PdfDocumentReader convertCadToPdf(File fileToConvert) throws IOException, PDFException {
		BufferedInputStream bis;
		File fsTempFile = null;
		bis = null;
		PDFDoc pdfdoc = null;

		try {
			pdfdoc = new PDFDoc();

			Convert.fromCAD(pdfdoc, fileToConvert.getAbsolutePath(), null);

			// Save the file to a temp file, and return a PDFReader.
			fsTempFile = File.createTempFile("CADToPDF", "pdf"); //$NON-NLS-1$ //$NON-NLS-2$
			fsTempFile.deleteOnExit();

			pdfdoc.save(fsTempFile.getAbsolutePath(), SDFDoc.SaveMode.INCREMENTAL, null);

			bis = new BufferedInputStream(new FileInputStream(fsTempFile));

			return new PdfDocumentReader(bis, null);

		} catch (PDFNetException e) {
			throw new PDFException("Error converting CAD file to PDF", e); //$NON-NLS-1$
		} finally {
			if (pdfdoc != null) {
				pdfdoc.close();
			}
			if (bis != null) {
				bis.close();
			}

			if (fsTempFile != null) {
				fsTempFile.delete();
			}
		}
	}

	/*
	 * Converts a HEIF image to PDF with PDFNet and reads the result back from a temporary file.
	 */
	public static PdfDocumentReader convertHeifToPdf(File fileToConvert) throws IOException, PDFException {
		BufferedInputStream bis;
		File fsTempFile = null;
		bis = null;
		PDFDoc pdfdoc = null;

		try {
			pdfdoc = new PDFDoc();

			Convert.toPdf(pdfdoc, fileToConvert.getAbsolutePath());

			// Save the file to a temp file, and return a PDFReader.
			fsTempFile = File.createTempFile("DICOMToPDF", "pdf"); //$NON-NLS-1$ //$NON-NLS-2$
			fsTempFile.deleteOnExit();

			pdfdoc.save(fsTempFile.getAbsolutePath(), SDFDoc.SaveMode.INCREMENTAL, null);

			bis = new BufferedInputStream(new FileInputStream(fsTempFile));

			return new PdfDocumentReader(bis, null);

		} catch (PDFNetException e) {
			throw new PDFException("Error converting HEIF file to PDF", e); //$NON-NLS-1$
		} finally {
			if (pdfdoc != null) {
				pdfdoc.close();
			}
			if (bis != null) {
				bis.close();
			}

			if (fsTempFile != null) {
				fsTempFile.delete();
			}
		}
	}

	/**
	 * converts a heif file into a bufferedImage of the first page.
	 */
	public static BufferedImage firstPageImage(File heifFile) throws PDFException, IOException {
		// The converted reader is not kept; only the first page image leaves this method.
		PdfDocumentReader pdfReader = convertHeifToPdf(heifFile);
		// Returns null when the converted document has no pages.
		if (pdfReader.getPageCount() > 0) {
			return pdfReader.getPage(0).getImage();
		}
		return null;
	}

	/*
	 * Detects form fields in a PDF with PDFNet and adds them to the document.
	 */
	public static PdfDocumentReader detectFormFields(File fsPdfFile) throws IOException, PDFException {
		BufferedInputStream bis;
		File fsTempFile = null;
		bis = null;
		PDFDoc pdfdoc = null;
		FileInputStream fis = null;

		try {
			// The input file is not written to; the document with the added fields exists only in
			// the returned reader.
			fis = new FileInputStream(fsPdfFile);
			pdfdoc = new PDFDoc(fis);
			DataExtractionModule.detectAndAddFormFieldsToPDF(pdfdoc);

			// Save the file to a temp file, and return a PDFReader.
			fsTempFile = File.createTempFile("DetectFormFields", "pdf"); //$NON-NLS-1$ //$NON-NLS-2$
			fsTempFile.deleteOnExit();

			pdfdoc.save(fsTempFile.getAbsolutePath(), SDFDoc.SaveMode.INCREMENTAL, null);

			bis = new BufferedInputStream(new FileInputStream(fsTempFile));

			return new PdfDocumentReader(bis, null);

		} catch (PDFNetException e) {
			throw new PDFException("Error detecting form fields. ", e); //$NON-NLS-1$
		} finally {
			if (pdfdoc != null)
				pdfdoc.close();
			if (fis != null)
				fis.close();
			if (bis != null)
				bis.close();
			if (fsTempFile != null)
				fsTempFile.delete();
		}
	}

	/*
	 * Converts a PDF to conform to PDF/UA, including automatic tagging.
	 */
	public static PdfDocumentReader autoTagPdfUa(File fsPdfFile) throws IOException, PDFException {

		File fsTempFile = null;
		BufferedInputStream bis = null;
		PDFUAConformance pdfuaConf;

		try {
			// The temp file must exist before autoConvert because it is the output path.
			// autoConvert reads and writes by path, so no PDFDoc is opened here.
			fsTempFile = File.createTempFile("AutoTag", "pdf"); //$NON-NLS-1$ //$NON-NLS-2$
			fsTempFile.deleteOnExit();

			pdfuaConf = new PDFUAConformance();
			// Tag the input file and save the result to the temp file.
			try {
				pdfuaConf.autoConvert(fsPdfFile.getAbsolutePath(), fsTempFile.getAbsolutePath(), new PDFUAOptions());
			} finally {
				// Destroy the conformance variable to free up the memory.
				pdfuaConf.close();
			}

			bis = new BufferedInputStream(new FileInputStream(fsTempFile));

			return new PdfDocumentReader(bis, null);

		} catch (PDFNetException e) {
			throw new PDFException("Error with PDF/UA conformance tagging. ", e); //$NON-NLS-1$
		} finally {
			if (bis != null)
				bis.close();
			if (fsTempFile != null)
				fsTempFile.delete();
		}

	}

	/*
	 * Converts a PDF into a PDF/A document of the given conformance level.
	 */
	public static PdfDocumentReader convertToPdfA(File fsPdfFile, int eStartingPDFALevel) throws IOException, PDFException {

		File fsTempFile = null;
		BufferedInputStream bis = null;
		PDFACompliance pdfaConf;

		try {

			fsTempFile = File.createTempFile("PDFA", "pdf"); //$NON-NLS-1$ //$NON-NLS-2$
			fsTempFile.deleteOnExit();

			PDFNet.setColorManagement(0);
			// Instantiate a PDFACompliance object
			pdfaConf = new PDFACompliance(true, fsPdfFile.getAbsolutePath(), null, eStartingPDFALevel, null, 10);

			try {
				pdfaConf.saveAs(fsTempFile.getAbsolutePath(), false);
			} finally {
				// Destroy the conformance variable to free up the memory.
				pdfaConf.destroy();
			}

			bis = new BufferedInputStream(new FileInputStream(fsTempFile));

			return new PdfDocumentReader(bis, null);

		} catch (PDFNetException e) {
			throw new PDFException("Error with PDF/A conversion. ", e); //$NON-NLS-1$
		} finally {
			if (bis != null)
				bis.close();
			if (fsTempFile != null)
				fsTempFile.delete();
		}
	}

	// Print out a compliance report to standard output.
	private static void printComplianceReport(PDFACompliance pdfaConf, String filename) {
		// PDFNet errors are printed rather than thrown, so a failing report never stops the
		// caller.
		try {
			// Number of errors found
			int errors = pdfaConf.getErrorCount();

			System.out.print(filename);
			if (errors != 0) {
				System.out.println(" is NOT a valid PDFA."); //$NON-NLS-1$

				// i is only an index into the error list; the id returned by getError, not i,
				// selects the message and the referenced objects.
				for (int i = 0; i < errors; ++i) {
					// Get an error id
					int err_id = pdfaConf.getError(i);

					// Print out the error id and the error message
					System.out.println(" - e_PDFA " + err_id + ": " + PDFACompliance.getPDFAErrorMessage(err_id) + "."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

					int ref_obj_count = pdfaConf.getRefObjCount(err_id);
					if (ref_obj_count > 0) {
						System.out.print("   Objects: "); //$NON-NLS-1$
						for (int j = 0; j < ref_obj_count;) {
							// Print out the reference object id
							System.out.print(pdfaConf.getRefObj(err_id, j));

							// j is advanced inside the test so the separator goes only between
							// ids: three objects print as "a, b, c" with no trailing comma.
							if (++j != ref_obj_count) {
								System.out.print(", "); //$NON-NLS-1$
							}
						}
						System.out.println();
					}
				}
				System.out.println();
			} else {
				// Printed straight after the file name, giving for example "doc.pdf: OK."
				System.out.print(": OK.\n"); //$NON-NLS-1$
			}
		}

		catch (PDFNetException e) {
			System.out.println(e.getMessage());
		}
	}
}
