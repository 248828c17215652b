package com.solvalio.document.graphics;

/**
 * An OCR language as the language lists show it: the name the user reads and the engine's code
 * for it ("eng", "deu", "chi_sim"). Two entries are equal when their codes are, so a list can
 * select an entry from the code alone.
 */
public class OcrLanguage implements Comparable<OcrLanguage> {

	private final String name;
	private final String code;

	public OcrLanguage(String name, String code) {
		this.name = name;
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof OcrLanguage)) {
			return false;
		}
		String other = ((OcrLanguage) obj).code;
		return code == null ? other == null : code.equals(other);
	}

	@Override
	public int hashCode() {
		return code == null ? 0 : code.hashCode();
	}

	@Override
	public int compareTo(OcrLanguage o) {
		return toString().compareToIgnoreCase(o.toString());
	}

	@Override
	public String toString() {
		return name != null && name.length() > 0 ? name : code;
	}
}
