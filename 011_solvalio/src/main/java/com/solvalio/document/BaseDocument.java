/*
 * Builds an in-memory model of a PDF document from a cross-reference parser. The password
 * constructor parses the catalog's portfolio, embedded files, layers, page mode, destinations,
 * page tree, open action, named scripts, document actions, form, outlines, info, viewer
 * preferences, permissions and page labels, and then registers scripts with a JavaScript context.
 * Subclasses supply the page objects through createPage. Later calls read this state for text
 * extraction, printing, layers and permissions, and several methods write changes back into the
 * catalog reached through the trailer's Root entry. Text-returning methods swap a few words for
 * "DEMO" unless the license mode equals ErrorReporter.FULL_LICENSE, and a JavaScript context
 * exists only when Rhino's classes can be loaded.
 */
package com.solvalio.document;

import com.solvalio.bookmarks.BookmarkNode;
import com.solvalio.pdf.log.Log;
import com.solvalio.pdf.errors.PDFErrorHandling;
import com.solvalio.logging.Logger;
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
import com.solvalio.pdf.action.AdditionalActions;
import com.solvalio.pdf.actions.GoToAction;
import com.solvalio.pdf.actions.JavaScriptAction;
import com.solvalio.pdf.actions.Action;
import com.solvalio.pdf.catalog.PageTree;
import com.solvalio.document.structure.EmbeddedFileTree;
import com.solvalio.pdf.annotation.action.ActionUtil;
import com.solvalio.pdf.content.ContentSource;
import com.solvalio.pdf.font.LayerManager;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.support.ErrorReporter;
import com.solvalio.pdf.crypto.StandardEncryption;
import com.solvalio.pdf.forms.AcroForm;
import com.solvalio.pdf.form.FormField;
import com.solvalio.pdf.forms.FormField2;
import com.solvalio.pdf.source.DataSource;
import com.solvalio.pdf.source.DataBuffer;
import com.solvalio.pdf.source.FileSource;
import com.solvalio.pdf.io.RandomAccessSource;
import com.solvalio.pdf.source.StreamSource;
import com.solvalio.pdf.javascript.IJavaScriptListener;
import com.solvalio.pdf.javascript.JavaScriptContext;
import com.solvalio.pdf.model.DocumentModel;
import com.solvalio.pdf.model.PageModel;
import com.solvalio.pdf.objects.PdfContainer;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.xref.DataSourceInputStream;
import com.solvalio.pdf.xref.CrossRefTable;
import com.solvalio.pdf.permissions.SignaturePermissions;
import com.solvalio.pdf.permissions.DocMDPPermissions;
import com.solvalio.pdf.permissions.AllPDFPermissions;
import com.solvalio.pdf.permissions.PasswordPermissions;
import com.solvalio.pdf.permissions.UsageRightsPermissions;
import com.solvalio.pdf.dialogs.OptionalContentLayer;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.xobject.DocumentNames;
import com.solvalio.pdf.support.PageLabels;
import com.solvalio.pdf.support.PdfMessages;
import com.solvalio.pdf.support.PermissionChecker;
import com.solvalio.pdf.support.PrinterUtil;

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

public abstract class BaseDocument implements DocumentModel {
	/**
	 * Starts at -1, and only setLicenseMode changes it. isDemoMode is true whenever this value
	 * differs from ErrorReporter.FULL_LICENSE.
	 */
	private int licenseMode = -1;
	/**
	 * At most this many entries are rewritten by the demo substitution in the text and word
	 * methods.
	 */
	private static final int SAMPLE_COUNT = 5;
	/**
	 * The smallest step between rewritten entries. With 100 entries the step is max(100/5, 6) =
	 * 20, so indices 10, 30, 50, 70 and 90 change. With 12 entries the step is max(2, 6) = 6, so
	 * only indices 3 and 9 change, because 15 is past the end.
	 */
	private static final int MIN_SAMPLE_SPACING = 6;
	/**
	 * Zero-based pages in page-tree order, filled by loadPages. getPageCount, getPage and the text
	 * methods all index into this vector.
	 */
	protected Vector<PageModel> pages = new Vector<PageModel>();
	
	/**
	 * Non-null only when the catalog's Collection entry is a dictionary. hasPortfolio tests
	 * exactly this.
	 */
	protected PortfolioInfo portfolio = null;
	protected EmbeddedFileTree embeddedFiles;
	protected DataSource source;
	/**
	 * The settings used by the page print callback. They are replaced by setPrintSettings and by
	 * either print method when it receives non-null settings, and the replacement stays for later
	 * prints.
	 */
	private PrintSettings printSettings = new PrintSettings(true, true, false, true);
	protected Bookmark outlines;
	protected int openPage;
	protected String openZoom;
	protected AcroForm acroForm;
	protected String pageMode = null;
	protected String pageLayout = null;
	protected Action openAction;
	/**
	 * Set only by initializeFromParser. isModified and setModified check it for null, and most
	 * other methods use it directly.
	 */
	protected CrossRefTable parser;
	protected PdfDictionary trailer;
	
	protected Destinations destinations;
	protected DocumentNames names;
	protected NamedScripts jsNames;
	
	private Vector<PrintListener> printListeners = new Vector<PrintListener>();
	private Vector<IJavaScriptListener> jsListeners = new Vector<IJavaScriptListener>();
	protected DocumentInfo documentInfo;
	protected DocumentViewPrefs viewPrefs;
	/**
	 * Created lazily by getContentSource. Every layer lookup in this class goes through its layer
	 * manager.
	 */
	private ResourceContext contentSource;
	/**
	 * Caches the layer manager returned by getLayerContext after its first call.
	 */
	private LayerManager layerContext;
	private IWatermark watermark = null;
	private JavaScriptContext jsContext = null;
	private AdditionalActions additionalActions;
	/**
	 * Switched on while loading when the open-action chain holds a script, named scripts exist or
	 * an outline item has a selected descendant. It is also switched on when setAdditionalActions
	 * writes a script action.
	 */
	private boolean needsJavaScript;
	/**
	 * Also serves as a re-entry guard: runCalculations clears it while it walks the calculation
	 * order.
	 */
	private boolean calculationEnabled = true;
	/**
	 * Certification rights read from Perms/DocMDP by loadPermissions. clearSignature resets them,
	 * and getPermissions feeds them into each permissions object it builds.
	 */
	protected DocMDPPermissions certifiedSignature;
	/**
	 * Usage rights read from Perms/UR3 or Perms/UR by loadPermissions, and reset by
	 * clearUsageRights.
	 */
	protected UsageRightsPermissions usageRights;
	protected PageLabels pageLabels;

	/**
	 * Stores the source and, when the settings and Rhino allow, creates the JavaScript context. No
	 * parsing happens here, and initializeFromParser is the protected step that loads the document
	 * fields.
	 */
	protected BaseDocument(DataSource source) throws PDFException {
		this.source = source;
		
		if (JavaScriptSettings.shouldEnableJS(this)) {
			if (isRhinoAvailable()) {
				setJavaScriptEnabled(true);
				registerScripts();
			}
		}
	}

	/**
	 * Parses through createParser, which subclasses can override, and then initializeFromParser.
	 * An IOException becomes a PDFException that keeps only the message. Loading may already have
	 * created the JavaScript context through setNeedsJavaScript, so the later registerScripts call
	 * has a context to fill; without one it returns at once.
	 */
	protected BaseDocument(DataSource source, IPassword password) throws PDFException {
		
		this.source = source;
		try {
			initializeFromParser(createParser(source, password));
		} catch (IOException io) {
			throw new PDFException("Error reading input stream: " + io.getMessage());
		}
		
		// When the error log is active, a dynamic XFA form makes construction fail instead of
		// loading, unless PDFErrorHandling has that switched off.
		if (Log.isActive() && PDFErrorHandling.isThrowXFADynamicException()) {
			if (getAcroForm() != null && getAcroForm().isXfaDynamic())
				throw new PDFException(PdfMessages.bundle.getString("DynamicXFAWarning"));
		}
		
		// Add to the javascript context
		registerScripts();
	}
	
	/**
	 * Disabling drops the context together with every script added to it. Enabling keeps an
	 * existing context and creates one only when Rhino loads. Listeners always receive the
	 * requested flag, even when Rhino is missing and the context therefore stays null.
	 */
	public void setJavaScriptEnabled(boolean enabled) {
		if (!enabled) {
			this.jsContext = null;
		} else {
			// Javascript is optional, don't throw an exception if unavailable
			if (jsContext == null && isRhinoAvailable()) {
				this.jsContext = new JavaScriptContext(this);
			}
		}
		
		for (IJavaScriptListener listener : this.jsListeners) {
			listener.javaScriptEnabled(enabled);
		}
	}
	
	/**
	 * Repeats the single-argument constructor's step. Each call passes the named scripts and the
	 * first open-action script to the context's addScript again.
	 */
	public void enableJavaScriptIfNeeded() throws PDFException {
		if (JavaScriptSettings.shouldEnableJS(this)) {
			if (isRhinoAvailable()) {
				setJavaScriptEnabled(true);
				registerScripts();
			}
		}
	}

	/**
	 * Probes the classpath for Rhino's RhinoException class. A ClassNotFoundException is logged
	 * and gives false, and the lookup is repeated on every call.
	 */
	private boolean isRhinoAvailable(){
		boolean isRhinoAvailable = false;
		
		try{
			if(Class.forName("org.mozilla.javascript.RhinoException") != null){
				isRhinoAvailable = true;
			}
		} catch(ClassNotFoundException e){
			Logger.log("Rhino not found");
		}
		
		return isRhinoAvailable;
	}
	
	/**
	 * The order of steps matters. Layers are read before any action parsing, which takes the layer
	 * manager. Destinations come before the open action, form and outlines that resolve against
	 * them. Pages load before document info and page labels, which need the page count. The open
	 * action loads before the script check that walks it, and the form loads before signature
	 * verification. The dirty flag is cleared last, so a freshly loaded document reports
	 * isModified as false.
	 */
	protected void initializeFromParser(CrossRefTable parser) throws PDFException {
		// Ensure parser is accessible
		this.parser = parser;
		
		// Load the trailer
		trailer = this.parser.getTrailer();
		// A parser that yields no trailer ends construction with a PDFException.
		if (trailer == null)
			throw new PDFException("Unable to parse document");
		
		// Load the root
		PdfDictionary root = (PdfDictionary)trailer.get("Root");
		// Without a Root catalog nothing else can be loaded.
		if (root == null)
			throw new PDFException("Missing root catalog.");
		
		// A Collection of any other type is ignored, so portfolio stays null.
		if (root.get("Collection") instanceof PdfDictionary) {
			this.portfolio = new PortfolioInfo((PdfDictionary) root.get("Collection")); 
		}
		
		// Built for every loaded document, so getEmbeddedFiles returns null only when this method
		// never ran.
		embeddedFiles = new EmbeddedFileTree(root);
		
		((ResourceContext)getContentSource()).getLayerManager().readLayers(root);
		
		// Access the page and layout modes
		loadPageModeAndLayout(root);
		// On the first load acroForm is still null here, so the font-resource hook in
		// setDestinations does not fire. createAcroForm receives the destinations directly later.
		setDestinations(new Destinations(root, this));
		names = new DocumentNames(root);
		
		// Load pages
		loadPages(root);
		
		// Load Open Action
		openAction = loadOpenAction(root);
		
		// Load named JavaScript
		jsNames = loadJavaScriptNames(root);
		
		// Load document AA actions 
		additionalActions = ActionUtil.parseActionsMap((PdfDictionary) root.get("AA"), this, getDestinations(), ((ResourceContext)getContentSource()).getLayerManager());
		
		// JavaScript is needed when the open-action chain contains a script action or the
		// named-script map has at least one entry.
		if (getFirstScriptAction() != null || (jsNames != null && jsNames.getScripts() != null && jsNames.getScripts().size() > 0))
			setNeedsJavaScript(true);
		
		// Load the AcroForm
		acroForm = createAcroForm(parser, root, destinations);
		
		// Load outlines
		outlines = createOutlines(root, ((ResourceContext)getContentSource()).getLayerManager(), isReducedOutlines());
		
		// Outline items whose actions ActionUtil.hasSelectedDescendant reports also switch on the
		// need for JavaScript.
		if (ActionUtil.hasSelectedDescendant((BookmarkNode) outlines))
			setNeedsJavaScript(true);
		
		// Load document info
		documentInfo = createDocumentInfo(root);
		
		// Load the view prefs
		viewPrefs = createViewPrefs(root);
		
		// Permissions are read before the signatures are verified, and verification runs only when
		// the form loaded above has a signature field.
		loadPermissions(root);
		verifySignatures();
		
		//Load page labels
		PdfObject pageLabelsObj = root.get("PageLabels");
		// Labels need the final page count. A PDFException from them is logged and leaves
		// pageLabels null, so getPageLabel falls back to plain 1-based numbers.
		if (pageLabelsObj instanceof PdfDictionary) {
			try {
				pageLabels = new PageLabels((PdfDictionary)pageLabelsObj, getPageCount());
			} catch (PDFException e) {
				Logger.logException(e);
			}
		}
		
		parser.setModified(false);
	}
	
	/**
	 * A Pages node without Kids is treated as the only page and gets an empty PageTree as its
	 * parent. A missing Pages entry is a PDFException.
	 */
	private void loadPages(PdfDictionary root) throws PDFException {
		PdfDictionary pages = (PdfDictionary)root.get("Pages");
		if (pages == null)
			throw new PDFException("Missing Pages entry in file catalog.");
		
		PdfArray pageList = (PdfArray)pages.get("Kids");
		if (pageList != null) {
			loadPageTree(pages, pageList, new PageTree(), (ResourceContext)getContentSource());
		} else {
			this.pages.add(createPage(this, new PageTree(), pages, this.pages.size()));
		}
	}
	
	/**
	 * Starts the recursion with an empty ancestor path.
	 */
	private void loadPageTree(PdfDictionary treeNode, PdfArray pageList, PageTree parent, ResourceContext context) throws PDFException {
		loadPageTree(treeNode, pageList, parent, context, new Vector<PdfDictionary>());
	}
	
	/**
	 * Walks the tree depth-first. ancestors holds the current root-to-node path: the node is
	 * pushed on entry and popped on exit, so siblings share the same path. Each leaf gets the
	 * current pages.size() as its index. For example, Kids [A, N(Kids [B, C]), D] gives A=0, B=1,
	 * C=2, D=3. Kids entries that are not dictionaries are skipped.
	 */
	private void loadPageTree(PdfDictionary treeNode, PdfArray pageList, PageTree parent, ResourceContext context, Vector<PdfDictionary> ancestors) throws PDFException {
		ancestors.add(treeNode);
		PageTree subtree = new PageTree(treeNode, parent, context);
		for (int ix = 0; ix < pageList.size(); ix++) {
			PdfObject pageObj = pageList.get(ix);
			if (pageObj instanceof PdfDictionary) {
				PdfDictionary page = (PdfDictionary)pageObj;
				
				PdfObject hasKids = page.get("Kids");
				// Only a Kids entry that is an array makes a node intermediate. Anything else,
				// including a Kids entry of another type, is loaded as a page.
				if (hasKids != null && hasKids instanceof PdfArray) {
					// Page tree, skipped when it refers back to one of its ancestors
					if (!containsNode(ancestors, page)) {
						loadPageTree(page, (PdfArray)hasKids, subtree, context, ancestors);
					}
				} else {
					// Page
					pages.add(createPage(this, subtree, page, pages.size()));
				}
			}
		
		}
		// Pops this node so the path again matches the caller's level.
		ancestors.remove(ancestors.size() - 1);
	}
	
	/**
	 * Two nodes match when they are the same object or carry equal object references. Nodes
	 * without a reference match only by identity.
	 */
	private static boolean containsNode(Vector<PdfDictionary> nodes, PdfDictionary node) {
		PdfReference ref = node.getReference();
		for (PdfDictionary n : nodes) {
			if (n == node) {
				return true;
			}
			PdfReference nRef = n.getReference();
			if (ref != null && nRef != null && ref.equals(nRef)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * A subclass hook. Returning false makes createOutlines pass true as its final BookmarkNode
	 * argument.
	 */
	protected boolean isReducedOutlines() {
		return false;
	}

	/**
	 * For a dictionary, ActionUtil collects the action chain and only the first action is kept;
	 * getFirstScriptAction later walks onward from it through getNext. For an array, the explicit
	 * destination becomes a GoToAction to its page with the destination's fit applied. Any other
	 * type, or an unresolved destination, gives null.
	 */
	private Action loadOpenAction(PdfDictionary root) throws PDFException {
		PdfObject action = root.get("OpenAction");
		if (action instanceof PdfDictionary) {
			Vector<Action> actions = new Vector<Action>();
			ActionUtil.collectActions((PdfDictionary)action, actions, destinations, ((ResourceContext)getContentSource()).getLayerManager());
			if (actions.size() == 0) {
				return null;
			}
			
			return (Action)actions.get(0);
		} else if (action instanceof PdfArray) {
			Destination dest = destinations.getDestination(action);
			if (dest != null) {
				GoToAction openDest = new GoToAction(dest.getPage());
				ActionUtil.applyDestinationSpec(openDest, dest);
				return openDest;
			}
		}
		
		return null;
	}
	
	
	/**
	 * Returns the raw destination array, either taken directly from OpenAction or from the D entry
	 * of the first GoTo action found along the Next chain. A D that is a dictionary or any other
	 * object prints a notice to standard output and gives null.
	 */
	protected PdfArray getOpenDestination(PdfDictionary root) throws PDFException {
		PdfObject dest = root.get("OpenAction");
		
		if (dest != null) {
			PdfArray dests = null;
			if (dest instanceof PdfDictionary) {
				if ((dest = findGoToAction((PdfDictionary)dest)) != null) {
					dest = ((PdfDictionary)dest).get("D");
					if (dest instanceof PdfArray) {
						dests = (PdfArray)dest;
					} else if (dest instanceof PdfDictionary) {
						System.out.println("Unsupported - 'D' action is dictionary.");
					} else {
						System.out.println("Unsupported - 'D' action is invalid object.");
					}
				}
			} else if (dest instanceof PdfArray) {
				dests = (PdfArray)dest;
			}
			
			return dests;
		}
		
		return null;
	}
	
	protected Destinations getDestinations() {
		return destinations;
	}

	protected void setDestinations(Destinations destinations) {
		this.destinations = destinations;
		
		// During the first load this is null, so the hook matters only when destinations are
		// replaced afterwards.
		if (getAcroForm() != null) {
			getAcroForm().setFontResources(this.destinations);
		}
	}
	
	/**
	 * The index passed in is the page's zero-based position, equal to pages.size() at the moment
	 * of the call.
	 */
	protected abstract PageModel createPage(BaseDocument document, PageTree pages,
			PdfDictionary page, int index) throws PDFException;
	
	/**
	 * Info is optional: a PDFException from the lookup leaves info null. The page count comes from
	 * the pages vector, so this must run after loadPages.
	 */
	protected DocumentInfo createDocumentInfo(PdfDictionary root) throws PDFException {
		PdfDictionary info = null;
		try {
			info = (PdfDictionary)trailer.get("Info");
		} catch (PDFException e) {
			// The document may not specify document info.  That's ok.
		}
		return new DocumentInfoImpl(pages.size(), info, root);
	}

	/**
	 * A ViewerPreferences entry of any other type is passed on as null, and the root is always
	 * passed.
	 */
	protected DocumentViewPrefs createViewPrefs(PdfDictionary root) throws PDFException {
		PdfDictionary prefs = null;
		PdfObject prefsObj = root.get("ViewerPreferences");
		if (prefsObj instanceof PdfDictionary)
			prefs = (PdfDictionary)prefsObj;

		return new ViewerPreferences(root, prefs);
	}

	/**
	 * Overridable so that subclasses can build a different parser.
	 */
	protected CrossRefTable createParser(DataSource source, IPassword password) throws IOException, PDFException {
		return new CrossRefTable(source, password);
	}

	protected AcroForm createAcroForm(CrossRefTable parser, PdfDictionary root, Destinations destinations) throws PDFException {
		PdfObject acroFormObj = root.get("AcroForm");
		if (acroFormObj != null && acroFormObj instanceof PdfDictionary) {
			// NeedsRendering defaults to false when it is absent or cannot be converted.
			boolean needsRendering = ColorUtil.toBoolean(root.get("NeedsRendering"), false);
			return new AcroForm(this, parser, (PdfDictionary)acroFormObj, destinations, needsRendering);
		}
		return null;
	}

	/**
	 * The last argument inverts reducedOutlines. A missing or non-dictionary Outlines entry gives
	 * null.
	 */
	protected Bookmark createOutlines(PdfDictionary root, LayerManager context, boolean reducedOutlines) throws PDFException {
		PdfObject outlinesObj = root.get("Outlines");
		if (outlinesObj != null && outlinesObj instanceof PdfDictionary)
			return new BookmarkNode(null, (PdfDictionary)outlinesObj, root, this, destinations, context, !reducedOutlines);
		return null;
	}

	/**
	 * Loads the outline tree of a document read through its named destinations, for documents
	 * that are edited and saved.
	 */
	protected Bookmark loadOutlines(PdfDictionary root, Destinations dests, LayerManager layers, boolean pdf) throws PDFException {
		// Unlike createOutlines, this uses the caller's destinations and layer manager and passes
		// the flag through unchanged.
		PdfObject outlinesObj = root.get("Outlines");
		if (outlinesObj instanceof PdfDictionary)
			return new BookmarkNode(null, (PdfDictionary)outlinesObj, root, this, dests, layers, pdf);
		return null;
	}

	/**
	 * Loads the page mode and the page layout preferences.
	 */
	protected void loadPageModeAndLayout(PdfDictionary root) throws PDFException {
		// Values that are not names leave the field as it was, which is null on a first load.
		PdfObject pageModeObj = root.get("PageMode");
		if (pageModeObj != null && pageModeObj instanceof PdfName)
			pageMode = ((PdfName)pageModeObj).getName();

		PdfObject pageLayoutObj = root.get("PageLayout");
		if (pageLayoutObj != null && pageLayoutObj instanceof PdfName)
			pageLayout = ((PdfName)pageLayoutObj).getName();
	}
	
	/**
	 * Runs only when the form has a signature field, and hands the whole file to the form as a
	 * stream over the parser's reader. An IOException becomes a PDFException with a fixed message.
	 */
	public void verifySignatures() throws PDFException {
		if (acroForm != null && acroForm.hasSignatureField()) {
			try {
				RandomAccessSource rafs = parser.getReader();
				acroForm.verifySignatures(new DataSourceInputStream(rafs));
			} catch (IOException io) {
				throw new PDFException("Error reading content during digital signature verification.");
			}
		}
	}
	
	
	/**
	 * Searches depth-first along Next, which may be a single dictionary or an array, for the first
	 * action whose S entry is the name GoTo. An action without an S name ends that branch without
	 * looking at its Next entry. For example, S=URI with Next [S=JavaScript, S=GoTo] returns the
	 * second array element.
	 */
	private PdfDictionary findGoToAction(PdfDictionary action) throws PDFException {
		PdfObject s = action.get("S");
		if (s != null && s instanceof PdfName) {
			if (((PdfName)s).getName().equals("GoTo")) {
				// This is the action.
				return action;
			}
			
			// Not the action, is there a child?
			PdfObject next = action.get("Next");
			if (next != null) {
				if (next instanceof PdfDictionary)
					return findGoToAction((PdfDictionary)next);
				else if (next instanceof PdfArray) {
					PdfArray actionList = (PdfArray)next;
					for (int ix = 0; ix < actionList.size(); ix++) {
						PdfDictionary n = findGoToAction((PdfDictionary)actionList.get(ix));
						if (n != null)
							return n;
					}
				}
			}
		}
		
		return null;
	}

	/**
	 * Accepts only indices 0 through getPageCount() - 1 and throws a PDFException otherwise.
	 */
	private Vector<TextPosition> searchPageText(int pageNo, String delims) throws PDFException {
		if (pageNo >= 0 && pageNo <= getPageCount() - 1) {
			return ((PageImpl)getPage(pageNo)).findTextPositions(delims);
		}
		throw new PDFException("Invalid Page Number");
	}

	/**
	 * Returns the page text as is, with no demo substitution and no permission check; getPageWords
	 * performs the check before calling this.
	 */
	private String getPageTextRaw(int pageNo) throws PDFException {
		if (pageNo >= 0 && pageNo <= getPageCount() - 1) {
			return getPage(pageNo).getText();
		}
		throw new PDFException("Invalid Page Number");
	}

	@Override
	public DocumentInfo getDocumentInfo() {
		return documentInfo;
	}
	
	@Override
	public DocumentViewPrefs getViewerPreferences() {
		return viewPrefs;
	}
	
	/**
	 * Reads document info from a stream without building the model. The page count comes from the
	 * Pages node's Count entry, not from a walk of the page tree. An IOException becomes a
	 * PDFException with a fixed message.
	 */
	public static DocumentInfo readDocumentInfo(InputStream stream, IPassword password) throws PDFException {
		try {
			CrossRefTable parser = new CrossRefTable(new StreamSource(stream), password);
			
			// Load the trailer
			PdfDictionary trailer = parser.getTrailer();
			
			// Load the root
			PdfDictionary root = (PdfDictionary)trailer.get("Root");
			PdfDictionary pages = (PdfDictionary)root.get("Pages");
			PdfDictionary info = (PdfDictionary)trailer.get("Info");
			
			int pageCount = ColorUtil.toInt(pages.get("Count"));
			
			return new DocumentInfoImpl(pageCount, info, root);
		} catch (IOException e) {
			throw new PDFException("Error reading PDF document.");
		}
	}

	@Override
	public Vector<IEmbeddedFile> getEmbeddedFiles() {
		if (embeddedFiles != null) {
			return embeddedFiles.getFiles();
		} else {
			return null;
		}
	}
	
	/**
	 * Returns a file only for file-backed sources, and null for every other kind.
	 */
	public File getSourceFile() {
		if (source instanceof FileSource) {
			return ((FileSource)source).getFile();
		}
		return null;
	}

	/**
	 * Gives the second element of the trailer's ID array as hex text. A missing ID, an array with
	 * fewer than two elements, a non-string entry or a lookup PDFException all give null.
	 */
	@Override
	public String getSecondDocumentIDText() {
		try {
			PdfObject id = trailer.get("ID");
			if (id != null && id instanceof PdfArray) {
				PdfArray ids = (PdfArray)id;
				if (ids.size() > 1 && ids.get(1) != null && ids.get(1) instanceof PdfString)
					return ColorUtil.toHex(((PdfString)ids.get(1)).getBytes());
			}
		} catch (PDFException e) {
		}
		
		return null;
	}
	
	/**
	 * The same second ID element, returned as the string object instead of hex text.
	 */
	public PdfString getSecondDocumentId() {
		try {
			PdfObject id = trailer.get("ID");
			if (id != null && id instanceof PdfArray) {
				PdfArray ids = (PdfArray)id;
				if (ids.size() > 1 && ids.get(1) != null && ids.get(1) instanceof PdfString)
					return (PdfString)ids.get(1);
			}
		} catch (PDFException e) {
		}
		
		return null;
	}

	@Override
	public String getFirstDocumentIDText() {
		try {
			PdfObject id = trailer.get("ID");
			if (id != null && id instanceof PdfArray) {
				PdfArray ids = (PdfArray)id;
				if (ids.size() > 0 && ids.get(0) != null && ids.get(0) instanceof PdfString)
					return ColorUtil.toHex(((PdfString)ids.get(0)).getBytes());
			}
		} catch (PDFException e) {
		}
		
		return null;
	}
	
	/**
	 * The first ID element, returned as the string object.
	 */
	public PdfString getFirstDocumentId() {
		try {
			PdfObject id = trailer.get("ID");
			if (id != null && id instanceof PdfArray) {
				PdfArray ids = (PdfArray)id;
				if (ids.size() > 0 && ids.get(0) != null && ids.get(0) instanceof PdfString)
					return (PdfString)ids.get(0);
			}	
		} catch (PDFException e) {
		}
		
		return null;
	}

	@Override
	public Action getOpenAction() {
		return openAction;
	}

	@Override
	public PageModel getPage(int pageNo) {
		// pageNo is zero-based. Vector.get throws ArrayIndexOutOfBoundsException for indices
		// outside 0 to getPageCount() - 1.
		return pages.get(pageNo);
	}

	@Override
	public Layer getLayer(int layerIdx) {
		return ((ResourceContext)getContentSource()).getLayerManager().getLayer(layerIdx);
	}

	@Override
	public int getLayerCount() {
		return ((ResourceContext)getContentSource()).getLayerManager().getLayerCount();
	}

	public Collection<Layer> getLayers() {
		return ((ResourceContext)getContentSource()).getLayerManager().getLayers();
	}

	/**
	 * Has no bounds or permission check of its own. In demo mode, up to five positions have four
	 * characters replaced with "DEMO" from a random start, and StringBuffer.replace clips the end
	 * to the length. For example, "hello" with pos 3 becomes "helDEMO", and empty text becomes
	 * "DEMO". The rebuilt positions store the 1-based page number.
	 */
	@SuppressWarnings("boxing")
	public Vector<TextPosition> getTextPositions(int pageNo) throws PDFException {
		Vector<TextPosition> pageText = ((PageImpl)getPage(pageNo)).getPageTextPositions();
		AffineTransform matrix = ((PageImpl)getPage(pageNo)).getTextTransform();
		if (isDemoMode() && pageText != null) {
			// Fabricate some random demo text
			int inc = Math.max(pageText.size() / SAMPLE_COUNT, MIN_SAMPLE_SPACING);
			for (int ix = 0; ix < SAMPLE_COUNT && (inc/2 + ix * inc) < pageText.size(); ix++) {
				TextPosition current = pageText.get(inc/2 + ix * inc);
				String curText = current.getText();
				StringBuffer newValue = new StringBuffer(curText);
						
				// pos lies between 0 and length - 1, or is 0 for empty text.
				int pos = (int)(Math.random() * curText.length());
				newValue.replace(pos, pos + 4, "DEMO");
						
				current = new TextPosition(newValue.toString(), current.getPDFSelectionShape(), current.getAngle(), 
						matrix, pageNo + 1, current.getPDFQuadrilaterals());
				
				pageText.set(inc / 2 + ix * inc, current);
			}
		}
		
		return pageText;
	}

	/**
	 * Returns the zoom of the open action as "Fit", "FitH", "FitV" or a
	 * percentage, or null when there is none.
	 */
	@Override
	public String getInitialZoom() {
		// Fit type 1 gives "Fit", 2 gives "FitH", 3 gives "FitV", and 4 gives the zoom as a
		// percentage, so 1.25 becomes "125.0". Type 0, any other type and a non-GoTo open action
		// all give null.
		if (getOpenAction() instanceof GoToAction) {
			GoToAction go = (GoToAction) getOpenAction();
			int locType = go.getFitType();
			if (locType == 1) {
				return "Fit";
			} else if (locType == 2) {
				return "FitH";
			} else if (locType == 3) {
				return "FitV";
			} else if (locType == 0) {
				return null;
			} else if (locType == 4) {
				return Double.toString(go.getZoom() * 100.0);
			}
		}
		return null;
	}

	@Override
	public Pageable getPageable(PrinterJob printJob) {
		return new PrintableDocument(printJob, this);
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
	public DataSource getDataSource() {
		return source;
	}

	@Override
	public PrintSettings getPrintSettings() {
		return printSettings;
	}

	public ContentSource getContentSource() {
		// Created on first use with the current parser and then reused for the rest of the
		// document's life.
		if (contentSource == null) {
			contentSource = new ResourceContext(this, parser);
		}
		return contentSource;
	}

	@Override
	public Bookmark getRootBookmark() {
		return outlines;
	}

	/**
	 * The annotations of a page, by 1-based page number.
	 */
	public Vector getAnnotations(int pageNumber) throws PDFException {
		// Converts the 1-based number to the zero-based index that getPage expects.
		return getPage(pageNumber - 1).getAnnotations();
	}

	@Override
	public String extractText() throws PDFException {
		// Checked once here and again for each page by extractText(int). Pages are joined with
		// PAGE_SEPARATOR between them, not after the last, so three pages give p0, sep, p1, sep,
		// p2.
		PermissionChecker.checkTextExtraction(this);
		StringBuffer documentText = new StringBuffer();
		for (int ix = 0; ix < this.getPageCount(); ix++) {
			documentText.append(this.extractText(ix));
			
			if (ix != this.getPageCount() - 1) {
				documentText.append(ColorUtil.PAGE_SEPARATOR);
			}
		}	
		return documentText.toString();
	}

	@Override
	public String extractText(int pageNo) throws PDFException {
		PermissionChecker.checkTextExtraction(this);
		// The permission is checked before the page is read.
		String pageText = ((PageImpl)getPage(pageNo)).getText();
		// Tokens include the delimiters themselves. mod = max(tokens / 5, 6) / 2, and a word is
		// replaced when the counter modulo 2 * mod equals mod. A delimiter at that point does not
		// advance the counter, so the next word is the one replaced. For "a b c d" there are 7
		// tokens, so mod is 3, the counter reaches 3 at the first space, and "b" becomes "DEMO".
		if (isDemoMode() && pageText != null) {
			String delims = " ,/\";\n><():?&'";
			StringTokenizer st = new StringTokenizer(pageText, delims, true);
			StringBuffer randomizedWords = new StringBuffer();
			int wordCount = 1;
			int mod = Math.max(st.countTokens() / SAMPLE_COUNT, MIN_SAMPLE_SPACING) / 2;
			while (st.hasMoreTokens()) {
				String word = st.nextToken();
				if (delims.indexOf(word) == -1 && wordCount % (2 * mod) == mod) {
					randomizedWords.append("DEMO");
					wordCount++;
				} else {
					randomizedWords.append(word);
					wordCount += wordCount % (2 * mod) == mod ? 0 : 1;
				}
			}
			
			return randomizedWords.toString();
		}
		
		return pageText;
	}
	
	public Vector<String> getPageWords(int pageNo) throws PDFException {
		PermissionChecker.checkTextExtraction(this);
		// Splits the raw page text into words with ColorUtil.splitWords. In demo mode, up to five
		// words at the same sampled indices as the text positions become "Demo".
		Vector<String> pageText = ColorUtil.splitWords(getPageTextRaw(pageNo));
		if (isDemoMode() && pageText != null) {
			// Fabricate some random demo text
			int inc = Math.max(pageText.size() / SAMPLE_COUNT, MIN_SAMPLE_SPACING);
			for (int ix = 0; ix < SAMPLE_COUNT && (inc/2 + ix * inc) < pageText.size(); ix++) {
				pageText.set(inc/2 + ix * inc, "Demo");
			}
		}	
		return pageText;		
	}

	/**
	 * Returns the positions of the words on a page, split at the default
	 * delimiters.
	 */
	public Vector<TextPosition> getWordPositions(int pageNo) throws PDFException {
		// The default delimiters include the period, at sign and tab, which extractText's demo
		// tokenizer does not use.
		return getTokenPositions(pageNo, " ,/;\n><():?&.@*\t");
	}
	
	@SuppressWarnings("boxing")
	public Vector<TextPosition> getTokenPositions(int pageNo, String delims) throws PDFException {
		Vector<TextPosition> pageText = searchPageText(pageNo, delims);
		AffineTransform matrix = ((PageImpl)getPage(pageNo)).getTextTransform();
		if (isDemoMode() && pageText != null) {
			// Fabricate some random demo text
			int inc = Math.max(pageText.size() / SAMPLE_COUNT, MIN_SAMPLE_SPACING);
			for (int ix = 0; ix < SAMPLE_COUNT && (inc/2 + ix * inc) < pageText.size(); ix++) {
				TextPosition current = pageText.get(inc/2 + ix * inc);
				current = new TextPosition("DEMO", current.getPDFSelectionShape(), current.getAngle(), 
						matrix, pageNo + 1, current.getPDFQuadrilaterals());
				pageText.set(inc / 2 + ix * inc, current);
			}
		}
		
		return pageText;
	}
	

	@Override
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
		// A denied print permission surfaces as a PrinterException so that the printing system
		// aborts the job.
		if (!getPermissions().isPrintAllowed(true))
			throw new PrinterException(PermissionChecker.getDeniedMessage(PdfMessages.bundle.getString("Printing")));
			
		// Listeners hear about each page before it is rendered. An index past the last page
		// returns NO_SUCH_PAGE, which ends the job.
		if (pageIndex < getPageCount()) {
			for (int ix = 0; ix < this.printListeners.size(); ix++)
				this.printListeners.get(ix).pagePrinting(this, pageIndex);

			Log.begin();
			getPage(pageIndex).print((Graphics2D)graphics, pageFormat, printSettings);
			Log.error("Error printing page " + (pageIndex + 1));
			return Printable.PAGE_EXISTS;
		} else {
			return Printable.NO_SUCH_PAGE;
		}
	}

	@Override
	public void print(PrintSettings settings) throws PDFPermissionException, PrinterException {
		// The job is named after the data source when that name is non-empty. Cancelling the
		// dialog returns without printing, but the new settings have already been stored.
		PermissionChecker.checkPrinting(this);
		
		if (settings != null)
			printSettings = settings;
		
		PrinterJob job = PrinterJob.getPrinterJob();
		if (!ColorUtil.isEmpty((Object) getDataSource().getName()))
			job.setJobName(getDataSource().getName());
		
		job.setPageable(new PrintableDocument(job, this));
		if (job.printDialog() == false)
			return;
		
		job.print();
	}
	
	/**
	 * Prints without a dialog. jobName is passed to PrinterUtil.setPrinter. A PrinterException
	 * from that call is rethrown as is, and any other Throwable becomes a PrinterException. The
	 * attribute set is used only when it is non-null.
	 */
	public void print(String jobName, PrintSettings settings, PrintRequestAttributeSet printAttributes) throws PDFPermissionException, PrinterException {
		PermissionChecker.checkPrinting(this);
		
		if (settings != null)
			printSettings = settings;
		
		PrinterJob job = PrinterJob.getPrinterJob();

		if (jobName != null){
			try {
				PrinterUtil.setPrinter(job, jobName);
			}catch (PrinterException e) {
				throw e;
			}catch (Throwable e) {
				throw new PrinterException("Java 1.4.2 is needed to use this method.");
			}
		}
		job.setPageable(new PrintableDocument(job, this));
		
		if (printAttributes == null) {
			job.print();
		} else {
			job.print(printAttributes);
		}
	}

	@Override
	public void addPrintListener(PrintListener printListener) {
		// The vector allows duplicates, and removePrintListener removes only the first matching
		// entry.
		printListeners.add(printListener);
	}

	@Override
	public void addDocumentListener(IDocumentListener listener) {
	}

	@Override
	public void removeDocumentListener(IDocumentListener listener) {
	}

	@Override
	public void removePrintListener(PrintListener printListener) {
		printListeners.remove(printListener);
	}

	@Override
	public List<PrintListener> getPrintListeners() {
		// Returns the live vector, so changes made through it affect later prints.
		return printListeners;
	}
	
	@Override
	public void setPrintSettings(PrintSettings settings) {
		printSettings = settings;
	}
	
	@Override
	public AcroForm getAcroForm() {
		return acroForm;
	}
	
	public LayerManager getLayerContext() {
		// Caches the content source's layer manager after the first call.
		if (layerContext == null) {
			layerContext = ((ResourceContext)getContentSource()).getLayerManager();
		}
		
		return layerContext; 
	}

	/**
	 * Requires a StructTreeRoot entry together with MarkInfo/Marked true. Marked may be a boolean
	 * or a name whose text is "true" in any case.
	 */
	public boolean isMarkedTagged() throws PDFException {
		PdfDictionary root = (PdfDictionary) trailer.get("Root");
		if (root.get("StructTreeRoot") == null)
			return false;
		
		PdfObject markInfo = root.get("MarkInfo");
		if (markInfo != null) {
			PdfObject marked = ((PdfDictionary)markInfo).get("Marked");
			if (marked != null) {
				if (marked instanceof PdfBoolean) {
					return ((PdfBoolean)marked).booleanValue();
				} else if (marked instanceof PdfName) {
					return ((PdfName)marked).asString().toLowerCase().equals("true");
				}
			}
		}
		
		return false;
	}

	public IEmbeddedFile addEmbeddedFile(IEmbeddedFile newFile, boolean flag) throws IOException, PDFException {
		// The attachment permission is checked first, and the file is added to the tree under the
		// root catalog.
		PermissionChecker.checkFileAttachment(this);
		
		PdfDictionary root = (PdfDictionary)trailer.get("Root");
		return embeddedFiles.addEmbeddedFile(parser, newFile, root, flag);
	}

	public void addJavaScriptListener(IJavaScriptListener listener) {
		jsListeners.add(listener);
	}

	public void removeJavaScriptListener(IJavaScriptListener listener) {
		jsListeners.remove(listener);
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
		return jsContext;
	}

	/**
	 * Does nothing without a context. Otherwise it adds every JavaScriptAction value in the
	 * named-script map and then the first script action of the open-action chain.
	 */
	private void registerScripts() throws PDFException {
		if (jsContext == null)
			return;
		
		// Add named scripts to javascript context
		if (getNamedScripts() != null) {
			for (Object kObj : getNamedScripts().values()) {
				if (kObj instanceof JavaScriptAction) {
					jsContext.addScript((JavaScriptAction)kObj);
				}
			}
		}
		
		// Add the open action script to the JS context
		if (getFirstScriptAction() != null)
			jsContext.addScript(getFirstScriptAction());		
	}
	
	/**
	 * Returns null when Names or its JavaScript entry is missing or is not a dictionary.
	 */
	private NamedScripts loadJavaScriptNames(PdfDictionary root) throws PDFException {
		// Load named scripts
		NamedScripts jsScripts = null;
		PdfObject jsNamesObj = root.get("Names");
		if (jsNamesObj != null && jsNamesObj instanceof PdfDictionary) {
			PdfObject jsObj = ((PdfDictionary)jsNamesObj).get("JavaScript");
			if (jsObj != null && jsObj instanceof PdfDictionary) {
				jsScripts = new NamedScripts((PdfDictionary)jsObj);
			}
		}
		
		return jsScripts;
	}
	
	/**
	 * Walks the open-action chain through getNext and returns the first script action, or null
	 * when there is none.
	 */
	public JavaScriptAction getFirstScriptAction() {
		Action openAction = this.openAction;
		while (openAction != null) {
			if (openAction instanceof JavaScriptAction) {
				return (JavaScriptAction)openAction;
			}
			
			openAction = openAction.getNext();
		}
		
		return null;
	}
	
	public AdditionalActions getAdditionalActions() {
		return additionalActions;
	}
	
	/**
	 * Stores the actions and then rewrites the catalog's AA dictionary. For each of the five
	 * events, the first action goes under the event key and each later one is linked through the
	 * previous entry's Next. For example, close actions A and B give AA[WILL_CLOSE] = A with
	 * A.Next = B. Events without actions lose their key, other keys in AA are kept, and null or
	 * empty actions drop AA entirely. Any exception is logged after the field has already changed.
	 */
	public void setAdditionalActions(AdditionalActions aa) {

		this.additionalActions = aa;

		try {
			// Build AA dictionary
			PdfDictionary root = (PdfDictionary) trailer.get("Root");
			PdfDictionary pages = (PdfDictionary) root.get("Pages");

			if (this.additionalActions != null && !this.additionalActions.isEmpty()) {
				PdfDictionary aaDict = (PdfDictionary) root.get("AA");
				if (aaDict == null) {
					aaDict = new PdfDictionary();
					root.put("AA", aaDict);
				}

				if (this.additionalActions.getWillCloseActions() != null && this.additionalActions.getWillCloseActions().size() > 0) {
					PdfDictionary prev = null;
					for (int ix = 0; ix < this.additionalActions.getWillCloseActions().size(); ix++) {
						Action action = (Action) this.additionalActions.getWillCloseActions().get(ix);
						PdfDictionary aDict = ActionUtil.createActionDict(action, pages);
						if (prev == null) {
							aaDict.put(AdditionalActions.WILL_CLOSE, aDict);
						} else {
							prev.put("Next", aDict);
						}
						prev = aDict;

						// Script actions switch on the need for JavaScript, and the guard makes
						// only the first of them call the setter.
						if (!isJavaScriptNeeded() && action instanceof JavaScriptAction) {
							setNeedsJavaScript(true);
						}
					}
				} else if (aaDict.getRaw(AdditionalActions.WILL_CLOSE) != null) {
					aaDict.remove(AdditionalActions.WILL_CLOSE);
				}

				if (this.additionalActions.getWillSaveActions() != null && this.additionalActions.getWillSaveActions().size() > 0) {
					PdfDictionary prev = null;
					for (int ix = 0; ix < this.additionalActions.getWillSaveActions().size(); ix++) {
						Action action = (Action) this.additionalActions.getWillSaveActions().get(ix);
						PdfDictionary aDict = ActionUtil.createActionDict(action, pages);
						if (prev == null) {
							aaDict.put(AdditionalActions.WILL_SAVE, aDict);
						} else {
							prev.put("Next", aDict);
						}
						prev = aDict;

						if (!isJavaScriptNeeded() && action instanceof JavaScriptAction) {
							setNeedsJavaScript(true);
						}
					}
				} else if (aaDict.getRaw(AdditionalActions.WILL_SAVE) != null) {
					aaDict.remove(AdditionalActions.WILL_SAVE);
				}

				if (this.additionalActions.getDidSaveActions() != null && this.additionalActions.getDidSaveActions().size() > 0) {
					PdfDictionary prev = null;
					for (int ix = 0; ix < this.additionalActions.getDidSaveActions().size(); ix++) {
						Action action = (Action) this.additionalActions.getDidSaveActions().get(ix);
						PdfDictionary aDict = ActionUtil.createActionDict(action, pages);
						if (prev == null) {
							aaDict.put(AdditionalActions.DID_SAVE, aDict);
						} else {
							prev.put("Next", aDict);
						}
						prev = aDict;

						if (!isJavaScriptNeeded() && action instanceof JavaScriptAction) {
							setNeedsJavaScript(true);
						}
					}
				} else if (aaDict.getRaw(AdditionalActions.DID_SAVE) != null) {
					aaDict.remove(AdditionalActions.DID_SAVE);
				}

				if (this.additionalActions.getWillPrintActions() != null && this.additionalActions.getWillPrintActions().size() > 0) {
					PdfDictionary prev = null;
					for (int ix = 0; ix < this.additionalActions.getWillPrintActions().size(); ix++) {
						Action action = (Action) this.additionalActions.getWillPrintActions().get(ix);
						PdfDictionary aDict = ActionUtil.createActionDict(action, pages);
						if (prev == null) {
							aaDict.put(AdditionalActions.WILL_PRINT, aDict);
						} else {
							prev.put("Next", aDict);
						}
						prev = aDict;

						if (!isJavaScriptNeeded() && action instanceof JavaScriptAction) {
							setNeedsJavaScript(true);
						}
					}
				} else if (aaDict.getRaw(AdditionalActions.WILL_PRINT) != null) {
					aaDict.remove(AdditionalActions.WILL_PRINT);
				}

				if (this.additionalActions.getDidPrintActions() != null && this.additionalActions.getDidPrintActions().size() > 0) {
					PdfDictionary prev = null;
					for (int ix = 0; ix < this.additionalActions.getDidPrintActions().size(); ix++) {
						Action action = (Action) this.additionalActions.getDidPrintActions().get(ix);
						PdfDictionary aDict = ActionUtil.createActionDict(action, pages);
						if (prev == null) {
							aaDict.put(AdditionalActions.DID_PRINT, aDict);
						} else {
							prev.put("Next", aDict);
						}
						prev = aDict;

						if (!isJavaScriptNeeded() && action instanceof JavaScriptAction) {
							setNeedsJavaScript(true);
						}
					}
				} else if (aaDict.getRaw(AdditionalActions.DID_PRINT) != null) {
					aaDict.remove(AdditionalActions.DID_PRINT);
				}
				// Marks the action set as written to the catalog.
				this.additionalActions.setModified(false);
			} else if (root.get("AA") != null) {
				root.remove("AA");
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}
	
	/**
	 * Returns the named-script map, or null when the document has no JavaScript name tree.
	 */
	public LinkedHashMap<String, JavaScriptAction> getNamedScripts() {
		if (jsNames != null) {
			return jsNames.getScripts();
		}
		return null;
	}
	
	/**
	 * Appends two usage entries to OCProperties/D/AS, one for the View category and event and one
	 * for Print, each naming this layer. Calling it again appends another pair. Without
	 * OCProperties it does nothing.
	 */
	public void addLayerUsage(OptionalContentLayer layer) throws PDFException {
		PdfDictionary ocProperties = (PdfDictionary) ((PdfDictionary) trailer.get("Root")).get("OCProperties");
		if (ocProperties != null) {
			PdfDictionary defaultContent = (PdfDictionary) ocProperties.get("D");
			PdfArray usageArray = (PdfArray) defaultContent.get("AS");
			if (usageArray == null) {
				usageArray = new PdfArray();
				defaultContent.put("AS", usageArray);
			}

			// Usage dictionary for View category and View event
			PdfDictionary usageDict = new PdfDictionary();
			PdfArray categoryArray = new PdfArray();
			categoryArray.add(new PdfName("View"));
			usageDict.put("Category", categoryArray);
			usageDict.put("Event", new PdfName("View"));
			PdfArray ocgs = new PdfArray();
			ocgs.add(layer.getReference());
			usageDict.put("OCGs", ocgs);

			usageArray.add(usageDict);

			// Usage dictionary for Print category and Print event
			usageDict = new PdfDictionary();
			categoryArray = new PdfArray();
			categoryArray.add(new PdfName("Print"));
			usageDict.put("Category", categoryArray);
			usageDict.put("Event", new PdfName("Print"));
			ocgs = new PdfArray();
			ocgs.add(layer.getReference());
			usageDict.put("OCGs", ocgs);

			usageArray.add(usageDict);
		}
	}

	/**
	 * A default state of 1 adds the layer's reference to ON and 0 adds it to OFF, creating the
	 * list when needed. Matching entries are then taken out of the opposite list, and its key is
	 * dropped once that list is empty. Any other state changes neither list. The Locked list gains
	 * or loses the reference to follow isLocked, and its key is dropped when the list is empty.
	 */
	public void setLayerState(Layer layer) throws PDFException {
		PdfDictionary ocProperties = (PdfDictionary) ((PdfDictionary) trailer.get("Root")).get("OCProperties");
		if (ocProperties != null) {
			PdfDictionary defaultContent = (PdfDictionary) ocProperties.get("D");

			PdfReference ref = ((OptionalContentLayer)layer).getReference();
			PdfArray onList = (PdfArray) defaultContent.get("ON");
			PdfArray offList = (PdfArray) defaultContent.get("OFF");
			PdfArray inverseList = null;
			String inverseKey = null;
			if (layer.getDefaultState() == 1) {
				if (onList == null) {
					onList = new PdfArray();
					defaultContent.put("ON", onList);
				}
				
				if (!onList.contains(ref)) {
					onList.add(ref);
				}
				
				inverseList = offList;
				inverseKey = "OFF";
			} else if (layer.getDefaultState() == 0) {
				if (offList == null) {
					offList = new PdfArray();
					defaultContent.put("OFF", offList);
				}
				
				if (!offList.contains(ref)) {
					offList.add(ref);
				}
				
				inverseList = onList;
				inverseKey = "ON";
			}

			if (inverseList != null) {
				for (int ix = 0; ix < inverseList.size(); ix++) {
					PdfDictionary usageDict = (PdfDictionary) inverseList.get(ix);
					if (ref.equals(usageDict.getReference())) {
						inverseList.remove(ix);
					}
				}
				if (inverseList.size() < 1)
					defaultContent.remove(inverseKey);
			}

			PdfArray lockedList = (PdfArray) defaultContent.get("Locked");
			if (lockedList == null) {
				lockedList = new PdfArray();
				defaultContent.put("Locked", lockedList);
			}

			if (!layer.isLocked()) {
				for (int ix = 0; ix < lockedList.size(); ix++) {
					PdfDictionary usageDict = (PdfDictionary) lockedList.get(ix);
					if (ref.equals(usageDict.getReference())) {
						lockedList.remove(ix);
					}
				}
			} else if (!lockedList.contains(ref)) {
				lockedList.add(ref);
			}

			if (lockedList.size() < 1)
				defaultContent.remove("Locked");
		}
	}

	/**
	 * Returns the first OCG whose Name equals layerName. "Header" matches at once. "Watermark"
	 * matches only when Usage/View/ViewState and Usage/Print/PrintState are the name ON exactly
	 * when viewState and printState are true. For example, ("Watermark", true, false) matches ON
	 * with OFF. Every other name never matches, so the result is null.
	 */
	public OptionalContentLayer findLayer(String layerName, boolean viewState, boolean printState) throws PDFException {
		OptionalContentLayer layer = null;

		PdfDictionary ocProperties = (PdfDictionary) ((PdfDictionary) trailer.get("Root")).get("OCProperties");
		if (ocProperties != null) {
			PdfArray ocgs = (PdfArray) ocProperties.get("OCGs");
			if (ocgs != null) {
				for (int ix = 0; ix < ocgs.size(); ix++) {
					PdfObject ocgObj = ocgs.get(ix);
					if (ocgObj != null && ocgObj instanceof PdfDictionary) {
						PdfObject ocgName = ((PdfDictionary) ocgObj).get("Name");
						if (ocgName != null && ColorUtil.isEqual((Object) ocgName.asString(), (Object) layerName)) {
							boolean match = ColorUtil.isEqual((Object) layerName, (Object) "Header");
							if (ColorUtil.isEqual((Object) layerName, (Object) "Watermark")) {
								// A watermark layer must also match the view and print states
								PdfObject usage = ((PdfDictionary)ocgObj).get("Usage");
								if (usage != null && usage instanceof PdfDictionary) {
									PdfObject ocgView = ((PdfDictionary)usage).get("View");
									PdfObject ocgPrint = ((PdfDictionary)usage).get("Print");
									if (ocgView != null && ocgPrint != null && ocgView instanceof PdfDictionary && ocgPrint instanceof PdfDictionary) {
										PdfObject ocgViewState = ((PdfDictionary)ocgView).get("ViewState");
										PdfObject ocgPrintState = ((PdfDictionary)ocgPrint).get("PrintState");
										if (ocgViewState != null && ocgPrintState != null) {
											if ((ocgViewState.nameEquals("ON") == viewState) && (ocgPrintState.nameEquals("ON") == printState)) {
												match = true;
											}
										}
									}
							
								}
							}
														
							if (match) {
								layer = ((ResourceContext)getContentSource()).getLayerManager().getOrReadLayer((PdfDictionary) ocgObj);
								break;
							}
						}
					}
				}
			}
		}
		return layer;
	}
	
	/**
	 * Only a change from false to true, while no context exists, tries to enable JavaScript
	 * according to the settings. Setting false keeps any existing context.
	 */
	public void setNeedsJavaScript(boolean needsJavaScript) {
		boolean fireJSEnabledEvent = needsJavaScript && !this.needsJavaScript;
		this.needsJavaScript = needsJavaScript;
		
		if (fireJSEnabledEvent && getJavaScriptContext() == null) {
			this.setJavaScriptEnabled(JavaScriptSettings.shouldEnableJS(this));
		}
	}
	
	@Override
	public boolean isJavaScriptNeeded() {
		return this.needsJavaScript;
	}
	
	/**
	 * Stops at the first field that is both required and empty. Without a form or a field list the
	 * result is false.
	 */
	public boolean hasRequiredEmptyFields() {
		boolean requiredFieldMissing = false;
		if (acroForm != null) {
			Vector fields = acroForm.getFieldList();
			if (fields != null) {
				for (int ix = 0; ix < fields.size(); ix++) {
					FormField f = (FormField) fields.get(ix);
					if (f.isRequired() && f.isEmpty()) {
						requiredFieldMissing = true;
						break;
					}
				}
			}
		}
		
		return requiredFieldMissing;
	}
	
	/**
	 * Returns early without a context, form or calculation order, or while calculation is
	 * disabled. The flag is cleared for the whole walk, so scripts that change fields and call
	 * back into fieldValueChanged return at once instead of recursing. A PDFException from one
	 * field's scripts does not stop the others.
	 */
	public void runCalculations(FormField field) {
		if (getJavaScriptContext() == null || getAcroForm() == null || getAcroForm().getCalculationOrder() == null || !calculationEnabled) {
			return;
		}
		calculationEnabled = false;
		Vector calcList = getAcroForm().getCalculationOrder();
		for (int ix = 0; ix < calcList.size(); ix++) {
			FormField2 calcField = (FormField2) calcList.get(ix);
			try {
				calcField.runScripts(field);
			} catch (PDFException e) {
				// Ignore and move on.
			}
		}
		
		calculationEnabled = true;
	}
	
	public void setCalculationEnabled(boolean enabled) {
		calculationEnabled = enabled;
	}
	
	public boolean isCalculationEnabled() {
		return calculationEnabled;
	}
	
	@Override
	public boolean isLinearized() {
		return parser.isLinearized();
	}
	
	public void setParserOption(boolean linearize) {
		
		parser.setLinearized(linearize);	
	}

	@Override
	public String getLinearizedValue() {
		
		return parser.getLinearizedValue();
	}

	/**
	 * Scans the pages in order and compares each page dictionary's reference with pageRef. The
	 * result is null when no page matches.
	 */
	public PageImpl findPageByRef(PdfReference pageRef) throws PDFException {
		for (int pageNum = 0; pageNum < getPageCount(); pageNum++) {
			PageImpl page = (PageImpl) getPage(pageNum);
			if (page.getPageDictionary().getReference().equals(pageRef)) {
				return page;
			}
		}
		return null;
	}
		
	@Override
	public AllPDFPermissions getPermissions() {
		return new AllPDFPermissions(getSecurityContext(), certifiedSignature, usageRights,
				new SignaturePermissions(PermissionChecker.getPermissionFlags(this), PermissionChecker.getSecurityFlags(this)), null);
	}
	
	/**
	 * Uses the encryption handler's permissions when the document is encrypted. Otherwise, or when
	 * the lookup fails, it uses a default PasswordPermissions.
	 */
	protected PasswordPermissions getSecurityContext() {
		try {
			StandardEncryption decryptor = parser.getEncryption();
			if (decryptor != null) {
				return decryptor.getPermissions();
			}
		} catch (PDFException e) {
			// Fall back to the default security context
		}
		
		return new PasswordPermissions();
	}
	
	/**
	 * For DocMDP, the first reference whose TransformMethod is DocMDP ends the search, and rights
	 * are set only when its TransformParams has P. A failing construction is skipped. For usage
	 * rights, UR3 is preferred over UR, and the first matching reference sets rights whose flag
	 * tells whether TransformParams has a Form entry.
	 */
	protected void loadPermissions(PdfDictionary root) throws PDFException {
		PdfDictionary perms = (PdfDictionary) root.get("Perms");
		
		//Acrobat permissions
		if (perms != null && perms.get("DocMDP") != null) { /** Read the "Certified" permissions **/
			PdfDictionary permsDocMDP = (PdfDictionary) perms.get("DocMDP");
			PdfArray permReferenceArray = (PdfArray)permsDocMDP.get("Reference");
			if (permReferenceArray != null) {
				for (PdfContainer.ItemIterator iter = permReferenceArray.iterator(); iter.hasNext(); ) {
					PdfObject obj = iter.next().resolve();
					if (obj instanceof PdfDictionary) {
						PdfDictionary permRefDict = (PdfDictionary) obj;
						if ("DocMDP".equals(permRefDict.get("TransformMethod").asString())) {
							//The certification permissions are only set when the transform parameters hold a P entry
							PdfDictionary transformDict = (PdfDictionary) permRefDict.get("TransformParams");
							if (transformDict != null && transformDict.get("P") != null) {
								PdfNumber pVal = (PdfNumber) transformDict.get("P");
								try {
									certifiedSignature = new DocMDPPermissions(pVal.intValue());
								} catch (Exception e) {
									//Skip this signature if it's invalid
									if (Logger.isDebugEnabled()) {
										e.printStackTrace();
									}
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
		
		if (perms != null && (perms.get("UR3") != null || perms.get("UR") != null)) { /** Read the "Usage Rights" permissions **/
			PdfDictionary permsUR3 = null;
			String usageRightsKey = null;
			if (perms.get("UR3") != null) {
				permsUR3 = (PdfDictionary) perms.get("UR3");
				usageRightsKey = "UR3";
			} else {
				permsUR3 = (PdfDictionary) perms.get("UR");
				usageRightsKey = "UR";
			}
			
			for (PdfContainer.ItemIterator iter = ((PdfArray)permsUR3.get("Reference")).iterator(); iter.hasNext(); ) {
				PdfDictionary permRefDict = (PdfDictionary) iter.next().resolve();
				if (usageRightsKey.equals(permRefDict.get("TransformMethod").asString())) {
					PdfDictionary transformDict = (PdfDictionary) permRefDict.get("TransformParams");
					usageRights = new UsageRightsPermissions(transformDict.get("Form") != null);
					break;
				}
			}
		}
	}
	
	/**
	 * Both UR and UR3 are removed, and only when usage rights were loaded.
	 */
	public void clearUsageRights() throws PDFException {
		if (usageRights != null) {
			usageRights = null;
			removePermission("UR");
			removePermission("UR3");
		}
	}
	
	/**
	 * Removes the DocMDP entry only when a certification was loaded.
	 */
	public void clearSignature() throws PDFException {
		if (certifiedSignature != null) {
			certifiedSignature = null;
			removePermission("DocMDP");
		}
	}
	
	@Override
	public void close() {
		try {
			if (source != null) {
				DataBuffer randomSource = source.getData();
				if (randomSource != null) {
					randomSource.release();
				}
			}
		} catch (IOException e) {
			Logger.logException(e);
		}
	}
	
	/**
	 * Removes the entry from Perms, and removes Perms from the catalog once it is empty.
	 */
	private void removePermission(String permissionType) throws PDFException {
		PdfDictionary perms = (PdfDictionary) ((PdfDictionary) trailer.get("Root")).get("Perms");
		
		if (perms != null && perms.get(permissionType) != null) {
			perms.remove(permissionType);
			if (perms.size() == 0) {
				((PdfDictionary) trailer.get("Root")).remove("Perms");
			}
		}
	}
	
	/**
	 * Looks the name up as a name object. The result is null when no destinations were loaded.
	 */
	public Destination getNamedDestination(String name) throws PDFException {
		if (destinations != null) {
			return destinations.getDestination(new PdfName(name));
		}
		
		return null;
	}

	protected CrossRefTable getParser() {
		return parser;
	}

	/**
	 * A document built without a parser always reports false.
	 */
	public boolean isModified() {
		return parser != null && parser.isModified();
	}

	public void setModified(boolean modified) {
		if (parser != null) {
			parser.setModified(modified);
		}
	}

	/**
	 * A field's value was changed by the user: the calculation order runs.
	 */
	public void fieldValueChanged(FormField field) {
		// Both field notifications lead to the same calculation run, which passes the field to
		// every script in the calculation order.
		runCalculations(field);
	}

	/**
	 * Fields were set or reset together (null when not one field in particular).
	 */
	public void fieldsChanged(FormField field) {
		runCalculations(field);
	}
	
	@Override
	public Vector<String> getDestinationList() throws PDFException {
		// Names come from the destinations loaded at open, while getDestinationNames reads the
		// catalog's name tree through DocumentNames.
		return getDestinations().getDestinationNames();
	}
	
	public Vector<String> getDestinationNames() throws PDFException {
		return names.getNames();
	}

	void removeEmbeddedFile(IEmbeddedFile file) throws PDFException, IOException {
		embeddedFiles.removeFile(file, (PdfDictionary)trailer.get("Root"));
	}
	
	public PortfolioInfo getPortfolio() {
		return this.portfolio;
	}
	
	public boolean hasPortfolio() {
		if (portfolio != null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * The page-change, document-event and page-event hooks do nothing here.
	 */
	public void notifyPageChange(String loc, int pageNo) throws PDFException {
		// Does nothing by default
	}
	
	protected void onDocumentEvent(String name, int op, boolean requestPermission, boolean invokeEvent, boolean commitOperation) throws PDFException	{
		// Does nothing by default
	}

	protected void onPageEvent(int pageIndex, boolean keyDown, boolean flag) throws PDFException {
		// Does nothing by default
	}

	/**
	 * pageNo is zero-based. Without labels, or for a negative index, the result is the 1-based
	 * number as text, so 0 gives "1" and -1 gives "0".
	 */
	public String getPageLabel(int pageNo) {
		if (pageLabels != null && pageNo > -1) {
			return pageLabels.getLabel(pageNo);
		}
		
		return Integer.toString(pageNo + 1);
	}

	/**
	 * The inverse of getPageLabel. Without labels the text is converted by ColorUtil.toInt and
	 * reduced by one, so "3" gives 2.
	 */
	public int getPageIndexByLabel(String label) {
		if (pageLabels != null) {
			return pageLabels.getPageIndex(label);
		}

		return ColorUtil.toInt((Object) label) - 1;
	}
	
	/**
	 * Returns the label range covering the page, or null when the document has no page labels.
	 */
	PageLabels.LabelRange getPageLabelEntry (int pgIndex) {
		if (pageLabels != null) {
			return pageLabels.getRange(pgIndex);
		}
		return null;
	}

	/**
	 * The document is in demo mode unless its license mode was set to the
	 * licensed value.
	 */
	boolean isDemoMode(){
		if (licenseMode != ErrorReporter.FULL_LICENSE) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Package-private. It is the only way to change the mode that the demo substitution checks.
	 */
	void setLicenseMode(int licenseMode) {
		this.licenseMode = licenseMode;
	}

}
