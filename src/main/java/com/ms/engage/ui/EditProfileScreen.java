/*
 * Hosts the editor for one profile entry. onCreate takes the "key" extra, finds the matching entry
 * in Engage.myUser.fullProfile, and commits one of four fragments (education, experience, address
 * or general) into the container. The toolbar button leads to onClick, which reads the visible
 * fragment's data and comma-joins it. In subkey mode it returns that value to the caller with
 * result code 200; otherwise it passes it to RequestUtility.sendUpdateProfile and shows a progress
 * dialog tagged "3", which cacheModified dismisses. showSkillsFragment swaps in a skill picker,
 * and its choices return through the shared selectedSkills list.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ms.engage.Cache.KeyValue;
import com.ms.engage.Cache.ProfileData;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.model.SkillModel;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class EditProfileScreen extends EngageBaseActivity {

	/**
	 * Reset in onCreate and onStart; the methods below use _instance.get() as context and
	 * listener, and the weak reference does not keep a finished activity alive.
	 */
	public static WeakReference<EditProfileScreen> _instance;

	protected MAToolBar headerBar;

	/**
	 * The fullProfile entry whose key equals the "key" extra exactly; if none matches, onCreate
	 * finishes the activity.
	 */
	public ProfileData profileData;
	String subKey;
	boolean mandatory;
	/**
	 * True only when the "subkey" extra is non-empty and no "isFromSection" extra is present.
	 */
	boolean hasSubKey;
	/**
	 * The entry of profileData.other whose key matches subKey, ignoring case; it stays null when
	 * nothing matches, and the header then shows profileData.label.
	 */
	public KeyValue subField;

	AppCompatDialog discardDialog;

	/**
	 * After onCreate this stays true only when profileData.other holds exactly one entry whose key
	 * equals profileData.key.
	 */
	boolean fromSection;

	/**
	 * One list is shared between EditProfileFragment and SelectSkillsFragment through their
	 * argument bundles.
	 */
	public ArrayList<SkillModel> selectedSkills = new ArrayList<>();
	/**
	 * Set by showSkillsFragment and cleared whenever EditProfileFragment is put back.
	 */
	boolean fromSkillSelection = false;

	/**
	 * These three values are filled by onActivityResult from the "data" extra, chosen by the
	 * "whom" extra.
	 */
	public String resultDataEducation;
	public String resultDataExperiance;
	public String resultDatAddress;

    /**
     * Back has three outcomes: a discard prompt if the current fragment has unsaved edits, a
     * return from the skill picker to the profile fragment, or finishing at once.
     */
    private void handleBack() {
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);

        // Only a BaseEditProfileFragment whose isDirty flag is set triggers the prompt; any other
        // fragment falls through to the next checks.
        if (fragment != null && fragment instanceof BaseEditProfileFragment && ((BaseEditProfileFragment) fragment).isDirty) {
            discardDialog = UiUtility.getDialogBox(_instance.get(), _instance.get(), R.string.discard, R.string.str_cancel_edit_text);

            discardDialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(view -> {
                isActivityPerformed = true;
                finish();
            });
            discardDialog.setOnDismissListener(DismissAction.profileDismiss);
            discardDialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(v -> discardDialog.dismiss());
            discardDialog.show();
        } else if (fragment instanceof SelectSkillsFragment) {
            Fragment profileFragment = new EditProfileFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("selectedSkills", selectedSkills);
            profileFragment.setArguments(bundle);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, profileFragment, EditProfileFragment.TAG)
                    .commitNow();
            fromSkillSelection = false;

            // Restores the title that showSkillsFragment replaced with the picker's title.
            headerBar.setActivityName(profileData.label, _instance.get(), true);
        } else {
            isActivityPerformed = true;
            finish();
        }
    }

	@Override
	public void onClick(View v) {
		// Only the toolbar action button is handled here; every other view goes to the base class.
		if (v.getId() == R.id.action_btn) {

			Utility.hideKeyboard(_instance.get());
			// With no network the click does nothing further, and no message is shown here.
			if (Utility.isNetworkAvailable(_instance.get())) {

				String changedValue = "";
				Fragment fragment;

				// The branch order is education, experience, address, skill picker, then general.
				// The first three conditions mirror onCreate's fragment choice, so the tag lookup
				// finds the fragment committed there.
				if ((profileData.isEducation || (subField != null && subField.isEducation) || (profileData.key.equalsIgnoreCase("education") && fromSection))) {
					fragment = getSupportFragmentManager().findFragmentByTag(EditEucationFragment.TAG);

					EditEucationFragment fragmentEuc;
					// If the fragment is missing or hidden, or getData returns null, the method
					// returns before any request or progress dialog.
					if( fragment != null && fragment.isVisible()){
						fragmentEuc = (EditEucationFragment) fragment;
						ArrayList<String> eduList = fragmentEuc.getData();
						if(eduList == null)
							return;
						// For example, ["a","b"] joins to "a,b".
						changedValue = TextUtils.join(",", eduList);

					}else
						return;

					// In subkey mode the value goes back to the calling activity, not to the
					// server. onActivityResult in this class reads the same "data" and "whom"
					// extras.
					if (hasSubKey) {
						Intent resultIntent = new Intent();
						resultIntent.putExtra("data", changedValue);
						resultIntent.putExtra("whom", subField.key);
						setResult(200, resultIntent);
						isActivityPerformed = true;
						finish();
						return;
					} else {
						// isSubKey is still false on the else path, so the fourth argument there
						// is true; the section path passes false.
						boolean isSubKey = false;
						if (fromSection) {
							isSubKey = true;
							// wrap the values as a JSON member named after the section key
							changedValue = "\"" + profileData.key + "\":[" + changedValue + "]";

							// For example, key "education" with joined value "x,y" sends
							// "\"education\":[x,y]" along with profileData.other, whereas the
							// plain path sends the fragment's updatedData.
							RequestUtility.sendUpdateProfile(EditProfileScreen._instance.get(), changedValue, profileData.key, false, profileData.other, profileData.key, EditProfileScreen._instance.get());
						} else
							RequestUtility.sendUpdateProfile(EditProfileScreen._instance.get(), changedValue, profileData.key, !isSubKey, fragmentEuc.updatedData, profileData.key, EditProfileScreen._instance.get());
					}
				}else if(profileData.isExperience || (subField != null &&  subField.isExperiance) || (profileData.key.equalsIgnoreCase("experience") && fromSection)){
					// Same flow as the education branch, using the experience fragment and its
					// updatedData.
					fragment = getSupportFragmentManager().findFragmentByTag(EditExperienceFragment.TAG);

					EditExperienceFragment fragmentExp;
					if( fragment != null && fragment.isVisible()){
						fragmentExp = (EditExperienceFragment) fragment;
						ArrayList<String> expList = fragmentExp.getData();
						if(expList == null)
							return;
						changedValue = TextUtils.join(",", expList);

					}else
						return;

					if (hasSubKey) {
						Intent resultIntent = new Intent();
						resultIntent.putExtra("data", changedValue);
						resultIntent.putExtra("whom", subField.key);
						setResult(200, resultIntent);
						isActivityPerformed = true;
						finish();
						return;
					} else {
						boolean isSubKey = false;
						if (fromSection) {
							isSubKey = true;
							changedValue = "\"" +profileData.key+"\":[" + changedValue +"]";

							RequestUtility.sendUpdateProfile(EditProfileScreen._instance.get(), changedValue, profileData.key, false, profileData.other, profileData.key, EditProfileScreen._instance.get());
						} else
							RequestUtility.sendUpdateProfile(EditProfileScreen._instance.get(), changedValue, profileData.key, !isSubKey, fragmentExp.updatedData, profileData.key, EditProfileScreen._instance.get());

					}
				}else if(profileData.isAddress || (subField != null && subField.isAddress) || (profileData.key.equalsIgnoreCase("addresses") && fromSection)){
					// Same flow again for addresses, matched by the "addresses" key in section
					// mode.
					fragment = getSupportFragmentManager().findFragmentByTag(EditAddressFragment.TAG);

					EditAddressFragment fragmentAddress;
					if( fragment != null && fragment.isVisible()){
						fragmentAddress = (EditAddressFragment) fragment;
						ArrayList<String> addrList = fragmentAddress.getData();
						if(addrList == null)
							return;
						changedValue = TextUtils.join(",", addrList);


					}else
						return;

					if (hasSubKey) {
						Intent resultIntent = new Intent();
						resultIntent.putExtra("data", changedValue);
						resultIntent.putExtra("whom", subField.key);
						setResult(200, resultIntent);
						isActivityPerformed = true;
						finish();
						return;
					} else {
						boolean isSubKey = false;
						if (fromSection) {
							isSubKey = true;
							changedValue = "\"" +profileData.key+"\":[" + changedValue +"]";

							RequestUtility.sendUpdateProfile(EditProfileScreen._instance.get(), changedValue, profileData.key, false, profileData.other, profileData.key, EditProfileScreen._instance.get());
						} else
							RequestUtility.sendUpdateProfile(EditProfileScreen._instance.get(), changedValue, profileData.key, !isSubKey, fragmentAddress.updatedData, profileData.key, EditProfileScreen._instance.get());

					}
				} else if (fromSkillSelection) { // go back to the profile fragment with the chosen skills

					// This tag string must match the one used in showSkillsFragment.
					SelectSkillsFragment f = (SelectSkillsFragment) getSupportFragmentManager().findFragmentByTag("SelectSkillsFragment");
					// Clearing before refilling lets removals made in the picker show up; if the
					// adapter or its list is null, selectedSkills ends up empty.
					selectedSkills.clear();
					if(f != null && f.skillsAdapter != null && f.skillsAdapter.tempSkillList != null )
						selectedSkills.addAll(f.skillsAdapter.tempSkillList);

					EditProfileFragment profileFragment = new EditProfileFragment();
					Bundle bundle = new Bundle();
					bundle.putParcelableArrayList("selectedSkills", selectedSkills);
					// Marks the new profile fragment as coming from the picker; the back path in
					// handleBack does not set this.
					bundle.putBoolean("fromSkill", true);
					profileFragment.setArguments(bundle);
					getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.container, profileFragment, EditProfileFragment.TAG)
							.commitNow();
					fromSkillSelection = false;
					headerBar.setActivityName(profileData.label, _instance.get(), true);

					// Returns without the progress dialog because no request was sent.
					return;

				} else{
					fragment = getSupportFragmentManager().findFragmentByTag(EditProfileFragment.TAG);

					if( fragment != null && fragment.isVisible()){
						EditProfileFragment fragmentEdit = (EditProfileFragment) fragment;

						ArrayList<String> fullNameList = fragmentEdit.getData();
						if(fullNameList == null)
							return;
						changedValue = TextUtils.join(",", fullNameList);

						// The general path uses profileData.key both as the field name and as the
						// last key argument, with the fragment's mainData as extra data.
						String label = profileData.key;
						RequestUtility.sendUpdateProfile(this, changedValue, label, false, fragmentEdit.mainData, label, EditProfileScreen._instance.get());
					}else
						return;
				}

				// Reached only after a request was sent; cacheModified dismisses the dialog by the
				// same "3" tag.
				ProgressDialogHandler.show(_instance.get(), getString(R.string.processing_str), true, false, "3");
			}
		} else
			super.onClick(v);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before any later line calls _instance.get().
        _instance = new WeakReference<>(this);
		if(BaseActivity.isBottomNavigationOn){
			setMenuDrawer(R.layout.edit_profile);
		}else{
			setContentView(R.layout.edit_profile);
		}

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String key = bundle.getString("key");
			subKey = bundle.getString("subkey");
			mandatory = bundle.getBoolean("mandatory");
			hasSubKey = subKey != null && !subKey.isEmpty();
			// The mere presence of this extra turns off subkey mode, even when its value is false.
			if (bundle.containsKey("isFromSection")){
				fromSection = bundle.getBoolean("isFromSection");
				hasSubKey = false;
			}
			// The key match here is case-sensitive, unlike the subkey match below.
			if (key != null && !key.isEmpty()) {
				for (ProfileData data : Engage.myUser.fullProfile) {
					if (data.key.equals(key)) {
						profileData = data;
						break;
					}
				}
			} else {
				isActivityPerformed = true;
				finish();
			}
		}
		// Covers a missing extras bundle, an empty key and a key with no matching entry.
		if (profileData == null) {
			isActivityPerformed = true;
			finish();
		} else {
			if(hasSubKey){
				for(KeyValue k: profileData.other){
					if(k.key.equalsIgnoreCase(subKey)){
						subField = k;
						break;
					}
				}

			}else if(fromSection){
				// For example, key "education" with other holding one entry keyed "Education"
				// keeps section mode; two entries turn it off.
				if(profileData.other.size() == 1 &&  profileData.key.equalsIgnoreCase(profileData.other.get(0).key))
					fromSection = true;
				else
					fromSection = false;
			}
			
			String label = subField != null ? subField.label : profileData.label;

			Toolbar mToolBar = (Toolbar) findViewById(R.id.headerBar);
			headerBar = new MAToolBar(_instance.get(), mToolBar);
			headerBar.setActivityName(label, _instance.get(), true);

			// Subkey mode shows an "OK" text button and the other modes show "Save"; both register
			// this activity as the listener.
			if(hasSubKey){
				headerBar.setTextButtonAction(R.string.save_txt, getString(R.string.ok), _instance.get());
			}else {
				headerBar.setLastActionTextBtn(R.string.save_txt, getString(R.string.save_txt), _instance.get());
			}

			FragmentManager fm = getSupportFragmentManager();

			Bundle arg = new Bundle();

			if (hasSubKey) {
				arg.putString("subkey", subKey);
				arg.putBoolean("mandatory", mandatory);
			}
			// Section mode writes profileData.key under "subkey"; this never clashes with the
			// block above, because hasSubKey is false whenever isFromSection was given.
			if (fromSection) {
				arg.putString("subkey", profileData.key);
				arg.putBoolean("isFromSection", true);
			}

			Fragment fragment;
			FragmentTransaction ft = null;
			String tag = null;
			// && binds tighter than ||, so this reads (key is "education" and fromSection) or
			// either education flag.
			if (profileData.key.equalsIgnoreCase("education") && fromSection || (profileData.isEducation || (subField != null && subField.isEducation))) {
				fragment = new EditEucationFragment();
				fragment.setArguments(arg);
				ft = fm.beginTransaction();
				tag = EditEucationFragment.TAG;
			} else if (profileData.key.equalsIgnoreCase("experience") && fromSection || (profileData.isExperience || (subField != null && subField.isExperiance))) {
				fragment = new EditExperienceFragment();
				fragment.setArguments(arg);
				ft = fm.beginTransaction();
				tag = EditExperienceFragment.TAG;
			} else if (profileData.key.equalsIgnoreCase("addresses") && fromSection || (profileData.isAddress || (subField != null && subField.isAddress))) {
				fragment = new EditAddressFragment();
				fragment.setArguments(arg);
				ft = fm.beginTransaction();
				tag = EditAddressFragment.TAG;
			} else {
				fragment = new EditProfileFragment();
				// selectedSkills is still empty when the screen is first created.
				arg.putParcelableArrayList("selectedSkills", selectedSkills);
				fragment.setArguments(arg);
				ft = fm.beginTransaction();
				tag = EditProfileFragment.TAG;
			}

			// commitNow attaches the fragment at once, so later lookups by tag in onClick and
			// onActivityResult can find it.
			ft.replace(R.id.container, fragment, tag).commitNow();


		}
    }

	@Override
	protected void onStart() {
		super.onStart();
		_instance = new WeakReference<>(this);
	}

	@Override
	public MResponse cacheModified(final MTransaction transaction) {
		HashMap<String, Object> resp = transaction.mResponse.response;
		// The base class runs first; the branches below act only on responses it left unhandled.
		MResponse res = super.cacheModified(transaction);
		int reqType = transaction.requestType;
		if (!res.isHandled) {
			if (res.isError) {
				String message = res.errorString;
				// For type 438 an error shows its message as a toast when it is non-empty, and
				// success finishes the activity. For type 83 a message is posted with what 2, arg1
				// 83 and arg2 4 on error or 3 on success.
				if (reqType == 438) {
					if (!TextUtils.isEmpty(message))
						MAToast.makeText(this, message, Toast.LENGTH_SHORT);
				} else if(reqType == 83){
					mHandler.sendMessage(mHandler.obtainMessage(2, reqType, 4));
				}
			} else {

                if (reqType == 438) {
                    isActivityPerformed = true;
                    finish();
                } else if (reqType == 83) {
					mHandler.sendMessage(mHandler.obtainMessage(2, reqType, 3));
				}
			}
		}
		// Runs for every response, handled or not, so the dialog shown in onClick is always
		// closed.
		ProgressDialogHandler.dismiss(_instance.get(), "3");
		return res;

	}

	@Override
	public void handleUI(Message message) {

		switch (message.what) {
			default:
				super.handleUI(message);
				break;

			// Case 2 is passed to the skill picker only when arg1 is 377; other case-2 messages
			// stop here.
			case 2:
				if (message.arg1 == 377) {
					SelectSkillsFragment f = (SelectSkillsFragment) getSupportFragmentManager().findFragmentByTag("SelectSkillsFragment");
					if (f != null)
						f.handleUI(message);
				}
				break;

		}
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	     super.onActivityResult(requestCode, resultCode, data);
	     // Only result code 200 is processed, the same code this activity sets in subkey mode.
	     if (200 == resultCode) {
	    	 Bundle extra = data.getExtras();

	    	 if (extra != null) {
	    		 String subKeyType;
	    		 if (extra.containsKey("whom"))
	    			 subKeyType = extra.getString("whom");
	    		 else
	    			 subKeyType = null;
	    		 // "whom" is compared without case against three keys; other values store nothing
	    		 // but are still forwarded below.
	    		 if (subKeyType != null && subKeyType.equalsIgnoreCase("education")) {
	    			 if (extra.containsKey("data"))
	    				 resultDataEducation = extra.getString("data");
	    		 } else if (subKeyType != null && subKeyType.equalsIgnoreCase("experience")) {
	    			 if (extra.containsKey("data"))
	    				 resultDataExperiance = extra.getString("data");
	    		 } else if (subKeyType != null && subKeyType.equalsIgnoreCase("addresses")) {
	    			 if (extra.containsKey("data"))
						resultDatAddress = extra.getString("data");
	    		 }
	    		 Fragment fragment = getSupportFragmentManager().findFragmentByTag(EditProfileFragment.TAG);
	    		 if( fragment != null && fragment instanceof EditProfileFragment) {
					 EditProfileFragment fragmentProfile = (EditProfileFragment) fragment;
					 fragmentProfile.onActivityResult(requestCode, resultCode, data);
					 // Marking the profile fragment dirty makes handleBack show the discard
					 // prompt.
					 fragmentProfile.isDirty = true;
				 }

	    	 }
	     }
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed and routed through handleBack.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {


		case android.R.id.home:
			handleBack();
			break;
		default:
			break;

		}
		// Returns true for every item, so no item selection reaches the base class.
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only request code 1000 is checked. The loop stops at the first permission that either
		// needs a rationale or is not granted, and the settings dialog is shown only in the second
		// case.
		if (1000 == requestCode) {
			for (int i = 0; i < permissions.length; i++) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(_instance.get(), permissions[i])) {
					break;
				}
				if (ContextCompat.checkSelfPermission(_instance.get(), permissions[i]) != PackageManager.PERMISSION_GRANTED) {
					PermissionUtil.showPermissionDialogSetting(_instance.get(), permissions[i], false);
					break;
				}
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Sets fromSkillSelection so the next save in onClick returns to the profile fragment instead
	 * of sending a request. The picker receives the current selectedSkills and is tagged
	 * "SelectSkillsFragment" for onClick and handleUI.
	 */
	public void showSkillsFragment(String allSkills, String title) {

		fromSkillSelection = true;
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("selectedSkills", selectedSkills);

		Fragment skillsFragment = new SelectSkillsFragment();
		headerBar.setActivityName(title, _instance.get(), true);

		skillsFragment.setArguments(bundle);
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.container, skillsFragment, "SelectSkillsFragment")
				.commitNow();

	}
}
