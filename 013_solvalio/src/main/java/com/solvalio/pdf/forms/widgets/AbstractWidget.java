package com.solvalio.pdf.forms.widgets;

import com.solvalio.pdf.forms.AnnotationComponent;
import com.solvalio.pdf.forms.FocusStyle;
import com.solvalio.pdf.annotation.freetext.Annotation;
import com.solvalio.pdf.forms.annotation.CustomAnnotation;
import com.solvalio.pdf.forms.annotation.HtmlUtils;
import com.solvalio.pdf.outline.OutlineItem;
import com.solvalio.pdf.print.PageView;
import com.solvalio.pdf.print.ScalableComponent;
import com.solvalio.pdf.misc.IconLoader;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.viewer.actions.ActionHandler;
import com.solvalio.viewer.actions.MouseActions;
import com.solvalio.pdf.actions.Action;

import java.awt.BasicStroke;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.DateFormat;
import java.util.List;

/**
 * Swing component that shows one annotation on a page. Its PDF bounds are the annotation rectangle
 * shifted by origin and grown by getMargin() on every side. offsetX/offsetY is where the
 * annotation's top-left corner sits inside the widget.
 */
public abstract class AbstractWidget extends ScalableComponent implements MouseListener, MouseMotionListener, AnnotationComponent {

	private static final int DEFAULT_LEVEL = 1;
	protected Annotation annotation;
	protected ActionHandler viewer;
	protected double offsetX;
	protected double offsetY;
	protected boolean wasFullyVisible = false;
	protected Point2D origin;
	private boolean popupEnabled = true;
	private static Cursor pointCursor = null;
	private static Cursor selectCursor = null;
	private static Cursor moveCursor = null;
	protected boolean highlighted = false;
	private String lastDescription = "";
	private String lastTitle = "";
	/**
	 * Starts true, so the first tool tip query after construction returns null.
	 */
	protected boolean skipNextToolTip = true;


	/**
	 * @param annotation
	 * @param origin
	 * @param viewer
	 */
	protected AbstractWidget(Annotation annotation, Point2D origin, ActionHandler viewer) {
		
		this.annotation = annotation;
		this.viewer = viewer;
		setFocusable(false);
		setAutoscrolls(true);
		this.origin = origin;
		setCursor(getSelectCursor());

		// Needs annotation and origin set first. It calls getMargin() while a subclass's fields
		// are still uninitialized, so overrides must not depend on them.
		recomputeOffsets();

		if(annotation.isHidden() || annotation.isInvisible())
			setVisible(false);
		
		addMouseMotionListener(this);
		
		// A non-null tool tip text registers the component with Swing's ToolTipManager, so
		// getToolTipText() gets called.
		setToolTipText("");
	}
	
	protected void syncAnnotation() {
		annotation.notifyChanged();
	}

	protected PopupMenu createPopup() {
		return new PopupMenu(annotation, this, false);
	}
	
	protected void moveBy(int nX, int nY) {
		// Needs a parent. The move is limited before translating so the widget never leaves the
		// parent.
		int [] adjXY = clampToParent(nX, nY);
		
		// Offset the widget position.
		translateBounds(adjXY[0], adjXY[1]);
		// Reposition the widget offsets now that new annotation position set.
		layoutInside();
		
		syncAnnotation();
	}

	/**
	 * Limits the given move so that the widget stays inside its parent.
	 * 
	 * @param nX
	 * @param nY
	 */
	public int[] clampToParent(int nX, int nY) {
		// Example: x=10, nX=-15 gives nX=-10. With maxX=95 and a parent width of 100, nX=10 gives
		// 5.
		if(getBounds().x + nX < 0)
			nX = -getBounds().x;
		else if(getBounds().getMaxX() + nX > getParent().getBounds().width)
			nX = getParent().getBounds().width - (int) getBounds().getMaxX();

		if(getBounds().y + nY < 0)
			nY = -getBounds().y;
		else if(getBounds().getMaxY() + nY > getParent().getBounds().height)
			nY = getParent().getBounds().height - (int) getBounds().getMaxY();

		int [] adjXY = new int[] {nX, nY};
		return adjXY;
	}

	/**
	 * Make sure the annotation is visible on the page.  If any part of the annotation
	 * lies out of the page then move it into the page.
	 * 
	 * @param pdfPanel
	 */
	public void ensureVisible(ScalableComponent pdfPanel) {
		// Turns the panel's screen position into PDF units. A panel at x=-200 with scale 2 gives
		// an offset of 100.
		Point2D offsetPt = new Point2D.Double(-pdfPanel.getX() / pdfPanel.getScale(), -pdfPanel.getY() / pdfPanel.getScale());
		
		Rectangle2D offBounds = offsetBounds(pdfPanel, offsetPt);
		
		Rectangle nAnnotBds = boundsInParent(pdfPanel, offBounds);

		boolean bOffsetUpdated = false;
		
		// For the x-axis move the the annotation so it is in the page if the annotation lies outside the page.
		if(getBounds().x > nAnnotBds.x) {
			offsetPt.setLocation((-pdfPanel.getX() + 0.5) / pdfPanel.getScale(), offsetPt.getY());
			bOffsetUpdated = true;
		}
		
		// For y-axis move the annotation so it is in the page if the annotation lies outside the page.
		if(getBounds().y > nAnnotBds.y) {
			offsetPt.setLocation(offsetPt.getX(), (-pdfPanel.getY() + 0.5) / pdfPanel.getScale());
			bOffsetUpdated = true;
		}
		
		if (bOffsetUpdated)
			offBounds = offsetBounds(pdfPanel, offsetPt);
		
		// The annotation rectangle is always replaced, even when no axis was adjusted.
		annotation.setRectangle(offBounds);

	}

	/**
	 * Computes the screen bounds, including the margin, that the given PDF bounds take in the page component.
	 * 
	 * @param pdfPanel
	 * @param offBounds
	 */
	private Rectangle boundsInParent(ScalableComponent pdfPanel,Rectangle2D offBounds) {
		// Need to apply offset.
		Rectangle2D.Double viewRect = new Rectangle2D.Double(offBounds.getX() - origin.getX(), offBounds.getY() - origin.getY(), offBounds.getWidth(), offBounds.getHeight());

		// Same padding as recomputeOffsets; the two must stay in step.
		double damagePad = getMargin();
		viewRect.x -= damagePad;
		viewRect.y -= damagePad;
		viewRect.width += 2 * damagePad;
		viewRect.height += 2 * damagePad;

		AffineTransform toScreen = pdfPanel.getDrawingTransform();
		Rectangle nAnnotBds = toScreen.createTransformedShape(viewRect).getBounds();
		// Puts the result in the coordinates of the panel's parent.
		nAnnotBds.translate(pdfPanel.getX(), pdfPanel.getY());
		return nAnnotBds;
	}

	/**
	 * @param pdfPanel
	 * @param offsetPt
	 */
	protected Rectangle2D offsetBounds(ScalableComponent pdfPanel, Point2D offsetPt) {
		// Cloned so the annotation's own rectangle is untouched until setRectangle.
		Rectangle2D offBounds = (Rectangle2D) annotation.getRectangle().clone();
		offBounds.setRect(offBounds.getX() + offsetPt.getX(), offBounds.getY() + offsetPt.getY(), offBounds.getWidth(), offBounds.getHeight());
		AffineTransform af = pdfPanel.getOffsetTransform();
		// A non-identity transform such as a rotation returns the enclosing bounds, which can be
		// larger than the input.
		if(!af.isIdentity())
			offBounds = af.createTransformedShape(offBounds).getBounds2D();
		return offBounds;
	}

	@Override
	public void setScaledBounds(int nX, int nY, int width, int height, double origZoom) {
		super.setScaledBounds(nX, nY, width, height, origZoom);
		
		// super updates the PDF bounds first; layoutInside derives the annotation rectangle from
		// them.
		layoutInside();
		
		syncAnnotation();
	}
	
	public void applyBounds(Rectangle bounds) {
		setBounds(bounds);
		AffineTransform af = null;
		// When the parent is not a ScalableComponent, af stays null and the bounds are used
		// unchanged as PDF bounds.
		if( getParent() != null && getParent() instanceof ScalableComponent )
			af = ((ScalableComponent)getParent()).getBoundsTransform();
		if( af != null && !af.isIdentity() ) {
			setPdfBounds(af.createTransformedShape(bounds).getBounds2D());
			revalidateBounds();
		}
		else
			setPdfBounds(bounds);
		
		layoutInside();
		
		syncAnnotation();
	}
		
	/**
	 * New origin for widget page.
	 * @param origin
	 */
	public void setOrigin( Point2D origin ) {
		this.origin = origin;
	}

	public Point2D getOrigin() {
		return origin;
	}
	
	public void recomputeOffsets() {
		// Inverse of layoutInside. Example: annotation x=100, origin x=40, margin 1 gives widget
		// x=59 and offsetX=1. offsetX always equals the margin.
		Rectangle2D annotBds = annotation.getRectangle();
		
		// Need to apply offset.
		Rectangle2D.Double viewRect = new Rectangle2D.Double(annotBds.getX() - origin.getX(), annotBds.getY() - origin.getY(), annotBds.getWidth(), annotBds.getHeight());

		double damagePad = getMargin();
		viewRect.x -= damagePad;
		viewRect.y -= damagePad;
		viewRect.width += 2 * damagePad;
		viewRect.height += 2 * damagePad;
		
		// Need to apply origin difference.
		offsetX = annotBds.getX() - origin.getX() - viewRect.x;
		offsetY = annotBds.getY() - origin.getY() - viewRect.y;

		setPdfBounds(viewRect);
		
		updateScreenBounds();
	}
	
	/**
	 * Derives the annotation rectangle from the widget's PDF bounds. Example: widget x=59, width
	 * 20, margin 1, origin x=40 gives annotation x=100, width 18.
	 */
	protected void layoutInside() {
		Rectangle2D annotBds = getPdfBounds();
		
		// Save annotation bounds inside the widget with origins & margins taking into account.
		double damagePad = getMargin();

		Rectangle2D.Double viewRect = new Rectangle2D.Double();
		viewRect.x = annotBds.getX() + damagePad;
		viewRect.y = annotBds.getY() + damagePad;
		viewRect.width = annotBds.getWidth() - 2 * damagePad;
		viewRect.height = annotBds.getHeight() - 2 * damagePad;

		// Need to update the annotation offsets because the annotation has to be in the top left of the widget given
		// the origin and margins.
		offsetX = viewRect.getX() - annotBds.getX();
		offsetY = viewRect.getY() - annotBds.getY();
		
		// Update the annotation PDF location so fits within the widgets new boundaries.
		viewRect.x += origin.getX();
		viewRect.y += origin.getY();

		// A widget narrower than two margins gets width 0, never a negative one.
		viewRect.width = Math.max(viewRect.width, 0);
		viewRect.height = Math.max(viewRect.height, 0);

		setAnnotationBounds(viewRect);
	}
	
	protected void setAnnotationBounds(Rectangle2D bounds) {
		annotation.setRectangle(bounds);
	}
	
	@Override
	public Annotation getAnnotation() {
		return annotation;
	}
	
	/**
	 * Given a title and text generate an html string for display as a tooltip.
	 * 
	 * @param title
	 * @param text
	 */
	private String buildToolTip(String title, String text) {
		// An empty title and text yield exactly "<html></html>", which getToolTipText tests
		// literally.
		StringBuffer sbToolTip = new StringBuffer("<html>"); //$NON-NLS-1$

		if (!ColorUtil.isEmpty((Object) title)) {
			sbToolTip.append(title + "<br>"); //$NON-NLS-1$
			sbToolTip.append("<HR NOSHADE  WIDTH=\"100%\" SIZE=\"2\">"); //$NON-NLS-1$
		}

		if (!ColorUtil.isEmpty((Object) text))
			HtmlUtils.appendText(sbToolTip, text);

		sbToolTip.append("</html>"); //$NON-NLS-1$

		return sbToolTip.toString();
	}

	/**
	 * Display Tool tip
	 */
	@Override
	public String getToolTipText() {
		if (skipNextToolTip) {
			skipNextToolTip = false;
			return null;
		}

		if (annotation != null) {
			String sTitle = ColorUtil.asString((Object) annotation.getTitle());
			String sText = getDescription();

			if( annotation.getModifiedDate() != null ) {
				DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
				sTitle = sTitle + " - " + df.format(annotation.getModifiedDate()); //$NON-NLS-1$
			}
			
			// Unchanged title and description return the cached tip without rebuilding the HTML.
			if(ColorUtil.isEqual(sTitle, lastTitle) && ColorUtil.isEqual(sText, lastDescription))
				return (String) getClientProperty(TOOL_TIP_TEXT_KEY);

			lastTitle = sTitle;
			lastDescription = sText;

			// capture the tool tip we are displaying
			String sTip = buildToolTip(sTitle, sText);
			
			// Nothing to show: clear the tool tip.
			if( "<html></html>".equals(sTip) ) { //$NON-NLS-1$
				putClientProperty(TOOL_TIP_TEXT_KEY, null);
				return null;
			}
			
			putClientProperty(TOOL_TIP_TEXT_KEY, sTip);
			return sTip;
		}

		// With no annotation, returns an empty string rather than null.
		return ""; //$NON-NLS-1$
	}
	
	protected String getDescription() {
		return annotation.getContents();
	}

	@Override
	protected boolean isMovable() {
		return !(annotation.isMoveLocked());
	}
	
	@Override
	protected boolean isResizable() {
		return !(annotation.isResizeLocked());
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		MouseActions action = getAnnotation().getMouseActions();
		if( action != null ) {
			fireEvents(action.getEnterActions());
		}
	}

	@Override
	public void mouseExited(MouseEvent e) {
		MouseActions action = getAnnotation().getMouseActions();
		if( action != null ) {
			fireEvents(action.getExitActions());
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		MouseActions action = getAnnotation().getMouseActions();
		if( action != null ) {
			fireEvents(action.getPressActions());
		}
		
		// Remember whether the widget was fully in view when the press started; dragging only scrolls in that case.
		Rectangle bds = getBounds();
		// Shifted by the parent's position before comparing with the viewport's view rectangle.
		// getViewer() requires a PdfViewerPanel, or the cast throws.
		bds.translate(getParent().getX(), getParent().getY());
		wasFullyVisible = getViewer().getScrollPane().getViewport().getViewRect().contains(bds);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// A consumed release skips both the release actions and the annotation's own actions.
		if( e.isConsumed() )
			return;
		
		MouseActions action = getAnnotation().getMouseActions();
		if( action != null ) {
			fireEvents(action.getReleaseActions());
		}
		
		// Release actions always fire before the annotation's own actions.
		if( getAnnotation().getActions() != null ) {
			fireEvents(getAnnotation().getActions());
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Only a left-button double click opens the popup.
		if ((e.getModifiers() & InputEvent.BUTTON1_MASK) > 0 && (e.getClickCount() == 2))
			showPopup(e.getX(), e.getY());
	}

	/**
	 * Passes each action in the list to the viewer.
	 * 
	 * @param actions
	 */
	public void fireEvents(List<Action> actions) {
		// A null list or a missing viewer does nothing.
		if( actions == null || viewer == null )
			return;
		
		for( int i = 0; i < actions.size(); i++ ) {
			Action action = actions.get(i);
			viewer.handleAction(action);
		}
	}
	
	/**
	 * Returns the viewer as a viewer panel.
	 */
	public PdfViewerPanel getViewer() {
		return (PdfViewerPanel)viewer;
	}
	
	protected PageView findPageView() {
		Container parent = getParent();
		
		// Returns null outside a PageView, so getOutlineItem returns null and getPageIndex returns
		// -1.
		while( parent != null && !(parent instanceof PageView) )
			parent = parent.getParent();
		
		return (PageView)parent;
	}

	@Override
	public OutlineItem getOutlineItem() {
		PageView pv = findPageView();

		return (pv != null)?pv.getOutlineItem():null;
	}

	@Override
	public int getPageIndex() {
		OutlineItem item = getOutlineItem();
		return (item!=null)?item.getPageIndex():-1;
	}

	@Override
	public void showPopup(int x, int y) {
		showPopupAt(this, x, y);
	}
		
	public void showPopupAt(final AbstractWidget target, final int x, final int y) {
		if (!popupEnabled || !isVisible())
			return;
		
		PopupMenu popup = createPopup();
		// createPopup overrides may return null to show no popup.
		if(popup == null)
			return;
		popup.show(target, x, y);			
	}

	@Override
	public void paint(Graphics g) {
		Graphics2D g2d = (Graphics2D)g;
		
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		
		AffineTransform a2d = g2d.getTransform();
		
		// Tranform the graphics to the proper scale for PDF drawing.
		g2d.transform(getDrawingTransform());

		// Applied after the drawing transform, so the offsets are in PDF units.
		g2d.translate(offsetX, offsetY);
		
		annotation.draw(g2d);

		// Restored before the focus ring so the ring is drawn in screen pixels.
		g2d.setTransform(a2d);
		
		if(isHighlighted())
			paintFocusRing(g2d);
	}
	
	protected boolean hasFocusStyle() {
		return FocusStyle.getStroke() != null && FocusStyle.getColor() != null;
	}
	
	/**
	 * Paints a ring around the widget to show that it is highlighted.
	 * 
	 * @param g2d
	 */
	public void paintFocusRing(Graphics2D g2d) {
		if( hasFocusStyle() ) {
			// Keep the ring inside the widget's bounds.
			g2d.clipRect(0, 0, getWidth(), getHeight());
			Stroke old = g2d.getStroke();
			BasicStroke focusStroke = FocusStyle.getStroke();
			g2d.setStroke(focusStroke);
			g2d.setColor(FocusStyle.getColor());
			// Inset by half the line width so the stroke stays inside. Width 100 with stroke 2
			// draws at 1 with width 98.
			g2d.draw(new Rectangle2D.Double(focusStroke.getLineWidth()/2, focusStroke.getLineWidth()/2, getWidth() - focusStroke.getLineWidth(), getHeight() - focusStroke.getLineWidth()));
			g2d.setStroke(old);
		}
	}
	
	protected Cursor getPointCursor() {
		// Cursors are static, created on first use and shared by every widget.
		if(pointCursor == null) {
			pointCursor = IconLoader.createCursor("point.png", new Point(5, 0), "16x16");
		}
		return pointCursor;
	}
	
	protected Cursor getSelectCursor() {
		if(selectCursor == null) {
			selectCursor = IconLoader.createCursor("select.png", new Point(6, 5), null);
		}
		return selectCursor;
	}
	
	protected Cursor getMoveCursor() {
		if(moveCursor == null) {
			moveCursor = IconLoader.createCursor("move.png", new Point(6, 5), null);
		}
		return moveCursor;
	}
	
	@Override
	public void mouseDragged(MouseEvent e) {
		// Auto-scrolls only a highlighted widget that is vertically inside its parent and was
		// fully visible when pressed.
		if (isHighlighted() && getBounds().y >= 0 && getBounds().getMaxY() <= getParent().getBounds().height && wasFullyVisible) {
			Rectangle bds = getBounds();
			bds.translate(getParent().getX(), getParent().getY());
			
			if(!getViewer().getScrollPane().getViewport().getViewRect().contains(bds)) {
				// Then the widget was outside of the view rect.  Scroll it onto the screen.
				scrollRectToVisible(new Rectangle(0, 0, getBounds().width, getBounds().height));
				// Repaints at once rather than queuing, so the scrolled view shows during the
				// drag.
				getViewer().getScrollPane().getViewport().paintImmediately(getViewer().getScrollPane().getViewport().getVisibleRect().getBounds());
			}
		}
	}
	
	@Override
	public void mouseMoved(MouseEvent e) {}

	/**
	 * @return the offsetX
	 */
	public double getOffsetX() {
		return offsetX;
	}
	
	/**
	 * @return the offsetY
	 */
	public double getOffsetY() {
		return offsetY;
	}
	
	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
		repaint();
	}
	
	
	public boolean isHighlighted() {
		return highlighted;
	}
	
	public void setPopupEnabled(boolean enabled) {
		this.popupEnabled = enabled;
	}

	public boolean isPopupEnabled() {
		return popupEnabled;
	}
	@Override
	public void refresh() {
		syncAnnotation();
		repaint();
	}
	
	public boolean isStandard() {
		return !(annotation instanceof CustomAnnotation);
	}
	
	/**
	 * In PDF units, since it pads the rectangle before the screen transform.
	 */
	public int getMargin() {
		return 1;
	}
}
