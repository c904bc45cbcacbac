package com.ms.engage.ui;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.Toast;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IGotDocsList;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.model.Transaction;
import com.ms.engage.storage.AdvancedDocumentsTable;
import com.ms.engage.storage.DBManager;
import com.ms.engage.upload.MAUploadModel;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MModel;

public class DocsBaseActivity extends ProjectBaseActivity  implements IGotDocsList,IPushNotifier,IUpdateFeedCountListener, IFileDownloadListener,OnHeaderItemClickListener,DialogInterface.OnCancelListener,SwipeRefreshLayout.OnRefreshListener, OnComposeActionTouch, OnLoadMoreListener {

    /**
     * Static flags are shared by every instance, so a value set in one screen is seen by the next
     * screen opened.
     */
    protected static boolean isFromSharePhotoVideo;
    protected static boolean isMove;
    public static boolean isShareFlow;
    private final Vector<AdvancedDocument> docsList;
    private int currentPage;
    final String logTag;
    protected MAToolBar headerBar;
    protected SwipeRefreshLayout swipeRefreshLayout;
    private SwipeMenuRecyclerView recyclerView;
    protected NewAdvancedDocsRecyclerAdapter adapter;
    private PopupWindow popupWindow;

    protected String docID;
    protected String folderId;
    public boolean isSavedDocsList;
    protected boolean fromLink;

    SharedPreferences preferences;
    private MAUploadModel uploadModel;

    protected boolean isFromProjectAction;

    protected WeakReference<DocsBaseActivity> _instance;

    private Dialog sortDialog;
    Dialog actionDialog;
    protected boolean isFromCreateFolder;
    private boolean isFromUpload;
    private ArrayList<String> pendingDocIds;
    private PopupWindow moreOptionsPopup4;
    private int loadOffset;
    private int loadedCount;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(logTag, "onActivityResult() - BEGIN DATA "+data);
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(logTag, "onActivityResult() - BEGIN data "+requestCode+" resultCode "+resultCode);

        // A shortcut result from 106 is passed straight back and the screen finishes. The switch
        // below still runs for 106, but there it only reacts to 501.
        if(requestCode==106) {

            if (data != null && data.getAction() != null && data.getAction().equals("com.android.launcher.action.INSTALL_SHORTCUT")) {

                setResult(resultCode, data);
                makeActivityPerfromed();
                finish();
            }
        }

        // Capture results keep the cancel handling below from running
        boolean isflowHandled = false;
        // Capture results (2, 6, 8) that carry a list return early from inside the case, so the
        // cancel and share-photo handling after the switch never runs for them. Only the no-list
        // path reaches the flag and break below.
        switch (requestCode) {
            case 2:
            case 6:
            case 8:
                if (data != null && resultCode == RESULT_OK && data.getSerializableExtra("captured_list") != null) {
                    isShareFlow = false;
                    docID = data.getExtras().getString("folderId", "0");

                    ArrayList<CustomGalleryItem> capturedList = new ArrayList<>();
                    capturedList.addAll((ArrayList<CustomGalleryItem>) data.getSerializableExtra("captured_list"));

                    CustomGalleryItem item;
                    ArrayList<CustomGalleryItem> tempList = new ArrayList<>();
                    if (capturedList.size() > 0) {
                        String msg = "";
                        boolean isMediaUnitSizeExceeded = false;
                        for (Iterator<CustomGalleryItem> iterator = capturedList.iterator(); iterator.hasNext(); ) {
                            item = iterator.next();
                            // Files over the 200 limit are collected and dropped from the upload,
                            // and their names go into one error message.
                            if(FileUtility.checkForFileSize(item.fileSize,200)){
                                msg += item.fileName+",";
                                isMediaUnitSizeExceeded = true;
                                tempList.add(item);
                            }
                        }

                        if(isMediaUnitSizeExceeded) {
                            // The name list always ends in a comma when the flag is set, so
                            // cutting the last character is safe. For example, "a.mp4,b.mov,"
                            // becomes "a.mp4,b.mov".
                            Message messageObj = mHandler.obtainMessage(-1, 1, 1, msg.substring(0, msg.length() - 1) +" "+ String.format(getString(R.string.error_in_uploading_video_file),"200"));
                            mHandler.sendMessage(messageObj);
                        }

                        // Oversized items are removed after the loop instead of through the
                        // iterator, which keeps the loop read-only.
                        capturedList.removeAll(tempList);
                    }

                    AdvancedDocument docObj=DocsCache.masterDocsList.get(docID);

                    if(data.getExtras().containsKey("fromUploadNewVersion")){

                        MFile fileObj=null;
                        String currentSelDocID=data.getExtras().getString("currentSelDocID");

                        if(docObj != null && currentSelDocID!=null && !currentSelDocID.isEmpty()) {

                            ArrayList<AdvancedDocument> selectedList = new ArrayList<>();
                            boolean isNotifyBox= data.getExtras().getBoolean("notify_new_version");
                            // A new version uploads only the first captured item; any further
                            // items are ignored.
                            String [] dataArr={currentSelDocID,isNotifyBox+"",capturedList.get(0).caption};

                            MTransaction transaction = new Transaction(1, dataArr, selectedList);
                            Cache.fileUploadTransactionHashMap.put(transaction.id, transaction);

                            fileObj=createFileFromGalleryItem(capturedList.get(0),transaction.id,selectedList,true,currentSelDocID);
                            fileObj.parentDocID = docID;
                            ((MFolder)docObj).files.add(0, fileObj);
                            DocsCache.masterDocsList.put(fileObj.id, fileObj);
                        }
                    }else{

                        if (docObj != null) {

                            if(docObj.name.equalsIgnoreCase("root")){
                                removeHeaderActions();
                            }else{
                                setDocHeaderTitle(isFromProjectAction ? getString(R.string.str_files) : UiUtility.getFolderName(docObj,_instance.get()));
                            }

                            ArrayList<AdvancedDocument> selectedList = new ArrayList<>();
                            // The transaction is keyed by the folderId field, while the files
                            // themselves are attached to docID.
                            String [] dataArr={folderId};
                            MTransaction transaction = new Transaction(1, dataArr, selectedList);
                            Cache.fileUploadTransactionHashMap.put(transaction.id, transaction);


                            SQLiteDatabase writableDatabase = null;

                            // Cache and database writes are done under Cache.lock so that other
                            // holders of the lock see the folder and table change together.
                            synchronized (Cache.lock){
                                try{
                                    writableDatabase = new DBManager(_instance.get()).getWritableDatabase();

                                    MFile fileObj=null;
                                    for (Iterator<CustomGalleryItem> iterator = capturedList.iterator(); iterator.hasNext(); ) {
                                        item = iterator.next();

                                        fileObj=createFileFromGalleryItem(item,transaction.id,selectedList,false,"");
                                        fileObj.parentDocID = docID;
                                        ((MFolder)docObj).files.add(0, fileObj);
                                        DocsCache.masterDocsList.put(fileObj.id, fileObj);
                                        AdvancedDocumentsTable.addFile(fileObj, writableDatabase);
                                    }

                                }catch (Exception e){
                                    // If the database work throws, the files are still put into
                                    // the in-memory cache so that the list shows them.
                                    for (Iterator<CustomGalleryItem> iterator = capturedList.iterator(); iterator.hasNext(); ) {
                                        item = iterator.next();

                                        MFile fileObj=createFileFromGalleryItem(item,transaction.id,selectedList,false,"");
                                        fileObj.parentDocID = docID;
                                        ((MFolder)docObj).files.add(0, fileObj);
                                        DocsCache.masterDocsList.put(fileObj.id, fileObj);
                                    }
                                } finally {
                                    // The database is opened per upload batch and closed here on
                                    // both paths.
                                    if(writableDatabase != null) {
                                        writableDatabase.close();
                                    }
                                }
                            }
                        }
                    }

                    if ( docObj!= null) {
                        MFolder tempObj = (MFolder) docObj;
                        setDocsForList(tempObj.folders, tempObj.files);
                        buildDocsList();
                    }

                    return;
                
                }
                // A capture screen that returns no list is marked handled, so a cancel from it
                // does not close this screen through the generic cancel block below.
                isflowHandled = true;
                break;
            case 103:
            case 107:
                isShareFlow = false;
                isSavedDocsList = false;
                currentPage = 0;
                // requestCode 107 is accepted with any result code as long as data is present; 103
                // needs result 102.
                if ((resultCode == 102 || requestCode == 107) && data != null) {

                    // With no "folderId" but an "UploadFolderId", that folder is pinned to the top
                    // of the list. The break then skips the docID lookup below.
                    if(data.getExtras().getString("folderId") ==null){
                        if(data.getExtras().getString("UploadFolderId")!=null){
                            isShareFlow = true;

                            String uploadFolderID = data.getExtras().getString("UploadFolderId");
                            MFolder uploadFolderObj = (MFolder) DocsCache.masterDocsList.get(uploadFolderID);

                            if(uploadFolderObj==null) {
                                // The folder may only be known from search results, so the search
                                // list is the fallback.
                                uploadFolderObj = (MFolder) DocsCache.searchDocsList.getElement(uploadFolderID);
                            }

                            if(uploadFolderObj!=null) {
                                docsList.add(0, uploadFolderObj);
                                buildDocsList();
                                break;
                            }
                        }
                    }else{
                        docID = data.getExtras().getString("folderId");
                    }

                } else if (resultCode == RESULT_CANCELED) {
                    docID = data.getExtras().getString("oldFolderId", "0");
                }

                // An upload started from here keeps share mode on after the picker returns.
                if(isFromUpload){
                    isShareFlow=true;
                }

                AdvancedDocument document = DocsCache.masterDocsList.get(docID);

                if (document != null) {
                    docID = document.id;
                    MFolder tempObj = (MFolder) document;

                    if(resultCode == 102){
                        tempObj.requestStatus = -1;
                    }

                    if(document.name.equalsIgnoreCase("root")){
                        removeHeaderActions();
                    }
                    setDocsForList(tempObj.folders, tempObj.files);
                    buildDocsList();

                }
                break;
            case 100:

                if(resultCode==555) {
                    String selFolderID = data.getExtras().getString("folderId", "0");
                    // Only the first selected entry is read. Its parent and its isFolder flag
                    // decide the same-folder check and whether a file or a folder move request is
                    // sent for the whole selection.
                    Map.Entry<String, AdvancedDocument> entry = DocsCache.tempSelection.entrySet().iterator().next();
                    String key = entry.getKey();
                    AdvancedDocument docObj = entry.getValue();

                    Log.d(logTag, "sendMoveFilesRequest: " + TextUtils.join(",", DocsCache.tempSelection.keySet()));

                    if (!docObj.parentDocID.equalsIgnoreCase(selFolderID)) {
                        ProgressDialogHandler.show(_instance.get(), getString(R.string.moving_progress), true, false, "1");

                        ArrayList<String> selectedDocIDs = new ArrayList<>();

                        for (String tempKey : DocsCache.tempSelection.keySet()) {
                            selectedDocIDs.add(tempKey);
                        }

                        if (!docObj.isFolder) {
                            RequestUtility.sendMoveFileRequest(_instance.get(), selectedDocIDs, selFolderID, docObj.parentDocID);
                        } else {
                            RequestUtility.sendMoveFolderRequest(_instance.get(), selectedDocIDs, selFolderID, docObj.parentDocID);
                        }
                    } else {
                        MAToast.makeText(DocsBaseActivity.this, R.string.err_move_same_folder, Toast.LENGTH_SHORT);
                    }
                }else if(resultCode!= 501){
                    makeActivityPerfromed();
                    setResult(501, data);
                    finish();
                }

                break;

            case 13:
                if(resultCode==RESULT_OK){
                    Message mMessage = mHandler.obtainMessage(2, -154, -154);
                    mHandler.sendMessage(mMessage);
                }
                break;

            case 106:
                if(resultCode == 501){
                    makeActivityPerfromed();
                    setResult(501, data);
                    finish();
                }

                break;
        }

        // This is the fallback for a cancel that no case claimed. 103 is excluded because that
        // case restores the previous folder from "oldFolderId" on cancel rather than closing.
        if(resultCode == RESULT_CANCELED && requestCode != 103 && !isflowHandled){
            setResult(RESULT_CANCELED);
            if(getIntent().hasExtra("from_side_navigation")){
                // When opened from the side navigation, the drawer selection goes back to the
                // saved landing page before finishing.
                int lastselpos = preferences.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
                MenuDrawer.setSelectedIndex(lastselpos);
                Utility.setActiveScreenPosition(_instance.get(), lastselpos);
            }
            makeActivityPerfromed();

            finish();
        }

        // The share photo/video flow always closes here, whatever the request or result.
        if(isFromSharePhotoVideo){
            makeActivityPerfromed();
            finish();
        }
        Log.d(logTag,"onActivityResult() - END "+isShareFlow);
    }

    @Override
    public void onClick(View view) {

        Log.d(logTag, "onClick() :: BEGIN ");
        int viewId = view.getId();
        if (viewId == R.id.action_btn) {

            Log.d("","intent "+getIntent());
            Log.d("","intent "+getIntent().getAction());
            // When launched to create a shortcut, the action button returns the shortcut intent
            // for the current folder and nothing else.
            if (getIntent()!=null && getIntent().getAction() != null && getIntent().getAction().equals("android.intent.action.CREATE_SHORTCUT")) {

                Intent i = setupShortcut(DocsCache.masterDocsList.get(docID));

                Log.d("","i "+i);
                setResult(RESULT_OK, i);

                makeActivityPerfromed();
                finish();
                return;
            }

            String folderName = getString(R.string.mango_docs_cloud);

            Log.d(logTag, "***** DOC ID ***** "+docID);
            // A blank docID or "c" only updates the folder name here; neither path sets a result
            // or finishes.
            if( docID == null || docID.trim().length() == 0){
                folderName = getString(R.string.mango_docs_cloud);
            }else{
                if(docID.equalsIgnoreCase("c")){
                    folderName = getString(R.string.files_in_cloud);
                    docID = "";
                }else{
                    // docID is replaced by the folder ticked through a checkbox, which is the one
                    // returned to the caller.
                    docID = ((MModel)DocsCache.tempSelectionObj).id;

                    // If uploading to this folder is not allowed, the method returns with the
                    // selection still kept.
                    if(!canUploadToCurrentFolder()){
                        return;
                    }

                    AdvancedDocument folderDoc = DocsCache.masterDocsList.get(((MModel)DocsCache.tempSelectionObj).id);

                    if(folderDoc == null) {
                        folderDoc = (AdvancedDocument) DocsCache.searchDocsList.getElement(docID);
                    }

                    if (folderDoc!= null && folderDoc.isFolder) {

                        MFolder tempObj = (MFolder) folderDoc;

                        folderName = folderDoc.name;
                    }

                    Log.d(logTag, "***** folderName ***** "+folderName);
                    Intent selectedDataIntent = new Intent();
                    selectedDataIntent.putExtra("docFolderPath", folderName);
                    selectedDataIntent.putExtra("folderId", ((MModel)DocsCache.tempSelectionObj).id);
                    makeActivityPerfromed();
                    DocsCache.tempSelectionObj=null;
                    // Moving answers 555, which is what requestCode 100 checks for before sending
                    // a move request; every other pick answers 501. The selection is cleared
                    // before finishing so it does not leak into the next screen.
                    setResult(isMove?555:501, selectedDataIntent);
                    finish();
                }
            }
        } else if (viewId == R.id.image_action_btn) {
            // The button's tag holds the drawable id of its icon, which picks the action.
            int resId = (Integer) view.getTag();
            if(resId == R.drawable.more_action){
                showMoreOptionPopup();
            }else if(resId == R.drawable.md_upload){
                startUploadFlow();
            }else if(resId == R.drawable.sort_action){
                showPopWindowForSortOpt(DocsCache.currentSortPos,headerBar);
            }else if (resId == R.drawable.main_menu_logo) {
                toggleDrawerLayoutNew();
            }
            else if (resId == R.drawable.action_add) {
                showActionMenu();
            }
        } else if (viewId == R.id.activity_title_logo) {

            // Without a drawer, the logo acts as a back button.
            if(mMenuDrawer!=null){
                mMenuDrawer.toggleMenu();
            }else{
                makeActivityPerfromed();
                finish();
            }

        } else if (viewId == R.id.refresh_btn_view) {

            findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.GONE);
            RequestUtility.sendRootDocRequest(baseIntsance.get(), getApplicationContext());

        } else if (viewId == R.id.feeds_list_item_id) {

            // The tag holds the item's list position; the row shows its progress view before the
            // click is handled.
            int itemPos = (Integer)view.getTag();

            view.findViewById(R.id.file_update_progress_view).setVisibility(View.VISIBLE);
            view.findViewById(R.id.progress_bar_unit).setVisibility(View.GONE);

            handleItemClick(itemPos,view.getId());
            DocsCache.tempSelectionObj = null;
        } else if (viewId == R.id.create_folder) {
            isFromUpload = false;
            if(actionDialog!=null){
                actionDialog.dismiss();
            }

            if(!isFolderCreationBlocked()){
                if(Utility.canShowImage(_instance.get())){
                    openCreateFileOrFolder();
                }else{
                    UiUtility.showAlertDialog(_instance.get(),getString(R.string.str_not_logged_into_box),getString(R.string.str_not_configured));
                }
            }else{
                // The flag is raised only while the error dialog is built, so that the dialog can
                // tell folder creation from upload.
                isFromCreateFolder = true;
                showUploadErrorDialog(null);
                isFromCreateFolder = false;
            }
        } else if (viewId == R.id.multi_selection) {

            if(actionDialog!=null){
                actionDialog.dismiss();
            }
            if(adapter != null){
                // Entering selection mode clears the previous selection so that a move only covers
                // items ticked now. The panel buttons get listeners only while the mode is on.
                if(adapter.isSelectionMode()) {
                    adapter.setSelectionMode(false);
                    findViewById(R.id.move_delete_panel).setVisibility(View.GONE);
                    findViewById(R.id.delete_btn).setOnClickListener(null);
                    findViewById(R.id.move_btn).setOnClickListener(null);
                }else{
                    adapter.setSelectionMode(true);
                    DocsCache.tempSelection.clear();

                    findViewById(R.id.move_delete_panel).setVisibility(View.VISIBLE);
                    findViewById(R.id.delete_btn).setOnClickListener(_instance.get());
                    findViewById(R.id.move_btn).setOnClickListener(_instance.get());
                }
                adapter.notifyDataSetChanged();
            }
        } else if (viewId == R.id.delete_btn) {
            // The delete button needs no handling here
        } else if (viewId == R.id.move_btn) {
            openMoveDestination();
        } else if (viewId == R.id.more_action) {
            int pos = (Integer)view.getTag();
            recyclerView.requestFocus();
            // In share mode the per-item more button acts like tapping the item.
            if(isShareFlow) {
                handleItemClick(pos,view.getId());
            }else {
                recyclerViewLongListener(pos);
            }
        } else if (viewId == R.id.upload_file_layout) {
            startUploadFlow();
        } else if (viewId == R.id.checkBox) {
            MFolder tempObj = (MFolder)DocsCache.masterDocsList.get((String)view.getTag());
            CheckBox checkBox = (CheckBox)view;

            if(checkBox.isChecked()){
                if(tempObj != null) {
                    // Done is offered for any folder below the top level, and for a top-level
                    // folder only when its folderRel is present and not "g". Unchecking, or
                    // choosing a folder that is not eligible, removes the action and the
                    // selection.
                    if (tempObj.parentDocID != null &&
                            ((tempObj.parentDocID.equalsIgnoreCase("0")
                                    && tempObj.folderRel != null
                                    && !tempObj.folderRel.equalsIgnoreCase("g")) || !tempObj.parentDocID.equalsIgnoreCase("0"))) {
                        headerBar.removeAllActionViews();
                        headerBar.setTextButtonAction(R.string.done, getString(R.string.done).toUpperCase(), _instance.get());
                        DocsCache.tempSelectionObj = tempObj;
                    } else {
                        headerBar.removeAllActionViews();
                        DocsCache.tempSelectionObj = null;
                    }
                }
            }else{
                headerBar.removeAllActionViews();
                DocsCache.tempSelectionObj = null;
            }
            adapter.notifyDataSetChanged();

        } else if (viewId == R.id.activity_title || viewId == R.id.activity_title_img) {

            // The title flyout is not shown when the screen was opened from a link.
            if(!fromLink) {
                Utility.hideKeyboard(_instance.get());
                showFlyout();
            }
        } else if (viewId == R.id.take_photo_layout) {
            if(actionDialog!=null){
                actionDialog.dismiss();
            }
            handleTakePhotoVideo(view.getTag());
        } else if (viewId == R.id.pick_from_gallery_layout || viewId == R.id.choose_file_layout) {
            if(actionDialog!=null){
                actionDialog.dismiss();
            }

            handlePickFromGallery(view.getTag());
        } else if (viewId == R.id.record_audio_layout) {
            if(actionDialog!=null){
                actionDialog.dismiss();
            }

            handleRecordAudio(view.getTag());
        } else if (viewId == R.id.choose_file_chooser) {
            if(actionDialog!=null){
                actionDialog.dismiss();
            }

            handleSelectFiles(view.getTag());
        } else if (viewId == R.id.create_folder_layout) {

            handleCreateAFolder();

        } else if (viewId == R.id.by_priority) {
            if(sortDialog != null && sortDialog.isShowing()){
                sortDialog.dismiss();
            }
            // The screen reloads only when the sort position actually changes.
            if(DocsCache.currentSortPos != 0) {
                DocsCache.currentSortPos = 0;
                reloadFolder();
            }
        } else if (viewId == R.id.by_sequence) {
            if(sortDialog != null && sortDialog.isShowing()){
                sortDialog.dismiss();
            }
            if(DocsCache.currentSortPos != 1) {
                DocsCache.currentSortPos = 1;
                reloadFolder();
            }
        } else if (viewId == R.id.by_due_date) {
            if(sortDialog != null && sortDialog.isShowing()){
                sortDialog.dismiss();
            }
            // By-due-date sets the sort order, not the position, to 0; the list reloads only on a
            // change.
            if(DocsCache.currentSortOrder != 0) {
                DocsCache.currentSortOrder = 0;
                reloadFolder();
            }
        } else if (viewId == R.id.sort_by_desc) {
            if(sortDialog != null && sortDialog.isShowing()){
                sortDialog.dismiss();
            }
            if(DocsCache.currentSortOrder != 1) {
                DocsCache.currentSortOrder = 1;
                reloadFolder();
            }
        } else {
            // Ids not handled here are passed to the parent screen.
            super.onClick(view);
        }
        Log.d(logTag, "onClick() :: END ");
    }

}
