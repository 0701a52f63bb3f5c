package com.ixnevex.android.services.advertising;

import com.ixnevex.android.framework.utilities.AdvertisingInfo;
import com.ixnevex.android.framework.utilities.cache.Cache;
import com.ixnevex.android.framework.utilities.io.UtilIO;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The Class Advertising.
 */
public final class Advertising implements AdvertisingStorage {

	/** The Constant ADVERTISING_FOLDER. */
	public static final transient String ADVERTISING_FOLDER = "Advertising";

	/** The zone id. */
	private transient int zoneId = 0;

	/** The service gw id. */
	private transient String serviceGWId = null;

	/** The ad id. */
	private transient String adId = null;

	/** The download time. */
	private transient long downloadTime = 0;

	/** The expire time. */
	private transient long expireTime = 0;

	/** The content. */
	private transient String content = null;

	/** The images. */
	private final transient List<AdvertisingImage> images = new ArrayList<AdvertisingImage>(
			2);

	/** The title. */
	private transient String title = null;

	/** The lsk. */
	private transient SKAdvertising lsk = new SKAdvertising();

	/** The rsk. */
	private transient SKAdvertising rsk = new SKAdvertising();

	/** The already send. */
	private transient boolean alreadySend = false;

	/** The ad info. */
	private final transient AdvertisingInfo adInfo = new AdvertisingInfo();

	/**
	 * Mirrors adId, zoneId, serviceGWId and downloadTime through the setters. deserialize assigns
	 * these fields directly, so the feedback there relies on its own stored copy.
	 */
	private final transient AdvertisingFeedBack feedBack;

	/**
	 * Instantiates a new advertising.
	 * 
	 * @param adId
	 *            the ad id
	 */
	public Advertising(final String adId) {
		this.adId = adId;
		this.feedBack = new AdvertisingFeedBack(adId);
	}

	/**
	 * Gets the zone id.
	 * 
	 * @return the zone id
	 */
	public final int getZoneId() {
		return this.zoneId;
	}

	/**
	 * Sets the zone id.
	 * 
	 * @param zoneId
	 *            the new zone id
	 */
	public final void setZoneId(final int zoneId) {
		// Assigns the field and copies the same value into the feedback in one expression.
		this.feedBack.setZoneId(this.zoneId = zoneId);
	}

	/**
	 * Gets the service gw id.
	 * 
	 * @return the service gw id
	 */
	public final String getServiceGWId() {
		return this.serviceGWId;
	}

	/**
	 * Sets the service gw id.
	 * 
	 * @param serviceGWId
	 *            the new service gw id
	 */
	public final void setServiceGWId(final String serviceGWId) {
		this.feedBack.setServiceGWId(this.serviceGWId = serviceGWId);
	}

	/**
	 * Gets the download time.
	 * 
	 * @return the download time
	 */
	public final long getDownloadTime() {
		return this.downloadTime;
	}

	/**
	 * Sets the download time.
	 * 
	 * @param downloadTime
	 *            the new download time
	 */
	public final void setDownloadTime(final long downloadTime) {
		// The download time also becomes the feedback date.
		this.feedBack.setDate(this.downloadTime = downloadTime);
	}

	/**
	 * Gets the expire time.
	 * 
	 * @return the expire time
	 */
	public final long getExpireTime() {
		return this.expireTime;
	}

	/**
	 * Sets the expire time.
	 * 
	 * @param expireTime
	 *            the new expire time
	 */
	public final void setExpireTime(final long expireTime) {
		this.expireTime = expireTime;
	}

	/**
	 * Gets the content.
	 * 
	 * @return the content
	 */
	public final String getContent() {
		return this.content;
	}

	/**
	 * Sets the content.
	 * 
	 * @param content
	 *            the new content
	 */
	public final void setContent(final String content) {
		this.content = content;
	}

	/**
	 * Gets the images.
	 * 
	 * @return the images
	 */
	public final List<AdvertisingImage> getImages() {
		// Returns the live list; the transfer handler clears and refills it in place.
		return this.images;
	}

	/**
	 * Adds the image.
	 * 
	 * @param image
	 *            the image
	 */
	public final void addImage(final AdvertisingImage image) {
		this.images.add(image);
	}

	/**
	 * Gets the title.
	 * 
	 * @return the title
	 */
	public final String getTitle() {
		return this.title;
	}

	/**
	 * Sets the title.
	 * 
	 * @param title
	 *            the new title
	 */
	public final void setTitle(final String title) {
		this.title = title;
	}

	/**
	 * Sets the lsk.
	 * 
	 * @param lsk
	 *            the new lsk
	 */
	public final void setLsk(final SKAdvertising lsk) {
		this.lsk = lsk;
	}

	/**
	 * Gets the lsk.
	 * 
	 * @return the lsk
	 */
	public final SKAdvertising getLsk() {
		return this.lsk;
	}

	/**
	 * Sets the rsk.
	 * 
	 * @param rsk
	 *            the new rsk
	 */
	public final void setRsk(final SKAdvertising rsk) {
		this.rsk = rsk;
	}

	/**
	 * Gets the rsk.
	 * 
	 * @return the rsk
	 */
	public final SKAdvertising getRsk() {
		return this.rsk;
	}

	/**
	 * Gets the ad id.
	 * 
	 * @return the ad id
	 */
	public final String getAdId() {
		return this.adId;
	}

	/**
	 * Sets the ad id.
	 * 
	 * @param adId
	 *            the new ad id
	 */
	public final void setAdId(final String adId) {
		this.feedBack.setAdId(this.adId = adId);
	}

	public final AdvertisingFeedBack getFeedBack() {
		return this.feedBack;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ixnevex.android.services.advertising.AdvertisingStorage#
	 * serialize(java.io.OutputStream)
	 */
	@Override
	public final void serialize(final OutputStream os) throws IOException {
		// This write order is the stored format and must match deserialize. content and
		// alreadySend are not stored, so after a reload they are null and false.
		try {
			UtilIO.writeStringInStream(os, this.adId);
			UtilIO.writeLongInStream(os, this.downloadTime);
			UtilIO.writeLongInStream(os, this.expireTime);
			UtilIO.writeIntegerInStream(os, this.images.size());
			for (final AdvertisingImage img : this.images) {
				img.serialize(os);
			}
			this.lsk.serialize(os);
			this.rsk.serialize(os);
			UtilIO.writeStringInStream(os, this.serviceGWId);
			UtilIO.writeStringInStream(os, this.title);
			UtilIO.writeIntegerInStream(os, this.zoneId);
			this.feedBack.serialize(os);
		} finally {
			// Flushes even when a write fails.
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
		this.adId = UtilIO.readStringFromStream(is);
		this.downloadTime = UtilIO.readLongFromStream(is);
		this.expireTime = UtilIO.readLongFromStream(is);

		// Manage images
		this.images.clear();

		// Read once, so every image is judged against the same instant.
		final long current = System.currentTimeMillis();
		int len = UtilIO.readIntegerFromStream(is);
		AdvertisingImage img;
		while (--len >= 0) {
			img = new AdvertisingImage();
			img.deserialize(is);
			// Expired ads drop their cached image
			if ((0 != this.expireTime) && (current > this.expireTime)) {
				Cache.CACHE_BITMAP.remove(img.getAdImgPath());
				img.setImageSize(0);
				img.setAdImgPath(null);
			}
			this.images.add(img);
		}

		this.lsk.deserialize(is);
		this.rsk.deserialize(is);
		this.serviceGWId = UtilIO.readStringFromStream(is);
		this.title = UtilIO.readStringFromStream(is);
		// Set directly, not via setZoneId, so the feedback is not overwritten here; it is read
		// next from its own record.
		this.zoneId = UtilIO.readIntegerFromStream(is);
		this.feedBack.deserialize(is);
	}

	/**
	 * Sets the already send.
	 * 
	 * @param alreadySend
	 *            the new already send
	 */
	public final void setAlreadySend(final boolean alreadySend) {
		this.alreadySend = alreadySend;
	}

	/**
	 * Checks if is already send.
	 * 
	 * @return true, if is already send
	 */
	public final boolean isAlreadySend() {
		return this.alreadySend;
	}

	/**
	 * Gets the advertising info.
	 * 
	 * @return the advertising info
	 */
	public final AdvertisingInfo getAdvertisingInfo() {
		// The same AdvertisingInfo is reused. Fields not set on this call keep values from earlier
		// calls.
		this.adInfo.setTitle(this.title);

		// With no images, the image path keeps its previous value.
		if (!this.images.isEmpty()) {
			for (final AdvertisingImage img : this.images) {
				// Only the first image is used
				adInfo.setImagePath(img.getAdImgPath());
				break;
			}
		}

		// Actions 0 and 1 fill the negative button; actions 2 and 3 fill the positive button and
		// its parameter; other actions are ignored. rsk is applied after lsk, so rsk wins when
		// both map to the same side.
		switch (this.lsk.getAction()) {
		case 0:
		case 1:
			this.adInfo.setNegativeText(this.lsk.getLabel());
			this.adInfo.setNegativeAction(this.lsk.getAction());
			break;
		case 2:
		case 3:
			this.adInfo.setPositiveText(this.lsk.getLabel());
			this.adInfo.setPositiveAction(this.lsk.getAction());
			this.adInfo.setActionParameter(this.lsk.getParam());
			break;
		default:
		}

		switch (this.rsk.getAction()) {
		case 0:
		case 1:
			this.adInfo.setNegativeText(this.rsk.getLabel());
			this.adInfo.setNegativeAction(this.rsk.getAction());
			break;
		case 2:
		case 3:
			this.adInfo.setPositiveText(this.rsk.getLabel());
			this.adInfo.setPositiveAction(this.rsk.getAction());
			this.adInfo.setActionParameter(this.rsk.getParam());
			break;
		default:
		}

		this.adInfo.setZoneID(this.zoneId);

		return this.adInfo;
	}
}
