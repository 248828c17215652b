package com.solvalio.pdf.ui;

import com.solvalio.pdf.content.components.GroupComponent;
import com.solvalio.pdf.content.components.PageComponent;
import com.solvalio.pdf.content.components.ReadOnlyComponent;
import com.solvalio.pdf.content.editors.EditorPanel;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;

import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;

/**
 * The other methods use viewer and pageView, so attach (or activate) must run before them.
 */
public abstract class AbstractAnnotationTool implements AnnotationTool {

	protected static final Color highlightFill = new Color(205, 213, 255, 160);
	protected static final Color highlightBorder = new Color(116, 165, 215);
	protected static final Stroke highlightStroke = new BasicStroke(1);

	protected Viewer viewer;
	protected PageView pageView;	

	@Override
	public void activate(Viewer viewer, PageView pageView) {
		// Activation always clears the selection and stops editing.
		attach(viewer, pageView, true);
	}

	/**
	 * Attaches this tool to the specified viewer and page view.
	 * If awake is set to true, then will clear viewer's current selection
	 * @param viewer
	 * @param pageView
	 * @param awake 
	 */
	public void attach(Viewer viewer, PageView pageView, boolean awake) {
		this.viewer = viewer;
		this.pageView = pageView;
		
		if (awake) {
			// Only an awake attach discards the current selection and any edit in progress.
			this.viewer.getSelectionHandler().clearSelection();
			this.viewer.getEditingHandler().stopEditing();
		}
		
		if (this.pageView.getComponentCount() > 0) {
			// If the first component is a label, remove it and repaint its area.
			if (this.pageView.getComponent(0) instanceof JLabel) {
				Rectangle r = ((JLabel) this.pageView.getComponent(0)).getBounds();
				this.pageView.removeAll();
				this.pageView.paintImmediately(r);
			} 
		}
	}

	/**
	 * x and y are in page view coordinates. The hit test runs on the layered pane so that
	 * components above the page are also found. Returns null when nothing is there.
	 */
	public Component getComponentAt(int x, int y) {
		Point p = new Point(x, y);

		// Needed to make sure we include the layered pane
		JLayeredPane lp = viewer.getRootPane().getLayeredPane();

		// Find the deepest component at the point on the layered pane.
		Point lpPoint = SwingUtilities.convertPoint(pageView, p, viewer.getRootPane().getLayeredPane());
		Component selComp = SwingUtilities.getDeepestComponentAt(lp, lpPoint.x, lpPoint.y);
		Point compPoint = SwingUtilities.convertPoint(pageView, p, viewer.getRootPane().getLayeredPane());

		return selComp;
	}

	protected boolean isSelectable(Component selComp) {
		if (selComp == null) {
			return false;
		}
		
		// Selectable means a non-read-only page component outside a group, a direct child of one,
		// or an editor panel up to two levels above.
		if ((selComp instanceof PageComponent && !(selComp instanceof ReadOnlyComponent) && !(selComp instanceof GroupComponent)) ||
				(selComp.getParent() instanceof PageComponent && !(selComp instanceof ReadOnlyComponent) && !(selComp.getParent() instanceof GroupComponent)) ||
				(selComp instanceof EditorPanel) || (selComp.getParent() instanceof EditorPanel) || (selComp.getParent().getParent() instanceof EditorPanel)
				) {
			return true;
		}		
		
		return false;
	}
	
	@Override
	public boolean isEditing() {
		return false;
	}
	
	@Override
	public boolean handlesPoint(int x, int y) {
		return pageView.containsPagePoint(x, y);
	}
	
	/**
	 * Does nothing by default; subclasses override it to release their state.
	 */
	@Override
	public void deactivate() {
	}
}
