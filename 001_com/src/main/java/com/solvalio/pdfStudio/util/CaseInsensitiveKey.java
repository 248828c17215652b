/*
 * Wraps a non-null string so that it compares, hashes and tests equal regardless of letter case,
 * for use as a map key or with the shared comparator.
 */
package com.solvalio.pdfStudio.util;

import java.util.Comparator;

public class CaseInsensitiveKey {
	private static class CaseInsensitiveComparator implements Comparator<CaseInsensitiveKey> {
		@Override
		public int compare(CaseInsensitiveKey k1, CaseInsensitiveKey k2) {
			return k1.value.compareToIgnoreCase(k2.value);
		}
	}

	private final static Comparator ciKeyCompare = new CaseInsensitiveComparator();

	public static Comparator getComparator() {
		return ciKeyCompare;
	}

	final private String value;

	public CaseInsensitiveKey(String value) {
		if (value == null) {
			throw new IllegalArgumentException("String value cannot be null");
		}
		this.value = value;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashing the lowercased value gives equal keys such as "Abc" and "ABC" the same hash, as
		// equals requires. The null branch never runs, since the constructor rejects null.
		result = prime * result + ((value == null) ? 0 : value.toLowerCase().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CaseInsensitiveKey other = (CaseInsensitiveKey) obj;
		if (value == null) {
			if (other.value != null)
				return false;
		} else if (!value.toLowerCase().equals(other.value.toLowerCase()))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return value.toString();
	}

}
