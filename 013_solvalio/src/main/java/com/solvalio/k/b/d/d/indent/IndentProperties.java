package com.solvalio.k.b.d.d.indent;

import com.solvalio.layout3.units.CharsValue;
import com.solvalio.layout3.units.Dimension2;
import com.solvalio.layout3.units.Measure;
import com.solvalio.layout3.units.TwipsValue;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTInd;

/**
 * Read-only view over a CTInd that exposes each indent attribute as a unit value, or null when the
 * attribute is unset.
 */
public class IndentProperties {

	/**
	 * The constructor either replaces this default or throws, so the field is never null once
	 * constructed.
	 */
	private CTInd indent = CTInd.Factory.newInstance();

	public IndentProperties(CTInd indent) {
		if (indent == null) {
			throw new IllegalArgumentException("CTInd value should not be null.");
		}
		this.indent = indent;
	}

	/**
	 * Returns the right value in Dimension2 data type
	 * 
	 * @return right value
	 */
	public Dimension2 getRight() {
		// Every getter returns null for an absent attribute. Plain values become TwipsValue and
		// the Chars variants become CharsValue.
		if (indent.isSetRight()) {
			// intValue keeps only the low 32 bits of a BigInteger outside int range.
			return new TwipsValue(indent.getRight().intValue());
		}
		return null;
	}

	/**
	 * Returns the rightChars value in Measure data type
	 * 
	 * @return rightChars value
	 */
	public Measure getRightChars() {
		if (indent.isSetRightChars()) {
			return new CharsValue(indent.getRightChars().intValue());
		}
		return null;
	}

	/**
	 * Returns the firstLine value in Dimension2 data type
	 * 
	 * @return firstLine value
	 */
	public Dimension2 getFirstLine() {
		if (indent.isSetFirstLine()) {
			return new TwipsValue(indent.getFirstLine().intValue());
		}
		return null;
	}

	/**
	 * Returns the firstLineChars value in Measure data type
	 * 
	 * @return firstLineChars value
	 */
	public Measure getFirstLineChars() {
		if (indent.isSetFirstLineChars()) {
			return new CharsValue(indent.getFirstLineChars().intValue());
		}
		return null;
	}

	/**
	 * Returns the hanging value in Dimension2 data type
	 * 
	 * @return hanging value
	 */
	public Dimension2 getHanging() {
		if (indent.isSetHanging()) {
			return new TwipsValue(indent.getHanging().intValue());
		}
		return null;
	}

	/**
	 * Returns the hangingChars value in Measure data type
	 * 
	 * @return hangingChars value
	 */
	public Measure getHangingChars() {
		if (indent.isSetHangingChars()) {
			return new CharsValue(indent.getHangingChars().intValue());
		}
		return null;
	}

	/**
	 * Returns the left value in Dimension2 data type
	 * 
	 * @return left value
	 */
	public Dimension2 getLeft() {
		if (indent.isSetLeft()) {
			return new TwipsValue(indent.getLeft().intValue());
		}
		return null;
	}

	/**
	 * Returns the leftChars value in Measure data type
	 * 
	 * @return leftChars value
	 */
	public Measure getLeftChars() {
		if (indent.isSetLeftChars()) {
			return new CharsValue(indent.getLeftChars().intValue());
		}
		return null;
	}

}
