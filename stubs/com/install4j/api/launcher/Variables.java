/*
 * Stand-in for the install4j launcher API, which no registry serves. There is no installer here,
 * so compiler and installer variables are read from the system properties of the same name.
 */
package com.install4j.api.launcher;

public class Variables {

	public static String getCompilerVariable(String name) {
		return System.getProperty(name);
	}

	public static Object getInstallerVariable(String name) {
		return System.getProperty(name);
	}
}
