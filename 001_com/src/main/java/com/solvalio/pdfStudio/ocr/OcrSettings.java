package com.solvalio.pdfStudio.ocr;

/**
 * What an OCR run does: the language, the pages, the resolution the pages are rendered at and how
 * the page images are prepared.
 */
public class OcrSettings {

	/**
	 * How the page images are prepared and what the run keeps.
	 */
	public static class Options {
		private boolean deskew = true;
		private boolean discardInvisible = false;
		private boolean autoRotate = false;

		public boolean isDeskew() {
			return deskew;
		}

		public void setDeskew(boolean deskew) {
			this.deskew = deskew;
		}

		/**
		 * @return true to remove the invisible text an earlier OCR run left on the pages.
		 */
		public boolean isDiscardInvisible() {
			return discardInvisible;
		}

		public void setDiscardInvisible(boolean discardInvisible) {
			this.discardInvisible = discardInvisible;
		}

		/**
		 * @return true to turn pages whose text runs sideways upright.
		 */
		public boolean isAutoRotate() {
			return autoRotate;
		}

		public void setAutoRotate(boolean autoRotate) {
			this.autoRotate = autoRotate;
		}

		/**
		 * Takes every option from the defaults given; null leaves the options as they are.
		 */
		public void setDefaults(Options defaults) {
			if (defaults == null) {
				return;
			}
			deskew = defaults.isDeskew();
			discardInvisible = defaults.isDiscardInvisible();
			autoRotate = defaults.isAutoRotate();
		}
	}

	private String language;
	private String pageRange;
	private String pageRangeText;
	private int dpi = 300;
	private final Options options = new Options();

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * @return which pages: all, the current one or a range (see getPageRangeText).
	 */
	public String getPageRange() {
		return pageRange;
	}

	public void setPageRange(String pageRange) {
		this.pageRange = pageRange;
	}

	/**
	 * @return the pages typed by the user, such as "1-3, 7".
	 */
	public String getPageRangeText() {
		return pageRangeText;
	}

	public void setPageRangeText(String pageRangeText) {
		this.pageRangeText = pageRangeText;
	}

	public int getDpi() {
		return dpi;
	}

	public void setDpi(int dpi) {
		this.dpi = dpi;
	}

	public Options getOptions() {
		return options;
	}
}
