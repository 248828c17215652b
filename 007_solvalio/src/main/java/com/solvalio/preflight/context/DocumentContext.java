package com.solvalio.preflight.context;

import com.solvalio.document.PdfDocument;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.preflight.core.PreflightDocument;
import com.solvalio.preflight.core.ResultList;

import java.util.Vector;

/**
 * The document a preflight run verifies or converts, and the results its rules report. Rules fix
 * what they find only when the run converts.
 */
public class DocumentContext extends RuleContext {
	private PreflightDocument document;

	/**
	 * @param pages one entry per page, in page order.
	 */
	public DocumentContext(PdfDocument source, PdfDictionary trailer, PdfDictionary catalog, String pdfVersion, Vector pages, boolean fixing) {
		super(new ResultList(), fixing, -1);
		this.document = new PreflightDocument(source, trailer, catalog, pdfVersion, pages);
	}

	public PreflightDocument getDocument() {
		return document;
	}

	private com.solvalio.preflight.profile.PreflightProfile profile;

	/**
	 * @return the profile the run verifies against, set when the run starts.
	 */
	public com.solvalio.preflight.profile.PreflightProfile getProfile() {
		return profile;
	}

	public void setProfile(com.solvalio.preflight.profile.PreflightProfile profile) {
		this.profile = profile;
	}
}
