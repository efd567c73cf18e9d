/*
 * Maps numeric server result codes to named constants, with WRONG for anything unrecognized.
 */
package com.miletor.configurator.enums;

public enum ApiResultCode {
	WRONG(-1),
	RESULT_OK(200),
	SESSION_TOKEN_NOT_FOUND(101),
	MISSING_CREDENTIALS(102),
	INVALID_LOGIN_OR_PASSWORD(103),
	USER_EXISTS(104),
	INVALID_VERSION(105),
	TOKEN_NOT_FOUND(106),
	TOKEN_EXPIRED(107),
	
	INTERNAL_ERROR(199),
	
	QUESTIONNAIRE_EXPIRED(201),
	CHYBA2(202),
	CHYBA3(203);
	
	
	private final int errorCode;
	
	private ApiResultCode(int errorCode) {
		this.errorCode = errorCode;
	}
	
	/**
	 * Searches every constant in order; e.g. 104 gives USER_EXISTS, while 500 matches nothing and
	 * gives WRONG.
	 */
	public static ApiResultCode valueOf(int code) {
		for(ApiResultCode resCode: ApiResultCode.values()) {
			if(resCode.getErrorCode() == code)
				return resCode;
		}
		return WRONG;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
