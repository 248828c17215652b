package com.solvalio.notes.identity;

import java.util.UUID;
import java.util.prefs.Preferences;

/**
 * The anonymous id usage reports are sent under, kept in the user's preferences node: the first
 * read makes a random one, setId replaces it and null removes it.
 */
public class UsageIdStore {

	private static final String ID_KEY = "UsageID"; //$NON-NLS-1$

	private UsageIdStore() {
	}

	public static String getId() {
		Preferences node = Preferences.userNodeForPackage(UsageIdStore.class);
		String id = node.get(ID_KEY, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			node.put(ID_KEY, id);
		}
		return id;
	}

	public static void setId(String id) {
		Preferences node = Preferences.userNodeForPackage(UsageIdStore.class);
		if (id == null) {
			node.remove(ID_KEY);
		} else {
			node.put(ID_KEY, id);
		}
	}
}
