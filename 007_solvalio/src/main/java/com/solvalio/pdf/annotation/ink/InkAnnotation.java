/*
 * Holds a freehand drawing as a list of strokes, each a list of points in page coordinates whose y
 * axis is flipped against PDF space using pageHeight. readProperties loads the strokes from the
 * flat InkList arrays. Edits such as translate, resize, transform and setRotation move the points
 * in place and mark the list modified, so writeProperties rebuilds InkList only when something
 * changed. rebuildPath turns the strokes into shapePath, offset to the bounds origin, as fitted
 * curves or as straight polylines, and updateBounds derives the bounds from that path.
 */
package com.solvalio.pdf.annotation.ink;

import com.solvalio.parsing.context.ParseContext;
import com.solvalio.xml.XmlElement;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdf.misc.PdfConverter;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.util.geom.CurveFitter;
import com.solvalio.pdf.util.geom.PointReducer;
import com.solvalio.pdf.annotation.Editable;
import com.solvalio.pdf.annotation.Stroke;
import com.solvalio.pdf.annotation.StrokeContainer;
import com.solvalio.pdf.annotation.component.InkComponent;
import com.solvalio.pdf.font.DocumentContext;
import com.solvalio.pdf.font.PdfResources;
import com.solvalio.pdf.ui.ComponentContext;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.logging.Logger;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * this class represents the Ink annotation type.
 */
public class InkAnnotation extends BaseAnnotation implements Editable, Transformable {
	/**
	 * Shared by every instance and handed out directly by getSupportedTypes; the static block
	 * fills it with colour, line width and opacity.
	 */
	private static final Vector<AnnotationType.Kind> supportedTypes = new Vector<AnnotationType.Kind>();
	/**
	 * can hold one or more lists (paths) of points to be drawn
	 * on the page surface 
	 */
	private StrokeList strokes;
	static {
		supportedTypes.add(AnnotationType.COLOR);
		supportedTypes.add(AnnotationType.LINE_WIDTH);
		supportedTypes.add(AnnotationType.OPACITY);
	}
	
	/**
	 * smooth out the path
	 */
	private boolean smooth = true;

	public InkAnnotation(double pageHeight, DocumentContext document) {
		super(pageHeight, document);

		// The date is kept as a field for getCreationDate and is also written to the dictionary
		// straight away in PDF date form.
		creationDate = new Date();
		dict.put("CreationDate", PdfConverter.toPdfDate(creationDate));

		// create a default path object
		strokes = new StrokeList();
		shapePath = new GeneralPath();
	}

	public InkAnnotation(String subt, DocumentContext document) {
		super(subt, document);

		creationDate = new Date();
		dict.put("CreationDate", PdfConverter.toPdfDate(creationDate));

		strokes = new StrokeList();
		// create a default path object
		shapePath = new GeneralPath();
	}

	/**
	 * creates the annotation from the given strokes
	 */
	public InkAnnotation(String subt, List<Stroke> list, DocumentContext document) {
		super(subt, document);

		creationDate = new Date();
		dict.put("CreationDate", PdfConverter.toPdfDate(creationDate));

		strokes = new StrokeList();
		// A null or empty list leaves the annotation with no strokes.
		if(list != null && list.size() > 0) {
			for(int i = 0; i < list.size(); i++) {
				strokes.add(list.get(i));
			}
		}
		
		// The given strokes count as modified, so InkList is written on the next save.
		strokes.setModified(true);
		
		// No GeneralPath is created in this constructor because updateBounds starts with
		// rebuildPath, which assigns shapePath before the bounds are measured.
		updateBounds();
	}

	//**********************************************
	//	Annotation interface
	//**********************************************
	@Override
	public Annotation copy() {
		// Starts from an instance with page height 0 and no strokes, then hands it to copyTo.
		InkAnnotation dup = new InkAnnotation(0.0, documentContext);
		copyTo(dup);
		return dup;
	}


	@Override
	public Annotation duplicate() {
		// Points are re-added by their coordinates into fresh Stroke objects rather than by
		// sharing the original Stroke instances.
		InkAnnotation dup = (InkAnnotation) super.duplicate();
		
		for(int i = 0; i < getStrokes().size(); i++) {
			Stroke p = new Stroke();
			for(int j = 0; j < getStrokes().get(i).size(); j++) {
				p.add(getStrokes().get(i).get(j).getX(), getStrokes().get(i).get(j).getY());
			}
			dup.strokes.add(p);
		}
		dup.rotation = rotation;
		
		return dup;
	}
	
	
	@Override
	public void updateBounds() {
		rebuildPath();
		
		// shapePath is stored relative to the bounds origin, so it is shifted back by bounds.x and
		// bounds.y into page coordinates before it is measured.
		Shape pathShape = AffineTransform.getTranslateInstance(bounds.x, bounds.y).createTransformedShape(shapePath);
		// Any multiple of 360, including negative ones such as -720, counts as unrotated and uses
		// the outline widened by the line width from getStroke. Other angles use
		// computeStrokeBounds on the raw points, which leaves the line width out.
		if (rotation % 360 == 0) {
			setBounds(getStroke().createStrokedShape(pathShape).getBounds2D());
		} else {
			setBounds(computeStrokeBounds());
		}
	}

	/**
	 * subtype name : Ink
	 */
	@Override
	public String getSubtypeName() {
		return "Ink";
	}

	/**
	 * creates a component which can be used to modify properties of this annotation
	 */
	@Override
	public JComponent createComponent(Point2D sp, ComponentContext docComponent) {
		return new InkComponent(this, sp, docComponent);
	}

	/**
	 * re-create the shapePath
	 */
	@Override
	public void rebuildPath() {
		// The current bounds origin is subtracted from every point, making the path relative to
		// it; updateBounds adds it back.
		double minx = bounds.x;
		double miny = bounds.y;

		if (smooth) {
			GeneralPath sp = new GeneralPath();

			//loop through the paths
			for(int k = 0; k < strokes.size(); k++) {
				GeneralPath s = new GeneralPath();
				Stroke subPath = strokes.get(k);
				// Strokes of three or more points are fitted with curves. One- or two-point
				// strokes take the short branch below, and empty strokes add nothing.
				if(subPath.size() > 2) {
					Vector<Point2D> pts = new Vector<Point2D>();
					for(int i = 0; i < subPath.size(); i++) {
						Point2D p = subPath.get(i);
						pts.add(new Point2D.Double(p.getX() - minx, p.getY() - miny));
					}

					// The stroke is split into runs at local extremes of x or y. For x values
					// 0,1,2,3,2,1,0, the peak at index 3 ends the first run [p0..p3]. The next run
					// starts empty, gets p4 and p5, and the closing add puts in p6.
					Vector<Vector<Point2D>> curves1 = new Vector<Vector<Point2D>>();
					Vector<Point2D> pts1 = new Vector<Point2D>();
					pts1.add(pts.get(0));
					curves1.add(pts1);
					for(int i = 1; i < pts.size() - 1; i++) {
						Point2D prev = pts.get(i - 1);
						Point2D curr = pts.get(i);
						Point2D next = pts.get(i + 1);

						pts1.add(curr);
						// start a new curve at a turning point once the current one has more than two points
						if(pts1.size() > 2) {
							if(prev.getX() > curr.getX() && next.getX() > curr.getX()) {
								pts1 = new Vector<Point2D>();
								curves1.add(pts1);
							} else if(prev.getX() < curr.getX() && next.getX() < curr.getX()) {
								pts1 = new Vector<Point2D>();
								curves1.add(pts1);
							} else if(prev.getY() > curr.getY() && next.getY() > curr.getY()) {
								pts1 = new Vector<Point2D>();
								curves1.add(pts1);
							} else if(prev.getY() < curr.getY() && next.getY() < curr.getY()) {
								pts1 = new Vector<Point2D>();
								curves1.add(pts1);
							} 
						}
					}

					// The loop above never visits the last point, so it is appended to whichever
					// run is still open.
					pts1.add(pts.lastElement());

					//loop through the path segments
					for(int p = 0; p < curves1.size(); p++) {
						pts1 = curves1.get(p);
						// Runs shorter than three points are not drawn.
						if(pts1.size() < 3)
							continue;

						Point2D.Double[] slist = new Point2D.Double[pts1.size()];
						for(int i = 0; i < pts1.size(); i++) {
							// The cast holds because every point was created as Point2D.Double
							// above. A single NaN coordinate leaves the whole path empty, not just
							// this stroke.
							slist[i] = (Point2D.Double) pts1.get(i);
							if(Double.isNaN(slist[i].x) || Double.isNaN(slist[i].y)) {
								//reset path, since it's not valid
								shapePath = new GeneralPath();
								return;
							}
						}

						// Points are thinned by PointReducer before CurveFitter fits curves to the
						// ones that remain.
						Point2D.Double[] simplifiedList = PointReducer.reduce(slist, 0.1);

						List curves = CurveFitter.fit(simplifiedList , 10.0);
						for(int i = 0; i < curves.size(); i++) {
							CurveFitter.Curve curve = (CurveFitter.Curve) curves.get(i);
							// Appending with connect set to true joins each curve, and each run of
							// the stroke, to the one before it. A run break therefore appears as a
							// straight joining segment rather than a gap.
							s.append(curve.getShape(), true);
						}
					}
					// Connect is false here, so each stroke begins its own subpath in the combined
					// path.
					sp.append(s, false);
				} else if(subPath.size() > 0) {
					Point2D pt = subPath.get(0);
					sp.moveTo(pt.getX() - minx, pt.getY() - miny);					
					if(subPath.size() > 1) {
						pt = subPath.get(1);
					}
					// A one-point stroke draws from the point to itself, giving a zero-length
					// closed segment that still marks the spot.
					sp.lineTo(pt.getX() - minx, pt.getY() - miny);
					sp.closePath();
				}
			}
			shapePath = sp;
		} else {
			// Without smoothing, every stroke becomes a polyline through its points in float
			// precision; a one-point stroke yields only a moveTo.
			GeneralPath path = new GeneralPath();
			for(int i = 0; i < strokes.size(); i++) {
				Stroke subPath = strokes.get(i);
				if(subPath.size() > 0) {
					Point2D start = subPath.get(0);
					path.moveTo((float) (start.getX() - minx), (float) (start.getY() - miny));
					for(int k = 1; k < subPath.size(); k++) {
						Point2D end = subPath.get(k);
						path.lineTo((float) (end.getX() - minx), (float) (end.getY() - miny));
					}
				}
			}
			shapePath = path;
		}
	}

	public void setSmooth(boolean pSmooth) {
		// The value is only stored; shapePath keeps its current form until the next rebuildPath.
		smooth = pSmooth;
	}


	@Override
	public void translate(double tx, double ty) {
		super.translate(tx, ty);
		
		for(int i = 0; i < strokes.size(); i++) {
			Stroke p = strokes.get(i);
			for(int j = 0; j < p.size(); j++) {
				Point2D pt = p.get(j);
				pt.setLocation(pt.getX()+tx, pt.getY()+ty);
			}
		}
		// Marking the strokes modified makes the next writeProperties write InkList with the moved
		// points.
		strokes.setModified(true);
	}
	/******************************************************
	 * 	internal methods
	 *****************************************************/
	public void resetPageHeight(double newHeight) throws PDFException {
		// Points are not changed; the modified flag makes writeProperties recompute the flipped y
		// values against the new height.
		if (newHeight != pageHeight) {
			super.setPageHeight(newHeight);
			strokes.setModified(true);
		}
	}

	@Override
	public void writeProperties(PdfDictionary pdfDict) throws PDFException {
		super.writeProperties(pdfDict);

		if (strokes.isModified()) {
			PdfArray vArray = new PdfArray();
			for(int i = 0; i < strokes.size(); i++) {
				PdfArray path = new PdfArray();
				Stroke subPath = strokes.get(i);
				for(int k = 0; k < subPath.size(); k++) {
					Point2D pt = subPath.get(k);
					// On a NaN coordinate the flag is cleared and the method returns before
					// putting anything, so the dictionary keeps whatever InkList it already had.
					if (Double.isNaN(pt.getX()) || Double.isNaN(pt.getY())) {
						strokes.setModified(false);
						return;
					}

					path.add(new PdfNumber(pt.getX()));
					// y is flipped back into PDF space, the reverse of readProperties: with
					// pageHeight 792, a point at y 100 is written as 692.
					path.add(new PdfNumber(pageHeight - pt.getY()));
				}
				vArray.add(path);
			}
			dict.put("InkList", vArray);
			strokes.setModified(false);
		}
	}

	@Override
	protected XmlElement toXml() throws PDFException {
		XmlElement xmlNode = new XmlElement("ink");
		// With no dictionary, the element is returned with no content.
		if(dict != null)
			AnnotationXml.appendProperties(xmlNode, dict);
		return xmlNode;
	}

	private static PdfArray parseInkList(XmlElement xmlNode) {
		PdfArray val = new PdfArray();
		XmlElement xml = xmlNode.getChild("inklist");
		if(xml != null) {
			Vector<XmlElement> gestures = xml.getChildren("gesture");
			if(gestures == null)
				return val;
			//parse gestures
			for(int i = 0; i < gestures.size(); i++) {
				XmlElement gesture = gestures.get(i);
				PdfArray path = new PdfArray();
				String data = gesture.getText();

				// Each gesture's text holds points separated by semicolons. Their coordinates go
				// unflipped into one flat array per gesture, and a missing inklist or gesture list
				// gives an empty array.
				StringTokenizer st = new StringTokenizer(data, ";");
				while(st.hasMoreElements()) {
					//each token will have x and y values
					Point2D pt = AnnotationXml.parsePoint(st.nextToken());
					path.add(new PdfNumber(pt.getX()));
					path.add(new PdfNumber(pt.getY()));
				}
				val.add(path);
			}
		}
		return val;
	}

	protected static void initDictionary(XmlElement xmlNode, PdfDictionary dict) throws PDFException {
		dict.put("Subtype", new PdfName("Ink"));
		dict.put("InkList", parseInkList(xmlNode));
	}
	//*****************************************************
	// 	Editable methods
	//*****************************************************
	@Override
	public StrokeContainer getStrokes() {
		return strokes;
	}
	
	@Override
	public Stroke getCurrentStroke() {
		return strokes.current();
	}
	
	@Override
	public String getLabel() {
		return Messages.bundle.getString("Pencil");
	}

	@Override
	public Vector<AnnotationType.Kind> getSupportedTypes() {
		return supportedTypes;
	}

	/**
	 * resize the shape
	 */
	public void resize(Rectangle2D r, boolean endOfResize) {
		// Points are remapped only when the resize ends; until then only the bounds follow r.
		if(endOfResize) {
			double tx1 = r.getX() - bounds.getX();
			double ty1 = r.getY() - bounds.getY();
			double sx1 = r.getWidth() / bounds.getWidth();
			double sy1 = r.getHeight() / bounds.getHeight();

			// Skipped when the new rectangle matches the old bounds in both position and size.
			if(tx1 != 0.0 || ty1 != 0.0 || sx1 != 1.0 || sy1 != 1.0) {
				for(int i = 0; i < strokes.size(); i++) {
					Stroke path = strokes.get(i);
					if(path.size() > 0) {
						for(int k = 0; k < path.size(); k++) {
							Point2D pt = path.get(k);
							// Each point keeps its relative place in the box. With bounds
							// (10,10,100,50) and r (20,10,200,50), the point (60,30) becomes
							// (20+50*2, 10+20*1) = (120,30).
							double x = (pt.getX() - bounds.getX()) * sx1;
							double y = (pt.getY() - bounds.getY()) * sy1;
							pt.setLocation(r.getX() + x, r.getY() + y);
						}
					}
				}

				rebuildPath();
				strokes.setModified(true);
			}
		}

		super.setBounds(r);
	}

	@Override
	public boolean isResizable() {
		return true;
	}

	//********************************************
	//	reading
	//********************************************
	@Override
	public Date getCreationDate() {
		return creationDate;
	}

	@Override
	protected void readProperties(PdfDictionary dict, PdfResources resources, ParseContext parseContext, double pageHeight) throws PDFException {
		PdfArray inkList = (PdfArray) dict.get("InkList");
		strokes = new StrokeList();
		if (inkList != null) {
			for (int i = 0; i < inkList.size(); i++) {
				PdfArray list = (PdfArray) inkList.get(i);
				Stroke stroke = new Stroke();
				for (int j = 0; j < list.size(); j += 2) {
					// InkList holds one flat array per stroke in x,y order; y is flipped with the
					// pageHeight argument into page coordinates.
					stroke.add(ColorUtil.toDouble(list.get(j)), pageHeight - ColorUtil.toDouble(list.get(j + 1)));
				}
				stroke.setClosed(false);
				strokes.add(stroke);
			}
		}
		// Freshly read strokes match the dictionary, so they are not marked modified.
		strokes.setModified(false);
		
		PdfObject obj = dict.get("Rotation");
		if (obj != null) {
			// setRotation stores the rotation negated in the dictionary, so it is negated back
			// here.
			rotation = -obj.intValue();
		}
		
		// Bounds are recomputed from the strokes only when no appearance is present.
		if (getAppearance() == null) {
			updateBounds();
		}
	}

	//*******************************************
	//	transform interface
	//*******************************************
	@Override
	public void transform(AffineTransform trans, double pageHeight) {
		for(int i = 0; i < strokes.size(); i++) {
			Stroke s = strokes.get(i);
			if(s != null) {
				for(int j = 0; j < s.size(); j++) {
					transformPoint(trans, s.get(j), pageHeight);
				}
				// After the points are transformed, each non-empty stroke is marked closed and an
				// empty one is left open.
				s.setClosed(s.size() > 0);
			}
		}
		super.transform(trans, pageHeight);
		// rebuildPath runs last so it uses the bounds as they stand after super.transform.
		rebuildPath();

	}
	
	@Override
	public void setPageHeight(double pageHeight) {
		if (pageHeight != this.pageHeight) {
			super.setPageHeight(pageHeight);
			strokes.setModified(true);
		}
	}

	@Override
	public Point2D[] getHandlePoints() {
		// No handle points are offered; null is returned rather than an empty array.
		return null;
	}
	
	@Override
	public void applyBounds(Rectangle2D selectionBounds) {
	}
	
	@Override
	public void setRotation(int rotation) {
		if (getPage() != null) {
			// With a page attached, bounds are first reset to the box of the raw points under the
			// current rotation, and Rect is rewritten from that box in flipped PDF coordinates.
			bounds.setFrame(computeStrokeBounds());
			dict.put("Rect", PdfConverter.toFlippedPdfRectArray(bounds, pageHeight));

			// The points themselves are turned about the box centre by the old angle minus the new
			// one; going from 0 to 90 rotates them by -90 degrees.
			AffineTransform rotTransform = AffineTransform.getRotateInstance(Math.toRadians(this.rotation - rotation), getBoundingBox().getCenterX(), getBoundingBox().getCenterY());
					
			for (int i = 0; i < strokes.size(); i++) {
				Stroke s = strokes.get(i);
				for (int j = 0; j < s.size(); j++) {
					Point2D pt = s.get(j);
					rotTransform.transform(pt, pt);
				}
			}
			strokes.setModified(true);
			
			updateAppearance();
		}
		this.rotation = rotation;
		// The value is stored negated and reduced with %, which keeps the sign: a rotation of 450
		// is written as -90. Without a page, only this value and the field change.
		dict.put("Rotation", new PdfNumber(-this.rotation % 360));
	}
	
	@Override
	public int getRotation() {
		return rotation;
	}
	
	@Override
	public AffineTransform getRotationTransform() {
		if (getPage() != null) {
			return AffineTransform.getRotateInstance(Math.toRadians(rotation));
		} else {
			return new AffineTransform();
		}
	}
	
	private Rectangle2D computeStrokeBounds() {
		try {
			GeneralPath p = new GeneralPath();
			for (int i = 0; i < strokes.size(); i++) {
				Stroke s = strokes.get(i);
				if (s.size() > 0) {
					p.moveTo(s.get(0).getX(), s.get(0).getY());
					for (int j = 1; j < s.size(); j++) {
						p.lineTo(s.get(j).getX(), s.get(j).getY());
					}
				}
			}
			// The polyline is rotated and boxed, and that box is rotated back and boxed again. The
			// result is an axis-aligned rectangle around the points that fits tightly at 0 or 90
			// degrees and grows at 45. Line width is not included, and null is returned if the
			// inverse fails.
			AffineTransform rot = AffineTransform.getRotateInstance(Math.toRadians(rotation));
			Rectangle2D rotatedRc = rot.createTransformedShape(p).getBounds2D();
			AffineTransform rotTransform = rot.createInverse();
			return rotTransform.createTransformedShape(rotatedRc).getBounds2D();
		} catch (NoninvertibleTransformException e) {
			Logger.logError(e);
		}
		return null;
	}

	public Rectangle2D getRotatedBounds() {
		// A zero width or height triggers a rebuild first. This happens with an empty path and
		// also with a perfectly straight horizontal or vertical stroke.
		if(shapePath.getBounds2D().getWidth() == 0 || shapePath.getBounds2D().getHeight() == 0) {
			//If the shapePath is empty we need to rebuild it, in order to be able to correctly compute the getRotatedBounds().
			rebuildPath();
		}
		
		AffineTransform rt = AffineTransform.getRotateInstance(Math.toRadians(rotation));
		Rectangle2D rotatedBounds = rt.createTransformedShape(shapePath).getBounds2D();
		// Only the size of the rotated path is returned; the origin is always 0,0.
		return new Rectangle2D.Double(0, 0, rotatedBounds.getWidth(), rotatedBounds.getHeight());
	}
}
