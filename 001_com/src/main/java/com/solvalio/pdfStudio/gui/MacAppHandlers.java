/*
 * Registers macOS application-menu handlers through reflection, so it works with either
 * java.awt.desktop or the older com.apple.eawt types. Each install method looks for the handler
 * interface under the newer name and falls back to the older one. It then builds a dynamic proxy
 * that runs one MainWindowApi action for any method call and passes the proxy to the matching
 * Application method. If neither interface is found, nothing is installed; errors raised during
 * registration are logged, not thrown.
 */
package com.solvalio.pdfStudio.gui;

import com.apple.eawt.Application;
import com.solvalio.logging.Logger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class MacAppHandlers {

	protected MainWindowApi app;
	/**
	 * Non-null only while the preferences handler is inside app.attachFrame; any request that
	 * arrives in that time is dropped.
	 */
	private Object preferenceGuard = null;


	public MacAppHandlers(MainWindowApi aApp) {
		app = aApp;
	}
	
	public void installAboutHandler() {
		Class<?> handlerClass = null;
		try {
			handlerClass = Class.forName("java.awt.desktop.AboutHandler"); //$NON-NLS-1$
		} catch (ClassNotFoundException e) {
			try {
				handlerClass = Class.forName("com.apple.eawt.AboutHandler"); //$NON-NLS-1$
			} catch (ClassNotFoundException e1) {}
		}
			
		if (handlerClass != null) {
			// The proxy ignores which interface method was called and with what arguments; every
			// call runs setMainFrame(null).
			Object proxyInstance = Proxy.newProxyInstance(handlerClass.getClassLoader(), new Class[] {  handlerClass }, new InvocationHandler() {
				@Override
				public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
					app.setMainFrame(null);
				    return null;
				}
			});
			try {
				// The setter is looked up with the resolved handler type as its parameter, so it
				// matches whichever interface was found.
				Application.class.getMethod("setAboutHandler", handlerClass).invoke(Application.getApplication(), proxyInstance); //$NON-NLS-1$
			} catch (Throwable t) {
				Logger.error(t);
			}
		}
	}
	
	public void installQuitHandler() {
		Class<?> handlerClass = null;
		try {
			handlerClass = Class.forName("java.awt.desktop.QuitHandler"); //$NON-NLS-1$
		} catch (ClassNotFoundException e) {
			try {
				handlerClass = Class.forName("com.apple.eawt.QuitHandler"); //$NON-NLS-1$
			} catch (ClassNotFoundException e1) {}
		}
			
		if (handlerClass != null) {
			Object proxyInstance = Proxy.newProxyInstance(handlerClass.getClassLoader(), new Class[] {  handlerClass }, new InvocationHandler() {
				@Override
				public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
					// args[1] is the quit response that the platform passes with the quit request,
					// and it is called reflectively because its type differs between the two APIs.
					// The quit goes ahead only when the active page index is 0 after removePanel;
					// otherwise it is cancelled.
					app.removePanel(null, false);
					if(app.getActivePageIndex() == 0) {
						args[1].getClass().getMethod("performQuit", new Class<?>[]{}).invoke(args[1], new Object[]{});
					} else {
						args[1].getClass().getMethod("cancelQuit", new Class<?>[]{}).invoke(args[1], new Object[]{});
					}
					return null;
				}
			});
			try {
				Application.class.getMethod("setQuitHandler", handlerClass).invoke(Application.getApplication(), proxyInstance); //$NON-NLS-1$
			} catch (Throwable t) {
				Logger.error(t);
			}
		}
	}
	
	public void installReopenHandler() {
		Class<?> handlerClass = null;
		try {
			handlerClass = Class.forName("java.awt.desktop.AppReopenedListener"); //$NON-NLS-1$
		} catch (ClassNotFoundException e) {
			try {
				handlerClass = Class.forName("com.apple.eawt.AppReOpenedListener"); //$NON-NLS-1$
			} catch (ClassNotFoundException e1) {}
		}
			
		if (handlerClass != null) {
			Object proxyInstance = Proxy.newProxyInstance(handlerClass.getClassLoader(), new Class[] {  handlerClass }, new InvocationHandler() {
				@Override
				public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
					// Every reopen event closes all open documents through the app.
					app.closeAllDocuments();
				    return null;
				}
			});
			try {
				// The reopen listener is added through addAppEventListener, not a setter. That
				// method's parameter is the general listener interface, which is resolved here
				// with the same newer-then-older fallback.
				Class<?> listenerClass = null;
				try {
					listenerClass = Class.forName("java.awt.desktop.SystemEventListener");
				} catch (ClassNotFoundException e) {
					try {
						listenerClass = Class.forName("com.apple.eawt.AppEventListener"); //$NON-NLS-1$
					} catch (ClassNotFoundException e1) {}
				}
				
				Application.class.getMethod("addAppEventListener", listenerClass).invoke(Application.getApplication(), proxyInstance); //$NON-NLS-1$
			} catch (Throwable t) {
				Logger.error(t);
			}
		}
	}
	
	public void installPreferencesHandler() {
		Class<?> handlerClass = null;
		try {
			handlerClass = Class.forName("java.awt.desktop.PreferencesHandler"); //$NON-NLS-1$
		} catch (ClassNotFoundException e) {
			try {
				handlerClass = Class.forName("com.apple.eawt.PreferencesHandler"); //$NON-NLS-1$
			} catch (ClassNotFoundException e1) {}
		}
			
		if (handlerClass != null) {
			Object proxyInstance = Proxy.newProxyInstance(handlerClass.getClassLoader(), new Class[] {  handlerClass }, new InvocationHandler() {
				@Override
				public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
					// Ignore the request while one is already being handled.
					if (preferenceGuard == null) {
						preferenceGuard = new Object();
						// Passes the app's current main frame back to attachFrame.
						app.attachFrame(app.getMainFrame());
						preferenceGuard = null;
					}
					return null;
				}
			});
			try {
				Application.class.getMethod("setPreferencesHandler", handlerClass).invoke(Application.getApplication(), proxyInstance); //$NON-NLS-1$
			} catch (Throwable t) {
				Logger.error(t);
			}
		}
	}

}
