/*
 * Hosts the settings dialog for one IM service, looked up by the row id passed in the
 * SERVICE_ROW_ID extra. onResume finds the service and shows the managed settings dialog, or
 * finishes at once if no service matches. onCreateDialog builds the settings dialog, or for any
 * other id an information dialog holding the service's auto sign-in warning text.
 * initializeSettings fills the checkboxes from global notification flags and the service
 * description, hides options that do not apply, then lets the service add its own. Both settings
 * buttons remove the dialog and finish; only the positive one asks the service to validate the
 * settings.
 */
package com.ixnevex.android.cores.im.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixnevex.android.framework.capptain.Analytics;
import com.ixnevex.android.framework.core.ServiceDescription;
import com.ixnevex.android.framework.proxy.Proxy;

import ixnevex.android.microsoft.wlm.R;

public final class CoreIMSettingsActivity extends Activity {
   
	/**
	 * Intent extra key for the service description row id that selects the service.
	 */
	public static final transient String SERVICE_ROW_ID = "IMServiceRowId";  
	public static final transient String SERVICE_SETTINGS_VIEW = "IMServiceView";    

	/**
	 * Set in onResume or onCreateDialog; stays null when no service matches the row id.
	 */
	private transient CoreIMService<?, ?> serviceIM = null;
	/**
	 * Replaced each time onCreateDialog builds a new settings dialog.
	 */
	private transient View view = null;		//setting view on dialog	 
    
	//--------------------------------------------------------------------------
	// ACTIVITY
	//--------------------------------------------------------------------------    
   
	@Override
	protected void onResume() {
    	
		super.onResume();
		
		Analytics.getInstance().startActivity("Options");
	   	
		Intent myIntent = getIntent();
		// Gives -1 when the extra is missing, and that value goes to the lookup as is.
		int id = myIntent.getIntExtra(SERVICE_ROW_ID, -1);
		
		serviceIM = (CoreIMService<?, ?>)Proxy.PROXY.serviceManager.getIxnevexServiceWithServiceDescriptionRowID(id);      	
    	
		if (serviceIM != null)
		{
			serviceIM.showSettingDialog = false;
			// The first call builds the dialog through onCreateDialog; later calls reuse the
			// managed dialog until removeDialog discards it.
			showDialog(CoreIMActivity.DIALOG_SETTINGS);
		}
		else
			finish();
    } 
	
	@Override
	protected void onPause() {
		
		Analytics.getInstance().endActivity();
		// Ends the analytics activity started in onResume, so each start has a matching end.
		super.onPause(); 
	}
	 
	@Override    
	protected Dialog onCreateDialog(int id) {
		
		// Managed dialogs can be rebuilt on state restore before onResume has looked up the service.
		if (serviceIM == null)
			serviceIM = (CoreIMService<?, ?>)Proxy.PROXY.serviceManager.getIxnevexServiceWithServiceDescriptionRowID(getIntent().getIntExtra(SERVICE_ROW_ID, -1));
		// No service for this row: no dialog, and onResume finishes the activity.
		if (serviceIM == null)
			return null;
    	
		Dialog dlg = null; 
		
		// SETTINGS DIALOG
		if (id == CoreIMActivity.DIALOG_SETTINGS) {
			
			// OK of settings dialog
			DialogInterface.OnClickListener okSettingsButtonOnClick = new DialogInterface.OnClickListener() {
  
				@Override 
				public void onClick(DialogInterface dialog, int which) {
	            	
	            	// BUTTON1 is the positive button. The negative button shares this listener and
	            	// only removes the dialog and finishes.
	            	if (DialogInterface.BUTTON1 == which)
	            		serviceIM.validateSettings((AlertDialog)dialog);    	
	            	
	            	// Discarding the managed dialog makes the next showDialog rebuild it from the
	            	// current settings rather than reuse stale checkbox states.
	            	removeDialog(CoreIMActivity.DIALOG_SETTINGS);            	
	            	CoreIMSettingsActivity.this.finish();
	            }
	        };
	       
	        
	        LayoutInflater factory = getLayoutInflater();	        
	        view = factory.inflate(R.layout.im_dialog_settings, null);       
	       
	        int resLocalViewID = serviceIM.getSettingsLocalLayout();
	        
	        // 0 means the service has no local layout; otherwise its layout is attached inside the
	        // preview container of the common view.
	        if (resLocalViewID != 0)
	        	factory.inflate(resLocalViewID, (ViewGroup)view.findViewById(R.id.im_layout_settings_preview_local), true);	    
	        
	        // Runs after the local layout is attached, so initSettingsDialog at its end gets a
	        // view that also holds the service's own widgets.
	        initializeSettings(view);   
		
			// Creates settings dialog
		    dlg = new AlertDialog.Builder(this)    
		        .setTitle(R.string.im_settings_title)
		        .setIcon(0)
		        .setCancelable(false)
		        .setView(view)
		        .setPositiveButton(R.string.im_dialog_button_update_settings, okSettingsButtonOnClick)
		        .setNegativeButton(R.string.im_dialog_button_cancel, okSettingsButtonOnClick)
		        .create();
	        
		}
		
		// INFORMATION DIALOG
		else {
		
			// Built for every id other than the settings one, including DIALOG_ABOUT, which the
			// auto sign-in checkbox shows.
			View layout = getLayoutInflater().inflate(R.layout.im_dialog_text, null);
			TextView tv = (TextView)layout.findViewById(R.id.im_dialog_text);
			tv.setText(serviceIM.getTextWarningAutoSignIn());
			
			// Links are only made clickable when the service has an activity to do it.
			if (serviceIM.getActivity() != null)
				serviceIM.getActivity().setUpdateLinks(tv, Linkify.ALL);
			
			// Creates information dialog 
			dlg = new AlertDialog.Builder(this)
	            .setTitle(getResources().getString(R.string.im_dialog_information_title))
	            .setIcon(0)
	            .setCancelable(false)         
	            .setNeutralButton(getResources().getString(R.string.im_ok), null)    	                	            
	            .setView(layout)
	            .create();
		}	  
        
        return dlg;
    }
    
	//--------------------------------------------------------------------------
	// UTILITIES
	//--------------------------------------------------------------------------            

    private final void initializeSettings(View view) {
		
		// Init all broadcast notification event settings 		
    	CheckBox cb = (CheckBox)view.findViewById(R.id.im_settings_notifications_popup_new_message);
		// The three new-message boxes and the three contact-connect boxes read global flags from
		// the service manager, not per-service values.
		cb.setChecked(serviceIM.getServiceManager().getGlobalNotificationNewMessage());
	  

		cb = (CheckBox)view.findViewById(R.id.im_settings_notifications_sounds_new_message);
		cb.setChecked(serviceIM.getServiceManager().getGlobalSoundNewMessage());
		
		cb = (CheckBox)view.findViewById(R.id.im_settings_notifications_vibrate_new_message);
		cb.setChecked(serviceIM.getServiceManager().getGlobalVibrateNewMessage());
		
		
		cb = (CheckBox)view.findViewById(R.id.im_settings_notifications_popup_contact_connect);
		cb.setChecked(serviceIM.getServiceManager().getGlobalNotificationContactConnects());
	  

		cb = (CheckBox)view.findViewById(R.id.im_settings_notifications_sounds_contact_connect);
		cb.setChecked(serviceIM.getServiceManager().getGlobalSoundContactConnects());
		
		cb = (CheckBox)view.findViewById(R.id.im_settings_notifications_vibrate_contact_connect);
		cb.setChecked(serviceIM.getServiceManager().getGlobalVibrateContactConnects());
		
		
		// Init all options
		ServiceDescription serviceDescription = serviceIM.getServicedDescription();
		
		cb = (CheckBox)view.findViewById(R.id.im_settings_history);
		cb.setChecked(serviceDescription.isShowHistory());
		  	
		cb = (CheckBox)view.findViewById(R.id.im_settings_auto_signin);
		
		// Auto sign-in is offered only with a saved password; otherwise the box, its info text and
		// its separator are hidden.
		if (serviceDescription.isPasswordSaved()) {
			
			cb.setChecked(serviceDescription.isAutoSignIn());
			
			// Hooks the onclick event
			if (serviceIM.getTextWarningAutoSignIn() != 0) {
				
				cb.setOnClickListener(new View.OnClickListener() {
					
		            public void onClick(View v) {
		            	
		            	// The warning shows only when the box becomes checked; unchecking shows
		            	// nothing.
		            	if (((CheckBox) v).isChecked())
		            		showDialog(CoreIMActivity.DIALOG_ABOUT);
		            }
	            });	
			}			
		}
		  
		else {
			  
			cb.setVisibility(View.GONE);
			view.findViewById(R.id.im_settings_auto_signin_info).setVisibility(View.GONE);
			view.findViewById(R.id.im_settings_separator_auto_signin).setVisibility(View.GONE);					
		}
			
		// Hide the "Stay Alerted" option if CIR are not enabled
		if (Proxy.PROXY.getCoreTransportConfiguration().getSmsCirEnabled() != 0 && serviceDescription.isPasswordSaved()) {
			
			cb = (CheckBox)view.findViewById(R.id.im_settings_stay_alerted);
		
			cb.setChecked(serviceDescription.isStayAlertedMode());		
		}
		
		else {
		
			view.findViewById(R.id.im_settings_stay_alerted).setVisibility(View.GONE);
			view.findViewById(R.id.im_settings_stay_alerted_info).setVisibility(View.GONE);
			view.findViewById(R.id.im_settings_separator_stay_alerted).setVisibility(View.GONE);		
		}		
		
		// Lets the service initialize its own specific settings
		serviceIM.initSettingsDialog(view);		
	}
}
