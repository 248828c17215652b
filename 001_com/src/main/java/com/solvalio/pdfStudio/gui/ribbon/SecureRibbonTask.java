/*
 * Builds the "Secure" ribbon task out of five bands: tools, a standard and a pro
 * document-protection band, digital signing, and a fast-sign signature gallery. The constructor
 * builds the bands in that order. Each band and button is created on the first call to its getter
 * and cached in a field, so repeated calls return the same instance. Several bands are put
 * together from system properties, Platform.isRestricted() and the active document's preferences,
 * all read only once at build time. createTree returns a separate static tree of the task's action
 * command names, grouped by band title, following the same restricted-platform rules.
 */
package com.solvalio.pdfStudio.gui.ribbon;

import com.solvalio.viewer.StudioViewer;
import com.solvalio.icons.SearchDocumentIcon;
import com.solvalio.notes.resources.Messages;
import com.solvalio.mb.icons.AnnotationIcon;
import com.solvalio.mb.icons.CertificateIcon;
import com.solvalio.mb.icons.HandIcon;
import com.solvalio.mb.icons.SignatureIcon;
import com.solvalio.mb.icons.ToolbarIcon;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandButton;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandMenuButton;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandToggleButton;
import org.pushingpixels.flamingo.api.common.StringValuePair;
import org.pushingpixels.flamingo.api.common.icon.EmptyResizableIcon;
import org.pushingpixels.flamingo.api.common.popup.JCommandPopupMenu;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.JRibbonBand;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.QProRibbonBand;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.QStdRibbonBand;
import org.pushingpixels.flamingo.api.ribbon.RibbonElementPriority;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.RibbonTask;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.resize.CoreRibbonResizePolicies;
import org.pushingpixels.flamingo.api.ribbon.resize.IconRibbonBandResizePolicy;
import org.pushingpixels.flamingo.api.ribbon.resize.RibbonBandResizePolicy;
import com.solvalio.org.pushingpixels.flamingo.internal.ui.ribbon.JRibbonGallery;
import com.solvalio.pdf.common.PdfLabels;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.ui.NamedTreeNode;
import com.solvalio.pdfStudio.icons.FingerprintIcon;
import com.solvalio.pdfStudio.icons.ShieldDocIcon;
import com.solvalio.pdfStudio.icons.SignIcon;
import com.solvalio.pdfStudio.prefs.AppPreferences;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudioViewer.controller.MainFrame;

import java.awt.event.MouseAdapter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;

public class SecureRibbonTask extends AbstractViewerTask {
	/**
	 * Gallery name that serves as the key for adding the fast-sign gallery and for looking it up
	 * again.
	 */
	public static final String SIGNATURES_GALLERY = "Signatures&Initials";

	/**
	 * Built once in the constructor; createTask() returns this same instance on every call.
	 */
	private RibbonTask secureTask;

	private JRibbonBand toolsBand;
	private JCommandToggleButton handButton;
	private JCommandToggleButton selectionButton;

	private JRibbonBand digitallySignBand;
	private JCommandButton digitallySignButton;
	private JCommandButton certifyButton;
	private JCommandButton timestampButton;
	private JCommandButton digitalIdsButton;
	private JCommandButton timestampServersButton;
	private JCommandButton trustedCertsButton;
	private JCommandButton xodoSignProButton;

	private JRibbonBand protectBand;
	private JCommandButton protectDocumentButton;
	private JCommandButton msPurviewButton;

	private JCommandButton xodoSignButton;

	private JRibbonBand protectProBand;
	private JCommandButton securityButton;
	private JCommandButton sanitizeButton;

	private JRibbonBand fastSignBand;
	private JCommandMenuButton createNewButton;
	private JCommandMenuButton manageSignaturesButton;
	
	/**
	 * Passed to every MouseAwareCommandButton this class creates; the plain JCommandButtons and
	 * menu buttons do not get it.
	 */
	private MouseAdapter mouseListener;
	
	/**
	 * mouseListener is stored before the bands are built because the band builders create the
	 * mouse-aware buttons and hand them this listener. If it were set later, they would all
	 * receive null.
	 */
	public SecureRibbonTask(MainFrame frame, MouseAdapter ml) {
		super(frame);
		mouseListener = ml;
		secureTask = new RibbonTask(LabelBundle.lookup.getString("Secure"),
				createToolsBand(),
				createProtectBand(),
				createProtectProBand(),
				createDigitallySignBand(),
				createFastSignBand()
				);
		
		// "I" is the key tip that selects this task from the keyboard.
		secureTask.setKeyTip("I"); //$NON-NLS-1$
	}
	
	@Override
	public RibbonTask createTask() {
		return secureTask;
	}

	/**
	 * The leaf strings are action command names, not display labels; only the group nodes use
	 * localized titles. Timestamp is left out on a restricted platform, and XodoSign is added only
	 * when bReadOnly is true and the platform is not restricted.
	 */
	public static DefaultMutableTreeNode createTree(boolean bReadOnly) {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(LabelBundle.lookup.getString("Secure")); //$NON-NLS-1$
		
		NamedTreeNode node = new NamedTreeNode(LabelBundle.lookup.getString("Tools"), null); //$NON-NLS-1$
		node.add(new DefaultMutableTreeNode("StopSelect")); //$NON-NLS-1$
		node.add(new DefaultMutableTreeNode("StartSelect")); //$NON-NLS-1$
		node.add(new DefaultMutableTreeNode("editobjects")); //$NON-NLS-1$
		root.add(node);
		
		node = new NamedTreeNode(LabelBundle.lookup.getString("ProtectDocument"), null); //$NON-NLS-1$
		node.add(new DefaultMutableTreeNode("Security")); //$NON-NLS-1$
		node.add(new DefaultMutableTreeNode("Sanitize")); //$NON-NLS-1$
		root.add(node);
		
		node = new NamedTreeNode(LabelBundle.lookup.getString("DigitallySign"), null); //$NON-NLS-1$
		node.add(new DefaultMutableTreeNode("SignDocument")); //$NON-NLS-1$
		node.add(new DefaultMutableTreeNode("CertifyDocument")); //$NON-NLS-1$
		if (!Platform.isRestricted()) {
			node.add(new DefaultMutableTreeNode("Timestamp")); //$NON-NLS-1$
		}
		node.add(new DefaultMutableTreeNode("DigitalIDs")); //$NON-NLS-1$
		node.add(new DefaultMutableTreeNode("TimestampServers")); //$NON-NLS-1$
		node.add(new DefaultMutableTreeNode("TrustedCerts")); //$NON-NLS-1$
		
		if (bReadOnly && !Platform.isRestricted()) {
			node.add(new DefaultMutableTreeNode("XodoSign")); //$NON-NLS-1$
		}
		
		root.add(node);
		
		node = new NamedTreeNode(LabelBundle.lookup.getString("FastSign"), null); //$NON-NLS-1$
		node.add(new DefaultMutableTreeNode("FastSign")); //$NON-NLS-1$
		root.add(node);
		
		return root;
	}

	/**
	 * Builds the tools band on the first call; later calls return the cached band without adding
	 * its buttons again.
	 */
	private JRibbonBand createToolsBand() {
		if (toolsBand == null) {
			toolsBand = new JRibbonBand(LabelBundle.lookup.getString("Tools"), new HandIcon(24)); //$NON-NLS-1$
			toolsBand.addCommandButton(getHandButton(), RibbonElementPriority.MEDIUM);
			toolsBand.addCommandButton(getSelectionButton(), RibbonElementPriority.MEDIUM);
			
			// Flamingo applies the resize policies in list order as the band gets narrower, from
			// the mirrored full layout down to the icon-only collapsed band.
			List<RibbonBandResizePolicy> ribbonResizePolicies = new ArrayList<RibbonBandResizePolicy>();
			ribbonResizePolicies.add(new CoreRibbonResizePolicies.Mirror(toolsBand.getControlPanel()));
			ribbonResizePolicies.add(new IconRibbonBandResizePolicy(toolsBand.getControlPanel()));
			toolsBand.setResizePolicies(ribbonResizePolicies);
		}
		
		return toolsBand;
	}

	public JCommandToggleButton getHandButton() {
		if (handButton == null) {
			handButton = new JCommandToggleButton(LabelBundle.lookup.getString("Hand"), new HandIcon(24)); //$NON-NLS-1$
			handButton.setToolTipText(PdfLabels.bundle.getString("DragScrollPage")); //$NON-NLS-1$
		}
		
		return handButton;
	}

	public JCommandToggleButton getSelectionButton() {
		if (selectionButton == null) {
			selectionButton = new JCommandToggleButton(LabelBundle.lookup.getString("Selection"), new SearchDocumentIcon(24)); //$NON-NLS-1$
			selectionButton.setToolTipText(LabelBundle.lookup.getString("Selection"), false); //$NON-NLS-1$
			// In this mode a click on the main area runs the action and a click on the arrow opens
			// the popup, which RibbonButtonBinder fills with the "Selection" menu.
			selectionButton.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
		}
		
		return selectionButton;
	}

	public JRibbonBand createDigitallySignBand() {
		if (digitallySignBand == null) {
			digitallySignBand = new QProRibbonBand(LabelBundle.lookup.getString("DigitallySign"), new SignatureIcon(16)); //$NON-NLS-1$
			
			digitallySignBand.addCommandButton(getDigitallySignButton(), RibbonElementPriority.MEDIUM);
			digitallySignBand.addCommandButton(getCertifyButton(), RibbonElementPriority.MEDIUM);
			
			// On a restricted platform there is no Timestamp button, which matches its absence
			// from createTree.
			if (!Platform.isRestricted()) {
				digitallySignBand.addCommandButton(getTimestampButton(), RibbonElementPriority.MEDIUM);
			}
			
			// Starts a separate group for the three LOW-priority setup buttons, so they are laid
			// out apart from the signing actions.
			digitallySignBand.startGroup();
			digitallySignBand.addCommandButton(getDigitalIdsButton(), RibbonElementPriority.LOW);
			digitallySignBand.addCommandButton(getTimestampServersButton(), RibbonElementPriority.LOW);
			digitallySignBand.addCommandButton(getTrustedCertsButton(), RibbonElementPriority.LOW);
			
			// Needs an active document that is a StudioViewer when this band is first built,
			// which happens in the constructor. The preferences are read only once. The cached
			// band does not follow later changes to them.
			AppPreferences pref = ((StudioViewer) viewer.getActiveDocument())
					.getStudio().getPreferences();
			// Xodo Sign Pro needs both cloud preferences enabled and an unrestricted platform; it
			// gets its own group at TOP priority.
			if (pref.isGoogleDriveEnabled() && pref.isXodoCloudEnabled() && !
					Platform.isRestricted()) {
				digitallySignBand.startGroup();
				digitallySignBand.addCommandButton(getXodoSignProButton(), RibbonElementPriority.TOP);
			}
			
			// The list runs from the widest layout to the narrowest, and the last policy collapses
			// the band to its icon.
			List<RibbonBandResizePolicy> ribbonResizePolicies = new ArrayList<RibbonBandResizePolicy>();
			ribbonResizePolicies.add(new CoreRibbonResizePolicies.Low2Mid(digitallySignBand.getControlPanel()));
			ribbonResizePolicies.add(new CoreRibbonResizePolicies.Mid2Mid(digitallySignBand.getControlPanel()));
			ribbonResizePolicies.add(new CoreRibbonResizePolicies.Mirror(digitallySignBand.getControlPanel()));
			ribbonResizePolicies.add(new CoreRibbonResizePolicies.High2MidSkipMid(digitallySignBand.getControlPanel()));
			ribbonResizePolicies.add(new CoreRibbonResizePolicies.High2Low(digitallySignBand.getControlPanel()));
			ribbonResizePolicies.add(new IconRibbonBandResizePolicy(digitallySignBand.getControlPanel()));
			digitallySignBand.setResizePolicies(ribbonResizePolicies);
		}
		
		return digitallySignBand;
	}
	
	public JCommandButton getDigitallySignButton() {
		if (digitallySignButton == null) {
			// The label and the tooltip use the same "DigitallySign" bundle entry.
			digitallySignButton = new MouseAwareCommandButton(LabelBundle.lookup.getString("DigitallySign"), new ToolbarIcon(24, ToolbarIcon.signIcon), mouseListener); //$NON-NLS-1$
			digitallySignButton.setToolTipText(LabelBundle.lookup.getString("DigitallySign"), false); //$NON-NLS-1$
		}
		
		return digitallySignButton;
	}

	public JCommandButton getCertifyButton() {
		if (certifyButton == null) {
			certifyButton = new MouseAwareCommandButton(LabelBundle.lookup.getString("CertifyDocument"), new CertificateIcon(24), mouseListener); //$NON-NLS-1$
			certifyButton.setToolTipText(LabelBundle.lookup.getString("CertifyDocument"), false); //$NON-NLS-1$
			// POPUP_ONLY means a click only opens the popup and fires no action.
			certifyButton.setCommandButtonKind(JCommandButton.CommandButtonKind.POPUP_ONLY);
		}
		
		return certifyButton;
	}

	public JCommandButton getTimestampButton() {
		if (timestampButton == null) {
			timestampButton =  new MouseAwareCommandButton(LabelBundle.lookup.getString("Timestamp"), new AnnotationIcon(24, true), mouseListener); //$NON-NLS-1$
			timestampButton.setToolTipText(LabelBundle.lookup.getString("Timestamp"), false); //$NON-NLS-1$
			timestampButton.setCommandButtonKind(JCommandButton.CommandButtonKind.POPUP_ONLY);
		}
		return timestampButton;
	}

	/**
	 * Standard protection band: one document-security button, plus optional MS Purview and Xodo
	 * Sign buttons, each at TOP priority.
	 */
	private JRibbonBand createProtectBand() {
		if (protectBand == null) {
			protectBand = new QStdRibbonBand(LabelBundle.lookup.getString("ProtectDocument"), new AnnotationIcon(16, AnnotationIcon.LOCK)); //$NON-NLS-1$
			
			protectBand.addCommandButton(getProtectDocumentButton(), RibbonElementPriority.TOP);
			
			// The MS Purview button appears only when the MSPurview system property is exactly
			// "true"; a missing property or any other value leaves it out.
			if ("true".equals(System.getProperty("MSPurview"))) { //$NON-NLS-1$ //$NON-NLS-2$
				protectBand.addCommandButton(getMsPurviewButton(), RibbonElementPriority.TOP);
			}
			
			// Like the signing band, this band casts the active document to StudioViewer and reads
			// its preferences when the band is built.
			AppPreferences pref = ((StudioViewer) viewer.getActiveDocument())
					.getStudio().getPreferences();
			// Unlike the pro Xodo Sign button, this check has no Platform.isRestricted()
			// condition.
			if (pref.isGoogleDriveEnabled() && pref.isXodoCloudEnabled()) {
				protectBand.addCommandButton(getXodoSignButton(), RibbonElementPriority.TOP);
			}
			
			List<RibbonBandResizePolicy> ribbonResizePolicies = new ArrayList<RibbonBandResizePolicy>();
			ribbonResizePolicies.add(new CoreRibbonResizePolicies.Mirror(protectBand.getControlPanel()));
			ribbonResizePolicies.add(new CoreRibbonResizePolicies.High2MidSkipMid(protectBand.getControlPanel()));
			ribbonResizePolicies.add(new CoreRibbonResizePolicies.High2Low(protectBand.getControlPanel()));
			ribbonResizePolicies.add(new IconRibbonBandResizePolicy(protectBand.getControlPanel()));
			protectBand.setResizePolicies(ribbonResizePolicies);
		}
		
		return protectBand;
	}

	/**
	 * Pro protection band: the mouse-aware security button, the optional MS Purview button and the
	 * sanitize button.
	 */
	private JRibbonBand createProtectProBand() {
		if (protectProBand == null) {
			protectProBand = new QProRibbonBand(LabelBundle.lookup.getString("ProtectDocument"), new AnnotationIcon(16, AnnotationIcon.LOCK)); //$NON-NLS-1$
			
			protectProBand.addCommandButton(getSecurityButton(), RibbonElementPriority.TOP);
			// getMsPurviewButton() returns a single cached instance, so with the property set,
			// both protection bands are given the same button object.
			if ("true".equals(System.getProperty("MSPurview"))) { //$NON-NLS-1$ //$NON-NLS-2$
				protectProBand.addCommandButton(getMsPurviewButton(), RibbonElementPriority.TOP);
			}
			protectProBand.addCommandButton(getSanitizeButton(), RibbonElementPriority.TOP);
			
			List<RibbonBandResizePolicy> ribbonResizePolicies = new ArrayList<RibbonBandResizePolicy>();
			ribbonResizePolicies.add(new CoreRibbonResizePolicies.Mirror(protectProBand.getControlPanel()));
			ribbonResizePolicies.add(new CoreRibbonResizePolicies.High2MidSkipMid(protectProBand.getControlPanel()));
			ribbonResizePolicies.add(new CoreRibbonResizePolicies.High2Low(protectProBand.getControlPanel()));
			ribbonResizePolicies.add(new IconRibbonBandResizePolicy(protectProBand.getControlPanel()));
			protectProBand.setResizePolicies(ribbonResizePolicies);
		}
		
		return protectProBand;
	}

	public JCommandButton getProtectDocumentButton() {
		if (protectDocumentButton == null) {
			protectDocumentButton = new JCommandButton(PdfLabels.bundle.getString("DocumentSecurity"), new AnnotationIcon(16, AnnotationIcon.LOCK)); //$NON-NLS-1$
		}
		
		return protectDocumentButton;
	}
	
	public JCommandButton getMsPurviewButton() {
		if (msPurviewButton == null) {
			// This label is a literal, not a bundle lookup.
			msPurviewButton = new JCommandButton("Protect With MS Purview Label", new AnnotationIcon(16, AnnotationIcon.LOCK));  //$NON-NLS-1$
		}
		
		return msPurviewButton;
	}
	
	/**
	 * The plain Xodo Sign button, used only by the standard protection band; the pro band uses
	 * getXodoSignProButton(), a mouse-aware version.
	 */
	public JCommandButton getXodoSignButton() {
		if (xodoSignButton == null) {
			xodoSignButton = new JCommandButton("Xodo Sign", new SignIcon(16)); //$NON-NLS-1$
			xodoSignButton.setToolTipText("Xodo Sign", false); //$NON-NLS-1$
			xodoSignButton.setCommandButtonKind(JCommandButton.CommandButtonKind.POPUP_ONLY);
		}
		
		return xodoSignButton;
	}
	
	public JCommandButton getSecurityButton() {
		if (securityButton == null) {
			securityButton = new MouseAwareCommandButton(PdfLabels.bundle.getString("DocumentSecurity"), new AnnotationIcon(16, AnnotationIcon.LOCK), mouseListener); //$NON-NLS-1$
		}
		
		return securityButton;
	}
	
	public JCommandButton getXodoSignProButton() {
		if (xodoSignProButton == null) {
			xodoSignProButton = new MouseAwareCommandButton("Xodo Sign", new SignIcon(16), mouseListener); //$NON-NLS-1$
			xodoSignProButton.setToolTipText("Xodo Sign", false); //$NON-NLS-1$
			xodoSignProButton.setCommandButtonKind(JCommandButton.CommandButtonKind.POPUP_ONLY);
		}
		
		return xodoSignProButton;
	}

	public JCommandButton getDigitalIdsButton() {
		if (digitalIdsButton == null) {
			digitalIdsButton = new MouseAwareCommandButton(Messages.bundle.getString("DigitalIDs"), new FingerprintIcon(16), mouseListener); //$NON-NLS-1$
			digitalIdsButton.setToolTipText(Messages.bundle.getString("DigitalIDs"), false); //$NON-NLS-1$
		}
		
		return digitalIdsButton;
	}

	public JCommandButton getTimestampServersButton() {
		if (timestampServersButton == null) {
			timestampServersButton =  new MouseAwareCommandButton(LabelBundle.lookup.getString("TimestampServers"), new AnnotationIcon(16, AnnotationIcon.TIMESTAMP), mouseListener); //$NON-NLS-1$
			timestampServersButton.setToolTipText(LabelBundle.lookup.getString("TimestampServers"), false); //$NON-NLS-1$
		}
		
		return timestampServersButton;
	}

	public JCommandButton getTrustedCertsButton() {
		if (trustedCertsButton == null) {
			trustedCertsButton =  new MouseAwareCommandButton(LabelBundle.lookup.getString("TrustedCertificates"), new ShieldDocIcon(16), mouseListener); //$NON-NLS-1$
			trustedCertsButton.setToolTipText(LabelBundle.lookup.getString("TrustedCertificates"), false); //$NON-NLS-1$
		}
		
		return trustedCertsButton;
	}

	/**
	 * Fast-sign band that holds a single signature gallery, whose drop-down adds create and manage
	 * entries.
	 */
	public JRibbonBand createFastSignBand() {
		if (fastSignBand == null) {
			fastSignBand = new JRibbonBand(LabelBundle.lookup.getString("FastSign"), new ToolbarIcon(24, ToolbarIcon.signIcon)); //$NON-NLS-1$
			
			// Per-priority counts passed to the gallery: 1 at LOW, 2 at MEDIUM and 3 at TOP.
			Map<RibbonElementPriority, Integer> priorityMap = new HashMap<RibbonElementPriority, Integer>();
			priorityMap.put(RibbonElementPriority.LOW, 1);
			priorityMap.put(RibbonElementPriority.MEDIUM, 2);
			priorityMap.put(RibbonElementPriority.TOP, 3);
			
			// single empty placeholder entry; the gallery content is filled in later
			List gallery = new ArrayList();
			// The single entry has both its label and its value set to null.
			gallery.add(new StringValuePair(null, null));
			
			fastSignBand.addRibbonGallery(SIGNATURES_GALLERY, gallery, priorityMap, 3, 4, JRibbonBand.GALLERY_STAMP,
					RibbonElementPriority.TOP);
			((JRibbonGallery) fastSignBand.getControlPanel().getRibbonGallery(SIGNATURES_GALLERY)).getToggleGroup().setAllowsClearingSelection(false);
			((JRibbonGallery) fastSignBand.getControlPanel().getRibbonGallery(SIGNATURES_GALLERY)).setEnableExpandButton(true);
			// The callback runs each time the gallery popup opens and adds the two cached menu
			// buttons, so every popup shows the same two instances.
			fastSignBand.setRibbonGalleryPopupCallback(SIGNATURES_GALLERY, new JRibbonBand.RibbonGalleryPopupCallback() {
				@Override
				public void popupToBeShown(JCommandPopupMenu popupMenu) {
					popupMenu.addMenuButton(getCreateNewButton());
					popupMenu.addMenuButton(getManageSignaturesMenuButton());
				}
			});
		
		
			List<RibbonBandResizePolicy> ribbonResizePolicies = new ArrayList<RibbonBandResizePolicy>();
			ribbonResizePolicies.add(new CoreRibbonResizePolicies.Low2Mid(fastSignBand.getControlPanel()));
			ribbonResizePolicies.add(new CoreRibbonResizePolicies.High2MidSkipMid(fastSignBand.getControlPanel()));
			ribbonResizePolicies.add(new CoreRibbonResizePolicies.High2LowSkipMid(fastSignBand.getControlPanel()));
			ribbonResizePolicies.add(new IconRibbonBandResizePolicy(fastSignBand.getControlPanel()));
			fastSignBand.setResizePolicies(ribbonResizePolicies);
		}
		
		return fastSignBand;
	}
	
	/**
	 * A blank 16-pixel icon gives the menu entry an icon slot while nothing is drawn in it.
	 */
	public JCommandMenuButton getCreateNewButton() {
		if (createNewButton == null) {
			createNewButton = new JCommandMenuButton(LabelBundle.lookup.getString("CreateNew"), new EmptyResizableIcon(16)); //$NON-NLS-1$
		}
		
		return createNewButton;
	}
	
	public JCommandMenuButton getManageSignaturesMenuButton() {
		if (manageSignaturesButton == null) {
			manageSignaturesButton = new JCommandMenuButton(LabelBundle.lookup.getString("ManageSignatures"), new EmptyResizableIcon(16)); //$NON-NLS-1$
		}
		
		return manageSignaturesButton;
	}
	
	
	/**
	 * Unlike the other buttons here, the sanitize tooltip is set with the one-argument
	 * setToolTipText.
	 */
	public JCommandButton getSanitizeButton() {
		if (sanitizeButton == null) {
			sanitizeButton = new MouseAwareCommandButton(LabelBundle.lookup.getString("Sanitize"), new AnnotationIcon(24, AnnotationIcon.SANITIZE), mouseListener); //$NON-NLS-1$
			sanitizeButton.setToolTipText(LabelBundle.lookup.getString("Sanitize")); //$NON-NLS-1$
		}
		
		return sanitizeButton;
	}

}
