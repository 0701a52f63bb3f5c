package com.ixnevex.android.framework.utilities.gui;

import android.os.Handler;
import android.os.Message;

/**
 * This class manage Handler and a list of {@link HandleAction Actions} associated to it.
 * You can do an Action contains an action mode to proceed and a parameter of the template type.
 * Use this class to do some Action，don't create any listener.
 * The way the default {@link Handler manage Message} is by sending it to the {@link Handler#handleMessage(Message)}.
 * This class also use this method, but create a new {@link Message Message}, associate it to the 
 * given {@link HandleAction Action}, push it in the default handler, then send it to the 
 * given action than will be run in a ui thread. 
 * 
 */
public class ManageHandler extends Handler
{
	/**
	 * Call doAction() now! Run while a ui thread.
	 * @param handleAction The Action to run in the ui thread, can't be <code>null</code>. 
	 * @param actionID The integer ID of the Action
	 * @param parameter The parameter associate with the Action. 
	 *        Can be <code>null</code> if the actioned not need parameter.
	 */
	public <T> void doAction(final HandleAction<T> handleAction, final int actionID, final T parameter)
	{
		doAction(handleAction, actionID, parameter, 0L);
	}

	/**
	 * After the delay time, call doAction(). Run while a ui thread.
	 * @param handleAction The Action to run in the ui thread, can't be <code>null</code>. 
	 * @param actionID The integer ID of the Action
	 * @param parameter The parameter associate with the Action. 
	 *        Can be <code>null</code> if the actioned not need parameter.
	 * @param delayMillis The delay (in milliseconds) until the Action will be call. 
	 */
	public <T> void doAction(final HandleAction<T> handleAction, final int actionID, final T parameter, final long delayMillis)
	{
		// A null action is ignored: nothing is queued and no message is sent.
		if (handleAction != null)
		{
			// The action is queued before its message is sent, so run() finds it when the message
			// is handled. One HandleAction may have several actions pending.
			handleAction.push(actionID, parameter, this);

			// A zero or negative delay posts at once. Otherwise the message is delivered after
			// delayMillis on this handler's thread.
			if (delayMillis <= 0L)
				this.sendMessage(Message.obtain(this, handleAction));
			else
				this.sendMessageDelayed(Message.obtain(this, handleAction), delayMillis);
		}
	}
}
