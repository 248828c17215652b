package com.solvalio.notes;

import com.solvalio.pdf.annotation.Annotation;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTree;
import javax.swing.SpinnerNumberModel;

/**
 * The appearance panels of a viewer (fill, border, opacity and shadow of the selected annotations)
 * and its side panel's bookmark tree and tags pane.
 */
public class Sidebar extends FormatPanels {

	private final JCheckBox fillCheck = new JCheckBox("Fill"); //$NON-NLS-1$
	private final JButton fillColor;
	private final JPanel fillPanel;
	private final JButton borderColor;
	private final JSpinner borderWidth = new JSpinner(new SpinnerNumberModel(1.0, 0.0, 12.0, 0.5));
	private final JPanel borderPanel;
	private final JSlider opacity = new JSlider(0, 100, 100);
	private final JPanel opacityPanel;
	private final JPanel shadowPanel;

	public Sidebar(NotesViewer viewer) {
		super(viewer);
		fillColor = colorButton("Fill", c -> apply(a -> a.setFillColor(c))); //$NON-NLS-1$
		fillCheck.addActionListener(e -> apply(a -> a.setFillColor(fillCheck.isSelected() ? fillColor.getBackground() : null)));
		fillPanel = titled("Fill", fillCheck, fillColor); //$NON-NLS-1$

		borderColor = colorButton("Border", c -> apply(a -> a.setBorderColor(c))); //$NON-NLS-1$
		borderWidth.addChangeListener(e -> apply(a -> a.setBorderWidthValue(((Number) borderWidth.getValue()).doubleValue())));
		borderPanel = titled("Border", borderColor, borderWidth); //$NON-NLS-1$

		opacity.addChangeListener(e -> {
			if (!opacity.getValueIsAdjusting()) {
				apply(a -> a.setOpacity(opacity.getValue() / 100.0f));
			}
		});
		opacityPanel = titled("Opacity", opacity); //$NON-NLS-1$

		// Annotations have no shadow of their own in a PDF: the panel holds no control.
		shadowPanel = titled("Shadow"); //$NON-NLS-1$
		shadowPanel.setEnabled(false);
	}

	@Override
	protected void show(Annotation annotation) {
		fillCheck.setSelected(annotation.getFillColor() != null);
		setColor(fillColor, annotation.getFillColor());
		setColor(borderColor, annotation.getBorderColor());
		borderWidth.setValue(annotation.getBorderWidthValue());
		opacity.setValue(Math.round(annotation.getOpacity() * 100));
	}

	public JPanel getFillPanel() {
		return fillPanel;
	}

	public JPanel getBorderPanel() {
		return borderPanel;
	}

	public JPanel getOpacityPanel() {
		return opacityPanel;
	}

	public JPanel getShadowPanel() {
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
