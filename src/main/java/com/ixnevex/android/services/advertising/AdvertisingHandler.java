/*
 * Runs advertising service actions on the thread of the given Looper, chosen by message code. Code
 * -1 disconnects. Codes -2 and -3 mark the service closed and close its session. Any other code
 * carrying an Advertising clears that ad's images and asks the interface to reload its zone.
 */
package com.ixnevex.android.services.advertising;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixnevex.android.framework.utilities.cache.Cache;

import ixnevex.android.microsoft.wlm.R;

/**
 * The Class AdvertisingHandler.
 */
public final class AdvertisingHandler extends Handler {

    /** The service. */
    private final transient AdvertisingService mService;

    /**
     * Default constructor.
     * @param loop Looper
     * @param service AdvertisingService
     */
    public AdvertisingHandler(final Looper loop, final AdvertisingService service) {
        super(loop);
        this.mService = service;
    }

    /*
     * (non-Javadoc)
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public final void handleMessage(final Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case -1 :
                this.mService.disconnect(false);
                break;
            case -2 :
            case -3 :
                // The open flag is cleared before the close call, so the service already reads as
                // closed while the session closes.
                this.mService.openService = false;
                this.mService.serviceCloseSession(true);
                break;
            default:
                if (message.obj instanceof Advertising) {
                    // Messages with other codes and a payload that is not an Advertising are
                    // ignored.
                    this.reloadAdvertising((Advertising)message.obj);
                }
        }
    }

    /**
     * Reload advertising.
     * @param advertising Advertising to reload
     */
    private void reloadAdvertising(final Advertising advertising) {
        // Clearing the path and size makes each image look undownloaded, the same state
        // deserialize gives an expired ad.
        for (final AdvertisingImage adImg: advertising.getImages()) {
            Cache.CACHE_BITMAP.remove(adImg.getAdImgPath());
            adImg.setImageSize(0);
            adImg.setAdImgPath(null);
        }
        // Answer to gui
        this.mService.answer(R.id.ISC_ANSWER_RELOAD_ADVERTISING, 
                             advertising.getZoneId());
    }

}
