/*
 * Holds one shared set of profile options: a profile name, which starts null, and the flags
 * strict, compact, embedded and visible, of which only visible starts true. Callers reach it
 * through getInstance and read or write each value with plain getters and setters. Package code
 * can use matches to check whether a candidate set of values would change any stored one.
 */
package com.solvalio.settings;

import com.solvalio.pdf.dialogs.ColorUtil;

public class ProfileSettings {

	private String profile = null;
	private boolean strict; 
	private boolean compact;
	private boolean embedded;
	private boolean visible = true;
	/**
	 * Created eagerly when the class loads; the private constructor leaves this as the only
	 * instance.
	 */
	private static ProfileSettings instance = new ProfileSettings();
	
	public static ProfileSettings getInstance() {
		return instance;
	}
	
	private ProfileSettings() {
		
	}
	
	// Returns true if any of the given values differs from the current ones.
	boolean matches( String profile, boolean strict, boolean compact, boolean embedded, boolean visible ){
		
		if (ColorUtil.isEqual(this.profile, profile) && 
			 this.strict == strict &&
			 this.compact == compact &&
			 this.embedded == embedded &&
			 this.visible == visible) {
			
			// Only when all five values are equal does the result become false; the same profile
			// with visible toggled gives true.
			return false;
		}
		else
			return true;
	}

	public String getProfile() {
		return profile;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}

	public boolean isStrict() {
		return strict;
	}

	public void setStrict(boolean strict) {
		this.strict = strict;
	}

	public boolean isCompact() {
		return compact;
	}

	public void setCompact(boolean compact) {
		this.compact = compact;
	}

	public boolean isEmbedded() {
		return embedded;
	}

	public void setEmbedded(boolean embedded) {
		this.embedded = embedded;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
