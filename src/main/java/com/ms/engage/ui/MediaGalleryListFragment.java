/*
 * Shows a media gallery as a two-column grid and opens, pins, shares or deletes its items. Pages
 * are requested through RequestUtility; results arrive as Messages in handleUI. The fragment then
 * reads the list from one of three Cache lists, chosen by the host activity's isFromLink and
 * projectId state. mediaItems, isRequestInFlight and pendingDeletePosition are shared between the
 * request methods and handleUI, so each request is paired with a later message. The host must be a
 * MediaGalleryListActivity, and onCreate must run before onCreateView so that activity and
 * fragmentRef are set.
 */
package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.RecentCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.model.MediaGalleryItem;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAPDFActivity;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

public class MediaGalleryListFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {
  private ArrayList<MediaGalleryItem> mediaItems = new ArrayList<>();
  MediaGalleryAdapter adapter;
  EmptyRecyclerView recyclerView;
  LinearLayout progressLayout;
  private TextView emptyTextView;
  private MediaGalleryListActivity activity;
  /**
   * Set before each paginated load and cleared when a list response (arg2 562, 564 or 565) reaches
   * handleUI; onResume and onLoadMore check it so they don't start a second load.
   */
  private boolean isRequestInFlight = false;
  TextView selectedFilterCountView, clearAllFiltersView;
  RelativeLayout filterHeaderLayout;
  /**
   * Weak reference to this fragment, passed as the refresh, click and load-more listener to the
   * swipe layout and adapter instead of this directly.
   */
  private WeakReference<MediaGalleryListFragment> fragmentRef;
  public static final String TAG = MediaGalleryListFragment.class.getName();
  /** Position of the item pending a server delete confirmation (-1 = none). */
  private int pendingDeletePosition = -1;

  /**
   * Static so that it can be posted from a lambda on the activity handler; it reads the fragment's
   * activity field, so that field must already be set.
   */
  public static void showOpeningFileToast(MediaGalleryListFragment context) {
    MAToast.makeText(context.activity,context.getString(R.string.str_opening_file),Toast.LENGTH_SHORT);
  }

  SwipeRefreshLayout swipeRefreshLayout;

  /**
   * With nothing shown and nothing new, it only refreshes so the empty view and header options
   * update. Otherwise the same list instance is emptied and refilled, keeping the object the
   * adapter was built with. An incoming null keeps the current items, while an empty list clears
   * them.
   */
  private void setMediaItems( ArrayList<MediaGalleryItem> mediaItems){
    progressLayout.setVisibility(View.GONE);
    if (this.mediaItems.isEmpty()) {
      if (mediaItems == null || mediaItems.isEmpty()){
        refreshAdapter();
        return;
      }
    }
    if (mediaItems != null) {
      this.mediaItems.clear();
      this.mediaItems.addAll(mediaItems);
    }
    refreshAdapter();
  }

 /**
  * The offset is the page number (onLoadMore passes 1, 2, 3…). Link-opened galleries use the
  * extras carried by the activity; otherwise the activity's current filter string is sent.
  */
 private void loadItems(int offset, boolean showProgress){
   if(showProgress)
    progressLayout.setVisibility(View.VISIBLE);
    // Must be set before the request goes out, because handleUI clears it on the response and a
    // second onLoadMore in between would otherwise request the same page again.
    isRequestInFlight = true;
  if(activity.isFromLink){
    RequestUtility.getTempMediaGalleryItems(activity, activity.projectId, activity.filtersExtra, activity.encodedFiltersExtra, activity.sortBy, offset);
  } else {
    String filterValues = activity.getFilterValuesForRequest();
    RequestUtility.getMediaGalleryItems(activity, activity.projectId, filterValues,
            activity.sortBy, offset, null);
  }
 }
  @Override
  public void onClick(@NonNull View view) {
    final int viewId = view.getId();
    // Overflow button: the adapter stores the row position under the pin_it tag key and the item
    // under the copy_link tag key, so both are read back here to build the popup.
    if (viewId == R.id.more_action_menu) {
      int position = (int) view.getTag(R.id.pin_it);
      MediaGalleryItem item = (MediaGalleryItem) view.getTag(R.id.copy_link);
      PopupMenu popup = new PopupMenu(view.getContext(), view);
      MenuInflater inflater = popup.getMenuInflater();
      inflater.inflate(R.menu.media_list_menu, popup.getMenu());

      MediaMenuClickListener listener = new MediaMenuClickListener(position, item);
      // The menu is trimmed per item. Delete stays only when the creator is the current user or
      // creatorID is null, comments need a feedID, and info needs card attributes.
      if (item.isPinned) {
        Menu menu = popup.getMenu();
        MenuItem pinOption = menu.findItem(R.id.pin_it);
        pinOption.setTitle(R.string.str_unwatch);
      }
      if(item.creatorID != null && !item.creatorID.equals(Engage.felixId)){
        popup.getMenu().removeItem(R.id.delete);
      }
      if(item.feedID == null || item.feedID.isEmpty()){
        popup.getMenu().removeItem(R.id.comments);
      }
      if(item.cardAttributes == null || item.cardAttributes.isEmpty()){
        popup.getMenu().removeItem(R.id.info);
      }
      popup.setOnMenuItemClickListener(listener);
      popup.show();

    } else if (viewId == R.id.media_item_container) {
        Intent intent;
        MediaGalleryItem item = (MediaGalleryItem) view.getTag();
        if (item != null) {
          RecentCache.INSTANCE.getRecentlyAccessedMedia().add(item);
          if (item.type.equalsIgnoreCase("Image")) {
            intent = new Intent(activity, ImagePageViewerActivity.class);
            intent.putExtra("fromMediaGallery", true);
            intent.putExtra("mediaItemID", item.id);
            activity.makeActivityPerfromed();
          } else if (item.type.equalsIgnoreCase("Video") || item.type.equalsIgnoreCase("Audio")) {
            intent = new Intent(activity, com.ms.engage.widget.exoplyer2.StreamingView.class);
            intent.putExtra("fromMediaGallery", true);
            intent.putExtra("mediaItemID", item.id);
            if (item.type.equalsIgnoreCase("Audio")) {
              intent.putExtra("isAudio", true);
            }
            intent.putExtra("url", item.downloadUrl);
            intent.putExtra("content_type", item.contentType);
            intent.putExtra("file_name", item.name);
            intent.putExtra("docID", item.id);
            // The return value of this conversion is not used here.
            KUtility.INSTANCE.mediaGalleryItemToMFile(item);
            activity.makeActivityPerfromed();
          } else if (item.type.equalsIgnoreCase("pdf")) {
            intent = new Intent(requireContext(), MAPDFActivity.class);
            intent.putExtra("DownloadUrl", item.downloadUrl);
            intent.putExtra("filename", item.name);
            intent.putExtra("docID", item.id);
            // Set directly here, where the other branches call makeActivityPerfromed.
            activity.isActivityPerformed = true;
          } else {

            try {
              // A file name without a dot gets the lowercased type as extension, e.g. name
              // "report", type "DOCX" gives "report.docx"; "notes.txt" is kept as is.
              String fileName = item.name + (item.name.contains(".") ? "" : "." + item.type.toLowerCase());
              String url = item.downloadUrl, attachment_id = item.id;
              if (url != null && url.trim().length() > 0) {
                // A local copy counts only when the file exists and the item is not flagged as a
                // new version; otherwise the download screen is opened.
                item.isDownloaded = (FileUtility.isFileExistsLocally(activity, fileName) && !item.isNewVersion);
                if (!item.isDownloaded) {
                  intent = new Intent(activity, AttachmentDownloadView.class);
                  intent.putExtra("doc_id", attachment_id);
                  intent.putExtra("FROM_LINK", true);
                  startActivity(intent);
                } else {
                      // The temp docs folder is cleared before opening the stored file; the toast
                      // is posted to the handler rather than shown inline.
                      File delTempPath = new File(requireContext().getFilesDir() , getResources().getString(R.string.sdcard_docs_temp_path) + "/temp");
                      FileUtility.deleteTempFolderRecursive(delTempPath);
                      activity.mHandler.post(() -> showOpeningFileToast(MediaGalleryListFragment.this));
                      FileUtility.openAttachmentFromStore(attachment_id, fileName, url, activity, activity.mHandler , item.contentType);
                }
              } else {
                MAToast.makeText(activity, "Attachment URL is not valid", Toast.LENGTH_SHORT);
              }
            } catch (Exception e) {
              e.printStackTrace();
              MAToast.makeText(activity, "Unable to open the file", Toast.LENGTH_SHORT);
            }
            // This branch starts its own activity or none, so it returns before the shared
            // startActivity below.
            return;
          }
          startActivity(intent);
        }

    }
  }

  @Override
  @NonNull
  public View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container, @NonNull Bundle savedInstanceState) {

    View rootView = inflater.inflate(R.layout.media_gallery_fragment, container, false);

    recyclerView = rootView.findViewById(R.id.media_gallery_list);
    progressLayout = rootView.findViewById(R.id.progress_large);
    emptyTextView = rootView.findViewById(R.id.offline_empty_text_view);
    filterHeaderLayout = rootView.findViewById(R.id.filterHeader);
    selectedFilterCountView = rootView.findViewById(R.id.selectedFilterCount);
    clearAllFiltersView = rootView.findViewById(R.id.clearAllFilters);
    swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
    // Relies on fragmentRef from onCreate; it is null if onCreate has not run.
    swipeRefreshLayout.setOnRefreshListener(fragmentRef.get());
    UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, getActivity());
    emptyTextView.setText(R.string.str_no_media);

    setupLayoutManager();

    if (swipeRefreshLayout != null) {
      swipeRefreshLayout.setEnabled(true);
      // The scroll listener is registered only with the swipe layout present; it drives load-more
      // for later pages.
      recyclerView.addOnScrollListener(new MediaGalleryScrollListener(this));
    }
    updateFilterHeader();

    // EmptyRecyclerView shows this layout while the adapter has no items.
    recyclerView.setEmptyView(rootView.findViewById(R.id.offline_empty_list_layout));

    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();
    boolean isDataAvailable = false;
    // Picks the same cache list that handleUI reads: the temp list for link-opened galleries, the
    // project list for a non-empty projectId, otherwise the main list.
    if (activity.isFromLink) {
      if(Cache.tempMediaGalleryItems != null && Cache.tempMediaGalleryItems.size() > 0){
        isDataAvailable = true;
      }
    } else if (activity.projectId != null && !activity.projectId.isEmpty()) {
       if(Cache.projectMediaGalleryItems != null && Cache.projectMediaGalleryItems.size() > 0){
         isDataAvailable = true;
       }
    } else if(Cache.mainMediaGalleryItems != null && Cache.mainMediaGalleryItems.size() > 0){
      isDataAvailable = true;
    }

    // Page 1 is fetched with the full-screen progress only when that cache is empty and no load is
    // pending, or when Cache.isFromPostNotification forces it. In every other case the cached list
    // is shown, even an empty one.
    if (!isDataAvailable && (!isRequestInFlight || Cache.isFromPostNotification)) {
        loadItems(1, true);
    }
    else {
      ArrayList<MediaGalleryItem> items;
      if(activity.isFromLink){
        items = Cache.tempMediaGalleryItems;
      } else if (activity.projectId != null && !activity.projectId.isEmpty()){
        items = Cache.projectMediaGalleryItems;
      }
      else {
        items = Cache.mainMediaGalleryItems;
      }
      setMediaItems(items);
    }
    updateFilterHeader();
  }

  @NonNull
  public static MediaGalleryListFragment getInstance() {
    return new MediaGalleryListFragment();
  }

  private void setupLayoutManager() {
    // Style 0 gives a fixed two-column grid; any other value gives a two-column vertical staggered
    // grid.
    RecyclerView.LayoutManager layoutManager = ConfigurationCache.mediaThumbnailStyle == 0 ? new GridLayoutManager(activity, 2) : new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);
  }

  private void refreshAdapter() {
    if (adapter == null) {
      // The adapter receives this fragment three times through the weak reference, as its click,
      // refresh and load-more listener.
      adapter = new MediaGalleryAdapter(activity, mediaItems, fragmentRef.get(), recyclerView, fragmentRef.get(), fragmentRef.get());
      setupLayoutManager();
      // First build: 200 or more items pass true to setNoFooter. Later refreshes pass true only
      // for exact multiples of 200. For example, 450 items pass true on the first build but false
      // on a later refresh, while 400 passes true in both.
      if (mediaItems.size() >= 200) {
        adapter.setNoFooter(true);
      } else {
        adapter.setNoFooter(false);
      }
      recyclerView.setAdapter(adapter);
    } else {
      int size = mediaItems.size();
      if (size % 200 == 0 && size >= 200) {
        adapter.setNoFooter(true);
      } else {
        adapter.setNoFooter(false);
      }
      adapter.setData(mediaItems);
      adapter.notifyDataSetChanged();
    }
    if(activity.projectId != null && !activity.projectId.isEmpty()){
      adapter.setIsFromProject(true);
    }
    // An empty list inside a project the user is not a member of makes the activity switch to its
    // join screen.
    if(mediaItems.isEmpty() && activity.project != null && !activity.project.isMyGroup) {
      activity.setJointFragment();
    }

    // Header options are cleared only for an empty list with defaultValues set to an empty string;
    // a null defaultValues still shows them.
    if (mediaItems.isEmpty() && activity.defaultValues!= null && activity.defaultValues.isEmpty()){
      activity.clearHeaderBarOptions();
    }else {
      activity.showHeaderBarOptions();
    }
    // Ends any pull-to-refresh spinner, whichever path reached here.
    swipeRefreshLayout.setRefreshing(false);
  }

  private void updateFilterHeader() {
    if (activity.defaultValues == null || activity.defaultValues.isEmpty()) {
      filterHeaderLayout.setVisibility(View.GONE);
    } else {
      // With filters set, the header is shown only when activity.isServer14_4 is true. The count
      // text is updated only when the matching map is non-empty, so an empty map leaves the
      // earlier text.
      filterHeaderLayout.setVisibility(activity.isServer14_4 ? View.VISIBLE : View.GONE);
      // Only null is checked here, so an empty projectId still uses the team filter map.
      if (activity.projectId != null) {
        if (Cache.teamSelectedFilterHashMap.size() > 0)
          selectedFilterCountView.setText(String.format(getString(R.string.str_filter_count), String.valueOf(Cache.teamSelectedFilterHashMap.size())));
      } else {
        if (Cache.selectedFilterHashMap.size() > 0)
          selectedFilterCountView.setText(String.format(getString(R.string.str_filter_count), String.valueOf(Cache.selectedFilterHashMap.size())));
      }
    }

    // A new listener replaces the old one on every call, so repeated calls do not stack handlers.
    clearAllFiltersView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // commit() writes the empty filter JSON synchronously before the refresh message is sent,
        // so the reload sees the cleared preference.
        activity.preferences.edit().putString("MediaFilter", activity.emptyFiltersJson).commit();
        if (activity.projectId != null)
          Cache.teamSelectedFilterHashMap.clear();
        else
          Cache.selectedFilterHashMap.clear();
        activity.defaultValues = "";
        activity.sendRefreshMessage();
        activity.updateFilterButtonColor();
      }
    });
  }



  void openAccessHistory(MediaGalleryItem item) {
    Intent accessHistory = new Intent(activity, AccessHistoryScreen.class);
    activity.makeActivityPerfromed();
    accessHistory.putExtra("fromMediaGallery", true);
    accessHistory.putExtra("id", item.id);
    startActivity(accessHistory);
  }

  void confirmDelete(int position, MediaGalleryItem item) {
    AlertDialog.Builder adb = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
    adb.setTitle(R.string.str_delete);
    adb.setMessage(R.string.delete_alert_are_you_sure_you);

    adb.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
      dialog.dismiss();
      // The position is stored before the request so handleUI can remove or redraw that row when
      // the delete response arrives. The progress dialog key "1" is the one handleUI dismisses.
      pendingDeletePosition = position;
      ProgressDialogHandler.show(activity, getString(R.string.processing_str), true, false, "1");
      RequestUtility.sendDeleteFolderFileRequest(activity, item.id, false);
    });

    adb.setNegativeButton(getString(android.R.string.no), (dialog, which) -> dialog.dismiss());
    adb.setCancelable(true);
    AlertDialog ad = adb.create();
    ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
    ad.setCanceledOnTouchOutside(true);
    UiUtility.showThemeAlertDialog(ad, requireContext(), getString(R.string.str_delete));
  }

  void pinItem(int position, MediaGalleryItem item) {
    // The row is redrawn right after sending the pin request, without waiting for its response.
    RequestUtility.sendPinGalleryItemRequest(activity, item, activity);
    adapter.notifyItemChanged(position);
  }

  void handleCopyLink(MediaGalleryItem item) {
    // Nothing happens, not even a toast, when the item has no link or the copy fails.
    if(item.mlink!= null && !item.mlink.isEmpty()) {
      if (Utility.copytext(item.mlink, activity)) {
        MAToast.makeText(activity, getString(R.string.copy_to_clipboard), Toast.LENGTH_SHORT);
      }
    }
  }

  void handleShare(MediaGalleryItem item) {
    Intent intent = new Intent(activity, DocumentShareScreen.class);
    activity.makeActivityPerfromed();
    intent.putExtra("fromMediaGallery", true);
    intent.putExtra("id", item.id);
    startActivity(intent);
  }

  /**
   * Runs for every handler message, so any pending pull-to-refresh spinner stops first.
   */
  public void handleUI(@NonNull Message msg) {
    if(swipeRefreshLayout != null){
      swipeRefreshLayout.setRefreshing(false);
    }

    // Type 1 carries server responses. arg2 selects the request kind, and arg1 is 3 for success or
    // 4 for an error.
    if(msg.what == 1){
      ProgressDialogHandler.dismiss(activity , "1");
      // Media item list responses
      if (msg.arg2 == 562 || msg.arg2 == 564 || msg.arg2 == 565) {
        if(msg.arg1 == 4) {
          String error = (String) msg.obj;
          if(error!= null && error.trim().length()>0){
            MAToast.makeText(BaseActivity.baseIntsance.get(), error ,Toast.LENGTH_SHORT);
          }
          if(adapter != null) {
            adapter.setNoFooter(false);
            adapter.notifyDataSetChanged();
          }
          isRequestInFlight = false;
        }
        else if(msg.arg1 == 3){
          activity.updateUniversalComposeOptions();
          ArrayList<MediaGalleryItem> items;
          if(activity.isFromLink){
            items = Cache.tempMediaGalleryItems;
          } else if (activity.projectId != null && !activity.projectId.isEmpty()){
            items = Cache.projectMediaGalleryItems;
          }
          else {
            items = Cache.mainMediaGalleryItems;
          }
          setMediaItems(items);
          updateFilterHeader();
        }
        isRequestInFlight = false;
      } else if(msg.arg2 == 368) {
        if (msg.arg1 == 3) {
          if (pendingDeletePosition != -1 && adapter != null) {
            adapter.removeAndNotify(pendingDeletePosition);
            if (adapter.getItemCount() == 0) {
              activity.clearHeaderBarOptions();
            }
          }
        }
        pendingDeletePosition = -1;
      } else if(msg.arg2 == 563) {
        if (msg.arg1 == 4 && pendingDeletePosition != -1 && adapter != null) {
          adapter.notifyItemChanged(pendingDeletePosition);
        }
        pendingDeletePosition = -1;
      }
      // Every type 1 message is also passed on to the activity's own handler after the fragment's
      // handling.
      activity.superHandleUI(msg);
    } else if(msg.what == 2){
      // -130 asks for a reload, which is skipped while a paginated load is pending.
      if (msg.arg1 == -130) {
        if (!isRequestInFlight) {
          if(swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(true);
          onRefresh();
        }
        return;
      }
      else if (msg.arg1 == -131) {
        if (msg.obj != null && ((ArrayList) msg.obj).size() != 0)
          return;
        if (emptyTextView.findViewById(R.id.empty_text) != null && emptyTextView.findViewById(R.id.empty_text).getVisibility()!=View.VISIBLE) {
          MAToast.makeText(BaseActivity.baseIntsance.get(), R.string.no_messages_avialable, Toast.LENGTH_SHORT);
          adapter.setNoFooter(false);
          adapter.notifyDataSetChanged();
        }
        adapter.setLoading(false);
        return;
      }
     // Other type 2 messages go to the activity only when it was set in onCreate.
     if(activity == null)
        return;
      activity.superHandleUI(msg);
    }
  }

  void openComments(MediaGalleryItem item) {
    Intent intent = new Intent(activity, PostCommentListView.class);
    intent.putExtra("feedId", item.feedID);
    intent.putExtra("title", item.name);
    intent.putExtra("isPostRefreshed", true);
    intent.putExtra("projectId", activity.projectId);
    activity.makeActivityPerfromed();
    startActivity(intent);
  }
  @SuppressLint("InflateParams")
  void showInfoDialog(MediaGalleryItem item){
    AlertDialog.Builder adb = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
    LayoutInflater inflater = getLayoutInflater();
    View dialogView = inflater.inflate(R.layout.media_gallery_info_layout, null);
    adb.setView(dialogView);
    AlertDialog ad = adb.create();
    // The dialog is built first but not shown when there are no attributes; the menu hides info in
    // that case.
    if(item.cardAttributes == null || item.cardAttributes.isEmpty()){
      return;
    }

    // Rows follow the map's iteration order, and entries with a null or empty value are skipped.
    for (Map.Entry<String, String> entry : item.cardAttributes.entrySet()) {
      if(entry.getValue() == null || entry.getValue().isEmpty())
        continue;
      View view = inflater.inflate(R.layout.media_info_item_layout, null);
      ((TextView)view.findViewById(R.id.key)).setText(entry.getKey());
      ((TextView)view.findViewById(R.id.value)).setText(entry.getValue());
      ((LinearLayout)dialogView.findViewById(R.id.keyvalue_layout)).addView(view);
    }
    UiUtility.showThemeAlertDialog(ad, requireContext(), getString(R.string.info_str));
  }

  @Override
  public void onCreate(@NonNull Bundle savedInstanceState) {
    // Set before super.onCreate, so the reference exists before any later lifecycle callback uses
    // it.
    fragmentRef  = new WeakReference<>(this);
    super.onCreate(savedInstanceState);
    mediaItems = new ArrayList<>();
    isRequestInFlight = false;
    // activity stays null when the host is another type, and the methods that dereference it would
    // then fail.
    if(getActivity() instanceof MediaGalleryListActivity){
      activity = (MediaGalleryListActivity) getActivity();
    }
  }
  @Override
  public void onLoadMore() {
    if (!isRequestInFlight) {
      // Pages hold 200 items. With 200 items this gives 200/200+1 = 2, with no remainder, so page
      // 2. With 150 items it gives 0+1 = 1, then +1 for the remainder, so page 2. With 350 items
      // it gives 1+1+1 = 3.
      int currentPage = (mediaItems.size() / 200) + 1;
      if (mediaItems.size()%200 != 0) {
        currentPage += 1;
      }
      loadItems(currentPage, false);
    }
  }
  @Override
  public void onRefresh() {
    if(activity.isFromLink){
      RequestUtility.getTempMediaGalleryItems(activity, activity.projectId, activity.filtersExtra, activity.encodedFiltersExtra, activity.sortBy, 1);
    } else {
      String filterValues = activity.getFilterValuesForRequest();
      RequestUtility.getMediaGalleryItems(activity, activity.projectId, filterValues,
              activity.sortBy, 1, null);
    }
  }

  /**
   * Holds the position and item captured when the popup was built, so a menu choice acts on the
   * row that was tapped.
   */
  class MediaMenuClickListener implements PopupMenu.OnMenuItemClickListener {
    private int position;
    private MediaGalleryItem item;

    MediaMenuClickListener(int position, MediaGalleryItem item) {
      this.position = position;
      this.item = item;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
      final int viewID = item.getItemId();
      if (viewID == R.id.pin_it) {
        pinItem(position, this.item);
      } else if (viewID == R.id.copy_link) {
        handleCopyLink(this.item);
      } else if (viewID == R.id.share) {
        handleShare(this.item);
      }else if(viewID == R.id.comments){
        openComments(this.item);
      }else if(viewID == R.id.info){
        showInfoDialog(this.item);
      }else if(viewID == R.id.access_history){
        openAccessHistory(this.item);
      }else if(viewID == R.id.delete){
        confirmDelete(this.position, this.item);
      }
      // Returns false for every choice, so the click is reported to the popup as not consumed.
      return false;
    }
  }
}
