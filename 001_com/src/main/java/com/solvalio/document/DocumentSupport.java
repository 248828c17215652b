package com.solvalio.document;

import com.solvalio.pdf.source.DataSource;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * State the windows keep on an open document beside the document itself: whether it is being
 * saved, whether it was converted to PDF/A, and the source it is shown under.
 */
public class DocumentSupport {

	private static final Map<BaseDocument, Boolean> saving = Collections.synchronizedMap(new WeakHashMap<BaseDocument, Boolean>());
	private static final Map<BaseDocument, Boolean> converted = Collections.synchronizedMap(new WeakHashMap<BaseDocument, Boolean>());

	private DocumentSupport() {
	}

	/**
	 * Marks the document as being saved, until setSaving(document, false).
	 */
	public static void markSaving(BaseDocument document) {
		setSaving(document, true);
	}

	public static void setSaving(BaseDocument document, boolean isSaving) {
		if (isSaving) {
			saving.put(document, Boolean.TRUE);
		} else {
			saving.remove(document);
		}
	}

	public static boolean isSaving(BaseDocument document) {
		return saving.containsKey(document);
	}

	/**
	 * Marks the document as converted to PDF/A, so it is not converted again when saved.
	 */
	public static void setConverted(BaseDocument document, boolean isConverted) {
		if (isConverted) {
			converted.put(document, Boolean.TRUE);
		} else {
			converted.remove(document);
		}
	}

	public static boolean isConverted(BaseDocument document) {
		return converted.containsKey(document);
	}

	/**
	 * Makes the source the one the document is shown and saved under, as for a document made from
	 * a converted file.
	 */
	public static void setSource(BaseDocument document, DataSource source) {
		document.source = source;
	}
}
