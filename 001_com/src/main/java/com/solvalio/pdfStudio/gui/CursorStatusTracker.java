/*
 * Keeps a document's status bar in step with the viewer: the pointer position on the current page
 * in the chosen measurement unit, the current page's size, and the sum of the measurement
 * annotations the annotation handler reports. A mouse-motion listener for the whole application,
 * added in the constructor, passes each event to onMouseEvent; refreshMousePosition builds a
 * synthetic move from the pointer location when the zoom changes, a document loads, or reset runs.
 * installListeners must be called to wire the navigation buttons, view-mode toggles, zoom buttons,
 * load and close handlers, annotation selection and an optional CPU load bar. The unit fields and
 * lastPage are shared by these paths, and setting lastPage to 0 forces the page size label to be
 * rewritten on the next event.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.org.pushingpixels.flamingo.api.common.CommandToggleButtonGroup;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.IDocumentListener;
import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.common.MeasureUnit;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.util.Units;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.gui.PageViewSettings;
import com.solvalio.pdf.markup.AnnotationItem;
import com.solvalio.pdf.markup.AnnotationSelectionListener;
import com.solvalio.pdf.markup.components.AnnotationComponent;
import com.solvalio.pdf.markup.shapes.LineShape;
import com.solvalio.pdf.markup.shapes.MarkupShape;
import com.solvalio.pdf.markup.shapes.MeasurableShape;
import com.solvalio.pdf.markup.shapes.PolygonShape;
import com.solvalio.pdf.markup.shapes.PolylineShape;
import com.solvalio.pdfStudio.gui.ribbon.ToggleGroupSync;
import com.solvalio.pdfStudio.util.AnnotationMouseHandler;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;
import com.solvalio.ui.layout.AnchorLayout;
import com.solvalio.notes.NotesViewer;
import com.solvalio.viewer.StatusBarViewer;
import com.solvalio.viewer.events.DocumentLoadListener;
import com.solvalio.annotation.tool.MeasureDialog;

import java.awt.AWTEvent;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.Vector;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.swing.JComponent;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class CursorStatusTracker {
	private final DocumentTabController viewer;
	/**
	 * Page whose size the paper size label shows; 0 means none, so the next event on a page above
	 * 0 rewrites the label.
	 */
	private int lastPage = 0;
	/**
	 * Unit name cached by initUnits; onMouseEvent compares it with the current option to detect a
	 * unit change.
	 */
	private String unit = null;
	/**
	 * Points per unit, used as the divisor that turns point values into the chosen unit.
	 */
	private double unitScale = 1;
	private String unitLabel = null;
	private DecimalFormat format = null;
	/**
	 * Receives mouse-motion events from every component in the application, not just this
	 * viewer's.
	 */
	private AWTEventListener eventListener = new AWTEventListener() {
		public void eventDispatched(AWTEvent event) {
			onMouseEvent(event);
		};
	};

	/**
	 * The global listener is active from construction and is removed only by removeAwtListenerFor
	 * with this document's bar.
	 */
	public CursorStatusTracker(DocumentTabController viewer) {
		this.viewer = viewer;
		initUnits();
		registerAwtListener();
	}

	/**
	 * The parameter hides the controller field; the viewer must also be a StatusBarViewer, since
	 * every step here casts it to one.
	 */
	public void installListeners(final NotesViewer viewer) {
		((StatusBarViewer) viewer).getNavigationBar().setHost(this);

		viewer.addDocumentListener(new DocumentLoadListener() {
			@Override
			public void documentOpened(NotesViewer inViewer, String inFileName, File inFile) {
				onDocumentLoaded(inViewer, inFileName, inFile);
			}

			@Override
			public void documentClosed(NotesViewer inViewer) {
				onDocumentClosed(inViewer);
			}
		});

		// A zoom change moves the page under a still pointer, so the position is recomputed
		// without waiting for a mouse move.
		viewer.getToolbar().getZoomField().addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent inEvent) {
				refreshMousePosition();
			}
		});

		// Both single and multiple selection recompute the sum from the handler's full list rather
		// than from the event's items.
		viewer.getAnnotationManager().addSelectionListener(new AnnotationSelectionListener() {
			@Override
			public void annotationSelected(AnnotationItem inAnnotation) {
				updateSum();

			}

			@Override
			public void annotationsSelected(Vector<AnnotationItem> inAnnotations) {
				updateSum();
			}
		});

		bindActions(viewer);
		bindToolbarGroup(((StatusBarViewer) viewer).getNavigationBar());

		updateCursorVisibility(((StatusBarViewer) viewer).getNavigationBar());
		
		// The bar is added only when the option is on and the first probe returns a number; any
		// exception while probing leaves the bar out.
		if (AppSettings.showCpuLoad) {
			try {
				if (!Double.isNaN(getCpuLoad())) {
					final JProgressBar bar = ((StatusBarViewer) viewer).getNavigationBar().addProgressBar();
					// Swing timer firing every 250 ms on the event thread; it updates the bar only
					// while the viewer is showing and ignores errors.
					Timer timer = new Timer(250, event -> {
						try {
							if (viewer.isShowing()) {
								// A load of 37.4 percent is shown as 37; a NaN result rounds to 0.
								bar.setValue((int) Math.round(getCpuLoad()));
							}
						} catch (Exception e) {
							// ignore
						}
					});
					timer.setRepeats(true);
					timer.start();
				}
			} catch (Exception e) {
				// ignore
			}
		}
	}

	public void updateCursorVisibility(PageNavigationBar navigationBar) {
		// Shows the cursor position label from the stored "CursorPosition" flag, using the
		// full-screen state as its default.
		navigationBar.getPointSizeLabel().setVisible(viewer.getSettingsStore().getRecentFiles().getBoolean("CursorPosition", viewer.getSettingsStore().isFullScreen())); //$NON-NLS-1$
	}

	private void initUnits() {
		unit = viewer.getDocumentOptions().getMeasurementUnit();
		unitScale = Units.getPointsPerUnit(unit);
		unitLabel = Units.getAbbreviation(unit);

		// Whole numbers for any unit not matched below; inches use two decimals, centimeters one,
		// millimeters none.
		format = new DecimalFormat("#0"); //$NON-NLS-1$

		if (ColorUtil.isEqual(unit, "Inches")) { //$NON-NLS-1$
			format = new DecimalFormat("#0.00"); //$NON-NLS-1$
		} else if (ColorUtil.isEqual(unit, "Centimeters")) { //$NON-NLS-1$
			format = new DecimalFormat("#0.0"); //$NON-NLS-1$
		} else if (ColorUtil.isEqual(unit, "Millimeters")) { //$NON-NLS-1$
			format = new DecimalFormat("#0"); //$NON-NLS-1$
		}
	}

	/**
	 * Clears the shown page so the size label is rewritten, then recomputes the pointer position
	 * and the sum.
	 */
	public void reset() {
		lastPage = 0;
		refreshMousePosition();
		updateSum();
	}

	/**
	 * Adds up the measurements of the selected annotations and writes the sum to the status bar
	 */
	private void updateSum() {
		// An empty list leaves the sum at 0, which hides the label.
		Vector<AnnotationComponent> fields = AnnotationComponent.wrap(((AnnotationMouseHandler) viewer.getDocument().getAnnotationManager()).getFormFields());
		// null until the first measurement decides between length and area
		Boolean isArea = null;

		double totalSum = 0d;
		for (Iterator<AnnotationComponent> iterator = fields.iterator(); iterator.hasNext();) {
			AnnotationComponent formField = iterator.next();
			MarkupShape field = formField.getAnnotation();

			// Counts a line with a measurement or a measuring polyline, if it has distance units
			// and no area has been counted; each length is turned into points with its own first
			// unit, so items in different units add up.
			if (((field instanceof LineShape && ((LineShape) field).hasMeasurement()) || (field instanceof PolylineShape && ((PolylineShape) field).isMeasurement()))
					&& (isArea == null || isArea == Boolean.FALSE) && ((MeasurableShape) field).getDistanceUnits() != null) {
				isArea = Boolean.FALSE;
				double distValue = field instanceof LineShape ? ((LineShape) field).getLength() : ((PolylineShape) field).getTotalLength();

				MeasureUnit valueObj = (MeasureUnit) ((MeasurableShape) field).getDistanceUnits().get(0);
				totalSum += distValue * MeasureDialog.unitToPoints(valueObj.getName());
			} else if (field instanceof PolygonShape && ((PolygonShape) field).isMeasurement()
					&& (isArea == null || isArea == Boolean.TRUE) && ((MeasurableShape) field).getAreaUnits() != null) {
				isArea = Boolean.TRUE;
				double areaValue = ((PolygonShape) field).getArea();

				MeasureUnit valueObj = (MeasureUnit) ((MeasurableShape) field).getAreaUnits().get(0);
				totalSum += areaValue * MeasureDialog.unitToArea(valueObj.getName());
			} else {
				totalSum = 0;
				break;
			}

		}

		// Show total sum on toolbar
		((StatusBarViewer) viewer.getDocument()).getNavigationBar().getTotalLengthLabel().setVisible(totalSum != 0);
		// A nonzero sum means at least one item was counted, so isArea is set here.
		if (totalSum != 0) {
			// The sum is shown in the last item's unit: lines of 3 and 4 whose unit factors are 1
			// and 2 give 3*1 + 4*2 = 11, shown as 11 / 2 = 5.5.
			MeasurableShape lastField = (MeasurableShape) fields.get(fields.size() - 1).getAnnotation();

			// Convert points to user selected unit
			double value = totalSum
					/ (isArea ? MeasureDialog.unitToArea(((MeasureUnit) lastField.getAreaUnits().get(0)).getName()) : MeasureDialog
							.unitToPoints(((MeasureUnit) lastField.getDistanceUnits().get(0)).getName()));

			// Set the total sum on the toolbar
			((StatusBarViewer) viewer.getDocument()).getNavigationBar().getTotalLengthLabel().setText(
					LabelBundle.lookup.getString("Sum") + ": " //$NON-NLS-1$ //$NON-NLS-2$
							+ MeasurableShape.formatMeasurement(value, isArea ? lastField.getAreaUnits() : lastField.getDistanceUnits()));
		}

	}

	protected void onDocumentLoaded(final NotesViewer inViewer, String fileName, File inFile) {
		lastPage = 0;

		// The bar is made visible on load only when no tool is active.
		if (!viewer.isToolActive())
			((StatusBarViewer) inViewer).getNavigationBar().setVisible(true);

		// Deferred so the pointer is read after the load has been handled by the Swing event
		// queue.
		SwingUtilities.invokeLater(this::refreshMousePosition);
		if (inViewer.getPDFDocument() != null) {
			inViewer.getPDFDocument().addDocumentListener(new IDocumentListener() {
				@Override
				public void documentChanged(DocumentEvent inEvent) {
					// For this event type the shown page is forgotten and the position is
					// recomputed, so the size label is refreshed.
					if (13 == inEvent.getEventType()) {
						lastPage = 0;
						refreshMousePosition();
					}
				}
			});
		}
	}

	private void refreshMousePosition() {
		// Current mouse position in viewport coordinates
		Point mousePos = MouseInfo.getPointerInfo().getLocation();
		JComponent panel = viewer.getDocument().getScrollPane().getViewport();
		SwingUtilities.convertPointFromScreen(mousePos, panel);
		Rectangle pageSize = panel.getBounds();
		// Moves the bounds to origin 0,0 so they can be tested against a point in the viewport's
		// own space.
		pageSize.setBounds(0, 0, pageSize.width, pageSize.height);

		// If the pointer is outside the viewport, the layout's anchor point is used as the
		// position instead.
		if (!pageSize.contains(mousePos)) {
			// Outside the viewport: use the layout's anchor point instead
			AnchorLayout layout = (AnchorLayout) viewer.getDocument().getRootPane().getContentPane().getLayout();
			mousePos.x = layout.getAnchorX();
			mousePos.y = layout.getAnchorY();
		}

		// Synthetic move event with the viewport as source, so it takes the same path in
		// onMouseEvent as real motion.
		MouseEvent mouseEvent = new MouseEvent(panel, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, mousePos.x, mousePos.y, 0, false);
		onMouseEvent(mouseEvent);
	}

	protected void onDocumentClosed(NotesViewer inViewer) {
		((StatusBarViewer) inViewer).getNavigationBar().setVisible(false);
		// Cleared so the next opened document rewrites the size label.
		lastPage = 0;
	}

	/**
	 * Each navigation button and view toggle forwards to the controller field (this.viewer, which
	 * must be an ActionListener) with its own action command; the parameter is used only for the
	 * bar and the toolbar.
	 */
	private void bindActions(final NotesViewer viewer) {
		// First Page
		((StatusBarViewer) viewer).getNavigationBar().getFirstPageButton().addActionListener(this.viewer);
		((StatusBarViewer) viewer).getNavigationBar().getFirstPageButton().getActionModel().setActionCommand("pagefirst"); //$NON-NLS-1$

		// Previous Page
		((StatusBarViewer) viewer).getNavigationBar().getPreviousPageButton().addActionListener(this.viewer);
		((StatusBarViewer) viewer).getNavigationBar().getPreviousPageButton().getActionModel().setActionCommand("pageless"); //$NON-NLS-1$

		// Next Page
		((StatusBarViewer) viewer).getNavigationBar().getNextPageButton().addActionListener(this.viewer);
		((StatusBarViewer) viewer).getNavigationBar().getNextPageButton().getActionModel().setActionCommand("pagemore"); //$NON-NLS-1$

		// Last Page
		((StatusBarViewer) viewer).getNavigationBar().getLastPageButton().addActionListener(this.viewer);
		((StatusBarViewer) viewer).getNavigationBar().getLastPageButton().getActionModel().setActionCommand("pagelast"); //$NON-NLS-1$

		// Previous View
		((StatusBarViewer) viewer).getNavigationBar().getPreviousViewButton().addActionListener(this.viewer);
		((StatusBarViewer) viewer).getNavigationBar().getPreviousViewButton().getActionModel().setActionCommand("previousview"); //$NON-NLS-1$

		// Next View
		((StatusBarViewer) viewer).getNavigationBar().getNextViewButton().addActionListener(this.viewer);
		((StatusBarViewer) viewer).getNavigationBar().getNextViewButton().getActionModel().setActionCommand("nextview"); //$NON-NLS-1$

		// Single Page View mode
		((StatusBarViewer) viewer).getNavigationBar().getSinglePageToggle().addActionListener(this.viewer);
		((StatusBarViewer) viewer).getNavigationBar().getSinglePageToggle().getActionModel().setActionCommand("PMSingle"); //$NON-NLS-1$

		// Single Page Continuous View mode
		((StatusBarViewer) viewer).getNavigationBar().getSinglePageContinuousToggle().addActionListener(this.viewer);
		((StatusBarViewer) viewer).getNavigationBar().getSinglePageContinuousToggle().getActionModel().setActionCommand("PMContinuous"); //$NON-NLS-1$

		// Facing Page View mode
		((StatusBarViewer) viewer).getNavigationBar().getFacingPageToggle().addActionListener(this.viewer);
		((StatusBarViewer) viewer).getNavigationBar().getFacingPageToggle().getActionModel().setActionCommand("PMFacing"); //$NON-NLS-1$

		// Facing Page Continuous View mode
		((StatusBarViewer) viewer).getNavigationBar().getFacingPageContinuousToggle().addActionListener(this.viewer);
		((StatusBarViewer) viewer).getNavigationBar().getFacingPageContinuousToggle().getActionModel().setActionCommand("PMFacingCont"); //$NON-NLS-1$

		((StatusBarViewer) viewer).getNavigationBar().getZoomOutButton().addActionListener(new ActionListener() {
			// The zoom buttons click the toolbar's zoom items, so both run the same zoom code.
			public void actionPerformed(ActionEvent e) {
				viewer.getToolbar().getZoomOutItem().doClick();
			}
		});

		((StatusBarViewer) viewer).getNavigationBar().getZoomInButton().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewer.getToolbar().getZoomInItem().doClick();
			}
		});

		// The presets go into the toolbar's zoom combo after a separator, only when the document
		// options enable them.
		if (this.viewer.getDocumentOptions().showZoomPresets()) {
			((javax.swing.JComboBox) viewer.getToolbar().getZoomCombo()).addItem(new JSeparator());
			viewer.getToolbar().getZoomCombo().addItem(Localizer.bundle.getString("ActualSize")); //$NON-NLS-1$
			viewer.getToolbar().getZoomCombo().addItem(Localizer.bundle.getString("FitToWidth")); //$NON-NLS-1$
			viewer.getToolbar().getZoomCombo().addItem(Localizer.bundle.getString("FitToPage")); //$NON-NLS-1$
		}
	}

	private void registerAwtListener() {
		// Only the motion mask is used, so moves and drags reach onMouseEvent but clicks do not.
		Toolkit.getDefaultToolkit().addAWTEventListener(eventListener, AWTEvent.MOUSE_MOTION_EVENT_MASK);
	}

	void removeAwtListenerFor(PageNavigationBar inNavigationBar) {
		// Removes the listener only when the given bar belongs to this tracker's document; other
		// bars are ignored.
		if (((StatusBarViewer) viewer.getDocument()).getNavigationBar() == inNavigationBar)
			Toolkit.getDefaultToolkit().removeAWTEventListener(eventListener);
	}

	private void onMouseEvent(AWTEvent e) {
		if (viewer.getDocument().getPDFDocument() == null)
			return;

		if (!(e.getSource() instanceof JComponent))
			return;

		int currentPage = viewer.getDocument().getCurrentPageNumber();
		// Positions are measured from the current page's view, so a pointer above or left of it
		// gives negative values.
		PageView pageView = (PageView) viewer.getDocument().getPageView(currentPage);
		if (pageView == null)
			return;

		JComponent source = (JComponent) e.getSource();
		// The cast holds because the listener only receives motion events and refreshMousePosition
		// passes a MouseEvent.
		MouseEvent mouseEvent = (MouseEvent) e;

		// Convert mouse position to window view port space
		Point viewPos = SwingUtilities.convertPoint(source, mouseEvent.getX(), mouseEvent.getY(),
				viewer.getDocument().getScrollPane().getViewport());

		// If our mouse position isn't inside the viewport then return
		Rectangle panelArea = viewer.getDocument().getScrollPane().getViewport().getBounds();
		panelArea.setBounds(0, 0, panelArea.width, panelArea.height);
		// Events whose point falls outside the viewport leave both labels unchanged.
		if (!panelArea.contains(viewPos))
			return;

		// Convert coordinates into page space
		Point locationOnFullsizePiecePainter = SwingUtilities.convertPoint(source, mouseEvent.getX(),
				mouseEvent.getY(), pageView);

		double xLoc = 0;
		double yLoc = 0;
		// Pixels become page units by dividing by zoom times display scale and multiplying by 100:
		// x = 300, zoom 150 and scale 1 give 100 * 300 / 150 = 200.
		if (locationOnFullsizePiecePainter.x != 0) {
			xLoc = 100.0 * (locationOnFullsizePiecePainter.x / (viewer.getDocument().getZoom() * PageViewSettings.displayScale));
		}
		if (locationOnFullsizePiecePainter.y != 0) {
			yLoc = 100.0 * (locationOnFullsizePiecePainter.y / (viewer.getDocument().getZoom() * PageViewSettings.displayScale));
		}

		// If the unit option changed, the unit fields are reloaded and the size label is forced to
		// show the new unit.
		if (!ColorUtil.isEqual(unit, viewer.getDocumentOptions().getMeasurementUnit())) {
			initUnits();
			lastPage = 0;
		}

		((StatusBarViewer) viewer.getDocument()).getNavigationBar()
				.getPointSizeLabel().setText("(" + format.format(xLoc / unitScale) + ", " + format.format(yLoc / unitScale) + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// The size label is rewritten only when the page changes or lastPage was reset; pages are
		// numbered from 1 while getIPage takes a 0-based index.
		if (currentPage != lastPage && currentPage > 0) {
			lastPage = currentPage;

			// show page dimension also.
			String sizeDesc = formatPageSize(viewer.getDocument().getPDFDocument().getIPage(currentPage - 1));

			((StatusBarViewer) viewer.getDocument()).getNavigationBar().getPaperSizeLabel().setText(sizeDesc);
		}
	}

	private String formatPageSize(IPDFPage inPage) {
		double width = inPage.getDisplayWidth() / unitScale;
		double height = inPage.getDisplayHeight() / unitScale;

		//Flip the width and height if we are rotated to be portrait or landscape
		if (inPage.getPageRotation() % 180 != 0) {
			double swap = width;
			width = height;
			height = swap;
		}
		
		return format.format(width) + " x " + format.format(height) + " " + unitLabel; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
	
	private void bindToolbarGroup(PageNavigationBar inNavigationBar) {
		CommandToggleButtonGroup toggleButtonGroup = new CommandToggleButtonGroup();
		// Exactly one view mode stays selected because clearing the selection is not allowed.
		toggleButtonGroup.setAllowsClearingSelection(false);
		toggleButtonGroup.add(inNavigationBar.getSinglePageToggle());
		toggleButtonGroup.add(inNavigationBar.getSinglePageContinuousToggle());
		toggleButtonGroup.add(inNavigationBar.getFacingPageToggle());
		toggleButtonGroup.add(inNavigationBar.getFacingPageContinuousToggle());

		// Pairs each status-bar toggle with the model of the matching app-settings item through
		// ToggleGroupSync.
		ToggleGroupSync toggleGroupSync = new ToggleGroupSync(toggleButtonGroup, viewer.getAppSettings().getPageSettings());

		toggleGroupSync.register(inNavigationBar.getSinglePageToggle(),
				viewer.getAppSettings().getSinglePageItem().getModel());
		toggleGroupSync.register(inNavigationBar.getSinglePageContinuousToggle(),
				viewer.getAppSettings().getSinglePageContinuousItem().getModel());
		toggleGroupSync.register(inNavigationBar.getFacingPageToggle(),
				viewer.getAppSettings().getFacingPageItem().getModel());
		toggleGroupSync.register(inNavigationBar.getFacingPageContinuousToggle(),
				viewer.getAppSettings().getFacingPageContinuousItem().getModel());
	}
	
	private static double getCpuLoad() throws MalformedObjectNameException, ReflectionException, InstanceNotFoundException {
		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();

		// Reads the ProcessCpuLoad attribute of the platform OperatingSystem MBean, a fraction
		// from 0 to 1 or negative when unavailable.
		AttributeList list = mbs.getAttributes(ObjectName.getInstance("java.lang:type=OperatingSystem"), new String[] { "ProcessCpuLoad" }); //$NON-NLS-1$ //$NON-NLS-2$

		if (list.isEmpty())
			return Double.NaN;

		Attribute att = (Attribute) list.get(0);
		Double value = (Double) att.getValue();

		// -1 means no value is available
		if (value == -1.0)
			return Double.NaN;
		// returns a percentage value with 1 decimal point precision
		return ((int) (value * 1000) / 10.0);
	}
}
