package com.solvalio.eb.colorremap;

import com.solvalio.contentedit.ops.FormOp;
import com.solvalio.contentedit.ops.ImageOp;
import com.solvalio.contentedit.ops.LicenseManager;
import com.solvalio.contentedit.ops.ShadingOp;
import com.solvalio.contentedit.ops.TextOp;
import com.solvalio.pdf.PDFException;

/**
 * Callbacks for each kind of content op. An implementation decides whether and how each op's
 * colours change, and may replace the op in its output.
 */
public interface ColorOpVisitor {
    /**
     * Visit a text op, applying any necessary transforms to its colors.
     * 
     * @param text
     *            the op to check
     */
    void visitText(TextOp text) throws PDFException;

    /**
     * Visit an image op and re-map its color space.
     * 
     * @param image
     *            the op to look at
     */
    void visitImage(ImageOp image) throws PDFException;

    /**
     * Visit this vector graphic, changing the color of anything within it.
     * 
     * @param vector
     *            the op to look at.
     */
    void visitVector(LicenseManager vector) throws PDFException;

    /**
     * Visit this form, recursively applying any necessary transforms to colors.
     * 
     * @param form
     *            the form xobj to modify.
     */
    void visitForm(FormOp form) throws PDFException;

    /**
     * Visit a shading op.
     * 
     * @param region
     *            the op to apply.
     */
    void visitShading(ShadingOp region) throws PDFException;
}
