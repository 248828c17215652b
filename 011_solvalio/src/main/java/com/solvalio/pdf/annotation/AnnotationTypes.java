package com.solvalio.pdf.annotation;

/**
 * The kinds of form field a widget annotation can stand for, by their field type (FT).
 */
public class AnnotationTypes {

	public static final Type BUTTON = new Type("Btn");
	public static final Type TEXT = new Type("Tx");
	public static final Type CHOICE = new Type("Ch");
	public static final Type SIGNATURE = new Type("Sig");

	/**
	 * One kind of field.
	 */
	public static class Type {
		private final String fieldType;

		private Type(String fieldType) {
			this.fieldType = fieldType;
		}

		/**
		 * @return the field type name (FT)
		 */
		@Override
		public String toString() {
			return fieldType;
		}
	}
}
