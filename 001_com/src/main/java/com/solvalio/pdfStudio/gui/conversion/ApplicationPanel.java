package com.solvalio.pdfStudio.gui.conversion;

/**
 * The application page of the options dialog.
 */
public class ApplicationPanel extends ApplicationPreferencesPanel {
}
