/*
 * Models one PDF annotation and keeps its Java fields and its annotation dictionary in step: most
 * setters store a field and then write or remove the matching dictionary entry, while
 * parseDictionary fills the fields straight from a dictionary without touching it. The static
 * create picks a subclass from the Subtype entry, parses the dictionary (subclasses finish in
 * finishRead), attaches any Popup and then adopts the source dictionary as its own. An appearance
 * cache and the appearanceStale flag decide when the appearance is built or its normal stream
 * rewritten. XFDF export and import, action chain writing, geometry transforms and the reply tree
 * (inReplyTo, children, keyed state replies) all work on the same fields and dictionary.
 */
package com.solvalio.pdf.annotation;

import com.solvalio.pdf.annotations.model.BaseAnnotation;

import com.solvalio.logging.Logger;
import com.solvalio.model.document.AppearanceForm;
import com.solvalio.document.Destinations;
import com.solvalio.document.structure.OptionalContent;
import com.solvalio.document.PageImpl;
import com.solvalio.document.PdfPage;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.LayerListener;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.PDFRenderHints;
import com.solvalio.pdf.actions.Action;
import com.solvalio.pdf.action.AdditionalActions;
import com.solvalio.pdf.action.EditorContext;
import com.solvalio.pdf.actions.JavaScriptAction;
import com.solvalio.pdf.annotation.AnnotationModel;
import com.solvalio.pdf.annotation.MarkedStatus;
import com.solvalio.pdf.annotation.PageView;
import com.solvalio.pdf.annotation.ReviewEntry;
import com.solvalio.pdf.annotation.action.ActionUtil;
import com.solvalio.pdf.annotation.support.AppearanceCache;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.HeadlessReference;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.paint.PaintAdapter;
import com.solvalio.pdf.paint.ops.FormOp;
import com.solvalio.pdf.paint.ops.RenderOp;
import com.solvalio.pdf.paint.ops.RestoreStateOp;
import com.solvalio.pdf.paint.ops.SaveStateOp;
import com.solvalio.pdf.paint.ops.TransformOp;
import com.solvalio.pdf.render.RenderContext;
import com.solvalio.pdf.font.LayerManager;
import com.solvalio.pdf.fonts.ParseContext;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.util.DefaultsProvider;
import com.solvalio.pdf.util.DrawContext;
import com.solvalio.pdf.misc.PdfConverter;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.OptionalContentLayer;
import com.solvalio.pdf.util.PermissionUtils;
import com.solvalio.pdf.util.RotatedBounds;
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

public abstract class Annotation implements AnnotationModel, LayerListener, AnnotationSpec, BaseAnnotation {
	protected PageImpl pageRef;
	private boolean isNew;
	/**
	 * When set, getAppearanceBounds returns this box instead of a zero-origin box the size of the
	 * bounds.
	 */
	private Rectangle2D appearanceBox;
	public static final double ZERO = 0.0;
	/**
	 * Height used to flip between the top-down bounds and the bottom-up PDF Rect; setPageHeight
	 * rewrites Rect when it changes.
	 */
	protected double pageHeight;
	/**
	 * Position and size with y measured down from the page top; the dictionary's Rect holds the
	 * same box flipped with pageHeight (widget annotations keep the unflipped Rect here, see
	 * parseDictionary).
	 */
	protected Rectangle2D.Double bounds = new Rectangle2D.Double();
	/**
	 * One formatter shared by all instances: medium date with short time in the default locale.
	 */
	public static DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
	protected ActionList actions;
	protected AdditionalActions additionalActions;
	protected double borderWidth = 1;
	/**
	 * First letter of the border style name; setBorderStyle gives 'C' a non-zero intensity and 'D'
	 * a dashed stroke.
	 */
	protected char borderStyle = 'S';
	/**
	 * Corner radii from the Border array; hasBorder is true when either is non-zero, and setBorder
	 * sets both to 8 or 0.
	 */
	protected double hCornerRadius = 0.0;
	protected double vCornerRadius = 0.0;
	/**
	 * Zero means no BE entry; any other value is written as a BE dictionary by setIntensity.
	 */
	protected double intensity = 0.0;
	/**
	 * Annotation flag bits mirrored into the F entry by setFlags; each isX/setX pair below reads
	 * or changes one bit.
	 */
	private int flags = 0;
	protected float opacity = 1.0f;
	protected Color color = Color.black;
	protected JComponent component;
	private String name;
	private PopupAnnotation popup = null;
	private String title;
	private Date modifiedDate;
	private String subject;
	/**
	 * Null until an appearance is parsed, built or copied in; invalidate clears it so it is parsed
	 * or built again.
	 */
	protected AppearanceCache appearance; // appearance cache
	private String appearanceState;
	/**
	 * True for new annotations; create sets it false for loaded ones, so createAppearance only
	 * writes the N entry for annotations whose appearance was changed here.
	 */
	protected boolean appearanceStale = true;
	protected PdfDictionary dictionary;
	protected OptionalContent optionalContent;
	protected Annotation inReplyTo;
	/**
	 * Replies grouped by key, created on first addKeyed; the keys "Review" and "Marked" feed
	 * getReviews, isMarked and getMarkedStatus.
	 */
	private Map<String, Vector<Annotation>> annotationsByKey;
	/**
	 * Replies added through addReply/addChild; created on first getChildren call.
	 */
	protected Vector<Annotation> children;
	private Vector<Annotation> dependents;
	/**
	 * Set by parseDictionary whenever IRT is present, even before inReplyTo is linked to an
	 * object.
	 */
	private boolean isReplyFlag;
	private boolean replyGroup;
	private boolean enabled = true;
	protected ResourceContext docContext;
	/**
	 * Raised by loadActions when a loaded chain holds JavaScript; updateJavaScriptFlag recomputes
	 * it from the current action lists.
	 */
	protected boolean hasJavaScript = false;

	protected int pageIndex = 0;
	/**
	 * One vector shared by every instance and handed out by getStandardFonts.
	 */
	private static final Vector<AnnotationSpec.Transfer> transferables = new Vector<AnnotationSpec.Transfer>();

	/**
	 * Creates an annotation with a fresh annotation dictionary.
	 * @param pageHeight
	 * @param resourceContext
	 */
	public Annotation(double pageHeight, ResourceContext resourceContext) {
		docContext = resourceContext;
		this.pageHeight = pageHeight;
		// The dictionary must exist before the setters below, because each one writes its entry
		// only when dictionary is non-null.
		this.dictionary = new PdfDictionary();

		this.dictionary.put("Type", new PdfName("Annot"));
		// getSubtype and getDisplayName are subclass overrides called during construction, so they
		// run before the subclass's own field initializers and must not depend on them.
		this.setSubtype(getSubtype());
		// Flags 4 sets the print bit (the bit isPrintable tests), so a new annotation prints by
		// default.
		this.setFlags(4);

		// Every new annotation gets a fresh generated name in NM.
		setName(ColorUtil.formatId(ColorUtil.newId()));

		setTitle(DefaultsProvider.getDefaultAuthor());
		setSubject(this.getDisplayName());

		Calendar calendar = Calendar.getInstance();
		// Milliseconds are dropped here as setModifiedDate does too, so the field equals what is
		// written to M.
		calendar.set(Calendar.MILLISECOND, 0);
		setModifiedDate(calendar.getTime());
	}

	public PageImpl getPageRef() {
		return pageRef;
	}

	public void setPageRef(PageImpl pageRef) {
		this.pageRef = pageRef;
	}

	/**
	 * Links the annotation to its page when the page is known; a null page (one not found) leaves
	 * the link as it is.
	 */
	public void setPage(PageImpl page) {
		if (page != null) {
			setPageRef(page);
		}
	}

	/**
	 * The box of the page the annotation is on, in page space: its top is the page height the
	 * annotation's top-down bounds are measured from, its width that of the page's crop box when
	 * the page is known.
	 */
	public Rectangle2D getPageBox() {
		double width = 0;
		// Without a PdfPage that has a crop box the width stays 0 and only the height is
		// meaningful.
		if (pageRef instanceof PdfPage && ((PdfPage) pageRef).getCropBox() != null) {
			width = ((PdfPage) pageRef).getCropBox().getWidth();
		}
		return new Rectangle2D.Double(0, 0, width, pageHeight);
	}

	/**
	 * Marks an annotation just made by the user (not read from the file): its appearance is
	 * written when it is built.
	 */
	public void setNew(boolean isNew) {
		this.isNew = isNew;
		if (isNew) {
			appearanceStale = true;
		}
	}

	public boolean isNew() {
		return isNew;
	}

	/**
	 * After a change of geometry or rotation: the shapes are computed again and the cached
	 * appearance is dropped, so the next paint draws the annotation as it now is.
	 */
	public void updateAppearance() throws PDFException {
		updateShape();
		invalidate();
	}

	/**
	 * After the annotation was placed or its appearance box set: the shapes are computed again and
	 * the appearance is built anew from the annotation's properties when it is next drawn; a
	 * subclass that writes its appearance stream itself does so here.
	 */
	public void rebuildAppearance() throws PDFException {
		updateShape();
		invalidate();
	}

	/**
	 * Adds a reply to this annotation's replies (the reply's own in-reply-to link is set with
	 * setInReplyTo).
	 */
	public void addReply(Annotation reply) {
		addChild(reply);
	}

	/**
	 * Sets the box the appearance stream is drawn in (its size, at the origin); null goes back to
	 * the size of the bounds.
	 */
	public void setAppearanceBox(Rectangle2D appearanceBox) {
		this.appearanceBox = appearanceBox;
	}

	@Override
	public int getObjectNumber() {
		// Returns the object number of the page the annotation sits on, not of the annotation
		// itself; -1 when no page is linked.
		if (pageRef != null) {
			return pageRef.getObjectNumber();
		}
		return -1;
	}

	/**
	 * @return the display name for this annotation instance.
	 */
	public abstract String getDisplayName();

	/**
	 * @return the parent annotation, null by default.
	 */
	public Annotation getParent() {
		// Subclasses that belong to a group override this; the base annotation has none.
		return null;
	}

	/**
	 * Returns a copy of the current annotation instance.
	 * @return
	 */
	public Annotation copy() {
		// The first matching instanceof branch wins; types not listed here (for example highlight,
		// popup or redact annotations) give null and no fields are copied.
		Annotation annotation = null;
		if (this instanceof SquareAnnotation) {
			annotation = new SquareAnnotation(pageHeight, docContext);
		} else if (this instanceof CircleAnnotation) {
			annotation = new CircleAnnotation(pageHeight, docContext);
		} else if (this instanceof PolyLineAnnotation) {
			annotation = new PolyLineAnnotation(pageHeight, null, docContext);
		} else if (this instanceof InkAnnotation) {
			annotation = new InkAnnotation(pageHeight, docContext);
		} else if (this instanceof PolygonAnnotation) {
			annotation = new PolygonAnnotation(pageHeight, null, docContext);
		} else if (this instanceof LineAnnotation) {
			// A line copy is built from this line's endpoints, type and contents, since those are
			// constructor arguments.
			annotation = new LineAnnotation(getContents(), ((LineAnnotation) this).getStartX(), ((LineAnnotation) this).getStartY(),
					((LineAnnotation) this).getEndX(), ((LineAnnotation) this).getEndY(), ((LineAnnotation) this).getLineType(), 
					getPageHeight(), docContext);
		} else if (this instanceof CloudPolygonAnnotation) {
			annotation = new CloudPolygonAnnotation(pageHeight, docContext);
		} else if (this instanceof FreeTextAnnotation) {
			// A free-text copy is made by the subtype's factory from this annotation's own
			// dictionary.
			annotation = FreeTextAnnotation.create(pageHeight, dictionary, docContext);
		} else if (this instanceof TextAnnotation) {
			annotation = new TextAnnotation(pageHeight, docContext);
		} else if (this instanceof SoundAnnotation) {
			annotation = new SoundAnnotation(pageHeight, docContext);
		} else if (this instanceof StampAnnotation) {
			annotation = new StampAnnotation(pageHeight, docContext);
		} else if (this instanceof LinkAnnotation) {
			annotation = new LinkAnnotation(pageHeight, docContext);
		} else if (this instanceof CaretAnnotation) {
			annotation = new CaretAnnotation(pageHeight, ((CaretAnnotation) this).getStyle(), ((CaretAnnotation) this).symbol, docContext);
		}

		if (annotation == null) {
			return annotation;
		}

		copyFieldsTo(annotation);

		return annotation;
	}

	/**
	 * copy properties of the current annotation to <code>annotation</code>
	 * parameter
	 * 
	 * @param annotation
	 */
	protected void copyFieldsTo(Annotation annotation) {
		// Copies style, flags, actions, optional content, bounds, subject, additional actions and
		// the appearance cache; the title is not copied here (copyBaseTo does that) and the copy
		// gets a new name and the current time as its modified date.
		copyStyleTo(annotation);
		// setActions wraps the list in a new ActionList, but the Action objects themselves are
		// shared with this annotation.
		annotation.setActions(actions);
		annotation.setFlags(flags);
		// The same OptionalContent object is shared, and the copy registers itself with it so
		// layer changes reach both annotations.
		annotation.optionalContent = optionalContent;
		if (optionalContent != null) {
			annotation.optionalContent.addAnnotation(annotation);
		}
		annotation.setName(ColorUtil.formatId(ColorUtil.newId()));
		if (this.bounds != null) {
			// The clone keeps the copy from sharing this annotation's rectangle object.
			annotation.setBounds((Rectangle2D) this.bounds.clone());
		} else {
			annotation.setBounds(this.bounds);
		}
		annotation.setSubject(subject);
		// The AdditionalActions object is shared, not copied, so changing one annotation's trigger
		// lists changes the other's.
		annotation.setAdditionalActions(additionalActions);
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.MILLISECOND, 0);
		annotation.setModifiedDate(calendar.getTime());
		// The copy starts with this annotation's cached appearance, so it can paint before its own
		// appearance is built.
		annotation.setAppearance(appearance);
	}

	protected void copyBaseTo(Annotation annotation) {
		annotation.setTitle(getTitle());
		copyStyleTo(annotation);
	}

	/**
	 * Order matters: setBorderStyle may set an intensity of 1 (style 'C') or a dashed stroke
	 * (style 'D'), and the later setIntensity and setStroke calls replace those with this
	 * annotation's actual values.
	 */
	protected void copyStyleTo(Annotation annotation) {
		annotation.setBorderStyle(getBorderStyle());
		annotation.setBorderWidth(getBorderWidth());
		annotation.setBorder(hasBorder());
		annotation.setIntensity(getIntensity());
		annotation.setStroke(getStroke());
		annotation.setColor(getColor());
		annotation.setOpacity(getOpacity());
		annotation.setFillColor(getFillColor());
	}

	/**
	 * Method to be implemented by all the annotation subclasses, to return
	 * annotation editor.
	 * @param offset A point indicating the offset for the editor.
	 * @param editorContext The editor context.
	 * @return An appropriate editor for this annotation type
	 */
	public abstract JComponent createEditor(Point2D offset, EditorContext editorContext);

	/**
	 * subclasses overrides this method to implement drawing behavior
	 * @param g
	 */
	public abstract void drawAppearance(Graphics2D g);

	@Override
	public final void paint(Graphics g) {
		// Painting is skipped when the hidden or invisible bit is set or the optional content is
		// switched off.
		if (isDisplayed()) {
			Graphics2D g2d = (Graphics2D) g;
			drawAppearance(g2d);
		}
	}

	/**
	 * @return the displayed value for the current annotation visibility and
	 * 			Optional Content.
	 */
	public boolean isDisplayed() {
		// Hidden is flag bit 0x2, invisible is 0x1; optional content can only switch a shown
		// annotation off.
		boolean display = !isHidden() && !isInvisible();
		if (display && optionalContent != null) {
			display &= optionalContent.isVisible();
		}
		return display;
	}

	@Override
	public final void paintForPrint(Graphics g) {
		// Printing needs the print bit 0x4 and no hidden bit; the invisible bit is not checked,
		// and optional content uses its print visibility instead of its view visibility.
		boolean print = !isHidden() && isPrintable();
		if (print && optionalContent != null) {
			print &= optionalContent.isPrintVisible();
		}
		if (print) {
			Graphics2D g2d = (Graphics2D) g;
			drawAppearance(g2d);
		}
	}

	@Override
	public abstract void updateShape();

	@Override
	public abstract String getSubtype();

	/**
	 * set the subtype of current annotation to <code>s</code> parameter
	 * 
	 * @param s
	 */
	public void setSubtype(String s) {
		// Lets subclasses change the Subtype entry after construction; the constructor uses it for
		// the initial value.
		if (dictionary != null) {
			dictionary.put("Subtype", new PdfName(s));
		}
	}

	@Override
	public double getBorderWidth() {
		return borderWidth;
	}

	@Override
	public void setBorderWidth(double width) {
		borderWidth = width;
		// The cached appearance was drawn with the old width, so it is dropped.
		invalidate();
	}

	@Override
	public char getBorderStyle() {
		return borderStyle;
	}

	@Override
	public void setBorderStyle(char style) {
		borderStyle = style;
		// A cloudy style with zero intensity would write no BE entry, so intensity 1.0 is set to
		// make the style visible.
		if (borderStyle == 'C' && intensity == ZERO) {
			setIntensity(1.0);
		} else if(borderStyle == 'D'){
			// Dashed style uses a 2-on, 2-off dash at the current border width; the base setStroke
			// ignores it, so only subclasses that override setStroke keep it.
			setStroke(new BasicStroke((float) getBorderWidth(), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, new float[] { 2, 2 }, 0));
		}
		// Shapes are recomputed before the cache is dropped so the next appearance uses the new
		// style.
		updateShape();
		invalidate();
	}

	/**
	 * @see Action
	 */
	@Override
	public List<Action> getActions() {
		return actions;
	}

	/**
	 * @see Action
	 */
	@Override
	public void setActions(List<? extends Action> newActions) {
		// Null clears the action list; writeActions then removes the A entry.
		if (newActions == null) {
			actions = null;
		} else {
			actions = new ActionList(newActions, true);
		}
	}

	/**
	 * Writes the action list and the additional-action triggers into the dictionary; pageDict is
	 * passed to ActionUtil.createActionDict for each action.
	 */
	public void writeActions(PdfDictionary pageDict) throws PDFException {
		if (actions != null && actions.size() > 0) {
			// The A chain is rebuilt only when the list changed since it was loaded or last
			// written; an unchanged list leaves the existing entry alone.
			if (actions.isModified()) {
				PdfDictionary act = null;
				// The first action goes into A and each later one into the Next entry of the one
				// before, so [a, b, c] becomes A = a, a.Next = b, b.Next = c.
				for (int i = 0; i < actions.size(); i++) {
					PdfDictionary actDict = ActionUtil.createActionDict(actions.get(i), pageDict);

					if (act == null) {
						dictionary.put("A", actDict);
					} else {
						act.put("Next", actDict);
					}

					act = actDict;
				}
			}

			// The modified flag is cleared even when nothing was rewritten, marking the list as
			// matching the dictionary.
			actions.setModified(false);
		} else if (dictionary.get("A") != null) {
			dictionary.remove("A");
		}
		// Each trigger below is written the same way as A: the first action under the trigger key,
		// the rest chained through Next; a trigger with no actions has its key removed.
		if (additionalActions != null && !additionalActions.isEmpty()) {
			if (additionalActions.isModified()) {
				// An existing AA dictionary is reused, so keys for triggers not handled here stay
				// in it.
				PdfDictionary aa = (PdfDictionary) dictionary.get("AA");

				if (aa == null) {
					aa = new PdfDictionary();
					dictionary.put("AA", aa);
				}

				if (additionalActions.getEnterActions() != null && additionalActions.getEnterActions().size() > 0) {
					PdfDictionary enter = null;
					for (int i = 0; i < additionalActions.getEnterActions().size(); ++i) {
						PdfDictionary actDict = ActionUtil.createActionDict((Action) additionalActions.getEnterActions().get(i), pageDict);

						if (enter == null) {
							aa.put(AdditionalActions.ENTER, actDict);
						} else {
							enter.put("Next", actDict);
						}

						enter = actDict;
					}
				} else if (aa.get(AdditionalActions.ENTER) != null) {
					aa.remove(AdditionalActions.ENTER);
				}

				if (additionalActions.getExitActions() != null && additionalActions.getExitActions().size() > 0) {
					PdfDictionary exit = null;
					for (int i = 0; i < additionalActions.getExitActions().size(); ++i) {
						PdfDictionary actDict = ActionUtil.createActionDict((Action) additionalActions.getExitActions().get(i), pageDict);

						if (exit == null) {
							aa.put(AdditionalActions.EXIT, actDict);
						} else {
							exit.put("Next", actDict);
						}

						exit = actDict;
					}
				} else if (aa.get(AdditionalActions.EXIT) != null) {
					aa.remove(AdditionalActions.EXIT);
				}

				if (additionalActions.getMouseDownActions() != null && additionalActions.getMouseDownActions().size() > 0) {
					PdfDictionary onDown = null;
					for (int i = 0; i < additionalActions.getMouseDownActions().size(); ++i) {
						PdfDictionary actDict = ActionUtil.createActionDict((Action) additionalActions.getMouseDownActions().get(i), pageDict);

						if (onDown == null) {
							aa.put(AdditionalActions.MOUSE_DOWN, actDict);
						} else {
							onDown.put("Next", actDict);
						}

						onDown = actDict;
					}
				} else if (aa.get(AdditionalActions.MOUSE_DOWN) != null) {
					aa.remove(AdditionalActions.MOUSE_DOWN);
				}

				if (additionalActions.getMouseUpActions() != null && additionalActions.getMouseUpActions().size() > 0) {
					PdfDictionary onUp = null;
					for (int i = 0; i < additionalActions.getMouseUpActions().size(); ++i) {
						PdfDictionary actDict = ActionUtil.createActionDict((Action) additionalActions.getMouseUpActions().get(i), pageDict);

						if (onUp == null) {
							aa.put(AdditionalActions.MOUSE_UP, actDict);
						} else {
							onUp.put("Next", actDict);
						}

						onUp = actDict;
					}
				} else if (aa.get(AdditionalActions.MOUSE_UP) != null) {
					aa.remove(AdditionalActions.MOUSE_UP);
				}

				if (additionalActions.getFocusActions() != null && additionalActions.getFocusActions().size() > 0) {
					PdfDictionary onFocus = null;
					for (int i = 0; i < additionalActions.getFocusActions().size(); ++i) {
						PdfDictionary actDict = ActionUtil.createActionDict((Action) additionalActions.getFocusActions().get(i), pageDict);

						if (onFocus == null) {
							aa.put(AdditionalActions.FOCUS, actDict);
						} else {
							onFocus.put("Next", actDict);
						}

						onFocus = actDict;
					}
				} else if (aa.get(AdditionalActions.FOCUS) != null) {
					aa.remove(AdditionalActions.FOCUS);
				}

				if (additionalActions.getBlurActions() != null && additionalActions.getBlurActions().size() > 0) {
					PdfDictionary onBlur = null;
					for (int i = 0; i < additionalActions.getBlurActions().size(); ++i) {
						PdfDictionary actDict = ActionUtil.createActionDict((Action) additionalActions.getBlurActions().get(i), pageDict);

						if (onBlur == null) {
							aa.put(AdditionalActions.BLUR, actDict);
						} else {
							onBlur.put("Next", actDict);
						}

						onBlur = actDict;
					}
				} else if (aa.get(AdditionalActions.BLUR) != null) {
					aa.remove(AdditionalActions.BLUR);
				}

				// Cleared only after all six triggers are written, so a failure part-way leaves
				// the object marked as changed.
				additionalActions.setModified(false);
			}
		} else if (dictionary.get("AA") != null && canRemoveAdditionalActions()) {
			dictionary.remove("AA");
		}
	}

	protected boolean canRemoveAdditionalActions() {
		// Hook for subclasses whose AA entry must survive when this annotation holds no additional
		// actions of its own.
		return true;
	}

	@Override
	public void setVisible(boolean visible) {
		// Changes only the Swing component; the flag bits and the F entry stay as they are.
		if (getComponent() != null) {
			getComponent().setVisible(visible);
		}
	}

	@Override
	public void setFlags(int flgs) {
		flags = flgs;

		if (dictionary != null) {
			// Written through getFlags, so the entry reflects what getFlags reports.
			dictionary.put("F", new PdfNumber(getFlags()));
		}
	}

	@Override
	public int getFlags() {
		return flags;
	}

	@Override
	public boolean isInvisible() {
		// Invisible is bit 0x1; the setters below set or clear one bit each and then call setFlags
		// so F is rewritten.
		if ((flags & 0x1) != 0) {
			return true;
		}

		return false;
	}

	@Override
	public void setInvisible(boolean bInvisible) {
		if (bInvisible) {
			flags |= 0x1;
		} else {
			flags &= ~0x1;
		}

		setFlags(flags);
	}

	@Override
	public boolean isHidden() {
		if ((flags & 0x2) != 0) {
			return true;
		}

		return false;
	}

	/**
	 * Called last by parseDictionary, with the same arguments, after all shared fields are read,
	 * so subclasses can rely on bounds, flags and colour being set.
	 */
	protected abstract void finishRead(PdfDictionary dictionary, ParseContext parseContext, Destinations destinations, double pageHeight) throws PDFException;

	@Override
	public void setHidden(boolean bHidden) {
		if (bHidden) {
			flags |= 0x2;
		} else {
			flags &= ~0x2;
		}

		setFlags(flags);
		
		//When setting the annot hidden, update visibility
		updateVisibility(true);
	}

	@Override
	public boolean isPrintable() {
		// Print is bit 0x4, the bit the constructor sets; paintForPrint requires it.
		if ((flags & 0x4) != 0) {
			return true;
		}

		return false;
	}

	@Override
	public void setPrintable(boolean bPrintable) {
		if (bPrintable) {
			flags |= 0x4;
		} else {
			flags &= ~0x4;
		}

		setFlags(flags);
	}

	@Override
	public boolean isNoZoom() {
		// The remaining bits are NoZoom 0x8, NoRotate 0x10, NoView 0x20, ReadOnly 0x40, Locked
		// 0x80 and ToggleNoView 0x200, each handled with the same set-or-clear pattern.
		if ((flags & 0x8) != 0) {
			return true;
		}

		return false;
	}

	@Override
	public void setNoZoom(boolean bNoZoom) {
		if (bNoZoom) {
			flags |= 0x8;
		} else {
			flags &= ~0x8;
		}

		setFlags(flags);
	}

	@Override
	public boolean isNoRotate() {
		if ((flags & 0x10) != 0) {
			return true;
		}

		return false;
	}

	@Override
	public void setNoRotate(boolean bNoRotate) {
		if (bNoRotate) {
			flags |= 0x10;
		} else {
			flags &= ~0x10;
		}

		setFlags(flags);
	}

	@Override
	public boolean isNoView() {
		if ((flags & 0x20) != 0) {
			return true;
		}

		return false;
	}

	@Override
	public void setNoView(boolean bNoView) {
		if (bNoView) {
			flags |= 0x20;
		} else {
			flags &= ~0x20;
		}

		setFlags(flags);
		
		//When setting the annot no view, update visibility
		updateVisibility(true);
	}

	@Override
	public boolean isReadOnly() {
		if ((flags & 0x40) != 0) {
			return true;
		}

		return false;
	}

	@Override
	public void setReadOnly(boolean bReadOnly) {
		if (bReadOnly) {
			flags |= 0x40;
		} else {
			flags &= ~0x40;
		}

		setFlags(flags);
	}

	@Override
	public boolean isLocked() {
		if ((flags & 0x80) != 0) {
			return true;
		}

		return false;
	}

	@Override
	public void setLocked(boolean locked) {
		if (locked) {
			flags |= 0x80;
		} else {
			flags &= ~0x80;
		}

		setFlags(flags);
	}

	@Override
	public boolean isToggleNoView() {
		if ((flags & 0x200) != 0) {
			return true;
		}

		return false;
	}

	@Override
	public void setToggleNoView(boolean bToggleNoView) {
		if (bToggleNoView) {
			flags |= 0x200;
		} else {
			flags &= ~0x200;
		}

		setFlags(flags);
	}

	@Override
	public Color getColor() {
		return color;
	}

	@Override
	public void setColor(Color newColor) {
		this.color = newColor;
		// The cache is dropped before the C entry changes; a null colour removes C instead of
		// writing an empty array.
		invalidate();
		if (dictionary != null) {
			if (color != null) {
				dictionary.put("C", ColorUtil.toPdfColor(color));
			} else {
				dictionary.remove("C");
			}
		}
	}

	// to paint annotation from its appearance stream
	void paintAppearance(Graphics2D g) {
		// Draws the cached appearance form into the bounds; nothing is drawn when the cache has no
		// form for the current state.
		AppearanceForm ap = getAppearanceForm();

		if (ap != null) {
			// The graphics transform is saved and restored so whatever the form applies does not
			// carry over to later painting.
			AffineTransform txCurr = g.getTransform();
			ap.draw(new PaintAdapter(g), bounds);
			g.setTransform(txCurr);
		}
	}

	public AppearanceCache getAppearance() {
		return appearance;
	}

	public void setAppearance(AppearanceCache appearance) {
		this.appearance = appearance;
	}

	public void invalidate() {
		// Dropping the cache and marking the appearance stale makes the next createAppearance
		// rebuild it and write the N entry.
		appearance = null;
		appearanceStale = true;
	}

	public String getAppearanceState() {
		return appearanceState;
	}

	public void setAppearanceState(String state) {
		appearanceState = state;
		if (dictionary != null) {
			// The state is written as a PDF name, which getAppearanceStateName later reads back as
			// AS.
			dictionary.put("AS", new PdfName(state));
		}
	}

	@Override
	public PageView getPageView() {
		// The cast fails with ClassCastException when the component is not a PageView.
		return (PageView) component;
	}

	@Override
	public JComponent getComponent() {
		return component;
	}

	@Override
	public void setComponent(JComponent component) {
		this.component = component;
	}

	@Override
	public AdditionalActions getAdditionalActions() {
		return additionalActions;
	}

	@Override
	public void setAdditionalActions(AdditionalActions newAdditionalActions) {
		additionalActions = newAdditionalActions;
	}

	@Override
	public Rectangle2D getBounds() {
		return bounds;
	}

	@Override
	public void setBounds(Rectangle2D origin) {
		// The caller's rectangle is copied in with setFrame, so later changes to it do not move
		// the annotation.
		bounds.setFrame(origin);
		if (dictionary != null) {
			try {
				// The old Rect is flipped into top-down space so it can be compared with the new
				// bounds; r is null when there is no Rect yet.
				Rectangle2D r = PdfConverter.toFlippedRectangle((PdfArray) dictionary.get("Rect"), pageHeight);
				if (r != null) {
					if (!bounds.equals(r)) {
						PdfArray rect = (PdfArray) dictionary.get("Rect");
						// Only a change of size drops the cache; a pure move keeps it. With Rect
						// [10 20 110 70] and new bounds 100 by 50, 10 + 100 = 110 and 70 − 50 =
						// 20, so the appearance is kept; width 120 would drop it.
						if (rect.get(0).doubleValue() + bounds.width != rect.get(2).doubleValue()
								|| rect.get(3).doubleValue() - bounds.height != rect.get(1).doubleValue()) {
							this.invalidate();
						}
						dictionary.put("Rect", PdfConverter.toFlippedPdfRectArray(bounds, pageHeight));
					}
				} else {
					// With no Rect yet, Rect is written without dropping the cache.
					dictionary.put("Rect", PdfConverter.toFlippedPdfRectArray(bounds, pageHeight));
				}
			} catch (PDFException e) {
				// A failure here is only printed in debug mode; the bounds field has already
				// changed even if Rect was not rewritten.
				if (Logger.isDebug()) {
					e.printStackTrace();
				}
			}
		}
	}

	public void setBounds(double x, double y, double width, double height) {
		// Equal values are a no-op; a move without a size change keeps the cached appearance, a
		// size change drops it.
		if (x != bounds.x || y != bounds.y || width != bounds.width || height != bounds.height) {
			if (bounds.width != width || bounds.height != height) {
				this.invalidate();
			}
			bounds.setFrame(x, y, width, height);
			if (dictionary != null) {
				dictionary.put("Rect", PdfConverter.toFlippedPdfRectArray(bounds, pageHeight));
			}
		}
	}

	@Override
	public String getContents() {
		// Base annotations have no text; subclasses that carry contents override this.
		return null;
	}

	public String getAlternateName() {
		return null;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
		if (dictionary != null) {
			// NM is written as a PDF string; writeXfdf exports it as the name attribute.
			dictionary.put("NM", new PdfString(name));
		}
	}

	/**
	 * get associated popup annotation if it has any.
	 * @return PopupAnnotation
	 */
	public PopupAnnotation getPopup() {
		return popup;
	}

	/**
	 * set the given popup annotation value as popup annotation
	 * @param popup
	 */
	public void setPopup(PopupAnnotation popup) {
		this.popup = popup;
	}

	/**
	 * Whether the annotation's pop-up is shown by a component of its own, selected with it.
	 */
	public boolean hasLinkedComponent() {
		return popup != null && popup.getComponent() != null;
	}

	@Override
	public float getOpacity() {
		return opacity;
	}

	public void setOpacity(double opacity) {
		setOpacity((float) opacity);
	}

	@Override
	public void setOpacity(float opacity) {
		// Unlike parseDictionary, this setter does not clamp the value to 0..1 before writing CA.
		this.opacity = opacity;
		invalidate();
		if (dictionary != null) {
			dictionary.put("CA", new PdfNumber(opacity));
		}
	}

	@Override
	public void translate(double dx, double dy) {
		// Only the bounds field moves; the Rect entry and the cached appearance are left as they
		// are until setBounds is called.
		bounds.x += dx;
		bounds.y += dy;
	}

	@Override
	public Date getModifiedDate() {
		return modifiedDate;
	}

	@Override
	public String getTitle() {
		return title;
	}

	/**
	 * The annotation's author: the title entry (T), which holds the author's name for markup
	 * annotations.
	 */
	public String getAuthor() {
		return getTitle();
	}

	@Override
	public String getSubject() {
		return subject;
	}

	@Override
	public void setModifiedDate(Date modifiedDate) {
		// Null removes M; any other date is stored with milliseconds dropped so the field matches
		// the written M entry.
		if (modifiedDate == null) {
			this.modifiedDate = null;
			if (dictionary != null) {
				dictionary.remove("M");
			}
		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(modifiedDate);
			calendar.set(Calendar.MILLISECOND, 0);
			this.modifiedDate = calendar.getTime();
			if (dictionary != null) {
				dictionary.put("M", PdfConverter.toPdfDate(this.modifiedDate));
			}
		}
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
		if (dictionary != null) {
			// A null title removes T instead of writing an empty string; setSubject does the same
			// for Subj.
			if (title != null) {
				dictionary.put("T", new PdfString(title));
			} else {
				dictionary.remove("T");
			}
		}
	}

	@Override
	public void setSubject(String subj) {
		this.subject = subj;
		if (dictionary != null) {
			if (subj != null) {
				dictionary.put("Subj", new PdfString(subj));
			} else {
				dictionary.remove("Subj");
			}
		}
	}

	/**
	 * parse different annotation properties in a given dictionary `dict`
	 * 
	 * @param dict
	 * @param parseContext
	 * @param destinations
	 * @param pageHeight
	 * @throws PDFException
	 */
	void parseDictionary(PdfDictionary dict, ParseContext parseContext, Destinations destinations, double pageHeight) throws PDFException {
		// Fields are assigned directly instead of through the setters, so the dictionary is not
		// written and no cache is dropped while reading. A missing NM keeps the name generated in
		// the constructor.
		if (dict.get("NM") != null) {
			name = dict.get("NM").asString();
		}

		if (dict.get("Border") != null) {
			PdfObject border = dict.get("Border");

			if (border instanceof PdfArray) {
				// [] gives width 0; one or two elements read the first as width; three or more
				// read both radii then the width, so [0 0 2] gives radii 0 and width 2.
				PdfArray borderArr = (PdfArray) border;

				/*
				 * Border = [hCornerRadius, vCornerRadius, borderWidth,
				 * dashArray]
				 */
				if (borderArr.size() == 0) {
					borderWidth = 0;
				} else if (borderArr.size() <= 2) {
					borderWidth = ColorUtil.toDouble(borderArr.get(0));
				} else {
					this.hCornerRadius = ColorUtil.toDouble(borderArr.get(0));
					this.vCornerRadius = ColorUtil.toDouble(borderArr.get(1));
					borderWidth = ColorUtil.toDouble(borderArr.get(2));
				}

				// A fourth element is a dash array: any non-zero entry makes the style 'D' with
				// that dash, e.g. [0 0 1 [3 2]]; all zeros, an empty array or a non-array gives
				// width 0.
				if (borderArr.size() >= 4) {
					PdfObject dashArrayObj = borderArr.get(3);

					if (dashArrayObj instanceof PdfArray && ((PdfArray) dashArrayObj).size() > 0) {
						PdfArray dashArr = (PdfArray) dashArrayObj;

						float[] dash = new float[dashArr.size()];
						boolean isSolid = true;

						for (int i = 0; i < dashArr.size(); ++i) {
							dash[i] = ColorUtil.toFloat(dashArr.get(i));
							isSolid &= (dash[i] == 0);
						}

						if (!isSolid) {
							this.borderStyle = 'D';
							this.applyStroke(new BasicStroke((float) borderWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f));
						} else {
							this.borderWidth = 0;
						}
					} else {
						this.borderWidth = 0;
					}
				}
			}
		}

		PdfObject mCA = dict.get("CA");
		// Opacity outside 0..1 is clamped: 1.4 becomes 1.0 and −0.2 becomes 0.0; a missing CA
		// keeps the field's current value.
		if (mCA != null && (mCA instanceof PdfNumber || mCA instanceof PdfNumber)) {
			float newOpacity = ColorUtil.toFloat(mCA);

			if (newOpacity > 1.0f) {
				newOpacity = 1.0f;
			} else if (newOpacity < 0.0f) {
				newOpacity = 0.0f;
			}

			this.opacity = newOpacity;
		}

		// BS is read after Border, so its width and style replace those from the Border array.
		PdfDictionary mBS = (PdfDictionary) dict.get("BS");

		if (mBS != null) {
			if (mBS.get("S") != null) {
				String st = mBS.get("S").asString();
				if (st.length() > 0) {
					borderStyle = st.charAt(0);
				}
			}

			if (mBS.get("W") != null) {
				borderWidth = ColorUtil.toDouble(mBS.get("W"));
			}

			// load custom stroke
			this.applyStroke(XfdfUtil.toStroke(mBS));
		}

		if (dict.get("BE") != null) {
			PdfDictionary BE = (PdfDictionary) dict.get("BE");
			PdfName S = (PdfName) BE.get("S");
			// BE is read after BS, so a cloudy effect with positive intensity replaces the BS
			// style letter.
			double I = ColorUtil.toDouble(BE.get("I"));

			if (S != null && I > 0) { // intensity must be positive
				this.intensity = I;
				this.borderStyle = S.getName().charAt(0);
			}
		}

		// Widget bounds are kept in PDF space without flipping; every other subtype is flipped
		// with pageHeight, and a missing Rect gives an empty box at the origin.
		if (this instanceof WidgetAnnotation) {
			Rectangle2D.Double r = PdfConverter.toRectangle((PdfArray) dict.get("Rect"));
			if (r != null) {
				bounds.setRect(r);
			}
		} else {
			Rectangle2D r = PdfConverter.toFlippedRectangle((PdfArray) dict.get("Rect"), pageHeight);
			if (r == null) {
				r = new Rectangle2D.Float();
			}

			bounds.setRect(r);
		}

		PdfObject mA = dict.get("A");

		if (mA != null && mA instanceof PdfDictionary) {
			Vector<Action> actions = new Vector<Action>();
			loadActions((PdfDictionary) mA, actions, destinations, docContext.getLayerManager());
			// Loaded actions start as unmodified, so writeActions does not rebuild A until the
			// list changes.
			this.actions = new ActionList(actions, false);
		}

		PdfDictionary mAA = (PdfDictionary) dict.get("AA");
		if (mAA != null) {
			AdditionalActions aa = new AdditionalActions();

			Enumeration<?> enumkeys = mAA.keys();
			while (enumkeys.hasMoreElements()) {
				String key = (String) enumkeys.nextElement();

				// Page open, close, visible and invisible triggers are skipped and not kept in the
				// additional actions.
				if (ColorUtil.isEqual(key, AdditionalActions.PAGE_CLOSE) || ColorUtil.isEqual(key, AdditionalActions.PAGE_VISIBLE)
						|| ColorUtil.isEqual(key, AdditionalActions.PAGE_INVISIBLE)
						|| ColorUtil.isEqual(key, AdditionalActions.PAGE_OPEN)) {
					continue;
				}

				// Each kept trigger must be a dictionary; a missing one still gets an empty action
				// list under its key.
				PdfDictionary mapObj = (PdfDictionary) mAA.get(key);
				Vector<Action> actions = new Vector<Action>();
				if (mapObj != null) {
					loadActions(mapObj, actions, destinations, docContext.getLayerManager());
				}
				aa.put(key, actions);
			}

			this.additionalActions = aa;
			additionalActions.setModified(false);
		}

		PdfObject parsedColor = dict.get("C");
		Color color = null;
		// A C entry that is not an array, or that ColorUtil cannot convert, falls back to
		// getDefaultColor, which is null in the base class.
		if (parsedColor instanceof PdfArray) {
			color = ColorUtil.toColor((PdfArray) dict.get("C"));
		}

		if (color != null) {
			this.color = color;
		} else { // if not color found, assign default color
			this.color = getDefaultColor();
		}

		// A missing F gives 0, so a loaded annotation without F has no print bit, unlike a new
		// one.
		if (dict.get("F") != null) {
			flags = ColorUtil.toInt(dict.get("F"));
		} else {
			flags = 0;
		}

		// Date and title are reset first, so stale values from the constructor do not survive when
		// M or T is absent.
		modifiedDate = null;
		if (dict.get("M") != null) {
			modifiedDate = PdfConverter.parsePdfDate(((PdfString) dict.get("M")).getText());
		}

		this.title = null;
		if (dict.get("T") != null) {
			title = ((PdfString) dict.get("T")).getText();
		}

		PdfObject oc = dict.get("OC");
		if (oc != null && oc instanceof PdfDictionary) {
			// The annotation registers itself with its optional content so layer changes can reach
			// it.
			optionalContent = new OptionalContent((PdfDictionary) oc, docContext.getLayerManager());
			optionalContent.addAnnotation(this);
		}

		PdfDictionary ap = (PdfDictionary) dict.get("AP");
		if (ap != null) {
			try {
				// BBox entries are added before parsing; this runs after Rect is read because the
				// added BBox takes its size from the bounds.
				ensureAppearanceBBox(ap);
				appearance = XfdfUtil.parseAppearanceForm(ap, docContext, parseContext);
			} catch (PDFException e) {
				if (Logger.isDebug()) {
					e.printStackTrace();
				}
			}
		}

		PdfObject as = dict.get("AS");
		if (as != null) {
			appearanceState = as.asString();
		}

		/* LOAD IRT - In Reply To */
		if (dict.get("IRT") != null) {
			// Only the flag is set; the link to the parent object is made later with linkReply or
			// setInReplyTo.
			isReplyFlag = true;

			if (dict.get("RT") != null) {
				// RT "Group" makes this a group reply; any other value or no RT makes it a plain
				// reply.
				replyGroup = dict.get("RT").asString().equals("Group");
			} else {
				replyGroup = false;
			}
		}

		if (dict.get("Subj") != null) {
			subject = dict.get("Subj").asString();
		}

		finishRead(dict, parseContext, destinations, pageHeight);
	}

	/**
	 * load the supported actions from the given action dictionary `actDict` to
	 * a given action vector `v`
	 * 
	 * @param actDict
	 * @param v
	 * @param destinations
	 * @param fontCache
	 * @throws PDFException
	 */
	protected void loadActions(PdfDictionary actDict, Vector<? super Action> v, Destinations destinations, LayerManager fontCache) throws PDFException {
		// The flag is only raised here, never cleared, so it stays set once any chain with
		// JavaScript was loaded.
		if (ActionUtil.collectActions(actDict, v, destinations, fontCache)) {
			hasJavaScript = true;
		}
	}

	/**
	 * Fixes any N, R, or D entries that are either a stream or a dictionary of
	 * streams that lack BBox entries.
	 * 
	 * @param appearanceDict
	 *            the appearance dictionary
	 * @throws PDFException
	 */
	private void ensureAppearanceBBox(PdfDictionary appearanceDict) throws PDFException {
		// The same check runs for the normal, rollover and down appearances: a single stream, or
		// each stream in a state dictionary, gains a BBox if it has none.
		PdfObject normal = appearanceDict.get("N");
		if (normal instanceof PdfStream && ((PdfStream) normal).get("BBox") == null) {
			((PdfStream) normal).put("BBox", createBBoxArray());
		} else if (normal instanceof PdfDictionary) {
			Enumeration<?> e = ((PdfDictionary) normal).keys();
			while (e.hasMoreElements()) {
				String name = (String) e.nextElement();
				PdfObject p = ((PdfDictionary) normal).get(name);
				if (p instanceof PdfStream && ((PdfStream) p).get("BBox") == null) {
					((PdfStream) p).put("BBox", createBBoxArray());
				}
			}
		}

		PdfObject rollover = appearanceDict.get("R");
		if (rollover instanceof PdfStream && ((PdfStream) rollover).get("BBox") == null) {
			((PdfStream) rollover).put("BBox", createBBoxArray());
		} else if (rollover instanceof PdfDictionary) {
			Enumeration<?> e = ((PdfDictionary) rollover).keys();
			while (e.hasMoreElements()) {
				String name = (String) e.nextElement();
				PdfObject p = ((PdfDictionary) rollover).get(name);
				if (p instanceof PdfStream && ((PdfStream) p).get("BBox") == null) {
					((PdfStream) p).put("BBox", createBBoxArray());
				}
			}
		}

		PdfObject down = appearanceDict.get("D");
		if (down instanceof PdfStream && ((PdfStream) down).get("BBox") == null) {
			((PdfStream) down).put("BBox", createBBoxArray());
		} else if (down instanceof PdfDictionary) {
			Enumeration<?> e = ((PdfDictionary) down).keys();
			while (e.hasMoreElements()) {
				String name = (String) e.nextElement();
				PdfObject p = ((PdfDictionary) down).get(name);
				if (p instanceof PdfStream && ((PdfStream) p).get("BBox") == null) {
					((PdfStream) p).put("BBox", createBBoxArray());
				}
			}
		}
	}

	private PdfArray createBBoxArray() {
		// The box is zero-based and sized like the bounds: bounds 100 by 50 give [0 0 100 50].
		PdfArray bboxArray = new PdfArray();
		bboxArray.add(new PdfNumber(0));
		bboxArray.add(new PdfNumber(0));
		bboxArray.add(new PdfNumber(getBounds().getWidth()));
		bboxArray.add(new PdfNumber(getBounds().getHeight()));

		return bboxArray;
	}

	/**
	 * Return a XML representation of the annotation
	 * @return
	 * @throws PDFException
	 */
	protected abstract XmlElement buildXfdf() throws PDFException;

	private void writeXfdf(XmlElement parent, Integer page, boolean addPopup) throws PDFException {
		// Popups are exported only as children of their parent's element, through the public
		// writeXfdf which passes true.
		if (this instanceof PopupAnnotation && !addPopup) {
			return;
		}

		if (dictionary != null) {
			// The subclass builds the element; the shared attributes and children below are added
			// to it from the dictionary entries.
			XmlElement e = buildXfdf();

			if (e != null) {
				parent.addChild(e);

				// Rotation and opacity are read from the dictionary, not from the fields.
				if (dictionary.get("Rotate") != null) {
					e.setAttribute("rotation", new Double(ColorUtil.toDouble(dictionary.get("Rotate"))));
				}

				if (dictionary.get("CA") != null) {
					e.setAttribute("opacity", new Double(ColorUtil.toDouble(dictionary.get("CA"))));
				}
				if (this.getPopup() != null) {
					// add child popup xfdf
					this.getPopup().writeXfdf(e, page);
				}

				PdfObject rc = dictionary.get("RC");
				// Rich text wins over plain contents; a stream RC is decoded and turned into text
				// with the platform's default charset.
				if (rc != null) { // prefer the rich text contents
					String contentsRc = null;
					if (rc instanceof PdfString) {
						contentsRc = ((PdfString) rc).getText();
					} else if (rc instanceof PdfStream) {
						contentsRc = new String(((PdfStream) rc).getDecodedBytes());
					}

					if (!ColorUtil.isEmpty((Object) contentsRc)) {
						XmlElement richContent = new XmlElement();
						richContent.setInnerXml(contentsRc);
						XmlElement richText = new XmlElement("contents-richtext");
						richText.addChild(richContent);
						e.addChild(richText);
					}
				} else if (dictionary.get("Contents") != null) {
					String content = ((PdfString) dictionary.get("Contents")).getText();
					content = content.replaceAll("[\\p{Cntrl}&&[^\\x09\\x0A\\x0D]]", "");
					XmlElement contents = new XmlElement("contents");
					contents.setText(content);
					e.addChild(contents);
				}

				PdfString ds = (PdfString) dictionary.get("DS");
				if (ds != null) {
					XfdfUtil.addTextElement(e, "defaultstyle", ds.getText());
				}

				PdfString da = (PdfString) dictionary.get("DA");
				if (da != null) {
					XfdfUtil.addTextElement(e, "defaultappearance", da.getText());
				}

				e.setAttribute("page", page.toString());

				PdfString t = (PdfString) dictionary.get("T");
				if (t != null) {
					e.setAttribute("title", t.getText());
				}

				e.setAttribute("flags", XfdfUtil.flagsString(this));

				PdfString modeDate = (PdfString) dictionary.get("M");
				if (modeDate != null) {
					e.setAttribute("date", modeDate.getText());
				}

				PdfString creationDate = (PdfString) dictionary.get("CreationDate");
				if (creationDate != null) {
					e.setAttribute("creationdate", creationDate.getText());
				}

				XfdfUtil.setColorAttribute(e, "color", getColor());

				if (dictionary.get("Border") != null) {
					PdfArray border = (PdfArray) dictionary.get("Border");
					// Reads the third element as the width, so a Border array needs at least three
					// entries; radii are written only when the first one is non-zero.
					e.setAttribute("width", XfdfUtil.NUMBER_FORMAT.format(ColorUtil.toFloat(border.get(2))));
					if (ColorUtil.toFloat(border.get(0)) != 0) {
						e.setAttribute("HCornerRadius", XfdfUtil.NUMBER_FORMAT.format(ColorUtil.toFloat(border.get(0))));
						e.setAttribute("VCornerRadius", XfdfUtil.NUMBER_FORMAT.format(ColorUtil.toFloat(border.get(1))));
					}
				}

				PdfDictionary be = (PdfDictionary) dictionary.get("BE");
				if (be != null) {
					// A BE dictionary always exports as style "cloudy" with the field's intensity.
					e.setAttribute("intensity", XfdfUtil.NUMBER_FORMAT.format(getIntensity()));
					e.setAttribute("style", "cloudy");
				}

				PdfDictionary bs = (PdfDictionary) dictionary.get("BS");
				if (bs != null) {
					// A BS width, or 1.0 when W is absent, replaces the width taken from Border.
					double width = 1.0; // default
					PdfObject w = bs.get("W");

					if (w != null) {
						width = w.doubleValue();
					}
					e.setAttribute("width", XfdfUtil.NUMBER_FORMAT.format(width));

					// A cloudy style set above is kept; otherwise the style comes from BS.
					if (e.getAttribute("style") == null) {
						String style = XfdfUtil.styleName(bs);
						e.setAttribute("style", style);
					}

					PdfArray dashArray = (PdfArray) bs.get("D");
					if (dashArray != null) {
						String dashValue = "";
						// The dash entries are joined in order with commas and no trailing comma.
						for (int i = 0; i < dashArray.size(); ++i) {
							if (i == dashArray.size() - 1) {
								dashValue += dashArray.get(i);
							} else {
								dashValue += dashArray.get(i) + ",";
							}
						}
						e.setAttribute("dashes", dashValue);
					}
				}

				if (dictionary.get("Name") != null) {
					e.setAttribute("icon", dictionary.get("Name").asString());
				}

				// The NM entry is preferred; the name field is used only when the dictionary has
				// no NM.
				if (dictionary.get("NM") != null) {
					e.setAttribute("name", dictionary.get("NM").asString());
				} else if (name != null) {
					e.setAttribute("name", name);
				}

				if (dictionary.get("IT") != null) {
					e.setAttribute("IT", dictionary.get("IT").asString());
				}

				// Reply data needs both the reply flag and a linked parent that has an NM entry;
				// group replies carry replyType, other replies carry state and state model when
				// both exist.
				if (this.isReplyTo() && this.getInReplyTo() != null) { // set reply info
					Annotation irt = this.getInReplyTo();
					if (irt.dictionary.get("NM") != null) {
						e.setAttribute("inreplyto", irt.dictionary.get("NM").asString());

						if (this.isReplyGroup()) {
							e.setAttribute("replyType", "group");
						} else if (dictionary.get("StateModel") != null && dictionary.get("State") != null) {
							e.setAttribute("statemodel", dictionary.get("StateModel").asString());
							e.setAttribute("state", dictionary.get("State").asString());
						}
					}
				}

				if (dictionary.get("Subj") != null) {
					e.setAttribute("subject", ((PdfString) dictionary.get("Subj")).getText());
				}

				// This second IT write uses the name form and replaces the value set earlier.
				if (dictionary.get("IT") != null) {
					e.setAttribute("IT", ((PdfName) dictionary.get("IT")).getName());
				}

				// The rect attribute holds the raw PDF Rect corners, lower-left then upper-right,
				// not a size.
				PdfArray rect = (PdfArray) dictionary.get("Rect");
				String x = XfdfUtil.NUMBER_FORMAT.format(rect.get(0).doubleValue());
				String y = XfdfUtil.NUMBER_FORMAT.format(rect.get(1).doubleValue());
				String width = XfdfUtil.NUMBER_FORMAT.format(rect.get(2).doubleValue());
				String height = XfdfUtil.NUMBER_FORMAT.format(rect.get(3).doubleValue());

				e.setAttribute("rect", x + "," + y + "," + width + "," + height);
			}
		}
	}

	/**
	 * Save the current annotation to a XML representation
	 * @param parent
	 * @param page
	 * @throws PDFException
	 */
	public void writeXfdf(XmlElement parent, Integer page) throws PDFException {
		writeXfdf(parent, page, true);
	}

	/**
	 * Create an annotation from a given annotation dictionary `dict`
	 * @param dict
	 * @param resourceContext
	 * @param destinations
	 * @param pageHeight
	 * @param addPopup
	 * @return
	 * @throws PDFException
	 */
	private static Annotation create(PdfDictionary dict, ResourceContext resourceContext, Destinations destinations,
			double pageHeight, boolean addPopup) throws PDFException {
		Annotation annotation = null;

		// A missing Subtype falls to createUnsupported, which gives a stamp when there is an AP
		// and null otherwise.
		PdfName subtype = (PdfName) dict.get("Subtype");

			if (subtype == null) {
				annotation = createUnsupported(dict, pageHeight, subtype, resourceContext);
			} else if (subtype.nameEquals("Link")) {
				annotation = new LinkAnnotation(pageHeight, resourceContext);
			} else if (subtype.nameEquals("Text")) {
				annotation = new TextAnnotation(pageHeight, resourceContext);
			} else if (subtype.nameEquals("FreeText")) {
				annotation = FreeTextAnnotation.create(pageHeight, dict, resourceContext);
			} else if (subtype.nameEquals("Sound")) {
				annotation = new SoundAnnotation(pageHeight, resourceContext);
			} else if (subtype.nameEquals("Line")) {
				String contents = null;
				if (dict.get("Contents") != null) {
					contents = ((PdfString) dict.get("Contents")).getText();
				}
				PdfArray lineArr = (PdfArray) dict.get("L");
				// A line without an L array is not loaded.
				if (lineArr == null) {
					return null;
				}
				double x1 = ColorUtil.toDouble(lineArr.get(0));
				// Endpoints are flipped into top-down space: with page height 792, L [100 700 200
				// 650] gives y1 92 and y2 142.
				double y1 = pageHeight - ColorUtil.toDouble(lineArr.get(1));
				double x2 = ColorUtil.toDouble(lineArr.get(2));
				double y2 = pageHeight - ColorUtil.toDouble(lineArr.get(3));

				PdfObject linetype = dict.get("IT");
				String s = null;
				if (linetype != null && linetype instanceof PdfName) {
					s = ((PdfName) linetype).toString();
				}
				annotation = new LineAnnotation(contents, x1, y1, x2, y2, s, pageHeight, resourceContext);
			} else if (subtype.nameEquals("Square")) {
				annotation = new SquareAnnotation(pageHeight, resourceContext);
			} else if (subtype.nameEquals("Circle")) {
				annotation = new CircleAnnotation(pageHeight, resourceContext);
			} else if (subtype.nameEquals("Ink")) {
				annotation = new InkAnnotation(pageHeight, resourceContext);
			} else if (subtype.nameEquals("Polygon")) {
				PdfObject polygontype = dict.get("IT");
				String s = null;
				if (polygontype != null && polygontype instanceof PdfName) {
					s = ((PdfName) polygontype).toString();
				}

				// A polygon whose intent is PolygonCloud is loaded as a cloud polygon; any other
				// intent is handed to the polygon.
				if (s != null && s.equals("PolygonCloud")) {
					annotation = new CloudPolygonAnnotation(pageHeight, resourceContext);
				} else {
					annotation = new PolygonAnnotation(pageHeight, s, resourceContext);
				}
			} else if (subtype.nameEquals("PolyLine")) {
				PdfObject polylinetype = dict.get("IT");
				String s = null;
				if (polylinetype != null && polylinetype instanceof PdfName) {
					s = ((PdfName) polylinetype).toString();
				}

				annotation = new PolyLineAnnotation(pageHeight, s, resourceContext);
			} else if (subtype.nameEquals("Highlight") || subtype.nameEquals("Underline") || subtype.nameEquals("StrikeOut")
					|| subtype.nameEquals("Squiggly") || subtype.nameEquals("StrikeOutTextEdit")) {
				PdfObject intent = dict.get("IT");
				String s = null;
				if (intent != null && intent instanceof PdfName) {
					s = ((PdfName) intent).toString();
				}
				annotation = new HighlightAnnotation(pageHeight, s, resourceContext);
			} else if (subtype.nameEquals("Redact")) {
				annotation = new RedactAnnotation(pageHeight, resourceContext);
			} else if (subtype.nameEquals("FileAttachment")) {
				annotation = new FileAttachmentAnnotation(pageHeight, resourceContext);
			} else if (subtype.nameEquals("Stamp")) {
				annotation = new StampAnnotation(pageHeight, resourceContext);
			} else if (subtype.nameEquals("Caret")) {
				PdfObject caretType = dict.get("IT");
				String s = null;
				if (caretType != null && caretType instanceof PdfName) {
					s = ((PdfName) caretType).toString();
				}

				annotation = new CaretAnnotation(pageHeight, s, 10, resourceContext);
			} else if (subtype.nameEquals("Popup")) {
				// Standalone popups are skipped by the public create; they are loaded through
				// their parent's Popup entry, which passes true.
				if (!addPopup) {
					return null;
				}

				annotation = new PopupAnnotation(pageHeight, resourceContext);
			} else if (subtype.nameEquals("Widget")) {
				// Returns here without parsing, so widgets never get an annotation object from
				// this factory.
				return null; // form field widgets are not loaded as annotations
			} else if (subtype.nameEquals("3D")) {
				annotation = new Annotation3D(pageHeight, resourceContext);
			} else if (subtype.nameEquals("RichMedia")) {
				annotation = new RichMediaAnnotation(pageHeight, resourceContext);
			} else if (subtype.nameEquals("Watermark")) {
				annotation = new WatermarkAnnotation(pageHeight, resourceContext);
			} else {
				// Any other subtype keeps its name in an unknown annotation instead of being
				// dropped.
				annotation = new UnknownAnnotation(pageHeight, resourceContext, subtype.asString());
			}

			if (annotation == null) {
				return null;
			}

			// No parse context is available here, so parseDictionary and finishRead receive null
			// for it.
			annotation.parseDictionary(dict, null, destinations, pageHeight);

			/* CHECK FOR POPUP ANNOTATION */
			if (dict.get("Popup") != null) {
				PdfDictionary popupDict = (PdfDictionary) dict.get("Popup");

				if (popupDict != null) {
					// The popup is built recursively with addPopup true and must come back as a
					// PopupAnnotation.
					annotation.setPopup((PopupAnnotation) create(popupDict, resourceContext, destinations, pageHeight, true));
				}
			}

			// Marking the appearance fresh keeps createAppearance from replacing the file's own N
			// stream.
			annotation.appearanceStale = false;
			// The source dictionary replaces the one filled by the constructor, so later setters
			// edit the document's dictionary directly.
			annotation.dictionary = dict;

		return annotation;
	}

	private static Annotation createUnsupported(PdfDictionary dict, double pageHeight, PdfName subtype, ResourceContext resourceContext) throws PDFException {
		Annotation annotation = null;
		// If there is an AP, we can show it.
		if ((PdfDictionary) dict.get("AP") != null) {
			annotation = new StampAnnotation(pageHeight, resourceContext);
		}
		if (Logger.isDebug()) {
			String subtypeName = null;
			if (subtype != null) {
				subtypeName = subtype.getName();
			}
			// Printed to standard output, and only in debug mode.
			System.out.println("Unsupported annotation type: " + subtypeName);
		}
		return annotation;
	}

	/**
	 * @param dict
	 * @param resourceContext
	 * @param destinations
	 * @param pageHeight
	 *            The pageHeight is passed in instead of read from page dict.
	 * @return
	 * @throws PDFException
	 */
	public static Annotation create(PdfDictionary dict, ResourceContext resourceContext, Destinations destinations, double pageHeight) throws PDFException {
		// Top-level Popup annotations give null here; they are reached through their parent
		// instead.
		return create(dict, resourceContext, destinations, pageHeight, false);
	}

	// a flag that notes whether this annotation is in reply to another
	public boolean isReplyTo() {
		return isReplyFlag;
	}

	/**
	 * A reply with no StateModel entry is a note of the reply thread; one with a StateModel
	 * records a state, such as Review or Marked, of the annotation it replies to.
	 */
	public boolean isStateRoot() {
		try {
			// A dictionary read failure is logged and the reply is treated as a plain note.
			return dictionary == null || dictionary.get("StateModel") == null;
		} catch (PDFException e) {
			Logger.error(e);
			return true;
		}
	}

	// describes attributes of the RT field
	@Override
	public boolean isReplyGroup() {
		return replyGroup;
	}

	public void setReplyGroup(boolean replyGroup) {
		this.replyGroup = replyGroup;
	}

	public void addKeyed(String key, Annotation annotation) {
		// The map and each key's list are created on first use; an annotation already under the
		// key is not added again.
		if (annotationsByKey == null) {
			annotationsByKey = new HashMap<String, Vector<Annotation>>();
		}

		if (!annotationsByKey.containsKey(key)) {
			annotationsByKey.put(key, new Vector<Annotation>());
		}

		if (!annotationsByKey.get(key).contains(annotation)) {
			annotationsByKey.get(key).add(annotation);
		}
	}

	public void removeKeyed(String key, Annotation annotation) {
		if (annotationsByKey == null || !annotationsByKey.containsKey(key)) {
			return;
		}

		annotationsByKey.get(key).remove(annotation);

		// A list left empty is removed, so getAnnotationsFor then returns null rather than an
		// empty vector.
		if (annotationsByKey.get(key).size() == 0) {
			annotationsByKey.remove(key);
		}
	}

	public void addChild(Annotation child) {
		getChildren().add(child);
	}

	public Vector<Annotation> getChildren() {
		if (this.children == null) {
			this.children = new Vector<Annotation>();
		}
		return this.children;
	}

	public Map<String, Vector<Annotation>> getAnnotationsByKey() {
		if (annotationsByKey != null) {
			// The returned map is a sorted copy, but the vectors in it are the live lists.
			return new TreeMap<String, Vector<Annotation>>(annotationsByKey);
		}

		return null;
	}

	public Vector<Annotation> getAnnotationsFor(String key) {
		if (annotationsByKey != null && annotationsByKey.containsKey(key)) {
			// Returns the live list, so changes to it change this annotation's grouping.
			return annotationsByKey.get(key);
		}

		return null;
	}

	public Annotation getLastFor(String key) {

		if (annotationsByKey != null && annotationsByKey.containsKey(key)) {
			Vector<Annotation> v = annotationsByKey.get(key);
			// The most recently added annotation under the key is taken as the latest; with no
			// such key the annotation returns itself.
			return v.get(v.size() - 1);
		}

		return this;
	}

	//Set the inreplyto
	public void setInReplyTo(Annotation ta, boolean replyGroupFlag) throws PDFException {
		
		// Clearing removes IRT but leaves any RT entry; clearInReplyTo removes both.
		if (ta == null) {
			this.inReplyTo = null;
			this.isReplyFlag = false;
			if (dictionary != null) {
				dictionary.remove("IRT");
			}
		} else {
			this.inReplyTo = ta;
			this.isReplyFlag = true;

			if (dictionary != null) {
				// IRT holds the parent's dictionary object itself.
				dictionary.put("IRT", ta.getDictionary());
				// A true flag writes RT R and makes this a plain reply; false writes RT Group and
				// makes it a group reply.
				if (replyGroupFlag) {
					dictionary.put("RT", new PdfName("R"));
					this.replyGroup = false;
				} else {
					dictionary.put("RT", new PdfName("Group"));
					this.replyGroup = true;
				}
			}
		}
	}

	public void linkReply(Annotation ta, boolean replyGroupFlag) {
		// Same field changes as setInReplyTo with the same flag mapping, but IRT and RT in the
		// dictionary are left as they are.
		if (ta == null) {
			this.inReplyTo = null;
			this.isReplyFlag = false;
		} else {
			this.inReplyTo = ta;
			this.isReplyFlag = true;

			if (replyGroupFlag) {
				this.replyGroup = false;
			} else {
				this.replyGroup = true;
			}
		}
	}

	public void clearInReplyTo() {
		// Does nothing when no parent object is linked, even if the reply flag was set while
		// parsing.
		if (inReplyTo != null) {
			this.inReplyTo = null;
			this.isReplyFlag = false;

			if (dictionary != null) {
				dictionary.remove("IRT");
				dictionary.remove("RT");
			}
		}
	}

	public void addDependent(Annotation dep) {
		getDependents().add(dep);
	}

	public Vector<Annotation> getDependents() {
		if (this.dependents == null) {
			this.dependents = new Vector<Annotation>();
		}
		return this.dependents;
	}

	public void setPageHeight(double newHeight) {
		// The top-down bounds stay as they are and Rect is recomputed from them with the new
		// height; the dictionary must not be null.
		if (newHeight != this.pageHeight) {
			this.pageHeight = newHeight;
			dictionary.put("Rect", PdfConverter.toFlippedPdfRectArray(bounds, this.pageHeight));
		}
	}

	public static PdfDictionary createFromXfdf(XmlElement e) throws PDFException {
		PdfDictionary dictionary = new PdfDictionary();
		dictionary.put("Type", new PdfName("Annot"));

		// The element name picks the subtype reader; any other element name gives null and nothing
		// else is read.
		String xfdfType = e.getName();
		if (ColorUtil.isEqual((Object) xfdfType, (Object) "text")) {
			TextAnnotation.readXfdf(e, dictionary);
		} else if (ColorUtil.isEqual((Object) xfdfType, (Object) "freetext")) {
			FreeTextAnnotation.readXfdf(e, dictionary);
		} else if (ColorUtil.isEqual((Object) xfdfType, (Object) "sound")) {
			SoundAnnotation.readXfdf(e, dictionary);
		} else if (ColorUtil.isEqual((Object) xfdfType, (Object) "fileattachment")) {
			FileAttachmentAnnotation.readXfdf(e, dictionary);
		} else if (ColorUtil.isEqual((Object) xfdfType, (Object) "line")) {
			LineAnnotation.readXfdf(e, dictionary);
		} else if (ColorUtil.isEqual((Object) xfdfType, (Object) "square")) {
			SquareAnnotation.readXfdf(e, dictionary);
		} else if (ColorUtil.isEqual((Object) xfdfType, (Object) "circle")) {
			CircleAnnotation.readXfdf(e, dictionary);
		} else if (ColorUtil.isEqual((Object) xfdfType, (Object) "ink")) {
			InkAnnotation.readXfdf(e, dictionary);
		} else if (ColorUtil.isEqual((Object) xfdfType, (Object) "stamp")) {
			StampAnnotation.readXfdf(e, dictionary);
		} else if (ColorUtil.isEqual((Object) xfdfType, (Object) "highlight")
				|| ColorUtil.isEqual((Object) xfdfType, (Object) "underline")
				|| ColorUtil.isEqual((Object) xfdfType, (Object) "squiggly")
				|| ColorUtil.isEqual((Object) xfdfType, (Object) "strikeout")) {
			HighlightAnnotation.readXfdf(e, dictionary);
		} else if (ColorUtil.isEqual((Object) xfdfType, (Object) "polygon")) {
			PolygonAnnotation.readXfdf(e, dictionary);
		} else if (ColorUtil.isEqual((Object) xfdfType, (Object) "polyline")) {
			PolyLineAnnotation.readXfdf(e, dictionary);
		} else if (ColorUtil.isEqual((Object) xfdfType, (Object) "popup")) {
			PopupAnnotation.readXfdf(e, dictionary);
		} else if (ColorUtil.isEqual((Object) xfdfType, (Object) "caret")) {
			CaretAnnotation.readXfdf(e, dictionary);
		} else if (ColorUtil.isEqual((Object) xfdfType, (Object) "redact")) {
			RedactAnnotation.readXfdf(e, dictionary);
		} else {
			if (Logger.isDebug()) {
				System.out.println("Type of annotations not handled " + xfdfType);
			}
			return null;
		}

		// Settings shared by all annotation subtypes.
		XmlElement defaultStyle = e.getChild("defaultstyle");
		if (defaultStyle != null) {
			dictionary.put("DS", new PdfString(defaultStyle.getText()));
		}

		XmlElement contents = e.getChild("contents");
		if (contents != null) {
			dictionary.put("Contents", new PdfString(contents.getText()));
		}

		XmlElement defAppear = e.getChild("defaultappearance");
		if (defAppear != null) {
			dictionary.put("DA", new PdfString(defAppear.getText()));
		}

		if (e.getAttribute("title") != null) {
			dictionary.put("T", new PdfString(e.getAttribute("title")));
		}

		if (e.getAttribute("flags") != null) {
			dictionary.put("F", XfdfUtil.parseFlags(e.getAttribute("flags")));
		}

		if (e.getAttribute("date") != null) {
			dictionary.put("M", new PdfString(e.getAttribute("date")));
		}

		if (e.getAttribute("creationdate") != null) {
			dictionary.put("CreationDate", new PdfString(e.getAttribute("creationdate")));
		}

		if (e.getAttribute("color") != null) {
			dictionary.put("C", XfdfUtil.parseColor(e.getAttribute("color")));
		}

		// A cloudy style becomes a BE dictionary; without an intensity attribute it uses 2.
		if (e.getAttribute("style") != null && e.getAttribute("style").equals("cloudy")) {
			PdfDictionary dict = new PdfDictionary();
			dict.put("S", new PdfName("C"));

			String intensity = e.getAttribute("intensity");

			if (intensity != null) {
				dict.put("I", new PdfNumber(ColorUtil.toDouble(intensity)));
			} else {
				dict.put("I", new PdfNumber(2));
			}

			dictionary.put("BE", dict);
		}

		// The BS entry comes from the style, width and dashes attributes together; XfdfUtil
		// decides when there is none.
		PdfDictionary borderStyle = XfdfUtil.borderStyleFrom(e.getAttribute("style"), e.getAttribute("width"), e.getAttribute("dashes"));

		if (borderStyle != null) {
			dictionary.put("BS", borderStyle);
		}

		// Corner radii
		if (e.getAttribute("HCornerRadius") != null) {
			PdfArray border = new PdfArray();
			border.add(new PdfNumber(ColorUtil.toDouble(e.getAttribute("HCornerRadius"))));
			border.add(new PdfNumber(ColorUtil.toDouble(e.getAttribute("VCornerRadius"), ColorUtil.toDouble(e.getAttribute("HCornerRadius")))));
			border.add(new PdfNumber(ColorUtil.toDouble(e.getAttribute("width"), 1.0)));
			dictionary.put("Border", border);
		}

		if (e.getAttribute("icon") != null) {
			dictionary.put("Name", new PdfName(e.getAttribute("icon")));
		}

		if (e.getAttribute("name") != null) {
			dictionary.put("NM", new PdfString(e.getAttribute("name")));
		}

		if (e.getAttribute("icon") != null) {
			dictionary.put("Name", new PdfName(e.getAttribute("icon")));
		}

		if (e.getAttribute("opacity") != null) {
			dictionary.put("CA", new PdfNumber(e.getDoubleAttribute("opacity")));
		}

		if (e.getAttribute("intent") != null) {
			String intent = e.getAttribute("intent");
			dictionary.put("IT", new PdfName(intent));
		}

		// IT is read after intent, so an IT attribute replaces an intent attribute.
		if (e.getAttribute("IT") != null) {
			String intent = e.getAttribute("IT");
			dictionary.put("IT", new PdfName(intent));
		}

		// Rich contents replace any plain contents read above with the text of the rich body.
		if (e.getChild("contents-richtext") != null) {
			XmlElement ctb = e.getChild("contents-richtext");
			String rc = extractRichText(ctb);
			String contentsb = extractBody(ctb);

			dictionary.put("RC", new PdfString(rc));
			dictionary.put("Contents", new PdfString(contentsb));
		}

		if (e.getAttribute("subject") != null) {
			String subj = e.getAttribute("subject");
			dictionary.put("Subj", new PdfString(subj));
		}

		// Rect is always written from the rect attribute, in the same corner form writeXfdf
		// exports.
		dictionary.put("Rect", XfdfUtil.parseRect(e.getAttribute("rect")));

		if (e.getChild("popup") != null) {
			// The popup is read recursively and stored through a HeadlessReference, not as a
			// direct dictionary.
			PdfDictionary popup = createFromXfdf(e.getChild("popup"));
			dictionary.put("Popup", new HeadlessReference(popup));
		}
		if (e.getAttribute("state") != null) {
			String state = e.getAttribute("state");
			// State and StateModel are stored as strings.
			dictionary.put("State", new PdfString(state));
		}
		if (e.getAttribute("statemodel") != null) {
			String statemodel = e.getAttribute("statemodel");
			dictionary.put("StateModel", new PdfString(statemodel));
		}
		if (e.getAttribute("rotation") != null) {
			double rotation = e.getDoubleAttribute("rotation");
			dictionary.put("Rotate", new PdfNumber(rotation));
		}
		return dictionary;
	}

	private static String extractRichText(XmlElement element) {
		String result = "";

		if (element != null) {
			// Each child element's string form is appended, so the contents-richtext wrapper
			// itself is left out; a null element gives "".
			for (int i = 0; i < element.getChildCount(); i++) {
				char[] chars = element.getChild(i).toString().toCharArray();

				for (char c : chars) {
					// Characters outside 32..255 become decimal references: 233 stays as é, a
					// newline becomes "&#10;" and 8364 becomes "&#8364;". This works per char, so
					// a surrogate pair gives two references.
					if (c < 32 || c > 255) {
						result += "&#" + String.format("%d", (int) c) + ";";
					} else {
						result += c;
					}
				}
			}

			return result;
		} else {
			return result;
		}
	}

	private static String extractBody(XmlElement element) {
		String result = "";
		XmlElement body = element.getChild("body");

		if (body != null) {
			// Only two levels are read: a child with children adds each grandchild's text, a
			// childless child adds its own non-empty text, so
			// <body><p><span>a</span><span>b</span></p><p>c</p></body> gives "abc".
			for (int i = 0; i < body.getChildren().size(); i++) {
				XmlElement child = body.getChild(i);
				if (child != null) {
					if (child.getChildren().size() != 0) {
						for (int j = 0; j < child.getChildren().size(); j++) {
							result += child.getChild(j).getText();
						}
					} else {
						if (!ColorUtil.isEmpty((Object) child.getText())) {
							result += child.getText();
						}
					}
				}
			}

			return result;
		} else {
			return result;
		}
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

	/**
	 * Returns the annotation this annotation is in reply to.
	 * @return
	 */
	@Override
	public Annotation getInReplyTo() {
		return this.inReplyTo;
	}

	/**
	 * Returns the PdfDictionary, if present, for the annotation that this
	 * annotation is in reply to.
	 * 
	 * @return
	 */
	public PdfDictionary getReplyDictionary() {
		PdfDictionary rdict = null;
		try {
			if (dictionary != null) {
				PdfObject o = dictionary.get("IRT");

				// IRT is returned only when it resolves to a dictionary; a read failure is printed
				// in debug mode and gives null.
				if (o instanceof PdfDictionary) {
					rdict = (PdfDictionary) o;
				}
			}
		} catch (PDFException e) {
			if (Logger.isDebug())
				e.printStackTrace();
		}
		return rdict;
	}

	public double getPageHeight() {
		return pageHeight;
	}

	/**
	 * Update the visibility of the UI component of this annotation
	 * @param b
	 */
	public void updateVisibility(boolean b) {
		if (component != null){
			// The requested value is forced off by the hidden or invisible bit and by switched-off
			// optional content, and never forced on.
			boolean visible = b;
			if (isHidden() || isInvisible()) {
				visible = false;
			}
			if (optionalContent != null) {
				visible &= optionalContent.isVisible();
			}
			component.setVisible(visible);
		}
	}

	@Override
	public void setLayer(Layer layer) {
		// if we had previous layers, unregister from them
		if (optionalContent != null) {
			// The annotation leaves its old optional content and the OC entry is removed before
			// any new layer is set; the dictionary must not be null.
			optionalContent.removeAnnotation(this);
			dictionary.remove("OC");
		}

		if (layer != null) {
			optionalContent = new OptionalContent(layer);
			optionalContent.addAnnotation(this);
			// The layer must be an OptionalContentLayer, because its reference is written as OC.
			dictionary.put("OC", ((OptionalContentLayer) layer).getReference());
		} else {
			optionalContent = null;
		}

		// Component visibility is refreshed only when a layer was set; clearing the layer leaves
		// the component as it is.
		if (component != null && optionalContent != null) {
			component.setVisible(optionalContent.isVisible());
		}
	}

	@Override
	public void stateChanged(Layer layer, boolean visible) {
		if (component != null && optionalContent != null) {
			// Visibility is taken from the optional content and the global comment rendering hint,
			// not from the visible argument.
			component.setVisible(optionalContent.isVisible() && PDFRenderHints.isRenderComments());
		}
	}

	@Override
	public void propertyChanged(Layer layer) {
	}

	@Override
	public Color getFillColor() {
		// The base class has no fill colour, alignment, justification, text colour, rotation or
		// font; these defaults are replaced by subclasses that use them.
		return null;
	}

	@Override
	public void setFillColor(Color fillColor) {
	}

	@Override
	public int getAlignment() {
		return 0;
	}

	@Override
	public void setAlignment(int alignment) {
	}

	@Override
	public int getJustification() {
		return 0;
	}

	@Override
	public void setJustification(int justification) {
	}

	@Override
	public double getBorderWidthValue() {
		// Border width and border colour are aliases for the width and the main colour.
		return getBorderWidth();
	}

	@Override
	public void setBorderWidthValue(double weight) {
		setBorderWidth(weight);
	}

	@Override
	public Color getBorderColor() {
		return getColor();
	}

	@Override
	public void setBorderColor(Color borderColor) {
		setColor(borderColor);
	}

	@Override
	public Color getTextColor() {
		return null;
	}

	@Override
	public void setTextColor(Color textColor) {
	}

	@Override
	public int getRotation() {
		return 0;
	}

	@Override
	public void setRotation(int rotation) {
	}

	@Override
	public int getFontSize() {
		return 0;
	}

	@Override
	public void setFontSize(int size) {
	}

	@Override
	public Font getFont() {
		return null;
	}

	@Override
	public void setFont(Font font) {
	}

	@Override
	public Vector<AnnotationSpec.Transfer> getStandardFonts() {
		return transferables;
	}

	/**
	 * Create a new copy of this annotation
	 * @return
	 * @throws PDFException
	 */
	public Annotation duplicate() throws PDFException {
		// The copy keeps NM, so it carries the same name; duplicating a popup or widget gives
		// null, as create skips those.
		return create(buildCopyDictionary(), docContext, null, getPageHeight());
	}

	/**
	 * Copies the annotation dictionary without page, reply and action entries.
	 * @return
	 * @throws PDFException
	 */
	public PdfDictionary buildCopyDictionary() throws PDFException {
		Hashtable<PdfObject, PdfReference> saved = new Hashtable<PdfObject, PdfReference>();
		// Page link, reply entries, actions and destination are removed so the copy is tied to
		// none of them; remapReferences then reworks the remaining references with a local table.
		PdfDictionary dict = (PdfDictionary) dictionary.copy();
		dict.remove("P");
		dict.remove("IRT");
		dict.remove("RT");
		dict.remove("A");
		dict.remove("AA");
		dict.remove("Dest");
		dict.remapReferences(saved, "P");
		return dict;
	}

	/**
	 * create a copy of the current annotation and make necessary rotation and
	 * transformation for its shape
	 * @param savedRefs
	 * @param textState
	 * @param rotate
	 * @param newPageHeight
	 * @return
	 * @throws PDFException
	 */
	public Annotation copyTransformed(Hashtable<PdfObject, PdfReference> savedRefs, AffineTransform textState, int rotate, double newPageHeight) throws PDFException {
		// Unlike buildCopyDictionary, IRT and RT are kept, and the caller's savedRefs table is
		// shared across calls.
		PdfDictionary dict = (PdfDictionary) dictionary.copy();

		dict.remove("P");
		dict.remove("A");
		dict.remove("AA");
		dict.remove("Dest");

		dict.remapReferences(savedRefs, "P");

		transformDictionary(dict, textState, rotate);

		// The transformed dictionary is parsed with the new page height, giving an annotation of
		// the same subtype.
		return create(dict, docContext, null, newPageHeight);
	}

	/**
	 * transform the given annotation dictionary `dict` to match the needed
	 * rotation and transformation
	 * @param dict
	 * @param textState
	 * @param rotate
	 * @throws PDFException
	 */
	public static void transformDictionary(PdfDictionary dict, AffineTransform textState, int rotate) throws PDFException {
		Rectangle2D rect = PdfConverter.toRectangle((PdfArray) dict.get("Rect"));
		// Rect becomes the bounding box of the transformed rectangle, so a 45 degree rotation
		// makes it larger.
		Shape shape = textState.createTransformedShape(rect);
		rect = shape.getBounds2D();
		dict.put("Rect", PdfConverter.toPdfRectArray(rect));

		PdfObject ap = dict.get("AP");
		// The appearance matrix changes only for a non-zero rotation and a single N stream; state
		// dictionaries are left alone.
		if (rotate != 0 && ap instanceof PdfDictionary) {
			PdfObject N = ((PdfDictionary) ap).get("N");

			if (N instanceof PdfStream) {
				RotatedBounds rcResult = ColorUtil.getRotatedBounds(Math.toRadians(rotate), rect);

				/* APPLY MATRIX */
				PdfObject Matrix = ((PdfStream) N).get("Matrix");
				if (Matrix instanceof PdfArray) {
					PdfArray mat = (PdfArray) Matrix;
					AffineTransform tx = new AffineTransform(ColorUtil.toDouble(mat.get(0)), ColorUtil.toDouble(mat.get(1)), ColorUtil.toDouble(mat.get(2)), ColorUtil.toDouble(mat.get(3)),
							ColorUtil.toDouble(mat.get(4)), ColorUtil.toDouble(mat.get(5)));
					// An existing Matrix is combined with the rotation transform; a missing one
					// becomes the rotation transform itself.
					tx.concatenate(rcResult.transform);

					mat.set(0, new PdfNumber(tx.getScaleX()));
					mat.set(1, new PdfNumber(tx.getShearY()));
					mat.set(2, new PdfNumber(tx.getShearX()));
					mat.set(3, new PdfNumber(tx.getScaleY()));
					mat.set(4, new PdfNumber(tx.getTranslateX()));
					mat.set(5, new PdfNumber(tx.getTranslateY()));
				} else {
					PdfArray mat = new PdfArray();

					mat.add(new PdfNumber(rcResult.transform.getScaleX()));
					mat.add(new PdfNumber(rcResult.transform.getShearY()));
					mat.add(new PdfNumber(rcResult.transform.getShearX()));
					mat.add(new PdfNumber(rcResult.transform.getScaleY()));
					mat.add(new PdfNumber(rcResult.transform.getTranslateX()));
					mat.add(new PdfNumber(rcResult.transform.getTranslateY()));

					((PdfStream) N).put("Matrix", mat);
				}
			}
		}

		PdfName subtype = (PdfName) dict.get("Subtype");
		if (subtype == null) {
			return;
		} else if (subtype.nameEquals("Text")) {

		} else if (subtype.nameEquals("FreeText")) {

			PdfObject rotate_obj = dict.get("Rotate");

			if (rotate_obj != null) {
				// The free-text rotation is added to any existing Rotate value.
				dict.put("Rotate", new PdfNumber(ColorUtil.toInt(rotate_obj) + rotate));
			} else {
				dict.put("Rotate", new PdfNumber(rotate));
			}

			PdfObject RD = dict.get("RD");
			if (RD instanceof PdfArray) {
				PdfArray RDarr = (PdfArray) RD;
				double[] arr = new double[RDarr.size()];

				// Each pass moves RD one place to the right, so [1 2 3 4] becomes [4 1 2 3]; −90
				// counts as 270 and takes three passes, and 45 takes one. RD must have at least
				// four entries.
				int angle = rotate;
				if (angle < 0) {
					angle += 360;
				}

				while (angle > 0) {
					arr[0] = ColorUtil.toDouble(RDarr.get(3));
					arr[1] = ColorUtil.toDouble(RDarr.get(0));
					arr[2] = ColorUtil.toDouble(RDarr.get(1));
					arr[3] = ColorUtil.toDouble(RDarr.get(2));

					RDarr.set(0, new PdfNumber(arr[0]));
					RDarr.set(1, new PdfNumber(arr[1]));
					RDarr.set(2, new PdfNumber(arr[2]));
					RDarr.set(3, new PdfNumber(arr[3]));
					angle -= 90;
				}

			}

			PdfObject mCL = dict.get("CL");
			if (mCL instanceof PdfArray) {
				// Callout, line, ink, vertex and quad point arrays are mapped point by point with
				// the same transform; text annotations need only the Rect change.
				transformPoints((PdfArray) mCL, textState);

			}
		} else if (subtype.nameEquals("Line")) {
			PdfObject mL = dict.get("L");
			if (mL instanceof PdfArray) {
				transformPoints((PdfArray) mL, textState);

			}
		} else if (subtype.nameEquals("Ink")) {
			PdfArray inkList = (PdfArray) dict.get("InkList");

			if (inkList != null) {
				for (int i = 0; i < inkList.size(); ++i) {
					transformPoints((PdfArray) inkList.get(i), textState);
				}
			}
		} else if (subtype.nameEquals("Polygon") || subtype.nameEquals("PolyLine")) {
			PdfArray vertices = (PdfArray) dict.get("Vertices");
			if (vertices != null) {
				transformPoints(vertices, textState);
			}
		} else if (subtype.nameEquals("Highlight") || subtype.nameEquals("Underline") || subtype.nameEquals("StrikeOut")
				|| subtype.nameEquals("Squiggly") || subtype.nameEquals("StrikeOutTextEdit") || subtype.nameEquals("Redact")) {
			PdfArray quadpoints = (PdfArray) dict.get("QuadPoints");
			if (quadpoints != null) {
				transformPoints(quadpoints, textState);
			}
		}
	}

	private static void transformPoints(PdfArray pointArr, AffineTransform at) throws PDFException {
		Point2D.Double pt = new Point2D.Double();

		// Entries are read as x, y pairs and replaced in place, so the array must have an even
		// number of entries.
		for (int l = 0; l < pointArr.size(); l += 2) {
			pt.setLocation(ColorUtil.toDouble(pointArr.get(l)), ColorUtil.toDouble(pointArr.get(l + 1)));

			at.transform(pt, pt);

			pointArr.set(l, new PdfNumber(pt.getX()));
			pointArr.set(l + 1, new PdfNumber(pt.getY()));
		}
	}

	/**
	 * @return true if this annotation is enabled (which is default),
	 *         otherwise false.
	 */
	public boolean isEnabled() {
		return this.enabled;
	}

	/**
	 * Flags the annotation enabled/disabled.
	 * @param enabled
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * @return true if this annotation is a group of annotations, false by
	 *         default.
	 */
	public boolean isGroup() {
		return false;
	}

	/**
	 * Returns true if this annotation is in reply to another annotation, or has
	 * other annotations to it as in reply to.
	 * 
	 * @return True if it is in reply to or has children in reply to
	 */
	public boolean hasReplies() {
		if (this.inReplyTo != null || this.children != null && this.children.size() != 0) {
			return true;
		}

		return false;
	}

	public ResourceContext getDocContext() {
		return docContext;
	}

	public void setDocContext(ResourceContext docContext) {
		this.docContext = docContext;
	}

	/**
	 * 
	 * @param g
	 * @param pageResources
	 * @return form-x if all perquisites pass. otherwise returns null
	 * @throws PDFException
	 */
	public AppearanceForm createAppearanceStream(RenderContext g, ParseContext pageResources) throws PDFException {
		// The cache is parsed from AP on first use; the normal stream must exist for any form to
		// be returned.
		if (getAppearance() == null && getAppearanceDict() != null) {
			setAppearance(XfdfUtil.parseAppearanceForm(getAppearanceDict(), getDocContext(), pageResources));
		}

		PdfStream normal = getNormalAppearance();
		if (normal == null) {
			return null;
		}

		// Add the Opt Content flag to this appearance, except for redactions.
		if (!(this instanceof RedactAnnotation)) {

			// The annotation's OC entry is copied onto the normal stream, except for redactions,
			// and marked modified so it is written out.
			PdfObject ocob = this.getDictionary().get("OC");
			if (ocob != null) {
				ocob.markModified();
				normal.put("OC", ocob);
			}
		}

		// Annotation appearance streams must have a subtype key.
		if (ColorUtil.isEmpty(normal.get("Subtype"))) {
			normal.put("Subtype", new PdfName("Form"));
		}

		// The form comes from the cache and may be null when the current state has no entry.
		return this.getAppearanceForm();

	}

	public Rectangle2D getRect() throws PDFException {
		// The PDF-space Rect without flipping, unlike getBounds.
		Rectangle2D bounds = PdfConverter.toRectangle((PdfArray) getDictionary().get("Rect"));

		return bounds;
	}

	/**
	 * Adds the operations that render the annotation's normal appearance
	 * stream to the given tracker. Returns null if the appearance is missing
	 * or empty, or if anything fails.
	 * 
	 * @param g
	 *            The target graphics context.
	 * @param dto
	 *            The page dictionary [if any].
	 * @param pageResources
	 *            The page resources to render with [if any].
	 * @param tracker
	 *            The list the render operations are added to.
	 * @return the transform and name the object was rendered with.
	 * @throws PDFPermissionException
	 *             If the permissions do not allow it.
	 */
	public Object[] renderAppearance(RenderContext g, PdfDictionary dto, ParseContext pageResources, List<RenderOp> tracker) throws PDFPermissionException {
		// The permission check runs before the try block, so a refusal is thrown to the caller
		// instead of logged.
		PermissionUtils.checkRender(g);
		try {
			if (getAppearance() == null && getAppearanceDict() != null) {
				setAppearance(XfdfUtil.parseAppearanceForm(getAppearanceDict(), getDocContext(), pageResources));
			}

			PdfStream normal = getNormalAppearance();
			if (normal == null) {
				return null;
			}

			// Add the Opt Content flag to this appearance, except for
			// redactions.
			if (!(this instanceof RedactAnnotation)) {
				PdfObject ocob = this.getDictionary().get("OC");
				if (ocob != null) {
					ocob.markModified();
					normal.put("OC", ocob);
				}
			}

			/* GET MATRIX FROM FORM XOBJECT DICT */
			AffineTransform formMatrix = new AffineTransform();

			// The form's Matrix, or the identity when absent, maps its BBox before it is fitted to
			// Rect.
			PdfArray mat = (PdfArray) normal.get("Matrix");

			if (mat != null) {
				formMatrix = new AffineTransform(ColorUtil.toDouble(mat.get(0)), ColorUtil.toDouble(mat.get(1)), ColorUtil.toDouble(mat.get(2)), ColorUtil.toDouble(mat.get(3)),
						ColorUtil.toDouble(mat.get(4)), ColorUtil.toDouble(mat.get(5)));
			}

			/* COMPUTE ACTUAL SIZE FORM AT AFTER APPLYING MATRIX */
			Rectangle2D origBBox = PdfConverter.toRectangle((PdfArray) normal.get("BBox"));

			// A BBox that maps to zero width or height gives no ops and a null result.
			Rectangle2D scaledRect = formMatrix.createTransformedShape(origBBox).getBounds2D();

			if (scaledRect.getWidth() > 0 && scaledRect.getHeight() > 0) {
				/* GET ANNOTATION RECT */
				Rectangle2D r = PdfConverter.toRectangle((PdfArray) getDictionary().get("Rect"));

				/* DETERMINE SCALING FACTOR */
				float xScale = (float) (r.getWidth() / scaledRect.getWidth());
				// BBox is scaled and shifted onto Rect: BBox [0 0 50 20] with identity matrix and
				// Rect [100 200 200 240] give scale 2 and 2 and offset 100, 200.
				float yScale = (float) (r.getHeight() / scaledRect.getHeight());

				/* DETERMINE TRANSLATION */
				float xOffset = (float) (r.getX() - scaledRect.getX() * xScale);
				float yOffset = (float) (r.getY() - scaledRect.getY() * yScale);

				/* SET THE TRANSFORM TO RENDER THE APPEARANCE */
				AffineTransform t = new AffineTransform();
				t.translate(xOffset, yOffset);
				t.scale(xScale, yScale);
				// A NaN determinant falls back to the identity transform.
				if (Double.isNaN(t.getDeterminant())) {
					t = new AffineTransform();
				}

				// Annotation appearance streams must have a subtype key.
				if (ColorUtil.isEmpty(normal.get("Subtype"))) {
					normal.put("Subtype", new PdfName("Form"));
				}

				// The normal stream is registered as a page XObject and its resource name is what
				// the ops and the result carry.
				String appearName = pageResources.addXObject(normal.getReference());

				/* ADD SAVE STATE */
				tracker.add(new SaveStateOp());

				/* ADD TRANSFORM TO HEAD APPEARANCE */
				tracker.add(new TransformOp(t));

				/* OPTIONAL CONTENT FOR THE FORM */
				List<OptionalContent> clips = new Vector<OptionalContent>();
				// The list may hold a null entry when the annotation has no optional content.
				clips.add(optionalContent);

				/* RENDER TRANSFORMED APPEARANCE */
				AppearanceForm form = this.getAppearanceForm();

				if (form == null) {
					Logger.error(new RuntimeException("Appearance FormX is null, but appearance dictionary was not. May be programmer error."));
				}

				// Save, transform, form and restore are added in that order, so the transform does
				// not reach page content drawn after the annotation.
				tracker.add(new FormOp(form, appearName, clips));

				/* ADD RESTORE STATE */
				tracker.add(new RestoreStateOp());

				// Returns the transform and resource name; any exception is logged and gives null.
				return new Object[] { t, appearName };
			}
		} catch (Exception e) {
			Logger.error(e);
		}
		return null;
	}

	/**
	 * Call getAppearanceDict() then look for an "N" in the dictionary. If it is
	 * a stream return the stream - else get the string from the "AS" entry in
	 * the annotation dictionary and return the stream from the N dictionary
	 * referenced by that.
	 * 
	 * @return the normal appearance stream for this annotation instance.
	 * @throws PDFException
	 *             if anything goes wrong.
	 */
	public PdfStream getNormalAppearance() throws PDFException {
		PdfDictionary apDict = getAppearanceDict();

		if (apDict == null) {
			return null;
		}

		PdfObject n = apDict.get("N");
		if (n instanceof PdfStream) {
			return (PdfStream) n;
		}

		if (n instanceof PdfDictionary) {
			String appearanceStateName = getAppearanceStateName();

			if (appearanceStateName != null) {
				PdfObject no = ((PdfDictionary) n).get(appearanceStateName);

				if (no instanceof PdfStream) {
					return (PdfStream) no;
				}
			}
		}
		return null;
	}

	private String getAppearanceStateName() throws PDFException {
		PdfDictionary dict = this.getDictionary();

		if (dict != null) {
			PdfObject appearanceState = dict.get("AS");

			// Only a name AS selects a state; an AS of any other type counts as no state.
			if (appearanceState instanceof PdfName) {
				return ((PdfName) appearanceState).getName();
			}
		}
		return null;
	}

	public AppearanceForm getAppearanceForm() {
		AppearanceForm out = null;

		if (this.getAppearance() != null) {
			// The cache holds either one form or a table of forms keyed by state; the table is
			// looked up with the appearanceState field, and a missing state gives null.
			Object primary = this.getAppearance().getPrimary();
			if (primary instanceof AppearanceForm) {
				out = (AppearanceForm) primary;
			} else if (primary instanceof Hashtable<?, ?> && this.getAppearanceState() != null) {
				out = (AppearanceForm) ((Hashtable<?, ?>) primary).get(this.getAppearanceState());
			}
		}

		return out;
	}

	public List<Object> getAppearanceObjects() {
		// The set drops forms shared by several appearances, and the list does not keep any order.
		Set<AppearanceForm> appearanceStreams = new HashSet<AppearanceForm>();
		if (this.getAppearance() != null) {
			this.addAppearanceObjects(appearanceStreams, this.getAppearance().getPrimary());
			this.addAppearanceObjects(appearanceStreams, this.getAppearance().getRollover());
			this.addAppearanceObjects(appearanceStreams, this.getAppearance().getDown());
		}
		
		return new ArrayList<Object>(appearanceStreams);
	}

	@SuppressWarnings("unchecked")
	private void addAppearanceObjects(Set<AppearanceForm> appearanceStreams, Object appObject) {
		if (appObject instanceof AppearanceForm) {
			appearanceStreams.add((AppearanceForm) appObject);
		} else if (appObject instanceof Hashtable<?, ?>) {
			appearanceStreams.addAll(((Hashtable<?, AppearanceForm>) appObject).values());
		}
	}

	public PdfDictionary getAppearanceDict() throws PDFException {
		PdfDictionary dict = this.getDictionary();

		if (dict != null) {
			return (PdfDictionary) dict.get("AP");
		}

		return null;
	}

	/**
	 * The shape for a bounds rectangle. This is a 0-based rectangle that
	 * ignores the annotation position.
	 * 
	 * @return
	 */
	public Shape getBoundsShape() {
		Rectangle2D r = this.getBounds();
		if (r != null) {
			return new Rectangle2D.Double(0d, 0d, r.getWidth(), r.getHeight());
		}

		return new Rectangle2D.Double();
	}

	public Shape getHitShape() {
		Rectangle2D r = this.getBounds();
		if (r != null) {
			// The hit area adds one unit on every side: bounds 100 by 50 give (−1, −1, 102, 52).
			return new Rectangle2D.Double(-1d, -1d, r.getWidth()+2d, r.getHeight()+2d);
		}
		return new Rectangle2D.Double();
	}

	/**
	 * Test if this is currently marked as a marked text annotation.
	 * 
	 * @return true if the latest marking is 'Marked', otherwise false.
	 */
	public boolean isMarked() {
		// The last entry under "Marked" decides; entries under that key must be TextAnnotation.
		List<Annotation> markedObjects = getAnnotationsFor("Marked"); 
		if (markedObjects != null && markedObjects.size() > 0) {
			return "Marked".equals(((TextAnnotation)markedObjects.get(markedObjects.size() - 1)).getState());
		} else {
			return false;
		}
	}

	/**
	 * @return true if the annotation has JavaScript.
	 */
	public boolean hasJavaScriptFlag() {
		return hasJavaScript;
	}

	/**
	 * Update the java script flag. This scans the actions and Additional
	 * Actions looking for java script.
	 */
	public void updateJavaScriptFlag() {
		// The flag is recomputed from scratch and the scan stops at the first JavaScript action in
		// the action list or any of the six trigger lists.
		hasJavaScript = false;

		if (actions != null && actions.size() > 0) {
			for (int i = 0; i < actions.size(); i++) {
				if (actions.get(i) instanceof JavaScriptAction) {
					hasJavaScript = true;
					return;
				}
			}
		}

		if (additionalActions != null && !additionalActions.isEmpty()) {
			if (additionalActions.getBlurActions() != null && additionalActions.getBlurActions().size() > 0) {
				Vector<?> actions = additionalActions.getBlurActions();
				for (int i = 0; i < actions.size(); i++) {
					if (actions.get(i) instanceof JavaScriptAction) {
						hasJavaScript = true;
						return;
					}
				}
			}

			if (additionalActions.getEnterActions() != null && additionalActions.getEnterActions().size() > 0) {
				Vector<?> actions = additionalActions.getEnterActions();
				for (int i = 0; i < actions.size(); i++) {
					if (actions.get(i) instanceof JavaScriptAction) {
						hasJavaScript = true;
						return;
					}
				}
			}

			if (additionalActions.getExitActions() != null && additionalActions.getExitActions().size() > 0) {
				Vector<?> actions = additionalActions.getExitActions();
				for (int i = 0; i < actions.size(); i++) {
					if (actions.get(i) instanceof JavaScriptAction) {
						hasJavaScript = true;
						return;
					}
				}
			}

			if (additionalActions.getMouseDownActions() != null && additionalActions.getMouseDownActions().size() > 0) {
				Vector<?> actions = additionalActions.getMouseDownActions();
				for (int i = 0; i < actions.size(); i++) {
					if (actions.get(i) instanceof JavaScriptAction) {
						hasJavaScript = true;
						return;
					}
				}
			}

			if (additionalActions.getFocusActions() != null && additionalActions.getFocusActions().size() > 0) {
				Vector<?> actions = additionalActions.getFocusActions();
				for (int i = 0; i < actions.size(); i++) {
					if (actions.get(i) instanceof JavaScriptAction) {
						hasJavaScript = true;
						return;
					}
				}
			}

			if (additionalActions.getMouseUpActions() != null && additionalActions.getMouseUpActions().size() > 0) {
				Vector<?> actions = additionalActions.getMouseUpActions();
				for (int i = 0; i < actions.size(); i++) {
					if (actions.get(i) instanceof JavaScriptAction) {
						hasJavaScript = true;
						return;
					}
				}
			}
		}
	}


	/**
	 * Called while parsing a dash array or a BS dictionary; subclasses that draw a stroke override
	 * it.
	 */
	protected void applyStroke(BasicStroke stroke) {}

	public boolean hasBorder() {
		// True when either corner radius is non-zero; the border width is not considered.
		return hCornerRadius == 0.0 && vCornerRadius == 0.0 ? false : true;
	}

	@Override
	public void setBorder(boolean border) {
		// A border gives both radii 8 and writes Border [8 8 width]; no border removes the Border
		// entry.
		hCornerRadius = (border) ? 8 : 0 ;
		vCornerRadius = (border) ? 8 : 0 ;
		
		if (dictionary != null) {
			if (border) {
				PdfArray border_w = new PdfArray();
				border_w.add(new PdfNumber(hCornerRadius));
				border_w.add(new PdfNumber(vCornerRadius));
				border_w.add(new PdfNumber(borderWidth));
				dictionary.put("Border", border_w);
			} else {
				dictionary.remove("Border");
			}
		}
		
		invalidate();
	}

	public double getIntensity() {
		return intensity;
	}

	@Override
	public void setIntensity(double intensity) {
		this.intensity = intensity;
		if (dictionary != null) {
			// Zero removes BE; any other value writes a cloudy BE with this intensity, whatever
			// the border style.
			if (intensity == ZERO) {
				dictionary.remove("BE");
			} else {
				PdfDictionary dict = new PdfDictionary();
				dict.put("S", new PdfName("C"));
				dict.put("I", new PdfNumber(this.intensity));
				dictionary.put("BE", dict);
			}
		}

		invalidate();
	}

	@Override
	public BasicStroke getStroke() {
		// The base class has no stroke, and setStroke ignores its argument; subclasses that draw
		// strokes override both.
		return null;
	}

	@Override
	public void setStroke(BasicStroke stroke) {
	}

	/**
	 * @return the Optional Content of this annotation.
	 */
	public OptionalContent getOptionalContent() {
		return optionalContent;
	}

	/**
	 * Sets the Optional Content.
	 * @param content
	 */
	public void setOptionalContent(OptionalContent content) {
		// The annotation leaves its old optional content before joining the new one; the OC entry
		// is rewritten or removed, so the dictionary must not be null.
		if (this.optionalContent != null) {
			this.optionalContent.removeAnnotation(this);
		}
		this.optionalContent = content;
		if (this.optionalContent != null) {
			this.optionalContent.addAnnotation(this);
			if (component != null) {
				component.setVisible(this.optionalContent.isVisible());
			}
			dictionary.put("OC", this.optionalContent.getObject());
		} else {
			dictionary.remove("OC");
		}
	}

	public boolean isVisibleIn(OptionalContentLayer mapped) throws PDFException {
		if (optionalContent != null) {
			// An annotation without optional content is in no layer and gives false.
			return optionalContent.containsGroup(mapped);
		}
		return false;
	}

	@Override
	public Vector<ReviewEntry> getReviews() {
		Vector<ReviewEntry> reviews = new Vector<ReviewEntry>();
		if (annotationsByKey != null) {
			// Every entry under "Review" must be a TextAnnotation; entries come back in the order
			// added, and no reviews give an empty vector.
			Vector<Annotation> reviewsAn = annotationsByKey.get("Review");
			if (reviewsAn != null){
				for (int i = 0; i < reviewsAn.size(); i++){
					TextAnnotation r = (TextAnnotation) reviewsAn.get(i);
					reviews.add(new ReviewEntryImpl(r.getModifiedDate(), r.getTitle(), r.getState()));
				}
				return reviews;
			}
		}

		return reviews;
	}

	@Override
	public MarkedStatus getMarkedStatus() {
		MarkedStatusImpl status = null;
		
		if (annotationsByKey != null) {
			// The last "Marked" entry sets the status; its state must be non-null, and no entries
			// give null.
			Vector<Annotation> markedAn = annotationsByKey.get("Marked");
			if (markedAn != null && markedAn.size() > 0) {
				TextAnnotation m = (TextAnnotation) markedAn.get(markedAn.size() - 1);
				boolean marked = m.getState().equals("Marked");
				status = new MarkedStatusImpl(m.getModifiedDate(), m.getTitle(), marked);
			}
		}
		
		return status;
	}

	/**
	 * Create the PDF appearance for the annotation.
	 * @throws PDFException 
	 */
	public void createAppearance() throws PDFException {
		// The subclass draws into a stream sized by getAppearanceBounds; the result becomes both
		// the form and the cache.
		Rectangle2D shape = getAppearanceBounds();
		DrawContext pe = new DrawContext(shape, getDocContext());
		customizeAppearance(pe);
		AppearanceForm fx = new AppearanceForm(pe.getStream(), null, docContext);
		setAppearanceForm(fx);
		setAppearance(new AppearanceCache(fx));
		// N is written only when stale, so a loaded annotation keeps its file appearance while its
		// cache shows the new drawing.
		if (appearanceStale) {
			PdfDictionary dict = (PdfDictionary) getDictionary().get("AP");
			if (dict == null) {
				dict  = new PdfDictionary();
				getDictionary().put("AP", dict);
			}
			setAppearanceEntry("N", dict, pe);
		}
	}

	Rectangle2D getAppearanceBounds() {
		// The box is always at the origin: the form is positioned by the Rect, not by its own
		// coordinates.
		if (appearanceBox != null) {
			return appearanceBox;
		}
		return new Rectangle2D.Double(0, 0, getBounds().getWidth(), getBounds().getHeight());
	}

	/**
	 * Hook for subclasses that keep the built form; the base class ignores it.
	 */
	void setAppearanceForm(AppearanceForm form) {}

	protected void customizeAppearance(DrawContext pe) throws PDFException {}

	void setAppearanceEntry(String key, PdfDictionary dict, DrawContext pe) throws PDFException {
		// An indirect N pointing to a stream is kept as its reference, and that reference's target
		// is replaced so every holder of it sees the new stream; any other entry is resolved, and
		// an entry that is a dictionary is left unchanged.
		PdfObject e = dict.getRaw(key) instanceof PdfReference && dict.get(key) instanceof com.solvalio.pdf.objects.FilteredStream ? dict.getRaw(key) : dict.get(key);
		if (e instanceof PdfReference && e.getXRef() != null){
			e.getXRef().putObject((PdfReference) e, (PdfObject) pe.getStream());
			pe.getStream().linkTo((PdfReference) e);
		} else if (e == null || !(e instanceof PdfDictionary)) {
			// a stream is stored as an object of its own; a dictionary cannot hold one
			dict.put(key, PdfReference.createReference(getDictionary(), pe.getStream()));
		}
	}

	/**
	 * Flips the vertical axis of a shape within the annotation bounds, so that
	 * shapes drawn in Java coordinates match PDF coordinates.
	 * @param shape
	 */
	Shape flipShape(Shape shape) {
		return flipShapeToBounds(shape, bounds);
	}

	Shape flipShapeToBounds(Shape shape, Rectangle2D aBounds) { 
		// The matrix maps y to height − y, so with bounds height 50 a point at y 10 goes to 40.
		AffineTransform temp = new AffineTransform(1, 0, 0, -1, 0, aBounds.getHeight()); 
		shape = temp.createTransformedShape(shape); 
		return shape; 
	} 
	
	public String getTypeName() {
		return getSubtype();
	}

	/**
	 * @return whether the annotation supports editing.
	 */
	public boolean isEditable() {
		return false;
	}

	public Date getCreationDate() {
		return null;
	}
	
	public void setCreationDate(Date creationDate) {
		// Override this.
	}

	public boolean isFlattenable() {
		return true;
	}

	public void applyTransform(AffineTransform at, double newPageHeight) {
		// The page height is updated before the new bounds are set, so setBounds flips the Rect
		// with the new height.
		Shape rect = transformShape(at, getBounds(), newPageHeight);
		setPageHeight(newPageHeight);
		setBounds(rect.getBounds2D());	
	}

	Shape transformShape(AffineTransform at, Shape anShape, double newPageHeight) {
		// The first shift is by −pageHeight, because the two newPageHeight terms cancel; the
		// transform is then applied and the result shifted by +newPageHeight. With an identity
		// transform, 792 to 612 moves y 100 to −80.
		Shape newShape = AffineTransform.getTranslateInstance(0, newPageHeight - pageHeight - newPageHeight).createTransformedShape(anShape);
		newShape = at.createTransformedShape(newShape);
		newShape = AffineTransform.getTranslateInstance(0, newPageHeight).createTransformedShape(newShape);
		return newShape;
	}

	protected void transformPoint(AffineTransform at, Point2D pt, double newPageHeight) {
		// Same three steps as transformShape, applied to one point in place.
		AffineTransform.getTranslateInstance(0, newPageHeight - pageHeight - newPageHeight).transform(pt, pt);
		at.transform(pt, pt);
		AffineTransform.getTranslateInstance(0, newPageHeight).transform(pt, pt);
	}

	protected Color getDefaultColor() {
		return null;
	}

	/**
	 * Load the optional content from the annotation dictionary.
	 * @throws PDFException
	 */
	public void loadOptionalContent() throws PDFException {
		// A non-dictionary OC leaves the current optional content in place.
		PdfObject oc = dictionary.get("OC");
		if (oc instanceof PdfDictionary) {
			optionalContent = new OptionalContent((PdfDictionary) oc, docContext.getLayerManager());
			optionalContent.addAnnotation(this);
		}
	}

	/**
	 * get priority value for the current annotation
	 * @return
	 */
	public int getPriorityValue() {
		return 0;
	}

	/**
	 * set priority value for the current annotation
	 * @param priorityValue
	 */
	public void setPriorityValue(int priorityValue) {}

	public AffineTransform getTransform() {
		return new AffineTransform();
	}

	public Rectangle2D getBoundsOverride() {
		return null;
	}

	public AppearanceForm getDisplayAppearance() {
		AppearanceForm form = getAppearanceForm();

		if (form != null) {
			// Only the form's top-level children are scanned, and the last FormOp with that name
			// replaces the form.
			List children = form.getChildren();

			for (int i = 0; i < children.size(); i++) {
				if (children.get(i) instanceof FormOp
						&& ColorUtil.isEqual(((FormOp) children.get(i)).getName(), "MWFOForm")) {
					form = ((FormOp) children.get(i)).getForm();
				}
			}
		}

		return form;
	}

	public static class AnnotationTransfer implements Transferable {
		/**
		 * Flavor for moving annotations with their points by drag and drop or the clipboard.
		 */
		public static final DataFlavor FLAVOR = new DataFlavor(Annotation.class, "AnnotArray"); 

		private Annotation annots[];
		private Point2D.Double[] points;

		public AnnotationTransfer(Annotation[] annotations, Point2D.Double points[]) {
			// The arrays are kept as given, not copied.
			annots = annotations;
			this.points = points;
		}

		@Override
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			if (FLAVOR.equals(flavor)) {
				return true;
			}
			return false;
		}

		@Override
		public Object getTransferData(DataFlavor flavor) {
			// The flavor is matched by identity, so only FLAVOR itself gets the data; any other
			// flavor gets null instead of an exception.
			if (flavor == FLAVOR) {
				return new Object[] { annots, points };
			}
			return null;
		}

		@Override
		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] { FLAVOR };
		}
	}

}
