package com.solvalio.pdfStudioViewer.options;

import com.solvalio.notes.NotesViewer;
import com.solvalio.pdfStudio.gui.conversion.DefaultToolPropertiesPanel;
import com.solvalio.pdfStudio.gui.conversion.PreferencesPanelBase;
import com.solvalio.pdfStudio.ui2.HoverButton;
import com.solvalio.pdfStudioViewer.controller.PreferencesDialog2;
import com.solvalio.pdfStudioViewer.controller.ViewerController;

import java.awt.event.ActionEvent;

/**
 * The comments page of the options: one link per comment tool; clicking it opens the default
 * properties of that tool in the document shown, as the tool's properties button does. The
 * defaults are stored by the properties dialog itself.
 */
public class CommentsOptionsPanel extends PreferencesPanelBase {

	private final DefaultToolPropertiesPanel widgets;

	public CommentsOptionsPanel(PreferencesDialog2 dlg, ViewerController controller) {
		super(dlg, controller);
		widgets = (DefaultToolPropertiesPanel) dlg.getCommentsPanel();
	}

	@Override
	public void addListeners() {
		link(widgets.getAreaButton(), "Area"); //$NON-NLS-1$
		link(widgets.getSquareButton(), "Square"); //$NON-NLS-1$
		link(widgets.getAreaHighlighterButton(), "AreaHighlighter"); //$NON-NLS-1$
		link(widgets.getPencilButton(), "Pencil"); //$NON-NLS-1$
		link(widgets.getMarkerButton(), "Marker"); //$NON-NLS-1$
		link(widgets.getPolygonButton(), "Polygon"); //$NON-NLS-1$
		link(widgets.getCloudButton(), "Cloud"); //$NON-NLS-1$
		link(widgets.getPolylineButton(), "Polyline"); //$NON-NLS-1$
		link(widgets.getRubberStampButton(), "RubberStamp"); //$NON-NLS-1$
		link(widgets.getTextBoxButton(), "TextBox"); //$NON-NLS-1$
		link(widgets.getCalloutButton(), "Callout"); //$NON-NLS-1$
		link(widgets.getStickyNoteButton(), "StickyNote"); //$NON-NLS-1$
		link(widgets.getReplaceTextButton(), "StrikeOutTextEdit"); //$NON-NLS-1$
		link(widgets.getInsertTextButton(), "InsertText"); //$NON-NLS-1$
		link(widgets.getTypewriterButton(), "Typewriter"); //$NON-NLS-1$
		link(widgets.getUnderlineButton(), "Underline"); //$NON-NLS-1$
		link(widgets.getStrikeOutButton(), "StrikeOut"); //$NON-NLS-1$
		link(widgets.getSquigglyButton(), "Squiggly"); //$NON-NLS-1$
		link(widgets.getHighlightButton(), "Highlight"); //$NON-NLS-1$
		link(widgets.getCircleButton(), "Circle"); //$NON-NLS-1$
		link(widgets.getLineButton(), "Line"); //$NON-NLS-1$
		link(widgets.getArrowButton(), "Arrow"); //$NON-NLS-1$
		link(widgets.getDistanceButton(), "Distance"); //$NON-NLS-1$
		link(widgets.getPerimeterButton(), "Perimeter"); //$NON-NLS-1$
	}

	private void link(HoverButton button, String tool) {
		button.addClickListener(e -> showToolProperties(tool));
	}

	/**
	 * Opens the tool's default properties in the document shown; nothing happens without one.
	 */
	private void showToolProperties(String tool) {
		if (getController().getCurrentPanel() == null) {
			return;
		}
		NotesViewer viewer = getController().getCurrentPanel().getDocument();
		if (viewer != null) {
			viewer.actionPerformed(new ActionEvent(viewer, ActionEvent.ACTION_PERFORMED, "ToolProperties" + tool)); //$NON-NLS-1$
		}
	}
}
