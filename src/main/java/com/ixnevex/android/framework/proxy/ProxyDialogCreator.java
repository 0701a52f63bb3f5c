/*
 * Shared dialog click listener holding a message and an optional URL set through set(). A positive
 * or neutral click with a URL navigates there and then exits everything, while any other click
 * only dismisses the dialog.
 */
package com.ixnevex.android.framework.proxy;

import android.content.DialogInterface;

public class ProxyDialogCreator implements DialogInterface.OnClickListener {

	public static final ProxyDialogCreator PROXY_DIALOG = new ProxyDialogCreator();

	private String message;
	private String url;

	public void set(final String msg, final String url) {
		this.message = msg;
		this.url = url;
	}

	public String getMessage() {
		return this.message;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		boolean isExit = false;
		dialog.dismiss();
		switch (which) {
		case DialogInterface.BUTTON_NEUTRAL:
		case DialogInterface.BUTTON_POSITIVE:
			if (null != url) {
				Proxy.PROXY.serviceManager.navigate(url);
				isExit = true;
			}
			break;
		}
		if (isExit) {
			Proxy.PROXY.serviceManager.exitAll();
		}
	}

	private ProxyDialogCreator() {
	}

}
