package com.solvalio.embedded;

import com.solvalio.debug.Logger;
import com.solvalio.pdf.actions.Action;
import com.solvalio.model.action.ActionSet;
import com.solvalio.model.action.DestinationAction;
import com.solvalio.model.action.ScriptAction;
import com.solvalio.bookmarks.BookmarkNode;
import com.solvalio.pdf.Bookmark;
import com.solvalio.pdf.DocumentInfo;
import com.solvalio.mb.document.DocumentInfoImpl;
import com.solvalio.pdf.DocumentViewPrefs;
import com.solvalio.pdf.IDocumentListener;
import com.solvalio.pdf.EmbeddedFile;
import com.solvalio.pdf.IEmbeddedFile;
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.IWatermark;
import com.solvalio.pdf.JavaScriptSettings;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.PDFPermissions;
import com.solvalio.pdf.PrintListener;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.TextPosition;
import com.solvalio.pdf.core.DocumentHandler;
import com.solvalio.pdf.core.action.ActionFactory;
import com.solvalio.pdf.core.handler.DefaultDocumentHandler;
import com.solvalio.pdf.diagnostics.ErrorTracker;
import com.solvalio.pdf.doc.DocumentBase;
import com.solvalio.pdf.doc.PageSource;
import com.solvalio.pdf.encryption.SecurityHandler;
import com.solvalio.pdf.form.DocumentForm;
import com.solvalio.pdf.form.FormField;
import com.solvalio.pdf.form.appearance.AcroForm;
import com.solvalio.pdf.form.appearance.AcroFormField;
import com.solvalio.pdf.io.FileBasedSource;
import com.solvalio.pdf.io.FileSource;
import com.solvalio.pdf.io.RandomAccessStream;
import com.solvalio.pdf.io.StreamSource;
import com.solvalio.pdf.javascript.IJavaScriptListener;
import com.solvalio.pdf.javascript.JavaScriptContext;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.ObjectHolder;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.permissions.AllPDFPermissions;
import com.solvalio.pdf.permissions.DocMDPPermissions;
import com.solvalio.pdf.permissions.PasswordPermissions;
import com.solvalio.pdf.permissions.SignaturePermissions;
import com.solvalio.pdf.permissions.UsageRightsPermissions;
import com.solvalio.pdf.render.RenderContext;
import com.solvalio.pdf.font.ColorResolver;
import com.solvalio.pdf.font.LayerManager;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdf.dialogs.OptionalContentLayer;
import com.solvalio.pdf.util.PageLabels;
import com.solvalio.pdf.util.PrinterJobHelper;
import com.solvalio.pdf.util.TextAccessCheck;
import com.solvalio.pdf.xref.OffsetReader;
import com.solvalio.pdf.xref.XrefReader;

import java.awt.Graphics;
import java.awt.Graphics2D;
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
import java.util.StringTokenizer;
import java.util.Vector;

import javax.print.attribute.PrintRequestAttributeSet;

public abstract class BaseDocument implements DocumentBase {
	/**
	 * Compared against Logger.standardMode; any other value turns on the demo restrictions on extracted text.
	 */
	private int printMode = -1;
	/**
	 * The list of Pages in the document.
	 */
	protected Vector<PageSource> pages = new Vector<PageSource>();
	/**
	 * Embedded files of the document.
	 */
	protected EmbeddedFileTree embeddedFiles;
	/**
	 * The FileSource represents the PDF file itself.
	 */
	protected FileSource source;
	/**
	 * Settings used when printing.
	 */
	private PrintSettings printSettings = new PrintSettings(true, true, false, true);
	/**
	 * The root of the bookmarks tree.
	 */
	protected Bookmark bookmarks;
	/**
	 * The document's interactive form. The AcroForm dictionary is associated with the document catalog.
	 */
	protected AcroForm form;
	/**
	 * This value determines the mode in which the PDF document viewer is displayed if the document is opened in the viewer.
	 */
	protected String pageMode = null;
	/**
	 * This value determines the layout of the pages when they are displayed within the document viewer.
	 */
	protected String pageLayout = null;
	/**
	 * Action to take when the document is opened in a viewer.
	 */
	protected Action openAction;
	/**
	 * Parser for the PDF file.
	 */
	protected XrefReader parser;
	/**
	 * Corresponds to the content of the Trailer dictionary in the PDF file.
	 */
	protected PdfDictionary trailer;
	/**
	 * Object cache created from the document catalog.
	 */
	protected DocumentContext objectCache;
	/**
	 * Names of JavaScript scripts in document. 
	 */
	protected JavaScriptNames javaScriptNames;
	/**
	 * Objects that will be notified when pages are printed.
	 */
	private Vector<PrintListener> printListeners = new Vector<PrintListener>();
	/**
	 * JavaScript listeners.
	 */
	private Vector<IJavaScriptListener> javaScriptListeners = new Vector<IJavaScriptListener>();
	/**
	 * Information about the PDF document.
	 */
	protected DocumentInfo documentInfo;
	/**
	 * Viewer preferences of the document.
	 */
	protected DocumentViewPrefs viewPrefs;
	
	/**
	 * Renderer resources of the document, also giving access to its layers.
	 */
	private ColorResolver renderer;
	/**
	 * Document handler, created on first use.
	 */
	private DefaultDocumentHandler documentHandler;
	/**
	 * Watermark to be applied to the document.
	 */
	private IWatermark watermark = null;
	/**
	 * Object used to interact with javascript commands inside a document.
	 */
	private JavaScriptContext javaScriptContext = null;
	/**
	 * Document-level additional actions.
	 */
	private ActionSet documentActions;
	/**
	 * Whether the document has been marked as modified.
	 */
	private boolean modified;
	/**
	 * Whether form field calculations are run; cleared while they are running.
	 */
	private boolean formEventsEnabled = true;
	/**
	 * DocMDP permissions read from the Perms dictionary of the document catalog.
	 */
	protected DocMDPPermissions docMdpPermissions;
	/**
	 * Usage rights permissions read from the UR3 or UR entry of the Perms dictionary of the document catalog.
	 */
	protected UsageRightsPermissions usageRightsPermissions;
	/**
	 * Page labels.
	 */
	protected PageLabels pageLabels;
	
	/**
	 * Constructor
	 * 
	 * @param source
	 *            The PDF file source.
	 * @throws PDFException
	 */
	protected BaseDocument(FileSource source) throws PDFException {
		// This constructor loads no parser or catalog. JavaScript is enabled only when the
		// settings allow it and Rhino can be loaded.
		this.source = source;
		if (JavaScriptSettings.shouldEnableJS(this) && hasRhino()) {
			this.setJavaScriptEnabled(true);
			registerJavaScriptActions();
		}
	}
	
	/**
	 * Create a Document object from a file source and password.
	 * 
	 * @param source
	 * @param password
	 * @throws PDFException
	 *             if the document cannot be read
	 */
	protected BaseDocument(FileSource source, IPassword password) throws PDFException {
		this.source = source;

		// Any IOException while opening or loading becomes a PDFException carrying the original
		// message.
		try {
			// Open the parser
			XrefReader parser = openParser(source, password);

			// Load the document's components
			loadDocument(parser);
		} catch (IOException ex) {
			throw new PDFException("Error reading input stream: " + ex.getMessage());
		}
		// This check runs after loading because it needs the form. Rejected documents fail
		// construction even though they parsed.
		if (ErrorTracker.rejectsDynamicXfa() && getForm() != null && getForm().isDynamicXfa()) {
			throw new PDFException(Messages.bundle.getString("DynamicXFAWarning"));
		}

		// This does nothing unless a JavaScript context already exists at this point.
		registerJavaScriptActions();

	}

	
	/**
	 * Enable or disable JavaScript.
	 */
	public void setJavaScriptEnabled(boolean enable) {
		// Disabling drops the context. Enabling reuses an existing context, and without Rhino it
		// leaves the context null. Listeners always receive the requested value, even when no
		// context was created.
		if (!enable) {
			javaScriptContext = null;
		} else if (javaScriptContext == null && hasRhino()) {
			javaScriptContext = new JavaScriptContext(this);
		}
		
		for (IJavaScriptListener listener : javaScriptListeners) {
			listener.javaScriptEnabled(enable);
		}
	}

	/**
	 * Enables JavaScript when the settings allow it and Rhino is available.
	 * @throws PDFException 
	 */
	public void initJavaScript() throws PDFException {
		if (JavaScriptSettings.shouldEnableJS(this) && hasRhino()) {
			this.setJavaScriptEnabled(true);
			registerJavaScriptActions();
		}
	}

	/**
	 * Class.forName either returns a class or throws, so the result is true whenever the Rhino
	 * class can be loaded.
	 */
	private boolean hasRhino() {
		boolean hasRhino = false;
		try {
			if (Class.forName("org.mozilla.javascript.RhinoException") != null) {
				hasRhino = true;
			}
		} catch (ClassNotFoundException e) {
			Logger.debug("Rhino not found");
		}
		return hasRhino;
	}

	/**
	 * Registration is a no-op; listeners passed here are not kept.
	 */
	@Override
	public void addDocumentListener(IDocumentListener listener) {

	}

	@Override
	public DocumentForm getForm() {
		return form;
	}

	@Override
	public DocumentHandler getDocumentHandler() {
		// Created on the first call and the same handler is returned afterwards.
		if (documentHandler == null)
			documentHandler = new DefaultDocumentHandler(this);

		return documentHandler;
	}

	@Override
	public DocumentInfo getDocumentInfo() {
		return documentInfo;
	}

	@Override
	public DocumentViewPrefs getViewPrefs() {
		return viewPrefs;
	}

	/**
	 * Read the document info from a pdf. This method is more efficient then opening the Document if only the info is needed.
	 * 
	 * @param is
	 *            The pdf input stream
	 * @param password
	 *            the optional password.
	 * @return DocumentInfo of the pdf.
	 * @throws PDFException
	 *             if the pdf cannot be read.
	 */
	public static DocumentInfo readDocumentInfo(InputStream is, IPassword password) throws PDFException {
		try {
			FileSource input = new StreamSource(is);

			// Open the parser
			XrefReader parser = new XrefReader(input, password);

			// Load the document's components
			PdfDictionary trailer = parser.getTrailer();
			// Only the trailer, catalog and page count are read. No pages or form are loaded.
			PdfDictionary root = (PdfDictionary) trailer.get("Root");
			PdfDictionary pages = (PdfDictionary) root.get("Pages");
			PdfDictionary docInfoDict = (PdfDictionary) trailer.get("Info");

			int numPages = ColorUtil.toInt(pages.get("Count"));
			return new DocumentInfoImpl(numPages, docInfoDict, root);
		} catch (IOException ex) {
		}

		// Reached only after an IOException, whose detail is dropped in favour of this generic
		// message.
		throw new PDFException("Error reading PDF document.");
	}

	@Override
	public Vector<IEmbeddedFile> getEmbeddedFiles() {
		if (embeddedFiles != null)
			return embeddedFiles.getFiles();
		else
			return null;
	}

	public File getFile() {
		if (source instanceof FileBasedSource) {
			return ((FileBasedSource) source).getFile();
		}
		return null;

	}

	/**
	 * @return The second id string of the document, null if no id string is available.
	 */
	@Override
	public String getSecondIdString() {
		try {
			// Returns null when ID is missing, is not an array, has fewer than two entries, or its
			// second entry is not a string.
			PdfObject idObject = trailer.get("ID");
			if (idObject != null && idObject instanceof PdfArray) {
				PdfArray idArr = (PdfArray) idObject;
				if (idArr.size() > 1)
					if (idArr.get(1) != null && idArr.get(1) instanceof PdfString)
						return ((PdfString) idArr.get(1)).getText(false);
			}
		} catch (PDFException e) {
			return null;
		}
		return null;
	}

	public PdfString getSecondIdObject() {
		try {
			PdfObject idObject = trailer.get("ID");
			if (idObject != null && idObject instanceof PdfArray) {
				PdfArray idArr = (PdfArray) idObject;
				if (idArr.size() > 1)
					if (idArr.get(1) != null && idArr.get(1) instanceof PdfString)
						return (PdfString) idArr.get(1);
			}
		} catch (PDFException e) {
			return null;
		}
		return null;
	}

	/**
	 * @return The first id string of the document, null if no id string is available.
	 */
	@Override
	public String getFirstIdString() {

		try {
			PdfObject idObject = trailer.get("ID");
			if (idObject != null && idObject instanceof PdfArray) {
				PdfArray idArr = (PdfArray) idObject;
				if (idArr.size() > 0)
					if (idArr.get(0) != null && idArr.get(0) instanceof PdfString)
						return ((PdfString) idArr.get(0)).getText(false);
			}
		} catch (PDFException e) {
			return null;
		}
		return null;
	}

	/**
	 * @return The first id object of the document, null if no id is available.
	 */
	public PdfString getFirstIdObject() {
		try {
			PdfObject idObject = trailer.get("ID");
			if (idObject != null && idObject instanceof PdfArray) {
				PdfArray idArr = (PdfArray) idObject;
				if (idArr.size() > 0)
					if (idArr.get(0) != null && idArr.get(0) instanceof PdfString)
						return (PdfString) idArr.get(0);
			}
		} catch (PDFException e) {
			return null;
		}
		return null;
	}

	@Override
	public int getInitialPage() {
		// Without a destination open action, viewing starts at page index 0.
		if (openAction instanceof DestinationAction) {
			return ((DestinationAction) openAction).getDestination().getPageIndex();
		}
		return 0;
	}

	/**
	 * @return The Open Action for the document
	 */
	@Override
	public Action getOpenAction() {
		return openAction;
	}

	@Override
	public PageSource getPage(int index) {
		return pages.get(index);
	}

	@Override
	public Layer getLayer(int index) {
		return ((ColorResolver) getRenderer()).getLayerManager().getLayer(index);
	}

	@Override
	public int getLayerCount() {
		return ((ColorResolver) getRenderer()).getLayerManager().getLayerCount();
	}

	public Collection<Layer> getLayers() {
		return ((ColorResolver) getRenderer()).getLayerManager().getLayers();
	}

	/**
	 * Returns the text positions of a page. In demo mode parts of the text are replaced.
	 * 
	 * @return
	 * @throws PDFException
	 */
	public Vector<TextPosition> getPageTextPositions(int pageIndex) throws PDFException {
		Vector<TextPosition> vctTextPositions = ((AbstractPage) getPage(pageIndex)).getAllTextPositions();
		if (isDemo() && vctTextPositions != null) {
			for (int i = 0; i < vctTextPositions.size(); i++) {
				TextPosition tp = vctTextPositions.get(i);
				String text = tp.getText();
				StringBuffer sb = new StringBuffer(text);
				// In demo mode each run of four characters is overwritten with "DEMO", which keeps
				// the text length unchanged. The loop needs offset + 4 to stay below the length,
				// so text of four characters or fewer is never changed. Example: 12 characters
				// starting at offset 2 replace characters 2 to 5; the next offset is at least 11,
				// which fails the check, so only one run is replaced.
				for (int offset = (int) (Math.random() * 5); offset < text.length() - 4; offset += 9 + (int) (Math.random() * 30)) {
					sb.replace(offset, offset + 4, "DEMO");
				}
				vctTextPositions.set(i, new TextPosition(sb.toString(), tp.getPDFSelectionShape(), tp.getQuadrilateral(), tp.getAngle()));
			}
			return vctTextPositions;
		} else {
			return vctTextPositions;
		}

	}

	@Override
	public String getPageFit() {
		if (openAction instanceof DestinationAction) {
			DestinationAction ga = (DestinationAction) openAction;

			int index = ga.getFitType();
			// Fit types 0 to 3 map to fixed names. Type 4 returns the zoom as a percentage, so a
			// zoom of 1.5 gives "150.0". Any other type gives null.
			if (index == 1) {
				return "Fit";
			} else if (index == 2) {
				return "FitH";
			} else if (index == 3) {
				return "FitV";
			} else if (index == 0) {
				return "FitActual";
			} else if (index == 4) {
				return Double.toString(ga.getZoom() * 100);
			}
		}
		return null;
	}

	@Override
	public Pageable getPageable(PrinterJob pj) {
		return new DocumentPageable(pj, this);
	}

	@Override
	public int getPageCount() {
		return pages.size();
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
	public FileSource getSource() {
		return source;
	}

	@Override
	public PrintSettings getPrintSettings() {
		return printSettings;
	}

	@Override
	public RenderContext getRenderer() {
		if (renderer == null) {
			// The renderer also owns the layer manager, so every layer accessor goes through this
			// lazy creation.
			renderer = new ColorResolver(this, parser);
		}
		return renderer;
	}

	@Override
	public Bookmark getBookmarks() {
		return bookmarks;
	}

	@Override
	public String getText() throws PDFException {
		TextAccessCheck.checkTextAccess(this);
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < getPageCount(); i++) {
			s.append(getPageText(i));
			// The separator goes only between pages, not after the last one. Each page repeats the
			// access check and, in demo mode, its own scrambling.
			if (i != getPageCount() - 1) {
                 s.append(ColorUtil.PAGE_SEPARATOR);
			}
		}
		return s.toString();

	}

	@Override
	public String getPageText(int pageIndex) throws PDFException {
		TextAccessCheck.checkTextAccess(this);	
		String pageText = ((AbstractPage) (getPage(pageIndex))).getText();
		if (isDemo() && pageText != null) {
			String delim = " ,/\";\n><():?&'";
			StringTokenizer st = new StringTokenizer(pageText, delim, true);
			StringBuffer sb = new StringBuffer();
			int index = 1;
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				// The tokenizer also returns delimiters, and they are counted by index but always
				// kept. Only a word that lands on a multiple of 25 becomes "DEMO". If that slot
				// holds a delimiter, no word is replaced for that round.
				if (delim.indexOf(token) != -1 || index % 25 != 0) {
					sb.append(token);
				} else {
					sb.append("DEMO");
				}
				index++;
			}
			return sb.toString();
		} else {
			return pageText;
		}
	}

	public Vector<String> getPageTextLines(int pageIndex) throws PDFException {
		TextAccessCheck.checkTextAccess(this);	
		
		Vector<String> text = ColorUtil.splitLines(getPageTextContent(pageIndex));
		if (isDemo() && text != null) {
			// In demo mode every 20th line, starting at index 20 (the 21st line), becomes "Demo".
			// Pages with 20 lines or fewer come back unchanged.
			int index = 20;
			while (index < text.size()) {
				text.set(index, "Demo");
				index += 20;
			}
			return text;
		} else {
			return text;
		}
	}

	public Vector<TextPosition> getPageWords(int pageIndex) throws PDFException {
		return getPageWords(pageIndex, " ,/;\n><():?&.@*\t");
	}

	/**
	 * Returns the word positions of a page. In demo mode some words are replaced.
	 * 
	 * @param delim
	 *            - all characters that delimits words.
	 * @throws PDFException
	 */
	public Vector<TextPosition> getPageWords(int pageIndex, String delim) throws PDFException {
		Vector<TextPosition> vctWordPositions = findPositions(pageIndex, delim);
		if (isDemo() && vctWordPositions != null) {
			// In demo mode the first replaced word is at index 0, 1 or 2. Each later one is 3 to 6
			// words further on. The enclosing shapes are kept, so only the text differs.
			int index =  (int) (Math.random() * 3);
			while (index < vctWordPositions.size()) {
				TextPosition tp = vctWordPositions.get(index);
				vctWordPositions.set(index, new TextPosition("DEMO", tp.getPDFSelectionShape(), tp.getQuadrilateral(), tp.getAngle()));
				index += 3 + (int) (Math.random() * 4);
			}
			return vctWordPositions;
		} else {
			return vctWordPositions;
		}
	}

	@Override
	public int print(Graphics g, PageFormat pf, int pi) throws PrinterException {

		// Print permission is checked for every page request, not only once per job.
		if (!getAllPermissions().isPrintAllowed(true)) {
			throw new PrinterException(TextAccessCheck.deniedMessage(Messages.bundle.getString("Printing")));
		}
		// Returning NO_SUCH_PAGE for an index past the end tells the print system that the job is
		// complete.
		if (pi < getPageCount()) {
			for (int i = 0; i < printListeners.size(); i++) {
				// Listeners are told about a page before it is rendered.
				printListeners.get(i).pagePrinting(this, pi);
			}

			ErrorTracker.start();
			getPage(pi).print((Graphics2D) g, pf, printSettings);
			// The report uses a 1-based page number.
			ErrorTracker.report("Error printing page " + (pi + 1));

			return Printable.PAGE_EXISTS;
		} else {
			return Printable.NO_SUCH_PAGE;
		}

	}

	@Override
	public void printDocument(PrintSettings ps) throws PDFPermissionException, PrinterException {
		TextAccessCheck.checkPrintAccess(this);
		// A null argument keeps the current settings. A non-null one replaces them for later
		// printing too.
		if (ps != null) {
			printSettings = ps;
		}
		PrinterJob pj = PrinterJob.getPrinterJob();

		if (!ColorUtil.isEmpty((Object) getSource().getName())) {
			pj.setJobName(getSource().getName());
		}
		pj.setPageable(new DocumentPageable(pj, this));
		// Cancelling the dialog returns quietly, with nothing printed and no exception.
		if (!pj.printDialog()) {
			return;
		}
		pj.print();
	}

	public void printDocument(String jobName, PrintSettings ps, PrintRequestAttributeSet attrs) throws PDFPermissionException, PrinterException {
		TextAccessCheck.checkPrintAccess(this);
		if (ps != null) {
			printSettings = ps;
		}
		PrinterJob pj = PrinterJob.getPrinterJob();

		// A PrinterException from configuration is rethrown unchanged. Any other Throwable is
		// turned into a PrinterException.
		if (jobName != null) {
			try {
				PrinterJobHelper.configure(pj, jobName);
			} catch (PrinterException ex) {
				throw ex;
			} catch (Throwable t) {
				throw new PrinterException("Java 1.4.2 is needed to use this method.");
			}
		}
		pj.setPageable(new DocumentPageable(pj, this));

		// This variant never shows a print dialog.
		if (attrs == null) {
			pj.print();
		} else {
			pj.print(attrs);
		}
	}

	@Override
	public void removeDocumentListener(IDocumentListener listener) {

	}

	/**
	 * Sets print settings.
	 * 
	 * @param printSettings
	 */
	@Override
	public void setPrintSettings(PrintSettings printSettings) {
		this.printSettings = printSettings;
	}

	/**
	 * Load document. This reads the document catalog, loads the pages, the form, the bookmarks and the permissions.
	 * 
	 * @param reader
	 * @throws PDFException
	 *             If the document cannot be loaded.
	 */
	protected void loadDocument(XrefReader reader) throws PDFException {
		// The parser must be assigned before the first getRenderer call, because the renderer is
		// built once with whatever parser is set at that time and then reused.
		parser = reader;

		trailer = parser.getTrailer();

		// A null trailer or missing Root stops loading before any field other than parser and
		// trailer is set.
		if (trailer == null) {
			throw new PDFException("Unable to parse document");
		}

		PdfDictionary catalog = (PdfDictionary) trailer.get("Root");
		if (catalog == null) {
			throw new PDFException("Missing root catalog.");
		}

		// Create a structure to hold embedded files.
		embeddedFiles = new EmbeddedFileTree(catalog);

		// Load document-level optional content (layer) properties
		((ColorResolver) getRenderer()).getLayerManager().readLayers(catalog);

		loadPageMode(catalog);

		// Set up the document's object cache
		setObjectCache(new DocumentContext(catalog, this));

		loadPages(catalog);
		// loadOpenAction resolves destinations through objectCache, so it must run after
		// setObjectCache above.
		openAction = loadOpenAction(catalog);
		javaScriptNames = loadJavaScriptNames(catalog);

		// Document-level additional actions
		documentActions = ActionFactory.createActionSet((PdfDictionary) catalog.get("AA"), this, getObjectCache(), ((ColorResolver) getRenderer()).getLayerManager());

		// A document whose open action chain or named JavaScript tree holds a script is marked
		// modified at load. On the first modification markModified may also create the JavaScript
		// context.
		if (getFirstJavaScriptAction() != null || (javaScriptNames != null && javaScriptNames.getActions() != null && javaScriptNames.getActions().size() > 0)) {
			markModified(true);
		}

		// Load the AcroForm, if present
		form = createAcroForm(parser, catalog, objectCache);

		// Create bookmarks tree
		bookmarks = createBookmarks(catalog, ((ColorResolver) getRenderer()).getLayerManager(), isLenientOutlines());

		if (ActionFactory.hasJavaScript((BookmarkNode) bookmarks)) {
			markModified(true);
		}

		// Document info takes its page count from the pages list, so it has to follow loadPages.
		documentInfo = createDocumentInfo(catalog);
		viewPrefs = createViewPrefs(catalog);

		// Load permissions
		loadPermissions(catalog);

		// Verify signatures
		verifySignatures();

		PdfObject pageLabelsObj = catalog.get("PageLabels");
		if (pageLabelsObj instanceof PdfDictionary) {
			// PageLabels is given the page count, so labels are built after all pages are loaded.
			pageLabels = new PageLabels((PdfDictionary) pageLabelsObj, getPageCount());
		}

		// Clear the parser's modified flag
		parser.setModified(false);
	}

	/**
	 * Load the pages, create the PageSource list.
	 * 
	 * @param catalog
	 *            The document catalog.
	 * @throws PDFException
	 *             If the Pages entry is missing or cannot be read.
	 */
	private void loadPages(PdfDictionary catalog) throws PDFException {
		// When the Pages node has no Kids, the node itself is treated as the only page. Page
		// indices follow tree order and start at 0.
		PdfDictionary pagesObj = (PdfDictionary) catalog.get("Pages");
		if (pagesObj == null) {
			throw new PDFException("Missing Pages entry in file catalog.");
		}

		PdfArray kids = (PdfArray) pagesObj.get("Kids");
		if (kids != null)
			loadPageTree(pagesObj, kids, new PageInfo(), (ColorResolver) getRenderer());
		else
			pages.add(createPage(this, new PageInfo(), pagesObj, pages.size()));
	}

	/**
	 * Loads a PDF page tree node into the page list.
	 * 
	 * @param pagesDict
	 * @param kids
	 * @throws PDFException
	 */
	private void loadPageTree(PdfDictionary pagesDict, PdfArray kids, PageInfo parPageInfo, ColorResolver renderer) throws PDFException {
		// Each node's PageInfo is chained to its parent's, so values set on an ancestor node are
		// available to the pages below it. Kids that are not dictionaries are skipped.
		PageInfo pageInfo = new PageInfo(pagesDict, parPageInfo, renderer);
		for (int counter = 0; counter < kids.size(); counter++) {
			PdfObject kid = kids.get(counter);

			if (kid instanceof PdfDictionary) {
				PdfDictionary kidDict = ((PdfDictionary) kid);
				PdfObject obj = kidDict.get("Kids");

				if (obj != null && obj instanceof PdfArray) {
					loadPageTree(kidDict, (PdfArray) obj, pageInfo, renderer);

				} else { // Obj is not array
					pages.add(createPage(this, pageInfo, kidDict, pages.size()));
				}
			}
		}
	}

	/**
	 * Returns whether lenient outline processing is enabled
	 * 
	 * @return True if lenient outline processing is enabled
	 */
	protected boolean isLenientOutlines() {
		return false;
	}

	/**
	 * For a dictionary, the first collected action is returned; for an array, a destination action
	 * is built. Any other type, or an unresolved destination, gives null.
	 */
	private Action loadOpenAction(PdfDictionary catalog) throws PDFException {

		PdfObject openAction = catalog.get("OpenAction");

		if (openAction instanceof PdfDictionary) {
			Vector<Action> actions = new Vector<Action>();
			ActionFactory.collectActions((PdfDictionary) openAction, actions, objectCache, ((ColorResolver) getRenderer()).getLayerManager());

			if (actions.size() == 0) {
				return null;
			}
			return (Action) actions.get(0);
		} else if (openAction instanceof PdfArray) {
			ObjectEntry dest = objectCache.resolveDestination(openAction);
			if (dest != null) {
				DestinationAction da = new DestinationAction(dest.getTarget());
				ActionFactory.applyDestination(da, dest);
				return da;
			}
		}
		return null;
	}

	/**
	 * Returns the OpenAction destination array, if the document references one
	 * 
	 * @param catalog
	 *            The document catalog.
	 * @return The OpenAction destination array if there is one, otherwise null
	 * @throws PDFException
	 */
	protected PdfArray getOpenActionDest(PdfDictionary catalog) throws PDFException {

		PdfObject oaObj = catalog.get("OpenAction");
		if (oaObj != null) {
			PdfArray oaArr = null;

			if (oaObj instanceof PdfDictionary) {
				// Try to find GoTo Action
				PdfDictionary oaDict = findGoToAction((PdfDictionary) oaObj);

				if (oaDict != null) { // That is, if found
					PdfObject aDObj = oaDict.get("D");
					if (aDObj instanceof PdfArray) {
						oaArr = (PdfArray) aDObj;
					} else if (aDObj instanceof PdfDictionary) {
						// Unsupported D forms are reported on standard output and the method
						// returns null.
						System.out.println("Unsupported - 'D' action is dictionary.");
					} else {
						System.out.println("Unsupported - 'D' action is invalid object.");
					}
				}
			} else if (oaObj instanceof PdfArray) {
				oaArr = (PdfArray) oaObj;
			}
			return oaArr;
		}
		return null;
	}

	/**
	 * Gets the object cache.
	 * 
	 * @return The object cache.
	 */
	protected DocumentContext getObjectCache() {
		return objectCache;
	}

	/**
	 * Sets the object cache and passes it on to the AcroForm, if there is one.
	 * 
	 * @param obj
	 *            The new object cache.
	 */
	protected void setObjectCache(DocumentContext obj) {

		objectCache = obj;

		// During the first load the form is still null here, so createAcroForm receives the cache
		// directly instead.
		if (getForm() != null)
			if (getForm() instanceof AcroForm)
				((AcroForm) getForm()).setObjectCache(objectCache);

	}

	/**
	 * Create a page source for a specific page.
	 * 
	 * @param baseDoc
	 *            The document this page belongs to.
	 * @param pageInfo
	 *            The information coming from the page tree node.
	 * @param pageDict
	 *            The page dictionary.
	 * @param index
	 *            unique index which identifies this page
	 * @return The page source of specific page.
	 * @throws PDFException
	 *             If an error occurred.
	 */
	protected PageSource createPage(BaseDocument baseDoc, PageInfo pageInfo, PdfDictionary pageDict, int index) throws PDFException {
		return new PageImpl(baseDoc, pageInfo, pageDict, index);
	}

	/**
	 * Create the document info, which contains various information about the document.
	 * 
	 * @param catalog
	 *            The document catalog.
	 * @return The document info.
	 * @throws PDFException
	 *             If there is an error while reading the document info.
	 */
	protected DocumentInfo createDocumentInfo(PdfDictionary catalog) throws PDFException {
		return new DocumentInfoImpl(pages.size(), (PdfDictionary) trailer.get("Info"), catalog);
	}

	/**
	 * Create the document view preferences structure, with which, various viewing settings is controlled.
	 * 
	 * @param catalog
	 *            The catalog to be read.
	 * @return The document view preferences.
	 * @throws PDFException
	 */
	protected DocumentViewPrefs createViewPrefs(PdfDictionary catalog) throws PDFException {
		PdfDictionary prefsDict = null;
		PdfObject viewerPrefs = catalog.get("ViewerPreferences");
		if (viewerPrefs instanceof PdfDictionary)
			prefsDict = (PdfDictionary) viewerPrefs;

		return new DocumentViewPrefsImpl(catalog, prefsDict);
	}

	/**
	 * Open the xref reader according to the file source and the password.
	 * 
	 * @param is
	 *            The file source of the PDF.
	 * @param password
	 *            The password.
	 * @return The xref reader.
	 * @throws IOException
	 * @throws PDFException
	 *             If error occurred during parsing.
	 */
	protected XrefReader openParser(FileSource is, IPassword password) throws IOException, PDFException {
		return new XrefReader(is, password);
	}

	/**
	 * Create the AcroForm structure.
	 * 
	 * @param parser
	 *            The xref reader.
	 * @param catalog
	 *            The document catalog.
	 * @param cache
	 *            The Document context.
	 * @return The AcroForm.
	 * @throws PDFException
	 *             If error occurs.
	 */
	protected AcroForm createAcroForm(XrefReader parser, PdfDictionary catalog, DocumentContext cache) throws PDFException {
		PdfObject acroFormObj = catalog.get("AcroForm");
		if (acroFormObj != null && acroFormObj instanceof PdfDictionary) {
			// NeedsRendering defaults to false when absent.
			boolean needsRendering = ColorUtil.toBoolean(catalog.get("NeedsRendering"), false);
			return new AcroForm(this, parser, (PdfDictionary) acroFormObj, cache, needsRendering);
		}
		return null;
	}

	/**
	 * Create the bookmarks tree.
	 * 
	 * @param catalog
	 *            The document catalog.
	 * @param renderer
	 *            The layer manager.
	 * @param lenient
	 *            If true, incorrect outline hierarchies are tolerated
	 * @return The root bookmark of the tree.
	 * @throws PDFException
	 *             If error occurs.
	 */
	protected Bookmark createBookmarks(PdfDictionary catalog, LayerManager renderer, boolean lenient) throws PDFException {
		PdfObject rootBookmarks = catalog.get("Outlines");
		if (rootBookmarks != null && rootBookmarks instanceof PdfDictionary) {
			return new BookmarkNode(null, (PdfDictionary) rootBookmarks, catalog, this, objectCache, renderer, lenient);
		}
		return null;
	}

	/**
	 * Load the page mode in the catalog.
	 * 
	 * @param catalog
	 * @throws PDFException
	 *             If any error occurs.
	 */
	protected void loadPageMode(PdfDictionary catalog) throws PDFException {
		PdfObject pageModeObj = catalog.get("PageMode");

		if (pageModeObj != null && pageModeObj instanceof PdfName) {
			pageMode = ((PdfName) pageModeObj).getName();
		}

		PdfObject pageLayoutObj = catalog.get("PageLayout");

		if (pageLayoutObj != null && pageLayoutObj instanceof PdfName) {
			pageLayout = ((PdfName) pageLayoutObj).getName();
		}
	}

	/**
	 * Verify the digital signatures stored in this file's AcroForm.
	 * 
	 * @throws PDFException
	 *             If error occurs.
	 */
	public void verifySignatures() throws PDFException {
		if (form != null && form.hasSignatures()) {
			try {
				RandomAccessStream ras = parser.getStream();
				form.verifySignatures(new OffsetReader(ras));
			} catch (IOException e) {
				throw new PDFException("Error reading content during digital signature verification.");
			}
		}
	}

	/**
	 * Finds GoTo action in hierarchy to get destination array if destination is not specified at /OpenAction in catalog.
	 * 
	 * @param action
	 * @return
	 * @throws PDFException
	 */
	private PdfDictionary findGoToAction(PdfDictionary action) throws PDFException {
		// The search is depth-first through Next, which may be a single dictionary or an array,
		// and the first GoTo found wins. An action without an S name returns null and its Next is
		// not searched.
		PdfObject obj = action.get("S");

		if (obj != null && obj instanceof PdfName) {
			String type = ((PdfName) obj).getName();
			if (type.equals("GoTo")) {
				return action;
			} else {
				// Search the Next actions.
				obj = action.get("Next");
				if (obj != null) {
					if (obj instanceof PdfDictionary) {
						return findGoToAction((PdfDictionary) obj);
					} else if (obj instanceof PdfArray) {
						PdfArray nextArr = (PdfArray) obj;
						for (int nxti = 0; nxti < nextArr.size(); ++nxti) {
							PdfDictionary nextOA = (PdfDictionary) nextArr.get(nxti);
							PdfDictionary goOA = findGoToAction(nextOA);
							if (goOA != null) {
								return goOA;
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns the word positions of a page.
	 * 
	 * @param p
	 * @param delim
	 * @return
	 * @throws PDFException
	 */
	private Vector<TextPosition> findPositions(int p, String delim) throws PDFException {
		// Valid indices are 0 to page count - 1. Outside that range a PDFException is thrown,
		// unlike getPage, which is a plain Vector lookup.
		if (p < 0 || p > (getPageCount() - 1)) {
			throw new PDFException("Invalid Page Number");
		}
		AbstractPage page = (AbstractPage) getPage(p);
		return page.getWordPositions(delim);
	}

	/**
	 * Returns page text.
	 * 
	 * @param p
	 * @return
	 * @throws PDFException
	 */
	private String getPageTextContent(int p) throws PDFException {
		if (p < 0 || p > (getPageCount() - 1)) {
			throw new PDFException("Invalid Page Number");
		}
		return getPage(p).getText();
	}

	@Override
	public void setWatermark(IWatermark watermark) {
		this.watermark = watermark;

	}

	@Override
	public IWatermark getWatermark() {
		return watermark;
	}

	public JavaScriptContext getJavaScriptContext() {
		return javaScriptContext;
	}

	private void registerJavaScriptActions() throws PDFException {
		if (javaScriptContext == null) {
			return;
		}

		// Named scripts are registered first, then the first script of the open action chain.
		if (getJavaScriptActions() != null) {
			for (Object a: getJavaScriptActions().values()) {
				if (a instanceof ScriptAction) {
					javaScriptContext.register((ScriptAction) a);
				}
			}
		}

		if (getFirstJavaScriptAction() != null) {
			javaScriptContext.register(getFirstJavaScriptAction());
		}
	}

	private JavaScriptNames loadJavaScriptNames(PdfDictionary catalog) throws PDFException {
		PdfObject namesObj = catalog.get("Names");
		if (namesObj != null && namesObj instanceof PdfDictionary) {
			PdfObject scriptObj = ((PdfDictionary) namesObj).get("JavaScript");
			if (scriptObj != null && scriptObj instanceof PdfDictionary) {
				return new JavaScriptNames((PdfDictionary) scriptObj);
			}
		}

		return null;
	}

	/**
	 * @return the first script action in the open action chain, or null
	 */
	public ScriptAction getFirstJavaScriptAction() {
		// Follows the Next chain from the open action and stops at the first script action.
		Action a = openAction;

		while (a != null) {

			if (a instanceof ScriptAction) {
				return (ScriptAction) a;
			}

			a = a.getNext();
		}

		return null;
	}

	public ActionSet getDocumentActions() {
		return documentActions;
	}

	public void setDocumentActions(ActionSet documentActions) {
		// The field takes the new set before the catalog is touched. If the catalog update fails,
		// the error is only logged and the field still holds the new set.
		this.documentActions = documentActions;

		try {
			PdfDictionary catalog = (PdfDictionary) trailer.get("Root");
			PdfDictionary pages = (PdfDictionary) catalog.get("Pages");

			// A null or empty action set removes the whole AA entry from the catalog. Otherwise
			// the existing AA dictionary is reused, so keys for other events are kept.
			if (documentActions == null || documentActions.isEmpty()) {

				if (catalog.getRaw("AA") != null) {
					catalog.remove("AA");
				}

			} else {
				PdfDictionary aa = (PdfDictionary) catalog.get("AA");
				if (aa == null) {
					aa = new PdfDictionary();
					catalog.put("AA", aa);
				}

				// The first action of an event is stored under the event key. Each later action is
				// linked to the previous one through Next, so the list order becomes the chain
				// order. The same pattern is repeated for each event below.
				if (documentActions.getWillCloseActions() != null && documentActions.getWillCloseActions().size() > 0) {
					PdfDictionary lastAction = null;
					for (int i = 0; i < documentActions.getWillCloseActions().size(); i++) {
						Action action = (Action) documentActions.getWillCloseActions().get(i);
						PdfDictionary actionObj = ActionFactory.toDictionary(action, pages);

						if (lastAction == null) {
							aa.set(ActionSet.WILL_CLOSE, actionObj);
						} else {
							lastAction.put("Next", actionObj);
						}

						lastAction = actionObj;

						// Any script action in the set marks the document modified once.
						if (isModified() == false && action instanceof ScriptAction) {
							markModified(true);
						}
					}
				} else {
					// An event with no actions has its key removed, so stale chains do not
					// survive.
					if (aa.peek(ActionSet.WILL_CLOSE) != null) {
						aa.remove(ActionSet.WILL_CLOSE);
					}
				}
				
				if (documentActions.getWillSaveActions() != null && documentActions.getWillSaveActions().size() > 0) {
					PdfDictionary lastAction = null;
					for (int i = 0; i < documentActions.getWillSaveActions().size(); i++) {
						Action action = (Action) documentActions.getWillSaveActions().get(i);
						PdfDictionary actionObj = ActionFactory.toDictionary(action, pages);

						if (lastAction == null) {
							aa.set(ActionSet.WILL_SAVE, actionObj);
						} else {
							lastAction.put("Next", actionObj);
						}

						lastAction = actionObj;

						if (isModified() == false && action instanceof ScriptAction) {
							markModified(true);
						}
					}
				} else {
					if (aa.peek(ActionSet.WILL_SAVE) != null) {
						aa.remove(ActionSet.WILL_SAVE);
					}
				}
				
				if (documentActions.getDidSaveActions() != null && documentActions.getDidSaveActions().size() > 0) {
					PdfDictionary lastAction = null;
					for (int i = 0; i < documentActions.getDidSaveActions().size(); i++) {
						Action action = (Action) documentActions.getDidSaveActions().get(i);
						PdfDictionary actionObj = ActionFactory.toDictionary(action, pages);

						if (lastAction == null) {
							aa.set(ActionSet.DID_SAVE, actionObj);
						} else {
							lastAction.put("Next", actionObj);
						}

						lastAction = actionObj;

						if (isModified() == false && action instanceof ScriptAction) {
							markModified(true);
						}
					}
				} else {
					if (aa.peek(ActionSet.DID_SAVE) != null) {
						aa.remove(ActionSet.DID_SAVE);
					}
				}
				
				if (documentActions.getWillPrintActions() != null && documentActions.getWillPrintActions().size() > 0) {
					PdfDictionary lastAction = null;
					for (int i = 0; i < documentActions.getWillPrintActions().size(); i++) {
						Action action = (Action) documentActions.getWillPrintActions().get(i);
						PdfDictionary actionObj = ActionFactory.toDictionary(action, pages);

						if (lastAction == null) {
							aa.set(ActionSet.WILL_PRINT, actionObj);
						} else {
							lastAction.put("Next", actionObj);
						}

						lastAction = actionObj;

						if (isModified() == false && action instanceof ScriptAction) {
							markModified(true);
						}
					}
				} else {
					if (aa.peek(ActionSet.WILL_PRINT) != null) {
						aa.remove(ActionSet.WILL_PRINT);
					}
				}
				
				if (documentActions.getDidPrintActions() != null && documentActions.getDidPrintActions().size() > 0) {
					PdfDictionary lastAction = null;
					for (int i = 0; i < documentActions.getDidPrintActions().size(); i++) {
						Action action = (Action) documentActions.getDidPrintActions().get(i);
						PdfDictionary actionObj = ActionFactory.toDictionary(action, pages);

						if (lastAction == null) {
							aa.set(ActionSet.DID_PRINT, actionObj);
						} else {
							lastAction.put("Next", actionObj);
						}

						lastAction = actionObj;

						if (isModified() == false && action instanceof ScriptAction) {
							markModified(true);
						}
					}
				} else {
					if (aa.peek(ActionSet.DID_PRINT) != null) {
						aa.remove(ActionSet.DID_PRINT);
					}
				}
				
				// The changed flag is reset only when the catalog was written from a non-empty
				// set.
				documentActions.setChanged(false);		
			}
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	/**
	 * @return the named JavaScript actions of the document
	 */
	public LinkedHashMap<String, ScriptAction> getJavaScriptActions() {

		if (javaScriptNames != null) {
			return javaScriptNames.getActions();
		}

		return null;
	}

	public void setLayerUsage(OptionalContentLayer layer) throws PDFException {
		// Each call appends two usage application dictionaries, View and Print, each listing only
		// this layer. Nothing is done when the catalog has no OCProperties. The AS array is
		// created on first use.
		PdfDictionary viewerPrefs = (PdfDictionary) ((PdfDictionary) trailer.get("Root")).get("OCProperties");

		if (viewerPrefs != null) {
			PdfDictionary defaultSettings = (PdfDictionary) viewerPrefs.get("D");

			PdfArray settings = (PdfArray) defaultSettings.get("AS");
			if (settings == null) {
				settings = new PdfArray();
				defaultSettings.put("AS", settings);
			}

			PdfDictionary setting = new PdfDictionary();
			PdfArray category = new PdfArray();
			category.add(new PdfName("View"));
			setting.put("Category", category);
			setting.put("Event", new PdfName("View"));
			PdfArray layerList = new PdfArray();
			layerList.add(layer.getReference());
			setting.put("OCGs", layerList);
			settings.add(setting);

			setting = new PdfDictionary();
			category = new PdfArray();
			category.add(new PdfName("Print"));
			setting.put("Category", category);
			setting.put("Event", new PdfName("Print"));
			layerList = new PdfArray();
			layerList.add(layer.getReference());
			setting.put("OCGs", layerList);
			settings.add(setting);
		}

	}

	/**
	 * Default state 1 puts the layer in ON and takes it out of OFF. State 0 does the reverse. Any
	 * other state leaves both arrays untouched. An opposite array left empty is removed from the
	 * default configuration.
	 */
	public void setLayerState(Layer layer) throws PDFException {
		PdfDictionary viewerPrefs = (PdfDictionary) ((PdfDictionary) trailer.get("Root")).get("OCProperties");

		if (viewerPrefs != null) {
			PdfDictionary defaultPrefs = (PdfDictionary) viewerPrefs.get("D");
			PdfReference ref = ((OptionalContentLayer) layer).getReference();

			PdfArray visibleArr = (PdfArray) defaultPrefs.get("ON");
			PdfArray hiddenArr = (PdfArray) defaultPrefs.get("OFF");
			PdfArray co = null;
			String coName = null;
			if (layer.getDefaultState() == 1) {
				// the optional layer is visible
				if (visibleArr == null) {
					visibleArr = new PdfArray();
					defaultPrefs.put("ON", visibleArr);
				}
				if (visibleArr.contains(ref) == false) {
					visibleArr.add(ref);
				}

				co = hiddenArr;
				coName = "OFF";
			} else if (layer.getDefaultState() == 0) {
				// hidden
				if (hiddenArr == null) {
					hiddenArr = new PdfArray();
					defaultPrefs.put("OFF", hiddenArr);
				}
				if (hiddenArr.contains(ref) == false) {
					hiddenArr.add(ref);
				}

				co = visibleArr;
				coName = "ON";
			}

			if (co != null) {
				// remove conflicting entry
				for (int i = 0; i < co.size(); i++) {
					if (ref.equals(((PdfDictionary) co.get(i)).getReference())) {
						co.remove(i);
					}
				}

				if (co.size() < 1) {
					defaultPrefs.remove(coName);
				}
			}

			// Locked is created if absent so the add and remove code below can run uniformly. It
			// is removed again when it ends up empty.
			PdfArray lockedArr = (PdfArray) defaultPrefs.get("Locked");
			if (lockedArr == null) {
				lockedArr = new PdfArray();
				defaultPrefs.put("Locked", lockedArr);
			}

			if (!layer.isLocked()) {
				// remove from locked
				for (int i = 0; i < lockedArr.size(); i++) {
					if (ref.equals(((PdfDictionary) lockedArr.get(i)).getReference())) {
						lockedArr.remove(i);
					}
				}
			} else {
				// add to lock
				if (lockedArr.contains(ref) == false) {
					lockedArr.add(ref);
				}
			}

			if (lockedArr.size() < 1) {
				defaultPrefs.remove("Locked");
			}

		}
	}

	/**
	 * Only the names "Header" and "Watermark" can match. Any other layer name always returns null.
	 * "Header" matches on its name alone. "Watermark" matches only when the ViewState and
	 * PrintState of its Usage equal the requested visible and print flags. The first matching
	 * group in OCGs wins.
	 */
	public OptionalContentLayer findLayer(String layerName, boolean visible, boolean print) throws PDFException {
		OptionalContentLayer retval = null;
		PdfDictionary viewerPrefs = (PdfDictionary) ((PdfDictionary) trailer.get("Root")).get("OCProperties");

		if (viewerPrefs != null) {
			PdfArray ocGroups = (PdfArray) viewerPrefs.get("OCGs");
			if (ocGroups != null) {
				for (int i = 0; i < ocGroups.size(); i++) {
					PdfObject tmp = ocGroups.get(i);
					if (tmp != null && tmp instanceof PdfDictionary) {
						PdfObject nameObj = ((PdfDictionary) tmp).get("Name");
						boolean found = false;
						if (nameObj != null && ColorUtil.isEqual((Object) nameObj.asString(), (Object) layerName)) {
							found = ColorUtil.isEqual((Object) layerName, (Object) "Header");
							if (ColorUtil.isEqual((Object) layerName, (Object) "Watermark")) {
								// A watermark layer must also match the view and print states
								PdfObject usageObj = ((PdfDictionary) tmp).get("Usage");
								if (usageObj != null && usageObj instanceof PdfDictionary) {
									PdfObject view = ((PdfDictionary) usageObj).get("View");
									PdfObject print1 = ((PdfDictionary) usageObj).get("Print");
									if (view != null && print1 != null && view instanceof PdfDictionary && print1 instanceof PdfDictionary) {
										PdfObject viewState = ((PdfDictionary) view).get("ViewState");
										PdfObject printState = ((PdfDictionary) print1).get("PrintState");
										if (viewState != null && printState != null && viewState.nameEquals("ON") == visible && printState.nameEquals("ON") == print) {
											found = true;
										}
									}
								}
							}

							if (found) {
								retval = ((ColorResolver) getRenderer()).getLayerManager().getOrReadLayer((PdfDictionary) tmp);
								break;
							}
						}
					}
				}
			}
		}

		return retval;
	}

	/**
	 * The JavaScript context is created only on the false-to-true change, and only if no context
	 * exists yet. Repeated true calls do nothing more.
	 */
	public void markModified(boolean modified) {
		boolean firstModification = modified && !this.modified;
		
		this.modified = modified;
		
		if (firstModification && getJavaScriptContext() == null) {
			// Initialize JS context when document first gets modified.
			setJavaScriptEnabled(JavaScriptSettings.shouldEnableJS(this));
		}
	}

	@Override
	public boolean isModified() {	
		return modified;
	}

	/**
	 * @return true if any required fields are empty, false otherwise.
	 */
	public boolean hasEmptyRequiredFields() {
		if (form != null) {
			Vector<FormField> formFields = form.getFields();
			if (formFields != null) {
				for (int i = 0; i < formFields.size(); i++) {
					FormField formField = formFields.get(i); 
					if (formField.isRequired() && formField.isEmpty()) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Execute calculation for fields that have such code. This will cause other fields be updated.
	 */
	public void updateFormFields(FormField field) {
		// formEventsEnabled is cleared during the run, so a calculation that triggers
		// updateFormFields again returns at once instead of recursing. Nothing runs without a
		// JavaScript context or a calculation order.
		if (getJavaScriptContext() != null && getForm() != null && getForm().getCalculationOrder() != null && formEventsEnabled) {
			formEventsEnabled = false;
			
			// Execute all field calculations in order
			Vector<AcroFormField> vctFields = getForm().getCalculationOrder();
			for (int i = 0; i < vctFields.size(); i++) {
				AcroFormField af = vctFields.get(i);
				try {
					// A field that fails to calculate is skipped, so the remaining fields in the
					// order are still calculated.
					af.calculate(field);
				} catch (PDFException e) {
					// Error while calculating a field value - nothing we can do here.
				} 
			}
			
			formEventsEnabled = true;
		}
	}

	/**
	 * Sets whether form events should be enabled or not
	 * @param enabled true to enable events. False to disable them.
	 */
	public void setFormEventsEnabled(boolean enabled) {
		formEventsEnabled = enabled;
	}
	
	/**
	 * @return True if form events are currently enabled
	 */
	public boolean isFormEventsEnabled() {
		return formEventsEnabled;
	}
	
	@Override
	public boolean isLinearized() {
		return parser.isLinearized();
	}

	/**
	 * @param modified
	 */
	public void setModified(boolean modified) {
		this.modified = modified;
	}

	@Override
	public String getLinearizedText() {
		return parser.getLinearizedText();
	}

	/**
	 * @param ref
	 *            a reference to a page dictionary for which we want the PDFPage object
	 * @return
	 */
	public AbstractPage findPage(PdfReference ref) throws PDFException{
		for (int i = 0; i < pages.size(); i ++){
			AbstractPage page = (AbstractPage) pages.get(i);
			// This is a linear scan, and the first page with the same dictionary reference is
			// returned.
			if (page.pageDict.getReference().equals(ref)){
				return page;
			}
		}
		return null;
	}
	
	@Override
	public PDFPermissions getPermissions() {
		// With no security handler, or on error, a default PDFPermissions object is returned.
		try {
			SecurityHandler handler = parser.getSecurityHandler();
			if (handler != null)
				return handler.getPermissions();
		} catch (PDFException e) {
		}
		
		return new PDFPermissions();
	}
	
	@Override
	public AllPDFPermissions getAllPermissions() {
		// A new object is built on each call. The DocMDP and usage rights parts are null when the
		// catalog had none.
		return new AllPDFPermissions(getPasswordPermissions(), docMdpPermissions, usageRightsPermissions, new SignaturePermissions(TextAccessCheck.signatureRestrictions(this)));
	}
	
	protected PasswordPermissions getPasswordPermissions() {
		try {
			SecurityHandler handler = parser.getSecurityHandler();
			if (handler != null)
				return handler.getPasswordPermissions();
		} catch (PDFException e) {
		}
		
		return new PasswordPermissions();
	}

	/**
	 * Load permissions such as DocMDP or UsageRights from the Perms dictionary of the catalog.
	 * 
	 * @throws PDFException
	 */
	private void loadPermissions(PdfDictionary catalog) throws PDFException {
		// For DocMDP, the first Reference entry whose TransformMethod is DocMDP decides. The loop
		// stops there even when that entry has no P value, in which case docMdpPermissions stays
		// null.
		PdfDictionary perms = (PdfDictionary) catalog.get("Perms");
		if (perms != null) {
			PdfDictionary docMDP = (PdfDictionary) perms.get("DocMDP");
			if (docMDP != null) {
				// Check the P key
				PdfArray references = (PdfArray) docMDP.get("Reference");
				for (ObjectHolder.ItemIterator it = references.iterator(); it.hasNext();) {
					PdfObject reference = it.next().resolve();
					if (reference instanceof PdfDictionary) {
						// Check the TransformMethod key is DocMDP
						PdfDictionary dict = (PdfDictionary) reference;
						if ("DocMDP".equals(dict.get("TransformMethod").asString())) {
							// Get the P value
							PdfDictionary transformParams = (PdfDictionary) dict.get("TransformParams");
							if (transformParams != null && transformParams.get("P") != null) {
								PdfNumber pNumberObj = (PdfNumber) transformParams.get("P");
								try {
									docMdpPermissions = new DocMDPPermissions(pNumberObj.intValue());
								} catch (Exception e) {
									if (Logger.isDebugEnabled()) {
										e.printStackTrace();
									}
								}
							}
							break;
						}
					}
				}
			}

			// Usage rights (UR3 or UR)
			PdfDictionary ur = null;
			String key = null;
			if (perms != null && (perms.get("UR3") != null || perms.get("UR") != null)) {
				// UR3 takes precedence over UR when both are present.
				if (perms.get("UR3") != null) {
					ur = (PdfDictionary) perms.get("UR3");
					key = "UR3";
				} else {
					ur = (PdfDictionary) perms.get("UR");
					key = "UR";
				}

				PdfArray refs = (PdfArray) ur.get("Reference");
				for (ObjectHolder.ItemIterator it = refs.iterator(); it.hasNext();) {
					PdfDictionary r = (PdfDictionary) it.next().resolve();
					if (key.equals(r.get("TransformMethod").asString())) {
						PdfDictionary transformParams = (PdfDictionary) r.get("TransformParams");
						// Form-filling rights are granted when the matching TransformParams has a
						// Form entry. The first Reference whose TransformMethod equals the chosen
						// key ends the method.
						usageRightsPermissions = new UsageRightsPermissions(transformParams.get("Form") != null);
						return;
					}
				}
			}
		}
	}
	
	/**
	 * Clear all usage rights permissions.
	 */
	public void clearUsageRights() throws PDFException {
		// Both UR and UR3 are removed from the catalog, whichever one was loaded. Nothing changes
		// when no usage rights were loaded.
		if (usageRightsPermissions != null) {
			usageRightsPermissions = null;
			removeCatalogPermission("UR");
			removeCatalogPermission("UR3");
		}
	}
	
	/**
	 * Clear any DocMDP permissions.
	 */
	public void clearDocMdp() throws PDFException {
		if (docMdpPermissions != null) {
			docMdpPermissions = null;
			removeCatalogPermission("DocMDP");
		}
	}
	
	private void removeCatalogPermission(String permission) throws PDFException {
		PdfDictionary perms = (PdfDictionary) ((PdfDictionary) trailer.get("Root")).get("Perms");
		// The Perms dictionary itself is dropped once its last entry is removed.
		if (perms != null && perms.get(permission) != null) {
			// Remove the permission
			perms.remove(permission);
			
			// Remove the permissions entry, if we have just removed the last item
			if (perms.size() == 0)
				((PdfDictionary) trailer.get("Root")).remove("Perms");
		}
	}
	
	public ObjectEntry getField(String name) throws PDFException {
		// Returns null before the object cache exists.
		if (objectCache != null) {
			return objectCache.resolveDestination(new PdfName(name));
		} else {
			return null;
		}
	}

	protected XrefReader getParser() {
		return parser;
	}

	/**
	 * Adds an Object that will be notified of printing events.
	 */
	@Override
	public void addPrintListener(PrintListener pl) {
		printListeners.add(pl);
	}

	/**
	 * Remove a PrintListener.
	 * 
	 * @param pl
	 *            The PrintListener to be removed.
	 */
	@Override
	public void removePrintListener(PrintListener pl) {
		printListeners.remove(pl);
	}

	public boolean isMarked() throws PDFException {
		PdfObject markInfoObj = ((PdfDictionary) trailer.get("Root")).get("MarkInfo");
		if (markInfoObj != null) {
			PdfObject obj = ((PdfDictionary) markInfoObj).get("Marked");
			if (obj != null) {
				if (obj instanceof PdfBoolean) {
					return ((PdfBoolean) obj).booleanValue();
				} else if (obj instanceof PdfName) {
					// A Marked value stored as a name is accepted when it reads "true" in any
					// letter case.
					if (((PdfName) obj).asString().toLowerCase().equals("true")) {
						return true;
					}
				}
			}
		}

		return false;
	}

	public boolean addEmbeddedFile(IEmbeddedFile file) throws IOException, PDFException {
		TextAccessCheck.checkModifyAccess(this);

		// Get the name tree node
		PdfDictionary catalog = (PdfDictionary) trailer.get("Root");

		// Add the stream
		embeddedFiles.addEntry(parser, file, catalog);

		// The file must be an EmbeddedFile for this cast. The method returns true whenever no
		// exception is thrown.
		embeddedFiles.getFiles().add((EmbeddedFile) file);

		return true;
	}

	/**
	 * Add a JavaScript listener
	 * 
	 * @param listener
	 *            The listener
	 */
	public void addJavaScriptListener(IJavaScriptListener listener) {
		javaScriptListeners.add(listener);
	}

	void setPrintMode(int printMode) {
		this.printMode = printMode;
	}

	boolean isDemo() {
		// printMode starts at -1, so all text getters scramble their output unless setPrintMode
		// was given the same value as Logger.standardMode.
		if (printMode != Logger.standardMode) {
			return true;
		}
		return false;
	}

	public String getPageLabel(int pageIndex) {
		// If there are no labels, return the 1-based page index
		if (pageLabels == null || pageIndex <= -1) {
			return Integer.toString(pageIndex + 1);
		}

		return pageLabels.getLabel(pageIndex);
	}

	public int getPageIndexForLabel(String label) {
		if (pageLabels != null) {
			return pageLabels.getPageIndex(label);
		} else {
			// Without labels, the label is read as a 1-based number, so "5" gives index 4.
			return ColorUtil.toInt((Object) label) - 1;
		}
	}
	
	PageLabels.LabelRange getPageLabelRange(int pageIndex) {
		if (pageLabels != null) {
			return pageLabels.getRange(pageIndex);
		}
		return null;
	}
}
