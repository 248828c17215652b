/*
 * Stand-in for the install4j API, which no registry serves: the physical memory as the JVM's
 * operating system bean reports it.
 */
package com.install4j.api;

import java.lang.management.ManagementFactory;

public class SystemInfo {

	public static long getPhysicalMemory() {
		return ((com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getTotalMemorySize();
	}
}
