package com.ixnevex.android.services.im.wlm;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;

import com.ixnevex.android.framework.ui.ixnevexList.IxnevexListRenderer;

import ixnevex.android.microsoft.wlm.R;

/**
 * Handles rendering of WLM contacts in the invitation
 */
public final class WLMInvitedContactRenderer implements IxnevexListRenderer<WLMContact>
{
	/**
	 * To handle the clicks on the checkboxes
	 */
	private CheckBoxClickListener checkBoxClickListener ;

	/**
	 * Constructor
	 */
	public WLMInvitedContactRenderer()
	{
		// One listener is shared by every row. The tag set in updateView tells it which contact
		// was clicked.
		checkBoxClickListener = new CheckBoxClickListener() ;
	}

	/**
	 * @see IxnevexListRenderer#getViewTypeCount()
	 */
	public final int getViewTypeCount()
	{
		return 1 ;
	}

	/**
	 * @see IxnevexListRenderer#getEmptyView()
	 */
	public final int getEmptyView()
	{
		// This layout is shown when the invitation list has no contacts.
		return R.layout.wlm_empty_invited_contact ;
	}

	/**
	 * @see IxnevexListRenderer#updateEmptyView(View)
	 */
	public final void updateEmptyView(View view)
	{
	}

	/**
	 * @see IxnevexListRenderer#getLayoutFor(com.ixnevex.android.framework.proxy.Displayable)
	 */
	public final int getLayoutFor(WLMContact element)
	{
		return R.layout.wlm_invited_contact ;
	}

	/**
	 * @see com.ixnevex.android.framework.ui.ixnevexList.IxnevexListRenderer#updateView(View, com.ixnevex.android.framework.proxy.Displayable)
	 */
	public final void updateView(View view, WLMContact element)
	{
		CheckBox box = (CheckBox) view.findViewById(R.id.wlm_invited_contact) ;
		box.setText(element.getNameToDisplay()) ;
		// The checked state comes from the contact each time, so a reused row shows the state of
		// its current contact.
		box.setChecked(element.isChecked()) ;
		box.setOnClickListener(checkBoxClickListener) ;
		// The tag must be set on each update. The shared listener writes the checkbox state back
		// to whatever contact this tag holds.
		box.setTag(element) ;
	}

	/**
	 * A listener for the clicks on checkboxes
	 */
	private final class CheckBoxClickListener implements OnClickListener
	{
		/**
		 * @see OnClickListener#onClick(View)
		 */
		public final void onClick(View v)
		{
			((WLMContact) v.getTag()).setChecked(((CheckBox) v).isChecked()) ;
		}
	}
}
