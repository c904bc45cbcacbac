/*
 * Shows the contents of one document folder, looked up by id in DocsCache (first masterDocsList,
 * then searchDocsList), lets the user filter it by typed text, and walks back up through parent
 * folders. onCreate reads the launch intent (a VIEW action, a create-shortcut request, or plain
 * extras) to pick docID, then fills the list through setDocsForList and buildDocsList.
 * onServiceStartCompleted repeats a similar setup and then attaches the adapter. The text watcher
 * feeds the current folder's full contents back to the adapter filter on each change. The back key
 * and the toolbar home button both go through navigateBack, which closes the drawer, finishes the
 * screen, or swaps docID for the parent's id and rebuilds the list in place.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.GreaterThanElevenHelper;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import java.lang.ref.WeakReference;
import java.util.Vector;

/**
 * The fields used here but not declared here (docID, adapter, filterEditText, mMenuDrawer,
 * folderId, isShareFlow and others) are inherited from DocsBaseActivity; this subclass adds intent
 * handling, filtering and back navigation.
 */
public class DocsListActivity extends DocsBaseActivity {

    public static final int DEFAULT_STATE = 0;

    /**
     * Set in onCreate and again in onServiceStartCompleted; onStart reads its extras to restore
     * the share and project flags, and onResume checks it for a SEARCH action.
     */
    private Intent launchIntent;
    /**
     * Static, so it outlives single instances. It takes the first docID seen while it is empty,
     * and navigateBack clears it when backing into a group, project, report, department,
     * opportunity or root parent, so the next screen opened records its own id.
     */
    private static String firstDocId="";

    /**
     * Filters the current folder's folders and files with the typed text.
     */
    private final TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Does nothing until an adapter exists, so typing before the list is built changes
            // nothing.
            if (s != null && adapter != null) {
                // Prepares the empty-list label before filtering, so that if no item matches, the
                // label shows emptyDocTypeMessage.
                resetEmptyText(true);
                ((TextView) findViewById(R.id.empty_list_label)).setText(emptyDocTypeMessage);
                // Same two-step lookup used across this class: masterDocsList by id, falling back
                // to searchDocsList. The cast assumes docID names a folder.
                AdvancedDocument d = DocsCache.masterDocsList.get(docID);
                // If d is not from masterDocsList, then referring new object
                MFolder baseFolder = (MFolder) (d == null ? (MFolder) DocsCache.searchDocsList.getElement(docID) : d);
                Vector vector = new Vector<>();
                if (baseFolder != null) {
                    // For the "Offline Files" id the list is built from
                    // DocsCache.downloadDocuments instead of subfolders. The cached folder's files
                    // vector is cleared in place, so the files appended below add nothing.
                    if (docID.equalsIgnoreCase("Offline Files")) {
                        vector.addAll(DocsCache.downloadDocuments);
                        baseFolder.files.clear();
                    } else {
                        // In the share flow uploadFolders is used instead of folders, matching
                        // what setDocsForList was given when this folder was opened.
                        vector.addAll(isShareFlow ? baseFolder.uploadFolders : baseFolder.folders);
                    }
                    Vector<MFile> files = baseFolder.files;
                    // The adapter is refreshed only when files is non-null; otherwise it keeps its
                    // current contents and filter.
                    if (files != null) {
                        vector.addAll(files);
                        // Order matters: the data is reset to the full folder contents and the
                        // footer removed before the filter runs, so each change filters the whole
                        // list rather than narrowing the last result. Example: typing "ab" and
                        // then deleting back to "a" re-filters every item against "a".
                        adapter.setData(vector);
                        adapter.setFooter(false);
                        adapter.getFilter().filter(s.toString().trim());
                    }
                }
            }
        }
    };

    /**
     * Handles one step of back navigation and returns true on every path. An open drawer is closed
     * first. At the top-level id "0" the activity finishes, or with ishome toggles the drawer.
     * Otherwise the current folder's parent is looked up: with no known parent the screen
     * finishes, else the list is rebuilt in place for the parent. ishome is true from the toolbar
     * home button and false from the back key.
     */
    private boolean navigateBack(boolean ishome) {
        if (this.mMenuDrawer != null) {
            int drawerState = this.mMenuDrawer.getDrawerState();
            // Drawer states 8 and 4 are compared as raw values. In those states a back press only
            // closes the drawer and leaves the folder view as it is.
            if (drawerState == 8 || drawerState == 4) {
                this.mMenuDrawer.closeMenu();
                return true;
            }
        }

        // Hide move and delete panel when user navigate back from current folder to parent folder.
        findViewById(R.id.move_delete_panel).setVisibility(View.GONE);
        if (this.docID != null) {
            // Id "0" is the top level, and it is also the id onCreate uses when no intentDocId is
            // given.
            if (this.docID.equals("0")) {
                // In the share flow, leaving the top level finishes with result code 501 and no
                // data intent.
                if (isShareFlow) {
                    setResult(501, null);
                    makeActivityPerfromed();
                    finish();
                    return true;
                }
                Log.d("DocsListActivity", "onKeyDown() :: Setting result  BACK_KEY_PRESSED_RESULT_CODE !!!");
                Log.d("DocsListActivity", "onKeyDown() :: getCallingActivity() " + getCallingActivity());
            
                // At the top level, the home button opens or closes the side drawer instead of
                // leaving the screen; the back key falls through to finishing.
                if (ishome && mMenuDrawer != null) {
    				mMenuDrawer.toggleMenu();
    				return true;
    			}
                setResult(RESULT_CANCELED);
                SharedPreferences sharedPreferences = PulsePreferencesUtility.INSTANCE.get(_instance.get());
                String domain_landing_page = sharedPreferences.getString("domain_landing_page", "D");
                // Unless the screen came from a photo/video share or the domain landing page is
                // "FILE", the drawer selection and active screen position are reset to the saved
                // landing_page_index, or to Constants.DEFAULT_MODEL_POSITION if it is unset. With
                // the default "D" preference this reset happens.
                if(!isFromSharePhotoVideo && !domain_landing_page.equalsIgnoreCase("FILE")) {
                    int defaultPos = sharedPreferences.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
                    MenuDrawer.setSelectedIndex(defaultPos);
                    Utility.setActiveScreenPosition(_instance.get(), defaultPos);
                }
                makeActivityPerfromed();
                finish();
                return true;
            } else {
            	
            	boolean isBackToSpecialFlow = false;
                // Finds the current folder only to learn its parentDocID; the fallback cast
                // assumes the search element is a folder.
                AdvancedDocument selectedObj = DocsCache.masterDocsList.get(docID);
                // If selected doc is not from masterDocsList, then referring new object
                if (selectedObj == null) {
                    selectedObj = (MFolder) DocsCache.searchDocsList.getElement(docID);
                }

                // If both masterDocsList and searchDocsList donot have selectedObj, transfer control back to main activity.
                if (selectedObj == null || selectedObj.parentDocID == null) {
                    // When opened from side navigation, the drawer selection is restored to the
                    // landing page index before finishing, as in the root case.
                    if (getIntent().hasExtra("from_side_navigation")) {
                        SharedPreferences sharedPreferences = PulsePreferencesUtility.INSTANCE.get(_instance.get());
                        int defaultPos = sharedPreferences.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
                        MenuDrawer.setSelectedIndex(defaultPos);
                        Utility.setActiveScreenPosition(_instance.get(), defaultPos);
                    }
                	makeActivityPerfromed();
                    finish();
                    return true;
                }
                // A parent of GROUP, REPORTS_FOLDER_NAME, PROJECT, DEPARTMENT, OPPORTUNITY or "0",
                // matched without regard to case, marks this as the top folder of a special
                // section, and firstDocId is cleared.
                if (selectedObj.parentDocID.equalsIgnoreCase("GROUP") || selectedObj.parentDocID.equalsIgnoreCase("REPORTS_FOLDER_NAME")
                		|| selectedObj.parentDocID.equalsIgnoreCase("PROJECT") || selectedObj.parentDocID.equalsIgnoreCase("DEPARTMENT") 
                		|| selectedObj.parentDocID.equalsIgnoreCase("OPPORTUNITY") || selectedObj.parentDocID.equalsIgnoreCase("0") ){
                	isBackToSpecialFlow = true;
                	
                	firstDocId="";
                }

                // Screens launched from a project action close instead of walking up into the
                // special section parent.
                if (isBackToSpecialFlow && getIntent().getBooleanExtra("isFromProjectAction", false)){
                	makeActivityPerfromed();
                    finish();
                    return true;
                }
                
                // folderId is the starting folder remembered by onCreate for menu-drawer and link
                // launches. Backing out of that folder finishes the screen rather than showing its
                // parent, and restores the drawer selection when launched from the drawer.
                if(folderId!=null && !folderId.isEmpty()) {
					if(docID.equals(folderId)){
						if(getIntent() != null){
							if(getIntent().hasExtra("from_menu_drawer")){
								SharedPreferences sharedPreferences = PulsePreferencesUtility.INSTANCE.get(_instance.get());
						        int intLandingPageIndex = sharedPreferences.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
						        MenuDrawer.setSelectedIndex(intLandingPageIndex);
							}
						}
						makeActivityPerfromed();
						finish();
						return true;
					}
				}
                
                // Get parent object to display on view.
                String parentDocID = selectedObj.parentDocID;
                // From here the same activity is reused. The parent replaces the current folder,
                // paging restarts at 1 and the saved-docs flag is cleared, so paging state does
                // not carry over from the child folder.
                selectedObj = DocsCache.masterDocsList.get(parentDocID);
                isSavedDocsList = false;
                pageNumber = 1;
                
                if (adapter != null) {
                    adapter.setFooter(false);
                }
                // If selectedObj is null, read it from searchDocsList.
                if (selectedObj == null) {
                    selectedObj = (MFolder) DocsCache.searchDocsList.getElement(parentDocID);
                }

                // If the parent is in neither cache, nothing is rebuilt and the old list stays on
                // screen, though the filter is still cleared below.
                if(selectedObj != null){
                    if (null != swipeRefreshLayout) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    resetEmptyText(false);
                    // docID is updated before buildDocsList, so the rebuild and later back presses
                    // refer to the parent.
                    docID = selectedObj.id;
                    MFolder f = (MFolder) selectedObj;
                    // A folder named "root", in any case, gets no header actions; any other folder
                    // shows its name as the title.
                    if (f.name.equalsIgnoreCase("root")) {
                        removeHeaderActions();
                    } else {
                        setDocHeaderTitle(f.name);
                    }
                    setDocsForList(isShareFlow ? f.uploadFolders : f.folders, f.files);
                    // Drops any selection held in DocsCache for the child folder before the
                    // parent's list is built.
                    DocsCache.tempSelectionObj = null;
                    buildDocsList();
                }
            }
        }
        // Shared tail for the in-place path and for a null docID: refresh the options menu, hide
        // the result text, and clear the filter while re-attaching the watcher.
        GreaterThanElevenHelper.invalidateOptionsMenu(_instance.get());
        findViewById(R.id.resultTextField).setVisibility(View.GONE);
        clearFilterText();
        return true;
    }

    /**
     * Called when the activity is starting. This is where most initialization
     * should have been done.
     *
     * @param savedInstanceState Bundle object contains the data which most recently
     *                           supplied in onSaveInstanceState(Bundle).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The search box and filter field are looked up only after super.onCreate, and the field
        // is created here only if the base class left it null.
        Log.d("DocsListActivity", "onCreate() :: BEGIN ");
        super.onCreate(savedInstanceState);
        findViewById(R.id.search_box_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.search_box_layout).setBackgroundResource(R.color.cardWhite);

        if (filterEditText == null) {
            filterEditText = (EditText) findViewById(R.id.filter_edit_text);
        }
        filterEditText.setHint(getString(R.string.str_search_file));
        filterEditText.setBackgroundResource(R.drawable.search_background_grey);
        // The hint gets three leading spaces, and the first is replaced by a search icon ImageSpan
        // sized to 1.25 times the text size. Example: 16px text gives (int)(16 × 1.25) = 20, so a
        // 20 × 20 icon.
        SpannableString ss = new SpannableString("   "+filterEditText.getHint());
        Drawable d = ContextCompat.getDrawable(_instance.get(), R.drawable.search_icon);
        int intTextSize = (int)(filterEditText.getTextSize() * 1.25);
        d.setBounds(0, 0, intTextSize, intTextSize );
        ImageSpan span = new ImageSpan(d);
        ss.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        filterEditText.setHint(ss);

        // _instance is a WeakReference to this activity, used as the context for preference and
        // helper calls. It is set here, again in onStart while PushService runs, and in
        // onServiceStartCompleted.
        _instance = new WeakReference<>(this);

        launchIntent = this.getIntent();
        // Intent handling happens here only when a PushService exists; otherwise only
        // openScreenFromPendingIntent runs.
        if (PushService.getPushService() != null) {
            launchIntent = this.getIntent();
            if (launchIntent != null) {
                // A VIEW intent carries the document id as its data string. A folder found in
                // masterDocsList is reopened in a new DocsListActivity with request code 106,
                // passing the share, project and folder chooser flags. This instance finishes
                // either way.
                if (launchIntent.getAction() != null && launchIntent.getAction().equalsIgnoreCase("android.intent.action.VIEW")) {
                    String documentId = launchIntent.getDataString();
                    AdvancedDocument currentDocument = DocsCache.masterDocsList.get(documentId);
                    if (currentDocument != null && currentDocument.isFolder) {
                        if (!documentId.equalsIgnoreCase("c") && !documentId.equalsIgnoreCase("p") && !documentId.equalsIgnoreCase("g") && !documentId.equalsIgnoreCase("op")) {
                            MFolder f = (MFolder) currentDocument;
                        }
                        Intent i = new Intent(_instance.get(), DocsListActivity.class);
                        i.putExtra("intentDocId", documentId);
                        i.putExtra("isShareFlow", isShareFlow);
                        i.putExtra("isFromProjectAction", isFromProjectAction);
                       
                        Bundle currentIntentBundle=getIntent().getExtras();
                        if (currentIntentBundle!= null) {
                        	i.putExtra("fromFolderChooser", currentIntentBundle.getBoolean("fromFolderChooser", false));
                        }
                        
                        startActivityForResult(i, 106);
                    }
                    finish();
                } else if (launchIntent.getAction() != null && launchIntent.getAction().equalsIgnoreCase(Intent.ACTION_CREATE_SHORTCUT)) {

                    // When the "last_logged_in" preference is true, or absent, LoginView is
                    // started instead of a shortcut being built.
                    if (PulsePreferencesUtility.INSTANCE.get(_instance.get()).getBoolean("last_logged_in", true)) {
                        Intent i = new Intent(getApplicationContext(), LoginView.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        startActivity(i);
                    } else {
                        Bundle doc_info = launchIntent.getExtras();
                        if (doc_info != null) {
                            docID = doc_info.getString("intentDocId");
                        }
                        // A missing or empty id falls back to the top-level id "0".
                        if (docID == null || docID.equals("")) {
                            docID = "0";
                        }
                        isShareFlow = false;
                        isShortcutFlow = true;

                        DocsCache.getInstance();
                        Log.d("DocsListActivity", "onCreate() :: BEGIN " + DocsCache.masterDocsList.size());
                        AdvancedDocument doc = DocsCache.masterDocsList.get(docID);
                        MFolder f = (MFolder) doc;
                        Log.d("DocsListActivity", "onCreate() :: BEGIN " + f);
                        // A shortcut result is set only when the id names a cached folder;
                        // otherwise the activity finishes without setting one here.
                        if (f != null) {
                            Intent i = setupShortcut(doc);
                            Log.d("", "i" + " " + i);
                            setResult(RESULT_OK, i);
                        }
                    }
                    finish();
                } else {
                    // Normal launch: the extras decide the folder id and the flags. With no extras
                    // nothing is loaded here.
                    Bundle b = launchIntent.getExtras();
                    if (b != null) {

                        openScreenFromPendingIntent(launchIntent);

                        docID = b.getString("intentDocId");
                        isShareFlow = b.getBoolean("isShareFlow");
                        isFromProjectAction = b.getBoolean("isFromProjectAction");
                        projectId = b.getString("projectId");
                        Log.d("DocsListActivity", "onCreate() :: BEGIN " + docID);
                        if (docID == null) {
                            docID = "0";
                        }
                        
                        // Only the first screen opened since firstDocId was last cleared records
                        // its id.
                        if (firstDocId.equals("")) {
                        	firstDocId=docID;
                        }

                        DocsCache.getInstance();
                        Log.d("DocsListActivity", "onCreate() :: BEGIN " + DocsCache.masterDocsList.size());
                        AdvancedDocument doc = DocsCache.masterDocsList.get(docID);
                        // If doc is not from masterDocsList, then referring new object
                        MFolder baseFolder = (MFolder) doc;
                        if (baseFolder == null) {
                            baseFolder = (MFolder) DocsCache.searchDocsList.getElement(docID);
                        }
                        Log.d("DocsListActivity", "onCreate() :: BEGIN basefolder " + baseFolder);
                        Log.d("DocsListActivity", "onCreate() :: BEGIN intent " + launchIntent);
                        // A launch from the menu drawer or a link goes ahead even when the folder
                        // is not cached. folderId then remembers the starting folder so
                        // navigateBack finishes there.
                        if (baseFolder != null || (b.containsKey("from_menu_drawer") || fromLink)) {

                            if (b.containsKey("from_menu_drawer") || fromLink) {
								folderId = docID;
							}
                            if (baseFolder == null) {
                                // Reached only when the remembered id is empty, for example when
                                // intentDocId is given as ""; the screen then finishes.
                                if (folderId == null || folderId.isEmpty()) {
                                	makeActivityPerfromed();
                                    finish();
                                    Log.d("DocsListActivity", "onCreate() :: END isShareFlow " + isShareFlow);
                                    return;
                                }
                                // A new MFolder titled with str_files is built for the id and put
                                // into masterDocsList, so later lookups by the text watcher and by
                                // navigateBack find it.
                                baseFolder = new MFolder(docID, getString(R.string.str_files), "true");
                                DocsCache.masterDocsList.put(baseFolder.id, baseFolder);
                            }
                            
                            // Only non-root folders get a title; project-action launches always
                            // show the generic files title.
                            if (!baseFolder.name.equalsIgnoreCase("root")) {
                                findViewById(R.id.search_box_layout).setVisibility(View.VISIBLE);
                                Log.d("DocsListActivity", "onCreate() :: BEGIN " + baseFolder.name);
                                setDocHeaderTitle(isFromProjectAction ? getString(R.string.str_files) : baseFolder.name);
                            }

                            setDocsForList(isShareFlow ? baseFolder.uploadFolders : baseFolder.folders, baseFolder.files);
                            buildDocsList();
                        } else {
                            //showing toast for folder shortcuts when it's deleted
                            if (launchIntent.getAction() != null && launchIntent.getAction().equalsIgnoreCase("com.ms.engage.action.LAUNCH_DOC")) {
                                // Only LAUNCH_DOC shortcut intents show the loading message before
                                // finishing; other launches finish silently.
                                MAToast.makeText(getApplicationContext(), getString(R.string.str_folder_shortcut_loading_msg), Toast.LENGTH_SHORT);
                            }
                            makeActivityPerfromed();
                            finish();
                        }
                    }
                }
            }
        } else {
            if (launchIntent != null) {
                openScreenFromPendingIntent(launchIntent);
            }
        }
        Log.d("DocsListActivity", "onCreate() :: END isShareFlow " + isShareFlow);

    }


    /**
     * If there is a more than its assigned text, clear that filter string.
     * Also, remove listener.
     */
    @Override
    protected void removeFilterText() {
        // Removing filter string.
        if (filterEditText != null) {
            // Unlike clearFilterText, the watcher is not re-added. The empty text set next runs no
            // filter, and later typing filters nothing until the watcher is attached again.
            filterEditText.removeTextChangedListener(searchTextWatcher);
            filterEditText.setText("");
        }
    }

    /**
     * Removes filter string
     */
    @Override
    protected void clearFilterText() {
        if (filterEditText != null) {
            // Removing text change listener
            filterEditText.removeTextChangedListener(searchTextWatcher);
            // The watcher is detached while the text is emptied, so setText runs no filter pass,
            // and is then re-attached for later typing.
            filterEditText.setText("");
            // Adding text change listener
            filterEditText.addTextChangedListener(searchTextWatcher);
            if (adapter != null) {
                NewAdvancedDocsRecyclerAdapter.docsFilter docsFilter = (NewAdvancedDocsRecyclerAdapter.docsFilter) adapter.getFilter();
                // Resets the adapter filter's stored oldConstraint to empty, matching the now
                // empty field.
                docsFilter.oldConstraint = "";
            }

        }
    }

    /**
     * Called when the current activity is being destroyed
     */
    @Override
    protected void onDestroy() {
        Log.d("DocsListActivity", "onDestroy() :: BEGIN ");
        super.onDestroy();

        Log.d("DocsListActivity", "onDestroy() :: BEGIN ");

    }


    /**
     * Called when a hardware key is pressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("DocsListActivity", "onKeyDown() :: BEGIN " + docID);
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            Bundle currentScreenDataBundle = getIntent().getExtras();

            // A back press in a folder chooser launch cancels the whole chooser at once and drops
            // any temporary selection, instead of walking up folder by folder.
            if (currentScreenDataBundle != null && currentScreenDataBundle.getBoolean("fromFolderChooser", false)) {
                DocsCache.tempSelectionObj = null;
                setResult(RESULT_CANCELED);
                makeActivityPerfromed();
                finish();
            } else {
                navigateBack(false);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            // The search key is passed to the base class except at the top level "0", where it is
            // consumed and does nothing.
            if (!docID.equals("0")) {
                return super.onKeyDown(keyCode, event);
            }
            return true;

        }
        // Any other key returns false without calling the base class.
        Log.d("DocsListActivity", "onKeyDown() :: END");
        return false;
    }

    /**
     * A call-back for when the user presses the home button.
     *
     * @param item A MenuItem object
     * @return Return true to consume this click and prevent others from executing.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Bundle currentScreenDataBundle = getIntent().getExtras();
                // The toolbar home button takes the same path as the back key but with ishome
                // true, which at the top level toggles the drawer.
                navigateBack(true);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called when current activity goes into the background.
     */
    @Override
    protected void onPause() {
        Log.d("DocsListActivity", "onPause() :: BEGIN ");
        super.onPause();
        Log.d("DocsListActivity", "onPause() :: END ");
    }

    /**
     * Called when the activity loads from the background.
     */
    @Override
    protected void onResume() {
        Log.d("DocsListActivity", "onResume() :: BEGIN ");
        super.onResume();
        // When PushService is running and the launch action is SEARCH, header action views are
        // removed and the options menu is rebuilt.
        if (PushService.isRunning) {
            if (launchIntent != null) {

                if (launchIntent.getAction() == null || !"android.intent.action.VIEW".equals(launchIntent.getAction())) {
                    if (launchIntent.getAction() != null && "android.intent.action.SEARCH"
                            .equals(launchIntent.getAction())) {
                        Log.d("DocsListActivity", "onResume() :: search action ");
                        headerBar.removeAllActionViews();
                        GreaterThanElevenHelper.invalidateOptionsMenu(_instance.get());
                    }
                }
            }
        }


        Log.d("DocsListActivity", "onResume() :: END ");
        // The filter field is reset and re-armed on each resume unless search mode is active.
        if (!isInSearchMode()) {
            updateFilterUI();
        }
    }

    /**
     * Updates the filter relate UI components
     */
    @Override
    protected void updateFilterUI() {
        filterEditText.setVisibility(View.VISIBLE);
        // Removing the watcher before adding it keeps it registered only once across repeated
        // resumes, and the clear in between triggers no filter pass.
        filterEditText.removeTextChangedListener(searchTextWatcher);
        filterEditText.setText("");
        filterEditText.addTextChangedListener(searchTextWatcher);
        if (filterEditText != null) {
            // The field starts without focus or cursor so it does not take focus on resume. The
            // touch listener below makes it focusable on first touch and returns false, so the
            // touch is still handled normally.
            filterEditText.setCursorVisible(false);
            filterEditText.setFocusable(false);
            filterEditText.setFocusableInTouchMode(false);
        }
        filterEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                if (filterEditText != null) {
                    filterEditText.setCursorVisible(true);
                    filterEditText.setFocusable(true);
                    filterEditText.setFocusableInTouchMode(true);
                }
                return false;
            }
        });
    }

    /**
     * initialization for the Activity
     */
    @Override
    public void onServiceStartCompleted() {
        // Repeats onCreate's intent handling once the service is ready. Unless a branch finishes
        // and returns early, it rebuilds the list and attaches the adapter through
        // setAdapterToDocList. A VIEW action just finishes here.
        super.onServiceStartCompleted();
        launchIntent = this.getIntent();
        if (launchIntent != null) {
            if (launchIntent.getAction() != null && launchIntent.getAction().equalsIgnoreCase("android.intent.action.VIEW")) {
                finish();
            } else if (launchIntent.getAction() != null && launchIntent.getAction().equalsIgnoreCase(Intent.ACTION_CREATE_SHORTCUT)) {
                if (PulsePreferencesUtility.INSTANCE.get(_instance.get()).getBoolean("last_logged_in", true)) {
                    Intent i = new Intent(getApplicationContext(), LoginView.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    startActivity(i);
                    finish();
                    return;
                }
                Bundle doc_info = launchIntent.getExtras();
                if (doc_info != null) {
                    docID = doc_info.getString("intentDocId");
                }
                // Unlike onCreate's shortcut path, only a null id falls back to "0" here; an empty
                // string is looked up as it is.
                if (docID == null) {
                    docID = "0";
                }

                isShareFlow = false;
                isShortcutFlow = true;

                DocsCache.getInstance();
                Log.d("DocsListActivity", "onCreate() :: BEGIN " + DocsCache.masterDocsList.size());
                AdvancedDocument d = DocsCache.masterDocsList.get(docID);
                MFolder f = (MFolder) d;
                Log.d("DocsListActivity", "onCreate() :: BEGIN " + f);
                // A missing folder marks the activity as performed directly and finishes without a
                // result.
                if (f == null) {
                    isActivityPerformed = true;
                    finish();
                    return;
                }
                if (f.name.equalsIgnoreCase("root")) {
                    removeHeaderActions();
                }
                else {
                    setDocHeaderTitle(isFromProjectAction ? getString(R.string.str_files) : f.name);
                }

                Vector<MFolder> tempFolders = isShareFlow ? f.uploadFolders : f.folders;
                setDocsForList(tempFolders, f.files);
            } else {
                Bundle b = launchIntent.getExtras();
                if (b != null) {
                    docID = b.getString("intentDocId");

                    isShareFlow = b.getBoolean("isShareFlow");

                    Log.d("DocsListActivity", "onCreate() :: BEGIN " + docID);
                    if (docID == null) {
                        docID = "0";
                    }

                    if (firstDocId.equals("")) {
                    	firstDocId=docID;
                    }
                    
                    Log.d("DocsListActivity", "onCreate() :: docID " + docID);
                    DocsCache.getInstance();
                    Log.d("DocsListActivity", "onCreate() ::  " + DocsCache.masterDocsList.size());
                    AdvancedDocument d = DocsCache.masterDocsList.get(docID);
                    MFolder f = (MFolder) d;
                    // A folder missing from masterDocsList, or one with no name, ends the screen.
                    // This path does not check searchDocsList.
                    if (f == null || f.name == null) {
                        if (launchIntent.getAction() != null && launchIntent.getAction().equalsIgnoreCase("com.ms.engage.action.LAUNCH_DOC")) {
                            MAToast.makeText(getApplicationContext(), getString(R.string.str_folder_shortcut_loading_msg), Toast.LENGTH_SHORT);
                        }
                        finish();
                        return;
                    }
                    if (f.name.equalsIgnoreCase("root")) {
                        removeHeaderActions();
                    } else {
                        setDocHeaderTitle(isFromProjectAction ? getString(R.string.str_files) : f.name);
                    }

                    Vector<MFolder> tempFolders = isShareFlow ? f.uploadFolders : f.folders;
                    setDocsForList(tempFolders, f.files);
                } else {
                    // With no extras, the docID already set on this instance is reused to rebuild
                    // the list, if it names a cached folder.
                    if (docID != null && DocsCache.masterDocsList != null) {
                        Log.d("DocsListActivity", "onCreate() :: docID--2 " + docID);
                        Log.d("DocsListActivity", "onCreate() ::  " + DocsCache.masterDocsList.size());
                        AdvancedDocument d = DocsCache.masterDocsList.get(docID);
                        if (d != null) {
                            MFolder f = (MFolder) d;
                            if (f.name.equalsIgnoreCase("root")) {
                                removeHeaderActions();
                            }else {
                                setDocHeaderTitle(isFromProjectAction ? getString(R.string.str_files) : f.name);
                            }

                            // Same folder choice as the other branches, with the condition written
                            // the other way round.
                            Vector<MFolder> tempFolders = !isShareFlow ? f.folders : f.uploadFolders;
                            setDocsForList(tempFolders, f.files);
                        }
                    }
                }
            }
            // Runs for every branch that did not return early, including the shortcut and
            // no-extras cases.
            buildDocsList();
        }
        _instance = new WeakReference<>(this);

        Intent i = getIntent();
        if (i.getAction() != null) {
            Intent.ACTION_VIEW.equals(i.getAction());
        }
        setAdapterToDocList();
    }

    @Override
    protected void onStart() {
        Log.d("DocsListActivity", "onStart() :: BEGIN ");
        super.onStart();
        // The weak reference is refreshed only while PushService is running.
        if (PushService.isRunning) {
            _instance = new WeakReference<>(this);
        }

        // The share and project flags are read again from the launch extras on every start; a
        // missing key reads as false.
        if (launchIntent != null) {
            Bundle b = launchIntent.getExtras();
            if (b != null) {
                isShareFlow = b.getBoolean("isShareFlow");
                isFromProjectAction = b.getBoolean("isFromProjectAction");
                Log.d("DocsListActivity", "onStart() :: BEGIN " + isShareFlow);
            }
        }
        Log.d("DocsListActivity", "onStart() :: END ");
    }

    /**
     * Called when the current activity is being no visible in the screen
     */
    @Override
    protected void onStop() {
        Log.d("DocsListActivity", "onStop() :: BEGIN ");
        super.onStop();
        Log.d("DocsListActivity", "onStop() :: END ");
    }
}
