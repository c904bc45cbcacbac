/*
 * Lists one folder of documents, or the downloaded copies, in a recycler view and handles actions
 * on them such as opening, downloading, uploading, moving, deleting, sorting and filtering. The
 * folder id docID is looked up in DocsCache.masterDocsList and then DocsCache.searchDocsList.
 * setDocsForList copies the folder's children into docsList, and buildDocsList with
 * setAdapterToDocList either renders them or sends a load request. Server results reach
 * cacheModified and gotDocsList, which post Messages to mHandler; handleUI then updates the list,
 * footer, header and spinner. Picker and camera screens return through onActivityResult, which
 * adds temporary files to the folder and queues their uploads. Static flags such as isShareFlow
 * come from the launching Intent and are shared by all instances.
 */
package com.ms.engage.ui;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import androidx.appcompat.app.AppCompatDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.Cache.StringBuilderHelper;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IGotDocsList;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.InlineDownloadFile;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.DownloadTransaction;
import com.ms.engage.model.Transaction;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.SavedDocsTables;
import com.ms.engage.upload.MAUploadModel;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.BottomSheetMenu;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Vector;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MModel;
import android.app.Service;
import com.ms.engage.Cache.CacheLogger;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.communication.DebugLogger;
import com.ms.engage.communication.PushService;
import java.util.HashMap;
import java.util.List;
import ms.imfusion.collection.MModelVector;
import ms.imfusion.comm.MResponse;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.Toast;
import com.ms.engage.storage.AdvancedDocumentsTable;
import com.ms.engage.utils.Constants;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import java.util.Iterator;
import java.util.Map;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import com.ms.engage.EngageApp;
import com.ms.engage.model.MAMenuItem;
import com.ms.engage.utils.KUtility;
import androidx.appcompat.widget.Toolbar;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.upload.MAUploadModelQManager;
import com.ms.engage.widget.MAPDFActivity;
import com.ms.engage.widget.exoplyer2.StreamingView;
import android.os.Handler;
import android.view.Gravity;
import android.os.Bundle;
import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.MAConversationCache;
import android.content.pm.PackageManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import java.util.Arrays;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Parcelable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import com.ms.engage.widget.PressEffectHelper;
import com.ms.engage.widget.TextAwesome;
import java.util.Collections;

/**
 * Base screen for a folder's documents list: it builds the header, filters the list by content
 * type, opens or downloads files, queues uploads and checks folder permissions. handleUI routes
 * messages by what, then arg1, then arg2, and updates the list, footer, header and refresh spinner
 * to match.
 */
@SuppressWarnings("deprecation")
public class DocsBaseActivity extends ProjectBaseActivity implements IGotDocsList, IPushNotifier, IUpdateFeedCountListener, IFileDownloadListener, OnHeaderItemClickListener, DialogInterface.OnCancelListener, SwipeRefreshLayout.OnRefreshListener, OnComposeActionTouch, OnLoadMoreListener{

	/**
	 * Same value as the request code that handleSelectFiles and handlePickFromGallery pass to
	 * startActivityForResult; onActivityResult handles it together with the camera code 2 and the
	 * audio code 6.
	 */
	public static final int SELECT_MEDIA_FILE =  8;
	// Declare UI Components.
	private MAUploadModel uploadModel;
	/**
	 * Confirmation dialog for action 204 in clickListener. Its yes button gets a
	 * DeleteFolderFileClickListener and its no button a DocsDismissClickListener.
	 */
	AppCompatDialog alertDialog;

	/**
	 * The Constants.PULSE_PREF store, opened in onCreate. onActivityResult reads
	 * landing_page_index from it to restore the side navigation selection after a cancel.
	 */
	SharedPreferences preferences;

	/**
	 * Created lazily by setAdapterToDocList. refreshDocsList sets it to null so the next
	 * buildDocsList builds a fresh adapter over the filtered docsList. Many handlers check it for
	 * null because messages can arrive before the first build.
	 */
	protected NewAdvancedDocsRecyclerAdapter adapter;
	/**
	 * Assigned in onCreate only when the push service already exists, and otherwise in
	 * onServiceStartCompleted. Every method that touches it assumes one of the two has run.
	 */
	private SwipeMenuRecyclerView recyclerView;
	/**
	 * Toolbar wrapper built on the first setupHeaderView call. When the screen is embedded in a
	 * ProjectDetailsView, some calls use the parent's headerBar instead, as reloadFolder and
	 * showFlyout do.
	 */
	protected MAToolBar headerBar;

	/**
	 * Both are set in onCreate. isLatestServer routes RECENT, SHARED and PINNED to
	 * sendNewDocsDetails and picks ShareScreen as the upload entry screen. isServerVersion12_9
	 * decides whether the -156 header message adds the sort button.
	 */
	protected boolean isLatestServer,isServerVersion12_9;
	/**
	 * Passed as the folder argument of the retry upload transaction in addUploadedFileToList. It
	 * starts empty and is separate from docID, which tracks the folder on screen.
	 */
	protected String folderId = "";
	/**
	 * True while the list shows DocsCache.downloadDocuments instead of a server folder. It
	 * switches pull-to-refresh to sendSelectedDocs, limits the context menu to Remove, clears the
	 * options menu and makes onDestroy cancel the adapter's row tasks.
	 */
	public boolean isSavedDocsList;

	/**
	 * Set first thing in onCreate and used everywhere as the Context and as the listener, so
	 * nothing that reads it may run before onCreate.
	 */
	protected WeakReference<DocsBaseActivity> _instance ;
	/**
	 * Matches the tag "1" passed to ProgressDialogHandler.show and dismiss around move requests
	 * and dismissed in cacheModified.
	 */
	public static final String DIALOG_CHOICE_PROCESSING = "1";

	// Vector to hold the list of Documents for this folder.
	private final Vector<AdvancedDocument> docsList =  new Vector<>();
	/**
	 * docID is the folder on screen. Besides real ids it takes the values the code compares
	 * against: "0" for the root, "Offline Files" for the downloaded list, RECENT, SHARED, PINNED,
	 * AUTO_DELETE_FILES and the group roots. projectId is set only when onCreate runs without a
	 * parent and with a projectId extra.
	 */
	protected String docID = "",projectId;

	/**
	 * Read from the isFromUpload extra. It decides whether the create-folder row shows in
	 * setAdapterToDocList, and it puts isShareFlow back to true after results 103 and 107.
	 */
	private boolean isFromUpload;
	/**
	 * From the FROM_LINK extra. When true, taps in the breadcrumb flyout do nothing, the title tap
	 * opens no flyout, the compose button shows, and a failed folder load finishes the screen.
	 */
	protected boolean fromLink;
	/**
	 * Holds whichever chooser dialog is open: the add menu from showOptionDialog or the
	 * new-version dialog of action 212. Each picker branch in onClick dismisses it before
	 * starting.
	 */
	Dialog actionDialog;
	final String logTag= DocsBaseActivity.class.getSimpleName();

	/* Filter Variables */
	private final Vector<AdvancedDocument> filteredDocsList = new Vector<>();

	/**
	 * clickedPosition is the last tapped row and goes into the search result map. selectedPosition
	 * is the long-pressed row read by getSelectedDocument; it stays -1 until a long press, and
	 * until then getSelectedDocument returns null.
	 */
	private int clickedPosition;
	private int selectedPosition = -1;

	/**
	 * Static, so it is shared by every instance and kept between screens. True while the screen is
	 * used to pick a folder: setDocsForList drops files, pull-to-refresh is disabled, and the
	 * header reads Select folder.
	 */
	public static boolean isShareFlow;
	/**
	 * Read from the isFromCreateFolder extra and also set to true only around
	 * showUploadErrorDialog calls, so the dialog picks the create-folder text.
	 */
	protected boolean isFromCreateFolder;
	/**
	 * Static. When set, onCreate starts one picker at once, and onActivityResult finishes the
	 * screen after any result that does not return early.
	 */
	protected static boolean isFromSharePhotoVideo;
	/**
	 * When true, setDocsForList lists only folders, without RECENT, PINNED and Offline Files, and
	 * the -157 title message takes its own branch that may add a Done button.
	 */
	protected boolean isShortcutFlow;

	/**
	 * The last download transaction built. In openDocument the switches assign it only for
	 * statuses other than 0 and 1, and the shared queue call after them then sends it.
	 */
	private DownloadTransaction downloadTransaction;
	/**
	 * For Checking That Show Header While Screen Load Default true
	 */
	public boolean showHeader = true;
	// Swipe to Refresh.
	protected SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * Breadcrumb flyout from showFlyout. dismissDropDown and the home button dismiss it and set it
	 * back to null.
	 */
	private PopupWindow popupWindow;
	/**
	 * Text for the empty-list label. refreshDocsList fills it for a chosen file type and
	 * resetEmptyText for search or no filter, and the load handlers fall back to
	 * empty_doc_list_msg when it is blank.
	 */
	protected String emptyDocTypeMessage = "";
	/**
	 * Popup from showMoreOptionPopup; MoreOptionClickListener dismisses it before acting on a
	 * choice.
	 */
	private PopupWindow moreOptionsPopup4;
	/**
	 * Set from the isFromProjectAction extra in onNewIntent. It makes the header title read Files,
	 * treats the group root folders as the top of the breadcrumb, and lets team admins pass the
	 * upload checks.
	 */
	protected boolean isFromProjectAction;
	/**
	 * Sort dialog from showPopWindowForSortOpt; each sort option in onClick dismisses it before
	 * changing the sort.
	 */
	private Dialog sortDialog;

	/**
	 * Search box. Any text in it puts the screen in search mode, which changes how onLoadMore
	 * pages and how resetEmptyText picks its message. Several methods check it for null before
	 * reading it.
	 */
	public EditText filterEditText;

	/**
	 * One bottom sheet reused for every long press; recyclerViewLongListener refills its items and
	 * listener each time.
	 */
	BottomSheetMenu bottomSheetMenu = new BottomSheetMenu();
	protected View footerView;
	/**
	 * Filled by updateUniversalComposeOptions with the strings from
	 * Utility.getAppsRelatedShareActions. onStart shows the compose button only when it is
	 * non-empty, and onTouch hands it to Utility.openComposeDialog.
	 */
	private ArrayList<String> pendingDocIds = new ArrayList<>();
	/**
	 * The shareValue extra. onCreate opens AttachmentPreviewActivity when it is 230 and
	 * isFromSharePhotoVideo is set.
	 */
	int pendingIndex;

	// Scroll Related
	protected int pageNumber = 1;
	private String mimeTypeFilter = "*/*";
	/**
	 * Page number sent with search request 38 from handleItemClick. cacheModified raises it when a
	 * page brings back at least one file.
	 */
	private int loadedCount = 1;
	/**
	 * 0 for the server folders and 1 for the saved list. handleListFilterActions ignores a request
	 * for the page already shown.
	 */
	private int currentPage;
	/**
	 * Index checked in the file type dialog, so reopening it shows the last choice; resetEmptyText
	 * puts it back to 0.
	 */
	private int loadOffset;

	/**
	 * Handles taps in the long-press bottom sheet. The view tag is the MAMenuItem code set in
	 * recyclerViewLongListener or in the -130/381 branch of handleUI, and each action works on the
	 * document at selectedPosition.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The sheet is dismissed first so that the dialogs and screens opened below show over
			// the list.
			if (bottomSheetMenu != null) {
				bottomSheetMenu.dismiss();
			}

			// Null when selectedPosition no longer exists in the adapter, in which case the tap
			// does nothing.
			AdvancedDocument doc = getSelectedDocument();
			if (doc != null) {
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
						// The like request gets this activity as its listener.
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
						// makeActivityPerfromed is called before startActivity here, as before
						// each screen change in this class.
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
						// tempSelection holds only this document before the dialog opens, so any
						// later step reading it sees a single item.
						DocsCache.tempSelection.clear();
						DocsCache.tempSelection.put(doc.id, doc);
						final boolean isFolder = doc.isFolder;
						// The question ends with the folder confirmation text for a folder, or
						// with the lowercased word file and a question mark for a file.
						alertDialog = UiUtility.getDialogBox(_instance.get(), null, getString(R.string.str_delete), getString(R.string.delete_alert_are_you_sure_you) + " "
								+ (isFolder ? getString(R.string.delete_folder_confirm_txt) : (getString(R.string.file).toLowerCase() + "?")));
						alertDialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(new DeleteFolderFileClickListener(DocsBaseActivity.this, isFolder));
						alertDialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(new DocsDismissClickListener(DocsBaseActivity.this));
						alertDialog.show();
					}
					break;
					case 205: {
						// Moving also goes through tempSelection; onActivityResult case 100 reads
						// its first entry when the destination comes back.
						DocsCache.tempSelection.clear();
						DocsCache.tempSelection.put(doc.id, doc);
						openMoveDestination();
					}
					break;
					case 210: {
						// Drop the failed upload from its parent folder, the cache and the database
						MFile file = (MFile) doc;
						// The parent is the folder on screen, not file.parentDocID. If it is not
						// cached, nothing is removed and the list is not rebuilt.
						AdvancedDocument parent = DocsCache.masterDocsList.get(docID);
						if (parent != null) {
							MFolder folder = (MFolder) parent;
							int size = folder.files.size();
							for (int i = 0; i < size; i++) {
								// Removal by index is followed by break, so the loop never reads
								// past the shortened vector.
								if (((MModel) folder.files.get(i)).id.equals(file.id)) {
									folder.files.remove(i);
									DocsCache.masterDocsList.remove(file.id);
									// The database delete runs under Cache.lock, the same lock
									// used for the other table writes in this class, and the
									// handle is closed in finally even when the delete throws.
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
							// The list is rebuilt from the folder whether or not a matching file
							// was found.
							setDocsForList(folder.folders, folder.files);
							setAdapterToDocList();
						}
					}
					break;
					case 209:
						// Retry queues the same file again through a new upload transaction.
						DocsBaseActivity.addUploadedFileToList(DocsBaseActivity.this, (MFile) doc);
						break;
					case 211:
						// docID is passed along with the document, so the pin request is tied to
						// the folder on screen.
						RequestUtility.sendPinDocumentRequest(_instance.get(), doc, _instance.get(), docID);
						break;
					case 212: {
						MFile file = (MFile) doc;
						// Builds the new-version chooser from the rating layout: the rating part
						// is hidden and four options are shown. Every option is tagged with the
						// file id, which onClick passes on as the id of the document that gets the
						// new version.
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
						actionDialog.findViewById(R.id.take_photo_layout).setTag(file.id);
						actionDialog.findViewById(R.id.choose_file_layout).setTag(file.id);
						actionDialog.findViewById(R.id.choose_file_chooser).setTag(file.id);
						actionDialog.findViewById(R.id.record_audio_layout).setTag(file.id);
						actionDialog.setCanceledOnTouchOutside(true);
						// The dismiss listener is a separate class that is given this activity.
						actionDialog.setOnDismissListener(new DocsAttachDialogDismissListener(DocsBaseActivity.this));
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

	public static final int BACK_KEY_PRESSED_RESULT_CODE=0;

	/**
	 * Static flags read from the launching Intent in onCreate. isMove makes the Done button return
	 * 555 instead of 501; the other four choose which picker onCreate opens when
	 * isFromSharePhotoVideo is set.
	 */
	protected static boolean isMove;
	protected static boolean isCreateFolder;
	protected static boolean isCamera;
	protected static boolean isRecordAudio;
	protected static boolean isUploadFile;

	/**
	 * Static helper for callers holding an instance. It does nothing when no flyout is open;
	 * otherwise it closes it and points the header arrow down again.
	 */
	public static void dismissDropDown(DocsBaseActivity instance){
		if(instance.popupWindow != null) {
			instance.popupWindow.dismiss();
			instance.headerBar.setDownIcon();
			instance.popupWindow = null;
		}
	}

	/**
	 * Queues a retry upload of an existing temporary file. A new transaction holding the file is
	 * registered in Cache.fileUploadTransactionHashMap, and a CustomGalleryItem rebuilt from the
	 * file's local path, type, size and name is queued under that transaction id.
	 */
	static void addUploadedFileToList(DocsBaseActivity instance, MFile file){
		ArrayList<MFile> files = new ArrayList<>();
		// The transaction keeps the files list itself, so adding the file after the map entry
		// still lands in the registered transaction.
		MTransaction transaction = new Transaction(1, new String[]{instance.folderId}, files);
		Cache.fileUploadTransactionHashMap.put(transaction.id, transaction);

		files.add(file);
		CustomGalleryItem item = new CustomGalleryItem();
		item.id = StringBuilderHelper.build(new StringBuilder());
		item.sdcardPath = file.localStorageViewPath;
		item.mimeType = file.contentType;
		// updatedAt must hold digits only, since Long.parseLong throws NumberFormatException on
		// any other text and nothing is queued then.
		item.updatedAt = Long.parseLong(file.updatedAt);
		item.fileName = file.name;
		item.type = FileUtility.getExtentionOfFile(item.fileName);
		item.fileSize = new StringBuilder().append(file.size).toString();
		item.uploadedTempFile = file;
		item.attachmemt = Utility.getAttachment(item, String.valueOf(System.currentTimeMillis()),"","");
		item.uploadedTempFile = file;
		file.parentDocID = instance.docID;
		// item.tag links the upload to its transaction, because queueUpload passes the same value
		// as the model's tag string.
		item.tag = transaction.id;

		instance.queueUpload(item, item.tag);

		if(instance.adapter != null) {
			instance.adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Opens the upload picker for the current folder after checking that the folder and, unless it
	 * is a root, its parent allow uploads. The picker result comes back with request code 103.
	 */
	private void startUploadFlow() {
		if (Utility.canShowImage(_instance.get())) {
			String docFolderPath="";
		Intent intent;

		// Newer servers use ShareScreen with shareValue 230; older ones use UploadImportedDocument
		// in share-flow mode.
		if(isLatestServer) {
			intent = new Intent(_instance.get(), ShareScreen.class);
			intent.putExtra("isProject",isFromProjectAction);
			intent.putExtra("shareValue",230);
		} else {
			intent = new Intent(getApplicationContext(), UploadImportedDocument.class);
			intent.putExtra("isShareFlow", true);
		}

			// Check whether selected folder has permission of upload or not else show a alert dialog
			if((docID !=null) && (!docID.equalsIgnoreCase("0"))){
				// Only a real folder id reaches here; a null docID or the root "0" skip every
				// check and the picker starts without a target folder.
				AdvancedDocument offlineDoc = DocsCache.masterDocsList.get(docID);
				if(offlineDoc == null) {
					offlineDoc = (AdvancedDocument) DocsCache.searchDocsList.getElement(docID);
				}
				if ((offlineDoc != null) && offlineDoc.isFolder) {
					MFolder tempFolder  = ((MFolder)offlineDoc);
					// Upload is refused when canUpload is false, unless the screen came from a
					// project whose cached Project marks the user as team admin. Example:
					// canUpload false, isFromProjectAction true and a cached projectId with
					// isTeamAdmin true skip the dialog and the flow goes on.
					if(!tempFolder.canUpload
							&& (!isFromProjectAction || projectId == null
							|| !MATeamsCache.master.containsKey(projectId) || !MATeamsCache.getProject(projectId).isTeamAdmin)){
						showUploadErrorDialog(projectId);
						return;
					}
					// Unless the parent is one of the root folders, it must allow uploads too
					if(tempFolder.parentDocID != null){
						MFolder parentFolder  = (MFolder)DocsCache.masterDocsList.get(tempFolder.parentDocID);
						if(parentFolder == null) {
							parentFolder = (MFolder)DocsCache.searchDocsList.getElement(tempFolder.parentDocID);
						}
						boolean isAccessible = true;
						if(parentFolder != null
								&& !(tempFolder.parentDocID.equalsIgnoreCase("GROUP")
								|| tempFolder.parentDocID.equalsIgnoreCase("REPORTS_FOLDER_NAME")
								|| tempFolder.parentDocID.equalsIgnoreCase("PROJECT")
								|| tempFolder.parentDocID.equalsIgnoreCase("DEPARTMENT")
								|| tempFolder.parentDocID.equalsIgnoreCase("OPPORTUNITY")
								|| tempFolder.parentDocID.equalsIgnoreCase("0"))
								&& !parentFolder.canUpload) {
							isAccessible = false;
						}
						if(!isAccessible){
							showUploadErrorDialog(null);
							return;
						}
					}
					AdvancedDocument docsObject = (AdvancedDocument)offlineDoc;
					// The folder's name and id go to the picker so it can show and keep the target
					// folder.
					docFolderPath = docsObject.name;
					intent.putExtra("docFolderPath", docFolderPath);
					intent.putExtra("folderId", docID);
				}
			}
		makeActivityPerfromed();
		startActivityForResult(intent, 103);
		} else {
			// When Utility.canShowImage fails, the not-configured alert shows instead of any
			// picker.
			UiUtility.showAlertDialog(_instance.get(), getString(R.string.str_not_logged_into_box), getString(R.string.str_not_configured));
		}
	}

	/**
	 * Handles a tap on a row. group is the id of the view that was clicked; the value -1, which
	 * the saved-list branch can also force, takes the server search path. Depending on the mode it
	 * opens a file, enters a folder, queues a download in the saved list, or switches to the
	 * Offline Files list.
	 */
	private void handleItemClick(int position,int group) {
		Utility.hideKeyboard(_instance.get());
		if(group != -1){
			clickedPosition = position;
			MModel taskList = adapter.getItemAt(position);
			// The Offline Files entry switches this screen to the saved list instead of opening a
			// folder; loadDocsFromDB2 then fills it from the cache or the database.
			if(taskList.id.equalsIgnoreCase("Offline Files")){
				currentPage = 1;
				docID = taskList.id;
				isSavedDocsList = true;
				emptyDocTypeMessage = "";
				removeFilterText();
				loadDocsFromDB2();
				clearFilterText();
				return;
			}
		}
        if (Utility.canShowImage(_instance.get())) {
            // In the saved list a tap downloads the file again. If any running row task's document
            // is already downloaded, group becomes -1 and nothing is queued.
            if(isSavedDocsList) {
                if(adapter != null && adapter.getTaskList() != null) {
                    for(int i = 0; i < adapter.getTaskList().size(); i++) {
                        if(((InlineDownloadFile) adapter.getTaskList().get(i)).getDocument().isDownloaded) {
                            group = -1;
                            break;
                        }
                    }
                }

                if(group != -1) {
                    try {
                        String state = Environment.getExternalStorageState();
                        if (state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
							// Without storage permission the request is made and the tap ends; the
							// user has to tap again after granting it.
							if (!PermissionUtil.checkStoragePermission(_instance.get())) {
								PermissionUtil.askStorageStatePermission(_instance.get());
								return;
							}
                            if (Utility.isNetworkAvailable(_instance.get())) {
                                AdvancedDocument advanedDoc = adapter.getItemAt(position);
                                ((MFile)advanedDoc).isSavedOnly = false;
                                if(adapter.fileDownloadListener == null) {
                                    adapter.setFileDownloadListener();
                                }
                                // Statuses 0 and 1 are skipped so a second tap does not queue the
                                // same file again; any other status queues a download with
                                // shouldOpen true.
                                if(((MFile)advanedDoc).fileDownloadStatus != 1 && ((MFile)advanedDoc).fileDownloadStatus != 0) {
                                    downloadTransaction = createDownloadTransaction((MFile)advanedDoc, true, false, false, adapter.fileDownloadListener);
                                    TransactionQManager.getInstance().addDownloadAttToQueue(downloadTransaction, advanedDoc);
                                }
                            } else {
                                MAToast.makeText(_instance.get(), getString(R.string.network_error), Toast.LENGTH_LONG);
                            }
                        } else {
                            MAToast.makeText(_instance.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                clickedPosition = position;
                if(group != -1) {
					AdvancedDocument advanedDoc = adapter.getItemAt(position);

					if (!advanedDoc.isFolder) {
						// A file whose upload status in the master cache is 3 opens the action
						// sheet instead of the file.
						int status = adapter.getUploadStatusFromMaster((MFile) advanedDoc);
						if (status == 3) {
							selectedPosition = position;
							recyclerViewLongListener(position);
							return;
						}

						// With Utility.isBoxStorageEnabled true, the file opens in MAWebView at a
						// viewer page on the server, built from Engage.domain, Engage.url and the
						// file id. A file missing from both caches shows the malformed-address
						// toast instead.
						if (Utility.isBoxStorageEnabled(_instance.get())) {
							AdvancedDocument doc = DocsCache.masterDocsList.get(advanedDoc.id);
							MFile file = null;
							if (doc != null) {
								file = (MFile) doc;
							} else {
								file = (MFile) DocsCache.searchDocsList.getElement(advanedDoc.id);
							}
							if (file != null) {
								Intent intent = new Intent(_instance.get(), MAWebView.class);
								intent.putExtra("url", new StringBuilder().append("https://").append(Engage.domain).append(".")
										.append(Engage.url).append("/mobile/files/box_viewer?file_id=").append(file.id).toString());
								intent.putExtra("title", file.name);
								_instance.get().isActivityPerformed = true;
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								_instance.get().startActivity(intent);
							} else {
								MAToast.makeText(_instance.get(), getString(R.string.EXP_MALFORMED_URL), Toast.LENGTH_LONG);
							}
						} else {
							// With the isYard4App resource flag set, the tap asks for the
							// document's allowed actions; the reply comes back as request 381, and
							// handleUI opens the file only if its role allows download.
							if (getResources().getBoolean(R.bool.isYard4App)) {
								RequestUtility.getDocumentRelatedActionsRequest(_instance.get(), _instance.get(), advanedDoc);
							} else {
								openDocument(advanedDoc);
							}
						}
					} else {
						// Entering a folder: the list is filled from the cached folder, or from
						// the row's own object when the folder is not cached, and the loading
						// state is left to buildDocsList.
						boolean isPerformSorting = false;
						if (swipeRefreshLayout != null) {
							swipeRefreshLayout.setRefreshing(false);
						}
						updateFilterUI();
						docID = advanedDoc.id;
						MFolder folder = null;
						if (DocsCache.masterDocsList.get(docID) != null) {
							folder = (MFolder) DocsCache.masterDocsList.get(docID);
						} else {
							folder = (MFolder) DocsCache.searchDocsList.getElement(docID);
						}
						if (folder == null) {
							folder = (MFolder) advanedDoc;
						}
						setDocsForList(folder.folders, folder.files);

						// The footer loader shows only when at least 50 rows are listed, the page
						// size onLoadMore works with; for example 50 rows show it and 49 do not.
						if (!isSavedDocsList && !isShareFlow && adapter != null && docsList.size() >= 50) {
							adapter.setFooter(true);
						} else {
							adapter.setFooter(false);
						}
						// Sorting is needed unless the folder is already sorted the current way
						boolean isSameSortPos = (!folder.isFileNameSorting && DocsCache.currentSortPos == 0)
								|| (folder.isFileNameSorting && DocsCache.currentSortPos == 1);
						// Example: isFileNameSorting true with currentSortPos 1, and isAscSorting
						// false with currentSortOrder 1, match on both counts, so no reload
						// happens; changing the order to 0 makes isPerformSorting true.
						boolean isSameSortOrder = (folder.isAscSorting && DocsCache.currentSortOrder == 0)
								|| (!folder.isAscSorting && DocsCache.currentSortOrder == 1);
						if (isSameSortPos && isSameSortOrder) {
							isPerformSorting = false;
						} else {
							isPerformSorting = true;
						}

						if (isPerformSorting) {
							// requestStatus -1 marks the folder for a forced load. With more than
							// one upload folder the folder is reloaded at once; otherwise
							// buildDocsList sends the request itself when it sees -1 and the
							// folder is not the root.
							folder.requestStatus = -1;
							if (folder.uploadFolders.size() > 1) {
								setupHeaderView();
								reloadFolder();
								return;
							}
						}
						buildDocsList();
					}
				} else {
					// Server search: -148 shows the header loader, then request type 38 goes out
					// with "10" and loadedCount as its last two parameters.
					Log.i(logTag, "sendSearchRequest() - Search on Server :: " + loadedCount);

					Message message = mHandler.obtainMessage(2, -148, -148);
					mHandler.sendMessage(message);

					String requestBody[] = { Engage.sessionId, null, "DOCU", "10", ""+loadedCount};
                    Transaction transaction = new Transaction(1, "POST", Engage.completeUrl, Utility.getCookie(), 38, requestBody,
                            Cache.responseHandler, _instance.get(), null, 0);

					TransactionQManager.getInstance().addRoRToQueue(transaction);
				}
			}
		} else {
			UiUtility.showAlertDialog(_instance.get(), getString(R.string.str_not_logged_into_box), getString(R.string.str_not_configured));
		}
	}

	/**
	 * Removes the long-pressed document from the saved list: its row in the saved-docs table, the
	 * file on disk and its entry in DocsCache.downloadDocuments. It reads docsList at
	 * selectedPosition directly, so it must follow a long press.
	 */
	private void removeDownloadedDocument() {

		String docId = ((MModel) docsList.get(selectedPosition)).id;
		MFile file = (MFile) DocsCache.masterDocsList.get(docId);
		if (file == null) {
			file = (MFile) DocsCache.searchDocsList.getElement(docId);
		}
		SQLiteDatabase db = null;
		synchronized (Cache.lock) {
			try {
				db = new DBManager(_instance.get()).getReadableDatabase();
				SavedDocsTables.deleteDownloadedDocument(db, docId);
				if(file != null) {

					MFile downloadedDocument = (MFile) DocsCache.downloadDocuments.getElement(docId);

					// When the saved copy has the same version as the current file, the path
					// recorded on the current file is deleted; otherwise the path recorded on the
					// saved copy is deleted.
					if((downloadedDocument != null) && downloadedDocument.versionNumber.equals(file.versionNumber)) {
						if(file.localStorageDownloadedPath != null) {
							File toDelete = new File(file.localStorageDownloadedPath);
							if(toDelete.exists()) {
								toDelete.delete();
							}
						}
					} else {
						if((downloadedDocument != null) && (downloadedDocument.localStorageDownloadedPath!= null)) {
							File toDelete = new File(downloadedDocument.localStorageDownloadedPath);
							if(toDelete.exists()) {
								toDelete.delete();
							}
						}
					}
					// The cached MFile is also reset so the regular folder list stops showing it
					// as downloaded.
					DocsCache.downloadDocuments.remove(file.id);
					file.localStorageViewPath = null;
					file.localStorageDownloadedPath = null;
					file.isDownloaded = false;
				} else {
					// A document found only in the saved list is removed from there alone.
					MFile offlineDocument = (MFile) DocsCache.downloadDocuments.getElement(docId);
					if(offlineDocument.localStorageDownloadedPath!= null) {
						File toDelete = new File(offlineDocument.localStorageDownloadedPath);
						if(toDelete.exists()) {
							toDelete.delete();
						}
					}
					DocsCache.downloadDocuments.remove(offlineDocument.id);
				}

				// -129 makes handleUI rebuild the list from downloadDocuments.
				Message message = mHandler.obtainMessage(2, -129, -129);
				mHandler.sendMessage(message);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(db != null) {
					db.close();
				}
			}
		}
	}

	/**
	 * Shows the saved documents. An empty cache hides the list, shows the large spinner and starts
	 * DocsDbLoaderThread; otherwise the cached downloads are listed at once, with no folders.
	 */
	private void loadDocsFromDB2() {
		if(DocsCache.downloadDocuments.size() == 0) {
			recyclerView.setVisibility(View.GONE);
			swipeRefreshLayout.setVisibility(View.GONE);
			findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
			new DocsDbLoaderThread(this).start();
			Log.d(logTag, "loadDocsFromDB() : END");
		} else {
			setDocsForList(new Vector<>(), DocsCache.downloadDocuments);
			buildDocsList();
			setAdapterToDocList();
		}
	}


	/**
	 * Called with each finished transaction. The superclass runs first; the code here then acts
	 * only where the response was not already handled, while the listing, search and action blocks
	 * further down run in every case. Most UI work is posted to mHandler as Messages for handleUI.
	 */
	@Override
	public MResponse cacheModified(MTransaction aTransaction) {
		// The raw response table is taken before super.cacheModified so it can be logged and read
		// later.
		HashMap<String, Object> aTable = aTransaction.mResponse.response;
		MResponse aResponse = super.cacheModified(aTransaction);
		DebugLogger.logMap("table ", aTable, logTag);
		Log.d(logTag, "response.isError " + aResponse.isError);
		int requestType = aTransaction.requestType;
		// The progress dialog tagged "1" is dismissed for every response, whatever the request
		// type.
		ProgressDialogHandler.dismiss(_instance.get(), "1");

		CacheLogger.logValue("requestType ", requestType, logTag);

		if (!aResponse.isHandled) {
			if (aResponse.isError) {
				switch (requestType) {
					case 38:
					case 55:
					case 278:
					case 382:
						// Folder load errors are ignored in the saved list. Otherwise the folder
						// named by extraInfo gets requestStatus 3 so buildDocsList shows it as
						// loaded instead of spinning, and the error text goes to handleUI with
						// arg2 4.
						if (!isSavedDocsList) {
							String pErrorMsg = aResponse.errorString;
							String documentID = (String) aTransaction.extraInfo;
							if (documentID != null) {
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
							// For 278 and 382 a success-style message with the server file count
							// is also sent, so the cached list is still shown after the error
							// toast. The count stays -1 unless the response data has
							// ServerFileSize and an adapter exists.
							if(requestType==278||requestType==382){
								int serverListSize=-1;
								if(aTable.get("data")!=null&&adapter!=null&&((HashMap)aTable.get("data")).containsKey("ServerFileSize"))serverListSize=(Integer) ((HashMap)aTable.get("data")).get("ServerFileSize");
								Message aMes = mHandler.obtainMessage(1, requestType, 3, serverListSize);
								mHandler.sendMessage(aMes);
								if (swipeRefreshLayout != null)
									swipeRefreshLayout.setRefreshing(false);
							}
						}
						break;
					case 125:
						// Errors for request 125 matter only in the saved list. The error text, if
						// any, is posted as a what -1 message.
						if (isSavedDocsList) {

							if (swipeRefreshLayout != null)
								swipeRefreshLayout.setRefreshing(false);

							String aErrorString = aResponse.errorString;
							if (aErrorString != null && aErrorString.trim().length() > 0) {
								Message aPbMsg = mHandler.obtainMessage(-1, 1, 1, aErrorString);
								mHandler.sendMessage(aPbMsg);
							}

							String documentID = aTransaction.requestParam[1];
							// Ids containing a colon are skipped. When the saved copy's version
							// differs from the one in tempSavedDocuments, the saved version is
							// updated in memory and in the saved-docs table, and -129 rebuilds the
							// list.
							if (documentID != null && !documentID.contains(":")) {

								if (DocsCache.downloadDocuments != null && DocsCache.downloadDocuments.size() > 0) {

									MFile doc = (MFile) DocsCache.downloadDocuments.getElement(documentID);
									MFile document = (MFile) DocsCache.tempSavedDocuments.getElement(documentID);

									if (doc != null && document != null && !doc.versionNumber.equalsIgnoreCase(document.versionNumber)) {
										doc.versionNumber = document.versionNumber;
										// The database is opened with the push service's context;
										// with no service running, the new version stays in memory
										// only.
										Service pushService = PushService.getPushService();
										if (pushService != null) {
											DBManager dbManager = new DBManager(pushService.getApplicationContext());
											SQLiteDatabase db = dbManager.getWritableDatabase();
											try {
												SavedDocsTables.updateFileVersionNumber(db, documentID, document.versionNumber);
											} catch (Exception e) {
												e.printStackTrace();
											} finally {
												if (db != null && db.isOpen())
													db.close();
											}
										}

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
						mHandler.sendMessage(mHandler.obtainMessage(-1, 0, 0, aResponse.errorString));
						break;

					case 352:
						// Errors of request 352 refresh the rows only when they concern the folder
						// on screen.
						if (aTransaction.extraInfo.equals(docID)) {
							this.mHandler.sendMessage(this.mHandler.obtainMessage(2, -130, -130));
						}
						break;

					case 368:
					case 369:
					case 373:
						// Errors of these three requests post arg2 4, which handleUI shows as a
						// long toast and then stops.
						ProgressDialogHandler.dismiss(_instance.get(), "1");
						Message aMsg = mHandler.obtainMessage(1,
								requestType, 4, aResponse.errorString);
						mHandler.sendMessage(aMsg);
						break;

					// Errors of request 420 still post -130, so handleUI rebuilds the list from
					// the cache.
					case 420:
						this.mHandler.sendMessage(this.mHandler.obtainMessage(2, -130, -130));
						break;
					default:
						// Any other request type posts its error text with arg2 4.
						String pErrorMsg = aResponse.errorString;
						Message pMsg = mHandler.obtainMessage(1,
								requestType, 4, pErrorMsg);
						mHandler.sendMessage(pMsg);
						break;
				}
			} else {
				// A successful page of search request 38 is merged into the master cache, files
				// only. The page counts as having more results when at least one file arrived;
				// then loadedCount moves on and 2/38 hides the header loader. docsList is cleared
				// and a map with the clicked row and page string is posted as 1/38/3.
				if (requestType == 38) {
					if (!isSavedDocsList) {
						String searchPageStr = (String) aTable.get("PE");
						boolean hasMorePage = false;
						try {
							ArrayList<AdvancedDocument> searchDocuments = (ArrayList<AdvancedDocument>) aTable.get("DOCS_LIST");
							Log.d(logTag, "addFeedsToSearchList() - :: "
									+ searchDocuments);
							if (searchDocuments != null) {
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
						// Example: a page with 3 files and 2 folders keeps the page string and
						// raises loadedCount from 1 to 2; a page of folders only sets the page
						// string to empty and keeps loadedCount.
						if (!hasMorePage)
							searchPageStr = "";
						else {
							loadedCount++;
							mHandler.sendMessage(mHandler.obtainMessage(2, requestType, 3));
						}
						docsList.clear();
						HashMap<String, Object> aMap = new HashMap<>();
						aMap.put("listItemPos", clickedPosition);
						aMap.put("searchPageStr", searchPageStr);

						Message aMsg = mHandler.obtainMessage(1,
								requestType, 3, aMap);
						mHandler.sendMessage(aMsg);

					}
				} else if (requestType == 125) {
					// Only the saved list reads the 125 response. tempSavedDocuments is rebuilt
					// with one MFile per returned entry whose AG value equals a saved document id,
					// carrying the fields the response gives, including the version under VN; -129
					// then rebuilds the list.
					if (isSavedDocsList) {

						if (swipeRefreshLayout != null)
							swipeRefreshLayout.setRefreshing(false);

						ArrayList<HashMap<String, Object>> responseDocs = (ArrayList<HashMap<String, Object>>) aTable.get("DOCS_LIST");
						DocsCache.tempSavedDocuments.clear();
						if (responseDocs != null) {
							for (int i = 0; i < responseDocs.size(); i++) {
								HashMap<String, Object> doc = responseDocs.get(i);
								for (int j = 0; j < DocsCache.downloadDocuments.size(); j++) {
									if (((MModel) DocsCache.downloadDocuments.get(j)).id.equalsIgnoreCase((String) doc.get("AG"))) {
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
										break;
									}
								}
							}
						}
						Message cMsg = mHandler.obtainMessage(2, -129, -129);
						mHandler.sendMessage(cMsg);
					}
				} else if (requestType == 349) {
					// The returned id opens FeedDetailsView, after its updating flag in FeedsCache
					// is cleared.
					String feedId = (String) aResponse.response.get("id");
					if (feedId != null && feedId.trim().length() > 0) {
						Intent aIntent = new Intent(_instance.get(), FeedDetailsView.class);
						aIntent.putExtra("feedId", feedId);
						aIntent.putExtra("from_task", true);
						FeedsCache.getInstance().updateIsUpdatingFlag(feedId, false);
						isActivityPerformed = true;
						startActivity(aIntent);
					}
				} else if (requestType == 368) {
					ProgressDialogHandler.dismiss(_instance.get(), "1");
					mHandler.sendMessage(mHandler.obtainMessage(1,
							requestType, 3));
				} else if (requestType == 373 || requestType == 369) {
					// The affected folder id in requestParam[1] becomes docID, so the rebuild in
					// handleUI shows that folder.
					docID = aTransaction.requestParam[1];
					ProgressDialogHandler.dismiss(_instance.get(), "1");
					mHandler.sendMessage(mHandler.obtainMessage(1,
							requestType, 3));
				}
			}
		}

		// This block sits outside the isHandled check, so it runs for each listing response of
		// these types while the server list is shown, whether it succeeded or not.
		if (!isSavedDocsList) {
			if (requestType == 277 ||
					requestType == 55 ||requestType == 278||
					requestType == 382) {
				int serverListSize=-1;
				// ServerFileSize is read only when the data map has it and an adapter exists;
				// handleUI uses the count to decide the footer.
				if(aTable.get("data")!=null&&adapter!=null&&((HashMap)aTable.get("data")).containsKey("ServerFileSize"))serverListSize=(Integer) ((HashMap)aTable.get("data")).get("ServerFileSize");
				Message aMes = mHandler.obtainMessage(1, requestType, 3, serverListSize);
				mHandler.sendMessage(aMes);
				if (swipeRefreshLayout != null)
					swipeRefreshLayout.setRefreshing(false);
			} else if (requestType == 325 || requestType == 379) {
				// Search results apply only when their search string still equals the text in the
				// box, so replies to older queries are dropped. Request 379 is a further page and
				// keeps the earlier results; 325 clears searchDocsList first.
				String aSearchDocumentID = (String) ((HashMap)aTransaction.extraInfo).get("searchString");
				if (aSearchDocumentID != null && aSearchDocumentID.equalsIgnoreCase(filterEditText.getText().toString().trim())) {
					String aParentDocumentID = (String) ((HashMap)aTransaction.extraInfo).get("searchDocID");
					if (aParentDocumentID != null) {
						AdvancedDocument doc = (AdvancedDocument) DocsCache.masterDocsList.get(aParentDocumentID);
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
					docsList.addAll(DocsCache.searchDocsList);
					// serverListSize is the number of entries in data.files of this reply, which
					// handleUI uses for the footer.
					HashMap<String, Object> aMap = new HashMap<>();
					aMap.put("listItemPos", clickedPosition);
					aMap.put("searchPageStr", "");
					if(aTable.get("data")!=null&&((HashMap<String, Object>) aTable.get("data")).get("files")!=null)aMap.put("serverListSize", ((List<AdvancedDocument>) ((HashMap<String, Object>) aTable.get("data")).get(
							"files")).size());
					Message aMsg = mHandler.obtainMessage(1, requestType, 3, aMap);
					mHandler.sendMessage(aMsg);
				}
			}
		}

		if (!isShareFlow) {
			// Request 381 carries the allowed actions for a document. When extraInfo is the id
			// string of the long-pressed document, -130/381 is sent without obj and handleUI adds
			// items to the open sheet; any other extraInfo goes along as obj and handleUI opens it
			// as a document.
			if (aTransaction.requestType == 381) {
				if (aTransaction.extraInfo != null) {
					MModel selectedFeed = getSelectedDocument();
					Message aMsg;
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
				Message aMsg;

				// Unpinning while PINNED is shown removes the document from the cached PINNED
				// folder right away, from its folders or its files according to its type.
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
					aMsg = this.mHandler.obtainMessage(2, -130,
							requestType);
				}else{
					aMsg = this.mHandler.obtainMessage(2, -130,
							-130);
				}
				this.mHandler.sendMessage(aMsg);
			}
		}
		Log.d(logTag, "gotResponse() - end");
		return aResponse;
	}

	/**
	 * Handles each child screen's result by request code. Capture results (2, 6, 8) add temporary
	 * files and return early; folder results (103, 107) and the move destination (100) rebuild the
	 * list or send a move; other cancels finish the screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(logTag, "onActivityResult() - BEGIN DATA "+data);
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(logTag, "onActivityResult() - BEGIN data "+requestCode+" resultCode "+resultCode);

		// A shortcut install intent coming back from 106 is handed to this screen's own caller,
		// and the screen closes.
		if(requestCode==106) {

			if (data != null && data.getAction() != null && data.getAction().equals("com.android.launcher.action.INSTALL_SHORTCUT")) {

				setResult(resultCode, data);
				makeActivityPerfromed();
				finish();
			}
		}

		// Capture results keep the cancel handling below from running
		boolean isflowHandled = false;
		switch (requestCode) {
			case 2:
			case 6:
			case 8:
				// isShareFlow is cleared because the screen now shows the target folder's files;
				// the folder comes from the result's folderId, with the root "0" as default.
				if (data != null && resultCode == RESULT_OK && data.getSerializableExtra("captured_list") != null) {
					isShareFlow = false;
					docID = data.getExtras().getString("folderId", "0");

					ArrayList<CustomGalleryItem> capturedList = new ArrayList<>();
					capturedList.addAll((ArrayList<CustomGalleryItem>) data.getSerializableExtra("captured_list"));

					CustomGalleryItem item;
					ArrayList<CustomGalleryItem> tempList = new ArrayList<>();
					// Each item that FileUtility.checkForFileSize flags against the limit 200 is
					// taken out and named in one error. Example: a.mp4 and b.mp4 too large give
					// "a.mp4,b.mp4,", and substring drops the final comma before the size text is
					// appended.
					if (capturedList.size() > 0) {
						String msg = "";
						boolean isMediaUnitSizeExceeded = false;
						for (Iterator<CustomGalleryItem> iterator = capturedList.iterator(); iterator.hasNext(); ) {
							item = iterator.next();
							if(FileUtility.checkForFileSize(item.fileSize,200)){
								msg += item.fileName+",";
								isMediaUnitSizeExceeded = true;
								tempList.add(item);
							}
						}

						if(isMediaUnitSizeExceeded) {
							Message messageObj = mHandler.obtainMessage(-1, 1, 1, msg.substring(0, msg.length() - 1) +" "+ String.format(getString(R.string.error_in_uploading_video_file),"200"));
							mHandler.sendMessage(messageObj);
						}

						// The items are removed after the loop, since removing them from
						// capturedList while its iterator runs would throw
						// ConcurrentModificationException.
						capturedList.removeAll(tempList);
					}

					AdvancedDocument docObj=DocsCache.masterDocsList.get(docID);

					// A new-version upload takes only the first captured item. The transaction
					// data holds the old document id, the notify flag as text and the item's
					// caption; the temporary file goes to the top of the folder and into the
					// master cache.
					if(data.getExtras().containsKey("fromUploadNewVersion")){

						MFile fileObj=null;
						String currentSelDocID=data.getExtras().getString("currentSelDocID");

						if(docObj != null && currentSelDocID!=null && !currentSelDocID.isEmpty() && !capturedList.isEmpty()) {

							ArrayList<AdvancedDocument> selectedList = new ArrayList<>();
							boolean isNotifyBox= data.getExtras().getBoolean("notify_new_version");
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

							// The root folder clears the header actions; any other folder updates
							// the title, which reads Files in project mode.
							if(docObj.name.equalsIgnoreCase("root")){
								removeHeaderActions();
							}else{
								setDocHeaderTitle(isFromProjectAction ? getString(R.string.str_files) : UiUtility.getFolderName(docObj,_instance.get()));
							}

							ArrayList<AdvancedDocument> selectedList = new ArrayList<>();
							// The files go to the picked folder, docID, as they are attached to it.
							String [] dataArr={docID};
							MTransaction transaction = new Transaction(1, dataArr, selectedList);
							Cache.fileUploadTransactionHashMap.put(transaction.id, transaction);


							SQLiteDatabase writableDatabase = null;
							// processedCount counts files already added to memory, so the catch
							// block below adds only the rest.
							int processedCount = 0;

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
										processedCount++;
										AdvancedDocumentsTable.addFile(fileObj, writableDatabase);
									}

								}catch (Exception e){
									// If the database work throws, the files not yet added are
									// still put into the in-memory cache so that the list shows them.
									int skipped = 0;
									for (Iterator<CustomGalleryItem> iterator = capturedList.iterator(); iterator.hasNext(); ) {
										item = iterator.next();
										// Example: five items with a failing write for the third:
										// items one to three are already in memory and
										// processedCount is 3, since the count rises before the
										// write, so only items four and five are added here. If
										// opening the database throws, all five are added here.
										if (skipped++ < processedCount) continue;

										MFile fileObj=createFileFromGalleryItem(item,transaction.id,selectedList,false,"");
										fileObj.parentDocID = docID;
										((MFolder)docObj).files.add(0, fileObj);
										DocsCache.masterDocsList.put(fileObj.id, fileObj);
									}
								} finally {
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

					// Returning here skips the cancel handling and the isFromSharePhotoVideo
					// finish below, so a capture result keeps this screen open.
					return;
				
				}
				// Reached when a capture returns no list or is not OK; the flag keeps the cancel
				// block below from finishing the screen.
				isflowHandled = true;
				break;
			// Folder results: 103 from the upload picker and 107 from the create screen.
			// currentPage 0 and isSavedDocsList false put the screen back on the server folders.
			case 103:
			case 107:
				isShareFlow = false;
				isSavedDocsList = false;
				currentPage = 0;
				// Request 107 is read with any result code as long as data exists; 103 is read
				// only with result 102.
				if ((resultCode == 102 || requestCode == 107) && data != null) {

					// With no folderId but an UploadFolderId, the upload folder is put at the top
					// of the list in share-flow mode and the switch ends here.
					if(data.getExtras().getString("folderId") ==null){
						if(data.getExtras().getString("UploadFolderId")!=null){
							isShareFlow = true;

							String uploadFolderID = data.getExtras().getString("UploadFolderId");
							MFolder uploadFolderObj = (MFolder) DocsCache.masterDocsList.get(uploadFolderID);

							if(uploadFolderObj==null) {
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
					// A cancelled picker returns the folder shown before it, with the root "0" as
					// default.
					docID = data.getExtras().getString("oldFolderId", "0");
				}

				// isFromUpload restores share-flow mode, which the start of this case had cleared.
				if(isFromUpload){
					isShareFlow=true;
				}

				// The list is rebuilt only when that folder is cached.
				AdvancedDocument document = DocsCache.masterDocsList.get(docID);

				if (document != null) {
					docID = document.id;
					MFolder tempObj = (MFolder) document;

					// Result 102 marks the folder for a forced reload on the next buildDocsList.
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

				// Result 555 comes from a picker started in move mode, whose Done button returns
				// 555 with the chosen folderId. The first tempSelection entry gives the source
				// folder and decides whether files or folders are moved; a move to the same parent
				// only shows a toast.
				if(resultCode==555) {
					String selFolderID = data.getExtras().getString("folderId", "0");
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

			// Result OK from request 13 posts -154, which rebuilds the list.
			case 13:
				if(resultCode==RESULT_OK){
					Message mMessage = mHandler.obtainMessage(2, -154, -154);
					mHandler.sendMessage(mMessage);
				}
				break;

			// Result 501 from 106 is forwarded to this screen's caller and the screen closes.
			case 106:
				if(resultCode == 501){
					makeActivityPerfromed();
					setResult(501, data);
					finish();
				}

				break;
		}

		// A cancel from any child other than 103 that was not marked handled closes this screen
		// too. When opened from side navigation, the stored landing page index is selected again
		// in the drawer first.
		if(resultCode == RESULT_CANCELED && requestCode != 103 && !isflowHandled){
			setResult(RESULT_CANCELED);
			if(getIntent().hasExtra("from_side_navigation")){
				int lastselpos = preferences.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
				MenuDrawer.setSelectedIndex(lastselpos);
				Utility.setActiveScreenPosition(_instance.get(), lastselpos);
			}
			makeActivityPerfromed();

			finish();
		}

		// Screens opened only to share a photo or video close after the first result that reaches
		// this point.
		if(isFromSharePhotoVideo){
			makeActivityPerfromed();
			finish();
		}
		Log.d(logTag,"onActivityResult() - END "+isShareFlow);
	}
	/**
	 * Central click handler for header buttons, list rows, the add-menu options, the multi-select
	 * panel and the sort dialog; views it does not know go to the superclass.
	 */
	@Override
	public void onClick(View view) {

		Log.d(logTag, "onClick() :: BEGIN ");
		int viewId = view.getId();
		if (viewId == R.id.action_btn) {

			Log.d("","intent "+getIntent());
			Log.d("","intent "+getIntent().getAction());
			// When the launcher asked for a shortcut, the Done button answers with setupShortcut
			// for the current folder and closes.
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
			if( docID == null || docID.trim().length() == 0){
				folderName = getString(R.string.mango_docs_cloud);
			}else{
				// "c" sets the cloud files label and clears docID; no result is set and the screen
				// stays open.
				if(docID.equalsIgnoreCase("c")){
					folderName = getString(R.string.files_in_cloud);
					docID = "";
				}else{
					// Otherwise the folder ticked with a checkbox becomes docID and, after the
					// upload check, is returned to the caller with docFolderPath and folderId; the
					// result code is 555 in move mode and 501 otherwise.
					docID = ((MModel)DocsCache.tempSelectionObj).id;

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
					setResult(isMove?555:501, selectedDataIntent);
					finish();
				}
			}
		} else if (viewId == R.id.image_action_btn) {
			// The tag is the drawable id the header button was created with, which picks the
			// action.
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

			if(mMenuDrawer!=null){
				mMenuDrawer.toggleMenu();
			}else{
				makeActivityPerfromed();
				finish();
			}

		} else if (viewId == R.id.refresh_btn_view) {

			// The retry button shows the spinner and requests the root folder again.
			findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
			swipeRefreshLayout.setVisibility(View.GONE);
			RequestUtility.sendRootDocRequest(baseIntsance.get(), getApplicationContext());

		} else if (viewId == R.id.feeds_list_item_id) {

			// The row's tag is its position. Its progress view is shown before the tap is handled,
			// and the checkbox selection is cleared after.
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

			// Folder creation can be blocked by the folder's role; the error dialog then uses the
			// create-folder text because isFromCreateFolder is set just around the call.
			if(!isFolderCreationBlocked()){
				if(Utility.canShowImage(_instance.get())){
					openCreateFileOrFolder();
				}else{
					UiUtility.showAlertDialog(_instance.get(),getString(R.string.str_not_logged_into_box),getString(R.string.str_not_configured));
				}
			}else{
				isFromCreateFolder = true;
				showUploadErrorDialog(null);
				isFromCreateFolder = false;
			}
		} else if (viewId == R.id.multi_selection) {

			if(actionDialog!=null){
				actionDialog.dismiss();
			}
			if(adapter != null){
				// Toggles multi-select. Entering it clears tempSelection and wires the delete and
				// move buttons; leaving it hides the panel and unwires them.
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
			// The more button opens the folder in share-flow mode and the action sheet otherwise.
			int pos = (Integer)view.getTag();
			recyclerView.requestFocus();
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
					// Done is offered for a ticked folder that is not at the root, or a root
					// folder whose folderRel is set and is not "g". Example: parentDocID "0" with
					// folderRel "g" clears the actions and tempSelectionObj.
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
			// by_priority, labelled Updated at in the sort dialog, is sort position 0 and
			// by_sequence, labelled Name, is position 1; by_due_date is ascending order 0 and
			// sort_by_desc is order 1. Each option reloads only when the value changes.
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
			super.onClick(view);
		}
		Log.d(logTag, "onClick() :: END ");
	}

	private int pendingDocumentCount = 0;
	public DocsBaseActivity() {
		super();
	}
	/**
	 * Codes match the items onCreateContextMenu adds; nothing happens when no row is selected.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Log.d(logTag, "onContextItemSelected() - begin");
		AdvancedDocument doc = getSelectedDocument();
		if (doc != null) {
			switch (item.getItemId()) {
				case 200: {
					removeDownloadedDocument();
				}
				break;
				case 201: {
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

		// selectedPosition is stored for the click handler, then any sheet still showing under the
		// tag bottom is dismissed so only one is on screen.
		selectedPosition = position;
		DialogFragment prevFrag = (DialogFragment) getSupportFragmentManager().findFragmentByTag("bottom");
		if (prevFrag != null) {
			Dialog dialog = prevFrag.getDialog();
			if (dialog != null && dialog.isShowing())
				prevFrag.dismiss();
		}

		bottomSheetMenu.hideProgress();


		AdvancedDocument doc = getSelectedDocument();
		if (Utility.canShowImage(_instance.get())) {
			adapter.setSelectedPostion(position);
			adapter.notifyItemChanged(position);
			ArrayList<MAMenuItem> menuItems = new ArrayList<MAMenuItem>();
			if (Utility.canShowImage(_instance.get())) {
				// Folders, and files with a positive id, get the standard items from KUtility; a
				// negative id gets only Retry (209) and Remove (210). An id of 0 gets nothing and
				// no sheet opens.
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

			if (menuItems.size() != 0) {
				bottomSheetMenu.setMenuItems(menuItems);
				bottomSheetMenu.setListener(clickListener);
				bottomSheetMenu.setDocument(doc);
				bottomSheetMenu.setIsSavedDoc(isSavedDocsList);
				bottomSheetMenu.setStateExpanded(true);
				// For positive ids other than the one named document checked here, the sheet shows
				// a spinner while the allowed actions are requested; the -130/381 path later adds
				// items and hides it.
				if (doc != null && Long.parseLong(doc.id) > 0 && !doc.name.equalsIgnoreCase("My Drive")) {
					bottomSheetMenu.showProgress();
					RequestUtility.getDocumentRelatedActionsRequest(_instance.get(), _instance.get(), doc.id, doc.isFolder);
				} else {
					bottomSheetMenu.hideProgress();
				}

				Dialog dia = bottomSheetMenu.getDialog();
				if (dia != null && dia.isShowing()) dia.dismiss();

				bottomSheetMenu.show(getSupportFragmentManager(), "bottom");
				bottomSheetMenu.setDismissListener(new DocsDismissListener(this));
			}

		}
		return false;


	}
	/**
	 * Points the adapter at docsList and sets visibility around it. A null docID means a search
	 * across folders: updated times show only while there is search text, and pull-to-refresh is
	 * off. The first call creates the adapter; later calls update its flags and data.
	 */
	protected void setAdapterToDocList() {
		Log.d(logTag, "setAdapterToDocList() - begin" + docsList.size());
		findViewById(R.id.progress_large).setVisibility(View.GONE);
		boolean showUpdatedTime = true;
		if (!isSavedDocsList) {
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
			// Extra info shows only for AUTO_DELETE_FILES on a server that passes
			// Utility.isServerVersion13_1.
			adapter.setShowExtraInfo(Utility.isServerVersion13_1(_instance.get()) && "AUTO_DELETE_FILES".equalsIgnoreCase(docID));
			recyclerView.setAdapter(adapter);
			recyclerView.setVisibility(View.VISIBLE);
			swipeRefreshLayout.setVisibility(View.VISIBLE);
		} else {
			adapter.setIsSavedDocsList(isSavedDocsList);
			adapter.setShowUpdatedTime(showUpdatedTime);
			adapter.setShowExtraInfo(Utility.isServerVersion13_1(_instance.get()) && "AUTO_DELETE_FILES".equalsIgnoreCase(docID));
			adapter.setData(docsList);
			// Returning to the root always leaves selection mode.
			if ("0".equalsIgnoreCase(docID))
				adapter.setSelectionMode(false);
			adapter.notifyDataSetChanged();
		}

		adapter.setIsShareFlow(isShareFlow);
		adapter.setCurrentDocID(docID);


		if (showHeader) setHeaderActions2();


		if (!isShareFlow) {
			// The search box hides for an empty list unless a search is active, so a search that
			// finds nothing keeps its box.
			if (docsList.isEmpty() && !isInSearchMode()) {
				findViewById(R.id.search_box_layout).setVisibility(View.GONE);
			} else {
				findViewById(R.id.search_box_layout).setVisibility(View.VISIBLE);
			}
		}

		// The create-folder row shows only when the screen came from an upload and docID is null
		// or a regular folder, not one of the special roots such as "0", PROJECT, GROUP, SHARED,
		// "u" or "s".
		if (!(isFromUpload && (docID == null || (!docID.equalsIgnoreCase("PROJECT")
				&& !docID.equalsIgnoreCase("GROUP") && !docID.equalsIgnoreCase("REPORTS_FOLDER_NAME")
				&& !docID.equalsIgnoreCase("u") && !docID.equalsIgnoreCase("s")
				&& !docID.equalsIgnoreCase("0") && !docID.equalsIgnoreCase("SHARED")
				&& !docID.equalsIgnoreCase("DEPARTMENT") && !docID.equalsIgnoreCase("OPPORTUNITY"))))) {
			findViewById(R.id.create_folder_layout).setVisibility(View.GONE);
			findViewById(R.id.create_folder_layout).setOnClickListener(null);
		} else {
			findViewById(R.id.create_folder_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.create_folder_layout).setOnClickListener(_instance.get());
		}
		Log.d(logTag, "setAdapterToDocList() - end");

	}
	/**
	 * Posts -156 so handleUI rebuilds the header buttons; a screen launched with the search action
	 * keeps its header as it is.
	 */
	private void setHeaderActions2() {
		Log.d(logTag, "setHeaderActions() :: BEGIN " + docID);

		Intent i = getIntent();
		if (i != null) {
			String action = i.getAction();
			if (action != null && Intent.ACTION_SEARCH.equals(action)) {
				return;
			}
		}
		Message msg = mHandler.obtainMessage(2, -156, -156);
		mHandler.sendMessage(msg);

		com.ms.engage.Cache.DebugLogger.d(new StringBuilder("setHeaderActions() :: END "), docID, logTag);
	}
	/**
	 * Single-choice dialog of file types. The chosen label becomes a filter code compared against
	 * contentType in refreshDocsList; PDF is matched literally and the rest through string
	 * resources. A label that matches none only closes the dialog.
	 */
	private void showFileTypeDialog() {

		final String[] fileTypes = getResources().getStringArray(R.array.file_types);


		AlertDialog.Builder builder = new AlertDialog.Builder(_instance.get(),
				R.style.AppCompatAlertDialogStyle);
		builder.setIcon(0);
		builder.setTitle(getString(R.string.select_file_type));
		builder.setSingleChoiceItems(fileTypes, loadOffset, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The search text is cleared first so the filter works on the whole folder.
				filterEditText.setText("");
				loadOffset = which;
				String item = fileTypes[which];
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
	/**
	 * Adds a check mark at the end of a sort option; app type 6 keeps the icon's own colour, other
	 * types tint it with theme_color.
	 */
	private void applyCheckmark(TextView textView) {
		textView.setEms(8);
		textView.setCompoundDrawablePadding(4);
		Drawable img = getResources().getDrawable(R.drawable.checkmark);
		if (EngageApp.getAppType() != 6)
			img.setColorFilter(new PorterDuffColorFilter(
					_instance.get().getResources().getColor(R.color.theme_color),
					PorterDuff.Mode.SRC_IN));
		textView.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
	}
	private int pageCount = 0;

	private int totalCount;
	private int lastPosition;
	/**
	 * Sets the toolbar title and arrow for the folder on screen. The first call creates headerBar;
	 * when embedded in a parent with an action bar, it hides that bar and stops there.
	 */
	private void setupHeaderView() {
		Log.d(logTag, "setHeaderView() :: BEGIN ");
		if (headerBar == null) {
			Toolbar mToolbar = findViewById(R.id.headerBar);
			headerBar = new MAToolBar(_instance.get(), mToolbar);
			if (getParent() != null && getSupportActionBar() != null) {
				getSupportActionBar().hide();
				return;
			}
		}
		headerBar.hideWhatsNewIcon();

		// Any folder other than the root gets the quick-find hint and a title from its name; the
		// root gets the search hint and a fixed title.
		if (!(docID != null && docID.equalsIgnoreCase("0"))) {
			if (filterEditText != null)
				filterEditText.setHint(getString(R.string.quick_find));

			findViewById(R.id.search_box_layout).setVisibility(View.VISIBLE);
			headerBar.removeAllActionViews();

			if (docID != null) {

				MFolder folder = (MFolder) DocsCache.masterDocsList.get(docID);
				if (folder == null) {
					folder = (MFolder) DocsCache.searchDocsList.getElement(docID);
				}

				if (folder != null) {
					String newHeading = UiUtility.getFolderName(folder, _instance.get());

					if (isFromProjectAction) {
						if (newHeading == null || newHeading.isEmpty()) {
							newHeading = getString(R.string.str_files);
						}
						setDocHeaderTitle(newHeading);
						headerBar.setDownIcon();
					} else if (isShareFlow) {
						String title = getString(R.string.str_select_folder) + "<br><small>" + newHeading + " </small></br>";
						headerBar.setActivityName(title, _instance.get(), true);
						findViewById(R.id.search_box_layout).setVisibility(View.GONE);
					} else {
						// A folder named like its project shows the configured Files label
						// instead.
						if (projectId != null && MATeamsCache.getProject(projectId) != null && MATeamsCache.getProject(projectId).name.equalsIgnoreCase(newHeading))
							newHeading = ConfigurationCache.FilesLabel;
						headerBar.setActivityName(newHeading, _instance.get(), true);
						setHeaderActions2();
					}

					// Root folders of a project and the offline folder have no parent to go back to
					if (((folder.parentDocID.equalsIgnoreCase("0")
							|| folder.parentDocID.equalsIgnoreCase("PROJECT")
							|| folder.parentDocID.equalsIgnoreCase("GROUP")
							|| folder.parentDocID.equalsIgnoreCase("REPORTS_FOLDER_NAME")
							|| folder.parentDocID.equalsIgnoreCase("DEPARTMENT")
							|| folder.parentDocID.equalsIgnoreCase("OPPORTUNITY")) && isFromProjectAction) || folder.id.equalsIgnoreCase(
							"Offline Files")) {
						headerBar.hideDownIcon();
					} else if (!fromLink) {
						headerBar.setDownIcon();
					}
				}
			}
		} else {
			if (filterEditText != null)
				filterEditText.setHint(getString(R.string.str_search_file));

			headerBar.removeAllActionViews();
			if (isShareFlow) {
				headerBar.setActivityName(getString(R.string.str_select_folder), _instance.get(), true);
				findViewById(R.id.search_box_layout).setVisibility(View.GONE);
			} else {
				headerBar.setActivityName(getString(R.string.str_files), _instance.get());
			}
		}
		// In a project tab the parent is told the current folder id, and the arrow is hidden for
		// the top folders of a project.
		if (isFromProjectAction && getParent() != null) {
			MFolder folder = (MFolder) DocsCache.masterDocsList.get(docID);
			if (folder != null) {
				if (getParent() != null) {
					((ProjectDetailsView) getParent()).updateCurrentDocId(docID);
					if (((ProjectDetailsView) getParent()).headerBar != null) {
						headerBar.setDownIcon();
						if (isFromProjectAction && (folder.parentDocID.equalsIgnoreCase("0") ||
								folder.parentDocID.equalsIgnoreCase("PROJECT")
								|| folder.parentDocID.equalsIgnoreCase("GROUP") || folder.parentDocID.equalsIgnoreCase("REPORTS_FOLDER_NAME") || folder.parentDocID.equalsIgnoreCase("DEPARTMENT") || folder.parentDocID.equalsIgnoreCase("OPPORTUNITY")
						)) {
							headerBar.hideDownIcon();
						}
					}
				}
			}
		}
		Log.d(logTag, "setHeaderView() :: END ");
	}
	/**
	 * Shows a one-button error. Create-folder mode wins; otherwise a cached Project with
	 * uploadAccess 1 picks the group text, and anything else, including a null or unknown convId,
	 * the general upload text.
	 */
	private void showUploadErrorDialog(String convId) {
		String msg;
		Project project = MATeamsCache.getProject(convId);
		if (isFromCreateFolder)
			msg = getString(R.string.create_folder_error);
		else if (project != null && project.uploadAccess == 1)
			msg = getString(R.string.upload_file_in_grp_error);
		else
			msg = getString(R.string.upload_file_error);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_instance.get(), R.style.customMaterialDialogNoTiitle);
		alertDialogBuilder.setMessage(msg);
		alertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		UiUtility.showThemeAlertDialog(alertDialog, _instance.get(), null);
	}
	/**
	 * Opens a file in the matching viewer or queues its download. The latest cached copy replaces
	 * the row's object when found, so current status and urls are used.
	 */
	private void openDocument(AdvancedDocument model) {
		String state = Environment.getExternalStorageState();

		if (state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			AdvancedDocument document = DocsCache.masterDocsList.get(model.id);
			if (document == null) {
				document = (AdvancedDocument) DocsCache.searchDocsList.getElement(model.id);
			}

			if (document != null) {
				model = document;
			}

			if (adapter.fileDownloadListener == null) {
				adapter.setFileDownloadListener();
			}
			// Audio and video that are not downloaded stream in StreamingView with the document,
			// streaming and video urls; audio also gets isAudio. The file moves to the front of
			// the cached RECENT folder when that folder has files.
			if (FileUtility.isVideoFile((MFile) model) || FileUtility.isAudio(model.name)) {
				MFile file = (MFile) model;
				int statusToCheck = file.fileDownloadStatus;

				if (!file.isDownloaded) {
					Intent intent = new Intent(_instance.get(), StreamingView.class);
					intent.putExtra("url", file.documentUrl);
					intent.putExtra("streamingUrl", file.mobileStreamingUrl);
					intent.putExtra("videoURL", file.videoUrl);
					intent.putExtra("content_type", "video/mp4");
					intent.putExtra("file_name", model.name);
					intent.putExtra("docID", model.id);
					if (FileUtility.isAudio(model.name))
						intent.putExtra("isAudio", true);
					if (android.os.Build.VERSION.SDK_INT < 22) {
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					MFolder recentFolder = (MFolder) DocsCache.masterDocsList.get("RECENT");
					if (recentFolder != null) {
						Vector<MFile> files = recentFolder.files;
						if (!files.isEmpty()) {
							if (files.contains(model))
								files.removeElement(model);
							files.insertElementAt(file, 0);
						}
					}
					isActivityPerformed = true;
					startActivity(intent);
					return;
				}
				// A downloaded media file gets a download transaction with shouldOpen true unless
				// its status is 0 or 1.
				switch (statusToCheck) {
					case 1:
						return;
					case 0:
						return;
					default:
						DownloadTransaction transaction = createDownloadTransaction(file, true, false, false, adapter.fileDownloadListener);
						downloadTransaction = transaction;
				}
			} else {
				int statusToCheck = ((MFile) model).fileDownloadStatus;
				// Images, with content type "4" or a MIME type starting image/, open in the image
				// pager, and PDFs, type "8", in the PDF view, both from the document url and
				// without the storage permission check.
				if (((MFile) model).contentType.equals("4") || ((MFile) model).contentType.startsWith("image/")) {
					Intent intent = new Intent(_instance.get(), ImagePageViewerActivity.class);
					intent.putExtra("name", model.name);
					intent.putExtra("docID", model.id);
					intent.putExtra("image_url", ((MFile) model).documentUrl);
					intent.putExtra("fromChat", true);
					isActivityPerformed = true;
					startActivity(intent);
					return;
				}
				if (((MFile) model).contentType.equals("8")) {
					Intent intent = new Intent(_instance.get(), MAPDFActivity.class);
					intent.putExtra("DownloadUrl", ((MFile) model).documentUrl);
					intent.putExtra("filename", model.name);
					intent.putExtra("docID", model.id);
					isActivityPerformed = true;
					startActivity(intent);
					return;
				}
				// Other types download to storage, so permission is asked first and the tap ends
				// if it is missing.
				if (!PermissionUtil.checkStoragePermission(_instance.get())) {

					PermissionUtil.askStorageStatePermission(_instance.get());
					return;
				}
				switch (statusToCheck) {
					case 1:
						return;
					case 0:
						return;
					default:
						((MFile) model).isSavedOnly = false;
						downloadTransaction = createDownloadTransaction((MFile) model, true, false, false, adapter.fileDownloadListener);
				}
			}
			// Only reached when a switch above built downloadTransaction; every other path
			// returned earlier.
			TransactionQManager.getInstance().addDownloadAttToQueue(downloadTransaction, model);
		} else {
			MAToast.makeText(_instance.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
		}
	}
	/**
	 * True only when the folder is found and has a docRole that Utility.canCreateFolder rejects;
	 * an unknown folder or a missing role allows creation.
	 */
	private boolean isFolderCreationBlocked() {
		AdvancedDocument advancedDoc = (MFolder) DocsCache.masterDocsList.get(docID);
		if (advancedDoc == null) {
			advancedDoc = (MFolder) DocsCache.searchDocsList.getElement(docID);
		}
		if (advancedDoc != null && advancedDoc.docRole != null) {
			if (!Utility.canCreateFolder(advancedDoc.docRole))
				return true;
		}
		return false;
	}
	/**
	 * Result 107 comes back to onActivityResult; when the screen is embedded, the parent starts
	 * the child.
	 */
	private void openCreateFileOrFolder() {
		if (actionDialog != null) {
			actionDialog.dismiss();
		}

		Intent intent = new Intent(_instance.get(), CreateFileOrFolder.class);
		intent.putExtra("folderID", docID);
		intent.putExtra("isFromUpload", isFromUpload);
		makeActivityPerfromed();

		if (getParent() == null) {
			startActivityForResult(intent, 107);
		} else {
			getParent().startActivityForResult(intent, 107);
		}
	}
	/**
	 * The item is wrapped in an MAUploadModel with type File, an empty caption and the tag as
	 * text, and handed to the shared upload queue.
	 */
	private void queueUpload(CustomGalleryItem item, int tagValue) {

		String caption = "";
		uploadModel = new MAUploadModel(null, item, String.valueOf(tagValue), "File", caption);
		MAUploadModelQManager.getInstance().addModelToQueue(uploadModel);
	}
	/**
	 * Builds the temporary MFile shown in the list while an upload runs, adds it to the front of
	 * the transaction's list and queues its upload. Its id comes from decrementing
	 * Constants.tempFileId. Image and video items, types "4" and "6", get a MIME type from the
	 * file name; others keep item.type.
	 */
	private MFile createFileFromGalleryItem(CustomGalleryItem item, int decrTag, ArrayList list, boolean isCurrentDocIsOldVersion, String oldVersionDocId) {
		final MFile file = new MFile(String.valueOf(--Constants.tempFileId), item.fileName, "",
				System.currentTimeMillis() + "", item.fileSize, "", Engage.myFullName, "N", "",
				"USER");

		String mimeType = item.type;
		if (mimeType != null) {
			if (mimeType.equals("4") || mimeType.equals("6")) {
				mimeType = FileUtility.getMimeType(file.name);
			}
		}
		file.contentType = mimeType;

		file.uploadedBy = Utility.decodeTags(Engage.myFullName);
		file.docFeedId = "";
		file.versionNumber = "1";
		file.carrierFeedId = "";
		if (mimeType != null) {
			if (mimeType.startsWith("image") || mimeType.startsWith("video") || item.mimeType.startsWith("image") || item.mimeType.startsWith("video"))
				file.docPreviewUrl = "file://" + Utility.convertToHDImage(item.sdcardPath);
		}

		file.isCommentEnabled = false;
		file.followerCount = 0;
		file.isLiked = false;
		file.likeCount = 0;
		file.localStorageDownloadedPath = item.sdcardPath;
		file.localStorageViewPath = item.sdcardPath;
		file.description = item.caption;
		file.docRole = Constants.OWNER;
		// onUploadFileHandled reads isNewVersion later to finish a new-version upload.
		if (isCurrentDocIsOldVersion) {
			file.isNewVersion = isCurrentDocIsOldVersion;
			file.oldVersionDocId = oldVersionDocId;
		}
		item.attachmemt = Utility.getAttachment(item, System.currentTimeMillis() + "", "", "");
		item.uploadedTempFile = file;
		file.parentDocID = docID;

		MFolder folder = (MFolder) DocsCache.masterDocsList.get(file.parentDocID);
		item.uploadedTempFile.hasActivity = false;

		// The tag ties the item to its transaction in Cache.fileUploadTransactionHashMap.
		item.tag = decrTag;
		list.add(0, file);

		queueUpload(item, decrTag);

		return file;
	}
	private void refreshDocsList() {
		Log.d("Doc Id", "Doc ID " + docID);
		if (filteredDocsList != null)
			filteredDocsList.clear();
		if (isSavedDocsList) {
			setDocsForList(null, DocsCache.downloadDocuments);
		} else if (docID != null) {
			AdvancedDocument advancedDoc = DocsCache.masterDocsList.get(docID);
			if (advancedDoc == null) {
				advancedDoc = (AdvancedDocument) DocsCache.searchDocsList.getElement(docID);
			}
			if (advancedDoc != null)
				setDocsForList(((MFolder) advancedDoc).folders, ((MFolder) advancedDoc).files);
		}
		// Keep only the files of the selected content type
		if (mimeTypeFilter.trim().length() != 0) {
			for (int i = 0; i < docsList.size(); i++) {
				if (!docsList.get(i).isFolder) {
					String contentType = ((MFile) docsList.get(i)).contentType;
					// Example: filter "6" keeps video/mp4, "4" keeps image/png, "1" keeps a
					// content type equal to "1", and "other" keeps files whose type is the text
					// null. Folders are never kept, and the All choice, "", skips this loop.
					if (contentType != null &&
							(((mimeTypeFilter.equals("6") && contentType.startsWith("video"))) ||
									(mimeTypeFilter.equals("4") && contentType.startsWith("image")) ||
									(contentType.equalsIgnoreCase(mimeTypeFilter)) ||
									(contentType.equalsIgnoreCase("null") && mimeTypeFilter.equalsIgnoreCase("other")))) {
						filteredDocsList.add(docsList.get(i));
					}
				}
			}
			docsList.clear();
			docsList.addAll(filteredDocsList);
		}
		// An empty result gets the message for its filter; an unknown filter rebuilds without
		// setting one.
		if (docsList != null && docsList.size() == 0) {
			int resId;
			if (mimeTypeFilter.equals(""))
				resId = R.string.empty_doc_list_msg;
			else if (mimeTypeFilter.equals("1"))
				resId = R.string.empty_document_list_msg;
			else if (mimeTypeFilter.equals("3"))
				resId = R.string.empty_spreadsheet_list_msg;
			else if (mimeTypeFilter.equals("2"))
				resId = R.string.empty_presentation_list_msg;
			else if (mimeTypeFilter.equals("4"))
				resId = R.string.empty_image_list_msg;
			else if (mimeTypeFilter.equals("5"))
				resId = R.string.empty_audio_list_msg;
			else if (mimeTypeFilter.equals("6"))
				resId = R.string.empty_video_list_msg;
			else if (mimeTypeFilter.equals("8"))
				resId = R.string.empty_pdf_list_msg;
			else if (mimeTypeFilter.equals("other"))
				resId = R.string.empty_other_list_msg;
			else if (mimeTypeFilter.equals("7"))
				resId = R.string.empty_compressed_list_msg;
			else {
				adapter = null;
				buildDocsList();
				return;
			}
			emptyDocTypeMessage = getString(resId);
		}

		adapter = null;
		buildDocsList();
	}
	/**
	 * Any failure, such as no adapter or selectedPosition -1, gives null.
	 */
	private AdvancedDocument getSelectedDocument() {
		AdvancedDocument document = null;
		try {
			document = (AdvancedDocument) adapter.getItemAt(selectedPosition);
		} catch (Exception ignored) {
		}
		return document;
	}
	/**
	 * The flag array order is shouldOpen, isFromNotification, false, isSavedOnly; the type passed
	 * is 180 + 104, that is 284, and both string slots are null.
	 */
	private DownloadTransaction createDownloadTransaction(MFile file, boolean shouldOpen, boolean isFromNotification, boolean isSavedOnly, IFileDownloadListener listener) {
		String[] strValue = {null, null};
		boolean[] booleanValues = {shouldOpen, isFromNotification, false, isSavedOnly};
		return new DownloadTransaction(180 + 104, strValue, listener, file, booleanValues);
	}
	/**
	 * In the saved list the row's own entry in downloadDocuments is the fallback when the adapter
	 * gives none.
	 */
	private void openShareDocumentLink() {
		AdvancedDocument model = getSelectedDocument();
		if (model == null && isSavedDocsList)
			model = (AdvancedDocument) DocsCache.downloadDocuments.getElement(((MModel) docsList.get(selectedPosition)).id);
		Intent intent = new Intent(_instance.get(), ShareDocumentLink.class);
		intent.putExtra("docId", model.id);
		intent.putExtra("docLink", model.mLink);
		isActivityPerformed = true;
		startActivity(intent);
	}
	/**
	 * Downloads for offline use only: isSavedOnly is true and shouldOpen false. A missing
	 * selection shows the network error toast, the same as a missing connection.
	 */
	private void saveDocumentOffline() {
		if (PermissionUtil.checkStoragePermission(_instance.get())) {
			AdvancedDocument model = getSelectedDocument();
			if (model != null && Utility.isNetworkAvailable(_instance.get())) {
				String state = Environment.getExternalStorageState();

				if (state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
					if (adapter.fileDownloadListener == null) {
						adapter.setFileDownloadListener();
					}
					((MFile) model).isSavedOnly = true;
					downloadTransaction = createDownloadTransaction((MFile) model, false, false, true, adapter.fileDownloadListener);
					TransactionQManager.getInstance().addDownloadAttToQueue(downloadTransaction, model);
				} else {
					MAToast.makeText(_instance.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
				}
			} else {
				MAToast.makeText(_instance.get(), getString(R.string.network_error), Toast.LENGTH_LONG);
			}
		} else {

			PermissionUtil.askStorageStatePermission(_instance.get());
		}
	}
	/**
	 * Root ids and a null docID allow uploads. A folder allows them when canUpload is true and its
	 * role passes Utility.canDownloadFolderFile, an empty role counting as passing; a team admin
	 * in project mode passes either way. A refusal shows the error dialog and returns false.
	 */
	private boolean canUploadToCurrentFolder() {
		if (this.docID == null || this.docID.equalsIgnoreCase("PROJECT") ||
				this.docID.equalsIgnoreCase("GROUP") || this.docID.equalsIgnoreCase("REPORTS_FOLDER_NAME")
				|| this.docID.equalsIgnoreCase("0") || this.docID.equalsIgnoreCase("DEPARTMENT") || this.docID.equalsIgnoreCase("OPPORTUNITY")) {
			return true;
		}

		AdvancedDocument document = DocsCache.masterDocsList.get(this.docID);
		if (document == null)
			document = (AdvancedDocument) DocsCache.searchDocsList.getElement(this.docID);

		if (document != null && document.isFolder) {
			MFolder folder = (MFolder) document;
			boolean isNonDownload = Utility.canDownloadFolderFile(folder.docRole);
			if (folder.docRole == null || folder.docRole.isEmpty()) {
				isNonDownload = true;
			}
			if (!folder.canUpload || !isNonDownload) {
				if (isFromProjectAction && this.projectId != null && MATeamsCache.master.containsKey(this.projectId)
						&& MATeamsCache.getProject(this.projectId).isTeamAdmin) {
					return true;
				}
				showUploadErrorDialog(folder.convId != null ? folder.convId : this.projectId);
				return false;
			}
		}
		return true;
	}

	/**
	 * The three download callbacks only redraw the rows, checking the weak reference first.
	 */
	@Override
	public void OnDownloadCancel() {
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
		// An upload failure posts its reason as a what -1 message before the rows redraw.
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
	/**
	 * Cancels every running row task and clears tempSavedDocuments; onDestroy calls it for the
	 * saved list.
	 */
	protected void clearFileVersionUpdateTaskList() {
		if (adapter != null && adapter.getTaskList().size() > 0) {
			for (int i = 0; i < adapter.getTaskList().size(); i++) {
				InlineDownloadFile task = (InlineDownloadFile) adapter.getTaskList().get(i);
				task.cancel(true);
			}
		}
		DocsCache.tempSavedDocuments.clear();
	}
	/**
	 * Has no body in this class; onRefresh and handleItemClick call it before reloading.
	 */
	protected void clearFilterText() {
	}
	/**
	 * Shows docsList, or the loading or empty state, and starts a load when the folder asks for
	 * one. The saved list only chooses between the list and the offline empty view. For server
	 * folders requestStatus decides: 1 or -1 shows the spinner, -1 also sends a request, 2 or 3
	 * shows the empty message, and a folder with rows still reloads when marked -1.
	 */
	protected void buildDocsList() {
		Log.d(logTag, "buildDocsList() :: BEGIN docs.size :" + docsList.size());

		if (isSavedDocsList) {
			setupHeaderView();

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
			// The drawer uses touch mode 1 at the root and 0 in every subfolder.
			if (mMenuDrawer != null) {
				if (docID != null) {
					if (docID.equals("0")) {
						mMenuDrawer.setTouchMode(1);
					} else {
						mMenuDrawer.setTouchMode(0);
					}
				}
			}

			// Pull-to-refresh is off in share-flow mode and for an empty Offline Files list.
			if (!isShareFlow && !(docID != null && docID.equalsIgnoreCase("Offline Files") && DocsCache.downloadDocuments.isEmpty()))

			{
				swipeRefreshLayout.setEnabled(true);

			} else {
				swipeRefreshLayout.setEnabled(false);
			}

			setupHeaderView();

			MFolder fold = null;

			if (docID != null && docID.length() > 0) {
				fold = (MFolder) DocsCache.masterDocsList.get(docID);
				if (fold == null)
					fold = (MFolder) DocsCache.searchDocsList.getElement(docID);
			}

			if (docsList.size() <= 0) {

				if ((fold != null) && (fold.requestStatus == 1 || fold.requestStatus == -1))// loading in progress
				{
					Log.d(logTag, "buildDocsList() :: fold.requestStatus :" + fold.requestStatus + " fold.id " + fold.id + " docID "
							+ docID);
					recyclerView.setVisibility(View.GONE);
					swipeRefreshLayout.setVisibility(View.GONE);
					findViewById(R.id.progress_large).setVisibility(View.VISIBLE);

					if (fold.requestStatus == -1)// force load fold
					{
						// The request depends on the folder: the root uses sendRootDocRequest,
						// RECENT, SHARED and PINNED on a newer server use sendNewDocsDetails, and
						// anything else page 1 of sendFolderDocRequest. refreshDocs2 and
						// onLoadMore make the same choice.
						if (fold.id.equalsIgnoreCase("0"))// its root
						{
							RequestUtility.sendRootDocRequest(baseIntsance.get(), getApplicationContext());
						} else {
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



						if (emptyDocTypeMessage == null || emptyDocTypeMessage.trim().length() == 0)
							emptyDocTypeMessage = getString(R.string.empty_doc_list_msg);


						// In share-flow mode the empty text reads no folders and the footer is
						// turned off.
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

				// A marked folder other than the root is reloaded in the background while its
				// cached rows stay on screen.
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

		// An empty project root whose Project has isMyGroup false shows the join fragment and
		// hides the search header.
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
	/**
	 * Asks the server for the current folder again, with the same request choice as buildDocsList,
	 * and restarts paging at page 1.
	 */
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

			pageNumber = 1;
		}
		Log.d(logTag, "refreshDocs() :: END ");
	}
	/**
	 * Status-only callback: 2 and 3 post -153, other statuses are ignored.
	 */
	@Override
	public void gotDocsList(int requestStatus) {
		Log.d(logTag, "gotDocsList(response) *** begin docID " + docID + " Doc type: " + mimeTypeFilter);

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


		// Replies for a folder other than the one on screen are dropped.
		if (docID != null && docID.equals(folID)) {

			if (requestStatus == 2) {

				if (folID != null) {
					MFolder fol = (MFolder) DocsCache.masterDocsList.get(folID);
					if (fol == null)
						fol = (MFolder) DocsCache.searchDocsList.getElement(folID);
					if (fol != null && fol.folders.size() == 0 && fol.files.size() > 0) {

					}

					Handler handler = mHandler;
					Message msg = handler.obtainMessage(2, -152, requestStatus, fol);
					mHandler.sendMessage(msg);
				}
			} else if (requestStatus == 3)// load completed. means no doc received
			{
				// Status 3 marks the folder loaded and posts docsList itself; the -152/3 handler
				// clears the vector it receives, which empties docsList.
				if (folID != null) {
					MFolder fol = (MFolder) DocsCache.masterDocsList.get(folID);
					if (fol == null)
						fol = (MFolder) DocsCache.searchDocsList.getElement(folID);
					fol.requestStatus = 3;
				}

				Message msg = mHandler.obtainMessage(2, -152, requestStatus, docsList);
				mHandler.sendMessage(msg);
			}
		}

		Log.d(logTag, "gotDocsList() - end");

	}
	/**
	 * Only push types 1, 3 and 5 refresh the notification list.
	 */
	@Override
	public void gotPush(HashMap response) {
		Log.d("DocsBaseActivity", "gotPush - begin -" + response);

		if (response != null && response.size() > 0) {
			if (response.containsKey("pushType")) {
				int pushType = (Integer) response.get("pushType");

				if (pushType == 1 || pushType == 3
						|| pushType == 5) {
					updateNotificationList(pushType);
				}
			}
		}

	}
	/**
	 * Builds the overflow popup for the current folder: Pin it for a folder and Filter when it has
	 * files, neither at the root. With no items nothing opens.
	 */
	private void showMoreOptionPopup() {
		int count = 0;
		ArrayList<Integer> itemIds = new ArrayList<Integer>();

		if (docID != null) {
			AdvancedDocument doc = DocsCache.masterDocsList.get(docID);
			if (doc != null) {
				MFolder fo = (MFolder) doc;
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
			// The popup sits at the top end of the screen, half a header height plus the arrow
			// padding down.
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
		// The like lists are cleared so the next screen loads them afresh.
		Cache.likeList.clear();
		Cache.allLikeList.clear();
		Intent inte = new Intent(_instance.get(), LikeMembersListView.class);
		inte.putExtra("docId", fileToOpen.id);
		isActivityPerformed = true;
		startActivity(inte);
	}
	/**
	 * Opens DocsListActivity at the root as a folder picker in share-flow and move mode; its Done
	 * button returns 555 with the folderId to case 100.
	 */
	private void openMoveDestination() {
		Intent inte = new Intent(_instance.get(), DocsListActivity.class);

		inte.putExtra("isShareFlow", true);
		inte.putExtra("isMove", true);
		inte.putExtra("intentDocId", "0");
		isActivityPerformed = true;
		startActivityForResult(inte, 100);
	}
	/**
	 * Switches between the server root (0) and the saved list (1); other values, and the page
	 * already shown, do nothing.
	 */
	@Override
	public void handleListFilterActions(int action) {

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

						// Only a folder named root fills the list; otherwise buildDocsList works
						// with whatever docsList holds.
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
	/**
	 * Reloads the folder on screen after a sort change, showing the loader on the parent's header
	 * when embedded and clearing the search text. A document that is not a cached folder is left
	 * as it is.
	 */
	private void reloadFolder() {
		AdvancedDocument doc = DocsCache.masterDocsList.get(docID);
		if (doc != null && doc.isFolder) {
			MAToolBar headerBar = this.headerBar;
			if (getParent() != null)
				headerBar = ((ProjectDetailsView) getParent()).headerBar;
			headerBar.showProgressLoaderInUI();
			this.headerBar.hideDownIcon();

			filterEditText.setText("");
			refreshDocs2();

			pageNumber = 1;
		}
	}
	/**
	 * Sends request 125 with the ids of every row in the list; cacheModified compares the reply's
	 * versions with the saved copies.
	 */
	private void sendSelectedDocs() {
		String[] parameters = null;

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
	/**
	 * Same folder-creation check as the create_folder click, without the not-configured check.
	 */
	public void handleCreateAFolder() {
		if (actionDialog != null) {
			actionDialog.dismiss();
		}

		if (!isFolderCreationBlocked()) {
			openCreateFileOrFolder();
		} else {
			isFromCreateFolder = true;
			showUploadErrorDialog(null);
			isFromCreateFolder = false;
		}
	}
	public void handleSelectFiles(Object newVersionDocId) {
		if (canUploadToCurrentFolder()) {
			Intent intent = new Intent(_instance.get(), FileChooserView.class);
			intent.putExtra("fromUploadFile", true);
			intent.putExtra("folderId", docID);
			// A non-null newVersionDocId is the id of the document getting a new version, which limits the
			// chooser to one file; null allows multiple selection.
			if (newVersionDocId != null) {
				intent.putExtra("currentSelDocID", "" + newVersionDocId);
				intent.putExtra("fromUploadNewVersion", true);
				intent.putExtra("isMultipleSelection", false);
			} else
				intent.putExtra("isMultipleSelection", true);

			makeActivityPerfromed();
			if (getParent() == null)
				startActivityForResult(intent, 8);
			else
				getParent().startActivityForResult(intent, 8);
		}

	}
	/**
	 * Opens the camera with request code 2 when the current folder allows uploads; a non-null
	 * object is the id of the document that gets a new version.
	 */
	public void handleTakePhotoVideo(Object object) {

		if (canUploadToCurrentFolder()) {
			Intent newCapturingIntent = KUtility.INSTANCE.getCameraIntent(_instance.get());
			newCapturingIntent.putExtra("fromUploadFile", true);
			newCapturingIntent.putExtra("folderId", docID);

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
	/**
	 * Opens the custom gallery with request code 8 when uploads are allowed and storage is
	 * mounted. For a new version the intent also gets its own pick action string.
	 */
	public void handlePickFromGallery(Object object) {
		if (canUploadToCurrentFolder() && Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(_instance.get(), CustomGalleryActivity.class);
			intent.putExtra("mediatType", "gallery");
			intent.putExtra("isChat", false);
			intent.putExtra("fromUploadFile", true);
			intent.putExtra("folderId", docID);
			intent.putExtra("selected_list", new ArrayList<>());
			if (object != null) {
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
	/**
	 * Opens audio recording with request code 6; the new-version extras are set as for the camera.
	 */
	public void handleRecordAudio(Object object) {


		if (canUploadToCurrentFolder()) {
			Intent intent = new Intent(_instance.get(), AudioRecordingForAttachment.class);
			intent.putExtra("convId", "");
			intent.putExtra("isChat", false);
			intent.putExtra("fromUploadFile", true);
			intent.putExtra("defaultMessage", "");
			intent.putExtra("folderId", docID);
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

	/**
	 * Runs the work that cacheModified, gotDocsList and other methods post. what 1 carries request
	 * results by request type in arg1 and outcome in arg2 (3 success, 4 error); what 2 carries UI
	 * events keyed by negative codes in arg1. Unmatched arg1 values fall through to
	 * super.handleUI, and other what values are dropped.
	 */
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
								HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;

								String previousRequestStr = (String) map.get("searchPageStr");

								int serverListSize = 0;
								if (map.get("serverListSize") != null) {
									serverListSize = (Integer) map.get("serverListSize");
								}

								// The footer shows only when the row count is a multiple of 5 and,
								// at the root, the reply had 50 or more files. Example: 50 rows
								// and serverListSize 50 show it; 47 rows hide it.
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

								// An empty search keeps the adapter but shows the empty label with
								// the message resetEmptyText chose.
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
						headerBar.hideDownIcon();
						switch (msg.arg2) {
							case 3: {
								if (showHeader) {
									headerBar.hideProgressLoaderInUI();
								} else if (getParent() != null && ((ProjectDetailsView) getParent()).headerBar != null) {
									((ProjectDetailsView) getParent()).headerBar.hideProgressLoaderInUI();
								}
								// Loaded folder: the rows come from the cache, and the folder
								// records the sort just used so handleItemClick can skip a reload
								// next time. Folder "u" stays marked -1 to reload on each visit.
								if (docID != null && docID.length() > 0) {
									resetEmptyText(false);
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
										folder.isFileNameSorting = DocsCache.currentSortPos != 0;
										folder.isAscSorting = DocsCache.currentSortOrder == 0;
									}
								}

								int docCount = -1;
								if (msg.obj != null) {
									docCount = (Integer) msg.obj;
								}

								// The footer follows the server's file count when known: under 50
								// hides it, 50 or more shows it.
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
								// A screen opened from a link closes when its folder fails to
								// load.
								Bundle extras = getIntent().getExtras();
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
						if (swipeRefreshLayout != null) {
							swipeRefreshLayout.setRefreshing(false);
						}
						return;
					case 373:
					case 369:
					case 368:
						// Error replies to these requests show a toast and stop there.
						if (msg.arg2 == 4) {
							MAToast.makeText(_instance.get(), (String) msg.obj, Toast.LENGTH_LONG);
							return;
						}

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

						// Request 368 stops after the rebuild; 369 and 373 also refresh from the
						// server with the spinner.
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
								// Load finished with nothing new: the empty message shows when
								// docs is empty, then the vector passed in is cleared.
								Vector<?> docs = (Vector<?>) msg.obj;
								findViewById(R.id.progress_large).setVisibility(View.GONE);

								if (docs == null || docs.size() == 0) {

									TextView emptyListView = findViewById(R.id.empty_list_label);
									if (emptyDocTypeMessage == null || emptyDocTypeMessage.trim().length() == 0) {
										emptyDocTypeMessage = getString(R.string.empty_doc_list_msg);
									}

									emptyListView.setText(emptyDocTypeMessage);
									setAdapterToDocList();
								}

								if (docs == null) {
									return;
								}

								docs.clear();

								break;
							}
							case 2: {
								// A folder with content gets its title, then either the filtered
								// rebuild or a listing of its folders, upload folders in
								// share-flow mode; an empty folder shows the empty label and
								// clears docsList.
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

								// A folder found only in the search cache is marked loaded here.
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
							// Status 2: the folder is marked loaded and its children listed,
							// upload folders in share-flow mode; an active type filter re-runs
							// refreshDocsList instead of a plain rebuild.
							case 2: {
								if (docID != null) {
									AdvancedDocument document = DocsCache.masterDocsList.get(docID);
									MFolder folder = document == null
											? (MFolder) DocsCache.searchDocsList.getElement(docID) : (MFolder) document;
									if (folder != null) {
										folder.requestStatus = 2;
										if (folder.name.equalsIgnoreCase("root")) {
											removeHeaderActions();
										} else {
											setDocHeaderTitle(isFromProjectAction ? getString(R.string.str_files) : UiUtility.getFolderName(folder, _instance.get()));
										}
										setDocsForList(isShareFlow ? folder.uploadFolders : folder.folders, folder.files);
									}
								}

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
					// Rebuilds the header buttons. Sort appears on 12.9 servers for regular
					// folders with files, excluding REPORTS_FOLDER_NAME; the project menu button
					// appears for a stand-alone screen with a projectId. The root shows the
					// new-items icon, or the Select folder title in share-flow mode.
					case -156: {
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
							// The special ids "p", "g", "c" and "op", share-flow mode, and the
							// folders RECENT, SHARED, PINNED, AUTO_DELETE_FILES and Offline Files
							// get no sort or project button.
							if (!docID.equalsIgnoreCase("p") && !docID.equalsIgnoreCase("g") && !docID.equalsIgnoreCase("c") && !docID.equalsIgnoreCase("op") && !isShareFlow && folder != null && !folder.id.equalsIgnoreCase("RECENT") && !folder.id.equalsIgnoreCase("SHARED") && !folder.id.equalsIgnoreCase("PINNED") && !folder.id.equalsIgnoreCase("AUTO_DELETE_FILES") && !folder.id.equalsIgnoreCase("Offline Files")) {

								if (isServerVersion12_9 && !folder.id.equalsIgnoreCase("REPORTS_FOLDER_NAME") && !folder.files.isEmpty()) {
									headerBar.setTextAwesomeButtonAction(R.drawable.sort_action, R.string.far_fa_exchange, _instance.get());

								}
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
					// Sets the posted title. The shortcut flow rebuilds actions and may add Done
					// for a guest on a folder not at the root; otherwise a folder named like its
					// project shows the Files label.
					case -157: {
						if (showHeader) {
							String newTitle = (String) msg.obj;
							if (isShortcutFlow) {
								headerBar.removeAllActionViews();

								headerBar.setActivityName(newTitle, _instance.get(), true);

								if (newTitle.equalsIgnoreCase(getString(R.string.str_files)) && Engage.isGuestUser) {

									MFolder folder = (MFolder) DocsCache.masterDocsList.get(docID);

									if (folder != null) {

										if (folder.parentDocID != null) {

											if (!folder.parentDocID.equalsIgnoreCase("0") || folder.folderRel != null && !folder.folderRel.equalsIgnoreCase("g")) {
												headerBar.setTextButtonAction(R.string.done,
														getString(R.string.done).toUpperCase(), _instance.get());
											}
										}
									}
								}
							} else if (!isShareFlow) {
								headerBar.removeAllActionViews();

								if (newTitle.equalsIgnoreCase(getString(R.string.str_files)) && Engage.isGuestUser) {
									headerBar.setActivityName(newTitle, _instance.get(), isFromProjectAction);
									return;
								}

								newTitle = (projectId != null && MATeamsCache.getProject(projectId) != null && MATeamsCache.getProject(projectId).name.equalsIgnoreCase(newTitle)) ? ConfigurationCache.FilesLabel : newTitle;
								headerBar.setActivityName(newTitle, _instance.get(), true);
							}
						}
						return;
					}
					// Refreshes the unread counts on the header icon, skipped in share-flow mode.
					case -133:
						if (!showHeader)
							return;

						if (headerBar != null && !isShareFlow)
							headerBar.setWhatsNewIcon(_instance.get(),
									Cache.allUnreadNotifyCount,
									MAConversationCache.getInstance().convUnreadCount);
						return;
					// -187 and -129 both rebuild from the saved documents; -187 also sends request
					// 125 for their versions.
					case -187:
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
							// With obj the reply was for a document to open, which opens only when
							// its role allows download. Without obj the open action sheet gets any
							// permitted Rename (206), access history (207), offline (1001) and
							// Share (208) items.
							case 381:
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
									DialogFragment fragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag("bottom");
									if (fragment != null) {
										if (fragment.getDialog() != null && fragment.getDialog().isShowing()) {

											AdvancedDocument document = getSelectedDocument();
											boolean isMenuChanged = false;
											if (Utility.canRenameFolderFile(document.docRole + "", document.parentDocID)) {

												MAMenuItem item = new MAMenuItem();
												item.setTittle(getString(R.string.str_rename)).setCode(206);

												// Each permitted item is inserted at the top unless
												// menuItems already contains it; isMenuChanged leads
												// to one notifyData for all insertions.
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


											// The offline item is offered for files not yet saved
											// whose status is neither 0 nor 1, when both app
											// checks pass and the role allows download.
											if (!document.isFolder && AppManager.isMangoDocs && Utility.getAppIndexByAppName("MangoDocs") != -1) {


												if (!DocsCache.downloadDocuments.contains(document)) {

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


											if (isMenuChanged) {
												bottomSheetMenu.notifyData();
											}
											bottomSheetMenu.hideProgress();
										}
									}
								}
								break;
							case 420:
								// A 420 reply rebuilds the folder on screen from the cache.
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

	/**
	 * Builds the screen from the launching Intent. The layout depends on whether the screen is
	 * embedded, has a projectId and uses drawer navigation; extras set the flow flags, and a share
	 * flow starts its picker at once. Views and listeners are wired only when the push service
	 * already exists; otherwise onServiceStartCompleted wires them later.
	 */
	@Override
	protected void onCreate(Bundle b) {
		Log.d(logTag, "onCreate() :: BEGIN ");
		super.onCreate(b);
		// _instance is set before anything else because later calls use it as Context and
		// listener.
		_instance = new WeakReference<DocsBaseActivity>(this);
		preferences = getSharedPreferences(Constants.PULSE_PREF, 0);
		if (getParent() != null) {// May b this activity in the embedded Activity
			setTheme(R.style.AppThemeNoTitle);
		}
		// if child activity
		if (getParent() != null || getIntent() == null || getIntent().getExtras() == null || getIntent().getExtras().getString("projectId") == null) {
			// This is the plain layout branch, taken when the screen is embedded or has no
			// projectId extra; it adds the menu drawer for bottom or side navigation.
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
		// The last known server version from preferences feeds the 12.9 check below.
		final String lastReleasedVersion = PulsePreferencesUtility.INSTANCE.get(_instance.get()).getString("mangoapps_current_version", "0.0");
		// The version is compared numerically, part by part, against 12.9. The default "0.0"
		// leaves the flag false.
		isServerVersion12_9 = Utility.compareVersion(lastReleasedVersion, "12.9") >= 0;
		lastReleasedVersion.compareTo("12.94");
		Intent intent = getIntent();
		findViewById(R.id.compose_btn).setVisibility(View.GONE);
		if (!(intent.getAction() != null && intent.getAction().equalsIgnoreCase(Intent.ACTION_SEARCH))) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				// intentDocId sets the starting folder; a missing extra leaves docID null.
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
				if (extras.containsKey("showHeader")) {
					showHeader = extras.getBoolean("showHeader");
				}
				if (extras.containsKey("FROM_LINK")) {
					fromLink = extras.getBoolean("FROM_LINK");
				}
				// With shareValue 230 the captured media goes to AttachmentPreviewActivity with
				// request code 8; other share launches open the first picker whose flag is set, in
				// the order audio, files, camera, create folder, with gallery as default.
				if (isFromSharePhotoVideo && pendingIndex == 230) {
					Intent intentAttachment = new Intent(_instance.get(), AttachmentPreviewActivity.class);
					intentAttachment.putExtra("shareValue", 230);
					intentAttachment.putExtra("folderId", docID);
					intentAttachment.putExtra("headerName", "File");
					intentAttachment.putExtra("capturedList", intent.getSerializableExtra("capturedList"));
					makeActivityPerfromed();
					startActivityForResult(intentAttachment, 8);
				} else if (isFromSharePhotoVideo) {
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
				// When the master cache holds at most one entry, the root folder is requested.
				if (isFromSharePhotoVideo && (DocsCache.masterDocsList.size() == 1 || DocsCache.masterDocsList.isEmpty())) {
					RequestUtility.sendRootDocRequest(BaseActivity.baseIntsance.get(), getApplicationContext());
				}
				readIntent();
			}
		}
		// True only when Utility.isCurrentSever passes and Utility.isLatestServer returns 1.
		isLatestServer = Utility.isCurrentSever(_instance.get()) && (Utility.isLatestServer(_instance.get()) == 1) ? true : false;

		if(PushService.getPushService() !=null) {
			setupHeaderView();
			swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
			swipeRefreshLayout.setOnRefreshListener(_instance.get());
			swipeRefreshLayout.setVisibility(View.VISIBLE);
			recyclerView = (SwipeMenuRecyclerView) findViewById(R.id.main_files_list);
			recyclerView.setVisibility(View.VISIBLE);
			UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout,_instance.get());

			// Pull-to-refresh is enabled only at the top of the list: scrolling away disables it
			// at once, and reaching the first item enables it again after 500 ms unless the mode
			// forbids refresh, that is an empty saved list, share-flow mode or no docID.
			recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx, dy);
					final LinearLayoutManager lm = (LinearLayoutManager) DocsBaseActivity.this.recyclerView.getLayoutManager();
					if ((dy <= 0 && lm.findFirstCompletelyVisibleItemPosition() == 0) || DocsBaseActivity.this.recyclerView.getChildCount() == 0) {
						swipeRefreshLayout.postDelayed(new Runnable() {
							@Override
							public void run() {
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

			// Sets the first refresh state, posted so it runs after layout.
			swipeRefreshLayout.post(new Runnable() {
				@Override
				public void run() {
					if (isSavedDocsList || isShareFlow || (docID == null || docID.isEmpty()))
						swipeRefreshLayout.setEnabled(false);
					else swipeRefreshLayout.setEnabled(true);
				}
			});

			UiUtility.setRecyclerDecoration(recyclerView, R.id.empty_list_label, _instance.get(), swipeRefreshLayout);
			// Registers this screen as the documents listener until onStop clears it.
			Cache.docsListener = _instance.get();
		}

		Log.d(logTag, "onCreate() :: END");
	}
	/**
	 * At the root the screen listens for push and IM events and shows the compose button when
	 * share actions exist; unread counts are refreshed in every case.
	 */
	@Override
	protected void onStart() {

		Log.d(logTag, "onStart() :: BEGIN ");
		super.onStart();

		if (docID != null && docID.equalsIgnoreCase("0")) {
			if (PushService.isRunning) {
				PushService service = PushService.getPushService();
				if (service != null) {
					service.registerPushNotifier(_instance.get());
					service.setGotIMListener(_instance.get());
				}
			}
			updateUniversalComposeOptions();
			if (pendingDocIds != null && !pendingDocIds.isEmpty()) showComposeBtn();
		}

		updateCounts();

		Log.d(logTag, "onStart() :: END ");
	}
	/**
	 * docsListener is cleared on stop, so no document callbacks reach a hidden screen through it.
	 */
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
		// The IM listener cleared in onPause is set again, as onStart sets it.
		if (docID != null && docID.equalsIgnoreCase("0") && PushService.isRunning && PushService.getPushService() != null)
			PushService.getPushService().setGotIMListener(_instance.get());
		// With the push service running the list is rebuilt on each resume, and the footer shows
		// when 50 or more rows are listed.
		if (PushService.isRunning) {
			Intent i = getIntent();
			if (i != null && i.getAction() != null && Intent.ACTION_SEARCH.equals(i.getAction())) {
				Log.d(logTag, "onResume() :: search action ");
				headerBar.removeAllActionViews();
				removeHeaderActions();
			}

			buildDocsList();
			if (adapter != null) {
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
		// Row tasks are cancelled only for the saved list.
		if (isSavedDocsList) clearFileVersionUpdateTaskList();
		Log.d(logTag, "onDestroy() :: BEGIN ");
	}
	/**
	 * Push and IM listeners are removed while paused; onResume and onStart set them again for the
	 * root.
	 */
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
	/**
	 * Sets the superclass flag isActivityPerformed; called before each start of another screen and
	 * each finish.
	 */
	protected void makeActivityPerfromed() {
		isActivityPerformed = true;
	}
	/**
	 * Delayed setup for a start without the push service: the screen goes back to the server
	 * folders, wires the header, refresh layout and list, and registers for push.
	 */
	@Override
	public void onServiceStartCompleted() {
		super.onServiceStartCompleted();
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
	/**
	 * result is the new download status as text; null or empty gives -1. The row object is updated
	 * in place and all rows redraw.
	 */
	@Override
	public void onFileHandled(final Object convertView, String result) {
		int fileStatusUpdated = -1;
		if (result != null && !result.isEmpty()) {
			fileStatusUpdated = Integer.parseInt(result);
		}
		final MFile document = (MFile) convertView;
		document.fileDownloadStatus = fileStatusUpdated;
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
	/**
	 * Saved list: Remove only, cleared when any running task's document is downloaded. Server
	 * file: Download when both app checks pass and it is not yet saved, Get link, and on newer
	 * servers Like, View likes and the feed when they apply. This method adds nothing for folders.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		Log.d(logTag, "onCreateContextMenu() - BEGIN");
		if (Utility.canShowImage(_instance.get())) {

			AdvancedDocument d = getSelectedDocument();

			if (isSavedDocsList) {
				if (d == null)
					d = (AdvancedDocument) DocsCache.downloadDocuments.getElement(((MModel) docsList.get(selectedPosition)).id);
				if (d != null) {
					menu.setHeaderTitle(d.name);
					menu.add(0, 200, 0, getString(R.string.str_remove));
				}
				//remove fileupdate if document is downloading
				for (int i = 0; i < NewAdvancedDocsRecyclerAdapter.taskList.size(); i++) {
					if (NewAdvancedDocsRecyclerAdapter.taskList.get(i).getDocument().isDownloaded) {
						menu.clear();
						break;
					}
				}
			} else {
				if (d != null && !d.isFolder) {
					final MFile document = (MFile) d;
					menu.setHeaderTitle(document.name);
					if (AppManager.isMangoDocs && Utility.getAppIndexByAppName("MangoDocs") != -1) {
						if (!DocsCache.downloadDocuments.contains(document)) {
							menu.add(0, 1001, 0, getString(R.string.str_download_file));
						}
					}
					menu.add(0, 1002, 1, getString(R.string.str_get_link));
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
	/**
	 * The saved list shows no options menu.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (isSavedDocsList) {
			menu.clear();
			return true;
		}

		return super.onPrepareOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		int i = item.getItemId();
		// Home first closes an open flyout, then, without a drawer, closes the screen; with a
		// drawer it falls through to the superclass.
		if (i == android.R.id.home) {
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
			// Pin it sends the shortcut install intent as a broadcast.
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
		if (Utility.isNetworkAvailable(getApplicationContext())) {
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
	/**
	 * Asks for the next page of 50. In search mode the page is worked out from the row count each
	 * time: 120 rows give 120 / 50 = 2, plus 1 for the remainder, plus 1, so page 4. Otherwise
	 * pageNumber is worked out once, while still 1, then raised on each call: 100 rows give 2,
	 * then 3.
	 */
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
				if (pageNumber == 1) {
					pageNumber = docsList.size() / 50;
					if (docsList.size() % 50 != 0) pageNumber++;
				}
				pageNumber++;
				if ((docID.equalsIgnoreCase("RECENT") || docID.equalsIgnoreCase("SHARED") || docID.equalsIgnoreCase("PINNED")) && isLatestServer)
					RequestUtility.sendNewDocsDetails(_instance.get(), docID, _instance.get(), pageNumber);
				else
					RequestUtility.sendFolderDocRequest(docID, _instance.get(), getApplicationContext(), pageNumber);
			}
		}
	}
	/**
	 * Press animation for the compose button; releasing it opens the compose dialog with the
	 * current share actions. The event is always reported as consumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.compose_btn) {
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
		return true;
	}
	/**
	 * The hardware menu key opens the overflow popup before the default handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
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
	/**
	 * Only the flow flags are taken from the new Intent; docID and the list stay as they were.
	 */
	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				isShareFlow = bundle.getBoolean("isShareFlow");
				isMove = bundle.getBoolean("isMove");
				isFromProjectAction = bundle.getBoolean("isFromProjectAction");
			}
		}

		Log.d(logTag, "onNewIntent() - BEGIN isShareFlow : " + isShareFlow);
		Log.d(logTag, "onNewIntent() - END");
	}
	/**
	 * For request 1000, a denial where the system will no longer show a rationale and the
	 * permission is still missing opens the settings dialog.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case 1000:
				if (permissions.length > 0 && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
					if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
						PermissionUtil.showPermissionDialogSetting(_instance.get(), permissions[0], false);
					}
				}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * For a new-version upload the list is rebuilt from the current folder; at upload status 2 the
	 * file stops being a new version and oldVersionDocId becomes its own id. Other uploads only
	 * redraw.
	 */
	@Override
	public void onUploadFileHandled(Object params, Object result) {
		Log.d(logTag, "onUploadFileHandled BEGIN ");

		CustomGalleryItem customGalleryItem = (CustomGalleryItem) params;
		if (customGalleryItem != null && customGalleryItem.uploadedTempFile != null && customGalleryItem.uploadedTempFile.isNewVersion) {
			AdvancedDocument parentFolder = DocsCache.masterDocsList.get(docID);
			if (parentFolder != null) {
				MFolder mFolder = ((MFolder) parentFolder);
				setDocsForList(mFolder.folders, mFolder.files);
				setAdapterToDocList();
			}
			if (customGalleryItem.uploadedTempFile.fileUploadStatus == 2) {
				customGalleryItem.uploadedTempFile.isNewVersion = false;
				customGalleryItem.uploadedTempFile.oldVersionDocId = customGalleryItem.uploadedTempFile.id;
			}
		} else {
			if (adapter != null)
				adapter.notifyDataSetChanged();

		}
		Log.d(logTag, "onUploadFileHandled END ");
	}
	@Override
	public void setFilterListActions(String emptyStr) {}
	protected void removeFilterText() {
	}
	/**
	 * Posts -155, which clears the header actions on the UI side.
	 */
	protected void removeHeaderActions() {
		Message msg = mHandler.obtainMessage(2, -155, -155);
		mHandler.sendMessage(msg);
	}
	/**
	 * Resets the type filter and picks the empty message. Outside a matching search, or in the
	 * saved list, search text gives the no-results text and no text gives the empty folder text;
	 * in a matching search, two or more characters give the searching-on-server text.
	 */
	protected void resetEmptyText(boolean isMatch) {
		loadOffset = 0;
		mimeTypeFilter = "*/*";
		if (!isInSearchMode() || !isMatch || isSavedDocsList) {
			if (filterEditText == null || !filterEditText.getText().toString().isEmpty()) {
				emptyDocTypeMessage = getString(R.string.no_results_available);

			} else {
				emptyDocTypeMessage = getString(R.string.empty_doc_list_msg);
			}
		} else {

			if (filterEditText.getText().length() >= 2) {
				emptyDocTypeMessage = getString(R.string.searching_on_server);
			} else {
				emptyDocTypeMessage = getString(R.string.empty_doc_list_msg);
			}
		}
	}
	/**
	 * Posts the title as -157 and then the header buttons as -156, in that order.
	 */
	protected void setDocHeaderTitle(String title) {
		Message msg = mHandler.obtainMessage(2, -157, -157, title);
		mHandler.sendMessage(msg);
		setHeaderActions2();
	}
	/**
	 * Fills docsList from a folder's children, folders first. Shortcut mode, and share-flow at the
	 * root, drop RECENT, PINNED and Offline Files; share-flow below the root sorts folders by
	 * name. Files are added only outside share-flow and shortcut modes.
	 */
	protected void setDocsForList(Vector<MFolder> folderChilds, Vector<MFile> filesChilds) {
		Log.d(logTag, "setDocsForList() :: BEGIN " + docsList);
		docsList.clear();
		if (folderChilds != null && folderChilds.size() > 0) {
			if (isShortcutFlow || (isShareFlow && docID.equals("0"))) {
				for (int i = 0; i < folderChilds.size(); i++) {
					String folder_docId = ((MFolder) folderChilds.get(i)).id;
					if (!folder_docId.equalsIgnoreCase("RECENT") && !folder_docId.equalsIgnoreCase("PINNED") && !folder_docId.equalsIgnoreCase("Offline Files"))
						docsList.add(folderChilds.get(i));

				}
			} else {
				if (!docID.equals("0") && isShareFlow) {
					Cache.sortAdvancedDocumentsByName(folderChilds);
				}
				docsList.addAll(folderChilds);
			}
		}
		if (!isShareFlow && !isShortcutFlow)
			docsList.addAll(filesChilds);

		Log.d(logTag, "setDocsForList() :: END " + docsList.size());
	}
	/**
	 * Redraws only when the file belongs to the folder on screen.
	 */
	public void setProgressUI(final MFile file) {
		if (file.parentDocID.equals(docID)) {
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
	/**
	 * Builds an INSTALL_SHORTCUT intent for the launcher. The inner intent reopens the document
	 * with action com.ms.engage.action.LAUNCH_DOC and its id as intentDocId; the root is named
	 * with the app's display name.
	 */
	protected Intent setupShortcut(final AdvancedDocument file) {
		Intent shortcutIntent = new Intent();
		shortcutIntent.setClassName(this, "com.ms.engage.ui.CreateFileShortcuts");
		shortcutIntent.putExtra("com.ms.engage.ui.CreateFileShortcuts", Utility.getApplicationName(_instance.get()) + " " + getString(R.string.str_provided_shortcut));
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		shortcutIntent.setAction("com.ms.engage.action.LAUNCH_DOC");
		shortcutIntent.putExtra("intentDocId", "" + file.id);
		shortcutIntent.putExtra("isShareFlow", false);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Then, set up the container intent (the response to the caller)
		Intent intent = new Intent();
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		String name = file.name;
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name.equalsIgnoreCase("root") ? getString(R.string.mangodocs_display_name) : name);
		Parcelable iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.appicon);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
		intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		return intent;
	}
	/**
	 * Opens the add menu when Utility.canShowImage passes, and the not-configured alert otherwise.
	 */
	public void showActionMenu() {
		Utility.hideKeyboard(_instance.get());
		if (Utility.canShowImage(_instance.get())) {
			showOptionDialog(headerBar);
		} else {
			UiUtility.showAlertDialog(_instance.get(),
					getString(R.string.str_not_logged_into_box),
					getString(R.string.str_not_configured));
		}
	}
	@Override
	public void showComposeBtn() {
		final View view = findViewById(R.id.compose_btn);
		view.setAlpha(1f);
	}
	/**
	 * The compose button shows at the root of a stand-alone, non-share screen or for a link, with
	 * colour and touch handling; a project drive shows it without them; otherwise it is hidden.
	 */
	public void showComposeBtnOld() {
		final View view = findViewById(R.id.compose_btn);
		boolean isProjectDrive = isFromProjectAction && projectId != null && docID != null;
		if ((!isShareFlow && docID != null && docID.equalsIgnoreCase("0") && getParent() == null) || fromLink) {
			view.setVisibility(View.VISIBLE);
			Utility.setComposeBtnColor(_instance.get(), view);
			view.setOnTouchListener(_instance.get());
		} else if (isProjectDrive) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}
	/**
	 * Shows the breadcrumb above the list, built by walking parentDocID up to the top. Example:
	 * current folder C in B in A in the root gives lst [B, A], reversed to [A, B], then [root, A,
	 * B] outside project mode; C itself is not listed. Nothing shows at the root, in Offline
	 * Files, or for an uncached folder.
	 */
	protected void showFlyout() {
		if (docID == null || (docID != null && docID.equalsIgnoreCase("0")) || (docID != null && docID.equalsIgnoreCase("Offline Files")))
			return;

		LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View popUpview = layoutInflater.inflate(R.layout.intranet_subpages_list, null, false);
		popUpview.findViewById(R.id.arrow_up).setVisibility(View.GONE);
		final View containerView = popUpview.findViewById(R.id.notifications_list_container);
		Animation animSlide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_from_top);
		containerView.startAnimation(animSlide);
		AdvancedDocument item = DocsCache.masterDocsList.get(docID);
		ArrayList<AdvancedDocument> lst = new ArrayList<>();
		if (item == null)
			return;
		else if (isFromProjectAction) {
			if (item.parentDocID.equalsIgnoreCase("GROUP") || item.parentDocID.equalsIgnoreCase("REPORTS_FOLDER_NAME") || item.parentDocID.equalsIgnoreCase("PROJECT") || item.parentDocID.equalsIgnoreCase("DEPARTMENT") || item.parentDocID.equalsIgnoreCase("0") || item.parentDocID.equalsIgnoreCase("Offline Files") || item.parentDocID.equalsIgnoreCase("OPPORTUNITY"))
				return;
		}

		while (true) {
			boolean checkRoot = isFromProjectAction ? item.parentDocID.equalsIgnoreCase("GROUP") || item.parentDocID.equalsIgnoreCase("REPORTS_FOLDER_NAME") || item.parentDocID.equalsIgnoreCase("PROJECT") || item.parentDocID.equalsIgnoreCase("DEPARTMENT") || item.parentDocID.equalsIgnoreCase("0") || item.parentDocID.equalsIgnoreCase("OPPORTUNITY") : item.parentDocID.equalsIgnoreCase("0");

			if (checkRoot) {
				break;
			} else {
				item = DocsCache.masterDocsList.get(item.parentDocID);
				lst.add(item);
			}
		}

		Collections.reverse(lst);

		if (!isFromProjectAction)
			lst.add(0, DocsCache.masterDocsList.get("0"));

		FileHierarchyAdapter adapter = new FileHierarchyAdapter(lst);

		ListView subpagesListView = popUpview.findViewById(R.id.subpages_list_id);
		subpagesListView.setAdapter(adapter);
		subpagesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Tapping a level lists that folder and turns the footer off.
				if (fromLink) return;
				docID = ((MModel) adapter.getItem(position)).id;
				MFolder folderObj = (MFolder) adapter.getItem(position);
				setDocsForList(isShareFlow ? folderObj.uploadFolders : folderObj.folders, folderObj.files);
				if (DocsBaseActivity.this.adapter != null)
					DocsBaseActivity.this.adapter.setFooter(false);
				buildDocsList();
				popupWindow.dismiss();
			}
		});

		popUpview.findViewById(R.id.intranet_pages_layout).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				popupWindow.dismiss();
				popupWindow = null;
				return false;
			}
		});


		// On API 25 and later the list gets a top margin of one header height.
		if (Build.VERSION.SDK_INT >= 25) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) containerView.getLayoutParams();
			layoutParams.setMargins(0, (int) getResources().getDimension(R.dimen.headerbar_height), 0, 0);
			containerView.setLayoutParams(layoutParams);
		}

		popupWindow = new PopupWindow(popUpview, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		Toolbar customView = (getParent() != null) ? ((ProjectDetailsView) getParent()).headerBar.toolbar : headerBar.toolbar;
		popUpview.findViewById(R.id.intranet_pages_layout).setOnClickListener(_instance.get());
		if (customView != null)
			UiUtility.showPopupWindowWithPointer(BaseActivity.baseIntsance.get(), popupWindow, popUpview, customView,
					(int) getResources().getDimension(R.dimen.notification_popup_xoffset),
					(int) getResources().getDimension(R.dimen.notification_popup_xoffset));
		if (headerBar.toolbar != null) {
			TextView view = headerBar.toolbar.findViewById(R.id.activity_title);
			Drawable arrowIcon = ContextCompat.getDrawable(BaseActivity.baseIntsance.get(), R.drawable.nav_down_arrow);
			if (arrowIcon != null && view != null) {
				arrowIcon.setColorFilter(ContextCompat.getColor(BaseActivity.baseIntsance.get(), R.color.home_text_color), PorterDuff.Mode.SRC_ATOP);
				view.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowIcon, null);
			}
		}
		popupWindow.setOnDismissListener(new PopupDismissListener(this, 0));
	}
	/**
	 * Builds the add menu dialog with create folder, camera, gallery, audio and file options, all
	 * handled by onClick.
	 */
	protected void showOptionDialog(MAToolBar ma) {
		actionDialog = new Dialog(_instance.get());
		actionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		actionDialog.setContentView(R.layout.file_option_dialog_layout);
		actionDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		actionDialog.setCanceledOnTouchOutside(true);
		Window window = actionDialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();

		wlp.gravity = Gravity.CENTER;
		wlp.x = 10;
		wlp.y = (int) getResources().getDimension(R.dimen.headerbar_height) - 60;

		actionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				dialogInterface.dismiss();
			}
		});

		actionDialog.findViewById(R.id.create_folder).setOnClickListener(_instance.get());
		actionDialog.findViewById(R.id.arrow_up).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (actionDialog != null) {
					actionDialog.dismiss();
				}
			}
		});
		actionDialog.findViewById(R.id.arrow_up).setVisibility(View.GONE);
		int[] xyCoordinate = new int[2];

		Display display = this.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int screenWidth = size.x;
		Log.e(logTag, "showOptionDialog: "
				+ (screenWidth - xyCoordinate[0]) + " " + UiUtility.pxToDp(_instance.get(), screenWidth - xyCoordinate[0]));
		Log.e(logTag, "showOptionDialog: " + UiUtility.dpToPx(_instance.get(), 10.0F));
		actionDialog.findViewById(R.id.take_photo_layout).setOnClickListener(_instance.get());
		actionDialog.findViewById(R.id.pick_from_gallery_layout).setOnClickListener(_instance.get());
		actionDialog.findViewById(R.id.record_audio_layout).setOnClickListener(_instance.get());
		actionDialog.findViewById(R.id.choose_file_layout).setOnClickListener(_instance.get());
		if (getResources().getBoolean(R.bool.isYMCAApp)) {
			((TextAwesome) actionDialog.findViewById(R.id.create_folder_icon)).setTextColor(ContextCompat.getColor(_instance.get(), R.color.theme_color));
			((TextAwesome) actionDialog.findViewById(R.id.take_photo_icon)).setTextColor(ContextCompat.getColor(_instance.get(), R.color.theme_color));
			((TextAwesome) actionDialog.findViewById(R.id.pick_from_gallery_icon)).setTextColor(ContextCompat.getColor(_instance.get(), R.color.theme_color));
			((TextAwesome) actionDialog.findViewById(R.id.record_audio_icon)).setTextColor(ContextCompat.getColor(_instance.get(), R.color.theme_color));
			((TextAwesome) actionDialog.findViewById(R.id.choose_file_icon)).setTextColor(ContextCompat.getColor(_instance.get(), R.color.theme_color));
		}
		actionDialog.show();
	}
	/**
	 * Builds the sort dialog. by_priority is labelled Updated at and by_sequence Name, matching
	 * sort positions 0 and 1, and the check marks show the current position and order.
	 */
	protected void showPopWindowForSortOpt(int groupIndex, MAToolBar ma) {
		MAToolBar current = (getParent() != null && getParent() instanceof ProjectDetailsView) ? ((ProjectDetailsView) getParent()).headerBar : ma;
		current.getActionBtnTextByTag(R.drawable.sort_action);
		sortDialog = new Dialog(_instance.get());
		sortDialog.setTitle(getString(R.string.str_sort_by));
		sortDialog.setContentView(R.layout.task_sort_layout);
		sortDialog.setCanceledOnTouchOutside(true);
		TextView sortByPriority = sortDialog.findViewById(R.id.by_sequence);
		TextView sortByRelevance = sortDialog.findViewById(R.id.by_priority);
		TextView sortByNewest = sortDialog.findViewById(R.id.by_due_date);
		TextView sortByDateDesc = sortDialog.findViewById(R.id.sort_by_desc);
		sortDialog.findViewById(R.id.divider).setVisibility(View.VISIBLE);
		sortByRelevance.setText(R.string.str_updated_at);

		sortByPriority.setText(getString(R.string.lbl_name).replace(":", ""));
		sortByNewest.setText(R.string.sort_by_asc);
		sortByDateDesc.setText(R.string.sort_by_desc);
		sortByDateDesc.setVisibility(View.VISIBLE);
		sortByPriority.setOnClickListener(this);
		sortByRelevance.setOnClickListener(this);
		sortByNewest.setOnClickListener(this);
		sortByDateDesc.setOnClickListener(this);
		PressEffectHelper.attach(sortByPriority);
		PressEffectHelper.attach(sortByRelevance);
		PressEffectHelper.attach(sortByNewest);
		PressEffectHelper.attach(sortByDateDesc);
		// Position 0 marks Updated at and any other Name; order 0 marks ascending and any other
		// descending.
		applyCheckmark(groupIndex == 0 ? sortByRelevance : sortByPriority);
		applyCheckmark(DocsCache.currentSortOrder != 0 ? sortByDateDesc : sortByNewest);
		sortDialog.setOnDismissListener(DocMetadataDismissListener.INSTANCE);
		sortDialog.show();
	}
	/**
	 * Only the root shows counts, so other folders post nothing.
	 */
	@Override
	public void updateCounts() {
		if(docID != null && docID.equalsIgnoreCase("0")) {
			Message msg = mHandler.obtainMessage(2, -133, -133);
			mHandler.sendMessage(msg);
		}
	}
	@Override
	public void updateWhatsNewChats() {
	}
	protected void updateFilterUI() {
	}
	public void updateProgressUI(String oldDocId, int progress) {
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}
	private static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable throwable) throws T {
		throw (T) throwable;
	}
	/**
	 * Handles the overflow popup; each row's tag is the string resource id it was built with in
	 * showMoreOptionPopup.
	 */
	private class MoreOptionClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			if (parent.getId() == R.id.more_option_list) {
				int tag = (int) view.getTag();
				if (tag == R.string.str_filter) {
					moreOptionsPopup4.dismiss();
					showFileTypeDialog();

				} else if (tag == R.string.str_pin_it) {
					moreOptionsPopup4.dismiss();
					sendBroadcast(setupShortcut(DocsCache.masterDocsList.get(docID)));
				}
				// These options have no handler here and end in a NullPointerException
				else if (tag == R.string.str_like) {
					throw new NullPointerException();

				} else if (tag == R.string.str_view_like) {
					throw new NullPointerException();

				} else if (tag == R.string.str_document_feeds) {
					throw new NullPointerException();
				}
			}
		}

		MoreOptionClickListener() {}
		MoreOptionClickListener(MFile file) {}
	}
	/**
	 * Reloads the share actions; an empty set hides the compose button.
	 */
	@Override
	public void updateUniversalComposeOptions() {
		String[] packagesName = Utility.getAppsRelatedShareActions(_instance.get(), "MangoDocs", false);
		pendingDocIds = new ArrayList<>(Arrays.asList(packagesName));
		if (pendingDocIds.isEmpty())
			findViewById(R.id.compose_btn).setVisibility(View.GONE);
	}
}
