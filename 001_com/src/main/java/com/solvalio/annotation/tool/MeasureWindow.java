/*
 * Builds a non-resizable dialog whose content stacks four panels in one MigLayout column (the
 * scale rows, the scale text, the measurement details and three option check boxes) below a header
 * that holds the expand button. Each control is made on the first call of its public getter and
 * then kept in a field, so the layout and any caller get the same instance whatever the order of
 * calls. A static point records where the window sits while it is on screen and puts it back there
 * each time it is shown. Closing only hides the dialog, so its controls and their contents survive
 * until it is shown again.
 */
package com.solvalio.annotation.tool;

import com.solvalio.mb.icons.NavigationArrowIcon;
import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.Localizer;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.text.NumberFormat;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * The window of the measure dialog: the scale (a length on the page and the length it stands for,
 * for X and, when calibrated apart, for Y), the precision, the scale text, and the results of the
 * measurement under a details part that the expand button shows and hides. The window opens where
 * it was last closed.
 */
public class MeasureWindow extends JDialog {

	/**
	 * Where the window was last; shared by every measure window.
	 */
	public static Point savedLocation = new Point(100, 100);

	/**
	 * Every control field stays null until its getter first runs; only the getters assign these
	 * fields, and after that each getter returns the stored instance.
	 */
	private JPanel headerPanel;
	private JPanel detailsPanel;
	private JPanel extraPanel;
	private JPanel resultPanel;
	private JButton expandButton;
	private JFormattedTextField fromValueField, toValueField, fromValueYField, toValueYField;
	private JComboBox fromUnitCombo, toUnitCombo, fromUnitYCombo, toUnitYCombo, precisionCombo, areaUnitCombo;
	private JCheckBox preciseCheck, rulerCheck, linkCheck, calibrateCheck;
	private JButton calibrateXButton, calibrateYButton;
	private JLabel yCaption, perimeterCaption, areaCaption;
	private JLabel distanceLabel, angleLabel, horizontalLabel, verticalLabel, perimeterLabel, areaLabel;
	private JTextField primaryResultField, secondaryResultField;
	private JSeparator resultSeparator;

	/**
	 * Private, so instances come only from create, which works out the owner window.
	 */
	private MeasureWindow(Window owner) {
		super(owner);
		// Hiding instead of disposing keeps the dialog and all its controls, so showing it again
		// needs no rebuild.
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		setResizable(false);

		JPanel content = new JPanel(new BorderLayout());
		content.add(getHeaderComponent(), BorderLayout.NORTH);

		// One growing, filling column with no insets stretches every panel to the dialog's width,
		// and wrap 1 puts each on its own row in the order added: scale rows, scale text, details,
		// options.
		JPanel center = new JPanel(new MigLayout("ins 0, wrap 1, fillx", "[grow,fill]")); //$NON-NLS-1$ //$NON-NLS-2$
		center.add(createScalePanel());
		center.add(resultPanel());
		center.add(detailsPanel());
		center.add(extraPanel());
		content.add(center, BorderLayout.CENTER);
		setContentPane(content);

		// The saved point is static, so a spot stored by one measure window is where the next one
		// opens.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentMoved(ComponentEvent e) {
				// Only moves made while on screen are stored, so a move of the hidden window does
				// not overwrite the remembered spot; the restore on show fires a move that writes
				// back the same values.
				if (isShowing()) {
					savedLocation.x = getX();
					savedLocation.y = getY();
				}
			}

			@Override
			public void componentShown(ComponentEvent e) {
				// Each show moves the window to the stored spot, which stays at 100, 100 until
				// some measure window is moved on screen.
				setLocation(savedLocation);
			}
		});
		// Sizes the dialog to the panels as built, with the Y row controls and the second scale
		// line already hidden.
		pack();
	}

	/**
	 * Makes the measure window of a viewer's window.
	 */
	public static MeasureWindow create(java.awt.Component host) {
		// A null host, or a host not inside any window, gives a dialog with no owner.
		return new MeasureWindow(host != null ? SwingUtilities.getWindowAncestor(host) : null);
	}

	/**
	 * The top of the window, with the expand button at its right.
	 */
	public JPanel getHeaderComponent() {
		// Built once; the constructor's call creates it, and the anchor getter hands back this
		// same panel.
		if (headerPanel == null) {
			// The first column grows and the second does not, so the label takes the spare width
			// and the expand button sits at the right edge.
			headerPanel = new JPanel(new MigLayout("ins 4", "[grow][]")); //$NON-NLS-1$ //$NON-NLS-2$
			headerPanel.add(new JLabel(Localizer.AnnotationStrings.getString("Scale") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			headerPanel.add(expandButton());
		}
		return headerPanel;
	}

	/**
	 * The component the minimize button is lined up with: the header at the top of the window.
	 */
	public JPanel getAnchorComponent() {
		return getHeaderComponent();
	}

	/**
	 * The panel that holds the whole window content.
	 */
	public JPanel getContentPanel() {
		// The cast holds because the constructor installs a JPanel as the content pane; replacing
		// it with another component type would make this throw a ClassCastException.
		return (JPanel) getContentPane();
	}

	private JPanel createScalePanel() {
		// Seven columns: axis caption, from value (grows), from unit, equals sign, to value
		// (grows), to unit, calibrate button; hidemode 3 gives hidden controls no space at all.
		JPanel panel = new JPanel(new MigLayout("ins 4, hidemode 3", "[][grow,fill][][][grow,fill][][]")); //$NON-NLS-1$ //$NON-NLS-2$
		panel.add(new JLabel("X")); //$NON-NLS-1$
		panel.add(fromValueField());
		panel.add(fromUnitCombo());
		panel.add(new JLabel("=")); //$NON-NLS-1$
		panel.add(toValueField());
		panel.add(toUnitCombo());
		// wrap closes the X row after its seventh cell, so the Y row starts again in the caption
		// column.
		panel.add(calibrateXButton(), "wrap"); //$NON-NLS-1$
		panel.add(yCaption());
		panel.add(fromValueYField());
		panel.add(fromUnitYCombo());
		panel.add(new JLabel("=")); //$NON-NLS-1$
		panel.add(toValueYField());
		panel.add(toUnitYCombo());
		panel.add(calibrateYButton(), "wrap"); //$NON-NLS-1$
		// span takes every column of this row and wrap closes it, so the check box sits alone on
		// its line.
		panel.add(calibrateCheck(), "span, wrap"); //$NON-NLS-1$
		// The last row shares the seven columns out: the precision caption takes columns one and
		// two, the precision combo three and four, and the area unit combo the remaining three.
		panel.add(new JLabel(Localizer.AnnotationStrings.getString("Precision") + ":"), "span 2"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		panel.add(precisionCombo(), "span 2"); //$NON-NLS-1$
		panel.add(areaUnitCombo(), "span"); //$NON-NLS-1$

		// The Y row shows only while calibrating the axes apart.
		yCaption().setVisible(false);
		fromValueYField().setVisible(false);
		fromUnitYCombo().setVisible(false);
		toValueYField().setVisible(false);
		toUnitYCombo().setVisible(false);
		calibrateYButton().setVisible(false);
		return panel;
	}

	public JButton expandButton() {
		if (expandButton == null) {
			expandButton = new JButton(new NavigationArrowIcon(CursorIcons.scaleByDpi(16), NavigationArrowIcon.DOWN));
			expandButton.setToolTipText(Localizer.AnnotationStrings.getString("Collapse")); //$NON-NLS-1$
			// Not focusable, with no border and no filled background, so it paints as the bare
			// arrow icon and clicking it leaves keyboard focus where it was.
			expandButton.setFocusable(false);
			expandButton.setBorderPainted(false);
			expandButton.setContentAreaFilled(false);
		}
		return expandButton;
	}

	/**
	 * A caption and value grid: each value label closes its row with wrap, giving six rows in this
	 * order: distance, angle, horizontal, vertical, perimeter, area.
	 */
	public JPanel detailsPanel() {
		if (detailsPanel == null) {
			detailsPanel = new JPanel(new MigLayout("ins 4, hidemode 3", "[][grow,fill]")); //$NON-NLS-1$ //$NON-NLS-2$
			detailsPanel.add(new JLabel(Localizer.AnnotationStrings.getString("Distance") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			detailsPanel.add(distanceLabel(), "wrap"); //$NON-NLS-1$
			detailsPanel.add(new JLabel(Localizer.AnnotationStrings.getString("Angle") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			detailsPanel.add(angleLabel(), "wrap"); //$NON-NLS-1$
			detailsPanel.add(new JLabel(Messages.getString("Horizontally") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			detailsPanel.add(horizontalLabel(), "wrap"); //$NON-NLS-1$
			detailsPanel.add(new JLabel(Messages.getString("Vertically") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			detailsPanel.add(verticalLabel(), "wrap"); //$NON-NLS-1$
			// Unlike the other four captions, the perimeter and area captions come from public
			// getters, so code outside the class can reach them.
			detailsPanel.add(perimeterCaption());
			detailsPanel.add(perimeterLabel(), "wrap"); //$NON-NLS-1$
			detailsPanel.add(areaCaption());
			detailsPanel.add(areaLabel(), "wrap"); //$NON-NLS-1$
		}
		return detailsPanel;
	}

	public JPanel extraPanel() {
		if (extraPanel == null) {
			// wrap 1 puts each of the three check boxes on its own row.
			extraPanel = new JPanel(new MigLayout("ins 4, wrap 1, hidemode 3")); //$NON-NLS-1$
			extraPanel.add(preciseCheck());
			extraPanel.add(rulerCheck());
			extraPanel.add(linkCheck());
		}
		return extraPanel;
	}

	/**
	 * The scale text: the X line, a separator and the Y line, in a grid of a caption column and a
	 * text column.
	 */
	public JPanel resultPanel() {
		if (resultPanel == null) {
			// wrap 2 makes each row two cells wide, matching the caption column and the growing
			// text column.
			resultPanel = new JPanel(new MigLayout("ins 4, wrap 2, hidemode 3", "[][grow,fill]")); //$NON-NLS-1$ //$NON-NLS-2$
			resultPanel.add(new JLabel(Localizer.AnnotationStrings.getString("Scale") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			resultPanel.add(primaryResultField(), "growx"); //$NON-NLS-1$
			// The separator spans both columns, so it gets a row of its own between the two lines
			// of scale text.
			resultPanel.add(resultSeparator(), "span 2, alignx right"); //$NON-NLS-1$
			// skip leaves the caption cell empty, so the second line sits under the first in the
			// text column; it starts hidden and, with hidemode 3, takes no space.
			resultPanel.add(secondaryResultField(), "skip, growx"); //$NON-NLS-1$
			secondaryResultField().setVisible(false);
		}
		return resultPanel;
	}

	public JSeparator resultSeparator() {
		if (resultSeparator == null) {
			resultSeparator = new JSeparator();
		}
		return resultSeparator;
	}

	public JTextField primaryResultField() {
		if (primaryResultField == null) {
			primaryResultField = createResultField();
		}
		return primaryResultField;
	}

	public JTextField secondaryResultField() {
		if (secondaryResultField == null) {
			secondaryResultField = createResultField();
		}
		return secondaryResultField;
	}

	/**
	 * Read-only, borderless and not opaque, the field looks like a label over the panel
	 * background, while its text can still be selected; 20 columns sets its preferred width.
	 */
	private static JTextField createResultField() {
		JTextField field = new JTextField(20);
		field.setEditable(false);
		field.setBorder(null);
		field.setOpaque(false);
		return field;
	}

	public JFormattedTextField fromValueField() {
		if (fromValueField == null) {
			fromValueField = createValueField();
		}
		return fromValueField;
	}

	public JFormattedTextField toValueField() {
		if (toValueField == null) {
			toValueField = createValueField();
		}
		return toValueField;
	}

	public JFormattedTextField fromValueYField() {
		if (fromValueYField == null) {
			fromValueYField = createValueField();
		}
		return fromValueYField;
	}

	public JFormattedTextField toValueYField() {
		if (toValueYField == null) {
			toValueYField = createValueField();
		}
		return toValueYField;
	}

	/**
	 * The format follows the default locale for decimal and grouping signs and shows at most four
	 * fraction digits, so 1.23456 displays as 1.2346.
	 */
	private static JFormattedTextField createValueField() {
		NumberFormat format = NumberFormat.getInstance();
		format.setMaximumFractionDigits(4);
		JFormattedTextField field = new JFormattedTextField(format);
		// Five columns sets the preferred width only; it does not limit what can be typed.
		field.setColumns(5);
		return field;
	}

	/**
	 * Like the other five combo boxes here, this one is created empty; this class adds no items
	 * and no listeners to it.
	 */
	public JComboBox fromUnitCombo() {
		if (fromUnitCombo == null) {
			fromUnitCombo = new JComboBox();
		}
		return fromUnitCombo;
	}

	public JComboBox toUnitCombo() {
		if (toUnitCombo == null) {
			toUnitCombo = new JComboBox();
		}
		return toUnitCombo;
	}

	public JComboBox fromUnitYCombo() {
		if (fromUnitYCombo == null) {
			fromUnitYCombo = new JComboBox();
		}
		return fromUnitYCombo;
	}

	public JComboBox toUnitYCombo() {
		if (toUnitYCombo == null) {
			toUnitYCombo = new JComboBox();
		}
		return toUnitYCombo;
	}

	public JComboBox precisionCombo() {
		if (precisionCombo == null) {
			precisionCombo = new JComboBox();
		}
		return precisionCombo;
	}

	public JComboBox areaUnitCombo() {
		if (areaUnitCombo == null) {
			areaUnitCombo = new JComboBox();
		}
		return areaUnitCombo;
	}

	/**
	 * The check boxes start unselected and take their labels from the annotation strings; no
	 * listeners are attached here.
	 */
	public JCheckBox preciseCheck() {
		if (preciseCheck == null) {
			preciseCheck = new JCheckBox(Localizer.AnnotationStrings.getString("PreciseMeasure")); //$NON-NLS-1$
		}
		return preciseCheck;
	}

	public JCheckBox rulerCheck() {
		if (rulerCheck == null) {
			rulerCheck = new JCheckBox(Localizer.AnnotationStrings.getString("ShowRuler")); //$NON-NLS-1$
		}
		return rulerCheck;
	}

	public JCheckBox linkCheck() {
		if (linkCheck == null) {
			linkCheck = new JCheckBox(Localizer.AnnotationStrings.getString("LinkScale")); //$NON-NLS-1$
		}
		return linkCheck;
	}

	public JCheckBox calibrateCheck() {
		if (calibrateCheck == null) {
			// The label is the localized Calibrate text followed by X / Y.
			calibrateCheck = new JCheckBox(Messages.getString("Calibrate") + " X / Y"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return calibrateCheck;
	}

	public JButton calibrateXButton() {
		if (calibrateXButton == null) {
			calibrateXButton = new JButton(Messages.getString("Calibrate")); //$NON-NLS-1$
		}
		return calibrateXButton;
	}

	public JButton calibrateYButton() {
		if (calibrateYButton == null) {
			// The label adds ": Y" to the Calibrate text, which sets it apart from the X button,
			// whose label is the text alone.
			calibrateYButton = new JButton(Messages.getString("Calibrate") + ": Y"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return calibrateYButton;
	}

	public JLabel yCaption() {
		if (yCaption == null) {
			// Held in a field so the scale panel can hide it along with the other Y row controls.
			yCaption = new JLabel("Y"); //$NON-NLS-1$
		}
		return yCaption;
	}

	public JLabel perimeterCaption() {
		if (perimeterCaption == null) {
			perimeterCaption = new JLabel(Localizer.AnnotationStrings.getString("Perimeter") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return perimeterCaption;
	}

	public JLabel areaCaption() {
		if (areaCaption == null) {
			areaCaption = new JLabel(Localizer.AnnotationStrings.getString("Area") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return areaCaption;
	}

	/**
	 * The value labels start with no text; nothing in this class sets them.
	 */
	public JLabel distanceLabel() {
		if (distanceLabel == null) {
			distanceLabel = new JLabel();
		}
		return distanceLabel;
	}

	public JLabel angleLabel() {
		if (angleLabel == null) {
			angleLabel = new JLabel();
		}
		return angleLabel;
	}

	public JLabel horizontalLabel() {
		if (horizontalLabel == null) {
			horizontalLabel = new JLabel();
		}
		return horizontalLabel;
	}

	public JLabel verticalLabel() {
		if (verticalLabel == null) {
			verticalLabel = new JLabel();
		}
		return verticalLabel;
	}

	public JLabel perimeterLabel() {
		if (perimeterLabel == null) {
			perimeterLabel = new JLabel();
		}
		return perimeterLabel;
	}

	public JLabel areaLabel() {
		if (areaLabel == null) {
			areaLabel = new JLabel();
		}
		return areaLabel;
	}
}
