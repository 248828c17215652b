package com.solvalio.document;

import com.solvalio.destinations.GraphicsState;
import com.solvalio.font.FontBase;
import com.solvalio.ocr.layout.items.FormData;
import com.solvalio.ocr.layout.items.ImageData;
import com.solvalio.ocr.layout.items.MarkedItem;
import com.solvalio.ocr.layout.items.PageItem;
import com.solvalio.ocr.layout.items.PathData;
import com.solvalio.ocr.layout.items.TextRun;
import com.solvalio.engine.text.items.MarkedTextItem;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ContentLexer;
import com.solvalio.pdf.content.ContentStreamParser;
import com.solvalio.pdf.content.operators.MarkedContentWithProperties;
import com.solvalio.pdf.content.operators.PdfMarkedContentBegin;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfKeyword;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.render.RenderContext;
import com.solvalio.pdf.resources.PageResources;
import com.solvalio.pdf.text.PageText;
import com.solvalio.render.destinations.DocumentContext;
import com.solvalio.render.ops.FillOperation;
import com.solvalio.render.ops.FormOperation;
import com.solvalio.render.ops.ImageOperation;
import com.solvalio.render.ops.Operation;
import com.solvalio.render.ops.PathPaintOperation;
import com.solvalio.render.ops.ShadingOperation;
import com.solvalio.render.ops.StrokeOperation;

import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

/**
 * The items a page's content draws, in drawing order: the text of each text operator, the
 * filled and stroked paths, the shadings painted by sh, the images and the forms (with the text of their own content), each
 * with its bounds in PDF user space and the marked-content sequences (BMC, BDC) it stands in.
 * The page's content is parsed again for this, so the items follow the current content.
 */
public final class PageItems {

	/**
	 * The operators that show text.
	 */
	public static final java.util.Set<String> TEXT_SHOWING = new java.util.HashSet<String>(java.util.Arrays.asList("Tj", "TJ", "'", "\"")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	/**
	 * The operators that end a path: they paint it, or with n only end it.
	 */
	public static final java.util.Set<String> PATH_PAINTING = new java.util.HashSet<String>(java.util.Arrays.asList("S", "s", "f", "F", "f*", "B", "B*", "b", "b*", "n")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$

	private PageItems() {
	}

	/**
	 * @return the page's items, in drawing order.
	 */
	public static List<PageItem> collect(PdfPage page) throws PDFException {
		// The items are kept while the page's Contents entry is the same object with the same
		// streams, so panels that ask again for each node they paint do not parse the page each time.
		PdfObject raw = page.pageDict.getRaw("Contents"); //$NON-NLS-1$
		List<PdfObject> entries = contentEntries(page);
		synchronized (cache) {
			Object[] entry = cache.get(page);
			if (entry != null && entry[0] == raw && entries.equals(entry[2])) {
				@SuppressWarnings("unchecked")
				List<PageItem> items = (List<PageItem>) ((java.lang.ref.SoftReference<?>) entry[1]).get();
				if (items != null) {
					return items;
				}
			}
		}
		List<PageItem> items = Collections.unmodifiableList(collect(page, page.pageDict.get("Contents"))); //$NON-NLS-1$
		synchronized (cache) {
			cache.put(page, new Object[] { raw, new java.lang.ref.SoftReference<List<PageItem>>(items), entries });
		}
		return items;
	}

	/**
	 * @return the entries of the page's Contents array as stored (an array refilled in place, as
	 *         undo does, is told apart by them); none for a single stream
	 */
	private static List<PdfObject> contentEntries(PdfPage page) throws PDFException {
		List<PdfObject> entries = new ArrayList<PdfObject>();
		PdfObject contents = page.pageDict.get("Contents"); //$NON-NLS-1$
		if (contents instanceof PdfArray) {
			for (int i = 0; i < ((PdfArray) contents).size(); i++) {
				entries.add(((PdfArray) contents).getRaw(i));
			}
		}
		return entries;
	}

	/**
	 * Forgets the items read of the page, after its content changed in place.
	 */
	public static void forget(PdfPage page) {
		synchronized (cache) {
			cache.remove(page);
		}
	}

	/**
	 * The items last read of each page, with the Contents entry they were read from.
	 */
	private static final Map<PdfPage, Object[]> cache = new java.util.WeakHashMap<PdfPage, Object[]>();

	/**
	 * @param contentsObj the content to read with the page's resources: a stream, an array of
	 *            streams, or null
	 * @return the items of the content, in drawing order.
	 */
	public static List<PageItem> collect(PdfPage page, PdfObject contentsObj) throws PDFException {
		MarkingParser parser = new MarkingParser(page.resources, new DocumentContext(page.getDocument().getStructure()));
		Vector<PdfObject> contents = contentStreams(contentsObj);
		if (contents.isEmpty()) {
			return new ArrayList<PageItem>();
		}
		parser.parse(contents, null);

		ItemCollector collector = new ItemCollector(parser);
		// a shading painted outside any clip covers the page
		collector.graphics.setClip(page.getCropBox());
		try {
			collector.replay(parser.getOperations());
		} finally {
			collector.graphics.dispose();
		}
		return collector.items;
	}

	/**
	 * @return the page's text items, in drawing order; form contents included.
	 */
	public static List<com.solvalio.engine.text.items.TextItem> collectText(PdfPage page) throws PDFException {
		List<com.solvalio.engine.text.items.TextItem> text = new ArrayList<com.solvalio.engine.text.items.TextItem>();
		addText(collect(page), text);
		return text;
	}

	/**
	 * @param contentsObj a page's Contents: a stream, an array of streams, or null
	 * @return the streams, in order
	 */
	static Vector<PdfObject> contentStreams(PdfObject contentsObj) throws PDFException {
		Vector<PdfObject> contents = new Vector<PdfObject>();
		if (contentsObj instanceof PdfArray) {
			PdfArray arr = (PdfArray) contentsObj;
			for (int i = 0; i < arr.size(); i++) {
				contents.addElement(arr.get(i));
			}
		} else if (contentsObj instanceof PdfStream) {
			contents.addElement(contentsObj);
		}
		return contents;
	}

	/**
	 * Wraps text operators of the page's content in marked-content sequences: each listed
	 * operator, with its operands, gets the begin operator (such as "/Artifact BMC" or
	 * "/P &lt;&lt;/MCID 0&gt;&gt; BDC") before it and EMC after it. The operators are counted as
	 * getOperatorIndex counts them. The page's content streams are replaced by one new stream.
	 */
	public static void markTextOperators(PdfPage page, java.util.Set<Integer> operators, String begin) throws PDFException {
		if (operators.isEmpty()) {
			return;
		}
		PdfObject contentsObj = page.pageDict.get("Contents"); //$NON-NLS-1$
		Vector<PdfObject> contents = contentStreams(contentsObj);
		byte[] data;
		try {
			data = new com.solvalio.pdf.io.ByteVectorSource(contents).readAllBytes();
		} catch (java.io.IOException e) {
			throw new PDFException("The page content cannot be read: " + e.getMessage()); //$NON-NLS-1$
		}

		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(data.length + 64 * operators.size());
		int[] textOperator = { 0 };
		byte[] open = ("\n" + begin + "\n").getBytes(java.nio.charset.StandardCharsets.ISO_8859_1); //$NON-NLS-1$ //$NON-NLS-2$
		byte[] close = "\nEMC\n".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1); //$NON-NLS-1$
		int rest = ContentLexer.forEachOperator(data, "An inline image of the page content cannot be read.", false, (cmd, operands, start, end) -> { //$NON-NLS-1$
			if (TEXT_SHOWING.contains(cmd) && operators.contains(Integer.valueOf(textOperator[0]))) {
				out.write(open, 0, open.length);
				out.write(data, start, end - start);
				out.write(close, 0, close.length);
			} else {
				out.write(data, start, end - start);
			}
			if (TEXT_SHOWING.contains(cmd))
				textOperator[0]++;
			return true;
		});
		out.write(data, rest, data.length - rest);

		PdfStream stream = new PdfStream();
		stream.setDeflatedData(out.toByteArray());
		page.pageDict.putIndirect("Contents", stream); //$NON-NLS-1$
		synchronized (cache) {
			cache.remove(page);
		}
		page.invalidateRenderCache();
	}

	private static void addText(List<PageItem> items, List<com.solvalio.engine.text.items.TextItem> text) {
		for (PageItem item : items) {
			if (item instanceof TextRun) {
				text.add(item);
			} else if (item instanceof FormData) {
				addText(((FormData) item).getItems(), text);
			}
		}
	}

	/**
	 * The parser of the page's renderer, noting for each operation the marked-content sequences
	 * open when it is read, and for each image the bounds the current transformation matrix gives
	 * it.
	 */
	private static class MarkingParser extends ContentStreamParser {

		private final LinkedList<PdfMarkedContentBegin> open = new LinkedList<PdfMarkedContentBegin>();
		private final Map<Operation, List<PdfMarkedContentBegin>> marks = new IdentityHashMap<Operation, List<PdfMarkedContentBegin>>();
		private final Map<Operation, Rectangle2D> imageBounds = new IdentityHashMap<Operation, Rectangle2D>();
		private final Map<Operation, Integer> textOperators = new IdentityHashMap<Operation, Integer>();
		private int textOperatorCount;
		private final Map<Operation, Integer> drawOperators = new IdentityHashMap<Operation, Integer>();
		private int doCount;
		private int pathCount;
		private int shCount;
		private final Stack<AffineTransform> ctmStack = new Stack<AffineTransform>();
		private AffineTransform ctm = new AffineTransform();

		MarkingParser(PageResources resources, DocumentContext context) {
			super(resources, context);
		}

		@Override
		protected Operation dispatchOperator(PdfKeyword keyword, Stack stack) throws PDFException {
			String cmd = keyword.getText();
			if ("q".equals(cmd)) { //$NON-NLS-1$
				ctmStack.push(new AffineTransform(ctm));
			} else if ("Q".equals(cmd)) { //$NON-NLS-1$
				if (!ctmStack.isEmpty())
					ctm = ctmStack.pop();
			} else if ("cm".equals(cmd) && stack.size() >= 6) { //$NON-NLS-1$
				double[] m = new double[6];
				for (int i = 0; i < 6; i++) {
					Object o = stack.get(stack.size() - 6 + i);
					m[i] = o instanceof PdfNumber ? ((PdfNumber) o).doubleValue() : 0;
				}
				ctm.concatenate(new AffineTransform(m));
			} else if ("BMC".equals(cmd) && !stack.isEmpty()) { //$NON-NLS-1$
				open.add(new PdfMarkedContentBegin(nameOf(stack.peek())));
			} else if ("BDC".equals(cmd) && stack.size() >= 2) { //$NON-NLS-1$
				PdfObject properties = (PdfObject) stack.peek();
				if (properties instanceof PdfName) {
					PdfObject named = resources.findProperties(((PdfName) properties).getName());
					if (named != null)
						properties = named;
				}
				open.add(new MarkedContentWithProperties(nameOf(stack.get(stack.size() - 2)), properties));
			} else if ("EMC".equals(cmd)) { //$NON-NLS-1$
				if (!open.isEmpty())
					open.removeLast();
			}

			Operation op = super.dispatchOperator(keyword, stack);
			if (TEXT_SHOWING.contains(cmd)) {
				if (op != null)
					textOperators.put(op, Integer.valueOf(textOperatorCount));
				textOperatorCount++;
			} else if ("Do".equals(cmd) || PATH_PAINTING.contains(cmd)) { //$NON-NLS-1$
				if (op != null)
					drawOperators.put(op, Integer.valueOf("Do".equals(cmd) ? doCount : pathCount)); //$NON-NLS-1$
				if ("Do".equals(cmd)) //$NON-NLS-1$
					doCount++;
				else
					pathCount++;
			} else if ("sh".equals(cmd)) { //$NON-NLS-1$
				if (op != null)
					drawOperators.put(op, Integer.valueOf(shCount));
				shCount++;
			}
			if (op != null) {
				if (!open.isEmpty())
					marks.put(op, new ArrayList<PdfMarkedContentBegin>(open));
				if (op instanceof ImageOperation)
					imageBounds.put(op, ctm.createTransformedShape(new Rectangle2D.Double(0, 0, 1, 1)).getBounds2D());
			}
			return op;
		}

		private static String nameOf(Object o) {
			return o instanceof PdfName ? ((PdfName) o).getName() : String.valueOf(o);
		}

		int textOperatorOf(Operation op) {
			Integer n = textOperators.get(op);
			return n == null ? -1 : n.intValue();
		}

		int drawOperatorOf(Operation op) {
			Integer n = drawOperators.get(op);
			return n == null ? -1 : n.intValue();
		}

		List<PdfMarkedContentBegin> marksOf(Operation op) {
			List<PdfMarkedContentBegin> list = marks.get(op);
			return list == null ? Collections.<PdfMarkedContentBegin> emptyList() : list;
		}
	}

	/**
	 * Replays the operations on a context that draws nothing of note and turns what they show
	 * into items.
	 */
	private static class ItemCollector extends RenderContext {

		private final MarkingParser parser;
		private final List<PageItem> items = new ArrayList<PageItem>();
		private Operation current;
		private Form form;

		ItemCollector(MarkingParser parser) {
			super(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB));
			this.parser = parser;
		}

		void replay(Vector operations) {
			for (int i = 0; i < operations.size(); i++) {
				Object o = operations.get(i);
				if (!(o instanceof Operation))
					continue;
				current = (Operation) o;
				if (current instanceof FormOperation) {
					form = new Form(parser.marksOf(current));
					current.render(this);
					if (form.bounds != null)
						items.add(form);
					form = null;
				} else if (current instanceof ImageOperation) {
					Rectangle2D bounds = parser.imageBounds.get(current);
					if (bounds != null)
						items.add(new Image(bounds, parser.marksOf(current), parser.drawOperatorOf(current)));
				} else {
					current.render(this);
				}
			}
			current = null;
		}

		private void add(Item item) {
			if (form != null) {
				form.items.add(item);
				form.bounds = form.bounds == null ? (Rectangle2D) item.bounds.clone() : form.bounds.createUnion(item.bounds);
			} else {
				items.add(item);
			}
		}

		@Override
		public void shownText(FontBase font, char[] codes, GraphicsState state, AffineTransform textToPage) {
			AffineTransform at = new AffineTransform(textToPage);
			at.scale(font.getSize(), font.getSize());
			com.solvalio.pdf.text.TextRun run = font.getTextRun(codes, state);
			PageText pageText = new PageText();
			pageText.add(run, at);
			// The run's bounds have y growing downward from the baseline (the top at -ascent);
			// the text space y grows upward, so they are mirrored about the baseline.
			Rectangle2D down = run.getBounds();
			Rectangle2D runBounds = new Rectangle2D.Double(down.getX(), -(down.getY() + down.getHeight()), down.getWidth(), down.getHeight());
			Rectangle2D bounds = at.createTransformedShape(runBounds).getBounds2D();
			java.awt.Paint paint = getFillPaint();
			Text text = new Text(pageText.getText(), bounds, form != null ? form.marks : parser.marksOf(current),
					form != null ? -1 : parser.textOperatorOf(current));
			text.color = paint instanceof java.awt.Color ? (java.awt.Color) paint : java.awt.Color.black;
			text.runBounds = runBounds;
			text.textToUser = at;
			add(text);
		}

		@Override
		public void fill(Shape shape) {
			if (form == null && shape != null && current instanceof ShadingOperation)
				add(new Shading(shape.getBounds2D(), parser.marksOf(current), parser.drawOperatorOf(current)));
			else
				notePath(shape);
		}

		@Override
		public void stroke(Shape shape, Stroke pen) {
			notePath(shape);
		}

		private void notePath(Shape shape) {
			if (form == null && shape != null
					&& (current instanceof PathPaintOperation || current instanceof FillOperation || current instanceof StrokeOperation)) {
				add(new Path(shape.getBounds2D(), parser.marksOf(current), parser.drawOperatorOf(current)));
			}
		}
	}

	/**
	 * An item with its bounds and marked-content sequences.
	 */
	public static abstract class Item implements MarkedItem, MarkedTextItem, com.solvalio.ocr.edit.content.ContentObject {

		final Rectangle2D bounds;
		final List<PdfMarkedContentBegin> marks;
		private final List<com.solvalio.ocr.edit.content.ItemChangeListener> listeners = new ArrayList<com.solvalio.ocr.edit.content.ItemChangeListener>(1);

		Item(Rectangle2D bounds, List<PdfMarkedContentBegin> marks) {
			this.bounds = bounds;
			this.marks = marks;
		}

		public Rectangle2D getBounds() {
			return bounds;
		}

		public Rectangle2D getBoundingBox() {
			return bounds;
		}

		public List<PdfMarkedContentBegin> getMarkedContent() {
			return marks;
		}

		public List<PdfMarkedContentBegin> getMarkedContents() {
			return marks;
		}

		/**
		 * A listener added twice is kept once.
		 */
		public void addItemListener(com.solvalio.ocr.edit.content.ItemChangeListener listener) {
			if (listener != null && !listeners.contains(listener))
				listeners.add(listener);
		}

		/**
		 * Tells the listeners that the item changed.
		 */
		public void fireItemChanged(boolean newInsert) {
			for (com.solvalio.ocr.edit.content.ItemChangeListener l : new ArrayList<com.solvalio.ocr.edit.content.ItemChangeListener>(listeners))
				l.itemChanged(this, newInsert);
		}
	}

	/**
	 * The text one text operator shows.
	 */
	public static class Text extends Item implements TextRun, com.solvalio.core.page.content.TextRun, com.solvalio.ocr.edit.content.TextRun, com.solvalio.pdf.content.text.TextItem {

		private final String text;
		private final int operator;
		private java.awt.Color color = java.awt.Color.black;
		private Rectangle2D runBounds;
		private AffineTransform textToUser = new AffineTransform();

		Text(String text, Rectangle2D bounds, List<PdfMarkedContentBegin> marks, int operator) {
			super(bounds, marks);
			this.text = text;
			this.operator = operator;
		}

		public String getText() {
			return text;
		}

		/**
		 * @return the fill color the text is shown with; black for a paint that is not a color.
		 */
		public java.awt.Color getColor() {
			return color;
		}

		/**
		 * @return the transform from the text's own space (the run at size 1 from its start) to
		 *         PDF user space.
		 */
		public AffineTransform getTextTransform() {
			return new AffineTransform(textToUser);
		}

		/**
		 * The area of the characters from start to end (exclusive) in PDF user space. The run's
		 * width is shared evenly by its characters.
		 */
		public Shape getCharShape(int start, int end) {
			int n = Math.max(1, text.length());
			start = Math.max(0, Math.min(start, n));
			end = Math.max(start, Math.min(end, n));
			Rectangle2D rb = runBounds != null ? runBounds : new Rectangle2D.Double();
			double w = rb.getWidth() / n;
			Rectangle2D part = new Rectangle2D.Double(rb.getX() + w * start, rb.getY(), w * (end - start), rb.getHeight());
			return textToUser.createTransformedShape(part);
		}

		/**
		 * @return the place of the text operator (Tj, TJ, ' or ") that shows this text among the
		 *         text operators of the page's content, counted from 0; -1 for the text of a form.
		 */
		public int getOperatorIndex() {
			return operator;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	/**
	 * An item painted by one operator of the page's content: a path, a shading or an image.
	 */
	public static abstract class Painted extends Item {

		private final int operator;

		Painted(Rectangle2D bounds, List<PdfMarkedContentBegin> marks, int operator) {
			super(bounds, marks);
			this.operator = operator;
		}

		/**
		 * @return the place of the operator that paints the item among those of its kind in the
		 *         page's content (the path painting operators, see PATH_PAINTING; sh for a
		 *         shading; Do for an image), counted from 0; -1 for an inline image.
		 */
		public int getOperatorIndex() {
			return operator;
		}
	}

	/**
	 * A filled or stroked path.
	 */
	public static class Path extends Painted implements PathData, com.solvalio.core.page.content.PathData, com.solvalio.ocr.edit.content.PathData {

		Path(Rectangle2D bounds, List<PdfMarkedContentBegin> marks, int operator) {
			super(bounds, marks, operator);
		}

		@Override
		public String toString() {
			return "Path"; //$NON-NLS-1$
		}
	}

	/**
	 * A shading painted by sh; its bounds are those of the area it paints: the current clip, cut
	 * to the shading's BBox where it has one.
	 */
	public static class Shading extends Painted implements com.solvalio.ocr.edit.content.ShadingData {

		Shading(Rectangle2D bounds, List<PdfMarkedContentBegin> marks, int operator) {
			super(bounds, marks, operator);
		}

		@Override
		public String toString() {
			return "Shading"; //$NON-NLS-1$
		}
	}

	/**
	 * An image.
	 */
	public static class Image extends Painted implements ImageData, com.solvalio.core.page.content.ImageData, com.solvalio.ocr.edit.content.ImageData {

		Image(Rectangle2D bounds, List<PdfMarkedContentBegin> marks, int operator) {
			super(bounds, marks, operator);
		}

		@Override
		public String toString() {
			return "Image"; //$NON-NLS-1$
		}
	}

	/**
	 * A form XObject with the text of its content; its bounds are those of that text.
	 */
	public static class Form extends Item implements FormData, com.solvalio.ocr.edit.content.FormData {

		private final List<PageItem> items = new ArrayList<PageItem>();
		private Rectangle2D bounds;

		Form(List<PdfMarkedContentBegin> marks) {
			super(null, marks);
		}

		@Override
		public Rectangle2D getBounds() {
			return bounds;
		}

		@Override
		public Rectangle2D getBoundingBox() {
			return bounds;
		}

		public List<PageItem> getItems() {
			return items;
		}

		public List<?> getChildren() {
			return items;
		}

		@Override
		public String toString() {
			return "Form"; //$NON-NLS-1$
		}
	}
}
