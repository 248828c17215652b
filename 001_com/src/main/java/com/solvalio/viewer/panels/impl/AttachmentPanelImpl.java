package com.solvalio.viewer.panels.impl;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.IEmbeddedFile;
import com.solvalio.pdf.ui.SidePanel;
import com.solvalio.viewer.panels.AttachmentPanel;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

/**
 * The attachments pane: the files attached to the document, with buttons to add files, open,
 * save and delete the selected ones through the viewer's AttachmentActions. A double click opens
 * a file. Without editing, only open and save are offered. The list follows the viewer's
 * document.
 */
public class AttachmentPanelImpl extends JPanel implements AttachmentPanel {

	private final AttachmentActions actions;
	private final Viewer viewer;
	private final DefaultListModel<AttachmentItem> model = new DefaultListModel<AttachmentItem>();
	private final JList<AttachmentItem> list = new JList<AttachmentItem>(model);
	private final JToolBar toolBar = new JToolBar();

	/**
	 * @param editable whether files can be added and deleted
	 * @param sidePanel the viewer's side panel, which gets this pane as "Attachments"; may be null
	 * @param sideToolbarPanel the panel above the side panes; this pane keeps its buttons on its
	 *            own toolbar
	 */
	public AttachmentPanelImpl(AttachmentActions actions, boolean editable, Viewer viewer, SidePanel sidePanel, JPanel sideToolbarPanel) {
		super(new BorderLayout());
		this.actions = actions;
		this.viewer = viewer;

		toolBar.setFloatable(false);
		if (editable) {
			JButton add = new JButton("Add");
			add.addActionListener(e -> {
				if (actions.addAttachments()) {
					refresh(true);
				}
			});
			toolBar.add(add);
		}
		JButton open = new JButton("Open");
		open.addActionListener(e -> openSelected());
		toolBar.add(open);
		JButton save = new JButton("Save");
		save.addActionListener(e -> {
			List<IEmbeddedFile> files = new ArrayList<IEmbeddedFile>();
			for (AttachmentItem item : list.getSelectedValuesList()) {
				files.add(item.getFile());
			}
			actions.saveAttachments(files);
		});
		toolBar.add(save);
		if (editable) {
			JButton delete = new JButton("Delete");
			delete.addActionListener(e -> {
				for (AttachmentItem item : list.getSelectedValuesList()) {
					actions.deleteAttachment(item);
				}
				refresh(true);
			});
			toolBar.add(delete);
		}
		add(toolBar, BorderLayout.NORTH);

		list.setCellRenderer(new DefaultListCellRenderer() {
			@Override
			public java.awt.Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean selected, boolean focus) {
				return super.getListCellRendererComponent(l, ((AttachmentItem) value).getFile().getFileName(), index, selected, focus);
			}
		});
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					openSelected();
				}
			}
		});
		add(new JScrollPane(list), BorderLayout.CENTER);

		if (sidePanel != null) {
			sidePanel.addPane("Attachments", this);
		}
		viewer.addPropertyChangeListener("document", e -> refresh(true));
		refresh(true);
	}

	private void openSelected() {
		AttachmentItem item = list.getSelectedValue();
		if (item != null) {
			actions.openAttachment(item.getFile());
		}
	}

	@Override
	public void addFile(IEmbeddedFile file) {
		model.addElement(new AttachmentItem(file));
	}

	@Override
	public void removeFile(IEmbeddedFile file) {
		for (int i = model.size() - 1; i >= 0; i--) {
			if (model.get(i).getFile() == file) {
				model.remove(i);
			}
		}
	}

	@Override
	public void refresh(boolean reload) {
		if (reload) {
			model.clear();
			PdfDocumentReader doc = viewer.getDocument();
			Vector files = doc == null ? null : doc.getAttachments();
			if (files != null) {
				for (Object f : files) {
					model.addElement(new AttachmentItem((IEmbeddedFile) f));
				}
			}
		}
		list.repaint();
	}

	@Override
	public JToolBar getToolBar() {
		return toolBar;
	}

	@Override
	public void setPaneState(int state) {
		setVisible(state != 0);
	}
}
