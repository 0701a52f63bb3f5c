package com.ixnevex.android.transport.sms;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixnevex.android.framework.proxy.ConnectionConfiguration;
import com.ixnevex.android.framework.proxy.CoreCommunication;
import com.ixnevex.android.framework.proxy.Proxy;
import com.ixnevex.android.framework.utilities.Debug;
import com.ixnevex.android.framework.utilities.io.UtilIO;
import com.ixnevex.android.framework.utilities.resources.ResourcesAccess;
import com.ixnevex.android.framework.utilities.xml.ConfigurationXML;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import ixnevex.android.microsoft.wlm.R;

/**
 * This class receives the sms and parse them in order to retrieve the wake-up messages.
 * 
 */
public final class SMSReceiver extends BroadcastReceiver
{
	/** The Constant TAG. */
	private static final transient String TAG = "SMS_RECEIVER";
	
	/** The Constant POLL_COMMAND. */
	private static final transient String POLL_COMMAND = "POLL";
	
	/** The Constant WAKEUP_COMMAND. */
	private static final transient String WAKEUP_COMMAND = "WAKEUP";
	
	/** The configuration xml. */
	private transient ConfigurationXML configurationXML = null;

	/**
	 * The proxy use by the CIR feature of the SDK. When a SMS for this feature is received then this proxy 
	 * is used to poll the Server in order to get the message.
	 */
	public static transient Proxy proxy = null;
	
	/**
	 * Create all SMS.
	 * 
	 * @param intent the intent
	 * @return the received messages
	 */
	private SMS[] getMessagesFromIntent(Intent intent) 
	{
		 Bundle bundle = intent.getExtras();
		 
		 SMS messages[] =null;
		 try
		 {
			// If the extras or "pdus" are missing, the exception is logged and null is returned.
			// If one PDU fails, later slots stay null.
			Object pdus[] = (Object[])bundle.get("pdus"); 
			messages = new SMS[pdus.length];
			Debug.printv("SMS recieve : " + pdus.length);
			for(int n =0;n <pdus.length;n++)
			{
				byte[] byteData = (byte[])pdus[n];
				messages[n] = SMS.parsing(byteData);
			}
		 }
		 catch (Exception e){Debug.printException(e);}
		 catch (Error e){Debug.printException(e);}
		 return messages;
	}
	
	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	public final void onReceive(Context context, Intent intent) 
	{
		try
		{
			// Configuration is set up before any logging or lookup below.
			ConnectionConfiguration.initialize(context);
			Debug.println(Debug.TYPE_VERBOSE,TAG, "SMS recieve !!!");
			
			if ((!intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED"))
					&&(!intent.getAction().equals("android.intent.action.DATA_SMS_RECEIVED")))
			{
				Debug.println(Debug.TYPE_WARN,TAG, "Not good action : ", intent.getAction());
				return;
			}

			//*** Only SMS sent on the registered port are handled
			int waitingPort=getSmsCirPort(context);
			// getSmsCirPort returns -1 when no port was stored, and a value of zero or below means
			// wake-up is off.
			if (waitingPort <= 0)
			{
				Debug.println(Debug.TYPE_WARN,TAG, "No port registered");
				return;
			}
	
		    //---loop through the array of SMS; PDUs should correspond 
		    // exactly to the number of SMS received--- //
			SMS wakeUpMessages[] = getMessagesFromIntent(intent);
			for (SMS wakeUpMessage : wakeUpMessages)
			{
				// A null result or a null payload throws here. The outer Throwable catch then ends
				// the whole loop, so later PDUs are not handled.
				int receivePort= wakeUpMessage.getMessagePayLoad().getDestinationPort();
				// Only the exact text "POLL" counts as a poll; any other text is handled as a
				// wake-up.
				boolean poll = wakeUpMessage.getMessagePayLoad().getMessage().equals(POLL_COMMAND);
				
				if (receivePort == waitingPort)
				{
					// With a proxy set, every message on the port triggers a poll, whatever its
					// text; the poll flag is only logged.
					if(proxy!=null)
					{
						Debug.println(Debug.TYPE_INFO,TAG, String.format("Send a poll command, poll value = [%s]", String.valueOf(poll)));
						proxy.pollNow(null);

						if(CoreCommunication.CORE != null)
						{
							Debug.println(Debug.TYPE_INFO,TAG, "Force to restart the CIR channel");
							CoreCommunication.CORE.forceRestartCIRChannel();
						}							
					}
					else if(!poll)
					{
					    //*** It's the wake up message !!!
					    //*** Display the notification to the user 
			            if (configurationXML==null)
			            {
			            	// The configuration is loaded once per receiver instance. If loading
			            	// fails, the field may stay null and the lookups below throw.
			            	try{
				            	configurationXML= new ConfigurationXML();
				            	configurationXML.loadXML(context, R.raw.sms_receiver_configuration);
			            	}
			            	catch (Exception e)
			            	{
			            		Debug.printException(e);
			            	}
			            }
	
			            try{
				            String nameClass=configurationXML.getValue("ClassLaunch");
				            int idRessource=ResourcesAccess.obtainReferenceResource(context, "drawable", configurationXML.getValue("IconNotification"));

				            String message=context.getResources().getString(R.string.MessageSMS_Wakeup);
				            String title=context.getResources().getString(R.string.MessageSMS_Wakeup_title);
				            
				            // The notification is shown only if the class name, icon and both
				            // strings all resolved.
				            if(message != null && title != null && idRessource > 0 && nameClass != null)
				            {
				            	Class<?> clas=Class.forName(nameClass);
				            	showStatuBarNotification(message,title,context,clas,idRessource);
				            }
				            else
				            {
				            	Debug.println(Debug.TYPE_ERROR, TAG, "Can't launch notification !");
				            	Debug.println(Debug.TYPE_ERROR, TAG, "className=",nameClass);
				            	Debug.println(Debug.TYPE_ERROR, TAG, "icon=",idRessource);
				            	Debug.println(Debug.TYPE_ERROR, TAG, "messageNotification=",message);
				            	Debug.println(Debug.TYPE_ERROR, TAG, "title=",title);	            	
				            }
			            }
			            catch (Exception e)
			            {
			            	Debug.printException(e);
			            }  

					    //*** Launch Sounds 
			            String nameSound=configurationXML.getValue("SoundNotification");
			            
			            if (!TextUtils.isEmpty(nameSound))
			            {
				            AudioManager audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
							Debug.println(Debug.TYPE_VERBOSE,TAG, "MODE AUDIO = ", AudioManager.RINGER_MODE_NORMAL);
							Debug.println(Debug.TYPE_VERBOSE,TAG, "current mode = ", audio.getRingerMode());
				            // Ringer modes are 0, 1 and 2, where 2 is normal, so the mask is
				            // nonzero only in normal mode.
				            if ((audio.getRingerMode()&AudioManager.RINGER_MODE_NORMAL)!=0)
				            {
				            	int id=ResourcesAccess.obtainReferenceResource(context, "raw", nameSound);
				            	MediaPlayer mp= MediaPlayer.create(context, id);
				            	mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
				            	{
				            		public void onCompletion(MediaPlayer player){player.release();}
				            	});
				            	mp.start();
				            }
						}
				        // Handling ends after the first wake-up, so later PDUs in the same
				        // broadcast are ignored.
				        return;
					}
				} // end if (wakeUpMessage.getMessagePayLoad().getDestinationPort() == waitingPort)
				else
				{
					Debug.println(Debug.TYPE_INFO,TAG, "Receive=", receivePort, " wait=", waitingPort);
				}
			}
		}
		catch (Throwable e){Debug.printException(e);}
	}

	/**
	 * Show statu bar notification.
	 * 
	 * @param message the message
	 * @param title the title
	 * @param context the context from which the package is retrieved.
	 * @param cls the class to start when the user click on the notification
	 * @param iconeNotification the iconeNotification
	 */
	public static final void showStatuBarNotification(CharSequence message, CharSequence title, 
			Context context, Class<?> cls, int iconeNotification)
	{
		Intent notificationIntent = new Intent(context, cls);
	    // FLAG_CANCEL_CURRENT replaces any earlier pending intent, so the tap always opens the
	    // current class.
	    PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
	            notificationIntent,PendingIntent.FLAG_CANCEL_CURRENT);
	    Notification notification = new Notification(iconeNotification,message,System.currentTimeMillis());
	    // Auto-cancel removes the notification once the user taps it.
	    notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
	    notification.setLatestEventInfo(context, title, message, contentIntent);
	    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    // A fixed id makes each new wake-up replace the previous notification instead of adding
	    // another.
	    nm.notify(51966, notification);
	}
	
	/**
	 * Gets the sms cir port on which message wake-up will be received. This value can 
	 * be set with {@link #setSmsCirPort(Context, int)}.
	 * 
	 * @param context the context from which the package is retrieved.
	 * @return the sms cir port
	 */
	public static final int getSmsCirPort(Context context)
	{
		int port =  -1;
		File file = new File(context.getDir("sms", Context.MODE_PRIVATE), "port");
		if(!file.exists())
		{
        	Debug.println(Debug.TYPE_WARN,"SMS_RECEIVER", "No port : " ,file.getAbsolutePath());
			return port;			
		}
		FileInputStream is = null;
		try{
			is = new FileInputStream(file);
			// The port is stored as four big-endian bytes: 00 00 3E 81 reads as 16001. An empty
			// file reads -1 four times, which gives -1.
			port = is.read()<<24 | is.read()<<16 | is.read()<<8 | is.read();
		}
		catch(Exception e){Debug.printException(e);}
		finally{
			if(is!=null)try{is.close();}catch (Exception e2){}
		}
		return port;
	}
	

	/**
	 * Sets the sms cir port on which we wait for SMS wake-up. SMS must be send on the port 
	 * defined with this function.
	 *
	 * @param context the context from which the package is retrieved.
	 * @param port the new sms cir port
	 */
	public static final void setSmsCirPort(Context context, int port)
	{
		Debug.println(Debug.TYPE_VERBOSE, "SMS_RECEIVER","REGISTER SMS WAKE UP : ", port);	
		File file = new File(context.getDir("sms", Context.MODE_PRIVATE), "port");
		if(!UtilIO.createFile(file))
		{
			Debug.println(Debug.TYPE_WARN,"SMS_RECEIVER", "Can't create ",file.getAbsolutePath());
		}
		else
		{
			FileOutputStream os = null;
			try{
				os = new FileOutputStream(file);
				// The byte order must stay the same as the read in getSmsCirPort.
				os.write((port >> 24) & 0xFF);
				os.write((port >> 16) & 0xFF);
				os.write((port >> 8) & 0xFF);
				os.write((port) & 0xFF);
			}
			catch(Exception e){Debug.printException(e);}
			finally{
				// The stream is flushed before closing, and a failure at this point is ignored.
				if(os!=null)try{os.flush();os.close();}catch (Exception e2){}
			}
		}
	}
}
