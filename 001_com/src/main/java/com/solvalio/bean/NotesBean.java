package com.solvalio.bean;

import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdfStudio.util.PageActionController;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.SwingUtilities;

/**
 * The notes viewer as the program's document windows extend it (DocumentFrame in the editor,
 * DocumentWindow in the reader): the side bar that the user shows and hides, the page actions of
 * the document panel, a hook for resizes of the view, and the password prompt for encrypted
 * documents, which is the bean's own password handler unless one is set.
 */
public class NotesBean extends NotesViewer implements IPassword {

	/**
	 * Whether the side bar with the panes shows; the document windows toggle it.
	 */
	protected boolean sideBarVisible = true;

	/**
	 * The page actions (insert, delete, extract, ...) of the document panel, set by the window
	 * that creates the panel.
	 */
	protected PageActionController pageActions;

	public NotesBean() {
		super();
		setPasswordHandler(this);
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				handleResize(e);
			}
		});
	}

	/**
	 * Shows or hides the side bar; the pages take the room it leaves.
	 */
	public void setSideBarVisible(boolean visible) {
		sideBarVisible = visible;
		getSidePanel().setPanelVisible(visible);
	}

	/**
	 * Called when the view changes size; the document windows add what their platform needs.
	 */
	protected void handleResize(ComponentEvent e) {
	}

	/**
	 * Asks the user for the password of the document being opened. An empty answer or Cancel
	 * gives no password.
	 */
	@Override
	public String[] getPasswords() {
		String password = MessageDialog.promptInputWithTitle(SwingUtilities.windowForComponent(this),
				Localizer.AnnotationStrings.getString("Pleaseenterpassword") + ":", "", -1, true, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				Localizer.AnnotationStrings.getString("Password")); //$NON-NLS-1$
		if (ColorUtil.isEmpty(password)) {
			password = null;
		}
		return new String[] { password };
	}
}
