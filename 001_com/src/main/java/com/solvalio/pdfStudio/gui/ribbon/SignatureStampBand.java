/*
 * Fills a ribbon band with a gallery of signature and initials stamps taken from the document
 * options' stamp tree, plus Create and Manage entries. initGallery must run first: it adds the
 * gallery with a placeholder group, fixes its selection and popup behavior, and sets resize
 * policies. refreshGallery can then run whenever the stamps change; it discards the gallery's
 * buttons and rebuilds the group list, using addStampButtons to render each stamp as an icon
 * toggle button. Each button sends its action command to the shared ViewerHost listener.
 */
package com.solvalio.pdfStudio.gui.ribbon;

import com.solvalio.logging.Logger;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandButton;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandMenuButton;
import org.pushingpixels.flamingo.api.common.JCommandToggleButton;
import org.pushingpixels.flamingo.api.common.StringValuePair;
import org.pushingpixels.flamingo.api.common.icon.EmptyResizableIcon;
import org.pushingpixels.flamingo.api.common.popup.JCommandPopupMenu;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.JRibbonBand;
import org.pushingpixels.flamingo.api.ribbon.RibbonElementPriority;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.resize.CoreRibbonResizePolicies;
import org.pushingpixels.flamingo.api.ribbon.resize.RibbonBandResizePolicy;
import com.solvalio.org.pushingpixels.flamingo.internal.ui.ribbon.JRibbonGallery;
import com.solvalio.org.pushingpixels.flamingo.api.common.CommandTooltips;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.xfa.text.AppearanceStream;
import com.solvalio.pdfStudio.gui.ToolbarIcon;
import com.solvalio.pdfStudio.gui.ViewerHost;
import com.solvalio.pdfStudio.ui2.TreeItemNode;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.SignatureStamp;
import com.solvalio.pdfStudio.util.StampAppearance;
import com.solvalio.pdfStudio.util.StampEntry;
import com.solvalio.pdfStudio.util.StampLabel;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.UIManager;

public class SignatureStampBand {
	private JCommandMenuButton createButton;
	private JCommandMenuButton manageButton;
	/**
	 * Groups last handed to the gallery by refreshGallery: each key is a group name, or null for
	 * the ungrouped buttons.
	 */
	List<StringValuePair<List<JCommandToggleButton>>> groupList = new ArrayList<StringValuePair<List<JCommandToggleButton>>>();
	public static final String GALLERY_NAME = "Signatures&Initials"; //$NON-NLS-1$

	protected ViewerHost actionListener;
	/**
	 * Button whose stamp equals the options' selected stamp, set in addStampButtons.
	 */
	private JCommandToggleButton selectedButton = null;
	private JRibbonBand ribbonBand;

	/**
	 * The commands set here match those of the Create and Manage tiles built in refreshGallery, so
	 * the popup entries and the tiles trigger the same actions.
	 */
	public SignatureStampBand(ViewerHost actionListener, JRibbonBand ribbonBand) {
		this.actionListener = actionListener;
		this.ribbonBand = ribbonBand;
		getCreateButton().addActionListener(this.actionListener);
		getCreateButton().getActionModel().setActionCommand("CreateSignatureStamp"); //$NON-NLS-1$
		getManageButton().addActionListener(this.actionListener);
		getManageButton().getActionModel().setActionCommand("ManageSignatureStamps"); //$NON-NLS-1$
	}

	public void initGallery() {
		// Button counts per priority passed to addRibbonGallery: 2 at TOP, 1 at MEDIUM and LOW.
		Map<RibbonElementPriority, Integer> ribbonPriority = new HashMap<RibbonElementPriority, Integer>();
		ribbonPriority.put(RibbonElementPriority.LOW, 1);
		ribbonPriority.put(RibbonElementPriority.MEDIUM, 1);
		ribbonPriority.put(RibbonElementPriority.TOP, 2);

		// placeholder group, replaced in refreshGallery
		List<StringValuePair<List<JCommandToggleButton>>> groupList = new ArrayList<StringValuePair<List<JCommandToggleButton>>>();
		// This local list shadows the field, so the field is untouched; the single null entry only
		// gives the gallery a group until setGroupMapping runs.
		groupList.add(new StringValuePair<List<JCommandToggleButton>>(null, null));
		ribbonBand.addRibbonGallery(GALLERY_NAME, groupList, ribbonPriority, 3, 4, JRibbonBand.GALLERY_STAMP,
				RibbonElementPriority.TOP);

		((JRibbonGallery) ribbonBand.getControlPanel().getRibbonGallery(GALLERY_NAME)).getToggleGroup().setAllowsClearingSelection(false);
		((JRibbonGallery) ribbonBand.getControlPanel().getRibbonGallery(GALLERY_NAME)).setEnableExpandButton(true);
		// The callback adds the create and manage menu buttons to the popup it is given; the lazy
		// getters hand back the same two instances on every call.
		ribbonBand.setRibbonGalleryPopupCallback(GALLERY_NAME, new JRibbonBand.RibbonGalleryPopupCallback() {
			@Override
			public void popupToBeShown(JCommandPopupMenu jCommandPopupMenu) {
				jCommandPopupMenu.addMenuButton(getCreateButton());
				jCommandPopupMenu.addMenuButton(getManageButton());
			}
		});

		// Only two policies are set, Low2Mid then High2LowSkipMid, replacing whatever the band
		// had.
		List<RibbonBandResizePolicy> resizePolicies = new ArrayList<RibbonBandResizePolicy>();
		resizePolicies.add(new CoreRibbonResizePolicies.Low2Mid(ribbonBand.getControlPanel()));
		resizePolicies.add(new CoreRibbonResizePolicies.High2LowSkipMid(ribbonBand.getControlPanel()));
		ribbonBand.setResizePolicies(resizePolicies);
	}

	public JCommandMenuButton getCreateButton() {
		// Created on first request so the constructor and the popup callback share one instance.
		if (createButton == null)
			createButton = new JCommandMenuButton(LabelBundle.PropertyStrings.getString("CreateNew"), new EmptyResizableIcon(16)); //$NON-NLS-1$
		return createButton;
	}

	public JCommandMenuButton getManageButton() {
		if (manageButton == null)
			manageButton = new JCommandMenuButton(LabelBundle.PropertyStrings.getString("ManageSignatures"), new EmptyResizableIcon(16)); //$NON-NLS-1$
		return manageButton;
	}

	public void refreshGallery() {
		// remove all
		ribbonBand.removeRibbonGalleryButtons(GALLERY_NAME);
		groupList = new ArrayList<StringValuePair<List<JCommandToggleButton>>>();
		List<JCommandToggleButton> ungroupedList = new ArrayList<JCommandToggleButton>();
		List<String> groupHost = new ArrayList<String>();
		// Walks only the root's direct children: leaves go to the ungrouped list, non-empty
		// folders become named groups whose nested stamps are flattened by addStampButtons.
		for (Enumeration<?> children = ((TreeItemNode) actionListener.getDocumentOptions().getStampTreeModel().getRoot()).children(); children.hasMoreElements();) {
			TreeItemNode child = (TreeItemNode) children.nextElement();
			if (child.isLeaf())
				addStampButtons(child, ungroupedList);
			else {
				if (QuickAccessToolbar.isEmptyGroup(child))
					continue;
				
				List<JCommandToggleButton> childList = new ArrayList<JCommandToggleButton>();
				addStampButtons(child, childList);
				// Two root folders with the same name are merged: the later folder's buttons are
				// appended to the group made for the first, whose name groupHost records.
				if (groupHost.contains(((StampEntry) child.getUserObject()).getName())) {
					for (StringValuePair<List<JCommandToggleButton>> pair : groupList) {
						if (ColorUtil.isEqual(pair.getKey(), ((StampEntry) child.getUserObject()).getName())) {
							pair.getValue().addAll(childList);
							break;
						}
					}
				}
				else {
					groupHost.add(((StampEntry) child.getUserObject()).getName());
					groupList.add(new StringValuePair<List<JCommandToggleButton>>(((StampEntry) child.getUserObject()).getName(), childList));
				}
			}
		}

		// The Create tile is a sample stamp whose label uses the look-and-feel's label color, so
		// it draws like a stamp but fires the create command.
		SignatureStamp create = new SignatureStamp("Q" + LabelBundle.PropertyStrings.getString("CreateNew")); //$NON-NLS-1$ //$NON-NLS-2$
		StampLabel createLabel = new StampLabel(LabelBundle.PropertyStrings.getString("CreateNew")); //$NON-NLS-1$
		createLabel.setForegroundColor(UIManager.getColor("Label.foreground")); //$NON-NLS-1$
		createLabel.setText(LabelBundle.PropertyStrings.getString("CreateNew")); //$NON-NLS-1$
		createLabel.setAlignment(0);
		createLabel.setBold(false);
		createLabel.setItalic(false);
		createLabel.setSample(true);
		create.setUnderlyingStamp(createLabel);

		JCommandToggleButton createToggleButton;
		try {
			// Rendered with no attributes, unlike real stamps; if rendering fails the exception is
			// logged and a text-only button showing the stamp's name is used.
			AppearanceStream defaultAppearance = create.render(null, false);
			createToggleButton = new JCommandToggleButton(null, new ToolbarIcon(defaultAppearance, null, create));
		}
		catch (Exception exception) {
			Logger.log(exception);
			createToggleButton = new JCommandToggleButton(create.getName());
		}
		createToggleButton.getActionModel().setActionCommand("CreateSignatureStamp"); //$NON-NLS-1$
		createToggleButton.addActionListener(actionListener);
		CommandTooltips.setToolTipText(createToggleButton, createLabel.getText());
		// Create and then Manage are appended after the root-level stamps, so they end the
		// ungrouped row.
		ungroupedList.add(createToggleButton);

		// manage stamps
		SignatureStamp manage = new SignatureStamp("Q" + LabelBundle.PropertyStrings.getString("Manage")); //$NON-NLS-1$ //$NON-NLS-2$
		StampLabel manageLabel = new StampLabel(" " + LabelBundle.PropertyStrings.getString("Manage")); //$NON-NLS-1$ //$NON-NLS-2$
		manageLabel.setForegroundColor(UIManager.getColor("Label.foreground")); //$NON-NLS-1$
		manageLabel.setText(" " + LabelBundle.PropertyStrings.getString("Manage")); //$NON-NLS-1$ //$NON-NLS-2$
		manageLabel.setAlignment(0);
		manageLabel.setBold(false);
		manageLabel.setItalic(false);
		manageLabel.setSample(true);
		manage.setUnderlyingStamp(manageLabel);

		JCommandToggleButton manageToggleButton;
		try {
			AppearanceStream defaultAppearance = manage.render(null, false);
			manageToggleButton = new JCommandToggleButton(null, new ToolbarIcon(defaultAppearance, null, manage));
		}
		catch (Exception exception) {
			Logger.log(exception);
			manageToggleButton = new JCommandToggleButton(manage.getName());
		}
		manageToggleButton.getActionModel().setActionCommand("ManageSignatureStamps"); //$NON-NLS-1$
		manageToggleButton.addActionListener(actionListener);
		CommandTooltips.setToolTipText(manageToggleButton, manageLabel.getText());
		ungroupedList.add(manageToggleButton);

		if (!ungroupedList.isEmpty()) {
			// The ungrouped list always holds at least the two buttons above, so a null-keyed
			// group is always inserted at index 0, ahead of the named groups.
			groupList.add(0, new StringValuePair<List<JCommandToggleButton>>(null, ungroupedList));
		}
		if (!groupList.isEmpty())
			ribbonBand.getControlPanel().getRibbonGallery(GALLERY_NAME).setGroupMapping(groupList);

	}

	/**
	 * Recurses depth-first: a stamp entry becomes one button added to stampList; a group adds
	 * nothing itself and passes each child down, so nested groups are flattened into the same
	 * list.
	 */
	private void addStampButtons(TreeItemNode stampNode, List<JCommandToggleButton> stampList) {
		JCommandToggleButton stampButton;
		StampEntry stampEntry = (StampEntry) stampNode.getUserObject();
		if (stampEntry.isStamp()) {
			try {
				Hashtable<String, Object> attributes = new Hashtable<String, Object>();
				// Stamps render with the current time and the default annotation author; the same
				// attribute table is kept by the icon.
				attributes.put("Calendar", new GregorianCalendar()); //$NON-NLS-1$
				attributes.put("Author", com.solvalio.notes.defaults.AnnotationDefaults.getAuthor()); //$NON-NLS-1$
				AppearanceStream defaultAppearance = ((StampAppearance) stampEntry).render(attributes, false);
				stampButton = new JCommandToggleButton(null, new ToolbarIcon(defaultAppearance, attributes, (StampAppearance) stampEntry));
			}
			catch (Exception exception) {
				Logger.log(exception);
				stampButton = new JCommandToggleButton(stampEntry.getName());
			}
			
			// make selection persist
			boolean match = ColorUtil.isEqual(stampEntry, actionListener.getDocumentOptions().getSelectedStamp());
			if (match) {
				selectedButton = stampButton;
				stampButton.getActionModel().setSelected(true);
			}
			
			// The stamp entry is stored on the button under this key, so it travels with the
			// button that fires CustomStamp.
			stampButton.putClientProperty("RubberStampList", stampEntry); //$NON-NLS-1$
			stampButton.getActionModel().setActionCommand("CustomStamp"); //$NON-NLS-1$
			stampButton.addActionListener(actionListener);
			CommandTooltips.setToolTipText(stampButton, stampEntry.getName());
			stampList.add(stampButton);
		}
		else {
			// Empty groups yield no buttons, the same check refreshGallery applies to root-level
			// folders.
			if (QuickAccessToolbar.isEmptyGroup(stampNode))
				return;
			for (Enumeration<?> children2 = stampNode.children(); children2.hasMoreElements();) {
				TreeItemNode childNext = (TreeItemNode) children2.nextElement();
				addStampButtons(childNext, stampList);
			}
		}

	}
}
