/*
 * Binds one check box on the options dialog's tools page to the show-comment-bubble preference:
 * the constructor places it on the dialog's panel, loadSettings copies the preference into it and
 * saveSettings writes its state back.
 */
package com.solvalio.pdfStudioViewer.options;

import com.solvalio.pdfStudio.gui.conversion.PreferencesPanelBase;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudioViewer.controller.PreferencesDialog2;
import com.solvalio.pdfStudioViewer.controller.ViewerController;

import javax.swing.JCheckBox;

/**
 * The tools page of the options: whether the comment tools show the bubble of a comment's text.
 */
public class ToolsOptionsPanel extends PreferencesPanelBase {

	private final JCheckBox commentBubbleBox = new JCheckBox(LabelBundle.lookup.getString("ShowCommentBubble")); //$NON-NLS-1$

	public ToolsOptionsPanel(PreferencesDialog2 dlg, ViewerController controller) {
		super(dlg, controller);
		dlg.getToolsPanel().add(commentBubbleBox);
	}

	@Override
	public void loadSettings() {
		commentBubbleBox.setSelected(getPreferences().isShowCommentBubble());
	}

	@Override
	public void saveSettings() {
		// While the inherited loaded flag is false, the box still holds its initial unchecked
		// state, so nothing is written over the stored preference.
		if (!loaded) {
			return;
		}
		getPreferences().setShowCommentBubble(commentBubbleBox.isSelected());
	}
}
