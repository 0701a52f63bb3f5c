/*
 * Names the error codes, mostly contiguous from -1 to 18 with a separate group at 256 to 258.
 * `obtainCoreErrorCodes` falls back to `UNKOWN` for any unlisted code, such as 19, unlike
 * `ConnectionStatus`, which returns null.
 */
package com.ixnevex.android.transport;

public enum CoreErrorCodes {
	UNKOWN(-1),
	OK(0),
	ParsingFault(1),
	MissingParam(2),
	WrongParam(3),
	ServiceDown(4),
	BadSequence(5),
	InvalidSession(6),
	UnAuthUser(7),
	internalError(8),
	SerializationError(9),
	communityError(10),
	SubscribeInProgress(11),
	WarningRoaming(12),
	FATAL_INTERNAL_ERROR(13),
	INVALID_SESSION_PLUG_IN(14),
	FILE_UPLOAD_ERROR(15),
	FILE_TRANSFER_GENERIC_ERROR(16),
	INVALID_BEARED_SWITCH(17),
	INVALID_WIFI_AUTH(18),
	BadUTF(256),
	BadLogin(257),
	SubServiceDown(258);
	
	public static CoreErrorCodes obtainCoreErrorCodes(int errorCode){
		CoreErrorCodes cec = UNKOWN;
		
		for (CoreErrorCodes ec : values()) {
			if (ec.code == errorCode) {
				cec = ec;
				break;
			}
		}

		return cec;
	}
	
	private int code;
	
	CoreErrorCodes(int code){
		this.code = code;
	}
}
