package com.ixnevex.android.framework.utilities.gui;

import android.graphics.Point;

import com.ixnevex.android.framework.utilities.list.ArrayInteger;

/**
 * This class provide an identifier ID for each services, so the system as no conflict for Dialog.
 * Each Dialog (see dialogs in {@link Activity Activities}) must have an unique ID 
 * (see method {@link Activity#showDialog(int)} or {@link Activity#onCreateDialog(int)}).
 * This classe allow to manage ID and return a ID relative. <br>
 * You must use the DialogID Provider to know your next available ID.
 * 
 */
public class DialogIDProvider
{
	/** Define the number max of dialog ID for a type. */
	public static final int NUMBER_MAX_DIALOG_ID_PER_TYPE = 210;

	/**
	 * Every ID handed out so far, kept in ascending order so lookups can use binary search.
	 */
	private static final ArrayInteger LIST_OF_ID = new ArrayInteger();

	/**
	 * Return the ID at the base integer next.
	 * @param idBase The base ID
	 * @return The next ID
	 */
	private static int nextDialogID(final int idBase)
	{
		// If idBase is free it is taken as is. Otherwise the run of consecutive taken IDs after it
		// is walked and the first gap is taken. Example: base 0x01000000 with base and base+1
		// taken gives 0x01000002.
		int id = idBase;
		int index = LIST_OF_ID.getIndexOfSupposeIncrementOrder(id);
		if (index >= 0)
		{
			final int size = LIST_OF_ID.getSize();
			int nb;

			for (nb = 1, index++, id++; nb < NUMBER_MAX_DIALOG_ID_PER_TYPE && index < size; nb++, index++, id++)
			{
				if (LIST_OF_ID.getInteger(index) != id)
				{
					LIST_OF_ID.addIncrementalOrder(id);

					return id;
				}
			}

			// Reached only when the run of taken IDs hits the per-type limit. If the run instead
			// ends with the list, id is the first number past it and is added below.
			if (nb >= NUMBER_MAX_DIALOG_ID_PER_TYPE)
				throw new IllegalStateException("You have already ask " + NUMBER_MAX_DIALOG_ID_PER_TYPE + " ID");
		}

		LIST_OF_ID.addIncrementalOrder(id);

		return id;
	}

	/**
	 * Return a new unique ID for the framework.
	 * @return The new unique ID for the framework.
	 */
	public static int nextFrameworkDialogID()
	{
		// Framework IDs set bit 24 and keep bits 8-23 clear; the low byte counts up from 0, so the
		// first call gives 0x01000000.
		return nextDialogID(0x01000000);
	}

	/**
	 * Return a new unique ID for the service which you give the genericServiceID (see {@link ServicesID})
	 * @param genericServiceID The generic service ID for which service you want to create a new dialog ID
	 * @return The next dialog ID for the generic service
	 */
	public static int nextGenericServiceDialogID(final int genericServiceID)
	{
		// Puts the service in bits 16-23 and 0xFF in bits 8-15, the marker
		// getServiceGenericID looks for. Example: service 3 gives 0x0003FF00.
		// genericServiceID must fit in a byte.
		return nextDialogID(genericServiceID << 16 | 0x0000FF00);
	}

	/**
	 * Return the next ID for the service which you give the genericServiceID 
	 * ({@link ServicesID#getGenericServiceID()}) and the community ID
	 * @param genericServiceID The generic service ID of the service which need a dialog ID
	 * @param communityID The community ID of the service which need a dialog ID
	 * @return The next dialog ID for the service identified by genericServiceID and communityID
	 */
	public static int nextServiceDialogID(final int genericServiceID, final int communityID)
	{
		// Puts the service in bits 16-23 and the community in bits 8-15. Both must fit in a byte
		// for the checks below to read them back. Example: service 3, community 2 gives
		// 0x00030200.
		return nextDialogID(genericServiceID << 16 | communityID << 8);
	}

	/**
	 * Return <code>true</code> if the ID can be a dialog ID register in the DialogProvider. 
	 * If the genericServiceID and communityID is set the method check the ID similar to 
	 * {@link #getServiceIDPoint(int)}
	 * @param dialogID The ID to compare
	 * @param genericServiceID To compare a particular service ID.
	 *               <code>-1</code> to check only framework dialog id
	 * @param communityID To compare a particular service to ID.
	 *               <code>-1</code> to compare a particular genericService to ID
	 * @return <code>true</code> if the ID can be a dialog ID
	 */
	public static boolean isValidDialogID(final int dialogID, final int genericServiceID, final int communityID)
	{
		// Only IDs actually handed out can pass. The layout checks that follow narrow the result
		// to the requested owner.
		boolean isValid = LIST_OF_ID.getIndexOfSupposeIncrementOrder(dialogID) >= 0;

		if (isValid)
		{
			if (genericServiceID < 0)
				// only framework id
				isValid = (0x01000000 & dialogID) != 0 && (0x00FFFF00 & dialogID) == 0 && (dialogID & 0x000000FF) < NUMBER_MAX_DIALOG_ID_PER_TYPE;
			else if (communityID < 0)
				isValid = (dialogID & 0xFF000000) == 0 && (dialogID >> 16 & 0x000000FF) == genericServiceID
						&& (dialogID >> 8 & 0x000000FF) == 0x000000FF
						&& (dialogID & 0x000000FF) < NUMBER_MAX_DIALOG_ID_PER_TYPE;
			else
				isValid = (dialogID & 0xFF000000) == 0 && (dialogID >> 16 & 0x000000FF) == genericServiceID
						&& (dialogID >> 8 & 0x000000FF) == communityID && (dialogID & 0x000000FF) < NUMBER_MAX_DIALOG_ID_PER_TYPE;
		}

		return isValid;
	}

	/**
	 * Return <code>true</code> if the ID can be associated to a Dialog build by the framework.
	 * @param dialogID The ID to compare
	 * @return <code>true</code> if the ID can be associated to a Dialog build by the framework.
	 */
	public static boolean isFrameworkDialogID(final int dialogID)
	{
		// Checks the bit layout only, not whether the ID was handed out; isValidDialogID checks
		// both.
		return (0x01000000 & dialogID) != 0 && (0x00FFFF00 & dialogID) == 0 && (dialogID & 0x000000FF) < NUMBER_MAX_DIALOG_ID_PER_TYPE;
	}

	/**
	 * Return the generic service ID to which 
	 * the ID can be associated to a Dialog relative to a service in general.
	 * @param dialogID The ID to compare
	 * @return the generic service ID to which the ID can be associated to a Dialog use by the service.
	 *     Return <code>-1</code> if it's not a generic service ID
	 */
	public static int getServiceGenericID(final int dialogID)
	{
		int id = -1;

		// Bits 8-15 set to 0xFF mark the generic-service layout built by
		// nextGenericServiceDialogID.
		if ((dialogID & 0xFF000000) == 0 && (dialogID >> 8 & 0x000000FF) == 255
				&& (dialogID & 0x000000FF) < NUMBER_MAX_DIALOG_ID_PER_TYPE)
			id = dialogID >> 16 & 0x000000FF;

		return id;
	}

	/**
	 * Return the point where each field correspond to a field of a ServiceID. Thus, 
	 * <code>point.x</code> will be equivalent to the generic service ID and <code>point.y</code> - to the community.
	 * Return <code>null</code> if it's not a Dialog ID use by a service.
	 * @param dialogID The ID to compare
	 * @return the service ID to which the ID can be associated to a Dialog user by the service. 
	 *     Return <code>null</code> if it's not a service ID
	 */
	public static Point getServiceIDPoint(final int dialogID)
	{
		// Any ID with a clear top byte and a low byte under the limit passes. A generic-service ID
		// therefore also matches here, with y equal to 255.
		return (dialogID & 0xFF000000) == 0 && (dialogID & 0x000000FF) < NUMBER_MAX_DIALOG_ID_PER_TYPE ? new Point(
				dialogID >> 16 & 0x000000FF, dialogID >> 8 & 0x000000FF) : null;
	}
}
