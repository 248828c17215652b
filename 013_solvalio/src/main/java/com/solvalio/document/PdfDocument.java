package com.solvalio.document;

import com.solvalio.document.annotations.AnnotationGroup;
import com.solvalio.document.signing.SignatureHandler;
import com.solvalio.document.store.EditableStore;
import com.solvalio.document.tools.AnnotationHelper;
import com.solvalio.document.tools.CatalogPageProcessor;
import com.solvalio.metadata.DocumentMetadata;
import com.solvalio.document.tools.FontPageProcessor;
import com.solvalio.document.tools.PageProcessor;
import com.solvalio.document.tools.TextConverter;
import com.solvalio.document.tools.TiffWriter;
import com.solvalio.keygen.KeyRequestTool;
import com.solvalio.keygen.Logger;
import com.solvalio.optimizer.OptimizedWriter;
import com.solvalio.optimizer.OptimizerInput;
import com.solvalio.pdf.Bookmark;
import com.solvalio.pdf.DocumentChangeListener;
import com.solvalio.pdf.DocumentDetails;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.DocumentInfo;
import com.solvalio.pdf.IDocumentListener;
import com.solvalio.pdf.DocumentSettings;
import com.solvalio.pdf.FileAttachment;
import com.solvalio.pdf.ImagingRegistry;
import com.solvalio.pdf.LoadOptions;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.SignOptions;
import com.solvalio.pdf.TIFFOptions;
import com.solvalio.pdf.TextOptions;
import com.solvalio.pdf.ViewerState;
import com.solvalio.pdf.annotations.AnnotationItem;
import com.solvalio.pdf.annotations.AnnotationProvider;
import com.solvalio.pdf.annotations.actions.ActionWriter;
import com.solvalio.pdf.annotations.actions.EmbeddedFileStream;
import com.solvalio.pdf.annotations.impl.Annotation;
import com.solvalio.pdf.annotations.impl.Widget;
import com.solvalio.pdf.forms.AcroForm;
import com.solvalio.pdf.forms.FormField;
import com.solvalio.pdf.forms.SignatureField;
import com.solvalio.pdf.forms.impl.AcroFormImpl;
import com.solvalio.pdf.forms.impl.FieldImpl;
import com.solvalio.pdf.forms.impl.FieldNode;
import com.solvalio.pdf.forms.impl.SignatureFieldImpl;
import com.solvalio.pdf.imaging.ImageOptions;
import com.solvalio.pdf.misc.AcroFormUtils;
import com.solvalio.pdf.misc.FileTypes;
import com.solvalio.pdf.misc.GraphicsState;
import com.solvalio.pdf.misc.ImageFormats;
import com.solvalio.pdf.misc.ImagingBackend;
import com.solvalio.pdf.misc.LocalizedStrings;
import com.solvalio.pdf.dialogs.OptionalContentLayer;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.misc.PathUtils;
import com.solvalio.pdf.util.PdfWriter;
import com.solvalio.pdf.misc.RasterImage;
import com.solvalio.pdf.misc.ViewerUtils;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.pdf.objects.PdfContainer;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.HeadlessReference;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNull;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.pages.BasePage;
import com.solvalio.pdf.permissions.DocumentPermissions;
import com.solvalio.pdf.permissions.PasswordPermissions;
import com.solvalio.pdf.resources.ResourceFactory;
import com.solvalio.pdf.resources.impl.LayerTree;
import com.solvalio.pdf.fonts.PageResources;
import com.solvalio.pdf.resources.impl.ViewState;
import com.solvalio.pdf.security.SecurityHandler;
import com.solvalio.pdf.source.DocumentSource;
import com.solvalio.pdf.source.EmptySource;
import com.solvalio.pdf.source.PathSource;
import com.solvalio.pdf.source.StreamSource;
import com.solvalio.pdf.source.UrlSource;
import com.solvalio.pdf.storage.DocumentOptions;
import com.solvalio.pdf.storage.FdfStore;
import com.solvalio.pdf.storage.ObjectStore;
import com.solvalio.viewer.actions.DocumentAction;
import com.solvalio.viewer.document.AttachmentManager;
import com.solvalio.viewer.document.CatalogHelper;
import com.solvalio.viewer.document.DestinationMapper;
import com.solvalio.viewer.document.FileAttachmentImpl;
import com.solvalio.viewer.document.PageTreeNode;
import com.solvalio.viewer.document.ViewerDocumentBase;
import com.solvalio.bookmarks.BookmarkNode;
import com.solvalio.xml.XmlElement;
import com.solvalio.xml.XmlException;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.text.BadLocationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A PDF document.
 */
public class PdfDocument extends ViewerDocumentBase {

	private static final String DEMO_BANNER="jPDFProcess v2016R1.01 - Demo Version"; //$NON-NLS-1$
	static final String ANNOTS_KEY = "annots"; //$NON-NLS-1$
	private Vector<IDocumentListener> listeners=new Vector<IDocumentListener>();

	/**
	 * One reference per source Image, reused by getImageRef.
	 */
	private Hashtable<Image, PdfReference> imageCache=new Hashtable<Image, PdfReference>();
	private Hashtable<String, PdfReference> fontResources=new Hashtable<String, PdfReference>();

	private Vector<GraphicsState> graphicsStates;
	/**
	 * Held from setSignature until the next write, which clears it.
	 */
	private SignatureFieldImpl pendingSignature;
	private SignOptions signOptions;
	/**
	 * Set by structural edits; the next full write rebuilds the cross-reference table and clears
	 * it.
	 */
	private boolean metadataDirty=false;
	/**
	 * Forces the next write to be full even for a signed document; cleared after a full write.
	 */
	private boolean fullRewrite = false;
	private AnnotationHelper annotationHelper;
		
	public PdfDocument() throws PDFException {
		super(new EmptySource());
		// A new document starts with a fresh ID whose two elements are the same.
		store=new EditableStore(createDefaultId());
		trailer=store.getTrailer();
		PdfDictionary root= getCatalog();
		attachments=new AttachmentManager(root);	
		setDestinationMapper(new DestinationMapper(root, this));
		metadata=new DocumentMetadata(0, trailer, store);
		metadata.setCreationDate(new Date());
		// The modification date starts equal to the creation date.
		metadata.setModifiedDate(metadata.getCreationDate());
		metadata.setProducer(getVersionString()+" - http://www.vendor.example"); //$NON-NLS-1$
		printHelper=new CatalogHelper(root, null);			
		
		if (Logger.isDemo())
			((PageResources)getFactory()).getFontManager().attach(store);
		
		// A new document counts as modified, since it has no source to match.
		store.setModified(true);
	}

	/**
	 * Creates an object representation for an existing PDF document.
	 * 
	 * @param in input stream to read
	 * @param loadOptions options used to open the document
	 * @throws PDFException if there are problems parsing the PDF information
	 */
	public PdfDocument(InputStream in, LoadOptions loadOptions) throws PDFException{
		this(new StreamSource(in), loadOptions);
	}
	
	/**
	 * Creates an object representation for an existing PDF document.
	 * 
	 * @param src DocumentSource object that will provide the document bytes.
	 * @param loadOptions options used to open the document
	 * @throws PDFException if there are problems parsing the PDF information
	 */
	public PdfDocument(DocumentSource src, LoadOptions loadOptions) throws PDFException{
		super(src, loadOptions);
	}
	
	/**
	 * Creates an object representation for an existing PDF document.
	 * 
	 * @param fileName The name of the file containing the PDF document.
	 * @param loadOptions options used to open the document
	 * @throws PDFException if there are problems parsing the PDF information
	 */
	public PdfDocument(String fileName, LoadOptions loadOptions) throws PDFException{
		this(new PathSource(fileName), loadOptions);
	}
	
	/**
	 * Creates an object representation for an existing PDF document located at a URL.
	 * 
	 * @param pdfURL The URL document PDF document location.
	 * @param loadOptions options used to open the document
	 * @throws PDFException if there are problems parsing the PDF information
	 */
	public PdfDocument(URL pdfURL, LoadOptions loadOptions) throws PDFException{
		this(new UrlSource(pdfURL), loadOptions);
	}
	
	@Override
	protected void initStore(ObjectStore objectStore) throws PDFException {
		super.initStore(objectStore);
		
		if (Logger.isDemo()) {
			((PageResources)getFactory()).getFontManager().attach(store);		
			// In demo mode the modified flag is reset after the attach, so opening a document does
			// not by itself mark it modified.
			store.setModified(false);
		}
	}
	
	public static String getVersionString() {
		if (Logger.isDemo()) {
			return DEMO_BANNER;
		} else {
	        return "jPDFProcess v2016R1.01"; //$NON-NLS-1$				
		}		
	}
	
	/**
	 * Converts the given text to PDF
	 * @param text input text
	 * @param pf output page orientation and size
	 * @return A PDF document whose content consists of the given text
	 * @throws PDFException 
	 * @throws IOException 
	 * @throws BadLocationException 
	 */
	public static PdfDocument fromText(String text, PageFormat pf) throws PDFException, IOException, BadLocationException {
		PdfDocument doc = new PdfDocument();
				
		new TextConverter(doc, text, pf).convert();
		
		return doc;
	}

	public static boolean isValidLicenseKey(String key) {
		return Logger.isValidKey(key, (byte) 18);
	}

	/**
	 * Add annotations to pages.
	 * 
	 * @param ht mapping between the page index (keys), and Vectors of annotations to add to that page (values)
	 * @throws PDFException
	 */
	public void applyAnnotationChanges(Hashtable<Object, Vector<AnnotationItem>> ht) throws PDFException {
		// Keys must be Integer page indexes. A single event is fired after all pages, carrying the
		// whole table.
		Enumeration<Object> e = ht.keys();
		while (e.hasMoreElements()) {
			Object key = e.nextElement();
			
			Vector<AnnotationItem> add = ht.get(key);
			
			// Get the page corresponding to the page number represented by key
			PdfPage page = getPage(((Integer)key).intValue());
			
			for (int i = 0; i < add.size(); i++) {
				page.addAnnotation(add.get(i), false);
			}
		}
		
		fireEvent(new DocumentEvent(this, 5, -1, ht));
	}

	@Override
	public void addListener(IDocumentListener l) {
		listeners.add(l);
	}

	public void setViewOptions(DocumentOptions opts) {
		store.setOptions(opts);
	}
	
	/**
	 * Adds a new optional content layer to this document
	 * @param name name of layer
	 * @param state initial state of layer, 0 for off
	 * @return the new layer object
	 * @throws PDFException 
	 */
	public Layer addLayer(String name, int state) throws PDFException {
		return addLayer(name, state, true);
	}
	
	/**
	 * Adds a new optional content layer to this document
	 * @param name name of layer
	 * @param state initial state of layer, 0 for off
	 * @param showInLayerPanel whether the layer is added to the "Order" array
	 * @return the new layer object
	 * @throws PDFException 
	 */
	public Layer addLayer(String name, int state, boolean showInLayerPanel) throws PDFException {
		ViewerUtils.checkCanModify(this);
						
		PdfDictionary catalog = (PdfDictionary)trailer.get("Root"); //$NON-NLS-1$
		PdfDictionary ocp = (PdfDictionary)catalog.getObject("OCProperties"); //$NON-NLS-1$
		// OCProperties is created only when missing, with an empty OCGs array and a default
		// configuration.
		if (ocp == null) {
			ocp = new PdfDictionary();
			
			//	Link the OCProperties to the document catalog
			catalog.put("OCProperties", store.add(ocp)); //$NON-NLS-1$

			//	Create the "OCGs" array for holding the OCG objects
			ocp.put("OCGs", new PdfArray()); //$NON-NLS-1$			
			
			//	Create the default configuration
			PdfDictionary del = new PdfDictionary();
			del.put("Name", new PdfString("Default Config"));			 //$NON-NLS-1$ //$NON-NLS-2$
			del.put("Creator", new PdfString("Sample Labs - jPDFProcess"));			 //$NON-NLS-1$ //$NON-NLS-2$
			ocp.put("D", del);			 //$NON-NLS-1$
		}
		
		//	Start with the OCG object for the new layer
		PdfDictionary ocg = new PdfDictionary();
		ocg.put("Name", new PdfString(name)); //$NON-NLS-1$
		ocg.put("Type", new PdfName("OCG")); //$NON-NLS-1$ //$NON-NLS-2$	
		PdfReference opcgRef=store.add(ocg);

		OptionalContentLayer olock = new OptionalContentLayer(opcgRef, name, state, false);
		
		((PageResources)getFactory()).getLayerTree().addLayer(ocg, olock, showInLayerPanel);

		//	Add the new OCG object to the OCProperties object
		((PdfArray)ocp.getObject("OCGs")).add(olock.getReference()); //$NON-NLS-1$
		
		//	Add the new layer to the default configuration dictionary. If a configuration dictionary doesn't exist, we add one.
		PdfDictionary defaultConfig = (PdfDictionary)ocp.getObject("D"); //$NON-NLS-1$
		
		// An OCProperties loaded from a file may lack D, so it is created here too.
		if (defaultConfig == null) {
			defaultConfig = new PdfDictionary();
			defaultConfig.put("Name", new PdfString("Default Config"));			 //$NON-NLS-1$ //$NON-NLS-2$
			defaultConfig.put("Creator", new PdfString("Sample Labs - jPDFProcess"));			 //$NON-NLS-1$ //$NON-NLS-2$
			ocp.put("D", defaultConfig);			 //$NON-NLS-1$
		}

		// Only layers shown in the panel go into Order; every layer goes into OCGs and into ON or
		// OFF.
		if (showInLayerPanel == true) {
			// Add the new OCG to the "Order" array
			PdfArray layersArray = (PdfArray)defaultConfig.getObject("Order"); //$NON-NLS-1$
			if (layersArray == null) {
				layersArray = new PdfArray();
				defaultConfig.put("Order", layersArray); //$NON-NLS-1$
			}
			layersArray.add(olock.getReference());
		}
			
		// state 0 means OFF; any other value means ON.
		String onoff="ON"; //$NON-NLS-1$
		if (state == 0)
			onoff = "OFF"; //$NON-NLS-1$
	
		//	Add new OCG object to the "ON" or "OFF" array
		PdfArray layers = (PdfArray)defaultConfig.getObject(onoff);
		if (layers == null) {
			layers = new PdfArray();
			defaultConfig.put(onoff, layers);
		}
		layers.add(olock.getReference());
		
		fireEvent(new DocumentEvent(this, 2, -1, olock));
		
		return olock;
	}

	/**
	 * Append a PDF document to the end of this document
	 * @param doc the source document to be appended
	 * @throws PDFException If it was not possible to append the document
	 *
	 */
	public void appendDocument(PdfDocument doc) throws PDFException {
		appendDocument(doc, true);
	}
	
	/**
	 * Append a PDF document to the end of this document
	 * @param doc the source document to be appended
	 * @param mergeForms whether duplicate form fields are renamed
	 * @throws PDFException If it was not possible to append the document
	 *
	 */
	void appendDocument(PdfDocument doc, boolean mergeForms) throws PDFException {

		// Appending a document to itself is refused before anything is checked or changed.
		if (doc == this)
			throw new PDFException("Cannot append the same document."); //$NON-NLS-1$

		// Both documents must allow assembly.
		verifyMerge(this);
		verifyMerge(doc);
		
		// Taken before any page is added; the page-added events at the end start from this index.
		int pageCount = getPageCount();
		int appendCount = doc.getPageCount();
		
		//	Force the version of this document to be at least as high as the version of the document being appended
		syncVersion(doc);
		
		// Runs after the version sync, so a merge refused here has already raised this document's
		// version.
		checkXfa(doc);

		//	Gather mapping of destinations to pages
		Hashtable<String, Object> pageStrings = collectPageStrings(this);
		// This document's names and marks are gathered once, before copying, and each source
		// page's view state is merged against them. refs, created next, maps every source object
		// to its copy here. It is passed to each later merge step, so destinations, forms,
		// structure, layers and bookmarks resolve to the copied objects.
		Hashtable<Integer, Object> pageMarks = collectPageMarks(this);
		
		//	Hashtable used to map source PDF objects to target objects
		Hashtable<PdfObject, PdfReference> refs= new Hashtable<PdfObject, PdfReference>();
		
		//	Create a Pages dictionary to hold the new pages being appended
		PdfDictionary appendPages=new PdfDictionary();
		// All appended pages go under one new intermediate Pages node, whose Count is the source
		// page count.
		appendPages.put("Type", new PdfName("Pages")); //$NON-NLS-1$ //$NON-NLS-2$
		
		PdfArray pagesKids= new PdfArray();
		appendPages.put("Kids", pagesKids); //$NON-NLS-1$
		
		appendPages.put("Count", new PdfInteger(appendCount)); //$NON-NLS-1$
		
		// Stored before the loop so its reference can replace each copied page's Parent.
		PdfReference appendPagesRef = store.add(appendPages);
		
		//	Iterate through the source document, copying pages as we go
		for (int p = 0; p < appendCount; p++) {
			PdfPage page = doc.getPage(p);
			PdfDictionary pageDict = (PdfDictionary)page.getPageDictionary().copy();
			PdfReference srcPageRef = page.getPageDictionary().getReference();
			// A page dictionary without an indirect reference is not copied.
			if (srcPageRef != null) {
				ViewState.prepare(pageDict);

				//	Map the source Parent reference to the new Pages object
				PdfObject srcParentRef = pageDict.getEntry("Parent"); //$NON-NLS-1$
				// The source Parent is mapped to the new Pages node, so copying the page reuses
				// that node instead of bringing the source page tree along.
				if (srcParentRef != null) {
					refs.put(srcParentRef, appendPagesRef);
				}
				
				pageDict.put("Parent", appendPagesRef); //$NON-NLS-1$			

				// Runs before the page is copied, with the same refs table.
				mergePageState(pageStrings, pageMarks, page, refs);
				
				//	Copy the page and add its reference to the new Pages tree
				pagesKids.add(store.copyObject(srcPageRef, pageDict, refs));
			}
		}
		
		PdfDictionary topLevelPageNode = getOrCreatePages();
		PdfArray kids = (PdfArray)topLevelPageNode.get("Kids"); //$NON-NLS-1$
		if (kids == null) {
			getCatalog().put("Pages", pagesKids); //$NON-NLS-1$
		} else {
			// Add the new pages to the document tree using the top level Pages node
			kids.add(appendPagesRef);
			// The new node goes under the existing root, and the root's Count grows by the
			// appended pages. Example: a root Count of 10 and 3 appended pages give 13.
			appendPages.put("Parent", topLevelPageNode.getReference()); //$NON-NLS-1$
			int count=ColorUtil.toInt(topLevelPageNode.get("Count"))+appendCount; //$NON-NLS-1$
			topLevelPageNode.put("Count", new PdfInteger(count)); //$NON-NLS-1$
		}
		
		// Merged after the pages are copied, so layers they use are already in refs.
		if (doc.getCatalog().get("OCProperties") != null) //$NON-NLS-1$
			mergeOptionalContent(doc, refs);
						
		PageTreeNode pageTree = new PageTreeNode(appendPages, null, (PageResources)getFactory());

		// Page objects are built from the copied dictionaries and appended in order, each indexed
		// at the current page count.
		for (int k = 0; k < appendCount; k++) { 
			PdfPage page = (PdfPage)buildPage(this, pageTree, (PdfDictionary)pagesKids.get(k), pages.size());
			pages.add(page);		
		}
		
		// Destinations are merged after every page is copied so they can be remapped through refs;
		// the mapper is then rebuilt from the merged catalog.
		DestinationMapper.mergeDestinations(getCatalog(), doc.getCatalog(), refs);
				
		setDestinationMapper(new DestinationMapper(getCatalog(), this));

		// Runs after the pages are copied and uses the same refs.
		if (doc.acroForm != null)
			mergeAcroForm(doc, refs, mergeForms);
		
		// With the ImagingBackend backend, appending an encrypted document to an unencrypted one
		// requires a full save.
		if (ImagingRegistry.getBackend() instanceof ImagingBackend && getEncryption() == null && doc.getEncryption() != null)
			setRequiresFullSave(true);
		
		int i;
		try {
			// A structure merge failure is logged and rethrown with its cause; the pages already
			// appended stay in the document.
			mergeStructureTree(pagesKids, doc, refs);
			i = pageCount;
		} catch (Throwable t) {
			Logger.log("Error encounterd trying to merge tag structure information: " + t.getMessage()); //$NON-NLS-1$
			throw new PDFException ("Error encounterd trying to merge tag structure information", t); //$NON-NLS-1$
		}

		// One page-added event per appended page. Example: 10 existing pages plus 3 appended give
		// events for 10, 11 and 12.
		for (; i < pages.size(); i++) {
			fireEvent(new DocumentEvent(this, 3, i));
		}
		
		// Bookmarks
		if (doc.bookmarks != null) {
			// Bookmarks are created here first if only the source has them, then merged through
			// refs.
			if (bookmarks == null)
				createBookmarks();

			((BookmarkNode)bookmarks).copyChildren(this, (BookmarkNode)doc.bookmarks, refs, destinationMapper, ((PageResources)getFactory()).getLayerTree());
			fireEvent(new DocumentEvent(this, 11, -1));
		}
		
	}
	
	/**
	 * Copy the structure tree of the specified document into this document's structure tree. This is called after a
	 * document is merged into this document.
	 * @param newPages the page references that were added
	 * @param doc the merged document
	 * @param refs mapping of source objects to copied objects
	 * @throws PDFException 
	 */
	private void mergeStructureTree(PdfArray newPages, PdfDocument doc, Hashtable<PdfObject, PdfReference> refs)
			throws PDFException {
		PdfDictionary docRoot = getCatalog();
		PdfDictionary doc2Root = doc.getCatalog();
		
		PdfDictionary neoStructTree = null;
		// A StructTreeRoot that is not a dictionary is treated as absent.
		if (docRoot.get("StructTreeRoot") instanceof PdfDictionary) { //$NON-NLS-1$
			neoStructTree = (PdfDictionary) docRoot.get("StructTreeRoot");	//$NON-NLS-1$
		}
		
		PdfDictionary neoStruct2Tree = null;
		if (doc2Root.get("StructTreeRoot") instanceof PdfDictionary) { //$NON-NLS-1$
			neoStruct2Tree = (PdfDictionary) doc2Root.get("StructTreeRoot"); //$NON-NLS-1$
		}
	
		// Nothing happens unless the source has a structure tree.
		if (neoStruct2Tree != null) {
			// Mark info
			PdfDictionary markInfo = (PdfDictionary) docRoot.get("MarkInfo"); //$NON-NLS-1$
			PdfDictionary markInfo2 = (PdfDictionary) doc2Root.get("MarkInfo"); //$NON-NLS-1$
			
			// With no MarkInfo here, the source's is copied.
			if (markInfo == null) {
				if (markInfo2 != null) {
					// Create a new markinfo for the merged result
					PdfReference markInfoObjRef = store.copyObject(markInfo2.getReference(), markInfo2, refs);
					docRoot.put("MarkInfo", markInfoObjRef); //$NON-NLS-1$

					PdfDictionary markInfoDict = (PdfDictionary) markInfoObjRef.resolve();
					if (markInfoDict.get("Marked") != null) //$NON-NLS-1$
						markInfoDict.remove("Marked");	//$NON-NLS-1$
				}
			} else if (markInfo2 != null) {
				//	If the target document is marked but the merged document is not, remove Marked
				PdfObject marked = markInfo.get("Marked"); //$NON-NLS-1$
				PdfObject marked2 = markInfo2.get("Marked"); //$NON-NLS-1$
				if ((marked instanceof PdfBoolean) && ((PdfBoolean)marked).booleanValue() &&
							!((marked2 instanceof PdfBoolean) && (((PdfBoolean)marked2).booleanValue()) ) ) {
					markInfo.remove("Marked"); //$NON-NLS-1$
				}
					
				//	UserProperties and Suspects are set to true if the merged document has them set to true
				PdfObject userProperties = markInfo.get("UserProperties"); //$NON-NLS-1$
				PdfObject userProperties2 = markInfo2.get("UserProperties"); //$NON-NLS-1$
				
				if (!((userProperties instanceof PdfBoolean) && (((PdfBoolean)userProperties).booleanValue())) &&
						((userProperties2 instanceof PdfBoolean) && (((PdfBoolean)userProperties2).booleanValue())) )
					markInfo.put("UserProperties", new PdfBoolean(true)); //$NON-NLS-1$
					
				PdfObject suspects = markInfo.get("Suspects"); //$NON-NLS-1$
				PdfObject suspects2 = markInfo2.get("Suspects"); //$NON-NLS-1$
				if (!((suspects instanceof PdfBoolean) && (((PdfBoolean)suspects).booleanValue())) &&
						((suspects2 instanceof PdfBoolean) && (((PdfBoolean)suspects2).booleanValue())) )
					markInfo.put("Suspects", new PdfBoolean(true)); //$NON-NLS-1$
			}
	
			// With no structure tree here, the source tree is copied whole through refs, so its
			// page and annotation references resolve to the copies already made.
			if (neoStructTree == null) {
				PdfReference neoRef = neoStruct2Tree.getReference();
				docRoot.put("StructTreeRoot", store.copyObject(neoRef, neoStruct2Tree, refs)); //$NON-NLS-1$
			} else {
				// The root of this document must have an array of kids
				PdfObject theKids = neoStructTree.get("K"); //$NON-NLS-1$
				// The root's K is made an array so source kids can be appended: a single kid is
				// wrapped, and a missing K becomes an empty array.
				if (!(theKids instanceof PdfArray)) {
					PdfArray kidsArray = new PdfArray();
					if (theKids != null)
						kidsArray.add(theKids);
					
					neoStructTree.put("K", kidsArray); //$NON-NLS-1$
				}
				
				PdfArray newRootKidsArr = (PdfArray)neoStructTree.get("K"); //$NON-NLS-1$
				
				PdfObject otherKids = neoStruct2Tree.get("K"); //$NON-NLS-1$
				
				// Copy the kids
				List<PdfReference> addedKidRefs = new ArrayList<PdfReference>();
				// Source kids may be an array or one dictionary; any other form adds nothing.
				if (otherKids instanceof PdfArray) {
					PdfArray kids = (PdfArray) otherKids;
					for (int j = 0; j < kids.size(); j++) {
						PdfContainer copyKid = (PdfContainer) kids.get(j);
						PdfReference copyKidRef = copyKid.getReference();
					
						PdfReference neoObj = store.copyObject(copyKidRef, copyKid, refs);
						newRootKidsArr.add(neoObj);
						addedKidRefs.add(neoObj);
					}
				} else if (otherKids instanceof PdfDictionary) {
					PdfReference newRef = store.copyObject(((PdfDictionary) otherKids).getReference(), otherKids, refs);	
					newRootKidsArr.add(newRef);
					addedKidRefs.add(newRef);
				}
	
				// Generate IDTree
				PdfDictionary idTree = buildIdTree(newRootKidsArr);
				// The ID tree is rebuilt over all kids after the source kids are in, since IDs
				// from the two documents may now collide.
				if (idTree != null) {
					neoStructTree.set("IDTree", idTree); //$NON-NLS-1$
				}
					
				// Class renaming needs the copied kids, so it runs after they are added.
				mergeClassMaps(neoStructTree, neoStruct2Tree, addedKidRefs, refs);
				
				// New keys for the parent tree
				Map<Integer, PdfInteger> newParentKeysMap = new HashMap<Integer, PdfInteger>();
				
				// Must run before pages are remapped, as it fills newParentKeysMap.
				int newParentHighestKey = mergeParentTree(neoStructTree, neoStruct2Tree, refs, newParentKeysMap);
				
				// The next key is the first one used by neither document.
				neoStructTree.put("ParentTreeNextKey", new PdfInteger(newParentHighestKey)); //$NON-NLS-1$

				// Update the StructParents keys of the added pages
				remapStructParents(newPages, newParentKeysMap);
				
				mergeRoleMaps(neoStructTree, neoStruct2Tree, refs);
			}
		}
	}

	/**
	 * Copy the class map of the merged structure tree, renaming classes that already exist in this document.
	 */
	private void mergeClassMaps(PdfDictionary structTree, PdfDictionary structTree2, List<PdfReference> addedKids,
			Hashtable<PdfObject, PdfReference> refs) throws PDFException {
		PdfDictionary classMap = (PdfDictionary) structTree.get("ClassMap"); //$NON-NLS-1$
		PdfDictionary classMap2 = (PdfDictionary) structTree2.get("ClassMap"); //$NON-NLS-1$
		if (classMap2 != null) {
			if (classMap != null) {
				// One suffix counter serves all classes and is never reset, so suffixes only grow
				// across the whole map.
				int suffix = 0;
				Map<String, String> renamed = new HashMap<String, String>();
				Enumeration keys = classMap2.keys();
				while (keys.hasMoreElements()) {
					String className = (String) keys.nextElement();
					String newName = className;
					if (classMap.get(className) != null) {
						// A clashing class gets the name "suffix.class", stepping the suffix until
						// the name is free. Example: with "Head" and "0.Head" already here, the
						// source "Head" becomes "1.Head". A later clashing "Body" starts at suffix
						// 1 and becomes "1.Body". Classes that don't clash keep their name.
						for (newName = suffix + "." + className; classMap.get(newName) != null; newName = suffix + "." + className) { //$NON-NLS-1$ //$NON-NLS-2$
							suffix++;
						}
						renamed.put(className, newName);
					}
					PdfDictionary classDict = (PdfDictionary) classMap2.get(className);
					classMap.put(newName, store.copyObject(classDict.getReference(), classDict, refs));
				}
				// Renames are applied only to the structure elements copied from the source, the
				// only ones using the source class names.
				for (int i = 0; i < addedKids.size(); i++) {
					renameClasses((PdfDictionary) addedKids.get(i).resolve(), renamed);
				}
				return;
			}
			// With no class map here the source map is copied whole, so nothing can clash and
			// nothing is renamed.
			structTree.put("ClassMap", store.copyObject(classMap2.getReference(), classMap2, refs)); //$NON-NLS-1$
		}
	}

	/**
	 * Apply class renames to a structure element and its descendants.
	 */
	private void renameClasses(PdfDictionary elem, Map<String, String> renamed) throws PDFException {
		// C may hold one class name or an array of them; array entries that are not names are left
		// alone.
		PdfObject classes = elem.get("C"); //$NON-NLS-1$
		if (classes instanceof PdfName) {
			String newName = renamed.get(((PdfName) classes).getName());
			if (newName != null) {
				elem.put("C", new PdfName(newName)); //$NON-NLS-1$
			}
		} else if (classes instanceof PdfArray) {
			PdfArray classArr = (PdfArray) classes;
			for (int i = 0; i < classArr.size(); i++) {
				PdfObject entry = classArr.get(i);
				if (entry instanceof PdfName) {
					String newName = renamed.get(((PdfName) entry).getName());
					if (newName != null) {
						classArr.set(i, new PdfName(newName));
					}
				}
			}
		}
		// The walk follows K into every child dictionary without checking its Type; integer kids
		// are skipped.
		PdfObject kids = elem.get("K"); //$NON-NLS-1$
		if (kids instanceof PdfArray) {
			PdfArray kidsArr = (PdfArray) kids;
			for (int i = 0; i < kidsArr.size(); i++) {
				PdfObject kid = kidsArr.get(i);
				if (kid instanceof PdfDictionary) {
					renameClasses((PdfDictionary) kid, renamed);
				}
			}
			return;
		}
		if (kids instanceof PdfDictionary) {
			renameClasses((PdfDictionary) kids, renamed);
		}
	}

	/**
	 * Build an ID tree from the IDs of the structure elements. If IDs are not unique, all elements are renumbered.
	 */
	private PdfDictionary buildIdTree(PdfArray kids) throws PDFException {
		// IDs are gathered from the whole merged tree, both documents' elements, because IDs from
		// the two sources can clash.
		List<NameEntry> entries = new ArrayList<NameEntry>();
		for (int i = 0; i < kids.size(); i++) {
			collectIds((PdfDictionary) kids.get(i), entries);
		}
		if (entries.size() > 0) {
			// Sorting puts equal IDs next to each other, so one pass over neighbours finds any
			// duplicate.
			Collections.sort(entries);
			boolean unique = true;
			String previous = entries.get(0).sortKey;
			for (int i = 1; i < entries.size(); i++) {
				String current = entries.get(i).sortKey;
				if (previous.equals(current)) {
					unique = false;
					break;
				}
				previous = current;
			}
			// A single duplicate renumbers every element, not just the clashing ones. The new ID
			// is written into each element dictionary so the element and the tree agree.
			if (!unique) {
				for (int i = 0; i < entries.size(); i++) {
					NameEntry entry = entries.get(i);
					String id = String.valueOf(i);
					entry.sortKey = id;
					((PdfDictionary) entry.entryRef.resolve()).put("ID", new PdfString(id)); //$NON-NLS-1$
				}
				// Sorted again because the new numbers compare as strings. With 12 elements the
				// order is "0", "1", "10", "11", "2" … "9", and the Names array must follow that
				// order.
				Collections.sort(entries);
			}
			// The result is a single flat node of alternating ID string and element reference.
			PdfArray names = new PdfArray();
			for (int i = 0; i < entries.size(); i++) {
				NameEntry entry = entries.get(i);
				names.add(new PdfString(entry.sortKey));
				names.add(entry.entryRef);
			}
			PdfDictionary idTree = new PdfDictionary();
			idTree.put("Names", names); //$NON-NLS-1$
			return idTree;
		}
		// null when no element has an ID; the caller then leaves any existing IDTree as it is.
		return null;
	}

	private void collectIds(PdfDictionary elem, List<NameEntry> entries) throws PDFException {
		PdfString id = (PdfString) elem.get("ID"); //$NON-NLS-1$
		PdfReference ref = elem.getReference();
		// Elements without an indirect reference cannot be pointed at from the tree and are left
		// out.
		if (id != null && ref != null) {
			entries.add(new NameEntry(id.getString(), ref));
		}
		PdfObject kids = elem.get("K"); //$NON-NLS-1$
		if (kids instanceof PdfArray) {
			PdfArray kidsArr = (PdfArray) kids;
			for (int i = 0; i < kidsArr.size(); i++) {
				PdfObject kid = kidsArr.get(i);
				if (kid instanceof PdfDictionary) {
					PdfDictionary kidDict = (PdfDictionary) kid;
					PdfObject type = kidDict.get("Type"); //$NON-NLS-1$
					// Only kids with no Type or Type StructElem are followed; marked-content and
					// object references carry another Type and are not structure elements.
					if (type == null || type.isName("StructElem")) { //$NON-NLS-1$
						collectIds(kidDict, entries);
					}
				}
			}
			return;
		}
		if (kids instanceof PdfDictionary) {
			PdfDictionary kidDict = (PdfDictionary) kids;
			PdfObject type = kidDict.get("Type"); //$NON-NLS-1$
			if (type == null || type.isName("StructElem")) { //$NON-NLS-1$
				collectIds(kidDict, entries);
			}
		}
	}

	/**
	 * Merge the role maps; conflicting roles keep this document's value.
	 */
	private void mergeRoleMaps(PdfDictionary structTree, PdfDictionary structTree2, Hashtable<PdfObject, PdfReference> refs)
			throws PDFException {
		PdfDictionary roleMap2 = (PdfDictionary) structTree2.get("RoleMap"); //$NON-NLS-1$
		if (roleMap2 != null) {
			PdfDictionary roleMap = (PdfDictionary) structTree.get("RoleMap"); //$NON-NLS-1$
			if (roleMap != null) {
				// The source map's referenced objects are copied into this store first, so values
				// moved across below stay valid here.
				store.copyObjects(roleMap2, refs);
				Enumeration keys = roleMap2.keys();
				while (keys.hasMoreElements()) {
					String role = (String) keys.nextElement();
					// Roles missing here are added. An existing role keeps this document's value,
					// and only a differing source value is logged.
					if (roleMap.get(role) == null) {
						roleMap.put(role, roleMap2.get(role));
						continue;
					}
					PdfObject value = roleMap.get(role);
					PdfObject value2 = roleMap2.get(role);
					if (!value.equals(value2)) {
						Logger.log("RoleMaps contain conflicting values for role " + role + ". Dest value is " + value //$NON-NLS-1$ //$NON-NLS-2$
								+ " and Source value is " + value2 + ". Ignoring source value"); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
				return;
			}
			// With no role map here the source map is copied whole.
			structTree.put("RoleMap", store.copyObject(roleMap2.getReference(), roleMap2, refs)); //$NON-NLS-1$
		}
	}

	/**
	 * Update the StructParents / StructParent keys of the added pages, their annotations and their XObjects
	 * @param neo the added pages
	 * @param newParentKeysMap mapping of old parent tree keys to new keys
	 * @throws PDFException 
	 */
	private void remapStructParents(PdfArray neo,
			Map<Integer, PdfInteger> newParentKeysMap) throws PDFException {
		// One set is shared across all added pages. An XObject used by several pages or nested
		// resources must be remapped only once: a second pass would look up an already new key in
		// the old-to-new map and rewrite or remove it wrongly. It also stops the walk when XObject
		// resources refer back to each other.
		Set<PdfReference> txtObjs = new HashSet<PdfReference>();  
		for (int i = 0; i < neo.size(); i++) {
			PdfDictionary aDict = (PdfDictionary) neo.get(i);
			
			PdfInteger parKey = (PdfInteger) aDict.get("StructParents"); //$NON-NLS-1$
			
			if (parKey != null) {
				PdfInteger structParentKey = newParentKeysMap.get(new Integer(parKey.intValue()));
				
				// A key with no entry in the merged parent tree is removed rather than left
				// pointing at an unrelated entry of this document's tree.
				if (structParentKey == null)
					aDict.removeKey("StructParents"); //$NON-NLS-1$
				else
					aDict.put("StructParents", structParentKey); //$NON-NLS-1$
			}
			
			// Now also deal with the annotations
			PdfArray annots = (PdfArray) aDict.get("Annots"); //$NON-NLS-1$
			if (annots != null) {
				for (int j = 0; j < annots.size(); j++) {
					PdfDictionary annotDict = (PdfDictionary) annots.get(j);
					
					PdfInteger annotKey = (PdfInteger) annotDict.get("StructParent"); //$NON-NLS-1$
					
					if (annotKey != null) {
						PdfInteger structParentKey = newParentKeysMap.get(new Integer(annotKey.intValue()));
							
						if (structParentKey == null)
							annotDict.removeKey("StructParent"); //$NON-NLS-1$
						else
							annotDict.put("StructParent", structParentKey); //$NON-NLS-1$
					}					
				}
			}
			
			// Work on the page resources
			PdfDictionary resources = (PdfDictionary)aDict.get("Resources"); //	$NON-NLS-1$
			if (resources != null)
				remapXObjectStructParents(resources, newParentKeysMap, txtObjs);
		}
	}

	/**
	 * Append the entries of the merged parent tree to this document's parent tree
	 * @param neoStructTree structure tree root of this document
	 * @param neoStruct2Tree structure tree root of the merged document
	 * @param refs mapping of source objects to copied objects
	 * @param newParentKeysMap receives the mapping of old keys to new keys
	 * @return the next free parent tree key
	 * @throws PDFException 
	 */
	private int mergeParentTree(PdfDictionary neoStructTree, PdfDictionary neoStruct2Tree,
			Hashtable<PdfObject, PdfReference> refs,
			Map<Integer, PdfInteger> newParentKeysMap) throws PDFException {
		PdfDictionary neoParentTree = (PdfDictionary) neoStructTree.get("ParentTree"); //$NON-NLS-1$
		
		// With no parent tree yet, an empty flat one is created and the new keys below start at 0.
		if (neoParentTree == null) {
			neoParentTree = new PdfDictionary();
			neoParentTree.put("Nums", new PdfArray()); //$NON-NLS-1$
			neoStructTree.put("ParentTree", neoParentTree); //$NON-NLS-1$
		}
		
		PdfArray kids = (PdfArray) neoParentTree.get("Kids"); //$NON-NLS-1$
		PdfInteger parentHighestKey;
		PdfArray mergedParentTrees;
		
		// With Kids, the highest existing key is read from Limits[1] of the last kid, so the kids
		// must be in ascending key order with Limits present. All merged entries then go into one
		// new leaf appended after them.
		if (kids != null) {
			// Get the highest number stored in the kids
			parentHighestKey = (PdfInteger) ((PdfArray) ((PdfDictionary) kids.get(kids.size() - 1)).get("Limits")).get(1); //	$NON-NLS-1$
			
			// Now create a new parent tree node
			neoParentTree = new PdfDictionary();
			mergedParentTrees = new PdfArray();
			neoParentTree.put("Nums", mergedParentTrees); //	$NON-NLS-1$
						
			// The new leaf's lower limit is one past the old highest key; its upper limit is
			// written once the entries are counted. Example: a last kid with Limits [0 40] gives a
			// new leaf starting at 41.
			int lowKey = parentHighestKey.getValue() + 1;
			PdfArray limitsArray = new PdfArray();
			limitsArray.add(new PdfInteger(lowKey));
			limitsArray.add(new PdfInteger(lowKey));
			neoParentTree.put("Limits", limitsArray); //	$NON-NLS-1$
			
			kids.add(neoParentTree);
			
		} else {
			mergedParentTrees = (PdfArray) neoParentTree.get("Nums"); //	$NON-NLS-1$
			
			// In a flat Nums array keys and values alternate, so the last key sits at size-2.
			// Example: [0 r0 1 r1 5 r5] has size 6, its highest key is the 5 at index 4, and new
			// keys start at 6. With fewer than two elements the start is -1, so the first new key
			// is 0.
			if (mergedParentTrees.size() >= 2) {
				// Get the highest key
				parentHighestKey = (PdfInteger) mergedParentTrees.get(mergedParentTrees.size() - 2);
			} else
				parentHighestKey = new PdfInteger(-1);
		}

		int counter = parentHighestKey.intValue();
		counter++;
		PdfDictionary neo2ParentTree = (PdfDictionary) neoStruct2Tree.get("ParentTree"); //$NON-NLS-1$
		List<PdfArray> arrs = new ArrayList<PdfArray>();
		
		if (neo2ParentTree != null) 
			collectNumsArrays(neo2ParentTree, arrs);
			
		for (int i = 0; i < arrs.size(); i++) {
			PdfArray arr = arrs.get(i);
			
			// Source keys are renumbered consecutively in tree order, whatever gaps they had.
			// Example: source keys 0, 3 and 7 after an existing highest key of 5 become 6, 7 and
			// 8, and newParentKeysMap records 0→6, 3→7 and 7→8.
			for (int j = 0; j < arr.size(); j+=2) {
				PdfObject aKey = arr.get(j);
				
				// A non-integer key is skipped together with its value and gets no mapping, so any
				// page or XObject key pointing at it is removed later.
				if (aKey instanceof PdfInteger) {
					PdfInteger aKeyQInt = (PdfInteger) aKey;
					
					PdfInteger newKey = new PdfInteger(counter++);
					
					newParentKeysMap.put(new Integer(aKeyQInt.intValue()), newKey);
					
					PdfObject aValue = arr.get(j+1);
					PdfObject newValue = null;
					// A referenced value is copied as an indirect object through refs. An inline
					// array or dictionary first has its referenced objects copied into this store,
					// then is copied itself.
					if (aValue instanceof PdfReference) {
						PdfReference valueRef = (PdfReference) aValue;
						newValue = store.copyObject(valueRef, valueRef.resolve(), refs);
					} else if (aValue instanceof PdfContainer) {
						store.copyObjects(aValue, refs);						
						newValue = ((PdfContainer) aValue).copy();
					} 
						
					mergedParentTrees.add(newKey);
					mergedParentTrees.add(newValue);				
				}
			}
		}
		
		// Only the leaf created in the Kids case has Limits; a flat tree is left without them.
		PdfArray limits = (PdfArray) neoParentTree.get("Limits"); //$NON-NLS-1$
		if (limits != null)
			limits.set(1, new PdfInteger(counter-1));
		
		// counter is one past the last key assigned, the value the caller stores as
		// ParentTreeNextKey.
		return counter;
	}

	/**
	 * Collect the "Nums" arrays of a number tree
	 * @param dict number tree node
	 * @param list receives the arrays
	 * @throws PDFException 
	 */
	private void collectNumsArrays(PdfDictionary dict, List<PdfArray> list) throws PDFException {
		// A node with Nums is a leaf and its Kids are not looked at. Otherwise the kids are
		// visited left to right, so the arrays come out in the tree's key order.
		PdfArray aPdfArray = (PdfArray) dict.get("Nums"); //$NON-NLS-1$
		
		if (aPdfArray != null) {
			list.add(aPdfArray);
			return;
		}
		
		aPdfArray = (PdfArray) dict.get("Kids"); //$NON-NLS-1$
		
		if (aPdfArray == null)
			return;
		
		for (int i = 0; i < aPdfArray.size(); i++) {
			PdfDictionary aDict = (PdfDictionary) aPdfArray.get(i);
			
			collectNumsArrays(aDict, list);
		}
	}

	/**
	 * Update the StructParent / StructParents keys of the XObjects in the given resources
	 * @param resources resource dictionary
	 * @param newParentKeysMap mapping of old keys to new keys
	 * @param txtObjs XObjects already processed
	 * @throws PDFException 
	 */
	private void remapXObjectStructParents(PdfDictionary resources,
			Map<Integer, PdfInteger> newParentKeysMap,
			Set<PdfReference> txtObjs) throws PDFException {
		PdfDictionary xObjDict = (PdfDictionary) resources.get("XObject"); //	  $NON-NLS-1$
		if (xObjDict == null)
			return;
		
		Enumeration keys = xObjDict.keys();
		while (keys.hasMoreElements()) {
			PdfObject xobjValue = xObjDict.getRaw((String) keys.nextElement());
			PdfDictionary xobj = null;
			
			if (xobjValue instanceof PdfReference) {
				PdfReference ref = (PdfReference) xobjValue;
				// Only indirect XObjects can be recognised as already done; inline XObject
				// dictionaries are processed every time they are met.
				if (!txtObjs.contains(ref)) {
					txtObjs.add(ref);
					xobj = (PdfDictionary) ref.resolve();
				}
			} else if (xobjValue instanceof PdfDictionary) {
				xobj = (PdfDictionary) xobjValue;
			}
		
			if (xobj != null) {
				// Both keys are checked. StructParent marks an XObject that is itself one content
				// item, StructParents one whose own content holds marked content.
				PdfInteger prms = (PdfInteger) xobj.get("StructParent"); //$NON-NLS-1$
				
				if (prms != null) {
					PdfInteger mappedKey = newParentKeysMap.get(new Integer(prms.getValue()));
					
					if (mappedKey == null)
						xobj.removeKey("StructParent"); //$NON-NLS-1$
					else	
						xobj.put("StructParent", mappedKey); //$NON-NLS-1$
				}
				
				prms = (PdfInteger) xobj.get("StructParents"); //$NON-NLS-1$
				
				if (prms != null) {
					PdfInteger mappedKey = newParentKeysMap.get(new Integer(prms.getValue()));
					
					if (mappedKey == null)
						xobj.removeKey("StructParents"); //$NON-NLS-1$
					else	
						xobj.put("StructParents", mappedKey); //$NON-NLS-1$
				}
				
				PdfDictionary subResources = (PdfDictionary)xobj.get("Resources"); //	$NON-NLS-1$
				if (subResources != null)
					remapXObjectStructParents(subResources, newParentKeysMap, txtObjs);
			}
		}	
	}

	/**
	 * Merge the optional content of the given document into this document
	 * @param doc2 the merged document
	 * @param refs mapping of source objects to copied objects
	 * @throws PDFException 
	 */
	private void mergeOptionalContent(PdfDocument doc2, Hashtable<PdfObject, PdfReference> refs) throws PDFException {
		// If this document does not have optional content, just add it
		if (getCatalog().get("OCProperties") == null) { //$NON-NLS-1$
			PdfObject ocv = doc2.getCatalog().get("OCProperties"); //$NON-NLS-1$
			
			// Called only when the source has OCProperties. With none here, the source's is copied
			// whole.
			if (ocv instanceof PdfDictionary) {
				PdfDictionary ocvDict = (PdfDictionary) ocv;
				PdfDictionary clonedOCValues = (PdfDictionary)ocvDict.copy();
				PdfReference stored = store.copyObject(ocvDict.getReference(), clonedOCValues, refs);
				getCatalog().put("OCProperties", stored); //$NON-NLS-1$
			}
		} else {
			PdfObject vcv = getCatalog().get("OCProperties"); //$NON-NLS-1$
			PdfObject ocv = doc2.getCatalog().get("OCProperties"); //$NON-NLS-1$
			
			if (vcv instanceof PdfDictionary && ocv instanceof PdfDictionary) {
				PdfDictionary vcvDict = (PdfDictionary) vcv;
				PdfDictionary ocvDict = (PdfDictionary) ocv;
				
				// Merge the optional Content Groups
				PdfObject ocvcogs = vcvDict.get("OCGs"); //	 $NON-NLS-1$
				PdfObject ocoogs = ocvDict.get("OCGs"); //	 $NON-NLS-1$
				
				// Both OCGs entries must be arrays; otherwise nothing is merged.
				if (ocvcogs != null && ocvcogs instanceof PdfArray && ocoogs != null && ocoogs instanceof PdfArray) {
					PdfArray ocvcogsArray = (PdfArray) ocvcogs;
					PdfArray ocoogsArray = (PdfArray) ocoogs;
					
					// Each source group is copied and recorded in refs before the configuration is
					// merged, because mergeConfigArray keeps only entries it finds in refs.
					for (int i = 0; i < ocoogsArray.size(); i++) {
						PdfObject aCopy = ocoogsArray.get(i);
						if (aCopy instanceof PdfDictionary) {
							PdfDictionary aDict = (PdfDictionary) aCopy; 
							PdfObject copied = aDict.copy();
							ocvcogsArray.add(store.copyObject(aDict.getReference(), copied, refs));
						}
					}
				
					// Only the default configuration D is merged; other configurations of the
					// source are not.
					mergeDefaultConfig(vcvDict.get("D"), ocvDict.get("D"), refs); //$NON-NLS-1$ //$NON-NLS-2$
 				}
			}
		}		
	}

	/**
	 * Update the default configuration dictionary with the values of the source document being appended to this document.
	 * @param vcvd default configuration of this document
	 * @param ocvd default configuration of the source document
	 * @param refs mapping of source objects to copied objects
	 * @throws PDFException 
	 */
	private void mergeDefaultConfig(PdfObject vcvd, PdfObject ocvd, Hashtable<PdfObject, PdfReference> refs) throws PDFException {
		
		// Both configurations must be dictionaries; otherwise the source configuration is dropped.
		if (vcvd == null || !(vcvd instanceof PdfDictionary) 
				|| ocvd == null || !(ocvd instanceof PdfDictionary))
			return;

		PdfDictionary vcvdDict = (PdfDictionary) vcvd;
		PdfDictionary ocvdDict = (PdfDictionary) ocvd;
		
		mergeConfigArray(vcvdDict, ocvdDict, "ON", refs); //$NON-NLS-1$
		mergeConfigArray(vcvdDict, ocvdDict, "OFF", refs); //$NON-NLS-1$
		mergeConfigArray(vcvdDict, ocvdDict, "Order", refs); //$NON-NLS-1$
	}

	/**
	 * Append the copied entries of an array in the source configuration to the array in this document's configuration.
	 * @param vcvdDict configuration of this document
	 * @param ocvdDict configuration of the source document
	 * @param key array key
	 * @param refs mapping of source objects to copied objects
	 * @throws PDFException 
	 */
	private void mergeConfigArray(PdfDictionary vcvdDict, PdfDictionary ocvdDict, String key, Hashtable<PdfObject, PdfReference> refs) throws PDFException {
		PdfObject vcvdON = vcvdDict.get(key);
		PdfObject ocvdON = ocvdDict.get(key);
		
		// A missing, non-array or empty source array leaves this configuration untouched, and no
		// empty array is added here.
		if (ocvdON == null || !(ocvdON instanceof PdfArray)) 
			return;
		
		PdfArray ocvdONArr = (PdfArray) ocvdON;
		
		if (ocvdONArr.size() <= 0)
			return;
		
		PdfArray vcvdONArr = null;
		if (vcvdON != null && vcvdON instanceof PdfArray) {
			vcvdONArr = (PdfArray) vcvdON;
		} else {
			vcvdONArr = new PdfArray();
			vcvdDict.put(key, vcvdONArr);
		}
		
		for (int i = 0; i < ocvdONArr.size(); i++) {
			// Entries are looked up in their raw form, and only those mapped in refs are appended.
			// Anything else, such as a nested array or label in Order, is left out.
			PdfReference newRef = refs.get(ocvdONArr.getRaw(i));
			
			if (newRef != null)
				vcvdONArr.add(newRef);
		}
	}	

	private void checkXfa(PdfDocument doc2) throws PDFException {
		// Runs before any page is copied. A merge is refused when both documents have an AcroForm
		// and either of them holds XFA.
		if (doc2.acroForm != null) {
			if (acroForm != null) {
				if (doc2.acroForm.hasXfa())
					throw new PDFException("Invalid merge: Target document has AcroForm and source document contains XFA"); //$NON-NLS-1$
				if (acroForm.hasXfa())
					throw new PDFException("Invalid merge: Target document contains XFA and source document has AcroForm"); //$NON-NLS-1$
			} else if (doc2.acroForm.hasXfa()) {
				// Document did not have an AcroForm -> just copy XFA
				PdfObject xfa = doc2.acroForm.getDictionary().get("XFA"); //$NON-NLS-1$
				// With no AcroForm here, the source's XFA entry is placed into a new AcroForm.
				if (xfa != null)
					createAcroForm().getDictionary().set("XFA", xfa); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * Insert a new page into the document, and render the supplied GIF image onto the page.  If the image
	 * contains multiple frames, only the first is used.
	 * @param i the stream to use as image data
	 * @param dpi the resolution to use to size the new page.
	 * @throws PDFException If it was not possible to insert the page
	 * @throws IOException If the image could not be read
	 *
	 */
	public void insertGif(InputStream i, int dpi) throws PDFException, IOException {
		insertGif(i, dpi, 4);
	}
	
	private void insertGif(InputStream i, int dpi, int quality) throws PDFException, IOException {
		verifyMerge(this);
		
		// The first registered reader for the suffix is used; having none is an error.
		Iterator<ImageReader> readers = ImageIO.getImageReadersBySuffix("gif"); //	$NON-NLS-1$
		if (!readers.hasNext())
			throw new PDFException("no reader for for GIF files."); //	$NON-NLS-1$
		ImageReader reader = (ImageReader)readers.next();
		ImageInputStream imageIn = ImageIO.createImageInputStream(i);
		reader.setInput(imageIn);
		try {
		
		// Only frame 0 is read. Page size in points is the image size in inches times 72. Example:
		// 720 pixels at 96 dpi is 7.5 inches, so 540 points.
		RasterImage img = new RasterImage(reader.read(0), dpi, dpi, quality, 0f);
		
		PdfPage page = new PdfPage(this, img.getWidthInches()*72.0, img.getHeightInches()*72.0);
		page.setImage(img);
		insertNewPage(page, -1);
		} finally {
			reader.dispose();
			if (imageIn != null)
				imageIn.close();
		}
	}

	/**
	 * Insert a new page into the document, and render the supplied GIF file onto the page.
	 * @param fileName the GIF file
	 * @param dpi the resolution to use to size the new page.
	 * @throws PDFException If it was not possible to insert the page
	 * @throws IOException if the image could not be read
	 *
	 */
	public void insertGifFile(String fileName, int dpi) throws PDFException, IOException {
		insertGifFile(fileName, dpi, 4);
	}

	/**
	 * Insert a new page into the document, and render the supplied GIF file onto the page.
	 * @param fileName the GIF file
	 * @param dpi the resolution to use to size the new page.
	 * @param resizeQuality - the quality to use when/if resizing the image.
	 * @throws PDFException If it was not possible to insert the page
	 * @throws IOException if the image could not be read
	 *
	 */
	public void insertGifFile(String fileName, int dpi, int resizeQuality) throws PDFException, IOException {
		File file = new File(fileName);
		// Checked first so a missing file raises PDFException rather than an IOException.
		if (!file.exists())
			throw new PDFException("File not found: " + file);	 //$NON-NLS-1$
		
		FileInputStream fis = null;
		
		try {
			fis = new FileInputStream(fileName);
			
			insertGif(fis, dpi, resizeQuality);
		} finally {
			if (fis != null) {
				fis.close();
			}
		}
	}	

	/**
	 * Insert a new page into the document by choosing the image type from the file extension.
	 * @param file the image file
	 * @throws PDFException If the extension is unknown or the page could not be inserted
	 * @throws IOException if the image could not be read
	 */
	public void insertFile(File file) throws PDFException, IOException {
		String ext = FileTypes.getExtension(file);
		
		if (ext != null && ImageFormats.EXTENSIONS.contains(ext.toLowerCase())) {
			InputStream in = null;
			
			try {
				in = new BufferedInputStream(new FileInputStream(file));
				insertImage(in, ext);
				// Closed here on success and set to null so the finally block does not close it
				// again; on failure the finally block closes it.
				in.close();
				in = null;				
			} finally {
				if (in != null) {
					in.close();
				}
			}
		} else {
			throw new PDFException("File extension is unknown: " + file.getName()); //$NON-NLS-1$
		}
	}

	public void insertImage(InputStream is, String extension) throws IOException, PDFException {
		if (extension == null || !ImageFormats.EXTENSIONS.contains(extension.toLowerCase()))
			throw new PDFException("Unrecognized format name: " + extension); //$NON-NLS-1$

		if ("jpg".equalsIgnoreCase(extension) || "jpe".equalsIgnoreCase(extension) || "jpeg".equalsIgnoreCase(extension)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			insertJpeg(is);
		} else if ("tif".equalsIgnoreCase(extension) || "tiff".equalsIgnoreCase(extension)) { //$NON-NLS-1$ //$NON-NLS-2$
			insertTiff(is);
		} else if ("png".equalsIgnoreCase(extension)) { //$NON-NLS-1$
			insertPng(is);
		} else if ("gif".equalsIgnoreCase(extension)) { //$NON-NLS-1$
			// GIF pages from this path are sized at 72 dpi.
			insertGif(is, 72);
		} else {
			// An extension listed in ImageFormats.EXTENSIONS but with no branch here still ends in
			// this exception.
			throw new PDFException("Unrecognized format name: " + extension); //$NON-NLS-1$
		}
	}

	/**
	 * Insert a new page into the document, and render the supplied image data onto the page.
	 * @param i the stream to use as jpeg data
	 * @throws PDFException If it was not possible to insert the page
	 * @throws IOException if the image could not be read
	 *
	 */
	public void insertJpeg(InputStream i) throws PDFException, IOException {
	    RasterImage img = RasterImage.fromJpeg(i);   
	    
		PdfPage page = new PdfPage(this, img.getWidthInches()*72.0, img.getHeightInches()*72.0);			
		page.setImage(img);
		insertNewPage(page, -1);
	}	

	/**
	 * Insert a new page into the document, and render the supplied image data onto the page.
	 * @param fileName the file to use as jpeg data
	 * @throws PDFException If it was not possible to insert the page
	 * @throws IOException if the image could not be read
	 *
	 */
	public void insertJpegFile(String fileName) throws PDFException, IOException {

		File file = new File(fileName);
		if (!file.exists())
			throw new PDFException("File not found: " + fileName); //$NON-NLS-1$
		
		RasterImage img = RasterImage.fromJpegFile(file);
 
		PdfPage page = new PdfPage(this, img.getWidthInches()*72.0, img.getHeightInches()*72.0);
		page.setImage(img);
		insertNewPage(page, -1);
	}	

	/**
	 * Insert a new page into the document, and render the supplied image data onto the page using the given dpi
	 * @param fileName the file to use as jpeg data
	 * @param dpi dots per inch to be used when rendering the image
	 * @throws PDFException If it was not possible to insert the page
	 * @throws IOException if the image could not be read
	 */
	public void insertJpegFile(String fileName, int dpi) throws PDFException, IOException {
		File file = new File(fileName);
		if (!file.exists())
			throw new PDFException("File not found: " + fileName); //$NON-NLS-1$
		
		RasterImage img = RasterImage.fromJpegFile(file);
		// The given dpi replaces any resolution stored in the file. Example: 1700 × 2200 pixels at
		// 200 dpi gives 8.5 × 11 inches, 612 × 792 points.
		img.setResolution(dpi, dpi);
		
		PdfPage page = new PdfPage(this, img.getWidthInches()*72.0, img.getHeightInches()*72.0);
		page.setImage(img);
		insertNewPage(page, -1);
	}	
	
	/**
	 * Create a new empty page and appends it to the end of this document.
	 * @param width width of the new page
	 * @param height height of the new page
	 * @return the new page
	 * @throws PDFException if some error occurs
	 */
	public PdfPage createPage(double width, double height) throws PDFException {
		PdfPage retval = new PdfPage(this, width, height);
		insertNewPage(retval, -1);
		return retval;
	}
	
	/**
	 * Insert a new page at the end of this document, which contains the contents of the specified page
	 * @param sourcePage the source page
	 * @throws PDFException If it was not possible to insert the page
	 *
	 */
	public PdfPage insertPage(PdfPage sourcePage) throws PDFException {
		return insertPage(sourcePage, true);
	}
	
	/**
	 * Insert a new page at the end of this document, which contains the contents of the specified page
	 * @param sourcePage the source page
	 * @param mergeForm whether duplicate form fields are renamed
	 * @throws PDFException If it was not possible to insert the page
	 *
	 */
	PdfPage insertPage(PdfPage sourcePage, boolean mergeForm) throws PDFException {
		verifyMerge(this);
		
		verifyMerge(sourcePage.getDocument());
		
		//	Force the version of this document to be at least as high as the version of the document being added
		syncVersion(sourcePage.getDocument());		
		
		checkXfa(sourcePage.getDocument());
		
		// A new refs table per call, so objects shared by pages inserted in separate calls are
		// copied again for each call.
		Hashtable<PdfObject, PdfReference> refs= new Hashtable<PdfObject, PdfReference>();

		mergePageState(collectPageStrings(this), collectPageMarks(this), sourcePage, refs);

		PdfPage newPage=insertPageInternal(sourcePage, -1, refs, mergeForm);
		
		// The page was appended, so its index is the last one.
		fireEvent(new DocumentEvent(this, 3, pages.size()-1));		
		
		return newPage;
	}

	public void insertPng(InputStream i) throws PDFException, IOException {

		Iterator<ImageReader> readers = ImageIO.getImageReadersBySuffix("png"); //$NON-NLS-1$
		if (!readers.hasNext())
			throw new PDFException("no reader for for PNG files."); //$NON-NLS-1$
		ImageReader reader = readers.next();
		ImageInputStream imageIn = ImageIO.createImageInputStream(i);
		reader.setInput(imageIn);
		try {

		// Resolution stays at 72 dpi when the image has no pHYs chunk.
		double xRes=72., yRes=72.;
		
		IIOMetadata md = reader.getImageMetadata(0);
		Element e= (Element)md.getAsTree("javax_imageio_png_1.0");							 //$NON-NLS-1$

		NodeList nl = e.getElementsByTagName("pHYs");							 //$NON-NLS-1$
		if (nl != null && nl.getLength()>0) {
			Element pHYsNode = (Element)nl.item(0);
						
			int xPixels = ColorUtil.toInt(pHYsNode.getAttribute("pixelsPerUnitXAxis"), 72);					 //$NON-NLS-1$
			int yPixels = ColorUtil.toInt(pHYsNode.getAttribute("pixelsPerUnitYAxis"), 72);					 //$NON-NLS-1$
			
			// Pixels per meter become pixels per inch by dividing by 100 and multiplying by 2.54.
			// Example: 3780 per meter gives 37.8 × 2.54 = 96.012, so 96 dpi. Any other unit is
			// read as pixels per inch.
			if ("meter".equalsIgnoreCase(pHYsNode.getAttribute("unitSpecifier"))) {							 //$NON-NLS-1$ //$NON-NLS-2$
				// pixels per meter -> pixels per inch
				 xRes=(xPixels/100.0)*2.54;
				 yRes=(yPixels/100.0)*2.54;
			} else {
				xRes=xPixels;
				yRes=yPixels;
			}

			// Non-positive results fall back to 72 dpi.
			if (xRes<=0)
				xRes=72;
				
			if (yRes<=0)
				yRes=72;
		}
		
	    // Resolutions are truncated to int here, so 96.012 becomes 96.
	    RasterImage img = new RasterImage(reader.read(0), (int)xRes, (int)yRes, 4, 0f);

		PdfPage page = new PdfPage(this, img.getWidthInches()*72.0, img.getHeightInches()*72.0);
		page.setImage(img);
		insertNewPage(page, -1);
		} finally {
			reader.dispose();
			if (imageIn != null)
				imageIn.close();
		}
	}

	/**
	 * Insert a new page into the document, and render the supplied image data onto the page.
	 * @param fileName the file to use as png data
	 * @throws PDFException If it was not possible to insert the page
	 * @throws IOException if the image could not be read
	 *
	 */
	public void insertPngFile(String fileName) throws PDFException, IOException {

		File file = new File(fileName);
		if (!file.exists())
			throw new PDFException("File not found: " + fileName); //$NON-NLS-1$

		FileInputStream fis = null;
		
		try {
			fis = new FileInputStream(file);
			
			insertPng(fis);
		} finally {
			if (fis != null) {
				fis.close();
			}
		}
	}

	/**
	 * Insert a new page into the document with the supplied image data.
	 * @param i the stream to use as image data
	 * @param dpi Defines the page size of the inserted image.
	 * @throws PDFException If it was not possible to insert the page
	 * @throws IOException if the image could not be read
	 */
	public void insertImageStream(InputStream i, int dpi) throws IOException, PDFException {
		verifyMerge(this);
		
	    RasterImage img = RasterImage.fromStream(i);  
	    img.setResolution(dpi, dpi);
		    
		// Page size is pixels × 72 / dpi. Example: 2550 pixels at 300 dpi give 612 points.
		PdfPage page = new PdfPage(this, img.getPixelWidth()*72/dpi, img.getPixelHeight()*72/dpi);			
		page.setImage(img);
		insertNewPage(page, -1);
	}

	public void insertBufferedImage(BufferedImage bi, double x, double y, int quality) throws PDFException, IOException {
	    RasterImage img = new RasterImage(bi, 72, 72, quality, 0.8f);    	    		    
		// x and y are the page size in points, independent of the image size; the image is
		// registered at 72 dpi.
		PdfPage page = new PdfPage(this, x, y);			
		page.setImage(img);
		insertNewPage(page, -1);
	}

	/**
	 * Insert a new page with the given image.
	 * @param colorMode 0 keeps the image as it is, 2 converts to gray, any other value converts to black and white
	 */
	public void insertBufferedImageScaled(BufferedImage bi, int rasterQuality, int colorMode, int dpi) throws PDFException, IOException {

		BufferedImage sourceImage;

		if (colorMode != 0) {
			int type=BufferedImage.TYPE_BYTE_BINARY;
			
			if (colorMode == 2) {
				type=BufferedImage.TYPE_BYTE_GRAY;
			}
			
			// Drawing onto a binary or gray image lets Java2D do the color reduction.
			sourceImage=new BufferedImage(bi.getWidth(), bi.getHeight(), type);
			sourceImage.createGraphics().drawImage(bi, 0,0, null);
		} else {
			sourceImage=bi;
		}
		
	    RasterImage img = new RasterImage(sourceImage, dpi, dpi, rasterQuality, 0.8f);
	    	    
		// Example: 1275 pixels at 150 dpi give 612 points.
		PdfPage page = new PdfPage(this, 72f*sourceImage.getWidth()/dpi, 72f*sourceImage.getHeight()/dpi);			
		page.setImage(img);
		insertNewPage(page, -1);
	}

	public void insertText(InputStream in, TextOptions options) throws PDFException {
		verifyMerge(this);
		
		try {
			Font f = options.getFont();
			// Each occurrence of the lineBreak character ends the current page, and the text after
			// it starts a new one. Example: with '\f', the line "abc\fdef" puts "abc" on one page
			// and "def" on the next.
			Character lineBreak = options.getLineBreak();
							
			BufferedImage bi = null;	// Used if background image is used
			AffineTransform scaleXform = null;
			
			if (options.isBackgroundEnabled()) {
				if (options.getBackgroundFile() != null && options.getBackgroundFile().trim().length() > 0) {
					File fi = new File(options.getBackgroundFile());
					if (!fi.exists())
						throw new PDFException("Background file missing: " + fi.getName()); //$NON-NLS-1$
					
					bi = ImageIO.read(fi);
					
					// The background image is stretched to the full page size and drawn first on
					// every new page.
					scaleXform = AffineTransform.getScaleInstance(options.getPageWidth() / bi.getWidth(), options.getPageHeight() / bi.getHeight());
				}
			}
			
			PdfPage pg = null;
			Graphics2D g2 = null;
			FontMetrics fm = null;
			// y is the baseline of the next line, since drawString places text by its baseline;
			// the first line's baseline sits at the top margin.
			float y = (float)options.getTopMargin();
			
			List<String> lines = new ArrayList<String>();
			
			BufferedReader bin = new BufferedReader(new InputStreamReader(in, options.getEncoding()));
			// lines holds at most one pending piece: the next line read, or the text after a
			// lineBreak character.
			lines.add(bin.readLine());
			
			while (lines.isEmpty() == false) {
				String line = lines.remove(0);
				
				// null means end of input, so an empty stream creates no page.
				if (line == null) {
					break;
				}
				
				// A page is created only when there is a line to place, so no empty page is left
				// at the end.
				if (pg == null) {
					pg = createPage(options.getPageWidth(), options.getPageHeight());
					g2 = pg.createGraphics();
					g2.setFont(f);
					fm = g2.getFontMetrics();
					y = (float)options.getTopMargin();
					
					if (bi != null) {
						g2.drawImage(bi, scaleXform, null); 
					}
				}
				 
				boolean linebreakfound = false;
				
				if (lineBreak != null) {  
					if (line.indexOf(lineBreak.charValue()) != -1) {
						linebreakfound = true;
						
						// Split the line
						String line1 = line.substring(0, line.indexOf(lineBreak.charValue()));
						// The remainder is queued rather than drawn now, and may itself contain
						// further break characters.
						String line2 = line.substring(line.indexOf(lineBreak.charValue()) + 1);
						
						line = line1;
						
						lines.add(line2);
					}
				}
				
				// Blank or whitespace-only lines draw nothing but still move down one line height.
				if (line.trim().length() > 0) {
				
					AttributedString as = new AttributedString(line);
					as.addAttribute(TextAttribute.FONT, f, 0, line.length());
		
					LineBreakMeasurer lbm = new LineBreakMeasurer(as.getIterator(), g2.getFontRenderContext());
					
					float wrappingWidth = (float) (options.getPageWidth() - (options.getLeftMargin() + options.getRightMargin()));
					int curInd = 0;
					
					while (curInd < line.length()) {
						
						// nextOffset returns the end of the longest piece that fits the wrapping
						// width.
						curInd = lbm.nextOffset(wrappingWidth);
						
						g2.drawString(line.substring(lbm.getPosition(), curInd), (float) options.getLeftMargin(), y);
						lbm.setPosition(curInd);
						
						y += fm.getHeight();
						
						// Inside a line, a new page opens only if part of the line remains;
						// otherwise the check after the line decides.
						if (y >= options.getPageHeight() - options.getBottomMargin()) {
							// Need a new page
							if (curInd < line.length()) {
								pg = createPage(options.getPageWidth(), options.getPageHeight());
								g2 = pg.createGraphics();
								g2.setFont(f);
								fm = g2.getFontMetrics();
								y = (float)options.getTopMargin();
								
								if (bi != null) {
									g2.drawImage(bi, scaleXform, null); 
								}
							}
						}
					}
				} else {
					y += fm.getHeight();
				}
				
				// After a break character the page is closed, and the next line is not read until
				// the queued remainder is drawn.
				if (linebreakfound) {		// We had a custom line break
					pg = null;
				} else {
					// See if we need a new page
					if (y > options.getPageHeight() - options.getBottomMargin()) {
						pg = null;
					}
					
					// Read the next line
					line = bin.readLine();
					
					if (line != null) {
						lines.add(line);
					}
				}	
			}
			
			// Closing the reader also closes the caller's stream.
			bin.close();
		} catch (PDFException ex) {
			// Errors are rethrown with their message only, without the original as cause; an
			// unknown encoding arrives here as an IOException.
			throw new PDFException("Error converting text to PDF: " + ex.getMessage()); //$NON-NLS-1$
		} catch (IOException ex) {
			throw new PDFException("Error converting text to PDF: " + ex.getMessage()); //$NON-NLS-1$
		}	
	}

	/**
	 * Insert new text pages into the document.
	 * @param fileName the file to use as text data
	 * @param toOptions text settings
	 * @throws PDFException If it was not possible to insert the text
	 * @throws IOException if the file could not be read
	 *
	 */
	public void insertTextFile(String fileName, TextOptions toOptions) throws PDFException, IOException {
		
		File file = new File(fileName);
		if (!file.exists()) {
			throw new PDFException("File not found: " + fileName); //$NON-NLS-1$
		}
		
		FileInputStream fis = null;
		
		try {
			fis = new FileInputStream(file);
			
			insertText(fis, toOptions);
		} finally {
			if (fis != null) {
				fis.close();
			}
		}
	}
	
	public void insertTiff(InputStream i) throws PDFException, IOException {

		Iterator<ImageReader> readers = ImageIO.getImageReadersBySuffix("tiff"); //	$NON-NLS-1$
		if (!readers.hasNext())
			throw new PDFException("no reader for for TIFF files."); //	$NON-NLS-1$
						
		ImageReader reader = (ImageReader)readers.next();
		ImageInputStream imageIn = ImageIO.createImageInputStream(i);
		reader.setInput(imageIn);
		try {
		// getNumImages(true) may read through the whole stream to count frames. Every frame
		// becomes its own page at the end of the document.
		int imgCount=reader.getNumImages(true);
		
		for (int framenum = 0; framenum<imgCount; framenum++) {
			// A frame whose resolution can't be read keeps 72 dpi; the error is logged and the
			// frame is still inserted.
			int[] res = { 72, 72 };
			
			try {
			 	IIOMetadata imageMetaData = reader.getImageMetadata(framenum);
			 	if (imageMetaData != null)
			 		res = TiffWriter.getResolution(imageMetaData);
			} catch (Throwable ex) {
			 	Logger.logError(ex);
			}
					    
		    RasterImage img = new RasterImage(reader.read(framenum), res[0], res[1], 4, 0f);    
									
			PdfPage page = new PdfPage(this, img.getWidthInches()*72.0, img.getHeightInches()*72.0);
			page.setImage(img);
			insertNewPage(page, -1);
		}
		} finally {
			reader.dispose();
			if (imageIn != null)
				imageIn.close();
		}
	}
	
	/**
	 * Insert new pages into the document with the supplied TIFF file.
	 * @param fileName the TIFF file
	 * @throws PDFException If it was not possible to insert the pages
	 * @throws IOException if the image could not be read
	 */
	public void insertTiffFile(String fileName) throws PDFException, IOException {

		// There is no existence check here, so a missing file surfaces as FileNotFoundException.
		FileInputStream fis = new FileInputStream(fileName);
		try {
			insertTiff(fis);
		} finally {
			fis.close();
		}
	}

	public void unlock(String userPass) throws PDFException {
		removeSecurity(userPass);
	}
	
	/**
	 * Remove any security imposed by this PDF document
	 * @param userPass user password or owner password, or null if none was needed.
	 * @throws PDFException if some error occurs
	 */
	public void removeSecurity(String userPass) throws PDFException  {
		SecurityHandler enc = store.getSecurityHandler();

		// Without a security handler nothing happens and no event fires.
		if (enc != null) {
			
			try {
				enc.authenticate(userPass);
			} catch (PDFPermissionException ex) {
				// A failed authentication is ignored only when bit 0x40 of Logger.getFlags() is
				// set.
				if ((Logger.getFlags() & 0x40) == 0) {
					throw ex;
				}
			}
	
			// Checked after authentication; isSigned counts usage rights as well as signatures.
			if (isSigned()) {		
				throw new PDFException("Cannot clear security because the document is signed."); //$NON-NLS-1$
			}
		
			((EditableStore)store).removeEncryption();
			
			// Makes the next full write rebuild the cross-reference table.
			markMetadataDirty();
			
			fireEvent(new DocumentEvent(this, 7, 0));
		}
	}

	public Bookmark createBookmarks() throws PDFException {
		verifyMerge(this);
		
		PdfDictionary outlines = new PdfDictionary();
		outlines.put("Type", new PdfName("Outlines")); //$NON-NLS-1$ //$NON-NLS-2$
		outlines.put("Count", new PdfInteger(0)); //$NON-NLS-1$

		PdfDictionary root = (PdfDictionary)trailer.get("Root"); //$NON-NLS-1$
		
		bookmarks = new BookmarkNode(null, outlines, root, this, destinationMapper, ((PageResources)getFactory()).getLayerTree(), true);
		
		root.put("Outlines", store.add(outlines)); //$NON-NLS-1$
		
		return bookmarks;
	}

	public void flattenAnnotations() throws PDFException {
		ViewerUtils.checkCanAnnotate(this);
		
		for (int i = 0; i < getPageCount(); i++) {
			getPage(i).flattenAnnotations();		
		}
	}

	/**
	 * @param pageNumber zero based page number
	 * @throws PDFException If the page could not be removed
	 */
	public void removePage(int pageNumber) throws PDFException {

		removePageInternal(pageNumber, true, true);
	}

	/**
	 * Write the annotations of this document in .fdf format
	 * @param out
	 * @param unicodeFileName
	 * @throws PDFException if some error occurs
	 * @throws IOException if some error occurred while writing the file
	 */
	public void writeFdf(OutputStream out, String unicodeFileName) throws PDFException, IOException {
		writeFdf(out, unicodeFileName, null);
	}
	
	/**
	 * Write the annotations of this document in .fdf format
	 * @param out
	 * @param unicodeFileName
	 * @param selectedAnnotations - set of annotations to write out to the fdf file.
	 * @throws PDFException if some error occurs
	 * @throws IOException if some error occurred while writing the file
	 */
	public void writeFdf(OutputStream out, String unicodeFileName, Set<AnnotationItem> selectedAnnotations) throws PDFException, IOException {
		ViewerUtils.checkCanAnnotate(this);

		for (int i = 0; i < getPageCount(); i++) {
			getPage(i).updateParent((PdfDictionary)null);
		}
		FdfStore fdfStore = new FdfStore();
		
		PdfWriter writer = new PdfWriter(out);
		
		PdfArray annots = new PdfArray();

		for (int i = 0; i < getPageCount(); i++) {
			getPage(i).exportFdfAnnotations(fdfStore, annots, i, selectedAnnotations);
		}
		
		PdfDictionary outDict = new PdfDictionary();
		outDict.put("Annots", annots); //$NON-NLS-1$
		
		// F is written only when the source has a file path. A given name replaces that path but
		// is never written on its own.
		String filePath = source.getFilePath();
		
		if (filePath != null) {
			//	if the filename is specified, use it. Otherwise, use the value from the source file.
			if (!ColorUtil.isEmpty(unicodeFileName)) {
				filePath = unicodeFileName;
			}
			
			outDict.put("F", new PdfString(filePath)); //$NON-NLS-1$
		}

		// ID needs the source file path as well as both IDs.
		if (filePath != null && getId1() != null && getId2() != null) {
			PdfArray idArray =new PdfArray();
			idArray.add(new PdfString(getId1().getBytes(), 1));
			idArray.add(new PdfString(getId2().getBytes(), 1));
			outDict.put("ID", idArray); //$NON-NLS-1$
		}
		
		PdfReference outDictRef = fdfStore.add(outDict);
		
		PdfDictionary fdCat = new PdfDictionary();
		
		fdCat.put("FDF", outDictRef); //$NON-NLS-1$
		
		PdfReference catRef = fdfStore.add(fdCat);
		
		// Resulting layout: the trailer's Root is a catalog whose FDF entry holds the annotations,
		// F and ID.
		fdfStore.getTrailer().put("Root", catRef); //$NON-NLS-1$

		fdfStore.write(writer);
	}

	public void writeFdf(String fileName) throws PDFException {
		writeFdf(fileName, null);
	}
	
	public void writeFdf(String fileName, Set<AnnotationItem> selectedAnnotations) throws PDFException {
		try {
			FileOutputStream fos = new FileOutputStream(fileName);
			try {
				// The name written is the source path relative to the output file.
				writeFdf(fos, PathUtils.getRelativePath(new File(fileName).getCanonicalFile(), source), selectedAnnotations);
			} finally {
				fos.close();
			}
		} catch (IOException ex) {
			throw new PDFException("Error writing to file " + ex.getMessage()); //$NON-NLS-1$
		}

	}

	public void writeXfdf(OutputStream out, String unicodeFileName) throws PDFException {
		writeXfdf(out, unicodeFileName, null);
	}

	public void writeXfdf(OutputStream out, String unicodeFileName, Set<AnnotationItem> selectedAnnotations) throws PDFException
	{
		ViewerUtils.checkCanAnnotate(this);

		try {
			for (int i = 0; i < getPageCount(); i++) {
				getPage(i).updateParent((PdfDictionary)null);
			}
			
			XmlElement elem = new XmlElement("xfdf"); //$NON-NLS-1$
			elem.setAttribute("xmlns", "http://ns.adobe.com/xfdf/"); //$NON-NLS-1$ //$NON-NLS-2$
			elem.setAttribute("xml:space", "preserve");	 //$NON-NLS-1$ //$NON-NLS-2$
			
			String filePath = source.getFilePath();
			
			// With no source file path there is no f element, even when a name is given; an empty
			// name falls back to the source path.
			if (filePath != null) {
				XmlElement fels = new XmlElement("f"); //$NON-NLS-1$
				//	if the filename is specified, use it. Otherwise, use the value from the source file.
				if (ColorUtil.isEmpty(unicodeFileName)) {
					unicodeFileName = filePath;
				}
				fels.setAttribute("href", unicodeFileName);	 //$NON-NLS-1$
				elem.addChild(fels);
			}

			// ids is written only when both the original and the modified ID exist.
			if (getOriginalId() != null && getModifiedId() != null) {
				XmlElement idels = new XmlElement("ids"); //$NON-NLS-1$
				idels.setAttribute("original", getOriginalId()); //$NON-NLS-1$
				idels.setAttribute("modified", getModifiedId()); //$NON-NLS-1$
				elem.addChild(idels);
			}

			XmlElement annots = new XmlElement(ANNOTS_KEY);

			elem.addChild(annots);

			for (int i = 0; i < getPageCount(); i++) {
				getPage(i).exportXfdfAnnotations(annots, new Integer(i), selectedAnnotations);
			}

			elem.write(out);
		} catch (IOException ex) {
			throw new PDFException("Error writing to outputstream (" + ex.getMessage() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public void writeXfdf(String fileName) throws PDFException {
		// The cast selects the Set overload.
		writeXfdf(fileName, (Set)null);
	}
	
	public void writeXfdf(String fileName, Set<AnnotationItem> selectedAnnotations) throws PDFException {

		try {
			FileOutputStream fos = new FileOutputStream(fileName);
			try {
				writeXfdf(fos, PathUtils.getRelativePath(new File(fileName).getCanonicalFile(), source), selectedAnnotations);
			} finally {
				fos.close();
			}
		} catch (IOException ex) {
			throw new PDFException("Error writing to file " + ex.getMessage()); //$NON-NLS-1$
		}
	}

	public int getAnnotationCount(boolean filterPDFTron) throws PDFException {
		// Requires modify permission even though it only counts.
		ViewerUtils.checkCanModify(this);
		
		int annotCount = 0;
		
		for (int i = 0; i < getPageCount(); i++) {
			Vector groups = (Vector) getPage(i).getAnnotationGroups(filterPDFTron);
			
			// Pages without groups add nothing; each group adds its annotation count.
			if (groups != null)
				for (int j = 0; j < groups.size(); j++) {
					annotCount += ((AnnotationGroup) groups.get(j)).getAnnotations().size();
				}
		}		
		
		return annotCount;
	}

	/**
	 * Remove all annotations from this PDF document
	 * @param removeFormFields
	 * @param removeLinks
	 */
	public int removeAnnotations(boolean removeFormFields, boolean removeLinks) throws PDFException {
		return removeAnnotations(removeFormFields, false, removeLinks);
	}

	/**
	 * Remove all annotations from this PDF document
	 * @param removeFormFields
	 * @param removeTextWidgets
	 * @param removeLinks
	 */
	public int removeAnnotations(boolean removeFormFields, boolean removeTextWidgets, boolean removeLinks) throws PDFException {
		ViewerUtils.checkCanModify(this);
		
		int annotCount = 0;
		
		for (int i = 0; i < getPageCount(); i++) {
			annotCount += getPage(i).removeAnnotations(removeFormFields, removeTextWidgets, removeLinks);
		}		
		
		// The AcroForm is removed from the catalog whatever the flags, even with removeFormFields
		// false.
		removeAcroForm();		
		
		return annotCount;
	}

	protected void removeAcroForm() throws PDFException {
		PdfDictionary catalog = (PdfDictionary)trailer.get("Root");  //$NON-NLS-1$
		// Metadata is marked dirty only when an AcroForm entry was actually removed; the acroForm
		// field is cleared in any case.
		if (catalog != null && catalog.get("AcroForm") != null) { //$NON-NLS-1$
			catalog.remove("AcroForm"); //$NON-NLS-1$

			markMetadataDirty();
			
			AcroFormUtils.removeFieldReferences(catalog);
		}
		acroForm = null;		
	}

	@Override
	public AnnotationProvider getAnnotationProvider() {
		if (annotationHelper == null) {
			annotationHelper = new AnnotationHelper(this);
		}
		
		return annotationHelper;
	}
	
	@Override
	public AcroForm getAcroForm() {
		return super.getAcroForm();
	}

	@Override
	public DocumentInfo getDocumentInfo() {
		return super.getDocumentInfo();
	}
	
	@Override
	public Vector<FileAttachment> getAttachments() {
		return super.getAttachments();
	}

	public String getEncryptionMethod() {
		SecurityHandler enc = store.getSecurityHandler();
		if (enc != null)
			return enc.getCipher().getName();
		
		return null;
	}
	
	public int getKeyLength() {				
		// 0 both when there is no security and when reading it fails.
		try {
			SecurityHandler sec = store.getSecurityHandler();
			
			if (sec == null) {
				return 0;
			}
			
			return sec.getKeyLength();
		} catch (PDFException e) {
			return 0;
		}
	}

	@Override
	public String getModifiedId() {
		return super.getModifiedId();
	}
	
	@Override
	public String getOriginalId() {
		return super.getOriginalId();
	}
	
	@Override
	public Layer getLayer(int i) {
		return super.getLayer(i);
	}
	
	@Override
	public int getLayerCount() {
		return super.getLayerCount();
	}
	
	public PdfPage getPage(int pageNo) {
		return (PdfPage) pages.get(pageNo);
	}
	
	@Override
	public Pageable getPageable(PrinterJob job) {
		return super.getPageable(job);
	}
	
	@Override
	public int getPageCount() {
		return pages.size();
	}
	
	public String getPdfVersion() {
		return store.getMajorVersion() + "." + store.getMinorVersion();			 //$NON-NLS-1$
	}
	
	@Override
	public PrintSettings getPrintSettings() {
		return super.getPrintSettings();
	}
	
	@Override
	public DocumentSource getSource() {
		return super.getSource();
	}
	
	@Override
	public Bookmark getBookmarks() {
		return super.getBookmarks();
	}
	
	@Override
	public String getText() throws PDFException {
		return super.getText();
	}
	
	@Override
	public String getPageText(int pageIdx) throws PDFException {
		return super.getPageText(pageIdx);
	}
	
	public Vector<String> getPageTexts() throws PDFException {
		Vector<String> retval= new Vector<String>();
		
		for (int i= 0; i<getPageCount(); i++) {
			// getTextLines takes a 1-based page number. All pages' lines are joined into one
			// vector, with no page boundaries kept.
			retval.addAll(getTextLines(i+1));
		}

		return retval;
	}
	
	@Override
	public Vector<String> getTextLines(int pageNum) throws PDFException {
		return super.getTextLines(pageNum);
	}
	
	public boolean isRestricted() {
		// false also when the security handler can't be read.
		try {
			SecurityHandler sec = store.getSecurityHandler();
			
			if (sec == null) {
				return false;
			}
			
			return sec.isRestricted();
		} catch (PDFException e) {
			return false;
		}
	}
	
	public boolean isEncrypted() {
		try {
			SecurityHandler sec = store.getSecurityHandler();
			
			if (sec == null) {
				return false;
			}
			
			return sec.isEncrypted();
		} catch (PDFException e) {
			return false;
		}
	}
	
	public Object loadFdf(InputStream in) throws PDFException {
		return FormDataImporter.importFdf(in, this);
	}
	
	public Object loadFdfFile(String fileName) throws PDFException {
		try {
			BufferedInputStream in = new BufferedInputStream(new FileInputStream(fileName));
			try {
				return loadFdf(in);
			} finally {
				in.close();
			}
		} catch (FileNotFoundException e) {
			throw new PDFException("File not found: "+fileName); //$NON-NLS-1$
		} catch (IOException e) {
			throw new PDFException("Error reading FDF file: "+fileName); //$NON-NLS-1$
		}
	}
	
	public Object loadXfdf(InputStream is) throws PDFException {

		try {
			XmlElement root = new XmlElement();
			root.read(is);
			return loadXfdf(root);
		} catch (XmlException e) {
			throw new PDFException(e.getMessage());
		} catch (IOException e) {
			throw new PDFException("Error reading from input stream ("+e.getMessage()+")" ); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	public Object loadXfdfFile(String fileName) throws PDFException  {

		try {
			XmlElement root = new XmlElement();
			root.read(new File(fileName));
			return loadXfdf(root);
		} catch (XmlException e) {
			throw new PDFException(e.getMessage());
		} catch (IOException e) {
			throw new PDFException("Error reading "+fileName+"("+e.getMessage()+")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}
	
	public Object loadXfdf(PdfDocument pdf) throws PDFException {
			
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();

			// The other document's annotations take an in-memory XFDF round trip. With a null
			// name, f carries that document's own source path.
			pdf.writeXfdf((OutputStream) out, (String) null);

			return loadXfdf(new ByteArrayInputStream(out.toByteArray()));
		} catch (XmlException e) {
			throw new PDFException(e.getMessage());
		}
	}
	
	/**
	 * Create a new empty page and insert it into the document at the specified index.
	 * @param width width of the new page
	 * @param height height of the new page
	 * @param index position at which to add the page, or -1 for the end of the document.
	 * @return the new page
	 * @throws PDFException if some error occurs
	 */
	public PdfPage createPage(double width, double height, int index) throws PDFException {
		verifyMerge(this);
		
		PdfPage page = new PdfPage(this, width, height);
		// Only -1 means append; any other index goes straight to insertElementAt and, unlike
		// addPage, is not clamped.
		insertNewPage(page, index);
		
		return page;
	}

	/**
	 * Add a copy of the specified page at the specified index.
	 * @param page the page to add
	 * @param index position at which to add the page; it is clamped to the valid range.
	 * @return The page inserted into the page tree. This is another instance than the one passed in.
	 * @throws PDFException if some error occurs
	 */
	public PdfPage addPage(PdfPage page, int index) throws PDFException {
		return addPage(page, index, true);
	}
	
	PdfPage addPage(PdfPage page, int index, boolean mergeForms) throws PDFException {
		verifyMerge(this);
		
		verifyMerge(page.getDocument());	
		
		// The index is clamped into 0..page count. Example: with 10 pages, -5 becomes 0 and 99
		// becomes 10, the end.
		index = Math.max(0, Math.min(pages.size(), index));
		
		//	Force the version of this document to be at least as high as the version of the document being added
		syncVersion(page.getDocument());
		
		checkXfa(page.getDocument());		
		
		if (ImagingRegistry.getBackend() instanceof ImagingBackend && getEncryption() == null && page.getDocument().getEncryption() != null) {
			setRequiresFullSave(true);			
		}
			
		Hashtable<PdfObject, PdfReference> refs = new Hashtable<PdfObject, PdfReference>();
		
		mergePageState(collectPageStrings(this), collectPageMarks(this), page, refs);

		// Add the copied page to this document
		PdfPage newPage=insertPageInternal(page, index, refs, mergeForms);

		fireEvent(new DocumentEvent(this, 3, index));		
		
		return newPage;
	}

	public boolean isAuthenticated() {
		return store.isAuthenticated();
	}
	
	public boolean isSecured() {
		if (store.getSecurityHandler() != null)
			return true;
		
		return false;
	}
	
	public boolean hasCollection() throws PDFException {
		if (getCatalog().getRaw("Collection") != null)  //$NON-NLS-1$
			return true;
		else 
			return false;
	}
	
	/**
	 * Moves a page from one index to another
	 * @param from
	 * @param to
	 * @throws PDFException 
	 */
	public void movePage(int from, int to) throws PDFException {
		verifyMerge(this);
		
		// Equal indexes return before the bounds are checked.
		if (from == to)
			return;
		
		if (from < 0 || to < 0) {
			throw new PDFException("Invalid from / to index: " + from + " -> " + to); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		if (from > getPageCount() - 1 || to > getPageCount() - 1) {
			throw new PDFException("Invalid from / to index: " + from + " -> " + to); //$NON-NLS-1$ //$NON-NLS-2$
		}

		//	Remove page at current index and adjust the page tree
		PdfPage aPage = getPage(from);
		// to is an index into the list after removal. Example: with 5 pages, moving 0 to 4 makes
		// the first page the last.
		pages.remove(from);
		PageTreeNode.removeKid(getOrCreatePages(), from);
		
		// Listeners see a removal event followed by an insertion event, not a single move.
		fireEvent(new DocumentEvent(this, 4, from));

		//	Add page back at new index and adjust the page tree
		pages.insertElementAt(aPage, to);
		// The page keeps its dictionary and tree node; nothing is copied.
		PageTreeNode.insertKid(store, getOrCreatePages(), aPage.getPageDictionary(), to, aPage.getTreeNode());

		fireEvent(new DocumentEvent(this, 3, to));
	}
	
	@Override
	public int print(Graphics g, PageFormat pf, int i) throws PrinterException {
		return super.print(g, pf, i);
	}
	
	@Override
	public void print(PrintSettings pdOpts) throws PDFPermissionException, PrinterException {
		super.print(pdOpts);
	}
	
	public void print(String printerName, PrintSettings opts) throws PDFPermissionException, PrinterException {
		super.print(printerName, opts, null);
	}
	
	@Override
	public void print(String printerName, PrintSettings opts, PrintRequestAttributeSet set) throws PDFPermissionException, PrinterException {
		super.print(printerName, opts, set);
	}
	
	/**
	 * Remove the specified DocumentListener.
	 * @param l the DocumentListener to remove
	 */
	@Override
	public void removeListener (IDocumentListener l) {
		listeners.remove(l);
	}

	public boolean removeAttachment(FileAttachment attachment) throws IOException, PDFException {
		
		ViewerUtils.checkCanAnnotate(this);

		PdfDictionary catalog = (PdfDictionary)trailer.get("Root"); //$NON-NLS-1$
		boolean r = attachments.remove(attachment, catalog);
		if (r) {
			attachments.getAttachments().remove(attachment);
			
			fireEvent(new DocumentEvent(this, 15, -1, attachment));
		}
		return r;
	}

	public boolean addAttachment(File file) throws IOException, PDFException {
		
		ViewerUtils.checkCanAnnotate(this);

		PdfDictionary catalog = (PdfDictionary)trailer.get("Root"); //$NON-NLS-1$
		FileAttachment attachment = attachments.addFile(store, file, catalog);
		
		if (attachment != null) {
			attachments.getAttachments().add((FileAttachmentImpl) attachment);
			
			fireEvent(new DocumentEvent(this, 14, -1, attachment));
			
			return true;
		}
		
		return false;
	}

	public boolean addAttachment(InputStream in, String name, Date createdDate, Date modifiedDate) throws IOException, PDFException {
		
		EmbeddedFileStream fileStream = new EmbeddedFileStream(in);
		
		return super.addAttachment(new FileAttachmentImpl(name, fileStream, createdDate, modifiedDate));
	}

	private void updatePageParents() throws PDFException {
		PageProcessor processor=null;

		if (Logger.isDemo()) {
			processor = createPageProcessor();
		}
		
		//	Re-set the Parent references of all pages at write time
		for (int i = 0; i < pages.size(); i++) {
			PdfPage aPage = getPage(i);
			
			// Each page's Parent is reset to the current root, since page tree edits may have
			// moved pages.
			aPage.updateParent(getOrCreatePages());
			
			if (processor != null) {
				processor.process(aPage);
			}
		}		
	}

	private PageProcessor createPageProcessor() {
		DocumentInfo docInfo = getDocumentInfo();
		
		if (docInfo instanceof DocumentMetadata) {
			DocumentMetadata dmd = (DocumentMetadata) docInfo;
			try {			
				// A document with XMP metadata gets the catalog processor; a failure reading the
				// metadata falls back to the font processor.
				if (dmd.getXMPMetadata() != null)
					return new CatalogPageProcessor(this, getCatalog());
			} catch (PDFException e) {
			}
		}
		
		return new FontPageProcessor(((PageResources)getFactory()).getFontManager().attach(store));			
	}

	/**
	 * Build the pending signature, if any, for an optimized write.
	 * @throws IOException 
	 */
	private SignatureHandler buildDocMdpSignature() throws PDFException, IOException {
		// Same steps as applySignatures, but the handler goes to the optimized writer instead of
		// the store, and the pending signature is left set.
		SignatureHandler handler = null;

		if (acroForm != null) {			
			acroForm.prepareSignatures();

			if (pendingSignature != null) {
				handler = new SignatureHandler(signOptions);
				PdfReference handlerRef = store.add(handler);
								
				PdfDictionary sigDic = handler.createSignatureDictionary(this, pendingSignature, signOptions.getSignatureInfo(), null);
				PdfReference sigDicRef = null;
				if (sigDic != null) {
					sigDicRef = store.add(sigDic);
				}
				
				pendingSignature.setSignatureReferences(handlerRef, sigDicRef);
				
				if (signOptions.isCertifying()) {
					PdfDictionary perms =(PdfDictionary)getCatalog().get("Perms"); //$NON-NLS-1$
					if (perms == null) {
						perms = new PdfDictionary();
						getCatalog().put("Perms", perms); //$NON-NLS-1$
					}
	
					perms.put("DocMDP", handlerRef); //$NON-NLS-1$
				}
			}			
		}	
		
		return handler;
	}
	
	/**
	 * Prior to write, write any pending signature fields.
	 * @return true if the document is signed or has usage rights
	 * @throws PDFException 
	 * @throws IOException 
	 */
	private boolean applySignatures() throws PDFException, IOException {
		
		boolean signApplied = false;

		if (acroForm != null) {			
			acroForm.prepareSignatures();

			// Existing signatures already make the document count as signed.
			signApplied = acroForm.hasSignatures();

			if (pendingSignature != null) {
				SignatureHandler handler = new SignatureHandler(signOptions);
				PdfReference handlerRef = store.add(handler);
								
				PdfDictionary sigDic = handler.createSignatureDictionary(this, pendingSignature, signOptions.getSignatureInfo(), null);
				PdfReference sigDicRef = null;
				if (sigDic != null) {
					sigDicRef = store.add(sigDic);
				}
				
				pendingSignature.setSignatureReferences(handlerRef, sigDicRef);
				
				// A certifying signature is recorded as DocMDP in the catalog's Perms, which is
				// created if missing.
				if (signOptions.isCertifying()) {
					PdfDictionary perms =(PdfDictionary)getCatalog().get("Perms"); //$NON-NLS-1$
					if (perms == null) {
						perms = new PdfDictionary();
						getCatalog().put("Perms", perms); //$NON-NLS-1$
					}
	
					perms.put("DocMDP", handlerRef); //$NON-NLS-1$
				}
				
				((EditableStore)store).setSignatureHandler(handler);
				signApplied = true;
			}			
		}		
		
		// Usage rights also count as signed, so such documents are written incrementally too.
		if (!signApplied)
			signApplied = hasUsageRights();
		
		return signApplied;
	}

	/**
	 * Check for the presence of usage rights in the catalog
	 * @return true if the catalog has usage rights
	 * @throws PDFException 
	 */
	private boolean hasUsageRights() throws PDFException {
		PdfObject perms = getCatalog().get("Perms"); //	 $NON-NLS-1$

		if (perms != null && perms instanceof PdfDictionary) {
			PdfDictionary pdict = (PdfDictionary) perms;
			
			// Presence of UR or UR3 counts, whatever they hold.
			if (pdict.getRaw("UR") != null || pdict.getRaw("UR3") != null) //$NON-NLS-1$ //$NON-NLS-2$
				return true;
		}
		
		return false;
	}

	public void write(OutputStream out) throws IOException, PDFException {

		// Every page's Parent is reset to the current root before anything is written.
		updatePageParents();

		if ( ((EditableStore)store).getPendingOutput() != null )
			((EditableStore)store).getPendingOutput().append("\n".getBytes()); //$NON-NLS-1$

		// applySignatures runs on every write; it also prepares fields and adds any pending
		// signature. A signed document, or one with usage rights, is written incrementally so the
		// bytes under existing signatures stay as they were, unless markFullRewrite asked for a
		// full write.
		if (applySignatures() && !fullRewrite)
			((EditableStore)store).writeIncremental(out);
		else {
			// The cross-reference table is rebuilt only on a full write; after an incremental
			// write, metadataDirty stays set.
			if (metadataDirty) {
				((EditableStore)store).rebuildXref();
				metadataDirty = false;
			}

			((EditableStore)store).writeFull(out);
			fullRewrite = false;
		}
		
		//	Reset the transient signature information since the write has completed
		signOptions = null;
		// Cleared after either kind of write; if the write throws, the pending signature stays for
		// the next attempt.
		pendingSignature = null;
	}
		
	public void write(String selectedFile) throws IOException, PDFException {
		FileOutputStream fos = null;
		
		try {
			fos = new FileOutputStream(selectedFile);
			
			write(fos);
		} finally {
			if (fos != null)
				fos.close();
		}
	}	

	/**
	 * Save the document as a tiff file.
	 * @param out the output stream
	 * @param defaultResolution The resolution in dots per inch.
	 * @param compression the compression to use
	 * @throws PDFException 
	 * @throws IOException 
	 */
	public void writeTiff(OutputStream out, double defaultResolution, String compression) throws PDFException, IOException {
		
		ViewerUtils.checkCanExport(this);
		
		// The resolution is truncated to int, so 150.7 becomes 150.
		TiffWriter.write(out, this, new TIFFOptions((int)defaultResolution, compression));
	}
	
	public void writeTiff(OutputStream out, TIFFOptions options) throws PDFException, IOException {
		ViewerUtils.checkCanExport(this);
		
		TiffWriter.write(out, this, options);
	}

	public void setCurrentPage(int currentPage) throws PDFException {
		// Clamped into the page range. Example: 7 with 5 pages becomes 4; with no pages the index
		// becomes -1.
		if (currentPage < 0) 
			currentPage = 0;
		
		if (currentPage + 1 > pages.size()) {
			currentPage = pages.size() - 1;
		}
		
		currentPageIndex=currentPage;
		
		// The open action refers to the current page
		setOpenDestination(openDestination);
	}
	
	/**
	 * Set this document modified state
	 * @param modified
	 */
	void setModified(boolean modified) {
		store.setModified(modified);
	}

	/**
	 * Sets the "open document at" setting.
	 * @param openDocumentAt String which can be interpreted as a number, to represent the zoom percentage.  Or, one of the following:
	 * FitActual - 100% zoom
	 * FitV
	 * Fit
	 * FitBH
	 * FitH
	 * 
	 * @throws PDFException 
	 */
	public void setOpenDestination(String openDocumentAt) throws PDFException {
		double zoom = -1;

		// If the new open destination is empty and the current page is the first page, the open action is removed
		if (ColorUtil.isEmpty(openDocumentAt) && currentPageIndex == 0) {
			getCatalog().remove("OpenAction"); //$NON-NLS-1$
			openDestination = null;
			return;
		}
		
		// The destination always points at the current page.
		PdfPage page = getPage(currentPageIndex);
		
        PdfArray dest = new PdfArray();
        dest.add(page.getPageDictionary().getReference());
        
		boolean modeSet = false;
		
		// A number is a zoom percentage. Example: "150" gives XYZ with left 0, top at the page
		// height and zoom 1.5. A parse failure only means the value is taken as a name.
		try {
			//	See if we have a number, and if we do, define the destination in terms of absolute zoom
			zoom = Double.parseDouble(openDocumentAt);
			modeSet = true;
			
			zoom /= 100d;
			
			PdfName name = new PdfName("XYZ"); //$NON-NLS-1$
			PdfInteger left = new PdfInteger(0);
			
			// Top is the page height, the upper edge in PDF coordinates, whose origin is
			// bottom-left.
			PdfNumber topDouble = new PdfNumber(page.getPageBounds().getHeight());

			PdfNumber zoomDouble = new PdfNumber(zoom);

			dest.add(name);
			dest.add(left);
			dest.add(topDouble);		
			dest.add(zoomDouble);
			
		} catch (Exception e) {
		}
		
		//	If we didn't get a number, try to figure out what the string means
		if (openDocumentAt != null && !openDocumentAt.equals("")) { //$NON-NLS-1$
			if (openDocumentAt.equals("FitActual")) { //$NON-NLS-1$
				modeSet = true;
				PdfName name = new PdfName("XYZ"); //$NON-NLS-1$
				PdfInteger left = new PdfInteger(0);
				
				PdfNumber topDouble = new PdfNumber(page.getPageBounds().getHeight());
	
				PdfNumber zoomDouble = new PdfNumber(1.0);
	
				dest.add(name);
				dest.add(left);
				dest.add(topDouble);		
				dest.add(zoomDouble);
				
			} else if (openDocumentAt.equals("FitV")) { //$NON-NLS-1$
				modeSet = true;
				PdfName name = new PdfName("FitV"); //$NON-NLS-1$
				PdfInteger left = new PdfInteger(0);
				
				dest.add(name);
				dest.add(left);
			} else if (openDocumentAt.equals("Fit")) { //$NON-NLS-1$
				modeSet = true;
				dest.add(new PdfName("Fit")); //$NON-NLS-1$
			} else if (openDocumentAt.equals("FitBH")) {	 //$NON-NLS-1$
				modeSet = true;
				PdfName name = new PdfName("FitBH"); //$NON-NLS-1$
				PdfNumber topValue = new PdfNumber(page.getPageBounds().getHeight());
				dest.add(name);
				dest.add(topValue);
			} else if (openDocumentAt.equals("FitH")) { //$NON-NLS-1$
				modeSet = true;
				PdfName name = new PdfName("FitH"); //$NON-NLS-1$
				PdfNumber topValue = new PdfNumber(page.getPageBounds().getHeight());
				dest.add(name);
				dest.add(topValue);
			}
		} else {
			// An empty value on a page other than the first still gets an open action for that
			// page.
			modeSet = true;
			dest.add(new PdfName("XYZ")); //$NON-NLS-1$ 

			// Null values keep the current position and zoom
			dest.add(new PdfNull());
			dest.add(new PdfNull());
			dest.add(new PdfNull());
		}
        
		// An unknown name is refused before openDestination or the catalog is touched.
		if (!modeSet) {
			throw new IllegalArgumentException("Invalid value: " +  openDocumentAt);			 //$NON-NLS-1$
		}
        openDestination = openDocumentAt;

		PdfDictionary openAction = new PdfDictionary();
		openAction.put("S", new PdfName("GoTo")); //$NON-NLS-1$ //$NON-NLS-2$
		openAction.put("D", dest); //$NON-NLS-1$
		// OpenAction is the same entry setDocumentAction writes, so each replaces the other's.
		PdfReference openActionRef = store.register(openAction);
		getCatalog().put("OpenAction", openActionRef); //$NON-NLS-1$
	}
	
	/**
	 * Sets the "page layout".
	 * 
	 * @param pageLayoutString name of the page layout, or null to remove it.
	 * @throws PDFException 
	 */
	public void setPageLayout(String pageLayoutString) throws PDFException {
		if (pageLayoutString != null) {
			getCatalog().put("PageLayout", new PdfName(pageLayoutString)); //$NON-NLS-1$
			pageLayout = pageLayoutString;
		} else {
			getCatalog().remove("PageLayout"); //$NON-NLS-1$
			pageLayout = null;	
		}
	}
	
	/**
	 * Sets the "page mode".
	 * 
	 * @param pageModeString name of the page mode, or null to remove it.
	 * @throws PDFException 
	 */
	public void setPageMode(String pageModeString) throws PDFException {
		if (pageModeString != null) {
			getCatalog().put("PageMode", new PdfName(pageModeString)); //$NON-NLS-1$
			pageMode = pageModeString;
		} else {
			getCatalog().remove("PageMode"); //$NON-NLS-1$
			pageMode = null;
		}
	}
	
	void setSource(DocumentSource src) {
		source = src;
	}

	@Override
	public void setPrintSettings(PrintSettings opts) {
		super.setPrintSettings(opts);
	}
	
	public void encrypt(String userPass, String ownerPass, PasswordPermissions permissions, String currentPassword, int keyLength) throws PDFException {
		encryptWithStore(userPass, ownerPass, permissions, currentPassword, keyLength);
	}
	
	public void encryptWithStore(String userPass, String ownerPass, PasswordPermissions permissions, String currentPassword, int keyLength) throws PDFException {
		PdfString pdfFileUID = prepareEncryption(permissions, currentPassword);
		
		((EditableStore)store).setPasswordSecurity(userPass, ownerPass, permissions, pdfFileUID.getBytes(), keyLength);
		
		fireEvent(new DocumentEvent(this, 7, 0));		
	}
	
	protected void encrypt(String userPass, PasswordPermissions pwdPerms, String currentPassword, int keyLength) throws PDFException {
		PdfString pdfFileUID = prepareEncryption(pwdPerms, currentPassword);
		
		((EditableStore)store).setUserPasswordSecurity(userPass, currentPassword, pwdPerms, pdfFileUID.getBytes(), keyLength);
		
		fireEvent(new DocumentEvent(this, 7, 0));
	}
	
	/**
	 * @param permissions
	 * @param currentPassword
	 * @return the first element of the file ID
	 * @throws PDFException 
	 */
	private PdfString prepareEncryption(PasswordPermissions permissions, String currentPassword) throws PDFException {
		// A wrong current password fails here, before anything changes.
		SecurityHandler enc = store.getSecurityHandler();
		if (enc != null)
			enc.authenticate(currentPassword);				
		
		if (isSigned()) {			
			throw new PDFException("Cannot change security because the document is signed."); //$NON-NLS-1$
		}
		
		PdfArray arr = (PdfArray) trailer.get("ID"); //$NON-NLS-1$
				
		// A missing ID gets a new one whose two elements are equal.
		if (arr == null) {
			arr = createDefaultId();			
			trailer.put("ID", arr); //$NON-NLS-1$
		} 
		
		// The first ID element is returned and handed to the store's password security.
		PdfString pdfFileUID = (PdfString) arr.get(0);
		
		//	If trailer dictionary contains reference to ID array, we cannot directly update the array, so we create a new one.
		if (trailer.getRaw("ID") instanceof PdfReference) { //$NON-NLS-1$			
			PdfArray newArr = new PdfArray();
			
			newArr.add(pdfFileUID);
			
			PdfString cdc2 = new PdfString(pdfFileUID.getBytes(), 1);
			
			//	Keep the second ID array element, if it exists
			if (arr.size() > 1 && arr.get(1) instanceof PdfString) {
				cdc2 = (PdfString)arr.get(1);
				
				// The kept second element is switched to format 1, like the one created when it is
				// missing.
				cdc2.setFormat(1);
			}
			
			newArr.add(cdc2);
			
			trailer.put("ID", newArr); //$NON-NLS-1$
		}

		// Checked only after the trailer ID may already have been created or replaced.
		if (permissions == null) {
			throw new PDFException("Null permissions object is invalid"); //$NON-NLS-1$
		}
		
		return pdfFileUID;
	}
	
	@Override
	public final DocumentDetails getDetails() {
		return super.getDetails();
	}
	
	@Override
	public final DocumentPermissions getPermissions() {
		return super.getPermissions();
	}

	@Override
	public void refreshForms() throws PDFException {
		super.refreshForms();
	}
	
	public void setSignature(SignatureField sigBase, SignOptions opts) throws PDFException {
		// Passing both null clears the pending signature without a permission check.
		if (sigBase != null || opts != null)
			ViewerUtils.checkCanSign(this);			

		// A certifying signature must come first, so it is refused once the document has
		// signatures or usage rights.
		if (opts != null && opts.isCertifying() && isSigned()) 
			throw new PDFException(LocalizedStrings.INSTANCE.getString("CertifyingMustBeFirst")); //$NON-NLS-1$
		
		pendingSignature=(SignatureFieldImpl)sigBase;
		signOptions=opts;
		
		if (pendingSignature != null && signOptions != null) {
			AcroFormImpl frm = (AcroFormImpl)getAcroForm();
			
			if (frm == null) {
				frm = createAcroForm();
			}

			// Sets the two lowest signature flag bits and keeps the others.
			frm.setSignatureFlags(frm.getSignatureFlags() | 3);
			frm.setNeedAppearances(false);
			
			// Only recorded here; the signature itself is built on the next write.
			frm.addSignatureField(pendingSignature, true);
		}
	}
	
	public boolean checkPassword(String password) throws PDFException {
		SecurityHandler enc = store.getSecurityHandler();
		if (enc != null)
			return enc.checkPassword(password);
		
		return true;
	}
	
	@Override
	protected DestinationMapper getDestinationMapper() {
		return destinationMapper;
	}
	
	protected LayerTree getLayerTree() {
		return ((PageResources)getFactory()).getLayerTree();
	}
	
	@Override
	protected BasePage buildPage(ViewerDocumentBase doc, PageTreeNode parent, PdfDictionary node, int idx) throws PDFException {
		return new PdfPage((PdfDocument)doc, node, parent);
	}
	
	protected PdfDictionary getCatalog() throws PDFException {
		return (PdfDictionary)trailer.get("Root"); //$NON-NLS-1$
	}

	@Override
	protected DocumentInfo createDocumentInfo(PdfDictionary trailerDict) {
		return new DocumentMetadata(pages.size(), trailer, store);
	}

	@Override
	protected ObjectStore createStore(DocumentSource src, LoadOptions loadOptions) throws IOException, PDFException {
		return new EditableStore(src, loadOptions);
	}
	
	@Override
	protected boolean supportsEditing() {
		return true;
	}
	
	private void mergeFormFields(AcroFormImpl frm2, PdfDictionary pageDict, Hashtable<PdfObject, PdfReference> refs,
			String prefix, boolean renameDuplicates) throws PDFException {

		// Without renaming, the source form's rename map is computed against this form only while
		// frm2 has none. Later pages from the same source find it set and reuse it.
		if (!renameDuplicates && acroForm != null && acroForm.getFields() != null && acroForm.getFields().size() > 0 && 
					frm2.getRenameMap() == null) {
			frm2.computeRenames(acroForm);
		}
		
		Vector<PdfDictionary> rootFields = new Vector<PdfDictionary>();
		PdfObject dAnnots = pageDict.get("Annots"); //$NON-NLS-1$
		
		Hashtable<String, Vector<PdfDictionary>> fieldsXRef = new Hashtable<String, Vector<PdfDictionary>>();
		
		if (dAnnots != null && dAnnots instanceof PdfArray) {
			PdfArray dAnnotsArr = (PdfArray) dAnnots;
			// Iterate through the annots
			for (int i = 0; i < dAnnotsArr.size(); i++) {
				PdfDictionary annot = (PdfDictionary) dAnnotsArr.get(i);
				
				PdfName subtype = (PdfName) annot.getObject("Subtype"); //$NON-NLS-1$
				if (subtype != null && subtype.isName("Widget")) { //$NON-NLS-1$
					PdfDictionary pdDict = null;			
					String fieldName = ""; //$NON-NLS-1$
					
					// A widget with FT is a field merged with its widget; otherwise its Parent is
					// the field. A widget with neither is ignored.
					if (annot.get("FT") != null) { //$NON-NLS-1$
						pdDict = annot;
						PdfObject vT = pdDict.get("T"); //$NON-NLS-1$
						fieldName += ((vT != null) && (vT instanceof PdfString)) ? ((PdfString)vT).getText() : ""; //$NON-NLS-1$
					} else if (annot.get("Parent") != null) { //$NON-NLS-1$
						pdDict = (PdfDictionary) annot.get("Parent"); //$NON-NLS-1$
						
						PdfObject vT = pdDict.get("T"); //$NON-NLS-1$
						fieldName += ((vT != null) && (vT instanceof PdfString)) ? ((PdfString)vT).getText() : ""; //$NON-NLS-1$
					}
					
					// Climbing the Parent chain builds the dotted full name and ends at the root
					// field. Example: a widget of "c", under "b", under "a" gives "a.b.c".
					if (pdDict != null) {
						//	Follow the chain of parents to compile the full field name.
						while (pdDict.get("Parent") != null) { //$NON-NLS-1$
							pdDict = (PdfDictionary) pdDict.get("Parent"); //$NON-NLS-1$
							
							PdfObject vT = pdDict.get("T"); //$NON-NLS-1$
							fieldName = (((vT != null) && (vT instanceof PdfString)) ? ((PdfString)vT).getText() : "") +  //$NON-NLS-1$
			        				"." + fieldName;  //$NON-NLS-1$
						}
					
						// Only root fields with an indirect reference are kept, each once; widgets
						// are grouped by full name.
						if (pdDict != null && pdDict.getReference() != null) {
							if (!(rootFields.contains(pdDict))) {
							    rootFields.add(pdDict);
							}
							
							Vector<PdfDictionary> xRefryKids = fieldsXRef.get(fieldName);
							if (xRefryKids == null) {
								xRefryKids = new Vector<PdfDictionary>();
							}
	
							xRefryKids.add(annot);
							fieldsXRef.put(fieldName, xRefryKids);
						}
					}
				}
			}
		}
								
		if (frm2 != null && rootFields.size() > 0) {		
			PdfArray fields = null;
			PdfDictionary acroForm2Root = null;
			
			// A new AcroForm is named after the page's source, and takes the source's DA and a
			// copy of its DR with references remapped.
			if (acroForm == null) {
				acroForm = createAcroForm();
				acroForm.setSourceName(prefix);

				acroForm2Root = acroForm.getDictionary();
				
				if (frm2.getDefaultAppearance() != null) {
					acroForm2Root.put("DA", new PdfString(frm2.getDefaultAppearance())); //$NON-NLS-1$	
				}
				
				PdfDictionary pdDict = frm2.getResources();
				
				if (pdDict != null) {
					PdfDictionary clonedResources = (PdfDictionary)pdDict.copy();
					
					clonedResources.remapReferences(refs);
					
					acroForm2Root.set("DR", clonedResources); //$NON-NLS-1$
				}
				
				fields = new PdfArray();
				acroForm2Root.put("Fields", fields); //$NON-NLS-1$
			} else {
				acroForm2Root = acroForm.getDictionary();
				
				PdfDictionary acroForm1Resources = acroForm.getResources();
				PdfDictionary acroForm2Resources = frm2.getResources();
				
				// An existing DA is kept. DR is merged into the existing one, or taken from the
				// source when there is none.
				if (frm2.getDefaultAppearance() != null && acroForm2Root.get("DA") == null) //$NON-NLS-1$
				    acroForm2Root.put("DA", new PdfString(frm2.getDefaultAppearance())); //$NON-NLS-1$

				if (acroForm2Resources != null) {
					if	(acroForm1Resources == null)
						acroForm2Root.set("DR", acroForm2Resources); //$NON-NLS-1$
					else
						acroForm1Resources.merge(acroForm2Resources, refs);
				}
				
				fields = (PdfArray)acroForm2Root.get("Fields"); //$NON-NLS-1$

				if (fields == null) {
					fields = new PdfArray();
					acroForm2Root.put("Fields", fields); //$NON-NLS-1$
				}
			}
			
			String toReturn = ""; //$NON-NLS-1$
			FieldNode parent = null;
			PdfDictionary editor = null;
			
			if (renameDuplicates == true) {
				// Renaming applies only when this form's source name differs from the page's
				// source. The page's root fields then go under one parent field whose unique name
				// is made from "form" and the source name.
				if (!ColorUtil.isEqual(acroForm.getSourceName(), prefix)) {
					toReturn = acroForm.createUniqueName("form", prefix); //$NON-NLS-1$
	
					parent = (FieldNode) acroForm.getField(toReturn);
	
					editor = (parent == null) ? new PdfDictionary() : parent.getDictionary();
	
					// When that parent already exists, the method falls through and the root
					// fields are added to it one by one below.
					if (parent == null) {
						fields.addIndirect(editor);
						editor.put("T", new PdfString(toReturn)); //$NON-NLS-1$
					}
	
					PdfArray cKids = (PdfArray) editor.get("Kids"); //$NON-NLS-1$
					if (cKids == null) {
						cKids = new PdfArray();
						editor.put("Kids", cKids); //$NON-NLS-1$
					}
	
					// Add the root fields as kids of the new parent field
					if (parent == null) {
						for (int i = 0; i < rootFields.size(); i++) {
							PdfDictionary kid = (PdfDictionary) rootFields.get(i);
	
							cKids.add(kid.getReference());
	
							kid.put("Parent", editor.getReference()); //$NON-NLS-1$
						}
					
						FieldNode nf = acroForm.createField(editor.getReference(), (PageResources) getFactory(), destinationMapper);
						
						((FieldImpl)nf).setSourceName(prefix);
						
						pruneWidgets(nf);
						
						// completeMerge and registerField get the parent name plus a dot as
						// prefix.
						acroForm.completeMerge(frm2, toReturn + "."); //$NON-NLS-1$
						acroForm.registerField(nf, toReturn + ".", null); //$NON-NLS-1$
		
						return;
					}
				}
			}
			
			if (!ColorUtil.isEmpty(toReturn)) {
				toReturn = toReturn + "."; //$NON-NLS-1$
			}
			
			for (int i = 0; i < rootFields.size(); i++) {
				PdfDictionary kid = (PdfDictionary) rootFields.get(i);					
				PdfObject vT = kid.get("T"); //$NON-NLS-1$
		
				// Is there a matching field in this document
				FormField ff = (vT != null && vT instanceof PdfString) ?  
						acroForm.getField(toReturn + ((PdfString)vT).getText()) :
						null;

				// A root field whose name already exists here has each of its collected names
				// matched against this form, after any rename from the source's rename map.
				if (ff != null) {
					Enumeration<String> staEn = fieldsXRef.keys();
					while (staEn.hasMoreElements()) {
						String key = staEn.nextElement();
						
						String nKey = toReturn + key;
						if (nKey.startsWith(toReturn + ff.getFullName())) {
							if (frm2.getRenameMap() != null && frm2.getRenameMap().containsKey(nKey)) {
								nKey = ((String) frm2.getRenameMap().get(nKey)).toString();
							}
								
							// An existing field just receives the widgets.
							if (acroForm.getField(nKey) != null) {
								FieldNode tr = (FieldNode) acroForm.getField(nKey);
								Vector<PdfDictionary> kids = fieldsXRef.get(key);
														
								for (int j = 0; j < kids.size(); j++) {
									PdfDictionary wKid = (PdfDictionary) kids.get(j);
									Widget ann = Widget.create(tr, wKid, (PageResources) getFactory(), destinationMapper, acroForm.getAppearanceContext(),
											wKid.getReference().getObjectNumber(), wKid.getReference().getGeneration());
									
									if (ann != null) {
										if (kids.size() == 1)
											ann.setParentDictionary((PdfDictionary)null);
										
										tr.addWidget(ann);
										
										if (!ColorUtil.isEmpty(toReturn) || frm2.getRenameMap() != null)
											acroForm.registerWidget(ann, toReturn, frm2.getRenameMap());
										
										ann.refreshAppearance();
									}
								}
							} else {
								PdfDictionary destFormField = (PdfDictionary) fieldsXRef.get(key).get(0);
								
								if (destFormField.get("FT") == null) //$NON-NLS-1$
									destFormField = (PdfDictionary) destFormField.get("Parent"); //$NON-NLS-1$				

								// Otherwise the widget's field is renamed to the last name
								// segment, and the name is walked up until a field here is found;
								// each missing level's dictionary gets its own segment. Example:
								// "a.b.c" with only "a" here renames the field to "c" and its
								// parent to "b", then attaches "b" under "a".
								destFormField.put("T", new PdfString((nKey.lastIndexOf(".") == -1) ? nKey : nKey.substring(nKey.lastIndexOf(".") + 1))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
								
								FieldNode pt = null;
								
								// Search for an existing parent field
								while (pt == null && nKey.lastIndexOf(".") != -1) { //$NON-NLS-1$
									nKey = nKey.substring(0, nKey.lastIndexOf(".")); //$NON-NLS-1$
									
									if (frm2.getRenameMap() != null && frm2.getRenameMap().containsKey(nKey)) {
										nKey = ((String) frm2.getRenameMap().get(nKey)).toString();
									}
									
									pt = (FieldNode) acroForm.getField(nKey);
									
									if (pt == null) {
										destFormField = (PdfDictionary) destFormField.get("Parent"); //$NON-NLS-1$
										
										destFormField.put("T", new PdfString((nKey.lastIndexOf(".") == -1) ? nKey : nKey.substring(nKey.lastIndexOf(".") + 1))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
									}
								}
								
								if (pt != null && destFormField != null) {
									FieldNode nw = FieldNode.create(acroForm, pt, destFormField, acroForm.getAppearanceContext(), (PageResources) getFactory(),
											destFormField.getReference().getObjectNumber(), destFormField.getReference().getGeneration(), destinationMapper);
									
									if (nw != null) {
										pt.addChild(nw);
		
										destFormField.put("Parent", pt.getDictionary().getReference());//$NON-NLS-1$
										
										pruneWidgets(nw);
										
										if (!ColorUtil.isEmpty(toReturn) || frm2.getRenameMap() != null)
											acroForm.registerField(nw, toReturn, frm2.getRenameMap());
									}
								} else {
									// When no level exists here, the topmost dictionary reached
									// takes the remaining name and becomes a new root field.
									destFormField.put("T", new PdfString(nKey)); //$NON-NLS-1$
									fields.addIndirect(destFormField);
									FieldNode nw = acroForm.createField(destFormField.getReference(), (PageResources) getFactory(), destinationMapper);
									pruneWidgets(nw);
									if (!ColorUtil.isEmpty(toReturn) || frm2.getRenameMap() != null)
										acroForm.registerField(nw, toReturn, frm2.getRenameMap());
								}
							}
							// Handled names are removed so a later root field does not process
							// them again.
							fieldsXRef.remove(key);
						}
					}
				} else if (ColorUtil.isEmpty(toReturn)) {
					// A new name with no parent prefix becomes a root field of this form.
					fields.addIndirect(kid);
					FieldNode nf = acroForm.createField(kid.getReference(), (PageResources) getFactory(), destinationMapper);
					pruneWidgets(nf);
					if (frm2.getRenameMap() != null)
						acroForm.registerField(nf, "", frm2.getRenameMap()); //$NON-NLS-1$
				} else {
					// With a parent prefix, the field becomes a child of that parent.
					FieldNode nf = FieldNode.create(acroForm, parent, kid, acroForm.getAppearanceContext(), (PageResources) getFactory(),
							kid.getReference().getObjectNumber(), kid.getReference().getGeneration(), destinationMapper);
					if (nf != null) {
						parent.addChild(nf);
						kid.put("Parent", parent.getDictionary().getReference()); //$NON-NLS-1$
						pruneWidgets(nf);
						acroForm.registerField(nf, toReturn, frm2.getRenameMap());
					}
				}
			}
			
			// Called once after all root fields, with the prefix including its dot when there is
			// one.
			acroForm.completeMerge(frm2, toReturn);
		}
	}
	
	/**
	 * Remove the widgets of a field and its children that are not on a page of this document.
	 */
	private void pruneWidgets(FieldNode nw) throws PDFException {

		// A widget is kept only when its P is a reference to a Page dictionary whose tree root is
		// this document's Pages root. Widgets without such a P are removed.
		if (nw.getWidgets() != null) {
			Vector annots = nw.getWidgets();
			
			// Walked backward because removeWidget shrinks the same vector.
			for (int i = annots.size() - 1; i >= 0; i--) {
				Widget annotBase = (Widget) annots.get(i);
				
				PdfObject vPg = annotBase.getDictionary().getRaw("P"); //$NON-NLS-1$
				
				if (vPg != null && vPg instanceof PdfReference) {
					PdfObject pg = store.resolve((PdfReference)vPg);
					
					if (pg != null && pg instanceof PdfDictionary && ColorUtil.isEqual(((PdfDictionary) pg).get("Type"), "Page")) { //$NON-NLS-1$ //$NON-NLS-2$
						if (!ColorUtil.isEqual(getOrCreatePages(), PageTreeNode.getRoot((PdfDictionary) pg))) {
							nw.removeWidget(annotBase);					
						} 				
					} else {
						nw.removeWidget(annotBase);
					}
				} else
					nw.removeWidget(annotBase);
			}
		}

		// Go through the kids
		if (nw.getChildren() != null) {
			Vector kids = nw.getChildren();
			
			for (int i = kids.size()-1; i >= 0; i--) 
				pruneWidgets((FieldNode) kids.get(i));
		}
	}

	void verifyMerge(PdfDocument doc1) throws PDFException {
		ViewerUtils.checkCanAssemble(doc1);		
	}
	
	private void mergePageState(Hashtable<String, Object> pageStrings, Hashtable<Integer, Object> pageMarks, PdfPage page, Hashtable<PdfObject, PdfReference> refs) throws PDFException {
		ViewState state=page.getViewState();
		if (state==null)
			return;
		
		state.mergeNames(pageStrings, refs);
		state.mergeMarks(pageMarks, refs);
	}

	private void syncVersion(PdfDocument sourceDoc) {

		// Raises this document's version to the source's when the source is higher, never lowers
		// it. Example: 1.4 with a 1.7 source becomes 1.7; 1.7 with a 1.5 source stays 1.7.
		if (store.getMajorVersion() < sourceDoc.store.getMajorVersion()) {
			store.setMajorVersion(sourceDoc.store.getMajorVersion());
			store.setMinorVersion(sourceDoc.store.getMinorVersion());
		} else if (store.getMajorVersion() == sourceDoc.store.getMajorVersion() && store.getMinorVersion() < sourceDoc.store.getMinorVersion()) {
			store.setMajorVersion(sourceDoc.store.getMajorVersion());
			store.setMinorVersion(sourceDoc.store.getMinorVersion());
		}
	}

	private void removePageInternal(int pageNumber, boolean updateOutline, boolean verifyMerge) throws PDFException {
		if (verifyMerge) {
			verifyMerge(this);
		}
		
		PdfPage page = (PdfPage)pages.remove(pageNumber);
		PdfDictionary pageDict = page.getPageDictionary();

		PageTreeNode.removeKid(getOrCreatePages(), pageNumber);

		// Destinations, bookmarks and the metadata flag are updated only when updateOutline is
		// set.
		if (updateOutline) {
			destinationMapper.removePage(getCatalog(), pageDict, getOrCreatePages(), pageNumber);
			
			if (bookmarks != null) {
				((BookmarkNode)bookmarks).removePageReference(pageDict, pageNumber + 1);
			}

			markMetadataDirty();
		}
				
		// Only when the form has fields: widgets of the removed page are dropped from the form.
		if (acroForm != null && acroForm.getFields().size() > 0) {
			Vector pageAnnots = page.getAnnotations();
			
			for (int j = 0; j < pageAnnots.size(); j++) {
				Annotation annot = (Annotation) pageAnnots.get(j);
				
				if (annot instanceof Widget) {
					acroForm.removeWidget((Widget) annot);
				}
			}
		}

		// Structure elements keep their content; only a Pg pointing at the removed page is
		// dropped.
		removeStructRefs(page);

		fireEvent(new DocumentEvent(this, 4, pageNumber));
	}

	/**
	 * Remove the page references of the structure elements that point to the removed page. The structure elements
	 * themselves are kept.
	 * @param page the removed page
	 * @throws PDFException 
	 */
	private void removeStructRefs(PdfPage page) throws PDFException {

		PdfObject ts = ((PdfDictionary)trailer.get("Root")).get("StructTreeRoot");	 //$NON-NLS-1$ //$NON-NLS-2$
		if (ts != null && ts instanceof PdfDictionary) {
			PdfReference pageRef = page.getPageDictionary().getReference();		
			removeStructPageRef(((PdfDictionary) ts).get("K"), pageRef);	 //$NON-NLS-1$
		}
	}

	/**
	 * Remove the page entries of the structure elements that have the page reference being checked (if any).
	 * @param inKids
	 * @param pageRef
	 * @throws PDFException 
	 */
	private void removeStructPageRef(PdfObject inKids, PdfReference pageRef) throws PDFException {
		if (inKids == null)
			return;
		
		if (inKids instanceof PdfArray) {
			PdfArray kidsArr = (PdfArray) inKids;
			
			for (int i = 0; i < kidsArr.size(); i++) {
				removeStructPageRef(kidsArr.get(i), pageRef);
			}
			
			return;
		}
		
		if (inKids instanceof PdfDictionary) {
			PdfDictionary structElement = (PdfDictionary) inKids;
			
			if (ColorUtil.isEqual(structElement.getRaw("Pg"), pageRef))  //$NON-NLS-1$
				structElement.removeKey("Pg"); //$NON-NLS-1$		
			
			// Every dictionary under K is visited, marked-content and object references included,
			// so their Pg is cleared too.
			removeStructPageRef(structElement.get("K"), pageRef); //$NON-NLS-1$
		}
	}	

	private Vector<PdfDictionary> collectWidgets(PdfDictionary pageDict, Set<PdfObject> pageRefs) throws PDFException {
		
		Vector<PdfDictionary> annotSet = null;
		PdfObject pdAnnots = pageDict.get("Annots");//$NON-NLS-1$
		// A non-array Annots is removed from the copied page. The method returns null when the
		// page has no widgets.
		if (pdAnnots == null || !(pdAnnots instanceof PdfArray)) {
			if (pdAnnots != null)
				pageDict.remove("Annots");//$NON-NLS-1$
			
			return annotSet;
		}

		PdfArray annotsArr = (PdfArray) pdAnnots;
		for (int i = 0; i < annotsArr.size(); i++) {
			PdfDictionary annot = (PdfDictionary) annotsArr.get(i);
			
			PdfName subtype = (PdfName) annot.getObject("Subtype"); //$NON-NLS-1$
			if (subtype != null && subtype.isName("Widget")) { //$NON-NLS-1$
				if (annotSet == null)
					annotSet = new Vector<PdfDictionary>();
				
				annotSet.add(annot);
			}
			
			// Every annotation, not only widgets, has its link destination and actions remapped
			// against pageRefs.
			if (subtype != null && subtype.isName("Link")) { //$NON-NLS-1$
				DestinationMapper.remapDestination(annot, "Dest", pageRefs);	//$NON-NLS-1$
			}
			
			DestinationMapper.remapAction(annot.getObject("A"), pageRefs); //	$NON-NLS-1$
			
			// The additional actions remapped are those for enter, exit, down, up, focus and blur.
			PdfDictionary aa_dict = (PdfDictionary)annot.getObject("AA"); //$NON-NLS-1$
            if (aa_dict != null) {
            	DestinationMapper.remapAction(aa_dict.get("E"), pageRefs); //$NON-NLS-1$
            	DestinationMapper.remapAction(aa_dict.get("X"), pageRefs); //	$NON-NLS-1$
            	DestinationMapper.remapAction(aa_dict.get("D"), pageRefs); //	$NON-NLS-1$
            	DestinationMapper.remapAction(aa_dict.get("U"), pageRefs); //	$NON-NLS-1$
            	DestinationMapper.remapAction(aa_dict.get("Fo"), pageRefs); //$NON-NLS-1$
            	DestinationMapper.remapAction(aa_dict.get("Bl"), pageRefs); //$NON-NLS-1$
            }			
		}

		return annotSet;
	}
	
	private PdfArray createDefaultId() {
		PdfString md5 = new PdfString(ColorUtil.newDocumentId(), 1);
		
		PdfArray arr = new PdfArray();
		arr.add(md5);
		// The same PdfString instance fills both slots, so a change to one shows in both.
		arr.add(md5); 

		return arr;
	}

	/**
	 * Computes a mapping between string names and pages
	 * @param doc
	 * @return new Hashtable
	 * @throws PDFException 
	 */
	private Hashtable<String, Object> collectPageStrings(PdfDocument doc) throws PDFException {
		Hashtable<String, Object> pageStrings = new Hashtable<String, Object>();
		
		for (int i = 0; i < doc.pages.size(); ++i) {
			PdfPage page = doc.getPage(i);
			
			if (page.getViewState() != null)
				page.getViewState().collectNames(pageStrings);
		}
		
		return pageStrings;
	}
	
	private Hashtable<Integer, Object> collectPageMarks(PdfDocument doc) throws PDFException {
		Hashtable<Integer, Object> pageMarks = new Hashtable<Integer, Object>();
		
		for (int i = 0; i < doc.pages.size(); ++i) {
			PdfPage page = doc.getPage(i);
			
			if (page.getViewState() != null)
				page.getViewState().collectMarks(pageMarks);
		}
		
		return pageMarks;
	}

	/**
	 * Read the root Pages dictionary from the document catalog. If we don't have one, create one.
	 * @return The page tree root
	 * @throws PDFException if some error occurs
	 */
	private PdfDictionary getOrCreatePages() throws PDFException {
		PdfDictionary catalog=getCatalog();

		PdfDictionary root = (PdfDictionary)catalog.get("Pages");		 //$NON-NLS-1$
		
		// A new root gets empty Kids and Count 0, and is stored as an indirect object.
		if (root == null) {
			root = new PdfDictionary();
			root.put("Kids", new PdfArray()); //$NON-NLS-1$
			root.put("Count", new PdfInteger(0)); //$NON-NLS-1$
			root.put("Type", new PdfName("Pages")); //$NON-NLS-1$ //$NON-NLS-2$
			
			catalog.put("Pages", store.add(root));					 //$NON-NLS-1$
		}
		
		return root;
	}

	/**
	 * Return true if the document is signed or has usage rights.
	 * 
	 * @throws PDFException
	 */
	boolean isSigned() throws PDFException {
		if (acroForm != null && acroForm.hasSignatures())
			return true;

		return hasUsageRights();
	}
	
	private Object loadXfdf(XmlElement root)	throws PDFException {
		return FormDataImporter.importXfdf(root, this);
	}

	private void mergeAcroForm(PdfDocument doc2, Hashtable<PdfObject, PdfReference> refs, boolean renameDuplicates) throws PDFException {

		// With no AcroForm here, the source's is copied whole through refs, so its widgets resolve
		// to the pages copied earlier.
		if (acroForm == null) {
			// Copy the whole AcroForm
			PdfDictionary acroFormD = doc2.acroForm.getDictionary();
			PdfReference neo = store.copyObject(acroFormD.getReference(), acroFormD, refs);
			
			PdfDictionary catalog=getCatalog();
			catalog.put("AcroForm", neo); //$NON-NLS-1$
			acroForm = createAcroForm(store, catalog, destinationMapper);
		} else {
			acroForm.merge(doc2.acroForm, store, (PageResources) getFactory(), destinationMapper, refs, renameDuplicates);
		}			
	}
	
	private PdfPage insertPageInternal(PdfPage inputPage, int location, Hashtable<PdfObject, PdfReference> refs, boolean mergeForm) throws PDFException {
		inputPage.prepareForCopy(getOrCreatePages(), true);
		PdfDictionary pNode = (PdfDictionary) inputPage.getPageDictionary().copy();

		ViewState.prepare(pNode);
 		
		PdfReference oRef = inputPage.getPageDictionary().getReference();

		// The source page reference is first mapped to a direct reference to the copy.
		// remapReferences below then rewrites entries inside the page that point back at the page
		// itself, such as an annotation's P, to the copy. This works even before the copy has a
		// reference of its own.
		if (oRef != null) 
			refs.put(oRef, new HeadlessReference(pNode));		
		
		// Detach the copy from its old parent
		pNode.remove("Parent"); //$NON-NLS-1$
		
		// Runs after Parent is removed, so the copy keeps no link to the source page tree; the
		// tree insertion below supplies the new parent.
		pNode.remapReferences(refs);
		
		// pageRefs holds only the copied page dictionary; the link destinations and actions of the
		// copied annotations are remapped against it.
		Set<PdfObject> pageRefs = new HashSet<PdfObject>();
		pageRefs.add(pNode);
		Vector<PdfDictionary> annotNodes = collectWidgets(pNode, pageRefs);
		
		PdfPage ip = new PdfPage(this, pNode, new PageTreeNode());
		
		if (location == -1) {
			// Add at the end
			pages.add(ip);
			PageTreeNode.appendKid(store, getOrCreatePages(), pNode, inputPage.getTreeNode());
		} else {
			pages.insertElementAt(ip, location);
			PageTreeNode.insertKid(store, getOrCreatePages(), pNode, location, inputPage.getTreeNode());
		}
		
		// Once the copy sits in the page tree it has its own reference, and refs is switched to
		// it. The form merge below and any later lookup then resolve the source page to that
		// reference.
		if (oRef != null) 
			refs.put(oRef, pNode.getReference());		

		// Add the form fields
		PdfDocument doc2 = inputPage.getDocument();
		// Fields are merged only when the copied page has widget annotations and the source has an
		// AcroForm; collectWidgets returns null when there are no widgets.
		if (annotNodes != null && doc2.acroForm != null) {
			mergeFormFields(doc2.acroForm, pNode, refs, doc2.getSource().getName(), mergeForm);
		}
		
		return ip;
	}
	
	void insertNewPage(PdfPage newPage, int location) throws PDFException {
		// Every page insertion passes this check, even when the caller already checked.
		verifyMerge(this);

		if (location == -1) {
			// Add at the end
			pages.add(newPage);
			PageTreeNode.appendKid(store, getOrCreatePages(), newPage.getPageDictionary(), newPage.getTreeNode());
			// The event reports the page's actual index, also for appends.
			location = getPageCount()-1;
		} else {
			pages.insertElementAt(newPage, location);
			PageTreeNode.insertKid(store, getOrCreatePages(), newPage.getPageDictionary(), location, newPage.getTreeNode());
		}
		
		fireEvent(new DocumentEvent(this, 3, location));		
	}

	AcroFormImpl createAcroForm() throws PDFException {
		// Replaces any existing form object and catalog entry.
		acroForm = new AcroFormImpl(this, destinationMapper);
		getCatalog().set("AcroForm", acroForm.getDictionary()); //$NON-NLS-1$

		return acroForm;
	}

	void fireEvent(DocumentEvent ev) {
		// Listeners are called in the order added, on the caller's thread.
		for (int i=0; i<listeners.size(); i++) {
			listeners.get(i).documentChanged(ev);
		}
	}
	
	@Override
	protected ObjectStore getStore() {
		return super.getStore();
	}

	Hashtable<String, PdfReference> getFontResources() {
		return fontResources;
	}

	int indexOfPage(PdfPage page) {
		return pages.indexOf(page);
	}

	PdfReference getGraphicsStateRef(double width, double height, String encodedColor) throws PDFException {
		GraphicsState newState= null;
		GraphicsState gs= new GraphicsState(height, width, encodedColor);
		
		// Equal states share one GraphicsState object; the list is created on first use.
		if (graphicsStates!=null) {
			for (int i=0; i<graphicsStates.size(); i++) {
				GraphicsState foundState = graphicsStates.get(i);
				
				if (foundState.equals(gs)) {
					newState=foundState;
					break;
				}
			}
		}	else {
			graphicsStates = new Vector<GraphicsState>();
		}

		if (newState==null) {
			graphicsStates.add(gs);
			newState=gs;
		}
		
		return store.add(newState);
	}

	public Font loadFont(String fontFile, int fontType) throws IOException, FontFormatException, PDFException {
		
		FileInputStream fis = null;
		
		try {
			fis = new FileInputStream(fontFile);

			return ((PageResources)getFactory()).getFontManager().loadFont(fis, fontType, fontResources);
		} finally {
			if (fis != null) {
				fis.close();
			}
		}
	}

	PdfReference getImageRef(Image image, ImageOptions opts) throws PDFException {
		// Cached per Image, so options matter only on the first call for an image; later calls
		// return the same reference whatever options they pass.
		PdfReference retval=imageCache.get(image);
		if (retval==null) {
			RasterImage rasterImage= new RasterImage(image, opts);
			retval= store.register(rasterImage);
			imageCache.put(image, retval);
		}
		
		return retval;
	}

	void markMetadataDirty() {
		metadataDirty = true;
	}
	
	void markFullRewrite() {
		fullRewrite = true;
	}

	public void writeOptimized(OutputStream out) throws PDFException, IOException {
		updatePageParents();

		List<PdfDictionary> pageDicts = new ArrayList<PdfDictionary>();
		
		for (int i = 0; i < pages.size(); ++i) {
			pageDicts.add(getPage(i).getPageDictionary());
		}
		SignatureHandler sigHandler = buildDocMdpSignature();
				
		// Pages are passed in document order.
		new OptimizedWriter(new OptimizerInput(trailer, pageDicts, store.getSecurityHandler(), sigHandler), store.getMajorVersion(), store.getMinorVersion()).write(new PdfWriter(out));
	}
	
	public void setVersion(int major, int minor) {
		// Sets the version regardless of the current one, and flags the store so the change is
		// written.
		store.setMajorVersion(major);
		store.setMinorVersion(minor);
		((EditableStore)store).setVersionChanged(true);
	}
	
	/**
	 * Clears the signatures of all signed signature fields.
	 * @throws PDFException 
	 */
	void flushSignatures() throws PDFException {
		if (acroForm != null) {			
			Vector sigs = acroForm.getSignatureFields();
			if (sigs != null) {
				for (int i = 0; i < sigs.size(); i++) {					
					SignatureField sf = (SignatureField)sigs.get(i);
					// Only signed fields are cleared; forms are refreshed afterwards.
					if (sf.isSigned()) {
						sf.clearSignature();
					}
				}
			}
		}
				
		refreshForms();
	}

	public void setDocumentAction (DocumentAction documentAction) throws PDFException {
		PdfDictionary root = (PdfDictionary) trailer.find("Root");  //$NON-NLS-1$
		if (root == null)
			throw new PDFException("Missing root catalog."); //$NON-NLS-1$
		setDocumentAction(documentAction, root);
	}

	protected void setDocumentAction(DocumentAction documentAction, PdfDictionary root) throws PDFException {

		// null removes OpenAction, which also discards an open destination set by
		// setOpenDestination.
		if (documentAction == null)
			root.remove("OpenAction");//$NON-NLS-1$
		else {
			root.put("OpenAction", ActionWriter.toDictionary(documentAction, null)); //$NON-NLS-1$
		}
		this.documentAction = documentAction;

		// Only setting an action marks the document changed; removing one does not.
		if (!isChanged() && documentAction != null) {
			setChanged(true);
		}
	}
	
	/**
	 * Return the encryption algorithm of the document: 0 for RC4 128 bit, 1 for AES 128 bit, 2 for RC4 40 bit,
	 * 3 for AES 256 bit, or -1 if none of these.
	 */
	public int getEncryptionAlgorithm() {
		
		if (isSecured()) {
			if ("AES".equalsIgnoreCase(getEncryptionMethod())) { //$NON-NLS-1$
				if (getKeyLength() == 128) {
					return 1;
				} else if (getKeyLength() == 256) {
					return 3;
				}
			} else if ("RC4".equalsIgnoreCase(getEncryptionMethod())) { //$NON-NLS-1$
				if (getKeyLength() == 40) {
					return 2;
				} else if (getKeyLength() == 128) {
					return 0;
				}
			}
		}
		
		return -1;
	}

    public static class Launcher extends KeyRequestTool {
        public static void launch(String[] args) {
            new Launcher().runCommand(args, "jPDFProcess v2016R1.01", (byte) 18, "jPDFProcess.keyreq", "jPDFProcess.jar");             //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$  
        }	
    }
    
    @Override
    public String getOpenDestination() {
    	return super.getOpenDestination();
    }
    
    @Override
    public String getPageLayout() {
    	return super.getPageLayout();
    }
    
    @Override
    public String getPageMode() {
    	return super.getPageMode();
    }
    
    @Override
    public BasePage getPageObject(int position) {
    	return super.getPageObject(position);
    }
    
    @Override
    public String getFileName() {
    	return super.getFileName();
    }
    
    @Override
    public boolean isDirty() {
    	return super.isDirty();
    }
    
    @Override
    public void addChangeListener(DocumentChangeListener dcl) {
    	super.addChangeListener(dcl);
    }
    
    @Override
    public void removeChangeListener(DocumentChangeListener dcl) {
    	super.removeChangeListener(dcl);
    }
    
    @Override
    public ViewerState getViewerState() {
    	return super.getViewerState();
    }
    
    @Override
    public int getCurrentPageIndex() {
    	return super.getCurrentPageIndex();
    }
    
    @Override
    public ResourceFactory getFactory() {
    	return super.getFactory();
    }
    
    @Override
    public void setSettings(DocumentSettings options) {
    	super.setSettings(options);
    }
    
    @Override
    public DocumentSettings getSettings() {
    	return super.getSettings();
    }
    
    @Override
    public boolean isChanged() {
    	return super.isChanged();
    }
    
    /**
     * Pairs a structure element ID with its element reference. Entries order by String.compareTo
     * of the ID, so equal IDs compare as equal.
     */
    private static class NameEntry implements Comparable<NameEntry>{
		
		String sortKey;
		PdfReference entryRef;
		
		public NameEntry(String key, PdfReference ref) {
			sortKey = key;
			entryRef = ref;
		}

		@Override
		public int compareTo(NameEntry otherEntry) {
			return sortKey.compareTo(otherEntry.sortKey);
		}
	}
    
}
