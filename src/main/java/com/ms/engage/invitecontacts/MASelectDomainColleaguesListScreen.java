/*
 * Shows a checkable list of colleagues inside a SelectColleaguesScreen host activity and keeps the
 * shared temporary selection in sync with taps. onCreateView inflates the layout and stores the
 * arguments. onStart reads those arguments, seeds the selection and may send a colleagues or
 * team-members request. onResume calls setColleaguesView, which fills filteredColleagues from one
 * of the cached lists, builds the adapter and checks preselected users. cacheModified handles the
 * responses to request types 256 and 268 by posting a rebuild to the handler, and membersRequested
 * keeps the member filter from running before the members arrive.
 */
package com.ms.engage.invitecontacts;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMember;
import ms.imfusion.model.MModel;

/**
 * Serves as click, list-item click and push listener; plain clicks are handed to the host activity
 * unchanged.
 */
public class MASelectDomainColleaguesListScreen extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, IPushNotifier {

    public static final int LIST_TYPE_ALL = 0;
    public static final String TAG = "MASelectDomainColleaguesListScreen";
    private RelativeLayout rootLayout;
    private ListView listView;
    /**
     * Created with the fragment, so posted work from cacheModified and gotPush runs on the looper
     * of the thread that built the fragment.
     */
    private Handler handler = new Handler();
    /**
     * Soft reference to this fragment, used when registering it as the item click listener and as
     * the push notifier.
     */
    private SoftReference<MASelectDomainColleaguesListScreen> screenRef;
    private MASelectColleagueListAdapter adapter;
    /**
     * Raw Vector of EngageUser rebuilt from scratch by excludeExistingMembers or
     * populateFromColleagues; the adapter is given this same reference.
     */
    private Vector filteredColleagues;
    private ArrayList<String> selectedColleagueIds;
    String errorMessage = "";
    private String extraInfo;
    String conversationId;
    private boolean isNewConversation;
    MConversation conversation = null;
    /**
     * True while a team-members request is outstanding, so the existing-member filter is skipped
     * until the type 268 response clears it.
     */
    boolean membersRequested = false;
    public boolean isKeyPressed = false;
    private SelectColleaguesScreen colleaguesScreen;

    @Override
    public void onClick(View view) {

        colleaguesScreen.onClick(view);
    }


    @Override
    public void gotPush(HashMap pushData) {
        // The check and the list refresh run inside the posted task rather than on the caller's
        // thread.
        handler.post(() -> {
            // Only a push whose "pushType" equals 8 redraws the rows, and the value must be an
            // Integer for the cast to succeed.
            if (pushData != null && pushData.containsKey("pushType") &&
                    ((int) pushData.get("pushType")) == 8) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }


    /**
     * Re-applies the host's current search text to the adapter; with no text or no adapter, the
     * list keeps its current contents.
     */
    public void refreshColleaguesView() {
        SelectColleaguesScreen scrn = this.colleaguesScreen;
        if (adapter != null && scrn.filterText != null) {
            adapter.getFilter().filter(scrn.filterText);
        }
    }

    private void buildSelectListView2() {
        String methodName = "buildSelectListView()";
        Log.d(TAG, methodName + " - BEGIN");

        // The four ids name the checkbox, image, name and presence views of each row, and the
        // adapter reads from filteredColleagues and the host's current tab tag.
        adapter = new MASelectColleagueListAdapter(colleaguesScreen,
                colleaguesScreen.getApplicationContext(), R.layout.ma_contact_item_layout,
                new int[]{R.id.checkbox_btn, R.id.contact_item_image, R.id.contact_name, R.id.contact_presence_imageView},
                filteredColleagues, colleaguesScreen.getCurrentTabTag());
        listView.setAdapter(adapter);
        listView.setVisibility(View.VISIBLE);
        Log.d(TAG, methodName + " - END");
    }

    /**
     * For each preselected id, scans serList and marks the first user with that id as checked. For
     * example, 3 ids against 100 users costs at most 300 comparisons, and an id with no match is
     * ignored.
     */
    private void markSelectedColleagues(Vector serList) {
        if (serList.size() == 0) {
            rootLayout.findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            rootLayout.findViewById(R.id.empty_list_label).setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            // Reads the ids from the host activity, replacing the list that onStart took from the
            // arguments.
            selectedColleagueIds = colleaguesScreen.getSelectedColleagueIds();
            if (null != selectedColleagueIds && !selectedColleagueIds.isEmpty() && null != selectedColleagueIds && selectedColleagueIds.size() > 0) {
                for (int idx = 0; idx < selectedColleagueIds.size(); idx++) {
                    String parseString = selectedColleagueIds.get(idx);
                    int size = serList.size();
                    for (int sIndex = 0; sIndex < size; sIndex++) {
                        EngageUser eUserModel = (EngageUser) serList.get(sIndex);
                        if (eUserModel != null && eUserModel.id.equals(parseString)) {
                            adapter.mCheckBoxData.put(eUserModel, true);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
            // The filter is re-run after marking so that the checked rows respect the current
            // search text.
            refreshColleaguesView();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        String methodName = "onCreate()";
        Log.d(TAG, methodName + " BEGIN");
        screenRef = new SoftReference<>(this);

        // The host must be a SelectColleaguesScreen, otherwise this cast throws.
        colleaguesScreen = (SelectColleaguesScreen) getActivity();
        rootLayout = (RelativeLayout) inflater
                .inflate(R.layout.ma_select_colleague_layout, null, false);
        SwipeRefreshLayout pulllist = rootLayout.findViewById(R.id.refreshLayout);
        // Pull-to-refresh is turned off, so the list only reloads through the request paths below.
        pulllist.setEnabled(false);
        listView = (ListView) rootLayout.findViewById(R.id.colleagues_list);
        // Kept for onStart, which reads the selection and conversation extras from it.
        arguments = getArguments();
        Log.d(TAG, methodName + " END");
        return rootLayout;
    }


    private void setColleaguesView() {
        String methodName = "setColleaguesView()";
        Log.d(TAG, methodName + " - BEGIN");

        // The main colleagues list is used when there is no extra info and either a conversation
        // id or the new-conversation flag is set. Every other case uses the address-book list.
        if ((conversationId != null && extraInfo == null) || (extraInfo == null && isNewConversation)) {
            // Existing members are filtered out only once the conversation is loaded and its
            // members are not still pending.
            if (conversation != null && !membersRequested) {
                excludeExistingMembers(conversation.members);
            } else {
                populateFromColleagues(MAColleaguesCache.getInstance().colleaguesList);
            }

        } else {
            populateFromColleagues(MAColleaguesCache.getInstance().addressBookcolleaguesList);
        }

        listView.setOnItemClickListener(screenRef.get());

        if (extraInfo == null) {
            // While colleagues are not cached, a request is sent unless colleaguesRequestResponse
            // is 1, and a spinner replaces the list until cacheModified sees type 256.
            if (!Cache.colleaguesCached) {
                if (Cache.colleaguesRequestResponse != 1) {
                    RequestUtility.sendOCColleaguesTeamsRequest(colleaguesScreen,colleaguesScreen.getApplicationContext(), Cache.responseHandler,0);
                }
                rootLayout.findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
                rootLayout.findViewById(R.id.colleagues_list).setVisibility(View.GONE);
            } else {
                if (filteredColleagues != null && filteredColleagues.size() > 0) {
                    rootLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
                    rootLayout.findViewById(R.id.colleagues_list).setVisibility(View.VISIBLE);
                    buildSelectListView2();
                    markSelectedColleagues(filteredColleagues);
                } else {
                    // With no colleagues left, the list is shown but no adapter is built for it.
                    rootLayout.findViewById(R.id.colleagues_list).setVisibility(View.VISIBLE);
                    rootLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
                }
            }
        } else {
            // With extra info present, the list is built at once from the address-book data,
            // without checking the cache flag.
            buildSelectListView2();
            markSelectedColleagues(filteredColleagues);
        }
        Log.d(TAG, methodName + " - END");
    }

    Bundle arguments;

    @Override
    public void onItemClick(AdapterView<?> adapterView, View convertView, int position, long id) {
        // Each row's tag holds its ViewHolder, and the checkbox tag holds the user it stands for.
        MASelectColleagueListAdapter.ViewHolder holder = (MASelectColleagueListAdapter.ViewHolder) convertView.getTag();
        CheckBox cb = holder.title;
        cb.toggle();
        // The checkbox state is stored in the adapter map keyed by that user, so it survives row
        // recycling.
        adapter.mCheckBoxData.put(cb.getTag(), cb.isChecked());
        adapter.notifyDataSetChanged();
        Object obj = cb.getTag();
        if (obj instanceof EngageUser) {
            EngageUser selectedEUser = (EngageUser) obj;
            // Tapping toggles membership in the shared tempSelection map: the id is added if
            // absent and removed if present. The header count is then refreshed from it.
            if (!MAColleaguesCache.getInstance().tempSelection.containsKey(selectedEUser.id)) {
                MAColleaguesCache.getInstance().tempSelection.put(selectedEUser.id, selectedEUser);
            } else if (MAColleaguesCache.tempSelection.containsKey(selectedEUser.id)) {
                MAColleaguesCache.getInstance().tempSelection.remove(selectedEUser.id);
            }
            colleaguesScreen.updateHeaderBarNameWithCount();

        }
    }

    @Override
    public void onStart() {
        String methodName = "onStart()";
        Log.d(TAG, methodName + " - BEGIN");
        super.onStart();
        // Nothing is loaded while PushService is not running.
        if (PushService.isRunning) {
            if (arguments != null) {
                extraInfo = arguments.getString("extra_info");
                isNewConversation = arguments.getBoolean("isNewConversation");
                selectedColleagueIds = arguments.getStringArrayList("user_id_list");
                // The shared selection is cleared and re-seeded only when the arguments carry a
                // non-empty id list, and ids missing from the colleague cache are skipped.
                if (null != selectedColleagueIds && selectedColleagueIds.size() > 0) {
                    MAColleaguesCache.getInstance().tempSelection.clear();
                    for (int i = 0; i < selectedColleagueIds.size(); i++) {
                        EngageUser selectedEUser = MAColleaguesCache.getInstance().getColleague(selectedColleagueIds.get(i));
                        if (selectedEUser != null) {
                            MAColleaguesCache.getInstance().tempSelection.put(selectedColleagueIds.get(i), selectedEUser);
                        }
                    }
                }
                boolean isAddColleagues = arguments.getBoolean("is_add_coll");
                // Add-to-conversation mode applies only without extra info, and only when the
                // conversation is already in the conversation cache.
                if (extraInfo == null && isAddColleagues) {
                    String conId = arguments.getString("conv_id");
                    conversationId = conId;
                    if (conversationId != null && MAConversationCache.master.containsKey(conId)) {
                        conversation = MAConversationCache.master.get(conversationId);
                        // When the cached conversation has no members yet, they are requested and
                        // membersRequested blocks exclusion until the response arrives.
                        if (null != conversation.members && conversation.members.size() != 0) {
                            membersRequested = false;
                        } else {
                            membersRequested = true;
                            RequestUtility.sendOCGetTeamMembersRequest(colleaguesScreen,colleaguesScreen, conversation, Cache.responseHandler);
                        }
                    }
                }
            }
            if (extraInfo == null) {
                if (Cache.colleaguesCached) {
                    // If the cache reports colleagues as loaded but the list is empty, the flag is
                    // reset and a fresh request is sent (unless the response state is 1), and the
                    // method returns without filtering.
                    if (MAColleaguesCache.getInstance().colleaguesList != null && MAColleaguesCache.getInstance().colleaguesList.size() == 0) {
                        if (Cache.colleaguesRequestResponse != 1) {
                            Cache.colleaguesCached = false;
                            RequestUtility.sendColleaguesRequest(colleaguesScreen,colleaguesScreen.getApplicationContext());
                        }
                        Log.d(TAG, methodName + " - END");
                        return;
                    } else if (conversation == null) {
                        populateFromColleagues(MAColleaguesCache.getInstance().colleaguesList);
                    } else if (!membersRequested) {
                        excludeExistingMembers(conversation.members);
                    }
                } else {
                    if (conversation == null) {
                        populateFromColleagues(MAColleaguesCache.getInstance().colleaguesList);
                    } else if (!membersRequested) {
                        excludeExistingMembers(conversation.members);
                    }
                }
            }
        }
        Log.d(TAG, methodName + " - END");
    }


    /**
     * Builds filteredColleagues from the full colleagues list minus anyone whose id matches a
     * conversation member's user id. For example, 50 colleagues against 4 members costs at most
     * 200 comparisons, and 4 matches would leave 46.
     */
    private void excludeExistingMembers(Vector<MMember> conVector) {
        filteredColleagues = new Vector<>();
        filteredColleagues.clear();

        int size = MAColleaguesCache.getInstance().colleaguesList.size();
        for (int sIndex = 0; sIndex < size; sIndex++) {
            EngageUser eUserModel = MAColleaguesCache.getInstance().colleaguesList.get(sIndex);
            boolean isAlreadyExists = false;
            for (int iIndex = 0; iIndex < conVector.size(); iIndex++) {
                MMember conMember = conVector.get(iIndex);
                // A member's user is cast to MModel so that its id can be compared.
                MModel conUserModel = (MModel) conMember.user;
                if (conUserModel.id.equals(eUserModel.id)) {
                    isAlreadyExists = true;
                    break;
                }
            }
            if (!isAlreadyExists) {
                filteredColleagues.add(eUserModel);
            }
        }
    }

    private void populateFromColleagues(Vector<EngageUser> cList) {
        filteredColleagues = new Vector<>();
        // The user's own email comes from preferences and defaults to an empty string.
        String my_mail = PulsePreferencesUtility.INSTANCE.get(colleaguesScreen).getString("my email", "");
        filteredColleagues.clear();

        int size = cList.size();
        EngageUser eUserModel;
        for (int sIndex = 0; sIndex < size; sIndex++) {
            eUserModel = cList.get(sIndex);
            if (eUserModel != null) {
                String mailId = eUserModel.emailId;
                if (mailId != null && mailId.trim().length() != 0) {
                    if (!mailId.trim().equals(my_mail)) {
                        filteredColleagues.add(eUserModel);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        String methodName = "onDestroy()";
        Log.d(TAG, methodName + " - BEGIN");
        super.onDestroy();

        Log.d(TAG, methodName + " - END");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        String methodName = "onResume()";
        Log.d(TAG, methodName + " - BEGIN");
        super.onResume();
        // The list is rebuilt on every resume, and the fragment is registered for push updates
        // whenever a push service instance exists.
        if (PushService.isRunning) {
            this.setColleaguesView();
        }
        if (PushService.getPushService() != null) {
            PushService.getPushService().registerPushNotifier(screenRef.get());
        }

        Log.d(TAG, methodName + " - END");
    }

    /**
     * Returns the transaction's response object unchanged; all UI work is posted to the handler.
     */
    public MResponse cacheModified(MTransaction mTransaction) {
        String methodName = "cacheModified()";
        Log.d(TAG, methodName + " - BEGIN");
        MResponse mResponse = mTransaction.mResponse;
        HashMap<String, Object> hashMap = mResponse.response;
        int requestType = mTransaction.requestType;
        errorMessage = "";

        // Responses already marked as handled are ignored.
        if (!mResponse.isHandled) {
            if (mResponse.isError) {
                errorMessage = mResponse.errorString;

                // When a colleagues request (type 256) fails, any non-blank error message is shown
                // as a toast and the spinner gives way to the list.
                if (requestType == 256) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (errorMessage != null && errorMessage.trim().length() > 0) {
                                Utility.showHeaderToast(colleaguesScreen, errorMessage, 0);
                            }
                            rootLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
                            rootLayout.findViewById(R.id.colleagues_list).setVisibility(View.VISIBLE);
                        }
                    });
                }
            } else {
                // When a colleagues request succeeds, setColleaguesView rebuilds the view from the
                // refreshed cache.
                if (requestType == 256) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            rootLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
                            populateFromColleagues(MAColleaguesCache.getInstance().colleaguesList);
                            setColleaguesView();
                        }
                    });
                } else if (requestType == 268) {

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            membersRequested = false;
                            if (adapter != null) {
                                if (conversation != null)
                                    excludeExistingMembers(conversation.members);
                                adapter.setData(filteredColleagues);
                                adapter.notifyDataSetChanged();
                            } else {
                                setColleaguesView();
                            }
                        }
                    });
                }
            }
        }

        Log.d(TAG, methodName + " - END");
        return mResponse;
    }


}
