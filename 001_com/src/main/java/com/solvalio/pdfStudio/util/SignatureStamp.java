/*
 * A stamp that wraps a text, image or custom stamp, plus a password and a border width, and marks
 * the wrapped stamp's rendered appearance as a signature or initials. The settings constructor
 * reads the wrapped stamp from child 0, and toSettings writes it back as a child with the other
 * keys. duplicate copies the stamp by going through toSettings and then that constructor.
 */
package com.solvalio.pdfStudio.util;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.xfa.text.AppearanceStream;
import com.solvalio.settings.ActionSettings;

import java.io.IOException;
import java.util.Hashtable;

public class SignatureStamp extends StampAppearance {
	public static final String SIGNATURE_STAMP_TYPE = "SignatureStamp"; //$NON-NLS-1$
	public static final String UNDERLYING_STAMP_TYPE = "UnderlyingStamp"; //$NON-NLS-1$
	public static final String PASSWORD_KEY = "Password"; //$NON-NLS-1$
	public static final String LINE_WIDTH_KEY = "LineWidth"; //$NON-NLS-1$
	
	private StampAppearance underlyingStamp = null;
	private String password = null;
	
	/* Width of the stamp's border line, stored under LINE_WIDTH_KEY. */
	private double borderWidth = 1;

	public SignatureStamp(String name) {
		super(name);
	}
	
	public SignatureStamp(ActionSettings dict) {
		super(dict);
		password = dict.get(PASSWORD_KEY);
		// Keeps the default of 1 when the settings hold no line width.
		borderWidth = dict.getDouble(LINE_WIDTH_KEY, borderWidth);
		
		ActionSettings child = dict.getChild(0);
		if (child != null) {
			// The child's name is compared case-insensitively; any other name leaves
			// underlyingStamp null.
			if (ColorUtil.equalsIgnoreCase(child.getName(), "TextStamp")) { //$NON-NLS-1$
				underlyingStamp = new StampLabel(child);
			} else if (ColorUtil.equalsIgnoreCase(child.getName(), "ImageStamp")) { //$NON-NLS-1$
				underlyingStamp = new ImageStamp(child);
			} else if (ColorUtil.equalsIgnoreCase(child.getName(), "CustomStamp")) { //$NON-NLS-1$
				underlyingStamp = new CustomStamp(child);
			}
			
			if (underlyingStamp != null) {
				// The wrapped stamp is made visible whatever its settings say.
				underlyingStamp.setVisible(true);
			}
		}
	}
	
	@Override
	public ActionSettings toSettings() {
		ActionSettings set = super.toSettings();
		if (set != null) {
			set.setName(SIGNATURE_STAMP_TYPE);
			
			// Requires a non-null underlying stamp; a null one makes this call throw
			// NullPointerException, and render behaves the same way.
			set.addChild(underlyingStamp.toSettings());
			set.put(LINE_WIDTH_KEY, borderWidth);		
			
			// A null or empty password is left out of the settings, so a later read of those
			// settings finds no stored password.
			if (!ColorUtil.isEmpty(password)) {
				set.put(PASSWORD_KEY, password);
			}
		}
		return set;
	}
	
	@Override
	public StampAppearance duplicate() {
		return new SignatureStamp(toSettings());
	}

	@Override
	public AppearanceStream render(Hashtable<String, Object> pageRes, boolean bLicensed) throws PDFException, IOException {
		// The appearance is rendered entirely by the wrapped stamp; this class only sets the
		// signature flag on it.
		AppearanceStream rc = underlyingStamp.render(pageRes, bLicensed);
		rc.setSignatureOrInitials(true);
		return rc;
	}

	public StampAppearance getUnderlyingStamp() {
		return underlyingStamp;
	}

	public void setUnderlyingStamp(StampAppearance underlyingStamp) {
		this.underlyingStamp = underlyingStamp;
	}
	
	public double getLineWidth() {
		return borderWidth;
	}
	
	public void setLineWidth(double width) {
		this.borderWidth = width;
	}
	
	@Override
	public double measure() {
		// Returns 1 whatever the wrapped stamp is.
		return 1;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	public String getPassword() {
		return password;
	}
	
}
