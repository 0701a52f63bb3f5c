/*
 * Plain stand-in for the Mads third-party ad SDK, which can't be had here. Only the members the
 * application calls exist. Nothing is fetched and no network is used.
 */
package com.mads.sdk;

/**
 * An image ad. The stand-in never hands one out (AdResponse.getImageAd returns null), so these
 * members only let the calling code compile.
 */
public class ImageAd {

	/**
	 * @return the address of the ad image; none.
	 */
	public String getUrl() {
		return null;
	}

	/**
	 * @return what a click on the ad does; none.
	 */
	public ClickBehaviour getClickBehaviour() {
		return null;
	}

	/**
	 * What a click on an ad does: open an address.
	 */
	public static class ClickBehaviour {

		/**
		 * @return the address opened by a click; none.
		 */
		public String getUrl() {
			return null;
		}
	}
}
