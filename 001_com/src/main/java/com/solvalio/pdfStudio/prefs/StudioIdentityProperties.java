package com.solvalio.pdfStudio.prefs;

import com.solvalio.notes.user.UserInfo;

import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The user's identity as the documents' scripts see it (the identity object): name, login name
 * and email, read from the settings each time they are asked for, so a change in the
 * preferences shows at once. The program keeps no corporation, so none is reported.
 */
public class StudioIdentityProperties extends AbstractMap<String, String> {
	private final AppSettings settings;

	public StudioIdentityProperties(AppSettings settings) {
		this.settings = settings;
	}

	@Override
	public Set<Map.Entry<String, String>> entrySet() {
		Map<String, String> values = new LinkedHashMap<String, String>();
		String name = ((nonNull(settings.getFirstName()) + " " + nonNull(settings.getLastName())).trim()); //$NON-NLS-1$
		values.put("name", name.isEmpty() ? UserInfo.getFullName() : name); //$NON-NLS-1$
		values.put("loginName", UserInfo.getUserName()); //$NON-NLS-1$
		values.put("email", nonNull(settings.getUserEmail())); //$NON-NLS-1$
		values.put("corporation", ""); //$NON-NLS-1$ //$NON-NLS-2$
		return values.entrySet();
	}

	private static String nonNull(String s) {
		return s == null ? "" : s; //$NON-NLS-1$
	}
}
