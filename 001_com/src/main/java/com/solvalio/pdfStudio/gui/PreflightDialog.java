/*
 * Modal preflight dialog laid out top to bottom: a conversion profile combo with Verify and
 * Convert buttons, a results tree under a toolbar of expand, collapse, print and export buttons,
 * an Apply Results panel, and a button bar. Components are built lazily by getters and cached, so
 * outside code attaches listeners to the same instances the layout uses. The print and export
 * buttons each open a popup assembled on the first click from menu items held by the options menu
 * button. In OK mode the bar gains an OK button and the Close button is relabelled Cancel.
 */
package com.solvalio.pdfStudio.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;

import net.miginfocom.swing.MigLayout;

import com.solvalio.preflight.profiles.ConversionProfile;
import com.solvalio.preflight.profiles.CustomProfile;
import com.solvalio.widgets.tree.toolbar.TreeToolbar;
import com.solvalio.mb.icons.BookmarkIcon2;
import com.solvalio.mb.icons.NodeIcon;
import com.solvalio.mb.icons.PrintIcon;
import com.solvalio.mb.icons.SwitchIcon;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdf.gui.ToolbarButton;
import com.solvalio.pdf.ui.IconTreeCellRenderer;
import com.solvalio.pdf.ui.ResultsTree;
import com.solvalio.pdfStudio.util.LabelBundle;

public class PreflightDialog extends BaseDialog {
	private JPanel mainPanel = null;

	private JPanel contentPanel = null;
	private JButton closeButton;
	private JScrollPane treeScroll = null;
	private ResultsTree tree = null;

	private JButton expandButton;
	private JButton collapseButton;
	private OptionsMenuButton optionsButton;

	private ToolbarButton printButton, exportButton;

	private JPanel applyPanel = null;
	private JCheckBox annotationsCheck = null;
	private JCheckBox appendReportCheck = null;
	private JRadioButton appendRadio = null;
	private JRadioButton prependRadio = null;
	private JButton applyButton = null;

	private JComboBox<Object> conversionCombo = null;
	private JButton verifyButton = null;
	private JButton convertButton = null;

	/**
	 * Read by createButtonBar during construction, so it must be set before initDialog runs.
	 */
	private boolean showOkButton;
	private JButton okButton = null;

	public PreflightDialog(Window parent) {
		this(parent, false);//default opens dialog in close mode
	}

	public PreflightDialog(Window parent, boolean openInOkMode) {
		super(parent);
		// Assigned ahead of initDialog because building the button bar reads this flag.
		this.showOkButton = openInOkMode;

		initDialog();
	}

	private void initDialog() {
		setModal(true);
		setTitle(LabelBundle.lookup.getString("Preflight")); //$NON-NLS-1$

		setContentPane(createMainPanel());

		pack();
	}

	private JPanel createMainPanel() {
		if (mainPanel == null) {
			// hidemode 2 makes hidden components take zero size and zero gaps, so hiding one
			// closes up its space.
			mainPanel = new JPanel(new MigLayout("fill, hidemode 2")); //$NON-NLS-1$

			mainPanel.add(getConversionCombo());
			// Verify and Convert share one right-aligned cell beside the combo, and wrap after
			// Convert ends the first row.
			mainPanel.add(getVerifyButton(), "split 2, align right"); //$NON-NLS-1$
			mainPanel.add(getConvertButton(), "wrap"); //$NON-NLS-1$

			// span stretches the tree area across every column of the first row.
			mainPanel.add(getContentPanel(), "grow, span, wrap"); //$NON-NLS-1$
			mainPanel.add(createApplyPanel(), "growx, span, wrap"); //$NON-NLS-1$
			mainPanel.add(createButtonBar(), "growx, span, wrap"); //$NON-NLS-1$
		}

		return mainPanel;
	}

	public JPanel getContentPanel() {
		if (contentPanel == null) {
			TreeToolbar panel = new TreeToolbar();

			panel.getLeftPanel().add(getExpandButton());
			panel.getLeftPanel().add(getCollapseButton());

			// The toolbar's default right-side component is removed so only the print and export
			// buttons sit there.
			panel.getRightPanel().remove(panel.getDefaultComponent());
			panel.getRightPanel().add(getPrintButton());
			panel.getRightPanel().add(getExportButton());

			contentPanel = new JPanel(new BorderLayout());
			contentPanel.add(panel, BorderLayout.PAGE_START);
			contentPanel.add(getTreeScroll(), BorderLayout.CENTER);
		}

		return contentPanel;
	}

	public ButtonBar createButtonBar() {
		ButtonBar bb = ButtonBar.create();
		if (showOkButton) {
			bb.addButton(getOkButton(), "tag ok"); //$NON-NLS-1$
			// Relabels the same close button instance, so any listener already on it keeps working
			// under the Cancel label.
			getCloseButton().setText(Localizer.bundle.getString("Cancel")); //$NON-NLS-1$
		}

		// Not cached: each call makes a new bar around the same buttons, which would pull them out
		// of an earlier bar.
		bb.addButton(getCloseButton(), "tag cancel"); //$NON-NLS-1$

		return bb;
	}

	public JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton(Localizer.bundle.getString("OK")); //$NON-NLS-1$
		}

		return okButton;
	}

	public JButton getCloseButton() {
		if (closeButton == null) {
			closeButton = new JButton(Localizer.bundle.getString("Close")); //$NON-NLS-1$
		}

		return closeButton;
	}

	private JScrollPane getTreeScroll() {
		if (treeScroll == null) {
			treeScroll = new JScrollPane();
			treeScroll.setViewportView(getTree());

			// Preferred size is 400 by 300 pixels times the scale factor, for example 800 by 600
			// at scale 2.
			treeScroll.setPreferredSize(new Dimension((int) (400 * Platform.getScaleFactor()), (int) (300 * Platform.getScaleFactor())));
		}

		return treeScroll;
	}


	public ResultsTree getTree() {
		if (tree == null) {
			tree = new ResultsTree();
			// The tree starts with no model and shows nothing until a results model is set.
			tree.setModel(null);
			// With the root hidden, root handles let the top-level nodes be expanded and
			// collapsed.
			tree.setRootVisible(false);
			tree.setShowsRootHandles(true);
			IconTreeCellRenderer renderer = new IconTreeCellRenderer();
			tree.setCellRenderer(renderer);

			// Left inset is 5 pixels per unit of scale above 1, truncated: scale 1 gives 0, 1.5
			// gives 2, 2 gives 5; Math.max keeps it at 0 for scales below 1.
			tree.setBorder(BorderFactory.createEmptyBorder(0, (int) (Math.max(0, Platform.getScaleFactor() - 1) * 5), 0, 0));
		}

		return tree;
	}


	public JButton getCollapseButton() {
		if (collapseButton == null) {
			collapseButton = new ToolbarButton(TreeToolbar.BUTTON_SIZE);
			collapseButton.setToolTipText(Localizer.bundle.getString("Collapse")); //$NON-NLS-1$
			collapseButton.setIcon(new BookmarkIcon2(CursorIcons.scaleByDpi(16)));
		}

		return collapseButton;
	}

	public JButton getExpandButton() {
		if (expandButton == null) {
			expandButton = new ToolbarButton(TreeToolbar.BUTTON_SIZE);
			expandButton.setToolTipText(Localizer.bundle.getString("Expand"));
			expandButton.setIcon(new NodeIcon(CursorIcons.scaleByDpi(16), false));
		}

		return expandButton;
	}

	public OptionsMenuButton getOptionsButton() {
		if (optionsButton == null) {
			optionsButton = new OptionsMenuButton(TreeToolbar.BUTTON_SIZE, true);

			optionsButton.setToolTipText(Localizer.bundle.getString("Options")); //$NON-NLS-1$
			optionsButton.setIcon(new SwitchIcon(CursorIcons.scaleByDpi(16)));
		}

		return optionsButton;
	}

	public JButton getPrintButton() {
		if (printButton == null) {
			printButton = new ToolbarButton(TreeToolbar.BUTTON_SIZE);
			printButton.setIcon(new PrintIcon(CursorIcons.scaleByDpi(16)));
			printButton.setToolTipText(Localizer.bundle.getString("Print")); //$NON-NLS-1$

			printButton.addActionListener(new ActionListener() {
				// Built on the first click and reused for every later click of this button.
				private JPopupMenu menu;

				@Override
				public void actionPerformed(ActionEvent ae) {
					// The popup opens just below the button, aligned with its left edge.
					buildMenu().show(printButton, 0, printButton.getHeight());
				}

				private JPopupMenu buildMenu() {
					if (menu == null) {
						menu = new JPopupMenu();

						// The items are the options button's own instances, so their actions are
						// shared; since a Swing component sits in one container at a time, adding
						// them here moves them out of any menu they were in.
						menu.add(getOptionsButton().getPrintReportItem());

						// Renames the shared print tree item, which changes its label wherever
						// else it is used.
						getOptionsButton().getPrintTreeItem().setText(LabelBundle.lookup.getString("Tree"));
						menu.add(getOptionsButton().getPrintTreeItem());
					}

					return menu;
				}

			});
		}

		return printButton;
	}

	public JButton getExportButton() {
		if (exportButton == null) {
			exportButton = new ToolbarButton(TreeToolbar.BUTTON_SIZE);
			exportButton.setIcon(new NodeIcon(CursorIcons.scaleByDpi(16), true));
			exportButton.setToolTipText(Localizer.bundle.getString("Export"));

			exportButton.addActionListener(new ActionListener() {
				// Cached like the print menu: built on the first click, reused afterwards.
				private JPopupMenu menu;

				@Override
				public void actionPerformed(ActionEvent ae) {
					buildMenu().show(exportButton, 0, exportButton.getHeight());
				}

				private JPopupMenu buildMenu() {
					if (menu == null) {
						menu = new JPopupMenu();

						// The same shared options button items as the print menu use, moved into
						// this popup on first use.
						menu.add(getOptionsButton().getExportReportItem());
						menu.add(getOptionsButton().getExportTreeItem());
						menu.add(getOptionsButton().getExportSummaryItem());
					}

					return menu;
				}
			});
		}

		return exportButton;
	}

	// End Content Panel

	protected JPanel createApplyPanel() {
		if (applyPanel == null) {
			applyPanel = new JPanel(new MigLayout("fill, hidemode 2")); //$NON-NLS-1$
			applyPanel.setBorder(
					BorderFactory.createTitledBorder(LabelBundle.lookup.getString("ApplyResults"))); //$NON-NLS-1$

			applyPanel.add(getAnnotationsCheck(), "wrap"); //$NON-NLS-1$
			// split 3 puts the report check box and both position radios on one row.
			applyPanel.add(getAppendReportCheck(), "split 3"); //$NON-NLS-1$
			applyPanel.add(getAppendRadio());
			applyPanel.add(getPrependRadio(), "wrap"); //$NON-NLS-1$

			applyPanel.add(getApplyButton(), "align right"); //$NON-NLS-1$

			// Makes append and prepend exclusive; append starts selected.
			ButtonGroup bg = new ButtonGroup();
			bg.add(getAppendRadio());
			bg.add(getPrependRadio());
		}

		return applyPanel;
	}

	public JCheckBox getAnnotationsCheck() {
		if (annotationsCheck == null) {
			annotationsCheck = new JCheckBox(LabelBundle.lookup.getString("AddPreflightAnnotations")); //$NON-NLS-1$
		}

		return annotationsCheck;
	}

	public JCheckBox getAppendReportCheck() {
		if (appendReportCheck == null) {
			appendReportCheck = new JCheckBox(LabelBundle.lookup.getString("AppendReportDocument") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return appendReportCheck;
	}

	public JRadioButton getAppendRadio() {
		if (appendRadio == null) {
			appendRadio = new JRadioButton(LabelBundle.lookup.getString("Append")); //$NON-NLS-1$
			appendRadio.setSelected(true);
			// Both position radios start disabled, and nothing here enables them.
			appendRadio.setEnabled(false);
		}

		return appendRadio;
	}

	public JRadioButton getPrependRadio() {
		if (prependRadio == null) {
			prependRadio = new JRadioButton(LabelBundle.lookup.getString("Prepend")); //$NON-NLS-1$
			prependRadio.setEnabled(false);
		}

		return prependRadio;
	}

	public JButton getApplyButton() {
		if (applyButton == null) {
			applyButton = new JButton(LabelBundle.lookup.getString("Apply")); //$NON-NLS-1$
			// Starts disabled; nothing in this class enables it.
			applyButton.setEnabled(false);
		}

		return applyButton;
	}

	public JComboBox<Object> getConversionCombo() {
		if (conversionCombo == null) {
			conversionCombo = new JComboBox<Object>();

			// The profile list is untyped, so each entry is checked with instanceof before it is
			// added.
			List availConversions = ConversionProfile.getProfiles();

			boolean separatorAdded = false;
			for (int i = 0; i < availConversions.size(); i++) {
				Object obj = availConversions.get(i);
				// Entries that are not ConversionProfile are dropped. For profiles A, B, Custom1,
				// Custom2 the combo holds A, B, a separator, Custom1, Custom2; a built-in profile
				// listed after a custom one would also land below the separator.
				if (obj instanceof ConversionProfile) {

					// custom profiles are preceded by a single separator
					if (obj instanceof CustomProfile && !separatorAdded) {
						conversionCombo.addItem(new JSeparator());
						separatorAdded = true;
					}

					conversionCombo.addItem((ConversionProfile) obj);
				}
			}

		}

		return conversionCombo;
	}

	public JButton getVerifyButton() {
		if (verifyButton == null) {
			verifyButton = new JButton(LabelBundle.lookup.getString("Verify")); //$NON-NLS-1$
		}

		return verifyButton;
	}

	public JButton getConvertButton() {
		if (convertButton == null) {
			convertButton = new JButton(LabelBundle.lookup.getString("Convert")); //$NON-NLS-1$
		}

		return convertButton;
	}
}
