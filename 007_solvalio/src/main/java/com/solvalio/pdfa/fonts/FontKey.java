package com.solvalio.pdfa.fonts;

/**
 * A key under which fonts that share one font program are gathered; equal keys mean the same
 * program.
 */
public interface FontKey {
}
