/*
 * Swing component for a form-field widget annotation that paints the widget and, while the user
 * edits, swaps in a separate editor component that a subclass builds through yb(). When focus
 * reaches this component, editing starts: qb() creates the editor on first use, c(JComponent)
 * places it in the parent beside this component, then the editor is shown and focused and this
 * component is hidden. When the editor loses focus, editing ends, the value is read back through
 * ab().rd(), and the blur scripts run. Mouse, focus and keystroke events run the widget's
 * JavaScript trigger actions through the handler from ac(), and mouse events on non-editable
 * fields are passed to the parent.
 */
package com.solvalio.pdf.annotations.widgets;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.f.zb;
import com.solvalio.pdf.javascript.Event;
import com.solvalio.pdf.actions.Action;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;
import com.solvalio.pdfViewer.actions.JSAction;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public abstract class g extends y implements FocusListener, KeyListener {

	/**
	 * Editor component, null until qb() first builds it; later calls to qb() reuse it and only
	 * refresh its bounds and font.
	 */
	protected JComponent qb;
	/**
	 * True while the editor is active; it makes hasFocus() report true and stops f from starting a
	 * second edit.
	 */
	private boolean ob;
	/**
	 * Highlight flag set by d(boolean); when true, paint tints the widget unless it has focus or
	 * is read-only.
	 */
	private boolean tb = false;
	public static Color nb = new Color(0.5f, 0.65f, 0.87f);
	public static Color pb = new Color(255, 255, 255);
	/**
	 * Composite applied with the tint only when painting into an image buffer; on other devices
	 * only the colour's own alpha takes effect.
	 */
	private static final Composite rb = new com.solvalio.pdf.k.t(1f, new com.solvalio.pdf.k.s(), null, 0f);
	/**
	 * Tint for image-buffer output, alpha 160 of 255; mb_2 is the lighter tint for other devices,
	 * alpha 100.
	 */
	private static final Color sb = new Color(205, 213, 255, 160);
	private static final Color mb_2 = new Color(205, 213, 255, 100);

	public g(com.solvalio.pdf.annotations.b.p wa, Point2D ofs, IPDFActionHandler actionHandler) {
		super(wa, ofs, actionHandler);
		setFocusable(true);
		// db() is an empty hook here; because the constructor calls it, a subclass override runs
		// before that subclass's own field initializers.
		db();
		setBorder(pb());
		setAutoscrolls(false);

		// Set colors.
		setBackground(wa.getBackground());

		// Set font color.
		Paint pnt = wa.getField().k().e();
		if (pnt instanceof Color)
			setForeground((Color) pnt);

		if (!wa.isEditable()) {
			// A null cursor makes this component inherit its parent's cursor.
			setCursor(null);
		}

		// When v.f rejects the alternate field name, an empty tooltip is stored, and
		// getToolTipText then turns it into null.
		if (!com.solvalio.pdf.f.v.f((Object) wa.getField().getAltFieldName())) {
			setToolTipText(wa.getField().getAltFieldName());
		} else {
			setToolTipText("");
		}

		// This object listens to its own events, and c(JComponent) also registers it on the
		// editor, so the focus handlers must check which component fired.
		addMouseListener(this);
		addKeyListener(this);
		addFocusListener(this);
	}

	public abstract void rb() throws PDFException;
	public abstract void xb() throws PDFException;

	public abstract Object sb();

	/**
	 * Get the border for this field.
	 * @return the border, or null if the border style is not recognized
	 */
	public Border pb() {
		Border b = null;

		com.solvalio.pdf.annotations.b.p wa = (com.solvalio.pdf.annotations.b.p) v_2;

		if (wa.getBorderStyle() == 'S') {
			// The width is truncated to an int, so 1.5 gives a 1-pixel line and widths below 1
			// give 0.
			b = BorderFactory.createLineBorder(wa.getBorderColor(), (int) wa.getBorderWidth());
		} else if (wa.getBorderStyle() == 'B') {
			b = BorderFactory.createBevelBorder(BevelBorder.RAISED);
		} else if (wa.getBorderStyle() == 'D') {
			b = new w(wa.getBorderColor());
		} else if (wa.getBorderStyle() == 'U') {
			// Only the bottom edge is drawn, with the border width as its thickness.
			b = BorderFactory.createMatteBorder(0, 0, (int) wa.getBorderWidth(), 0, wa.getBorderColor());
		} else if (wa.getBorderStyle() == 'I') {
			Border b2 = BorderFactory.createLoweredBevelBorder();
			// A line border in the border colour wraps a lowered bevel.
			b = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(wa.getBorderColor()), b2);
		}

		return b;
	}

	public abstract JComponent yb();

	public void c(JComponent edtComp) {
		if (edtComp == null)
			return;
		
		java.awt.Rectangle r = tb();
		
		// The editor starts hidden and appears only when f calls setVisible(true).
		edtComp.setVisible(false);
		edtComp.setBounds(r);
		edtComp.setForeground(getForeground());
		
		// The font size is the product of ee().i() and n(); for example, 10 × 1.5 gives 15. A
		// product of zero or less keeps the editor's current font.
		float fs = (float)(ub().ee().i() * n());
		if (fs > 0)
			edtComp.setFont(edtComp.getFont().deriveFont(fs));
		
		edtComp.setOpaque(false);
		edtComp.addFocusListener(this);
		edtComp.addKeyListener(this);
		
		// The editor is inserted right after this component in the parent's child list, or
		// appended when this component is not found there.
		int i = b((JComponent) this);

		if (i == -1)
			getParent().add(edtComp);
		else
			getParent().add(edtComp, i + 1);
	}

	// Index of the given component within the parent, or -1 if it is not there
	private int b(JComponent pCmpt) {
		for (int i = 0; i < getParent().getComponentCount(); i++) {
			if (getParent().getComponent(i) == pCmpt)
				return i;
		}

		return -1;
	}

	public com.solvalio.pdf.annotations.b.p ub() {
		return (com.solvalio.pdf.annotations.b.p) v_2;
	}

	public boolean isFocusable() {
		// Only editable widgets accept focus, so a read-only field never starts editing from a
		// click or from traversal.
		if (!super.isFocusable() || !ub().isEditable())
			return false;
		return true;
	}

	public boolean hasFocus() {
		// Reports focus during editing even though the editor holds the real focus; paint relies
		// on this to skip the highlight while editing.
		if (!super.hasFocus() && !vb())
			return false;
		return true;
	}

	public boolean vb() {
		return ob;
	}

	protected void db() {
	}

	public void focusGained(FocusEvent event) {
		// Ignores temporary changes and events fired by the editor, which shares this listener, so
		// only focus arriving at the widget itself starts editing.
		if (event.isTemporary() || event.getComponent() != this)
			return;

		// Scroll the field into view
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Runs after the current event. If the field lies wholly outside the visible area,
				// the parent first scrolls to its full rectangle and then to the field's bounds.
				JComponent parent = (JComponent) getParent();
				if (parent != null) {
					if (!parent.getVisibleRect().intersects(getBounds())) {
						parent.scrollRectToVisible(new java.awt.Rectangle(0, 0, parent.getWidth(), parent.getHeight()));
					}
					parent.scrollRectToVisible(getBounds());
				}
			}
		});

		// Starts editing and moves focus into the editor; then the focus scripts run and the field
		// is notified with code 0, matched by code 1 in focusLost.
		f(true);

		ob();

		if (ub().getField() != null)
			ub().getField().d(0);
	}

	/**
	 * Non-JSAction entries are skipped. A failing script is printed only when com.solvalio.i.b.j() is
	 * true, and the remaining actions still run.
	 */
	protected void ob() {		
		com.solvalio.pdf.javascript.c jser = ac();
		if (jser == null)
			return;

		if (ub().getTriggerActions() == null || ub().getTriggerActions().getFocusActions() == null)
			return;

		Vector actions = ub().getTriggerActions().getFocusActions();

		for (int i = 0; i < actions.size(); i++) {
			if (actions.get(i) instanceof JSAction) {
				try {
					jser.c((JSAction) actions.get(i), jser.b(ub()), Boolean.FALSE, Boolean.FALSE, ub().getField().getFullFieldName());
				} catch (PDFException e) {
					if (com.solvalio.i.b.j())
						e.printStackTrace();
				}
			}
		}
	}

	public void focusLost(FocusEvent event) {
		if (event.isTemporary())
			return;

		// Acts when qb() yields no editor or when the editor lost focus. When f passes focus from
		// this widget to its editor, this widget's own focusLost is ignored, so the edit
		// continues.
		if (qb() == null || event.getComponent() == qb()) {
			// Editing ends and the widget is shown again before its value is read, then the blur
			// scripts run, then the field gets code 1. A failure to read the value is always
			// printed.
			wb();
			try {
				ab().rd().getValueFromComponent(this);
			} catch (PDFException e) {
				e.printStackTrace();
			}
			bc();

			if (ub().getField() != null)
				ub().getField().d(1);
		}
	}

	protected void bc() {		
		com.solvalio.pdf.javascript.c jser = ac();
		if (jser == null)
			return;

		if (ub().getTriggerActions() == null || ub().getTriggerActions().getBlurActions() == null)
			return;

		Vector actions = ub().getTriggerActions().getBlurActions();

		for (int i = 0; i < actions.size(); i++) {
			if (actions.get(i) instanceof JSAction) {
				try {
					jser.d((JSAction) actions.get(i), jser.b(ub()), Boolean.FALSE, Boolean.FALSE, ub().getField().getFullFieldName());
				} catch (PDFException e) {
					if (com.solvalio.i.b.j())
						e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The widget rectangle, made relative to the page offset p_2, is mapped to device pixels. The
	 * parent's transform is used when the parent is a com.solvalio.pdf.g.y. getBounds rounds outward
	 * to whole pixels.
	 */
	public java.awt.Rectangle tb() {
		// Calculate the location of the component in PDF space
		Rectangle2D.Double rect = new Rectangle2D.Double();
		// setRect copies the values, so subtracting the page offset p_2 leaves the annotation's
		// own rectangle unchanged.
		rect.setRect(v_2.getRectangle());
		rect.x -= p_2.getX();
		rect.y -= p_2.getY();

		if (getParent() instanceof com.solvalio.pdf.g.y) {
			AffineTransform iat = ((com.solvalio.pdf.g.y) getParent()).i();
			return iat.createTransformedShape(rect).getBounds();
		} else {
			// Otherwise use this component's own transform
			AffineTransform iat = i();
			return iat.createTransformedShape(rect).getBounds();
		}
	}

	public JComponent qb() {
		// The first call builds and installs the editor; later calls re-sync its bounds from tb()
		// and its font by the same rule as c(JComponent).
		if (qb == null) {
			JComponent c = yb();
			c(c);
			qb = c;
		} else {
			Rectangle r = tb();
			qb.setBounds(r);

			float fs = (float)(ub().ee().i() * n());
			if (fs > 0)
				qb.setFont(qb.getFont().deriveFont(fs));
		}

		return qb;
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void paint(Graphics g) {
		Graphics2D g2D = (Graphics2D) g;

		// Get the current transform
		AffineTransform origAF = g2D.getTransform();

		// Transform the PDF space into device space
		g2D.transform(i());
		g2D.translate(o, m);

		// Set some reasonable defaults on the graphics context for all
		// annotations
		g2D.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2D.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2D.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);

		v_2.paint(g2D);

		// The tint is drawn only on highlighted, editable widgets that are not being edited. The
		// fill covers the annotation's width and height from the local origin, and required fields
		// also get a red outline.
		if (tb && !hasFocus() && ub().isEditable()) {
			AffineTransform oriAF = g2D.getTransform();
			Composite origCp = g2D.getComposite();

			// Applies a small shift that depends on rotation, see c(Graphics2D); the saved oriAF
			// undoes it afterwards.
			c(g2D);

			// Image buffers get the stronger tint with composite rb; other devices get the lighter
			// tint with the current composite.
			if (g2D.getDeviceConfiguration().getDevice().getType() == GraphicsDevice.TYPE_IMAGE_BUFFER) {
				g2D.setColor(sb);
				g2D.setComposite(rb);
			} else {
				g2D.setColor(mb_2);
			}
			Rectangle2D.Double rect = new Rectangle2D.Double(0, 0, v_2.getRectangle().getWidth(), v_2.getRectangle().getHeight());
			g2D.fill(rect);
			// The composite is restored before the outline, so the red frame draws with the
			// original composite.
			g2D.setComposite(origCp);

			if (ub().getField().isRequired()) {
				g2D.setColor(Color.red);
				g2D.draw(rect);
			}
			g2D.setTransform(oriAF);
		}

		// Restore the original transform
		g2D.setTransform(origAF);
	}

	public String getToolTipText() {
		// JComponent stores its tooltip under the client property "ToolTipText"; returning null
		// when v.f rejects that text turns the tooltip off instead of showing an empty one.
		if (com.solvalio.pdf.f.v.f((Object) (String) getClientProperty("ToolTipText"))) {
			return null;
		}

		return (String) getClientProperty("ToolTipText");
	}

	private void c(Graphics2D pG2d) {
		// Calculate the rotation angle in degrees.
		double angle = l() * 180 / Math.PI % 360;

		// Adjust the translation factor to address rotation.
		double txf = 1 / n();
		// Each offset is 1/n(); for example, n() = 2 gives 0.5 in each direction before any sign
		// flip.
		double tyf = 1 / n();

		// Flip the offset direction to match the rotation.
		if (angle == 90) {
			tyf *= -1;
		} else if (angle == 180) {
			txf *= -1;
			tyf *= -1;
		} else if (angle == 270) {
			txf *= -1;
		}

		pG2d.translate(txf, tyf);
	}

	public void e(boolean editing) {
		ob = editing;
	}

	public synchronized void f(boolean saveOld) {
		// Returns at once for read-only fields, for fields that cannot be edited, and when editing
		// is already under way, so repeated focus events don't start a second edit.
		if (!ub().isEditable() || !ub().canEdit() || vb())
			return;

		// The flag is set before the editor is touched, so hasFocus() already reports true while
		// focus moves.
		e(true);
		if (qb() != null) {
			qb().setVisible(true);

			if (saveOld) {
				// Focus moves into the editor only when saveOld is true; focusGained always passes
				// true.
				qb().grabFocus();
			}

			// Hiding this widget is queued until after the current event, leaving the editor
			// visible in its place.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					setVisible(false);
				}
			});
			try {
				// Subclass hook that runs once the editor is visible; its failures are printed
				// only when com.solvalio.i.b.j() is true.
				rb();
			} catch (PDFException e) {
				if (com.solvalio.i.b.j())
					e.printStackTrace();
			}
		}

		if (getParent() != null)
			getParent().repaint();
	}

	public void wb() {
		// Reverse of f: hides the editor, shows the widget again and clears the flag; ignored when
		// not editing or when the field is read-only.
		if (!ub().isEditable() || !vb())
			return;

		if (qb() != null) {
			qb().setVisible(false);
			setVisible(true);
		}

		e(false);

		if (getParent() != null)
			getParent().repaint();
	}

	public boolean nb() {
		return tb;
	}

	public void d(boolean bActive) {
		tb = bActive;
		repaint();
	}

	protected void s() {
		super.s();

		// Refreshes the editor's bounds and font only when an editor already exists, since calling
		// qb() would otherwise build one.
		if (qb != null)
			qb();
	}

	public void mouseDragged(MouseEvent mouseevent) {
		// Read-only widgets pass mouse events to the parent, so the page beneath handles drags and
		// clicks.
		if (!ub().isEditable() && getParent() != null)
			getParent().dispatchEvent(mouseevent);
		else
			super.mouseDragged(mouseevent);
	}

	public void mouseMoved(MouseEvent mouseevent) {
		if (!ub().isEditable() && getParent() != null)
			getParent().dispatchEvent(mouseevent);
		else
			super.mouseMoved(mouseevent);
	}

	public void mousePressed(MouseEvent e) {
		if (!ub().isEditable() && getParent() != null)
			getParent().dispatchEvent(e);
		else {
			// Only a plain left press on a focusable widget requests focus, which starts editing
			// through focusGained, and then runs the mouse-down scripts.
			if (e.getButton() == MouseEvent.BUTTON1 && !e.isPopupTrigger() && isFocusable()) {
				setRequestFocusEnabled(true);
				requestFocus();

				super.mousePressed(e);

				b(e.isControlDown(), e.isShiftDown());
			}
		}
	}

	protected void b(Boolean comp, Boolean shift) {
		com.solvalio.pdf.javascript.c jser = ac();
		if (jser == null)
			return;

		if (ub().getTriggerActions() == null || ub().getTriggerActions().getMouseDownActions() == null)
			return;

		Vector actions = ub().getTriggerActions().getMouseDownActions();

		for (int i = 0; i < actions.size(); i++) {
			if (actions.get(i) instanceof JSAction) {
				try {
					jser.g((JSAction) actions.get(i), jser.b(ub()), comp, shift, ub().getField().getFullFieldName());
				} catch (PDFException e1) {
					if (com.solvalio.i.b.j())
						e1.printStackTrace();
				}
			}
		}
	}

	public void mouseReleased(MouseEvent e) {
		if (!ub().isEditable() && getParent() != null)
			getParent().dispatchEvent(e);
		else {
			super.mouseReleased(e);

			d(e.isControlDown(), e.isShiftDown());
		}
	}

	protected void d(Boolean comp, Boolean shift) {
		com.solvalio.pdf.javascript.c jser = ac();
		if (jser == null)
			return;

		Vector actions = new Vector();

		// The annotation's own action list takes precedence; the mouse-up trigger actions run only
		// when that list is null. Either list is copied into a new Vector before it runs.
		if (ub().getActions() != null) {
			actions.addAll(ub().getActions());
		} else if (ub().getTriggerActions() != null && ub().getTriggerActions().getMouseUpActions() != null) {
			actions.addAll(ub().getTriggerActions().getMouseUpActions());
		}

		for (int i = 0; i < actions.size(); i++) {
			if (actions.get(i) instanceof JSAction) {
				try {
					jser.b((JSAction) actions.get(i), jser.b(ub()), comp, shift, ub().getField().getFullFieldName());
				} catch (PDFException e1) {
					if (com.solvalio.i.b.j())
						e1.printStackTrace();
				}
			}
		}
	}

	public void mouseEntered(MouseEvent e) {
		super.mouseEntered(e);

		c(e.isControlDown(), e.isShiftDown());
	}

	protected void c(Boolean comp, Boolean shift) {
		com.solvalio.pdf.javascript.c jser = ac();
		if (jser == null)
			return;

		if (ub().getTriggerActions() == null || ub().getTriggerActions().getMouseEnteredActions() == null)
			return;

		Vector actions = ub().getTriggerActions().getMouseEnteredActions();

		for (int i = 0; i < actions.size(); i++) {
			if (actions.get(i) instanceof JSAction) {
				try {
					jser.f((JSAction) actions.get(i), jser.b(ub()), comp, shift, ub().getField().getFullFieldName());
				} catch (PDFException e1) {
					if (com.solvalio.i.b.j())
						e1.printStackTrace();
				}
			}
		}
	}

	public void mouseExited(MouseEvent e) {
		super.mouseExited(e);

		e(e.isControlDown(), e.isShiftDown());
	}

	protected void e(Boolean comp, Boolean shift) {
		com.solvalio.pdf.javascript.c jser = ac();
		if (jser == null)
			return;

		if (ub().getTriggerActions() == null || ub().getTriggerActions().getMouseExitedActions() == null)
			return;

		Vector actions = ub().getTriggerActions().getMouseExitedActions();

		for (int i = 0; i < actions.size(); i++) {
			if (actions.get(i) instanceof JSAction) {
				try {
					jser.e((JSAction) actions.get(i), jser.b(ub()), comp, shift, ub().getField().getFullFieldName());
				} catch (PDFException e1) {
					if (com.solvalio.i.b.j())
						e1.printStackTrace();
				}
			}
		}
	}

	public void b(List actions, ComponentEvent ev) {
		super.b(actions);

		if (actions == null || ac() == null)
			return;

		for (int i = 0; i < actions.size(); i++) {
			@SuppressWarnings("unused")
			boolean test = ((Action) actions.get(i)) instanceof JSAction;
		}
	}

	protected com.solvalio.pdf.javascript.c ac() {
		// The handler comes from the field's n().d() cast to com.solvalio.pdfViewer.j.b; when it
		// is null, every script method here returns without running anything.
		return ((com.solvalio.pdfViewer.j.b) ub().getField().n().d()).getJSHandler();
	}

	protected String b(String fieldValue, String val_W_KStarted, int start) {
		// Keystroke check with an empty change value cv.
		return b(fieldValue, "", val_W_KStarted, start);
	}

	protected String b(String startChars, String cv, String val_W_KStarted, int start) {
		// Each keystroke script receives the value produced by the one before it; if the first
		// turns "a" into "A", the second is given "A", and the last result is returned.
		String val_W_K = startChars;

		com.solvalio.pdf.javascript.c jser = ac();

		if (jser == null) {
			return startChars;
		}

		if (ub().getField().getTriggerActions() == null || ub().getField().getTriggerActions().getKeystrokeActions() == null)
			return startChars;

		Vector actions = ub().getField().getTriggerActions().getKeystrokeActions();

		for (int i = 0; i < actions.size(); i++) {
			if (actions.get(i) instanceof JSAction) {
				try {
					// The field, not the widget, is the script target, and both selection ends are
					// set to start.
					Event ev = jser.b((JSAction) actions.get(i), jser.b(ub().getField()), new Integer(0), val_W_K, cv, Boolean.FALSE,
							Boolean.FALSE, Boolean.FALSE, new Integer(start), new Integer(start), ub().getField().getFullFieldName(), val_W_KStarted,
							Boolean.FALSE);
					// A script that clears rc rejects the keystroke: an empty string is returned
					// at once and the remaining scripts don't run.
					if (!ev.jsGet_rc())
						return "";
					else
						val_W_K = ev.jsGet_change();
				} catch (PDFException e) {
					if (com.solvalio.i.b.j())
						e.printStackTrace();
					// A failing script makes the method return the original startChars, dropping
					// any changes made by earlier scripts.
					return startChars;
				}
			}
		}

		return val_W_K;
	}

	public boolean zb() {
		return zb.d(ab());
	}
}
