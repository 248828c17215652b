/*
 * Supplier-style callback whose get may throw LayoutException or FlowException, which
 * java.util.function.Supplier cannot declare.
 */
package com.solvalio.layout;

public interface ThrowingSupplier<T>{

	public T get() throws LayoutException, com.solvalio.layout.core.FlowException;

}
