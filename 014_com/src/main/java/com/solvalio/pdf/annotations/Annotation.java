package com.solvalio.pdf.annotations;

import com.solvalio.render.content.FormXObject;
import com.solvalio.document.structure.OptionalContent;
import com.solvalio.render.content.PDFContext;
import com.solvalio.render.content.PageRef;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.LayerListener;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.PDFRenderHints;
import com.solvalio.pdf.actions.Action;
import com.solvalio.pdf.actions.IPDFActionHandler;
import com.solvalio.pdf.actions.JSAction;
import com.solvalio.pdf.actions.TriggerActions;
import com.solvalio.pdf.annotations.AnnotationComponent;
import com.solvalio.pdf.annotations.IAnnotation;
import com.solvalio.pdf.annotations.MarkedStatus;
import com.solvalio.pdf.annotations.StateHistoryItem;
import com.solvalio.pdf.annots.ActionUtil;
import com.solvalio.pdf.annots.AppearanceDict;
import com.solvalio.pdf.content.GraphicsWrapper;
import com.solvalio.pdf.content.operators.EndOp;
import com.solvalio.pdf.content.operators.IContentOperator;
import com.solvalio.pdf.content.operators.SaveStateOp;
import com.solvalio.pdf.content.operators.TransformOp;
import com.solvalio.pdf.content.operators.XObjectOp;
import com.solvalio.pdf.core.AppearanceBuilder;
import com.solvalio.pdf.misc.PdfConverter;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.OptionalContentLayer;
import com.solvalio.pdf.core.PermissionChecker;
import com.solvalio.pdf.util.RotatedBounds;
import com.solvalio.pdf.core.UserInfo;
import com.solvalio.pdf.document.DocumentModel;
import com.solvalio.pdf.fonts.loader.AnnotRect;
import com.solvalio.pdf.fonts.loader.FieldFlags;
import com.solvalio.pdf.fonts.loader.ObjectResolver;
import com.solvalio.pdf.objects.FilteredStream;
import com.solvalio.pdf.stream.HexEncoder;
import com.solvalio.pdf.objects.HeadlessReference;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.logging.Logger;
import com.solvalio.xml.XmlElement;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * This serves as the base class for all other PDF annotations.
 */
public abstract class Annotation implements IAnnotation, LayerListener, AnnotationProperties {

	/**
	 * Reference to the page this annotation is on.
	 */
	protected PageRef pageRef;

	public static final double ZERO = 0.0;

	/**
	 * The page height. Used for transforms to/from PDF space and
	 * viewer space.
	 */
	protected double pageHeight;

	/**
	 * Annotation bounds.
	 */
	protected Rectangle2D.Double bounds = new Rectangle2D.Double();

	/**
	 * Shared date format.
	 */
	public static DateFormat DATE_FORMAT = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);

	/**
	 * The actions this annotation performs.
	 */
	protected ActionList actions;
	/**
	 * The trigger actions this annotation performs.
	 */
	protected TriggerActions triggerActions;
	/**
	 * Width for this annotation's border.
	 */
	protected double borderWidth = 1.0;

	/**
	 * Style for this annotation's border.
	 */
	protected char borderStyle = 'S';

	/**
	 * Horizontal corner radius for this annotation's border.
	 */
	protected double horizontalCornerRadius = 0;

	/**
	 * Vertical corner radius for this annotation's border.
	 */
	protected double verticalCornerRadius = 0;

	/**
	 * The intensity with which annotations are drawn with a cloudy effect.
	 */
	protected double cloudIntensity = 0;

	/**
	 * Flags controlling the behavior of the annotation.
	 */
	private int flags = 0;

	/**
	 * Opacity for this annotation.
	 */
	protected float opacity = 1.0f;

	/**
	 * Color for this annotation.
	 */
	protected Color color = Color.black;

	/**
	 * The component this annotation uses to perform user
	 * interaction.
	 */
	protected JComponent component;

	/**
	 * Name or token for this annotation.
	 */
	private String name;

	/**
	 * Popup for this annotation.
	 */
	private PdfPopup popup = null;

	/**
	 * Title for this annotation.
	 */
	private String title;

	/**
	 * Modified date for this annotation.
	 */
	private Date modifiedDate;

	/**
	 * Subject for this annotation.
	 */
	private String subject;

	/**
	 * Appearance for this annotation.
	 */
	protected AppearanceDict appearance;

	/**
	 * Appearance state for this annotation.
	 */
	private String appearanceState;
	
	/**
	 * Whether the appearance dictionary is stale relative to the annotation object.
	 */
	protected boolean appearanceStale = true;

	/**
	 * Dictionary associated with this annotation.
	 */
	protected PdfDictionary dictionary;

	/**
	 * The optional content for this annotation.
	 */
	protected OptionalContent optionalContent;

	/**
	 * Annotation this annotation is in reply to.
	 */
	protected Annotation inReplyTo;

	/**
	 * Replies to this annotation, grouped by reply type.
	 */
	private Map<String, Vector<Annotation>> repliesByType;

	/**
	 * Child annotations of this annotation.
	 */
	protected Vector<Annotation> children;

	/**
	 * Collection of replies to this annotation.
	 */
	private Vector<Annotation> replies;

	/**
	 * Determines whether this is a reply or not.
	 */
	private boolean isReply;

	/**
	 * Whether the reply type is group.
	 */
	private boolean replyGroup;

	/**
	 * Determines whether the annotation can be exported or not.
	 */
	private boolean exportable = true;
	
	/**
	 * The context for this annotation
	 */
	protected AnnotRect context;

	/**
	 * The annotation contains JavaScript actions
	 */
	protected boolean hasJavaScript = false;

	/**
	 * Rotation for annot.
	 */
	protected int rotation = 0;

	private static final Vector<AnnotationProperties.PropertyItem> transferables = new Vector<AnnotationProperties.PropertyItem>();

	/**
	 * Constructor that takes the page height.
	 * 
	 * @param pageHeight
	 * @param context
	 */
	public Annotation(double pageHeight, AnnotRect context) {
		this.context = context;
		this.pageHeight = pageHeight;

		// create the dictionary
		dictionary = new PdfDictionary();
		// The dictionary must exist before the setters below, because each setter writes its entry
		// only when dictionary is non-null. getSubtype and getDefaultSubject run here before
		// subclass field initialisers, so their overrides must not depend on instance fields.
		dictionary.put("Type", new PdfName("Annot"));
		setSubtype(this.getSubtype());
		// Flag 4 is the print bit (see isPrintable), so new annotations print by default. Parsed
		// annotations take F from the file instead, or 0 when F is absent.
		setFlags(4);

		// Assign a unique name to this annotation right away.
		setName(ColorUtil.formatId(ColorUtil.newId()));
		setTitle(UserInfo.getUserName());
		setSubject(getDefaultSubject());

		// Milliseconds are dropped because a PDF date string carries whole seconds. This keeps the
		// in-memory date equal to what the M entry can hold.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.MILLISECOND, 0);
		setModifiedDate(cal.getTime());
	}

	public PageRef getPageRef() {
		return pageRef;
	}

	public void setPageRef(PageRef pageRef) {
		this.pageRef = pageRef;
	}

	@Override
	public int getPageRefIndex() {
		// -1 means no page reference has been set.
		if (pageRef != null)
			return pageRef.getPageIndex();
		return -1;
	}

	/**
	 * Default subject for this annotation type.
	 * 
	 * @return the default subject for this annotation.
	 */
	abstract public String getDefaultSubject();

	public Annotation getParent() {
		return null;
	}

	/**
	 * Make a copy of this annotation.
	 * 
	 * @return
	 */
	public Annotation copy() {
		Annotation a = null;
		// The first matching instanceof branch wins, so a subclass tested after its superclass is
		// copied as the superclass. Types not listed here leave a as null.
		if (this instanceof SquareAnnotation)
			a = new SquareAnnotation(pageHeight, context);
		else if (this instanceof CircleAnnotation)
			a = new CircleAnnotation(pageHeight, context);
		else if (this instanceof PolylineAnnotation)
			a = new PolylineAnnotation(pageHeight, null, context);
		else if (this instanceof InkAnnotation)
			a = new InkAnnotation(pageHeight, context);
		else if (this instanceof PolygonAnnotation)
			a = new PolygonAnnotation(pageHeight, null, context);
		else if (this instanceof LineAnnotation)
			a = new LineAnnotation(getContents(), ((LineAnnotation) this).getStartX(), ((LineAnnotation) this).getStartY(),
					((LineAnnotation) this).getEndX(), ((LineAnnotation) this).getEndY(),
					((LineAnnotation) this).getIntent(), ((LineAnnotation) this).getPageHeight(), context);
		else if (this instanceof CloudPolygonAnnotation)
			a = new CloudPolygonAnnotation(pageHeight, context);
		else if (this instanceof FreeTextAnnotation)
			a = FreeTextAnnotation.fromDictionary(pageHeight, dictionary, context);
		else if (this instanceof TextAnnotation)
			a = new TextAnnotation(pageHeight, context);
		else if (this instanceof SoundAnnotation)
			a = new SoundAnnotation(pageHeight, context);
		else if (this instanceof StampAnnotation)
			a = new StampAnnotation(pageHeight, context);
		else if (this instanceof LinkAnnotation)
			a = new LinkAnnotation(pageHeight, context);
		else if (this instanceof CaretAnnotation)
			a = new CaretAnnotation(pageHeight, ((CaretAnnotation) this).getIntent(), ((CaretAnnotation) this).symbolSize, context);

		// Unlisted types return null before any attributes are copied.
		if (a == null)
			return a;

		copyAttributesTo(a);

		return a;
	}

	protected void copyAttributesTo(Annotation a) {
		// copyStyleTo goes through setters that call invalidateAppearance on the copy. For that
		// reason the shared appearance is assigned at the very end; assigning it earlier would
		// have it cleared.
		copyStyleTo(a);
		a.setActions(actions);
		a.setFlags(flags);
		// The OptionalContent object is shared with the source, and the copy is registered on it
		// as well, so layer changes reach both annotations.
		a.optionalContent = optionalContent;
		if (optionalContent != null) {
			a.optionalContent.addAnnotation(a);
		}
		// This replaces the name the constructor already assigned, so the copy's NM never equals
		// the source's.
		a.setName(ColorUtil.formatId(ColorUtil.newId()));

		if (bounds != null)
			a.setBounds((Rectangle2D) bounds.clone());
		else
			a.setBounds(bounds);

		a.setSubject(subject);

		// The TriggerActions object is shared, not copied, so changes made through either
		// annotation affect both.
		a.setTriggerActions(triggerActions);

		// The copy gets the current time rather than the source's modified date.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.MILLISECOND, 0);
		a.setModifiedDate(cal.getTime());

		// Share the appearance streams
		a.setAppearance(appearance);
	}

	protected void copyMetadataTo(Annotation a) {
		a.setTitle(getTitle());
		copyStyleTo(a);
	}

	protected void copyStyleTo(Annotation o) {
		o.setBorderStyle(getBorderStyle());
		o.setBorderWidth(getBorderWidth());
		o.setRoundedCorners(hasCornerRadius());
		o.setCloudIntensity(getCloudIntensity());
		o.setDashStroke(getDashStroke());
		o.setColor(getColor());
		o.setOpacity(getOpacity());
		o.setFillColor(getFillColor());
	}

	abstract public JComponent createComponent(Point2D p0, IPDFActionHandler p1);

	/**
	 * Each annotation renders itself.
	 * 
	 * @param g
	 */
	abstract public void render(Graphics2D g);

	/**
	 * Method that is called by the renderer to render the annotation on the display.
	 */
	@Override
	public final void paintForDisplay(Graphics g) {
		if (isVisibleForDisplay())
			render((Graphics2D) g);
	}

	/**
	 * Whether this annotation is visible for display on the viewer.
	 */
	public boolean isVisibleForDisplay() {
		// The hidden and no-view flags suppress drawing, and optional content can only narrow
		// visibility further.
		boolean draw = !isHidden() && !isNoView();
		if (draw && optionalContent != null)
			draw &= optionalContent.isVisible();
		return draw;
	}

	/**
	 * Renders the annotation when printing.
	 */
	@Override
	public final void paintForPrint(Graphics g) {
		// Printing ignores the no-view flag and uses the optional content's "Print" visibility
		// rather than its general visibility.
		boolean print = !isHidden() && isPrintable();
		if (print && optionalContent != null) {
			print &= optionalContent.isPrintVisible();
		}

		if (print)
			render((Graphics2D) g);
	}
	
	/**
	 * Updates the appearance of this annotation.
	 */
	@Override
	abstract public void updateAppearance();

	/**
	 * The PDF subtype for this annotation.
	 * 
	 * @return the PDF subtype for this annotation.
	 */
	@Override
	abstract public String getSubtype();

	/**
	 * Sets the subtype entry in the annotation dictionary.
	 * 
	 * @param subtype
	 */
	public void setSubtype(String subtype) {
		if (dictionary != null)
			dictionary.put("Subtype", new PdfName(subtype));
	}

	/**
	 * Width of the border this annotation uses.
	 * 
	 * @return the border width of this annotation.
	 */
	@Override
	public double getBorderWidth() {
		return borderWidth;
	}

	/**
	 * Sets the width for this annotation's border.
	 * 
	 * @param borderWidth
	 *            border width for this annotation.
	 */
	@Override
	public void setBorderWidth(double borderWidth) {
		this.borderWidth = borderWidth;

		invalidateAppearance();
	}

	/**
	 * The style this annotation's border uses.
	 * 
	 * @return the border style for this annotation.
	 */
	@Override
	public char getBorderStyle() {
		return borderStyle;
	}

	/**
	 * Sets the style for this annotation's border.
	 * 
	 * @param borderStyle
	 *            border style for this annotation.
	 */
	@Override
	public void setBorderStyle(char borderStyle) {
		// Style 'C' with no intensity yet gets intensity 1.0. Style 'D' installs a 2-on, 2-off
		// dash at the current border width. The appearance is rebuilt and then invalidated, so
		// appearance is null when this method returns.
		this.borderStyle = borderStyle;
		if (this.borderStyle == 'C' && cloudIntensity == 0)
			setCloudIntensity(1.0);
		else if (this.borderStyle == 'D')
			setDashStroke(new BasicStroke((float) getBorderWidth(), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
					new float[] { 2f, 2f }, 0f));
		// Refresh the appearance
		updateAppearance();
		// Invalidate the cached appearance
		invalidateAppearance();
	}

	/**
	 * The list of actions this annotation performs.
	 * 
	 * @return list of actions for this annotation.
	 */
	@Override
	public List<Action> getActions() {
		return actions;
	}

	/**
	 * Sets the actions for this annotation.
	 * 
	 * @param actions
	 *            actions for this annotation.
	 */
	@Override
	public void setActions(List<? extends Action> actions) {
		// A null list clears the actions, and saveActions then removes A.
		if (actions == null) {
			this.actions = null;
		} else {
			// saveActions rewrites the A chain only while this list reports modified;
			// parseDictionary passes false in this position.
			this.actions = new ActionList(actions, true);
		}
	}

	/**
	 * Saves the annotation actions into the annotation dictionary.
	 * 
	 * @param pdfDict
	 *            dictionary passed on when converting the actions
	 * @throws PDFException
	 */
	public void saveActions(PdfDictionary pdfDict) throws PDFException {
		/*
		 * Modified actions are written as a chain linked by Next entries.
		 * When there are no actions, an existing A entry is removed.
		 */
		if (actions != null && actions.size() > 0) {
			// Three actions a, b, c are written as A → a, a.Next → b, b.Next → c. When the list is
			// unmodified, the existing A chain is kept and only the flag is reset.
			if (actions.isModified()) {
				PdfDictionary lastAction = null;
				for (int i = 0; i < actions.size(); i++) {
					PdfDictionary action = ActionUtil.toDictionary(actions.get(i), pdfDict);
					if (lastAction == null)
						dictionary.putIndirect("A", action);
					else
						lastAction.putIndirect("Next", action);
					lastAction = action;
				}
			}
			actions.setModified(false);
		} else if (dictionary.getRaw("A") != null)
			dictionary.remove("A");

		/*
		 * The additional actions follow the same pattern as described above for
		 * link actions.
		 */

		if (triggerActions != null && !triggerActions.isEmpty()) {
			// Only the six triggers below are written; any other keys already in AA are kept as
			// they are. When triggerActions is unmodified, this whole block is skipped and AA is
			// left untouched.
			if (triggerActions.isModified()) {
				PdfDictionary aa = (PdfDictionary) dictionary.get("AA");
				if (aa == null) {
					aa = new PdfDictionary();
					dictionary.put("AA", aa);
				}

				/**
				 * Handle the MouseUp trigger
				 */
				if (triggerActions.getMouseUpActions() != null && triggerActions.getMouseUpActions().size() > 0) {
					PdfDictionary lastAction = null;
					for (int i = 0; i < triggerActions.getMouseUpActions().size(); i++) {
						PdfDictionary action = ActionUtil.toDictionary((Action) triggerActions.getMouseUpActions().get(i), pdfDict);
						if (lastAction == null)
							aa.putIndirect("U", action);
						else
							lastAction.putIndirect("Next", action);
						lastAction = action;
					}
				} else if (aa.getRaw("U") != null)
					aa.remove("U");

				/**
				 * Handle the MouseDown trigger
				 */
				if (triggerActions.getMouseDownActions() != null && triggerActions.getMouseDownActions().size() > 0) {

					PdfDictionary lastAction = null;
					for (int i = 0; i < triggerActions.getMouseDownActions().size(); i++) {
						PdfDictionary action = ActionUtil.toDictionary((Action) triggerActions.getMouseDownActions().get(i), pdfDict);
						if (lastAction == null)
							aa.putIndirect(TriggerActions.MOUSE_DOWN, action);
						else
							lastAction.putIndirect("Next", action);
						lastAction = action;
					}
				} else if (aa.getRaw(TriggerActions.MOUSE_DOWN) != null)
					aa.remove(TriggerActions.MOUSE_DOWN);

				/**
				 * Handle the MouseEnter trigger
				 */
				if (triggerActions.getMouseEnteredActions() != null && triggerActions.getMouseEnteredActions().size() > 0) {
					PdfDictionary lastAction = null;
					for (int i = 0; i < triggerActions.getMouseEnteredActions().size(); i++) {
						PdfDictionary action = ActionUtil.toDictionary((Action) triggerActions.getMouseEnteredActions().get(i), pdfDict);
						if (lastAction == null)
							aa.putIndirect(TriggerActions.MOUSE_ENTERED, action);
						else
							lastAction.putIndirect("Next", action);
						lastAction = action;
					}
				} else if (aa.getRaw(TriggerActions.MOUSE_ENTERED) != null)
					aa.remove(TriggerActions.MOUSE_ENTERED);

				/**
				 * Handle the MouseExiting trigger
				 */
				if (triggerActions.getMouseExitedActions() != null && triggerActions.getMouseExitedActions().size() > 0) {
					PdfDictionary lastAction = null;
					for (int i = 0; i < triggerActions.getMouseExitedActions().size(); i++) {
						PdfDictionary action = ActionUtil.toDictionary((Action) triggerActions.getMouseExitedActions().get(i), pdfDict);
						if (lastAction == null)
							aa.putIndirect(TriggerActions.MOUSE_EXITED, action);
						else
							lastAction.putIndirect("Next", action);
						lastAction = action;
					}
				} else if (aa.getRaw(TriggerActions.MOUSE_EXITED) != null)
					aa.remove(TriggerActions.MOUSE_EXITED);

				/**
				 * Handle the FocusIn trigger
				 */
				if (triggerActions.getFocusActions() != null && triggerActions.getFocusActions().size() > 0) {
					PdfDictionary lastAction = null;
					for (int i = 0; i < triggerActions.getFocusActions().size(); i++) {
						PdfDictionary action = ActionUtil.toDictionary((Action) triggerActions.getFocusActions().get(i), pdfDict);
						if (lastAction == null)
							aa.putIndirect(TriggerActions.FOCUS, action);
						else
							lastAction.putIndirect("Next", action);
						lastAction = action;
					}
				} else if (aa.getRaw(TriggerActions.FOCUS) != null)
					aa.remove(TriggerActions.FOCUS);

				/**
				 * Handle the FocusOut trigger
				 */
				if (triggerActions.getBlurActions() != null && triggerActions.getBlurActions().size() > 0) {
					PdfDictionary lastAction = null;
					for (int i = 0; i < triggerActions.getBlurActions().size(); i++) {
						PdfDictionary action = ActionUtil.toDictionary((Action) triggerActions.getBlurActions().get(i), pdfDict);
						if (lastAction == null)
							aa.putIndirect(TriggerActions.BLUR, action);
						else
							lastAction.putIndirect("Next", action);
						lastAction = action;
					}
				} else if (aa.getRaw(TriggerActions.BLUR) != null)
					aa.remove(TriggerActions.BLUR);

				triggerActions.setModified(false);
			}
		} else if (dictionary.getRaw("AA") != null && canRemoveAdditionalActions())
			dictionary.remove("AA");
	}

	/**
	 * Sub-classes can override this method to keep the additional actions
	 * entry when there are no trigger actions.
	 * 
	 * @return true if the additional actions can be removed, or false otherwise.
	 */
	protected boolean canRemoveAdditionalActions() {
		return true;
	}

	/**
	 * Sets the annotation's visibility flag.
	 * 
	 * @param visible
	 *            annotation's visibility flag.
	 */
	@Override
	public void setVisible(boolean visible) {
		// Only the Swing component changes; the hidden and no-view flags are left as they are.
		if (getComponent() != null)
			getComponent().setVisible(visible);
	}

	/**
	 * Sets the flags for this annotation.
	 * 
	 * @param flags
	 *            flags for this annotation.
	 */
	@Override
	public void setFlags(int flags) {
		// Every flag setter goes through here so that F always matches the field. The bits used in
		// this class are 1 invisible, 2 hidden, 4 print, 8 no zoom, 0x10 no rotate, 0x20 no view,
		// 0x40 read-only, 0x80 locked and 0x200 locked contents. Example: flags of 4 become 6
		// after setHidden(true).
		this.flags = flags;
		if (dictionary != null) {
			dictionary.put("F", new PdfNumber(getFlags()));
		}
	}

	/**
	 * Flags for this annotation
	 * 
	 * @return the flags bitfield for this annotation.
	 */
	@Override
	public int getFlags() {
		return flags;
	}

	/**
	 * Whether this annotation is set to be invisible.
	 * 
	 * @return whether this annotation is set to be invisible.
	 */
	@Override
	public boolean isInvisible() {
		if ((flags & 1) != 0)
			return true;
		return false;
	}

	/**
	 * Sets the invisibility flag.
	 * 
	 * @param invisible
	 *            invisibility flag.
	 */
	@Override
	public void setInvisible(boolean invisible) {
		if (invisible)
			flags |= 1;
		else
			flags &= ~1;
		setFlags(flags);
	}

	/**
	 * Whether this annotation is set to be hidden.
	 * 
	 * @return whether this annotation is set to be hidden.
	 */
	@Override
	public boolean isHidden() {
		if ((flags & 2) != 0)
			return true;
		return false;
	}

	protected abstract void parseSpecific(PdfDictionary dictionary, FieldFlags fields, PDFContext pdfContext, double pageHeight)
			throws PDFException;

	/**
	 * Sets whether this annotation should be hidden.
	 * 
	 * @param hidden
	 *            hidden flag.
	 */
	@Override
	public void setHidden(boolean hidden) {
		// Hiding also resyncs the component's visibility, passing true as the viewer preference,
		// so a hidden component disappears at once.
		if (hidden)
			flags |= 2;
		else
			flags &= ~2;
		setFlags(flags);

		// update the visibility of the component
		updateVisibility(true);
	}

	/**
	 * Whether this annotation is to be printed.
	 * 
	 * @return whether this annotation is to be printed.
	 */
	@Override
	public boolean isPrintable() {
		if ((flags & 4) != 0)
			return true;
		return false;
	}

	/**
	 * Sets whether this annotation is to be printed.
	 * 
	 * @param print
	 *            print flag.
	 */
	@Override
	public void setPrintable(boolean print) {
		if (print)
			flags |= 4;
		else
			flags &= ~4;
		setFlags(flags);
	}

	/**
	 * Whether zooming is not allowed.
	 * 
	 * @return whether zooming is not allowed.
	 */
	@Override
	public boolean isNoZoom() {
		if ((flags & 8) != 0)
			return true;
		return false;
	}

	/**
	 * Sets whether zooming is not allowed.
	 * 
	 * @param noZoom
	 *            zooming flag.
	 */
	@Override
	public void setNoZoom(boolean noZoom) {
		if (noZoom)
			flags |= 8;
		else
			flags &= ~8;
		setFlags(flags);
	}

	/**
	 * Whether rotation is not allowed for this annotation.
	 * 
	 * @return whether rotation is not allowed for this annotation.
	 */
	@Override
	public boolean isNoRotate() {
		if ((flags & 0x10) != 0)
			return true;
		return false;
	}

	/**
	 * Sets rotation flag for this annotation.
	 * 
	 * @param noRotate
	 *            rotation flag for this annotation.
	 */
	@Override
	public void setNoRotate(boolean noRotate) {
		if (noRotate)
			flags |= 0x10;
		else
			flags &= ~0x10;
		setFlags(flags);
	}

	/**
	 * Whether the annotation is not displayed on screen.
	 * 
	 * @return whether the annotation is not displayed on screen.
	 */
	@Override
	public boolean isNoView() {
		if ((flags & 0x20) != 0)
			return true;
		return false;
	}

	/**
	 * Sets the visibility of this annotation on screen.
	 * 
	 * @param noView
	 *            visibility of this annotation on screen.
	 */
	@Override
	public void setNoView(boolean noView) {
		// As with setHidden, the component is resynced immediately.
		if (noView)
			flags |= 0x20;
		else
			flags &= ~0x20;
		setFlags(flags);

		// update the visibility of the component
		updateVisibility(true);
	}

	/**
	 * Whether the read-only flag is set.
	 * 
	 * @return whether the read-only flag is set.
	 */
	@Override
	public boolean isReadOnly() {
		if ((flags & 0x40) != 0)
			return true;
		return false;
	}

	/**
	 * Sets the read-only flag for this annotation.
	 * 
	 * @param readOnly
	 *            read-only flag for this annotation.
	 */
	@Override
	public void setReadOnly(boolean readOnly) {
		if (readOnly)
			flags |= 0x40;
		else
			flags &= ~0x40;
		setFlags(flags);
	}

	/**
	 * Whether the locked flag is set.
	 * 
	 * @return whether the locked flag is set.
	 */
	@Override
	public boolean isLocked() {
		if ((flags & 0x80) != 0)
			return true;
		return false;
	}

	/**
	 * Sets the locked flag for this annotation.
	 * 
	 * @param locked
	 *            locked flag for this annotation.
	 */
	@Override
	public void setLocked(boolean locked) {
		if (locked)
			flags |= 0x80;
		else
			flags &= ~0x80;
		setFlags(flags);
	}

	/**
	 * Whether the flag to lock the contents is set.
	 * 
	 * @return whether the flag to lock the contents is set.
	 */
	@Override
	public boolean isContentsLocked() {
		if ((flags & 0x200) != 0)
			return true;
		return false;
	}

	/**
	 * Sets whether locking the contents is enabled.
	 * 
	 * @param locked
	 *            whether locking the contents is enabled.
	 */
	@Override
	public void setContentsLocked(boolean locked) {
		if (locked)
			flags |= 0x200;
		else
			flags &= ~0x200;
		setFlags(flags);
	}

	/**
	 * Color this annotation uses.
	 * 
	 * @return color this annotation uses.
	 */
	@Override
	public Color getColor() {
		return color;
	}

	/**
	 * Sets the color for this annotation.
	 * 
	 * @param color
	 *            color for this annotation.
	 */
	@Override
	public void setColor(Color color) {
		this.color = color;
		invalidateAppearance();

		if (dictionary != null) {
			// A null color removes C rather than writing an empty entry.
			if (color != null)
				dictionary.put("C", AnnotationUtil.colorToArray(color));
			else
				dictionary.remove("C");
		}
	}

	/**
	 * Renders the appearance stream of the annotation. This does not check
	 * the annotation's visibility and does not apply the optional content
	 * properties associated with this annotation.
	 * 
	 * @param g2d
	 */
	void paintAppearance(Graphics2D g2d) {
		FormXObject app = getAppearanceForm();
		if (app != null) {
			// The transform is saved and put back so that painting the form cannot leave its
			// transform on g2d.
			AffineTransform at = g2d.getTransform();
			app.paint(new GraphicsWrapper(g2d), bounds);
			g2d.setTransform(at);
		}
	}

	/**
	 * return the appearance dictionary for the annotation
	 * 
	 * @return
	 */
	public AppearanceDict getAppearance() {
		return appearance;
	}

	/**
	 * set the appearance dictionary for the annotation
	 */
	public void setAppearance(AppearanceDict appearance) {
		this.appearance = appearance;
	}

	/**
	 * Invalidate the appearance dictionary for this annotation. This needs to
	 * be done if the annotation changes in anyway that alters its appearance.
	 */
	public void invalidateAppearance() {
		appearance = null;
		appearanceStale = true;
	}

	/**
	 * The identifier of which part of the appearance dictionary to use to
	 * render this appearance stream.
	 * 
	 * @return the identifier of which part of the appearance dictionary to use
	 *         to render this appearance stream.
	 */
	public String getAppearanceState() {
		return appearanceState;
	}

	/**
	 * Sets which part of the appearance dictionary to use to render this
	 * appearance stream.
	 * 
	 * @param appearanceState
	 *            which part of the appearance dictionary to use to render this
	 *            appearance stream.
	 */
	public void setAppearanceState(String appearanceState) {
		this.appearanceState = appearanceState;
		if (dictionary != null)
			dictionary.put("AS", new PdfName(appearanceState));
	}

	/**
	 * The PDF component this annotation is wrapping. If the annotation has no
	 * Component, this method returns <code>null</code>.
	 * 
	 * @return the PDF component this annotation is wrapping.
	 */
	@Override
	public AnnotationComponent getPdfComponent() {
		return (AnnotationComponent) component;
	}

	/**
	 * The component this annotation is wrapping. If the annotation has no
	 * Component, this method returns <code>null</code>.
	 * 
	 * @return the component this annotation is wrapping.
	 */
	@Override
	public JComponent getComponent() {
		return component;
	}

	/**
	 * Sets a component for this annotation.
	 * 
	 * @param component
	 *            a component for this annotation.
	 */
	@Override
	public void setComponent(JComponent component) {
		this.component = component;
	}

	/**
	 * The trigger actions for this annotation.
	 * 
	 * @return trigger actions for this annotation.
	 */
	@Override
	public TriggerActions getTriggerActions() {
		return triggerActions;
	}

	/**
	 * Sets the trigger actions for this annotation.
	 * 
	 * @param triggerActions
	 *            trigger actions for this annotation.
	 */
	@Override
	public void setTriggerActions(TriggerActions triggerActions) {
		this.triggerActions = triggerActions;
	}

	/**
	 * Bounds for this annotation.
	 */
	@Override
	public Rectangle2D getBounds() {
		return bounds;
	}

	/**
	 * Bounds for this annotation.
	 */
	@Override
	public void setBounds(Rectangle2D bounds) {
		// The bounds field is updated first and stays updated even if reading Rect throws below.
		// The exception is printed only in debug mode.
		this.bounds.setFrame(bounds);
		// Also update the dictionary
		if (dictionary != null) {
			try {
				Rectangle2D newBounds = PdfConverter.toFlippedRectangle((PdfArray) dictionary
						.get("Rect"), pageHeight);
				// When Rect is absent, it is written fresh from the bounds and the appearance is
				// not invalidated.
				if (newBounds != null) {
					if (!this.bounds.equals(newBounds)) {
						// invalidate the appearance only in case of resizing
						PdfArray rectarray = ((PdfArray) dictionary
								.get("Rect"));
						// The stored Rect corners are compared against the new size. With Rect [10
						// 20 110 70] and bounds 100 wide and 50 high, 10 + 100 = 110 and 70 - 50 =
						// 20, so a pure move keeps the appearance. A width of 120 gives 130 and
						// drops it. The comparison is exact on doubles.
						if ((rectarray.get(0).doubleValue()
								+ this.bounds.width != rectarray
								.get(2).doubleValue())
								|| (rectarray.get(3).doubleValue()
										- this.bounds.height != rectarray
										.get(1).doubleValue()))
							invalidateAppearance();
						dictionary.put("Rect", PdfConverter
								.toFlippedPdfRectArray(this.bounds, pageHeight));
					}
				} else
					dictionary.put("Rect", PdfConverter.toFlippedPdfRectArray(
							this.bounds, pageHeight));
			} catch (PDFException e) {
				if (Logger.isDebug())
					e.printStackTrace();
			}
		}

	}

	/**
	 * Bounds for this annotation.
	 */
	public void setBoundsRect(double x, double y, double width, double height) {

		// Nothing changes when all four values match. The appearance is dropped only when the
		// width or height differs, not on a move.
		if (x != bounds.x || y != bounds.y || width != bounds.width || height != bounds.height) {

			if ((bounds.width != width) || (bounds.height != height)) {
				invalidateAppearance();
			}

			bounds.setFrame(x, y, width, height);

			if (dictionary != null) {
				dictionary.put("Rect", PdfConverter.toFlippedPdfRectArray(bounds, pageHeight));
			}
		}

	}

	@Override
	public String getContents() {
		return null;
	}

	/**
	 * Display text for this annotation.
	 */
	public String getLabel() {
		return null;
	}

	/**
	 * The name or token for this annotation.
	 * 
	 * @return the name or token for this annotation.
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * Sets the name or token for this annotation.
	 * 
	 * @param name
	 *            the name or token for this annotation.
	 */
	@Override
	public void setName(String name) {
		this.name = name;
		if (dictionary != null)
			dictionary.put("NM", new HexEncoder(name));
	}

	/**
	 * Popup for this annotation.
	 */
	public PdfPopup getPopup() {
		return popup;
	}

	/**
	 * Sets the popup for this annotation.
	 * 
	 * @param popup
	 *            popup for this annotation.
	 */
	public void setPopup(PdfPopup popup) {
		this.popup = popup;
	}

	/**
	 * Opacity of this annotation.
	 */
	@Override
	public float getOpacity() {
		return opacity;
	}

	/**
	 * Sets the opacity of this annotation.
	 * 
	 * @param opacity
	 *            opacity of this annotation.
	 */
	@Override
	public void setOpacity(float opacity) {
		this.opacity = opacity;
		invalidateAppearance();

		if (dictionary != null)
			dictionary.put("CA", new PdfNumber(opacity));
	}

	/**
	 * Move the annotation specified amounts of points horizontally and
	 * vertically.
	 */
	@Override
	public void moveBy(double xAmount, double yAmount) {
		// Only the in-memory bounds move. The Rect entry keeps its old value until setBounds or
		// setBoundsRect writes it.
		bounds.x += xAmount;
		bounds.y += yAmount;
	}

	/**
	 * Date for when this annotation was last modified.
	 */
	@Override
	public Date getModifiedDate() {
		return modifiedDate;
	}

	/**
	 * Title for this annotation.
	 */
	@Override
	public String getTitle() {
		return title;
	}

	/**
	 * Subject for this annotation.
	 */
	@Override
	public String getSubject() {
		return subject;
	}

	/**
	 * Sets the modified date for this annotation.
	 * 
	 * @param modifiedDate
	 *            modified date for this annotation.
	 */
	@Override
	public void setModifiedDate(Date modifiedDate) {
		if (modifiedDate == null) {
			this.modifiedDate = null;
			if (dictionary != null)
				dictionary.remove("M");
		} else {
			// milliseconds are reset to zero
			Calendar cal = Calendar.getInstance();
			cal.setTime(modifiedDate);
			cal.set(Calendar.MILLISECOND, 0);
			this.modifiedDate = cal.getTime();
			if (dictionary != null)
				dictionary.put("M", PdfConverter.toPdfDate(this.modifiedDate));
		}
	}

	/**
	 * Set the annotation title
	 * 
	 * @param title
	 */
	@Override
	public void setTitle(String title) {
		this.title = title;

		if (dictionary != null) {
			if (title != null)
				dictionary.put("T", new HexEncoder(title));
			else
				dictionary.remove("T");
		}

	}

	/**
	 * Sets the subject for this annotation.
	 * 
	 * @param subject
	 *            subject for this annotation.
	 */
	@Override
	public void setSubject(String subject) {
		this.subject = subject;

		if (dictionary != null) {
			if (subject != null)
				dictionary.put("Subj", new HexEncoder(subject));
			else
				dictionary.remove("Subj");
		}
	}

	/**
	 * Take the loaded dictionary and interpret its contents into Java objects.
	 * 
	 * @param dict
	 *            the dictionary to process for this annotation.
	 * @throws PDFException
	 *             if an error occurs while reading the data.
	 */
	void parseDictionary(PdfDictionary dict, FieldFlags fieldsIn, PDFContext documentContext, double pageHeight) throws PDFException {
		// First, parse the fields that are the same for all annotations

		// NM - Name or Token
		if (dict.get("NM") != null)
			name = dict.get("NM").asString();

		// Border is in the dictionary, not the appearance stream
		if (dict.get("Border") != null) {
			// The Border array is read in these layouts. An empty array sets width 0. One or two
			// entries take the first entry as the width. Three or more are [hRadius vRadius
			// width]. A fourth dash entry such as [0 0 1 [3 2]] makes the border dashed with width
			// 1, while an empty, all-zero or non-array dash entry sets the width to 0.
			PdfObject o = dict.get("Border");
			if (o instanceof PdfArray) {
				PdfArray border = (PdfArray) o;
				if (border.size() == 0) {
					borderWidth = 0;
				} else if (border.size() <= 2) {
					borderWidth = ColorUtil.toDouble(border.get(0));
				} else {
					horizontalCornerRadius = ColorUtil.toDouble(border.get(0));
					verticalCornerRadius = ColorUtil
							.toDouble(border.get(1));
					borderWidth = ColorUtil.toDouble(border.get(2));
				}

				if (border.size() >= 4) {
					PdfObject dashed = border.get(3);
					if (dashed instanceof PdfArray && ((PdfArray) dashed).size() > 0) {
						boolean allZero = true;
						PdfArray dashLine = (PdfArray) dashed;
						float[] dashes = new float[dashLine.size()];
						for (int x = 0; x < dashLine.size(); x++) {
							dashes[x] = ColorUtil.toFloat(dashLine.get(x));
							if (dashes[x] != 0.0f)
								allZero = false;
						}

						if (!allZero) {
							borderStyle = 'D';
							setStrokeStyle(new BasicStroke(
									(float) borderWidth,
									BasicStroke.CAP_BUTT,
									BasicStroke.JOIN_MITER,
									10f,
									dashes,
									0f));
						} else
							borderWidth = 0;
					} else
						borderWidth = 0;
				}
			}
		}

		// CA - opacity
		PdfObject ca = dict.get("CA");
		// Opacity is clamped to 0..1, so a CA of 1.5 reads as 1.0 and -0.2 reads as 0.0.
		if (ca != null && (ca instanceof PdfNumber || ca instanceof PdfNumber)) {
			float opc = ColorUtil.toFloat(ca);

			if (opc > 1.0)
				opc = 1.0f;
			else if (opc < 0.0f)
				opc = 0.0f;
			opacity = opc;
		}

		// BS - Border Style
		PdfDictionary bs = (PdfDictionary) dict.get("BS");

		// BS is read after Border, so its W overrides a width taken from Border.
		if (bs != null) {
			if (bs.get("S") != null) {
				String borderStyleStr = bs.get("S").asString();
				if (borderStyleStr.length() > 0)
					borderStyle = borderStyleStr.charAt(0);
			}

			if (bs.get("W") != null)
				borderWidth = ColorUtil.toDouble(bs.get("W"));

			setStrokeStyle(AnnotationUtil.strokeFromBorderStyle(bs));
		}

		// BE - Border effect
		if (dict.get("BE") != null) {
			PdfDictionary be = (PdfDictionary) dict.get("BE");
			PdfName s = (PdfName) be.get("S");
			double i = ColorUtil.toDouble(be.get("I"));

			// BE is read after BS. A positive intensity together with a style name replaces the
			// border style with the first character of that name. A zero or missing intensity
			// leaves both fields unchanged.
			if (s != null && i > 0) {
				cloudIntensity = i;
				borderStyle = s.getName().charAt(0);
			}
		}

		// Widget rectangles are taken as stored, without the page-height flip applied to other
		// types. For other types, a missing Rect yields an empty rectangle at the origin.
		if (this instanceof WidgetAnnotation) {
			Rectangle2D.Double rect = PdfConverter.toRectangle((PdfArray) dict.get("Rect"));
			if (rect != null)
				bounds.setRect(rect);

		} else {
			Rectangle2D rect = PdfConverter.toFlippedRectangle((PdfArray) dict.get("Rect"), pageHeight);
			if (rect == null)
				rect = new Rectangle2D.Float();
			bounds.setRect(rect);
		}

		// actions associated with this annotation
		PdfObject actionsObj = dict.get("A");
		// Only an A entry that is a dictionary is read. saveActions rewrites the A chain only
		// while actions.isModified() is true.
		if (actionsObj != null && actionsObj instanceof PdfDictionary) {
			Vector<Action> actionsList = new Vector<Action>();
			loadActions((PdfDictionary) actionsObj, actionsList, documentContext, context.getResolver());
			actions = new ActionList(actionsList, false);
		}

		// Trigger actions
		PdfDictionary aa = (PdfDictionary) dict.get("AA");
		if (aa != null) {
			TriggerActions taList = new TriggerActions();
			// The format, calculate, validate and keystroke keys are skipped. Every other key is
			// stored, with an empty list when its value is missing.
			for (Enumeration<?> e = aa.keys(); e.hasMoreElements();) {
				String option = (String) e.nextElement();

				/*
				 * Form field keys are not handled here.
				 */
				if (ColorUtil.isEqual(option, TriggerActions.FORMAT) || ColorUtil.isEqual(option, TriggerActions.CALCULATE) || ColorUtil.isEqual(option, TriggerActions.VALIDATE) || ColorUtil.isEqual(option, TriggerActions.KEYSTROKE))
					continue;

				PdfDictionary actionDict = (PdfDictionary) aa.get(option);
				Vector<Action> actionlist = new Vector<Action>();
				if (actionDict != null)
					loadActions(actionDict, actionlist, documentContext, context.getResolver());

				taList.put(option, actionlist);
			}
			triggerActions = taList;
			/* The modified flag is set to false here, as opposed to the actions */
			triggerActions.setModified(false);
		}

		// C - color
		PdfObject colorObj = dict.get("C");
		// A C entry that is not an array, or that gives no color, falls back to getDefaultColor,
		// which is null in this class.
		Color color = null;
		if (colorObj instanceof PdfArray)
			color = AnnotationUtil.arrayToColor((PdfArray) dict.get("C"));
		if (color != null)
			this.color = color;
		else
			this.color = getDefaultColor();

		// Flags
		if (dict.get("F") != null)
			flags = ColorUtil.toInt(dict.get("F"));
		else
			flags = 0x0;

		// Modified date
		modifiedDate = null;
		if (dict.get("M") != null)
			modifiedDate = PdfConverter.parsePdfDate(((HexEncoder) dict.get("M")).getStringValue());

		// Title
		title = null;
		if (dict.get("T") != null)
			title = ((HexEncoder) dict.get("T")).getStringValue();

		// Optional Content
		PdfObject ocObj = dict.get("OC");
		if (ocObj != null && ocObj instanceof PdfDictionary) {
			optionalContent = new OptionalContent((PdfDictionary) ocObj,
					context.getResolver());
			optionalContent.addAnnotation(this);
		}

		PdfDictionary ap = (PdfDictionary) dict.get("AP");
		if (ap != null) {
			try {
				// fixBBoxes sizes each BBox from the bounds, so it must run after the bounds are
				// read from Rect above. A load failure is printed in debug mode and leaves
				// appearance null.
				fixBBoxes(ap);
				appearance = AnnotationUtil.loadAppearance(ap, context, fieldsIn, true);
			} catch (PDFException e) {
				if (Logger.isDebug())
					e.printStackTrace();
			}
		}
		// AS - appearance state
		PdfObject as = dict.get("AS");
		// AS is stored only in the field here, and getAppearanceForm selects the form by this
		// field.
		if (as != null)
			appearanceState = as.asString();

		// replies
		if (dict.get("IRT") != null) {
			// Only the reply flags are set from IRT here; inReplyTo stays null until one of the
			// setInReplyTo methods is called. An RT equal to "Group" sets replyGroup, and any
			// other value, or no RT, clears it.
			isReply = true;
			if (dict.get("RT") != null)
				replyGroup = dict.get("RT").asString().equals("Group");
			else
				replyGroup = false;
		}

		if (dict.get("Subj") != null)
			subject = dict.get("Subj").asString();

		// Subclass parsing runs last so it can rely on every common field above. Fields in this
		// method are assigned directly rather than through setters, so the annotation's dictionary
		// is not rewritten while parsing.
		parseSpecific(dict, fieldsIn, documentContext, pageHeight);
	}

	protected void loadActions(PdfDictionary dic, Vector<? super Action> actionsList,
			PDFContext documentContext, ObjectResolver resolver) throws PDFException {
		// This only ever sets the flag; updateJavaScriptFlag is what clears it.
		if (ActionUtil.loadActions(dic, actionsList, documentContext, resolver))
			hasJavaScript = true;
	}

	/**
	 * Missing BBox entries in N, R and D get [0 0 width height] from the bounds. Both single
	 * streams and state subdictionaries of streams are handled, and an existing BBox is never
	 * replaced.
	 */
	private void fixBBoxes(PdfDictionary ap) throws PDFException {
		PdfObject n = ap.get("N");
		if (n instanceof FilteredStream && ((FilteredStream) n).get("BBox") == null) {
			// use the annotation bounds as the form bounds
			((FilteredStream) n).put("BBox", createBBox());
		}

		else if (n instanceof PdfDictionary) {
			for (Enumeration<?> e = ((PdfDictionary) n).keys(); e.hasMoreElements();) {
				String key = (String) e.nextElement();
				PdfObject nstream = ((PdfDictionary) n).get(key);
				if (nstream instanceof FilteredStream && ((FilteredStream) nstream).get("BBox") == null) {
					((FilteredStream) nstream).put("BBox", createBBox());
				}
			}
		}

		// repeat for rollover and down appearances
		PdfObject s = ap.get("R");
		if (s instanceof FilteredStream && ((FilteredStream) s).get("BBox") == null) {
			((FilteredStream) s).put("BBox", createBBox());
		} else if (s instanceof PdfDictionary) {
			for (Enumeration<?> e = ((PdfDictionary) s).keys(); e.hasMoreElements();) {
				String key = (String) e.nextElement();
				PdfObject r = ((PdfDictionary) s).get(key);
				if (r instanceof FilteredStream && ((FilteredStream) r).get("BBox") == null) {
					((FilteredStream) r).put("BBox", createBBox());
				}
			}
		}

		s = ap.get("D");
		if (s instanceof FilteredStream && ((FilteredStream) s).get("BBox") == null) {
			((FilteredStream) s).put("BBox", createBBox());
		} else if (s instanceof PdfDictionary) {
			for (Enumeration<?> e = ((PdfDictionary) s).keys(); e.hasMoreElements();) {
				String key = (String) e.nextElement();
				PdfObject d = ((PdfDictionary) s).get(key);
				if (d instanceof FilteredStream && ((FilteredStream) d).get("BBox") == null) {
					((FilteredStream) d).put("BBox", createBBox());
				}
			}
		}
	}

	/**
	 * For example, bounds 100 wide and 50 high give [0 0 100 50].
	 */
	private PdfArray createBBox() {
		PdfArray bbox = new PdfArray();
		bbox.add(new PdfNumber(0));
		bbox.add(new PdfNumber(0));
		bbox.add(new PdfNumber(getBounds().getWidth()));
		bbox.add(new PdfNumber(getBounds().getHeight()));
		return bbox;
	}

	/**
	 * Subclasses create the XFDF node with their subclass-specific fields.
	 */
	protected abstract XmlElement createXfdfNode() throws PDFException;

	/**
	 * Adds this annotation's XFDF node to the provided tree.
	 */
	private void fillXml(XmlElement xfdfTree, Integer pageIndex, boolean includePopup)
			throws PDFException {

		// Popups are skipped only when includePopup is false; toXml always passes true.
		if (this instanceof PdfPopup && !includePopup)
			return;

		if (dictionary != null) {
			XmlElement annot = createXfdfNode();
			if (annot != null) {
				xfdfTree.addChild(annot);

				if (dictionary.get("Rotate") != null)
					annot.setAttribute("rotation", new Double(ColorUtil
							.toDouble(dictionary.get("Rotate"))));

				if (dictionary.get("CA") != null)
					annot.setAttribute("opacity", new Double(ColorUtil
							.toDouble(dictionary.get("CA"))));

				// popup
				if (getPopup() != null)
					getPopup().toXml(annot, pageIndex);

				PdfObject htmlObj = dictionary.get("RC");
				// Rich text takes precedence. When RC is present, Contents is not exported, even
				// if RC gives empty text.
				if (htmlObj != null) {
					// rich text
					String html = null;

					if (htmlObj instanceof HexEncoder) {
						html = ((HexEncoder) htmlObj).getText();
					} else if (htmlObj instanceof FilteredStream) {
						html = new String(((FilteredStream) htmlObj).getDecodedData());
					}

					if (!ColorUtil.isEmpty((Object) html)) {
						XmlElement bodyElement = new XmlElement();
						bodyElement.setInnerXml(html);

						XmlElement rtContents = new XmlElement("contents-richtext");
						rtContents.addChild(bodyElement);
						annot.addChild(rtContents);
					}
				} else if (dictionary.get("Contents") != null) {
					// filter out control characters other than tab, line feed and carriage return
					String contents = ((HexEncoder) dictionary
							.get("Contents")).getStringValue().replaceAll("[\\p{Cntrl}&&[^\\x09\\x0A\\x0D]]",
									"");
					XmlElement contnode = new XmlElement("contents");
					contnode.setText(contents);
					annot.addChild(contnode);
				}

				HexEncoder defaultStyle = (HexEncoder) dictionary.get("DS");
				if (defaultStyle != null) {
					AnnotationUtil.addTextElement(annot, "defaultstyle", defaultStyle.getText());
				}

				HexEncoder defaultAppearance = (HexEncoder) dictionary.get("DA");
				if (defaultAppearance != null) {
					AnnotationUtil.addTextElement(annot, "defaultappearance", defaultAppearance.getText());
				}

				annot.setAttribute("page", pageIndex.toString());

				HexEncoder title = (HexEncoder) dictionary.get("T");
				if (title != null)
					annot.setAttribute("title", title.getText());

				annot.setAttribute("flags", AnnotationUtil.getFlagsString(this));

				HexEncoder modificationDate = (HexEncoder) dictionary
						.get("M");
				if (modificationDate != null)
					annot.setAttribute("date", modificationDate.getText());

				HexEncoder creationDate = (HexEncoder) dictionary
						.get("CreationDate");
				if (creationDate != null)
					annot.setAttribute("creationdate", creationDate.getText());

				// color
				AnnotationUtil.setColorAttribute(annot, "color", getColor());

				// width and CornerRadius
				if (dictionary.get("Border") != null) {
					// Border is read as [hRadius vRadius width], so the array needs at least three
					// entries. The radius attributes are written only when the horizontal radius
					// is non-zero.
					PdfArray ar = (PdfArray) dictionary
							.get("Border");

					annot.setAttribute("width", AnnotationUtil.NUMBER_FORMAT.format(ColorUtil
							.toFloat(ar.get(2))));

					if (ColorUtil.toFloat(ar.get(0)) != 0.0f) {
						annot.setAttribute("HCornerRadius", AnnotationUtil.NUMBER_FORMAT.format(ColorUtil
								.toFloat(ar.get(0))));
						annot.setAttribute("VCornerRadius", AnnotationUtil.NUMBER_FORMAT.format(ColorUtil
								.toFloat(ar.get(1))));
					}
				}

				// The cloudy style is set before BS is read, and the BS style is written only when
				// no style has been set yet.
				if ((PdfDictionary) dictionary.get("BE") != null) {
					annot
							.setAttribute("intensity", AnnotationUtil.NUMBER_FORMAT.format(getCloudIntensity()));
					annot.setAttribute("style", "cloudy");
				}

				// border
				PdfDictionary bs = (PdfDictionary) dictionary
						.get("BS");

				if (bs != null) {
					// A BS without W exports width 1, replacing any width taken from Border above.
					double width = 1;

					PdfObject w = bs.get("W");
					if (w != null)
						width = w.doubleValue();

					annot.setAttribute("width", AnnotationUtil.NUMBER_FORMAT
							.format(width));

					if (annot.getAttribute("style") == null)
						annot.setAttribute("style", AnnotationUtil.getBorderStyleName(bs));

					// write the dashes, if there's a 'D'
					PdfArray dashes = (PdfArray) bs.get("D");
					if (dashes != null) {

						// Dash values are joined with commas, so [3 2] becomes "3,2".
						String arrayStr = "";
						for (int x = 0; x < dashes.size(); x++) {
							if (x == dashes.size() - 1)
								arrayStr += dashes.get(x);
							else
								arrayStr += dashes.get(x) + ",";

						}
						annot.setAttribute("dashes", arrayStr);
					}
				}

				if (dictionary.get("Name") != null)
					annot.setAttribute("icon", dictionary.get("Name").asString());

				// The NM entry in the dictionary wins over the name field.
				if (dictionary.get("NM") != null)
					annot.setAttribute("name", dictionary.get("NM").asString());
				else if (name != null)
					annot.setAttribute("name", name);

				if (dictionary.get("IT") != null)
					annot.setAttribute("IT", dictionary.get("IT").asString());

				// in reply to
				if (isReply() && getInReplyTo() != null) {
					Annotation inReplyTo = getInReplyTo();

					// inreplyto is written only when the parent has an NM, and the group and state
					// attributes are written only in that case too.
					if (inReplyTo.dictionary
							.get("NM") != null) {
						annot
								.setAttribute("inreplyto", inReplyTo.dictionary
										.get("NM").asString());

						if (isReplyGroup()) {
							annot.setAttribute("replyType", "group");
						} else {
							if (dictionary.get("StateModel") != null && dictionary.get("State") != null) {
								annot.setAttribute("statemodel", dictionary.get("StateModel").asString());
								annot.setAttribute("state", dictionary.get("State").asString());
							}
						}

					}
				}

				if (dictionary.get("Subj") != null) {
					annot.setAttribute("subject",
							((HexEncoder) dictionary.get("Subj")).getText());
				}

				if (dictionary.get("IT") != null) {
					annot.setAttribute("IT", ((PdfName) dictionary.get("IT")).getName());
				}

				// rect is written from the Rect entry in PDF coordinates, not from bounds.
				PdfArray boundsArray = (PdfArray) dictionary.get("Rect");
				String x1 = AnnotationUtil.NUMBER_FORMAT.format(boundsArray.get(0).doubleValue());
				String y1 = AnnotationUtil.NUMBER_FORMAT.format(boundsArray.get(1).doubleValue());
				String x2 = AnnotationUtil.NUMBER_FORMAT.format(boundsArray.get(2).doubleValue());
				String y2 = AnnotationUtil.NUMBER_FORMAT.format(boundsArray.get(3).doubleValue());

				annot.setAttribute("rect", x1 + "," + y1 + "," + x2 + "," + y2);

			}
		}
	}

	/**
	 * Adds this annotation's XFDF node to the provided tree.
	 */
	public void toXml(XmlElement xfdfNode, Integer pageIndex) throws PDFException {
		fillXml(xfdfNode, pageIndex, true);
	}

	/**
	 * Creates an appropriate annotation object based on the subtype of the
	 * dictionary passed.
	 * 
	 * @param dict
	 *            the dictionary for this annotation.
	 * @param context
	 * @param documentContext
	 * @param pageHeight
	 *            the page height, used to convert the bounds.
	 * @param allowPopup
	 *            whether popup annotations are created.
	 * @return an annotation for the specified dictionary.
	 * @throws PDFException
	 *             if an error occurs while reading the data.
	 */
	private static Annotation createAnnotation(PdfDictionary dict, AnnotRect context,
			PDFContext documentContext, double pageHeight, boolean allowPopup) throws PDFException {
		// get the subtype to see how to handle this annotation
		PdfName subtype = (PdfName) dict.get("Subtype");

		Annotation annotation;

		// With no Subtype, an annotation is created only when AP is present, and then as a
		// StampAnnotation; otherwise the result is null.
		if (subtype == null)
			annotation = createUnsupported(dict, pageHeight, subtype, context);

		else if (subtype.nameEquals("Link"))
			annotation = new LinkAnnotation(pageHeight, context);

		else if (subtype.nameEquals("Text"))
			annotation = new TextAnnotation(pageHeight, context);

		else if (subtype.nameEquals("FreeText"))
			annotation = FreeTextAnnotation.fromDictionary(pageHeight, dict, context);

		else if (subtype.nameEquals("Sound"))
			annotation = new SoundAnnotation(pageHeight, context);

		else if (subtype.nameEquals("Line")) {
			String c = null;
			if (dict.get("Contents") != null) {
				c = ((HexEncoder) dict.get("Contents")).getText();
			}
			PdfArray lineShape = (PdfArray) dict.get("L");
			if (lineShape == null)
				return null;
			double startX = ColorUtil.toDouble(lineShape.get(0));
			// Line endpoints are flipped into viewer space, so on a page 792 high a y of 700
			// becomes 92. A Line without L yields null.
			double startY = pageHeight - ColorUtil.toDouble(lineShape.get(1));
			double endX = ColorUtil.toDouble(lineShape.get(2));
			double endY = pageHeight - ColorUtil.toDouble(lineShape.get(3));
			PdfObject it = dict.get("IT");
			String intent = null;
			if (it != null && it instanceof PdfName)
				intent = ((PdfName) it).toString();
			annotation = new LineAnnotation(c, startX, startY, endX, endY, intent, pageHeight,
							context);
		} else if (subtype.nameEquals("Square"))
			annotation = new SquareAnnotation(pageHeight, context);

		else if (subtype.nameEquals("Circle"))
			annotation = new CircleAnnotation(pageHeight, context);

		else if (subtype.nameEquals("Ink"))
			annotation = new InkAnnotation(pageHeight, context);

		else if (subtype.nameEquals("Polygon")) {
			PdfObject it = dict.get("IT");
			String ipIntent = null;

			if (it != null && it instanceof PdfName)
				ipIntent = ((PdfName) it).toString();

			// A Polygon with intent PolygonCloud becomes a CloudPolygonAnnotation; any other
			// intent is passed through to PolygonAnnotation.
			if (ipIntent != null && ipIntent.equals("PolygonCloud"))
				annotation = new CloudPolygonAnnotation(pageHeight, context);
			else
				annotation = new PolygonAnnotation(pageHeight, ipIntent, context);
		} else if (subtype.nameEquals("PolyLine")) {
			PdfObject it = dict.get("IT");
			String ipIntent = null;

			if (it != null && it instanceof PdfName)
				ipIntent = ((PdfName) it).toString();

			annotation = new PolylineAnnotation(pageHeight, ipIntent, context);
		} else if (subtype.nameEquals("Highlight") || subtype.nameEquals("Underline")
				|| subtype.nameEquals("StrikeOut") || subtype.nameEquals("Squiggly")
				|| subtype.nameEquals("StrikeOutTextEdit")) {
			PdfObject it = dict.get("IT");
			String ipIntent = null;

			if (it != null && it instanceof PdfName)
				ipIntent = ((PdfName) it).toString();

			annotation = new TextMarkupAnnotation(pageHeight, ipIntent, context);
		}else if(subtype.nameEquals("Redact"))
		{
			annotation = new RedactAnnotation(pageHeight, context);
		}
		else if (subtype.nameEquals("FileAttachment"))
			annotation = new FileAttachmentAnnotation(pageHeight, context);

		else if (subtype.nameEquals("Stamp"))
			annotation = new StampAnnotation(pageHeight, context);

		else if (subtype.nameEquals("Caret")) {
			PdfObject it = dict.get("IT");
			String ipIntent = null;

			if (it != null && it instanceof PdfName)
				ipIntent = ((PdfName) it).toString();

			annotation = new CaretAnnotation(pageHeight, ipIntent, 10,
					context);
		} else if (subtype.nameEquals("Popup")) {
			// create passes false, so popups listed on their own are skipped. A popup referenced
			// from a parent annotation is created below with true.
			if(!allowPopup)
				return null;
			annotation = new PdfPopup(pageHeight, context);
		}else if (subtype.nameEquals("Widget"))
			return null;
		else if (subtype.nameEquals("3D"))
			annotation = new ThreeDAnnotation(pageHeight, context);

		else if (subtype.nameEquals("RichMedia"))
			annotation = new RichMediaAnnotation(pageHeight, context);

		else if (subtype.nameEquals("Watermark"))
			annotation = new WatermarkAnnotation(pageHeight, context);

		else
			annotation = new GenericAnnotation(pageHeight, context, subtype.asString());

		if (annotation == null)
			return null;

		// parseDictionary receives null field flags from this path.
		annotation.parseDictionary(dict, null, documentContext, pageHeight);

		// The popup is created here rather than in parseDictionary
		if (dict.get("Popup") != null) {
			PdfDictionary pop = (PdfDictionary) dict.get("Popup");
			if (pop != null)
				annotation.setPopup((PdfPopup) createAnnotation(pop, context, documentContext, pageHeight, true));
		}

		// An appearance read from the file is treated as current. The parsed dictionary then
		// replaces the one the constructor built, so later setters write into the file's own
		// object. Because this happens after parsing, the constructor's setters only touched the
		// discarded dictionary.
		annotation.appearanceStale = false;
		annotation.dictionary = dict;

		return annotation;
	}

	private static Annotation createUnsupported(PdfDictionary dict, double pageHeight, PdfName subtype, AnnotRect context) throws PDFException {
		StampAnnotation annotation = null;
		if (((PdfDictionary) dict.get("AP")) != null)
			annotation = new StampAnnotation(pageHeight, context);

		if (Logger.isDebug()) {
			String subtypeName = null;
			if (subtype != null)
				subtypeName = subtype.getName();
			System.out.println("Unsupported annotation type: " + subtypeName);
		}
		return annotation;
	}

	/**
	 * Creates an appropriate annotation object based on the subtype of the
	 * dictionary passed.
	 * 
	 * @param dict
	 *            the dictionary for this annotation.
	 * @param context
	 * @param documentContext
	 * @param pageHeight
	 *            the page height, used to convert the bounds.
	 * 
	 * @return an annotation for the specified dictionary.
	 * @throws PDFException
	 *             if an error occurs while reading the data.
	 */
	public static Annotation create(PdfDictionary dict, AnnotRect context, PDFContext documentContext, double pageHeight) throws PDFException {
		// Standalone popup dictionaries yield null here; see createAnnotation.
		return createAnnotation(dict, context, documentContext, pageHeight, false);
	}

	/** ------------------ Replies ------------------- */

	/**
	 * Whether this annotation is a reply to other annotations.
	 */
	public boolean isReply() {
		return isReply;
	}

	/**
	 * Whether this annotation's reply type is group.
	 */
	@Override
	public boolean isReplyGroup() {
		return replyGroup;
	}

	/**
	 * Sets the reply type for this annotation.
	 * 
	 * @param replyGroup
	 *            reply type for this annotation.
	 */
	public void setReplyGroup(boolean replyGroup) {
		this.replyGroup = replyGroup;
	}

	/**
	 * Adds the provided annotation as a reply of the given type to this annotation.
	 * 
	 * @param replyType
	 *            reply type for this annotation.
	 * @param annot
	 *            annotation that will be the reply set.
	 */
	public void addReply(String replyType, Annotation annot) {
		if (repliesByType == null)
			repliesByType = new HashMap<String, Vector<Annotation>>();

		if (!repliesByType.containsKey(replyType))
			repliesByType.put(replyType, new Vector<Annotation>());

		// A reply already in the list for that type is not added a second time.
		if (!repliesByType.get(replyType).contains(annot))
			repliesByType.get(replyType).add(annot);
	}

	/**
	 * Removes the annotation from the replies list of the specified reply type.
	 * 
	 * @param replyType
	 *            reply type for this annotation.
	 * @param annot
	 *            annotation that will be the reply set.
	 */
	public void removeReply(String replyType, Annotation annot) {
		if (repliesByType != null && repliesByType.containsKey(replyType)) {
			repliesByType.get(replyType).remove(annot);

			// Empty types are removed, so getRepliesOfType returns null rather than an empty list.
			if (repliesByType.get(replyType).size() == 0)
				repliesByType.remove(replyType);
		}
	}

	/**
	 * Adds a child annotation to the annotation.
	 * 
	 * @param annotation
	 *            child to process.
	 */
	public void addChild(Annotation annotation) {
		getChildren().add(annotation);
	}

	/**
	 * Children for this annotation .
	 */
	public Vector<Annotation> getChildren() {
		if (children == null)
			children = new Vector<Annotation>();
		return children;
	}

	/**
	 * Map between reply types and reply annotations for
	 * this annotation. E.g.: "Marked" -> { Annotation }
	 */
	public Map<String, Vector<Annotation>> getRepliesByType() {

		// The TreeMap sorts the types by name, but the reply vectors inside it are the live ones.
		// The result is null when no reply has been added.
		if (repliesByType != null)
			return new TreeMap<String, Vector<Annotation>>(repliesByType);

		return null;
	}

	/**
	 * Replies by reply type for this annotation.
	 */
	public Vector<Annotation> getRepliesOfType(String type) {
		if (repliesByType != null && repliesByType.containsKey(type))
			return repliesByType.get(type);

		return null;
	}

	/**
	 * Last reply for the specified type, or this annotation if there is none.
	 */
	public Annotation getLastReplyOfType(String type) {
		if (repliesByType != null && repliesByType.containsKey(type)) {
			Vector<Annotation> replies = repliesByType.get(type);
			// Type lists are never left empty (see removeReply), so the last element exists. When
			// there is no reply of the type, this annotation itself is returned.
			return replies.get(replies.size() - 1);
		}
		return this;
	}

	/**
	 * Sets the annotation this annotation is in reply to, and updates the
	 * dictionary.
	 * 
	 * @param annot
	 *            annotation this one replies to.
	 * @param replyFlag
	 *            true for a reply, false for a group.
	 */
	public void setInReplyTo(Annotation annot, boolean replyFlag)
			throws PDFException {

		if (annot == null) {
			inReplyTo = null;
			isReply = false;
			if (dictionary != null) {
				// This removes IRT but leaves RT; clearInReplyTo removes both.
				dictionary.remove("IRT");
			}
		} else {
			inReplyTo = annot;
			isReply = true;
			if (dictionary != null) {
				// IRT is an indirect reference to the parent's dictionary. replyGroup is updated
				// only when this annotation has a dictionary.
				dictionary.putIndirect("IRT", annot.getDictionary());
				if (replyFlag) {
					// this is a reply
					dictionary.put("RT", new PdfName("R"));
					replyGroup = false;
				} else {
					dictionary.put("RT", new PdfName("Group"));
					replyGroup = true;
				}
			}
		}
	}

	public void setInReplyToFlag(Annotation annot, boolean replyFlag) {
		// This sets the same fields as setInReplyTo without touching the dictionary.
		if (annot == null) {
			inReplyTo = null;
			isReply = false;
		} else {
			inReplyTo = annot;
			isReply = true;
			if (replyFlag) {
				// this is a reply
				replyGroup = false;
			} else {
				replyGroup = true;
			}
		}
	}

	/**
	 * Clears the inReplyTo ref for this annotation
	 */
	public void clearInReplyTo() {
		if (inReplyTo != null) {
			inReplyTo = null;
			isReply = false;
			if (dictionary != null) {
				dictionary.remove("IRT");
				dictionary.remove("RT");
			}
		}
	}

	/**
	 * Adds to the replies list.
	 * 
	 * @param replyto
	 *            annotation that will be the reply set.
	 */
	public void addReplyTo(Annotation replyto) {
		getReplies().add(replyto);
	}

	/**
	 * Annotations that are replies to this one.
	 */
	public Vector<Annotation> getReplies() {
		if (replies == null)
			replies = new Vector<Annotation>();
		return replies;
	}

	/**
	 * Updates the Rect entry once the page height changes
	 * 
	 * @param newHeight
	 *            new page height.
	 */
	public void setPageHeight(double newHeight) {
		// Rect is rewritten from the unchanged bounds using the new height, which requires a
		// dictionary.
		if (newHeight != pageHeight) {
			pageHeight = newHeight;

			dictionary.put("Rect", PdfConverter.toFlippedPdfRectArray(bounds, pageHeight));
		}
	}

	/**
	 * This builds an annotation dictionary from one XFDF element and returns null for element
	 * names not listed.
	 */
	public static PdfDictionary fromXml(XmlElement xfdfTree) throws PDFException {
		PdfDictionary annotDict = new PdfDictionary();
		annotDict.put("Type", new PdfName("Annot"));

		String type = xfdfTree.getName();

		if (ColorUtil.isEqual((Object) type, (Object) "text"))
			TextAnnotation.populateDictionary(xfdfTree, annotDict);
		else if (ColorUtil.isEqual((Object) type, (Object) "freetext"))
			FreeTextAnnotation.populateDictionary(xfdfTree, annotDict);
		else if (ColorUtil.isEqual((Object) type, (Object) "sound"))
			SoundAnnotation.populateDictionary(xfdfTree, annotDict);
		else if (ColorUtil.isEqual((Object) type, (Object) "fileattachment"))
			FileAttachmentAnnotation.populateDictionary(xfdfTree, annotDict);
		else if (ColorUtil.isEqual((Object) type, (Object) "line"))
			LineAnnotation.populateDictionary(xfdfTree, annotDict);
		else if (ColorUtil.isEqual((Object) type, (Object) "square"))
			SquareAnnotation.populateDictionary(xfdfTree, annotDict);
		else if (ColorUtil.isEqual((Object) type, (Object) "circle"))
			CircleAnnotation.populateDictionary(xfdfTree, annotDict);
		else if (ColorUtil.isEqual((Object) type, (Object) "ink"))
			InkAnnotation.populateDictionary(xfdfTree, annotDict);
		else if (ColorUtil.isEqual((Object) type, (Object) "stamp"))
			StampAnnotation.populateDictionary(xfdfTree, annotDict);
		else if (ColorUtil.isEqual((Object) type, (Object) "highlight")
				|| ColorUtil.isEqual((Object) type, (Object) "underline")
				|| ColorUtil.isEqual((Object) type, (Object) "squiggly")
				|| ColorUtil.isEqual((Object) type, (Object) "strikeout"))
			TextMarkupAnnotation.populateDictionary(xfdfTree, annotDict);
		else if (ColorUtil.isEqual((Object) type, (Object) "polygon"))
			PolygonAnnotation.populateDictionary(xfdfTree, annotDict);
		else if (ColorUtil.isEqual((Object) type, (Object) "polyline"))
			PolylineAnnotation.populateDictionary(xfdfTree, annotDict);
		else if (ColorUtil.isEqual((Object) type, (Object) "popup"))
			PdfPopup.populateDictionary(xfdfTree, annotDict);
		else if (ColorUtil.isEqual((Object) type, (Object) "caret"))
			CaretAnnotation.populateDictionary(xfdfTree, annotDict);
        else if(ColorUtil.isEqual((Object) type, (Object) "redact"))
            RedactAnnotation.populateDictionary(xfdfTree, annotDict);
		else {
			if (Logger.isDebug())
				System.out.println("Type of annotations not handled " + type);
			return null;
		}

		XmlElement defaultStyle = xfdfTree.getChild("defaultstyle");
		if (defaultStyle != null) {
			annotDict.put("DS", new HexEncoder(defaultStyle.getText()));
		}

		XmlElement contentsNode = xfdfTree
				.getChild("contents");
		if (contentsNode != null) {
			annotDict.put("Contents", new HexEncoder(
					contentsNode.getText()));
		}

		XmlElement defaultAppearance = xfdfTree.getChild("defaultappearance");
		if (defaultAppearance != null) {
			annotDict.put("DA", new HexEncoder(defaultAppearance.getText()));
		}

		if (xfdfTree.getAttribute("title") != null)
			annotDict.put("T", new HexEncoder(xfdfTree
					.getAttribute("title")));

		if (xfdfTree.getAttribute("flags") != null)
			annotDict.put("F", AnnotationUtil.parseFlags(xfdfTree.getAttribute("flags")));

		if (xfdfTree.getAttribute("date") != null)
			annotDict.put("M", new HexEncoder(xfdfTree
					.getAttribute("date")));

		if (xfdfTree.getAttribute("creationdate") != null)
			annotDict.put("CreationDate", new HexEncoder(xfdfTree
					.getAttribute("creationdate")));

		if (xfdfTree.getAttribute("color") != null)
			annotDict.put("C", AnnotationUtil.parseColor(xfdfTree.getAttribute("color")));

		if (xfdfTree.getAttribute("style") != null
				&& xfdfTree.getAttribute("style").equals("cloudy")) {
			PdfDictionary be = new PdfDictionary();
			be.put("S", new PdfName("C"));
			String intensityStr = xfdfTree
					.getAttribute("intensity");
			// A cloudy style without an intensity attribute gets intensity 2.0.
			if (intensityStr != null)
				be.put("I", new PdfNumber(ColorUtil
						.toDouble(intensityStr)));
			else
				be.put("I", new PdfNumber(2.0));

			annotDict.put("BE", be);
		}

		PdfDictionary borderStyle = AnnotationUtil.createBorderStyle(xfdfTree.getAttribute("style"), xfdfTree.getAttribute("width"), xfdfTree.getAttribute("dashes"));
		if (borderStyle != null)
			annotDict.put("BS", borderStyle);

		// Example: HCornerRadius 4 with no VCornerRadius and no width gives Border [4 4 1].
		if (xfdfTree.getAttribute("HCornerRadius") != null) {
			PdfArray border = new PdfArray();
			border.add(new PdfNumber(ColorUtil.toDouble(xfdfTree
					.getAttribute("HCornerRadius"))));
			border.add(new PdfNumber(ColorUtil.toDouble(xfdfTree
					.getAttribute("VCornerRadius"), ColorUtil.toDouble(xfdfTree.getAttribute("HCornerRadius")))));
			border.add(new PdfNumber(ColorUtil.toDouble(xfdfTree
					.getAttribute("width"), 1.0)));
			annotDict.put("Border", border);
		}

		// icon
		if (xfdfTree.getAttribute("icon") != null)
			annotDict.put("Name", new PdfName(xfdfTree
					.getAttribute("icon")));

		// name
		if (xfdfTree.getAttribute("name") != null)
			annotDict.put("NM", new HexEncoder(xfdfTree
					.getAttribute("name")));

		// icon
		if (xfdfTree.getAttribute("icon") != null)
			annotDict.put("Name", new PdfName(xfdfTree
					.getAttribute("icon")));

		// opacity
		if (xfdfTree.getAttribute("opacity") != null)
			annotDict.put("CA", new PdfNumber(xfdfTree
					.getDoubleAttribute("opacity")));

		// intent
		if (xfdfTree.getAttribute("intent") != null) {
			String hexIntent = xfdfTree.getAttribute("intent");
			annotDict
					.put("IT", new PdfName(hexIntent));
		}

		// intent stored under the IT attribute
		if (xfdfTree.getAttribute("IT") != null) {
			// IT is written after intent, so it wins when both are present.
			String hexIntent = xfdfTree.getAttribute("IT");
			annotDict
					.put("IT", new PdfName(hexIntent));
		}

		// html richtext
		if (xfdfTree.getChild("contents-richtext") != null) {

			// Rich text overwrites any Contents set from a contents child above, replacing it with
			// the body text of the rich text.
			XmlElement richtext = xfdfTree
					.getChild("contents-richtext");
			String html = getRichTextContents(richtext);

			String cont = getBodyText(richtext);
			annotDict.put("RC", new HexEncoder(html));

			annotDict.put("Contents", new HexEncoder(cont));

		}

		// subject
		if (xfdfTree.getAttribute("subject") != null) {
			String hexTitle = xfdfTree.getAttribute("subject");
			annotDict.put("Subj", new HexEncoder(hexTitle));
		}

		//Rect
		String rectStr = xfdfTree.getAttribute("rect");
		annotDict.put("Rect", AnnotationUtil.parseRect(rectStr));

		// popup
		if (xfdfTree.getChild("popup") != null) {
			// The popup child goes through this same method and is stored as an indirect object.
			PdfDictionary popUpDict = fromXml(xfdfTree
					.getChild("popup"));

			annotDict.put("Popup", new HeadlessReference(popUpDict));
		}

		// state
		if (xfdfTree.getAttribute("state") != null) {
			String hexState = xfdfTree.getAttribute("state");
			annotDict.put("State", new HexEncoder(hexState));
		}

		// statemodel
		if (xfdfTree.getAttribute("statemodel") != null) {
			String hexState = xfdfTree.getAttribute("statemodel");
			annotDict.put("StateModel", new HexEncoder(hexState));
		}

		// rotation
		if (xfdfTree.getAttribute("rotation") != null) {
			double rotationValue = xfdfTree.getDoubleAttribute("rotation");
			annotDict.put("Rotate", new PdfNumber(rotationValue));
		}

		return annotDict;
	}

	/**
	 * Concatenates the HTML components text into a single string, escaping
	 * characters outside the 0x20-0xFF range as numeric entities.
	 * 
	 * @param html
	 * @return the simplified text
	 */
	private static String getRichTextContents(XmlElement html) {
		String xhtml = "";
		if (html != null) {
			for (int i = 0; i < html.getChildCount(); i++) {
				for (char c : html.getChild(i).toString().toCharArray()) {
					// Characters from 0x20 to 0xFF are kept as they are. Others become numeric
					// entities, so a euro sign (U+20AC) becomes "&#8364;" and a line feed becomes
					// "&#10;".
					if (c >= 0x20 && c <= 0xff) {
						xhtml += c;
					} else {
						xhtml += "&#" + String.format("%d", Integer.valueOf(c)) + ";";
					}
				}
			}
			return xhtml;
		}
		return xhtml;
	}

	private static String getBodyText(XmlElement html) {
		// gets only the first body node
		String s = "";
		// Only the first body child is read. A paragraph with children contributes only its
		// children's text, and one without children contributes its own text. The parts are joined
		// without separators, so <p>Hi</p><p>there</p> gives "Hithere".
		XmlElement body = html.getChild("body");
		if (body != null) {
			for (int i = 0; i < body.getChildren().size(); i++) {
				XmlElement paragraph = body.getChild(i);
				if (paragraph != null) {
					if (paragraph.getChildren().size() != 0) {

						for (int j = 0; j < paragraph.getChildren().size(); j++) {
							s += paragraph.getChild(j).getText();

						}
					} else {
						if (!ColorUtil.isEmpty((Object) paragraph.getText()))
							s += paragraph.getText();
					}
				}
			}

			return s;
		}
		return s;
	}

	public boolean isAppearanceStale() {
		return appearanceStale;
	}

	public void setAppearanceStale(boolean appearanceStale) {
		this.appearanceStale = appearanceStale;
	}

	public PdfDictionary getDictionary() {
		return dictionary;
	}

	@Override
	public Annotation getInReplyTo() {
		return inReplyTo;
	}

	public PdfDictionary getInReplyToDict() {

		PdfDictionary dict = null;
		try {
			if (dictionary != null) {
				PdfObject obj = dictionary.get("IRT");
				if (obj instanceof PdfDictionary) {
					dict = (PdfDictionary) obj;
				}
			}
		} catch (PDFException e) {
			if (Logger.isDebug())
				e.printStackTrace();
		}
		return dict;
	}

	public double getPageHeight() {
		return pageHeight;
	}

	/**
	 * Updates the visibility of the comment.
	 * 
	 * @param showComment
	 *            the renderer's view preference.
	 */
	public void updateVisibility(boolean showComment) {
		// The hidden and no-view flags always override showComment, and optional content can only
		// narrow visibility further.
		if (component != null) {
			boolean visible = showComment;
			if (isHidden() || isNoView())
				visible = false;

			if (optionalContent != null)
				visible &= optionalContent.isVisible();

			component.setVisible(visible);
		}
	}

	@Override
	public void setLayer(Layer layer) {

		/*
		 * First remove listeners from old OC and then add listeners to new OC
		 */

		if (optionalContent != null) {
			// The old group's listener and the OC entry are removed first. A new layer must be an
			// OptionalContentLayer, and its dictionary becomes the OC entry.
			optionalContent.removeAnnotation(this);
			dictionary.remove("OC");
		}

		if (layer != null) {
			optionalContent = new OptionalContent(layer);
			optionalContent.addAnnotation(this);
			dictionary.put("OC", ((OptionalContentLayer) layer).getReference());
		} else {
			optionalContent = null;
		}

		if (component != null && optionalContent != null)
			component.setVisible(optionalContent.isVisible());
	}

	@Override
	public void stateChanged(Layer layer, boolean state) {
		// Layer changes also respect the renderer's show-comments preference.
		if (component != null && optionalContent != null)
			component.setVisible(optionalContent.isVisible() && PDFRenderHints.isRenderComments());
	}

	@Override
	public void propertyChanged(Layer layer) {}

	/* AnnotationProperties implementation methods */

	@Override
	public Color getFillColor() {
		return null;
	}

	@Override
	public void setFillColor(Color color) {}

	@Override
	public int getFillTransparency() {
		return 0;
	}

	@Override
	public void setFillTransparency(int alpha) {
	}

	@Override
	public int getLineEndStyle() {
		return 0;
	}

	@Override
	public void setLineEndStyle(int style) {}

	@Override
	public double getLineWidth() {
		return getBorderWidth();
	}

	@Override
	public void setLineWidth(double width) {
		setBorderWidth(width);
	}

	@Override
	public Color getLineColor() {
		return getColor();
	}

	@Override
	public void setLineColor(Color clr) {
		setColor(clr);
	}

	@Override
	public Color getTextColor() {
		return null;
	}

	@Override
	public void setTextColor(Color clr) {}

	@Override
	public int getFontSize() {
		return 0;
	}

	@Override
	public void setFontSize(int size) {}

	@Override
	public int getCornerRadius() {
		return 0;
	}

	@Override
	public void setCornerRadius(int rad) {}

	@Override
	public Font getFont() {
		return null;
	}

	@Override
	public void setFont(Font font) {}


	@Override
	public Vector<AnnotationProperties.PropertyItem> getPropertyItems() {
		// The same static vector is returned for every annotation, so any change to it is seen by
		// all of them.
		return transferables;
	}

	/**
	 * Creates another copy of this annotation from a copy of its PDF dictionary.
	 * @return
	 * @throws PDFException
	 */
	public Annotation copyForPopup() throws PDFException {
		// A null document context is passed when the copy is created.
		return create(getCopyDictionary(), context, null, getPageHeight());
	}

	/**
	 * Build a copy of the annotation dictionary without the page, reply and
	 * action references.
	 * 
	 * @return
	 * @throws PDFException
	 */
	public PdfDictionary getCopyDictionary() throws PDFException {
		Hashtable<PdfObject, PdfReference> objectMap = new Hashtable<PdfObject, PdfReference>();
		// The deep copy drops P along with the reply and action entries, so the new annotation
		// does not point back at the source page, parent or actions. copyTransformed keeps IRT and
		// RT.
		PdfDictionary copy = (PdfDictionary)dictionary.deepCopy();

		// don't keep a reference to the page
		copy.remove("P");

		// remove any references to key items
		copy.remove("IRT");
		copy.remove("RT");
		copy.remove("A");
		copy.remove("AA");
		copy.remove("Dest");

		copy.remapReferences(objectMap, "P");

		return copy;
	}

	public Annotation copyTransformed(Hashtable<PdfObject, PdfReference> reordering, AffineTransform pageTrans, int rotation, double pageHeight) throws PDFException {
		PdfDictionary dict = (PdfDictionary)dictionary.deepCopy();

		// don't keep a reference to the page
		dict.remove("P");

		// remove any references to key items
		dict.remove("A");
		dict.remove("AA");
		dict.remove("Dest");

		dict.remapReferences(reordering, "P");

		transformDictionary(dict, pageTrans, rotation);

		return create(dict, context, null, pageHeight);
	}

	public static void transformDictionary(PdfDictionary dict, AffineTransform pageTrans, int rotation) throws PDFException {
		// Transform the bounds
		Rectangle2D newBounds = pageTrans.createTransformedShape(PdfConverter.toRectangle((PdfArray)dict.get("Rect"))).getBounds2D();
		dict.put("Rect", PdfConverter.toPdfRectArray(newBounds));

		// Transform the Form XObject components
		PdfObject ap = dict.get("AP");
		// Only an N entry that is a single stream is changed, and only for a non-zero rotation.
		if (rotation != 0 && ap instanceof PdfDictionary) {
			PdfObject n = ((PdfDictionary) ap).get("N");
			if (n instanceof FilteredStream) {
				RotatedBounds rotTrans = ColorUtil.getRotatedBounds(Math.toRadians(rotation), newBounds);
				/* Obtain the Matrix transform from the stream and concatenate with the rotation */
				PdfObject streamTransform = ((FilteredStream)n).get("Matrix");
				if (streamTransform instanceof PdfArray) {
				    PdfArray streamMatrix = (PdfArray)streamTransform;
				    
					AffineTransform at = new AffineTransform(ColorUtil.toDouble(streamMatrix.get(0)), ColorUtil.toDouble(streamMatrix.get(1)),
							ColorUtil.toDouble(streamMatrix.get(2)), ColorUtil.toDouble(streamMatrix.get(3)),
							ColorUtil.toDouble(streamMatrix.get(4)), ColorUtil.toDouble(streamMatrix.get(5)));
					// concatenate places the rotation before the existing Matrix, so form points
					// are rotated first and then mapped by the stream's own matrix.
					at.concatenate(rotTrans.transform);
					streamMatrix.set(0, new PdfNumber(at.getScaleX()));
					streamMatrix.set(1, new PdfNumber(at.getShearY()));
					streamMatrix.set(2, new PdfNumber(at.getShearX()));
					streamMatrix.set(3, new PdfNumber(at.getScaleY()));
					streamMatrix.set(4, new PdfNumber(at.getTranslateX()));
					streamMatrix.set(5, new PdfNumber(at.getTranslateY()));
				} else {
					PdfArray matrix = new PdfArray();
					matrix.add(new PdfNumber(rotTrans.transform.getScaleX()));
					matrix.add(new PdfNumber(rotTrans.transform.getShearY()));
					matrix.add(new PdfNumber(rotTrans.transform.getShearX()));
					matrix.add(new PdfNumber(rotTrans.transform.getScaleY()));
					matrix.add(new PdfNumber(rotTrans.transform.getTranslateX()));
					matrix.add(new PdfNumber(rotTrans.transform.getTranslateY()));

					((FilteredStream)n).put("Matrix", matrix);
				}
			}
		}

		PdfName subtype = (PdfName)dict.get("Subtype");
		if (subtype == null) {
			return;
		}

		// Based on the subtype we may need to do more
		if (subtype.nameEquals("Text")) {
		} else if (subtype.nameEquals("FreeText")) {
			// Rotate is updated with the original rotation, before that value is normalised below.
			PdfObject rotVal = dict.get("Rotate");
			if (rotVal != null)
				dict.put("Rotate", new PdfNumber(ColorUtil.toInt(rotVal) + rotation));
			else
				dict.put("Rotate", new PdfNumber(rotation));

			PdfObject rdObj = dict.get("RD");
			if (rdObj instanceof PdfArray) {
				PdfArray RD = (PdfArray)rdObj;
				double[] RDVals = new double[RD.size()];
				// Each pass turns RD by one quarter, so [1 2 3 4] becomes [4 1 2 3]. A rotation of
				// -90 is treated as 270 and takes three passes. RD must have at least four
				// entries.
				if (rotation < 0)
					rotation += 360;

				while (rotation > 0) {
					RDVals[0] = ColorUtil.toDouble(RD.get(3));
					RDVals[1] = ColorUtil.toDouble(RD.get(0));
					RDVals[2] = ColorUtil.toDouble(RD.get(1));
					RDVals[3] = ColorUtil.toDouble(RD.get(2));
					RD.set(0, new PdfNumber(RDVals[0]));
					RD.set(1, new PdfNumber(RDVals[1]));
					RD.set(2, new PdfNumber(RDVals[2]));
					RD.set(3, new PdfNumber(RDVals[3]));
					rotation -= 90;
				}
			}

			//Transform the CL points
			PdfObject clObj = dict.get("CL");
			if (clObj instanceof PdfArray) {
				PdfArray lineRA = (PdfArray)clObj;
				Annotation.transformPoints(lineRA, pageTrans);
			}
		} else if (subtype.nameEquals("Line")) {
			PdfObject lObj = dict.get("L");
			if (lObj instanceof PdfArray) {
				PdfArray lineRA = (PdfArray)lObj;
				Annotation.transformPoints(lineRA, pageTrans);
			}
		} else if (subtype.nameEquals("Ink")) {
			// An Ink annotation without InkList stops here. Each stroke is a flat x, y array.
			PdfArray inkList = (PdfArray)dict.get("InkList");
			if (inkList == null) {
				return;
			}

			for (int i = 0; i < inkList.size(); i++) {
				Annotation.transformPoints((PdfArray)inkList.get(i), pageTrans);
			}
		} else if (subtype.nameEquals("Polygon") || subtype.nameEquals("PolyLine")) {
			PdfArray vertices = (PdfArray)dict.get("Vertices");
			if (vertices != null) {
				Annotation.transformPoints(vertices, pageTrans);
			}
		} else if (subtype.nameEquals("Highlight") || subtype.nameEquals("Underline") ||
				subtype.nameEquals("StrikeOut") || subtype.nameEquals("Squiggly") ||
				subtype.nameEquals("StrikeOutTextEdit") || subtype.nameEquals("Redact")) {
			// these all require transforming the QuadPoints
			PdfArray quadPoints = (PdfArray)dict.get("QuadPoints");
			if (quadPoints != null) {
				Annotation.transformPoints(quadPoints, pageTrans);
			}
		}
	}

	private static void transformPoints(PdfArray points, AffineTransform pageTrans) throws PDFException {
		Point2D.Double pt = new Point2D.Double();
		// Points are flat x, y pairs, so the array must have even length.
		for (int i = 0; i < points.size(); i+= 2) {
			pt.setLocation(ColorUtil.toDouble(points.get(i)), ColorUtil.toDouble(points.get(i + 1)));
			pageTrans.transform(pt, pt);
			points.set(i, new PdfNumber(pt.getX()));
			points.set(i + 1, new PdfNumber(pt.getY()));
		}
	}

	/**
	 * Whether this annotation can be exported or not.
	 */
	public boolean isExportable() {
	    return exportable;
	}

	/**
	 * Sets whether this annotation can be exported.
	 * 
	 * @param exportable
	 */
	public void setExportable(boolean exportable) {
	    this.exportable = exportable;
	}

	public boolean isResizable() {
		return false;
	}
	
	/**
	 * Whether the annotation is in reply to another one or has children.
	 * @return
	 */
	public boolean hasReplies() {
		// This is true for a reply or for an annotation with children; the replies vector is not
		// consulted.
		return inReplyTo != null || (children != null && children.size() != 0);
	}
	
	public AnnotRect getContext() {
		return context;
	}

	public void setContext(AnnotRect context) {
		this.context = context;
	}

	/**
	 * This loads the appearance from AP when it is not yet loaded and gives the N stream a Form
	 * subtype if it has none. It returns null when there is no N stream for the current state.
	 */
	public FormXObject createAppearance(DocumentModel doc, FieldFlags ff) throws PDFException {
		if(getAppearance()==null && getAppearanceDictionary() != null)
		{
			setAppearance(AnnotationUtil.readAppearance(getAppearanceDictionary(),getContext(),ff));
		}
		
		FilteredStream xForm = getNormalAppearanceStream();	

		if(xForm==null)
			return null;
		// Redact annotations do not pass OC on to their form.
		if(!(this instanceof RedactAnnotation)){
			PdfObject oc = getDictionary().getRaw("OC");
			if(oc!=null){
				oc.load();
				xForm.put("OC", oc);
			}
		}
		if(ColorUtil.isEmpty(xForm.get("Subtype")))
			xForm.put("Subtype", new PdfName("Form"));
		
		return getAppearanceForm();		
	}
	
	public Rectangle2D getRect() throws PDFException {
		return PdfConverter.toRectangle( (PdfArray) getDictionary().get("Rect"));
	}

	public Object[] createFormXObject(DocumentModel doc,PdfDictionary dr,FieldFlags ff, List<IContentOperator> newContents ) throws PDFPermissionException {
		
		// The permission check runs outside the try, so a missing modify permission reaches the
		// caller as PDFPermissionException. Every later failure is logged and gives null.
		PermissionChecker.checkModify(doc);
		try
		{
			if(getAppearance()==null && getAppearanceDictionary() != null)
			{
				setAppearance(AnnotationUtil.readAppearance(getAppearanceDictionary(),getContext(),ff));
			}
			
			FilteredStream xForm = getNormalAppearanceStream();
			
			if(xForm==null)
				return null;
			
			if(!(this instanceof RedactAnnotation)){
				PdfObject oc = getDictionary().getRaw("OC");
				if(oc!=null){
					oc.load();
					xForm.put("OC", oc);
				}
			}
	
			AffineTransform transform = new AffineTransform();
			PdfArray transformArray = (PdfArray) xForm.get("Matrix");
			
			if (transformArray != null)
			{
				transform = new AffineTransform( 
						ColorUtil.toDouble(transformArray.get(0)),
						ColorUtil.toDouble(transformArray.get(1)),
						ColorUtil.toDouble(transformArray.get(2)),
						ColorUtil.toDouble(transformArray.get(3)),
						ColorUtil.toDouble(transformArray.get(4)),
						ColorUtil.toDouble(transformArray.get(5)));
			}
			
			Rectangle2D transformedBBox = transform.createTransformedShape( PdfConverter.toRectangle((PdfArray)xForm.get("BBox")) ).getBounds2D();
		
	    	// The negated comparison also rejects NaN widths and heights.
	    	if (!(transformedBBox.getWidth() > 0) || !(transformedBBox.getHeight() > 0))
	    		return null;

    		Rectangle2D annotRect = PdfConverter.toRectangle((PdfArray)getDictionary().get("Rect"));
        	// Example: BBox [0 0 50 25] and Rect [100 200 200 250] give a scale of 2 by 2 and a
        	// translation of (100, 200).
        	float xScale = (float) (annotRect.getWidth() / transformedBBox.getWidth());
        	float yScale = (float) (annotRect.getHeight() / transformedBBox.getHeight());
    		float xCoord = (float) (annotRect.getX() - transformedBBox.getX() * xScale);
    		float yCoord = (float) (annotRect.getY() - transformedBBox.getY() * yScale);
        	
    		AffineTransform placement = new AffineTransform();
        	placement.translate(xCoord, yCoord);
        	placement.scale(xScale, yScale);
        	
        	// A NaN determinant falls back to the identity placement.
        	if (Double.isNaN(placement.getDeterminant()))
        		placement = new AffineTransform();
        	
			if(ColorUtil.isEmpty(xForm.get("Subtype")))
				xForm.put("Subtype", new PdfName("Form"));
        	
			String resourceName = ff.registerXObject(xForm.getReference());
        	
    		// The placement and the form draw are bracketed by SaveStateOp and EndOp. The returned
    		// placement is the same transform that TransformOp writes.
    		newContents.add( new SaveStateOp() );
    		newContents.add( new TransformOp(placement) );
    		List<OptionalContent> layers = new Vector<OptionalContent>();
    		layers.add(this.optionalContent);
    		FormXObject ap = getAppearanceForm();
    		
    		if (ap == null) {
    			Logger.logException(new RuntimeException("Appearance FormX is null, but appearance dictionary was not. May be programmer error."));
    		}
    		newContents.add( new XObjectOp(ap, resourceName, layers) );
    		newContents.add( new EndOp() );
    		
    		return new Object[] {placement, resourceName};
		} catch (Exception e) {
			Logger.logException(e);
			return null;
		}
	}

	/**
	 * Returns the normal appearance stream for the current appearance state.
	 * @return
	 * @throws PDFException
	 */
	public FilteredStream getNormalAppearanceStream() throws PDFException {
		
		PdfDictionary ap = getAppearanceDictionary();
		
		if (ap == null) {
			return null;
		}
		
		PdfObject apn = ap.get("N");

		if(apn instanceof FilteredStream)
			return (FilteredStream) apn;
		
		// With state subdictionaries, the AS name picks the stream. A missing AS, or a state that
		// is not present, gives null.
		if( apn instanceof PdfDictionary){
			// appearance sub-dictionary keyed by appearance state
			String appState = getAppearanceStateName();
			
			if(appState!=null){
				
				PdfObject xForm = ((PdfDictionary)apn).get(appState);
				if(xForm instanceof FilteredStream)
					return (FilteredStream)xForm;
			}
		}
		
		return null;
	}
	
	
	private String getAppearanceStateName() throws PDFException {
		
		PdfDictionary dict = getDictionary();
		
		if ( dict != null ) 
		{
			PdfObject as = dict.get("AS");
			
			if ( as instanceof PdfName )
			{
				return ((PdfName) as).getName();
			}
		}
		
		return null;
		
	}

	
	/**
	 * Returns the appearance form for the current appearance state.
	 * @return
	 */
	public FormXObject getAppearanceForm()
	{
		FormXObject appStrm = null;
				
		// The form is selected by the appearanceState field, whereas getNormalAppearanceStream
		// reads AS from the dictionary.
		if ( getAppearance() != null )
		{
			Object appd = getAppearance().getNormal();
			
			if ( appd instanceof FormXObject ) 
			{
				appStrm = (FormXObject) appd;
			}
			else if ( appd instanceof Hashtable<?,?> && getAppearanceState() != null)
			{
				appStrm = (FormXObject) ((Hashtable<?,?>) appd).get( getAppearanceState() );
			}
		}
		
		return appStrm;
	}
	
	/**
	 * Returns a list of form xObjects that make up this annotation's
	 * normal, rollover and down appearance.
	 * @return List of PDF Form XObjects
	 */
	public List<Object> getAppearanceForms()
	{
		// The HashSet drops forms shared between states, and the order of the forms is not kept.
		HashSet<FormXObject> forms = new HashSet<FormXObject>();
		if ( getAppearance() != null)
		{
			collectForms(forms, getAppearance().getNormal());
			collectForms(forms, getAppearance().getRollover());
			collectForms(forms, getAppearance().getDown());
		}
		
		return new ArrayList<Object>(forms);
	}
	
	/**
	 * Adds the forms contained in the given appearance entry.
	 * @param forms
	 * @param obj
	 */
	@SuppressWarnings("unchecked")
	private void collectForms(Set<FormXObject> forms, Object obj)
	{
		if(obj instanceof FormXObject)
			forms.add((FormXObject) obj);
		else if(obj instanceof Hashtable<?,?>)
		{
			forms.addAll(((Hashtable<?, FormXObject>)obj).values());
		}
	}

	/**
	 * Returns the appearance dictionary for this annotation.
	 * @throws PDFException 
	 */
	public PdfDictionary getAppearanceDictionary() throws PDFException
	{
		PdfDictionary dict = getDictionary();
		
		if (dict != null) 
		{
			return (PdfDictionary) dict.get("AP");
		}
				
		return null;
		
	}

	/**
	 * The shape this annotation represents, with the point zero at the upper
	 * left of the shape.
	 * 
	 * @return
	 */
	public Shape getShape() {
		Rectangle2D rect = getBounds();
		
		if (rect != null) {
			// The rectangle starts at the origin because shapes are relative to the annotation's
			// own bounds.
			return new Rectangle2D.Double(0, 0, rect.getWidth(), rect.getHeight());
		}
		
		return new Rectangle2D.Double();
	}
	
	/**
	 * Returns the shape to use for mouse hit calculations, one point larger
	 * than the bounds on each side.
	 * @return
	 */
	public Shape getHitShape() {
		Rectangle2D rect = getBounds();
		
		if (rect != null) {
			// For bounds 100 by 50, the hit shape is (-1, -1, 102, 52).
			return new Rectangle2D.Double(-1, -1, rect.getWidth() + 2, rect.getHeight() + 2);
		}
		
		return new Rectangle2D.Double();
	}
	
	/**
	 * Returns true if the most recent "Marked" reply has marked the annotation
	 * @return
	 */
	public boolean isMarked() {
		// This uses the last Marked reply, as getMarkState does. Marked replies must be
		// TextAnnotation instances.
		List<Annotation> listAnnots = getRepliesOfType("Marked");
		if (listAnnots != null && listAnnots.size() > 0)
			return "Marked".equals(((TextAnnotation)listAnnots.get(listAnnots.size() - 1)).getState());
		return false;
	}

	/**
	 * Whether the annotation has javascript actions
	 * @return
	 */
	public boolean hasJavaScriptActions() {
		return hasJavaScript;
	}
	
	/**
	 * Updates the flag to check if there are any JavaScript actions
	 */
	public void updateJavaScriptFlag() {
		// The flag is reset first so that it drops once JavaScript has been removed. The scan
		// stops at the first JSAction in the actions or in any of the six trigger lists.
		hasJavaScript = false;
		
		// check the standard actions
		if (actions != null && actions.size() > 0) {
			for (int x = 0; x < actions.size(); x++) {
				if (actions.get(x) instanceof JSAction) {
					hasJavaScript = true;
					return;
				}
			}
		}
		
		// check the triggers
		if (triggerActions != null && !triggerActions.isEmpty()) {
			
			if (triggerActions.getMouseUpActions() != null && triggerActions.getMouseUpActions().size() > 0) {
				Vector<Action> mup = triggerActions.getMouseUpActions();
				for (int x = 0; x < mup.size(); x++) {
					if (mup.get(x) instanceof JSAction) {
						hasJavaScript = true;
						return;
					}
				}
			}
			
			if (triggerActions.getMouseDownActions() != null && triggerActions.getMouseDownActions().size() > 0) {
				Vector<Action> mdown = triggerActions.getMouseDownActions();
				for (int x = 0; x < mdown.size(); x++) {
					if (mdown.get(x) instanceof JSAction) {
						hasJavaScript = true;
						return;
					}
				}
			}	
			
			if (triggerActions.getMouseEnteredActions() != null && triggerActions.getMouseEnteredActions().size() > 0) {
				Vector<Action> enter = triggerActions.getMouseEnteredActions();
				for (int x = 0; x < enter.size(); x++) {
					if (enter.get(x) instanceof JSAction) {
						hasJavaScript = true;
						return;
					}
				}
			}
			
			if (triggerActions.getMouseExitedActions() != null && triggerActions.getMouseExitedActions().size() > 0) {
				Vector<Action> exit = triggerActions.getMouseExitedActions();
				for (int x = 0; x < exit.size(); x++) {
					if (exit.get(x) instanceof JSAction) {
						hasJavaScript = true;
						return;
					}
				}
			}
			
			if (triggerActions.getBlurActions() != null && triggerActions.getBlurActions().size() > 0) {
				Vector<Action> blur = triggerActions.getBlurActions();
				for (int x = 0; x < blur.size(); x++) {
					if (blur.get(x) instanceof JSAction) {
						hasJavaScript = true;
						return;
					}
				}
			}
			
			if (triggerActions.getFocusActions() != null && triggerActions.getFocusActions().size() > 0) {
				Vector<Action> focus = triggerActions.getFocusActions();
				for (int x = 0; x < focus.size(); x++) {
					if (focus.get(x) instanceof JSAction) {
						hasJavaScript = true;
						return;
					}
				}
			}
		}
	}
	
	/** Subclasses should implement this method to change their stroke style */
	protected void setStrokeStyle(BasicStroke style) {
		
	}
	
	/**
	 * Has corner radius
	 * @return
	 */
	public boolean hasCornerRadius() {
		return !(horizontalCornerRadius == 0 && verticalCornerRadius == 0);
	}

	/**
	 * Sets whether the border has rounded corners
	 * @param roundFlag
	 */
	@Override
	public void setRoundedCorners(boolean roundFlag) {
	    // true sets both radii to 8 and writes Border [8 8 width]. false removes Border
	    // altogether.
	    horizontalCornerRadius = roundFlag ? 8:0;
	    verticalCornerRadius = roundFlag ? 8:0;
	    if (dictionary != null) {
	    	if (roundFlag) {
				PdfArray border = new PdfArray();
				border.add(new PdfNumber(horizontalCornerRadius));
				border.add(new PdfNumber(verticalCornerRadius));
				border.add(new PdfNumber(borderWidth));
				dictionary.put("Border", border);
	    	} else dictionary.remove("Border");
	    }
		invalidateAppearance();
	}

	/**
	 * @return the cloudIntensity
	 */
	public double getCloudIntensity() {
		return cloudIntensity;
	}

	/**
	 * @param cloudIntensity the cloudIntensity to set
	 */
	@Override
	public void setCloudIntensity(double cloudIntensity) {
		this.cloudIntensity = cloudIntensity;
	    if (dictionary != null) {
	    	// Zero intensity removes BE; any other value writes S /C with that intensity.
	    	if (cloudIntensity == 0) {
	    		dictionary.remove("BE");
	    	} else {
	    		PdfDictionary be = new PdfDictionary();
	    		be.put("S", new PdfName("C"));
	    		be.put("I", new PdfNumber(this.cloudIntensity));
	    		dictionary.put("BE", be);
	    	}
	    }
		invalidateAppearance();
	}
	
	@Override
	public BasicStroke getDashStroke() {
		return null;
	}
	
	@Override
	public void setDashStroke(BasicStroke dashes) {
	}

	/**
	 * @return the optionalContent
	 */
	public OptionalContent getOptionalContent() {
		return optionalContent;
	}

	/**
	 * @param optionalContent the optionalContent to set
	 */
	public void setOptionalContent(OptionalContent optionalContent) {
		if (this.optionalContent != null)
			this.optionalContent.removeAnnotation(this);
		this.optionalContent = optionalContent;
		
		if (this.optionalContent != null) {
			this.optionalContent.addAnnotation(this);
			if (component != null)
				component.setVisible(this.optionalContent.isVisible());
			dictionary.put("OC", this.optionalContent.getObject());
		} else
			dictionary.remove("OC");
	}
	
	/**
	 * Checks to see if the provided optional content group applies to this annotation
	 * @param layer
	 * @return
	 * @throws PDFException 
	 */
	public boolean isInLayer(OptionalContentLayer layer) throws PDFException {
		if (optionalContent != null)
			return optionalContent.containsGroup(layer); 
		return false;
	}

	/**
	 * Returns a list of the state changes to the annotation
	 * @return
	 */
	@Override
	public Vector<StateHistoryItem> getStateHistory() {

		Vector<StateHistoryItem> stateHistoryVector = new Vector<StateHistoryItem>();

		if (repliesByType != null) {
			// Review replies are cast to TextAnnotation and recorded in list order.
			Vector<Annotation> repliesOfType = repliesByType.get("Review");

			if (repliesOfType != null)
			{
				for (int i = 0, isize = repliesOfType.size(); i < isize; i++) {
					TextAnnotation aReply = ((TextAnnotation)repliesOfType.get(i));
					stateHistoryVector.add(new ReviewStateRecord(aReply.getModifiedDate(), aReply.getTitle(), aReply.getState()));
				}
			}
		}

		return stateHistoryVector;
	}
	
	/**
	 * Returns the marked state of the annotation from the most recent "Marked" reply.
	 * @return
	 */
	@Override
	public MarkedStatus getMarkState() {
	
		MarkStateRecord segmentLockTracker = null;

		if (repliesByType != null) {
			Vector<Annotation> repliesOfType = repliesByType.get("Marked");

			if (repliesOfType != null && repliesOfType.size() > 0) {
				Annotation annotReplyType = repliesOfType.get(repliesOfType.size() - 1);	// get the latest marked object from this chain
				TextAnnotation vAnnotReplyType = ((TextAnnotation)annotReplyType);
				boolean markedBool = vAnnotReplyType.getState().equals("Marked");
				segmentLockTracker = new MarkStateRecord(vAnnotReplyType.getModifiedDate(), 
						vAnnotReplyType.getTitle(), markedBool);
			}
		}
	
		return segmentLockTracker;
	}
	
	/**
	 * Builds the appearance stream for this annotation.
	 * 
	 * @throws PDFException
	 */
	public void generateAppearance() throws PDFException {		
		Rectangle2D bbox = getFormBounds();
		AppearanceBuilder to = new AppearanceBuilder(bbox, getContext());
		prepareAppearance(to);
		FormXObject appStrm = new FormXObject(to.getStream(), null, context);
		onAppearanceBuilt(appStrm);
		setAppearance(new AppearanceDict(appStrm));

		// The new stream goes into AP N only while the appearance is stale, so an AP entry loaded
		// from a file is left as it is.
		if (appearanceStale) {
			PdfDictionary ap = (PdfDictionary)getDictionary().get("AP");
			if (ap == null) {
				ap = new PdfDictionary();
				getDictionary().put("AP", ap);
			}

			setAppearanceEntry("N", ap, to);
		}
	}

	Rectangle2D getFormBounds() {
		return new Rectangle2D.Double(0, 0, getBounds().getWidth(), getBounds().getHeight());
	}

	void onAppearanceBuilt(FormXObject appearanceStream) {
	}

	protected void prepareAppearance(AppearanceBuilder to) throws PDFException {
	}

	/**
	 * Puts the built appearance into the dictionary under the given key,
	 * replacing the referenced object if the entry is a reference.
	 * 
	 * @param key
	 * @param dict
	 * @param to
	 * @throws PDFException 
	 */
	void setAppearanceEntry(String key, PdfDictionary dict, AppearanceBuilder to) throws PDFException {
		PdfObject apObj = dict.getRaw(key);
		// A referenced entry is replaced in place through its owner, so every holder of the
		// reference sees the new stream. An entry that is a dictionary is left untouched. A
		// missing or other entry gets the new stream as an indirect object.
		if (apObj instanceof PdfReference && apObj.getXRef() != null) {
			apObj.getXRef().putObject((PdfReference)apObj, (PdfObject)to.getStream());
			to.getStream().setReference((PdfReference)apObj);
		} else if (apObj == null || !(apObj instanceof PdfDictionary)) {
			dict.putIndirect(key, to.getStream());
		}

	}

	Shape toPageSpace(Shape shape) {
		return flipShape(shape, bounds);
	}
	
	Shape flipShape(Shape shape, Rectangle2D bounds) {
		// This flips y within the bounds height, so with a height of 50, y 10 maps to 40.
		return new AffineTransform(1, 0, 0, -1, 0, bounds.getHeight()).createTransformedShape(shape);
	}

	public String getSubtypeName() {
		return getSubtype();
	}

	public boolean canRotate() {
		return false;
	}

	/**
	 * Gets creation date
	 * @return
	 */
	public Date getCreationDate() {
		return null;
	}
	
	/**
	 * Sets creation date
	 * @param date
	 */
	public void setCreationDate(Date date) {
	}

	/** By default all annotations can be selected. */
	public boolean isSelectable() {
		return true;
	}

	/**
	 * Transforms this Annotation.
	 * @param affineTransform 
	 * @param newPageHeight 
	 */
	public void transformBy(AffineTransform affineTransform, double newPageHeight) {
		// The bounds are transformed before setPageHeight because transformShape reads the old
		// pageHeight. Swapping these two calls would shift the result by the difference between
		// the two heights.
		Rectangle2D newBounds = transformShape(affineTransform, getBounds(), newPageHeight).getBounds2D();
		setPageHeight(newPageHeight);
		setBounds(newBounds);
	}
	
	Shape transformShape(AffineTransform tx, Shape shape, double newPageHeight) {
		// The first translation is by minus the old page height, because newPageHeight -
		// pageHeight - newPageHeight reduces to -pageHeight. That means pageHeight must still hold
		// the old value here. Example: with an old height of 792, a new height of 612 and y = 100,
		// the point is at -692 before tx and is moved back up by 612 after it.
		AffineTransform yFlip = AffineTransform.getTranslateInstance(0, newPageHeight - pageHeight - newPageHeight);
		Shape pdfSpace = yFlip.createTransformedShape(shape);
		Shape transformed = tx.createTransformedShape(pdfSpace);
		yFlip = AffineTransform.getTranslateInstance(0, newPageHeight);
		return yFlip.createTransformedShape(transformed);
	}

	protected void transformPoint(AffineTransform tx, Point2D point, double newPageHeight) {
		// This applies the same two shifts as transformShape, to a single point in place.
		AffineTransform yFlip = AffineTransform.getTranslateInstance(0, newPageHeight - pageHeight - newPageHeight);
		yFlip.transform(point, point);
		tx.transform(point, point);
		yFlip = AffineTransform.getTranslateInstance(0, newPageHeight);
		yFlip.transform(point, point);
	}

	/**
	 * Returns the default color to use for this annotation if the /C is missing.
	 * @return
	 */
	protected Color getDefaultColor() {
		return null;
	}
	
	public void loadOptionalContent() throws PDFException {
		PdfObject OCObj = dictionary.get("OC");
		if (OCObj instanceof PdfDictionary) {
			optionalContent = new OptionalContent((PdfDictionary) OCObj, context.getResolver());
			optionalContent.addAnnotation(this);
		}
	}

	public int getPageIndex() {
		return 0;
	}

	public void setPageIndex(int i) {
	}

	public AffineTransform getDefaultTransform() {
		return new AffineTransform();
	}

	public Rectangle2D getDefaultBounds() {
		return null;
	}
	
	public FormXObject getMwfoAppearance() {
		FormXObject ap = getAppearanceForm();
		if (ap != null) {
			List<?> operators = ap.getOperators();
			// The last XObjectOp named MWFOForm wins. Without one, the appearance form itself is
			// returned.
			for (int x = 0; x < operators.size(); x++) {
				if (operators.get(x) instanceof XObjectOp &&
						ColorUtil.isEqual(((XObjectOp)operators.get(x)).getName(), "MWFOForm")) {
					ap = ((XObjectOp)operators.get(x)).getForm();
				}
			}
			return ap;
		}
		return ap;
	}

	public static class AnnotationTransferable implements Transferable {
		public final static DataFlavor ANNOT_FLAVOR = new DataFlavor(Annotation.class, "AnnotArray");
		private Annotation[] annotations;
		private Point2D.Double[] offsets;

		public AnnotationTransferable(Annotation[] annot, Point2D.Double[] offsetPts) {
			annotations = annot;
			offsets = offsetPts;
		}

		@Override
		public boolean isDataFlavorSupported(DataFlavor dataFlavor) {
			if (ANNOT_FLAVOR.equals(dataFlavor))
				return true;

			return false;
		}

		@Override
		public Object getTransferData(DataFlavor dataFlavor) {
			// getTransferData compares by identity while isDataFlavorSupported uses equals, so
			// only the ANNOT_FLAVOR instance itself yields data. The arrays are handed out as they
			// are.
			if (dataFlavor == ANNOT_FLAVOR)
				return new Object[]{annotations, offsets};

			return null;
		}

		@Override
		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] {ANNOT_FLAVOR};
		}

	}
}
