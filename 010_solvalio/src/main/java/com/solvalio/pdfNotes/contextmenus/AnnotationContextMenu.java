/*
 * Builds a comment popup menu lazily. On its first call, getPopupMenu puts the items inherited
 * from AnnotationMenu and the items made here into one fixed order, with a separator after each
 * group, and every later call returns that same menu. Each item getter makes its item once and
 * then keeps it, so code that looks an item up later gets the very object shown in the menu. The
 * separator getters likewise return the instances placed in the popup.
 */
package com.solvalio.pdfNotes.contextmenus;

import com.solvalio.notes.menu.NotesPopupMenu;
import com.solvalio.notes.menus.AnnotationMenu;
import com.solvalio.pdf.support.PdfMessages;
import com.solvalio.pdfNotes.resources.NotesMessages;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The comment menu with every item of the notes bean: the items of the build's annotation menu
 * (open pop-up, cut, copy, delete, the arrange menu as the move menu, properties) and the review,
 * checkmark, group, paste, flatten, reset, alignment, attachment, sound, perimeter and copy-text
 * items, each with the divider before its group. The items carry no command or listener: the
 * popup handler wires them.
 */
public class AnnotationContextMenu extends AnnotationMenu {

	/**
	 * The labels are looked up once, when the class is initialized. The array order is the order
	 * of the status check items.
	 */
	private static final String[] REVIEW_LABELS = { PdfMessages.bundle.getString("None"), PdfMessages.bundle.getString("Accepted"), //$NON-NLS-1$ //$NON-NLS-2$
		PdfMessages.bundle.getString("Rejected"), PdfMessages.bundle.getString("Cancelled"), PdfMessages.bundle.getString("Completed") }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/**
	 * Each null entry marks where getAlignmentMenu puts a separator. The joined labels, such as
	 * Distribute - Horizontally, also become the item names.
	 */
	private static final String[] ALIGN_LABELS = { NotesMessages.bundle.getString("Top"), NotesMessages.bundle.getString("Bottom"), //$NON-NLS-1$ //$NON-NLS-2$
		PdfMessages.bundle.getString("Left"), PdfMessages.bundle.getString("Right"), NotesMessages.bundle.getString("Middle"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		NotesMessages.bundle.getString("Center"), null, //$NON-NLS-1$
		NotesMessages.bundle.getString("Distribute") + " - " + NotesMessages.bundle.getString("Horizontally"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		NotesMessages.bundle.getString("Distribute") + " - " + NotesMessages.bundle.getString("Vertically"), null, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		PdfMessages.bundle.getString("CenterInPage") + " - " + NotesMessages.bundle.getString("Horizontally"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		PdfMessages.bundle.getString("CenterInPage") + " - " + NotesMessages.bundle.getString("Vertically"), null, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		NotesMessages.bundle.getString("AlignHeight"), NotesMessages.bundle.getString("AlignWidth"), NotesMessages.bundle.getString("AlignBoth") }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/**
	 * Stays null until the first getPopupMenu call builds it.
	 */
	private NotesPopupMenu popupMenu;
	private JMenuItem checkmarkMenuItem;
	private JMenu reviewMenu;
	private JMenuItem groupMenuItem;
	private JMenuItem pasteMenuItem;
	private JMenuItem flattenMenuItem;
	private JMenuItem resetMenuItem;
	private JMenu alignmentMenu;
	private JMenuItem openAttachmentMenuItem;
	private JMenuItem saveAttachmentMenuItem;
	private JMenuItem soundMenuItem;
	private JMenuItem createPerimeterMenuItem;
	private JMenuItem convertToPerimeterMenuItem;
	private JMenuItem copyTextMenuItem;
	/**
	 * Filled by getMoveMenu from the arrange menu's first two components, front then back.
	 */
	private JMenuItem moveToFrontMenuItem;
	private JMenuItem moveToBackMenuItem;
	/**
	 * The separators are final and made with the object, so each getter returns the instance that
	 * sits in the popup.
	 */
	private final JPopupMenu.Separator noteDivider = new JPopupMenu.Separator();
	private final JPopupMenu.Separator reviewDivider = new JPopupMenu.Separator();
	private final JPopupMenu.Separator groupDivider = new JPopupMenu.Separator();
	private final JPopupMenu.Separator flattenDivider = new JPopupMenu.Separator();
	private final JPopupMenu.Separator moveAndAlignSeparator = new JPopupMenu.Separator();
	private final JPopupMenu.Separator propertiesSeparator = new JPopupMenu.Separator();

	public AnnotationContextMenu() {
		super(null);
	}

	@Override
	public NotesPopupMenu getPopupMenu() {
		// The menu is built only once, so items that callers add, remove or hide stay that way on
		// later calls.
		if (popupMenu == null) {
			popupMenu = new NotesPopupMenu();
			// Insertion order is the order on screen: show note, then checkmark and review, then
			// group, the edit commands with flatten and reset, arrange and alignment, the
			// attachment, sound and perimeter items, and last properties.
			popupMenu.add(getShowNoteMenuItem());
			popupMenu.add(noteDivider);
			popupMenu.add(getCheckmarkMenuItem());
			popupMenu.add(getReviewMenu());
			popupMenu.add(reviewDivider);
			popupMenu.add(getGroupMenuItem());
			popupMenu.add(groupDivider);
			popupMenu.add(getCutMenuItem());
			popupMenu.add(getCopyMenuItem());
			popupMenu.add(getCopyTextMenuItem());
			popupMenu.add(getPasteMenuItem());
			popupMenu.add(getDeleteMenuItem());
			popupMenu.add(getFlattenMenuItem());
			popupMenu.add(getResetMenuItem());
			popupMenu.add(flattenDivider);
			// Besides returning the arrange menu, this call caches the front and back items, so
			// the item getters find them filled in.
			popupMenu.add(getMoveMenu());
			popupMenu.add(getAlignmentMenu());
			popupMenu.add(moveAndAlignSeparator);
			popupMenu.add(getOpenAttachmentMenuItem());
			popupMenu.add(getSaveAttachmentMenuItem());
			popupMenu.add(getSoundMenuItem());
			popupMenu.add(getCreatePerimeterMenuItem());
			popupMenu.add(getConvertToPerimeterMenuItem());
			popupMenu.add(propertiesSeparator);
			popupMenu.add(getPropertiesMenuItem());
		}
		return popupMenu;
	}

	/**
	 * Returns the inherited item rather than making a new one, so either getter reaches the item
	 * shown in this menu.
	 */
	public JMenuItem getShowNoteMenuItem() {
		return getOpenPopupItem();
	}

	public JMenuItem getCutMenuItem() {
		return getCutItem();
	}

	public JMenuItem getCopyMenuItem() {
		return getCopyItem();
	}

	public JMenuItem getDeleteMenuItem() {
		return getDeleteItem();
	}

	public JMenuItem getPropertiesMenuItem() {
		return getPropertiesItem();
	}

	/**
	 * The arrange menu, whose items are move to front and move to back.
	 */
	public JMenu getMoveMenu() {
		// The casts take the arrange menu's components 0 and 1 as menu items, front first, then
		// back. If that order changed, the two fields would swap or the cast would fail.
		if (moveToFrontMenuItem == null) {
			moveToFrontMenuItem = (JMenuItem) getArrangeMenu().getMenuComponent(0);
			moveToBackMenuItem = (JMenuItem) getArrangeMenu().getMenuComponent(1);
		}
		return getArrangeMenu();
	}

	public JMenuItem getMoveToFrontMenuItem() {
		// The call is made for its side effect of filling the cached fields; without it the field
		// could still be null.
		getMoveMenu();
		return moveToFrontMenuItem;
	}

	public JMenuItem getMoveToBackMenuItem() {
		getMoveMenu();
		return moveToBackMenuItem;
	}

	public JMenuItem getCheckmarkMenuItem() {
		if (checkmarkMenuItem == null) {
			checkmarkMenuItem = new JMenuItem(NotesMessages.bundle.getString("MarkwithCheckmark")); //$NON-NLS-1$
		}
		return checkmarkMenuItem;
	}

	/**
	 * The review states, one check item each.
	 */
	public JMenu getReviewMenu() {
		if (reviewMenu == null) {
			reviewMenu = new JMenu("Set Status"); //$NON-NLS-1$
			// There is one check item per state, in array order: None, Accepted, Rejected,
			// Cancelled, Completed. None is selected here and they share no ButtonGroup, so
			// whoever sets them must keep just one checked.
			for (String label : REVIEW_LABELS) {
				reviewMenu.add(new JCheckBoxMenuItem(label));
			}
		}
		return reviewMenu;
	}

	public JMenuItem getGroupMenuItem() {
		if (groupMenuItem == null) {
			groupMenuItem = new JMenuItem(PdfMessages.bundle.getString("Group")); //$NON-NLS-1$
		}
		return groupMenuItem;
	}

	public JMenuItem getPasteMenuItem() {
		if (pasteMenuItem == null) {
			pasteMenuItem = new JMenuItem(PdfMessages.bundle.getString("Paste")); //$NON-NLS-1$
		}
		return pasteMenuItem;
	}

	public JMenuItem getFlattenMenuItem() {
		if (flattenMenuItem == null) {
			flattenMenuItem = new JMenuItem(NotesMessages.bundle.getString("Flatten")); //$NON-NLS-1$
		}
		return flattenMenuItem;
	}

	public JMenuItem getResetMenuItem() {
		if (resetMenuItem == null) {
			resetMenuItem = new JMenuItem(NotesMessages.bundle.getString("Reset")); //$NON-NLS-1$
		}
		return resetMenuItem;
	}

	/**
	 * The alignment menu: align items, a divider, the two distribute items, a divider, the two
	 * center in page items, a divider and the three resize items; each item is named by its text.
	 */
	public JMenu getAlignmentMenu() {
		if (alignmentMenu == null) {
			alignmentMenu = new JMenu(NotesMessages.bundle.getString("Alignment")); //$NON-NLS-1$
			for (String label : ALIGN_LABELS) {
				// The 16 entries yield 13 items and 3 separators: six align items, then two
				// distribute, two center in page and three resize items.
				if (label == null) {
					alignmentMenu.addSeparator();
				} else {
					JMenuItem item = new JMenuItem(label);
					// The name is the localized text, so a lookup by getName has to compare
					// against the translated string.
					item.setName(label);
					alignmentMenu.add(item);
				}
			}
		}
		return alignmentMenu;
	}

	public JMenuItem getOpenAttachmentMenuItem() {
		if (openAttachmentMenuItem == null) {
			openAttachmentMenuItem = new JMenuItem(PdfMessages.bundle.getString("OpenAttachment")); //$NON-NLS-1$
		}
		return openAttachmentMenuItem;
	}

	public JMenuItem getSaveAttachmentMenuItem() {
		if (saveAttachmentMenuItem == null) {
			saveAttachmentMenuItem = new JMenuItem(PdfMessages.bundle.getString("SaveAttachment")); //$NON-NLS-1$
		}
		return saveAttachmentMenuItem;
	}

	public JMenuItem getSoundMenuItem() {
		if (soundMenuItem == null) {
			soundMenuItem = new JMenuItem(PdfMessages.bundle.getString("PlaySound")); //$NON-NLS-1$
		}
		return soundMenuItem;
	}

	public JMenuItem getCreatePerimeterMenuItem() {
		if (createPerimeterMenuItem == null) {
			createPerimeterMenuItem = new JMenuItem("Create Perimeter"); //$NON-NLS-1$
		}
		return createPerimeterMenuItem;
	}

	public JMenuItem getConvertToPerimeterMenuItem() {
		if (convertToPerimeterMenuItem == null) {
			convertToPerimeterMenuItem = new JMenuItem("Convert to Perimeter"); //$NON-NLS-1$
		}
		return convertToPerimeterMenuItem;
	}

	public JMenuItem getCopyTextMenuItem() {
		if (copyTextMenuItem == null) {
			copyTextMenuItem = new JMenuItem("Copy Text"); //$NON-NLS-1$
		}
		return copyTextMenuItem;
	}

	/**
	 * Because this is the instance placed in the popup, hiding it with setVisible hides the
	 * divider in the menu.
	 */
	public JPopupMenu.Separator getNoteDivider() {
		return noteDivider;
	}

	public JPopupMenu.Separator getReviewDivider() {
		return reviewDivider;
	}

	public JPopupMenu.Separator getGroupDivider() {
		return groupDivider;
	}

	public JPopupMenu.Separator getFlattenDivider() {
		return flattenDivider;
	}

	public JPopupMenu.Separator getMoveAndAlignSeparator() {
		return moveAndAlignSeparator;
	}

	public JPopupMenu.Separator getPropertiesSeparator() {
		return propertiesSeparator;
	}
}
