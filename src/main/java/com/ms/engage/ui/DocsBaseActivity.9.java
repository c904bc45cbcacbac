package com.ms.engage.ui;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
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
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.PressEffectHelper;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;
import ms.imfusion.model.MModel;

public class DocsBaseActivity extends ProjectBaseActivity
		implements IGotDocsList, IPushNotifier, IUpdateFeedCountListener, IFileDownloadListener,
		OnHeaderItemClickListener, DialogInterface.OnCancelListener,
		SwipeRefreshLayout.OnRefreshListener, OnComposeActionTouch,
		OnLoadMoreListener {
	public static final int BACK_KEY_PRESSED_RESULT_CODE;

	public EditText filterEditText;

	/**
	 * Static, so one flag is shared by every instance of the activity.
	 */
	public static boolean isShareFlow;

	public boolean isSavedDocsList;


	protected boolean isShortcutFlow;
	protected String docID, projectId;
	protected NewAdvancedDocsRecyclerAdapter adapter;
	protected String emptyDocTypeMessage;

	/**
	 * Backing rows for the list. Rebuilt in place by setDocsForList, never reassigned.
	 */
	private final Vector<AdvancedDocument> docsList;
	private PopupWindow popupWindow;

	final String logTag;

	Dialog actionDialog;
	private Dialog sortDialog;

	private String mimeTypeFilter;

	@Override
	public void onUploadFileHandled(Object params, Object result) {
		Log.d(logTag, "onUploadFileHandled BEGIN ");

		CustomGalleryItem customGalleryItem = (CustomGalleryItem) params;
		// A new-version upload rebuilds the list from the cached parent folder. Any other upload
		// result only redraws.
		if (customGalleryItem != null && customGalleryItem.uploadedTempFile != null && customGalleryItem.uploadedTempFile.isNewVersion) {
			AdvancedDocument parentFolder = DocsCache.masterDocsList.get(docID);
			if (parentFolder != null) {
				MFolder mFolder = ((MFolder) parentFolder);
				setDocsForList(mFolder.folders, mFolder.files);
				setAdapterToDocList();
			}
			// Once the status is 2, the item stops counting as a new version, and its id becomes
			// oldVersionDocId.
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

	protected void removeHeaderActions() {
		Message msg = mHandler.obtainMessage(2, -155, -155);
		mHandler.sendMessage(msg);
	}

	/**
	 * Resets paging to offset 0 and the mime filter to all types, then picks the empty-list text.
	 */
	protected void resetEmptyText(boolean isMatch) {
		loadOffset = 0;
		mimeTypeFilter = "*/*";
		if (!isInSearchMode() || !isMatch || isSavedDocsList) {
			// A null filter box counts as filtered, so it shows the no-results text.
			if (filterEditText == null || !filterEditText.getText().toString().isEmpty()) {
				emptyDocTypeMessage = getString(R.string.no_results_available);

			} else {
				emptyDocTypeMessage = getString(R.string.empty_doc_list_msg);
			}
		} else {

			// This branch dereferences filterEditText unchecked. With "a" the plain empty text
			// shows; with "ab" the server-search text shows.
			if (filterEditText.getText().length() >= 2) {
				emptyDocTypeMessage = getString(R.string.searching_on_server);
			} else {
				emptyDocTypeMessage = getString(R.string.empty_doc_list_msg);
			}
		}
	}

	protected void setDocHeaderTitle(String title) {
		Message msg = mHandler.obtainMessage(2, -157, -157, title);
		mHandler.sendMessage(msg);
		setHeaderActions2();
	}

	protected void setDocsForList(Vector<MFolder> folderChilds, Vector<MFile> filesChilds) {
		Log.d(logTag, "setDocsForList() :: BEGIN " + docsList);
		// Clearing first makes each call replace the list rather than append to it.
		docsList.clear();
		if (folderChilds != null && folderChilds.size() > 0) {
			// The shortcut picker, and the share flow at root, hide the RECENT, PINNED and
			// "Offline Files" entries. docID must be non-null whenever isShareFlow is set.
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
		// Files appear only outside the share and shortcut flows, which list folders only.
		// filesChilds must be non-null here, since Vector.addAll throws on null.
		if (!isShareFlow && !isShortcutFlow)
			docsList.addAll(filesChilds);

		Log.d(logTag, "setDocsForList() :: END " + docsList.size());
	}

	public void setProgressUI(final MFile file) {
		// Redraws only when the file belongs to the folder on screen. parentDocID must be
		// non-null.
		if (file.parentDocID.equals(docID)) {
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}

	protected Intent setupShortcut(final AdvancedDocument file) {
		Intent shortcutIntent = new Intent();
		shortcutIntent.setClassName(this, "com.ms.engage.ui.CreateFileShortcuts");
		shortcutIntent.putExtra("com.ms.engage.ui.CreateFileShortcuts", Utility.getApplicationName(_instance.get()) + " " + getString(R.string.str_provided_shortcut));
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		shortcutIntent.setAction("com.ms.engage.action.LAUNCH_DOC");
		// Concatenating with "" turns the id into a String extra whatever its type.
		shortcutIntent.putExtra("intentDocId", "" + file.id);
		shortcutIntent.putExtra("isShareFlow", false);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Then, set up the container intent (the response to the caller)
		Intent intent = new Intent();
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		String name = file.name;
		// A folder named "root" in any letter case gets the app's docs display name instead.
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name.equalsIgnoreCase("root") ? getString(R.string.mangodocs_display_name) : name);
		Parcelable iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.appicon);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
		// This is the launcher's legacy install-shortcut broadcast action. The result is returned,
		// not sent.
		intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		return intent;
	}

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

	public void showComposeBtnOld() {
		final View view = findViewById(R.id.compose_btn);
		boolean isProjectDrive = isFromProjectAction && projectId != null && docID != null;
		// The full compose button with its touch handler shows only at the docs root outside share
		// flow and not hosted in a parent, or when opened from a link.
		if ((!isShareFlow && docID != null && docID.equalsIgnoreCase("0") && getParent() == null) || fromLink) {
			view.setVisibility(View.VISIBLE);
			Utility.setComposeBtnColor(_instance.get(), view);
			view.setOnTouchListener(_instance.get());
		} else if (isProjectDrive) {
			// A project drive shows the button but adds no touch listener.
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	protected void showFlyout() {
		// The root and "Offline Files" have nothing above them, so there is no breadcrumb.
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
			// In the project flow, a folder sitting right under one of these roots has no
			// ancestors to show, so no popup opens.
			if (item.parentDocID.equalsIgnoreCase("GROUP") || item.parentDocID.equalsIgnoreCase("REPORTS_FOLDER_NAME") || item.parentDocID.equalsIgnoreCase("PROJECT") || item.parentDocID.equalsIgnoreCase("DEPARTMENT") || item.parentDocID.equalsIgnoreCase("0") || item.parentDocID.equalsIgnoreCase("Offline Files") || item.parentDocID.equalsIgnoreCase("OPPORTUNITY"))
				return;
		}

		// Walks up from the current folder. Each pass looks at the parent of item; if it is not a
		// root, it moves to that parent and records it. For root 0 -> A -> B -> C with C open, lst
		// becomes [B, A], so the open folder itself is never listed. Every ancestor must be in
		// DocsCache.masterDocsList, because a missing one leaves item null for the next
		// parentDocID read.
		while (true) {
			boolean checkRoot = isFromProjectAction ? item.parentDocID.equalsIgnoreCase("GROUP") || item.parentDocID.equalsIgnoreCase("REPORTS_FOLDER_NAME") || item.parentDocID.equalsIgnoreCase("PROJECT") || item.parentDocID.equalsIgnoreCase("DEPARTMENT") || item.parentDocID.equalsIgnoreCase("0") || item.parentDocID.equalsIgnoreCase("OPPORTUNITY") : item.parentDocID.equalsIgnoreCase("0");

			if (checkRoot) {
				break;
			} else {
				item = DocsCache.masterDocsList.get(item.parentDocID);
				lst.add(item);
			}
		}

		// Turns [B, A] into [A, B] so entries run from the top down to the direct parent.
		Collections.reverse(lst);

		// Only the plain docs flow puts folder "0" at the front, giving [0, A, B]. The project
		// flow stops at its group, project, department or opportunity root instead.
		if (!isFromProjectAction)
			lst.add(0, DocsCache.masterDocsList.get("0"));

		FileHierarchyAdapter adapter = new FileHierarchyAdapter(lst);

		ListView subpagesListView = popUpview.findViewById(R.id.subpages_list_id);
		subpagesListView.setAdapter(adapter);
		subpagesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int position, long id) {
				if (fromLink) return;
				// Every breadcrumb entry is cast to MFolder, so lst may hold folders only.
				docID = ((MModel) adapter.getItem(position)).id;
				MFolder folderObj = (MFolder) adapter.getItem(position);
				// The share flow lists uploadFolders rather than folders.
				setDocsForList(isShareFlow ? folderObj.uploadFolders : folderObj.folders, folderObj.files);
				if (DocsBaseActivity.this.adapter != null)
					DocsBaseActivity.this.adapter.setFooter(false);
				buildDocsList();
				popupWindow.dismiss();
			}
		});

		popUpview.findViewById(R.id.intranet_pages_layout).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				popupWindow.dismiss();
				popupWindow = null;
				return false;
			}
		});


		// On API 25 and up, the list is pushed below the header bar by its height.
		if (Build.VERSION.SDK_INT >= 25) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) containerView.getLayoutParams();
			layoutParams.setMargins(0, (int) getResources().getDimension(R.dimen.headerbar_height), 0, 0);
			containerView.setLayoutParams(layoutParams);
		}

		// Focusable, with outside touches enabled and a background set, so taps outside the popup
		// dismiss it.
		popupWindow = new PopupWindow(popUpview, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		// When hosted inside ProjectDetailsView, the popup anchors to the parent's toolbar.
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
		// The dialog sits the header-bar height, less 60 px, from center.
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
			public void onClick(View arg0) {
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

	protected void showPopWindowForSortOpt(int groupIndex, MAToolBar ma) {
		// When embedded in ProjectDetailsView, the parent's header bar is used.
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

		// The label text loses its colon for use as an option.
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
		// A groupIndex of 0 checks "updated at", any other value checks name. A nonzero
		// currentSortOrder checks descending.
		applyCheckmark(groupIndex == 0 ? sortByRelevance : sortByPriority);
		applyCheckmark(DocsCache.currentSortOrder != 0 ? sortByDateDesc : sortByNewest);
		sortDialog.setOnDismissListener(DocsDialogListeners.docsDismiss);
		sortDialog.show();
	}

	@Override
	public void updateCounts() {
		// The count refresh is posted only while the docs root is shown.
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

	/**
	 * T is erased, so the cast never fails. Any Throwable is rethrown as-is, while callers need
	 * not declare checked exceptions.
	 */
	private static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable throwable) throws T {
		throw (T) throwable;
	}

	private class MoreOptionClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			if (parent.getId() == R.id.more_option_list) {
				// The row's tag must be a non-null Integer, or unboxing throws.
				int tag = (int) view.getTag();
				if (tag == R.string.str_filter) {
					moreOptionsPopup4.dismiss();
					showFileTypeDialog();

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

		MoreOptionClickListener(MFile file) {}
	}

	@Override
	public void updateUniversalComposeOptions() {
		// The compose button hides when no related share apps are found. Their package names are
		// kept in pendingDocIds.
		String[] packagesName = Utility.getAppsRelatedShareActions(_instance.get(), "MangoDocs", false);
		pendingDocIds = new ArrayList<>(Arrays.asList(packagesName));
		if (pendingDocIds.isEmpty())
			findViewById(R.id.compose_btn).setVisibility(View.GONE);
	}

	private PopupWindow moreOptionsPopup4;

	protected boolean fromLink, isFromProjectAction;
	private ArrayList<String> pendingDocIds;

	private int loadOffset;
	protected WeakReference<DocsBaseActivity> _instance;
	protected MAToolBar headerBar;
}
