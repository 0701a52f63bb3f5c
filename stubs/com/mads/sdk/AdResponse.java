/*
 * Plain stand-in for the Mads third-party ad SDK, which can't be had here. Only the members the
 * application calls exist. Nothing is fetched and no network is used.
 */
package com.mads.sdk;

/**
 * The answer to an ad request. The stand-in answers like a server with no ad to give.
 */
public class AdResponse {

	/**
	 * @return the image ad of this response; always null, there is no ad.
	 */
	public ImageAd getImageAd() {
		return null;
	}
}
