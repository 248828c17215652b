package com.solvalio.pdfNotes;

import com.solvalio.notes.AnnotationToolbar;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;

/**
 * The annotation toolbar of the embeddable beans: the comment tools of {@link AnnotationToolbar},
 * and a hook, {@link #initialize()}, where a bean's toolbar appends its own tool buttons once the
 * base buttons are in place. The toolbar listens to the mouse on the buttons added that way and
 * shows the tool menu (sticky option, tool properties) on their popup trigger.
 */
public class AnnotToolbar extends AnnotationToolbar implements MouseListener {

	public AnnotToolbar() {
		super();
		initialize();
	}

	/**
	 * Called once the base buttons are in the toolbar; subclasses add theirs after them.
	 */
	protected void initialize() {
	}

	/**
	 * The "Keep Tool Selected" item of the tool menu.
	 */
	public JCheckBoxMenuItem getJcbmToolSticky() {
		return getStickyButton();
	}

	private void showToolMenu(MouseEvent e) {
		if (!e.isPopupTrigger() || !(e.getComponent() instanceof AbstractButton)) {
			return;
		}
		String tool = ((AbstractButton) e.getComponent()).getActionCommand();
		getStickyButton().setActionCommand("ToolSticky" + tool); //$NON-NLS-1$
		getToolPropertiesButton().setActionCommand("ToolProperties" + tool); //$NON-NLS-1$
		getToolMenu().show(e.getComponent(), e.getX(), e.getY());
	}

	public void mousePressed(MouseEvent e) {
		showToolMenu(e);
	}

	public void mouseReleased(MouseEvent e) {
		showToolMenu(e);
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}
}
