/*
 * Lets the user copy a selection of form field widgets on one page into a grid of columns and
 * rows. showDialog measures the selection's bounding box in displayed page points, seeds
 * gridValues with that corner and 2-point spacing, sets up the spinners, and lays translucent
 * GridCell previews over the page view. stateChanged keeps gridValues and the previews in step as
 * spinners change, then calls updateSpinnerModels to recompute the allowed ranges; the listening
 * flag stops those rewrites from feeding back into stateChanged. On OK, actionPerformed moves the
 * originals, duplicates them into every other cell and records an undo edit; closeDialog removes
 * the previews. showDialog must run first, since it sets every field the other methods read.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.notes.DocumentFrame;
import com.solvalio.notes.undo.CompoundOutcomes;
import com.solvalio.notes.undo.MoveResizeOutcome;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.RandomChangeable;
import com.solvalio.pdf.annotations.components.AnnotationComponent;
import com.solvalio.pdf.annotations.widgets.FieldWidget;
import com.solvalio.pdf.forms.FormField2;
import com.solvalio.pdf.ui.ListLabelRenderer;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.ui.ScreenScale;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.util.Units;
import com.solvalio.pdfStudio.undo.UpdateFieldOutcome;
import com.solvalio.pdfStudio.util.AppLog;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.UsageStats;
import com.solvalio.viewer.undo.CompositeEdit;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The same instance handles the buttons, units combo and radios through action commands in
 * actionPerformed, and every spinner through stateChanged.
 */
public class GridArrangeDialog extends CopyrightPanelBase implements ActionListener, ChangeListener {
	private MultipleFieldsDialog dialog;
	private PdfDocumentReader document;
	/**
	 * The selected widgets; the first one's page index decides which page the grid is built on.
	 */
	private Vector<AnnotationComponent> selection = null;
	private DocumentFrame pdfEditor = null;
	private int pageIndex = 0;
	/**
	 * False while updateSpinnerModels rewrites the spinner models, so the value changes it makes
	 * there are ignored by stateChanged. It stays false until the first updateSpinnerModels call
	 * finishes.
	 */
	private boolean listening;
	/**
	 * Width and height of the selection's bounding box in displayed page points; each grid cell
	 * has this size.
	 */
	private double cellWidth = 0;
	private double cellHeight = 0;
	// x, y, horizontal spacing and vertical spacing, in points
	private double[] gridValues = new double[4];
	/**
	 * Starting corner of the bounding box. Subtracting it from gridValues[0] and gridValues[1]
	 * gives how far the user has moved the grid.
	 */
	private double originX = 0;
	private double originY = 0;
	/**
	 * The rotation is reduced modulo 360, so the checks below compare it with 90, 180 and 270.
	 */
	private AffineTransform pageTransform = null;
	private int pageRotation = 0;

	/**
	 * Indexed by column, then row, then one preview per selected field. Cell [0][0] lies over the
	 * original widgets.
	 */
	List<List<List<JComponent>>> gridCells;
	/**
	 * Command strings that actionPerformed uses to tell its event sources apart.
	 */
	private static final String changeUnitsCommand = "ChangeUnits"; //$NON-NLS-1$
	private static final String changeSizeParamCommand = "ChangeSizeParam"; //$NON-NLS-1$
	private static final String okCommand = "Ok"; //$NON-NLS-1$
	private static final String cancelCommand = "Cancel"; //$NON-NLS-1$
	private static final String escCommand = "ESC"; //$NON-NLS-1$

	/**
	 * Expects a non-empty selection, because element 0 gives the page. Page views are looked up
	 * with pageIndex + 1, while document pages use pageIndex.
	 */
	public void showDialog(Window owner, PdfDocumentReader document, Vector<AnnotationComponent> selection, DocumentFrame pdfEditor) {
		this.document = document;
		this.pdfEditor = pdfEditor;
		this.selection = selection;
		pageIndex = selection.get(0).getPageIndex();
		pageTransform = ((PageView) pdfEditor.getPageView(pageIndex + 1)).getPageTransform();
		pageRotation = ((PageView) pdfEditor.getPageView(pageIndex + 1)).getRotation() % 360;
		dialog = MultipleFieldsDialog.create(owner);
		// Escape and the window close button both go through closeDialog, so the preview
		// components are removed from the page however the dialog is dismissed.
		dialog.getRootPane().getActionMap().put(escCommand, new AbstractAction(escCommand) {
			@Override
			public void actionPerformed(ActionEvent e) {
				closeDialog();
			}
		});

		dialog.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), escCommand);

		dialog.addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent e) {
				closeDialog();
			}
		});

		// The minimum corner is seeded from the first field and lowered by the later ones. The
		// maximum edges start at 0 and only grow.
		double maxX = 0;
		double maxY = 0;
		for (int i = 0; i < selection.size(); i++) {
			Rectangle2D fieldBounds = selection.get(i).getWidget().getRectangle();
			try {
				// Annotation rectangles are mapped into the page's displayed orientation. If the
				// mapping fails, the trace is printed and the unconverted bounds
				// are used.
				AffineTransform convertToPageTrans = AffineTransform.getScaleInstance(1 / ((PageView) pdfEditor.getPageView(pageIndex + 1)).getScale(),
						1 / ((PageView) pdfEditor.getPageView(pageIndex + 1)).getScale());
				convertToPageTrans.concatenate(pageTransform);
				convertToPageTrans.concatenate(new AffineTransform(1, 0, 0, -1, 0, selection.get(i).getWidget().getAnnotation().getPageBox().getHeight()));
				// An identity transform would leave the bounds unchanged, so the mapping is
				// skipped.
				if (!convertToPageTrans.isIdentity()) {
					fieldBounds = convertToPageTrans.createTransformedShape(fieldBounds).getBounds2D();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			gridValues[0] = (i == 0) ? fieldBounds.getX() : Math.min(gridValues[0], fieldBounds.getX());
			gridValues[1] = (i == 0) ? fieldBounds.getY() : Math.min(gridValues[1], fieldBounds.getY());
			maxX = Math.max(maxX, fieldBounds.getMaxX());
			maxY = Math.max(maxY, fieldBounds.getMaxY());
		}

		// Example: fields spanning x 100..150 and 200..260 give originX 100 and cellWidth 160.
		cellWidth = maxX - gridValues[0];
		cellHeight = maxY - gridValues[1];
		originX = gridValues[0];
		originY = gridValues[1];

		// The spacing between cells starts at 2 points in both directions.
		gridValues[2] = 2;
		gridValues[3] = 2;

		dialog.getUnitsCombo().setModel(new DefaultComboBoxModel<>(Units.UNIT_NAMES));
		dialog.getUnitsCombo().setRenderer(new ListLabelRenderer(Units.UNIT_NAMES, Units.UNIT_LABELS));
		dialog.getUnitsCombo().setSelectedItem(pdfEditor.getStudio().getFormPreferences().getUnits());
		dialog.getUnitsCombo().setActionCommand(changeUnitsCommand);
		dialog.getUnitsCombo().addActionListener(this);
		(pdfEditor.getStudio().getFormPreferences().isDistanceMode() ? dialog.getDistanceRadio() : dialog.getOverallSizeRadio()).setSelected(true);

		// This also calls updateSpinnerModels, which sets listening to true before any change
		// listener is attached.
		updateUnitLabels();

		// For pages rotated 90 or 270 the media box width and height are swapped, so the limits
		// match what the user sees.
		double docWidth = (pageRotation % 180 == 0) ? document.getPage(pageIndex).getMediaBox().getWidth() : document.getPage(pageIndex).getMediaBox()
				.getHeight();
		double docHeight = (pageRotation % 180 == 0) ? document.getPage(pageIndex).getMediaBox().getHeight() : document.getPage(pageIndex).getMediaBox()
				.getWidth();

		// When a second column cannot fit, columns are locked at 1 and rows must be at least 2.
		// Example: x 100, cell 300, spacing 2 and page width 612 give 100 + 600 + 2 = 702 > 612.
		if (gridValues[0] + cellWidth * 2 + gridValues[2] > docWidth) {
			dialog.getColumnsSpinner().setValue(1);
			((SpinnerNumberModel) dialog.getColumnsSpinner().getModel()).setMaximum(1);
			((SpinnerNumberModel) dialog.getRowsSpinner().getModel()).setMinimum(2);
			dialog.getColumnsSpinner().setEnabled(false);
		}

		if (gridValues[1] + cellHeight * 2 + gridValues[3] > docHeight) {
			dialog.getRowsSpinner().setValue(1);
			((SpinnerNumberModel) dialog.getRowsSpinner().getModel()).setMaximum(1);
			((SpinnerNumberModel) dialog.getColumnsSpinner().getModel()).setMinimum(2);
			dialog.getRowsSpinner().setEnabled(false);
		}

		int columns = ColorUtil.toInt(dialog.getColumnsSpinner().getValue());
		int rows = ColorUtil.toInt(dialog.getRowsSpinner().getValue());

		// When both directions are locked, no grid is possible. The method warns and returns
		// before any preview is created, any listener is attached or the dialog is shown.
		if (columns == 1 && rows == 1) {
			MessageDialog.showWarning(pdfEditor, LabelBundle.PropertyStrings.getString("SelectionTooLarge")); //$NON-NLS-1$
			return;
		}

		// Preview cells; page points are converted to screen pixels at the current zoom
		gridCells = new ArrayList<List<List<JComponent>>>(columns);
		// Builds one preview per selected field for every column and row, using the spinner values
		// that were just limited.
		for (int col = 0; col < columns; col++) {
			gridCells.add(new ArrayList<List<JComponent>>(rows));
			for (int row = 0; row < rows; row++) {
				gridCells.get(col).add(new ArrayList<JComponent>(selection.size()));
				for (AnnotationComponent field : selection) {
					GridCell gridCell = new GridCell();
					// Each preview is placed at its field's screen position plus the cell offset,
					// converted from points to pixels with ScreenScale.FACTOR * zoom / 100.
					// Example: column 1 with cell width 160 and spacing 2 is shifted by 162
					// points.
					gridCell.setBounds((int) Math.round(field.getX() + ScreenScale.FACTOR * pdfEditor.getZoom() * (cellWidth + gridValues[2]) * col / 100),
							(int) Math.round(field.getY() + ScreenScale.FACTOR * pdfEditor.getZoom() * (cellHeight + gridValues[3]) * row / 100),
							field.getWidth(), field.getHeight());
					// Previews are added as children of the page view, so they scroll and paint
					// with the page.
					pdfEditor.getPageView(pageIndex + 1).add(gridCell);
					gridCells.get(col).get(row).add(gridCell);
				}
			}
		}

		// The listeners are attached only after all the initial model and value changes, so that
		// setup does not reach actionPerformed or stateChanged.
		dialog.getDistanceRadio().setActionCommand(changeSizeParamCommand);
		dialog.getDistanceRadio().addActionListener(this);
		dialog.getOverallSizeRadio().setActionCommand(changeSizeParamCommand);
		dialog.getOverallSizeRadio().addActionListener(this);
		dialog.getOkButton().setActionCommand(okCommand);
		dialog.getOkButton().addActionListener(this);
		dialog.getCancelButton().setActionCommand(cancelCommand);
		dialog.getCancelButton().addActionListener(this);

		dialog.getColumnsSpinner().addChangeListener(this);
		dialog.getRowsSpinner().addChangeListener(this);
		dialog.getHorizontalSpacingSpinner().addChangeListener(this);
		dialog.getVerticalSpacingSpinner().addChangeListener(this);
		dialog.getXSpinner().addChangeListener(this);
		dialog.getYSpinner().addChangeListener(this);

		// The dialog is packed and shown only after the previews are already on the page.
		dialog.setLocationRelativeTo(owner);
		dialog.pack();
		dialog.setVisible(true);
	}

	/**
	 * OK builds the edits and closes the dialog. Cancel only closes it. The units combo and the
	 * mode radios refresh labels and spinner ranges.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand() == okCommand) {
			// The chosen units and mode are saved only on OK; the next showDialog reads them back.
			pdfEditor.getStudio().getFormPreferences().setUnits(ColorUtil.asString(dialog.getUnitsCombo().getSelectedItem()));
			pdfEditor.getStudio().getFormPreferences().setDistanceMode(dialog.getDistanceRadio().isSelected());

			try {
				Vector<UpdateFieldOutcome> newFields = new Vector<UpdateFieldOutcome>();
				@SuppressWarnings("rawtypes")
				Vector outcomes = new Vector<>();
				@SuppressWarnings("rawtypes")
				Vector dupFields = new Vector<>();
				// The spinners describe the displayed page. On pages rotated 90 or 270, columns
				// and rows are swapped because widget rectangles are in unrotated page space.
				int columns = (pageRotation % 180 == 0) ? ColorUtil.toInt(dialog.getColumnsSpinner().getValue())
						: ColorUtil.toInt(dialog.getRowsSpinner().getValue());
				int rows = (pageRotation % 180 == 0) ? ColorUtil.toInt(dialog.getRowsSpinner().getValue()) : ColorUtil
						.toInt(dialog.getColumnsSpinner().getValue());

				// How far the user moved the grid origin, in displayed points.
				double originXOffset = gridValues[0] - originX;
				double originYOffset = gridValues[1] - originY;
				// Offsets are computed on the rotated page and mapped back to unrotated page coordinates
				double rightDirveFromBottomFactor = (pageRotation == 270 || pageRotation == 180) ? -1 : 1;
				double downDirveFromBottomFactor = (pageRotation == 90 || pageRotation == 180) ? -1 : 1;
				// Example: at rotation 90, moving the origin 10 points right on screen gives
				// originXOffsetDir = originYOffset and originYOffsetDir = -10.
				double originXOffsetDir = rightDirveFromBottomFactor * ((pageRotation % 180 == 0) ? originXOffset : originYOffset);
				double originYOffsetDir = downDirveFromBottomFactor * ((pageRotation % 180 == 0) ? originYOffset : originXOffset);
				// Distance from one cell to the next along unrotated x and y. At rotation 0 with a
				// 160 x 40 cell and spacing 2, these are 162 and 42.
				double horizontalOffset = rightDirveFromBottomFactor
						* ((pageRotation % 180 == 0) ? cellWidth + gridValues[2] : cellHeight + gridValues[3]);
				double verticalOffset = downDirveFromBottomFactor
						* ((pageRotation % 180 == 0) ? cellHeight + gridValues[3] : cellWidth + gridValues[2]);

				for (int col = 0; col < columns; col++) {
					for (int row = 0; row < rows; row++) {
						for (int i = 0; i < selection.size(); i++) {
							FieldWidget origWidget = selection.get(i).getWidget();
							// Cell (0,0) reuses the original widgets: they may be renamed, and are
							// moved by the origin offset.
							if (col == 0 && row == 0) {
								if (!dialog.getSameNamesCheckBox().isSelected()) {
									HashMap<String, Object> props = new HashMap<String, Object>();
									// The parent name is the full name plus the column index, and
									// the field name is the row index; at rotation 180 the two
									// indexes swap. The field name is set only when it differs
									// from the current one.
									props.put("ParentName", origWidget.getField().getFullName() + "." //$NON-NLS-1$ //$NON-NLS-2$
											+ (pageRotation == 180 ? row : col));
									if (!ColorUtil.isEqual(origWidget.getField().getName(), pageRotation == 180 ? col : row))
										props.put("FieldName", pageRotation == 180 ? col : row); //$NON-NLS-1$

									outcomes.add(new UpdateFieldOutcome(origWidget, pdfEditor, pageIndex, true, props));
								}
								// The move is given in screen pixels and uses the displayed
								// offsets rather than the rotated ones, because it shifts the
								// component on screen.
								outcomes.add(new MoveResizeOutcome(new Vector<RandomChangeable>(Arrays.asList(selection.get(i))), (int) Math
										.round(ScreenScale.FACTOR * pdfEditor.getZoom() * originXOffset / 100), (int) Math.round(ScreenScale.FACTOR * pdfEditor.getZoom()
										* originYOffset / 100), pdfEditor));
							} else {
								// The copy takes its page height from the original's page box
								// before its rectangle is set.
								FieldWidget dupWidget = (FieldWidget) origWidget.duplicate();
								dupWidget.getAnnotation().setPageHeight(origWidget.getAnnotation().getPageBox().getHeight());

								// With same names, the copy is registered as another widget of the
								// original's field rather than getting a field of its own.
								if (dialog.getSameNamesCheckBox().isSelected()) {
									dupWidget.setField(origWidget.getField());
									((FormField2) dupWidget.getField()).addWidget(dupWidget.getAnnotation());
								} else {
									HashMap<String, Object> props = new HashMap<String, Object>();
									props.put("ParentName", origWidget.getField().getFullName() + "." //$NON-NLS-1$ //$NON-NLS-2$
											+ (pageRotation == 180 ? row : col));
									props.put("FieldName", pageRotation == 180 ? col : row); //$NON-NLS-1$
									// Renames of copies are collected in newFields and run after
									// the undo edit is recorded, in the loop below.
									newFields.add(new UpdateFieldOutcome(dupWidget, pdfEditor, pageIndex, true, props));
								}

								// Example at rotation 0 for column 2, row 1 with steps 162 and 42:
								// x grows by 324 and y by 42, plus the origin offset. The y starts
								// from the original's rectangle.
								dupWidget.initCopy();
								dupWidget.setRectangle(dupWidget.getRectangle().getX() + originXOffsetDir + col * horizontalOffset,
										origWidget.getRectangle().getY() + originYOffsetDir + row * verticalOffset,
										dupWidget.getRectangle().getWidth(), dupWidget.getRectangle().getHeight());
								// The copies are gathered into one CompoundOutcomes so they are
								// added as a unit.
								dupFields.add(dupWidget);
							}
						}
					}
				}

				// The outcomes, including the originals' moves and renames, are handed to the undo
				// manager only when at least one copy was made.
				if (dupFields.size() > 0) {
					UsageStats.gridDuplicateCount++;
					outcomes.add(new CompoundOutcomes(dupFields, pdfEditor, pageIndex, false, false));
					pdfEditor.getUndoManager().addEdit(new CompositeEdit(outcomes));
					// When the target full name, such as "Text1.1.0" from parent "Text1.1",
					// already names a field, the rename is replaced by a link to that field, so
					// the copy joins it.
					for (UpdateFieldOutcome kv : newFields) {
						Map<String, Object> props = kv.getProperties();
						String name = props.get("ParentName") + "." + props.get("FieldName"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						if (pdfEditor.getDocument().getAcroForm().getFieldByName(name) != null) {
							props.remove("ParentName"); //$NON-NLS-1$
							props.remove("FieldName"); //$NON-NLS-1$
							props.put("Field", pdfEditor.getDocument().getAcroForm().getFieldByName(name)); //$NON-NLS-1$
						}
						kv.execute();
					}
					pdfEditor.getFieldsPanel().refresh();
				}
				
			} catch (PDFException ex) {
				// A PDFException is reported with the document's data source name. The dialog is
				// closed after either outcome.
				AppLog.report(ex, document.getDataSource().getName());
			}
			closeDialog();
		} else if (e.getActionCommand() == cancelCommand) {
			closeDialog();
		} else if (e.getActionCommand() == changeUnitsCommand) {
			updateUnitLabels();
		} else if (e.getActionCommand() == changeSizeParamCommand) {
			// In distance mode the spinners mean spacing between cells; in overall mode they mean
			// total grid width and height. Only the labels and ranges change here.
			dialog.getHorizontalSpacingLabel().setText(
					dialog.getDistanceRadio().isSelected() ? LabelBundle.PropertyStrings.getString("HorizontalSpacing") + ":" : LabelBundle.PropertyStrings.getString("GridWidth") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
			dialog.getVerticalSpacingLabel().setText(
					dialog.getDistanceRadio().isSelected() ? LabelBundle.PropertyStrings.getString("VerticalSpacing") + ":" : LabelBundle.PropertyStrings.getString("GridHeight") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
			updateSpinnerModels();
		}
	}

	/**
	 * Every unit label shows the same abbreviation. The spinner models are then rebuilt, because
	 * their values are stored in the selected unit.
	 */
	private void updateUnitLabels() {

		String unitName = Units.getAbbreviation(ColorUtil.asString(dialog.getUnitsCombo().getSelectedItem()));
		dialog.getXUnitLabel().setText(unitName);
		dialog.getYUnitLabel().setText(unitName);
		dialog.getHorizontalUnitLabel().setText(unitName);
		dialog.getVerticalUnitLabel().setText(unitName);
		updateSpinnerModels();
	}

	/**
	 * Example steps: inches move by an eighth, centimetres by a tenth, and other units by 1.
	 */
	private double getUnitStep(String unitName) {
		return ColorUtil.isEqual(unitName, "Inches") ? .125 : ColorUtil.isEqual(unitName, "Centimeters") ? .1 : 1; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * gridValues stays in points; this converts it into the selected unit for display. Example:
	 * with 72 points per inch, an x of 144 points shows as 2.
	 */
	private void updateSpinnerModels() {
		double scale = 1.0 / Units.getPointsPerUnit(ColorUtil.asString(dialog.getUnitsCombo().getSelectedItem()));
		double step = getUnitStep(ColorUtil.asString(dialog.getUnitsCombo().getSelectedItem()));
		// Every setValue below would otherwise fire stateChanged and read back a partly updated
		// model.
		listening = false;
		double docWidth = (pageRotation % 180 == 0) ? document.getPage(pageIndex).getMediaBox().getWidth() : document.getPage(pageIndex).getMediaBox()
				.getHeight();
		double docHeight = (pageRotation % 180 == 0) ? document.getPage(pageIndex).getMediaBox().getHeight() : document.getPage(pageIndex).getMediaBox()
				.getWidth();

		int columns = ColorUtil.toInt(dialog.getColumnsSpinner().getValue());
		int rows = ColorUtil.toInt(dialog.getRowsSpinner().getValue());

		// Example: 3 columns of 160 with spacing 2 give 480 + 4 = 484 points.
		double totalWidth = cellWidth * columns + gridValues[2] * (columns - 1);
		double totalHeight = cellHeight * rows + gridValues[3] * (rows - 1);

		SpinnerNumberModel xModel = (SpinnerNumberModel) dialog.getXSpinner().getModel();
		// The x maximum keeps the whole grid on the page; for a width of 612 and a total of 484 it
		// is 128 points.
		xModel.setMaximum((docWidth - totalWidth) * scale);
		xModel.setStepSize(step);
		xModel.setValue(Math.max(0, gridValues[0] * scale));
		SpinnerNumberModel yModel = (SpinnerNumberModel) dialog.getYSpinner().getModel();
		yModel.setMaximum((docHeight - totalHeight) * scale);
		yModel.setStepSize(step);
		yModel.setValue(Math.max(0, gridValues[1] * scale));

		SpinnerNumberModel hModel = (SpinnerNumberModel) dialog.getHorizontalSpacingSpinner().getModel();
		// With a single column, spacing has no effect in distance mode, so the spinner is disabled
		// and shows 0.
		if (dialog.getDistanceRadio().isSelected() && columns == 1) {
			dialog.getHorizontalSpacingSpinner().setEnabled(false);
			hModel.setValue(0.0);
		} else {
			dialog.getHorizontalSpacingSpinner().setEnabled(true);
			// Overall mode's minimum equals zero spacing. Distance mode's maximum shares the
			// leftover width among the gaps; for example (612 - 100 - 480) / 2 = 16 points.
			hModel.setMinimum(dialog.getDistanceRadio().isSelected() ? 0 : columns * cellWidth * scale);
			hModel.setMaximum((dialog.getDistanceRadio().isSelected() ? (docWidth - gridValues[0] - columns * cellWidth) / (columns - 1)
					: (docWidth - gridValues[0])) * scale);
			hModel.setStepSize(step);
			hModel.setValue(Math.max(0, (dialog.getDistanceRadio().isSelected() ? gridValues[2] : (totalWidth)) * scale));
		}

		SpinnerNumberModel vModel = (SpinnerNumberModel) dialog.getVerticalSpacingSpinner().getModel();
		// Same rules as the horizontal spinner, applied to rows and heights.
		if (dialog.getDistanceRadio().isSelected() && rows == 1) {
			dialog.getVerticalSpacingSpinner().setEnabled(false);
			vModel.setValue(0.0);
		} else {
			dialog.getVerticalSpacingSpinner().setEnabled(true);
			vModel.setMinimum(dialog.getDistanceRadio().isSelected() ? 0 : rows * cellHeight * scale);
			vModel.setMaximum((dialog.getDistanceRadio().isSelected() ? (docHeight - gridValues[1] - rows * cellHeight) / (rows - 1)
					: (docHeight - gridValues[1])) * scale);
			vModel.setStepSize(step);
			vModel.setValue(Math.max(0, (dialog.getDistanceRadio().isSelected() ? gridValues[3] : (totalHeight)) * scale));
		}

		((SpinnerNumberModel) dialog.getColumnsSpinner().getModel()).setMaximum((int) ((docWidth - gridValues[0] + gridValues[2])
				/ (cellWidth + gridValues[2])));
		((SpinnerNumberModel) dialog.getRowsSpinner().getModel()).setMaximum((int) ((docHeight - gridValues[1] + gridValues[3])
				/ (cellHeight + gridValues[3])));
		((SpinnerNumberModel) dialog.getColumnsSpinner().getModel()).setMinimum(rows == 1 ? 2 : 1);
		((SpinnerNumberModel) dialog.getRowsSpinner().getModel()).setMinimum(columns == 1 ? 2 : 1);
		// The limits just set allow only as many columns and rows as fit from the current origin.
		// For example, (612 - 100 + 2) / 162 gives 3. A minimum of 2 on one axis whenever the
		// other is 1 rules out a 1 x 1 grid. Listening resumes only after every model is
		// consistent.
		listening = true;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// Skips changes made by updateSpinnerModels and events from anything other than a spinner.
		if (!listening || !(e.getSource() instanceof JSpinner)) {
			return;
		}

		// Here the factor converts spinner units back to points, the inverse of the one in
		// updateSpinnerModels.
		double scale = Units.getPointsPerUnit(ColorUtil.asString(dialog.getUnitsCombo().getSelectedItem()));
		double actualValue;
		if (e.getSource() == dialog.getXSpinner()) {
			actualValue = gridValues[0];
			gridValues[0] = ColorUtil.toDouble(dialog.getXSpinner().getValue()) * scale;
			double shift = gridValues[0] - actualValue;

			// Every preview moves by the same amount, converted from points to pixels at the
			// current zoom.
			if (shift != 0) {
				for (List<List<JComponent>> components : gridCells) {
					for (List<JComponent> componentsList : components) {
						for (JComponent component : componentsList) {
							component.setLocation((int) Math.round(component.getLocation().x
									+ ScreenScale.FACTOR * pdfEditor.getZoom() * shift / 100), component.getLocation().y);
						}
					}
				}
			}
		} else if (e.getSource() == dialog.getYSpinner()) {
			actualValue = gridValues[1];
			gridValues[1] = ColorUtil.toDouble(dialog.getYSpinner().getValue()) * scale;
			double shift = gridValues[1] - actualValue;
			if (shift != 0) {
				for (List<List<JComponent>> components : gridCells) {
					for (List<JComponent> componentsList : components) {
						for (JComponent component : componentsList) {
							component.setLocation(component.getLocation().x, (int) Math.round(component.getLocation().y
									+ ScreenScale.FACTOR * pdfEditor.getZoom() * shift / 100));
						}
					}
				}
			}
		} else if (e.getSource() == dialog.getHorizontalSpacingSpinner()) {
			actualValue = gridValues[2];
			gridValues[2] = ColorUtil.toDouble(dialog.getHorizontalSpacingSpinner().getValue()) * scale;
			// Example: an overall width of 500 points with 3 columns of 160 gives a spacing of
			// (500 - 480) / 2 = 10. With one column the spacing falls back to 2.
			if (dialog.getOverallSizeRadio().isSelected()) {
				// The spinner holds the overall grid width; derive the spacing from it
				int columns = ColorUtil.toInt(dialog.getColumnsSpinner().getValue());
				gridValues[2] = columns == 1 ? 2 : (gridValues[2] - cellWidth * columns) / (columns - 1);
			}
			double shift = gridValues[2] - actualValue;
			// Column i moves by shift times i, so column 0 stays where it is and the others spread
			// or close up.
			if (shift != 0) {
				for (int i = 0; i < gridCells.size(); i++) {
					for (List<JComponent> componentsList : gridCells.get(i)) {
						for (JComponent component : componentsList) {
							component.setLocation((int) Math.round(component.getLocation().x
									+ ScreenScale.FACTOR * pdfEditor.getZoom() * shift * i / 100), component.getLocation().y);
						}
					}
				}
			}
		} else if (e.getSource() == dialog.getVerticalSpacingSpinner()) {
			actualValue = gridValues[3];
			gridValues[3] = ColorUtil.toDouble(dialog.getVerticalSpacingSpinner().getValue()) * scale;
			if (dialog.getOverallSizeRadio().isSelected()) {
				// The spinner holds the overall grid height; derive the spacing from it
				int rows = ColorUtil.toInt(dialog.getRowsSpinner().getValue());
				gridValues[3] = rows == 1 ? 2 : (gridValues[3] - cellHeight * rows) / (rows - 1);
			}
			double shift = gridValues[3] - actualValue;
			// Row i moves by shift times i, the vertical match of the column case.
			if (shift != 0) {
				for (List<List<JComponent>> components : gridCells) {
					for (int i = 0; i < components.size(); i++) {
						for (JComponent component : components.get(i)) {
							component.setLocation(component.getLocation().x, (int) Math.round(component.getLocation().y
									+ ScreenScale.FACTOR * pdfEditor.getZoom() * shift * i / 100));
						}
					}
				}
			}
		} else if (e.getSource() == dialog.getColumnsSpinner()) {
			int columns = ColorUtil.toInt(dialog.getColumnsSpinner().getValue());

			// New columns are placed from the current origin offset and spacing, and painted at
			// once so they show while the spinner is held.
			if (columns > gridCells.size()) {
				int rows = ColorUtil.toInt(dialog.getRowsSpinner().getValue());

				for (int col = gridCells.size(); col < columns; col++) {
					gridCells.add(new ArrayList<List<JComponent>>(rows));
					for (int row = 0; row < rows; row++) {
						gridCells.get(col).add(new ArrayList<JComponent>(selection.size()));
						for (AnnotationComponent field : selection) {
							GridCell gridCell = new GridCell();
							gridCell.setBounds((int) Math.round(field.getX() + ScreenScale.FACTOR * pdfEditor.getZoom()
									* (gridValues[0] - originX + (cellWidth + gridValues[2]) * col) / 100), (int) Math.round(field.getY()
									+ ScreenScale.FACTOR * pdfEditor.getZoom() * (gridValues[1] - originY + (cellHeight + gridValues[3]) * row) / 100),
									field.getWidth(), field.getHeight());
							pdfEditor.getPageView(pageIndex + 1).add(gridCell);
							pdfEditor.getPageView(pageIndex + 1).paintImmediately(gridCell.getBounds());
							gridCells.get(col).get(row).add(gridCell);
						}
					}
				}
			} else {
				// Columns are removed from the end, and their screen area is repainted to clear
				// them.
				for (int col = gridCells.size() - 1; col >= columns; col--) {
					for (List<JComponent> componentsList : gridCells.remove(col)) {
						for (JComponent component : componentsList) {
							pdfEditor.getPageView(pageIndex + 1).remove(component);
							pdfEditor.getPageView(pageIndex + 1).paintImmediately(component.getBounds());
						}
					}
				}
			}
		} else if (e.getSource() == dialog.getRowsSpinner()) {
			int rows = ColorUtil.toInt(dialog.getRowsSpinner().getValue());

			// Every column holds the same number of rows, so column 0's size stands for all of
			// them.
			if (rows > gridCells.get(0).size()) {
				for (int col = 0; col < gridCells.size(); col++) {
					List<List<JComponent>> componentsLists = gridCells.get(col);
					int size = componentsLists.size();
					for (int row = size; row < rows; row++) {
						componentsLists.add(new ArrayList<JComponent>(selection.size()));
						for (AnnotationComponent field : selection) {
							GridCell gridCell = new GridCell();
							gridCell.setBounds((int) Math.round(field.getX() + ScreenScale.FACTOR * pdfEditor.getZoom()
									* (gridValues[0] - originX + (cellWidth + gridValues[2]) * col) / 100), (int) Math.round(field.getY()
									+ ScreenScale.FACTOR * pdfEditor.getZoom() * (gridValues[1] - originY + (cellHeight + gridValues[3]) * row) / 100),
									field.getWidth(), field.getHeight());
							pdfEditor.getPageView(pageIndex + 1).add(gridCell);
							pdfEditor.getPageView(pageIndex + 1).paintImmediately(gridCell.getBounds());
							componentsLists.get(row).add(gridCell);
						}
					}
				}
			} else {
				for (List<List<JComponent>> components : gridCells) {
					for (int row = components.size() - 1; row >= rows; row--) {
						for (JComponent component : components.remove(row)) {
							pdfEditor.getPageView(pageIndex + 1).remove(component);
							pdfEditor.getPageView(pageIndex + 1).paintImmediately(component.getBounds());
						}
					}
				}
			}
		}

		// Runs after every handled change, because the x, y and spacing ranges depend on the
		// counts and spacings that may have changed.
		updateSpinnerModels();
	}

	/**
	 * A preview of one cell: a translucent fill with a 1-pixel outline drawn inside its bounds.
	 */
	private class GridCell extends JComponent {

		@Override
		public void paint(Graphics g) {
			g.setColor(new Color(205, 213, 255, 160));
			g.fillRect(0, 0, getWidth(), getHeight());

			((Graphics2D) g).setStroke(new BasicStroke(1));
			g.setColor(new Color(116, 165, 215));
			g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		}
	}

	/**
	 * Each preview is removed and its area repainted so no outline is left on the page. The dialog
	 * reference is dropped, so showDialog must run again before this instance is reused.
	 */
	private void closeDialog() {
		for (List<List<JComponent>> components : gridCells) {
			for (List<JComponent> componentsList : components) {
				for (JComponent component : componentsList) {
					pdfEditor.getPageView(pageIndex + 1).remove(component);
					pdfEditor.getPageView(pageIndex + 1).paintImmediately(component.getBounds());
				}
			}
		}
		document = null;
		dialog.dispose();
		dialog = null;
	}
}
