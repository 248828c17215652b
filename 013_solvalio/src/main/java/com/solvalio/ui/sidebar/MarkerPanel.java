/*
 * Adds no members to SidebarState; implementers take on only its contract.
 */
package com.solvalio.ui.sidebar;

public interface MarkerPanel extends SidebarState {

}
