package com.solvalio.pdf.document;

import com.solvalio.bookmarks.BookmarkNode;
import com.solvalio.pdf.Bookmark;
import com.solvalio.pdf.DocumentInfo;
import com.solvalio.mb.document.DocumentInfoImpl;
import com.solvalio.pdf.DocumentViewPrefs;
import com.solvalio.pdf.IDocumentListener;
import com.solvalio.pdf.IEmbeddedFile;
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.IWatermark;
import com.solvalio.pdf.JavaScriptSettings;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.PrintListener;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.TextPosition;
import com.solvalio.pdf.dialogs.OptionalContentLayer;
import com.solvalio.pdf.support.PrintServiceHelper;
import com.solvalio.pdf.support.PermissionChecker;
import com.solvalio.pdf.support.PageLabels;
import com.solvalio.pdf.support.Converters;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdf.markup.factory.DefaultAnnotationFactory;
import com.solvalio.pdf.markup.actions.ActionConverter;
import com.solvalio.pdf.annotations.AnnotationFactory;
import com.solvalio.pdf.acroform.model.AcroFormImpl;
import com.solvalio.pdf.acroform.model.FormFieldImpl;
import com.solvalio.pdf.acroform.FormField;
import com.solvalio.pdf.acroform.IAcroForm;
import com.solvalio.pdf.encryption.EncryptionHandler;
import com.solvalio.pdf.parser.SignatureVerifier;
import com.solvalio.pdf.parser.CrossRef;
import com.solvalio.pdf.permissions.UsageRights;
import com.solvalio.pdf.permissions.DocMDPPermissions;
import com.solvalio.pdf.permissions.ContextPermissions;
import com.solvalio.pdf.permissions.PermissionSet;
import com.solvalio.pdf.permissions.EncryptionPermissions;
import com.solvalio.pdf.javascript.IJavaScriptListener;
import com.solvalio.pdf.javascript.JavaScriptEngine;
import com.solvalio.pdf.actions.JavaScriptAction;
import com.solvalio.pdf.actions.Action;
import com.solvalio.pdf.actions.GoToAction;
import com.solvalio.document.Destination;
import com.solvalio.pdf.action.ActionMap;
import com.solvalio.pdf.runtime.OperationGuard;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.api.IDocument;
import com.solvalio.pdf.api.IPage;
import com.solvalio.pdf.content.impl.DocumentContextImpl;
import com.solvalio.pdf.font.LayerManager;
import com.solvalio.pdf.content.DocumentContext;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.pdf.source.PDFSource;
import com.solvalio.pdf.source.FileSource;
import com.solvalio.pdf.source.StreamSource;
import com.solvalio.pdf.source.SourceStream;
import com.solvalio.util.Debug;
import com.solvalio.logging.Logger;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.print.attribute.PrintRequestAttributeSet;

/**
 * AcroFormHost
 * 
 * Base class for PDF documents. It reads the cross-reference table and holds
 * the pages, action listeners, permissions, bookmarks, AcroForm and other
 * document data.
 */

public abstract class AcroFormHost implements IDocument {
	// Compared with the license code; demo mode applies unless they match.
	private int demoPageIndex = -1;

	// Number of text is divided by 5 to get demo text position
	private static final int DEMO_DIVISOR = 5;

	// Minimum spacing between DEMO page text
	private static final int MIN_DEMO_SPACING = 6;

	/** The pages of the document */
	protected Vector<IPage> pageList = new Vector<IPage>();

	/** The portfolio object */
	protected Portfolio portfolio = null;

	/** The embedded files of the document */
	protected EmbeddedFiles embeddedFiles;

	/** The input source to the PDF */
	protected PDFSource source;

	/** The printing settings object */
	private PrintSettings printSettings = new PrintSettings(true, true, false,
			true);

	/** The Outlines (Table of Contents) of the document */
	protected Bookmark outlines;

	/** The AcroForm object */
	protected AcroFormImpl acroForm;

	/** The page mode & layout from the catalog */
	protected String pageMode = null, pageLayout = null;

	/** The OpenAction object, when there is one */
	protected Action openAction;

	/** The CrossRef table */
	protected CrossRef crossRef;

	/** The trailer dictionary */
	protected PdfDictionary trailer;

	/** The named Destinations in the document, when they exist. */
	protected NamedDestinations namedDests;

	/** The structure tree for Accessibility */
	protected StructureTree structure;

	/** Document JavaScripts */
	protected DocumentScripts docScripts;

	/**
	 * a vector of PrintListeners. They will be notified whenever a page is
	 * printed
	 */
	private Vector<PrintListener> printListeners = new Vector<PrintListener>();

	/**
	 * Vector of javascript listeners to be updated when the javascript engine
	 * is enabled/disabled
	 */
	private Vector<IJavaScriptListener> jsListeners = new Vector<IJavaScriptListener>();

	/** Document information (selected items from the catalog) */
	protected DocumentInfo docInfo;
	
	protected DocumentViewPrefs viewPrefs;

	/** The document content context */
	private DocumentContextImpl context;

	/** Annotation factory to create custom annotations and appearance streams */
	private DefaultAnnotationFactory annotationFactory;

	/** The watermark to apply to the document */
	private IWatermark watermark = null;

	/** JavaScript engine, if one exists */
	private JavaScriptEngine jsEngine = null;

	/** The action map to use for this document */
	private ActionMap actionMap;

	/** Flags whether javascript is being used in the document */
	private boolean jsActive;

	/** Flags whether or not field events should run */
	private boolean fieldEventsEnabled = true;

	/** Document security permissions for digital signatures */
	protected DocMDPPermissions docMdpPerms;

	/** Reader / document usage rights */
	protected UsageRights urPerms;

	/** Page Labels */
	protected PageLabels pageLabels;

	/**
	 * Constructs and sets a source.
	 * 
	 * @param source
	 *            the source to the PDF document
	 * @throws PDFException
	 */
	protected AcroFormHost(PDFSource source) throws PDFException {
		this.source = source;

		// No cross-reference has been loaded here, so registerJsScripts can only find scripts that
		// subclasses already supplied.
		if (JavaScriptSettings.shouldEnableJS(this) && hasRhino()) {
			setJavaScriptEnabled(true);
			registerJsScripts();
		}
	}

	/**
	 * Construct the document from the source and parse its contents.
	 * 
	 * @param source
	 *            the source to the PDF document
	 * @param pwhandler The object that will handle password module needs.
	 * @throws PDFException
	 */
	protected AcroFormHost(PDFSource source, IPassword pwhandler)
			throws PDFException {
		// Unlike the single-argument constructor, this one parses the whole document. A JavaScript
		// engine may already exist when registerJsScripts runs, because loadCrossRef can enable
		// it.
		this.source = source;

		try {
			loadCrossRef(createCrossRef(source, pwhandler));
		} catch (IOException e) {
			throw new PDFException("Error reading input stream: "
					+ e.getMessage());
		}

		// If we have dynamic XFA, then we alert the user.
		if (OperationGuard.rejectsDynamicXFA() && getAcroForm() != null && getAcroForm().isDynamicXFA()) {
			throw new PDFException(Messages.bundle.getString("DynamicXFAWarning")); //$NON-NLS-1$
		}

		// Register scripts after the document is loaded.
		registerJsScripts();
	}

	/**
	 * Enables / disables JavaScript for this context.
	 * 
	 * <p>
	 * To enable using the default state for the host application use
	 * enableJavaScriptIfAllowed()
	 * </p>
	 * 
	 * @param enabled
	 *            true to enable, false to disable.
	 */
	public void setJavaScriptEnabled(boolean enabled) {
		// Disabling drops the engine. Enabling keeps an existing engine, and without Rhino the
		// engine stays null. In both cases listeners receive the requested value, not whether an
		// engine now exists.
		if (!enabled) {
			jsEngine = null;
		} else if (jsEngine == null && hasRhino()) {
			jsEngine = new JavaScriptEngine(this);
		}

		// Notify potential listeners about the change
		for (IJavaScriptListener lst : jsListeners)
			lst.javaScriptEnabled(enabled);
	}

	/**
	 * Enables JavaScript when the JavaScript settings allow it for this
	 * document and Rhino is available.
	 * 
	 * @throws PDFException 
	 */
	public void enableJavaScriptIfAllowed() throws PDFException {
		if (JavaScriptSettings.shouldEnableJS(this) && hasRhino()) {
			this.setJavaScriptEnabled(true);
			registerJsScripts();
		}
	}

	/**
	 * Verifies if the Rhino jar is present in the classpath.
	 */
	private boolean hasRhino() {
		boolean rhinoFound = false;
		try {
			// Check if class is present
			if (Class.forName("org.mozilla.javascript.RhinoException") != null) //$NON-NLS-1$
				// No Rhino error, so we found the library.
				rhinoFound = true;
		} catch (ClassNotFoundException e) {
			Logger.log("Rhino not found"); //$NON-NLS-1$
		}

		return rhinoFound;
	}

	/**
	 * Add an IDocumentListener
	 */
	@Override
	public void addDocumentListener(IDocumentListener listener) {
		// do nothing
	}

	@Override
	public IAcroForm getAcroForm() {
		return acroForm;
	}

	public AnnotationFactory getAnnotationFactory() {
		// Created on first request and reused afterwards.
		if (annotationFactory == null)
			annotationFactory = new DefaultAnnotationFactory(this);

		return annotationFactory;
	}

	/**
	 * Get the document information object
	 */
	@Override
	public DocumentInfo getDocumentInfo() {
		return docInfo;
	}

	@Override
	public DocumentViewPrefs getDocumentViewPrefs() {
		return viewPrefs;
	}

	/**
	 * readDocInfo creates a new DocumentInfo instance from a PDF file without
	 * loading the whole document.
	 * 
	 * @param input
	 *            File input for the PDF to read
	 * @param pwhandler
	 *            The object that will handle password module needs.
	 * @return DocumentInfo. The DocumentInfo class describes the version and
	 *         various basic properties of the PDF document.
	 * @throws PDFException
	 */
	static public DocumentInfo readDocInfo(InputStream input, IPassword pwhandler)
			throws PDFException {
		try {
			PdfDictionary catalog0, pageroot, info;
			int pagecount;

			// Only the trailer, the root and the page root are read, and no page objects are
			// built. The count comes from the page root's /Count entry.
			CrossRef cross = new CrossRef(new StreamSource(input), pwhandler);
			PdfDictionary trailer = cross.getTrailer();

			// Get the document properties
			catalog0 = (PdfDictionary) trailer.get("Root"); //$NON-NLS-1$
			pageroot = (PdfDictionary) catalog0.get("Pages"); //$NON-NLS-1$
			info = (PdfDictionary) trailer.get("Info"); //$NON-NLS-1$
			pagecount = Converters.toInt(pageroot.get("Count")); //$NON-NLS-1$

			return new DocumentInfoImpl(pagecount, info, catalog0);
		} catch (IOException ioe) {
			throw new PDFException("Error reading PDF document."); //$NON-NLS-1$
		}
	}

	/**
	 * Returns the encapsulated embedded files.
	 * 
	 * @return the embedded file streams, or null if the embedded files were
	 *         not loaded.
	 */
	@Override
	public Vector<IEmbeddedFile> getEmbeddedFiles() {
		// Null when no embedded files were loaded, which differs from an empty vector.
		return embeddedFiles == null ? null : embeddedFiles.getFiles();
	}

	/**
	 * Returns a file for the actual source, if one can be used.
	 * 
	 * @return the file of the source, or null if the source is not a file
	 *         source.
	 */
	public File getFileFromSource() {
		// Only file-backed sources have a file. Stream sources give null.
		return (source instanceof FileSource) ? ((FileSource) source).getFile() : null;
	}

	/**
	 * Returns the second entry of the trailer /ID array as a string, or null
	 * if there is none.
	 */
	@Override
	public String getSecondIdString() {
		try {
			PdfObject id = trailer.get("ID"); //$NON-NLS-1$
			if (id == null || !(id instanceof PdfArray))
				return null;
			PdfArray idarr = (PdfArray) id;
			// At least two entries are needed before the second /ID entry exists. A non-string
			// second entry is treated as absent.
			if (idarr.size() <= 1 || idarr.get(1) == null
					|| !(idarr.get(1) instanceof PdfString))
				return null;
			return ((PdfString) idarr.get(1)).getText(false);
		} catch (PDFException e) {
			return null;
		}
	}

	public PdfString getSecondId() {
		try {
			PdfObject id = trailer.get("ID"); //$NON-NLS-1$
			if (id == null || !(id instanceof PdfArray))
				return null;
			PdfArray idarr = (PdfArray) id;
			if (idarr.size() <= 1 || idarr.get(1) == null
					|| !(idarr.get(1) instanceof PdfString))
				return null;
			return (PdfString) idarr.get(1);
		} catch (PDFException e) {
			return null;
		}
	}

	/**
	 * Returns the first entry of the trailer /ID array as a string, or null
	 * if there is none.
	 */
	@Override
	public String getFirstIdString() {
		try {
			PdfObject id = trailer.get("ID"); //$NON-NLS-1$
			if (id == null || !(id instanceof PdfArray))
				return null;
			PdfArray idarr = (PdfArray) id;
			// An empty /ID array, or a non-string first entry, gives null.
			if (idarr.size() <= 0 || idarr.get(0) == null
					|| !(idarr.get(0) instanceof PdfString))
				return null;
			return ((PdfString) idarr.get(0)).getText(false);
		} catch (PDFException e) {
			return null;
		}
	}

	public PdfString getFirstId() {
		try {
			PdfObject id = trailer.get("ID"); //$NON-NLS-1$
			if (id == null || !(id instanceof PdfArray))
				return null;
			PdfArray idarr = (PdfArray) id;
			if (idarr.size() <= 0 || idarr.get(0) == null
					|| !(idarr.get(0) instanceof PdfString))
				return null;
			return (PdfString) idarr.get(0);
		} catch (PDFException e) {
			return null;
		}
	}

	/**
	 * Return action from OpenAction entry in catalog
	 * 
	 * @return PDFAction OpenAction
	 */
	@Override
	public Action getOpenAction() {
		return openAction;
	}

	/**
	 * Returns the page at the given index.
	 * 
	 * @param i
	 *            The index of the page in this document to return
	 * @return the page
	 */
	@Override
	public IPage getPage(int i) {
		return pageList.get(i);
	}

	@Override
	public Layer getLayer(int i) {
		return ((DocumentContextImpl) getDocumentContext()).getLayerManager().getLayer(i);
	}

	@Override
	public int getLayerCount() {
		return ((DocumentContextImpl) getDocumentContext()).getLayerManager().getLayerCount();
	}

	public Collection<Layer> getLayers() {
		return ((DocumentContextImpl) getDocumentContext()).getLayerManager().getLayers();
	}

	/**
	 * Returns all the text positions on a page.
	 * 
	 * @param pagenum
	 *            The page number to get text positions from
	 * @return Vector of TextPosition objects.
	 * @throws PDFException
	 */
	public Vector<TextPosition> getPositions(int pagenum) throws PDFException {
		Vector<TextPosition> textvect;
		AffineTransform pagetransform;
		TextPosition tp;

		textvect = ((BasePage) getPage(pagenum)).getTextPositions();
		pagetransform = ((BasePage) getPage(pagenum)).getPageTransform();

		// If we're in demo mode, then grab four characters
		// from the positions vector and render them "DEMO"
		if (isDemoMode() && textvect != null) {
			// Slots are offset / 2 + k * offset for k = 0..4. For 100 positions the offset is 20,
			// giving indices 10, 30, 50, 70 and 90. For 12 positions the offset is clamped to 6,
			// giving indices 3 and 9, and later slots fall past the end and are skipped.
			int offset = Math.max(textvect.size() / DEMO_DIVISOR,
					MIN_DEMO_SPACING);
			for (int k = 0; k < DEMO_DIVISOR; k++) {
				if ((offset / 2 + k * offset) < textvect.size()) {
					// First use the existing position to get the text block
					tp = textvect.get(offset / 2 + k * offset);

					// Then re-use the block, replacing 4 chars with 'DEMO'
					// We'll use the original string and replace 4 consecutive
					// chars with the string.
					String orig = tp.getText();
					StringBuffer demostr = new StringBuffer(orig);

					// Use an arbitrary location within the string to put the
					// demo text
					int replind = (int) (Math.random() * orig.length());
					demostr.replace(replind, replind + 4, "DEMO"); //$NON-NLS-1$
					TextPosition demotp = new TextPosition(demostr.toString(),
							tp.getPDFSelectionShape(), tp.getAngle(),
							pagetransform, pagenum + 1,
							tp.getPDFQuadrilaterals());
					textvect.set(offset / 2 + k * offset, demotp);
				}
			}
		}

		return textvect;
	}

	/**
	 * Returns the zoom mode of the open action.
	 * 
	 * @return "Fit", "FitH", "FitV", the zoom percentage as a string, or null.
	 */
	@Override
	public String getOpenZoom() {
		if (getOpenAction() instanceof GoToAction) {
			GoToAction oa = (GoToAction) getOpenAction();
			int type = oa.getFitType();

			if (type == 1)
				return "Fit"; //$NON-NLS-1$
			else if (type == 2)
				return "FitH"; //$NON-NLS-1$
			else if (type == 3)
				return "FitV"; //$NON-NLS-1$
			else if (type == 0)
				return null;
			else if (type == 4)
				return Double.toString(oa.getZoom() * 100.);
		}

		return null;
	}

	@Override
	public Pageable getPageable(PrinterJob pj) {
		return new PrintPageable(pj, this);
	}

	@Override
	public int getPageCount() {
		return pageList.size();
	}

	@Override
	public String getPageLayout() {
		return pageLayout;
	}

	@Override
	public String getPageMode() {
		return pageMode;
	}

	@Override
	public PDFSource getSource() {
		return source;
	}

	@Override
	public PrintSettings getPrintSettings() {
		return printSettings;
	}

	public DocumentContext getDocumentContext() {
		// Created lazily on first use and then kept for the life of the document.
		return context == null ? (context = new DocumentContextImpl(this, crossRef))
				: context;
	}

	@Override
	public Bookmark getRootBookmark() {
		return outlines;
	}

	/**
	 * Returns the Text in the Document
	 * 
	 * @return The text of the whole document
	 * @throws PDFException
	 */
	@Override
	public String getText() throws PDFException {
		// Extraction permission is checked once up front, and again by every getTextForPage call.
		PermissionChecker.checkTextExtraction(this);
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < getPageCount(); i++) {
			buffer.append(getTextForPage(i));
			// Pages are separated by a line separator, and none is added after the last page.
			if (i != getPageCount() - 1)
				buffer.append(ColorUtil.LINE_SEPARATOR);
		}

		return buffer.toString();
	}

	/**
	 * Only Returns the Text from the provided page
	 * 
	 * @param pageIndex
	 *            The page number of the page to get text of.
	 * @return The text of the page
	 * @throws PDFException
	 */
	@Override
	public String getTextForPage(int pageIndex) throws PDFException {
		PermissionChecker.checkTextExtraction(this);
		String pageText;

		pageText = ((BasePage) getPage(pageIndex)).getText();

		// If we're in demo mode, then replace some of the words with "DEMO"
		if (isDemoMode() && pageText != null) {
			// First we'll tokenize the delimeters for the words so we don't
			// replace the wrong text.
			String delims = " ,/\";\n><():?&'"; //$NON-NLS-1$
			StringTokenizer token = new StringTokenizer(pageText, delims, true);
			StringBuffer buffer = new StringBuffer();
			int currIndex = 1;
			// Half of the spacing is used so that the first replacement falls mid-way into the
			// first interval. The spacing never drops below MIN_DEMO_SPACING / 2 = 3 tokens, even
			// on short pages.
			int offset = Math.max(token.countTokens() / DEMO_DIVISOR,
					MIN_DEMO_SPACING) / 2;
			while (token.hasMoreTokens()) {
				String next = token.nextToken();
				// Delimiters come back as tokens of their own, so only word tokens can be
				// replaced. When the counter reaches the target slot on a delimiter it does not
				// advance, and the next word is replaced instead. With 100 tokens the offset is
				// max(20, 6) / 2 = 10, so a word is replaced whenever currIndex % 20 == 10.
				if (delims.indexOf(next) == -1
						&& currIndex % (2 * offset) == offset) {
					buffer.append("DEMO"); //$NON-NLS-1$
					currIndex++;
				} else {
					buffer.append(next);
					currIndex += (currIndex % (2 * offset) == offset) ? 0
							: 1;
				}
			}

			pageText = buffer.toString();
		}

		return pageText;
	}

	/**
	 * Returns the words of a page, split at delimiters.
	 * 
	 * @param pageIndex
	 *            A single page to return the words for
	 * @return a vector of words that were parsed out
	 * @throws PDFException
	 */
	public Vector<String> getWords(int pageIndex) throws PDFException {

		PermissionChecker.checkTextExtraction(this);
		String s;
		Vector<String> v;

		s = getPageText(pageIndex);
		v = ColorUtil.splitWords(s);

		if (isDemoMode() && v != null) {
			// DEMO Div is 5
			int repl = Math.max(v.size() / DEMO_DIVISOR, MIN_DEMO_SPACING);
			for (int i = 0; i < DEMO_DIVISOR; i++) {
				if ((repl / 2 + i * repl) < v.size())
					// put in "DEMO" word into the vector of words
					v.set(repl / 2 + i * repl, "Demo"); //$NON-NLS-1$
			}
		}

		return v;
	}

	/**
	 * Returns vector of words and their respective positions on the document.
	 * 
	 * @return a vector of words and their respective positions one the document
	 * @throws PDFException
	 */
	public Vector<TextPosition> getWordPositions(int pageIndex)
			throws PDFException {
		return getPositionsWithDelims(pageIndex, " ,/;\n><():?&.@*\t"); //$NON-NLS-1$
	}

	/**
	 * Return a vector of text positions using a custom delimiter
	 * 
	 * @param pageno
	 *            the 0-based page index
	 * @param delims
	 *            the delimiters that break the text into words
	 * @throws PDFException
	 */
	public Vector<TextPosition> getPositionsWithDelims(int pageno, String delims)
			throws PDFException {
		Vector<TextPosition> positionsArray = getTextPositionsFor(pageno,
				delims);
		AffineTransform pagetransform = ((BasePage) getPage(pageno))
				.getPageTransform();

		// If we're in demo mode, then replace some of the words with "DEMO"
		if (isDemoMode() && positionsArray != null) {
			// One word in every 5. (Added MIN_DEMO_SPACING anyway just to make
			// sure a smaller file doesn't
			// have 'DEMO' words laid out right on top of each other.)
			int offset = Math.max(positionsArray.size() / DEMO_DIVISOR,
					MIN_DEMO_SPACING);
			for (int k = 0; k < DEMO_DIVISOR; k++) {
				if ((offset / 2 + k * offset) < positionsArray.size()) {
					// First use the existing position to get the text block
					TextPosition tp = positionsArray.get(offset / 2 + k
							* offset);

					// Then re-use the block, replacing its string with 'DEMO'
					TextPosition demotp = new TextPosition("DEMO", tp.getPDFSelectionShape(), tp.getAngle(), pagetransform, pageno+1, tp.getPDFQuadrilaterals());
					positionsArray.set(offset / 2 + k * offset, demotp);
				}
			}
		}
		return positionsArray;
	}

	/**
	 * The printable method.
	 * 
	 * @param g
	 *            The graphics context used for printing
	 * @param pageformat
	 *            The page format for the page being printed
	 * @param pageIndex
	 *            The index of the page being printed within the page list
	 * @return Will return either PAGE_EXISTS or NO_SUCH_PAGE, per the
	 *         Printable interface
	 * @throws java.awt.print.PrinterException
	 */
	@Override
	@SuppressWarnings("nls")
	public int print(Graphics g, PageFormat pageformat, int pageIndex)
			throws PrinterException {

		// Permission is checked before the page index, so a denied document throws even for a page
		// that does not exist.
		if (!getPermissions().isPrintAllowed(true))
			throw new PrinterException(PermissionChecker.denialMessage(Messages.bundle.getString("Printing")));

		// Get the printable region
		if (pageIndex < getPageCount()) {

			// Listeners are told about each page before it is rendered.
			for (int l = 0; l < printListeners.size(); l++)
				printListeners.get(l).pagePrinting(this, pageIndex);

			OperationGuard.begin();

			IPage pP = getPage(pageIndex);

			// Render the page graphics
			pP.printPage((Graphics2D) g, pageformat, printSettings);

			OperationGuard
					.end("Error printing page "
							+ (pageIndex + 1));

			return Printable.PAGE_EXISTS;
		} else
			return Printable.NO_SUCH_PAGE;
	}

	/**
	 * Print the entire document.
	 * 
	 * @param printSettings
	 *            The printing settings for this request; may be null, in which
	 *            case the current print settings are used.
	 * @throws PDFPermissionException
	 *             if the user doesn't have permission to print
	 * @throws java.awt.print.PrinterException
	 *             if the printing operation fails.
	 */
	@Override
	public void printDocument(PrintSettings printSettings)
			throws PDFPermissionException, PrinterException {

		// Make sure we've got permission...
		PermissionChecker.checkPrinting(this);

		// The settings replace the document's own, so later prints and getPrintSettings() see them
		// too.
		if (printSettings != null)
			this.printSettings = printSettings;

		PrinterJob pj = PrinterJob.getPrinterJob();

		// Set the job name
		if (!Converters.isEmpty((Object) getSource().getName()))
			pj.setJobName(getSource().getName());

		PrintPageable ppa = new PrintPageable(pj, this);
		pj.setPageable(ppa);

		// Cancelling the dialog returns without printing, but any settings passed in have already
		// replaced the document's print settings.
		if (!pj.printDialog())
			return;
		pj.print(); // Start printing
	}

	/**
	 * Print the entire document without showing a print dialog.
	 * 
	 * @param s
	 *            The print service for this request, may be null to print to the
	 *            default printer
	 * @param fs
	 *            The printing settings for this request; may be null, in which
	 *            case the current print settings are used.
	 * @param ras
	 *            The attribute set for this request; may be null
	 * @throws PDFPermissionException
	 *             if the user doesn't have permission to print
	 * @throws java.awt.print.PrinterException
	 *             if the printing operation fails.
	 */
	public void printWithService(String s, PrintSettings fs,
			PrintRequestAttributeSet ras) throws PDFPermissionException,
			PrinterException {
		// Make sure we've got permission...
		PermissionChecker.checkPrinting(this);

		if (fs != null)
			this.printSettings = fs;

		PrinterJob pj = PrinterJob.getPrinterJob();
		if (s != null) {
			try {
				PrintServiceHelper.setPrintService(pj, s);
			} catch (PrinterException e) {
				// Catch security PrinterException and throw again
				throw e;
			} catch (Throwable e) {
				throw new PrinterException("Java 1.4.2 is needed to use this method."); //$NON-NLS-1$
			}
		}

		PrintPageable ppa = new PrintPageable(pj, this);
		pj.setPageable(ppa);
		// Without an attribute set, the job prints with its defaults and no dialog.
		if (ras == null)
			pj.print(); // Start printing
		else
			pj.print(ras);
	}

	/**
	 * Remove an IDocumentListener
	 */
	@Override
	public void removeDocumentListener(IDocumentListener listener) {
		// do nothing
	}

	/**
	 * Set the print settings for the document.
	 */
	@Override
	public void setPrintSettings(PrintSettings ps) {
		printSettings = ps;
	}

	/**
	 * This function creates the pages from the PDF document; It also creates
	 * the outlines, form, permissions, and the other objects from the catalog
	 * and dictionary.
	 * 
	 * @param ptree
	 *            The CrossRef containing the document objects' information.
	 * @throws PDFException
	 */
	protected void loadCrossRef(CrossRef ptree) throws PDFException {
		// crossRef must be assigned before anything calls getDocumentContext(). The context is
		// created once, with whatever crossRef holds at that moment, and then cached.
		crossRef = ptree;
		// Get the trailer dictionary
		trailer = crossRef.getTrailer();
		if (trailer == null)
			throw new PDFException("Unable to parse document");

		// Get the Root dictionary
		PdfDictionary catalog = (PdfDictionary) trailer.get("Root");
		if (catalog == null)
			throw new PDFException("Missing root catalog.");

		// Read the collection.
		if (catalog.get("Collection") instanceof PdfDictionary)
			portfolio = new Portfolio(
					(PdfDictionary) catalog.get("Collection"));

		// Get the Embedded files from the Root object
		embeddedFiles = new EmbeddedFiles(catalog);
		// Load the optional content layers
		((DocumentContextImpl) getDocumentContext()).getLayerManager().readLayers(catalog);

		// Load the page mode and layout
		loadPageModeLayout(catalog);

		// Named destinations must be set before the open action, AcroForm and outlines are read,
		// because all three resolve destinations through namedDests. acroForm is still null here,
		// so the forwarding in setNamedDests has no effect during loading.
		setNamedDests(new NamedDestinations(catalog, this));

		// Load the structure tree if one exists
		structure = new StructureTree(catalog);

		// Load the pages
		loadPages(catalog);

		// Load the first loaded action
		openAction = loadOpenAction(catalog);

		// Get document JavaScripts
		docScripts = loadDocScripts(catalog);
		
		// Load the actionMap.
		actionMap = ActionConverter.readActionMap((PdfDictionary) catalog.get("AA"), this, getNamedDests(), ((DocumentContextImpl) getDocumentContext()).getLayerManager());
				
		// Flag JavaScript as active if we have open action js or at least one
		// document level script.
		if (findOpenActionJs() != null
				|| (docScripts != null && docScripts.getScripts() != null && docScripts.getScripts().size() > 0))
			setJavaScriptActive(true);

		// Load the AcroForm
		acroForm = createAcroForm(crossRef, catalog, namedDests);

		// Load the Outlines (TOC) and model
		outlines = createOutlines(catalog, ((DocumentContextImpl) getDocumentContext()).getLayerManager(),
				shouldLoadOutlinesLazily());

		// Outlines with JavaScript also need javascript
		if (ActionConverter.containsJavaScript((BookmarkNode) outlines))
			setJavaScriptActive(true);
		
		// Load the doc info
		docInfo = createDocInfo(catalog);
		
		// Load the doc view
		viewPrefs = createViewPrefs(catalog);

		// Read any permissions
		loadPermissions(catalog);

		// Verify digital signatures
		updateSignatures();
		
		PdfObject obj = catalog.get("PageLabels");
		if (obj instanceof PdfDictionary) {
			try {
				pageLabels = new PageLabels((PdfDictionary) obj, getPageCount());
			} catch (PDFException e) {
				Logger.logException(e);
			}
		}
		// Cleared last, so the document is reported as unchanged once loading finishes.
		crossRef.setChanged(false);
	}
	
	/**
	 * Iterate over all the pages in the document and create page instances for
	 * each object in the page tree.
	 * 
	 * @param catalog
	 *            The document catalog.
	 * @throws PDFException
	 */
	private void loadPages(PdfDictionary catalog) throws PDFException {
		// Load the PageRoot
		PdfDictionary pageroot = (PdfDictionary) catalog.get("Pages"); //$NON-NLS-1$
		if (pageroot == null)
			throw new PDFException("Missing Pages entry in file catalog.");

		// Get the kids array
		PdfArray kids = (PdfArray) pageroot.get("Kids"); //$NON-NLS-1$

		// If not available, we're probably dealing with a 1-page document
		if (kids != null) {
			// Each nesting level of the page tree gets its own walker, linked to its parent's
			// walker. Without /Kids, the page root itself is taken as the single page.
			loadKids(pageroot, kids,
					new PageWalker(), (DocumentContextImpl) getDocumentContext());
		} else {
			// Create one page
			pageList.add(createPage(this, 
					new PageWalker(), pageroot, pageList.size()));
		}
	}
	
	/**
	 * Recursively process an array of "kid" pages.
	 * 
	 * @throws PDFException 
	 */
	private void loadKids(PdfDictionary pageroot, PdfArray kids,
			PageWalker parentWalker, DocumentContextImpl docContext) throws PDFException {
		// Create a page walker based on the current parent node
		PageWalker walker = new PageWalker(pageroot,
				parentWalker, docContext);
		
		for (int i = 0; i < kids.size(); i++) {
			PdfObject obj = kids.get(i);
			// Entries that are not dictionaries are skipped. A node with a /Kids array is treated
			// as an intermediate node, and any other node as a page. Page indexes come from
			// pageList.size(), so they follow depth-first tree order.
			if (obj instanceof PdfDictionary) {
				// Process the kids of this kids element
				PdfDictionary thepage = (PdfDictionary) obj;
				PdfObject newkids = (PdfObject) thepage.get("Kids"); //$NON-NLS-1$
				if (newkids != null && newkids instanceof PdfArray) {
					loadKids(thepage,
							(PdfArray) newkids, walker, docContext);
				} else {
					// The index passed equals the position the page will take in pageList.
					pageList.add(createPage(this, walker,
							thepage, pageList.size()));
				}
			}
		}
	}

	/**
	 * Subclasses can override to load outlines lazily.
	 */
	protected boolean shouldLoadOutlinesLazily() {
		return false;
	}
	
	/**
	 * Get the first openAction defined in the doc
	 * @param catalog
	 * @throws PDFException
	 */
	private Action loadOpenAction(PdfDictionary catalog) throws PDFException {
		// Get the first action as well
		PdfObject firstA = (PdfObject) catalog.get("OpenAction"); //$NON-NLS-1$
		// A dictionary open action keeps only the first action read from it. An array is resolved
		// as a destination and wrapped in a GoToAction. Any other type gives no open action.
		if (firstA instanceof PdfDictionary) {
			Vector<Action> paA = new Vector<Action>();
			ActionConverter.readActions((PdfDictionary) firstA, paA, namedDests, ((DocumentContextImpl) getDocumentContext()).getLayerManager());
			if (paA.size() == 0)
				return null;
			return paA.get(0);
		} else if (firstA instanceof PdfArray) {
			Destination d = namedDests.toDestination(firstA);
			if (d != null) {
				GoToAction oa = new GoToAction(d.getPage());
				ActionConverter.applyDestination(oa, d);
				return oa;
			}
		}

		return null;
	}
	
	/**
	 * Returns the destination array of the open action, or null if there is
	 * none.
	 */
	protected PdfArray getOpenActionDest(PdfDictionary catalog) throws PDFException {
		PdfObject firstA = (PdfObject) catalog.get("OpenAction"); //$NON-NLS-1$
		if (firstA != null) {
			PdfArray tmpPRArray = null;
			if (firstA instanceof PdfDictionary) {
				// For a dictionary open action, the D entry is taken from the first GoTo in its
				// /Next chain. Only an array destination is returned, and other forms are reported
				// and give null.
				PdfDictionary action = findGoToAction((PdfDictionary) firstA);
				if(action != null) {
					PdfObject firstDest = (PdfObject) action.get("D");
					if (firstDest instanceof PdfArray)
						tmpPRArray = (PdfArray) firstDest;
					else if (firstDest instanceof PdfDictionary)
						System.out.println("Unsupported - 'D' action is dictionary.");
					else 
						System.out.println("Unsupported - 'D' action is invalid object.");
						
				}
			} else if (firstA instanceof PdfArray) {
				tmpPRArray = (PdfArray) firstA;
			}
			return tmpPRArray;
		}
		return null;
    }
	
	protected NamedDestinations getNamedDests() {
		return namedDests;
	}

	protected void setNamedDests(NamedDestinations namedDests) {
		this.namedDests = namedDests;
		// Keeps the form's destination lookup in step when the named destinations are replaced
		// after loading.
		if (getAcroForm() != null
				&& getAcroForm() instanceof AcroFormImpl)
			((AcroFormImpl) getAcroForm())
					.setNamedDestinations(this.namedDests);
	}
	
	/**
	 * Subclasses can override to provide custom implementations of the page class
	 * @param host
	 * @param walker
	 * @param pageroot
	 * @param pageIndex
	 * @throws PDFException
	 */
	protected IPage createPage(AcroFormHost host, 
			PageWalker walker, PdfDictionary pageroot, int pageIndex) throws PDFException {
		return new DocumentPage(host, walker, pageroot, pageIndex);
	}

	/**
	 * Subclasses can override to provide custom implementations of the DocumentInfo class
	 * @param catalog
	 * @throws PDFException 
	 */
	protected DocumentInfo createDocInfo(PdfDictionary catalog) throws PDFException {
		PdfDictionary info = null;
		try {
			info = (PdfDictionary) trailer.get("Info"); //$NON-NLS-1$
		} catch (PDFException e) {
			// nothing
		}

		return new DocumentInfoImpl(pageList.size(), info,
				catalog);
	}
	
	/**
	 * Subclasses can override to provide custom implementations of the DocumentViewPrefs class
	 * @param catalog
	 * @throws PDFException 
	 */
	protected DocumentViewPrefs createViewPrefs(PdfDictionary catalog) throws PDFException {
		PdfDictionary vpNode = null;
		
		PdfObject obj = catalog.get("ViewerPreferences");
		// A /ViewerPreferences entry that is not a dictionary is treated as absent.
		if (obj instanceof PdfDictionary) { 
			vpNode = (PdfDictionary) obj;
		}

		return new ViewPrefsImpl(catalog, vpNode);
	}
	
	/**
	 * Subclasses can override to provide custom implementations of the CrossRef class 
	 * @param source
	 * @param pwhandler
	 * @throws IOException
	 * @throws PDFException
	 */
	protected CrossRef createCrossRef(PDFSource source,
			IPassword pwhandler) throws IOException, PDFException {
		return new CrossRef(source, pwhandler);
	}
	
	/**
	 * Subclasses can override to provide custom implementations of the AcroForm class
	 * @param crossRef
	 * @param catalog
	 * @param namedDests
	 * @throws PDFException
	 */
	protected AcroFormImpl createAcroForm(CrossRef crossRef, PdfDictionary catalog, NamedDestinations namedDests) throws PDFException {
		AcroFormImpl retval = null;
		PdfObject obj = catalog.get("AcroForm");

		if ((obj != null) && (obj instanceof PdfDictionary)) {

			// /NeedsRendering is read from the catalog and defaults to false when it is absent or
			// not a boolean.
			boolean needsRendering = Converters.toBoolean(catalog
					.get("NeedsRendering"), false);

			retval = new AcroFormImpl(this, crossRef, (PdfDictionary) obj,
					namedDests, needsRendering);
		}

		return retval;
	}
	
	/** 
	 * Subclasses can override to provide custom outlines implementations.
	 * @param catalog
	 * @param ocHelper
	 * @param lazyLoad
	 * @throws PDFException
	 */
	protected Bookmark createOutlines(PdfDictionary catalog, LayerManager ocHelper, boolean lazyLoad) throws PDFException {
		PdfObject obj = (PdfObject) catalog.get("Outlines"); //$NON-NLS-1$
		if (obj != null && obj instanceof PdfDictionary) {
			return new BookmarkNode(null, (PdfDictionary) obj, catalog, this, namedDests, ocHelper, lazyLoad);
		}
		
		return null;
	}
	
	/**
	 * Load the page mode and layout
	 * 
	 * @param catalog
	 * @throws PDFException 
	 */
	protected void loadPageModeLayout(PdfDictionary catalog) throws PDFException {
		PdfObject pm = (PdfObject) catalog.get("PageMode"); //$NON-NLS-1$
		if (pm != null && pm instanceof PdfName)
			pageMode = ((PdfName) pm).getName();

		pm = (PdfObject) catalog.get("PageLayout"); //$NON-NLS-1$
		if (pm != null && pm instanceof PdfName)
			pageLayout = ((PdfName) pm).getName();
	}
	
	/**
	 * Verifies the digital signatures of the form, if it has any.
	 * @throws PDFException 
	 */
	public void updateSignatures() throws PDFException {
		if (acroForm != null
				&& acroForm.hasSignatures()) {
			try {
				SourceStream buffer = crossRef.getSourceStream();

				SignatureVerifier digVeri = new SignatureVerifier(buffer);
				AcroFormImpl acro = (AcroFormImpl) getAcroForm();
				acro.verifySignatures(digVeri);
			} catch (IOException e) {
				throw new PDFException("Error reading content during digital signature verification.");
			}
		}
	}
	
	/** 
	 * Searches dictionary for the GoTo action
	 * @throws PDFException 
	 */
	
	private PdfDictionary findGoToAction(PdfDictionary dict) throws PDFException {
		PdfObject o = dict.get("S");
		// Only dictionaries whose /S is a name are followed. The search then goes depth first
		// through /Next, which may be one dictionary or an array, and returns the first GoTo
		// found.
		if(o != null && o instanceof PdfName) {
			if(((PdfName)o).getName().equals("GoTo"))
				return dict;

			PdfObject next = dict.get("Next");
			if(next != null) {
				if(next instanceof PdfDictionary)
					return findGoToAction((PdfDictionary)next);
				else if(next instanceof PdfArray) {
					PdfArray nextArr = (PdfArray)next;
					for(int i = 0; i < nextArr.size(); i++) {
						PdfDictionary action = findGoToAction((PdfDictionary)nextArr.get(i));
						if(action != null)
							return action;
					}
				}
			}
		}
		return null;

	}

	/**
	 * Returns the TextPositions of every word on a page.
	 * 
	 * @param pageno
	 *            The 0-based page index
	 * @param delims The delimiters that will break words into substrings.
	 * @return Vector of TextPosition. The text position objects will contain
	 *         the words on the page and the location where they were rendered.
	 * @throws PDFException
	 */
	private Vector<TextPosition> getTextPositionsFor(int pageno, String delims)
			throws PDFException {
		// The valid range is 0 to getPageCount() - 1. An empty document rejects every index.
		if (pageno < 0 || pageno > getPageCount() - 1)
			throw new PDFException("Invalid Page Number");

		return ((BasePage) getPage(pageno)).getWordPositions(delims);
	}

	/**
	 * Returns the text of the page specified.
	 * 
	 * @param pageno
	 *            The page to retrieve the text from
	 * @return the text on the page
	 * @throws com.solvalio.pdf.PDFException
	 */
	private String getPageText(int pageno) throws PDFException {
        if(pageno < 0 || pageno > getPageCount() - 1)
            throw new PDFException("Invalid Page Number");
        return getPage(pageno).getText();
	}

	@Override
	public void setWatermark(IWatermark mark) {
		watermark = mark;
	}

	@Override
	public IWatermark getWatermark() {
		return watermark;
	}

	public JavaScriptEngine getJsEngine() {
		return jsEngine;
	}

	/**
	 * Goes through and pulls out the JavaScripts and registers them with the
	 * JavaScript engine
	 * 
	 * @throws PDFException
	 */
	@SuppressWarnings("nls")
	private void registerJsScripts() throws PDFException {
		// Without an engine there is nowhere to register scripts, so document and open-action
		// scripts are silently skipped.
		if (jsEngine == null)
			return;

		if (getJavaScriptMap() != null) {
			for (Object obj : getJavaScriptMap().values())
				if (obj instanceof JavaScriptAction)
					jsEngine.registerScript((JavaScriptAction) obj);
		}

		// register open action too if it is js
		if (findOpenActionJs() != null)
			jsEngine.registerScript(findOpenActionJs());
	}

	/**
	 * Loads document JavaScripts
	 * 
	 * @param catalog
	 *            The document Catalog
	 * @throws PDFException
	 */
	private DocumentScripts loadDocScripts(PdfDictionary catalog) throws PDFException {
		PdfObject obj;
		PdfObject nams = (PdfObject) catalog.get("Names");
		if (nams != null && nams instanceof PdfDictionary) {
			// If there is a name dictionary, grab the JavaScript dictionary
			// which contains the javascripts.
			obj = ((PdfDictionary) nams).get("JavaScript");
			if (obj != null && obj instanceof PdfDictionary) {
				return new DocumentScripts((PdfDictionary) obj);
			}
		}

		return null;
	}

	/**
	 * Returns the first javascript found in the open action chain, null if
	 * there is none.
	 * 
	 * @return JavaScriptAction, or null if not found
	 */
	public JavaScriptAction findOpenActionJs() {
		Action act = openAction;
		// Walks the /Next chain of the open action, so a JavaScript action anywhere in the chain
		// is found, not only at its head.
		while (act != null) {
			if (act instanceof JavaScriptAction)
				return (JavaScriptAction) act;
			act = act.getNext();
		}
		return null;

	}

	public ActionMap getActionMap() {
		return actionMap;
	}

	public void setActionMap(ActionMap actionMap) {

		this.actionMap = actionMap;

		try {
			PdfDictionary catalog = (PdfDictionary) trailer.get("Root");
			PdfDictionary pageroot = (PdfDictionary) catalog.get("Pages");

			// A null or empty map removes /AA from the catalog entirely. The modified flag is then
			// left as it was.
			if (this.actionMap == null || this.actionMap.isEmpty()) {
				if (catalog.getRaw("AA") != null)
					catalog.remove("AA");
			} else {
				PdfDictionary aa = (PdfDictionary) catalog
						.get("AA");


				if (aa == null) {
					aa = new PdfDictionary();
					catalog.put("AA", aa);
				}

				// Each event's list is written as a chain: the first action goes under the event
				// key, and each later one is linked through the previous action's /Next. For
				// actions A, B, C this gives WC = A, A.Next = B, B.Next = C. An empty list removes
				// the event key.
				if (this.actionMap.getWillCloseActions() != null
						&& this.actionMap.getWillCloseActions().size() > 0) {
					PdfDictionary ftl = null;
					for (int i = 0; i < this.actionMap.getWillCloseActions().size(); i++) {
						Action a = (Action) this.actionMap
								.getWillCloseActions().get(i);
						PdfDictionary o = ActionConverter.toDictionary(a, pageroot);
						if (ftl == null)
							aa
									.set(ActionMap.WILL_CLOSE, o);
						else
							ftl.put("Next", o);

						ftl = o;

						// Adding any JavaScript action to the map marks JavaScript as active for
						// the document.
						if (!isJavaScriptActive() && a instanceof JavaScriptAction)
							setJavaScriptActive(true);
					}
				} else if (aa
						.peek(ActionMap.WILL_CLOSE) != null)
					aa.remove(ActionMap.WILL_CLOSE);

				if (this.actionMap.getWillSaveActions() != null
						&& this.actionMap.getWillSaveActions().size() > 0) {
					PdfDictionary ftl = null;
					for (int i = 0; i < this.actionMap.getWillSaveActions().size(); i++) {
						Action a = (Action) this.actionMap
								.getWillSaveActions().get(i);
						PdfDictionary o = ActionConverter.toDictionary(a, pageroot);
						if (ftl == null)
							aa
									.set(ActionMap.WILL_SAVE, o);
						else
							ftl.put("Next", o);
						ftl = o;

						if (!isJavaScriptActive() && a instanceof JavaScriptAction)
							setJavaScriptActive(true);
					}
				} else if (aa
						.peek(ActionMap.WILL_SAVE) != null)
					aa.remove(ActionMap.WILL_SAVE);

				if (this.actionMap.getDidSaveActions() != null
						&& this.actionMap.getDidSaveActions().size() > 0) {
					PdfDictionary ftl = null;
					for (int i = 0; i < this.actionMap.getDidSaveActions()
							.size(); i++) {
						Action a = (Action) this.actionMap
								.getDidSaveActions().get(i);
						PdfDictionary o = ActionConverter.toDictionary(a, pageroot);
						if (ftl == null)
							aa
									.set(ActionMap.DID_SAVE, o);
						else
							ftl.put("Next", o);
						ftl = o;

						if (!isJavaScriptActive() && a instanceof JavaScriptAction)
							setJavaScriptActive(true);
					}
				} else if (aa
						.peek(ActionMap.DID_SAVE) != null)
					aa.remove(ActionMap.DID_SAVE);

				if (this.actionMap.getWillPrintActions() != null
						&& this.actionMap.getWillPrintActions().size() > 0) {
					PdfDictionary ftl = null;
					for (int i = 0; i < this.actionMap.getWillPrintActions().size(); i++) {
						Action a = (Action) this.actionMap
								.getWillPrintActions().get(i);
						PdfDictionary o = ActionConverter.toDictionary(a, pageroot);
						if (ftl == null)
							aa
									.set(ActionMap.WILL_PRINT, o);
						else
							ftl.put("Next", o);
						ftl = o;

						if (!isJavaScriptActive() && a instanceof JavaScriptAction)
							setJavaScriptActive(true);
					}
				} else if (aa
						.peek(ActionMap.WILL_PRINT) != null)
					aa.remove(ActionMap.WILL_PRINT);

				if (this.actionMap.getDidPrintActions() != null
						&& this.actionMap.getDidPrintActions().size() > 0) {
					PdfDictionary ftl = null;
					for (int i = 0; i < this.actionMap.getDidPrintActions().size(); i++) {
						Action a = (Action) this.actionMap
								.getDidPrintActions().get(i);
						PdfDictionary o = ActionConverter.toDictionary(a, pageroot);
						if (ftl == null)
							aa
									.set(ActionMap.DID_PRINT, o);
						else
							ftl.put("Next", o);

						ftl = o;

						if (!isJavaScriptActive() && a instanceof JavaScriptAction)
							setJavaScriptActive(true);
					}
				} else if (aa
						.peek(ActionMap.DID_PRINT) != null)
					aa.remove(ActionMap.DID_PRINT);

				this.actionMap.setModified(false);
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Get the complete javascript map from the document. The map contains
	 * javascripts indexed by the javascript name.
	 */
	public LinkedHashMap<String, JavaScriptAction> getJavaScriptMap() {
		if(docScripts != null) {
			return docScripts.getScripts();
		}
		return null;
	}
	
	public void addOcgUsage(OptionalContentLayer layer) throws PDFException {
		PdfDictionary interm = (PdfDictionary) ((PdfDictionary) trailer.get("Root")).get("OCProperties");

		// Nothing is added when the catalog has no /OCProperties. Each call appends one View and
		// one Print usage entry, so calling it twice for the same layer adds duplicates.
		if (interm != null) {
			PdfDictionary def = (PdfDictionary) interm.get("D");

			PdfArray as = (PdfArray) def.get("AS");
			if (as == null) {
				as = new PdfArray();
				def.put("AS", as);
			}

			PdfDictionary usage = new PdfDictionary();
			PdfArray cat = new PdfArray();
			cat.add(new PdfName("View"));
			usage.put("Category", cat);
			usage.put("Event", new PdfName("View"));
			cat = new PdfArray();
			cat.add(layer.getReference());
			usage.put("OCGs", cat);

			as.add(usage);

			usage = new PdfDictionary();
			cat = new PdfArray();
			cat.add(new PdfName("Print"));
			usage.put("Category", cat);
			usage.put("Event", new PdfName("Print"));
			cat = new PdfArray();
			cat.add(layer.getReference());
			usage.put("OCGs", cat);
			as.add(usage);
		}

	}

	/**
	 * Update the ON/OFF state of the layer in the properties
	 * 
	 * @param layer
	 * @throws PDFException
	 */
	public void setLayerState(Layer layer) throws PDFException {
		PdfDictionary interm = (PdfDictionary) ((PdfDictionary) trailer.get("Root")).get("OCProperties");

		if (interm != null) {
			PdfDictionary def = (PdfDictionary) interm.get("D");

			PdfReference ref = ((OptionalContentLayer) layer)
					.getReference();

			PdfArray arr = (PdfArray) def.get("ON");
			PdfArray opp = (PdfArray) def.get("OFF");
			PdfArray opposing = null;
			String key = null;
			
			// A default state of 1 puts the layer in ON and removes it from OFF, and 0 does the
			// reverse. Any other state leaves both arrays untouched.
			if (layer.getDefaultState() == 1) {
				// if layer is ON, then we must prune the OFF array for
				// the layer
				if (arr == null) {
					arr = new PdfArray();
					def.put("ON", arr);
				}
				
				if(!arr.contains(ref))
					arr.add(ref);
				opposing = opp;
				key = "OFF";
			} else if (layer.getDefaultState() == 0) {
				// if layer is OFF, then we must prune the ON array for
				// the layer
				if (opp == null) {
					opp = new PdfArray();
					def.put("OFF", opp);
				}
				if(!opp.contains(ref))
					opp.add(ref);
				opposing = arr;
				key = "ON";
			}

			// finish the job off by removing the layer from the
			// opposing arr.
			if (opposing != null) {
				for (int i = 0; i < opposing.size(); i++) {
					PdfDictionary oref = (PdfDictionary) opposing.get(i);
					if (ref.equals(oref.getReference()))
						opposing.remove(i);
				}
				// An ON or OFF array left empty is removed from the default configuration rather
				// than written out empty.
				if (opposing.size() < 1)
					def.remove(key);
			}

			// next we need to work with maintaining the link between
			// individual layer lock flags with those from the
			// properties.
			PdfArray lck = (PdfArray) def.get("Locked");
			// /Locked is created so it can be updated uniformly, then dropped again below if
			// nothing ends up in it.
			if (lck == null) {
				lck = new PdfArray();
				def.put("Locked", lck);
			}
			
			if(!layer.isLocked()) {
				for (int i = 0; i < lck.size(); i++) {
					PdfDictionary oref = (PdfDictionary) lck.get(i);
					if (ref.equals(oref.getReference()))
						lck.remove(i);
				}
			} else {
				if(!lck.contains(ref))
					lck.add(ref);
			}
			
			if (lck.size() < 1)
				def.remove("Locked");
		}
	}

	/**
	 * Finds and returns the layer with the given name. A "Header" layer is
	 * always returned; a "Watermark" layer only when its usage states match
	 * the given flags.
	 * 
	 * @param layerName
	 *            - the name of the layer
	 * @param isViewing
	 *            - the expected ON state of the view usage entry.
	 * @param printing
	 *            - the expected ON state of the print usage entry.
	 * @return - the layer or null if not found.
	 */
	public OptionalContentLayer findLayer(String layerName, boolean isViewing,
			boolean printing) throws PDFException {
		OptionalContentLayer l = null;

		// Go to the optional content properties
		PdfDictionary interm = (PdfDictionary) ((PdfDictionary) trailer.get("Root")).get("OCProperties");
		if (interm != null) {
			PdfArray props = (PdfArray) interm.get("OCGs");

			if (props != null) {
				for (int i = 0; i < props.size(); i++) {
					PdfObject o = props.get(i);

					if (o != null && o instanceof PdfDictionary) {
						PdfObject name = ((PdfDictionary) o).get("Name");
						if (name != null && (Converters.areEqual((Object) name.asString(), (Object) layerName))) {
							// Only layers named "Header" or "Watermark" can be returned. A layer
							// with any other name is skipped even when its name matches. A
							// "Header" layer is accepted regardless of usage. A "Watermark" layer
							// is accepted only when both its view and print ON states equal the
							// flags. The first acceptable entry wins.
							boolean ignore = Converters.areEqual((Object) layerName, (Object) "Header") ? true : false;
							if(Converters.areEqual((Object) layerName, (Object) "Watermark")) {
								PdfObject usage = ((PdfDictionary) o).get("Usage");
								if(usage != null && usage instanceof PdfDictionary) {
									PdfObject view = ((PdfDictionary) usage).get("View");
									PdfObject print = ((PdfDictionary) usage).get("Print");
									if(view != null && print != null && view instanceof PdfDictionary && print instanceof PdfDictionary) {
										PdfObject vState = ((PdfDictionary) view).get("ViewState");
										PdfObject pState = ((PdfDictionary) print).get("PrintState");
										if(vState != null && pState != null && vState.nameEquals("ON") == isViewing && pState.nameEquals("ON") == printing) {
											ignore = true;
										}
									}
								}
							}
							if(!ignore)
								continue;
							
							l = ((DocumentContextImpl) getDocumentContext()).getLayerManager().getOrReadLayer((PdfDictionary) o);
							break;
						}
					}
				}
			}
		}

		return l;
	}

	public void setJavaScriptActive(boolean active) {
		boolean needToSetJavascriptEngine;

		// The engine is only created on a false-to-true transition, and only if none exists yet.
		// Setting active to false never removes an existing engine.
		needToSetJavascriptEngine = active && !jsActive;

		jsActive = active;

		if (needToSetJavascriptEngine && getJsEngine() == null)
			setJavaScriptEnabled(JavaScriptSettings.shouldEnableJS(this));
	}

	@Override
	public boolean isJavaScriptActive() {
		return jsActive;
	}

	/**
	 * Verifies if the document contains any field whose two flags checked
	 * here are both set.
	 * 
	 * @return Whether or not such a field exists.
	 */
	public boolean hasFlaggedFields() {
		// True as soon as one field both has a format action and needs formatting.
		if (acroForm != null) {
			@SuppressWarnings("unchecked")
			Vector<FormField> fields = (Vector<FormField>) acroForm
					.getFields();

			if (fields != null) {
				for (int i = 0; i < fields.size(); i++) {
					FormField field = fields.get(i);
					if (field.hasFormatAction() && field.needsFormatting())
						return true;
				}
			}
		}

		return false;
	}

	/**
	 * Runs the format scripts of the form fields.
	 * 
	 * @param exclude
	 *            Field to exclude, typically the field that fired the previous
	 *            action, to avoid recursive feedback.
	 */
	public void runFieldScripts(FormField exclude) {
		
		// Nothing runs without an engine, without a field list, or while field events are
		// disabled, which includes re-entry from a running pass.
		if(getJsEngine() == null || getAcroForm() == null || getAcroForm().getFieldList() == null || !fieldEventsEnabled)
			return;

		// Field events are switched off while the format scripts run, so field changes made by a
		// script do not start another pass of runFieldScripts.
		fieldEventsEnabled = false;
		
		@SuppressWarnings("unchecked")
		Vector<FormFieldImpl> formFields = (Vector<FormFieldImpl>) getAcroForm().getFieldList();
		for (int i = 0; i < formFields.size(); i++) {
			FormFieldImpl current = formFields.get(i);
			
			// A PDFException from one field is ignored so that the remaining fields still get
			// formatted.
			try {
				current.runFormatScript(exclude);
			} catch (PDFException e) {
			}
		}

		fieldEventsEnabled = true;		
	}
	
	/**
	 * Enables or disables field scripts
	 */
	public void setFieldEventsEnabled(boolean enabled) {
		fieldEventsEnabled = enabled;
	}
	
	public boolean isFieldEventsEnabled() {
		return fieldEventsEnabled;
	}

	/**
	 * @return true if isLinearized flag is set.
	 */
	@Override
	public boolean isLinearized() {
		return crossRef.isLinearized();
	}

	/**
	 * Sets the linear flag in the document.
	 * 
	 * @param linearized
	 *            the linearized to set
	 */
	public void setLinearized(boolean linearized) {
		crossRef.setLinearized(linearized);
	}

	@Override
	public String getVersion() {
		return crossRef.getVersion();
	}

	/**
	 * Takes a reference to a page and returns the associated page, if one
	 * exists.
	 * 
	 * @param ref
	 *            The reference to find a page for
	 * @return the page or null if a page was not found with the
	 *         specified reference.
	 * @throws PDFException
	 */
	public BasePage findPageFor(PdfReference ref) throws PDFException {
		// Linear scan comparing page dictionary references, and the first match is returned.
		for (int i = 0; i < pageList.size(); i++) {
			BasePage p = (BasePage) pageList.get(i);
			if (p.pageDictionary.getReference().isSameAs(ref))
				return p;

		}

		return null;
	}

	/**
	 * Dump of all the various permissions available in this document. The
	 * permissions take into consideration security handler permissions,
	 * DocMDPs, and Usage Rights.
	 */
	@Override
	public PermissionSet getPermissions() {
		// A new set is built on every call, so context flags and encryption permissions reflect
		// the current state and are not cached.
		return new PermissionSet(getEncryptionPermissions(),
				docMdpPerms, urPerms, new ContextPermissions(
						PermissionChecker.getContextFlags(this)));
	}
	
	protected EncryptionPermissions getEncryptionPermissions() {
		try {
			// An unencrypted document, or one whose handler cannot be obtained, gets a default
			// EncryptionPermissions instead of null.
			EncryptionHandler encHandler = crossRef.getEncryptionHandler();
			if(encHandler != null)
				return encHandler.getPermissions();
		} catch (PDFException e) {
			
		}
		
		return new EncryptionPermissions();
	}

	/**
	 * Reads permissions from DocMDP and UR3
	 * 
	 * @param catalog
	 *            - Catalog of document
	 */
	private void loadPermissions(PdfDictionary catalog) throws PDFException {
		PdfDictionary sig;
		int perms;

		// The DocMDP section tells us what may or may not be changed in the
		// document.
		// We are only capable of reading the first DocMDP entry in the
		// Reference array.
		PdfDictionary catDict = (PdfDictionary) catalog.get("Perms"); //$NON-NLS-1$
		if (catDict != null
				&& catDict.get("DocMDP") != null) {
			sig = (PdfDictionary) catDict
					.get("DocMDP");

			PdfArray refArray = (PdfArray) sig.get("Reference"); //$NON-NLS-1$
			if (refArray != null) {
				PdfArray.ItemIterator refs = refArray.iterator();
				while (refs.hasNext()) {
					PdfObject do2 = refs.next().resolve();
					if (do2 instanceof PdfDictionary) {
						sig = (PdfDictionary) do2;
						
						// Only the first reference whose TransformMethod is DocMDP is used, and
						// its /P value becomes the DocMDP permission level. A bad /P is only
						// reported in debug mode.
						if ("DocMDP".equals(sig.get("TransformMethod").asString())) {
							sig = (PdfDictionary) sig.get("TransformParams");
							if(sig != null && sig.get("P") != null) {								
								PdfNumber temp = (PdfNumber) sig.get("P");
								try {
									perms = temp.intValue();
									
									docMdpPerms = new DocMDPPermissions(perms);
								} catch (Exception e) {
									if (Logger.isDebugEnabled())
										e.printStackTrace();
								}
							}
							
							break;					
						}
					}
				}
			} else {
				Logger.log("Found DocMDP permissions, but missing Reference array.");
			}
		}

		// Now handle the UR section
		PdfDictionary perm, perm3;
		PdfArray adobe;
		PdfObject adobe2;
		if (catDict != null
				&& (catDict.get("UR3") != null || catDict.get("UR") != null)) {
			// Check for both UR3 and UR keys
			String dictionary = "UR3";
			// /UR3 takes precedence when both keys exist. Usage rights are taken from the first
			// reference whose TransformMethod equals the key used, and they allow forms only when
			// its TransformParams carry a /Form entry.
			if (catDict.get(dictionary) != null)
				perm = (PdfDictionary) catDict.get(dictionary);
			else {
				dictionary = "UR";
				perm = (PdfDictionary) catDict.get(dictionary);
			}

			// Now get the reference array
			adobe = (PdfArray) perm.get("Reference"); //$NON-NLS-1$
			PdfArray.ItemIterator refs = adobe.iterator();
			while (refs.hasNext()) {
				PdfObject o = refs.next().resolve();
				if (dictionary.equals(((PdfDictionary) o).get("TransformMethod").asString())) { //$NON-NLS-1$
					// Once we have found the matching entry, read the
					// Form entry of its transform params.
					perm3 = (PdfDictionary) ((PdfDictionary) o).get("TransformParams"); //$NON-NLS-1$
					adobe2 = perm3.get("Form"); //$NON-NLS-1$
					urPerms = new UsageRights(adobe2 != null);
					break;
				}
			}
		}
	}

	/**
	 * Removes the usage rights from the document.
	 */
	public void removeUrRights() throws PDFException {
		// Both keys are removed, because loadPermissions may have read either one. Nothing changes
		// unless usage rights were loaded.
		if (urPerms != null) {
			urPerms = null;
			removePerm("UR");
			removePerm("UR3");
		}
	}

	/**
	 * Remove the DocMDP signature permissions from the document.
	 * 
	 * @throws PDFException
	 */
	public void removeDocMdp() throws PDFException {
		if (docMdpPerms != null) {
			docMdpPerms = null;
			removePerm("DocMDP");
		}
	}
	
	/**
	 * Closes the stream of the document source.
	 */
	@Override
	public void close() {
		try {
			// Only the source stream is closed. Pages and other loaded objects are not released
			// here.
			if(source != null) {
				SourceStream inStream = source
						.getStream();
				if (inStream != null)
					inStream.close();
			}
		} catch (IOException e) {
			Logger.logException(e);
		}
	}

	/**
	 * Removes a DocMDP or UR paramater permission from the Permissions
	 * dictionary.
	 * 
	 * @param permissionType
	 *            should be "DocMDP", "UR" or "UR3"
	 * @throws PDFException
	 */
	private void removePerm(String permissionType) throws PDFException {
		PdfDictionary perms;
		PdfDictionary root = (PdfDictionary) trailer.get("Root"); //$NON-NLS-1$
		perms = (PdfDictionary) root.get("Perms"); //$NON-NLS-1$
		if (perms != null) {
			if (perms.get(permissionType) != null) {
				perms.remove(permissionType);

				// An emptied /Perms dictionary is removed from the catalog, not left empty.
				if (perms.size() == 0)
					root.remove("Perms");
			}
		}
	}
	
	protected CrossRef getCrossRef() {
		return crossRef;
	}

	public Destination getNamedDestination(String key) throws PDFException {
		return namedDests != null ? namedDests.toDestination(new PdfName(key)) : null;
	}

	/**
	 * Adds a new event listener to be notified when a page is printed
	 * 
	 * @param listener
	 *            - the print listener
	 */
	@Override
	public void addPrintListener(PrintListener listener) {
		printListeners.add(listener);
	}

	/**
	 * Removes the event listener used to notify when a page is printed
	 * 
	 * @param listener
	 *            - the print listener
	 */
	@Override
	public void removePrintListener(PrintListener listener) {
		printListeners.remove(listener);
	}
	
	/**
	 * Returns the list of PrintListeners
	 * @return listeners
	 */
	@Override
	public List<PrintListener> getPrintListeners() {
		return printListeners;
	}

	/**
	 * Checks if the pdf document is tagged
	 * 
	 * @return true if document is tagged
	 */
	public boolean isTagged() throws PDFException {
		PdfDictionary obj;
		PdfObject markInfo;
		obj = (PdfDictionary) trailer.get("Root"); //$NON-NLS-1$
		// A document counts as tagged only when it has a structure tree and /MarkInfo /Marked is
		// true. A boolean value or the name "true", in any case, is accepted.
		if (obj.get("StructTreeRoot") != null) { //$NON-NLS-1$
			markInfo = obj.get("MarkInfo"); //$NON-NLS-1$
			if (markInfo != null) {
				markInfo = ((PdfDictionary) markInfo).get("Marked"); //$NON-NLS-1$
				if (markInfo != null) {
					
					if (markInfo instanceof PdfBoolean)
						return ((PdfBoolean) markInfo).booleanValue();

					if (markInfo instanceof PdfName
							&& ((PdfName) markInfo).asString().toLowerCase()
									.equals("true")) { //$NON-NLS-1$
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Adds a IEmbeddedFile to the PDF document
	 * 
	 * @param ief
	 * @param compress
	 * @throws IOException
	 * @throws PDFException
	 */
	public IEmbeddedFile addEmbeddedFile(IEmbeddedFile ief, boolean compress)
			throws IOException, PDFException {
		PermissionChecker.checkModification(this);
		
		return embeddedFiles.addFile(crossRef, ief,
				(PdfDictionary) trailer.get("Root"), compress);
	}

	public void addJsListener(IJavaScriptListener listener) {
		jsListeners.add(listener);
	}

	public void removeJsListener(IJavaScriptListener listener) {
		jsListeners.remove(listener);
	}

	void setDemoPage(int demoPage) {
		demoPageIndex = demoPage;
	}
	
	boolean isDemoMode() {
		// Any value other than the license code, including the initial -1, keeps demo mode on.
		return demoPageIndex != Debug.LICENSE_CODE;
	}

	/**
	 * Returns the label associated with the specified page index. Page indices
	 * are zero-based
	 * 
	 * @param pageIndex
	 * @return The Page label associated with the pageIndex, or the 1-based page
	 *         number if the document has no page labels.
	 */
	public String getPageLabel(int pageIndex) {
		// Negative indexes skip the label table and fall through to the numeric form, so -1 gives
		// "0". Without labels, index 0 gives "1".
		if (pageLabels != null && pageIndex > -1)
			return pageLabels.getLabel(pageIndex);
		
		return Integer.toString(pageIndex+1);
	}
	
	/**
	 * Searches for a label in the page labels to find the 0-based index for
	 * the page label.
	 * 
	 * @param label
	 * @return The index for the label.
	 */
	public int getPageIndexForLabel(String label) {
		if (pageLabels != null)
			return pageLabels.getPageIndex(label);
		
		// Without page labels the label is read as a 1-based page number, so "3" gives index 2.
		return Converters.toInt((Object) label) - 1;
	}
	
	PageLabels.Range getPageLabelInfo(int pageIndex) {
		if (pageLabels != null)
			return pageLabels.getRange(pageIndex);
		return null;
	}
	
	/**
	 * Does nothing by default.
	 */
	public void notifyPage(String labelOrPage, int pageIndex) throws PDFException {
		
	}
	
	/**
	 * Does nothing by default.
	 */
	protected void notifyChange(String propName, int pageIndex,
			boolean reset, boolean draw, boolean updateSelection) throws PDFException {
		
	}
	
	/**
	 * Does nothing by default.
	 */
	protected void notifyLayer(int layerIndex, boolean status, boolean suppressEvent) throws PDFException {
		
	}
	
	@Override
	public Vector<String> getNamedDestinationNames() throws PDFException {
		return getNamedDests().getNames();
	}
	
	/**
	 * Returns the structure names of the structure tree.
	 * 
	 * @throws PDFException
	 */
	public Vector<String> getStructureNames() throws PDFException {
		return structure.getStructureNames();
	}

	/**
	 * Remove an embedded file from the Document
	 * 
	 * @param ief
	 * @throws PDFException
	 */
	void removeEmbeddedFile(IEmbeddedFile ief) throws PDFException
	{
		embeddedFiles.removeFile(ief, (PdfDictionary) trailer.get("Root"));
	}

	public Portfolio getPortfolio() {
		return portfolio;
	}

	public boolean isPortfolio() {
		if (portfolio != null) {
			return true;
		}
		return false;
	}
}
