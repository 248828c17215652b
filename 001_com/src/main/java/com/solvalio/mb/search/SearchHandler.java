package com.solvalio.mb.search;

import com.solvalio.viewer.events.ViewerListener;
import com.solvalio.pdf.IDocumentListener;

import java.awt.event.ActionListener;
import java.awt.event.KeyListener;

import javax.swing.JTextField;
import javax.swing.event.DocumentListener;

/**
 * Interface to a PDF search implementation.
 *
 */

public interface SearchHandler extends ActionListener, DocumentListener, KeyListener, ViewerListener, IDocumentListener {

    /**
     * Because this interface extends action, document, key and document-event listener types, one
     * implementation receives all those callbacks.
     */
    void installKeyBindings();

    /**
     * Start a search.
     */

    public void open();

    /**
     * Close the search toolbar
     */
    void close();

    JTextField getSearchField();

}
