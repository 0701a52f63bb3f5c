package com.ixnevex.android.framework.utilities.thread;

/**
 * Calls an action once waitMore has not been called for the waiting time.
 * Each call of waitMore restarts the waiting time.
 */
public final class DelayedWaitingActionManager
{
	private transient DelayedAction handleAction;
	
	private transient long timeToWait;
	
	private transient long leftTime;
	
	private transient long timeToRepeat;
	
	private transient int actionID;
	
	private transient Object[] parameter;
	
	private transient boolean chainRunning;
	
	
	private final transient DelayedAction delayedHandleAction = new DelayedAction()
	{
		@Override
		public final void doAction(int actionID, Object... parameters)
		{
			// leftTime above zero means the wait is not over. Each tick takes one tenth of the
			// wait off it.
			if(leftTime > 0)
			{
				leftTime -= timeToRepeat;
				DelayedActionManager.doActionLater(this, actionID, timeToRepeat, parameters);
			}
			else
			{
				chainRunning = false;
				DelayedActionManager.doActionId(handleAction, actionID, parameters);
			}
		}
	};
	
	
	public DelayedWaitingActionManager(DelayedAction action, long idleTime, int actionID, Object... parameters)
	{
		handleAction = null;
		timeToWait = 0;
		leftTime = 0;
		timeToRepeat = 0;
		this.actionID = 0;
		parameter = null;
		
		handleAction = action;
		timeToWait = idleTime;
		leftTime = 0;
		// A tenth of the wait, at least 1 ms: 500 gives 50, 5 gives 1.
		timeToRepeat = timeToWait/10;
		if(timeToRepeat < 1)
		{
			timeToRepeat = 1;
		}
		this.actionID = actionID;
		parameter = parameters;
	}
	
	
	/**
	 * Starts a tick chain only when none is running; otherwise it just refills leftTime. With a
	 * 500 ms wait, the action runs about 550 ms after the last call.
	 */
	public final void waitMore()
	{
		boolean isPresent = true;

		if(!chainRunning)
		{
			isPresent = false;
		}
		leftTime = timeToWait;
		if(!isPresent)
		{
			chainRunning = true;
			DelayedActionManager.doActionLater(delayedHandleAction, actionID, timeToRepeat, parameter);
		}
	}
	
	public final void setTimeToWait(long timeToWait)
	{
		this.timeToWait = timeToWait;
		timeToRepeat = this.timeToWait/10;
		if(timeToRepeat < 1)
		{
			timeToRepeat = 1;
		}
	}
	
}
