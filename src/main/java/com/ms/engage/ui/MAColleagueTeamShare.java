/*
 * Lets the user pick exactly one team or colleague and send them content that another app shared,
 * or a list of captured items passed in by the caller. Shared text goes out at once as a chat
 * message. Shared files are loaded on a background task into CustomGalleryItem entries and then
 * handed to the attachment preview screen. Server replies (cacheModified), push events (gotPush)
 * and acknowledgement callbacks (messageAckUpdated) are all turned into handler messages with what
 * = 1, arg1 = request type and arg2 = 3 for success or 4 for error. handleUI then routes each one
 * to a tab fragment or to a toast and close. Setup needs the push service: callOnCreate runs from
 * onCreate only when the service is already running, and otherwise from onServiceStartCompleted.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CacheLogger;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.DebugLogger;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IGotColleaguesListener;
import com.ms.engage.callback.IMsgAckUpdateNotifier;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.PushService;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.MAConversationTable;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomProgressDialog;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.PressEffectHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMessage;
import ms.imfusion.model.MModel;

/**
 * Selection state lives in selectedModel and in the shared Cache.selectedComposeUsers /
 * Cache.selectedProjects maps. callOnCreate clears both maps, and so does a completed "Next"
 * action, so a selection does not carry over between share sessions.
 */
public class MAColleagueTeamShare extends EngageBaseActivity implements IPushNotifier,
IMsgAckUpdateNotifier, IGotColleaguesListener
{
	/**
	 * Marks that no media kind has been seen yet. firstKind starts with this value, and it is
	 * replaced by the kind of the first URI in a multi-file share.
	 */
	public static final int DEFAULT_KIND = 0;
	/**
	 * Nearly every UI and utility call goes through this reference rather than through this. It is
	 * assigned in onCreate before the progress dialog is built, so it must not be read earlier.
	 */
	protected WeakReference<MAColleagueTeamShare> _instance;
	/**
	 * These two values are used as request codes and also compared against resultCode in
	 * onActivityResult. The preview screen is therefore expected to finish with result code 2, and
	 * the capture flow with 3.
	 */
	private int previewRequestCode = 2;
	private int captureRequestCode = 3;
	private CustomProgressDialog progressDialog;
	FragmentTabAdapter pagerAdapter;
	protected EditText filterEditText;
	private MModel selectedModel;
	private MConversation conversation;
	private String sharedText;
	private boolean isTextShare = false;
	private ArrayList<CustomGalleryItem> capturedItems = new ArrayList<CustomGalleryItem>();
	private String headerName;
	/**
	 * Media kinds in a multi-file share: image and video both count as imageKind (1), audio as 2
	 * and anything else as 3. firstKind keeps the kind of the first URI so that later URIs can be
	 * compared with it.
	 */
	private int firstKind = DEFAULT_KIND, imageKind = 1, audioKind = 2, fileKind = 3;
	/**
	 * Set once any URI's kind differs from firstKind. When it is true, ShareLoadTask relabels
	 * every captured item as "File".
	 */
	private boolean hasMixedKinds = false;
	private Vector<CustomGalleryItem> selectedItems = new Vector<CustomGalleryItem>();
    ViewPager viewPager;
	/**
	 * True while ShareLoadTask is loading. cacheModified checks it so that a server reply does not
	 * dismiss the progress dialog the task is still showing.
	 */
	private boolean isPreparing = false;
	
	protected void callOnCreate()
	{
		setContentView(R.layout.colleague_team_share);
		// Both selection maps are static cache state, so they are cleared before the tabs read
		// them to draw check marks.
		Cache.selectedComposeUsers.clear();
		Cache.selectedProjects.clear();
		
		// The flag is recorded before any content is read from the intent.
		Utility.setAutoDestrucationFlag(_instance.get());
	
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// With two tabs, a limit of 2 keeps both fragments alive. Filtering and handleUI can then
		// reach either fragment through the adapter without it having been destroyed.
		viewPager.setOffscreenPageLimit(2);
		View actionbarCustom = findViewById(R.id.search_box_layout);
		actionbarCustom.setBackgroundColor(ContextCompat.getColor(_instance.get(), R.color.theme_color_dark));
		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
		MAThemeUtil.INSTANCE.setTabLayoutColor(_instance.get(), tabLayout);
		tabLayout.setupWithViewPager(viewPager);
		
		pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager());
		
		// The same empty Bundle is given to both fragments as their arguments.
		Bundle b = new Bundle();
		
		// handleUI assumes index 0 of the adapter is the team list and index 1 is the colleague
		// list, which matches the order in which they are added here.
		Fragment tabFragment = TeamListFragment.getInstance();
		if (!tabFragment.isAdded())
		{
			tabFragment.setArguments(b);
			pagerAdapter.addFragment(tabFragment, getString(R.string.str_header_teams));
		}

		tabFragment = ColleagueListFragment.getInstance();
		if (!tabFragment.isAdded())
		{
			tabFragment.setArguments(b);
			pagerAdapter.addFragment(tabFragment, getString(R.string.str_coworkers));
		}
		
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new TeamColleagueTabChangeListener(this));
		
		setFilterUI();
		
		Intent intent = getIntent();
	    String action = intent.getAction();
	    String type = intent.getType();
	    
	    // An explicit "capturedList" extra takes priority over any share action, and those items
	    // are used as they are, with no background load.
	    if (intent.getSerializableExtra("capturedList") != null)
	   	{
    		capturedItems = ((ArrayList<CustomGalleryItem>) getIntent().getSerializableExtra("capturedList"));
	   	}
	    else if (Intent.ACTION_SEND.equals(action) && type.equalsIgnoreCase("text/plain"))
		{
		 sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
		 if (sharedText!= null)
			{
				isTextShare = true;
			}
			else
			{
				Uri fileUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
				new ShareLoadTask(null, action, fileUri, type).execute();
			}
		}
	    else if (Intent.ACTION_SEND.equals(action) && type != null)
	    {
	      Uri fileUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
	      new ShareLoadTask(null, action, fileUri, type).execute();
	    }
	    else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null)
	    {
	      ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
	      if (uris != null)
	      {
	    	  if(uris.size() > 10){
	    		  Utility.showHeaderToast(_instance.get(), getString(R.string.str_cannot_share_media_file), Toast.LENGTH_LONG);
	    		  handleBackKey();
	    	  }	    	  
	      	  else{
	      		new ShareLoadTask(uris, action, null, type).execute();
	      	  }
	      }
	      
	    }
	    // The header's action button is tagged str_share for a text share and str_next otherwise.
	    // onClick branches on that tag.
	    if(isTextShare){
	    		updateHeader(getString(R.string.share_with), R.string.str_share, getString(R.string.str_share));
	    }else{
	    	updateHeader(getString(R.string.share_with), R.string.str_next, getString(R.string.str_next));
	    }
	    }
	
	/**
	 * Applies the filter to whichever tab is showing. Any page that is not the team list is
	 * treated as the colleague list.
	 */
	public void refreshColleaguesView(String key)
	{
			Fragment fragm = pagerAdapter.getItem(viewPager.getCurrentItem());
			if(fragm instanceof TeamListFragment){
				TeamListFragment filterFragment = (TeamListFragment)fragm;
				filterFragment.filterData(key.toString());
			}else{
				ColleagueListFragment filterFragment = (ColleagueListFragment)fragm;
				filterFragment.filterData(key.toString());
			}
	}
	
	public final TextWatcher mTextEditorWatcher = new TextWatcher()
	{

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		// Filtering runs after every edit on the trimmed text, so "  ann " filters on "ann".
		@Override
		public void afterTextChanged(Editable s)
		{
			refreshColleaguesView(s.toString().trim());
		}
	};
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Listener registration and the filter reset depend on the push service. Before the
		// service is up, onServiceStartCompleted does this work instead.
		if(PushService.getPushService() != null)
		{
			Cache.registerGotColleaguesListener(_instance.get());
			updateFilterUI();
		}
	}
	
	@Override
	public void onServiceStartCompleted()
	{
		Log.d("MAColleagueTeamShare", "onServiceStartCompleted() : BEGIN ");
		super.onServiceStartCompleted();
        callOnCreate();
        callOnStart();
        Cache.registerGotColleaguesListener(_instance.get());
		Log.d("MAColleagueTeamShare", "onServiceStartCompleted() : END ");
	}
	
	/**
	 * Registers this screen for push events and message acknowledgements. onStop undoes both.
	 */
	private void callOnStart()
	{
		if(PushService.getPushService() != null)
		{
			PushService.getPushService().registerPushNotifier(_instance.get());
			Cache.setIMsgAckNotifier(_instance.get());
		}	
	}
	
	/**
	 * Keeps fragments and titles in two parallel lists, so position n always pairs the nth
	 * fragment with the nth title.
	 */
	class FragmentTabAdapter extends FragmentPagerAdapter
	{
	    private final List<Fragment> fragments = new ArrayList<>();
	    private final List<String> titles = new ArrayList<>();

	    FragmentTabAdapter(FragmentManager fm)
	    {
	        super(fm);
	    }

	    void addFragment(Fragment fragment, String title)
	    {
	        fragments.add(fragment);
	        titles.add(title);
	    }

	    @Override
	    public int getCount()
	    {
	        return fragments.size();
	    }

	    @Override
	    public Fragment getItem(int position)
	    {
	        return fragments.get(position);
	    }
	    
	    @Override
	    public CharSequence getPageTitle(int position)
	    {
	        return titles.get(position);
	    }

	}
	
	/**
	 * Copies the content behind sourceuri into the app's temp share folder, in a file named
	 * destinationFile. Returns the absolute path of the copy, or "" when the source is a file: URI
	 * inside the app data directory, when the resolved destination would leave the temp folder, or
	 * when any step throws.
	 */
	public String savefile(Uri sourceuri,String destinationFile)
    {
		String destination = "";
            try
            {
                // Local file sources that already live in the app's own data directory are not
                // copied.
                if ("file".equalsIgnoreCase(sourceuri.getScheme()) && isInsideAppDataDir(sourceuri.getPath()))
                {
                    return destination;
                }
                File mediaStorageDir = new File(getFilesDir(),getResources().getString(R.string.sdcard_temp_folder_path) + destinationFile);
                // Canonical paths collapse segments such as "..", so a destinationFile like "../x"
                // resolves outside the temp folder and is rejected. The trailing separator keeps a
                // sibling folder whose name only starts with the temp folder's name from passing
                // the check.
                if (!mediaStorageDir.getCanonicalPath().startsWith(new File(getFilesDir(), getResources().getString(R.string.sdcard_temp_folder_path)).getCanonicalPath() + File.separator))
                {
                    return destination;
                }
            	// mkdirs creates the whole destination path, including the final name, as
            	// directories. Deleting that last directory leaves the parent folders in place and
            	// frees the name so the stream below can create it as a file.
            	if (!mediaStorageDir.exists())
                {
                    mediaStorageDir.mkdirs();
                }
                if(mediaStorageDir.exists())
                {
                    mediaStorageDir.delete();
                }
                // Both streams are closed by try-with-resources. The 8192-byte buffer copies the
                // content in chunks until read returns -1.
                try (InputStream is = getContentResolver().openInputStream(sourceuri)) {
                    try (OutputStream os = new FileOutputStream(mediaStorageDir, false)) {
                        byte[] temp = new byte[8192];

                        int read;
                        while ((read = is.read(temp)) != -1) {
                            os.write(temp, 0, read);
                        }
                        os.flush();
                    }
                }
                destination = mediaStorageDir.getAbsolutePath();

            } catch (Exception e)
            {
                e.printStackTrace();
            }
        return destination;
    }

	/**
	 * Resolves both paths canonically, so symlinks and ".." segments cannot hide a path under the
	 * data directory. A null path counts as outside. If resolution throws, the path is treated as
	 * inside, which makes callers skip it.
	 */
	private boolean isInsideAppDataDir(String path)
	{
		if (path == null)
		{
			return false;
		}
		try
		{
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
		}
		catch (IOException e)
		{
			return true;
		}
	}
	
	/**
	 * Closes the screen. isActivityPerformed is cleared before finish so the base activity sees no
	 * outstanding child activity.
	 */
	private void handleBackKey()
	{
		isActivityPerformed = false;
        finish();
        UiUtility.endActivityTransition(_instance.get());
	}
	
	private void setFilterUI()
	{
		filterEditText = (EditText) findViewById(R.id.filter_edit_text);
		filterEditText.setHint(getString(R.string.str_search));
		// The three leading spaces reserve room for the icon. Only the first space is replaced by
		// the ImageSpan, leaving two spaces before the hint text.
		SpannableString ss = new SpannableString(new StringBuilder().append("   ").append(filterEditText.getHint()).toString());
		Drawable d = getResources().getDrawable(R.drawable.search_icon);
		// The icon is a square sized from the text size. For example, 40 px text gives bounds of
		// 50 by 50.
		int textSize = (int) (filterEditText.getTextSize() * 1.25);
		d.setBounds(0, 0, textSize, textSize);
		ss.setSpan(new ImageSpan(d), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		filterEditText.setHint(ss);
		Utility.setEmojiFilter(filterEditText);
	}
	
	final void updateFilterUI()
	{
		if(filterEditText == null)
		{
			setFilterUI();
		}
		// The watcher is taken off while the text is cleared, so the reset does not trigger a
		// filter pass. It is then put back for real input.
		filterEditText.removeTextChangedListener(mTextEditorWatcher);
		filterEditText.setText("");
		filterEditText.addTextChangedListener(mTextEditorWatcher);
		// The cursor and focus stay off until the user touches the field. The touch listener
		// returns false so the normal touch handling still runs.
		updateFilterCursorVisibility(false);
		filterEditText.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				updateFilterCursorVisibility(true);
				return false;
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent intent)
	{
		// The preview screen has finished, so this screen closes as well and stores "isMinimized"
		// according to isActivityPerformed. When the app is treated as minimized, the passcode
		// flag is reset, and in auto-destruct mode recent messages are cleaned.
		if (resultCode == previewRequestCode)
        {
			handleBackKey();
        	SharedPreferences.Editor preferencesEditor = PulsePreferencesUtility.INSTANCE.get(_instance.get()).edit();
			if(isActivityPerformed)
			{
				Log.d("MAColleagueTeamShare", "onPause()  : storing min val as false.... for " + this);
				preferencesEditor.putBoolean("isMinimized", false);
			}
			else
			{
				Log.d("MAColleagueTeamShare", "onPause()  : storing min val as true.... for " + this);
				preferencesEditor.putBoolean("isMinimized", true);
				preferencesEditor.putBoolean("isPasscodeScreenShown", false);
				if(Engage.autoDestruct)
				{
					Utility.cleanLastMessagesAndCurrentConv(BaseActivity.baseIntsance.get());
				}
			}
			isActivityPerformed = false;
			preferencesEditor.commit();
			return;
        }
		else if (resultCode == captureRequestCode)
        {
			// The captured list from the result replaces the current one. If it comes back empty,
			// the screen closes and the same minimize bookkeeping as the preview branch runs.
			capturedItems.clear();
			capturedItems.addAll((ArrayList<CustomGalleryItem>) intent.getSerializableExtra("captured_list"));
			if(null!=capturedItems && capturedItems.size()<=0)
			{
	        	handleBackKey();
	        	SharedPreferences.Editor preferencesEditor = PulsePreferencesUtility.INSTANCE.get(_instance.get()).edit();
				if(isActivityPerformed)
				{
					
					Log.d("MAColleagueTeamShare", "onPause()  : storing min val as false.... for " + this);
					preferencesEditor.putBoolean("isMinimized", false);
				}
				else
				{
					Log.d("MAColleagueTeamShare", "onPause()  : storing min val as true.... for " + this);
					preferencesEditor.putBoolean("isMinimized", true);
					preferencesEditor.putBoolean("isPasscodeScreenShown", false);
					if(Engage.autoDestruct)
					{
						Utility.cleanLastMessagesAndCurrentConv(BaseActivity.baseIntsance.get());
					}
				}
			}
				
        }
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	String resolveFileName(String absolutePath,String mimeType)
	{
		String fileName =  absolutePath.substring(absolutePath.lastIndexOf("/", absolutePath.lastIndexOf("/") - 1) + 1);
		if (fileName.indexOf(".") == -1)
		{
			int start = mimeType.indexOf("/") + 1;
			String extension = mimeType.substring(start, mimeType.length());
			long timenow = System.currentTimeMillis();
			fileName = TimeUtility.attachFileFormatDateAndTimeWithMileSecond(timenow) + "." + extension;
		}
		return fileName;
	}

	/**
	 * Builds the outgoing message locally, stamped with the current time, my id and my name. It is
	 * linked to the current conversation and stored there unless auto-destruct is on, then sent.
	 * Nothing happens for null text.
	 */
	protected void sendChatMessage(String sharetext, String convId, boolean isGroup)
	{
		Log.d("MAColleagueTeamShare", "sendChatMessage() BEGIN");
		if (sharetext != null)
		{
			EngageMMessage msgObj = null;
			long time = System.currentTimeMillis();
			byte[] asciiRep = (sharetext).getBytes();
			msgObj = new EngageMMessage(Engage.felixId, PrefixedLongText.withPrefix("", time), asciiRep, (byte)0, (byte)1, time, Engage.myFullName);
			msgObj.strDateTime = TimeUtility.formatTime(msgObj.dateTime);
			AnalyticsUtility.sendEventOnScreen("share_user/group_list", "conversation", "messages_stats", "shared_from_other_app");
			if(msgObj.messageAckType != 0)
			{
				msgObj.haveIAcked = true;
			}
			if(conversation != null)
			{
				msgObj.conv = conversation;
				if(!Engage.autoDestruct) conversation.addMessage(msgObj);
				conversation.lastMessage = msgObj;
			}
			
			// Only the text sent to the server has "&" escaped: "A & B" becomes "A &amp; B", while
			// the stored message keeps the original bytes.
			sendMessage(sharetext.replaceAll("&", "&amp;"), msgObj.id, msgObj, convId, isGroup);
		}
		Log.d("MAColleagueTeamShare", "sendChatMessage() END");
	}

	/**
	 * Derives the acknowledgement fields from messageAckType: 3 gives "D", 1 gives "T" and 5 gives
	 * "R", each with ackRequired "true". Any other type sends an empty ack type with "false".
	 */
	protected void sendMessage(String text, String id, EngageMMessage msgObj , String convId, boolean isGroup)
	{
		Log.d("MAColleagueTeamShare", "sendMessage() BEGIN ");
		String ackType = "";
		boolean ackRequired = false;
		
		if (msgObj.messageAckType == 3)
		{
			ackType = "D";
			ackRequired = true;
		}
		else if (msgObj.messageAckType == 1)
		{
			ackType = "T";
			ackRequired = true;
		}
		else if (msgObj.messageAckType == 5)
		{
			ackType = "R";
			ackRequired = true;
		}
		if (msgObj.messageAckType != 0)
		{
			msgObj.haveIAcked = true;
		}
		DebugLogger.logDebug(new StringBuilder().append("sendMessage() msgObj.id "), msgObj.id, "MAColleagueTeamShare");
		
		// The fields go in a fixed positional order. The last field is the attached file id, or ""
		// when the message has no file.
		Utility.sendChatMessage(new String[] { Engage.sessionId, convId, Engage.felixId, isGroup ? "groupchat" : "chat", msgObj.id, Engage.myFullName, text, ackRequired ? "true" :
			"false", ackType, msgObj.mfile != null ? msgObj.mfile.id : ""}, msgObj, _instance.get());
		Log.d("MAColleagueTeamShare", "sendMessage() END");
	}

	/**
	 * Turns server replies into handler messages after the base class has had its chance. Replies
	 * the base class marks as handled stop here.
	 */
	@Override
	public MResponse cacheModified(MTransaction transaction)
	{
		Log.d("MAColleagueTeamShare", "cacheModified() : BEGIN");
		MResponse resp = super.cacheModified(transaction);
		Message msg = null;
		int dataType = transaction.requestType;
		if (resp.isHandled)
		{
			Log.d("MAColleagueTeamShare", "cacheModified() : END");
			return transaction.mResponse;
		}
		
		if (resp.isError)
		{
			// While ShareLoadTask is still preparing, the dialog stays up so the load keeps its
			// indicator.
			if(progressDialog != null && !isPreparing)
			{
				progressDialog.dismiss();
			}
			String error = resp.errorString;
			switch (dataType)
			{
			case 256:
					msg = mHandler.obtainMessage(1, dataType, 4, error);
					mHandler.sendMessage(msg);
				break;
			// A failed request of type 12 carries the sent message in extraInfo. That message is
			// marked deleted and removed from the conversation, the last message falls back to the
			// newest remaining one, and the database row is removed on a worker thread.
			case 12:
				final EngageMMessage removedMessage = (EngageMMessage) transaction.extraInfo;
				if(conversation != null)
				{
					removedMessage.isDeleted = true;
					conversation.convers.remove(removedMessage.id);

					if(conversation.convers.size() > 0)
					{
						conversation.lastMessage = (MMessage) CacheLogger.getFromEnd(conversation.convers, 1);
					}
					new Thread(){
						public void run()
						{
							MAConversationCache.getInstance().cleanMessageFromDB(conversation.id, removedMessage.id);
						}
					}.start();
				}
				msg = mHandler.obtainMessage(1, dataType, 4, error);
				mHandler.sendMessage(msg);
				break;
		}
		}
		else
		{
			if (dataType == 256)
			{
				if(progressDialog != null && !isPreparing)
				{
					progressDialog.dismiss();
				}
				msg = mHandler.obtainMessage(1, dataType, 3);
				mHandler.sendMessage(msg);
			}
			else if(dataType == 12){
				if(progressDialog != null && !isPreparing)
				{
					progressDialog.dismiss();
				}
				msg = mHandler.obtainMessage(1, dataType, 3, "");
				mHandler.sendMessage(msg);
			}
			else if (dataType == 261)
			{
				if (transaction.extraInfo != null && transaction.extraInfo instanceof MConversation)
				{
					String id = ((MConversation) transaction.extraInfo).id;
					if (id != null && id.length() != 0)
					{
						conversation = (MConversation) transaction.extraInfo;
						msg = mHandler.obtainMessage(1, dataType, 3);
						mHandler.sendMessage(msg);
						showProgressDialog();
						sendChatMessage(sharedText, id, false);
						Log.d("MAColleagueTeamShare", "gotResponse START_CONVERSATION 2" + id + conversation);
					}
				}
			}
			else if (dataType == 423 || dataType == 424)
			{
				msg = mHandler.obtainMessage(1, dataType, 3, transaction.extraInfo);
				mHandler.sendMessage(msg);
				Log.d("MAColleagueTeamShare", "gotResponse START_CONVERSATION 2" + resp.response);
			}
		}

		Log.d("MAColleagueTeamShare", "cacheModified() : END");
		return transaction.mResponse;
	}

	@Override
	protected IHttpTransactionListener getIHttpTransactionListener()
	{
		return Cache.responseHandler;
	}

	/**
	 * Turns cursor visibility and focusability on or off together. The editor action listener is
	 * reattached on every call.
	 */
	public void updateFilterCursorVisibility(boolean flag)
	{
		if (filterEditText != null)
		{
			filterEditText.setCursorVisible(flag);
			filterEditText.setFocusable(flag);
			filterEditText.setFocusableInTouchMode(flag);

			if (filterEditText != null)
				filterEditText.setOnEditorActionListener(new EditorActionListener(this, 0));
		}
	}

	/**
	 * Inflates a fresh chat header into share_header_layout with the given title and an action
	 * button. The button's tag is actionButtonId, which onClick reads to tell "Next" from "Share".
	 */
	protected void updateHeader(String title, int actionButtonId, String actionTitle)
	{
		Log.d("MAColleagueTeamShare", "updateHeader() BEGIN");
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.chat_header_layout, null);
		view.setBackgroundColor(ContextCompat.getColor(_instance.get(), R.color.theme_color_dark));
		ImageButton backBtn = (ImageButton) view.findViewById(R.id.header_back_btn);
		TextView actionBtn = (TextView) view.findViewById(R.id.drawer_txt);

		backBtn.setOnClickListener(_instance.get());
		backBtn.setBackgroundResource(UiUtility.getHeaderBarSelector());

		backBtn.setImageResource(R.drawable.logo_with_arrow);
		PressEffectHelper.attach(backBtn);
		actionBtn.setVisibility(View.VISIBLE);
		actionBtn.setTextColor(ContextCompat.getColor(_instance.get(),R.color.header_bar_title_txt_color));
		actionBtn.setText(actionTitle);
		actionBtn.setOnClickListener(_instance.get());
		actionBtn.setTag(actionButtonId);
		PressEffectHelper.attach(actionBtn);

		((TextView) view.findViewById(R.id.conv_name_text)).setText(title);
		((TextView)view.findViewById(R.id.conv_name_text)).setTextColor(ContextCompat.getColor(_instance.get(),R.color.header_bar_title_txt_color));
		view.findViewById(R.id.info_btn).setVisibility(View.GONE);
		view.findViewById(R.id.drawer_btn).setVisibility(View.GONE);
		TextView statusText = (TextView) view.findViewById(R.id.status_text);
		statusText.setVisibility(View.VISIBLE);
		statusText.setTextColor(ContextCompat.getColor(_instance.get(),R.color.header_bar_title_txt_color));
		statusText.setText(getResources().getString(R.string.str_select_one));
		statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		view.findViewById(R.id.mute_img).setVisibility(View.GONE);
		view.findViewById(R.id.plan_img).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.share_header_layout)).addView(view);
		Log.d("MAColleagueTeamShare", "updateHeader() END");
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.drawer_txt:
			{
				// The tag set by updateHeader decides the flow: str_next opens the attachment
				// preview, str_share sends the text, and any other tag does nothing.
				Cache.messageSettings = 0;
				int actionTag = Utility.getViewTag(v);

				// "Next" opens the attachment preview for the selected colleague or team
				if (actionTag == R.string.str_next)
				{
					if (selectedModel == null)
					{
						// With no selection, the prompt uses the singular wording for one
						// attachment and the plural wording otherwise.
						if(capturedItems.size() == 1)
						{
							Utility.showHeaderToast(_instance.get(), getString(R.string.str_select_colleague_share_attachment), Toast.LENGTH_LONG);
						}
						else
						{
							Utility.showHeaderToast(_instance.get(), getString(R.string.str_select_colleague_share_attachments), Toast.LENGTH_LONG);
						}
					}
					else if (capturedItems != null && capturedItems.size() != 0)
					{
						Intent intent = attachmentPreviewIntent();
						intent.putExtra("headerName", headerName);
						intent.putExtra("captured_list", capturedItems);
						intent.putExtra("fromShare", true);
						intent.putExtra("fromGallery", true);
						// objectType 0 is handled as an EngageUser and 1 as a Project. A colleague
						// is always allowed to receive the preview, while a team has to pass the
						// permission check first.
						if (selectedModel.objectType == 0)
						{
							EngageUser user = (EngageUser) selectedModel;
							if (user != null)
							{
								intent.putExtra("colleague_felix_id", user.id);
								intent.putExtra("convId", user.conversationId);
								intent.putExtra("userName", user.name);
								intent.putExtra("isGroup", false);
							}
							isActivityPerformed = true;
							startActivityForResult(intent, previewRequestCode);
						}
						else if (selectedModel.objectType == 1)
						{
							Project project = (Project) selectedModel;
							project.isGroup = true;
							boolean canShare = false;
							if(project.imPermission.length()!= 0)
							{
								String creatorId = project.creatorID;
								boolean isAdmin = false;
								if (creatorId != null && creatorId.equals(Utility.getFelixID(_instance.get())))
								{
									isAdmin = true;
								}
								canShare = Utility.isDomainAdmin(_instance.get()) || project.imPermission.equalsIgnoreCase(Constants.ANY_USER) || 
								(project.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR) && (isAdmin || project.isTeamAdmin)) ? true : false;
							}
							else
							{
								// With no permission on the project, the conversation is looked up
								// in the in-memory cache and then in the database. If neither has
								// it, sharing is allowed. If one does, its own imPermission
								// applies, and here only the creator, not a team admin, passes the
								// group-creator rule.
								conversation = (MConversation) MAConversationCache.getInstance().getConversationFromMaster(project.id);
								if(conversation == null)
								{
									SQLiteDatabase database = null;
									try
									{
										database = new DBManager(_instance.get()).getReadableDatabase();
										conversation = (MConversation)MAConversationTable.loadToCacheConversation(database, _instance.get(), project.id);
									}catch (Exception e){
										e.printStackTrace();
									}finally{
										if(database != null){
											database.close();
										}
									}
								}
								if(conversation == null)
								{
									canShare = true;
								}
								else
								{
									String creatorId = conversation.creatorID;
									boolean isAdmin = false;
									if (creatorId != null && creatorId.equals(Utility.getFelixID(_instance.get())))
									{
										isAdmin = true;
									}
									canShare = Utility.isDomainAdmin(_instance.get()) || conversation.imPermission.equalsIgnoreCase(Constants.ANY_USER) || 
									(conversation.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR) && isAdmin) ? true : false;
								}
							}

							if(canShare)
							{
								intent.putExtra("convId", project.id);
								intent.putExtra("userName", project.name);
								intent.putExtra("isGroup", true);
								isActivityPerformed = true;
								startActivityForResult(intent, previewRequestCode);
							}
							else
							{
								if(project.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR))
								{
									MAToast.makeText(_instance.get(), String.format(getString(R.string.str_IM_settings_tooltip__share), getString(R.string.str_domain_admin_group_admin)), Toast.LENGTH_LONG);
								}
								else
								{
									MAToast.makeText(_instance.get(), String.format(getString(R.string.str_IM_settings_tooltip__share), getString(R.string.str_domain_admin)), Toast.LENGTH_LONG);
								}
							}
						}
						// After the preview is launched or refused, the shared selection maps are
						// cleared. selectedModel itself is kept.
						Cache.selectedComposeUsers.clear();
						Cache.selectedProjects.clear();
					}
					else
					{
						// "Next" with a selection but no captured items simply closes the screen.
						handleBackKey();
					}
					break;
				}

				if (actionTag != R.string.str_share)
				{
					break;
				}
				
				boolean connectionAvailable = Utility.isNetworkAvailable(getApplicationContext());

				// Connectivity is checked before anything is sent. Airplane mode with no network
				// posts its own message, and no network alone posts a different one. Both return
				// without sending.
				if (Utility.isAirplaneMode(getApplicationContext()) && !connectionAvailable)
				{
					Message msg = mHandler.obtainMessage(-1, -162, 1, getString(R.string.in_airplane_mode) + " "
					+ getString(R.string.app_name));
					mHandler.sendMessage(msg);
					return;
				}

				if (!connectionAvailable)
				{
					Message msg = mHandler.obtainMessage(2, -168, -168);
					mHandler.sendMessage(msg);
					return;
				}

				String felixID;
				String conversationId;
				if (selectedModel == null)
				{
					break;
				}
				switch (selectedModel.objectType)
				{
				case 1:
				{
					Project project = (Project) selectedModel;
					String convId = project.id;
					boolean openChatWindow = false;
					// For a team with its own imPermission, the project itself becomes the current
					// conversation and the rule is domain admin, ANY_USER, or group-creator
					// setting with me as creator. Here a team admin who is not the creator does
					// not pass.
					if(project.imPermission.length()!= 0)
					{
						conversation  = project;
						String creatorId = conversation.creatorID;
						boolean isAdmin = false;
						if (creatorId != null && creatorId.equals(Utility.getFelixID(_instance.get())))
						{
							isAdmin = true;
						}
						
						openChatWindow = Utility.isDomainAdmin(_instance.get()) || project.imPermission.equalsIgnoreCase(Constants.ANY_USER) || 
						(project.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR) && isAdmin) ? true : false;
					}
					else
					{
						conversation = (MConversation) MAConversationCache.getInstance().getConversationFromMaster(convId);
						if(conversation == null)
						{
							SQLiteDatabase database = null;
							try
							{
								database = new DBManager(_instance.get()).getReadableDatabase();
								conversation = (MConversation)MAConversationTable.loadToCacheConversation(database, _instance.get(), project.id);
							}catch (Exception e){
								e.printStackTrace();
							}finally{
								if(database != null){
									database.close();
								}
							}
						}
						// When no cached or stored conversation exists, the selected project
						// itself is registered as a group conversation, and sending is allowed.
						if(conversation == null)
						{
							conversation = (MConversation) selectedModel;
							conversation.isGroup = true;
							MAConversationCache.getInstance().addConversation(conversation, _instance.get(), false);
							openChatWindow = true;
						}
						else
						{
							String creatorId = conversation.creatorID;
							boolean isAdmin = false;
							if (creatorId != null && creatorId.equals(Utility.getFelixID(_instance.get())))
							{
								isAdmin = true;
							}
							openChatWindow = Utility.isDomainAdmin(_instance.get()) || conversation.imPermission.equalsIgnoreCase(Constants.ANY_USER) || 
							(conversation.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR) && isAdmin) ? true : false;
						}
					}
					
					if(openChatWindow)
					{
						showProgressDialog();
						sendChatMessage(sharedText, convId, true);
					}
					else
					{
						if(project.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR))
						{
							MAToast.makeText(_instance.get(), String.format(getString(R.string.str_IM_settings_tooltip__share), getString(R.string.str_domain_admin_group_admin)), Toast.LENGTH_LONG);
						}
						else
						{
							MAToast.makeText(_instance.get(), String.format(getString(R.string.str_IM_settings_tooltip__share), getString(R.string.str_domain_admin)), Toast.LENGTH_LONG);
						}
					}
					break;
				}
				case 0:
					EngageUser user = (EngageUser) selectedModel;
					felixID = user.id;
					conversationId = user.conversationId;
					// A colleague with no conversation yet triggers a new-conversation request
					// first. The text is sent later from cacheModified, when the type 261 reply
					// brings the conversation id.
					if (conversationId == null)
					{
						showProgressDialog();
						RequestUtility.startOCNewConversationRequest(_instance.get(), _instance.get(), felixID, "", "", "", 1, "", "", "", getIHttpTransactionListener());
					}
					else
					{
						showProgressDialog();
						// An existing conversation id that is missing from the cache gets a local
						// one-to-one chat entry created for me and the colleague before the text
						// is sent.
						conversation = (MConversation) MAConversationCache.getInstance().getConversationFromMaster(conversationId);
						if(conversation == null)
						{
							conversation = MAConversationCache.getInstance().addChat(conversationId, new String[]{felixID, Engage.felixId}, getApplicationContext(), true, true, user.name);
							conversation.isGroup = false;
						}
						sendChatMessage(sharedText, conversationId, false);
					}
					break;
				default:
					Utility.showHeaderToast(_instance.get(), getString(R.string.str_select_colleague_share_link), Toast.LENGTH_LONG);
					break;
				}

				break;
			}
			case R.id.header_back_btn:
			{
				Utility.hideKeyboard(_instance.get());
				handleBackKey();
			}
			break;
			case R.id.activity_title_logo:
			case R.id.app_header_logo:
				Utility.hideKeyboard(_instance.get());
				handleBackKey();
				break;
		}
	}

	/**
	 * Messages with what = 1 are routed by request type. Types 256 and 423 go to the team tab at
	 * index 0, type 424 to the colleague tab at index 1, and type 12 is handled here. Other what
	 * values, and type 12 replies with an arg2 other than 3 or 4, fall through to the base class.
	 */
	@Override
	public void handleUI(Message msgObj)
	{
		switch (msgObj.what)
		{
			case 1 :
				switch (msgObj.arg1)
				{
					case 256:
					case 423:
						TeamListFragment teamFragment = ((TeamListFragment)pagerAdapter.getItem(0));
						if(teamFragment == null) return;
						teamFragment.handleUI(msgObj); 
						break;
					case 424:
						ColleagueListFragment colleagueFragment = ((ColleagueListFragment)pagerAdapter.getItem(1));
						if(colleagueFragment != null){
							colleagueFragment.handleUI(msgObj);	
						} 
						break;
					case 12:
						switch (msgObj.arg2)
						{
							case 4:
								String error = (String) msgObj.obj;

								if (error != null && error.trim().length() > 0)
									MAToast.makeText(_instance.get(), error, Toast.LENGTH_LONG);
								
								break;
							// On success, the conversation is added to the cache if it is not
							// there yet, any non-blank message is shown, and the share screen
							// closes.
							case 3:
								if (conversation != null && conversation.id != null && MAConversationCache.getInstance().getConversationFromMaster(conversation.id) == null)
								{
									MAConversationCache.getInstance().addConversation(conversation,_instance.get(), true);
								}
								String responseMessage = (String) msgObj.obj;

								if (responseMessage != null && responseMessage.trim().length() > 0)
									MAToast.makeText(_instance.get(), responseMessage, Toast.LENGTH_LONG);
								
								handleBackKey();
									
								break;
							default:
								super.handleUI(msgObj);
								break;
						}
						
						break;
				}
				break;
			case 2:
			{
				// For what = 2, only arg1 = 4 is shown here, as a header toast. The offline
				// message posted from onClick has arg1 = -168, so it goes to the base class.
				if (msgObj.arg1 == 4)
				{
					String responseMessage = (String) msgObj.obj;
					Utility.showHeaderToast(_instance.get(), responseMessage, Toast.LENGTH_LONG);
				}
				else
				{
					super.handleUI(msgObj);
				}
				break;
			}
			default:
			{
				super.handleUI(msgObj);

				break;
			}
		}
	}

	@Override
	public void showProgressDialog()
	{
		// The dialog is only shown while the activity is alive, so calls from late callbacks after
		// finish do nothing.
		if(UiUtility.isActivityAlive(_instance.get())){
			progressDialog.show();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			handleBackKey();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void gotColleaguesData()
	{
		// New colleague data is reported as a successful type 256 reply, which handleUI passes to
		// the team tab.
		Message msg = mHandler.obtainMessage(1, 256, 3);
		mHandler.sendMessage(msg);
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public void gotPush(HashMap dic)
	{
		try
		{
			Log.d("MAColleagueTeamShare", "gotPush() BEGIN " + dic);
			
			PulsePreferencesUtility.INSTANCE.get(_instance.get());
			
			// Pushes without a "pushType" key are ignored. Any exception, such as a wrongly typed
			// value, is caught and logged.
			if(dic == null || !dic.containsKey("pushType") ) return;
			int type = (Integer) dic.get("pushType");
			Message msg;
			// A push of type 9 is treated as a successful send. It takes the same handleUI path as
			// a type 12 success, showing the success text and closing the screen.
			if(type == 9)
			{
				if(progressDialog != null){
					progressDialog.dismiss();
				}
				msg = mHandler.obtainMessage(1, 12, 3, getResources().getString(R.string.str_success_share_link));
				mHandler.sendMessage(msg);
			}
			else if(type == -1 && dic.containsKey("code") && ((String) dic.get("code")).equalsIgnoreCase("CONV_003")){
				String fid = (String)dic.get("from");
				MAConversationCache instnce = MAConversationCache.getInstance();
				if(instnce.getConversationFromMaster(fid) != null){
					if(progressDialog != null){
						progressDialog.dismiss();
					}
					msg = mHandler.obtainMessage(1, 256, 4, getString(R.string.im_error_msg));
					mHandler.sendMessage(msg);
				}
			}
			Log.d("MAColleagueTeamShare", "gotPush() END ");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		if (PushService.getPushService() != null)
		{
			// The IM listener on the push service is cleared when the screen pauses, and the
			// colleagues listener is unregistered. onResume registers the colleagues listener
			// again.
			PushService.getPushService().setGotIMListener(null);
		}

		Cache.unRegisterGotColleaguesListener();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		_instance = new WeakReference<MAColleagueTeamShare>(this);
		progressDialog = new CustomProgressDialog(_instance.get(), R.layout.progress_component_layout);
		// Setup runs here only when the service is running and "last_logged_in" is stored as
		// false, with true as the default. In every other case it waits for
		// onServiceStartCompleted.
		if(PushService.isRunning && !PulsePreferencesUtility.INSTANCE.get(_instance.get()).getBoolean("last_logged_in", true))
		{
			callOnCreate();
		}
	}

	@Override
	public void messageAckUpdated(EngageMMessage msg, int ackType)
	{
		// Only acknowledgements for a message in the current conversation are handled. All null
		// ids and other conversations are ignored.
		if(msg == null || msg.conv == null || msg.conv.id == null || conversation == null || conversation.id == null || !msg.conv.id.equals(conversation.id)) {
			return;
		}
		if(conversation != null)
		{
			// The acknowledged message is treated as failed. It is removed from the conversation
			// as in the type 12 error case, and an error is posted with arg1 = 12 and arg2 = 4,
			// which handleUI shows as a toast.
			msg.isDeleted = true;
			conversation.convers.remove(msg.id);

			if(conversation.convers.size() > 0)
			{
				conversation.lastMessage = (MMessage) CacheLogger.getFromEnd(conversation.convers, 1);
			}
			final EngageMMessage tempMsg = msg;
			new Thread(){
				public void run()
				{
					MAConversationCache.getInstance().cleanMessageFromDB(conversation.id, tempMsg.id);
				};
			}.start();
		}
		if(progressDialog != null)
		{
			progressDialog.dismiss();
		}
		Message message = mHandler.obtainMessage(1, 12, 4, getResources().getString(R.string.EXP_MALFORMED_URL));
		mHandler.sendMessage(message);
	}

	@Override
	protected void onDestroy()
	{
		Log.d("MAColleagueTeamShare", "onDestroy() :: BEGIN ");
		// The captured list is cleared and any dialog is dismissed before the base class tears
		// down.
		capturedItems.clear();
		if(progressDialog != null)
		{
			progressDialog.dismiss();
		}
		super.onDestroy();
		Log.d("MAColleagueTeamShare", "onDestroy() :: END ");
	}

	@Override
	protected void onStart()
	{
		Log.d("MAColleagueTeamShare", "onStart() :: BEGIN ");
		super.onStart();
		// While the service is not running, registration is left to onServiceStartCompleted.
		if(PushService.isRunning)
		{
			callOnStart();
		}
		Log.d("MAColleagueTeamShare", "onStart() :: END ");
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Both registrations from callOnStart are removed, so no acknowledgement or push reaches a
		// stopped screen.
		Cache.setIMsgAckNotifier(null);

		if(PushService.getPushService() !=  null)
		{
			PushService.getPushService().unRegisterPushNotifier(_instance.get());
		}

	}
	
	/**
	 * Keeps a single selection. Choosing a colleague clears any team, and choosing a team clears
	 * any colleague. Tapping the item that is already selected clears both the map and
	 * selectedModel. Users are keyed by emailId and teams by project id, and other object types
	 * are ignored.
	 */
	public void onItemClick(MModel modelObj)
	{
		if (modelObj == null)
		{
			return;
		}
		switch (modelObj.objectType)
		{
		case 0:
			Cache.selectedProjects.clear();
			EngageUser user = (EngageUser) modelObj;

			if (Cache.selectedComposeUsers.get(user.emailId) == null)
			{
				selectedModel = modelObj;
				Cache.selectedComposeUsers.clear();
				Cache.selectedComposeUsers.put(user.emailId, user.name);

			}
			else
			{
				Cache.selectedComposeUsers.clear();
				selectedModel = null;
			}
			break;
		case 1:
			Cache.selectedComposeUsers.clear();
			Project project = (Project) modelObj;

			if (Cache.selectedProjects.get(project.id) == null)
			{
				Cache.selectedProjects.clear();
				Cache.selectedProjects.put(project.id, project.name);
				selectedModel = modelObj;
			}
			else
			{
				Cache.selectedProjects.clear();
				selectedModel = null;
			}
			break;
		}	
	}
	
	protected Intent attachmentPreviewIntent()
	{
		return new Intent(_instance.get(), AttachmentPreviewActivity.class);
	}
	
	/**
	 * Matches only the platform Downloads documents provider. ShareLoadTask copies content from it
	 * instead of reading a direct path.
	 */
	public boolean isDownloadsDocument(Uri uri){
		return "com.android.providers.downloads.documents".equals(uri.getAuthority());
	}
	
	/**
	 * Any authority containing this package prefix is matched. Such content is copied into the
	 * temp folder instead of being read by path. A URI with no authority would throw here.
	 */
	public boolean isGooglePhotosUri(Uri uri) {
		return ((uri.getAuthority()).contains("com.google.android.apps"));
	}
	/**
	 * Looks the MIME type up from the URL's extension with the platform map. It returns null when
	 * the extension is unknown.
	 */
	public String getMimeType(String url)
	{
		String type = null;
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		if (extension != null)
		{
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			type = mime.getMimeTypeFromExtension(extension.toLowerCase());
		}
		return type;
	}
	
	/**
	 * Returns a lower-case file extension rather than a MIME type, or "" if none is found. A
	 * content URI of type "image/png" gives "png". Other schemes are read from the path, wrapped
	 * in a FileProvider URI above API 23 or a file URI otherwise.
	 */
	public String getMimeType(Uri uri)
	{
		String extension;
		if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT))
		{
			final MimeTypeMap mime = MimeTypeMap.getSingleton();
			extension = mime.getExtensionFromMimeType(getContentResolver().getType(uri));
		}
		else
		{
			Uri fileUri = null;
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
				fileUri = Utility.getFileProvider(_instance.get(), new File(uri.getPath()));
			else
				fileUri = Uri.fromFile(new File(uri.getPath()));
			
			extension = MimeTypeMap.getFileExtensionFromUrl(fileUri.toString());
		}
		return extension != null ? extension.toLowerCase() : "";
	}

	/**
	 * Reads the MediaStore DATA column of the first row to get a file path. It returns null when
	 * the query gives no cursor, or when reading fails, for example on an empty result or a
	 * missing column.
	 */
	public String getPath(Uri uri)
	{
		try{
			String[] projection =
			{ MediaStore.Images.Media.DATA
			};

			Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
			if (cursor != null)
			{
				try {
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();

					return cursor.getString(column_index);
				} finally {
					cursor.close();
				}
			}
			else
				return null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Loads shared URIs into capturedItems off the main thread, while the progress dialog and
	 * isPreparing cover the load. onPostExecute closes the screen with an error when nothing could
	 * be loaded.
	 */
	private class ShareLoadTask extends AsyncTask<String, Object, Object>
	{
		String action;
		Uri uri;
		ArrayList<Uri> uris;
		String mimeType;
		public ShareLoadTask(ArrayList<Uri> uris, String action, Uri uri, String type)
		{
			this.action = action;
			this.uri = uri;
			this.uris = uris;
			mimeType = type;
		}

		protected void onPreExecute()
		{
			isPreparing = true;
			showProgressDialog();
			super.onPreExecute();
		}
		
		@Override
		protected Object doInBackground(String... arg0)
		{
			
			if (Intent.ACTION_SEND.equals(action) && mimeType != null)
			{
				CustomGalleryItem item = null;
				// The source path comes from the URI itself for file: URIs and from MediaStore
				// otherwise. Encoding and then decoding it keeps the original path, while a null
				// path stays null.
				String src = Uri.encode("file".equalsIgnoreCase(uri.getScheme()) ? uri.getPath() : getPath(uri));
				String path = null;
				// Readable local paths are used directly, unless they point into the app's data
				// directory, in which case they are dropped and no item is built. Google Photos
				// and Downloads content, and content with no readable path, are copied with
				// savefile.
				if (!isGooglePhotosUri(uri) && !isDownloadsDocument(uri) && src != null)
				{
					path = Uri.decode(src);
					if (isInsideAppDataDir(path))
					{
						path = null;
					}
				}
				else
				{
					String filename = resolveFileName("" + uri, mimeType);
					path = savefile(uri, filename);
				}
				// headerName and the media kind come from the MIME prefix, and both image and
				// video get the "Gallery" header. If no item can be built, the task returns
				// without adding anything, so onPostExecute reports an error.
				if (mimeType.startsWith("image/"))
				{
					headerName = "Gallery";
					item = buildGalleryItem(MAColleagueTeamShare.this, uri, "Image", path);
					if(item == null) return null;
				}
				else if(mimeType.startsWith("video/")){
					headerName = "Gallery";
					item = buildGalleryItem(MAColleagueTeamShare.this, uri, "Video", path);
					if(item == null) return null;
				}
				else if (mimeType.startsWith("audio/"))
				{
					headerName = "Audio";
					item = buildGalleryItem(MAColleagueTeamShare.this, uri, headerName, path);
					if(item == null) return null;
				}
				else{
					headerName = "File";
					item = buildGalleryItem(MAColleagueTeamShare.this, uri, headerName, path);
					if(item == null) return null;
				}
				capturedItems.add(item);
			}
			else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && mimeType != null && uris != null)
			{
				int kind = DEFAULT_KIND;
				CustomGalleryItem item = null;
				for (int i = 0; i < uris.size(); i++)
				{
					String mime, src;
					if ("file".equalsIgnoreCase(uris.get(i).getScheme()))
					{
						// For each URI, the MIME type comes from the content resolver, falling
						// back to the extension of its path. Unlike the single share, an item that
						// cannot be built is skipped and the loop goes on.
						mime = _instance.get().getContentResolver().getType(uris.get(i));
						if (mime == null || mime.length() == 0)
							mime = getMimeType(Uri.encode(uris.get(i).getPath()));
						src = Uri.encode(uris.get(i).getPath());
					}
					else
					{
						mime = _instance.get().getContentResolver().getType(uris.get(i));
						if (mime == null || mime.length() == 0)
							mime = getMimeType(Uri.encode(uris.get(i).getPath()));
						src = Uri.encode(getPath(uris.get(i)));
					}

					String path = null;
					if (!isGooglePhotosUri(uris.get(i)) && !isDownloadsDocument(uris.get(i)) && src != null)
					{
						path = Uri.decode(src);
						if (isInsideAppDataDir(path))
						{
							path = null;
						}
					}
					else
					{
						String filename = resolveFileName("" + uris.get(i), mime);
						path = savefile(uris.get(i), filename);
					}
					
					if (mime != null && mime.startsWith("image/"))
					{
						headerName = "Gallery";
						kind = imageKind;
						item = buildGalleryItem(MAColleagueTeamShare.this, uris.get(i), "Image", path);
						if(item != null) capturedItems.add(item);
					}
					else if(mime != null && mime.startsWith("video/")){
						headerName = "Gallery";
						kind = imageKind;
						item = buildGalleryItem(MAColleagueTeamShare.this, uris.get(i), "Video", path);
						if(item != null) capturedItems.add(item);
					}
					else if (mime != null && mime.startsWith("audio/"))
					{
						headerName = "Audio";
						kind = audioKind;
						item = buildGalleryItem(MAColleagueTeamShare.this, uris.get(i), "Audio", path);
						if(item != null) capturedItems.add(item);
					}
					else
					{
						headerName = "File";
						kind = fileKind;
						item = buildGalleryItem(MAColleagueTeamShare.this, uris.get(i), "File", path);
						if(item != null) capturedItems.add(item);
					}

					// Only the first URI sets firstKind. For example, an image followed by an
					// audio file gives kinds 1 and then 2, which sets hasMixedKinds.
					if (firstKind == DEFAULT_KIND)
					{
						firstKind = kind;
					}

					if (kind != firstKind && !hasMixedKinds)
					{
						hasMixedKinds = true;
					}
				}
				// mixed media kinds are all shared as plain files
				if (hasMixedKinds)
				{
					// Every captured item, including any that came before this share, is
					// relabelled "File", and the header becomes "File".
					int len = capturedItems.size();
					for(int j=0 ; j<len; j++){
						CustomGalleryItem vi = capturedItems.get(j);
						vi.mimeType = "File";
						capturedItems.set(j,vi);
						headerName = "File";
					}
				
				}
			}
			return null;
		}
		
		protected void onPostExecute(Object result)
		{
			
			if (progressDialog != null)
			{
				progressDialog.dismiss();
			}
			isPreparing = false;
			// An empty result shows the malformed-URL message and closes the screen. Otherwise the
			// share waits for the user to pick a recipient.
			if(capturedItems != null && capturedItems.size() == 0)
			{
				Utility.showHeaderToast(_instance.get(), getString(R.string.EXP_MALFORMED_URL), Toast.LENGTH_LONG);
				 handleBackKey();
			}
			else
			{
				super.onPostExecute(result);
			}
		}
	}
	
	
	/**
	 * Builds a gallery item from a local path, or returns null when the path is empty or any step
	 * throws. The id ends up as the file's hashCode, and updatedAt as its last-modified time,
	 * replacing the earlier placeholder values.
	 */
	static CustomGalleryItem buildGalleryItem(MAColleagueTeamShare colleagueTeamShare,Uri systemURI,String mediaKind,String path)
	{
		CustomGalleryItem ci = null;
		try
		{
			ci = new CustomGalleryItem();
			
			
			String type = colleagueTeamShare.getMimeType(systemURI);
			ci.id = "" + System.currentTimeMillis();
			
			if(path != null && path.length() != 0)
			{
				ci.sdcardPath = Uri.decode(path);
				
				File file = new File(ci.sdcardPath);
				ci.mimeType = mediaKind;
				ci.id = String.valueOf(file.hashCode());
				ci.updatedAt = System.currentTimeMillis();
				ci.fileName = file.getName();
				ci.type = type;
				ci.isSeleted = false;
				ci.fileSize = ""+file.length();
				ci.updatedAt = file.lastModified();
				
				// Only audio items get a duration. Metadata of "125000" ms becomes 125 seconds and
				// is formatted as "02:05". The retriever is released even if reading fails.
				if(mediaKind.equals("Audio"))
				{
					MediaMetadataRetriever metaRetriver;
					metaRetriver = new MediaMetadataRetriever();
					try {
						metaRetriver.setDataSource(ci.sdcardPath);
						String durationStr = metaRetriver
								.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
						if(durationStr != null && durationStr.length() != 0)
						{
							long millSecond = Long.parseLong(durationStr);
							long Seconds = TimeUnit.SECONDS.convert(millSecond, TimeUnit.MILLISECONDS);
							ci.duration = String.format("%02d:%02d", (Seconds / 60), (Seconds % 60));
						}
					} finally {
						metaRetriver.release();
					}
				}
			}
			else
			{
				ci = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			ci = null;
		}
		return ci;
	}
}
