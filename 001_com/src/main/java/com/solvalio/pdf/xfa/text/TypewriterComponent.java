package com.solvalio.pdf.xfa.text;

/**
 * The component of a typewriter annotation (free text without a border).
 */
public interface TypewriterComponent extends PageComponent {
}
