package com.solvalio.pdfStudioViewer.controller;

import com.solvalio.pdf.ui.SelectableButton;

class DocumentTabController$1 implements SelectableButton.SelectionListener {
	final /* synthetic */ DocumentTabController this$0;

	DocumentTabController$1(DocumentTabController documenttabcontroller) {
		this$0 = documenttabcontroller;
	}

	@Override
	public void onSelected() {
		
		//remember selected state in settings
		this$0.getDocumentOptions().setNewToolbarEnabled(!this$0.getDocumentOptions().isNewToolbarEnabled());
		this$0.application.saveSettings(null);
	}

	@Override
	public void onDeselected() {
		//just in case the user deselects it, reselect it;
		this$0.getAppSettings().getRibbon().getNewToolbarToggle().toggleSilently();
	}
}
