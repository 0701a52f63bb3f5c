package com.ixnevex.android.services.advertising;

import com.ixnevex.android.framework.utilities.io.UtilIO;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The Class AdvertisingImage.
 */
public final class AdvertisingImage implements AdvertisingStorage {

	/** The size. */
	private transient AdvertisingSize size = null;

	/** The ad img path. */
	private transient String adImgPath = null;

	/** The transfer id. */
	private transient int transferId = 0;

	/** The image size. */
	private transient long imageSize = 0;

	/**
	 * Gets the transfer id.
	 * 
	 * @return the transfer id
	 */
	public final int getTransferId() {
		return this.transferId;
	}

	/**
	 * Sets the transfer id.
	 * @param transferId the new transfer id
	 */
	public final void setTransferId(final int transferId) {
		this.transferId = transferId;
	}

	/**
	 * Gets the image size.
	 *
	 * @return the image size
	 */
	public final long getImageSize() {
		return this.imageSize;
	}

	/**
	 * Sets the image size.
	 *
	 * @param imageSize the new image size
	 */
	public final void setImageSize(final long imageSize) {
		this.imageSize = imageSize;
	}


	/**
	 * Gets the size.
	 * 
	 * @return the size
	 */
	public final AdvertisingSize getSize() {
		return this.size;
	}


	/**
	 * Sets the size.
	 * 
	 * @param width
	 *            the width
	 * @param height
	 *            the height
	 */
	public final void setSize(final int width, final int height) {
		// Replaces the size object rather than changing the existing one.
		this.size = new AdvertisingSize(width, height);
	}

	/**
	 * Sets the ad image path.
	 * 
	 * @param adImgPath
	 *            the new ad image path
	 */
	public final void setAdImgPath(final String adImgPath) {
		this.adImgPath = adImgPath;
	}

	/**
	 * Gets the ad image path.
	 * 
	 * @return the ad image path
	 */
	public final String getAdImgPath() {
		return this.adImgPath;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ixnevex.android.services.advertising.AdvertisingStorage#
	 * serialize(java.io.OutputStream)
	 */
	@Override
	public final void serialize(final OutputStream os) throws IOException {
		try {
			UtilIO.writeStringInStream(os, this.adImgPath);
			UtilIO.writeLongInStream(os, this.imageSize);
			// A missing size is written as 0x0, so the stream always holds a size. This also sets
			// the field.
			if (this.size == null) {
			    this.setSize(0, 0);
			}
			this.size.serialize(os);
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
		this.adImgPath = UtilIO.readStringFromStream(is);
		this.imageSize = UtilIO.readLongFromStream(is);
		// A null path forces the size to 0.
		if (this.adImgPath == null) {
		    this.imageSize = 0;
		} else {
	        // Drop the path if the stored file no longer matches
	        final File f = new File(this.adImgPath);
	        // File.length() returns 0 for a missing file. A stored size of 0 with no file
	        // therefore keeps the path, while a stored size of 2048 drops it.
	        if (f.length() != this.imageSize) {
	            this.imageSize = 0;
	            this.adImgPath = null;
	        }
		}
		// Reads into the existing size object, creating a 0x0 one first if none exists.
		if (this.size == null) {
		    this.size = new AdvertisingSize(0, 0);
		}
		this.size.deserialize(is);
	}

}
