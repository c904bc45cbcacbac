/*
 * Runs a two-step screen for creating or editing a team: a CreateTeamFragment form comes first,
 * then a TeamModuleListFragment, and each replaces the other in one container under a fixed tag.
 * The label on the bottom button marks which step is showing, and onClick reads it to pick between
 * saving the form and saving the modules. Each submission goes out through RequestUtility with a
 * progress dialog tagged "3", and cacheModified handles the replies by request type: it finishes
 * the screen, posts a message, or passes the reply to the visible form. The fields project,
 * isConfigureStep and openDetailsOnSave carry the flow from the clicks through to the replies.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.R;
import com.ms.engage.communication.DebugLogger;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class AddEditTeamScreen extends EngageBaseActivity{
	/**
	 * Weak handle to this activity, passed to the helpers, the toolbar and the request calls.
	 */
	WeakReference<AddEditTeamScreen> activityRef;
	
	/**
	 * Takes "PRJ", "GRP" or "DEP" from the intent extra; it picks the header labels and is passed
	 * to every team request.
	 */
	public String whichTeam = "PRJ"; 		//Default Project
	/**
	 * True when the bottom button started the save, so a successful 433 reply moves on to the
	 * module list instead of closing the screen.
	 */
	private boolean isConfigureStep = false;
	/**
	 * Set only by submitNewTeam, so the details screen opens after a save only when a team was
	 * newly created.
	 */
	private boolean openDetailsOnSave = false;
	
	/**
	 * A null value means create mode; once set, the header shows Save and the edit paths are used.
	 */
	Project project;
	MAToolBar toolBar;
	TextView nextButton;
	boolean isDutch;
	String teamLabel ="";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.add_edit_team);
		
		this.activityRef = new WeakReference<>(this);
		Toolbar toolbar = findViewById(R.id.headerBar);
		toolBar = new MAToolBar(activityRef.get(), toolbar);
		
		// With a Dutch locale the singular names are lowercased, because they are used inside a
		// sentence.
		String lang = SettingPreferencesUtility.INSTANCE.get(activityRef.get()).getString("user_locale",
				this.getString(R.string.default_lang));
		if(lang.equalsIgnoreCase(Constants.LANGUAGE_DUTCH))
			isDutch = true;
		
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null)
		{
			// If the extra is missing, the default "PRJ" stays.
			if (bundle.getString("whichTeam") != null) 
				whichTeam = bundle.getString("whichTeam");
		}
		
		// The project wording is the default, so a whichTeam value that matches none of the
		// branches below still gets a title.
		String name = getString(R.string.str_create_a) + " "+ (isDutch? ConfigurationCache.ProjectSingularName.toLowerCase() : ConfigurationCache.ProjectSingularName);
		teamLabel = ConfigurationCache.ProjectSingularName;
		
		if (whichTeam != null&& whichTeam.equalsIgnoreCase("GRP"))
		{
			name = getString(R.string.str_create_a) + " " +(isDutch? ConfigurationCache.GroupSingularName.toLowerCase():ConfigurationCache.GroupSingularName);
			teamLabel = ConfigurationCache.GroupSingularName;
		}
		else if (whichTeam != null&& whichTeam.equalsIgnoreCase("PRJ"))
		{
			name = getString(R.string.str_create_a) + " " +(isDutch? ConfigurationCache.ProjectSingularName.toLowerCase(): ConfigurationCache.ProjectSingularName);
		}
		else if (whichTeam != null&& whichTeam.equalsIgnoreCase("DEP"))
		{
			teamLabel = ConfigurationCache.DepartmentSingularName;

			// The department name keeps its case in the title even for Dutch, unlike teamLabel,
			// which is lowercased just below.
			name = getString(R.string.str_create_a) + " " +ConfigurationCache.DepartmentSingularName;
		}
		if(isDutch)
		teamLabel=teamLabel.toLowerCase();

		toolBar.setActivityName(name, activityRef.get(), true);

		nextButton = findViewById(R.id.next_btn);
		MAThemeUtil.INSTANCE.setButtonBackgroundColor(nextButton, activityRef.get());
		nextButton.setTextColor(MAThemeUtil.INSTANCE.getButtonTextColor(activityRef.get()));

		// The activity listens for clicks itself; onClick sorts them by view id.
		nextButton.setOnClickListener(activityRef.get());
		// For projects Edit details screen
		if (bundle!=null && bundle.containsKey("projectID"))
			project = MATeamsCache.getProject(bundle.getString("projectID", ""));

		updateHeaderBar();
		showCreateTeamFragment();
	}
	/**
	 * When the module list is visible, Back returns to the form instead of closing the screen; on
	 * the form, unsaved edits first bring up a discard confirmation.
	 */
	private void handleBack(){
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(TeamModuleListFragment.Tag);

		if(fragment != null && fragment.isVisible()){
			showCreateTeamFragment();
		}else {
			Fragment prevAddteamfragment = getSupportFragmentManager().findFragmentByTag("CreateTeamFragment");

			if ((prevAddteamfragment != null) && ((CreateTeamFragment) prevAddteamfragment).isDirty) {
				// Both dialog buttons get listeners built from this activity and the dialog.
				final AppCompatDialog confirmDialog = UiUtility.getDialogBox(activityRef.get(), activityRef.get(), R.string.discard, R.string.str_cancel_edit_text);
				//Click listeners for Confirmation Alert
				confirmDialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(new AddTeamConfirmClickListener(this, confirmDialog));
				confirmDialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(new AddTeamDismissClickListener(this, confirmDialog));
				confirmDialog.show();
			} else {
				isActivityPerformed = true;
				finish();
			}
		}
	}
	// using this method for accessing hidden methods of Parent class - to allow access to EngageBaseActivity's methods from this class
	protected void onActivityParentResult(int requestCode, int resultCode, Intent data) {
		// Calls the base handler directly, so it skips the override below that would forward the
		// result to the visible form again.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{

		// The visible form gets the permission result first, and then the base class gets it too.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("CreateTeamFragment");

		if (fragment!=null && fragment.isVisible()) {
			((CreateTeamFragment) fragment).onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
			
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if (getSupportFragmentManager() != null) {
			Fragment fragment = getSupportFragmentManager().findFragmentByTag("CreateTeamFragment");

			// When the form is visible, only the form gets the result and the base handler is
			// skipped.
			if (fragment!=null && fragment.isVisible()) {
				((CreateTeamFragment) fragment).onActivityResult(requestCode, resultCode, data);
				return;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void showCreateTeamFragment() {
		// This label is the marker onClick compares against to know the form step is showing; the
		// replace call builds a new form instance every time.
		nextButton.setText(R.string.str_configure_modules);
		updateHeaderBar();
		
		getSupportFragmentManager().beginTransaction()
		.replace(R.id.container, new CreateTeamFragment(), "CreateTeamFragment")
		.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
		.commit();

	}
	
	private void showModuleListFragment() {
		Utility.hideKeyboard(activityRef.get());
		// The Save label makes onClick fall through to submitTeamModules.
		nextButton.setText(R.string.save_txt);
		getSupportFragmentManager().beginTransaction()
		.replace(R.id.container, new TeamModuleListFragment(), TeamModuleListFragment.Tag)
		.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
		.commit();
	}
	
	private void submitNewTeam(){
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("CreateTeamFragment");
		if (fragment!=null)
		{
			CreateTeamFragment f = (CreateTeamFragment) fragment;
			// Nothing is sent while validation fails or a photo is still uploading; the dialog tag
			// "3" matches the dismiss call in cacheModified.
			if (f.validate() && !f.isPhotoUploading) {
				ArrayList<String> paramsList = f.getData();
				
				RequestUtility.sendCreateTeam(whichTeam, paramsList, activityRef.get());
				ProgressDialogHandler.show(activityRef.get(), getString(R.string.processing_str), true, false , "3");
				openDetailsOnSave = true;//flag to maintain Details screen opening
			}
		}
	}
	private void submitTeamModules(){
		if (getSupportFragmentManager()!=null)
		{
			TeamModuleListFragment f = (TeamModuleListFragment) getSupportFragmentManager().findFragmentByTag(TeamModuleListFragment.Tag);
			// Modules are sent only when the list is visible and was changed; in every other case
			// the screen closes, and it opens the new team's details if one was just created.
			if (f != null && f.isVisible() && f.isDirty) {
				RequestUtility.sendTeamModule(whichTeam, activityRef.get(), f.getData(), project.id);
				ProgressDialogHandler.show(activityRef.get(), getString(R.string.processing_str), true, false , "3");
			}
			else
			{
				isActivityPerformed = true;
				finish();
				if (project != null && openDetailsOnSave)
				{
					Intent intent = new Intent(activityRef.get(), ProjectDetailsView.class);
					intent.putExtra("projectId", project.id);
					isActivityPerformed = true;
					startActivity(intent);//Open Project detail screen
				}
			}
		}
	}
	/**
	 * Used when editing. It sends an update when the form changed (or when there is no project);
	 * if nothing changed, it either moves on to the module list or closes, depending on
	 * isModuleListShowing.
	 */
	private void submitTeam(boolean isModuleListShowing){
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("CreateTeamFragment");
		if (fragment!=null)
		{
			if ((project == null) || ((CreateTeamFragment)fragment).isDirty)
			{
				CreateTeamFragment f = (CreateTeamFragment) fragment;
				if (f.validate() && !f.isPhotoUploading) {
					ArrayList<String> paramsList = f.getData();	
					RequestUtility.sendUpdateTeam(whichTeam, paramsList, activityRef.get(), project);
					ProgressDialogHandler.show(activityRef.get(), getString(R.string.processing_str), true, false , "3");
				}
			}
			else
			{
				if (!isModuleListShowing)
					showModuleListFragment();
				else
				{
					isActivityPerformed = true;
					finish();
				}
			}
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if ((keyCode == KeyEvent.KEYCODE_BACK))
		{
			handleBack();
			// Returning true uses up the key, so the system does not finish the activity and
			// handleBack decides instead.
			return true;
		} 
		else
			return super.onKeyDown(keyCode, event);
	}
	
	private void updateHeaderBar(){
		toolBar.removeAllActionViews();
		// onClick compares the action button's tag with R.string.save_txt to pick the update path
		// over the create path.
		toolBar.setLastActionTextBtn((project != null) ? R.string.save_txt: R.string.create, getString((project != null) ? R.string.save_txt: R.string.create), activityRef.get());
		if (project != null)toolBar.setActivityName(project.name, activityRef.get(), true);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			handleBack();
		} 
		// Reports every item as handled, but only home does anything.
		return true;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.next_btn) {
			// Example: on the module list the button reads Save, so this check fails and control
			// falls through to submitTeamModules at the end.
			if (nextButton.getText().toString().equalsIgnoreCase(getString(R.string.str_configure_modules))) {
				isConfigureStep = true;
				Utility.hideKeyboard(activityRef.get());
				if(project != null) submitTeam(false);
				else submitNewTeam();
				return;
			}
		} else if (id == R.id.action_btn) {
			// Once the module list has replaced the form, the form is gone by tag, so the action
			// button also falls through to submitTeamModules.
			if (getSupportFragmentManager().findFragmentByTag("CreateTeamFragment") != null) {
				Utility.hideKeyboard(activityRef.get());
				isConfigureStep = false;
				if ((Integer)v.getTag() == R.string.save_txt)
					submitTeam(true);
				else submitNewTeam();
				return;
			}
		} else {
			super.onClick(v);
			return;
		}
		submitTeamModules();
	}
	
	public MResponse cacheModified(MTransaction transaction) {
		DebugLogger.logMap("cacheModified() ", transaction.mResponse.response, "AddEditScreen");
		// The base class sees the reply first; this method acts only on replies it left unhandled.
		MResponse response = super.cacheModified(transaction);
		int reqType = transaction.requestType;
		if (!response.isHandled) {
			if (response.isError) {
				String _request_message = response.errorString;

				// For 433 errors, the server's field name is put in front of the message. For
				// example, field "name" and error "is taken" give "name is taken".
				if (reqType == 433) {
					HashMap<String, String> hmap = null;
					HashMap<String, Object> errors = null;
					String errorMessage = "";
					errors = (HashMap<String, Object>) response.response.get("errors");
					// if there are multiple errors
					if (errors != null) {
						if (errors.get("error") instanceof ArrayList<?>) {
							//noinspection unchecked
							@SuppressWarnings({"unchecked", "MismatchedQueryAndUpdateOfCollection"})
							ArrayList<HashMap<String, String>> error_arr = (ArrayList<HashMap<String, String>>) errors
									.get("error");
							// The field name is taken from the second entry only when the list
							// holds exactly two entries.
							if (!error_arr.isEmpty() && error_arr.size() == 2) {
								hmap = error_arr.get(1);
								errorMessage = hmap.get("field") + " ";
								if (_request_message != null && !_request_message.isEmpty()) {
									if (errorMessage != null && !errorMessage.isEmpty()) {
										_request_message = errorMessage + _request_message;
									}
								}
							}
						} else {
							if (errors.get("error") instanceof HashMap<?, ?>) {
								//noinspection unchecked
								hmap = (HashMap<String, String>) ((HashMap<String, HashMap<String, String>>) response.response
										.get("errors")).get("error");
								if (hmap != null) {
									errorMessage = hmap.get("field") + " ";
									if (_request_message != null && !_request_message.isEmpty()) {
										if (errorMessage != null && !errorMessage.isEmpty()) {
											_request_message = errorMessage + _request_message;
										}
									}
								}
							}
						}
						// arg2 4 tells handleUI to show the text as a toast.
						Message msg = mHandler.obtainMessage(1,reqType,4, _request_message);
						mHandler.sendMessage(msg);
					}
					else if (_request_message != null && !_request_message.isEmpty()) {
						Message msg = mHandler.obtainMessage(1, reqType, 4, _request_message);
						mHandler.sendMessage(msg);
					}
				}
				else if (reqType != 435) {
					if (getSupportFragmentManager()!=null) {
						CreateTeamFragment f = (CreateTeamFragment) getSupportFragmentManager().findFragmentByTag("CreateTeamFragment");
						if (f != null && f.isVisible()) {
							f.cacheModified(transaction);
						}
					}
				}
				else if (_request_message != null && !_request_message.isEmpty()) {
					// With arg1 set to 0, handleUI passes this message to the visible form, or to
					// the base class if the form is not visible.
					Message msg = mHandler.obtainMessage(-1, 0, 0, _request_message);
					mHandler.sendMessage(msg);
				}
			} else {
				if (reqType == 433) {
					// Keeps the returned project so later saves use the edit paths, and posts arg2
					// 3 so handleUI shows the module list with a Save header.
					if (isConfigureStep) {
						Project project = null;
						if (response.response.get("data") != null
								&& ((HashMap) response.response.get("data")).get("teams") != null) {
                            //noinspection unchecked
                            project = ((HashMap<String, Project>) response.response.get("data")).get("teams");
							this.project = project;
							Message msg = mHandler.obtainMessage(1, reqType, 3);
							mHandler.sendMessage(msg);
							setResult(1016);
						}

					} else {
						// The action button saved straight away, so the screen closes with no
						// module step.
						isActivityPerformed = true;
						setResult(1016);
						finish();
						Project project;
                        //noinspection unchecked,rawtypes
                        project = ((HashMap<String, Project>) response.response.get("data")).get("teams");
						this.project = project;
						if (project != null && openDetailsOnSave) {
							Intent intent = new Intent(activityRef.get(), ProjectDetailsView.class);
							intent.putExtra("projectId", project.id);
                            isActivityPerformed = true;
                            startActivity(intent);
						}
					}
				} else if (reqType == 434) {
					Message msg = mHandler.obtainMessage(1, reqType, 3);
					mHandler.sendMessage(msg);
				} else if (reqType == 435) {
					isActivityPerformed = true;
					setResult(1016);
					finish();
					if (project != null && openDetailsOnSave) {
						Intent intent = new Intent(activityRef.get(), ProjectDetailsView.class);
						intent.putExtra("projectId", project.id);
						isActivityPerformed = true;
						startActivity(intent);
					}
				} else if (getSupportFragmentManager() != null) {
					CreateTeamFragment f = (CreateTeamFragment) getSupportFragmentManager()
							.findFragmentByTag("CreateTeamFragment");
					if (f != null && f.isVisible()) {
						f.cacheModified(transaction);
					}
				}
			}
			// Runs for every reply the base class left unhandled, so the dialog shown under tag
			// "3" always closes.
			ProgressDialogHandler.dismiss(activityRef.get(), "3");
		}
		return response;
	}
	
	@Override
	public void handleUI(Message msg) {
		// For type 433, arg2 4 shows the error toast and arg2 3 moves to the module step; other
		// types go to the module list (434) or the form, and the base class handles whatever
		// neither fragment takes.
		if (msg.arg1 == 433) {
			if (msg.arg2 == 4) {
				if (msg.obj != null) {
					// Turns the object into a string, so text that is blank after trimming shows
					// no toast.
					String text = "" + msg.obj;
					if (text.trim().length() > 0) {
						MAToast.makeText(activityRef.get(), text, Toast.LENGTH_SHORT);
					}
				}
			} else if (msg.arg2 == 3) {
				showModuleListFragment();
				updateHeaderBar();
			}
			return;
		}else if (msg.arg1 == 434) {
			if (getSupportFragmentManager()==null)
				return;
			TeamModuleListFragment f = (TeamModuleListFragment) getSupportFragmentManager().findFragmentByTag(TeamModuleListFragment.Tag);
			if (f != null && f.isVisible()) {
				f.handleUI(msg);
				return;
			}
		} else if (getSupportFragmentManager()!=null)
		{
			CreateTeamFragment f = (CreateTeamFragment) getSupportFragmentManager().findFragmentByTag("CreateTeamFragment");
			if (f != null && f.isVisible()) {
				f.handleUI(msg);
				return;
			}
		}
		super.handleUI(msg);
	}
	
	public void handleUIParent(Message msg)
	{
		// Lets callers reach the base handling without the fragment routing in handleUI.
		super.handleUI(msg);
	}

}
