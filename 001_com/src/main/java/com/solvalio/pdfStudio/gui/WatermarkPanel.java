/*
 * Builds the watermark editor's form as a PageToolDialog. create constructs it and calls
 * initDialog, and buildContent lays it out: a header row with the watermark combo, a two-column
 * options grid, a preview column on the east with page navigation and the turn choice, and the
 * button bar at the bottom. Each control comes from a getter that creates it on first call and
 * returns the same instance after that, so buildContent and any code that fills or reads the form
 * share one set of controls. The spinner models fix the value types: scales are Double, while
 * offsets and rotation are Integer.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dialog;
import java.awt.Dimension;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

/**
 * The form of the watermark editor: the stored watermarks, a text or an image, where it goes on
 * the page (alignment, offset in points, scale, rotation), whether it prints and shows on screen,
 * and a preview of a page with the watermark drawn on it.
 */
public class WatermarkPanel extends PageToolDialog {

	private JComboBox typeCombo;
	private JRadioButton textRadio;
	private JRadioButton imageRadio;
	private JPanel cardPanel;
	private JTextArea textArea;
	private JTextField imageField;
	private JButton browseButton;
	private JComboBox<String> horizontalCombo;
	private JComboBox<String> verticalCombo;
	private JSpinner horizontalScaleSpinner;
	private JSpinner verticalScaleSpinner;
	private JSpinner horizontalOffsetSpinner;
	private JSpinner verticalOffsetSpinner;
	private JSpinner rotationSpinner;
	private JCheckBox onTopCheck;
	private JCheckBox printCheck;
	private JCheckBox previewCheck;
	private JLabel previewLabel;
	private TurnChoice previewPanel;

	protected WatermarkPanel(Dialog owner) {
		super(owner);
	}

	/**
	 * A form laid out and ready to show.
	 */
	public static WatermarkPanel create(Dialog owner) {
		// The constructor alone does not call initDialog; going through create gives a form that
		// has had that call.
		WatermarkPanel panel = new WatermarkPanel(owner);
		panel.initDialog();
		return panel;
	}

	@Override
	protected JPanel buildContent() {
		JPanel content = new JPanel(new BorderLayout());
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// Two columns: the label keeps its width and the watermark combo grows to fill the rest.
		JPanel top = new JPanel(new MigLayout("ins 0", "[][grow, fill]")); //$NON-NLS-1$ //$NON-NLS-2$
		top.add(new JLabel(LabelBundle.lookup.getString("Watermark") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
		top.add(getTypeCombo());
		content.add(top, BorderLayout.NORTH);

		// wrap 2 starts a new row after every second cell, so each label sits in the first column
		// and its control in the second.
		JPanel options = new JPanel(new MigLayout("wrap 2", "[][grow, fill]")); //$NON-NLS-1$ //$NON-NLS-2$
		// The group makes the two radios exclusive. It is not a component, so the kinds panel
		// below does their layout.
		ButtonGroup kind = new ButtonGroup();
		kind.add(getTextRadio());
		kind.add(getImageRadio());
		JPanel kinds = new JPanel(new MigLayout("ins 0")); //$NON-NLS-1$
		kinds.add(getTextRadio());
		kinds.add(getImageRadio());
		options.add(kinds, "span 2"); //$NON-NLS-1$
		options.add(getCardPanel(), "span 2, grow"); //$NON-NLS-1$

		// The label spans both columns and takes a row of its own. skip 1 then leaves the first
		// column empty, so the horizontal and the vertical combo each land in the second column,
		// on rows of their own below it.
		options.add(new JLabel(LabelBundle.lookup.getString("Alignment") + ":"), "span 2, gaptop 10"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		options.add(getHorizontalCombo(), "skip 1"); //$NON-NLS-1$
		options.add(getVerticalCombo(), "skip 1"); //$NON-NLS-1$
		options.add(new JLabel(LabelBundle.lookup.getString("Position") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
		options.add(pair(getHorizontalOffsetSpinner(), getVerticalOffsetSpinner()));
		options.add(new JLabel(LabelBundle.lookup.getString("Scale") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
		options.add(pair(getHorizontalScaleSpinner(), getVerticalScaleSpinner()));
		options.add(new JLabel(LabelBundle.lookup.getString("Rotation") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
		options.add(getRotationSpinner());
		options.add(getOnTopCheck(), "span 2, gaptop 10"); //$NON-NLS-1$
		options.add(getPrintCheck(), "span 2"); //$NON-NLS-1$
		options.add(getPreviewCheck(), "span 2"); //$NON-NLS-1$
		content.add(options, BorderLayout.CENTER);

		// One centered column that wraps after each cell, with 10 pixels of inset on the left to
		// part it from the options.
		JPanel preview = new JPanel(new MigLayout("wrap, ins 0 10 0 0", "[center]")); //$NON-NLS-1$ //$NON-NLS-2$
		preview.setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("Preview"))); //$NON-NLS-1$
		JScrollPane previewScroll = new JScrollPane(getPreviewLabel());
		// Fixes the preview's preferred size at 340 by 420 pixels; a larger picture scrolls inside
		// it.
		previewScroll.setPreferredSize(new Dimension(340, 420));
		preview.add(previewScroll, "grow"); //$NON-NLS-1$
		JPanel navigation = new JPanel(new MigLayout("ins 0")); //$NON-NLS-1$
		navigation.add(getFirstPageButton());
		navigation.add(getPreviousPageButton());
		// The ! makes 40 pixels a fixed width, so the field does not grow or shrink with the page
		// number typed.
		navigation.add(getPageField(), "w 40!"); //$NON-NLS-1$
		navigation.add(getStatusLabel());
		navigation.add(getNextPageButton());
		navigation.add(getLastPageButton());
		preview.add(navigation);
		// Called for its effect: it creates previewPanel, which the next line reads as a field and
		// which would still be null without this call.
		getPreviewPanel();
		preview.add(previewPanel);
		content.add(preview, BorderLayout.EAST);

		content.add(createButtonBar(), BorderLayout.SOUTH);
		return content;
	}

	/**
	 * Two columns of equal growth, so both spinners of a pair share the width the options grid
	 * gives them.
	 */
	private static JPanel pair(JSpinner first, JSpinner second) {
		JPanel p = new JPanel(new MigLayout("ins 0", "[grow, fill][grow, fill]")); //$NON-NLS-1$ //$NON-NLS-2$
		p.add(first);
		p.add(second);
		return p;
	}

	@Override
	public JComboBox getTypeCombo() {
		if (typeCombo == null) {
			// Created raw and empty; this class adds no entries to it.
			typeCombo = new JComboBox();
		}
		return typeCombo;
	}

	public JRadioButton getTextRadio() {
		if (textRadio == null) {
			textRadio = new JRadioButton(LabelBundle.lookup.getString("Text"), true); //$NON-NLS-1$
		}
		return textRadio;
	}

	public JRadioButton getImageRadio() {
		if (imageRadio == null) {
			imageRadio = new JRadioButton(LabelBundle.lookup.getString("Image")); //$NON-NLS-1$
		}
		return imageRadio;
	}

	/**
	 * The "Text" card holds the text area, the "Image" card the image file field.
	 */
	public JPanel getCardPanel() {
		if (cardPanel == null) {
			// CardLayout shows one card at a time, at first the one added first (Text). The names
			// Text and Image are the keys a caller must pass to show the other card.
			cardPanel = new JPanel(new CardLayout());
			JScrollPane textScroll = new JScrollPane(getTextArea());
			textScroll.setPreferredSize(new Dimension(260, 80));
			cardPanel.add(textScroll, "Text"); //$NON-NLS-1$
			JPanel imagePanel = new JPanel(new MigLayout("ins 0", "[grow, fill][]")); //$NON-NLS-1$ //$NON-NLS-2$
			imagePanel.add(getImageField());
			imagePanel.add(getBrowseButton(), "wrap"); //$NON-NLS-1$
			cardPanel.add(imagePanel, "Image"); //$NON-NLS-1$
		}
		return cardPanel;
	}

	public JTextArea getTextArea() {
		if (textArea == null) {
			textArea = new JTextArea(4, 20);
			// No wrapping: a line breaks only where the user presses Enter, and the scroll pane
			// scrolls sideways for long lines.
			textArea.setLineWrap(false);
		}
		return textArea;
	}

	public JTextField getImageField() {
		if (imageField == null) {
			imageField = new JTextField(20);
		}
		return imageField;
	}

	public JButton getBrowseButton() {
		if (browseButton == null) {
			browseButton = new JButton(LabelBundle.lookup.getString("Browse") + "..."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return browseButton;
	}

	public JComboBox<String> getHorizontalCombo() {
		if (horizontalCombo == null) {
			horizontalCombo = new JComboBox<String>();
		}
		return horizontalCombo;
	}

	public JComboBox<String> getVerticalCombo() {
		if (verticalCombo == null) {
			verticalCombo = new JComboBox<String>();
		}
		return verticalCombo;
	}

	/**
	 * Scales hold Double values: 1 is the natural size.
	 */
	public JSpinner getHorizontalScaleSpinner() {
		if (horizontalScaleSpinner == null) {
			// Double.valueOf on each argument makes the model hold Doubles, so getValue returns a
			// Double. From 1, one step up gives 1.05 and ten steps down give 0.5, within the
			// bounds of 0.05 and 20.
			horizontalScaleSpinner = new JSpinner(new SpinnerNumberModel(Double.valueOf(1), Double.valueOf(0.05), Double.valueOf(20), Double.valueOf(0.05)));
		}
		return horizontalScaleSpinner;
	}

	public JSpinner getVerticalScaleSpinner() {
		if (verticalScaleSpinner == null) {
			verticalScaleSpinner = new JSpinner(new SpinnerNumberModel(Double.valueOf(1), Double.valueOf(0.05), Double.valueOf(20), Double.valueOf(0.05)));
		}
		return verticalScaleSpinner;
	}

	/**
	 * Offsets hold Integer values, in points: right and down.
	 */
	public JSpinner getHorizontalOffsetSpinner() {
		if (horizontalOffsetSpinner == null) {
			// Int arguments give an Integer model, stepping by 1 between -5000 and 5000.
			horizontalOffsetSpinner = new JSpinner(new SpinnerNumberModel(0, -5000, 5000, 1));
		}
		return horizontalOffsetSpinner;
	}

	public JSpinner getVerticalOffsetSpinner() {
		if (verticalOffsetSpinner == null) {
			verticalOffsetSpinner = new JSpinner(new SpinnerNumberModel(0, -5000, 5000, 1));
		}
		return verticalOffsetSpinner;
	}

	/**
	 * The rotation holds Integer degrees.
	 */
	public JSpinner getRotationSpinner() {
		if (rotationSpinner == null) {
			// Allows a full turn either way, from -360 to 360 degrees.
			rotationSpinner = new JSpinner(new SpinnerNumberModel(0, -360, 360, 1));
		}
		return rotationSpinner;
	}

	public JCheckBox getOnTopCheck() {
		if (onTopCheck == null) {
			// Checked by default; its label comes from the notes Messages bundle, not LabelBundle.
			onTopCheck = new JCheckBox(com.solvalio.notes.resources.Messages.getString("BringToFront"), true); //$NON-NLS-1$
		}
		return onTopCheck;
	}

	public JCheckBox getPrintCheck() {
		if (printCheck == null) {
			printCheck = new JCheckBox(LabelBundle.lookup.getString("ShowOnPrint"), true); //$NON-NLS-1$
		}
		return printCheck;
	}

	/**
	 * Whether the watermark shows on screen.
	 */
	public JCheckBox getPreviewCheck() {
		if (previewCheck == null) {
			previewCheck = new JCheckBox(LabelBundle.lookup.getString("Preview"), true); //$NON-NLS-1$
		}
		return previewCheck;
	}

	public JLabel getPreviewLabel() {
		if (previewLabel == null) {
			previewLabel = new JLabel();
			previewLabel.setHorizontalAlignment(SwingConstants.CENTER);
		}
		return previewLabel;
	}

	/**
	 * How a text watermark is turned: level, diagonal or upright.
	 */
	public ChoiceButtons getPreviewPanel() {
		if (previewPanel == null) {
			previewPanel = new TurnChoice();
		}
		return previewPanel;
	}

	/**
	 * Three toggle buttons in one group, so at most one is selected. The diagonal one starts
	 * selected, and the interface getters return level, diagonal and upright as first, second and
	 * third.
	 */
	private static class TurnChoice extends JPanel implements ChoiceButtons {
		/**
		 * Each label is a character drawn at the slant the button stands for.
		 */
		private final JToggleButton level = new JToggleButton("\u2014"); //$NON-NLS-1$
		private final JToggleButton diagonal = new JToggleButton("\u2571"); //$NON-NLS-1$
		private final JToggleButton upright = new JToggleButton("|"); //$NON-NLS-1$

		TurnChoice() {
			super(new MigLayout("ins 0")); //$NON-NLS-1$
			ButtonGroup group = new ButtonGroup();
			group.add(level);
			group.add(diagonal);
			group.add(upright);
			diagonal.setSelected(true);
			add(level);
			add(diagonal);
			add(upright);
		}

		@Override
		public AbstractButton getFirstButton() {
			return level;
		}

		@Override
		public AbstractButton getSecondButton() {
			return diagonal;
		}

		@Override
		public AbstractButton getThirdButton() {
			return upright;
		}
	}
}
