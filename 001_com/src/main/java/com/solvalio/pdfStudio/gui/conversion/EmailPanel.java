package com.solvalio.pdfStudio.gui.conversion;

/**
 * The e-mail page of the options dialog: the mail client and the PDF options of sent documents.
 */
public class EmailPanel extends EmailOptionsPanel {
}
