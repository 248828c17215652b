/*
 * Builds the Comment ribbon task: nine bands (Tools, Text, Markups, Shapes, Draw, Stamps, Measure,
 * Media, Comments) of command and toggle buttons, plus a static tree that lists the same groups by
 * string keys. The constructor stores two mouse listeners and then calls every band getter, and
 * each band getter calls its button getters, so each band and button is created once, cached in a
 * field and returned unchanged by later calls. Whether the inherited viewer is a StudioMenuBar
 * decides which optional buttons are placed and whether the Comments band is included. Most
 * toggles receive annotationListener; every MouseAwareCommandButton and the tape-measure, sound,
 * link and 3D toggles receive menuListener.
 */
package com.solvalio.pdfStudio.gui.ribbon;

import com.solvalio.mb.icons.AnnotGroupIcon;
import com.solvalio.mb.icons.ChevronIcon;
import com.solvalio.mb.icons.CloudIcon;
import com.solvalio.mb.icons.EditIcon;
import com.solvalio.mb.icons.PagesLayoutIcon;
import com.solvalio.mb.icons.PenIcon2;
import com.solvalio.mb.icons.PencilIcon;
import com.solvalio.mb.icons.PrinterIcon;
import com.solvalio.mb.icons.RingIcon;
import com.solvalio.mb.icons.SlashIcon;
import com.solvalio.mb.icons.SpeakerIcon;
import com.solvalio.mb.icons.ThumbnailsIcon;
import com.solvalio.mb.icons.UserIcon;
import com.solvalio.mb.icons.HighlightIcon;
import com.solvalio.mb.icons.TextHeightIcon;
import com.solvalio.mb.icons.AddIcon;
import com.solvalio.mb.icons.ResizeIcon;
import com.solvalio.mb.icons.TrayIcon;
import com.solvalio.mb.icons.ToolIcon2;
import com.solvalio.mb.icons.ScallopIcon;
import com.solvalio.mb.icons.AnnotationIcon2;
import com.solvalio.mb.icons.ChainLinkIcon;
import com.solvalio.mb.icons.AlignmentIcon;
import com.solvalio.mb.icons.HandIcon;
import com.solvalio.mb.icons.SquareFrameIcon;
import com.solvalio.mb.icons.FilmIcon;
import com.solvalio.mb.icons.PenIcon;
import com.solvalio.mb.icons.ExternalLinkIcon;
import com.solvalio.mb.icons.StampIcon;
import com.solvalio.mb.icons.CameraIcon;
import com.solvalio.mb.icons.AttachIcon;
import com.solvalio.mb.icons.TrashIcon;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandButton;
import org.pushingpixels.flamingo.api.common.JCommandButton.CommandButtonKind;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandToggleButton;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.JRibbonBand;
import org.pushingpixels.flamingo.api.ribbon.RibbonElementPriority;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.RibbonTask;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.resize.CoreRibbonResizePolicies;
import org.pushingpixels.flamingo.api.ribbon.resize.IconRibbonBandResizePolicy;
import org.pushingpixels.flamingo.api.ribbon.resize.RibbonBandResizePolicy;
import com.solvalio.notes.resources.Messages;
import com.solvalio.icons.SearchDocumentIcon;
import com.solvalio.notes.icons.EraserIcon;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.NamedTreeNode;
import com.solvalio.pdfStudio.gui.StudioMenuBar;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.icons.CubeIcon;
import com.solvalio.pdfStudio.icons.DocumentEditIcon;
import com.solvalio.pdfStudio.icons.DrawIcon;
import com.solvalio.pdfStudio.icons.MarkerIcon;
import com.solvalio.pdfStudio.icons.ScissorsIcon;
import com.solvalio.pdfStudio.icons.DocumentIcon3;
import com.solvalio.pdfStudio.icons.SortArrowIcon;
import com.solvalio.pdfStudio.icons.AnonymizeIcon;
import com.solvalio.pdfStudioViewer.controller.MainFrame;

import java.awt.event.MouseAdapter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * This class implements the Comment ribbon task.
 *
 */
public class CommentRibbonTask extends AbstractViewerTask {
	/**
	 * The finished task, assigned once in the constructor and returned by createTask on every
	 * call.
	 */
	private RibbonTask ribbonTask;
	/**
	 * Band and button fields start null; each getter fills its field on the first call and returns
	 * the cached object after that, so nothing is built twice.
	 */
	private JRibbonBand toolsBand;
	/**
	 * The hand button is always placed in the Tools band; of the two select buttons below, only
	 * one is placed, chosen by viewer type.
	 */
	private JCommandToggleButton handButton;
	private JCommandToggleButton selectTextButton;
	private JCommandToggleButton selectionButton;
	private JRibbonBand textBand;
	/**
	 * Text band toggles, each created with annotationListener.
	 */
	private JCommandToggleButton typewriterButton;
	private JCommandToggleButton calloutButton;
	private JCommandToggleButton textBoxButton;
	private JCommandToggleButton stickyNoteButton;
	private JRibbonBand markupsBand;
	/**
	 * Markup toggles, each created with annotationListener; all six go into the band at LOW
	 * priority.
	 */
	private JCommandToggleButton highlightTextButton;
	private JCommandToggleButton crossOutTextButton;
	private JCommandToggleButton underlineTextButton;
	private JCommandToggleButton squigglyUnderlineButton;
	private JCommandToggleButton replaceTextButton;
	private JCommandToggleButton insertTextButton;
	private JRibbonBand shapesBand;
	/**
	 * Shape toggles, each created with annotationListener; the band adds them in a different order
	 * from these declarations.
	 */
	private JCommandToggleButton circleButton;
	private JCommandToggleButton squareButton;
	private JCommandToggleButton areaHighlightButton;
	private JCommandToggleButton polylineButton;
	private JCommandToggleButton polygonButton;
	private JCommandToggleButton cloudButton;
	private JCommandToggleButton lineButton;
	private JCommandToggleButton arrowButton;
	private JRibbonBand drawBand;
	private JCommandToggleButton pencilButton;
	private JCommandToggleButton markerButton;
	private JCommandToggleButton eraserButton;
	private JRibbonBand stampsBand;
	/**
	 * The stamps toggle gets annotationListener; the three command buttons after it get
	 * menuListener.
	 */
	private JCommandToggleButton stampsButton;
	private JCommandButton imageButton;
	private JCommandButton createStampButton;
	private JCommandButton manageStampsButton;
	private JRibbonBand measureBand;
	/**
	 * The tape measure gets menuListener; distance, perimeter and area get annotationListener.
	 */
	private JCommandToggleButton tapeMeasureButton;
	private JCommandToggleButton distanceButton;
	private JCommandToggleButton perimeterButton;
	private JCommandToggleButton areaButton;
	private JRibbonBand mediaBand;
	/**
	 * attachFileMenuButton, linkButton and add3DButton are placed only for a StudioMenuBar viewer,
	 * and attachFileButton only for any other viewer.
	 */
	private JCommandToggleButton soundButton;
	private JCommandButton attachFileMenuButton;
	private JCommandToggleButton attachFileButton;
	private JCommandToggleButton linkButton;
	private JCommandToggleButton add3DButton;
	private JRibbonBand commentsBand;
	/**
	 * Comments band buttons, all MouseAwareCommandButtons given menuListener; the band is added to
	 * the task only for a StudioMenuBar viewer.
	 */
	private JCommandButton viewButton;
	private JCommandButton exportButton;
	private JCommandButton importButton;
	private JCommandButton flattenButton;
	private JCommandButton deleteButton;
	private JCommandButton anonymizeButton;
	/**
	 * Handed to annotation-style buttons when they are created; each button keeps the reference it
	 * got, so assigning a new value later would not reach buttons already built.
	 */
	private MouseAdapter annotationListener;
	/**
	 * Handed to menu-style buttons when they are created, under the same rule as
	 * annotationListener.
	 */
	private MouseAdapter menuListener;

	/**
	 * Create an instance of CommentRibbonTask.
	 */
	public CommentRibbonTask(MainFrame mainFrame, MouseAdapter annotationListener, MouseAdapter menuListener) {
		// The band getters below read the inherited viewer field, so it must already hold its
		// value when this call returns.
		super(mainFrame);
		// Both listeners must be stored before any band getter runs, because the button getters
		// pass these fields to each new button; building the bands first would give every wired
		// button a null listener.
		this.annotationListener = annotationListener;
		this.menuListener = menuListener;

		// A StudioMenuBar viewer gets the ninth Comments band; any other viewer gets the first
		// eight. getToolsBand and getMediaBand repeat the same test, so all three checks must stay
		// in agreement.
		if (viewer instanceof StudioMenuBar) {
			// Bands appear on the ribbon in the order of these arguments, left to right.
			ribbonTask = new RibbonTask(Messages.getString("Comment"), getToolsBand(),
					getTextBand(), getMarkupsBand(), getShapesBand(),
					getDrawBand(), getStampsBand(), getMeasureBand(),
					getMediaBand(), getCommentsBand());
		} else {
			// No Comments band here, so commentsBand and its six buttons stay null unless their
			// public getters are called later.
			ribbonTask = new RibbonTask(Messages.getString("Comment"), getToolsBand(),
					getTextBand(), getMarkupsBand(), getShapesBand(),
					getDrawBand(), getStampsBand(), getMeasureBand(),
					getMediaBand());
		}
		// Gives the task the key tip C for keyboard navigation of the ribbon.
		ribbonTask.setKeyTip("C");
	}

	/**
	 * Returns the cached task; nothing is rebuilt, so every caller gets the same instance.
	 */
	@Override
	public RibbonTask createTask() {
		return ribbonTask;
	}

	/**
	 * Builds a new tree each call, grouping command keys the same way the bands group buttons,
	 * without needing an instance. Unlike the constructor, it does not check viewer type: every
	 * group, including Comments, and every listed leaf is always present. Leaves hold fixed
	 * strings rather than buttons.
	 */
	public static DefaultMutableTreeNode createCommentTree() {
		// The root label uses the same Messages key as the ribbon task title.
		DefaultMutableTreeNode commentNode = new DefaultMutableTreeNode(Messages.getString("Comment"));
		// Each group label is looked up with the same bundle and key as the matching band title,
		// so renaming one of those keys means changing both places.
		NamedTreeNode toolsNode = new NamedTreeNode(LabelBundle.lookup.getString("Tools"), null);
		// Leaf strings are passed as they stand and are not localized; consumers of the tree
		// depend on these exact values.
		toolsNode.add(new DefaultMutableTreeNode("StopSelect"));
		toolsNode.add(new DefaultMutableTreeNode("StartSelect"));
		toolsNode.add(new DefaultMutableTreeNode("editobjects"));
		commentNode.add(toolsNode);

		// Like the Text band title, this label comes from Localizer rather than LabelBundle.
		NamedTreeNode textNode = new NamedTreeNode(Localizer.bundle.getString("Text"), null);
		textNode.add(new DefaultMutableTreeNode("TypeWriter"));
		textNode.add(new DefaultMutableTreeNode("Callout"));
		textNode.add(new DefaultMutableTreeNode("FreeText"));
		textNode.add(new DefaultMutableTreeNode("Note"));
		commentNode.add(textNode);

		NamedTreeNode markupsNode = new NamedTreeNode(LabelBundle.lookup.getString("Markups"), null);
		// Six markup leaves for the band's six buttons, listed in an order of their own.
		markupsNode.add(new DefaultMutableTreeNode("Highlight"));
		markupsNode.add(new DefaultMutableTreeNode("Squiggly"));
		markupsNode.add(new DefaultMutableTreeNode("StrikeOut"));
		markupsNode.add(new DefaultMutableTreeNode("StrikeOutTextEdit"));
		markupsNode.add(new DefaultMutableTreeNode("Underline"));
		markupsNode.add(new DefaultMutableTreeNode("Caret"));
		commentNode.add(markupsNode);

		NamedTreeNode shapesNode = new NamedTreeNode(LabelBundle.lookup.getString("Shapes"), null);
		// The leaf order here matches the row-by-row reading of the Shapes band layout traced at
		// getShapesBand.
		shapesNode.add(new DefaultMutableTreeNode("Circle"));
		shapesNode.add(new DefaultMutableTreeNode("Square"));
		shapesNode.add(new DefaultMutableTreeNode("AreaHighlight"));
		shapesNode.add(new DefaultMutableTreeNode("Polyline"));
		shapesNode.add(new DefaultMutableTreeNode("Polygon"));
		shapesNode.add(new DefaultMutableTreeNode("Cloud"));
		shapesNode.add(new DefaultMutableTreeNode("Line"));
		shapesNode.add(new DefaultMutableTreeNode("Arrow"));
		commentNode.add(shapesNode);
		
		NamedTreeNode drawNode = new NamedTreeNode(LabelBundle.lookup.getString("Draw"), null);
		drawNode.add(new DefaultMutableTreeNode("Pencil"));
		drawNode.add(new DefaultMutableTreeNode("Marker"));
		drawNode.add(new DefaultMutableTreeNode("Eraser"));
		commentNode.add(drawNode);

		NamedTreeNode stampsNode = new NamedTreeNode(LabelBundle.lookup.getString("Stamps"), null);
		stampsNode.add(new DefaultMutableTreeNode("Stamp"));
		stampsNode.add(new DefaultMutableTreeNode("Image"));
		stampsNode.add(new DefaultMutableTreeNode("CreateStamp"));
		stampsNode.add(new DefaultMutableTreeNode("ManageStamps"));
		commentNode.add(stampsNode);
		
		NamedTreeNode measureNode = new NamedTreeNode(LabelBundle.lookup.getString("Measure"), null);
		measureNode.add(new DefaultMutableTreeNode("TapeMeasure"));
		measureNode.add(new DefaultMutableTreeNode("Distance"));
		measureNode.add(new DefaultMutableTreeNode("Perimeter"));
		measureNode.add(new DefaultMutableTreeNode("Area"));
		commentNode.add(measureNode);

		NamedTreeNode mediaNode = new NamedTreeNode(LabelBundle.lookup.getString("Media"), null);
		// Link is listed first, as it is in the Media band for a StudioMenuBar viewer, even though
		// the tree does not depend on viewer type.
		mediaNode.add(new DefaultMutableTreeNode("Link"));
		mediaNode.add(new DefaultMutableTreeNode("Sound"));
		mediaNode.add(new DefaultMutableTreeNode("AttachFile"));
		mediaNode.add(new DefaultMutableTreeNode("3D"));
		commentNode.add(mediaNode);
		
		NamedTreeNode commentsNode = new NamedTreeNode(Localizer.bundle.getString("Comments"), null);
		// Six leaves, one per Comments band button, in the same order the band adds them.
		commentsNode.add(new DefaultMutableTreeNode("showcomments"));
		commentsNode.add(new DefaultMutableTreeNode("ExportAnnots"));
		commentsNode.add(new DefaultMutableTreeNode("ImportAnnots"));
		commentsNode.add(new DefaultMutableTreeNode("FlattenAnnotsMenu"));
		commentsNode.add(new DefaultMutableTreeNode("DeleteAnnotsMenu"));
		commentsNode.add(new DefaultMutableTreeNode("AnonymizeAnnots"));
		commentNode.add(commentsNode);
		
		
		return commentNode;
	}

	/**
	 * Builds the Tools band on first call: the hand button first, then one select button picked by
	 * viewer type. Only the picked select button is created here; the other is created only if its
	 * getter is called elsewhere.
	 */
	private JRibbonBand getToolsBand() {
		if (toolsBand == null) {
			toolsBand = new JRibbonBand(LabelBundle.lookup.getString("Tools"), new HandIcon(24));
			toolsBand.addCommandButton(getHandButton(), RibbonElementPriority.MEDIUM);
			if (viewer instanceof StudioMenuBar) {
				toolsBand.addCommandButton(getSelectionButton(), RibbonElementPriority.MEDIUM);
			} else {
				toolsBand.addCommandButton(getSelectTextButton(), RibbonElementPriority.MEDIUM);
			}


			// Flamingo tries the policies in list order until the band fits its width. None
			// applies no reduction, Mirror lays buttons out at their declared priorities, Mid2Low
			// turns the two MEDIUM buttons (icon and text) into LOW ones (icon only), and the icon
			// policy folds the band into one collapsed button.
			List<RibbonBandResizePolicy> policies = new ArrayList<RibbonBandResizePolicy>();
			policies.add(new CoreRibbonResizePolicies.None(toolsBand.getControlPanel()));
			policies.add(new CoreRibbonResizePolicies.Mirror(toolsBand.getControlPanel()));
			policies.add(new CoreRibbonResizePolicies.Mid2Low(toolsBand.getControlPanel()));
			policies.add(new IconRibbonBandResizePolicy(toolsBand.getControlPanel()));

			// Replaces the band's default policies with this list; the final icon policy is what
			// produces the collapsed button.
			toolsBand.setResizePolicies(policies);
		}

		return toolsBand;
	}

	/**
	 * A plain JCommandToggleButton; this class attaches no listener to it.
	 */
	public JCommandToggleButton getHandButton() {
		if (handButton == null) {
			handButton = new JCommandToggleButton(LabelBundle.lookup.getString("Hand"), new HandIcon(24));
			handButton.setToolTipText(Localizer.bundle.getString("DragScrollPage"));
		}

		return handButton;
	}

	/**
	 * Placed only when the viewer is not a StudioMenuBar; a call in the other case creates a
	 * button that sits in no band.
	 */
	public JCommandToggleButton getSelectTextButton() {
		if (selectTextButton == null) {
			selectTextButton = new JCommandToggleButton(Localizer.bundle.getString("SelectText"), new TextHeightIcon(24));			
			selectTextButton.setToolTipText(Localizer.bundle.getString("SelectText")); 
		}

		return selectTextButton;
	}

	/**
	 * Placed only for a StudioMenuBar viewer.
	 */
	public JCommandToggleButton getSelectionButton() {
		if (selectionButton == null) {
			selectionButton = new JCommandToggleButton(LabelBundle.lookup.getString("Selection"), new SearchDocumentIcon(24));			
			selectionButton.setToolTipText(LabelBundle.lookup.getString("Selection"), false);
			// Gives the button an action area and a popup area, with the main area acting as the
			// action.
			selectionButton.setCommandButtonKind(CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
		}

		return selectionButton;
	}

	/**
	 * Typewriter is TOP, so it shows as the large button; the three MEDIUM buttons stack in a
	 * single column beside it.
	 */
	private JRibbonBand getTextBand() {
		if (textBand == null) {
			textBand = new JRibbonBand(Localizer.bundle.getString("Text"), new AddIcon(24)); 
			textBand.addCommandButton(getTypewriterButton(), RibbonElementPriority.TOP);
			textBand.addCommandButton(getCalloutButton(), RibbonElementPriority.MEDIUM);
			textBand.addCommandButton(getTextBoxButton(), RibbonElementPriority.MEDIUM);
			textBand.addCommandButton(getStickyNoteButton(), RibbonElementPriority.MEDIUM);


			// Starts with Mirror instead of None, so even the widest step lays the buttons out by
			// their declared priorities.
			List<RibbonBandResizePolicy> policies = new ArrayList<RibbonBandResizePolicy>();
			policies.add(new CoreRibbonResizePolicies.Mirror(textBand.getControlPanel()));
			policies.add(new CoreRibbonResizePolicies.Mirror(textBand.getControlPanel()));
			policies.add(new CoreRibbonResizePolicies.Mid2Low(textBand.getControlPanel()));
			policies.add(new IconRibbonBandResizePolicy(textBand.getControlPanel()));

			textBand.setResizePolicies(policies);
		}

		return textBand;
	}

	/**
	 * Like the other annotation buttons, it captures annotationListener when created, which is why
	 * the constructor assigns that field first.
	 */
	public JCommandToggleButton getTypewriterButton() {
		if (typewriterButton == null) {
			// The 24-pixel icon suits its TOP priority; the MEDIUM text buttons use 16-pixel
			// icons.
			typewriterButton = new MouseAwareToggleButton(Localizer.bundle.getString("Typewriter"), new AddIcon(24), annotationListener);
			typewriterButton.setToolTipText(Localizer.bundle.getString("Typewriter"), false);
		}

		return typewriterButton;
	}

	public JCommandToggleButton getCalloutButton() {
		if (calloutButton == null) {
			calloutButton = new MouseAwareToggleButton(Localizer.bundle.getString("Callout"), new AlignmentIcon(16), annotationListener);
			calloutButton.setToolTipText(Localizer.bundle.getString("Callout"), false);
		}

		return calloutButton;
	}

	public JCommandToggleButton getTextBoxButton() {
		if (textBoxButton == null) {
			textBoxButton = new MouseAwareToggleButton(Localizer.bundle.getString("TextBox"), new PrinterIcon(16), annotationListener);
			textBoxButton.setToolTipText(Localizer.bundle.getString("TextBox"), false);
		}

		return textBoxButton;
	}

	public JCommandToggleButton getStickyNoteButton() {
		if (stickyNoteButton == null) {
			// AnnotationIcon2 is chosen by a constant; the Comments band builds other variants
			// from the same class with ELLIPSIS, EXPORT and IMPORT.
			stickyNoteButton = new MouseAwareToggleButton(Localizer.bundle.getString("StickyNote"), new AnnotationIcon2(16, AnnotationIcon2.STICKY_NOTE), annotationListener);
			stickyNoteButton.setToolTipText(Localizer.bundle.getString("StickyNote"), false);
		}

		return stickyNoteButton;
	}

	/**
	 * All six buttons are LOW, and Flamingo stacks small buttons three to a column, so a
	 * full-width band shows two columns: highlight, cross-out, underline, then squiggly, replace,
	 * insert.
	 */
	private JRibbonBand getMarkupsBand() {
		if (markupsBand == null) {
			markupsBand = new JRibbonBand(LabelBundle.lookup.getString("Markups"), new DocumentEditIcon(24));
			markupsBand.addCommandButton(getHighlightTextButton(), RibbonElementPriority.LOW);
			markupsBand.addCommandButton(getCrossOutTextButton(), RibbonElementPriority.LOW);
			markupsBand.addCommandButton(getUnderlineTextButton(), RibbonElementPriority.LOW);
			markupsBand.addCommandButton(getSquigglyUnderlineButton(), RibbonElementPriority.LOW);
			markupsBand.addCommandButton(getReplaceTextButton(), RibbonElementPriority.LOW);
			markupsBand.addCommandButton(getInsertTextButton(), RibbonElementPriority.LOW);


			// Every button is already LOW, so the list has no Mid2Low step; the layout stays as
			// declared until the icon policy collapses the band.
			List<RibbonBandResizePolicy> policies = new ArrayList<RibbonBandResizePolicy>();
			policies.add(new CoreRibbonResizePolicies.Mirror(markupsBand.getControlPanel()));
			policies.add(new CoreRibbonResizePolicies.Mirror(markupsBand.getControlPanel()));
			policies.add(new CoreRibbonResizePolicies.Mirror(markupsBand.getControlPanel()));
			policies.add(new IconRibbonBandResizePolicy(markupsBand.getControlPanel()));

			markupsBand.setResizePolicies(policies);
		}

		return markupsBand;
	}

	/**
	 * Returns the button the band shows once the icon policy collapses it, cast to a toggle
	 * button; the band itself comes from the cached field built during construction.
	 */
	public JCommandToggleButton getMarkupsCollapsedButton() {
		return (JCommandToggleButton) getMarkupsBand().getCollapsedButton();
	}


	public JCommandToggleButton getHighlightTextButton() {
		if (highlightTextButton == null) {
			highlightTextButton = new MouseAwareToggleButton(Localizer.bundle.getString("HighlightText"), new HighlightIcon(16), annotationListener);
			highlightTextButton.setToolTipText(Localizer.bundle.getString("HighlightText"), false);
		}

		return highlightTextButton;
	}

	public JCommandToggleButton getCrossOutTextButton() {
		if (crossOutTextButton == null) {
			crossOutTextButton = new MouseAwareToggleButton(Localizer.bundle.getString("CrossOutText"), new ToolIcon2(16), annotationListener);
			crossOutTextButton.setToolTipText(Localizer.bundle.getString("CrossOutText"), false);
		}

		return crossOutTextButton;
	}

	public JCommandToggleButton getUnderlineTextButton() {
		if (underlineTextButton == null) {
			underlineTextButton = new MouseAwareToggleButton(Localizer.bundle.getString("UnderlineText"), new TrayIcon(16), annotationListener);
			underlineTextButton.setToolTipText(Localizer.bundle.getString("UnderlineText"), false);
		}

		return underlineTextButton;
	}

	public JCommandToggleButton getSquigglyUnderlineButton() {
		if (squigglyUnderlineButton == null) {
			squigglyUnderlineButton = new MouseAwareToggleButton(Localizer.bundle.getString("SquigglyUnderlineText"), new ScallopIcon(16), annotationListener);
			squigglyUnderlineButton.setToolTipText(Localizer.bundle.getString("SquigglyUnderlineText"), false);
		}

		return squigglyUnderlineButton;
	}

	public JCommandToggleButton getReplaceTextButton() {
		if (replaceTextButton == null) {
			// Label and tooltip come from Messages rather than Localizer like its neighbours, so
			// the ReplaceText key must exist in that bundle.
			replaceTextButton = new MouseAwareToggleButton(Messages.getString("ReplaceText"), new PenIcon2(16), annotationListener);
			replaceTextButton.setToolTipText(Messages.getString("ReplaceText"), false);
		}

		return replaceTextButton;
	}

	public JCommandToggleButton getInsertTextButton() {
		if (insertTextButton == null) {
			insertTextButton = new MouseAwareToggleButton(Localizer.bundle.getString("InsertText"), new ChevronIcon(16), annotationListener);
			insertTextButton.setToolTipText(Localizer.bundle.getString("InsertText"), false);
		}

		return insertTextButton;
	}

	/**
	 * Eight LOW buttons fill columns of three in add order: circle, polyline, line; then square,
	 * polygon, arrow; then area highlight, cloud. Read row by row, this gives circle, square, area
	 * highlight / polyline, polygon, cloud / line, arrow, which is the field and tree order.
	 */
	private JRibbonBand getShapesBand() {
		if (shapesBand == null) {
			shapesBand = new JRibbonBand(LabelBundle.lookup.getString("Shapes"), new AnnotGroupIcon(24, null));
			shapesBand.addCommandButton(getCircleButton(), RibbonElementPriority.LOW);
			shapesBand.addCommandButton(getPolylineButton(), RibbonElementPriority.LOW);
			shapesBand.addCommandButton(getLineButton(), RibbonElementPriority.LOW);
			shapesBand.addCommandButton(getSquareButton(), RibbonElementPriority.LOW);
			shapesBand.addCommandButton(getPolygonButton(), RibbonElementPriority.LOW);
			shapesBand.addCommandButton(getArrowButton(), RibbonElementPriority.LOW);
			shapesBand.addCommandButton(getAreaHighlightButton(), RibbonElementPriority.LOW);
			shapesBand.addCommandButton(getCloudButton(), RibbonElementPriority.LOW);

			// As in Markups, all buttons are already LOW, so only Mirror steps come before the
			// collapse.
			List<RibbonBandResizePolicy> policies = new ArrayList<RibbonBandResizePolicy>();
			policies.add(new CoreRibbonResizePolicies.Mirror(shapesBand.getControlPanel()));
			policies.add(new CoreRibbonResizePolicies.Mirror(shapesBand.getControlPanel()));
			policies.add(new CoreRibbonResizePolicies.Mirror(shapesBand.getControlPanel()));
			policies.add(new IconRibbonBandResizePolicy(shapesBand.getControlPanel()));

			shapesBand.setResizePolicies(policies);
		}

		return shapesBand;
	}

	/**
	 * Same pattern as getMarkupsCollapsedButton, for the Shapes band.
	 */
	public JCommandToggleButton getShapesCollapsedButton() {
		return (JCommandToggleButton) getShapesBand().getCollapsedButton();
	}


	public JCommandToggleButton getCircleButton() {
		if (circleButton == null) {
			circleButton = new MouseAwareToggleButton(Localizer.bundle.getString("Circle"), new RingIcon(16), annotationListener);
			circleButton.setToolTipText(Localizer.bundle.getString("Circle"), false);
		}

		return circleButton;
	}

	public JCommandToggleButton getSquareButton() {
		if (squareButton == null) {
			squareButton = new MouseAwareToggleButton(Localizer.bundle.getString("Square"), new SquareFrameIcon(16), annotationListener);
			squareButton.setToolTipText(Localizer.bundle.getString("Square"), false);
		}

		return squareButton;
	}

	public JCommandToggleButton getAreaHighlightButton() {
		if (areaHighlightButton == null) {
			// The label key AreaHighlighter is not the same string as the tree leaf AreaHighlight;
			// the two sets of strings are kept separately.
			areaHighlightButton = new MouseAwareToggleButton(Localizer.bundle.getString("AreaHighlighter"), new FilmIcon(16), annotationListener);
			areaHighlightButton.setToolTipText(Localizer.bundle.getString("AreaHighlighter"), false);
		}

		return areaHighlightButton;
	}

	public JCommandToggleButton getPolylineButton() {
		if (polylineButton == null) {
			polylineButton = new MouseAwareToggleButton(Localizer.bundle.getString("Polyline"), new PencilIcon(16), annotationListener);
			polylineButton.setToolTipText(Localizer.bundle.getString("Polyline"), false);
		}

		return polylineButton;
	}

	public JCommandToggleButton getPolygonButton() {
		if (polygonButton == null) {
			polygonButton = new MouseAwareToggleButton(Localizer.bundle.getString("Polygon"), new PenIcon(16), annotationListener);
			polygonButton.setToolTipText(Localizer.bundle.getString("Polygon"), false);
		}

		return polygonButton;
	}

	public JCommandToggleButton getCloudButton() {
		if (cloudButton == null) {
			cloudButton = new MouseAwareToggleButton(Localizer.bundle.getString("Cloud"), new CloudIcon(16), annotationListener);
			cloudButton.setToolTipText(Localizer.bundle.getString("Cloud"), false);
		}

		return cloudButton;
	}

	public JCommandToggleButton getLineButton() {
		if (lineButton == null) {
			lineButton = new MouseAwareToggleButton(Localizer.bundle.getString("Line"), new SlashIcon(16), annotationListener);
			lineButton.setToolTipText(Localizer.bundle.getString("Line"), false);
		}

		return lineButton;
	}

	public JCommandToggleButton getArrowButton() {
		if (arrowButton == null) {
			arrowButton = new MouseAwareToggleButton(Localizer.bundle.getString("Arrow"), new ExternalLinkIcon(16), annotationListener);
			arrowButton.setToolTipText(Localizer.bundle.getString("Arrow"), false);
		}

		return arrowButton;
	}


	/**
	 * Three MEDIUM buttons fill one column.
	 */
	private JRibbonBand getDrawBand() {
		if (drawBand == null) {
			drawBand = new JRibbonBand(LabelBundle.lookup.getString("Draw"), new DrawIcon(24)); 
			drawBand.addCommandButton(getPencilButton(), RibbonElementPriority.MEDIUM);
			drawBand.addCommandButton(getMarkerButton(), RibbonElementPriority.MEDIUM);
			drawBand.addCommandButton(getEraserButton(), RibbonElementPriority.MEDIUM);

			// Mid2Low comes only after three Mirror steps, so the buttons drop to icon-only when
			// no Mirror step fits, and the band collapses when Mid2Low does not fit either.
			List<RibbonBandResizePolicy> policies = new ArrayList<RibbonBandResizePolicy>();
			policies.add(new CoreRibbonResizePolicies.Mirror(drawBand.getControlPanel()));
			policies.add(new CoreRibbonResizePolicies.Mirror(drawBand.getControlPanel()));
			policies.add(new CoreRibbonResizePolicies.Mirror(drawBand.getControlPanel()));
			policies.add(new CoreRibbonResizePolicies.Mid2Low(drawBand.getControlPanel()));
			policies.add(new IconRibbonBandResizePolicy(drawBand.getControlPanel()));

			drawBand.setResizePolicies(policies);
		}

		return drawBand;
	}

	/**
	 * Same pattern as getMarkupsCollapsedButton, for the Draw band.
	 */
	public JCommandToggleButton getDrawCollapsedButton() {
		return (JCommandToggleButton) getDrawBand().getCollapsedButton();
	}


	public JCommandToggleButton getPencilButton() {
		if (pencilButton == null) {
			pencilButton = new MouseAwareToggleButton(Localizer.bundle.getString("Pencil"), new EditIcon(16), annotationListener);
			pencilButton.setToolTipText(Localizer.bundle.getString("Pencil"), false);
		}

		return pencilButton;
	}

	public JCommandToggleButton getMarkerButton() {
		if (markerButton == null) {
			// Uses the Messages bundle for label and tooltip, unlike pencil, which uses Localizer.
			markerButton = new MouseAwareToggleButton(Messages.getString("Marker"), new MarkerIcon(16), annotationListener);
			markerButton.setToolTipText(Messages.getString("Marker"), false);
		}

		return markerButton;
	}

	public JCommandToggleButton getEraserButton() {
		if (eraserButton == null) {
			// Uses LabelBundle for its text and an icon from a different icons package than the
			// other draw buttons.
			eraserButton = new MouseAwareToggleButton(LabelBundle.lookup.getString("Eraser"), new EraserIcon(16), annotationListener);
			eraserButton.setToolTipText(LabelBundle.lookup.getString("Eraser"), false);
		}

		return eraserButton;
	}


	/**
	 * The stamps toggle is TOP with a 24-pixel icon; image, create and manage stack as MEDIUM in
	 * one column.
	 */
	private JRibbonBand getStampsBand() {
		if (stampsBand == null) {
			stampsBand = new JRibbonBand(LabelBundle.lookup.getString("Stamps"), new UserIcon(24)); 
			stampsBand.addCommandButton(getStampsButton(), RibbonElementPriority.TOP);
			stampsBand.addCommandButton(getImageButton(), RibbonElementPriority.MEDIUM);
			stampsBand.addCommandButton(getCreateStampButton(), RibbonElementPriority.MEDIUM);
			stampsBand.addCommandButton(getManageStampsButton(), RibbonElementPriority.MEDIUM);

			// After one Mirror step, Mid2Low makes the three MEDIUM buttons icon-only while the
			// TOP stamps button stays large.
			List<RibbonBandResizePolicy> policies = new ArrayList<RibbonBandResizePolicy>();
			policies.add(new CoreRibbonResizePolicies.Mirror(stampsBand.getControlPanel()));
			policies.add(new CoreRibbonResizePolicies.Mid2Low(stampsBand.getControlPanel()));
			policies.add(new CoreRibbonResizePolicies.Mid2Low(stampsBand.getControlPanel()));
			policies.add(new IconRibbonBandResizePolicy(stampsBand.getControlPanel()));

			stampsBand.setResizePolicies(policies);
		}

		return stampsBand;
	}

	public JCommandToggleButton getStampsButton() {
		if (stampsButton == null) {
			// Label comes from LabelBundle's Stamps key, but the tooltip comes from Localizer's
			// RubberStamp key.
			stampsButton = new MouseAwareToggleButton(LabelBundle.lookup.getString("Stamps"), new UserIcon(24), annotationListener);
			stampsButton.setToolTipText(Localizer.bundle.getString("RubberStamp"), false);
		}

		return stampsButton;
	}

	/**
	 * A command button rather than a toggle, so it has no selected state; it receives
	 * menuListener.
	 */
	public JCommandButton getImageButton() {
		if (imageButton == null) {
			imageButton = new MouseAwareCommandButton(Localizer.bundle.getString("Image"), new StampIcon(16), menuListener);
			imageButton.setToolTipText(Localizer.bundle.getString("Image"), false);
		}

		return imageButton;
	}

	public JCommandButton getCreateStampButton() {
		if (createStampButton == null) {
			// UserIcon is built with true here and with false for the manage button; that flag is
			// the only difference between the two constructions.
			createStampButton = new MouseAwareCommandButton(LabelBundle.lookup.getString("Create"), new UserIcon(16, true), menuListener);
			createStampButton.setToolTipText(LabelBundle.lookup.getString("Create"), false);
			// POPUP_ONLY makes a click anywhere on the button open its popup instead of firing an
			// action.
			createStampButton.setCommandButtonKind(CommandButtonKind.POPUP_ONLY);
		}

		return createStampButton;
	}

	public JCommandButton getManageStampsButton() {
		if (manageStampsButton == null) {
			manageStampsButton = new MouseAwareCommandButton(LabelBundle.lookup.getString("Manage"), new UserIcon(16, false), menuListener);
			// Keeps the default command kind, unlike the create button, and takes its tooltip from
			// a different key than its label.
			manageStampsButton.setToolTipText(LabelBundle.lookup.getString("ManageStamps"), true);
		}

		return manageStampsButton;
	}

	/**
	 * The tape measure is TOP; distance, perimeter and area stack as MEDIUM.
	 */
	private JRibbonBand getMeasureBand() {
		if (measureBand == null) {
			measureBand = new JRibbonBand(LabelBundle.lookup.getString("Measure"), new ScissorsIcon(16));
			measureBand.addCommandButton(getTapeMeasureButton(), RibbonElementPriority.TOP);
			measureBand.addCommandButton(getDistanceButton(), RibbonElementPriority.MEDIUM);
			measureBand.addCommandButton(getPerimeterButton(), RibbonElementPriority.MEDIUM);
			measureBand.addCommandButton(getAreaButton(), RibbonElementPriority.MEDIUM);

			List<RibbonBandResizePolicy> policies = new ArrayList<RibbonBandResizePolicy>();
			policies.add(new CoreRibbonResizePolicies.Mirror(measureBand.getControlPanel()));
			policies.add(new CoreRibbonResizePolicies.Mirror(measureBand.getControlPanel()));
			policies.add(new CoreRibbonResizePolicies.Mid2Low(measureBand.getControlPanel()));
			policies.add(new IconRibbonBandResizePolicy(measureBand.getControlPanel()));

			measureBand.setResizePolicies(policies);
		}

		return measureBand;
	}

	/**
	 * Same pattern as getMarkupsCollapsedButton, for the Measure band.
	 */
	public JCommandToggleButton getMeasureCollapsedButton() {
		return (JCommandToggleButton) getMeasureBand().getCollapsedButton();
	}


	public JCommandToggleButton getDistanceButton() {
		if (distanceButton == null) {
			distanceButton = new MouseAwareToggleButton(Localizer.bundle.getString("Distance"), new ResizeIcon(16), annotationListener);
			distanceButton.setToolTipText(Localizer.bundle.getString("Distance"), false);
		}

		return distanceButton;
	}

	public JCommandToggleButton getTapeMeasureButton() {
		if (tapeMeasureButton == null) {
			// A toggle like its three neighbours, but it receives menuListener rather than
			// annotationListener.
			tapeMeasureButton = new MouseAwareToggleButton(Localizer.bundle.getString("TapeMeasure"), new CameraIcon(16), menuListener);
			tapeMeasureButton.setToolTipText(Localizer.bundle.getString("TapeMeasure"), false);
		}

		return tapeMeasureButton;
	}

	public JCommandToggleButton getPerimeterButton() {
		if (perimeterButton == null) {
			perimeterButton = new MouseAwareToggleButton(Localizer.bundle.getString("Perimeter"), new ThumbnailsIcon(16), annotationListener);
			perimeterButton.setToolTipText(Localizer.bundle.getString("Perimeter"), false);
		}

		return perimeterButton;
	}

	public JCommandToggleButton getAreaButton() {
		if (areaButton == null) {
			areaButton = new MouseAwareToggleButton(Localizer.bundle.getString("Area"), new PagesLayoutIcon(16), annotationListener);
			areaButton.setToolTipText(Localizer.bundle.getString("Area"), false);
		}

		return areaButton;
	}


	/**
	 * Contents depend on viewer type. A StudioMenuBar viewer gets link (TOP), sound, the
	 * attach-file menu button and 3D; any other viewer gets only sound and the plain attach-file
	 * toggle, two MEDIUM buttons with no TOP one.
	 */
	private JRibbonBand getMediaBand() {
		if (mediaBand == null) {
			mediaBand = new JRibbonBand(LabelBundle.lookup.getString("Media"), new StampIcon(16)); 
			if (viewer instanceof StudioMenuBar) {
				mediaBand.addCommandButton(getLinkButton(), RibbonElementPriority.TOP);
			}

			// Sound is added between the two viewer checks so that, for a StudioMenuBar viewer, it
			// stays second after link.
			mediaBand.addCommandButton(getSoundButton(), RibbonElementPriority.MEDIUM);
			if (viewer instanceof StudioMenuBar) {
				mediaBand.addCommandButton(getAttachFileMenuButton(), RibbonElementPriority.MEDIUM);
				mediaBand.addCommandButton(getAdd3DButton(), RibbonElementPriority.MEDIUM);
			} else {
				mediaBand.addCommandButton(getAttachFileButton(), RibbonElementPriority.MEDIUM);
			}

			// Two Mirror steps, then Mid2Low shrinks the MEDIUM buttons before the band collapses;
			// a TOP link button keeps its size under Mid2Low.
			List<RibbonBandResizePolicy> policies = new ArrayList<RibbonBandResizePolicy>();
			policies.add(new CoreRibbonResizePolicies.Mirror(mediaBand.getControlPanel()));
			policies.add(new CoreRibbonResizePolicies.Mirror(mediaBand.getControlPanel()));
			policies.add(new CoreRibbonResizePolicies.Mid2Low(mediaBand.getControlPanel()));
			policies.add(new IconRibbonBandResizePolicy(mediaBand.getControlPanel()));

			mediaBand.setResizePolicies(policies);
		}

		return mediaBand;
	}

	public JCommandToggleButton getSoundButton() {
		if (soundButton == null) {
			// A toggle wired to menuListener, unlike the annotation toggles.
			soundButton = new MouseAwareToggleButton(Localizer.bundle.getString("Sound"), new SpeakerIcon(16), menuListener);
			soundButton.setToolTipText(Localizer.bundle.getString("Sound"), false);
		}

		return soundButton;
	}

	/**
	 * A plain toggle with no listener, used only for viewers that are not a StudioMenuBar;
	 * getAttachFileMenuButton supplies the StudioMenuBar variant.
	 */
	public JCommandToggleButton getAttachFileButton() {
		if (attachFileButton == null) {
			attachFileButton = new JCommandToggleButton(Localizer.bundle.getString("AttachFile"), new DocumentIcon3(16));
			attachFileButton.setToolTipText(Localizer.bundle.getString("AttachFile"), false);
		}

		return attachFileButton;
	}

	public JCommandButton getAttachFileMenuButton() {
		if (attachFileMenuButton == null) {
			attachFileMenuButton = new MouseAwareCommandButton(Localizer.bundle.getString("AttachFile"), new AttachIcon(16), menuListener);
			attachFileMenuButton.setToolTipText(Localizer.bundle.getString("AttachFile"), false);
			// Split action and popup areas, with the main area acting as the action, as on the
			// selection and link buttons.
			attachFileMenuButton.setCommandButtonKind(CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
		}

		return attachFileMenuButton;
	}

	/**
	 * Placed first, at TOP priority, and only for a StudioMenuBar viewer; its tooltip comes from
	 * Messages while its label comes from Localizer.
	 */
	public JCommandToggleButton getLinkButton() {
		if (linkButton == null) {
			linkButton = new MouseAwareToggleButton(Localizer.bundle.getString("Link"), new ChainLinkIcon(16, null), menuListener);
			linkButton.setToolTipText(Messages.getString("Createlink"), true);
			linkButton.setCommandButtonKind(CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
		}

		return linkButton;
	}

	public JCommandToggleButton getAdd3DButton() {
		if (add3DButton == null) {
			// Placed only for a StudioMenuBar viewer, after the attach-file menu button.
			add3DButton = new MouseAwareToggleButton(Localizer.bundle.getString("Add3D"), new CubeIcon(16), menuListener);
			add3DButton.setToolTipText(Localizer.bundle.getString("Add3D"), false);
		}

		return add3DButton;
	}




	/**
	 * Reached from the constructor only in the StudioMenuBar branch. All six buttons are MEDIUM,
	 * giving two columns of three: view, export, import, then flatten, delete, anonymize.
	 */
	private JRibbonBand getCommentsBand() {
		if (commentsBand == null) {
			commentsBand = new JRibbonBand(Localizer.bundle.getString("Comments"), new AnnotGroupIcon(16, null));
			commentsBand.addCommandButton(getViewButton(), RibbonElementPriority.MEDIUM);
			commentsBand.addCommandButton(getExportButton(), RibbonElementPriority.MEDIUM);
			commentsBand.addCommandButton(getImportButton(), RibbonElementPriority.MEDIUM);
			commentsBand.addCommandButton(getFlattenButton(), RibbonElementPriority.MEDIUM);
			commentsBand.addCommandButton(getDeleteButton(), RibbonElementPriority.MEDIUM);
			commentsBand.addCommandButton(getAnonymizeButton(), RibbonElementPriority.MEDIUM);

			List<RibbonBandResizePolicy> policies = new ArrayList<RibbonBandResizePolicy>();
			policies.add(new CoreRibbonResizePolicies.Mirror(commentsBand.getControlPanel()));
			policies.add(new CoreRibbonResizePolicies.Mirror(commentsBand.getControlPanel()));
			policies.add(new CoreRibbonResizePolicies.Mid2Low(commentsBand.getControlPanel()));
			policies.add(new IconRibbonBandResizePolicy(commentsBand.getControlPanel()));

			commentsBand.setResizePolicies(policies);
		}

		return commentsBand;
	}

	/**
	 * The only Comments band button given no tooltip here; like most of its neighbours it opens a
	 * popup rather than firing an action.
	 */
	public JCommandButton getViewButton() {
		if (viewButton == null) {
			viewButton = new MouseAwareCommandButton(Messages.getString("View"), new AnnotationIcon2(16, AnnotationIcon2.ELLIPSIS), menuListener);
			viewButton.setCommandButtonKind(CommandButtonKind.POPUP_ONLY);
		}

		return viewButton;
	}

	public JCommandButton getExportButton() {
		if (exportButton == null) {
			exportButton = new MouseAwareCommandButton(Localizer.bundle.getString("Export"), new AnnotationIcon2(16, AnnotationIcon2.EXPORT), menuListener);
			exportButton.setToolTipText(Localizer.bundle.getString("ExportComments"), true);
			exportButton.setCommandButtonKind(CommandButtonKind.POPUP_ONLY);
		}

		return exportButton;
	}

	public JCommandButton getImportButton() {
		if (importButton == null) {
			// Label from LabelBundle, tooltip from Localizer.
			importButton = new MouseAwareCommandButton(LabelBundle.lookup.getString("Import"), new AnnotationIcon2(16, AnnotationIcon2.IMPORT), menuListener);
			importButton.setToolTipText(Localizer.bundle.getString("ImportComments"), true);
			importButton.setCommandButtonKind(CommandButtonKind.POPUP_ONLY);
		}

		return importButton;
	}

	public JCommandButton getFlattenButton() {
		if (flattenButton == null) {
			// Label from Messages, tooltip from LabelBundle; the three bundles are mixed freely
			// across buttons, so a key must be added to the bundle its getter actually reads.
			flattenButton = new MouseAwareCommandButton(Messages.getString("Flatten"), new SortArrowIcon(16), menuListener);
			flattenButton.setToolTipText(LabelBundle.lookup.getString("FlattenComments"), true);
			flattenButton.setCommandButtonKind(CommandButtonKind.POPUP_ONLY);
		}

		return flattenButton;
	}

	public JCommandButton getDeleteButton() {
		if (deleteButton == null) {
			deleteButton = new MouseAwareCommandButton(Messages.getString("Delete"), new TrashIcon(16), menuListener);
			deleteButton.setToolTipText(Messages.getString("DeleteAnnotations"), true);
			deleteButton.setCommandButtonKind(CommandButtonKind.POPUP_ONLY);
		}

		return deleteButton;
	}

	/**
	 * The only Comments band button with ACTION_ONLY: a click fires its action and no popup area
	 * is offered.
	 */
	public JCommandButton getAnonymizeButton() {
		if (anonymizeButton == null) {
			anonymizeButton = new MouseAwareCommandButton(LabelBundle.lookup.getString("Anonymize"), new AnonymizeIcon(16, true), menuListener);
			anonymizeButton.setToolTipText(LabelBundle.lookup.getString("Anonymize"), false);
			anonymizeButton.setCommandButtonKind(CommandButtonKind.ACTION_ONLY);
		}

		return anonymizeButton;
	}
}
