/*
 * A WebView that applies the same settings from each of its three constructors and makes the Back
 * key step back through page history while any remains. Other keys, and Back on the first page, go
 * to the default WebView handling.
 */
package com.ixnevex.android.framework.ui.ixnevexWebBrowser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class IxnevexWebView extends WebView {

	public IxnevexWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWebViewParameters();
	}

	public IxnevexWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWebViewParameters();
	}

	public IxnevexWebView(Context context) {
		super(context);
		initWebViewParameters();
	}
	
	private void initWebViewParameters(){
		WebSettings setting = getSettings();
    	setting.setBuiltInZoomControls(true);
    	setting.setSupportZoom(true);
    	setting.setJavaScriptEnabled(true);
    	setting.setAllowFileAccess(false);
    	setting.setRenderPriority(WebSettings.RenderPriority.HIGH);
    	// LOAD_NO_CACHE makes each load skip the WebView cache.
    	setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
	}
	
	@Override //We didn't go on the previous page, we close the activity window;
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Set only when Back was used to go back a page. The key is then reported as consumed, so
		// it is not passed on.
		boolean ignored = false;
		switch(keyCode)  {
			case KeyEvent.KEYCODE_BACK: if(canGoBack()){
				goBack();
				ignored = true;} break;
		}
		if (!ignored)
			return super.onKeyDown(keyCode, event);
		return true;
	}

}
