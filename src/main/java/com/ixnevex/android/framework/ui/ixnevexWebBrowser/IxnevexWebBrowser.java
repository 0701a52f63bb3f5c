package com.ixnevex.android.framework.ui.ixnevexWebBrowser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnevex.android.framework.utilities.Debug;
import com.ixnevex.android.framework.utilities.cache.Cache;

import java.io.File;

import ixnevex.android.microsoft.wlm.R;

/**
 * IxnevexWebBrowser stands for the internet browser client, showing the page given by the
 * INTENT_IXNEVEX_VIEW intent with a banner and a loading indicator.
 */
public class IxnevexWebBrowser extends Activity {
	
	public static final String INTENT_IXNEVEX_VIEW = "ixnevex.intent.action.WEBVIEW";	
	
	/**
	 * A link on the layout ixnevex_web_client.xml. So we must use it in order to set the visibility to View.Gone.
	 */
	private LinearLayout loadingAnimation;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Set the layout view
		setContentView(R.layout.ixnevex_web_client);
		//Get the loading plate
		loadingAnimation = (LinearLayout)findViewById(R.id.ixnevex_web_client_loading_plate);
		//Set the banner according to the cache or the resources if we must to do it.
		ImageView banner = (ImageView)findViewById(R.id.ixnevex_web_client_banner);
		// The banner is looked up first under this fixed file name in the external storage root,
		// with its path as the cache key. The bundled drawable is only the fallback.
		File bannerFileName = new File(Environment.getExternalStorageDirectory(), "dash_bandeau.png");
		Bitmap bitmap = Cache.CACHE_BITMAP.obtain(bannerFileName.getPath());
		if (bitmap != null){
			//Set image from the cache
			banner.setImageBitmap(bitmap);
			banner.setVisibility(View.VISIBLE);
		} else {
			//search the resource image if it is defined
			int id = getResources().getIdentifier(
				this.getPackageName().concat(":drawable/dash_bandeau"), 
				null, null);
			//Display the banner
			if (id != 0){
				// getIdentifier returns 0 when the package has no drawable named dash_bandeau. In
				// that case the banner keeps the visibility set in the layout.
				banner.setImageResource(id);
				banner.setVisibility(View.VISIBLE);
			}
		}
		
		// WebView
        IxnevexWebView webview = (IxnevexWebView)findViewById(R.id.ixnevex_web_client_webview);
        webview.setWebViewClient(new IxnevexWebViewClient());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//Default action
		String action = getIntent().getAction();
		// The page is reloaded on every resume, not only on creation. An intent with this action
		// must carry a data URI, because toString() is called on it.
		if(INTENT_IXNEVEX_VIEW.equals(action)){
			Uri uri = getIntent().getData();
			IxnevexWebView webview = (IxnevexWebView)findViewById(R.id.ixnevex_web_client_webview);
	        webview.clearHistory();
	        webview.loadUrl(uri.toString());
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Finishing on stop means a hidden browser never stays in the task, so the next launch
		// gets a fresh activity.
		finish();
	}
	/**
	 * IxnevexWebViewClient
	 */
	private class IxnevexWebViewClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true keeps the WebView from loading the URL. mailto links go to whatever
			// app handles ACTION_VIEW; every other URL returns false and loads in place.
			boolean ret = true;
			Debug.printv(MailTo.isMailTo(url));
			if (MailTo.isMailTo(url)){
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} else {			
				ret = false;
			}
			return ret;
		}
		
		@Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Debug.printv(url);
			//Show the loading icon
			loadingAnimation.setVisibility(View.VISIBLE);
			((TextView)loadingAnimation.findViewById(R.id.ixnevex_web_client_url_field)).setText(url);
            super.onPageStarted(view, url, favicon);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
        	//Hide the loading icon
        	loadingAnimation.setVisibility(View.GONE);
        	super.onPageFinished(view, url);
        }
	}
}
