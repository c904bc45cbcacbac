/*
 * Shows image attachments in a swipeable ViewPager, with a toolbar that names the current image.
 * onCreate collects the attachments from the launching intent in one of three ways: a single image
 * URL, a media gallery item from Cache, or an attachment list found by id among feeds, comments,
 * ideas, posts and tasks. In that last case only files with an image extension are kept. The
 * toolbar buttons call the static handlers, which read the current page index and pass work to
 * ImagePagerAdapter. Server responses reach cacheModified and are posted as Messages to mHandler,
 * and handleUI applies them to the adapter, the toolbar and toasts. A folder id returned with
 * request code 100 goes to the adapter's sendMoveFilesRequest.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.ms.engage.Cache.AdvancedTask;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.R;
import com.ms.engage.model.MediaGalleryItem;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class ImagePageViewerActivity extends EngageBaseActivity {

    /**
     * Set at the start of onCreate; the static handlers and the page listener use it as their
     * Context.
     */
    protected WeakReference<ImagePageViewerActivity> _instance;
    /**
     * Filled only in onCreate; a pager index is also the index into this list.
     */
    private final ArrayList<Attachment> attachments = new ArrayList<>();
    /**
     * Chat images skip the cookie parameter and get no toolbar actions; a docID extra clears this
     * flag.
     */
    private boolean fromChat = false;
    /**
     * Controls only the ellipsis file-action button and defaults to true.
     */
    private boolean showAction = true;
    MAToolBar toolBar;
    /**
     * Initial page: first the "position" extra, then overridden by the index of the attachment
     * whose id matches "attachmentId".
     */
    private int startPosition;

    public static void onDownloadClicked(ImagePageViewerActivity activity, ViewPager viewPager, ImagePagerAdapter adapter, View view) {
        String enCoWebEx = Utility.getCookie();
        String imgUrl = activity.attachments.get(viewPager.getCurrentItem()).url;
        // The cookie from Utility.getCookie is appended as a query parameter to remote URLs only:
        // not for chat, not for local paths under /data/ or /vault/, and not when it is already
        // present. It is joined with '&' if the URL has a query and with '?' if it has none.
        if (!activity.fromChat && !imgUrl.startsWith("/data/") && !imgUrl.contains("/vault/") && enCoWebEx != null && !imgUrl.contains(enCoWebEx)) {
            imgUrl += (imgUrl.contains("?") ? "&" : "?") + enCoWebEx;
        }

        // The same adapter call as for a remote URL in onOpenClicked, but with the third flag
        // false.
        adapter.getBitmap(Uri.parse(imgUrl), true, false);
    }

    public static void onOpenClicked(ImagePageViewerActivity imagePageViewerActivity, ViewPager viewPager, ImagePagerAdapter adapter, View v) {
        String enCoWebEx = Utility.getCookie();
        String url = imagePageViewerActivity.attachments.get(viewPager.getCurrentItem()).url;
        if (!imagePageViewerActivity.fromChat && !url.startsWith("/data/") && !url.contains("/vault/") && enCoWebEx != null && !url.contains(enCoWebEx)) {
            url += (url.contains("?") ? "&" : "?") + enCoWebEx;
        }
        // Local files are handed to another app with ACTION_VIEW; remote URLs go to
        // adapter.getBitmap with both flags true.
        if (url.startsWith("/data/") || url.contains("/vault/")) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    File file = new File(url);
                    Uri fileUri = Utility.getFileProvider(imagePageViewerActivity._instance.get(), file);

                    Intent intent = new Intent(Intent.ACTION_VIEW);

                    intent.setData(fileUri);

                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    imagePageViewerActivity.isActivityPerformed = true;
                    imagePageViewerActivity.startActivity(intent);
                } else {

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(url), "image/*");
                    Intent chooser = Intent.createChooser(intent, "Open File");
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    imagePageViewerActivity.isActivityPerformed = true;
                    imagePageViewerActivity.startActivity(chooser);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else
            adapter.getBitmap(Uri.parse(url), true, true);
    }

    public static void onFileActionClicked(ImagePageViewerActivity activity, ImagePagerAdapter adapter, ViewPager viewPager, View view) {
        // Acts on the document id of the attachment on the current page.
        adapter.handleFileAction(activity.attachments.get(viewPager.getCurrentItem()).docId);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        Log.d("ImagePageViewerActivity", "OnCreate() :: START ");

        super.onCreate(savedInstanceState);

        // Set before anything below can read it.
        _instance = new WeakReference<>(this);

        setContentView(R.layout.view_pager_layout);

        var toolbar = findViewById(R.id.toolbar);

        toolBar = new MAToolBar(this, (Toolbar) toolbar);

        Log.d("ImagePageViewerActivity", "readIntentData() :: START");

        final Bundle bundle = getIntent().getExtras();

        if (bundle != null && bundle.containsKey("showAction")) {
            showAction = bundle.getBoolean("showAction", true);
        }

        // First source: one image given by URL and name.
        if (bundle != null && bundle.get("image_url") != null) {

            final String imgName = bundle.getString("name", "");
            final String imgUrl = bundle.getString("image_url");
            fromChat = bundle.getBoolean("fromChat");
            final String docID = bundle.getString("docID");
            var attachment = new Attachment("", "", "", imgName, -1, imgUrl, 0L);
            // A docID marks the image as a document, so fromChat is cleared even if it was set,
            // which enables the cookie and the toolbar actions.
            if (docID != null) {
                attachment.docId = docID;
                fromChat = false;
            }
            attachments.add(attachment);
        } else if (bundle != null && bundle.get("fromMediaGallery") != null) {
            final String mediaID = bundle.getString("mediaItemID", "");
            if (!mediaID.isEmpty()) {
                var mediaItem = (MediaGalleryItem) Cache.mediaGalleryMasterList.get(mediaID);
                if (mediaItem != null) {
                    // The cached item's URL itself is changed, so the contains check keeps the
                    // parameter from being added twice on later views.
                    if (!mediaItem.downloadUrl.contains("is_mobile_viewer=Y"))
                        if (mediaItem.downloadUrl.contains("?"))
                            mediaItem.downloadUrl = mediaItem.downloadUrl + "&is_mobile_viewer=Y";
                        else
                            mediaItem.downloadUrl = mediaItem.downloadUrl + "?is_mobile_viewer=Y";
                    attachments.add(KUtility.INSTANCE.mediaGalleryItemToAttachment(mediaItem));
                }

            }

        } else if (bundle != null) {

            // Third source: attachments owned by a feed, comment or attachment record, chosen by
            // "type".
            final var feedId = bundle.getString("feedId");
            final int type = bundle.getInt("type");
            startPosition = bundle.getInt("position");
            var fileAttachments = bundle.getString("attachmentId", "");

            ArrayList<Attachment> att = null;
            // Type 1 looks the id up as a feed, then as an idea, then as an idea campaign.
            if (type == 1) {
                final var feed = FeedsCache.getInstance().getFeed(feedId);
                if (feed != null)
                    att = feed.attachments;
                else {
                    final var idea = Cache.masterIdeaList.get(feedId);
                    if (idea != null)
                        att = idea.attachments;
                    else {
                        final var ideaCampaign = Cache.masterIdeaCampaignList.get(feedId);
                        if (ideaCampaign != null)
                            att = ideaCampaign.attachments;
                    }
                }
            } else if (type == 2) {
                // Type 2 finds a comment: in the story list by Id when fromStory is set, otherwise
                // as a feed comment by Id, or as a child of the comment named by commentParentID.
                final var feed = FeedsCache.getInstance().getFeed(feedId);
                if (feed != null) {
                    if (bundle.getBoolean("fromStory")) {
                        ArrayList<Comment> comments = Cache.masterStory.get(feedId);
                        if (comments != null) {
                            var id = bundle.getString("Id");
                            int count = comments.size();
                            for (int i = 0; i < count; i++) {
                                if (comments.get(i).id.equals(id)) {
                                    att = comments.get(i).attachments;
                                    break;
                                }
                            }
                        }
                    } else {
                        var c = feed.getComment(bundle.getString("Id"));
                        if (c != null)
                            att = c.attachments;
                        else {
                            c = feed.getComment(bundle.getString("commentParentID"));

                            if (c != null) {
                                c = (Comment) c.childCommentList.getElement(bundle.getString("Id"));
                                if (c != null)
                                    att = c.attachments;
                            }
                        }
                    }
                }
            } else if (type == 3) {
                // Type 3 reads a stored attachment list keyed by Id.
                final var id = bundle.getString("Id");
                if (id != null)
                    att = Cache.masterAttachment.get(id);
            }

            // If nothing was found, the feed id is tried as a post (by feed id, then by id, then
            // within tempProjectID), then as a task in the master list and then in the search
            // list.
            if (att == null && feedId != null) {
                var post = Cache.getPostFromFeedID(feedId);
                if (post == null) {
                    post = Cache.getPostFromId(feedId);
                }

                if (post == null && Cache.tempProjectID != null && !Cache.tempProjectID.isEmpty()) {
                    post = Cache.getPostFromFeedID(feedId, Cache.tempProjectID);
                }

                if (post != null)
                    att = post.attachments;
                else {
                    var mAdvancedTask = TaskCache.master.get(feedId);
                    if (mAdvancedTask == null) {
                        mAdvancedTask = (AdvancedTask) TaskCache.searchTaskList.getElement(feedId);
                    }

                    if (mAdvancedTask != null)
                        att = mAdvancedTask.attachments;
                }
            }

            // Only images are kept, and startPosition indexes the filtered list: from [pdf, A.jpg,
            // B.jpg] with attachmentId B, the list is [A, B] and startPosition is 1.
            if (att != null) {
                int count = att.size();
                for (int i = 0; i < count; i++) {
                    Attachment attachment = att.get(i);
                    if (FileUtility.isImage(FileUtility.getExtentionOfFile(attachment.name))) {
                        attachments.add(attachment);
                        if (attachment.id.equalsIgnoreCase(fileAttachments)) {
                            startPosition = attachments.size() - 1;
                        }
                    }
                }
            }
        } else {
            // No extras at all closes the viewer.
            isActivityPerformed = true;
            finish();
        }

        Log.d("ImagePageViewerActivity", "readIntentData() :: END");

        // An empty list, from any source, finishes without showing the pager.
        if (!attachments.isEmpty()) {

            final var adapter = new ImagePagerAdapter(_instance.get(), attachments, this);

            adapter.setFromChat(fromChat);

            final ViewPager pager = (ViewPager) findViewById(R.id.pager);

            pager.setAdapter(adapter);
            ViewPager viewPager = pager;
            // The start page is set before the title below, so the title names that page.
            viewPager.setCurrentItem(startPosition);
            viewPager.setPageTransformer(false, new ReaderViewPagerTransformer(ReaderViewPagerTransformer.TransformType.FLOW));
            viewPager.setPageMargin(10);

            // Bind events
            toolBar.setActivityName(attachments.get(viewPager.getCurrentItem()).name, this, true);

            // Chat images get no share, open or file-action buttons.
            if (!fromChat) {
                toolBar.setTextAwesomeButtonAction(R.string.far_fa_share_alt, R.string.far_fa_share_alt,
                        v -> ImagePageViewerActivity.onDownloadClicked(ImagePageViewerActivity.this, viewPager, adapter, v));
                toolBar.setTextAwesomeButtonAction(R.string.fas_fa_external_link, R.string.fas_fa_external_link,
                        v -> ImagePageViewerActivity.onOpenClicked(ImagePageViewerActivity.this, viewPager, adapter, v));

                if (showAction) {

                    toolBar.setTextAwesomeButtonAction(R.string.far_fa_ellipsis_v, R.string.far_fa_ellipsis_v,
                            v -> ImagePageViewerActivity.onFileActionClicked(ImagePageViewerActivity.this, adapter, viewPager, v));
                }
            }

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(final int position) {
                    // Keeps the toolbar title in step with the page being shown.
                    if (attachments.get(viewPager.getCurrentItem()) != null)
                        toolBar.setActivityName(attachments.get(viewPager.getCurrentItem()).name, _instance.get(), true);
                }

                @Override
                public void onPageScrolled(final int arg0, final float arg1, final int arg2) {
                    // Do nothing
                }

                @Override
                public void onPageScrollStateChanged(final int arg0) {
                    // Do nothing
                }
            });
        } else {
            isActivityPerformed = true;
            finish();
        }

        Log.d("ImagePageViewerActivity", "OnCreate() :: END ");
    }

    @Override
    public MResponse cacheModified(final MTransaction transaction) {
        // The base class handles the response first; anything it marks handled is returned at
        // once.
        var response = super.cacheModified(transaction);
        final int type = transaction.requestType;

        if (response.isHandled)
            return response;

        if (response.isError) {

            // Errors for 381, 371 and 368 are posted with arg2 4 and the error text; for 369 only
            // the progress dialog "1" is dismissed.
            if (type == 381
                    || type == 371
                    || type == 368) {
                mHandler.sendMessage(mHandler.obtainMessage(1, type, 4,
                        response.errorString));
                return response;
            } else if (type == 369) {
                ProgressDialogHandler.dismiss(this, "1");

            } else
                return response;

        } else {
            // Successes are posted with arg2 3: for 381 the transaction's extraInfo, for 371 the
            // document name, for 368 no object.
            if (type == 381) {
                mHandler.sendMessage(mHandler.obtainMessage(1, type, 3,
                        transaction.extraInfo));
                return response;

            } else if (type == 371) {

                // If no cached document matches extraInfo, no message is sent.
                final var file = DocsCache.masterDocsList.get("" + transaction.extraInfo);
                if (file == null)
                    return response;

                mHandler.sendMessage(mHandler.obtainMessage(1, type, 3,
                        file.name));
                return response;

            } else if (type == 368) {
                mHandler.sendMessage(mHandler.obtainMessage(1, type, 3));
                return response;

            } else if (type == 369) {
                ProgressDialogHandler.dismiss(this, "1");

            } else
                return response;

        }

        return response;
    }

    @Override
    public void handleUI(final Message msg) {

        // Both outcomes pass msg.obj to updatedFileAction; a failure also shows it as a toast.
        if (msg.arg1 == 381) {
            var viewPager = (ViewPager) findViewById(R.id.pager);

            if (viewPager.getAdapter() != null && msg.obj != null) {

                final var adapter = (ImagePagerAdapter) viewPager.getAdapter();
                adapter.updatedFileAction(msg.obj.toString());
            }

            if (msg.arg2 == 4 && msg.obj != null) {
                final var tx = msg.obj.toString();
                MAToast.makeText(this, tx, Toast.LENGTH_LONG);
            }

            return;

        } else if (msg.arg1 == 371) {
            // On success the toolbar title becomes the document name carried in msg.obj.
            ProgressDialogHandler.dismiss(this, "1");

            if (msg.arg2 == 4 && msg.obj != null) {
                final var tx = msg.obj.toString();
                MAToast.makeText(this, tx, Toast.LENGTH_LONG);
            } else if (msg.obj != null)
                toolBar.setActivityName(msg.obj + "", this, true);

            return;

        } else if (msg.arg1 == 368) {
            ProgressDialogHandler.dismiss(_instance.get(), "1");

            if (msg.arg2 == 4 && msg.obj != null) {
                final var tx = msg.obj.toString();
                MAToast.makeText(this, tx, Toast.LENGTH_LONG);
            } else {
                // Success for 368 closes the viewer; failure only shows the error.
                isActivityPerformed = true;
                finish();
            }
            return;

        } else
            super.handleUI(msg);

    }

    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent data) {

        // Request 100 returns a folder id, which defaults to "0", for the adapter's move request;
        // other results go to the base class.
        if (requestCode == 100 && data != null && data.getExtras() != null) {
            final var destinationFolderID = data.getExtras().getString("folderId", "0");
            var viewPager = (ViewPager) findViewById(R.id.pager);

            if (viewPager.getAdapter() != null) {

                final var adapter = (ImagePagerAdapter) viewPager.getAdapter();
                adapter.sendMoveFilesRequest(destinationFolderID);
            }
        } else
            super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onDestroy() {
        Log.d("ImagePageViewerActivity", "onDestroy() :: START");

        super.onDestroy();

        Log.d("ImagePageViewerActivity", "onDestroy() :: END");
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        // Home closes the viewer, but the item is still passed to the base class.
        if (itemId == android.R.id.home) {
            isActivityPerformed = true;
            finish();

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        Log.d("ImagePageViewerActivity", "onPause() :: START");

        super.onPause();

        Log.d("ImagePageViewerActivity", "onPause() :: END");
    }


    @Override
    protected void onResume() {
        Log.d("ImagePageViewerActivity", "onResume() :: START");

        super.onResume();

        Log.d("ImagePageViewerActivity", "onResume() :: END");
    }

    @Override
    protected void onStart() {
        Log.d("ImagePageViewerActivity", "onStart() :: START");

        super.onStart();

        Log.d("ImagePageViewerActivity", "onStart() :: END");
    }

    @Override
    protected void onStop() {
        Log.d("ImagePageViewerActivity", "onStop() :: START");

        super.onStop();

        Log.d("ImagePageViewerActivity", "onStop() :: END");
    }
}
