/*
 * Keeps the selection ribbon band in step with what is selected in the followed document view. It
 * wires the tab's buttons to the frame, which tells them apart by action command, and it listens
 * for object, content-block, text and format changes. Each selection event recomputes the band
 * title, enables the align, distribute and resize buttons from the selection's count and kind, and
 * swaps which font control the font band shows. Format events set the three paragraph-alignment
 * toggles from the attribute set, with the controller's notifying flag off while they change.
 * setDocument moves the three listener registrations from one view to another.
 */
package com.solvalio.pdfStudio.gui.ribbon;

import com.solvalio.content.event.ContentSelectionListener;
import com.solvalio.content.model.ContentBlock;
import com.solvalio.content.model.TextContent;
import com.solvalio.editing.LicenseKey;
import com.solvalio.ocr.edit.content.ContentItem;
import com.solvalio.ocr.edit.content.ImageData;
import com.solvalio.ocr.edit.content.PathData;
import com.solvalio.notes.format.LicenseManager;
import com.solvalio.notes.format.FormatController;
import com.solvalio.notes.format.FormatListener;
import com.solvalio.notes.NotesViewer;
import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.dialogs.AccessChecks;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.xfa.SelectionItem;
import com.solvalio.pdf.xfa.SelectionListener;
import com.solvalio.pdf.xfa.fields.FieldSelectionItem;
import com.solvalio.pdf.xfa.text.PageComponent;
import com.solvalio.pdf.xfa.text.TextAttributes;
import com.solvalio.pdf.xfa.text.TextSource;
import com.solvalio.pdf.xfa.text.TypewriterComponent;
import com.solvalio.pdfStudio.gui.DocumentActions;
import com.solvalio.pdfStudio.gui.ViewerHost;

import java.util.List;
import java.util.Vector;

import javax.swing.JToggleButton;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

public class SelectionToolbar extends AbstractTriggerBand implements SelectionListener, ContentSelectionListener, FormatListener {

	/**
	 * Tab that supplies every button and toggle this band wires, enables and relabels; it is taken
	 * from the frame's ribbon model in the constructor.
	 */
	private PropertiesTab buttons;

	/**
	 * Left, center and right alignment toggles, in that order; formatChanged compares each index
	 * with the StyleConstants alignment value (0 left, 1 center, 2 right).
	 */
	private Vector<JToggleButton> alignToggles = new Vector<JToggleButton>();

	/** The document view whose selection this band follows (see setDocument). */
	private NotesViewer followed;

	/**
	 * Listeners are wired before the taskbar buttons are registered. The select-text button is
	 * added only for panels that are not DocumentActions.
	 */
	public SelectionToolbar(ViewerHost panel, QuickAccessToolbar frame) {
		super(panel, frame);

		buttons = frame.getRibbonModel().getSelectionTab();

		initListeners();

		frame.getRibbonModel().addTaskbarButton(buttons.createTask().getTitle(),
				buttons.handButton());
		frame.getRibbonModel().addTaskbarButton(
				buttons.createTask().getTitle(),
				buttons.selectionButton());
		// Runs after initListeners, so this StartSelect command replaces the editobjects command
		// set there; setCommandIcon can change it later.
		buttons.selectionButton().getActionModel().setActionCommand("StartSelect"); //$NON-NLS-1$
		frame.getRibbonModel().addTaskbarButton(
				buttons.createTask().getTitle(),
				buttons.selectionButton());
		if (!(panel instanceof DocumentActions)) {
			frame.getRibbonModel().addTaskbarButton(
					buttons.createTask().getTitle(),
					buttons.selectTextButton());
		}

		// The selection button's popup is the menu built under the name Selection for this frame
		// and the host's ribbon view.
		buttons.selectionButton().setPopupCallback(
				MenuBuilder.createPopupMenu("Selection", super.frame, super.panel.getRibbonView(), true)); //$NON-NLS-1$
	}

	/**
	 * Registers this band as format listener on the frame document's controller and routes the
	 * tool and layout buttons to the frame by command: Align for the six align and two distribute
	 * buttons, Resize for the three size buttons. The three alignment toggles instead call the
	 * controller's align actions directly.
	 */
	private void initListeners() {
		// Register for format change notifications.
		LicenseManager.getController(frame.getDocument()).addFormatListener(this);

		buttons.handButton().addActionListener(frame);
		buttons.handButton().getActionModel().setActionCommand("StopSelect"); //$NON-NLS-1$
		buttons.selectTextButton().addActionListener(frame);
		buttons.selectTextButton().getActionModel().setActionCommand("StartSelect"); //$NON-NLS-1$
		buttons.selectionButton().addActionListener(frame);
		buttons.selectionButton().getActionModel().setActionCommand("editobjects"); //$NON-NLS-1$

		// The order of these adds fixes the index that formatChanged matches against the alignment
		// value.
		alignToggles.add(buttons.firstToggle());
		alignToggles.add(buttons.secondToggle());
		alignToggles.add(buttons.thirdToggle());

		buttons.firstToggle().addActionListener(
				LicenseManager.getController(frame.getDocument())
						.getAlignLeftAction());
		buttons.secondToggle().addActionListener(
				LicenseManager.getController(frame.getDocument())
						.getAlignCenterAction());
		buttons.thirdToggle().addActionListener(
				LicenseManager.getController(frame.getDocument())
						.getAlignRightAction());

		//
		// Align buttons
		//
		buttons.alignLeftButton().addActionListener(frame);
		buttons.alignLeftButton().getActionModel().setActionCommand("Align"); //$NON-NLS-1$

		buttons.alignCenterButton().addActionListener(frame);
		buttons.alignCenterButton().getActionModel().setActionCommand("Align"); //$NON-NLS-1$

		buttons.alignRightButton().addActionListener(frame);
		buttons.alignRightButton().getActionModel().setActionCommand("Align"); //$NON-NLS-1$

		buttons.alignTopButton().addActionListener(frame);
		buttons.alignTopButton().getActionModel().setActionCommand("Align"); //$NON-NLS-1$

		buttons.alignMiddleButton().addActionListener(frame);
		buttons.alignMiddleButton().getActionModel().setActionCommand("Align"); //$NON-NLS-1$

		buttons.alignBottomButton().addActionListener(frame);
		buttons.alignBottomButton().getActionModel().setActionCommand("Align"); //$NON-NLS-1$

		buttons.distributeHorizontallyButton().addActionListener(frame);
		buttons.distributeHorizontallyButton().getActionModel()
				.setActionCommand("Align"); //$NON-NLS-1$

		buttons.distributeVerticallyButton().addActionListener(frame);
		buttons.distributeVerticallyButton().getActionModel()
				.setActionCommand("Align"); //$NON-NLS-1$

		buttons.alignBothButton().addActionListener(frame);
		buttons.alignBothButton().getActionModel().setActionCommand("Resize"); //$NON-NLS-1$

		buttons.alignWidthButton().addActionListener(frame);
		buttons.alignWidthButton().getActionModel().setActionCommand("Resize"); //$NON-NLS-1$

		buttons.alignHeightButton().addActionListener(frame);
		buttons.alignHeightButton().getActionModel().setActionCommand("Resize"); //$NON-NLS-1$
	}

	/**
	 * Picks the title by priority: selected page items first, then text selections, then a plain
	 * Objects label. One item shows its type name with (1). With several items, mixing field and
	 * non-field items gives Objects (n); items that all share one type name give that name and the
	 * count, for example three alike show as name (3); otherwise the title is Fields (n) or
	 * Comments (n).
	 */
	private void updateTitle() {
		Vector<SelectionItem> v = frame.getDocument().getSelectionModel().getSelectedItems();
		if (v.size() == 1) {
			panel.getRibbonView().getSelectionBand().setTitle(((PageComponent)v.get(0).getComponent()).getTypeName() + " (1)"); //$NON-NLS-1$
		} else if (v.size() > 1) {

			// Two selected items where the first one is being edited are
			// shown as a single replace text edit.
			if (v.size() == 2 && ((PageComponent)v.get(0).getComponent()).isEditing()) {
				panel.getRibbonView().getSelectionBand().setTitle(Messages.getString("ReplaceText") + " (1)"); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}

			// check to see the selection are all of the same type of annotation,
			// field, or other

			boolean isField = v.get(0) instanceof FieldSelectionItem;

			// type stays the first item's name only while every later name matches it under
			// ColorUtil.isEqual. Once it is null it stays null, but the field check still runs for
			// the remaining items.
			String type = ((PageComponent)v.get(0).getComponent()).getTypeName();
			for (int i = 1; i < v.size(); ++i) {
				if ((v.get(i) instanceof FieldSelectionItem) != isField) {
					panel.getRibbonView().getSelectionBand().setTitle(Messages.getString("Objects") + " (" + v.size() + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					return;
				}
				if (type != null && !ColorUtil.isEqual(type, ((PageComponent)v.get(i).getComponent()).getTypeName())) {
					type = null;
				}
			}

			if (type != null) {
				panel.getRibbonView().getSelectionBand().setTitle(type + " (" + v.size() + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			} else if (isField) {
				panel.getRibbonView().getSelectionBand().setTitle(Messages.getString("Fields") + " (" + v.size() + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			} else {
				panel.getRibbonView().getSelectionBand().setTitle(Localizer.AnnotationStrings.getString("Comments") + " (" + v.size() + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			}

		} else if (LicenseKey.getInstance(frame.getDocument()).getTextSelections().size() > 0) {
			// No page items are selected, so the title counts text selections; for example, two
			// selected runs give Text (2).
			panel.getRibbonView().getSelectionBand().setTitle(Localizer.AnnotationStrings.getString("Text") + " (" +  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					LicenseKey.getInstance(frame.getDocument()).getTextSelections().size() + ")"); //$NON-NLS-1$
		} else {
			panel.getRibbonView().getSelectionBand().setTitle(Messages.getString("Objects")); //$NON-NLS-1$
		}
	}
	
	/**
	 * Align buttons need two or more selected content blocks and distribute buttons three or more.
	 * For example, two blocks enable the six align buttons but leave both distribute buttons off.
	 * The resize buttons follow the loop below, which stops at the first ImageData or PathData it
	 * finds among the blocks' page objects.
	 */
	private void updateEnabledState() {
		//focus on number of selected objects
		Vector<ContentBlock> objects = LicenseKey.getInstance(frame.getDocument()).getSelectedBlocks();
		int objectSize = objects.size();
		//need to find if any image or shape objects
		boolean imageOrShapeSelected = false;
		for (int i = 0; i < objects.size() -1 && !imageOrShapeSelected; i++) {
			List<ContentItem> contentObjects = objects.get(i).getPageObjects();
			for (ContentItem contentObject : contentObjects) {
				if (contentObject instanceof ImageData || contentObject instanceof PathData) {
					imageOrShapeSelected = true;
					break;
				}
			}
		}
		
		// aligning needs 2 or more selected objects, distributing needs 3 or more
		buttons.alignLeftButton().setEnabled(objectSize > 1);
		buttons.alignCenterButton().setEnabled(objectSize > 1);
		buttons.alignRightButton().setEnabled(objectSize > 1);
		buttons.alignTopButton().setEnabled(objectSize > 1);
		buttons.alignMiddleButton().setEnabled(objectSize > 1);
		buttons.alignBottomButton().setEnabled(objectSize > 1);
		buttons.distributeHorizontallyButton().setEnabled(objectSize > 2);
		buttons.distributeVerticallyButton().setEnabled(objectSize > 2);
		
		// resizing is enabled only if an image or shape was found
		buttons.alignWidthButton().setEnabled(imageOrShapeSelected);
		buttons.alignHeightButton().setEnabled(imageOrShapeSelected);
		buttons.alignBothButton().setEnabled(imageOrShapeSelected);
	}

	/**
	 * Content-block selection changed: the title and button states are refreshed, then the general
	 * font control is shown and enabled, because no typewriter item is reported.
	 */
	@Override
	public void objectSelectionChanged() {

		updateTitle();
		updateEnabledState();
		updateFlowComponents(true, false, false);
	}

	@Override
	public void textSelectionChanged() {

		updateTitle();

		// When the last text selection goes away, the alignment group is cleared inside a
		// setAdjusting bracket and all three toggles are disabled. The button states are
		// recomputed in either case.
		if (LicenseKey.getInstance(frame.getDocument()).getTextSelections().size() == 0) {
			buttons.getAlignmentGroup().setAdjusting(true);
			buttons.getAlignmentGroup().clearSelection();
			buttons.getAlignmentGroup().setAdjusting(false);
			buttons.firstToggle().setEnabled(false);
			buttons.secondToggle().setEnabled(false);
			buttons.thirdToggle().setEnabled(false);
		} 
		updateEnabledState();
	}

	/**
	 * With more than one selected item and a non-null argument, the work passes to
	 * selectionItemChanged. Otherwise the alignment toggles are cleared and every toggle and
	 * layout button is disabled. selectionItemChanged passes null here, so the two methods cannot
	 * keep calling each other.
	 */
	@Override
	public void selectionChanged(Vector<SelectionItem> objects) {

		updateTitle();

		if (frame.getDocument().getSelectionModel().getSelectedItems().size() > 1
				&& objects != null) {
			selectionItemChanged(null);
		} else {
			buttons.getAlignmentGroup().setAdjusting(true);
			buttons.getAlignmentGroup().clearSelection();
			buttons.getAlignmentGroup().setAdjusting(false);
			buttons.firstToggle().setEnabled(false);
			buttons.secondToggle().setEnabled(false);
			buttons.thirdToggle().setEnabled(false);

			buttons.alignLeftButton().setEnabled(false);
			buttons.alignCenterButton().setEnabled(false);
			buttons.alignRightButton().setEnabled(false);
			buttons.alignTopButton().setEnabled(false);
			buttons.alignMiddleButton().setEnabled(false);
			buttons.alignBottomButton().setEnabled(false);
			buttons.distributeHorizontallyButton().setEnabled(false);
			buttons.distributeVerticallyButton().setEnabled(false);
			buttons.alignWidthButton().setEnabled(false);
			buttons.alignHeightButton().setEnabled(false);
			buttons.alignBothButton().setEnabled(false);
		}
	}

	/**
	 * The loop stops at the first item that is not a TypewriterComponent or that fails
	 * AccessChecks.canModify. allType stays true only if every item is a typewriter component;
	 * hasType records that one was seen before the stop. A non-editable result disables everything
	 * through selectionChanged(null). Otherwise align and resize buttons need two items and
	 * distribute buttons three; for example, two items enable nine buttons and leave both
	 * distribute buttons off.
	 */
	@Override
	public void selectionItemChanged(SelectionItem edit) {

		updateTitle();

		Vector<SelectionItem> objects = frame.getDocument().getSelectionModel().getSelectedItems();

		// For an empty selection only the title is refreshed, and button and font states stay as
		// they were.
		if (objects.size() > 0) {
			boolean editable = true;
			boolean hasType = false;
			boolean allType = true;
			for (int i = 0; i < objects.size(); ++i) {
				PageComponent t = ((PageComponent)objects
						.get(i).getComponent());
				if (!(t instanceof TypewriterComponent)) {
					allType = false;
					break;
				} else {
					hasType = true;
				}
				if (!AccessChecks.canModify(t, frame.getDocument().getSecurity())) {
					editable = false;
					break;
				}
			}

			if (!editable) {
				selectionChanged(null);
			} else {
				buttons.alignLeftButton().setEnabled(objects.size() > 1);
				buttons.alignCenterButton().setEnabled(objects.size() > 1);
				buttons.alignRightButton().setEnabled(objects.size() > 1);
				buttons.alignTopButton().setEnabled(objects.size() > 1);
				buttons.alignMiddleButton().setEnabled(objects.size() > 1);
				buttons.alignBottomButton().setEnabled(objects.size() > 1);
				buttons.alignWidthButton().setEnabled(objects.size() > 1);
				buttons.alignHeightButton().setEnabled(objects.size() > 1);
				buttons.alignBothButton().setEnabled(objects.size() > 1);
				buttons.distributeHorizontallyButton().setEnabled(
						objects.size() > 2);
				buttons.distributeVerticallyButton().setEnabled(
						objects.size() > 2);
			}

			updateFlowComponents(editable, hasType, allType);
		}
	}

	/**
	 * Rebuilds the font band. Either the typewriter font control or the general font control goes
	 * first, followed by the size control, the color control and the tab's font controls panel.
	 * onlyType picks the typewriter control, enabled by enabled; otherwise the general control is
	 * enabled only when enabled is set and containsType is not. The control left out is disabled.
	 */
	public void updateFlowComponents(boolean enabled, boolean containsType,
			boolean onlyType) {

		FormatController lm = LicenseManager.getController(frame.getDocument());
		// The controller's notifying flag is off while the font controls are swapped and enabled.
		// Its earlier value is restored before the size and color controls are added.
		boolean silent = lm.isNotifying();
		lm.setNotifying(false);

		buttons.fontBand().removeAllFlowComponents();
		if (onlyType) {
			buttons.fontBand().addFlowComponent(
					frame.getDocument().wnd().getTypewriterFontControl());
			frame.getDocument().wnd().getTypewriterFontControl().setEnabled(enabled);
			frame.getDocument().wnd().getFontControl().setEnabled(false);
		} else {
			buttons.fontBand().addFlowComponent(
					frame.getDocument().wnd().getFontControl());
			frame.getDocument().wnd().getFontControl().setEnabled(enabled && !containsType);
			frame.getDocument().wnd().getTypewriterFontControl().setEnabled(false);
		}

		lm.setNotifying(silent);
		buttons.fontBand().addFlowComponent(
				frame.getDocument().wnd().getFontSizeControl());
		buttons.fontBand().addFlowComponent(
				frame.getDocument().wnd().getFontColorControl());
		buttons.fontBand().addFlowComponent(buttons.fontControlsPanel());
	}

	/**
	 * Text content enables the toggles only when AccessChecks.canEditText allows it; other sources
	 * enable them only when the codes lack IncludesTypewriters. Notifying is off for the whole
	 * update and is set back to true at the end.
	 */
	@Override
	public void formatChanged(List<Object> codes, AttributeSet attr, final TextSource info, boolean endEdit) {

		LicenseManager.getController(frame.getDocument()).setNotifying(false);

		boolean active = info instanceof TextContent && AccessChecks.canEditText(frame.getDocument().getSecurity(), null) ||
				!(info instanceof TextContent) && !codes.contains("IncludesTypewriters"); //$NON-NLS-1$

		for (JToggleButton button : alignToggles) {
			button.setEnabled(active);
		}

		// Mixed values or typewriters clear the group. Otherwise only the toggle whose index
		// equals the alignment is selected: a centered paragraph (1) selects the second toggle,
		// and justified (3) leaves all three unselected.
		if (codes.contains(TextAttributes.MIXED_VALUES) || codes.contains("IncludesTypewriters")) { //$NON-NLS-1$
			// clear the alignment toggles
			buttons.getAlignmentGroup().setAdjusting(true);
			buttons.getAlignmentGroup().clearSelection();
			buttons.getAlignmentGroup().setAdjusting(false);
		} else {
			for (int x = 0; x < alignToggles.size(); ++x) {
				alignToggles.get(x).setSelected(x == StyleConstants.getAlignment(attr));
			}
		}

		LicenseManager.getController(frame.getDocument()).setNotifying(true);

	}

	/**
	 * Follows the selection and text format of the given document view; null stops following the
	 * one followed before.
	 */
	public void setDocument(NotesViewer document) {
		// Unregisters from the previous view's selection model, content selection and format
		// controller before switching, so that view's events stop reaching this band.
		if (followed != null) {
			followed.getSelectionModel().removeSelectionListener(this);
			LicenseKey.getInstance(followed).removeContentSelectionListener(this);
			LicenseManager.getController(followed).removeFormatListener(this);
		}
		followed = document;
		if (document != null) {
			document.getSelectionModel().addSelectionListener(this);
			LicenseKey.getInstance(document).addContentSelectionListener(this);
			LicenseManager.getController(document).addFormatListener(this);
		}
	}

	/**
	 * Points the selection button at a new command and shows that command's icon from
	 * MenuBuilder.icons at size 24; the command must have an entry in that map.
	 */
	public void setCommandIcon(String command) {
		buttons.selectionButton().getActionModel().setActionCommand(command);
		buttons.selectionButton().setIcon(MenuBuilder.icons
				.get(command).copyWithSize(24));
	}
	

}
