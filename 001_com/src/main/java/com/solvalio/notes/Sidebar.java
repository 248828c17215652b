package com.solvalio.notes;

import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.LineStyles;

import java.awt.BasicStroke;
import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTree;
import javax.swing.SpinnerNumberModel;

/**
 * The appearance controls of a viewer for the selected annotations (stroke and fill colour, line
 * style and width, opacity), alone or grouped in panels, and the side panel's bookmark tree and
 * tags pane.
 */
public class Sidebar extends FormatPanels {

	private static final LineStyles.Style[] STYLES = { LineStyles.SOLID, LineStyles.DASHED, LineStyles.DOTTED, LineStyles.DASH_DOT,
			LineStyles.DASH_DOT_DOT, LineStyles.LONG_DASH, LineStyles.SHORT_DASH };

	private final JButton strokeColorButton;
	private final JCheckBox fillCheck = new JCheckBox("Fill"); //$NON-NLS-1$
	private final JButton fillColorButton;
	private final JComboBox<LineStyles.Style> lineStyleButton = new JComboBox<LineStyles.Style>(STYLES);
	private final JSpinner borderWidth = new JSpinner(new SpinnerNumberModel(1.0, 0.0, 12.0, 0.5));
	private final JSpinner opacityButton = new JSpinner(new SpinnerNumberModel(100, 0, 100, 5));
	private JPanel fillPanel;
	private JPanel borderPanel;
	private JPanel opacityPanel;
	private JPanel shadowPanel;

	public Sidebar(NotesViewer viewer) {
		super(viewer);
		strokeColorButton = colorButton("Color", c -> apply(a -> a.setBorderColor(c))); //$NON-NLS-1$
		strokeColorButton.setToolTipText("Color"); //$NON-NLS-1$
		fillColorButton = colorButton("Fill", c -> apply(a -> a.setFillColor(c))); //$NON-NLS-1$
		fillColorButton.setToolTipText("Fill"); //$NON-NLS-1$
		fillCheck.addActionListener(e -> apply(a -> a.setFillColor(fillCheck.isSelected() ? fillColorButton.getBackground() : null)));
		lineStyleButton.addActionListener(e -> apply(a -> a.setStroke(createStroke(a.getBorderWidthValue()))));
		borderWidth.addChangeListener(e -> apply(a -> {
			a.setBorderWidthValue(((Number) borderWidth.getValue()).doubleValue());
			a.setStroke(createStroke(a.getBorderWidthValue()));
		}));
		opacityButton.setToolTipText("Opacity"); //$NON-NLS-1$
		opacityButton.addChangeListener(e -> apply(a -> a.setOpacity(((Number) opacityButton.getValue()).floatValue() / 100.0f)));
	}

	/**
	 * A stroke of the width in the chosen line style; the dashes grow with the width.
	 */
	private BasicStroke createStroke(double width) {
		LineStyles.Style style = (LineStyles.Style) lineStyleButton.getSelectedItem();
		float w = (float) Math.max(width, 0.0);
		float[] dashes = style == null ? null : style.getDashes();
		if (dashes == null || w == 0) {
			return new BasicStroke(w);
		}
		float[] scaled = new float[dashes.length];
		for (int i = 0; i < dashes.length; i++) {
			scaled[i] = dashes[i] * w;
		}
		return new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, scaled, 0.0f);
	}

	@Override
	protected void show(Annotation annotation) {
		fillCheck.setSelected(annotation.getFillColor() != null);
		setColor(fillColorButton, annotation.getFillColor());
		setColor(strokeColorButton, annotation.getBorderColor());
		borderWidth.setValue(annotation.getBorderWidthValue());
		opacityButton.setValue(Math.round(annotation.getOpacity() * 100));
	}

	public JButton getStrokeColorButton() {
		return strokeColorButton;
	}

	public JButton getFillColorButton() {
		return fillColorButton;
	}

	public JComboBox<LineStyles.Style> getLineStyleButton() {
		return lineStyleButton;
	}

	public JSpinner getOpacityButton() {
		return opacityButton;
	}

	public JPanel getFillPanel() {
		if (fillPanel == null) {
			fillPanel = titled("Fill", fillCheck, fillColorButton); //$NON-NLS-1$
		}
		return fillPanel;
	}

	public JPanel getBorderPanel() {
		if (borderPanel == null) {
			borderPanel = titled("Border", strokeColorButton, lineStyleButton, borderWidth); //$NON-NLS-1$
		}
		return borderPanel;
	}

	public JPanel getOpacityPanel() {
		if (opacityPanel == null) {
			opacityPanel = titled("Opacity", opacityButton); //$NON-NLS-1$
		}
		return opacityPanel;
	}

	/**
	 * Annotations have no shadow of their own in a PDF: the panel holds no control.
	 */
	public JPanel getShadowPanel() {
		if (shadowPanel == null) {
			shadowPanel = titled("Shadow"); //$NON-NLS-1$
			shadowPanel.setEnabled(false);
		}
		return shadowPanel;
	}

	/**
	 * The bookmark tree of the side panel.
	 */
	public JTree getTree() {
		return viewer.getBookmarkTree();
	}

	/**
	 * Shows or hides the Tags pane of the side panel, where the viewer has one.
	 */
	public void setVisibleTags(boolean visible) {
		Component tags = viewer.getSidePanel().getPane("Tags"); //$NON-NLS-1$
		if (tags != null) {
			tags.setVisible(visible);
		}
	}
}
