/*
 * Shows a list of documents as RecyclerView rows: folders, files and an optional loading footer at
 * the end. Two vectors hold the data: allDocsList keeps the full set given to the constructor or
 * setData, and docsList holds what is on screen, which the filter swaps for its word-prefix
 * matches. Each bind reads a set of mode flags, set through setters: saved-docs, share-flow,
 * selection, extra-info and updated-time. These flags, plus shared DocsCache state, decide which
 * views a row shows. As a file download listener, the adapter writes status fields onto MFile
 * models and redraws every row so the bind code shows their progress. The footer asks its listener
 * for more items when it scrolls into view.
 */
package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.InlineDownloadFile;
import com.ms.engage.communication.ThreadTask;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.SavedDocsTables;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.EllipsizeTextView;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.TextDrawable;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Vector;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MModel;

/**
 * Uses view type 1 for document rows and view type 2 for the footer. The hosting activity has to
 * implement View.OnClickListener and ICacheModifiedListener, because the constructor casts it to
 * both.
 */
public class NewAdvancedDocsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable, IFileDownloadListener {

    /**
     * Holds the hosting activity, cast in the constructor. An activity that does not implement
     * this interface makes construction throw ClassCastException.
     */
    ICacheModifiedListener cacheModifiedListener;
    /**
     * Is null until setFileDownloadListener runs, which only happens when saved-docs mode is
     * turned on. From then on it points to this adapter.
     */
    public IFileDownloadListener fileDownloadListener;
    /**
     * Holds the hosting activity, attached to the row body, the more-action button and the
     * share-flow checkbox. Each of those views carries its position or item id as a tag, so the
     * listener can tell the rows apart.
     */
    public View.OnClickListener clickListener = null;
    /**
     * Receives download messages: a cancel posts what 2 with both args -132, and a malformed-URL
     * failure posts what -1 with the error text as its object.
     */
    protected Handler handler;
    /**
     * Is read through get() on every bind and string lookup. Nothing here checks that result for
     * null.
     */
    protected SoftReference<Context> context;
    /**
     * Used only to open a DBManager when checking saved-file versions in saved-docs mode.
     */
    WeakReference<Activity> activityRef;
    docsFilter filter;
    private boolean showExtraInfo = false;
    private EmptyRecyclerView emptyRecycler;
    private OnLoadMoreListener loadMoreListener;
    /**
     * When true, getItemCount reports one extra position and that last position takes the footer
     * view type. A filter pass with zero results clears it.
     */
    private boolean footerVisible;
    /**
     * Pixel values of 5dp and 10dp. The small value pads the normal arrow icons; the large one
     * pads the failure icon and the share-flow arrow.
     */
    private int smallPadding, largePadding;
    /**
     * Share-flow mode swaps icons for a single-choice checkbox and hides pins. Saved-docs mode
     * shows each file's folder path and a version-update button.
     */
    private boolean shareFlowMode = false, savedDocsMode=false;
    private boolean selectionMode;
    /**
     * When this equals PINNED, ignoring case, every row hides its pin icon.
     */
    private String currentDocId="";
    private boolean showUpdatedTime;
    /**
     * A static list, so every adapter instance shares it. It stays null until
     * setIsSavedDocsList(true) runs, and each such call replaces it with a new empty list.
     */
    public static ArrayList<InlineDownloadFile> taskList;
    /**
     * A value of -1 selects no row. The row at this position gets the active down arrow with a
     * tint, unless it is a failed upload.
     */
    private int selectedPosition = -1;
    /**
     * Both come from the user_locale preference. They change how the PROJECT, GROUP, DEPARTMENT
     * and SHARED folder labels are built in onBindViewHolder.
     */
    private boolean isDutch,isSpanish;
    /**
     * Taken from the recycler view at construction. The view therefore needs a LinearLayoutManager
     * before this adapter is built, or the cast fails.
     */
    LinearLayoutManager layoutManager;
    /**
     * Points at the text view of the most recently created footer holder; setFooter rewrites only
     * this one. It stays null until a footer row is first created.
     */
    TextView footerText=null;
    //font awesome icon
    private boolean fontAwesomeStyleSet = false;
    /**
     * Overwritten in the constructor with the pixel size of 40dp. The icon drawables use it as
     * their size.
     */
    int iconSize =50;
    /**
     * Replaced on every processView call, so it only ever refers to the image view of the last row
     * processed.
     */
    protected SoftReference<SimpleDraweeView> imageViewReference;
    /**
     * Built once in the constructor and shared as the placeholder image by every row that shows a
     * plain folder or an image or video file.
     */
    TextDrawable fileIconDrawable,folderIconDrawable;

    /**
     * The list that positions index into. publishResults assigns a new vector here, so a reference
     * taken before a filter pass no longer matches what is shown.
     */
    public Vector<AdvancedDocument> docsList = new Vector<AdvancedDocument>();
    // The full set that every filter pass searches, kept apart from the filtered docsList.
    private final Vector<AdvancedDocument> allDocsList = new Vector<AdvancedDocument>();

    /**
     * Copies the given list into both the visible and the full vector, reads the locale flags,
     * derives paddings and icon sizes, and builds the two shared placeholder drawables. The
     * recycler view must already have its layout manager.
     */
    public NewAdvancedDocsRecyclerAdapter(Activity activityContext, Context context, Vector<AdvancedDocument> documentList,
                                          boolean showUpdatedTime, Handler handler, OnLoadMoreListener loadMoreListener,EmptyRecyclerView recyclerView) {
        this.context = new SoftReference<>(context);
        activityRef = new WeakReference<>(activityContext);
        // The activity must implement View.OnClickListener, or this cast throws
        // ClassCastException.
        this.clickListener = (View.OnClickListener) activityContext;
        this.handler = handler;
        // The activity must also implement ICacheModifiedListener, or this cast throws
        // ClassCastException.
        this.cacheModifiedListener = (ICacheModifiedListener) activityContext;
        smallPadding = UiUtility.dpToPx(context, 5);
        largePadding = UiUtility.dpToPx(context, 10);

        // Reads the locale preference and falls back to the default_lang string when it is unset.
        // A locale equal to the Dutch constant, ignoring case, sets isDutch.
        SharedPreferences prefs = SettingPreferencesUtility.INSTANCE.get(context);
        String userlang = prefs.getString("user_locale", context.getString(R.string.default_lang));
        isDutch = userlang != null && userlang.equalsIgnoreCase(Constants.LANGUAGE_DUTCH);

        // add all the docs to the docsList
        docsList.addAll(documentList);
        // Keeps a second copy so filter passes always search the complete set, not an earlier
        // filtered result.
        allDocsList.addAll(documentList);
        this.showUpdatedTime = showUpdatedTime;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.loadMoreListener = loadMoreListener;
        this.emptyRecycler = recyclerView;
        // An icon style of -1 means unset. Any other value makes folder and file glyphs use the
        // far_ or fas_ string variants instead of the plain fa_ ones.
        fontAwesomeStyleSet = ConfigurationCache.fontAwesomeIconStyle != -1;
        smallPadding = UiUtility.dpToPx(context, 5);
        largePadding = UiUtility.dpToPx(context, 10);

        String lang = SettingPreferencesUtility.INSTANCE.get(context).getString("user_locale", context.getString(R.string.default_lang));
        isDutch = lang != null && lang.equalsIgnoreCase(Constants.LANGUAGE_DUTCH);
        // When Spanish is selected, the PROJECT, GROUP, DEPARTMENT and SHARED id checks in the
        // folder label chain are skipped. Those folders then fall through to the later checks, and
        // usually end at their plain name.
        isSpanish = lang != null && lang.equalsIgnoreCase(Constants.LANGUAGE_SPANISH);
        // Cast to LinearLayoutManager because onViewAttachedToWindow calls
        // findLastVisibleItemPosition on it.
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        // The corner radius is half the icon size; for example, an icon size of 80 pixels gives a
        // radius of 40.0.
        int imageCornerRadius = UiUtility.dpToPx(context, 40);
        int imageType = Utility.getPhotoShape(context);
        iconSize = imageCornerRadius;
        double cornerRadius = imageCornerRadius / 2.0;
        
        // The file placeholder uses a fixed orange background with a white glyph. The folder
        // placeholder uses the folder_color resource. Both take the user's photo shape from
        // Utility.getPhotoShape.
        fileIconDrawable = TextDrawable.createDrawableWithoutBold(context, "fal_fa_file_image", cornerRadius, Color.parseColor("#E18821"), iconSize, ContextCompat.getColor(context, R.color.white), imageType, true);
        folderIconDrawable = TextDrawable.createDrawableWithoutBold(context, "fal_fa_folder", cornerRadius, ContextCompat.getColor(context, R.color.folder_color), iconSize, ContextCompat.getColor(context, R.color.white), imageType, false);
    }


    /**
     * Replaces both the visible and the full list with the same contents, which drops any filtered
     * view until filtering runs again. A null argument changes nothing. It does not notify the
     * recycler view, so the caller must do that.
     */
    public void setData(Vector<AdvancedDocument> docList) {
        if (docList != null) {
            if(this.docsList == null){
                this.docsList = new Vector<>();
            }
            this.docsList.clear();
            this.docsList.addAll(docList);
            allDocsList.clear();
            allDocsList.addAll(docList);
            Log.d("ADVACNCED DOCS ADAPTER", "______________________________docs list updated SIZE CHANGED:" + this.docsList.size());
        }
    }

    /**
     * Example: with 5 documents and the footer on, positions 0 to 4 return type 1 and position 5
     * returns type 2. With the footer off, every position returns 1.
     */
    @Override
    public int getItemViewType(int position) {
        return footerVisible && position == docsList.size() ? 2 : 1;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 inflates a document row. Type 2, and any unknown type, inflates the footer
        // layout.
        switch (viewType){
            case 1:
                return new DocsItemViewHolder(LayoutInflater.from(context.get()).inflate(R.layout.docs_item_basic, parent, false));
            case 2:
                return new FooterHolder(LayoutInflater.from(context.get()).inflate(R.layout.old_feeds_footer_layout,parent,false));
            default:
                return new FooterHolder(LayoutInflater.from(context.get()).inflate(R.layout.old_feeds_footer_layout,parent,false));
        }

    }

    /**
     * Binds document rows only; footer text is set when the holder is created and through
     * setFooter. The steps run in a fixed order, and later ones overwrite visibility set by
     * earlier ones. Examples are the root-folder and selection branches, which hide the date even
     * when showUpdatedTime showed it. Rows are recycled, so each branch sets visibility in both
     * directions rather than relying on a fresh view.
     */
    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 1){
            AdvancedDocument item = docsList.get(position);
            DocsItemViewHolder docsItemViewHolder = (DocsItemViewHolder) holder;

            // Folder labels are matched by name for Offline Files, My Drive and Network Drive, and
            // by id for the other special folders. The first match wins. Any other folder shows
            // its own name.
            if (item.isFolder) {  //folder view
                MFolder folderItem = (MFolder) item;
                if(folderItem.name.equalsIgnoreCase("Offline Files")) {
                    setTextOrHide(docsItemViewHolder.messageText, context.get().getString(R.string.str_offline_file));
                }else if(folderItem.name.equalsIgnoreCase("My Drive") || folderItem.name.equalsIgnoreCase(context.get().getString(R.string.str_my_drive))){
                    setTextOrHide(docsItemViewHolder.messageText, context.get().getString(R.string.str_my_drive));
                } else if (folderItem.id.equalsIgnoreCase("PROJECT") && !isSpanish){
                    // Under Dutch, the singular name and the lowercased files string are joined
                    // with nothing between them; other languages join them with a space. The GROUP
                    // branch below also puts an "s" before the files string under Dutch.
                    setTextOrHide(docsItemViewHolder.messageText, ConfigurationCache.ProjectSingularName + (isDutch ? "" + this.context.get().getString(R.string.str_files).toLowerCase() : " " + this.context.get().getString(R.string.str_files)));
                } else if (folderItem.id.equalsIgnoreCase("GROUP") && !isSpanish){
                    setTextOrHide(docsItemViewHolder.messageText,ConfigurationCache.GroupSingularName + (isDutch ? "s" + this.context.get().getString(R.string.str_files).toLowerCase() : " " + this.context.get().getString(R.string.str_files)));
                }else if (folderItem.id.equalsIgnoreCase("OPPORTUNITY")){
                    setTextOrHide(docsItemViewHolder.messageText,context.get().getString(R.string.str_opportunity)+" "+this.context.get().getString(R.string.str_files));
                }else if (folderItem.id.equalsIgnoreCase("DEPARTMENT") && !isSpanish){
                    setTextOrHide(docsItemViewHolder.messageText,ConfigurationCache.DepartmentSingularName + (isDutch ? "" + this.context.get().getString(R.string.str_files).toLowerCase() : " " + this.context.get().getString(R.string.str_files)));
                }else if (folderItem.id.equalsIgnoreCase("RECENT")){
                    setTextOrHide(docsItemViewHolder.messageText, context.get().getString(R.string.str_recent_drive));
                }else if (folderItem.id.equalsIgnoreCase("SHARED") && !isSpanish){
                    setTextOrHide(docsItemViewHolder.messageText,context.get().getString(R.string.str_share_drive));
                }else if(folderItem.name.equalsIgnoreCase("Network Drive") || folderItem.name.equalsIgnoreCase(context.get().getString(R.string.str_network_drive))){
                    setTextOrHide(docsItemViewHolder.messageText, context.get().getString(R.string.str_network_drive));
                }else if (folderItem.id.equalsIgnoreCase("PINNED")){
                    setTextOrHide(docsItemViewHolder.messageText, context.get().getString(R.string.unwatch));
                }else if (folderItem.id.equalsIgnoreCase("REPORTS_FOLDER_NAME")){
                    setTextOrHide(docsItemViewHolder.messageText, context.get().getString(R.string.str_report_drive));
                }else {
                    setTextOrHide(docsItemViewHolder.messageText, item.name);                    // parent file name
                }

                // Folders show their updated time only when the adapter shows times at all.
                if (showUpdatedTime) {
                    setModifiedTime(docsItemViewHolder.dateText, item.updatedAt);                      // get the modified time of the folder
                } else {
                    docsItemViewHolder.dateText.setVisibility(View.GONE);
                }

                // Folders never show size, download progress, offline or extra-info labels, so the
                // views a recycled file row may have shown are hidden here.
                docsItemViewHolder.sizeText.setVisibility(View.GONE);
                docsItemViewHolder.fileUpdateProgress.setVisibility(View.GONE);
                docsItemViewHolder.saveOfflineText.setVisibility(View.GONE);
                docsItemViewHolder.autoDeleteText.setVisibility(View.GONE);
                docsItemViewHolder.visibilityText.setVisibility(View.GONE);
                docsItemViewHolder.teamText.setVisibility(View.GONE);

                // The path view and update button are hidden only outside saved-docs mode. In
                // saved-docs mode this branch leaves both views as they are.
                if(!savedDocsMode) {
                    docsItemViewHolder.itemView.findViewById(R.id.file_path).setVisibility(View.GONE);
                    TextView updateButton = docsItemViewHolder.fileUpdateButton;
                    updateButton.setVisibility(View.GONE);
                }


            } else {  // file view

                MFile fileItem = (MFile) item;

                // file name
                setTextOrHide(docsItemViewHolder.messageText, fileItem.name);

                // file modified time
                if (showUpdatedTime) {
                    setModifiedTime(docsItemViewHolder.dateText, fileItem.updatedAt);
                } else {
                    docsItemViewHolder.dateText.setVisibility(View.GONE);
                }

                // file size
                TextView fileSizeText = docsItemViewHolder.sizeText;
                // The trailing comma separates the size from the date text beside it. A null size
                // string hides the size view.
                String fileSize = FileUtility.getFileSize(fileItem.size);
                if (fileSize != null) {
                    fileSizeText.setText(fileSize + ",");
                    fileSizeText.setVisibility(View.VISIBLE);
                } else {
                    fileSizeText.setVisibility(View.GONE);
                }



                // show the download progress if the file is being downloaded
                int downloadStatus = fileItem.fileDownloadStatus; // 1: download in progress
                // In saved-docs mode the row first looks for the matching cached file by id. It
                // compares the version stored in the saved-docs table with the cached one, and
                // then shows the file's folder path below the name.
                if(savedDocsMode){
                    docsItemViewHolder.saveOfflineText.setVisibility(View.GONE);
                    View progressView = docsItemViewHolder.fileUpdateProgress;
                    TextView updateButton = docsItemViewHolder.fileUpdateButton;
                    // This is the same element as item, read again from the visible list.
                    AdvancedDocument savedItem = docsList.get(position);
                    if (!savedItem.isFolder) {
                        progressView.setVisibility(View.GONE);
                        updateButton.setVisibility(View.GONE);
                        MFile savedFile = (MFile) savedItem;
                        // A linear scan over the temporary saved documents that stops at the first
                        // id match, ignoring case.
                        for (int i = 0; i < DocsCache.tempSavedDocuments.size(); i++) {
                            MModel doc = DocsCache.tempSavedDocuments.get(i);
                            if (savedFile.id.equalsIgnoreCase(doc.id)) {
                                MFile actualDoc = DocsCache.tempSavedDocuments.get(i);
                                if (actualDoc != null) {
                                    SQLiteDatabase localSQLiteDatabase = null;
                                    // Each bind opens a readable database and closes it again,
                                    // inside Cache.lock, so the read does not overlap other code
                                    // that holds the same lock.
                                    synchronized (Cache.lock) {
                                        try {
                                            DBManager localDBManager = new DBManager(activityRef.get());
                                            localSQLiteDatabase = localDBManager.getReadableDatabase();

                                            String versionNumber = SavedDocsTables.getFileVersionNumber(localSQLiteDatabase, savedFile.id);
                                            // An empty stored version means there is no saved
                                            // record, so no update is offered. Example: stored "3"
                                            // and cached "4" differ, so the update button appears;
                                            // stored "4" and cached "4" hide the progress view
                                            // instead.
                                            if ((versionNumber.length() != 0) && !actualDoc.versionNumber.equalsIgnoreCase(versionNumber)) {
                                                // Copies the parent id from the row's item onto the
                                                // cached file before that file is handed to the
                                                // update click listener.
                                                actualDoc.parentDocID = savedFile.parentDocID;
                                                setupUpdateButton(actualDoc, progressView, updateButton);
                                            } else {
                                                // Hides the inner progress view and resets its bar
                                                // to 0, so a recycled row does not keep another
                                                // file's progress.
                                                progressView.findViewById(R.id.file_update_progress_view).setVisibility(View.GONE);
                                                ProgressBar progressBar = progressView.findViewById(R.id.file_update_progress_view).findViewById(R.id.progress_bar);
                                                progressBar.setProgress(0);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {
                                            // Closing in finally releases the database even when
                                            // the version lookup throws. The exception itself is
                                            // only printed.
                                            if (localSQLiteDatabase != null) {
                                                localSQLiteDatabase.close();
                                            }
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    }
                    // The path starts from the item's parent in masterDocsList and is joined with
                    // a right-pointing triangle. Example: a file in A, where A's parent is B and
                    // B's parent is "0", shows "B ► A". A parent missing from the cache hides the
                    // path.
                    MFolder folder = (MFolder) DocsCache.masterDocsList.get(item.parentDocID);
                    if(folder != null){
                        StringBuilder folderPath = new StringBuilder();
                        View itemView = docsItemViewHolder.itemView;
                        folderPath.append(TextUtils.join(" \u25ba ", buildFolderPath(folder, new ArrayList<>())));
                        ((EllipsizeTextView)(itemView.findViewById(R.id.file_path))).setText(folderPath.toString());
                        itemView.findViewById(R.id.file_path).setVisibility(View.VISIBLE);
                    } else {
                        docsItemViewHolder.itemView.findViewById(R.id.file_path).setVisibility(View.GONE);
                    }
                }else{
                    // Tags the progress view with the file's view id and lets TransactionQManager
                    // attach it to the running task, so progress updates reach this row.
                    if (downloadStatus == 1) { //file downloading in progress

                        docsItemViewHolder.fileUpdateProgress.setVisibility(View.VISIBLE);//show download views
                        docsItemViewHolder.fileUpdateProgress.setTag(fileItem.viewId);

                        TransactionQManager.getInstance().setDownloadProgressView(fileItem, fileItem.task,docsItemViewHolder.fileUpdateProgress);

                        // Shows the save-offline label only while an offline-only file is
                        // downloading.
                        if(fileItem.isSavedOnly) {//offline document
                            docsItemViewHolder.saveOfflineText.setVisibility(View.VISIBLE);
                        } else {
                            docsItemViewHolder.saveOfflineText.setVisibility(View.GONE);
                        }
                    } else { //file not downloading
                        docsItemViewHolder.fileUpdateProgress.setVisibility(View.GONE);
                        docsItemViewHolder.saveOfflineText.setVisibility(View.GONE);
                    }
                    docsItemViewHolder.itemView.findViewById(R.id.file_path).setVisibility(View.GONE);
                }


                // Each of the three extra labels appears only when its field is non-null and
                // non-empty, formatted into its own string resource; otherwise it is hidden.
                if (showExtraInfo) {
                    if(fileItem.autoDeleteFileDate != null && !fileItem.autoDeleteFileDate.isEmpty()){
                        docsItemViewHolder.autoDeleteText.setText(String.format(context.get().getString(R.string.str_auto_delete_on), fileItem.autoDeleteFileDate));
                        docsItemViewHolder.autoDeleteText.setVisibility(View.VISIBLE);
                    } else {
                        docsItemViewHolder.autoDeleteText.setVisibility(View.GONE);
                    }
                    if(fileItem.visibility != null && !fileItem.visibility.isEmpty()){
                        docsItemViewHolder.visibilityText.setText(String.format(context.get().getString(R.string.str_visibilty), fileItem.visibility));
                        docsItemViewHolder.visibilityText.setVisibility(View.VISIBLE);
                    } else {
                        docsItemViewHolder.visibilityText.setVisibility(View.GONE);
                    }
                    if(fileItem.conversationName != null && !fileItem.conversationName.isEmpty()){
                        docsItemViewHolder.teamText.setText(String.format(context.get().getString(R.string.str_team_co), fileItem.conversationName));
                        docsItemViewHolder.teamText.setVisibility(View.VISIBLE);
                    } else {
                        docsItemViewHolder.teamText.setVisibility(View.GONE);
                    }
                } else {
                    docsItemViewHolder.autoDeleteText.setVisibility(View.GONE);
                    docsItemViewHolder.visibilityText.setVisibility(View.GONE);
                    docsItemViewHolder.teamText.setVisibility(View.GONE);
                }

            }

            // show upload progress for files with a negative id
            if (!item.parentDocID.equalsIgnoreCase("0") && !item.isFolder && Integer.parseInt(item.id) < 0){
                // Drops the selector background. Only upload status 3 puts it back, together with
                // the row's click listener.
                docsItemViewHolder.itemLayout.setBackgroundResource(0);
                MFile file = (MFile) item;
                // Status 0 means the upload is running: progress is bound to the upload task, and
                // row clicks are disabled by clearing the listener. Status 3 shows the more-action
                // arrow and restores the row click. Any other value hides the arrow.
                int uploadStatus = getUploadStatusFromMaster(file);
                if (uploadStatus == 0) {
                    docsItemViewHolder.fileUpdateProgress.setVisibility(View.VISIBLE);
                    docsItemViewHolder.fileUpdateProgress.setTag(file.viewId);
                    TransactionQManager.getInstance().setProgressView(item, file.task, docsItemViewHolder.fileUpdateProgress);
                    docsItemViewHolder.saveOfflineText.setVisibility(View.GONE);
                    docsItemViewHolder.itemView.findViewById(R.id.feeds_list_item_id).setOnClickListener(null);
                } else {
                    docsItemViewHolder.fileUpdateProgress.setVisibility(View.GONE);
                }
                if(uploadStatus == 3){// show the arrow for more actions
                    docsItemViewHolder.moreAction.setVisibility(View.VISIBLE);
                    docsItemViewHolder.itemLayout.setBackgroundResource(R.drawable.custom_selector);
                    docsItemViewHolder.itemView.findViewById(R.id.feeds_list_item_id).setOnClickListener(clickListener);
                } else { //hide the arrow
                    docsItemViewHolder.moreAction.setVisibility(View.GONE);
                }

            } else {
                // Rows that are not local uploads always get the arrow, the row click listener and
                // the selector background, and they hide the download progress bar.
                docsItemViewHolder.moreAction.setVisibility(View.VISIBLE);
                docsItemViewHolder.itemView.findViewById(R.id.feeds_list_item_id).setOnClickListener(clickListener);
                docsItemViewHolder.itemLayout.setBackgroundResource(R.drawable.custom_selector);
                docsItemViewHolder.downloadProgressBar.setVisibility(View.GONE);
            }

            // Pin icons are hidden in share flow and inside the PINNED folder. Elsewhere they
            // follow item.isPinned and take the theme text color.
            if (shareFlowMode || currentDocId.equalsIgnoreCase("PINNED")) {
                docsItemViewHolder.pinIcon.setVisibility(View.GONE);
            } else {
                TextView pinIcon = docsItemViewHolder.pinIcon;
                if (item.isPinned) {
                    pinIcon.setVisibility(View.VISIBLE);
                    MAThemeUtil.INSTANCE.setTextViewThemeColor(pinIcon);
                } else {
                    pinIcon.setVisibility(View.GONE);
                }
            }

            docsItemViewHolder.downloadImage.setVisibility(View.GONE);

            // Sets the root folder color on the glyph view before processView runs. processView
            // may then turn the glyph white for file-type icons.
            MAThemeUtil.INSTANCE.setTextViewColor(docsItemViewHolder.folderIcon, context.get().getResources().getColor(R.color.root_folder_color));

            processView(docsItemViewHolder.profileImage, docsItemViewHolder.folderIcon,docsItemViewHolder.playImage, item);

            // Click wiring depends on the parent. Non-root items get the more-action click and a
            // long-click listener tied to their position. Root-level files get only the
            // more-action click. Root-level folders show date, size and arrow only while the last
            // search query is longer than two characters.
            if (!item.parentDocID.equalsIgnoreCase("0")){
                docsItemViewHolder.moreAction.setOnClickListener(clickListener);
                docsItemViewHolder.itemView.setOnLongClickListener(new DocsLongClickListener(NewAdvancedDocsRecyclerAdapter.this, position));
            } else if (item.parentDocID.equalsIgnoreCase("0") && !item.isFolder){
                docsItemViewHolder.moreAction.setOnClickListener(clickListener);
                docsItemViewHolder.moreAction.setVisibility(View.VISIBLE);
            } else if (item.parentDocID.equalsIgnoreCase("0") && item.isFolder && filter != null && filter.oldConstraint.length() > 2){
                docsItemViewHolder.dateText.setVisibility(View.VISIBLE);
                docsItemViewHolder.sizeText.setVisibility(View.VISIBLE);
                docsItemViewHolder.moreAction.setVisibility(View.VISIBLE);
                docsItemViewHolder.moreAction.setOnClickListener(clickListener);
            } else if (item.parentDocID.equalsIgnoreCase("0") && item.isFolder){
                docsItemViewHolder.dateText.setVisibility(View.GONE);
                docsItemViewHolder.sizeText.setVisibility(View.GONE);
                docsItemViewHolder.moreAction.setVisibility(View.GONE);
            }else if (!shareFlowMode){
                docsItemViewHolder.moreAction.setVisibility(View.GONE);
                docsItemViewHolder.itemView.setOnLongClickListener(null);
            }

            // The more-action click listener reads this tag to find the row's position.
            docsItemViewHolder.moreAction.setTag(position);

            //selection view

            if (selectionMode) {

                // Checked state comes from whether DocsCache.tempSelection holds the item id. The
                // row click is then replaced with ItemClickDispatcher2, so in this mode tapping
                // toggles selection instead of reaching clickListener.
                docsItemViewHolder.checkBox.setVisibility(View.VISIBLE);
                docsItemViewHolder.dateText.setVisibility(View.GONE);
                if (DocsCache.tempSelection.containsKey(item.id))
                    docsItemViewHolder.checkBox.setChecked(true);
                else
                    docsItemViewHolder.checkBox.setChecked(false);

                // click listener on the whole item for selection
                View.OnClickListener listener = new ItemClickDispatcher2(item, docsItemViewHolder, 1);
                docsItemViewHolder.itemView.findViewById(R.id.feeds_list_item_id).setOnClickListener(listener);

            } else if (shareFlowMode) {

                // Share flow allows a single choice: only the item whose id matches
                // DocsCache.tempSelectionObj is checked. The checkbox carries the item id as its
                // tag for the click listener.
                MModel tempSelectionItem = DocsCache.tempSelectionObj;
                if (tempSelectionItem != null && tempSelectionItem.id.equalsIgnoreCase(item.id)) {
                    docsItemViewHolder.checkBox.setChecked(true);
                }else {
                    docsItemViewHolder.checkBox.setChecked(false);
                }
                docsItemViewHolder.profileImage.setVisibility(View.GONE);
                docsItemViewHolder.folderIcon.setVisibility(View.GONE);

                docsItemViewHolder.checkBox.setVisibility(View.VISIBLE);
                docsItemViewHolder.dateText.setVisibility(View.GONE);

                docsItemViewHolder.checkBox.setTag(item.id);

                docsItemViewHolder.checkBox.setOnClickListener(clickListener);
            } else {
                docsItemViewHolder.checkBox.setVisibility(View.GONE);
            }

            //update arrow view
            if (!shareFlowMode) {

                // Failed or pending uploads (files with negative ids) always show the failure icon
                // with large padding, whether or not their row is selected. Other rows show the
                // active, tinted arrow when selected and the plain, untinted arrow otherwise.
                if (selectedPosition == position) {
                    if(!item.isFolder && Integer.parseInt(item.id) < 0){
                        docsItemViewHolder.moreAction.setImageDrawable(ContextCompat.getDrawable(context.get(), R.drawable.failure));
                        docsItemViewHolder.moreAction.setPadding(largePadding,largePadding,largePadding,largePadding);
                    }else {
                        docsItemViewHolder.moreAction.setImageDrawable(ContextCompat.getDrawable(context.get(), R.drawable.down_arrow_active));
                        docsItemViewHolder.moreAction.setColorFilter(ContextCompat.getColor(context.get(), R.color.home_text_color), PorterDuff.Mode.SRC_ATOP);
                        docsItemViewHolder.moreAction.setPadding(smallPadding,smallPadding,smallPadding,smallPadding);
                    }
                } else {
                    if(!item.isFolder && Integer.parseInt(item.id) < 0){
                        docsItemViewHolder.moreAction.setImageDrawable(ContextCompat.getDrawable(context.get(), R.drawable.failure));
                        docsItemViewHolder.moreAction.setPadding(largePadding,largePadding,largePadding,largePadding);
                    }else {
                        docsItemViewHolder.moreAction.setImageDrawable(ContextCompat.getDrawable(context.get(), R.drawable.down_arrow));
                        docsItemViewHolder.moreAction.clearColorFilter();
                        docsItemViewHolder.moreAction.setPadding(smallPadding,smallPadding,smallPadding,smallPadding);
                    }
                }
            } else {
                // Share flow uses a right arrow with large padding and skips the selection
                // styling.
                docsItemViewHolder.moreAction.setImageDrawable(ContextCompat.getDrawable(context.get(), R.drawable.right_drawer_arrow));
                docsItemViewHolder.moreAction.setPadding(largePadding,largePadding,largePadding,largePadding);
            }
            // The row body's tag is its adapter position, which clickListener uses to find the
            // item.
            View view = docsItemViewHolder.itemView.findViewById(R.id.feeds_list_item_id);
            view.setTag(position);
        }
    }
    
    /**
     * Chooses between a font glyph in folderIcon and an image in the drawee view. playImage is
     * hidden first and shown again only for video files. If either main view is null, nothing is
     * changed. Any exception is printed and leaves the views as far as they had been set.
     */
    public void processView(SimpleDraweeView imageView, TextAwesome folderIcon,TextAwesome playImage, AdvancedDocument model) {
        imageViewReference = new SoftReference<SimpleDraweeView>(imageView);



        if (imageView == null || folderIcon == null) {
            return;
        }

        try {
            playImage.setVisibility(View.GONE);
            String senderImageUri = "";
            int textType;

            // Special folders get a glyph chosen by id or name. Folders with folderRel "ADF" get a
            // trash glyph. All other folders show the shared folder placeholder in the image view.
            // Without a folderRel, only the Offline Files id gets a glyph.
            if (model.isFolder) {
                // Clears the circle and border flags on the rounding parameters the view currently
                // holds.
                RoundingParams params = imageView.getHierarchy().getRoundingParams();
                if (params != null) {
                    params.setRoundAsCircle(false);
                    params.setBorderWidth(0);
                }

                imageView.setVisibility(View.GONE);
                folderIcon.setVisibility(View.VISIBLE);
                folderIcon.setBackground(null);
                MFolder folder = (MFolder) model;
                if (folder.folderRel != null) {
                    if(folder.id.equalsIgnoreCase("RECENT")){
                        textType = fontAwesomeStyleSet ? R.string.far_fa_clock : R.string.fa_clock_o;
                        folderIcon.setText(textType);
                    }else if(folder.id.equalsIgnoreCase("SHARED")){
                        textType = R.string.fa_share_alt;
                        folderIcon.setText(textType);
                    }else if(folder.name.equalsIgnoreCase("My Drive") || folder.name.equalsIgnoreCase(context.get().getString(R.string.str_my_drive))){
                        textType = fontAwesomeStyleSet ? R.string.far_fa_user : R.string.fa_user_o;
                        folderIcon.setText(textType);
                    }else if (folder.name.equalsIgnoreCase("Network Drive") || folder.name.equalsIgnoreCase(context.get().getString(R.string.str_network_drive))) {
                        textType = R.string.fa_building ;
                        folderIcon.setText(textType);
                    } else if(folder.id.equalsIgnoreCase("Offline Files")){
                        textType = fontAwesomeStyleSet ? R.string.far_fa_cloud_download_alt : R.string.fa_cloud_download;
                        folderIcon.setText(textType);
                    }else if(folder.id.equalsIgnoreCase("GROUP")){
                        textType = R.string.fa_users ;
                        folderIcon.setText(textType);
                    }else if(folder.id.equalsIgnoreCase("OPPORTUNITY")){
                        textType = fontAwesomeStyleSet ? R.string.far_fa_handshake : R.string.fa_handshake_o;
                        folderIcon.setText(textType);
                    }else if(folder.id.equalsIgnoreCase("DEPARTMENT")){
                        textType = fontAwesomeStyleSet ? R.string.fas_fa_chart_pie : R.string.fa_pie_chart ;
                        folderIcon.setText(textType);
                    }else if(folder.id.equalsIgnoreCase("PROJECT")){
                        textType = R.string.fa_briefcase ;
                        folderIcon.setText(textType);
                    }else if (folder.id.equalsIgnoreCase("PINNED")){
                        // Sets the thumbtack glyph. The lines below set the same value again
                        // through textType.
                        folderIcon.setText(fontAwesomeStyleSet ? R.string.fas_fa_thumbtack : R.string.fa_thumb_tack);
                        textType = fontAwesomeStyleSet ? R.string.fas_fa_thumbtack : R.string.fa_thumb_tack;
                        folderIcon.setText(textType);
                    } else if (folder.id.equalsIgnoreCase("REPORTS_FOLDER_NAME")){
                        textType = fontAwesomeStyleSet ? R.string.far_fa_chart_area : R.string.fa_area_chart;
                        folderIcon.setText(textType);
                    }else if (folder.folderRel.equalsIgnoreCase("ADF")){
                        textType = R.string.far_fa_trash_alt ;
                        folderIcon.setText(textType);
                    } else{
                        folderIcon.setVisibility(View.GONE);
                        imageView.setVisibility(View.VISIBLE);
                        imageView.getHierarchy().setPlaceholderImage(folderIconDrawable);
                        // An empty URI leaves the placeholder drawable as the only thing shown, so
                        // an image from a recycled row does not remain.
                        imageView.setImageURI(Uri.EMPTY);

                    }

                }  else if(folder.id.equalsIgnoreCase("Offline Files")){
                    textType = R.string.fa_cloud_download;
                    folderIcon.setText(textType);
                } else{
                    folderIcon.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.getHierarchy().setPlaceholderImage(folderIconDrawable);
                    imageView.setImageURI(Uri.EMPTY);
                }

            } else {
                /** File **/

                folderIcon.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                imageView.clearColorFilter();

                // The tag holds the preview URL. When a URL exists, its spaces are encoded as %20
                // and the encoded value is written back into the model.
                imageView.setTag(((MFile) model).docPreviewUrl);
                if (((MFile) model).docPreviewUrl != null)
                    senderImageUri = ((MFile) model).docPreviewUrl = ((MFile) model).docPreviewUrl.replaceAll(" ", "%20");

                // Shows an image when there is a non-empty preview URL and the file name has an
                // image extension. It also shows one when the content type starts with "video",
                // even if the URL is empty. Otherwise the file gets a coloured glyph for its
                // extension.
                if (((senderImageUri != null && !senderImageUri.isEmpty()) && FileUtility.isImageExtension(model.name)) || ((MFile) model).contentType != null
                        && ((MFile) model).contentType.startsWith("video")) {

                    imageView.setVisibility(View.VISIBLE);
                    folderIcon.setVisibility(View.GONE);

                    imageView.getHierarchy().setPlaceholderImage(fileIconDrawable);
                    RoundingParams params = imageView.getHierarchy().getRoundingParams();
                    if (params != null) {
                        // Photo shape 2 turns the preview into a circle. Every image row gets a
                        // 0.5 border width.
                        if (Utility.getPhotoShape(context.get()) == 2) {
                            params.setRoundAsCircle(true);
                            imageView.getHierarchy().setRoundingParams(params);
                        }
                        params.setBorderWidth(0.5f);
                    }

                    // If setting the URI throws, the view falls back to an empty URI, leaving only
                    // the placeholder.
                    try {
                        senderImageUri = senderImageUri.replaceAll(" ", "%20");
                        imageView.setImageURI(senderImageUri);
                    }catch (Exception e){
                        imageView.setImageURI(Uri.EMPTY);
                    }
                    // Videos also get a play glyph drawn with the solid Font Awesome font.
                    if (((MFile) model).contentType != null && ((MFile) model).contentType.startsWith("video")){
                        playImage.setVisibility(View.VISIBLE);
                        playImage.setTypeface(ResourcesCompat.getFont(context.get(), R.font.fa_solid_900));
                    }

                }else {
                    // A zero colour means none has been assigned yet. The next colour from
                    // UiUtility is then stored on the model and kept for later binds.
                    if (model.bgColor == 0)
                        model.bgColor = UiUtility.getNextColor();

                    // The first element is passed to setText as the glyph string resource, and the
                    // second colours the background shape. Both are derived from the file name's
                    // extension.
                    int[] iconData = FileUtility.getFontAwesomeTextExtension(FileUtility.getExtentionOfFile(model.name));
                    if (Utility.getPhotoShape(context.get()) == 2)
                        folderIcon.setBackgroundResource(R.drawable.gray_circle1);
                    else
                        folderIcon.setBackgroundResource(R.drawable.gray_round_couner);

                    // Both background resources must inflate to a GradientDrawable. Otherwise this
                    // cast throws, and the outer catch stops the rest of the method.
                    GradientDrawable drawable = (GradientDrawable)folderIcon.getBackground();

                    drawable.setColor(iconData[1]);
                    folderIcon.setText(iconData[0]);

                    folderIcon.setTextColor(ContextCompat.getColor(context.get(), R.color.white));

                    folderIcon.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Null, empty or whitespace-only text hides the view; any other text is shown unchanged,
     * including its surrounding spaces.
     */
    private void setTextOrHide(TextView view, String text){
        if (text != null && text.trim().length() > 0) {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Walks up through parent ids in masterDocsList, putting each name at the front, so the list
     * reads from the top ancestor down. It stops at a null, empty or "0" parent, or at a parent
     * missing from the cache. A folder whose own id is "0" shows the files string.
     */
    private ArrayList<String> buildFolderPath(MFolder folder, ArrayList<String> paths) {
        String displayName = folder.name;
        boolean isRootFolder = folder.id.equals("0");
        if (isRootFolder) {
            displayName = context.get().getString(R.string.str_files);
        }
        paths.add(0, displayName);

        if (folder.parentDocID != null && !folder.parentDocID.isEmpty() && !folder.parentDocID.equals("0")) {
            MFolder parentFolder = (MFolder) DocsCache.masterDocsList.get(folder.parentDocID);
            if (parentFolder != null) {
                paths = buildFolderPath(parentFolder, paths);
            }
        }

        return paths;
    }

    /**
     * Shows the update button when the file is not downloaded. A downloaded file instead hides the
     * button and shows the inner progress view. The click listener gets this adapter, the button,
     * the progress view and the cached file.
     */
    private void setupUpdateButton(MFile fileItem, View progressView, TextView updateButton) {
        progressView.setVisibility(View.GONE);
        if (fileItem.isDownloaded) {
            updateButton.setVisibility(View.GONE);
            progressView.findViewById(R.id.file_update_progress_view).setVisibility(View.VISIBLE);
        } else {
            updateButton.setVisibility(View.VISIBLE);
            progressView.findViewById(R.id.file_update_progress_view).setVisibility(View.GONE);
        }
        updateButton.setOnClickListener(new FileUpdateClickListener(NewAdvancedDocsRecyclerAdapter.this,updateButton, progressView, fileItem));
    }

    /**
     * updatedAt holds milliseconds as a string. A null or blank value uses the current time, and
     * non-numeric text makes Long.parseLong throw. The text is "modified" followed by the
     * formatted time.
     */
    private void setModifiedTime(TextView modifiedText, String updatedAt) {
        if (modifiedText != null) {
            modifiedText.setVisibility(View.VISIBLE);
            Long timeInMillis = System.currentTimeMillis();
            if (updatedAt != null && updatedAt.trim().length() > 0) {
                timeInMillis = Long.parseLong(updatedAt);
            }
            StringBuilder modified = new StringBuilder(context.get().getString(R.string.str_modified) + " ");
            modifiedText.setText(modified.append(TimeUtility.formatTime(timeInMillis)));
        }
    }


    /**
     * Sets only the flag and rewrites the latest footer's text; it does not notify the recycler
     * view. The text says "fetch more" while a non-empty search query is stored, and "fetching
     * older" otherwise.
     */
    public void setFooter(boolean show) {
        footerVisible = show;
        if (footerText != null) {
        String combined = null;

        //set text view
        if (filter != null && filter.oldConstraint != null && filter.oldConstraint.length() != 0) {
            combined = context.get().getString(R.string.fetch_more) + " " + context.get().getString(R.string.str_files);
        } else {
            combined = context.get().getString(R.string.fetching_older) + " " + context.get().getString(R.string.str_files);
        }
        footerText.setText(combined);
        }
    }

    /**
     * The filter is created on first request and reused. Until then filter stays null, which the
     * bind and footer code check before reading oldConstraint.
     */
    @Override
    public Filter getFilter() {
        if (filter == null)
            filter = new docsFilter();
        return filter;
    }

    /*Adapter FILTER class*/
    public class docsFilter extends Filter {
        /**
         * The last query passed to publishResults. It starts empty and can become null if a null
         * query is published.
         */
        public CharSequence oldConstraint = "";

        /**
         * Lowercases the query and splits each name on single spaces. An item matches when any
         * word starts with the query. Example: "quarterly report.pdf" matches "rep" but not
         * "port". A query containing a space never matches, because no split word holds a space. A
         * null, empty or whitespace-only query returns the full set.
         */
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            String constraint = "";
            if (charSequence != null)
                constraint = charSequence.toString().toLowerCase();
            FilterResults filterResults = new FilterResults();
            Vector<AdvancedDocument> filteredItems = new Vector<AdvancedDocument>();
            if (!TextUtils.isEmpty(constraint.trim())) {
                String[] data;
                if (!allDocsList.isEmpty()) {
                    for (int i = 0; i < allDocsList.size(); i++) {

                        AdvancedDocument item = allDocsList.get(i);
                        data = item.name.toLowerCase().split(" ");

                        for (String s : data) {
                            if (s.startsWith(constraint) || s.equalsIgnoreCase(constraint)) {
                                filteredItems.add(item);
                                break;
                            }
                        }

                    }
                }
                filterResults.values = filteredItems;
                filterResults.count = filteredItems.size();
            } else {
                filteredItems.addAll(allDocsList);
                filterResults.values = filteredItems;
                // The count comes from the full set; it equals the size of the copied vector.
                filterResults.count = allDocsList.size();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // The filtered vector replaces docsList, while allDocsList keeps the full set, so a
            // wider query restores the items a narrower one removed. Null values leave the list
            // unchanged, but the list is still redrawn.
            if (filterResults.values != null) {
                docsList = (Vector<AdvancedDocument>) filterResults.values;
                if (filterResults.count == 0)
                    footerVisible = false;
            }
            notifyDataSetChanged();
            oldConstraint = charSequence;
        }
    }

    /**
     * An inner class, so it can write the adapter's footerText field; each new footer replaces the
     * previous reference. The label choice matches setFooter, and both the text and the footer
     * progress bar take the theme colour.
     */
    public class FooterHolder extends RecyclerView.ViewHolder {

        public FooterHolder(View itemView) {
            super(itemView);
            footerText = itemView.findViewById(R.id.old_feeds_id);

            String combined = null;

            //set text view
            if (filter != null && filter.oldConstraint != null && filter.oldConstraint.length() != 0) {
                combined = context.get().getString(R.string.fetch_more) + " " + context.get().getString(R.string.str_files);
            } else {
                combined = context.get().getString(R.string.fetching_older) + " " + context.get().getString(R.string.str_files);
            }
            footerText.setText(combined);
        /*Theme Color*/
            MAThemeUtil.INSTANCE.setThemColorTextSelector(footerText);
            MAThemeUtil.INSTANCE.setProgressBarColor((ProgressBar) itemView.findViewById(R.id.old_feeds_footer_progressbar));
        }
    }

    /**
     * Looks up each row view once. It also themes the nested progress bar: the spinner gets a
     * gradient from the theme colour to #aa000000, and the progress layer gets a theme tint. The
     * layout's drawables must be exactly these types, or the casts throw.
     */
    static class DocsItemViewHolder extends RecyclerView.ViewHolder {
        TextView messageText, dateText, sizeText, saveOfflineText, fileUpdateButton, autoDeleteText, visibilityText, teamText;
        ImageView downloadImage, moreAction;
        SimpleDraweeView profileImage;
        LinearLayout fileUpdateProgress;
        CheckBox checkBox;
        LinearLayout itemLayout;
        TextAwesome pinIcon, folderIcon,playImage;

        ProgressBar downloadProgressBar;

        DocsItemViewHolder(View itemView) {
            super(itemView);
            messageText = itemView.findViewById(R.id.msg_txt);
            dateText = itemView.findViewById(R.id.date_txt);
            downloadProgressBar = itemView.findViewById(R.id.download_progress_bar);
            sizeText = itemView.findViewById(R.id.size_txt);
            pinIcon = itemView.findViewById(R.id.pin_it_img);
            downloadImage = itemView.findViewById(R.id.download_img);
            profileImage = itemView.findViewById(R.id.profile_img);
            folderIcon = itemView.findViewById(R.id.folder_img);
            fileUpdateProgress = itemView.findViewById(R.id.file_update_progress_view);
            fileUpdateButton = itemView.findViewById(R.id.file_update_btn);
            saveOfflineText = itemView.findViewById(R.id.save_offline_txt);
            checkBox = itemView.findViewById(R.id.checkBox);
            moreAction = itemView.findViewById(R.id.more_action);
            visibilityText = itemView.findViewById(R.id.visibiltyItem);
            teamText = itemView.findViewById(R.id.team);
            autoDeleteText = itemView.findViewById(R.id.autoDelete);
            itemLayout = itemView.findViewById(R.id.feeds_list_item_layout);
            playImage = itemView.findViewById(R.id.play_image);

            // theme the indeterminate and the progress drawables of the progress bar
            GradientDrawable indeterminateDrawable = (GradientDrawable) ((RotateDrawable) ((ProgressBar) itemView.findViewById(R.id.progress_bar))
                    .getIndeterminateDrawable()).getDrawable();
            int[] colors = new int[2];
            colors[0] = MAThemeUtil.INSTANCE.getThemeColor(autoDeleteText.getContext());
            colors[1] = Color.parseColor("#aa000000");
            indeterminateDrawable.setColors(colors);
            ((RotateDrawable) ((LayerDrawable) ((ProgressBar) itemView.findViewById(R.id.progress_bar)).getProgressDrawable())
                    .findDrawableByLayerId(android.R.id.progress)).getDrawable()
                    .setColorFilter(MAThemeUtil.INSTANCE.getThemeColor(autoDeleteText.getContext()), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Ids are just positions, so they change whenever filtering or new data moves items.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // Example: 20 documents with the footer on gives 21 positions; with it off, 20.
        return footerVisible ? docsList.size() + 1 : docsList.size();
    }

    /**
     * Positions index the visible, filtered list. The footer position equals the list size and has
     * no item behind it.
     */
    public AdvancedDocument getItemAt(int position) {
        return docsList.get(position);
    }

    public void setIsShareFlow(boolean isShareFlow) {
        shareFlowMode = isShareFlow;
    }

    /**
     * Only stores the position. The arrow changes on the next bind, so the caller must notify for
     * it to appear.
     */
    public void setSelectedPostion(int position) {
        selectedPosition = position;
    }

    /**
     * More items are requested only when the footer is attached, the list is not empty, an
     * empty-view recycler was given, and the footer is the last visible position. Example: with 20
     * documents the footer sits at position 20, so a last visible position of 20 calls onLoadMore.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof FooterHolder) { //get more docs
            if (emptyRecycler != null && !docsList.isEmpty()) {
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                int adapterPosition = holder.getAdapterPosition();
                if (lastVisibleItemPosition == adapterPosition){
                    OnLoadMoreListener onLoadMoreListener = loadMoreListener;
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                }
            }
        }
    }

    public void setCurrentDocID(String id) {
        currentDocId = id;
    }

    /**
     * Turning saved-docs mode on makes this adapter its own download listener and starts a new
     * static task list, dropping any earlier entries. Turning it off leaves both as they were.
     */
    public void setIsSavedDocsList(boolean isSavedDocsList){
        savedDocsMode = isSavedDocsList;
        if(isSavedDocsList){
            setFileDownloadListener();
            taskList = new ArrayList<>();
        }
    }

    public void setShowUpdatedTime(boolean showTime){
        showUpdatedTime = showTime;
    }

    void setShowExtraInfo(boolean showInfo){
        showExtraInfo = showInfo;
    }

    //IFileDownloadListener
    @Override
    public void OnDownloadCancel() {
        // Posts what 2 with both arguments set to -132 to the given handler.
        Message message = handler.obtainMessage(2, -132, -132);
        handler.sendMessage(message);
    }

    @Override
    public void OnDownloadFailure(String exceptionCode) {
        // Only code "1003" posts a message: what -1 with the malformed-URL text. Every failure
        // then redraws all rows.
        if (exceptionCode.equals("1003")) { // malformed URL
            Message message = handler.obtainMessage(-1, 0, 0, context.get().getString(R.string.EXP_MALFORMED_URL));
            handler.sendMessage(message);
        }
        handleCancelUI();
    }

    @Override
    public void OnDownloadSuccess() {
        // A full redraw lets each row pick up the new download status from its model.
        notifyDataSetChanged();
    }

    @Override
    public void onFileOpened() {

    }

    public void setFileDownloadListener() {
        fileDownloadListener = this;
    }


    public void handleCancelUI() {
        // A full redraw so every row rebinds against the current model fields.
        notifyDataSetChanged();
    }


    void setSelectionMode(boolean mode) {
        selectionMode = mode;
    }

    boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * The downloaded file is carried as extraInfo on the task's transaction. Recording the view
     * id, the task and status 1 on it makes the next bind show a progress view bound to that task.
     */
    @Override
    public void onDownloadStarted(Object threadTask, Object pos) {
        ThreadTask task = (ThreadTask) threadTask;
        MFile fileItem = (MFile) task.threadModel.getTransaction().extraInfo;
        fileItem.viewId = (Integer) pos;
        fileItem.task = task;
        fileItem.fileDownloadStatus = 1;
        handleCancelUI();
    }

    @Override
    public void onFileHandled(Object file, String messageID) {
        // The message id is parsed as the new status, and an empty or null id gives -1. Status 2
        // moves the file to the front of the RECENT folder's files. Example: [a, b, f] becomes [f,
        // a, b]. An empty RECENT list is left empty.
        int status = messageID == null || messageID.isEmpty() ? -1 : Integer.parseInt(messageID);
        if (file != null) {
            MFile fileItem = (MFile) file;
            fileItem.fileDownloadStatus = status;
            if (status == 2) { //downloaded
                AdvancedDocument recent = DocsCache.masterDocsList.get("RECENT");
                if (recent != null) {
                    MFolder folder = (MFolder) recent;
                    Vector<MFile> files = folder.files;
                    if (!files.isEmpty()) {
                        if (files.contains(fileItem)) {
                            files.removeElement(fileItem);
                        }
                        files.add(0, fileItem);
                    }
                }
            }
            handleCancelUI();
        }
    }

    /**
     * Returns the shared static list, which is null until saved-docs mode has been enabled.
     */
    public ArrayList<InlineDownloadFile> getTaskList(){
        return taskList;
    }



    /**
     * Removes the first task whose document id matches the file id, ignoring case. The loop stops
     * right after the removal, so the cached length is never used past the shortened list.
     */
    public static void removeDocFromTaskList(MFile file){
        int listLenght = taskList.size();
        for(int i = 0; i < listLenght; i++){
            MModel doc = (MModel) taskList.get(i).getDocument();
            if(doc.id.equalsIgnoreCase(file.id)){
                taskList.remove(i);
                break;
            }
        }
    }

    /**
     * @return the upload status of the file, or -1 when there is no file
     */
    public int getUploadStatusFromMaster(MFile fileItem){
        // Reads fileUploadStatus straight from the given file, without a cache lookup. A value of
        // 0 is treated as uploading and 3 as finished-with-actions.
        if (fileItem == null)
            return -1;

        return fileItem.fileUploadStatus;
    }
}
