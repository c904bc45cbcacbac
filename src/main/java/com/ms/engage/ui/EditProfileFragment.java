/*
 * Builds the editable form for one section of a user profile and turns the edited form back into
 * JSON member strings. onCreateView copies the activity's profileData.other list into mainData,
 * and populateFields adds one view per entry to parent at that entry's index. It picks each view
 * from the entry's section flags, key and type. getData later walks mainData with the same index
 * and reads the matching child view. It validates the value, writes it back into the KeyValue
 * objects and returns one fragment per field, or null after a toast when a check fails. The
 * colleague and signature pickers report back through onActivityResult with request codes 42 and
 * 2020, and their picks stay in selectedColleagues, signatureId and signatureUrl until getData
 * reads them.
 */
package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.text.InputType;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.DebugLogger;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.model.SkillModel;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.BottomSheetMenu;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.PressEffectHelper;
import com.ms.engage.widget.customspan.RoundedCornersBackgroundSpan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Set;

import ms.imfusion.model.MUser;

public class EditProfileFragment extends BaseEditProfileFragment implements View.OnClickListener {

	public static String TAG = "EditProfileFragment";
	/**
	 * Holds one child view per mainData entry, in the same order. getData finds each field's view
	 * with parent.getChildAt(index), so every populateFields branch must add exactly one view,
	 * placeholders included.
	 */
	public LinearLayout parent;
	/**
	 * A new list, but the KeyValue objects in it are the activity's own (the ArrayList copy
	 * constructor is shallow). The values getData writes into them are therefore visible to
	 * EditProfileScreen.
	 */
	public ArrayList<KeyValue> mainData;
	/**
	 * Set when populateFields builds the signature row. A 2020 result returns early while it is
	 * still null.
	 */
	private RelativeLayout signatureLayout;
	View rootView;
	/**
	 * The EditText that last opened the colleague picker; a request-42 result writes the joined
	 * names into it.
	 */
	private EditText colleagueField;
	/**
	 * One list for the whole fragment. openColleaguePicker seeds it, each picker result replaces
	 * it, and getData reads it for every user_typeahead field.
	 */
	private ArrayList<EngageUser> selectedColleagues = new ArrayList<>();
	/**
	 * Both stay null until a drawn signature comes back with request 2020. getData emits a
	 * signature entry only when signatureId is non-null.
	 */
	String signatureId; String signatureUrl;
	BottomSheetMenu bottomSheetMenu = new BottomSheetMenu();
	/**
	 * Static helper that opens AddCoworkerScreen for a user_typeahead field. It remembers the
	 * tapped EditText and passes the ids already chosen. The result arrives in onActivityResult
	 * under request code 42.
	 */
	public static void openColleaguePicker(EditProfileFragment application, final KeyValue value, View view) {
		application.colleagueField = (EditText) view;
		String fieldName = value.label;
		ArrayList<KeyValue> list = value.valueList;
		Intent coWorkerIntent = new Intent(application.getActivity(), AddCoworkerScreen.class);
		if(application.selectedColleagues != null) {
			ArrayList<String> listId = new ArrayList<>();
			// The list is seeded from the field's saved valueList only while it is empty, and
			// entries with an empty key (free text) are skipped. After one pick, the picker's own
			// result is what is passed back in on the next open.
			if(application.selectedColleagues.isEmpty()){
				for(KeyValue keyValue : list) {
					if(!keyValue.key.isEmpty()) {
						application.selectedColleagues.add(new EngageUser(keyValue.key, keyValue.value));
					}
				}
			}
			for(EngageUser users : application.selectedColleagues){
				listId.add(users.id);
			}
			coWorkerIntent.putStringArrayListExtra("colleague_id_list", listId);
		}

		// The label is matched case-insensitively. Only a field labelled Supervisor, and only when
		// the R.bool flag is true, gets action 0; every other field gets action 1.
		if(application.getResources().getBoolean(R.bool.isYMCAApp) && fieldName.equalsIgnoreCase("Supervisor")) {
			coWorkerIntent.putExtra("action", 0);
		}else{
			coWorkerIntent.putExtra("action", 1);
		}
		coWorkerIntent.putExtra("isDirectMessage", true);
		coWorkerIntent.putExtra("canServerSearch", true);
		// Must stay 42, the code onActivityResult checks before reading the "data" id list.
		application.startActivityForResult(coWorkerIntent, 42);
	}

		/**
		 * Appends one empty child row to the kid editor and marks the form dirty. Key and label
		 * come from the current row count. With two rows present, the key is the child string
		 * followed by 2, and the label is the child string, a space and 3. The new KeyValue is
		 * never put into mainData; getData rebuilds the kid values from the rows themselves.
		 */
		public static void addChildField(EditProfileFragment activityEMddProfile, LinearLayout editProfileChild, KeyValue item, View v) {
		final KeyValue child = new KeyValue(activityEMddProfile.getString(R.string.child) + editProfileChild.getChildCount(), "");
		child.label = activityEMddProfile.getString(R.string.child) + " " + (editProfileChild.getChildCount() + 1);
		activityEMddProfile.isDirty = true;
		RelativeLayout rootViewR = (RelativeLayout) LayoutInflater.from(activityEMddProfile.getContext()).inflate(R.layout.edit_field, null, false);
		final TextInputLayout tiLayout = rootViewR.findViewById(R.id.edit_field);
		// The red asterisk markup is appended to the hint only when the parent item is mandatory.
		DebugLogger.setHintLabel(new StringBuilder().append(child.label), item.mandatory ? "<span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, tiLayout);
		tiLayout.setPadding(40, 10, 10, 10);
		// The length limit comes from the freshly built KeyValue, not from item.
		Utility.setInputLengthFilter(tiLayout.getEditText(), child.charLimit);

		// Gives the new row the same trailing delete icon as rows built in populateFields.
		activityEMddProfile.addDeleteAction(tiLayout, editProfileChild);
		tiLayout.requestFocus();
		tiLayout.getEditText().addTextChangedListener(activityEMddProfile.textWatcher);
		// Inserting at getChildCount() places the new row last.
		editProfileChild.addView(rootViewR, editProfileChild.getChildCount());
		editProfileChild.invalidate();
		activityEMddProfile.parent.invalidate();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 42) {
				// For request 42, data is read without a null check, so an OK result is expected
				// to carry extras.
				Bundle b = data.getExtras();
				ArrayList<String> datacol = b.getStringArrayList("data");
				// Cleared before refilling, so the picker's list fully replaces earlier picks. An
				// empty list also empties the field.
				selectedColleagues.clear();
				if (datacol != null) {
					if(datacol.size() == 0){
						colleagueField.setText("");
					}else{
						ArrayList<String> list = new ArrayList<>();
						MUser muser;
						for (String item : datacol) {
							// Each returned id is resolved through MAColleaguesCache, and the
							// MUser is added to the list through a raw cast.
							muser = MAColleaguesCache.getInstance().getColleague(item);
							list.add(muser.name);
							((ArrayList) selectedColleagues).add(muser);
						}

						// Names are joined with a bare comma, e.g. picks named Ann and Bo become
						// "Ann,Bo".
						String selectedColleagueName = TextUtils.join(",", list);
						colleagueField.setText(selectedColleagueName);
					}
				}
			}else if(requestCode == 2020) {
				if(data != null ){
					String signatureImage = data.getStringExtra("url");
					String id = data.getStringExtra("id");

					// With no URL, or no signature row built yet, the form is left unchanged.
					if(signatureImage == null || signatureLayout == null)
						return;

					TextView signatureText = (TextView) signatureLayout.findViewById(R.id.signatureText);
					SimpleDraweeView siginatureImage = (SimpleDraweeView) signatureLayout.findViewById(R.id.image);

					siginatureImage.setVisibility(View.VISIBLE);
					signatureText.setVisibility(View.GONE);
					// Kept so getData can send the new signature id and store its URL on the item.
					signatureId = id;
					signatureUrl = signatureImage;
					loadSignatureImage(siginatureImage, signatureImage);
				}
			}
		}else{
			// Rebuilding needs removeAllViews first, because populateFields adds views at mainData
			// indexes.
			parent.removeAllViews();
			populateFields();
		}
	}


	/**
	 * Turns the trailing compound drawable of a child row into a delete button. Calling it sets
	 * isDirty, including when populateFields rebuilds saved rows.
	 */
	private void addDeleteAction(final TextInputLayout tiLayout, final LinearLayout childView) {
		isDirty = true;
		// The grey delete icon is tinted with SRC_IN, so only its shape keeps the dark_gray
		// colour.
		Drawable dItem = getResources().getDrawable(R.drawable.delete_grey);
		dItem.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.dark_gray), PorterDuff.Mode.SRC_IN));
		tiLayout.getEditText().setCompoundDrawablesWithIntrinsicBounds(null, null, dItem, null);
		tiLayout.getEditText().setCompoundDrawablePadding(15);
		tiLayout.getEditText().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only finger-up events inside the icon's width from the right edge delete. On a
				// 600 px field with a 48 px icon, a release at x 552 or more removes the row, and
				// a release at x 100 falls through to normal editing.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// a tap on the trailing delete icon removes this child field
					if (event.getX() >= (tiLayout.getEditText().getWidth() - tiLayout.getEditText().getCompoundDrawables()[2].getBounds().width())) {
						ViewGroup parentGroup = (ViewGroup) v.getParent();
						if(parentGroup != null)
						{
							// Removes the edit_field RelativeLayout that wraps the text layout,
							// not just the text layout, so the child count getData reads drops by
							// one.
							RelativeLayout layout = (RelativeLayout) tiLayout.getParent();
							childView.removeView(layout);
							childView.invalidate();
							parent.invalidate();
						}
						// Returning true consumes the tap on the icon. Returning false below lets
						// the EditText handle focus and the cursor as usual.
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.edit_profile_fragment, container, false);
		parent = rootView.findViewById(R.id.parent);
		mainData = new ArrayList<KeyValue>(((EditProfileScreen) getActivity()).profileData.other);
		populateFields();
		return rootView;
	}


	 /**
	  * A LinkMovementMethod whose touch handling never calls super. Taps are matched only against
	  * CustomSpan instances, not standard ClickableSpans.
	  */
	 public static class ClickableMovementMethod extends LinkMovementMethod {

		 private static ClickableMovementMethod instance;


		 /**
		  * Created on first use and then shared by every TextView that asks for it.
		  */
		 public static ClickableMovementMethod getInstance(){
		        if (instance == null)
		            instance = new ClickableMovementMethod();
		        return instance;
		    }

		    @Override
		    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		        int action = event.getAction();

		        if (action == MotionEvent.ACTION_UP ||
		                action == MotionEvent.ACTION_DOWN) {
		            int x = (int) event.getX();
		            int y = (int) event.getY();

		            // Converts the touch point to layout coordinates. A touch at x 50 with 10 px
		            // of left padding and no scroll gives x 40, which is then mapped to a line and
		            // a character offset.
		            x -= widget.getTotalPaddingLeft();
		            y -= widget.getTotalPaddingTop();

		            x += widget.getScrollX();
		            y += widget.getScrollY();

		            Layout layout = widget.getLayout();
		            int line = layout.getLineForVertical(y);
		            int off = layout.getOffsetForHorizontal(line, x);

		            // Only spans covering exactly that offset are returned. When spans overlap,
		            // the first one returned is used.
		            CustomSpan[] links = buffer.getSpans(off, off, CustomSpan.class);

		            if (links.length != 0) {
		                if (action == MotionEvent.ACTION_UP) {
		                    // The click fires on finger-up. Finger-down only selects the span's
		                    // text so it shows as pressed.
		                    links[0].onClick(widget);
		                } else if (action == MotionEvent.ACTION_DOWN) {
		                    Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
		                }
		                return true;
		            } else {
		                // A touch outside any CustomSpan clears the selection and returns false,
		                // so the widget handles it normally.
		                Selection.removeSelection(buffer);
		            }
		        }

		        return false;
		    }
		}

	 	/**
	 	 * A foreground colour span with a click hook for ClickableMovementMethod. It is a
	 	 * non-static inner class, so instances hold a reference to the fragment.
	 	 */
	 	public abstract class CustomSpan extends ForegroundColorSpan {

		    public CustomSpan(int color) {
		        super(color);
		    }

		    public CustomSpan(Parcel src) {
		        super(src);
		    }

		    // abstract point that custom spans must implement.
		    public abstract void onClick(View tv);
		}

	/**
	 * Its onClick does nothing. The user_typeahead rows create anonymous subclasses that override
	 * it to open a profile.
	 */
	public class ClickableRoundedBackgroundSpan extends CustomSpan {

		public ClickableRoundedBackgroundSpan(int color) {
			super(color);
		}

		@Override
		public void onClick(View tv) {
		}
	}

	@SuppressLint("ClickableViewAccessibility")
    private void populateFields() {

		for (int index = 0; index < mainData.size(); index++) {
			KeyValue keyValue = mainData.get(index);
			View v = null;
			// Sections are shown as read-only summaries, and tapping the header goes to
			// SwitchClickListener2 (kind 1).
			if (keyValue.isAddress || keyValue.isEducation || keyValue.isExperiance) {
				v = LayoutInflater.from(getContext()).inflate(R.layout.colleague_info_expandable_header_layout, null, false);
				TextView hdrLabel = v.findViewById(R.id.header_label);
				hdrLabel.setText(keyValue.label);
				v.findViewById(R.id.header_label).setVisibility(View.VISIBLE);
				v.findViewById(R.id.edit).setVisibility(View.VISIBLE);
				v.findViewById(R.id.list).setVisibility(View.VISIBLE);
				if(keyValue.isAddress) {
					// Each inner list is one address, read by position. Index 0 is the type and 1
					// and 2 are address lines. Index 3 starts the third line, 4 is passed with 6
					// to getStateName, 5 is appended as is, 6 goes through getCountryName, and a 7
					// of "1" marks it primary.
					for (ArrayList<KeyValue> fields : keyValue.subFieldsList) {
						View vChild = LayoutInflater.from(getContext()).inflate(R.layout.colleague_info_expandable_child_layout, null);
						vChild.findViewById(R.id.parentLayout).setVisibility(View.GONE);
						vChild.findViewById(R.id.address_layout).setVisibility(View.VISIBLE);
						if (fields.size() >= 1 && !fields.get(0).value.isEmpty()) {
							((TextView) vChild.findViewById(R.id.address_type)).setText(fields.get(0).value);
							vChild.findViewById(R.id.address_type).setVisibility(View.VISIBLE);
						}
						if(fields.size() >= 2 && !fields.get(1).value.isEmpty()) {
							((TextView) vChild.findViewById(R.id.address_line1)).setText(fields.get(1).value);
							vChild.findViewById(R.id.address_line1).setVisibility(View.VISIBLE);
						}else{
							// With no first address line, the row collapses to the type alone,
							// with no padding and no divider.
							vChild.findViewById(R.id.address_type).setVisibility(View.VISIBLE);
							vChild.findViewById(R.id.address_line1).setVisibility(View.GONE);
							vChild.setPadding(0,0,0,0);
							vChild.findViewById(R.id.divider).setVisibility(View.GONE);
						}
						if(fields.size() >= 3 && !fields.get(2).value.isEmpty()) {
							((TextView) vChild.findViewById(R.id.address_line2)).setText(fields.get(2).value);
							vChild.findViewById(R.id.address_line2).setVisibility(View.VISIBLE);
						}else{
							vChild.findViewById(R.id.address_line2).setVisibility(View.GONE);
						}
						if(fields.size() >= 4 && !fields.get(3).value.isEmpty()) {
							// The third line is index 3, a comma, an optional state name and an
							// optional index 5. "Springfield", a state code and "12345" give
							// "Springfield, <state name> 12345". The state part needs at least
							// seven fields, because index 6 supplies the country for the lookup.
							String address = fields.get(3).value + ", ";

							if(fields.size() >= 7 && !fields.get(4).value.isEmpty()) {
								address += Utility.getStateName(fields.get(4).value, fields.get(6).value) + " ";
							}
							if(fields.size() >= 6 && !fields.get(5).value.isEmpty()) {
								address += fields.get(5).value;
							}
							((TextView) vChild.findViewById(R.id.address_line3)).setText(address);
							vChild.findViewById(R.id.address_line3).setVisibility(View.VISIBLE);
						}
						if(fields.size() >= 7 && !fields.get(6).value.isEmpty()) {
							((TextView) vChild.findViewById(R.id.address_country)).setText(Utility.getCountryName(fields.get(6).value));
							vChild.findViewById(R.id.address_country).setVisibility(View.VISIBLE);
						}

						if(fields.size() >= 8 && !fields.get(7).value.isEmpty()) {
							// Only the exact string "1" shows the primary label. Any other
							// non-empty value hides it, and an empty value leaves the view as
							// inflated.
							if("1".equals(fields.get(7).value)) {
								((TextView) vChild.findViewById(R.id.address_primary)).setText(getString(R.string.str_primary_address));
								vChild.findViewById(R.id.address_primary).setVisibility(View.VISIBLE);
							}else{
								((TextView) vChild.findViewById(R.id.address_primary)).setText("");
								vChild.findViewById(R.id.address_primary).setVisibility(View.GONE);
							}
						}

						((LinearLayout) v.findViewById(R.id.list)).addView(vChild);
					}
				}else{
					// Education and experience groups. Each non-empty sub-field becomes one label
					// and summary row; empty or null values are skipped.
					for (ArrayList<KeyValue> fields : keyValue.subFieldsList) {
						int lastIndex = fields.size();
						// noItem counts every field, skipped ones too, so the divider appears only
						// when the last field of the group has a value. With three fields and an
						// empty third, no row gets a divider.
						int noItem = 0;
						for (KeyValue keyValue1 : fields) {
							++noItem;
							if (keyValue1.value == null || keyValue1.value.isEmpty())
								continue;
							View vChild = LayoutInflater.from(getContext()).inflate(R.layout.profile_child_item, null);
							((TextView) vChild.findViewById(R.id.label)).setText(keyValue1.label);
							if(keyValue1.type.equals("date")) {
								// A "0" date keeps the field label as its text. Other values such
								// as "1600000000" (10 chars) become "1600000000000". The value is
								// changed in place, so a rebuild sees 13 chars and leaves it
								// alone.
								if(!keyValue1.value.equals("0")){
									// values in seconds are converted to milliseconds
									if ((keyValue1.value.startsWith("-") && keyValue1.value.length() <= 11) || keyValue1.value.length() <= 10)
										keyValue1.value = keyValue1.value + "000";

									try{
										((TextView) vChild.findViewById(R.id.label)).setText(TimeUtility.formatTimeOfByUserDateYear(Long.parseLong(keyValue1.value)));
									}catch(Exception e) {
										e.printStackTrace();
										((TextView) vChild.findViewById(R.id.label)).setText(keyValue1.value);
									}
								}
							}else if(keyValue1.key.equals("kid")) {
								if(keyValue1.subFields.size() > 0) {
									// Non-blank sub-field values are joined with line-break markup
									// and rendered as HTML in the label.
									String fieldData = "";


									for (KeyValue item : keyValue1.subFields) {
										if(!item.value.trim().isEmpty()) {
											fieldData += item.value + "<br>";
										}
									}
									if(!fieldData.isEmpty()) {
										fieldData = fieldData.substring(0, fieldData.length() - 1);
										((TextView) vChild.findViewById(R.id.label)).setText(KUtility.INSTANCE.fromHtml(fieldData));
									}
								}
							}else {
								((TextView) vChild.findViewById(R.id.summary)).setText(KUtility.INSTANCE.fromHtml(keyValue1.value));
							}
							vChild.findViewById(R.id.dividerView).setVisibility(noItem == lastIndex ? View.VISIBLE : View.GONE);
							((LinearLayout) v.findViewById(R.id.list)).addView(vChild);
						}
					}
				}
				// Kind 1 tells SwitchClickListener2 the whole summary view was tapped for this
				// section entry.
				v.setOnClickListener(new SwitchClickListener2(this, keyValue, 1));
			} else if (keyValue.key.equals("kid") && (keyValue.type.equals("text") || keyValue.type.equals("multi_line") || keyValue.type.isEmpty())) {
				// Editable list of child names. One edit_field row is added per saved value,
				// inside kid_child_view, which getData later reads as child 3 of this view.
				v = LayoutInflater.from(getContext()).inflate(R.layout.kid_edit_layout, null, false);
				final LinearLayout childLayout = v.findViewById(R.id.kid_child_view);
				final TextView hdrLabel = v.findViewById(R.id.label);
				hdrLabel.setText(keyValue.label);
				// The same pattern repeats in the branches below. The info icon stores infoText as
				// its tag for onClick(View) to show. The privacy switch appears only when
				// visibilityEnabled, starts at isPrivate, and getData reads it back.
				if(keyValue.infoText != null && !keyValue.infoText.isEmpty()) {
					View infoIcon = v.findViewById(R.id.infoIcon);
					infoIcon.setTag(keyValue.infoText);
					infoIcon.setVisibility(View.VISIBLE);
					infoIcon.setOnClickListener(this);
				}else{
					v.findViewById(R.id.infoIcon).setVisibility(View.GONE);
				}
				if(keyValue.visibilityEnabled) {
					SwitchCompat switchCompat = v.findViewById(R.id.isPrivate);
					switchCompat.setVisibility(View.VISIBLE);
					switchCompat.setChecked(keyValue.isPrivate);
				}else {
					v.findViewById(R.id.isPrivate).setVisibility(View.GONE);
				}
				PressEffectHelper.attach(v.findViewById(R.id.add_kid));
				// The add button's listener receives the child container and this entry with kind
				// 0.
				v.findViewById(R.id.add_kid).setOnClickListener(new ArgsClickListener(this, childLayout, keyValue, 0));

				for(int i=0; i < keyValue.valueList.size();i++) {
					KeyValue child = keyValue.valueList.get(i);
					RelativeLayout rootViewR = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.edit_field, null, false);
					TextInputLayout tiLayout = rootViewR.findViewById(R.id.edit_field);

					DebugLogger.setHintLabel(new StringBuilder().append(child.label), keyValue.mandatory ? "<span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, tiLayout);
					if(!TextUtils.isEmpty(child.value)) {
						tiLayout.getEditText().setText(child.value);
					}
					// Each saved row is tagged with its position and inserted at that same
					// position, so rows keep the saved order.
					tiLayout.setTag(i);
					tiLayout.setPadding(40, 10, 10, 10);
					tiLayout.getEditText().addTextChangedListener(textWatcher);
					addDeleteAction(tiLayout, childLayout);

					childLayout.addView(rootViewR, i);
				}

				// Ids derived from key.hashCode() let a field's view be found by key; the same
				// scheme is used below.
				childLayout.setId(keyValue.key.hashCode());
			} else if(keyValue.type.equals("text") || keyValue.type.equals("multi_line") || keyValue.type.isEmpty()){
				if (keyValue.key.equals("work_fax") || keyValue.key.equals("work_landline") || keyValue.key.equals("work_mobile")) {
					// Phone fields split the saved value into a country code and a number, and
					// each part gets its own input.
					v = LayoutInflater.from(getContext()).inflate(R.layout.phone_field_edit, null, false);
					if(keyValue.infoText != null && !keyValue.infoText.isEmpty()) {
						View infoIcon = v.findViewById(R.id.infoIcon);
						infoIcon.setTag(keyValue.infoText);
						infoIcon.setVisibility(View.VISIBLE);
						infoIcon.setOnClickListener(this);
					}else{
						v.findViewById(R.id.infoIcon).setVisibility(View.GONE);
					}
					if(keyValue.visibilityEnabled) {
						SwitchCompat switchCompat = v.findViewById(R.id.isPrivate);
						switchCompat.setVisibility(View.VISIBLE);
						switchCompat.setChecked(keyValue.isPrivate);
					}else {
						v.findViewById(R.id.isPrivate).setVisibility(View.GONE);
					}
					TextInputLayout tiLayout = v.findViewById(R.id.number);
					DebugLogger.setHintLabel(new StringBuilder().append(keyValue.label), keyValue.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, tiLayout);
					tiLayout.setEnabled(keyValue.editable);
					EditText edt = tiLayout.getEditText();
					edt.setMaxLines(1);
					Utility.setInputLengthFilter(edt, keyValue.charLimit);

					tiLayout.setId(keyValue.key.hashCode());
					boolean isPValid = false;
					String selectedCountryCode = "";
					TextInputLayout tiCounty = v.findViewById(R.id.country_code);
					if(!TextUtils.isEmpty(keyValue.value)) {
						// The split is made at the first ")". "(+1)5550100" gives the code text
						// "(+1" and the number "5550100". With no ")" and no space, the whole
						// value is the number. Otherwise it splits at the first space, so "+1
						// 5550100" gives "+1" and "5550100".
						if(keyValue.value.contains(")")) {
							String phoneNumberPure = keyValue.value.substring(
		                            keyValue.value.indexOf(")") + 1, keyValue.value.length());
							selectedCountryCode = keyValue.value.substring(0, keyValue.value.indexOf(")"));
							edt.setText(phoneNumberPure);
							tiCounty.getEditText().setText(selectedCountryCode);
						}else if(!keyValue.value.contains(" ")){
							edt.setText(keyValue.value);
							tiCounty.getEditText().setText("");
						}else{
							String phoneNumberPure = keyValue.value.substring(
						            keyValue.value.indexOf(" ") + 1, keyValue.value.length());
							selectedCountryCode = keyValue.value.substring(0, keyValue.value.indexOf(" "));
							edt.setText(phoneNumberPure);
							tiCounty.getEditText().setText(selectedCountryCode);
					  }
					}
					// The code input cannot be typed into. It changes only through the dialog
					// below, which still fires textWatcher.
					tiCounty.getEditText().setFocusable(false);
					tiCounty.getEditText().addTextChangedListener(textWatcher);
					edt.addTextChangedListener(textWatcher);
					final String[] countryCodeList = getResources().getStringArray(R.array.country_code);

					// The parsed code is matched against the country_code array by substring, and
					// the first entry containing it wins. The input then shows that full entry,
					// with its index as the tag.
					if(! selectedCountryCode.isEmpty()){
						String code = TextLayoutUtils.getEditTextValue(tiCounty);
	                    int selectedIndex = -1;
	                    for(int k=0; k< countryCodeList.length;k++) {
		                        if(countryCodeList[k].contains(code)) {
		                            tiCounty.getEditText().setText(countryCodeList[k]);
	                                tiCounty.getEditText().setTag(k);
	                                selectedIndex = k;
	                                break;
		                        }
		                    }
						if(selectedIndex == -1){
		                        isPValid = false;
		                    }else{
		                        isPValid=true;
		                    }

					} else {
		                    try {
								// With no saved code, the default comes from the map entry for
								// Engage.timeZone. If the zone is unmapped, indexOf yields -1, the
								// array access throws, and the catch marks the code invalid.
								String currentTimeFormat = KUtility.INSTANCE.getCountryMapCode().get(Engage.timeZone);
								int selectedIndex= Arrays.asList(countryCodeList).indexOf(currentTimeFormat);
		                        tiCounty.getEditText().setText(countryCodeList[selectedIndex]);
	                            tiCounty.getEditText().setTag(selectedIndex);
	                            if(selectedIndex == -1){
		                            isPValid= false;
		                        }else{
		                            isPValid= true;
		                        }
		                    } catch (Exception e) {
		                        isPValid= false;
		                    }

		                }
					// When no entry matched, the raw saved value goes back into the number input
					// whole and the code input is cleared.
					if(!isPValid) {
						edt.setText(keyValue.value);
						tiCounty.getEditText().setText("");
					}
					// Final copy so the anonymous listener below can read the entry.
					final KeyValue keyValueCopy = keyValue;
		            tiCounty.getEditText().setOnClickListener(new View.OnClickListener()
		            {
		                int selectedIndex = 189;
		                @Override
		                public void onClick(final View v)
		                {
		                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle);
		                    alertDialog.setTitle(keyValueCopy.label);

		                    alertDialog.setIcon(0);
		                    alertDialog.setCancelable(true);
		                    String currentTimeFormat = KUtility.INSTANCE.getCountryMapCode().get(Engage.timeFormat);
		                    // The tag holds the index last chosen, or -1 after Clear, and -1 shows
		                    // the list with nothing checked. Without a tag, the default comes from
		                    // the Engage.timeFormat map entry.
		                    if (v.getTag() != null) {
		                        selectedIndex = (int) v.getTag();
		                    } else {
		                        selectedIndex = Arrays.asList(countryCodeList).indexOf(currentTimeFormat);
                            }

		                    final String[] stringArray = getResources().getStringArray(R.array.country_code);
		                    // Clear empties the code and resets the tag, so the next open starts
		                    // with nothing checked.
		                    alertDialog.setPositiveButton(R.string.str_clear, new DialogInterface.OnClickListener()
		    				{
		                        public void onClick(DialogInterface dialog, int id)
		                        {
		                        	tiCounty.getEditText().setText("");
		                           v.setTag(-1);
		                        }
		                    });
		                        alertDialog.setSingleChoiceItems(stringArray, selectedIndex, new DialogInterface.OnClickListener() {
		                            public void onClick(final DialogInterface dialog, final int which) {
		                                final String selectedCountryCode = stringArray[which];
						                // Tag and text are set together, so the next open checks
						                // the same entry.
						                v.setTag(which);
		                                tiCounty.getEditText().setText(selectedCountryCode);
						                dialog.dismiss();
		                            }
		                        });
		                        UiUtility.showThemeAlertDialog(alertDialog.create(), requireContext(), (keyValueCopy.label));
		                  }
		            });
				} else if(keyValue.key.equals("social_media_handles")) {
					// Fields without a value list get an empty placeholder to hold their position.
					if(!keyValue.isValueList ) {
						parent.addView(new RelativeLayout(getContext()), index);
						continue;
					}
					// Social handles use the section header layout with its edit button hidden and
					// one edit_field row per handle in the list.
					v = LayoutInflater.from(getContext()).inflate(R.layout.colleague_info_expandable_header_layout, null, false);
					if(keyValue.infoText != null && !keyValue.infoText.isEmpty()) {
						View infoIcon = v.findViewById(R.id.infoIcon);
						infoIcon.setTag(keyValue.infoText);
						infoIcon.setVisibility(View.VISIBLE);
						infoIcon.setOnClickListener(this);
					}else{
						v.findViewById(R.id.infoIcon).setVisibility(View.GONE);
					}
					if(keyValue.visibilityEnabled) {
						SwitchCompat switchCompat = v.findViewById(R.id.isPrivate);
						switchCompat.setVisibility(View.VISIBLE);
						switchCompat.setChecked(keyValue.isPrivate);
					}else {
						v.findViewById(R.id.isPrivate).setVisibility(View.GONE);
					}
					v.findViewById(R.id.header_label).setVisibility(View.VISIBLE);
					TextView hdrLabel = v.findViewById(R.id.header_label);
					hdrLabel.setText(keyValue.label);
					v.findViewById(R.id.edit).setVisibility(View.GONE);
					v.findViewById(R.id.list).setVisibility(View.VISIBLE);
					LinearLayout lstSocialHandles = v.findViewById(R.id.list);

					for(KeyValue childKey : keyValue.valueList) {
						RelativeLayout root = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.edit_field, null, false);
						TextView brandIcon = root.findViewById(R.id.brandIcon);
						// The brand icon glyph is chosen by a substring of the handle key. A key
						// matching none keeps the layout's default text but is still shown.
						if(childKey.key.contains("facebook")){
							brandIcon.setText(R.string.fab_fa_facebook_f);
						}else if(childKey.key.contains("twitter")){
							brandIcon.setText(R.string.fab_fa_twitter);
						}else if(childKey.key.contains("instagram")){
							brandIcon.setText(R.string.fab_fa_instagram);
						}else if(childKey.key.contains("snapchat")){
							brandIcon.setText(R.string.fab_fa_snapchat_ghost);
						}
						brandIcon.setVisibility(View.VISIBLE);
						TextInputLayout tiLayout = root.findViewById(R.id.edit_field);
						// The hint is the camel-cased key with underscores turned into spaces.
						DebugLogger.setHintLabel(new StringBuilder().append(Utility.toCamelCase(childKey.key).replace("_", " ")), keyValue.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, tiLayout);
						tiLayout.setEnabled(keyValue.editable);
						// getData reads this tag as the JSON member name for the handle.
						tiLayout.setTag(childKey.key);
						tiLayout.setPadding(15, 10, 10, 10);
						if(childKey.value != null && ! childKey.value.isEmpty()) {
							tiLayout.getEditText().setText(childKey.value);
						}

						lstSocialHandles.addView(root);
					}
				} else {
					v = LayoutInflater.from(getContext()).inflate(R.layout.edit_field, null, false);
					if(keyValue.infoText != null && !keyValue.infoText.isEmpty()) {
						View infoIcon = v.findViewById(R.id.infoIcon);
						infoIcon.setTag(keyValue.infoText);
						infoIcon.setVisibility(View.VISIBLE);
						infoIcon.setOnClickListener(this);
					}else{
						v.findViewById(R.id.infoIcon).setVisibility(View.GONE);
					}
					if(keyValue.visibilityEnabled) {
						SwitchCompat switchCompat = v.findViewById(R.id.isPrivate);
						switchCompat.setVisibility(View.VISIBLE);
						switchCompat.setChecked(keyValue.isPrivate);
					}else {
						v.findViewById(R.id.isPrivate).setVisibility(View.GONE);
					}
					// Under the R.bool flag, the email field gets an extra link row with the HTML
					// anchor and LinkMovementMethod making it tappable.
					if(keyValue.key.equalsIgnoreCase("email_id") && getResources().getBoolean(R.bool.isYMCAApp)) {

						v.findViewById(R.id.changeEmailid).setVisibility(View.VISIBLE);
						TextView tvLink = v.findViewById(R.id.changeEmailid);
						tvLink.setMovementMethod(LinkMovementMethod.getInstance());
						String autolinkEmail = "<a href=\"https://accounts.example/Home/ChangeAccountEmail\">Change Email</a>";
						tvLink.setText(KUtility.INSTANCE.fromHtml(autolinkEmail));
					}

					final TextInputLayout tiLayout = v.findViewById(R.id.edit_field);
					DebugLogger.setHintLabel(new StringBuilder().append(keyValue.label), keyValue.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, tiLayout);
					tiLayout.setEnabled(keyValue.editable);

					tiLayout.setPadding(15, 10, 10, 10);
					EditText edt = tiLayout.getEditText();
					if(keyValue.infoText != null && !keyValue.infoText.isEmpty()) {
						View infoIcon = v.findViewById(R.id.infoIcon);
						infoIcon.setTag(keyValue.infoText);
						infoIcon.setVisibility(View.VISIBLE);
						infoIcon.setOnClickListener(this);
					}else{
						v.findViewById(R.id.infoIcon).setVisibility(View.GONE);
					}
					if(keyValue.visibilityEnabled) {
						SwitchCompat switchCompat = v.findViewById(R.id.isPrivate);
						switchCompat.setVisibility(View.VISIBLE);
						switchCompat.setChecked(keyValue.isPrivate);
					}else {
						v.findViewById(R.id.isPrivate).setVisibility(View.GONE);
					}
					// A saved multi_line or user_custom_status value may wrap to 8 lines. An empty
					// multi_line field instead gets a box of at least 4 lines with text at the
					// top, and other fields stay single-line.
					if (!TextUtils.isEmpty(keyValue.value)) {
						edt.setText(keyValue.value);
						edt.setSelection(keyValue.value.length());
						if(keyValue.type.equals("multi_line") || keyValue.key.equals("user_custom_status")) {
							edt.setMaxLines(8);
							edt.setSingleLine(false);
						}else{
							edt.setMaxLines(1);
							edt.setSingleLine(true);
						}
					} else {
						if(keyValue.type.equals("multi_line")) {
							edt.setMinLines(4);
							edt.setMaxLines(8);
							edt.setSingleLine(false);
							edt.setGravity(Gravity.TOP | Gravity.LEFT);
						}else{
							edt.setMaxLines(1);
							edt.setSingleLine(true);
						}
					}
					edt.addTextChangedListener(textWatcher);
					if(keyValue.key.equalsIgnoreCase("desk_extn")) {
						// Desk extension only brings up a numeric keyboard here. getData checks
						// the digits when the field is mandatory.
						edt.setInputType(InputType.TYPE_CLASS_NUMBER);
					}

					tiLayout.setId(keyValue.key.hashCode());
					Utility.setInputLengthFilter(tiLayout.getEditText(), keyValue.charLimit);
					// The label is compared to "Skill" case-insensitively, and only against
					// servers Utility.isServerVersionLatest accepts. The input then shows the
					// chosen skills read-only, and a tap opens the skills fragment through the
					// activity.
					if(keyValue.key.equalsIgnoreCase("Skill") && Utility.isServerVersionLatest(getContext())){
						if(getArguments() != null && getArguments().containsKey("selectedSkills")){
							String skillString ="";
							ArrayList<SkillModel> selectedSkills = getArguments().getParcelableArrayList("selectedSkills");
							// On first entry (fromSkill false), an empty argument list is filled
							// from the saved valueList. This adds to the list object held in the
							// fragment's arguments.
							if(!getArguments().getBoolean("fromSkill") && selectedSkills.isEmpty() && !keyValue.valueList.isEmpty()){
								for(KeyValue child : keyValue.valueList){
									selectedSkills.add(new SkillModel(child.key,child.value));
								}
							}
							// Names are joined with bare commas: skills A, B and C give "A,B,C".
							for(int i = 0;  i < selectedSkills.size(); i ++){
								skillString += selectedSkills.get(i).name;
								if(i != (selectedSkills.size() -1))
									skillString += ",";
							}
							edt.setText(skillString);
							edt.setFocusable(false);
							edt.setMaxLines(5);
						}

						edt.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								((EditProfileScreen)getActivity()).showSkillsFragment(keyValue.key, keyValue.label);
							}
						});
					}
				}
			} else if(keyValue.type.equals("date")) {
				// Date fields open a picker instead of the keyboard. The calendar icon is a plain
				// drawable, not a click target of its own.
				v = LayoutInflater.from(getContext()).inflate(R.layout.edit_field, null, false);
				if(keyValue.infoText != null && !keyValue.infoText.isEmpty()) {
					View infoIcon = v.findViewById(R.id.infoIcon);
					infoIcon.setTag(keyValue.infoText);
					infoIcon.setVisibility(View.VISIBLE);
					infoIcon.setOnClickListener(this);
				}else{
					v.findViewById(R.id.infoIcon).setVisibility(View.GONE);
				}
				if(keyValue.visibilityEnabled) {
					SwitchCompat switchCompat = v.findViewById(R.id.isPrivate);
					switchCompat.setVisibility(View.VISIBLE);
					switchCompat.setChecked(keyValue.isPrivate);
				}else {
					v.findViewById(R.id.isPrivate).setVisibility(View.GONE);
				}
				final TextInputLayout tiLayout = v.findViewById(R.id.edit_field);
				DebugLogger.setHintLabel(new StringBuilder().append(keyValue.label), keyValue.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, tiLayout);
				tiLayout.setEnabled(keyValue.editable);
				EditText edt = tiLayout.getEditText();
				tiLayout.getEditText().setFocusable(false);
				if(keyValue.infoText != null && !keyValue.infoText.isEmpty()) {
					View infoIcon = v.findViewById(R.id.infoIcon);
					infoIcon.setTag(keyValue.infoText);
					infoIcon.setVisibility(View.VISIBLE);
					infoIcon.setOnClickListener(this);
				}else{
					v.findViewById(R.id.infoIcon).setVisibility(View.GONE);
				}
				if(keyValue.visibilityEnabled) {
					SwitchCompat switchCompat = v.findViewById(R.id.isPrivate);
					switchCompat.setVisibility(View.VISIBLE);
					switchCompat.setChecked(keyValue.isPrivate);
				}else {
					v.findViewById(R.id.isPrivate).setVisibility(View.GONE);
				}
				tiLayout.getEditText().setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.project_calendar, 0);
				tiLayout.setPadding(15, 10, 10, 10);
				boolean isPValid = false;
				Date date;
				if (keyValue.value != null && !keyValue.value.isEmpty() && !keyValue.value.equals("0")) {
					// values in seconds are converted to milliseconds
					if ((keyValue.value.startsWith("-") && keyValue.value.length() <= 11) || keyValue.value.length() <= 10)
						keyValue.value = keyValue.value + "000";


	    			try{
	    				String displayDate = TimeUtility.formatTimeOfByUserDateYear(Long.parseLong(keyValue.value));
	    				// A date that formats with the year 1910 is passed to the picker listener
	    				// as isPValid true and shown without its year. A field whose isShowYear is
	    				// false also drops the year.
	    				if(displayDate.contains(", 1910")) {
	    					isPValid = true;
	    					displayDate = displayDate.replace(", 1910", "");
	    				}else{
		    				isPValid = false;
		    			}

	    				if(isPValid || !keyValue.isShowYear) {
	    					displayDate = TimeUtility.formatTimeOfByUserDateWithoutYear(Long.parseLong(keyValue.value));
	    				}

	    				edt.setText(displayDate);
	    				edt.setSelection(displayDate.length());

	    				// The parsed Date goes into the layout's plain tag. getData turns it back
	    				// into seconds, and a missing tag means no date.
	    				long dateTime = Long.parseLong(keyValue.value);
		                date = new Date(dateTime);
		                tiLayout.setTag(date);
	    			}catch (Exception e) {
	    				// When parsing fails, the raw text is shown and no Date tag is set, so
	    				// getData treats the field as empty.
	    				e.printStackTrace();
						edt.setText(keyValue.value);
	    			}
				}else {
					isPValid = false;
				}
				edt.addTextChangedListener(textWatcher);
				// The raw saved value goes under a keyed tag so it does not replace the plain Date
				// tag.
				tiLayout.setTag(R.string.fa_key, keyValue.value);
				// The listener receives the entry, the layout and the isPValid flag computed
				// above.
				edt.setOnClickListener(new EditProfileDatePickerListener(this, isPValid, keyValue, tiLayout));
				tiLayout.setId(keyValue.key.hashCode());
			} else if(keyValue.type.equals("select") && ((EditProfileScreen) getActivity()).profileData.key.equalsIgnoreCase("additional_information")){
				v = LayoutInflater.from(getContext()).inflate(R.layout.edit_field, null, false);

				final TextInputLayout tiLayout = v.findViewById(R.id.edit_field);
				DebugLogger.setHintLabel(new StringBuilder().append(keyValue.label), keyValue.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, tiLayout);

				if(keyValue.infoText != null && !keyValue.infoText.isEmpty()) {
					View infoIcon = v.findViewById(R.id.infoIcon);
					infoIcon.setTag(keyValue.infoText);
					infoIcon.setVisibility(View.VISIBLE);
					infoIcon.setOnClickListener(this);
				}else{
					v.findViewById(R.id.infoIcon).setVisibility(View.GONE);
				}
				if(keyValue.visibilityEnabled) {
					SwitchCompat switchCompat = v.findViewById(R.id.isPrivate);
					switchCompat.setVisibility(View.VISIBLE);
					switchCompat.setChecked(keyValue.isPrivate);
				}else {
					v.findViewById(R.id.isPrivate).setVisibility(View.GONE);
				}
				if(!TextUtils.isEmpty(keyValue.value)){
					tiLayout.getEditText().setText(Utility.toCamelCase(keyValue.value));
				}
				tiLayout.setEnabled(keyValue.editable);
				tiLayout.getEditText().setFocusable(false);
				tiLayout.setPadding(15, 10, 10, 10);
				tiLayout.getEditText().setCompoundDrawablesWithIntrinsicBounds(0, 0,
		                R.drawable.arrow_down_menu, 0);
				tiLayout.getEditText().addTextChangedListener(textWatcher);
				tiLayout.getEditText().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle);
						alertDialog.setTitle(keyValue.label);
						alertDialog.setIcon(0);
						alertDialog.setCancelable(true);

						ArrayList<String> list ;
						String[] strings;
						int checkedItem = -1;
						if(keyValue.isOptionArray) {
							Set<String> keys = keyValue.optionsList.keySet();
							list = new ArrayList<>();
							for(String item : keys){
								list.add(keyValue.optionsList.get(item));
							}
							// The current text is compared before camel-casing, so the match runs
							// against the raw option labels.
							for(int i =0; i < list.size(); i++){
								if(TextLayoutUtils.getEditTextValue(tiLayout).equalsIgnoreCase(list.get(i).toString()))
									checkedItem = i;
								list.set(i, Utility.toCamelCase(list.get(i)));
							}
						}else{
							list = new ArrayList<>(keyValue.optionsModel.keySet());
							for(int i =0; i < list.size(); i++){
								if(TextLayoutUtils.getEditTextValue(tiLayout).equalsIgnoreCase(list.get(i).toString()))
									checkedItem = i;
								list.set(i, Utility.toCamelCase(list.get(i)));
							}
						}
						strings = list.toArray(new String[list.size()]);

					    final ArrayList<String> finalList = list;
			            // Clear only empties the input. getData then finds no matching option and
			            // sends an empty value.
			            alertDialog.setPositiveButton(R.string.str_clear, new DialogInterface.OnClickListener()
		                {
		                    public void onClick(DialogInterface dialog, int which)
		                    {
		                    	tiLayout.getEditText().setText("");
		                    }
		                });

						alertDialog.setSingleChoiceItems(strings, checkedItem, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								// The input receives the camel-cased label, which getData matches
								// case-insensitively.
								final String userSelectedPrefix = finalList.get(which);
								tiLayout.getEditText().setText(Utility.toCamelCase(userSelectedPrefix));
								dialog.dismiss();
							}
						});
						UiUtility.showThemeAlertDialog(alertDialog.create(), requireContext(), (keyValue.label));
					}
				});

				tiLayout.setId(keyValue.key.hashCode());
			} else if(keyValue.type.equals("select")){
				v = LayoutInflater.from(getContext()).inflate(R.layout.edit_field, null, false);

				final TextInputLayout tiLayout = v.findViewById(R.id.edit_field);
				DebugLogger.setHintLabel(new StringBuilder().append(keyValue.label), keyValue.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, tiLayout);

				if(keyValue.infoText != null && !keyValue.infoText.isEmpty()) {
					View infoIcon = v.findViewById(R.id.infoIcon);
					infoIcon.setTag(keyValue.infoText);
					infoIcon.setVisibility(View.VISIBLE);
					infoIcon.setOnClickListener(this);
				}else{
					v.findViewById(R.id.infoIcon).setVisibility(View.GONE);
				}
				if(keyValue.visibilityEnabled) {
					SwitchCompat switchCompat = v.findViewById(R.id.isPrivate);
					switchCompat.setVisibility(View.VISIBLE);
					switchCompat.setChecked(keyValue.isPrivate);
				}else {
					v.findViewById(R.id.isPrivate).setVisibility(View.GONE);
				}
				if(!TextUtils.isEmpty(keyValue.value)){
					tiLayout.getEditText().setText(Utility.toCamelCase(keyValue.value));
	                tiLayout.getEditText().setText(keyValue.value);
				}
				tiLayout.setEnabled(keyValue.editable);
				tiLayout.getEditText().setFocusable(false);
				tiLayout.setPadding(15, 10, 10, 10);
				tiLayout.getEditText().setCompoundDrawablesWithIntrinsicBounds(0, 0,
	                    R.drawable.arrow_down_menu, 0);
				tiLayout.getEditText().addTextChangedListener(textWatcher);
				tiLayout.getEditText().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle);
						String title = Utility.toCamelCase(keyValue.label);
						alertDialog.setTitle(title);
						alertDialog.setIcon(0);
						alertDialog.setCancelable(true);
						final String[] strings;
						if(keyValue.isOptionArray) {
							Set<String> keys = keyValue.optionsList.keySet();
							ArrayList<String> list = new ArrayList<>();
							for(String item : keys){
								list.add(keyValue.optionsList.get(item));
							}
							strings = list.toArray(new String[keys.size()]);
						} else {
							// Splitting "Red, Blue" gives "Red" and " Blue". The loop below trims
							// each part for the checked comparison but camel-cases the untrimmed
							// part.
							strings = keyValue.options.split(",");
						}

						int checkedItem = -1;
						for(int i =0; i< strings.length; i++){
							if(TextLayoutUtils.getEditTextValue(tiLayout).equalsIgnoreCase(strings[i].trim()))
								checkedItem = i;
							strings[i] = Utility.toCamelCase(strings[i]);
						}
						alertDialog.setPositiveButton(R.string.str_clear, new DialogInterface.OnClickListener()
		                {
		                    public void onClick(DialogInterface dialog, int id)
		                    {
		                    	tiLayout.getEditText().setText("");
		                    }
		                });
					alertDialog.setSingleChoiceItems(strings, checkedItem, new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int which) {
	                            String userSelectedPrefix = strings[which];
	                            tiLayout.getEditText().setText(userSelectedPrefix);
	                            dialog.dismiss();
	                        }
	                    });
	                    UiUtility.showThemeAlertDialog(alertDialog.create(), requireContext(), title);
					}
				});

				tiLayout.setId(keyValue.key.hashCode());
			} else if(keyValue.type.equals("multi_select") && ((EditProfileScreen) getActivity()).profileData.key.equalsIgnoreCase("additional_information")){
				v = LayoutInflater.from(getContext()).inflate(R.layout.edit_field, null, false);

				final TextInputLayout tiLayout = v.findViewById(R.id.edit_field);
				DebugLogger.setHintLabel(new StringBuilder().append(keyValue.label), keyValue.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, tiLayout);

				if(keyValue.infoText != null && !keyValue.infoText.isEmpty()) {
					View infoIcon = v.findViewById(R.id.infoIcon);
					infoIcon.setTag(keyValue.infoText);
					infoIcon.setVisibility(View.VISIBLE);
					infoIcon.setOnClickListener(this);
				}else{
					v.findViewById(R.id.infoIcon).setVisibility(View.GONE);
				}
				if(keyValue.visibilityEnabled) {
					SwitchCompat switchCompat = v.findViewById(R.id.isPrivate);
					switchCompat.setVisibility(View.VISIBLE);
					switchCompat.setChecked(keyValue.isPrivate);
				}else {
					v.findViewById(R.id.isPrivate).setVisibility(View.GONE);
				}
				if(!TextUtils.isEmpty(keyValue.value.trim())){
					tiLayout.getEditText().setText(Utility.toCamelCase(keyValue.value));
					tiLayout.getEditText().setText(keyValue.value);
				}
				tiLayout.setEnabled(keyValue.editable);
				tiLayout.getEditText().setFocusable(false);
				tiLayout.setPadding(15, 10, 10, 10);
				tiLayout.getEditText().setCompoundDrawablesWithIntrinsicBounds(0, 0,
			                R.drawable.arrow_down_menu, 0);
					tiLayout.getEditText().addTextChangedListener(textWatcher);
				tiLayout.getEditText().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle);
						alertDialog.setTitle(keyValue.label);
						alertDialog.setIcon(0);
						alertDialog.setCancelable(true);
						final String[] strings;
						ArrayList<String> list;
						if(keyValue.isOptionArray) {
							Set<String> keys = keyValue.optionsList.keySet();
							list = new ArrayList<>();
							for(String item : keys){
								list.add(keyValue.optionsList.get(item));
							}
						}else{
							list = new ArrayList<>(keyValue.optionsModel.keySet());
						}

						strings = list.toArray(new String[list.size()]);

						// An option starts checked when its label appears anywhere in the current
						// text, compared in lower case. "Red, Blue" checks both Red and Blue.
						final boolean[] checkList = new boolean[strings.length];
						String value = TextLayoutUtils.getEditTextValue(tiLayout);
						if(!TextUtils.isEmpty(value)){
							for(int i =0; i< list.size(); i++){
								if(value.toLowerCase().contains(list.get(i).toLowerCase())){
									checkList[i] = true;
								}else{
									checkList[i] = false;
								}
							}
						}

						// The layout's tag holds the live check array, and both dialog listeners
						// below receive tiLayout.
						tiLayout.setTag(checkList);
					alertDialog.setPositiveButton( getString(R.string.ok), new MultiChoiceDialogListener(tiLayout, strings));
		            alertDialog.setMultiChoiceItems(strings, checkList, new MultiChoiceSelectListener(tiLayout));
		            UiUtility.showThemeAlertDialog(alertDialog.create(), requireContext(), (keyValue.label));
				}
			});

				tiLayout.setId(keyValue.key.hashCode());
			} else if(keyValue.type.equals("multi_select")) {
				v = LayoutInflater.from(getContext()).inflate(R.layout.edit_field, null, false);
				final TextInputLayout tiLayout = v.findViewById(R.id.edit_field);
				DebugLogger.setHintLabel(new StringBuilder().append(keyValue.label), keyValue.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, tiLayout);

				// Under the R.bool flag, the field labelled "YMCA Areas of Interest" gets an extra
				// link row under the input.
				if(keyValue.label.equalsIgnoreCase("YMCA Areas of Interest") && getResources().getBoolean(R.bool.isYMCAApp)) {

					v.findViewById(R.id.changeEmailid).setVisibility(View.VISIBLE);
					TextView tvLink = v.findViewById(R.id.changeEmailid);
					tvLink.setMovementMethod(LinkMovementMethod.getInstance());
					String autolinkEmail = "<a href=\"https://advocacy.example/action_center\">Advocacy Center</a>";
					tvLink.setText(KUtility.INSTANCE.fromHtml(autolinkEmail));
				}
				if(keyValue.infoText != null && !keyValue.infoText.isEmpty()) {
					View infoIcon = v.findViewById(R.id.infoIcon);
					infoIcon.setTag(keyValue.infoText);
					infoIcon.setVisibility(View.VISIBLE);
					infoIcon.setOnClickListener(this);
				}else{
					v.findViewById(R.id.infoIcon).setVisibility(View.GONE);
				}
				if(keyValue.visibilityEnabled) {
					SwitchCompat switchCompat = v.findViewById(R.id.isPrivate);
					switchCompat.setVisibility(View.VISIBLE);
					switchCompat.setChecked(keyValue.isPrivate);
				}else {
					v.findViewById(R.id.isPrivate).setVisibility(View.GONE);
				}
				if(!TextUtils.isEmpty(keyValue.value)){
	                tiLayout.getEditText().setText(keyValue.value);
				}
				tiLayout.setEnabled(keyValue.editable);
				tiLayout.getEditText().setFocusable(false);
				tiLayout.setPadding(15, 10, 10, 10);
				tiLayout.getEditText().setCompoundDrawablesWithIntrinsicBounds(0, 0,
		                R.drawable.arrow_down_menu, 0);
				tiLayout.getEditText().addTextChangedListener(textWatcher);
				tiLayout.getEditText().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle);
					alertDialog.setTitle(keyValue.label);
					alertDialog.setIcon(0);
					alertDialog.setCancelable(true);
					final String[] strings;
					if(keyValue.isOptionArray) {
						Set<String> keys = keyValue.optionsList.keySet();
						ArrayList<String> list = new ArrayList<>();
						for(String item : keys){
							list.add(keyValue.optionsList.get(item));
						}
						strings = list.toArray(new String[keys.size()]);
					}else{
						strings = keyValue.options.split(",");
					}

					final boolean[] checkList = new boolean[strings.length];
					String editTextValue = TextLayoutUtils.getEditTextValue(tiLayout);
					for(int i =0; i< strings.length; i++){
						if(editTextValue.toLowerCase().contains(strings[i].toLowerCase())){
							checkList[i] = true;
						}else{
							checkList[i] = false;
						}
					}

					tiLayout.setTag(checkList);
					alertDialog.setPositiveButton(getString(R.string.ok), new MultiChoiceDialogListener(tiLayout, strings));

					alertDialog.setMultiChoiceItems(strings, checkList, new MultiChoiceSelectListener(tiLayout));

						UiUtility.showThemeAlertDialog(alertDialog.create(), requireContext(), (keyValue.label));
					}
			    });
				tiLayout.setId(keyValue.key.hashCode());
			}else if(keyValue.type.equals("user_typeahead")) {
				v = LayoutInflater.from(getContext()).inflate(R.layout.edit_field, null, false);
				final TextInputLayout tiLayout = v.findViewById(R.id.edit_field);
				DebugLogger.setHintLabel(new StringBuilder().append(keyValue.label), keyValue.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, tiLayout);
				tiLayout.setEnabled(keyValue.editable);
				tiLayout.setPadding(15, 10, 10, 10);

				if(keyValue.infoText != null && !keyValue.infoText.isEmpty()) {
					View infoIcon = v.findViewById(R.id.infoIcon);
					infoIcon.setTag(keyValue.infoText);
					infoIcon.setVisibility(View.VISIBLE);
					infoIcon.setOnClickListener(this);
				}else{
					v.findViewById(R.id.infoIcon).setVisibility(View.GONE);
				}
				if(keyValue.visibilityEnabled) {
					SwitchCompat switchCompat = v.findViewById(R.id.isPrivate);
					switchCompat.setVisibility(View.VISIBLE);
					switchCompat.setChecked(keyValue.isPrivate);
				}else {
					v.findViewById(R.id.isPrivate).setVisibility(View.GONE);
				}
				tiLayout.getEditText().setOnClickListener(new MultiActionClickListener(this, keyValue, 1));
				// Unless free text is allowed, the input cannot take focus, so a tap only reaches
				// the click listener.
				tiLayout.getEditText().setFocusable(keyValue.isAllowFreeFlowing);
				// Saved people appear as rounded chips, one per valueList entry, with
				// ClickableMovementMethod routing taps to each chip's span.
				if(keyValue.isValueList && !keyValue.valueList.isEmpty()) {

					SpannableStringBuilder ssb = new SpannableStringBuilder();
					View valueItem = LayoutInflater.from(getContext()).inflate(R.layout.user_fields, null, false);
					final TextView valueLable = valueItem.findViewById(R.id.field);
					valueLable.setMovementMethod(ClickableMovementMethod.getInstance());
	   	 		RoundedCornersBackgroundSpan.Builder  builder = new RoundedCornersBackgroundSpan.Builder(getContext())
                    .setTextPadding(5)
                    .setTextAlignment(0)
                    .setPartsSpacing(20);
						for(final KeyValue subValue : keyValue.valueList) {
	   	 				// Stored free text carries a "~~" marker, removed here for display.
	   	 				// getData adds it again when saving free text.
	   	 				String displayValue = subValue.value.replace( "~~","");
	   	 				SpannableString spanString = new SpannableString(displayValue);
	   	 				// Entries with an empty or null key are free text and are drawn black;
	   	 				// keyed entries use the theme colour.
	   	 				int colorCode = subValue.key == null || subValue.key.isEmpty() ? getResources().getColor(R.color.black) : getResources().getColor(R.color.theme_color);
							ClickableRoundedBackgroundSpan myClickableSpan = new ClickableRoundedBackgroundSpan(colorCode) {
								@Override
								public void onClick(View widget) {
									super.onClick(widget);
									widget.invalidate();

									Intent colleagueIntent = new Intent(getContext(), ColleagueProfileView.class);
	                        // Only a keyed chip opens ColleagueProfileView. The key is passed as
	                        // felixId, and the host activity is flagged before starting it.
	                        if(subValue.key != null && !subValue.key.isEmpty()){
	                           	colleagueIntent.putExtra("felixId", subValue.key);
	                            colleagueIntent.putExtra("FROM_LINK", true);
	                            ((BaseActivity)getActivity()).isActivityPerformed = true;
	                            getContext().startActivity(colleagueIntent);
	                        }
								}
							};

							// The span covers the whole chip text, so a tap anywhere on a chip
							// finds it.
							spanString.setSpan(myClickableSpan, 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      	 				builder.addTextPart(spanString);
						}
					tiLayout.getEditText().setText(builder.build());
			    }

		    } else if(keyValue.type.equals("media"))  {
		    	// Media gets only a placeholder row. getData builds its value from
		    	// item.attachments rather than from a view.
		    	v = new RelativeLayout(getContext());
			}else if(keyValue.key.equals("signature")) {
				// The signature row shows either a name in a chosen font or a drawn image. Its
				// edit button opens SignaturePadActivity for request 2020.
				v = LayoutInflater.from(getContext()).inflate(R.layout.profile_signature_item, null);
				TextView signatureLable = v.findViewById(R.id.singatureLabel);
				TextView signatureText = v.findViewById(R.id.signatureText);
				SimpleDraweeView siginatureImage = v.findViewById(R.id.image);
				v.findViewById(R.id.editSignature).setVisibility(View.VISIBLE);
				v.findViewById(R.id.editSignature).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getContext(), SignaturePadActivity.class);
						if(getContext() instanceof BaseActivity) {
							((BaseActivity) getContext()).isActivityPerformed = true;
						}
						startActivityForResult(intent, 2020);

					}
				});
				signatureLable.setText(keyValue.label);

				// Type "name" shows the value as text in the font named by options. Any other type
				// treats the value as an image URL.
				if(keyValue.type.equals("name")) {
					signatureText.setText(keyValue.value);
					signatureText.setTypeface(KUtility.INSTANCE.getRequiredFont(keyValue.options, getContext()));
					signatureText.setVisibility(View.VISIBLE);
					siginatureImage.setVisibility(View.GONE);
				}else{
					siginatureImage.setVisibility(View.VISIBLE);
					signatureText.setVisibility(View.GONE);
					loadSignatureImage(siginatureImage, keyValue.value);
				}

				parent.addView(v, index);
				// Kept for onActivityResult. The continue skips the shared addView at the end of
				// the loop, which would otherwise add the row twice.
				signatureLayout = (RelativeLayout) v;
				continue;
			} else {
				// Unknown types still get an empty view so later entries keep their indexes.
				v = new RelativeLayout(getContext());
			}
			parent.addView(v, index);
		}
	}

	/**
	 * Walks mainData and the matching child of parent. For each field it returns one JSON member
	 * string such as ` "key": {"value":"x","private":false}`, and it updates the KeyValue with
	 * what was read. Validation failures show a toast and return null at once. Entries already
	 * handled have by then been changed, and the list gathered so far is dropped.
	 */
	public ArrayList<String> getData() {
		ArrayList<String> listLink = new ArrayList<String>();
		for (int index = 0; index < mainData.size(); index++) {
			KeyValue item = mainData.get(index);
			// For the additional_information profile, most scalar fields also carry a "type"
			// member.
			boolean isAdditionInfo = ((EditProfileScreen) getActivity()).profileData.key.equalsIgnoreCase("additional_information");
			String data, valueStr = "";
			if(item.key.equals("kid")) {
				// The kid row's child 3 is the container of child rows, and in each row child 1 is
				// the TextInputLayout.
				LinearLayout childLayout = (LinearLayout) ((RelativeLayout) parent.getChildAt(index)).getChildAt(3);
				// Both lists are rebuilt from the rows, so rows deleted with the icon disappear
				// from the item too.
				item.subFields.clear();
				item.valueList.clear();

				if(childLayout != null && childLayout.getChildCount() > 0) {
					int childCount = childLayout.getChildCount();
					for(int i=0; i < childCount; i++) {
						TextInputLayout tiLayout = (TextInputLayout) ((RelativeLayout) childLayout.getChildAt(i)).getChildAt(1);
						String itemVal = tiLayout.getEditText().getText().toString().trim();
						KeyValue childItem;
						// A mandatory field fails on any blank row. An optional one skips blanks,
						// and child keys still use the row position. Rows "Ann", blank and "Bo"
						// give keys child1 and child3, and the value ["Ann","Bo"].
						if(item.mandatory) {
							if(TextUtils.isEmpty(itemVal)){
								MAToast.makeText(getContext(), getString(R.string.is_mandetory, item.label), Toast.LENGTH_SHORT);
								return null;
							}else {
								valueStr += "\""+ itemVal + "\",";
								childItem = new KeyValue(getString(R.string.child) + (i+1), itemVal);
								childItem.label = getString(R.string.child) + (i+1);
								item.subFields.add(childItem);
								item.valueList.add(childItem);
							}
						} else {
							if(TextUtils.isEmpty(itemVal)) continue;

							valueStr += "\""+ itemVal + "\",";
							childItem = new KeyValue(getString(R.string.child) + (i+1), itemVal);
							childItem.label = getString(R.string.child) + (i+1);
							item.subFields.add(childItem);
							item.valueList.add(childItem);
						}

					}
					// Removes the trailing comma left by the loop.
					if(!valueStr.isEmpty()) {
						valueStr = valueStr.substring(0, valueStr.length() - 1);
					}
					boolean isPrivate = item.isPrivate;
					if(item.visibilityEnabled) {
						SwitchCompat switchCompat = parent.getChildAt(index).findViewById(R.id.isPrivate);
						isPrivate = switchCompat.isChecked();
					}
					item.isPrivate = isPrivate;
					// The result looks like ` "kid": {"value":["Ann","Bo"],"private":false}`. The
					// values are quoted but not passed through encodeTags.
					data = " \"" + Utility.encodeTags(item.key) + "\": {\"value\":[" + valueStr + "],\"private\":" + isPrivate + "}";
					listLink.add(data);
				} else {
					// With no rows, an optional field sends an empty array; a mandatory one fails.
					if(!item.mandatory) {
						data = " \"" + Utility.encodeTags(item.key) + "\": {\"value\":[]}";
						listLink.add(data);
					} else {
						MAToast.makeText(getContext(), getString(R.string.is_mandetory, item.label), Toast.LENGTH_SHORT);
						return null;
					}
				}
			}else if(item.key.equals("work_fax") || item.key.equals("work_landline") || item.key.equals("work_mobile")) {
				// The phone row is a LinearLayout. Its child 1 holds the code input and, as its
				// own child 1, the number input, and its child 0 holds the privacy switch.
				TextInputLayout tiLayoutCounryCode = ((LinearLayout) parent.getChildAt(index)).getChildAt(1).findViewById(R.id.country_code);
				TextInputLayout tiLayoutNumber = (TextInputLayout) ((LinearLayout) ((LinearLayout) parent.getChildAt(index)).getChildAt(1)).getChildAt(1);
				String selectedContryCode = tiLayoutCounryCode.getEditText().getText().toString().trim();
				String editTextValue = tiLayoutNumber.getEditText().getText().toString().trim();

				// The field proceeds when both parts are filled or when it is optional. Inside, a
				// number without a code still fails and focuses the code input. An optional field
				// with both empty sends an empty value.
				if(!TextUtils.isEmpty(editTextValue) && !TextUtils.isEmpty(selectedContryCode) || !item.mandatory) {

		        if(!TextUtils.isEmpty(editTextValue) && TextUtils.isEmpty(selectedContryCode)) {
		            MAToast.makeText(getContext(), item.label + " " + getString(R.string.is_mandetory, getString(R.string.country_code)), Toast.LENGTH_SHORT);
		            tiLayoutCounryCode.requestFocus();
						return null;
					}
					// Only the part from "(" on is kept. A chosen entry reading "Name (+1)" with
					// number "5550100" saves "(+1)5550100", which populateFields splits back at
					// ")". A code without "(" is kept whole.
					String valueSelected = TextUtils.isEmpty(selectedContryCode) ? "" :selectedContryCode.substring(selectedContryCode.contains("(") ? selectedContryCode.indexOf("(") : 0, selectedContryCode.length());
		                valueSelected+= editTextValue;
						boolean isPrivate = item.isPrivate;
						if(item.visibilityEnabled) {
							SwitchCompat switchCompat = ((LinearLayout) parent.getChildAt(index)).getChildAt(0).findViewById(R.id.isPrivate);
							isPrivate = switchCompat.isChecked();
						}
						item.isPrivate = isPrivate;
		                item.value = valueSelected;
		                data = " \"" + Utility.encodeTags(item.key) + "\": {\"value\":\"" + Utility.encodeTags(valueSelected) + "\""
		                		+ (isAdditionInfo ? (",\"type\":\"" + item.type + "\"") : "")
		                		+ ",\"private\":" + isPrivate + "" + "}";
				        listLink.add(data);
				    } else {
					MAToast.makeText(getContext(), getString(R.string.is_mandetory, item.label), Toast.LENGTH_SHORT);
					return null;
				}
			} else if(item.key.equals("skill")){
				  // The skill row's child 1 is its TextInputLayout, which is read only to keep the
				  // display text in item.value.
				  TextInputLayout textInputLayout = (TextInputLayout) ((RelativeLayout) parent.getChildAt(index)).getChildAt(1);
				  // Selected skills come from the activity, not from the fragment arguments read
				  // in populateFields. The member names are taken from the skill field's key.
				  ArrayList<SkillModel> selectedSkills = ((EditProfileScreen)getActivity()).selectedSkills;

				  ArrayList<String> skillString = new ArrayList<>();
					 item.valueList.clear();
					for(SkillModel skillModel : selectedSkills){
						skillString.add(skillModel.id);
						item.valueList.add(new KeyValue(skillModel.id, skillModel.name));
					}
					boolean isPrivate = item.isPrivate;
					if(item.visibilityEnabled) {
						SwitchCompat switchCompat = parent.getChildAt(index).findViewById(R.id.isPrivate);
						isPrivate = switchCompat.isChecked();
					}
					item.isPrivate = isPrivate;
					// Skill ids are sent joined with commas. The names go into valueList for
					// display.
					data = " \"" + Utility.encodeTags(item.key) + "\": {\"value\":\"" + TextUtils.join(",", skillString) + "\",\"private\":"+ isPrivate +"}";
					listLink.add(data);
					item.value = textInputLayout.getEditText().getText().toString();
				  // With no skills selected, the stored display text and list are cleared.
				  if(skillString.isEmpty()){
					  item.valueList.clear();
					  item.value="";
				  }

			}else if(item.type.equals("user_typeahead"))  {
				TextInputLayout textInputLayout = (TextInputLayout) ((RelativeLayout) parent.getChildAt(index)).getChildAt(1);
				ArrayList<String> members = new ArrayList<>();
				item.valueList.clear();
				// Uses the fragment-wide selection, so every user_typeahead field in this section
				// saves the same picked ids.
				if(!selectedColleagues.isEmpty()){
					for(EngageUser users : selectedColleagues){
						members.add(users.id);
						item.valueList.add(new KeyValue(users.id, users.name));
					}
				}
				boolean isPrivate = item.isPrivate;
				if(item.visibilityEnabled) {
					SwitchCompat switchCompat = parent.getChildAt(index).findViewById(R.id.isPrivate);
					isPrivate = switchCompat.isChecked();
				}
				if(!members.isEmpty()) {
					data = " \"" + Utility.encodeTags(item.key) + "\": {\"value\":\"" + TextUtils.join(",", members) + "\",\"private\":"+ isPrivate +"}";
					listLink.add(data);
				}else{
					// With no picks, typed text is saved only when free text is allowed, prefixed
					// with "~~" in both the JSON and valueList. Otherwise an empty value is sent.
					if(textInputLayout.getEditText().getText().length() != 0 && item.isAllowFreeFlowing) {
						data = " \"" + Utility.encodeTags(item.key) + "\": {\"value\":\"~~" + textInputLayout.getEditText().getText().toString().trim() + "\",\"private\":"+ isPrivate +"}";
						listLink.add(data);
						item.valueList.add(new KeyValue("","~~"+textInputLayout.getEditText().getText().toString().trim()));
					}else{
						data = " \"" + Utility.encodeTags(item.key) + "\": {\"value\":\"\",\"private\":"+ isPrivate +"}";
						listLink.add(data);
					}
				}
				item.isPrivate = isPrivate;
			} else if(item.type.equals("media"))  {
				// Attachment ids are joined with commas. With no attachments, nothing is added for
				// this field.
				ArrayList<String> members = new ArrayList<>();
				for(Attachment attachment : item.attachments){
					members.add(attachment.id);
				}
				boolean isPrivate = item.isPrivate;
				if(!members.isEmpty()) {
					data = " \"" + Utility.encodeTags(item.key) + "\": {\"value\":\"" + TextUtils.join(",", members) + "\",\"private\":"+ isPrivate +",\"type\":\"" + item.type +"\"}";
					listLink.add(data);
				}

				item.isPrivate = isPrivate;
			} else if(item.key.equals("social_media_handles")) {
				// A field without a value list has only a placeholder and is left out.
				if(!item.isValueList) continue;
				// The handle rows sit in the header view's list. The privacy switch is read from
				// the header's child 2.
				LinearLayout socialList = parent.getChildAt(index).findViewById(R.id.list);
				boolean isPrivate = item.isPrivate;
				if(item.visibilityEnabled) {
					SwitchCompat switchCompat = ((RelativeLayout) parent.getChildAt(index)).getChildAt(2).findViewById(R.id.isPrivate);
					isPrivate = switchCompat.isChecked();
				}
				item.isPrivate = isPrivate;
				int size = socialList.getChildCount();
				StringBuilder sb = new StringBuilder();
				ArrayList<String> socialUrls = new ArrayList<>();
				// Each row adds "tag":"value" pairs, comma-separated. Handles a=x and b=y with
				// privacy off give {"a":"x","b":"y","private":false}.
				for(int i=0; i < size; i++) {
					if(i != 0) {
						sb.append(",");
					}
					TextInputLayout tiLayout = (TextInputLayout) ((RelativeLayout) socialList.getChildAt(i)).getChildAt(1);

					String tag = (String)tiLayout.getTag();
					String v = TextLayoutUtils.getEditTextValue(tiLayout);
					// A non-empty handle must match Patterns.WEB_URL, or the whole call returns
					// null with focus on that input. Empty handles are sent as "".
					if(v.length() != 0 && !Patterns.WEB_URL.matcher(v).matches()){
						MAToast.makeText(getContext(), getString(R.string.str_enter_valid_email), Toast.LENGTH_SHORT);
						tiLayout.getEditText().requestFocus();
						return null;
                    }
					sb.append("\"");
					sb.append(tag + "\"" + ":" +"\"");
					sb.append(v).append("\"");
				}
				sb.append(",\"");
				// The privacy flag is read from item.isPrivate, which was just updated from the
				// switch.
				sb.append("private\":").append(item.isPrivate);
				Log.d(TAG, "social_media_handles: " + sb.toString());
				data = " \"" + Utility.encodeTags(item.key) + "\": {" + sb.toString()+"}";
				listLink.add(data);
			} else 	if(item.isExperiance || item.isEducation || item.isAddress) {
				String jsonArray = "";
				ArrayList<String> listStrings;
				String values;
				// A non-empty string prepared by the activity for this section wins and is wrapped
				// as "key":[...] without further checks.
				if(item.isEducation) {
					jsonArray = ((EditProfileScreen) getActivity()).resultDataEducation;
					if(jsonArray != null && !jsonArray.isEmpty()) {
						values = "\"" + Utility.encodeTags(item.key) + "\":[";
						jsonArray = values + jsonArray + "]";
						listLink.add(jsonArray);
						continue;
					}

					// Otherwise each saved group becomes one object whose members are its
					// sub-field keys. Each member holds the value and the section's privacy flag.
					listStrings = new ArrayList<String>();
					for(ArrayList<KeyValue> childList : item.subFieldsList) {
						ArrayList<String> subItem = new ArrayList<>();
						for(KeyValue childItem : childList) {
							String value = childItem.value;
							subItem.add(" \"" + Utility.encodeTags(childItem.key) + "\": {\"value\":\"" + (value == null ? "" : value) + "\",\"private\":"+item.isPrivate+"}");
						}
						listStrings.add("{" + TextUtils.join(",", subItem)  + "}");
					}
				} else if(item.isExperiance) {
					jsonArray = ((EditProfileScreen)getActivity()).resultDataExperiance;
					if(jsonArray != null && !jsonArray.isEmpty()) {
						values = "\"" + Utility.encodeTags(item.key) + "\":[";
						jsonArray = values + jsonArray + "]";
						listLink.add(jsonArray);
						continue;
					}

					listStrings = new ArrayList<String>();
					for(ArrayList<KeyValue> childList : item.subFieldsList) {
						ArrayList<String> subItem = new ArrayList<>();
						for(KeyValue childItem : childList) {
							String value = childItem.value;
							subItem.add(" \"" + Utility.encodeTags(childItem.key) + "\": {\"value\":\"" + (value == null ? "" : value) + "\",\"private\":"+item.isPrivate+"}");
						}
						listStrings.add("{" + TextUtils.join(",", subItem)  + "}");
					}
				} else if(item.isAddress) {
					jsonArray = ((EditProfileScreen)getActivity()).resultDatAddress;
					if(jsonArray != null && !jsonArray.isEmpty()) {
						values = "\"" + Utility.encodeTags(item.key) + "\":[";
						jsonArray = values + jsonArray + "]";
						listLink.add(jsonArray);
						continue;
					}

					listStrings = new ArrayList<String>();
					for(ArrayList<KeyValue> childList : item.subFieldsList) {
						ArrayList<String> subItem = new ArrayList<>();
						for(KeyValue childItem : childList) {
							String value = childItem.value;
							subItem.add(" \"" + Utility.encodeTags(childItem.key) + "\": {\"value\":\"" + (value == null ? "" : value) + "\",\"private\":"+item.isPrivate+"}");
						}
						listStrings.add("{" + TextUtils.join(",", subItem)  + "}");
					}
				} else {
					continue;
				}

				// Groups are joined with commas, e.g. two groups give "address":[{...},{...}] for
				// a key named address.
				values = "\"" + Utility.encodeTags(item.key) + "\":[";
				jsonArray = TextUtils.join(",", listStrings);
				jsonArray = values + jsonArray + "]";
				listLink.add(jsonArray);
			} else if(item.key.equalsIgnoreCase("signature")) {
				  // Only a signature drawn in this session, with a known id, is sent. An unchanged
				  // signature adds nothing to the list.
				  if(signatureId != null) {
					  String signatureString = "\"" + Utility.encodeTags(item.key) + "\": {\"label\": \"" + item.key + "\"," +
					  "\"mandatory\": false," +
					  "\"key\": \"signature\"," +
					  "\"type\": \"text\"," +
					  "\"value\": {" +
						  "\"type\": \"draw\"," +
						  "\"signature\": \"" + signatureId + "\"}}";
					  // The item is updated so the cached profile shows the new drawn image.
					  item.type = "draw";
					  item.value = signatureUrl;
					  listLink.add(signatureString);
				  }
			  }else {
				// All remaining fields use an edit_field row whose child 1 is the TextInputLayout.
				TextInputLayout tiLayout = (TextInputLayout) ((RelativeLayout) parent.getChildAt(index)).getChildAt(1);
				boolean isPrivate = item.isPrivate;
				if(item.visibilityEnabled) {
					SwitchCompat switchCompat = parent.getChildAt(index).findViewById(R.id.isPrivate);
					isPrivate = switchCompat.isChecked();
				}
				item.isPrivate = isPrivate;
				// An optional field is always emitted, even when empty.
				if(!item.mandatory) {
					if(item.type.equals("date")) {
						// An optional date with no Date tag is sent as "".
						if(tiLayout.getTag() == null) {
							item.value = "";
							data = " \"" + Utility.encodeTags(item.key) + "\": {\"value\":\"\"" + ",\"type\":\"" + item.type + "\"" +",\"private\":" + isPrivate + "}";
						}else {
							Date date = (Date) tiLayout.getTag();
							// Milliseconds are divided by 1000 in long arithmetic, so
							// 1600000000999 ms is sent as "1600000000". Math.round has no effect
							// on that long result.
							item.value = "" + Math.round(date.getTime()/1000);
							data = " \"" + Utility.encodeTags(item.key) + "\": {\"value\":\"" + Math.round(date.getTime()/1000) + "\"" + ",\"type\":\"" + item.type + "\"" + ",\"private\":"+ isPrivate + "}";
						}
					} else {
						String listExtract = tiLayout.getEditText().getText().toString().trim();
						item.value = listExtract;
	                // For additional_information choices, the display text is mapped back to
	                // option ids. Each option whose label appears in the text contributes its key
	                // (optionsList) or mapped value (optionsModel), and they are joined with
	                // commas. With Red under key "1" and Blue under "2", "Red, Blue" sends "1,2".
	                if(isAdditionInfo && (item.type.equalsIgnoreCase("multi_select") || item.type.equalsIgnoreCase("select"))) {
						String selectedSub = "";
						if(item.isOptionArray) {
							Set<String> keys = item.optionsList.keySet();
							for(String optionKey : keys){
								if(listExtract.toLowerCase().contains(item.optionsList.get(optionKey).trim().toLowerCase())){
									selectedSub += optionKey + ",";
								}
							}

							if(selectedSub.length() > 0)
								selectedSub = selectedSub.substring(0, selectedSub.length()-1);

							item.value = listExtract;
							listExtract = selectedSub;
						}else{
							for(String labelKey : item.optionsModel.keySet()){
								if(listExtract.toLowerCase().contains(labelKey.trim().toLowerCase())){
									selectedSub += item.optionsModel.get(labelKey) + ",";
								}
							}
							if(selectedSub.length() > 0)
								selectedSub = selectedSub.substring(0, selectedSub.length()-1);

							item.value = listExtract;
							listExtract = selectedSub;
						}
					}else if(item.key.equalsIgnoreCase("work_email")){
						if(!(listExtract.trim().isEmpty())){
							if(!Utility.isValidEmail(listExtract)){
								MAToast.makeText(getContext(), getString(R.string.is_not_valid, item.label), Toast.LENGTH_SHORT);
								return null;
							}
						}
					} else if(item.type.equalsIgnoreCase("multi_select") || item.type.equalsIgnoreCase("select")) {
						String selectedSub = "";
	                   if(!item.isOptionArray) {
	                       item.value = listExtract;
	                       if(item.type.equalsIgnoreCase("select")){
								listExtract = listExtract.toLowerCase();
							}
						}else{
							Set<String> keys = item.optionsList.keySet();

							for(String optionKey : keys){
								if(listExtract.toLowerCase().contains(item.optionsList.get(optionKey).trim().toLowerCase())){
									selectedSub += optionKey + ",";
								}
							}

							if(selectedSub.length() > 0)
								selectedSub = selectedSub.substring(0, selectedSub.length()-1);

							 item.value = listExtract;
							 listExtract = selectedSub;
						}
					}

					// Values are passed through encodeTags before they are embedded in the JSON.
					data = " \"" + Utility.encodeTags(item.key) + "\": {\"value\":\"" + Utility.encodeTags(listExtract) + "\"" + (isAdditionInfo ? (",\"type\":\"" + item.type + "\"") : "") +",\"private\":"+ isPrivate + "}";
				}

	                listLink.add(data);
				} else {
					// A mandatory date must have a Date tag; otherwise item.value is cleared and
					// the call fails.
					if(item.type.equals("date")) {
						if(tiLayout.getTag() != null) {
							Date date = (Date) tiLayout.getTag();
							item.value = "" + Math.round(date.getTime()/1000);
							data = " \"" + Utility.encodeTags(item.key) + "\": {\"value\":\"" + Math.round(date.getTime()/1000) + "\"" + ",\"type\":\"" + item.type + "\"" + ",\"private\":"+ isPrivate + "}";
							listLink.add(data);
						} else {
	                        item.value = "";
	                        MAToast.makeText(getContext(), getString(R.string.is_mandetory, item.label), Toast.LENGTH_SHORT);
							return null;
						}
	                } else {
	                    String listExtract = tiLayout.getEditText().getText().toString().trim();
						String selectedSub = "";
						// A mandatory additional_information choice is mapped as in the optional
						// branch. For select it then lower-cases the joined ids, except when
						// optionsModel supplies the values.
						if(isAdditionInfo && (item.type.equalsIgnoreCase("multi_select") || item.type.equalsIgnoreCase("select"))) {
							if(item.isOptionArray) {
								Set<String> keys = item.optionsList.keySet();
								for(String optionKey : keys){
									if(listExtract.toLowerCase().contains(item.optionsList.get(optionKey).trim().toLowerCase())){
										selectedSub += optionKey + ",";
									}
								}

								if(selectedSub.length() > 0)
									selectedSub = selectedSub.substring(0, selectedSub.length()-1);

								item.value = listExtract;
								if(item.type.equalsIgnoreCase("select")){
									listExtract = selectedSub.toLowerCase();
								}else{
									listExtract = selectedSub;
								}
							}else{
							for(String labelKey : item.optionsModel.keySet()){
								if(listExtract.toLowerCase().contains(labelKey.trim().toLowerCase())){
									selectedSub += item.optionsModel.get(labelKey) + ",";
								}
							}
							if(selectedSub.length() > 0)
								selectedSub = selectedSub.substring(0, selectedSub.length()-1);
							item.value = listExtract;
							listExtract = selectedSub;
						}
	                    }else if(item.key.equalsIgnoreCase("work_email")){
	                        if (!Utility.isValidEmail(listExtract)) {
	                            MAToast.makeText(getContext(), getString(R.string.is_not_valid, item.label), Toast.LENGTH_SHORT);
								return null;
	                        }
	                    }else if(item.key.equalsIgnoreCase("desk_extn")){
	                        // A mandatory desk extension must be digits with an optional decimal
	                        // part: "123" and "12.5" pass, "12a" and "" fail.
	                        if(!listExtract.matches("\\d+(?:\\.\\d+)?")){
	                            MAToast.makeText(getContext(), getString(R.string.is_not_valid, item.label), Toast.LENGTH_SHORT);
								return null;
							}
	                    }  else if(item.type.equalsIgnoreCase("multi_select") || item.type.equalsIgnoreCase("select")) {
	                        if(item.isOptionArray) {
	                            selectedSub = "";
	                            Set<String> keys = item.optionsList.keySet();

	                            for (String optionKey : keys) {
	                                if (listExtract.toLowerCase().contains(item.optionsList.get(optionKey).trim().toLowerCase())) {
	                                    selectedSub += optionKey + ",";
	                                }
	                            }

	                            if (selectedSub.length() > 0)
	                                selectedSub = selectedSub.substring(0, selectedSub.length() - 1);

	                            item.value = listExtract;
	                            listExtract = selectedSub;
	                        }else {
								for(String labelKey : item.optionsModel.keySet()){
									if(listExtract.toLowerCase().contains(labelKey.trim().toLowerCase())){
										selectedSub += item.optionsModel.get(labelKey) + ",";
                            }
                        }

								if(selectedSub.length() > 0)
									selectedSub = selectedSub.substring(0, selectedSub.length()-1);

								item.value = listExtract;
								if(item.type.equalsIgnoreCase("select")){
									listExtract=selectedSub.toLowerCase();
								}else{
									listExtract = selectedSub;
                           }
						}
                    }
	                    // A mandatory value must be non-empty after any mapping. A choice whose
	                    // text matches no option therefore fails here.
	                    if(!TextUtils.isEmpty(listExtract)) {
	                        // On this branch, only first and last name copy the trimmed text into
	                        // item.value. Choices had item.value set during mapping, and other
	                        // text fields keep their previous value.
	                        if(item.key.equalsIgnoreCase("first_name") || item.key.equalsIgnoreCase("last_name")) {
	                            item.value = listExtract;
	                        }
	                        data = " \"" + Utility.encodeTags(item.key) + "\": {\"value\":\"" + Utility.encodeTags(listExtract) + "\"" + (isAdditionInfo ? (",\"type\":\"" + item.type + "\"") : "") + ",\"private\":" + isPrivate + "}";
	                        listLink.add(data);

	                    } else {
	                        MAToast.makeText(getContext(), getString(R.string.is_mandetory, item.label), Toast.LENGTH_SHORT);
	                        return null;
	               }
		}
				}
			}
		}

		// All fields passed, and the caller receives one string per emitted member, in mainData
		// order.
		return listLink;
	}

	@Override
	public void onClick(View v) {
    	if(v.getId() == R.id.infoIcon) {
    		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext(), R.style.customMaterialDialogNoTiitle);
	        alertDialog.setMessage((String) v.getTag());
	        alertDialog.setPositiveButton(getString(R.string.ok),FragmentDismissListener.EDIT_PROFILE_DISMISS);
	        UiUtility.showThemeAlertDialog(alertDialog.create(), requireContext(), null);
		}
	}

	@Override
	public void restoreData() {
		for(int index = 0; index < mainData.size(); index++) {
			KeyValue keyValue = mainData.get(index);
			if(keyValue.isAddress || keyValue.isExperiance || keyValue.isEducation) {
				keyValue.subFieldsList.clear();
				keyValue.subFieldsList.addAll(keyValue.backupFieldList);
			}
		}
	}

	/**
	 * Fixes the signature image at 90 dp tall with a width that follows the image's aspect ratio.
	 * A 300×100 image gives a ratio of 3.0, about 270 dp wide. A null ImageInfo leaves the view
	 * unchanged.
	 */
	void updateViewSize(SimpleDraweeView view, ImageInfo imageInfo) {
		if (imageInfo == null)
			return;

		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		layoutParams.height = UiUtility.dpToPx(getContext(), 90);
		int actualHeight = imageInfo.getHeight();
		int actualWidth = imageInfo.getWidth();
		float aspectRatio = actualWidth / (float) actualHeight;
		view.setAspectRatio(aspectRatio);
	}
	/**
	 * Loads a signature URL through Fresco. The view is resized on both intermediate and final
	 * images, so it fits as soon as the first frame arrives.
	 */
	private void loadSignatureImage(SimpleDraweeView signatureImage, String signatureImageUrl) {
		BaseControllerListener<ImageInfo> listener = new BaseControllerListener<ImageInfo>() {
			@Override
			public void onFinalImageSet(String id, ImageInfo imageInfo,
										Animatable animatable) {
				super.onFinalImageSet(id, imageInfo, animatable);
				updateViewSize(signatureImage, imageInfo);
			}

			@Override
			public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
				super.onIntermediateImageSet(id, imageInfo);
				updateViewSize(signatureImage, imageInfo);
			}
		};

		// Passing the old controller lets the same view reuse it. The last image is kept if the
		// new load fails.
		PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
		AbstractDraweeController controller = builder
				.setImageRequest(ImageRequest.fromUri(signatureImageUrl))
				.setOldController(signatureImage.getController())
				.setAutoPlayAnimations(true)
				.setRetainImageOnFailure(true)
				.setControllerListener(listener).build();

		if(controller != null)
			signatureImage.setController(controller);
	}

}
