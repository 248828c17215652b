/*
 * Holds one label's id, name and description. Only code in this package can build it, and toString
 * returns the name.
 */
package com.solvalio.mpip;

public class Label {
	private String id;
	private String name;
	private String description;

	Label(String id, String name, String description) {
		this.id = id;
		this.name = name;
		this.description = description;
	}
	
	public String getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public String getDescription() {
		return description;
	}
	
	@Override
	public String toString() {
		return getName();
	}
}
