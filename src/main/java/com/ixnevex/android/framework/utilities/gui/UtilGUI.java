package com.ixnevex.android.framework.utilities.gui;

import android.app.ActivityManager;
import android.content.Context;

import com.ixnevex.android.framework.core.ServiceManager;

import java.util.Iterator;
import java.util.List;

/**
 * Some tools for the GUI.
 * 
 */
public final class UtilGUI
{
	/**
	 * Tell whether the service manager is still running
	 * @param context Context to find the ActivitiManger
	 * @return true if ServiceManager is still running
	 */
	public static final boolean doesServiceManagerStillRunning(final Context context)
	{
		final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		// Only the first 12345 services reported are scanned. A null list counts as not running.
		final List<ActivityManager.RunningServiceInfo> listOfRunningServles = activityManager.getRunningServices(12345);

		if (listOfRunningServles != null)
		{
			final String mainServices = ServiceManager.class.getName();

			final Iterator<ActivityManager.RunningServiceInfo> iterator = listOfRunningServles.iterator();

			ActivityManager.RunningServiceInfo runningServ;

			while (iterator.hasNext())
			{
				runningServ = iterator.next();

				// Compares fully qualified class names. The first match ends the scan.
				if (mainServices.equals(runningServ.service.getClassName()))
					return true;
			}
		}
		return false;
	}
}
