/*
 * Sidebar tab that shows an action sequence, with a titled toolbar on top and a FileSequencePanel
 * below it, built from the sequence and the document frame. Both parts are created lazily on first
 * request and then reused. setTabActive switches the shared card panel to this tab's card and
 * selects the frame's actions button.
 */
package com.solvalio.pdfStudio.action.settings;

import com.solvalio.notes.DocumentFrame;
import com.solvalio.pdf.ui.SidePanel;
import com.solvalio.pdfStudio.actions.ActionSequence;
import com.solvalio.sidebar.panels.SidebarToolbar;
import com.solvalio.sidebar.panels.base.BasicToolbar;
import com.solvalio.sidebar.panels.base.SidebarTabPanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;

import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * Main panel that holds the options panel for the action sequence.
 */
@SuppressWarnings("serial")
public class ActionSequencePanel extends SidebarTabPanel {
	private final DocumentFrame host;
	private final ActionSequence sequence;

	private BasicToolbar toolbar = null;
	private FileSequencePanel actionPanel;

	/**
	 * The fields are assigned before buildLayout runs, because building the action panel reads
	 * both sequence and host.
	 */
	public ActionSequencePanel(DocumentFrame docFrame, SidePanel sidePanel, JPanel cardPanel, ActionSequence sequence) {
		super(docFrame, sidePanel, cardPanel);
		host = docFrame;
		this.sequence = sequence;
		buildLayout();
	}

	private void buildLayout(){
		setLayout(new BorderLayout());
		add(getToolbar(), BorderLayout.NORTH);
		add(getActionPanel(), BorderLayout.CENTER);
	}

	@Override
	public SidebarToolbar getSidebarToolbar() {
		return getToolbar();
	}

	/**
	 * The null check means the title component is added exactly once, however often the toolbar is
	 * requested.
	 */
	private BasicToolbar getToolbar(){
		if (toolbar == null){
			toolbar = new BasicToolbar();
			toolbar.getContainerPanel().add(toolbar.getTitleComponent());
		}
		return toolbar;
	}

	@Override
	public JToggleButton getTabButton() {
		return host.getActionsButton();
	}

	FileSequencePanel getActionPanel(){
		if (actionPanel == null){
			actionPanel = new FileSequencePanel(sequence, host);
		}
		return actionPanel;
	}

	public boolean isActionEnabled() {
		return sequence.isIgnoreErrors();
	}

	@Override
	protected String getCardName() {
		return "ActionSequence";
	}

	@Override
	public void setTabActive(boolean active) {
		// Activating shows and activates the sidebar, then switches the CardLayout to the card
		// named by getCardName, so that name must match the one this panel was added under.
		if (active) {
			sidebar.setContentVisible(true);
			sidebar.setActive(true);

			if (!isSidebarVisible()) {
				setSidebarVisible(true);
			}

			tabGroup.selectButton(getTabButton());
			((CardLayout) cardPanel.getLayout()).show(cardPanel, getCardName());
		} else {
			sidebar.setActive(false);
		}
	}
}
