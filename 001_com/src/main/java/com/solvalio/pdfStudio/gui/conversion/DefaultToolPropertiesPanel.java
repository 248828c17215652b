/*
 * Builds a Swing settings panel for default annotation tools: a three-column grid of 25 tool
 * buttons, then titled groups of checkboxes and a two-way author choice. Each control is made
 * lazily by its own getter on the first call and cached in a field, so later calls return that
 * same instance. The constructor calls the panel getters, and each panel getter calls the getters
 * of the controls it holds, so the panel tree is built in one pass at construction. Public getters
 * let outside code read or set control state and attach listeners; the panel itself registers no
 * listeners and holds no setting values.
 */
package com.solvalio.pdfStudio.gui.conversion;

import com.solvalio.mb.icons.AddIcon;
import com.solvalio.mb.icons.AlignmentIcon;
import com.solvalio.mb.icons.AnnotationIcon2;
import com.solvalio.mb.icons.ChecklistIcon;
import com.solvalio.mb.icons.ChevronIcon;
import com.solvalio.mb.icons.CloudIcon;
import com.solvalio.mb.icons.EditIcon;
import com.solvalio.mb.icons.ExternalLinkIcon;
import com.solvalio.mb.icons.FilmIcon;
import com.solvalio.mb.icons.HighlightIcon;
import com.solvalio.mb.icons.PagesLayoutIcon;
import com.solvalio.mb.icons.PenIcon;
import com.solvalio.mb.icons.PenIcon2;
import com.solvalio.mb.icons.PencilIcon;
import com.solvalio.mb.icons.PrinterIcon;
import com.solvalio.mb.icons.ResizeIcon;
import com.solvalio.mb.icons.RingIcon;
import com.solvalio.mb.icons.ScallopIcon;
import com.solvalio.mb.icons.SlashIcon;
import com.solvalio.mb.icons.SquareFrameIcon;
import com.solvalio.mb.icons.ThumbnailsIcon;
import com.solvalio.mb.icons.ToolIcon2;
import com.solvalio.mb.icons.TrayIcon;
import com.solvalio.mb.icons.UserIcon;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.ui.HintTextField;
import com.solvalio.pdf.xfa.text.MarkupTypes;
import com.solvalio.pdfStudio.ui2.HoverButton;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.notes.resources.Messages;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

/**
 * Every field below starts null and is set by its getter only, so a null field means that control
 * has not been built yet; code that reaches a field directly instead of through its getter can see
 * null.
 */
public class DefaultToolPropertiesPanel extends JPanel {
	/**
	 * Gap in pixels between icon and label, passed to setIconTextGap on all 25 tool buttons;
	 * changing it from 15 to 20 moves every tool label 5 pixels further from its icon.
	 */
	private static final int ICON_TEXT_GAP = 15;
	private JPanel toolsPanel = null;
	private HoverButton circleButton = null;
	private HoverButton lineButton = null;
	private HoverButton arrowButton = null;
	private HoverButton distanceButton = null;
	private HoverButton perimeterButton = null;
	private HoverButton squareButton = null;
	private HoverButton areaButton = null;
	private HoverButton polygonButton = null;
	private HoverButton cloudButton = null;
	private HoverButton polylineButton = null;
	private HoverButton rubberStampButton = null;
	private HoverButton textBoxButton = null;
	private HoverButton calloutButton = null;
	private HoverButton stickyNoteButton = null;
	private HoverButton replaceTextButton = null;
	private HoverButton insertTextButton = null;
	private HoverButton typewriterButton = null;
	private HoverButton redactionButton = null;
	private HoverButton underlineButton = null;
	private HoverButton strikeOutButton = null;
	private HoverButton squigglyButton = null;
	private HoverButton highlightButton = null;
	private HoverButton areaHighlighterButton = null;
	private HoverButton pencilButton = null;
	private HoverButton markerButton = null;
	private JPanel measurementPanel = null;
	private JCheckBox snapToContentBox = null;
	private JCheckBox showDimensionDialogBox = null;
	private JPanel textMarkupPanel = null;
	private JCheckBox copyTextToNoteBox = null;
	private JPanel rubberStampPanel = null;
	private JCheckBox useCustomStampPreviewBox = null;
	private JCheckBox useStampNameBox = null;
	private JPanel authorPanel = null;
	private JRadioButton systemSettingRadio = null;
	private JRadioButton customRadio = null;
	private HintTextField authorField = null;
	private JPanel drawingPanel = null;
	private JCheckBox drawOverlapAnnotsBox = null;
	private JCheckBox enableCtrlDragCopyBox = null;
	private JPanel commentsPanel = null;
	private JCheckBox showCommentsPanelBox = null;
	private JPanel viewingPanel = null;
	private JCheckBox showCommentBubbleBox = null;

	/**
	 * This is the default constructor
	 */
	public DefaultToolPropertiesPanel() {
		// The default JPanel layout set here is replaced on the next line by MigLayout.
		super();
		// fillx lets the single column stretch across the panel's width; ins 10 n n n gives a
		// 10-pixel top inset and leaves left, bottom and right at MigLayout's default.
		setLayout(new MigLayout("fillx, ins 10 n n n")); //$NON-NLS-1$
		// Panels are added in row order, and wrap ends each row, so the tool grid sits on top with
		// the drawing panel below it.
		add(getToolsPanel(), "growx, wrap"); //$NON-NLS-1$
		add(getDrawingPanel(), "left, growx, span, wrap"); //$NON-NLS-1$
		// hidemode 3 makes a hidden component take no space and drop its gaps, so a caller that
		// hides this panel through getRubberStampPanel leaves no blank row; the text markup panel
		// uses the same mode.
		add(getRubberStampPanel(), "left, growx, hidemode 3, wrap"); //$NON-NLS-1$
		// split lets text markup and viewing share one cell, so they sit on one row that the
		// viewing panel's wrap ends; sg 1 puts this panel in size group 1 with the viewing,
		// comments and author panels, giving all four the same size.
		add(getTextMarkupPanel(), "left, growx, split, sg 1, hidemode 3"); //$NON-NLS-1$
		add(getViewingPanel(), "left, growx, split, sg 1, wrap"); //$NON-NLS-1$
		// The comments and author panels each end up on a row of their own; their sg 1 keeps them
		// in the same size group as the row above, so their widths match it.
		add(getCommentsPanel(), "left, growx, split, sg 1, wrap"); //$NON-NLS-1$
		add(getAuthorPanel(), "left, growx, split, sg 1"); //$NON-NLS-1$
	}
	
	/**
	 * This method initializes toolsPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getToolsPanel() {
		// Private and called only from the constructor, so the grid is built once with the rest of
		// the panel.
		if (toolsPanel == null) {
			// flowy fills columns from top to bottom, so each wrap below starts a new column, not
			// a new row; gap pref+10 makes the gap the preferred gap plus 10 pixels, and the
			// column spec declares three columns 40 pixels apart.
			toolsPanel = new JPanel(new MigLayout("fillx, flowy, gap pref+10", "[]40[]40[]")); //$NON-NLS-1$ //$NON-NLS-2$
			// Stores a localized string under the client property key "Keywords"; the same key is
			// set on each titled group below, each with its own resource key.
			toolsPanel.putClientProperty("Keywords", LabelBundle.PropertyStrings.getString("DefaultToolPropertiesPanelKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
			toolsPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("DefaultToolProperties"))); //$NON-NLS-1$
			// First column: nine buttons from circle to polyline, whose wrap moves placement to
			// the second column.
			toolsPanel.add(getCircleButton());
			toolsPanel.add(getArrowButton());
			toolsPanel.add(getLineButton());
			toolsPanel.add(getSquareButton());
			toolsPanel.add(getPencilButton());
			toolsPanel.add(getMarkerButton());
			toolsPanel.add(getPolygonButton());
			toolsPanel.add(getCloudButton());
			toolsPanel.add(getPolylineButton(), "wrap"); //$NON-NLS-1$
			// Second column: eight buttons from text box to redaction, again closed by a wrap.
			toolsPanel.add(getTextBoxButton());
			toolsPanel.add(getCalloutButton());
			toolsPanel.add(getStickyNoteButton());
			toolsPanel.add(getRubberStampButton());
			toolsPanel.add(getDistanceButton());
			toolsPanel.add(getPerimeterButton());
			toolsPanel.add(getAreaButton());
			toolsPanel.add(getRedactionButton(), "wrap"); //$NON-NLS-1$
			// Third column: the last eight buttons; nothing follows, so no wrap is needed. The
			// order of adds here, not the order of the getters in the class, fixes where each
			// button appears.
			toolsPanel.add(getTypewriterButton());
			toolsPanel.add(getUnderlineButton());
			toolsPanel.add(getSquigglyButton());
			toolsPanel.add(getStrikeOutButton());
			toolsPanel.add(getHighlightButton());
			toolsPanel.add(getReplaceTextButton());
			toolsPanel.add(getInsertTextButton());
			toolsPanel.add(getAreaHighlighterButton());
		}
		return toolsPanel;
	}

	/**
	 * This method initializes areaButton	
	 * 	
	 * @return com.solvalio.pdfStudio.ui2.HoverButton	
	 */
	public HoverButton getAreaButton() {
		// Pattern shared by all 25 tool getters: on the first call the button is made with a label
		// from a resource lookup, an icon built from CursorIcons.scaleByDpi(16) and the shared
		// icon gap; later calls return that same button, so listeners or state a caller adds stay
		// with it.
		if (areaButton == null) {
			areaButton = new HoverButton(Localizer.AnnotationStrings.getString("Area")); 
			areaButton.setIcon(new PagesLayoutIcon(CursorIcons.scaleByDpi(16)));
			areaButton.setIconTextGap(ICON_TEXT_GAP);
		}
		return areaButton;
	}

	/**
	 * This method initializes squareButton	
	 * 	
	 * @return com.solvalio.pdfStudio.ui2.HoverButton	
	 */
	public HoverButton getSquareButton() {
		if (squareButton == null) {
			// The label key "Square" is looked up in Localizer.AnnotationStrings, as for most tool
			// buttons.
			squareButton = new HoverButton(Localizer.AnnotationStrings.getString("Square"));
			squareButton.setIcon(new SquareFrameIcon(CursorIcons.scaleByDpi(16)));
			squareButton.setIconTextGap(ICON_TEXT_GAP);
		}
		return squareButton;
	}

	/**
	 * This method initializes areaHighlighterButton	
	 * 	
	 * @return com.solvalio.pdfStudio.ui2.HoverButton	
	 */
	public HoverButton getAreaHighlighterButton() {
		if (areaHighlighterButton == null) {
			// A single resource key, "AreaHighlighter", gives the whole label.
			areaHighlighterButton = new HoverButton(Localizer.AnnotationStrings.getString("AreaHighlighter")); 
			areaHighlighterButton.setIcon(new FilmIcon(CursorIcons.scaleByDpi(16)));
			areaHighlighterButton.setIconTextGap(ICON_TEXT_GAP);
		}
		return areaHighlighterButton;
	}

	/**
	 * This method initializes pencilButton	
	 * 	
	 * @return com.solvalio.pdfStudio.ui2.HoverButton	
	 */
	public HoverButton getPencilButton() {
		if (pencilButton == null) {
			// Built the same way as the other tools; only its label key and icon class set it
			// apart.
			pencilButton = new HoverButton(Localizer.AnnotationStrings.getString("Pencil")); //$NON-NLS-1$
			pencilButton.setIcon(new EditIcon(CursorIcons.scaleByDpi(16)));
			pencilButton.setIconTextGap(ICON_TEXT_GAP);
		}
		return pencilButton;
	}

	/**
	 * This method initializes markerButton	
	 * 	
	 * @return com.solvalio.pdfStudio.ui2.HoverButton	
	 */
	public HoverButton getMarkerButton() {
		if (markerButton == null) {
			// The label comes from Messages rather than Localizer.AnnotationStrings, and the icon
			// class is named in full from com.solvalio.pdfStudio.icons, a different package from
			// the imported com.solvalio.mb.icons.
			markerButton = new HoverButton(Messages.getString("Marker")); //$NON-NLS-1$
			markerButton.setIcon(new com.solvalio.pdfStudio.icons.MarkerIcon(CursorIcons.scaleByDpi(16)));
			markerButton.setIconTextGap(ICON_TEXT_GAP);
		}
		return markerButton;
	}

	/**
	 * This method initializes polygonButton	
	 * 	
	 * @return com.solvalio.pdfStudio.ui2.HoverButton	
	 */
	public HoverButton getPolygonButton() {
		if (polygonButton == null) {
			polygonButton = new HoverButton(Localizer.AnnotationStrings.getString("Polygon"));
			polygonButton.setIcon(new PenIcon(CursorIcons.scaleByDpi(16)));
			polygonButton.setIconTextGap(ICON_TEXT_GAP);
		}
		return polygonButton;
	}

	/**
	 * This method initializes cloudButton	
	 * 	
	 * @return com.solvalio.pdfStudio.ui2.HoverButton	
	 */
	public HoverButton getCloudButton() {
		if (cloudButton == null) {
			// Same lazy pattern; this button closes nothing, as polyline is the last entry of the
			// first column.
			cloudButton = new HoverButton(Localizer.AnnotationStrings.getString("Cloud")); 
			cloudButton.setIcon(new CloudIcon(CursorIcons.scaleByDpi(16)));
			cloudButton.setIconTextGap(ICON_TEXT_GAP);
		}
		return cloudButton;
	}

	/**
	 * This method initializes polylineButton	
	 * 	
	 * @return com.solvalio.pdfStudio.ui2.HoverButton	
	 */
	public HoverButton getPolylineButton() {
		if (polylineButton == null) {
			// Its place is last in the first column, where getToolsPanel adds it with wrap.
			polylineButton = new HoverButton(Localizer.AnnotationStrings.getString("Polyline"));
			polylineButton.setIcon(new PencilIcon(CursorIcons.scaleByDpi(16)));
			polylineButton.setIconTextGap(ICON_TEXT_GAP);
		}
		return polylineButton;
	}

	/**
	 * This method initializes rubberStampButton	
	 * 	
	 * @return com.solvalio.pdfStudio.ui2.HoverButton	
	 */
	public HoverButton getRubberStampButton() {
		if (rubberStampButton == null) {
			// Uses the same resource key as the rubber stamp panel's title, so the button label
			// and group title read the same.
			rubberStampButton = new HoverButton(Localizer.AnnotationStrings.getString("RubberStamp")); 
			rubberStampButton.setIcon(new UserIcon(CursorIcons.scaleByDpi(16)));
			rubberStampButton.setIconTextGap(ICON_TEXT_GAP);
		}
		return rubberStampButton;
	}

	/**
	 * This method initializes textBoxButton	
	 * 	
	 * @return com.solvalio.pdfStudio.ui2.HoverButton	
	 */
	public HoverButton getTextBoxButton() {
		if (textBoxButton == null) {
			// First button of the second column.
			textBoxButton = new HoverButton(Localizer.AnnotationStrings.getString("TextBox")); 
			textBoxButton.setIcon(new PrinterIcon(CursorIcons.scaleByDpi(16)));
			textBoxButton.setIconTextGap(ICON_TEXT_GAP);
		}
		return textBoxButton;
	}

	/**
	 * This method initializes calloutButton	
	 * 	
	 * @return com.solvalio.pdfStudio.ui2.HoverButton	
	 */
	public HoverButton getCalloutButton() {
		if (calloutButton == null) {
			calloutButton = new HoverButton(Localizer.AnnotationStrings.getString("Callout"));
			calloutButton.setIcon(new AlignmentIcon(CursorIcons.scaleByDpi(16)));
			calloutButton.setIconTextGap(ICON_TEXT_GAP);
		}
		return calloutButton;
	}

	/**
	 * This method initializes stickyNoteButton	
	 * 	
	 * @return com.solvalio.pdfStudio.ui2.HoverButton	
	 */
	public HoverButton getStickyNoteButton() {
		if (stickyNoteButton == null) {
			stickyNoteButton = new HoverButton(Localizer.AnnotationStrings.getString("StickyNote"));
			// AnnotationIcon2 takes the STICKY_NOTE constant as a second argument besides the
			// size; it is the only tool icon here built with two arguments.
			stickyNoteButton.setIcon(new AnnotationIcon2(CursorIcons.scaleByDpi(16), AnnotationIcon2.STICKY_NOTE));
			stickyNoteButton.setIconTextGap(ICON_TEXT_GAP);
		}
		return stickyNoteButton;
	}

	/**
	 * This method initializes replaceTextButton	
	 * 	
	 * @return com.solvalio.pdfStudio.ui2.HoverButton	
	 */
	public HoverButton getReplaceTextButton() {
		if (replaceTextButton == null) {
			// Like the marker button, its label comes from Messages instead of
			// Localizer.AnnotationStrings.
			replaceTextButton = new HoverButton(Messages.getString("ReplaceText")); //$NON-NLS-1$
			replaceTextButton.setIcon(new PenIcon2(CursorIcons.scaleByDpi(16)));
			replaceTextButton.setIconTextGap(ICON_TEXT_GAP);
		}
		return replaceTextButton;
	}

	/**
	 * This method initializes insertTextButton	
	 * 	
	 * @return com.solvalio.pdfStudio.ui2.HoverButton	
	 */
	public HoverButton getInsertTextButton() {
		if (insertTextButton == null) {
			// Placed seventh in the third column, just before the area highlighter.
			insertTextButton = new HoverButton(Localizer.AnnotationStrings.getString("InsertText")); 
			insertTextButton.setIcon(new ChevronIcon(CursorIcons.scaleByDpi(16)));
			insertTextButton.setIconTextGap(ICON_TEXT_GAP);
		}
		return insertTextButton;
	}

	/**
	 * This method initializes typewriterButton	
	 * 	
	 * @return com.solvalio.pdfStudio.ui2.HoverButton	
	 */
	public HoverButton getTypewriterButton() {
		if (typewriterButton == null) {
			// First button of the third column.
			typewriterButton = new HoverButton(Localizer.AnnotationStrings.getString("Typewriter"));
			typewriterButton.setIcon(new AddIcon(CursorIcons.scaleByDpi(16)));
			typewriterButton.setIconTextGap(ICON_TEXT_GAP);
		}
		return typewriterButton;
	}

	/**
	 * This method initializes redactionButton	
	 * 	
	 * @return com.solvalio.pdfStudio.ui2.HoverButton	
	 */
	public HoverButton getRedactionButton() {
		if (redactionButton == null) {
			// Label from Messages; getToolsPanel adds it with wrap, ending the second column.
			redactionButton = new HoverButton(Messages.getString("Redaction")); //$NON-NLS-1$
			redactionButton.setIcon(new ChecklistIcon(CursorIcons.scaleByDpi(16)));
			redactionButton.setIconTextGap(ICON_TEXT_GAP);
		}
		return redactionButton;
	}

	/**
	 * This method initializes underlineButton	
	 * 	
	 * @return com.solvalio.pdfStudio.ui2.HoverButton	
	 */
	public HoverButton getUnderlineButton() {
		if (underlineButton == null) {
			// The label is MarkupTypes.UNDERLINE passed directly, not a resource lookup; the
			// strike-out, squiggly and highlight buttons do the same, so their text is whatever
			// those constants hold.
			underlineButton = new HoverButton(MarkupTypes.UNDERLINE);
			underlineButton.setIcon(new HighlightIcon(CursorIcons.scaleByDpi(16)));
			underlineButton.setIconTextGap(ICON_TEXT_GAP);
		}
		return underlineButton;
	}

	/**
	 * This method initializes strikeOutButton	
	 * 	
	 * @return com.solvalio.pdfStudio.ui2.HoverButton	
	 */
	public HoverButton getStrikeOutButton() {
		if (strikeOutButton == null) {
			strikeOutButton = new HoverButton(MarkupTypes.STRIKE_OUT);
			strikeOutButton.setIcon(new TrayIcon(CursorIcons.scaleByDpi(16)));
			strikeOutButton.setIconTextGap(ICON_TEXT_GAP);
		}
		return strikeOutButton;
	}

	/**
	 * This method initializes squigglyButton	
	 * 	
	 * @return com.solvalio.pdfStudio.ui2.HoverButton	
	 */
	public HoverButton getSquigglyButton() {
		if (squigglyButton == null) {
			squigglyButton = new HoverButton(MarkupTypes.SQUIGGLY);
			squigglyButton.setIcon(new ToolIcon2(CursorIcons.scaleByDpi(16)));
			squigglyButton.setIconTextGap(ICON_TEXT_GAP);
		}
		return squigglyButton;
	}

	/**
	 * This method initializes highlightButton	
	 * 	
	 * @return com.solvalio.pdfStudio.ui2.HoverButton	
	 */
	public HoverButton getHighlightButton() {
		if (highlightButton == null) {
			highlightButton = new HoverButton(MarkupTypes.HIGHLIGHT);
			highlightButton.setIcon(new ScallopIcon(CursorIcons.scaleByDpi(16)));
			highlightButton.setIconTextGap(ICON_TEXT_GAP);
		}
		return highlightButton;
	}

	/**
	 * This method initializes circleButton	
	 * 	
	 * @return com.solvalio.pdfStudio.ui2.HoverButton	
	 */
	public HoverButton getCircleButton() {
		if (circleButton == null) {
			// Though defined late in the class, this is the first button in the grid, since
			// getToolsPanel adds it first.
			circleButton = new HoverButton(Localizer.AnnotationStrings.getString("Circle")); 
			circleButton.setIcon(new RingIcon(CursorIcons.scaleByDpi(16)));
			circleButton.setIconTextGap(ICON_TEXT_GAP);
		}
		return circleButton;
	}

	/**
	 * This method initializes lineButton	
	 * 	
	 * @return com.solvalio.pdfStudio.ui2.HoverButton	
	 */
	public HoverButton getLineButton() {
		if (lineButton == null) {
			lineButton = new HoverButton(Localizer.AnnotationStrings.getString("Line"));
			lineButton.setIcon(new SlashIcon(CursorIcons.scaleByDpi(16)));
			lineButton.setIconTextGap(ICON_TEXT_GAP);
		}
		return lineButton;
	}

	/**
	 * This method initializes arrowButton	
	 * 	
	 * @return com.solvalio.pdfStudio.ui2.HoverButton	
	 */
	public HoverButton getArrowButton() {
		if (arrowButton == null) {
			arrowButton = new HoverButton(Localizer.AnnotationStrings.getString("Arrow"));
			arrowButton.setIcon(new ExternalLinkIcon(CursorIcons.scaleByDpi(16)));
			arrowButton.setIconTextGap(ICON_TEXT_GAP);
		}
		return arrowButton;
	}

	/**
	 * This method initializes distanceButton	
	 * 	
	 * @return com.solvalio.pdfStudio.ui2.HoverButton	
	 */
	public HoverButton getDistanceButton() {
		if (distanceButton == null) {
			// Added after the rubber stamp button in the second column.
			distanceButton = new HoverButton(Localizer.AnnotationStrings.getString("Distance"));
			distanceButton.setIcon(new ResizeIcon(CursorIcons.scaleByDpi(16)));
			distanceButton.setIconTextGap(ICON_TEXT_GAP);
		}
		return distanceButton;
	}

	/**
	 * This method initializes perimeterButton	
	 * 	
	 * @return com.solvalio.pdfStudio.ui2.HoverButton	
	 */
	public HoverButton getPerimeterButton() {
		if (perimeterButton == null) {
			// Same lazy pattern, placed between distance and area in the second column.
			perimeterButton = new HoverButton(Localizer.AnnotationStrings.getString("Perimeter"));
			perimeterButton.setIcon(new ThumbnailsIcon(CursorIcons.scaleByDpi(16)));
			perimeterButton.setIconTextGap(ICON_TEXT_GAP);
		}
		return perimeterButton;
	}

	/**
	 * This method initializes measurementPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	public JPanel getMeasurementPanel() {
		if (measurementPanel == null) {
			// Same two-checkbox layout as the rubber stamp and drawing panels; its size group 1
			// belongs to this panel's own layout and is separate from size group 1 of the outer
			// panel.
			measurementPanel = new JPanel(new MigLayout("fill, gap 0, ins 0")); //$NON-NLS-1$
			measurementPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("Measurement"))); //$NON-NLS-1$
			// Both cells are in size group 1, so the two checkboxes get equal-sized cells side by
			// side.
			measurementPanel.add(getShowDimensionDialogBox(), "sg 1"); //$NON-NLS-1$
			// ins 0 n 0 0 keeps only a default left inset, which spaces the second checkbox away
			// from the first; the nested panel is a local, so only the checkbox getter reaches
			// what is inside it.
			JPanel pnl = new JPanel(new MigLayout("gap 0, ins 0 n 0 0")); //$NON-NLS-1$
			pnl.add(getSnapToContentBox());
			measurementPanel.add(pnl, "sg 1, wrap"); //$NON-NLS-1$
		}
		return measurementPanel;
	}

	/**
	 * This method initializes textMarkupPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	public JPanel getTextMarkupPanel() {
		if (textMarkupPanel == null) {
			// One checkbox fills this group; fill lets it spread over the titled area.
			textMarkupPanel = new JPanel(new MigLayout("fill, gap 0, ins 0"));
			textMarkupPanel.putClientProperty("Keywords", LabelBundle.PropertyStrings.getString("TextMarkupsPanelKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
			textMarkupPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("TextMarkup"))); //$NON-NLS-1$
			textMarkupPanel.add(getCopyTextToNoteBox());
		}
		return textMarkupPanel;
	}
	
	/**
	 * This method initializes copyTextToNoteBox	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	public JCheckBox getCopyTextToNoteBox() {
		if (copyTextToNoteBox == null) {
			// Like every checkbox here it starts unselected; its state is set and read by outside
			// code through this getter.
			copyTextToNoteBox = new JCheckBox(LabelBundle.PropertyStrings.getString("CopyTextToNote")); //$NON-NLS-1$
		}
		return copyTextToNoteBox;
	}
	
	/**
	 * This method initializes rubberStampPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	public JPanel getRubberStampPanel() {
		if (rubberStampPanel == null) {
			// Two checkboxes side by side: the first directly in a size-group cell, the second
			// inside a nested panel in the same group.
			rubberStampPanel = new JPanel(new MigLayout("fill, gap 0, ins 0")); //$NON-NLS-1$
			rubberStampPanel.putClientProperty("Keywords", LabelBundle.PropertyStrings.getString("RubberStampPanelKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
			rubberStampPanel.setBorder(BorderFactory.createTitledBorder(Localizer.AnnotationStrings.getString("RubberStamp"))); //$NON-NLS-1$
			rubberStampPanel.add(getUseCustomStampPreviewBox(), "sg 1"); //$NON-NLS-1$
			JPanel pnl = new JPanel(new MigLayout("gap 0, ins 0 n 0 0")); //$NON-NLS-1$
			pnl.add(getUseStampNameBox());
			rubberStampPanel.add(pnl, "sg 1, wrap"); //$NON-NLS-1$
		}
		return rubberStampPanel;
	}

	/**
	 * This method initializes useCustomStampPreviewBox	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	public JCheckBox getUseCustomStampPreviewBox() {
		if (useCustomStampPreviewBox == null) {
			// Created unselected on first call; the label key is looked up in
			// LabelBundle.PropertyStrings.
			useCustomStampPreviewBox = new JCheckBox(LabelBundle.PropertyStrings.getString("UseCustomStampPreview")); //$NON-NLS-1$
		}
		return useCustomStampPreviewBox;
	}

	/**
	 * This method initializes useStampNameBox	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	public JCheckBox getUseStampNameBox() {
		if (useStampNameBox == null) {
			// Placed in the nested panel of the rubber stamp group, after the custom preview
			// checkbox.
			useStampNameBox = new JCheckBox(LabelBundle.PropertyStrings.getString("UseStampName")); //$NON-NLS-1$
		}
		return useStampNameBox;
	}

	/**
	 * This method initializes showDimensionDialogBox	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	public JCheckBox getShowDimensionDialogBox() {
		if (showDimensionDialogBox == null) {
			// First checkbox of the measurement group, labeled through Messages.
			showDimensionDialogBox = new JCheckBox(Messages.getString("ShowDimensionDialog")); //$NON-NLS-1$
		}
		return showDimensionDialogBox;
	}

	/**
	 * This method initializes snapToContentBox	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	public JCheckBox getSnapToContentBox() {
		if (snapToContentBox == null) {
			// Second checkbox of the measurement group, inside its nested panel.
			snapToContentBox = new JCheckBox(Messages.getString("SnapToContent")); //$NON-NLS-1$
		}
		return snapToContentBox;
	}

	/**
	 * This method initializes authorPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getAuthorPanel() {
		if (authorPanel == null) {
			// ins 0 n 0 n zeroes top and bottom insets and keeps default left and right; gap n 0
			// keeps the default column gap but removes the gap between rows.
			authorPanel = new JPanel(new MigLayout("ins 0 n 0 n, gap n 0")); //$NON-NLS-1$
			authorPanel.putClientProperty("Keywords", LabelBundle.PropertyStrings.getString("AuthorPanelKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
			authorPanel.setBorder(BorderFactory.createTitledBorder(Localizer.AnnotationStrings.getString("Author"))); //$NON-NLS-1$
			// Two rows: a radio and the system user name, then a radio and the custom author
			// field; each wrap ends a row.
			authorPanel.add(getSystemSettingRadio()); 
			// The system user name is read once, when this panel is first built, and the label
			// keeps that text; the label is not stored in a field, so no getter reaches it.
			authorPanel.add(new JLabel(Platform.getSystemUserName()), "wrap"); //$NON-NLS-1$
			authorPanel.add(getCustomRadio());
			authorPanel.add(getAuthorField(), "wrap"); //$NON-NLS-1$
			// Grouping makes the two radios exclusive; the group is a local, and since neither
			// radio is selected here, neither is chosen until a caller selects one.
			ButtonGroup grp = new ButtonGroup();
			grp.add(getSystemSettingRadio());
			grp.add(getCustomRadio());
		}
		return authorPanel;
	}

	/**
	 * This method initializes systemSettingRadio	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */
	public JRadioButton getSystemSettingRadio() {
		if (systemSettingRadio == null) {
			// A colon is appended to the localized text, so the label reads as the lead-in to the
			// user name shown beside it.
			systemSettingRadio = new JRadioButton(LabelBundle.PropertyStrings.getString("SystemSetting") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return systemSettingRadio;
	}

	/**
	 * This method initializes customRadio	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */
	public JRadioButton getCustomRadio() {
		if (customRadio == null) {
			// Also ends in a colon, leading into the author field on the same row.
			customRadio = new JRadioButton(Localizer.AnnotationStrings.getString("Custom") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return customRadio;
	}
	
	/**
	 * This method initializes authorField	
	 * 	
	 * @return com.solvalio.pdf.ui.HintTextField	
	 */
	public HintTextField getAuthorField() {
		if (authorField == null) {
			// Asks for a width of 20 columns; no text or hint is set here, so its contents come
			// from outside code.
			authorField = new HintTextField();
			authorField.setColumns(20);
		}
		return authorField;
	}
	
	/**
	 * This method initializes drawingPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	public JPanel getDrawingPanel() {
		if (drawingPanel == null) {
			// Same side-by-side checkbox layout as the rubber stamp group.
			drawingPanel = new JPanel(new MigLayout("fill, gap 0, ins 0")); //$NON-NLS-1$
			drawingPanel.putClientProperty("Keywords", LabelBundle.PropertyStrings.getString("DrawingPanelKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
			drawingPanel.setBorder(BorderFactory.createTitledBorder(LabelBundle.PropertyStrings.getString("Drawing"))); //$NON-NLS-1$
			drawingPanel.add(getDrawOverlapAnnotsBox(), "sg 1"); //$NON-NLS-1$
			JPanel pnl = new JPanel(new MigLayout("gap 0, ins 0 n 0 0")); //$NON-NLS-1$
			// The ctrl-drag checkbox sits in a nested panel whose default left inset spaces it
			// from the first checkbox.
			pnl.add(getEnableCtrlDragCopyBox());
			drawingPanel.add(pnl, "sg 1, wrap"); //$NON-NLS-1$
		}
		return drawingPanel;
	}

	/**
	 * This method initializes drawOverlapAnnotsBox	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	public JCheckBox getDrawOverlapAnnotsBox() {
		if (drawOverlapAnnotsBox == null) {
			// Created unselected on first call, like the other checkboxes.
			drawOverlapAnnotsBox = new JCheckBox(LabelBundle.PropertyStrings.getString("DrawOverlapAnnots")); //$NON-NLS-1$
		}
		return drawOverlapAnnotsBox;
	}

	/**
	 * This method initializes enableCtrlDragCopyBox	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	public JCheckBox getEnableCtrlDragCopyBox() {
		if (enableCtrlDragCopyBox == null) {
			// Created unselected on first call; only the nested panel in the drawing group holds
			// it.
			enableCtrlDragCopyBox = new JCheckBox(LabelBundle.PropertyStrings.getString("EnableCtrlDragCopy")); //$NON-NLS-1$
		}
		return enableCtrlDragCopyBox;
	}
	
	/**
	 * This method initializes commentsPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	public JPanel getCommentsPanel() {
		if (commentsPanel == null) {
			// One checkbox in a titled group; the key for its "Keywords" value is
			// "CommentsPanelPanelKeywords".
			commentsPanel = new JPanel(new MigLayout("fill, gap 0, ins 0"));
			commentsPanel.putClientProperty("Keywords", LabelBundle.PropertyStrings.getString("CommentsPanelPanelKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
			commentsPanel.setBorder(BorderFactory.createTitledBorder(LabelBundle.PropertyStrings.getString("CommentsPanel"))); //$NON-NLS-1$
			commentsPanel.add(getShowCommentsPanelBox());
		}
		return commentsPanel;
	}

	/**
	 * This method initializes showCommentsPanelBox	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	public JCheckBox getShowCommentsPanelBox() {
		if (showCommentsPanelBox == null) {
			// Its label key is "ShowCommentsPanelIf", looked up in LabelBundle.PropertyStrings.
			showCommentsPanelBox = new JCheckBox(LabelBundle.PropertyStrings.getString("ShowCommentsPanelIf")); //$NON-NLS-1$
		}
		return showCommentsPanelBox;
	}
	
	/**
	 * This method initializes viewingPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getViewingPanel() {
		// Private like the tools and author panels, so it is built only through the constructor.
		if (viewingPanel == null) {
			viewingPanel = new JPanel(new MigLayout("fill, gap 0, ins 0"));
			viewingPanel.putClientProperty("Keywords", LabelBundle.PropertyStrings.getString("ViewingPanelKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
			viewingPanel.setBorder(BorderFactory.createTitledBorder(LabelBundle.PropertyStrings.getString("Viewing"))); //$NON-NLS-1$
			viewingPanel.add(getShowCommentBubbleBox());
		}
		return viewingPanel;
	}

	/**
	 * This method initializes showCommentBubbleBox	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	public JCheckBox getShowCommentBubbleBox() {
		if (showCommentBubbleBox == null) {
			// The only control in the viewing group; created unselected on first call.
			showCommentBubbleBox = new JCheckBox(LabelBundle.PropertyStrings.getString("ShowCommentBubble")); //$NON-NLS-1$
		}
		return showCommentBubbleBox;
	}
}
