/*
 * Labels for the kinds of reply in the device chat exchange: session steps such as PIN entry,
 * diagnostics and measurements, role changes, and OK or Error outcomes for each setting command.
 * Most value strings equal their constant names, so getValue and name() agree for those.
 */
package com.miletor.configurator.enums;

public enum ChatResponse {
	
	FirstInput("FirstInput"),
	EnterPin("EnterPin"),
	ByeBye("ByeBye"),
	PinError("PinError"),
	PinOk("PinOk"),
	CmdError("CmdError"),
	GetDiagnostic("GetDiagnostic"),
	GetMeasurement("GetMeasurement"),
	SendMeasurementPending("SendMeasurementPending"),
	GPSFix("GPSFix"),
	
	/**
	 * Role change replies: master, slave, standalone and scan.
	 */
	SetMaster("SetMaster"),
	SetSlave("SetSlave"),
	SetStandalone("SetStandalone"),
	SetScan("SetScan"),
	
	/**
	 * From here on, most setting commands come as a success constant paired with an Error
	 * constant.
	 */
	SetMTimes("SetMTimes"),
	SetMTimesError("SetMTimesError"),
	SetNetwork("SetNetwork"),
	SetNetworkError("SetNetworkError"),
	SetGTelephone("SetGTelephone"),
	SetGTelephoneError("SetGTelephoneError"),
	SetATemp("SetATemp"),
	SetATempError("SetATempError"),
	SetTilt("SetTilt"),
	SetTiltError("SetTiltError"),
	Reboot("Reboot"),
	
	GetSlaves("GetSlaves"),
	AddSlaveOK("AddSlaveOK"),
	AddSlaveError("AddSlaveError"),
	AddSlaveExist("AddSlaveExist"),
	DelAllSlaves("DelAllSlaves"),
	
	AT01("AT01"),OtherChoice("OtherChoice"),
	SetGIP("SetGIP"),
	
	SetApnOperatorNBIOT("SetApnOperatorNBIOT"),
	SetApnOperatorGPRS("SetApnOperatorGPRS"),
	SetApnOperatorNBIOTErr("SetApnOperatorNBIOTErr"),
	SetApnOperatorGPRSErr("SetApnOperatorGPRSErr"),
	
	SetWakeupOk("SetWakeupOk"),
	SetWakeupError("SetWakeupError"),
	
	SetMIntervalOk("SetMIntervalOk"),
	
	TMOk("TMOk"),
	
	OperatorMessage("OperatorMessage"),
	
	AccSensitivityOK("AccSensitivityOK"),
	AccSensitivityError("AccSensitivityError"),
	
	PdpContextOK("PdpContextOK"),
	PdpResetOK("PdpResetOK"),
	PdpContextError("PdpContextError"),
	
	FactoryResetOK("FactoryResetOK"),
	FactoryResetError("FactoryResetError"),
	
	FactoryDefaultOK("FactoryDefaultOK"),
	FactoryDefaultError("FactoryDefaultError"),
	
	LoRaChannelsFreqOK("LoRaChannelsFreqOK"),
	LoRaChannelsFreqError("LoRaChannelsFreqError"),
	
	MovementDurationOK("MovementDurationOK"),
	MovementDurationError("MovementDurationError"),
	
	OttaOK("OttaOK"),
	OttaError("OttaError"),
	
	ABPOK("ABPOK"),
	ABPError("ABPError"),
	
	SetLoraModeOK("SetLoraModeOK"),
	SetLoraModeError("SetLoraModeError"),
	
	SetLoraSubbandOK("SetLoraSubbandOK"),
	SetLoraSubbandError("SetLoraSubbandError"),
	
	EnableTiltAxisOK("EnableTiltAxisOK"),
	EnableTiltAxisError("EnableTiltAxisError"),
	
	/**
	 * These two break the pattern: their values "CalibrateUS OK" and "CalibrateUS Error" contain a
	 * space and a capital S, so code matching on getValue must use these exact strings rather than
	 * the constant names.
	 */
	CalibrateUsOk("CalibrateUS OK"),
	CalibrateUsError("CalibrateUS Error");
	
	private final String value;

	private ChatResponse(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
