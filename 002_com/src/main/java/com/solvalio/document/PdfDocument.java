package com.solvalio.document;

import com.solvalio.document.structure.EmbeddedFileTree;
import com.solvalio.document.BaseDocument;
import com.solvalio.document.Destinations;
import com.solvalio.core.destinations.ObjectCache;
import com.solvalio.pdf.resources.PageResources;
import com.solvalio.pdf.catalog.PageTree;
import com.solvalio.pdf.font.LayerManager;
import com.solvalio.graphics.font.program.FontProgram;
import com.solvalio.bookmarks.BookmarkNode;
import com.solvalio.document.signature.SignatureWriter;
import com.solvalio.document.writer.DocumentWriter;
import com.solvalio.xref.DocumentMetadataWriter;
import com.solvalio.document.xref.ImagePage;
import com.solvalio.document.xref.PdfImage;
import com.solvalio.document.xref.ShapeKey;
import com.solvalio.document.xref.StandardFonts;
import com.solvalio.document.xref.TextConverter;
import com.solvalio.document.xref.TiffSupport;
import com.solvalio.xml.XmlElement;
import com.solvalio.xml.XmlException;
import com.solvalio.pdf.DocumentInfo;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.Bookmark;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PageSettings;
import com.solvalio.pdf.PdfEvent;
import com.solvalio.pdf.PdfEventListener;
import com.solvalio.pdf.events.EventSource;
import com.solvalio.pdf.PdfMessageException;
import com.solvalio.pdf.IEmbeddedFile;
import com.solvalio.pdf.EmbeddedFile;
import com.solvalio.pdf.annotations.support.FileContentSource;
import com.solvalio.pdf.Permissions;
import com.solvalio.pdf.SignatureCredentials;
import com.solvalio.pdf.StringArrayProvider;
import com.solvalio.pdf.TIFFOptions;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.annotation.WidgetAnnotation;
import com.solvalio.pdf.form.Form;
import com.solvalio.pdf.form.FormField;
import com.solvalio.pdf.forms.AcroForm;
import com.solvalio.pdf.forms.SignatureField;
import com.solvalio.pdf.io.ObjectStore;
import com.solvalio.pdf.xref.FDFDocument;
import com.solvalio.pdf.objects.HeadlessReference;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNull;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.support.PageLabels;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.pages.PageProvider;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.annotation.PageView;
import com.solvalio.pdf.crypto.StandardEncryption;
import com.solvalio.pdf.xref.CrossRefTable;
import com.solvalio.pdf.source.DataSource;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.permissions.AllPDFPermissions;
import com.solvalio.pdf.source.EmptySource;
import com.solvalio.pdf.source.FileSource;
import com.solvalio.pdf.source.StreamSource;
import com.solvalio.pdf.source.UrlSource;
import com.solvalio.pdf.dialogs.FileNameUtils;
import com.solvalio.pdf.util.FormUtil;
import com.solvalio.pdf.util.ImageFormats;
import com.solvalio.pdf.dialogs.OptionalContentLayer;
import com.solvalio.pdf.util.PathUtil;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.util.PdfWriter;
import com.solvalio.pdf.misc.PdfConverter;
import com.solvalio.pdf.util.StreamUtil;
import com.solvalio.pdf.util.Messages;
import com.solvalio.preflight.context.DocumentContext;
import com.solvalio.preflight.engine.PageEntry;
import com.solvalio.preflight.engine.PreflightEngine;
import com.solvalio.preflight.engine.PreflightReport;
import com.solvalio.preflight.profile.PreflightCallback;
import com.solvalio.preflight.profile.PreflightProfile;
import com.solvalio.preflight.result.PreflightResult;
import com.solvalio.preflight.result.ResultInfo;
import com.solvalio.support.ErrorReporter;
import com.solvalio.logging.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.text.AttributedString;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;
import javax.swing.JButton;
import javax.swing.text.BadLocationException;

/**
 * Use this object to interact with PDFs: Loading, Saving, Assembling,
 * Modifying; or, create a PDF document from scratch by inserting blank pages,
 * images, and text.
 */
public class PdfDocument extends BaseDocument implements PageProvider, EventSource, IPDFDocument {

	/**
	 * Product name and version. It can be accessed via getProductName().
	 */
	private static final String VERSION = "jPDFProcess v4.60.03"; //$NON-NLS-1$

	/**
	 * Product name and version of the demo version. It can be accessed via
	 * getProductName().
	 */
	private static final String DEMO_VERSION = VERSION + " - Demo Version"; //$NON-NLS-1$

	/**
	 * Name of the XFDF annotations element.
	 */
	private static final String ANNOTS_KEY = "annots"; //$NON-NLS-1$

	/**
	 * Vector of PdfPage for all of the pages in this document.
	 */
	private Vector pages = new Vector();

	/**
	 * Document Info
	 */
	private DocumentMetadataWriter documentInfo;

	/**
	 * Document Event Listeners.
	 */
	private Vector listeners = new Vector();

	/**
	 * This Hashtable is used to assure that each image is saved once per
	 * document.
	 */
	private Hashtable imageRefs = new Hashtable();

	/**
	 * This Hashtable is used to assure that each font is written once per
	 * document.
	 */
	private Hashtable fontRefs = new Hashtable();

	/**
	 * This Vector is used to assure that each shape is written once per
	 * document.
	 */
	private Vector shapeRefs;

	/**
	 * Reference to the default Helvetica font.
	 */
	private PdfReference defaultFont;

	/**
	 * Writer used by this Document.
	 */
	private DocumentWriter writer;

	/**
	 * to store structural objects
	 */
	private LayerManager structure = getLayerContext();

	/**
	 * Named Destinations list
	 */
	private Destinations refHelper;

	/**
	 * store document attachments
	 */
	private EmbeddedFileTree attachments;

	/**
	 * Signature field that is signed on the next save.
	 */
	private SignatureField signer;

	private SignatureCredentials signatureOptions;

	private boolean modified = false;

	public PdfDocument(URL a_url, StringArrayProvider provider) throws PDFException {
		this(new UrlSource(a_url), provider);
	}

	public PdfDocument(InputStream in, StringArrayProvider provider) throws PDFException {
		this(new StreamSource(in), provider);
	}

	public PdfDocument(String fileName, StringArrayProvider provider) throws PDFException {
		this(new FileSource(fileName), provider);
	}

	/**
	 * Create a new, empty document.
	 * 
	 * @throws PDFException
	 */
	public PdfDocument() throws PDFException {
		super(new EmptySource());

		// A new document gets an ID whose two entries are the same string.
		writer = new DocumentWriter(createIdArray());
		trailer = writer.getTrailer();

		if (ErrorReporter.isDemo() == true) {
			// Create the default font in demo mode
			createDefaultFont(writer);
		}

		PdfDictionary catalog = getCatalog();
		// one tree of the embedded files, which getEmbeddedFiles lists too
		attachments = embeddedFiles = new EmbeddedFileTree(catalog);
		refHelper = new Destinations(catalog, this);

		// Zero pages, since a new document starts empty.
		documentInfo = new DocumentMetadataWriter(0, trailer, writer);
		documentInfo.setCreationDate(new Date());
		documentInfo.setModifiedDate(documentInfo.getCreationDate());
		documentInfo.setProducer(getProductName() + " - http://www.vendor.example"); //$NON-NLS-1$
	}

	/**
	 * Create a pdf document from the content of the supplied source.
	 * 
	 * @param streamSource
	 * @param provider
	 * @throws PDFException
	 */
	public PdfDocument(DataSource streamSource, StringArrayProvider provider) throws PDFException {
		super(streamSource);

		try {
			parseDocument(new DocumentWriter(streamSource, provider));
		} catch (IOException ioex) {
			throw new PDFException("Error reading input stream: " + ioex.getMessage()); //$NON-NLS-1$
		}
	}

	/**
	 * Parse the PDF document.
	 * 
	 * @param docWriter
	 * @throws PDFException
	 */
	private void parseDocument(DocumentWriter docWriter) throws PDFException {
		writer = docWriter;
		trailer = writer.getTrailer();
		if (trailer == null) {
			throw new PDFException("Unable to parse document"); //$NON-NLS-1$
		}

		// Create the default font in demo mode
		if (ErrorReporter.isDemo() == true) {
			createDefaultFont(writer);
		}

		// Root is required; a trailer without it is rejected.
		PdfDictionary catalog = (PdfDictionary) trailer.get("Root"); //$NON-NLS-1$
		if (catalog == null) {
			throw new PDFException("Missing root catalog."); //$NON-NLS-1$
		}

		refHelper = new Destinations(catalog, this);
		// one tree of the embedded files, which getEmbeddedFiles lists too
		attachments = embeddedFiles = new EmbeddedFileTree(catalog);
		structure.readLayers(catalog);

		// Each leaf of the page tree becomes a PdfPage, in document order.
		PageTree.PageAction collector = new PageTree.PageAction() {
			public void apply(PageTree section, PdfDictionary pageDict, int sectionIndex) throws PDFException {
				pages.add(createPage(PdfDocument.this, section, pageDict, pages.size()));
			}

			public PdfDictionary getPageDict() {
				return catalog;
			}
		}; 

		// Iterate through the pages of the page tree
		PageTree.collectPages((PdfDictionary) catalog.get("Pages"), null, 0, //$NON-NLS-1$
				collector);
		// Destinations find their pages among the loaded ones, so the outlines and the form
		// follow the pages.
		outlines = loadOutlines(catalog,
				refHelper, structure, true);
		acroForm = createAcroForm(writer, catalog, refHelper);
		loadPermissions(catalog);

		// In demo mode, pages beyond the limit are dropped right after loading. This skips the
		// permission check and does not adjust outlines or named destinations.
		if (ErrorReporter.isDemo() == true) {
			while (getPageCount() > ErrorReporter.getPageLimit())
				removePageAt(ErrorReporter.getPageLimit(), true, false);
		}
		if (catalog.get("PageLabels") instanceof PdfDictionary) //$NON-NLS-1$
			pageLabels = new PageLabels((PdfDictionary) catalog.get("PageLabels"), getPageCount()); //$NON-NLS-1$

		loadPageModeAndLayout(catalog);

		PdfArray openAction = getOpenDestination(catalog);
		readOpenAction(openAction);

		int numPages = pages.size();

		documentInfo = new DocumentMetadataWriter(numPages, trailer, writer);
		// Attached last, once pages, forms and document info exist.
		parser = writer;
	}

	/**
	 * Determine what to load on initial open: a page or zoom
	 * @throws PDFException 
	 */
	private void readOpenAction(PdfArray openAction) throws PDFException {
		if (openAction != null) {
			PdfObject pageObj = openAction.get(0);
			// The page is matched by comparing its dictionary with each loaded page. An unmatched
			// page leaves openPage unchanged.
			if (pageObj instanceof PdfDictionary) {
				PdfDictionary pageDict = (PdfDictionary) pageObj;
				for (int i = 0; i < pages.size(); i++) {
					PdfPage page = (PdfPage) pages.get(i);
					if (pageDict.equals(page.getPageDictionary())) {
						openPage = indexOfPage(page);
						break;
					}
				}
			}

			// A destination array holds the page, then the mode and its operands. Two or three
			// entries mean a Fit-style name; five mean XYZ with the zoom last.
			if (openAction.size() == 2 || openAction.size() == 3) { //Fit / FitB
				PdfObject zoomObj = openAction.get(1);
				if (zoomObj instanceof PdfName) {
					openZoom = ((PdfName) zoomObj).getName();
				} else {
					openZoom = null;
				}
			} else if (openAction.size() == 5) { //XYZ mode
				if (openAction.get(4) instanceof PdfNumber) {
					double xyzZoom = ((PdfNumber) openAction.get(4)).doubleValue();
					// The XYZ zoom is a factor, stored as a percentage string: 1.25 gives "125.0".
					// A non-numeric zoom, such as null, clears it.
					openZoom = String.valueOf(xyzZoom * 100);
				} else {
					openZoom = null;
				}
			}
		}
	}

	/**
	 * Creates the Helvetica font once; later calls return the cached reference.
	 */
	private PdfReference createDefaultFont(ObjectStore pdfDoc) {
		if (defaultFont == null) {
			PdfDictionary font = new PdfDictionary();
			font.put("Type", new PdfName("Font")); //$NON-NLS-1$ //$NON-NLS-2$

			font.put("Subtype", new PdfName("Type1")); //$NON-NLS-1$ //$NON-NLS-2$

			font.put("Name", new PdfName("Helvetica")); //$NON-NLS-1$ //$NON-NLS-2$
			font.put("BaseFont", new PdfName("Helvetica")); //$NON-NLS-1$ //$NON-NLS-2$
			font.put("Encoding", new PdfName("WinAnsiEncoding")); //$NON-NLS-1$ //$NON-NLS-2$

			defaultFont = pdfDoc.addObject((PdfObject) font);
		}

		return defaultFont;
	}

	final PdfReference getDefaultFont() {
		return defaultFont;
	}

	/**
	 * Append all the pages of <code>srcDoc</code> at the end of this document.
	 * 
	 * @param srcDoc
	 *            the source document
	 * @throws PDFException
	 */
	public void append2(PdfDocument srcDoc) throws PDFException {
		// Appending a document to itself is rejected before anything else.
		if (srcDoc == this) {
			throw new PDFException("Cannot append the same document."); //$NON-NLS-1$
		}

		// Both documents must allow assembly or have full access.
		checkAssemblyPermission(this);
		checkAssemblyPermission(srcDoc);

		int destPageCount = getPageCount();
		int srcPageCount = srcDoc.getPageCount();

		if (ErrorReporter.isDemo() == true && destPageCount + srcPageCount > ErrorReporter.getPageLimit()) {
			// Trims the source so the combined count equals the demo limit. With a limit of 5, 3
			// pages here and 4 in the source, 2 source pages are appended. With 5 or more pages
			// already here, nothing is appended.
			srcPageCount -= (destPageCount + srcPageCount) - ErrorReporter.getPageLimit();
			if (srcPageCount <= 0) {
				// Nothing to do here
				return;
			}
		}

		mergeVersion(srcDoc);

		checkMergeForms(srcDoc);

		Hashtable srcRefs = collectSourceRefs(this);
		Hashtable destRefs = collectTargetRefs(this);

		// Store old refs to new refs
		Hashtable pageRefs = new Hashtable();

		// Create the page root
		PdfDictionary srcPagesDict = new PdfDictionary();
		// The copied pages go under a new intermediate Pages node whose Count is the number of
		// pages appended, not the source total.
		srcPagesDict.put("Type", new PdfName("Pages")); //$NON-NLS-1$ //$NON-NLS-2$

		PdfArray kids = new PdfArray();
		srcPagesDict.put("Kids", kids); //$NON-NLS-1$

		srcPagesDict.put("Count", new PdfInteger(srcPageCount)); //$NON-NLS-1$

		// Registered first so it has a reference to use as each copied page's Parent.
		PdfReference srcRoot = writer.addObject((PdfObject) srcPagesDict);

		for (int i = 0; i < srcPageCount; i++) {
			PdfPage page = srcDoc.getPage(i);
			PdfDictionary origPageDict = (PdfDictionary) page.pageDict.deepCopy();

			PdfReference newPageRef = page.pageDict.getReference();
			if (newPageRef != null) {
				// Each copy gets inheritResources and a Parent pointing at the new node before import.
				// pageRefs is passed along and is then used by the destination, form and outline
				// merges below.
				PageResources.inheritResources(origPageDict);
				origPageDict.put("Parent", srcRoot); //$NON-NLS-1$

				copyPageReferences(srcRefs, destRefs, page, pageRefs);

				kids.add(writer.copyObject(newPageRef, origPageDict, pageRefs));
			}
		}

		PdfDictionary pageRoot = getPageRoot();
		PdfArray rootKids = (PdfArray) pageRoot.get("Kids"); //$NON-NLS-1$
		// With no Kids array in the page root, the copied kids array is put in the catalog as
		// Pages directly. Otherwise the new node becomes a kid of the root, and the root Count
		// grows by the pages appended, e.g. 10 + 4 = 14.
		if (rootKids == null) {
			getCatalog().put("Pages", kids); //$NON-NLS-1$
		} else {
			rootKids.add(srcRoot);
			srcPagesDict.put("Parent", pageRoot.getReference()); //$NON-NLS-1$

			int pageCount = ColorUtil.toInt(pageRoot.get("Count")) + srcPageCount; //$NON-NLS-1$
			pageRoot.put("Count", new PdfInteger(pageCount)); //$NON-NLS-1$
		}

		Destinations.mergeDestinations(getCatalog(), srcDoc.getCatalog(), pageRefs);
		// Rebuilt because mergeDests has changed the catalog's named destinations.
		refHelper = new Destinations(getCatalog(), this);

		if (srcDoc.acroForm != null) {
			mergeAcroForm(srcDoc, pageRefs);
		}

		// PdfPage wrappers are created only after the tree and forms are merged. One insert event
		// fires per page, with the index of that page.
		for (int i = 0; i < srcPageCount; i++) {
			PdfDictionary pageDict = (PdfDictionary) kids.get(i);
			PdfPage page = createPage(pageDict);

			pages.add(page);
			fireEvent(new PdfEvent(this, 3, pages.size() - 1)); // page inserted
		}

		if (srcDoc.outlines != null) {
			// An empty outline root is created when only the source has outlines, so the source
			// tree has somewhere to merge.
			if (outlines == null) {
				createOutlines();
			}

			((BookmarkNode) outlines).copyChildren(this, (BookmarkNode) srcDoc.outlines, pageRefs, refHelper,
					structure);

			fireEvent(new PdfEvent(this, 11, -1)); // outline root changed
		}
	}

	private void checkMergeForms(PdfDocument srcDoc) throws PDFException {
		if (srcDoc.acroForm != null) {
			if (acroForm != null) {
				// A form with XFA cannot be merged with a plain AcroForm in either direction. Both
				// checks run before any object is copied.
				if (srcDoc.acroForm.isXfaPresent()) {
					throw new PDFException(
							"Invalid merge: Target document has AcroForm and source document contains XFA"); //$NON-NLS-1$
				}
				if (acroForm.isXfaPresent()) {
					throw new PDFException("Invalid merge: Target document contains XFA and source document has AcroForm"); //$NON-NLS-1$
				}
			} else {
				// With no form here, an XFA array from the source is copied into a new form, so
				// the merged document keeps the XFA packets.
				if (srcDoc.acroForm.isXfaPresent()) {
					PdfObject xfa = srcDoc.acroForm.getAcroFormDict().get("XFA"); //$NON-NLS-1$
					if (xfa != null && xfa instanceof PdfArray) {
						createAcroForm().getAcroFormDict().putIndirect("XFA", ((PdfArray) xfa).copy()); //$NON-NLS-1$
					}
				}
			}
		}
	}

	private void mergeAcroForm(PdfDocument srcDoc, Hashtable pageRefs) throws PDFException {
		// With no form here, the source form dictionary is imported whole and reloaded. Otherwise
		// its fields are merged into the existing form.
		if (acroForm == null) {
			PdfDictionary srcDict = srcDoc.acroForm.getAcroFormDict();

			PdfReference srcRef = srcDict.getReference();
			PdfReference destRef = writer.copyObject(srcRef, srcDict,
					pageRefs);

			PdfDictionary catalog = getCatalog();
			catalog.put("AcroForm", destRef); //$NON-NLS-1$

			acroForm = createAcroForm(writer, catalog, refHelper);
		} else {
			acroForm.mergeFrom(srcDoc.acroForm, writer, refHelper, pageRefs, false);
		}
	}

	/**
	 * Load an image file into the document. JPEG, TIFF, PNG, and GIF files are
	 * supported. Filename extension is used to determine file type. If a file
	 * extension is not recognizable, an exception is thrown.
	 * 
	 * @param a_file
	 *            the image file.
	 * @throws PDFException
	 * @throws IOException
	 */
	public void loadFromFile(File a_file) throws PDFException, IOException {
		String ext = FileNameUtils.getExtension(a_file);
		if (ext == null || !ImageFormats.SUPPORTED_TYPES.contains(ext.toLowerCase())) {
			throw new PDFException("File extension is unknown: " + a_file.getName()); //$NON-NLS-1$
		} else {
			InputStream in = null;
			try {
				in = new BufferedInputStream(new FileInputStream(a_file));
				importImage(in, ext);
				// in is set to null after a normal close so the finally block does not close it
				// again.
				in.close();
				in = null;
			} finally {
				if (in != null) {
					in.close();
				}
			}
		}
	}

	/**
	 * Import images from an input stream. The type must be supplied for the
	 * input stream.
	 * 
	 * @param in
	 *            source input stream
	 * @param type
	 *            type of the image represented by the input stream
	 * 
	 * @throws IOException
	 * @throws PDFException
	 */
	public void importImage(InputStream in, String type) throws IOException, PDFException {
		if (null == type || !ImageFormats.SUPPORTED_TYPES.contains(type.toLowerCase())) {
			throw new PDFException("Unrecognized format name: " + type); //$NON-NLS-1$
		}

		// jpg, jpe and jpeg go through the generic image path; the type is matched without regard
		// to case.
		if ("jpg".equalsIgnoreCase(type) || "jpe".equalsIgnoreCase(type) || "jpeg".equalsIgnoreCase(type)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			importImageStream(in);
		} else if ("tif".equalsIgnoreCase(type) || "tiff".equalsIgnoreCase(type)) { //$NON-NLS-1$ //$NON-NLS-2$
			importTiff(in);
		} else if ("png".equalsIgnoreCase(type)) { //$NON-NLS-1$
			importPng(in);
		} else if ("gif".equalsIgnoreCase(type)) { //$NON-NLS-1$
			// GIF data from this entry point is placed at 72 dpi.
			importGif(in, 72);
		} else {
			throw new PDFException("Unrecognized format name: " + type); //$NON-NLS-1$
		}
	}

	private void checkAssemblyPermission(PdfDocument srcDoc) throws PDFException {
		Permissions destAccess = srcDoc.getPermissions();
		// Either full access or the assemble permission is enough.
		if (destAccess != null && !destAccess.hasFullAccess() && !destAccess.canAssembleDocument())
			throw new PdfMessageException(Messages.get("Nopermissiontoassemblethedocument")); //$NON-NLS-1$
	}

	/**
	 * This methods inserts a copy of a page at the end of the document
	 * represented by this PdfDocument object (the dest document). Both
	 * documents need permission to assemble, otherwise a PdfMessageException
	 * is thrown.
	 * 
	 * @param pageInfo
	 *            {@link PdfPage} represents a source page that is to be copied
	 *            in the new document.
	 * @throws PDFException
	 * @throws PdfMessageException
	 *             If the user does not have sufficient permissions to copy
	 *             pages.
	 * 
	 * @return {@link PdfPage} the newly copied page, or null if the demo page
	 *         limit is reached.
	 */
	public PdfPage importPage(PdfPage pageInfo) throws PDFException {
		checkAssemblyPermission(this);
		checkAssemblyPermission(pageInfo.getDocument());

		if (ErrorReporter.isDemo() == true && pages.size() + 1 > ErrorReporter.getPageLimit()) {
			// Nothing to do here
			return null;
		}

		mergeVersion(pageInfo.getDocument());

		checkMergeForms(pageInfo.getDocument());

		Hashtable pageRefs = new Hashtable();
		copyPageReferences(collectSourceRefs(this), collectTargetRefs(this), pageInfo, pageRefs);

		PdfPage copiedPage = copyPage(pageInfo, -1, pageRefs);
		fireEvent(new PdfEvent(this, 3, pages.size() - 1)); // page inserted
		return copiedPage;
	}

	public void insertPage(PdfPage newPage, int index) throws PDFException {
		if (index == -1) {
			pages.add(newPage);
			// -1 appends: the page goes to the end of the list and the tree, and the event reports
			// the new last index.
			PageTree.insertPage(writer, getPageRoot(), newPage.pageDict, newPage.getRotation());

			index = getPageCount() - 1;
		} else {
			pages.insertElementAt(newPage, index);
			PageTree.insertPageAt(writer, getPageRoot(), newPage.pageDict, index, newPage.getRotation());
		}

		fireEvent(new PdfEvent(this, 3, index)); // page inserted
	}

	private PdfPage copyPage(PdfPage srcPage, int index, Hashtable pageRefs) throws PDFException {
		// Flushes pending edits of the source page into its dictionary, so the copy taken next
		// includes them.
		srcPage.refreshAnnotations(getPageRoot());

		PdfDictionary newPageData = (PdfDictionary) srcPage.pageDict.deepCopy();
		PageResources.inheritResources(newPageData);

		PdfReference srcRef = srcPage.pageDict.getReference();
		if (srcRef != null) {
			// The source reference is first mapped to the copy itself. References inside the copy
			// that point back at the source page, such as an annotation's page entry, are then
			// remapped to the new dictionary before it has an object number of its own.
			pageRefs.put(srcRef, new HeadlessReference(newPageData));
		}

		// Parent is dropped because the copy is attached to this document's page tree below.
		// Keeping it would point into the source tree.
		newPageData.remove("Parent"); //$NON-NLS-1$

		newPageData.remapReferences(pageRefs);

		HashSet procesed = new HashSet();
		procesed.add(newPageData);
		Vector widgets = collectWidgetAnnots(newPageData, procesed);
		PdfPage newPage = createPage(newPageData);

		if (index == -1) {
			pages.add(newPage);
			PageTree.insertPage(writer, getPageRoot(), newPageData, srcPage.getRotation());
		} else {
			pages.insertElementAt(newPage, index);
			PageTree.insertPageAt(writer, getPageRoot(), newPageData, index, srcPage.getRotation());
		}

		// map the old page reference to the new one
		if (srcRef != null)
			pageRefs.put(srcRef, newPageData.getReference());

		PdfDocument srcDoc = srcPage.getDocument();
		// Form fields are merged only when the copied page has widget annotations and the source
		// document has a form.
		if (widgets != null && srcDoc.acroForm != null) {
			mergeFormFields(srcDoc.acroForm, newPageData, pageRefs);
		}

		return newPage;
	}

	private void copyPageReferences(Hashtable srcRefs, Hashtable targetRefs, PdfPage page,
			Hashtable pageRefs) throws PDFException {
		PageResources res = page.getResources();
		if (res == null)
			return;

		res.mapXObjectsByRef(srcRefs, pageRefs);
		res.mapFontsByBaseFont(targetRefs, pageRefs);
	}

	private Hashtable collectSourceRefs(PdfDocument srcDoc) throws PDFException {
		Hashtable srcRefs = new Hashtable();
		for (int pageIndex = 0; pageIndex < srcDoc.pages.size(); pageIndex++) {
			collectPageRefs((PdfPage) srcDoc.pages.get(pageIndex), srcRefs);
		}

		return srcRefs;
	}

	private void collectPageRefs(PdfPage page, Hashtable srcRefs) throws PDFException {
		if( page.getResources() != null)
			page.getResources().indexXObjectsByRef(srcRefs);
	}

	private Hashtable collectTargetRefs(PdfDocument srcDoc) throws PDFException {
		Hashtable targetRefs = new Hashtable();
		for (int pageIndex = 0; pageIndex < srcDoc.pages.size(); pageIndex++) {
			remapPageRefs((PdfPage) srcDoc.pages.get(pageIndex), targetRefs);
		}

		return targetRefs;
	}

	private void remapPageRefs(PdfPage page, Hashtable targetRefs) throws PDFException {
		if(page.getResources() != null)
			page.getResources().indexFontsByBaseFont(targetRefs);
	}

	private Vector collectWidgetAnnots(PdfDictionary pageDict, HashSet processedSet) throws PDFException {
		Vector formFields = null;

		PdfObject annotsObj = pageDict.get("Annots"); //$NON-NLS-1$
		// An Annots entry that is present but not an array is removed from the copy.
		if (annotsObj != null && annotsObj instanceof PdfArray) {
			PdfArray annots = (PdfArray) annotsObj;
			for (int annotIndex = 0; annotIndex < annots.size(); annotIndex++) {
				PdfDictionary annot = (PdfDictionary) annots.get(annotIndex);
				PdfName subtype = (PdfName) annot.get("Subtype"); //$NON-NLS-1$
				if (subtype != null && subtype.nameEquals("Widget")) { //$NON-NLS-1$
					// Returns null, not an empty vector, when the page has no widgets. copyPage
					// relies on that to skip the form merge.
					if (formFields == null) {
						formFields = new Vector();
					}
					formFields.add(annot);
				}
				
				// Link destinations and annotation actions, including the E, X, D, U, Fo and Bl
				// additional actions, are recorded in processedSet.
				if(subtype != null && subtype.nameEquals("Link")) //$NON-NLS-1$
					Destinations.nullifyUnlistedDest(annot, "Dest", processedSet); //$NON-NLS-1$

				Destinations.nullifyGoToDests(annot.get("A"), processedSet); //$NON-NLS-1$

				PdfDictionary aaDict = (PdfDictionary) annot.get("AA"); //$NON-NLS-1$
				if (aaDict != null) {
					Destinations.nullifyGoToDests(aaDict.get("E"), processedSet); //$NON-NLS-1$
					Destinations.nullifyGoToDests(aaDict.get("X"), processedSet); //$NON-NLS-1$
					Destinations.nullifyGoToDests(aaDict.get("D"), processedSet); //$NON-NLS-1$
					Destinations.nullifyGoToDests(aaDict.get("U"), processedSet); //$NON-NLS-1$
					Destinations.nullifyGoToDests(aaDict.get("Fo"), processedSet); //$NON-NLS-1$
					Destinations.nullifyGoToDests(aaDict.get("Bl"), processedSet); //$NON-NLS-1$
				}
			}
		} else if (annotsObj != null) {
			pageDict.remove("Annots"); //$NON-NLS-1$
		}

		return formFields;
	}

	private void mergeFormFields(AcroForm srcForm, PdfDictionary pageDict, Hashtable refMap) throws PDFException {
		Vector formFields = new Vector();

		PdfObject annotsObj = pageDict.get("Annots"); //$NON-NLS-1$
		if (annotsObj != null && annotsObj instanceof PdfArray) {
			HashSet destFieldNames = null;
			HashSet destAltFieldNames = null;
			if (acroForm != null) {
				Vector destFields = acroForm.flattenFields(true);
				destFieldNames = new HashSet();
				destAltFieldNames = new HashSet();
				for (int j = 0; j < destFields.size(); j++) {
					String name = ((FormField) destFields.get(j)).getFullName();
					if (name != null)
						destFieldNames.add(name);

					String altName = ((FormField) destFields.get(j)).getMappingName();
					if (altName != null)
						destAltFieldNames.add(altName);
				}
			}

			PdfArray annots = (PdfArray) annotsObj;
			for (int i = 0; i < annots.size(); i++) {
				PdfDictionary annot = (PdfDictionary) annots.get(i);

				PdfName subtype = (PdfName) annot.get("Subtype"); //$NON-NLS-1$
				if (subtype != null && subtype.nameEquals("Widget")) { //$NON-NLS-1$
					// Get the type from the parent if necessary
					PdfDictionary xobj = null;
					if (annot.get("FT") != null) { //$NON-NLS-1$
						xobj = annot;
					} else if (annot.get("Parent") != null) { //$NON-NLS-1$
						xobj = (PdfDictionary) annot.get("Parent"); //$NON-NLS-1$
					}

					// Only indirect field dictionaries are collected, since the Kids array below
					// holds references. A widget without FT takes its field from Parent.
					if (xobj != null && xobj.getReference() != null) {
						uniquifyFieldName(xobj, "T", destFieldNames); //$NON-NLS-1$

						uniquifyFieldName(xobj, "TM", destAltFieldNames); //$NON-NLS-1$

						formFields.add(xobj.getReference());
					}
				}
			}
		}

		// Returns without touching the form when the source has no form or no widget fields were
		// found.
		if (srcForm == null || formFields.size() <= 0) {
			return;
		}

		PdfArray destFields;
		if (acroForm == null) {
			acroForm = createAcroForm();
			PdfDictionary acroFormDict = acroForm.getAcroFormDict();
			// Copy the default appearance from srcForm
			if (srcForm.getDefaultAppearance() != null)
				acroFormDict.put("DA", new PdfString(srcForm.getDefaultAppearance())); //$NON-NLS-1$

			// Default resources are copied and remapped so their references point at objects in
			// this document.
			PdfDictionary srcDefaultRes = srcForm.getDefaultFontResources();
			if (srcDefaultRes != null) {
				PdfDictionary defaultResDict = (PdfDictionary) srcDefaultRes.copy();
				defaultResDict.remapReferences(refMap);

				acroFormDict.putIndirect("DR", defaultResDict); //$NON-NLS-1$
			}

			destFields = new PdfArray();
			acroFormDict.put("Fields", destFields); //$NON-NLS-1$
		} else {
			PdfDictionary acroFormDict = acroForm.getAcroFormDict();
			PdfDictionary destDefaultRes = acroForm.getDefaultFontResources();
			PdfDictionary srcDefaultRes = srcForm.getDefaultFontResources();

			// An existing DA here wins. The source DA is used only when none is set.
			if (srcForm.getDefaultAppearance() != null && acroFormDict.get("DA") == null) //$NON-NLS-1$
				acroFormDict.put("DA", new PdfString(srcForm.getDefaultAppearance())); //$NON-NLS-1$
			if (srcDefaultRes != null) {
				if (destDefaultRes == null) {
					// When this form has no DR, the source one is used unchanged. Otherwise its
					// entries are merged in through refMap.
					acroFormDict.putIndirect("DR", srcDefaultRes); //$NON-NLS-1$
				} else {
					destDefaultRes.mergeFrom(srcDefaultRes, refMap);
				}
			}

			destFields = (PdfArray) acroFormDict.get("Fields"); //$NON-NLS-1$
			if (null == destFields) {
				destFields = new PdfArray();
				acroFormDict.put("Fields", destFields); //$NON-NLS-1$
			}
		}

		/*
		 * Now that we have a destination form that is tied into the <code>this</code>
		 * PdfDocument we can start merging.
		 */
		PdfDictionary parent = new PdfDictionary();
		// All copied fields are grouped under one new parent field named "form2[0]", which is
		// added to the form's Fields array.
		destFields.add(parent);
		PdfArray kids = new PdfArray();
		parent.put("Kids", kids); //$NON-NLS-1$

		parent.put("T", new PdfString("form2[0]")); //$NON-NLS-1$ //$NON-NLS-2$

		for (int i1 = 0; i1 < formFields.size(); i1++) {
			kids.add((PdfReference) formFields.get(i1));
		}

		acroForm.addField(parent.getReference(), refHelper);
	}

	private void uniquifyFieldName(PdfDictionary xobj, String fieldName, HashSet collection)
			throws PDFException {
		// A null set means this document has no form yet, so there is nothing to collide with.
		if (collection == null) {
			return;
		}

		if (xobj.get(fieldName) != null) {
			String curTName = xobj.get(fieldName).asString();
			String tName = curTName;
			if (tName != null && collection.contains(tName)) {
				int off = 1;
				do {
					// Prefixes "n" and a counter until the name is unused. If "Name" is taken it
					// becomes "n1Name", and if that is taken as well, "n2Name".
					tName = "n" + off + curTName; //$NON-NLS-1$
					off++;
				} while (collection.contains(tName));

				xobj.put(fieldName, new PdfString(tName));
			}
		}
	}

	/**
	 * Keeps the higher of the two PDF versions. 1.4 here and 1.7 in the source gives 1.7; 1.7 here
	 * and 1.4 in the source leaves 1.7. Major and minor are always copied together, so 1.7 against
	 * 2.0 gives 2.0.
	 */
	private void mergeVersion(PdfDocument srcDoc) {
		// Use the higher PDF version of both documents
		if (writer.getMajorVersion() < srcDoc.writer.getMajorVersion()) {
			writer.setMajorVersion(srcDoc.writer.getMajorVersion());
			writer.setMinorVersion(srcDoc.writer.getMinorVersion());
		} else if (writer.getMajorVersion() == srcDoc.writer.getMajorVersion() && writer.getMinorVersion() < srcDoc.writer.getMinorVersion()) {
			writer.setMajorVersion(srcDoc.writer.getMajorVersion());
			writer.setMinorVersion(srcDoc.writer.getMinorVersion());
		}
	}

	/**
	 * Import the images in a TIFF file as pages in the document.
	 * 
	 * @param tiffFileName
	 *            TIFF image file.
	 * 
	 * @throws PDFException
	 * @throws IOException
	 */
	public void importTiffFile(String tiffFileName) throws PDFException, IOException {
		FileInputStream in = new FileInputStream(tiffFileName);
		try {
			importTiff(in);
		} finally {
			in.close();
		}
	}

	/**
	 * Import the images in a TIFF stream as pages in the document.
	 * 
	 * @param in
	 *            TIFF image InputStream.
	 * 
	 * @throws PDFException
	 * @throws IOException
	 */
	public void importTiff(InputStream in) throws PDFException, IOException {
		Iterator iter = javax.imageio.ImageIO.getImageReadersBySuffix("tiff"); //$NON-NLS-1$
		if (!iter.hasNext()) {
			throw new PDFException("no reader for for TIFF files."); //$NON-NLS-1$
		}
		ImageReader reader = (ImageReader) iter.next();
		ImageInputStream imageIn = ImageIO.createImageInputStream(in);
		reader.setInput(imageIn);
		try {
			int num_images = reader.getNumImages(true);
			// Each TIFF frame becomes a page at the resolution read from its own metadata.
			for (int i = 0; i < num_images; i++) {
				IIOMetadata metadata = reader.getImageMetadata(i);
				int description[];
				description = TiffSupport.getResolution(metadata);
				BufferedImage bufferedimage = reader.read(i);
				PdfImage image = new PdfImage(bufferedimage, description[0],
						description[1], 0, 0.0f);
				insertPage(new ImagePage(this, image), -1);
			}
		} finally {
			reader.dispose();
			if (imageIn != null)
				imageIn.close();
		}
	}

	/**
	 * Import an image file as a page in the document.
	 * 
	 * @param fileName
	 *            the image file.
	 * 
	 * @throws PDFException
	 * @throws IOException
	 */
	public void importImageFile(String fileName) throws PDFException, IOException {
		File srcFile = new File(fileName);
		if (!srcFile.exists()) {
			throw new PDFException("File not found: " + fileName); //$NON-NLS-1$
		}
		PdfImage image = PdfImage.fromFile(srcFile);
		insertPage(new ImagePage(this, image), -1);
	}

	/**
	 * Import an image as a page in the document.
	 * 
	 * @param in
	 *            image InputStream.
	 * 
	 * @throws PDFException
	 * @throws IOException
	 */
	public void importImageStream(InputStream in) throws PDFException, IOException {
		PdfImage image = PdfImage.fromStream(in);
		insertPage(new ImagePage(this, image), -1);
	}

	public void importImageFileWithDpi(String fileName, int resolution) throws PDFException, IOException {
		File srcFile = new File(fileName);
		if (!srcFile.exists()) {
			throw new PDFException("File not found: " + fileName); //$NON-NLS-1$
		}
		PdfImage image = PdfImage.fromFile(srcFile);
		image.setResolution(resolution, resolution);
		insertPage(new ImagePage(this, image), -1);
	}

	/**
	 * Import PNG file.
	 * 
	 * @param pngFileName
	 *            Name of PNG file.
	 * 
	 * @throws PDFException
	 * @throws IOException
	 */
	public void importPngFile(String pngFileName) throws PDFException, IOException {
		File srcFile = new File(pngFileName);
		if (!srcFile.exists()) {
			throw new PDFException("File not found: " + pngFileName); //$NON-NLS-1$
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(srcFile);
			importPng(in);
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}

	/**
	 * Import PNG file.
	 * 
	 * @param in
	 *            InputStream for PNG file.
	 * 
	 * @throws PDFException
	 * @throws IOException
	 */
	public void importPng(InputStream in) throws PDFException, IOException {
		Iterator iter = javax.imageio.ImageIO.getImageReadersBySuffix("png"); //$NON-NLS-1$
		if (!iter.hasNext()) {
			throw new PDFException("no reader for for PNG files."); //$NON-NLS-1$
		}
		ImageReader reader = (ImageReader) iter.next();
		ImageInputStream imageIn = ImageIO.createImageInputStream(in);
		reader.setInput(imageIn);
		try {
			// Without a pHYs chunk, the image is placed at 72 dpi.
			double dpiX = 72;
			double dpiY = 72;
			// Only the first image in the stream is read.
			IIOMetadata metadata = reader.getImageMetadata(0);
			NodeList phys = ((Element) metadata.getAsTree("javax_imageio_png_1.0")).getElementsByTagName("pHYs"); //$NON-NLS-1$ //$NON-NLS-2$
			if (phys.getLength() > 0) {
				Element pHYs = (Element) phys.item(0);
				int pHYs_pixelsPerUnitXAxis = Integer.parseInt(pHYs.getAttribute("pixelsPerUnitXAxis")); //$NON-NLS-1$
				int pHYs_pixelsPerUnitYAxis = Integer.parseInt(pHYs.getAttribute("pixelsPerUnitYAxis")); //$NON-NLS-1$
				// unit specifier 1: pixels per meter
				if ("meter".equals(pHYs.getAttribute("unitSpecifier"))) { //$NON-NLS-1$ //$NON-NLS-2$
					// pHYs unit 1 is pixels per metre. Dividing by 100 gives pixels per centimetre,
					// and multiplying by 2.54 gives dots per inch. So 3780 gives 96.012, and the
					// int cast below makes it 96.
					dpiX = pHYs_pixelsPerUnitXAxis / 100.0 * 2.54;
					dpiY = pHYs_pixelsPerUnitYAxis / 100.0 * 2.54;
				} else {
					// For any other unit, the raw pixels-per-unit value is used as the resolution
					// unchanged.
					dpiX = pHYs_pixelsPerUnitXAxis;
					dpiY = pHYs_pixelsPerUnitYAxis;
				}

			}
			BufferedImage bufferedimage = reader.read(0);
			PdfImage image = new PdfImage(bufferedimage, (int) dpiX, (int) dpiY, 0,
					0.0f);
			insertPage(new ImagePage(this, image), -1);
		} finally {
			reader.dispose();
			if (imageIn != null)
				imageIn.close();
		}
	}

	/**
	 * Import GIF file.
	 * 
	 * @param gifFileName
	 *            Name of GIF file.
	 * 
	 * @throws PDFException
	 * @throws IOException
	 */
	public void importGifFile(String gifFileName, int a_dpi) throws PDFException, IOException {
		File srcFile = new File(gifFileName);
		if (!srcFile.exists()) {
			throw new PDFException("File not found: " + srcFile); //$NON-NLS-1$
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(gifFileName);
			importGif(in, a_dpi);
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}

	/**
	 * Import GIF file.
	 * 
	 * @param in
	 *            InputStream of GIF file.
	 * 
	 * @throws PDFException
	 * @throws IOException
	 */
	public void importGif(InputStream in, int a_dpi) throws PDFException, IOException {
		Iterator iter = javax.imageio.ImageIO.getImageReadersBySuffix("gif"); //$NON-NLS-1$
		if (!iter.hasNext()) {
			throw new PDFException("no reader for for GIF files."); //$NON-NLS-1$
		}
		ImageReader reader = (ImageReader) iter.next();
		ImageInputStream imageIn = ImageIO.createImageInputStream(in);
		reader.setInput(imageIn);
		try {
			// Only the first frame of the GIF is imported.
			BufferedImage bufferedimage = reader.read(0);
			PdfImage image = new PdfImage(bufferedimage, a_dpi, a_dpi, 0,
					0.0f);
			insertPage(new ImagePage(this, image), -1);
		} finally {
			reader.dispose();
			if (imageIn != null)
				imageIn.close();
		}
	}

	/**
	 * Move the page at indexFrom to indexTo. The page is removed and then
	 * inserted at indexTo.
	 * 
	 * @param indexFrom
	 * @param indexTo
	 * @throws PDFException
	 */
	public void movePage(int indexFrom, int indexTo) throws PDFException {
		if (indexFrom == indexTo)
			return;

		if (indexFrom < 0 || indexTo < 0 || indexFrom > getPageCount() - 1
				|| indexTo > getPageCount() - 1)
			throw new PDFException("Invalid from / to index: " + indexFrom + " -> " + indexTo); //$NON-NLS-1$ //$NON-NLS-2$

		PdfPage srcInfo = getPage(indexFrom);

		// The page leaves the list and the tree before it is inserted at indexTo, so indexTo
		// counts positions after the removal.
		pages.remove(indexFrom);

		PageTree.removePage(getPageRoot(), indexFrom);
		fireEvent(new PdfEvent(this, 4, indexFrom)); // page removed

		pages.insertElementAt(srcInfo, indexTo);
		PageTree.insertPageAt(writer, getPageRoot(), srcInfo.pageDict, indexTo,
				srcInfo.getRotation());

		// Outline destinations follow the moved page.
		if (outlines != null) {
			((BookmarkNode) outlines).movePage(indexFrom, indexTo);
		}

		fireEvent(new PdfEvent(this, 3, indexTo)); // page inserted
	}

	/**
	 * Insert a copy of a page at index <code>destIndex</code>. Negative
	 * indices insert at the start of the document, indices above the page
	 * count append at the end.
	 * 
	 * @param srcPage
	 *            the source page to copy
	 * @param destIndex
	 *            the index to insert at
	 * @throws PDFException
	 */
	public PdfPage insertCopiedPage(PdfPage srcPage, int destIndex) throws PDFException {
		checkAssemblyPermission(this);
		checkAssemblyPermission(srcPage.getDocument());

		if (ErrorReporter.isDemo() == true && pages.size() + 1 > ErrorReporter.getPageLimit()) {
			// Nothing to do here
			return null;
		}

		// Clamps the index: -3 gives 0, and 99 on a 10-page document gives 10, which appends.
		destIndex = Math.max(0, Math.min(pages.size(), destIndex));

		mergeVersion(srcPage.getDocument());

		checkMergeForms(srcPage.getDocument());

		Hashtable pageRefs = new Hashtable();
		copyPageReferences(collectSourceRefs(this), collectTargetRefs(this), srcPage, pageRefs);

		PdfPage copiedPage = copyPage(srcPage, destIndex, pageRefs);

		// Outline entries are shifted for the inserted page.
		if (outlines != null) {
			((BookmarkNode) outlines).shiftPagesAfter(destIndex);
		}

		fireEvent(new PdfEvent(this, 3, destIndex)); // page inserted

		return copiedPage;
	}

	/**
	 * Removes the PDF page object from the PdfDocument and the PDF stream.
	 * 
	 * @param pageIndex
	 *            the index of the page
	 * @throws PDFException
	 */
	public void removePage(int pageIndex) throws PDFException {
		removePageAt(pageIndex, true, true);
	}

	private void removePageAt(int pageIndex, boolean adjustOutline, boolean checkPermissions) throws PDFException {
		// Demo trimming at load passes false here.
		if (checkPermissions) {
			Permissions user = getPermissions();
			if (user != null && !user.hasFullAccess() && !user.canAssembleDocument()) {
				throw new PdfMessageException(Messages.get("Nopermissiontoassemblethedocument")); //$NON-NLS-1$
			}
		}

		// The page is removed from the list and tree before destinations and outlines are
		// adjusted.
		PdfPage page = (PdfPage) pages.remove(pageIndex);
		PdfDictionary pDict = page.getPageDictionary();

		PageTree.removePage(getPageRoot(), pageIndex);

		if (adjustOutline) {
			// Named destinations and outline entries that point at the page are updated; the
			// outline takes a one-based page number. Only this branch marks the document for a
			// rebuild on the next full save.
			refHelper.removePageDestinations(getCatalog(), pDict, getPageRoot(), pageIndex);

			if (outlines != null) {
				((BookmarkNode) outlines).removePageReference(pDict, pageIndex + 1);
			}

			modified = true;
		}

		// Widgets of the removed page are taken out of the form, so no field keeps a widget on a
		// page that no longer exists.
		if (acroForm != null && acroForm.getFields().size() > 0) {
			Vector formFields = page.getAnnotations();
			for (int i = 0; i < formFields.size(); i++) {
				Annotation field = (Annotation) formFields.get(i);
				if (field instanceof WidgetAnnotation)
					acroForm.removeWidget((WidgetAnnotation) field);
			}
		}

		fireEvent(new PdfEvent(this, 4, pageIndex)); // page removed
	}

	/**
	 * Get the page root node (dictionary) from the PDF file. If it doesn't
	 * exist, a new root node will be created.
	 * 
	 * @return
	 * @throws PDFException
	 */
	private PdfDictionary getPageRoot() throws PDFException {
		PdfDictionary catalog = getCatalog();
		PdfDictionary pageRoot = (PdfDictionary) catalog.get("Pages"); //$NON-NLS-1$
		// Created on first use for a document without a page tree, and registered as its own
		// object.
		if (pageRoot == null) {
			pageRoot = new PdfDictionary();
			pageRoot.put("Kids", new PdfArray()); //$NON-NLS-1$
			pageRoot.put("Count", new PdfInteger(0)); //$NON-NLS-1$
			pageRoot.put("Type", new PdfName("Pages")); //$NON-NLS-1$ //$NON-NLS-2$

			catalog.put("Pages", writer.addObject((PdfObject) pageRoot)); //$NON-NLS-1$
		}

		return pageRoot;
	}

	/**
	 * Export the annotations of this document to an FDF file.
	 * 
	 * @param a_filename
	 *            Full path and filename of the FDF file.
	 * @throws PDFException
	 */
	public void exportFdfFile(String a_filename) throws PDFException {
		try {
			FileOutputStream fout = new FileOutputStream(a_filename);
			try {
				writeFdf(fout, PathUtil.relativePath(new File(a_filename), source));
			} finally {
				fout.close();
			}
		} catch (IOException e) {
			throw new PDFException("Error writing to file " + e.getMessage()); //$NON-NLS-1$
		}
	}

	/**
	 * Write an FDF document that contains the annotations generated by this
	 * document.
	 * 
	 * @param out
	 *            output stream
	 * @param srcPath
	 *            source document path that generated this file
	 * @throws PDFException
	 * @throws IOException
	 */
	public void writeFdf(OutputStream out, String srcPath) throws PDFException, IOException {
		// Pages are prepared with no page root, so pending annotation edits are written out before
		// export.
		for (int i = 0; i < getPageCount(); i++) {
			getPage(i).refreshAnnotations((PdfDictionary) null);
		}

		FDFDocument doc = new FDFDocument();
		PdfWriter pWriter = new PdfWriter(out);

		PdfArray annots = new PdfArray();
		for (int i = 0; i < getPageCount(); i++) {
			getPage(i).copyAnnotations(doc, annots, i);
		}

		PdfDictionary fdfDoc = new PdfDictionary();
		fdfDoc.put("Annots", annots); //$NON-NLS-1$

		String fileName = source.getName();
		// F is written only for a named source. A non-empty srcPath replaces the source name.
		if (fileName != null) {
			if (!ColorUtil.isEmpty((Object) srcPath)) {
				fileName = srcPath;
			}
			fdfDoc.put("F", new PdfString(fileName)); //$NON-NLS-1$
		}

		if (fileName != null && getOriginalId() != null && getModifiedId() != null) {
			PdfArray idArray = new PdfArray();
			idArray.add(new PdfString(getOriginalId()));
			idArray.add(new PdfString(getModifiedId()));
			fdfDoc.put("ID", idArray); //$NON-NLS-1$
		}

		PdfReference fdfDocRef = doc.addObject((PdfObject) fdfDoc);

		PdfDictionary root = new PdfDictionary();
		root.put("FDF", fdfDocRef); //$NON-NLS-1$

		PdfReference rootRef = doc.addObject((PdfObject) root);
		doc.getTrailer().put("Root", rootRef); //$NON-NLS-1$

		doc.write(pWriter);
	}

	/**
	 * Export the annotations of this document to an XFDF file.
	 * 
	 * @param filepath
	 *            newly created XFDF document
	 * @throws PDFException
	 */
	public void exportXfdfFile(String filepath) throws PDFException {
		try {
			FileOutputStream fout = new FileOutputStream(filepath);
			try {
				exportXfdf(fout, PathUtil.relativePath(new File(filepath),
						source));
			} finally {
				fout.close();
			}
		} catch (IOException e) {
			throw new PDFException("Error writing to file " + e.getMessage()); //$NON-NLS-1$
		}
	}

	/**
	 * Imports annotations from a Forms Data Format stream.
	 * 
	 * @param in
	 *            FDF input stream
	 * @throws PDFException
	 */
	public void importFdf(InputStream in) throws PDFException {
		Hashtable pages = new Hashtable();
		try {
			PdfDictionary fdoc = new FDFDocument(in).getTrailer();
			if (fdoc == null) {
				throw new PDFException("Unable to parse document"); //$NON-NLS-1$
			}

			PdfDictionary catalog = (PdfDictionary) fdoc.get("Root"); //$NON-NLS-1$
			PdfDictionary fdf = (PdfDictionary) catalog.get("FDF"); //$NON-NLS-1$
			if (fdf == null) {
				throw new PDFException("Invalid FDF File"); //$NON-NLS-1$
			}

			Integer[] pageNumbers = null;
			
			// With an empty document nothing is imported, but the import event still fires.
			if (getPageCount() > 0) {
				pageNumbers = new Integer[getPageCount()];
				for (int i = 0; i < getPageCount(); i++) {
					pageNumbers[i] = new Integer(i);
				}
				PdfArray annots = (PdfArray) fdf.get("Annots"); //$NON-NLS-1$
				if (annots != null && annots.size() > 0) {
					ObjectCache refMap = new ObjectCache();
					HashMap parentMap = new HashMap();
					HashMap nameMap = new HashMap();

					for (int i = 0; i < annots.size(); i++) {
						PdfDictionary annotData = (PdfDictionary) annots.get(i);
						if (annotData.get("Page") != null) { //$NON-NLS-1$
							int pageIndex = ((PdfInteger) annotData.get("Page")) //$NON-NLS-1$
									.intValue();

							// Page numbers outside the document are logged and skipped.
							if (pageIndex < 0 || pageIndex >= getPageCount()) {
								Logger.debug(
										"PDFDocument.ImportAnnotsFDF: Invalid page number for annot index " + i); //$NON-NLS-1$
								continue;
							}

							PdfPage page = getPage(pageIndex);
							if (page != null) {
								Annotation annot = Annotation
										.create(annotData, (ResourceContext) getContentSource(), getDestinations(), page.getTopY());
								if (annot != null) {
									// Annotations are indexed by their NM name so replies can find
									// their parent once all annotations exist, since a parent may
									// come after its reply.
									nameMap.put(((PdfString) annotData.get("NM")).getText(), //$NON-NLS-1$
											annot);
									if (annot.isReplyTo()) {
										String irt = ((PdfString) annotData.get("IRT")).getText(); //$NON-NLS-1$
										parentMap.put(annot, irt);
									}

									page.insertAnnotation(annot, false);

									// Page keys come from one Integer array, so every annotation
									// on a page is filed under the same key object in the event
									// table.
									Integer rowKey = pageNumbers[pageIndex];
									if (pages.containsKey(rowKey)) {
										((Vector) pages.get(rowKey)).add(annot);
									} else {
										Vector a = new Vector();
										a.add(annot);
										pages.put(rowKey, a);
									}
								} else {
									Logger.debug("PDFDocument.ImportAnnotsFDF: Null annot index " //$NON-NLS-1$
											+ i);
								}
							}
						} else {
							Logger.debug("PDFDocument.ImportAnnotsFDF: Invalid page number for annot index " //$NON-NLS-1$
									+ i);
						}
					}

					Object[] keys = parentMap.keySet().toArray();
					for (int i = 0; i < keys.length; i++) {
						Annotation annot = (Annotation) keys[i];
						Annotation parent = (Annotation) nameMap.get((String) parentMap.get(annot));
						if (parent != null) {
							parent.addChild(annot);
							annot.setInReplyTo(parent, false);
						} else {
							Logger.debug("PDFDocument.ImportAnnotsFDF: Child's parent IRT annot is null"); //$NON-NLS-1$
						}
					}
				}
			}
		} catch (IOException ioex) {
			throw new PDFException("Error reading PDF document."); //$NON-NLS-1$
		}

		// The event carries the imported annotations keyed by page index.
		fireEvent(new PdfEvent(this, 5, -1, pages)); // annotations imported
	}

	/**
	 * Imports an FDF document into the PdfDocument as a set of annotations. The
	 * annotations will be placed on the originating page.
	 * 
	 * @param filepath
	 *            source FDF document
	 * @throws PDFException
	 */
	public void importFdfFile(String filepath) throws PDFException {
		try {
			BufferedInputStream in = new BufferedInputStream(new FileInputStream(filepath));
			try {
				importFdf(in);
			} finally {
				in.close();
			}
		} catch (FileNotFoundException e) {
			throw new PDFException("File not found: " + filepath); //$NON-NLS-1$
		} catch (IOException e) {
			throw new PDFException("Error reading FDF file: " + filepath); //$NON-NLS-1$
		}

	}

	/**
	 * Import annotations from an XFDF file.
	 * 
	 * @param filepath
	 *            source XFDF
	 * @throws PDFException
	 */
	public void importXfdfFile(String filepath) throws PDFException {
		try {
			XmlElement xfdf = new XmlElement();
			xfdf.parse(new File(filepath));
			importXfdfAnnots(xfdf);
		} catch (XmlException e) {
			throw new PDFException(e.getMessage());
		} catch (IOException e) {
			throw new PDFException("Error reading " + filepath + "(" + e.getMessage() + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	/**
	 * Import an annotation set in XFDF format.
	 * 
	 * @param in
	 * @throws PDFException
	 */
	public void importXfdf(InputStream in) throws PDFException {
		try {
			XmlElement xfdf = new XmlElement();
			xfdf.parse(in);
			importXfdfAnnots(xfdf);
		} catch (XmlException e) {
			throw new PDFException(e.getMessage());
		} catch (IOException e) {
			throw new PDFException("Error reading from input stream (" + e.getMessage() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Import XFDF document and extract annotation information.
	 * 
	 * @param source
	 *            content is an XFDF document.
	 * @throws PDFException
	 */
	private void importXfdfAnnots(XmlElement source) throws PDFException {
		Hashtable pages = new Hashtable();

		ObjectCache parentAnnot;

		XmlElement rootNode = source.getChild("annots"); //$NON-NLS-1$
		if (rootNode != null) {
			Vector annotNodes = rootNode.getChildren();
			if (annotNodes != null) {
				// Initialize
				parentAnnot = new ObjectCache(getStructure());

				// Iterate document annots collection
				XmlElement annotNode;
				Integer[] pageNumbers = new Integer[getPageCount()];
				for (int i = 0; i < getPageCount(); i++) {
					pageNumbers[i] = new Integer(i);
				}

				PdfDictionary annotData;

				HashMap parentMap = new HashMap();
				HashMap nameMap = new HashMap();

				for (int i = 0; i < annotNodes.size(); i++) {
					annotNode = (XmlElement) annotNodes.get(i);

					// A page attribute outside the document skips that annotation.
					int pageIndex = ColorUtil.toInt(annotNode.getAttribute("page")); //$NON-NLS-1$
					if (pageIndex < 0 || pageIndex >= getPageCount()) {
						continue;
					}

					PdfPage page = getPage(pageIndex);
					if (page == null) {
						continue;
					}

					annotData = Annotation.createFromXfdf(annotNode);
					if (annotData != null) {
						Annotation annot = Annotation.create(annotData, (ResourceContext) getContentSource(), getDestinations(), page.getTopY());
						if (annot != null) {
							String irt = annotNode.getAttribute("inreplyto"); //$NON-NLS-1$
							nameMap.put(annotNode.getAttribute("name"), annot); //$NON-NLS-1$
							// Only non-empty inreplyto values are linked.
							if (!ColorUtil.isEmpty((Object) irt))
								parentMap.put(annot, irt);

							page.insertAnnotation(annot, false);
							Integer rowKey = pageNumbers[pageIndex];
							if (pages.containsKey(rowKey)) {
								((Vector) pages.get(rowKey)).add(annot);
							} else {
								Vector a = new Vector();
								a.add(annot);
								pages.put(rowKey, a);
							}
						} else {
							Logger.debug("PDFDocument.importAnnotsXFDF: Null Annot"); //$NON-NLS-1$
						}
					} else {
						Logger.debug("PDFDocument.importAnnotsXFDF: Couldn't create Annot Dict"); //$NON-NLS-1$
					}
				}

				// Replies are linked in a second pass. Unresolved parents are skipped without a
				// log entry, unlike the FDF import.
				Object[] keys = parentMap.keySet().toArray();
				for (int i = 0; i < keys.length; i++) {
					Annotation annot = (Annotation) keys[i];
					Annotation parent = (Annotation) nameMap.get((String) parentMap.get(annot));
					if (parent != null) {
						parent.addChild(annot);
						annot.setInReplyTo(parent, false);
					}
				}
			}
		}

		fireEvent(new PdfEvent(this, 5, -1, pages)); // annotations imported
	}

	/**
	 * Writes an XFDF document that contains the annotations generated by this
	 * document.
	 * 
	 * @param out
	 *            output stream
	 * @param fileName
	 *            source document path
	 * @throws PDFException
	 */
	public void exportXfdf(OutputStream out, String fileName) throws PDFException {
		try {
			for (int i = 0; i < getPageCount(); i++)
				getPage(i).refreshAnnotations((PdfDictionary) null);

			XmlElement rootNode = new XmlElement(
					"xfdf"); //$NON-NLS-1$
			rootNode.setAttribute("xmlns", "http://ns.adobe.com/xfdf/"); //$NON-NLS-1$ //$NON-NLS-2$
			rootNode.setAttribute("xml:space", "preserve"); //$NON-NLS-1$ //$NON-NLS-2$
			XmlElement srcNode;
			String path = source.getName();
			if (path != null) {
				srcNode = new XmlElement("f"); //$NON-NLS-1$
				// An empty fileName falls back to the source name.
				if (ColorUtil.isEmpty((Object) fileName))
					fileName = path;
				srcNode.setAttribute("href", fileName); //$NON-NLS-1$
				rootNode.addChild(srcNode);
			}

			if (getOriginalId() != null && getModifiedId() != null) {
				XmlElement ids = new XmlElement("ids"); //$NON-NLS-1$
				// Both IDs are written as hex strings.
				ids.setAttribute("original", PdfString.encodeString(PdfString.toChars(getOriginalId().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1)), false, true)); //$NON-NLS-1$
				ids.setAttribute("modified", PdfString.encodeString(PdfString.toChars(getModifiedId().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1)), false, true)); //$NON-NLS-1$
				rootNode.addChild(ids);
			}

			XmlElement annotsNode = new XmlElement("annots"); //$NON-NLS-1$
			rootNode.addChild(annotsNode);

			for (int i = 0; i < getPageCount(); i++) {
				PdfPage page = getPage(i);
				page.applyToAnnotations(annotsNode, new Integer(i));
			}

			rootNode.write(out);
		} catch (IOException e) {
			throw new PDFException("Error writing to outputstream (" + e.getMessage() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * This method adds a blank page to the document depending on the parameters
	 * <code>pageWidth</code> and <code>pageHeight</code>. The page is inserted 
	 * at the end of the document.
	 * 
	 * @param pageWidth
	 *            the width of the page
	 * @param pageHeight
	 *            the height of the page
	 * @throws PDFException
	 * @return {@link PdfPage} the newly created page.
	 */
	public PdfPage addBlankPage(double pageWidth, double pageHeight) throws PDFException {
		PdfPage pageInfo = createPage(pageWidth, pageHeight);
		insertPage(pageInfo, -1);

		return pageInfo;
	}

	/**
	 * This method insert a blank page to the document at the specified index,
	 * depending on the parameters <code>pageWidth</code> and
	 * <code>pageHeight</code>. An index of -1 appends the page at the end of
	 * the document.
	 * 
	 * @param pageWidth
	 *            the width of the page
	 * @param pageHeight
	 *            the height of the page
	 * @param index
	 *            the index where the page is to be created
	 * @throws PDFException
	 * @return {@link PdfPage} the newly created page.
	 */
	public PdfPage insertBlankPage(double pageWidth, double pageHeight, int index) throws PDFException {
		PdfPage pageInfo = createPage(pageWidth, pageHeight);
		insertPage(pageInfo, index);

		return pageInfo;
	}

	/**
	 * Save this document to filename 'a_filename'.
	 * 
	 * @param a_filename
	 *            Full path and filename to save the document to.
	 * @throws IOException
	 * @throws PDFException
	 */
	public void saveToFile(String a_filename) throws IOException, PDFException {

		FileOutputStream output = null;

		try {
			output = new FileOutputStream(a_filename);
			save(output);
		} finally {
			if (output != null) {
				output.close();
			}
		}
	}

	/**
	 * Save this document as a TIFF image to an output stream.
	 * 
	 * @param fos
	 *            stream for output.
	 * @param dpi
	 *            resolution desired
	 * @param author
	 *            second TIFF option
	 * 
	 * @throws PDFException
	 * @throws IOException
	 */
	public void saveAsTiff(OutputStream fos, double dpi, String author) throws PDFException, IOException {
		TiffSupport.write(fos, this, new TIFFOptions((int) dpi, author));
	}

	/**
	 * Save this document as a TIFF image to an output stream.
	 * 
	 * @param fos
	 *            stream for output.
	 * @param tiffOpt
	 *            the TIFF options to be used.
	 * @throws PDFException
	 * @throws IOException
	 */
	public void saveAsTiffWithOptions(OutputStream fos, TIFFOptions tiffOpt) throws PDFException, IOException {
		TiffSupport.write(fos, this, tiffOpt);
	}

	/**
	 * Save this document to an output file stream.
	 * 
	 * @param fos
	 *            FileOutputStream for the PDF to be saved to.
	 * @throws IOException
	 * @throws PDFException
	 */
	public void save(OutputStream fos) throws IOException, PDFException {

		// Make sure all the page objects produce the necessary PDF data
		for (int pageIndex = 0; pageIndex < pages.size(); pageIndex++)
			((PdfPage) pages.elementAt(pageIndex)).refreshAnnotations(getPageRoot());

		// Becomes true if any existing field is already signed. A pending signer or a usage-rights
		// entry also forces an incremental save below.
		boolean hasSignatures = false;
		if (acroForm != null) {
			acroForm.updateSigFlags();

			Vector formFields = acroForm.getFields();
			if (formFields != null) {
				for (int i = 0; i < formFields.size(); i++) {
					FormField f = (FormField) formFields.get(i);
					if (f instanceof SignatureField && ((SignatureField) f).isSigned()) {
						hasSignatures = true;
						break;
					}
				}
			}

			if (signer != null) {
				SignatureWriter sig = new SignatureWriter(signatureOptions);

				// The signature object is registered before the DSS, so both references exist when
				// the field is pointed at them.
				PdfReference sigRef = writer.addObject((PdfObject) sig);

				PdfDictionary dssDict = sig.createDss(this, signer, signatureOptions.getCertificateChain(), null);
				PdfReference dssRef = null;
				if (dssDict != null)
					dssRef = writer.addObject((PdfObject) dssDict);

				signer.setReferences(sigRef, dssRef);
				sig.createAppearance(signer);
				// the document's certification is the catalog's DocMDP permission
				if (sig.get("Reference") != null) {
					PdfDictionary perms = new PdfDictionary();
					perms.put("DocMDP", sigRef); //$NON-NLS-1$
					getCatalog().put("Perms", perms); //$NON-NLS-1$
					writer.putObject(trailer.getReference("Root"), getCatalog()); //$NON-NLS-1$
				}
				if (dssRef != null) {
					getCatalog().put("DSS", dssRef); //$NON-NLS-1$
					writer.putObject(trailer.getReference("Root"), getCatalog()); //$NON-NLS-1$
				}
				writer.commit(sig);

				hasSignatures = true;
			}
		}

		if (hasSignatures == false) {
			PdfObject perms = getCatalog().get("Perms"); //$NON-NLS-1$
			if (perms != null && perms instanceof PdfDictionary) {
				PdfDictionary permsDict = (PdfDictionary) perms;
				hasSignatures = permsDict.get("UR") != null || permsDict.get("UR3") != null; //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		// Write the file
		if (hasSignatures) {
			// Signed documents, and documents whose Perms hold a UR or UR3 usage-rights entry, are
			// written incrementally. Changes are appended after the original bytes, so the byte
			// ranges covered by existing signatures remain as they were.
			writer.writeTo(fos);
		} else {
			if (modified) {
				// The rebuild happens only on a full save, and only after pages were removed,
				// security was cleared or the form was dropped. The flag is reset so the next save
				// skips it.
				writer.collectObjects();
				modified = false;
			}

			writer.write(fos);
		}

		// Signing settings apply to one save only. Clearing them keeps a later save from signing
		// again.
		signatureOptions = null;
		signer = null;
	}

	private boolean hasSignatures() {
		if (acroForm != null) {
			Vector formFields = acroForm.getFields();
			if (formFields != null) {
				for (int i = 0; i < formFields.size(); i++) {
					FormField f = (FormField) formFields.get(i);
					if (f instanceof SignatureField && ((SignatureField) f).isSigned()) {
						return true;
					}
				}
				return false;
			}
		}

		return false;
	}
	

	/**
	 * Told of a licence the licence loader refused: the refusal is logged and documents stay
	 * unregistered.
	 */
	public static void handleLicense(com.solvalio.pdf.LicenseException e) {
		Logger.logException(e);
	}

	/**
	 * Validate a products key parameter without registering it.
	 * 
	 * @param key
	 *            key to validate.
	 * @return returns true if the key is valid.
	 */
	public static boolean isValidKey(String key) {
		return ErrorReporter.validateKey(key,
				(byte) 18);
	}
	

	/**
	 * Create a document from a string and page attributes.
	 * 
	 * @param text
	 * @param pageFormat
	 * @return
	 * @throws PDFException
	 * @throws BadLocationException
	 */
	public static PdfDocument createFromText(String text, PageFormat pageFormat)
			throws PDFException, IOException, BadLocationException {
		PdfDocument doc = new PdfDocument();

		TextConverter converter = new TextConverter(doc, text, pageFormat);
		converter.convert();

		return doc;
	}

	PdfReference getImageReference(Image image, ImageOptions options) throws PDFException {
		// Images are cached by the Image object, so the same image used on several pages is
		// written once.
		PdfReference imageRef = (PdfReference) imageRefs.get(image);
		if (imageRef == null) {
			PdfImage wrapper = new PdfImage(image, options);
			imageRef = writer.addObject(wrapper);
			imageRefs.put(image, imageRef);
		}

		return imageRef;
	}

	PdfReference getFontReference(Font expFont, boolean create) {
		// The cache is tried first by the AWT font name, then by the standard PDF name. A new
		// standard font is stored only under the AWT name.
		PdfReference fontRef = (PdfReference) fontRefs.get(expFont.getFontName());

		if (fontRef != null)
			return fontRef;

		String fontName = StandardFonts.getPdfName(expFont);
		if (fontName != null) {
			fontRef = (PdfReference) fontRefs.get(fontName);

			if (fontRef != null)
				return fontRef;

			PdfDictionary font = new PdfDictionary();
			font.put("Type", new PdfName("Font")); //$NON-NLS-1$ //$NON-NLS-2$

			font.put("Subtype", new PdfName("Type1")); //$NON-NLS-1$ //$NON-NLS-2$

			font.put("Name", new PdfName(fontName)); //$NON-NLS-1$
			font.put("BaseFont", new PdfName(fontName)); //$NON-NLS-1$
			// Symbol and ZapfDingbats use their built-in encodings, so WinAnsiEncoding is added
			// only to the other standard fonts.
			if (!("ZapfDingbats".equalsIgnoreCase(expFont.getName()) || "Symbol".equalsIgnoreCase(expFont.getName()))) //$NON-NLS-1$ //$NON-NLS-2$
				font.put("Encoding", new PdfName("WinAnsiEncoding")); //$NON-NLS-1$ //$NON-NLS-2$

			fontRef = writer.addObject((PdfObject) font);

			fontRefs.put(expFont.getFontName(), fontRef);
		} else {
			// With create false, a font that is not a standard font yields null instead of a new
			// font resource.
			if (!create)
				return null;

			// Font width array
			PdfArray widths = new PdfArray();

			// A throwaway component supplies FontMetrics, since no Graphics is at hand.
			JButton b = new JButton();
			FontMetrics metrics = b.getFontMetrics(expFont.deriveFont(1000f));
			int maxWidth = 0;

			// Widths are measured at 1000 points, so each value is in thousandths of the em, as
			// the Widths array expects. A glyph 0.5 em wide gives 500. Codes 0 to 255 match
			// FirstChar and LastChar.
			for (int i = 0; i < 256; i++) {
				widths.add(new PdfInteger(metrics.charWidth((char) i)));
				maxWidth = Math.max(maxWidth, metrics.charWidth((char) i));
			}
			PdfReference widthsRef = writer.addObject((PdfObject) widths);

			PdfDictionary fontDescriptor = new PdfDictionary();
			fontDescriptor.put("Type", new PdfName("FontDescriptor")); //$NON-NLS-1$ //$NON-NLS-2$
			fontDescriptor.put("Ascent", new PdfInteger(metrics.getAscent())); //$NON-NLS-1$
			fontDescriptor.put("CapHeight", new PdfInteger(metrics.getAscent())); //$NON-NLS-1$
			fontDescriptor.put("Descent", new PdfInteger(-metrics.getDescent())); //$NON-NLS-1$
			// Flags 4 sets the Symbolic bit of the font descriptor.
			fontDescriptor.put("Flags", new PdfInteger(4)); //$NON-NLS-1$

			fontDescriptor.put("FontBBox", //$NON-NLS-1$
					PdfConverter.toPdfArray(0.0, -metrics.getDescent(), maxWidth, metrics.getAscent()));
			
			fontDescriptor.put("FontName", new PdfName(expFont.getPSName())); //$NON-NLS-1$
			fontDescriptor.put("ItalicAngle", new PdfInteger(0)); //$NON-NLS-1$
			fontDescriptor.put("StemV", new PdfInteger(1)); //$NON-NLS-1$
			PdfReference fontDescriptorRef = writer.addObject((PdfObject) fontDescriptor);

			PdfDictionary font = new PdfDictionary();
			font.put("Type", new PdfName("Font")); //$NON-NLS-1$ //$NON-NLS-2$
			font.put("Subtype", new PdfName("TrueType")); //$NON-NLS-1$ //$NON-NLS-2$
			font.put("Name", new PdfName(expFont.getPSName())); //$NON-NLS-1$
			font.put("BaseFont", new PdfName(expFont.getPSName())); //$NON-NLS-1$
			font.put("Encoding", new PdfName("WinAnsiEncoding")); //$NON-NLS-1$ //$NON-NLS-2$
			font.put("Widths", widthsRef); //$NON-NLS-1$

			font.put("FontDescriptor", fontDescriptorRef); //$NON-NLS-1$
			font.put("FirstChar", new PdfInteger(0)); //$NON-NLS-1$
			font.put("LastChar", new PdfInteger(255)); //$NON-NLS-1$

			fontRef = writer.addObject((PdfObject) font);

			fontRefs.put(expFont.getFontName(), fontRef);
		}

		return fontRef;
	}

	PdfReference getCachedAppearance(double width, double height, String text) throws PDFException {
		ShapeKey holder = new ShapeKey(height, width, text);
		ShapeKey foundHolder = null;

		// Keys are compared with equals in a linear search. The list is created on first use.
		if (shapeRefs != null) {
			for (int i = 0; i < shapeRefs.size(); i++) {
				ShapeKey cached = (ShapeKey) shapeRefs.get(i);
				if (cached.equals(holder)) {
					foundHolder = cached;
					break;
				}
			}
		} else
			shapeRefs = new Vector();

		if (foundHolder == null) {
			shapeRefs.add(holder);
			foundHolder = holder;
		}

		return writer.addObject((PdfObject) foundHolder);
	}

	/**
	 * @return the product name (Demo or full version).
	 */
	public static String getProductName() {
		if (ErrorReporter.isDemo() == true)
			return DEMO_VERSION;

		return VERSION;
	}

	/**
	 * Get an indexed page.
	 * 
	 * @param index
	 * @return a pdf page object.
	 */
	public PdfPage getPage(int index) {
		return (PdfPage) pages.get(index);
	}

	public PdfPage getIPage(int index) {
		return getPage(index);
	}

	public DataSource getPDFSource() {
		return getDataSource();
	}

	public AllPDFPermissions getPDFPermissions() {
		return getPermissions();
	}

	protected PdfPage createPage(BaseDocument document, PageTree pages, PdfDictionary page, int index) throws PDFException {
		return new PdfPage((PdfDocument) document, page, pages);
	}

	/** A page for a page dictionary copied into this document. */
	protected PdfPage createPage(PdfDictionary page) throws PDFException {
		return new PdfPage(this, page);
	}

	/** A new blank page of the given size. */
	protected PdfPage createPage(double pageWidth, double pageHeight) throws PDFException {
		return new PdfPage(this, pageWidth, pageHeight);
	}

	@Override
	public Pageable getPageable(PrinterJob printerJob) {
		return super.getPageable(printerJob);
	}

	/**
	 * The number of pages in this document.
	 * 
	 * @return the number of pages in the document.
	 */
	public int getPageCount() {
		return pages.size();
	}

	/**
	 * Get PdfPage object.
	 * 
	 * @param index
	 * @return PdfPage object.
	 */
	public PageView getPageView(int index) {
		return (PageView) pages.get(index);
	}

	/**
	 * @return the File from which this document was loaded, or null if the
	 *         document was not loaded from a file.
	 */
	public File getFile() {
		// Only file sources have a File.
		if (source instanceof FileSource) {
			return ((FileSource) source).getFile();
		} else {
			return null;
		}
	}

	/**
	 * getSourceId
	 * 
	 * @return The name of the document source.
	 */
	public String getSourceId() {
		return source.getName();
	}

	/**
	 * Return the first entry of the document ID.
	 * 
	 * @return String representing the Document ID, or "&lt;Unknown&gt;".
	 */
	public String getOriginalId() {
		// Both ID getters return "<Unknown>" rather than null for a missing, short or non-string
		// ID array.
		try {
			PdfObject id = trailer.get("ID"); //$NON-NLS-1$
			if (id == null || !(id instanceof PdfArray)) {
				return "<Unknown>"; //$NON-NLS-1$
			}

			PdfArray idArray = (PdfArray) id;
			if (idArray.size() <= 0 || idArray.get(0) == null
					|| !(idArray.get(0) instanceof PdfString)) {
				return "<Unknown>"; //$NON-NLS-1$
			}

			return ((PdfString) idArray.get(0)).getText();
		} catch (PDFException e) {
			return "<Unknown>"; //$NON-NLS-1$
		}
	}

	/**
	 * Return the second entry of the document ID.
	 * 
	 * @return String representing the Document ID, or "&lt;Unknown&gt;".
	 */
	public String getModifiedId() {
		try {
			PdfObject id = trailer.get("ID"); //$NON-NLS-1$
			if (id == null || !(id instanceof PdfArray)) {
				return "<Unknown>"; //$NON-NLS-1$
			}

			PdfArray idArray = (PdfArray) id;
			if (idArray.size() <= 1 || idArray.get(1) == null
					|| !(idArray.get(1) instanceof PdfString)) {
				return "<Unknown>"; //$NON-NLS-1$
			}

			return ((PdfString) idArray.get(1)).getText();
		} catch (PDFException e) {
			return "<Unknown>"; //$NON-NLS-1$
		}
	}

	/**
	 * 
	 * @param name
	 *            the name of the newly created optional content group (a.k.a
	 *            layer)
	 * @param initialState
	 *            layer visibility, 0 for hidden
	 * @return the wrapper OCG object
	 * @throws PDFException
	 */
	public Layer addOptionalContentGroup(String name, int initialState) throws PDFException {
		PdfDictionary catalog = (PdfDictionary) trailer.get("Root"); //$NON-NLS-1$
		PdfDictionary oldOCProps = (PdfDictionary) catalog.get("OCProperties"); //$NON-NLS-1$
		// The OCProperties dictionary and its default configuration are created on first use.
		if (oldOCProps == null) {
			oldOCProps = new PdfDictionary();
			catalog.put("OCProperties", writer.addObject((PdfObject) oldOCProps)); //$NON-NLS-1$

			oldOCProps.put("OCGs", new PdfArray()); //$NON-NLS-1$
			PdfDictionary ocDefault = new PdfDictionary();
			ocDefault.put("Name", new PdfString("Default Config")); //$NON-NLS-1$ //$NON-NLS-2$
			ocDefault.put("Creator", new PdfString("Acme Labs - jPDFProcess")); //$NON-NLS-1$ //$NON-NLS-2$

			oldOCProps.put("D", ocDefault); //$NON-NLS-1$
		}

		// create the dictionary for the new OCG
		PdfDictionary props = new PdfDictionary();
		props.put("Name", new PdfString(name)); //$NON-NLS-1$
		props.put("Type", new PdfName("OCG")); //$NON-NLS-1$ //$NON-NLS-2$
		PdfReference propsRef = writer.addObject((PdfObject) props);

		OptionalContentLayer ocg = new OptionalContentLayer(propsRef, name, initialState, false);
		this.structure.putLayer(props, ocg, true);

		// add the OCG to the OCProperties array
		((PdfArray) oldOCProps.get("OCGs")).add(ocg.getReference()); //$NON-NLS-1$

		// add the OCG to the correct ON / OFF list
		PdfDictionary ocDefault = (PdfDictionary) oldOCProps.get("D"); //$NON-NLS-1$
		PdfArray order = (PdfArray) ocDefault.get("Order"); //$NON-NLS-1$
		if (order == null) {
			// create the Order array if it is missing
			order = new PdfArray();
			ocDefault.put("Order", order); //$NON-NLS-1$
		}
		// The new group is also appended to Order so it appears in the layer list.
		order.add(ocg.getReference());

		String listName = "ON"; //$NON-NLS-1$
		// An initialState of 0 lists the group under OFF; any other value lists it under ON.
		if (initialState == 0)
			listName = "OFF"; //$NON-NLS-1$

		PdfArray onArray = (PdfArray) ocDefault.get(listName);
		if (onArray == null) {
			onArray = new PdfArray();
			ocDefault.put(listName, onArray);
		}
		onArray.add(ocg.getReference());

		fireEvent(new PdfEvent(this, 2, -1)); // layers changed

		return ocg;
	}

	private PdfArray createIdArray() {
		PdfString idStr = new PdfString(ColorUtil.newDocumentId(), 1);
		PdfArray ids = new PdfArray();
		ids.add(idStr);
		ids.add(idStr);

		return ids;
	}

	@Override
	public void setPrintSettings(PrintSettings validation) {
		super.setPrintSettings(validation);
	}

	/**
	 * Set a user&owner password for this document.
	 * 
	 * @param userPassword
	 *            Password to allow viewing of the document.
	 * @param ownerPassword
	 *            Password to allow changing of the document.
	 * @param perms
	 *            ACL
	 * @param user
	 *            password used to unlock the existing security handler.
	 * @param keyLength
	 *            the key length to use.
	 * @throws PDFException
	 */
	public void setSecurity(String userPassword, String ownerPassword, Permissions perms, String user, int keyLength)
			throws PDFException {
		// Unlock the existing security handler
		StandardEncryption crypt = writer.getEncryption();
		if (crypt != null) {
			// The existing handler is unlocked first with the supplied password, before any check
			// that could reject the change.
			crypt.checkOwnerPassword(user);
		}

		// Unlike save, this check counts only signed form fields, not usage-rights entries under
		// Perms.
		if (hasSignatures())
			throw new PDFException("Cannot change security because the document is signed."); //$NON-NLS-1$

		// Make sure the document has an ID array
		PdfArray id = (PdfArray) trailer.get("ID"); //$NON-NLS-1$
		if (id == null) {
			id = createIdArray();
			trailer.put("ID", id); //$NON-NLS-1$
		}
		// The first ID entry feeds the new encryption key, so it is read before the array may be
		// replaced below.
		PdfString sourceDoc1Id = (PdfString) id.get(0);

		// If the ID is an indirect object, replace it by a direct array
		if (trailer.getRaw("ID") instanceof PdfReference) { //$NON-NLS-1$
			// When the trailer holds ID through an indirect reference, it is replaced by a direct
			// two-entry array. If the second entry is missing or not a string, a copy of the first
			// is used for it.
			PdfArray idRefs = new PdfArray();
			idRefs.add(sourceDoc1Id);

			PdfString modified = new PdfString(
					sourceDoc1Id.getBytes(), 1);
			if (id.size() > 1 && (id.get(1) instanceof PdfString)) {
				modified = (PdfString) id.get(1);
				modified.setFormat(1);
			}
			idRefs.add(modified);

			trailer.put("ID", idRefs); //$NON-NLS-1$
		}

		if (perms == null)
			throw new PDFException("Null permissions object is invalid"); //$NON-NLS-1$

		// Create a new encryption context for the document
		writer.setEncryption(userPassword, ownerPassword, perms, sourceDoc1Id.getBytes(), keyLength);
		fireEvent(new PdfEvent(this, 7, 0)); // security changed
	}

	/**
	 * Remove any existing security from this document. The next call to save
	 * will remove encryption and other security.
	 * <p>
	 * If the document is signed, an exception will be thrown.
	 * </p>
	 * @throws PDFException
	 */
	public void removeSecurity(String pwd) throws PDFException {
		StandardEncryption crypt = writer.getEncryption();
		if (crypt != null) {
			crypt.checkOwnerPassword(pwd);
		} else
			return;

		if (hasSignatures())
			throw new PDFException("Cannot clear security because the document is signed."); //$NON-NLS-1$

		writer.removeEncryption();
		modified = true;

		fireEvent(new PdfEvent(this, 7, 0)); // security changed
	}

	/**
	 * 
	 * @return - whether the security handler reports the document as
	 *         unlocked; false if there is no security handler.
	 */
	public boolean isUnlocked() {
		StandardEncryption key = writer.getEncryption();
		if (key == null)
			return false;

		return key.isAuthenticated();
	}

	/**
	 * 
	 * @return - returns whether the document has an EncryptionContext
	 */
	public boolean hasSecurityHandler() {
		if (writer.getEncryption() != null)
			return true;

		return false;
	}

	/**
	 * 
	 * @return the key length of the security handler, or 0 if there is none.
	 */
	public int getSecurityKeyLength() {
		try {
			StandardEncryption key = writer.getEncryption();
			if (key == null)
				return 0;

			return key.getKeyLength();
		} catch (PDFException pex) {
			return 0;
		}
	}

	/**
	 * This method returns the name of the security filter of the document, or
	 * null if the document has no security handler.
	 * @return the security filter name.
	 */
	public String getSecurityFilterName() {
		StandardEncryption crypt = writer.getEncryption();
		if (crypt != null)
			return crypt.getEncryptDictionary().getRaw("Filter").asString();
		return null;
	}

	/**
	 * @return true if the document can only be opened with a password.
	 */
	public boolean hasOpenPassword() {
		try {
			StandardEncryption crypt = writer.getEncryption();
			return crypt != null && crypt.hasUserPassword();
		} catch (PDFException pex) {
			return false;
		}
	}

	/**
	 * @return true if changing the security of the document needs a permissions password.
	 */
	public boolean hasPermissionsPassword() {
		try {
			StandardEncryption crypt = writer.getEncryption();
			return crypt != null && crypt.hasOwnerPassword();
		} catch (PDFException pex) {
			return false;
		}
	}

	/**
	 * @return the encryption type in the codes setSecurity takes (0 RC4 128-bit, 1 AES 128-bit,
	 *         2 RC4 40-bit, 3 AES 256-bit, 4 AES 256-bit of revision 5), or -1 if the document
	 *         is not encrypted.
	 */
	public int getEncryptionType() {
		try {
			StandardEncryption crypt = writer.getEncryption();
			if (crypt == null)
				return -1;
			switch (crypt.getRevision()) {
			case 2:
				return 2;
			case 4:
				PdfObject cf = crypt.getEncryptDictionary().get("CF"); //$NON-NLS-1$
				PdfObject stdCf = cf instanceof PdfDictionary ? ((PdfDictionary) cf).get("StdCF") : null; //$NON-NLS-1$
				PdfObject cfm = stdCf instanceof PdfDictionary ? ((PdfDictionary) stdCf).get("CFM") : null; //$NON-NLS-1$
				return cfm != null && cfm.nameEquals("AESV2") ? 1 : 0; //$NON-NLS-1$
			case 5:
				return 4;
			case 6:
				return 3;
			default:
				return 0;
			}
		} catch (PDFException pex) {
			return -1;
		}
	}

	// ==================================================================
	// Printing
	// ==================================================================

	/**
	 * Render an indexed page to an presized Graphics2D rectangle specified by
	 * the pageFormat parameter.
	 * 
	 * @param g2
	 *            Graphics context
	 * @param pageFormat
	 *            Size and Orientation of the page to be rendered.
	 * @param a_pageIndex
	 *            Page index location.
	 * @throws PrinterException
	 *             If anything is wrong with the PrinterJob.
	 */
	@Override
	public int print(Graphics g2, PageFormat pageFormat, int a_pageIndex) throws PrinterException {
		return super.print(g2, pageFormat, a_pageIndex);
	}

	/**
	 * Print the pages in a document.
	 * 
	 * @param options
	 *            Print options
	 * @throws PrinterException
	 *             - if print system or user controlled errors occur.
	 * @throws PdfMessageException
	 */
	@Override
	public void print(PrintSettings options) throws PDFPermissionException, PrinterException {
		super.print(options);
	}

	/**
	 * Print the pages in a document.
	 * 
	 * @param printerName
	 *            - String representing a printer name.
	 * @param options
	 *            Print options
	 * @throws PrinterException
	 *             - if print system or user controlled errors occur.
	 * @throws PdfMessageException
	 */
	public void print(String printerName, PrintSettings options) throws PDFPermissionException, PrinterException {

		super.print(printerName, options, null);
	}

	/**
	 * Print the pages in a document.
	 * 
	 * @param printerName
	 *            - String representing a printer name.
	 * @param options
	 *            Print options
	 * @param attrSet
	 *            - Print options
	 * @throws PrinterException
	 *             - if print system or user controlled errors occur.
	 * @throws PdfMessageException
	 */
	@Override
	public void print(String printerName, PrintSettings options, javax.print.attribute.PrintRequestAttributeSet attrSet)
			throws PDFPermissionException, PrinterException {
		super.print(printerName, options, attrSet);
	}

	/**
	 * @return - whether the security handler restricts the document; false if
	 *         there is no security handler.
	 */
	public boolean isRestricted() {
		try {
			StandardEncryption key = writer.getEncryption();
			if (key == null)
				return false;

			return !key.getPermissions().hasAllPermissions();
		} catch (PDFException pex) {
			return false;
		}
	}

	/**
	 * This method returns the permissions applied to a document. If there is
	 * no security handler, a default Permissions object is returned.
	 */
	@Override
	public final Permissions getPermissions() {
		try {
			StandardEncryption key = writer.getEncryption();
			// Without an encryption handler, or when reading it fails, a default Permissions
			// object is returned, never null.
			if (key != null)
				return new Permissions(key.getPermissionFlags(), key.isAuthenticated());
		} catch (PDFException pex) {
		}

		return new Permissions();
	}

	@Override
	public PrintSettings getPrintSettings() {
		return super.getPrintSettings();
	}

	protected PdfDictionary getCatalog() throws PDFException {
		return (PdfDictionary) trailer.get("Root"); //$NON-NLS-1$
	}

	protected Destinations getRefHelper() {
		return refHelper;
	}

	@Override
	protected Destinations getDestinations() {
		return refHelper;
	}

	public boolean addAttachment(File fileToAttach) throws IOException, PDFException {
		PdfDictionary catalog = (PdfDictionary) trailer.get("Root"); //$NON-NLS-1$
		IEmbeddedFile eventTarget = attachments
				.addEmbeddedFile(writer, new EmbeddedFile(fileToAttach.getName(), new FileContentSource(fileToAttach)), catalog, false);
		// The event fires only when the attachment was added.
		if (eventTarget != null) {
			fireEvent(new PdfEvent(this, 14, -1, eventTarget)); // attachment added
			return true;
		}

		return false;
	}

	/**
	 * Returns null when no attachment manager exists.
	 */
	public Vector getAttachments() {
		if (attachments != null)
			return attachments.getFiles();
		else
			return null;
	}

	public boolean removeAttachment(IEmbeddedFile eventTarget) throws IOException, PDFException {
		PdfDictionary catalog = (PdfDictionary) trailer.get("Root"); //$NON-NLS-1$
		boolean res = attachments.removeFile(eventTarget, catalog);
		if (res) {
			fireEvent(new PdfEvent(this, 15, -1, eventTarget)); // attachment removed
		}

		return res;
	}

	@Override
	public String extractText() throws PDFException {
		return super.extractText();
	}

	@Override
	public String extractText(int a_pageIndex) throws PDFException {
		return super.extractText(a_pageIndex);
	}

	/**
	 * Get all the {@link Annotation} objects that belong to this document.
	 * 
	 * @return array of Annotation objects to this document
	 * @throws PDFException
	 */
	public Vector getAllAnnotations() throws PDFException {
		Vector allAnnots = new Vector();

		Vector annots;
		for (int i = 0; i < getPageCount(); i++) {
			annots = getAnnotations(i + 1);
			allAnnots.addAll(annots);
		}
		return allAnnots;
	}

	@Override
	public Vector getAnnotations(int a_pageNumber) throws PDFException {
		return super.getAnnotations(a_pageNumber);
	}

	public Bookmark getOutlineRoot() {
		return super.getRootBookmark();
	}

	/**
	 * Get structure count total.
	 * 
	 * @return Structure count.
	 */
	public int getStructureCount() {
		return structure.getLayerCount();
	}

	/**
	 * 
	 * @param i
	 *            index of the object to retrieve.
	 * @return the object at the index
	 */
	public Layer getStructureItem(int i) {
		return structure.getLayer(i);
	}

	protected LayerManager getStructure() {
		return structure;
	}

	public void addListener(PdfEventListener listener) {
		listeners.add(listener);
	}

	public void removeListener(PdfEventListener listener) {
		listeners.remove(listener);
	}

	void fireEvent(PdfEvent documentEvent) {
		Object[] called = listeners.toArray();
		for (int i = 0; i < called.length; i++)
			((PdfEventListener) called[i]).onEvent(documentEvent);
	}

	public DocumentInfo getDocumentInfo() {
		return documentInfo;
	}

	public void setDocumentInfo(DocumentInfo info) throws PDFException {
		// Intentionally does nothing.
	}

	AcroForm getAcroFormInternal() {
		return acroForm;
	}

	public Form getForm() {
		return acroForm;
	}

	/**
	 * Calls removeNonWidgetAnnotations on every page.
	 * 
	 * @throws PdfMessageException
	 * @throws PDFException
	 */
	public void updatePages() throws PDFException {
		Permissions user = getPermissions();
		if (user != null && !user.hasFullAccess() && !user.canModifyDocument())
			throw new PdfMessageException(Messages.get("Nopermissiontochangethisdocument")); //$NON-NLS-1$

		for (int i = 0; i < getPageCount(); i++) {
			// Needs the modify permission or full access.
			getPage(i).removeNonWidgetAnnotations();
		}
	}

	/**
	 * Applies the hidden setting to the annotations of every page.
	 * @throws PDFException 
	 */
	public void setPagesHidden(boolean b) throws PDFException {
		Permissions user = getPermissions();
		if (user != null && !user.hasFullAccess() && !user.canModifyDocument())
			throw new PdfMessageException(Messages.get("Nopermissiontochangethisdocument")); //$NON-NLS-1$

		for (int i = 0; i < getPageCount(); i++) {
			getPage(i).drawAnnotations(b);
		}
	}

	/**
	 * Applies the flags to the annotations of every page and removes the
	 * AcroForm.
	 * @throws PDFException 
	 */
	public void setPagesFlags(boolean hidden, boolean noView) throws PDFException {
		Permissions user = getPermissions();
		if (user != null && !user.hasFullAccess() && !user.canModifyDocument())
			throw new PdfMessageException(Messages.get("Nopermissiontochangethisdocument")); //$NON-NLS-1$

		for (int i = 0; i < getPageCount(); i++) {
			getPage(i).drawAllAnnotations(hidden, noView);
		}

		PdfDictionary catalog = (PdfDictionary) trailer.get("Root"); //$NON-NLS-1$
		if (catalog != null && catalog.get("AcroForm") != null) { //$NON-NLS-1$
			catalog.remove("AcroForm"); //$NON-NLS-1$
			modified = true;
			FormUtil.removeFormData(catalog);
		}

		// The form is dropped here even when the catalog had no AcroForm entry.
		acroForm = null;
	}
	

	public Bookmark createOutlines() throws PDFException {
		PdfDictionary root = new PdfDictionary();
		root.put("Type", new PdfName("Outlines")); //$NON-NLS-1$ //$NON-NLS-2$
		root.put("Count", new PdfInteger(0)); //$NON-NLS-1$

		PdfDictionary catalog = (PdfDictionary) trailer.get("Root"); //$NON-NLS-1$
		outlines = new BookmarkNode(null,
				root, catalog, this, refHelper, structure, true);
		// The outline root starts with a Count of 0 and is registered as its own object.
		catalog.put("Outlines", writer.addObject((PdfObject) root)); //$NON-NLS-1$

		return outlines;
	}

	int indexOfPage(PdfPage page) {
		return pages.indexOf(page);
	}

	PdfReference getAcroFormRef() throws PDFException {
		PdfObject acroFormRef = getCatalog().get("AcroForm"); //$NON-NLS-1$
		if (acroFormRef == null) {
			return null;
		} else if (!(acroFormRef instanceof PdfReference)) {
			// A direct AcroForm dictionary is moved into its own object, so callers always get a
			// reference.
			return getCatalog().putIndirect("AcroForm", acroFormRef); //$NON-NLS-1$
		} else {
			return (PdfReference) acroFormRef;
		}
	}

	AcroForm createAcroForm() throws PDFException {
		// Replaces any form held here, and the catalog entry now refers to the new form.
		acroForm = new AcroForm(this, refHelper);
		getCatalog().putIndirect("AcroForm", acroForm.getAcroFormDict()); //$NON-NLS-1$
		writer.putObject(trailer.getReference("Root"), getCatalog()); //$NON-NLS-1$

		return acroForm;
	}

	public String getPdfVersion() {
		return writer.getMajorVersion() + "." + writer.getMinorVersion(); //$NON-NLS-1$
	}

	public void setPDFFileVersion(int majorVersion, int minorVersion) {
		writer.setMajorVersion(majorVersion);
		writer.setMinorVersion(minorVersion);
	}

	public void setPageMode(String pMode) throws PDFException {
		if (pMode != null) {
			getCatalog().put("PageMode", new PdfName(pMode)); //$NON-NLS-1$
			this.pageMode = pMode;
		} else {
			getCatalog().remove("PageMode"); //$NON-NLS-1$
			this.pageMode = null;
		}
	}

	/**
	 * Apply the pageLayout value to the PDF catalog.
	 * 
	 * @param pLayout
	 * @throws PDFException
	 */
	public void setPageLayout(String pLayout) throws PDFException {
		if (pLayout != null) {
			getCatalog().put("PageLayout", new PdfName(pLayout)); //$NON-NLS-1$

			pageLayout = pLayout;
		} else {
			getCatalog().remove("PageLayout"); //$NON-NLS-1$
			pageLayout = null;
		}
	}

	public void setOpenPage(int pageNumber) throws PDFException {
		if (pageNumber < 0) {
			pageNumber = 0;
		}
		// Clamps to the last page: 12 on a 10-page document gives 9.
		if (pageNumber + 1 > pages.size()) {
			pageNumber = pages.size() - 1;
		}
		this.openPage = pageNumber;

		// Recreate the OpenAction using the old zoom and new page number
		setOpenZoom(openZoom);
	}

	public void setOpenZoom(String openZoom) throws PDFException {
		// With no zoom and the first page as the open page, no OpenAction is needed, so it is
		// removed.
		if (ColorUtil.isEmpty((Object) openZoom) && openPage == 0) {
			getCatalog().remove("OpenAction"); //$NON-NLS-1$
			this.openZoom = null;
			return;
		}
		PdfPage openPageObj = getPage(openPage);
		PdfArray destArray = new PdfArray();
		destArray.add(openPageObj.getPageDictionary().getReference());
		boolean zoomDone = false;
		try {
			// A numeric zoom is a percentage. "150" gives an XYZ destination at left 0, the top of
			// the media box, and zoom 1.5. readOpenAction converts it back, giving "150.0".
			Double d = Double.parseDouble(openZoom);
			zoomDone = true;
			double zoomLevel = d.doubleValue() / 100;
			PdfName zoom = new PdfName("XYZ"); //$NON-NLS-1$
			PdfInteger x = new PdfInteger(0);
			PdfNumber y = new PdfNumber(openPageObj.getMediaBox()
					.getHeight());
			PdfNumber dZoom = new PdfNumber(zoomLevel);

			destArray.add(zoom);
			destArray.add(x);
			destArray.add(y);
			destArray.add(dZoom);
		} catch (Exception e) {
			// not a number
		}
		// It may not be a number... could be one of the names.
		if (openZoom != null && !openZoom.equals("")) {
			// Named values follow; a string that is neither a number nor one of these names throws
			// IllegalArgumentException. FitActual has no destination name of its own and is
			// written as XYZ at zoom 1.0.
			if (openZoom.equals("FitActual")) { //$NON-NLS-1$
				PdfName zoom = new PdfName("XYZ"); //$NON-NLS-1$
				PdfInteger x = new PdfInteger(0);
				PdfNumber y = new PdfNumber(openPageObj.getMediaBox()
						.getHeight());
				PdfNumber dZoom = new PdfNumber(1.0);

				destArray.add(zoom);
				destArray.add(x);
				destArray.add(y);
				destArray.add(dZoom);
			} else if (openZoom.equals("FitV")) { //$NON-NLS-1$
				PdfName zoom = new PdfName("FitV"); //$NON-NLS-1$
				PdfInteger x = new PdfInteger(0);

				destArray.add(zoom);
				destArray.add(x);
			} else if (openZoom.equals("Fit")) { //$NON-NLS-1$
				PdfName zoom = new PdfName("Fit"); //$NON-NLS-1$
				destArray.add(zoom);
			} else if (openZoom.equals("FitBH")) { //$NON-NLS-1$
				PdfName zoom = new PdfName("FitBH"); //$NON-NLS-1$
				PdfNumber y = new PdfNumber(openPageObj.getMediaBox()
						.getHeight());
				destArray.add(zoom);
				destArray.add(y);
			} else if (openZoom.equals("FitH")) { //$NON-NLS-1$
				PdfName zoom = new PdfName("FitH"); //$NON-NLS-1$
				PdfNumber y = new PdfNumber(openPageObj.getMediaBox()
						.getHeight());
				destArray.add(zoom);
				destArray.add(y);
			} else {
				if (!zoomDone) {
					throw new IllegalArgumentException("Invalid value: " + openZoom); //$NON-NLS-1$
				}
			}
		} else {
			// An empty zoom on a later page gives XYZ with null left, top and zoom, which leaves
			// those unchanged.
			destArray.add(new PdfName("XYZ")); //$NON-NLS-1$
			destArray.add(new PdfNull());
			destArray.add(new PdfNull());
			destArray.add(new PdfNull());
		}
		this.openZoom = openZoom;
		PdfDictionary ocDictionary = new PdfDictionary();
		ocDictionary.put("S", new PdfName("GoTo"));
		ocDictionary.put("D", destArray);
		// The action dictionary is registered as its own object, and the catalog's OpenAction
		// refers to it.
		PdfReference goToReference = writer.addObject(ocDictionary);
		getCatalog().put("OpenAction", goToReference); //$NON-NLS-1$
	}

	public void setSigner(FormField signer, SignatureCredentials options) throws PDFException {
		this.signer = (SignatureField) signer;
		this.signatureOptions = options;

		// A null field or null credentials only clears the pending signature. The form is created
		// or changed only when both are given.
		if (this.signer != null && this.signatureOptions != null) {
			AcroForm acro = (AcroForm) getForm();
			if (acro == null) {
				acro = createAcroForm();
			}

			// ORs in the two low SigFlags bits, SignaturesExist (1) and AppendOnly (2), keeping
			// any bits already set.
			int flags = acro.getSigFlags() | 3;
			acro.setSigFlags(flags);
		}
	}

	/**
	 * Adds an unsigned signature field with one widget on the page.
	 */
	public SignatureField addSignatureField(int pageIndex, String name, Rectangle2D bounds) throws PDFException {
		PdfPage page = getPage(pageIndex);
		AcroForm acro = (AcroForm) getForm();
		if (acro == null) {
			acro = createAcroForm();
		}
		SignatureField field = SignatureField.create(acro, null, null, name, bounds, page.getRotation(), pageIndex);
		acro.registerField((CrossRefTable) getWriter(), null, field);
		if (field.getWidgets() != null && field.getWidgets().size() > 0) {
			WidgetAnnotation widget = (WidgetAnnotation) field.getWidgets().get(0);
			widget.setBounds(bounds);
			page.insertAnnotation(widget, true);
			// the page's Annots changed: an update appended to the file must carry the page too
			if (page.getPageDictionary().getReference() != null)
				getWriter().putObject(page.getPageDictionary().getReference(), page.getPageDictionary());
		}
		return field;
	}

	public Font loadFontFile(String fontFileName, int fontFormat) throws IOException, FontFormatException, PDFException {
		FileInputStream fileIn = null;
		try {
			fileIn = new FileInputStream(fontFileName);
			return loadFontFromStream(fileIn, fontFormat);
		} finally {
			if (fileIn != null)
				fileIn.close();
		}
	}

	public Font loadFontFromStream(InputStream fin, int fontFormat) throws IOException, FontFormatException, PDFException {
		byte[] data = StreamUtil.readFully(fin);

		Font font = Font.createFont(fontFormat, new ByteArrayInputStream(data));

		PdfStream fontFile = new PdfStream();
		fontFile.put("Filter", new PdfName("FlateDecode")); //$NON-NLS-1$ //$NON-NLS-2$
		fontFile.setData(data);
		// Length1 records the length of the font data as supplied, before any filter.
		fontFile.put("Length1", new PdfInteger(data.length)); //$NON-NLS-1$

		FontMetrics metrics = new JButton().getFontMetrics(font.deriveFont(1000f));
		int fontAscent = metrics.getAscent();
		// fontDescent is held as a positive distance below the baseline. The descriptor and
		// bounding box negate it.
		int fontDescent = metrics.getDescent();

		PdfArray widths = new PdfArray();
		int maxWidth = 0;
		for (int i = 0; i < 256; i++) {
			widths.add(new PdfInteger(metrics.charWidth((char) i)));
			maxWidth = Math.max(maxWidth, metrics.charWidth((char) i));
		}
		PdfReference widthsRef = writer.addObject((PdfObject) widths);

		int minx = 0;
		int maxx = maxWidth;
		try {
			FontProgram fontParser = FontProgram.load(ByteBuffer.wrap(data), font.getPSName());
			// Converts font units to the 1000-per-em scale: an ascent of 1854 with 2048 units per
			// em gives 905. If parsing fails, the AWT values measured above are kept, and the
			// bounds run from 0 to the widest glyph.
			fontAscent = (int) Math.round(1000d * fontParser.getAscender()
					/ fontParser.getUnitsPerEm());
			fontDescent = -(int) Math.round(1000d * fontParser.getDescender()
					/ fontParser.getUnitsPerEm());

			Rectangle r = fontParser.getBBox();
			minx = (int) Math.round(1000d * r.getMinX() / fontParser.getUnitsPerEm());
			maxx = (int) Math.round(1000d * r.getMaxX() / fontParser.getUnitsPerEm());
		} catch (Exception ex) {
			Logger.log(ex);
		}

		PdfArray fontBBox = new PdfArray();
		fontBBox.add(new PdfInteger(minx));
		fontBBox.add(new PdfInteger(-fontDescent));
		fontBBox.add(new PdfInteger(maxx));
		fontBBox.add(new PdfInteger(fontAscent));

		PdfDictionary fontDescriptor = new PdfDictionary();
		fontDescriptor.put("Type", new PdfName("FontDescriptor")); //$NON-NLS-1$ //$NON-NLS-2$
		fontDescriptor.put("Ascent", new PdfInteger(fontAscent)); //$NON-NLS-1$
		fontDescriptor.put("CapHeight", new PdfInteger(fontAscent)); //$NON-NLS-1$
		fontDescriptor.put("Descent", new PdfInteger(-fontDescent)); //$NON-NLS-1$
		fontDescriptor.put("Flags", new PdfInteger(4)); //$NON-NLS-1$
		fontDescriptor.put("FontBBox", fontBBox); //$NON-NLS-1$
		fontDescriptor.put("FontName", new PdfName(font.getPSName())); //$NON-NLS-1$
		fontDescriptor.put("ItalicAngle", new PdfInteger(0)); //$NON-NLS-1$
		fontDescriptor.put("StemV", new PdfInteger(1)); //$NON-NLS-1$
		PdfReference fileRef = writer.addObject((PdfObject) fontFile);
		// TrueType data goes under FontFile2; any other format goes under FontFile.
		if (fontFormat == Font.TRUETYPE_FONT)
			fontDescriptor.put("FontFile2", fileRef); //$NON-NLS-1$
		else
			fontDescriptor.put("FontFile", fileRef); //$NON-NLS-1$
		PdfReference fontDescriptorRef = writer.addObject((PdfObject) fontDescriptor);

		PdfDictionary fontRes = new PdfDictionary();
		fontRes.put("Type", new PdfName("Font")); //$NON-NLS-1$ //$NON-NLS-2$
		if (fontFormat == Font.TRUETYPE_FONT)
			fontRes.put("Subtype", new PdfName("TrueType")); //$NON-NLS-1$ //$NON-NLS-2$
		else
			fontRes.put("Subtype", new PdfName("Type1")); //$NON-NLS-1$ //$NON-NLS-2$
		fontRes.put("Name", new PdfName(font.getPSName())); //$NON-NLS-1$
		fontRes.put("BaseFont", new PdfName(font.getPSName())); //$NON-NLS-1$

		fontRes.put("FirstChar", new PdfInteger(0)); //$NON-NLS-1$
		fontRes.put("LastChar", new PdfInteger(255)); //$NON-NLS-1$

		fontRes.put("Widths", widthsRef); //$NON-NLS-1$
		fontRes.put("FontDescriptor", fontDescriptorRef); //$NON-NLS-1$
		fontRes.put("Encoding", new PdfName("WinAnsiEncoding")); //$NON-NLS-1$ //$NON-NLS-2$

		PdfReference fontRef = writer.addObject((PdfObject) fontRes);
		// Cached by font name, so getFontReference finds this embedded font instead of building a
		// metrics-only one.
		fontRefs.put(font.getFontName(), fontRef);

		return font;
	}
	

	public PreflightResult validate(PreflightProfile config, PreflightCallback watermarker) throws PDFException {
		return validate(config, watermarker, false);
	}

	public PreflightResult validate(PreflightProfile config, PreflightCallback watermarker, boolean fixing) throws PDFException {
		Vector pageList = new Vector();
		for (int i = 0; i < pages.size(); i++) {
			PdfPage info = (PdfPage) pages.get(i);
			pageList.add(new PageEntry(info.getPageDictionary(), info.getContents()));
		}

		// The product name and duration are recorded in the result; the timing covers only the
		// engine run.
		ResultInfo opts = new ResultInfo("Acme " + getProductName()); //$NON-NLS-1$

		PreflightEngine engine = new PreflightEngine();

		long startTm = System.currentTimeMillis();
		PreflightReport expRes = engine.run(config, new DocumentContext(this,
				trailer, getCatalog(), getPdfVersion(), pageList, fixing),
				watermarker);
		opts.setDuration(System.currentTimeMillis() - startTm);
		expRes.setInfo(opts);

		return expRes;
	}

	public PreflightResult validate(PreflightProfile config) throws PDFException {
		return validate(config, null);
	}

	public void addAnnotationsByPage(Hashtable anns) throws PDFException {
		// Keys must be Integer page indexes, and values Vectors of annotations.
		for (Enumeration enu = anns.keys(); enu.hasMoreElements();) {
			Object key = enu.nextElement();

			Vector pageAnns = (Vector) anns.get(key);
			PdfPage page = getPage(((Integer) key).intValue());

			for (int i = 0; i < pageAnns.size(); i++) {
				page.insertAnnotation((Annotation) pageAnns.get(i), false);
			}
		}
		
		fireEvent(new PdfEvent(this, 5, -1, anns)); // annotations imported
	}
	

	public boolean authenticate(String password) throws PDFException {
		StandardEncryption key = writer.getEncryption();
		if (key != null) {
			// A document without encryption always authenticates.
			return key.authenticateOwner(password);
		} else {
			return true;
		}
	}
	
	
	ObjectStore getWriter() {
		return writer;
	}
	
	
	public boolean hasCollection() throws PDFException {
		if (getCatalog().getRaw("Collection") != null) { //$NON-NLS-1$
			return true;
		}

		return false;
	}

	public void convertDocumentDefault(DataSource newDoc) {
		this.source = newDoc;
	}

	public void importTextFile(String a_fileName, PageSettings settings) throws PDFException, IOException {
		File f = new File(a_fileName);
		if (!f.exists()) {
			throw new PDFException("File not found: " + a_fileName); //$NON-NLS-1$
		}

		FileInputStream fin = null;
		try {
			fin = new FileInputStream(f);
			importText(fin, settings);
		} finally {
			if (fin != null)
				fin.close();
		}
	}

	public void importText(InputStream in, PageSettings settings) throws PDFException {
		try {
			Font font = settings.getFont();

			PdfPage page = null;
			Graphics2D g = null;
			FontMetrics metrics = null;
			float y = (float) settings.getMarginTop();
			Character pageBreak = settings.getPageBreakCharacter();

			BufferedImage background = null;
			AffineTransform at = null;

			if (settings.useBackground() && settings.getBackgroundFile() != null && settings.getBackgroundFile().trim().length() > 0) {
				File f = new File(settings.getBackgroundFile());
				if (!f.exists())
					throw new PDFException("Background file missing: " + f.getName());

				background = ImageIO.read(f);
				// The background is scaled to fill the page: a 1224-pixel-wide image on a 612-wide
				// page is drawn at half scale.
				at = AffineTransform.getScaleInstance(settings.getPageWidth() / background.getWidth(), settings.getPageHeight() / background.getHeight());
			}

			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String line = reader.readLine();
			while (line != null) {
				if (page == null) {
					page = addBlankPage(settings.getPageWidth(), settings.getPageHeight());
					g = page.createGraphics();
					g.setFont(font);
					metrics = g.getFontMetrics();
					y = (float) settings.getMarginTop();

					if (background != null)
						g.drawImage(background, at, null);
				}

				boolean handlePageBreak = false;
				String remainingLine = null;
				// Text after the page-break character is carried to a new page. Only the first
				// occurrence is split per pass; the rest are handled when the remainder is
				// processed.
				if (pageBreak != null && line.indexOf(pageBreak.charValue()) != -1) {
					handlePageBreak = true;
					remainingLine = line.substring(line.indexOf(pageBreak.charValue()) + 1);
					line = line.substring(0, line.indexOf(pageBreak.charValue()));
				}

				if (line.trim().length() > 0) {
					AttributedString output = new AttributedString(line);
					output.addAttribute(TextAttribute.FONT, font, 0, line.length());
					LineBreakMeasurer breaker = new LineBreakMeasurer(output.getIterator(), g.getFontRenderContext());

					// Lines wrap to the page width less both margins: a 612-wide page with 72 on
					// each side gives 468.
					float wrappingWidth = (float) (settings.getPageWidth() - (settings.getMarginLeft() + settings.getMarginRight()));
					int start = 0;
					while (start < line.length()) {
						start = breaker.nextOffset(wrappingWidth);

						g.drawString(line.substring(breaker.getPosition(), start), (float) settings.getMarginLeft(), y);
						breaker.setPosition(start);

						y += metrics.getHeight();

						// A new page starts once the next baseline would reach the bottom margin.
						if (y >= settings.getPageHeight() - settings.getMarginBottom()) {
							page = addBlankPage(settings.getPageWidth(), settings.getPageHeight());
							g = page.createGraphics();
							g.setFont(font);
							metrics = g.getFontMetrics();
							y = (float) settings.getMarginTop();

							if (background != null)
								g.drawImage(background, at, null);
						}
					}
				}

				if (handlePageBreak) {
					line = remainingLine;

					page = addBlankPage(settings.getPageWidth(), settings.getPageHeight());
					g = page.createGraphics();
					g.setFont(font);
					metrics = g.getFontMetrics();
					y = (float) settings.getMarginTop();

					if (background != null)
						g.drawImage(background, at, null);
				} else {
					y += metrics.getHeight();

					if (y >= settings.getPageHeight() - settings.getMarginBottom()) {
						// The next page is created lazily, only if another line follows.
						page = null; // Create a new page if necessary
					}

					line = reader.readLine();
				}
			}

			// An empty input still produces one page.
			if (page == null) {
				page = addBlankPage(settings.getPageWidth(), settings.getPageHeight());
				g = page.createGraphics();

				if (background != null)
					g.drawImage(background, at, null);
			}

			reader.close();
		} catch (PDFException ex) {
			// Both exception types are rewrapped with a common message prefix.
			throw new PDFException("Error converting text to PDF: " + ex.getMessage()); //$NON-NLS-1$
		} catch (IOException ex) {
			throw new PDFException("Error converting text to PDF: " + ex.getMessage()); //$NON-NLS-1$
		}
	}
	
	/**
	 * Resets the cache of the document writer.
	 */
	public void resetCache() {
		writer.getCache().clear();
	}
}
