package com.ms.engage.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IGotDocsList;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.model.DownloadTransaction;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;
import ms.imfusion.model.MModel;

public class DocsBaseActivity extends ProjectBaseActivity implements IGotDocsList, IPushNotifier,
        IUpdateFeedCountListener, IFileDownloadListener, OnHeaderItemClickListener,
        DialogInterface.OnCancelListener, SwipeRefreshLayout.OnRefreshListener,
        OnComposeActionTouch, OnLoadMoreListener {

    /**
     * These static flags are shared by every instance. Each new intent overwrites them.
     */
    public static boolean isShareFlow;
    public boolean showHeader;
    protected static boolean isMove;
    protected static boolean isFromSharePhotoVideo;
    protected static boolean isCamera;
    protected static boolean isUploadFile;
    protected static boolean isCreateFolder;
    protected static boolean isRecordAudio;

    protected boolean isLatestServer;
    protected boolean isServerVersion12_9;
    final String logTag;
    protected String docID;
    protected NewAdvancedDocsRecyclerAdapter adapter;
    public boolean isSavedDocsList;
    protected boolean isFromProjectAction;
    protected boolean fromLink;
    public EditText filterEditText;
    protected String projectId;
    protected SwipeRefreshLayout swipeRefreshLayout;
    private SwipeMenuRecyclerView recyclerView;

    protected int pageNumber;
    protected boolean isFromCreateFolder;
    /**
     * Listeners and services get this weak reference instead of a strong one to the activity.
     */
    protected WeakReference<DocsBaseActivity> _instance;
    SharedPreferences preferences;
    protected MAToolBar headerBar;
    private boolean isFromUpload;
    private final Vector<AdvancedDocument> docsList;
    private Dialog sortDialog;
    private int currentPage;
    private DownloadTransaction downloadTransaction;
    int pendingIndex;
    private ArrayList<String> pendingDocIds;
    private int selectedPosition;

    private PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle b) {
        Log.d(logTag, "onCreate() :: BEGIN ");
        super.onCreate(b);
        _instance = new WeakReference<DocsBaseActivity>(this);
        preferences = getSharedPreferences(Constants.PULSE_PREF, 0);
        // setTheme has to run before any layout is set below, or it will not apply to the views.
        if (getParent() != null) {// May b this activity in the embedded Activity
            setTheme(R.style.AppThemeNoTitle);
        }
        // if child activity
        if (getParent() != null || getIntent() == null || getIntent().getExtras() == null || getIntent().getExtras().getString("projectId") == null) {
            if (BaseActivity.isBottomNavigationOn || getIntent().hasExtra("from_side_navigation")) {
                super.setMenuDrawer(R.layout.file_base_layout);
            } else {
                setContentView(R.layout.file_base_layout);
            }
        } else {
            // if parent activity
            projectId = getIntent().getExtras().getString("projectId");
            setProjectMenuDrawer(R.layout.file_base_layout_navigation, true);
        }

        MAThemeUtil.INSTANCE.setProgressBarColor((ProgressBar) findViewById(R.id.progress));

        findViewById(R.id.refresh_btn_view).setOnClickListener(_instance.get());
        final String lastReleasedVersion = PulsePreferencesUtility.INSTANCE.get(_instance.get()).getString("mangoapps_current_version", "0.0");
        // This is a String comparison, so the order is character by character, not numeric. A
        // result above -1 means equal to or after "12.9". The default "0.0" leaves the flag false.
        isServerVersion12_9 = lastReleasedVersion.compareTo("12.9") > -1;
        lastReleasedVersion.compareTo("12.94");
        int mIconColor = ConfigurationCache.fontAwesomeIconStyle;
        Intent intent = getIntent();
        findViewById(R.id.compose_btn).setVisibility(View.GONE);
        if (!(intent.getAction() != null && intent.getAction().equalsIgnoreCase(Intent.ACTION_SEARCH))) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                docID = extras.getString("intentDocId");
                isShareFlow = extras.getBoolean("isShareFlow");
                isFromUpload = extras.getBoolean("isFromUpload");
                isFromCreateFolder = extras.getBoolean("isFromCreateFolder");
                isMove = extras.getBoolean("isMove");
                isFromSharePhotoVideo = extras.getBoolean("isFromSharePhotoVideo");
                isCamera = extras.getBoolean("isCamera");
                isUploadFile = extras.getBoolean("isUploadFile");
                isCreateFolder = extras.getBoolean("isCreateFolder");
                isRecordAudio = extras.getBoolean("isRecordAudio");
                pendingIndex = extras.getInt("shareValue");
                // showHeader and fromLink keep their field values unless the extra is actually
                // present.
                if (extras.containsKey("showHeader")) {
                    showHeader = extras.getBoolean("showHeader");
                }
                if (extras.containsKey("FROM_LINK")) {
                    fromLink = extras.getBoolean("FROM_LINK");
                }
                // Only this combination of share flag and shareValue opens the attachment preview,
                // with request code 8. The activity is marked as performed first, so the leave
                // does not count as backing out.
                if (isFromSharePhotoVideo && pendingIndex == 230) {
                    Intent intentAttachment = new Intent(_instance.get(), AttachmentPreviewActivity.class);
                    intentAttachment.putExtra("shareValue", 230);
                    intentAttachment.putExtra("folderId", docID);
                    intentAttachment.putExtra("headerName", "File");
                    intentAttachment.putExtra("capturedList", intent.getSerializableExtra("capturedList"));
                    makeActivityPerfromed();
                    startActivityForResult(intentAttachment, 8);
                } else if (isFromSharePhotoVideo) {
                    // In every other share flow, the first flag that is set picks the action, in
                    // this order: audio, file, camera, folder. If none is set, the gallery is
                    // used.
                    if (isRecordAudio)
                        handleRecordAudio(null);
                    else if (isUploadFile)
                        handleSelectFiles(null);
                    else if (isCamera)
                        handleTakePhotoVideo(null);
                    else if (isCreateFolder)
                        handleCreateAFolder();
                    else handlePickFromGallery(null);
                }
                // A master list with 0 or 1 entries counts as not loaded yet, so the root folder
                // is requested.
                if (isFromSharePhotoVideo && (DocsCache.masterDocsList.size() == 1 || DocsCache.masterDocsList.isEmpty())) {
                    RequestUtility.sendRootDocRequest(BaseActivity.baseIntsance.get(), getApplicationContext());
                }
                readIntent();
            }
        }
        isLatestServer = Utility.isCurrentSever(_instance.get()) && (Utility.isLatestServer(_instance.get()) == 1) ? true : false;

        // Without a running push service the list views are not wired here.
        // onServiceStartCompleted does that setup later.
        if(PushService.getPushService() !=null) {
            setupHeaderView();
            swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
            swipeRefreshLayout.setOnRefreshListener(_instance.get());
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            recyclerView = (SwipeMenuRecyclerView) findViewById(R.id.main_files_list);
            recyclerView.setVisibility(View.VISIBLE);
            UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout,_instance.get());

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    final LinearLayoutManager lm = (LinearLayoutManager) DocsBaseActivity.this.recyclerView.getLayoutManager();
                    // Pull-to-refresh is allowed only when the list is at its very top or empty.
                    // Any other scroll turns it off, so swiping down inside the list does not
                    // trigger a reload.
                    if ((dy <= 0 && lm.findFirstCompletelyVisibleItemPosition() == 0) || DocsBaseActivity.this.recyclerView.getChildCount() == 0) {
                        swipeRefreshLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The saved-files list can refresh only when it has saved
                                // documents. The share flow, and a screen with no docID, never
                                // refresh.
                                if (isSavedDocsList) {
                                    if (DocsCache.downloadDocuments.isEmpty()) swipeRefreshLayout.setEnabled(false);
                                    else swipeRefreshLayout.setEnabled(true);
                                } else if (isShareFlow || (docID == null || docID.isEmpty()))
                                    swipeRefreshLayout.setEnabled(false);
                                else swipeRefreshLayout.setEnabled(true);
                            }
                        }, 500);
                    } else
                        swipeRefreshLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefreshLayout.setEnabled(false);
                            }
                        });
                }
            });

            // This sets the first enabled state before any scroll happens. It is posted so it runs
            // after the layout pass.
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (isSavedDocsList || isShareFlow || (docID == null || docID.isEmpty()))
                        swipeRefreshLayout.setEnabled(false);
                    else swipeRefreshLayout.setEnabled(true);
                }
            });

            UiUtility.setRecyclerDecoration(recyclerView, R.id.empty_list_label, _instance.get(), swipeRefreshLayout);
            // This is a single static listener. It is cleared in onStop so the static field stops
            // pointing at a stopped activity.
            Cache.docsListener = _instance.get();
        }

        Log.d(logTag, "onCreate() :: END");
    }

    @Override
    protected void onStart() {

        Log.d(logTag, "onStart() :: BEGIN ");
        super.onStart();

        // Push notifications are registered only for docID "0". onPause unregisters them whatever
        // the docID.
        if (docID != null && docID.equalsIgnoreCase("0")) {
            if (PushService.isRunning) {
                PushService service = PushService.getPushService();
                if (service != null) {
                    service.registerPushNotifier(_instance.get());
                    service.setGotIMListener(_instance.get());
                }
            }
            updateUniversalComposeOptions();
            // The compose button appears only when there are pending doc ids to offer.
            if (pendingDocIds != null && !pendingDocIds.isEmpty()) showComposeBtn();
        }

        updateCounts();

        Log.d(logTag, "onStart() :: END ");
    }

    @Override
    protected void onStop() {
        Log.d(logTag, "onStop() :: BEGIN ");
        super.onStop();
        Cache.docsListener = null;
        Log.d(logTag, "onStop() :: isActivityPerformed " + isActivityPerformed);
        Log.d(logTag, "onStop() :: END ");
    }

    @Override
    protected void onResume() {
        Log.d(logTag, "onResume() :: BEGIN ");
        super.onResume();
        if (PushService.isRunning) {
            Intent i = getIntent();
            if (i != null && i.getAction() != null && Intent.ACTION_SEARCH.equals(i.getAction())) {
                Log.d(logTag, "onResume() :: search action ");
                headerBar.removeAllActionViews();
                removeHeaderActions();
            }

            buildDocsList();
            if (adapter != null) {
                // The list is paged in 50s, so a list shorter than 50 has no more pages and hides
                // the loading footer. A null list keeps the footer on.
                adapter.setFooter(docsList != null && docsList.size() < 50 ? false : true);
            }
        }
        registerFeedCountListener(_instance.get());
        Log.d(logTag, "onResume() :: END ");
    }

    @Override
    protected void onDestroy() {
        Log.d(logTag, "onDestroy() :: BEGIN ");
        super.onDestroy();
        // Version-update tasks belong to the saved-files list, so only that screen clears them.
        if (isSavedDocsList) clearFileVersionUpdateTaskList();
        Log.d(logTag, "onDestroy() :: BEGIN ");
    }

    @Override
    protected void onPause() {
        Log.d(logTag, "onPause() :: BEGIN ");
        Log.d(logTag, "onPause() :: isActivityPerformed " + isActivityPerformed + " " + this);
        super.onPause();
        PushService _service = PushService.getPushService();
        if (_service != null) {
            _service.unRegisterPushNotifier(_instance.get());
            _service.setGotIMListener(null);
        }

        unRegisterFeedCountListener();
        Log.d(logTag, "onPause() :: END ");
    }

    protected void makeActivityPerfromed() {
        isActivityPerformed = true;
    }

    @Override
    public void onServiceStartCompleted() {
        super.onServiceStartCompleted();
        // After the service starts, the screen resets to a normal folder list from page 0.
        currentPage = 0;
        isSavedDocsList = false;
        setupHeaderView();
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView = (SwipeMenuRecyclerView) findViewById(R.id.main_files_list);
        Cache.docsListener = _instance.get();
        resetEmptyText(false);

        final PushService service = PushService.getPushService();
        if (service != null) {
            service.registerPushNotifier(_instance.get());
        }
    }

    @Override
    public void onFileHandled(final Object convertView, String result) {
        // A null or empty result becomes -1. A non-numeric result makes parseInt throw.
        // convertView must be an MFile.
        int fileStatusUpdated = -1;
        if (result != null && !result.isEmpty()) {
            fileStatusUpdated = Integer.parseInt(result);
        }
        final MFile document = (MFile) convertView;
        document.fileDownloadStatus = fileStatusUpdated;
        // The adapter is reached through the weak reference, so a callback arriving after the
        // activity is gone does nothing.
        if (_instance != null && _instance.get() != null && _instance.get().adapter != null)
            _instance.get().adapter.notifyDataSetChanged();
    }

    @Override
    public void onFileOpened() {
        if (_instance != null && _instance.get() != null && _instance.get().adapter != null)
            _instance.get().adapter.notifyDataSetChanged();
    }

    @Override
    public void onDownloadStarted(Object document, Object downloadingId) {
        if (_instance != null && _instance.get() != null && _instance.get().adapter != null)
            _instance.get().adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        Log.d(logTag, "onCreateContextMenu() - BEGIN");
        if (Utility.canShowImage(_instance.get())) {

            AdvancedDocument d = getSelectedDocument();

            if (isSavedDocsList) {
                // If nothing is selected, the row at selectedPosition is used instead, looked up
                // by id in the saved downloads.
                if (d == null)
                    d = (AdvancedDocument) DocsCache.downloadDocuments.getElement(((MModel) docsList.get(selectedPosition)).id);
                if (d != null) {
                    menu.setHeaderTitle(d.name);
                    menu.add(0, 200, 0, getString(R.string.str_remove));
                }
                //remove fileupdate if document is downloading
                for (int i = 0; i < NewAdvancedDocsRecyclerAdapter.taskList.size(); i++) {
                    // One task whose document is downloaded is enough. The whole menu is cleared,
                    // including Remove.
                    if (NewAdvancedDocsRecyclerAdapter.taskList.get(i).getDocument().isDownloaded) {
                        menu.clear();
                        break;
                    }
                }
            } else {
                if (d != null && !d.isFolder) {
                    final MFile document = (MFile) d;
                    menu.setHeaderTitle(document.name);
                    // Download is offered only when the MangoDocs app is enabled and the file is
                    // not saved already.
                    if (AppManager.isMangoDocs && Utility.getAppIndexByAppName("MangoDocs") != -1) {
                        if (!DocsCache.downloadDocuments.contains(document)) {
                            menu.add(0, 1001, 0, getString(R.string.str_download_file));
                        }
                    }
                    menu.add(0, 1002, 1, getString(R.string.str_get_link));
                    // The like and activity items exist only on the latest server. Each one
                    // appears only when its state makes it meaningful.
                    if (isLatestServer) {
                        if (!document.isLiked)
                            menu.add(0, 201, 2, getString(R.string.str_like));
                        if (document.likeCount > 0)
                            menu.add(0, 202, 3, getString(R.string.str_view_like));
                        if (document.hasActivity)
                            menu.add(0, 203, 4, getString(R.string.str_document_feeds));
                    }
                }
            }
        }

        super.onCreateContextMenu(menu, v, menuInfo);
        Log.d(logTag, "onCreateContextMenu() - END");
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The saved-files list shows no options menu at all.
        if (isSavedDocsList) {
            menu.clear();
            return true;
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home) {
            // An open popup takes the first Home press. With no drawer, Home clears the temporary
            // selection and closes the screen. With a drawer, the press is handled by super.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
                return super.onOptionsItemSelected(item);
            } else if (mMenuDrawer == null) {
                DocsCache.tempSelectionObj = null;
                makeActivityPerfromed();
                finish();
                return super.onOptionsItemSelected(item);
            }
        } else if (i == R.id.pin_it) {
            // The shortcut is built for the folder currently shown, taken from the master list by
            // docID.
            final AdvancedDocument advancedDocument = DocsCache.masterDocsList.get(docID);
            final Intent addShortcutIntent = setupShortcut(advancedDocument);
            sendBroadcast(addShortcutIntent);
        } else if (i == R.id.filter) {
            showFileTypeDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void hideComposeBtn() {
        // Alpha 0 hides the button, but it stays in the layout and can still receive touches.
        findViewById(R.id.compose_btn).setAlpha(0);
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
        super.onItemClick(parent, v, position, id);

    }

    //region Swipe to refresh methods
    @Override
    public void onRefresh() {
        // When offline, the spinner is stopped right away, because no request will end it.
        if (Utility.isNetworkAvailable(getApplicationContext())) {
            // The filter is cleared first so the reloaded list is not narrowed by old filter text.
            clearFilterText();
            if (isSavedDocsList)
                sendSelectedDocs();
            else refreshDocs2();
        } else swipeRefreshLayout.setRefreshing(false);
    }
    //endregion

    @Override
    public void onMoreClick() {
        String[] strings = Utility.getAppsRelatedShareActions(_instance.get(), "MangoDocs", true);
        final ArrayList<String> selectedItems = new ArrayList<String>(Arrays.asList(strings));
        final Dialog optionDialog = Utility.openComposeDialog(_instance.get(), selectedItems);
        optionDialog.show();
    }

    protected boolean isInSearchMode(){
        return filterEditText != null && !filterEditText.getText().toString().isEmpty();
    }

    @Override
    public void onLoadMore() {
        if (docsList != null) {
            if (isInSearchMode()) {
                // pages of 50 already loaded, then the next one
                int currentPageNumber = docsList.size() / 50;
                if (docsList.size() % 50 != 0) currentPageNumber++;
                currentPageNumber++;
                RequestUtility.searchAdvancedDocsRequestPage(_instance.get(), 379, filterEditText.getText().toString(), _instance.get(), docID, isShareFlow, currentPageNumber);
            } else {
                // pageNumber is rebuilt from the row count only while it is still 1. After that it
                // just counts up. For example, 100 rows gives page 2 here, and page 3 is
                // requested.
                if (pageNumber == 1) {
                    pageNumber = docsList.size() / 50;
                    if (docsList.size() % 50 != 0) pageNumber++;
                }
                pageNumber++;
                // These three virtual lists use their own paged request, but only on the latest
                // server. Every other docID pages as a folder.
                if ((docID.equalsIgnoreCase("RECENT") || docID.equalsIgnoreCase("SHARED") || docID.equalsIgnoreCase("PINNED")) && isLatestServer)
                    RequestUtility.sendNewDocsDetails(_instance.get(), docID, _instance.get(), pageNumber);
                else
                    RequestUtility.sendFolderDocRequest(docID, _instance.get(), getApplicationContext(), pageNumber);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.compose_btn) {
            // Press fades the button to half opacity. Release restores it and opens the compose
            // options. Cancel only restores it.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.startAnimation(UiUtility.getAnimation(1.0f, 0.5f));
                    break;
                case MotionEvent.ACTION_UP:
                    v.startAnimation(UiUtility.getAnimation(0.5f, 1.0f));
                    if (v.getId() == R.id.compose_btn) {
                        updateUniversalComposeOptions();
                        final Dialog optionDialog = Utility.openComposeDialog(_instance.get(), pendingDocIds);
                        optionDialog.show();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    v.startAnimation(UiUtility.getAnimation(0.5f, 1.0f));
                    break;
            }
        } else super.onTouch(v, event);
        // The touch is always consumed, whichever branch ran.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // This marks the activity as performed before the popup opens, the same way other
            // in-app navigation does.
            isActivityPerformed = true;
            showMoreOptionPopup();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLowMemory() {
        Log.d(logTag, "onLowMemory : BEGIN");
        Utility.handleLowMemory();
        super.onLowMemory();
        Log.d(logTag, "onLowMemory : END");
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Only these flags are updated from a new intent. The current list is not rebuilt
                // here.
                isShareFlow = bundle.getBoolean("isShareFlow");
                isMove = bundle.getBoolean("isMove");
                isFromProjectAction = bundle.getBoolean("isFromProjectAction");
            }
        }

        Log.d(logTag, "onNewIntent() - BEGIN isShareFlow : " + isShareFlow);
        Log.d(logTag, "onNewIntent() - END");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1000:
                // This covers request 1000 and checks only the first permission. No rationale plus
                // not granted means the user chose not to be asked again, so the settings dialog
                // is shown instead.
                if (permissions.length > 0 && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                        PermissionUtil.showPermissionDialogSetting(_instance.get(), permissions[0], false);
                    }
                }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
