package com.solvalio.pdf.actions;

import java.net.URL;
import java.util.List;
import java.util.Vector;

/**
 * A SubmitForm action: sends field values to the URL in F. When the text in F is no valid URL the
 * text is kept and the URL is null.
 */
public class SubmitFormAction extends Action {
	private URL url;
	private String urlString;
	private int flags;
	private Vector<String> fields;
	private boolean xmlFormat;

	public SubmitFormAction(URL url, int flags) {
		this.url = url;
		this.urlString = url.toString();
		this.flags = flags;
	}

	public SubmitFormAction(String urlString, int flags) {
		this.urlString = urlString;
		this.flags = flags;
	}

	@Override
	public String getSubtype() {
		return "SubmitForm"; //$NON-NLS-1$
	}

	public URL getURL() {
		return url;
	}

	public String getURLString() {
		return urlString;
	}

	public int getFlags() {
		return flags;
	}

	/**
	 * The field names, or null when none were given. The list is the action's own.
	 */
	public Vector<String> getFields() {
		return fields;
	}

	public void setFields(List<String> fields) {
		this.fields = fields == null ? null : new Vector<String>(fields);
	}

	public boolean isXmlFormat() {
		return xmlFormat;
	}
}
