package com.solvalio.pdf.annotation;

/**
 * The fonts an annotation editor offers for annotation text: the standard Helvetica, Times and
 * Courier families, then the Symbol and ZapfDingbats fonts.
 */
public final class FontChoices {

	/**
	 * A font of the list, shown under its PDF name.
	 */
	private static final class Choice implements AnnotationSpec.Transfer {
		private final String fontName;

		private Choice(String fontName) {
			this.fontName = fontName;
		}

		@Override
		public String toString() {
			return fontName;
		}
	}

	public static final AnnotationSpec.Transfer PRIMARY = new Choice("Helvetica"); //$NON-NLS-1$
	public static final AnnotationSpec.Transfer SECONDARY = new Choice("Times-Roman"); //$NON-NLS-1$
	public static final AnnotationSpec.Transfer TERTIARY = new Choice("Courier"); //$NON-NLS-1$
	public static final AnnotationSpec.Transfer EXTRA = new Choice("Symbol"); //$NON-NLS-1$
	public static final AnnotationSpec.Transfer ADDITIONAL = new Choice("ZapfDingbats"); //$NON-NLS-1$

	private FontChoices() {
	}
}
