package com.solvalio.pdfStudio.gui;

import com.solvalio.preflight.profile.PreflightProfile;

/**
 * Display flags for one document. active and enabled start true; visible and selected start false.
 */
public class DisplayState {

	private PreflightProfile document;
	private boolean visible;
	private boolean selected;

	private boolean active = true;
	private boolean enabled = true;

	public PreflightProfile getDocument() {
		return document;
	}

	public void setDocument(PreflightProfile document) {
		this.document = document;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * A shallow copy: the profile reference is shared and the flags are copied.
	 */
	public DisplayState copy() {
		DisplayState d2 = new DisplayState();
		d2.document = this.document;
		d2.visible = this.visible;
		d2.active = this.active;
		d2.selected = this.selected;
		d2.enabled = this.enabled;
		return d2;
	}
}
