/*
 * A FlatLaf button UI for toolbar buttons that uses the title-pane hover and pressed colors.
 * createUI returns FlatLaf's shared instance where FlatLaf allows it, but gives macOS native
 * components in a dark look and feel their own instance.
 */
package com.solvalio.pdfStudio.util;

import com.formdev.flatlaf.FlatLaf;
import com.formdev.flatlaf.ui.FlatButtonUI;
import com.formdev.flatlaf.ui.FlatUIUtils;
import com.formdev.flatlaf.util.SystemInfo;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;

public class ToolbarButtonUI extends FlatButtonUI {

	public static ComponentUI createUI(JComponent c) {
		return FlatUIUtils.canUseSharedUI(c) && !isDarkNativeComponent(c)
				? FlatUIUtils.createSharedUI(ToolbarButtonUI.class, () -> new ToolbarButtonUI(true))
						: new ToolbarButtonUI(false);
	}

	protected ToolbarButtonUI(boolean shared) {
		super(shared);
	}
	
	@Override
	protected void installDefaults(AbstractButton b) {
		super.installDefaults(b);
		
		// These are set after super.installDefaults so they replace the values it loaded.
		toolbarHoverBackground = UIManager.getColor("TitlePane.buttonHoverBackground");
		toolbarPressedBackground = UIManager.getColor("TitlePane.buttonPressedBackground");
	}
	
	static boolean isMacNativeComponent( Component c ) {
		if( SystemInfo.isMacOS )
			return c.getClass().getName().startsWith( "sun.lwawt.LW" );
		return false;
	}
	
	static boolean isDarkNativeComponent( JComponent c ) {
		if( isMacNativeComponent( c ) && FlatLaf.isLafDark( ) )
			return true;
		return false;
	}
}
