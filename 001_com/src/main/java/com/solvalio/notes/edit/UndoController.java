package com.solvalio.notes.edit;

/**
 * The undo controller under the name the form dialogs import.
 */
public class UndoController extends com.solvalio.notes.ui.UndoController {
}
