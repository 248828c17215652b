package com.solvalio.notes.components;

import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.HighlightAnnotation;
import com.solvalio.pdf.annotation.support.AnnotationComponent;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.JToolBar;

/**
 * The mini toolbar of a NotesViewer: a small toolbar shown just above the selected annotation,
 * with its color and its opacity. It shows only while it is enabled (the "MiniToolbar" setting);
 * a change is applied to the annotation at once and marks the document changed.
 */
public class PropertiesPanel {

	private final NotesViewer viewer;
	private final JPopupMenu popup = new JPopupMenu();
	private final JToolBar toolBar = new JToolBar();
	private final JButton colorButton = new JButton("Color");
	private final JSlider opacitySlider = new JSlider(0, 100, 100);
	private boolean annotationsEnabled;
	private boolean textEnabled;
	private AnnotationComponent shown;

	protected PropertiesPanel(NotesViewer viewer) {
		this.viewer = viewer;
		toolBar.setFloatable(false);
		colorButton.setFocusable(false);
		colorButton.setToolTipText("Color");
		opacitySlider.setToolTipText("Opacity");
		toolBar.add(colorButton);
		toolBar.add(opacitySlider);
		popup.setFocusable(false);
		popup.add(toolBar);
	}

	public static PropertiesPanel create(NotesViewer viewer) {
		return new PropertiesPanel(viewer);
	}

	/**
	 * Whether the toolbar shows for a selected annotation and for a selected text markup
	 * (highlight, underline, strike-out, squiggly); a
	 * disabled toolbar is hidden at once.
	 */
	public void configure(boolean annotationsEnabled, boolean textEnabled) {
		this.annotationsEnabled = annotationsEnabled;
		this.textEnabled = textEnabled;
		if (!annotationsEnabled && !textEnabled) {
			hide();
		}
	}

	/**
	 * The two settings of the toolbar as the toolbar settings give them; see configure.
	 */
	public void applySettings(boolean annotationsEnabled, boolean textEnabled) {
		configure(annotationsEnabled, textEnabled);
	}

	/**
	 * Gives the toolbar's controls their commands on the shown annotation.
	 */
	public void install() {
		colorButton.addActionListener(e -> {
			if (shown != null) {
				Annotation annotation = shown.getAnnotation();
				Color color = JColorChooser.showDialog(viewer, "Color", annotation.getColor());
				if (color != null) {
					annotation.setColor(color);
					changed(annotation);
				}
			}
		});
		opacitySlider.addChangeListener(e -> {
			if (shown != null && !opacitySlider.getValueIsAdjusting()) {
				Annotation annotation = shown.getAnnotation();
				float opacity = opacitySlider.getValue() / 100f;
				if (Math.abs(annotation.getOpacity() - opacity) > 0.001) {
					annotation.setOpacity(opacity);
					changed(annotation);
				}
			}
		});
	}

	/**
	 * Shows the toolbar above an annotation's component with the annotation's values, if the
	 * toolbar is enabled for it; null hides it.
	 */
	public void showProperties(AnnotationComponent component) {
		if (component == null || !(component instanceof Component) || !((Component) component).isShowing()) {
			hide();
			return;
		}
		boolean text = component.getAnnotation() instanceof HighlightAnnotation;
		if (!(text ? textEnabled : annotationsEnabled)) {
			hide();
			return;
		}
		shown = component;
		opacitySlider.setValue(Math.round(component.getAnnotation().getOpacity() * 100));
		Component c = (Component) component;
		popup.show(c, 0, -popup.getPreferredSize().height);
	}

	public void hide() {
		shown = null;
		popup.setVisible(false);
	}

	private void changed(Annotation annotation) {
		viewer.setModified(true);
		if (shown instanceof Component) {
			((Component) shown).repaint();
		}
		viewer.repaintPage(viewer.getCurrentPageIndex());
	}
}
