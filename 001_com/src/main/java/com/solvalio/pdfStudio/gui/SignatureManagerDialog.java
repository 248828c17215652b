package com.solvalio.pdfStudio.gui;

import java.awt.HeadlessException;

import javax.swing.tree.DefaultTreeModel;

import com.solvalio.pdfStudio.ui2.TreeItemNode;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.StampAppearance;
import com.solvalio.pdfStudio.util.UsageStats;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;

/*
 * This class extends the appearance manager. Contains some rewriting code for special 
 * operations with the signature manager and specific labels and titles
 * 
 * 
 */

public class SignatureManagerDialog extends AppearanceManager

{

	public SignatureManagerDialog(DocumentTabController frame) throws HeadlessException {
		super(frame);
		
		UsageStats.signatureManagerCount++;
		// Moves this opening from appearanceManagerCount to signatureManagerCount.
		UsageStats.appearanceManagerCount--;

		/*Override fields to adopt the dialog for signatures*/
		nameLabelText = LabelBundle.lookup.getString("SignatureName") + ": ";
		managerDialog.setTitle(LabelBundle.lookup.getString("ManageSignatures"));
		managerDialog.getNameLabel().setText(nameLabelText);
		
	}
	
	/**
	 * returns DefaultTreeModel
	 */
	@Override
	protected DefaultTreeModel createTreeModel() {
		// Built once from the appearance store and cached in treeModel for later calls.
		if (treeModel == null) {
			treeModel = tabController.getAppearanceStore().getTreeModel();
		}
		return treeModel;
	}
	/**
	 * returns the item for a signature node
	 */
	
	@Override
	protected AppearanceItem createItem(Object userObject, TreeItemNode parentNode, TreeItemNode childNode,
    		int instIndex) {
		return new SignatureItem(tabController, parentNode, childNode, instIndex, managerDialog);
	}
	
	/**
	 * Clears the default appearance when a removed leaf node 
	 * holds it
	 */
	
	@Override
	protected void nodeDeleted(TreeItemNode node) {
		
		// For an inner node, each child is visited recursively; only leaves are compared with the
		// default.
		if (!node.isLeaf()) {
			for (int i = 0; i < node.getChildCount(); i++) {
				nodeDeleted((TreeItemNode) node.getChildAt(i));
			}
			
		} else {
			// This is an identity comparison. A deleted leaf holding the default appearance resets
			// the default to null.
			if ((StampAppearance) node.getUserObject() == tabController.getAppearanceStore().getDefaultAppearance()) 
				tabController.getAppearanceStore().setDefaultAppearance(null);
		}
	}

}
