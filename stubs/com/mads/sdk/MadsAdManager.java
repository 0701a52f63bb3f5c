/*
 * Plain stand-in for the Mads third-party ad SDK, which can't be had here. Only the members the
 * application calls exist. Nothing is fetched and no network is used.
 */
package com.mads.sdk;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Answers every request like an ad server that has no ad: the response is never null, but it
 * holds no image ad.
 */
public class MadsAdManager {

	/**
	 * @return a response without an ad.
	 */
	public AdResponse requestAd(AdRequest request, Context context) {
		return new AdResponse();
	}

	/**
	 * @return the image at the address; always null, nothing is downloaded.
	 */
	public Bitmap requestImage(String url, int requestDuration) {
		return null;
	}
}
