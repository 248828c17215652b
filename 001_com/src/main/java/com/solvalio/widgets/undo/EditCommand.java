package com.solvalio.widgets.undo;

import com.solvalio.viewer.undo.UndoAction;

/**
 * One change made by a tree or panel command; it can be taken back and made again.
 */
public abstract class EditCommand extends UndoAction {
}
