package com.solvalio.viewer.panels.common;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.ui.SidePanel;
import com.solvalio.viewer.panels.side.BasePanel;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The layers pane of a viewer's side panel: one check box per optional content layer of the
 * document shown. Checking a box shows its layer, unchecking hides it; a locked layer's box is
 * disabled. The list is made again when the viewer shows another document and when the pane is
 * shown. A right click (the platform's popup trigger) on a box goes to showContextMenu.
 */
public abstract class AbstractLayersPanel extends BasePanel implements ActionListener {

	/**
	 * The key under which each box holds its layer.
	 */
	public static final String LAYER_KEY = "Layer"; //$NON-NLS-1$

	private static final String LAYER_TOGGLE_COMMAND = "ToggleLayer"; //$NON-NLS-1$

	/**
	 * The viewer whose document's layers are listed.
	 */
	protected final Viewer frame;

	/**
	 * The box of each layer listed.
	 */
	protected final Hashtable<Layer, JCheckBox> layerBoxes = new Hashtable<Layer, JCheckBox>();

	private PanelToolbar toolbar;
	private JPanel layerPanel;

	public AbstractLayersPanel(Viewer frame, SidePanel sidePanel, JPanel sideToolbarPanel) {
		super(frame, sidePanel, sideToolbarPanel);
		this.frame = frame;

		add(getToolbar(), BorderLayout.PAGE_START);
		JScrollPane scroller = new JScrollPane(getLayerPanel());
		scroller.setBorder(BorderFactory.createEmptyBorder());
		add(scroller, BorderLayout.CENTER);
		if (sidePanel != null) {
			sidePanel.addPane("Layers", this); //$NON-NLS-1$
		}

		frame.addPropertyChangeListener("document", e -> loadLayers()); //$NON-NLS-1$
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				loadLayers();
			}
		});
		loadLayers();
	}

	public PanelToolbar getToolbar() {
		if (toolbar == null) {
			toolbar = new PanelToolbar();
		}
		return toolbar;
	}

	/**
	 * The panel that holds the layers' boxes.
	 */
	public JPanel getLayerPanel() {
		if (layerPanel == null) {
			layerPanel = new JPanel();
			layerPanel.setLayout(new BoxLayout(layerPanel, BoxLayout.Y_AXIS));
			layerPanel.setBackground(Color.white);
			layerPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		}
		return layerPanel;
	}

	/**
	 * Lists the layers of the document the viewer shows, none without a document.
	 */
	public void loadLayers() {
		layerBoxes.clear();
		getLayerPanel().removeAll();
		PdfDocumentReader document = frame.getDocument();
		if (document != null) {
			for (int i = 0; i < document.getStructureCount(); i++) {
				addLayer(document.getStructureItem(i));
			}
		}
		getLayerPanel().revalidate();
		getLayerPanel().repaint();
	}

	/**
	 * Adds the box of a layer to the list.
	 */
	protected void addLayer(Layer layer) {
		JCheckBox box = new JCheckBox(layer.getName(), layer.isVisible());
		box.setOpaque(false);
		box.putClientProperty(LAYER_KEY, layer);
		box.setEnabled(!layer.isLocked());
		box.setActionCommand(LAYER_TOGGLE_COMMAND);
		box.addActionListener(this);
		box.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if (e.isPopupTrigger()) {
					showContextMenu(e);
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) {
					showContextMenu(e);
				}
			}
		});
		layerBoxes.put(layer, box);
		getLayerPanel().add(box);
	}

	/**
	 * A layer's box was clicked: the layer is shown or hidden to match it and the pages are drawn
	 * again.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		if (LAYER_TOGGLE_COMMAND.equals(event.getActionCommand()) && event.getSource() instanceof JCheckBox) {
			JCheckBox box = (JCheckBox) event.getSource();
			Layer layer = (Layer) box.getClientProperty(LAYER_KEY);
			if (layer != null) {
				layer.setVisible(box.isSelected());
				frame.refresh();
			}
		}
	}

	/**
	 * Shows the menu of a layer's box; the pane has none of its own.
	 */
	protected void showContextMenu(MouseEvent event) {
	}
}
