package com.solvalio.pdfStudio.gui;

import com.solvalio.notes.DocumentFrame;
import com.solvalio.notes.NotesViewer;
import com.solvalio.viewer.RegistrationResult;
import com.solvalio.viewer.listeners.ViewerListener;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.ComponentUtils;
import com.solvalio.pdf.view.PageNavigator;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;

/**
 * Sets up a document tab's tools, listeners and layer controls, and mirrors the tab's view toggles
 * into the shared menu items.
 */
public class DocumentActions extends DocumentTabController implements PageNavigator, ViewerListener {

	public static final String detectFormFieldsAction = "DetectFormFields";
	public static final String CONTENT_ADD_POLYLINE = "ContentAddPolyline";
	public static final String showActionSequenceAction = "showactionsequence";

	// Tests the given flags against the numeric edit content mode setting.
	private boolean hasActionFlag(int flags) {
		// A blank mode counts as no flags set, so the parse below never sees it.
		if (ColorUtil.isBlank(getDocumentOptions().getEditContentMode())) {
			return false;
		}
		// Any bit shared between flags and the parsed mode makes this true; e.g. flags 4 and mode
		// "6" give 4 & 6 = 4. A non-numeric mode makes Integer.valueOf throw
		// NumberFormatException.
		return ((flags & Integer.valueOf(getDocumentOptions().getEditContentMode()).intValue()) > 0);
	}

	@Override
	public void initDocumentTab(NotesViewer documentFrame) {
		super.initDocumentTab(documentFrame);

		((DocumentFrame) documentFrame).createRightPane(this);
		((DocumentFrame) documentFrame).getRightPane().setDocument(documentFrame.getPdfPane().getDocument());

		// Tool items are appended in this order after whatever the base setup added.
		documentFrame.getToolItems().add(getAppSettings().getCropPagesButton());
		documentFrame.getToolItems().add(getAppSettings().getAttachFileAnnotationButton());
		documentFrame.getToolItems().add(getAppSettings().getAddTextAnnotationItem());
		documentFrame.getToolItems().add(getAppSettings().getAddImageAnnotationItem());
			
		// With a toolbar controller, the shapes go in as one menu; otherwise each shape item is
		// added on its own.
		if (toolbarController != null) {
			documentFrame.getToolItems().add(getAppSettings().getShapesMenu());
		} else {
			documentFrame.getToolItems().add(getAppSettings().getArrowItem2());
			documentFrame.getToolItems().add(getAppSettings().getCircleItem2());
			documentFrame.getToolItems().add(getAppSettings().getCloudItem2());
			documentFrame.getToolItems().add(getAppSettings().getLineItem2());
			documentFrame.getToolItems().add(getAppSettings().getPencilItem2());
			documentFrame.getToolItems().add(getAppSettings().getPolygonItem2());
			documentFrame.getToolItems().add(getAppSettings().getPolylineItem2());
			documentFrame.getToolItems().add(getAppSettings().getSquareItem2());
		}
		
		documentFrame.setDisplayMode(getDocumentOptions().getDisplayMode());
		ComponentUtils.setShowTabOrder(documentFrame, getDocumentOptions().isShowTabOrder());

		((RegistrationResult) documentFrame).addNavigationListener(this);
		((RegistrationResult) documentFrame).addViewerListener(this);

		ComponentUtils.setBooleanProperty(documentFrame, Boolean.TRUE);

		documentFrame.getFieldController().setFormFieldHelper(getFormFieldHelper());

		// The field controller always gets the helper above; the frame installs it only when there
		// is no menu layout.
		if (getMenuLayout() == null) {
			documentFrame.installFormFieldHelper(getFormFieldHelper());
		}

		((DocumentFrame) documentFrame).getMenuManager().getToolsMenu().getPopupMenu().addSeparator();
		((DocumentFrame) documentFrame).getMenuManager().getToolsMenu().getPopupMenu().add(((StudioMenuBar) ribbonFrame).getTagArtifactItem());

		// layers panel features are only available in professional mode.
		((LayersPanelActions) documentFrame.getLayersPanel()).getAddLayerButton().setVisible(getDocumentOptions().isProfessional());
		((LayersPanelActions) documentFrame.getLayersPanel()).getImportButton().setVisible(getDocumentOptions().isProfessional());
		((LayersPanelActions) documentFrame.getLayersPanel()).getPropertiesMenuItem().setVisible(getDocumentOptions().isProfessional());
		((LayersPanelActions) documentFrame.getLayersPanel()).getTopSeparator().setVisible(getDocumentOptions().isProfessional());
		((LayersPanelActions) documentFrame.getLayersPanel()).getBottomSeparator().setVisible(getDocumentOptions().isProfessional());
		((LayersPanelActions) documentFrame.getLayersPanel()).getFlattenLayersMenuItem().setVisible(getDocumentOptions().isProfessional());
		((LayersPanelActions) documentFrame.getLayersPanel()).getFlattenLayersItem().setVisible(getDocumentOptions().isProfessional());
		((LayersPanelActions) documentFrame.getLayersPanel()).getDeleteLayersMenuItem().setVisible(getDocumentOptions().isProfessional());
		((LayersPanelActions) documentFrame.getLayersPanel()).getMergeLayersMenuItem().setVisible(getDocumentOptions().isProfessional());
		((LayersPanelActions) documentFrame.getLayersPanel()).getMergeMenuItem().setVisible(getDocumentOptions().isProfessional());
		
		((DocumentFrame) documentFrame).updateBuyNowButton();
	}
	@Override
	protected void syncViewToggles(NotesViewer documentFrame) {
		super.syncViewToggles(documentFrame);

		// These casts require the frame to be a ViewToggleFrame; any other type throws
		// ClassCastException.
		getAppSettings().getTaggedPdfItem().setSelected(((com.solvalio.notes.ViewToggleFrame) documentFrame).getViewToolbar().getTaggedPdfToggle().isSelected());
		getAppSettings().getContentItem().setSelected(((com.solvalio.notes.ViewToggleFrame) documentFrame).getViewToolbar().getContentToggle().isSelected());
		// The My Comments toggle can be absent, and then its menu item keeps its current
		// selection.
		if (((com.solvalio.notes.ViewToggleFrame) documentFrame).getCommentsToolbar().getMyCommentsToggle() != null) {
			getAppSettings().getMyCommentsItem().setSelected(((com.solvalio.notes.ViewToggleFrame) documentFrame).getCommentsToolbar().getMyCommentsToggle().isSelected());
		}
	}

}
