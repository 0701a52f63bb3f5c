package com.ixnevex.android.services.advertising;

import com.ixnevex.android.framework.utilities.io.UtilIO;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Per-ad counters reported in the ad request. Identity fields are kept in step by the Advertising
 * setters.
 */
public final class AdvertisingFeedBack implements AdvertisingStorage {

	private transient String adId = null;
	/** The zone id. */
	private transient int zoneId = 0;

	/** The service gw id. */
	private transient String serviceGWId = null;
	
	/** The download time. */
	private transient long date = 0;
	
	/**
	 * Written in the request's "Number of celebrate" slot. exit, browse and call fill ignore,
	 * visit and vcal-invite in that order.
	 */
	private transient int printCount = 0;
	
	private transient int exitCount = 0;
	
	private transient int browseCount = 0;
	
	private transient int callCount = 0;

	/**
	 * Instantiates a new advertising feedback.
	 *
	 * @param adId the ad id
	 */
	public AdvertisingFeedBack(final String adId) {
		this.adId = adId;
	}

	/**
	 * @param adId the adId to set
	 */
	public final void setAdId(final String adId) {
		this.adId = adId;
	}

	/**
	 * @return the adId
	 */
	public final String getAdId() {
		return adId;
	}

	/**
	 * @return the zoneId
	 */
	public final int getZoneId() {
		return zoneId;
	}

	/**
	 * @param zoneId the zoneId to set
	 */
	public final void setZoneId(final int zoneId) {
		this.zoneId = zoneId;
	}

	/**
	 * @return the serviceGWId
	 */
	public final String getServiceGWId() {
		return serviceGWId;
	}

	/**
	 * @param serviceGWId the serviceGWId to set
	 */
	public final void setServiceGWId(final String serviceGWId) {
		this.serviceGWId = serviceGWId;
	}

	/**
	 * @return the date
	 */
	public final long getDate() {
		return date;
	}

	/**
	 * @param date the date to set
	 */
	public final void setDate(final long date) {
		this.date = date;
	}

	/**
	 * @return the image displays
	 */
	public final int getPrintCount() {
		return printCount;
	}

	/**
	 * @param number to set
	 */
	public final void setPrintCount(final int number) {
		this.printCount = number;
	}

	/**
	 * increase displays
	 */
	public final void incrementPrintCount() {
		this.printCount++;
	}

	/**
	 * @return the exitCount
	 */
	public final int getExitCount() {
		return exitCount;
	}

	/**
	 * @param number to set
	 */
	public final void setExitCount(final int number) {
		this.exitCount = number;
	}

	/**
	 * increase number
	 */
	public final void incrementExitCount() {
		this.exitCount++;
	}

	/**
	 * @return the browse count
	 */
	public final int getBrowseCount() {
		return browseCount;
	}

	/**
	 * @param number to set
	 */
	public final void setBrowseCount(final int number) {
		this.browseCount = number;
	}

	/**
	 * increase number
	 */
	public final void incrementBrowseCount() {
		this.browseCount++;
	}

	/**
	 * @return the call Count
	 */
	public final int getCallCount() {
		return callCount;
	}

	/**
	 * @param number to set
	 */
	public final void setCallCount(final int number) {
		this.callCount = number;
	}

	/**
	 * increase number
	 */
	public final void incrementCallCount() {
		this.callCount++;
	}
	
	/**
	 * Clears only the four counters; id, zone, gateway and date stay. AdRequestCommand calls it
	 * after writing them.
	 */
	public final void resetFeedBackCount() {
		this.printCount = 0;
		this.exitCount = 0;
		this.browseCount = 0;
		this.callCount = 0;
	}

	/* (non-Javadoc)
	 * @see com.ixnevex.android.services.advertising.AdvertisingStorage#serialize(java.io.OutputStream)
	 */
	@Override
	public final void serialize(final OutputStream os) throws IOException {
		// Fields are written in alphabetical order by name. deserialize reads the same order, and
		// changing it breaks previously stored records.
		try {
			UtilIO.writeStringInStream(os, this.adId);
			UtilIO.writeIntegerInStream(os, this.browseCount);
			UtilIO.writeIntegerInStream(os, this.callCount);
			UtilIO.writeLongInStream(os, this.date);
			UtilIO.writeIntegerInStream(os, this.exitCount);
			UtilIO.writeIntegerInStream(os, this.printCount);
			UtilIO.writeStringInStream(os, this.serviceGWId);
			UtilIO.writeIntegerInStream(os, this.zoneId);
	    } finally {
	    	os.flush();
	    }
	}

	/* (non-Javadoc)
	 * @see com.ixnevex.android.services.advertising.AdvertisingStorage#deserialize(java.io.InputStream)
	 */
	@Override
	public final void deserialize(final InputStream is) throws IOException {
		// Must match the serialize order exactly.
		this.adId = UtilIO.readStringFromStream(is);
        this.browseCount = UtilIO.readIntegerFromStream(is);
        this.callCount = UtilIO.readIntegerFromStream(is);
        this.date = UtilIO.readLongFromStream(is);
        this.exitCount = UtilIO.readIntegerFromStream(is);
        this.printCount = UtilIO.readIntegerFromStream(is);
        this.serviceGWId = UtilIO.readStringFromStream(is);
        this.zoneId = UtilIO.readIntegerFromStream(is);
	}

}
