/*
 * Lets the user set a profile photo and edit name, email and work phone numbers, then finishes
 * with RESULT_OK. A photo comes from the camera (request 205) or the gallery (request 3). It then
 * goes through the crop screen (request 9), and a handler message (what 2, arg1 -185) carries the
 * cropped path into handleUI, which queues the upload. onUploadFileHandled reads the upload reply,
 * stores the returned image URL, and posts a failure message (-183) back to handleUI on any
 * failure. The fields imagePath, imageName and imageSize carry the chosen file across these
 * separate activity results. Profile edits go out through editProfileRequest, and cacheModified
 * routes a successful reply through handleUI to handleSkipButton, which finishes the screen.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.Browser;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.textfield.TextInputEditText;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.ms.engage.model.UploadTransaction;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.PressEffectHelper;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.communication.IHttpResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for its own views and as the HTTP response listener for the
 * profile upload and edit requests.
 */
public class MAChangePhotoScreen extends EngageBaseActivity implements IHttpResponseListener
{
	/**
	 * Set in onCreate, and rebuilt in onServiceStartCompleted if it was cleared. Used as the
	 * context for dialogs, toasts, intents and listeners throughout.
	 */
	protected WeakReference<MAChangePhotoScreen> _instance;
	/**
	 * Holds the dialog returned by UiUtility.showTakePhotoLibraryDialog so the click handlers can
	 * dismiss it before leaving for the camera or gallery.
	 */
	private AppCompatDialog takePhotoDialog;

	/**
	 * The next three fields are written by each activity result step (gallery, camera, crop) and
	 * read later by the upload in handleUI and by gotResponse. Each step overwrites the previous
	 * values.
	 */
	private String imagePath;
	private String imageName;
	private String imageSize;
	/**
	 * Set in openCameraCapture before the camera starts. A null value in the 205 result means no
	 * capture was started from this instance.
	 */
	private File capturedImageFile = null;
	protected RelativeLayout headerBar;
	protected SimpleDraweeView profileImageView;
	protected TextInputEditText nameEditText;
    private CheckBox tosCheckBox;
	private LinearLayout tosCheckboxLayout;
    /**
     * Trimmed name text, set in handleNameChange before validation.
     */
    protected String newName;

	/**
	 * UI id 135 refreshes the image, name, email and phone views before the superclass handles the
	 * same id.
	 */
	@Override
	public void UIStale(int id) 
	{
		switch(id) 
		{
		case 135:
			processProfileImageAndName();
			break;   
		}
		super.UIStale(id);
	}

	/**
	 * The superclass runs first, and its response decides everything here. Errors show a themed
	 * dialog. Unhandled successes for request types 35 and 266 are passed to the UI thread as a
	 * handler message, not acted on directly.
	 */
	@Override
	public MResponse cacheModified(MTransaction transactionObject) 
	{
		Log.d("MAChangePhotoScreen", "cacheModified() : BEGIN");

		MResponse response = super.cacheModified(transactionObject);

		int requestType = transactionObject.requestType;

		// Cancelled for every reply, success or error, because editProfileRequest shows this
		// dialog before sending.
		if(progressDialog_new != null)
		{
			progressDialog_new.cancel();
		}

		if(!response.isHandled) 
		{
			if(response.isError) 
			{
				String errString = response.errorString;
				AlertDialog.Builder builder = new AlertDialog.Builder(_instance.get(), R.style.customMaterialDialogNoTiitle);
				builder.setMessage(errString);
				builder.setPositiveButton(getString(R.string.ok), new ChangePhotoErrorDismissClickListener(MAChangePhotoScreen.this));
				AlertDialog alertDialog = builder.create();
				UiUtility.showThemeAlertDialog(alertDialog, _instance.get(), null);
			}
			else if(requestType == 35 || requestType == 266)
			{
				// Encodes what 1, arg1 set to the request type and arg2 3; handleUI checks exactly
				// these values.
				Message msgObj = mHandler.obtainMessage(1, requestType, 3);
				mHandler.sendMessage(msgObj);
			}
		}

		return response;
	}

	/**
	 * Message what 1 ends the profile edit flow. Message what 2 carries either an upload failure
	 * (arg1 -183) or a cropped image ready to upload (arg1 -185).
	 */
	@Override
	public void handleUI(Message msg)
	{
		switch(msg.what)
		{
			case 1:
				// arg2 3 is the only value cacheModified sends, so other arg2 values are ignored.
				if(msg.arg2 == 3)
				{
					switch(msg.arg1)
					{
						// 266 shows the name-changed toast and 35 saves the logged-in flag. Both
						// then break out to handleSkipButton, while any other request type returns
						// without finishing the screen.
						case 266:
						{
							Utility.showHeaderToast(_instance.get(),getString(R.string.str_name_changed), Toast.LENGTH_SHORT);
								break;
						}
						case 35:
						{
							Engage.isAlreadyLoggedin = true;

							// Store boolean in shared preference
							SharedPreferences settings = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = settings.edit();
							editor.putBoolean("user_already_logged_in", Engage.isAlreadyLoggedin);
							editor.commit();
							break;
						}
						default:
							return;
					}
					handleSkipButton();
				}
				break;
			case 2:

			switch (msg.arg1){
				// Posted by onUploadFileHandled on failure. The preview is reset to the last known
				// server image, or to the placeholder badge when none is known.
				case -183:
					sendEventOnScreen ("a_edit_my_profile_image", "profile_edits", "server_response_failure", "user_profile_upload_failure");
					Utility.showHeaderToast(_instance.get(),getString(R.string.upload_failed), Toast.LENGTH_SHORT);
					if(Engage.myUser != null && Engage.myUser.imageUrl != null)
					{
						updateProfilePicture(Engage.myUser.imageUrl);
					}
					else {
						profileImageView.getHierarchy().
								setPlaceholderImage(ContextCompat.getDrawable(_instance.get(), R.drawable.contact_badge_profile));
						profileImageView.setImageURI(Uri.EMPTY);
					}
					break;
                // Posted from onActivityResult request 9, with the cropped file path as obj.
                case -185:

					String path = (String)msg.obj;

					if(path != null)
					{
						if(FileUtility.isFileSupportedToUploadForProfile(path))
						{
							if(!path.startsWith("file://"))
							{
								path = "file://"+path;
							}
							updateProfilePicture(path);

							Log.d("MAChangePhotoScreen","uploadFile() BEGIN");
							try
							{
								// inJustDecodeBounds reads only the width and height, without
								// allocating pixels. If decoding fails, both sizes come back as
								// -1.
								BitmapFactory.Options options = new BitmapFactory.Options();
								options.inJustDecodeBounds = true;
								BitmapFactory.decodeFile(imagePath, options);
								int imageHeight = options.outHeight;
								int imageWidth = options.outWidth;

								// Compresses only when the reported size is known and the size
								// check asks for it. The compressed file's path then replaces
								// imagePath for the upload.
								if(imageSize != null && FileUtility.checkForProfileFileUploadSize(imageSize, imageWidth, imageHeight))
								{
									imagePath = FileUtility.compressImage(_instance.get(), imagePath);
								}

								// Keeps the upload URL up to and including its last "/" and
								// appends the fileupload query; for example "a/b/upload" becomes
								// "a/b/fileupload?...". The full name is URL-encoded, so a space
								// becomes "+". The array order is URL, local path, a fixed string,
								// then file name, which UploadTransaction type 32 receives as
								// given.
								String temp[] = {FileUtility.getUploadUrl().substring(0, FileUtility.getUploadUrl().lastIndexOf("/")+1)+"fileupload?felix_id="+Engage.felixId+"&user_name="+URLEncoder.encode(Engage.myFullName, "UTF-8")+"&get_response=true&upload_type=UUP",imagePath,"DEADBEEF",imageName};


								UploadTransaction uplTx = new UploadTransaction(32, temp, _instance.get(), null);

								// Goes through the overridable addTransaction, so subclasses can
								// redirect the queue.
								addTransaction(uplTx);

								// The spinner stays visible until onUploadFileHandled hides it.
								findViewById(R.id.pic_progress_bar).setVisibility(View.VISIBLE);
							}
							catch (UnsupportedEncodingException e)
							{
								e.printStackTrace();
							}

							Log.d("MAChangePhotoScreen","uploadFile() END");
						}
						else
						{
							Utility.showHeaderToast(_instance.get(),getString(R.string.file_not_supported), Toast.LENGTH_SHORT);
						}
					}
					else
					{
						profileImageView.getHierarchy().
								setPlaceholderImage(ContextCompat.getDrawable(_instance.get(), R.drawable.contact_badge_profile));
						profileImageView.setImageURI(Uri.EMPTY);
					}
					break;
			}
		}
	}

	/**
	 * The default implementation puts the upload on the TransactionQManager singleton's upload
	 * queue.
	 */
	protected void addTransaction(Transaction txn) {

		TransactionQManager.getInstance().addUploadAttToQueue(txn);
	}

	/**
	 * _instance must be assigned before the skip button listener uses it. The skip button appears
	 * only for app type 6, and handleNameChange also finishes at once for that type.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		Log.d("MAChangePhotoScreen","onCreate() BEGIN");
		super.onCreate(savedInstanceState);
		_instance = new WeakReference<>(this);
		setContentView(R.layout.ma_change_photo_layout);
		headerBar = findViewById(R.id.header_layout);
		ImageView headerbarImage = headerBar.findViewById(R.id.headerbarImage);
		setheaderbarImage(headerbarImage);
		if (EngageApp.getAppType() == 6) {
			findViewById(R.id.skip_btn).setVisibility(View.VISIBLE);
			findViewById(R.id.skip_btn).setOnClickListener(_instance.get());
			PressEffectHelper.attach(findViewById(R.id.skip_btn));
		}
		else
		{
			findViewById(R.id.skip_btn).setVisibility(View.GONE);
		}

        // Also called from onServiceStartCompleted, so all view wiring lives in callOnCreate.
        callOnCreate();

        Log.d("MAChangePhotoScreen", "onCreate() END");
	}

	@Override
	protected void onStart() 
	{
        Log.d("MAChangePhotoScreen", "onStart() - BEGIN");
        super.onStart();

		// Runs on every return to the screen, including after camera, gallery and crop.
		// processProfileImageAndName fills only empty text fields, so user edits survive these
		// returns.
		processProfileImageAndName();
		
		Log.d("MAChangePhotoScreen", "onStart() - END");
	}

    private String getUserEmail() 
    {
    	return Utility.getUserEmailID(_instance.get());
	}

	/**
	 * Returns "" rather than null, so the equals and isEmpty checks in handleNameChange and
	 * processProfileImageAndName work without null tests.
	 */
	private String getMyWorkMobile()
	{
		if(Engage.myUser != null && Engage.myUser.getWorkMobile() != null)
		{
			return Engage.myUser.getWorkMobile();
		}
		return "";
	}

	private String getMyWorkPhone()
	{
		if(Engage.myUser != null && Engage.myUser.getWorkPhone() != null)
		{
			return Engage.myUser.getWorkPhone();
		}
		return "";
	}

	/**
	 * Needs external storage mounted. The capture file name is fixed, so each capture overwrites
	 * the one before. isActivityPerformed is set before the camera starts, and the result returns
	 * as request 205.
	 */
	private void openCameraCapture()
	{
		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED))
		{
			capturedImageFile = new File(FileUtility.getTempDocsFolder(_instance.get()), "IMG_"+".jpg");
			Intent intent = Utility.getImageCaptureIntent(_instance.get(), capturedImageFile);
			Utility.openIntentCamerainFrontMode(intent);
			isActivityPerformed = true;
			startActivityForResult(intent,205);            	
		}
		else 
		{
			Utility.showHeaderToast(_instance.get(),getString(R.string.sdcard_not_mounted_str), 1);	
		}
	}

	private void dismissPhotoDialog()
	{
		if(takePhotoDialog != null && takePhotoDialog.isShowing())
			takePhotoDialog.dismiss();
	}

	/**
	 * Opens the gallery for images only, with an empty preselection and a custom pick action. The
	 * result returns as request 3, carrying an "updated_list" extra.
	 */
	private void openGalleryForPhoto()
	{
		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED))
		{
			Intent intent = getGalleryIntent();
			intent.putExtra("mediatType", "image");
			intent.putExtra("selected_list", new ArrayList<Serializable>());
			isActivityPerformed = true;
			intent.setAction("mangoapps.ACTION_PICK");
			startActivityForResult(intent, 3);
			UiUtility.startActivityTransitionFromBottom(_instance.get());
		}
		else 
		{
			Utility.showHeaderToast(_instance.get(),getString(R.string.sdcard_not_mounted_str), 1);	
		}
	}

	/**
	 * Left empty; the upload outcome arrives through onUploadFileHandled instead.
	 */
	@Override
	public void OnUploadCancel() 
	{
	}

	@Override
	public void OnUploadFailure(String msgId) 
	{
	}

	@Override
	public void OnUploadStarted(Object responseSrc, Object t) 
	{
	}

	@Override
	public void OnUploadSuccess(Object result) 
	{
	}

	/**
	 * Wires the done button, finds the views and applies theme colours. The done button's enabled
	 * state changes only when the name text changes; until then it keeps its layout default.
	 */
	protected void callOnCreate()
	{
		findViewById(R.id.done_btn).setOnClickListener(_instance.get());

		profileImageView = findViewById(R.id.rounded_image);
		nameEditText = findViewById(R.id.edit_name_txt);
		tosCheckBox = findViewById(R.id.tos_checkbox);
		TextView tosTextView = findViewById(R.id.tos_textview);
		tosCheckboxLayout = findViewById(R.id.tos_checkbox_layout);

		nameEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
										  int arg2, int arg3) {

			}

			// Text made only of spaces still enables the button; handleNameChange trims it and
			// rejects it.
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
									  int arg3) {
				if (s.toString().isEmpty())
					findViewById(R.id.done_btn).setEnabled(false);
				else
					findViewById(R.id.done_btn).setEnabled(true);
			}

		});


		MAThemeUtil.INSTANCE.setViewBackgroundColor(headerBar, ContextCompat.getColor(_instance.get(), R.color.theme_color_dark));
		MAThemeUtil.INSTANCE.setThemeSelectorBackground(findViewById(R.id.done_btn));
		MAThemeUtil.INSTANCE.setThemeColorToTextInputLayout(_instance.get(), findViewById(R.id.nameLayout));
		MAThemeUtil.INSTANCE.setThemeColorToTextInputLayout(_instance.get(), findViewById(R.id.mobileLayout));
		MAThemeUtil.INSTANCE.setThemeColorToTextInputLayout(_instance.get(), findViewById(R.id.phoneLayout));

	}

	/**
	 * Shows the progress dialog that cacheModified or gotResponse cancels. The email is read from
	 * the field directly, whether or not it is visible.
	 */
	protected void editProfileRequest(String [] myUserData,boolean isEmailEditableByUser)
	{
		showProgressDialog();
		HashMap<String , Object> hashMap = new HashMap<>();
		hashMap.put("isEmailEditAllow" , isEmailEditableByUser);
		hashMap.put("newEmail", ((TextView) findViewById(R.id.edit_email_txt)).getText().toString().trim());
		RequestUtility.sendEditProfileRequest(myUserData, hashMap, _instance.get());
	}

	/**
	 * Overridable hooks, so subclasses can swap the gallery and crop screens.
	 */
	protected Intent getGalleryIntent(){
		return new Intent(_instance.get(), CustomGalleryActivity.class);
	}

	protected Intent getImageCropActivity(){
		return new Intent(_instance.get(), ImageCropActivity.class);
	}

	/**
	 * Handles a reply whose extra_info JSON holds the profile image URL. On success it stores the
	 * URL in preferences and updates the shared user's HD URL and drawable, the drawable from the
	 * local imagePath. Success and failure both post what -1, arg1 -162, with the message text as
	 * obj.
	 */
	@Override
	public void gotResponse(Hashtable<String, String> hResponse, String responseMethod) 
	{
		Log.d("MAChangePhotoScreen", "gotResponse() BEGIN");
		Message msg;

		if (progressDialog_new != null) 
		{
			progressDialog_new.cancel();
		}
		
		try
		{
			String extra_info = hResponse.get("extra_info");

			if (extra_info != null && extra_info.trim().length() > 0) 
			{
				JSONObject result = new JSONObject(extra_info);

				if (result.getString(getString(R.string.profile_image_url)) != null && !result.getString(getString(R.string.profile_image_url)).equalsIgnoreCase(getString(R.string.error_txt))) 
				{
					String profileImagePath = result.getString(getString(R.string.profile_image_url));

					// Store profile image url in shared preference
					SharedPreferences settings = PulsePreferencesUtility.INSTANCE.get(_instance.get());
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("my_profile_url", profileImagePath);
					editor.commit();
					
					if(Engage.myUser != null)
					{
						Engage.myUser.imageUrl = Utility.convertToHDImage(profileImagePath);
						Engage.myUser.profileImage = new BitmapDrawable(getResources(),Utility.getDrawableFromPath(imagePath));
					}
					msg = mHandler.obtainMessage(-1, -162, 1, getString(R.string.upload_success)); 
					mHandler.sendMessage(msg);
				}
				else
				{
					msg = mHandler.obtainMessage(-1, -162, 1, getString(R.string.upload_failed)); 
					mHandler.sendMessage(msg);
				}
			}
			else
			{
				msg = mHandler.obtainMessage(-1, -162, 1, getString(R.string.upload_failed)); 
				mHandler.sendMessage(msg);
			}
		}
		catch(JSONException e)
		{
			// A malformed or incomplete JSON is only logged, and no message is posted.
			Log.e("JSONERROR", e.getMessage());
		}				

        Log.d("MAChangePhotoScreen", "gotResponse() END");
	}

	/**
	 * Checks run in order, and each failure toasts and stops. First the name must be non-empty and
	 * contain a space: "Ann" is rejected and "Ann Lee" passes. Then comes the email, when the
	 * mandatory marker is visible, and then the TOS box, when its row is visible.
	 */
	protected void handleNameChange() {

		newName = nameEditText.getText().toString().trim();
		SharedPreferences settings = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
		boolean isEmailEditableByUser = false;
		Utility.hideKeyboard(_instance.get());
		if (newName.length() == 0 || !newName.contains(" ")) 
		{
			MAToast.makeText(_instance.get(), R.string.str_enter_fname_lname, Toast.LENGTH_LONG);
		}
		else 
		{

			String newEmail = "";
			// The marker's visibility is set in processProfileImageAndName and acts as the switch
			// that makes the email required here.
			if(findViewById(R.id.email_mandatory).getVisibility() == View.VISIBLE)
			{
				newEmail = ((TextView)findViewById(R.id.edit_email_txt)).getText().toString().trim();
				if(newEmail.isEmpty())
				{
					MAToast.makeText(_instance.get(), R.string.str_mandatory_email_req, Toast.LENGTH_SHORT);
					return;
				}
				else
				{
					if(Utility.isValidEmail(newEmail))
					{
						// This flag means a valid new email was entered, and on its own it makes
						// the details count as changed.
						isEmailEditableByUser = true;
					}
					else 
					{
						MAToast.makeText(_instance.get(), R.string.str_enter_valid_email, Toast.LENGTH_SHORT);
						return;
					}
				}
			}

			boolean isTosAccepted = false;
			if(findViewById(R.id.tos_checkbox_layout).getVisibility() == View.VISIBLE)
			{

				isTosAccepted = tosCheckBox.isChecked();
				if (!isTosAccepted)
				{
                    MAToast.makeText(_instance.get(), getString(R.string.str_plz_accept) + " "+settings.getString("terms_of_service_title", ConfigurationCache.tosTitle), Toast.LENGTH_LONG);
                    return;
				}
			}
			String workPhone = ((TextView)findViewById(R.id.edit_phone_txt)).getText().toString();	
			String workMobile = ((TextView)findViewById(R.id.edit_mobile_phone_txt)).getText().toString();	
			// Empty phone fields never count as changes. For example, clearing a stored work phone
			// "555" with the name unchanged gives false, and the screen finishes without sending
			// any request.
			boolean isMyDetailchanged = isEmailEditableByUser || !newName.equals(Engage.myFullName) || (!workMobile.equals(getMyWorkMobile()) && !workMobile.isEmpty()) || (!workPhone.equals(getMyWorkPhone()) && !workPhone.isEmpty());
			if (!isMyDetailchanged) 
			{
				// Nothing to send, so the logged-in flag is persisted here, the same way handleUI
				// does for request 35.
				Engage.isAlreadyLoggedin = true;

				// Store boolean in shared preference
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("user_already_logged_in", Engage.isAlreadyLoggedin);
				editor.commit();
				handleSkipButton();
			}
			else 
			{
				if (!isEmailEditableByUser && newName.equals(Engage.myFullName) && workPhone.isEmpty() && workMobile.isEmpty()) {
					return;
				}
				String [] tempArray;
				// The server array has 4 slots (name, phone, mobile, "yes") without an email, and
				// 5 slots with the email inserted at index 1. The positions must match what
				// sendEditProfileRequest expects.
				if(newEmail.isEmpty()){
					tempArray =  new String [4];
					tempArray[0] = newName;
					tempArray[1] = workPhone;
					tempArray[2] = workMobile;
					tempArray[3] = "yes";
				}else{
					tempArray =  new String [5];
					tempArray[0] = newName;
					tempArray[1] = newEmail;
					tempArray[2] = workPhone;
					tempArray[3] = workMobile;
					tempArray[4] = "yes";
				}
				editProfileRequest(tempArray ,isEmailEditableByUser);
				
				// App type 6 finishes right after sending. Other types stay open until
				// cacheModified reports request 35 or 266 and handleUI calls handleSkipButton.
				if (EngageApp.getAppType() == 6) 
				{
					handleSkipButton();
				}
			}
		}  
	}

	/**
	 * The single exit path for skip, for unchanged details and for a completed edit. It records
	 * TOS acceptance locally, sends it to the server and returns RESULT_OK to the caller.
	 */
	protected void handleSkipButton()
	{
		SharedPreferences settings = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("terms_of_service_accept", true);
		editor.commit();
		RequestUtility.sendTOSAccept(_instance.get());
		// Return to invoking activity
		setResult(Activity.RESULT_OK);
		isActivityPerformed = true;
		finish();
	}

	/**
	 * The keyboard Done action runs the same path as the done button. Returning false leaves the
	 * event unconsumed, so the default editor handling still runs.
	 */
	protected final TextView.OnEditorActionListener doneBtnListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
		{
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				handleNameChange();
			}
			return false;
		}
	};

	
	/**
	 * Chains the photo flow: gallery (3) or camera (205) leads to crop (9), and crop posts the
	 * upload message. Results that are not RESULT_OK, and unknown request codes, go to the
	 * superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{			
        Log.d("MAChangePhotoScreen", "onActivityResult() BEGIN");
		if (resultCode == Activity.RESULT_OK)
		{
			Message msg;

			switch (requestCode)
			{
			case 3:
				if(data != null && data.getSerializableExtra("updated_list") != null)
				{
					ArrayList<CustomGalleryItem> listItems = (ArrayList<CustomGalleryItem>)data.getSerializableExtra("updated_list");
					// With several items the last one's values win. An empty list leaves the
					// fields as they were, so an earlier path may pass the null check.
					for(CustomGalleryItem formatMe:listItems) 
					{

						imagePath = formatMe.sdcardPath;
						imageSize = formatMe.fileSize;
						imageName = formatMe.fileName;
												
					}
					if(imagePath == null){
						Utility.showHeaderToast(getApplicationContext(),getString(R.string.file_not_accessible), Toast.LENGTH_SHORT);
						break;
					}
				}
				else
				{
					Utility.showHeaderToast(getApplicationContext(),getString(R.string.file_not_accessible), Toast.LENGTH_SHORT);
					break;
				}


				isActivityPerformed = true;
				Intent imageCrop = getImageCropActivity();
				
				imageCrop.putExtra("imagePath", imagePath);
				imageCrop.putExtra("reqCode", 9);
				startActivityForResult(imageCrop, 9);
				break;
		case 205:
			if(capturedImageFile == null)
				break;
			try 
			{
				// Errors here are only printed, so the crop step still runs.
				FileUtility.deleteLastCapturedImage(_instance.get());
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			
			imagePath = capturedImageFile.getPath();
			int slashIndex = imagePath.lastIndexOf("/");
			imageName = imagePath.substring(slashIndex+1);
			// length() gives the size in bytes, and 0 if the file does not exist.
			imageSize = "" +capturedImageFile.length();

			if(imagePath == null){
				Utility.showHeaderToast(getApplicationContext(),getString(R.string.file_not_accessible), Toast.LENGTH_SHORT);
				break;
			}
			
			isActivityPerformed = true;
			Intent cameraCropIntent = getImageCropActivity();

			cameraCropIntent.putExtra("imagePath", imagePath);
			cameraCropIntent.putExtra("reqCode", 9);
			startActivityForResult(cameraCropIntent, 9);
			break;
		case 9:
	
			// Without result data, the path from the earlier camera or gallery step is uploaded
			// uncropped.
			if(data != null)
			{
				imagePath = data.getStringExtra("imagePath");
				imageSize = data.getStringExtra("imageSize");
				imageName = data.getStringExtra("imageName");
				
				if(imagePath == null){
					Utility.showHeaderToast(_instance.get(),getString(R.string.file_not_accessible), Toast.LENGTH_SHORT);
					break;
				}
				
				// arg1 -185 selects the upload branch in handleUI, and obj carries the path.
				msg = mHandler.obtainMessage(2, -185, -185, imagePath);
				mHandler.sendMessage(msg); 
			}
	
			else if(imagePath != null)
			{
				msg = mHandler.obtainMessage(2, -185, -185, imagePath);
				mHandler.sendMessage(msg); 
			}
			break;

		default : 
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
		else
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
        
        Log.d("MAChangePhotoScreen", "onActivityResult() END");
}
	
	/**
	 * Dispatches on view id. The photo dialog rows carry a string resource id as their tag, and a
	 * row acts only when its tag matches the take-photo or choose-photo text.
	 */
	@Override
	public void onClick(View v) 
	{
        Log.d("MAChangePhotoScreen", "onClick() BEGIN");
        
        	if( v.getId() == R.id.skip_btn)
        	{
        		handleSkipButton();
	    	}else if (v.getId() == R.id.done_btn){
	    		handleNameChange();
	    	}else if (v.getId() == R.id.rounded_image)
	    	{
				// Opening the dialog also fires the overridable screen-name hook.
				takePhotoDialog = UiUtility.showTakePhotoLibraryDialog(_instance.get());
	    		sendScreenName();
	    		
	    	}else if(v.getId() == R.id.take_photo_layout)
    		{
    			int photoID = -1;
    			if (v.getTag() != null)
    			{
    				photoID = (int) v.getTag();
    			}
    			dismissPhotoDialog();	
    			if(photoID == R.string.take_photo_txt)
    			{
					// Set before the permission check, so onRequestPermissionsResult knows which
					// flow to resume after the user answers.
					isCameraRequested = true;
    				if(PermissionUtil.checkCameraPermission(_instance.get()))
    				{
						dismissPhotoDialog();
    					openCameraCapture();
    				}
    				else
    				{
    					PermissionUtil.askCameraStatePermission(_instance.get());
    				}
    			}
    		}else if (v.getId() == R.id.choose_file_layout)
    		{
    			int photoID = -1;
    			if (v.getTag() != null)
    			{
    				photoID = (int) v.getTag();
    			}
    			dismissPhotoDialog();	
    			if(photoID == R.string.choose_photo_txt)
    			{
					isCameraRequested = false;
    				if(PermissionUtil.checkStoragePermission(_instance.get()))
    				{
    					openGalleryForPhoto();
    				}
    				else
    				{
    					PermissionUtil.askStorageStatePermission(_instance.get());		
    				}
    			}
    		}else if(v.getId() == R.id.option_cancel)
    		{
    			dismissPhotoDialog();
    		} 

        Log.d("MAChangePhotoScreen", "onClick() END");
	    	
	}
	

	@Override
	protected void onDestroy()
	{
        Log.d("MAChangePhotoScreen", "onDestroy() - BEGIN");
        super.onDestroy();

        Log.d("MAChangePhotoScreen", "onDestroy() - END");
	}

	/**
	 * true for the camera flow and false for the gallery flow. Read in onRequestPermissionsResult.
	 */
	boolean isCameraRequested = false;

	/**
	 * Only request code 1000 is examined, and the first bad permission stops the loop. When
	 * rationale can still be shown, the flow simply does not resume. When the permission is denied
	 * with no rationale, a settings dialog is shown. If no bad permission is found, the camera or
	 * gallery opens as isCameraRequested says.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,	int[] grantResults) 
	{
		boolean permissionFlag = true;

		if(requestCode == 1000)
		{		
			for(int i=0; i<permissions.length;i++)
			{		
				// For a granted permission, rationale is false and the self-check passes, so the
				// loop moves on to the next permission.
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]))
				{
					if(ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED)
					{
						permissionFlag = false;
						PermissionUtil.showPermissionDialogSetting(_instance.get(), permissions[i], false);
						break;
					}
				}
				else
				{
					permissionFlag = false;
					break;
				}
			}
		}	

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if(permissionFlag){
			if(isCameraRequested){
				openCameraCapture();
			}else{
				openGalleryForPhoto();
			}
		}
	}
	
	@Override
	protected void onResume() 
	{
        Log.d("MAChangePhotoScreen", "onResume() - BEGIN");
        
        super.onResume();         
        
        Log.d("MAChangePhotoScreen", "onResume() - END");
	}
	
	/**
	 * No-op hooks; subclasses override them to send analytics events and screen names.
	 */
	protected void sendEventOnScreen(String eventName,String category, String action, String label) {
	}

	protected void sendFBEvent(String eventName, MAChangePhotoScreen screen) {
	}
	
	/**
	 * Clears the header image by default; subclasses override this to set their own.
	 */
	protected void setheaderbarImage(ImageView headerbarImage) {
			headerbarImage.setImageDrawable(null);
		}
	/**
	 * Restores _instance if the weak reference was cleared, then rewires the views through
	 * callOnCreate.
	 */
	@Override
	public void onServiceStartCompleted()
	{
        Log.d("MAChangePhotoScreen", "onServiceStartCompleted() : BEGIN ");
        super.onServiceStartCompleted();

		if(_instance == null || _instance.get() == null)
			_instance = new WeakReference<>(this);
		
		callOnCreate();	

        Log.d("MAChangePhotoScreen", "onServiceStartCompleted() : END ");
	}

	/**
	 * Always hides the spinner first. Only a "hashtable" response source is handled. A null table,
	 * empty extra_info, an error URL or bad JSON all post what 2 / -183, which restores the
	 * earlier preview. Other response sources post nothing.
	 */
	@Override
	public void onUploadFileHandled(Object result, Object responseSrc)
	{
		if (progressDialog_new != null) 
		{
			progressDialog_new.cancel();
		}

		findViewById(R.id.pic_progress_bar).setVisibility(View.GONE);

		

			Message msg;

		try
		{
			String responseSource = (String)responseSrc;

			if(responseSource != null && responseSource.equalsIgnoreCase("hashtable"))
			{
				Hashtable<String, String> hResponse = (Hashtable<String, String>)result;		

				if(hResponse == null)
				{
					msg = mHandler.obtainMessage(2, -183, -183);
					mHandler.sendMessage(msg);
					return;
				}

				String extra_info = hResponse.get("extra_info");

				if (extra_info != null && extra_info.trim().length() > 0) 
				{
					JSONObject response = new JSONObject(extra_info);

					// getString throws JSONException when the key is missing, so the null test can
					// never fail. A missing key lands in the catch, which logs and sends the same
					// failure message.
					if (response.getString(getString(R.string.profile_image_url)) != null && !response.getString(getString(R.string.profile_image_url)).equalsIgnoreCase(getString(R.string.error_txt))) 
					{
						String profileImagePath = response.getString(getString(R.string.profile_image_url));

						if(Engage.myUser != null)
						{
							// Stores the HD form of the URL on the shared user, so
							// processProfileImageAndName and the -183 fallback show the new image.
							Engage.myUser.imageUrl = Utility.convertToHDImage(profileImagePath);
						}

						// Store profile image url in shared preference
						SharedPreferences settings = PulsePreferencesUtility.INSTANCE.get(_instance.get());
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("my_profile_url", profileImagePath);					
						editor.commit();

						sendEventOnScreen("a_edit_my_profile_image", "profile_edits", "server_response_success", "user_profile_upload_success");
						sendFBEvent("CustomAppEventProfilePictureUpload", _instance.get());

						// Posts the same what -1, arg1 -162 success message as gotResponse.
						msg = mHandler.obtainMessage(-1, -162, 1, getString(R.string.upload_success)); 
						mHandler.sendMessage(msg);		
					}
					else
					{
						msg = mHandler.obtainMessage(2, -183, -183);
						mHandler.sendMessage(msg);
					}
				}
				else
				{
					msg = mHandler.obtainMessage(2, -183, -183);
					mHandler.sendMessage(msg);
				}
			}
		}
		catch(JSONException e)
		{
			Log.e("JSONERROR", e.getMessage());
			msg = mHandler.obtainMessage(2, -183, -183);
			mHandler.sendMessage(msg);
		}		
	}

	/**
	 * Rebuilds the view state from preference flags ("can_upload_photo" and "allow_name_change",
	 * both default true) and from the shared user. It runs on start and on UI id 135, and text
	 * fields that already hold text are not overwritten.
	 */
	protected void processProfileImageAndName() {
		boolean canUserEditProfile;
		boolean allowNameChange;
		SharedPreferences settings = PulsePreferencesUtility.INSTANCE.get(_instance.get());
		canUserEditProfile = settings.getBoolean("can_upload_photo", true);
		allowNameChange = settings.getBoolean("allow_name_change", true);
		if(canUserEditProfile)
		{
			profileImageView.setOnClickListener(_instance.get());
			findViewById(R.id.profile_image1).setVisibility(View.VISIBLE);
			// Shows the server image unless the user has the default photo. With no URL, it falls
			// back to the saved "my_profile_url", converted to HD and stored back on the user.
			if(Engage.myUser != null && !Engage.myUser.imageUrl.isEmpty())
			{
				if(!Engage.myUser.hasDefaultPhoto)
				{
					profileImageView.setImageURI(Uri.parse(Engage.myUser.imageUrl));
				}
			}
			else
			{
				String profileUrl = settings.getString("my_profile_url", "");

				if(Engage.myUser != null)
				{
					Engage.myUser.imageUrl = Utility.convertToHDImage(profileUrl);
					profileImageView.setImageURI(Uri.parse(Engage.myUser.imageUrl));
				}
			}
		}
		else 
		{
			// When photo uploads are off, the image is not clickable and shows a generated
			// placeholder 250dp in size.
			findViewById(R.id.profile_image1).setVisibility(View.GONE);
			profileImageView.getHierarchy()
					.setPlaceholderImage(Cache.getDefaultDrawableFromUserName(_instance.get(),
							Engage.myUser, 
							Utility.convertSizeInDP( _instance.get(), 250)));
			profileImageView.setImageURI(Uri.EMPTY);
		}		

		// Process Name
		if(nameEditText.getText().toString().isEmpty()){
			nameEditText.setText(Engage.myFullName);
		}
		if(allowNameChange)
		{
			nameEditText.setEnabled(true);
			nameEditText.setOnEditorActionListener(doneBtnListener);
			Utility.setEmojiFilter(nameEditText);

			findViewById(R.id.name_mandatory).setVisibility(View.VISIBLE);
		}
		else
		{
			nameEditText.setEnabled(false);
			findViewById(R.id.name_mandatory).setVisibility(View.GONE);
		}
		boolean isEmailEditAllowed = settings.getBoolean("allow_editing_email_id", ConfigurationCache.isEmailEditAllowed);
		TextInputEditText editEmailTxt        = findViewById(R.id.edit_email_txt);
		boolean isEmptyEmail                  = editEmailTxt.getText().toString().isEmpty();

		// Three non-guest cases. With no address on file, the field is editable and mandatory if
		// email editing is allowed, otherwise read-only. With an invalid address, the field is
		// hidden. With a valid address, it is shown read-only. Guests always get a read-only
		// field.
		if(!Engage.isGuestUser)
		{
			if(Utility.getUserEmailID(_instance.get()).equalsIgnoreCase("No Email Address"))
			{
				findViewById(R.id.edit_email_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.edit_email_txt).setVisibility(View.VISIBLE);
				if(isEmailEditAllowed)
				{
					editEmailTxt.setEnabled(true);
					// Making the marker visible is what makes handleNameChange require and
					// validate an email.
					findViewById(R.id.email_mandatory).setVisibility(View.VISIBLE);
				}
				else
				{
					editEmailTxt.setEnabled(false);
					if(isEmptyEmail)
						editEmailTxt.setText(Engage.myFullName);
					findViewById(R.id.email_mandatory).setVisibility(View.GONE);
				}
			}
			else if (!Utility.isValidEmail(getUserEmail())) {
				findViewById(R.id.edit_email_layout).setVisibility(View.GONE);
			} else { // IF VALID
				findViewById(R.id.edit_email_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.edit_email_txt).setVisibility(View.VISIBLE);
				editEmailTxt.setEnabled(false);
				if(isEmptyEmail)
					editEmailTxt.setText(getUserEmail());
				findViewById(R.id.email_mandatory).setVisibility(View.GONE);
			}
		}
		else
		{
			findViewById(R.id.edit_email_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.edit_email_txt).setVisibility(View.VISIBLE);
			editEmailTxt.setEnabled(false);
			if(isEmptyEmail){
				editEmailTxt.setText(Utility.isValidEmail(getUserEmail()) ? getUserEmail() : Engage.myFullName);
			}
			findViewById(R.id.email_mandatory).setVisibility(View.GONE);
		}
		// A boolean resource flag hides both phone fields in that build.
		if(getResources().getBoolean(R.bool.isWatson)){
			findViewById(R.id.edit_phone_txt).setVisibility(View.GONE);
			findViewById(R.id.edit_mobile_phone_txt).setVisibility(View.GONE);
		}else{
			findViewById(R.id.edit_phone_txt).setVisibility(View.VISIBLE);
			if(((EditText)findViewById(R.id.edit_phone_txt)).getText().toString().isEmpty())
			{
				// Uses the server value first, then the last saved preference. The result is
				// written back, so the preference keeps the latest value shown.
				String workPhone = getMyWorkPhone();

				if(workPhone.isEmpty())
				{
					workPhone = settings.getString("work_phone", "");
				}
				
				((EditText)findViewById(R.id.edit_phone_txt)).setText(workPhone);	// Previous Pref or Server Data
				SharedPreferences.Editor preData = settings.edit();
				preData.putString("work_phone", workPhone);					
				preData.commit();
			}

			findViewById(R.id.edit_mobile_phone_txt).setVisibility(View.VISIBLE);
			if(((EditText)findViewById(R.id.edit_mobile_phone_txt)).getText().toString().isEmpty())
			{
				String workMobile = getMyWorkMobile();
				if(workMobile.isEmpty())
				{
					workMobile = settings.getString("work_mobile", "");
				}


				((EditText)findViewById(R.id.edit_mobile_phone_txt)).setText(workMobile);	// Previous Pref or Server Data
				SharedPreferences.Editor preData = settings.edit();
				preData.putString("work_mobile", workMobile);					
				preData.commit();
			}
		}
		
		// The TOS row is always hidden here, so handleNameChange skips its TOS check unless
		// something shows the row later.
		tosCheckBox.setOnCheckedChangeListener(null);
		tosCheckboxLayout.setVisibility(View.GONE);
	}
	
	protected void sendScreenName(){}

	/**
	 * Overridable so subclasses can change how the preview loads; the default parses the string as
	 * a URI.
	 */
	protected void updateProfilePicture(String updatedImageUrl){
		profileImageView.setImageURI(Uri.parse(updatedImageUrl));
	};

	/**
	 * Intercepts VIEW intents sent from this app's own links whose data text matches the saved TOS
	 * title, ignoring case and spaces, and opens the in-app web view instead. A matching VIEW
	 * intent with null data is dropped without starting anything. Every other intent goes to the
	 * system, with a toast if no app can open it.
	 */
	@Override
	public void startActivity(Intent intent) {
		boolean handled = false;
		if (TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW)) {
			String applicationId = intent.getStringExtra(Browser.EXTRA_APPLICATION_ID);
			if (TextUtils.equals(getApplicationContext().getPackageName(), applicationId)) {
				final Uri data = intent.getData();
				if (data == null) return;

				String strdata = data.toString().trim();

				SharedPreferences settings = PulsePreferencesUtility.INSTANCE.get(_instance.get());

				String tos_title = settings.getString("terms_of_service_title", ConfigurationCache.tosTitle);

				if (strdata.trim().equalsIgnoreCase(tos_title.trim())) {
					// Handle the VIEW intent.
					Intent i = new Intent(_instance.get().getApplicationContext(), MAWebView.class);
					i.putExtra("fromTOS", true);
					i.putExtra("title", tos_title);
					isActivityPerformed = true;
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The new intent has no VIEW action, so this nested call skips the check and
					// goes straight to super.startActivity.
					startActivity(i);
					handled = true;
				}
			}
		}
		if (!handled) {
			try {
				isActivityPerformed = true;
				super.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// No installed app was able to handle the intent that
				// was sent.
	   
				MAToast.makeText(_instance.get(), getString(R.string.url_app_not_available), Toast.LENGTH_SHORT);
				
			}
		}
	}
}
