/*
 * Lays out a modal library window with two sides. On the left is a scrollable list area with
 * create, new category, edit and delete icon buttons under it; on the right are a status label, a
 * preview, and an Apply and Close button bar. Each getter creates its widget once and returns that
 * instance on later calls; no actions are attached to any button here. Sizes in the layout scale
 * with the platform factor.
 */
package com.solvalio.pdfStudio.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.HeadlessException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import com.solvalio.mb.icons.SettingsIcon;
import com.solvalio.mb.icons.ToolIcon;
import com.solvalio.mb.icons.TrashIcon;
import com.solvalio.mb.icons.UserIcon;
import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdfStudio.util.LabelBundle;

import net.miginfocom.swing.MigLayout;

public class ItemLibraryDialog extends BaseDialog {
	private JPanel mainPanel = null;
	private JButton closeButton = null;
	private JScrollPane leftScrollPane = null;
	private JButton createButton = null;
	private JButton newCategoryButton = null;
	private JButton deleteButton = null;
	private JLabel previewLabel = null;
	private JScrollPane previewScrollPane = null;
	private JButton editButton = null;
	private JButton applyButton = null;
	private JLabel statusLabel = null;

	public ItemLibraryDialog(Frame parent) throws HeadlessException {
		super(parent);
		initialize();
	}

	private void initialize() {
		// Modal, so showing the dialog blocks input to other windows until it closes; Enter
		// triggers the Close button as the default.
		setModal(true);
		setContentPane(getMainPanel());
		getRootPane().setDefaultButton(getCloseButton());
		// pack sizes the window from the preferred sizes set on the scroll panes.
		pack();
	}

	private JPanel getMainPanel() {
		if (mainPanel == null) {
			// flowy fills columns top to bottom; the left panel's wrap ends the first column, so
			// the status label, preview and button bar stack in the second.
			mainPanel = new JPanel(new MigLayout("fill, flowy"));//$NON-NLS-1$
			JPanel leftPanel = new JPanel(new MigLayout("flowy, gap 0, insets 0, fill")); //$NON-NLS-1$
			leftPanel.add(getLeftScrollPane(), "grow"); //$NON-NLS-1$
			// flowx with split puts the four icon buttons in one centered horizontal row under the
			// list, with no gaps between them.
			leftPanel.add(getCreateButton(), "flowx, split, alignx center, gapright 0"); //$NON-NLS-1$
			leftPanel.add(getNewCategoryButton(), "gapright 0"); //$NON-NLS-1$
			leftPanel.add(getEditButton(), "gapright 0"); //$NON-NLS-1$
			leftPanel.add(getDeleteButton(), "gapright 0"); //$NON-NLS-1$

			// spany 4 stretches the left panel down beside everything in the second column.
			mainPanel.add(leftPanel, "growy, spany 4, wrap"); //$NON-NLS-1$
			mainPanel.add(getStatusLabel());
			mainPanel.add(getPreviewScrollPane(), "grow, push"); //$NON-NLS-1$

			mainPanel.add(createButtonPanel(), "growx"); //$NON-NLS-1$
		}
		return mainPanel;
	}

	public JScrollPane getLeftScrollPane() {
		if (leftScrollPane == null) {
			leftScrollPane = new JScrollPane();
			// Asks for 250 by 300 at scale 1, and 500 by 600 at scale 2.
			leftScrollPane.setPreferredSize(new Dimension((int) (250.0 * Platform.getScaleFactor()), (int) (300.0 * Platform.getScaleFactor())));
		}
		return leftScrollPane;
	}

	public JButton getCreateButton() {
		if (createButton == null) {
			// These buttons show only an icon, so the tool tip carries the meaning; the 16 pixel
			// icons are scaled by screen DPI.
			createButton = new JButton(new UserIcon(CursorIcons.scaleByDpi(16), Boolean.TRUE));
			createButton.setToolTipText(LabelBundle.PropertyStrings.getString("CreateNew"));
		}
		return createButton;
	}

	public JButton getNewCategoryButton() {
		if (newCategoryButton == null) {
			newCategoryButton = new JButton(new ToolIcon(CursorIcons.scaleByDpi(16), ToolIcon.ADD));
			newCategoryButton.setToolTipText(LabelBundle.PropertyStrings.getString("NewCategory"));
		}
		return newCategoryButton;
	}
	
	public JButton getEditButton() {
		if (editButton == null) {
			editButton = new JButton(new SettingsIcon(CursorIcons.scaleByDpi(16)));
			editButton.setToolTipText(Messages.getString("Edit")); //$NON-NLS-1$
		}
		return editButton;
	}
	
	public JButton getDeleteButton() {
		if (deleteButton == null) {
			deleteButton = new JButton(new TrashIcon(CursorIcons.scaleByDpi(16)));
			deleteButton.setToolTipText(Messages.getString("Delete")); //$NON-NLS-1$
		}
		return deleteButton;
	}

	public JLabel getStatusLabel() {
		if (statusLabel == null) {
			statusLabel = new JLabel ("");
		}
		return statusLabel;
	}

	private JScrollPane getPreviewScrollPane() {
		if (previewScrollPane == null) {
			previewScrollPane = new JScrollPane(getPreviewLabel());
			// Asks for 550 by 350 at scale 1, scaled like the list pane.
			previewScrollPane.setPreferredSize(new Dimension((int) (550.0 * Platform.getScaleFactor()), (int) (350.0 * Platform.getScaleFactor())));
		}
		return previewScrollPane;
	}

	public JLabel getPreviewLabel() {
		if (previewLabel == null) {
			previewLabel = new JLabel(""); //$NON-NLS-1$
			// Opaque, with a white background and centered content, so a preview smaller than the
			// view sits in the middle of a white area.
			previewLabel.setOpaque(true);
			previewLabel.setBackground(Color.white);
			previewLabel.setHorizontalAlignment(SwingConstants.CENTER);
			previewLabel.setVerticalAlignment(SwingConstants.CENTER);
			previewLabel.setBorder(BorderFactory.createEtchedBorder());
		}
		return previewLabel;
	}

	private ButtonBar createButtonPanel() {
		ButtonBar buttonBar = ButtonBar.create();
		buttonBar.setLayout(new MigLayout("fillx, nogrid, insets 0")); //$NON-NLS-1$
		// nogrid with tag right places Apply and Close at the right end of the bar.
		buttonBar.addButton(getApplyButton(), "tag right"); //$NON-NLS-1$
		buttonBar.addButton(getCloseButton(), "tag right"); //$NON-NLS-1$
		return buttonBar;
	}

	public JButton getApplyButton() {
		if (applyButton == null) {
			applyButton = new JButton(LabelBundle.PropertyStrings.getString("Apply"));//$NON-NLS-1$
			// Starts disabled; nothing in this dialog enables it.
			applyButton.setEnabled(false);
		}
		return applyButton;
	}

	public JButton getCloseButton() {
		if (closeButton == null) {
			closeButton = new JButton(Localizer.AnnotationStrings.getString("Close"));
		}
		return closeButton;
	}
}
