/*
 * Draws one comment row for a tree: a marker icon, a top-aligned icon label, and a details panel
 * holding the title, flag, type icon, checkbox, date and a word-wrapped text area. Each child
 * component is created lazily by its getter on first use. The constructor must call loadIcons
 * before the marker label is built, because that label takes its icon only when it is created.
 * Setters change icons, fonts, backgrounds and layout constraints. copyStateTo copies the visible
 * state onto another instance of this class.
 */
package com.solvalio.pdf.comments.tree;

import com.solvalio.graphics.icons.CheckedIcon;
import com.solvalio.graphics.icons.FlagIcon;
import com.solvalio.graphics.icons.UncheckedIcon;
import com.solvalio.mb.icons.WarningIcon;
import com.solvalio.pdf.util.IconSizes;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.swing.MigLayout;

public class CommentRowRenderer extends JPanel {
	private JLabel iconLabel;
	private JPanel detailsPanel;
	private JLabel titleLabel;
	private JLabel flagLabel;
	private JLabel dateLabel;
	private JLabel markerLabel;
	private JLabel typeLabel;
	private JScrollPane scrollPane;
	private JTextArea textArea;
	private JCheckBox checkBox;
	/**
	 * Only recorded here; the gap that takes effect is the one written into the marker's layout
	 * constraints.
	 */
	private int gapLeft = 0;
	private int iconSize = 16;
	private Icon markerIcon;
	private Icon markerSelectedIcon;
	private Icon flagIcon;
	private Icon warningIcon;
	/**
	 * Arbitrary object attached through setValue; nothing in this class reads it.
	 */
	private Object value;
	/**
	 * Translucent blue with alpha 45 of 255, so the highlighted row tints whatever lies under it
	 * rather than covering it.
	 */
	protected Color highlightColor = new Color (25, 140, 235, 45);
	/**
	 * Used only by resetBackground, which differs from the plain white that setHighlighted(false)
	 * sets.
	 */
	private Color normalColor = new Color (0xf6f6f6);
	protected MigLayout layout;
	private MigLayout detailsLayout;

	public CommentRowRenderer () {
		layout = new MigLayout("fill, ins 2 2 2 2, gap 1"); //$NON-NLS-1$
		setLayout(layout);
		
		// Must run before getMarkerLabel is first called, since that getter copies markerIcon into
		// the label only on creation.
		loadIcons();
		
		add (getMarkerLabel());
		add (getIconLabel(), "aligny top"); //$NON-NLS-1$
		add (getDetailsPanel(), "grow"); //$NON-NLS-1$
		setBackground(Color.white);
	}

	public void setGapLeft (int gap) {
		gapLeft = gap;
		// Centres the marker against the icon label using their current heights, which are 0
		// before the first layout, giving gaptop 0. Example: icon 24 px and marker 16 px give (24
		// - 16) / 2 = 4.
		int gapTop = (getIconLabel().getHeight() - getMarkerLabel().getHeight()) / 2;				
		
		layout.setComponentConstraints(getMarkerLabel(), "aligny top, gaptop " + gapTop + ", gapleft " + gap); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
	
	public int getGapLeft () {
		return gapLeft;
	}
	
	public JLabel getIconLabel() {
		if (iconLabel == null) {
			iconLabel = new JLabel();
		}
		return iconLabel;
	}
	
	private JPanel getDetailsPanel () {
		if (detailsPanel == null) {
			// Four columns: a push gap after the title shoves flag, type and checkbox to the
			// right; wrap ends that row, and the date and text each span a row below. hidemode 2
			// collapses hidden labels to zero size.
			detailsLayout = new MigLayout("ins 1 3 3 1, gap 1, fill, hidemode 2, wrap", "[]push[]unrel[]unrel[]"); //$NON-NLS-1$ //$NON-NLS-2$
			detailsPanel = new JPanel(detailsLayout);
			detailsPanel.setOpaque(false);
			detailsPanel.add (getTitleLabel());
			detailsPanel.add (getFlagLabel());
			detailsPanel.add (getTypeLabel(), "alignx right"); //$NON-NLS-1$
			detailsPanel.add (getCheckBox()); 
			detailsPanel.add (getDateLabel(), "span"); //$NON-NLS-1$
			// A fixed 150 px width with both scrollbars off makes the text wrap words at that
			// width and grow in height instead of scrolling.
			detailsPanel.add (getScrollPane(), "gaptop rel, aligny top, span, w 150!"); //$NON-NLS-1$
		}
		
		return detailsPanel;
	}
	
	public void setTextAreaGrow (boolean bGrow) {
		if (bGrow) {
			// Grows to fill the remaining space but stays at least 150 px wide; the fixed form
			// below leaves out the aligny top used at construction.
			detailsLayout.setComponentConstraints(getScrollPane(), "gaptop rel, span, wmin 150, grow"); //$NON-NLS-1$
		} else {
			detailsLayout.setComponentConstraints(getScrollPane(), "gaptop rel, span, w 150!"); //$NON-NLS-1$
		}
	}
	
	public JLabel getTitleLabel () {
		if (titleLabel == null) {
			titleLabel = new JLabel();
		}
		return titleLabel;
	}
	
	public void setFlagged (boolean bFlagged) {
		getFlagLabel().setIcon(bFlagged ? flagIcon : null);
	}
	
	public JLabel getFlagLabel() {
		if (flagLabel == null) {
			flagLabel = new JLabel();			
		}
		return flagLabel;
	}

	public JLabel getDateLabel() {
		if (dateLabel == null) {
			dateLabel = new JLabel();
		}
		return dateLabel;
	}

	public JLabel getMarkerLabel() {
		if (markerLabel == null) {
			markerLabel = new JLabel();
			// Set only here at creation; later changes to the marker icon go through
			// setMarkerSelected.
			markerLabel.setIcon(markerIcon);
		}
		return markerLabel;
	}

	public JLabel getTypeLabel () {
		if (typeLabel == null) {
			typeLabel = new JLabel();
		}
		return typeLabel;
	}
	
	public JScrollPane getScrollPane () {
		if (scrollPane == null) {
			scrollPane = new JScrollPane (getTextArea(), ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			scrollPane.setBorder(BorderFactory.createLineBorder(Color.lightGray));
		}
		
		return scrollPane;
	}
	
	public JTextArea getTextArea () {
		if (textArea == null) {
			textArea = new JTextArea();
			textArea.setLineWrap(true);
			textArea.setWrapStyleWord(true);
			textArea.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 2));
		}
		
		return textArea;
	}
	
	public JCheckBox getCheckBox () {
		if (checkBox == null) {
			checkBox = new JCheckBox();
			checkBox.setOpaque(false);
			checkBox.setFocusable(false);
		}
		
		return checkBox;
	}
	
	public void setMarkerSelected (boolean bSelected) {
		// true shows markerIcon, which is the checked drawing, and false shows markerSelectedIcon,
		// which is the unchecked drawing.
		getMarkerLabel().setIcon(bSelected ? markerIcon : markerSelectedIcon);
	}
	
	public void setTextFont (Font fText) {
		setFont (fText);
		getTextArea().setFont(fText);
		getTitleLabel().setFont(fText);
		getDateLabel().setFont(fText);				
	}
	
	public void setIconSize (int iSize) {
		// Icons are rebuilt only on a real change, and labels keep their old icons until the next
		// setFlagged, setMarkerSelected or showWarningFlag call.
		if (iconSize != iSize) {
			iconSize = iSize;
			loadIcons();
		}						
	}
	
	private void loadIcons() {
		// All four icons use the same size, passed through IconSizes.scale.
		markerIcon = new CheckedIcon(IconSizes.scale(iconSize));
		markerSelectedIcon = new UncheckedIcon(IconSizes.scale(iconSize));
		flagIcon = new FlagIcon(IconSizes.scale(iconSize), true);
		warningIcon = new WarningIcon(IconSizes.scale(iconSize));
	}
	
	public void setHighlighted(boolean bSelected) {
		if (bSelected) {
			setBackground(highlightColor);
		} else {
			setBackground(Color.white);
		}
	}
	
	public void resetBackground () {
		setBackground(normalColor);
	}
	
	public void showWarningFlag () {
		// Uses the same label as setFlagged, so whichever of the two is called last decides the
		// icon.
		getFlagLabel().setIcon(warningIcon);
	}
	
	public void copyStateTo (CommentRowRenderer target) {
		// The target must already be constructed, because its constructor builds detailsLayout.
		// Fonts, background, value and the gapLeft field are not copied, and the type label copies
		// only its icon.
		target.detailsLayout.setLayoutConstraints(detailsLayout.getLayoutConstraints());
		target.detailsLayout.setColumnConstraints(detailsLayout.getColumnConstraints());
		target.detailsLayout.setRowConstraints(detailsLayout.getRowConstraints());
		
		target.getIconLabel().setIcon(getIconLabel().getIcon());
		target.getIconLabel().setVisible(getIconLabel().isVisible());
		target.layout.setComponentConstraints(target.getIconLabel(), layout.getComponentConstraints(getIconLabel()));
		
		target.getTitleLabel().setText(getTitleLabel().getText());
		target.getDateLabel().setText(getDateLabel().getText());
		target.getDateLabel().setVisible(getDateLabel().isVisible());
		target.getFlagLabel().setIcon(getFlagLabel().getIcon());
		target.getFlagLabel().setVisible(getFlagLabel().isVisible());
		target.getTypeLabel().setIcon(getTypeLabel().getIcon());
		target.getTypeLabel().setVisible(getTypeLabel().isVisible());
		target.getCheckBox().setSelected(getCheckBox().isSelected());
		target.getCheckBox().setVisible(getCheckBox().isVisible());
		
		target.getMarkerLabel().setIcon(getMarkerLabel().getIcon());
		target.getMarkerLabel().setVisible(getMarkerLabel().isVisible());
		// These constraints carry the gaptop and gapleft from setGapLeft, so the target's marker
		// lines up the same way.
		target.layout.setComponentConstraints(target.getMarkerLabel(), layout.getComponentConstraints(getMarkerLabel()));
		
		target.getTextArea().setText(getTextArea().getText());
	}
	
	public void setValue (Object value) {
		this.value = value;
	}
	
	public Object getValue () {
		return value;
	}

}
