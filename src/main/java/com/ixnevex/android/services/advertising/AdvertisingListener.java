/*
 * Handles a click on an ad, from a view or from the first dialog button, by running the ad's
 * positive soft-key action. The action and its parameter come from getAdvertisingInfo, which
 * rebuilds them from the ad's soft keys on each call.
 */
package com.ixnevex.android.services.advertising;

import android.content.DialogInterface;
import android.view.View;

import com.ixnevex.android.framework.proxy.Proxy;

/**
 * The Class AdvertisingListener.
 */
public final class AdvertisingListener implements DialogInterface.OnClickListener,
		View.OnClickListener {

	/** The m ad. */
	private final transient Advertising mAd;

	/** The m service. */
	private final transient AdvertisingService mService;

	/**
	 * Instantiates a new advertising listener.
	 * 
	 * @param ad
	 *            the ad
	 * @param service
	 *            the service
	 */
	public AdvertisingListener(final Advertising ad,
			final AdvertisingService service) {
		this.mAd = ad;
		this.mService = service;
	}

	/*
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public final void onClick(final View view) {
		this.clickPositiveButton();
	}

	/*
	 * @see
	 * android.content.DialogInterface.OnClickListener#onClick(android.content
	 * .DialogInterface, int)
	 */
	@Override
	public final void onClick(final DialogInterface di, final int which) {
		// Only BUTTON1 triggers the action; other dialog buttons do nothing.
		if (DialogInterface.BUTTON1 == which) {
			this.clickPositiveButton();
		}
	}

	/**
	 * Click positive button.
	 */
	private void clickPositiveButton() {
		final String parameter = this.mAd.getAdvertisingInfo()
				.getActionParameter();
		// Without an action parameter nothing happens, and no feedback is counted.
		if (parameter != null) {
			switch (this.mAd.getAdvertisingInfo().getPositiveAction()) {
			// Action 1 only records an exit. Actions 2 and 3 record a browse or a call, save the
			// ad, and then pass the parameter to navigate or call, so the count is stored first.
			case 1:
				this.mAd.getFeedBack().incrementExitCount();
				this.mService.save(this.mAd);

				break;
			case 2:
				this.mAd.getFeedBack().incrementBrowseCount();
				this.mService.save(this.mAd);
				Proxy.PROXY.serviceManager.navigate(parameter);

				break;
			case 3:
				this.mAd.getFeedBack().incrementCallCount();
				this.mService.save(this.mAd);
				Proxy.PROXY.serviceManager.call(parameter);

				break;
			default:
			}
		}
	}
}
