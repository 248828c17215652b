/*
 * Something that can fetch a remote document and return it as a loaded XodoFile entry.
 */
package com.solvalio.pdfStudio.cloud;

public interface DownloadItem {
	public XodoFile download() throws Exception;
}
