package com.solvalio.licensing;

/**
 * A window whose commands are gated by the editor's licence check (LicenseKey.verify).
 */
public interface Licensable {
}
