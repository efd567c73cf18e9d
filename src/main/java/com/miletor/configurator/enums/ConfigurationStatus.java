/*
 * Status codes for the configuration flow, each value being a display string that ends in a
 * trailing space, e.g. "#001 " or "OK ".
 */
package com.miletor.configurator.enums;

public enum ConfigurationStatus {
	
	OK("OK "),
	Default("... "),
	Next("Next "),
	Disconnect("Disconnect "),
	
	/**
	 * Codes #001 to #008 name each setting step, #101 to #108 mark the same settings as not set,
	 * and #200 onward cover role, diagnostic, template, PIN, counter and missing-network problems.
	 */
	SetTilt("#001 "),
	SetTemp("#002 "),
	SetMeasureTime("#003 "),
	SetGWNumber("#004 "),
	SetNetwork("#005 "),
	
	SetNbiotApnOperator("#006 "),
	SetGprsApnOperator("#007 "),
	
	SetWakeupInterval("#008 "),
	
	TiltIsNotSet("#101 "),
	TempIsNotSet("#102 "),
	TimeMeasureIsNotSet("#103 "),
	GWNumberIsNotSet("#104 "),
	NetworkIsNotSet("#105 "),
	NbiotApnOperatorIsNotSet("#106 "),
	GprsApnOperatorIsNotSet("#107 "),
	WakeupIntervalIsNotSet("#108 "),
	
	MustBeMasterSetNetwork("#200 "),
	MustBeMasterSetGsmNum("#201 "),
	WrongDiagnostic("#202 "),
	WrongThemeTiltThreshold("#203 "),
	WrongThemeTempThreshold("#204 "),
	WrongThemeMeasurementTimes("#205 "),
	WrongThemeGwNumber("#206 "),
	WrongThemeNetwork("#207 "),
	AT01("#208 "),
	PinError("#209 "),
	CmdCounterProblem("#210 "),
	
	NoLora("#211 "),
	NoSigfox("#212 "),
	NoGsm("#213 ");
	
	
	private final String value;

	private ConfigurationStatus(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
