/*
 * Wraps a SmileyManager for one IM service and keeps a separate list of high-quality smileys. The
 * constructor has the service register its regular smileys into the wrapped manager and its
 * high-quality ones back through registerSmileyHQ, so both are in place before any lookup. Message
 * formatting hands the service's service manager to the wrapped manager.
 */
package com.ixnevex.android.cores.im.core;

import com.ixnevex.android.framework.utilities.text.CharElementList;
import com.ixnevex.android.framework.utilities.text.SmileyManager;

import java.util.ArrayList;

public final class CoreIMSmileyManager {
	
	private CoreIMService<? extends CoreIMContact, ? extends CoreIMGroup<? extends CoreIMContact>> imService;
	private SmileyManager imSmileyManager;
	/**
	 * Created on the first registration; stays null if the service registers none, which the
	 * getters treat as an empty list.
	 */
	private ArrayList<SmileyManager.Smiley> smileyHQ;
	
	public CoreIMSmileyManager(CoreIMService<? extends CoreIMContact, ? extends CoreIMGroup<? extends CoreIMContact>> imService) {
		
		this.imService = imService;
		imSmileyManager = new SmileyManager();
		initSmiley();
	}	

	//--------------------------------------------------------------------------
	// REGISTRATION SMILEY
	//--------------------------------------------------------------------------	

	private final void initSmiley() {
		
		imService.initSmiley(imSmileyManager);
		// Passes this so the service can call registerSmileyHQ; it runs inside the constructor,
		// after imService and imSmileyManager are set.
		imService.initSmileyHQ(this);
	}

	//--------------------------------------------------------------------------
	// IM FUNCTIONS
	//--------------------------------------------------------------------------	
	
	public final CharSequence getMessage(final String text) {
		
		return imSmileyManager.createCharSequence(imService.getServiceManager(), text);			
 	}

	public final CharSequence getMessageSampleSize(final String text, final int max) {
		
		return imSmileyManager.createCharSequenceSampleSize(imService.getServiceManager(), text, max);			
 	}	
	
	public final SmileyManager.Smiley getSmiley(final int index) {
		
		return imSmileyManager.getSmiley(index);
	}
	
	public final int getNumberOfSmiley() {
		
		return imSmileyManager.numberOfSmiley();
	}
	
	public final CharElementList createCharElementList(final String text) {
		
		return imSmileyManager.createCharElementList(text);
	}

	public final SmileyManager.Smiley getSmileyHQ(final int index) {
		
		// Gives null when none were registered; otherwise the index must be from 0 to size minus
		// 1, or ArrayList throws IndexOutOfBoundsException.
		return smileyHQ == null ? null : smileyHQ.get(index);			
	}
 
	public final void registerSmileyHQ(final int resourceID, final String smileySymb, final String... smileyOtherSymb) {
		
		if( smileyHQ == null) {
			
			smileyHQ = new ArrayList<SmileyManager.Smiley>();
		}

		// Appends in call order, so a smiley's index is its registration position; a repeated
		// symbol is added again, not merged.
		smileyHQ.add(new SmileyManager.Smiley(resourceID, smileySymb, smileyOtherSymb));
	}	
	
	public final int getNumberOfSmileyHQ() {
		
		return smileyHQ == null ? 0 : smileyHQ.size();
	} 	
}
