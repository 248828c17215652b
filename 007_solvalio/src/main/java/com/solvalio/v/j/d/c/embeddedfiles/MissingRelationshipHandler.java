/*
 * Strategy called when a file spec lacks AFRelationship: report or fix.
 */
package com.solvalio.v.j.d.c.embeddedfiles;

public interface MissingRelationshipHandler {

	public void handleMissingRelationship(EmbeddedFileTarget target);

}
