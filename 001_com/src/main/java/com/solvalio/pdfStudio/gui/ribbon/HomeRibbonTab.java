/*
 * Builds the viewer's Home ribbon task out of a Tools band, a View band, a Comments band, an
 * optional faves band and a FastSign band. Each band and each button is made on its first getter
 * call and kept in a field, so the constructor builds them all once and later getter calls return
 * the same objects. The constructor must store the mouse listener before the Comments band is
 * built, because every comment button is given that listener. The FastSign band holds a gallery
 * stored under SIGNATURES_KEY, and its popup gets the create-new and manage-signatures menu items.
 */
package com.solvalio.pdfStudio.gui.ribbon;

import com.solvalio.mb.icons.AddIcon;
import com.solvalio.mb.icons.AnnotationIcon2;
import com.solvalio.mb.icons.CameraIcon2;
import com.solvalio.mb.icons.ExternalLinkIcon;
import com.solvalio.mb.icons.HandIcon;
import com.solvalio.mb.icons.HighlightIcon;
import com.solvalio.mb.icons.SessionIcon;
import com.solvalio.mb.icons.SquareFrameIcon;
import com.solvalio.mb.icons.TextHeightIcon;
import com.solvalio.mb.icons.ToolbarIcon;
import com.solvalio.mb.icons.UserIcon;
import com.solvalio.mb.icons.ZoomIcon;
import com.solvalio.icons.SearchDocumentIcon;
import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.dialogs.Localizer.AnnotationStrings;
import com.solvalio.pdfStudio.gui.StudioMenuBar;
import com.solvalio.pdfStudio.icons.SplitIcon;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;
import com.solvalio.pdfStudioViewer.controller.MainFrame;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandButton;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandMenuButton;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandToggleButton;
import org.pushingpixels.flamingo.api.common.StringValuePair;
import org.pushingpixels.flamingo.api.common.icon.EmptyResizableIcon;
import org.pushingpixels.flamingo.api.common.popup.JCommandPopupMenu;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.JRibbonBand;
import org.pushingpixels.flamingo.api.ribbon.RibbonElementPriority;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.RibbonTask;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.resize.CoreRibbonResizePolicies;
import org.pushingpixels.flamingo.api.ribbon.resize.IconRibbonBandResizePolicy;
import org.pushingpixels.flamingo.api.ribbon.resize.RibbonBandResizePolicy;
import com.solvalio.org.pushingpixels.flamingo.internal.ui.ribbon.JRibbonGallery;

import java.awt.event.MouseAdapter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeRibbonTab extends AbstractViewerTask {

	/**
	 * Name under which the signatures gallery is added to and read back from the FastSign band;
	 * fastSignBand() uses it for the add, both lookups and the popup callback, so the same string
	 * must be used at all of them.
	 */
	public static final String SIGNATURES_KEY = "Signatures&Initials";

	/**
	 * Built once in the constructor and handed out by createTask() on every call.
	 */
	private RibbonTask homeTask;

	// Tools band items
	private JRibbonBand toolsBand;
	private JCommandToggleButton handButton;
	private JCommandToggleButton selectTextButton;
	private JCommandToggleButton selectionButton;
	private JCommandToggleButton snapshotButton;
	private JCommandButton advancedSearchButton;
	
	// View band items 
	private JRibbonBand viewBand;
	private JCommandButton pageFitButton;
	private JCommandButton zoomButton;
	private JCommandButton layoutButton;

	// Comments band items
	private JRibbonBand commentsBand;
	private JCommandToggleButton typewriterButton;
	private JCommandToggleButton highlightButton;
	private JCommandToggleButton stickyNoteButton;
	private JCommandToggleButton arrowButton;
	private JCommandToggleButton squareButton;
	private JCommandToggleButton stampsButton;
	
	// Sign & Initials band items
	private JRibbonBand fastSignBand;
	private JCommandMenuButton createNewButton;
	private JCommandMenuButton manageSignaturesButton;

	/**
	 * Given to every MouseAwareToggleButton in the Comments band; it must be set before
	 * commentsBand() runs, or those buttons get whatever value this field holds at that moment.
	 */
	private MouseAdapter mouseListener;

	public HomeRibbonTab(MainFrame viewer, DocumentTabController controller, RibbonManager rm, MouseAdapter mouseListener) {
		super(viewer);
		// Stored first because the band builders called below read this field.
		this.mouseListener = mouseListener;

		// The faves band is built from the root definition and registered with rm only when
		// settings do not hide it.
		if (!controller.getSettingsStore().hideFaveBand()) {
			// Set up the faves band.
			JRibbonBand faveBand = createBand(rm.getRootDefinition(), controller, rm, LabelBundle.lookup.getString("Home"), null);
			rm.setFaveBand(faveBand);
		}

		// The bands are passed in the order the ribbon lays them out, left to right. Calling each
		// band builder here creates all the buttons.
		homeTask = new RibbonTask(LabelBundle.lookup.getString("Home"), toolsBand(), viewBand(), commentsBand(),
				// The faves band only joins this task when no default task is set
				viewer.getDefaultTask() == null ? rm.getFaveBand() : null, fastSignBand());
		
		// Key tip that lets keyboard navigation reach this task.
		homeTask.setKeyTip("H");
	}

	/**
	 * Returns the task already built in the constructor rather than making a new one.
	 */
	@Override
	public RibbonTask createTask() {
		return homeTask;
	}

	/**
	 * Builds the Tools band with the hand, selection, snapshot and search buttons.
	 */
	private JRibbonBand toolsBand() {
		if (toolsBand == null) {
			toolsBand = new JRibbonBand(LabelBundle.lookup.getString("Tools"), new HandIcon(24));
			toolsBand.startGroup();

			// TOP priority asks for the largest display; MEDIUM and LOW buttons take less room.
			toolsBand.addCommandButton(getHandButton(), RibbonElementPriority.TOP);
			// StudioMenuBar viewers get the selection button instead of the select text button
			if (viewer instanceof StudioMenuBar)
				toolsBand.addCommandButton(getSelectionButton(), RibbonElementPriority.MEDIUM);
			else
				toolsBand.addCommandButton(getSelectTextButton(), RibbonElementPriority.MEDIUM);
			
			toolsBand.addCommandButton(getSnapshotButton(), RibbonElementPriority.LOW);
			toolsBand.addCommandButton(getAdvancedSearchButton(), RibbonElementPriority.LOW);

			// Flamingo applies these policies in order as the band gets narrower: None keeps the
			// declared sizes, Low2Mid shows LOW buttons at medium size, Mid2Mid keeps medium,
			// Mid2Low shrinks medium buttons to low, and the icon policy folds the whole band into
			// one icon.
			List<RibbonBandResizePolicy> ribbonBandResizePolicies = new ArrayList<RibbonBandResizePolicy>();
			ribbonBandResizePolicies.add(new CoreRibbonResizePolicies.None(toolsBand.getControlPanel()));
			ribbonBandResizePolicies.add(new CoreRibbonResizePolicies.Low2Mid(toolsBand.getControlPanel()));
			ribbonBandResizePolicies.add(new CoreRibbonResizePolicies.Mid2Mid(toolsBand.getControlPanel()));
			ribbonBandResizePolicies.add(new CoreRibbonResizePolicies.Mid2Low(toolsBand.getControlPanel()));
			ribbonBandResizePolicies.add(new IconRibbonBandResizePolicy(toolsBand.getControlPanel()));
			toolsBand.setResizePolicies(ribbonBandResizePolicies);

		}
		return toolsBand;
	}

	/** Toolbar buttons are created lazily. */
	public JCommandToggleButton getHandButton() {
		if (handButton == null) {
			handButton = new JCommandToggleButton(LabelBundle.lookup.getString("Hand"), new HandIcon(24));
			handButton.setToolTipText(AnnotationStrings.getString("DragScrollPage"));
			// Starts selected, so the hand is the active tool when the ribbon first shows.
			handButton.getActionModel().setSelected(true);
		}
		return handButton;
	}

	public JCommandToggleButton getSelectTextButton() {
		if (selectTextButton == null) {
			selectTextButton = new JCommandToggleButton(AnnotationStrings.getString("SelectText"), new TextHeightIcon(24));
			selectTextButton.setToolTipText(AnnotationStrings.getString("SelectText"));
		}
		return selectTextButton;
	}

	public JCommandToggleButton getSelectionButton() {
		if (selectionButton == null) {
			selectionButton = new JCommandToggleButton(LabelBundle.lookup.getString("Selection"), new SearchDocumentIcon(24));
			selectionButton.setToolTipText(LabelBundle.lookup.getString("Selection"), false);
			// With this kind, a click on the main part fires the action and the arrow part opens a
			// popup.
			selectionButton.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
		}
		return selectionButton;
	}
	
	public JCommandToggleButton getSnapshotButton() {
		if (snapshotButton == null) {
			snapshotButton = new JCommandToggleButton(LabelBundle.lookup.getString("Snapshot"), new CameraIcon2(24));
			snapshotButton.setToolTipText(LabelBundle.lookup.getString("Snapshot"), false);
		}
		return snapshotButton;
	}
	
	public JCommandButton getAdvancedSearchButton() {
		if (advancedSearchButton == null) {
			advancedSearchButton = new JCommandButton(AnnotationStrings.getString("AdvancedSearch"), new SessionIcon(24, SessionIcon.ADVANCED_SEARCH));
			// The tooltip uses a different, descriptive key than the label.
			advancedSearchButton.setToolTipText(LabelBundle.lookup.getString("SearchDesc"), false);
		}
		return advancedSearchButton;
	}

	private JRibbonBand viewBand() {
		if (viewBand == null) {
			viewBand = new JRibbonBand(Messages.getString("View"), new ZoomIcon(24, Boolean.TRUE));
			viewBand.addCommandButton(getPageFitButton(), RibbonElementPriority.TOP);
			viewBand.addCommandButton(getZoomButton(), RibbonElementPriority.TOP);
			viewBand.addCommandButton(getLayoutButton(), RibbonElementPriority.TOP);
			
			List<RibbonBandResizePolicy> ribbonBandResizePolicies = new ArrayList<RibbonBandResizePolicy>();
			// Narrowing steps here go from full size, to TOP buttons shown at medium size, then at
			// low size, then to a single icon.
			ribbonBandResizePolicies.add(new CoreRibbonResizePolicies.None(viewBand.getControlPanel()));
			ribbonBandResizePolicies.add(new CoreRibbonResizePolicies.High2Mid(viewBand.getControlPanel()));
			ribbonBandResizePolicies.add(new CoreRibbonResizePolicies.High2Mid(viewBand.getControlPanel()));
			ribbonBandResizePolicies.add(new CoreRibbonResizePolicies.High2Low(viewBand.getControlPanel()));
			ribbonBandResizePolicies.add(new IconRibbonBandResizePolicy(viewBand.getControlPanel()));
			viewBand.setResizePolicies(ribbonBandResizePolicies);
		}
		return viewBand;
	}

	public JCommandButton getPageFitButton() {
		if (pageFitButton == null) {
			pageFitButton = new JCommandButton(LabelBundle.lookup.getString("PageFit"), new ToolbarIcon(24, ToolbarIcon.fitWidthIcon));
			pageFitButton.setToolTipText(LabelBundle.lookup.getString("PageFit"), false);
			// POPUP_ONLY means any click opens the popup and the button has no direct action.
			pageFitButton.setCommandButtonKind(JCommandButton.CommandButtonKind.POPUP_ONLY);
		}
		return pageFitButton;
	}

	public JCommandButton getZoomButton() {
		if (zoomButton == null) {
			// Uses the same icon as the band itself.
			zoomButton = new JCommandButton(Messages.getString("Zoom"), new ZoomIcon(24, Boolean.TRUE));
			zoomButton.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
			zoomButton.setToolTipText(Messages.getString("Zoom"), false);
		}
		return zoomButton;
	}

	public JCommandButton getLayoutButton() {
		if (layoutButton == null) {
			layoutButton = new JCommandButton(LabelBundle.lookup.getString("Layout"), new SplitIcon (24, null));
			layoutButton.setToolTipText(AnnotationStrings.getString("PageLayout"), false);
			// Like the page-fit button, it only opens a popup.
			layoutButton.setCommandButtonKind(JCommandButton.CommandButtonKind.POPUP_ONLY);
		}
		return layoutButton;
	}
	
	
	private JRibbonBand commentsBand() {
		if (commentsBand == null) {
			commentsBand = new JRibbonBand(AnnotationStrings.getString("Comments"), new HighlightIcon(24));
			
			// Each comment button is a MouseAwareToggleButton built with the stored mouseListener.
			commentsBand.addCommandButton(getTypewriterButton(), RibbonElementPriority.MEDIUM);
			commentsBand.addCommandButton(getHighlightButton(), RibbonElementPriority.MEDIUM);

			commentsBand.addCommandButton(getStickyNoteButton(), RibbonElementPriority.LOW);
			commentsBand.addCommandButton(getArrowButton(), RibbonElementPriority.LOW);
			commentsBand.addCommandButton(getSquareButton(), RibbonElementPriority.LOW);
			// The stamps button is placed in its own group, apart from the text and shape tools.
			commentsBand.startGroup();
			commentsBand.addCommandButton(getStampsButton(), RibbonElementPriority.TOP);
			
			List<RibbonBandResizePolicy> ribbonBandResizePolicies = new ArrayList<RibbonBandResizePolicy>();
			// There is no None policy first, so even at full width LOW buttons are shown at medium
			// size; for example sticky note, arrow and square, declared LOW, appear medium until
			// Mid2Low applies.
			ribbonBandResizePolicies.add(new CoreRibbonResizePolicies.Low2Mid(commentsBand.getControlPanel()));
			ribbonBandResizePolicies.add(new CoreRibbonResizePolicies.Mid2Mid(commentsBand.getControlPanel()));
			ribbonBandResizePolicies.add(new CoreRibbonResizePolicies.Mid2Low(commentsBand.getControlPanel()));
			ribbonBandResizePolicies.add(new CoreRibbonResizePolicies.High2Low(commentsBand.getControlPanel()));
			ribbonBandResizePolicies.add(new IconRibbonBandResizePolicy(commentsBand.getControlPanel()));
			commentsBand.setResizePolicies(ribbonBandResizePolicies);
		}
		return commentsBand;
	}
	
	public JCommandToggleButton getTypewriterButton() {
		if (typewriterButton == null) {
			typewriterButton = new MouseAwareToggleButton(AnnotationStrings.getString("Typewriter"), new AddIcon(24), mouseListener);
			typewriterButton.setToolTipText(AnnotationStrings.getString("Typewriter"), false);
		}
		return typewriterButton;
	}
	
	
	public JCommandToggleButton getHighlightButton() {
		if (highlightButton == null) {
			highlightButton = new MouseAwareToggleButton(AnnotationStrings.getString("HighlightText"), new HighlightIcon(24), mouseListener);
			highlightButton.setToolTipText(AnnotationStrings.getString("HighlightText"), false);
		}
		return highlightButton;
	}
	
	public JCommandToggleButton getStickyNoteButton() {
		if (stickyNoteButton == null) {
			// Uses a 16-pixel icon, unlike the 24-pixel icons of the typewriter and highlight
			// buttons.
			stickyNoteButton = new MouseAwareToggleButton(AnnotationStrings.getString("StickyNote"), new AnnotationIcon2(16, AnnotationIcon2.STICKY_NOTE), mouseListener);
			stickyNoteButton.setToolTipText(AnnotationStrings.getString("StickyNote"), false);
		}
		return stickyNoteButton;
	}
	
	public JCommandToggleButton getArrowButton() {
		if (arrowButton == null) {
			arrowButton = new MouseAwareToggleButton(AnnotationStrings.getString("Arrow"), new ExternalLinkIcon(16), mouseListener);
			arrowButton.setToolTipText(AnnotationStrings.getString("Arrow"), false);
		}
		return arrowButton;
	}
	
	public JCommandToggleButton getSquareButton() {
		if (squareButton == null) {
			squareButton = new MouseAwareToggleButton(AnnotationStrings.getString("Square"), new SquareFrameIcon(16), mouseListener);
			squareButton.setToolTipText(AnnotationStrings.getString("Square"), false);
		}
		return squareButton;
	}
	
	public JCommandToggleButton getStampsButton() {
		if (stampsButton == null) {
			stampsButton = new MouseAwareToggleButton(LabelBundle.lookup.getString("Stamps"), new UserIcon(24), mouseListener);
			// Label and tooltip come from different bundles and keys.
			stampsButton.setToolTipText(AnnotationStrings.getString("RubberStamp"), false);
		}

		return stampsButton;
	}


	/**
	 * Public, unlike the other band builders, but it still returns the cached band after the first
	 * call.
	 */
	public JRibbonBand fastSignBand() {
		if (fastSignBand == null) {
			fastSignBand = new JRibbonBand (LabelBundle.lookup.getString("FastSign"), new ToolbarIcon(24, ToolbarIcon.signIcon));
			
			// Number of gallery items shown for each display priority of the gallery: two at TOP,
			// one at MEDIUM or LOW.
			Map<RibbonElementPriority, Integer> prioMap = new HashMap<RibbonElementPriority, Integer>();
			prioMap.put (RibbonElementPriority.LOW, 1);
			prioMap.put (RibbonElementPriority.MEDIUM, 1);
			prioMap.put (RibbonElementPriority.TOP, 2);
			
			List buttons = new ArrayList();
			// The gallery starts with a single entry whose key and value are both null.
			buttons.add(new StringValuePair(null, null));

			// The gallery is added at TOP priority, so with the map above it shows two items at
			// full width.
			fastSignBand.addRibbonGallery(SIGNATURES_KEY, buttons, prioMap, 3, 4, JRibbonBand.GALLERY_STAMP, RibbonElementPriority.TOP);
			((JRibbonGallery) fastSignBand.getControlPanel().getRibbonGallery(SIGNATURES_KEY)).getToggleGroup().setAllowsClearingSelection (false);
			((JRibbonGallery) fastSignBand.getControlPanel().getRibbonGallery(SIGNATURES_KEY)).setEnableExpandButton(true);
			// Runs each time the gallery popup is about to open; since the getters return cached
			// buttons, the same two menu buttons are added on every opening.
			fastSignBand.setRibbonGalleryPopupCallback(SIGNATURES_KEY, new JRibbonBand.RibbonGalleryPopupCallback() {

				@Override
				public void popupToBeShown(JCommandPopupMenu popupMenu) {
					// Create-new is added before manage-signatures, so that is their order in the
					// popup.
					popupMenu.addMenuButton(getCreateNewButton());
					popupMenu.addMenuButton(getManageSignaturesButton());
				}
				
			});

			
			List<RibbonBandResizePolicy> ribbonBandResizePolicies = new ArrayList<RibbonBandResizePolicy>();
			// Narrowing first shows LOW items at medium size, then takes TOP straight to low size
			// without a medium step.
			ribbonBandResizePolicies.add(new CoreRibbonResizePolicies.Low2Mid(fastSignBand.getControlPanel()));
			ribbonBandResizePolicies.add(new CoreRibbonResizePolicies.High2LowSkipMid(fastSignBand.getControlPanel()));
			fastSignBand.setResizePolicies(ribbonBandResizePolicies);
		}
		
		return fastSignBand;
	}


	
	public JCommandMenuButton getCreateNewButton() {
		if (createNewButton == null) {
			// An empty 16-pixel icon keeps an icon slot of that size with nothing drawn in it.
			createNewButton = new JCommandMenuButton(LabelBundle.lookup.getString("CreateNew"), new EmptyResizableIcon (16));
			
		}
		
		return createNewButton;
	}


	public JCommandMenuButton getManageSignaturesButton() {
		if (manageSignaturesButton == null) {
			// Built the same way as the create-new button, with an empty 16-pixel icon slot.
			manageSignaturesButton = new JCommandMenuButton(LabelBundle.lookup.getString("ManageSignatures"), new EmptyResizableIcon (16));
		}

		return manageSignaturesButton;
	}
	
}
