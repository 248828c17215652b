/*
 * Drives the right-click menu for annotations in the notes bean. It lazily builds the
 * AnnotationContextMenu, gives each item a command string, and registers itself as the action
 * listener of those items and as a popup listener of the menu. Each time the menu is about to
 * show, it reads the annotation manager's current selection and derives flags such as edit rights,
 * copyability, form fields and stamps. These flags set the visibility, enabled state and labels of
 * the items. When an item is chosen, actionPerformed dispatches on the command, mostly to the
 * NotesAnnotationManager. The group, checkmark and sound items keep their state in their label
 * text, which the visibility pass writes and the action pass reads back.
 */
package com.solvalio.pdfNotes.contextmenus.annotation;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.AnnotationComponent;
import com.solvalio.pdf.annotations.model.NotelessAnnotation;
import com.solvalio.pdf.annotation.MarkupAnnotation;
import com.solvalio.pdf.annotations.model.StateAnnotation;
import com.solvalio.pdf.annotation.FileAttachmentAnnotation;
import com.solvalio.pdf.annotations.model.BaseAnnotation;
import com.solvalio.pdf.annotation.WidgetAnnotation;
import com.solvalio.pdf.annotations.model.PolyAnnotation;
import com.solvalio.pdf.annotations.model.TextMarkupAnnotation;
import com.solvalio.pdf.annotation.StampAnnotation;
import com.solvalio.pdf.annotations.model.FlattenRestrictedAnnotation;
import com.solvalio.pdf.annotations.components.AnnotationManagerBase;
import com.solvalio.pdf.annotations.components.FormFieldComponent;
import com.solvalio.pdf.forms.FormField2;
import com.solvalio.pdf.annotations.components.RadioButtonComponent;
import com.solvalio.notes.components.SoundComponent;
import com.solvalio.pdf.annotations.components.BaseAnnotationComponent;
import com.solvalio.notes.components.FileAttachmentComponent;
import com.solvalio.pdf.annotations.components.NoReviewComponent;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.support.PdfMessages;
import com.solvalio.pdf.dialogs.PermissionUtil;
import com.solvalio.pdf.ui.comments.CommentTree;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfNotes.contextmenus.AnnotationContextMenu;
import com.solvalio.pdfNotes.resources.NotesMessages;
import com.solvalio.pdfNotes.editing.NotesAnnotationManager;
import com.solvalio.pdfNotes.editing.DialogPropertiesComponent;
import com.solvalio.notes.components.PolyComponent;
import com.solvalio.pdfNotes.editing.GroupPropertiesComponent;
import com.solvalio.notes.components.AnnotationPropertiesDialog;
import com.solvalio.notes.components.LinkComponent;
import com.solvalio.pdfNotes.settings.AnnotationTools;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * This class will handle the context menu on an annotation
 * It will add annotation-specific actions to the context menu.
 * 
 */
public class AnnotationPopupHandler implements ActionListener, PopupMenuListener {
	/**
	 * The instance of the pdf notes bean that this popup handler is responsible for.
	 */
	protected PDFNotesBean pdfNotesBean;
	/**
	 * The instance of the context menu that we are handling
	 */
	private AnnotationContextMenu contextMenu;
	
	/**
	 * Action command strings given to the menu items. actionPerformed matches them with ==, so
	 * each item's command must be set from these same constants, or from the same "Align" and
	 * "Resize" literals, for its branch to be reached.
	 */
	private static final String PROPERTIES_COMMAND = "Props"; //$NON-NLS-1$
	private static final String GROUP_COMMAND = "Group"; //$NON-NLS-1$
	private static final String OPEN_NOTE_COMMAND = "OpenNote"; //$NON-NLS-1$
	private static final String COPY_COMMAND = "Copy"; //$NON-NLS-1$
	private static final String PASTE_COMMAND = "Paste"; //$NON-NLS-1$
	private static final String CUT_COMMAND = "Cut"; //$NON-NLS-1$
	private static final String DELETE_COMMAND = "Delete"; //$NON-NLS-1$
	private static final String FLATTEN_COMMAND = "Flatten"; //$NON-NLS-1$
	private static final String RESET_COMMAND = "Reset"; //$NON-NLS-1$
	private static final String LINK_EDIT_COMMAND = "LinkEdit"; //$NON-NLS-1$
	private static final String OPEN_ATTACHMENT_COMMAND = "OpenAttachment"; //$NON-NLS-1$
	private static final String SAVE_ATTACHMENT_COMMAND = "SaveAttachemnt"; //$NON-NLS-1$
	private static final String SOUND_COMMAND = "Sound"; //$NON-NLS-1$
	private static final String CREATE_PERIMETER_COMMAND = "CreatePerimeter"; //$NON-NLS-1$
	private static final String CONVERT_TO_PERIMETER_COMMAND = "ConvertToPerimeter"; //$NON-NLS-1$
	private static final String COPY_TEXT_COMMAND = "CopyText"; //$NON-NLS-1$
	private static final String MOVE_TO_FRONT_COMMAND = "MoveToFront"; //$NON-NLS-1$
	private static final String MOVE_TO_BACK_COMMAND = "MoveToBack"; //$NON-NLS-1$
	private static final String REVIEW_COMMAND = "Review"; //$NON-NLS-1$
	private static final String MARKED_COMMAND = "Marked"; //$NON-NLS-1$
	private static final String UNMARKED_COMMAND = "Unmarked"; //$NON-NLS-1$
	/**
	 * Fallback value of mapLabelToValue, and the review state of an annotation that has no review
	 * history.
	 */
	private static final String NONE_VALUE = "None"; //$NON-NLS-1$
	
	/**
	 * Localized review labels shown in the menu. Each position matches the stored value at the
	 * same index of REVIEW_STATUS_VALUES, so both arrays must keep the same length and order.
	 */
	private static final String[] REVIEW_STATUS_LABELS = { PdfMessages.bundle.getString(NONE_VALUE), PdfMessages.bundle.getString("Accepted"), //$NON-NLS-1$
		PdfMessages.bundle.getString("Rejected"), PdfMessages.bundle.getString("Cancelled"), PdfMessages.bundle.getString("Completed") }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	/**
	 * Stored review states. For example, the label at index 2 maps to "Rejected", which is sent to
	 * setAnnotationState and compared against getReviewState.
	 */
	private static final String[] REVIEW_STATUS_VALUES = { NONE_VALUE, "Accepted", "Rejected", //$NON-NLS-1$ //$NON-NLS-2$
		"Cancelled", "Completed" }; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Position in the alignment menu of the first of two items that stay disabled unless more than
	 * two annotations are selected; updateAlignmentMenu touches positions 7 and 8.
	 */
	private static final int MOVE_MENU_INDEX = 7;

	/**
	 * updateAlignmentMenu never hides positions 10 and 11 of the alignment menu, so they stay
	 * visible even when only one annotation is selected.
	 */
	private static final int ALIGN_SEPARATOR_INDEX = 10;
	
	/**
	 * getContextMenu gives alignment-menu positions from 13 on the "Resize" command and all
	 * earlier items the "Align" command.
	 */
	public static final int RESIZE_ITEM_START_INDEX = ALIGN_SEPARATOR_INDEX + 3;
	
	/**
	 * Localized align labels. actionPerformed matches the source item's name, not its text,
	 * against these, so the menu item names must equal these strings.
	 */
	private static final String[] ALIGN_LABELS = {
		NotesMessages.bundle.getString("Top"), //$NON-NLS-1$
		NotesMessages.bundle.getString("Bottom"), //$NON-NLS-1$
		PdfMessages.bundle.getString("Left"), //$NON-NLS-1$
		PdfMessages.bundle.getString("Right"), //$NON-NLS-1$
		NotesMessages.bundle.getString("Middle"), //$NON-NLS-1$
		NotesMessages.bundle.getString("Center"), //$NON-NLS-1$
		NotesMessages.bundle.getString("Distribute") + " - " + NotesMessages.bundle.getString("Horizontally"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		NotesMessages.bundle.getString("Distribute") + " - " + NotesMessages.bundle.getString("Vertically"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		PdfMessages.bundle.getString("CenterInPage") + " - " + NotesMessages.bundle.getString("Horizontally"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		PdfMessages.bundle.getString("CenterInPage") + " - " + NotesMessages.bundle.getString("Vertically") };	 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/**
	 * Commands paired by index with ALIGN_LABELS. For example, the item named with the localized
	 * "Middle" label maps to "Horizontally", and "Center" maps to "Vertically".
	 */
	private static final String[] ALIGN_COMMANDS = {
		"Top", "Bottom", "Left", "Right", "Horizontally", "Vertically",	//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		"DistributeHorizontally", "DistributeVertically", "CenterHorizontally", "CenterVertically" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	/**
	 * Resize labels, paired by index with RESIZE_COMMANDS and resolved by item name the same way
	 * as the align pair.
	 */
	private static final String[] RESIZE_LABELS = { NotesMessages.bundle.getString("AlignHeight"), NotesMessages.bundle.getString("AlignWidth"), NotesMessages.bundle.getString("AlignBoth") };	 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	private static final String[] RESIZE_COMMANDS = { "Height", "Width", "Both" };	 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	/**
	 * The group and ungroup labels double as state. updateGroupItem writes one of them to the
	 * group item, and the GROUP branch of actionPerformed compares the text to GROUP_LABEL to
	 * choose between grouping and ungrouping.
	 */
	private static final String GROUP_LABEL = PdfMessages.bundle.getString("Group"); //$NON-NLS-1$
	private static final String UNGROUP_LABEL = NotesMessages.bundle.getString("UnGroup"); //$NON-NLS-1$
	/**
	 * The checkmark item's text picks the state sent for MARKED: MARK_CHECKMARK_LABEL sends
	 * "Marked", and any other text sends "Unmarked".
	 */
	private static final String REMOVE_CHECKMARK_LABEL = NotesMessages.bundle.getString("RemoveCheckmark"); //$NON-NLS-1$
	private static final String MARK_CHECKMARK_LABEL = NotesMessages.bundle.getString("MarkwithCheckmark"); //$NON-NLS-1$
	/**
	 * Sound labels that updateSoundItem writes from the player state and that the SOUND branch
	 * reads back to decide between play and stop.
	 */
	private static final String STOP_SOUND_LABEL = NotesMessages.bundle.getString("StopSound"); //$NON-NLS-1$
	private static final String PLAY_SOUND_LABEL = PdfMessages.bundle.getString("PlaySound"); //$NON-NLS-1$

	/**
	 * The location of the context menu relative to the invoking annotation component, taken when the menu
	 * was last hidden. The note popup is opened at this location.
	 */
	private Point lastPopupLocation;
	
	/**
	 * Constructor
	 * 
	 * @param pdfNotesBean The instance of the pdf notes bean associated with this handler.
	 */
	public AnnotationPopupHandler(PDFNotesBean pdfNotesBean) {
		this.pdfNotesBean = pdfNotesBean;
	}
	
	/**
	 * This will return the instance of the context menu that we are handling.
	 * 
	 * @return The instance of the context menu that we are handling.
	 */
	public AnnotationContextMenu getContextMenu() {
		// The menu is built on the first call only; later calls reuse it and only repeat the
		// listener check below.
		if (contextMenu == null) {
			contextMenu = new AnnotationContextMenu();
			contextMenu.getShowNoteMenuItem().setActionCommand(OPEN_NOTE_COMMAND);
			contextMenu.getShowNoteMenuItem().addActionListener(this);
			contextMenu.getCheckmarkMenuItem().setActionCommand(MARKED_COMMAND);
			contextMenu.getCheckmarkMenuItem().addActionListener(this);
			// Every review item shares REVIEW_COMMAND; the REVIEW branch tells them apart by the
			// item's text.
			for (int i = 0; i < contextMenu.getReviewMenu().getItemCount(); i++) {
				JMenuItem jmi = contextMenu.getReviewMenu().getItem(i);
				jmi.addActionListener(this);
				jmi.setActionCommand(REVIEW_COMMAND);
			}
			contextMenu.getGroupMenuItem().setActionCommand(GROUP_COMMAND);
			contextMenu.getGroupMenuItem().addActionListener(this);
			contextMenu.getCopyMenuItem().setActionCommand(COPY_COMMAND);
			contextMenu.getCopyMenuItem().addActionListener(this);
			contextMenu.getPasteMenuItem().setActionCommand(PASTE_COMMAND);
			contextMenu.getPasteMenuItem().addActionListener(this);
			contextMenu.getCutMenuItem().setActionCommand(CUT_COMMAND);
			contextMenu.getCutMenuItem().addActionListener(this);
			contextMenu.getDeleteMenuItem().setActionCommand(DELETE_COMMAND);
			contextMenu.getDeleteMenuItem().addActionListener(this);
			contextMenu.getFlattenMenuItem().setActionCommand(FLATTEN_COMMAND);
			contextMenu.getFlattenMenuItem().addActionListener(this);
			contextMenu.getResetMenuItem().setActionCommand(RESET_COMMAND);
			contextMenu.getResetMenuItem().addActionListener(this);
			// Items and separators share the index space, and JMenu.getItem returns null for
			// entries that are not JMenuItems, hence the null check. RESIZE_ITEM_START_INDEX
			// counts separators too.
			for (int i = 0; i < contextMenu.getAlignmentMenu().getItemCount(); i++) {
				JMenuItem jmi = contextMenu.getAlignmentMenu().getItem(i);
				if (jmi != null) {
					jmi.addActionListener(this);
					
					if (i >= RESIZE_ITEM_START_INDEX) {
						jmi.setActionCommand("Resize"); //$NON-NLS-1$				
					} else {
						jmi.setActionCommand("Align"); //$NON-NLS-1$
					}							
				}
			}
			contextMenu.getPropertiesMenuItem().setActionCommand(PROPERTIES_COMMAND);
			contextMenu.getPropertiesMenuItem().addActionListener(this);
			contextMenu.getOpenAttachmentMenuItem().setActionCommand(OPEN_ATTACHMENT_COMMAND);
			contextMenu.getOpenAttachmentMenuItem().addActionListener(this);
			contextMenu.getSaveAttachmentMenuItem().setActionCommand(SAVE_ATTACHMENT_COMMAND);
			contextMenu.getSaveAttachmentMenuItem().addActionListener(this);
			
			contextMenu.getSoundMenuItem().setActionCommand(SOUND_COMMAND);
			contextMenu.getSoundMenuItem().addActionListener(this);
			
			contextMenu.getCreatePerimeterMenuItem().setActionCommand(CREATE_PERIMETER_COMMAND);
			contextMenu.getCreatePerimeterMenuItem().addActionListener(this);

			contextMenu.getConvertToPerimeterMenuItem().setActionCommand(CONVERT_TO_PERIMETER_COMMAND);
			contextMenu.getConvertToPerimeterMenuItem().addActionListener(this);
			
			contextMenu.getCopyTextMenuItem().setActionCommand(COPY_TEXT_COMMAND);
			contextMenu.getCopyTextMenuItem().addActionListener(this);
			

			contextMenu.getMoveToBackMenuItem().setActionCommand(MOVE_TO_BACK_COMMAND);
			contextMenu.getMoveToBackMenuItem().addActionListener(this);
			contextMenu.getMoveToFrontMenuItem().setActionCommand(MOVE_TO_FRONT_COMMAND);
			contextMenu.getMoveToFrontMenuItem().addActionListener(this);
		}
		
		// Make sure this listener is the last one registered on the popup menu.
		PopupMenuListener[] pmals = contextMenu.getPopupMenu().getPopupMenuListeners();
		// The handler is moved by removing and re-adding it. This check runs on every call, so a
		// listener that other code added after the menu was built does not stay after it in the
		// array.
		if (pmals != null && pmals.length > 0 && pmals[pmals.length - 1] != this) {
			contextMenu.getPopupMenu().removePopupMenuListener(this);
			contextMenu.getPopupMenu().addPopupMenuListener(this);
		}
		
		return contextMenu; 
	}
	
	@Override
	public void actionPerformed(ActionEvent ae) {
		// The selection is read once here. Every branch that uses it reads element 0, so they rely
		// on the selection being non-empty when an item fires.
		Vector<BaseAnnotationComponent> selectedAnnotations = pdfNotesBean.getAnnotationManager().getSelectedComponents();
		
		// One selected annotation, or two when the first has a linked component, opens that
		// annotation's own dialog; the first component must implement DialogPropertiesComponent
		// for the cast to succeed.
		if (ae.getActionCommand() == PROPERTIES_COMMAND) {
			BaseAnnotationComponent pdfNoteComponent;
			
			if (selectedAnnotations.size() == 1 || (selectedAnnotations.size() == 2 && ((BaseAnnotationComponent)selectedAnnotations.get(0)).getAnnotation().hasLinkedComponent())) {
				pdfNoteComponent = (BaseAnnotationComponent) selectedAnnotations.get(0);
				((DialogPropertiesComponent)pdfNoteComponent).showPropertiesDialog(SwingUtilities.windowForComponent(pdfNoteComponent), true);
			} else {
				// With a larger selection the first component decides: a GroupPropertiesComponent
				// shows a group dialog for the whole selection, and any other component uses the
				// overridable showProperties.
				pdfNoteComponent = ((BaseAnnotationComponent)selectedAnnotations.get(0));
				if (pdfNoteComponent instanceof GroupPropertiesComponent) {
					((GroupPropertiesComponent)pdfNoteComponent).showGroupPropertiesDialog(SwingUtilities.windowForComponent(pdfNoteComponent), true, selectedAnnotations);
				} else {
					showProperties(selectedAnnotations);				
				}
			}
		} else if (ae.getActionCommand() == OPEN_NOTE_COMMAND) {
			// This default applies when the menu was not opened on an annotation component or no
			// hide has been recorded yet. Otherwise the offset recorded in
			// popupMenuWillBecomeInvisible is used.
			Point noteOpenLocation = new Point(10, 10);
			if (getInvoker() instanceof BaseAnnotationComponent && lastPopupLocation != null) {
				noteOpenLocation = lastPopupLocation;
			}
			// The note that opens belongs to the first selected annotation, whatever component
			// invoked the menu.
			BaseAnnotationComponent selected = selectedAnnotations.get(0);
			
			selected.showPopup(noteOpenLocation.x, noteOpenLocation.y);
		} else if (ae.getActionCommand() == COPY_COMMAND) {
			( (NotesAnnotationManager) pdfNotesBean.getAnnotationManager()).copySelected();
		} else if (ae.getActionCommand() == PASTE_COMMAND) {
			pdfNotesBean.pasteFromClipboard();
		} else if (ae.getActionCommand() == CUT_COMMAND) {
			((NotesAnnotationManager) pdfNotesBean.getAnnotationManager()).cutSelected();
		} else if (ae.getActionCommand() == DELETE_COMMAND) {
			( (NotesAnnotationManager) pdfNotesBean.getAnnotationManager()).deleteSelected();
		} else if (ae.getActionCommand() == GROUP_COMMAND) {
			if (contextMenu.getGroupMenuItem().getText().equals(GROUP_LABEL)) {
				// The grouping anchor defaults to the first selected annotation and is replaced by
				// the component or tree row the menu was opened on.
				AnnotationComponent annotationComponent = (AnnotationComponent)selectedAnnotations.get(0);
				
				if (getInvoker() instanceof AnnotationComponent) {
					annotationComponent = (AnnotationComponent)getInvoker();
				} else if (getInvoker() instanceof CommentTree) {
					// For the comment tree, the clicked row is read from the popup's "invoker"
					// client property; -1 or a non-Integer value keeps the default anchor. For
					// example, row 4 resolves through getPathForRow to a tree node, and if its
					// user object is a BaseAnnotation, that annotation's component becomes the
					// anchor.
					Object invokeLocation = contextMenu.getPopupMenu().getClientProperty("invoker"); //$NON-NLS-1$
					if (invokeLocation instanceof Integer && ((Integer)invokeLocation).intValue() != -1) {
						TreePath treePath = ((CommentTree)getInvoker()).getPathForRow((Integer)invokeLocation);
						Object lastTreePathItem = treePath.getLastPathComponent();
						if (lastTreePathItem instanceof DefaultMutableTreeNode) {
							Object association = ((DefaultMutableTreeNode)lastTreePathItem).getUserObject();
							if (association instanceof BaseAnnotation) {
								annotationComponent = (AnnotationComponent) ((BaseAnnotation) association).getComponent();
							}
						}
					}
				}
				
				( (NotesAnnotationManager) pdfNotesBean.getAnnotationManager()).groupWith(annotationComponent);
			} else {
				( (NotesAnnotationManager) pdfNotesBean.getAnnotationManager()).ungroupSelected();
			}
		} else if (ae.getActionCommand() == FLATTEN_COMMAND) {
			( (NotesAnnotationManager) pdfNotesBean.getAnnotationManager()).flattenSelected();
		} else if (ae.getActionCommand() == RESET_COMMAND) {
			// Each selected component is cast to FormFieldComponent. updateResetItem only makes
			// the reset item visible when every selected component is a form field.
			Vector<BaseAnnotationComponent> affectedAnnots = pdfNotesBean.getAnnotationManager().getSelectedComponents();
			for (int i = 0; i < affectedAnnots.size(); i++) {
				// A field whose reset throws PDFException is skipped, and the loop continues with
				// the next one.
				try {
					((FormField2)((FormFieldComponent)affectedAnnots.get(i)).getWidget().getField()).resetValue();
				} catch (PDFException pe) {
					
				}
			}

			// Calculations run once after all fields are reset, so calculated fields reflect the
			// reset values.
			pdfNotesBean.getDocument().runCalculations(null);
		} else if (ae.getActionCommand() == REVIEW_COMMAND) {
			// The clicked item's localized text is turned into its stored value, so the "Accepted"
			// label becomes "Accepted"; unknown text falls back to "None".
			String newStatus = mapLabelToValue(((JMenuItem)ae.getSource()).getText(), REVIEW_STATUS_LABELS, REVIEW_STATUS_VALUES);
			( (NotesAnnotationManager) pdfNotesBean.getAnnotationManager()).setAnnotationState(REVIEW_COMMAND, newStatus);
		} else if (ae.getActionCommand() == MARKED_COMMAND) {
			// The label decides the direction: the mark label sets "Marked", and the remove label,
			// or any other text, sets "Unmarked".
			String newStatus = "Marked"; //$NON-NLS-1$
			if (!ColorUtil.isEqual(((JMenuItem)ae.getSource()).getText(), MARK_CHECKMARK_LABEL)) {
				newStatus = "Unmarked"; //$NON-NLS-1$
			}
			( (NotesAnnotationManager) pdfNotesBean.getAnnotationManager()).setAnnotationState(MARKED_COMMAND, newStatus);				
		} else if (ae.getActionCommand() == "Align") { //$NON-NLS-1$
			// Align and resize items are identified by component name, not by text. An unmatched
			// name yields "None", which is passed on to the manager unchanged.
			String alignCommand = mapLabelToValue(((Component)ae.getSource()).getName(), ALIGN_LABELS, ALIGN_COMMANDS);
			( (NotesAnnotationManager) pdfNotesBean.getAnnotationManager()).alignSelected(alignCommand);
		} else if (ae.getActionCommand() == "Resize") { //$NON-NLS-1$
			String resizeCommand = mapLabelToValue(((Component)ae.getSource()).getName(), RESIZE_LABELS, RESIZE_COMMANDS);
			( (NotesAnnotationManager) pdfNotesBean.getAnnotationManager()).resizeSelected(resizeCommand);
		} else if (ae.getActionCommand() == SOUND_COMMAND) {
			// The sound item is only visible when a single SoundComponent is selected, which makes
			// this cast hold. The label set by updateSoundItem picks play or stop.
			SoundComponent sa = (SoundComponent) selectedAnnotations.get(0);
			if (ColorUtil.isEqual(contextMenu.getSoundMenuItem().getText(), PLAY_SOUND_LABEL)) {
				sa.playSound();
			} else {
				sa.stopSound();
			}
		} else if (ae.getActionCommand() == OPEN_ATTACHMENT_COMMAND) {
			// Acts on the first selected component; updateAttachmentItems shows the attachment
			// items only when exactly one file attachment annotation is selected.
			FileAttachmentComponent attachmentAnnot = (FileAttachmentComponent)selectedAnnotations.get(0);
			attachmentAnnot.openAttachment();
		} else if (ae.getActionCommand() == SAVE_ATTACHMENT_COMMAND) {
			FileAttachmentComponent attachmentAnnot = (FileAttachmentComponent)selectedAnnotations.get(0);
			attachmentAnnot.saveAttachment();
		} else if (ae.getActionCommand() == LINK_EDIT_COMMAND) {
			LinkComponent link = (LinkComponent)getInvoker();
			link.editLink();
		} else if (ae.getActionCommand() == CREATE_PERIMETER_COMMAND) {
			// Both perimeter commands act on the first selected poly annotation; the flag passed
			// to createPerimeter is false for create and true for convert.
			PolyAnnotation ai = (PolyAnnotation)((PolyComponent) selectedAnnotations.get(0)).getAnnotation();
			( (NotesAnnotationManager) pdfNotesBean.getAnnotationManager()).createPerimeter(ai, false);
		} else if (ae.getActionCommand() == CONVERT_TO_PERIMETER_COMMAND) {
			PolyAnnotation ai = (PolyAnnotation)((PolyComponent) selectedAnnotations.get(0)).getAnnotation();
			( (NotesAnnotationManager) pdfNotesBean.getAnnotationManager()).createPerimeter(ai, true);
		} else if (ae.getActionCommand() == COPY_TEXT_COMMAND) {
			( (NotesAnnotationManager) pdfNotesBean.getAnnotationManager()).copySelectedText();
		} else if (ae.getActionCommand() == MOVE_TO_FRONT_COMMAND) {
			( (NotesAnnotationManager) pdfNotesBean.getAnnotationManager()).changeZOrder(false);
		} else if (ae.getActionCommand() == MOVE_TO_BACK_COMMAND) {
			( (NotesAnnotationManager) pdfNotesBean.getAnnotationManager()).changeZOrder(true);
		}
	}

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		// Runs before each display and recomputes the items from the current selection, hover and
		// permissions, because the same menu instance is reused.
		Vector selectedAnnotations = pdfNotesBean.getAnnotationManager().getSelectedComponents();
		boolean multiple = selectedAnnotations.size() > 1;
		BaseAnnotation hoveredAnnotation = ( (NotesAnnotationManager) pdfNotesBean.getAnnotationManager()).getHoveredAnnotation(); 
		boolean hovered = hoveredAnnotation != null;
		// Starting value for edit rights; the loop below narrows it annotation by annotation.
		boolean canEditAnnotations = ( (AnnotationManagerBase) pdfNotesBean.getAnnotationManager()).canEditAnnotations();
		boolean canCopyAnnots = true;
		boolean hasFormFields = false;
		boolean hasStamp = false;
		
		// Each flag only moves one way: edit and copy rights can only turn false, and the
		// form-field and stamp flags can only turn true. Example: a plain annotation followed by a
		// stamp leaves canCopyAnnots false and hasStamp true after the second pass.
		for (int i = 0; i < selectedAnnotations.size(); i++) {
			BaseAnnotationComponent selectedAnnotation = (BaseAnnotationComponent)selectedAnnotations.get(i);
				
			if (canEditAnnotations) {
				canEditAnnotations = PermissionUtil.canModifyAnnotation(selectedAnnotation.getAnnotation(), pdfNotesBean.getDocument());
			}
			
			if (canCopyAnnots) {
				canCopyAnnots = !(selectedAnnotation.getAnnotation() instanceof TextMarkupAnnotation) && !(selectedAnnotation.getAnnotation() instanceof StampAnnotation);
			}
			
			if (!hasFormFields) {
				hasFormFields = selectedAnnotation.getAnnotation() instanceof WidgetAnnotation;
			}
			
			if (!hasStamp) {
				// A stamp that isReadOnlyComponent reports as read-only does not count, so it does
				// not trigger the stamp-based restrictions.
				hasStamp = selectedAnnotation.getAnnotation() instanceof StampAnnotation && !isReadOnlyComponent((BaseAnnotationComponent)selectedAnnotation);
			}
			
			// Once all four flags have reached their final values, no later annotation can change
			// them.
			if (!canEditAnnotations && !canCopyAnnots && hasFormFields && hasStamp) {
				break;
			}
		}
		
		// With an empty selection the item updates are skipped and items keep their state from the
		// previous display; the dividers below are still recomputed from that state.
		if (selectedAnnotations.size() > 0) {
			updateShowNoteItem(hovered, hoveredAnnotation, selectedAnnotations, hasFormFields);				
			
			updateReviewItems(selectedAnnotations, hasFormFields);
			
			// The hovered flag is passed as the grouped argument, so the item reads as ungroup
			// whenever an annotation is hovered.
			updateGroupItem(multiple, hovered, hasFormFields, hasStamp, canEditAnnotations);
			
			// Paste needs editing rights and something to paste
			contextMenu.getPasteMenuItem().setEnabled(canEditAnnotations && pdfNotesBean.clipboardHasContent());
			
			// Copy needs copyable annotations and editing rights
			contextMenu.getCopyMenuItem().setEnabled(canCopyAnnots && canEditAnnotations);
		
			// Delete and cut items
			updateDeleteItems(canEditAnnotations, canCopyAnnots);
			
			// Flatten item
			updateFlattenItem(selectedAnnotations, canEditAnnotations, hasStamp);
			
			// Reset item, shown only for form fields
			updateResetItem(selectedAnnotations);
		
			// Alignment menu
			updateAlignmentMenu(selectedAnnotations, canEditAnnotations, hasStamp);

			// Z-order menu
			updateMoveMenu(hasFormFields, selectedAnnotations, canEditAnnotations);
			
			// Properties is disabled when a counted stamp is selected; otherwise the manager
			// decides, based on whether one or several annotations are selected.
			contextMenu.getPropertiesMenuItem().setEnabled(!hasStamp && ( (NotesAnnotationManager) pdfNotesBean.getAnnotationManager()).canShowProperties(multiple));

			// Attachment open and save items
			updateAttachmentItems(selectedAnnotations);
			
			// Update the sound item
			updateSoundItem(selectedAnnotations);
			
			updatePerimeterItems(selectedAnnotations);
			
			// Copy text replaces Copy for a single text markup annotation, so with a non-empty
			// selection the two items never show together.
			contextMenu.getCopyTextMenuItem().setVisible(selectedAnnotations.size() == 1 && ((BaseAnnotationComponent)selectedAnnotations.get(0)).getAnnotation() instanceof TextMarkupAnnotation);
			contextMenu.getCopyMenuItem().setVisible(!contextMenu.getCopyTextMenuItem().isVisible());
		}
		
		// Each divider shows only when its group has a visible item, so these lines must run after
		// all item updates.
		contextMenu.getNoteDivider().setVisible(contextMenu.getShowNoteMenuItem().isVisible());
		contextMenu.getReviewDivider().setVisible(contextMenu.getReviewMenu().isVisible() || contextMenu.getCheckmarkMenuItem().isVisible());
		contextMenu.getGroupDivider().setVisible(contextMenu.getGroupMenuItem().isVisible());
		contextMenu.getFlattenDivider().setVisible(contextMenu.getDeleteMenuItem().isVisible() || 
				contextMenu.getFlattenMenuItem().isVisible() || contextMenu.getCopyMenuItem().isVisible() || 
				contextMenu.getPasteMenuItem().isVisible() || contextMenu.getCutMenuItem().isVisible() ||
				contextMenu.getCopyTextMenuItem().isVisible());
		contextMenu.getMoveAndAlignSeparator().setVisible(contextMenu.getAlignmentMenu().isVisible() || contextMenu.getMoveMenu().isVisible());
		// This separator needs Properties visible plus at least one visible item from the
		// attachment, sound or perimeter group.
		contextMenu.getPropertiesSeparator().setVisible(contextMenu.getPropertiesMenuItem().isVisible() && (
				contextMenu.getOpenAttachmentMenuItem().isVisible() || contextMenu.getSaveAttachmentMenuItem().isVisible() ||
				contextMenu.getSoundMenuItem().isVisible() || contextMenu.getCreatePerimeterMenuItem().isVisible())); 
				
		// Copy is disabled for form fields in a document whose AcroForm reports XFA, overriding
		// the earlier enabled state.
		if (hasFormFields && pdfNotesBean.getDocument().getAcroForm() != null &&
				pdfNotesBean.getDocument().getAcroForm().isXfaPresent()) {
			contextMenu.getCopyMenuItem().setEnabled(false);
		}
		
		// This runs last so that one NoReviewComponent in the selection hides the review items and
		// review divider that were set above.
		for (int i = 0; i < selectedAnnotations.size(); i++) {
			BaseAnnotationComponent selected = (BaseAnnotationComponent) selectedAnnotations.get(i);
			
			if (selected instanceof NoReviewComponent) {
				contextMenu.getCheckmarkMenuItem().setVisible(false);
				contextMenu.getReviewMenu().setVisible(false);
				contextMenu.getReviewDivider().setVisible(false);
				break;
			}
		}
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		// Records the menu's offset from the invoking annotation in screen coordinates. For
		// example, a menu at (400, 300) over an invoker at (350, 280) stores (50, 20). A
		// non-annotation invoker leaves the previous value.
		if (getInvoker() instanceof BaseAnnotationComponent) {
			Point invokerPos = ((BaseAnnotationComponent)getInvoker()).getLocationOnScreen();
			Point popupMenuPos = contextMenu.getPopupMenu().getLocationOnScreen();
			
			lastPopupLocation = new Point(popupMenuPos.x - invokerPos.x, popupMenuPos.y - invokerPos.y);
		}
	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {
		
	}
	
	/**
	 * Updates the "open note" item from the hovered annotation and the list of selected annotations.
	 * 
	 * @param hovered
	 * @param hoveredAnnotation
	 * @param selectedAnnotations
	 * @param hasFormFields
	 */
	private void updateShowNoteItem(boolean hovered,
			BaseAnnotation hoveredAnnotation, Vector<BaseAnnotationComponent> selectedAnnotations, boolean hasFormFields) {
		// Hidden when any form field is selected or the hovered annotation has no note.
		if (hasFormFields || hoveredAnnotation instanceof NotelessAnnotation) {
			contextMenu.getShowNoteMenuItem().setVisible(false);
		} else {
			if (selectedAnnotations.size() == 1) {
				BaseAnnotation selectedAnnotation = ((BaseAnnotationComponent)selectedAnnotations.get(0)).getAnnotation();
				
				// With a single selection, the item shows only for a markup annotation that is
				// neither noteless nor a widget.
				if (selectedAnnotation instanceof NotelessAnnotation ||
					!(selectedAnnotation instanceof MarkupAnnotation) || selectedAnnotation instanceof WidgetAnnotation) {
					contextMenu.getShowNoteMenuItem().setVisible(false);
				} else {
					contextMenu.getShowNoteMenuItem().setVisible(true);
					contextMenu.getShowNoteMenuItem().setEnabled(true);
				}
			} else {
				// With several selected annotations, the item stays visible but is enabled only
				// while an annotation is hovered.
				contextMenu.getShowNoteMenuItem().setVisible(true);
				contextMenu.getShowNoteMenuItem().setEnabled(hovered);
			}
		}
	}
	
	/**
	 * Always false here, so every stamp counts toward hasStamp; subclasses can override it to
	 * leave some stamps out.
	 */
	protected boolean isReadOnlyComponent(BaseAnnotationComponent component) {
		return false;
	}
	
	/**
	 * Handle the grouping and ungrouping menu item.
	 * 
	 * The item is only shown when several annotations are selected and none of them is a form field or
	 * a stamp; it is only enabled when the annotations can be edited.
	 * 
	 * @param multiple
	 * @param grouped
	 * @param hasFormFields
	 * @param hasStamp
	 * @param canEditAnnotations
	 */
	private void updateGroupItem(boolean multiple, boolean grouped,
			boolean hasFormFields, boolean hasStamp, boolean canEditAnnotations) {
		// The global grouping setting gives the starting visibility; the else branch below can
		// still hide the item.
		contextMenu.getGroupMenuItem().setVisible(AnnotationTools.isGroupingEnabled());
		if (multiple && !hasFormFields && !hasStamp) {
			if (grouped) {
				contextMenu.getGroupMenuItem().setText(UNGROUP_LABEL);
				contextMenu.getGroupMenuItem().setEnabled(((NotesAnnotationManager)pdfNotesBean.getAnnotationManager()).canUngroup() && canEditAnnotations);
			} else {
				contextMenu.getGroupMenuItem().setText(GROUP_LABEL);
				contextMenu.getGroupMenuItem().setEnabled(((NotesAnnotationManager)pdfNotesBean.getAnnotationManager()).canGroup() && canEditAnnotations);
			}
		} else {
			// The label is reset to GROUP_LABEL when the item is hidden, so the GROUP branch of
			// actionPerformed never reads a stale ungroup label.
			contextMenu.getGroupMenuItem().setText(GROUP_LABEL);
			contextMenu.getGroupMenuItem().setVisible(false);
		}
	}

	/**
	 * Both items follow the delete setting for visibility; cut additionally needs copyable
	 * annotations to be enabled.
	 */
	private void updateDeleteItems(boolean canEditAnnotations, boolean canCopyAnnots) {
		contextMenu.getDeleteMenuItem().setVisible(AnnotationTools.isDeleteEnabled());
		contextMenu.getDeleteMenuItem().setEnabled(canEditAnnotations);
		
		contextMenu.getCutMenuItem().setVisible(AnnotationTools.isDeleteEnabled());
		contextMenu.getCutMenuItem().setEnabled(canCopyAnnots && canEditAnnotations);
	}

	private void updateFlattenItem(Vector<AnnotationComponent> selectedAnnotations,
			boolean canEditAnnotations, boolean hasStamp) {
		// Set when any selected annotation is not flattenable or is flatten-restricted; the first
		// such annotation ends the scan.
		boolean flattenEnabled = false;
		for (int i = 0; i < selectedAnnotations.size(); i++) {
			if (!((BaseAnnotation)selectedAnnotations.get(i).getAnnotation()).isFlattenable() ||
				(selectedAnnotations.get(i).getAnnotation() instanceof FlattenRestrictedAnnotation && ((FlattenRestrictedAnnotation)selectedAnnotations.get(i).getAnnotation()).isFlattenRestricted())) {
				flattenEnabled = true;
				break;
			}
		}
		
		// The item is hidden when the flag is set or flattening is turned off. It is enabled only
		// with edit rights, the document's change permission and no counted stamp.
		contextMenu.getFlattenMenuItem().setVisible(AnnotationTools.isFlatteningEnabled() && !flattenEnabled);
		contextMenu.getFlattenMenuItem().setEnabled(canEditAnnotations && pdfNotesBean.getDocument().getPDFPermissions().isChangeDocumentAllowed(true) && !hasStamp);
		
	}

	/**
	 * The reset item is shown when all selected components are form fields and not all of them are radio buttons.
	 * 
	 * @param selectedAnnotations
	 */
	private void updateResetItem(Vector selectedAnnotations) {
		// resetVisible is set when a selected component is not a form field, and isRadioButton
		// stays true only while every form field is a radio button. Example: two text fields and
		// one radio button give false and false, so the item shows; two radio buttons give true
		// and hide it.
		boolean resetVisible = false;
		boolean isRadioButton = true;
		for (int i = 0; i < selectedAnnotations.size(); i++) {
			if (!(selectedAnnotations.get(i) instanceof FormFieldComponent)) {
				resetVisible = true;
				break;
			} else if (!(selectedAnnotations.get(i) instanceof RadioButtonComponent)) {
				isRadioButton = false;
			}
		}
		contextMenu.getResetMenuItem().setVisible(!resetVisible && !isRadioButton);
		// Enabling depends only on the document's permission, not on the selection.
		contextMenu.getResetMenuItem().setEnabled(PermissionUtil.canResetFields(pdfNotesBean.getDocument()));
	}

	private void updateAlignmentMenu(Vector<AnnotationComponent> selectedAnnotations,
			boolean canEditAnnotations, boolean hasStamp) {
		// The whole menu needs an arrangeable selection, edit rights and no counted stamp.
		boolean alignEnabled = ( (NotesAnnotationManager) pdfNotesBean.getAnnotationManager()).canArrangeSelected();
		contextMenu.getAlignmentMenu().setVisible(!hasStamp && alignEnabled && canEditAnnotations);

		// With one selected annotation, every entry except positions 10 and 11 is hidden. With
		// more, all of them are shown again, because the same menu is reused.
		for (int i = 0; i < contextMenu.getAlignmentMenu().getMenuComponentCount(); i++) {
			if (i != ALIGN_SEPARATOR_INDEX && i != (ALIGN_SEPARATOR_INDEX + 1)) {
				contextMenu.getAlignmentMenu().getMenuComponent(i).setVisible(selectedAnnotations.size() == 1 ? false : true);
			}
		}

		// Positions 7 and 8 need at least three selected annotations; with two selected, both stay
		// disabled.
		contextMenu.getAlignmentMenu().getItem(MOVE_MENU_INDEX).setEnabled(selectedAnnotations.size() > 2 && contextMenu.getAlignmentMenu().isVisible());
		contextMenu.getAlignmentMenu().getItem(MOVE_MENU_INDEX + 1).setEnabled(selectedAnnotations.size() > 2 && contextMenu.getAlignmentMenu().isVisible());
	}

	private void updateMoveMenu(boolean hasFormFields, Vector<BaseAnnotationComponent> selectedAnnotations,
			boolean canEditAnnotations) {
		// Hidden when form fields are selected.
		contextMenu.getMoveMenu().setVisible(!hasFormFields && selectedAnnotations.size() > 0 && ((NotesAnnotationManager)pdfNotesBean.getAnnotationManager()).canArrangeSelected());
		if (contextMenu.getMoveMenu().isVisible()) {
			// Any exception from the page lookup leaves both items as they were on the previous
			// display.
			try {
				// zOrder is the annotation list of the first selected component's page, and
				// positions in it are compared with the selection size. Example: with 3 selected
				// on a page of 5, back is disabled when the last selected annotation sits at index
				// 2, and front when the first selected sits at index 2.
				Vector zOrder = pdfNotesBean.getDocument().getIPage(((BaseAnnotationComponent)selectedAnnotations.get(0)).getPageIndex()).getAnnotations();
				contextMenu.getMoveToBackMenuItem().setEnabled(canEditAnnotations && zOrder.indexOf(((BaseAnnotationComponent)selectedAnnotations.get(selectedAnnotations.size() - 1)).getAnnotation()) != selectedAnnotations.size() -  1);
				contextMenu.getMoveToFrontMenuItem().setEnabled(canEditAnnotations && zOrder.indexOf(((BaseAnnotationComponent)selectedAnnotations.get(0)).getAnnotation()) != (zOrder.size() - selectedAnnotations.size()));
			} catch (Exception e) {
			}
		}
	}

	private void updateAttachmentItems(Vector<BaseAnnotationComponent> selectedAnnotations) {
		boolean isAttachment = false;
		// Both attachment items appear only when exactly one file attachment annotation is
		// selected.
		if (selectedAnnotations.size() == 1 && ((AnnotationComponent)selectedAnnotations.get(0)).getAnnotation() instanceof FileAttachmentAnnotation) {
			isAttachment	= true;
		}
		
		contextMenu.getOpenAttachmentMenuItem().setVisible(isAttachment);
		contextMenu.getSaveAttachmentMenuItem().setVisible(isAttachment);
	}

	private void updateSoundItem(Vector<BaseAnnotationComponent> selectedAnnotations) {
		boolean isSound = false;
		
		if (selectedAnnotations.size() == 1) {
			AnnotationComponent ai = (AnnotationComponent)selectedAnnotations.get(0);
			if (ai instanceof SoundComponent) {
				isSound = true;
				
				SoundComponent sa = (SoundComponent) ai;
				// The label mirrors the player state at the moment the menu opens.
				if (sa.getSoundPlayer().isPlaying()) {
					contextMenu.getSoundMenuItem().setText(STOP_SOUND_LABEL);
				} else {
					contextMenu.getSoundMenuItem().setText(PLAY_SOUND_LABEL);
				}
			}
		}
		
		contextMenu.getSoundMenuItem().setVisible(isSound);
	}

	private void updateReviewItems(Vector<BaseAnnotationComponent> selectedAnnotations, boolean hasFormFields) {
		// With form fields selected, both review controls are hidden and the checkmark label is
		// left as it was.
		if (hasFormFields) {
			contextMenu.getCheckmarkMenuItem().setVisible(false);
			contextMenu.getReviewMenu().setVisible(false);
		} else {
			contextMenu.getCheckmarkMenuItem().setVisible(AnnotationTools.isReviewEnabled());
			contextMenu.getReviewMenu().setVisible(AnnotationTools.isReviewEnabled());
		
			// Common review state of the selection. It becomes "" as soon as one annotation
			// differs from the first, and since mapLabelToValue never returns "", no review item
			// is then selected.
			String reviewStatus = getReviewState((BaseAnnotation)((AnnotationComponent)selectedAnnotations.get(0)).getAnnotation());
			
			if (selectedAnnotations.size() > 1) {
				for (int i = 1; i < selectedAnnotations.size(); i++) {
					if (!reviewStatus.equals(getReviewState((BaseAnnotation)((AnnotationComponent)selectedAnnotations.get(i)).getAnnotation()))) {
						reviewStatus = "";
						break;
					}
				}
			}
			
			Component[] components = contextMenu.getReviewMenu().getMenuComponents();
			for (int j = 0; j < components.length; j++) {
				JMenuItem jmi = (JMenuItem)components[j];
				jmi.setSelected(ColorUtil.isEqual(mapLabelToValue(jmi.getText(), REVIEW_STATUS_LABELS, REVIEW_STATUS_VALUES), reviewStatus));
			}
			
			// Ends true when any selected annotation is unmarked, because the scan stops at the
			// first unmarked one. Example: marked, unmarked, marked stops at index 1 with true, so
			// the item offers the mark label; only a selection where every annotation is marked
			// gets the remove label.
			boolean allUnmarked = getMarkedState(((BaseAnnotationComponent)selectedAnnotations.get(0)).getAnnotation()).equals(UNMARKED_COMMAND);
			if (selectedAnnotations.size() > 1 && !allUnmarked) {
				for (int i = 1; i < selectedAnnotations.size(); i++) {
					allUnmarked = getMarkedState(((BaseAnnotationComponent)selectedAnnotations.get(i)).getAnnotation()).equals(UNMARKED_COMMAND);
					if (allUnmarked) {
						break;
					}
				}
			}
			
			if (allUnmarked) {
				contextMenu.getCheckmarkMenuItem().setText(MARK_CHECKMARK_LABEL);
			} else {
				contextMenu.getCheckmarkMenuItem().setText(REMOVE_CHECKMARK_LABEL);
			}
		}
	}

	private void updatePerimeterItems(Vector<BaseAnnotationComponent> selectedAnnotations) {
		boolean isPerimeter = false;
		if (selectedAnnotations.size() == 1) {
			AnnotationComponent ai = (AnnotationComponent) selectedAnnotations.get(0);
			if (ai instanceof PolyComponent) {
				// Both perimeter items show only for a single poly annotation whose isDimension is
				// true.
				isPerimeter = ((PolyAnnotation)((PolyComponent) ai).getAnnotation()).isDimension();
			}
		}
		contextMenu.getCreatePerimeterMenuItem().setVisible(isPerimeter);
		contextMenu.getConvertToPerimeterMenuItem().setVisible(isPerimeter);
	}

	private String getMarkedState(BaseAnnotation ai) {
		String state = "Unmarked";			 //$NON-NLS-1$
		// The last StateAnnotation in the list decides the state; with no entries the state is
		// "Unmarked".
		Vector fullList = ai.getAnnotationsFor(MARKED_COMMAND);
		if (fullList != null && fullList.size() > 0) {
			state = ((StateAnnotation) fullList.get(fullList.size() - 1)).getState();
		}
		
		return state;
	}
	
	private String getReviewState(BaseAnnotation ai) {
		String state = "None";		 //$NON-NLS-1$
		// The last StateAnnotation in the review list decides the state; with no entries the state
		// is "None".
		Vector fullList = ai.getAnnotationsFor(REVIEW_COMMAND);
		if (fullList != null && fullList.size() > 0) {
			state = ((StateAnnotation) fullList.get(fullList.size() - 1)).getState();
		}
		
		return state;
	}
	
	/**
	 * Finds the first entry in labelList equal to the label and returns the value at the same
	 * index in valueList; with no match it returns NONE_VALUE.
	 */
	private String mapLabelToValue(String label, String[] labelList, String[] valueList) {
		for (int i = 0; i < labelList.length; i++) {
			if (ColorUtil.isEqual(label, labelList[i])) {
				return valueList[i];
			}
		}

		return NONE_VALUE;
	}
	
	private Component getInvoker() {
		// The component the popup was last shown on; getContextMenu must have built the menu
		// first.
		return contextMenu.getPopupMenu().getInvoker();
	}
	
	
	/**
	 * Properties dialog for a multiple selection whose first component is not a
	 * GroupPropertiesComponent; protected, so subclasses can replace it. The dialog is opened for
	 * the window of the first selected component.
	 */
	protected void showProperties(Vector<BaseAnnotationComponent> selectedAnnotations) {
		AnnotationPropertiesDialog propertiesDialog = new AnnotationPropertiesDialog();
		propertiesDialog.open(SwingUtilities.windowForComponent(selectedAnnotations.get(0)), pdfNotesBean, selectedAnnotations);
	}
}
