package com.solvalio.pdf.render.ops;

/**
 * The operation closing a marked-content sequence (EMC).
 */
public interface EndMarkedContentOp extends ContentOp {
}
