/*
 * Builds a Swing dialog for creating a new document: a column of option panels (title, insertion
 * point, page size and orientation, margins, text format) next to a bookmark-level tree with add,
 * delete and edit buttons, and a Create/Cancel row. Every component comes from a lazy getter that
 * builds it on the first call and returns that same instance afterwards. Because of this, the
 * layout code, the button groups and outside callers all share one object per field. The class
 * fills no combo and attaches no listener, so other code reaches the components through the public
 * getters.
 */
package com.solvalio.pdfStudio.gui;

import java.awt.Component;
import java.awt.Window;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSpinner.DefaultEditor;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeSelectionModel;

import com.solvalio.mb.icons.BookmarkIcon;
import com.solvalio.mb.icons.SettingsIcon;
import com.solvalio.mb.icons.TrashIcon;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ExpandableTree;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.shared.swing.NumberSpinnerModel;
import com.solvalio.notes.resources.Messages;

import net.miginfocom.swing.MigLayout;

public class CreateDocumentDialog extends BaseDialog {
	private JPanel mainPanel;
	private BannerPanel bannerPanel;
	private JPanel optionsPanel;
	private JTextField titleField;
	private JButton editTitleButton;
	private JLabel insertAtLabel;
	private JLabel ofLabel;
	private JComboBox<String> insertAtCombo;
	private JFormattedTextField pageNumberField;
	private JLabel totalPagesLabel;
	private JFormattedTextField customPageSizeField;
	private JRadioButton sameAsPageRadio;
	private JRadioButton newPageSizeRadio;
	private JComboBox<String> newPageSizeCombo;
	private JRadioButton portraitRadio;
	private JRadioButton landscapeRadio;
	private JComboBox<String> unitsCombo;
	private JSpinner widthSpinner;
	private JSpinner heightSpinner;
	private JLabel widthUnitLabel;
	private JLabel heightUnitLabel;
	private JSpinner marginTopSpinner;
	private JLabel marginTopUnitLabel;
	private JSpinner marginBottomSpinner;
	private JLabel marginBottomUnitLabel;
	private JSpinner marginLeftSpinner;
	private JLabel marginLeftUnitLabel;
	private JSpinner marginRightSpinner;
	private JLabel marginRightUnitLabel;
	private JButton createButton;
	private JButton cancelButton;
	private ExpandableTree bookmarkTree;
	private JPanel bookmarkPanel;
	private JButton addBookmarkLevelButton;
	private JButton deleteBookmarkLevelButton;
	private JButton editBookmarkLevelButton;
	private JSpinner indentSpinner;
	private JSpinner lineSpacingSpinner;
	private JLabel indentUnitLabel;
	private JLabel lineSpacingUnitLabel;
	private JComboBox<String> styleCombo;
	private JCheckBox usePageLabelsCheckBox;

	/**
	 * Installing getMainPanel() as the content pane builds the whole component tree here, so every
	 * getter called after construction returns a component that is already placed in the layout.
	 */
	public CreateDocumentDialog(Window parent) {
		super(parent);
		setContentPane(getMainPanel());
	}

	private JPanel getMainPanel() {
		if (mainPanel == null) {
			// With flowy, components stack down a column and each "wrap" starts a new column
			// rather than a new row.
			mainPanel = new JPanel(new MigLayout("flowy, fill"));

			// "split 2" makes the banner and the options panel share the first column's cell, and
			// the wrap after the options panel moves the bookmark panel into a second column.
			mainPanel.add(getBannerPanel(), "split 2");
			mainPanel.add(getOptionsPanel(), "grow, wrap");
			mainPanel.add(getBookmarkPanel(), "grow");

			// Holds the Create and Cancel buttons; with flowy it lands under the bookmark panel in
			// the second column.
			JPanel cp = new JPanel(new MigLayout("insets 0, fill"));

			// "split 2" keeps both buttons in one cell so they sit together at the right edge.
			cp.add(getCreateButton(), "split 2, align right");
			cp.add(getCancelButton(), "align right");
			mainPanel.add(cp, "grow x");
		}
		return mainPanel;
	}

	private JPanel getOptionsPanel() {
		if (optionsPanel == null) {
			// The title, page size, margins and format sub-panels are added in order and stack top
			// to bottom because of flowy.
			optionsPanel = new JPanel(new MigLayout("insets 0, fill, flowy")); // $NON-NLS-1$
			optionsPanel.setBorder(BorderFactory.createTitledBorder("Options")); // $NON-NLS-1$

			JPanel tp = new JPanel(new MigLayout("fill")); // $NON-NLS-1$

			tp.add(new JLabel(LabelBundle.lookup.getString("Title") + ":")); // $NON-NLS-1$ //$NON-NLS-2$
			// The field and the edit-title button share one cell that spans the rest of the row,
			// and only the field grows.
			tp.add(getTitleField(), "split 2, span, growx"); // $NON-NLS-1$
			tp.add(getEditTitleButton(), "wrap"); // $NON-NLS-1$

			tp.add(getInsertAtLabel());
			// "split 4" puts the combo, the page number field, the "of" label and the total-pages
			// label in one cell, so they read as one line.
			tp.add(getInsertAtCombo(), "split 4");
			tp.add(getPageNumberField());
			tp.add(getOfLabel());
			tp.add(getTotalPagesLabel(), "wrap"); // $NON-NLS-1$

			optionsPanel.add(tp, "grow"); // $NON-NLS-1$

			JPanel psp = new JPanel(new MigLayout("")); // $NON-NLS-1$
			psp.setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("PageSizeC"))); // $NON-NLS-1$

			psp.add(getSameAsPageRadio());
			psp.add(getCustomPageSizeField(), "wrap");
			psp.add(getNewPageSizeRadio());
			psp.add(getNewPageSizeCombo(), "wrap");

			// The group lets only one of the two page-size radios be selected at a time.
			ButtonGroup bg = new ButtonGroup();
			bg.add(getSameAsPageRadio());
			bg.add(getNewPageSizeRadio());

			// Sets the default choice; calling the getter again is fine because it returns the
			// instance already added to the panel and group.
			getSameAsPageRadio().setSelected(true);

			// "skip 1" leaves the label column empty, and "span 2, split 2" puts both orientation
			// radios in one cell under the size controls.
			psp.add(getPortraitRadio(), "skip 1, span 2, split 2");
			psp.add(getLandscapeRadio(), "wrap");

			// Reusing the variable for a new group keeps orientation independent of the page-size
			// choice.
			bg = new ButtonGroup();
			bg.add(getPortraitRadio());
			bg.add(getLandscapeRadio());

			getPortraitRadio().setSelected(true);

			psp.add(new JLabel(Messages.getString("Units") + ":")); // $NON-NLS-1$ //$NON-NLS-2$
			psp.add(getUnitsCombo(), "span 2, wrap"); // $NON-NLS-1$

			psp.add(new JLabel(LabelBundle.lookup.getString("Width") + ":")); // $NON-NLS-1$ //$NON-NLS-2$
			psp.add(getWidthSpinner(), "split 2");
			psp.add(getWidthUnitLabel(), "wrap");
			psp.add(new JLabel(LabelBundle.lookup.getString("Height") + ":")); // $NON-NLS-1$ //$NON-NLS-2$
			psp.add(getHeightSpinner(), "split 2");
			psp.add(getHeightUnitLabel(), "wrap");

			optionsPanel.add(psp, "grow"); // $NON-NLS-1$

			JPanel mp = new JPanel(new MigLayout("")); // $NON-NLS-1$
			mp.setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("Margins"))); // $NON-NLS-1$

			mp.add(new JLabel(Messages.getString("Top") + ":")); // $NON-NLS-1$ //$NON-NLS-2$
			mp.add(getMarginTopSpinner());
			mp.add(getMarginTopUnitLabel());
			// "gap 10" separates the top/bottom trio (label, spinner, unit) from the left/right
			// trio on the same row.
			mp.add(new JLabel(Localizer.AnnotationStrings.getString("Left") + ":"), "gap 10"); // $NON-NLS-1$ //$NON-NLS-2$
			mp.add(getMarginLeftSpinner());
			mp.add(getMarginLeftUnitLabel(), "wrap");
			mp.add(new JLabel(Messages.getString("Bottom") + ":")); // $NON-NLS-1$ //$NON-NLS-2$
			mp.add(getMarginBottomSpinner());
			mp.add(getMarginBottomUnitLabel());
			mp.add(new JLabel(Localizer.AnnotationStrings.getString("Right") + ":"), "gap 10"); // $NON-NLS-1$ //$NON-NLS-2$
			mp.add(getMarginRightSpinner());
			mp.add(getMarginRightUnitLabel(), "wrap");

			optionsPanel.add(mp, "grow"); // $NON-NLS-1$

			JPanel fp = new JPanel(new MigLayout("")); // $NON-NLS-1$
			fp.setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("Format"))); // $NON-NLS-1$

			fp.add(new JLabel(LabelBundle.lookup.getString("LineSpacing") + ":"), ""); // $NON-NLS-1$ //$NON-NLS-2$
			fp.add(getLineSpacingSpinner(), "split 2");
			fp.add(getLineSpacingUnitLabel());
			fp.add(new JLabel(LabelBundle.lookup.getString("Indent") + ":"), ""); // $NON-NLS-1$ //$NON-NLS-2$
			fp.add(getIndentSpinner(), "split 2");
			fp.add(getIndentUnitLabel(), "wrap");

			fp.add(new JLabel(Messages.getString("Style") + ":"), ""); // $NON-NLS-1$ //$NON-NLS-2$
			fp.add(getStyleCombo());
			// "skip 1" leaves one empty cell before the checkbox on the style row.
			fp.add(getUsePageLabelsCheckBox(), "skip 1");

			// "pushy" gives this last panel any extra height, so the panels above keep their
			// preferred size.
			optionsPanel.add(fp, "grow, pushy"); // $NON-NLS-1$
		}
		return optionsPanel;
	}

	public BannerPanel getBannerPanel() {
		if (bannerPanel == null) {
			bannerPanel = new BannerPanel();
		}
		return bannerPanel;
	}

	public JTextField getTitleField() {
		if (titleField == null) {
			titleField = new JTextField();
		}
		return titleField;
	}

	public JLabel getInsertAtLabel() {
		if (insertAtLabel == null) {
			insertAtLabel = new JLabel(LabelBundle.lookup.getString("InsertAt") + ":"); // $NON-NLS-1$ //$NON-NLS-2$
		}
		return insertAtLabel;
	}

	public JLabel getOfLabel() {
		if (ofLabel == null) {
			ofLabel = new JLabel(Localizer.AnnotationStrings.getString("of")); // $NON-NLS-1$
		}
		return ofLabel;
	}

	public JComboBox<String> getInsertAtCombo() {
		if (insertAtCombo == null) {
			insertAtCombo = new JComboBox<String>();
		}
		return insertAtCombo;
	}

	public JFormattedTextField getPageNumberField() {
		if (pageNumberField == null) {
			pageNumberField = new JFormattedTextField();
			// With no formatter given, setValue(1) below makes the field pick a formatter from the
			// Integer value's class.
			pageNumberField.setHorizontalAlignment(SwingConstants.RIGHT);
			pageNumberField.setColumns(5);
			pageNumberField.setValue(1);
		}
		return pageNumberField;
	}

	public JLabel getTotalPagesLabel() {
		if (totalPagesLabel == null) {
			totalPagesLabel = new JLabel();
		}
		return totalPagesLabel;
	}

	public JRadioButton getSameAsPageRadio() {
		if (sameAsPageRadio == null) {
			sameAsPageRadio = new JRadioButton(LabelBundle.lookup.getString("SameAsPage") + ":"); // $NON-NLS-1$ //$NON-NLS-2$
		}
		return sameAsPageRadio;
	}

	public JRadioButton getNewPageSizeRadio() {
		if (newPageSizeRadio == null) {
			newPageSizeRadio = new JRadioButton(LabelBundle.lookup.getString("NewPageSize") + ":"); // $NON-NLS-1$ //$NON-NLS-2$
		}
		return newPageSizeRadio;
	}

	public JFormattedTextField getCustomPageSizeField() {
		if (customPageSizeField == null) {
			// The integer-only format parses typed text such as "2.5" as 2.
			customPageSizeField = new JFormattedTextField(NumberFormat.getIntegerInstance());
			customPageSizeField.setHorizontalAlignment(SwingConstants.RIGHT);
			customPageSizeField.setColumns(5);
			customPageSizeField.setValue(1);
		}
		return customPageSizeField;
	}

	public JComboBox<String> getNewPageSizeCombo() {
		if (newPageSizeCombo == null) {
			newPageSizeCombo = new JComboBox<String>();
		}
		return newPageSizeCombo;
	}

	public JRadioButton getPortraitRadio() {
		if (portraitRadio == null) {
			portraitRadio = new JRadioButton(Localizer.AnnotationStrings.getString("Portrait")); // $NON-NLS-1$
		}
		return portraitRadio;
	}

	public JRadioButton getLandscapeRadio() {
		if (landscapeRadio == null) {
			landscapeRadio = new JRadioButton(Localizer.AnnotationStrings.getString("Landscape")); // $NON-NLS-1$
		}
		return landscapeRadio;
	}

	public JComboBox<String> getUnitsCombo() {
		if (unitsCombo == null) {
			unitsCombo = new JComboBox<String>();
		}
		return unitsCombo;
	}

	public JSpinner getWidthSpinner() {
		if (widthSpinner == null) {
			widthSpinner = new JSpinner();
			// The editor is cast to DefaultEditor to widen its text field to 5 columns; JSpinner's
			// own editors all extend DefaultEditor, so the cast holds unless a custom editor is
			// set first. The size spinners use 5 columns, and the margin and format spinners use
			// 4.
			widthSpinner.setModel(new NumberSpinnerModel(0.0, 0.0, 9999.0, 1.0));
			((DefaultEditor) widthSpinner.getEditor()).getTextField().setColumns(5);
		}
		return widthSpinner;
	}

	public JSpinner getHeightSpinner() {
		if (heightSpinner == null) {
			heightSpinner = new JSpinner();
			heightSpinner.setModel(new NumberSpinnerModel(0.0, 0.0, 9999.0, 1.0));
			((DefaultEditor) heightSpinner.getEditor()).getTextField().setColumns(5);
		}
		return heightSpinner;
	}

	public JLabel getWidthUnitLabel() {
		if (widthUnitLabel == null) {
			// The unit text is fixed as "in"; nothing in this class changes it, so any unit switch
			// has to set it through the public getter.
			widthUnitLabel = new JLabel("in"); // $NON-NLS-1$
		}
		return widthUnitLabel;
	}

	public JLabel getHeightUnitLabel() {
		if (heightUnitLabel == null) {
			heightUnitLabel = new JLabel("in"); // $NON-NLS-1$
		}
		return heightUnitLabel;
	}

	public JSpinner getMarginTopSpinner() {
		if (marginTopSpinner == null) {
			marginTopSpinner = new JSpinner();
			// Uses the same NumberSpinnerModel arguments as every other spinner here, so changing
			// the range here leaves the others as they are.
			marginTopSpinner.setModel(new NumberSpinnerModel(0.0, 0.0, 9999.0, 1.0));
			((DefaultEditor) marginTopSpinner.getEditor()).getTextField().setColumns(4);
		}
		return marginTopSpinner;
	}

	public JLabel getMarginTopUnitLabel() {
		if (marginTopUnitLabel == null) {
			marginTopUnitLabel = new JLabel("in"); // $NON-NLS-1$
		}
		return marginTopUnitLabel;
	}

	public JSpinner getMarginBottomSpinner() {
		if (marginBottomSpinner == null) {
			marginBottomSpinner = new JSpinner();
			marginBottomSpinner.setModel(new NumberSpinnerModel(0.0, 0.0, 9999.0, 1.0));
			((DefaultEditor) marginBottomSpinner.getEditor()).getTextField().setColumns(4);
		}
		return marginBottomSpinner;
	}

	public JLabel getMarginBottomUnitLabel() {
		if (marginBottomUnitLabel == null) {
			marginBottomUnitLabel = new JLabel("in"); // $NON-NLS-1$
		}
		return marginBottomUnitLabel;
	}

	public JSpinner getMarginLeftSpinner() {
		if (marginLeftSpinner == null) {
			marginLeftSpinner = new JSpinner();
			marginLeftSpinner.setModel(new NumberSpinnerModel(0.0, 0.0, 9999.0, 1.0));
			((DefaultEditor) marginLeftSpinner.getEditor()).getTextField().setColumns(4);
		}
		return marginLeftSpinner;
	}

	public JLabel getMarginLeftUnitLabel() {
		if (marginLeftUnitLabel == null) {
			marginLeftUnitLabel = new JLabel("in"); // $NON-NLS-1$
		}
		return marginLeftUnitLabel;
	}

	public JSpinner getMarginRightSpinner() {
		if (marginRightSpinner == null) {
			marginRightSpinner = new JSpinner();
			marginRightSpinner.setModel(new NumberSpinnerModel(0.0, 0.0, 9999.0, 1.0));
			((DefaultEditor) marginRightSpinner.getEditor()).getTextField().setColumns(4);
		}
		return marginRightSpinner;
	}

	public JLabel getMarginRightUnitLabel() {
		if (marginRightUnitLabel == null) {
			marginRightUnitLabel = new JLabel("in"); // $NON-NLS-1$
		}
		return marginRightUnitLabel;
	}

	public JButton getCreateButton() {
		if (createButton == null) {
			createButton = new JButton(LabelBundle.lookup.getString("Create")); // $NON-NLS-1$
		}
		return createButton;
	}

	public JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(Localizer.AnnotationStrings.getString("Cancel")); // $NON-NLS-1$
		}
		return cancelButton;
	}

	public ExpandableTree getBookmarkTree() {
		if (bookmarkTree == null) {
			bookmarkTree = new ExpandableTree();
			bookmarkTree.setCellRenderer(new DefaultTreeCellRenderer() {
				@Override
				public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
						boolean leaf, int row, boolean hasFocus) {
					// Keeps the default label's text and selection colours and replaces only its
					// icon.
					JLabel cmp = (JLabel) super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf,
							row, hasFocus);

					// Every node, leaf or not, gets the same bookmark icon, and a new icon object
					// is built on each render call.
					cmp.setIcon(new BookmarkIcon(false, CursorIcons.scaleByDpi(16)));

					return cmp;
				}
			});
			// At most one bookmark level can be selected at once.
			bookmarkTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
			bookmarkTree.setShowsRootHandles(true);
			// A toggle click count of 0 stops clicks from expanding or collapsing nodes, so only
			// the root handles enabled above do that.
			bookmarkTree.setToggleClickCount(0);
		}
		return bookmarkTree;
	}

	private JPanel getBookmarkPanel() {
		if (bookmarkPanel == null) {
			bookmarkPanel = new JPanel(new MigLayout("fill")); //$NON-NLS-1$
			bookmarkPanel.setBorder(BorderFactory.createTitledBorder("Bookmark Levels")); //$NON-NLS-1$
			// The width is built as text from the scale factor, e.g. 1.5 * 200.0 gives "w 300.0,
			// grow, wrap".
			bookmarkPanel.add(new JScrollPane(getBookmarkTree()),
					"w " + Platform.getScaleFactor() * 200.0 + ", grow, wrap"); //$NON-NLS-1$ //$NON-NLS-2$
			bookmarkPanel.add(getAddBookmarkLevelButton(), "align right, split 3"); //$NON-NLS-1$
			bookmarkPanel.add(getDeleteBookmarkLevelButton());
			bookmarkPanel.add(getEditBookmarkLevelButton());
		}
		return bookmarkPanel;
	}

	public JButton getAddBookmarkLevelButton() {
		if (addBookmarkLevelButton == null) {
			addBookmarkLevelButton = new JButton(new BookmarkIcon(true, CursorIcons.scaleByDpi(16)));
			addBookmarkLevelButton.setToolTipText(LabelBundle.lookup.getString("AddBookmarkLevel")); // $NON-NLS-1$
		}
		return addBookmarkLevelButton;
	}

	public JButton getDeleteBookmarkLevelButton() {
		if (deleteBookmarkLevelButton == null) {
			deleteBookmarkLevelButton = new JButton(new TrashIcon(CursorIcons.scaleByDpi(16)));
			deleteBookmarkLevelButton.setToolTipText(LabelBundle.lookup.getString("DeleteBookmarkLevel")); // $NON-NLS-1$
		}
		return deleteBookmarkLevelButton;
	}

	public JButton getEditBookmarkLevelButton() {
		if (editBookmarkLevelButton == null) {
			editBookmarkLevelButton = new JButton(new SettingsIcon(CursorIcons.scaleByDpi(16)));
			editBookmarkLevelButton.setToolTipText(LabelBundle.lookup.getString("EditBookmarkLevelProperties")); // $NON-NLS-1$
			// Unlike the add and delete buttons, the edit button starts disabled.
			editBookmarkLevelButton.setEnabled(false);
		}
		return editBookmarkLevelButton;
	}

	public JButton getEditTitleButton() {
		if (editTitleButton == null) {
			editTitleButton = new JButton(new SettingsIcon(CursorIcons.scaleByDpi(16)));
			editTitleButton.setToolTipText(LabelBundle.lookup.getString("EditTitleProperties")); // $NON-NLS-1$
		}
		return editTitleButton;
	}

	public JSpinner getIndentSpinner() {
		if (indentSpinner == null) {
			indentSpinner = new JSpinner();
			indentSpinner.setModel(new NumberSpinnerModel(0.0, 0.0, 9999.0, 1.0));
			((DefaultEditor) indentSpinner.getEditor()).getTextField().setColumns(4);
		}
		return indentSpinner;
	}

	public JSpinner getLineSpacingSpinner() {
		if (lineSpacingSpinner == null) {
			lineSpacingSpinner = new JSpinner();
			lineSpacingSpinner.setModel(new NumberSpinnerModel(0.0, 0.0, 9999.0, 1.0));
			((DefaultEditor) lineSpacingSpinner.getEditor()).getTextField().setColumns(4);
		}
		return lineSpacingSpinner;
	}

	public JLabel getIndentUnitLabel() {
		if (indentUnitLabel == null) {
			indentUnitLabel = new JLabel("in"); // $NON-NLS-1$
		}
		return indentUnitLabel;
	}

	public JLabel getLineSpacingUnitLabel() {
		if (lineSpacingUnitLabel == null) {
			lineSpacingUnitLabel = new JLabel("in"); // $NON-NLS-1$
		}
		return lineSpacingUnitLabel;
	}

	public JComboBox<String> getStyleCombo() {
		if (styleCombo == null) {
			styleCombo = new JComboBox<String>();
		}
		return styleCombo;
	}

	public JCheckBox getUsePageLabelsCheckBox() {
		if (usePageLabelsCheckBox == null) {
			usePageLabelsCheckBox = new JCheckBox(LabelBundle.lookup.getString("UsePageLabels")); // $NON-NLS-1$
		}
		return usePageLabelsCheckBox;
	}
}
