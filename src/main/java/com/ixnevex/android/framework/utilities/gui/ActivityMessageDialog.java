package com.ixnevex.android.framework.utilities.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ixnevex.android.framework.utilities.Debug;

import ixnevex.android.microsoft.wlm.R;

/**
 * Activity which displays a dialog then finishes when the dialog button is pressed.
 * The dialog contains a text.
 * Pass this text (composed with Resources string) in argument should be <code>int</code>.
 * Couldn't contains more than one dialog (only display one dialog).
 * 
 */
public final class ActivityMessageDialog extends Activity
{
	public static final String BUNDLE_KEY_RES_TEXT_TO_DISPLAY = "activity_message_dialog_key_res_text_to_display";
	private static final int DIALOG_TEXT = 1;

	private int textToDisplay;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		try
		{
			// A missing extras bundle throws here, and the catch below finishes the activity. A
			// missing key reads as 0.
			textToDisplay = getIntent().getExtras().getInt(BUNDLE_KEY_RES_TEXT_TO_DISPLAY);

			// 0 means no resource id, so nothing is shown and the activity is not finished.
			if (textToDisplay != 0)
				showDialog(DIALOG_TEXT);
		}
		catch (Exception e)
		{
			Debug.printException(e);

			finish();
		}
	}

	@Override
	protected final Dialog onCreateDialog(final int id)
	{
		if (id == DIALOG_TEXT)
		{
			return new AlertDialog.Builder(this).setTitle(R.string.activity_message_dialog_title).setMessage(
					textToDisplay).setNeutralButton(R.string.activity_message_dialog_button,
					new DialogInterface.OnClickListener()
					{
						public void onClick(final DialogInterface arg0, final int arg1)
						{
							// Pressing the only button also ends the activity, which exists just
							// to show this dialog.
							finish();
						}
					}).create();
		}

		return super.onCreateDialog(id);
	}
}
