/*
 * Runs DelayedAction callbacks and numbered messages on one background HandlerThread shared by the
 * whole process. A manager is created when the class loads; terminate quits its looper and clears
 * it, and the next call that goes through obtainManager starts a fresh thread. The doAction
 * variants all funnel into doActionLater, which wraps the callback in a Delayed runnable and posts
 * it, at once or after a delay. Empty messages go instead to DelayedHandler, which dispatches them
 * by their what value to service-wide tasks.
 */
package com.ixnevex.android.framework.utilities.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.ixnevex.android.framework.core.ServiceManager;
import com.ixnevex.android.framework.filetransfer.AvatarTransferManager;
import com.ixnevex.android.framework.proxy.HttpConnection;
import com.ixnevex.android.framework.proxy.Proxy;
import com.ixnevex.android.framework.utilities.io.UtilIO;

import ixnevex.android.microsoft.wlm.R;

public final class DelayedActionManager
{
	private static final transient String TAG="DelayedActionManager";
	
	/**
	 * Built eagerly when the class loads; terminate sets it back to null.
	 */
	private static DelayedActionManager delayedActionManager = new DelayedActionManager();
	
	private transient HandlerThread mHandlerThread;
	
	private transient DelayedHandler mHandler;
	
	
	private DelayedActionManager()
	{
		mHandlerThread = null;
		mHandler = null;
		// start must come before getLooper, which returns null for a thread that is not alive, so
		// the handler can only be built after it.
		mHandlerThread = new HandlerThread("DelayedActionManager", 10);
		mHandlerThread.start();
		mHandler = new DelayedHandler(mHandlerThread.getLooper());
	}
	
	
	public static final boolean doAction(DelayedAction delayedAction, Object... parameters)
	{
		return doActionLater(delayedAction, 0, 0, parameters);
	}

	public static final boolean doActionId(DelayedAction delayedAction, int id, Object... parameters)
	{
		return doActionLater(delayedAction, id, 0, parameters);
	}

	public static final boolean doActionDelay(DelayedAction delayedAction, long delay, Object... parameters)
	{
		return doActionLater(delayedAction, 0, delay, parameters);
	}
	
	
	/**
	 * Returns false without posting when the action is null, ServiceManager.isLaunch is false or
	 * posting throws; otherwise it returns the result of Handler.post, which is false when the
	 * looper is quitting. A delay of zero or below posts at once, and the id and parameters reach
	 * doAction unchanged.
	 */
	public static final boolean doActionLater(DelayedAction delayedAction, int id, long delay, Object... parameters)
	{
		if(delayedAction != null && ServiceManager.isLaunch)
		{
			try
			{
				final DelayedActionManager manager = obtainManager();
				if(0 >= delay)
				{
					return manager.mHandler.post(new Delayed(id, delayedAction, parameters));
				}
				else
				{
					return manager.mHandler.postDelayed(new Delayed(id, delayedAction, parameters), delay);
				}
			} catch(Exception exc)
			{
				Log.e(TAG, "Unable to handle delayed action", exc);
			}
		}
		return false;
	}
	
	/**
	 * Unlike the senders, these removals do not recreate a terminated manager; when there is none,
	 * they do nothing.
	 */
	public static final void removeCallbacks(Runnable run)
	{
		if(run != null && delayedActionManager != null)
		{
			delayedActionManager.mHandler.removeCallbacks(run);
		}
	}
	
	public static final void removeMessages(int messageID)
	{
		if(delayedActionManager != null)
		{
			delayedActionManager.mHandler.removeMessages(messageID);
		}
	}
	
	public static final boolean sendEmptyMessageDelayed(int messageID, long delay)
	{
		return obtainManager().mHandler.sendEmptyMessageDelayed(messageID, delay);
	}
	
	/**
	 * The running manager, created on first use. Creation is synchronized so that two threads
	 * cannot start two handler threads.
	 */
	private static synchronized DelayedActionManager obtainManager()
	{
		if(delayedActionManager == null)
		{
			delayedActionManager = new DelayedActionManager();
		}
		return delayedActionManager;
	}
	
	public static final boolean sendEmptyMessage(int messageID)
	{
		return obtainManager().mHandler.sendEmptyMessage(messageID);
	}
	
	/**
	 * Quitting the looper discards the messages still queued; the finally clears the instance even
	 * if quit throws, so the next obtainManager builds a new thread.
	 */
	public static final void terminate()
	{
		if(delayedActionManager != null)
		{
			try
			{
				if(delayedActionManager.mHandlerThread != null)
				{
					Looper looper = delayedActionManager.mHandlerThread.getLooper();
					if(looper != null)
						looper.quit();
				}
			}
			finally
			{
				delayedActionManager = null;
			}
		}
	}
	
	/**
	 * Keeps the parameters array as passed and hands it to doAction on the handler thread.
	 */
	static final class Delayed implements Runnable
	{
		final DelayedAction delayedAction;
		final Object[] parameters;
		final int id;
		
		public Delayed(int id, DelayedAction action, Object... parameters)
		{
			this.id = id;
			this.parameters = parameters;
			this.delayedAction = action;
		}
		
		@Override
		public final void run()
		{
			delayedAction.doAction(id, parameters);
		}
	}
	
	
	final class DelayedHandler extends Handler
	{
		public DelayedHandler(Looper looper)
		{
			super(looper);
		}
		
		/**
		 * Only plain messages reach here, because posted Delayed runnables are run by Handler's
		 * dispatch without calling handleMessage. A what value that matches no case is ignored.
		 */
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
				// Force background mode
				case 57054:
					if(Proxy.PROXY != null)
					{
						Proxy.PROXY.forceBackGroundMode();
					}
					break;

				// Purge avatars
				case 44718:
					if(AvatarTransferManager.getInstance() != null && ServiceManager.isLaunch==true)
						AvatarTransferManager.getInstance().purgeAvatars();
					break;

				// Clean the temporary folder
				case 56026:
					if(Proxy.PROXY.serviceManager != null)
						UtilIO.deletePrivateFolder(Proxy.PROXY.serviceManager, "temporary");
					break;

				// Stop the service
				case Integer.MIN_VALUE:
					if(Proxy.PROXY.serviceManager != null)
						Proxy.PROXY.serviceManager.stopSelf();
					break;

				// No network
				case 0:
					// The flag is set before the service check, so it changes even when no service
					// is running.
					HttpConnection.showNoNetwork=true;
					if(Proxy.PROXY.serviceManager != null)
					{
						Proxy.PROXY.serviceManager.errorNetwork(true);
						Proxy.PROXY.serviceManager.showToast(Proxy.PROXY.serviceManager.getString(R.string.proxyErrorNoNetwork), Toast.LENGTH_LONG);
					}
					break;
			}
		}
	}
	
}
