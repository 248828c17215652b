package com.solvalio.notes.sidebar.panels;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.PdfPage;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.ui.SidePanel;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * The pages pane of a viewer's side panel: a thumbnail of each page of the viewer's document; a
 * click on one goes to its page, and the page shown is marked. The options, zoom in and zoom out
 * buttons sit in the pane's options bar; the zoom buttons change the thumbnail size.
 */
public class ThumbnailsPanel extends JPanel {

	private static final int MIN_SIZE = 60;
	private static final int MAX_SIZE = 300;
	private static final int SIZE_STEP = 30;

	private final Viewer viewer;
	private final DefaultListModel<Integer> model = new DefaultListModel<Integer>();
	private final JList<Integer> list = new JList<Integer>(model);
	private final Map<Integer, ImageIcon> thumbnails = new HashMap<Integer, ImageIcon>();
	private final JButton optionsButton = new JButton("..."); //$NON-NLS-1$
	private final JButton zoomInButton = new JButton("+"); //$NON-NLS-1$
	private final JButton zoomOutButton = new JButton("-"); //$NON-NLS-1$
	private PdfDocumentReader document;
	private int thumbSize = 120;

	public ThumbnailsPanel(Viewer viewer, SidePanel sidePanel, JPanel optionsPanel) {
		super(new BorderLayout());
		this.viewer = viewer;
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setCellRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean selected, boolean focus) {
				JLabel label = (JLabel) super.getListCellRendererComponent(l, String.valueOf(index + 1), index, selected, focus);
				label.setIcon(getThumbnail(index));
				label.setHorizontalTextPosition(JLabel.CENTER);
				label.setVerticalTextPosition(JLabel.BOTTOM);
				label.setHorizontalAlignment(JLabel.CENTER);
				return label;
			}
		});
		list.addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting() && list.getSelectedIndex() >= 0 && list.getSelectedIndex() + 1 != viewer.getCurrentPage()) {
				viewer.setPage(list.getSelectedIndex() + 1);
			}
		});
		viewer.addPropertyChangeListener("page", e -> showPage()); //$NON-NLS-1$
		zoomInButton.addActionListener(e -> setThumbSize(thumbSize + SIZE_STEP));
		zoomOutButton.addActionListener(e -> setThumbSize(thumbSize - SIZE_STEP));

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEADING, 2, 0));
		buttons.add(optionsButton);
		buttons.add(zoomInButton);
		buttons.add(zoomOutButton);
		if (optionsPanel != null) {
			optionsPanel.add(buttons);
		} else {
			add(buttons, BorderLayout.NORTH);
		}
		add(new JScrollPane(list), BorderLayout.CENTER);
		if (sidePanel != null) {
			sidePanel.addPane("Pages", this); //$NON-NLS-1$
		}
	}

	public JButton getOptionsButton() {
		return optionsButton;
	}

	public JButton getZoomInButton() {
		return zoomInButton;
	}

	public JButton getZoomOutButton() {
		return zoomOutButton;
	}

	/**
	 * Shows the pages of the viewer's document, when it has changed since the last call.
	 */
	public void refresh() {
		if (document != viewer.getDocument()) {
			document = viewer.getDocument();
			thumbnails.clear();
			model.clear();
			for (int i = 0; document != null && i < document.getPageCount(); i++) {
				model.addElement(i);
			}
		}
	}

	/**
	 * Marks the thumbnail of the page the viewer shows.
	 */
	private void showPage() {
		refresh();
		int index = viewer.getCurrentPage() - 1;
		if (index >= 0 && index < model.size() && list.getSelectedIndex() != index) {
			list.setSelectedIndex(index);
			list.ensureIndexIsVisible(index);
		}
	}

	private void setThumbSize(int size) {
		thumbSize = Math.max(MIN_SIZE, Math.min(MAX_SIZE, size));
		thumbnails.clear();
		list.setFixedCellHeight(0);
		list.setFixedCellHeight(-1);
		list.repaint();
		list.revalidate();
	}

	private ImageIcon getThumbnail(int index) {
		ImageIcon icon = thumbnails.get(index);
		if (icon == null && document != null && index < document.getPageCount()) {
			PdfPage page = document.getPage(index);
			double size = Math.max(page.getCropWidth(), page.getCropHeight());
			int dpi = Math.max(1, (int) (72 * thumbSize / Math.max(1, size)));
			try {
				icon = new ImageIcon(page.renderImage(dpi));
			} catch (PDFException | RuntimeException e) {
				Logger.log(e);
				icon = new ImageIcon(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB));
			}
			thumbnails.put(index, icon);
		}
		return icon;
	}

	/**
	 * The pane follows the viewer's document: a new document is picked up when the pane is drawn.
	 */
	@Override
	protected void paintComponent(Graphics g) {
		refresh();
		super.paintComponent(g);
	}
}
