/*
 * Shows a tree inside a scroll pane in a modal, resizable dialog. The constructor builds and packs
 * the empty pane, and each setTreeModel call builds a fresh JTree for the given model and makes it
 * the pane's view.
 */
package com.solvalio.pdfStudio.gui;

import java.awt.Dialog;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultTreeModel;

import net.miginfocom.swing.MigLayout;

import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.IconTreeCellRenderer;
import javax.swing.JTree;
import com.solvalio.pdfStudio.util.LabelBundle;

public class PreflightDialog2 extends BaseDialog {


	JPanel contentPanel;
	JScrollPane scrollPane;
	
	public PreflightDialog2(Dialog frame){
		super(frame);
		initDialog();
	}
	
	private void initDialog(){
		setModal(true);
		setResizable(true);
		setContentPane(getContentPanel());
		setTitle(LabelBundle.PropertyStrings.getString("Preflight")); //$NON-NLS-1$
		
		pack();
	}

	protected JPanel getContentPanel() {
		if (contentPanel == null){
			contentPanel = new JPanel(new MigLayout("fill")); //$NON-NLS-1$
			contentPanel.add(getScrollPane(), "grow"); //$NON-NLS-1$
		}
		return contentPanel;
	}

	private JScrollPane getScrollPane() {
		if (scrollPane == null){
			scrollPane = new JScrollPane();
			// The preferred size is 500 by 300 times the scale factor, so a factor of 1.5 gives
			// 750 by 450.
			scrollPane.setPreferredSize(new Dimension((int) (500 * Platform.getScaleFactor()), (int) (300 * Platform.getScaleFactor())));
			
		}
		return scrollPane;
	}

	public void setTreeModel(DefaultTreeModel model) {
		JTree tree = new JTree(model);
		tree.setRootVisible(false);
		// In Swing a row height of zero makes the renderer decide each row's height, so rows grow
		// with scaled content.
		if (Platform.getScaleFactor() != 1)
			tree.setRowHeight(0);
		tree.setShowsRootHandles(true);
		tree.setCellRenderer(new IconTreeCellRenderer());
		// The left inset is 5 times the scale above 1: 0 at a factor of 1, 5 at a factor of 2, and
		// (int) 2.5 = 2 at a factor of 1.5.
		tree.setBorder(BorderFactory.createEmptyBorder(0, (int) (5 * Math.max(0, Platform.getScaleFactor() - 1)), 0, 0));
		getScrollPane().setViewportView(tree);
	}

}
