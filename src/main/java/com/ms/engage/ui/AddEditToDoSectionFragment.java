/*
 * Drives a form for creating or editing a to-do section, called a priority in the code. init fills
 * the form from the parent activity's selectedPriority when one exists and uses defaults
 * otherwise. The share type, held as "0", "1" or "2", picks which checkmark is shown. Type "2"
 * needs colleagues chosen in AddCoworkerScreen, whose ids return through onActivityResult. onSave
 * validates the form and sends an add or update request through RequestUtility, depending on
 * whether selectedPriority is set. isDirty records user edits made after the form is filled, and
 * the delete dialog's yes button hands off to the parent's sendDeletedRequest.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.ToDoItem;
import com.ms.engage.Cache.ToDosCache;
import com.ms.engage.R;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.ExpandCollapseAnimation;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.colorpicker.ColorDialog;
import com.ms.engage.widget.colorpicker.ColorShape;
import com.ms.engage.widget.colorpicker.ColorUtils;

import java.util.ArrayList;

public class AddEditToDoSectionFragment extends Fragment implements ManageTodoActivity.SaveActionListener, View.OnClickListener, ColorDialog.OnColorSelectedListener {

	public static String TAG = "AddEditToDoSectionFragment";
	private View rootView;
	private ManageTodoActivity parentActivity;
	private TextInputLayout nameLayout;
	private TextInputLayout descriptionLayout;
	private ImageView colorView;
	private SwitchCompat switchButton;
	private View deleteView,specificUserCheckBox,onlyMeCheckBox,myManagerCheckBox;
	private TextView selectedUserNameView;
	private View selectedUserView;
	/**
	 * Share mode: "0" for the only_me option, "1" for my_manager and "2" for specific_user; any
	 * other value is drawn like "0".
	 */
	private String shareType = "0";
	/**
	 * Ids of the chosen colleagues; they are sent, comma-joined, only when shareType is "2". A
	 * picker result replaces the whole list.
	 */
	private ArrayList<String> selectedUserIds = new ArrayList<>();
	/**
	 * Delete confirmation built in onDelete; onClick dismisses it from its yes and no buttons.
	 */
	Dialog dialog;
	/**
	 * ARGB color int; onSave sends only its RGB part as a "#RRGGBB" string.
	 */
	int selectedColor;
	/**
	 * Set by text edits, switch toggles, color clicks and share-type changes; cleared when a save
	 * request is sent or a delete is confirmed.
	 */
	public boolean isDirty = false;


	/**
	 * Does nothing when no network is available. An empty or blank name shows an error on the name
	 * field, and type "2" with no users shows a toast; in both cases no request is sent.
	 */
	@Override
	public void onSave() {
		if(Utility.isNetworkAvailable(getContext())){
		String name = TextLayoutUtils.getEditTextValue(nameLayout);
		String desc = TextLayoutUtils.getEditTextValue(descriptionLayout);
		Utility.hideKeyboard(getParentActivity());
		if (name.trim().length() == 0) {
			nameLayout.requestFocus();
			nameLayout.setError(getString(R.string.str_enter_name));
			nameLayout.setErrorEnabled(true);
		}else if(this.shareType.equals("2") && this.selectedUserIds.size() == 0){
			MAToast.makeText(parentActivity,getString(R.string.str_please_select_a_user),Toast.LENGTH_SHORT);
		}else {
			isDirty = false;
			ToDoItem.Priority priority =  null;
			if(getParentActivity().selectedPriority != null){
				priority = getParentActivity().selectedPriority;
			}
			nameLayout.setErrorEnabled(false);
			// Parameter order is name, description, color, share type, "true"/"false" enabled
			// flag, user ids and priority id. For example, selectedColor 0xFFFFA000 is masked to
			// 0xFFA000 and formatted as "#FFA000".
			String[] requestParams = new String[]{name,desc, String.format("#%06X", 0xFFFFFF & selectedColor),
							shareType, switchButton.isChecked()+"", shareType.equals("2") ? TextUtils.join(",",selectedUserIds) : "", (priority != null) ? priority.id : ""};
			// A new section is added, an existing one is updated
			if (priority == null) {
				RequestUtility.addPriorityRequest(getParentActivity(), requestParams);
			} else {
				RequestUtility.updatePriorityRequest(getParentActivity(), requestParams);
			}
			ProgressDialogHandler.show(getParentActivity(), getString(R.string.processing_str), true, false, "101");
		}
		}
	}

	/**
	 * The current selection goes in under "colleague_id_list" only when the list is non-null; the
	 * other extras are set every time.
	 */
	private void openCoworkerPicker() {
		Intent intent = new Intent(getParentActivity(), AddCoworkerScreen.class);

			if (selectedUserIds != null ) {

				intent.putExtra("action", 1);
				intent.putExtra("list_type", 0);
				intent.putExtra("list_title", getString(R.string.select_str) + " " + ConfigurationCache.ColleaguePluralName.toLowerCase());
				intent.putStringArrayListExtra("colleague_id_list", selectedUserIds);

			}
		intent.putExtra("isDirectMessage",true);
		intent.putExtra("canServerSearch",true);
		intent.putExtra("excludeGuestUser",true);

		getParentActivity().isActivityPerformed = true;
		// Request code 42 must match the check in onActivityResult, or the picked users are
		// ignored.
		startActivityForResult(intent,42);
	}

	/**
	 * Acts only on RESULT_OK with non-null extras and request code 42; the "data" list replaces
	 * selectedUserIds before the names are redrawn.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			if (data != null) {
				if (data.getExtras() != null) {
					if (requestCode == 42 ) {

						selectedUserIds = data.getExtras().getStringArrayList("data");
						setSpecificUserName();
					}
				}
			}
		}

	}

	/**
	 * Casts and caches the host activity on first use, so this fragment expects to be hosted by
	 * ManageTodoActivity.
	 */
	public ManageTodoActivity getParentActivity() {
		if(parentActivity ==null){
			parentActivity = (ManageTodoActivity) getActivity();
		}
		return parentActivity;
	}

	/**
	 * Hides all three checkmarks and the user row, then shows only those for the current type;
	 * type "2" also expands the selected-user row with an animation.
	 */
	private void updateShareTypeViews(){
		specificUserCheckBox.setVisibility(View.GONE);
		onlyMeCheckBox.setVisibility(View.GONE);
		myManagerCheckBox.setVisibility(View.GONE);
		selectedUserView.setVisibility(View.GONE);
		switch (this.shareType){
			case "1":
				myManagerCheckBox.setVisibility(View.VISIBLE);
				break;
			case "2":
				specificUserCheckBox.setVisibility(View.VISIBLE);
				selectedUserView.setVisibility(View.VISIBLE);
				ExpandCollapseAnimation animation = new ExpandCollapseAnimation(selectedUserView, getResources().getInteger(android.R.integer.config_longAnimTime), 0, getParentActivity());
				selectedUserView.startAnimation(animation);
				break;
			case "0":
			default:
				onlyMeCheckBox.setVisibility(View.VISIBLE);
				break;

		}
	}
	/**
	 * Order matters here. Views are bound before the edit data is copied in, and the share
	 * checkmarks are found before updateShareTypeViews uses them. The text watchers are added
	 * last, so the setText calls that fill the form do not set isDirty.
	 */
	@SuppressWarnings("WeakerAccess")
	public void init(){
		colorView = rootView.findViewById(R.id.color_view);
		nameLayout = rootView.findViewById(R.id.name);
		descriptionLayout = rootView.findViewById(R.id.description);
		switchButton = rootView.findViewById(R.id.switchBtn);
		selectedUserNameView = rootView.findViewById(R.id.selected_user_name);
		deleteView = rootView.findViewById(R.id.delete_view);
		selectedUserView = rootView.findViewById(R.id.selected_user);
		MAThemeUtil.INSTANCE.setSwitchColor(switchButton);
		selectedUserIds.clear();
		colorView.setOnClickListener(this);
		// Default color, kept when editing if the stored color is empty or Color.parseColor throws
		// on it.
		selectedColor = Color.parseColor("#ffa000");
		if(getParentActivity().selectedPriority != null) {
			ToDoItem.Priority task = getParentActivity().selectedPriority;
			nameLayout.getEditText().setText(task.name);
			descriptionLayout.getEditText().setText(task.description);
			if(task.color.length() > 0)
			{
				try {
					selectedColor = Color.parseColor(task.color);
				}
				catch (Exception e){
					
				}
			}
			switchButton.setChecked(task.is_enable);
			shareType = task.shareType;
			if(task.shareUsersList !=null){
				for(EngageUser device:task.shareUsersList){
					// Shared users missing from MAColleaguesCache.master are added so that
					// setSpecificUserName can look up their names.
					if(MAColleaguesCache.master.get(device.id) == null)
					{
						MAColleaguesCache.master.put(device.id,device);
					}
					this.selectedUserIds.add(device.id);
				}

			}
			setSpecificUserName();
			// The delete control is shown and wired only when an existing section is being edited.
			deleteView.setVisibility(View.VISIBLE);
			deleteView.setOnClickListener(this);


		}
		// Registered after setChecked, so restoring the saved state does not set isDirty.
		switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isDirty = true;
			}
		});
		ColorUtils.setColorViewValue(colorView,selectedColor,false,ColorShape.SQUARE);

		onlyMeCheckBox = rootView.findViewById(R.id.only_me_cb);
		myManagerCheckBox = rootView.findViewById(R.id.my_manager_cb);
		specificUserCheckBox = rootView.findViewById(R.id.specific_user_cb);
		// The three share checkmarks are ImageViews, tinted with the theme color using MULTIPLY.
		Drawable iv = (((ImageView)onlyMeCheckBox).getDrawable());
		iv.setColorFilter(MAThemeUtil.INSTANCE.getThemeColor(onlyMeCheckBox.getContext()),PorterDuff.Mode.MULTIPLY);
		iv = (((ImageView)myManagerCheckBox).getDrawable());
		iv.setColorFilter(MAThemeUtil.INSTANCE.getThemeColor(onlyMeCheckBox.getContext()),PorterDuff.Mode.MULTIPLY);
		iv = (((ImageView)specificUserCheckBox).getDrawable());
		iv.setColorFilter(MAThemeUtil.INSTANCE.getThemeColor(onlyMeCheckBox.getContext()),PorterDuff.Mode.MULTIPLY);
		
		rootView.findViewById(R.id.only_me).setOnClickListener(this);
		rootView.findViewById(R.id.my_manager).setOnClickListener(this);
		rootView.findViewById(R.id.specific_user).setOnClickListener(this);
		selectedUserView.setOnClickListener(this);
		updateShareTypeViews();

		// Any keystroke in the name or description marks the form dirty.
		nameLayout.getEditText().addTextChangedListener(dirtyWatcher);
		descriptionLayout.getEditText().addTextChangedListener(dirtyWatcher);


	}



	/**
	 * Clicking the share option already in effect returns early without setting isDirty. Switching
	 * to specific users opens the picker only when no users are selected yet. The color click sets
	 * isDirty as soon as the dialog opens, before any color is chosen.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.color_view){
			int[] colors = ColorUtils.extractColorArray(R.array.default_color_choice_values,getContext());
			ColorUtils.showDialog(getContext(), this, "TODO", 5, ColorShape.SQUARE, colors, selectedColor, true, getString(R.string.str_color_picker_title));
			isDirty = true;
		}else if(v.getId() == R.id.only_me){
			if(this.shareType.equals("0")){
				return;
			}
			isDirty = true;
			this.shareType = "0";
			updateShareTypeViews();

		}else if(v.getId() == R.id.my_manager){
			if(this.shareType.equals("1")){
				return;
			}
			isDirty = true;
			this.shareType = "1";
			updateShareTypeViews();
		}else if(v.getId() == R.id.specific_user){
			if(this.shareType.equals("2")){
				return;
			}
			isDirty = true;
			this.shareType = "2";
			updateShareTypeViews();
			if(selectedUserIds.size() != 0){
				return;
			}
			openCoworkerPicker();
		}else if(v.getId() == R.id.selected_user){
			openCoworkerPicker();
		}else if(v.getId() == R.id.signout_yes_btn_id) {
			Utility.hideKeyboard(getParentActivity());
			if(dialog !=null)
				dialog.dismiss();
			isDirty = false;
			getParentActivity().sendDeletedRequest();
		}else if(v.getId() == R.id.signout_no_btn_id){
			if(dialog !=null)
				dialog.dismiss();
		}else if(v.getId() == R.id.delete_view){
			onDelete();
		}
	}

	@Override
	public void onColorSelected(int color, String colorName) {
		this.selectedColor = color;
		ColorUtils.setColorViewValue(colorView,color,false,ColorShape.SQUARE);

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.edit_manage_todo_fragment, container, false);
		// Caches the parent activity before init reads selectedPriority from it.
		getParentActivity();
		init();
		return rootView;
	}

	/**
	 * Needs a non-null selectedPriority for the message text; the yes button carries that priority
	 * as its tag.
	 */
	public void onDelete(){
		dialog = 	UiUtility.getDialogBox(getParentActivity(), this, getString(R.string.str_delete),String.format(getString(R.string.str_delete_todo_section),getParentActivity().selectedPriority.name));
		dialog.setTitle(R.string.str_delete);
		dialog.findViewById(R.id.signout_yes_btn_id).setTag(getParentActivity().selectedPriority);
		dialog.findViewById(R.id.signout_no_btn_id);
		dialog.setCancelable(true);
		dialog.show();
	}
	/**
	 * Resolves each id through MAColleaguesCache.getColleague and comma-joins the names; for
	 * example, names "A" and "B" give "A,B".
	 */
	public void setSpecificUserName(){
		ArrayList<String>colleagueList = new ArrayList<>();
		for(String key:selectedUserIds){
			colleagueList.add(MAColleaguesCache.getColleague(key).name);
		}
		String android = TextUtils.join(",",colleagueList);
		selectedUserNameView.setText(android);
	}

	/**
	 * Shared by both text fields; only onTextChanged does anything.
	 */
	TextWatcher dirtyWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			isDirty = true;
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
}
