/*
 * Outcomes of adding a slave; Default displays "..." and the rest display their own names.
 */
package com.miletor.configurator.enums;

public enum AddSlaveChoice{
	
	Default("..."),
	OK("OK"),
	EXIST("EXIST"),
	ERROR("ERROR");
	
	private final String value;

	private AddSlaveChoice(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
