package com.ms.engage.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IGotDocsList;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.model.DownloadTransaction;
import com.ms.engage.model.MAMenuItem;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.BottomSheetMenu;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Vector;

/**
 * Base screen for folder and file lists. handleUI routes messages by what, then arg1, then arg2,
 * and updates the list, footer, header and refresh spinner to match.
 */
public class DocsBaseActivity extends ProjectBaseActivity implements IGotDocsList, IPushNotifier,
        IUpdateFeedCountListener, IFileDownloadListener, OnHeaderItemClickListener, DialogInterface.OnCancelListener,
        SwipeRefreshLayout.OnRefreshListener, OnComposeActionTouch, OnLoadMoreListener
{
    protected NewAdvancedDocsRecyclerAdapter adapter;
    protected String docID;
    protected String emptyDocTypeMessage;
    protected boolean isFromProjectAction;
    protected String projectId;
    /**
     * This flag is static, so every DocsBaseActivity instance shares it. In share flow,
     * uploadFolders is listed instead of folders, and most header actions are left out.
     */
    public static boolean isShareFlow;
    public boolean showHeader;

    private String mimeTypeFilter;
    protected boolean isServerVersion12_9;
    protected boolean isShortcutFlow;
    protected MAToolBar headerBar;
    protected SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Weak self-reference that the handlers below use as the context for toasts and header
     * actions.
     */
    protected WeakReference<DocsBaseActivity> _instance;
    private DownloadTransaction downloadTransaction;
    private final Vector<AdvancedDocument> docsList;
    private int currentPage;
    BottomSheetMenu bottomSheetMenu;

    @Override
    public void handleUI(Message msg) {
        switch (msg.what) {
            case 1:
                switch (msg.arg1) {
                    case 38:
                    case 325:
                    case 379:
                        switch (msg.arg2) {
                            case 3: {
                                // Here msg.obj must be a HashMap. Absent keys are read as null.
                                HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;

                                String previousRequestStr = (String) map.get("searchPageStr");

                                int serverListSize = 0;
                                // A missing serverListSize stays 0, which can never reach 50, so
                                // the footer stays hidden.
                                if (map.get("serverListSize") != null) {
                                    serverListSize = (Integer) map.get("serverListSize");
                                }

                                // The footer is shown only when the local count is a multiple of
                                // 5, the folder is "0", and the server sent at least 50. For
                                // example, 50 local with 50 from the server shows it; 47 local
                                // hides it. An empty list (0 % 5 == 0) also takes this path. For
                                // other folders, a multiple of 5 leaves the footer unchanged.
                                if (docsList.size() % 5 == 0) {
                                    if (docID.equalsIgnoreCase("0")) {
                                        if (serverListSize >= 50) {
                                            adapter.setFooter(true);
                                        } else {
                                            adapter.setFooter(false);
                                        }
                                    }
                                } else {
                                    adapter.setFooter(false);
                                }

                                // This runs after the footer logic so that an empty search result
                                // always wins and hides the footer.
                                if (DocsCache.searchDocsList.size() == 0) {
                                    if (adapter != null) {
                                        adapter.setFooter(false);
                                        adapter.notifyDataSetChanged();
                                        resetEmptyText(false);
                                        ((TextView) findViewById(R.id.empty_list_label)).setText(emptyDocTypeMessage);
                                    }
                                }
                                setAdapterToDocList();

                                break;
                            }
                            case 4: {
                                String strMessage = (String) msg.obj;
                                if (showHeader) {
                                    headerBar.hideProgressLoaderInUI();
                                }

                                // The toast is shown only for a message that is not blank. The
                                // footer is cleared either way.
                                if (strMessage != null && strMessage.trim().length() > 0) {
                                    MAToast.makeText(getApplicationContext(), strMessage, Toast.LENGTH_SHORT);
                                }
                                adapter.setFooter(false);
                                resetEmptyText(false);
                                break;
                            }
                        }
                        return;
                    case 277:
                    case 55:
                    case 278:
                    case 382:
                        // The down icon is hidden for every arg2, not just 3 and 4.
                        headerBar.hideDownIcon();
                        switch (msg.arg2) {
                            case 3: {
                                if (showHeader) {
                                    headerBar.hideProgressLoaderInUI();
                                } else if (getParent() != null && ((ProjectDetailsView) getParent()).headerBar != null) {
                                    ((ProjectDetailsView) getParent()).headerBar.hideProgressLoaderInUI();
                                }
                                if (docID != null && docID.length() > 0) {
                                    resetEmptyText(false);
                                    // The master list is tried first, then the search list. Either
                                    // way the result is cast to MFolder, so docID must name a
                                    // folder.
                                    AdvancedDocument document = (AdvancedDocument) DocsCache.masterDocsList.get(docID);
                                    if (document == null) {
                                        document = (MFolder) DocsCache.searchDocsList.getElement(docID);
                                    }
                                    if (document != null) {
                                        MFolder folder = (MFolder) document;
                                        // The "u" folder has its requestStatus reset to -1
                                        // whenever it is redisplayed.
                                        if (docID.equalsIgnoreCase("u")) {
                                            folder.requestStatus = -1;
                                        }
                                        setDocsForList(folder.folders, folder.files);
                                        // Keeps the active sort on the folder. A sort position
                                        // other than 0 means sorting by file name, and sort order
                                        // 0 means ascending.
                                        folder.isFileNameSorting = DocsCache.currentSortPos != 0;
                                        folder.isAscSorting = DocsCache.currentSortOrder == 0;
                                    }
                                }

                                // -1 marks "no count sent" and leaves the footer as it was. A
                                // count under 50 hides the footer, and 50 or more shows it.
                                int docCount = -1;
                                if (msg.obj != null) {
                                    docCount = (Integer) msg.obj;
                                }

                                if (docCount != -1 && adapter != null) {
                                    if (docCount < 50) {
                                        adapter.setFooter(false);
                                    } else {
                                        adapter.setFooter(true);
                                    }
                                }

                                buildDocsList();
                                break;
                            }
                            case 4: {
                                String message = (String) msg.obj;
                                if (showHeader) {
                                    headerBar.hideProgressLoaderInUI();
                                }

                                if (message != null && message.trim().length() > 0) {
                                    MAToast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
                                }
                                if (adapter != null) {
                                    adapter.setFooter(false);
                                }
                                Bundle extras = getIntent().getExtras();
                                // When the screen was opened from a link, this outcome closes it.
                                // isActivityPerformed is set before finish().
                                if (extras != null && extras.containsKey("FROM_LINK")) {
                                    boolean fromLink = getIntent().getExtras().getBoolean("FROM_LINK");
                                    if (fromLink) {
                                        isActivityPerformed = true;
                                        finish();
                                    }
                                }
                                break;
                            }
                        }
                        // The pull-to-refresh spinner is stopped whatever arg2 was.
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        return;
                    case 373:
                    case 369:
                    case 368:
                        // For arg2 4 this only toasts and returns. Selection mode, the list and
                        // the move/delete panel are left as they were.
                        if (msg.arg2 == 4) {
                            MAToast.makeText(_instance.get(), (String) msg.obj, Toast.LENGTH_LONG);
                            return;
                        }

                        // Leaves selection mode before the list is rebuilt from the current
                        // folder.
                        if (adapter != null) {
                            adapter.setSelectionMode(false);
                            adapter.notifyDataSetChanged();
                        }

                        if (docID != null && docID.length() > 0) {
                            AdvancedDocument document = DocsCache.masterDocsList.get(docID);
                            if (document == null) {
                                document = (MFolder) DocsCache.searchDocsList.getElement(docID);
                            }
                            if (document != null) {
                                MFolder folder = (MFolder) document;
                                if (docID.equalsIgnoreCase("u")) {
                                    folder.requestStatus = -1;
                                }
                                setDocsForList(folder.folders, folder.files);
                            }
                        }
                        buildDocsList();
                        findViewById(R.id.move_delete_panel).setVisibility(View.GONE);

                        // 368 stops after the rebuild. 369 and 373 go on to a full refresh, with
                        // the spinner shown first so it is visible while onRefresh runs.
                        if (msg.arg1 == 368) {
                            return;
                        }

                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(true);
                        }
                        onRefresh();
                        return;
                }
                break;
            case 2:
                switch (msg.arg1) {
                    case -152:
                        switch (msg.arg2) {
                            case 3: {
                                Vector<?> docs = (Vector<?>) msg.obj;
                                findViewById(R.id.progress_large).setVisibility(View.GONE);

                                // The empty text falls back to empty_doc_list_msg when no message
                                // was set or the message is blank.
                                if (docs == null || docs.size() == 0) {

                                    TextView emptyListView = findViewById(R.id.empty_list_label);
                                    if (emptyDocTypeMessage == null || emptyDocTypeMessage.trim().length() == 0) {
                                        emptyDocTypeMessage = getString(R.string.empty_doc_list_msg);
                                    }

                                    emptyListView.setText(emptyDocTypeMessage);
                                    setAdapterToDocList();
                                }

                                // The vector that came in msg.obj is cleared once it has been
                                // handled, so the sender's vector ends up empty.
                                if (docs == null) {
                                    return;
                                }

                                docs.clear();

                                break;
                            }
                            case 2: {
                                MFolder folder = (MFolder) msg.obj;

                                if (folder != null && (folder.folders.size() != 0
                                        || folder.files.size() != 0)) {

                                    setDocHeaderTitle((isFromProjectAction) ? getString(R.string.str_files) : UiUtility.getFolderName(folder, _instance.get()));

                                    if (!mimeTypeFilter.equalsIgnoreCase("*/*")) {
                                        refreshDocsList();
                                    } else {
                                        setDocsForList(isShareFlow ? folder.uploadFolders : folder.folders, folder.files);
                                        buildDocsList();
                                    }

                                } else {
                                    findViewById(R.id.progress_large).setVisibility(View.GONE);

                                    TextView emptyListView = findViewById(R.id.empty_list_label);
                                    if (emptyDocTypeMessage == null || emptyDocTypeMessage.trim().length() == 0) {
                                        emptyDocTypeMessage = getString(R.string.empty_doc_list_msg);
                                    }
                                    emptyListView.setText(emptyDocTypeMessage);
                                    setAdapterToDocList();
                                    // The local list is emptied after the empty adapter is set.
                                    docsList.clear();
                                }
                                break;
                            }
                        }
                        return;
                    case -153:
                        switch (msg.arg2) {
                            case 3: {
                                findViewById(R.id.progress_large).setVisibility(View.GONE);

                                // Only a folder found in the search list, and not in the master
                                // list, is marked with requestStatus 3.
                                if (docID != null) {
                                    if (DocsCache.masterDocsList.get(docID) == null) {
                                        MFolder folder = (MFolder) DocsCache.searchDocsList.getElement(docID);
                                        if (folder != null) {
                                            folder.requestStatus = 3;
                                        }
                                    }
                                }
                                if (docsList == null || docsList.size() == 0) {
                                    TextView emptyListView = findViewById(R.id.empty_list_label);
                                    if (emptyDocTypeMessage == null || emptyDocTypeMessage.trim().length() == 0) {
                                        emptyDocTypeMessage = getString(R.string.empty_doc_list_msg);
                                    }
                                    emptyListView.setText(emptyDocTypeMessage);
                                    setAdapterToDocList();
                                }
                                if (docsList == null) {
                                    return;
                                }

                                docsList.clear();

                                break;
                            }
                            case 2: {
                                if (docID != null) {
                                    AdvancedDocument document = DocsCache.masterDocsList.get(docID);
                                    MFolder folder = document == null
                                            ? (MFolder) DocsCache.searchDocsList.getElement(docID) : (MFolder) document;
                                    if (folder != null) {
                                        folder.requestStatus = 2;
                                        // The folder named "root" gets no header actions in place
                                        // of a title.
                                        if (folder.name.equalsIgnoreCase("root")) {
                                            removeHeaderActions();
                                        } else {
                                            setDocHeaderTitle(isFromProjectAction ? getString(R.string.str_files) : UiUtility.getFolderName(folder, _instance.get()));
                                        }
                                        setDocsForList(isShareFlow ? folder.uploadFolders : folder.folders, folder.files);
                                    }
                                }

                                // A filtered view returns after refreshDocsList and skips
                                // buildDocsList.
                                if (!mimeTypeFilter.equalsIgnoreCase("*/*")) {
                                    refreshDocsList();
                                    return;
                                }

                                buildDocsList();

                                break;
                            }
                        }
                        return;
                    case -148:
                        if (showHeader) {
                            headerBar.showProgressLoaderInUI();
                        }
                        return;
                    case 38:
                        if (showHeader)
                            headerBar.hideProgressLoaderInUI();
                        return;
                    case -154:
                        buildDocsList();
                        return;
                    case -155:
                        if (showHeader) {
                            headerBar.removeAllActionViews();
                        }
                        return;
                    case -156: {
                        // Header actions are rebuilt from scratch. Nothing is done without a
                        // header.
                        if (!showHeader) {
                            return;
                        }
                        headerBar.removeAllActionViews();

                        showComposeBtnOld();

                        if (docID != null && !docID.equalsIgnoreCase("0")) {
                            AdvancedDocument document = (AdvancedDocument) DocsCache.masterDocsList.get(docID);
                            if (document == null) {
                                document = (MFolder) DocsCache.searchDocsList.getElement(docID);
                            }
                            MFolder folder = document != null && document.isFolder ? (MFolder) document : null;
                            // Sort and project actions are left out for the folders "p", "g", "c"
                            // and "op", for the RECENT, SHARED, PINNED, AUTO_DELETE_FILES and
                            // Offline Files ids, for non-folders, and in share flow.
                            if (!docID.equalsIgnoreCase("p") && !docID.equalsIgnoreCase("g") && !docID.equalsIgnoreCase("c") && !docID.equalsIgnoreCase("op") && !isShareFlow && folder != null && !folder.id.equalsIgnoreCase("RECENT") && !folder.id.equalsIgnoreCase("SHARED") && !folder.id.equalsIgnoreCase("PINNED") && !folder.id.equalsIgnoreCase("AUTO_DELETE_FILES") && !folder.id.equalsIgnoreCase("Offline Files")) {

                                // Sort appears only on server version 12.9, never in the reports
                                // folder, and only when the folder has files.
                                if (isServerVersion12_9 && !folder.id.equalsIgnoreCase("REPORTS_FOLDER_NAME") && !folder.files.isEmpty()) {
                                    headerBar.setTextAwesomeButtonAction(R.drawable.sort_action, R.string.far_fa_exchange, _instance.get());

                                }
                                // The cubes action needs a project id and a screen with no parent
                                // activity.
                                if (getParent() == null && projectId != null && !projectId.isEmpty()) {
                                    headerBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_cubes, _instance.get());
                                }
                            }
                        } else if (!isShareFlow) {
                            if (getParent() == null && projectId != null && !projectId.isEmpty()) {
                                headerBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_cubes, _instance.get());
                            }
                            headerBar.hideDownIcon();
                        }

                        // The what's-new icon is shown only at folder "0" outside share flow. In
                        // share flow at "0", the screen instead shows a select-folder title and
                        // hides the search box.
                        if (docID == null || !docID.equalsIgnoreCase("0")) {
                            headerBar.hideWhatsNewIcon();
                        } else if (isShareFlow) {
                            headerBar.setActivityName(getString(R.string.str_select_folder), _instance.get(), true);
                            findViewById(R.id.search_box_layout).setVisibility(View.GONE);
                        } else {
                            headerBar.setWhatsNewIcon(_instance.get(),
                                    Cache.allUnreadNotifyCount,
                                    MAConversationCache.convUnreadCount);
                        }
                        return;
                    }
                    case -157: {
                        if (showHeader) {
                            String newTitle = (String) msg.obj;
                            // In shortcut flow the title is always shown, and a guest viewing
                            // Files may also get a Done button.
                            if (isShortcutFlow) {
                                headerBar.removeAllActionViews();

                                headerBar.setActivityName(newTitle, _instance.get(), true);

                                if (newTitle.equalsIgnoreCase(getString(R.string.str_files)) && Engage.isGuestUser) {

                                    MFolder folder = (MFolder) DocsCache.masterDocsList.get(docID);

                                    if (folder != null) {

                                        if (folder.parentDocID != null) {

                                            // Because && binds tighter than ||, Done shows when
                                            // the parent is not "0", or when folderRel is set and
                                            // is not "g".
                                            if (!folder.parentDocID.equalsIgnoreCase("0") || folder.folderRel != null && !folder.folderRel.equalsIgnoreCase("g")) {
                                                headerBar.setTextButtonAction(R.string.done,
                                                        getString(R.string.done).toUpperCase(), _instance.get());
                                            }
                                        }
                                    }
                                }
                            } else if (!isShareFlow) {
                                headerBar.removeAllActionViews();

                                // A guest on the Files title returns early, and the title's flag
                                // follows isFromProjectAction. The project-name swap below is
                                // skipped.
                                if (newTitle.equalsIgnoreCase(getString(R.string.str_files)) && Engage.isGuestUser) {
                                    headerBar.setActivityName(newTitle, _instance.get(), isFromProjectAction);
                                    return;
                                }

                                // A title that equals the project's name is replaced with
                                // ConfigurationCache.FilesLabel.
                                newTitle = (projectId != null && MATeamsCache.getProject(projectId) != null && MATeamsCache.getProject(projectId).name.equalsIgnoreCase(newTitle)) ? ConfigurationCache.FilesLabel : newTitle;
                                headerBar.setActivityName(newTitle, _instance.get(), true);
                            }
                        }
                        return;
                    }
                    case -133:
                        if (!showHeader)
                            return;

                        if (headerBar != null && !isShareFlow)
                            headerBar.setWhatsNewIcon(_instance.get(),
                                    Cache.allUnreadNotifyCount,
                                    MAConversationCache.getInstance().convUnreadCount);
                        return;
                    case -187:
                        // Shows only the downloaded documents with no folders. -187 then sends the
                        // selection, once the list has been built.
                        setDocsForList(new Vector<>(), DocsCache.downloadDocuments);
                        buildDocsList();
                        sendSelectedDocs();
                        return;
                    case -129:
                        setDocsForList(new Vector<>(), DocsCache.downloadDocuments);
                        buildDocsList();
                        return;
                    case -132:
                        if (adapter != null) {
                            adapter.handleCancelUI();
                        }
                        return;
                    case -130:
                        switch (msg.arg2) {
                            case 381:
                                // A non-null obj is a document to open. When download is not
                                // allowed, the list is redrawn to undo any change and a toast is
                                // shown.
                                if (msg.obj != null) {
                                    AdvancedDocument document = (AdvancedDocument) msg.obj;
                                    if (Utility.canDownloadFolderFile(document.docRole)) {
                                        openDocument(document);
                                    } else {
                                        if (adapter != null) {
                                            adapter.notifyDataSetChanged();
                                        }
                                        MAToast.makeText(this, getString(R.string.not_download_permistion), Toast.LENGTH_SHORT);
                                    }

                                } else {
                                    // A null obj fills in the bottom sheet tagged "bottom", and
                                    // only while its dialog is showing.
                                    DialogFragment fragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag("bottom");
                                    if (fragment != null) {
                                        if (fragment.getDialog() != null && fragment.getDialog().isShowing()) {

                                            AdvancedDocument document = getSelectedDocument();
                                            boolean isMenuChanged = false;
                                            // Each allowed item goes in at index 0, so items added
                                            // later sit above earlier ones. Items the menu already
                                            // holds are skipped, so a repeated message adds
                                            // nothing.
                                            if (Utility.canRenameFolderFile(document.docRole + "", document.parentDocID)) {

                                                MAMenuItem item = new MAMenuItem();
                                                item.setTittle(getString(R.string.str_rename)).setCode(206);

                                                if (!bottomSheetMenu.menuItems.contains(item)) {
                                                    bottomSheetMenu.menuItems.add(0, item);
                                                    isMenuChanged = true;
                                                }
                                            }

                                            if (Utility.canShowAccessTrakingFolderFile(document.docRole)) {
                                                MAMenuItem item = new MAMenuItem();
                                                item.setTittle(getString(R.string.get_access_model)).setCode(207);
                                                if (!bottomSheetMenu.menuItems.contains(item)) {
                                                    bottomSheetMenu.menuItems.add(0, item);
                                                    isMenuChanged = true;
                                                }
                                            }


                                            // Offline is offered only for files that are not yet
                                            // in downloadDocuments and whose download status is
                                            // neither 0 nor 1.
                                            if (!document.isFolder && AppManager.isMangoDocs && Utility.getAppIndexByAppName("MangoDocs") != -1) {


                                                if (!DocsCache.downloadDocuments.contains(document)) {

                                                    // This point is reached only when !isFolder, which
                                                    // is what the MFile cast depends on.
                                                    int downloadStatus = ((MFile) document).fileDownloadStatus;

                                                    if (downloadStatus != 0 && downloadStatus != 1 && Utility.canDownloadFolderFile(document.docRole)) {
                                                        MAMenuItem item = new MAMenuItem();
                                                        item.setTittle(getString(R.string.available_offline)).setCode(1001);

                                                        if (!bottomSheetMenu.menuItems.contains(item)) {
                                                            bottomSheetMenu.menuItems.add(0, item);
                                                            isMenuChanged = true;
                                                        }


                                                    }
                                                }


                                            }

                                            if (Utility.canShareFileFolder(document.docRole)) {
                                                MAMenuItem item = new MAMenuItem();
                                                item.setTittle(getString(document.isFolder ? R.string.share_folder : R.string.str_share)).setCode(208);
                                                if (!bottomSheetMenu.menuItems.contains(item)) {
                                                    bottomSheetMenu.menuItems.add(0, item);
                                                    isMenuChanged = true;
                                                }
                                            }


                                            // The menu is redrawn only if an item was added. The
                                            // progress indicator is hidden in every case.
                                            if (isMenuChanged) {
                                                bottomSheetMenu.notifyData();
                                            }
                                            bottomSheetMenu.hideProgress();
                                        }
                                    }
                                }
                                break;
                            case 420:
                                // Redisplays the current folder like the refresh above, without
                                // storing sort flags.
                                if (docID != null && docID.length() > 0) {
                                    AdvancedDocument document = (AdvancedDocument) DocsCache.masterDocsList.get(docID);
                                    if (document == null) {
                                        document = (MFolder) DocsCache.searchDocsList.getElement(docID);
                                    }
                                    if (document != null) {
                                        MFolder folder = (MFolder) document;
                                        if (docID.equalsIgnoreCase("u")) {
                                            folder.requestStatus = -1;
                                        }
                                        setDocsForList(folder.folders, folder.files);
                                    }
                                }
                                buildDocsList();
                                break;

                            // Any other arg2 just redraws the current adapter.
                            default:
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                break;
                        }
                        return;
                }
                break;
            default:
                return;
        }
        super.handleUI(msg);
    }
}
