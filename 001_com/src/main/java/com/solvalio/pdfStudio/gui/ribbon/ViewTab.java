/*
 * Builds the "View" ribbon task for the viewer window and a matching static tree of View menu
 * entries. The constructor stores the shared mouse listener and then builds six ribbon bands in a
 * fixed order. Each band pulls its buttons from lazily created getters, so every button exists
 * once and the instance placed in a band is the same one callers get back. Two platform checks and
 * a read-aloud check decide which buttons and menu leaves appear, and the ribbon and the menu tree
 * test them the same way. Each band also gets its own list of resize policies.
 */
package com.solvalio.pdfStudio.gui.ribbon;

import com.solvalio.mb.icons.AnnotationIcon;
import com.solvalio.mb.icons.FirstLastIcon;
import com.solvalio.mb.icons.NavigationArrowIcon;
import com.solvalio.mb.icons.RotateIcon;
import com.solvalio.mb.icons.SearchArrowIcon;
import com.solvalio.mb.icons.SearchIcon;
import com.solvalio.mb.icons.SearchIcon3;
import com.solvalio.mb.icons.SplitIcon;
import com.solvalio.mb.icons.ToolbarIcon;
import com.solvalio.mb.icons.ZoomIcon;
import com.solvalio.mb.icons.EyeIcon;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandButton;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandToggleButton;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.JRibbonBand;
import org.pushingpixels.flamingo.api.ribbon.RibbonElementPriority;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.RibbonTask;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.resize.CoreRibbonResizePolicies;
import org.pushingpixels.flamingo.api.ribbon.resize.IconRibbonBandResizePolicy;
import org.pushingpixels.flamingo.api.ribbon.resize.RibbonBandResizePolicy;
import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.ui.NamedTreeNode;
import com.solvalio.pdfStudio.gui.StudioMenuBar;
import com.solvalio.pdfStudio.icons.ComputerIcon;
import com.solvalio.pdfStudio.icons.DuplicateIcon;
import com.solvalio.pdfStudio.icons.EditIcon;
import com.solvalio.pdfStudio.icons.FingerprintIcon2;
import com.solvalio.pdfStudio.icons.FolderIcon;
import com.solvalio.pdfStudio.icons.HalfCircleIcon;
import com.solvalio.pdfStudio.icons.LayoutIcon;
import com.solvalio.pdfStudio.icons.ListFolderIcon;
import com.solvalio.pdfStudio.icons.SplitViewIcon;
import com.solvalio.pdfStudio.icons.TableIcon;
import com.solvalio.pdfStudio.icons.TrashIcon;
import com.solvalio.pdfStudio.speech.ReadAloud;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudioViewer.controller.MainFrame;

import java.awt.event.MouseAdapter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A ribbon task whose bands and buttons are built once, in the constructor, and then handed out
 * through getters; createTask only returns what was built there.
 */
public class ViewTab extends AbstractViewerTask {
	public static final String OPEN_DOCS = "Open Docs"; //$NON-NLS-1$
	/**
	 * Assigned once in the constructor and returned as-is by createTask, so every caller shares
	 * one task instance.
	 */
	private RibbonTask ribbonTask;
	/**
	 * Each band field stays null until its create method first runs, which the constructor does
	 * for all six bands.
	 */
	private JRibbonBand modesBand;
	private JCommandButton readModeButton;
	private JCommandButton fullScreenButton;
	/**
	 * Filled only if getReadOutLoudButton is called; the modes band calls it only when read-aloud
	 * is available.
	 */
	private JCommandToggleButton readOutLoudButton;
	private JCommandToggleButton fingerModeButton;
	private JRibbonBand viewBand;
	private JCommandToggleButton splitViewButton;
	private JCommandToggleButton invertColorsButton;
	private JCommandToggleButton showRulersButton;
	private JCommandToggleButton showGridButton;
	/**
	 * Created only on demand; createViewBand adds it to the band only when the viewer is not a
	 * StudioMenuBar.
	 */
	private JCommandToggleButton hideCommentsButton;
	private JCommandToggleButton enhanceLinesButton;
	private JCommandToggleButton cursorPositionButton;
	private JRibbonBand zoomBand;
	private JCommandToggleButton loupeButton;
	private JCommandToggleButton panAndZoomButton;
	private JCommandButton fitWidthButton;
	private JCommandButton fitPageButton;
	private JCommandButton actualSizeButton;
	private JCommandButton zoomButton;
	private JCommandToggleButton highlightFieldsButton;
	private JCommandButton resetFieldsButton;
	private JRibbonBand displayBand;
	private JCommandButton layoutButton;
	private JCommandButton rotateLeftButton;
	private JCommandButton rotateRightButton;
	private JRibbonBand navigateBand;
	private JCommandButton firstPageButton;
	private JCommandButton previousPageButton;
	private JCommandButton nextPageButton;
	private JCommandButton lastPageButton;
	private JCommandButton previousViewButton;
	private JCommandButton nextViewButton;
	private JRibbonBand windowBand;
	private JCommandButton panelsButton;
	private JCommandButton cascadeButton;
	/**
	 * Its label, tooltip and button kind all depend on Platform.hasSingleWindowMinimize at the
	 * moment the button is created.
	 */
	private JCommandButton minimizeButton;
	private JCommandButton tileButton;
	/**
	 * Passed into every MouseAware button at creation time; buttons built with the plain Flamingo
	 * classes do not receive it.
	 */
	private MouseAdapter mouseListener;

	/**
	 * Builds every band, and with them every button they contain, during construction, so those
	 * getters return the already-built instances afterwards.
	 */
	public ViewTab(MainFrame mainFrame, MouseAdapter mouseListener) {
		super(mainFrame);

		// This assignment must come before the band creation below, because the button getters
		// read mouseListener when they build buttons; if the order were swapped, every mouse-aware
		// button would be built with a null listener.
		this.mouseListener = mouseListener;

		// The bands are passed in this order, zoom, display, navigate, view, modes and window, and
		// the task lays them out in the same order; the title is looked up in Messages.Strings.
		ribbonTask = new RibbonTask(Messages.Strings.getString("View"), createZoomBand(), createDisplayBand(), createNavigateBand(), //$NON-NLS-1$
				createViewBand(), createModesBand(), createWindowBand());
		// Sets the key tip letter that selects this task when the ribbon's keyboard key tips are
		// shown.
		ribbonTask.setKeyTip("V"); //$NON-NLS-1$
	}

	/**
	 * @see com.solvalio.pdfStudio.gui.ribbon.AbstractViewerTask#createTask()
	 */
	@Override
	public RibbonTask createTask() {
		// Does not rebuild anything: repeated calls return the task built in the constructor, with
		// the same band and button instances.
		return ribbonTask;
	}

	/**
	 * Static and independent of any ViewTab instance; builds a fresh tree on each call with a root
	 * titled "View" and six group nodes in the same order as the ribbon bands.
	 */
	public static DefaultMutableTreeNode buildViewMenuTree() {
		DefaultMutableTreeNode mnuView = new DefaultMutableTreeNode(Messages.Strings.getString("View")); //$NON-NLS-1$

		// Zoom
		NamedTreeNode zoomMenu = new NamedTreeNode(Messages.Strings.getString("Zoom"), null); //$NON-NLS-1$
		// Group nodes carry localized titles, but the leaves hold fixed identifier strings rather
		// than display text, so these strings must match whatever code consumes the tree; the zoom
		// group ends up with six leaves.
		zoomMenu.add(new DefaultMutableTreeNode("zoomto")); //$NON-NLS-1$
		zoomMenu.add(new DefaultMutableTreeNode("fitwidth")); //$NON-NLS-1$
		zoomMenu.add(new DefaultMutableTreeNode("fitpage")); //$NON-NLS-1$
		zoomMenu.add(new DefaultMutableTreeNode("actualsize")); //$NON-NLS-1$
		zoomMenu.add(new DefaultMutableTreeNode("loupe")); //$NON-NLS-1$
		zoomMenu.add(new DefaultMutableTreeNode("panandzoom")); //$NON-NLS-1$

		mnuView.add(zoomMenu);
		// end Zoom

		// Display
		NamedTreeNode displayMenu = new NamedTreeNode(LabelBundle.PropertyStrings.getString("Display"), null); //$NON-NLS-1$
		displayMenu.add(new DefaultMutableTreeNode("rotateccw")); //$NON-NLS-1$
		displayMenu.add(new DefaultMutableTreeNode("rotatecw")); //$NON-NLS-1$
		displayMenu.add(new DefaultMutableTreeNode("PM")); //$NON-NLS-1$
		displayMenu.add(new DefaultMutableTreeNode("ToggleRulers")); //$NON-NLS-1$
		displayMenu.add(new DefaultMutableTreeNode("ToggleGrid")); //$NON-NLS-1$
		mnuView.add(displayMenu);
		// end Display

		// Navigate
		NamedTreeNode navigateMenu = new NamedTreeNode(LabelBundle.PropertyStrings.getString("Navigate"), null); //$NON-NLS-1$
		navigateMenu.add(new DefaultMutableTreeNode("pageless")); //$NON-NLS-1$
		navigateMenu.add(new DefaultMutableTreeNode("pagefirst")); //$NON-NLS-1$
		navigateMenu.add(new DefaultMutableTreeNode("previousview")); //$NON-NLS-1$
		navigateMenu.add(new DefaultMutableTreeNode("pagemore")); //$NON-NLS-1$
		navigateMenu.add(new DefaultMutableTreeNode("pagelast")); //$NON-NLS-1$
		navigateMenu.add(new DefaultMutableTreeNode("nextview")); //$NON-NLS-1$
		
		mnuView.add(navigateMenu);
		// end Navigate

		// View
		NamedTreeNode viewMenu = new NamedTreeNode(Messages.Strings.getString("View"), null); //$NON-NLS-1$
		viewMenu.add(new DefaultMutableTreeNode("CompareSplitView")); //$NON-NLS-1$
		viewMenu.add(new DefaultMutableTreeNode("invertcolors")); //$NON-NLS-1$
		viewMenu.add(new DefaultMutableTreeNode("EnhanceLines")); //$NON-NLS-1$
		viewMenu.add(new DefaultMutableTreeNode("CursorPosition")); //$NON-NLS-1$
		mnuView.add(viewMenu);
		// end View

		// Modes
		NamedTreeNode modesMenu = new NamedTreeNode(LabelBundle.PropertyStrings.getString("Modes"), null); //$NON-NLS-1$
		modesMenu.add(new DefaultMutableTreeNode("ToggleFullscreenMode")); //$NON-NLS-1$
		modesMenu.add(new DefaultMutableTreeNode("ToggleReadMode")); //$NON-NLS-1$
		modesMenu.add(new DefaultMutableTreeNode("ToggleTouch")); //$NON-NLS-1$
		// Uses the same ReadAloud.isAvailable test as createModesBand, so the menu and the ribbon
		// offer read-aloud under the same condition.
		if (ReadAloud.isAvailable())
			modesMenu.add(new DefaultMutableTreeNode("ReadOutLoud")); //$NON-NLS-1$
		
		mnuView.add(modesMenu);
		// end Modes

		// Window
		NamedTreeNode windowMenu = new NamedTreeNode(LabelBundle.PropertyStrings.getString("Window"), null); //$NON-NLS-1$
		windowMenu.add(new DefaultMutableTreeNode("Panels")); //$NON-NLS-1$
		windowMenu.add(new DefaultMutableTreeNode("Cascade")); //$NON-NLS-1$
		// Mirrors the tiling check in createWindowBand; when tiling is unavailable the window
		// group has three leaves instead of four.
		if (!Platform.isTilingUnavailable())
			windowMenu.add(new DefaultMutableTreeNode("Tile")); //$NON-NLS-1$
		// Picks one of two identifiers with the same Platform.hasSingleWindowMinimize test that
		// getMinimizeButton uses for its label and button kind.
		windowMenu.add(new DefaultMutableTreeNode(Platform.hasSingleWindowMinimize() ? "Minimize" : "MinimizeAll")); //$NON-NLS-1$ //$NON-NLS-2$
		mnuView.add(windowMenu);
		// end Window

		return mnuView;
	}

	/**
	 * Lazy like the other band builders; the constructor calls it once and later calls return the
	 * cached band. With read-aloud unavailable the band holds three buttons: full screen at TOP,
	 * and read mode and finger mode at MEDIUM.
	 */
	private JRibbonBand createModesBand() {
		if (modesBand == null) {
			modesBand = new JRibbonBand(LabelBundle.PropertyStrings.getString("Modes"), new FolderIcon(24)); //$NON-NLS-1$
			modesBand.addCommandButton(getFullScreenButton(), RibbonElementPriority.TOP);
			modesBand.addCommandButton(getReadModeButton(), RibbonElementPriority.MEDIUM);
			modesBand.addCommandButton(getFingerModeButton(), RibbonElementPriority.MEDIUM);
			// The read-aloud button is created only when this condition holds, so
			// readOutLoudButton stays null until then unless a caller invokes its getter directly.
			if (ReadAloud.isAvailable())
				modesBand.addCommandButton(getReadOutLoudButton(), RibbonElementPriority.MEDIUM);

			// Flamingo tries the resize policies in list order as the band loses width. Here the
			// band first keeps the given priorities (Mirror), then applies Mid2Low, then collapses
			// to a single icon.
			List<RibbonBandResizePolicy> resizePolicies = new ArrayList<RibbonBandResizePolicy>();
			resizePolicies.add(new CoreRibbonResizePolicies.Mirror(modesBand.getControlPanel()));
			resizePolicies.add(new CoreRibbonResizePolicies.Mid2Low(modesBand.getControlPanel()));
			resizePolicies.add(new IconRibbonBandResizePolicy(modesBand.getControlPanel()));
			modesBand.setResizePolicies(resizePolicies);
		}
		return modesBand;
	}

	/**
	 * Builds the button on the first call and returns the same instance afterwards. The instance
	 * is a MouseAwareToggleButton even though the field and return type are JCommandButton.
	 */
	public JCommandButton getReadModeButton() {
		if (readModeButton == null) {
			readModeButton = new MouseAwareToggleButton(LabelBundle.PropertyStrings.getString("EnableReadMode"), new FolderIcon(16), mouseListener); //$NON-NLS-1$
			readModeButton.setToolTipText(LabelBundle.PropertyStrings.getString("EnableReadMode"), false); //$NON-NLS-1$
		}
		return readModeButton;
	}

	public JCommandButton getFullScreenButton() {
		if (fullScreenButton == null) {
			// The icon is drawn at a fixed 16 pixels with the full-screen variant of ComputerIcon,
			// although the button sits at TOP priority in the modes band.
			fullScreenButton = new MouseAwareToggleButton(LabelBundle.PropertyStrings.getString("FullScreen"), new ComputerIcon(16, ComputerIcon.TYPE_FULL_SCREEN), mouseListener); //$NON-NLS-1$
			fullScreenButton.setToolTipText(LabelBundle.PropertyStrings.getString("FullScreen"), false); //$NON-NLS-1$
		}
		return fullScreenButton;
	}

	public JCommandToggleButton getReadOutLoudButton() {
		if (readOutLoudButton == null) {
			// Uses a 24-pixel icon with the read-aloud variant of AnnotationIcon; the label and
			// tooltip come from the same bundle key.
			readOutLoudButton = new MouseAwareToggleButton(LabelBundle.PropertyStrings.getString("ReadOutLoud"), new AnnotationIcon(24, AnnotationIcon.READ_OUTLOUD), mouseListener); //$NON-NLS-1$
			readOutLoudButton.setToolTipText(LabelBundle.PropertyStrings.getString("ReadOutLoud"), false); //$NON-NLS-1$
		}
		return readOutLoudButton;
	}

	public JCommandToggleButton getLoupeButton() {
		if (loupeButton == null) {
			// The label and tooltip come from Localizer.AnnotationStrings, not LabelBundle; the
			// button is placed at MEDIUM priority in the zoom band.
			loupeButton = new MouseAwareToggleButton(Localizer.AnnotationStrings.getString("LoupeTool"), new SearchIcon3(24), mouseListener); //$NON-NLS-1$
			loupeButton.setToolTipText(Localizer.AnnotationStrings.getString("LoupeTool"), false); //$NON-NLS-1$
		}
		return loupeButton;
	}

	public JCommandToggleButton getPanAndZoomButton() {
		if (panAndZoomButton == null) {
			panAndZoomButton = new MouseAwareToggleButton(Localizer.AnnotationStrings.getString("PanAndZoomTool"), new AnnotationIcon(24, AnnotationIcon.PAN_AND_ZOOM), mouseListener); //$NON-NLS-1$
			panAndZoomButton.setToolTipText(Localizer.AnnotationStrings.getString("PanAndZoomTool"), false); //$NON-NLS-1$
		}
		return panAndZoomButton;
	}

	public JCommandToggleButton getFingerModeButton() {
		if (fingerModeButton == null) {
			fingerModeButton = new MouseAwareToggleButton(LabelBundle.PropertyStrings.getString("FingerMode"), new FingerprintIcon2(24), mouseListener); //$NON-NLS-1$
			fingerModeButton.setToolTipText(LabelBundle.PropertyStrings.getString("FingerMode"), false); //$NON-NLS-1$
		}
		return fingerModeButton;
	}

	/**
	 * Band contents depend on the inherited viewer field. If it is a StudioMenuBar, the band has
	 * four buttons: split view at TOP plus three at LOW. Otherwise it has six: hide comments,
	 * highlight fields and reset fields at MEDIUM, plus the same three at LOW.
	 */
	private JRibbonBand createViewBand() {
		if (viewBand == null) {
			viewBand = new JRibbonBand(Messages.Strings.getString("View"), new ListFolderIcon(24)); //$NON-NLS-1$
			// This check and the negated one below are exact opposites, so only one of the two
			// button groups is ever added.
			if (viewer instanceof StudioMenuBar)
				viewBand.addCommandButton(getSplitViewButton(), RibbonElementPriority.TOP);
			if (!(viewer instanceof StudioMenuBar)) {
				viewBand.addCommandButton(getHideCommentsButton(), RibbonElementPriority.MEDIUM);
				viewBand.addCommandButton(getHighlightFieldsButton(), RibbonElementPriority.MEDIUM);
				viewBand.addCommandButton(getResetFieldsButton(), RibbonElementPriority.MEDIUM);
			}
			// These three buttons are added in every case, after the conditional ones, at LOW
			// priority.
			viewBand.addCommandButton(getInvertColorsButton(), RibbonElementPriority.LOW);
			viewBand.addCommandButton(getEnhanceLinesButton(), RibbonElementPriority.LOW);
			viewBand.addCommandButton(getCursorPositionButton(), RibbonElementPriority.LOW);

			// Four policies, from widest to narrowest: Mid2Mid, Mirror, Mid2Low, and finally the
			// icon-only collapse.
			List<RibbonBandResizePolicy> resizePolicies = new ArrayList<RibbonBandResizePolicy>();
			resizePolicies.add(new CoreRibbonResizePolicies.Mid2Mid(viewBand.getControlPanel()));
			resizePolicies.add(new CoreRibbonResizePolicies.Mirror(viewBand.getControlPanel()));
			resizePolicies.add(new CoreRibbonResizePolicies.Mid2Low(viewBand.getControlPanel()));
			resizePolicies.add(new IconRibbonBandResizePolicy(viewBand.getControlPanel()));
			viewBand.setResizePolicies(resizePolicies);
		}
		return viewBand;
	}

	public JCommandToggleButton getEnhanceLinesButton() {
		if (enhanceLinesButton == null) {
			enhanceLinesButton = new MouseAwareToggleButton(LabelBundle.PropertyStrings.getString("EnhanceLines"), new TrashIcon(16), mouseListener); //$NON-NLS-1$
			// Unlike most buttons here, the tooltip uses a different key from the label
			// ("EnhanceThinLines" against "EnhanceLines") and passes true as the second argument.
			enhanceLinesButton.setToolTipText(LabelBundle.PropertyStrings.getString("EnhanceThinLines"), true); //$NON-NLS-1$
		}
		return enhanceLinesButton;
	}

	public JCommandToggleButton getSplitViewButton() {
		if (splitViewButton == null) {
			// Passes Boolean.TRUE to the icon, while getLayoutButton builds the same icon class
			// with null.
			splitViewButton = new MouseAwareToggleButton(LabelBundle.PropertyStrings.getString("SplitView"), new SplitViewIcon(16, Boolean.TRUE), mouseListener); //$NON-NLS-1$
			splitViewButton.setToolTipText(LabelBundle.PropertyStrings.getString("SplitView"), false); //$NON-NLS-1$
		}
		return splitViewButton;
	}

	public JCommandToggleButton getInvertColorsButton() {
		if (invertColorsButton == null) {
			invertColorsButton = new MouseAwareToggleButton(LabelBundle.PropertyStrings.getString("InvertColors"), new HalfCircleIcon(16), mouseListener); //$NON-NLS-1$
			invertColorsButton.setToolTipText(LabelBundle.PropertyStrings.getString("InvertColors"), false); //$NON-NLS-1$
		}
		return invertColorsButton;
	}

	public JCommandToggleButton getShowRulersButton() {
		if (showRulersButton == null) {
			showRulersButton = new MouseAwareToggleButton(LabelBundle.PropertyStrings.getString("ShowRulers"), new ListFolderIcon(16), mouseListener); //$NON-NLS-1$
			showRulersButton.setToolTipText(LabelBundle.PropertyStrings.getString("ShowRulers"), false); //$NON-NLS-1$
		}
		return showRulersButton;
	}

	public JCommandToggleButton getShowGridButton() {
		if (showGridButton == null) {
			showGridButton = new MouseAwareToggleButton(LabelBundle.PropertyStrings.getString("ShowGrid"), new TableIcon(16), mouseListener); //$NON-NLS-1$
			showGridButton.setToolTipText(LabelBundle.PropertyStrings.getString("ShowGrid"), false); //$NON-NLS-1$
		}
		return showGridButton;
	}

	public JCommandToggleButton getHideCommentsButton() {
		if (hideCommentsButton == null) {
			// Built as a plain JCommandToggleButton, so it does not receive the shared mouse
			// listener; its label and tooltip come from Messages.Strings.
			hideCommentsButton = new JCommandToggleButton(Messages.Strings.getString("HideAllComments"), new EyeIcon(16, true)); //$NON-NLS-1$
			hideCommentsButton.setToolTipText(Messages.Strings.getString("HideAllComments"), false); //$NON-NLS-1$
		}
		return hideCommentsButton;
	}

	public JCommandToggleButton getCursorPositionButton() {
		if (cursorPositionButton == null) {
			cursorPositionButton = new MouseAwareToggleButton(LabelBundle.PropertyStrings.getString("CursorPosition"), new EditIcon(16), mouseListener); //$NON-NLS-1$
			// Like the enhance-lines button, the tooltip key ("ShowCursorPosition") differs from
			// the label key and the second argument is true.
			cursorPositionButton.setToolTipText(LabelBundle.PropertyStrings.getString("ShowCursorPosition"), true); //$NON-NLS-1$
			
		}
		return cursorPositionButton;
	}

	public JCommandToggleButton getHighlightFieldsButton() {
		if (highlightFieldsButton == null) {
			// Plain toggle button without the mouse listener; only the view band built for a
			// non-StudioMenuBar viewer adds it.
			highlightFieldsButton = new JCommandToggleButton(LabelBundle.PropertyStrings.getString("HighlightFields"), new ToolbarIcon(16, ToolbarIcon.highlightFieldsIcon)); //$NON-NLS-1$
			highlightFieldsButton.setToolTipText(LabelBundle.PropertyStrings.getString("HighlightFields"), false); //$NON-NLS-1$
		}
		return highlightFieldsButton;
	}

	public JCommandButton getResetFieldsButton() {
		if (resetFieldsButton == null) {
			// A plain action button rather than a toggle, so pressing it has no selected state to
			// keep.
			resetFieldsButton = new JCommandButton(LabelBundle.PropertyStrings.getString("ResetFields"), new AnnotationIcon(16, AnnotationIcon.RESET_FORM)); //$NON-NLS-1$
			resetFieldsButton.setToolTipText(LabelBundle.PropertyStrings.getString("ResetFields"), false); //$NON-NLS-1$
			// Lets a mouse click move keyboard focus to this button; the other buttons in this
			// file keep their default for this setting.
			resetFieldsButton.setRequestFocusEnabled(true);
		}
		return resetFieldsButton;
	}

	/**
	 * Six buttons: zoom, fit width and fit page at TOP, then actual size, loupe and pan-and-zoom
	 * at MEDIUM.
	 */
	private JRibbonBand createZoomBand() {
		if (zoomBand == null) {
			zoomBand = new JRibbonBand(Messages.Strings.getString("Zoom"), new ZoomIcon(24, Boolean.TRUE)); //$NON-NLS-1$
			zoomBand.addCommandButton(getZoomButton(), RibbonElementPriority.TOP);
			zoomBand.addCommandButton(getFitWidthButton(), RibbonElementPriority.TOP);
			zoomBand.addCommandButton(getFitPageButton(), RibbonElementPriority.TOP);
			zoomBand.addCommandButton(getActualSizeButton(), RibbonElementPriority.MEDIUM);
			zoomBand.addCommandButton(getLoupeButton(), RibbonElementPriority.MEDIUM);
			zoomBand.addCommandButton(getPanAndZoomButton(), RibbonElementPriority.MEDIUM);

			// The zoom band has the longest policy list here, five entries, because it steps its
			// TOP buttons down through High2Mid and High2Low before collapsing to an icon.
			List<RibbonBandResizePolicy> resizePolicies = new ArrayList<RibbonBandResizePolicy>();
			resizePolicies.add(new CoreRibbonResizePolicies.Mid2Mid(zoomBand.getControlPanel()));
			resizePolicies.add(new CoreRibbonResizePolicies.Mid2Low(zoomBand.getControlPanel()));
			resizePolicies.add(new CoreRibbonResizePolicies.High2Mid(zoomBand.getControlPanel()));
			resizePolicies.add(new CoreRibbonResizePolicies.High2Low(zoomBand.getControlPanel()));
			resizePolicies.add(new IconRibbonBandResizePolicy(zoomBand.getControlPanel()));
			zoomBand.setResizePolicies(resizePolicies);
		}
		return zoomBand;
	}

	/**
	 * Five buttons: the two rotate buttons at TOP, then layout, rulers and grid at MEDIUM; the
	 * band icon is the same zoom icon the zoom band uses.
	 */
	private JRibbonBand createDisplayBand() {
		if (displayBand == null) {
			displayBand = new JRibbonBand(LabelBundle.PropertyStrings.getString("Display"), new ZoomIcon(24, Boolean.TRUE)); //$NON-NLS-1$
			displayBand.addCommandButton(getRotateLeftButton(), RibbonElementPriority.TOP);
			displayBand.addCommandButton(getRotateRightButton(), RibbonElementPriority.TOP);
			displayBand.addCommandButton(getLayoutButton(), RibbonElementPriority.MEDIUM);
			displayBand.addCommandButton(getShowRulersButton(), RibbonElementPriority.MEDIUM);
			displayBand.addCommandButton(getShowGridButton(), RibbonElementPriority.MEDIUM);

			// Mid2Mid, Mid2Low and High2Low, then the icon collapse; unlike the zoom band, this
			// list has no High2Mid step.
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
			// The fit and actual-size buttons are plain JCommandButtons with 24-pixel toolbar
			// icons and no mouse listener.
			fitWidthButton = new JCommandButton(Localizer.AnnotationStrings.getString("FitToWidth"), new ToolbarIcon(24, ToolbarIcon.fitWidthIcon)); //$NON-NLS-1$
			fitWidthButton.setToolTipText(Localizer.AnnotationStrings.getString("FitToWidth"), false); //$NON-NLS-1$
		}
		return fitWidthButton;
	}

	public JCommandButton getFitPageButton() {
		if (fitPageButton == null) {
			fitPageButton = new JCommandButton(Localizer.AnnotationStrings.getString("FitToPage"), new ToolbarIcon(24, ToolbarIcon.fitPageIcon)); //$NON-NLS-1$
			fitPageButton.setToolTipText(Localizer.AnnotationStrings.getString("FitToPage"), false); //$NON-NLS-1$
		}
		return fitPageButton;
	}

	public JCommandButton getActualSizeButton() {
		if (actualSizeButton == null) {
			actualSizeButton = new JCommandButton(Localizer.AnnotationStrings.getString("ActualSize"), new ToolbarIcon(24, ToolbarIcon.fitActualIcon)); //$NON-NLS-1$
			actualSizeButton.setToolTipText(Localizer.AnnotationStrings.getString("ActualSize"), false); //$NON-NLS-1$
		}
		return actualSizeButton;
	}

	public JCommandButton getZoomButton() {
		if (zoomButton == null) {
			zoomButton = new JCommandButton(Messages.Strings.getString("Zoom"), new ZoomIcon(24, Boolean.TRUE)); //$NON-NLS-1$
			// Makes this a split button: its main area runs the action and a separate area opens a
			// popup.
			zoomButton.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
			zoomButton.setToolTipText(Messages.Strings.getString("Zoom"), false); //$NON-NLS-1$
		}
		return zoomButton;
	}

	public JCommandButton getLayoutButton() {
		if (layoutButton == null) {
			layoutButton = new JCommandButton(LabelBundle.PropertyStrings.getString("Layout"), new SplitViewIcon(24, null)); //$NON-NLS-1$
			// The tooltip key ("PageLayout" in AnnotationStrings) differs from the label key
			// ("Layout" in PropertyStrings).
			layoutButton.setToolTipText(Localizer.AnnotationStrings.getString("PageLayout"), false); //$NON-NLS-1$
			// Popup-only: clicking opens the button's popup and never fires an action directly.
			layoutButton.setCommandButtonKind(JCommandButton.CommandButtonKind.POPUP_ONLY);
		}
		return layoutButton;
	}

	public JCommandButton getRotateLeftButton() {
		if (rotateLeftButton == null) {
			rotateLeftButton = new MouseAwareCommandButton(Localizer.AnnotationStrings.getString("Left"), new RotateIcon(24, true), mouseListener); //$NON-NLS-1$
			// Uses the one-argument setToolTipText and joins two lookups. If "RotateView" resolves
			// to R and "Counterclockwise" to C, the tooltip reads "R - C". The right-rotate button
			// does the same with "Clockwise".
			rotateLeftButton.setToolTipText(Localizer.AnnotationStrings.getString("RotateView") + " - " + LabelBundle.PropertyStrings.getString("Counterclockwise")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return rotateLeftButton;
	}

	public JCommandButton getRotateRightButton() {
		if (rotateRightButton == null) {
			// Passing false to RotateIcon gives the clockwise variant, matching the "Clockwise"
			// tooltip suffix; getRotateLeftButton passes true.
			rotateRightButton = new MouseAwareCommandButton(Localizer.AnnotationStrings.getString("Right"), new RotateIcon(24, false), mouseListener); //$NON-NLS-1$
			rotateRightButton.setToolTipText(Localizer.AnnotationStrings.getString("RotateView") + " - " + LabelBundle.PropertyStrings.getString("Clockwise")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return rotateRightButton;
	}

	/**
	 * All six navigation buttons sit at MEDIUM priority, so the band's layout changes only through
	 * the resize policies below.
	 */
	private JRibbonBand createNavigateBand() {
		if (navigateBand == null) {
			// The band icon and all navigation button icons pass 24 through
			// CursorIcons.scaleByDpi, so they follow the display scaling, while icons in the other
			// bands use fixed sizes.
			navigateBand = new JRibbonBand(LabelBundle.PropertyStrings.getString("Navigate"), new SearchArrowIcon(CursorIcons.scaleByDpi(24))); //$NON-NLS-1$
			// The add order sets the on-screen order: previous page, first page, previous view,
			// then next page, last page, next view.
			navigateBand.addCommandButton(getPreviousPageButton(), RibbonElementPriority.MEDIUM);
			navigateBand.addCommandButton(getFirstPageButton(), RibbonElementPriority.MEDIUM);
			navigateBand.addCommandButton(getPreviousViewButton(), RibbonElementPriority.MEDIUM);
			navigateBand.addCommandButton(getNextPageButton(), RibbonElementPriority.MEDIUM);
			navigateBand.addCommandButton(getLastPageButton(), RibbonElementPriority.MEDIUM);
			navigateBand.addCommandButton(getNextViewButton(), RibbonElementPriority.MEDIUM);

			// Mid2Mid, Mid2Low, Mid2Low again, then the icon collapse.
			List<RibbonBandResizePolicy> resizePolicies = new ArrayList<RibbonBandResizePolicy>();
			resizePolicies.add(new CoreRibbonResizePolicies.Mid2Mid(navigateBand.getControlPanel()));
			resizePolicies.add(new CoreRibbonResizePolicies.Mid2Low(navigateBand.getControlPanel()));
			resizePolicies.add(new CoreRibbonResizePolicies.Mid2Low(navigateBand.getControlPanel()));
			resizePolicies.add(new IconRibbonBandResizePolicy(navigateBand.getControlPanel()));
			navigateBand.setResizePolicies(resizePolicies);
		}
		return navigateBand;
	}

	public JCommandButton getFirstPageButton() {
		if (firstPageButton == null) {
			// The FIRST and LAST constants select the variant of the shared FirstLastIcon, and
			// getLastPageButton mirrors this construction.
			firstPageButton = new MouseAwareCommandButton(Localizer.AnnotationStrings.getString("FirstPage"), new FirstLastIcon(CursorIcons.scaleByDpi(24), FirstLastIcon.FIRST), mouseListener); //$NON-NLS-1$
			firstPageButton.setToolTipText(Localizer.AnnotationStrings.getString("FirstPage"), false); //$NON-NLS-1$
		}
		return firstPageButton;
	}

	public JCommandButton getPreviousPageButton() {
		if (previousPageButton == null) {
			// The same NavigationArrowIcon class serves both page buttons, with PREVIOUS here and
			// NEXT in getNextPageButton.
			previousPageButton = new MouseAwareCommandButton(Localizer.AnnotationStrings.getString("PreviousPage"), new NavigationArrowIcon(CursorIcons.scaleByDpi(24), NavigationArrowIcon.PREVIOUS), //$NON-NLS-1$
					mouseListener);
			previousPageButton.setToolTipText(Localizer.AnnotationStrings.getString("PreviousPage"), false); //$NON-NLS-1$
		}
		return previousPageButton;
	}

	public JCommandButton getNextPageButton() {
		if (nextPageButton == null) {
			nextPageButton = new MouseAwareCommandButton(Localizer.AnnotationStrings.getString("NextPage"), new NavigationArrowIcon(CursorIcons.scaleByDpi(24), NavigationArrowIcon.NEXT), //$NON-NLS-1$
					mouseListener);
			nextPageButton.setToolTipText(Localizer.AnnotationStrings.getString("NextPage"), false); //$NON-NLS-1$
		}
		return nextPageButton;
	}

	public JCommandButton getLastPageButton() {
		if (lastPageButton == null) {
			lastPageButton = new MouseAwareCommandButton(Localizer.AnnotationStrings.getString("LastPage"), new FirstLastIcon(CursorIcons.scaleByDpi(24), FirstLastIcon.LAST), mouseListener); //$NON-NLS-1$
			lastPageButton.setToolTipText(Localizer.AnnotationStrings.getString("LastPage"), false); //$NON-NLS-1$
		}
		return lastPageButton;
	}

	public JCommandButton getPreviousViewButton() {
		if (previousViewButton == null) {
			// The previous-view and next-view buttons use search-style icons at the DPI-scaled
			// size, and their tooltips repeat their labels.
			previousViewButton = new MouseAwareCommandButton(Localizer.AnnotationStrings.getString("PreviousView"), //$NON-NLS-1$
                new SearchIcon(CursorIcons.scaleByDpi(24)), mouseListener);
			previousViewButton.setToolTipText(Localizer.AnnotationStrings.getString("PreviousView"), false); //$NON-NLS-1$
		}
		return previousViewButton;
	}

	public JCommandButton getNextViewButton() {
		if (nextViewButton == null) {
			nextViewButton = new MouseAwareCommandButton(Localizer.AnnotationStrings.getString("NextView"), //$NON-NLS-1$
                new SearchArrowIcon(CursorIcons.scaleByDpi(24)), mouseListener);
			nextViewButton.setToolTipText(Localizer.AnnotationStrings.getString("NextView"), false); //$NON-NLS-1$
		}
		return nextViewButton;
	}
	
	/**
	 * Public, unlike the other band builders, but it still returns the cached band on later calls.
	 * With tiling unavailable the band has three buttons: panels at TOP, and cascade and minimize
	 * at LOW.
	 */
	public JRibbonBand createWindowBand() {
		if (windowBand == null) {
			windowBand = new JRibbonBand(LabelBundle.PropertyStrings.getString("Window"), new DuplicateIcon(24)); //$NON-NLS-1$

			windowBand.addCommandButton(getPanelsButton(), RibbonElementPriority.TOP);
			windowBand.addCommandButton(getCascadeButton(), RibbonElementPriority.LOW);
			// The same tiling check as in buildViewMenuTree, so the Tile entry appears in both
			// places or in neither.
			if (!Platform.isTilingUnavailable())
				windowBand.addCommandButton(getTileButton(), RibbonElementPriority.LOW);
			windowBand.addCommandButton(getMinimizeButton(), RibbonElementPriority.LOW);

			List<RibbonBandResizePolicy> resizePolicies = new ArrayList<RibbonBandResizePolicy>();
			// This list starts with Low2Mid and ends with the icon collapse, with Mid2Mid and
			// Mid2LowLow2Mid in between.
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
			// The cascade button uses a 16-pixel DuplicateIcon, the same icon class as the window
			// band's 24-pixel icon.
			cascadeButton = new MouseAwareCommandButton(LabelBundle.PropertyStrings.getString("Cascade"), new DuplicateIcon(16), mouseListener); //$NON-NLS-1$
			cascadeButton.setToolTipText(LabelBundle.PropertyStrings.getString("Cascade"), false); //$NON-NLS-1$
		}
		return cascadeButton;
	}

	public JCommandButton getTileButton() {
		if (tileButton == null) {
			tileButton = new MouseAwareCommandButton(LabelBundle.PropertyStrings.getString("Tile"), new SplitIcon(16, false), mouseListener); //$NON-NLS-1$
			tileButton.setToolTipText(LabelBundle.PropertyStrings.getString("Tile"), false); //$NON-NLS-1$
			// Popup-only, so clicking Tile opens its popup instead of running an action.
			tileButton.setCommandButtonKind(JCommandButton.CommandButtonKind.POPUP_ONLY);
		}
		return tileButton;
	}

	public JCommandButton getMinimizeButton() {
		if (minimizeButton == null) {
			// Built with a null icon, so only the label is shown; the same platform test picks the
			// label here and the tooltip on the next line.
			minimizeButton = new MouseAwareCommandButton(Platform.hasSingleWindowMinimize() ? LabelBundle.PropertyStrings.getString("Minimize") : LabelBundle.PropertyStrings.getString("MinimizeAllWindows"), null, mouseListener); //$NON-NLS-1$ //$NON-NLS-2$
			minimizeButton.setToolTipText(Platform.hasSingleWindowMinimize() ? LabelBundle.PropertyStrings.getString("Minimize") : LabelBundle.PropertyStrings.getString("MinimizeAllWindows"), false); //$NON-NLS-1$ //$NON-NLS-2$

			// Only the single-window-minimize case becomes popup-only; otherwise the button stays
			// a normal action button with the "MinimizeAllWindows" text.
			if (Platform.hasSingleWindowMinimize()) {
				minimizeButton.setCommandButtonKind(JCommandButton.CommandButtonKind.POPUP_ONLY);
			}
		}
		return minimizeButton;
	}

	public JCommandButton getPanelsButton() {
		if (panelsButton == null) {
			// The only window button built with a 24-pixel icon, matching its TOP priority in the
			// window band.
			panelsButton = new MouseAwareCommandButton(LabelBundle.PropertyStrings.getString("Panels"), new LayoutIcon(24), mouseListener); //$NON-NLS-1$
			// Popup-only like Tile and Layout; no tooltip is set on this button.
			panelsButton.setCommandButtonKind(JCommandButton.CommandButtonKind.POPUP_ONLY);
		}
		return panelsButton;
	}
	

}
