/*
 * Builds and refreshes the four screens of a tabbed IM activity (profile, contact list,
 * conversation list, conversation) and answers the tab host's questions about each tab's layout,
 * background and image. Almost every lookup and action is delegated to the owning activity, which
 * supplies layouts, colors, models, listeners and groups. Each init method stores widget
 * references in fields that the later update methods and the package-level helpers (sending text,
 * inserting smileys, searching, sorting) read, so a tab must be initialized before those helpers
 * are used. Two flags let other code ask for a contact-list sort or a user-information refresh;
 * both are acted on the next time the contact-list tab is updated. The contact comparator is
 * fetched from the activity once and then cached.
 */
package com.ixnevex.android.cores.im.core;

import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnevex.android.framework.capptain.Analytics;
import com.ixnevex.android.framework.ui.ixnevexCustoms.SeparatorView;
import com.ixnevex.android.framework.ui.ixnevexExpandableList.IxnevexExpandableList;
import com.ixnevex.android.framework.ui.ixnevexList.IxnevexList;
import com.ixnevex.android.framework.ui.ixnevexTabManager.IxnevexTabViewRenderer;
import com.ixnevex.android.framework.utilities.text.SmileyManager;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import ixnevex.android.microsoft.wlm.R;

public class CoreIMTabManagerRenderer<C extends CoreIMContact, G extends CoreIMGroup<C>, SERVICE extends CoreIMService<C, G>> implements IxnevexTabViewRenderer {
    /**
     * Tab indices shared by the switch statements below; index 4 is handled only by getImage and
     * has no layout or init of its own.
     */
    public static final int INDEX_TAB_PROFILE = 0;
    public static final int INDEX_TAB_CONTACT_LIST = 1;
    public static final int INDEX_TAB_CONVERSATION_LIST = 2;
    public static final int INDEX_TAB_CONVERSATION = 3;
    /**
     * Set by initConversationList; getConversationIDFilteredClick reads it.
     */
    private IxnevexList<CoreIMConversation<CoreIMMessage>> conversationList;
    /**
     * Set by initConversation; getTextToSend, clearTextConversation and insertSmiley all read it,
     * so the conversation tab must be initialized first.
     */
    private EditText editTextMessageToSend;
    private IxnevexExpandableList<G, C> contactListExpandable;
    private IxnevexList<CoreIMMessage> messageList;
    private CoreIMActivity<C, G, SERVICE> imActivity;
    /**
     * Created hidden in initializeGroup and shown only while searchContact has a non-empty search
     * string.
     */
    private G groupSearch;
    private G groupOnline;
    private G groupOffline;
    /**
     * must sort contact list
     */
    private boolean mustSortContactList;
    /**
     * must refresh user information
     */
    private boolean mustRefreshUserInformation;
    /**
     * comparator for contact list
     */
    private Comparator<C> comparatorContactList;

    /**
     * Starts with a refresh pending and no sort pending, so the first contact-list update fills in
     * the user information.
     */
    public CoreIMTabManagerRenderer(CoreIMActivity<C, G, SERVICE> imActivity_) {
        super();
        this.imActivity = imActivity_;
        this.mustSortContactList = false;
        this.mustRefreshUserInformation = true;
    }

    @Override
    public final int getBackGround(int indexTab) {
        int res;
        switch (indexTab) {
            case INDEX_TAB_CONTACT_LIST:
                res = this.imActivity.getBackGroundTabContactList();
                break;
            case INDEX_TAB_CONVERSATION_LIST:
                res = this.imActivity.getBackGroundTabConversationList();
                break;
            default:
                res = this.imActivity.getBackGroundTabContactList();
                break;
        }
        return res;
    }

    @Override
    public final int getImage(int indexTab) {
        // Profile, conversation and any unlisted index get -1; index 4 gets a fixed drawable
        // instead of asking the activity.
        int res;
        switch (indexTab) {
            case INDEX_TAB_CONVERSATION_LIST:
                res = this.imActivity.getImageTabConversationList(0);
                break;
            case INDEX_TAB_CONTACT_LIST:
                res = this.imActivity.getImageTabContactList();
                break;
            case 4:
                res = R.drawable.ic_hotmail;
                break;
            default:
                res = -1;
                break;
        }
        return res;
    }
    
    @Override
    public void updateTabImageView(int indexTab, RelativeLayout relativeLayoutView) {
        this.imActivity.updateTabImageView(indexTab, relativeLayoutView);

    }

    @Override
    public final int getText(int indexTab) {
        // Returns -1 for every tab.
        return -1;
    }

    @Override
    public final int getViewLayout(int indexTab) {
        // The splash layout is the fallback for any index outside the four tab constants.
        int id = R.layout.im_screen_splash;
        switch (indexTab) {
            case INDEX_TAB_PROFILE:
                id = R.layout.im_screen_profile;
                break;
            case INDEX_TAB_CONTACT_LIST:
                id = R.layout.im_screen_contact_list;
                break;
            case INDEX_TAB_CONVERSATION_LIST:
                id = R.layout.im_screen_conversation_list;
                break;
            case INDEX_TAB_CONVERSATION:
                id = R.layout.im_screen_conversation;
                break;
        }
        return id;
    }

    /**
     * Get the reference of the widget of the Activity for add the event listener<br />
     * Allow to initialize all the value
     * 
     * @param aView
     * @param indexTab
     */
    @Override
    public final void initializeView(View aView, int indexTab) {
        // Each branch stores widget references in fields used later, so the matching update method
        // expects this to have run for the same tab first.
        switch (indexTab) {
            case INDEX_TAB_PROFILE:
                this.initProfile(aView);
                break;
            case INDEX_TAB_CONTACT_LIST:
                this.initContactList(aView);
                break;
            case INDEX_TAB_CONVERSATION_LIST:
                this.initConversationList(aView);
                break;
            case INDEX_TAB_CONVERSATION:
                this.initConversation(aView);
                break;
        }
    }

    @Override
    public final void updateViewView(View aView, int indexTab) {
        // The conversation-list tab only logs an analytics screen here and changes no view.
        switch (indexTab) {
            case INDEX_TAB_PROFILE:
                this.updateTabProfile(aView);
                break;
            case INDEX_TAB_CONTACT_LIST:
                this.updateTabContactList(aView);
                break;
            case INDEX_TAB_CONVERSATION_LIST:
                Analytics.getInstance().startActivity("Conversations list");
                break;
            case INDEX_TAB_CONVERSATION:
                this.updateTabConversation(aView);
                break;
        }
    }

    /**
     * Initialization of the screen
     * 
     * @param ixnevexView
     */
    private final void updateTabConversation(View ixnevexView) {
        this.imActivity.updateScreenConversationContacts(ixnevexView);
        ixnevexView.findViewById(R.id.im_layout_screen_conversation_info_user).setOnClickListener(this.imActivity.getActivityMainListener());
        // put the message list in the list view
        final CoreIMConversation<CoreIMMessage> aConversation;
        // If no conversation matches the current ID, only the contact header and its click
        // listener are updated and the message list keeps its old model.
        aConversation = this.imActivity.getConversationByID(this.imActivity.getCurrentConversationID());
        if (aConversation != null) {
            Analytics.getInstance().startActivity("Conversation");
            this.messageList.setIxnevexListModel(aConversation.getMessages());
            // When the service description allows history, all messages are listed; otherwise
            // FILTER_HISTORY is applied to the list.
            if (this.imActivity.imService.getServicedDescription().isShowHistory()) {
                this.messageList.setFilter(null);
            } else {
                this.messageList.setFilter(CoreIMConversationFilterHistory.FILTER_HISTORY);
            }
            boolean isAllowed = true;
            // A one-to-one conversation is disabled when its contact is blocked; a multi-person
            // conversation is always allowed.
            if (!aConversation.isMultiConversation()) {
                isAllowed = !this.imActivity.getContactInformation(aConversation.getContactId()).isBlocked();
            } else {
                isAllowed = true;
            }
            EditText editConversation = (EditText) ixnevexView.findViewById(R.id.im_conversation_edittext_message);
            editConversation.setEnabled(isAllowed);
            // Disabled input also gets input type 0 (TYPE_NULL) rather than sentence-capitalized
            // text.
            editConversation.setInputType(isAllowed == true ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES : 0);
            ixnevexView.findViewById(R.id.im_conversation_emoticones).setEnabled(isAllowed);
            ixnevexView.findViewById(R.id.im_conversation_sendmessage).setEnabled(isAllowed);
        }
    }

    private final void initConversation(View ixnevexView) {
        // Kept for updateTabConversation and forceScrollDownConversation.
        messageList = (IxnevexList<CoreIMMessage>) ixnevexView.findViewById(R.id.im_conversation);
        this.messageList.setDividerHeight(0);
        this.messageList.setIxnevexListRenderer(new CoreIMMessageListRenderer(imActivity));
        // The color id is turned into a color value; the cache color hint is set to the same value
        // so the list draws the same background while scrolling.
        int backGroundColor = imActivity.getResources().getColor(this.imActivity.getScreenMainListBackgroundColor());
        this.messageList.setBackgroundColor(backGroundColor);
        this.messageList.setCacheColorHint(backGroundColor);
        // Install the conversation contacts layout
        final int resLayoutUserInformationID = imActivity.getScreenConversationContactList();
        // A layout id of 0 means no contact header; with attachToRoot true, inflate returns the
        // container view, so initScreenConversationContacts receives the container and not the
        // inflated layout's root.
        if (resLayoutUserInformationID != 0) {
            this.imActivity.initScreenConversationContacts(this.imActivity.getLayoutInflater().inflate(resLayoutUserInformationID, (ViewGroup) ixnevexView.findViewById(R.id.im_layout_screen_conversation_info_user), true));
        }
        final Button emoticonesButton = (Button) ixnevexView.findViewById(R.id.im_conversation_emoticones);
        emoticonesButton.setOnClickListener(this.imActivity.getActivityMainListener());
        // The button's label is whatever the smiley manager produces for the text ":)".
        emoticonesButton.setText(this.imActivity.imService.getSmileyManager().getMessage(":)"));
        ((Button) ixnevexView.findViewById(R.id.im_conversation_sendmessage)).setOnClickListener(this.imActivity.getActivityMainListener());
        editTextMessageToSend = (EditText) ixnevexView.findViewById(R.id.im_conversation_edittext_message);
        editTextMessageToSend.setOnKeyListener(imActivity.getActivityMainListener());
        this.imActivity.setMaxLength(editTextMessageToSend, this.imActivity.getMaxLengthConversationTextToSend());
    }

    private final void initProfile(View ixnevexView) {
        // The color value is a resource id; 0 keeps the layout's own background.
        int color = imActivity.getScreenProfileBackgroundColor();
        if (color != 0) {
            ixnevexView.findViewById(R.id.im_screen_profile).setBackgroundResource(color);
        }
        // if set, inflate the profile layout
        final int resLayoutUserInformationID = imActivity.getScreenProfileLayout();
        if (resLayoutUserInformationID != 0) {
            // As with the conversation header, inflate with attachToRoot true returns the
            // container, which is what initScreenProfileLayout receives.
            imActivity.initScreenProfileLayout(this.imActivity.getLayoutInflater().inflate(resLayoutUserInformationID, (ViewGroup) ixnevexView.findViewById(R.id.im_layout_screen_profile), true));
        }
        // Initializing the separator between the profile and the buttons
        color = imActivity.getProfileSeparatorColor();
        SeparatorView separator = ((SeparatorView) ixnevexView.findViewById(R.id.im_profile_separator));
        // A color of 0 hides the separator with INVISIBLE, so it still takes its space in the
        // layout.
        if (color == 0) {
            separator.setVisibility(View.INVISIBLE);
        } else {
            separator.setOrientation(1);
            separator.setColor(imActivity.getResources().getColor(color));
            separator.setWide(5);
        }
        // Installing the buttons listener
        ((Button) ixnevexView.findViewById(R.id.im_profile_button_valide)).setOnClickListener(imActivity.getActivityMainListener());
        ((Button) ixnevexView.findViewById(R.id.im_profile_button_cancel)).setOnClickListener(imActivity.getActivityMainListener());
    }

    private final void updateTabProfile(View ixnevexView) {
        imActivity.updateScreenProfile(ixnevexView);
    }

    /**
     * Requires initConversation to have run, since it reads editTextMessageToSend.
     */
    final String getTextToSend() {
        return editTextMessageToSend.getText().toString();
    }

    final void clearTextConversation() {
        editTextMessageToSend.setText("");
    }

    final void forceScrollDownConversation() {
        this.messageList.forceScrollDown();
    }

    private final void initConversationList(View ixnevexView) {
        // Kept so getConversationIDFilteredClick can map clicked positions.
        conversationList = (IxnevexList<CoreIMConversation<CoreIMMessage>>) ixnevexView.findViewById(R.id.im_conversation_list);
        conversationList.setIxnevexListModel(imActivity.getConversationListModel());
        int color = imActivity.getResources().getColor(this.imActivity.getScreenMainListBackgroundColor());
        conversationList.setBackgroundColor(color);
        conversationList.setCacheColorHint(color);
        conversationList.setDividerHeight(this.imActivity.getConversationListDividerHeight());
        // Set up background
        final TextView tvTitle = (TextView) ixnevexView.findViewById(R.id.im_conversation_list_title);
        // A non-zero title image is used as a background drawable; 0 falls back to the title color
        // resource.
        color = this.imActivity.getBackgroundTitleImage();
        if (color == 0) {
            color = imActivity.getResources().getColor(this.imActivity.getBackgroundTitleColor());
            tvTitle.setBackgroundColor(color);
        } else {
            tvTitle.setBackgroundResource(color);
        }
        conversationList.setIxnevexListRenderer(new CoreIMConversationListRenderer(imActivity));
        conversationList.setOnItemClickListener(imActivity.getActivityMainListener());
        // Positions reported by clicks are in this filtered list, which is why
        // getConversationIDFilteredClick looks items up through the filter.
        conversationList.setFilter(new CoreIMConversationListFilter());
    }

    private final void updateTabContactList(View ixnevexView) {
        Analytics.getInstance().startActivity("Contacts_List");
        // The flag is cleared before refreshing, so the user information is redrawn once per
        // setMustRefreshUserInformation call.
        if (this.mustRefreshUserInformation) {
            this.mustRefreshUserInformation = false;
            this.imActivity.updateScreenContactListUserInformation(ixnevexView);
        }
        // The contact count picks the list or the empty panel; a pending sort runs only when
        // contacts exist, so a sort requested while the list is empty stays pending.
        if (this.imActivity.imService.getNbContact() > 0) {
            ixnevexView.findViewById(R.id.im_contact_list).setVisibility(View.VISIBLE);
            ixnevexView.findViewById(R.id.im_layout_screen_contact_list_empty).setVisibility(View.GONE);
            ixnevexView.findViewById(R.id.im_contact_list_add_contact_image).setVisibility(View.GONE);
            ixnevexView.findViewById(R.id.im_contact_list_empty_text).setVisibility(View.GONE);
            if (mustSortContactList) {
                sortContactList();
            }
        } else {
            ixnevexView.findViewById(R.id.im_contact_list).setVisibility(View.GONE);
            ixnevexView.findViewById(R.id.im_layout_screen_contact_list_empty).setVisibility(View.VISIBLE);
            ixnevexView.findViewById(R.id.im_contact_list_add_contact_image).setVisibility(View.VISIBLE);
            ixnevexView.findViewById(R.id.im_contact_list_empty_text).setVisibility(View.VISIBLE);
        }
    }

    private final void initContactList(View ixnevexView) {
        contactListExpandable = (IxnevexExpandableList<G, C>) ixnevexView.findViewById(R.id.im_contact_list);
        contactListExpandable.setRenderer(new CoreIMExpandableContactListRenderer<>(imActivity));
        contactListExpandable.setDividerHeight(0);
        int color = this.imActivity.getResources().getColor(this.imActivity.getScreenMainListBackgroundColor());
        contactListExpandable.setBackgroundColor(color);
        contactListExpandable.setCacheColorHint(color);
        ((RelativeLayout) ixnevexView.findViewById(R.id.im_layout_screen_contact_list_empty)).setOnClickListener(imActivity.getActivityMainListener());
        // The user information header goes first in the tab, above the list and the empty panel.
        final View userInformation = this.imActivity.getLayoutInflater().inflate(this.imActivity.getScreenContactListLayoutUserInformation(), (ViewGroup) ixnevexView, false);
        ((ViewGroup) ixnevexView).addView(userInformation, 0);
        this.imActivity.initScreenContactListLayoutUserInformation(userInformation);
        userInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imActivity.clickOnUserInformation();
            }
        });
        // Groups are added to the list before the contact model is attached and sorted.
        this.initializeGroup();
        contactListExpandable.setModel(imActivity.getContactListModel());
        contactListExpandable.setIxnevexExpandableListClickListener(imActivity.getActivityMainListener());
        if (imActivity.contactListLongClickIsEnable()) {
            contactListExpandable.setIxnevexExpandableListLongClickListener(imActivity.getActivityMainListener());
        }
        try {
            // The first sort swallows any exception and, unlike sortContactList, never touches
            // mustSortContactList.
            contactListExpandable.getModel().sort(getComparatorContactList());
        } catch (Exception e) {
            // Do Nothing
        }
        // The offline filter is installed here only when the activity hides offline contacts;
        // setFilterOnContactListToHideOfflineContacts can set it later.
        if (imActivity.hideOfflineContact()) {
            contactListExpandable.setFilter(imActivity.getFilterContactList());
        }
        if (imActivity.isLandscape()) {
            imActivity.orientationChanged(true);
        }
    }

    /**
     * Initialise the group
     */
    private final void initializeGroup() {
        // Groups are added in a fixed order: search, online and offline groups (each only when not
        // null), then the activity's extra groups, then one new group per entry of getGroupList.
        ArrayList<G> tabArrayGroup;
        this.groupSearch = imActivity.createGroupSearch();
        this.groupOnline = imActivity.createGroupOnline();
        this.groupOffline = imActivity.createGroupOffline();
        if (groupSearch != null) {
            groupSearch.setHide(true);
            contactListExpandable.addGroup(groupSearch);
        }
        if (groupOnline != null) {
            contactListExpandable.addGroup(groupOnline);
        }
        if (groupOffline != null) {
            contactListExpandable.addGroup(groupOffline);
        }
        tabArrayGroup = imActivity.createGroupList();
        if (tabArrayGroup != null) {
            for (final G group : tabArrayGroup) {
                contactListExpandable.addGroup(group);
            }
        }
        // Create the ixnevex group
        tabArrayGroup = imActivity.getGroupList();
        final Comparator<G> comparatorGroup = imActivity.getGroupComparator();
        if (comparatorGroup != null && !tabArrayGroup.isEmpty()) {
            final int size = tabArrayGroup.size();
            // The array's element type comes from the first group's runtime class, which is why
            // the empty case is excluded above.
            final G[] tabGroups = tabArrayGroup.toArray((G[]) Array.newInstance(tabArrayGroup.get(0).getClass(), size));
            Arrays.sort(tabGroups, comparatorGroup);
            for (int i = 0; i < size; i++) {
                // A fresh group is built from each sorted entry's ID and name, so the list gets
                // new objects rather than the ones returned by getGroupList.
                contactListExpandable.addGroup(imActivity.createGroup(tabGroups[i].getGroupID(), tabGroups[i].getGroupName()));
            }
        } else {
            for (final G group : tabArrayGroup) {
                contactListExpandable.addGroup(imActivity.createGroup(group.getGroupID(), group.getGroupName()));
            }
        }
        // Give the information about the filtered group to the Activity
        this.imActivity.initializeDisplayedGroup();
    }

    final int getConversationIDFilteredClick(int location) {
        // location is a position in the filtered list, not in the full model.
        return conversationList.getFilteredItem(location).getConversationID();
    }

    final void sortContactList() {
        // The flag is cleared only when the sort succeeds; after an exception it stays set and the
        // next contact-list update tries again.
        try {
            contactListExpandable.getModel().sort(getComparatorContactList());
            this.mustSortContactList = false;
        } catch (Exception e) {
            // Do Nothing
        }
    }

    final void setMustRefreshUserInformation() {
        this.mustRefreshUserInformation = true;
    }

    final void setMustSortContactList() {
        this.mustSortContactList = true;
    }

    final Comparator<C> getComparatorContactList() {
        // The activity's comparator is fetched once and cached; if it returns null, it is asked
        // again on the next call.
        if (this.comparatorContactList == null) {
            this.comparatorContactList = this.imActivity.getComparatorContactList();
        }
        return this.comparatorContactList;
    }

    final void insertSmiley(SmileyManager.Smiley smiley) {
        // The smiley's main symbol is inserted at the start of the current selection, so selected
        // text is kept rather than replaced.
        editTextMessageToSend.getText().insert(editTextMessageToSend.getSelectionStart(), smiley.getMainSymbol());
    }

    final void searchContact(String search) {
        // A non-empty search shows and expands the search group and scrolls to the top; an empty
        // one clears and hides it; the list is refreshed in both cases.
        if (search.length() > 0) {
            groupSearch.setSearchString(search);
            groupSearch.setHide(false);
            groupSearch.expand();
            contactListExpandable.setSelection(0);
        } else {
            groupSearch.setSearchString("");
            groupSearch.setHide(true);
        }
        contactListExpandable.refresh();
    }

    final void showGroupStatus(boolean show) {
        for (final G group : contactListExpandable.getAllGroups()) {
            // Hide is isStatusGroup XOR show: with show true, status groups are shown and others
            // hidden; with show false it is the reverse.
            group.setHide(group.isStatusGroup() ^ show);
        }
        if (groupSearch != null) {
            // The search group is then set again from its own search string, because it is also
            // among getAllGroups and the loop above may have changed it.
            final String search = groupSearch.getSearch();
            groupSearch.setHide((search == null) ? true : (search.length() == 0));
        }
    }

    final void refreshContactList() {
        contactListExpandable.refresh();
    }

    final void setFilterOnContactListToHideOfflineContacts(CoreIMFilterContactList<C> aFilterContactList) {
        contactListExpandable.setFilter(aFilterContactList);
    }

    @Override
    public void tab4isClicked() {
        imActivity.tab4isClicked();
    }
}
