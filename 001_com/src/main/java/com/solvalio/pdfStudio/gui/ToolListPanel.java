package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.logging.Logger;
import com.solvalio.notes.NotesViewer;
import com.solvalio.notes.util.PreviewItem;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.xfa.text.AnnotationObject;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * One list of the my comments pane: the comment tools the user keeps (TOOLS) or the comments made
 * last (COMMENTS), shown as a wrapping grid of square cells of the tool size, each with the picture
 * of its comment and the comment's name as tool tip. A click on a comment places a copy of it on
 * the active document with the mouse.
 */
public class ToolListPanel extends JPanel {

	public static final int COMMENTS = 0;
	public static final int TOOLS = 1;

	private final DocumentActions owner;
	private final int kind;
	private final JList list;

	public ToolListPanel(DocumentActions owner, int kind) {
		super(new BorderLayout());
		this.owner = owner;
		this.kind = kind;

		list = new JList();
		list.setLayoutOrientation(JList.HORIZONTAL_WRAP);
		list.setVisibleRowCount(-1);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setCellRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList l, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				JLabel label = (JLabel) super.getListCellRendererComponent(l, value, index, isSelected, cellHasFocus);
				if (value instanceof PreviewItem) {
					label.setText(null);
					label.setIcon(new ImageIcon(((PreviewItem) value).getImage()));
					label.setHorizontalAlignment(CENTER);
					label.setToolTipText(value.toString());
				}
				return label;
			}
		});

		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int index = list.locationToIndex(e.getPoint());
				NotesViewer viewer = ToolListPanel.this.owner.getDocument();
				if (index < 0 || viewer == null || viewer.getDocument() == null || !(list.getModel().getElementAt(index) instanceof PreviewItem)) {
					return;
				}
				Annotation annotation = ((PreviewItem) list.getModel().getElementAt(index)).getAnnotation();
				// the copy is placed on a page of its own, not on the one the kept comment names
				PdfDictionary copy = (PdfDictionary) annotation.getDictionary().copy();
				copy.remove("P"); //$NON-NLS-1$
				try {
					viewer.placeAnnotation(AnnotationObject.createAnnotation(copy, annotation, null,
							(ResourceContext) ((PdfDocumentReader) viewer.getDocument()).getContentSource()), false, false);
				} catch (PDFException ex) {
					Logger.log(ex);
				}
			}
		});

		JScrollPane scrollPane = new JScrollPane(list, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		add(scrollPane, BorderLayout.CENTER);
	}

	public JList getList() {
		return list;
	}

	/**
	 * Whether the list shows the user's tools or the last comments.
	 */
	public int getKind() {
		return kind;
	}

	/**
	 * Gives every cell and the comment pictures the tool size, in pixels, and lays the list out
	 * again.
	 */
	public void setToolSize(int size) {
		ListModel model = list.getModel();
		for (int i = 0; i < model.getSize(); i++) {
			if (model.getElementAt(i) instanceof PreviewItem) {
				((PreviewItem) model.getElementAt(i)).setCellSize(size);
			}
		}
		list.setFixedCellWidth(size);
		list.setFixedCellHeight(size);
		list.revalidate();
		list.repaint();
	}
}
