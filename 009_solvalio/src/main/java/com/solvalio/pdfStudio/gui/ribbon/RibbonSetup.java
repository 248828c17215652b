/*
 * Builds the ribbon of a viewer frame: the shared toggle group, the File task and the tool tabs,
 * each registered by its title. Shortcut hints are added to tooltips later. Tabs and buttons are
 * created lazily by their getters and cached, so every getter returns the same instance on later
 * calls, and other code such as FormRibbonController works on these shared objects. Form, page,
 * review, insert, sign and batch tabs are added only when the frame is an ExtendedPdfFrame. The
 * tasks list built by the constructor drives updateTaskVisibility and initShortcutsAndTooltips.
 */
package com.solvalio.pdfStudio.gui.ribbon;

import com.solvalio.org.pushingpixels.flamingo.api.common.CommandToggleButtonGroup;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandButton;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandMenuButton;
import org.pushingpixels.flamingo.api.common.icon.EmptyResizableIcon;
import org.pushingpixels.flamingo.api.ribbon.AbstractRibbonBand;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.EmptyRibbonTask;
import org.pushingpixels.flamingo.api.ribbon.JRibbon;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.JRibbonBand;
import org.pushingpixels.flamingo.api.ribbon.RibbonContextualTaskGroup;
import org.pushingpixels.flamingo.api.ribbon.RibbonTask;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.resize.CoreRibbonResizePolicies;
import com.solvalio.graphics.icons.CreateIcon;
import com.solvalio.view.resources.ViewerLabels.UiStrings;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.common.PdfLabels.LabelResources;
import com.solvalio.pdfStudio.gui.ExtendedPdfFrame;
import com.solvalio.pdfStudio.gui.ShortcutHints;
import com.solvalio.pdfStudio.icons.ManageIcon;
import com.solvalio.pdfStudio.util.Messages;
import com.solvalio.pdfStudioViewer.gui.ViewerFrame;

import java.awt.Color;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class RibbonSetup {
	
	private ViewerFrame viewer;
	private JCommandButton taskbarButton;
	private JCommandMenuButton manageButton;
	private JCommandMenuButton createButton;
	
	private JCommandMenuButton textStampButton;
	private JCommandMenuButton imageStampButton;
	private JCommandMenuButton pdfStampButton;
	private JCommandMenuButton customStampButton;
	
	/**
	 * Shared with FormRibbonController; because clearing is disallowed, a selected toggle can only
	 * be deselected by selecting another member.
	 */
	private CommandToggleButtonGroup toggleGroup;
	
	private RibbonTask fileTask;
	private HomeRibbonTab homeTask;
	private ViewRibbonTab viewTask;
	private EditRibbonTab editTask;
	private PageRibbonTab pageTask;
	private FormRibbonTab formTask;
	private ReviewRibbonTab reviewTask;
	
	/**
	 * The form-editing button set; FormRibbonController obtains it through getInsertTask.
	 */
	private RibbonButtons insertTask;
	private PropertiesRibbonTab propertiesTask;
	
	private SignRibbonTab signTask;
	private BatchRibbonTab ocrTask;
	private HelpRibbonButtons organizeTask;
	private RibbonContextualTaskGroup propertiesGroup;
	

	/**
	 * Order matches the order in which tabs are added to the ribbon. The properties tab is
	 * appended only after the ribbon loop, so it takes part in visibility and tooltip updates
	 * without becoming a regular ribbon tab.
	 */
	private Vector<ToolRibbonTab> tasks = new Vector<ToolRibbonTab>();
	
	/**
	 * Title to RibbonTask lookup; a later task with the same title replaces the earlier entry.
	 */
	private HashMap<String, RibbonTask> tasksByTitle = new HashMap<String, RibbonTask>();

	/**
	 * Built on first use by getSelectTooltipSuffix.
	 */
	private String selectTooltipSuffix;

	public RibbonSetup(ViewerFrame viewer) {
		this.viewer = viewer;
		
    	toggleGroup = new CommandToggleButtonGroup();
    	// Prevents a click on the selected toggle from leaving the group with no selection.
    	toggleGroup.setAllowsClearingSelection(false);
    	
		JRibbon ribbon = viewer.getRibbon();
		
		// Ribbon strings show the shortcut if there is one "(Ctrl+F1)"
		viewer.setMinimizeRibbonText(Messages.bundle.getString("MinimizeRibbon"), Messages.bundle.getString("ExpandRibbon"),  //$NON-NLS-1$  //$NON-NLS-2$
				(Platform.isMac()?"":"  (" + KeyEvent.getKeyModifiersText(Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) + "+" + KeyEvent.getKeyText(KeyEvent.VK_F1)+ ")")); //$NON-NLS-1$ //$NON-NLS-2$
		
		viewer.setDefaultTask(getHomeTask().getRibbonTask());

		viewer.getJtfFeatureSearch().setHint(Messages.bundle.getString("FindFeatures")); //$NON-NLS-1$
		
	    ribbon.addTaskbarComponent(getTaskbarButton());
	    
	    tasksByTitle.put(getFileTask().getTitle(), getFileTask());
	    ribbon.addTask(getFileTask());
	    
	    tasks.add(getHomeTask());
	    tasks.add(getEditTask());
	    // Form, page, review, insert and sign tabs exist only for the extended frame.
	    if(viewer instanceof ExtendedPdfFrame) {
	    	tasks.add(getFormTask());
	    	tasks.add(getPageTask());
	    	tasks.add(getReviewTask());
	    	tasks.add(getInsertTask());
	    	tasks.add(getSignTask());
	    }
	    // getOrganizeTask supplies the ViewRibbonTab.
	    tasks.add(getOrganizeTask());
	    if(viewer instanceof ExtendedPdfFrame) {
	    	tasks.add(getOcrTask());
	    }
	    tasks.add(getOrganizeTaskGroup());
	    
	    // Adding in list order fixes the left-to-right tab order of the ribbon.
	    for(ToolRibbonTab t : tasks) {
	    	tasksByTitle.put(t.getRibbonTask().getTitle(), t.getRibbonTask());
	    	ribbon.addTask(t.getRibbonTask());
	    }

		// The properties tab is shown through this contextual group rather than as an ordinary
		// task.
		ribbon.addContextualTaskGroup(getPropertiesGroup());
		
    	// Registered and listed only after the loop, so it is never passed to ribbon.addTask.
    	tasksByTitle.put(getPropertiesTask().getRibbonTask().getTitle(), getPropertiesTask().getRibbonTask());
		tasks.add(getPropertiesTask());
		// Fired once all tasks and the contextual group are in place.
		viewer.fireRibbonStateChanged();
	}

	public HashMap<String, RibbonTask> getTasksByTitle() {
		return tasksByTitle;
	}

	/**
	 * @return the taskbarButton
	 */
	public JCommandButton getTaskbarButton() {
		// Popup-only button with empty text and no icon; its popup is supplied elsewhere.
		if(taskbarButton == null) {
			taskbarButton = new JCommandButton("", null);
			taskbarButton.setCommandButtonKind(JCommandButton.CommandButtonKind.POPUP_ONLY);
		}
		return taskbarButton;
	}

	public JCommandMenuButton getManageButton() {
		if(manageButton == null) {
			manageButton = new JCommandMenuButton(Messages.bundle.getString("Manage"), new ManageIcon(16)); //$NON-NLS-1$
		}
		return manageButton;
	}
	
	public JCommandMenuButton getCreateButton() {
		if(createButton == null) {
			createButton = new JCommandMenuButton(Messages.bundle.getString("Create"), new CreateIcon(16, true)); //$NON-NLS-1$
			createButton.setCommandButtonKind(JCommandButton.CommandButtonKind.POPUP_ONLY);
			createButton.setPopupOrientationKind(JCommandButton.CommandButtonPopupOrientationKind.SIDEWARD);

		}
		return createButton;
	}
	
	/**
	 * @return the textStampButton
	 */
	public JCommandMenuButton getTextStampButton() {
		if(textStampButton == null) {
			textStampButton = new JCommandMenuButton(Messages.bundle.getString("CreateTextStamp"), new EmptyResizableIcon(16)); //$NON-NLS-1$
		}
		return textStampButton;
	}

	/**
	 * @return the imageStampButton
	 */
	public JCommandMenuButton getImageStampButton() {
		if(imageStampButton == null) {
			imageStampButton = new JCommandMenuButton(Messages.bundle.getString("CreateImageStamp"), new EmptyResizableIcon(16)); //$NON-NLS-1$
		}
		return imageStampButton;
	}

	/**
	 * @return the pdfStampButton
	 */
	public JCommandMenuButton getPdfStampButton() {
		if(pdfStampButton == null) {
			pdfStampButton = new JCommandMenuButton(Messages.bundle.getString("CreatePDFStamp"), new EmptyResizableIcon(16)); //$NON-NLS-1$
		}
		return pdfStampButton;
	}

	/**
	 * @return the CustomStampButton
	 */
	public JCommandMenuButton getCustomStampButton() {
		if(customStampButton == null) {
			customStampButton = new JCommandMenuButton(Messages.bundle.getString("CreateCustomStamp"), new EmptyResizableIcon(16)); //$NON-NLS-1$
		}
		return customStampButton;
	}

	public CommandToggleButtonGroup getToggleGroup() {
		return toggleGroup;
	}
	
    
	public RibbonTask getFileTask() {
		if(fileTask == null) {
	        // The File band gets only a Mirror resize policy, so it never switches to a reduced
	        // layout.
	        JRibbonBand bandFile = new JRibbonBand("", new EmptyResizableIcon(0)); //$NON-NLS-1$
	        List fullPolicy = new ArrayList();
	        fullPolicy.add(new CoreRibbonResizePolicies.Mirror(bandFile.getControlPanel())); 
	        bandFile.setResizePolicies(fullPolicy);   

			this.fileTask = new EmptyRibbonTask(LabelResources.bundle.getString("File"), bandFile); //$NON-NLS-1$
		}
		return fileTask;
	}
	
	public HomeRibbonTab getHomeTask() {
		if(homeTask == null) {
			homeTask = new HomeRibbonTab(viewer);
		}
		return homeTask;
	}
	
	public EditRibbonTab getEditTask() {
		if(editTask == null) {
			editTask = new EditRibbonTab(viewer);
		}
		return editTask;
	}

	public PageRibbonTab getPageTask() {
		if(pageTask == null) {
			pageTask = new PageRibbonTab(viewer);
		}
		return pageTask;
	}
	
	public FormRibbonTab getFormTask() {
		if (formTask == null) {
			formTask = new FormRibbonTab(viewer);
		}
		return formTask;
	}

	public ReviewRibbonTab getReviewTask() {
		if(reviewTask == null) {
			reviewTask = new ReviewRibbonTab(viewer);
		}
		return reviewTask;
	}
	
	public ViewRibbonTab getOrganizeTask() {
		if(viewTask == null) {
			viewTask = new ViewRibbonTab(viewer);
		}
		return viewTask;
	}
	
	public RibbonButtons getInsertTask() {
		if(insertTask == null) {
			insertTask = new RibbonButtons(viewer);
		}
		return insertTask;
	}
	
	public PropertiesRibbonTab getPropertiesTask() {
		if(propertiesTask == null) {
			propertiesTask = new PropertiesRibbonTab(viewer);
		}
		return propertiesTask;
	}

	public RibbonContextualTaskGroup getPropertiesGroup() {
		if(propertiesGroup == null) {
			propertiesGroup = new RibbonContextualTaskGroup(UiStrings.bundle.getString("Properties"), //$NON-NLS-1$
					new Color(5079736), getPropertiesTask().getRibbonTask());
		}
		return propertiesGroup;
	}

	public SignRibbonTab getSignTask() {
		if(signTask == null) {
			signTask = new SignRibbonTab(viewer);
		}
		return signTask;
	}

	public BatchRibbonTab getOcrTask() {
		if(ocrTask == null) {
			ocrTask = new BatchRibbonTab(viewer);
		}
		return ocrTask;
	}
	
	public HelpRibbonButtons getOrganizeTaskGroup() {
		if(organizeTask == null) {
			organizeTask = new HelpRibbonButtons(viewer);
		}
		return organizeTask;
	}

	/**
	 * Each tab first gets the new pro state. The selected task is kept if its task button is still
	 * visible; otherwise the Home tab is selected. The cast reaches getTaskButton on the ribbon's
	 * selected task.
	 */
	public void updateTaskVisibility(boolean isPro) {
		for(ToolRibbonTab t : tasks) {
			t.setProEnabled(isPro);
		}
		
		RibbonTask task = ((com.solvalio.org.pushingpixels.flamingo.api.ribbon.RibbonTask) viewer.getRibbon().getSelectedTask()).getTaskButton().isVisible() ? viewer.getRibbon().getSelectedTask() : getHomeTask().getRibbonTask();
		
		viewer.getRibbon().setSelectedTask(task);
	}
	
	public void initShortcutsAndTooltips () {
		
		// On non-Mac platforms, menu-shortcut+F1 toggles ribbon minimization in the whole window.
		if (!Platform.isMac()) {
			AbstractAction action = new AbstractAction("toggleMinimized") { //$NON-NLS-1$
				@Override
				public void actionPerformed(ActionEvent e) {
					viewer.getRibbon().setMinimized(!viewer.getRibbon().isMinimized());
				}
	        };
	        viewer.getRootPane().getActionMap().put("toggleMinimized", action); //$NON-NLS-1$
	        viewer.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "toggleMinimized"); //$NON-NLS-1$
		}

        // Tooltips are updated for the document components, the taskbar components and every band
        // of every tab in the tasks list.
        for(Component c : viewer.currentDocument().getComponents()) {
    		updateTooltips(c);
        }	
        
        for(Component c : viewer.getRibbon().getTaskbarComponents()) {
        	updateTooltips(c);
        }
        
		for(ToolRibbonTab t : tasks) {
			for(AbstractRibbonBand b : t.getRibbonTask().getBands()) {
				// A collapsed band has no control panel. Its first child is taken as a popup
				// button, and the band shown in that popup is used instead; this builds the popup
				// panel on each call.
				if(b.getControlPanel() == null) {
					// collapsed band: take the band shown in its popup
					b = (AbstractRibbonBand) ((JCommandButton) b.getComponent(0)).getPopupCallback().getPopupPanel((JCommandButton) b.getComponent(0)).getComponent(0);
				}
				
				for(Component c : b.getControlPanel().getComponents()) {
					updateTooltips(c);
				}
					
			}
		}
        
	}

	/**
	 * Recurses into children before handling the component itself, so nested buttons anywhere in
	 * the tree are reached. Only buttons whose action command has a ShortcutHints entry are
	 * changed.
	 */
	protected void updateTooltips(Component component) {
		if (component instanceof JComponent) {

			for(Component c : ((JComponent)component).getComponents()) {
				updateTooltips(c);
			}

		}

		if (component instanceof JCommandButton && ((JCommandButton)component).getActionModel().getActionCommand() != null && 
				ShortcutHints.getShortcuts().containsKey(((JCommandButton)component).getActionModel().getActionCommand())) {
			// The base text is read from the "ToolTipText" client property, not the current
			// tooltip, so repeated calls give the same text, for example base text plus the
			// shortcut suffix.
			if (((JCommandButton)component).getClientProperty("ToolTipText") != null) { //$NON-NLS-1$
				((JCommandButton)component).setToolTipText(((JCommandButton)component).getClientProperty("ToolTipText") + //$NON-NLS-1$
						ShortcutHints.getShortcutSuffix(((JCommandButton)component).getActionModel().getActionCommand()), true);
				
				// For the select tool the tooltip is replaced again: base text plus the select
				// hint from getSelectTooltipSuffix, without the shortcut suffix.
				if (((JCommandButton)component).getActionModel().getActionCommand() == "StartSelect") {//$NON-NLS-1$
					((JCommandButton)component).setToolTipText(((JCommandButton)component).getClientProperty("ToolTipText") + //$NON-NLS-1$
							getSelectTooltipSuffix());
				}
			} else {
				// Buttons with a rich tooltip have the suffix appended to the title in place, so
				// it is added once per call.
				if (((JCommandButton)component).getRichTooltip() != null) {
					((JCommandButton)component).getRichTooltip().setTitle(
						((JCommandButton)component).getRichTooltip().getTitle() +
						ShortcutHints.getShortcutSuffix(((JCommandButton)component).getActionModel().getActionCommand()));
						
				}
			}
		} else if (component instanceof AbstractButton && ((AbstractButton)component).getClientProperty("ToolTipText") != null && //$NON-NLS-1$
				((AbstractButton)component).getActionCommand() != null && 
				ShortcutHints.getShortcuts().containsKey(((AbstractButton)component).getActionCommand())) {
			((AbstractButton)component).setToolTipText(((AbstractButton)component).getClientProperty("ToolTipText") + //$NON-NLS-1$
					ShortcutHints.getShortcutSuffix(((AbstractButton)component).getActionCommand()));
		}
	}

	/**
	 * Built once and cached: "; " followed by the Mac or non-Mac select-text hint from
	 * LabelResources.
	 */
	private String getSelectTooltipSuffix() {
		if (selectTooltipSuffix == null) {
			selectTooltipSuffix = "; "; //$NON-NLS-1$
			
			if (Platform.isMac()) {
				selectTooltipSuffix += LabelResources.bundle.getString("SelectTextTooltipMac"); //$NON-NLS-1$
			} else {
				selectTooltipSuffix += LabelResources.bundle.getString("SelectTextTooltip"); //$NON-NLS-1$
			}
		}
		
		return selectTooltipSuffix;
	}
	
}
