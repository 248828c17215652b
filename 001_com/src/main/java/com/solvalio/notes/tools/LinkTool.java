package com.solvalio.notes.tools;

import com.solvalio.notes.components.LinkPropertiesDialog;
import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.annotation.Annotation;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Places a link annotation's component on the page clicked. The link drawn gets its action (go
 * to a page, open a web address) in the Create Link dialog before it is added; when the dialog is
 * cancelled no link is made and the tool ends.
 */
public class LinkTool extends PlacementTool {

	public LinkTool(JComponent component, boolean addToView) {
		super(component, addToView);
	}

	@Override
	protected void add(Annotation annotation, int pageIndex) {
		if (!new LinkPropertiesDialog().showDialog(SwingUtilities.windowForComponent(viewer), Messages.getString("Createlink"), annotation, viewer.getDocument())) { //$NON-NLS-1$
			viewer.deselectTools();
			deactivate();
			return;
		}
		super.add(annotation, pageIndex);
	}
}
