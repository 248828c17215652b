/*
 * Builds a modal dialog for finding link candidates in a document's text and turning the chosen
 * ones into links. Each control is created lazily by its getter and cached in a field. The first
 * getContentPanel call, reached from initialize, builds every sub-panel through those getters, and
 * later getter calls return the same instances. The dialog adds no listeners itself; outside code
 * uses the public getters to wire find, make, next, previous and close and to read the style
 * choices. Results live in LinkTableModel, whose addPositions turns text positions into rows the
 * user can tick and edit.
 */
package com.solvalio.pdfStudio.gui;

import com.jidesoft.swing.OverlayableUtils;
import com.solvalio.notes.resources.Messages;
import com.solvalio.commons.controls.ColorPicker;
import com.solvalio.pdf.TextPosition;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.common.PdfLabels;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.PopupLabel;
import com.solvalio.pdfStudio.gui.ribbon.MenuBuilder;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.mb.icons.NavigationArrowIcon;
import com.solvalio.swing.view.panels.Sizes;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import net.miginfocom.swing.MigLayout;

public class AutoLinkDialog extends BaseDialog {
	private JPanel contentPanel;
	private JPanel topPanel;
	private JPanel stylePanel;
	private JPanel searchPanel;
	private JButton findButton;
	private JButton makeButton;
	private JButton closeButton;
	private JScrollPane scrollPane;
	private JTable table;
	private ColorPicker borderColorPicker = null;
	private JSpinner borderWidthSpinner = null;
	private ColorPicker textColorPicker = null;
	private JComboBox styleCombo = null;

	private JButton nextButton = null;
	private JButton previousButton = null;
	private JCheckBox webLinksBox = null;
	private JCheckBox emailLinksBox = null;
	private JCheckBox searchTextBox = null;
	private JTextField searchField = null;
	private JTextField replaceField = null;
	private JLabel textLabel = null;
	private JLabel urlLabel = null;
	private JLabel statusLabel = null;
	private JLabel emailOccurrencesLabel = null;
	private JLabel webOccurrencesLabel = null;
	private JCheckBox caseSensitiveBox = null;
	private PopupLabel linkExamples = null;

	public AutoLinkDialog(Dialog owner) {
		super(owner);
		initialize();
	}

	public AutoLinkDialog(Frame owner) {
		super(owner);
		initialize();
	}

	/**
	 * Picks the constructor that matches the owner's type. A null parent, or a Window that is
	 * neither a Frame nor a Dialog, gets an ownerless dialog through a null Frame, since
	 * instanceof is false for null.
	 */
	public static AutoLinkDialog createFor(Window parent) {
		if (parent instanceof Frame) {
			return new AutoLinkDialog((Frame) parent);
		} else if (parent instanceof Dialog) {
			return new AutoLinkDialog((Dialog) parent);
		} else {
			return new AutoLinkDialog((Frame) null);
		}
	}

	/**
	 * this method initializes and organizes the dialog box
	 */
	private void initialize() {
		// Modal, so setVisible(true) blocks the caller until the dialog is hidden.
		setModal(true);
		this.setTitle(LabelBundle.PropertyStrings.getString("AutoCreateLinks")); //$NON-NLS-1$

		// Pressing ENTER triggers the Find button
		setContentPane(getContentPanel());
		// getFindButton returns the cached instance that getTopPanel already placed during
		// setContentPane, so the default button is the visible Find button.
		getRootPane().setDefaultButton(getFindButton());
	}

	private JPanel getContentPanel() {
		if (contentPanel == null) {
			// Rows stack top to bottom in add order: search options, results with navigation, link
			// style, then Make and Close sharing the last row at the right through split 2.
			contentPanel = new JPanel(new MigLayout("fill, ins 2")); //$NON-NLS-1$
			contentPanel.add(getSearchPanel(), "gaptop 10, grow, wrap"); //$NON-NLS-1$
			contentPanel.add(getTopPanel(), "grow, wrap"); //$NON-NLS-1$
			contentPanel.add(getStylePanel(), "grow, wrap"); //$NON-NLS-1$
			contentPanel.add(getMakeButton(), "split 2, alignx right"); //$NON-NLS-1$
			contentPanel.add(getCloseButton());
		}
		return contentPanel;
	}

	private JPanel getSearchPanel() {
		if (searchPanel == null) {
			searchPanel = new JPanel(new MigLayout("fill, ins 0")); //$NON-NLS-1$
			searchPanel.setBorder(BorderFactory.createTitledBorder(LabelBundle.PropertyStrings.getString("SearchFor"))); //$NON-NLS-1$
			searchPanel.add(getWebLinksBox());
			searchPanel.add(getEmailLinksBox());
			searchPanel.add(getSearchTextBox());
			// Row one has four cells: the web, email and search-text boxes, then the clearable
			// search field split with the case box; wrap ends the row.
			searchPanel.add(MenuBuilder.createClearableField(getSearchField(), false), "split 2, growx"); //$NON-NLS-1$
			searchPanel.add(getCaseSensitiveBox(), "wrap"); //$NON-NLS-1$

			// skip 2 leaves the first two cells empty, so the URL label lands in the third column
			// under the search-text box, and the replacement field with the examples popup lines
			// up under the search field.
			searchPanel.add(new JLabel(Messages.getString("URL") + ":"), "skip 2, align right"); //$NON-NLS-1$ //$NON-NLS-2$
			searchPanel.add(MenuBuilder.createClearableField(getReplaceField(), false), "split 2, growx"); //$NON-NLS-1$

			searchPanel.add(getLinkExamples(), "wrap"); //$NON-NLS-1$
		}
		return searchPanel;
	}

	private JPanel getTopPanel() {
		if (topPanel == null) {
			topPanel = new JPanel(new MigLayout("fill, ins 6")); //$NON-NLS-1$
			topPanel.add(getFindButton());
			topPanel.add(getStatusLabel(), "gapright 5"); //$NON-NLS-1$

			// Previous and Next share the third cell, right-aligned, and wrap starts the results
			// row.
			topPanel.add(getPreviousButton(), "split 2, alignx right"); //$NON-NLS-1$
			topPanel.add(getNextButton(), "alignx right, wrap"); //$NON-NLS-1$

			// The results table spans all three cells, and its height scales with the display; for
			// example, a factor of 1.5 gives 300 pixels.
			topPanel.add(getScrollPane(), "gaptop 5, grow, h " + (int) (200.0 * Platform.getScaleFactor()) + ", span 3, wrap"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return topPanel;
	}

	private JPanel getStylePanel() {
		if (stylePanel == null) {
			stylePanel = new JPanel(new MigLayout("fill, ins 2")); //$NON-NLS-1$
			stylePanel.setBorder(BorderFactory.createTitledBorder(PdfLabels.bundle.getString("Links"))); //$NON-NLS-1$
			// Four label and control pairs sit on one row, with a 15-pixel gap after each control
			// except the last.
			stylePanel.add(new JLabel(Messages.getString("BorderColor") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			stylePanel.add(getBorderColorPicker(), "gapright 15"); //$NON-NLS-1$

			stylePanel.add(new JLabel(Messages.getString("BorderWidth") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			stylePanel.add(getBorderWidthSpinner(), "gapright 15"); //$NON-NLS-1$

			stylePanel.add(new JLabel(Messages.getString("Style") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			stylePanel.add(getStyleCombo(), "gapright 15"); //$NON-NLS-1$

			stylePanel.add(new JLabel(Messages.getString("TextColor") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			stylePanel.add(getTextColorPicker());
		}
		return stylePanel;
	}

	public JButton getFindButton() {
		if (findButton == null) {
			findButton = new JButton(PdfLabels.bundle.getString("Find")); //$NON-NLS-1$
		}
		return findButton;
	}

	public JButton getMakeButton() {
		if (makeButton == null) {
			makeButton = new JButton(LabelBundle.PropertyStrings.getString("Make")); //$NON-NLS-1$
		}
		return makeButton;
	}

	/**
	 * This method initializes scrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getScrollPane() {
		if (scrollPane == null) {
			scrollPane = new JScrollPane(getTable());
			// A white viewport makes the empty area below the last row match the table body.
			scrollPane.getViewport().setBackground(Color.WHITE);
		}
		return scrollPane;
	}

	/**
	 * This method initializes table
	 * 
	 * @return javax.swing.JTable
	 */
	public JTable getTable() {
		if (table == null) {
			table = new JTable(new LinkTableModel());
			// Column 0 holds the Make checkboxes. Its minimum, preferred and maximum widths are
			// all 40 scaled pixels, so it cannot be resized; at a factor of 1.5 that is 60.
			TableColumn tc = table.getColumnModel().getColumn(0);
			tc.setMinWidth((int) (40 * Platform.getScaleFactor()));
			tc.setPreferredWidth((int) (40 * Platform.getScaleFactor()));
			tc.setMaxWidth((int) (40 * Platform.getScaleFactor()));
			// Row height scales from the look-and-feel default. The header keeps its width but is
			// cut to three quarters of its preferred height, e.g. 20 becomes 15.
			table.setRowHeight((int) (table.getRowHeight() * Platform.getScaleFactor()));
			table.getTableHeader()
					.setPreferredSize(
							new Dimension(((Dimension) table.getTableHeader().getPreferredSize()).width,
									(int) (((Dimension) table.getTableHeader().getPreferredSize()).height * .75)));
		}
		return table;
	}

	/**
	 * This method initializes borderColorPicker
	 * 
	 * @return ColorPicker
	 */
	public ColorPicker getBorderColorPicker() {
		if (borderColorPicker == null) {
			borderColorPicker = new ColorPicker(false);
			borderColorPicker.setBackground(Color.black);
		}
		return borderColorPicker;
	}

	/**
	 * This method initializes textColorPicker
	 * 
	 * @return ColorPicker
	 */
	public ColorPicker getTextColorPicker() {
		if (textColorPicker == null) {
			textColorPicker = new ColorPicker(true);
		}
		return textColorPicker;
	}

	/**
	 * This method initializes borderWidthSpinner
	 * 
	 * @return JSpinner
	 */
	public JSpinner getBorderWidthSpinner() {
		if (borderWidthSpinner == null) {
			// Values are Doubles, starting at 1.0, ranging from 0.0 to 1000.0 and stepping by 1.0.
			borderWidthSpinner = new JSpinner(new SpinnerNumberModel(1.0, 0.0, 1000.0, 1.0));
		}
		return borderWidthSpinner;
	}

	/**
	 * This method initializes styleCombo
	 * 
	 * @return JComboBox
	 */
	public JComboBox getStyleCombo() {
		if (styleCombo == null) {
			styleCombo = new JComboBox();
		}
		return styleCombo;
	}

	/**
	 * This method initializes nextButton
	 * 
	 * @return JButton
	 */
	public JButton getNextButton() {
		if (nextButton == null) {
			// Icon size is 24 scaled by display DPI; focus painting is off so only the arrow
			// shows.
			nextButton = new JButton(new NavigationArrowIcon(CursorIcons.scaleByDpi(24), NavigationArrowIcon.NEXT));
			nextButton.setMaximumSize(Sizes.SMALL_BUTTON);
			nextButton.setToolTipText(PdfLabels.bundle.getString("NextOccurrence")); //$NON-NLS-1$
			nextButton.setFocusPainted(false);
		}
		return nextButton;
	}

	/**
	 * This method initializes previousButton
	 * 
	 * @return JButton
	 */
	public JButton getPreviousButton() {
		if (previousButton == null) {
			previousButton = new JButton(new NavigationArrowIcon(CursorIcons.scaleByDpi(24), NavigationArrowIcon.PREVIOUS));
			previousButton.setMaximumSize(Sizes.SMALL_BUTTON);
			previousButton.setToolTipText(PdfLabels.bundle.getString("PreviousOccurrence")); //$NON-NLS-1$
			previousButton.setFocusPainted(false);
		}
		return previousButton;
	}

	public JButton getCloseButton() {
		if (closeButton == null) {
			closeButton = new JButton(PdfLabels.bundle.getString("Close")); //$NON-NLS-1$
		}
		return closeButton;
	}

	/**
	 * This method initializes webLinksBox
	 * 
	 * @return JCheckBox
	 */
	public JCheckBox getWebLinksBox() {
		if (webLinksBox == null) {
			webLinksBox = new JCheckBox(LabelBundle.PropertyStrings.getString("WebLinks")); //$NON-NLS-1$
		}
		return webLinksBox;
	}

	/**
	 * This method initializes emailLinksBox
	 * 
	 * @return JCheckBox
	 */
	public JCheckBox getEmailLinksBox() {
		if (emailLinksBox == null) {
			emailLinksBox = new JCheckBox(LabelBundle.PropertyStrings.getString("EmailLinks")); //$NON-NLS-1$
		}
		return emailLinksBox;
	}

	/**
	 * This method initializes searchTextBox
	 * 
	 * @return JCheckBox
	 */
	public JCheckBox getSearchTextBox() {
		if (searchTextBox == null) {
			searchTextBox = new JCheckBox(PdfLabels.bundle.getString("SearchText")); //$NON-NLS-1$
		}
		return searchTextBox;
	}

	/**
	 * This method initializes searchField
	 * 
	 * @return JTextField
	 */
	public JTextField getSearchField() {
		if (searchField == null) {
			// Repaints are forwarded to the overlay wrapper added by MenuBuilder.createClearableField, so the
			// overlay redraws together with the field. The field starts disabled.
			searchField = new JTextField(15) {
				@Override
				public void repaint(long tm, int x, int y, int width, int height) {
					super.repaint(tm, x, y, width, height);
					OverlayableUtils.repaintOverlayable(this);
				}
			};
			searchField.setEnabled(false);
		}
		return searchField;
	}

	/**
	 * This method initializes caseSensitiveBox
	 * 
	 * @return JCheckBox
	 */
	public JCheckBox getCaseSensitiveBox() {
		if (caseSensitiveBox == null) {
			caseSensitiveBox = new JCheckBox(PdfLabels.bundle.getString("CaseSensitive")); //$NON-NLS-1$
		}
		return caseSensitiveBox;
	}

	/**
	 * This method initializes replaceField
	 * 
	 * @return JTextField
	 */
	public JTextField getReplaceField() {
		if (replaceField == null) {
			// Forwards repaints to its clearable-field overlay in the same way as the search
			// field, and likewise starts disabled.
			replaceField = new JTextField(15) {
				@Override
				public void repaint(long tm, int x, int y, int width, int height) {
					super.repaint(tm, x, y, width, height);
					OverlayableUtils.repaintOverlayable(this);
				}
			};
			replaceField.setEnabled(false);
		}
		return replaceField;
	}

	/**
	 * This method initializes textLabel
	 * 
	 * @return JLabel
	 */
	public JLabel getTextLabel() {
		if (textLabel == null) {
			textLabel = new JLabel(PdfLabels.bundle.getString("Text")); //$NON-NLS-1$
		}
		return textLabel;
	}

	/**
	 * This method initializes urlLabel
	 * 
	 * @return JLabel
	 */
	public JLabel getUrlLabel() {
		if (urlLabel == null) {
			urlLabel = new JLabel(Messages.getString("URL")); //$NON-NLS-1$
		}
		return urlLabel;
	}

	/**
	 * This method initializes statusLabel
	 * 
	 * @return JLabel
	 */
	public JLabel getStatusLabel() {
		if (statusLabel == null) {
			// Hidden until outside code shows a status; bold unless the platform uses the compact
			// layout.
			statusLabel = new JLabel();
			statusLabel.setVisible(false);
			if (!Platform.isCompactLayout()) {
				statusLabel.setFont(statusLabel.getFont().deriveFont(Font.BOLD));
			}
		}
		return statusLabel;
	}

	/**
	 * This method initializes webOccurrencesLabel
	 * 
	 * @return JLabel
	 */
	public JLabel getWebOccurrencesLabel() {
		if (webOccurrencesLabel == null) {
			// Text starts with a zero count before the localized suffix; visible, and bold unless
			// the layout is compact.
			webOccurrencesLabel = new JLabel("0 " + LabelBundle.PropertyStrings.getString("WebOccurrences")); //$NON-NLS-1$
			webOccurrencesLabel.setVisible(true);
			if (!Platform.isCompactLayout()) {
				webOccurrencesLabel.setFont(webOccurrencesLabel.getFont().deriveFont(Font.BOLD));
			}
		}
		return webOccurrencesLabel;
	}

	/**
	 * This method initializes emailOccurrencesLabel
	 * 
	 * @return JLabel
	 */
	public JLabel getEmailOccurrencesLabel() {
		if (emailOccurrencesLabel == null) {
			emailOccurrencesLabel = new JLabel("0 " + LabelBundle.PropertyStrings.getString("EmailOccurrences")); //$NON-NLS-1$
			emailOccurrencesLabel.setVisible(true);
			if (!Platform.isCompactLayout()) {
				emailOccurrencesLabel.setFont(emailOccurrencesLabel.getFont().deriveFont(Font.BOLD));
			}
		}
		return emailOccurrencesLabel;
	}

	/**
	 * This method initializes linkExamples
	 * 
	 * @return PopupLabel
	 */
	public PopupLabel getLinkExamples() {
		if (linkExamples == null) {
			// The popup text is a heading followed by example link forms, one per line, joined
			// with newline characters.
			linkExamples = new PopupLabel(Messages.getString("LinkExamples") + ":" + "\n"  //$NON-NLS-1$ //$NON-NLS-2$
					+ "https:\\\\www.company.example" + "\n" //$NON-NLS-1$ //$NON-NLS-2$
					+ "ftp:\\\\ftp.site.com" + "\n" //$NON-NLS-1$ //$NON-NLS-2$
					+ "file:c:\\folder\\temp.txt" + "\n" //$NON-NLS-1$ //$NON-NLS-2$
					+ "mailto:user@mail.example"); //$NON-NLS-1$
		}
		return linkExamples;
	}

	/**
	 * Rows live in four parallel vectors, where index i in each describes the same row.
	 * addPositions appends to all four together, clear replaces all four, and setValueAt swaps one
	 * element in place, so the sizes stay equal.
	 */
	protected class LinkTableModel extends AbstractTableModel {

		Vector<Boolean> selections = new Vector<Boolean>();
		Vector<String> texts = new Vector<String>();
		Vector<String> links = new Vector<String>();
		Vector<TextPosition> positions = new Vector<TextPosition>();

		@Override
		public String getColumnName(int column) {
			String name = ""; //$NON-NLS-1$
			if (column == 0) {
				name = LabelBundle.PropertyStrings.getString("Make"); //$NON-NLS-1$
			} else if (column == 1) {
				name = PdfLabels.bundle.getString("Text"); //$NON-NLS-1$
			} else if (column == 2) {
				name = PdfLabels.bundle.getString("Link"); //$NON-NLS-1$
			}
			return name;
		}

		@Override
		public Class<?> getColumnClass(int column) {
			if (column == 0) {
				return Boolean.class;
			} else if (column == 1) {
				return String.class;
			} else {
				return String.class;
			}
		}

		public void clear() {
			// Fresh vectors replace the old ones, and fireTableDataChanged makes the table drop
			// every row.
			selections = new Vector<Boolean>();
			texts = new Vector<String>();
			links = new Vector<String>();
			positions = new Vector<TextPosition>();
			fireTableDataChanged();
		}

		@Override
		public int getColumnCount() {
			return 3;
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// The tick box and the link are editable; the found text is read-only.
			if (columnIndex == 0 || columnIndex == 2) {
				return true;
			}
			return false;
		}

		@Override
		public int getRowCount() {
			// Row count follows positions, which holds one entry per row like the other vectors.
			if (positions == null) {
				return 0;
			} else {
				return positions.size();
			}
		}

		@Override
		public Object getValueAt(int row, int col) {
			if (col == 0) {
				// Each column indexes its vector directly, so a row outside 0 to getRowCount()-1
				// throws ArrayIndexOutOfBoundsException.
				return selections.get(row);
			} else if (col == 1) {
				return texts.get(row);
			} else if (col == 2) {
				return links.get(row);
			}
			return null;
		}

		public void addPositions(Vector<TextPosition> pos) {
			// For each position, the link comes from LinkFinder.findLink and may be null.
			for (TextPosition textPos : pos) {
				String link = LinkFinder.findLink(textPos);
				// text matching the search field gets the link typed by the user
				if (ColorUtil.isEqual(textPos.getText().toLowerCase().trim(),
						getSearchField().getText().toLowerCase().trim())) {
					// Both sides are lowercased and trimmed before comparing. For example, a
					// position " Home " with a search of "home" matches, and the row takes the
					// trimmed replacement text as its link.
					link = getReplaceField().getText().trim();
				}

				// Positions whose link is still null are dropped; new rows start ticked.
				if (link != null) {
					selections.add(Boolean.valueOf(true));
					texts.add(textPos.getText());
					links.add(link);
					positions.add(textPos);
				}
			}
			// One data-changed event is fired after the whole batch rather than one per row.
			fireTableDataChanged();
		}

		/**
		 * Row indices here are model indices; the table sets no sorter, so view rows and model
		 * rows coincide.
		 */
		protected TextPosition getPosition(int row) {
			return positions.get(row);
		}

		@Override
		public void setValueAt(Object val, int row, int col) {
			if (col == 0) {
				// Removing and then inserting at the same index replaces the element in place, so
				// other rows keep their indices. The casts mean column 0 accepts only Boolean and
				// column 2 only String.
				selections.remove(row);
				selections.insertElementAt((Boolean) val, row);
				fireTableCellUpdated(row, col);
			} else if (col == 2) {
				links.remove(row);
				links.insertElementAt((String) val, row);
				fireTableCellUpdated(row, col);
			}
		}
	}
}
