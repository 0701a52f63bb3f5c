/*
 * Adapts the generic instant-messaging activity to one messaging service. It supplies layout,
 * drawable and string resources, fills list rows, notifications and profile screens from contact
 * and conversation data, and turns confirm-dialog answers into service calls. Most methods are
 * callbacks the base class invokes: they read state from imService and write into the views they
 * are handed. Login, status-dialog and profile callbacks all read and update the same fields: the
 * login checkboxes, the chosen userStatus and the avatar carousel. The login and profile layouts
 * must therefore be initialised before the callbacks that touch them. At creation a background
 * availability check can replace the UI with a forced-update dialog.
 */
package com.ixnevex.android.services.im.wlm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnevex.android.cores.im.core.CoreIMActivity;
import com.ixnevex.android.cores.im.core.CoreIMContact;
import com.ixnevex.android.cores.im.core.CoreIMContextMenu;
import com.ixnevex.android.cores.im.core.CoreIMConversation;
import com.ixnevex.android.cores.im.core.CoreIMMessage;
import com.ixnevex.android.cores.im.core.CoreIMSmileyManager;
import com.ixnevex.android.cores.im.core.CoreIMStatus;
import com.ixnevex.android.framework.capptain.Analytics;
import com.ixnevex.android.framework.core.ServiceDescription;
import com.ixnevex.android.framework.filetransfer.FileTransferManager;
import com.ixnevex.android.framework.proxy.ConnectionConfiguration;
import com.ixnevex.android.framework.proxy.Proxy;
import com.ixnevex.android.framework.ui.ixnevexCarousel.IxnevexCarousel;
import com.ixnevex.android.framework.ui.ixnevexCarousel.IxnevexCarouselResources;
import com.ixnevex.android.framework.ui.ixnevexList.IxnevexList;
import com.ixnevex.android.framework.ui.ixnevexList.IxnevexListModel;
import com.ixnevex.android.framework.ui.ixnevexList.IxnevexListRenderer;
import com.ixnevex.android.framework.utilities.Debug;
import com.ixnevex.android.framework.utilities.cache.Cache;
import com.ixnevex.android.framework.utilities.gui.DialogIDProvider;
import com.ixnevex.android.framework.utilities.text.UtilText;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ixnevex.android.microsoft.wlm.R;

import mobpartner.ad.sdk.MobPartnerSDK;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The generic parameters bind the base activity to this service's contact, group and service
 * types, so imService is a WLMService and the list callbacks receive WLMContact and WLMGroup
 * instances directly.
 */
public final class WLMActivity extends CoreIMActivity<WLMContact, WLMGroup, WLMService> {

	/**
	 * Avatar size cap in KiB. pictureHasBeenPicked compares it against the file length shifted
	 * right by 10. 1024 KiB is 1 MiB, and the error message shows 1024 >> 10 = 1.
	 */
	private static final int IMAGE_AVATAR_SIZE_LIMIT = 1024;
	/**
	 * Sample-size argument passed to each getMessageSampleSize call in this class, so nicknames,
	 * messages, titles and quick texts render emoticons at one size.
	 */
	private static final int SIZE_SAMPLE_EMOTICON = 2;

	/**
	 * Assigned in initScreenLoadingLayoutAnimation. updateScreenLoadingPhase checks it for null,
	 * so phase updates arriving before the loading layout exists are ignored.
	 */
	private ProgressBar loadingProgressBar;
	/**
	 * Dialogue reçu lorsque l'on a reçu une demande d'invitation.
	 */
	private AlertDialog dialogInvitationReceived;

	/**
	 * Indique si le tri dans la liste est effectue par groupe ou non.
	 */
	private boolean isSortedByGroup;
	/**
	 * Indique le status de l'utilisateur sur la page de chargement.
	 */
	int userStatus;

	/**
	 * Login-screen checkboxes, all three assigned together in initScreenLoginLayoutOption.
	 * onViewClick keeps them nested: auto sign-in implies a saved password, which implies
	 * remember-me, and unchecking an outer box clears the inner ones.
	 */
	private CheckBox checkboxSavePassword;
	private CheckBox checkboxAutoSignIn;
	private CheckBox checkboxRememberMe;

	/**
	 * Avatar picker on the profile screen, keyed by string. initScreenProfileLayout registers the
	 * built-in images, and the key "avatarmyavatar" holds a custom picture. validateProfile reads
	 * the current entry to choose between a default-avatar command and an upload.
	 */
	private IxnevexCarousel<String> carouselAvatar;

	/**
	 * Remembered layout of tab 0, so updateTabImageView can refresh the avatar and status frame
	 * later when it is called with a null layout.
	 */
	private RelativeLayout relativeLayoutTabProfile;

	/**
	 * Identificateur incrémental des popups de la communauté.
	 */
	final static int DIALOG_INVITATION_RECEIVED = DialogIDProvider.nextServiceDialogID(0, 1);

	/**
	 * onCreateDialogInternal and onPrepareDialogInternal dispatch on these IDs in an if/else
	 * chain, so they must differ from each other and from the base class IDs, or the first
	 * matching branch would take over.
	 */
	final static int DIALOG_SHOW_DOWNLOADED_PHOTO = DialogIDProvider.nextServiceDialogID(0, 1);

	/**
	 * Kept so clickOnItemList can dismiss the participant list once a contact has been picked from
	 * it.
	 */
	private AlertDialog dialogUserInMultiConversation;
	/**
	 * Created lazily by getUserInMultiConversationRenderer and shared by every participant-list
	 * dialog.
	 */
	private WLMContactInMultiConversationRenderer userInMultiConversationRenderer;

	final static int DIALOG_USER_IN_MULTICONVERSATION = DialogIDProvider.nextServiceDialogID(0, 1);

	public boolean isSortedByGroup() {
		return isSortedByGroup;
	}

	@Override
	public final int getServiceCommunity() {
		return 1;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The base onCreate runs first, so the activity is fully set up before the availability
		// check can swap the content view.
		super.onCreate(savedInstanceState);

		// Checks that the service is still available, otherwise forces an update
		AsyncTask<Void, Void, Boolean> check = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				// Defaults to success. Being offline, a non-200 reply, or an unexpected error in
				// either probe leaves the service treated as available. Only an exact disabled
				// reply or a failed host lookup returns false.
				boolean isResponseSuccess = true;
				ConnectivityManager cm = (ConnectivityManager) WLMActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo ni = cm.getActiveNetworkInfo();
				// With no active, connected network the check returns true at once, so an offline
				// start never triggers the update dialog.
				if (ni != null && ni.isConnected()) {
				}else {
					// offline
					return isResponseSuccess;
				}
				try {
					// The default locale, for example en_US, is appended as the country query
					// parameter of the status request.
					final String local_url = "http://status.service.example/check/?country=" + Locale.getDefault().toString();
					Debug.hasLog = true;
					Debug.printd("url: ", local_url);

					final DefaultHttpClient httpclient = new DefaultHttpClient();
					final HttpResponse httpresponse = httpclient.execute(new HttpGet(local_url));
					// Only a 200 response is read. Any other status code falls through to the
					// host-resolution probe below.
					if (httpresponse.getStatusLine().getStatusCode() == 200) {
						final HttpEntity entity = httpresponse.getEntity();
						final BufferedReader r = new BufferedReader(new InputStreamReader(entity.getContent()));
						// Only the first line of the body is compared, and the reader is closed
						// and the entity consumed before the comparison.
						String content = r.readLine();
						r.close();
						entity.consumeContent();
						Debug.hasLog = true;
						Debug.printd("answer: ", content);

						// The body must equal this literal exactly, single quotes included. Any
						// other content, even with extra spaces, counts as enabled and continues
						// to the second probe.
						if (("{'disabled':1}").equals(content)) {
							isResponseSuccess = false;
							return isResponseSuccess;
						}
					}
				} catch (Throwable e) {
					// Network or parsing failures are only logged and do not fail the check, so
					// control still reaches the host-resolution probe.
					Debug.printe(e);
				}
				try {
					// The second probe resolves the service host name. An unknown host marks the
					// service unavailable even when the HTTP check passed.
					final InetAddress inetAddress = InetAddress.getByName("node01.service.example");
					// An empty host address is treated the same as a failed lookup.
					if(TextUtils.isEmpty(inetAddress.getHostAddress())) {
						isResponseSuccess = false;
					}
				} catch (UnknownHostException e) {
					isResponseSuccess = false;
				}   catch (Throwable e) {
					// Other errors during resolution are only logged and keep whatever result the
					// HTTP probe left.
					Debug.printe(e);
				}
				return isResponseSuccess;
			}

			@Override
			protected void onPostExecute(Boolean isResponseSuccess) {
				Debug.hasLog = true;
				Debug.printd("check ", isResponseSuccess);
				// onPostExecute runs on the UI thread, so showing the dialog and replacing the
				// content view is allowed here. A true result does nothing.
				if (!isResponseSuccess) {
					forceUpdateDialog();
				}
			};
		};
		// Started with no parameters. The result only has an effect when it is false.
		check.execute();
	}

	@Override
	public final void initServiceActivityComponent() {
		// -1 means no status has been chosen yet. getSignInDataKeyValues returns null while it
		// stays -1, and validateProfile replaces any negative value with the current status.
		userStatus = -1;
		final SharedPreferences sp = getSharedPreferences();
		// When preferences were never saved, the defaults keep sorting by group on and display by
		// email off. The email flag is pushed into the service, which the display helpers read
		// back.
		isSortedByGroup = sp.getBoolean("setting_sortcontactbygroup", true);
		imService.setIsDisplayedByEmail(sp.getBoolean("setting_showcontactbyemail", false));
	}

	@Override
	public final int getScreenSplashBackgroundColor() {
		return R.drawable.wlm_background_splash_screen;
	}

	@Override
	public final int getScreenSplashImageLogo() {
		return R.drawable.wlm_splash_screen_logo;
	}

	@Override
	public final int getScreenSplashText(boolean isStarting) {
		if (isStarting) {
			return R.string.wlm_splash_screen_welcome;
		}
		return R.string.wlm_splash_screen_goodbye;
	}

	@Override
	public final int getBanner() {
		return R.drawable.wlm_banner;
	}

	@Override
	public final int getIcon() {
		return R.drawable.wlm_notification_logo;
	}

	@Override
	public final int getDefaultAvatar(final String monID) {
		// Starts from the generic buddy image. The ID is parsed as an int and mapped through
		// WLMConstant. Any exception, such as NumberFormatException for "abc" or a null ID, falls
		// back to the buddy image.
		int idDefaultAvatar = R.drawable.wlm_avatar_buddy;
		try {
			idDefaultAvatar = WLMConstant.getDefaultImageAvatar(Integer.parseInt(monID));
		} catch (Exception e) {
			// La valeur envoyée par WLM n'est pas un nombre
			// On concidère donc la valeur comme non valide
			idDefaultAvatar = R.drawable.wlm_avatar_buddy;
		}
		return idDefaultAvatar;
	}


	@Override
	protected final Dialog onCreateDialogInternal(int id) {
		// IDs not handled here are delegated to the base class, so shared dialogs are still
		// created.
		Dialog dialog = null;
		if (id == DIALOG_INVITATION_RECEIVED) {
			View layout = getLayoutInflater().inflate(R.layout.im_dialog_text, null);
			// All three buttons go to the main listener. clickOnDialog recognises this dialog by
			// comparing against the stored instance. It is not cancelable, so the user must pick
			// yes, no or later, and the invitation queue advances.
			dialogInvitationReceived = new AlertDialog.Builder(this)
				.setView(layout)
				.setTitle(getResources().getString(R.string.im_dialog_information_title))
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.im_yes), getActivityMainListener())
				.setNegativeButton(getResources().getString(R.string.im_no), getActivityMainListener())
				.setNeutralButton(getResources().getString(R.string.wlm_confirm_contact_invitation_later), getActivityMainListener())
				.create();
			dialog = dialogInvitationReceived;
		} else if (id == DIALOG_SHOW_DOWNLOADED_PHOTO) {
			// The confirmation text of the shared image layout is hidden because this dialog only
			// previews a photo. The image itself is set in onPrepareDialogInternal from the temp
			// file path.
			final View layout = getLayoutInflater().inflate(
					R.layout.im_dialog_textview_image, null);
			((TextView) layout.findViewById(R.id.im_preview_photo_text_confirm)).setVisibility(View.GONE);
			dialog = new AlertDialog.Builder(this)
			.setView(layout)
			.setTitle(getResources().getString(R.string.wlm_dialog_preview_photo_title))
			.setNeutralButton(getResources().getString(R.string.wlm_OK), null)
			.create();
		} else if (id == DIALOG_USER_IN_MULTICONVERSATION) {
			final View layout = getLayoutInflater().inflate(
					R.layout.im_dialog_list, null);
			// The tag identifies this list to the shared click listener, whose item clicks reach
			// clickOnItemList. Items are filled in onPrepareDialogInternal each time the dialog is
			// shown.
			final IxnevexList<WLMContact> userInMultiConversation =
				((IxnevexList<WLMContact>) layout
						.findViewById(R.id.im_dialog_list));
			userInMultiConversation
			.setIxnevexListRenderer(getUserInMultiConversationRenderer());
			userInMultiConversation
			.setTag(R.id.WLM_TAG_LIST_USER_IN_MULTICONVERSATION);
			userInMultiConversation
			.setOnItemClickListener(getActivityMainListener());
			// Stored so clickOnItemList can dismiss it after a participant is chosen.
			dialogUserInMultiConversation = new AlertDialog.Builder(this)
			.setView(layout)
			.setTitle(
					getResources().getString(
							R.string.wlm_dialog_conversation_users_title))
							.setNeutralButton(getResources().getString(R.string.im_cancel),
									null).create();
			dialog = dialogUserInMultiConversation;
		} else {
			dialog = super.onCreateDialogInternal(id);
		}
		return dialog;
	}

	@Override
	protected final void onPrepareDialogInternal(int id, final Dialog dialog) {
		if (id == DIALOG_INVITATION_RECEIVED) {
			// The text is rebuilt on every prepare, so each queued invitation shows its own
			// contact ID substituted into the confirm message.
			final TextView textInvitationReceived = ((TextView) ((AlertDialog) dialog).findViewById(R.id.im_dialog_text));
			textInvitationReceived.setText(UtilText.replaceParameters(getResources().getString(R.string.wlm_confirm_add_contact), imService.getInvitationReceivedContactID()));
		} else if (id == DIALOG_SHOW_DOWNLOADED_PHOTO){
			final ImageView aperçuPhoto =((ImageView) ((AlertDialog) dialog).findViewById(R.id.im_preview_photo_image));
			// The bitmap comes from the shared cache, keyed by the current temp file path.
			aperçuPhoto.setImageBitmap(Cache.CACHE_BITMAP.obtain(getTempFilePathToDisplay()));
		} else if (id == DIALOG_USER_IN_MULTICONVERSATION) {
			final IxnevexList<WLMContact> userInMultiConversation = ((IxnevexList<WLMContact>) dialog
					.findViewById(R.id.im_dialog_list));
			final IxnevexListModel<WLMContact> model = userInMultiConversation.getIxnevexListModel();
			// The model is cleared first because the dialog instance is reused between showings.
			// Without this, participants from earlier conversations would accumulate.
			model.clear();
			CoreIMConversation<CoreIMMessage> conversation = getActualConversation();
			boolean isDisplayedByEmail = isDisplayedByEmail();
			CoreIMSmileyManager sm = imService.getSmileyManager();
			// Each participant ID becomes a temporary WLMContact. Its display name is the ID
			// itself, or the nickname with emoticons rendered, depending on the email-display
			// setting.
			for(String contactID : conversation.getContacts()){
				if (isDisplayedByEmail) {
					model.add(new WLMContact(contactID, contactID));
				}else{
					model.add(new WLMContact(contactID, sm.getMessageSampleSize(imService
							.getContactInformation(contactID).getNickname(), SIZE_SAMPLE_EMOTICON)));
				}
			}
		} else {
			super.onPrepareDialogInternal(id, dialog);
		}
	}
	private final WLMContactInMultiConversationRenderer getUserInMultiConversationRenderer() {
		if (userInMultiConversationRenderer == null) {
			userInMultiConversationRenderer = new WLMContactInMultiConversationRenderer();
		}
		return userInMultiConversationRenderer;
	}

	@Override
	public final int getScreenLoginBackgroundColor() {
		return R.drawable.wlm_color_background_login_screen;
	}

	@Override
	public final int getScreenLoginLoginHintText() {
		return R.string.wlm_login_screen_user_id_hint;
	}

	@Override
	public final int getScreenLoginTextHeader() {
		return 0;
	}

	@Override
	public final int getScreenLoginLayoutOption() {
		return R.layout.wlm_screen_login_option;
	}

	@Override
	public final void initScreenLoginLayoutOption(View view) {
		((RelativeLayout) view.findViewById(R.id.wlm_status_layout_login)).setOnClickListener(getActivityMainListener());
		checkboxRememberMe = (CheckBox) view.findViewById(R.id.wlm_checkbox_remember_email);
		checkboxRememberMe.setOnClickListener(getActivityMainListener());
		checkboxSavePassword = (CheckBox) view.findViewById(R.id.wlm_checkbox_remember_password);
		checkboxSavePassword.setOnClickListener(getActivityMainListener());
		checkboxAutoSignIn = (CheckBox) view.findViewById(R.id.wlm_checkbox_auto_signin);
		checkboxAutoSignIn.setOnClickListener(getActivityMainListener());
		// Fields are restored from the stored service description. The login and connection status
		// are restored only when remember-me is set, and the password only when it was saved.
		final ServiceDescription sd = imService.getServicedDescription();
		final boolean remember = sd.isRememberMe();
		checkboxRememberMe.setChecked(remember);
		getLoginEditTextUserID().setText((remember) ? sd.getLogin() : "");
		final String statusString = (remember) ? imService.getConnectionStatus() : null;
		final boolean p = sd.isPasswordSaved();
		getLoginEditTextPassword().setText((p) ? sd.getPassword() : "");
		checkboxSavePassword.setChecked(p);
		checkboxAutoSignIn.setChecked(sd.isAutoSignIn());

		// Without a remembered status the login screen starts at 256, the value
		// getDialogStatusModel pairs with the online image. A remembered string such as "512" is
		// parsed as is.
		if (statusString != null) {
			this.userStatus = Integer.parseInt(statusString);
		} else {
			userStatus = 256;
		}

		((ImageView) findViewById(R.id.wlm_status_image_login)).setImageResource(WLMConstant
				.getStatusImageFromValue(this.userStatus, false));
		((TextView) findViewById(R.id.wlm_status_text_login)).setText(WLMConstant
				.getStatusTextFromValue(userStatus));
	}

	@Override
	public final void onViewClick(View view) {
		// The login status row and the profile status row open the same status dialog. The choice
		// comes back through clickOnStatusListElement.
		if (view.getId() == R.id.wlm_status_layout_login || view.getId() == R.id.wlm_profile_layout_status) {
			imService.showDialogServiceGeneric(DIALOG_STATUS);
		} else if (view.getId() == R.id.wlm_profile_button_open_gallery) {
			Analytics.getInstance().sendEvent("Open_profile_gallery");
			openGallery(R.id.WLM_UPDATE_MY_AVATAR);
		} else if (view.getId() == R.id.wlm_profile_button_take_photo) {
			Analytics.getInstance().sendEvent("Take_photo_profile_event");
			openTakePhotoIntent(R.id.WLM_UPDATE_MY_AVATAR);
		} else if (view.getId() == R.id.wlm_checkbox_remember_email) {
			// Unchecking remember-me also clears the two options that depend on it.
			if (!checkboxRememberMe.isChecked()) {
				checkboxSavePassword.setChecked(false);
				checkboxAutoSignIn.setChecked(false);
			}
		} else if (view.getId() == R.id.wlm_checkbox_remember_password) {
			// Unchecking save-password also clears auto sign-in. Checking it forces remember-me on
			// and shows an explanatory note.
			if (!checkboxSavePassword.isChecked()) {
				checkboxAutoSignIn.setChecked(false);
			} else {
				checkboxRememberMe.setChecked(true);
				showDialogTextInformation(getResources().getString(R.string.wlm_remember_password_information));
			}
		} else if (view.getId() == R.id.wlm_checkbox_auto_signin) {
			// The new auto sign-in value is passed to the base class immediately. Enabling it also
			// checks both other boxes and shows a note.
			boolean autoSignIsEnabled = checkboxAutoSignIn.isChecked();
			setAutoSignInValue(autoSignIsEnabled);
			if (autoSignIsEnabled) {
				checkboxRememberMe.setChecked(true);
				checkboxSavePassword.setChecked(true);
				showDialogTextInformation(getResources().getString(R.string.wlm_auto_sign_in_information));
			}
		}
	}

	@Override
	public final CoreIMStatus[] getDialogStatusModel() {
		// The array order is the order shown in the status dialog: online 256, busy 768, away 512,
		// offline 0. The same values drive getContactImageStatus and the login default.
		final CoreIMStatus[] status = {
				new CoreIMStatus(256, R.drawable.wlm_status_online,
						R.string.wlm_status_online),
						new CoreIMStatus(768, R.drawable.wlm_status_busy,
								R.string.wlm_status_busy),
								new CoreIMStatus(512, R.drawable.wlm_status_away,
										R.string.wlm_status_away),
										new CoreIMStatus(0, R.drawable.wlm_status_offline,
												R.string.wlm_status_offline) };
		return status;
	}

	@Override
	public final IxnevexListRenderer<CoreIMStatus> getDialogStatusRenderer() {
		return new WLMStatusRenderer();
	}

	@Override
	public final void clickOnStatusListElement(CoreIMStatus statusElement) {
		// Stored first. The choice reaches the server only later, when validateProfile or the
		// login flow sends userStatus.
		userStatus = statusElement.getStatusValue();

		// On screen 2 the login-screen status row is updated. On any other screen the profile
		// status row is updated instead, and choosing offline may show a warning.
		if (getCurrentScreen() == 2) {
			((ImageView) findViewById(R.id.wlm_status_image_login)).setImageResource(statusElement.getStatusImage());
			((TextView) findViewById(R.id.wlm_status_text_login)).setText(statusElement.getStatusText());
		} else{
			((ImageView) findViewById(R.id.wlm_profile_status_image)).setImageResource(statusElement.getStatusImage());
			((TextView) findViewById(R.id.wlm_profile_status_text)).setText(statusElement.getStatusText());
			
			// Choosing offline (0) warns about what going offline would drop: running file
			// transfers and open multi-person conversations.
			if(userStatus == 0){
				boolean isDisplayMultiWarning = imService.checkIfThereIsMultiConversation();
				if(imService.enableFileTransfer()){
					boolean FTWarning = imService.checkIfFileTransferIsRunning();
					// When a transfer is running, one dialog covers both cases. The second and
					// third template parameters are filled with a conjunction and the
					// multi-conversation text, or with empty strings.
					if(FTWarning){
						String sMessage;
						if(isDisplayMultiWarning){
							sMessage = UtilText.replaceParameters(getResources().getString(R.string.wlm_warning_offline),
									getResources().getString(R.string.wlm_warning_file_transfer_offline),
									getResources().getString(R.string.wlm_warning_and),
									getResources().getString(R.string.wlm_warning_multiconv_offline));
						}else{
							sMessage = UtilText.replaceParameters(getResources().getString(R.string.wlm_warning_offline),
									getResources().getString(R.string.wlm_warning_file_transfer_offline),
									"", "");
						}
						showDialogTextInformation(sMessage);
						// Cleared so the separate multi-conversation warning below is not shown as
						// a second dialog.
						isDisplayMultiWarning = false;
					}
				}
				// Reached only when no transfer warning was shown. The offline message then names
				// only the multi-conversation loss.
				if(isDisplayMultiWarning){
					String sMessage = UtilText.replaceParameters(getResources().getString(R.string.wlm_warning_offline),
							getResources().getString(R.string.wlm_warning_multiconv_offline),
							"", "");
					showDialogTextInformation(sMessage);	
				}
			}
		}
	}

	@Override
	public final int getScreenLoadingBackgroundColor() {
		return R.drawable.wlm_background_splash_screen;
	}

	@Override
	public final int getScreenLoadingImageLogo() {
		return R.drawable.wlm_splash_screen_logo;
	}

	@Override
	public final boolean mustShowBannerWhileLoading() {
		return false;
	}

	@Override
	public final int getScreenLoadingLayoutAnimation() {
		return R.layout.wlm_screen_loading_animation;
	}

	@Override
	public final void initScreenLoadingLayoutAnimation(View view, int currentPhase, int nbPhase) {
		// The bar shows currentPhase out of nbPhase; for example, phase 2 of 5 fills two fifths.
		loadingProgressBar = ((ProgressBar) view.findViewById(R.id.wlm_progress_splash));
		loadingProgressBar.setMax(nbPhase);
		loadingProgressBar.setProgress(currentPhase);
		ImageView loadingAnimation = (ImageView) view.findViewById(R.id.wlm_loading_animation);
		// The frame animation is set as the background and then started explicitly, because an
		// AnimationDrawable does not play on its own.
		loadingAnimation.setBackgroundResource(R.anim.wlm_loading_animation);
		AnimationDrawable animation = (AnimationDrawable) loadingAnimation.getBackground();
		animation.start();
	}

	@Override
	public final void updateScreenLoadingPhase(int currentPhase, int nbPhase) {
		// Skipped until initScreenLoadingLayoutAnimation has assigned the bar.
		if (loadingProgressBar != null) {
			loadingProgressBar.setMax(nbPhase);
			loadingProgressBar.setProgress(currentPhase);
		}
	}

	@Override
	public final int getBackGroundTabContactList() {
		return R.drawable.wlm_color_banner;
	}

	@Override
	public final int getBackGroundTabConversationList() {
		return R.drawable.wlm_color_banner;
	}

	@Override
	public final int getImageTabContactList() {
		return R.drawable.wlm_tab_contact_list;
	}

	@Override
	public final int getImageTabConversationList(int nbUnreadMessage) {
		// Any count other than zero, including a negative one, selects the lit icon.
		if (nbUnreadMessage == 0) {
			return R.drawable.wlm_tab_conversation_list_off;
		} else {
			return R.drawable.wlm_tab_conversation_list_on;
		}
	}

	@Override
	public final int getScreenMainBackgroundColor() {
		return R.drawable.wlm_color_background_splash_screen;
	}

	@Override
	public final boolean loginScreenContainsDomainsList() {
		return true;
	}

	@Override
	public final int getScreenContactListLayoutUserInformation() {
		return R.layout.wlm_user_information;
	}

	@Override
	public final int getScreenConversationContactList() {
		return R.layout.wlm_conversation_contacts;
	}

	@Override
	public final void initScreenConversationContacts(View inflate) {
		CoreIMConversation<CoreIMMessage> c = getActualConversation();
		// More than one participant shows the count plus a trailing " >"; for example, 3
		// participants gives the many-intro text with 3. Otherwise the single contact's nickname
		// follows the one-contact intro. Emoticons are then rendered.
		String cList = "";
		if (c.getNbContact() > 1) {
			cList = UtilText.replaceParameters(getResources().getString(R.string.wlm_conversation_intro_many),
					Integer.toString(c.getNbContact()));
			cList = cList + " >";
		} else {
			cList = getResources().getString(R.string.wlm_conversation_intro_one) + " "
			+ getContactInformation(c.getContactId()).getNickname();
		}
		((TextView) inflate.findViewById(R.id.wlm_conversation_contact_list))
				.setText(imService.getSmileyManager().getMessageSampleSize(cList, SIZE_SAMPLE_EMOTICON));
	}

	@Override
	public final void initScreenContactListLayoutUserInformation(View view) {
		((ImageView) view.findViewById(R.id.wlm_user_information_hotmail_icon))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The icon opens the service's user web page through the shared service
						// manager.
						Proxy.PROXY.serviceManager
								.navigate(getResources().getString(R.string.wlm_user_url));
					}
				});
	}

	@Override
	public final int getBackgroundTitleColor() {
		return 0;
	}

	@Override
	public final int getBackgroundTitleImage() {
		return R.drawable.wlm_color_banner;
	}

	@Override
	public final int getColorTitleText() {
		return R.drawable.wlm_color_title;
	}

	@Override
	public final int contactExpandableListRendererObtainElementView() {
		return R.layout.wlm_contact;
	}

	@Override
	public final int contactExpandableListRendererObtainGroupView() {
		return R.layout.wlm_group;
	}

	@Override
	public final void contactExpandableListRendererUpdateElementView(View view, WLMContact element) {
		// A null element leaves the recycled row view unchanged.
		if (element != null) {
			((TextView) view.findViewById(R.id.wlm_contact_nickname))
			.setText(isDisplayedByEmail()?element.getID():imService.getSmileyManager()
					.getMessageSampleSize(element.getNickname(), SIZE_SAMPLE_EMOTICON));
			// A non-empty message gets a trailing space before emoticon rendering and is made
			// visible. An empty one blanks the text but keeps its current visibility.
			StringBuffer mp = new StringBuffer(element.getPersonalMessage());
			TextView tv = (TextView) view.findViewById(R.id.wlm_contact_personalmessage);
			if (mp.length() > 0) {
				tv.setText(imService.getSmileyManager()
						.getMessageSampleSize(mp.append(' ').toString(), SIZE_SAMPLE_EMOTICON));
				tv.setVisibility(View.VISIBLE);
			} else {
				tv.setText("");
			}
			ImageView imageStatus = ((ImageView) view.findViewById(R.id.wlm_contact_status));
			// The conversation icon appears only for a private conversation that is currently
			// displayed, and unread messages switch it to the new-message image. Every other case
			// hides it.
			if (element.isInPrivateConversation()) {
				final CoreIMConversation<CoreIMMessage> conversation = imService
						.getConversationById(element.getPrivateConversationID());
				if (conversation != null && conversation.isDisplayed()) {
					if (conversation.getNbUnreadMessage() > 0) {
						imageStatus.setImageResource(R.drawable.wlm_inconversationnewmessage);
					} else {
						imageStatus.setImageResource(R.drawable.wlm_inconversation);
					}
					imageStatus.setVisibility(View.VISIBLE);
				} else {
					imageStatus.setVisibility(View.GONE);
				}
			} else {
				imageStatus.setVisibility(View.GONE);
			}
			((RelativeLayout) view.findViewById(R.id.wlm_list_contact_status)).setBackgroundResource(WLMConstant
					.getStatusAvatarImageFromValue(element.getStatus()));
			/**
			 * Affichage des logo
			 */
			String avatarPath = element.getAvatarPath();
			// An empty avatar path uses the generic buddy image instead of a cache lookup. The
			// blocked overlay is toggled separately below.
			if (avatarPath.length() > 0) {
				((ImageView) view.findViewById(R.id.wlm_list_contact_status_avatar))
				.setImageBitmap(Cache.CACHE_BITMAP.obtain(avatarPath));
			} else {
				((ImageView) view.findViewById(R.id.wlm_list_contact_status_avatar))
				.setImageResource(R.drawable.wlm_avatar_buddy);
			}
			((ImageView) view.findViewById(R.id.wlm_list_contact_status_avatar_blocked))
			.setVisibility(element.isBlocked() ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * Status groups (when the list is not sorted by group) and the search group show the name and
	 * member count. Real groups show online and total counts.
	 */
	@Override
	public final void contactExpandableListRendererUpdateGroupView(View view, WLMGroup group) {
		((ImageView) view.findViewById(R.id.wlm_group_icon))
		.setImageResource(group.isExpand() ? R.drawable.wlm_group_opened : R.drawable.wlm_group_closed);
		// Group Search And Group Offline
		if ((!isSortedByGroup) || "IM_GROUP_SEARCH_ID".equals(group.getGroupID())) {
			((TextView) view.findViewById(R.id.wlm_group_name))
			.setText(UtilText.replaceParameters(getResources().getString(R.string.wlm_group_name_status)
					, group.getName(), Integer.toString(group.countNumberOfElement())));
		}
		// Other Group
		else {
			// Online means any status other than 0. For example, statuses 256, 0 and 512 give 2
			// online out of 3.
			int nbtotal = 0;
			int nbOnline = 0;
			for (final WLMContact contact : group.listOfElement(null)) {
				nbtotal++;
				if (contact.getStatus() != 0) {
					nbOnline++;
				}
			}
			((TextView) view.findViewById(R.id.wlm_group_name))
			.setText(UtilText.replaceParameters(getResources().getString(
					R.string.wlm_group_name), group.getName(),
					Integer.toString(nbOnline), Integer.toString(nbtotal)));
		}
	}

	/**
	 * Picks a status icon for a contact. A displayed private conversation takes precedence.
	 * Otherwise the status value maps to a blocked or normal variant, and -1 or any unknown value
	 * falls back to the offline image.
	 */
	final int getContactImageStatus(WLMContact contact) {
		int idImage = -1;
		// Contact avec lequel conversation privée est en cours
		if (contact.isInPrivateConversation()) {
			final CoreIMConversation<CoreIMMessage> conversation = imService
					.getConversationById(contact.getPrivateConversationID());
			if (conversation != null && conversation.isDisplayed()) {
				if (conversation.getNbUnreadMessage() > 0) {
					idImage = R.drawable.wlm_inconversationnewmessage;
				} else {
					idImage = R.drawable.wlm_inconversation;
				}
				return idImage;
			}
		}
		// conversation privee non displayed ou pas de discussion privee en cours
		// BLOCKED
		if (contact.isBlocked()) {
			// Status values: 256 online, 512 away, 768 busy, 0 offline. -1 is grouped with
			// offline.
			switch (contact.getStatus()) {

				case -1:
				case 0:
					idImage = R.drawable.wlm_status_offline_blocked;
					break;
				case 256:
					idImage = R.drawable.wlm_status_online_blocked;
					break;
				case 512:
					idImage = R.drawable.wlm_status_away_blocked;
					break;
				case 768:
					idImage = R.drawable.wlm_status_busy_blocked;
					break;
				default:
					idImage = R.drawable.wlm_status_offline_blocked;
					break;

			}
		}
		// NON BLOCKED
		else {
			// Same mapping as the blocked branch, but with the unblocked images.
			switch (contact.getStatus()) {

				case -1:
				case 0:
					idImage = R.drawable.wlm_status_offline;
					break;
				case 256:
					idImage = R.drawable.wlm_status_online;
					break;
				case 512:
					idImage = R.drawable.wlm_status_away;
					break;
				case 768:
					idImage = R.drawable.wlm_status_busy;
					break;
				default:
					idImage = R.drawable.wlm_status_offline;
					break;
			}
		}
		return idImage;
	}

	@Override
	public final int conversationListRendererGetEmptyView() {
		return -1;
	}

	@Override
	public final int conversationListRendererGetLayoutFor(CoreIMConversation<CoreIMMessage> conversation) {
		// Every conversation uses this one layout, which matches the single view type reported
		// below.
		return R.layout.wlm_conversation;
	}

	@Override
	public final int conversationListRendererGetViewTypeCount() {
		return 1;
	}

	@Override
	public final void conversationListRendererUpdateEmptyView(View view) {
		// Do nothing
	}

	@Override
	public final void conversationListRendererUpdateView(View view, CoreIMConversation<CoreIMMessage> conversation) {
		// The contact is looked up from the conversation's main contact ID before branching,
		// although only the single-conversation branch uses it.
		final WLMContact contact = imService.getContactInformation(conversation.getContactId());
		final boolean isDisplayed = conversation.isDisplayed();
		conversation.setDisplayed(isDisplayed);
		// Single conversations show the contact's status frame, avatar, blocked marker and name.
		// Multi-conversations show a group icon and the participant count with no status frame.
		// The unread counter below applies to both.
		if (!conversation.isMultiConversation()) {
			((RelativeLayout) view.findViewById(R.id.wlm_list_conversation_status)).setBackgroundResource(WLMConstant
					.getStatusAvatarImageFromValue(contact.getStatus()));
			String avatarPath = contact.getAvatarPath();
			if (avatarPath.length() > 0) {
				((ImageView) view.findViewById(R.id.wlm_list_conversation_status_avatar))
				.setImageBitmap(Cache.CACHE_BITMAP.obtain(avatarPath));
			} else {
				((ImageView) view.findViewById(R.id.wlm_list_conversation_status_avatar)).setImageResource(R.drawable.wlm_avatar_buddy);
			}
			((ImageView) view.findViewById(R.id.wlm_list_conversation_status_avatar_blocked))
			.setVisibility(contact.isBlocked() ? View.VISIBLE : View.INVISIBLE);
			((TextView) view.findViewById(R.id.wlm_list_conversation_participant))
			.setText(isDisplayedByEmail()?contact.getID():imService.getSmileyManager()
					.getMessageSampleSize(contact.getNickname(), SIZE_SAMPLE_EMOTICON));
		} else {
			((RelativeLayout) view.findViewById(R.id.wlm_list_conversation_status)).setBackgroundResource(0);
			((ImageView) view.findViewById(R.id.wlm_list_conversation_status_avatar)).setImageResource(R.drawable.wlm_multiconv);
			((TextView) view.findViewById(R.id.wlm_list_conversation_participant)).setText(UtilText.replaceParameters(
						getResources().getString(R.string.wlm_multi_conversation_participants), Integer
							.toString(conversation.getNbContact())));
			((ImageView) view.findViewById(R.id.wlm_list_conversation_status_avatar_blocked)).setVisibility(View.INVISIBLE);
		}
		// Afficher le nombre de message non lus
		if (conversation.getNbUnreadMessage() > 0) {
			((ImageView) view.findViewById(R.id.wlm_list_conversation_unread_message_image)).setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.wlm_list_conversation_message)).setText(UtilText.replaceSeveral(getResources()
					.getString(R.string.wlm_conversation_nb_unread_message), conversation.getNbUnreadMessage()));
			((TextView) view.findViewById(R.id.wlm_list_conversation_message)).setVisibility(View.VISIBLE);
		} else { // Ne pas afficher le compteur si égale à 0
			((ImageView) view.findViewById(R.id.wlm_list_conversation_unread_message_image)).setVisibility(View.INVISIBLE);
			((TextView) view.findViewById(R.id.wlm_list_conversation_message)).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public final Comparator<WLMContact> getComparatorContactList() {
		// A new comparator wrapping this activity is built on each call.
		return  new WLMContactListComparator(this);
	}

	@Override
	public final int getScreenMainListBackgroundColor() {
		return R.drawable.im_color_background_list;
	}

	@Override
	public final void updateScreenContactListUserInformation(View view) {
		final WLMContact user = imService.getMyCoreIMContact();
		((RelativeLayout) view.findViewById(R.id.wlm_user_information_layout_status)).setBackgroundResource(WLMConstant
				.getStatusAvatarImageFromValue(user.getStatus()));
		// Pseudo
		TextView textView = (TextView) view.findViewById(R.id.wlm_user_information_nickname);
		final String value = user.getNickname();
		// An empty nickname falls back to the account ID. A non-empty one gets emoticons rendered.
		if (value.length() == 0) {
			textView.setText(user.getID());
		} else {
			textView.setText(imService.getSmileyManager().getMessageSampleSize(value, SIZE_SAMPLE_EMOTICON));
		}
		// Personal Message
		final String value1 = user.getPersonalMessage();
		textView = (TextView) view.findViewById(R.id.wlm_user_information_personal_message);
		// An empty personal message shows a placeholder string. Otherwise a space is appended,
		// emoticons are rendered and links are activated through setUpdateLinks.
		if (value1.length() == 0) {
			textView.setText(getResources().getString(R.string.wlm_user_no_personal_message));
		} else {
			textView.setText(imService.getSmileyManager().getMessageSampleSize(value1.concat(" "), SIZE_SAMPLE_EMOTICON));
			setUpdateLinks(textView, 5);
		}
		// Avatar
		ImageView imageView = (ImageView) view.findViewById(R.id.wlm_user_information_avatar_status);
		// Without a local avatar file, the avatar hash is parsed as a number that selects a
		// default image. A non-numeric hash throws NumberFormatException and the buddy image is
		// used.
		final int size = user.getAvatarPath().length();
		if (size > 0) {
			imageView.setImageBitmap(Cache.CACHE_BITMAP.obtain(user.getAvatarPath()));
		} else {
			try {
				imageView.setImageResource(WLMConstant.getDefaultImageAvatar(Integer.parseInt(user.getAvatarHash())));
			} catch (NumberFormatException e) {
				imageView.setImageResource(R.drawable.wlm_avatar_buddy);
			}
		}
		((ImageView) view.findViewById(R.id.wlm_user_information_avatar_status_blocked)).setVisibility(View.INVISIBLE);
		((ImageView) view.findViewById(R.id.wlm_user_information_hotmail_icon)).setVisibility(View.VISIBLE);
	}

	@Override
	public void updateScreenConversationContacts(View view) {
		// Builds the same participant text as initScreenConversationContacts and recomputes it on
		// each update call.
		CoreIMConversation<CoreIMMessage> c = getActualConversation();
		String cList = "";
		if (c.getNbContact() > 1) {
			cList = UtilText.replaceParameters(getResources().getString(R.string.wlm_conversation_intro_many),
					Integer.toString(c.getNbContact()));
			cList = cList + " >";
		} else {
			cList = getResources().getString(R.string.wlm_conversation_intro_one)
			+ " " + getContactInformation(c.getContactId()).getNickname();
		}
		((TextView) view.findViewById(R.id.wlm_conversation_contact_list))
				.setText(imService.getSmileyManager().getMessageSampleSize(cList, SIZE_SAMPLE_EMOTICON));
	}

	@Override
	public final void updateScreenConversationUserInformation(View view, boolean isLandscape) {
		// Does nothing when there is no current conversation.
		final CoreIMConversation<CoreIMMessage> conversation = getActualConversation();
		if (conversation != null) {
			String value = "";
			TextView textView;
			ImageView imageView;
			final RelativeLayout rlContactStatusInformation = (RelativeLayout) view.findViewById(R.id.wlm_user_information_layout_status);
			textView = ((TextView) view.findViewById(R.id.wlm_user_information_nickname));
			((ImageView) view.findViewById(R.id.wlm_user_information_hotmail_icon)).setVisibility(View.GONE);
			// ORIENTATION PORTRAIT
			if (!isLandscape) {
				((RelativeLayout.LayoutParams) textView.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL, 0);
				// Portrait shows the status frame and personal message under the name and clears
				// the vertical-centering rule that landscape adds. Landscape hides those and shows
				// a small status icon instead.
				view.findViewById(R.id.wlm_user_information_status_landscape).setVisibility(View.GONE);
				((RelativeLayout) view.findViewById(R.id.wlm_user_information_layout)).setBackgroundResource(R.drawable.wlm_background_title);
				rlContactStatusInformation.setVisibility(View.VISIBLE);

				imageView = ((ImageView) view.findViewById(R.id.wlm_user_information_avatar_status));
				// A single conversation shows the contact's status, name, personal message, avatar
				// and blocked marker. A multi-conversation shows a group icon and the participant
				// count.
				if (!conversation.isMultiConversation()) {
				// If the conversation is not a multi conversation we display the status information
					final WLMContact contact = getContactInformation(conversation.getContactId());
					// Background layout status
					rlContactStatusInformation.setBackgroundResource(WLMConstant.getStatusAvatarImageFromValue(contact.getStatus()));
					// Nickname
					textView.setText(isDisplayedByEmail()?contact.getID():imService.getSmileyManager()
									.getMessageSampleSize(contact.getNickname(), SIZE_SAMPLE_EMOTICON));
					// Personal message
					textView = ((TextView) view.findViewById(R.id.wlm_user_information_personal_message));
					textView.setVisibility(View.VISIBLE);
					textView.setText(imService.getSmileyManager().getMessageSampleSize(contact.getPersonalMessage().concat(" "), SIZE_SAMPLE_EMOTICON));
					setUpdateLinks(textView, 5);
					// Background image
					value = contact.getAvatarPath();
					if (value.length() > 0) {
						imageView.setImageBitmap(Cache.CACHE_BITMAP.obtain(value));
					} else {
						imageView.setImageResource(R.drawable.wlm_avatar_buddy);
					}
					((ImageView) view.findViewById(R.id.wlm_user_information_avatar_status_blocked))
						.setVisibility(contact.isBlocked() ? View.VISIBLE : View.INVISIBLE);
				} else {
					rlContactStatusInformation.setBackgroundResource(0);// Background Layout status
					imageView.setImageResource(R.drawable.wlm_multiconv);
					textView.setText(getResources().getString(R.string.wlm_multi_conversation));
					textView = ((TextView) view.findViewById(R.id.wlm_user_information_personal_message));
					textView.setVisibility(View.VISIBLE);
					textView.setText(UtilText.replaceParameters(getResources().getString(R.string.wlm_nb_participants)
									,Integer.toString(conversation.getNbContact())));
					((ImageView) view.findViewById(R.id.wlm_user_information_avatar_status_blocked)).setVisibility(View.INVISIBLE);
				}
				// ORIENTATION LANDSCAPE
			} else {
				// Landscape keeps only the name, centred vertically, and a status icon that is
				// hidden for multi-conversations.
				final ImageView imageStatus;
				((RelativeLayout) view.findViewById(R.id.wlm_user_information_layout))
					.setBackgroundResource(R.drawable.wlm_background_title_landscape_conversation);
				rlContactStatusInformation.setVisibility(View.GONE);
				view.findViewById(R.id.wlm_user_information_personal_message).setVisibility(View.GONE);
				imageStatus = ((ImageView) view.findViewById(R.id.wlm_user_information_status_landscape));
				((RelativeLayout.LayoutParams) textView.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL, 1);
				if (!conversation.isMultiConversation()) {
					final WLMContact contact = getContactInformation(conversation.getContactId());
					imageStatus.setVisibility(View.VISIBLE);
					// The second argument selects the blocked variant of the status icon for
					// blocked contacts.
					imageStatus.setImageResource(WLMConstant.getStatusImageFromValue(contact.getStatus(), contact.isBlocked()));
					// Nickname
					textView.setText(isDisplayedByEmail()?contact.getID():imService.getSmileyManager()
							.getMessageSampleSize(contact.getNickname(), SIZE_SAMPLE_EMOTICON));
				} else {
					imageStatus.setVisibility(View.GONE);
					textView.setText(getResources().getString(R.string.wlm_multi_conversation));
				}
			}
		}
	}

	@Override
	public final int getTitleDialogSmiley() {
		return R.string.wlm_dialog_emoticones_title;
	}

	@Override
	public final int getLayoutNotification() {
		return R.layout.wlm_notification_toaster;
	}

	@Override
	public final void updateLayoutNotificationContactComeOnline(View notificationView,	int notificationResourceID,	String messageToDisplay) {
		((TextView) notificationView.findViewById(R.id.wlm_notification_text)).setText(imService.getSmileyManager()
				.getMessageSampleSize(messageToDisplay, SIZE_SAMPLE_EMOTICON));
	}

	@Override
	public final void updateLayoutNotificationMessage(final View notificationView, final int notificationResourceID, final CoreIMMessage message) {
		// The sender text depends on whether the message is the user's own. The action code then
		// picks the template: 0 new message, 5 file transfer with its file name, 1 nudge, 2
		// joined, 3 left. Other codes leave the text unchanged.
		final String senderToDisplay = imService.getMessageSenderToDisplay(message.isSentByMe(), message.getSenderID());
		if (message.getActionMessage() == 0) {
			((TextView) notificationView.findViewById(R.id.wlm_notification_text)).setText(imService.getSmileyManager()
					.getMessageSampleSize(UtilText.replaceParameters(getResources().getString(R.string.wlm_alert_user_new_message),
							senderToDisplay, message.getMessage()), SIZE_SAMPLE_EMOTICON));
		} else if (message.getActionMessage() == 5) {
			((TextView) notificationView.findViewById(R.id.wlm_notification_text)).setText(imService.getSmileyManager()
					.getMessageSampleSize(UtilText.replaceParameters(getResources().getString(R.string.wlm_alert_user_new_file_transfer),
							senderToDisplay,imService.getCoreIMFileTransfer(message.getFileTransferID()).getFileTransferName())
							, SIZE_SAMPLE_EMOTICON));
		} else if (message.getActionMessage() == 1) {
			((TextView) notificationView.findViewById(R.id.wlm_notification_text)).setText(imService.getSmileyManager()
					.getMessageSampleSize(UtilText.replaceParameters(getResources().getString(R.string.wlm_conversation_nudge),
							senderToDisplay), SIZE_SAMPLE_EMOTICON));
		} else if (message.getActionMessage() == 2) {
			((TextView) notificationView.findViewById(R.id.wlm_notification_text)).setText(imService.getSmileyManager()
					.getMessageSampleSize(UtilText.replaceParameters(getResources().getString(R.string.wlm_conversation_joined),
							senderToDisplay), SIZE_SAMPLE_EMOTICON));
		} else if (message.getActionMessage() == 3) {
			((TextView) notificationView.findViewById(R.id.wlm_notification_text)).setText(imService.getSmileyManager()
					.getMessageSampleSize(UtilText.replaceParameters(getResources().getString(R.string.wlm_conversation_left),
							senderToDisplay), SIZE_SAMPLE_EMOTICON));
		}
	}

	/**
	 * Contextuel pour les contacts
	 */
	@Override
	public final int contextMenuListRendererGetEmptyView() {
		// L'écran est toujours standard
		return -1;
	}

	@Override
	public final int contextMenuListRendererGetLayoutFor(CoreIMContextMenu contextMenu) {
		// On affiche toujours la même vue
		return R.layout.wlm_contextmenu;
	}

	@Override
	public final int contextMenuListRendererGetViewTypeCount() {
		// On affiche toutes le même forme
		return 1;
	}

	@Override
	public final void contextMenuListRendererUpdateEmptyView(View view) {
		// do nothing
	}

	@Override
	public final void contextMenuListRendererUpdateView(View view, CoreIMContextMenu element) {
		((TextView) view.findViewById(R.id.wlm_contextmenu_text)).setText(element.getContextMenuString());
	}

	/**
	 * Dialogues CONFIRM
	 */
	@Override
	public final void confirmDialogClick(int confirmAction, boolean positiveClick) {
		// Most actions do nothing on a negative answer. The exceptions are delete-and-block, where
		// a no still deletes the contact, and first-launch auto sign-in, which signs in either
		// way.
		if (confirmAction == R.id.CORE_IM_CONFIRM_ACTION_DELETE) {
			if (positiveClick) {
				// Deleting an unblocked contact first posts an action that shows the
				// delete-and-block question, which doHandleActionUnknownID receives. An already
				// blocked contact is deleted directly.
				if (!getContactInformation(getContextContactID()).isBlocked())  {
					// Proposer de bloquer le contact de suite après sa suppression
					doActionInThreadActivity(getHandleActionActivity(), R.id.WLM_ACTION_SHOW_CONFIRM_DELETE_BLOCK_CONTACT, null);
				} else {
					deleteContact(getContextContactID());
				}
			}
		} else if (confirmAction == R.id.CORE_IM_CONFIRM_ACTION_BLOCK) {
			if (positiveClick) {
				blockUnblockContact(getContextContactID(), true);
			}
		} else if (confirmAction == R.id.CORE_IM_CONFIRM_ACTION_DELETE_AND_BLOCK) {
			if (positiveClick) {
				deleteAndBlockContact(getContextContactID());
			} else {
				deleteContact(getContextContactID());
			}
		} else if (confirmAction == R.id.CORE_IM_CONFIRM_ACTION_EXIT) {
			if (positiveClick) {
				disconnectService(true);
			}
		} else if (confirmAction == R.id.CORE_IM_CONFIRM_ACTION_SEND_FILE) {
			if (positiveClick) {
				// The file at the temp path is sent to the current conversation's contact, tagged
				// with the current conversation ID.
				imService.uploadFileTransfer(getTempFilePathToDisplay(), getConversationByID(getCurrentConversationID()).getContactId(),
						getCurrentConversationID());
			}
		} else if (confirmAction == R.id.CORE_IM_CONFIRM_ACTION_SIGN_OUT) {
			if (positiveClick) {
				disconnectService(false);
			}
		} else if (confirmAction == R.id.CORE_IM_CONFIRM_ACTION_FIRST_LAUNCH_AUTO_SIGN_IN) {
			if (positiveClick) {
				// A yes turns all three login options on before signing in.
				checkboxRememberMe.setChecked(true);
				checkboxSavePassword.setChecked(true);
				checkboxAutoSignIn.setChecked(true);
			}
			signIn();
		}
	}

	@Override
	public final CharSequence getDialogConfirmText(int confirmAction) {
		// Nested conditionals map each confirm action to its text. The send-file text includes the
		// temp file path, and any unlisted action yields an empty string.
		return confirmAction == R.id.CORE_IM_CONFIRM_ACTION_BLOCK ? getResources().
				getString(R.string.wlm_dialog_confirm_block) : confirmAction == R.id.CORE_IM_CONFIRM_ACTION_DELETE
				? getResources().getString(R.string.wlm_dialog_confirm_delete) : confirmAction == R.id.
				CORE_IM_CONFIRM_ACTION_DELETE_AND_BLOCK ? getResources().getString(R.string.wlm_dialog_confirm_delete_and_block)
				: confirmAction == R.id.CORE_IM_CONFIRM_ACTION_EXIT ? getResources().getString(R.string.wlm_confirm_exit)
				: confirmAction == R.id.CORE_IM_CONFIRM_ACTION_SEND_FILE ? UtilText.replaceParameters(getResources().getString
						(R.string.wlm_confirm_file_transfer), getTempFilePathToDisplay())
						: confirmAction == R.id.CORE_IM_CONFIRM_ACTION_SIGN_OUT ? getResources()
						.getText(R.string.wlm_confirm_sign_out_file_transfer) : confirmAction == R.id.
						CORE_IM_CONFIRM_ACTION_FIRST_LAUNCH_AUTO_SIGN_IN ?  getResources().getText(R.string.wlm_confirm_first_launch_auto_sign_in) : "";
	}

	@Override
	public final CharSequence getDialogConfirmTitle(int confirmAction) {
		// Contact actions use the contact's ID or rendered nickname as the title. General actions
		// use a fixed information title, and anything else gets an empty title.
		CharSequence sTitle = "";
		if (confirmAction == R.id.CORE_IM_CONFIRM_ACTION_BLOCK || confirmAction == R.id.CORE_IM_CONFIRM_ACTION_DELETE ||
				confirmAction == R.id.CORE_IM_CONFIRM_ACTION_DELETE_AND_BLOCK) {
			sTitle = isDisplayedByEmail()?getContextContactID():imService.getSmileyManager()
						.getMessageSampleSize(getContactInformation(getContextContactID()).getNickname(), SIZE_SAMPLE_EMOTICON);
		}else if (confirmAction == R.id.CORE_IM_CONFIRM_ACTION_EXIT || confirmAction == R.id.CORE_IM_CONFIRM_ACTION_SEND_FILE ||
				confirmAction == R.id.CORE_IM_CONFIRM_ACTION_SIGN_OUT || confirmAction == R.id.CORE_IM_CONFIRM_ACTION_FIRST_LAUNCH_AUTO_SIGN_IN) {
			sTitle = getResources().getString(R.string.wlm_information);
		}
		return sTitle;
	}

	@Override
	public final boolean contextMenuBlockActionBeforeProcess() {
		// Only the confirmation is shown here. The actual block happens in confirmDialogClick on a
		// positive answer.
		showConfirmDialog(R.id.CORE_IM_CONFIRM_ACTION_BLOCK);
		return true;
	}

	@Override
	public final boolean contextMenuDeleteActionBeforeProcess() {
		// The deletion itself runs from confirmDialogClick, possibly after a second question about
		// blocking.
		showConfirmDialog(R.id.CORE_IM_CONFIRM_ACTION_DELETE);
		return true;
	}

	@Override
	public final void doHandleActionUnknownID(int actionID, Object parameter) {
		// Receives the action posted from confirmDialogClick and shows the delete-and-block
		// question.
		if (actionID == R.id.WLM_ACTION_SHOW_CONFIRM_DELETE_BLOCK_CONTACT) {
			showConfirmDialog(R.id.CORE_IM_CONFIRM_ACTION_DELETE_AND_BLOCK);
		}
	}

	/**
	 * Invite Contact
	 */
	@Override
	public final int getHintAddContactDialog() {
		return R.string.wlm_add_contact_hint_text;
	}

	@Override
	public final int getInvalidContactIDTextError() {
		return R.string.wlm_email_invalid;
	}

	@Override
	public final boolean isValidContactID(String contactID) {
		Pattern pattern = Pattern.compile("^[\\w\\-]([\\.\\w\\-]*[\\w])?@([\\w\\-]+\\.)+[A-Z]{2,}$", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(contactID);
		return matcher.matches();
	}

	@Override
	public final void updateMenuContactList(Menu menu) {
		// Broadcast, send and refresh are always hidden. Help and exit are hidden only when
		// isDashExists returns true.
		menu.findItem(R.id.im_menu_contact_list_broadcast_im).setVisible(false);
		menu.findItem(R.id.im_menu_contact_list_send_im).setVisible(false);
		menu.findItem(R.id.im_menu_contact_list_refresh).setVisible(false);
		if (imService.isDashExists()) {
			menu.findItem(R.id.im_menu_contact_list_help).setVisible(false);
			menu.findItem(R.id.im_menu_contact_list_exit).setVisible(false);
		}
	}

	@Override
	public final boolean termsOfUseValidatedCanISignIn() {
		boolean validate = true;
			// When the service asks for the auto sign-in popup and the box is unchecked, sign-in
			// is held back and the confirm dialog shown instead. Its answer calls signIn from
			// confirmDialogClick.
			if (imService.enablePopupAutoSignIn() && !checkboxAutoSignIn.isChecked()) {
				showConfirmDialog(R.id.CORE_IM_CONFIRM_ACTION_FIRST_LAUNCH_AUTO_SIGN_IN);
				validate = false;
			}
		return validate;
	}
	/**
	 * Menu conversation
	 */
	@Override
	public final void updateMenuConversation(Menu menu) {
		// Buzz is always hidden. With no conversation the whole group is hidden; otherwise the
		// items depend on multi-conversation, contact-list membership and blocked state.
		menu.findItem(R.id.im_menu_conversation_send_buzz).setVisible(false);
		CoreIMConversation<CoreIMMessage> conversation = getActualConversation();
		WLMContact contact;
		if (conversation == null) {
			menu.setGroupVisible(R.id.im_menu_group_conversation, false);
		} else if (conversation.isMultiConversation()) {
			menu.findItem(R.id.im_menu_conversation_unblock_contact).setVisible(false);
			menu.findItem(R.id.im_menu_conversation_close_conv).setVisible(false);
			menu.findItem(R.id.im_menu_conversation_add_contact).setVisible(false);
			menu.findItem(R.id.im_menu_conversation_block_contact).setVisible(false);
			menu.findItem(R.id.im_menu_conversation_send_photo).setVisible(false);
		} else {
			contact = imService.getContactInformation(conversation.getContactId());
			// Le contact est dans la liste des contacts
			if (contact.isIntoContactList()) {// Le contact est bloqué
				// A blocked contact loses add, block, invite, leave, quick message and send photo.
				// An unblocked one loses unblock, add and leave, and send photo follows
				// enableFileTransfer.
				if (contact.isBlocked()) {
					menu.findItem(R.id.im_menu_conversation_add_contact).setVisible(false);
					menu.findItem(R.id.im_menu_conversation_block_contact).setVisible(false);
					menu.findItem(R.id.im_menu_conversation_invite_contact).setVisible(false);
					menu.findItem(R.id.im_menu_conversation_leave_conv).setVisible(false);
					menu.findItem(R.id.im_menu_conversation_quick_message).setVisible(false);
					menu.findItem(R.id.im_menu_conversation_send_photo).setVisible(false);
				} else {// Le contact n'est pas bloqué
					menu.findItem(R.id.im_menu_conversation_unblock_contact).setVisible(false);
					menu.findItem(R.id.im_menu_conversation_add_contact).setVisible(false);
					menu.findItem(R.id.im_menu_conversation_leave_conv).setVisible(false);
					menu.findItem(R.id.im_menu_conversation_send_photo).setVisible(
							imService.enableFileTransfer());
				}
			} else {// Le contact n'est pas dans la liste
				// A contact outside the list loses close, invite, send photo and unblock.
				menu.findItem(R.id.im_menu_conversation_close_conv).setVisible(false);
				menu.findItem(R.id.im_menu_conversation_invite_contact).setVisible(false);
				menu.findItem(R.id.im_menu_conversation_send_photo).setVisible(false);
				menu.findItem(R.id.im_menu_conversation_unblock_contact).setVisible(false);
			}
		}
	}

	@Override
	public final void updateMenuLogin(final Menu menu) {
		if (imService.isDashExists()) {
			menu.findItem(R.id.im_menu_login_about).setVisible(false);
			menu.findItem(R.id.im_menu_login_exit).setVisible(false);
		}
	}

	@Override
	public final int getHelpText() {
		return R.string.wlm_help_text;
	}

	@Override
	public final CharSequence[] getQuickMessageList() {
		final CoreIMSmileyManager smileyManager = imService.getSmileyManager();
		final Resources resources = getResources();

		// Eight fixed quick texts, each rendered with emoticons at the shared sample size.
		final CharSequence[] liste = { smileyManager.getMessageSampleSize(resources.getString(R.string.wlm_quicktext_1),
				SIZE_SAMPLE_EMOTICON), smileyManager.getMessageSampleSize(resources.getString(R.string.wlm_quicktext_2),
						SIZE_SAMPLE_EMOTICON), smileyManager.getMessageSampleSize(resources.getString(R.string.wlm_quicktext_3),
								SIZE_SAMPLE_EMOTICON), smileyManager.getMessageSampleSize(resources.getString(R.string.wlm_quicktext_4),
										SIZE_SAMPLE_EMOTICON),smileyManager.getMessageSampleSize(resources.getString(R.string.wlm_quicktext_5),
												SIZE_SAMPLE_EMOTICON), smileyManager.getMessageSampleSize(resources.getString(R.string.wlm_quicktext_6)
														,SIZE_SAMPLE_EMOTICON), smileyManager.getMessageSampleSize(resources.getString(R.string.wlm_quicktext_7),
																SIZE_SAMPLE_EMOTICON), smileyManager.getMessageSampleSize(resources.getString(R.string.wlm_quicktext_8),
																		SIZE_SAMPLE_EMOTICON)};
		return liste;
	}

	@Override
	public final int getQuickMessageTitleDialog() {
		return R.string.wlm_dialog_quicktext_title;
	}

	final boolean isDisplayedByEmail() {
		return imService.isDisplayedByEmail();
	}

	@Override
	public final void updateContactBeforeDisplayDialogInviteContact(IxnevexListModel<WLMContact> model) {
		// The email setting is read once, then each contact gets its display name set before the
		// invite dialog shows it: the ID, or the rendered nickname.
		final boolean isDisplayedByEmail = isDisplayedByEmail();
		final CoreIMSmileyManager sm = imService.getSmileyManager();
		for (WLMContact contact : model.getElements()) {
			if (isDisplayedByEmail) {
				contact.setNameToDisplay(contact.getID());
			}else{
				contact.setNameToDisplay(sm.getMessageSampleSize(contact.getNickname(), SIZE_SAMPLE_EMOTICON));
			}
		}
	}

	@Override
	public final IxnevexListRenderer<WLMContact> getContactCheckboxRenderer() {
		return new WLMInvitedContactRenderer();
	}

	@Override
	public final int getBroadcastIMHintText() {
		// Pas d'hints dans Windows Live Messenger
		return 0;
	}

	@Override
	public final int getBroadcastIMMaxNumber() {
		return 3;
	}

	@Override
	public final int getSendIMErrorNoText() {
		return R.string.app_name;
	}

	@Override
	public final int getMaxContactInvitationNumber() {
		return 10;
	}

	@Override
	public final int getFileExplorerTextColor() {
		return R.drawable.wlm_color_file_explorer_text_color;
	}

	@Override
	public final int getFileExplorerBackgroundColor() {
		return R.drawable.wlm_color_background_file_explorer;
	}

	@Override
	public final ArrayList<WLMGroup> createGroupList() {
		return null;
	}

	@Override
	public final int getHintSearchContactDialog() {
		return R.string.wlm_dialog_search_contact_edittext;
	}

	@Override
	public final WLMGroup createGroupOffline() {
		return new WLMGroup(false, getResources().getString(R.string.wlm_group_offline));
	}

	@Override
	public final WLMGroup createGroupOnline() {
		return new WLMGroup(true, getResources().getString(R.string.wlm_group_online));
	}

	@Override
	public final WLMGroup createGroupSearch() {
		// The search group uses the same ID string that
		// contactExpandableListRendererUpdateGroupView tests for, so both must stay equal.
		return new WLMGroup("IM_GROUP_SEARCH_ID", getResources().getString(R.string.wlm_group_search));
	}

	@Override
	public final int getProfileSeparatorColor() {
		return R.drawable.wlm_color_banner;
	}

	@Override
	public final int getScreenProfileLayout() {
		return R.layout.wlm_profile_screen;
	}

	@Override
	public final void initScreenProfileLayout(View view) {
		((RelativeLayout) view.findViewById(R.id.wlm_profile_layout_status)).setOnClickListener(getActivityMainListener());
		// Each built-in image is registered under its avatar key. updateScreenProfile selects one
		// through WLMConstant.getDefaultAvatarHash, and validateProfile maps the current key back
		// through getDefaultIDAvatar.
		carouselAvatar = (IxnevexCarousel<String>) view.findViewById(R.id.wlm_profile_carousel);
		carouselAvatar.addResources("iyD/cB8/O0/OIroc+DEhvb4wfnE=", WLMConstant.CAROUSEL_BALL);
		carouselAvatar.addResources("nBQQ9kDpMAtPW02RXu790Ad5JPA=", WLMConstant.CAROUSEL_BEACH);
		carouselAvatar.addResources("dW0VZfrFH4igpqB+aknu+YLVPQc=", WLMConstant.CAROUSEL_CHESS);
		carouselAvatar.addResources("iMu6QwjGaz19Uc3Iub13/GgtfY4=", WLMConstant.CAROUSEL_DOG);
		carouselAvatar.addResources("mW7MfHUhXfGj/Mzw2GAHWck7kvM=", WLMConstant.CAROUSEL_DUCK);
		carouselAvatar.addResources("S+c8gyL8O5ZxTtEamXVEcWNlWPg=", WLMConstant.CAROUSEL_FLOWER);
		carouselAvatar.addResources("2VdOiRn8R6vgyAo1OuWk8/GrO9g=", WLMConstant.CAROUSEL_SHUTTLE);
		carouselAvatar.addResources("VOiCOo9yjYbP2JvqMKdXagPp+6o=", WLMConstant.CAROUSEL_HORSE);
		carouselAvatar.addResources("WliJzSCj1p0+9+BOKoKSC/cHKMk=", WLMConstant.CAROUSEL_MOTO);
		// This no-avatar entry's key is also the fallback key selected in updateScreenProfile.
		carouselAvatar.addResources("VSD9pmg8GzgQB/VhWGoZV2X7dWI=", WLMConstant.CAROUSEL_NO_AVATAR);
		carouselAvatar.addResources("ZTbE6J8kl20dzoFo9bmIlpOOF90=", WLMConstant.CAROUSEL_PALM);
		carouselAvatar.addResources("cmJCJjUVJ+x1g5BUj5TlTOAoFIo=", WLMConstant.CAROUSEL_SKATE);
		((Button) view.findViewById(R.id.wlm_profile_button_open_gallery)).setOnClickListener(getActivityMainListener());
		((Button) view.findViewById(R.id.wlm_profile_button_take_photo)).setOnClickListener(getActivityMainListener());
	}

	@Override
	public final int getScreenProfileBackgroundColor() {
		// Même que LoginScreen
		return R.drawable.wlm_color_background_login_screen;
	}

	@Override
	public final void updateScreenProfile(View view) {
		// Starts true and becomes false once either the custom avatar or a matching default entry
		// has been selected.
		boolean bHaveToUpdateDefaultAvatar = true;
		WLMContact my = imService.getMyCoreIMContact();

		((EditText) view.findViewById(R.id.wlm_profile_edit_nickname)).setText(my.getNickname());

		((EditText) view.findViewById(R.id.wlm_profile_edit_personal_message)).setText(my.getPersonalMessage());

		String avatarPath = my.getAvatarPath();
		// A local avatar file is shown under the custom key and selected.
		if (avatarPath != null && avatarPath.length() != 0) {
			carouselAvatar.updateInformation("avatarmyavatar", new IxnevexCarouselResources(avatarPath));
			carouselAvatar.setCurrentInformation("avatarmyavatar");
			bHaveToUpdateDefaultAvatar = false;
		}
		if (bHaveToUpdateDefaultAvatar) {
			try {
				String avatarHash = my.getAvatarHash();
				// Otherwise the numeric avatar hash picks a default key. If parsing fails or
				// setCurrentInformation reports false, the no-avatar entry is selected.
				bHaveToUpdateDefaultAvatar = !carouselAvatar.setCurrentInformation(WLMConstant.getDefaultAvatarHash(Integer.parseInt(avatarHash)));
			} catch (NumberFormatException e) {
				bHaveToUpdateDefaultAvatar = true;
			}
			if (bHaveToUpdateDefaultAvatar) {
				carouselAvatar.setCurrentInformation("VSD9pmg8GzgQB/VhWGoZV2X7dWI=");
			}
		}
		((ImageView) view.findViewById(R.id.wlm_profile_status_image)).setImageResource(WLMConstant.getStatusImageFromValue(
				my.getStatus(), false));
		((TextView) view.findViewById(R.id.wlm_profile_status_text)).setText(WLMConstant.getStatusTextFromValue(my.getStatus()));
		// The status shown is the one a validation sends, not one picked and then cancelled.
		userStatus = my.getStatus();
	}

	@Override
	public final void photoHasBeenTaken(final int id, final File photoPath) {
		if (id == R.id.WLM_UPDATE_MY_AVATAR) {
			// A taken photo replaces the custom entry without the size check that picked pictures
			// go through.
			updateMyAvatar(new IxnevexCarouselResources(photoPath.getAbsolutePath()));
		}
	}

	@Override
	public final void pictureHasBeenPicked(final int id, final File imagePath) {
		if (id == R.id.WLM_UPDATE_MY_AVATAR) {
			// The length in bytes is shifted to KiB. A 1,048,576-byte file gives 1024 and is
			// rejected; 1,048,575 bytes gives 1023 and is accepted.
			if ((imagePath.length() >> 10) >= IMAGE_AVATAR_SIZE_LIMIT) {
				showDialogTextInformation(UtilText.replaceParameters(getResources()
						.getString(R.string.wlm_avatar_size_limit_exceed), Integer.toString(IMAGE_AVATAR_SIZE_LIMIT >> 10)));
			} else {
				updateMyAvatar(new IxnevexCarouselResources(imagePath.getAbsolutePath()));
			}
		}
	}

	/**
	 * Mettre à jour la ressource de l'avatar.
	 * @param resource ressources de l'avatar.
	 */
	final void updateMyAvatar(IxnevexCarouselResources resource) {
		// The same key is overwritten each time, so only the latest picture is kept. Selecting it
		// makes validateProfile upload it.
		carouselAvatar.updateInformation("avatarmyavatar", resource);
		carouselAvatar.setCurrentInformation("avatarmyavatar");
	}

	@Override
	public final void validateProfile() {
		CoreIMContact me = imService.getMyCoreIMContact();

		// Analytics events are sent only when the status or personal message differs from the
		// current profile.
		if (this.userStatus != me.getStatus()) {
			Analytics.getInstance().sendEvent("Change_status");
		}
		if (!((EditText) findViewById(R.id.wlm_profile_edit_personal_message)).getText().toString().equals(me.getPersonalMessage())) {
			Analytics.getInstance().sendEvent("Change_personal_msg");
		}

		// A still-unset status (any negative value, such as -1) is replaced by the current one, so
		// a valid value is sent.
		if (userStatus < 0) {
			userStatus = me.getStatus();
		}

		// When user change status to OFFLINE
		if(userStatus == 0){
			// Going offline discards this service's file transfers and closes multi-conversations
			// before presence is sent.
			final FileTransferManager ftManager = FileTransferManager.getFileTransferManager();
			ftManager.trashAllFileTransfer(imService.getServicedDescription(), true);
			imService.closeAllMultiConversationInProcess();
		}
		// Nickname, personal message and status sent to the server
		final int[] keys = {0, 3, 2};
		// keys and value pair by position: the nickname with 0, the personal message with 3, and
		// the status with 2, as a decimal string.
		final String[] value = { ((EditText) findViewById(R.id.wlm_profile_edit_nickname)).getText().toString(), ((EditText)
				findViewById(R.id.wlm_profile_edit_personal_message)).getText().toString(), Integer.toString(userStatus) };
		imService.sendIMPresenceCommand(3, keys, value);
		// An entry with no path is a built-in image, sent as a default avatar ID. One with a path
		// is a local file and is uploaded instead.
		final String value_1 = carouselAvatar.getCurrentResources().getPath();
		if (value_1 == null || value_1.length() == 0) {
			imService.sendIMAvatarUpdateCommand(WLMConstant.getDefaultIDAvatar(carouselAvatar.getCurrentInformation()));
		} else {
			imService.uploadMyAvatar(value_1);
		}
		// The user information is refreshed after both commands have been issued.
		this.refreshUserInformation(true);
	}

	@Override
	public final String[] getSignInDataKeyValues() {
		// Returns null while no status has been chosen (-1). Otherwise the status is sent, for
		// example STATUS_CLASS with 512. An ANID_REQUESTED flag of 1 is added when the
		// configuration property is set.
		if (this.userStatus != -1) {
			if (ConnectionConfiguration.getProperty("config_anid_requested",
					false)) {
				return new String[] { "STATUS_CLASS",
						Integer.toString(this.userStatus), "ANID_REQUESTED",
						Integer.toString(1) };
			} else {
				return new String[] { "STATUS_CLASS",
						Integer.toString(this.userStatus) };
			}
		}
		return null;
	}

	@Override
	public final int getSignInErrorTextInvalidUserID() {
		return R.string.wlm_email_invalid;
	}

	@Override
	public final void updateLoginScreenUserIDUpdated(String userID) {
		// Editing the user ID clears the stored-password options, and a non-empty ID turns
		// remember-me on.
		checkboxSavePassword.setChecked(false);
		checkboxAutoSignIn.setChecked(false);
		if (userID.length() > 0) {
			checkboxRememberMe.setChecked(true);
		}
	}

	@Override
	public final void screenLoginCheckValue() {
		// The most inclusive checked box wins. Auto sign-in stores login and password;
		// save-password stores both without auto sign-in; remember-me stores only the login. With
		// none checked, login, password and terms acceptance are cleared and status 256 is stored.
		boolean rememberMe = false, savePassword = false, autoSignIn = false;
		final ServiceDescription sd = imService.getServicedDescription();
		if (checkboxAutoSignIn.isChecked()) {
			sd.setLogin(getLoginEditTextUserID().getText().toString());
			sd.setPassword(getLoginEditTextPassword().getText().toString());
			sd.setAutoSignIn(true);
			autoSignIn = rememberMe = savePassword = true;
			imService.updateConnectionStatus(Integer.toString(this.userStatus));
		} else if (checkboxSavePassword.isChecked()) {
			sd.setLogin(getLoginEditTextUserID().getText().toString());
			sd.setPassword(getLoginEditTextPassword().getText().toString());
			sd.setAutoSignIn(false);
			rememberMe = savePassword = true;
			imService.updateConnectionStatus(Integer.toString(this.userStatus));
		} else if (checkboxRememberMe.isChecked()) {
			sd.setLogin(getLoginEditTextUserID().getText().toString());
			sd.setPassword("");
			imService.updateConnectionStatus(Integer.toString(this.userStatus));
			sd.setAutoSignIn(false);
			rememberMe = true;
		} else {
			sd.setLogin("");
			sd.setPassword("");
			imService.updateConnectionStatus(Integer.toString(256));
			sd.setAutoSignIn(false);
			sd.setHasReadTOU(false);
		}
		// The flags are written after the branches so the description matches the chosen level,
		// then the description is handed to updateServiceDescription.
		sd.setRememberMe(rememberMe);
		sd.setSavePassword(savePassword);
		sd.setAutoSignIn(autoSignIn);
		imService.updateServiceDescription();
	}

	/**
	 * Ce clic déclenche l'affichage d'une boîte de dialogue avec les informations du contact
	 */
	@Override
	public final void clickOnContactInformation(String contactID, int conversationID) {
		// A multi-conversation shows the participant list instead of a single profile. Picking a
		// participant leads to clickOnItemList.
		CoreIMConversation<CoreIMMessage> c = getConversationByID(conversationID);
		//On ne peut voir le profil d'un utilisateur dans le cadre d'une multiconversation.
		if (!c.isMultiConversation()){
			showProfileDialog(contactID);
		} else {
			imService.showDialogService(DIALOG_USER_IN_MULTICONVERSATION);
		}
	}

	/**
	 * Pas d'action au clic de cet element
	 */
	@Override
	public final void clickOnUserInformation() {
		// no action
	}

	@Override
	public final int getProfileDialogLayout() {
		return R.layout.wlm_profile_dialog;
	}

	@Override
	public final int getProfileDialogTitle() {
		return R.string.wlm_dialog_profile_title;
	}

	@Override
	public final void initProfileDialogValues(final View view, final String contactID) {
		final WLMContact contact = imService.getContactInformation(contactID);
		((TextView) view.findViewById(R.id.wlm_profile_email_value)).setText(contact.getID());
		((TextView) view.findViewById(R.id.wlm_profile_nickname_value)).setText(imService
				.getSmileyManager().getMessageSampleSize(contact.getNickname(), SIZE_SAMPLE_EMOTICON));
		final TextView tv = ((TextView) view.findViewById(R.id.wlm_profile_mp_value));
		tv.setText(imService.getSmileyManager().getMessageSampleSize(contact
				.getPersonalMessage(), SIZE_SAMPLE_EMOTICON));
		setUpdateLinks(tv, 5);
		((RelativeLayout) view.findViewById(R.id.wlm_contact_profile_status))
		.setBackgroundResource(WLMConstant.getStatusAvatarImageFromValue(contact.getStatus()));
		// Affichage du logo
		String path = contact.getAvatarPath();
		// Nickname and personal message are rendered with emoticons, and links are enabled,
		// whatever the email setting. The ID has its own field above.
		if (path.length() > 0) {
			((ImageView) view.findViewById(R.id.wlm_contact_profile_information_status_avatar))
			.setImageBitmap(Cache.CACHE_BITMAP.obtain(path));
		} else {
			((ImageView) view.findViewById(R.id.wlm_contact_profile_information_status_avatar))
			.setImageResource(R.drawable.wlm_avatar_buddy);
		}
		((ImageView) view.findViewById(R.id.wlm_contact_profile_status_avatar_blocked))
		.setVisibility(contact.isBlocked() ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public final void initializeDisplayedGroup() {
		// Status groups are shown exactly when the list is not sorted by group.
		showGroupStatus(!isSortedByGroup);
	}

	@Override
	public final void clickOnDialog(final DialogInterface dialog, final int id) {
		// Only the invitation dialog is handled. Positive sends control code 4, negative sends 5,
		// and later sends nothing. In every case the queue advances and the next pending
		// invitation, if any, is raised.
		if (dialog.equals(dialogInvitationReceived)) {
			if (id != DialogInterface.BUTTON_NEUTRAL) {
				imService.sendIMContactListControlCommand(imService.getInvitationReceivedContactID(), null,
						id == DialogInterface.BUTTON_POSITIVE ? 4 : 5);
			}
			String contactID = imService.dequeueInvitationAndGetNextInvitation();
			if (contactID != null) {
				imService.invitationReceived(contactID);
			}
		}
	}

	@Override
	public final int getConversationListDividerHeight() {
		return 1;
	}

	@Override
	public final CharSequence getContextMenuContactTitle(String contactID) {
		return !isDisplayedByEmail()?imService.getSmileyManager()
				.getMessageSampleSize(getContactInformation(contactID).getNickname(), SIZE_SAMPLE_EMOTICON):
				contactID;
	}

	@Override
	public final int getDialogIcon() {
		return R.drawable.wlm_tab_contact_list;
	}

	@Override
	public final int getMaxLengthPassword() {
		return getResources().getInteger(R.integer.wlm_max_password);
	}

	@Override
	public final int getMaxLengthUserID() {
		return getResources().getInteger(R.integer.wlm_max_login);
	}

	@Override
	public final int getMaxLengthConversationTextToSend() {
		return getResources().getInteger(R.integer.wlm_max_text);
	}

	@Override
	public final int getMaxLengthAddContact() {
		return getResources().getInteger(R.integer.wlm_max_add_contact);
	}

	@Override
	public final int getMaxLengthSearchContact() {
		return getResources().getInteger(R.integer.wlm_max_search_contact);
	}

	@Override
	public final void orientationChanged(boolean isOrientationOnLandscape) {
		// Screen 3 is rebuilt before the base class handles the orientation change.
		if (getCurrentScreen() == 3) {
			refreshCurrentScreen();
		}
		super.orientationChanged(isOrientationOnLandscape);
	}

	@Override
	public final void clickOnItemList(AdapterView<?> item, int index) {
		// The participant list is dismissed before the context menu opens for the chosen contact.
		dialogUserInMultiConversation.dismiss();
		String contactID = ((WLMContact)item.getItemAtPosition(index)).getID();
		openContactListContextMenu(contactID);
	}

	@Override
	public final int getBannerBackgroundResource() {
		return R.drawable.wlm_color_banner;
	}

	@Override
	public int getScreenLoginTextHeaderColor() {
		return 0;
	}

	@Override
	public String getNudgeText(CoreIMMessage message){
		String sNudge = "";
		// The nudge text names the sender by ID when displaying by email, otherwise by nickname.
		sNudge = isDisplayedByEmail()?UtilText.replaceParameters(getResources().getString(R.string.wlm_conversation_nudge),message.getSenderID())
				:UtilText.replaceParameters(getResources().getString(R.string.wlm_conversation_nudge),
				imService.getContactInformation(message.getSenderID()).getNickname());
		return sNudge;
	}

	@Override
	public String getMultiConvText(CoreIMMessage message){
		String messageAction = "";
		if(isDisplayedByEmail()){
			// Action 2 selects the joined text, and any other action selects the left text. The
			// sender is named by ID or by nickname, as for nudges.
			messageAction = UtilText.replaceParameters(getResources().getString(message.getActionMessage() != 2?
					R.string.wlm_conversation_left:R.string.wlm_conversation_joined)
					,message.getSenderID());
		}else{
			messageAction = UtilText.replaceParameters(getResources().getString(message.getActionMessage() != 2?
					R.string.wlm_conversation_left:R.string.wlm_conversation_joined)
					,imService.getContactInformation(message.getSenderID()).getNickname());
		}
		return messageAction;
	}

	@Override
	public int getMessageBackgroundBubbleCommunity() {
		return R.drawable.wlm_message_bubble_background;
	}

	@Override
	public void updateAutoSignInValueOnLoginScreen(boolean autoSignInIsEnabled) {
		// Ignored before the login layout exists. Enabling auto sign-in also checks the two boxes
		// it depends on.
		if (checkboxAutoSignIn != null) {
			checkboxAutoSignIn.setChecked(autoSignInIsEnabled);
			if (autoSignInIsEnabled) {
				checkboxRememberMe.setChecked(true);
				checkboxSavePassword.setChecked(true);
			}
		}
	}

	@Override
	protected void setIxnevexService(WLMService ixnevexService) {
		super.setIxnevexService(ixnevexService);
		// The campaign ID string resource is passed to the SDK after the base class has stored the
		// service.
		MobPartnerSDK.setmCampainID(getResources().getString(R.string.microsoft_campain_id));
	}

	/**
	 * Met à jour les paramètres locaux du service.
	 * @param isSortedByGroup indique si il faut trier la liste par group ou non.
	 * @param hideOfflineContacts indique si il faut masquer les contacts OFFLINE ou non.
	 */
	final void validateSettingsLocalService(boolean mustInitGroupList, boolean displaySettingsUpdated,
			boolean isSortedByGroup,
			boolean hideOfflineContacts) {
		// The sort flag is stored even when the contact list is not shown. List changes apply only
		// on screen 4, where a group rebuild takes precedence over a comparator update.
		this.isSortedByGroup = isSortedByGroup;
		if (getCurrentScreen() == 4) {
			if (mustInitGroupList) {
				showGroupStatus(!this.isSortedByGroup);
			} else if (displaySettingsUpdated) {
				updateComparator(true);
			}
			setFilterOnContactListToHideOfflineContacts(hideOfflineContacts);
		}
	}

	@Override
	protected void cleanUnicity() {
		super.cleanUnicity();
		// Null until the login layout is initialised. All three boxes are assigned together, so
		// checking one covers the others.
		if (checkboxRememberMe != null) {
			checkboxRememberMe.setChecked(false);
			checkboxSavePassword.setChecked(false);
			checkboxAutoSignIn.setChecked(false);
		}
	}

	@Override
	public boolean hideOfflineContact() {
		// Offline contacts are hidden only in group-sorted mode with the preference turned off.
		// The preference defaults to showing them.
		return (isSortedByGroup) && (!getSharedPreferences().getBoolean("setting_show_offline_contact", true));
	}

	@Override
	public void updateTabImageView(int index, RelativeLayout layout) {
		// Only tab 0 is handled. A non-null layout is remembered, so later calls with null can
		// still refresh it.
		if (index == 0) {
			if (layout != null) {
				this.relativeLayoutTabProfile = layout;
			}
			if (this.relativeLayoutTabProfile != null) {
				final ImageView img = (ImageView) this.relativeLayoutTabProfile.findViewById(R.id.ixnevexTabIconBtn0);
				WLMContact me = imService.getMyCoreIMContact();

				// A local avatar file is preferred. Otherwise the numeric hash selects a default
				// image, and a non-numeric hash falls back to the buddy image.
				if (me.getAvatarPath().length() > 0) {
					img.setImageBitmap(Cache.CACHE_BITMAP.obtain(me.getAvatarPath()));
				} else {
					try {
						img.setImageResource(WLMConstant.getDefaultImageAvatar(Integer.parseInt(me.getAvatarHash())));
					} catch (NumberFormatException e) {
						img.setImageResource(R.drawable.wlm_avatar_buddy);
					}
				}

				this.relativeLayoutTabProfile.setBackgroundResource(WLMConstant.getStatusAvatarImageFromValue(me.getStatus()));
				img.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void tab4isClicked() {
		Analytics.getInstance().sendEvent("Click_hotmail_link");
		Proxy.PROXY.serviceManager.navigate(getResources().getString(R.string.wlm_user_url));
	}

	@Override
	public void updateNormalMessage(View layout, CoreIMMessage message) {
		super.updateNormalMessage(layout, message);
		WLMContact contact;
		// Outgoing messages use the user's own contact and incoming ones are looked up by sender
		// ID. Its status picks the frame on the matching side.
		if (message.isSentByMe()) {
			contact = imService.getMyCoreIMContact();
		} else {
			contact = imService.getContactInformation(message.getSenderID());
		}
		// Statut
		if (message.isSentByMe()) {
			((RelativeLayout) layout.findViewById(R.id.im_my_status)).setBackgroundResource(WLMConstant
					.getStatusAvatarImageFromValue(contact.getStatus()));
		} else {
			((RelativeLayout) layout.findViewById(R.id.im_other_status)).setBackgroundResource(WLMConstant
					.getStatusAvatarImageFromValue(contact.getStatus()));
		}
	}

	@Override
	public void updateFileTransferMessage(View layout, CoreIMMessage message) {
		// Same sender lookup as updateNormalMessage, but applied to the status frames of the
		// file-transfer message layout.
		super.updateFileTransferMessage(layout, message);
		WLMContact contact = null;
		if (message.isSentByMe()) {
			contact = imService.getMyCoreIMContact();
		} else {
			contact = imService.getContactInformation(message.getSenderID());
		}
		// Statut
		if (message.isSentByMe()) {
			((RelativeLayout) layout.findViewById(R.id.im_message_my_status)).setBackgroundResource(WLMConstant
					.getStatusAvatarImageFromValue(contact.getStatus()));
		} else {
			((RelativeLayout) layout.findViewById(R.id.im_message_other_status)).setBackgroundResource(WLMConstant
					.getStatusAvatarImageFromValue(contact.getStatus()));
		}
	}

	/**
	 * Set before the content view is replaced, so the setContentView override wraps that view and
	 * any later ones.
	 */
	boolean mForceUpdateDialog = false;
	protected void forceUpdateDialog(){
		mForceUpdateDialog = true;
		// Re-setting the current content view routes it through the override below, which hides it
		// inside the splash frame behind the dialog.
		setContentView(this.getContentView());
		new AlertDialog.Builder(this)
		.setTitle(R.string.updateplay_title)
		.setMessage(R.string.updateplay_message)
		.setPositiveButton(R.string.updateplay_button, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id=com.play.wlm"));
				// Choosing update opens the store page and closes the activity. Cancelling the
				// dialog also closes it.
				startActivity(intent);
				finish();
			}
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		})
		.show();
	}

	@Override
	public void setContentView(View view) {
		if(mForceUpdateDialog){
			// A view can have only one parent, so it is detached before being added to the new
			// frame. Otherwise addView would throw IllegalStateException.
			final ViewParent parent = view.getParent();
			if (parent instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup)parent;
				vg.removeView(view);
			}
			ViewGroup frame = (ViewGroup) LayoutInflater.from(this)
					.inflate(R.layout.im_screen_splash, null);
			// The view is kept but hidden at index 0, beneath the splash layout's own children.
			view.setVisibility(View.GONE);
			frame.addView(view,0);
			super.setContentView(frame);
		} else {
			super.setContentView(view);
		}
	}

}
