package com.ixnevex.android.framework.proxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * Custom Miyository cipher. This class encodes (encrypt) and decodes (decrypt)
 * plain clear text into a custom cipher text. Cipher text is also called
 * "ciphered data" or simply "cipher" text. 
 * 
 *
 */
public final class MiyoCipher {

	/** A default random instance */
	private static final Random RANDOM = new Random();

	/**
	 * Encrypt the given clear text into a cipher text. This operation
	 * increments the input document.
	 * 
	 * @param clear
	 *            A clear text document
	 * @return A cipher text document.
	 */
	public static final byte[] encode(final byte[] clear) {
		if (clear == null) {
			throw new IllegalArgumentException("Clear text must not be null.");
		}
		if (clear.length > 127) {
			int offset = 0;
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			while (offset < clear.length) {
				final int blockSize = Math.min(127, clear.length - offset);
				final byte[] blockData = new byte[blockSize];
				System.arraycopy(clear, offset, blockData, 0, blockSize);
				final byte[] encodedData = encodeBlock(blockData);
				try {
					baos.write(encodedData);
					offset += blockSize;
				} catch (final IOException e) {
					throw new RuntimeException(e);
				}
			}
			return baos.toByteArray();
		}
		return encodeBlock(clear);
	}

	/**
	 * Encrypt a bloc of clear text into a bloc of cipher text.
	 * 
	 * @param clear
	 *            A clear text bloc. This must not be null and size must be <=
	 *            127.
	 * @return A ciphered bloc.
	 */
	private static final byte[] encodeBlock(final byte[] clear) {
		assert clear != null;
		assert clear.length <= 127;
		final int keySize = clear.length; // must be <= 127
		// Generates random byte keys
		final byte[] keys = new byte[keySize];
		MiyoCipher.RANDOM.nextBytes(keys);
		final byte[] xoredData = new byte[keySize];
		for (int i = 0; i < keySize; i++) {
			xoredData[i] = (byte) (keys[i] ^ clear[i]);
		}
		final int cipherSize = 1 + keySize * 2;
		final int keySplitIdx = Math.round(keySize / 2f);
		final byte[] cipher = new byte[cipherSize];
		cipher[0] = (byte) (keySize * 2);
		// Copies the 1st half of keys
		System.arraycopy(keys, 0, cipher, 1, keySplitIdx);
		// Copies the xored data
		System.arraycopy(xoredData, 0, cipher, 1 + keySplitIdx, keySize);
		// Copies the 2nd half of keys
		System.arraycopy(keys, keySplitIdx, cipher, 1 + keySplitIdx + keySize, keySize - keySplitIdx);
		return cipher;
	}

	/**
	 * Decrypt the given ciphered document into a clear text document.
	 * 
	 * @param cipher
	 *            A ciphered document
	 * @return The corresponding clear text document
	 */
	public static final byte[] decode(final byte[] cipher) {
		if (cipher.length > 255) {
			int offset = 0;
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			while (offset < cipher.length) {
				final int blocLength = (cipher[offset] & 0xFF) + 1;
				final byte[] blocData = new byte[blocLength];
				System.arraycopy(cipher, offset, blocData, 0, blocLength);
				final byte[] decodedData = decodeBlock(blocData);
				try {
					baos.write(decodedData);
					offset += blocLength;
				} catch (final IOException e) {
					throw new RuntimeException(e);
				}
			}
			return baos.toByteArray();
		}
		return decodeBlock(cipher);
	}

	/**
	 * Decrypt a bloc of cipher text into a bloc of clear text.
	 * 
	 * @param cipher
	 *            A cipher text bloc
	 * @return A clear text bloc.
	 */
	private static final byte[] decodeBlock(final byte[] cipher) {
		// Get the key size from the header byte
		final int keySize = (cipher[0] & 0xff) / 2;
		final int keySplitIdx = Math.round(keySize / 2f);
		final byte[] keys = new byte[keySize];
		// Copies the 1st half of keys
		System.arraycopy(cipher, 1, keys, 0, keySplitIdx);
		// Copies the 2nd half of keys
		System.arraycopy(cipher, 1 + keySplitIdx + keySize, keys, keySplitIdx, keySize - keySplitIdx);
		final byte[] xoredData = new byte[keySize];
		System.arraycopy(cipher, 1 + keySplitIdx, xoredData, 0, keySize);
		final byte[] decodedData = new byte[keySize];
		for (int i = 0; i < keySize; i++) {
			decodedData[i] = (byte) (keys[i] ^ xoredData[i]);
		}
		return decodedData;
	}
}
