/*
 * Builds a non-floating Swing toolbar of annotation tools and hands out its buttons and menus
 * through getters, so the owning viewer wires up the commands and listeners. The buttons and
 * stamp-menu items are made in field initializers, which run in declaration order before the
 * constructor body. The constructor then lays out the toolbar and attaches a popup listener to
 * each toggle button in it. That popup shows one shared tool menu whose two items get their action
 * commands rewritten for the button clicked, so each command names the tool it applies to. Many
 * buttons can be reached under two or more getter names that return the same instance.
 */
package com.solvalio.notes;

import com.solvalio.notes.view.DropDownButton;
import com.solvalio.common.icons.CaretIcon;
import com.solvalio.common.icons.ImageIcon;
import com.solvalio.common.icons.PolygonIcon;
import com.solvalio.mb.icons.AddIcon;
import com.solvalio.mb.icons.AlignmentIcon;
import com.solvalio.mb.icons.AnnotationIcon2;
import com.solvalio.mb.icons.AttachIcon;
import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.mb.icons.CameraIcon;
import com.solvalio.mb.icons.ChainLinkIcon;
import com.solvalio.mb.icons.CloudIcon;
import com.solvalio.mb.icons.EditIcon;
import com.solvalio.mb.icons.ExternalLinkIcon;
import com.solvalio.mb.icons.FilmIcon;
import com.solvalio.mb.icons.HighlightIcon;
import com.solvalio.mb.icons.PagesLayoutIcon;
import com.solvalio.mb.icons.PenIcon2;
import com.solvalio.mb.icons.PencilIcon;
import com.solvalio.mb.icons.PrinterIcon;
import com.solvalio.mb.icons.ResizeIcon;
import com.solvalio.mb.icons.RingIcon;
import com.solvalio.mb.icons.ScallopIcon;
import com.solvalio.mb.icons.SlashIcon;
import com.solvalio.mb.icons.SpeakerIcon;
import com.solvalio.mb.icons.SquareFrameIcon;
import com.solvalio.mb.icons.StampIcon;
import com.solvalio.mb.icons.ThumbnailsIcon;
import com.solvalio.mb.icons.ToolIcon2;
import com.solvalio.mb.icons.TrayIcon;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * The comment tools of a NotesViewer: a toggle button per annotation tool, the stamp button with
 * its menu of standard stamps, the image and attach file buttons, and the tool menu with the
 * sticky option (the tool stays active after placing one) and the tool's default properties. The
 * viewer gives the buttons their commands and listens to them.
 */
public class AnnotationToolbar extends JToolBar {
	/**
	 * Each tool button is built through the static toggle and tool helpers. They are static
	 * because instance fields are set up before any constructor code runs.
	 */
	private final JToggleButton circleButton = toggle("Circle", new RingIcon(16));
	private final JToggleButton arrowButton = toggle("Arrow", new ExternalLinkIcon(16));
	private final JToggleButton lineButton = toggle("Line", new SlashIcon(16));
	private final JToggleButton squareButton = toggle("Rectangle", new SquareFrameIcon(16));
	private final JToggleButton areaHighlightButton = toggle("Area Highlight", new FilmIcon(16));
	private final JToggleButton pencilButton = toggle("Pencil", new EditIcon(16));
	private final JToggleButton polygonButton = toggle("Polygon", new PolygonIcon(16));
	private final JToggleButton cloudButton = toggle("Cloud", new CloudIcon(16));
	private final JToggleButton polylineButton = toggle("Polyline", new PencilIcon(16));
	private final JToggleButton freeTextButton = toggle("Text Box", new PrinterIcon(16));
	private final JToggleButton calloutButton = toggle("Callout", new AlignmentIcon(16));
	/**
	 * The typewriter and stamp icons are made at size 24, while the other tools use 16.
	 */
	private final JToggleButton typewriterButton = toggle("Typewriter", new AddIcon(24));
	private final JToggleButton noteButton = toggle("Sticky Note", new AnnotationIcon2(16, AnnotationIcon2.STICKY_NOTE));
	private final JToggleButton soundButton = toggle("Sound", new SpeakerIcon(16));
	private final JToggleButton linkButton = toggle("Link", new ChainLinkIcon(16, null));
	// Given its swatch color: the ribbon tints it from the look and feel's icon color, which a
	// viewer in another look and feel does not have.
	private final JToggleButton highlightButton = toggle("Highlight", new HighlightIcon(16, BaseIcon.highlightColor));
	private final JToggleButton underlineButton = toggle("Underline", new TrayIcon(16));
	private final JToggleButton strikeOutButton = toggle("Strike Out", new ToolIcon2(16));
	private final JToggleButton squigglyButton = toggle("Squiggly", new ScallopIcon(16));
	private final JToggleButton replaceTextButton = toggle("Replace Text", new PenIcon2(16));
	private final JToggleButton caretButton = toggle("Insert Text", new CaretIcon(16));
	private final JToggleButton distanceButton = toggle("Distance", new ResizeIcon(16));
	private final JToggleButton perimeterButton = toggle("Perimeter", new ThumbnailsIcon(16));
	private final JToggleButton areaButton = toggle("Area", new PagesLayoutIcon(16));
	private final JToggleButton tapeMeasureButton = toggle("Tape Measure", new CameraIcon(16));
	/**
	 * Signature has no icon, like contentEditButton and redactionButton below. So tool leaves its
	 * text showing and sets neither a tooltip nor a name.
	 */
	private final JToggleButton signatureButton = toggle("Signature", null);
	private final JToggleButton stampButton = toggle("Stamp", new StampIcon(24));
	/**
	 * imageButton is a plain JButton rather than a toggle, so it does not stay pressed, and the
	 * constructor's loop gives it no tool menu.
	 */
	private final JButton imageButton = tool(new JButton(), "Image", new ImageIcon(16));
	private final DropDownButton attachFileButton = tool(new DropDownButton(""), "Attach File", new AttachIcon(16));
	/**
	 * stampMenu must stay declared above its items. Each item's initializer calls stampMenu.add,
	 * which returns the item, and a field read before its initializer has run is still null. The
	 * menu lists the stamps in this declaration order.
	 */
	private final JPopupMenu stampMenu = new JPopupMenu();
	private final JMenuItem asIsItem = stampMenu.add(new JMenuItem("As Is"));
	private final JMenuItem approvedItem = stampMenu.add(new JMenuItem("Approved"));
	private final JMenuItem completedItem = stampMenu.add(new JMenuItem("Completed"));
	private final JMenuItem confidentialItem = stampMenu.add(new JMenuItem("Confidential"));
	private final JMenuItem departmentalItem = stampMenu.add(new JMenuItem("Departmental"));
	private final JMenuItem draftItem = stampMenu.add(new JMenuItem("Draft"));
	private final JMenuItem experimentalItem = stampMenu.add(new JMenuItem("Experimental"));
	private final JMenuItem expiredItem = stampMenu.add(new JMenuItem("Expired"));
	private final JMenuItem finalItem = stampMenu.add(new JMenuItem("Final"));
	private final JMenuItem forCommentItem = stampMenu.add(new JMenuItem("For Comment"));
	private final JMenuItem forPublicReleaseItem = stampMenu.add(new JMenuItem("For Public Release"));
	private final JMenuItem informationOnlyItem = stampMenu.add(new JMenuItem("Information Only"));
	private final JMenuItem notApprovedItem = stampMenu.add(new JMenuItem("Not Approved"));
	private final JMenuItem notForPublicReleaseItem = stampMenu.add(new JMenuItem("Not For Public Release"));
	private final JMenuItem preliminaryResultsItem = stampMenu.add(new JMenuItem("Preliminary Results"));
	private final JMenuItem soldItem = stampMenu.add(new JMenuItem("Sold"));
	private final JMenuItem topSecretItem = stampMenu.add(new JMenuItem("Top Secret"));
	private final JMenuItem voidItem = stampMenu.add(new JMenuItem("Void"));
	/**
	 * Every tool button shares this one toolMenu; the constructor adds its two items, the sticky
	 * option first.
	 */
	private final JPopupMenu toolMenu = new JPopupMenu();
	private final JCheckBoxMenuItem stickyButton = new JCheckBoxMenuItem("Keep Tool Selected");
	private final JMenuItem toolPropertiesButton = new JMenuItem("Tool Default Properties...");
	/**
	 * These two buttons are never added to this toolbar, so the constructor's loop never reaches
	 * them and they get no tool menu here.
	 */
	private final JToggleButton contentEditButton = toggle("Edit Content", null);
	private final JToggleButton redactionButton = toggle("Redact", null);
	/**
	 * openItem and copyItem stay null until their getters first create them.
	 */
	private JMenuItem openItem;
	private JMenuItem copyItem;

	public AnnotationToolbar() {
		// The add calls below set the left-to-right order of the tools, which differs from the
		// order of the fields.
		setFloatable(false);
		add(noteButton);
		add(freeTextButton);
		add(typewriterButton);
		add(calloutButton);
		add(highlightButton);
		add(underlineButton);
		add(strikeOutButton);
		add(squigglyButton);
		add(replaceTextButton);
		add(caretButton);
		add(pencilButton);
		add(lineButton);
		add(arrowButton);
		add(squareButton);
		add(circleButton);
		add(polygonButton);
		add(cloudButton);
		add(polylineButton);
		add(areaHighlightButton);
		add(distanceButton);
		add(perimeterButton);
		add(areaButton);
		add(tapeMeasureButton);
		add(stampButton);
		add(imageButton);
		add(soundButton);
		add(attachFileButton);
		add(linkButton);
		add(signatureButton);
		toolMenu.add(stickyButton);
		toolMenu.add(toolPropertiesButton);
		// This loop has to come after the adds because it walks only the components already in the
		// toolbar. It covers each toggle, stampButton included.
		for (Component c : getComponents()) {
			if (c instanceof JToggleButton) {
				// Both press and release are handled because Swing reports the popup trigger on
				// press on some platforms and on release on others. showToolMenu ignores whichever
				// event is not the trigger.
				c.addMouseListener(new MouseAdapter() {
					@Override
					public void mousePressed(MouseEvent e) {
						showToolMenu(e);
					}

					@Override
					public void mouseReleased(MouseEvent e) {
						showToolMenu(e);
					}
				});
			}
		}
	}

	/**
	 * On a tool button's popup trigger, shows the tool menu for that tool: its items get the
	 * commands "ToolSticky" and "ToolProperties" followed by the button's command.
	 */
	private void showToolMenu(MouseEvent e) {
		// An ordinary click returns here, leaving the button's own action to select the tool.
		if (!e.isPopupTrigger()) {
			return;
		}
		// The cast holds because only JToggleButtons get this listener. For example, a button
		// whose command is "Circle" gives the items "ToolStickyCircle" and "ToolPropertiesCircle".
		String tool = ((JToggleButton) e.getComponent()).getActionCommand();
		// The same two items serve every tool, so their commands are overwritten each time the
		// menu is shown. A listener must read the command from the event it receives rather than
		// keep an earlier one.
		stickyButton.setActionCommand("ToolSticky" + tool);
		toolPropertiesButton.setActionCommand("ToolProperties" + tool);
		// The menu opens at the click point, given in the button's own coordinates.
		toolMenu.show(e.getComponent(), e.getX(), e.getY());
	}

	private static JToggleButton toggle(String text, Icon icon) {
		// The button starts with the tool name as its text; tool clears that text again when an
		// icon is given.
		return tool(new JToggleButton(text), text, icon);
	}

	/**
	 * Gives a tool button the icon its tool has in the ribbon, its text becoming the tooltip and
	 * the name; a tool with no icon keeps its text.
	 */
	private static <T extends AbstractButton> T tool(T button, String text, Icon icon) {
		// Not focusable, so clicking a tool leaves keyboard focus on the component that had it.
		button.setFocusable(false);
		// Only buttons with an icon get a tooltip and a name. The others keep their visible text,
		// and their name is never set here.
		if (icon != null) {
			button.setIcon(icon);
			button.setText(null);
			button.setToolTipText(text);
			button.setName(text);
		}
		return button;
	}

	/**
	 * The toolbar's popup menu: the tool menu (subclasses show their own).
	 */
	public JPopupMenu getPopupMenu() {
		return getToolMenu();
	}

	/**
	 * The popup's open entry; the popup's owner gives it its command.
	 */
	public JMenuItem getOpenItem() {
		// Created on the first call, with the same item returned afterwards; this class adds it to
		// no menu.
		if (openItem == null) {
			openItem = new JMenuItem("Open");
		}
		return openItem;
	}

	/**
	 * The popup's copy entry; the popup's owner gives it its command.
	 */
	public JMenuItem getCopyItem() {
		// Made lazily like openItem, and likewise placed in no menu by this class.
		if (copyItem == null) {
			copyItem = new JMenuItem("Copy");
		}
		return copyItem;
	}

	/**
	 * The content editing tool's button (the window that edits content places it).
	 */
	public JToggleButton getContentEditButton() {
		return contentEditButton;
	}

	/**
	 * The redaction tool's button (the window that redacts places it).
	 */
	public JToggleButton getRedactionButton() {
		return redactionButton;
	}

	/**
	 * The menu of the tool options: the sticky option and the tool's default properties.
	 */
	public JPopupMenu getToolMenu() {
		return toolMenu;
	}

	/**
	 * Its checked state is not kept per tool: the one item is shared across all tools, and
	 * showToolMenu changes only its command.
	 */
	public JCheckBoxMenuItem getStickyButton() {
		return stickyButton;
	}

	public JMenuItem getToolPropertiesButton() {
		return toolPropertiesButton;
	}

	/**
	 * The toolbar never opens this menu itself; whoever handles stampButton decides when to show
	 * it.
	 */
	public JPopupMenu getStampMenu() {
		return stampMenu;
	}

	public JToggleButton getStampButton() {
		return stampButton;
	}

	public JButton getImageButton() {
		return imageButton;
	}

	/**
	 * Returned as AbstractButton, the type the tool helper guarantees for the DropDownButton.
	 */
	public AbstractButton getAttachFileButton() {
		return attachFileButton;
	}

	public JToggleButton getCircleButton() {
		return circleButton;
	}

	public JToggleButton getArrowButton() {
		return arrowButton;
	}

	public JToggleButton getLineButton() {
		return lineButton;
	}

	public JToggleButton getSquareButton() {
		return squareButton;
	}

	public JToggleButton getAreaHighlightButton() {
		return areaHighlightButton;
	}

	public JToggleButton getPencilButton() {
		return pencilButton;
	}

	public JToggleButton getPolygonButton() {
		return polygonButton;
	}

	public JToggleButton getCloudButton() {
		return cloudButton;
	}

	public JToggleButton getPolylineButton() {
		return polylineButton;
	}

	public JToggleButton getFreeTextButton() {
		return freeTextButton;
	}

	public JToggleButton getCalloutButton() {
		return calloutButton;
	}

	public JToggleButton getTypewriterButton() {
		return typewriterButton;
	}

	public JToggleButton getNoteButton() {
		return noteButton;
	}

	public JToggleButton getSoundButton() {
		return soundButton;
	}

	public JToggleButton getLinkButton() {
		return linkButton;
	}

	public JToggleButton getHighlightButton() {
		return highlightButton;
	}

	public JToggleButton getUnderlineButton() {
		return underlineButton;
	}

	public JToggleButton getStrikeOutButton() {
		return strikeOutButton;
	}

	public JToggleButton getSquigglyButton() {
		return squigglyButton;
	}

	public JToggleButton getReplaceTextButton() {
		return replaceTextButton;
	}

	public JToggleButton getCaretButton() {
		return caretButton;
	}

	public JToggleButton getDistanceButton() {
		return distanceButton;
	}

	public JToggleButton getPerimeterButton() {
		return perimeterButton;
	}

	public JToggleButton getAreaButton() {
		return areaButton;
	}

	public JToggleButton getTapeMeasureButton() {
		return tapeMeasureButton;
	}

	public JToggleButton getSignatureButton() {
		return signatureButton;
	}

	public JMenuItem getAsIsItem() {
		return asIsItem;
	}

	public JMenuItem getApprovedItem() {
		return approvedItem;
	}

	public JMenuItem getCompletedItem() {
		return completedItem;
	}

	public JMenuItem getConfidentialItem() {
		return confidentialItem;
	}

	public JMenuItem getDepartmentalItem() {
		return departmentalItem;
	}

	public JMenuItem getDraftItem() {
		return draftItem;
	}

	public JMenuItem getExperimentalItem() {
		return experimentalItem;
	}

	public JMenuItem getExpiredItem() {
		return expiredItem;
	}

	public JMenuItem getFinalItem() {
		return finalItem;
	}

	public JMenuItem getForCommentItem() {
		return forCommentItem;
	}

	public JMenuItem getForPublicReleaseItem() {
		return forPublicReleaseItem;
	}

	public JMenuItem getInformationOnlyItem() {
		return informationOnlyItem;
	}

	public JMenuItem getNotApprovedItem() {
		return notApprovedItem;
	}

	public JMenuItem getNotForPublicReleaseItem() {
		return notForPublicReleaseItem;
	}

	public JMenuItem getPreliminaryResultsItem() {
		return preliminaryResultsItem;
	}

	public JMenuItem getSoldItem() {
		return soldItem;
	}

	public JMenuItem getTopSecretItem() {
		return topSecretItem;
	}

	public JMenuItem getVoidItem() {
		return voidItem;
	}

	// The buttons under the names the ribbon and the menu bar's toolbar pages use.

	public JToggleButton getNoteItem() {
		// Each of these returns the same instance as the matching get...Button getter. A listener
		// or state set through one name therefore shows through the other.
		return noteButton;
	}

	public JToggleButton getFreeTextItem() {
		return freeTextButton;
	}

	public JToggleButton getCalloutItem() {
		return calloutButton;
	}

	public JToggleButton getTypewriterItem() {
		return typewriterButton;
	}

	public JToggleButton getCircleItem() {
		return circleButton;
	}

	public JToggleButton getSquareItem() {
		return squareButton;
	}

	public JToggleButton getCloudItem() {
		return cloudButton;
	}

	public JToggleButton getPolygonItem() {
		return polygonButton;
	}

	public JToggleButton getPolylineItem() {
		return polylineButton;
	}

	public JToggleButton getLineItem() {
		return lineButton;
	}

	public JToggleButton getArrowItem() {
		return arrowButton;
	}

	public JToggleButton getPencilItem() {
		return pencilButton;
	}

	public JToggleButton getHighlightItem() {
		return highlightButton;
	}

	public JToggleButton getUnderlineItem() {
		return underlineButton;
	}

	public JToggleButton getStrikeOutItem() {
		return strikeOutButton;
	}

	public JToggleButton getSquigglyItem() {
		return squigglyButton;
	}

	/**
	 * The short name maps to replaceTextButton.
	 */
	public JToggleButton getReplaceItem() {
		return replaceTextButton;
	}

	public JToggleButton getCaretItem() {
		return caretButton;
	}

	public JToggleButton getLinkItem() {
		return linkButton;
	}

	public JToggleButton getSoundItem() {
		return soundButton;
	}

	public JToggleButton getStampItem() {
		return stampButton;
	}

	public JToggleButton getDistanceItem() {
		return distanceButton;
	}

	/**
	 * getRulerItem maps to tapeMeasureButton, not to distanceButton.
	 */
	public JToggleButton getRulerItem() {
		return tapeMeasureButton;
	}

	public JToggleButton getAreaItem() {
		return areaButton;
	}

	/**
	 * The same DropDownButton that getAttachFileButton returns.
	 */
	public AbstractButton getAttachmentItem() {
		return attachFileButton;
	}

	public JButton getImageItem() {
		return imageButton;
	}

	/**
	 * These three further aliases return noteButton, arrowButton and strikeOutButton.
	 */
	public JToggleButton getStickyNoteButton() {
		return noteButton;
	}

	public JToggleButton getArrowToolButton() {
		return arrowButton;
	}

	public JToggleButton getStrikeOutTextEditButton() {
		return strikeOutButton;
	}
}
