package com.solvalio.color.icc.profiles;

import com.solvalio.logging.Logger;

import java.awt.color.ICC_Profile;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An ICC profile of a printing condition, for the output intent of a PDF/X document. The profiles
 * are read from the class path, where the CMYK profile library puts them; with none there, there
 * are no output profiles.
 */
public class OutputProfile {

	/**
	 * The profiles the tree knows: display name, resource.
	 */
	private static final String[][] RESOURCES = { { "U.S. Web Coated (SWOP) v2", "/CMYK Profiles/USWebCoatedSWOP.icc" } }; //$NON-NLS-1$ //$NON-NLS-2$

	private static Map<String, OutputProfile> profiles;

	public final String name;
	public final ICC_Profile profile;

	public OutputProfile(String name, ICC_Profile profile) {
		this.name = name;
		this.profile = profile;
	}

	/**
	 * @return the profiles found, by name
	 */
	public static synchronized Map<String, OutputProfile> getProfiles() {
		if (profiles == null) {
			Map<String, OutputProfile> found = new LinkedHashMap<String, OutputProfile>();
			for (String[] resource : RESOURCES) {
				try (InputStream in = OutputProfile.class.getResourceAsStream(resource[1])) {
					if (in != null) {
						found.put(resource[0], new OutputProfile(resource[0], ICC_Profile.getInstance(in)));
					}
				} catch (IOException | IllegalArgumentException e) {
					Logger.log(e);
				}
			}
			profiles = Collections.unmodifiableMap(found);
		}
		return profiles;
	}

	/**
	 * @return the first profile found, or null if there is none
	 */
	public static OutputProfile getDefault() {
		return getProfiles().isEmpty() ? null : getProfiles().values().iterator().next();
	}

	@Override
	public String toString() {
		return name;
	}
}
