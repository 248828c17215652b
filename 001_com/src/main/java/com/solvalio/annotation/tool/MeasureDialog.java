/*
 * Drives the measurement panel of a notes viewer: it fills the unit, precision and area-unit
 * lists, loads the scale stored in MeasureSettings, and keeps those settings, the two result text
 * fields and the precision list in step as the user edits. A measure tool calls show, then sends
 * its results through setAngle, updateAreaResults, setPerimeterText and setAreaText, and calls
 * writeMeasurement to copy the scale into an annotation's measurement content. A scale reads "from
 * value × from unit = to value × to unit" and is converted through points by unitToPoints, with a
 * second Y-axis scale while the calibrate box is checked. The calibrate buttons start a
 * CalibrationTool, which reports back through setCalibrationValues. The embedded flag, the
 * remembered precision indices, the precision models and the number formats are static, so every
 * instance shares them.
 */
package com.solvalio.annotation.tool;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.StudioDocument;
import com.solvalio.mb.icons.NavigationArrowIcon;
import com.solvalio.mb.icons.SizableIcon;
import com.solvalio.notes.DocumentFrame;
import com.solvalio.notes.NotesViewer;
import com.solvalio.notes.components.LineComponent;
import com.solvalio.notes.resources.Messages;
import com.solvalio.notes.settings.AreaUnitSettings;
import com.solvalio.notes.settings.MeasureSettings;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.ComponentUtils;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.DialogDock;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MeasurementValue;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.util.Units;
import com.solvalio.pdfStudio.prefs.AppPreferences;
import com.solvalio.pdf.xfa.annotation.MeasureAnnotation;
import com.solvalio.pdf.annotation.LineAnnotation;
import com.solvalio.pdf.xfa.text.MeasurementContent;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.text.View;

/**
 * Listens to its own window's controls. The unit combos and check boxes report through
 * actionPerformed, the value fields through focusLost, and the link and calibrate boxes through
 * itemStateChanged.
 */
public class MeasureDialog implements ActionListener, FocusListener, ItemListener {
	
	/**
	 * Default-locale format with at most two fraction digits, used for the visible results such as
	 * lengths, areas and the angle.
	 */
	private static NumberFormat decimalFormat = NumberFormat.getInstance();
	static {
		decimalFormat.setMaximumFractionDigits(2);
	}

	/**
	 * Four-digit format used only for the scale text that saveSettings writes into the result
	 * fields.
	 */
	private static NumberFormat preciseFormat = NumberFormat.getInstance();
	static {
		preciseFormat.setMaximumFractionDigits(4);
	}
	
	//Measurement Types
	public static final String DISTANCE = "Distance"; //$NON-NLS-1$
	public static final String PERIMETER = "Perimeter"; //$NON-NLS-1$
	public static final String AREA = "Area"; //$NON-NLS-1$
	public static final String TAPE_MEASURE = "TapeMeasure"; //$NON-NLS-1$

	/**
	 * Current measurement type, one of the four constants above. setMeasureType compares against
	 * it so the window is re-titled and repacked only when the type changes.
	 */
	private String measureType;
	private MeasureWindow dialog;
	private NotesViewer host;
	private PageView view;
	/**
	 * Tool that owns the annotation being measured. Set by show and cleared by windowClosing or
	 * releaseMeasureTool, so handlers that use it expect show to have run first.
	 */
	private MeasureTool measureTool;
	
	/**
	 * Angle in degrees from the last setAngle call, between 0 and 180. updateAreaResults splits a
	 * length into horizontal and vertical parts with it.
	 */
	private double angle;
	/**
	 * Remembered selections of the two precision models. They are static, so a choice made in one
	 * dialog carries over to the next. The defaults 3 and 2 pick "1/8" and "0.01".
	 */
	private static int fractionIndex = 3;
	private static int decimalIndex = 2;
	private static final DefaultComboBoxModel fractionModel = new DefaultComboBoxModel(new String[] {"1", "1/2", "1/4", "1/8", "1/16" , "1/32"}); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	private static final DefaultComboBoxModel decimalModel = new DefaultComboBoxModel(new String[] {"1", "0.1", "0.01", "0.001", "0.0001"});// do not change, numbers are locale independent //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	private DialogDock.Action toggleButton;
	/**
	 * True once setEmbedded is called, until the toggle button's action clears it. While true,
	 * show and setDialogVisible go through the dialog helper instead of the window itself.
	 */
	private static boolean embedded = false;
	private static final SizableIcon expandIcon = new NavigationArrowIcon(CursorIcons.scaleByDpi(16), NavigationArrowIcon.UP);
	private static final SizableIcon collapseIcon = new NavigationArrowIcon(CursorIcons.scaleByDpi(16), NavigationArrowIcon.DOWN);
	
	/**
	 * The order matters. setupDialog loads the stored scale, the second updatePrecisionModel
	 * re-applies the model for the loaded to unit, and saveSettings fills the result fields and
	 * writes back the values just read.
	 */
	public MeasureDialog(NotesViewer host) {
		this.host = host;
		dialog = MeasureWindow.create(host);
		setupDialog();
		updatePrecisionModel();
		saveSettings();
	}

	private void setupDialog() {
		dialog.addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent e) {
				// Deactivates the tool only while MeasureSettings reports measuring as active.
				// Dropping the reference stops later focus and item events from touching a
				// finished tool.
				if (measureTool != null && MeasureSettings.isActive()) {
					measureTool.deactivate();
					measureTool = null;
				}
			}
			
			@Override
			public void windowOpened(WindowEvent e) {
				// The toggle button exists only after the window first opens, so show treats the
				// embedded case as not ready while toggleButton is still null.
				if (ComponentUtils.getDialogHelper(host) != null) {
					toggleButton = ComponentUtils.getDialogHelper(host).createToggleButton(host, dialog);
					toggleButton.addActionListener(new ActionListener() {
						
						@Override
						public void actionPerformed(ActionEvent e) {
							embedded = false;							
						}
					});
				}
				
				dialog.expandButton().addActionListener(new ActionListener() {
					
					@Override
					public void actionPerformed(ActionEvent e) {
						// Uses the details panel's current visibility to flip both panels
						// together. The icon then offers the opposite action: up (expand) once the
						// details are hidden, down (collapse) once shown.
						boolean bDetailsVisible = dialog.detailsPanel().isVisible();
						dialog.detailsPanel().setVisible(!bDetailsVisible);
						dialog.extraPanel().setVisible(!bDetailsVisible);
						dialog.expandButton().setIcon(bDetailsVisible ? expandIcon : collapseIcon);
						dialog.expandButton().setToolTipText(bDetailsVisible ? 
								Localizer.AnnotationStrings.getString("Expand") :  //$NON-NLS-1$
								Localizer.AnnotationStrings.getString("Collapse")); //$NON-NLS-1$
						
						// Repacks so the window shrinks or grows to fit the panels just shown or
						// hidden.
						dialog.pack();
					}
				});
				}
		});
		// Point, inch, millimetre and centimetre labels for the "from" side, where a length is
		// read on the page.
		Vector unitModel = new Vector();
		unitModel.add(Localizer.AnnotationStrings.getString("PointsAbbrev")); //$NON-NLS-1$
		unitModel.add(Localizer.AnnotationStrings.getString("InchesAbbrev")); //$NON-NLS-1$
		unitModel.add(Localizer.AnnotationStrings.getString("MillimetersAbbrev")); //$NON-NLS-1$
		unitModel.add(Localizer.AnnotationStrings.getString("CentimetersAbbrev")); //$NON-NLS-1$

		dialog.fromUnitCombo().setModel(new DefaultComboBoxModel(unitModel));
		dialog.fromUnitYCombo().setModel(new DefaultComboBoxModel(unitModel));
		
		// The "to" side list. Its index order is fixed: 0 pt, 1 in, 2 in with an inch mark, 3 mm,
		// 4 cm, 5 feet-and-inches, 6 ft, 7 yd, 8 m, 9 km, 10 mi. The index checks for 2 and 5
		// elsewhere depend on this order.
		Vector vUnitModel = new Vector();
		vUnitModel.add(Localizer.AnnotationStrings.getString("PointsAbbrev")); //$NON-NLS-1$
		vUnitModel.add(Localizer.AnnotationStrings.getString("InchesAbbrev")); //$NON-NLS-1$
		vUnitModel.add(Localizer.AnnotationStrings.getString("InchesAbbrev") + "\""); //$NON-NLS-1$ //$NON-NLS-2$
		vUnitModel.add(Localizer.AnnotationStrings.getString("MillimetersAbbrev")); //$NON-NLS-1$
		vUnitModel.add(Localizer.AnnotationStrings.getString("CentimetersAbbrev")); //$NON-NLS-1$
		vUnitModel.add(Messages.getString("FeetAbbrev") + "' " + Localizer.AnnotationStrings.getString("InchesAbbrev") + "\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$  //$NON-NLS-4$
		vUnitModel.add(Messages.getString("FeetAbbrev")); //$NON-NLS-1$
		vUnitModel.add(Messages.getString("YardsAbbrev")); //$NON-NLS-1$
		vUnitModel.add(Messages.getString("MetersAbbrev")); //$NON-NLS-1$
		vUnitModel.add(Messages.getString("KilometersAbbrev")); //$NON-NLS-1$
		vUnitModel.add(Messages.getString("MilesAbbrev")); //$NON-NLS-1$

		dialog.toUnitCombo().setModel(new DefaultComboBoxModel(vUnitModel));
		dialog.toUnitYCombo().setModel(new DefaultComboBoxModel(vUnitModel));
		
		// Index order 0 "sq" prefix, 1 "^2" suffix, 2 acres. getAreaUnitLabel and writeMeasurement
		// test these indices through AreaUnitSettings.
		Vector hUnitModel = new Vector();
		hUnitModel.add("sq " + Messages.getString("Units").toLowerCase()); //$NON-NLS-1$ //$NON-NLS-2$
		hUnitModel.add(Messages.getString("Units").toLowerCase() + "^2"); //$NON-NLS-1$ //$NON-NLS-2$
		hUnitModel.add(Messages.getString("Acres")); //$NON-NLS-1$
		dialog.areaUnitCombo().setModel(new DefaultComboBoxModel(hUnitModel));

		// Loads the stored X scale. Listeners are attached only further down, so these selections
		// fire no saves or precision-model swaps.
		dialog.fromValueField().setValue(ColorUtil.toDouble(MeasureSettings.getFromValue()));
		dialog.fromValueField().setCaretPosition(0);
		dialog.fromUnitCombo().setSelectedItem(MeasureSettings.getFromUnit());
		dialog.toValueField().setValue(ColorUtil.toDouble(MeasureSettings.getToValue()));
		dialog.toValueField().setCaretPosition(0);
		dialog.toUnitCombo().setSelectedItem(MeasureSettings.getToUnit());
		// Swaps in the model that fits the loaded to unit before selecting the stored precision.
		// Otherwise a fraction such as "1/8" would be looked up in the decimal list.
		updatePrecisionModel();
		dialog.precisionCombo().setSelectedItem(MeasureSettings.getPrecision());
		dialog.areaUnitCombo().setSelectedIndex(AreaUnitSettings.getAreaUnit());

		dialog.fromValueYField().setValue(ColorUtil.toDouble(MeasureSettings.getFromValueY()));
		dialog.fromValueYField().setCaretPosition(0);
		dialog.fromUnitYCombo().setSelectedItem(MeasureSettings.getFromUnitY());
		dialog.toValueYField().setValue(ColorUtil.toDouble(MeasureSettings.getToValueY()));
		dialog.toValueYField().setCaretPosition(0);
		dialog.toUnitYCombo().setSelectedItem(MeasureSettings.getToUnitY());

		dialog.toUnitCombo().addActionListener(this);
		dialog.fromUnitCombo().addActionListener(this);
		dialog.toValueField().addFocusListener(this);
		dialog.fromValueField().addFocusListener(this);
		dialog.precisionCombo().addActionListener(this);
		dialog.areaUnitCombo().addActionListener(this);

		dialog.toUnitYCombo().addActionListener(this);
		dialog.fromUnitYCombo().addActionListener(this);
		dialog.toValueYField().addFocusListener(this);
		dialog.fromValueYField().addFocusListener(this);
		dialog.preciseCheck().addActionListener(this);
		dialog.rulerCheck().addActionListener(this);
		dialog.calibrateXButton().addActionListener(this);
		dialog.calibrateYButton().addActionListener(this);
		dialog.linkCheck().addItemListener(this);
		dialog.calibrateCheck().addItemListener(this);
		// The item listener is already attached here, so if this changes the check state,
		// itemStateChanged shows or hides the Y controls and rearranges the result panel to match.
		dialog.calibrateCheck().setSelected(MeasureSettings.getCalibrateFlag());
	}
	
	/**
	 * Requires measureTool to hold a MeasureAnnotation, because the last step casts it to set the
	 * link box.
	 */
	public void show(NotesViewer host, PageView view, MeasureTool measureTool, String measureType) {
		this.host = host;
		this.view = view;
		this.measureTool = measureTool;
		setMeasureType(measureType);
		
		dialog.preciseCheck().setSelected(MeasureSettings.getPreciseFlag());
		dialog.rulerCheck().setSelected(MeasureSettings.getRulerFlag());
		
		// Embedded and already set up: the dialog lives in the helper's panel, so only the tab
		// title is refreshed and the panel is shown.
		if (embedded && toggleButton != null) {
			toggleButton.setText(dialog.getTitle());
			
			if (ComponentUtils.getDialogHelper(this.host) != null) {
				ComponentUtils.getDialogHelper(this.host).show();
			}
		} else if (!dialog.isVisible()) {
			Point previousLocation;
			// The first embedded showing still needs the real window to open, which is what
			// creates the toggle button in windowOpened. The saved location is parked at
			// Integer.MAX_VALUE so the window opens off screen.
			if (embedded) {
				// park the dialog off screen until the embedded panel is shown
				previousLocation = new Point (MeasureWindow.savedLocation.x, MeasureWindow.savedLocation.y);
				MeasureWindow.savedLocation.x = Integer.MAX_VALUE;
				MeasureWindow.savedLocation.y = Integer.MAX_VALUE;
			} else {
				previousLocation = null;
			}
			
			dialog.setVisible(true);
			dialog.toFront();
			
			if (embedded) {
				// Two nested invokeLater calls: the helper panel is shown after the window has
				// opened, and the saved location is restored only on the pass after that, so the
				// parked position is not what gets remembered.
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						ComponentUtils.getDialogHelper(MeasureDialog.this.host).show();
						SwingUtilities.invokeLater(new Runnable() {
							
							@Override
							public void run() {
								MeasureWindow.savedLocation.x = previousLocation.x;
								MeasureWindow.savedLocation.y = previousLocation.y;
							}
						});
					}
				});
			}
		}
		
		MeasureAnnotation measureAnnot = (MeasureAnnotation) this.measureTool.getAnnotation();
		dialog.linkCheck().setSelected(measureAnnot.isLinked());
	}

	/**
	 * Titles come from two bundles: the tape measure uses its own key in Localizer, and the other
	 * types use "<type>Measurement" in Messages, for example "AreaMeasurement".
	 */
	public void setMeasureType(String measureType) {
		if( !ColorUtil.isEqual(this.measureType, measureType)){
			this.measureType = measureType;
			if(ColorUtil.isEqual(this.measureType, TAPE_MEASURE))
				dialog.setTitle(Localizer.AnnotationStrings.getString(this.measureType));
			else
				dialog.setTitle(Messages.getString(this.measureType + "Measurement")); //$NON-NLS-1$
			
			// Perimeter and area rows appear only for their own type. The link box is hidden only
			// for the tape measure.
			dialog.perimeterCaption().setVisible(ColorUtil.isEqual(this.measureType, PERIMETER));
			dialog.perimeterLabel().setVisible(ColorUtil.isEqual(this.measureType, PERIMETER));
			dialog.areaCaption().setVisible(ColorUtil.isEqual(this.measureType, AREA));
			dialog.areaLabel().setVisible(ColorUtil.isEqual(this.measureType, AREA));
			dialog.areaUnitCombo().setVisible(ColorUtil.isEqual(this.measureType, AREA));
			dialog.linkCheck().setVisible(!ColorUtil.isEqual(this.measureType, TAPE_MEASURE));
			dialog.pack();
		}
	}

	public void setAngle(double startX, double startY, double endX, double endY) {
		angle = computeAngle(startX, startY, endX, endY);
		dialog.angleLabel().setText(decimalFormat.format(angle) + "\u00b0"); //$NON-NLS-1$
	}

	/**
	 * Returns the angle of the vector (dx, |dy|) in degrees, so it stays within 0 to 180 and does
	 * not depend on the sign of dy. Examples: (10,10) and (10,-10) give 45, (-10,10) and (-10,-10)
	 * give 135, dx 0 gives 90, and a zero-length segment gives 0.
	 */
	private static double computeAngle(double startX, double startY, double endX, double endY) {
		double theta = 0.0;
		double denom = (endX - startX);
		double numer = (endY - startY);

		// A vertical segment is handled first so that atan never divides by zero.
		if (denom == 0.0) {
			if (numer == 0.0) {
				return 0.0;
			}
			theta = (Math.PI / 2);
		} else if (numer == 0.0) {
			theta = (denom >= 0.0) ? 0.0 : Math.PI;
		} else {
			theta = Math.atan(numer / denom);
			// In quadrant 4, atan is negative, so negating it mirrors the angle into 0–90. In
			// quadrant 2, atan is negative, so adding pi lands in 90–180. In quadrant 3, atan is
			// positive, so pi minus it also lands in 90–180.
			if ((numer < 0.0) && (denom > 0.0)) { // quadrant 4
				theta = -theta;
			} else if ((numer > 0.0) && (denom < 0.0)) { // quadrant 2
				theta += Math.PI;
			} else if ((numer < 0.0) && (denom < 0.0)) { // quadrant 3
				theta = Math.PI - theta;
			}
		}
		return (theta * 180 / Math.PI); //return angle in degrees
	}

	/**
	 * Despite the parameter name, this fills the distance row with a length in the to unit and
	 * splits it by the stored angle. Example: length 10 at 30 degrees gives horizontal 8.66 and
	 * vertical 5.
	 */
	public void updateAreaResults(double area) {
		String unitType = ColorUtil.asString(dialog.toUnitCombo().getSelectedItem());
		dialog.distanceLabel().setText(decimalFormat.format(area) + " " + unitType); //$NON-NLS-1$
		dialog.horizontalLabel().setText(decimalFormat.format(Math.abs(Math.cos(angle * Math.PI / 180) * area)) + " " + unitType); //$NON-NLS-1$
		
		// With calibration on, the vertical part is re-expressed in the Y unit by the ratio of
		// points per unit. Example: X in feet and Y in inches gives 864 / 72 = 12, so 10 ft
		// straight up reads 120 in.
		double verticalScale =  dialog.calibrateCheck().isSelected() ? 
				unitToPoints(unitType) / unitToPoints(ColorUtil.asString(dialog.toUnitYCombo().getSelectedItem())) :
					1;
			
		unitType = dialog.calibrateCheck().isSelected() ?
				ColorUtil.asString(dialog.toUnitYCombo().getSelectedItem()) :
					unitType;			
		
		dialog.verticalLabel().setText(decimalFormat.format(Math.abs(Math.sin(angle * Math.PI / 180) * area * verticalScale)) + " " + unitType); //$NON-NLS-1$
	}

	public void setPerimeterText(double perimeter) {
		String unitType = ColorUtil.asString(dialog.toUnitCombo().getSelectedItem());
		dialog.perimeterLabel().setText(decimalFormat.format(perimeter) + " " + unitType); //$NON-NLS-1$
	}
	
	/**
	 * The area suffix comes from getAreaUnitLabel. It follows the area-unit choice saved in
	 * AreaUnitSettings, not the combo's current selection.
	 */
	public void setAreaText(double area) {
		String unitType = ColorUtil.asString(dialog.toUnitCombo().getSelectedItem());
		dialog.areaLabel().setText(decimalFormat.format(area) + " " + getAreaUnitLabel(unitType)); //$NON-NLS-1$
	}
	
	/**
	 * Returns the points in one unit, matched against the localized labels. Inches are 72, feet 12
	 * × 72 = 864, yards 3 × 864 and miles 5280 × 864, and the metric entries follow from the inch.
	 * The bare inch and foot marks are matched because writeMeasurement shortens unit labels to
	 * those. Points and any unmatched label fall back to 1.
	 */
	public static double unitToPoints(String unit) {
		double toPoints = 1.0;
		
		if (ColorUtil.isEqual(unit, Localizer.AnnotationStrings.getString("InchesAbbrev"))  //$NON-NLS-1$
				|| ColorUtil.isEqual(unit, Localizer.AnnotationStrings.getString("InchesAbbrev") + "\"")  //$NON-NLS-1$ //$NON-NLS-2$
				|| ColorUtil.isEqual(unit, "\"")) { //$NON-NLS-1$
			toPoints = 72.0;
		} else if (ColorUtil.isEqual(unit, Messages.getString("FeetAbbrev"))  //$NON-NLS-1$
				|| ColorUtil.isEqual(unit, Messages.getString("FeetAbbrev") + "' " + Localizer.AnnotationStrings.getString("InchesAbbrev") + "\"")  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				|| ColorUtil.isEqual(unit, "'")) { //$NON-NLS-1$
			toPoints = 864.0;
		} else if (ColorUtil.isEqual(unit, Messages.getString("YardsAbbrev"))) { //$NON-NLS-1$
			toPoints = 2592.0;
		} else if (ColorUtil.isEqual(unit, Messages.getString("MilesAbbrev"))) { //$NON-NLS-1$
			toPoints = 4561920.0;
		} else if (ColorUtil.isEqual(unit, Messages.getString("KilometersAbbrev"))) { //$NON-NLS-1$
			toPoints = 2834645.6692913384;
		} else if (ColorUtil.isEqual(unit, Messages.getString("MetersAbbrev"))) { //$NON-NLS-1$
			toPoints = 2834.645669291339;
		} else if (ColorUtil.isEqual(unit, Localizer.AnnotationStrings.getString("CentimetersAbbrev"))) { //$NON-NLS-1$
			toPoints = 28.346456692913385;
		} else if (ColorUtil.isEqual(unit, Localizer.AnnotationStrings.getString("MillimetersAbbrev"))) { //$NON-NLS-1$
			toPoints = 2.834645669291339;
		}
		return toPoints;
	}
	
	/**
	 * Returns acres per square unit for the same label set, for example 640 for square miles. The
	 * initial value is used for points and for any label not matched below.
	 */
	public static double unitToArea(String unit) {
		double toAcres = 3.0752798593240045e-11;
		
		if (ColorUtil.isEqual(unit, Localizer.AnnotationStrings.getString("InchesAbbrev"))  //$NON-NLS-1$
				|| ColorUtil.isEqual(unit, Localizer.AnnotationStrings.getString("InchesAbbrev") + "\"")  //$NON-NLS-1$ //$NON-NLS-2$
				|| ColorUtil.isEqual(unit, "\"")) { //$NON-NLS-1$
			toAcres = 1.5942250790735638e-07;
		} else if (ColorUtil.isEqual(unit, Messages.getString("FeetAbbrev"))  //$NON-NLS-1$
				|| ColorUtil.isEqual(unit, Messages.getString("FeetAbbrev") + "' " + Localizer.AnnotationStrings.getString("InchesAbbrev") + "\"")  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				|| ColorUtil.isEqual(unit, "'")) { //$NON-NLS-1$
			toAcres = 2.295684113865932e-05;
		} else if (ColorUtil.isEqual(unit, Messages.getString("YardsAbbrev"))) { //$NON-NLS-1$
			toAcres = 0.00020661157024793388;
		} else if (ColorUtil.isEqual(unit, Messages.getString("MilesAbbrev"))) { //$NON-NLS-1$
			toAcres = 640.0;
		} else if (ColorUtil.isEqual(unit, Messages.getString("KilometersAbbrev"))) { //$NON-NLS-1$
			toAcres = 247.105;
		} else if (ColorUtil.isEqual(unit, Messages.getString("MetersAbbrev"))) { //$NON-NLS-1$
			toAcres = 0.000247105;
		} else if (ColorUtil.isEqual(unit, Localizer.AnnotationStrings.getString("CentimetersAbbrev"))) { //$NON-NLS-1$
			toAcres = 2.47105e-08;
		} else if (ColorUtil.isEqual(unit, Localizer.AnnotationStrings.getString("MillimetersAbbrev"))) { //$NON-NLS-1$
			toAcres = 2.47105e-10;
		}		
		return toAcres;
	}

	/**
	 * Only the to unit combo swaps the precision model. The from unit combos, the Y to unit combo
	 * and the precision combo fall through to saveSettings.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == dialog.toUnitCombo()) {
			updatePrecisionModel();
		} else if (e.getSource() == dialog.preciseCheck()) {
			MeasureSettings.setPrecise(dialog.preciseCheck().isSelected());
		} else if (e.getSource() == dialog.rulerCheck()) {
			MeasureSettings.setRuler(dialog.rulerCheck().isSelected());
		} else if (e.getSource() == dialog.calibrateXButton()) {
			startCalibration(true);
		} else if (e.getSource() == dialog.calibrateYButton()) {
			startCalibration(false);
		} else if (e.getSource() == dialog.areaUnitCombo()) {
			AreaUnitSettings.setAreaUnit(dialog.areaUnitCombo().getSelectedIndex());
		} else {
			saveSettings();
		}
	}

	/**
	 * Remembers the index selected in the outgoing model, picks the fraction list for to-unit
	 * indices 2 and 5 (inch and feet-and-inch), and re-selects that model's remembered index.
	 * Example: moving from "in" to the inch-mark entry restores "1/8" by default.
	 */
	private void updatePrecisionModel() {
		if (dialog.precisionCombo().getModel() == fractionModel){
			fractionIndex = dialog.precisionCombo().getSelectedIndex();
		} else if(dialog.precisionCombo().getModel() == decimalModel){
			decimalIndex = dialog.precisionCombo().getSelectedIndex();
		}
		// inch and feet-inch units use fractional precision
		switch (dialog.toUnitCombo().getSelectedIndex()) {
		case 2:
		case 5:
			dialog.precisionCombo().setModel(fractionModel);
			break;
		default:
			dialog.precisionCombo().setModel(decimalModel);
		}
		
		if (dialog.precisionCombo().getModel() == fractionModel){
			dialog.precisionCombo().setSelectedIndex(fractionIndex);
		} else if(dialog.precisionCombo().getModel() == decimalModel){
			dialog.precisionCombo().setSelectedIndex(decimalIndex);
		}
	}

	public void focusGained(FocusEvent e) {
		//noop
	}

	/**
	 * A zero in a committed value field is refused: the user is warned, the tool's annotation is
	 * cleared, focus returns to the field, and the return skips saveSettings so the zero is not
	 * stored.
	 */
	public void focusLost(FocusEvent e) {
		if (e.getSource() instanceof JFormattedTextField) {
			// The check runs only when focus moves to a valid target. Leaving for a calibrate
			// button, a zero field or nowhere skips the warning and saves directly.
			if (isValidFocusTarget(e.getOppositeComponent()) && commitField((JFormattedTextField)e.getSource())) {
				if (ColorUtil.toDouble(((JFormattedTextField)e.getSource()).getValue()) == 0.0) {
					MessageDialog.showWarning(dialog, Messages.getString("EnterNonZero")); //$NON-NLS-1$
					measureTool.clearAnnotation();
					((JFormattedTextField)e.getSource()).grabFocus();
					return;
				}
			}
		}
		saveSettings();
	}

	/**
	 * Returns false when focus goes to another value field holding zero, goes nowhere (null), or
	 * goes to a calibrate button, so neither case shows the warning dialog. Committing the other
	 * field here is what lets its value be read.
	 */
	private boolean isValidFocusTarget(Component opposite) {
		if (opposite instanceof JFormattedTextField && commitField((JFormattedTextField)opposite)) {
			if (ColorUtil.toDouble(((JFormattedTextField)opposite).getValue()) == 0.0) {
				return false;
			}
		}
		
		if (opposite == null || opposite == dialog.calibrateXButton() ||
				opposite == dialog.calibrateYButton()) {
			return false;
		}
		
		return true;
	}

	/**
	 * Always returns true. A ParseException leaves the field's last committed value in place, so
	 * callers read either the new value or the previous one.
	 */
	private boolean commitField(JFormattedTextField field) {
		try {
			field.commitEdit();
		} catch (ParseException e) {
			// invalid input keeps the last valid value
		}
		
		return true;
	}
	
	/**
	 * Builds the scale text, such as "1 in = 10 ft". With calibration on, it becomes "in X 1 in =
	 * 10 ft" and the secondary field gets "in Y ...". It then persists every value, unit and flag.
	 */
	private void saveSettings() {
		String result = preciseFormat.format(ColorUtil.toDouble(dialog.fromValueField().getValue())) 
			+ " " + dialog.fromUnitCombo().getSelectedItem() + " = "; //$NON-NLS-1$ //$NON-NLS-2$
		result += preciseFormat.format(ColorUtil.toDouble(dialog.toValueField().getValue()))
			+ " " + dialog.toUnitCombo().getSelectedItem(); //$NON-NLS-1$
		
		String yResult = " "; //$NON-NLS-1$
		if (dialog.calibrateCheck().isSelected()) {
			result = "in X " + result; //$NON-NLS-1$
			yResult = "in Y " + preciseFormat.format(dialog.fromValueYField().getValue()) //$NON-NLS-1$
				+ " " + dialog.fromUnitYCombo().getSelectedItem() + " = "; //$NON-NLS-1$ //$NON-NLS-2$
			yResult += preciseFormat.format(dialog.toValueYField().getValue()) 
				+ " " + dialog.toUnitYCombo().getSelectedItem(); //$NON-NLS-1$
		}
		dialog.primaryResultField().setText(result);
		dialog.secondaryResultField().setText(yResult);
		
		// A zero value is not persisted: the setting keeps its stored value, so a blank or zero
		// field never becomes the saved scale.
		MeasureSettings.setFromValue((ColorUtil.toDouble(dialog.fromValueField().getValue())==0) ? MeasureSettings.getFromValue(): dialog.fromValueField().getValue().toString());
		MeasureSettings.setFromUnit(ColorUtil.asString(dialog.fromUnitCombo().getSelectedItem()));
		MeasureSettings.setToValue((ColorUtil.toDouble(dialog.toValueField().getValue()) == 0) ? MeasureSettings.getToValue() : dialog.toValueField().getValue().toString());
		MeasureSettings.setToUnit(ColorUtil.asString(dialog.toUnitCombo().getSelectedItem()));
		MeasureSettings.setPrecision(ColorUtil.asString(dialog.precisionCombo().getSelectedItem()));

		MeasureSettings.setFromValueY((ColorUtil.toDouble(dialog.fromValueYField().getValue()) == 0) ? MeasureSettings.getFromValueY() : dialog.fromValueYField().getValue().toString());
		MeasureSettings.setFromUnitY(ColorUtil.asString(dialog.fromUnitYCombo().getSelectedItem()));
		MeasureSettings.setToValueY((ColorUtil.toDouble(dialog.toValueYField().getValue()) == 0) ? MeasureSettings.getToValueY() : dialog.toValueYField().getValue().toString());
		MeasureSettings.setToUnitY(ColorUtil.asString(dialog.toUnitYCombo().getSelectedItem()));
		
		MeasureSettings.setCalibrate(dialog.calibrateCheck().isSelected());
	}

	/**
	 * Returns the rounding denominator of the selected precision. Fraction units read the part
	 * after the slash, so "1/16" gives 16. Decimal units invert the step, so "0.01" gives 100.
	 */
	public int getFractionDenominator() {
		int ret = 1;
		String precision = ColorUtil.asString(dialog.precisionCombo().getSelectedItem());
		if (precision != "1") { //$NON-NLS-1$
			switch (dialog.toUnitCombo().getSelectedIndex()) {
			case 2:
			case 5:
				ret = Integer.parseInt(precision.substring(precision.indexOf("/") + 1)); //$NON-NLS-1$
				break;
			default:
				ret = (int) (1 / Double.parseDouble(precision));
			}
		}
		return ret;
	}

	/**
	 * "F" asks for fractional output for the inch-mark and feet-and-inch units (indices 2 and 5).
	 * Every other unit gets "D".
	 */
	public String getFormatCode() {
		String ret = "D"; //$NON-NLS-1$
		switch (dialog.toUnitCombo().getSelectedIndex()) {
		case 2:
		case 5:
			ret = "F"; //$NON-NLS-1$
			break;
		}
		return ret;
	}

	/**
	 * Copies the dialog's scale into the content. The label is the result text, with the Y text
	 * appended after ", " when calibrated. setResultText splits on that same ", in Y".
	 */
	public void writeMeasurement(MeasurementContent measurements) {
		String unitType = ColorUtil.asString(dialog.toUnitCombo().getSelectedItem());
		
		String label = dialog.primaryResultField().getText();
		if(dialog.calibrateCheck().isSelected()){
			label += ", " + dialog.secondaryResultField().getText(); //$NON-NLS-1$
		}
		measurements.setLabel(label);
		
		// The two compound inch labels are reduced to a bare inch or foot mark. That reduced
		// string is the unit written into every value below.
		if (ColorUtil.isEqual(unitType, Localizer.AnnotationStrings.getString("InchesAbbrev") + "\"")) { //$NON-NLS-1$ //$NON-NLS-2$  
			unitType = "\""; //$NON-NLS-1$
		} else if(ColorUtil.isEqual(unitType, Messages.getString("FeetAbbrev") + "' " + Localizer.AnnotationStrings.getString("InchesAbbrev") + "\"")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			unitType = "'"; //$NON-NLS-1$
		}
		
		// Conversion factor from page points to the to unit: toValue / (points per from unit ×
		// fromValue). Example: 1 in = 10 ft gives 10 / (72 × 1) ≈ 0.139 ft per point.
		double valueAndRatio = (ColorUtil.toDouble(dialog.toValueField().getValue())) / (unitToPoints(ColorUtil.asString(dialog.fromUnitCombo().getSelectedItem())) * ColorUtil.toDouble(dialog.fromValueField().getValue()));
		MeasurementValue mValue = new MeasurementValue(unitType, valueAndRatio, getFormatCode(), getFractionDenominator(), " ", ""); //$NON-NLS-1$ //$NON-NLS-2$
		Vector values = new Vector();
		values.add(mValue);
		measurements.setPrimaryValues(values);
		
		if (dialog.calibrateCheck().isSelected()) {
			valueAndRatio = (ColorUtil.toDouble(dialog.toValueYField().getValue())) / (unitToPoints(ColorUtil.asString(dialog.fromUnitYCombo().getSelectedItem())) * ColorUtil.toDouble(dialog.fromValueYField().getValue()));
			mValue = new MeasurementValue(unitType, valueAndRatio, getFormatCode(), getFractionDenominator(), " ", "");  //$NON-NLS-1$ //$NON-NLS-2$
			values = new Vector();
			values.add(mValue);
			measurements.setSecondaryValues(values);
			
			// The Y-to-X scale is the ratio of points per unit. Example: Y in inches and X in feet
			// gives 72 / 864 ≈ 0.083.
			measurements.setScale(unitToPoints(ColorUtil.asString(dialog.toUnitYCombo().getSelectedItem())) / unitToPoints(ColorUtil.asString(dialog.toUnitCombo().getSelectedItem())));
		}
		
		// The area factor is the acres-per-square-unit value when acres is chosen (index 2).
		// Otherwise it is 1, so the area stays in square to units.
		mValue = new MeasurementValue(getAreaUnitLabel(unitType), (AreaUnitSettings.getAreaUnit() == 2) ? unitToArea(unitType) : 1.0, "D", getFractionDenominator(), " ", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		values = new Vector();
		values.add(mValue);
		measurements.setAreaValues(values);

		values = new Vector();
		// Feet-and-inches is written as two chained values: whole feet followed by "-", then 12
		// inches per foot for the remainder.
		if (ColorUtil.isEqual(dialog.toUnitCombo().getSelectedItem(), Messages.getString("FeetAbbrev") + "' " + Localizer.AnnotationStrings.getString("InchesAbbrev") + "\"")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			mValue = new MeasurementValue(unitType,1,getFormatCode(),getFractionDenominator(),"","-"); //$NON-NLS-1$ //$NON-NLS-2$
			values.add(mValue);
			mValue = new MeasurementValue("\"", 12, getFormatCode(), getFractionDenominator(),"",""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			values.add(mValue);
		} else {
			String suffix = null;
			// No space goes between a number and the inch mark. Every other unit gets a space.
			suffix = (unitType.equals("\"")) ? "" : " "; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			mValue = new MeasurementValue(unitType, 1, getFormatCode(), getFractionDenominator(), suffix, ""); //$NON-NLS-1$
			values.add(mValue);
			
		}
		
		measurements.setAlternateValues(values);
	}

	public void clearResults() {
		dialog.distanceLabel().setText(""); //$NON-NLS-1$
		dialog.angleLabel().setText(""); //$NON-NLS-1$
		dialog.horizontalLabel().setText(""); //$NON-NLS-1$
		dialog.verticalLabel().setText(""); //$NON-NLS-1$
		dialog.perimeterLabel().setText(""); //$NON-NLS-1$
		dialog.areaLabel().setText(""); //$NON-NLS-1$
	}

	/**
	 * In embedded mode the helper must exist, because its show or hide is called without a null
	 * check.
	 */
	public void setDialogVisible(boolean visible) {
		if (embedded) {
			if (visible) {				
				ComponentUtils.getDialogHelper(host).show();
			} else { 				
				ComponentUtils.getDialogHelper(host).hide();
			}
		} else {			
			dialog.setVisible(visible);	
		}
	}

	/**
	 * Counts as showing when either the window is visible or the embedded toggle button is.
	 */
	public boolean isShowing() {		
		return (dialog.isVisible() || (toggleButton != null && toggleButton.isVisible()));
	}

	/**
	 * Reverses the label join in writeMeasurement. Example: "in X 1 in = 10 ft, in Y 1 in = 5 ft"
	 * becomes primary "in X 1 in = 10 ft" and secondary "in Y 1 in = 5 ft". With no ", in Y" part,
	 * the secondary gets an empty string.
	 */
	public void setResultText(String result) {
		if (dialog.calibrateCheck().isSelected()) {
			int index = result.indexOf(", in Y"); //$NON-NLS-1$
			dialog.primaryResultField().setText(result.substring(0, (index == -1 ? result.length() : index)));
			dialog.secondaryResultField().setText(result.substring((index == -1 ? result.length() : result.indexOf("in Y")))); //$NON-NLS-1$
		} else {
			dialog.primaryResultField().setText(result);
		}
	}

	/**
	 * Starts a calibration with a zero-length line whose component scale follows the viewer's zoom
	 * percent. Example: a zoom of 150 gives 1.5. CalibrationTool then lets the user draw the
	 * reference length on the view.
	 */
	private void startCalibration(boolean isXAxis) {
		LineAnnotation line = new LineAnnotation(null, 0, 0, 0, 0, null, (ResourceContext) ((PdfDocumentReader) host.getDocument()).getContentSource());
		LineComponent ctx = new LineComponent(line, new Point2D.Double(0,0), host);
		
		ctx.setScale(host.getZoom() / 100.0);
		CalibrationTool tool = new CalibrationTool(measureTool, ctx, isXAxis);
		tool.start(host, view);
	}
	
	/**
	 * ppi is the measured length in points. Dividing by points per from unit gives the from value.
	 * Example: 144 points with the from unit in inches gives 2, so the field reads "2 in = value
	 * unit".
	 */
	public void setCalibrationValues(double value, String unit, double ppi, boolean isXAxis) {
		double fromValue = ppi / unitToPoints(ColorUtil.asString((isXAxis ? dialog.fromUnitCombo().getSelectedItem() : dialog.fromUnitYCombo().getSelectedItem())));
		if (isXAxis) {
			dialog.fromValueField().setValue(fromValue);
			dialog.fromValueField().setCaretPosition(0);
			dialog.toValueField().setValue(value);
			dialog.toValueField().setCaretPosition(0);
			dialog.toUnitCombo().setSelectedItem(unit);
		} else {
			dialog.fromValueYField().setValue(fromValue);
			dialog.fromValueYField().setCaretPosition(0);
			dialog.toValueYField().setValue(value);
			dialog.toValueYField().setCaretPosition(0);
			dialog.toUnitYCombo().setSelectedItem(unit);
		}
	}

	/**
	 * A scale of one to one measures the page's own lengths: it takes the unit of the Preferences,
	 * as the rulers and the status bar show lengths. A calibrated scale keeps its units.
	 */
	public void followPreferencesUnit() {
		// Only these two host types expose preferences. For any other host the method returns
		// without changes.
		AppPreferences preferences = host instanceof DocumentFrame ? ((DocumentFrame) host).getPreferences()
				: host instanceof StudioDocument ? ((StudioDocument) host).getPreferences() : null;
		Object unit = dialog.fromUnitCombo().getSelectedItem();
		// Acts only on an uncalibrated one-to-one scale: the same unit on both sides and equal
		// values.
		if (preferences == null || dialog.calibrateCheck().isSelected() || unit == null || !unit.equals(dialog.toUnitCombo().getSelectedItem())
				|| ColorUtil.toDouble(dialog.fromValueField().getValue()) != ColorUtil.toDouble(dialog.toValueField().getValue())) {
			return;
		}
		String abbreviation = Units.getAbbreviation(preferences.getUnitName());
		// the to unit first: the from unit's change saves the scale
		dialog.toUnitCombo().setSelectedItem(abbreviation);
		dialog.fromUnitCombo().setSelectedItem(abbreviation);
	}

	/**
	 * Drops the tool reference so later dialog events do not act on it.
	 */
	public void releaseMeasureTool() {
		measureTool = null;
	}

	/**
	 * Replaces a bare foot or inch mark with its abbreviation, then decorates it. Example: "'"
	 * with choice 0 gives "sq ft", with choice 1 gives "ft^2", and with choice 2 gives " Acres"
	 * with a leading space.
	 */
	public String getAreaUnitLabel(String unitType) {
		
		if(ColorUtil.isEqual(unitType, "'")){ //$NON-NLS-1$
			unitType = Messages.getString("FeetAbbrev"); //$NON-NLS-1$
		} else if(ColorUtil.isEqual(unitType, "\"")){ //$NON-NLS-1$
			unitType = Localizer.AnnotationStrings.getString("InchesAbbrev"); //$NON-NLS-1$
		}
		
		// area unit index: 0 = "sq" prefix, 1 = "^2" suffix, 2 = acres
		return (AreaUnitSettings.getAreaUnit() == 2) ?
				" " + Messages.getString("Acres") : //$NON-NLS-1$ //$NON-NLS-2$
				((AreaUnitSettings.getAreaUnit() == 0) ? "sq " : "") //$NON-NLS-1$ //$NON-NLS-2$
					+ unitType 
					+ ((AreaUnitSettings.getAreaUnit() == 1) ? "^2" : ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == dialog.linkCheck()) {
			// The link flag is stored on the annotation itself, and show reads it back when the
			// dialog reopens.
			if (measureTool.getAnnotation() instanceof MeasureAnnotation) {
				((MeasureAnnotation)measureTool.getAnnotation()).setLinked(dialog.linkCheck().isSelected());
			}
		}
		
		if (e.getSource() == dialog.calibrateCheck()) {
			// All Y-axis inputs and the secondary result follow the calibrate box.
			boolean calibrateChecked = dialog.calibrateCheck().isSelected();
			dialog.toUnitYCombo().setVisible(calibrateChecked);
			dialog.fromUnitYCombo().setVisible(calibrateChecked);
			dialog.toValueYField().setVisible(calibrateChecked);
			dialog.fromValueYField().setVisible(calibrateChecked);
			dialog.calibrateYButton().setVisible(calibrateChecked);
			dialog.yCaption().setVisible(calibrateChecked);
			dialog.secondaryResultField().setVisible(calibrateChecked);
			
			// The three result parts are removed and re-added in layout order. When calibrated,
			// the secondary field goes on its own row under the primary. When not, it goes after
			// the separator, where it stays hidden.
			dialog.resultPanel().remove(dialog.primaryResultField());
			dialog.resultPanel().remove(dialog.resultSeparator());
			dialog.resultPanel().remove(dialog.secondaryResultField());
			if (calibrateChecked) {
				dialog.resultPanel().add(dialog.primaryResultField(), "growx, wrap"); //$NON-NLS-1$
				dialog.resultPanel().add(dialog.secondaryResultField(), "skip, growx"); //$NON-NLS-1$
				dialog.resultPanel().add(dialog.resultSeparator(), "span 2, alignx right"); //$NON-NLS-1$
			} else {
				dialog.resultPanel().add(dialog.primaryResultField(), "growx"); //$NON-NLS-1$
				dialog.resultPanel().add(dialog.resultSeparator(), "span 2, alignx right"); //$NON-NLS-1$
				dialog.resultPanel().add(dialog.secondaryResultField(), "skip, growx"); //$NON-NLS-1$
			}
			// Saving rewrites the result texts with or without the "in X" and "in Y" prefixes and
			// stores the calibrate flag. The X button gains ": X" only while a Y button is shown
			// beside it.
			saveSettings();
			dialog.calibrateXButton().setText(Messages.getString("Calibrate") 
					+ (dialog.calibrateCheck().isSelected() ? ": X" : "")); //$NON-NLS-1$ //$NON-NLS-2$
			dialog.pack();
		}
	}

	/**
	 * Incomplete while either X value is zero, or while a visible Y value is zero. Y fields count
	 * only when calibration has made them visible.
	 */
	public boolean isInputIncomplete() {
		return ColorUtil.toDouble(dialog.toValueField().getValue()) == 0 ||
				ColorUtil.toDouble(dialog.fromValueField().getValue()) == 0 ||
				(dialog.toValueYField().isVisible() && ColorUtil.toDouble(dialog.toValueYField().getValue()) == 0) ||
				(dialog.fromValueYField().isVisible() && ColorUtil.toDouble(dialog.fromValueYField().getValue()) == 0);
	}

	/**
	 * Sets the static flag, so it affects every instance until the toggle button's action clears
	 * it.
	 */
	public void setEmbedded() {
		MeasureDialog.embedded = true;
	}

	/**
	 * Shows the dialog while its viewer takes measurements, hides it while not (as in full screen).
	 */
	public void setActive(boolean active) {
		setDialogVisible(active);
	}
		
	/**
	 * Button UI that lays out and paints only the icon and the text.
	 */
	private static class PlainButtonUI extends BasicButtonUI {
	    /**
	     * Rectangles and the single instance are static and reused on every paint. layoutLabel
	     * resets them first so values from the last button do not leak in.
	     */
	    private static Rectangle viewRect = new Rectangle();
	    private static Rectangle iconRect = new Rectangle();
	    private static Rectangle textRect = new Rectangle();

	    private static PlainButtonUI instance = new PlainButtonUI();

	    public static PlainButtonUI getInstance() { return instance; }
	    
	    @Override
	    public void paint(Graphics g, JComponent c) {
	        // Paints only the icon and the text: no background, border, focus ring or pressed
	        // state is drawn.
	        AbstractButton b = (AbstractButton) c;
	        FontMetrics fm = b.getFontMetrics(b.getFont());

	        String text = layoutLabel(b, fm, b.getWidth(), b.getHeight());

	        // Clearing the shift offset keeps the text from moving while the button is pressed.
	        clearTextShiftOffset();

	        if(b.getIcon()!=null){
	            paintIcon(g,c,iconRect);
	        }

	        if ((text != null) && !text.equals("")){
	            // HTML button text is drawn by the View that Swing stores under the "html" client
	            // property. Plain text goes through paintText.
	            View v = (View) c.getClientProperty("html");
	            if (v != null) {
	                v.paint(g, textRect);
	            } else {
	                paintText(g, b, textRect, text);
	            }
	        }
	    }
	    
	    /**
	     * Fills viewRect with the button's area inside its insets, then lets SwingUtilities place
	     * the icon and text in it. It returns the text, which may be clipped to fit. The icon-text
	     * gap is 0 when there is no text.
	     */
	    private String layoutLabel(AbstractButton b, FontMetrics fm, int width, int height) {

	        Insets insets = b.getInsets();
	        viewRect.x = insets.left;
	        viewRect.y = insets.top;
	        viewRect.width = width - (insets.right + viewRect.x);
	        viewRect.height = height - (insets.bottom + viewRect.y);

	        textRect.x = textRect.y = textRect.width = textRect.height = 0;
	        iconRect.x = iconRect.y = iconRect.width = iconRect.height = 0;

	        // layout the text and icon
	        return SwingUtilities.layoutCompoundLabel(
	            b, fm, b.getText(), b.getIcon(),
	            b.getVerticalAlignment(), b.getHorizontalAlignment(),
	            b.getVerticalTextPosition(), b.getHorizontalTextPosition(),
	            viewRect, iconRect, textRect,
	            b.getText() == null ? 0 : b.getIconTextGap());
	    }
	}

}
