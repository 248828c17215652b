package com.solvalio.preflight.report;

import com.solvalio.pdf.DocumentInfo;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.Square;
import com.solvalio.pdf.annotations.Text;
import com.solvalio.pdfProcess.PDFDocument;
import com.solvalio.pdfProcess.PDFPage;
import com.solvalio.preflight.profiles.Profile;
import com.solvalio.preflight.results.PreflightInfo;
import com.solvalio.preflight.results.PreflightResults;
import com.solvalio.preflight.results.ResultRecord;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

/**
 * This class contains PreflightResults stored in a Vector. The results can be
 * echoed to a PrintStream using echoResults(PrintStream ps). This results
 * class can also be used to generate a PDF document with a preflight report
 * or embed preflight annotations into the preflighted document.
 * 
 * addResultAnnotations() Add preflight annotations to existing document
 * 
 * The PreflightResults will write no more than MAX_DUPLICATES entries
 * with the same detail per page.
 */

public class PreflightResultsImpl implements PreflightResults {
	private PDFDocument document;
	/** Contains a Vector of ResultRecords */
	private Vector results;

	private PreflightInfo pfInfo;
	/** The profile used to create these results */
	private Profile profile;
	
	/**
	 * Cap applies per page and per detail text; capDuplicateDetails keeps the first 20 identical
	 * details on a page and folds the rest into one summary line.
	 */
	private static final int MAX_DUPLICATES=20;
	
	/**
	 * Create an empty PreflightResults
	 * 
	 * @param document
	 * @param profile
	 */
	public PreflightResultsImpl(PDFDocument document, Profile profile) {
		this.document = document;
		this.profile = profile;
		this.results = new Vector();
	}

	/**
	 * Records are kept in insertion order; nothing here removes duplicates or validates the page
	 * number.
	 */
	public void addRecord(ResultRecord record) {
		results.add(record);
	}

	public void addResult(String header, String detail, int page) {
		results.add(new ResultRecord(header, detail, page));
	}
	
	public void addResultWithBounds(String header, String detail, int pageIndex, Rectangle2D bounds) {
		results.add(new ResultRecord (header, detail, pageIndex, bounds));
	}
	
	/**
	 * Returns the live Vector, so changes made by the caller change these results too.
	 */
	public Vector getResults() {
		return results;
	}

	/**
	 * Echo results to System.out This will group the results by page and type
	 * (header)
	 * 
	 */
	public void echoResults() {
		echoResults(System.out);
	}

	/**
	 * Groups by header only. Hashtable key order is unspecified, so headers may not print in the
	 * order they were added, though records under one header keep their insertion order.
	 */
	public void echoResults(java.io.PrintStream ps) {
		Hashtable htGlobals = new Hashtable();
		Hashtable htPageComponents = new Hashtable();
		for (int index1 = 0; index1 < results.size(); index1++) {

			/*
			 * Get the next record
			 */
			ResultRecord record = (ResultRecord) results.get(index1);

			// A page number of -1 sends the record to htPageComponents; any other value, including
			// 0, sends it to htGlobals.
			if ((record).getPageNumber() != -1)
				groupByHeader(record, htGlobals);
			else
				groupByHeader(record, htPageComponents);
		}

		/*
		 * Print the records without a page number
		 */
		printGroups(htPageComponents, ps);

		/*
		 * Print the records with a page number
		 */
		printGroups(htGlobals, ps);

	}

	private void groupByHeader(ResultRecord record, Hashtable ht) {
		/*
		 * Get the records with the same header
		 */
		Vector temp = (Vector) ht.get(record.getHeader());
		if (temp == null) {
			temp = new Vector();
			ht.put(record.getHeader(), temp);
		}

		temp.add(record);
	}

	private void printGroups(Hashtable ht, PrintStream ps) {
		/*
		 * Print every header followed by its records
		 */
		Enumeration keys = ht.keys();
		while (keys.hasMoreElements()) {
			String header = (String) keys.nextElement();
			ps.println(header);
			Vector records = (Vector) ht.get(header);
			for (int index2 = 0; index2 < records.size(); index2++) {
				ps.print("\t");
				// Prints ResultRecord.toString() for each record.
				ps.println(records.get(index2));
			}
		}
	}

	/**
	 * Get the preflight information for this report
	 * 
	 * @return
	 */
	public PreflightInfo getPFInfo() {
		return pfInfo;
	}

	/**
	 * Set the preflight information for this report
	 * 
	 * @param pfInfo
	 */
	public void setPFInfo(PreflightInfo pfInfo) {
		this.pfInfo = pfInfo;
	}

	/**
	 * Get Document information from the document being preflighted
	 * 
	 * @return
	 */
	public DocumentInfo getDocumentInfo() {
		return document.getDocumentInfo();
	}

	/**
	 * Add annotations to the PDF document for preflight errors/warnings.
	 * 
	 * @throws PDFException
	 *             on error
	 */
	public void addResultAnnotations() throws PDFException {
		// With no pages, pageNums would be empty and indexByPage's pageNums[0] lookup would throw,
		// so both checks are needed.
		if (results.size() > 0 && document.getPageCount() > 0) {
			document.addAnnotations(createResultAnnotations());
		}
	}

	/**
	 * Create annotations for the preflight errors
	 * 
	 * @return Hashtable with vector of Annotations keyed by Page Number
	 */
	private Hashtable createResultAnnotations() {

		/*
		 * Keyed by page number. Numbers are stored as objects so we can use
		 * them later.
		 */
		Integer[] pageNums = new Integer[document.getPageCount()];
		for (int i = 0; i < document.getPageCount(); i++) {
			pageNums[i] = new Integer(i);
		}

		/*
		 * Index results by page so we can keep track of the position of texts
		 * when we are creating them.
		 */
		Hashtable pageResults = indexByPage(pageNums);		
		
		/*
		 * Look through the page results and shorten duplicates 
		 */
		capDuplicateDetails(pageResults);
		

		/*
		 * Keyed by page number
		 */
		Hashtable pageAnnotations = new Hashtable();

		/*
		 * Add annotations to each page in the document
		 */
		for (int i = 0; i < pageNums.length; i++) {
			// Only pages that have at least one result get an entry in the returned table.
			if (pageResults.containsKey(pageNums[i])) {
				Vector annotations = createAnnotations(document, (Vector) pageResults.get(pageNums[i]), i);
				pageAnnotations.put(pageNums[i], annotations);
			}
		}

		return pageAnnotations;

	}

	/**
	 * Append a summary of the results to the PDFDocument as an report
	 * preflightDoc.
	 * 
	 * @param pageSize
	 * @throws IOException
	 * @throws PDFException
	 */
	public void appendPreflightReport(Dimension pageSize) throws PDFException, IOException {
		writeReportPages(document, pageSize);
	}

	/**
	 * Save a summary of the results to PDF document as an preflight report.
	 * 
	 * @param os
	 * @param pageSize
	 * @throws IOException
	 * @throws PDFException
	 */
	public void savePreflightReport(java.io.OutputStream os, Dimension pageSize) throws IOException, PDFException {
		PDFDocument reportDoc = new PDFDocument();
		writeReportPages(reportDoc, pageSize);
		reportDoc.saveDocument(os);
	}

	/**
	 * Save a summary of the results to PDF document as an preflight report.
	 * 
	 * @param filename
	 * @param pageSize
	 * @throws IOException
	 * @throws PDFException
	 */
	public void savePreflightReport(String filename, Dimension pageSize) throws IOException, PDFException {
		PDFDocument reportDoc = new PDFDocument();
		writeReportPages(reportDoc, pageSize);
		reportDoc.saveDocument(filename);
	}

	/**
	 * Write the summary to the PDF Document
	 * 
	 * @param doc
	 * @param pageSize
	 * @return
	 * @throws PDFException
	 * @throws IOException
	 */
	private PDFDocument writeReportPages(PDFDocument doc, Dimension pageSize) throws PDFException, IOException {

		// When the page limit is already reached the document comes back unchanged, with not even
		// a title page.
		if (com.solvalio.limits.PageLimit.isActive()) {
			if (doc.getPageCount() >= com.solvalio.limits.PageLimit.getMaxPages()) {
				return doc;
			}
		} 

		
		/*
		 * Start with the first page and draw the title block
		 */
		if (pageSize != null) {
			pageWidth = pageSize.getWidth();
			pageHeight = pageSize.getHeight();
		}
		PDFPage currPage = doc.appendNewPage(pageWidth, pageHeight); 
		Graphics2D g2d = currPage.createGraphics();
		// drawTitleBlock dereferences pfInfo and profile, so setPFInfo must be called before any
		// report is written.
		int currY = drawTitleBlock(g2d);

		/*
		 * Write each page of results
		 */
		ReportCursor cursor = new ReportCursor();
		cursor.graphics = g2d;
		cursor.document = doc;
		cursor.y = currY;

		/* Group results by page */
		Hashtable pageResults = groupByPage();
		// null only when there are no records; then a single "No problems found" line is drawn.
		if (pageResults != null) {
			// TreeSet orders page numbers ascending, so the document-level group (key 0) is drawn
			// first.
			Set<Integer> pageNumbers = new TreeSet<Integer>(pageResults.keySet());
			Iterator it = pageNumbers.iterator();
			while(it.hasNext()){
				Integer next = (Integer) it.next();
				if (pageResults.get(next)!=null) {
					cursor = drawPageResults(cursor, (Vector)pageResults.get(next), next);
					/* No more pages may be added to the document */
					if (cursor == null) {
						return doc;
					}
						
				}
			}
		} else {
			g2d.setFont(BOLD_FONT);
			g2d.drawString("No problems found", MARGIN, currY);
		}
		
		return doc;
		
	}
	

	
	/**
	 * Return results grouped by page
	 * @return
	 */
	private Hashtable groupByPage () {
		/*
		 * Find the highest page number among the results
		 */
		int maxPageNumber = results.isEmpty() ? -1 : 0;
		for (int i = 0; i < results.size(); i++) {
			if (((ResultRecord) results.get(i)).getPageNumber() > maxPageNumber) {
				maxPageNumber = ((ResultRecord) results.get(i)).getPageNumber();
			}
		}
		/*
		 * If there are no results then don't create a page report
		 */
		if (maxPageNumber >= 0) {
			// Sized maxPageNumber + 1 so that every page number, used directly as an index, is in
			// range.
			Integer[] pageNums = new Integer[maxPageNumber + 1];
			for (int i = 0; i < maxPageNumber +1; i++) {
				pageNums[i] = new Integer(i);
			}

			Hashtable pageResults = indexByPageNumber(pageNums);
			// Duplicates are capped before drawing, so the report shows at most 20 identical
			// details per page plus one summary line.
			capDuplicateDetails(pageResults);
			return pageResults;
		}
		
		return null;
	}
	

	private ReportCursor drawPageResults (ReportCursor cursor, Vector vResults, int pageNumber) throws PDFException{
		Graphics2D page = null;
		String headerString = null;
		// 10-point gap separates this section from the one above. It is dropped on a fresh page
		// because startNewPage already places the cursor below the top margin.
		int buffer = 10;
		
		/*
		 * Create a new page if we are near the bottom of the
		 * current page. Enough room to write the header.
		 */
		cursor.graphics.setFont(BOLD_FONT);
		
		// Room for two bold lines is required: the section header and at least one result. This
		// keeps a header from sitting alone at the bottom of a page.
		if (cursor.y + 2*cursor.graphics.getFontMetrics().getHeight() >= pageHeight-MARGIN) {
			cursor = startNewPage(cursor, null, pageNumber);
			if (cursor==null) {
				return null;
			}
			buffer = 0;
		}

		/*
		 * Write the page header
		 */
		if (pageNumber == 0) {
			// Key 0 holds records whose page number is 0 or negative.
			headerString = "Document Results";
		} else {
			headerString = new StringBuffer("Page ").append(pageNumber)
				.append(" Results").toString();
		}
		cursor.y +=buffer;
		cursor.graphics.drawString(headerString, MARGIN, cursor.y);
		cursor.y += cursor.graphics.getFontMetrics().getHeight();
		
		/* Calculate the size of four spaces */
		Rectangle2D indentBounds = cursor.graphics.getFontMetrics().getStringBounds("    ",cursor.graphics);
		// Four spaces are measured in the bold font, because the small font is not set until after
		// this.
		int startingIndent = MARGIN + (int)indentBounds.getWidth();
		
		/* Write the results */
		cursor.graphics.setFont(SMALL_FONT);
		for (int i = 0; i < vResults.size(); i++) {
			/*
			 * Write out results in Vector as well as possible Open a new page
			 * if we run out of space
			 */
			if (cursor.y + cursor.graphics.getFontMetrics().getHeight() >= pageHeight-MARGIN) {
				// The continuation header is drawn in bold, and startNewPage then switches to the
				// small font so the remaining results match.
				cursor = startNewPage(cursor, new StringBuffer(headerString).append("  (contd.)").toString(), pageNumber);
				if (cursor == null ) {
					return null;
				}
			} 
			
			/* Write the detail of the result */
			cursor.graphics.drawString(((ResultRecord)vResults.get(i)).getDetail(), startingIndent, cursor.y);
		
			/* Increase the cursor y position */
			cursor.y += cursor.graphics.getFontMetrics().getHeight();
		} 
		
		return cursor;
	}
	
	
	
	/**
	 * One cursor is mutated and passed along for the whole report; graphics always belongs to the
	 * last page appended.
	 */
	private class ReportCursor{
		int y;
		Graphics2D graphics;
		PDFDocument document;
	};


	

	/**
	 * Create a new page with page header
	 * 
	 * @param cursor
	 * @param headerString
	 * @param pageNum
	 * @return
	 * @throws PDFException 
	 */
	private ReportCursor startNewPage(ReportCursor cursor, String headerString, int pageNum) throws PDFException {
		// Returns null instead of a cursor once the limit is hit. Every caller must check for null
		// and stop drawing.
		if (com.solvalio.limits.PageLimit.isActive()) {
			if (cursor.document.getPageCount() >= com.solvalio.limits.PageLimit.getMaxPages()) {
				return null;
			}
		} 

		
		/* Create a new page in the document */
		PDFPage currPage = cursor.document.appendNewPage(pageWidth, pageHeight);
		cursor.graphics = currPage.createGraphics();
		cursor.graphics.setFont(BOLD_FONT);
		cursor.graphics.setColor(Color.BLACK);
		
		/* Put the cursor where we want it */
		cursor.y = MARGIN + cursor.graphics.getFontMetrics().getMaxAscent();
		
		// Without a header the font stays bold, which drawPageResults relies on when it writes a
		// section header on the new page.
		if (headerString!=null) {
			cursor.graphics.drawString(headerString, MARGIN, cursor.y);
			cursor.graphics.setFont(SMALL_FONT);
			cursor.y += cursor.graphics.getFontMetrics().getHeight();
		} 
		return cursor;
	}
	
	
	/**
	 * Page size in points, US Letter unless a page size is passed in; the report lays out against these values.
	 */
	private double pageWidth = 612,
		           pageHeight = 792;
	
	private static final int MARGIN = 36;
	/*
	 * Fonts for report
	 */
	private static final Font SMALL_FONT = new Font("Helvetica", Font.PLAIN, 10);
	private static final Font BOLD_FONT = new Font("Helvetica", Font.BOLD, 10);
	private static final Font HEADING_FONT = new Font("Helvetica", Font.PLAIN, 14);
	private static final Font TITLE_FONT = new Font("Helvetica", Font.PLAIN, 18);

	
	
	/**
	 * Draw the title and document information
	 * 
	 * @param g2d
	 * @return the y position below the title block
	 */
	
	private int drawTitleBlock (Graphics2D g2d) {
		/* Write the title */
		String title = "Preflight Results";
		
		/* Write the title to the middle of the page */
		int currY = MARGIN;
		g2d.setFont(TITLE_FONT);
		g2d.setColor(Color.BLACK);

		
		Rectangle2D titleBounds = g2d.getFontMetrics().getStringBounds(title, g2d);
		currY += g2d.getFontMetrics().getMaxAscent();
		// Centered horizontally: with an 18-point title 150 wide, x = (612 - 150) / 2 = 231.
		g2d.drawString(title, (int) ((pageWidth - (int) titleBounds.getWidth()) / 2d), currY);
		
		/* Draw a double line */
		currY += g2d.getFontMetrics().getMaxDescent() + 2;
		// 2-point rule, then a 1-point rule 3 units lower, giving the double line.
		g2d.setStroke(new BasicStroke(2F));
		g2d.drawLine(MARGIN, currY, (int)(pageWidth - MARGIN), currY);
		currY += 3;
		g2d.setStroke(new BasicStroke());
		g2d.drawLine(MARGIN, currY, (int)(pageWidth - MARGIN), currY);
		currY += 15;
		
		/*
		 * Write the Document Overview title centered in the left.
		 */
		g2d.setFont(HEADING_FONT);
		String overview = "Document Overview";
		Rectangle2D overviewBounds = g2d.getFontMetrics().getStringBounds(overview, g2d);
		currY += g2d.getFontMetrics().getMaxAscent();
		// Centered in the left half of the area inside the margins: (612 - 72) / 4 + 36 = 171,
		// minus half the text width.
		g2d.drawString(overview, (int)((pageWidth - 2d*MARGIN)/4 + MARGIN-overviewBounds.getWidth()/2), currY);
		
		/*
		 * Write the Preflight Information title centered into the right.
		 */
		String preflightInfo = "Preflight Information";
		Rectangle2D pfNameBounds = g2d.getFontMetrics().getStringBounds(preflightInfo, g2d);
		// Same rule for the right half: 3 * 540 / 4 + 36 = 441 is the center.
		g2d.drawString(preflightInfo, (int)(3*(pageWidth - 2d*MARGIN)/4 + MARGIN-pfNameBounds.getWidth()/2), currY);
		currY += 15;
		
		/* Draw the document overview rows and columns */
		g2d.setFont(SMALL_FONT);

		/*
		 * Draw document overview title, author, creator, producers
		 * preflight information version, date, profile
		 */
		int labelIndent = (int)g2d.getFontMetrics().getStringBounds("Producer:   ", g2d).getWidth();

		// Label width comes from "Producer:   ", the longest label plus padding, so every value
		// column lines up.
		String title1 = "Title:";
		currY += g2d.getFontMetrics().getMaxAscent();
		g2d.drawString("Title:", MARGIN, currY);
		g2d.drawString(getDocumentInfo().getTitle(), MARGIN + labelIndent, currY);
		// Right column starts at (612 + 36) / 2 = 324.
		g2d.drawString("Profile:", (int)((pageWidth + MARGIN)/2), currY);
		g2d.drawString(profile.getName(), (int)((pageWidth + MARGIN)/2 + labelIndent), currY);

		currY += g2d.getFontMetrics().getHeight();
		g2d.drawString("Author:", MARGIN, currY);
		g2d.drawString(getDocumentInfo().getAuthor(), MARGIN + labelIndent, currY);
		g2d.drawString("Version:", (int)((pageWidth + MARGIN)/2), currY);
		g2d.drawString(pfInfo.getVersion(), (int)((pageWidth + MARGIN)/2 + labelIndent), currY);

		currY += g2d.getFontMetrics().getHeight();
		g2d.drawString("Creator:", MARGIN, currY);
		g2d.drawString(getDocumentInfo().getCreator(), MARGIN + labelIndent, currY);
		g2d.drawString("Date:", (int)((pageWidth + MARGIN)/2), currY);
		g2d.drawString(DateFormat.getDateTimeInstance().format(pfInfo.getDateTime()), (int)((pageWidth + MARGIN)/2 + labelIndent), currY);

		currY += g2d.getFontMetrics().getHeight();
		g2d.drawString("Producer:", MARGIN, currY);
		g2d.drawString(getDocumentInfo().getProducer(), MARGIN + labelIndent, currY);
		
		/* Move below the last line */
		currY += g2d.getFontMetrics().getHeight();
		currY += 20;
		
		return currY;
	}




	/**
	 * Index results by page. The entry on the page will be a vector which
	 * contains the results for a page. This is used to create annotations on
	 * each page.
	 * 
	 * @param pageNums
	 *            numbers of pages
	 * @return table with vector of Records keyed by page index.
	 */
	private Hashtable indexByPage(Integer[] pageNums) {
		Hashtable pageResults = new Hashtable();
		Integer key;

		/*
		 * Look through the complete results so we can index them by page.
		 */
		for (int j = 0; j < results.size(); j++) {
			ResultRecord tempr = (ResultRecord) results.get(j);

			// Page numbers are 1-based here and become 0-based indices. A number of 0 or less goes
			// to the first page. A number above the page count would index past pageNums and
			// throw.
			if ((tempr.getPageNumber()) > 0) {
				key = pageNums[(tempr).getPageNumber() - 1];
			} else {
				key = pageNums[0];
			}

			/*
			 * Get the Vector associated with this page from pageResults.
			 */
			if (pageResults.containsKey(key)) {
				((Vector) pageResults.get(key)).add(tempr);
			} else {
				/*
				 * Create one and add the tempr record
				 */
				Vector v = new Vector();
				v.add(tempr);
				pageResults.put(key, v);
			}
		}
		
		return pageResults;
	
	}

	/**
	 * Index results by page. The entry on the page will be a vector which
	 * contains the results for a page. This method indexes by page number,
	 * unlike indexByPage which indexes by page index.
	 * 
	 * @param pageNums
	 *            numbers of pages
	 * @return table with vector of Records keyed by page number.
	 */
	private Hashtable indexByPageNumber(Integer[] pageNums) {
		Hashtable pageResults = new Hashtable();
		Integer key;

		/*
		 * Look through the complete results so we can index them by page.
		 */
		for (int j = 0; j < results.size(); j++) {
			ResultRecord tempr = (ResultRecord) results.get(j);

			if ((tempr.getPageNumber()) > 0) {
				// Keys here are the page numbers themselves, not indices. Anything 0 or below
				// shares key 0.
				key = pageNums[(tempr).getPageNumber()];
			} else {
				key = pageNums[0];
			}

			/*
			 * Get the Vector associated with this page from pageResults.
			 */
			if (pageResults.containsKey(key)) {
				((Vector) pageResults.get(key)).add(tempr);
			} else {
				/*
				 * Create one and add the tempr record
				 */
				Vector v = new Vector();
				v.add(tempr);
				pageResults.put(key, v);
			}
		}
		
		return pageResults;
	
	}

	
	
	/**
	 * Iterate through the results and only show 20 of a kind.  If there are more, add an entry indicating that there are more not shown to the last line of the report
	 * @param pageResults
	 */
	private void capDuplicateDetails (Hashtable pageResults) {
		/* @param pageResults - The results hashed by page */
		Enumeration eKeys = pageResults.keys();
		while (eKeys.hasMoreElements()) {
			/* The hashtable contains the details hashed by their message */
			Hashtable resultsByDetail = new Hashtable();
			Integer pageIndex = (Integer)eKeys.nextElement();
			
			/* The complete list of results for the current page*/
			Vector vPageResults = (Vector) pageResults.get(pageIndex);
			
			/* 
			 * Get the duplicate records in this page result and 
			 * mark them for removal 
			 */
			Vector vDups = new Vector();
			for (int i=0; i < vPageResults.size(); i++) {
				ResultRecord result = (ResultRecord)vPageResults.get(i);
				
				//If we've seen this detail message before
				if (resultsByDetail.containsKey(result.getDetail())) {
					Vector vSameDetails = (Vector)resultsByDetail.get(result.getDetail());
					// Counts earlier records with the same detail on this page, so the 21st and
					// later copies are marked for removal. With 25 copies, 20 stay and 5 are
					// removed.
					if (vSameDetails.size() >= MAX_DUPLICATES) {
						vDups.add(result);
					}
					vSameDetails.add(result);
				} else {//If we have not
					Vector vSameDetails = new Vector();
					vSameDetails.add(result);
					resultsByDetail.put(result.getDetail(), vSameDetails);
				}
			}
			// Summary records are appended after this removal, so they are never counted or
			// removed themselves.
			vPageResults.removeAll(vDups);
			
			/* Add the record that we are truncating the list to the last position of the page */
			Enumeration eDetails = resultsByDetail.keys();
			while (eDetails.hasMoreElements()) {
				Vector vSameDetails = (Vector)resultsByDetail.get(eDetails.nextElement());
				if (vSameDetails.size() > MAX_DUPLICATES) {
					ResultRecord aResult = (ResultRecord)vSameDetails.get(0);
					// For 25 copies this yields "<detail> - 5 more not displayed", using the
					// header of the first copy.
					String truncatedDetail = new StringBuffer(aResult.getDetail()).append(" - ").append(vSameDetails.size()-MAX_DUPLICATES).append(" more not displayed").toString();
					// Page number is the table key plus one.
					vPageResults.add(new ResultRecord(aResult.getHeader(), truncatedDetail, pageIndex.intValue()+1));
				}
			}
				
		}
	}
	
	
	
	
	/**
	 * Create annotations for PreflightResults. Pass this method a list of
	 * resultsto create a list of annotations for a particular page. Must pass
	 * the pageIndex that these annotations will be added to, so the text
	 * location can be determined so that it will not overlap another text
	 * annotation.
	 * 
	 * @param doc
	 *            Must be a PDFDocument
	 * @param results
	 *            the results for the page
	 * @param pageIndex
	 *            the page index that the results were found
	 * 
	 * @return
	 */
	private Vector createAnnotations(PDFDocument doc, Vector results, int pageIndex) {
		Vector annotations = new Vector();
		// Separate running offsets stack notes down the right edge and down the left edge, so they
		// do not cover each other.
		double rtxtoffset = 0;
		double ltxtoffset = 0;
		for (int j = 0; j < results.size(); j++) {
			ResultRecord record = ((ResultRecord) results.get(j));
			/*
			 * If no rectangle is available for this annotation then
			 * create a text note which is either an 'item-specific' or 
			 * 'page-specific' problem.
			 */
			if (record.getBounds() != null) {
				// A record with bounds is marked where it occurs; only records without bounds
				// become stacked notes.
				Square annotation = doc.getAnnotationFactory().createSquare(record.getDetail());
				annotation.setColor(Color.RED);
				annotation.setRectangle(((ResultRecord) record).getBounds());
				annotations.add(annotation);

			} else {
				Text annotation = doc.getAnnotationFactory().createText(record.getDetail(), false,
						"Note");
				/*
				 * For page specific problems changed the color to red and location to upper right.
				 */
				if ((record).getPageNumber() > 0) {
					annotation.setColor(Color.red);
					PDFPage page = doc.getPage(pageIndex);
					
					Rectangle2D rect = annotation.getRectangle();
					
					double right = page.getDisplayWidth();
					
					// For 90 and 270 degree rotations the displayed width is the page height, so
					// the right edge comes from getDisplayHeight.
					if (page.getPageRotation() % 180 != 0)
						right = page.getDisplayHeight();
					
					Rectangle2D.Double bound = new Rectangle2D.Double(right - rect.getWidth(), rtxtoffset,
							rect.getWidth(), rect.getHeight());
					rtxtoffset += bound.getHeight();
					
					// Bounds are laid out top-down from the displayed top-left corner and mapped
					// into user space with pageTransform.
					annotation.setRectangle(pageTransform(page).createTransformedShape(bound).getBounds2D());
					
					
				} else { //For items specific to the document
					annotation.setColor(Color.blue);
					PDFPage page = doc.getPage(pageIndex);
					Rectangle2D rect = annotation.getRectangle();
					
					Rectangle2D.Double bound = new Rectangle2D.Double(0, ltxtoffset, rect.getWidth(), rect.getHeight());
					ltxtoffset += bound.getHeight();
					
					annotation.setRectangle(pageTransform(page).createTransformedShape(bound).getBounds2D());
				}
				annotations.add(annotation);
				
			}
		}

		return annotations;

	}
	
	
	/**
	 * Create an affine transformation that takes the user space coordinates of the page into page space
	 * 
	 * @param page
	 * @return
	 */
	private static AffineTransform pageTransform(PDFPage page) {
		
		/* Move the origin to the top left corner of the crop box */
		Rectangle2D crop = page.getCropBox();
		Rectangle2D mediaBox = page.getMediaBox();
		// Origin moves to the crop box's top-left corner. The y offset is the gap between the top
		// of the media box and the top of the crop box.
		AffineTransform userTopLeftPageOrigin = new AffineTransform(1.0, 0.0, 0.0, 1.0, crop.getX(), mediaBox.getY() + mediaBox.getHeight() - (crop.getY() + crop.getHeight())); 
		
		/* If the page needs rotation */
		if (page.getPageRotation() != 0) {
			userTopLeftPageOrigin.rotate(Math.toRadians(-page.getPageRotation()));
		
			/* Determine any necessary translation of the origin */
			Point2D after = new Point2D.Double(crop.getWidth(), crop.getHeight());
			// After the rotation, a corner that lands on the negative side is shifted back into
			// view. For a 90 degree turn of a 612 x 792 crop, (612, 792) rotates to (-792, 612),
			// giving a -792 translation in x.
			AffineTransform at = AffineTransform.getRotateInstance(Math.toRadians(page.getPageRotation()));
			at.transform(after, after);
			
			if (after.getX() < 0) {
				userTopLeftPageOrigin.translate(after.getX(), 0);
			}
			
			if (after.getY() < 0) {
				userTopLeftPageOrigin.translate(0, after.getY());
			}
		}
		
		return userTopLeftPageOrigin;
	}

	/**
	 * Return true if there are no preflight results
	 */
	public boolean isSuccessful() {
		if (results.size() == 0) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * Create empty results for the same document and profile
	 */
	public PreflightResultsImpl copy() {
		// Only document and profile carry over. The copy starts with no records and no pfInfo.
		return new PreflightResultsImpl(document, profile);
	}
	
}
