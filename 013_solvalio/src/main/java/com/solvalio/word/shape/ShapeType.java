package com.solvalio.word.shape;

/**
 * The preset shape types of a Word drawing that the layout draws, by their type number in the
 * shape record. Every other type number is NotPrimitive.
 */
public enum ShapeType {
	NotPrimitive(0),
	Rectangle(1),
	RoundRectangle(2),
	Ellipse(3),
	Line(20),
	StraightConnector1(32),
	LeftBrace(87),
	RightBrace(88);

	private final int type;

	private ShapeType(int type) {
		this.type = type;
	}

	public static ShapeType forType(int type) {
		for (ShapeType shapeType : values()) {
			if (shapeType.type == type)
				return shapeType;
		}
		return NotPrimitive;
	}
}
