package com.solvalio.pdfStudio.forms;

import com.solvalio.logging.Logger;
import com.solvalio.notes.AnnotationLayer;
import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PdfEvent;
import com.solvalio.pdf.PdfEventListener;
import com.solvalio.pdf.annotation.WidgetAnnotation;
import com.solvalio.pdf.annotations.components.FieldLayer;
import com.solvalio.pdf.annotations.components.FormFieldComponent;
import com.solvalio.pdf.dialogs.ComponentUtils;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdfStudio.forms.menu.FieldContextMenu;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * The field components of one page while the form designer is on: one over each widget's
 * rectangle, outlined, in place of the fill-in components. A press selects a field (with Shift or
 * Ctrl it joins the selection), the right button shows the field menu (properties, duplicate,
 * multiple copies, rename) and a double click opens the field's properties; with Show Tab Order
 * each field shows its number in the page's tab order. Fields added or
 * removed while the designer is on get or lose their components. While the form is previewed
 * (form editing off) the fill-in components are shown instead.
 */
public class FieldDesignLayer extends ComponentAdapter implements PdfEventListener, PropertyChangeListener {

	private static final String KEY = FieldDesignLayer.class.getName();
	private static final String MENU_KEY = FieldContextMenu.class.getName();
	private static final Color OUTLINE = new Color(0, 120, 215, 140);
	private static final Color TAB_NUMBER = new Color(0, 120, 215);

	private final PageView view;
	private final NotesViewer viewer;
	private final Map<WidgetAnnotation, FormFieldComponent> components = new LinkedHashMap<WidgetAnnotation, FormFieldComponent>();
	private final Map<WidgetAnnotation, TabNumber> numbers = new LinkedHashMap<WidgetAnnotation, TabNumber>();
	private final Mouse mouse = new Mouse();

	private FieldDesignLayer(PageView view, NotesViewer viewer) {
		this.view = view;
		this.viewer = viewer;
	}

	/**
	 * Puts the field components on every page view of the viewer.
	 */
	public static void attach(NotesViewer viewer) {
		for (PageView view : pageViews(viewer, new Vector<PageView>())) {
			if (view.getClientProperty(KEY) == null) {
				FieldDesignLayer layer = new FieldDesignLayer(view, viewer);
				view.putClientProperty(KEY, layer);
				view.addComponentListener(layer);
				viewer.addPropertyChangeListener("solvalio.formEditing", layer); //$NON-NLS-1$
				view.getPage().getDocument().addListener(layer);
				layer.build();
			}
		}
	}

	/**
	 * Takes the field components off the viewer's page views; the fill-in components come back.
	 */
	public static void detach(NotesViewer viewer) {
		viewer.getAnnotationHandler().clear();
		for (PageView view : pageViews(viewer, new Vector<PageView>())) {
			FieldDesignLayer layer = (FieldDesignLayer) view.getClientProperty(KEY);
			if (layer != null) {
				view.putClientProperty(KEY, null);
				view.removeComponentListener(layer);
				viewer.removePropertyChangeListener("solvalio.formEditing", layer); //$NON-NLS-1$
				view.getPage().getDocument().removeListener(layer);
				for (FormFieldComponent component : layer.components.values()) {
					view.remove(component);
				}
				for (TabNumber number : layer.numbers.values()) {
					view.remove(number);
				}
				layer.components.clear();
				layer.numbers.clear();
				layer.showEditors(true);
				view.repaint();
			}
		}
	}

	/**
	 * The field menu of a viewer, made on first use.
	 */
	public static FieldContextMenu getMenu(NotesViewer viewer) {
		FieldContextMenu menu = (FieldContextMenu) viewer.getClientProperty(MENU_KEY);
		if (menu == null) {
			menu = new FieldContextMenu(viewer);
			viewer.putClientProperty(MENU_KEY, menu);
		}
		return menu;
	}

	/**
	 * The field component of a widget on one of the viewer's pages, or null.
	 */
	public static FormFieldComponent getComponent(NotesViewer viewer, WidgetAnnotation widget) {
		for (PageView view : pageViews(viewer, new Vector<PageView>())) {
			FieldDesignLayer layer = (FieldDesignLayer) view.getClientProperty(KEY);
			if (layer != null && layer.components.containsKey(widget)) {
				return layer.components.get(widget);
			}
		}
		return null;
	}

	private static Vector<PageView> pageViews(Container c, Vector<PageView> views) {
		for (Component child : c.getComponents()) {
			if (child instanceof PageView && ((PageView) child).getPage() != null) {
				views.add((PageView) child);
			} else if (child instanceof Container) {
				pageViews((Container) child, views);
			}
		}
		return views;
	}

	private void build() {
		try {
			Vector<?> annotations = view.getPage().getAnnotations();
			for (Iterator<Map.Entry<WidgetAnnotation, FormFieldComponent>> i = components.entrySet().iterator(); i.hasNext();) {
				Map.Entry<WidgetAnnotation, FormFieldComponent> entry = i.next();
				if (!annotations.contains(entry.getKey())) {
					view.remove(entry.getValue());
					view.remove(numbers.remove(entry.getKey()));
					i.remove();
				}
			}
			for (Object annotation : annotations) {
				if (annotation instanceof WidgetAnnotation && !components.containsKey(annotation)) {
					// the widget keeps its fill-in component; the designer's stands over it
					JComponent fillIn = ((WidgetAnnotation) annotation).getComponent();
					FormFieldComponent component = new FormFieldComponent((WidgetAnnotation) annotation, null, viewer);
					((WidgetAnnotation) annotation).setComponent(fillIn);
					component.setBorder(BorderFactory.createLineBorder(OUTLINE));
					component.setToolTipText(((WidgetAnnotation) annotation).getField() == null ? null
							: ((WidgetAnnotation) annotation).getField().getFullName());
					component.addMouseListener(mouse);
					components.put((WidgetAnnotation) annotation, component);
					TabNumber number = new TabNumber();
					numbers.put((WidgetAnnotation) annotation, number);
					view.add(number, 0);
					view.add(component, 1);
				}
			}
			// the tab order of the page's fields is the order of its widgets
			int n = 1;
			for (Object annotation : annotations) {
				if (numbers.containsKey(annotation)) {
					numbers.get(annotation).setText(String.valueOf(n++));
				}
			}
		} catch (PDFException e) {
			Logger.log(e);
		}
		for (FormFieldComponent component : components.values()) {
			component.setVisible(ComponentUtils.isFormEditing(viewer));
		}
		showEditors(!ComponentUtils.isFormEditing(viewer));
		place();
		view.repaint();
	}

	/**
	 * Shows or hides the page's fill-in components.
	 */
	private void showEditors(boolean visible) {
		FieldLayer fields = FieldLayer.of(view);
		if (fields != null) {
			for (JComponent editor : fields.getEditors().values()) {
				editor.setVisible(visible);
			}
		}
	}

	private void place() {
		for (Map.Entry<WidgetAnnotation, FormFieldComponent> entry : components.entrySet()) {
			try {
				Rectangle r = view.getPageTransform().createTransformedShape(entry.getKey().getRect()).getBounds();
				entry.getValue().setBounds(r);
				TabNumber number = numbers.get(entry.getKey());
				number.setBounds(r.x, r.y, number.getPreferredSize().width + 4, number.getPreferredSize().height);
			} catch (PDFException e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * A change to the page's annotations: the components follow them.
	 */
	@Override
	public void onEvent(PdfEvent event) {
		AnnotationLayer.rebuildOnPage(event, view, () -> build());
	}

	/**
	 * Form editing turned off (Preview Form) or on again: the components follow it.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent e) {
		build();
	}

	@Override
	public void componentResized(ComponentEvent e) {
		place();
	}

	/**
	 * Selects the field pressed, shows the field menu, opens the properties on a double click.
	 */
	private class Mouse extends MouseAdapter {
		@Override
		public void mousePressed(MouseEvent e) {
			FormFieldComponent component = (FormFieldComponent) e.getSource();
			if (!viewer.getAnnotationHandler().getSelection().contains(component)) {
				if (e.isShiftDown() || e.isControlDown()) {
					Vector<Object> selection = new Vector<Object>(viewer.getAnnotationHandler().getSelection());
					selection.add(component);
					viewer.getAnnotationHandler().selectAll(selection.toArray());
				} else {
					viewer.getAnnotationHandler().select(component);
				}
			}
			view.repaint();
			if (e.isPopupTrigger()) {
				getMenu(viewer).showPopupMenu(component, e);
			} else if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
				getMenu(viewer).actionPerformed(new ActionEvent(component, ActionEvent.ACTION_PERFORMED, "AnnotationProperties")); //$NON-NLS-1$
			}
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			if (e.isPopupTrigger()) {
				getMenu(viewer).showPopupMenu((FormFieldComponent) e.getSource(), e);
			}
		}
	}

	/**
	 * The tab order number of a field, at its top left corner, shown while the viewer shows the
	 * tab order (Show Tab Order).
	 */
	private class TabNumber extends JLabel {
		TabNumber() {
			setOpaque(true);
			setBackground(TAB_NUMBER);
			setForeground(Color.WHITE);
			setFont(getFont().deriveFont(Font.BOLD, 10f));
			setHorizontalAlignment(SwingConstants.CENTER);
		}

		@Override
		protected void paintComponent(Graphics g) {
			if (ComponentUtils.isTabNumbersShown(viewer)) {
				super.paintComponent(g);
			}
		}

		@Override
		public boolean isOpaque() {
			return super.isOpaque() && ComponentUtils.isTabNumbersShown(viewer);
		}
	}
}
