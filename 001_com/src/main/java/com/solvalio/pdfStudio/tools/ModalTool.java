package com.solvalio.pdfStudio.tools;

import com.solvalio.pdf.ui.AnnotationTool;

/**
 * A tool that holds the window until it is finished or cancelled: while it is active, other tool
 * commands only cancel it.
 */
public interface ModalTool extends AnnotationTool {
}
