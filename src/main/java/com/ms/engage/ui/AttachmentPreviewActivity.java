/*
 * Shows a full-screen preview of the images, videos, audio clips or files picked for a chat, a
 * share, a compose screen or a document upload, and lets the user caption them, remove them, or
 * switch between them in a thumbnail grid. For compose and upload flows the edited list goes back
 * to the caller through setResult. For chat and share flows the activity builds the chat messages
 * itself, queues their uploads and counts each outcome. Setup runs from onCreate when the push
 * service already exists, and otherwise from onServiceStartCompleted, which then also runs the
 * start and resume steps. The tag on previewLayout holds the index of the item on screen, and
 * capturedList is shared by the grid adapter, the click handlers, removeAttachment and the send
 * path. successCount and failCount collect upload results, and handleUI compares them with the
 * list size to update the progress dialog and decide when to finish.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;

import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomDrawable;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IMSettingsPushNotifier;
import com.ms.engage.callback.IMsgAckUpdateNotifier;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.communication.ThreadTask;
import com.ms.engage.handler.PushHandler;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.UploadTransaction;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomProgressDialog;
import com.ms.engage.widget.EllipsizeTextView;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.PressEffectHelper;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMessage;
import ms.imfusion.model.MUser;
import ms.imfusion.utils.FileChooser;

/**
 * Acts as its own seek bar, media-control, push, ack and IM-settings listener, so callOnCreate can
 * register the same instance (through _instance) on several widgets and services.
 */
public class AttachmentPreviewActivity extends EngageBaseActivity implements SeekBar.OnSeekBarChangeListener, MediaController.MediaPlayerControl, IPushNotifier,IMsgAckUpdateNotifier,IMSettingsPushNotifier,IUpdateFeedCountListener
{

	MediaController	mediaController;
	/**
	 * Set by mErrorListener and cleared by showItem; while set, taps on the video and the play
	 * image do nothing, so a broken file can't be restarted.
	 */
	boolean hasVideoError = false;
	private RelativeLayout previewLayout;
	VideoView			videoView;
	/**
	 * Result code returned to the caller in the share flow when the user leaves with the list, in
	 * place of the 2012 used by other flows.
	 */
	public static final int REQ_CODE_BACK = 3;
	private ImageView previewImage;
	private GridView gridView;
	/**
	 * Created in onCreate before callOnCreate runs, and used everywhere as the context and the
	 * listener, so nothing that reads it may run before onCreate.
	 */
	protected WeakReference<AttachmentPreviewActivity> _instance;
	private RelativeLayout rootLayout;
	private DisplayImageOptions displayOptions;
	private ImageLoader imageLoader;
	private boolean isFromGallery, isFromFile;
	private ImageView settingsImage;
	private String userName;
	private String headerName = "";
	TextView headerTitle;
	private CustomProgressDialog progressDialog;
	private boolean isFromChat = true;
	private boolean isFromMediaUpload, isFromCompose, isFromUploadFile;
	/**
	 * The items being previewed; it is replaced by the intent extras, and the same list object is
	 * handed to the adapter and put back into result intents.
	 */
	private ArrayList<CustomGalleryItem> capturedList = new ArrayList<>();
	private String convId = null;
	private LinearLayout headerLayout;
	int shareValue;
	private final Handler handler = new Handler();

	private boolean isFromUploadNewVersion;

	private AttachmentPreviewAdapter adapter;
	TextView folderNameView;

	ImageView playImage,micImage;
	private TextView fileTypeView,fileNameView,sizeView,dateModifiedView,dateCreatedView;

	private ImageView fileImage;

	private TextView openButton;

	private TextView startDurationView;
	private TextView totalDurationView;
	private SeekBar seekBar;
	MediaPlayer mediaPlayer;
	private ImageView backwardbutton;
	private ImageView forwardbutton;
	private View contentView;
	/**
	 * True while audio should be playing; onPause leaves it set so that callOnResume can restart
	 * playback, while completion, pause and a failed start clear it.
	 */
	boolean isAudioActive = false;
	/**
	 * When true, the next play tap calls startAudio to load the data source; after that, taps only
	 * pause or resume the prepared player.
	 */
	boolean isFirstPlay = true;
	/**
	 * Video position in milliseconds to restore on resume; -1 means there is nothing to restore.
	 */
	private int resumePosition = -1;

	private boolean isFromKeyboard = false;
	private boolean isFromCamera = false;
	private boolean isFromAudio = false;

	TextView playButton;
	private boolean isGroup = false;
	private MConversation conversation;
	/**
	 * Per-send outcome counters; handleUI finishes the send once their sum equals
	 * capturedList.size().
	 */
	private int failCount = 0,successCount = 0;
	/**
	 * Result code set on every finishing path of handleUI, both after success and after failure.
	 */
	private int  failResultCode = 2;
	private boolean isFromShare = false;
	private String currentDocId = "";
	/**
	 * Folder to upload into; the value "0" means no folder is chosen yet, and the action button
	 * refuses to upload while it stays "0".
	 */
	private String folderId = "0";
	public final int MSG_SEND_UNAUTHORIZED = -3;
	public boolean isImSettingChanged = false;
	/**
	 * Set by the forward and backward buttons and consumed by the next run of progressRunnable,
	 * which does the actual 10-second seek.
	 */
	boolean seekForward = false;
	boolean seekBackward = false;

	/**
	 * Builds the screen from the intent extras: it picks one of three preview layouts by
	 * headerName, decides whether the thumbnail grid and the folder chooser are shown, then adds
	 * the header bar and shows the last item. It reads _instance throughout, so onCreate must set
	 * that first.
	 */
	protected void callOnCreate()
   {
       setContentView(R.layout.attachment_preview_screen);

       Intent intent = getIntent();
       Bundle extras = intent.getExtras();

       if (extras != null) {
           headerName = extras.getString("headerName", "");
           convId = extras.getString("convId");
           // The list comes from the "captured_list" extra here; it is read again from
           // "capturedList" below when shareValue is 230.
           capturedList = (ArrayList<CustomGalleryItem>) intent.getSerializableExtra("captured_list");

           // A non-empty defaultMessage becomes the caption of the first item only, and only if
           // the list has items.
           if (extras.containsKey("defaultMessage") && extras.getString("defaultMessage") != null && extras.getString("defaultMessage").length() > 0) {
               if (capturedList != null && capturedList.size() > 0) {
                   capturedList.get(0).caption = extras.getString("defaultMessage");
               }
           }

           isFromChat = extras.getBoolean("fromChat", false);
           isFromMediaUpload = extras.getBoolean("fromMediaUpload", false);
           isFromKeyboard = extras.getBoolean("fromKeyboard", false);
           isFromShare = extras.getBoolean("fromShare", false);
           isFromGallery = extras.getBoolean("fromGallery", false);
           isFromFile = extras.getBoolean("fromFile", false);

           // A share never counts as a chat, even when the fromChat extra is true, so the share
           // branches below are the ones taken.
           if (isFromShare) {
               userName = extras.getString("userName", "");
               isFromChat = false;
           }

           isFromCompose = extras.getBoolean("fromCompose", false);
           isFromCamera = extras.getBoolean("fromCamera", false);
           isFromAudio = extras.getBoolean("fromAudio", false);
           isFromUploadFile = extras.getBoolean("fromUploadFile", false);
		   isFromUploadNewVersion = extras.getBoolean("fromUploadNewVersion", false);
           currentDocId = extras.getString("currentSelDocID", "");
           // When extras are present and carry no folderId this becomes "", not the field's
           // default "0".
           folderId = extras.getString("folderId", "");
           shareValue = extras.getInt("shareValue");

       }

       // A shareValue of 230 switches the screen into the upload flow and takes the list from the
       // other extra key.
       if (shareValue == 230) {
           isFromUploadFile = true;
           capturedList = (ArrayList<CustomGalleryItem>) intent.getSerializableExtra("capturedList");
       }

 	   // For a new version of an existing document the caption is disabled and used only as a hint
 	   // naming the file, and the notify checkbox row is shown.
 	   if (isFromUploadNewVersion) {
           int res_id = R.id.notify_new_file_version_layout;
           findViewById(res_id).setVisibility(View.VISIBLE);
           if (capturedList != null && !capturedList.isEmpty()) {
              findViewById(R.id.caption).setEnabled(false);
        	   EditText editText = findViewById(R.id.caption);
        	   editText.setHintTextColor(Color.LTGRAY);
			   editText.setHint(getString(R.string.str_uploaded_new_version)+ " " + capturedList.get(0).fileName);
               // Tapping anywhere on the row toggles the checkbox, which fires the listener below.
               findViewById(res_id).setOnClickListener(view -> {
				findViewById(R.id.notify_checkbox).performClick();
		   });
			   CheckBox checkBox = findViewById(R.id.notify_checkbox);
               // The checkbox's drawable is swapped between a verified mark and an empty circle
               // each time it changes.
               checkBox.setOnCheckedChangeListener((compoundButton, b) -> UiUtility.setThemeColourToTextDrawable(this, "#3273c3", checkBox.isChecked() ? ContextCompat.getDrawable(AttachmentPreviewActivity.this, R.drawable.ic_verified): ContextCompat.getDrawable(AttachmentPreviewActivity.this, R.drawable.ic_circle) , checkBox, true));

		   }
        }


        try{

			// Images are stretched to the target view size and decoded as RGB_565, two bytes per
			// pixel, to keep memory use down.
			displayOptions = new DisplayImageOptions.Builder()
					.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.showImageOnLoading(null)
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();



			BaseImageDecoder decorder = new BaseImageDecoder(false);
			SmartUriDecoder smartUriDecoder = new SmartUriDecoder(_instance.get(), getContentResolver(), decorder );

			// Ten loader threads, last-in-first-out so the most recently requested image loads
			// first, a 100 MB disc cache (104857600 bytes) and a 40 MB memory cache held through
			// weak references.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(_instance.get())
					.defaultDisplayImageOptions(displayOptions)
					.threadPoolSize(10)
					.memoryCache(new WeakMemoryCache())
					.denyCacheImageMultipleSizesInMemory()
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.discCacheSize(100*1024*1024)
					.memoryCacheSize(40*1024*1024)
					.imageDecoder(smartUriDecoder)
					.build();

			// ImageLoader is a process-wide singleton; any failure while configuring it is only
			// printed, so imageLoader can be left null.
			imageLoader= ImageLoader.getInstance();
			imageLoader.init(config);

		}catch(Exception ex){
			ex.printStackTrace();
		}

        previewLayout = (RelativeLayout)findViewById(R.id.preview_attachment_layout);
        // Index 0 is the item shown first; every handler reads this tag with Integer.parseInt to
        // find the current item.
        previewLayout.setTag(0);

        // Audio layout: seek bar, play, mic, forward and backward controls, all wired to this
        // activity's onClick and seek bar callbacks.
        if(headerName != null && headerName.equalsIgnoreCase("Audio"))
        {

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            params.setMargins(0, UiUtility.dpToPx(_instance.get(), 50.0F), 0, 0);
            LayoutInflater inflater = getLayoutInflater();
            contentView =  inflater.inflate(R.layout.audio_preview, null);
            contentView.setLayoutParams(params);
            micImage = (ImageView) contentView.findViewById(R.id.mic_img);

            seekBar = (SeekBar)contentView.findViewById(R.id.seekBar);
            playButton = (TextView)contentView.findViewById(R.id.img_play);
            startDurationView = (TextView)contentView.findViewById(R.id.start_duration_txt);
            totalDurationView = (TextView)contentView.findViewById(R.id.total_duration_txt);
            backwardbutton=(ImageView)contentView.findViewById(R.id.backward);
            forwardbutton=(ImageView)contentView.findViewById(R.id.forward);
            backwardbutton.setOnClickListener(_instance.get());
            forwardbutton.setOnClickListener(_instance.get());
            playButton.setOnClickListener(_instance.get());
            micImage.setOnClickListener(_instance.get());
            seekBar.setOnSeekBarChangeListener(_instance.get());
            // mediaPlayer exists only in the audio layout, which is why the other paths test it
            // for null before use.
            mediaPlayer = new MediaPlayer();

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // App type 6 keeps the layout's own colors; every other type tints the mic and the
            // seek bar.
            if (EngageApp.getAppType() != 6) {
                micImage.setColorFilter(ContextCompat.getColor(_instance.get(), R.color.home_text_color));
                seekBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(_instance.get(), R.color.grey_about), PorterDuff.Mode.SRC_ATOP));
                seekBar.getThumb().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(_instance.get(), R.color.grey_about), PorterDuff.Mode.SRC_ATOP));
            }

            // At the end of a clip, the play icon is restored and isAudioActive is cleared so that
            // callOnResume won't restart it.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {

                @Override
                public void onCompletion(MediaPlayer mp)
                {
                    isAudioActive = false;
                    playButton.setText(getString(R.string.fas_fa_play));
                    handler.removeCallbacksAndMessages(progressRunnable);
                }
            });
        }
        else if(headerName != null && headerName.equalsIgnoreCase("File"))
        {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            LayoutInflater inflater = getLayoutInflater();
            contentView =  inflater.inflate(R.layout.file_preview, null);
            contentView.setLayoutParams(params);
            dateCreatedView = (TextView) contentView.findViewById(R.id.txtDateCreated);
            sizeView= (TextView) contentView.findViewById(R.id.txtsize);
            dateModifiedView = (TextView) contentView.findViewById(R.id.txtDateModified);
            fileNameView= (TextView) contentView.findViewById(R.id.txtFileName);
            fileTypeView= (TextView) contentView.findViewById(R.id.txtFileType);
            fileImage= (ImageView) contentView.findViewById(R.id.imgFile);
            openButton=(TextView)contentView.findViewById(R.id.btn_open);
            openButton.setOnClickListener(_instance.get());
            PressEffectHelper.attach(openButton);

        }else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            LayoutInflater inflater = getLayoutInflater();
            contentView =  inflater.inflate(R.layout.media_preview, null);
            contentView.setLayoutParams(params);

            videoView = (VideoView) contentView.findViewById(R.id.videoView);
            previewImage = (ImageView)contentView.findViewById(R.id.main_preview_image);
            playImage = (ImageView) contentView.findViewById(R.id.main_play_image);
            seekBar = (SeekBar)contentView.findViewById(R.id.seekBar);
            mediaController = new MediaController(_instance.get());
            mediaController.setAnchorView(videoView);
        }

        previewLayout.addView(contentView);
        folderNameView = (TextView) findViewById(R.id.folder_name_view);
        gridView = (GridView) findViewById(R.id.gridMedia);

        headerLayout= (LinearLayout) findViewById(R.id.preview_header);
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);

        // Multi-item sources show the grid; single captures from the camera, audio recorder,
        // keyboard or a new-version upload hide it and show a divider.
        if(isFromChat || isFromUploadFile || isFromCompose || isFromFile || isFromUploadNewVersion || isFromMediaUpload ){
            if(!isFromCamera && !isFromAudio && !isFromUploadNewVersion && !isFromKeyboard)
            {
                // The layout listener resizes the preview when the soft keyboard opens or closes;
                // onDestroy removes it.
                rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
                // The adapter gets the same item listener as the grid, so its delete icon also
                // reaches itemClickListener.
                adapter = new AttachmentPreviewAdapter(getApplicationContext(),_instance.get(),imageLoader,itemClickListener);
                adapter.setFromChatFlag(isFromChat);
                gridView.setOnItemClickListener(itemClickListener);
                adapter.setHeaderName(headerName);
                gridView.setVisibility(View.VISIBLE);
                // Called after the adapter exists so that the column count is set; in the
                // grid-less branch the adapter is null and only the preview size changes.
                updateGridLayout(getResources().getConfiguration().orientation);
                adapter.addAll(capturedList);
                adapter.setFromShareFlag(isFromShare);
                if(shareValue == 230) {
                    adapter.setFromShareFlag(true);
                }
                gridView.setAdapter(adapter);
            }else {
                gridView.setVisibility(View.GONE);
               findViewById(R.id.divider_view).setVisibility(View.VISIBLE);
                updateGridLayout(getResources().getConfiguration().orientation);
            }

			// The document-upload flow shows a folder chooser card, except for a new version,
			// whose folder is already fixed.
			if (isFromUploadNewVersion) {
                findViewById(R.id.cardview).setVisibility(View.GONE);
            }else if(isFromUploadFile) {
                findViewById(R.id.select_folder_layout).setOnClickListener(_instance.get());
                findViewById(R.id.cardview).setVisibility(View.VISIBLE);
                findViewById(R.id.select_folder_layout).setVisibility(View.VISIBLE);
                // For app type 7 the default target is the upload folder named "Network Drive"
                // under the root entry "0"; if none matches, folderId stays as passed.
                if (EngageApp.getAppType() == 7) {
                    MFolder projectFolder = (MFolder) DocsCache.masterDocsList.get("0");
                    if (projectFolder != null && projectFolder.uploadFolders != null && projectFolder.uploadFolders.size() > 0) {
                        for (MFolder folder : projectFolder.uploadFolders) {
                            if (folder.name.equalsIgnoreCase("Network Drive")) {
                                folderId = folder.id;
                                break;
                            }
                        }
                    }
                } else {
                    // Placeholder folder ids and the root id are replaced by the id of the upload
                    // folder named "My Drive" when one exists.
                    if (folderId != null && folderId.equalsIgnoreCase("PROJECT") || folderId.equalsIgnoreCase("GROUP")
                            || folderId.equalsIgnoreCase("REPORTS_FOLDER_NAME")
                            || folderId.equalsIgnoreCase("Network Drive")
                            || folderId.equalsIgnoreCase("0")
                            || folderId.equalsIgnoreCase("DEPARTMENT")
                            || (folderId.equalsIgnoreCase("OPPORTUNITY")
                                    && Cache.lastUploadFolderId.equals("0"))) {

                        MFolder projectFolder = (MFolder) DocsCache.masterDocsList.get("0");
                        if (projectFolder != null && projectFolder.uploadFolders != null && projectFolder.uploadFolders.size() > 0) {
                            for (MFolder folder : projectFolder.uploadFolders) {
                                if (folder.name.equalsIgnoreCase("My Drive")) {
                                    folderId = folder.id;
                                    break;
                                }
                            }
                        }

                    } else if (folderId.equals("0")) {
                        folderId = Cache.lastUploadFolderId;
                    }
                }

                // Shows the chosen folder's name and sets the caption hint and length limit for
                // it.
                updateFolderName();
            }

            // Compose and media-upload flows send no caption, so the caption field is hidden.
            if(isFromCompose || isFromMediaUpload){
                findViewById(R.id.caption).setVisibility(View.GONE);
            }
        }else if(isFromShare){
            rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            adapter = new AttachmentPreviewAdapter(getApplicationContext(),_instance.get(),imageLoader,itemClickListener);
            gridView.setOnItemClickListener(itemClickListener);
            adapter.setHeaderName(headerName);
            updateGridLayout(getResources().getConfiguration().orientation);
            adapter.addAll(capturedList);
            adapter.setFromShareFlag(isFromShare);
            gridView.setAdapter(adapter);
        }else {
            // Any other source has no caption or grid, so the whole bottom panel is hidden.
            findViewById(R.id.preview_bottom_layout).setVisibility(View.GONE);
        }

        // The video listeners are attached only for the media layout, because videoView is null in
        // the audio and file layouts.
        if(headerName.equalsIgnoreCase("audio") || headerName.equalsIgnoreCase("file")){
            //no listener
        }else {

            // When a video ends, the resume position is cleared and the play overlay comes back.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    resumePosition = -1;
                    playImage.setVisibility(View.VISIBLE);
                }
            });

            // A touch on a playing video shows the play overlay, while a press on a stopped one
            // shows the controller; returning false lets the touch reach the view's normal
            // handling.
            videoView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if(videoView.isPlaying())
                    {
                        playImage.setVisibility(View.VISIBLE);
                        mediaController.hide();
                    }else if (hasVideoError) {
                        playImage.setVisibility(View.GONE);
                        mediaController.hide();
                    }else if(event.getAction() == MotionEvent.ACTION_DOWN){
                        playImage.setVisibility(View.GONE);
                        mediaController.show();

                    }else if (event.getAction() == MotionEvent.ACTION_UP){
                        playImage.setVisibility(View.GONE);
                        v.performClick();
                    }
                    return false;
                }
            });

            videoView.setOnErrorListener(mErrorListener);

        }

		// Builds the header bar: a back/cancel button, a title from getHeaderBarName and an action
		// button whose label depends on the source.
		LayoutInflater mInflater = (LayoutInflater) _instance.get()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = mInflater.inflate(R.layout.officechat_custom_headerbar, null);
		v.findViewById(R.id.header_bg).setBackgroundColor(ContextCompat.getColor(_instance.get(), R.color.theme_color_dark));

		headerTitle = (TextView) v.findViewById(R.id.activity_title);
		headerTitle.setText(getHeaderBarName());
		headerTitle.setTextColor(getResources().getColor(R.color.header_bar_title_txt_color));
		headerTitle.setVisibility(View.VISIBLE);

		TextView cancelBtn = (TextView)v.findViewById(R.id.action_cancel);
		MAThemeUtil.INSTANCE.setTextViewColor(cancelBtn, ContextCompat.getColor(_instance.get(), R.color.header_bar_icon_txt_color));
		cancelBtn.setOnClickListener(_instance.get());
		cancelBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.logo_with_arrow, 0, 0, 0);
		cancelBtn.setVisibility(View.VISIBLE);

		Button send = (Button) v.findViewById(R.id.action_btn);
		send.setOnClickListener(_instance.get());
		send.setTextColor(getResources().getColor(R.color.header_bar_icon_txt_color));
		send.setVisibility(View.VISIBLE);
		send.setAllCaps(false);

		PressEffectHelper.attach(send);
		PressEffectHelper.attach(cancelBtn);

		// In chat, camera and audio captures turn cancel into "retake"; when message acks are
		// enabled, messageSettings 3 or 5 shows its matching icon and any other value hides it.
		if(isFromChat){
			send.setText(getResources().getString(R.string.str_send));
			if(isFromCamera || isFromAudio){
				cancelBtn.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
				cancelBtn.setText(getResources().getString(R.string.str_retake));
			}
			if(Utility.getChatMsgAckOptionSettings(_instance.get())){
				if(Cache.messageSettings == 3){
					settingsImage = (ImageView)v.findViewById(R.id.img_settings);
					settingsImage.setImageResource(R.drawable.ic_self_destruct_selected);
					settingsImage.setColorFilter(ContextCompat.getColor(_instance.get(), R.color.theme_color), PorterDuff.Mode.SRC_IN);
					settingsImage.setVisibility(View.VISIBLE);
				}else if(Cache.messageSettings == 5){
					settingsImage = (ImageView)v.findViewById(R.id.img_settings);
					settingsImage.setImageResource(R.drawable.ic_read_recipt_selected_attachment);
					settingsImage.setColorFilter(ContextCompat.getColor(_instance.get(), R.color.theme_color), PorterDuff.Mode.SRC_IN);
					settingsImage.setVisibility(View.VISIBLE);
				}else {
					v.findViewById(R.id.img_settings).setVisibility(View.GONE);

				}
			}else{
				v.findViewById(R.id.img_settings).setVisibility(View.GONE);
			}
		}else {
			// Share labels the button "Share" and always hides the settings icon, whichever branch
			// is taken.
			if(isFromShare){
				send.setText(getResources().getString(R.string.str_share));
				if(Utility.getChatMsgAckOptionSettings(_instance.get())){
					settingsImage = (ImageView)v.findViewById(R.id.img_settings);
					settingsImage.setVisibility(View.GONE);

				}else {
					v.findViewById(R.id.img_settings).setVisibility(View.GONE);
				}

			}else {
				// Uploads label it "Upload"; compose and media upload label it "Attach", and
				// camera or audio captures get "retake" in place of the back arrow.
				if(isFromUploadFile || isFromUploadNewVersion){
					send.setText(getResources().getString(R.string.actionbar_upload));
					if(isFromCamera || isFromAudio){
						cancelBtn.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
						cancelBtn.setText(getResources().getString(R.string.str_retake));
					}
				}else if(isFromCompose || isFromMediaUpload){
					send.setText(getResources().getString(R.string.str_attach));
					if(isFromCamera || isFromAudio){
						cancelBtn.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
						cancelBtn.setText(getResources().getString(R.string.str_retake));
					}else{
						cancelBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.logo_with_arrow, 0, 0, 0);
					}
				}
			}
		}
		headerLayout.addView(v);

        // Outside chat the caption field is prefilled from the first item's caption, although
        // showItem below then replaces it with the last item's caption.
        if(!isFromChat) {
            if(capturedList != null && !capturedList.isEmpty())
            ((EditText) findViewById(R.id.caption)).setText(capturedList.get(0).caption);
        }
        // Opens on the last item; since the tag is still 0, showItem first clears the selection
        // flag of item 0 and then selects the last one.
        if(capturedList != null && !capturedList.isEmpty())
        showItem(capturedList.size()-1);
        // Outside chat the caption gets the emoji filter.
        if(!isFromChat){
            EditText captionEdittext = (EditText) findViewById(R.id.caption);

            Utility.setEmojiFilter(captionEdittext);
        }
    }


	/**
	 * Runs the set-up that onCreate skipped when no push service existed yet, then the start and
	 * resume steps that onStart and onResume skip while the service isn't running.
	 */
	@Override
	public void	onServiceStartCompleted() {
		Log.d("AttachmentPreviewActivity", "onServiceStartCompleted() : BEGIN ");
		super.onServiceStartCompleted();
		callOnCreate();
		callOnStart();
		callOnResume();
		Log.d("AttachmentPreviewActivity", "onServiceStartCompleted() : END ");
	}

	/**
	 * Single click handler for every control that callOnCreate wired to _instance; it dispatches
	 * on the view id.
	 */
	@Override
	public void onClick(View view)
	{
		int id = view.getId();

		// Cancel returns 2012 with no data for camera or audio captures, so the caller can retake,
		// and 0 for every other source.
		if (id == R.id.action_cancel) {
			if (isFromCamera || isFromAudio) {
				setResult(2012,null);
			} else {
				setResult(0);
			}
			handleBackKey();

		} else if (id == R.id.btn_open) {

			// The open button's tag is the item index, set by showItem.
			int tag = Utility.getViewTag(view);
			String path = capturedList.get(tag).sdcardPath;
			isActivityPerformed = true;
			FileUtility.openAttachmentWithFileFormat(path, FileUtility.getExtentionOfFile(path), _instance.get(), 0, mHandler, null);

		} else if (id == R.id.mic_img) {
			// The mic starts playback of the tagged item; isFirstPlay becomes false only if
			// startAudio succeeded.
			try
			{
				startAudio(view);
				isFirstPlay = !isAudioActive;
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (id == R.id.img_play) {
			// The first tap loads and starts the clip; later taps toggle between pause and resume
			// on the prepared player and restart or stop the progress updates.
			if (isFirstPlay)
			{
				startAudio(view);
				isFirstPlay = !isAudioActive;
			} else {
				if (!mediaPlayer.isPlaying()) {
					isAudioActive = true;
					mediaPlayer.start();
					handler.postDelayed(progressRunnable, 100);
					playButton.setText(getString(R.string.fas_fa_pause));
				} else {
					isAudioActive = false;
					mediaPlayer.pause();
					playButton.setText(getString(R.string.fas_fa_play));
					handler.removeCallbacksAndMessages(progressRunnable);
				}
			}

		} else if (id == R.id.activity_title_logo) {
			isActivityPerformed = true;
			onBackPressed();

		} else if (id == R.id.main_play_image) {
			// The play overlay does nothing without a video view and controller, or after a
			// playback error.
			if(videoView == null || mediaController == null || hasVideoError)
				return;
			// Pausing stores the position so that a later resume can seek back to it; starting
			// clears the thumbnail background and any stored position.
			if (videoView.isPlaying()) {
				playImage.setVisibility(View.VISIBLE);
				resumePosition = videoView.getCurrentPosition();
				videoView.pause();
			} else {
				videoView.setBackgroundResource(0);
				playImage.setVisibility(View.GONE);
				videoView.start();
				mediaController.show();
				resumePosition = -1;
			}

		} else if (id == R.id.action_btn) {
			// The chosen folder is remembered for the next upload screen before any send or
			// result.
			Cache.lastUploadFolderId = folderId;
			// a chat's attachments (a conversation's convId) go out as a share to it does
			if(isFromShare || isFromChat && convId != null){
				if(capturedList.size() > 0){

					// The text in the caption box belongs to the item on screen, so it is saved
					// into that item before sending.
					int tag = Integer.parseInt(previewLayout.getTag().toString());
					EditText editText = (EditText) findViewById(R.id.caption);
					capturedList.get(tag).caption = editText.getText().toString();
					boolean isNetworkAvailable = Utility.isNetworkAvailable(getApplicationContext());
					Message message;
					// Airplane mode with no network and a plain lack of network each post their
					// own error message to mHandler instead of sending.
					if(Utility.isAirplaneMode(getApplicationContext()) && !isNetworkAvailable)
						message = mHandler.obtainMessage(-1, -162, 1,getString(R.string.in_airplane_mode)
								+ " "
								+ getString(R.string.app_name));
					else if(!isNetworkAvailable) {
						message = mHandler.obtainMessage(2, -168, -168);
					} else {
						Bundle bundle = getIntent().getExtras();
						if (bundle != null) {
							isGroup = bundle.getBoolean("isGroup", false);
							// With no conversation id and a one-to-one target, a new conversation
							// is requested; the attachments are sent when its response (261)
							// reaches cacheModified.
							if (convId == null && !isGroup) {
								String colleagueId = bundle.getString("colleague_felix_id", "");
								RequestUtility.startOCNewConversationRequest(_instance.get(), _instance.get(), colleagueId, "", "", "", 1, "", "", "", getIHttpTransactionListener());
							} else if (convId != null) {
								// With a known id, the conversation comes from the cache; a new
								// one-to-one chat is created locally, and a group is looked up in
								// the teams cache and then in the share search list.
								conversation = MAConversationCache.getInstance().getConversationFromMaster(convId);
								if (conversation == null && !isGroup) {
									// First time 1:1 conversation
									String colleagueId = bundle.getString("colleague_felix_id", "");
									MUser colleague = MAColleaguesCache.getInstance().getColleague(colleagueId);
									conversation = MAConversationCache.getInstance().addChat(convId, new String[]{colleagueId, Engage.felixId}, getApplicationContext(), true, true, colleague != null ? colleague.name : "");
									conversation.isGroup = isGroup;
								} else if (conversation == null) {
									// First time group conversation, retrieve the team from the search list
									conversation = MATeamsCache.getTeam(convId);
									if (conversation == null) {
										conversation = (MConversation) MATeamsCache.searchListForShare.getElement(convId);
									}
									if (conversation != null) {
										conversation.isGroup = isGroup;
									}
								}
								// The dialog starts at "1 of N"; handleUI advances it as each
								// upload reports back.
								showProgressDialog();
								progressDialog.setProgress("1",capturedList.size()+"");
								for (int i = 0; i < capturedList.size(); i++) {
									sendAttachment2(capturedList.get(i));
								}
							}
						}
						// Returning here skips the handler post below, which runs only on the two
						// network error paths.
						return;
					}
					mHandler.sendMessage(message);
				}
				return;
			}

			// The non-chat flows only return the edited list to the caller through the result
			// intent.
			if(capturedList.size() <= 0 ) return;

			int tag = Integer.parseInt(previewLayout.getTag().toString());
			EditText editText = (EditText) findViewById(R.id.caption);
			String description = editText.getText().toString();
			capturedList.get(tag).caption = description;
			// Uploads to a server for which isCurrentSever is false use one description for every
			// item, so the text on screen is copied to all of them.
			if((isFromUploadFile || isFromUploadNewVersion) && !Utility.isCurrentSever(_instance.get())){
				for(int i = 0; i < capturedList.size(); i++){
					CustomGalleryItem item = capturedList.get(i);
					item.caption = description;
				}
			}
			Intent intent = new Intent();
			if(isFromCompose){
				intent.putExtra("updated_list", capturedList);
				intent.putExtra("mimetype", "image/video");
			}else if(isFromChat || isFromMediaUpload){
				intent.putExtra("captured_list", capturedList);

			}else if (isFromUploadNewVersion) {
				// Asking to notify others of a new version requires a message; an empty caption
				// keeps the screen open with a toast.
				if (description.isEmpty() && ((CheckBox) findViewById(R.id.notify_checkbox)).isChecked()) {
					MAToast.makeText(_instance.get(), getString(R.string.str_enter_message), Toast.LENGTH_SHORT);
					return;
				}
				intent.putExtra("captured_list", capturedList);
				intent.putExtra("notify_new_version", ((CheckBox) findViewById(R.id.notify_checkbox)).isChecked());
				intent.putExtra("folderId", folderId);
				intent.putExtra("currentSelDocID", currentDocId);
				intent.putExtra("fromUploadNewVersion", isFromUploadNewVersion);
			}else if(isFromUploadFile){
				// An upload can't go out until a real folder is picked, since "0" means none.
				if(folderId.equalsIgnoreCase("0")){
					MAToast.makeText(this, getString(R.string.str_select_folder), Toast.LENGTH_SHORT);
					return;
				}
				intent.putExtra("captured_list", capturedList);
				intent.putExtra("folderId", folderId);
				Cache.lastUploadFolderId = folderId;
			}
			// The result must be set before handleBackKey, because finish delivers whatever result
			// is set at that moment.
			setResult(RESULT_OK,intent);
			handleBackKey();

		} else if (id == R.id.img_settings) {
			return;
		} else if (id == R.id.select_folder_layout) {
			Intent intent = new Intent(_instance.get(), DocsListActivity.class);
			intent.putExtra("isShareFlow", true);
			intent.putExtra("intentDocId", folderId);
			intent.putExtra("fromFolderChooser", true);
			intent.putExtra("isFromUpload", true);
			isActivityPerformed = true;
			startActivityForResult(intent, 100);

		} else if (id == R.id.forward) {
			if(mediaPlayer.isPlaying())
				seekForward=true;
			else
				return;
			handler.removeCallbacksAndMessages(progressRunnable);

		} else if (id == R.id.backward) {
			if(mediaPlayer.isPlaying())
				seekBackward=true;
			else
				return;
			handler.removeCallbacksAndMessages(progressRunnable);
		}
	}

	/**
	 * Runs every 100 ms while audio plays: it applies any pending 10-second seek, then shows
	 * elapsed and remaining time. For example, at 65000 ms of a 300000 ms clip, a forward tap
	 * seeks to 75000, which shows "01:15" and "- 03:45" (225 s left). A seek that would pass the
	 * end or go below 0 is skipped, but the flag is still cleared.
	 */
	private Runnable		progressRunnable	= new Runnable() {

		@Override
		public void run()
		{
			if (mediaPlayer != null && mediaPlayer.isPlaying())
			{
				int startPosition = mediaPlayer.getCurrentPosition();
				if (seekForward) {
					if ((startPosition + 10000) <= mediaPlayer.getDuration()) {
						mediaPlayer.seekTo(startPosition + 10000);
						startPosition = mediaPlayer.getCurrentPosition() + 10;
					} else {
						startPosition = mediaPlayer.getCurrentPosition();
					}
					seekForward = false;

				} else if (seekBackward ) {
					if ((startPosition - 10000) >= 0) {
						mediaPlayer.seekTo(startPosition - 10000);
						startPosition = mediaPlayer.getCurrentPosition() - 10;
					} else {
						startPosition = mediaPlayer.getCurrentPosition();
					}
					seekBackward = false;
				} else {
					startPosition = mediaPlayer.getCurrentPosition();
				}

				// Minutes are whole seconds divided by 60 and seconds are the remainder, so 75000
				// ms gives 75 s, shown as "01:15".
				startDurationView.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toSeconds(startPosition) / 60, TimeUnit.MILLISECONDS.toSeconds(startPosition) % 60));
				totalDurationView.setText("- " + String.format("%02d:%02d", TimeUnit.MILLISECONDS.toSeconds(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) / 60, TimeUnit.MILLISECONDS.toSeconds(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) % 60));
				// Setting progress in code doesn't seek back, because onProgressChanged seeks only
				// when fromUser is true.
				seekBar.setProgress(startPosition);


				handler.postDelayed(this, 100);
			}
		}
	};

	/**
	 * Handles grid taps: the delete icon removes that item, a tap on an existing item shows it,
	 * and a position past the end of the list returns the list to the caller.
	 */
	private AdapterView.OnItemClickListener	itemClickListener	= new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			if (view.getId() == R.id.imgDelete) {

				// Audio is stopped and reset before removal so the player holds no source from the
				// removed item.
				if(mediaPlayer != null && mediaPlayer.isPlaying()){
					mediaPlayer.stop();
					mediaPlayer.reset();
					handler.removeCallbacks(progressRunnable);
				}

				// The current caption is saved into the shown item first, because removal and
				// showItem rewrite the caption box.
				int tag = Integer.parseInt(previewLayout.getTag().toString());

				EditText editText = (EditText) findViewById(R.id.caption);
				capturedList.get(tag).caption = editText.getText().toString();
				// Audio and file items have no cached thumbnail drawable, so they are removed
				// without touching the drawable cache.
				if(headerName.equalsIgnoreCase("audio") || headerName.equalsIgnoreCase("file")){
					removeAttachment(AttachmentPreviewActivity.this, position, false);
				}else {
					removeAttachment(AttachmentPreviewActivity.this, position, true);
				}

			} else {
				int tag = Integer.parseInt(previewLayout.getTag().toString());

				EditText editText = (EditText) findViewById(R.id.caption);
				String description = editText.getText().toString();
				capturedList.get(tag).caption = description;

				// A position inside the list just switches the preview; any larger position ends
				// the screen with the list and isFromAttachment set to true.
				if (capturedList.size() > position) {
					showItem(position);
				} else {
					if (isFromUploadFile && !Utility.isCurrentSever(_instance.get())) {
						for (int i = 0; i < capturedList.size(); i++) {
							CustomGalleryItem item = capturedList.get(i);
							item.caption = description;
						}
					}
					Intent intent = new Intent();
					intent.putExtra("captured_list", capturedList);
					intent.putExtra("isFromAttachment", true);
					if (isFromShare) {
						setResult(REQ_CODE_BACK,intent);
					} else
						setResult(2012,intent);
					handleBackKey();
				}
			}

		}
	};

	/**
	 * Last keyboard state seen by layoutListener; null until the first layout pass, so the first
	 * pass always runs.
	 */
	private Boolean keyboardShown;
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
			// The keyboard counts as shown when the root view is taller than the root layout by
			// more than the content area's top offset, which covers the status and title bars.
			int		heightDiff	= rootLayout.getRootView()
					.getHeight()
					- rootLayout.getHeight();
			int contentViewTop = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
			// The views below are laid out again only when the keyboard comes or goes: setting
			// their layout params starts another layout pass, which calls this again.
			if (Boolean.valueOf(heightDiff > contentViewTop).equals(keyboardShown))
				return;
			keyboardShown = heightDiff > contentViewTop;
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			int screenWidth = displaymetrics.widthPixels;
			// Keeps three quarters of the screen width for the preview while the keyboard is up;
			// for example, 1080 px becomes 810 px.
			screenWidth = screenWidth - screenWidth / 4;
			// Audio and file previews are not resized; the grid is shown again once the keyboard
			// closes.
			if(headerName.equalsIgnoreCase("audio") || headerName.equalsIgnoreCase("file")){
				if(heightDiff > contentViewTop){
					return;
				}else
					gridView.setVisibility(View.VISIBLE);
			}else {
				// With the keyboard up, the video and image are narrowed and center-cropped, and
				// the early return leaves the grid as it is.
				if(heightDiff > contentViewTop){
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.CENTER_IN_PARENT);

					videoView.setLayoutParams(params);
					previewImage.setLayoutParams(params);

					previewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
					return;

				}else {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.CENTER_IN_PARENT);

					videoView.setLayoutParams(params);
					previewImage.setLayoutParams(params);

					previewImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

				}
				gridView.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * On a playback error the video is stopped, cleared and painted black, and a toast is shown;
	 * returning true marks the error as handled, so the completion listener isn't called.
	 */
	private MediaPlayer.OnErrorListener		mErrorListener		= new MediaPlayer.OnErrorListener()
	{
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra)
		{
			hasVideoError = true;

			MAToast.makeText(_instance.get(), R.string.str_video_pay_error, Toast.LENGTH_LONG);
			if (videoView != null)
			{
				videoView.stopPlayback();
				resumePosition = -1;
				videoView.setBackgroundDrawable(null);
				videoView.setVideoURI(null);
				videoView.setBackgroundColor(_instance.get()
						.getResources()
						.getColor(R.color.black));
			}
			return true;
		}
	};




	/**
	 * Releases the audio player and its progress updates, removes the keyboard listener and closes
	 * the progress dialog before the activity goes away.
	 */
	@Override
	protected void onDestroy()
	{
		if (mediaPlayer != null)
		{
			if (mediaPlayer.isPlaying())
				mediaPlayer.stop();
			mediaPlayer.release();
			handler.removeCallbacks(progressRunnable);
		}
	
		isAudioActive = false;
		rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		super.onDestroy();
	}

	/**
	 * Back returns a result matching the source: 2012 with no data for camera or audio captures, 0
	 * for a new version, and otherwise the list with its captions saved and isFromAttachment set
	 * to false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(isFromCamera || isFromAudio){
				setResult(2012,null);
				handleBackKey();
				return true;
			}else if(isFromUploadNewVersion) {
				setResult(0);
				handleBackKey();
			}else{
				// The shown item's caption is saved first; for non-current servers in the upload
				// flow that text is applied to every item.
				if(capturedList.size()> 0){
					int tag = Integer.parseInt(previewLayout.getTag().toString());
					EditText editText = (EditText) findViewById(R.id.caption);
					String description = editText.getText().toString();
					capturedList.get(tag).caption = description;

					if(isFromUploadFile && !Utility.isCurrentSever(_instance.get())){
						for(int i = 0; i < capturedList.size(); i++){
							CustomGalleryItem item = capturedList.get(i);
							item.caption = description;
						}
					}
				}
				Intent intent = new Intent();
				intent.putExtra("captured_list", capturedList);
				intent.putExtra("isFromAttachment", false);
				if(isFromShare){
					setResult(REQ_CODE_BACK,intent);
				}else {
					setResult(2012,intent);
				}
				handleBackKey();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Leaving the screen stops listening for IM settings and feed counts, pauses audio while
	 * keeping isAudioActive so it can restart, and stores the video position before suspending the
	 * view.
	 */
	@Override
	protected void onPause()
	{
		try{
			unRegisterIMsettingsChange();
			unRegisterFeedCountListener();
			if(mediaPlayer != null && mediaPlayer.isPlaying()){
				mediaPlayer.pause();
				playButton.setText(getString(R.string.fas_fa_play));

			}
			if(videoView != null)
			{
				resumePosition = videoView.getCurrentPosition();
				videoView.suspend();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	
		super.onPause();
	}

	/**
	 * Registration and playback restore wait until the push service runs; otherwise
	 * onServiceStartCompleted performs them.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (PushService.isRunning) {
			registerIMsettingsChange(_instance.get());
			callOnResume();
		}
	}

	/**
	 * Restarts audio that was playing when the screen paused, and seeks the video back to the
	 * stored position before resuming it, clearing the stored value so this happens once.
	 */
	private void callOnResume() {
		registerFeedCountListener(_instance.get());
		if (mediaPlayer!= null && isAudioActive) {
			mediaPlayer.start();
			handler.postDelayed(progressRunnable, 100);
		}
		if (resumePosition != -1) {
			videoView.requestFocus();
			videoView.seekTo(resumePosition);
			resumePosition = -1;
			videoView.resume();
		}
	}


	/**
	 * Only drags by the user seek the player; programmatic progress updates from progressRunnable
	 * are ignored.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser)
	{
		if (mediaPlayer != null && fromUser)
			mediaPlayer.seekTo(progress);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		if (PushService.isRunning) {
			callOnStart();
		}
	}

	/**
	 * Registers for push and ack callbacks while the screen is started; onStop removes both.
	 */
	private void callOnStart() {
		if (PushService.getPushService() != null) {
			PushService.getPushService().registerPushNotifier(_instance.get());
			Cache.setIMsgAckNotifier(_instance.get());
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		Cache.setIMsgAckNotifier(null);
		if (PushService.getPushService() != null) {
			PushService.getPushService().unRegisterPushNotifier(_instance.get());
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar){}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar){}

	/**
	 * MediaPlayerControl callbacks only record or clear the stored video position; the duration,
	 * position and playing state come from videoView.
	 */
	@Override
	public void	start() {
		resumePosition = -1;
	}

	@Override
	public void	pause() {
		resumePosition = videoView.getCurrentPosition();
	}

	@Override
	public int	getDuration() {
		return videoView.getDuration();
	}

	@Override
	public boolean	isPlaying() {
		return videoView
				.isPlaying();
	}

	@Override
	public void	seekTo(int i) {
	}

	@Override
	public int	getBufferPercentage() {
		return 0;
	}

	@Override
	public boolean	canPause() {
		return false;
	}

	@Override
	public boolean	canSeekBackward() {
		return false;
	}

	@Override
	public boolean	canSeekForward() {
		return false;
	}

	@Override
	public int	getCurrentPosition() {
		return videoView.getCurrentPosition();
	}

	@Override
	public int	getAudioSessionId() {
		return 0;
	}

	/**
	 * Makes the item at position the one on screen: it moves the selection flag, updates the
	 * layout tag, fills the matching layout and the caption box, and refreshes the grid. Any
	 * exception is printed, but the grid is still refreshed.
	 */
	private void	showItem(int position)
	{
		try
		{
			hasVideoError = false;
			CustomGalleryItem item = capturedList.get(position);
			// The previous item's flag is cleared by the old tag before the tag is moved, so only
			// one item is marked selected.
			capturedList.get(Integer.parseInt(previewLayout.getTag().toString()))
					.isSeleted = false;
			item.isSeleted = true;
			previewLayout.setTag(position);
			// For audio the player is reset and isFirstPlay set, so the next play tap loads this
			// item's file through startAudio.
			if (headerName.equalsIgnoreCase("Audio")) {
				isFirstPlay = true;
				micImage.setVisibility(View.VISIBLE);
				micImage.setTag(position);
				playButton.setTag(position);
				playButton.setText(getString(R.string.fas_fa_play));
				totalDurationView.setText("- " + item.duration);

				if (mediaPlayer!= null)
				mediaPlayer.reset();
			}else if (headerName.equalsIgnoreCase("File")) {
				fileTypeView.setText(item.type);
				sizeView.setText(FileChooser.getFileSize(item.fileSize));
				fileNameView.setText(item.fileName);
				dateModifiedView.setText(TimeUtility.changeDateFormat(item.updatedAt, "dd MMMM yyyy"));
				dateCreatedView.setText(TimeUtility.changeDateFormat(item.updatedAt, "dd MMMM yyyy"));
				// Items that carry a uri get no open button; others get one tagged with this index
				// for onClick.
				if(item.uri != null && !item.uri.isEmpty()){
					openButton.setVisibility(View.GONE);
				}else {
					openButton.setVisibility(View.VISIBLE);
					openButton.setTag(position);
				}
				// Chat and share use the chat icon set for the file type, while other flows use
				// the document icon set.
				if(isFromChat || isFromShare){
					fileImage.setImageResource(FileUtility.getChatImageFromExtension(item.fileName));
				}else {
					fileImage.setImageResource(FileUtility.getImageForExtension(item.fileName));
				}
			} else {

				if(videoView != null ){
					// A playing or activated video is stopped before switching, so the old clip
					// doesn't keep playing behind the new item.
					if((videoView.isPlaying()) || videoView.isActivated()){
						videoView.stopPlayback();
						resumePosition = -1;
					}else {
						videoView = (VideoView) findViewById(R.id.videoView);
					}
				}else{
					videoView = (VideoView) findViewById(R.id.videoView);
				}
				if (item.mimeType.startsWith("video")
						|| item.mimeType.equalsIgnoreCase("Video"))
				{
					playImage.setVisibility(View.VISIBLE);
					videoView.setMediaController(mediaController);
					videoView.requestFocus();

					// The video background is the cached thumbnail for this path if there is one,
					// otherwise a thumbnail made from the file.
					int index = new CustomDrawable().getIndexOfPath(item.sdcardPath);
					if (index == -1) {
						Bitmap trumb=ThumbnailUtils.createVideoThumbnail(item.sdcardPath,1);
						BitmapDrawable drawable = new BitmapDrawable(trumb);
						videoView.setBackgroundDrawable(drawable);
					} else {
						videoView.setBackgroundDrawable(Cache.attachmentDrawable.get(index).mDrawable);
					}
					videoView.setVideoPath(item.sdcardPath);
					previewImage.setVisibility(View.GONE);
					videoView.setVisibility(View.VISIBLE);
					playImage.setOnClickListener(_instance.get());
				} else {
					playImage.setVisibility(View.GONE);

					imageLoader.displayImage("file://" + item.sdcardPath, previewImage,displayOptions);

					previewImage.setVisibility(View.VISIBLE);
					videoView.setVisibility(View.GONE);
				}
			}



			// In the shared-description upload case the box keeps its current text; otherwise it
			// shows this item's own caption.
			if (isFromUploadFile && !Utility.isCurrentSever(_instance.get())) {
				((EditText) findViewById(R.id.caption)).setText(((EditText) findViewById(R.id.caption)).getText().toString());
			} else
				((EditText) findViewById(R.id.caption)).setText(item.caption);
			if (adapter != null)
				adapter.addAll(capturedList);
		}
		catch (Exception e) {
			if (adapter != null)
				adapter.addAll(capturedList);
			e.printStackTrace();
		}
	}

	/**
	 * Loads the tagged item's file into the player, prepares it synchronously, starts it and
	 * begins the progress updates. On any failure it prints the error, clears isAudioActive and
	 * resets the player, so the caller keeps isFirstPlay true and the next tap retries.
	 */
	private void	startAudio(View view)
	{
		try
		{
			int position = Utility.getViewTag(view);
			CustomGalleryItem item = capturedList.get(position);
			String path = item.sdcardPath;
			if (path != null)
			{
				isAudioActive = true;
				mediaPlayer.setDataSource(getApplicationContext(),Uri.parse("file://" + path));
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
				{
					@Override
					public void onPrepared(MediaPlayer mediaPlayerInstance)
					{
						// The seek bar's range is the clip length in milliseconds, matching the
						// positions that progressRunnable writes.
						seekBar.setMax(mediaPlayerInstance.getDuration());
						seekBar.setProgress(mediaPlayerInstance.getCurrentPosition());
					}
				});

				mediaPlayer.prepare();
				mediaPlayer.start();
				micImage.setVisibility(View.INVISIBLE);
				playButton.setText(getString(R.string.fas_fa_pause));
				handler.postDelayed(progressRunnable, 100);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			isAudioActive = false;
			mediaPlayer.reset();
		}
	}

	/**
	 * In the share flow a push of type 9 is counted as a success and reported to handleUI just
	 * like a finished upload.
	 */
	@Override
	public void	gotPush(HashMap pushData){
		try {
			Log.d("AttachmentPreviewActivity", "gotPush() BEGIN " + pushData);

			if(pushData != null && pushData.containsKey("pushType") && ((Integer)pushData.get("pushType")) == 9 && isFromShare){
				successCount++;
				Message message = mHandler.obtainMessage(1, 12, 3, "");
				mHandler.sendMessage(message);
			}

			Log.d("AttachmentPreviewActivity", "gotPush() END ");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Only results with data and result code 501 are used; request 100 is the folder chooser,
	 * whose chosen id replaces folderId.
	 */
	@Override
	protected void	onActivityResult(int requestCode, int resultCode, Intent intent){
		super	.onActivityResult(requestCode, resultCode, intent);
		if(intent == null || resultCode != 501) return;
		if(requestCode == 100) {
			folderId = intent.getStringExtra("folderId");

			updateFolderName();
		}
	}

	/**
	 * Rotation recomputes the preview size and the grid's column count.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		updateGridLayout(newConfig.orientation);
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * _instance must exist before callOnCreate, and the progress dialog is built on
	 * BaseActivity.baseIntsance; set-up runs now only if the push service already exists.
	 */
	@Override
	protected void	onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		_instance = new WeakReference<>(this);
		progressDialog = new CustomProgressDialog(BaseActivity.baseIntsance.get(), R.layout.share_progress_component_layout);
		if(PushService.getPushService() != null) {
			callOnCreate();
		}
	}

	/**
	 * Shows the name of the chosen folder. An unknown id falls back to the upload folder named "My
	 * Drive"; if even that isn't found, folderId is left as the text "My Drive" and nothing on
	 * screen changes. The root id "0" is titled with the generic files string.
	 */
	private void updateFolderName() {
		AdvancedDocument folder = DocsCache.masterDocsList.get(folderId);

		if (folder == null) {
			folderId = "My Drive";
			MFolder projectFolder = (MFolder) DocsCache.masterDocsList.get("0");
			if (projectFolder != null && projectFolder.uploadFolders != null && projectFolder.uploadFolders.size() > 0) {
				for (MFolder upFolder : projectFolder.uploadFolders) {
					if (upFolder.name.equalsIgnoreCase("My Drive")) {
						folderId = upFolder.id;
						folder = upFolder;
						break;
					}
				}
			}
		}
		if (folder == null)
			return;
		String title;
		if (!folder.id.equalsIgnoreCase("0")) {
			title = UiUtility.getFolderName(folder, _instance.get());
		} else {
			title = getString(R.string.str_files);
		}

		folderNameView.setText(title);

		updateCaptionHint();
	}

	// Sizes the preview and the thumbnail grid for the given orientation
	private void updateGridLayout(int orientation) {
		// In landscape with the grid visible the preview is a square a quarter of the screen wide,
		// for example 600×600 on a 2400 px screen, with 10 columns of 240 px. Portrait uses
		// wrap-content and 5 columns, for example 216 px each at 1080 px. Any other orientation
		// changes nothing.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int screenWidth = displaymetrics.widthPixels;
		int numColumns;
		RelativeLayout.LayoutParams params;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (gridView.getVisibility() == View.VISIBLE) {
				params = new RelativeLayout.LayoutParams(screenWidth / 4, screenWidth / 4);
			} else {
				params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
			numColumns = 10;
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			numColumns = 5;
		} else {
			return;
		}
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Audio and file layouts have no videoView or previewImage, so only the media layout is
		// resized.
		if (!headerName.equalsIgnoreCase("audio") && !headerName.equalsIgnoreCase("file")) {
			videoView.setLayoutParams(params);
			previewImage.setLayoutParams(params);
		}
		if (adapter == null)
			return;
		gridView.setNumColumns(numColumns);
		gridView.setColumnWidth(screenWidth / numColumns);
		adapter.setOrientation(orientation);
		adapter.notifyDataSetChanged();
	}

	/**
	 * The title is the conversation's name when it is cached and non-empty, then the share
	 * target's user name, then a count such as "3 selected" for gallery or file picks, and
	 * otherwise the header name.
	 */
	private String getHeaderBarName() {
		MConversation conversation = MAConversationCache.getInstance()
				.getConversationFromMaster(convId);

		if (conversation != null && conversation.name.length() != 0)
			return conversation.name;
		else if (isFromShare)
			return userName;
		else if (isFromGallery || isFromFile) {
			if (capturedList.size() != 0) {
				return capturedList.size() + " "
						+ getString(R.string.str_selected);
			}

			return "";
		}

		return headerName;
	}

	/**
	 * Removes the item at position and keeps the preview on a valid item. Removing an item before
	 * the shown one shifts the tag down, for example tag 3 with item 1 removed gives tag 2.
	 * Removing a later item keeps the tag. Removing the shown item shows the item that moved into
	 * its place, or the previous one if it was last. Removing the only item ends the screen with
	 * an empty list and noImageSelected. Image and video removal also drops the item's cached
	 * thumbnail drawable.
	 */
	static void	removeAttachment(AttachmentPreviewActivity activity, int
			position, boolean isImage)
	{
		if (isImage) {
			if (activity.capturedList.size() != 0)
			{
				int tag = Integer.parseInt(activity.previewLayout.getTag().toString());

				int arrayPosition = new CustomDrawable().getIndexOfPath(activity.capturedList.get(position).sdcardPath);
				if (arrayPosition != -1) {
					Cache.attachmentDrawable.remove(arrayPosition);
				}

				if (position != tag) {
					if (position < tag) {
						activity.capturedList.remove(position);
						activity.previewLayout.setTag(tag - 1);
						activity.showItem(tag - 1);
					} else {
						activity.capturedList.remove(position);
						activity.previewLayout.setTag(tag);
						activity.showItem(tag);
					}
				} else {
					activity.capturedList.remove(position);
					if (activity.capturedList.size() == 0
							&& position == 0) {
						Intent intent = new Intent();
						intent.putExtra("captured_list", activity.capturedList);
						intent.putExtra("isFromAttachment", true);
						intent.putExtra("noImageSelected", true);
						if (!activity.isFromShare) {
							activity.setResult(2012, intent);
						} else
							activity.setResult(REQ_CODE_BACK, intent);
						activity.handleBackKey();
					} else {
						if (position < activity.capturedList.size()) {
							activity.previewLayout.setTag(position);
							activity.showItem(position);
						} else if (position - 1 <= activity.capturedList.size()) {
							activity.previewLayout.setTag(position - 1);
							activity.showItem(position - 1);
						}
					}
				}
			}
		} else
		{
			if (activity.capturedList.size() != 0)
			{
				int tag = Integer.parseInt(activity.previewLayout.getTag().toString());
				if (position != tag) {
					if (position < tag) {
						activity.capturedList.remove(position);
						activity.previewLayout.setTag(tag - 1);
						activity.showItem(tag - 1);
					} else {
						activity.capturedList.remove(position);
						activity.previewLayout.setTag(tag);
						activity.showItem(tag);
					}
				} else {
					activity.capturedList.remove(position);
					if (activity.capturedList.size() == 0
							&& position == 0) {
						Intent intent = new Intent();
						intent.putExtra("captured_list", activity.capturedList);
						intent.putExtra("isFromAttachment", true);
						intent.putExtra("noImageSelected", true);
						if (!activity.isFromShare) {
							activity.setResult(2012, intent);
						} else
							activity.setResult(REQ_CODE_BACK, intent);
						activity.handleBackKey();
					} else {
						if (position < activity.capturedList.size()) {
							activity.previewLayout.setTag(position);
							activity.showItem(position);
						} else if (position - 1 <= activity.capturedList.size()) {
							activity.previewLayout.setTag(position - 1);
							activity.showItem(position - 1);
						}
					}
				}
			}
		}

		// The title is refreshed because it may show the number of selected items.
		if (activity.headerTitle != null) {
			activity.headerTitle.setText(activity.getHeaderBarName());
		}
	}

	/**
	 * Clears the caption's filters and then installs a single length filter, so repeated calls
	 * don't stack limits.
	 */
	private void	applyCaptionLimit(int maxCaptionLength) {
		EditText captionEditText = (EditText) findViewById(R.id.caption);
		InputFilter[] filers = new InputFilter[0];

		captionEditText.setFilters(filers);

		InputFilter.LengthFilter filter = new InputFilter.LengthFilter(maxCaptionLength);
		filers = captionEditText.getFilters();
		if (filers != null && filers.length == 0) {
			captionEditText.setFilters(new InputFilter[] { filter });
		} else {
			InputFilter[] newFilters = Utility.addNewFilter(filers, filter);
			captionEditText.setFilters(newFilters);
		}

	}

	/**
	 * Folders that have a parent and a conversation id take a 250-character comment, and any
	 * longer text is cut, for example 260 characters become the first 250 with the cursor at the
	 * end. Other folders with a parent take 300. A folder with no parent also gets 300, and the
	 * chooser label goes back to its "select folder" text.
	 */
	private void	updateCaptionHint() {
		EditText captionEditText = (EditText) findViewById(R.id.caption);
		MFolder parentFolder = (MFolder)DocsCache.masterDocsList.get(folderId);
		captionEditText.setHintTextColor(Color.GRAY);

		if (parentFolder != null && parentFolder.parentDocID != null && !parentFolder.parentDocID.isEmpty()) {
			if (parentFolder.convId != null && !parentFolder.convId.isEmpty()) {
				captionEditText.setHint(R.string.upload_doc_comment_hint_250);
				applyCaptionLimit(250);
				if (captionEditText.getText().length() > 250) {
					captionEditText.setText(captionEditText.getText().subSequence(0, 250));
					captionEditText.setSelection(250);
				}
			} else {
				captionEditText.setHint(R.string.upload_doc_description_hint);
				applyCaptionLimit(300);
			}
		} else {
			captionEditText.setHint(R.string.upload_doc_description_hint);
			applyCaptionLimit(300);
			EllipsizeTextView folderName = (EllipsizeTextView) findViewById(R.id.select_folder);
			folderName.setText(getString(R.string.str_select_folder));
		}

	}

	/**
	 * Marks the message's file as uploading (status 1) and records the view id and the task that
	 * carries the upload.
	 */
	@Override
	public void	OnUploadStarted(Object obj, Object view){
		ThreadTask task = ((ThreadTask)obj);
		MTransaction trans = task.threadModel.getTransaction();

		Object extraInfo = trans.extraInfo;
		if(extraInfo != null && (extraInfo instanceof EngageMMessage))
		{
			EngageMMessage engageMessage = (EngageMMessage)extraInfo;
			int viewId = (Integer)view;
			engageMessage.mfile.fileUploadStatus = 1;
			engageMessage.viewId = viewId;
			engageMessage.task = task;
		}
	}

	@Override
	public void	OnUploadSuccess(Object data) {
		Log.d("AttachmentPreviewActivity", "OnUploadSuccess() : BEGIN");
		Log.d("AttachmentPreviewActivity", "OnUploadSuccess() : END");
	}

	/**
	 * Handles the end of one upload by its status string. "2" with a file already marked failed
	 * (3) counts as a failure; otherwise the file is marked uploaded. A captioned file is then
	 * sent as a chat message, whose response counts the success in cacheModified, while an
	 * uncaptioned one is saved and counted here. Any other status marks the message failed and
	 * removes it from the conversation and the database, counting a failure for "0" (status 3) and
	 * "3" (status 4).
	 */
	@Override
	public void	onUploadFileHandled(Object obj, Object arg) {
		Log.d("AttachmentPreviewActivity", "onUploadFileHandled() : BEGIN");
		Message message;
		String status = (String) arg;
		if (obj instanceof EngageMMessage) {

			EngageMMessage engageMessage = (EngageMMessage) obj;
			Log.d("AttachmentPreviewActivity", "onUploadFileHandled() engageMessage: " + engageMessage);

			if (status.equals("2")) {

				if (engageMessage.mfile.fileUploadStatus == 3) {
					engageMessage.ackStatus = 1;
					engageMessage.mfile.fileUploadStatus = 3;
					failCount++;

					message = mHandler.obtainMessage(1,
							12,
							4,
							getResources().getString(R.string.EXP_MALFORMED_URL));
					mHandler.sendMessage(message);
				} else {
					Log.d("AttachmentPreviewActivity", "onUploadFileHandled() set engageMessage.mfile.fileUploadStatus as success ");
					engageMessage.mfile.fileUploadStatus = 2;

					engageMessage.dateTime = System.currentTimeMillis();
					if (engageMessage.conv != null) {
						if (engageMessage.conv.isGroup) {
							AnalyticsUtility.sendEventOnScreen("a_team_conversation", "attachment", "server_response_success", "attachment_upload_success");
						} else {
							AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "attachment", "server_response_success", "attachment_upload_success");
						}
					}

					// Check whether a caption came with the attachment
					if (engageMessage.data != null
							&& engageMessage.data.length > 0) {

						Log.d("AttachmentPreviewActivity", "sendMessage() BEGIN ");
						boolean isNetworkAvailable = Utility.isNetworkAvailable(getApplicationContext());
						Message networkErrorMessage;
						// A missing network only posts an error here; the chat message is still
						// handed to Utility.sendChatMessage afterwards.
						if(Utility.isAirplaneMode(getApplicationContext()) && !isNetworkAvailable) {
							networkErrorMessage = mHandler.obtainMessage(-1, -162, 1,getString(R.string.in_airplane_mode)
									+ " "
									+ getString(R.string.app_name));
							mHandler.sendMessage(networkErrorMessage);
						} else if(!isNetworkAvailable) {
							networkErrorMessage = mHandler.obtainMessage(2, -168, -168);
							mHandler.sendMessage(networkErrorMessage);
						}
						String tempAckType;
						int ackType;
						// Ack type 1 is sent as "T" and type 3 as "D", both flagged as requiring
						// an ack; any other type sends no ack.
						if (engageMessage.messageAckType == 1)
						{
							tempAckType = "T";
							ackType = 1;
						}
						else if (engageMessage.messageAckType == 3)
						{
							tempAckType = "D";
							ackType = 1;
						}
						else
						{
							tempAckType = "";
							ackType = 0;
						}
						if (engageMessage.messageAckType != 0)
							engageMessage.haveIAcked = true;
						Utility.sendChatMessage(new String[] { Engage.sessionId, convId, Engage.felixId, isGroup ? "groupchat" : "chat",
								engageMessage.id, Engage.myFullName,
								new String(engageMessage.data), ackType != 0 ? "true" : "false", tempAckType, engageMessage.mfile != null ? engageMessage.mfile.id : ""
						}, engageMessage, _instance.get());
						Log.d("AttachmentPreviewActivity", "sendMessage() END");
					} else {
						// When autoDestruct is on the message isn't stored in the database, but
						// the success is still counted.
						if(!Engage.autoDestruct)
							Utility.addMessageToDB(engageMessage, conversation.id, _instance.get());

						successCount++;

						message = mHandler.obtainMessage(1,
								12,
								3, "");
						mHandler.sendMessage(message);

					}
				}
			} else {
				if (status.equals("0")) {
					Log.d("AttachmentPreviewActivity", "onUploadFileHandled() set engageMessage.mfile.fileUploadStatus as fail ");
					engageMessage.mfile.fileUploadStatus = 3;
					failCount++;

					message = mHandler.obtainMessage(1,
							12,
							4,
							getResources().getString(
									R.string.EXP_MALFORMED_URL));
					mHandler.sendMessage(message);

				}
				else if (status.equals("3")) {
					Log.d("AttachmentPreviewActivity", "onUploadFileHandled() set engageMessage.mfile.fileUploadStatus as cancel ");
					engageMessage.mfile.fileUploadStatus = 4;
					failCount++;

					message = mHandler.obtainMessage(1,
							12,
							4,
							getResources().getString(
									R.string.EXP_MALFORMED_URL));
					mHandler.sendMessage(message);

				}

				engageMessage.ackStatus = 1;

				if (engageMessage.conv != null) {
					if (engageMessage.conv.isGroup) {
						AnalyticsUtility.sendEventOnScreen("a_team_conversation", "attachment", "server_response_failure", "attachment_upload_failure");
					} else {
						AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "attachment", "server_response_failure", "attachment_upload_failure");
					}
				}
				if(conversation != null){
					engageMessage.isDeleted = true;
					// Holding the list's lock keeps other threads from changing it between the
					// size check and the read.
					synchronized (conversation.convers) {
						conversation.convers.remove(engageMessage.id);
						if(conversation.convers.size() > 0)
							conversation.lastMessage = conversation.convers.get(conversation.convers.size()-1);
					}
					// The database clean-up runs on its own thread, off the UI thread.
					new Thread(){
						@Override
						public void run() {
							MAConversationCache.getInstance().cleanMessageFromDB(conversation.id, engageMessage.id);
						}
					}.start();
				}
			}
		}
		Log.d("AttachmentPreviewActivity", "onUploadFileHandled() : END");

	}

	/**
	 * Only responses the base class left unhandled are processed. An error dismisses the dialog; a
	 * failed send (12) removes its message from the conversation and counts a failure, and 256
	 * only reports the error. A successful send (12) counts a success, and a new conversation
	 * (261) stores its id and object and then sends every attachment.
	 */
	@Override
	public MResponse cacheModified(MTransaction transaction) {
		Log.d("AttachmentPreviewActivity",
				"cacheModified() : BEGIN");

		MResponse mResponse = super.cacheModified(transaction);
		int reqId = transaction.requestType;

		if (mResponse.isHandled == false) {
			Message message;
			if (mResponse.isError) {
				if (progressDialog != null)
					progressDialog.dismiss();
				String errorDesc = mResponse.errorString;

				switch (reqId)
				{
					case 12:
						if(transaction.extraInfo != null && (transaction.extraInfo instanceof EngageMMessage))
						{
							EngageMMessage failedMessage = (EngageMMessage)transaction.extraInfo;
							if(conversation != null){
								failedMessage.isDeleted = true;
								conversation.convers.remove(failedMessage.id);

								if(conversation.convers.size() > 0)
									conversation.lastMessage = (MMessage) conversation.convers.get(conversation.convers.size() - 1);
								new Thread(){
									@Override
									public void run() {
										MAConversationCache.getInstance().cleanMessageFromDB(conversation.id, failedMessage.id);
									}
								}.start();
							}
						}
						failCount++;
						message = mHandler.obtainMessage(1,reqId, 4, errorDesc);
						mHandler.sendMessage(message);
						break;

					case 256:
						message = mHandler.obtainMessage(1,reqId, 4, errorDesc);
						mHandler.sendMessage(message);
						break;

				}
			} else {
				switch (reqId) {
					case 12:
						successCount++;
						message = mHandler.obtainMessage(1,reqId, 3, "");
						mHandler.sendMessage(message);
						break;
					case 261:
					{
						if(transaction.extraInfo != null && (transaction.extraInfo instanceof MConversation))
						{
							MConversation conv = (MConversation) transaction.extraInfo;
							// The id from the response becomes convId, so later cache look-ups and
							// the uploads use the new conversation.
							convId = conv.id;
							if(convId !=null && convId.length() != 0){
								conversation = (MConversation) transaction.extraInfo;
								message = mHandler.obtainMessage(1,reqId, 3);
								mHandler.sendMessage(message);
								for (int i = 0; i < capturedList.size(); i++) {
									long time = System.currentTimeMillis();
									sendAttachment2(capturedList.get(i));
									capturedList.get(i).id = time + "";
								}


								Log.d("AttachmentPreviewActivity",
										"gotResponse START_CONVERSATION 2" + convId
												+ conversation);
							}
						}
						break;
					}
				}
			}
		}
		Log.d("AttachmentPreviewActivity",
				"cacheModified() : END");
		return transaction.mResponse;
	}

	/**
	 * Builds one chat message with its file for a gallery item and, when a conversation is set,
	 * adds it to the conversation and posts it to handleUI to queue the upload. Nothing happens
	 * for a blank file name, and an unmounted external storage only shows a toast. The message id
	 * is the current time in milliseconds.
	 */
	private void	sendAttachment2(CustomGalleryItem item)
	{
		if(item.fileName != null && item.fileName.trim().length() > 0){
			if(Environment.getExternalStorageState().equalsIgnoreCase("mounted")) {

				long time = System.currentTimeMillis();
				Message message;

				int mSendMessageAsType = (item.caption.getBytes() == null) ? 16 : 2;
				EngageMMessage msgTobeSend = new EngageMMessage(Engage.felixId, "" + time, item.caption.getBytes(), (byte)mSendMessageAsType, (byte)1, time, Engage.myFullName);
				// The message takes the current ack setting, which later decides the ack part of
				// the upload URL and of the caption message.
				msgTobeSend.messageAckType = Cache.messageSettings;
				if(msgTobeSend.messageAckType == 1){
					if(msgTobeSend.conv != null && msgTobeSend.conv.isGroup)
						AnalyticsUtility.sendEventOnScreen("a_team_conversation", "conversation", "messages_stats", "read_receipt_attachment");
					else
						AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "conversation", "messages_stats", "read_receipt_attachment");
				}else if(msgTobeSend.messageAckType == 3){
					if(msgTobeSend.conv != null && msgTobeSend.conv.isGroup)
						AnalyticsUtility.sendEventOnScreen("a_team_conversation", "conversation", "messages_stats", "time_bomb_attachment");
					else
						AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "conversation", "messages_stats", "time_bomb_attachment");
				}
				AnalyticsUtility.sendEventOnScreen("attachment", "conversation", "messages_stats", "shared_from_other_app");

				MFile mFile = new MFile("" + System.currentTimeMillis(), item.fileName, "", item.sdcardPath, FileUtility.getSdcardPathForAtt(item), "" + item.updatedAt, item.fileSize, "", "" + msgTobeSend.sender, "", "", "", msgTobeSend.fromUserName, "", "0", "", "", "N", "N", "N", "", "");

				// Images get a scaled preview no wider or taller than chat_image_max_width, or the
				// cached drawable for the path; the full decoded bitmap is recycled once the
				// scaled copy exists.
				if (FileUtility.isImage(FileUtility
						.getExtentionOfFile(item.sdcardPath)))
				{
					try {
						int index = new CustomDrawable().getIndexOfPath(item.sdcardPath);
						if (index == -1) {
							Bitmap previewImage = FileUtility.decodeFile(item.sdcardPath, (int) getResources().getDimension(R.dimen.chat_image_max_width), (int) getResources().getDimension(R.dimen.chat_image_max_width));
							Bitmap scaledBitmap = FileUtility.createScaledBitmap(previewImage, (int) getResources().getDimension(R.dimen.chat_image_max_width), (int) getResources().getDimension(R.dimen.chat_image_max_width));
							mFile.previewImage = new BitmapDrawable(getResources(), scaledBitmap);
							if (previewImage != null) {
								previewImage.recycle();
							}
						} else {
							mFile.previewImage = Cache.attachmentDrawable.get(index).mDrawable;
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					mFile.contentType = "image";
					mFile.localStorageViewPath = item.sdcardPath;
					msgTobeSend.bubbleUIFileType = 9;
				}
				else if (!FileUtility
						.isVideo(
								FileUtility
										.getExtentionOfFile(item.sdcardPath))) {
					// Audio gets its duration and bubble type 16; other non-video files get bubble
					// type 14 and an icon for their extension.
					if (FileUtility
							.isAudio(
									FileUtility
											.getExtentionOfFile(item.sdcardPath))) {
						mFile.contentType = "audio";
						mFile.duration = item.durationStr;
						msgTobeSend.bubbleUIFileType = 16;
					} else {
						msgTobeSend.bubbleUIFileType = 14;

						mFile.previewImage = isFromChat || isFromShare
								? getResources().getDrawable(
								FileUtility
										.getChatImageFromExtension(item.sdcardPath))
								: getResources().getDrawable(
								FileUtility
										.getImageForExtension(item.sdcardPath));
					}
				} else {
					// Videos use the cached thumbnail for the path if present, otherwise the
					// shared placeholder bitmap, with bubble type 18.
					int index = new CustomDrawable().getIndexOfPath(item.sdcardPath);
					if (index == -1) {
						mFile.previewImage = new BitmapDrawable(getResources(), Cache.getAttachementPlaceHolder(_instance.get()));
					} else {
						mFile.previewImage = Cache.attachmentDrawable.get(index).mDrawable;

					}
					mFile.contentType = "video";
					msgTobeSend.bubbleUIFileType = 18;
				}
				msgTobeSend.mfile = mFile;

				// Without a conversation the message is built but neither stored nor queued.
				if(conversation != null){
					msgTobeSend.conv = conversation;
					if (!Engage.autoDestruct)
						conversation.addMessage(msgTobeSend);
					conversation.lastMessage = msgTobeSend;
					AnalyticsUtility.sendEventOnScreen("attachment", "conversation", "messages_stats", item.type);
					message = mHandler.obtainMessage(2, -180,
							-180, msgTobeSend);
					mHandler.sendMessage(message);
				}
			}
			else
			{
				Utility.showHeaderToast(_instance
								.get(),
						getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
			}
		}

		Log.d("AttachmentPreviewActivity", "sendAttachment(msgTobeSend) END");
	}

	/**
	 * An ack update for a message in this conversation is treated as a failed send: the dialog
	 * closes, the message is removed from the conversation and the database, and a failure is
	 * reported to handleUI.
	 */
	@Override
	public void messageAckUpdated(EngageMMessage message, int ackCode)
	{
		if (message == null || message.conv == null || message.conv.id == null
				|| conversation == null ||  conversation.id == null) {
			return;
		}
		if (!message.conv.id.equals(conversation.id)
		) {
			return;
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		failCount++;

		if (conversation != null) {
			message.isDeleted = true;
			conversation.convers.remove(message.id);

			if (conversation.convers.size() > 0)
				conversation.lastMessage = (MMessage) conversation.convers.get(conversation.convers.size() - 1);
			new Thread() {
				@Override
				public void run() {
					MAConversationCache.getInstance().cleanMessageFromDB(conversation.id, message.id);
				}
			}.start();

		}
		Message uiMessage = mHandler.obtainMessage(1, 12,
				4, getResources().getString(R.string.EXP_MALFORMED_URL));
		mHandler.sendMessage(uiMessage);

	}
	/**
	 * Only one IM settings listener is held at a time, in Cache.imSettingNotifier; onResume sets
	 * it and onPause clears it.
	 */
	public void registerIMsettingsChange(IMSettingsPushNotifier _instance)
	{
		Cache.imSettingNotifier = _instance;
	}
	public void unRegisterIMsettingsChange()
	{
		Cache.imSettingNotifier = null;
	}
	/**
	 * When a settings change reaches a message of this same conversation object, the flag makes
	 * handleUI show the IM error text for failures, and a conversation not yet admin-only is
	 * switched to ONLY_ADMIN and the conversation list is requested again.
	 */
	@Override
	public void settingChange(HashMap result) {

		if (result == null ||  !result.containsKey("data")) {
			return;
		}
		Object object = result.get("data");
		EngageMMessage message = (EngageMMessage) object;

		if (message == null ||  message.conv == null) {
			return;
		}
		if (message.conv == conversation) {
			isImSettingChanged = true;
			if (!conversation.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN) && !conversation.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR)) {
				message.conv.imPermission = Constants.ONLY_ADMIN;
				RequestUtility.sendOCGetConversationsRequest(_instance.get(), 0, _instance.get(), "0", getIHttpTransactionListener());
			}
		}
	}


	@Override
	public void	updateCounts() {
	}

	@Override
	public void	updateWhatsNewChats() {
	}


	/**
	 * Drives the multi-item send. Outcomes (what 1, arg1 12) with arg2 4 for a failure or 3 for a
	 * success either advance the dialog or, once all items are counted, cache the conversation,
	 * show a summary toast and finish. For example, with 3 items, one success gives a sum of 1,
	 * shown as 2 of 3; after a failure it is 3 of 3; a last success brings the sum to 3, which
	 * ends with the "some failed" toast for one failure.
	 */
	@Override
	public void	handleUI(Message message) {
		int currentOverAllCount = 0;
		switch (message.what) {
			case 1:
				if (message.arg1 != 12)
					return;

				switch (message.arg2) {
					case 4:
						// When every item has failed, the failure toast is shown and the screen
						// finishes without caching the conversation.
						if (failCount == capturedList.size()) {
							if (isImSettingChanged) {
								MAToast.makeText(_instance.get(), getString(R.string.im_error_msg), Toast.LENGTH_LONG);
							} else {
								if (capturedList.size() == 1) {
									MAToast.makeText(_instance.get(), getResources().getString(R.string.str_failure_share_attachment), Toast.LENGTH_LONG);
								} else {
									MAToast.makeText(_instance.get(), getResources().getString(R.string.str_failure_share_attachments), Toast.LENGTH_LONG);
								}
							}

							if (progressDialog == null) return;
							progressDialog.dismiss();
							setResult(failResultCode);
							handleBackKey();
							return;
						} else if ((failCount + successCount) != capturedList.size()) {
							currentOverAllCount = successCount + failCount + 1;
							progressDialog.setProgress(currentOverAllCount + "", capturedList.size() + "");
							return;
						}


						if (MAConversationCache.getInstance().getConversationFromMaster(convId) == null && conversation != null) {
							MAConversationCache.getInstance().addConversation(conversation, _instance.get(), true);
						}
						if (isImSettingChanged) {
							MAToast.makeText(_instance.get(), getString(R.string.im_error_msg), Toast.LENGTH_LONG);
						} else if (failCount == 1) {
							MAToast.makeText(_instance.get(), getResources()
									.getString(R.string
											.str_failure_share_some_attachment), Toast.LENGTH_LONG);
						} else {
							MAToast.makeText(_instance.get(), getResources()
									.getString(R.string
											.str_failure_share_some_attachments)
									+ " " + failCount
									+ " " + getResources()
									.getString(R.string
											.str_attachments), Toast.LENGTH_LONG);
						}
						if (progressDialog == null) return;
						progressDialog.dismiss();
						setResult(failResultCode);
						handleBackKey();

						return;
					case 3:
						// When every item has succeeded, a new conversation is added to the cache
						// so that it appears in the chat list, and a success toast is shown.
						if (successCount == capturedList.size()) {
							Log.d("", "storing lastmsg before size" + MAConversationCache.getInstance().master.size());
							if (MAConversationCache.getInstance().getConversationFromMaster(convId) == null && conversation != null) {

								MAConversationCache.getInstance().addConversation(conversation, _instance.get(), true);

								Log.d("", "storing lastmsg after size" + MAConversationCache.getInstance().master.size());
							}


							if (capturedList.size() == 1) {
								MAToast.makeText(_instance.get(), getResources().getString(R.string.str_success_share_attachment), Toast.LENGTH_LONG);
							} else {

								MAToast.makeText(_instance.get(), getResources().getString(R.string.str_success_share_attachments), Toast.LENGTH_LONG);
							}
							if (progressDialog == null) return;
							progressDialog.dismiss();
							setResult(failResultCode);
							handleBackKey();

							return;
						} else if ((failCount + successCount) != capturedList.size()) {

							currentOverAllCount = successCount + failCount + 1;
							progressDialog.setProgress(currentOverAllCount + "", capturedList.size() + "");
							return;
						}

						if (MAConversationCache.getInstance().getConversationFromMaster(convId) == null && conversation != null) {
							MAConversationCache.getInstance().addConversation(conversation, _instance.get(), true);
						}
						if (failCount == 1) {
							MAToast.makeText(_instance.get(), getResources()
									.getString(R.string
											.str_failure_share_some_attachment), Toast.LENGTH_LONG);
						} else {
							MAToast.makeText(_instance.get(), getResources()
									.getString(R.string
											.str_failure_share_some_attachments)
									+ " " + failCount
									+ " " + getResources()
									.getString(R.string
											.str_attachments), Toast.LENGTH_LONG);
						}
						if (progressDialog == null) return;
						progressDialog.dismiss();
						setResult(failResultCode);
						handleBackKey();
						return;
				}
				break;
			// what 2 with arg1 4 shows its text as a header toast, and arg1 -180 queues the upload
			// of a message built by sendAttachment2.
			case 2:
				switch (message.arg1) {
					case 4:

						String errorMessage = (String) message.obj;
						Utility.showHeaderToast(_instance.get(), errorMessage, Toast.LENGTH_LONG);
						return;
					case -180:
						EngageMMessage msgTobeSend1 = (EngageMMessage) message.obj;
						// The upload is built under PushHandler.imPushLock, so it isn't queued
						// while push handling holds the same lock.
						synchronized (PushHandler.imPushLock) {
							String fileUrl = msgTobeSend1.mfile.documentUrl;
							String uploadURL = null;
							try {
								String fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);

								String ackPart = "";
								if (msgTobeSend1.messageAckType == 1)
								{
									ackPart = "&is_ack_required=true&ack_type=T";
								}
								else if (msgTobeSend1.messageAckType == 3)
								{
									ackPart = "&is_ack_required=true&ack_type=D";
								}

								if (msgTobeSend1.messageAckType != 0)
									msgTobeSend1.haveIAcked = true;
								// Without a caption the upload URL itself carries the conversation
								// id and the ack part; with a caption these travel in the chat
								// message that onUploadFileHandled sends after the upload.
								if (msgTobeSend1.data == null || msgTobeSend1.data.length == 0)
								{
									uploadURL = "https://" + Engage.domain + "." + Engage.url + "/fu?attachment_type=IM&felix_id=" + Engage.felixId + "&user_name=" + URLEncoder.encode(Engage.myFullName, "UTF-8") + "&upload_type=UFO&get_response=Y&conversation_id=" + conversation.id + ackPart;
								}
								else
								{
									uploadURL = "https://" + Engage.domain + "." + Engage.url + "/fu?attachment_type=IM&felix_id=" + Engage.felixId + "&user_name=" + URLEncoder.encode(Engage.myFullName, "UTF-8") + "&upload_type=UFO&get_response=Y";
								}



								Log.d("AttachmentPreviewActivity", "handleUI  uploadURL " + uploadURL);
								// The upload parameters are the upload URL, the file's
								// documentUrl, a fixed marker string and the file name taken after
								// the last "/".
								String[] mParam = new String[4];
								mParam[0] = uploadURL;
								mParam[1] = fileUrl;
								mParam[2] = "DEADBEEF";
								mParam[3] = fileName ;

								UploadTransaction transaction = new UploadTransaction(32, mParam, _instance.get(), msgTobeSend1);


								TransactionQManager.getInstance().addUploadAttToQueue(transaction);

								// ackStatus 0 marks the message as pending until the upload result
								// arrives.
								msgTobeSend1.ackStatus = 0;
							}catch(Exception ex){
								ex.printStackTrace();
							}
						}
						return;
				}
				break;
		}
		// Messages not consumed above, including outcome messages for other request types, fall
		// through to the base handler.
		super.handleUI(message);
	}


	@Override
	public void OnUploadCancel() {
		Log.d("AttachmentPreviewActivity", "OnUploadCancel() : BEGIN");
		Log.d("AttachmentPreviewActivity", "OnUploadCancel() : END");
	}

	@Override
	public void OnUploadFailure(String reason) {
		Log.d("AttachmentPreviewActivity", "OnUploadFailure() : BEGIN");
		Log.d("AttachmentPreviewActivity", "OnUploadFailure() : END");
	}

	/**
	 * The dialog is shown only while the base activity is alive, so it isn't shown on a finishing
	 * window.
	 */
	@Override
	public void showProgressDialog() {
		if(UiUtility.isActivityAlive(BaseActivity.baseIntsance.get()))
			progressDialog.show();

	}

	/**
	 * Every exit path ends here: it hides the keyboard, finishes with whatever result was set
	 * before the call, and plays the slide-to-bottom transition.
	 */
	private void	handleBackKey(){
		isActivityPerformed = true;

		Utility.hideKeyboard(_instance.get());
		finish();
		UiUtility.endActivityTransitionToBottom(_instance.get());
	}
}
