/*
 * Wraps a PdfAnnotation in a Rhino scriptable object so that scripts can read and change its
 * author, stroke color, border width, line end points and type. Rhino maps each jsGet_/jsSet_ pair
 * to a script property, and every accessor reads or writes the wrapped annotation directly, so
 * script changes land on the object the caller passed in. Array-valued input can come from script
 * as a Rhino NativeArray or from Java as an Object[], and toArray turns both into an Object[]
 * before any element is cast.
 */
package com.solvalio.pdf.javascript;

import com.solvalio.pdf.annotations.CaretAnnotation;
import com.solvalio.pdf.annotations.CircleAnnotation;
import com.solvalio.pdf.annotations.FileAttachmentAnnotation;
import com.solvalio.pdf.annotations.FreeTextAnnotation;
import com.solvalio.pdf.annotations.InkAnnotation;
import com.solvalio.pdf.annotations.LineAnnotation;
import com.solvalio.pdf.annotations.PdfAnnotation;
import com.solvalio.pdf.annotations.PolyLineAnnotation;
import com.solvalio.pdf.annotations.PolygonAnnotation;
import com.solvalio.pdf.annotations.SoundAnnotation;
import com.solvalio.pdf.annotations.SquareAnnotation;
import com.solvalio.pdf.annotations.StampAnnotation;
import com.solvalio.pdf.annotations.TextAnnotation;
import com.solvalio.pdf.annotations.TextMarkupAnnotation;

import javax.swing.text.Highlighter;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;

public class Annotation extends ScriptableObject {

	/**
	 * The wrapped annotation, set once by the constructor and dereferenced by every accessor
	 * below.
	 */
	private PdfAnnotation m_Annot;

	public Annotation(PdfAnnotation annot) {
		m_Annot = annot;
	}

	public void jsConstructor() {
	}

	@Override
	public String getClassName() {
		return null;
	}

	public String jsGet_author() {
		return m_Annot.getAuthor();
	}

	public void jsSet_author(String author) {
		m_Annot.setAuthor(author);
	}

	public Integer jsGet_page() {
		return 0;
	}

	public void jsSet_page() {
	}

	/**
	 * Only a LineAnnotation has points, returned as [[x1, y1], [x2, y2]]; every other annotation
	 * type gives null.
	 */
	public Object[] jsGet_points() {
		if (m_Annot instanceof LineAnnotation) {
			return new Object[][] {
					{ ((LineAnnotation)m_Annot).getX1(), ((LineAnnotation)m_Annot).getY1() }, 
					{ ((LineAnnotation)m_Annot).getX2(), ((LineAnnotation)m_Annot).getY2() } };
			
		}

		return null;
	}

	public void jsSet_points(Object points) {
		// Expects an outer array of two inner pairs, so [[10, 20], [30, 40]] sets X1=10, Y1=20,
		// X2=30, Y2=40; non-line annotations and non-array input leave the annotation unchanged.
		Object outer[] = toArray(points);
		if (m_Annot instanceof LineAnnotation && outer != null) {
			// Each inner pair is normalized separately because script arrays can nest, and each
			// coordinate is then cast to Double.
			Object args[][] = new Object[][] { toArray(outer[0]), toArray(outer[1]) };
			
			((LineAnnotation)m_Annot).setX1((Double)args[0][0]);
			((LineAnnotation)m_Annot).setY1((Double)args[0][1]);
			
			((LineAnnotation)m_Annot).setX2((Double)args[1][0]);
			((LineAnnotation)m_Annot).setY2((Double)args[1][1]);
		}
	}

	/**
	 * A NativeArray is copied element by element, reading each index as a property; an Object[] is
	 * returned as is; anything else, including null, gives null so callers can skip the update.
	 */
	private static Object[] toArray(Object value) {
		if (value instanceof NativeArray) {
			NativeArray array = (NativeArray) value;
			Object result[] = new Object[(int) array.getLength()];
			for (int i = 0; i < result.length; i++) {
				result[i] = ScriptableObject.getProperty(array, i);
			}
			return result;
		}
		return value instanceof Object[] ? (Object[]) value : null;
	}

	public Object[] jsGet_strokeColor() {
		return Color.getColorArray(m_Annot.getColor());
	}

	/**
	 * Input that is not an array is ignored, so the current color stays.
	 */
	public void jsSet_strokeColor(Object colorargs) {
		Object colors[] = toArray(colorargs);
		if (colors != null) {
			m_Annot.setColor(Color.getJavaColor(colors));
		}
	}
	
	/**
	 * The class defining this object.
	 * 
	 * @return A string of the class name. Possible values are:
	 *         <ul>
	 *         <li>Caret</li>
	 *         <li>Circle</li>
	 *         <li>FileAttachment</li>
	 *         <li>FreeText</li>
	 *         <li>Highlight</li>
	 *         <li>Ink</li>
	 *         <li>Line</li>
	 *         <li>Polygon</li>
	 *         <li>PolyLine</li>
	 *         <li>Sound</li>
	 *         <li>Square</li>
	 *         <li>Squiggly</li>
	 *         <li>StrikeOut</li>
	 *         <li>Stamp</li>
	 *         <li>Text</li>
	 *         <li>Underline</li>
	 *         </ul>
	 */
	public String jsGet_type() {
		// The instanceof tests run in order and the first match wins, so if one annotation class
		// extends another, the earlier test decides the reported type.
		if (m_Annot instanceof TextAnnotation) {
			return "Text";
		} else if (m_Annot instanceof FreeTextAnnotation) {
			return "FreeText";
		} else if (m_Annot instanceof LineAnnotation) {
			return "Line";
		} else if (m_Annot instanceof SquareAnnotation) {
			return "Square";
		} else if (m_Annot instanceof CircleAnnotation) {
			return "Circle";
		} else if (m_Annot instanceof PolygonAnnotation) {
			return "Polygon";
		} else if (m_Annot instanceof PolyLineAnnotation) {
			return "PolyLine";
		} else if (m_Annot instanceof Highlighter.Highlight) {
			return "Highlight";
		} else if (m_Annot instanceof TextMarkupAnnotation) {
			// Text-markup annotations share one class and are told apart by subtype; a subtype
			// other than these four falls through to the final null.
			if (((TextMarkupAnnotation) m_Annot).getSubtype().equals("Underline")) { //$NON-NLS-1$
				return "Underline"; //$NON-NLS-1$
			} else if (((TextMarkupAnnotation) m_Annot).getSubtype().equals("Highlight")) {
				return "Highlight";
			} else if (((TextMarkupAnnotation) m_Annot).getSubtype().equals("Squiggly")) {
				return "Squiggly";
			} else if (((TextMarkupAnnotation) m_Annot).getSubtype().equals("StrikeOut")) {
				return "StrikeOut";
			}
		} else if (m_Annot instanceof StampAnnotation) {
			return "Stamp";
		} else if (m_Annot instanceof CaretAnnotation) {
			return "Caret";
		} else if (m_Annot instanceof InkAnnotation) {
			return "Ink";
		} else if (m_Annot instanceof FileAttachmentAnnotation) {
			return "FileAttachment";
		} else if (m_Annot instanceof SoundAnnotation) {
			return "Sound";
		}

		return null;
	}
	
	/**
	 * Script "width" maps to the annotation's border width.
	 */
	public double jsGet_width() {
		return m_Annot.getBorderWidth();
	}
	
	public void jsSet_width(double width) {
		m_Annot.setBorderWidth(width);
	}
}
