package com.solvalio.document;

import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PdfEvent;
import com.solvalio.pdf.PdfEventListener;
import com.solvalio.pdf.Permissions;
import com.solvalio.pdf.StringArrayProvider;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.PushButtonWidget;
import com.solvalio.pdf.annotation.WidgetAnnotation;
import com.solvalio.pdf.javascript.QJavaScriptHandler;
import com.solvalio.pdf.catalog.PageTree;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.images.ImageEntry;
import com.solvalio.pdf.images.PageImage;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.io.RandomAccessSource;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.permissions.PasswordPermissions;
import com.solvalio.pdf.source.ByteArraySource;
import com.solvalio.pdf.source.DataSource;
import com.solvalio.pdf.source.DocumentSource;
import com.solvalio.pdf.source.FileSource;
import com.solvalio.model.document.DocumentModel;
import com.solvalio.viewer.document.PdfCollection;
import com.solvalio.viewer.document.ViewerDocument;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

/**
 * The document as the program opens, edits and saves it.
 */
public class PdfDocumentReader extends PdfDocument implements DocumentModel, ViewerDocument {

	private QJavaScriptHandler javaScriptHandler;

	// the passwords the open was given, kept in memory only
	private PasswordRecorder passwords;

	// the sensitivity label and text of a document that was decrypted from a Purview protected file
	private com.solvalio.mpip.Label purviewLabel;
	private String purviewText;

	/**
	 * Takes the sensitivity label and text a Purview protected file was decrypted with (null for a
	 * plain document).
	 */
	public void load(com.solvalio.mpip.Label label, String text) {
		this.purviewLabel = label;
		this.purviewText = text;
	}

	public com.solvalio.mpip.Label getPurviewLabel() {
		return purviewLabel;
	}

	// the sensitivity label applied in the program, with its markings, once one was applied or removed
	private boolean labelApplied;
	private com.solvalio.mpip.Label appliedLabel;
	private java.util.Collection<com.solvalio.mpip.ContentMarking> appliedMarkings;

	/**
	 * The sensitivity label of the document: the one applied in the program, else the one the
	 * protected file was decrypted with; null for none.
	 */
	public com.solvalio.mpip.Label getAppliedLabel() {
		return labelApplied ? appliedLabel : purviewLabel;
	}

	/**
	 * Records the label applied to the document and the markings drawn for it (null, null when
	 * the label was removed).
	 */
	public void setAppliedLabel(com.solvalio.mpip.Label label, java.util.Collection<com.solvalio.mpip.ContentMarking> markings) {
		labelApplied = true;
		appliedLabel = label;
		appliedMarkings = markings;
	}

	public java.util.Collection<com.solvalio.mpip.ContentMarking> getAppliedMarkings() {
		return appliedMarkings;
	}

	/**
	 * Takes the header, footer and watermark markings of a sensitivity label off every page.
	 */
	public void removeLabelMarkings() throws PDFException {
		for (int i = 0; i < getPageCount(); i++) {
			getPage(i).removeLabelMarkings();
		}
	}

	/**
	 * The root of the bookmarks for a document that has none yet: the document gets an empty
	 * outline.
	 */
	public com.solvalio.pdf.Bookmark getDefaultRootBookmark() throws PDFException {
		return createOutlines();
	}

	private com.solvalio.pdf.model.fonts.PdfDocumentCore core;

	/**
	 * The document as its font classes see it, with the fonts it holds.
	 */
	public synchronized com.solvalio.pdf.model.fonts.PdfDocumentCore getDocument() {
		if (core == null) {
			core = new com.solvalio.pdf.model.fonts.PdfDocumentCore(this);
		}
		return core;
	}

	/**
	 * The document's fonts, as the font dialogs list them.
	 */
	public com.solvalio.pdf.model.fonts.FontContainer getInternalDocument() {
		return getDocument()::getFontManager;
	}

	/**
	 * Sets the PDF version the document is written with, e.g. 1 and 6 for 1.6.
	 */
	public void setValue(int majorVersion, int minorVersion) {
		setPDFFileVersion(majorVersion, minorVersion);
		setModified(true);
	}

	/**
	 * Writes the document to the stream, as save does.
	 */
	public void writeTo(OutputStream out) throws IOException, PDFException {
		save(out);
	}

	public String getPurviewText() {
		return purviewText;
	}

	public void setPurviewText(String purviewText) {
		this.purviewText = purviewText;
	}

	/**
	 * True for the wrapper of a Purview (Microsoft information protection) protected document: its
	 * catalog names an associated file whose relationship is EncryptedPayload, the protected
	 * document itself, which has to be decrypted before it can be shown.
	 */
	public boolean isPurviewProtected() throws PDFException {
		PdfDictionary catalog = getCatalog();
		PdfObject af = catalog == null ? null : catalog.get("AF"); //$NON-NLS-1$
		if (af instanceof com.solvalio.pdf.objects.PdfArray) {
			com.solvalio.pdf.objects.PdfArray files = (com.solvalio.pdf.objects.PdfArray) af;
			for (int i = 0; i < files.size(); i++) {
				PdfObject spec = files.get(i);
				if (spec instanceof PdfDictionary) {
					PdfObject relationship = ((PdfDictionary) spec).get("AFRelationship"); //$NON-NLS-1$
					if (relationship != null && relationship.nameEquals("EncryptedPayload")) { //$NON-NLS-1$
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Makes new annotations (links, file attachments) for this document.
	 */
	public DocumentAnnotationFactory getAnnotationFactory() {
		return new DocumentAnnotationFactory(this);
	}

	public PdfDocumentReader() throws PDFException {
		super();
	}

	public PdfDocumentReader(String fileName, IPassword password) throws PDFException {
		this(fileName, new PasswordRecorder(password));
	}

	public PdfDocumentReader(InputStream in, IPassword password) throws PDFException {
		this(in, new PasswordRecorder(password));
	}

	public PdfDocumentReader(DocumentSource source, IPassword password) throws PDFException {
		this(toDataSource(source), new PasswordRecorder(password));
	}

	private PdfDocumentReader(String fileName, PasswordRecorder passwords) throws PDFException {
		super(fileName, passwords.provider());
		this.passwords = passwords;
	}

	private PdfDocumentReader(InputStream in, PasswordRecorder passwords) throws PDFException {
		super(in, passwords.provider());
		this.passwords = passwords;
	}

	private PdfDocumentReader(DataSource source, PasswordRecorder passwords) throws PDFException {
		super(source, passwords.provider());
		this.passwords = passwords;
	}

	@Override
	public OcrDocument getPage(int index) {
		return (OcrDocument) super.getPage(index);
	}

	@Override
	protected OcrDocument createPage(BaseDocument document, PageTree pages, PdfDictionary page, int index) throws PDFException {
		return new OcrDocument((PdfDocument) document, page, pages);
	}

	@Override
	protected OcrDocument createPage(PdfDictionary page) throws PDFException {
		return new OcrDocument(this, page);
	}

	@Override
	protected OcrDocument createPage(double pageWidth, double pageHeight) throws PDFException {
		return new OcrDocument(this, pageWidth, pageHeight);
	}

	/**
	 * Asks the IPassword when the document needs a password, and keeps what it answered.
	 */
	private static class PasswordRecorder {
		private final IPassword password;
		private String[] given;

		PasswordRecorder(IPassword password) {
			this.password = password;
		}

		StringArrayProvider provider() {
			return password == null ? null : () -> given = password.getPasswords();
		}
	}

	/**
	 * @return the password the document was opened with: the first non-empty one given to the
	 *         open (the one it tries first), or null if the document has no security handler or
	 *         the open asked for none.
	 */
	public String getOpenPassword() {
		if (passwords == null || passwords.given == null || !hasSecurityHandler()) {
			return null;
		}
		for (String pass : passwords.given) {
			if (pass != null && pass.length() > 0) {
				return pass;
			}
		}
		return null;
	}

	/**
	 * Encrypts the document on its next save, as setSecurity does, the owner password first and
	 * the permissions as the security settings hold them. encryptionType is a code as
	 * getEncryptionType reports it; unlockPassword opens the security the document has now.
	 */
	public void setEncryption(String ownerPassword, String userPassword, PasswordPermissions permissions,
			String unlockPassword, int encryptionType) throws PDFException {
		setSecurity(userPassword, ownerPassword,
				new Permissions(permissions.getPermFlag(), permissions.ownerPasswordEntered()), unlockPassword,
				encryptionType);
	}

	/**
	 * Encrypts the document on its next save with an owner (permissions) and a user (open)
	 * password, as setEncryption does.
	 */
	public void setPasswordSecurity(String ownerPassword, String userPassword, PasswordPermissions permissions,
			String unlockPassword, int encryptionType) throws PDFException {
		setEncryption(ownerPassword, userPassword, permissions, unlockPassword, encryptionType);
	}

	/**
	 * A new layer (optional content group) of the document, listed in the layer panel's order.
	 *
	 * @param initialState 1 shows the layer, 0 hides it
	 */
	public com.solvalio.pdf.Layer createLayer(String name, int initialState, boolean showInPanel) throws PDFException {
		return addOptionalContentGroup(name, initialState);
	}

	/**
	 * A layer made by createLayer whose settings (usage) were then set: the document has changed.
	 */
	public void addLayer(com.solvalio.pdf.dialogs.OptionalContentLayer layer) {
		setModified(true);
	}

	/**
	 * Adds a blank page of this size, in points, at the end of the document.
	 */
	public OcrDocument appendPage(double width, double height) throws PDFException {
		return (OcrDocument) addBlankPage(width, height);
	}

	/**
	 * Draws the form fields into the pages and removes the form, as flattenFields does with the
	 * same three flags.
	 */
	public void flattenFormFields(boolean paintPushButtons, boolean paintOnlyImageButtons, boolean paintNonprintFields) throws PDFException {
		flattenFields(paintPushButtons, paintOnlyImageButtons, paintNonprintFields);
	}

	/**
	 * Gives an empty document a first, blank page of this size, in points; a document that has
	 * pages keeps them as they are.
	 */
	public void setPageSize(double width, double height) throws PDFException {
		if (getPageCount() == 0) {
			addBlankPage(width, height);
		}
	}

	/**
	 * A source that is not a DataSource is read into memory.
	 */
	private static DataSource toDataSource(DocumentSource source) throws PDFException {
		if (source instanceof DataSource) {
			return (DataSource) source;
		}
		try {
			RandomAccessSource bytes = source.getByteSource();
			byte[] data = new byte[(int) bytes.length()];
			bytes.readInto(data, 0);
			return new ByteArraySource(data);
		} catch (IOException ioex) {
			throw new PDFException("Error reading input stream: " + ioex.getMessage(), ioex); //$NON-NLS-1$
		}
	}

	/**
	 * @return "AES" or "RC4", the cipher of the security handler, or null if the document is not
	 *         encrypted.
	 */
	public String getEncryptionAlgorithm() {
		switch (getEncryptionType()) {
		case -1:
			return null;
		case 1:
		case 3:
		case 4:
			return "AES"; //$NON-NLS-1$
		default:
			return "RC4"; //$NON-NLS-1$
		}
	}

	/**
	 * Delete the pages from fromIndex to toIndex, both included.
	 */
	public void deletePages(int fromIndex, int toIndex) throws PDFException {
		for (int i = toIndex; i >= fromIndex; i--) {
			removePage(i);
		}
	}

	/**
	 * Write the document to the path and make that file its source.
	 */
	public void setPath(String path) throws PDFException {
		try {
			saveToFile(path);
		} catch (IOException ioex) {
			throw new PDFException("Error writing file: " + ioex.getMessage(), ioex); //$NON-NLS-1$
		}
		source = new FileSource(path);
	}

	/**
	 * Makes the file at the path the document's source, for a document just written there.
	 */
	public void setSourcePath(String path) throws PDFException {
		source = new FileSource(path);
	}

	/**
	 * Set the page and the magnification the document opens with.
	 */
	public void setInitialView(int pageIndex, String magnification) throws PDFException {
		setOpenPage(pageIndex);
		setOpenZoom(magnification);
	}

	/**
	 * Append a page the size of the image at the given resolution, with the image drawn on it at
	 * x, y.
	 */
	public PdfPage addImagePage(BufferedImage image, int x, int y, int dpi) throws PDFException {
		double width = image.getWidth() * 72.0 / dpi;
		double height = image.getHeight() * 72.0 / dpi;
		PdfPage page = addBlankPage(width, height);
		page.drawImage(image, x, y, (int) Math.round(width), (int) Math.round(height), null, null, new ImageOptions(0, 1f));
		return page;
	}

	/**
	 * The page's dictionary, whose Contents the redaction replaces.
	 */
	public static PdfDictionary getPageDictionary(PdfPage page) {
		return page.getPageDictionary();
	}

	/**
	 * A parser of the page's content with the page's resources, as the page's renderer reads it.
	 */
	public static com.solvalio.pdf.content.ContentStreamParser createContentParser(PdfPage page) {
		return new com.solvalio.pdf.content.ContentStreamParser(page.getResources(),
				new com.solvalio.render.destinations.DocumentContext(page.getDocument().getStructure()));
	}

	/**
	 * @return true if a page holds a redaction annotation, that is a redaction marked but not
	 *         applied yet.
	 */
	public boolean hasUnappliedRedactions() {
		try {
			Vector annots = getAllAnnotations();
			for (int i = 0; i < annots.size(); i++) {
				Object annot = annots.get(i);
				if (annot instanceof Annotation && "Redact".equals(((Annotation) annot).getSubtype())) { //$NON-NLS-1$
					return true;
				}
			}
		} catch (PDFException pex) {
			return false;
		}
		return false;
	}

	/**
	 * Remove the comments of every page: all annotations but form fields, links and popups.
	 */
	public void deleteAllComments() throws PDFException {
		for (int i = 0; i < getPageCount(); i++) {
			getPage(i).removeNonWidgetAnnotations();
		}
	}

	/**
	 * @return true if the document's XMP metadata claims PDF/A conformance.
	 */
	public boolean isPdfA() {
		try {
			PdfObject metadata = getCatalog().get("Metadata"); //$NON-NLS-1$
			if (metadata instanceof PdfStream) {
				String xmp = new String(((PdfStream) metadata).getDecodedBytes(), StandardCharsets.UTF_8);
				return xmp.contains("pdfaid:part"); //$NON-NLS-1$
			}
		} catch (PDFException pex) {
			return false;
		}
		return false;
	}

	/**
	 * With false, the comments of every page are drawn into its content and taken out of the
	 * document, so it is written without them; true leaves them as they are.
	 */
	public void setIncludeAnnotations(boolean include) throws PDFException {
		if (!include) {
			for (int i = 0; i < getPageCount(); i++) {
				getPage(i).drawAnnotations(false);
			}
		}
	}

	/**
	 * Write the document for fast web view. The tree's linearizer (optimize.Linearizer) writes a
	 * document as it is, so this writes what save writes: a complete file, not linearized.
	 */
	public void saveLinearized(OutputStream out) throws IOException, PDFException {
		save(out);
	}

	/**
	 * @return the handler of the document's JavaScript
	 */
	public QJavaScriptHandler getJavaScriptHandler() {
		if (javaScriptHandler == null) {
			javaScriptHandler = new QJavaScriptHandler(this);
		}
		return javaScriptHandler;
	}

	/**
	 * Import the annotations of an FDF file onto their pages.
	 * 
	 * @return the imported annotations as triples: annotation, page index (Integer), and
	 *         Boolean.TRUE for a top-level annotation or Boolean.FALSE for a reply.
	 */
	public Vector importFDF(String path) throws PDFException {
		AnnotationsImported imported = new AnnotationsImported();
		addListener(imported);
		try {
			importFdfFile(path);
		} finally {
			removeListener(imported);
		}
		return imported.triples;
	}

	/**
	 * Import the annotations of an XFDF file onto their pages.
	 * 
	 * @return the imported annotations as triples, as importFDF returns them.
	 */
	public Vector importXFDF(String path) throws PDFException {
		AnnotationsImported imported = new AnnotationsImported();
		addListener(imported);
		try {
			importXfdfFile(path);
		} finally {
			removeListener(imported);
		}
		return imported.triples;
	}

	/**
	 * Copy the annotations of another document onto the pages of the same index in this one.
	 * They go over as XFDF, so annotations on pages this document lacks are skipped.
	 * 
	 * @return the imported annotations as triples, as importFDF returns them.
	 */
	public Vector importFromDocument(PdfDocument src) throws PDFException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		src.exportXfdf(out, null);
		AnnotationsImported imported = new AnnotationsImported();
		addListener(imported);
		try {
			importXfdf(new ByteArrayInputStream(out.toByteArray()));
		} finally {
			removeListener(imported);
		}
		return imported.triples;
	}

	/**
	 * Collects the annotations an import reports (event 5, annotation lists keyed by page
	 * index) as triples in page order, and writes the appearance of those that have none.
	 */
	private static class AnnotationsImported implements PdfEventListener {
		private final Vector triples = new Vector();

		@Override
		public void onEvent(PdfEvent event) {
			if (event.getType() != 5 || !(event.getData() instanceof Hashtable)) {
				return;
			}
			TreeMap<Integer, Vector> pages = new TreeMap<Integer, Vector>((Hashtable) event.getData());
			for (Integer pageIndex : pages.keySet()) {
				Vector annots = pages.get(pageIndex);
				for (int i = 0; i < annots.size(); i++) {
					Annotation annot = (Annotation) annots.get(i);
					// placed on its page: one without an appearance gets it, as the drawing tools give it
					try {
						if (annot.getDictionary().get("AP") == null) { //$NON-NLS-1$
							annot.rebuildAppearance();
						}
					} catch (PDFException e) {
						throw new RuntimeException(e);
					}
					triples.add(annot);
					triples.add(pageIndex);
					triples.add(Boolean.valueOf(!annot.isReplyTo()));
				}
			}
		}
	}

	/**
	 * Draw the form fields into the page contents and remove the form. Push buttons are drawn
	 * only if paintPushButtons is set, and then, with paintOnlyImageButtons, only those whose
	 * appearance has an icon (/MK /I); fields that do not print are drawn only if
	 * paintNonprintFields is set. Hidden fields are never drawn.
	 */
	public void flattenFields(boolean paintPushButtons, boolean paintOnlyImageButtons, boolean paintNonprintFields)
			throws PDFException {
		for (int i = 0; i < getPageCount(); i++) {
			PdfPage page = getPage(i);
			Vector annots = page.getAnnotations();
			for (int j = 0; j < annots.size(); j++) {
				if (!(annots.get(j) instanceof WidgetAnnotation)) {
					continue;
				}
				WidgetAnnotation widget = (WidgetAnnotation) annots.get(j);
				if (!paintNonprintFields && !widget.isPrintable()) {
					page.removeAnnotation(widget);
				} else if (widget instanceof PushButtonWidget) {
					PdfObject mk = widget.getDictionary().get("MK"); //$NON-NLS-1$
					boolean hasIcon = mk instanceof PdfDictionary && ((PdfDictionary) mk).get("I") != null; //$NON-NLS-1$
					if (!paintPushButtons || (paintOnlyImageButtons && !hasIcon)) {
						page.removeAnnotation(widget);
					}
				}
			}
		}
		setPagesFlags(true, paintNonprintFields);
	}

	/**
	 * @return the images the pages draw
	 */
	public DocumentImages getImages() {
		return new DocumentImages();
	}

	/**
	 * @return the images the pages draw, for getImages()
	 */
	public DocumentImages getImageCollector() {
		return getImages();
	}

	/**
	 * The image XObjects of the pages, each with the page it is on and drawn at the size of the
	 * page (as a scanned page draws its image).
	 */
	public class DocumentImages {

		/**
		 * @return the images in page order; an image that cannot be decoded is left out
		 */
		public List<ImageEntry> getAll() throws PDFException {
			List<ImageEntry> all = new ArrayList<ImageEntry>();
			for (int i = 0; i < getPageCount(); i++) {
				OcrDocument page = getPage(i);
				PdfObject resources = page.getPageDictionary().get("Resources"); //$NON-NLS-1$
				PdfObject xobjects = resources instanceof PdfDictionary ? ((PdfDictionary) resources).get("XObject") : null; //$NON-NLS-1$
				if (!(xobjects instanceof PdfDictionary)) {
					continue;
				}
				for (Enumeration<String> e = ((PdfDictionary) xobjects).keys(); e.hasMoreElements();) {
					PdfObject o = ((PdfDictionary) xobjects).get(e.nextElement());
					if (!(o instanceof PdfStream) || !(((PdfStream) o).get("Subtype") instanceof com.solvalio.pdf.objects.PdfName) //$NON-NLS-1$
							|| !"Image".equals(((com.solvalio.pdf.objects.PdfName) ((PdfStream) o).get("Subtype")).getName())) { //$NON-NLS-1$ //$NON-NLS-2$
						continue;
					}
					try {
						BufferedImage image = ((ResourceContext) getContentSource()).getImage((PdfStream) o, null).toBufferedImage();
						all.add(new PageImage(i, image, page.getCropWidth(), page.getCropHeight()));
					} catch (PDFException | RuntimeException ex) {
						// an image in a form the decoder does not read is skipped
					}
				}
			}
			return all;
		}

		/**
		 * @return the images in page order, as getAll
		 */
		public List<ImageEntry> getImages() throws PDFException {
			return getAll();
		}
	}

	/**
	 * Empties the page: its content and its annotations are dropped, the page keeps its size.
	 */
	public void clearPage(int pageIndex) throws PDFException {
		OcrDocument page = getPage(pageIndex);
		page.getPageDictionary().put("Contents", new com.solvalio.pdf.objects.PdfArray()); //$NON-NLS-1$
		page.getPageDictionary().remove("Annots"); //$NON-NLS-1$
		page.resetAnnotations();
		page.invalidateRenderCache();
		page.fireChanged();
	}

	/**
	 * Puts a copy of the page, from this or another document, in place of the page at the index.
	 */
	/**
	 * The document's form, made first when the document has none: the form new fields join.
	 */
	public com.solvalio.pdf.forms.AcroForm getFormForNewFields() throws PDFException {
		com.solvalio.pdf.forms.AcroForm acro = (com.solvalio.pdf.forms.AcroForm) getForm();
		return acro != null ? acro : createAcroForm();
	}

	/**
	 * Adds a new field to the document's form, so that it is written with the form.
	 */
	public void registerNewField(com.solvalio.pdf.forms.FormField2 field) throws PDFException {
		getFormForNewFields().registerField((com.solvalio.pdf.xref.CrossRefTable) getWriter(), null, field);
	}

	public void replacePage(PdfPage page, int pageIndex) throws PDFException {
		removePage(pageIndex);
		insertCopiedPage(page, pageIndex);
	}

	/**
	 * The file the document was read from, under its source's name.
	 */
	@Override
	public FileInfo getFileInfo() {
		return () -> getDataSource().getName();
	}

	/**
	 * The portfolio of the catalog's Collection dictionary; an empty one when there is none.
	 */
	@Override
	public PdfCollection getCollection() {
		try {
			PdfObject collection = getCatalog().get("Collection"); //$NON-NLS-1$
			return new PdfCollection(collection instanceof PdfDictionary ? (PdfDictionary) collection : new PdfDictionary());
		} catch (PDFException e) {
			throw new RuntimeException(e);
		}
	}
}
