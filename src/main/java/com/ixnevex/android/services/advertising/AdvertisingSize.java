package com.ixnevex.android.services.advertising;

import com.ixnevex.android.framework.utilities.io.UtilIO;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The size, in pixels, of an advertising image.
 */
public final class AdvertisingSize implements AdvertisingStorage {

	/** The width. */
	private transient int width = 0;

	/** The height. */
	private transient int height = 0;

	/**
	 * Instantiates a new advertising size.
	 *
	 * @param width the width
	 * @param height the height
	 */
	public AdvertisingSize(final int width, final int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Gets the width.
	 *
	 * @return the width
	 */
	public final int getWidth() {
		return this.width;
	}

	/**
	 * Gets the height.
	 *
	 * @return the height
	 */
	public final int getHeight() {
		return this.height;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ixnevex.android.services.advertising.AdvertisingStorage#
	 * serialize(java.io.OutputStream)
	 */
	@Override
	public final void serialize(final OutputStream os) throws IOException {
		// Fields are written in alphabetical order by name, like the other stored advertising
		// classes. deserialize reads the same order.
		try {
			UtilIO.writeIntegerInStream(os, this.height);
			UtilIO.writeIntegerInStream(os, this.width);
		} finally {
			os.flush();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ixnevex.android.services.advertising.AdvertisingStorage#
	 * deserialize(java.io.InputStream)
	 */
	@Override
	public final void deserialize(final InputStream is) throws IOException {
		// Must match the serialize order exactly.
		this.height = UtilIO.readIntegerFromStream(is);
		this.width = UtilIO.readIntegerFromStream(is);
	}

}
