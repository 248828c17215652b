package com.solvalio.pdf.ui;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import com.solvalio.viewer.toolbar.Viewer;

/**
 * A tool that works on the pages of a viewer: the page view hands it the mouse and key events of
 * the pages and lets it paint over them while it is active.
 */
public interface AnnotationTool {

	/**
	 * Makes this the tool of the page view; the viewer's selection is cleared first.
	 */
	void activate(Viewer viewer, PageView pageView);

	void deactivate();

	boolean isEditing();

	/**
	 * True when the point, in page view coordinates, is on a page the tool can work on.
	 */
	boolean handlesPoint(int x, int y);

	/**
	 * True when the tool leaves the page objects selectable while it is active.
	 */
	default boolean isSelectable() {
		return true;
	}

	/**
	 * Stops the tool without finishing its work.
	 */
	default void cancel() {
		deactivate();
	}

	/**
	 * Keeps what the tool has made so far; a tool that edits nothing has nothing to keep.
	 */
	default void commitEdit() {
	}

	default void paint(Graphics2D g) {
	}

	default void mousePressed(MouseEvent e) {
	}

	default void mouseReleased(MouseEvent e) {
	}

	default void mouseClicked(MouseEvent e) {
	}

	default void mouseEntered(MouseEvent e) {
	}

	default void mouseExited(MouseEvent e) {
	}

	default void mouseMoved(MouseEvent e) {
	}

	default void mouseDragged(MouseEvent e) {
	}

	default void keyPressed(KeyEvent e) {
	}

	default void keyReleased(KeyEvent e) {
	}
}
