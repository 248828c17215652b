package com.solvalio.pdfStudio.gui;

import com.solvalio.pdfStudio.ui2.TreeItemNode;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;

/**
 * The form of one item of an appearance manager.
 */
public abstract class AppearanceItem extends ItemEditDialog {

	public AppearanceItem(DocumentTabController controller, TreeItemNode parentNode, TreeItemNode editNode, int nodeIndex) {
		super(controller, parentNode, editNode, nodeIndex);
	}
}
