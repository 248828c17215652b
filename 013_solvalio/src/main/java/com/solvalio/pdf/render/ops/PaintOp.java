package com.solvalio.pdf.render.ops;

import com.solvalio.render.ops.Operation;

/**
 * An operation of a page's editable content list: kept in order in the list and drawn in order
 * on a render context.
 */
public abstract class PaintOp extends Operation {
}
