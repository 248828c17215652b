package com.solvalio.notes;

import com.solvalio.pdf.ui.AnnotationTool;
import com.solvalio.pdf.ui.MagnifierTool;
import com.solvalio.pdf.ui.ZoomTool;
import com.solvalio.viewer.toolbar.Viewer;

import javax.swing.AbstractButton;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * The zoom tools of a NotesViewer: the loupe (a rectangle dragged over the pages fills the view, a
 * click zooms in one step) and the magnifier (a lens over the page under the pointer). A selected
 * button runs its tool on the viewer's pages; selecting it again ends the tool.
 */
public class ZoomTools extends JToolBar {

	private final JToggleButton loupeButton = new JToggleButton("Loupe");
	private final JToggleButton magnifierButton = new JToggleButton("Magnifier");

	public ZoomTools(final Viewer viewer) {
		setFloatable(false);
		loupeButton.setActionCommand("loupe");
		magnifierButton.setActionCommand("magnifier");
		for (AbstractButton b : new AbstractButton[] { loupeButton, magnifierButton }) {
			b.setFocusable(false);
			add(b);
		}
		loupeButton.addActionListener(e -> select(viewer, loupeButton, magnifierButton, new ZoomTool()));
		magnifierButton.addActionListener(e -> select(viewer, magnifierButton, loupeButton, new MagnifierTool()));
	}

	private void select(Viewer viewer, JToggleButton button, JToggleButton other, AnnotationTool tool) {
		AnnotationTool active = viewer.getPageView().getActiveTool();
		if (active != null) {
			active.cancel();
		}
		other.setSelected(false);
		if (button.isSelected()) {
			tool.activate(viewer, viewer.getPageView());
		}
	}

	public JToggleButton getLoupeButton() {
		return loupeButton;
	}

	public JToggleButton getMagnifierButton() {
		return magnifierButton;
	}
}
