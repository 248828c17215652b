package com.solvalio.notes.menu;

import javax.swing.JPopupMenu;

/**
 * The context menu the notes viewer shows for the comments on its pages.
 */
public class NotesPopupMenu extends JPopupMenu {
}
