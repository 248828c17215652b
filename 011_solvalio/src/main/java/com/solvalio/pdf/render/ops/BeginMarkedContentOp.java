package com.solvalio.pdf.render.ops;

/**
 * The operation opening a marked-content sequence (BMC).
 */
public interface BeginMarkedContentOp extends ContentOp {
}
