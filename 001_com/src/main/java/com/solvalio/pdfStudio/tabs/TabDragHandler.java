package com.solvalio.pdfStudio.tabs;

import java.awt.Component;
import java.awt.Point;
import java.util.List;

/**
 * Callback for forwarding tab drag events and moving tabs between {@link DocumentTabStrip} instances.
 */
public interface TabDragHandler {
	/**
	 * Forwards a drag position for target detection.
	 * @param pt the drag position
	 * @param dragSourceStrip the drag source strip
	 */
	void forwardDrag(Point pt, DocumentTabStrip dragSourceStrip);

	/**
	 * Ends the forwarded drag session.
	 */
	void endForwardDrag();

	/**
	 * Drops the given tabs.
	 */
	void dropTabs(List<Component> movingComponents);

	/**
	 * Moves tabs to the target strip at the insertion point.
	 */
	void moveTabs(List<Component> movingComponents, DocumentTabStrip targetStrip, int insertionPoint);
}
