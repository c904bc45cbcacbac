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

public class DocsBaseActivity extends ProjectBaseActivity implements IGotDocsList, IPushNotifier, IUpdateFeedCountListener, IFileDownloadListener, OnHeaderItemClickListener, DialogInterface.OnCancelListener, SwipeRefreshLayout.OnRefreshListener, OnComposeActionTouch, OnLoadMoreListener{

	public static final int SELECT_MEDIA_FILE =  8;
	// Declare UI Components.
	private MAUploadModel uploadModel;
	AppCompatDialog alertDialog;

	SharedPreferences preferences;

	protected NewAdvancedDocsRecyclerAdapter adapter;
	private SwipeMenuRecyclerView recyclerView;
	protected MAToolBar headerBar;

	protected boolean isLatestServer,isServerVersion12_9;
	protected String folderId;
	public boolean isSavedDocsList;

	protected WeakReference<DocsBaseActivity> _instance ;
	public static final String DIALOG_CHOICE_PROCESSING = "1";

	// Vector to hold the list of Documents for this folder.
	private final Vector<AdvancedDocument> docsList =  new Vector<>();
	protected String docID,projectId;

	private boolean isFromUpload;
	protected boolean fromLink;
	Dialog actionDialog;
	final String logTag= DocsBaseActivity.class.getSimpleName();

	/* Filter Variables */
	private final Vector<AdvancedDocument> filteredDocsList = new Vector<>();

	private int clickedPosition;
	private int selectedPosition;

	public static boolean isShareFlow;
	protected boolean isFromCreateFolder;
	protected static boolean isFromSharePhotoVideo;
	protected boolean isShortcutFlow;

	private DownloadTransaction downloadTransaction;
	public boolean showHeader;
	// Swipe to Refresh.
	protected SwipeRefreshLayout swipeRefreshLayout;

	private PopupWindow popupWindow;
	protected String emptyDocTypeMessage;
	private PopupWindow moreOptionsPopup4;
	protected boolean isFromProjectAction;
	private Dialog sortDialog;

	public EditText filterEditText;

	BottomSheetMenu bottomSheetMenu;
	protected View footerView;
	private ArrayList<String> pendingDocIds;
	int pendingIndex;

	// Scroll Related
	protected int pageNumber = 0;
	private String mimeTypeFilter;
	private int loadedCount;
	private int currentPage;
	private int loadOffset;

	View.OnClickListener clickListener;

	public static final int BACK_KEY_PRESSED_RESULT_CODE=0;

	protected static boolean isMove;
	protected static boolean isCreateFolder;
	protected static boolean isCamera;
	protected static boolean isRecordAudio;
	protected static boolean isUploadFile;

	/**
	 * Setting popupWindow to null makes a repeat call do nothing and lets the next drop-down open
	 * fresh.
	 */
	public static void dismissDropDown(DocsBaseActivity instance){
		if(instance.popupWindow != null) {
			instance.popupWindow.dismiss();
			instance.headerBar.setDownIcon();
			instance.popupWindow = null;
		}
	}

	/**
	 * Registers the file under a new single-file upload transaction for the current folder, queues
	 * it, and refreshes the list.
	 */
	static void addUploadedFileToList(DocsBaseActivity instance, MFile file){
		ArrayList<MFile> files = new ArrayList<>();
		MTransaction transaction = new Transaction(1, new String[]{instance.folderId}, files);
		Cache.fileUploadTransactionHashMap.put(transaction.id, transaction);

		files.add(file);
		CustomGalleryItem item2 = new CustomGalleryItem();
		item2.id = StringBuilderHelper.build(new StringBuilder());
		item2.sdcardPath = file.localStorageViewPath;
		item2.mimeType = file.contentType;
		// updatedAt must be a decimal long string; anything else throws NumberFormatException
		// here.
		item2.updatedAt = Long.parseLong(file.updatedAt);
		item2.fileName = file.name;
		item2.type = FileUtility.getExtentionOfFile(item2.fileName);
		item2.fileSize = new StringBuilder().append(file.size).toString();
		item2.uploadedTempFile = file;
		item2.attachmemt = Utility.getAttachment(item2, String.valueOf(System.currentTimeMillis()),"","");
		item2.uploadedTempFile = file;
		file.parentDocID = instance.docID;
		// Tagging with the transaction id ties this item to the entry stored in
		// fileUploadTransactionHashMap.
		item2.tag = transaction.id;

		instance.queueUpload(item2, item2.tag);

		if(instance.adapter != null) {
			instance.adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Opens the upload screen for the current folder if the storage check passes and the folder,
	 * and its non-root parent, allow uploads.
	 */
	private void startUploadFlow() {
		if (Utility.canShowImage(_instance.get())) {
			String docFolderPath="";
		Intent intent;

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
				AdvancedDocument offlineDoc = DocsCache.masterDocsList.get(docID);
				if(offlineDoc == null) {
					offlineDoc = (AdvancedDocument) DocsCache.searchDocsList.getElement(docID);
				}
				if ((offlineDoc != null) && offlineDoc.isFolder) {
					MFolder tempFolder  = ((MFolder)offlineDoc);
					// A folder without upload rights blocks the upload, unless this is a project
					// action on a cached project where the user is team admin.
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
						// The parent's canUpload is checked only when the parent is found in a
						// cache and is not one of the listed root ids. An unknown parent leaves
						// the upload allowed.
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
					docFolderPath = docsObject.name;
					intent.putExtra("docFolderPath", docFolderPath);
					intent.putExtra("folderId", docID);
				}
			}
		// The activity is marked as performing an action before the upload screen starts.
		makeActivityPerfromed();
		startActivityForResult(intent, 103);
		} else {
			UiUtility.showAlertDialog(_instance.get(), getString(R.string.str_not_logged_into_box), getString(R.string.str_not_configured));
		}
	}

	/**
	 * Handles a tap: it opens "Offline Files", downloads a saved file, opens a file or folder, or
	 * requests the next search page.
	 */
	private void handleItemClick(int position,int group) {
		Utility.hideKeyboard(_instance.get());
		// A group of -1 skips the "Offline Files" check.
		if(group != -1){
			clickedPosition = position;
			MModel taskList = adapter.getItemAt(position);
			// The "Offline Files" entry switches this screen to the saved-documents list and
			// restarts at page 1.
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
            if(isSavedDocsList) {
                if(adapter != null && adapter.getTaskList() != null) {
                    // In the saved list, if any listed item is already downloaded, group becomes
                    // -1 and this tap starts no download.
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
                                // A tap while fileDownloadStatus is 0 or 1 adds nothing to the
                                // download queue.
                                if(((MFile)advanedDoc).fileDownloadStatus != 1 && ((MFile)advanedDoc).fileDownloadStatus != 0) {
                                    downloadTransaction = createDownloadTransaction((MFile)advanedDoc, true, false, false, adapter.fileDownloadListener);
                                    TransactionQManager.getInstance().addDownloadAttToQueue(downloadTransaction, advanedDoc);
                                }
                            } else {
                                MAToast.makeText(_instance.get(), getString(R.string.network_error), 1);
                            }
                        } else {
                            MAToast.makeText(_instance.get(), getString(R.string.sdcard_not_mounted_str), 1);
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
						int status = adapter.getUploadStatusFromMaster((MFile) advanedDoc);
						// An item with upload status 3 opens the long-press options instead of the
						// document.
						if (status == 3) {
							selectedPosition = position;
							recyclerViewLongListener(position);
							return;
						}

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
								// FLAG_ACTIVITY_NEW_TASK is set because the start goes through
								// _instance rather than this call site's context.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								_instance.get().startActivity(intent);
							} else {
								MAToast.makeText(_instance.get(), getString(R.string.EXP_MALFORMED_URL), 1);
							}
						} else {
							if (getResources().getBoolean(R.bool.isYard4App)) {
								RequestUtility.getDocumentRelatedActionsRequest(_instance.get(), _instance.get(), advanedDoc);
							} else {
								openDocument(advanedDoc);
							}
						}
					} else {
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

						// The footer shows only for a normal listing, outside the share flow, with
						// 50 or more entries.
						if (!isSavedDocsList && !isShareFlow && adapter != null && docsList.size() >= 50) {
							adapter.setFooter(true);
						} else {
							adapter.setFooter(false);
						}
						// Sorting is needed unless the folder is already sorted the current way
						boolean isSameSortPos = (!folder.isFileNameSorting && DocsCache.currentSortPos == 0)
								|| (folder.isFileNameSorting && DocsCache.currentSortPos == 1);
						boolean isSameSortOrder = (folder.isAscSorting && DocsCache.currentSortOrder == 0)
								|| (!folder.isAscSorting && DocsCache.currentSortOrder == 1);
						if (isSameSortPos && isSameSortOrder) {
							isPerformSorting = false;
						} else {
							isPerformSorting = true;
						}

						if (isPerformSorting) {
							// Resetting requestStatus to -1 marks the folder before it is
							// re-sorted or reloaded.
							folder.requestStatus = -1;
							// A folder with more than one upload folder is reloaded and returns
							// here, so buildDocsList runs only for the in-memory path.
							if (folder.uploadFolders.size() > 1) {
								setupHeaderView();
								reloadFolder();
								return;
							}
						}
						buildDocsList();
					}
				} else {
					// A group of -1 in the normal list sends a server search, with loadedCount as
					// the last request field.
					Log.i(logTag, "sendSearchRequest() - Search on Server :: " + loadedCount);

					// The UI message is posted before the search is queued.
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
	 * Removes the selected document's download record, its local file and its downloadDocuments
	 * entry, then clears the paths on the cached file.
	 */
	private void removeDownloadedDocument() {

		// selectedPosition indexes docsList and is set when a status-3 item opens the long-press
		// menu.
		String docId = ((MModel) docsList.get(selectedPosition)).id;
		MFile file = (MFile) DocsCache.masterDocsList.get(docId);
		if (file == null) {
			file = (MFile) DocsCache.searchDocsList.getElement(docId);
		}
		SQLiteDatabase db = null;
		// The table delete and the downloadDocuments changes happen together under Cache.lock.
		synchronized (Cache.lock) {
			try {
				db = new DBManager(_instance.get()).getReadableDatabase();
				SavedDocsTables.deleteDownloadedDocument(db, docId);
				if(file != null) {

					MFile downloadedDocument = (MFile) DocsCache.downloadDocuments.getElement(docId);

					// If the cached download has the same version as the current file, the file's
					// own path is deleted; otherwise the older download's path is deleted.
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
					DocsCache.downloadDocuments.remove(file.id);
					file.localStorageViewPath = null;
					file.localStorageDownloadedPath = null;
					file.isDownloaded = false;
				} else {
					MFile offlineDocument = (MFile) DocsCache.downloadDocuments.getElement(docId);
					if(offlineDocument.localStorageDownloadedPath!= null) {
						File toDelete = new File(offlineDocument.localStorageDownloadedPath);
						if(toDelete.exists()) {
							toDelete.delete();
						}
					}
					DocsCache.downloadDocuments.remove(offlineDocument.id);
				}

				Message message = mHandler.obtainMessage(2, -129, -129);
				mHandler.sendMessage(message);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The database closes even when the delete or a cast throws.
				if(db != null) {
					db.close();
				}
			}
		}
	}

	/**
	 * Shows the saved documents, loading them from the database first if the download cache is
	 * empty.
	 */
	private void loadDocsFromDB2() {
		// An empty download cache is filled from the database on a background thread while the
		// list is hidden behind the progress view. Otherwise the list is built straight from
		// memory.
		if(DocsCache.downloadDocuments.size() == 0) {
			recyclerView.setVisibility(View.GONE);
			swipeRefreshLayout.setVisibility(View.GONE);
			findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
			new DocsDbLoaderThread(this).start();
			Log.d(logTag, "loadDocsFromDB() : END");
		} else {
			// The saved list holds files only, so the folder vector is empty.
			setDocsForList(new Vector<>(), DocsCache.downloadDocuments);
			buildDocsList();
			refreshDocsView();
		}
	}

}
