/*
 * Sets up the home tab's tools and builds the signatures and initials gallery from the stamps tree
 * in the document options. The constructor wires commands through setupActions, registers the
 * toggle buttons with the ribbon model, attaches popup menus and builds the gallery once.
 * rebuildSignatureGallery walks the tree's top-level nodes. Leaf stamps and the fixed "Create New"
 * and "Manage" buttons form an unnamed first group, and each folder becomes a group named after
 * it. Each stamp button carries its StampEntry under the "RubberStampList" client property, and
 * selectStamp, reselectCurrent and setStampPopupMode rely on that property together with the
 * shared stampGroups and selectedButton fields.
 */
package com.solvalio.pdfStudio.gui.ribbon;

import com.solvalio.notes.defaults.AnnotationDefaults;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandButton;
import org.pushingpixels.flamingo.api.common.JCommandToggleButton;
import org.pushingpixels.flamingo.api.common.StringValuePair;
import org.pushingpixels.flamingo.api.common.popup.JPopupPanel;
import com.solvalio.org.pushingpixels.flamingo.api.common.popup.PopupPanelCallback;
import com.solvalio.org.pushingpixels.flamingo.api.common.CommandTooltips;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.xfa.text.AppearanceStream;
import com.solvalio.pdfStudio.gui.DocumentActions;
import com.solvalio.pdfStudio.gui.ToolbarIcon;
import com.solvalio.pdfStudio.gui.ViewerHost;
import com.solvalio.pdfStudio.ui2.TreeItemNode;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.SignatureStamp;
import com.solvalio.pdfStudio.util.StampAppearance;
import com.solvalio.pdfStudio.util.StampEntry;
import com.solvalio.pdfStudio.util.StampLabel;
import com.solvalio.logging.Logger;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;

import javax.swing.UIManager;

public class StampBand extends AbstractTriggerBand {

	/**
	 * Button set of the edit tab, assigned in the constructor before setupActions uses it.
	 */
	private HomeRibbonTab homeTab;
	/**
	 * Button last matched as the default stamp in collectStamps or found by selectStamp; it stays
	 * null until one matches.
	 */
	private JCommandToggleButton selectedButton = null;
	/**
	 * Gallery groups as name and button list; the unnamed group has a null key. Each rebuild
	 * replaces the list.
	 */
	List<StringValuePair<List<JCommandToggleButton>>> stampGroups = new ArrayList<StringValuePair<List<JCommandToggleButton>>>();

	public StampBand(ViewerHost viewerHost, QuickAccessToolbar toolbar) {
		super(viewerHost, toolbar);
		homeTab = toolbar.getRibbonModel().getEditTab();

		setupActions();

		toolbar.getRibbonModel().addToggleButton(homeTab.createTask().getTitle(), homeTab.getHandButton());
		toolbar.getRibbonModel().addToggleButton(homeTab.createTask().getTitle(), homeTab.getSelectionButton());
		// Set after setupActions, so the selection button starts with StartSelect rather than the
		// "editobjects" given there.
		homeTab.getSelectionButton().getActionModel().setActionCommand("StartSelect");
		toolbar.getRibbonModel().addToggleButton(homeTab.createTask().getTitle(), homeTab.getSelectionButton());
		// The select-text button is registered only when the host is not a DocumentActions.
		if (!(viewerHost instanceof DocumentActions)) {
			toolbar.getRibbonModel().addToggleButton(homeTab.createTask().getTitle(), homeTab.getSelectTextButton());
		}
		toolbar.getRibbonModel().addToggleButton(homeTab.createTask().getTitle(), homeTab.getSnapshotButton());
		toolbar.getRibbonModel().addToggleButton(homeTab.createTask().getTitle(), homeTab.getTypewriterButton());
		toolbar.getRibbonModel().addToggleButton(homeTab.createTask().getTitle(), homeTab.getHighlightButton());

		toolbar.getRibbonModel().addToggleButton(homeTab.createTask().getTitle(), homeTab.getStampsButton());
		toolbar.getRibbonModel().addToggleButton(homeTab.createTask().getTitle(), homeTab.getStickyNoteButton());
		toolbar.getRibbonModel().addToggleButton(homeTab.createTask().getTitle(), homeTab.getSquareButton());
		toolbar.getRibbonModel().addToggleButton(homeTab.createTask().getTitle(), homeTab.getArrowButton());

		homeTab.getStampsButton().setPopupCallback(new PopupPanelCallback() {

			@Override
			public JPopupPanel getPopupPanel(JCommandButton commandButton) {
				// The popup is looked up under "Stamp" in the panel's stamp popups each time it
				// opens.
				return (JPopupPanel) panel.getStampPopups().get("Stamp");
			}
		});

		// Builds the gallery once here; the method is public so the gallery can be rebuilt later.
		rebuildSignatureGallery();
		
		homeTab.getLayoutButton().setPopupCallback(
				MenuBuilder.createPopupMenu("PM", frame, panel.getRibbonModel(), true));

		homeTab.getZoomButton().setPopupCallback(
				MenuBuilder.createPopupMenu("zoomtoExtra", frame, panel.getRibbonModel(), true));

		homeTab.getSelectionButton().setPopupCallback(
				MenuBuilder.createPopupMenu("Selection", frame, panel.getRibbonModel(), true));

		homeTab.getPageFitButton().setPopupCallback(
				MenuBuilder.createPopupMenu("fit", frame, panel.getRibbonModel(), true));
		
		// The stamps button carries its task title in the "Task" client property and is also
		// registered as a component under "Stamp".
		homeTab.getStampsButton().putClientProperty("Task", homeTab.createTask().getTitle());
		toolbar.getRibbonModel().addComponent("Stamp", homeTab.getStampsButton());
	}
	
	/**
	 * A null button leaves the stamps button popup-only; otherwise it gets a main action and takes
	 * over the chosen button's stamp through the "RubberStampList" property.
	 */
	protected void setStampPopupMode(org.pushingpixels.flamingo.api.common.JCommandButton button) {
		if(button == null){
			homeTab.getStampsButton().setCommandButtonKind(JCommandButton.CommandButtonKind.POPUP_ONLY);
		}else{
			homeTab.getStampsButton().setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
			homeTab.getStampsButton().putClientProperty("RubberStampList", button.getClientProperty("RubberStampList"));
		}
	}

	/**
	 * Rebuilds the gallery from the saved signatures and initials. Old gallery buttons are removed first so a rebuild
	 * does not duplicate them.
	 */
	public void rebuildSignatureGallery() {
		// Old gallery buttons and the group list are cleared before the tree is read again.
		homeTab.fastSignBand().removeRibbonGalleryButtons("Signatures&Initials");
		stampGroups = new ArrayList<StringValuePair<List<JCommandToggleButton>>>();
		List<JCommandToggleButton> containers = new ArrayList<JCommandToggleButton>();
		// Folder names already seen, so a repeated name is merged into the existing group.
		List<String> folders = new ArrayList<String>();
		
		// Only the root's direct children are walked here; deeper levels are reached through
		// collectStamps.
		for (Enumeration<?> e = ((TreeItemNode) frame.getDocumentOptions().getStampsTreeModelAll().getRoot()).children(); e.hasMoreElements();) {
			TreeItemNode node = (TreeItemNode) e.nextElement();
			// Top-level leaves join the unnamed group together with the two fixed buttons.
			if(node.isLeaf()){
				collectStamps(node, containers);
			}else{
				// Folders that QuickAccessToolbar.isEmptyGroup reports empty get no group.
				if (!QuickAccessToolbar.isEmptyGroup(node)) {
					List<JCommandToggleButton> buttons = new ArrayList<JCommandToggleButton>();
					collectStamps(node, buttons);
					
					// Two top-level folders both named "Initials" yield one group holding the
					// buttons of both, in tree order.
					if(folders.contains(((StampEntry)node.getUserObject()).getName())){
						for(StringValuePair<List<JCommandToggleButton>> name: stampGroups){
							if(ColorUtil.isEqual(name.getKey(), ((StampEntry)node.getUserObject()).getName())){
								name.getValue().addAll(buttons);
								break;
							}
						}
					}else{
						folders.add(((StampEntry)node.getUserObject()).getName());
						stampGroups.add(new StringValuePair<List<JCommandToggleButton>>(((StampEntry)node.getUserObject()).getName(), buttons));
					}
				}
			}
		}


		// The "Create New" entry is rendered from a sample label with no value table and goes
		// after the top-level leaf stamps.
		SignatureStamp stamp = new SignatureStamp("Q" + LabelBundle.lookup.getString("CreateNew"));
		StampLabel sampleLabel = new StampLabel(LabelBundle.lookup.getString("CreateNew"));
		sampleLabel.setForegroundColor(UIManager.getColor("Label.foreground"));
		sampleLabel.setLabelText(LabelBundle.lookup.getString("CreateNew"));
		sampleLabel.setAlignment(0);
		sampleLabel.setBold(false);
		sampleLabel.setItalic(false);
		sampleLabel.setSample(true);
		stamp.setUnderlyingStamp(sampleLabel);

		JCommandToggleButton button;
		try {
			// If rendering fails, the button shows the stamp's name as text, so the entry still
			// appears.
			AppearanceStream sampleAp = stamp.render(null, false);
			button = new JCommandToggleButton(null, new ToolbarIcon(sampleAp, null, stamp));
		} catch (Exception e1) {
			// Failed to generate sample image, just add text
			Logger.log(e1);
			button = new JCommandToggleButton(stamp.getName());
		}
		// Uses the same CreateSignatureStamp command as the tab's create-new button.
		button.getActionModel().setActionCommand("CreateSignatureStamp");
		button.addActionListener(frame);
		CommandTooltips.setToolTipText(button, sampleLabel.getText());
		containers.add(button);

		// The "Manage" entry is built the same way, with a leading space in its label.
		stamp = new SignatureStamp("Q" + LabelBundle.lookup.getString("Manage"));
		sampleLabel = new StampLabel(" " + LabelBundle.lookup.getString("Manage"));
		sampleLabel.setForegroundColor(UIManager.getColor("Label.foreground"));
		sampleLabel.setLabelText(" " + LabelBundle.lookup.getString("Manage"));
		sampleLabel.setAlignment(0);
		sampleLabel.setBold(false);
		sampleLabel.setItalic(false);
		sampleLabel.setSample(true);
		stamp.setUnderlyingStamp(sampleLabel);

		try {
			AppearanceStream sampleAp = stamp.render(null, false);
			button = new JCommandToggleButton(null, new ToolbarIcon(sampleAp, null, stamp));
		} catch (Exception e1) {
			// Failed to generate sample image, just add text
			Logger.log(e1);
			button = new JCommandToggleButton(stamp.getName());
		}
		button.getActionModel().setActionCommand("ManageSignatureStamps");
		button.addActionListener(frame);
		CommandTooltips.setToolTipText(button, sampleLabel.getText());
		containers.add(button);
		
		if(!containers.isEmpty()){
			// The unnamed group goes in at index 0, so it comes before every folder group.
			stampGroups.add(0, new StringValuePair<List<JCommandToggleButton>>(null, containers));
		}
		
		if(!stampGroups.isEmpty()){
			// The gallery's group mapping is replaced only when there is at least one group.
			homeTab.fastSignBand().getControlPanel().getRibbonGallery("Signatures&Initials").setGroupMapping(stampGroups);
		}
	}
	
	/**
	 * Appends buttons in tree order. A stamp is rendered with a table holding the current calendar
	 * and the default author; a non-empty folder is walked recursively.
	 */
	private void collectStamps(TreeItemNode node, List<JCommandToggleButton> containers){
		StampEntry stamp = (StampEntry) node.getUserObject();
		
		if (stamp.isStamp()) {
			JCommandToggleButton button = null;
			try {
				Hashtable<String, Object> stampTable = new Hashtable<String, Object>();
				stampTable.put("Calendar", new GregorianCalendar());
				stampTable.put("Author", AnnotationDefaults.getAuthor());

				AppearanceStream sampleAp = ((StampAppearance) stamp).render(stampTable, false);
				button = new JCommandToggleButton(null, new ToolbarIcon(sampleAp, stampTable, (StampAppearance) stamp));

			} catch (Exception e1) {
				// Failed to generate sample image, just add text
				Logger.log(e1);
				button = new JCommandToggleButton(stamp.getName());
			}

			// If several stamps equal the default stamp, the last one reached remains
			// selectedButton.
			if (ColorUtil.isEqual(stamp, frame.getDocumentOptions().getDefaultStamp())) {
				selectedButton = button;
				button.getActionModel().setSelected(true);
			}

			// The entry is stored on the button so selectStamp and setStampPopupMode can find the
			// stamp again.
			button.putClientProperty("RubberStampList", stamp);
			button.getActionModel().setActionCommand("CustomStamp");
			button.addActionListener(frame);
			CommandTooltips.setToolTipText(button, stamp.getName());

			containers.add(button);
		} else if (!QuickAccessToolbar.isEmptyGroup(node)) {
			for (Enumeration<?> e = node.children(); e.hasMoreElements();) {
				collectStamps((TreeItemNode) e.nextElement(), containers);
			}
		}
	}

	/**
	 * Needs selectedButton to have been set by collectStamps or selectStamp.
	 */
	protected void reselectCurrent() {
		selectedButton.getActionModel().setSelected(true);
	}

	/**
	 * Searches every group in order; the first button whose stored entry matches becomes selected,
	 * and no match leaves the selection as it was.
	 */
	protected void selectStamp(StampAppearance app) {
		// find the button for this appearance
		
		for(StringValuePair<List<JCommandToggleButton>> name: stampGroups){
			for (JCommandToggleButton button : name.getValue()) {
				if (ColorUtil.isEqual(app, button.getClientProperty("RubberStampList"))) {
					selectedButton = button;
					button.getActionModel().setSelected(true);
					return;
				}
			}
		}
	}

	private void setupActions() {
		homeTab.getLayoutButton().getActionModel().setActionCommand("PM");

		// The zoom button gets the name "zoomto" but sends "magmore" as its command.
		homeTab.getZoomButton().setName("zoomto");
		homeTab.getZoomButton().addActionListener(frame);
		homeTab.getZoomButton().getActionModel().setActionCommand("magmore");

		homeTab.getHandButton().addActionListener(frame);
		homeTab.getHandButton().getActionModel().setActionCommand("StopSelect");

		homeTab.getSelectTextButton().addActionListener(frame);
		homeTab.getSelectTextButton().getActionModel().setActionCommand("StartSelect");

		homeTab.getSelectionButton().addActionListener(frame);
		homeTab.getSelectionButton().getActionModel().setActionCommand("editobjects");

		homeTab.getSnapshotButton().addActionListener(frame);
		homeTab.getSnapshotButton().getActionModel().setActionCommand("snapshot");

		homeTab.getAdvancedSearchButton().addActionListener(frame);
		homeTab.getAdvancedSearchButton().getActionModel().setActionCommand("searchtext");

		homeTab.getTypewriterButton().addActionListener(frame);
		homeTab.getTypewriterButton().getActionModel().setActionCommand("TypeWriter");

		homeTab.getHighlightButton().addActionListener(frame);
		homeTab.getHighlightButton().getActionModel().setActionCommand("Highlight");

		// The stamps button sends CustomStamp, the same command as the gallery's stamp buttons.
		homeTab.getStampsButton().addActionListener(frame);
		homeTab.getStampsButton().setName("Stamp");
		homeTab.getStampsButton().getActionModel().setActionCommand("CustomStamp");

		homeTab.getCreateNewButton().addActionListener(frame);
		homeTab.getCreateNewButton().getActionModel().setActionCommand("CreateSignatureStamp");

		homeTab.getManageSignaturesButton().addActionListener(frame);
		homeTab.getManageSignaturesButton().getActionModel().setActionCommand("ManageSignatureStamps");

		homeTab.getStickyNoteButton().addActionListener(frame);
		homeTab.getStickyNoteButton().getActionModel().setActionCommand("Note");

		homeTab.getSquareButton().addActionListener(frame);
		homeTab.getSquareButton().getActionModel().setActionCommand("Square");

		homeTab.getArrowButton().addActionListener(frame);
		homeTab.getArrowButton().getActionModel().setActionCommand("Arrow");
	}

	/**
	 * Only the typewriter, highlight and stamps buttons are switched.
	 */
	public void setStampButtonsEnabled(boolean b) {
		homeTab.getTypewriterButton().setEnabled(b);
		homeTab.getHighlightButton().setEnabled(b);
		homeTab.getStampsButton().setEnabled(b);
	}

	public void setSelectCommand(String actionCommand) {
		homeTab.getSelectionButton().getActionModel().setActionCommand(actionCommand);
		// The command must be a key in MenuBuilder.icons; that entry's icon is copied at size 24
		// and replaces the selection button's icon.
		homeTab.getSelectionButton().setIcon(MenuBuilder.icons.get(actionCommand).copyWithSize(24));
	}
	
	public void onCommand(String command) {
		// Nothing to do for this band
	}
}
