/*
 * Breaks one paragraph of styled text into LineItems and hands them out as LineBlocks that fit the
 * height offered on each call. The first call builds all lines at once for its width: leading
 * empty-font chunks, an optional numbering line, then the remaining chunks, after which the lines
 * are aligned. Later calls only take lines from the pending list and move lines back so that a
 * single line is not stranded on either side of a break. The class also measures preferred width
 * and works out spacing to neighbouring flows.
 */
package com.solvalio.layout2;

import com.solvalio.docx.layout.Alignment;
import com.solvalio.doc.text.AttributedText;
import com.solvalio.format.content.ChunkSource;
import com.solvalio.doc.text.FontMetrics2;
import com.solvalio.paging.LayoutException;
import com.solvalio.layout.text2.Line;
import com.solvalio.layout.text3.AlignedText;
import com.solvalio.layout.text3.TextRun;

import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TextFlow extends Flowable {
    
    private FontMetrics2 style;
    /**
     * Becomes true after the first block, so only the first LineBlock is flagged as first.
     */
    private boolean started = false;
    private boolean finished;
    /**
     * Holds every line built by the first layout call; later calls consume it from the front, and
     * it is null until that first call.
     */
    private LinkedList<LineItem> pendingItems;
    private FontRenderContext fontContext;
    /**
     * Numbering label run, set only when the paragraph has numbering.
     */
    private AlignedText textSource;

    
    public TextFlow(FontRenderContext frc, FontMetrics2 p) {
        if (frc == null || p == null) {
            throw new IllegalArgumentException("frc nor p can be null");
        }
        this.fontContext = frc;
        this.style = p;
        this.finished = false;
    }
    
    @Override
    public boolean isComplete() {
        return finished;
    }

    public MeasuredBlock layoutNext(float maxWidth, float maxHeight) throws LayoutException, com.solvalio.paging.text.TextLayoutException {
        if (finished) {
            return null;
        } else {
            return nextLine(maxWidth, maxHeight);
        }
    }
    
    /**
     * The first line's left offset is the first-line indent and later lines use getIndentEnd,
     * while getIndentStart is subtracted from every width. Example: maxWidth 400, indent start 15,
     * first-line indent 30 and indent end 10 give widths of 355, then 375.
     */
    private LinkedList<LineItem> buildLineItems(float maxWidth) throws LayoutException, com.solvalio.paging.text.TextLayoutException {
        LineState state = new LineState();
        state.items = new LinkedList<LineItem>();
        state.chunks = new ChunkIterator(this.style.getLines());
        
        // determine right edge
        float right = this.style.getIndentStart();

        // first we need to handle any fixed length chunk at front of paragraph
        state.left = this.style.getFirstLineIndent();
        state.width = maxWidth - (state.left + right);
        // addLineContent leaves state.current on the chunk that fillRemaining continues, or null
        // when nothing is left.
        this.addLineContent(state);

        // layout any left over content
        state.left = this.style.getIndentEnd();
        state.width = maxWidth - (state.left + right);
        this.fillRemaining(state);
        
        // align the lines according to paragraphs settings
        this.alignLine(state.items);
        
        return state.items;
    }
    
    /**
     * Emits one line per leading chunk whose font is empty and stops at the first chunk that is
     * not, leaving it in state.current.
     */
    private void addChunks(LineState state) throws LayoutException, com.solvalio.paging.text.TextLayoutException {
        // we have fixed length chunks coming up, add them as a line item
        state.current = state.chunks.next();
        while(state.current.isEmptyFont()) {
            Line line = state.current.nextLine(state.left, state.width);
            state.items.add(new LineItem(line, state.left, this.style, state.width, this));
            state.current = state.chunks.next();
        }
    }
    
    /**
     * Produces the first line: with numbering, a decorated line that combines the label with the
     * current chunk; otherwise the next chunk's first line.
     */
    private void addLineContent(LineState state) throws LayoutException, com.solvalio.paging.text.TextLayoutException {
        if (this.style.hasNumbering()) {
            // we have fixed length chunks coming up, add them as a line item
            this.addChunks(state);
            
            // lay out the paragraph text as one run and decorate the line
            AttributedText attrString = this.style.getNumberingLabel();
            AttributedCharacterIterator styleIterator = attrString.getText().getIterator();
            // The label is laid out as a single TextRun and wrapped with its own alignment, the
            // current left offset and the paragraph shading.
            TextLayout runLayout = new TextLayout(styleIterator, this.fontContext);
            TextRun run = new TextRun(runLayout, styleIterator, this.fontContext);
            
            this.textSource = new AlignedText(run, attrString.getAlignment(), state.left, this.style.getShading());

            Line line = state.current.buildDecoratedLine(this.textSource, state.left, state.width);
            state.items.add(new LineItem(line, state.left, this.style, state.width, this));
            
        } else {
            // just take next available chunk ignoring any fixed length chunks if exists
            state.current = state.chunks.next();
            Line line = state.current.nextLine(state.left, state.width);
            state.items.add(new LineItem(line, state.left, this.style, state.width, this));
        }

        if (!state.current.hasRemaining()) {
            // get the best fit for rest of the line, might be blank
            state.current = state.chunks.next();
        }
    }
    
    /**
     * Keeps asking the current chunk for lines until the chunks run out; a null line is retried
     * while the builder still reports more segments.
     */
    private void fillRemaining(LineState state) throws LayoutException, com.solvalio.paging.text.TextLayoutException {
        while (state.current != null) {
            Line line = state.current.nextLine(state.left, state.width);
            if (line != null) {
                state.items.add(new LineItem(line, state.left, this.style, state.width, this));
            } else if (!state.current.hasMoreSegments()) {
                // layout returned null and would make no progress, bail out instead of looping
                throw new com.solvalio.layout.text2.LayoutException("Unable to fit any content on current line.");
            }
            
            // A chunk is advanced only once it is exhausted, so one chunk may yield many lines.
            if (!state.current.hasRemaining()) {
                state.current = state.chunks.next();
            }
        }
    }
    
    /**
     * Example with three justified lines: the first two are stretched and the third keeps its left
     * placement; under RIGHT or CENTER all three are moved.
     */
    private void alignLine(LinkedList<LineItem> items) {
        int num = 0;
        for (LineItem line: items) {
            if (num++ < items.size() - 1) {
                // all lines except last are aligned according to alignment
                line.applyAlignment();
            } else {
                // last line is not forced to align
                if (this.style.getAlignment() != Alignment.BOTH) {
                    // but if alignment isn't justifed
                    line.applyAlignment();
                }
            }
        }
    }
    
    private static LineItem takeItemsThatFit(float height, LinkedList<? extends LineItem> source, LinkedList<LineItem> dest) {
        float heightSoFar = 0;
        LineItem last = null;
        
        while (!source.isEmpty()) {
            LineItem item = source.getFirst();
            heightSoFar += item.getHeight();
            if (heightSoFar <= height) {
                // item fits, keep it
                dest.add(item);
                last = item;
                source.removeFirst();
                if (item.isLineBreak()) {
                    break;
                }
            } else {
                // no more items fit this line
                break;
            }
        }
        return last;
    }
    
    /**
     * Example: four lines taken and one pending become three and two. With three lines where two
     * fit, case a leaves one taken and two pending, then case b moves that one as well, so nothing
     * is taken and the whole paragraph waits for the next block.
     */
    private static void rebalanceLines(boolean lastOnPage, LinkedList<LineItem> taken, LinkedList<LineItem> items) {
        // avoid a single line of the paragraph being left on either side of the break
        if (lastOnPage || taken.size() > 2) {
            // case a, push last line to pending
            if (items.size() == 1 && !taken.isEmpty()) {
                items.addFirst(taken.removeLast());
            }
            // case b, a single line left behind goes to pending too
            if (taken.size() == 1 && items.size() > 0) {
                items.addFirst(taken.removeLast());
            }
        }
    }
    
    /**
     * Lines are built only on the first call, so the maxWidth of later calls is ignored.
     */
    private LineBlock nextLine(float maxWidth, float maxHeight) throws LayoutException, com.solvalio.paging.text.TextLayoutException {
        // layout all lines (of any height) in given width
        if (this.pendingItems == null) {
            this.pendingItems = this.buildLineItems(maxWidth);
        }
        
        LinkedList<LineItem> taken = new LinkedList<LineItem>();

        // move items that fit this line from pending to taken
        LineItem last = takeItemsThatFit(maxHeight, this.pendingItems, taken);
        
        // When every line fitted, rebalancing has no effect because nothing is pending.
        if (last == null || last.isLineBreak()) {
            // all items on line, we don't adjust anything
        } else {
            // This caller always passes true, so rebalancing applies whatever the number of taken
            // lines.
            boolean lastOnPage = true;
            rebalanceLines(lastOnPage, taken, pendingItems);
        }
        
        if (pendingItems.isEmpty()) {
            finished = true;
        }
        
        // An empty result, caused by lack of room or by rebalancing, returns null and leaves the
        // lines pending for the next call.
        if (taken.isEmpty()) {
            return null;
        }

        // first is true only for the first non-empty block, and last only when no lines remain.
        LineBlock block = new LineBlock(taken, style, !this.started, this.finished);
        this.started = true;
        return block;
    }

    @Override
    public Block layout(float w, float h) throws LayoutException, com.solvalio.paging.text.TextLayoutException {
        return this.layoutNext(w, h);
    }

    @Override
    public float getPreferredWidth() throws LayoutException, com.solvalio.paging.text.TextLayoutException {
        float firstOffset = this.style.getFirstLineIndent();
        float offset = this.style.getIndentEnd();
        float maxWidth = 0;
        
        List<Line> lines = new ArrayList<Line>();
        ChunkIterator chunks = new ChunkIterator(this.style.getLines());
        lines.addAll(chunks.next().buildLines(firstOffset, offset));
        while (chunks.hasNext()) {
            lines.addAll(chunks.next().buildLines(offset, offset));
        }
        
        Iterator<Line> iterator = lines.iterator();
        if (iterator.hasNext()) {
            maxWidth = iterator.next().getLineOffset() + firstOffset;
        }
        while (iterator.hasNext()) {
            maxWidth = Math.max(iterator.next().getLineOffset() + offset, maxWidth);
        }
        
        return maxWidth;
    }

    /**
     * As the first flow, space-before applies unless the paragraph starts a new page; otherwise
     * the previous flow chooses through gapAfterText.
     */
    @Override
    public float gapAfter(Flowable prev) {
        if (prev == null) {
            if (this.style.isPageBreakBefore()) {
                return 0;
            } else {
                return this.style.getSpaceBefore();
            }
        } else {
            return prev.gapAfterText(this);
        }
    }

    /**
     * Called on the previous text flow with the next one. Example: space-after 6 here and
     * space-before 10 on curr give 10, or 4 with contextual spacing between same-style paragraphs;
     * space-after 10 and space-before 6 give 10, or 0 with contextual spacing.
     */
    @Override
    public float gapAfterText(TextFlow curr) {
        // take the most of line spacing and special paragraph interline spacing
        float lineSpacing = this.style.getSpaceAfter();
        float gap = Math.max(lineSpacing, curr.getLineSpacing());
        String style = curr.getStyleName();
        if (style != null && style.equals(this.style.getStyleId())) {
            // same style on both paragraphs
            if (this.style.isContextualSpacing()) {
                // drop our own spacing between paragraphs of the same style
                gap -= lineSpacing;
            }
        }
        return gap;
    }

    @Override
    public float gapAfterParagraph(ParagraphFlow curr) {
        return this.style.getSpaceAfter();
    }
    
    @Override
    public boolean isBlank() {
        return this.style.isSuppressLineNumbers();
    }
    
    public TextLayout createLayout() {
        return new TextLayout(style.createAttributedText().getIterator(), this.fontContext);
    }
    
    public String getStyleName() {
        return this.style.getStyleId();
    }
    
    /**
     * Returns space-before, which the gap calculations use as the incoming gap.
     */
    public float getLineSpacing() {
        return this.style.getSpaceBefore();
    }
    
    /**
     * Cursor shared by the line-building helpers: the current left offset and width, the chunk
     * source, the chunk being consumed and the lines produced so far.
     */
    private class LineState {
        float left;
        float width;
        ChunkIterator chunks;
        com.solvalio.layout.text2.TextLayoutBuilder current;
        LinkedList<LineItem> items;
    }
    
    /**
     * Look-ahead iterator that creates each chunk's layout builder one step ahead, starting in the
     * constructor, so hasNext is only a null check and next returns null past the end.
     */
    private class ChunkIterator implements Iterator<com.solvalio.layout.text2.TextLayoutBuilder> {
        
        private Iterator<? extends ChunkSource> sources;
        private com.solvalio.layout.text2.TextLayoutBuilder nextChunk;
        
        public ChunkIterator(List<? extends ChunkSource> list) {
            this.sources = list.iterator();
            this.advance();
        }

        private void advance() {
            if (this.sources.hasNext()) {
                this.nextChunk = this.sources.next().createLayout(fontContext, TextFlow.this);
            } else {
                this.nextChunk = null;
            }
        }
        
        @Override
        public boolean hasNext() {
            if(this.nextChunk != null) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public com.solvalio.layout.text2.TextLayoutBuilder next() {
            com.solvalio.layout.text2.TextLayoutBuilder current = this.nextChunk;
            this.advance();
            return current;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
        
    }
}
