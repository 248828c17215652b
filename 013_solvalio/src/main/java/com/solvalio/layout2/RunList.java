/*
 * Collects horizontal runs, each a width with a Caption, and turns each run into a page annotation
 * whose action comes from the caption's label. Boxes report their runs here, RunLists are merged
 * with addAll(), and renderRuns() then writes them out.
 */
package com.solvalio.layout2;

import com.solvalio.document.PageWriter;
import com.solvalio.k.attributes.Caption;
import com.solvalio.layout.LinkRegistry;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.freetext.Annotation;
import com.solvalio.pdf.fonts.PageResources;
import com.solvalio.viewer.actions.LinkDestination;
import com.solvalio.viewer.actions.UriAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RunList {
	private List<Run> runs = new ArrayList<Run>();
	
	public boolean isEmpty(){
		return runs.isEmpty();
	}
	
	/**
	 * Sums the widths only; offsets are not counted.
	 */
	public float totalWidth(){
		float w = 0;
		for(Run run: runs){
			w += run.width;
		}
		return w;
	}
	
	private class Run {
		float offset;
		float width;
		Caption font;		

		Run(float offset, float width, Caption font){
			this.width = width;
			this.font = font;
			this.offset = offset;
		}

		
	}
	
	public void addRun(float offset, float width, Caption font){
		runs.add(new Run(offset, width, font));
	}
	
	public void appendRun(float width, Caption font){
		addRun(0, width, font);
	}
	
	/**
	 * Runs are laid side by side: x advances by each run's width, while an offset shifts only its
	 * own run. For example, runs (0,10) and (5,20) starting from x=100 land at 100 and 115.
	 */
	public void renderRuns(PageWriter pw, float x, float y, float h, Map<String, LinkRegistry.PendingFontRef> refs) throws PDFException{
		for(Run run: runs){
			renderRun(run, pw, x + run.offset, y, h, refs);	
			x += run.width;
		}	
	}

	private void renderRun(Run run, PageWriter pw, float x, float y, float h,
			Map<String, LinkRegistry.PendingFontRef> refs) throws PDFException {
		Annotation annotation = new Annotation(0, (PageResources) pw.getResourceContext().getResources());
		annotation.setBounds(x, y, run.width, h);
		annotation.setRotation(0);
		String label = run.font.getLabel();
		// A visible caption links to a destination registered under its label; otherwise the label
		// is used as a URI.
		if(run.font.isVisible())
			attachLinkAnnotation(annotation, refs, label);
		else
			attachUriAnnotation(annotation, label);
		pw.addAnnotation(annotation);
	}

	private void attachLinkAnnotation(Annotation annotation,
			Map<String, LinkRegistry.PendingFontRef> refs, String label) {
		// With no registered destination for the label, the annotation gets no action. The
		// destination's coordinates are truncated to int.
		LinkRegistry.PendingFontRef ref = refs.get(label);
		if(ref != null){
			List actions = new ArrayList(1);
			actions.add(new LinkDestination(ref.getPage(), (int) ref.getX(), (int) ref.getY(), -1.0));
			annotation.setActions(actions);
		}
	}
	
	private void attachUriAnnotation(Annotation annotation, String label) {
		List actions = new ArrayList(1);
		actions.add(new UriAction(label));
		annotation.setActions(actions);
	}

	public void addAll(RunList other) {
		runs.addAll(other.runs);
	}
	
	
}
