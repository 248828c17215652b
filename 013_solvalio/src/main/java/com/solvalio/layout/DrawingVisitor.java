/*
 * Turns visited text elements into drawing work on one RenderQueue, which every visit shares. Text
 * runs are queued at their own position and size, and rendered boxes render themselves into the
 * queue.
 */
package com.solvalio.layout;

import com.solvalio.layout.box.content.FrameBox;
import com.solvalio.layout.box.content.GridBox;
import com.solvalio.layout.box.content.TextRun;
import com.solvalio.bb.layout.TextWrapperBox;
import com.solvalio.bb.layout3.LineBox;
import com.solvalio.layout.box.RenderedBox;
import com.solvalio.text.TextVisitor;

/** Queues each text run at its position in the target queue
 * and lets rendered boxes render into the same queue.
 */
public class DrawingVisitor implements TextVisitor {
    private RenderQueue target;

    public DrawingVisitor(RenderQueue target) {
        this.target = target;
    }

    @Override
    public void visit(TextRun element) {
        // Coordinates and size are read from the run itself, so the run must already be laid out
        // before it is visited.
        element.queue(target, element.getX(), element.getY(), element.getWidth(), element.getHeight());
    }

    @Override
    public void visit(RenderedBox element) {
        element.render(this.target);
    }

    /**
     * Grid, text-wrapper, frame and line boxes add nothing to the queue in this visitor.
     */
    @Override
    public void visit(GridBox element) {
    }

    @Override
    public void visit(TextWrapperBox element) {
    }

    @Override
    public void visit(FrameBox element) {
    }

    @Override
    public void visit(LineBox element) {
    }
}
