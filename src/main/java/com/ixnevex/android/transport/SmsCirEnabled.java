package com.ixnevex.android.transport;

/**
 * This enum define the possible value of the SmsCirEnabled configuration parameter
 */
@Deprecated
public enum SmsCirEnabled {
	
	/** The configuration disabled the use of sms cir */
	DISABLED(0),
	/** The configuration enabled the use of sms cir */
	ENABLED(1),
	/** 
	 * The configuration enabled the use of sms cir.
	 * All the sms are filtered on the specified port before they
	 * are handle.
	 */
	ENABLED_AND_PORT(2);
	
	/**
	 * Obtain the SmsCirEnabled value from its code written as a string.
	 * The string is parsed with Integer.parseInt.
	 * @param smsCirEnabled the String value
	 * @return the SmsCirEnabled value or SmsCirEnabled.DISABLED
	 */
	public static SmsCirEnabled obtainSmsCirEnabled(String smsCirEnabled) {
		return obtainSmsCirEnabled(Integer.parseInt(smsCirEnabled));
	}
	
	/**
	 * Obtain the SmsCirEnabled value matching the given code.
	 * If the given code doesn't correspond to any possible value, the DISABLED type is return.
	 * @param smsCirEnabled the code
	 * @return the SmsCirEnabled value or SmsCirEnabled.DISABLED
	 */
	public static SmsCirEnabled obtainSmsCirEnabled(int smsCirEnabled) {
		SmsCirEnabled result = DISABLED;
		for(SmsCirEnabled value : SmsCirEnabled.values()) {
			if(value.smsCirEnabled == smsCirEnabled) {
				result = value;
				break;
			}
		}
		return result;
	}
	
	/** The code in the configuration */
	private int smsCirEnabled;
	
	private SmsCirEnabled(int smsCirEnabled) {
		this.smsCirEnabled = smsCirEnabled;
	}

	/**
	 * @return the configuration code
	 */
	public int getSmsCirEnabled() {
		return smsCirEnabled;
	}
}
