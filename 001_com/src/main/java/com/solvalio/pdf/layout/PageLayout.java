package com.solvalio.pdf.layout;

import com.solvalio.document.OcrDocument;
import com.solvalio.document.OcrUtils;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.content.items.ContentFilter;
import com.solvalio.document.content.items.ContentItem;
import com.solvalio.document.content.items.FormData;
import com.solvalio.document.content.items.ImageData;
import com.solvalio.document.content.items.PathData;
import com.solvalio.document.content.items.TextRun;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.layout.element.ImageElement;
import com.solvalio.pdf.layout.element.PathElement;
import com.solvalio.pdf.layout.element.TextElement;
import com.solvalio.pdf.render.page.geometry.PageGeometry;

import java.awt.Dimension;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;
import java.util.Vector;

import javax.swing.text.BadLocationException;

/**
 * A layout document based directly on a document's pages.
 */
public class PageLayout implements LayoutDocument {
	/**
	 * All the PageViews in the document.
	 */
	private List<PageView> pages = new ArrayList<PageView>();

	/**
	 * Running identifier handed to image and path elements.
	 */
	private long nextId = 251658240L;

	/**
	 * Construct a new <code>PageLayout</code>.
	 * 
	 * @param reader the PDF document reader for which to construct a layout.
	 * @throws BadLocationException
	 * @throws IOException
	 * @throws PDFException
	 */
	public PageLayout(PdfDocumentReader reader) throws IOException, BadLocationException, PDFException {
		// Pages are built in reader order, and each page's elements are linked before the next
		// page is read.
		int count = reader.getPageCount();

		for (int i = 0; i < count; ++i) {
			OcrDocument pdoc = reader.getPage(i);
			PageView view = new PdfPageView(pdoc);
			pages.add(view);

			// prev is local to linkPageItems, so the last element of one page is never linked to
			// the first element of the next.
			linkPageItems(view, pdoc);
		}
	}

	/**
	 * Process a page and link its items.
	 */
	private void linkPageItems(PageView view, OcrDocument pdoc) throws IOException, BadLocationException, PDFException {
		// Each element is linked to the one after it in the order layoutPage returns. A non-group
		// element is wrapped before it is added, so the view and the link chain both hold the
		// wrapper.
		List<LayoutElement> elements = layoutPage(pdoc);

		LayoutElement prev = null;
		for (LayoutElement element : elements) {
			// Wrap elements other than groups in LayoutWrappers.

			if (!element.isGroup()) {
				element = new LayoutWrapper(element);
			}

			view.addElement(element);
			if (prev != null) {
				prev.link(element);
			}

			prev = element;
		}
	}

	/**
	 * Generate items from text runs, image data, etc., and add
	 * them to the list of layout elements.
	 * 
	 * @param tuples
	 * @param lelements
	 */
	private void collectItems(List<ContentItem> tuples, List<LayoutElement> lelements) {

		for (ContentItem tuple : tuples) {
			
			// The counter advances for every content item, including text runs and forms that do
			// not take an id. Image and path ids are therefore unique within this layout but not
			// consecutive.
			nextId++;
			
			if (tuple instanceof TextRun) {
				TextElement elem = new TextElement((TextRun)tuple);
				// Text runs that are not selectable are dropped and produce no element.
				if (elem.isSelectable())
					lelements.add(elem);
			} else if (tuple instanceof ImageData) {
				ImageElement elem = new ImageElement((ImageData)tuple, nextId);
				lelements.add(elem);
			} else if (tuple instanceof PathData) {
				PathElement pelement = new PathElement((PathData)tuple, nextId);
				lelements.add(pelement);
			} else if (tuple instanceof FormData) {
				// Form contents are flattened into the same list in place of the form itself and
				// share the id counter.
				collectItems(((FormData)tuple).getItems(), lelements);
			}
		}
	}

	/**
	 * Extract items from a page.
	 * 
	 * @param pdoc - the page to extract items from.
	 * @throws PDFException
	 */
	private List<LayoutElement> extractItems(OcrDocument pdoc) throws PDFException {
		List<ContentItem> tuples = pdoc.getContentItems(false);
		ContentFilter transfer = null;
		// On rotated pages, visibility is judged with the page transform and with the crop box
		// mapped through it. Unrotated pages use the page directly.
		if (pdoc.getRotation() != 0) {
			AffineTransform at = pdoc.getPageTransform();
			PageGeometry info = new PageGeometry();
			info.transform = at;
			info.bounds = at.createTransformedShape(pdoc.getCropBox()).getBounds2D();
			transfer = new ContentFilter(info, OcrUtils.createRenderContext(pdoc), null);
		}
		else{
			transfer = new ContentFilter(pdoc, null);
		}

		Vector<ContentItem> visibleTuples = transfer.getVisibleItems(tuples);

		List<LayoutElement> lelements = new ArrayList<LayoutElement>();
		collectItems(visibleTuples, lelements);

		return lelements;
	}

	/**
	 * Perform layout of all items on a page.
	 * 
	 * @param pdoc - the page on which to perform layout.
	 * @throws IOException
	 * @throws BadLocationException
	 * @throws PDFException
	 */
	private List<LayoutElement> layoutPage(OcrDocument pdoc) throws IOException, BadLocationException, PDFException {
		// Table grouping runs first. Text that lands in no table section comes back as a loose
		// item and goes through the first-pass rules. Tables and other non-text elements join that
		// result for the second pass.
		List<LayoutElement> lelements = groupTables(extractItems(pdoc));

		List<LayoutElement> text = new ArrayList<LayoutElement>();
		List<LayoutElement> other = new ArrayList<LayoutElement>();

		for (LayoutElement element : lelements) {
			if (element instanceof TextItem) {
				text.add(element);
			}
			else {
				other.add(element);
			}
		}

		ItemList ilist = new ItemList(text);
		applyFirstPassRules(ilist);
		// First-pass text output is appended after the non-text elements, so the second pass sees
		// non-text items first.
		other.addAll(ilist.getItems());
		ilist = new ItemList(other);

		applySecondPassRules(ilist);

		return ilist.getItems();
	}

	/**
	 * Apply the first set of layout rules to a list of items.
	 * 
	 * @param ilist - the list on which to apply the rules.
	 */
	private void applyFirstPassRules(ItemList ilist) {
		ilist.applyRule(new BlockMerger());
		ilist.applyRule(new ElementWrapper());
		ilist.applyRule(new ItemMerger());
		ilist.applyRule(new FloatWrapRule());
	}

	/**
	 * Apply the second set of layout rules to a list of items.
	 * 
	 * @param ilist - the list on which to apply the rules.
	 */
	private void applySecondPassRules(ItemList ilist) {
		ilist.applyRule(new ItemSplitter());
		ilist.applyRule(new FloatWrapRule());
		ilist.applyRule(new ItemAligner());
		ilist.applyRule(new ConnectionLinker());
		ilist.applyRule(new LineMerger());
		ilist.applyRule(new SpacingRule());
		ilist.applyRule(new FrameMerger());
	}

	/**
	 * Find tables among the block elements of a page, assign text items
	 * to the sections containing them and lay out the items of each section.
	 * 
	 * @param lelements A list of layout elements.
	 * @return A modified list with tables extracted as groups.
	 */
	private List<LayoutElement> groupTables(List<LayoutElement> lelements) {
		List<BlockElement> blocks = new ArrayList<BlockElement>();

		for (LayoutElement element : lelements) {
			if (element instanceof BlockElement) {
				blocks.add((BlockElement)element);
			}
		}

		TableDetector detector = new TableDetector(blocks);
		List<LayoutElement> elements = new ArrayList<LayoutElement>();

		List<Collection<Section>> groups = detector.getGroups();

		List<Section> allGroups = new ArrayList<Section>();
		for (Collection<Section> group : groups) {
			allGroups.addAll(group);
		}

		List<LayoutElement> result = new ArrayList<LayoutElement>();
		Set<LayoutElement> unassigned = detector.getUnassigned();

		// A copy is passed because assignFloats sorts the list it receives.
		assignFloats(new ArrayList<Section>(allGroups), lelements, result);

		// Result order is: transformable elements and uncontained text from assignFloats, then the
		// detector's unassigned elements, then one Table per non-empty group.
		result.addAll(unassigned);

		for (Collection<Section> group : groups) {
			for (Section section : group) {
				// Each section's items get the same first-pass rules as loose page text.
				ItemList ilist = new ItemList(section.getItems());
				ilist.applyRule(new BlockMerger());
				ilist.applyRule(new ElementWrapper());
				ilist.applyRule(new ItemMerger());
				ilist.applyRule(new FloatWrapRule());
				section.setItems(ilist.getItems());
			}

			// A Table needs at least one section to have bands, so empty groups add nothing.
			if (!group.isEmpty()) {
				elements.add(new Table(group));
			}
		}

		result.addAll(elements);
		return result;
	}

	/**
	 * Assign each text item to the first section whose bounds contain it.
	 * Text items without such a section and transformable elements are
	 * added to the unassigned list.
	 * 
	 * @param groups A list of sections.
	 * @param elements A list of elements.
	 * @param unassigned The list receiving the elements not assigned to a section.
	 */
	private void assignFloats(List<Section> groups, List<LayoutElement> elements, List<LayoutElement> unassigned) {
		// This is a top-down sweep with larger y first. Sections are sorted by top edge and text
		// items by top edge, both descending.
		groups.sort(new Comparator<Section>() {
			public int compare(Section a, Section b) {
				return Double.compare(b.getBounds().getMaxY(), a.getBounds().getMaxY());
			}
		});

		List<TextItem> textElements = new ArrayList<TextItem>();
		for (LayoutElement element : elements) {
			if (element instanceof TextItem) {
				textElements.add((TextItem)element);
			} else if (element instanceof TransformableElement) {
				unassigned.add(element);
			}
		}

		textElements.sort(new Comparator<TextItem>() {
			public int compare(TextItem a, TextItem b) {
				return Double.compare(b.getBounds().getMaxY(), a.getBounds().getMaxY());
			}
		});

		// The queue head is the open section with the highest bottom edge.
		Queue<Section> queue = new PriorityQueue<Section>(
			10,
			new Comparator<Section>() {
				public int compare(Section a, Section b) {
					return Double.compare(b.getBounds().getMinY(), a.getBounds().getMinY());
				}
			}
		);

		ListIterator<Section> iter = groups.listIterator();
		for (TextItem item : textElements) {
			double y = item.getBounds().getMaxY();

			// Each section whose top is at or above the item's top is opened once.
			while (iter.hasNext()) {
				Section group = iter.next();
				if (group.getBounds().getMaxY() >= y)
					queue.add(group);
				else {
					// The section below this item is stepped back over so a lower item can open
					// it. Example: a section with top 400 is skipped for an item at 500 and opened
					// for an item at 380.
					iter.previous();
					break;
				}
			}

			// A section whose bottom is above this item's top cannot contain it or any later,
			// lower item.
			while ((queue.size() > 0) && (queue.peek().getBounds().getMinY() > y)) {
				queue.remove();
			}

			boolean found = false;
			// An item goes to at most one section, and only if that section's bounds fully contain
			// it.
			for (Section group : queue) {
				if (group.getBounds().contains(item.getBounds())) {
					group.addFloat(item);
					found = true;
					break;
				}
			}

			if (!found) {
				unassigned.add(item);
			}
		}
	}

	@Override
	public List<PageContent> getPages() {
		// Consecutive page views with the same format share one PageContent. A PageBreak goes
		// before every view's elements except the first. An empty document gives an empty list.
		List<PageContent> pages = new ArrayList<PageContent>();

		PageContent page = null;
		boolean first = true;
		List<LayoutElement> elements = new ArrayList<LayoutElement>();

		for (PageView view : this.pages) {
			PageInfo info = view.getPageInfo();

			if (page != null) {
				if (!sameFormat(page.getInfo(), info)) {
					pages.add(page);
					page = new SimplePageContent();
					page.setInfo(info);
				}
			}
			else {
				page = new SimplePageContent();
				page.setInfo(info);
			}

			if (first) {
				elements.addAll(view.getElements());
				first = false;
			} else {
				elements.clear();
				elements.add(new PageBreak());
				elements.addAll(view.getElements());
			}

			boolean inComposite = false;

			for (LayoutElement element: elements) {
				// A composite group gets its own page info from the view's rect. If that differs
				// from the view's format, the current page is closed in Continuous mode and a new
				// one is started.
				if (element instanceof CompositeGroup) {
					CompositeGroup comp = (CompositeGroup)element;
					PageInfo pageInfo = comp.pageInfoFor(info.getRect());
					// The size is cloned so the new info does not share the view's mutable
					// Dimension.
					pageInfo.setSize((Dimension)info.getSize().clone());

					if (!sameFormat(info, pageInfo)) {
						if (page != null) {
							page.getInfo().setMode(PageInfo.ViewMode.Continuous);
							pages.add(page);
						}
						page = new SimplePageContent();
						page.setInfo(pageInfo);
					}

					inComposite = true;
				} else if (inComposite) {
					page.getInfo().setMode(PageInfo.ViewMode.Continuous);
					pages.add(page);
					page = new SimplePageContent();
					page.setInfo(view.getPageInfo());
					inComposite = false;
				}

				page.addElement(element);
			}
		}

		if (page != null) {
			pages.add(page);
		}

		return pages;
	}

	/**
	 * Determine whether two PageInfos represent pages of the same
	 * format and layout.
	 * 
	 * @param a The first page info.
	 * @param b The second page info.
	 * @return True if the two page infos represent regions of the same
	 * size, boundary and layouts, and false otherwise.
	 */
	private boolean sameFormat(PageInfo a, PageInfo b) {
		// Formats match only if size, rect, region count and each region's start and end agree in
		// order.
		if (!a.getSize().equals(b.getSize()) ||
			!a.getRect().equals(b.getRect())) {
			return false;
		}

		List<PageInfo.Region2> aregions = a.getRegions();
		List<PageInfo.Region2> bregions = b.getRegions();
		if (aregions.size() != bregions.size()) {
			return false;
		}

		Iterator<PageInfo.Region2> aiter = aregions.iterator();
		Iterator<PageInfo.Region2> biter = bregions.iterator();

		while (aiter.hasNext()) {
			PageInfo.Region2 ar = aiter.next();
			// Both iterators advance together, which is only valid because the sizes were checked
			// equal above.
			PageInfo.Region2 br = biter.next();

			if (ar.start != br.start ||
				ar.end != br.end) {
				return false;
			}
		}

		return true;
	}
}
