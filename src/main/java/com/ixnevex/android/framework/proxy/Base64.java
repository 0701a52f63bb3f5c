package com.ixnevex.android.framework.proxy;

/**
 * Standard Base64 (RFC 4648 alphabet, with padding), delegating to android.util.Base64.
 */
public final class Base64 {

	/**
	 * Encodes bytes to Base64, on a single line.
	 * 
	 * @param data
	 *            The bytes to encode.
	 * @return The Base64 text.
	 */
	public static final String encode(final byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	/**
	 * Decodes Base64 text. Line breaks and other white space in the text are skipped.
	 * 
	 * @param text
	 *            The Base64 text.
	 * @return The decoded bytes.
	 * @throws IllegalArgumentException
	 *             If the text is not valid Base64.
	 */
	public static final byte[] decode(final String text) {
		return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
	}
}
