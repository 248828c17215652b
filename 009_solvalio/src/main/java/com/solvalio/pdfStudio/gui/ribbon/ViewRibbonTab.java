/*
 * Builds the View ribbon task and exposes its buttons so other code can attach behaviour to them.
 * Each band and button is created on the first call to its getter and cached in a field, so later
 * calls return the same instance. This matters because two band builders fetch the
 * highlight-fields and reset-fields buttons. The constructor asks for the bands in display order
 * and includes the form-data band only when the viewer is an ExtendedPdfFrame. Each band also gets
 * an ordered list of resize policies that decide how it shrinks when the ribbon runs short of
 * width.
 */
package com.solvalio.pdfStudio.gui.ribbon;

import com.solvalio.jb.icons.ActualSizeIcon;
import com.solvalio.jb.icons.FitPageIcon;
import com.solvalio.jb.icons.FitWidthIcon;
import com.solvalio.jb.icons.LoupeIcon;
import com.solvalio.jb.icons.MiniToolbarIcon;
import com.solvalio.jb.icons.PanZoomIcon;
import com.solvalio.jb.icons.RotateLeftIcon;
import com.solvalio.jb.icons.RotateRightIcon;
import com.solvalio.jb.icons.TileIcon;
import com.solvalio.jb.icons.ZoomIcon;
import com.solvalio.common.icons.CursorPositionIcon;
import com.solvalio.common.icons.HideCommentsIcon;
import com.solvalio.view.resources.ViewerLabels.UiStrings;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandButton;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandToggleButton;
import org.pushingpixels.flamingo.api.common.StringValuePair;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.JRibbonBand;
import org.pushingpixels.flamingo.api.ribbon.RibbonElementPriority;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.RibbonTask;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.resize.CoreRibbonResizePolicies;
import org.pushingpixels.flamingo.api.ribbon.resize.IconRibbonBandResizePolicy;
import org.pushingpixels.flamingo.api.ribbon.resize.RibbonBandResizePolicy;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.common.PdfLabels.LabelResources;
import com.solvalio.pdfStudio.gui.ExtendedPdfFrame;
import com.solvalio.pdfStudio.icons.BookIcon;
import com.solvalio.pdfStudio.icons.FingerModeIcon;
import com.solvalio.pdfStudio.icons.FlattenFieldsIcon;
import com.solvalio.pdfStudio.icons.GridIcon;
import com.solvalio.pdfStudio.icons.HighlightFieldsIcon;
import com.solvalio.pdfStudio.icons.InvertColorsIcon;
import com.solvalio.pdfStudio.icons.LayoutIcon;
import com.solvalio.pdfStudio.icons.PanelsIcon;
import com.solvalio.pdfStudio.icons.ResetFieldsIcon;
import com.solvalio.pdfStudio.icons.SpellCheckIcon;
import com.solvalio.pdfStudio.icons.ViewIcon;
import com.solvalio.pdfStudio.icons.WindowIcon;
import com.solvalio.pdfStudio.util.Messages;
import com.solvalio.pdfStudioViewer.gui.ViewerFrame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewRibbonTab extends ToolRibbonTab {
    /**
     * Name passed to addRibbonGallery in getWindowBand for the open-documents gallery; it is
     * public, so the same string is reachable outside the class.
     */
    public static final String openDocsLabel = "Open Docs";
	private RibbonTask viewTask;
	private JRibbonBand modesBand;
	private JCommandButton readModeButton;
	private JCommandToggleButton loupeToggle;
	private JCommandToggleButton panZoomToggle;
	private JCommandToggleButton fingerModeToggle;
	private JRibbonBand viewBand;
	private JCommandToggleButton splitViewToggle;
	private JCommandToggleButton invertColorsToggle;
	private JCommandToggleButton rulersToggle;
	private JCommandToggleButton gridToggle;
	private JCommandToggleButton hideCommentsToggle;
	private JCommandToggleButton miniToolbarToggle;
	private JCommandToggleButton cursorPositionToggle;
	private JCommandToggleButton spellCheckToggle;
	private JCommandToggleButton highlightFieldsToggle;
	private JCommandButton resetFieldsButton;
	private JRibbonBand formDataBand;
	private JCommandButton flattenFieldsButton;
	private JRibbonBand displayBand;
	private JCommandButton fitWidthButton;
	private JCommandButton fitPageButton;
	private JCommandButton actualSizeButton;
	private JCommandButton zoomButton;
	private JCommandButton layoutButton;
	private JCommandButton rotateLeftButton;
	private JCommandButton rotateRightButton;
	private JRibbonBand windowBand;
	private JCommandButton panelsButton;
	private JCommandButton cascadeButton;
	private JCommandButton minimizeButton;
	private JCommandButton tileButton;
	
	/**
	 * viewer is the inherited field read after the superclass constructor has run. The two
	 * branches differ only in whether the form-data band sits between the view and display bands;
	 * band order in RibbonTask is the left-to-right order on screen.
	 */
	public ViewRibbonTab(ViewerFrame viewerFrame) {
		super(viewerFrame);
		
		if (viewer instanceof ExtendedPdfFrame) {
			viewTask = new RibbonTask(UiStrings.bundle.getString("View"), getModesBand(), getViewBand(), getFormDataBand(), getDisplayBand(), getWindowBand());
		} else {
			viewTask = new RibbonTask(UiStrings.bundle.getString("View"), getModesBand(), getViewBand(),getDisplayBand(), getWindowBand());
		}
		// Pressing the key tip V selects this task from the keyboard.
		viewTask.setKeyTip("V");
	}

	/**
	 * Returns the task built in the constructor, so it is non-null for any constructed instance.
	 */
	@Override
	public RibbonTask getRibbonTask() {
		return viewTask;
	}
	
	/**
	 * Read mode is the one large TOP entry; the three tool toggles share MEDIUM priority, so they
	 * shrink together.
	 */
	private JRibbonBand getModesBand() {
		if (modesBand == null) {
			modesBand = new JRibbonBand(Messages.bundle.getString("Modes"), new BookIcon(24));

			modesBand.addCommandButton(getReadModeButton(), RibbonElementPriority.TOP);
			modesBand.addCommandButton(getLoupeToggle(), RibbonElementPriority.MEDIUM);
			modesBand.addCommandButton(getPanZoomToggle(), RibbonElementPriority.MEDIUM);
			modesBand.addCommandButton(getFingerModeToggle(), RibbonElementPriority.MEDIUM);
			
			// Policies run from widest to narrowest. Mirror keeps each button at its own priority,
			// Mid2Low then drops the medium toggles to low, and the icon policy finally collapses
			// the whole band to a single icon.
			List<RibbonBandResizePolicy> resizePolicies = new ArrayList<RibbonBandResizePolicy>();
			resizePolicies.add(new CoreRibbonResizePolicies.Mirror(modesBand.getControlPanel()));
			resizePolicies.add(new CoreRibbonResizePolicies.Mid2Low (modesBand.getControlPanel()));
			resizePolicies.add(new IconRibbonBandResizePolicy(modesBand.getControlPanel()));
			modesBand.setResizePolicies(resizePolicies);
		}
		return modesBand;
	}
	
	public JCommandButton getReadModeButton() {
		if (readModeButton == null) {
			readModeButton = new JCommandToggleButton(Messages.bundle.getString("EnableReadMode"), new BookIcon(16));
			readModeButton.setToolTipText(Messages.bundle.getString("EnableReadMode"), false);
		}
		return readModeButton;
	}
	
	/**
	 * Loupe, pan-and-zoom and finger-mode toggles use 24-pixel icons, while the other view toggles
	 * in this class use 16-pixel ones.
	 */
	public JCommandToggleButton getLoupeToggle() {
		if (loupeToggle == null) {
			loupeToggle = new JCommandToggleButton(LabelResources.bundle.getString("LoupeTool"), new LoupeIcon(24));
			loupeToggle.setToolTipText(LabelResources.bundle.getString("LoupeTool"), false);
		}
		return loupeToggle;
	}
	
	public JCommandToggleButton getPanZoomToggle() {
		if (panZoomToggle == null) {
			panZoomToggle = new JCommandToggleButton(LabelResources.bundle.getString("PanAndZoomTool"), new PanZoomIcon(24));
			panZoomToggle.setToolTipText(LabelResources.bundle.getString("PanAndZoomTool"), false);
		}
		return panZoomToggle;
	}
	
	public JCommandToggleButton getFingerModeToggle() {
		if (fingerModeToggle == null) {
			fingerModeToggle = new JCommandToggleButton(Messages.bundle.getString("FingerMode"), new FingerModeIcon(24));
			fingerModeToggle.setToolTipText(Messages.bundle.getString("FingerMode"), false);
		}
		return fingerModeToggle;
	}
	
	/**
	 * Read before the form-data band in the ExtendedPdfFrame branch of the constructor, so both
	 * builders see the same cached field state.
	 */
	private JRibbonBand getViewBand() {
		if (viewBand == null) {
			viewBand = new JRibbonBand(UiStrings.bundle.getString("View"), new ViewIcon(24));
			// Split view and spell check appear only for ExtendedPdfFrame. Rulers, grid, hide
			// comments, invert colors, mini toolbar and cursor position appear for every viewer.
			if (viewer instanceof ExtendedPdfFrame) {
				viewBand.addCommandButton(getSplitViewToggle(), RibbonElementPriority.TOP);
			}
			if (viewer instanceof ExtendedPdfFrame) {
				viewBand.addCommandButton(getSpellCheckToggle(), RibbonElementPriority.LOW);
			}
			viewBand.addCommandButton(getRulersToggle(), RibbonElementPriority.LOW);
			viewBand.addCommandButton(getGridToggle(), RibbonElementPriority.LOW);
			viewBand.addCommandButton(getHideCommentsToggle(), RibbonElementPriority.MEDIUM);
			// Highlight-fields and reset-fields go here only for viewers that are not
			// ExtendedPdfFrame; otherwise the form-data band holds them. For any one viewer, each
			// of the two buttons is added to exactly one band.
			if (!(viewer instanceof ExtendedPdfFrame)){
				viewBand.addCommandButton(getHighlightFieldsToggle(), RibbonElementPriority.MEDIUM);
				viewBand.addCommandButton(getResetFieldsButton(), RibbonElementPriority.MEDIUM);
			}
			viewBand.addCommandButton(getInvertColorsToggle(), RibbonElementPriority.MEDIUM);
			viewBand.addCommandButton(getMiniToolbarToggle(), RibbonElementPriority.MEDIUM);
			viewBand.addCommandButton(getCursorPositionToggle(), RibbonElementPriority.MEDIUM);
			

			// Mid2Mid comes first, so medium entries keep their size at the first shrink step.
			// Mirror, then Mid2Low, and then the icon collapse follow as width runs out.
			List<RibbonBandResizePolicy> resizePolicies = new ArrayList<RibbonBandResizePolicy>();
			resizePolicies.add(new CoreRibbonResizePolicies.Mid2Mid(viewBand.getControlPanel()));
			resizePolicies.add(new CoreRibbonResizePolicies.Mirror(viewBand.getControlPanel()));
			resizePolicies.add(new CoreRibbonResizePolicies.Mid2Low(viewBand.getControlPanel()));
			resizePolicies.add(new IconRibbonBandResizePolicy(viewBand.getControlPanel()));
			viewBand.setResizePolicies(resizePolicies);
		}
		return viewBand;
	}
	
	public JCommandToggleButton getSplitViewToggle() {
		if (splitViewToggle == null) {
    		splitViewToggle = new JCommandToggleButton(Messages.bundle.getString("SplitView"), new LayoutIcon(16, true));
    		splitViewToggle.setToolTipText(Messages.bundle.getString("SplitView"), false);
		}
		return splitViewToggle;
	}
	
	public JCommandToggleButton getInvertColorsToggle() {
		if (invertColorsToggle == null) {
			invertColorsToggle = new JCommandToggleButton(Messages.bundle.getString("InvertColors"), new InvertColorsIcon(16));
			invertColorsToggle.setToolTipText(Messages.bundle.getString("InvertColors"), false);
		}
		return invertColorsToggle;
	}

	public JCommandToggleButton getRulersToggle() {
		if (rulersToggle == null) {
			rulersToggle = new JCommandToggleButton(Messages.bundle.getString("ShowRulers"), new ViewIcon(16));
			rulersToggle.setToolTipText(Messages.bundle.getString("ShowRulers"), false);
		}
		return rulersToggle;
	}

	public JCommandToggleButton getGridToggle() {
		if (gridToggle == null) {
			gridToggle = new JCommandToggleButton(Messages.bundle.getString("ShowGrid"), new GridIcon(16));
			gridToggle.setToolTipText(Messages.bundle.getString("ShowGrid"), false);
		}
		return gridToggle;
	}

	public JCommandToggleButton getHideCommentsToggle() {
		if (hideCommentsToggle == null) {
			hideCommentsToggle = new JCommandToggleButton(UiStrings.bundle.getString("HideAllComments"), new HideCommentsIcon(16));
			hideCommentsToggle.setToolTipText(UiStrings.bundle.getString("HideAllComments"), false);
		}
		return hideCommentsToggle;
	}

	/**
	 * Label and tooltip use different keys (MiniToolbar versus ShowMiniToolbar), so the tooltip
	 * can read differently from the button text. Cursor position and spell check below follow the
	 * same pattern.
	 */
	public JCommandToggleButton getMiniToolbarToggle(){
		if (miniToolbarToggle == null){
			miniToolbarToggle = new JCommandToggleButton(Messages.bundle.getString("MiniToolbar"), new MiniToolbarIcon(16));
			miniToolbarToggle.setToolTipText(Messages.bundle.getString("ShowMiniToolbar"), false);
		}
		return miniToolbarToggle;
	}
	
	public JCommandToggleButton getCursorPositionToggle(){
		if (cursorPositionToggle == null) {
			cursorPositionToggle = new JCommandToggleButton(Messages.bundle.getString("CursorPosition"), new CursorPositionIcon(16, 6));
			cursorPositionToggle.setToolTipText(Messages.bundle.getString("ShowCursorPosition"), false);
		}
		return cursorPositionToggle;
	}
	
	public JCommandToggleButton getSpellCheckToggle(){
		if (spellCheckToggle == null){
			spellCheckToggle = new JCommandToggleButton(Messages.bundle.getString("SpellCheck"), new SpellCheckIcon(16));
			spellCheckToggle.setToolTipText(Messages.bundle.getString("EnableSpellCheck"), false);
		}
		return spellCheckToggle;
	}
	
	/**
	 * Shared between the view band and the form-data band builders; the null check guarantees both
	 * receive one and the same toggle.
	 */
	public JCommandToggleButton getHighlightFieldsToggle() {
		if (highlightFieldsToggle == null) {
			highlightFieldsToggle = new JCommandToggleButton(Messages.bundle.getString("HighlightFields"), new HighlightFieldsIcon(16));
			highlightFieldsToggle.setToolTipText(Messages.bundle.getString("HighlightFields"), false);
		}
		return highlightFieldsToggle;
	}
	
	/**
	 * Unlike the highlight toggle beside it, this is a plain command button.
	 * setRequestFocusEnabled(true) lets a mouse click move keyboard focus onto it.
	 */
	public JCommandButton getResetFieldsButton() {
		if (this.resetFieldsButton == null) {
			resetFieldsButton = new JCommandButton(Messages.bundle.getString("ResetFields"), new ResetFieldsIcon(16, 0));
			resetFieldsButton.setToolTipText(Messages.bundle.getString("ResetFields"), false);
			resetFieldsButton.setRequestFocusEnabled(true);
		}
		return this.resetFieldsButton;
	}

	/**
	 * Called only from the ExtendedPdfFrame branch of the constructor. For that viewer the view
	 * band skipped highlight-fields and reset-fields, so they appear only here.
	 */
	private JRibbonBand getFormDataBand() {
		if (formDataBand == null) {
			formDataBand = new JRibbonBand(Messages.bundle.getString("FormData"), new ResetFieldsIcon(24));
			
			formDataBand.addCommandButton(getFlattenFieldsButton(), RibbonElementPriority.MEDIUM);
			formDataBand.addCommandButton(getHighlightFieldsToggle(), RibbonElementPriority.MEDIUM);
			formDataBand.addCommandButton(getResetFieldsButton(), RibbonElementPriority.MEDIUM);
			
			
			// The list holds Mirror twice, followed by the icon collapse, so the band keeps its
			// priority layout until it folds to an icon.
			List<RibbonBandResizePolicy> resizePolicies = new ArrayList<RibbonBandResizePolicy>();
			resizePolicies.add(new CoreRibbonResizePolicies.Mirror(formDataBand.getControlPanel()));
			resizePolicies.add(new CoreRibbonResizePolicies.Mirror(formDataBand.getControlPanel()));
			resizePolicies.add(new IconRibbonBandResizePolicy(formDataBand.getControlPanel()));
			formDataBand.setResizePolicies(resizePolicies);
		}
		return formDataBand;
	}

	public JCommandButton getFlattenFieldsButton() {
		if (flattenFieldsButton == null) {
			flattenFieldsButton = new JCommandButton(Messages.bundle.getString("FlattenFields"), new FlattenFieldsIcon(16));
			flattenFieldsButton.setToolTipText(Messages.bundle.getString("FlattenAllFields"), false);
		}
		return flattenFieldsButton;
	}

	/**
	 * startGroup splits the band into two groups: fit-to-width, fit-to-page, actual size and zoom
	 * in the first; layout and the two rotations in the second.
	 */
	private JRibbonBand getDisplayBand() {
		if (displayBand == null) {
			displayBand = new JRibbonBand(Messages.bundle.getString("Display"), new ZoomIcon(24, true));
			
			displayBand.startGroup();
			// Fit-to-width is the only TOP entry and shows large; the remaining zoom entries are
			// LOW, and layout and rotation are MEDIUM.
			displayBand.addCommandButton(getFitWidthButton(), RibbonElementPriority.TOP);
			displayBand.addCommandButton(getFitPageButton(), RibbonElementPriority.LOW);
			displayBand.addCommandButton(getActualSizeButton(), RibbonElementPriority.LOW);
			displayBand.addCommandButton(getZoomButton(), RibbonElementPriority.LOW);

			displayBand.startGroup();
			displayBand.addCommandButton(getLayoutButton(), RibbonElementPriority.MEDIUM);
			displayBand.addCommandButton(getRotateLeftButton(), RibbonElementPriority.MEDIUM);
			displayBand.addCommandButton(getRotateRightButton(), RibbonElementPriority.MEDIUM);
			
			
			// Shrinking proceeds through Mid2Mid, Mid2Low and High2Low, each step dropping more
			// entries to smaller states before the icon policy collapses the band.
			List<RibbonBandResizePolicy> resizePolicies = new ArrayList<RibbonBandResizePolicy>();
			resizePolicies.add(new CoreRibbonResizePolicies.Mid2Mid(displayBand.getControlPanel()));
			resizePolicies.add(new CoreRibbonResizePolicies.Mid2Low(displayBand.getControlPanel()));
			resizePolicies.add(new CoreRibbonResizePolicies.High2Low(displayBand.getControlPanel()));
			resizePolicies.add(new IconRibbonBandResizePolicy(displayBand.getControlPanel()));
			displayBand.setResizePolicies(resizePolicies);
		}
		return displayBand;
	}
	
	public JCommandButton getFitWidthButton() {
		if (fitWidthButton == null) {
			fitWidthButton = new JCommandButton(LabelResources.bundle.getString("FitToWidth"), new FitWidthIcon(24));
			fitWidthButton.setToolTipText(LabelResources.bundle.getString("FitToWidth"), false);
		}
		return fitWidthButton;
	}
	
	public JCommandButton getFitPageButton() {
		if (fitPageButton == null) {
			fitPageButton = new JCommandButton(LabelResources.bundle.getString("FitToPage"), new FitPageIcon(24));
			fitPageButton.setToolTipText(LabelResources.bundle.getString("FitToPage"), false);
		}
		return fitPageButton;
	}
	
	public JCommandButton getActualSizeButton() {
		if (actualSizeButton == null) {
			actualSizeButton = new JCommandButton(LabelResources.bundle.getString("ActualSize"), new ActualSizeIcon(24));
			actualSizeButton.setToolTipText(LabelResources.bundle.getString("ActualSize"), false);
		}
		return actualSizeButton;
	}
	
	/**
	 * POPUP_ONLY makes the whole button open its popup, with no separate action area; the layout,
	 * tile, minimize and panels buttons are built the same way.
	 */
	public JCommandButton getZoomButton() {
		if (zoomButton == null) {
			zoomButton = new JCommandButton(UiStrings.bundle.getString("Zoom"), new ZoomIcon(24, true));
			zoomButton.setCommandButtonKind(JCommandButton.CommandButtonKind.POPUP_ONLY);
			zoomButton.setToolTipText(UiStrings.bundle.getString("Zoom"), false);
		}
		return zoomButton;
	}
	
	public JCommandButton getLayoutButton() {
		if (layoutButton == null) {
			layoutButton = new JCommandButton(Messages.bundle.getString("Layout"), new LayoutIcon(24));
			layoutButton.setToolTipText(LabelResources.bundle.getString("PageLayout"), false);
			layoutButton.setCommandButtonKind(JCommandButton.CommandButtonKind.POPUP_ONLY);
		}
		return layoutButton;
	}
	
	/**
	 * The tooltip joins two bundle strings around " - ": the RotateView text, then the
	 * Counterclockwise text (Clockwise for the right button). The single-argument setToolTipText
	 * is used here, unlike the other buttons.
	 */
	public JCommandButton getRotateLeftButton() {
		if (rotateLeftButton == null) {
			rotateLeftButton = new JCommandButton(LabelResources.bundle.getString("Left"), new RotateLeftIcon(24));
			rotateLeftButton.setToolTipText(LabelResources.bundle.getString("RotateView") + " - " + Messages.bundle.getString("Counterclockwise"));
		}
		return rotateLeftButton;
	}
	
	public JCommandButton getRotateRightButton() {
		if (rotateRightButton == null) {
			rotateRightButton = new JCommandButton(LabelResources.bundle.getString("Right"), new RotateRightIcon(24));
			rotateRightButton.setToolTipText(LabelResources.bundle.getString("RotateView") + " - " + Messages.bundle.getString("Clockwise"));
		}
		return rotateRightButton;
	}
	
	/**
	 * Public, unlike the other band builders, but cached the same way, so outside callers get the
	 * band the task already holds.
	 */
	public JRibbonBand getWindowBand() {
		if (windowBand == null) {
			windowBand = new JRibbonBand(Messages.bundle.getString("Window"), new WindowIcon(24));
			
			windowBand.addCommandButton(getPanelsButton(), RibbonElementPriority.TOP);
			windowBand.addCommandButton(getCascadeButton(), RibbonElementPriority.LOW);
            // The tile button is added only when Platform.isTilingUnavailable() returns false. Its
            // getter stays callable either way.
            if (!Platform.isTilingUnavailable()){
			    windowBand.addCommandButton(getTileButton(), RibbonElementPriority.LOW);
            }
			windowBand.addCommandButton(getMinimizeButton(), RibbonElementPriority.LOW);
			// Starts a new group after minimize, so the open-documents gallery added below sits in
			// its own group.
			windowBand.startGroup();
			
			// Maps each band priority to how many gallery items show at that size: 1 at LOW, 2 at
			// MEDIUM, 3 at TOP.
			Map<RibbonElementPriority, Integer> prioritiesMap = new HashMap<RibbonElementPriority, Integer>();
			prioritiesMap.put(RibbonElementPriority.LOW, 1);
			prioritiesMap.put(RibbonElementPriority.MEDIUM, 2);
			prioritiesMap.put(RibbonElementPriority.TOP, 3);
			
			List<StringValuePair> docElements = new ArrayList<StringValuePair>();
			// The gallery starts with a single entry whose name and value are both null; nothing
			// else in this class fills it.
			docElements.add(new StringValuePair(null, null));
			windowBand.addRibbonGallery(openDocsLabel, (List) docElements, prioritiesMap, 3, 2, JRibbonBand.BIG_FIXED, RibbonElementPriority.MEDIUM);
			
			
			// Low2Mid is tried first, so the low window buttons show at medium size while width
			// allows. Mid2Mid, Mid2LowLow2Mid and the icon collapse follow as space shrinks.
			List<RibbonBandResizePolicy> resizePolicies = new ArrayList<RibbonBandResizePolicy>();
			resizePolicies.add(new CoreRibbonResizePolicies.Low2Mid(windowBand.getControlPanel()));
			resizePolicies.add(new CoreRibbonResizePolicies.Mid2Mid(windowBand.getControlPanel()));
			resizePolicies.add(new CoreRibbonResizePolicies.Mid2LowLow2Mid(windowBand.getControlPanel()));
			resizePolicies.add(new IconRibbonBandResizePolicy(windowBand.getControlPanel()));
			windowBand.setResizePolicies(resizePolicies);

		}
		return windowBand;
	}
	
	public JCommandButton getCascadeButton() {
		if (cascadeButton == null) {
			cascadeButton = new JCommandButton(Messages.bundle.getString("Cascade"), new WindowIcon(16));
			cascadeButton.setToolTipText(Messages.bundle.getString("Cascade"), false);
		}
		return cascadeButton;
	}
	
	/**
	 * Still creates and returns the button when tiling is unavailable; only getWindowBand skips
	 * adding it.
	 */
	public JCommandButton getTileButton() {
		if (tileButton == null) {
			tileButton = new JCommandButton(Messages.bundle.getString("Tile"), new TileIcon(16));
			tileButton.setToolTipText(Messages.bundle.getString("Tile"), false);
			
			tileButton.setCommandButtonKind(JCommandButton.CommandButtonKind.POPUP_ONLY);
		}
		return tileButton;
	}
	
	public JCommandButton getMinimizeButton() {
		if (minimizeButton == null) {
			// Label, tooltip and button kind all follow Platform.hasSingleWindowMinimize(). With
			// per-window minimizing it is a popup button; otherwise it is a plain button labelled
			// for minimizing all windows. No icon is given.
			minimizeButton = new JCommandButton(Platform.hasSingleWindowMinimize() ? Messages.bundle.getString("Minimize") : Messages.bundle.getString("MinimizeAllWindows"));
			minimizeButton.setToolTipText(Platform.hasSingleWindowMinimize() ? Messages.bundle.getString("Minimize")
													 : Messages.bundle.getString("MinimizeAllWindows"), false);
			// Reads Platform.hasSingleWindowMinimize() a third time; the result fixes the button
			// kind at creation, and the cached button keeps it.
			if (Platform.hasSingleWindowMinimize()) {
				minimizeButton.setCommandButtonKind(JCommandButton.CommandButtonKind.POPUP_ONLY);
			}
		}
		return minimizeButton;
	}
	
	/**
	 * No tooltip is set here, unlike the neighbouring window buttons. POPUP_ONLY makes a click
	 * open the panels popup.
	 */
	public JCommandButton getPanelsButton() {
		if (panelsButton == null) {
			panelsButton = new JCommandButton(Messages.bundle.getString("Panels"), new PanelsIcon(24));
			panelsButton.setCommandButtonKind(JCommandButton.CommandButtonKind.POPUP_ONLY);
		}
		return panelsButton;
	}
}
