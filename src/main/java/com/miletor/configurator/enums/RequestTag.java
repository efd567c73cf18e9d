/*
 * Tags naming each server request, covering three Put, four Get and one Post request; each value
 * string equals its constant name.
 */
package com.miletor.configurator.enums;

public enum RequestTag {
	PutConfigure("PutConfigure"),
	PutDiagnostic("PutDiagnostic"),
	PutTemplate("PutTemplate"),
	
	GetTemplates("GetTemplates"),
	GetStands("GetStands"),
	GetFirmwareList("GetFirmwareList"),
	GetFirmware("GetFirmware"),
	
	PostAuthentification("PostAuthentification");
	
	private final String value;
	
	private RequestTag(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
