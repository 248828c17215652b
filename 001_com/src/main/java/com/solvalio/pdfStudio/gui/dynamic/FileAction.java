/*
 * Callback contract for opening a file with the given document actions and password source; any
 * failure may be thrown to the caller.
 */
package com.solvalio.pdfStudio.gui.dynamic;

import com.solvalio.pdf.IPassword;
import com.solvalio.pdfStudio.gui.DocumentActions;

import java.io.File;

@FunctionalInterface
public interface FileAction {

    void open(File file, DocumentActions actions, IPassword ipwd) throws Exception;
}
