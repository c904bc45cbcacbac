package com.ms.engage.ui;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;
import android.util.Log;
import android.widget.EditText;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.CacheLogger;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IGotDocsList;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.communication.DebugLogger;
import com.ms.engage.communication.PushService;
import com.ms.engage.model.DownloadTransaction;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.SavedDocsTables;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MModel;

public class DocsBaseActivity extends ProjectBaseActivity implements IGotDocsList, IPushNotifier,
        IUpdateFeedCountListener,
        IFileDownloadListener, OnHeaderItemClickListener, DialogInterface.OnCancelListener,
        SwipeRefreshLayout.OnRefreshListener, OnComposeActionTouch, OnLoadMoreListener {

    public static boolean isShareFlow;
    protected NewAdvancedDocsRecyclerAdapter adapter;
    public EditText filterEditText;
    public boolean isSavedDocsList;
    final String logTag;
    private final Vector<AdvancedDocument> docsList;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected WeakReference<DocsBaseActivity> _instance;
    protected String docID;
    private DownloadTransaction downloadTransaction;
    private int clickedPosition;
    private int loadedCount;

    /**
     * Handles every finished transaction. The base class runs first, and its isHandled flag gates
     * the per-request branches. The saved-docs, share-flow and pinned sections further down run
     * regardless of error or handled state. Messages to mHandler use arg2 = 3 for success and 4
     * for failure, with arg1 holding the request type.
     */
    @Override
    public MResponse cacheModified(MTransaction aTransaction) {
        HashMap<String, Object> aTable = aTransaction.mResponse.response;
        MResponse aResponse = super.cacheModified(aTransaction);
        DebugLogger.logMap("table ", aTable, logTag);
        Log.d(logTag, "response.isError " + aResponse.isError);
        int requestType = aTransaction.requestType;
        // The progress dialog keyed "1" is dismissed for every response, before any branching.
        ProgressDialogHandler.dismiss(_instance.get(), "1");

        CacheLogger.logValue("requestType ", requestType, logTag);

        if (!aResponse.isHandled) {
            if (aResponse.isError) {
                switch (requestType) {
                    case 38:
                    case 55:
                    case 278:
                    case 382:
                        // The saved-documents screen ignores these errors.
                        if (!isSavedDocsList) {
                            String pErrorMsg = aResponse.errorString;
                            String documentID = (String) aTransaction.extraInfo;
                            if (documentID != null) {
                                // masterDocsList is looked up first and searchDocsList only as a
                                // fallback. The folder found is marked with requestStatus 3.
                                MFolder aDoc = (MFolder) DocsCache.masterDocsList.get(documentID);
                                if (aDoc == null)
                                    aDoc = (MFolder) DocsCache.searchDocsList.getElement(documentID);
                                if (aDoc != null)
                                    aDoc.requestStatus = 3;
                            }
                            if (swipeRefreshLayout != null)
                                swipeRefreshLayout.setRefreshing(false);
                            Message aMsg = mHandler.obtainMessage(1, requestType, 4, pErrorMsg);
                            mHandler.sendMessage(aMsg);
                            if(requestType==278||requestType==382){
                                int serverListSize=-1;
                                // serverListSize stays -1 unless data, adapter and the
                                // ServerFileSize key are all present. The cast requires that value
                                // to be a boxed Integer.
                                if(aTable.get("data")!=null&&adapter!=null&&((HashMap)aTable.get("data")).containsKey("ServerFileSize"))serverListSize=(Integer) ((HashMap)aTable.get("data")).get("ServerFileSize");
                                Message aMes = mHandler.obtainMessage(1, requestType, 3, serverListSize);
                                mHandler.sendMessage(aMes);
                                if (swipeRefreshLayout != null)
                                    swipeRefreshLayout.setRefreshing(false);
                            }
                        }
                        break;
                    case 125:
                        if (isSavedDocsList) {

                            if (swipeRefreshLayout != null)
                                swipeRefreshLayout.setRefreshing(false);

                            String aErrorString = aResponse.errorString;
                            if (aErrorString != null && aErrorString.trim().length() > 0) {
                                // Sent only when the error text is not blank.
                                Message aPbMsg = mHandler.obtainMessage(-1, 1, 1, aErrorString);
                                mHandler.sendMessage(aPbMsg);
                            }

                            String documentID = aTransaction.requestParam[1];
                            // Ids containing ":" are skipped for the version check.
                            if (documentID != null && !documentID.contains(":")) {

                                if (DocsCache.downloadDocuments != null && DocsCache.downloadDocuments.size() > 0) {

                                    MFile doc = (MFile) DocsCache.downloadDocuments.getElement(documentID);
                                    MFile document = (MFile) DocsCache.tempSavedDocuments.getElement(documentID);

                                    // The version check compares ignoring case. The in-memory
                                    // version is updated even when the push service is absent and
                                    // the database row is not written.
                                    if (doc != null && document != null && !doc.versionNumber.equalsIgnoreCase(document.versionNumber)) {
                                        doc.versionNumber = document.versionNumber;
                                        Service pushService = PushService.getPushService();
                                        if (pushService != null) {
                                            DBManager dbManager = new DBManager(pushService.getApplicationContext());
                                            SQLiteDatabase db = dbManager.getWritableDatabase();
                                            try {
                                                SavedDocsTables.updateFileVersionNumber(db, documentID, document.versionNumber);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            } finally {
                                                // The database is closed whether or not the update
                                                // threw.
                                                if (db != null && db.isOpen())
                                                    db.close();
                                            }
                                        }

                                        // -129 in both arguments is the signal used here for the
                                        // saved-documents list. The success path at 249 posts the
                                        // same message.
                                        Message cMsg = mHandler.obtainMessage(2, -129, -129);
                                        mHandler.sendMessage(cMsg);
                                    }
                                }
                            }
                        }
                        break;
                    case 349:
                    case 371:
                    case 376:
                        Message aMsg1 = mHandler.obtainMessage(-1, 0, 0, aResponse.errorString);
                        mHandler.sendMessage(aMsg1);
                        break;

                    case 352:
                        // Only an error for the document currently held in docID posts the -130
                        // message.
                        if (aTransaction.extraInfo.equals(docID)) {
                            Message aMsg5 = this.mHandler.obtainMessage(2, -130, -130);
                            this.mHandler.sendMessage(aMsg5);
                        }
                        break;

                    case 368:
                    case 369:
                    case 373:
                        ProgressDialogHandler.dismiss(_instance.get(), "1");
                        Message aMsg = mHandler.obtainMessage(1,
                                requestType, 4, aResponse.errorString);
                        mHandler.sendMessage(aMsg);
                        break;

                    case 420:
                        Message aMsg3 = this.mHandler.obtainMessage(2, -130, -130);
                        this.mHandler.sendMessage(aMsg3);
                        break;
                    default:
                        String pErrorMsg = aResponse.errorString;
                        Message pMsg = mHandler.obtainMessage(1,
                                requestType, 4, pErrorMsg);
                        mHandler.sendMessage(pMsg);
                        break;
                }
            } else {
                if (requestType == 38) {
                    if (!isSavedDocsList) {
                        String searchPageStr = (String) aTable.get("PE");
                        boolean hasMorePage = false;
                        try {
                            ArrayList<AdvancedDocument> searchDocuments = (ArrayList<AdvancedDocument>) aTable.get("DOCS_LIST");
                            Log.d(logTag, "addFeedsToSearchList() - :: "
                                    + searchDocuments);
                            if (searchDocuments != null) {
                                // Only files are stored, and a single file is enough to count as
                                // another page. A page of 3 folders and 0 files blanks the page
                                // marker, so no further page is requested. A page with 2 files
                                // adds 1 to loadedCount and posts an extra what=2 message.
                                for (int j = 0, l = searchDocuments.size();
                                     j < l; j++) {
                                    AdvancedDocument doc = searchDocuments.get(j);

                                    if (!doc.isFolder) {
                                        DocsCache.masterDocsList.put(doc.id, doc);
                                        hasMorePage = true;
                                    }
                                }
                                searchDocuments.clear();
                            }
                        } catch (Exception e) {
                            // keep whatever was stored before the failure
                        }
                        if (!hasMorePage)
                            searchPageStr = "";
                        else {
                            loadedCount++;
                            Message aMsg2 = mHandler.obtainMessage(2, requestType, 3);
                            mHandler.sendMessage(aMsg2);
                        }
                        // docsList is emptied before the result map is posted. The map carries the
                        // clicked position and the page marker.
                        docsList.clear();
                        HashMap<String, Object> aMap = new HashMap<>();
                        aMap.put("listItemPos", clickedPosition);
                        aMap.put("searchPageStr", searchPageStr);

                        Message aMsg = mHandler.obtainMessage(1,
                                requestType, 3, aMap);
                        mHandler.sendMessage(aMsg);

                    }
                } else if (requestType == 125) {
                    if (isSavedDocsList) {

                        if (swipeRefreshLayout != null)
                            swipeRefreshLayout.setRefreshing(false);

                        ArrayList<HashMap<String, Object>> responseDocs = (ArrayList<HashMap<String, Object>>) aTable.get("DOCS_LIST");
                        // The temporary list is rebuilt on every successful 125. It keeps only
                        // server entries whose AG id matches a downloaded document, ignoring case.
                        DocsCache.tempSavedDocuments.clear();
                        if (responseDocs != null) {
                            for (int i = 0; i < responseDocs.size(); i++) {
                                HashMap<String, Object> doc = responseDocs.get(i);
                                for (int j = 0; j < DocsCache.downloadDocuments.size(); j++) {
                                    if (((MModel) DocsCache.downloadDocuments.get(j)).id.equalsIgnoreCase((String) doc.get("AG"))) {
                                        // Only id, the listed fields and the version number VN are
                                        // filled. The rest stay empty or "N".
                                        MFile newDocument = new MFile((String) doc.get("AG"),
                                                (String) doc.get("FQ"),
                                                "",
                                                (String) doc.get("AU"),
                                                (String) doc.get("SL"),
                                                (String) doc.get("SB"),
                                                (String) doc.get("SZ"),
                                                (String) doc.get("OU"),
                                                "", "", "", "", "",
                                                "", (String) doc.get("VN"), "",
                                                "", "N", "N", "N", "",
                                                "");
                                        DocsCache.tempSavedDocuments.add(newDocument);
                                        // Stops at the first match, so each response entry is
                                        // added at most once.
                                        break;
                                    }
                                }
                            }
                        }
                        Message cMsg = mHandler.obtainMessage(2, -129, -129);
                        mHandler.sendMessage(cMsg);
                    }
                } else if (requestType == 349) {
                    String feedId = (String) aResponse.response.get("id");
                    if (feedId != null && feedId.trim().length() > 0) {
                        Intent aIntent = new Intent(_instance.get(), FeedDetailsView.class);
                        aIntent.putExtra("feedId", feedId);
                        aIntent.putExtra("from_task", true);
                        // The feed's updating flag is cleared, and isActivityPerformed set, before
                        // the detail screen starts.
                        FeedsCache.getInstance().updateIsUpdatingFlag(feedId, false);
                        isActivityPerformed = true;
                        startActivity(aIntent);
                    }
                } else if (requestType == 368) {
                    ProgressDialogHandler.dismiss(_instance.get(), "1");
                    Message aMsg2 = mHandler.obtainMessage(1,
                            requestType, 3);
                    mHandler.sendMessage(aMsg2);
                } else if (requestType == 373 || requestType == 369) {
                    // docID is taken from the request's second parameter. The 352 and 420 branches
                    // compare against it later.
                    docID = aTransaction.requestParam[1];
                    ProgressDialogHandler.dismiss(_instance.get(), "1");
                    Message aMsg2 = mHandler.obtainMessage(1,
                            requestType, 3);
                    mHandler.sendMessage(aMsg2);
                }
            }
        }

        // This block runs whether or not the response was an error or already handled by the base
        // class. So 55, 278 and 382 reach it even after the error branch above, and post the size
        // message here as well.
        if (!isSavedDocsList) {
            if (requestType == 277 ||
                    requestType == 55 ||requestType == 278||
                    requestType == 382) {
                int serverListSize=-1;
                if(aTable.get("data")!=null&&adapter!=null&&((HashMap)aTable.get("data")).containsKey("ServerFileSize"))serverListSize=(Integer) ((HashMap)aTable.get("data")).get("ServerFileSize");
                Message aMes = mHandler.obtainMessage(1, requestType, 3, serverListSize);
                mHandler.sendMessage(aMes);
                if (swipeRefreshLayout != null)
                    swipeRefreshLayout.setRefreshing(false);
            } else if (requestType == 325 || requestType == 379) {
                // Results for an older search are dropped: the request's searchString must equal
                // the current filter text, trimmed and compared ignoring case.
                String aSearchDocumentID = (String) ((HashMap)aTransaction.extraInfo).get("searchString");
                if (aSearchDocumentID != null && aSearchDocumentID.equalsIgnoreCase(filterEditText.getText().toString().trim())) {
                    String aParentDocumentID = (String) ((HashMap)aTransaction.extraInfo).get("searchDocID");
                    if (aParentDocumentID != null) {
                        AdvancedDocument doc = (AdvancedDocument) DocsCache.masterDocsList.get(aParentDocumentID);
                        // 379 appends to the current search list; 325 replaces it.
                        if(aTransaction.requestType!=379)DocsCache.searchDocsList.clear();
                        if (doc != null)
                            DocsCache.getInstance().handleAddFilesAndFolderstoSearchList((MFolder) doc, aTable, isShareFlow);
                    }

                    docsList.clear();

                    Vector<AdvancedDocument> aLocalDocs = DocsCache.searchDocsList;

                    // folders are listed before files
                    Vector<AdvancedDocument> folderList = new MModelVector<AdvancedDocument>();
                    Vector<AdvancedDocument> fileList = new MModelVector<AdvancedDocument>();
                    for (AdvancedDocument ad : aLocalDocs) {
                        if (ad.isFolder) {
                            folderList.add(ad);
                        } else {
                            fileList.add(ad);
                        }
                    }

                    aLocalDocs.clear();
                    aLocalDocs.addAll(folderList);
                    aLocalDocs.addAll(fileList);
                    // docsList mirrors searchDocsList only after the reorder above.
                    docsList.addAll(DocsCache.searchDocsList);
                    HashMap<String, Object> aMap = new HashMap<>();
                    aMap.put("listItemPos", clickedPosition);
                    aMap.put("searchPageStr", "");
                    // serverListSize is the number of entries in data.files, and is set only when
                    // that list exists.
                    if(aTable.get("data")!=null&&((HashMap<String, Object>) aTable.get("data")).get("files")!=null)aMap.put("serverListSize", ((List<AdvancedDocument>) ((HashMap<String, Object>) aTable.get("data")).get(
                            "files")).size());
                    Message aMsg = mHandler.obtainMessage(1, requestType, 3, aMap);
                    mHandler.sendMessage(aMsg);
                }
            }
        }

        // isShareFlow is static, so its value is shared by every instance of this activity.
        if (!isShareFlow) {
            if (aTransaction.requestType == 381) {
                if (aTransaction.extraInfo != null) {
                    MModel selectedFeed = getSelectedDocument();
                    Message aMsg;
                    // When extraInfo is the selected document's id, the message carries no object.
                    // Otherwise extraInfo travels with it.
                    if (aTransaction.extraInfo instanceof String && aTransaction.extraInfo.equals(selectedFeed != null ? selectedFeed.id : "")) {
                        aMsg = this.mHandler.obtainMessage(2, -130,
                                requestType);
                    } else {
                        aMsg = this.mHandler.obtainMessage(2, -130,
                                requestType, aTransaction.extraInfo);
                    }
                    this.mHandler.sendMessage(aMsg);
                }
            } else if ((requestType == 371)
                    || (requestType == 376)
                    || (requestType == 420)) {
                Message aMsg3;

                // Only while the PINNED list is shown: a document that is no longer pinned is
                // removed from the PINNED folder's folders or files. The message then carries the
                // request type as arg2 instead of -130.
                if (requestType == 420&&docID.equals("PINNED")) {
                    HashMap<String,String> tempMap=(HashMap<String, String>) aTransaction.extraInfo;
                    if (tempMap != null && tempMap.get("documentID") != null) {
                        String id = tempMap.get("documentID");
                        AdvancedDocument document = (AdvancedDocument) DocsCache.masterDocsList.get(id);
                        if (!document.isPinned) {
                            MFolder folder = (MFolder) DocsCache.masterDocsList.get("PINNED");
                            if (folder != null) {
                                if (document.isFolder) {
                                    if (folder.folders.contains(document))
                                        folder.folders.remove(document);
                                } else {
                                    if (folder.files.contains(document))
                                        folder.files.remove(document);
                                }
                            }
                        }
                    }
                    aMsg3 = this.mHandler.obtainMessage(2, -130,
                            requestType);
                }else{
                    aMsg3 = this.mHandler.obtainMessage(2, -130,
                            -130);
                }
                this.mHandler.sendMessage(aMsg3);
            }
        }
        Log.d(logTag, "gotResponse() - end");
        return aResponse;
    }

}
