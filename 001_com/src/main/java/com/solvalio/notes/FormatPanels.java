package com.solvalio.notes;

import com.solvalio.license.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.support.AnnotationComponent;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.Vector;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Format panels of a viewer (shown on a page of the format menu): their controls change the
 * annotations selected in the viewer. While listening they show the values of the first selected
 * annotation whenever the selection changes.
 */
abstract class FormatPanels implements com.solvalio.pdf.annotations.AnnotationSelectionListener {

	protected final NotesViewer viewer;
	private boolean listening;
	// true while the controls are set from an annotation, so they change nothing back
	private boolean showing;

	FormatPanels(NotesViewer viewer) {
		this.viewer = viewer;
		viewer.getSelection().addSelectionListener(this);
	}

	/**
	 * @param listening true to have the panels follow the viewer's selection
	 */
	public void setListening(boolean listening) {
		this.listening = listening;
		if (listening) {
			refresh();
		}
	}

	/**
	 * The same as setListening: controls shown in a window of their own (floating) follow the
	 * selection.
	 */
	public void setFloating(boolean floating) {
		setListening(floating);
	}

	public boolean isListening() {
		return listening;
	}

	@Override
	public void annotationSelected(AnnotationComponent annotation) {
		if (listening) {
			refresh();
		}
	}

	@Override
	public void selectionChanged(Vector<AnnotationComponent> selected) {
		if (listening) {
			refresh();
		}
	}

	/**
	 * Shows the values of the first selected annotation.
	 */
	public void refresh() {
		Vector<Annotation> selected = getSelectedAnnotations();
		if (selected.isEmpty()) {
			return;
		}
		showing = true;
		try {
			show(selected.get(0));
		} finally {
			showing = false;
		}
	}

	protected abstract void show(Annotation annotation);

	protected Vector<Annotation> getSelectedAnnotations() {
		Vector<Annotation> annotations = new Vector<Annotation>();
		for (Object c : viewer.getSelection().getSelected()) {
			if (c instanceof AnnotationComponent && ((AnnotationComponent) c).getAnnotation() != null) {
				annotations.add(((AnnotationComponent) c).getAnnotation());
			}
		}
		return annotations;
	}

	/**
	 * Makes the change to every selected annotation, draws them again and marks the document
	 * modified; nothing happens while the controls are only being set.
	 */
	protected void apply(Consumer<Annotation> change) {
		if (showing) {
			return;
		}
		Vector<Annotation> selected = getSelectedAnnotations();
		for (Annotation annotation : selected) {
			change.accept(annotation);
			try {
				annotation.updateAppearance();
			} catch (PDFException e) {
				Logger.log(e);
			}
			if (annotation.getComponent() != null) {
				annotation.getComponent().repaint();
			}
		}
		if (!selected.isEmpty()) {
			viewer.setModified(true);
		}
	}

	protected static JPanel titled(String title, Component... components) {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel.setBorder(BorderFactory.createTitledBorder(title));
		for (Component c : components) {
			panel.add(c);
		}
		return panel;
	}

	/**
	 * A button showing a colour; a click picks another, which is handed to the change.
	 */
	protected JButton colorButton(final String title, final Consumer<Color> change) {
		final JButton button = new JButton(" "); //$NON-NLS-1$
		button.addActionListener(e -> {
			Color color = JColorChooser.showDialog(button, title, button.getBackground());
			if (color != null) {
				button.setBackground(color);
				change.accept(color);
			}
		});
		return button;
	}

	protected static void setColor(JComponent button, Color color) {
		if (color != null) {
			button.setBackground(color);
		}
	}
}
