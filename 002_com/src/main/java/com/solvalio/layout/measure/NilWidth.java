/*
 * Width spec with no state that WidthReader creates for the nil table width type.
 */
package com.solvalio.layout.measure;

public class NilWidth implements WidthSpec
{

}
