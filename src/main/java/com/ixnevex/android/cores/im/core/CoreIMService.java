package com.ixnevex.android.cores.im.core;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckBox;

import com.ixnevex.android.framework.capptain.Analytics;
import com.ixnevex.android.framework.core.DashInformation;
import com.ixnevex.android.framework.core.DashNotification;
import com.ixnevex.android.framework.core.IxnevexService;
import com.ixnevex.android.framework.core.ServiceDescription;
import com.ixnevex.android.framework.filetransfer.AvatarTransferListener;
import com.ixnevex.android.framework.filetransfer.AvatarTransferManager;
import com.ixnevex.android.framework.filetransfer.FileTransfer;
import com.ixnevex.android.framework.filetransfer.FileTransferListener;
import com.ixnevex.android.framework.filetransfer.FileTransferManager;
import com.ixnevex.android.framework.media.sound.SoundPool;
import com.ixnevex.android.framework.proxy.Proxy;
import com.ixnevex.android.framework.ui.ixnevexList.IxnevexListModel;
import com.ixnevex.android.framework.utilities.AdvertisingInfo;
import com.ixnevex.android.framework.utilities.Debug;
import com.ixnevex.android.framework.utilities.io.UtilIO;
import com.ixnevex.android.framework.utilities.list.HashInt;
import com.ixnevex.android.framework.utilities.text.SmileyManager;
import com.ixnevex.android.framework.utilities.text.UtilText;
import com.ixnevex.android.transport.MIMMPCommand;
import com.ixnevex.android.transport.Parameter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import ixnevex.android.microsoft.wlm.R;

/**
 * Base class for IM services. It keeps the contact, group and conversation models, turns gate
 * events into model changes and activity callbacks, and builds outgoing commands. Most activity
 * callbacks run only while isOnForeground is true. Subclasses supply contacts, groups, dash
 * resources, sounds and notification texts.
 */
public abstract class CoreIMService<C extends CoreIMContact, G extends CoreIMGroup<C>> extends
        IxnevexService {

    /**
     * Name matched among the open-session answer pairs; the value that follows is stored as the
     * Anid.
     */
    private static final transient String ANID = "106"; //$NON-NLS-1$

    /**
     * Compared with the size in whole kB, so files of 1024 kB or more are refused. The error text
     * shows FILE_TRANSFER_LIMIT / 1024, which is 1.
     */
    public static final int FILE_TRANSFER_LIMIT = 1024;

    /**
     * Constant to store in login connection options parameter on Core service
     * side, i.e. String array passed to coreServiceOpenSession. This option
     * tells Core side that Anid must be sent back in the open session event.
     */
    public static final transient String KEY_ANID_REQUESTED = "ANID_REQUESTED";

    /**
     * Added to the login pairs only when a non-empty hash and stored data both exist.
     */
    private static final transient String KEY_CONTACT_LIST_HASH = "CONTACT_LIST_HASH"; //$NON-NLS-1$

    /**
     * Constant to store in login connection options parameter on Core service
     * side, i.e. String array passed to coreServiceOpenSession. This option
     * tells Core side the current login status to connect with.
     */
    public static final transient String KEY_LOGIN_STATUS = "STATUS_CLASS";

    /**
     * Constant to store in login connection options parameter on Core service
     * side, i.e. String array passed to coreServiceOpenSession. This option
     * tells Core side that a token must be sent back in
     * {@link #executeCoreServiceOpenSessionEvent(MIMMPCommand)}.
     */
    public static final transient String KEY_TOKEN_REQUESTED = "TOKEN_REQUESTED";

    public static final int LIMIT_MAX_UPLOAD = 3;

    /**
     * Key under which the login count persists through Proxy.
     */
    private static final String NUMBER_OF_LOGIN = "number_of_login"; //$NON-NLS-1$

    /**
     * Stored in place of the password once a token has been received.
     */
    private static final transient String PASSWORD_MASK = "******"; //$NON-NLS-1$
    /**
     * Time in milliseconds under which presence event is not taken into account
     * 
     */
    private static final int TIME_PRESENCE_DISABLE = 8000;

    /**
     * Name matched among the open-session answer pairs; the value that follows is stored as the
     * token, and the password is masked.
     */
    private static final transient String TOKEN = "102"; //$NON-NLS-1$

    /**
     * Vibration length in milliseconds for both contact-connect and new-message notifications.
     */
    private static final long VIBRATION_TIME = 100L;

    /**
     * Local conversations count down from -1, which keeps them away from 0. 0 is used to mean "all
     * conversations" or "no private conversation". The field is static, so every instance shares
     * it, and exitService resets it to -1.
     */
    private static int CONVERSATION_ID = -1;

    /**
     * Contacts met in conversations, or created by lookups, that are not in the contact list
     * model.
     */
    private ArrayList<C> contactsNotIntoContactList;

    private String conversationContactIDToStart;

    private int conversationIDToStart;

    private int currentPhaseLoading;

    private CoreIMDatabase<C, G> databaseIMService;

    private CoreIMFileTransferManagerListener<C> fileTransferManagerListener;

    private ArrayList<G> groupList;

    private CoreIMActivity<C, G, ? extends CoreIMService<C, G>> imActivity;

    private HashInt<CoreIMAdvertising> imAdvertising;

    private CoreIMSmileyManager imSmileyManager;

    /**
     * Waiting invitations in arrival order; created on the first invitation.
     */
    private Queue<String> invitationReceived;

    /**
     * Keyed by file transfer ID. Messages refer to transfers by that ID.
     */
    private SparseArray<CoreIMFileTransfer> listFileTransfer;

    /**
     * The last key/value array passed to coreServiceOpenSession.
     */
    private String[] loginKeyValues;

    /**
     * Set by initIxnevexService and never null after it. The ID stays empty until a login is known.
     */
    private C me;

    private IxnevexListModel<C> modelContactList;

    private IxnevexListModel<CoreIMConversation<CoreIMMessage>> modelConversationList;

    private String myUserID;

    private int nbLogin = 0;

    /**
     * Starts at 1 while currentPhaseLoading starts at 0, so login is not complete until the server
     * reports its phases.
     */
    private int nbPhaseLoading;

    /**
     * True until the first TIME_PRESENCE_DISABLE window has passed.
     */
    private boolean presenceDisable = true;

    private CoreIMStatusBarNotificationListener statusBarListener;

    /**
     * 0 means no status-change event has been seen yet.
     */
    private long firstPresenceEvent = 0;

    /**
     * Constructor.
     * 
     * @param description
     */
    public CoreIMService(ServiceDescription description) {
        super(description);
    }

    /**
     * @see com.ixnevex.android.framework.core.IxnevexService#connectMe()
     */
    @Override
    public final void connectMe() {
        String statusConnection = getConnectionStatus();
        String loginStatus[];
        // Without a stored status, only the token request pair is sent. Otherwise the status pair
        // comes first. The remember-me flag goes as "1" or "0" in the value of
        // KEY_TOKEN_REQUESTED.
        if (TextUtils.isEmpty(statusConnection)) {
            loginStatus = new String[2];
            loginStatus[0] = KEY_TOKEN_REQUESTED;
            loginStatus[1] = (getServicedDescription().isRememberMe() ? "1" : "0");
        } else { // status connection can be retrieved from CoreService if
                 // preference stored
            loginStatus = new String[4];
            loginStatus[0] = KEY_LOGIN_STATUS;
            loginStatus[1] = statusConnection;
            loginStatus[2] = KEY_TOKEN_REQUESTED;
            loginStatus[3] = (getServicedDescription().isRememberMe() ? "1" : "0");
        }
        // The "Login" job ends in executeCoreIMLoginPhaseEvent when the last phase is reached.
        Analytics.getInstance().startJob("Login");
        sendCoreServiceOpenSessionCommand(loginStatus);
    }

    /**
     * @see com.ixnevex.android.framework.core.IxnevexService#exitService()
     */
    @Override
    public final void exitService() {
        // Lists are emptied without per-item callbacks, then the database is closed. Local
        // conversation IDs start again from -1.
        clearConversationList(true);
        clearContactList(true);
        clearGroupList();
        databaseIMService.closeDatabase();
        CoreIMService.CONVERSATION_ID = -1;
    }

    /**
     * @see com.ixnevex.android.framework.core.IxnevexService#onReceiveGateEvent(com.ixnevex.android.transport.MIMMPCommand)
     */
    @Override
    public final void onReceiveGateEvent(final MIMMPCommand event) {
        receiveEvent(event);
    }

    /**
     * @see com.ixnevex.android.framework.core.IxnevexService#disconnect(boolean)
     */
    @Override
    public final void disconnect(boolean errorNetwork) {
        sendCoreServiceCloseSessionCommand();
        // Without a network error, the activity hears of the close through the close session
        // answer instead.
        if (errorNetwork) {
            fireServiceCloseSessionEvent();
        }
    }

    /**
     * @see com.ixnevex.android.framework.core.IxnevexService#initIxnevexService()
     */
    @Override
    public final void initIxnevexService() {
        this.groupList = new ArrayList<G>();
        this.modelContactList = new IxnevexListModel<C>();
        this.contactsNotIntoContactList = new ArrayList<C>();
        this.modelConversationList = new IxnevexListModel<CoreIMConversation<CoreIMMessage>>();
        // me gets an empty ID here, before initDashInformation, which reads its status.
        this.me = createCoreIMContact(""); //$NON-NLS-1$
        this.databaseIMService = new CoreIMDatabase<C, G>(this);
        this.listFileTransfer = new SparseArray<CoreIMFileTransfer>();
        // 0 of 1 phases, so isLoginPhaseCompleted is false until the server reports.
        this.currentPhaseLoading = 0;
        this.nbPhaseLoading = 1;
        initDashInformation();

        String userID = getServicedDescription().getLogin();
        if (!TextUtils.isEmpty(userID)) {
            me.setID(userID);
            myUserID = userID;
        }
    }

    /**
     * Save the activity linked to this service.
     * 
     * @param activity
     */
    final void setIMActivity(
            CoreIMActivity<C, G, ? extends CoreIMService<C, G>> activity) {
        this.imActivity = activity;
    }

    /**
     * Get activity linked to this service.
     * 
     * @return activity.
     * 
     */
    public final CoreIMActivity<C, G, ? extends CoreIMService<C, G>> getActivity() {
        return imActivity;
    }

    /**
     * Add a contact into the contact list.
     * 
     * @param contact Contact to add.
     * @return true if contact has been added or false if not.
     */
    final boolean addContact(C contact) {
        // Duplicates are found with indexOf. They return false and fire nothing.
        boolean contactAdded;
        // check if contact exists
        if (modelContactList.indexOf(contact) < 0) {
            // add to contact list
            modelContactList.add(contact);
            // notify activity
            fireContactAdded(contact);
            contactAdded = true;
        } else {
            contactAdded = false;
        }
        return contactAdded;
    }

    /**
     * Add new conversation in list.
     * 
     * @param newConversation conversation to add.
     */
    protected void addConversation(
            CoreIMConversation<CoreIMMessage> newConversation) {
        // check if the conversation exists already in the list
        if (modelConversationList.indexOf(newConversation) < 0
                && !checkConversationExist(newConversation.getConversationID())) {
            // If we add a multi conversation
            if (newConversation.isMultiConversation()) {
                // add the conversation on top
                modelConversationList.add(newConversation);
                // notify Activity to add conversation if asked
                fireConversationAdded(newConversation, getNbDisplayedConversation());
            } else {
                // get the contact
                C contact = getContactById(newConversation.getContactId(), true);
                // then add conversation in the list
                if (contact != null && !contact.isInPrivateConversation()) {
                    // add the conversation on top
                    modelConversationList.add(newConversation);
                    // save conversation id in contact
                    contact.setInPrivateConversation(newConversation.getConversationID());
                    // History and the avatar are loaded only for contacts in the contact list.
                    if (contact.isIntoContactList()) {
                        requestAvatar(contact.getID());
                        newConversation.addHistory(getConversationHistoric(contact.getID()));
                    }
                    // notify Activity to add conversation if asked
                    fireConversationAdded(newConversation, getNbDisplayedConversation());
                }
            }
            // update the contact list
            modelContactList.updateAll();
        }
    }

    /**
     * Add group to group list.
     * 
     * @param group
     */
    final void addGroup(G group) {
        if (groupList.indexOf(group) < 0) {
            groupList.add(group);
        }
    }

    /**
     * Add message into saved conversation.
     * 
     * @param conversationID id of conversation.
     * @param message
     */
    protected void addMessageIntoConversation(int conversationID, CoreIMMessage message) {
        // get the conversation in model conversation
        CoreIMConversation<CoreIMMessage> sourceConversation = getConversationById(conversationID);
        // add message in conversation if exists
        if (sourceConversation != null && message != null) {
            // Captured before the message is added, because both the popup and the head update
            // depend on whether the conversation was hidden on arrival.
            boolean wasHidden = false;
            if (!sourceConversation.isDisplayed()) {
                wasHidden = true;
            }
            // add the message
            sourceConversation.addMessageIntoConversation(message);
            // Every message added this way counts as unread, including join, leave and nudge
            // messages.
            sourceConversation.addUnreadMessage();
            // update model messages of conversation
            sourceConversation.getMessages().updateAll();
            // if message is hidden
            fireConversationNewMessage(message, wasHidden);
            // notify update unread message number
            updateNbUnreadMessage(conversationID);
            if (!sourceConversation.isMultiConversation()
                    // we save the message only for private conversation
                    // and if action message is good
                    && (message.getActionMessage() == 0 || message
                            .getActionMessage() == 1)) {
                // then save message into database
                databaseIMService.saveConversationMessage(sourceConversation.getContactId(), message);
            }
            if (wasHidden) {
                // update head conversation if hidden
                fireUpdateDisplayedConversation(sourceConversation, message);
            }
            // update model conversation
            modelConversationList.updateAll();
        }
    }

    /**
     * Check if a conversation exist.
     * 
     * @param conversationToCheckID conversation ID to check.
     * @return true if conversation exist.
     */
    private final boolean checkConversationExist(int conversationToCheckID) {
        boolean conversationExists = false;
        // search in the conversation list
        for (int i = modelConversationList.getSize() - 1; i >= 0; i--) {
            // check the conversation id
            if (conversationToCheckID == modelConversationList.getElement(i)
                    .getConversationID()) {
                conversationExists = true;
                // conversation found, stops the search
                break;
            }
        }
        return conversationExists;
    }

    /**
     * Block/Unblock contact.
     * 
     * @param contact
     * @param isBlocked
     */
    private final void blockUnblockContact(C contact, boolean isBlocked) {
        // block contact
        contact.setBlocked(isBlocked);
        // update model list if contact is into contact list
        if (contact.isIntoContactList()) {
            modelContactList.updateAll();
        }
        // update model list if contact is in private conversation
        if (contact.isInPrivateConversation()) {
            modelConversationList.updateAll();
        }
        // fires contact blocked event
        fireContactBlocked(contact);
    }

    /**
     * Clear the contact list.
     * 
     * @param isStopService
     */
    final void clearContactList(boolean isStopService) {
        // true empties the model without callbacks. false removes contacts one by one, backwards,
        // because each removal shifts later indexes and fires contactRemoved.
        if (isStopService) {
            modelContactList.clear();
        } else {
            for (int i = modelContactList.getSize() - 1; i >= 0; i--) {
                removeContact(modelContactList.getElement(i));
            }
        }
    }

    /**
     * Remove all conversation in list and kill them.
     * 
     * @param justClear
     */
    final void clearConversationList(boolean justClear) {
        // true empties the model without callbacks. false removes conversations backwards,
        // unlinking their contacts and updating unread counts.
        if (justClear) {
            modelConversationList.clear();
        } else {
            // browse the list of conversation
            for (int i = modelConversationList.getSize() - 1; i >= 0; i--) {
                // remove
                removeConversation(modelConversationList.getElement(i));
            }
        }
    }

    /**
     * Clear the group list.
     */
    final void clearGroupList() {
        groupList.clear();
    }

    /**
     * Queue a received invitation and handle it if it is the first one.
     * 
     * @param contactID
     */
    private final void contactInvitationReceived(String contactID) {
        // The queue is created on the first invitation. Only the invitation at the head is handled
        // at once; later ones wait for dequeueInvitationAndGetNextInvitation. If the same ID is
        // already at the head, a duplicate runs invitationReceived again.
        if (invitationReceived == null) {
            invitationReceived = new LinkedList<String>();
        }
        invitationReceived.add(contactID);
        if (invitationReceived.peek().equals(contactID)) {
            invitationReceived(contactID);
        }
    }

    /**
     * 
     * @param event
     */
    public void receivedContactInformation(MIMMPCommand event) {
        // to override
    }

    /**
     * To override if receiving password ack is needed.
     */
    public void receivedPasswordChangedAck() {
        // To override if behavior needed.
    }

    /**
     * Returns "" when no invitation is waiting. The queue must already exist, which means at least
     * one invitation has arrived.
     */
    public final String getInvitationReceivedContactID() {
        return invitationReceived.isEmpty() ? "" : invitationReceived.peek();
    }

    /**
     * Drops the head and returns the next waiting contact ID, or null if the queue is now empty.
     */
    public final String dequeueInvitationAndGetNextInvitation() {
        invitationReceived.poll();
        return invitationReceived.isEmpty() ? null : invitationReceived.peek();
    }

    /**
     * Process Contact list control events.
     * 
     * @param event MIMMPCommand containing Contact list control information.
     */
    private final void executeCoreIMContactListControlEvent(final MIMMPCommand event) {
        int currentPosition = 0;
        int nbParams = event.parameterCount();
        while (currentPosition < nbParams) {
            // Each entry is a contact ID, its groups separated by commas, an action, a count N,
            // and N optional parameters that are skipped. An empty group string splits to one
            // empty element. For example, ["a","g1,g2",0,2,x,y,"b","",2,0] holds two entries.
            String contactID = event.getParameter(currentPosition++).obtainStringValue();
            String[] contactGroups = event.getParameter(currentPosition++).obtainStringValue()
                    .split(","); //$NON-NLS-1$
            int action = event.getParameter(currentPosition++).obtainIntegerValue();
            int optionnalParameters = event.getParameter(currentPosition++).obtainIntegerValue();
            currentPosition += optionnalParameters;
            executeCoreIMContactListControlEvent(contactID, contactGroups, action);
        }
    }

    /**
     * Process Get contact list event.
     * 
     * @param event MIMMPCommand containing Contact list information.
     */
    private final void executeCoreIMContactListEvent(final MIMMPCommand event) {
        // Get number of contact received
        int nbContact = event.getParameter(0).obtainIntegerValue();
        // Parameter 0 is the contact count, and entries start at index 3. Each entry is an ID, its
        // groups, an attribute count, and that many attributes, which are only logged. addContact
        // silently skips duplicates.
        int currentPosition = 3;
        for (int i = 0; i < nbContact; i++) {
            String contactID = event.getParameter(currentPosition++).obtainStringValue();
            String[] contactGroups = event.getParameter(currentPosition++).obtainStringValue()
                    .split(",");
            int nbAttribute = event.getParameter(currentPosition++).obtainIntegerValue();
            if (nbAttribute > 0) {
                for (int j = 0; j < nbAttribute; j++) {
                    Debug.printv("ATTRIBUT ", j, " = ", event.getParameter(currentPosition++)
                            .obtainStringValue());
                }
            }

            // Create contact
            C contact = createCoreIMContact(contactID);
            contact.setGroupList(contactGroups);
            addContact(contact);
        }
    }

    /**
     * Process Get contact list hash event.
     * 
     * @param event MIMMPCommand containing Contact list hash information.
     */
    private final void executeCoreIMContactListHashEvent(final MIMMPCommand event) {
        String hash = event.getParameter(0).obtainStringValue();
        // Only a changed hash is saved and causes the contact list to be stored in the database.
        if (!hash.equals(getServicedDescription().getContactListHash())) {
            getServicedDescription().setContactListHash(hash);
            updateServiceDescription();
            databaseIMService.storeContactList(getUserID());
        }
    }

    /**
     * Process Conversation Close event.
     * 
     * @param event MIMMPCommand containing Contact close information.
     */
    private final void executeCoreIMConversationCloseEvent(final MIMMPCommand event) {
        int conversationID = event.getParameter(0).obtainIntegerValue();
        CoreIMConversation<CoreIMMessage> conversation = getConversationById(conversationID);
        if (conversation != null) {
            removeConversation(conversation);
        }
    }

    /**
     * Executes Conversation Contact Control event.
     * 
     * @param event information event about Conversation Contact Control event.
     */
    private final void executeCoreIMConversationContactControlEvent(final MIMMPCommand event) {
        // Get the conversation from the message
        int conversationID = event.getParameter(0).obtainIntegerValue();
        // Retrive the conversation asked
        CoreIMConversation<CoreIMMessage> conversation = getConversationById(conversationID);
        // If we have found the conversation
        if (conversation != null) {
            // get parameters number
            int nbParameter = event.parameterCount();
            boolean mustCancelFileTransfer = false;
            for (int i = 1; i < nbParameter;) {
                // Get the contact for the current parameters
                String contactID = event.getParameter(i++).obtainStringValue();
                // Get the action
                switch (event.getParameter(i++).obtainIntegerValue()) {
                    // a contact join the conversation
                    case 1:
                        // save the message
                        addMessageIntoConversation(conversationID,
                                new CoreIMMessage(conversationID,
                                        contactID,
                                        2,
                                        false));
                        // Add the contact in the conversation
                        conversation.addContactIntoConversation(contactID);
                        // When a second participant joins, the first contact's
                        // private-conversation link to this ID is cleared. From then on,
                        // getConversationByContactId and addConversation treat the contact as free
                        // for a new private conversation.
                        setAllContactInConversationFlags(conversation);
                        // Update the contact list and the conversation list
                        modelContactList.updateAll();
                        modelConversationList.updateAll();
                        // fires contact added to conversation
                        fireConversationContactAdded(conversation, getContactById(contactID, true));
                        // user joins conversation, cancel all file transfer in
                        // conversation
                        mustCancelFileTransfer = true;
                        break;
                    // otherwise a contact leave the conversation
                    default:
                        // Remove the contact from the conversation
                        conversation.removeContactFromConversation(contactID);
                        // save the message
                        addMessageIntoConversation(conversationID,
                                new CoreIMMessage(conversationID,
                                        contactID,
                                        3,
                                        false));
                        // If leaving brings the conversation back to one participant, the
                        // remaining contact is linked to it again as a private conversation, and
                        // its avatar is requested.
                        if (!conversation.isMultiConversation()) {
                            // save the conversation id in the contact
                            getContactById(conversation.getContactId(), true)
                                    .setInPrivateConversation(conversationID);
                            requestAvatar(conversation.getContactId());
                        }
                        // Update the contacts and conversations list
                        modelContactList.updateAll();
                        modelConversationList.updateAll();
                        // notify activity for Conversation contact removal
                        fireConversationContactRemoved(conversation, getContactById(contactID,
                                false));
                        break;
                }
                // Each entry after the conversation ID takes three parameters: contact ID, action,
                // and one more value that is skipped here. For example, [7, "a", 1, x, "b", 0, y]
                // gives a join by a and then a leave by b.
                i++;
            }

            // If activated, cancel all file transfer if a user joined the
            // conversation
            if (enableFileTransfer() && mustCancelFileTransfer) {
                // Transfers are cancelled once, after every entry has been processed, and only if
                // at least one entry was a join.
                cancelAllFileTransferInConversation(conversation);
            }
        }
    }

    /**
     * @param conversation
     */
    final void cancelAllFileTransferInConversation(
            CoreIMConversation<CoreIMMessage> conversation) {
        // Get current messages
        ArrayList<CoreIMMessage> currentMessages = conversation.getMessages().getElements();
        // Browse messages
        for (CoreIMMessage message : currentMessages) {
            int action = message.getActionMessage();
            // If message is File Transfer
            if (action == 4
                    || action == 5) {
                // Get file transfer linked to id
                CoreIMFileTransfer fileTransfer = getCoreIMFileTransfer(message.getFileTransferID());
                // Cancel it
                fileTransfer.cancelFileTransfer();
            }
        }
    }

    /**
     * This method must be call each time a contact is added in a conversation
     * and removed from it.
     * 
     * @param conversation
     */
    private final void setAllContactInConversationFlags(
            CoreIMConversation<CoreIMMessage> conversation) {
        // Created if unknown, so the lookup never gives null here.
        C contact = getContactById(conversation.getContactId(), true);
        if (contact.getPrivateConversationID() == conversation.getConversationID()) {
            contact.setInPrivateConversation(0);
        }
    }

    /**
     * Check if one or more file transfer is running.
     * 
     * @return true if file transfer is running.
     */
    public final boolean checkIfFileTransferIsRunning() {
        // Hidden conversations are not checked.
        boolean fileTransferIsRunning = false;
        // Check only displayed conversation
        for (CoreIMConversation<CoreIMMessage> conversation : modelConversationList) {
            if (conversation.isDisplayed()
                    && checkIfThereIsFileTransferInConversation(conversation.getConversationID())) {
                fileTransferIsRunning = true;
                break;
            }
        }
        return fileTransferIsRunning;
    }

    /**
     * Return true if there is multi conversation.
     * 
     * @return true if process running is a multi conversation.
     */
    public final boolean checkIfThereIsMultiConversation() {
        boolean thereIsMultiConversation = false;
        // browse the conversation list
        for (CoreIMConversation<CoreIMMessage> conversation : modelConversationList) {
            // check if conversation is displayed and is multi
            if (conversation.isDisplayed() && conversation.isMultiConversation()) {
                // a multi-conversation is running
                thereIsMultiConversation = true;
                // stop search
                break;
            }
        }
        return thereIsMultiConversation;
    }

    /**
     * Close all multi conversation conversation.
     */
    public final void closeAllMultiConversationInProcess() {

        int nbConversation = modelConversationList.getSize();
        // move backwards on the list
        while (--nbConversation >= 0) {
            // get the current conversation
            CoreIMConversation<CoreIMMessage> conversation = modelConversationList
                    .getElement(nbConversation);
            // is it a multi conversation ?
            if (conversation.isMultiConversation()) {
                int conversationID = conversation.getConversationID();
                setDisplayedConversation(conversationID, false);
                clearUnreadMessage(conversationID);
                // Leave must be sent before close. The leave command looks the conversation up and
                // sends nothing once close has removed it from the list.
                sendIMConversationLeaveCommand(conversationID);
                sendIMConversationCloseCommand(conversationID);
            }
        }
    }

    /**
     * Executes Conversation Invitation Request event.
     * 
     * @param event information event about Conversation Invitation Request
     *            event.
     */
    private final void executeCoreIMConversationInvitationRequestEvent(final MIMMPCommand event) {
    }

    /**
     * Executes Conversation Nudge event.
     * 
     * @param event information event about Conversation Nudge event.
     */
    private final void executeCoreIMConversationNudgeEvent(final MIMMPCommand event) {
        // We get the conversation id
        int conversationID = event.getParameter(0).obtainIntegerValue();
        // Then, the contact id
        String contactID = event.getParameter(1).obtainStringValue();
        // Save the message in the conversation asked
        addMessageIntoConversation(conversationID,
                new CoreIMMessage(conversationID, contactID, 1, false));
    }

    /**
     * Executes Conversation Open event.
     * 
     * @param event the message information
     */
    protected void executeCoreIMConversationOpenEvent(final MIMMPCommand event) {
        // We get the number of parameter from the message
        int nbParameter = event.parameterCount();
        if (nbParameter >= 2) {
            // We get the ID of the new conversation
            int conversationID = event.getParameter(0).obtainIntegerValue();
            // Add the user to the conversation
            String contactID = event.getParameter(1).obtainStringValue();
            // We create the new conversation
            CoreIMConversation<CoreIMMessage> newConversation = new CoreIMConversation<CoreIMMessage>(
                    conversationID, contactID, false);
            // add contact id into conversation
            while (--nbParameter > 1) {
                contactID = event.getParameter(nbParameter).obtainStringValue();
                newConversation.addContactIntoConversation(contactID);
            }
            // add the conversation into list
            // -- We check if we can add it if it's simple conversation
            boolean canBeAdded = true;
            // For a private conversation that already exists for the same contact, the existing
            // entry takes the server's ID and no second entry is added. A conversation created
            // locally with a negative ID gets its server ID this way.
            if (!newConversation.isMultiConversation()) {
                canBeAdded = updateConversationIDifAlreadyExist(newConversation);
            }
            if (canBeAdded) {
                addConversation(newConversation);
            }
        }
    }

    /**
     * @param newConversation
     */
    private final boolean updateConversationIDifAlreadyExist(
            CoreIMConversation<CoreIMMessage> newConversation) {
        boolean conversationCanBeAdded = true;
        // get old private conversation
        CoreIMConversation<CoreIMMessage> oldConversation = getConversationByContactId(newConversation
                .getContactId());
        // old conversation exist, then we must change conversation ID
        if (oldConversation != null) {
            // get new conversation ID
            int newConversationID = newConversation.getConversationID();
            // check old conversation ID
            if (newConversationID != oldConversation.getConversationID()) {
                // notify all activity
                imActivity.updateConvID(oldConversation.getConversationID(), newConversationID);
                // change conversation ID
                oldConversation.setConversationID(newConversationID);
                // get contact linked and update conversation ID
                getContactInformation(newConversation.getContactId())
                        .setInPrivateConversation(newConversationID);
            }
            // notify the old conversation that event has been receive by server
            oldConversation.setOpenConversationHasBeenSentOnServer();
            // we cannot add the new one
            conversationCanBeAdded = false;
        }
        return conversationCanBeAdded;
    }

    /**
     * Executes Conversation Receive Message event.
     * 
     * @param event information event about Conversation Receive Message event.
     */
    protected void executeCoreIMConversationReceiveMessageEvent(final MIMMPCommand event) {
        // We get the conversation id
        int conversationID = event.getParameter(0).obtainIntegerValue();
        // Then, the message
        String message = event.getParameter(1).obtainStringValue();
        // And then, the contact id
        String senderContactID = event.getParameter(2).obtainStringValue();
        // We get the conversation
        CoreIMConversation<CoreIMMessage> sourceConversation = getConversationById(conversationID);
        // An unknown conversation ID creates a private conversation with the sender.
        // addConversation can still refuse it, for example when the sender is already linked to
        // another private conversation. In that case addMessageIntoConversation finds nothing and
        // the message is not stored, though the widget below may still be told about it.
        if (sourceConversation == null) {
            // Create new conversation.
            sourceConversation = new CoreIMConversation<CoreIMMessage>(conversationID,
                    senderContactID,
                    false);
            addConversation(sourceConversation);
        }

        CoreIMMessage ncMessage = new CoreIMMessage(conversationID, senderContactID, message, false);
        // Save the message in the conversation asked
        addMessageIntoConversation(conversationID, ncMessage);

        // The widget is told only about private conversations that are not on screen.
        ServiceDescription serviceDescription = getServicedDescription();

        // Notify the widget if the conversation is not shown
        if (imActivity == null || !imActivity.isOnForeground()
                || !imActivity.conversationIsDisplayed(conversationID)) {
            if (!sourceConversation.isMultiConversation()) {
                Debug.printMarker("SEND MESSAGE TO WIDGET FROM " + sourceConversation.getContactId());
                serviceManager.request(R.id.ISC_REQUEST_NEW_MESSAGE_RECEIVED,
                        this,
                        serviceDescription.serviceType,
                        serviceDescription.community,
                        serviceDescription.getLogin(),
                        senderContactID,
                        R.id.ISC_WIDGET_RECEIVE_NEW_MESSAGE_TYPE_IM_MESSAGE,
                        getSmileyManager().createCharElementList(
                                widgetGetSenderToDisplay(senderContactID)),
                        widgetGetSenderPicToDisplay(senderContactID),
                        null,
                        getSmileyManager().createCharElementList(message),
                        null,
                        null,
                        ncMessage.getTimeHistory());
            }
        }
    }

    private final void executeCoreIMForwardedContactEvent(MIMMPCommand event) {
        receivedContactInformation(event);
    }

    private final void executeCoreIMChangePasswordEvent(MIMMPCommand event) {
        receivedPasswordChangedAck();
    }

    /**
     * Get the sender picture to send to widget: avatar path or default avatar
     * resource ID.
     * 
     * @param senderId
     * @return
     */
    private final String widgetGetSenderPicToDisplay(String senderId) {
        C contact = getContactById(senderId, true);
        String senderPic = contact.getAvatarPath();
        // With no avatar path, the default avatar resource ID is sent as a decimal string.
        if (senderPic == null || senderPic.length() == 0) {
            senderPic = Integer.toString(getDefaultAvatarResourceID());
        }
        return senderPic;
    }

    /**
     * Process response to a Group list request.
     * 
     * @param event MIMMPCommand containing list of groups.
     */
    private final void executeCoreIMGroupListEvent(final MIMMPCommand event) {
        // Clear the group list....
        clearGroupList();
        // Clear the contact list....
        clearContactList(true);
        // Now, we recreate from retrieved data
        int currentIndex = 0;
        // Get number of parameters received
        int nbParameters = event.parameterCount();
        // The group list and the contact list are both emptied, without callbacks, before
        // rebuilding. Any contacts read before this event are lost, so the contact list read
        // answer has to come after it. Each entry is an ID, a name, an attribute count, and that
        // many attributes, which are only logged.
        while (currentIndex < nbParameters) {
            // Get group id
            String groupID = event.getParameter(currentIndex++).obtainStringValue();
            // Get group display id
            String groupName = event.getParameter(currentIndex++).obtainStringValue();
            int nbAttribut = event.getParameter(currentIndex++).obtainIntegerValue();
            if (nbAttribut > 0) {
                for (int i = 0; i < nbAttribut; i++) {
                    Debug.printv("ATTRIBUT ", i, " = ", event.getParameter(currentIndex++)
                            .obtainStringValue());
                }
            }

            // Create group with parameters
            G group = createCoreIMGroup(groupID, groupName);

            // Add the group created to the group list
            addGroup(group);
        }
    }

    /**
     * Process Login Phase event.
     * 
     * @param event Login phase event
     */
    private final void executeCoreIMLoginPhaseEvent(final MIMMPCommand event) {
        // Get number of Phase Loading
        nbPhaseLoading = event.getParameter(0).obtainIntegerValue();
        // Get current Phase Loading
        currentPhaseLoading = event.getParameter(1).obtainIntegerValue();
        // Set Login Phase
        setLoginPhase(currentPhaseLoading, nbPhaseLoading);
        // refresh contact avatar when login phase completed
        if (isLoginPhaseCompleted()) {
            // The "Login" job started in connectMe ends here.
            Analytics.getInstance().endJob("Login");
            updateContactAvatar();
        }
    }

    /**
     * Set stored avatar paths on contacts and on me.
     */
    private final void updateContactAvatar() {
        // get avatar manager
        AvatarTransferManager atManager = AvatarTransferManager.getInstance();
        // get service description
        ServiceDescription description = getServicedDescription();
        // Only stored avatars are applied. A contact without one keeps its current path.
        if (modelContactList.getSize() > 0) {
            // store all possible avatar for me and contacts
            String path;
            for (C contact : modelContactList.toArray()) {
                // check stored avatar for contact
                path = atManager.getAvatarPath(description, contact.getID());
                if (path != null) {
                    // set avatar on contact
                    contact.setAvatarPath(path);
                }
            }
        }
        // check cached avatar for me
        String path = atManager.getAvatarPath(description, myUserID);
        if (path != null) {
            // set avatar on me
            me.setAvatarPath(path);
        }
    }

    /**
     * @param status
     */
    private final void setServiceStatus(int status) {
        // set status in description
        getServicedDescription().setServiceConnectionStatus(status);
        // update it
        updateServiceDescription();
    }

    /**
     * Process Presence event.
     * 
     * @param event MIMMPCommand containing Presence information (Status) event.
     */
    private final void executeCoreIMPresenceEvent(final MIMMPCommand event) {
        // Get number of parameters received
        int nbParameters = event.parameterCount();
        // Presence entries start at index 3. Each entry is a user ID, an attribute count, and then
        // that many code/value pairs.
        int index = 3;
        boolean hasBeenUpdated;
        while (index < nbParameters) {
            // Get user id of Status event
            String idUserStatus = event.getParameter(index++).obtainStringValue();
            // Get number of attribut
            int nbAttribut = event.getParameter(index++).obtainIntegerValue();
            hasBeenUpdated = false;
            for (int i = 0; i < nbAttribut; i++) {
                // Get attribut
                int attributCode = event.getParameter(index++).obtainIntegerValue();
                if (attributCode == 2) {
                    // First case status of presence
                    hasBeenUpdated |= updateContactStatus(idUserStatus,
                            event.getParameter(index++).obtainIntegerValue());
                } else {
                    // Second case status of presence
                    hasBeenUpdated |= updateContact(idUserStatus,
                            attributCode,
                            getAttributeValue(attributCode, event.getParameter(index++)));
                }
            }
            // hasBeenUpdated is true only when the contact was found, so contact is not null in
            // the contact branch. An empty ID means me.
            if (hasBeenUpdated) {
                // update dash information
                updateDashCommunityInformation();
                // then fires event
                C contact = getContactById(idUserStatus, false);
                if (contact != null && contact.isInPrivateConversation()) {
                    modelConversationList.updateAll();
                }
                if (idUserStatus.length() == 0) {
                    // fires my update information event to activity
                    fireUserUpdated();
                } else {
                    // update and fires contact update information event to
                    // activity
                    modelContactList.updateAll();
                    fireContactUpdated(contact);
                }
            }
        }
    }

    /**
     * Process Get profile event response.
     * 
     * @param event Presence Profile event containing profile information.
     */
    private final void executeCoreIMProfileEvent(final MIMMPCommand event) {
    }

    /**
     * Executes Contact list control event.
     * 
     * @param contactID ID of contact.
     * @param contactGroups String array with groups.
     * @param action value defining action done.
     */
    private final void executeCoreIMContactListControlEvent(final String contactID,
            final String[] contactGroups, int action) {
        // Set only when a contact is really added, so the dash is refreshed only then.
        boolean updateableContactList = false;
        // Get the contact
        C contact = getContactById(contactID, false);
        switch (action) {
            // Contact added to contact list
            case 0:
                // Check if contact is already stored into the list
                if (contact == null) {
                    // if not create it and adds it
                    contact = createCoreIMContact(contactID);
                    contact.setGroupList(contactGroups);
                    updateableContactList |= addContact(contact);
                } else {
                    // if contact was just in conversation and not into contact
                    // list
                    if (!contact.isIntoContactList()) {
                        // update contact and adds it to contact list
                        contact.setIntoContactList();
                        contact.setGroupList(contactGroups);
                        // A contact that was only known from a conversation moves from the
                        // not-in-list contacts into the model.
                        removeFromNotIntoContactList(contact);
                        updateableContactList = addContact(contact);
                    }
                }
                if (updateableContactList) {
                    // update dash information
                    updateDashCommunityInformation();
                }
                break;
            // Contact modified in contact list
            case 1:
                break;
            // Contact removed from contact list
            case 2:
                if (contact != null) {
                    // remove from list
                    removeContact(contact);
                    // update dash information
                    updateDashCommunityInformation();
                }
                break;
            // New contact requested to be added to contact list
            case 3:
                // add it to waiting invitation
                contactInvitationReceived(contactID);
                break;
            // Existing contact request to be added to contact list
            case 4:
                break;
            // Invitation Acknoledge
            case 5:
                break;
            // Contact Blocked
            case 6:
                if (contact != null) {
                    // block contact
                    blockUnblockContact(contact, true);
                }
                break;
            // Contact Unblocked
            case 7:
                if (contact != null) {
                    // unblock contact
                    blockUnblockContact(contact, false);
                }
                break;
            default:
                // An unknown action throws, which also stops processing of the remaining entries
                // of the same event.
                throw new IllegalArgumentException("Action not defined");
        }
    }

    /**
     * Fire an avatar downloaded event.
     * 
     * @param contact updated contact.
     * @see CoreIMActivity#avatarDownloaded(CoreIMContact)
     */
    private final void fireAvatarDownloaded(C contact) {
        if (isOnForeground()) {
            imActivity.avatarDownloaded(contact);
        }
    }

    /**
     * Fire a contact added event.
     * 
     * @param contact new contact.
     * @see CoreIMActivity#contactAdded(CoreIMContact)
     */
    private final void fireContactAdded(C contact) {
        if (isOnForeground()) {
            imActivity.contactAdded(contact);
        }
    }

    private final void fireContactBlocked(C contact) {
        if (isOnForeground()) {
            imActivity.contactBlocked(contact);
        }
    }

    /**
     * Fire a contact information update event.
     * 
     * @param contact updated contact.
     * @see CoreIMActivity#updateContactInformation(CoreIMContact)
     */
    private final void fireContactUpdated(C contact) {
        if (isOnForeground()) {
            imActivity.updateContactInformation(contact);
        }
    }

    /**
     * Fire contact status changed event to activity.
     * 
     * @param contactID ID of contact.
     * @param oldStatus old contact status.
     * @param newStatus new contact status.
     * @see CoreIMActivity#contactStatusChanged(String, int, int)
     */
    private final void fireContactStatusChanged(String contactID, int oldStatus, int newStatus) {
        // Status-change notifications are held back for TIME_PRESENCE_DISABLE ms after the first
        // one arrives. The first event only starts the window and is dropped too. For example,
        // with a first event at t=0, an event at t=5000 is dropped, and an event at t=9000 passes
        // and ends the window. presenceDisable is never set back to true, so the window applies
        // once per instance. Only the notification is dropped: updateContactStatus still stores
        // the new status after this returns.
        if (presenceDisable) {
            if (firstPresenceEvent == 0) {
                firstPresenceEvent = System.currentTimeMillis();
                return;
            } else {
                if (System.currentTimeMillis() - firstPresenceEvent < TIME_PRESENCE_DISABLE) {
                    return;
                } else {
                    presenceDisable = false;
                }
            }
        }
        // notify contact is now connected
        if (oldStatus == 0
                && newStatus != 0 && !myUserID.equals(contactID)) {
            // notify user if needed.
            notifyUser(getSoundContactConnecting(),
                    VIBRATION_TIME,
                    UtilText.replaceParameters(getResources().getString(
                            R.string.im_notification_user_now_online),
                            getNotifyContactToDisplayStatusChanged(contactID)),
                    contactID,
                    null,
                    false);
        }
        if (isOnForeground()) {
            // notify activity of contact status changed
            imActivity.contactStatusChanged(contactID, oldStatus, newStatus);
        }
    }

    /**
     * Fire a contact removed event.
     * 
     * @param contact contact to remove.
     * @see CoreIMActivity#contactRemoved(CoreIMContact)
     */
    private final void fireContactRemoved(C contact) {
        if (isOnForeground()) {
            imActivity.contactRemoved(contact);
        }
    }

    /**
     * Fire new conversation added to activity.
     * 
     * @param conversation added conversation.
     * @param nbDisplayedConversation number of conversation displayed. Can be
     *            0.
     * @see CoreIMActivity#conversationAdded(CoreIMConversation, int)
     */
    private final void fireConversationAdded(
            CoreIMConversation<CoreIMMessage> conversation, int nbDisplayedConversation) {
        if (isOnForeground()) {
            imActivity.conversationAdded(conversation, nbDisplayedConversation);
        }
    }

    /**
     * Fire contact added to conversation.
     * 
     * @param conversation conversation where the contact was added.
     * @param contact
     * @see CoreIMActivity#updateConversationParticipant(CoreIMConversation, CoreIMContact)
     */
    private final void fireConversationContactAdded(
            final CoreIMConversation<CoreIMMessage> conversation, final C contact) {
        if (isOnForeground()) {
            imActivity.updateConversationParticipant(conversation, contact);
        }
    }

    /**
     * Called when a contact has been removed from conversation.
     * 
     * @param conversation conversation where the contact was removed.
     * @param contact
     * @see CoreIMActivity#updateConversationParticipant(CoreIMConversation, CoreIMContact)
     */
    private final void fireConversationContactRemoved(
            final CoreIMConversation<CoreIMMessage> conversation, final C contact) {
        if (isOnForeground()) {
            imActivity.updateConversationParticipant(conversation, contact);
        }
    }

    /**
     * The user is notified even when the activity is not in the foreground.
     */
    private final void fireConversationNewMessage(final CoreIMMessage message, boolean canBeShow) {
        // notify user if needed.
        notifyUser(getSoundNewMessage(message), VIBRATION_TIME, null, null, message, canBeShow);
        if (isOnForeground()) {
            imActivity.updateConversationNewMessage(message);
        }
    }

    /**
     * Get smiley manager.
     * 
     * @return smiley manager.
     */
    public final CoreIMSmileyManager getSmileyManager() {
        if (imSmileyManager == null) {
            imSmileyManager = new CoreIMSmileyManager(this);
        }
        return imSmileyManager;
    }

    /**
     * Default implementation. Must be override in order to complete the HQ
     * smiley dictionary.
     * 
     * @param smm
     */
    public void initSmileyHQ(CoreIMSmileyManager smm) {
    }

    /**
     * Notifies the user about a contact connecting or a new message.
     * 
     * @param soundKey soundPath of the sound to play.
     * @param vibrationTime in ms of vibration.
     * @param notificationMessage message to display.
     * @param idContactNotification ID of the contact connecting.
     * @param message new message, null for a contact connecting.
     * @param forceToShowNotifNewMessage true if even when a notif is already
     *            shown on the screen, you want to force this new notification
     *            to be shown
     */
    final void notifyUser(String soundKey, long vibrationTime, String notificationMessage,
            String idContactNotification, CoreIMMessage message, boolean forceToShowNotifNewMessage) {
        // A null message means a contact came online. Sound, vibration and popup each follow their
        // own preference for that case and for new messages.
        boolean isConnectingContact = message == null;
        // If activated in preferences, then plays a notification sound
        if (isConnectingContact && serviceManager.getGlobalSoundContactConnects()
                || !isConnectingContact && serviceManager.getGlobalSoundNewMessage()) {
            SoundPool.play(soundKey);
        }
        // If activated in preferences, then vibrate device
        if (isConnectingContact && serviceManager.getGlobalVibrateContactConnects()
                || !isConnectingContact && serviceManager.getGlobalVibrateNewMessage()) {
            vibrate(vibrationTime);
        }
        // If activated in preferences, then activate notification popup
        if (isConnectingContact && serviceManager.getGlobalNotificationContactConnects()
                || !isConnectingContact && serviceManager.getGlobalNotificationNewMessage()) {
            // In the background, only new messages reach the status bar. Contact-connect popups
            // are dropped there.
            if (serviceManager.isOnBackground()) {
                if (message != null) {
                    ServiceDescription sd = getServicedDescription();
                    // send to status bar
                    getServiceManager().showStatusBarNotification(getStatusBarNotificationNewMessageTextToDisplay(message),
                            getStatusBarNotificationNewMessageTitleToDisplay(message),
                            getStatusBarNotificationNewMessageIconToDisplay(),
                            getStatusBarListener(sd.getRowID(), message.getConversationID()),
                            sd,
                            (byte) 0);
                }
            } else {
                if (isOnForeground()) {
                    // notify activity to display notification
                    if (isConnectingContact) {
                        // new connected contact
                        String[] notifValues = new String[] {
                                idContactNotification, notificationMessage
                        };
                        imActivity.showNotification(notifValues, message);
                    } else if (isFirstMessageOfConversation(message.getConversationID())
                            || forceToShowNotifNewMessage) {
                        // new received message
                        imActivity.showNotification(null, message);
                    }
                }
            }
        }
    }

    /**
     * Get the status bar listener, created once and then reinitialized.
     * 
     * @return status bar listener.
     */
    private final CoreIMStatusBarNotificationListener getStatusBarListener(
            int serviceDescriptionRowID, int conversationID) {
        CoreIMStatusBarNotificationListener listener;
        // One listener is created and then reused. init retargets it, so only the latest message's
        // row and conversation are kept.
        if (statusBarListener == null) {
            statusBarListener = new CoreIMStatusBarNotificationListener(serviceDescriptionRowID,
                    conversationID);
            listener = statusBarListener;
        } else {
            statusBarListener.init(serviceDescriptionRowID, conversationID);
            listener = statusBarListener;
        }
        return listener;
    }

    /**
     * Check if is first message of conversation displayed.
     * 
     * @param conversationID
     * @return true if first message of conversation is present.
     */
    final boolean isFirstMessageOfConversation(int conversationID) {
        boolean isFirstMessageDisplayed = false;
        CoreIMConversation<CoreIMMessage> conv = getConversationById(conversationID);
        if (conv != null) {
            isFirstMessageDisplayed = conv.isFirstMessageOfConversation();
        }
        return isFirstMessageDisplayed;
    }

    /**
     * Fire Login phase event.
     * 
     * @param currentPhaseLoading
     * @param nbPhaseLoading
     */
    private final void fireLoginPhase(int currentPhaseLoading, int nbPhaseLoading) {
        if (isOnForeground()) {
            imActivity.updateLoginPhase(currentPhaseLoading, nbPhaseLoading);
        }
    }

    /**
     * Fire update of current user event.
     * 
     * @see CoreIMActivity#updateUserInformation()
     */
    private final void fireUserUpdated() {
        if (isOnForeground()) {
            imActivity.updateUserInformation();
        }
        // also update dash
        updateDashCommunityInformation();
    }

    /**
     * Fire an update nb unread message event.
     * 
     * @param conversationID if equals 0 then update unread message for all
     *            conversation.
     */
    private final void fireUpdateNbUnreadMessage(int conversationID) {
        // This is the total over displayed conversations. The dash is updated even in the
        // background.
        int nbUnreadMessage = getNbUnreadMessage();
        if (isOnForeground()) {
            imActivity.updateNbUnreadMessage(nbUnreadMessage, conversationID);
        }
        // also update nb unread messages to DASH
        updateDashCommunityInformation();
    }

    /**
     * Fire an update conversation event.
     * 
     * @param conversation conversation to update.
     * @param message may be null
     */
    private final void fireUpdateDisplayedConversation(CoreIMConversation<CoreIMMessage> conversation,
            CoreIMMessage message) {
        int nbDisplayedConversation = getNbDisplayedConversation();
        if (isOnForeground()) {
            imActivity.updateDisplayedConversation(conversation, nbDisplayedConversation, message);
        }
    }

    /**
     * @return nb displayed conversation.
     */
    public final int getNbDisplayedConversation() {
        // Hidden conversations are not counted.
        int nb = 0;
        for (CoreIMConversation<CoreIMMessage> conv : modelConversationList.getElements()) {
            if (conv.isDisplayed()) {
                nb++;
            }
        }
        return nb;
    }

    /**
     * Fire Service Close Session Event to activity.
     * 
     * @see CoreIMActivity#closeServiceSessionEvent()
     */
    private final void fireServiceCloseSessionEvent() {
        // Unlike the other fire methods, this only checks for an activity, not for the foreground.
        if (imActivity != null) {
            imActivity.closeServiceSessionEvent();
        }
    }

    /**
     * Fire error event to activity.
     * 
     * @param isFatal
     * @param mustShow
     * @param error
     * @see CoreIMActivity#errorAppend(boolean, boolean, String)
     */
    private final void fireErrorEvent(boolean isFatal, boolean mustShow, String error) {
        if (isOnForeground()) {
            // call activity
            imActivity.errorAppend(isFatal, mustShow, error);
        }
        // The gateway error is shown whenever mustShow is set, whether or not the activity is in
        // the foreground.
        if (mustShow) {
            // show error through gateway
            sendShowGatewayError(error,
                    getResources().getString(R.string.im_ok),
                    getServicedDescription());
        }
    }

    /**
     * Get Attribute value.
     * 
     * @param attribut key of value to get.
     * @param param parameter where is the attribut value.
     * @return value of attribut in String object.
     */
    private final String getAttributeValue(int attribut, Parameter param) {
        // Declare result
        String result = null;
        // Switch on attribut value
        switch (attribut) {
            // Every accepted code is read as a string. Code 2 never gets here, because the
            // presence handler reads it as an integer. Any other code throws
            // IllegalArgumentException, which stops the rest of the presence event.
            case 0:// nickName
            case 3:// personal message
            case 4:// status text
            case 7:// avatarHash
            case 9:
            case 10:// connected on mobile
                result = param.obtainStringValue();
                break;
            case 5:
            case 8:
            case 11:
            case 12:
            case 13:
                result = param.obtainStringValue();
                break;
            default:
                throw new IllegalArgumentException("Attribute Parameter " + attribut
                        + " not exists !");

        }
        // return string value of parameter
        return result;
    }

    /**
     * Get contact information from ID.
     * 
     * @param contactID ID of contact to retrieve.
     * @param create true to create the contact if not found.
     * @return Contact information.
     */
    final C getContactById(String contactID, boolean create) {
        // Contacts in the contact list are searched first, then those only seen in conversations.
        // The comparison is case-sensitive.
        C contact;
        // Search contact inside contact list
        for (C con : modelContactList.getElements()) {
            try {
                if (contactID.equals(con.getID())) {
                    return con;
                }
            } catch (NullPointerException e) {
                // A null id never matches, so retrying with it would recurse forever.
                if (contactID == null) {
                    return null;
                }
                contact = getContactById(contactID, create);
                return contact;
            }

        }
        // Search contact inside contact not inside contact list
        for (C con : contactsNotIntoContactList) {
            if (contactID.equals(con.getID())) {
                return con;
            }
        }
        // Return null if contact is not found
        if (create) {
            // A created contact goes to contactsNotIntoContactList, never to the contact list
            // model, so no contactAdded callback fires.
            contact = createCoreIMContact(contactID);
            contact.setNotIntoContactList();
            contactsNotIntoContactList.add(contact);
        } else {
            contact = null;
        }
        return contact;
    }

    /**
     * Get a contact from contact ID.
     * 
     * @param contactID
     * @return contact information for contactID.
     */
    public final C getContactInformation(String contactID) {
        // Never null: an unknown contact is created as a not-in-list contact.
        return getContactById(contactID, true);
    }

    /**
     * Get Status of a contact.
     * 
     * @param idContact
     * @return status of contact.
     */
    public final int getContactStatus(String idContact) {
        // An unknown ID creates a not-in-list contact as a side effect.
        return getContactById(idContact, true).getStatus();
    }

    /**
     * Get the contact list.
     * 
     * @return contact list of IM service.
     */
    public final ArrayList<C> getContactList() {
        return modelContactList.getElements();
    }

    /**
     * Get conversation by contact ID.
     * 
     * @param contactID
     * @return get conversation linked to contact ID.
     */
    public final CoreIMConversation<CoreIMMessage> getConversationByContactId(String contactID) {
        CoreIMConversation<CoreIMMessage> conversation = null;
        // Get conversation from contact
        for (CoreIMConversation<CoreIMMessage> conv : modelConversationList.getElements()) {
            // Multi conversations are skipped, so only a private conversation is returned.
            if (conv.getContactId().equals(contactID) && !conv.isMultiConversation()) {
                conversation = conv;
                break;
            }
        }
        return conversation;
    }

    /**
     * Get a conversation linked to ID.
     * 
     * @param conversationID ID of Conversation.
     * @return
     */
    public final CoreIMConversation<CoreIMMessage> getConversationById(int conversationID) {
        CoreIMConversation<CoreIMMessage> conversation = null;
        for (CoreIMConversation<CoreIMMessage> conv : modelConversationList.getElements()) {
            if (conv.getConversationID() == conversationID) {
                conversation = conv;
                break;
            }
        }
        return conversation;
    }

    /**
     * Get Conversation ID linked to a contact.
     * 
     * @param idContact
     * @return conversation associated to contact.
     */
    public final int getConversationID(String idContact) {
        // 0 means an unknown contact, or one with no private conversation.
        int result;
        C contact = getContactById(idContact, false);
        if (contact != null) {
            result = contact.getPrivateConversationID();
        } else {
            result = 0;
        }
        return result;
    }

    /**
     * Get a Conversation list.
     * 
     * @return ArrayList<CoreIMConversation<CoreIMMessage>> representing the
     *         conversation list.
     */
    public final ArrayList<CoreIMConversation<CoreIMMessage>> getConversationList() {
        return modelConversationList.getElements();
    }

    /**
     * Get my own contact.
     * 
     * @return me contact.
     */
    public final C getMyCoreIMContact() {
        return me;
    }

    final int getNbContact() {
        return modelContactList.getSize();
    }

    final int getNbContactOnline() {
        int nb = 0;
        for (C c : modelContactList.getElements()) {
            // Status 0 counts as offline; any other status counts as online.
            if (c.getStatus() != 0) {
                nb++;
            }
        }
        return nb;
    }

    /**
     * Receive events from server.
     * 
     * @param event MIMMPCommand event received.
     */
    final void receiveEvent(final MIMMPCommand event) {

        // Commands are dispatched by code. A code without a case is silently ignored, so a new
        // handler needs a case here.
        switch (event.getCommand()) {
            case 12: // close session answer
                executeCoreServiceCloseSessionEvent();
                break;

            case 11: // open session answer
                executeCoreServiceOpenSessionEvent(event);
                break;

            case 13: // error event
                executeErrorEvent(event);
                break;

            case 106: // contact control event
                executeCoreIMContactListControlEvent(event);
                break;

            case 104: // contact list read answer
                executeCoreIMContactListEvent(event);
                break;

            case 113: // conversation invitation request event
                executeCoreIMConversationInvitationRequestEvent(event);
                break;

            case 136: // conversation nudge event
                executeCoreIMConversationNudgeEvent(event);
                break;

            case 111: // conversation open event
                executeCoreIMConversationOpenEvent(event);
                break;

            case 115: // conversation contact control event
                executeCoreIMConversationContactControlEvent(event);
                break;

            case 117: // conversation close event
                executeCoreIMConversationCloseEvent(event);
                break;

            case 124: // receive message event
                executeCoreIMConversationReceiveMessageEvent(event);
                break;

            case 101: // group list read answer
                executeCoreIMGroupListEvent(event);
                break;

            case 100: // login phase event
                executeCoreIMLoginPhaseEvent(event);
                break;

            case 120: // status event
                executeCoreIMPresenceEvent(event);
                break;

            case 122: // profile event
                executeCoreIMProfileEvent(event);
                break;

            case 144: // forwarded contact event
                executeCoreIMForwardedContactEvent(event);
                break;

            case 452: // change password acknowledge
                executeCoreIMChangePasswordEvent(event);
                break;

            case 135: // contact list hash event
                executeCoreIMContactListHashEvent(event);
                break;

            default:
                // Unknown command, do nothing
                break;
        }
    }

    /**
     * Executes Open Session event.
     * 
     * @param event
     */
    protected void executeCoreServiceOpenSessionEvent(MIMMPCommand event) {
        // Get error
        int error = event.obtainParameterValue(3, 0);

        // The error is read from parameter 3 and defaults to 0. Name/value pairs start at index 6,
        // such as 6/7 and 8/9, and are read two at a time.
        if (error == 0) {
            int nbParams = event.parameterCount();

            // parameters are key/value pairs
            int i = 6;
            while (i < nbParams) {
                String paramName = event.getParameter(i).obtainStringValue();
                if (TOKEN.equals(paramName)) {
                    // Once a token is received, the stored password is replaced by the mask.
                    getServicedDescription().setPassword(PASSWORD_MASK);
                    getServicedDescription().setToken(event.getParameter(i + 1).obtainStringValue());
                    switch (getServicedDescription().community) {
                        case 7:
                            updateCredential(7, 3);
                            break;
                        default:
                    }
                } else if (ANID.equals(paramName)) {
                    Debug.println(Debug.TYPE_INFO, "Anid",
                            "Got Anid in open event " + event.getParameter(i + 1).obtainStringValue());
                    getServicedDescription().setmAnid(event.getParameter(i + 1).obtainStringValue());
                }
                i += 2;
            }
            validatePreference();
            // send alert if required
            serviceManager.sendCoreSetAlertCommand(getServicedDescription(),
                    getServicedDescription().isStayAlertedMode());
        } else {
            // manage error
            String errorMessage = getResources().getString(R.string.im_service_open_session_error_unknown);
            switch (error) {
                case 1:
                    errorMessage = getResources().getString(R.string.im_service_open_session_error_1);
                    break;
                case 2:
                    errorMessage = getResources().getString(R.string.im_service_open_session_error_2);
                    break;
                case 3:
                    errorMessage = getResources().getString(R.string.im_service_open_session_error_3);
                    break;
                case 4:
                    errorMessage = getResources().getString(R.string.im_service_open_session_error_4);
                    break;
                case 5:
                    errorMessage = getResources().getString(R.string.im_service_open_session_error_5);
                    break;
                case 6:
                    errorMessage = getResources().getString(R.string.im_service_open_session_error_6);
                    break;
                default:
                    break;
            }
            // build error message
            StringBuilder buff = new StringBuilder(
                    getResources().getString(R.string.im_service_open_session_connection_failed));
            buff.append(errorMessage);
            // inform user
            String finalMessage = String.format("%s\n%s",
                    getServicedDescription().getServiceName(),
                    buff.toString());
            // send dialog to activity
            sendShowGatewayError(finalMessage, getResources()
                    .getString(R.string.im_service_connection_failed_button), getServicedDescription());
            // set status to not connected
            setServiceStatus(0);

            if (isOnForeground()) {
                imActivity.loginErrorAppend();
            }
        }
    }

    /**
     * Executes Close Session event.
     */
    private final void executeCoreServiceCloseSessionEvent() {
        // Set the service connection status variable
        getServicedDescription().isConnected = false;
        // Update service description
        updateServiceDescription();
        // Fire Close Service Session event
        fireServiceCloseSessionEvent();
    }

    /**
     * Executes Error Event.
     * 
     * @param event information event about Error event.
     */
    private final void executeErrorEvent(final MIMMPCommand event) {
        // Get the cause of the event
        int cause = event.getParameter(3).obtainIntegerValue();
        String error = null;
        boolean isFatalError;
        boolean mustShowError;
        // Causes 16 and 403 only cancel a file transfer. No error is shown and nothing is cleared.
        switch (cause) {
            case 16:
            case 403:
                // file transfer error
                cancelFileTransfer(event);
                break;
            default:
                // For causes 0 and 8, the cause used in the message is read from parameter 5
                // instead.
                if (cause == 0 || cause == 8) {
                    // the real cause is in the sixth parameter
                    cause = event.getParameter(5).obtainIntegerValue();
                }
                // Get type of error, fatal or not
                if (event.getParameter(1).obtainIntegerValue() == 1) {
                    isFatalError = true;
                } else {
                    isFatalError = false;
                }
                // must be displayed ?
                if (event.getParameter(0).obtainIntegerValue() == 0) {
                    // is the message displayed
                    mustShowError = (1 == event.getParameter(2).obtainIntegerValue());
                } else {
                    mustShowError = false;
                }
                if (mustShowError) {
                    // Get the message
                    error = UtilText.replaceParameters(
                            event.getParameter(4).obtainStringValue(), String.valueOf(cause));
                }
                // if is fatal error, service has been closed
                if (isFatalError) {
                    // clear all lists
                    clearConversationList(true);
                    clearContactList(true);
                    clearGroupList();
                    // set status to not connected
                    setServiceStatus(0);
                }
                // notify activity
                fireErrorEvent(isFatalError, mustShowError, error);
        }
    }

    /**
     * Cancel file transfer following ACK or error event.
     * 
     * @param event
     */
    private final void cancelFileTransfer(MIMMPCommand event) {
        int nbKeyValuePair = event.getParameter(6).obtainIntegerValue();
        if (nbKeyValuePair > 0) {
            int convID = 0, id = 0, hasCommandValue = 0;
            boolean hasCommand = false, hasConv = false, hasFileTransferID = false, readKey = true;
            int nbParams = event.parameterCount();
            int i = 7;
            // We get values from command: keys and values alternate
            for (; i < nbParams; i++) {
                int key = event.getParameter(i).obtainIntegerValue();
                if (readKey) {
                    if (key == 0) {
                        hasCommand = true;
                    } else if (key == 200) {
                        hasConv = true;
                    } else if (key == 1) {
                        hasFileTransferID = true;
                    }
                } else if (hasCommand) {
                    hasCommandValue = key;
                    hasCommand = false;
                } else if (hasConv) {
                    convID = key;
                    hasConv = false;
                } else if (hasFileTransferID) {
                    id = key;
                    hasFileTransferID = false;
                }
                readKey = !readKey;
            }
            // We test the conv command
            if (hasCommandValue == 200 || hasCommandValue == 206) {
                // we get the message to change
                FileTransfer ft = FileTransferManager.getFileTransferManager().getFileTransfer(id);
                if (ft != null) {
                    // we notify Error
                    ft.state = FileTransfer.StateFileTransfer.CANCELED;
                    // we cancel file transfer
                    FileTransferManager.getFileTransferManager().cancelFileTransfer(ft);
                    // we update the conversation
                    CoreIMConversation<CoreIMMessage> conv = getConversationById(convID);
                    if (conv != null) {
                        conv.updateModelMessage();
                    }
                }
            }
        }
    }

    /**
     * Remove contact from contact list.
     * 
     * @param contact to remove.
     * @return true if contact has been removed.
     */
    final boolean removeContact(C contact) {
        // test if contact is in conversation
        if (contact.isInPrivateConversation()) {
            // A contact that still has a private conversation is kept as a not-in-list contact, so
            // that conversation keeps a contact to show. Any other removed contact is dropped
            // completely.
            contact.setNotIntoContactList();
            if (contactsNotIntoContactList.indexOf(contact) < 0) {
                contactsNotIntoContactList.add(contact);
            }
            modelConversationList.updateAll();
        }
        // remove contact from model
        modelContactList.remove(contact);

        // notify activity of contact removed
        fireContactRemoved(contact);

        // Always true, even if the contact was not in the model.
        return true;
    }

    /**
     * @param contact
     */
    private final void removeFromNotIntoContactList(C contact) {
        contactsNotIntoContactList.remove(contact);
    }

    /**
     * Remove conversation from list.
     * 
     * @param conversation
     * @return true if conversation has been removed.
     */
    final boolean removeConversation(
            CoreIMConversation<CoreIMMessage> conversation) {
        // The contact is unlinked first, so a later private conversation with it can be added.
        C contact = getContactById(conversation.getContactId(), false);
        if (contact != null) {
            contact.setInPrivateConversation(0);
        }
        // notify unread message
        updateNbUnreadMessage(conversation.getConversationID());
        // remove conversation from model
        modelConversationList.remove(conversation);
        // Return true in all cases
        return true;
    }

    /**
     * Send Contact list control command to server.
     * 
     * @param contactID
     * @param groupList
     * @param action value defining action done.
     * @return true if the command has been well send.
     */
    public final boolean sendIMContactListControlCommand(String contactID, String[] groupList,
            int action) {
        // Create the command
        MIMMPCommand command = new MIMMPCommand(105);
        // Add contact ID
        command.appendParameter(Parameter.createStringParameter(contactID));
        // Add value of contact list (list of info db's id)
        if (groupList == null || groupList.length == 0) {
            // Sent as an empty string when there are no groups.
            command.appendParameter(Parameter.createStringParameter(""));
        } else {
            // Groups are joined with commas, for example {"a","b"} becomes "a,b". A null or empty
            // array is sent as "".
            StringBuilder groupString = new StringBuilder(groupList[0]);
            for (int i = 1; i < groupList.length; i++) {
                groupString.append(',').append(groupList[i]);
            }
            command.appendParameter(Parameter.createStringParameter(groupString.toString()));
        }
        // Add the value of the action
        command.appendParameter(Parameter.createIntegerParameter(action));
        // Add the parameter number for attributes so for now, 0
        command.appendParameter(Parameter.createIntegerParameter(0));

        // The lookup uses the lowercased ID, while the command carries the ID as given.
        boolean commandSentOnServer = true;
        // Get the contact.
        C contact = getContactById(contactID.toLowerCase(), false);
        // Each action decides whether the command is sent at all. A false result means nothing
        // went to the server. Action 1 is never sent, and an unknown action throws
        // IllegalArgumentException after the command has been built but before it is sent.
        switch (action) {
        // add contact to contact list
            case 0:
                if (contact == null || !contact.isIntoContactList()) {
                    sendCommand(command);
                } else {
                    commandSentOnServer = false;
                }
                break;
            // remove contact from contact list
            case 2:
                // request contact to be added to contact list
            case 3:
                if (contact != null) {
                    sendCommand(command);
                } else {
                    commandSentOnServer = false;
                }
                break;
            // Add contact to reverse contact list
            case 4:
                sendCommand(command);
                break;
            // invitation acknoledge
            case 5:
                if (contact == null || !contact.isIntoContactList()) {
                    sendCommand(command);
                } else {
                    commandSentOnServer = false;
                }
                break;
            // Block contact
            case 6:
                if (contact != null) {
                    sendCommand(command);
                } else {
                    commandSentOnServer = false;
                }
                break;
            // Unblock contact
            case 7:
                if (contact != null) {
                    sendCommand(command);
                } else {
                    commandSentOnServer = false;
                }
                break;
            case 1:
                commandSentOnServer = false;
                break;
            default:
                throw new IllegalArgumentException(
                        "sendIMContactListControlCommand Exception : " + action
                                + " is not a defined action");
        }

        // Return true if the command has been sent
        return commandSentOnServer;
    }

    /**
     * Send Conversation close command to server.
     * 
     * @param conversationID ID of conversation to close.
     * @return true if the command has been well send.
     */
    public final boolean sendIMConversationCloseCommand(int conversationID) {
        boolean result = false;

        // Get hold of conversation.
        CoreIMConversation<CoreIMMessage> conversation = getConversationById(conversationID);
        // The conversation is removed locally before the close command is sent. An unknown ID
        // sends nothing and returns false.
        if (conversation != null) {

            // remove conversation.
            removeConversation(conversation);

            // Create the command
            MIMMPCommand command = new MIMMPCommand(116);
            // and add values
            command.appendParameter(Parameter.createIntegerParameter(conversationID));
            sendCommand(command);

            // notify everything went fine.
            result = true;
        }
        // Return result
        return result;
    }

    /**
     * Send Conversation Broadcast Command to server.
     * 
     * @param message message to be sent to selected contacts.
     * @param broadcastReceivers array of receivers ID.
     * @return false if no valid receiver is provided. Otherwise, return true
     *         and send the message on server.
     */
    public final boolean sendIMConversationBroadcastCommand(String message,
            String[] broadcastReceivers) {
        boolean result = false;
        // Create the command
        MIMMPCommand command = new MIMMPCommand(134);
        // add message
        command.appendParameter(Parameter.createStringParameter(message));
        // Add values of broadcastReceivers
        boolean canSendCommand = false;
        int nbParameters = broadcastReceivers.length;
        String contactID;
        String myID = getUserID();

        for (int i = 0; i < nbParameters; i++) {
            contactID = broadcastReceivers[i];
            // we can send all except from me : myself do not want to talk to
            // myself
            if (!contactID.equals(myID)) {
                command.appendParameter(Parameter.createStringParameter(contactID));
                // we can send command
                canSendCommand = true;
            }
        }

        // send broadcast command on server
        if (canSendCommand) {
            sendCommand(command);
            result = true;
        }

        // Return result
        return result;
    }

    /**
     * Send Conversation Nudge command to server.
     * 
     * @param conversationID
     * @return true in all cases.
     */
    public final boolean sendIMConversationNudgeCommand(int conversationID) {
        // Get conversation
        CoreIMConversation<CoreIMMessage> sourceConversation = getConversationById(conversationID);
        // if conversation was new we sent open command before nudge command
        if (sourceConversation.openConversationMustBeSentOnServer()) {
            // The open command must come before the nudge so the server knows the conversation ID.
            // The conversation must exist, because its result is used without a null check.
            sendIMConversationOpenCommand(sourceConversation);
        }
        // Create the command
        MIMMPCommand command = new MIMMPCommand(137);
        // Add the value of the ID of the conversation
        command.appendParameter(Parameter.createIntegerParameter(conversationID));
        // Add the message saying who has sent a nudge
        addMessageIntoConversation(conversationID,
                new CoreIMMessage(conversationID,
                        getUserID(),
                        1,
                        true));
        sendCommand(command);

        // Return true in all cases
        return true;
    }

    /**
     * Send to serverInformation of invitation to conversation.
     * 
     * @param conversationID id of invited conversation.
     * @param inviteMessage
     * @param contactList ID's of contact to invite.
     * @return true if contact has been well invited.
     */
    public final boolean sendIMConversationInviteContactCommand(int conversationID,
            String inviteMessage, String[] contactList) {
        // result parameter
        boolean result = false;
        // retrieve conversation
        CoreIMConversation<CoreIMMessage> sourceConversation = getConversationById(conversationID);
        // check if conversation exist
        if (sourceConversation != null) {
            // Create the command
            MIMMPCommand command = new MIMMPCommand(112);
            // add id
            command.appendParameter(Parameter.createIntegerParameter(conversationID));
            // add invite message
            command.appendParameter(Parameter.createStringParameter(inviteMessage));
            // Add values of invited contacts
            boolean canSendCommand = false;
            int nbParameters = contactList.length;
            String contactID;
            String myID = getUserID();
            C contact;

            for (int i = 0; i < nbParameters; i++) {
                contactID = contactList[i];
                // we can send all except from me : myself do not want to talk
                // to myself
                if (!contactID.equals(myID)) {
                    contact = getContactById(contactID, false);
                    // Contacts that are unknown or already in the conversation are left out, as is
                    // our own ID.
                    if (contact != null && !sourceConversation.isInConversation(contactID)) {
                        command.appendParameter(Parameter.createStringParameter(contactID));
                        // we can send command
                        canSendCommand = true;
                    }
                }
            }
            // if the conversation is not open on server we create an open
            // conversation before
            if (sourceConversation.openConversationMustBeSentOnServer()) {
                // The open command is sent even when no invitee is left and the invite itself is
                // not sent.
                sendIMConversationOpenCommand(sourceConversation);
            }
            // send invite command on server
            if (canSendCommand) {
                sendCommand(command);
                result = true;
            }
        }
        // Return result
        return result;
    }

    /**
     * Send a leave command to server.
     * 
     * @param conversationID id of conversation (private or multi-conversation).
     * @return true if the command has been well send.
     */
    public final boolean sendIMConversationLeaveCommand(int conversationID) {
        // Create the command
        boolean result = false;
        // get the conversation
        CoreIMConversation<CoreIMMessage> conversation = getConversationById(conversationID);
        if (conversation != null) {
            MIMMPCommand command = new MIMMPCommand(118,
                    Parameter.createIntegerParameter(conversationID));
            sendCommand(command);
            result = true;
        }
        return result;
    }

    /**
     * Create a new conversation with the given contacts. The open command is
     * sent to the server later.
     * 
     * @param contactList List of contact.
     * @return true if the conversation has been created.
     */
    public final boolean sendIMConversationOpenCommand(String[] contactList) {
        boolean result = false;
        int nbParameters = contactList.length;
        if (nbParameters != 0) {
            // get source contact ID
            String idSourceContact = contactList[0];
            // A single contact that already has a private conversation gets no new one, and false
            // is returned.
            if (nbParameters == 1) {
                CoreIMConversation<CoreIMMessage> conv = getConversationByContactId(idSourceContact);
                if (conv != null) {
                    // do nothing
                    return result;
                }
            }
            /** A new conversation is created / cache conversation */
            CoreIMConversation<CoreIMMessage> newConversation = new CoreIMConversation<CoreIMMessage>(
                    CONVERSATION_ID--, idSourceContact, true);

            if (nbParameters == 1) {
                C contact = getContactById(idSourceContact, true);
                if (contact != null && !contact.isInPrivateConversation()) {
                    addConversation(newConversation);
                    result = true;
                }
            } else if (nbParameters > 1) {
                C contact;
                // In a multi conversation, unknown contacts are skipped. The conversation is still
                // added, and true returned, even if none of them is known.
                for (int i = 0; i < nbParameters; i++) {
                    idSourceContact = contactList[i];
                    contact = getContactById(idSourceContact, false);
                    if (contact != null) {
                        newConversation.addContactIntoConversation(idSourceContact);
                        setAllContactInConversationFlags(newConversation);
                    }
                }
                addConversation(newConversation);
                result = true;
            }
        }
        return result;
    }

    /**
     * Sent open conversation to server.
     * 
     * @param conversation to open.
     * @return true conversation has been well send.
     */
    public final boolean sendIMConversationOpenCommand(
            final CoreIMConversation<CoreIMMessage> conversation) {
        // The command carries the conversation ID followed by each contact ID. Marking it as sent
        // keeps later messages, nudges, invites and uploads from opening it again.
        MIMMPCommand command = new MIMMPCommand(110);
        // add conversation ID
        command.appendParameter(Parameter.createIntegerParameter(conversation.getConversationID()));
        // add contact IDs
        for (String contactID : conversation.getContacts()) {
            command.appendParameter(Parameter.createStringParameter(contactID));
        }
        // send command on server
        sendCommand(command);
        // set open conversation sent
        conversation.setOpenConversationHasBeenSentOnServer();

        return true;
    }

    /**
     * Send message from conversation.
     * 
     * @param conversationID id of conversation.
     * @param message message to send.
     * @return true conversation has been well send.
     */
    public final boolean sendIMConversationSendMessageCommand(int conversationID, String message) {
        boolean result = false;

        // get the conversation where to send the message
        CoreIMConversation<CoreIMMessage> conversation = getConversationById(conversationID);
        if (conversation != null) {
            // if the conversation is not open on server we create an open
            // conversation before
            if (conversation.openConversationMustBeSentOnServer()) {
                sendIMConversationOpenCommand(conversation);
            }
            // The message goes straight to the conversation, not through
            // addMessageIntoConversation. Our own messages therefore do not raise the unread count
            // or trigger notifications.
            CoreIMMessage ncMessage = new CoreIMMessage(conversationID, getUserID(), message, true);
            // Create the command
            MIMMPCommand command = new MIMMPCommand(123);
            // Add the value of the ID of the conversation
            command.appendParameter(Parameter.createIntegerParameter(conversationID));
            // Add the message
            command.appendParameter(Parameter.createStringParameter(message));
            // send command returned value
            sendCommand(command);
            // if everything worked then save the message into conversation.
            conversation.addMessageIntoConversation(ncMessage);
            // Only private conversations with a contact in the contact list are stored in the
            // database.
            if (!conversation.isMultiConversation()) {
                // we save this messages only if contact is into contact list
                if (getContactInformation(conversation.getContactId()).isIntoContactList()) {
                    // then save message into database
                    databaseIMService.saveConversationMessage(conversation.getContactId(), ncMessage);
                }
            }
            result = true;
        }
        // Return result
        return result;
    }

    /**
     * Send Presence command to server (used to declare a changing in contact
     * status).
     * 
     * @param nbElement number of element to modify.
     * @param elementKey keys of elements.
     * @param elementValue values of elements.
     * @return true if the command has been well send.
     */
    public final boolean sendIMPresenceCommand(int nbElement, int[] elementKey,
            String[] elementValue) {
        // Check arrays size
        if (nbElement == elementKey.length && nbElement == elementValue.length) {
            // Create the command
            MIMMPCommand command = new MIMMPCommand(125);
            // add the number of elements to change
            command.appendParameter(Parameter.createIntegerParameter(nbElement));
            boolean needToUpdateDash = false;
            for (int i = 0; i < nbElement; i++) {

                int key = elementKey[i];
                String value = elementValue[i];
                switch (key) {
                    case 0:
                        if (!me.getNickname().equals(value)) {
                            me.setNickname(value);
                            needToUpdateDash = true;
                        }
                        break;
                    case 2:
                        // Integer.parseInt throws NumberFormatException for a non-numeric status,
                        // before anything is sent.
                        int intValue = Integer.parseInt(value);
                        if (me.getStatus() != intValue) {
                            me.setStatus(intValue);
                            needToUpdateDash = true;
                        }
                        break;
                    case 3:
                        if (!me.getPersonalMessage().equals(value)) {
                            me.setPersonalMessage(value);
                            serviceManager.request(R.id.ISC_REQUEST_SEND_STATUS_TO_WIDGET,
                                    this,
                                    0,
                                    getServicedDescription().community,
                                    getSmileyManager().createCharElementList(value));
                            needToUpdateDash = true;
                        }
                        break;
                    case 4:
                        if (!me.getStatusText().equals(value)) {
                            me.setStatusText(value);
                            serviceManager.request(R.id.ISC_REQUEST_SEND_STATUS_TO_WIDGET,
                                    this,
                                    0,
                                    getServicedDescription().community,
                                    getSmileyManager().createCharElementList(value));
                            needToUpdateDash = true;
                        }
                        break;
                    default:
                        // Unknown command, do nothing
                        break;
                }
                // Every pair is sent, including keys this method does not apply to me.
                command.appendParameter(Parameter.createIntegerParameter(key));
                command.appendParameter(Parameter.createStringParameter(value));
            }
            sendCommand(command);
            // The activity and the dash are refreshed once, after all pairs, and only if me
            // changed.
            if (needToUpdateDash) {
                fireUserUpdated();
            }
            // If all is ok, return true
            return true;
        }

        // If something is wrong, return false
        return false;
    }

    /**
     * Send Profile request command to server.
     * 
     * @param contactID
     * @return true if the command has been well send.
     */
    public final boolean sendIMProfileRequestCommand(String contactID) {
        // Result value
        boolean result = false;
        // Retrieve contact
        C contact = getContactById(contactID, false);
        if (contact != null) {
            // Create the command
            MIMMPCommand command = new MIMMPCommand(121);
            // Add the value
            command.appendParameter(Parameter.createStringParameter(contactID));
            sendCommand(command);
            // Set to true
            result = true;
        }

        return result;
    }

    /**
     * Send Profile command to server.
     * 
     * @param idContact
     * @param nbElement
     * @param elementKey
     * @param elementValue
     * @return true if the command has been well send.
     */
    public final boolean sendIMProfileUpdateCommand(String idContact, int nbElement,
            int[] elementKey, String[] elementValue) {
        // Result value
        boolean result = false;
        // Retrieve contact
        C contact = getContactById(idContact, false);
        // Unlike the presence command, zero elements are refused here.
        if (contact != null && nbElement != 0 && nbElement == elementKey.length
                && nbElement == elementValue.length) {
            // Create the command
            MIMMPCommand command = new MIMMPCommand(127);
            // add the number of elements to change
            command.appendParameter(Parameter.createIntegerParameter(nbElement));
            for (int i = 0; i < nbElement; i++) {
                command.appendParameter(Parameter.createIntegerParameter(elementKey[i]));
                command.appendParameter(Parameter.createStringParameter(elementValue[i]));
            }
            sendCommand(command);
            result = true;
        }

        // Return result
        return result;
    }

    /**
     * Send Avatar update event to server.
     * 
     * @param avatarID id of avatar.
     * @return <code>true</code> if the event has been well send.
     */
    public final boolean sendIMAvatarUpdateCommand(final int avatarID) {
        boolean result = false;
        // The hash is the avatar ID in decimal. Sending the current ID again sends nothing and
        // returns false.
        String newAvatarHash = Integer.toString(avatarID);
        // check if hash as been changed
        if (!me.getAvatarHash().equals(newAvatarHash)) {
            // change hash
            me.setAvatarHash(Integer.toString(avatarID));
            // set avatar path to default value
            me.setAvatarPath("");
            // Create the command
            MIMMPCommand command = new MIMMPCommand(216);
            // add the avatar ID
            command.appendParameter(Parameter.createIntegerParameter(avatarID));
            // send event on server
            sendCommand(command);
            // set result to true
            result = true;
        }

        return result;
    }

    /**
     * Send Open Session event to server.
     * 
     * @param status Array of key/value to log in/inforam service about status.
     * @return true if the command has been well send.
     */
    public final boolean sendCoreServiceOpenSessionCommand(String[] status) {

        // On connection, clean old datas
        if (myUserID != null) {
            // me is cleared only after an earlier login set myUserID. On the first connection it
            // keeps what initIxnevexService gave it.
            me.clear();
        }

        String lastConnectedUserID;
        // get Service Description.
        ServiceDescription descr = getServicedDescription();
        // The login is lowercased here and becomes myUserID. getLogin must not be null at this
        // point.
        lastConnectedUserID = descr.getLogin().toLowerCase();
        myUserID = lastConnectedUserID;
        // set myuserid in me...
        me.setID(myUserID);
        // get contact list hash.
        String contactListHash = descr.getContactListHash();
        // check if data exist in database
        boolean haveDatas = databaseIMService.checkIfDataExist(myUserID);
        // if data from previous connection is not in database
        if (!haveDatas) {
            contactListHash = null;
            // then reset contact list hash so contacts will be recovered from
            // server and not from database
            descr.setContactListHash("");
            updateServiceDescription();
        }
        // Create a new status if there is a contact list hash
        if (contactListHash != null && contactListHash.length() > 0) {
            if (status != null) {
                int length = status.length;
                // Create a new
                String[] lastStatut = new String[length + 2];
                for (int i = 0; i < length; i++) {
                    lastStatut[i] = status[i];
                    // Every entry, key or value, is compared with KEY_LOGIN_STATUS, and the dash
                    // is refreshed for each match.
                    if (status[i].equals(KEY_LOGIN_STATUS)) {
                        // status information has changed, we must update DASH.
                        updateDashCommunityInformation();
                    }
                }
                lastStatut[length] = KEY_CONTACT_LIST_HASH;
                lastStatut[length + 1] = contactListHash;
                loginKeyValues = lastStatut;
            } else {
                // Regardless of other values
                loginKeyValues = new String[] {
                        KEY_CONTACT_LIST_HASH,
                        contactListHash
                };
            }
        } else {
            // When status is null and there is no hash, loginKeyValues keeps the array from the
            // previous login.
            if (status != null) {
                loginKeyValues = status;
            }
        }

        // get number of login
        String strNbLogin = Proxy.obtainInformation(NUMBER_OF_LOGIN);
        // The stored count replaces the in-memory one. Integer.parseInt throws
        // NumberFormatException if the stored text is not a number.
        if (strNbLogin != null) {
            nbLogin = Integer.parseInt(strNbLogin);
        }
        // increase number of login.
        if (nbLogin <= 3) {
            nbLogin++;
        }
        // update 'number of login' parameter
        Proxy.storeInformation(NUMBER_OF_LOGIN, Integer.toString(nbLogin));
        // send message to Gateway
        coreServiceOpenSession(loginKeyValues);
        return true;
    }

    /**
     * Sends the server the Close Session event.
     * 
     * @return true if the command has been well send.
     */
    public final boolean sendCoreServiceCloseSessionCommand() {
        // send close session to Gateway
        serviceCloseSession(true);
        // clear conversation list
        clearConversationList(true);
        // clear contact list
        clearContactList(true);
        // clear group list
        clearGroupList();
        // update dash information
        updateDashCommunityInformation();
        // Return true in all cases
        return true;
    }

    /**
     * Set current login phase to current login phase variable.
     * 
     * @param currentPhaseLoading Current login phase.
     * @param nbPhaseLoading Total number of login phase.
     */
    private final void setLoginPhase(int currentPhaseLoading, int nbPhaseLoading) {

        // If we reach first phase loading
        if (currentPhaseLoading == 1) {
            // Phase 1 loads the stored contact list when a hash is known. When the server reports a
            // single phase, phase 1 also runs the completion steps below.
            String hash = getServicedDescription().getContactListHash();
            if (hash != null && hash.length() > 0) {
                databaseIMService.loadContactListFromDatabase(getUserID());
            }
        }
        if (currentPhaseLoading == nbPhaseLoading) {
            // we have finish loading
            getServicedDescription().isConnected = true;
            // update service description
            updateServiceDescription();
            // ask my own avatar
            requestAvatar("");
        }

        // fire new phase loading event for activity
        fireLoginPhase(currentPhaseLoading, nbPhaseLoading);
    }

    /**
     * Sets the conversation as displayed or not.
     * 
     * @param conversationID
     * @param displayed : true if is a displayed conversation, else false.
     */
    public final void setDisplayedConversation(int conversationID, boolean displayed) {
        // If conversation ID set to 0 then we set all conversation to this
        // value
        if (conversationID == 0) {
            // set all conversation displayed
            setDisplayedAllConversation(displayed);
            // fire update nb unread message
            fireUpdateNbUnreadMessage(conversationID);
        } else {
            // get conversation
            CoreIMConversation<CoreIMMessage> conversation = getConversationById(conversationID);
            // Nothing fires when the state does not change.
            if (conversation != null && conversation.isDisplayed() != displayed) {
                // update conversation display status.
                conversation.setDisplayed(displayed);
                // update model list.
                modelConversationList.updateAll();
                modelContactList.updateAll();
                // fire update displayed conversation
                fireUpdateDisplayedConversation(conversation, null);
                // fire update nb unread message
                fireUpdateNbUnreadMessage(conversationID);
            }
        }
    }

    /**
     * Set as displayed all conversation.
     * 
     * @param displayed : true if is a displayed conversation, else false.
     */
    private final void setDisplayedAllConversation(boolean displayed) {
        // iterate on all conversation
        for (CoreIMConversation<CoreIMMessage> conversation : modelConversationList.getElements()) {
            // check if we must change statut
            if (conversation.isDisplayed() != displayed) {
                // update conversation display status.
                conversation.setDisplayed(displayed);
                // if conversation was multi conversation the he mus be deleted
                // from server
                if (conversation.isMultiConversation()) {
                    sendIMConversationLeaveCommand(conversation.getConversationID());
                    sendIMConversationCloseCommand(conversation.getConversationID());
                }
                // fire update displayed conversation
                fireUpdateDisplayedConversation(conversation, null);
            }
        }
        // update model list.
        modelConversationList.updateAll();
        modelContactList.updateAll();
    }

    /**
     * Update single attribute for a contact.
     * 
     * @param contactID ID of contact, empty for me.
     * @param code attribute key.
     * @param params attribute value.
     * @return true if contact has been updated.
     */
    private final boolean updateContact(String contactID, int code, String params) {
        // Codes 5, 8, 9, 11 and 12 are accepted but ignored, and still return true, so the caller
        // refreshes the lists. Only unknown codes, or an unknown contact, return false.
        boolean updated = true;
        C contact;

        if (contactID.length() == 0) {
            contact = getMyCoreIMContact();
        } else {
            contact = getContactById(contactID, false);
        }

        if (contact != null) {
            switch (code) {
            // Nickname
                case 0:
                    contact.setNickname(params);
                    break;
                // Personal Message
                case 3:
                    contact.setPersonalMessage(params);
                    if (contactID.length() == 0) {
                        serviceManager.request(R.id.ISC_REQUEST_SEND_STATUS_TO_WIDGET,
                                this,
                                0,
                                getServicedDescription().community,
                                getSmileyManager().createCharElementList(params));
                    }
                    break;
                // Status text
                case 4:
                    contact.setStatusText(params);
                    if (contactID.length() == 0) {
                        serviceManager.request(R.id.ISC_REQUEST_SEND_STATUS_TO_WIDGET,
                                this,
                                0,
                                getServicedDescription().community,
                                getSmileyManager().createCharElementList(params));
                    }
                    break;
                case 5:
                    break;
                // Avatar (Hash)
                case 7:
                    // check if hash has changed and if avatar has been
                    // downloaded
                    if (!params.equals(contact.getAvatarHash())) {
                        // Get from features list
                        String avatarPath = AvatarTransferManager.getInstance().updateAvatar(params,
                                contactID,
                                getServicedDescription());
                        // Avatar found in database
                        if (!TextUtils.isEmpty(avatarPath)) {
                            contact.setAvatarHash(params);
                            contact.setAvatarPath(avatarPath);
                        } else {
                            // get avatar if not "Me" (by sending an empty
                            // contact ID to the server) and that it is
                            // different than our avatar hash store
                            if (contactID.length() != 0) {
                                // get contacts avatars
                                requestAvatar(contactID);
                                contact.setAvatarHash(params);
                            }
                        }
                    }
                    break;
                case 8:
                    break;
                case 9:
                    break;
                // Connected on mobile
                case 10:
                    // Only "1" means connected on mobile; any other value clears the flag.
                    contact.setIsConnectedOnMobile(params.equals("1"));
                    break;
                case 11:
                    // not handled
                    break;
                case 12:
                    // not handled
                    break;
                default:
                    // unknown update, do nothing
                    updated = false;
                    break;
            }
        } else {
            // contact not found
            updated = false;
        }
        return updated;
    }

    /**
     * Ask the avatar of a contact, or mine if contact ID is empty.
     * 
     * @param contactID
     */
    protected void requestAvatar(String contactID) {
        // Our own user ID is ignored. An empty ID asks for my avatar with size 0x0.
        if (!contactID.equals(myUserID)) {
            if (contactID.length() == 0) {
                // resets the me contact avatar path to empty
                me.setAvatarPath("");
                // ask MY avatar to the gateway
                AvatarTransferManager.getInstance()
                        .askAvatar(getServicedDescription(),
                                (AvatarTransferListener) getFileTransferListener(),
                                0,
                                0,
                                contactID);
            } else {
                // get contact
                C contact = getContactById(contactID, false);
                // get concerned avatar for online contacts into contact list in
                // a conversation
                if (getServicedDescription().isConnected && contact.isIntoContactList()
                        && contact.getPrivateConversationID() != 0) {
                    // ask contact avatar to the gateway
                    AvatarTransferManager.getInstance()
                            .askAvatar(getServicedDescription(),
                                    (AvatarTransferListener) getFileTransferListener(),
                                    48,
                                    48,
                                    contactID);
                }
            }
        }
    }

    /**
     * Launches a file transfer to upload the new avatar.
     * 
     * @param localPath String to upload.
     */
    public final void uploadMyAvatar(String localPath) {
        // The same path does nothing. The path is set before the upload starts.
        if (!me.getAvatarPath().equals(localPath)) {
            me.setAvatarPath(localPath);
            FileTransferManager.getFileTransferManager().initiateAvatarUpload(getServicedDescription(),
                    new File(localPath));
        }
    }

    /**
     * Upload a file trough File transfer channel.
     * 
     * @param path path of element to upload.
     * @param contactID ID of targeted contact.
     * @param conversationID concerned conversation ID.
     */
    public final void uploadFileTransfer(String path, String contactID, int conversationID) {
        // Create a file for this path
        File file = new File(path);
        // Tests size in kB
        int sizeInkB = (int) (file.length() >> 10);

        // Test Kind of file
        String extension = path.toLowerCase();
        // The analytics event is sent before the size check, so refused files are counted as well.
        if (extension.endsWith(".png") || extension.endsWith(".jpg") || extension.endsWith(".jpeg")
                || extension.endsWith(".gif") || extension.endsWith(".tif")
                || extension.endsWith(".bmp")) {
            Analytics.getInstance().sendEvent("Share_image_file");
        } else if (extension.endsWith(".mp4") || extension.endsWith(".mov")
                || extension.endsWith(".avi") || extension.endsWith(".divx")
                || extension.endsWith(".mpg") || extension.endsWith(".wmv")) {
            Analytics.getInstance().sendEvent("Share_video_file");
        } else if (extension.endsWith(".wav") || extension.endsWith(".mp3")
                || extension.endsWith(".mid") || extension.endsWith(".snd")) {
            Analytics.getInstance().sendEvent("Share_audio_file");
        } else {
            Analytics.getInstance().sendEvent("Share_other_file");
        }

        // Send Error event if too large
        if (sizeInkB >= FILE_TRANSFER_LIMIT) {
            // Create event to fire error
            fireErrorEvent(false, true, UtilText.replaceParameters(serviceManager.getResources()
                    .getString(R.string.im_file_transfer_limit_exceed), Long
                    .toString(FILE_TRANSFER_LIMIT / 1024)));
            Analytics.getInstance().sendEvent("Fail_file_transfer");
        } else {
            // get private conversation
            C contact = getContactById(contactID, false);
            // must compare conversation id retrieved from message with contact
            // value
            if (contact.getPrivateConversationID() == conversationID) {
                // get right conversation from ID
                CoreIMConversation<CoreIMMessage> cacheConversation = getConversationById(conversationID);
                // we check if cache conversation must be opened on server
                if (cacheConversation.openConversationMustBeSentOnServer()) {
                    // we must open this conversation on server
                    sendIMConversationOpenCommand(cacheConversation);
                }
                // Get a new file transfer from the path
                cacheConversation.addMessageIntoConversation(new CoreIMMessage(conversationID,
                        getUserID(),
                        4,
                        createCoreIMFileTransfer(FileTransferManager.getFileTransferManager()
                                .inviteFileTransfer(getServicedDescription(),
                                        file,
                                        contactID,
                                        conversationID,
                                        getFileTransferListener())),
                        true));
            }
        }
    }

    /**
     * Update all tab that are using file transfer with contact id.
     * 
     * @param contactID : ID of contact.
     */
    public final void updateFileTransfer(String contactID) {
        CoreIMConversation<CoreIMMessage> conv = getConversationByContactId(contactID);
        if (conv != null) {
            conv.updateModelMessage();
        }
    }

    /**
     * Set the avatar path of a contact, or mine if contact ID is empty.
     * 
     * @param contactID ID of contact.
     * @param avatarPath new avatar path.
     */
    protected void updateAvatarPath(String contactID, String avatarPath) {
        C contact;
        boolean updateScrollList = false;
        // An empty ID means me. The copy of me in the contact list, if any, gets the same path.
        if (contactID.length() == 0) {
            contact = me;
            // also update "me" in the contact list
            C contactMe = getContactById(myUserID, false);
            if (contactMe != null) {
                contactMe.setAvatarPath(avatarPath);
                if (contactMe.isInPrivateConversation()) {
                    // get private conversation
                    CoreIMConversation<CoreIMMessage> conversationMe = getConversationByContactId(myUserID);
                    if (conversationMe != null && conversationMe.isDisplayed()) {
                        updateScrollList = true;
                    }
                }
            }
        } else {
            contact = getContactById(contactID, false);
            // if contact is in a private conversation
            if (contact != null && contact.isInPrivateConversation()) {
                // get private conversation
                CoreIMConversation<CoreIMMessage> conversation = getConversationByContactId(contactID);
                if (conversation != null && conversation.isDisplayed()) {
                    updateScrollList = true;
                }
            }
        }
        if (contact != null) {
            contact.setAvatarPath(avatarPath);
            if (updateScrollList) {
                modelConversationList.updateAll();
            }
            fireAvatarDownloaded(contact);
        }
    }

    /**
     * Request to update activity unread message component.
     * 
     * @param conversationID if equals 0 then update unread message for all
     *            conversation.
     */
    private final void updateNbUnreadMessage(int conversationID) {
        fireUpdateNbUnreadMessage(conversationID);
    }

    /**
     * Update a contact status in the contact list or set by user to difference
     * with a status event.
     * 
     * @param contactID ID of contact to update status.
     * @param newStatus new status.
     */
    private final boolean updateContactStatus(final String contactID, final int newStatus) {
        C contact;
        boolean updated = false;
        if (contactID.length() == 0) {
            contact = getMyCoreIMContact();
        } else {
            contact = getContactById(contactID, false);
        }
        // An unchanged status returns false and fires nothing. The activity gets the old status
        // before it is replaced.
        if (contact != null && newStatus != contact.getStatus()) {
            // must notify activity
            if (contactID.length() != 0) {
                fireContactStatusChanged(contactID, contact.getStatus(), newStatus);
            }
            // now change contact status
            contact.setStatus(newStatus);
            // update nb contact connected.
            updateDashCommunityInformation();
            updated = true;
        }
        return updated;
    }

    /**
     * @return true if service is connected.
     */
    public final boolean serviceIsConnected() {
        return super.getServicedDescription().isConnected;
    }

    /**
     * Clear number of unreadMessage in model messages...
     * 
     * @param conversationID
     */
    public final void clearUnreadMessage(int conversationID) {
        // 0 clears every conversation and tells the widget with an empty contact ID.
        if (conversationID == 0) {
            clearAllUnreadMessage();
            modelContactList.updateAll();
            modelConversationList.updateAll();
            ServiceDescription description = getServicedDescription();
            serviceManager.request(R.id.ISC_REQUEST_MESSAGE_READ,
                    this,
                    description.serviceType,
                    description.community,
                    description.getLogin(),
                    "");
        } else {
            // Get relative conversation
            CoreIMConversation<CoreIMMessage> conversation = getConversationById(conversationID);
            // if conversation has been clear the update GUI
            if (conversation != null) {
                modelContactList.updateAll();
                modelConversationList.updateAll();
                conversation.clearUnreadMessage();
                // Fire change unread message
                updateNbUnreadMessage(conversationID);
                // The widget is told only about private conversations.
                if (!conversation.isMultiConversation()) {
                    Debug.printMarker("INFORM WIDGET : Messages read for "
                            + conversation.getContactId());
                    ServiceDescription description = getServicedDescription();
                    serviceManager.request(R.id.ISC_REQUEST_MESSAGE_READ,
                            this,
                            description.serviceType,
                            description.community,
                            description.getLogin(),
                            conversation.getContactId());
                }
            }
        }
    }

    /**
     * Remove all unread message for all conversation.
     */
    private final void clearAllUnreadMessage() {
        for (CoreIMConversation<CoreIMMessage> conv : modelConversationList.getElements()) {
            conv.clearUnreadMessage();
        }
        updateNbUnreadMessage(0);
    }

    /**
     * Get nb conversation from conversation list.
     * 
     * @return int number of conversation opened.
     */
    public final int getNbConversation() {
        int nbConv = 0;
        for (CoreIMConversation<CoreIMMessage> conv : modelConversationList.getElements()) {
            if (conv.isDisplayed()) {
                nbConv++;
            }
        }
        return nbConv;
    }

    /**
     * Get nb unread message for all conversation.
     * 
     * @return int number of unread message.
     */
    public final int getNbUnreadMessage() {
        int nbUnreadMessages = 0;
        for (CoreIMConversation<CoreIMMessage> conv : modelConversationList.getElements()) {
            // Unread messages in hidden conversations are left out.
            if (conv.isDisplayed()) {
                nbUnreadMessages += conv.getNbUnreadMessage();
            }
        }
        return nbUnreadMessages;
    }

    /**
     * Get the user ID of the service.
     * 
     * @return the user ID of the service.
     */
    public final String getUserID() {
        return myUserID;
    }

    /**
     * @return Returns the contactList.
     */
    public final IxnevexListModel<C> getModelContactList() {
        return modelContactList;
    }

    /**
     * @return model conversation list.
     */
    public final IxnevexListModel<CoreIMConversation<CoreIMMessage>> getModelConversationList() {
        return modelConversationList;
    }

    /**
     * Get the initialized group list.
     * 
     * @return initialized group list.
     */
    public final ArrayList<G> getGroupList() {
        return groupList;
    }

    /**
     * Get FileTransferListener linked to Activity.
     * 
     * @return listener of file transfer.
     */
    public final FileTransferListener getFileTransferListener() {
        // Both getters share one lazily created listener, which serves file and avatar transfers
        // alike.
        if (fileTransferManagerListener == null) {
            fileTransferManagerListener = new CoreIMFileTransferManagerListener<C>(this);
        }
        return fileTransferManagerListener;
    }

    public final AvatarTransferListener getAvatarTransferListener() {
        if (fileTransferManagerListener == null) {
            fileTransferManagerListener = new CoreIMFileTransferManagerListener<C>(this);
        }
        return fileTransferManagerListener;
    }

    /**
     * Update dash icon and notification counters.
     */
    private final void updateDashCommunityInformation() {
        // Does nothing until a dash exists.
        if (getServicedDescription().getDashInfo() != null) {
            switch (getServicedDescription().getServiceConnectionStatus()) {
                // While disconnected, my status is forced to 0 so the dash icon matches.
                case 0:
                    me.setStatus(0);
                    break;
                default:
                    break;
            }

            getServicedDescription().getDashInfo().setServiceIconId(
                    getDashMainIcon(me.getStatus()));
            for (DashNotification notif : getServicedDescription().getDashInfo()
                    .getNotifications()) {
                // The notification whose resource ID matches the contact resource shows the online
                // count. Every other notification shows the unread count, with its resource chosen
                // from that count.
                if (getDashInformationContact() == notif.getResId()) {
                    notif.setNotifCount(getNbContactOnline());
                } else {
                    notif.setNotifCount(getNbUnreadMessage());
                    notif.setNotifResId(getDashInformationMessage(notif.getNotifCount()));
                }
            }
        }
    }

    public final boolean isDashExists() {
        return serviceManager.isDashExist();
    }

    /**
     * @return
     */
    public final boolean isOnBackground() {
        return serviceManager.isOnBackground();
    }

    /**
     * Save File exterior to Ixnevex folder.
     * 
     * @param fileTransferID ID of file transfer to save on sd card (If SD card
     *            is mounted).
     * @param path to save.
     */
    public final void saveFileTransfer(int fileTransferID, String path) {
        // An IOException is logged and otherwise ignored. The destination path is recorded before
        // the copy, so it stays set even if the copy fails.
        try {
            CoreIMFileTransfer cIMFileTransfer = listFileTransfer.get(fileTransferID);
            // Get the destination file
            File savedFile = UtilIO.createNewFile(new File(path, cIMFileTransfer
                    .getFileTransferName()));
            // Set the destination path for the ft to reference it for save on
            // exit
            cIMFileTransfer.setDestinationPath(savedFile.getAbsolutePath());
            // We copy the received file to the destination
            UtilIO.copyFiles(new File(cIMFileTransfer.getFileTransferAbsolutePath()), savedFile);
            updateFileTransfer(cIMFileTransfer.getContactID());
        } catch (IOException e) {
            Debug.printv(e);
        }
    }

    /**
     * Check if a conversationHistoric exists for the user.
     * 
     * @param contactID
     * @return
     */
    public final boolean conversationHistoricExist(String contactID) {
        return databaseIMService.historyExist(contactID);
    }

    /**
     * Get the Conversation History for the contactID given.
     * 
     * @param contactID
     * @return
     */
    public final ArrayList<CoreIMMessage> getConversationHistoric(String contactID) {
        return databaseIMService.getConversationHistory(contactID);
    }

    final CoreIMMessage getMessageCreatedFromHistoric(long timehistory,
            String serializedMessage) {
        return new CoreIMMessage(timehistory, serializedMessage);
    }

    /**
     * Clear conversation history.
     * 
     * @param conversationID id of conversation to clear and close file
     *            transfer.
     */
    public final void clearConversationHistory(int conversationID) {
        // get Conversation
        CoreIMConversation<CoreIMMessage> conversation = getConversationById(conversationID);
        if (conversation != null) {
            // clear database
            if (!conversation.isMultiConversation()) {
                databaseIMService.clearConversationHistory(conversation.getContactId());
            }
            for (int fileTransferID : conversation.getListFileTransferID()) {
                // get file transfer and cancel it.
                getCoreIMFileTransfer(fileTransferID).cancelFileTransfer();
                // then remove it from list
                listFileTransfer.remove(fileTransferID);
            }
            // clear model and listener
            conversation.clearConversation();
            // clear this conversation
            clearUnreadMessage(conversationID);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void answer(int answerId, final Object... params) {
        Debug.printMarker("ANSWER with answerID = " + answerId);
        switch (answerId) {
            case R.id.ISC_ANSWER_SHOW_ADVERTISING:
                addAdvertising(new CoreIMAdvertising(Integer.valueOf(((AdvertisingInfo) params[0])
                        .getZoneID()), ((AdvertisingInfo) params[0]).getImagePath(),
                        (View.OnClickListener) params[1]));
                break;
            default:
                super.answer(answerId, params);
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void request(int requestId, IxnevexService requestSource, final Object... params) {

        // params[0] must be 0, params[1] the community and params[2] this login. params[3] is the
        // contact whose conversation should open.
        if (requestId == R.id.ISC_REQUEST_LAUNCH_SERVICE_AT) {
            ServiceDescription description = getServicedDescription();
            // we test parameters
            if (((Integer) params[0]).intValue() == 0
                    && ((Integer) params[1]).intValue() == description.community
                    && description.getLogin().equals((String) params[2])) {
                // this is a new message
                String contactID = (String) params[3];
                // first we connect if not connected
                if (getServicedDescription().getServiceConnectionStatus() == IxnevexService.STATUS_NOT_CONNECTED) {
                    // connectMe runs only when the service is disconnected.
                    connectMe();
                }
                // get conversation from contact
                CoreIMConversation<CoreIMMessage> conv = getConversationByContactId(contactID);
                // if conversation not exist yet, then we must wait
                if (conv == null) {
                    // save contact
                    setMustStartInConversation(contactID);
                } else {
                    // if exist then we launch immediately the activity
                    setMustStartInConversation(conv.getConversationID());
                    if (isOnForeground()) {
                        imActivity.setInActualConversationGoodThread(conv.getConversationID());
                    }
                }
            }
        } else if (requestId == R.id.ISC_REQUEST_NEW_STATUS_MESSAGE) {
            // The status message is applied only when connected (status 1) and when this service's
            // description is in the list in params[0].
            if (getServicedDescription().getServiceConnectionStatus() == IxnevexService.STATUS_CONNECTED
                    && ((List<?>) params[0]).contains(getServicedDescription())) {
                // we update personal message with this message
                int[] key = {
                    3
                };
                String[] value = {
                    (String) params[1]
                };
                sendIMPresenceCommand(1, key, value);
            }
        } else if (requestId != R.id.ISC_REQUEST_SERVICE_CLEAR_DATAS) {
            super.request(requestId, requestSource, params);
        }
    }

    /**
     * @param newAdvertising
     */
    private final void addAdvertising(CoreIMAdvertising newAdvertising) {
        if (imAdvertising == null) {
            imAdvertising = new HashInt<CoreIMAdvertising>();
        }

        // If zone id advertising is not a dash advertising
        // Then update it or if dash (even with a new item) does not
        // exists then we don't refresh it
        if (4 != newAdvertising.getAdvertisingZone()
                || !serviceManager.isDashExist()) {
            imAdvertising.put(newAdvertising.getAdvertisingZone(), newAdvertising);
            if (isOnForeground()) {
                imActivity.refreshAdvertising(newAdvertising);
            }
        }
    }

    /**
     * @param key
     * @return
     */
    final CoreIMAdvertising getAdvertising(int key) {
        CoreIMAdvertising res = null;
        if (imAdvertising != null) {
            res = imAdvertising.get(key);
        }
        return res;
    }

    /**
     * Can be overridden by cores if needed.
     * 
     * @param isSentByMe
     * @param contactID
     * @return message sender to display.
     */
    protected String getMessageSenderToDisplay(boolean isSentByMe, String contactID) {
        C contact;
        if (isSentByMe) {
            contact = getMyCoreIMContact();
        } else {
            contact = getContactById(contactID, true);
        }
        String senderID = contactID;
        // The nickname is used when it is not empty; otherwise the contact ID is shown.
        if (contact.getNickname().length() > 0) {
            senderID = contact.getNickname();
        }
        return senderID;
    }

    final int createCoreIMFileTransfer(FileTransfer ft) {
        // get newly created ID
        int fileTransferID = ft.getTransferId();
        // get file Transfer
        CoreIMFileTransfer cIMFileTransfer = new CoreIMFileTransfer(ft);
        // push it in list
        listFileTransfer.append(fileTransferID, cIMFileTransfer);
        return fileTransferID;
    }

    public final CoreIMFileTransfer getCoreIMFileTransfer(int fileTransferID) {
        return listFileTransfer.get(fileTransferID);
    }

    final void cleanFileTransfer(int fileTransferID, boolean correctlyFinishedFileTransfer) {
        CoreIMFileTransfer cIMFileTransfer = listFileTransfer.get(fileTransferID);
        // if cIMFileTransfer is not null perform these operations
        if (cIMFileTransfer != null) {
            cIMFileTransfer.cleanFileTransfer(correctlyFinishedFileTransfer);
        }
    }

    final void clearListFileTransfer(boolean correctlyFinishedFileTransfer) {
        // we delete all saved files transfer
        int nbFileTransfer = listFileTransfer.size();
        // Each transfer is cleaned but stays in listFileTransfer.
        for (int i = nbFileTransfer - 1; i >= 0; i--) {
            listFileTransfer.valueAt(i).cleanFileTransfer(correctlyFinishedFileTransfer);
        }
    }

    /**
     * Return true if there is file transfer running in this conversation.
     * 
     * @return true if process is running.
     */
    final boolean checkIfThereIsFileTransferInConversation(int conversationID) {
        CoreIMConversation<CoreIMMessage> cacheConversation = getConversationById(conversationID);
        if (cacheConversation != null) {
            FileTransfer.StateFileTransfer stateFT;
            // get current saved FileTransfer from current conversation
            for (int id : cacheConversation.getListFileTransferID()) {
                // get file transfer state
                stateFT = getCoreIMFileTransfer(id).getFileTransferState();
                // Transfers that are not started yet count as running, just like started ones.
                if (stateFT == FileTransfer.StateFileTransfer.NOT_STARTED
                        || stateFT == FileTransfer.StateFileTransfer.STARTED) {
                    return true;
                }
            }
        }
        return false;
    }

    final void setMustStartInConversation(int conversationID) {
        this.conversationIDToStart = conversationID;
    }

    final void setMustStartInConversation(String contactID) {
        // The conversation ID is set to 0 so that the contact ID is used instead when the
        // conversation is started.
        this.conversationIDToStart = 0;
        this.conversationContactIDToStart = contactID;
    }

    final int getConversationIDToStart() {
        // The ID is read once: every call resets it to 0.
        int result = conversationIDToStart;
        this.conversationIDToStart = 0;
        return result;
    }

    final String getConversationContactIDToStart() {
        // This resets the pending conversation ID and returns the contact ID.
        this.conversationIDToStart = 0;
        return conversationContactIDToStart;
    }

    @Override
    public void validatePreference() {
        // update service description
        updateServiceDescription();
        // call super method
        super.validatePreference();
    }

    @Override
    public final void initDashInformation() {
        if (getServicedDescription() != null && getServicedDescription().getDashInfo() == null) {
            // Created here if still null, because the dash icon is derived from my status.
            if (me == null) {
                me = createCoreIMContact("");
            }
            // Create Dash Information
            DashInformation dInfo = new DashInformation(getDashMainIcon(me.getStatus()));

            // Create Notifications
            dInfo.getNotifications().add(new DashNotification(getDashInformationContact()));
            // The contact notification is added first, then the message notification with a count
            // of 0.
            dInfo.getNotifications().add(new DashNotification(getDashInformationMessage(0)));

            // Set Information to the ServiceDescription
            getServicedDescription().setDashInfo(dInfo);
        }
    }

    public void processLostNetwork() {
        // to be override in cores if needed
    }

    /**
     * Get the saved connection status.
     * 
     * @return the connexion status
     */
    public final String getConnectionStatus() {
        return databaseIMService.getConnectionStatus(myUserID);
    }

    /**
     * Update the saved connection status.
     * 
     * @param statusName
     */
    public final void updateConnectionStatus(String statusName) {
        databaseIMService.updateConnectionStatus(myUserID, statusName);
    }

    final int getCurrentPhaseLoading() {
        return currentPhaseLoading;
    }

    /**
     * @return nb total phase login.
     */
    final int getNbTotalPhaseLoading() {
        return nbPhaseLoading;
    }

    /**
     * @return true if login phase has been finished.
     */
    final boolean isLoginPhaseCompleted() {
        // Complete only when the current phase equals the number of phases reported.
        return nbPhaseLoading == currentPhaseLoading;
    }

    /**
     * Init current login phase.
     */
    final void initCurrentLoginPhase() {
        this.currentPhaseLoading = 0;
    }

    //
    // Method which have to be overrided in the Cores.
    //

    /**
     * Return true if the file transfer is activated for the core, else false.
     * <br>
     * Default false value<br>
     * ToOverride (Not Mandatory)
     * 
     * @return
     */
    public boolean enableFileTransfer() {
        return false;
    }

    /**
     * Store the settings chosen in the settings dialog.
     * 
     * @param dialog settings dialog.
     */
    final void validateSettings(AlertDialog dialog) {
        ServiceDescription description = getServicedDescription();
        boolean notifNewMessage = ((CheckBox) dialog
                .findViewById(R.id.im_settings_notifications_popup_new_message)).isChecked();
        boolean notifContactConnect = ((CheckBox) dialog
                .findViewById(R.id.im_settings_notifications_popup_contact_connect)).isChecked();
        description.setShowHistory(((CheckBox) dialog.findViewById(R.id.im_settings_history))
                .isChecked());
        boolean isAutoSignIn = ((CheckBox) dialog.findViewById(R.id.im_settings_auto_signin))
                .isChecked();
        description.setAutoSignIn(isAutoSignIn);
        boolean isStayAlerted = ((CheckBox) dialog.findViewById(R.id.im_settings_stay_alerted))
                .isChecked();
        // Stay-alerted mode forces auto sign-in and marks the terms of use as read.
        if (isStayAlerted) {
            // stay alerted mode forces auto sign in
            description.setStayAlertedMode(true);
            description.setAutoSignIn(true);
            description.setHasReadTOU(true);
        } else {
            description.setStayAlertedMode(false);
            description.setAutoSignIn(isAutoSignIn);
        }
        // send alert mode if connected
        if (description.getServiceConnectionStatus() == IxnevexService.STATUS_CONNECTED) {
            getServiceManager().sendCoreSetAlertCommand(description, isStayAlerted);
        }
        updateServiceDescription();
        getServiceManager().updateGlobalPreferences(
                ((CheckBox) dialog.findViewById(R.id.im_settings_notifications_sounds_new_message))
                        .isChecked(),
                ((CheckBox) dialog.findViewById(R.id.im_settings_notifications_vibrate_new_message))
                        .isChecked(),
                notifNewMessage,
                ((CheckBox) dialog.findViewById(R.id.im_settings_notifications_sounds_contact_connect))
                        .isChecked(),
                ((CheckBox) dialog.findViewById(R.id.im_settings_notifications_vibrate_contact_connect))
                        .isChecked(),
                notifContactConnect);
        if (imActivity != null) {
            // The second argument is true when either popup is turned off.
            imActivity.validateSettings(isAutoSignIn, !notifContactConnect || !notifNewMessage);
        }
        validateSettingsLocalService(dialog);
    }

    @Override
    public final Intent getPreferenceActivityIntent() {
        Intent intent = new Intent(serviceManager, CoreIMSettingsActivity.class);
        // Started from the service manager rather than an activity, so Android requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("IMServiceRowId", getServicedDescription().getRowID());
        return intent;
    }

    /**
     * Create a new object CoreIMContact. New implementation of CoreIMContact is
     * expected.<br>
     * <br>
     * ToOverride (Mandatory)
     * 
     * @param id
     * @return
     */
    public abstract C createCoreIMContact(String id);

    /**
     * Create a new object CoreIMGroup<CoreIMContact>. New implementation of
     * CoreIMGroup<CoreIMContact> is expected.<br>
     * <br>
     * ToOverride (Mandatory)
     * 
     * @param id
     * @param name
     * @return
     */
    public abstract G createCoreIMGroup(String id, String name);

    /**
     * Return the resource for the Contact Amount dash notification.<br>
     * <br>
     * ToOverride (Mandatory)
     * 
     * @return resource ID.
     */
    public abstract int getDashInformationContact();

    /**
     * Return the Information for the Unread messages Dash amount.<br>
     * <br>
     * ToOverride (Mandatory)
     * 
     * @param messageNumber is the counter of unread Messages.
     * @return an Int for Value in the Dash.
     */
    public abstract int getDashInformationMessage(int messageNumber);

    /**
     * To override to add icon for main icon dash.
     * 
     * @param status
     * @return
     */
    public abstract int getDashMainIcon(int status);

    /**
     * Get the user status linked to dash image.
     * 
     * @param status
     * @return the dash user image resource linked to user status.
     */
    public abstract int getDashUserStatus(int status);

    /**
     * Return the Resource ID for contact default picture
     * 
     * @return The Resource ID
     */
    public abstract int getDefaultAvatarResourceID();

    /**
     * Get name of folder where to store downloaded photo.
     * 
     * @return
     */
    public abstract String getFolderToSavePhoto();

    /**
     * Return the name of the contact to notify.
     * 
     * @param contactID
     * @return
     */
    public abstract String getNotifyContactToDisplayStatusChanged(String contactID);

    /**
     * @return the Settings Local Layout, else 0.
     */
    public abstract int getSettingsLocalLayout();

    /**
     * @return sound name for a sound to play when a contact connects to the
     *         service.
     */
    public abstract String getSoundContactConnecting();

    /**
     * @return Sound name for a sound to play when a new message has been
     *         received.
     */
    public abstract String getSoundNewMessage(final CoreIMMessage ncMessage);

    /**
     * Get icon to display for status bar notification.
     * 
     * @return icon resource ID.
     */
    public abstract int getStatusBarNotificationNewMessageIconToDisplay();

    /**
     * Get text to display for status bar notification.
     * 
     * @return Object with a toString() method.
     */
    public abstract CharSequence getStatusBarNotificationNewMessageTextToDisplay(CoreIMMessage ncMessage);

    /**
     * Get subject to display for status bar notification.
     * 
     * @return Object with a toString() method.
     */
    public abstract CharSequence getStatusBarNotificationNewMessageTitleToDisplay(CoreIMMessage ncMessage);

    /**
     * Init custom variables in Settings Activity.
     * 
     * @param v View containing layout.
     */
    public abstract void initSettingsDialog(View v);

    /**
     * Initializes smileys of IM.
     */
    public abstract void initSmiley(SmileyManager manager);

    /**
     * Some implementation message will be acknowledge.
     * 
     * @param contactID
     */
    public abstract void invitationReceived(String contactID);

    /**
     * Store all local preferences.<br>
     * ToOverride (Optional)
     */
    public abstract void validateSettingsLocalService(AlertDialog alertDialog);

    /**
     * To override CoreIMContact method to give other name to send to widget.
     * 
     * @param m sender ID.
     * @return name to display.
     */
    public abstract String widgetGetSenderToDisplay(String m);

    /**
     * No implementation.
     */
    public int getTextWarningAutoSignIn() {
        return 0;
    }
}
