package com.solvalio.pdf.paint.ops;

import com.solvalio.render.ops.RestoreStateOperation;

/**
 * Goes back to the drawing state saved before an appearance was drawn.
 */
public class RestoreStateOp extends RestoreStateOperation {
}
