package com.ixnevex.android.framework.proxy;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HOTP, the HMAC-based one-time password of RFC 4226: HMAC-SHA1 of the moving factor, dynamic
 * truncation to a 31-bit number, then its last codeDigits decimal digits, optionally followed by
 * a Luhn-style check digit.
 */
public final class OneTimePasswordAlgorithm {

	/** The digit sum of twice each digit 0..9, used for the doubled positions of the checksum. */
	private static final int[] DOUBLED_DIGIT_SUM = { 0, 2, 4, 6, 8, 1, 3, 5, 7, 9 };

	/**
	 * Computes the check digit of the codeDigits lowest decimal digits of num. Starting from the
	 * rightmost digit, every other digit is doubled (digit sum taken) and all are added; the check
	 * digit brings that total up to a multiple of ten. For example 755224 gives 3.
	 * 
	 * @param num
	 *            The number to protect.
	 * @param codeDigits
	 *            How many of its digits are covered.
	 * @return The check digit, 0 to 9.
	 */
	private static int calcChecksum(long num, final int codeDigits) {
		boolean doubled = true;
		int total = 0;
		for (int i = 0; i < codeDigits; i++) {
			int digit = (int) (num % 10);
			num /= 10;
			if (doubled) {
				digit = DOUBLED_DIGIT_SUM[digit];
			}
			total += digit;
			doubled = !doubled;
		}
		final int remainder = total % 10;
		return (remainder == 0) ? 0 : 10 - remainder;
	}

	/**
	 * Generates a one-time password.
	 * 
	 * @param secret
	 *            The shared secret, the HMAC-SHA1 key.
	 * @param movingFactor
	 *            The counter (or time value) hashed as 8 big-endian bytes.
	 * @param codeDigits
	 *            The number of digits of the password, without the check digit, 1 to 9.
	 * @param addChecksum
	 *            true to append a check digit, which makes the password one digit longer.
	 * @param truncationOffset
	 *            The offset in the 20-byte hash of the four bytes kept, used when it is in 0..15.
	 *            Any other value, -1 for example, selects dynamic truncation: the offset is then
	 *            the low four bits of the last hash byte.
	 * @return The password, left-padded with '0' to its full length.
	 * @throws NoSuchAlgorithmException
	 *             If HMAC-SHA1 is not available.
	 * @throws InvalidKeyException
	 *             If the secret cannot be used as a key.
	 */
	public static final String generateOTP(final byte[] secret, final long movingFactor, final int codeDigits,
			final boolean addChecksum, final int truncationOffset) throws NoSuchAlgorithmException,
			InvalidKeyException {
		if (codeDigits < 1 || codeDigits > 9) {
			throw new IllegalArgumentException("codeDigits must be between 1 and 9: " + codeDigits);
		}
		// The moving factor as 8 bytes, most significant first.
		final byte[] text = new byte[8];
		long value = movingFactor;
		for (int i = text.length - 1; i >= 0; i--) {
			text[i] = (byte) (value & 0xff);
			value >>>= 8;
		}

		final Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(secret, "HmacSHA1"));
		final byte[] hash = mac.doFinal(text);

		int offset = hash[hash.length - 1] & 0x0f;
		if (truncationOffset >= 0 && truncationOffset < hash.length - 4) {
			offset = truncationOffset;
		}
		// Four bytes from the offset, big-endian, with the sign bit dropped.
		final int binary = ((hash[offset] & 0x7f) << 24)
				| ((hash[offset + 1] & 0xff) << 16)
				| ((hash[offset + 2] & 0xff) << 8)
				| (hash[offset + 3] & 0xff);

		int modulus = 1;
		for (int i = 0; i < codeDigits; i++) {
			modulus *= 10;
		}
		long otp = binary % modulus;
		int digits = codeDigits;
		if (addChecksum) {
			otp = (otp * 10) + calcChecksum(otp, codeDigits);
			digits++;
		}

		final StringBuilder result = new StringBuilder(Long.toString(otp));
		while (result.length() < digits) {
			result.insert(0, '0');
		}
		return result.toString();
	}
}
