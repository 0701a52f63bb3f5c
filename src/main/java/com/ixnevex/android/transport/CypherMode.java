/*
 * Login and password encoding modes numbered 0 to 4, each defined as the previous constant plus
 * one, so inserting an entry renumbers every later mode.
 */
package com.ixnevex.android.transport;

public interface CypherMode {
	public final static int RAW_LOGIN_RAW_PASSWORD = 0;
	
	public final static int RAW_LOGIN_MD5_PASSWORD = RAW_LOGIN_RAW_PASSWORD + 1;
	
	public final static int RAW_LOGIN_3DES_2KEY_CBC_PASSWORD = RAW_LOGIN_MD5_PASSWORD + 1;
	
	public final static int RAW_LOGIN_TOKEN = RAW_LOGIN_3DES_2KEY_CBC_PASSWORD + 1;
	
	public final static int T_DES_EDE_CBC_PKCS5 = RAW_LOGIN_TOKEN + 1;
}
