/*
 * Draws subscription offers and their groups as an expandable list by giving the layout ids for
 * both row kinds and filling a row from an Offer or an OfferGroup. An element row shows either a
 * status icon or a progress spinner, chosen from the offer's subscription state, plus its title
 * and description.
 */
package com.ixnevex.android.framework.subscription;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnevex.android.framework.ui.ixnevexExpandableList.IxnevexExpandableListRenderer;

import ixnevex.android.microsoft.wlm.R;

public final class OfferExpandableRenderer implements IxnevexExpandableListRenderer<OfferGroup, Offer> {
	
	public final int obtainElementView() {
		return R.layout.ixnevex_offer;
	}

	public final int obtainGroupView() {
		return R.layout.ixnevex_offer_group;
	}

	public final int getEmptyView() {
		return -1;
	}

	public final void updateElementView(final View view, final Offer element) {
		final ImageView offerStateImage	= (ImageView) view.findViewById(R.id.ixnevex_offer_status_image);
		final ProgressBar offerProgress	= (ProgressBar) view.findViewById(R.id.ixnevex_offer_status_progress);
		// Both widgets are first reset to the non-pending look, so a view last drawn for a pending
		// offer does not keep its spinner; only the PENDING case changes them again.
		offerProgress.setVisibility(View.GONE);
		offerStateImage.setVisibility(View.VISIBLE);
		
		switch (element.getSubscriptionState()) {
			case SubscriptionManager.STATE_UNSUBSCRIBED : {
				offerStateImage.setImageResource(R.drawable.dash_status_not_connected);
			} break;
				
			case SubscriptionManager.STATE_PENDING : {
				offerProgress.setVisibility(View.VISIBLE);
				// INVISIBLE rather than GONE keeps the icon's layout space while the spinner is
				// showing.
				offerStateImage.setVisibility(View.INVISIBLE);
			} break;
				
			case SubscriptionManager.STATE_SUBSCRIBED : {
				offerStateImage.setImageResource(R.drawable.dash_status_connected);
			} break;
				
			case SubscriptionManager.STATE_SUBSCRIPTION_ERROR : {
				offerStateImage.setImageResource(R.drawable.dash_status_error);
			} break;
				
			// Any state outside the four constants gets the same icon as an unsubscribed offer.
			default : {
				offerStateImage.setImageResource(R.drawable.dash_status_not_connected);
			} 
		}
		
		final TextView offerTitle = (TextView)view.findViewById(R.id.ixnevex_offer_title);
		offerTitle.setText(element.getOfferTitle());
		
		final TextView offerDescription = (TextView)view.findViewById(R.id.ixnevex_offer_description);
		offerDescription.setText(element.getOfferDescription());
	}

	public final void updateGroupView(View view, OfferGroup element) {
		final TextView groupName = (TextView) view.findViewById(R.id.ixnevex_offer_group_name);
		// The group name is wrapped in underline tags and followed by " :", so a group named
		// "News" renders as an underlined "News :".
		groupName.setText(Html.fromHtml(String.format("<u>%s :</u>", element.getName())));
	}
}
