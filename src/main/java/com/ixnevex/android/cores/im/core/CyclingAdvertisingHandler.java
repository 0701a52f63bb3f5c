/*
 * Rotates the activity's advertising between four ad identifiers on the thread of the looper it is
 * built with. An ADVERTISING_INIT message carries one display time in seconds per ad in its
 * Bundle; the handler shows the first ad with a positive time and either quits the looper when no
 * other ad has a time or posts a delayed ADVERTISING_SWITCH. Each switch message names the ad to
 * show in arg1, shows it if its time is positive, and posts the next ad in the fixed order
 * IXNEVEX_AD, MICROSOFT_AD, SMAATO_AD, MADS_AD, then back to IXNEVEX_AD. The durations are the
 * only state shared between messages and are filled only by the init message.
 */
package com.ixnevex.android.cores.im.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class CyclingAdvertisingHandler extends Handler {
    /* Look which one to initialize */
    static final int ADVERTISING_INIT = 0;

    /* Look which one is next */
    static final int ADVERTISING_SWITCH = 1;

    /* Used to suspend advertising */
    static final int ADVERTISING_SUSPEND = 2;

    /* Reference to the main containing Activity */
    private CoreIMActivity mActivity = null;

    /* The various time events, in seconds */
    private int Microsoft_duration, Smaato_duration, Ixnevex_duration, Mads_duration;

    /**
     * The looper decides which thread handleMessage, and so every switchAd call, runs on.
     */
    public CyclingAdvertisingHandler(Looper aLooper, CoreIMActivity anActivity) {
        super(aLooper);
        mActivity = anActivity;
    }

    /*
     * Ad identifiers: 0 = Ixnevex, 1 = Microsoft, 2 = Smaato, 3 = Mads.
     * arg1 of a switch message is the identifier of the ad to show next.
     */
    @Override
    public final void handleMessage(Message msg) {
        int delay = 0;
        super.handleMessage(msg);
        switch (msg.what) {
            case ADVERTISING_INIT:
                /* 1st saving the AdService[] */
                Bundle b = msg.getData();
                // Bundle.getInt returns 0 for a missing key, so an ad whose key is absent is
                // treated as disabled.
                Microsoft_duration = b.getInt(CoreIMActivity.MICROSOFT_AD_KEY);
                Smaato_duration = b.getInt(CoreIMActivity.SMAATO_AD_KEY);
                Ixnevex_duration = b.getInt(CoreIMActivity.IXNEVEX_AD_KEY);
                Mads_duration = b.getInt(CoreIMActivity.MADS_AD_KEY);

                /* Then showing the appropriate AdService */
                if (Microsoft_duration > 0) {
                    mActivity.switchAd(CoreIMActivity.MICROSOFT_AD);
                    // With no other ad enabled there is nothing to rotate to, so the looper is
                    // stopped and no switch message is posted.
                    if ((Smaato_duration == 0) && (Ixnevex_duration == 0) && (Mads_duration == 0)) {
                        /* If only one enabled stopping the thread loop */
                        this.getLooper().quit();
                    } else {
                        // Seconds become milliseconds: a time of 30 gives a delay of 30000.
                        delay = Microsoft_duration * 1000;

                        Message nextMessage = new Message();
                        nextMessage.what = ADVERTISING_SWITCH;
                        // Each init branch schedules the ad that follows it in the switch cycle,
                        // so rotation continues from the one just shown.
                        nextMessage.arg1 = CoreIMActivity.SMAATO_AD;

                        this.sendMessageDelayed(nextMessage, delay);
                    }
                } else if (Smaato_duration > 0) {
                    mActivity.switchAd(CoreIMActivity.SMAATO_AD);
                    if ((Microsoft_duration == 0) && (Ixnevex_duration == 0) && (Mads_duration == 0)) {
                        /* If only one enabled stopping the thread loop */
                        this.getLooper().quit();
                    } else {
                        delay = Smaato_duration * 1000;

                        Message nextMessage = new Message();
                        nextMessage.what = ADVERTISING_SWITCH;
                        nextMessage.arg1 = CoreIMActivity.MADS_AD;

                        this.sendMessageDelayed(nextMessage, delay);
                    }
                } else if (Mads_duration > 0) {
                    mActivity.switchAd(CoreIMActivity.MADS_AD);
                    if ((Microsoft_duration == 0) && (Ixnevex_duration == 0) && (Smaato_duration == 0)) {
                        /* If only one enabled stopping the thread loop */
                        this.getLooper().quit();
                    } else {
                        delay = Mads_duration * 1000;

                        Message nextMessage = new Message();
                        nextMessage.what = ADVERTISING_SWITCH;
                        nextMessage.arg1 = CoreIMActivity.IXNEVEX_AD;

                        this.sendMessageDelayed(nextMessage, delay);
                    }
                } else {
                    mActivity.switchAd(CoreIMActivity.IXNEVEX_AD);
                    if ((Smaato_duration == 0) && (Microsoft_duration == 0) && (Mads_duration == 0)) {
                        /* If only one enabled stopping the thread loop */
                        this.getLooper().quit();
                    } else {
                        delay = Ixnevex_duration * 1000;

                        Message nextMessage = new Message();
                        nextMessage.what = ADVERTISING_SWITCH;
                        nextMessage.arg1 = CoreIMActivity.MICROSOFT_AD;

                        this.sendMessageDelayed(nextMessage, delay);
                    }
                }
                break;

            case ADVERTISING_SWITCH:
                /* Then showing the appropriate AdService */
                Message msgOut;

                msgOut = new Message();
                msgOut.what = ADVERTISING_SWITCH;

                // Example with times MICROSOFT 30, SMAATO 0, MADS 0, IXNEVEX 20: init shows
                // MICROSOFT_AD and posts SMAATO_AD after 30000 ms; SMAATO_AD and MADS_AD are
                // skipped at 0 ms each; IXNEVEX_AD is shown and MICROSOFT_AD is posted after 20000
                // ms.
                switch (msg.arg1) {
                    case CoreIMActivity.IXNEVEX_AD:
                        /* Ixnevex now, Microsoft next */
                        if (Ixnevex_duration > 0) {
                            mActivity.switchAd(CoreIMActivity.IXNEVEX_AD);
                        }

                        delay = Ixnevex_duration * 1000;

                        msgOut.arg1 = CoreIMActivity.MICROSOFT_AD;

                        this.sendMessageDelayed(msgOut, delay);

                        break;

                    case CoreIMActivity.MICROSOFT_AD:
                        /* Microsoft now, Smaato next */
                        if (Microsoft_duration > 0) {
                            mActivity.switchAd(CoreIMActivity.MICROSOFT_AD);
                        }

                        delay = Microsoft_duration * 1000;

                        msgOut.arg1 = CoreIMActivity.SMAATO_AD;

                        this.sendMessageDelayed(msgOut, delay);

                        break;

                    case CoreIMActivity.SMAATO_AD:
                        /* Smaato now, Mads next */
                        if (Smaato_duration > 0) {
                            mActivity.switchAd(CoreIMActivity.SMAATO_AD);
                        }

                        delay = Smaato_duration * 1000;

                        msgOut.arg1 = CoreIMActivity.MADS_AD;

                        this.sendMessageDelayed(msgOut, delay);

                        break;

                    case CoreIMActivity.MADS_AD:
                        /* Mads now, Ixnevex next */
                        if (Mads_duration > 0) {
                            mActivity.switchAd(CoreIMActivity.MADS_AD);
                        }

                        delay = Mads_duration * 1000;

                        msgOut.arg1 = CoreIMActivity.IXNEVEX_AD;

                        this.sendMessageDelayed(msgOut, delay);

                        // An arg1 matching none of the four ids posts no message, which ends the
                        // rotation.
                        break;
                }
                break;
        }
    }
}
