/*
 * Names device settings used as command keys; each value string equals its constant name, and
 * BaseFragment.executeCommand dispatches on them.
 */
package com.miletor.configurator.enums;

public enum AutomaticCommand {
	
	Tilt("Tilt"),
	Temp("Temp"),
	MeasureTime("MeasureTime"),
	Gateway("Gateway"),
	Network("Network"),
	NbiotApnOperator("NbiotApnOperator"),
	GprsApnOperator("GprsApnOperator"),
	WakeupInterval("WakeupInterval"),
	Role("Role");
	
	private final String value;

	private AutomaticCommand(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
