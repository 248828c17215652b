/*
 * Shows a modal dialog that lists sensitivity labels for single selection and marks the label
 * already applied with a green checkmark. The constructor stores the label collection and the
 * current label, then builds the layout once, and the list, buttons and panels are created lazily
 * by their getters. No listeners are attached to the Remove, OK or Cancel buttons here, so the
 * caller must fetch them through the public getters and wire them before showing the dialog. The
 * list's cell renderer reads the dialog's current label to decide where the checkmark appears.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.mpip.Label;
import com.solvalio.pdf.dialogs.Localizer.AnnotationStrings;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.ui.BaseDialog;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Window;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.swing.MigLayout;

public class ApplyLabelDialog extends BaseDialog {
	private JPanel contentPanel = null;
	private JButton removeButton = null;
	private JButton okButton = null;
	private JButton cancelButton = null;
	private JPanel buttonPanel = null;
	private JList<Label> labelList = null;
	/**
	 * Copied into the list model once, when the list is first built, so later changes to this
	 * collection do not reach the list.
	 */
	private Collection<Label> labels;
	/**
	 * May be null, in which case no row shows the checkmark.
	 */
	private Label currentLabel;

	public ApplyLabelDialog(Window owner, Collection<Label> labels, Label currentLabel) {
		super(owner);
		this.labels = labels;
		this.currentLabel = currentLabel;
		// Fields must be set before init(), because building the content panel reads both the
		// labels and the current label.
		init();
	}

	private void init() {
		setModal(true);
		setResizable(false);
		setContentPane(createContentPanel());

		setTitle("Apply Sensitivity Label");

		// Pressing Enter anywhere in the dialog fires OK.
		getRootPane().setDefaultButton(getOkButton());

		// Sizing happens after the content pane is set, so the 400-pixel minimum width from the
		// content layout is respected.
		pack();
	}

	public JList<Label> getLabelList() {
		if (labelList == null) {
			labelList = new JList<>(labels.toArray(new Label[0]));
			labelList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// Preselects the first label; with an empty collection JList ignores this index and
			// nothing is selected.
			labelList.setSelectedIndex(0);
			// Icon size is 64 × 0.4 × platform scale, so at scale 1.0 the icon is (int) 25.6 = 25
			// pixels square.
			labelList.setCellRenderer(new LabelCellRenderer(0.4 * Platform.getScaleFactor()));
		}
		return labelList;
	}

	private JPanel createContentPanel() {
		if (contentPanel == null) {
			contentPanel = new JPanel(new MigLayout("w 400::, ins 20, fill"));
			contentPanel.add(new JScrollPane(getLabelList(), ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
					ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER), "grow, wrap");
			contentPanel.add(createButtonPanel(), "growx");
		}
		return contentPanel;
	}

	private JPanel createButtonPanel() {
		if (buttonPanel == null) {
			buttonPanel = new JPanel(new MigLayout());
			buttonPanel.add(getRemoveButton(), "align left");
			// The fixed 100-pixel gap pushes OK and Cancel away from Remove, toward the right
			// side.
			buttonPanel.add(getOkButton(), "gapleft 100, align right");
			buttonPanel.add(getCancelButton(), "align right");
		}
		return buttonPanel;
	}

	public JButton getRemoveButton() {
		if (removeButton == null) {
			removeButton = new JButton("Remove Label");
		}
		return removeButton;
	}

	public JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton(AnnotationStrings.bundle.getString("OK")); //$NON-NLS-1$
		}
		return okButton;
	}

	public JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(AnnotationStrings.bundle.getString("Cancel")); //$NON-NLS-1$
		}
		return cancelButton;
	}

	/**
	 * Draws the checkmark for a row; it stays invisible on rows that are not the current label.
	 */
	private static class LabelIcon implements Icon {
		private double scale;
		/**
		 * A hidden icon still reports its full width and height, so every row keeps the same size
		 * and layout.
		 */
		private boolean visible = true;

		public LabelIcon(double scale) {
			this.scale = scale;
		}

		public void setVisible(boolean visible) {
			this.visible = visible;
		}

		@Override
		public int getIconHeight() {
			return (int) (64 * scale);
		}

		@Override
		public int getIconWidth() {
			return (int) (64 * scale);
		}

		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) {
			if (!visible) {
				return;
			}
			// Draws on a copy, so the hints, stroke, colour and translation do not leak into the
			// Graphics the list uses for other cells; the copy is disposed at the end.
			Graphics2D g2 = (Graphics2D) ((Graphics2D) g).create();

			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
			g2.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
			g2.setStroke(new BasicStroke(5, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			g2.setColor(Color.green.darker());
			// Shifts the origin to the icon's position, so the two checkmark strokes can use
			// coordinates relative to the icon.
			g2.translate(x, y);
			g2.drawLine(2, 13, 8, 18);
			g2.drawLine(8, 18, 22, 4);
			g2.dispose();
		}

	}

	/**
	 * A single panel instance draws every row, so each call must reset all of its state for the
	 * row it is given.
	 */
	private class LabelCellRenderer extends JPanel implements ListCellRenderer<Label> {
		private final JLabel nameLabel;
		private final JLabel iconLabel;
		private LabelIcon icon;

		public LabelCellRenderer(double scale) {
			super(new BorderLayout());
			setOpaque(true);
			nameLabel = new JLabel();
			icon = new LabelIcon(scale);
			this.iconLabel = new JLabel(icon);
			add(nameLabel, BorderLayout.WEST);
			add(iconLabel, BorderLayout.EAST);

			setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		}

		@Override
		public Component getListCellRendererComponent(JList<? extends Label> list, Label value, int index,
				boolean isSelected, boolean cellHasFocus) {
			nameLabel.setText(value.getName());
			// Matches labels by id rather than by object identity, so a different Label instance
			// with the same id still gets the checkmark.
			if (currentLabel != null && value.getId().equals(currentLabel.getId())) {
				icon.setVisible(true);
			} else {
				icon.setVisible(false);
			}

			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			// The child labels are given the row colours explicitly, so their text follows the
			// selection highlight.
			nameLabel.setBackground(getBackground());
			nameLabel.setForeground(getForeground());

			iconLabel.setBackground(getBackground());
			iconLabel.setForeground(getForeground());

			return this;
		}

	}
}
