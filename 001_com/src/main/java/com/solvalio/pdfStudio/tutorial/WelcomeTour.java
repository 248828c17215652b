/*
 * Builds and shows a seven-step guided tour as a chain of PopupInfo objects, and separately offers
 * a one-time popup about the new toolbar toggle. The tour is built from its last step back to its
 * first, because each PopupInfo takes its following step when created; the welcome step is then
 * given to GuidePopups after the controller is registered as viewer. Several steps carry onShow
 * actions that switch the ribbon task and re-lay out the window before the popup appears. The
 * newToolbarPromptShown flag links the two prompt methods.
 */
package com.solvalio.pdfStudio.tutorial;

import com.formdev.flatlaf.util.UIScale;
import com.solvalio.logging.Logger;
import com.solvalio.pdfStudio.gui.PagesPanel;
import org.pushingpixels.flamingo.api.common.JCommandButton;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.RibbonTask;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.source.StreamSource;
import com.solvalio.pdf.ui.SearchField;
import com.solvalio.pdfStudio.gui.ribbon.StartPanel;
import com.solvalio.pdfStudio.tutorial.GuidePopups.PopupInfo;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.UsageStats;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;

import java.io.InputStream;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;

public class WelcomeTour {
	private DocumentTabController host;
	static int retryLimit = 5;
	private boolean newToolbarPromptShown = false;

	public WelcomeTour(DocumentTabController anchor) {
		host = anchor;
	}

	public void showWelcomeTour() {
		// If no document is loaded, load the bundled sample PDF.
		if (host.getDocument().getLoadedDocument() == null) {
			String demoDocName = "Xodo PDF Studio.pdf";
			InputStream inStream = getClass().getResourceAsStream("/resources/" + demoDocName); //$NON-NLS-1$
			// A missing resource leaves the stream null and the tour runs without a document; a
			// load failure is only logged and the tour still proceeds.
			if (inStream != null) {
				try {
					StreamSource doc = new StreamSource(inStream, demoDocName);
					host.getDocument().loadDocument(doc);
				} catch (PDFException e) {
					Logger.logException(e);
				}
			}
		}

		// Used with post-decrement, so steps are numbered finish 7, tool search 6, action wizard
		// 5, digital signatures 4, content edit 3, organize pages 2 and welcome 1.
		int num = 7;
		GuidePopups.dismissAll();

		// Finish
		PopupInfo popOTFinish = new PopupInfo("<html>" + LabelBundle.PropertyStrings.getString("OTFinishTitle"), //$NON-NLS-1$
				host.getAppSettings(), 0, 0, null, num--);
		// The finish step was created with a null successor, which ends the chain.
		popOTFinish.addMessage("<html>" + LabelBundle.PropertyStrings.getString("OTFinishPara1")); //$NON-NLS-1$ //$NON-NLS-2$
		popOTFinish.addMessage("<html>" + LabelBundle.PropertyStrings.getString("OTFinishPara2")); //$NON-NLS-1$ //$NON-NLS-2$

		// Tool search
		SearchField component = host.getAppSettings().getJtfFeatureSearch();
		PopupInfo popOTToolSearch = new PopupInfo("<html>" + LabelBundle.PropertyStrings.getString("OTToolSearchTitle"), //$NON-NLS-1$ //$NON-NLS-2$
				component, 3, 300, popOTFinish, num--);
		// Ribbon task 1 is selected only when another task is active, and validate lays the window
		// out again so the search field has its position when the popup is placed.
		popOTToolSearch.setOnShow(() -> {
			if (host.getAppSettings().getRibbon().getSelectedTask() != host.getAppSettings().getRibbon()
					.getTask(1)) {
				host.getAppSettings().getRibbon().setSelectedTask(host.getAppSettings().getRibbon().getTask(1));
				host.getAppSettings().validate();
			}
		});

		popOTToolSearch.addMessage("<html>" + LabelBundle.PropertyStrings.getString("OTToolSearchPara1")); //$NON-NLS-1$ //$NON-NLS-2$
		popOTToolSearch.addMessage("<html>" + LabelBundle.PropertyStrings.getString("OTToolSearchPara2")); //$NON-NLS-1$ //$NON-NLS-2$

		// Action Wizard
		StartPanel.TaskLabel action = host.getMenuLayout().getStartView().getStartPanel().getActionWizardLabel();
		PopupInfo popOTActionWizard = new PopupInfo("<html>" + LabelBundle.PropertyStrings.getString("OTActionWizardTitle"), //$NON-NLS-1$ //$NON-NLS-2$
				action, 4, 50, popOTToolSearch, num--) {

			@Override
			public void adjustLocation(int[] location) {
				// Moves the popup 60 logical pixels left, scaled by FlatLaf's UI factor, so 90
				// device pixels at 150%.
				location[0] -= UIScale.scale(60);
			}
		};

		popOTActionWizard.setOnShow(() -> {
			if (host.getAppSettings().getRibbon().getSelectedTask() != host.getMenuLayout().getRibbonTasks().getToolsTask()) {
				host.getAppSettings().getRibbon().setSelectedTask(host.getMenuLayout().getRibbonTasks().getToolsTask());
				host.getAppSettings().validate();
			}
		});

		popOTActionWizard.addMessage("<html>" + LabelBundle.PropertyStrings.getString("OTActionWizardPara1")); //$NON-NLS-1$ //$NON-NLS-2$
		popOTActionWizard.addMessage("<html>" + LabelBundle.PropertyStrings.getString("OTActionWizardPara2")); //$NON-NLS-1$ //$NON-NLS-2$

		// Digital Signatures
		Vector<JComponent> signButtonGroup = (Vector<JComponent>) host.getMenuLayout().getRibbonTasks().getCommandGroups().get("SignDocument"); //$NON-NLS-1$
		// The anchor is the first JCommandButton in the SignDocument command group; its Task
		// client property names the ribbon task that holds it.
		JCommandButton signDocCommandButton = null;
		if (signButtonGroup != null) {
			for (JComponent btn : signButtonGroup) {
				if (btn instanceof JCommandButton) {
					signDocCommandButton = (JCommandButton) btn;
					break;
				}
			}
		}
		// A missing group, a group with no JCommandButton, or a button without a Task property all
		// give null here, which makes the popup anchor to the Start panel's Tools label, select
		// the Tools task on show and add the ToolNotOnRibbon paragraph.
		String signTask = signDocCommandButton == null ? null
				: (String) signDocCommandButton.getClientProperty("Task"); //$NON-NLS-1$

		PopupInfo popOTDigitalSigs = new PopupInfo("<html>" + LabelBundle.PropertyStrings.getString("OTDigitalSigsTitle"), //$NON-NLS-1$ //$NON-NLS-2$
				signTask == null ? host.getMenuLayout().getStartView().getStartPanel().getToolsLabel() : signDocCommandButton,
				signTask == null ? 4 : 3,
				signTask == null ? 50 : 100, popOTActionWizard, num--);

		// signTask is effectively final, so the lambda uses the value resolved above each time the
		// step is shown.
		popOTDigitalSigs.setOnShow(() -> {
			host.getAppSettings().getRibbon().setSelectedTask(signTask == null ? host.getMenuLayout().getRibbonTasks().getToolsTask()
					: (RibbonTask) host.getMenuLayout().getRibbonTasks().getTasksByName().get(signTask));
			host.getAppSettings().validate();
		});

		popOTDigitalSigs.addMessage("<html>" + LabelBundle.PropertyStrings.getString("OTDigitalSigsPara1")); //$NON-NLS-1$ //$NON-NLS-2$
		popOTDigitalSigs.addMessage("<html>" + LabelBundle.PropertyStrings.getString("OTDigitalSigsPara2")); //$NON-NLS-1$ //$NON-NLS-2$

		if (signTask == null)
			popOTDigitalSigs.addMessage("<html>" + LabelBundle.PropertyStrings.getString("ToolNotOnRibbon")); //$NON-NLS-1$ //$NON-NLS-2$

		// Content editing
		Vector<JComponent> formsButtonGroup = (Vector<JComponent>) host.getMenuLayout().getRibbonTasks().getCommandGroups().get("ContentEdit"); //$NON-NLS-1$
		// Same lookup as for digital signatures, using the ContentEdit group; the same fallback
		// applies when formsTask is null.
		JCommandButton formsCommandButton = null;
		if (formsButtonGroup != null) {
			for (JComponent btn : formsButtonGroup) {
				if (btn instanceof JCommandButton) {
					formsCommandButton = (JCommandButton) btn;
					break;
				}
			}
		}
		String formsTask = formsCommandButton == null ? null
				: (String) formsCommandButton.getClientProperty("Task"); //$NON-NLS-1$

		PopupInfo popOTContentEdit = new PopupInfo("<html>" + LabelBundle.PropertyStrings.getString("OTContentEditTitle"), //$NON-NLS-1$ //$NON-NLS-2$
				formsTask == null ? host.getMenuLayout().getStartView().getStartPanel().getToolsLabel() : formsCommandButton,
				formsTask == null ? 4 : 3,
				formsTask == null ? 50 : 100, popOTDigitalSigs, num--);

		popOTContentEdit.setOnShow(() -> {
			host.getAppSettings().getRibbon().setSelectedTask(formsTask == null ? host.getMenuLayout().getRibbonTasks().getToolsTask()
					: (RibbonTask) host.getMenuLayout().getRibbonTasks().getTasksByName().get(formsTask));
			host.getAppSettings().validate();
		});

		popOTContentEdit.addMessage("<html>" + LabelBundle.PropertyStrings.getString("OTContentEditPara1")); //$NON-NLS-1$ //$NON-NLS-2$
		popOTContentEdit.addMessage("<html>" + LabelBundle.PropertyStrings.getString("OTContentEditPara2")); //$NON-NLS-1$ //$NON-NLS-2$

		if (formsTask == null)
			popOTContentEdit.addMessage("<html>" + LabelBundle.PropertyStrings.getString("ToolNotOnRibbon")); //$NON-NLS-1$ //$NON-NLS-2$

		// Organize Pages Panel
		PagesPanel panel = (PagesPanel) host.getDocument().getPagesPanel();
		// The cast requires the document's pages panel to be a PagesPanel, whose pages button
		// anchors this step.
		JButton pagesPanelBtn = panel.getPagesButton();

		PopupInfo popOTOrganizePages = new PopupInfo("<html>" + LabelBundle.PropertyStrings.getString("OTOrganizePagesTitle"), //$NON-NLS-1$ //$NON-NLS-2$
				pagesPanelBtn, 4, 50, popOTContentEdit, num--) {

			@Override
			public void adjustLocation(int[] location) {
				// Moves the popup 60 scaled pixels down from its computed location.
				location[1] += UIScale.scale(60);
			}
		};

		popOTOrganizePages.setOnShow(() -> {
			if (host.getAppSettings().getRibbon().getSelectedTask() != host.getAppSettings().getRibbon()
					.getTask(1)) {
				host.getAppSettings().getRibbon().setSelectedTask(host.getAppSettings().getRibbon().getTask(1));
				host.getAppSettings().validate();
			}

			// Task 1 is selected first, then the pages panel switches to organize view, and
			// validate runs again so the changed panel is laid out before the popup is placed.
			host.getDocument().getPagesPanel().setOrganizeView(true);

			host.getAppSettings().validate();
		});

		popOTOrganizePages.addMessage("<html>" + LabelBundle.PropertyStrings.getString("OTOrganizePagesPara1")); //$NON-NLS-1$ //$NON-NLS-2$
		popOTOrganizePages.addMessage("<html>" + LabelBundle.PropertyStrings.getString("OTOrganizePagesPara2")); //$NON-NLS-1$ //$NON-NLS-2$

		// Welcome
		PopupInfo popOTWelcome = new PopupInfo("<html>" + LabelBundle.PropertyStrings.getString("OTWelcomeTitle"), //$NON-NLS-1$ //$NON-NLS-2$
				host.getAppSettings(), 0, 0, popOTOrganizePages, num--);
		// The first step shown, anchored like the finish step, with organize pages as its
		// successor.
		popOTWelcome.addMessage("<html>" + LabelBundle.PropertyStrings.getString("OTWelcomePara1")); //$NON-NLS-1$ //$NON-NLS-2$
		popOTWelcome.addMessage("<html>" + LabelBundle.PropertyStrings.getString("OTWelcomePara2")); //$NON-NLS-1$ //$NON-NLS-2$

		GuidePopups.setViewer(host);
		GuidePopups.show(popOTWelcome);
	}

	/**
	 * Returns true when the "Try new toolbar design" prompt should be shown:
	 * only when sessionCount is 1, the prompt has not been shown yet, the
	 * document options allow it, and the new toolbar is toggled on via the
	 * system property.
	 */
	public boolean isNewToolbarPromptDue() {
		// Conditions are checked left to right and stop at the first false; a missing
		// newToolbarToggle property compares unequal and gives false. The shown flag belongs to
		// this instance only, so a new WelcomeTour starts with it false.
		if (UsageStats.sessionCount == 1 && !newToolbarPromptShown
				&& host.getDocumentOptions().isRibbonLayout()
				&& "true".equals(System.getProperty("newToolbarToggle"))) {
			return true;
		}
		return false;
	}

	/**
	 * Shows the popup explaining the new toolbar toggle, anchored to the
	 * toggle button.
	 */
	public void showNewToolbarPrompt() {
		GuidePopups.dismissAll();

		// Empty title and a null successor, so no further popup follows this one.
		PopupInfo popup = new PopupInfo("", //$NON-NLS-1$
				host.getAppSettings().getNewToolbarToggle().getToggle(),
				3, 324, null, -1);
		// Both paragraphs are wrapped in a centered HTML div.
		popup.addMessage("<html><div style='text-align:center;'>"
				+ LabelBundle.PropertyStrings.getString("TryNewToolbarPromptTitle"));
		popup.addMessage("<html><div style='text-align:center;'>"
				+ LabelBundle.PropertyStrings.getString("TryNewToolbarPromptBody"));

		GuidePopups.setViewer(host);
		GuidePopups.show(popup);
		// Set after showing so isNewToolbarPromptDue returns false from now on for this instance.
		newToolbarPromptShown = true;
	}
}
