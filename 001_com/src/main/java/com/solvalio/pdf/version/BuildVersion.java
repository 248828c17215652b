package com.solvalio.pdf.version;

public class BuildVersion {

	/**
	 * Major and Minor Version numbers
	 */
	public static final String version = "v2023R1"; //$NON-NLS-1$//$NON-NLS-2$
	
	/**
	 * Patch Number
	 */
	public static final String patch = "00"; //$NON-NLS-1$
	
	/**
	 * Full Version Number
	 */
	public static final String fullVersion;
	static {
		String jarVersion;

		jarVersion = version;

		//Only add in the patch version if it has been filled in
		if (patch != null && patch.length() > 0){
			jarVersion += "." + patch; //$NON-NLS-1$
		}
		
		fullVersion = jarVersion;
	}
	
	@SuppressWarnings("nls")
	public static void main(String[] args) {
		if (args == null || args.length == 0) {
			System.out.println(fullVersion);
		} else {
			System.out.println(version);
		}
	}

	
}
