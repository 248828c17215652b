/*
 * Lays out a table-like paragraph as a queue of Row frames, one per FrameSpec of the Paragraph2,
 * and hands the rows out as RowBlocks. The constructor builds the slot list, creates the frames
 * with that same list, derives a height budget from the height spec and shrinks the slots
 * proportionally when their total exceeds it. layoutNext continues the current frame and moves on
 * to later frames while height remains, keeping its state between calls so that the paragraph can
 * span several pages.
 */
package com.solvalio.layout2;

import com.solvalio.layout.measure.AutoWidth;
import com.solvalio.layout.measure.FixedWidth;
import com.solvalio.layout.measure.NilWidth;
import com.solvalio.layout.measure.PercentWidth;
import com.solvalio.layout.measure.WidthSpec;
import com.solvalio.docx.frame.FrameSpec;
import com.solvalio.model.table.Paragraph2;
import com.solvalio.paging.LayoutException;
import com.solvalio.layout.table.CellBuilder;
import com.solvalio.layout.table.LineBox;
import com.solvalio.layout.table.Row;

import java.awt.font.FontRenderContext;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class ParagraphFlow extends Flowable {
    
    private Paragraph2 style;
    private FontRenderContext fontContext;
    private boolean finished;
    /**
     * Set after the first layoutNext attempt: a first null row returns null so the caller can
     * retry, and any later null row throws.
     */
    private boolean firstAttempted;
    
    /**
     * Frame still being laid out; it carries over to the next layoutNext call when it does not
     * finish.
     */
    private Row currentFrame;
    /**
     * The same list object is passed to every Row and RowBlock, so shrinking these slots changes
     * the list that all of them hold.
     */
    private List<Slot> slots = new ArrayList<Slot>();
    private Queue<Row> pendingFrames;
    private float maxHeight;
    private boolean autoHeight;
    private float pageHeight;
    private float topMargin;
    private float bottomMargin;
    private boolean keepTogether;
    /**
     * Last Row built by createFrames; frameAt looks up cells only in it.
     */
    private Row lastFrame;
    /**
     * Largest getStartWidth and getBottom values among the frames, added to maxHeight only for
     * auto height.
     */
    private float topOverhang;
    private float bottomOverhang;

    public ParagraphFlow(FontRenderContext frc, Paragraph2 p, float pageHeight, float topMargin, float bottomMargin) throws LayoutException, com.solvalio.paging.text.TextLayoutException {
        
        if (frc == null || p == null) {
            throw new IllegalArgumentException("null params not allowed");
        }
        
        this.fontContext = frc;
        this.style = p;
        
        this.pageHeight = pageHeight;
        this.topMargin = topMargin;
        this.bottomMargin = bottomMargin;
        
        int num = 0;
        // One Slot per listed height, numbered in list order from 0.
        for (Float h: p.getSlotHeights()) {
            this.slots.add(new Slot(h, num++));
        }
        
        this.keepTogether = p.isKeepTogether();
        
        // determine the size we are allowed to take up
        WidthSpec widthSpec = p.getHeightSpec();
        // Example with page height 800 and margins 50 and 50: auto height gives 700, and a 25
        // percent spec gives 0.25 * 700 = 175. Any other spec leaves autoHeight false and
        // maxHeight 0.
        if (widthSpec instanceof NilWidth || widthSpec instanceof AutoWidth) {
            // take up whole page
            this.autoHeight = true;
            this.maxHeight = this.pageHeight - this.topMargin - this.bottomMargin;
        } else if (widthSpec instanceof FixedWidth) {
            // fixed height
            this.autoHeight = false;
            this.maxHeight = ((FixedWidth)widthSpec).getPoints();
        } else if (widthSpec instanceof PercentWidth) {
            // percentage of the page's content height
            this.autoHeight = false;
            float contentHeight = this.pageHeight - this.topMargin - this.bottomMargin;
            this.maxHeight = ((PercentWidth)widthSpec).getPercent() / 100f * contentHeight;
        }

        // Slots must already be filled here, because each Row is constructed with the slot list.
        this.pendingFrames = this.createFrames();
        
        if (this.autoHeight) {
            // adjust max height to accommodate height changes to top and bottom row frames
            for (Row frame: this.pendingFrames) {
                this.topOverhang = Math.max(this.topOverhang, frame.getStartWidth());
                this.bottomOverhang = Math.max(this.bottomOverhang, frame.getBottom());
            }
            this.maxHeight += this.topOverhang + this.bottomOverhang;
        }
        
        if (this.getContentHeight() > this.maxHeight) {
            // try to shrink the slots to fit in maxHeight
            this.shrinkSlots(this.maxHeight);
        }
    }
    
    
    /**
     * Sum of the current slot heights; it drops as shrinkSlots reduces them.
     */
    public float getContentHeight() {
        float h = 0f;
        for (Slot slot: slots) {
            h += slot.height;
        }
        return h;
    }
    
    /**
     * Shrinks slots in rounds until the total fits maxHeight or no slot can shrink. Each round
     * takes every slot above its minimum, works out what fraction of their combined height must
     * go, caps it so that no slot passes its minimum, and cuts each candidate by that same
     * fraction. Example: slots 60 and 40 with a budget of 80 need 20 of 100, so each loses 20
     * percent, giving 48 and 32.
     */
    private void shrinkSlots(float maxHeight) {
        float contentHeight = getContentHeight();
        if(contentHeight <= maxHeight) {
            // we have no need to shrink
            return;
        }
        
        float targetShrink = contentHeight - maxHeight;
        List<Slot> candidates = new ArrayList<ParagraphFlow.Slot>(slots.size());
        
        // The small tolerance ends the loop once float rounding leaves only a negligible overflow.
        while (targetShrink > 0.0001) {
            // we have overflow, try shrinking slots
            float maxSlotShrink = 1;
            float heightToShrink = 0;
            for (Slot slot: slots) {
                float shrinkable = slot.height - slot.minHeight;
                if (shrinkable > 0) {
                    heightToShrink += slot.height;
                    candidates.add(slot);
                    // The smallest shrinkable fraction caps this round's cut; with the default
                    // minHeight of 0 it stays 1.
                    maxSlotShrink = Math.min(maxSlotShrink, shrinkable / slot.height);
                }
            }
            
            if (candidates.isEmpty()) {
                // this paragraph can't fit into maxHeight
                return;
            }
            
            float slotShrink = targetShrink / heightToShrink;
            // The overflow is at least the candidates' whole height, so every candidate drops
            // straight to its minimum, even if the total still does not fit.
            if (slotShrink >= 1) {
                // all slots can shrink freely
                for (Slot slot: candidates) {
                    slot.height = slot.minHeight;
                }
                return;
            }
            
            maxSlotShrink = Math.min(maxSlotShrink, slotShrink);
            for (Slot slot: candidates) {
                float shrink = slot.height * maxSlotShrink;
                slot.height -= shrink;
                targetShrink -= shrink;
            }
            
            // Candidates are rebuilt each round because slots that reached their minimum drop out.
            candidates.clear();
        }
    }


    public boolean isAutoHeight() {
        return autoHeight;
    }


    public float getMaxHeight() {
        return maxHeight;
    }


    public float getPageHeight() {
        return pageHeight;
    }


    public float getTopMargin() {
        return topMargin;
    }


    public float getBottomMargin() {
        return bottomMargin;
    }

    /**
     * Changes only the budget; refit applies it to the slots.
     */
    public void setMaxHeight(float maxHeight) {
        this.maxHeight = maxHeight;
    }
    
    public FontRenderContext getFontContext() {
        return this.fontContext;
    }
    
    /**
     * Returns the live list, so changes made by callers affect later layout.
     */
    public List<Slot> getSlots() {
        return this.slots;
    }

    /**
     * Returns the next group of rows that fits maxHeight, or null when the flow is finished or the
     * paragraph's first row does not fit on the first try. The current frame lays out first; while
     * it reports finished, the next pending frame continues with the remaining height and gets the
     * previous row.
     */
    public RowBlock layoutNext(float maxWidth, float maxHeight) throws LayoutException, com.solvalio.paging.text.TextLayoutException {
        if (this.finished) {
            // nothing left
            return null;
        }
        
        List<LineBox> rows = new ArrayList<LineBox>();
        if (this.currentFrame == null) {
            if (this.pendingFrames.isEmpty()) {
                // no frames at all...
                this.finished = true;
                return null;
            }
            
            this.currentFrame = this.pendingFrames.poll();
        }
        
        LineBox row = this.currentFrame.layout(maxWidth, maxHeight, null);
        if (row == null) {
            // layout of first line can't be null
            if (this.firstAttempted) {
                throw new LayoutException("Could not fit first row in given bounds.");
            } else {
                this.firstAttempted = true;
                return null;
            }
        }
        
        this.firstAttempted = true;
        rows.add(row);
        
        // Remaining height for later frames, e.g. 500 - 40 = 460 after a 40-high row.
        float currHeight = maxHeight - row.getHeight();
        
        while (this.currentFrame.isFinished() && !this.pendingFrames.isEmpty()) {
            // frame is finished, grab next frame
            this.currentFrame = this.pendingFrames.poll();
            // A null row is skipped, but it is still passed on as the previous row to the next
            // frame.
            row = this.currentFrame.layout(maxWidth, currHeight, row);
            if (row != null) {
                rows.add(row);
                currHeight -= row.getHeight();
            }
        }
        
        // A frame left unfinished stays current, so the next call resumes it.
        if (this.currentFrame.isFinished()) {
            this.finished = true;
        }
        
        if (rows.isEmpty()) {
            return null;
        } else {
            // fix last row height
            rows.get(rows.size() - 1).resetHeight();
            return new RowBlock(rows, this.style, this.slots, this);
        }
    }
    
    /**
     * Builds one Row per FrameSpec, numbered from 0, each sharing this flow's font context, style
     * and slot list; lastFrame ends as the final Row, or null when there are no specs.
     */
    private Queue<Row> createFrames() throws LayoutException, com.solvalio.paging.text.TextLayoutException {
        Queue<Row> frames = new LinkedList<Row>();
        
        this.lastFrame = null;
        int rowNo = 0;
        for (FrameSpec spec: this.style.getFrames()) {
            this.lastFrame = new Row(this.fontContext, spec, this.style, this.slots, this, rowNo++);
            frames.add(lastFrame);
        }
        
        return frames;
    }
    
    /**
     * Looks up a cell by position in the last frame only and hides cells that are not locked.
     */
    public CellBuilder frameAt(int pos) {
        CellBuilder cell = this.lastFrame.cellAt(pos);
        if (cell != null && cell.isLocked()) {
            // only return locked cells
            return cell;
        } else {
            return null;
        }
    }
    
    
    @Override
    public Block layout(float w, float h) throws LayoutException, com.solvalio.paging.text.TextLayoutException {
        return this.layoutNext(w, h);
    }


    @Override
    public boolean isComplete() {
        return this.finished;
    }
    
    /**
     * Shrinking never grows slots back, so raising maxHeight after a shrink leaves them at their
     * reduced heights.
     */
    public void refit() {
        if (this.autoHeight) {
            // if we are auto height, don't adjust anything
            return;
        } else {
            // shrink the slots to fit in maxHeight
            this.shrinkSlots(this.maxHeight);
        }
    }
    
    public boolean isKeepTogether() {
        return keepTogether;
    }
    
    /**
     * Mutable height for one slot; minHeight starts at 0, so shrinking can take a slot down to
     * nothing unless a caller raises it.
     */
    public static class Slot {
        
        public int index;
        public float minHeight;
        public float height;
        
        public Slot(float h, int index) {
            this.index = index;
            this.minHeight = 0f;
            this.height = h;
        }
    }

    @Override
    public float getPreferredWidth() throws LayoutException {
        return 0;
    }


    @Override
    public float gapAfter(Flowable prev) {
        // The first flow gets no gap; otherwise the previous flow decides through
        // gapAfterParagraph, where a text flow gives its space-after and a paragraph gives 0.
        if (prev == null) {
            return 0;
        } else {
            return prev.gapAfterParagraph(this);
        }
    }


    @Override
    public float gapAfterText(TextFlow curr) {
        // Text that follows a paragraph is separated by the text's own getLineSpacing value.
        return curr.getLineSpacing();
    }


    @Override
    public float gapAfterParagraph(ParagraphFlow curr) {
        return 0;
    }
    
    @Override
    public boolean isBlank() {
        return false;
    }

}
