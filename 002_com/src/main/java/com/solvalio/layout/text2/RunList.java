/*
 * Collects background runs as width and style pairs and turns each into a link annotation on a PDF
 * page. Runs are placed left to right from the starting x, each beginning where the previous width
 * ends, and all share the given y and height.
 */
package com.solvalio.layout.text2;

import com.solvalio.document.PdfPage;
import com.solvalio.layout.attr.LinkInfo;
import com.solvalio.paging.LayoutBuffer.Entry;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.LinkAnnotation;
import com.solvalio.pdf.actions.GoToAction;
import com.solvalio.pdf.actions.URIAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *	A group of horizontal runs.
 */
public class RunList {
	private class Run {
		float width;
		LinkInfo paint;
		
		Run(float width, LinkInfo paint) {
			this.width = width;
			this.paint = paint;
		}
	}

	
	private List<Run> runs;
	
	
	public RunList() {
		runs = new ArrayList<Run>();
	}
	
	
	public boolean isEmpty() {
		return runs.isEmpty();
	}
	
	
	/**
	 * Sum of all run widths; 0 when empty.
	 */
	public float getWidth() {
		float width = 0;
		for (Run run : runs) {
			width += run.width;
		}
		return width;
	}
	
	
	public void addRun(float width, LinkInfo paint) {
		runs.add(new Run(width, paint));
	}
	
	
	public void renderRuns(PdfPage target, float x, float y, float h, Map<String, Entry> namedBookmarks) throws PDFException {
		for (Run run : runs) {
			renderRun(run, target, x, y, h, namedBookmarks);
			x += run.width;
		}
	}
	
	
	/**
	 * Each run becomes an annotation with zero line width covering its own width; its style must
	 * be present, since its url and flag are read directly.
	 */
	private void renderRun(Run run, PdfPage target, float x, float y, float h, Map<String, Entry> namedBookmarks) throws PDFException {
		LinkAnnotation link = new LinkAnnotation(0.0);
		link.setBounds(x, y, run.width, h);
		link.setLineWidth(0.0);
		
		String url = run.paint.getUrl();
		
		// The external flag is set for an anchor in this document; any other link is an address.
		if (run.paint.isExternal()) {
			addLinkAction(link, namedBookmarks, url);
		} else {
			addUriAction(link, url);
		}
		
		target.addAnnotation(link);
	}
	
	
	/**
	 * Looks up the destination by name; when the name is absent, the annotation is added with no
	 * action. Coordinates are cast to int, which drops any fraction, so an x of 72.9 becomes 72.
	 */
	private void addLinkAction(LinkAnnotation link, Map<String, Entry> namedBookmarks, String name) {
		Entry linkDestination = namedBookmarks.get(name);
		if (linkDestination != null) {
			List actions = new ArrayList(1);
			GoToAction action = new GoToAction(linkDestination.getPage());
			action.setFitType(4);
			action.setLeft((int)linkDestination.getX());
			action.setTop((int)linkDestination.getY());
			action.setZoom(-1.0);
			actions.add(action);
			link.setActions(actions);
		}
	}
	
	
	private void addUriAction(LinkAnnotation link, String uri) {
		List actions = new ArrayList(1);
		actions.add(new URIAction(uri));
		link.setActions(actions);
	}
	
	
}
