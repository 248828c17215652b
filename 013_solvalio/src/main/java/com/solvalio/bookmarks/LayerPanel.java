/*
 * Sidebar card listing document layers as check boxes in a wrapping, scrollable panel. addLayer
 * creates one box per layer, stores the layer on the box as a client property and maps the layer
 * to its box. Toggling a box reaches actionPerformed, which sets the layer's visibility from the
 * box. setLayerChecked and refreshLayer update a box from the map, and clearLayers empties both
 * the panel and the map.
 */
package com.solvalio.bookmarks;

import com.solvalio.pdf.Layer;
import com.solvalio.pdf.dialogs.OptionalContentLayer;
import com.solvalio.pdf.misc.WrapLayout;
import com.solvalio.pdf.print.PanelHost;
import com.solvalio.ui.sidebar.MarkerPanel;
import com.solvalio.ui.sidebar.ToolbarHolder;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

public class LayerPanel extends SidebarPanel implements MarkerPanel, ActionListener {

	private ToolbarPanel toolPanel;
	private JPanel layersPanel;

	/**
	 * Maps each added layer to its box; Hashtable rejects null keys, and adding the same layer
	 * again replaces its entry while the old box stays in the panel.
	 */
	protected Hashtable<Layer, JCheckBox> checkBoxes = new Hashtable<Layer, JCheckBox>();
	public static final String LAYER_KEY = "Layer";

	private static final String LAYER_CHANGED_COMMAND = "layerchanged";

	public LayerPanel(PdfViewerPanel viewer, PanelHost buttonGroup, JPanel cardPanel) {
		super(viewer, buttonGroup, cardPanel);

		setLayout(new BorderLayout());
		setMinimumSize(new Dimension(0, 0));

		toolPanel = new ToolbarPanel();
		add(toolPanel, BorderLayout.PAGE_START);

		JScrollPane scroller = new JScrollPane();
		layersPanel = new JPanel();
		layersPanel.setLayout(new WrapLayout(10, 5, 5));

		layersPanel.setBackground(Color.white);

		scroller.setViewportView(layersPanel);

		add(scroller, BorderLayout.CENTER);
	}

	public JPanel getLayersPanel() {
		return layersPanel;
	}

	@Override
	public ToolbarHolder getToolbar() {
		return toolPanel;
	}

	@Override
	public JToggleButton getToggleButton() {
		return buttonGroup.getLayersButton();
	}

	@Override
	protected String getTitle() {
		return SidebarPanel.LAYERS;
	}

	public void addLayer(Layer layer) {
		JCheckBox checkBox = new JCheckBox(layer.getName());
		checkBox.setOpaque(false);
		// The box starts from the layer's current visibility; enabled is the inverse of locked.
		checkBox.setSelected(layer.isVisible());
		checkBox.putClientProperty(LAYER_KEY, layer);
		checkBox.addActionListener(this);
		checkBox.setActionCommand(LAYER_CHANGED_COMMAND);
		// Requires the layer to be an OptionalContentLayer. Locked layers get a disabled box.
		checkBox.setEnabled(!((OptionalContentLayer) layer).isLocked());

		// Listen for right clicks to allow showing context menu
		checkBox.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e)) {
					onRightClick(e);
				}
			}

		});

		// The layer must be in this map before setLayerChecked or refreshLayer is called for it,
		// since both use the box found here.
		checkBoxes.put(layer, checkBox);
		getLayersPanel().add(checkBox);
	}

	public void actionPerformed(ActionEvent evt) {
		// Only events carrying the layer-change command and coming from a box with a stored layer
		// change visibility.
		if (evt.getActionCommand() == LAYER_CHANGED_COMMAND) {
			if (evt.getSource() instanceof JCheckBox) {
				JCheckBox checkBox = (JCheckBox) evt.getSource();
				Layer layer = (Layer) checkBox.getClientProperty(LAYER_KEY);
				if (layer != null) {
					layer.setVisible(checkBox.isSelected());
				}
			}
		}
	}

	/**
	 * Hook for right mouse presses on a layer box; here it does nothing.
	 */
	protected void onRightClick(MouseEvent e) {
		// Override to show context menu
	}

	public void setLayerChecked(Layer layer, boolean set) {
		checkBoxes.get(layer).setSelected(set);
	}

	/**
	 * Drops every box from the panel and from the map, so layers must be added again before they
	 * can be refreshed or checked.
	 */
	public void clearLayers() {
		getLayersPanel().removeAll();
		checkBoxes.clear();
	}

	public void refreshLayer(Layer layer) {
		JCheckBox checkBox = checkBoxes.get(layer);
		// A box should be enabled exactly when its layer is unlocked, so equal values mean the box
		// is out of date; for example, a locked layer with an enabled box gives true == true, and
		// the box is updated and re-laid out.
		if (!checkBox.getText().equals(layer.getName()) || checkBox.isEnabled() == layer.isLocked()) {
			checkBox.setText(layer.getName());
			checkBox.setEnabled(!layer.isLocked());
			getLayersPanel().revalidate();
			getLayersPanel().repaint();
		}
	}
};
