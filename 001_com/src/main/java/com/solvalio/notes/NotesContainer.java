package com.solvalio.notes;

import javax.swing.JPanel;

/**
 * A viewer window with a panel that takes extra controls (such as the read-aloud bar) under its
 * pages.
 */
public interface NotesContainer {

	JPanel getContainer();
}
