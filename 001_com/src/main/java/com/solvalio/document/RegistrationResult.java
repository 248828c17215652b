package com.solvalio.document;

import com.solvalio.document.writer.DocumentWriter;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.crypto.StandardEncryption;
import com.solvalio.pdf.dialogs.PageLabelSet;
import com.solvalio.pdf.forms.SignatureField;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.permissions.PasswordPermissions;
import com.solvalio.pdf.source.DataSource;
import com.solvalio.pdfStudio.cloud.XodoFile;
import com.solvalio.pdf.support.PageLabels;

import java.util.Arrays;

/**
 * Document steps the windows run on an open document: the source it is shown and saved under,
 * page deletion and creation, the rebuild of its objects before a save, its version and its
 * security.
 */
public class RegistrationResult {

	private final PdfDocument document;

	protected RegistrationResult(PdfDocument document) {
		this.document = document;
	}

	/**
	 * @return the document's steps, for getSecurityHandler().authenticate(...)
	 */
	public static RegistrationResult forDocument(PdfDocument document) {
		return new RegistrationResult(document);
	}

	/**
	 * @return the document's steps, for getVersion()
	 */
	public static RegistrationResult of(PdfDocument document) {
		return new RegistrationResult(document);
	}

	/**
	 * @return the handler that checks passwords against the document's security
	 */
	public RegistrationResult getSecurityHandler() {
		return this;
	}

	/**
	 * Unlocks the permissions with the owner password.
	 * 
	 * @throws PDFException if the password is not the document's permissions password
	 */
	public void authenticate(String ownerPassword) throws PDFException {
		if (!document.authenticate(ownerPassword)) {
			throw new PDFPermissionException("Invalid permissions password."); //$NON-NLS-1$
		}
	}

	/**
	 * @return the minor number of the PDF version the document is written with, 7 for 1.7
	 */
	public int getVersion() {
		String version = document.getPdfVersion();
		return Integer.parseInt(version.substring(version.indexOf('.') + 1));
	}

	/**
	 * Makes the file the source the document is shown and saved under.
	 */
	public static void register(PdfDocument document, DataSource source) {
		DocumentSupport.setSource(document, source);
	}

	/**
	 * Makes the cloud entry the source the document is shown and saved under, so a later save goes
	 * back to that entry.
	 */
	public static void attachEntry(PdfDocument document, XodoFile entry) {
		if (entry instanceof DataSource) {
			DocumentSupport.setSource(document, (DataSource) entry);
		}
	}

	/**
	 * Removes a page. PdfDocument.removePage adjusts the named destinations and the outline, takes
	 * the page's widgets out of the form and checks the assemble permission, whatever the flags
	 * ask.
	 * 
	 * @return true if the page was removed
	 */
	public static boolean deletePage(PdfDocument document, int pageIndex, boolean adjustOutline, boolean removeWidgets,
			boolean checkPermissions) throws PDFException {
		if (pageIndex < 0 || pageIndex >= document.getPageCount()) {
			return false;
		}
		document.removePage(pageIndex);
		return true;
	}

	/**
	 * @return a new page of this size in points, made for the document but not yet in its page
	 *         list (insertPage puts it there)
	 */
	public static OcrDocument newPage(PdfDocumentReader document, double width, double height) throws PDFException {
		return document.createPage(width, height);
	}

	/**
	 * Drops the objects nothing refers to any more, such as the resources of deleted pages, so the
	 * next save writes the document in full without them. A document that save writes as an
	 * update of its original bytes (signed, or with usage rights) keeps its objects, as a full
	 * rewrite would break its signatures.
	 */
	public static void prepareForSave(PdfDocument document) throws PDFException {
		if (!isSavedIncrementally(document)) {
			((DocumentWriter) document.getWriter()).collectObjects();
		}
	}

	/**
	 * As PdfDocument.save decides: a signed field, or a UR or UR3 entry in the catalog's Perms.
	 */
	private static boolean isSavedIncrementally(PdfDocument document) throws PDFException {
		if (document.getForm() != null && document.getForm().getFields() != null) {
			for (Object field : document.getForm().getFields()) {
				if (field instanceof SignatureField && ((SignatureField) field).isSigned()) {
					return true;
				}
			}
		}
		PdfObject perms = document.getCatalog().get("Perms"); //$NON-NLS-1$
		return perms instanceof PdfDictionary
				&& (((PdfDictionary) perms).get("UR") != null || ((PdfDictionary) perms).get("UR3") != null); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Drops the font programs taken out of the font descriptors, as prepareForSave drops any object
	 * nothing refers to.
	 */
	public static void stripFonts(PdfDocument document) throws PDFException {
		prepareForSave(document);
	}

	/**
	 * Drops the objects nothing refers to, then sets the modified flag.
	 */
	public static void syncResources(PdfDocument document, boolean modified) throws PDFException {
		prepareForSave(document);
		document.setModified(modified);
	}

	public static void markModified(PdfDocument document, boolean modified) {
		document.setModified(modified);
	}

	/**
	 * Called once the document was written out; modified is the flag it keeps.
	 */
	public static void notifySaved(PdfDocument document, boolean modified) {
		document.setModified(modified);
	}

	/**
	 * Encrypts the document on its next save with only a permissions (owner) password; it opens
	 * without one.
	 */
	public static void setOwnerPasswordSecurity(PdfDocumentReader document, String ownerPassword,
			PasswordPermissions permissions, String unlockPassword, int encryptionType) throws PDFException {
		document.setEncryption(ownerPassword, null, permissions, unlockPassword, encryptionType);
	}

	/**
	 * @return the document's steps, for getPasswordHandler().getOpenPassword(...)
	 */
	public static RegistrationResult getSecurityManager(PdfDocument document) {
		return new RegistrationResult(document);
	}

	/**
	 * @return the handler that knows the document's passwords
	 */
	public RegistrationResult getPasswordHandler() {
		return this;
	}

	/**
	 * The open password of the document, found with its permissions password: the standard
	 * security of RC4 and 128-bit AES keeps the open password recoverable from the permissions
	 * password; 256-bit AES does not, and then this is null. A document without a permissions
	 * password (null) gives the password it was opened with.
	 */
	public String getOpenPassword(String permissionsPassword) {
		if (permissionsPassword == null) {
			return document instanceof PdfDocumentReader ? ((PdfDocumentReader) document).getOpenPassword() : null;
		}
		StandardEncryption crypt = getEncryption(document);
		return crypt == null ? null : crypt.recoverPassword(permissionsPassword);
	}

	/**
	 * @return the standard security handler of the document, or null if it is not encrypted
	 */
	public static StandardEncryption getEncryption(PdfDocument document) {
		return ((DocumentWriter) document.getWriter()).getEncryption();
	}

	/**
	 * @return the trailer dictionary of the document
	 */
	public static PdfDictionary getTrailer(PdfDocument document) {
		return document.trailer;
	}

	/**
	 * @return true if a form field of the document holds a signature
	 */
	public static boolean isSigned(PdfDocument document) throws PDFException {
		if (document.getForm() != null && document.getForm().getFields() != null) {
			for (Object field : document.getForm().getFields()) {
				if (field instanceof SignatureField && ((SignatureField) field).isSigned()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * @return the label of the range the page (zero-based) is in, or null before the first range
	 *         or without page labels
	 */
	public static PageLabelSet.Entry getPageLabel(PdfDocument document, int pageIndex) throws PDFException {
		Object[][] labels = readPageLabels(document);
		for (int i = pageIndex; i >= 0; i--) {
			if (labels[i] != null) {
				return new PageLabelSet.Entry((Integer) labels[i][2], (String) labels[i][1], (String) labels[i][0]);
			}
		}
		return null;
	}

	/**
	 * Labels the pages (zero-based) with the prefix and style, numbered from start in their order.
	 * The other pages keep their labels: a range that the new labels cut goes on after them.
	 */
	public static void setPageLabels(PdfDocument document, int[] pageIndexes, String prefix, String style, int start)
			throws PDFException {
		int count = document.getPageCount();
		Object[][] ranges = readPageLabels(document);
		// each page's style, prefix and number as the ranges give them
		Object[][] pages = new Object[count][];
		Object[] current = null;
		int number = 1;
		for (int i = 0; i < count; i++) {
			if (ranges[i] != null) {
				current = ranges[i];
				number = (Integer) current[2];
			}
			pages[i] = current == null ? null : new Object[] { current[0], current[1], Integer.valueOf(number++) };
		}
		int[] sorted = pageIndexes.clone();
		Arrays.sort(sorted);
		int n = start;
		for (int index : sorted) {
			if (index >= 0 && index < count) {
				pages[index] = new Object[] { style, prefix == null ? "" : prefix, Integer.valueOf(n++) }; //$NON-NLS-1$
			}
		}
		// a new range wherever a page does not follow on from the page before it
		PdfArray nums = new PdfArray();
		Object[] previous = null;
		for (int i = 0; i < count; i++) {
			Object[] page = pages[i];
			if (page == null) {
				page = new Object[] { "D", "", Integer.valueOf(i + 1) }; //$NON-NLS-1$ //$NON-NLS-2$
			}
			boolean follows = previous != null && equal(previous[0], page[0]) && equal(previous[1], page[1])
					&& (Integer) previous[2] + 1 == (Integer) page[2];
			if (!follows) {
				PdfDictionary label = new PdfDictionary();
				if (page[0] != null) {
					label.put("S", new PdfName((String) page[0])); //$NON-NLS-1$
				}
				if (((String) page[1]).length() > 0) {
					label.put("P", new PdfString((String) page[1])); //$NON-NLS-1$
				}
				if ((Integer) page[2] != 1) {
					label.put("St", new PdfInteger((Integer) page[2])); //$NON-NLS-1$
				}
				nums.add(new PdfInteger(i));
				nums.add(label);
			}
			previous = page;
		}
		PdfDictionary tree = new PdfDictionary();
		tree.put("Nums", nums); //$NON-NLS-1$
		document.getCatalog().put("PageLabels", tree); //$NON-NLS-1$
		document.pageLabels = new PageLabels(tree, count);
		document.setModified(true);
	}

	private static boolean equal(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * @return for each page that starts a range: its style (or null), prefix and first number; null
	 *         for the other pages
	 */
	private static Object[][] readPageLabels(PdfDocument document) throws PDFException {
		Object[][] labels = new Object[document.getPageCount()][];
		PdfObject tree = document.getCatalog().get("PageLabels"); //$NON-NLS-1$
		if (tree instanceof PdfDictionary) {
			readNode((PdfDictionary) tree, labels);
		}
		return labels;
	}

	private static void readNode(PdfDictionary node, Object[][] labels) throws PDFException {
		PdfObject nums = node.get("Nums"); //$NON-NLS-1$
		if (nums instanceof PdfArray) {
			PdfArray pairs = (PdfArray) nums;
			for (int i = 0; i + 1 < pairs.size(); i += 2) {
				PdfObject key = pairs.get(i);
				PdfObject value = pairs.get(i + 1);
				if (key instanceof PdfNumber && value instanceof PdfDictionary) {
					int index = ((PdfNumber) key).intValue();
					if (index >= 0 && index < labels.length) {
						PdfDictionary label = (PdfDictionary) value;
						PdfObject s = label.get("S"); //$NON-NLS-1$
						PdfObject p = label.get("P"); //$NON-NLS-1$
						PdfObject st = label.get("St"); //$NON-NLS-1$
						labels[index] = new Object[] { s instanceof PdfName ? ((PdfName) s).getName() : null,
								p instanceof PdfString ? ((PdfString) p).getText(true) : "", //$NON-NLS-1$
								Integer.valueOf(st instanceof PdfNumber ? ((PdfNumber) st).intValue() : 1) };
					}
				}
			}
		}
		PdfObject kids = node.get("Kids"); //$NON-NLS-1$
		if (kids instanceof PdfArray) {
			for (int i = 0; i < ((PdfArray) kids).size(); i++) {
				PdfObject kid = ((PdfArray) kids).get(i);
				if (kid instanceof PdfDictionary) {
					readNode((PdfDictionary) kid, labels);
				}
			}
		}
	}
}
