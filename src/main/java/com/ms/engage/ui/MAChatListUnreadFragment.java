/*
 * Fills the chat list with unread conversations only, mirroring the all-conversations fragment but
 * reading getSortedUnreadTempList and Cache.unreadInboxRequestResponse. onResume clears the filter
 * text, sets currentHeader to 0 and calls showUnreadMessages, which a result with request code
 * 1001 also triggers. showUnreadMessages loads any non-empty sorted list into the adapter. On -1
 * it sends an unread-conversations request for page 0, and the values 3, 1 and 2 go to the base
 * failure, sent and empty handlers, the failure handler receiving a ViewClickRouter built with 2.
 * The base showUnreadMessages runs last on every path.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.StringBuilderFactory;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.model.MConversation;

/**
 * Class used to populate  Unread Message
 */
public class MAChatListUnreadFragment extends MAChatListBaseFragment {

    public static final int DEFAULT_VALUE = 0;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The label is set before the base view is built, as in the all-conversations fragment.
        currentFilter = getString(R.string.str_unread_only);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Call Super Method and set Message Filters and Call showUnreadMessages(); method
     */
    @Override
    public void onResume() {

        super.onResume();

        if (getView() != null) {
            if (messangerFilterEdittext != null)
                messangerFilterEdittext.setText("");

            // currentHeader is 0 here, while the all-conversations fragment uses 1.
            currentHeader = DEFAULT_VALUE;
            showUnreadMessages();
        }

    }



    /**
     * To populate the updated Unread Message List
     */
    @Override
    protected void showUnreadMessages() {

        MModelVector<MConversation> sortedTempList = getSortedUnreadTempList();

        // An empty or null list leaves the adapter as it was.
        if (sortedTempList != null && sortedTempList.size() > 0)
            setUpListAdapter(sortedTempList);

        BuilderDebugLog.logAppended(StringBuilderFactory.startingWith("Cache.unreadInboxRequestResponse"), Cache.unreadInboxRequestResponse,
                "MAChatListUnread");
        int unreadInboxRequestResponse = Cache.unreadInboxRequestResponse;
        if (unreadInboxRequestResponse == -1) {


            // hide the empty list label when there are no messages
            if (((sortedTempList == null) || (sortedTempList.size() == 0)) && getView() != null) {
                // Unlike the all-conversations fragment, which hides the label on every -1, this
                // branch hides it only for an empty list and only while the view exists.
                root.findViewById(R.id.messenger_empty_list_label).setVisibility(View.GONE);
            }

            handleInvalidRequest(sortedTempList);

            // This uses the same page 0 and "0" arguments as the all-conversations request, plus a
            // false flag.
            RequestUtility.sendOCGetUnreadConversationsRequest(_instance.get(), DEFAULT_VALUE, getApplicationContext(), "0", false, Cache.responseHandler);

        } else if (unreadInboxRequestResponse == 3) {
            handleRequestFailure(sortedTempList, new ViewClickRouter(this, 2));
        } else if (unreadInboxRequestResponse == 1) {
           handleRequestSent(sortedTempList);
        } else if (unreadInboxRequestResponse == 2 && (sortedTempList == null || sortedTempList.size() == 0)){
            // The empty handler runs only when the state is 2 and no unread conversations are
            // held.
            handleEmptyUnreadConvList();
        }

        super.showUnreadMessages();
    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Code 1001 refreshes the unread list regardless of the result code, before the base
        // handling.
        if (requestCode == 1001)
            showUnreadMessages();

        super.onActivityResult(requestCode, resultCode, data);
    }

}
