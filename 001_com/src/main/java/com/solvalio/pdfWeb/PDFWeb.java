package com.solvalio.pdfWeb;

import com.solvalio.document.DocumentLicenser;
import com.solvalio.keygen.KeyRequestTool;
import com.solvalio.licensing.LicenseManager;
import com.solvalio.pdf.DocumentInfo;
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.LicenseException;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.support.PermissionChecker;
import com.solvalio.pdf.permissions.AllPDFPermissions;
import com.solvalio.pdf.source.DataSource;
import com.solvalio.pdf.version.BuildVersion;
import com.solvalio.pdfWeb.svg.SvgResourceCollector;
import com.solvalio.pdfWeb.svg.SvgResources;
import com.solvalio.pdfWeb.svg.SvgWriter;
import com.solvalio.document.PdfDocument;
import com.solvalio.logging.Logger;
import com.solvalio.support.ErrorReporter;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.util.List;

/**
 * The PDFWeb class provides methods for converting PDF files into images or SVG.
 */
public class PDFWeb {
	/**
	 * The product name
	 */
	private static final String PRODUCT_NAME = "jPDFWeb"; //$NON-NLS-1$

	/**
	 * The version string
	 */
	private static final String VERSION_LABEL = PRODUCT_NAME + ' ' + BuildVersion.fullVersion;

	/**
	 * The version string of the demo version
	 */
	private static final String DEMO_VERSION_LABEL = VERSION_LABEL + " - Demo Version"; //$NON-NLS-1$

	/**
	 * The license code; -1 until a valid key is set.
	 * 
	 * @see Logger#validCode
	 */
	private static int licenseCode = -1;

	private PdfDocument document;
	private SvgResources svgResources;

	public static final int IMGFMT_PNG = 0;
	public static final int IMGFMT_JPEG = 1;

	/**
	 * Constructor. Get PDF from a file.
	 * 
	 * @param strFile
	 * @param password
	 * @throws PDFException
	 */
	public PDFWeb(String strFile, IPassword password) throws PDFException {
		document = new PdfDocument(strFile, password != null ? password::getPasswords : null);
		// licenseCode is read only here, so setKey must run before construction for this document
		// to be configured with the key.
		DocumentLicenser.applyLicenseState(document, licenseCode);
	}

	/**
	 * Constructor. Get PDF from input stream.
	 * 
	 * @param iin
	 * @param password
	 * @throws PDFException
	 */
	public PDFWeb(InputStream iin, IPassword password) throws PDFException {
		document = new PdfDocument(iin, password != null ? password::getPasswords : null);
		DocumentLicenser.applyLicenseState(document, licenseCode);
	}

	/**
	 * Constructor. Get PDF from URL source.
	 * 
	 * @param urlPDF
	 * @param password
	 * @throws PDFException
	 */
	public PDFWeb(URL urlPDF, IPassword password) throws PDFException {
		document = new PdfDocument(urlPDF, password != null ? password::getPasswords : null);
		DocumentLicenser.applyLicenseState(document, licenseCode);
	}

	/**
	 * Constructor. Get PDF from a document source.
	 * 
	 * @param docSource
	 * @param password
	 * @throws PDFException
	 */
	public PDFWeb(DataSource docSource, IPassword password) throws PDFException {
		document = new PdfDocument(docSource, password != null ? password::getPasswords : null);
		DocumentLicenser.applyLicenseState(document, licenseCode);
	}

	/**
	 * Closes all open resources relating to the given PDF document. After calling this method, the object is no longer
	 * usable.
	 */
	public void close() {
		try {
			// Only the source input is closed, and an IOException is logged rather than thrown.
			// The cached SVG resources are not released.
			document.getDataSource().getData().release();
		} catch (IOException e) {
			Logger.log(e);
		}
	}

	/**
	 * Sets the license key.
	 * 
	 * @return True if the key is valid and false if it isn't
	 * @param key
	 *            - The license key.
	 */
	public static boolean setKey(String key) {
		// The product byte 64 must match the one KeyInfoWeb passes when generating key requests.
		// On success, licenseCode takes ErrorReporter.FULL_LICENSE, which getVersion compares against.
		if (ErrorReporter.validateKey(key, (byte) 64)) {
			licenseCode = ErrorReporter.FULL_LICENSE;
			return true;
		} else
			return false;
	}

	/**
	 * Loads license
	 * 
	 * @param in
	 * @throws LicenseException
	 */
	public static void loadLicense(InputStream in) throws LicenseException {
		LicenseManager.loadLicense(in);
	}

	/**
	 * Loads license
	 * 
	 * @param licenseFile
	 * @throws LicenseException
	 * @throws IOException
	 */
	public static void loadLicense(String licenseFile) throws LicenseException, IOException {
		LicenseManager.loadLicenseFile(licenseFile);
	}

	/**
	 * Returns the version and type string.
	 * 
	 * @return The PDFWeb version and type string
	 */
	public static String getVersion() {
		// Any code other than ErrorReporter.FULL_LICENSE, including the initial -1, reports the demo label.
		if (licenseCode != ErrorReporter.FULL_LICENSE)
			return PDFWeb.DEMO_VERSION_LABEL;

		return PDFWeb.VERSION_LABEL;
	}

	/**
	 * Returns the document info.
	 * 
	 * @return The PDF document information.
	 * @see DocumentInfo
	 */
	public DocumentInfo getDocumentInfo() {
		return document.getDocumentInfo();
	}

	/**
	 * Returns the page count for the PDF document.
	 * 
	 * @return The number of pages in the PDF document.
	 */
	public int getPageCount() {
		return document.getPageCount();
	}

	/**
	 * Returns the PDF permissions.
	 * 
	 * @return The PDF permissions.
	 */
	public AllPDFPermissions getPDFPermissions() {
		return document.getPermissions();
	}

	/**
	 * Converts and saves the given PDF page as a raster image.
	 * 
	 * @param pageIndex
	 *            The 0-based page index to convert.
	 * @param resolutionDPI
	 *            The image resolution in dots per inch.
	 * @param imageFormat
	 *            The image format (IMGFMT_JPEG or IMGFMT_PNG).
	 * @param filePath
	 *            The path where the file will be saved.
	 * @throws IOException
	 *             IO Error occurred
	 * @throws PDFException
	 * @throws IllegalArgumentException
	 *             if the arguments do not satisfy the above criteria
	 */
	public void savePageImage(int pageIndex, int resolutionDPI, int imageFormat, String filePath)
			throws IOException, PDFException, IllegalArgumentException {
		// Only the path is checked before the file is opened. The other arguments are checked by
		// the stream overload, after the file already exists.
		if (filePath == null || filePath.isEmpty())
			throw new IllegalArgumentException("filePath is null or empty"); //$NON-NLS-1$

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(filePath);
			savePageImage(pageIndex, resolutionDPI, imageFormat, fos);
		} finally {
			if (fos != null)
				fos.close();
		}
	}

	/**
	 * Converts and saves the given PDF page as a raster image to an OutputStream
	 * 
	 * @param pageIndex
	 *            The 0-based page index to convert.
	 * @param resolutionDPI
	 *            The image resolution in dots per inch.
	 * @param imageFormat
	 *            The image format (IMGFMT_JPEG or IMGFMT_PNG).
	 * @param outStream
	 *            The output stream for the converted images.
	 * @throws IOException
	 *             IO Error occurred
	 * @throws PDFException
	 * @throws IllegalArgumentException
	 *             if the arguments do not satisfy the above criteria
	 */
	public void savePageImage(int pageIndex, int resolutionDPI, int imageFormat, OutputStream outStream)
			throws IOException, PDFException, IllegalArgumentException {
		if (pageIndex < 0)
			throw new IllegalArgumentException("pageIndex is negative"); //$NON-NLS-1$
		else if (pageIndex >= document.getPageCount())
			throw new IllegalArgumentException("pageIndex too high for document"); //$NON-NLS-1$
		else if (resolutionDPI <= 1)
			throw new IllegalArgumentException("resDPI value too low"); //$NON-NLS-1$
		else if (imageFormat != IMGFMT_PNG && imageFormat != IMGFMT_JPEG)
			throw new IllegalArgumentException("imageFormat value invalid"); //$NON-NLS-1$
		else if (outStream == null)
			throw new IllegalArgumentException("outStream is null"); //$NON-NLS-1$

		// The checks above guarantee imageFormat is IMGFMT_PNG (0) or IMGFMT_JPEG (1), so no
		// default branch is needed.
		switch (imageFormat) {
		case 0:
			// PNG
			document.getPage(pageIndex).writePng(outStream, resolutionDPI);
			break;
		case 1:
			// JPEG
			document.getPage(pageIndex).writeJpeg(outStream, resolutionDPI, 0.75f);
			break;
		}
		outStream.flush();
	}

	/**
	 * Converts a PDF page to an SVG file using default options.
	 * 
	 * @param pageIndex
	 *            the 0-based index of the page to be converted. If <tt>pageIndex</tt> is less than zero or not less
	 *            than the number of pages in the PDF document then an {@link IllegalArgumentException} will be thrown.
	 * @param filePath
	 *            the path of the SVG file to be produced. If <tt>filePath</tt> is null or empty, then an
	 *            {@link IllegalArgumentException} will be thrown.
	 * @throws IOException
	 *             if there is a problem saving the file.
	 * @throws PDFException
	 *             if the PDF document is invalid.
	 * @throws IllegalArgumentException
	 *             if any of the input parameters do not satisfy the above criteria.
	 */
	public void savePageAsSVG(int pageIndex, String filePath) throws IOException, PDFException, IllegalArgumentException {
		savePageAsSVG(pageIndex, new SVGOptions(), filePath);
	}

	/**
	 * Converts a PDF page to saved SVG code using default options.
	 * 
	 * @param pageIndex
	 *            the 0-based index of the page to be converted. If <tt>pageIndex</tt> is less than zero or not less
	 *            than the number of pages in the PDF document then an {@link IllegalArgumentException} will be thrown.
	 * @param outWriter
	 *            the writer where the SVG code should be saved. If <tt>outWriter</tt> is null, then an
	 *            {@link IllegalArgumentException} will be thrown.
	 * @throws IOException
	 *             if there is a problem saving <tt>outWriter</tt>.
	 * @throws PDFException
	 *             if the PDF document is invalid.
	 * @throws IllegalArgumentException
	 *             if any of the input parameters do not satisfy the above criteria.
	 */
	public void savePageAsSVG(int pageIndex, Writer outWriter) throws IOException, PDFException, IllegalArgumentException {
		savePageAsSVG(pageIndex, new SVGOptions(), outWriter);
	}

	/**
	 * Converts a PDF page to an SVG file using the supplied options.
	 * 
	 * @param pageIndex
	 *            the 0-based index of the page to be converted. If <tt>pageIndex</tt> is less than zero or not less
	 *            than the number of pages in the PDF document then an {@link IllegalArgumentException} will be thrown.
	 * @param options
	 *            the {@link SVGOptions} to be used for the SVG conversion. If <tt>options</tt> is null, then an
	 *            {@link IllegalArgumentException} will be thrown.
	 * @param filePath
	 *            the path of the SVG file to be produced. If <tt>filePath</tt> is null or empty, then an
	 *            {@link IllegalArgumentException} will be thrown.
	 * @throws IOException
	 *             if there is a problem saving the file.
	 * @throws PDFException
	 *             if the PDF document is invalid.
	 * @throws IllegalArgumentException
	 *             if any of the input parameters do not satisfy the above criteria.
	 * @throws PDFPermissionException
	 *             if the PDF document does not grant extraction permission and {@link SVGOptions#setEnforceExtractPermission(boolean)
	 *             SVGOptions.setEnforceExtractPermission(boolean)} is set to <tt>true</tt>.
	 */
	public void savePageAsSVG(int pageIndex, SVGOptions options, String filePath)
			throws IOException, PDFException, IllegalArgumentException {
		// All arguments and the permission are checked before the file is opened, so a rejected
		// request never creates or truncates the file. The writer overload repeats these checks.
		if (pageIndex < 0)
			throw new IllegalArgumentException("pageIndex is negative"); //$NON-NLS-1$
		else if (pageIndex >= document.getPageCount())
			throw new IllegalArgumentException("pageIndex too high for document"); //$NON-NLS-1$
		else if (options == null)
			throw new IllegalArgumentException("options is null"); //$NON-NLS-1$
		else if (filePath == null || filePath.isEmpty())
			throw new IllegalArgumentException("filePath is null or empty"); //$NON-NLS-1$

		// This runs only when the options ask for it, and it throws PDFPermissionException if the
		// document lacks extraction permission.
		checkExtractPermission(options);

		Writer writer = null;
		try {
			// SVG output is always written as UTF-8, and the writer is closed even if conversion
			// throws.
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath), "UTF-8"));
			savePageAsSVG(pageIndex, options, writer);
			writer.flush();
		} finally {
			if (writer != null)
				writer.close();
		}
	}

	/**
	 * Converts a PDF page to saved SVG code using the supplied options.
	 * 
	 * @param pageIndex
	 *            the 0-based index of the page to be converted. If <tt>pageIndex</tt> is less than zero or not less
	 *            than the number of pages in the PDF document then an {@link IllegalArgumentException} will be thrown.
	 * @param options
	 *            the {@link SVGOptions} to be used for the SVG conversion. If <tt>options</tt> is null, then an
	 *            {@link IllegalArgumentException} will be thrown.
	 * @param outWriter
	 *            the writer where the SVG code should be saved. If <tt>outWriter</tt> is null, then an
	 *            {@link IllegalArgumentException} will be thrown.
	 * @throws IOException
	 *             if there is a problem saving <tt>outWriter</tt>.
	 * @throws PDFException
	 *             if the PDF document is invalid.
	 * @throws IllegalArgumentException
	 *             if any of the input parameters do not satisfy the above criteria.
	 * @throws PDFPermissionException
	 *             if the PDF document does not grant extraction permission and {@link SVGOptions#setEnforceExtractPermission(boolean)
	 *             SVGOptions.setEnforceExtractPermission(boolean)} is set to <tt>true</tt>.
	 */
	public void savePageAsSVG(int pageIndex, SVGOptions options, Writer outWriter)
			throws IOException, PDFException, IllegalArgumentException {
		if (pageIndex < 0)
			throw new IllegalArgumentException("pageIndex is negative"); //$NON-NLS-1$
		else if (pageIndex >= document.getPageCount())
			throw new IllegalArgumentException("pageIndex too high for document"); //$NON-NLS-1$
		else if (options == null)
			throw new IllegalArgumentException("options is null"); //$NON-NLS-1$
		else if (outWriter == null)
			throw new IllegalArgumentException("outWriter is null"); //$NON-NLS-1$

		checkExtractPermission(options);

		// The shared resource cache is built before this page is written.
		SvgWriter.writePage(document.getPage(pageIndex), options, getSvgResources(), outWriter);
	}

	/**
	 * Converts a PDF file to a single SVG file containing all pages of the PDF, using the default options.
	 * 
	 * @param filePath
	 *            the path of the SVG file to be produced. If <tt>filePath</tt> is null or empty, then an
	 *            {@link IllegalArgumentException} will be thrown.
	 * @throws IOException
	 *             if there is a problem saving the file.
	 * @throws PDFException
	 *             if the PDF document is invalid.
	 * @throws IllegalArgumentException
	 *             if any of the input parameters do not satisfy the above criteria.
	 */
	public void saveDocumentAsSVG(String filePath) throws PDFException, IOException, IllegalArgumentException {
		if (filePath == null || filePath.isEmpty())
			throw new IllegalArgumentException("filePath is null or empty"); //$NON-NLS-1$

		SVGOptions options = new SVGOptions();
		checkExtractPermission(options);

		Writer writer = null;
		try {
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath), "UTF-8"));
			saveDocumentAsSVG(filePath, options);
			writer.flush();
		} finally {
			if (writer != null)
				writer.close();
		}
	}

	/**
	 * Converts a PDF file to a single saved SVG code stream containing all pages of the PDF, using the default options.
	 * 
	 * @param outWriter
	 *            the writer where the SVG code should be saved. If <tt>outWriter</tt> is null, then an
	 *            {@link IllegalArgumentException} will be thrown.
	 * @throws IOException
	 *             if there is a problem saving <tt>outWriter</tt>.
	 * @throws PDFException
	 *             if the PDF document is invalid.
	 * @throws IllegalArgumentException
	 *             if any of the input parameters do not satisfy the above criteria.
	 */
	public void saveDocumentAsSVG(Writer outWriter) throws PDFException, IOException, IllegalArgumentException {
		saveDocumentAsSVG(outWriter, new SVGOptions());
	}

	/**
	 * Converts a PDF file to a single SVG file containing all pages of the PDF, using the supplied options.
	 * 
	 * @param filePath
	 *            the path of the SVG file to be produced. If <tt>filePath</tt> is null or empty, then an
	 *            {@link IllegalArgumentException} will be thrown.
	 * @param options
	 *            the {@link SVGOptions} to be used for the SVG conversion. If <tt>options</tt> is null, then an
	 *            {@link IllegalArgumentException} will be thrown.
	 * @throws IOException
	 *             if there is a problem saving the file.
	 * @throws PDFException
	 *             if the PDF document is invalid.
	 * @throws IllegalArgumentException
	 *             if any of the input parameters do not satisfy the above criteria.
	 * @throws PDFPermissionException
	 *             if the PDF document does not grant extraction permission and
	 *             {@link SVGOptions#setEnforceExtractPermission(boolean) SVGOptions.setEnforceExtractPermission(boolean)}
	 *             is set to <tt>true</tt>.
	 */
	public void saveDocumentAsSVG(String filePath, SVGOptions options) throws PDFException, IOException, IllegalArgumentException {
		if (filePath == null || filePath.isEmpty())
			throw new IllegalArgumentException("filePath is null or empty"); //$NON-NLS-1$
		else if (options == null)
			throw new IllegalArgumentException("options is null"); //$NON-NLS-1$

		checkExtractPermission(options);

		Writer writer = null;
		try {
			// The writer is flushed before close so buffered SVG text reaches the file.
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath), "UTF-8"));
			saveDocumentAsSVG(writer, options);
			writer.flush();
		} finally {
			if (writer != null)
				writer.close();
		}
	}

	/**
	 * Converts a PDF to a single SVG code stream containing all pages of the PDF, using the supplied options.
	 * 
	 * @param outWriter
	 *            the writer where the SVG code should be saved. If <tt>outWriter</tt> is null, then an
	 *            {@link IllegalArgumentException} will be thrown.
	 * @param options
	 *            the {@link SVGOptions} to be used for the SVG conversion. If <tt>options</tt> is null, then an
	 *            {@link IllegalArgumentException} will be thrown.
	 * @throws IOException
	 *             if there is a problem saving <tt>outWriter</tt>.
	 * @throws PDFException
	 *             if the PDF document is invalid.
	 * @throws IllegalArgumentException
	 *             if any of the input parameters do not satisfy the above criteria.
	 * @throws PDFPermissionException
	 *             if the PDF document does not grant extraction permission and
	 *             {@link SVGOptions#setEnforceExtractPermission(boolean) SVGOptions.setEnforceExtractPermission(boolean)}
	 *             is set to <tt>true</tt>.
	 */
	public void saveDocumentAsSVG(Writer outWriter, SVGOptions options) throws PDFException, IOException {
		if (outWriter == null)
			throw new IllegalArgumentException("outWriter is null");
		else if (options == null)
			throw new IllegalArgumentException("options is null"); //$NON-NLS-1$

		checkExtractPermission(options);

		// A null page list here means every page. The list overload passes its list straight
		// through.
		SvgWriter.writeDocument(document, options, getSvgResources(), outWriter, null);
	}

	/**
	 * Converts a list of pages of a PDF file to a single SVG code stream, using the supplied options.
	 * 
	 * @param pages
	 *            list of pages to convert [0..pageCount-1]
	 * @throws IOException
	 *             if there is a problem saving <tt>outWriter</tt>.
	 * @throws PDFException
	 *             if the PDF document is invalid.
	 * @throws IllegalArgumentException
	 *             if any of the input parameters do not satisfy the above criteria.
	 * @throws PDFPermissionException
	 *             if the PDF document does not grant extraction permission and
	 *             {@link SVGOptions#setEnforceExtractPermission(boolean) SVGOptions.setEnforceExtractPermission(boolean)}
	 *             is set to <tt>true</tt>.
	 */
	public void saveDocumentAsSVG(Writer outWriter, SVGOptions options, List<Integer> pages) throws PDFException, IOException {
		if (outWriter == null)
			throw new IllegalArgumentException("outWriter is null"); //$NON-NLS-1$
		else if (options == null)
			throw new IllegalArgumentException("options is null"); //$NON-NLS-1$

		checkExtractPermission(options);

		// Page indices are 0-based, from 0 to pageCount-1. A null list behaves like the
		// whole-document overload.
		SvgWriter.writeDocument(document, options, getSvgResources(), outWriter, pages);
	}

	/**
	 * Forces the license state.
	 * 
	 * @param code
	 */
	static void setLicenseState(int code) {
		// This sets the license state directly, with no key check, and affects only documents
		// constructed afterwards.
		licenseCode = code;
	}

	/**
	 * Save SVG bundle representing the pages
	 * 
	 * @param svgBundle
	 * @param options
	 * @throws PDFException
	 * @throws IOException
	 */
	public void savePageBundleSVG(SVGBundle svgBundle, SVGOptions options) throws PDFException, IOException {
		checkExtractPermission(options);
		SvgWriter.writeBundle(document, options, getSvgResources(), svgBundle);
	}

	/**
	 * Gets {@link #svgResources}, initializing it first if needed
	 * 
	 * @return svgResources
	 * @throws PDFException
	 */
	private SvgResources getSvgResources() throws PDFException {
		// Resources are collected once from every page and then cached for the life of this
		// object, so every SVG call shares them. The first SVG call pays for walking all pages,
		// even when it writes only one.
		if (svgResources == null) {
			svgResources = new SvgResources();

			for (int i = 0; i < document.getPageCount(); i++)
				SvgResourceCollector.collect(document.getPage(i), svgResources);
		}

		return svgResources;
	}

	private void checkExtractPermission(SVGOptions options) throws PDFPermissionException {
		if (options.isEnforceExtractPermission())
			PermissionChecker.checkTextExtraction(document);
	}

	/**
	 * Generates a license key request for the given deployment. To run KeyInfoWeb in command-line mode, type the following:
	 * 
	 * java com.solvalio.pdfWeb.PDFWeb$KeyInfoWeb
	 * <p>
	 * Once you have received the key code, call PDFWeb.setKey(String code) passing in the key code string.
	 */
	public static class KeyInfoWeb extends KeyRequestTool {
		public static void main(String args[]) {
			// The product byte 64 here must stay in step with the one in setKey.
			new KeyInfoWeb().runCommand(args, "jPDFWeb v2023R1.00", (byte) 64, "jPDFWeb.keyreq", "jPDFWeb.jar");
		}
	}
}
