/*
 * Shows who accessed a document, folder or media gallery item, with a header for the item's name,
 * icon and parent. The item is resolved from intent extras and the cache in onCreate, which then
 * requests the first page of history. Responses arrive in cacheModified, which copies the cached
 * history into accessModels and posts request type 377 to the handler. handleUI then swaps the
 * progress bar for the list and creates or refreshes the adapter. onRefresh restarts from the
 * first entry, and onLoadMore asks for the entry after the last one held.
 */
package com.ms.engage.ui;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.Post;
import com.ms.engage.R;
import com.ms.engage.model.AccessModel;
import com.ms.engage.model.MediaGalleryItem;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.TextDrawable;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class AccessHistoryScreen extends EngageBaseActivity implements SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {

    /**
     * Static weak handle to the live screen; the methods below pass its referent as context,
     * listener and callback target.
     */
    public static WeakReference<AccessHistoryScreen> _instance;
    EmptyRecyclerView historyList;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Backing list for the adapter, replaced wholesale from Cache.tempAccessModelHistory after
     * each successful response.
     */
    ArrayList<AccessModel> accessModels = new ArrayList<>();
    AccessHistoryAdapter historyAdapter;
    private AdvancedDocument document;
    private MediaGalleryItem mediaItem;
    private String itemId;
    private Post wikiPost;
    private TextView fileNameView;

    @Override
    public void handleUI(Message msg) {
        // Only what == 1 with request type 377 is handled here; anything else goes to the base
        // activity.
        if (msg.what == 1) {
            switch (msg.arg1) {
                case 377:
                    // arg2 4 only reveals the list; cacheModified posts arg2 3, which takes the
                    // full path below.
                    if (msg.arg2 == 4) {
                        findViewById(R.id.progressBar).setVisibility(View.GONE);
                        findViewById(R.id.historyList).setVisibility(View.VISIBLE);
                    } else {
                        swipeRefreshLayout.setRefreshing(false);
                        findViewById(R.id.progressBar).setVisibility(View.GONE);
                        findViewById(R.id.empty_view).setVisibility(View.GONE);
                        findViewById(R.id.historyList).setVisibility(View.VISIBLE);
                        // Fewer items than a full page means there is nothing more to load
                        if ((int) msg.obj < 20) {
                            if (historyAdapter != null) {
                                historyAdapter.setFooter(false);
                            }
                        }

                        // The adapter is created lazily on the first response, so onRefresh and
                        // the footer check above must tolerate it being null.
                        if (historyAdapter == null) {
                            historyAdapter = new AccessHistoryAdapter(_instance.get(), accessModels, _instance.get(), historyList);
                            historyList.setAdapter(historyAdapter);
                            if ((int) msg.obj < 20) {
                                historyAdapter.setFooter(false);
                            }
                        } else {
                            historyAdapter.setData(accessModels);
                            historyAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
        } else {
            super.handleUI(msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _instance = new WeakReference<>(this);
        setContentView(R.layout.activity_access_history);

        Toolbar headerBar = (Toolbar) findViewById(R.id.headerBar);

        new MAToolBar(_instance.get(), headerBar).setActivityName(getString(R.string.access_history), _instance.get(), true);


        Bundle b = getIntent().getExtras();
        if (b != null) {
            // The extras flags are checked in order, so only the first true one picks the item;
            // wiki mode takes the first cached wiki and does not look up the id.
            if (b.getBoolean("fromWiki")) {
                itemId = b.getString("id");
                wikiPost = Cache.wikis.get(0);
            } else if (b.getBoolean("fromDoc")) {
                itemId = b.getString("id");
                document = DocsCache.masterDocsList.get(itemId);
                // Falls back to search results when the item is not in the master docs cache.
                if (document == null) {
                    document = (AdvancedDocument) DocsCache.searchDocsList.getElement(itemId);
                }
            } else if (b.getBoolean("fromMediaGallery")) {
                itemId = b.getString("id");
                mediaItem = Cache.mediaGalleryMasterList.get(itemId);
            }

        }

        fileNameView = findViewById(R.id.file_name_view);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(_instance.get());
        historyList = findViewById(R.id.historyList);

        findViewById(R.id.header).setVisibility(View.VISIBLE);
        UiUtility.setRecyclerDecoration(historyList, R.id.empty_view, _instance.get(), swipeRefreshLayout);
        UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, _instance.get());
        SimpleDraweeView iconView = ((SimpleDraweeView) findViewById(R.id.profile_img));

        // The wiki header sets name and icon and hides the parent line, but this branch sends no
        // history request.
        if (wikiPost != null) {
            fileNameView.setText(wikiPost.name);

            iconView.getHierarchy().setPlaceholderImage(R.drawable.wikis_icon_red);

            findViewById(R.id.file_parent_name_view).setVisibility(View.GONE);
        } else if (document != null) {
            fileNameView.setText(document.name);
            String strProfileImgUrl_Normal;

            // Folders get a folder glyph drawn as text in the folder colour at 40dp, with the
            // glyph at half that size.
            if (document.isFolder) {
                int defaultImageSize = UiUtility.dpToPx(_instance.get(), 40.0F);
                Drawable textDrawable = TextDrawable.createDrawableWithoutBold(_instance.get(), "fal_fa_folder", defaultImageSize / 2.0, ContextCompat.getColor(_instance.get(), R.color.folder_color), defaultImageSize, ContextCompat.getColor(_instance.get(), R.color.white), Utility.getPhotoShape(_instance.get()), false);
                iconView.getHierarchy().setPlaceholderImage(textDrawable);
                iconView.setImageURI(Uri.EMPTY);
            } else {
                strProfileImgUrl_Normal = ((MFile) document).docPreviewUrl;
                if (strProfileImgUrl_Normal != null) {
                    // Spaces are percent-encoded before parsing, e.g. "my pic.png" becomes
                    // "my%20pic.png".
                    strProfileImgUrl_Normal = strProfileImgUrl_Normal.replaceAll(" ", "%20");
                } else {
                    strProfileImgUrl_Normal = "";
                }

                // Uses a glyph for the file extension when there is no preview URL or the name is
                // not an image; s[0] is the glyph resource and s[1] its colour.
                if (strProfileImgUrl_Normal == null || strProfileImgUrl_Normal.isEmpty() || !FileUtility.isImageExtension(document.name)) {

                    int s[] = FileUtility.getFontAwesomeTextExtension(FileUtility.getExtentionOfFile(document.name));
                    int defaultImageSize = UiUtility.dpToPx(_instance.get(), 40.0F);
                    Drawable textDrawable = TextDrawable.createDrawableWithoutBold(_instance.get(), getResources().getResourceName(s[0]), defaultImageSize / 2.0, s[1], defaultImageSize, ContextCompat.getColor(_instance.get(), R.color.white), Utility.getPhotoShape(_instance.get()), true);
                    iconView.setImageDrawable(textDrawable);
                    iconView.setVisibility(View.VISIBLE);
                } else {

                    try {
                        int placeholderId = FileUtility.getImageForExtension(document.name);

                        Drawable placeholder = _instance.get().getResources().getDrawable(placeholderId);
                        iconView.getHierarchy().setPlaceholderImage(placeholder);

                        iconView.setImageURI(Uri.parse(strProfileImgUrl_Normal.replaceAll(" ", "%20")));
                    } catch (Exception ex) {
                        int placeholderId = FileUtility.getImageForExtension(document.name);
                        Drawable placeholder = _instance.get().getResources().getDrawable(placeholderId);
                        iconView.getHierarchy().setPlaceholderImage(placeholder);
                        iconView.setImageURI(Uri.EMPTY);
                    }
                }
            }
            TextView parentNameView = (TextView) findViewById(R.id.file_parent_name_view);
            String parentName = getString(R.string.str_files);

            if (document != null) {
                // Prefers the stored parent name, then looks up a non-"0" parent id in the master
                // cache, else keeps the default files label.
                if (!document.parentDocName.isEmpty()) {
                    parentName = document.parentDocName;
                } else if (!document.parentDocID.equalsIgnoreCase("0") && DocsCache.masterDocsList.get(document
                        .parentDocID) != null) {
                    parentName = UiUtility.getFolderName(DocsCache.masterDocsList.get(document.parentDocID), _instance.get());
                }
            }
            parentNameView.setText(parentName);
            // The shared history cache is cleared so the first page starts from an empty list.
            Cache.tempAccessModelHistory.clear();
            // Start index 1 requests from the first entry; the folder flag is passed through from
            // the document.
            RequestUtility.getDocumentAccessHistory(_instance.get(), document.id, _instance.get(), 1, document.isFolder);
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            findViewById(R.id.historyList).setVisibility(View.GONE);
            findViewById(R.id.empty_view).setVisibility(View.GONE);
        } else if (mediaItem != null) {
            fileNameView.setText(mediaItem.name);
            String strProfileImgUrl_Normal = mediaItem.previewUrl;
            if (strProfileImgUrl_Normal != null) {
                strProfileImgUrl_Normal = strProfileImgUrl_Normal.replaceAll(" ", "%20");
            } else {
                strProfileImgUrl_Normal = "";
            }

            if (strProfileImgUrl_Normal == null || strProfileImgUrl_Normal.isEmpty()) {
                iconView.setImageURI(Uri.EMPTY);
            } else {
                try {
                    iconView.setImageURI(Uri.parse(strProfileImgUrl_Normal.replaceAll(" ", "%20")));
                } catch (Exception ex) {
                    iconView.setImageURI(Uri.EMPTY);
                }
            }
            Cache.tempAccessModelHistory.clear();
            // Media items are always requested with the folder flag false.
            RequestUtility.getDocumentAccessHistory(_instance.get(), mediaItem.id, _instance.get(), 1, false);
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            findViewById(R.id.historyList).setVisibility(View.GONE);
            findViewById(R.id.empty_view).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.file_parent_name_view)).setText(mediaItem.type);
        } else {
            // With no item resolved, the title layout stays hidden and no request is sent.
            return;
        }
        findViewById(R.id.doc_title_layout).setVisibility(View.VISIBLE);
    }

    @Override
    public MResponse cacheModified(MTransaction mTransaction) {
        MResponse mResponse;
        // The in-progress flag is cleared before the base class handles the response, whatever the
        // outcome.
        Cache.requestInProgress = false;
        mResponse = super.cacheModified(mTransaction);
        int requestType = mTransaction.requestType;
        if (!mResponse.isHandled) {
            if (mResponse.isError) {
                // A failed history request that the base class did not handle closes the screen.
                if (requestType == 377) {
                    isActivityPerformed = true;
                    finish();
                }
            } else if (requestType == 377) {
                // Rebuilt from the whole cached history rather than appended, so accessModels
                // matches the cache after each page or refresh.
                accessModels.clear();
                accessModels.addAll(Cache.tempAccessModelHistory);
                // serverListSize is read from the response's data map and travels as msg.obj,
                // where handleUI compares it with the page size of 20.
                int serverListSize = (Integer) ((HashMap) mTransaction.mResponse.response.get("data")).get("serverListSize");
                Message message = mHandler.obtainMessage(1, requestType, 3, serverListSize);
                mHandler.sendMessage(message);
            }
        }
        return mResponse;
    }

    @Override
    public void onLoadMore() {
        // The next request starts one past the entries held, e.g. 20 loaded gives a start of 21.
        if (document != null) {
            RequestUtility.getDocumentAccessHistory(_instance.get(), document.id, _instance.get(), accessModels.size() + 1, document.isFolder);
        } else if (mediaItem != null) {
            RequestUtility.getDocumentAccessHistory(_instance.get(), mediaItem.id, _instance.get(), accessModels.size() + 1, false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button does anything, but true is returned for every item.
        if (item.getItemId() == android.R.id.home) {
            isActivityPerformed = true;
            finish();
        }
        return true;
    }

    @Override
    public void onRefresh() {
        // Clearing the cache first makes the next response replace the list instead of adding to
        // it.
        Cache.tempAccessModelHistory.clear();
        if (historyAdapter != null) {
            // The footer is shown again so more pages can load after a refresh that an earlier
            // short page had stopped.
            historyAdapter.setFooter(true);
        }

        // The refresh restarts at index 1 for whichever item was resolved, and sends nothing in
        // wiki mode.
        if (document != null) {
            RequestUtility.getDocumentAccessHistory(_instance.get(), document.id, _instance.get(), 1, document.isFolder);
        } else if (mediaItem != null) {
            RequestUtility.getDocumentAccessHistory(_instance.get(), mediaItem.id, _instance.get(), 1, false);
        }
    }
}
