package com.solvalio.pdfOptimizer;

import com.solvalio.document.DocumentLicenser;
import com.solvalio.optimize.DocumentUtil;
import com.solvalio.optimize.Linearizer;
import com.solvalio.optimize.OptimizerPage;
import com.solvalio.optimize.PageUtil;
import com.solvalio.optimize.content.PageImage;
import com.solvalio.optimize.content.PageImageFinder;
import com.solvalio.optimize.content.ResourceCleaner;
import com.solvalio.optimize.convert.ConvertedImage;
import com.solvalio.optimize.convert.ImageConverter;
import com.solvalio.pdf.Bookmark;
import com.solvalio.pdf.DocumentInfo;
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.WidgetAnnotation;
import com.solvalio.pdf.common.DocumentPreprocessor;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdf.common.PDFNames;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.image.ImageDescriber;
import com.solvalio.pdf.image.ImageStream;
import com.solvalio.pdf.info.BuildInfo;
import com.solvalio.pdf.model.resources.DocumentResources;
import com.solvalio.pdf.model.resources.ImageEntry;
import com.solvalio.pdf.font.LayerManager;
import com.solvalio.pdf.model.resources.ResourceDictionary;
import com.solvalio.pdf.model.resources.Resources;
import com.solvalio.pdf.objects.PdfContainer;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.permissions.AllPDFPermissions;
import com.solvalio.pdf.source.StreamSource;
import com.solvalio.pdf.source.DataSource;
import com.solvalio.pdf.source.FileSource;
import com.solvalio.pdf.source.UrlSource;
import com.solvalio.pdf.startup.Startup;
import com.solvalio.pdfOptimizer.audit.PdfAuditor;
import com.solvalio.pdfOptimizer.core.FontMerger;
import com.solvalio.pdfOptimizer.core.ImageConversions;
import com.solvalio.pdfOptimizer.core.OptimizerDocument;
import com.solvalio.keygen.KeyRequestTool;
import com.solvalio.logging.Logger;
import com.solvalio.support.ErrorReporter;

import java.applet.Applet;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class PDFOptimizer {
	private OptimizerDocument engine;
	private String status;
	private PropertyChangeSupport changeSupport;

	private static final String baseVersion = "jPDFOptimizer " + BuildInfo.VERSION;
	private static final String demoVersion = baseVersion + " - Demo Version";
	/**
	 * Shared by every instance. It stays at -1 until a key is accepted or setKeyState is called.
	 */
	private static int licenseState = -1;

	static void setKeyState(int nKeyState) {
		licenseState = nKeyState;
	}

	static {
		Startup.init(1);
	}

	/**
	 * Create an optimizer for the specified file.
	 * 
	 * @param filename
	 *            The full path of the file to optimize.
	 * @param password
	 *            An {@link com.solvalio.pdf.IPassword} implementation used to get
	 *            the user and owner passwords, if needed.
	 *            If no passwords are required it is safe to pass null.
	 * @throws com.solvalio.pdf.PDFException
	 */
	public PDFOptimizer(String filename, IPassword password) throws PDFException {
		this(new FileSource(filename), password);
	}

	/**
	 * Create an optimizer for the specified file data.
	 * 
	 * @param is
	 *            An InputStream providing access to the underlying file data.
	 * @param password
	 *            An {@link com.solvalio.pdf.IPassword} implementation used to get
	 *            the user and owner passwords, if needed.
	 *            If no passwords are required it is safe to pass null.
	 * @throws com.solvalio.pdf.PDFException
	 */
	public PDFOptimizer(InputStream is, IPassword password) throws PDFException {
		this(new StreamSource(is), password);
	}

	/**
	 * Create an optimizer for a PDF file at the specified URL.
	 * 
	 * @param url
	 *            The URL of a PDF file.
	 * @param password
	 *            An {@link com.solvalio.pdf.IPassword} implementation used to get
	 *            the user and owner passwords, if needed.
	 *            If no passwords are required it is safe to pass null.
	 * @throws PDFException
	 */
	public PDFOptimizer(URL url, IPassword password) throws PDFException {
		this(new UrlSource(url), password);
	}

	/**
	 * Create an optimizer for the specified file source.
	 * 
	 * @param source
	 *            The source of the PDF file data.
	 * @param password
	 *            An {@link com.solvalio.pdf.IPassword} implementation used to get
	 *            the user and owner passwords, if needed.
	 *            If no passwords are required it is safe to pass null.
	 * @throws com.solvalio.pdf.PDFException
	 */
	public PDFOptimizer(DataSource source, IPassword password) throws PDFException {
		changeSupport = new PropertyChangeSupport(this);
		engine = new OptimizerDocument(source, password);
		// The license state is passed as it stands when the optimizer is constructed.
		DocumentLicenser.applyLicenseState(engine, licenseState);
	}

	/**
	 * Close the open PDF file. This should be called when the files is no
	 * longer needed and the optimizer is about to go out of scope.
	 */
	public void close() {
		// Only the source content is closed. An IOException is logged rather than thrown.
		try {
			engine.getDataSource().getData().release();
		} catch (IOException ex) {
			Logger.log(ex);
		}
	}

	/**
	 * Sets the license key.
	 * 
	 * @param key
	 * @return true if the key was accepted.
	 */
	public static boolean setKey(String key) {
		// A rejected key leaves the current state unchanged.
		if (ErrorReporter.validateKey(key, (byte) 31)) {
			licenseState = ErrorReporter.FULL_LICENSE;
			return true;
		}

		return false;
	}

	public static boolean setAppletKey(String key, Applet ownerApplet) {
		// As with setKey, a rejected key leaves the current state unchanged.
		if (ErrorReporter.validateKey(key, (byte) 31, ownerApplet)) {
			licenseState = ErrorReporter.FULL_LICENSE;
			return true;
		}

		return false;
	}

	/**
	 * Get the document info for the open file.
	 */
	public DocumentInfo getDocumentInfo() {
		return engine.getDocumentInfo();
	}

	/**
	 * Get the page count for the open file.
	 */
	public int getPageCount() throws PDFException {
		return engine.getPageCount();
	}

	public final AllPDFPermissions getPDFPermissions() {
		return engine.getPermissions();
	}

	/**
	 * Any state other than LICENSED, including the initial -1, reports the demo version string.
	 */
	public static String getVersion() {
		if (licenseState != ErrorReporter.FULL_LICENSE) {
			return demoVersion;
		}
		return baseVersion;
	}

	/**
	 * Optimize the open file writing the result to the specified output stream.
	 * The caller must close the output stream when they are done with it.
	 * 
	 * @param settings
	 *            The optimization settings to use.
	 * @param out
	 *            The output stream to write the optimized file to.
	 * @return An OptimizeResuls instance describing the results of the
	 *         optimization.
	 * @throws PDFException
	 * @throws IOException
	 */
	public OptimizeResults optimize(OptSettings settings, OutputStream out) throws PDFException, IOException {
		return optimize(settings, out, null);
	}

	/**
	 * Optimize the open file writing the result to the specified output stream.
	 * The caller must close the output stream when they are done with it.
	 * Optionally, a report file may be created by specifing report file
	 * information.
	 * 
	 * @param settings
	 *            The optimization settings to use.
	 * @param out
	 *            The output stream to write the optimized file to.
	 * @param reportFile
	 *            A file that will be used to write the report of the
	 *            optimization.
	 * @return An OptimizeResults instance describing the results of the
	 *         optimization.
	 * @throws PDFException
	 * @throws IOException
	 */
	public OptimizeResults optimize(OptSettings settings, OutputStream out, File reportFile) throws PDFException, IOException {
		List<OptimizeResult> results = new ArrayList<OptimizeResult>();

		// Remove Reader Extensions
		if (settings.isClearUsageRights()) {
			engine.clearUsageRights();
		}

		DocumentPreprocessor.process(engine);

		// A signed document either has its signatures cleared or the whole call fails here. That
		// happens before the report file is opened or anything is written to the output.
		if (DocumentUtil.hasSignatures(engine)) {
			if (settings.isClearSignatures()) {
				clearSignatures();
			} else {
				throw new PDFException(Messages.bundle.getString("OptimizerSignatureException"));
			}
		}

		// add filters and handlers for the content stream data.
		applyPageFilters();

		PrintWriter report = null;

		if (reportFile != null) {
			report = new PrintWriter(reportFile);
		}

		try {

		// Flatten all layers
		if (settings.isFlattenLayers()) {
			results.add(recordResult(report, flattenLayers(), "LayersFlattened"));
		}

		// Merge duplicate Images
		if (settings.isMergeDuplicateImages()) {
			results.add(recordResult(report, mergeDuplicateImages(), "DuplicateImagesMerged"));
		}

		// Merge duplicate fonts.
		if (settings.isMergeDuplicateFonts()) {
			results.add(recordResult(report, mergeDuplicateFonts(), "DuplicateFontsMerged"));
		}

		// Remove alternate images
		if (settings.isDiscardAltImages()) {
			results.add(recordResult(report, removeAlternateImages(), "AltImagesDiscarded"));
		}

		// Remove Links
		if (settings.isDiscardLinks()) {
			results.add(recordResult(report, removeLinks(), "LinksDiscarded"));
		}

		// Remove Annotations
		if (settings.isDiscardAnnotations()) {
			results.add(recordResult(report, removeAnnotations(), "AnnotationsDiscarded"));
		} else if (settings.isFlattenAnnotations()) {
			results.add(recordResult(report, flattenAnnotations(), "AnnotationsFlattened"));
		}

		// Remove Bookmarks
		if (settings.isDiscardBookmarks()) {
			results.add(recordResult(report, removeBookmarks(), "BookmarksDiscarded"));
		}

		// Remove Docuemnt Info
		if (settings.isDiscardDocumentInfo()) {
			// Document info, JavaScript actions and XMP metadata always report 1 when selected.
			// The removal methods catch their own PDFExceptions, so the count does not reflect
			// success.
			removeDocumentInfo();
			results.add(recordResult(report, 1, "DocumentInfoDiscarded"));
		}

		// Remove File Attachments
		if (settings.isDiscardFileAttachments()) {
			results.add(recordResult(report, removeAttachments(), "FileAttachmentsDiscarded"));
		}

		// Remove Form Fields
		if (settings.isDiscardFormFields()) {
			results.add(recordResult(report, removeFormFields(), "FormFieldsDiscarded"));
		} else if (settings.isFlattenFormFields()) {
			results.add(recordResult(report, flattenFormFields(), "FormFieldsFlattened"));
		}

		// Remove JavaScript Actions
		if (settings.isDiscardJSActions()) {
			removeJavaScriptActions();
			results.add(recordResult(report, 1, "JSActionsDiscarded"));
		}

		// Remove Thumbnails
		if (settings.isDiscardPageThumbnails()) {
			results.add(recordResult(report, removeThumbnails(), "ThumbnailsDiscarded"));
		}

		// Remove XMP Metadata
		if (settings.isDiscardXMPData()) {
			removeXmpMetadata();
			results.add(recordResult(report, 1, "XMPMetadataDiscarded"));
		}

		// convert all the images
		ImageConversions imageConversions = null;
		ImageHandler imageHandler = settings.getImageHandler();
		if (imageHandler != null) {
			ImageSummary summary = new ImageSummary();

			imageConversions = convertImages(imageHandler, summary, settings);
			if (report != null) {
				summary.writeSummary(report);
			}

			results.addAll(summary.buildResults());
		}

		// remove the filters and handlers on the original content streams.
		DocumentUtil.removeContentFilters(engine);

		// Remove Unused Resources
		// Executed after image handling.
		if (settings.isDiscardUnusedResources()) {
			results.add(recordResult(report, removeUnusedResources(), "UnusedResourcesDiscarded"));
		}

		// write the document and linearize it if requested.
		reportStatus(Messages.bundle.getString("WritingDocument"));

		// The temporary file is created before anything is written, so a failure here aborts with
		// no output produced.
		File tmpFile = null;
		if (settings.isLinearize()) {
			try {
				tmpFile = File.createTempFile("tmp", ".pdf");
				tmpFile.deleteOnExit();
			} catch (Throwable t) {
				throw new PDFException(
						"A temporary file must be created in order by linearize the document. Unable to create a temporary file.",
						t);
			}
		}

		// The whole result is buffered in memory. Its size is then known for the report and
		// results before the caller's stream receives any bytes.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		if (!settings.isLinearize()) {
			engine.write(baos, imageConversions, settings);
		} else {
			FileOutputStream tempFileStream = null;
			FileInputStream tempIs = null;
			try {
				tempFileStream = new FileOutputStream(tmpFile);
				engine.write(tempFileStream, imageConversions, settings);

				tempIs = new FileInputStream(tmpFile);
				Linearizer cfo = new Linearizer(tempIs, engine.getSaveContext());
				DocumentLicenser.applyLicenseState(engine, licenseState);
				cfo.write(baos);

				results.add(recordResult(report, 1, "DocumentLinearized"));
			} catch (Exception pdfe) {
				pdfe.printStackTrace();
				throw new PDFException(pdfe.getMessage(), pdfe);
			} finally {
				if (tempFileStream != null) {
					tempFileStream.close();
				}

				if (tempIs != null) {
					tempIs.close();
				}

				if (tmpFile != null) {
					tmpFile.delete();
				}
			}
		}

		// The original size is the length of the source content, not of any earlier output.
		long originalSize = engine.getDataSource().getData().length();
		long newSize = baos.size();

		if (report != null) {
			report.println(Messages.bundle.getString("OriginalFileSize") + ":" + ColorUtil.formatSize(originalSize));
			report.println(Messages.bundle.getString("NewFileSize") + ":" + ColorUtil.formatSize(newSize));

			report.flush();
		}

		// The caller's stream is written but never closed here.
		baos.writeTo(out);

		baos.flush();
		baos.close();

		OptimizeResults res = new OptimizeResults(results, originalSize, newSize);

		return res;
		} finally {
			if (report != null) {
				report.close();
			}
		}
	}

	/**
	 * Maps the output color-space code to a label. Code 0 or any unknown value gives an empty
	 * string, which recordImage then leaves out.
	 */
	private String colorSpaceName(int colorSpace) {
		switch (colorSpace) {
		case 1:
			return "RGB";
		case 2:
			return PDFNames.GRAY_NAME;
		case 3:
			return "CMYK";
		case 4:
			return PDFNames.BW_NAME;
		}
		return "";
	}

	/**
	 * Maps the output compression code to a label. Code 0 or any unknown value gives an empty
	 * string.
	 */
	private String compressionName(int compression) {
		switch (compression) {
		case 1:
			return "JPEG";
		case 2:
			return "JPEG 2000";
		case 3:
			return PDFNames.BILEVEL_COMPRESSION_NAME;
		case 4:
			return "Flate";
		}
		return "";
	}

	/**
	 * Writes one line, such as "3 <description>", when a report is open, and returns the result
	 * whether or not it was reported.
	 */
	private OptimizeResult recordResult(PrintWriter report, int value, String name) {
		OptimizeResult result = new OptimizeResult(name, value);
		if (report != null) {
			report.println(value + " " + result.getDescription());
		}
		return result;
	}

	/**
	 * Optimize the open file writing the result to the specified file.
	 * 
	 * @param settings
	 *            The optimization settings to use.
	 * @param outputfile
	 *            The path of the file to write the optimized file to.
	 * @return An OptimizeResuls instance describing the results of the
	 *         optimization.
	 * @throws PDFException
	 * @throws IOException
	 */
	public OptimizeResults optimize(OptSettings settings, String outputfile) throws PDFException, IOException {
		return optimize(settings, outputfile, null);
	}

	/**
	 * Optimize the open file writing the result to the specified file.
	 * Optionally, a report file may be created by specifing report file
	 * information.
	 * 
	 * @param settings
	 *            The optimization settings to use.
	 * @param outputfile
	 *            The path of the file to write the optimized file to.
	 * @param reportFile
	 *            A file that will be used to write the report of the
	 *            optimization.
	 * @return An OptimizeResuls instance describing the results of the
	 *         optimization.
	 * @throws PDFException
	 * @throws IOException
	 */
	public OptimizeResults optimize(OptSettings settings, String outputfile, File reportFile) throws PDFException,
			IOException {
		BufferedOutputStream bos = null;
		try {
			// The file stream is closed even when optimization throws, though a partly written
			// file is left behind.
			bos = new BufferedOutputStream(new FileOutputStream(outputfile));
			return optimize(settings, bos, reportFile);
		} finally {
			if (bos != null) {
				bos.close();
			}
		}
	}

	private int mergeDuplicateImages() throws PDFException {
		reportStatus(Messages.bundle.getString("MergingDuplicateImages"));

		// Hash potential duplicates using the unique data value.
		Hashtable<Integer, Set<PdfReference>> hashedRefs = new Hashtable<Integer, Set<PdfReference>>();

		List<ImageEntry> images = engine.getResourceManager().getImages();

		for (int x = 0; x < images.size(); x++) {
			PdfStream imgObj = (PdfStream) images.get(x).getObject();
			PdfReference xObjRef = imgObj.getReference();

			// Equal data hashes only make images candidates; isDuplicateImage still compares the
			// dictionaries and the full data bytes before anything is merged.
			int uniqueDataVal = imgObj.contentHash();
			Set<PdfReference> refSet = hashedRefs.get(uniqueDataVal);
			if (refSet == null) {
				refSet = new HashSet<PdfReference>();
				hashedRefs.put(uniqueDataVal, refSet);
			}

			refSet.add(xObjRef);
		}

		Hashtable<PdfReference, PdfReference> objRefMappings = new Hashtable<PdfReference, PdfReference>();

		Enumeration<Set<PdfReference>> possibleDups = hashedRefs.elements();
		while (possibleDups.hasMoreElements()) {
			Set<PdfReference> dups = possibleDups.nextElement();
			if (dups.size() > 1) {
				collectDuplicateImages(dups, objRefMappings);
			}
		}

		// Only XObject dictionaries reachable from page resources, including nested forms, are
		// rewritten. The duplicate objects themselves are left in place.
		if (objRefMappings.size() > 0) {
			for (int y = 0; y < engine.getPageCount(); y++) {
				Resources pageRes = PageUtil.getResources(engine.getPage(y));
				if (pageRes != null) {
					mergeDuplicateRefs(pageRes.getXObjects(), objRefMappings);
				}
			}
		}

		// The count is the number of image references redirected to another image, not the number
		// of pages touched.
		return objRefMappings.size();
	}

	/**
	 * Merges references for all duplicate images in the specified resources
	 * dictionary as well as all XObject forms. XObject form resources will be
	 * checked and merged recursively.
	 * 
	 * @param xRes
	 *            The XObject resources dictionary.
	 * @param mappings
	 *            The duplicate images to merge.
	 * @throws PDFException
	 */
	@SuppressWarnings("unchecked")
	private void mergeDuplicateRefs(ResourceDictionary xRes, Hashtable<PdfReference, PdfReference> mappings) throws PDFException {
		Enumeration<String> e = xRes.keys();

		if (e == null) {
			return;
		}

		while (e.hasMoreElements()) {
			String key = e.nextElement();
			PdfObject value = xRes.get(key);
			if (!(value instanceof PdfReference)) {
				continue;
			}

			// A mapped reference is replaced directly and not searched further. Anything else that
			// resolves to a dictionary with Subtype Form has its own XObjects merged recursively.
			if (mappings.containsKey(value)) {
				xRes.put(key, mappings.get(value));
			} else {
				PdfObject resObj = value.resolve();
				if (resObj instanceof PdfDictionary) {
					PdfDictionary resDict = (PdfDictionary) resObj;
					if (resDict.get("Subtype").nameEquals("Form")) {
						mergeDuplicateRefs(new Resources(resDict).getXObjects(), mappings);
					}
				}
			}
		}
	}

	private void collectDuplicateImages(Set<PdfReference> duplicates, Hashtable<PdfReference, PdfReference> mappings) throws PDFException {

		ArrayList<PdfReference> dups = new ArrayList<PdfReference>(duplicates);
		for (int x = 0; x < dups.size(); x++) {
			PdfReference xObjRef1 = dups.get(x);

			PdfObject xObj1 = xObjRef1.resolve();
			if (!(xObj1 instanceof PdfStream)) {
				continue;
			}

			PdfStream img1 = (PdfStream) xObj1;

			for (int y = x + 1; y < dups.size(); y++) {
				PdfReference xObjRef2 = dups.get(y);
				PdfObject xObj2 = xObjRef2.resolve();
				if (!(xObj2 instanceof PdfStream)) {
					continue;
				}

				PdfStream img2 = (PdfStream) xObj2;

				if (isDuplicateImage(img1, img2)) {
					mappings.put(xObjRef2, xObjRef1);

					// The matched entry is dropped from the working list and y is stepped back so
					// the element that moves into slot y is not skipped. A dropped reference can
					// never become a merge target, so every mapping points at the first matching
					// reference in list order and no target is itself remapped.
					dups.remove(y);
					y--;
				}
			}
		}
	}

	private boolean isDuplicateImage(PdfStream img1, PdfStream img2) throws PDFException {
		if (!hasSameNumericValue(img1.get("Width"), img2.get("Width"))) {
			return false;
		}

		if (!hasSameNumericValue(img1.get("Height"), img2.get("Height"))) {
			return false;
		}

		if (!hasSameNumericValue(img1.get("BitsPerComponent"), img2.get("BitsPerComponent"))) {
			return false;
		}

		if (!isEquivalentReference(img1.get("Mask"), img2.get("Mask"))) {
			return false;
		}

		if (!isEquivalentReference(img1.get("SMask"), img2.get("SMask"))) {
			return false;
		}

		if (!isEquivalentValue(img1.get("ColorSpace"), img2.get("ColorSpace"))) {
			return false;
		}

		if (!Arrays.equals(img1.getDecodedBytes(), img2.getDecodedBytes())) {
			return false;
		}

		return true;
	}

	/**
	 * Both absent counts as equal; one absent does not. Present values are compared by their
	 * numeric value.
	 */
	private boolean hasSameNumericValue(PdfObject v1, PdfObject v2) {
		if (v1 == null && v2 == null) {
			return true;
		} else if (v1 != null && v2 != null) {
			if (v1.doubleValue() == v2.doubleValue()) {
				return true;
			}
		}

		return false;
	}

	private boolean isEquivalentValue(PdfObject object1, PdfObject object2) throws PDFException {
		if (object1 == null && object2 == null) {
			return true;
		} else if (object1 == null || object2 == null) {
			return false;
		}

		// both objects should be same type
		if (object1 instanceof PdfContainer != object2 instanceof PdfContainer) {
			return false;
		}

		if (object1 instanceof PdfContainer) {
			return ((PdfContainer) object1).contentEquals(object2, new HashSet<PdfObject>());
		} else {
			return object1.sameValue(object2);
		}
	}

	/**
	 * Both absent counts as equal. A present Mask or SMask matches only if both values are
	 * composite objects that are deep-equal. Non-composite values never match, even when
	 * identical.
	 */
	private boolean isEquivalentReference(PdfObject object1, PdfObject object2) throws PDFException {
		if (object1 == null && object2 == null) {
			return true;
		} else if (object1 == null || object2 == null) {
			return false;
		}

		// both objects must be composite objects
		if (!(object1 instanceof PdfContainer) || !(object2 instanceof PdfContainer)) {
			return false;
		}

		return ((PdfContainer) object1).contentEquals(object2, new HashSet<PdfObject>());
	}

	private int mergeDuplicateFonts() throws PDFException {
		reportStatus(Messages.bundle.getString("MergingDuplicateFonts"));

		List fonts = engine.getResourceManager().getFonts();
		FontMerger dedup = new FontMerger(fonts);
		dedup.collect();
		// Duplicates are collected and found before merging. The merge returns the count that is
		// reported.
		dedup.findDuplicates();

		return dedup.merge(engine);
	}

	/**
	 * Convert all the images
	 * 
	 * @param handler
	 * @param summary
	 * @param settings
	 * @return the converted images, or null if no image was converted.
	 * @throws PDFException
	 */
	private ImageConversions convertImages(ImageHandler handler, ImageSummary summary, OptSettings settings) throws PDFException {
		reportStatus(Messages.bundle.getString("Images"));

		ImageConversions lookup = new ImageConversions();
		Hashtable<PdfReference, PageImage> imageLookup = new Hashtable<PdfReference, PageImage>();

		for (int x = 0; x < engine.getPageCount(); x++) {
			OptimizerPage page = engine.getPage(x);

			List<PageImage> imgs = PageImageFinder.find(page);

			for (int y = 0; y < imgs.size(); y++) {
				PageImage img = imgs.get(y);

				// Conversions are keyed by the image's reference, so images without one are never
				// converted.
				if (img.stream.getImageObject().getReference() == null) {
					continue;
				}

				ImageOutput output = handler.convertImage(img);
				if (output != null) {
					addConvertedImage(img, new ConvertedImage(img.stream, output), lookup, imageLookup);
				}
			}
		}

		// null, not an empty collection, tells the writer that no image was converted.
		if (lookup.size() == 0) {
			return null;
		}

		// Record each converted image once in the summary.
		Enumeration<PdfReference> refs = lookup.references();
		while (refs.hasMoreElements()) {
			PdfReference objRef = refs.nextElement();
			ConvertedImage imgOutput = lookup.get(objRef);

			try {
				// A conversion that throws only leaves the image out of the summary; its entry
				// stays in the returned lookup.
				if (ImageConverter.convert(imgOutput, settings.isJPEGConvertCMYKToRGBOn17())) {
					summary.recordImage(imageLookup.get(objRef), imgOutput.getOutput());
				}
			} catch (PDFException pdfe) {
				// ignored: the image is left out of the summary.
				continue;
			}
		}

		return lookup;
	}

	/**
	 * Handles an newly converted image. Note that the same image can be
	 * referenced multiple times. In these cases we simply update the image
	 * conversion width and height and the displayed size.
	 * 
	 * @param img
	 *            The image dictionary.
	 * @param output
	 *            The converted output ref
	 * @param converted
	 *            The collection of converted images
	 * @param imageLookup
	 *            The collection of unconverted images
	 */
	private void addConvertedImage(PageImage img,
			ConvertedImage output,
			ImageConversions converted,
			Hashtable<PdfReference, PageImage> imageLookup) {
		PdfReference imgRef = img.stream.getImageObject().getReference();
		ConvertedImage curImage = converted.get(imgRef);
		PageImage ibImg = imageLookup.get(imgRef);
		// When the same image shows up again, the conversion and display sizes keep the larger of
		// each dimension. For example, 100x50 and then 80x120 gives 100x120.
		if (curImage != null) {
			// Update the width and height.
			curImage.getOutput()
					.setImageWidth(Math.max(output.getOutput().getImageWidth(), curImage.getOutput().getImageWidth()));
			curImage.getOutput().setImageHeight(
					Math.max(output.getOutput().getImageHeight(), curImage.getOutput().getImageHeight()));

			// Update the image in the output list with the combined info
			imageLookup.put(imgRef, new PageImage(ibImg.stream, Math
					.max(ibImg.getDisplayWidth(), img.getDisplayWidth()), Math.max(ibImg.getDisplayHeight(),
					img.getDisplayHeight())));
		} else {
			imageLookup.put(imgRef, img);
			converted.put(img.stream.getImageObject(), output);
		}
	}

	private int removeAlternateImages() {
		reportStatus(Messages.bundle.getString("RemovingAlternateImages"));

		int imagesRemoved = 0;

		for (int x = 0; x < engine.getPageCount(); x++) {
			OptimizerPage page = engine.getPage(x);

			try {
				List<PageImage> imgs = PageImageFinder.find(page);
				for (int y = 0; y < imgs.size(); y++) {
					PageImage imgWrapper = imgs.get(y);

					// Only images that actually have an Alternates entry are changed and counted.
					if (imgWrapper.stream.getImageObject().getRaw("Alternates") != null) {
						imgWrapper.stream.getImageObject().remove("Alternates");
						imagesRemoved++;
					}
				}
			} catch (PDFException ee) {
				ee.printStackTrace();
			}
		}

		return imagesRemoved;
	}

	private int removeLinks() {
		reportStatus(Messages.bundle.getString("RemovingLinks"));

		return engine.removeLinks();
	}

	private int removeAnnotations() {
		reportStatus(Messages.bundle.getString("RemovingAnnotations"));

		return engine.removeAnnotations();
	}

	private int removeBookmarks() {
		reportStatus(Messages.bundle.getString("RemovingBookmarks"));

		int count = 0;

		Bookmark root = engine.getRootBookmark();

		if (root != null) {
			count = countBookmarks(root);

			// Children are removed from the last index down so the indexes still to be removed
			// stay valid. The count is taken first because it is not available once the tree is
			// gone.
			int ccount = root.getChildCount();
			for (int x = 0; x < ccount; x++) {
				try {
					root.removeChildBookmark(ccount - 1 - x);
				} catch (PDFException de) {
					de.printStackTrace();
				}
			}
		}

		return count;
	}

	/**
	 * Counts all descendants of parent, not parent itself. For example, a root with two children,
	 * one of which has three children, gives 5.
	 */
	private int countBookmarks(Bookmark parent) {
		int count = parent.getChildCount();

		for (Bookmark kid : parent.getChildren()) {
			count += countBookmarks(kid);
		}

		return count;
	}

	private void removeDocumentInfo() {
		reportStatus(Messages.bundle.getString("RemovingDocumentInfo"));

		try {
			engine.clearDocumentInfo();
		} catch (PDFException e) {
			e.printStackTrace();
		}
	}

	private int removeAttachments() {
		reportStatus(Messages.bundle.getString("RemovingAttachments"));

		return engine.removeAttachments();
	}

	private int removeFormFields() {
		reportStatus(Messages.bundle.getString("RemovingFormFields"));

		int count = 0;

		int numPages = engine.getPageCount();
		for (int x = 0; x < numPages; x++) {
			try {
				// Only Widget annotations are removed and counted. A failure on one page is
				// printed and the remaining pages are still processed.
				Vector annots = engine.getPage(x).getAnnotationList();
				for (int y = 0; y < annots.size(); y++) {
					if (annots.get(y) instanceof WidgetAnnotation) {
						engine.getPage(x).removeAnnotation((Annotation) annots.get(y));
						count++;
					}
				}
			} catch (PDFException ee) {
				ee.printStackTrace();
			}
		}

		// The form dictionary is removed after the page widgets, whether or not those removals
		// succeeded.
		try {
			DocumentUtil.removeAcroForm(engine);
		} catch (PDFException pe) {
			pe.printStackTrace();
		}

		return count;
	}

	private void removeJavaScriptActions() throws PDFException {
		reportStatus(Messages.bundle.getString("RemovingJSActions"));

		engine.removeJavaScriptActions();
	}

	/**
	 * Remove all page thumbnails.
	 * 
	 * @return The number of pages whose thumbnail was removed.
	 */
	private int removeThumbnails() {
		reportStatus(Messages.bundle.getString("RemovingThumbnails"));

		int count = 0;

		int numPages = engine.getPageCount();

		for (int x = 0; x < numPages; x++) {
			if (PageUtil.removeThumbnail(engine.getPage(x))) {
				count++;
			}
		}

		return count;
	}

	/**
	 * Remove the XMP metadata.
	 */
	private void removeXmpMetadata() {
		reportStatus(Messages.bundle.getString("RemovingXMPMetadata"));

		try {
			engine.getDocumentInfo().setXMPMetadata(null);
		} catch (PDFException e) {
			e.printStackTrace();
		}
	}

	private int flattenAnnotations() {
		reportStatus(Messages.bundle.getString("FlatteningAnnotations"));

		int count = 0;

		try {
			count = engine.flattenAnnotations(false);
		} catch (PDFException e) {
			e.printStackTrace();
		}

		return count;
	}

	private int flattenFormFields() {
		reportStatus(Messages.bundle.getString("FlatteningFormFields"));

		int count = 0;

		try {
			// A failure is printed and reported as 0 flattened fields.
			count = engine.flattenFields(true, true);
		} catch (PDFException e) {
			e.printStackTrace();
		}

		return count;
	}

	private int flattenLayers() {
		reportStatus(Messages.bundle.getString("FlatteningLayers"));

		LayerManager layers = ((DocumentResources) engine.getResourceManager()).getLayers();
		// The reported count is every layer, visible or not, although only hidden layers are
		// passed to removeLayers.
		int count = layers.getLayerCount();
		List hiddenLayers = new Vector(layers.getLayerCount());

		for (int x = 0; x < layers.getLayerCount(); x++) {
			if (!layers.getLayer(x).isVisible()) {
				hiddenLayers.add(layers.getLayer(x));
			}
		}

		try {
			DocumentUtil.removeLayers(engine, hiddenLayers);
			// The layer list is reloaded from the document so it matches what remains after
			// removal. A failure in either step is printed and the count is still returned.
			layers.readLayers(DocumentUtil.readLayers(engine));
		} catch (PDFException pe) {
			pe.printStackTrace();
		}

		return count;
	}

	/**
	 * PropertyChangeSupport sends no event when the old and new values are equal and non-null, so
	 * repeating the same status notifies no one.
	 */
	private void reportStatus(String status) {
		String oldStatus = this.status;
		this.status = status;

		changeSupport.firePropertyChange("OptimizerStatus", oldStatus, status);
	}

	/**
	 * Audit the file and return the results of the audit.
	 * 
	 * @throws IOException
	 */
	public AuditResults audit() throws IOException {
		PdfAuditor auditor = new PdfAuditor();
		return auditor.audit(engine);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}

	private void clearSignatures() throws PDFException {
		reportStatus(Messages.bundle.getString("ClearingSignatures"));

		DocumentUtil.clearSignatures(engine);
	}

	private int removeUnusedResources() {
		reportStatus(Messages.bundle.getString("RemovingUnusedResources"));

		return ResourceCleaner.removeUnused(engine);
	}

	/**
	 * Adds the document's content filter to every page when the license check
	 * asks for it.
	 * 
	 * @throws PDFException
	 */
	private void applyPageFilters() throws PDFException {
		// The content filter is added to every page only when the license guard reports demo state
		// for this document.
		if (DocumentLicenser.isDemo(engine)) {
			for (int x = 0; x < engine.getPageCount(); x++) {
				OptimizerPage page = (OptimizerPage) engine.getPageAt(x);

				PageUtil.addContentFilter(page, DocumentUtil.getContentFilter(engine));
			}
		}
	}

	private class ImageSummary {
		private Hashtable<String, Integer> colorCounts = new Hashtable<String, Integer>();
		private Hashtable<String, Integer> grayCounts = new Hashtable<String, Integer>();
		private Hashtable<String, Integer> bwCounts = new Hashtable<String, Integer>();

		public ImageSummary() {
		}

		/**
		 * Records the converted image data in the summary.
		 * 
		 * @param img
		 *            the displayable image dictionary.
		 * @param output
		 * @throws PDFException
		 */
		public void recordImage(PageImage img, ImageOutput output) throws PDFException {

			ImageStream imgStream = img.stream;
			StringBuffer buff = new StringBuffer(ImageDescriber.describe(imgStream) + " - ");

			// Compression code 0 means no new compression was chosen, so the label shows the
			// image's existing compression; any other code goes through compressionName.
			if (output.getCompression() == 0) {
				// no compression selected; report the image's own
				buff.append(imgStream.getCompressionName());
			} else {
				buff.append(compressionName(output.getCompression()));
			}

			// Only codes 1 and 2 (JPEG and JPEG 2000) carry a quality value, so only they get one
			// in parentheses, e.g. "JPEG (0.8)".
			if (output.getCompression() == 1
					|| output.getCompression() == 2) {
				buff.append(" (" + output.getCompressionQuality() + ")");
			}

			if (!ColorUtil.isEmpty((Object) colorSpaceName(output.getColorSpace()))) {
				buff.append(", " + colorSpaceName(output.getColorSpace()));
			}

			Hashtable<String, Integer> counts;
			if (img.isColor()) {
				counts = colorCounts;
			} else if (img.isGray()) {
				counts = grayCounts;
			} else {
				counts = bwCounts;
			}

			// The full description string is the key, so images with the same description,
			// compression and color space share one count within their color, gray or
			// black-and-white table.
			Integer current = counts.get(buff.toString());
			Integer val;
			if (current == null) {
				val = new Integer(1);
			} else {
				val = new Integer(current.intValue() + 1);
			}

			counts.put(buff.toString(), val);
		}

		public void writeSummary(PrintWriter writer) {
			writeCounts(writer, colorCounts, Messages.bundle.getString("ColorImages"));
			writeCounts(writer, grayCounts, Messages.bundle.getString("GrayscaleImages"));
			writeCounts(writer, bwCounts, Messages.bundle.getString("BlackAndWhiteImages"));
		}

		private void writeCounts(PrintWriter writer, Hashtable<String, Integer> counts, String title) {
			Enumeration<String> keys = counts.keys();

			// A category with no images prints nothing, not even its heading.
			if (!keys.hasMoreElements()) {
				return;
			}

			writer.println(Messages.bundle.getString("PreProcess") + ": " + title);

			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();

				writer.println(counts.get(key) + " " + key);
			}
		}

		/**
		 * Always returns exactly three results, color, grayscale and black-and-white, each holding
		 * a possibly empty list of per-description counts.
		 */
		public List<OptimizeResult> buildResults() {
			List<OptimizeResult> res = new ArrayList<OptimizeResult>();

			res.add(new OptimizeResult("ColorImages", resultsFor(colorCounts)));
			res.add(new OptimizeResult("GrayscaleImages", resultsFor(grayCounts)));
			res.add(new OptimizeResult("BlackAndWhiteImages", resultsFor(bwCounts)));

			return res;
		}

		private List<OptimizeResult> resultsFor(Hashtable<String, Integer> counts) {
			List<OptimizeResult> results = new ArrayList<OptimizeResult>();

			Enumeration<String> keys = counts.keys();

			if (!keys.hasMoreElements()) {
				return results;
			}

			while (keys.hasMoreElements()) {
				String key = keys.nextElement();

				results.add(new OptimizeResult(key, counts.get(key)));
			}

			return results;
		}
	}

	public static class KeyInfoOptimizer extends KeyRequestTool {

		public static void main(String[] args) {
			// Passes the unlicensed base version string, with no demo suffix.
			new KeyInfoOptimizer().runCommand(args, baseVersion, (byte) 31, "jPDFOptimizer.keyreq", "jPDFOptimizer.jar");
		}
	}
}
