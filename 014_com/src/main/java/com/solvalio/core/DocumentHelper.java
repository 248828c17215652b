package com.solvalio.core;

import com.solvalio.core.page.AppearanceBuilder;
import com.solvalio.model.common.FormFieldCollection;
import com.solvalio.model.common.PDFContext;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.support.PageContent;
import com.solvalio.pdf.markup.annotations.AnnotationBase;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.forms.FieldContext;
import com.solvalio.pdf.reader.PageModel;
import com.solvalio.pdf.xobject.FormXObject;
import com.solvalio.pdf.events.PageEvent;
import com.solvalio.pdf.permissions.PasswordPermissions;
import com.solvalio.pdf.fonts.loader.ResourceTable;
import com.solvalio.pdf.fonts.loader.AnnotRect;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.FilteredStream;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfReference;

import java.util.Hashtable;
import java.util.List;

/**
 * Static entry points that forward to PdfDocument. No method here checks its arguments, so null or
 * out-of-range values reach the document unchanged.
 */
public class DocumentHelper {

	/**
	 * Creates a new page for the target document.
	 * 
	 * @param doc the target document.
	 * @param width the width of the page.
	 * @param height the height of the page.
	 * @return the newly created page.
	 * @throws PDFException Thrown if an error occurs.
	 */
	public static PdfPage createPage(PdfDocument doc, double width, double height) throws PDFException {
		return new PdfPage(doc, width, height);
	}

	/**
	 * Returns the page model for the target document.
	 * 
	 * @param doc the target document.
	 * @return the page model for the document.
	 */
	public static PageModel getPageModel(PdfDocument doc) {
		return doc.getPageModel();
	}

	/**
	 * Applies password security to the document.
	 * 
	 * @param doc the target document.
	 * @param userpassword the user password.
	 * @param permissions the document permissions.
	 * @param ownerpassword the owner password.
	 * @param keylength the length of the encryption key.
	 * @throws PDFException Thrown if an error occurs.
	 */
	public static void protect(PdfDocument doc, String userpassword, PasswordPermissions permissions, String ownerpassword, int keylength) throws PDFException {
		doc.setPasswordSecurity(userpassword, permissions, ownerpassword, keylength);
	}

	/**
	 * Flushes the internal document data.
	 * 
	 * @param doc the target document.
	 */
	public static void flush(PdfDocument doc) {
		doc.flush();
	}

	/**
	 * Closes the document.
	 * 
	 * @param doc the target document.
	 * @throws PDFException Thrown if an error occurs.
	 */
	public static void close(PdfDocument doc) throws PDFException {
		doc.close();
	}

	/**
	 * Checks if the document is modified.
	 * 
	 * @param doc the target document.
	 * @throws PDFException Thrown if an error occurs.
	 * @return true if the document was modified, false otherwise.
	 */
	public static boolean isModified(PdfDocument doc) throws PDFException {
		return doc.isModified();
	}

	/**
	 * Saves the changes made to the document.
	 * 
	 * @param doc the target document.
	 * @throws PDFException Thrown if an error occurs.
	 */
	public static void saveChanges(PdfDocument doc) throws PDFException {
		doc.saveChanges();
	}

	/**
	 * Passes a {@link PageEvent} to the document.
	 * 
	 * @param doc the target document.
	 * @param e the event.
	 */
	public static void handleEvent(PdfDocument doc, PageEvent e) {
		doc.firePageEvent(e);
	}

	/**
	 * Returns the reference of the document's page model.
	 * 
	 * @param doc the target document.
	 * @return the page model's reference.
	 */
	public static PdfReference getPageReference(PdfDocument doc) {
		// The resource manager must be an AnnotRect, or the cast throws ClassCastException. The
		// result is whatever reference the resource table holds for the page model.
		return ((AnnotRect) doc.getResourceManager()).getResourceTable().getReference(getPageModel(doc));
	}

	/**
	 * Refreshes an annotation's appearance.
	 * 
	 * @param doc the target document.
	 * @param annot the annotation.
	 * @throws PDFException Thrown if an error occurs.
	 */
	public static void refreshAppearance(PdfDocument doc, Annotation annot) throws PDFException {
		AppearanceBuilder.generate(doc.getPageModel(), annot, doc);
	}

	/**
	 * Inserts a new Page.
	 * 
	 * @param doc the target document.
	 * @param content the page content.
	 * @param pageWidth the page width.
	 * @param pageHeight the page height.
	 * @param pageIndex the page index.
	 * @return the new page.
	 * @throws PDFException Thrown if an error occurs.
	 */
	public static PdfPage insertPage(PdfDocument doc, PageContent content, double pageWidth, double pageHeight, int pageIndex) throws PDFException {
		// The content is set before the page is inserted, so the document receives a page that
		// already holds its content. pageIndex is passed on unchecked.
		PdfPage page = new PdfPage(doc, pageWidth, pageHeight);
		page.setContent(content);
		doc.insertPage(page, pageIndex);
		return page;
	}

	/**
	 * Creates a new form object.
	 * 
	 * @param doc the target document.
	 * @param parentRef the reference registered with the document resources.
	 * @param fStream the stream for the form.
	 * @return a {@link FormXObject}
	 * @throws PDFException Thrown if an error occurs.
	 */
	public static FormXObject createForm(PdfDocument doc, PdfReference parentRef, FilteredStream fStream) throws PDFException {
		((AnnotRect) doc.getResourceManager()).register(parentRef);
		// parentRef is registered with the resource manager before the form is built from the
		// stream, so the registration is already in place when createForm runs.
		return ((AnnotRect) doc.getResourceManager()).createForm(fStream, null);
	}

	/**
	 * Sets the document's updating mode.
	 * 
	 * @param doc the target document.
	 * @param updating the updating mode.
	 */
	public static void setUpdating(PdfDocument doc, boolean updating) {
		doc.setUpdating(updating);
	}

	/**
	 * Inserts the pages of another document into the target document.
	 * 
	 * @param targetDoc the target document.
	 * @param srcDoc the document which is being added to the current document.
	 * @param singleImportOfFormFields indicates if Form Fields should only be instantiated once.
	 * @throws PDFException Thrown if an error occurs.
	 */
	public static void insertDocument(PdfDocument targetDoc, PdfDocument srcDoc, boolean singleImportOfFormFields) throws PDFException {
		targetDoc.insertDocument(srcDoc, singleImportOfFormFields);
	}

	/**
	 * Extracts a page from the target document.
	 * 
	 * @param targetDoc the target document.
	 * @param page the page to be extracted.
	 * @param keepAnnotations true to keep annotations, false to delete them.
	 * @return the extracted page.
	 * @throws PDFException Thrown if an error occurs.
	 */
	public static PdfPage extractPage(PdfDocument targetDoc, PdfPage page, boolean keepAnnotations) throws PDFException {
		return targetDoc.extractPage(page, keepAnnotations);
	}

	/**
	 * Moves the page to a new location in the document.
	 * 
	 * @param doc the target document.
	 * @param page the page to be moved.
	 * @param newpos the new page index.
	 * @param keepAnnotations if true, keep annotations on the moved page.
	 * @return the moved page.
	 * @throws PDFException Thrown if an error occurs.
	 */
	public static PdfPage movePage(PdfDocument doc, PdfPage page, int newpos, boolean keepAnnotations) throws PDFException {
		// The fourth argument to movePage is always true here, and callers cannot change it.
		return doc.movePage(page, newpos, keepAnnotations, true);
	}

	/**
	 * Returns the {@link ResourceTable} of the document.
	 * 
	 * @param doc the target document.
	 * @return the resource table of the document.
	 */
	public static ResourceTable getResources(PdfDocument doc) {
		return ((AnnotRect) doc.getResourceManager()).getResourceTable();
	}

	/**
	 * Gets the document's {@link FieldContext}.
	 * 
	 * @param doc the target document.
	 * @return a {@link FieldContext}
	 * @throws PDFException Thrown if an error occurs.
	 */
	public static FieldContext getFieldContext(PdfDocument doc) throws PDFException {
		return doc.getFieldContext();
	}

	/**
	 * Sets page labels for a range of pages.
	 * 
	 * @param doc the target document.
	 * @param pageLabelPageranges the page ranges.
	 * @param prefix the label prefix.
	 * @param suffix the label suffix.
	 * @param start a starting page number
	 * @throws PDFException Thrown if an error occurs.
	 */
	public static void setPageLabels(PdfDocument doc, int[] pageLabelPageranges, String prefix, String suffix, int start) throws PDFException {
		doc.setPageLabels(pageLabelPageranges, prefix, suffix, start);
	}

	/**
	 * Returns the document's trailer dictionary.
	 * 
	 * @param doc the target document.
	 * @return the trailer dictionary.
	 * @throws PDFException Thrown if an error occurs.
	 */
	public static PdfDictionary getTrailerDict(PdfDocument doc) throws PDFException {
		return doc.getTrailer();
	}

	/**
	 * Gets document permissions.
	 * 
	 * @param doc the target document.
	 * @return a hashtable of document permissions.
	 * @throws PDFException Thrown if an error occurs.
	 */
	public static Hashtable<String, Object> getPermissions(PdfDocument doc) throws PDFException {
		return PdfDocument.getPermissions(doc);
	}

	/**
	 * Sets the global cache size.
	 * 
	 * @param bytes the size of the cache.
	 */
	public static void setCacheSize(int bytes) {
		// This is a static setter, so the value is not tied to any one document instance.
		PdfDocument.setCacheSize(bytes);
	}

	/**
	 * Deletes the specified pages.
	 * 
	 * @param doc the target document.
	 * @param pages an array of page indices to be deleted.
	 * @throws PDFException Thrown if an error occurs.
	 */
	public static void deletePages(PdfDocument doc, int[] pages) throws PDFException {
		doc.deletePages(pages);
	}

	/**
	 * Gets the document's title.
	 * 
	 * @param doc the target document.
	 * @return the string value of the document's title.
	 * @throws PDFException Thrown if an error occurs.
	 */
	public static String getTitle(PdfDocument doc) throws PDFException {
		return doc.getTitle();
	}

	/**
	 * Sets the document's title.
	 * 
	 * @param doc the target document.
	 * @param title the document's title.
	 * @throws PDFException Thrown if an error occurs.
	 */
	public static void setTitle(PdfDocument doc, String title) throws PDFException {
		doc.setTitle(title);
	}

	/**
	 * Returns the {@link PDFContext} of the document.
	 * 
	 * @param doc the target document.
	 * @return the {@link PDFContext}
	 */
	public static PDFContext getAnnotationFactory(PdfDocument doc) {
		// Despite its name, this returns the document's context object as it is.
		return doc.getContext();
	}

	/**
	 * Returns the form fields of the document.
	 * 
	 * @param doc the target document.
	 * @return the form fields of the document.
	 */
	public static FormFieldCollection getFormFields(PdfDocument doc) {
		return doc.getFormFields();
	}

	/**
	 * Removes a page from the document.
	 * 
	 * @param doc the target document.
	 * @param pageNum the page number.
	 * @param keepAnnotations true to keep annotations, false to delete them.
	 * @throws PDFException Thrown if an error occurs.
	 */
	public static void removePage(PdfDocument doc, int pageNum, boolean keepAnnotations) throws PDFException {
		// Both middle arguments to removePage are always true. Only keepAnnotations comes from the
		// caller.
		doc.removePage(pageNum, true, true, keepAnnotations);
	}

	/**
	 * Adds an event handler to the document.
	 * 
	 * @param doc the target document.
	 * @param he the {@link EventHandler} callback handler.
	 * @throws PDFException Thrown if an error occurs.
	 */
	public static void addEventHandler(PdfDocument doc, EventHandler he) throws PDFException {
		doc.addEventHandler(he);
	}

	/**
	 * Returns the document's named destinations.
	 * 
	 * @param doc the target document.
	 * @return the document's named destinations.
	 */
	public static Hashtable<String, PdfReference> getNamedDestinations(PdfDocument doc) {
		return doc.getNamedDestinations();
	}

	/**
	 * Merges another document into the target document.
	 * 
	 * @param targetDoc the target document.
	 * @param srcDoc the document which is being added to the current document.
	 * @param relinkTracker a table to track references.
	 * @throws PDFException Thrown if an error occurs.
	 */
	public static void mergeDocument(PdfDocument targetDoc, PdfDocument srcDoc, Hashtable<PdfObject, PdfReference> relinkTracker) throws PDFException {
		targetDoc.mergeDocument(srcDoc, relinkTracker);
	}

	/**
	 * Refreshes the document.
	 * 
	 * @param doc the target document.
	 * @throws PDFException Thrown if an error occurs.
	 */
	public static void refresh(PdfDocument doc) throws PDFException {
		doc.refresh();
	}

	/**
	 * Sets whether the document is in read-only mode.
	 * 
	 * @param doc the target document.
	 * @param b true if the document is in read-only mode.
	 * @throws PDFException Thrown if an error occurs.
	 */
	public static void setReadOnly(PdfDocument doc, boolean b) throws PDFException {
		doc.setReadOnly(b);
	}

	/**
	 * Sets the layers of the document.
	 * 
	 * @param doc the target document.
	 * @param layers a collection of {@link Layer}s.
	 * @throws PDFException Thrown if an error occurs.
	 */
	public static void setLayers(PdfDocument doc, List<Layer> layers) throws PDFException {
		doc.setLayers(layers);
	}

	/**
	 * Clears the document's cache.
	 * 
	 * @param doc the target document.
	 * 
	 */
	public static void clearCache(PdfDocument doc) {
		doc.clearCache();
	}

	/**
	 * Applies the given flag to every page of the target document.
	 * 
	 * @param doc the target document.
	 * @param blank the flag passed to each page.
	 * @return true if any page returned true.
     * @throws PDFException Thrown if an error occurs.
	 */
	public static boolean applyToPages(PdfDocument doc, boolean blank) throws PDFException {
		boolean modified = false;

		// The page count is read again on every pass, so any change to the page count during
		// applyChanges changes how far the loop runs.
		for (int i = 0; i < doc.getPageCount(); i++) {
			PdfPage page = doc.getPage(i);
			boolean p = page.applyChanges(blank);
			// The |= operator does not short-circuit, so applyChanges runs on every page even
			// after one has returned true. With zero pages the method returns false.
			modified |= p;
		}

		return modified;
	}

	/**
	 * Adapter for page annotation handling. Subclasses implement accept, and handle forwards each
	 * annotation and returns accept's result unchanged.
	 */
	public static abstract class EventHandler implements PdfPage.AnnotationHandler {
		/**
		 * Passes the object on to {@link #accept(AnnotationBase)}.
		 * 
		 * @param annotation the object to be processed.
		 * 
		 */
		@Override
		public boolean handle(AnnotationBase annotation) {

			return accept(annotation);
		}

		/**
		 * Called with the object to be processed.
		 * 
		 * @param annotation the object to be processed.
		 * @return the result of the processing.
		 * 
		 */
		public abstract boolean accept(AnnotationBase annotation);
	}
}
