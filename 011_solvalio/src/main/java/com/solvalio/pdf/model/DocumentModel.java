/*
 * Declares the document-level view of a loaded PDF: catalog values, pages, layers, bookmarks,
 * form, permissions, listeners and printing. Because it extends Printable, a model can also be
 * handed to AWT printing directly, beside the Pageable that getPageable builds for a PrinterJob.
 */
package com.solvalio.pdf.model;

import com.solvalio.pdf.Bookmark;
import com.solvalio.pdf.DocumentInfo;
import com.solvalio.pdf.DocumentViewPrefs;
import com.solvalio.pdf.IDocumentListener;
import com.solvalio.pdf.IEmbeddedFile;
import com.solvalio.pdf.IWatermark;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.PrintListener;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.actions.Action;
import com.solvalio.pdf.forms.AcroForm;
import com.solvalio.pdf.source.DataSource;
import com.solvalio.pdf.permissions.AllPDFPermissions;

import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.List;
import java.util.Vector;

/**
 * A loaded PDF document as the viewer and the printing code see it: pages, catalog settings,
 * outlines, form, layers, permissions and printing.
 */
public interface DocumentModel extends Printable {

	public DocumentInfo getDocumentInfo();

	public DocumentViewPrefs getViewerPreferences();

	public Vector<IEmbeddedFile> getEmbeddedFiles();

	public String getSecondDocumentIDText();

	public String getFirstDocumentIDText();

	public Action getOpenAction();

	public PageModel getPage(int pageNo);

	/**
	 * Layers are reached by index; getLayerCount gives how many there are.
	 */
	public Layer getLayer(int layerIdx);

	public int getLayerCount();

	public String getInitialZoom();

	public Pageable getPageable(PrinterJob printJob);

	public int getPageCount();

	public String getPageLayout();

	public String getPageMode();

	public DataSource getDataSource();

	public PrintSettings getPrintSettings();

	public Bookmark getRootBookmark();

	/**
	 * Without an argument the text comes from the whole document; the overload below takes one
	 * page by pageNo.
	 */
	public String extractText() throws PDFException;

	public String extractText(int pageNo) throws PDFException;

	/**
	 * Printing can fail for two reasons declared here: document permissions that forbid it, or
	 * errors from the printer.
	 */
	public void print(PrintSettings settings) throws PDFPermissionException, PrinterException;

	/**
	 * Print listeners and document listeners are kept apart, each added and removed through its
	 * own pair of methods.
	 */
	public void addPrintListener(PrintListener printListener);

	public void addDocumentListener(IDocumentListener listener);

	public void removeDocumentListener(IDocumentListener listener);

	public void removePrintListener(PrintListener printListener);

	/**
	 * Print listeners registered through addPrintListener are handed back here as a List.
	 */
	public List<PrintListener> getPrintListeners();

	public void setPrintSettings(PrintSettings settings);

	public AcroForm getAcroForm();

	public void setWatermark(IWatermark watermark);

	public IWatermark getWatermark();

	public boolean isJavaScriptNeeded();

	public boolean isLinearized();

	public String getLinearizedValue();

	public AllPDFPermissions getPermissions();

	public void close();

	public Vector<String> getDestinationList() throws PDFException;
}
