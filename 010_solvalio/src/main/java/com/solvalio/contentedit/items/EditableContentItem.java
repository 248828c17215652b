package com.solvalio.contentedit.items;

import com.solvalio.document.PageItems;
import com.solvalio.editing.ContentEditor;
import com.solvalio.editing.EditingViewer;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.view.PageViewComponent;
import com.solvalio.pdfProcess.content.objects.TextPageObject;

import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * A selected text object whose text can be edited in place: startEditing opens the text of the
 * run under the mouse in a field over it; Enter, or the field losing the focus, writes it into the
 * page's content, Escape drops it.
 */
public class EditableContentItem extends ResizableContentItem {

	private static final long serialVersionUID = 1L;

	private final EditingViewer viewer;
	private JTextField field;

	public EditableContentItem(TextPageObject object, PageViewComponent pageView, EditingViewer viewer) {
		super(object, pageView);
		this.viewer = viewer;
	}

	/**
	 * Opens the text of the run under the mouse (the run's operator's strings) in a field over it.
	 */
	public void startEditing(MouseEvent e) {
		if (field != null) {
			field.postActionEvent();
		}
		PageViewComponent pv = (PageViewComponent) getParent();
		Point p = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), pv);
		Point2D pagePoint;
		try {
			pagePoint = pv.getPageTransform().inverseTransform(p, null);
		} catch (NoninvertibleTransformException ex) {
			return;
		}
		TextPageObject text = (TextPageObject) object;
		PageItems.Text run = text.getRunAt(pagePoint.getX(), pagePoint.getY());
		if (run == null) {
			return;
		}
		String oldText = text.getText(run);
		Rectangle2D runBounds = run.getBounds();
		Rectangle r = pv.getPageTransform().createTransformedShape(runBounds).getBounds();
		field = new JTextField(oldText);
		field.setFont(field.getFont().deriveFont(Font.PLAIN, Math.max(10f, r.height * 0.75f)));
		field.setBounds(r.x - 2, r.y - 2, Math.max(r.width + 40, 80), Math.max(r.height + 4, field.getPreferredSize().height));
		field.addActionListener(ev -> stopEditing(run, oldText));
		field.addFocusListener(new java.awt.event.FocusAdapter() {
			@Override
			public void focusLost(java.awt.event.FocusEvent ev) {
				if (ev.getSource() == field) {
					stopEditing(run, oldText);
				}
			}
		});
		field.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent ev) {
				if (ev.getKeyCode() == KeyEvent.VK_ESCAPE) {
					closeField();
				}
			}
		});
		pv.add(field, 0);
		pv.repaint();
		field.requestFocusInWindow();
		field.selectAll();
	}

	/**
	 * Writes the field's text into the page's content when it was changed.
	 */
	private void stopEditing(PageItems.Text run, String oldText) {
		if (field == null) {
			return;
		}
		String text = field.getText();
		PageViewComponent pv = (PageViewComponent) getParent();
		closeField();
		if (text.equals(oldText)) {
			return;
		}
		try {
			ContentEditor.forDocument(viewer).setText(getPage(), run, text);
			((TextPageObject) object).changed();
			pv.refresh();
			updateBounds();
		} catch (PDFException ex) {
			Logger.log(ex);
			MessageDialog.showErrorMessage(pv, ex.getMessage());
		}
	}

	private void closeField() {
		if (field != null) {
			JTextField f = field;
			field = null;
			if (f.getParent() != null) {
				f.getParent().remove(f);
			}
			if (getParent() != null) {
				getParent().repaint();
			}
		}
	}
}
