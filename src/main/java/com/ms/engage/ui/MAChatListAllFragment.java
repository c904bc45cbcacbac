/*
 * Fills the chat list with all conversations, using a sorted list and a request state shared
 * through Cache. onCreateView sets the filter label before the base view is built. onResume clears
 * the filter text and calls showMessages, and a result with request code 1001 calls it as well.
 * showMessages loads any non-empty sorted list into the adapter and then acts on
 * Cache.inboxRequestResponse: on -1 it requests page 0, and the values 3, 1 and 2 go to the base
 * class's failure, sent and empty-list handlers before the base showMessages runs.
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
 * Class used to show all Message List
 */

public class MAChatListAllFragment extends MAChatListBaseFragment {

    public static final int DEFAULT_VALUE = 0;


    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This is set before super.onCreateView so the label is already in place when the base
        // view is created.
        currentFilter = getString(R.string.all);
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    /**
     * Clears the filter text and shows the message list again
     */
    @Override
    public void onResume() {

        super.onResume();

        if (getView() != null) {
            if (messangerFilterEdittext != null)
                messangerFilterEdittext.setText("");
            // currentHeader becomes 1 here (DEFAULT_VALUE + 1), while the unread fragment uses 0.
            currentHeader = DEFAULT_VALUE + 1;
            showMessages();
        }
    }

    /**
     * To populate the updated Read Message List
     */
    @Override
    protected void showMessages() {

        MModelVector<MConversation> sortedTempList = getSortedReadTempList();

        if (sortedTempList != null && sortedTempList.size() > 0)
            setUpListAdapter(sortedTempList);

        BuilderDebugLog.logAppended(StringBuilderFactory.startingWith("Cache.inboxRequestResponse"), Cache.inboxRequestResponse, "MAChatListAll");
        int inboxRequestResponse = Cache.inboxRequestResponse;
        // Only -1 starts a new request; any other state only updates what is shown.
        if (inboxRequestResponse == -1) {

            // On -1 the empty label is hidden whether or not conversations exist.
            root.findViewById(R.id.messenger_empty_list_label).setVisibility(View.GONE);
            if (sortedTempList != null && sortedTempList.size() != 0) {
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }

            handleInvalidRequest(sortedTempList);

            // request the first page of conversations
            RequestUtility.sendOCGetConversationsRequest(_instance.get(), DEFAULT_VALUE, getApplicationContext(), "0", Cache.responseHandler);

        } else if (inboxRequestResponse == 3) {
            handleRequestFailure(sortedTempList, new MultiActionViewClickListener(this, 4));
        } else if (inboxRequestResponse == 1) {
            handleRequestSent(sortedTempList);
        } else if (inboxRequestResponse == 2 && (sortedTempList == null || sortedTempList.size() == 0)){
            // A value of 2 reaches the empty-list handler only when the sorted list is null or
            // empty; with conversations present, no branch runs.
            handleEmptyConvList();
        }

        super.showMessages();

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result with code 1001 refreshes the list, whatever the result code.
        if (requestCode == 1001)
            showMessages();

        super.onActivityResult(requestCode, resultCode, data);
    }
}
