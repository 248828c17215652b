/*
 * An empty public class with no fields, methods or behaviour of its own.
 */
package com.solvalio.k.b.paragraph;

public class RunPlaceholder {

}
