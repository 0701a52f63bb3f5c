/*
 * Replaces Robolectric's managed-dialog handling on every Activity with a per-activity cache of
 * dialogs keyed by id. showDialog fills the cache once through onCreateDialog and Dialog.create,
 * then runs onPrepareDialog and show on each call. dismissDialog hides a cached dialog,
 * removeDialog drops it so the next show creates it anew, and getDialogById reads the cache.
 */
package com.ixnevex.android.host;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Managed dialogs as the platform runs them: Activity.showDialog creates the dialog (its content
 * installed, as Dialog.dispatchOnCreate does) before onPrepareDialog, which Robolectric's own
 * ShadowActivity skips, so views looked up there would be missing.
 */
@Implements(Activity.class)
public class ShadowManagedDialogActivity extends ShadowActivity {
	@RealObject
	private Activity activity;
	/**
	 * One dialog per id for this activity; an id stays until removeDialog, so onCreateDialog runs
	 * only once per id in between.
	 */
	private final Map<Integer, Dialog> dialogs = new HashMap<>();

	@Implementation
	@Override
	protected void showDialog(int id) {
		showDialog(id, null);
	}

	@Implementation
	@Override
	protected boolean showDialog(int id, Bundle args) {
		Dialog dialog = dialogs.get(id);
		if (dialog == null) {
			dialog = (Dialog) call("onCreateDialog", new Class<?>[] { int.class, Bundle.class }, id, args);
			// A null from onCreateDialog caches nothing and reports false, so a later call for the
			// same id tries again.
			if (dialog == null) {
				return false;
			}
			// create() runs before onPrepareDialog so the dialog's views exist when the activity
			// looks them up there.
			dialog.create();
			dialogs.put(id, dialog);
		}
		call("onPrepareDialog", new Class<?>[] { int.class, Dialog.class, Bundle.class }, id, dialog, args);
		dialog.show();
		return true;
	}

	@Implementation
	@Override
	protected void dismissDialog(int id) {
		Dialog dialog = dialogs.get(id);
		// Dismissing an id that was never shown, or was already removed, throws rather than doing
		// nothing.
		if (dialog == null) {
			throw new IllegalArgumentException("no dialog with id " + id + " was ever shown via Activity#showDialog");
		}
		dialog.dismiss();
	}

	@Implementation
	@Override
	protected void removeDialog(int id) {
		Dialog dialog = dialogs.remove(id);
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public Dialog getDialogById(int id) {
		return dialogs.get(id);
	}

	/**
	 * Invokes the Activity method by reflection on the real object, so a subclass override runs
	 * through normal dispatch. A RuntimeException thrown inside is rethrown as it is; any other
	 * failure is wrapped in IllegalStateException.
	 */
	private Object call(String name, Class<?>[] types, Object... args) {
		try {
			Method method = Activity.class.getDeclaredMethod(name, types);
			method.setAccessible(true);
			return method.invoke(activity, args);
		} catch (java.lang.reflect.InvocationTargetException e) {
			if (e.getCause() instanceof RuntimeException) {
				throw (RuntimeException) e.getCause();
			}
			throw new IllegalStateException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
