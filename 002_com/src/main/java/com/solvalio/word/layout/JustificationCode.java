/*
 * Defines an attributed-text key for paragraph justification, with four Integer values: 0 left, 1
 * center, 2 right, 3 justify.
 */
package com.solvalio.word.layout;

import java.text.AttributedCharacterIterator;

public class JustificationCode extends AttributedCharacterIterator.Attribute {
	private static final long serialVersionUID = 1L;

	public static final JustificationCode JUSTIFICATION = new JustificationCode("JustificationCode");

	public static final Integer LEFT = new Integer(0);
	public static final Integer CENTER = new Integer(1);
	public static final Integer RIGHT = new Integer(2);
	public static final Integer JUSTIFY = new Integer(3);

	protected JustificationCode(String name) {
		super(name);
	}

}
