/*
 * Lets the user pick colleagues or teams as recipients for content shared into the app or
 * forwarded from a chat, and then sends that content. callOnCreate reads the launching intent into
 * one of several modes: attachments (from a capturedList extra, or resolved from ACTION_SEND /
 * ACTION_SEND_MULTIPLE streams by ShareAttachmentTask), a plain-text share, or internal forwarding
 * of message ids. populateList builds the sectioned recipient list once colleague data is ready.
 * The tag on the header button then decides in onClick whether to open the attachment preview,
 * send the text, or forward. Forwarding sends leading text messages at once and hands the rest to
 * CopyFileRunnable, whose OnSuccessfulCopy or OnFailure callback sends what remains; server
 * replies reach the UI as Handler messages handled in handleUI.
 */
package com.ms.engage.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CacheLogger;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.DebugLogger;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.FileCopyListener;
import com.ms.engage.callback.IGotColleaguesListener;
import com.ms.engage.callback.IMsgAckUpdateNotifier;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.runnable.CopyFileRunnable;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.MAConversationTable;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.StringUtils;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomProgressDialog;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.PinnedHeaderExpandableListAdapter;
import com.ms.engage.widget.PinnedHeaderExpandableListView;
import com.ms.engage.widget.PressEffectHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMessage;
import ms.imfusion.model.MModel;

/**
 * Acts as its own push, message-ack, colleague-data, file-copy and feed-count listener, so those
 * events can move the share flow forward. Each one ends in a Handler message or in direct list and
 * conversation updates.
 */
public class MAColleagueListForShare extends EngageBaseActivity implements IPushNotifier , IMsgAckUpdateNotifier, IGotColleaguesListener, FileCopyListener ,IUpdateFeedCountListener
{
    private PinnedHeaderExpandableListView coworkerList;
    private SelectConversationExpandableListAdapter listAdapter;
    /**
     * Holds one inner vector per visible section, in the same order as the header titles that
     * populateList builds alongside it. Permitted teams come first when there are any, then
     * coworkers.
     */
    private Vector<Vector<MModel>> sections = new Vector<>();
    private Vector<MModel> colleagues, teams;
    /**
     * The single recipient chosen in external-share mode. It is null when nothing is selected or
     * after the selected row is tapped a second time.
     */
    private MModel selectedModel;
    private String headerName;
    private EditText filterEditText;
    /**
     * Set in onCreate before callOnCreate runs, because nearly every helper passes _instance.get()
     * as the context or listener.
     */
    protected WeakReference<MAColleagueListForShare> _instance;
    private CustomProgressDialog progressDialog;
    /**
     * The attachments to share. It is filled from the intent extra, by ShareAttachmentTask or by
     * the preview screen's result; an empty list after the task finishes closes the screen.
     */
    private ArrayList<CustomGalleryItem> capturedList = new ArrayList<>();
    private String sharedText, sourceConvId;
    /**
     * The ids of the messages to forward, in order. forwardToSelected replaces this list with the
     * part that still needs the file-copy request, so OnFailure only walks that remainder.
     */
    private ArrayList<String> messageIds;
    /**
     * The target conversation of the latest share or send. cacheModified (action 12) and
     * messageAckUpdated remove failed messages from it, so it must point at the conversation that
     * was sent to.
     */
    private MConversation conversation;
    /**
     * The multi-selection used for internal forwarding, kept in tap order. Entries are EngageUser
     * (objectType 0) or Project (objectType 1) objects.
     */
    private Vector<MModel> selectedItems = new Vector<>();
    /**
     * firstMediaType stays 0 until the first shared item is classified. galleryType, audioType and
     * fileType are the codes it is compared against to detect mixed selections.
     */
    private int firstMediaType = 0,galleryType = 1,audioType = 2,fileType = 3;
    /**
     * isSharing is true while ShareAttachmentTask runs, so that colleague-request replies in
     * cacheModified do not dismiss the progress dialog the task still needs.
     */
    private boolean isInternalShare,hasMixedMediaTypes = false,isSharing = false,isTextShare = false;
    /**
     * These codes are compared against resultCode, not requestCode, in onActivityResult.
     */
    private int chatRequestCode = 2,captureRequestCode = 3;
    /**
     * True while the colleague/team request started in callOnCreate is outstanding.
     * ShareAttachmentTask.onPostExecute keeps the dialog open until it clears.
     */
    private boolean waitingForColleagues = false;
    /**
     * Counts new-conversation requests still outstanding for internal forwarding. Each 261 reply
     * in cacheModified, success or failure, lowers it, and forwardToSelected runs when it returns
     * to zero.
     */
    private int pendingRequests = 0;
    /**
     * The number of ids at the start of forwardToSelected, used only to build analytics labels;
     * for example, 3 gives "3_message".
     */
    private int messageCount = 0;


    /**
     * Maps a conversation id (a user's conversationId or a team id) to the messages prepared for
     * it. CopyFileRunnable receives it and OnSuccessfulCopy sends its contents.
     */
    Hashtable<String, ArrayList<EngageMMessage>> messagesByConversation = new Hashtable<>();

    /**
     * Every edit trims the text and filters the adapter. populateList attaches the watcher only
     * after it has cleared the box, so that reset does not trigger a filter.
     */
    public final TextWatcher mTextEditorWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            refreshColleaguesView(s.toString().trim());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };



    /**
     * Builds a CustomGalleryItem for a local file path. It returns null when the path is null or
     * empty, or when any step throws, for example when the uri has no scheme. Callers either abort
     * or skip the item on null.
     */
    static CustomGalleryItem createGalleryItem(MAColleagueListForShare maColleagueListForShare, Uri out, String type, String selectedImagePath) {
        CustomGalleryItem item = null;
        try {
            item = new CustomGalleryItem();
            String extn = maColleagueListForShare.getMimeType(out);
            // This placeholder id is overwritten a few lines below by the File's hash code once
            // the path is known.
            item.id = System.currentTimeMillis() + "";
            if (selectedImagePath == null || selectedImagePath.length() == 0) {
                return null;
            }
            // The path arrives Uri-encoded from ShareAttachmentTask or savefile, so it is decoded
            // before use. For example, "a%20b.jpg" becomes "a b.jpg".
            item.sdcardPath = Uri.decode(selectedImagePath);
            File file = new File(item.sdcardPath);
            item.mimeType = type;
            item.id = file.hashCode() + "";
            item.updatedAt = System.currentTimeMillis();
            item.fileName = file.getName();
            // type receives the lowercase extension that getMimeType(Uri) returns, while mimeType
            // keeps the category label passed in ("Image", "Video", "Audio" or "File").
            item.type = extn;
            item.isSeleted = false;
            item.fileSize = file.length() + "";
            // This replaces the earlier timestamp with the file's modification time; for a path
            // that does not exist, File.lastModified gives 0.
            item.updatedAt = file.lastModified();

            if (type.equals("Audio")) {
                MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                try {
                    metaRetriever.setDataSource(item.sdcardPath);
                    String time = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    if (time != null && time.length() != 0) {
                        // The metadata duration is in milliseconds and is shown as
                        // minutes:seconds. For example, "125000" gives 125 s and "02:05", and
                        // 3725000 gives "62:05", since minutes are not wrapped into hours.
                        long sec = TimeUnit.SECONDS.convert(Long.parseLong(time), TimeUnit.MILLISECONDS);
                        item.duration = String.format("%02d:%02d", sec / 60, sec % 60);
                    }
                } finally {
                    // The retriever is released in finally, so a failed setDataSource still frees
                    // it before the outer catch returns null.
                    metaRetriever.release();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            item = null;
        }
        return item;
    }

    /**
     * Rebuilds both sections from the caches, installs a new adapter and click handler, and resets
     * the filter box. It runs from callOnCreate when colleague data is already cached, and
     * otherwise from handleUI after the colleague request finishes.
     */
    private void populateList(boolean isShared) {
        sections.clear();

        colleagues = new Vector<>();
        teams = new Vector<>();

        // The coworkers section excludes the current user and is sorted by name before it is
        // shown.
        MModelVector<EngageUser> coworkers = MAColleaguesCache.getInstance().getUsersExceptMeFromList(MAColleaguesCache.everyone);
        Cache.sortColleaguesByName(coworkers);
        colleagues.addAll(coworkers);

        // The teams section comes from teamsList when the app type is 6 or when called with
        // isShared false; otherwise it comes from the projects list. Sort failures are only
        // logged, leaving the cache order.
        if (EngageApp.getAppType() == 6 || !isShared) {
            MModelVector engageTeamsList = MATeamsCache.getInstance().teamsList;
            try {
                Collections.sort(engageTeamsList, MATeamsCache.getInstance().new TeamNameComparer());
            } catch (Exception e) {
                e.printStackTrace();
            }
            teams.addAll(engageTeamsList);
        } else {
            MModelVector projectsList = MATeamsCache.getInstance().projects;
            try {
                Collections.sort(projectsList, MATeamsCache.getInstance().new TeamNameComparer());
            } catch (Exception e) {
                e.printStackTrace();
            }
            teams.addAll(projectsList);
        }

        ArrayList<String> sectionArray = new ArrayList<>();

        // Removing from a copy keeps the indexes of the loop over teams stable while rows that
        // fail the permission check are dropped.
        Vector<MModel> tempTeams = new Vector<>(teams);
        for (int i = 0; i < teams.size(); i++) {
            Project teamObj =  (Project) teams.get(i);
            boolean isGroupOwner = (teamObj.creatorID != null && teamObj.creatorID.equals(Utility.getFelixID(_instance.get()))) ? true : false;
            // A team is kept when the user is a domain admin, when its imPermission is ANY_USER,
            // or when it is ONLY_ADMIN_GROUP_CREATOR and the user is its creator or a team admin.
            // All other permission values hide the team.
            if (Utility.isDomainAdmin(_instance.get()) || teamObj.imPermission.equalsIgnoreCase(Constants.ANY_USER) ||
                    (teamObj.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR) && (isGroupOwner || teamObj.isTeamAdmin))) {

            } else {
                tempTeams.remove(teamObj);
            }
        }
        if(tempTeams.size()>0) {
            sectionArray.add(getString(R.string.str_header_teams).toUpperCase());
            sections.add(tempTeams);
        }


        if (colleagues != null && colleagues.size() > 0) {
            sectionArray.add(getString(R.string.str_coworkers).toUpperCase());
            sections.add(colleagues);
        }

        // With no teams and no coworkers, the method returns before an adapter, click listener or
        // filter watcher is installed, so the list keeps whatever it showed before.
        if (sectionArray.size() == 0) {
            return;
        }

        listAdapter = new SelectConversationExpandableListAdapter(_instance.get(), getApplicationContext(), R.layout.ma_contact_item_layout, sections, sectionArray, "conversationTab");

        // The adapter is wrapped so the list can pin section headers; expanding every group
        // afterwards shows all rows without a tap on a header.
        final PinnedHeaderExpandableListAdapter adapter = new PinnedHeaderExpandableListAdapter(listAdapter);

        coworkerList.setAdapter(adapter);
        listAdapter.setExpandableList(coworkerList);
        int groupCount = listAdapter.getGroupCount();

        for (int i = 0; i < groupCount; i++) {
            coworkerList.expandGroup(i);
        }

        coworkerList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expListView, View view, int groupPosition, int childPosition, long arg4) {
                MModel conv = listAdapter.getChild(groupPosition, childPosition);
                if (conv != null) {

                    // Internal forwarding toggles rows in and out of a multi-selection. The Cache
                    // maps key users by email and teams by id, and selectedItems keeps the objects
                    // in tap order.
                    if(isInternalShare) {
                        //Multiple select for internal share
                        if(conv.objectType == 0) {
                            EngageUser user = (EngageUser)conv;
                         if (Cache.selectedComposeUsers.get(user.emailId) == null) {
                                selectedItems.add(conv);
                                Cache.selectedComposeUsers.put(user.emailId, user.name);
                            } else {
                                selectedItems.remove(conv);
                                Cache.selectedComposeUsers.remove(user.emailId);
                            }
                        }else if(conv.objectType == 1){
                            Project user =  (Project)conv;
                            if (Cache.selectedProjects.get(user.id) == null) {
                                Cache.selectedProjects.put(user.id, user.name);
                                selectedItems.add(conv);
                            } else {
                                selectedItems.remove(conv);
                                Cache.selectedProjects.remove(user.id);
                            }
                        }
                    }else {
                        //Single select for external share
                        if (conv.objectType == 0) {
                            Cache.selectedProjects.clear();
                            EngageUser user = (EngageUser) conv;
                            if (Cache.selectedComposeUsers.get(user.emailId) == null) {
                                selectedModel = conv;
                                Cache.selectedComposeUsers.clear();
                                Cache.selectedComposeUsers.put(user.emailId, user.name);
                            } else {
                                Cache.selectedComposeUsers.clear();
                                selectedModel = null;
                            }
                        } else if (conv.objectType == 1) {
                            Cache.selectedComposeUsers.clear();
                            Project user = (Project) conv;
                            if (Cache.selectedProjects.get(user.id) == null) {
                                Cache.selectedProjects.clear();
                                Cache.selectedProjects.put(user.id, user.name);
                                selectedModel = conv;
                            } else {

                                Cache.selectedProjects.clear();
                                selectedModel = null;
                            }
                        }
                    }
                    listAdapter.notifyDataSetChanged();
                }
                // Returning true marks the click as handled by this listener.
                return true;
            }
        });

        // The box is cleared before the watcher is added, so the reset does not filter, and the
        // cursor stays hidden until ShareFilterTouchListener handles a touch.
        filterEditText.setText("");
        filterEditText.addTextChangedListener(mTextEditorWatcher);
        updateFilterCursorVisibility(false);

        filterEditText.setOnTouchListener(new ShareFilterTouchListener(this));
    }



    /**
     * Performs the screen setup that needs the push service. It inflates the layout, clears static
     * selections left by earlier runs, reads the intent mode, loads or requests colleague data and
     * builds the header. onCreate or onServiceStartCompleted calls it.
     */
    protected void callOnCreate() {
        setContentView(R.layout.colleague_list_for_link_share);
        // Cache.selectedComposeUsers and Cache.selectedProjects are static and also drive row
        // state, so stale entries would show as pre-selected rows.
        Cache.selectedComposeUsers.clear();
        Cache.selectedProjects.clear();
        Utility.setAutoDestrucationFlag(_instance.get());
        coworkerList = findViewById(R.id.coworker_list);
        coworkerList.setVisibility(View.VISIBLE);


        filterEditText = findViewById(R.id.filter_edit_text);
        filterEditText.setHint(getString(R.string.str_search));
        // The three leading spaces give the ImageSpan a character to replace. The span covers only
        // index 0, so the icon sits before the hint with two spaces of gap.
        SpannableString content = new SpannableString("   " +filterEditText.getHint().toString());
        Drawable d = getResources().getDrawable(R.drawable.search_icon);
        // The icon is scaled to 1.25 times the text size; a 40 px text size gives a 50 px square
        // icon.
        int tsize = (int) (filterEditText.getTextSize()  * 1.25);
        d.setBounds(0, 0, tsize, tsize);

        ImageSpan span = new ImageSpan(d);
        content.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        filterEditText.setHint(content);
        Utility.setEmojiFilter(filterEditText);

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // The checks run in priority order: a ready capturedList, then internal forwarding, then a
        // text/plain send, any other single send, and finally a multiple send. Only the first
        // match applies.
        if (getIntent().getSerializableExtra("capturedList") != null) {
            capturedList = (ArrayList<CustomGalleryItem>) getIntent().getSerializableExtra("capturedList");
        } else if (intent.getBooleanExtra("isInternalShare", false)) {
            // For Forward chat from chat composer
            isInternalShare = true;
            messageIds = intent.getStringArrayListExtra("msgIds");
            sourceConvId = intent.getStringExtra("convId");
        } else if (Intent.ACTION_SEND.equals(action) && type.equalsIgnoreCase("text/plain")) {
            sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
            if (sharedText != null) {
                isTextShare = true;
            } else {
                Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
                ShareAttachmentTask task = new ShareAttachmentTask(null, action, imageUri, type);
                task.execute();
            }

        } else if (Intent.ACTION_SEND.equals(action) && type != null) {
            Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);

            ShareAttachmentTask task = new ShareAttachmentTask(null, action, imageUri , type);
            task.execute();

        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (imageUris != null) {
                // More than 10 streams in one multiple share are rejected with a toast, and the
                // screen closes without resolving any of them.
                if (imageUris.size() > 10) {
                    Utility.showHeaderToast(_instance.get(), getString(R.string.str_cannot_share_media_file), Toast.LENGTH_LONG);
                    handleBackKey();
                } else {
                    ShareAttachmentTask task = new ShareAttachmentTask(imageUris, action, null, type);
                    task.execute();
                }
            }
        }


        // When Cache.colleaguesRequestResponse is 1 or 2, the list is built at once from the
        // caches. Otherwise a request is sent and the list is built later in handleUI, either when
        // the reply arrives in cacheModified or when gotColleaguesData is called.
        if (Cache.colleaguesRequestResponse == 1 || Cache.colleaguesRequestResponse == 2) {
            populateList(false);
        } else {
            showProgressDialog();
            waitingForColleagues = true;
            RequestUtility.sendOCColleaguesTeamsRequest(_instance.get(), getApplicationContext(), getIHttpTransactionListener(), 0);
        }

        String title;
        int right = 0;

        // The right header button's string id becomes its tag in updateHeader. onClick reads that
        // tag to pick the share, send or next branch, so these ids and the onClick checks must
        // stay in step.
        if (isTextShare) {
            title = getString(R.string.share_with);
            right = R.string.str_share;
        } else if (isInternalShare) {
            title = getString(R.string.str_forward_to);
            right = R.string.str_send;
        } else {
            title = getString(R.string.share_with);
            right = R.string.str_next;
        }
        updateHeader(title, right, getString(right));
    }


    /**
     * Handles the header back controls and the right header button. The button's tag chooses one
     * of three flows: next (preview attachments for one recipient), share (send the shared text to
     * one recipient), or send (forward messages to every selected recipient).
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.activity_title_logo || id == R.id.app_header_logo || id == R.id.header_back_btn) {
            Utility.hideKeyboard(_instance.get());
            handleBackKey();
        } else if (id == R.id.drawer_txt) {
            // messageSettings is reset before any send. createAttachmentMessage copies it as the
            // ack type, and sendChatMessage allows animation effects only when it is 0.
            Cache.messageSettings = 0;
            if (Utility.getViewTag(v) == R.string.str_next) {

                if (selectedModel != null) {
                    // A recipient with nothing captured simply closes the screen, because the
                    // preview screen needs at least one item.
                    if (capturedList == null || capturedList.size() == 0) {
                        handleBackKey();
                        return;
                    }
                    Intent intent = attachmentPreviewIntent();
                    intent.putExtra("headerName", headerName);
                    intent.putExtra("captured_list", capturedList);
                    intent.putExtra("fromShare", true);
                    intent.putExtra("fromGallery", true);
                    if (selectedModel.objectType == 0) {
                        EngageUser recipient = (EngageUser) selectedModel;
                        if (recipient != null) {
                            intent.putExtra("colleague_felix_id", recipient.id);
                            intent.putExtra("convId", recipient.conversationId);
                            intent.putExtra("userName", recipient.name);
                            intent.putExtra("isGroup", false);
                        }
                        // isActivityPerformed marks this as an in-app navigation. onActivityResult
                        // uses it to decide whether to store the app as minimized.
                        isActivityPerformed = true;
                        startActivityForResult(intent, chatRequestCode);

                    } else if (selectedModel.objectType == 1) {
                        Project recipient = (Project) selectedModel;
                        recipient.isGroup = true;

                        boolean isGroupOwner;
                        boolean hasPermission = false;
                        // A team that carries its own imPermission is checked directly. With an
                        // empty imPermission, the rule is applied to the matching conversation,
                        // taken from the cache first and then from the database.
                        if (recipient.imPermission.length() != 0) {

                            isGroupOwner = (recipient.creatorID != null && recipient.creatorID.equals(Utility.getFelixID(_instance.get()))) ? true : false;
                            if (Utility.isDomainAdmin(_instance.get()) || recipient.imPermission.equalsIgnoreCase(Constants.ANY_USER) ||
                                    (recipient.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR) && (isGroupOwner || recipient.isTeamAdmin))) {
                                hasPermission = true;
                            } else {
                                hasPermission = false;
                            }
                        } else {
                            // The labeled block lets a cache hit break out early and skip opening
                            // the database. After a database read, the database is closed in
                            // finally even if loading throws.
                            mainLoop:
                            {
                                SQLiteDatabase database = null;
                                conversation = MAConversationCache.getInstance().getConversationFromMaster(recipient.id);
                                if (conversation == null) {
                                    try {
                                        database = new DBManager(_instance.get()).getReadableDatabase();
                                        conversation = MAConversationTable.loadToCacheConversation(database, _instance.get(), recipient.id);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {

                                        if (database != null) {
                                            database.close();
                                        }
                                    }
                                } else {
                                    break mainLoop;
                                }
                            }

                            // When neither the cache nor the database knows the conversation,
                            // sending is allowed, and the preview screen receives the team id as
                            // the conversation id.
                            if (conversation == null) {
                                hasPermission = true;
                            } else {
                                isGroupOwner = (conversation.creatorID != null && conversation.creatorID.equals(Utility.getFelixID(_instance.get()))) ? true : false;
                                if (Utility.isDomainAdmin(_instance.get()) || conversation.imPermission.equalsIgnoreCase(Constants.ANY_USER) ||
                                        (conversation.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR) && (isGroupOwner || conversation.isTeamAdmin))) {
                                    hasPermission = true;
                                } else {
                                    hasPermission = false;
                                }
                            }
                        }

                        if (hasPermission) {
                            intent.putExtra("convId", recipient.id);
                            intent.putExtra("userName", recipient.name);
                            intent.putExtra("isGroup", true);
                            isActivityPerformed = true;
                            startActivityForResult(intent, chatRequestCode);
                        } else {
                            // The denial toast names the roles that may post.
                            // ONLY_ADMIN_GROUP_CREATOR teams mention domain and group admins;
                            // every other value mentions only domain admins.
                            if (recipient.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR))
                                MAToast.makeText(_instance.get(), String.format(getString(R.string.str_IM_settings_tooltip__share), getString(R.string.str_domain_admin_group_admin)), Toast.LENGTH_LONG);
                            else
                                MAToast.makeText(_instance.get(), String.format(getString(R.string.str_IM_settings_tooltip__share), getString(R.string.str_domain_admin)), Toast.LENGTH_LONG);
                        }
                    }

                } else {
                    // No recipient was chosen; the hint is singular for exactly one attachment and
                    // plural otherwise, including zero.
                    if (capturedList.size() == 1) {
                        Utility.showHeaderToast(_instance.get(), getString(R.string.str_select_colleague_share_attachment), Toast.LENGTH_LONG);
                    } else {
                        Utility.showHeaderToast(_instance.get(), getString(R.string.str_select_colleague_share_attachments), Toast.LENGTH_LONG);
                    }

                }

            } else if (Utility.getViewTag(v) == R.string.str_share) {
                {
                    // The text share stops before sending when there is no network. Airplane mode
                    // posts the -162 message with the airplane text, and other offline cases post
                    // -168, both handled by the base class through handleUI.
                    boolean isNwAvailable = Utility.isNetworkAvailable(getApplicationContext());
                    if (Utility.isAirplaneMode(getApplicationContext()) && !isNwAvailable) {
                        Message message = mHandler.obtainMessage(-1, -162, 1,
                                getString(R.string.in_airplane_mode) + " " + getString(R.string.app_name));
                        mHandler.sendMessage(message);
                        return;
                    } else if (!isNwAvailable) {
                        Message message = mHandler.obtainMessage(2, -168, -168);
                        mHandler.sendMessage(message);
                        return;
                    } else {
                        if(selectedModel == null){
                            return;
                        }else if (selectedModel.objectType == 0) {
                            EngageUser recipient = (EngageUser)selectedModel;
                            String convId = recipient.conversationId;
                            // A colleague without a conversation first needs a new conversation.
                            // The text is sent later in cacheModified, when the action 261 reply
                            // returns the created conversation.
                            if (convId == null) {
                                String recipientId = recipient.id;
                                showProgressDialog();
                                RequestUtility.startOCNewConversationRequest(_instance.get(), _instance.get(), recipientId, "", "", "", 1, "", "", "", getIHttpTransactionListener());
                            } else {
                                showProgressDialog();
                                // With a known conversation id, a conversation missing from the
                                // master cache is created as a one-to-one chat between the
                                // recipient and the current user before the text is sent.
                                conversation = MAConversationCache.getInstance().getConversationFromMaster(convId);
                                if (conversation == null) {
                                    conversation = MAConversationCache.getInstance().addChat(convId, new String[]{recipient.id, Engage.felixId}, getApplicationContext(), true, true, recipient.name);
                                    conversation.isGroup = false;
                                }
                                sendChatMessage(sharedText, convId, false, conversation,false);
                            }
                        } else if (selectedModel.objectType == 1) {
                            Project recipient = (Project)selectedModel;
                            String convId = recipient.id;
                            boolean hasPermission = false;
                            if (recipient.imPermission.length() != 0) {
                                // The team object itself serves as the target conversation when it
                                // carries imPermission, so the permission check and the send both
                                // use it.
                                conversation = recipient;

                                boolean isGroupOwner = (recipient.creatorID != null && recipient.creatorID.equals(Utility.getFelixID(_instance.get()))) ? true : false;
                                if (Utility.isDomainAdmin(_instance.get()) || recipient.imPermission.equalsIgnoreCase(Constants.ANY_USER) ||
                                        (recipient.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR) && (isGroupOwner || conversation.isTeamAdmin))) {
                                    hasPermission = true;
                                } else {
                                    hasPermission = false;
                                }
                            } else {
                                mainLoop:
                                {
                                    SQLiteDatabase database = null;
                                    conversation = MAConversationCache.getInstance().getConversationFromMaster(convId);
                                    if (conversation == null) {
                                        try {
                                            database = new DBManager(_instance.get()).getReadableDatabase();
                                            conversation = MAConversationTable.loadToCacheConversation(database, _instance.get(), recipient.id);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {

                                            if (database != null) {
                                                database.close();
                                            }
                                        }
                                    } else {
                                        break mainLoop;
                                    }
                                }
                                // An unknown team is added to the conversation cache as a group
                                // conversation and treated as permitted. This lets sendChatMessage
                                // attach the message to a cached object.
                                if (conversation == null) {
                                    conversation = (MConversation) selectedModel;
                                    conversation.isGroup = true;
                                    MAConversationCache.getInstance().addConversation(conversation, _instance.get(), false);
                                    hasPermission = true;
                                } else {
                                    boolean isGroupOwner = (conversation.creatorID != null && conversation.creatorID.equals(Utility.getFelixID(_instance.get()))) ? true : false;
                                    if (Utility.isDomainAdmin(_instance.get()) || conversation.imPermission.equalsIgnoreCase(Constants.ANY_USER) ||
                                            (conversation.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR) && (isGroupOwner || conversation.isTeamAdmin))) {
                                        hasPermission = true;
                                    } else {
                                        hasPermission = false;
                                    }
                                }
                            }

                            if (hasPermission) {
                                showProgressDialog();

                                sendChatMessage(sharedText, convId, true, conversation,false);
                            } else {
                                if (recipient.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR))
                                    MAToast.makeText(_instance.get(), String.format(getString(R.string.str_IM_settings_tooltip__share), getString(R.string.str_domain_admin_group_admin)), Toast.LENGTH_LONG);
                                else
                                    MAToast.makeText(_instance.get(), String.format(getString(R.string.str_IM_settings_tooltip__share), getString(R.string.str_domain_admin)), Toast.LENGTH_LONG);
                            }
                        } else {
                            Utility.showHeaderToast(_instance.get(), getString(R.string.str_select_colleague_share_link), Toast.LENGTH_LONG);
                        }

                    }
                }
            } else if (Utility.getViewTag(v) == R.string.str_send) {
                // For internal forwarding, each colleague without a conversation id gets a
                // new-conversation request and raises pendingRequests; teams need no request.
                // forwardToSelected runs here only when no request was needed; otherwise
                // cacheModified runs it once every 261 reply has arrived.
                if (selectedItems.size() != 0) {
                    for (int i = 0; i < selectedItems.size(); i++) {
                        if(selectedItems.get(i).objectType == 0) {
                            EngageUser recipient = (EngageUser) selectedItems.get(i);
                            String convId = recipient.conversationId;
                            // An existing conversation id missing from the master cache is
                            // registered as a one-to-one chat, so forwardToSelected can look it up
                            // by buddy.conversationId.
                            if (convId != null) {
                                if (MAConversationCache.getInstance().getConversationFromMaster(convId) == null) {
                                    conversation = MAConversationCache.getInstance().addChat(convId, new String[]{recipient.id, Engage.felixId}, getApplicationContext(), true, true, recipient.name);
                                    conversation.isGroup = false;
                                }

                            } else {
                                Log.e("MAColleagueListForShare","Conversation does not exist");
                                showProgressDialog();
                                RequestUtility.startOCNewConversationRequest(_instance.get(), _instance.get(), recipient.id, "", "", "", 1, "", "", "", getIHttpTransactionListener());
                                pendingRequests++;
                            }
                        }
                    }
                    if(pendingRequests==0) {
                        forwardToSelected();
                    }
                } else {
                    Utility.showHeaderToast(_instance.get(), getString(R.string.str_select_colleague_share_message), Toast.LENGTH_LONG);
                }
            }
        }
    }

    /**
     * Resolves shared stream uris to local file paths on a background thread and appends a
     * CustomGalleryItem per file to capturedList. It shows the progress dialog and sets isSharing
     * while it runs.
     */
    private class ShareAttachmentTask extends AsyncTask {
        String action;
        Uri uri;
        ArrayList<Uri> uriList;
        String mimeType;
        @Override
        protected Object doInBackground(Object[] params) {
            CustomGalleryItem item = null;

            if (Intent.ACTION_SEND.equals(action) && mimeType != null) {
                String path = null;
                // File uris give their path directly. Other schemes are looked up through the
                // MediaStore DATA column, which gives null when the provider has no such column or
                // row.
                if ("file".equalsIgnoreCase(uri.getScheme())) {
                    path = uri.getPath();
                } else {
                    path = getPath(uri);
                }
                path = Uri.encode(path);

                // Google Photos and Downloads provider uris, or any uri whose path could not be
                // found, are copied into app storage by savefile, and that copy's path is used
                // instead.
                if (!isGooglePhotosUri(uri) && !isDownloadsDocument(uri) && path != null) {
                    path = Uri.decode(path);
                } else {// for google photos and downloads
                    String fileName = generateFileName(uri + "", mimeType);
                    path = savefile(uri, fileName);
                }


                // The MIME prefix picks the category label and the header name handed to the
                // preview screen: image/ and video/ become "Gallery", audio/ becomes "Audio" and
                // everything else becomes "File". A null item ends the task without adding
                // anything.
                if (mimeType.startsWith("image/")) {
                    headerName = "Gallery";
                    item = createGalleryItem(MAColleagueListForShare.this, uri, "Image", path);
                    if (item == null)
                        return null;

                } else if (mimeType.startsWith("video/")) {
                    headerName = "Gallery";
                    item = createGalleryItem(MAColleagueListForShare.this, uri, "Video", path);
                    if (item == null)
                        return null;
                } else if (mimeType.startsWith("audio/")) {
                    headerName = "Audio";
                    item = createGalleryItem(MAColleagueListForShare.this, uri, headerName, path);
                    if (item == null)
                        return null;
                } else {
                    headerName = "File";
                    item = createGalleryItem(MAColleagueListForShare.this, uri, headerName, path);
                    if (item == null)
                        return null;
                }

                capturedList.add(item);
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && mimeType != null && uriList != null) {

                // Each uri gets its own MIME type: first from the content resolver, then, if that
                // is empty, from the extension of its path. A file that still has no known type
                // falls into the "File" branch.
                for (int i = 0; i < uriList.size(); i++) {
                    String selectedPath = null;
                    String mimeTye;
                    if ("file".equalsIgnoreCase(uriList.get(i).getScheme())) {
                        mimeTye = _instance.get().getContentResolver().getType(uriList.get(i));
                        if (mimeTye == null || mimeTye.length() == 0) {
                            mimeTye = getMimeType(Uri.encode(uriList.get(i).getPath()));
                        }
                        selectedPath = Uri.encode((uriList.get(i).getPath()));
                    } else {
                        mimeTye = _instance.get().getContentResolver().getType(uriList.get(i));
                        if (mimeTye == null || mimeTye.length() == 0) {
                            mimeTye = getMimeType(Uri.encode(uriList.get(i).getPath()));
                        }
                        selectedPath = Uri.encode(getPath(uriList.get(i)));
                    }


                    if (!isGooglePhotosUri(uriList.get(i)) && !isDownloadsDocument(uriList.get(i)) && selectedPath != null) {
                        selectedPath = Uri.decode(selectedPath);
                    } else {
                        String fileName = generateFileName(uriList.get(i) + "", mimeTye);
                        selectedPath = savefile(uriList.get(i), fileName);
                    }
                    // tempGalleryFileType records this item's media class so that the first class
                    // seen can be compared with later ones; images and videos share galleryType.
                    int tempGalleryFileType = 0;
                    if (mimeTye != null && mimeTye.startsWith("image/")) {
                        headerName = "Gallery";
                        tempGalleryFileType = MAColleagueListForShare.this.galleryType;
                        item = createGalleryItem(MAColleagueListForShare.this, uriList.get(i), "Image", selectedPath);
                        if (item != null) {
                            capturedList.add(item);
                        }
                    } else if (mimeTye != null && mimeTye.startsWith("video/")) {
                        headerName = "Gallery";
                        tempGalleryFileType = MAColleagueListForShare.this.galleryType;
                        item = createGalleryItem(MAColleagueListForShare.this, uriList.get(i), "Video", selectedPath);
                        if (item != null) {
                            capturedList.add(item);
                        }
                    } else if (mimeTye != null && mimeTye.startsWith("audio/")) {
                        headerName = "Audio";
                        tempGalleryFileType = MAColleagueListForShare.this.audioType;
                        item = createGalleryItem(MAColleagueListForShare.this, uriList.get(i), "Audio", selectedPath);
                        if (item != null) {
                            capturedList.add(item);
                        }

                    } else {
                        headerName = "File";
                        tempGalleryFileType = MAColleagueListForShare.this.fileType;
                        item = createGalleryItem(MAColleagueListForShare.this, uriList.get(i), "File", selectedPath);
                        if (item != null) {
                            capturedList.add(item);
                        }
                    }
                    // The first classified uri fixes firstMediaType. Any later uri of another
                    // class sets hasMixedMediaTypes, and the flag is never cleared afterwards
                    // within the task.
                    if (MAColleagueListForShare.this.firstMediaType == 0) {
                        MAColleagueListForShare.this.firstMediaType = tempGalleryFileType;
                    }

                    if (tempGalleryFileType != MAColleagueListForShare.this.firstMediaType && !MAColleagueListForShare.this.hasMixedMediaTypes) {
                        MAColleagueListForShare.this.hasMixedMediaTypes = true;
                    }
                }
                // A mixed selection is relabelled as plain files. For example, an image and an
                // audio clip give classes 1 and 2, so both items get mimeType "File" and the
                // header becomes "File".
                if (MAColleagueListForShare.this.hasMixedMediaTypes) {
                    int mediaCount = capturedList.size();

                    for (int index = 0; index < mediaCount; index++) {
                        CustomGalleryItem galleryItem = (CustomGalleryItem) capturedList.get(index);
                        galleryItem.mimeType = "File";
                        capturedList.set(index, galleryItem);
                        MAColleagueListForShare.this.headerName = "File";
                    }
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {

            if (progressDialog != null && !waitingForColleagues) {
                progressDialog.dismiss();
            }
            isSharing = false;
            if(capturedList != null && capturedList.size() == 0 ) {
                Utility.showHeaderToast(_instance.get(), getString(R.string.EXP_MALFORMED_URL), Toast.LENGTH_LONG);
                handleBackKey();
            }else{
                super.onPostExecute(result);
            }

        }

        @Override
        protected void onPreExecute() {
            // isSharing is set before the dialog appears, so a colleague-request reply that
            // arrives meanwhile leaves the dialog showing.
            isSharing = true;
            showProgressDialog();
            super.onPreExecute();
        }

        public ShareAttachmentTask(ArrayList<Uri> uriList, String action, Uri uri,String mimeType) {
            this.action = action;
            this.uri = uri;
            this.uriList = uriList;
            this.mimeType = mimeType;
        }
    }

    /**
     * Copies a content uri into the app's temp folder under display_name. It returns the absolute
     * path of the copy, or an empty string when the name resolves outside that folder or when
     * copying throws.
     */
    public String savefile(Uri sourceUri, String display_name)
    {
        try {
            String tempFolderPath = getResources().getString(R.string.sdcard_temp_folder_path);
            File destinationFile = new File(getFilesDir(),tempFolderPath+display_name);
            String basePath = new File(getFilesDir(), tempFolderPath).getCanonicalPath();
            // Comparing canonical paths rejects names whose "..", or similar segments, resolve
            // outside the temp folder; for example, "../x.jpg" returns an empty string without
            // writing anything.
            if (!destinationFile.getCanonicalPath().startsWith(basePath + File.separator)) {
                return "";
            }

            // mkdirs creates the target path, including its last segment, as directories. The
            // delete that follows removes that leaf (or an older file of the same name), leaving
            // the parent folders for the output stream.
            if (!destinationFile.exists()) {
                destinationFile.mkdirs();
            }

            if (destinationFile.exists()) {
                destinationFile.delete();
            }

            try (InputStream source = getContentResolver().openInputStream(sourceUri)) {
                try (OutputStream result = new FileOutputStream(destinationFile, false)) {
                    // The stream is copied in 8 KB chunks until read returns -1; both streams are
                    // closed by try-with-resources even when a read fails.
                    byte[] buffer = new byte[8192];

                    int read = 1;
                    while ((read = source.read(buffer)) != -1) {
                        result.write(buffer, 0, read);
                    }
                    result.flush();
                }
            }
            return destinationFile.getAbsolutePath();

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * Builds an outgoing copy of an attachment message for a target conversation. The copy is
     * stamped now, sent by the current user, and given a new MFile built from the source file's
     * name, urls, size and preview data. It is only added to the conversation when its text body
     * is empty.
     */
    private EngageMMessage createAttachmentMessage(EngageMMessage objMessage, MConversation conv) {

        Log.d("MAColleagueListForShare", "sendAttachment(msgTobeSend) BEGIN");
        long populateCurrentTime = System.currentTimeMillis();
        // The current time in milliseconds serves as both the client message id and the timestamp,
        // so two copies built in the same millisecond get the same id.
        EngageMMessage attachmentMessage = new EngageMMessage((Engage.felixId), "" + populateCurrentTime,
                objMessage.toString().getBytes(), objMessage.type, (byte) 1,
                Long.parseLong("" + populateCurrentTime), Engage.myFullName);
        // The ack type comes from Cache.messageSettings, which onClick set to 0 before forwarding.
        attachmentMessage.messageAckType = Cache.messageSettings;

        MFile file = new MFile(DebugLogger.buildString(new StringBuilder("")), objMessage.mfile.name, "", objMessage.mfile.documentUrl, objMessage.mfile.docPreviewUrl,
                "" + objMessage.mfile.updatedAt, objMessage.mfile.size, "",
                "" + objMessage.sender, "", "", "", objMessage.fromUserName, "", "0",
                "", "", "N", "N", "N", "", "");
        file.previewImage = objMessage.mfile.previewImage;
        file.localStorageDownloadedPath = objMessage.mfile.localStorageDownloadedPath;
        file.localStorageViewPath = objMessage.mfile.localStorageViewPath;
        file.contentType = objMessage.mfile.contentType;
        // localStorageViewPath is set twice; this later assignment wins, so the view path ends up
        // as the source's documentUrl.
        file.localStorageViewPath = objMessage.mfile.documentUrl;
        file.mLink = objMessage.mfile.mLink;
        file.contentType = objMessage.mfile.contentType;



        // Source bubble types are folded in pairs: 9 or 10 gives 9, 15 or 16 gives 16, 17 or 18
        // gives 18, and any other value gives 14. For example, a source of type 10 becomes type 9.
        if(objMessage.bubbleUIFileType == 9 || objMessage.bubbleUIFileType == 10) {
            attachmentMessage.bubbleUIFileType = 9;
        }else if(objMessage.bubbleUIFileType == 16 || objMessage.bubbleUIFileType == 15){
            attachmentMessage.bubbleUIFileType = 16;
        }else if(objMessage.bubbleUIFileType == 18 || objMessage.bubbleUIFileType == 17){
            attachmentMessage.bubbleUIFileType = 18;
        }else{
            attachmentMessage.bubbleUIFileType = 14;
        }

        attachmentMessage.mfile = file;

        if (conv != null) {
            attachmentMessage.conv = conv;
            // Only body-less copies are attached to the conversation here. Copies with text are
            // attached in OnSuccessfulCopy, which checks by id and skips a message already
            // present.
            if (attachmentMessage.toString() == null || attachmentMessage.toString().length() == 0) {
                conv.addMessage(attachmentMessage);
                conv.lastMessage = attachmentMessage;
                conv.setLastActiveAt(attachmentMessage.dateTime);
            }
        }
        Log.d("MAColleagueListForShare", "sendAttachment(msgTobeSend) END");
        return attachmentMessage;
    }

    /**
     * Builds one JSON object by string concatenation, with no escaping. For example, id "77",
     * textFlag "true", conversation "c1" and client id "123" give
     * {"id":"77","isText":"true","conversationId":"c1","clientMsgId":"123"}, and a null id becomes
     * the text "null".
     */
    private String buildForwardJson(String id, String textFlag, String conversationId, String clientMsgId) {
        return "{" +
                "\"id\":\"" + id + "\"," +
                "\"isText\":\"" + textFlag + "\"," +
                "\"conversationId\":\"" + conversationId + "\"," +
                "\"clientMsgId\":\"" + clientMsgId + "\"" +
                "}";
    }

    //Forward to selected conversation//
    private void forwardToSelected() {
        // Forwards messageIds from sourceConvId to every selected recipient. Leading text messages
        // are sent at once; everything from the first other message onward is prepared per
        // recipient and handed to CopyFileRunnable. When nothing is left over, it finishes the
        // screen here. It needs every selected colleague to already have a cached conversation.
        messageCount = messageIds.size();
        MConversation usrconv = MAConversationCache.getInstance().getConversationFromMaster(sourceConvId);
        ArrayList<String> messageIdList = new ArrayList<>(messageIds);
        if (!progressDialog.isShowing() && messageIds != null && messageIds.size() >= 1) {
            showProgressDialog();
        }
        // Only the unbroken run of text-type messages (bubble types 6, 7, 11 or 12) at the front
        // is sent right away. For example, ids [a text, b file, c text] send a immediately and
        // leave [b, c] for the copy request.
        for (int messageindex = 0; messageindex <= messageIds.size() - 1; messageindex++) {
            EngageMMessage msgObjSource = (EngageMMessage) usrconv.getMessageById(messageIds.get(messageindex));
            if (msgObjSource.bubbleUIFileType == 6 || msgObjSource.bubbleUIFileType == 7
                    || msgObjSource.bubbleUIFileType == 11 ||
                    msgObjSource.bubbleUIFileType == 12) {
                for (int conversationindex = 0; conversationindex < selectedItems.size(); conversationindex++) {
                    if (selectedItems.get(conversationindex).objectType == 0) {
                        EngageUser buddy = (EngageUser) selectedItems.get(conversationindex);

                        MConversation conversation = (MAConversationCache.getInstance().getConversationFromMaster(buddy.conversationId));

                        // Types 11 and 12 are sent with the attachment flag, so sendChatMessage
                        // marks them as bubble 12 with subType 20; types 6 and 7 become bubble 7.
                        if (msgObjSource.bubbleUIFileType == 11 || msgObjSource.bubbleUIFileType == 12) {
                            sendChatMessage(msgObjSource.toString(), conversation.id, false, conversation, true);
                        } else {
                            sendChatMessage(msgObjSource.toString(), conversation.id, false, conversation, false);
                        }
                        //If Conversation is not Fetched,.addConversation to ConverstationCache
                        if (conversation != null)
                            if (MAConversationCache.getInstance().getConversationFromMaster(conversation.id) == null)
                                MAConversationCache.getInstance().addConversation(conversation, _instance.get(), true);

                    } else if (selectedItems.get(conversationindex).objectType == 1) {
                        Project buddy = (Project) selectedItems.get(conversationindex);
                        if (msgObjSource.bubbleUIFileType == 11 || msgObjSource.bubbleUIFileType == 12) {
                            sendChatMessage(msgObjSource.toString(), buddy.id, true, buddy, true);
                        } else {
                            sendChatMessage(msgObjSource.toString(), buddy.id, true, buddy, false);
                        }

                        if (buddy != null) {
                            if (MAConversationCache.getInstance().getConversationFromMaster(buddy.id) == null) {
                                MAConversationCache.getInstance().addConversation(buddy, _instance.get(), true);
                            }
                        }
                    }

                }
                messageIdList.remove(messageIds.get(messageindex));
            } else {
                // The first message of another type stops the loop, so a later text message is
                // forwarded in the batch, in its original order.
                break;
            }
        }

        // Each recipient gets its own list of prepared messages. Text messages are only built with
        // CreateMessage, and attachments get a copy plus one JSON entry in the shared str buffer.
        // Nothing in this branch is sent until the copy callback.
        if (messageIdList.size() != 0) {
            messageIds = messageIdList;
            StringBuffer str = new StringBuffer();
            int conversationSize = selectedItems.size();

            for (int index = 0; index < conversationSize; index++) {
                ArrayList<EngageMMessage> messages = new ArrayList<>();
                if (selectedItems.get(index).objectType == 0) {
                    MConversation conv = null;
                    EngageUser buddy = (EngageUser) selectedItems.get(index);
                    conv = MAConversationCache.getInstance().getConversationFromMaster(buddy.conversationId);

                    // The index walks messageIdList, which was just assigned to messageIds, so
                    // both names refer to the same remaining ids.
                    for (int i = 0, len = messageIds.size() - 1; i <= len; i++) {

                        EngageMMessage msgObjSource = null;
                        msgObjSource = (EngageMMessage) usrconv.getMessageById(messageIdList.get(i));
                        DebugLogger.d(new StringBuilder("forwardMessage: "), msgObjSource.anim, "MAColleagueListForShare");

                        EngageMMessage msgObj = null;

                        if(msgObjSource.bubbleUIFileType == 6 || msgObjSource.bubbleUIFileType == 7
                        || msgObjSource.bubbleUIFileType == 11 || msgObjSource.bubbleUIFileType == 12) {
                            if (msgObjSource.bubbleUIFileType == 11 || msgObjSource.bubbleUIFileType == 12) {
                                msgObj = CreateMessage(msgObjSource.toString(), conv.id, false, conv, true);
                            } else {
                                msgObj = CreateMessage(msgObjSource.toString(), conv.id, false, conv, false);
                            }

                            if (conv != null)
                                if (MAConversationCache.getInstance().getConversationFromMaster(conv.id) == null)
                                    MAConversationCache.getInstance().addConversation(conv, _instance.get(), true);
                        } else {
                            // isText is "true" when the source attachment also carries body text
                            // and "false" when its body is empty; the file id is null for a
                            // message without an MFile.
                            String attachmentId = (msgObjSource.toString().length() == 0) ? "false"  : "true";
                            String  fileId  = (msgObjSource.mfile != null) ? msgObjSource.mfile.id : null;
                            msgObj = createAttachmentMessage(msgObjSource, conv);
                            // i never reaches messageIds.size() inside the loop, so a comma
                            // precedes every entry once str holds one. Because str is shared by
                            // all recipients, it ends up as one comma-separated list for the whole
                            // batch.
                            if(str.length() != 0 && i != messageIds.size()){
                                str.append(",");
                            }
                            str.append(buildForwardJson(fileId, attachmentId, conv.id, msgObj.id));
                        }
                        messages.add(msgObj);
                    }
                    if (conv != null)
                        if (MAConversationCache.getInstance().getConversationFromMaster(conv.id) == null)
                            MAConversationCache.getInstance().addConversation(conv, _instance.get(), true);
                    messagesByConversation.put(conv.id, messages);
                } else if (selectedItems.get(index).objectType == 1) {

                    Project buddy = (Project) selectedItems.get(index);
                    for (int i = 0, len = messageIds.size() - 1; i <= len; i++) {

                        EngageMMessage msgObjSource = null;
                        msgObjSource = (EngageMMessage) usrconv.getMessageById(messageIdList.get(i));
                        EngageMMessage msgObj = null;
                        if(msgObjSource.bubbleUIFileType == 6 || msgObjSource.bubbleUIFileType == 7
                                || msgObjSource.bubbleUIFileType == 11 || msgObjSource.bubbleUIFileType == 12) {
                            if (msgObjSource.bubbleUIFileType == 11 || msgObjSource.bubbleUIFileType == 12) {
                                msgObj = CreateMessage(msgObjSource.toString(), buddy.id, true, buddy, true);
                            } else {
                                msgObj = CreateMessage(msgObjSource.toString(), buddy.id, true, buddy, false);
                            }
                        }else{

                            String attachmentId = (msgObjSource.toString().length() == 0) ? "false"  : "true";
                            String  fileId  = (msgObjSource.mfile != null) ? msgObjSource.mfile.id : null;
                            msgObj = createAttachmentMessage(msgObjSource, buddy);
                            if(str.length() != 0 && i != messageIds.size()){
                                str.append(",");
                            }
                            str.append(buildForwardJson(fileId, attachmentId, buddy.id, msgObj.id));
                            if(buddy != null)
                            if(MAConversationCache.getInstance().getConversationFromMaster(buddy.id) == null)
                                MAConversationCache.getInstance().addConversation(buddy, _instance.get(), true);
                        }
                            messages.add(msgObj);
                    }
                    if(buddy != null)
                    if(MAConversationCache.getInstance().getConversationFromMaster(buddy.id) == null)
                        MAConversationCache.getInstance().addConversation(buddy,_instance.get(),true);
                    messagesByConversation.put(buddy.id, messages);
                }
            }
            Log.e("string is", str.toString());
            // The joined entries are passed as the only request parameter. When every remaining
            // message is text, the string is empty but the copy request still runs.
            String[] copyParameters = new String[]{str.toString()};

            // The copy endpoint is built from the signed-in domain and host, with the current
            // user's id as a query value.
            String copyFileUrl = "https://"+Engage.domain +"."+ Engage.url+"/cp?attachment_type=IM&felix_id="+Engage.felixId;
            // The runnable receives the prepared messages and recipients, and reports back through
            // this activity's FileCopyListener methods; 436 is passed through as given.
            CopyFileRunnable copyFileAsyncTask = new CopyFileRunnable(_instance.get(), copyFileUrl, 436, copyParameters, selectedItems, messageIdList, sourceConvId, messagesByConversation, mHandler);
            copyFileAsyncTask.execute();
        }else {
            // Every message was text and went out directly, so the flow ends here. Conversations
            // are re-sorted so the targets move to the top.
            AnalyticsUtility.sendEventOnScreen("a_chat_forward","conversation","" + messageCount + "" + "_message","forward_chat");
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            MAConversationCache.getInstance().sortConversationsByUpdatedTime();

            // With one recipient, the caller gets that conversation id as "convID" with RESULT_OK.
            // With several, the screen just closes.
            if (selectedItems.size() == 1) {
                Intent intent = new Intent();
                String convId = selectedItems.get(0).objectType == 0 ? ((EngageUser) selectedItems.get(0)).conversationId :
                        selectedItems.get(0).id;
                intent.putExtra("convID", convId);
                setResult(RESULT_OK, intent);
                isActivityPerformed = true;
                finish();
            } else {
                handleBackKey();
            }
        }
    }



    /**
     * Sends a prepared attachment copy straight to the chat service. The body is the message's own
     * data bytes, and the conversation type comes from the conversation's isGroup flag. When the
     * device is offline it posts the airplane (-162) or no-network (-168) message to mHandler.
     */
    private void sendMessageToServer(EngageMMessage objMessage) {
        Log.d("MAColleagueListForShare", "sendMessage() BEGIN ");
        boolean isNwAvailable = Utility.isNetworkAvailable(getApplicationContext());
        if (Utility.isAirplaneMode(getApplicationContext()) && !isNwAvailable) {
            Message message = mHandler.obtainMessage(-1, -162, 1,
                    getString(R.string.in_airplane_mode) + " " + getString(R.string.app_name));
            mHandler.sendMessage(message);
        } else if (!isNwAvailable) {
            Message message = mHandler.obtainMessage(2, -168, -168);
            mHandler.sendMessage(message);
        }
        String ackType;
        ackType = "";
        int msgAcktype = objMessage.messageAckType;
        boolean isMessageAckRequired = false;
        // Ack types map as follows: 1 gives "T", 5 gives "R" and 3 gives "D", each requesting an
        // acknowledgement. 0 and any other value send with an empty ack type and "false".
        if (msgAcktype != 0) {

            switch (msgAcktype) {
                case 1:

                    ackType = "T";
                    isMessageAckRequired = true;
                    break;
                case 5:

                    ackType = "R";
                    isMessageAckRequired = true;
                    break;
                case 3:

                    ackType = "D";
                    isMessageAckRequired = true;
                    break;
                default:
                    isMessageAckRequired = false;
                    break;
            }
        }

        if (msgAcktype != 0) {
            objMessage.haveIAcked = true;
        }
        // The control array's position order is fixed: session, conversation id, sender id, "chat"
        // or "groupchat", message id, sender name, body, ack flag, ack type, then file id or an
        // empty string.
        String[] control = new String[] { Engage.sessionId, objMessage.conv.id, Engage.felixId,
                ((objMessage.conv != null && !objMessage.conv.isGroup) ? "chat" : "groupchat"), objMessage.id, Engage.myFullName, new String(objMessage.data),
                isMessageAckRequired == false ? "false" : "true", ackType, (objMessage.mfile != null ? objMessage.mfile.id : "")
        };


        DebugLogger.d(new StringBuilder("sendMessage() msgObj.id "), objMessage.id, "MAColleagueListForShare");
        Utility.sendChatMessage(control, objMessage, _instance.get());
        Log.d("MAColleagueListForShare", "sendMessage() END");
    }


    /**
     * Registers for feed counts and for colleague-data arrival. onPause undoes both, and onResume
     * runs this only when the push service exists.
     */
    private void callOnResume() {
        registerFeedCountListener(_instance.get());
        Cache.registerGotColleaguesListener(_instance.get());
    }

    /**
     * The ack notifier is registered only together with the push notifier, so neither callback
     * fires before the push service is up; onStop removes both.
     */
    private void callOnStart() {
        if (PushService.getPushService() != null) {
            PushService.getPushService().registerPushNotifier(_instance.get());
            Cache.setIMsgAckNotifier(_instance.get());
        }
    }

    /**
     * Internal forwards count as in-app navigation, so returning to the chat is not treated as
     * minimizing the app; external shares are.
     */
    private void handleBackKey() {
        isActivityPerformed = isInternalShare ? true : false;
        finish();
        UiUtility.endActivityTransition(_instance.get());
    }

    /**
     * Builds a text message the same way sendChatMessage does, but neither adds it to the
     * conversation nor sends it. forwardToSelected uses it so OnSuccessfulCopy can send it after
     * the copy request, and it returns null for a null message.
     */
    protected EngageMMessage  CreateMessage(String message, String convID, boolean isGroup, MConversation conversation,boolean attachmentId) {
        Log.d("MAColleagueListForShare","sendChatMessage() BEGIN");
        EngageMMessage objMessage =null;
        if (message != null) {
            long currentMillis = System.currentTimeMillis();
            objMessage = new EngageMMessage(Engage.felixId,
                    "" + currentMillis, message.getBytes(), (byte) 0, (byte) 1,
                    currentMillis, Engage.myFullName);
            objMessage.strDateTime = TimeUtility.formatTime(objMessage.dateTime);
            if (!isInternalShare) {
                AnalyticsUtility.sendEventOnScreen("share_user/group_list", "conversation", "messages_stats", "shared_from_other_app");
            }
            if (objMessage.messageAckType != 0) {
                objMessage.haveIAcked = true;
            }
            if (conversation != null) {
                objMessage.conv = conversation;
            }

            // The flag chooses bubble 12 with subType 20 (sent later with the extra "GIF" field)
            // or plain bubble 7.
            if(attachmentId) {
                objMessage.bubbleUIFileType = 12;
                objMessage.subType = 20;
            }else{
                objMessage.bubbleUIFileType = 7;
            }
            message.replaceAll("&", "&amp;");
            return objMessage;

        }
        Log.d("MAColleagueListForShare","sendChatMessage() END");
        return objMessage;
    }


    /**
     * Runs when the copy request fails. It falls back to sending only the text-type messages from
     * the remaining ids to every recipient, saving each one to the database first. Attachments in
     * the remainder are not sent, and the screen then finishes the same way a successful forward
     * does.
     */
    @Override
    public void OnFailure() {
        AnalyticsUtility.sendEventOnScreen("a_chat_share","conversation","" + messageCount+ "" +"_message","forward_chat");

        // messageIds was already trimmed by forwardToSelected, so this covers only the messages
        // that were left for the copy request.
        for (int messageindex = 0; messageindex <= messageIds.size() - 1; messageindex++) {
            EngageMMessage msgObjSource = null;
            MConversation usrconv = MAConversationCache.getInstance().getConversationFromMaster(sourceConvId);
            msgObjSource = (EngageMMessage) usrconv.getMessageById(messageIds.get(messageindex));
            if (msgObjSource.bubbleUIFileType == 6 || msgObjSource.bubbleUIFileType == 7
                    || msgObjSource.bubbleUIFileType == 11 || msgObjSource.bubbleUIFileType == 12) {
                for (int conversationindex = 0; conversationindex < selectedItems.size(); conversationindex++) {
                    if(selectedItems.get(conversationindex).objectType == 0) {
                        EngageUser buddy = (EngageUser) selectedItems.get(conversationindex);

                        MConversation conversation = (MAConversationCache.getInstance().getConversationFromMaster(buddy.conversationId));

                        if (msgObjSource.bubbleUIFileType == 11 || msgObjSource.bubbleUIFileType == 12) {
                            Utility.addMessageToDB(msgObjSource, conversation.id, _instance.get());
                            sendChatMessage(msgObjSource.toString(), conversation.id, false, conversation,true);
                        } else {
                            Utility.addMessageToDB(msgObjSource, conversation.id, _instance.get());
                            sendChatMessage(msgObjSource.toString(), conversation.id, false, conversation,false);
                        }
                        //If Conversation is not Fetched,.addConversation to ConverstationCache
                        if (conversation != null)
                            if (MAConversationCache.getInstance().getConversationFromMaster(conversation.id) == null)
                                MAConversationCache.getInstance().addConversation(conversation, _instance.get(), true);

                    }else if(selectedItems.get(conversationindex).objectType == 1){
                        Project buddy = (Project) selectedItems.get(conversationindex);
                        if (msgObjSource.bubbleUIFileType == 11 || msgObjSource.bubbleUIFileType == 12) {
                            Utility.addMessageToDB(msgObjSource, buddy.id, _instance.get());
                            sendChatMessage(msgObjSource.toString(), buddy.id, true, buddy,true);
                        }else {
                            Utility.addMessageToDB(msgObjSource, buddy.id, _instance.get());
                            sendChatMessage(msgObjSource.toString(), buddy.id, true, buddy,false);
                        }
                        if (buddy != null) {
                            if (MAConversationCache.getInstance().getConversationFromMaster(buddy.id) == null) {
                                MAConversationCache.getInstance().addConversation(buddy, _instance.get(), true);
                            }
                        }
                    }

                }
            }

        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        MAConversationCache.getInstance().sortConversationsByUpdatedTime();

        // The result mirrors forwardToSelected: one recipient returns its conversation id as
        // "convID", and several recipients just close the screen.
        if (selectedItems.size() == 1) {
            Intent intent = new Intent();
            String convId = selectedItems.get(0).objectType == 0 ? ((EngageUser) selectedItems.get(0)).conversationId :
                    selectedItems.get(0).id;
            intent.putExtra("convID", convId);
            setResult(RESULT_OK, intent);
            isActivityPerformed = true;
            finish();
        } else {
            handleBackKey();
        }

    }

    /**
     * Sends the prepared messages after the copy request succeeds. It resolves each target
     * conversation from the cache, then the database, then the team cache, and sends each message
     * not already present. Targets the server refused are listed in invalidConversation and shown
     * as a message first.
     */
    @Override
    public void OnSuccessfulCopy(Hashtable<String,ArrayList<EngageMMessage>> messagesByConversation,StringBuffer invalidConversation) {
        AnalyticsUtility.sendEventOnScreen("a_chat_forward","conversation","" + messageCount+ "" +"_message","forward_chat");
        String convId = null;

        if(invalidConversation != null && invalidConversation.length()!=0){
            Message message = mHandler.obtainMessage(
                    -1, -162, 1,
                    getString(R.string.str_not_allow_to_share, invalidConversation.toString()));
            mHandler.sendMessage(message);
        }

        // A database open failure is only logged; lookups then skip the database step and fall
        // back to the team cache.
        SQLiteDatabase database = null;
        try {
            database = new DBManager(_instance.get()).getReadableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
                Set<Map.Entry<String, ArrayList<EngageMMessage>>> entrySet = messagesByConversation.entrySet();
                for (Map.Entry<String, ArrayList<EngageMMessage>> entry : entrySet) {
                    convId = entry.getKey();
                    MConversation conversation = MAConversationCache.getInstance().getConversationFromMaster(convId);
                    if (conversation == null && database != null) {
                        conversation = MAConversationTable.loadToCacheConversation(database, _instance.get(), convId);
                    }
                    if (conversation == null) {
                        conversation = MATeamsCache.getTeam(convId);
                    }
                    if (conversation != null) {
                        ArrayList<EngageMMessage> messages = entry.getValue();
                        int len = messages.size();
                        for (int i = 0; i < len; i++) {
                            EngageMMessage msgObj = messages.get(i);
                            // A message whose id the conversation already holds is skipped, so a
                            // body-less attachment copy that createAttachmentMessage attached
                            // earlier is not sent again.
                            EngageMMessage msgOldObj = (EngageMMessage) conversation.getMessageById(msgObj.id);
                            if (msgOldObj == null) {
                                // Text messages go through sendMessage with "&" escaped, for
                                // example "a & b" becomes "a &amp; b". Attachment copies are added
                                // to the conversation, stored in the database and sent through
                                // sendMessageToServer.
                                if (msgObj.bubbleUIFileType == 6 || msgObj.bubbleUIFileType == 7
                                        || msgObj.bubbleUIFileType == 11 || msgObj.bubbleUIFileType == 12) {
                                    sendMessage(msgObj.toString().replaceAll("&", "&amp;"), msgObj.id, msgObj, conversation.id, conversation.isGroup);
                                    conversation.addMessage(msgObj);
                                    conversation.lastMessage = msgObj;
                                    conversation.setLastActiveAt(msgObj.dateTime);
                                } else {
                                    conversation.addMessage(msgObj);
                                    conversation.lastMessage = msgObj;
                                    conversation.setLastActiveAt(msgObj.dateTime);
                                    Utility.addMessageToDB(msgObj, conversation.id, _instance.get());
                                    sendMessageToServer(msgObj);
                                }

                            }
                        }

                    }
                }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (database != null) {
                database.close();
            }
        }


            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            MAConversationCache.getInstance().sortConversationsByUpdatedTime();

            // convId holds the last key visited; with exactly one conversation that key is the one
            // returned as "convID".
            if (messagesByConversation.size() == 1) {
                Intent intent = new Intent();
                intent.putExtra("convID", convId);
                setResult(RESULT_OK, intent);
                isActivityPerformed = true;
                finish();
            } else {
                handleBackKey();
            }


    }

    /**
     * Returns the part after the last "/" of the uri string when it contains a dot. Otherwise it
     * builds a timestamped name with the MIME subtype as the extension; for example,
     * ".../media/1234" with "image/jpeg" becomes a time-based name ending in ".jpeg".
     */
    String generateFileName(String uri, String mimeType)
    {
        String filename = uri.substring(uri.lastIndexOf("/") + 1);
        if (filename.indexOf(".") == -1) {
            String extension = mimeType.substring(mimeType.lastIndexOf("/") + 1);
            filename = TimeUtility.attachFileFormatDateAndTimeWithMileSecond(System.currentTimeMillis()) + "." + extension;
        }
        return filename;
    }


    protected Intent attachmentPreviewIntent() {
        return new Intent(_instance.get(), AttachmentPreviewActivity.class);
    }


    /**
     * Handles server replies after the base class. Action 256 (the colleague/team reply) rebuilds
     * the list. Action 261 continues a new-conversation flow. Action 12 either confirms the share
     * or removes the failed message. Replies the base class already handled are ignored.
     */
    @Override
    public MResponse cacheModified(MTransaction transaction) {
        Log.d("MAColleagueListForShare", "cacheModified() : BEGIN");
        MResponse response = super.cacheModified(transaction);
        int action = transaction.requestType;

        if (!response.isHandled) {
            if (response.isError) {
                // An error closes the dialog unless ShareAttachmentTask is still running, since
                // the task needs the dialog until it finishes.
                if (progressDialog != null && !isSharing) {
                    progressDialog.dismiss();
                }
                String error = response.errorString;
                Message message;

                if (action == 256) {
                    waitingForColleagues = false;
                    message = mHandler.obtainMessage(1, action, 4, error);
                    mHandler.sendMessage(message);
                }else if (action == 261) {

                    if(isInternalShare) {
                        String[] requestParams = transaction.requestParam;
                        if (requestParams != null && requestParams[0] != null) {
                            String conversationId = requestParams[0];
                            for (int i = 0; i < selectedItems.size(); i++) {
                                if (conversationId.equals(selectedItems.get(i).id)) {
                                    pendingRequests = pendingRequests - 1;
                                    selectedItems.remove(i);
                                    break;
                                }
                            }
                            if (pendingRequests == 0) {
                                forwardToSelected();
                            }
                        }
                    }
                } else if (action == 12) {
                    EngageMMessage msgObj = (EngageMMessage) transaction.extraInfo;

                    if (conversation != null) {
                        msgObj.isDeleted = true;
                        conversation.convers.remove(msgObj.id);
                        if (conversation.convers.size() > 0) {
                            conversation.lastMessage = (MMessage) CacheLogger.getFromEnd(conversation.convers, 1);
                        }
                        new Thread() {
                            @Override
                            public void run() {
                                MAConversationCache.getInstance().cleanMessageFromDB(conversation.id, msgObj.id);
                            }
                        }.start();
                    }
                    message = mHandler.obtainMessage(1, action, 4, error);
                    mHandler.sendMessage(message);
                }
            } else {
                // A successful colleague reply clears the wait flag and asks handleUI to rebuild
                // the list, the same message that gotColleaguesData posts.
                if (action == 256) {
                    waitingForColleagues = false;
                    if (progressDialog != null && !isSharing) {
                        progressDialog.dismiss();
                    }
                    Message message = mHandler.obtainMessage(1, action, 3);
                    mHandler.sendMessage(message);
                }else if (action == 12) {
                    // For external shares the dialog is closed here, and handleUI then adds the
                    // conversation to the cache, shows any text and closes the screen; internal
                    // forwarding keeps the dialog up.
                    if(!isInternalShare) {
                        if (progressDialog != null && !isSharing) {
                            progressDialog.dismiss();
                        }
                    }
                    Message message = mHandler.obtainMessage(1, action, 3, "");
                    mHandler.sendMessage(message);

                } else if (action == 261) {
                    if(transaction.extraInfo != null && (transaction.extraInfo instanceof MConversation)){
                        final String convId = ((MConversation) transaction.extraInfo).id;
                        if (convId != null && convId.length() != 0) {
                            if(isInternalShare) {
                                pendingRequests = pendingRequests - 1;
                                if (pendingRequests == 0) {
                                    forwardToSelected();
                                }
                            }else {
                                conversation = (MConversation) transaction.extraInfo;
                                Message message = mHandler.obtainMessage(1, action, 3);
                                mHandler.sendMessage(message);
                                showProgressDialog();
                                sendChatMessage(sharedText, convId, false, conversation,false);
                            }
                        }
                    }
                }
            }
        }
        Log.d("MAColleagueListForShare", "cacheModified() : END");
        return transaction.mResponse;
    }

    /**
     * Every request from this screen reports to the shared Cache.responseHandler, which is
     * expected to call cacheModified back.
     */
    @Override
    protected IHttpTransactionListener getIHttpTransactionListener() {
        return Cache.responseHandler;

    }

    /**
     * Returns a lowercase file extension, not a MIME type, or an empty string. Content uris map
     * the resolver's type to an extension, for example image/png gives "png". File paths take the
     * extension from the uri text.
     */
    public String getMimeType(Uri uri) {
        String mimeType;
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            ContentResolver cr = getContentResolver();
            mimeType = MimeTypeMap.getSingleton().getExtensionFromMimeType(cr.getType(uri));
        } else {
            // Above Android M the path is wrapped through the app's file provider before its
            // extension is read; older versions use a plain file uri.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
                uri = Utility.getFileProvider(_instance.get(), new File(uri.getPath()));
            } else {
                uri = Uri.fromFile(new File(uri.getPath()));
            }
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mimeType = fileExtension;
        }
        return mimeType != null ? mimeType.toLowerCase() : "";
    }

    /**
     * Maps the extension found in a uri or path string to a MIME type, for example "song.mp3"
     * gives "audio/mpeg". It returns null when the extension is unknown.
     */
    public String getMimeType(String uri) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri);
        String mimeType = null;
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            mimeType = mime.getMimeTypeFromExtension(extension.toLowerCase());
        }
        return mimeType;
    }

    public boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * Matches any authority containing "com.google.android.apps", not only the Photos provider.
     */
    public boolean isGooglePhotosUri(Uri uri) {
        return uri.getAuthority().contains("com.google.android.apps");
    }

    /**
     * Queries the MediaStore DATA column and returns the first row's value. It returns null when
     * the provider returns no cursor or when the query throws, for example because the column is
     * missing.
     */
    public String getPath(Uri uri) {
        String path = null;
        try {

            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                try {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    path = cursor.getString(column_index);
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (path);
    }

    /**
     * Colleague data arrived through the Cache listener, so the screen rebuilds the list just as
     * it does after a successful colleague reply in cacheModified.
     */
    @Override
    public void gotColleaguesData() {
        waitingForColleagues = false;
        Message message = mHandler.obtainMessage(1, 256, 3);
        mHandler.sendMessage(message);
    }

    /**
     * Push type 9 reports a successful share and follows the action-12 success path in handleUI.
     * Push type -1 with code CONV_003 for a cached conversation shows a not-allowed message,
     * routed as 256/4 so the list is also rebuilt.
     */
    @Override
    public void gotPush(HashMap pushValue) {
        try {
            Log.d("MAColleagueListForShare","gotPush() BEGIN " + pushValue);

            PulsePreferencesUtility.INSTANCE.get(_instance.get());
            if (pushValue != null && pushValue.containsKey("pushType")) {
                int pushType = (Integer) pushValue.get("pushType");
                Message message;
                if(pushType == 9){
                    if(!isInternalShare) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                    message = mHandler.obtainMessage(1, 12, 3,getResources().getString(R.string.str_success_share_link));
                    mHandler.sendMessage(message);
                }else if (pushType == -1 && pushValue.containsKey("code") && ((String) pushValue.get("code"))
                        .equalsIgnoreCase("CONV_003")) {
                    String fromId =(String) pushValue.get("from");
                    MConversation conversation = MAConversationCache.getInstance().getConversationFromMaster(fromId);
                    if(conversation != null) {
                        if (!isInternalShare) {

                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                        message = mHandler.obtainMessage(1, 256, 4,
                                getString(R.string.str_not_allow_to_share, conversation.name.toString()));
                        mHandler.sendMessage(message);
                    }
                }
                Log.d("MAColleagueListForShare","gotPush() END ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateCounts() {

    }

    @Override
    public void updateWhatsNewChats() {

    }

    /**
     * Runs Handler messages on the UI thread. what 1 carries an action code in arg1 and in arg2
     * either 3 (success) or 4 (error text in obj). what 2 with arg1 4 shows obj as a no-network
     * text. Other messages, such as the -162 and -168 network messages, go to the base class.
     */
    @Override
    public void handleUI(Message msg) {
        int messageWhat = msg.what;
        switch (messageWhat) {
            case 1:
                if (msg.arg1 == 256) {
                    String input;
                    if(msg.arg2 == 4) {
                        input = (String) msg.obj;
                        if (input != null && input.trim().length() > 0) {
                            Utility.showHeaderToast(_instance.get(), input, Toast.LENGTH_LONG);
                            // An error text rebuilds the list as well, so the screen is usable
                            // even though the colleague request failed; an empty text does
                            // neither.
                            populateList(true);
                        }
                    }else if (msg.arg2 == 3){
                        populateList(true);
                    }
                }else if (msg.arg1 == 12) {
                    String input;
                    if(msg.arg2 == 4) {
                        input = (String) msg.obj;
                        if (input != null && input.trim().length() > 0)
                            MAToast.makeText(_instance.get(), input, Toast.LENGTH_LONG);
                    }else if (msg.arg2 == 3) {
                        // On success for an external share, the target conversation is added to
                        // the cache if missing and any text is shown before the screen closes.
                        // Internal forwarding ignores this and closes from the copy callbacks
                        // instead.
                        if(!isInternalShare) {
                            if (conversation != null) {
                                if (MAConversationCache.getInstance().getConversationFromMaster((conversation).id) == null) {
                                    MAConversationCache.getInstance().addConversation((conversation), _instance.get(), true);
                                }
                            }
                            input = (String) msg.obj;
                            if (input != null && input.trim().length() > 0)
                                MAToast.makeText(_instance.get(), input, Toast.LENGTH_LONG);
                            handleBackKey();
                        }
                    }else {
                        super.handleUI(msg);
                    }
                }

                break;
            case 2:
                if (msg.arg1 == 4) {
                    String strErrorNoNetwork = (String) msg.obj;
                    Utility.showHeaderToast(_instance.get(), strErrorNoNetwork, Toast.LENGTH_LONG);
                } else {
                    super.handleUI(msg);
                }
                break;
            default:
                super.handleUI(msg);
                break;
        }
    }



    /**
     * Handles a failed acknowledgement by removing the message from the current target
     * conversation and deleting it from storage. Messages for any other conversation are ignored.
     * It then shows the malformed-url error through handleUI.
     */
    @Override
    public void messageAckUpdated(EngageMMessage message, int type) {
        if (message != null) {
            if (message.conv == null
                    || message.conv.id == null
                    || conversation == null
                    || conversation.id == null
                    || !message.conv.id.equals(conversation.id)) {
                return;
            }
            if (conversation != null) {
                message.isDeleted = true;
                conversation.convers.remove(message.id);
                if (conversation.convers.size() > 0) {
                    // After the removal the newest remaining message becomes lastMessage; an
                    // emptied conversation keeps its old lastMessage.
                    conversation.lastMessage = (MMessage) CacheLogger.getFromEnd(conversation.convers, 1);
                }
                new Thread() {
                    @Override
                    public void run() {
                        MAConversationCache.getInstance().cleanMessageFromDB(conversation.id, message.id);
                    }
                }.start();
            }
            if(!isInternalShare) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
            Message msg;
            msg = mHandler.obtainMessage(1, 12, 4, getResources().getString(R.string.EXP_MALFORMED_URL));
            mHandler.sendMessage(msg);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Compares the returned resultCode with chatRequestCode (2). It closes this screen and
        // records in preferences whether the app was minimized; when not, and auto-destruct is on,
        // it clears the last messages and current conversation.
        if(resultCode == chatRequestCode){
            handleBackKey();
            SharedPreferences.Editor editor = PulsePreferencesUtility.INSTANCE.get(_instance.get()).edit();
            if (isActivityPerformed) {
                Log.d("MAColleagueListForShare", "onPause()  : storing min val as false.... for " + this);
                editor.putBoolean("isMinimized", false);
            } else {
                Log.d("MAColleagueListForShare", "onPause()  : storing min val as true.... for " + this);
                editor.putBoolean("isMinimized", true);
                editor.putBoolean("isPasscodeScreenShown", false);
                if(Engage.autoDestruct){
                    Utility.cleanLastMessagesAndCurrentConv(BaseActivity.baseIntsance.get());
                }
            }
            isActivityPerformed = false;
            editor.commit();
            return;
        }else if(resultCode == captureRequestCode) {

                            // The preview screen returned a possibly edited attachment list, which
                            // replaces capturedList. An emptied list closes the screen with the
                            // same minimized bookkeeping as above.
                            @SuppressWarnings("unchecked")
                            ArrayList<CustomGalleryItem> tempCapturedList = (ArrayList<CustomGalleryItem>) data.getSerializableExtra("captured_list");
                            capturedList.clear();
                            capturedList.addAll(tempCapturedList);
                            if (capturedList.size() <= 0) {
                                handleBackKey();
                                SharedPreferences.Editor editor = PulsePreferencesUtility.INSTANCE.get(_instance.get()).edit();
                                if (isActivityPerformed) {
                                    Log.d("MAColleagueListForShare", "onPause()  : storing min val as false.... for " + this);
                                    editor.putBoolean("isMinimized", false);
                                } else {
                                    Log.d("MAColleagueListForShare", "onPause()  : storing min val as true.... for " + this);
                                    editor.putBoolean("isMinimized", true);
                                    editor.putBoolean("isPasscodeScreenShown", false);
                                    if(Engage.autoDestruct){
                                        Utility.cleanLastMessagesAndCurrentConv(BaseActivity.baseIntsance.get());
                                    }
                                }
                                editor.commit();
                            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window title feature must be requested before super.onCreate sets up the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The weak self-reference and the progress dialog are created before callOnCreate, which
        // uses both.
        _instance = new WeakReference<>(this);
        progressDialog = new CustomProgressDialog(_instance.get(), R.layout.progress_component_layout);
        // Setup runs now only when the push service is running and the "last_logged_in" preference
        // is false. onServiceStartCompleted also runs the full create, start and resume setup.
        if (PushService.isRunning) {
            if (!PulsePreferencesUtility.INSTANCE.get(_instance.get()).getBoolean("last_logged_in", true)) {
                callOnCreate();
            }
        }


    }

    @Override
    protected void onDestroy() {
        Log.d("MAColleagueListForShare", "onDestroy() :: BEGIN ");
        // The attachment list is cleared and the dialog dismissed, so neither is kept after the
        // screen is gone.
        capturedList.clear();
        if (progressDialog != null)
            progressDialog.dismiss();
        super.onDestroy();
        Log.d("MAColleagueListForShare", "onDestroy() :: END ");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            handleBackKey();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Drops the IM, colleague and feed-count listeners while hidden; onResume registers them
     * again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (PushService.getPushService() != null) {
            PushService.getPushService().setGotIMListener(null);
        }
        Cache.unRegisterGotColleaguesListener();
        unRegisterFeedCountListener();
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (PushService.getPushService() != null) {
            callOnResume();
        }
    }


    /**
     * Runs the full setup once the push service reports it has started, in create, start, resume
     * order.
     */
    @Override
    public void onServiceStartCompleted() {
        Log.d("MAColleagueListForShare", "onServiceStartCompleted() : BEGIN ");
        super.onServiceStartCompleted();
        callOnCreate();
        callOnStart();
        callOnResume();
        Log.d("MAColleagueListForShare", "onServiceStartCompleted() : END ");
    }


    @Override
    protected void onStart() {
        Log.d("MAColleagueListForShare", "onStart() :: BEGIN ");
        super.onStart();
        if (PushService.isRunning) {
            callOnStart();
        }
        Log.d("MAColleagueListForShare", "onStart() :: END ");
    }


    /**
     * Stops ack and push callbacks once the screen is no longer visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Cache.setIMsgAckNotifier(null);
        if (PushService.getPushService() != null) {
            PushService.getPushService().unRegisterPushNotifier(_instance.get());
        }
    }


    /**
     * A filter request arriving before populateList has built an adapter is ignored.
     */
    public void refreshColleaguesView(String filterText) {
        if (filterText != null && listAdapter != null) {
            listAdapter.getFilter().filter(filterText);
        }
    }

    /**
     * Builds a text message stamped now and attaches it to conv: it is added to the message list
     * unless auto-destruct is on, and always becomes lastMessage. The message is then sent with
     * "&" escaped; a null message sends nothing.
     */
    protected void sendChatMessage(String message, String convID, boolean isGroup, MConversation conv,boolean attachment) {
        Log.d("MAColleagueListForShare", "sendChatMessage() BEGIN");
        EngageMMessage objMessage;
        if (message != null) {
            long currentMillis = System.currentTimeMillis();
            objMessage = new EngageMMessage(Engage.felixId,
                    "" + currentMillis, message.getBytes(), (byte) 0, (byte) 1,
                    currentMillis, Engage.myFullName);
            objMessage.strDateTime = TimeUtility.formatTime(objMessage.dateTime);
            if (!isInternalShare) {
                AnalyticsUtility.sendEventOnScreen("share_user/group_list", "conversation", "messages_stats", "shared_from_other_app");
            }
            if (objMessage.messageAckType != 0) {
                objMessage.haveIAcked = true;
            }
            if (conv != null) {
                objMessage.conv = conv;
                if(!Engage.autoDestruct){
                    conv.addMessage(objMessage);
                }
                conv.lastMessage = objMessage;
                conv.setLastActiveAt(objMessage.dateTime);
            }

            if(attachment){
                objMessage.bubbleUIFileType = 12;
                objMessage.subType = 20;
            }else{
                objMessage.bubbleUIFileType = 7;
            }
            // Greeting effects apply only when special messages are allowed and messageSettings is
            // 0. A birthday phrase gives "effectBalloons", a congratulation phrase gives
            // "effectConfetti", and any other text gives an empty effect.
            if(Engage.canSendSpecialMessage && Cache.messageSettings == 0){
                if(StringUtils.containsIgnoreCase(message,Constants.HAPPY_BIRTHDAY)){
                    objMessage.anim = "effectBalloons";
                }else if(StringUtils.containsIgnoreCase(message,Constants.CONGRATULATION) || StringUtils.containsIgnoreCase(message,Constants.CONGRATS)){
                    objMessage.anim = "effectConfetti";
                }else {
                    objMessage.anim = "";
                }
            }else{
                objMessage.anim = "";
            }
            sendMessage(message.replaceAll("&", "&amp;"), objMessage.id, objMessage, convID, isGroup);

        }
        Log.d("MAColleagueListForShare", "sendChatMessage() END");
    }


    /**
     * @param message string to be send
     * @param id      message id that is set
     * @param msgObj  message object
     */
    protected void sendMessage(String message, String id, EngageMMessage msgObj, String convId, boolean isGroup) {
        // Maps the ack type like sendMessageToServer, but takes the body, conversation id and chat
        // type from the caller rather than from the message.
        Log.d("MAColleagueListForShare", "sendMessage() BEGIN ");
        int msgAcktype = msgObj.messageAckType;
        String ackType = "";
        boolean isMessageAckRequired = false;
        if (msgAcktype != 0) {
            switch (msgAcktype) {
                case 1:
                    ackType = "T";
                    isMessageAckRequired = true;
                    break;
                case 5:
                    ackType = "R";
                    isMessageAckRequired = true;
                    break;
                case 3:
                    ackType = "D";
                    isMessageAckRequired = true;
                    break;
                default:
                    isMessageAckRequired = false;
                    break;
            }
        }
        if (msgAcktype != 0) {
            msgObj.haveIAcked = true;
        }
        // subType 20 messages carry a twelfth "GIF" field after the animation name; all others
        // send eleven fields.
        if(msgObj.subType != 0 && msgObj.subType == 20){

            String[] control = new String[]{Engage.sessionId, convId, Engage.felixId,
                    isGroup ? "groupchat" : "chat",
                    msgObj.id, Engage.myFullName, message, isMessageAckRequired ? "true" : "false", ackType,
                    (msgObj.mfile != null ? msgObj.mfile.id : "") ,
                    msgObj.anim,"GIF"};


            DebugLogger.d(new StringBuilder("sendMessage() msgObj.id "), msgObj.id, "MAColleagueListForShare");
            Utility.sendChatMessage(control, msgObj, _instance.get());
        }else {

            String[] control = new String[]{Engage.sessionId, convId, Engage.felixId,
                    isGroup ? "groupchat" : "chat",
                    msgObj.id, Engage.myFullName, message, isMessageAckRequired ? "true" : "false", ackType,
                    (msgObj.mfile != null ? msgObj.mfile.id : "") ,
                    msgObj.anim
            };


            DebugLogger.d(new StringBuilder("sendMessage() msgObj.id "), msgObj.id, "MAColleagueListForShare");
            Utility.sendChatMessage(control, msgObj, _instance.get());
        }

        Log.d("MAColleagueListForShare", "sendMessage() END");
    }

    /**
     * The dialog is shown only while the activity is alive, which avoids showing a window for a
     * finished screen when replies arrive late.
     */
    @Override
    public void showProgressDialog() {
        if (UiUtility.isActivityAlive(_instance.get())) {
            if (progressDialog != null) {
                progressDialog.show();
            }
        }
    }

    /**
     * Hides the cursor and makes the box unfocusable when false, so the keyboard stays closed
     * until touch handling turns it back on with true.
     */
    public void updateFilterCursorVisibility(boolean visible) {
        if (filterEditText != null) {
            filterEditText.setCursorVisible(visible);
            filterEditText.setFocusable(visible);
            filterEditText.setFocusableInTouchMode(visible);
        }
    }

    /**
     * Inflates the chat-style header into share_header_layout, wiring the back arrow and the right
     * text button to onClick. Each call adds another header view, so it is called once, from
     * callOnCreate.
     */
    protected void updateHeader(String convName, int rtIconText, String rightIconText) {
        Log.d("MAColleagueListForShare", "updateHeader() BEGIN");
        LayoutInflater headerInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View indicator = headerInflater.inflate(R.layout.chat_header_layout, null);
        MAThemeUtil.INSTANCE.setViewThemeDarkBackground(indicator);
        ImageButton hamburgerBtn = indicator.findViewById(R.id.header_back_btn);
        TextView txtView = indicator.findViewById(R.id.drawer_txt);

        hamburgerBtn.setOnClickListener(_instance.get());
        hamburgerBtn.setBackgroundResource(UiUtility.getHeaderBarSelector());
        hamburgerBtn.setImageResource(R.drawable.logo_with_arrow);
        PressEffectHelper.attach(hamburgerBtn);

        txtView.setVisibility(View.VISIBLE);
        if(!getResources().getBoolean(R.bool.isOfficeChatApp)){
            txtView.setTextColor(ContextCompat.getColor(_instance.get(), R.color.header_bar_title_txt_color));
        }
        txtView.setText(rightIconText);
        txtView.setOnClickListener(_instance.get());
        // The tag holds the string resource id, not the shown text, so onClick can branch on it
        // regardless of language.
        txtView.setTag(rtIconText);
        PressEffectHelper.attach(txtView);

        TextView conversationName = indicator.findViewById(R.id.conv_name_text);
        conversationName.setText(convName);

        if(!getResources().getBoolean(R.bool.isOfficeChatApp)){
            conversationName.setTextColor(ContextCompat.getColor(_instance.get(), R.color.header_bar_title_txt_color));
        }else{
            conversationName.setTextColor(getResources().getColor(R.color.theme_color));
        }

        indicator.findViewById(R.id.info_btn).setVisibility(View.GONE);
        indicator.findViewById(R.id.drawer_btn).setVisibility(View.GONE);
        // External shares show a "select one" note under the title; internal forwarding, which
        // allows several recipients, hides it.
        if(!isInternalShare) {
            TextView statusText = indicator.findViewById(R.id.status_text);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(getResources().getString(R.string.str_select_one));
            statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            statusText.setTextColor(getResources().getColor(R.color.header_bar_title_txt_color));
        }else{
            indicator.findViewById(R.id.status_text).setVisibility(View.GONE);
        }
        indicator.findViewById(R.id.mute_img).setVisibility(View.GONE);
        indicator.findViewById(R.id.plan_img).setVisibility(View.GONE);
        LinearLayout headerLayout = findViewById(R.id.share_header_layout);
        headerLayout.addView(indicator);
        Log.d("MAColleagueListForShare", "updateHeader() END");
    }

}
