package com.solvalio.pdf.paint.ops;

import com.solvalio.render.ops.SaveStateOperation;

/**
 * Saves the drawing state before an appearance is drawn.
 */
public class SaveStateOp extends SaveStateOperation {
}
