package com.ixnevex.android.transport;

/**
 * Maps numeric connection results 0 to 7 to named statuses.
 */
public enum ConnectionStatus {
	Successful(0),
	UnknownService(1),
	ServiceUnavailable(2),
	ServiceNotSubscribed(3),
	AuthentificationError(4),
	OtherError(5),
	ConfigurationNotAvailable(6),
	AccountAlreadyExist(7);
	
	/**
	 * This is a linear search over the values. An unmatched code, such as 8, returns null.
	 */
	public static ConnectionStatus obtainConnectionStatus(int cStatus) {
		ConnectionStatus connectionSatus = null;
		
		for (ConnectionStatus status : values()) {
			if (status.status == cStatus) {
				connectionSatus = status;
				break;
			}
		}
		
		return connectionSatus;
	}

	private int status;

	private ConnectionStatus(int status) {
		this.status = status;
	}
}
