/*
 * Compares dotted version strings by major, minor and patch, re-parsing the string on every getter
 * call. Missing parts default to major 1, minor 0 and patch 0, so "2" equals "2.0.0" and an empty
 * string equals "1.0.0"; parts after the third are ignored.
 */
package com.solvalio.pdfStudio.util;

import com.solvalio.pdf.dialogs.ColorUtil;

import java.util.StringTokenizer;

public class Version {

	String version;

	public Version(String version) {
		this.version = version;
	}

	/**
	 * True when the versions are neither the same nor this one newer. Parts compare as numbers, so
	 * "1.2" is older than "1.10" because 2 < 10.
	 */
	public boolean isOlderThan(Version older) {
		if (isSameVersion(older)) {
			return false;
		}
		if (isNewerThan(older)) {
			return false;
		}

		return true;
	}

	public boolean isSameVersion(Version older) {
		if (getMajor() == older.getMajor()) {
			if (getMinor() == older.getMinor()) {
				if (getPatch() == older.getPatch()) {
					return true;
				}
			}
		}
		return false;
	}

	public int getMajor() {
		StringTokenizer toks = new StringTokenizer(version, ".");

		int major = 1;
		
		if (toks.hasMoreTokens()) {
			major = ColorUtil.toInt(toks.nextToken());
		}
		return major;
	}

	public int getMinor() {
		StringTokenizer toks = new StringTokenizer(version, ".");

		int minor = 0;

		
		// skip major
		if (toks.hasMoreTokens()) {
			toks.nextToken();
		}
		
		// get minor
		if (toks.hasMoreTokens()) {
			minor = ColorUtil.toInt(toks.nextToken());
		}
		
		return minor;
	}

	public int getPatch() {
		StringTokenizer toks = new StringTokenizer(version, ".");

		int patch = 0;

		
		// skip major
		if (toks.hasMoreTokens()) {
			toks.nextToken();
		}
		
		// skip minor
		if (toks.hasMoreTokens()) {
			toks.nextToken();
		}
		
		// get patch
		if (toks.hasMoreTokens()) {
			patch = ColorUtil.toInt(toks.nextToken());
		}
		
		return patch;
	}

	/**
	 * Compares major first, then minor, then patch, each only when the earlier parts are equal:
	 * "2.0" is newer than "1.9.9" on major alone.
	 */
	public boolean isNewerThan(Version older) {

		if (getMajor() > older.getMajor()) {
			return true;
		}
		
		if (getMajor() == older.getMajor()) {
			
			if (getMinor() > older.getMinor()) {
				return true;
			}
			
			if (getMinor() == older.getMinor()) {
				if (getPatch() > older.getPatch()) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return version;
	}

}
