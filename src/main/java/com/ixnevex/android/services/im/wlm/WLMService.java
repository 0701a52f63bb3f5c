/*
 * Adapts the generic instant-messaging service core to this protocol. It supplies
 * protocol-specific drawables, sound names, emoticon tables and notification text. A
 * display-by-email flag is set from the local settings dialog and read by every method that picks
 * a contact or sender label. New conversations and messages pass a gate that depends on the
 * contact list and a saved allow-all preference. initSettingsDialog fills the dialog from
 * SharedPreferences and wires radioListener. validateSettingsLocalService later reads the same
 * controls back, saves them and asks WLMActivity to refresh.
 */
package com.ixnevex.android.services.im.wlm;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixnevex.android.cores.im.core.CoreIMConversation;
import com.ixnevex.android.cores.im.core.CoreIMMessage;
import com.ixnevex.android.cores.im.core.CoreIMService;
import com.ixnevex.android.cores.im.core.CoreIMSmileyManager;
import com.ixnevex.android.framework.core.ServiceDescription;
import com.ixnevex.android.framework.utilities.text.SmileyManager;
import com.ixnevex.android.framework.utilities.text.UtilText;

import ixnevex.android.microsoft.wlm.R;

/**
 * WLM implementation of CoreIMService.
 * 
 */
public final class WLMService extends CoreIMService<WLMContact, WLMGroup>
{
	/** Constant SETTING_KEY_SHOW_OFFLINE_CONTACT. */
	static final String SETTING_KEY_SHOW_OFFLINE_CONTACT = "setting_show_offline_contact";
	/** Constant SETTING_KEY_SORT_CONTACT_BY_GROUP. */
	static final String SETTING_KEY_SORT_CONTACT_BY_GROUP = "setting_sortcontactbygroup";
	/** Constant SETTING_KEY_SHOW_CONTACT_BY_EMAIL. */
	static final String SETTING_KEY_SHOW_CONTACT_BY_EMAIL = "setting_showcontactbyemail";
	/** Constant SETTING_KEY_SHOW_CONTACT_BY_NAME. */
	private static final String SETTING_KEY_SHOW_CONTACT_BY_NAME = "setting_showcontactbyname";
	/** Constant SETTING_KEY_SORT_CONTACT_BY_STATUS. */
	private static final String SETTING_KEY_SORT_CONTACT_BY_STATUS = "setting_sortcontactbystatus";

	/** Constant FOLDER_TO_SAVE_PHOTO. */
	private static final String FOLDER_TO_SAVE_PHOTO = "wlm_takephoto";
	
	/** Constant WLM_PREFERENCE_ALLOWALL. */
	public static final String WLM_PREFERENCE_ALLOWALL = "wlm_setting_allowall";

	/** Field isDisplayedByEmail. */
	private boolean isDisplayedByEmail;
	
	/** Field radioListener. */
	private final RadioGroup.OnCheckedChangeListener radioListener = new RadioGroup.OnCheckedChangeListener()
	{
		// Enables the offline-contacts checkbox only while sort-by-group is the checked radio
		// button. It reads the checkbox from the group's tag, so initSettingsDialog must store it
		// there first; with no tag, setEnabled would be called on null.
		@Override
		public void onCheckedChanged(RadioGroup view, int id)
		{
			((CheckBox)view.getTag()).setEnabled(R.id.wlm_settings_sort_contacts_by_group == id);
		}
	};

	/**
	 * Constructor of WLMService.
	 * 
	 * @param serviceDescription
	 *            serviceDescription
	 */
	public WLMService(ServiceDescription serviceDescription)
	{
		super(serviceDescription);
	}

	@Override
	public final WLMContact createCoreIMContact(String contactID)
	{
		// Only the ID is known when a contact is created here, so the second constructor argument
		// is left null.
		return new WLMContact(contactID, null);
	}

	@Override
	public final int getDashInformationContact()
	{
		return R.drawable.wlm_tab_contact_list;
	}
	
	@Override
	public final int getDashInformationMessage(int nbMessage)
	{
		// Any count above zero selects the "on" tab icon. For example, 3 gives the "on" icon, and
		// 0 or a negative count gives the "off" icon.
		return nbMessage > 0 ? R.drawable.wlm_tab_conversation_list_on : R.drawable.wlm_tab_conversation_list_off;
	}

	@Override
	public final int getDashUserStatus(int userStatus)
	{
		// Delegates to the shared status-to-image table in WLMConstant, so the dash and other
		// status displays stay consistent.
		return WLMConstant.getStatusImageFromValue(userStatus, false);
	}
	
	@Override
	public final WLMGroup createCoreIMGroup(String id, String name)
	{
		return new WLMGroup(id, name);
	}
	
	/**
	 * Set isDisplayByEmail value.
	 * 
	 * @param isDisplayedByEmail
	 *            New value
	 */
	final void setIsDisplayedByEmail(boolean isDisplayedByEmail)
	{
		// Updates only the in-memory flag that the label methods read; saving it to preferences is
		// done separately in validateSettingsLocalService.
		this.isDisplayedByEmail = isDisplayedByEmail;
	}
	
	/**
	 * Get IsDisplayedByEmail value.
	 * 
	 * @return IsDisplayedByEmail.
	 */
	final boolean isDisplayedByEmail()
	{
		return isDisplayedByEmail;
	}
	
	@Override
	public final void initSmiley(SmileyManager smileyManagerToFill)
	{
		// Each call ties one drawable to every text form listed after it, and case variants are
		// written out one by one. The codes here must stay in step with initSmileyHQ, which
		// registers the same text forms against the high-resolution drawables.
		smileyManagerToFill.register(R.drawable.wlm_em_regular_smile, ":)", ":-)");
		smileyManagerToFill.register(R.drawable.wlm_em_wide_smile, ":D", ":-D", ":d", ":-d");
		smileyManagerToFill.register(R.drawable.wlm_em_wink_smile_end, ";)", ";-)");
		smileyManagerToFill.register(R.drawable.wlm_em_surprise_smile, ":o", ":-o", ":O", ":-O");
		smileyManagerToFill.register(R.drawable.wlm_em_tongue_smile, ":p", ":-p", ":P", ":-P");
		smileyManagerToFill.register(R.drawable.wlm_em_shades_smile, "(H)", "(h)");
		smileyManagerToFill.register(R.drawable.wlm_em_angry_smile, ":@", ":-@");
		smileyManagerToFill.register(R.drawable.wlm_em_confused_smile, ":s", ":S", ":-S", ":-s");
		smileyManagerToFill.register(R.drawable.wlm_em_red_smile, ":$", ":-$");
		smileyManagerToFill.register(R.drawable.wlm_em_sad_smile, ":(", ":-(");
		smileyManagerToFill.register(R.drawable.wlm_em_cry_smile, ":'(");
		smileyManagerToFill.register(R.drawable.wlm_em_what_smile, ":-|", ":|");
		smileyManagerToFill.register(R.drawable.wlm_em_devil_smile, "(6)");
		smileyManagerToFill.register(R.drawable.wlm_em_angel_smile, "(A)", "(a)");
		smileyManagerToFill.register(R.drawable.wlm_em_zipit, ":-#");
		smileyManagerToFill.register(R.drawable.wlm_em_aggressive, "8o|");
		smileyManagerToFill.register(R.drawable.wlm_em_campy, "8-|");
		smileyManagerToFill.register(R.drawable.wlm_em_annoyed, "^o)");
		smileyManagerToFill.register(R.drawable.wlm_em_rumors, ":-*");
		smileyManagerToFill.register(R.drawable.wlm_em_ill, "+o(");
		smileyManagerToFill.register(R.drawable.wlm_em_skeptical, "*-)");
		smileyManagerToFill.register(R.drawable.wlm_em_party, "<:o)");
		smileyManagerToFill.register(R.drawable.wlm_em_uninterested, ":^)");
		smileyManagerToFill.register(R.drawable.wlm_em_shifty, "8-)");
		smileyManagerToFill.register(R.drawable.wlm_em_unimpressed, "|-)");
		smileyManagerToFill.register(R.drawable.wlm_em_coffee, "(c)", "(C)");
		smileyManagerToFill.register(R.drawable.wlm_em_beer, "(b)", "(B)");
		smileyManagerToFill.register(R.drawable.wlm_em_cocktl, "(d)", "(D)");
		smileyManagerToFill.register(R.drawable.wlm_em_cake, "(^)");
		smileyManagerToFill.register(R.drawable.wlm_em_heart, "(l)", "(L)");
		smileyManagerToFill.register(R.drawable.wlm_em_br_heart, "(u)", "(U)");
		smileyManagerToFill.register(R.drawable.wlm_em_lips, "(k)", "(K)");
		smileyManagerToFill.register(R.drawable.wlm_em_gift, "(g)", "(G)");
		smileyManagerToFill.register(R.drawable.wlm_em_film, "(~)");
		smileyManagerToFill.register(R.drawable.wlm_em_phone, "(t)", "(T)");
		smileyManagerToFill.register(R.drawable.wlm_em_light, "(i)", "(I)");
		smileyManagerToFill.register(R.drawable.wlm_em_moon, "(S)");
		smileyManagerToFill.register(R.drawable.wlm_em_star, "(*)");
		smileyManagerToFill.register(R.drawable.wlm_em_snail, "(sn)", "(SN)");
		smileyManagerToFill.register(R.drawable.wlm_em_plate, "(pl)", "(PL)");
		smileyManagerToFill.register(R.drawable.wlm_em_bowl, "(||)");
		smileyManagerToFill.register(R.drawable.wlm_em_pizza, "(pi)", "(PI)");
		smileyManagerToFill.register(R.drawable.wlm_em_ball, "(so)", "(SO)");
		smileyManagerToFill.register(R.drawable.wlm_em_car, "(au)", "(AU)");
		smileyManagerToFill.register(R.drawable.wlm_em_plane, "(ap)", "(AP)");
		smileyManagerToFill.register(R.drawable.wlm_em_umbrella, "(um)", "(UM)");
		smileyManagerToFill.register(R.drawable.wlm_em_oasis, "(ip)", "(IP)");
	}
	
	@Override
	public final void initSmileyHQ(CoreIMSmileyManager coreIMSmileyManager)
	{
		// Mirrors initSmiley entry for entry, using the high-resolution drawables; a code added to
		// one list should be added to the other.
		coreIMSmileyManager.registerSmileyHQ(R.drawable.wlm_em_regular_smile_hq, ":)", ":-)");
		coreIMSmileyManager.registerSmileyHQ(R.drawable.wlm_em_wide_smile_hq, ":D", ":-D", ":d", ":-d");
		coreIMSmileyManager.registerSmileyHQ(R.drawable.wlm_em_wink_smile_end_hq, ";)", ";-)");
		coreIMSmileyManager.registerSmileyHQ(R.drawable.wlm_em_surprise_smile_hq, ":o", ":-o", ":O", ":-O");
		coreIMSmileyManager.registerSmileyHQ(R.drawable.wlm_em_tongue_smile_hq, ":p", ":-p", ":P", ":-P");
		coreIMSmileyManager.registerSmileyHQ(R.drawable.wlm_em_shades_smile_hq, "(H)", "(h)");
		coreIMSmileyManager.registerSmileyHQ(R.drawable.wlm_em_angry_smile_hq, ":@", ":-@");
		coreIMSmileyManager.registerSmileyHQ(R.drawable.wlm_em_confused_smile_hq, ":s", ":S", ":-S", ":-s");
		coreIMSmileyManager.registerSmileyHQ(R.drawable.wlm_em_red_smile_hq, ":$", ":-$");
		coreIMSmileyManager.registerSmileyHQ(R.drawable.wlm_em_sad_smile_hq, ":(", ":-(");
		coreIMSmileyManager.registerSmileyHQ(R.drawable.wlm_em_cry_smile_hq, ":'(");
		coreIMSmileyManager.registerSmileyHQ(R.drawable.wlm_em_what_smile_hq, ":-|", ":|");
		coreIMSmileyManager.registerSmileyHQ(R.drawable.wlm_em_devil_smile_hq, "(6)");
		coreIMSmileyManager.registerSmileyHQ(R.drawable.wlm_em_angel_smile_hq, "(A)", "(a)");
		coreIMSmileyManager.registerSmileyHQ(R.drawable.wlm_em_zipit_hq, ":-#");
		coreIMSmileyManager.registerSmileyHQ(R.drawable.wlm_em_aggressive_hq, "8o|");
		coreIMSmileyManager.registerSmileyHQ(R.drawable.wlm_em_campy_hq, "8-|");
		coreIMSmileyManager.registerSmileyHQ(R.drawable.wlm_em_annoyed_hq, "^o)");
		coreIMSmileyManager.registerSmileyHQ(R.drawable.wlm_em_rumors_hq, ":-*");
		coreIMSmileyManager.registerSmileyHQ(R.drawable.wlm_em_ill_hq, "+o(");
		coreIMSmileyManager.registerSmileyHQ(R.drawable.wlm_em_skeptical_hq, "*-)");
		coreIMSmileyManager.registerSmileyHQ(R.drawable.wlm_em_party_hq, "<:o)");
		coreIMSmileyManager.registerSmileyHQ(R.drawable.wlm_em_uninterested_hq, ":^)");
		coreIMSmileyManager.registerSmileyHQ(R.drawable.wlm_em_shifty_hq, "8-)");
		coreIMSmileyManager.registerSmileyHQ(R.drawable.wlm_em_unimpressed_hq, "|-)");
		coreIMSmileyManager.registerSmileyHQ(R.drawable.wlm_em_coffee_hq, "(c)", "(C)");
		coreIMSmileyManager.registerSmileyHQ(R.drawable.wlm_em_beer_hq, "(b)", "(B)");
		coreIMSmileyManager.registerSmileyHQ(R.drawable.wlm_em_cocktl_hq, "(d)", "(D)");
		coreIMSmileyManager.registerSmileyHQ(R.drawable.wlm_em_cake_hq, "(^)");
		coreIMSmileyManager.registerSmileyHQ(R.drawable.wlm_em_heart_hq, "(l)", "(L)");
		coreIMSmileyManager.registerSmileyHQ(R.drawable.wlm_em_br_heart_hq, "(u)", "(U)");
		coreIMSmileyManager.registerSmileyHQ(R.drawable.wlm_em_lips_hq, "(k)", "(K)");
		coreIMSmileyManager.registerSmileyHQ(R.drawable.wlm_em_gift_hq, "(g)", "(G)");
		coreIMSmileyManager.registerSmileyHQ(R.drawable.wlm_em_film_hq, "(~)");
		coreIMSmileyManager.registerSmileyHQ(R.drawable.wlm_em_phone_hq, "(t)", "(T)");
		coreIMSmileyManager.registerSmileyHQ(R.drawable.wlm_em_light_hq, "(i)", "(I)");
		coreIMSmileyManager.registerSmileyHQ(R.drawable.wlm_em_moon_hq, "(S)");
		coreIMSmileyManager.registerSmileyHQ(R.drawable.wlm_em_star_hq, "(*)");
		coreIMSmileyManager.registerSmileyHQ(R.drawable.wlm_em_snail_hq, "(sn)", "(SN)");
		coreIMSmileyManager.registerSmileyHQ(R.drawable.wlm_em_plate_hq, "(pl)", "(PL)");
		coreIMSmileyManager.registerSmileyHQ(R.drawable.wlm_em_bowl_hq, "(||)");
		coreIMSmileyManager.registerSmileyHQ(R.drawable.wlm_em_pizza_hq, "(pi)", "(PI)");
		coreIMSmileyManager.registerSmileyHQ(R.drawable.wlm_em_ball_hq, "(so)", "(SO)");
		coreIMSmileyManager.registerSmileyHQ(R.drawable.wlm_em_car_hq, "(au)", "(AU)");
		coreIMSmileyManager.registerSmileyHQ(R.drawable.wlm_em_plane_hq, "(ap)", "(AP)");
		coreIMSmileyManager.registerSmileyHQ(R.drawable.wlm_em_umbrella_hq, "(um)", "(UM)");
		coreIMSmileyManager.registerSmileyHQ(R.drawable.wlm_em_oasis_hq, "(ip)", "(IP)");
	}

	@Override
	public final String getSoundContactConnecting()
	{
		return "wlm_sound_connect";
	}

	/**
	 * Only a nudge gets its own sound; every other action value, including joins, leaves and file
	 * transfers, plays the normal message sound.
	 */
	@Override
	public final String getSoundNewMessage(CoreIMMessage message)
	{
		// action 1 is a nudge
		return message.getActionMessage() == 1 ? "wlm_sound_nudge"
				: "wlm_sound_message";
	}

	@Override
	public final String getFolderToSavePhoto()
	{
		return FOLDER_TO_SAVE_PHOTO;
	}

	@Override
	public final String getNotifyContactToDisplayStatusChanged(String contactID)
	{
		// Shows the contact's nickname by default and the raw contact ID when display by email is
		// on; widgetGetSenderToDisplay makes the same choice.
		if (!isDisplayedByEmail)
		{
			return getContactInformation(contactID).getNickname();
		}
		else
		{
			return contactID;
		}
	}

	@Override
	public final void invitationReceived(String contactID)
	{
		// The contact ID is not used; the same invitation dialog is shown whoever sent the invite.
		showDialogService(WLMActivity.DIALOG_INVITATION_RECEIVED);
	}

	@Override
	public final int getDefaultAvatarResourceID()
	{
		return R.drawable.wlm_avatar_buddy;
	}

	@Override
	public final int getStatusBarNotificationNewMessageIconToDisplay()
	{
		return R.drawable.wlm_notification_logo;
	}

	@Override
	public final CharSequence getStatusBarNotificationNewMessageTextToDisplay(CoreIMMessage coreIMMessage)
	{
		// Stays null for action 4 and for any value the switch does not handle, so callers can
		// receive null notification text.
		CharSequence msg = null;
		int actionMessage = coreIMMessage.getActionMessage();

		// action 4 gets no notification text
		if (actionMessage != 4)
		{
			// The sender is resolved once through getMessageSenderToDisplay, so the email or
			// nickname setting also applies to notification text.
			String senderToDisplay = getMessageSenderToDisplay(coreIMMessage.isSentByMe(), coreIMMessage.getSenderID());

			// 0: text, 1: nudge, 2: joined, 3: left, 5: file transfer
			switch (actionMessage)
			{
				case 0:
					// The string resource is a template whose parameters are filled in order,
					// sender then message body; the result is passed to the smiley manager to
					// build the displayed text.
					msg = getSmileyManager().getMessage(
							UtilText.replaceParameters(getResources().getString(R.string.wlm_alert_user_new_message),
									senderToDisplay, coreIMMessage.getMessage()));
					break;
				case 1:
					msg = getSmileyManager().getMessage(
							UtilText.replaceParameters(getResources().getString(R.string.wlm_conversation_nudge),
									senderToDisplay));
					break;
				case 2:
					msg = getSmileyManager().getMessage(
							UtilText.replaceParameters(getResources().getString(R.string.wlm_conversation_joined),
									senderToDisplay));
					break;
				case 3:
					msg = getSmileyManager().getMessage(
							UtilText.replaceParameters(getResources().getString(R.string.wlm_conversation_left),
									senderToDisplay));
					break;
				case 5:
					// For file transfers, the transfer is looked up by the message's transfer ID
					// so that its name can fill the second template parameter.
					msg = getSmileyManager()
							.getMessage(
									UtilText.replaceParameters(
											getResources().getString(R.string.wlm_alert_user_new_file_transfer),
											senderToDisplay,
											getCoreIMFileTransfer(coreIMMessage.getFileTransferID())
													.getFileTransferName()));
					break;

				default:
					break;
			}
		}
		return msg;
	}

	@Override
	public final CharSequence getStatusBarNotificationNewMessageTitleToDisplay(CoreIMMessage coreIMMessage)
	{
		// The title always starts with the app name; " - " and the service name are appended only
		// when a dash exists, giving for example "app name - service name".
		StringBuffer sb = new StringBuffer(getResources().getString(R.string.app_name));

		if (isDashExists())
		{
			sb.append(" - ").append(getServicedDescription().getServiceName());
		}
		return sb.toString();
	}

	@Override
	protected final void addMessageIntoConversation(int conversationID, CoreIMMessage coreIMMessage)
	{
		// A message is dropped silently when its conversation is not found or fails the same gate
		// that addConversation uses.
		CoreIMConversation<CoreIMMessage> c = getConversationById(conversationID);

		if (c != null && checkIfConversationCanBeUpdated(c))
		{
			super.addMessageIntoConversation(conversationID, coreIMMessage);
		}
	}
	
	@Override
	protected final void addConversation(CoreIMConversation<CoreIMMessage> c)
	{
		// One-to-one conversations with contacts outside the list are only created when the
		// allow-all preference permits them.
		if (checkIfConversationCanBeUpdated(c))
		{
			super.addConversation(c);
		}
	}
	
	private final boolean checkIfConversationCanBeUpdated(CoreIMConversation<CoreIMMessage> c)
	{
		// Multi-user conversations always pass, and one-to-one conversations pass when the contact
		// is in the contact list. Otherwise the allow-all preference decides, and it defaults to
		// true when it was never saved. The same true default is used by initSettingsDialog.
		return c.isMultiConversation() ? true : getContactInformation(c.getContactId()).isIntoContactList() ? true
				: serviceManager.getSharedPreferences(getServicedDescription()).getBoolean(WLM_PREFERENCE_ALLOWALL, true);
	}

	@Override
	public final int getDashMainIcon(int userStatus)
	{
		return WLMConstant.getDashMainIcon(userStatus);
	}
	
	@Override
	public final String widgetGetSenderToDisplay(String contactID)
	{
		String senderToDisplay;
		
		// Chooses between nickname and raw contact ID the same way as
		// getNotifyContactToDisplayStatusChanged.
		if (!isDisplayedByEmail)
		{
			senderToDisplay = getContactInformation(contactID).getNickname();
		}
		else
		{
			senderToDisplay = contactID;
		}
		return senderToDisplay;
	}
	
	@Override
	public final String getMessageSenderToDisplay(boolean isSentByMe, String defaultSender)
	{
		String sender;
		
		// In email mode, the user's own messages show the user ID and other messages show the
		// given sender string unchanged. In nickname mode, the choice is left to the base class.
		if (isDisplayedByEmail)
		{
			sender = isSentByMe ? getUserID() : defaultSender;
		}
		else
		{
			sender = super.getMessageSenderToDisplay(isSentByMe, defaultSender);
		}
		return sender;
	}
	
	@Override
	public final boolean enableFileTransfer()
	{
		// File transfer is offered only when the resource flag is on and write access to external
		// storage has been granted; either one being false disables it.
		return getResources().getBoolean(R.bool.wlm_config_file_transfer_mode) && isWriteExternalStorageGranted();
	}
	
	/**
	 * Enable Popup auto sign in if set in XML.
	 * @return true if popup enabled
	 */
	public final boolean enablePopupAutoSignIn()
	{
		// Read from a boolean resource, so it can be changed per build without touching code.
		return getResources().getBoolean(R.bool.wlm_config_popup_auto_signin);
	}
	
	@Override
	public final int getSettingsLocalLayout()
	{
		return R.layout.wlm_settings_preview_local;
	}
	
	@Override
	public final void initSettingsDialog(View parent)
	{
		// Each control starts from its saved value, or from a default when nothing is saved. The
		// defaults are: email off, nickname on, group sort on, status sort off, offline contacts
		// shown, allow-all on. These defaults should match other reads of the same keys.
		SharedPreferences sharedPref = serviceManager.getSharedPreferences(getServicedDescription());
		
		((RadioButton)parent.findViewById(R.id.wlm_settings_show_contacts_by_email)).setChecked(sharedPref
				.getBoolean(SETTING_KEY_SHOW_CONTACT_BY_EMAIL, false));
		((RadioButton)parent.findViewById(R.id.wlm_settings_show_contacts_by_nickname)).setChecked(sharedPref
				.getBoolean(SETTING_KEY_SHOW_CONTACT_BY_NAME, true));

		boolean isSortByGroup = sharedPref.getBoolean(SETTING_KEY_SORT_CONTACT_BY_GROUP, true);
		((RadioButton)parent.findViewById(R.id.wlm_settings_sort_contacts_by_group)).setChecked(isSortByGroup);
		((RadioButton)parent.findViewById(R.id.wlm_settings_sort_contacts_by_status)).setChecked(sharedPref
				.getBoolean(SETTING_KEY_SORT_CONTACT_BY_STATUS, false));
		
		CheckBox chx = (CheckBox)parent.findViewById(R.id.wlm_settings_show_offline_contacts);
		chx.setChecked(sharedPref.getBoolean(SETTING_KEY_SHOW_OFFLINE_CONTACT, true));
		// Starts the offline checkbox in the same enabled state that radioListener would give it
		// for the current sort choice.
		chx.setEnabled(isSortByGroup);
		RadioGroup radioGroup = (RadioGroup)parent.findViewById(R.id.wlm_settings_radiogroup_sort);
		// The tag is set, and the listener attached, only after the radio buttons are checked, so
		// setting their initial state does not call radioListener.
		radioGroup.setTag(chx);
		radioGroup.setOnCheckedChangeListener(radioListener);
		
		((CheckBox)parent.findViewById(R.id.wlm_settings_allowall)).setChecked(sharedPref.getBoolean(WLM_PREFERENCE_ALLOWALL, true));
	}
	
	@Override
	public final void validateSettingsLocalService(AlertDialog dialog)
	{
		// Values are collected on one editor and written together by the commit below.
		SharedPreferences.Editor editor = serviceManager.getSharedPreferences(getServicedDescription()).edit();
		
		final boolean isSortByGroup = ((RadioButton)dialog.findViewById(R.id.wlm_settings_sort_contacts_by_group))
				.isChecked();
		final boolean isDisplayedByEmail = ((RadioButton)dialog.findViewById(R.id.wlm_settings_show_contacts_by_email))
				.isChecked();
		// This is true only when the display mode changed, for example from email to nickname
		// (true ^ false = true). It must be computed before setIsDisplayedByEmail overwrites the
		// field; otherwise it would always be false.
		boolean refreshContactDisplayed = isDisplayedByEmail() ^ isDisplayedByEmail;
		
		setIsDisplayedByEmail(isDisplayedByEmail);
		editor.putBoolean(SETTING_KEY_SHOW_CONTACT_BY_EMAIL, isDisplayedByEmail);
		editor.putBoolean(SETTING_KEY_SHOW_CONTACT_BY_NAME,
				((RadioButton)dialog.findViewById(R.id.wlm_settings_show_contacts_by_nickname)).isChecked());
		editor.putBoolean(SETTING_KEY_SORT_CONTACT_BY_GROUP, isSortByGroup);
		editor.putBoolean(SETTING_KEY_SORT_CONTACT_BY_STATUS,
				((RadioButton)dialog.findViewById(R.id.wlm_settings_sort_contacts_by_status)).isChecked());
		editor.putBoolean(WLM_PREFERENCE_ALLOWALL, ((CheckBox)dialog.findViewById(R.id.wlm_settings_allowall)).isChecked());
		// The offline checkbox value is saved even while the checkbox is disabled because status
		// sort is chosen.
		final boolean showOfflineContacts = ((CheckBox)dialog.findViewById(R.id.wlm_settings_show_offline_contacts)).isChecked();
		editor.putBoolean(SETTING_KEY_SHOW_OFFLINE_CONTACT, showOfflineContacts);
		
		// commit writes synchronously, so preferences are stored before the activity is asked to
		// refresh from them.
		editor.commit();
		
		// With no activity, only the preferences and the in-memory flag are updated, and no
		// refresh happens.
		WLMActivity activity = (WLMActivity)getActivity();
		
		if (activity != null)
		{
			// A group-list refresh is requested only when the sort mode differs from the
			// activity's current one. The last argument is true only for group sort with offline
			// contacts hidden; for example, group sort with the checkbox cleared gives true.
			boolean refreshGroupList = activity.isSortedByGroup() ^ isSortByGroup;
			activity.validateSettingsLocalService(refreshGroupList, refreshContactDisplayed, isSortByGroup, isSortByGroup && !showOfflineContacts);
		}
	}

	@Override
	public int getTextWarningAutoSignIn()
	{
		return R.string.wlm_auto_sign_in_information;
	}
}
