/*
 * Lets the user drag a rectangle on a page view and marks the text it touches as tagged content or
 * as artifacts. mousePressed records the page under the pointer, mouseDragged grows the rectangle
 * that paint draws, and mouseReleased passes it to mark. mark maps each text item into view
 * pixels, wraps the operators it hits, refreshes the page and notifies the listener. pageIndex,
 * set on press, is shared with mark.
 */
package com.solvalio.pdfStudio.tagging;

import com.solvalio.document.OcrDocument;
import com.solvalio.document.OcrUtils;
import com.solvalio.document.PageItems;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.logging.Logger;
import com.solvalio.ocr.layout.items.PageItem;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operators.MarkedContentWithProperties;
import com.solvalio.pdf.content.operators.PdfMarkedContentBegin;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.ui.PageComponent;
import com.solvalio.pdf.ui.PageViewTool;
import com.solvalio.pdfStudio.speech.ContentItem2;
import com.solvalio.pdfStudio.speech.ContentNode;
import com.solvalio.pdfStudio.speech.StructElement;
import com.solvalio.pdfStudio.speech.StructTreeListener;
import com.solvalio.pdfStudio.speech.StructTreePanel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.SwingUtilities;

/**
 * Marks page content by dragging a rectangle over a page: the text the rectangle touches is put
 * in marked-content sequences. As content it gets a new MCID and a new P structure element that
 * refers to it, handed to the mark listener to join the structure tree; as an artifact it is
 * marked /Artifact and stays out of the structure tree.
 */
public class TagMarkingTool extends PageViewTool {

	public enum MarkMode {
		MARK_CONTENT, MARK_ARTIFACT
	}

	/**
	 * The same blue as the border, drawn translucent at alpha 60 of 255.
	 */
	private static final Color fill = new Color(116, 165, 215, 60);
	private static final Color border = new Color(116, 165, 215);

	private final StructTreePanel tree;
	private MarkMode markMode = MarkMode.MARK_CONTENT;
	private StructTreeListener markListener;
	private Point start;
	private Rectangle rect;
	/**
	 * Set by each press to the page under the pointer, or -1; mark reads it.
	 */
	private int pageIndex = -1;

	public TagMarkingTool(StructTreePanel tree) {
		this.tree = tree;
	}

	public void setMarkMode(MarkMode markMode) {
		this.markMode = markMode;
	}

	public MarkMode getMarkMode() {
		return markMode;
	}

	public void setMarkListener(StructTreeListener markListener) {
		this.markListener = markListener;
	}

	@Override
	public void deactivate() {
		// The drag state is dropped so no rectangle is painted later, and any listener hears of a
		// structure change on every deactivation.
		start = null;
		rect = null;
		super.deactivate();
		if (markListener != null) {
			markListener.onStructureChanged();
		}
	}

	@Override
	public boolean handlesPoint(int x, int y) {
		return pageView.containsPagePoint(x, y);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// pageIndexAt takes root-pane coordinates. A press off every page leaves start null, so
		// drag and release do nothing.
		Point p = SwingUtilities.convertPoint(pageView, e.getPoint(), viewer.getRootPane());
		pageIndex = viewer.pageIndexAt(p.x, p.y);
		start = pageIndex < 0 ? null : e.getPoint();
		rect = null;
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (start != null) {
			// Holds both corners whichever way the drag runs: from (50,80) to (20,30) it gives x
			// 20, y 30, width 30, height 50.
			rect = new Rectangle(start);
			rect.add(e.getPoint());
			pageView.repaint();
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// The rectangle is cleared and repainted before marking, so it disappears even if mark
		// throws. A plain click yields no rectangle and does nothing.
		Rectangle r = rect;
		start = null;
		rect = null;
		pageView.repaint();
		if (r != null && r.width > 1 && r.height > 1) {
			try {
				mark(r);
			} catch (PDFException ex) {
				Logger.log(ex);
			}
		}
	}

	@Override
	public void paint(Graphics2D g) {
		if (rect != null) {
			g.setColor(fill);
			g.fill(rect);
			g.setColor(border);
			g.draw(rect);
		}
	}

	/**
	 * Marks the text of the page that the rectangle, in the page view's pixels, touches.
	 */
	private void mark(Rectangle r) throws PDFException {
		// getPagePanel is passed pageIndex + 1, while getPage below takes pageIndex itself.
		PageComponent panel = viewer.getPagePanel(pageIndex + 1);
		if (panel == null || !(viewer.getDocument() instanceof PdfDocumentReader)) {
			return;
		}
		PdfDocumentReader document = (PdfDocumentReader) viewer.getDocument();
		OcrDocument page = document.getPage(pageIndex);

		// PDF user space to the page view: the page's display transform, the panel's scale and
		// the panel's place in the view.
		Point origin = SwingUtilities.convertPoint(panel, 0, 0, pageView);
		// A point goes through the text transform first, then the panel's transform, then this
		// translation.
		AffineTransform toView = AffineTransform.getTranslateInstance(origin.x, origin.y);
		toView.concatenate(panel.getTransform());
		toView.concatenate(page.getTextTransform());

		List<PageItem> items = PageItems.collect(page);
		// A sorted set, so an operator hit by several items is marked once, in ascending order.
		Set<Integer> operators = new TreeSet<Integer>();
		// Every item is scanned, hit or not, so the new MCID lies above all existing ones: MCIDs 3
		// and 7 give 8, and none gives 0.
		int nextMcid = 0;
		for (PageItem item : items) {
			nextMcid = Math.max(nextMcid, maxMcid(item) + 1);
			if (item instanceof PageItems.Text && ((PageItems.Text) item).getOperatorIndex() >= 0
					&& item.getBounds() != null && toView.createTransformedShape(item.getBounds()).intersects(r)) {
				operators.add(Integer.valueOf(((PageItems.Text) item).getOperatorIndex()));
			}
		}
		if (operators.isEmpty()) {
			return;
		}

		// Artifacts get no MCID and no structure element.
		if (markMode == MarkMode.MARK_ARTIFACT) {
			PageItems.markTextOperators(page, operators, "/Artifact BMC"); //$NON-NLS-1$
			OcrUtils.refresh(page);
			if (markListener != null) {
				markListener.onSelectionChanged();
			}
			return;
		}

		PageItems.markTextOperators(page, operators, "/P <</MCID " + nextMcid + ">> BDC"); //$NON-NLS-1$ //$NON-NLS-2$
		OcrUtils.refresh(page);

		PdfDictionary pageDict = OcrUtils.getPageDictionary(page);
		StructElement element = new StructElement(document);
		element.setStructureTypeName("P"); //$NON-NLS-1$
		// Pg names the page the marked content lies on; the content item refers to it by page
		// dictionary and MCID.
		element.getContent().put("Pg", pageDict.getReference()); //$NON-NLS-1$
		ContentItem2 content = new ContentItem2(document, pageDict, nextMcid);
		element.insertChild(content, 0);
		element.add(content);

		List<ContentNode> nodes = new ArrayList<ContentNode>();
		nodes.add(element);
		if (markListener != null) {
			markListener.onItemsInserted(nodes, page);
		}
		tree.repaint();
	}

	/**
	 * The largest MCID among the sequences the item stands in, or -1.
	 */
	private static int maxMcid(PageItem item) {
		// -1 means no MCID, so such an item adds nothing to nextMcid beyond 0.
		int max = -1;
		if (item instanceof PageItems.Item) {
			for (PdfMarkedContentBegin mc : ((PageItems.Item) item).getMarkedContent()) {
				if (mc instanceof MarkedContentWithProperties) {
					PdfObject props = ((MarkedContentWithProperties) mc).getProperties();
					// A failed lookup is logged and only that sequence is skipped.
					try {
						PdfObject mcid = props instanceof PdfDictionary ? ((PdfDictionary) props).get("MCID") : null; //$NON-NLS-1$
						if (mcid instanceof PdfNumber) {
							max = Math.max(max, ((PdfNumber) mcid).intValue());
						}
					} catch (PDFException e) {
						Logger.log(e);
					}
				}
			}
		}
		return max;
	}
}
