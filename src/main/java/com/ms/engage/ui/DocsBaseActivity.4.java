package com.ms.engage.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.DebugLogger;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IGotDocsList;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.model.DownloadTransaction;
import com.ms.engage.model.MAMenuItem;
import com.ms.engage.storage.AdvancedDocumentsTable;
import com.ms.engage.storage.DBManager;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.BottomSheetMenu;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Vector;
import ms.imfusion.model.MModel;

@SuppressWarnings("deprecation")
public class DocsBaseActivity extends ProjectBaseActivity implements IGotDocsList,
        IPushNotifier, IUpdateFeedCountListener,
        IFileDownloadListener, OnHeaderItemClickListener,
        DialogInterface.OnCancelListener, SwipeRefreshLayout.OnRefreshListener, OnComposeActionTouch, OnLoadMoreListener {

    final String logTag = "DocsBaseActivity";
    /**
     * This flag is static, so it is shared by every instance of this activity and its subclasses.
     * Setting it in one screen changes how the next list is built.
     */
    public static boolean isShareFlow = false;
    private final Vector<AdvancedDocument> docsList = new Vector<>();
    /**
     * get() is called throughout without a null check, so every use assumes the activity is still
     * alive.
     */
    protected WeakReference<DocsBaseActivity> _instance;
    protected SwipeRefreshLayout swipeRefreshLayout;
    /**
     * An empty docID is the default. A null docID has its own meaning in setAdapterToDocList.
     */
    protected String docID = "", folderId = "";
    int pendingIndex;
    Dialog actionDialog;

    protected boolean isShortcutFlow = false;
    protected boolean isFromProjectAction = false;
    AppCompatDialog alertDialog;

    public boolean isSavedDocsList = false;
    protected NewAdvancedDocsRecyclerAdapter adapter;
    protected int pageNumber = 1;
    protected String emptyDocTypeMessage = "";
    protected boolean fromLink = false;
    private int pendingDocumentCount = 0;
    public EditText filterEditText;
    private SwipeMenuRecyclerView recyclerView;
    private boolean isFromUpload;
    private PopupWindow popupWindow;
    private final Vector<AdvancedDocument> filteredDocsList = new Vector<>();
    private ArrayList<String> pendingDocIds = new ArrayList<>();
    /**
     * -1 means no row has been long-pressed yet.
     */
    private int selectedPosition = -1;
    /**
     * For Checking That Show Header While Screen Load Default true
     */
    public boolean showHeader = true;
    private DownloadTransaction downloadTransaction;
    BottomSheetMenu bottomSheetMenu = new BottomSheetMenu();

    public DocsBaseActivity() {
        super();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Log.d(logTag, "onContextItemSelected() - begin");
        AdvancedDocument doc = getSelectedDocument();
        if (doc != null) {
            switch (item.getItemId()) {
                // These codes match the bottom-sheet action codes. Nothing runs when no document
                // is selected, and super is always called.
                case 200: {
                    removeDownloadedDocument();
                }
                break;
                case 201: {
                    // Codes 201 to 203 cast to MFile, so they expect a file, not a folder.
                    RequestUtility
                            .sendLikeFileRequest((MFile) doc, _instance.get());
                }
                break;
                case 202: {
                    openLikeMembers((MFile) doc);
                }
                break;
                case 203: {
                    openDocComments((MFile) doc);
                }
                break;
                case 1001:
                    saveDocumentOffline();
                    break;
                case 1002: {
                    openShareDocumentLink();
                }
                break;
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Shows the bottom sheet of actions for the long-pressed document.
     */
    public boolean recyclerViewLongListener(int position) {

        selectedPosition = position;
        // A sheet still showing under the "bottom" tag is closed first, so a new long press never
        // stacks a second sheet.
        DialogFragment prevFrag = (DialogFragment) getSupportFragmentManager().findFragmentByTag("bottom");
        if (prevFrag != null) {
            Dialog dialog = prevFrag.getDialog();
            if (dialog != null && dialog.isShowing())
                prevFrag.dismiss();
        }

        bottomSheetMenu.hideProgress();


        AdvancedDocument doc = getSelectedDocument();
        // `doc` is used without a null check below, so a valid selected document is a
        // precondition.
        if (Utility.canShowImage(_instance.get())) {
            adapter.setSelectedPostion(position);
            adapter.notifyItemChanged(position);
            ArrayList<MAMenuItem> menuItems = new ArrayList<MAMenuItem>();
            if (Utility.canShowImage(_instance.get())) {
                // The `isFolder` check comes first, so only non-folder ids have to parse as
                // integers. A non-numeric file id throws NumberFormatException here. Ids above
                // zero get the full menu, negative ids get only Retry (209) and Remove (210), and
                // a non-folder with id 0 gets no items.
                if (doc.isFolder || Integer.parseInt(doc.id) > 0) {
                    KUtility.INSTANCE.addMenuToBottom(menuItems, doc, _instance.get(), isSavedDocsList, true, true);
                } else if (Integer.parseInt(doc.id) < 0) {
                    menuItems.clear();
                    MAMenuItem item = new MAMenuItem();
                    item.setTittle(getString(R.string.str_retry)).setCode(209);
                    menuItems.add(item);
                    MAMenuItem mailMenuItem = new MAMenuItem();
                    mailMenuItem.setTittle(getString(R.string.str_remove)).setCode(210);
                    menuItems.add(mailMenuItem);
                }
            }

            // With no menu items no sheet is shown, but the row stays marked as selected in the
            // adapter.
            if (menuItems.size() != 0) {
                bottomSheetMenu.setMenuItems(menuItems);
                bottomSheetMenu.setListener(clickListener);
                bottomSheetMenu.setDocument(doc);
                bottomSheetMenu.setIsSavedDoc(isSavedDocsList);
                bottomSheetMenu.setStateExpanded(true);
                // Related actions are requested only for ids above zero and never for the entry
                // named "My Drive". Otherwise the spinner is hidden so the sheet does not sit
                // waiting.
                if (doc != null && Long.parseLong(doc.id) > 0 && !doc.name.equalsIgnoreCase("My Drive")) {
                    bottomSheetMenu.showProgress();
                    RequestUtility.getDocumentRelatedActionsRequest(_instance.get(), _instance.get(), doc.id, doc.isFolder);
                } else {
                    bottomSheetMenu.hideProgress();
                }

                // The sheet's own dialog is closed before show() is called again on the same
                // fragment.
                Dialog dia = bottomSheetMenu.getDialog();
                if (dia != null && dia.isShowing()) dia.dismiss();

                bottomSheetMenu.show(getSupportFragmentManager(), "bottom");
                bottomSheetMenu.setDismissListener(new DocsDismissListener(this));
            }

        }
        return false;


    }

    protected void setAdapterToDocList() {
        Log.d(logTag, "setAdapterToDocList() - begin" + docsList.size());
        findViewById(R.id.progress_large).setVisibility(View.GONE);
        boolean showUpdatedTime = true;
        if (!isSavedDocsList) {
            // A null docID turns pull-to-refresh off. Updated times are then shown only while the
            // filter box holds text.
            if (docID == null) {
                showUpdatedTime = !filterEditText.getText().toString().trim().isEmpty();
                swipeRefreshLayout.setEnabled(false);
            } else {
                if (isShareFlow)
                    swipeRefreshLayout.setEnabled(false);
                else
                    swipeRefreshLayout.setEnabled(true);
            }
        }
        if (adapter == null) {
            adapter = new NewAdvancedDocsRecyclerAdapter(_instance.get(), _instance.get(), docsList, showUpdatedTime, mHandler, _instance.get(), recyclerView);
            adapter.setIsSavedDocsList(isSavedDocsList);
            // Extra info is shown only for the AUTO_DELETE_FILES list on a 13.1 server, and it is
            // recomputed on every refresh.
            adapter.setShowExtraInfo(Utility.isServerVersion13_1(_instance.get()) && docID.equalsIgnoreCase("AUTO_DELETE_FILES"));
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
        } else {
            adapter.setIsSavedDocsList(isSavedDocsList);
            adapter.setShowUpdatedTime(showUpdatedTime);
            adapter.setShowExtraInfo(Utility.isServerVersion13_1(_instance.get()) && docID.equalsIgnoreCase("AUTO_DELETE_FILES"));
            adapter.setData(docsList);
            // The list with docID "0" always leaves selection mode when its data is reset.
            if (docID.equalsIgnoreCase("0"))
                adapter.setSelectionMode(false);
            adapter.notifyDataSetChanged();
        }

        // These are set on both the new and the reused adapter, so they always reflect the current
        // screen.
        adapter.setIsShareFlow(isShareFlow);
        adapter.setCurrentDocID(docID);


        if (showHeader) setHeaderActions2();


        // The search box is hidden only for an empty list outside search mode. A search that finds
        // nothing keeps the box, so it can be cleared. In share flow its visibility is left
        // unchanged.
        if (!isShareFlow) {
            if (docsList.isEmpty() && !isInSearchMode()) {
                findViewById(R.id.search_box_layout).setVisibility(View.GONE);
            } else {
                findViewById(R.id.search_box_layout).setVisibility(View.VISIBLE);
            }
        }

        // The create-folder row is shown only when isFromUpload is set and docID is none of
        // PROJECT, GROUP, REPORTS_FOLDER_NAME, u, s, 0, SHARED, DEPARTMENT or OPPORTUNITY
        // (ignoring case). When hidden, its click listener is also removed.
        if (!(isFromUpload && (docID == null || !docID.equalsIgnoreCase("PROJECT"))
                && !docID.equalsIgnoreCase("GROUP") && !docID.equalsIgnoreCase("REPORTS_FOLDER_NAME")
                && !docID.equalsIgnoreCase("u") && !docID.equalsIgnoreCase("s")
                && !docID.equalsIgnoreCase("0") && !docID.equalsIgnoreCase("SHARED")
                && !docID.equalsIgnoreCase("DEPARTMENT") && !docID.equalsIgnoreCase("OPPORTUNITY"))) {
            findViewById(R.id.create_folder_layout).setVisibility(View.GONE);
            findViewById(R.id.create_folder_layout).setOnClickListener(null);
        } else {
            findViewById(R.id.create_folder_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.create_folder_layout).setOnClickListener(_instance.get());
        }
        Log.d(logTag, "setAdapterToDocList() - end");

    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (bottomSheetMenu != null) {
                // The sheet is closed before any action runs, including when no document is
                // selected.
                bottomSheetMenu.dismiss();
            }

            AdvancedDocument doc = getSelectedDocument();
            if (doc != null) {
                // Every view wired to this listener must carry an Integer tag; a missing tag fails
                // on unboxing. The codes match those set on the MAMenuItem entries.
                int actionButtonCode = (int) v.getTag();
                switch (actionButtonCode) {
                    case 1001:
                        saveDocumentOffline();
                        break;

                    case 1002:
                        openShareDocumentLink();
                        break;

                    case 200:
                        removeDownloadedDocument();
                        break;

                    case 203:
                        openDocComments((MFile) doc);
                        break;

                    case 201:
                        RequestUtility.sendLikeFileRequest((MFile) doc, _instance.get());
                        break;

                    case 202:
                        openLikeMembers((MFile) doc);
                        break;

                    case 206: {
                        UiUtility.handleRenameDocument(_instance.get(), "1", doc.id, _instance.get(), doc.name);
                    }
                    break;

                    case 207: {
                        Intent historyIntent = new Intent(_instance.get(), AccessHistoryScreen.class);
                        makeActivityPerfromed();
                        historyIntent.putExtra("fromDoc", true);
                        historyIntent.putExtra("id", doc.id);
                        startActivity(historyIntent);
                    }
                    break;

                    case 208:
                        Intent shareIntent = new Intent(_instance.get(), DocumentShareScreen.class);
                        makeActivityPerfromed();
                        shareIntent.putExtra("fromDoc", true);
                        shareIntent.putExtra("id", doc.id);
                        startActivity(shareIntent);
                        break;
                    case 204: {
                        // tempSelection is emptied and refilled with just this document, so delete
                        // and move act on exactly one item.
                        DocsCache.tempSelection.clear();
                        DocsCache.tempSelection.put(doc.id, doc);
                        final boolean isFolder = doc.isFolder;
                        alertDialog = UiUtility.getDialogBox(_instance.get(), null, getString(R.string.str_delete), getString(R.string.delete_alert_are_you_sure_you) + " "
                                + (isFolder ? getString(R.string.delete_folder_confirm_txt) : (getString(R.string.file).toLowerCase() + "?")));
                        alertDialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(new DeleteFolderFileClickListener(DocsBaseActivity.this, isFolder));
                        alertDialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(new DocsDismissClickListener(DocsBaseActivity.this));
                        alertDialog.show();
                    }
                    break;
                    case 205: {
                        DocsCache.tempSelection.clear();
                        DocsCache.tempSelection.put(doc.id, doc);
                        openMoveDestination();
                    }
                    break;
                    case 210: {
                        // Drop the failed upload from its parent folder, the cache and the database
                        MFile file = (MFile) doc;
                        // The parent folder is looked up by the current docID. If it is not in
                        // masterDocsList, nothing is removed and the list is not rebuilt.
                        AdvancedDocument parent = DocsCache.masterDocsList.get(docID);
                        if (parent != null) {
                            MFolder folder = (MFolder) parent;
                            int size = folder.files.size();
                            for (int i = 0; i < size; i++) {
                                if (((MModel) folder.files.get(i)).id.equals(file.id)) {
                                    // The loop breaks right after this removal, so the cached size
                                    // and the index are never used on the shortened list.
                                    folder.files.remove(i);
                                    DocsCache.masterDocsList.remove(file.id);
                                    // The row is deleted while holding Cache.lock. The database is
                                    // closed in finally, even when the delete throws.
                                    synchronized (Cache.lock) {
                                        SQLiteDatabase database = null;
                                        try {
                                            database = new DBManager(_instance.get().getApplicationContext())
                                                    .getWritableDatabase();
                                            AdvancedDocumentsTable.deleteDocument(database, file.id);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {
                                            if (database != null) {
                                                database.close();
                                            }
                                        }
                                    }
                                    break;
                                }
                            }
                            setDocsForList(folder.folders, folder.files);
                            setAdapterToDocList();
                        }
                    }
                    break;
                    case 209:
                        DocsBaseActivity.uploadAgain(DocsBaseActivity.this, (MFile) doc);
                        break;
                    case 211:
                        RequestUtility.sendPinDocumentRequest(_instance.get(), doc, _instance.get(), docID);
                        break;
                    case 212: {
                        MFile file = (MFile) doc;
                        actionDialog = new Dialog(_instance.get(), R.style.customMaterialDialogNoTiitle);
                        actionDialog.setContentView(R.layout.app_rating_layout);
                        actionDialog.findViewById(R.id.layout_rate).setVisibility(View.GONE);
                        actionDialog.findViewById(R.id.take_photo_video_layout).setVisibility(View.VISIBLE);
                        actionDialog.findViewById(R.id.choose_file_chooser).setVisibility(View.VISIBLE);
                        actionDialog.findViewById(R.id.record_audio_layout).setVisibility(View.VISIBLE);
                        actionDialog.findViewById(R.id.take_photo_layout).setOnClickListener(_instance.get());
                        actionDialog.findViewById(R.id.choose_file_layout).setOnClickListener(_instance.get());
                        actionDialog.findViewById(R.id.choose_file_chooser).setOnClickListener(_instance.get());
                        actionDialog.findViewById(R.id.record_audio_layout).setOnClickListener(_instance.get());
                        // Each attach option carries the file id as its tag.
                        actionDialog.findViewById(R.id.take_photo_layout).setTag(file.id);
                        actionDialog.findViewById(R.id.choose_file_layout).setTag(file.id);
                        actionDialog.findViewById(R.id.choose_file_chooser).setTag(file.id);
                        actionDialog.findViewById(R.id.record_audio_layout).setTag(file.id);
                        actionDialog.setCanceledOnTouchOutside(true);
                        actionDialog.setOnDismissListener(new AttachDialogDismissListener(DocsBaseActivity.this));
                        actionDialog.show();
                    }
                    break;
                    case 213: {
                        Intent metadataIntent = new Intent(_instance.get(), DocMetadataView.class);
                        metadataIntent.putExtra("docId", doc.id);
                        isActivityPerformed = true;
                        startActivity(metadataIntent);
                    }
                    break;
                }
            }
        }
    };




    private void setHeaderActions2() {
        Log.d(logTag, "setHeaderActions() :: BEGIN " + docID);

        // Search intents never post the header message.
        Intent i = getIntent();
        if (i != null) {
            String action = i.getAction();
            if (action != null && Intent.ACTION_SEARCH.equals(action)) {
                return;
            }
        }
        // Posted to mHandler, so header work runs when the handler processes the message, not
        // inline.
        Message msg = mHandler.obtainMessage(2, -156, -156);
        mHandler.sendMessage(msg);

        DebugLogger.d(new StringBuilder("setHeaderActions() :: END "), docID, logTag);
    }

    private String mimeTypeFilter = "*/*";

    private void showFileTypeDialog() {

        final String[] fileTypes = getResources().getStringArray(R.array.file_types);


        AlertDialog.Builder builder = new AlertDialog.Builder(_instance.get(),
                R.style.AppCompatAlertDialogStyle);
        builder.setIcon(0);
        builder.setTitle(getString(R.string.select_file_type));
        // loadOffset doubles as the checked row of this dialog and is overwritten with each
        // choice.
        builder.setSingleChoiceItems(fileTypes, loadOffset, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text filter is cleared, so the refresh applies only the chosen file type.
                filterEditText.setText("");
                loadOffset = which;
                String item = fileTypes[which];
                // Most entries are matched against localized string resources. "PDF" is matched by
                // its literal text. Each entry maps to a filter code, and "All" clears the filter.
                // An unmatched entry closes the dialog without refreshing.
                if (item.equalsIgnoreCase(getString(R.string.all))) {
                    mimeTypeFilter = "";
                } else if (item.equalsIgnoreCase(getString(R.string.documents))) {
                    mimeTypeFilter = "1";
                } else if (item.equalsIgnoreCase(getString(R.string.presentations))) {
                    mimeTypeFilter = "2";
                } else if (item.equalsIgnoreCase(getString(R.string.spreadsheets))) {
                    mimeTypeFilter = "3";
                } else if (item.equalsIgnoreCase("PDF")) {
                    mimeTypeFilter = "8";
                } else if (item.equalsIgnoreCase(getString(R.string.images))) {
                    mimeTypeFilter = "4";
                } else if (item.equalsIgnoreCase(getString(R.string.audios))) {
                    mimeTypeFilter = "5";
                } else if (item.equalsIgnoreCase(getString(R.string.videos))) {
                    mimeTypeFilter = "6";
                } else if (item.equalsIgnoreCase(getString(R.string.compressed))) {
                    mimeTypeFilter = "7";
                } else if (item.equalsIgnoreCase(getString(R.string.other))) {
                    mimeTypeFilter = "other";
                } else {
                    dialog.dismiss();
                    return;
                }

                refreshDocsList();
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        UiUtility.showThemeAlertDialog(alertDialog, _instance.get(), getString(R.string.select_file_type));
    }


    private void applyCheckmark(TextView textView) {
        // The width is fixed at 8 ems with 4px padding before the checkmark. The checkmark is
        // tinted with the theme color unless the app type is 6.
        textView.setEms(8);
        textView.setCompoundDrawablePadding(4);
        Drawable img = getResources().getDrawable(R.drawable.checkmark);
        if (EngageApp.getAppType() != 6)
            img.setColorFilter(new PorterDuffColorFilter(
                    _instance.get().getResources().getColor(R.color.theme_color),
                    PorterDuff.Mode.SRC_IN));
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
    }


    /**
     * loadOffset must stay within the bounds of R.array.file_types, because it indexes that array
     * as the dialog's checked item.
     */
    private int pageCount = 0, loadOffset = 0, loadedCount = 1;

}
