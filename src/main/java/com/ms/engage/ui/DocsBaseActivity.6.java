package com.ms.engage.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IGotDocsList;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.InlineDownloadFile;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;
import ms.imfusion.model.MModel;

public class DocsBaseActivity extends ProjectBaseActivity implements IGotDocsList,IPushNotifier, IUpdateFeedCountListener,
        IFileDownloadListener,OnHeaderItemClickListener,DialogInterface.OnCancelListener, SwipeRefreshLayout.OnRefreshListener,OnComposeActionTouch, OnLoadMoreListener {
    final String logTag;
    protected WeakReference<DocsBaseActivity> _instance;

    protected String docID;
    protected SwipeRefreshLayout swipeRefreshLayout;
    private SwipeMenuRecyclerView recyclerView;

    private final Vector<AdvancedDocument> docsList;
    protected NewAdvancedDocsRecyclerAdapter adapter;
    protected MAToolBar headerBar;

    private int currentPage;

    protected String emptyDocTypeMessage;

    private String mimeTypeFilter;
    AppCompatDialog alertDialog;
    Dialog actionDialog;
    public boolean isSavedDocsList;
    protected boolean isFromCreateFolder;
    private PopupWindow popupWindow;
    SharedPreferences preferences;
    public EditText filterEditText;
    protected int pageNumber;
    View.OnClickListener clickListener;
    private Dialog sortDialog;
    private int loadOffset;
    private int loadedCount;
    protected boolean isLatestServer;
    private PopupWindow moreOptionsPopup4;

    public static boolean isShareFlow;
    protected String projectId;

    @Override
    public void OnDownloadCancel() {
        // Download callbacks reach the adapter through the weak reference and do nothing once the
        // activity is gone; the upload callbacks below use the adapter field directly.
        if (_instance !=null &&_instance.get()!=null&& _instance.get().adapter != null)
            _instance.get().adapter.notifyDataSetChanged();
    }

    @Override
    public void OnDownloadFailure(String reason) {
        if (_instance !=null &&_instance.get()!=null&& _instance.get().adapter != null)
            _instance.get().adapter.notifyDataSetChanged();
    }

    @Override
    public void OnDownloadSuccess() {
        if (_instance !=null &&_instance.get()!=null&& _instance.get().adapter != null)
            _instance.get().adapter.notifyDataSetChanged();

    }

    @Override
    public void OnUploadCancel() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void OnUploadFailure(String reason) {
        // The failure reason travels to mHandler as the message object with what = -1, and the
        // list is refreshed afterwards.
        Message msg = mHandler.obtainMessage(-1, 0, 0, reason);
        mHandler.sendMessage(msg);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void OnUploadStarted(Object param1, Object param2) {

        Log.d(logTag, "OnUploadStarted BEGIN ");

        Log.d(logTag, "OnUploadStarted END ");
    }

    @Override
    public void OnUploadSuccess(Object object) {
        Log.d(logTag, "OnUploadSuccess BEGIN ");

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        Log.d(logTag, "OnUploadSuccess END ");
    }

    protected void clearFileVersionUpdateTaskList() {
        // Every pending inline download task is cancelled, with interruption. tempSavedDocuments
        // is cleared even when there is no adapter.
        if (adapter != null && adapter.getTaskList().size() > 0) {
            for (int obj = 0; obj < adapter.getTaskList().size(); obj++) {
                InlineDownloadFile task = (InlineDownloadFile) adapter.getTaskList().get(obj);
                task.cancel(true);
            }
        }
        DocsCache.tempSavedDocuments.clear();
    }

    protected void clearFilterText() {
    }

    protected void buildDocsList() {
        Log.d(logTag, "buildDocsList() :: BEGIN docs.size :" + docsList.size());

        if (isSavedDocsList) {
            setupHeaderView();

            // Saved-docs view: refresh is enabled only when there are documents. With none, the
            // offline empty layout is shown and the adapter is still set, so the list is cleared.
            if (docsList.size() > 0) {
                swipeRefreshLayout.setEnabled(true);

                setAdapterToDocList();

                recyclerView.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.progress_large).setVisibility(View.GONE);
                findViewById(R.id.offline_empty_list_layout).setVisibility(View.GONE);

            } else {

                swipeRefreshLayout.setEnabled(false);

                recyclerView.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.progress_large).setVisibility(View.GONE);
                findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
                findViewById(R.id.offline_empty_list_layout).setVisibility(View.VISIBLE);

                setAdapterToDocList();

            }

        } else {
            if (mMenuDrawer != null) {
                if (docID != null) {
                    // The root folder "0" gets drawer touch mode 1 and every other folder gets 0;
                    // nothing changes when docID is null.
                    if (docID.equals("0")) {
                        mMenuDrawer.setTouchMode(1);
                    } else {
                        mMenuDrawer.setTouchMode(0);
                    }
                }
            }

            // Pull-to-refresh is off in the share flow, and also for "Offline Files" while no
            // documents have been downloaded.
            if (!isShareFlow && !(docID != null && docID.equalsIgnoreCase("Offline Files") && DocsCache.downloadDocuments.isEmpty()))

            {
                swipeRefreshLayout.setEnabled(true);

            } else {
                swipeRefreshLayout.setEnabled(false);
            }

            setupHeaderView();

            MFolder fold = null;

            if (docID != null && docID.length() > 0) {
                // A folder missing from masterDocsList is looked up in searchDocsList, so folders
                // reached through search resolve too.
                fold = (MFolder) DocsCache.masterDocsList.get(docID);
                if (fold == null)
                    fold = (MFolder) DocsCache.searchDocsList.getElement(docID);
            }

            if (docsList.size() <= 0) {

                // Status 1 or -1 shows the large progress view with the list hidden; only -1 also
                // sends a request here, so status 1 just waits for the reply already in flight.
                if ((fold != null) && (fold.requestStatus == 1 || fold.requestStatus == -1))// loading in progress
                {
                    Log.d(logTag, "buildDocsList() :: fold.requestStatus :" + fold.requestStatus + " fold.id " + fold.id + " docID "
                            + docID);
                    recyclerView.setVisibility(View.GONE);
                    swipeRefreshLayout.setVisibility(View.GONE);
                    findViewById(R.id.progress_large).setVisibility(View.VISIBLE);

                    if (fold.requestStatus == -1)// force load fold
                    {
                        if (fold.id.equalsIgnoreCase("0"))// its root
                        {
                            RequestUtility.sendRootDocRequest(baseIntsance.get(), getApplicationContext());
                        } else {
                            // RECENT, SHARED and PINNED go through sendNewDocsDetails only when
                            // isLatestServer is set; otherwise they are requested like any folder.
                            // The same routing appears in the branch below and in refreshDocs2 and
                            // must be kept in step with it.
                            if ((fold.id.equalsIgnoreCase("RECENT") ||  fold.id.equalsIgnoreCase("SHARED")  || fold.id.equalsIgnoreCase("PINNED"))

                                    && isLatestServer) {
                                RequestUtility.sendNewDocsDetails(_instance.get(), fold.id, _instance.get(),1);
                            } else {
                                RequestUtility.sendFolderDocRequest(docID, _instance.get(), getApplicationContext(),1);
                            }
                        }
                    }

                } else if (fold != null && ((fold.requestStatus == 3) || (fold.requestStatus == 2))) {
                    findViewById(R.id.progress_large).setVisibility(View.GONE);
                    Log.d(logTag, "buildDocsList() :: ----- :");
                    if (docsList.size() == 0) {
                        findViewById(R.id.progress_large).setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setVisibility(View.VISIBLE);



                        // A blank or whitespace-only message falls back to the default; the share
                        // flow always overrides it and also drops the adapter footer.
                        if (emptyDocTypeMessage == null || emptyDocTypeMessage.trim().length() == 0)
                            emptyDocTypeMessage = getString(R.string.empty_doc_list_msg);


                        if (isShareFlow) {

                            emptyDocTypeMessage = getString(R.string.no_folders_msg);
                            if(adapter!=null){
                                adapter.setFooter(false);
                            }

                        }

                        ((TextView) findViewById(R.id.empty_list_label)).setText(emptyDocTypeMessage);


                        setAdapterToDocList();
                        setHeaderActions2();


                    }

                }

            } else {
                findViewById(R.id.progress_large).setVisibility(View.GONE);
                findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
                findViewById(R.id.offline_empty_list_layout).setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setVisibility(View.VISIBLE);

                setAdapterToDocList();

                // When cached docs already exist, they are shown first and a status -1 folder is
                // then refreshed in the background without a spinner; the root "0" is left out
                // here because it is handled through sendRootDocRequest.
                if (fold != null &&(fold.requestStatus == -1) && !fold.id.equalsIgnoreCase("0")) {
                    if ((fold.id.equalsIgnoreCase("RECENT") || fold.id.equalsIgnoreCase("SHARED") || fold.id.equalsIgnoreCase("PINNED"))

                            && isLatestServer) {
                        RequestUtility.sendNewDocsDetails(_instance.get(), fold.id, _instance.get(),1);
                    } else {
                        RequestUtility.sendFolderDocRequest(docID, _instance.get(), getApplicationContext(),1);
                    }
                }
            }
        }

        Log.d(logTag, "buildDocsList() :: END docs.size :" + docsList.size());

        // The project join screen replaces the list only when a project's own root folder (docID
        // equal to the project's folderID) is empty and the project is not flagged isMyGroup; in
        // every other case the container is hidden.
        if (projectId != null && docsList.size() == 0
                && !projectId.isEmpty()
                && MATeamsCache.getProject(projectId) != null
                && docID.equalsIgnoreCase(MATeamsCache.getProject(projectId).folderID)
                && !MATeamsCache.getProject(projectId).isMyGroup) {
            findViewById(R.id.container).setVisibility(View.VISIBLE);
            findViewById(R.id.search_header_layout_id).setVisibility(View.GONE);
            attacheProjectJoinFragment(R.id.container, MATeamsCache.getProject(projectId));
        } else {
            findViewById(R.id.container).setVisibility(View.GONE);
        }
    }

    private void refreshDocs2() {
        Log.d(logTag, "refreshDocs() :: BEGIN :: docid :: " + docID);

        if (docID != null) {
            if (docID.equalsIgnoreCase("0")) {
                RequestUtility.sendRootDocRequest(baseIntsance.get(), getApplicationContext());
            } else {
                if ((docID.equalsIgnoreCase("RECENT") || docID.equalsIgnoreCase("SHARED") || docID.equalsIgnoreCase("PINNED")) &&

                        isLatestServer) {
                    RequestUtility.sendNewDocsDetails(_instance.get(), docID, _instance.get(),1);
                } else {
                    RequestUtility.sendFolderDocRequest(docID, _instance.get(), getApplicationContext(),1);
                }
            }

            // The page resets to 1 only when a request was actually sent, that is, when docID is
            // non-null.
            pageNumber = 1;
        }
        Log.d(logTag, "refreshDocs() :: END ");
    }

    @Override
    public void gotDocsList(int requestStatus) {
        Log.d(logTag, "gotDocsList(response) *** begin docID " + docID + " Doc type: " + mimeTypeFilter);

        // Only status 2 or 3 is forwarded to the handler; any other status is dropped.
        if (requestStatus == 2 || requestStatus == 3) {
            Message msg = mHandler.obtainMessage(2, -153, requestStatus);
            mHandler.sendMessage(msg);
        }
        Log.d(logTag, "gotDocsList(response) *** END ");
    }

    @Override
    public void gotDocsList(int requestStatus, String folID) {
        Log.d(logTag, "gotDocsList() - begin ");
        Log.d(logTag, "gotDocsList() - begin cuurentUI docID=" + docID + "gotresponse docId=" + folID);


        // Responses for any folder other than the one on screen are ignored, so a late reply for a
        // folder the user has left never touches this list.
        if (docID != null && docID.equals(folID)) {

            if (requestStatus == 2) {

                if (folID != null) {
                    MFolder fol = (MFolder) DocsCache.masterDocsList.get(folID);
                    if (fol == null)
                        fol = (MFolder) DocsCache.searchDocsList.getElement(folID);
                    Object obj = fol;
                    if (obj != null && ((MFolder) obj).folders.size() == 0 && ((MFolder) obj).files.size() > 0) {

                    }

                    Handler handler = mHandler;
                    // A status-2 reply carries the folder object itself, while the status-3 branch
                    // below carries docsList instead.
                    Message msg = handler.obtainMessage(2, -152, requestStatus, obj);
                    mHandler.sendMessage(msg);
                }
            } else if (requestStatus == 3)// load completed. means no doc received
            {
                if (folID != null) {
                    MFolder fol = (MFolder) DocsCache.masterDocsList.get(folID);
                    if (fol == null)
                        fol = (MFolder) DocsCache.searchDocsList.getElement(folID);
                    // A status-3 reply is written back onto the cached folder before the UI
                    // message goes out, so the next buildDocsList sees the folder as finished
                    // loading and shows the empty state instead of the spinner.
                    fol.requestStatus = 3;
                }

                Message msg = mHandler.obtainMessage(2, -152, requestStatus, docsList);
                mHandler.sendMessage(msg);
            }
        }

        Log.d(logTag, "gotDocsList() - end");

    }

    @Override
    public void gotPush(HashMap response) {
        Log.d("DocsBaseActivity", "gotPush - begin -" + response);

        if (response != null && response.size() > 0) {
            if (response.containsKey("pushType")) {
                // The "pushType" value is cast to Integer, so a value of any other type throws.
                // Only types 1, 3 and 5 update the notification list.
                int pushType = (Integer) response.get("pushType");

                if (pushType == 1 || pushType == 3
                        || pushType == 5) {
                    updateNotificationList(pushType);
                }
            }
        }

    }

    private void showMoreOptionPopup() {
        int count = 0;
        ArrayList<Integer> itemIds = new ArrayList<Integer>();

        if (docID != null) {
            AdvancedDocument doc = DocsCache.masterDocsList.get(docID);
            if (doc != null) {
                MFolder fo = (MFolder) doc;
                // The root folder gets no options. Pin is offered only for folders, and filter
                // only when the folder holds files; the popup opens only when at least one item
                // was added.
                if (!doc.id.equalsIgnoreCase("0")) {
                    if (doc.isFolder) {
                        itemIds.add(R.string.str_pin_it);
                    }

                    if (fo.files.size() > 0) {
                        itemIds.add(R.string.str_filter);
                    }
                }
            }
        }

        int[] itemIdsarray = new int[itemIds.size()];
        for (int i = 0; i < itemIds.size(); i++) {
            itemIdsarray[i] = itemIds.get(i);
        }

        count = itemIds.size();

        if (count > 0) {
            moreOptionsPopup4 = UiUtility.showMoreOptionsAsPopup(itemIdsarray, _instance.get(), new MoreOptionClickListener(), getString(R.string.share_an_update));
            final View anchor = findViewById(R.id.image_action_btn);
            // The popup's y offset is half the header bar height plus arrow_padding, which places
            // it just below the action button.
            moreOptionsPopup4.showAtLocation(anchor, Gravity.NO_GRAVITY | Gravity.TOP | Gravity.END, (int) getResources().getDimension(R.dimen.arrow_padding),
                    (int) (getResources().getDimension(R.dimen.headerbar_height) / 2.0f) + (int) getResources().getDimension(R.dimen.arrow_padding));
        }
    }

    private void openDocComments(MFile fileToOpen) {
        Intent inte = new Intent(_instance.get(), DocumentCommentListView.class);
        inte.putExtra("docId", fileToOpen.id);
        isActivityPerformed = true;
        startActivity(inte);
    }

    private void openLikeMembers(MFile fileToOpen) {
        // The shared like lists are cleared first, so the new screen starts with no entries left
        // over from another document.
        Cache.likeList.clear();
        Cache.allLikeList.clear();
        Intent inte = new Intent(_instance.get(), LikeMembersListView.class);
        inte.putExtra("docId", fileToOpen.id);
        isActivityPerformed = true;
        startActivity(inte);
    }


    private void openMoveDestination() {
        // The destination picker opens in share and move mode starting at the root "0", and its
        // result comes back under request code 100.
        Intent inte = new Intent(_instance.get(), DocsListActivity.class);

        inte.putExtra("isShareFlow", true);
        inte.putExtra("isMove", true);
        inte.putExtra("intentDocId", "0");
        isActivityPerformed = true;
        startActivityForResult(inte, 100);
    }

    @Override
    public void handleListFilterActions(int action) {

        // Selecting the tab that is already current does nothing. Case 0 resets to the root "0"
        // and fills the list from the cache only if that folder is named "root"; case 1 reloads
        // saved docs from the database.
        if (currentPage != action) {
            switch (action) {
                case 0:
                    currentPage = action;
                    isSavedDocsList = false;

                    emptyDocTypeMessage = "";
                    docID = "0";

                    MFolder fol = (MFolder) DocsCache.masterDocsList.get(docID);
                    if (fol == null)
                        fol = (MFolder) DocsCache.searchDocsList.getElement(docID);

                    if (fol != null) {

                        if (fol.name.equalsIgnoreCase("root"))
                            setDocsForList(fol.folders, fol.files);
                    }

                    buildDocsList();

                    findViewById(R.id.search_box_layout).setVisibility(View.VISIBLE);

                    break;

                case 1:


                    currentPage = action;
                    isSavedDocsList = true;

                    emptyDocTypeMessage = "";

                    loadDocsFromDB2();


                    break;
                default:
                    break;
            }

        }

    }

    @Override
    public void handleListFilterActions(String action) {


    }


    private void reloadFolder() {
        AdvancedDocument doc = DocsCache.masterDocsList.get(docID);
        if (doc != null && doc.isFolder) {
            MAToolBar headerBar = this.headerBar;
            // Inside a ProjectDetailsView the loader is shown on the parent's header bar, but the
            // down icon is still hidden on this activity's own bar.
            if (getParent() != null)
                headerBar = ((ProjectDetailsView) getParent()).headerBar;
            headerBar.showProgressLoaderInUI();
            this.headerBar.hideDownIcon();

            // The filter text is cleared before refreshing, so the reloaded list is not narrowed
            // by the old filter.
            filterEditText.setText("");
            refreshDocs2();

            pageNumber = 1;
        }
    }

    private void sendSelectedDocs() {
        String[] parameters = null;

        // The request sends the id of every document in docsList together with the session id;
        // nothing is queued when the list is empty.
        if (docsList != null && docsList.size() > 0) {
            ArrayList<String> idsList = new ArrayList<>();
            for (int i = 0; i < docsList.size(); i++) {
                MModel model = docsList.elementAt(i);
                idsList.add(model.id);
            }

            parameters = new String[]{Engage.sessionId, Utility.encodeData(idsList)};

            Transaction transaction = new Transaction(1, "POST", Engage.completeUrl,
                    Utility.getCookie(), 125, parameters, Cache.responseHandler, _instance.get(),
                    null, 0);

            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    public void handleCreateAFolder() {
        if (actionDialog != null) {
            actionDialog.dismiss();
        }

        if (!isFolderCreationBlocked()) {
            openCreateFileOrFolder();
        } else {
            // isFromCreateFolder is true only while showUploadErrorDialog runs and is reset right
            // after it returns.
            isFromCreateFolder = true;
            showUploadErrorDialog(null);
            isFromCreateFolder = false;
        }
    }

    public void handleSelectFiles(Object object2) {
        if (canUploadToCurrentFolder()) {
            Intent intent = new Intent(_instance.get(), FileChooserView.class);
            intent.putExtra("fromUploadFile", true);
            intent.putExtra("folderId", docID);
            // A non-null object2 is the id of the document getting a new version, which limits the
            // chooser to one file; null allows multiple selection.
            if (object2 != null) {
                intent.putExtra("currentSelDocID", "" + object2);
                intent.putExtra("fromUploadNewVersion", true);
                intent.putExtra("isMultipleSelection", false);
            } else
                intent.putExtra("isMultipleSelection", true);

            makeActivityPerfromed();
            // When hosted in a parent activity, the result is delivered to the parent's
            // onActivityResult under the same request code, not to this activity.
            if (getParent() == null)
                startActivityForResult(intent, 8);
            else
                getParent().startActivityForResult(intent, 8);
        }

    }

    public void handleTakePhotoVideo(Object object) {

        if (canUploadToCurrentFolder()) {
            Intent newCapturingIntent = KUtility.INSTANCE.getCameraIntent(_instance.get());
            newCapturingIntent.putExtra("fromUploadFile", true);
            newCapturingIntent.putExtra("folderId", docID);

            // A non-null object marks this capture as a new version of that document id.
            if (object != null) {
                newCapturingIntent.putExtra("currentSelDocID", "" + object);
                newCapturingIntent.putExtra("fromUploadNewVersion", true);
            }

            makeActivityPerfromed();
            if (getParent() == null)
                startActivityForResult(newCapturingIntent, 2);
            else
                getParent().startActivityForResult(newCapturingIntent,
                        2);
        }
    }

    public void handlePickFromGallery(Object object) {
        // The gallery opens only while external storage is mounted; otherwise the call does
        // nothing.
        if (canUploadToCurrentFolder() && Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(_instance.get(), CustomGalleryActivity.class);
            intent.putExtra("mediatType", "gallery");
            intent.putExtra("isChat", false);
            intent.putExtra("fromUploadFile", true);
            intent.putExtra("folderId", docID);
            intent.putExtra("selected_list", new ArrayList<>());
            if (object != null) {
                // The pick action is set only for new-version uploads.
                intent.setAction("mangoapps.ACTION_PICK");
                intent.putExtra("currentSelDocID", "" + object);
                intent.putExtra("fromUploadNewVersion", true);
            }
            makeActivityPerfromed();
            if (getParent() == null)
                startActivityForResult(intent, 8);
            else
                getParent().startActivityForResult(intent,
                        8);
        }
    }

    public void handleRecordAudio(Object object) {


        if (canUploadToCurrentFolder()) {
            Intent intent = new Intent(_instance.get(), AudioRecordingForAttachment.class);
            intent.putExtra("convId", "");
            intent.putExtra("isChat", false);
            intent.putExtra("fromUploadFile", true);
            intent.putExtra("defaultMessage", "");
            intent.putExtra("folderId", docID);
            // As with the other upload entry points, a non-null object turns the recording into a
            // new version of that document.
            if (object != null) {
                intent.putExtra("currentSelDocID", "" + object);
                intent.putExtra("fromUploadNewVersion", true);
            }

            makeActivityPerfromed();
            if (getParent() == null)
                startActivityForResult(intent, 6);
            else
                getParent().startActivityForResult(intent,
                        6);
        }
    }
}
