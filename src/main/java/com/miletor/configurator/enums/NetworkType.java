package com.miletor.configurator.enums;

/**
 * Radio network of a sensor; the order matches the network codes 0..6 the device uses.
 */
public enum NetworkType {
	
	/**
	 * ordinal() is the device's network code, from None = 0 to CATM1 = 6, so new values may only
	 * be added at the end.
	 */
	None,
	Lora,
	SigFox,
	GSM,
	NBIOT,
	GPRS,
	CATM1
}
