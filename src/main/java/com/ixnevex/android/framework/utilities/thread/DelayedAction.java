package com.ixnevex.android.framework.utilities.thread;

/**
 * Interface call when a delayed is triggered 
 */
public interface DelayedAction
{
	/**
	 * Do the action
	 * @param id The identifier of the action.
	 * 			Useful when you want to call several times the same function this identifier is used
	 * @param objects Parameters of the function
	 */
	public void doAction(int id, Object... objects);
}
