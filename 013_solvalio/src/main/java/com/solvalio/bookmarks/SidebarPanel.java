package com.solvalio.bookmarks;

import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.misc.LocalizedStrings.Strings;
import com.solvalio.pdf.print.PanelHost;
import com.solvalio.ui.sidebar.SidebarState;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.CardLayout;

import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * Base for the sidebar cards. The card for each panel is shown under the name returned by
 * getTitle.
 */
public abstract class SidebarPanel extends JPanel implements SidebarState {

	protected final PdfViewerPanel viewer;

	protected final PanelHost buttonGroup;

	protected final JPanel cardPanel;

	public static final String PAGES = "Pages"; //$NON-NLS-1$
	public static final String BOOKMARKS = "Bookmarks"; //$NON-NLS-1$
	public static final String ATTACHMENTS = "Attachments"; //$NON-NLS-1$
	public static final String SIGNATURES = "Signatures"; //$NON-NLS-1$
	public static final String LAYERS = "Layers";
	public static final String FIELDS = "Fields";

	/**
	 * Constructor
	 * 
	 * @param viewer
	 * @param buttonGroup
	 * @param cardPanel
	 */
	public SidebarPanel(PdfViewerPanel viewer, PanelHost buttonGroup, JPanel cardPanel) {
		this.viewer = viewer;
		this.buttonGroup = buttonGroup;
		this.cardPanel = cardPanel;
	}

	public abstract JToggleButton getToggleButton();

	protected abstract String getTitle();

	private boolean visible = true;

	/**
	 * Sets whether the toolbar should be visible
	 * 
	 * @param visible
	 */
	@Override
	public void setToolbarVisible(boolean visible) {
		// If the panel is on screen, the sidebar is deactivated before its button is hidden.
		if (visible == false) {
			// When removing toolbar, we need to change to viewer mode.
			if (isShowing()) {
				setInteractive(false);
			}
			buttonGroup.setButtonVisible(getToggleButton(), false);
		} else {
			buttonGroup.setButtonVisible(getToggleButton(), true);
		}

		// This flag tracks whether the toolbar button is visible, and isExpanded reports it.
		this.visible = visible;
	}

	/**
	 * Returns whether the toolbar should be visible
	 * 
	 * @return
	 */
	@Override
	public boolean isExpanded() {
		return visible;
	}

	/**
	 * Sets whether interaction should be allowed. If true, the viewer panel shows the sidebar, the toggle button for this panel is
	 * selected and this panel's card is shown.
	 * 
	 * @param interactive
	 */
	@Override
	public void setInteractive(boolean interactive) {
		if (interactive) {
			viewer.setSidebarVisible(true);
			viewer.setSidebarActive(true);

			// The toggle button is made visible again before it is selected.
			if (!isExpanded()) {
				setToolbarVisible(true);
			}

			buttonGroup.selectButton(getToggleButton());

			((CardLayout) cardPanel.getLayout()).show(cardPanel, getTitle());
		} else {
			viewer.setSidebarActive(false);
		}
	}

	/**
	 * Returns whether this panel is currently showing with a non-zero width.
	 */
	@Override
	public boolean isInteractive() {
		if (isShowing() && getSize().width > 0) {
			return true;
		} else {
			return false;
		}
	}

	private int policy = 0;

	@Override
	public int getMode() {
		return policy;
	}

	/**
	 * Sets the activation policy of this panel.
	 * 
	 * @param policy
	 *            One of DEFAULT_POLICY, ALWAYS_ACTIVE, NEVER_ACTIVE
	 */
	@Override
	public void setMode(int policy) {
		// Mode 0 defers to the caller, mode 1 is always active and mode 2 is never active.
		if (policy == 0 || policy == 1 || policy == 2) {
			this.policy = policy;
		} else {
			throw new IllegalArgumentException("policy must be one of: DEFAULT_POLICY, ALWAYS_ACTIVE, or NEVER_ACTIVE");
		}
	}

	/**
	 * Since setMode accepts only 0, 1 or 2, the final branch applies only to mode 2.
	 */
	public boolean resolveActive(boolean canActivate) {
		if (getMode() == 0) {
			return canActivate;
		} else if (getMode() == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Shows an error dialog and returns false when no document is loaded.
	 */
	public boolean checkDocumentOpen() {
		if (viewer.getDocument() == null) {
			MessageDialog.showErrorMessage(viewer, Strings.get("NoDocumentOpen")); //$NON-NLS-1$
			return false;
		}
		return true;
	}

	@Override
	public void setExpanded(boolean expanded) {
	}
}
