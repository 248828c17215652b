/*
 * Stand-in for the JSane SANE scanner client, which no registry serves: a scanner reported by SANE.
 * None is found on this system.
 */
package com.solvalio.uk.org.jsane.JSane_Base;

public class JSane_Base_Device {
}
