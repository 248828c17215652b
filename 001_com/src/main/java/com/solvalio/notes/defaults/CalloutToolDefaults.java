package com.solvalio.notes.defaults;

/**
 * The defaults of the Callout tool: the same stored style as CalloutDefaults.
 */
public class CalloutToolDefaults extends CalloutDefaults {
}
