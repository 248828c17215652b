/*
 * Builds and wires the security tools band of the ribbon. The constructor gives the task's buttons
 * their action commands and the frame as listener, registers the hand, selection and sign buttons
 * with the ribbon model, attaches popup menus and fills the stamp gallery. refreshGallery walks
 * the stamps tree from the document options and turns each stamp into a toggle button through the
 * recursive collectStampButtons. It groups the buttons by top-level group name in the
 * "Signatures&Initials" gallery. refreshGallery replaces groupMappings and may set
 * currentStampButton, and selectStamp and reselectCurrentStamp read that state afterwards.
 */
package com.solvalio.pdfStudio.gui.ribbon;

import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandButton;
import org.pushingpixels.flamingo.api.common.JCommandToggleButton;
import org.pushingpixels.flamingo.api.common.StringValuePair;
import org.pushingpixels.flamingo.api.ribbon.AbstractRibbonBand;
import org.pushingpixels.flamingo.internal.ui.ribbon.JBandControlPanel;
import com.solvalio.org.pushingpixels.flamingo.api.common.CommandTooltips;
import com.solvalio.pdfStudio.gui.ToolbarIcon;
import com.solvalio.pdfStudio.gui.ViewerHost;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.StampAppearance;
import com.solvalio.pdfStudio.util.StampEntry;
import com.solvalio.pdfStudio.util.SignatureStamp;
import com.solvalio.pdfStudio.util.StampLabel;
import com.solvalio.pdfStudio.ui2.TreeItemNode;
import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.pdf.xfa.text.AppearanceStream;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.logging.Logger;
import com.solvalio.notes.defaults.AnnotationDefaults;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.swing.UIManager;

/**
 * 
 *         secure ribbon band
 */
public class SecureRibbonBand extends AbstractTriggerBand {
	/*
	 * reference to the ribbon task holding the secure buttons
	 */
	private SecureRibbonTask ribbonTask;

	/*
	 * reference to the currently selected stamp button in the gallery
	 */
	private JCommandToggleButton currentStampButton = null;

	/*
	 * stamps hierarchy, stored per group
	 */
	List<StringValuePair<List<JCommandToggleButton>>> groupMappings = new ArrayList<StringValuePair<List<JCommandToggleButton>>>();

	/**
	 * Constructs the secure ribbon band
	 * 
	 * @param host
	 * @param toolbar
	 */
	public SecureRibbonBand(ViewerHost host, QuickAccessToolbar toolbar) {
		// The frame and panel fields used below as action listener and popup owner are inherited
		// from the base class.
		super(host, toolbar);
		this.ribbonTask = toolbar.getRibbonModel().getToolsTab();

		// registerActions must run after ribbonTask is assigned, because it reads every button
		// from it.
		registerActions();

		// add the selection buttons to the task
		toolbar.getRibbonModel().addToggleButton(ribbonTask.createTask().getTitle(),
				ribbonTask.getHandButton());

		toolbar.getRibbonModel().addToggleButton(ribbonTask.createTask().getTitle(),
				ribbonTask.getSelectionButton());
		// Replaces the editobjects command that registerActions gave this button, so it carries
		// StartSelect until setSelectionCommand changes it.
		ribbonTask.getSelectionButton().getActionModel().setActionCommand("StartSelect");

		toolbar.getRibbonModel().addToggleButton(ribbonTask.createTask().getTitle(),
				ribbonTask.getSelectionButton());

		// The gallery can be rebuilt later by calling this again, since it first removes the
		// existing gallery buttons.
		refreshGallery();

		// The certify, timestamp and both XodoSign buttons get popup callbacks here, while
		// registerActions only sets their commands and adds no frame listener to them.
		ribbonTask.getCertifyButton().setPopupCallback(MenuBuilder.createPopupMenu("CertifyDocument", frame, panel.getRibbonModel(), true));
		ribbonTask.getTimestampButton().setPopupCallback(MenuBuilder.createTimestampPopup(frame, panel.getStampPopups()));

		ribbonTask.getXodoSignButton().setPopupCallback(MenuBuilder.createPopupMenu("XodoSign", frame, panel.getRibbonModel(), true));
		ribbonTask.getXodoSignProButton().setPopupCallback(MenuBuilder.createPopupMenu("XodoSign", frame, panel.getRibbonModel(), true));
		ribbonTask.getSelectionButton().setPopupCallback(MenuBuilder.createPopupMenu("Selection", frame, panel.getRibbonModel(), true));

		// identify which task we are dealing with
		ribbonTask.getDigitallySignButton().putClientProperty("Task", ribbonTask.createTask().getTitle());
		// The task title is stored on the sign button as a client property before the button is
		// registered with the ribbon model as SignDocument.
		toolbar.getRibbonModel().addComponent("SignDocument", ribbonTask.getDigitallySignButton());
	}

	/**
	 * Refreshes the gallery
	 */
	public void refreshGallery() {
		// Removing the old buttons first keeps repeated calls from piling up duplicates, and
		// groupMappings is then replaced by a new list rather than cleared.
		ribbonTask.createFastSignBand().removeRibbonGalleryButtons("Signatures&Initials");

		groupMappings = new ArrayList<StringValuePair<List<JCommandToggleButton>>>();

		// Collects stamps that sit directly under the tree root, plus the create and manage
		// buttons, and becomes the null-keyed first group.
		List<JCommandToggleButton> groupStampButtons = new ArrayList<JCommandToggleButton>();
		// Records the names already added, so that top-level groups sharing a name merge: two
		// groups both named Approved give one pair whose list holds the buttons of both, in tree
		// order.
		List<String> groupNames = new ArrayList<String>();
		Enumeration<?> entries;
		entries = ((TreeItemNode) frame.getDocumentOptions().getStampsTreeModelAll().getRoot()).children();
		while (entries.hasMoreElements()) {
			TreeItemNode treeEntry = (TreeItemNode) entries.nextElement();
			// A leaf under the root goes into the ungrouped list, and a group's nested stamps at
			// any depth are flattened into one list for that group.
			if (treeEntry.isLeaf()) {
				collectStampButtons(treeEntry, groupStampButtons);
			} else {
				// Groups that QuickAccessToolbar reports as empty get no gallery group.
				if (!QuickAccessToolbar.isEmptyGroup(treeEntry)) {
					ArrayList<JCommandToggleButton> permissionButtonsList = new ArrayList<JCommandToggleButton>();
					collectStampButtons(treeEntry, permissionButtonsList);
					if (groupNames.contains(((StampEntry) treeEntry.getUserObject()).getName())) {
						for (StringValuePair<List<JCommandToggleButton>> mappingEntry : groupMappings) {
							// The loop stops at the first pair with the matching name, which is
							// the only one, because groupNames keeps a second pair with that name
							// from being added.
							if (ColorUtil.isEqual(mappingEntry.getKey(), ((StampEntry) treeEntry.getUserObject()).getName())) {
								((List<JCommandToggleButton>) mappingEntry.getValue()).addAll(permissionButtonsList);
								break;
							}
						}
					} else {
						groupNames.add(((StampEntry) treeEntry.getUserObject()).getName());
						groupMappings.add(new StringValuePair<List<JCommandToggleButton>>(
								((StampEntry) treeEntry.getUserObject()).getName(), permissionButtonsList));
					}
				}
			}
		}

		// now, add the create new button
		SignatureStamp newSignatureStamp = new SignatureStamp("Q" + LabelBundle.lookup.getString("CreateNew"));
		// The create button is drawn as a sample stamp whose only part is a text label in the
		// look-and-feel label colour, neither bold nor italic, with alignment 0, and the stamp
		// name is the label prefixed with Q.
		StampLabel textPart = new StampLabel(LabelBundle.lookup.getString("CreateNew"));
		textPart.setForegroundColor(UIManager.getColor("Label.foreground"));
		textPart.setLabelText(LabelBundle.lookup.getString("CreateNew"));
		textPart.setAlignment(0);
		textPart.setBold(false);
		textPart.setItalic(false);
		textPart.setSample(true);
		newSignatureStamp.setUnderlyingStamp(textPart);

		// create the button
		JCommandToggleButton stampButton = null;
		// If rendering throws, the error is logged and the button falls back to showing the stamp
		// name as text, so the gallery still gets a clickable button.
		try {
			// create the stamp appearance
			AppearanceStream stampAppearance = newSignatureStamp.render(null, false);

			// create the button
			stampButton = new JCommandToggleButton(null, new ToolbarIcon(stampAppearance, null, newSignatureStamp));
		} catch (Exception e) {
			Logger.log(e);
			stampButton = new JCommandToggleButton(newSignatureStamp.getName());
		}

		// Each gallery button carries its own action command for the frame's listener, and this
		// one uses CreateSignatureStamp.
		stampButton.getActionModel().setActionCommand("CreateSignatureStamp");
		stampButton.addActionListener(frame);
		CommandTooltips.setToolTipText(stampButton, textPart.getText());

		groupStampButtons.add(stampButton);

		/*
		 * now, add the manage button
		 */
		newSignatureStamp = new SignatureStamp("Q" + LabelBundle.lookup.getString("Manage"));
		// Built the same way as the create button, except that the label starts with a space and
		// the command is ManageSignatureStamps.
		textPart = new StampLabel(" " + LabelBundle.lookup.getString("Manage")); //$NON-NLS-1$ //$NON-NLS-2$
		textPart.setForegroundColor(UIManager.getColor("Label.foreground"));
		textPart.setLabelText(" " + LabelBundle.lookup.getString("Manage")); //$NON-NLS-1$ //$NON-NLS-2$
		textPart.setAlignment(0);
		textPart.setBold(false);
		textPart.setItalic(false);
		textPart.setSample(true);
		newSignatureStamp.setUnderlyingStamp(textPart);

		// create the button
		stampButton = null;
		try {
			// create the stamp appearance
			AppearanceStream stampAppearance = newSignatureStamp.render(null, false);

			// create the button
			stampButton = new JCommandToggleButton(null, new ToolbarIcon(stampAppearance, null, newSignatureStamp));
		} catch (Exception e) {
			Logger.log(e);
			stampButton = new JCommandToggleButton(newSignatureStamp.getName());
		}

		stampButton.getActionModel().setActionCommand("ManageSignatureStamps");
		stampButton.addActionListener(frame);
		CommandTooltips.setToolTipText(stampButton, textPart.getText());

		groupStampButtons.add(stampButton);

		if (!groupStampButtons.isEmpty()) {
			// Inserting at index 0 places the ungrouped list before every named group.
			groupMappings.add(0, new StringValuePair<List<JCommandToggleButton>>(null, groupStampButtons));
		}

		if (!groupMappings.isEmpty()) {
			JBandControlPanel bcp = null;
			// A null control panel means the band is collapsed, and the panel is then reached
			// through the popup of the band's first component, which is cast to a command button.
			if (ribbonTask.createFastSignBand().getControlPanel() != null) {
				bcp = (JBandControlPanel) ribbonTask.createFastSignBand().getControlPanel();
			} else {
				// the band is collapsed, its controls live in the popup panel
				JCommandButton commandButton = (JCommandButton) ribbonTask.createFastSignBand().getComponent(0);
				bcp = (JBandControlPanel) ((AbstractRibbonBand<?>) commandButton.getPopupCallback()
						.getPopupPanel(commandButton).getComponent(0)).getControlPanel();
			}

			bcp.getRibbonGallery("Signatures&Initials").setGroupMapping(groupMappings);
		}
	};

	/*
	 * collects the buttons for all the children of the specified tree node
	 */
	private void collectStampButtons(TreeItemNode treeEntry, List<JCommandToggleButton> groupStampButtons) {
		// A stamp entry becomes one toggle button appended to the given list, while a group passes
		// that same list down to each child, so nested groups flatten into the caller's list in
		// tree order.
		StampEntry entry = (StampEntry) treeEntry.getUserObject();
		if (entry.isStamp()) {
			// create the button
			JCommandToggleButton stampButton = null;
			try {
				// create the stamp appearance
				Hashtable<String, Object> additionalProperties = new Hashtable<String, Object>();
				// The preview is rendered with the current time and the default annotation author,
				// and the same table is passed to the icon along with the stamp.
				additionalProperties.put("Calendar", new GregorianCalendar());
				additionalProperties.put("Author", AnnotationDefaults.getAuthor());

				AppearanceStream stampAppearance = ((StampAppearance) entry).render(additionalProperties, false);

				// create the button
				stampButton = new JCommandToggleButton(null, new ToolbarIcon(stampAppearance, additionalProperties,
						(StampAppearance) entry));
			} catch (Exception e) {
				Logger.log(e);
				stampButton = new JCommandToggleButton(entry.getName());
			}

			// When this entry equals the stamp saved as selected, the button starts selected and
			// becomes currentStampButton, and if several entries match, the last one visited wins.
			if (ColorUtil.isEqual(entry, ((AppSettings) frame.getDocumentOptions()).getSelectedStamp())) {
				this.currentStampButton = stampButton;
				stampButton.getActionModel().setSelected(true);
			}

			// selectStamp later finds this button by comparing the stored entry by reference with
			// the stamp it is given.
			stampButton.putClientProperty("RubberStampList", entry);

			stampButton.getActionModel().setActionCommand("CustomStamp");
			stampButton.addActionListener(frame);
			CommandTooltips.setToolTipText(stampButton, entry.getName());

			groupStampButtons.add(stampButton);
		} else {
			// Groups reported empty are not descended into, so they add no buttons.
			if (!QuickAccessToolbar.isEmptyGroup(treeEntry)) {
				Enumeration<?> entries = treeEntry.children();
				while (entries.hasMoreElements()) {
					collectStampButtons((TreeItemNode) entries.nextElement(), groupStampButtons);
				}
			}
		}
	}

	/**
	 * Selects the current stamp button in the gallery again
	 */
	protected void reselectCurrentStamp() {
		// Depends on currentStampButton having been set by collectStampButtons or selectStamp,
		// because the field starts as null.
		this.currentStampButton.getActionModel().setSelected(true);
	}

	/**
	 * Selects the button of the specified stamp in the ribbon
	 * @param stampAppearance
	 */
	protected void selectStamp(StampAppearance stampAppearance) {
		// Searches the groups in order and selects the first button whose stored entry is the very
		// same object as the argument. An equal but distinct object matches nothing, and if
		// nothing matches, the current button stays as it was.
		for (StringValuePair<List<JCommandToggleButton>> group : groupMappings) {
			List<JCommandToggleButton> groupButtons = group.getValue();
			for (JCommandToggleButton button : groupButtons) {
				if (stampAppearance == button.getClientProperty("RubberStampList")) {
					this.currentStampButton = button;
					this.currentStampButton.getActionModel().setSelected(true);
					return;
				}
			}
		}
	}

	/*
	 * registers the actions for securing buttons
	 */
	private void registerActions() {
		// Both XodoSign buttons share one command, and the security and protect buttons below
		// share Security, so the command alone does not tell these buttons apart.
		ribbonTask.getCertifyButton().getActionModel().setActionCommand("CertifyDocument");
		ribbonTask.getXodoSignButton().getActionModel().setActionCommand("XodoSign");
		ribbonTask.getXodoSignProButton().getActionModel().setActionCommand("XodoSign");

		ribbonTask.getHandButton().addActionListener(frame);
		ribbonTask.getHandButton().getActionModel().setActionCommand("StopSelect");
		ribbonTask.getSelectionButton().addActionListener(frame);
		ribbonTask.getSelectionButton().getActionModel().setActionCommand("editobjects");

		ribbonTask.getSanitizeButton().addActionListener(frame);
		ribbonTask.getSanitizeButton().getActionModel().setActionCommand("Sanitize");

		ribbonTask.getSecurityButton().addActionListener(frame);
		ribbonTask.getSecurityButton().getActionModel().setActionCommand("Security");

		ribbonTask.getProtectDocumentButton().addActionListener(frame);
		ribbonTask.getProtectDocumentButton().getActionModel().setActionCommand("Security");

		ribbonTask.getMsPurviewButton().addActionListener(frame);
		ribbonTask.getMsPurviewButton().getActionModel().setActionCommand("MSPurview");

		ribbonTask.getTimestampButton().getActionModel().setActionCommand("Timestamp");

		ribbonTask.getDigitallySignButton().addActionListener(frame);
		ribbonTask.getDigitallySignButton().getActionModel().setActionCommand("SignDocument");

		ribbonTask.getDigitalIdsButton().addActionListener(frame);
		ribbonTask.getDigitalIdsButton().getActionModel().setActionCommand("DigitalIDs");

		ribbonTask.getTimestampServersButton().addActionListener(frame);
		ribbonTask.getTimestampServersButton().getActionModel().setActionCommand("TimestampServers");

		ribbonTask.getTrustedCertsButton().addActionListener(frame);
		ribbonTask.getTrustedCertsButton().getActionModel().setActionCommand("TrustedCerts");

		// These menu buttons reuse the commands of the gallery's create and manage buttons, so
		// both routes reach the frame with the same command.
		ribbonTask.getCreateNewButton().addActionListener(frame);
		ribbonTask.getCreateNewButton().getActionModel().setActionCommand("CreateSignatureStamp");
		ribbonTask.getManageSignaturesMenuButton().addActionListener(frame);
		ribbonTask.getManageSignaturesMenuButton().getActionModel().setActionCommand("ManageSignatureStamps");
	}

	/**
	 * Only these six buttons are toggled, and others such as hand, selection, timestamp, digital
	 * IDs and trusted certificates keep their state.
	 */
	public void setButtonsEnabled(boolean enabled) {
		ribbonTask.getSecurityButton().setEnabled(enabled);
		ribbonTask.getProtectDocumentButton().setEnabled(enabled);
		ribbonTask.getMsPurviewButton().setEnabled(enabled);
		ribbonTask.getSanitizeButton().setEnabled(enabled);
		ribbonTask.getDigitallySignButton().setEnabled(enabled);
		ribbonTask.getCertifyButton().setEnabled(enabled);
	}

	/**
	 * Sets the command to be executed when the selection button is pressed and updates the button icon
	 * @param command
	 */
	public void setSelectionCommand(String command) {
		// The command doubles as the key into MenuBuilder.icons, so it must be present there, and
		// the icon found is copied at size 24.
		ribbonTask.getSelectionButton().getActionModel().setActionCommand(command);
		ribbonTask.getSelectionButton().setIcon(MenuBuilder.icons.get(command).copyWithSize(24));
	}
}
