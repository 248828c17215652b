package com.solvalio.destinations;

import com.solvalio.pdf.ObservableState;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.DocumentInfo;
import com.solvalio.mb.document.DocumentInfoImpl;
import com.solvalio.pdf.PdfEventListener;
import com.solvalio.pdf.Permissions;
import com.solvalio.pdf.StringArrayProvider;
import com.solvalio.pdf.content.PdfReader;
import com.solvalio.pdf.form.AcroFormModel;
import com.solvalio.pdf.model.PdfDocumentModel;
import com.solvalio.pdf.model.PdfPageModel;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.source.FileSource;
import com.solvalio.pdf.source.PdfSource;
import com.solvalio.pdf.source.StreamSource;
import com.solvalio.pdf.source.UrlSource;
import com.solvalio.support.ErrorReporter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

public class PdfDocument extends AbstractDocument implements PdfDocumentModel   {

	/** List of Page objects
	 */
	protected Vector pages = new Vector();

	/** A collection of all indirect objects in the document
	 */
	protected Vector indirectObjects = new Vector();

	/** This holds the document information
	 */
	private DocumentInfo info;

	/** 
	 * Holds the file for the document.
	 */
	private File file;
	
	private String permanentId; // PDF permanent ID
	private String changingId;  
	
	private Permissions encryption;
	
	private OutlineTree outlineTree;
	private PdfReader reader;

	public PdfDocument(PdfSource source, StringArrayProvider lst) throws PDFException{
		super(source);
		
		// Parse the file.
		
		try {
			PdfReader doc = new PdfReader(source.open(), lst);
			loadDocument(doc);
		
			
		} catch (IOException e) {
			throw new PDFException("Error reading input stream: " + e.getMessage()); //$NON-NLS-1$
		}
	}

	/**
	 * Class constructor
	 * 
	 * @param url
	 *            the location of the document
	 */
	public PdfDocument(URL url, StringArrayProvider aspWebCallback) throws PDFException {
		this (new UrlSource(url), aspWebCallback);
	}

	/**
	 * Class constructor
	 * 
	 * @param is
	 *            InputStream
	 * @param lst
	 *            StringArrayProvider
	 * @throws PDFException
	 */
	public PdfDocument(InputStream is, StringArrayProvider lst) throws PDFException {
		this(new StreamSource(is), lst);
	}
	
	public PdfDocument (String filename, StringArrayProvider lst) throws PDFException {
		this (new FileSource(filename), lst);
		file = new File(filename);
	}


	/**
	 * Order matters here. The AcroForm is loaded before pages are built because each page looks it
	 * up while building its widget annotations. The open destination is resolved before the visit
	 * so the matching page can be found.
	 */
	protected void loadDocument(PdfReader selectedDoc) throws PDFException {

		reader = selectedDoc;
		PdfDictionary trailer = reader.getTrailer();
	
		PdfObject idObj = trailer.get("ID");

		// The first ID entry is kept as the permanent ID and the second as the changing one.
		// Missing or non-string entries leave the field null.
		if (idObj != null && idObj instanceof PdfArray){
			PdfArray idArray = (PdfArray) idObj;
			if (idArray.size() > 0){
				if (idArray.get(0) != null && idArray.get(0) instanceof PdfString)
					permanentId = ((PdfString) idArray.get(0)).getText();
			}
			if (idArray.size() > 1){
				if (idArray.get(1) != null && idArray.get(1) instanceof PdfString)
					changingId = ((PdfString) idArray.get(1)).getText();
			}
		}
		
		// This default stays in place when the reader reports no security handler.
		encryption = new Permissions(true);
		if(reader.getSecurityHandler() != null){
			encryption = reader.getSecurityHandler().getPermissions();
		}

		final PdfDictionary root = (PdfDictionary) trailer.get("Root");

		final DocumentContext context = new DocumentContext();
		indirectObjects = context.getObjectStore().collectObjects(root);

		final NamedDestinations namedDests= new NamedDestinations(root);
		outlineTree = new OutlineTree(root);
		catalogInfo= readCatalogInfo(root, namedDests, context.getObjectStore(), false);
		
		acroForm = loadAcroForm(reader, root, context, false, namedDests); 
		initCatalog(root);

		// Page referenced by the open destination
		PdfDictionary currentPage = resolveDictionary(getOpenDestination(root));
		

		PageTreeNode.PageVisitor pageVisitor = new PageTreeNode.PageVisitor() {
			boolean currentFound = false;
			
			public void onPageVisited(PageTreeNode pages, PdfDictionary page, int index) throws PDFException {
				//Build the PdfPage
				PdfPage thePage= new PdfPage(PdfDocument.this, pages, page, namedDests, context, index);
				
				//Add to the master list of pages
				PdfDocument.this.pages.add(thePage);
				
				//Determine if this is the current page
				if(!currentFound && page.equals(currentPage)){
					// Only the first page equal to the open destination's page sets the open
					// index.
					openPageIndex = index;
					currentFound = true;
				}
			}
			
			public PdfDictionary getRoot() {
				return root;
			}
		};

		// Visit the pages of the document, building PDF pages for each page we see.
		PdfDictionary pagesRoot = (PdfDictionary) root.get("Pages");
		PageTreeNode.visitPages(pagesRoot, null, 0, pageVisitor, true);
		
		if (ErrorReporter.isDemo()) {
			// Drops pages from the end, one at a time at the limit index, until the count equals
			// the trial limit.
			while (getPageCount() > ErrorReporter.getPageLimit()) {
				pages.remove(ErrorReporter.getPageLimit());
			}
		}
		
		// Gather any relevant information about the document to pass back to 
		// The client.
		PdfDictionary infoDict = (PdfDictionary) trailer.get("Info");
		// Built after trimming, so the page count it holds matches getPageCount.
		info = new DocumentInfoImpl(pages.size(), infoDict, root);
		afterLoad(reader);

	}

	/**
	 * Reads the zoom or fit mode of a destination array and returns the
	 * page dictionary it points to, or null.
	 */
	private PdfDictionary resolveDictionary(PdfArray deref) throws PDFException {
		
		// Arrays of 2 or 3 entries take entry 1 as a named fit mode. Arrays of 5 entries take
		// entry 4 as a zoom factor in percent, so 1.5 gives "150.0". Other sizes leave openZoom
		// unchanged. Entry 0 is returned only if it is a dictionary.
		if (deref != null) {
			if (deref.size() == 2 || deref.size() == 3) {
				PdfObject obj = deref.get(1);
				if (obj instanceof PdfName)
					openZoom = ((PdfName) obj).getName();
				else
					openZoom = null;
			}
			else if (deref.size() == 5) {
				if (deref.get(4) instanceof PdfNumber)
					openZoom = String.valueOf(((PdfNumber) deref.get(4)).doubleValue() * 100);
				else
					openZoom = null;
			}
			
				
			PdfObject obj = deref.get(0);
			if (obj instanceof PdfDictionary) {
				return (PdfDictionary) obj;
			}
		}
		return null;
	}
	
	public AcroFormModel getAcroForm () {
		return acroForm;
	}

	/**
	 * Get the information on the PDF document.
	 * @return information object of the document.
	 */
	public DocumentInfo getDocumentInfo() {
		return info;
	}

	/**
	 * Return the number of pages in the document.
	 * @return Page count of the document.
	 */
	public int getPageCount() {
		return pages.size();
	}

	/**
	 * This class returns all the relevant permissions as a Permissions object
	 * 
	 */
	@Override
	public final Permissions getEncryption() {
		return encryption;
	}

	public PdfPageModel getPage (int index){
		return (PdfPageModel) pages.get(index);
	}
	
	
	/**
	 * Returns the total number of objects in this doc.
	 */
	public int getObjectCount() {
		return indirectObjects.size();
	}
	
	/**
	 * Returns an object by index.
	 */
	public ObservableState getObject(int index) {
		return (ObservableState) indirectObjects.get(index);
	}
	
	public void onPageTree (PdfEventListener listener){}
	public void afterPage (PdfEventListener listener){}

	public String getChangingId() {
		return changingId;
	}
	
	public Vector getOutlines(){
		return outlineTree.getItems();
	}

	public File getFile() {
		return file;
	}

	public String getFileName() {
		if (file != null)
			return file.getName();
		return null;
	}

	public String getPermanentId() {
		return permanentId;
	}	
}
