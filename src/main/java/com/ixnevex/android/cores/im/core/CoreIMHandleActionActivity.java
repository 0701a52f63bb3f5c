/*
 * Runs queued UI actions on the IM activity. Each action id is matched against the IM action
 * resource ids, and its payload is cast to the type that the activity method takes. Any exception
 * from a wrong payload or from the activity method is caught and logged, so one bad action does
 * not escape doAction.
 */
package com.ixnevex.android.cores.im.core;

import com.ixnevex.android.framework.utilities.Debug;
import com.ixnevex.android.framework.utilities.gui.HandleAction;

import ixnevex.android.microsoft.wlm.R;

/**
 * This object is here to handle thread action.
 */
public class CoreIMHandleActionActivity<C extends CoreIMContact, G extends CoreIMGroup<C>, SERVICE extends CoreIMService<C, G>> extends HandleAction<Object> {
	
	/** Activity to do the action. */
	private CoreIMActivity<C, G, SERVICE> activity;
	
	/**
	 * Constructor for this object
	 * @param activity Reference to the activity where we have to update informations.
	 */
	public CoreIMHandleActionActivity(final CoreIMActivity<C, G, SERVICE> activity){
		this.activity = activity;
	}
	
	@Override
	public void doAction(int id, Object object) {
		try{
			if(id == R.id.CORE_IM_ACTION_UPDATE_SCREEN){
				this.activity.doActionUpdateScreenService();
			}else if(id == R.id.CORE_IM_ACTION_UPDATE_LOGIN_PHASE){
				// The login phase payload is an int array read as two values; a null payload falls
				// back to the pair (0, 1).
				int param[] = (int[])object;
				if(param == null){
					this.activity.doActionUpdateLoginPhase(0, 1);
				}else{
					this.activity.doActionUpdateLoginPhase(param[0], param[1]);
				}
			}else if(id == R.id.CORE_IM_ACTION_UPDATE_DISPLAYED_CONVERSATION){
				// Integer payloads are unboxed, so a null payload throws here and is caught below.
				this.activity.doActionUpdateDisplayedConversation(((Integer)object).intValue());
			}else if(id == R.id.CORE_IM_ACTION_UPDATE_USER_INFORMATION){
				this.activity.doActionUpdateUserInformation();
			}else if(id == R.id.CORE_IM_ACTION_AVATAR_DOWNLOADED){
				// The cast to C is unchecked; only the erased contact type is checked at runtime.
				this.activity.doActionAvatarDownloaded((C)object);
			}else if(id == R.id.CORE_IM_ACTION_CONTACT_ADDED){
				this.activity.doActionContactAdded((C)object);
			}else if(id == R.id.CORE_IM_ACTION_CONTACT_BLOCKED){
				this.activity.doActionContactBlocked((C)object);
			}else if(id == R.id.CORE_IM_ACTION_CONTACT_REMOVED){
				this.activity.doActionContactRemoved((C)object);
			}else if(id == R.id.CORE_IM_ACTION_UPDATE_CONTACT_LIST){
				this.activity.doActionUpdateContactInformation((C)object);
			}else if(id == R.id.CORE_IM_ACTION_CONVERSATION_ADDED){
				this.activity.doActionConversationAdded(((Integer)object).intValue());
			}else if(id == R.id.CORE_IM_ACTION_GO_TO_LOGIN_SCREEN){
				this.activity.doActionGoToLoginScreen();
			}else if(id == R.id.CORE_IM_ACTION_UPDATE_NB_UNREAD_MESSAGE){
				this.activity.doActionUpdateNbUnreadMessage(((Integer)object).intValue());
			}else if(id == R.id.CORE_IM_ACTION_UPDATE_CONVERSATION_NEW_MESSAGE){
				this.activity.doActionUpdateConversationNewMessage();
			}else if(id == R.id.CORE_IM_ACTION_UPDATE_CONVERSATION_PARTICIPANT){
				this.activity.doActionUpdateConversationParticipant((CoreIMConversation<CoreIMMessage>)object);
			}else if(id == R.id.CORE_IM_ACTION_REFRESH_ADVERTISING){
				this.activity.doActionRefreshAdvertising((CoreIMAdvertising)object);
			}else if(id == R.id.CORE_IM_ACTION_SET_CONVERSATION_FROM_EXTERNAL){
				this.activity.setActualConversation(((Integer)object).intValue());
			}else{
				// Ids not listed here are handed to the activity so it can handle its own actions.
				this.activity.doHandleActionUnknownID(id, object);
			}
		}catch(Exception e){
			// Failures such as a ClassCastException or an array shorter than two are logged, and
			// the action is dropped.
			Debug.printException(e);
		}
	}
}
