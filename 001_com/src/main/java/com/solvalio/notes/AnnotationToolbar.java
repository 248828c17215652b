package com.solvalio.notes;

import com.solvalio.notes.view.DropDownButton;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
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
	private final JToggleButton circleButton = toggle("Circle");
	private final JToggleButton arrowButton = toggle("Arrow");
	private final JToggleButton lineButton = toggle("Line");
	private final JToggleButton squareButton = toggle("Rectangle");
	private final JToggleButton areaHighlightButton = toggle("Area Highlight");
	private final JToggleButton pencilButton = toggle("Pencil");
	private final JToggleButton polygonButton = toggle("Polygon");
	private final JToggleButton cloudButton = toggle("Cloud");
	private final JToggleButton polylineButton = toggle("Polyline");
	private final JToggleButton freeTextButton = toggle("Text Box");
	private final JToggleButton calloutButton = toggle("Callout");
	private final JToggleButton typewriterButton = toggle("Typewriter");
	private final JToggleButton noteButton = toggle("Sticky Note");
	private final JToggleButton soundButton = toggle("Sound");
	private final JToggleButton linkButton = toggle("Link");
	private final JToggleButton highlightButton = toggle("Highlight");
	private final JToggleButton underlineButton = toggle("Underline");
	private final JToggleButton strikeOutButton = toggle("Strike Out");
	private final JToggleButton squigglyButton = toggle("Squiggly");
	private final JToggleButton replaceTextButton = toggle("Replace Text");
	private final JToggleButton caretButton = toggle("Insert Text");
	private final JToggleButton distanceButton = toggle("Distance");
	private final JToggleButton perimeterButton = toggle("Perimeter");
	private final JToggleButton areaButton = toggle("Area");
	private final JToggleButton tapeMeasureButton = toggle("Tape Measure");
	private final JToggleButton signatureButton = toggle("Signature");
	private final JToggleButton stampButton = toggle("Stamp");
	private final JButton imageButton = new JButton("Image");
	private final DropDownButton attachFileButton = new DropDownButton("Attach File");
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
	private final JPopupMenu toolMenu = new JPopupMenu();
	private final JCheckBoxMenuItem stickyButton = new JCheckBoxMenuItem("Keep Tool Selected");
	private final JMenuItem toolPropertiesButton = new JMenuItem("Tool Default Properties...");
	private final JToggleButton contentEditButton = toggle("Edit Content");
	private final JToggleButton redactionButton = toggle("Redact");
	private JMenuItem openItem;
	private JMenuItem copyItem;

	public AnnotationToolbar() {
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
		for (Component c : getComponents()) {
			if (c instanceof JToggleButton) {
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
		if (!e.isPopupTrigger()) {
			return;
		}
		String tool = ((JToggleButton) e.getComponent()).getActionCommand();
		stickyButton.setActionCommand("ToolSticky" + tool);
		toolPropertiesButton.setActionCommand("ToolProperties" + tool);
		toolMenu.show(e.getComponent(), e.getX(), e.getY());
	}

	private static JToggleButton toggle(String text) {
		JToggleButton button = new JToggleButton(text);
		button.setFocusable(false);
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
		if (openItem == null) {
			openItem = new JMenuItem("Open");
		}
		return openItem;
	}

	/**
	 * The popup's copy entry; the popup's owner gives it its command.
	 */
	public JMenuItem getCopyItem() {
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

	public JCheckBoxMenuItem getStickyButton() {
		return stickyButton;
	}

	public JMenuItem getToolPropertiesButton() {
		return toolPropertiesButton;
	}

	public JPopupMenu getStampMenu() {
		return stampMenu;
	}

	public JToggleButton getStampButton() {
		return stampButton;
	}

	public JButton getImageButton() {
		return imageButton;
	}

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

	public JToggleButton getRulerItem() {
		return tapeMeasureButton;
	}

	public JToggleButton getMeasureItem() {
		return areaButton;
	}

	public AbstractButton getAttachmentItem() {
		return attachFileButton;
	}

	public JButton getImageItem() {
		return imageButton;
	}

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
