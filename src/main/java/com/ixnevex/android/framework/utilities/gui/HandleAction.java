package com.ixnevex.android.framework.utilities.gui;

import java.util.LinkedList;

/**
 * This class is design to manage action with a {@link ManageHandler ManageMessage}.
 * Rather than create and deleted object (like actionPerformed listeners), 
 * you can push your action in the queue of a {@link ManageHandler Handler}.
 * 
 */
public abstract class HandleAction<T> implements Runnable
{
	/**
	 * Guards the queue. push() may be called from any thread while run() executes on the handler's
	 * thread.
	 */
	private final Object LOCK = new Object();
	private LinkedList<Action<T>> actions = new LinkedList<Action<T>>();

	/** 
	 * A struct class use to save some attributes 
	 */
	static class Action<T>
	{
		int id;
		T parameter;
		ManageHandler parent;
	}

	/**
	 * Push an Action in the list of Action.
	 * @param id The integer ID of the Action.
	 * @param parameter The parameter associate with the Action. 
	 *         Can be <code>null</code> if the actioned not need parameter.
	 * @param handler The handler which is responsible of this new {@link HandleAction}
	 */
	final void push(final int id, final T parameter, final ManageHandler handler)
	{
		final Action<T> action = new Action<T>();
		action.id = id;
		action.parameter = parameter;
		action.parent = handler;

		synchronized (LOCK)
		{
			actions.add(action);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public final void run()
	{
		// Each run() consumes exactly one queued action, oldest first. ManageHandler posts one
		// message per push, so messages and actions pair up.
		Action<T> action = null;

		synchronized (LOCK)
		{
			if (!actions.isEmpty())
				action = actions.poll();
		}

		// Runs outside the lock, so other threads pushing meanwhile are not held up by a long
		// action.
		if (action != null)
			doAction(action.id, action.parameter);
	}

	/**
	 * Method call when your action must be execute.
	 * @param id The identifier ID of the action in parameter.
	 * @param parameter The parameter associate with the Action. 
	 *         Can be <code>null</code> if the actioned not need parameter.
	 */
	public abstract void doAction(final int id, final T parameter);
}
