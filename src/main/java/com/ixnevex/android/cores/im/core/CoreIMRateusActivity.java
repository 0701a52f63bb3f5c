/*
 * Shows a rate-us splash screen whose background resource comes from the launching intent's
 * "background" extra, with an accept button and a decline button. A click on either button sends
 * an analytics event and finishes the activity. The accept button first opens a store page through
 * an ACTION_VIEW intent. The back and search keys are not passed to the default handling, so the
 * buttons are the way out of the screen.
 */
package com.ixnevex.android.cores.im.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.ixnevex.android.framework.capptain.Analytics;

import ixnevex.android.microsoft.wlm.R;

public final class CoreIMRateusActivity extends Activity  implements View.OnClickListener{

	private static String rateUrl = "https://market.android.com/details?id=ixnevex.android.microsoft.wlm";
	
	@Override
    public final void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        Intent thisIntent = getIntent();
        
        // Defaults to 0 when the extra is missing, and setBackgroundResource(0) leaves the layout
        // with no background.
        int bgResource = thisIntent.getIntExtra("background", 0);
        
        setContentView(R.layout.rateus_splash_screen);
        
        View layout = findViewById(R.id.rateus_splash_layout);  
        layout.setBackgroundResource(bgResource);
        findViewById(R.id.btn_sure).setOnClickListener(this);
        findViewById(R.id.btn_no_thanks).setOnClickListener(this);
    }
	
    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
        
    	boolean result = true;
    	
		switch (keyCode) {
		
		case KeyEvent.KEYCODE_BACK:
			// Back goes to onkeyBackPress instead of super.onKeyDown, so the default back handling
			// never sees it and the activity does not close.
			result = onkeyBackPress();
			break;

		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
    }
    
    @Override 
    public final boolean onSearchRequested() { 
        // Returning false stops the search key from opening a search UI over this screen.
        return false; 
    }
    
    public final boolean onkeyBackPress()
    {
    	return false;
    }

	@Override
	public final void onClick(View v) {
		
		if (v.getId() == R.id.btn_sure)
		{
			Analytics.getInstance().sendEvent("Click_sure_rate_us");
			Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(rateUrl));
			this.startActivity(myIntent);			
		}
		else if (v.getId() == R.id.btn_no_thanks)
		{
			Analytics.getInstance().sendEvent("Click_no_rate_us");
		}

		// Runs for either button, so the screen closes after any click, including right after
		// starting the store viewer.
		this.finish();
	}
	
 
}
