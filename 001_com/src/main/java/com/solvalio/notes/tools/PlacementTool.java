package com.solvalio.notes.tools;

import com.solvalio.pdf.ui.PageComponent;
import com.solvalio.pdf.ui.PageViewTool;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.AlphaComposite;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Places an annotation's component on a page: the component follows the pointer over the pages
 * and is put on the page clicked. With addToView the tool stays active for the next one.
 */
public class PlacementTool extends PageViewTool {

	private final JComponent component;
	private final boolean addToView;
	private final boolean setDefaultStyle;
	private Point pointer;

	public PlacementTool(JComponent component, boolean addToView) {
		this(component, addToView, false);
	}

	public PlacementTool(JComponent component, boolean addToView, boolean setDefaultStyle) {
		this.component = component;
		this.addToView = addToView;
		this.setDefaultStyle = setDefaultStyle;
	}

	public JComponent getAnnotationComponent() {
		return component;
	}

	/**
	 * True when the annotation is placed with the default style of its kind.
	 */
	public boolean isDefaultStyle() {
		return setDefaultStyle;
	}

	@Override
	public void activate(Viewer viewer, PageView pageView) {
		viewer.getSelectionHandler().clearSelection();
		viewer.getEditingHandler().stopEditing();
		attach(viewer, pageView, Cursor.CROSSHAIR_CURSOR);
	}

	@Override
	public boolean handlesPoint(int x, int y) {
		return pageView.containsPagePoint(x, y);
	}

	/**
	 * The component, see-through, under the pointer while it is over a page.
	 */
	@Override
	public void paint(Graphics2D g) {
		if (pointer == null || !handlesPoint(pointer.x, pointer.y)) {
			return;
		}
		Graphics2D g2 = (Graphics2D) g.create(pointer.x, pointer.y, component.getWidth(), component.getHeight());
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
		component.paint(g2);
		g2.dispose();
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		pointer = e.getPoint();
		pageView.repaint();
	}

	@Override
	public void mouseExited(MouseEvent e) {
		pointer = null;
		pageView.repaint();
	}

	/**
	 * Puts the component on the page under the pointer, at the pointer.
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		place(e.getPoint());
	}

	/**
	 * Puts the component on the page under a point of the page view, at that point; without
	 * addToView the tool ends.
	 *
	 * @return false when the point is on no page
	 */
	protected boolean place(Point at) {
		Point p = SwingUtilities.convertPoint(pageView, at, viewer.getRootPane());
		int pageIndex = viewer.pageIndexAt(p.x, p.y);
		if (pageIndex < 0) {
			return false;
		}
		PageComponent panel = viewer.getPagePanel(pageIndex + 1);
		Point onPage = SwingUtilities.convertPoint(pageView, at, panel);
		component.setLocation(onPage);
		panel.add(component);
		panel.repaint();
		if (!addToView) {
			deactivate();
		}
		return true;
	}
}
