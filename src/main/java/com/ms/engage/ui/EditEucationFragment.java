/*
 * Edits a list of education entries as one card per entry, with school, degree, start year and end
 * year fields driven by the keys of a template entry. onCreateView builds an empty layout and
 * marks cards as pending. onStart then picks the source list (a named sub-field of the profile's
 * other data when a subkey argument is given, else the profile's education list), sets up the
 * header actions and inflates one card per entry. The add action appends a blank card built from
 * the template. getData reads the cards back in view order, validates them and returns JSON
 * strings while refreshing updatedData and the field's sub-field list; restoreData puts back the
 * rows saved in onStart.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.Education;
import com.ms.engage.Cache.HintUtils;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.R;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class EditEucationFragment extends BaseEditProfileFragment implements
		View.OnClickListener
{
	public static String TAG = "EditEucationFragment";
	View root;
	private EditProfileScreen profileScreen;
	/**
	 * Entries shown as cards; on the subkey path each one wraps the field's own row list rather
	 * than a copy.
	 */
	ArrayList<Education> educationList = new ArrayList<Education>();
	/**
	 * First entry of educationList; its keys, labels, types and flags shape every blank card and
	 * the payload for zero cards. Null when the list is empty, in which case blank entries have no
	 * fields.
	 */
	Education template;
	LinearLayout container;
	/**
	 * Number of cards, set while inflating and set again on each getData call.
	 */
	int cardCount;
	SwitchCompat privateSwitch;
	boolean hasSubKey;
	boolean isPrivate;
	/**
	 * Profile entry matched by the subkey argument; null without a subkey or without a match.
	 * getData rewrites its sub-field list and restoreData reverts it.
	 */
	KeyValue currentField;
	/**
	 * Entries rebuilt by the last getData call: only cards with some input, or a single blank
	 * entry when no card had any.
	 */
	public ArrayList<Education> updatedData = new ArrayList<Education>();
	View infoIcon, infoLayout;
	/**
	 * Maximum input length for school and degree; -1 until a field supplies a nonzero limit. The
	 * add path applies it only when it is positive.
	 */
	int charLimit = -1;
	/**
	 * Set by onCreateView and cleared once onStart has inflated the cards, so cards are built once
	 * per created view even if onStart runs again.
	 */
	boolean pendingInflate = false;
	boolean isFromSection = false;
	/**
	 * Cache for getLast100Year, filled on first use.
	 */
	ArrayList<String> yearList = new ArrayList<String>();

	@Override
	public void onClick(View v)
	{
		// Reacts only to the header's add action, identified by its view id and by the drawable
		// resource stored as its tag.
		if (v.getId() == R.id.image_action_btn	&& (Integer) v.getTag() == R.drawable.action_add)
		{
			isDirty = true;
			// Values start blank. With no template the entry has no fields, so the loop below is
			// skipped and the card is added with none of its fields made visible.
			Education education = this.createEmptyEducation();
			CardView cardView = (CardView) LayoutInflater.from(getContext()).inflate(R.layout.experience_edit_item, null, false);
			for(int i=0; i < education.education.size(); i++)
			{
				KeyValue tagList = education.education.get(i);
				TextInputLayout til;
				if (tagList.key.equalsIgnoreCase("school"))
				{
					til = (TextInputLayout) cardView.findViewById(R.id.employer);
					// The hint gets a red asterisk through HTML markup when the field is
					// mandatory.
					HintUtils.setRequiredHint(new StringBuilder().append(tagList.label), tagList.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, til);
					tagList.value = "";
					if (charLimit > 0)
						Utility.setInputLengthFilter(til.getEditText(), charLimit);
				}
				else if (tagList.key.equalsIgnoreCase("degree"))
				{
					til = (TextInputLayout) cardView.findViewById(R.id.position);
					HintUtils.setRequiredHint(new StringBuilder().append(tagList.label), tagList.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, til);
					tagList.value = "";
					if (charLimit > 0)
						Utility.setInputLengthFilter(til.getEditText(), charLimit);

				}
				else if (tagList.key.equalsIgnoreCase("start_year"))
				{
					til = (TextInputLayout) cardView.findViewById(R.id.start_year);
					HintUtils.setRequiredHint(new StringBuilder().append(tagList.label), tagList.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, til);
					tagList.value = "";
					til.setEnabled(tagList.editable);
					// The year field can't be typed into because it isn't focusable; its value is
					// meant to come through the click listener attached below.
					til.getEditText().setFocusable(false);
					til.getEditText().setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.project_calendar, 0);
					til.getEditText().setOnClickListener(new EducationYearPickerListener(this, tagList,til));
				}
				else if (tagList.key.equalsIgnoreCase("end_year"))
				{
					til = (TextInputLayout) cardView.findViewById(R.id.end_year);
					HintUtils.setRequiredHint(new StringBuilder().append(tagList.label), tagList.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, til);
					tagList.value = "";
					til.setEnabled(tagList.editable);
					til.getEditText().setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.project_calendar, 0);
					til.getEditText().setFocusable(false);
					til.getEditText().setOnClickListener(new YearPickerClickListener(this, tagList, til));
				}
				else
				{
					// Any other key hides the description block and skips making a field visible.
					cardView.findViewById(R.id.comp_desc).setVisibility(View.GONE);
					continue;
				}
				til.setVisibility(View.VISIBLE);
			}
			// Index -1 leaves a new card untagged, unlike cards inflated from existing entries.
			setupCardActions(cardView, container, - 1);
			// Appending at the end keeps the view order equal to the order in which getData reads
			// the cards and returns their data.
			container.addView(cardView, container.getChildCount());
		}
	}

	private void setupCardActions(CardView view, final LinearLayout container, int index)
	{
		// Only cards built from existing entries carry their list index as a tag.
		if (index != -1)
		{
			view.setTag(index);
		}
		view.findViewById(R.id.remove).setOnClickListener(new MultiClickListener(this, container, view, 1));
	}

	@NonNull
	private Education createEmptyEducation()
	{
		// Copies each template entry's key, label, type, mandatory flag and editable flag with a
		// blank value. Returns an entry with no fields when there is no template.
		Education education = new Education();
		if (template != null)
		{
			for (KeyValue template : template.education)
			{
				KeyValue keyValue = new KeyValue(template.key, "");
				keyValue.label = template.label;
				keyValue.type = template.type;
				keyValue.mandatory = template.mandatory;
				keyValue.editable = template.editable;
				keyValue.value = "";
				education.education.add(keyValue);
			}
		}
		return education;
	}

	private EditProfileScreen getProfileScreen()
	{
		// Casts the hosting activity once and caches it. The cast throws a ClassCastException if
		// the host isn't an EditProfileScreen.
		if (profileScreen == null)
			profileScreen = (EditProfileScreen) getActivity();
		return profileScreen;
	}

	/**
	 * Builds one JSON object per filled education card; returns null when a
	 * validation fails.
	 */
	public ArrayList<String> getData()
	{
		// The template's keys drive the per-card loop and the empty payload sent when there are
		// no cards; with no template both have no fields.
		ArrayList<String> data = new ArrayList<String>();
		this.updatedData.clear();
		// Cards are read in container order, so the returned strings follow the on-screen order.
		cardCount = container.getChildCount();
		for (int i = 0; i < cardCount; i++)
		{
			Education tmpEducation = createEmptyEducation();
			CardView cardView = (CardView) container.getChildAt(i);
			// Relies on the card layout: the second child of the card's first child holds school
			// at index 0, degree at index 1, and at index 2 a group holding the start and end
			// years.
			RelativeLayout rlView = (RelativeLayout) cardView.getChildAt(0);
			LinearLayout linearLayout = (LinearLayout) rlView.getChildAt(1);
			// isEntered marks a card with any input; cards without it add nothing to data or to
			// updatedData.
			boolean isEntered = false;
			String startLabel = "", endLabel = "", strtYr = "", finlYr = "", schoolFind = "", destFind = "", stExp = "", fExp = "";
			// Values are written into a blank copy of the template's entries, reused for every card.
			// Each filled card is copied into a fresh Education below before the next card
			// overwrites them.
			for (KeyValue t : tmpEducation.education)
			{
				if (t.key.equalsIgnoreCase("school"))
				{
					TextInputLayout tmpStartYearLayout = (TextInputLayout) linearLayout.getChildAt(0);
					// Hidden fields are neither validated nor sent.
					if(tmpStartYearLayout.getVisibility() == View.VISIBLE)
					{
						String value = TextLayoutUtils.getEditTextValue(tmpStartYearLayout);
						// A mandatory field left empty stops the whole call: a toast names the
						// field, the field takes focus and null is returned, discarding everything
						// built so far.
						if (TextUtils.isEmpty(value) && t.mandatory)
						{
							MAToast.makeText(getContext(), getString(R.string.is_mandetory, t.label), Toast.LENGTH_SHORT);
							tmpStartYearLayout.requestFocus();
							return null;
						}

						t.value = value;
						// Text values pass through Utility.encodeTags before being placed in the
						// JSON string; year values below are inserted as read.
						schoolFind = " \"" + Utility.encodeTags(t.key) + "\": {\"value\":\"" + Utility.encodeTags(value) + "\",\"private\":" + isPrivate + "}";
						// Whitespace-only text passes the mandatory check above but doesn't count
						// as input.
						if (!TextUtils.isEmpty(value.trim()))
							isEntered = true;
					}
				}
				else if (t.key.equalsIgnoreCase("degree"))
				{
					TextInputLayout tmpStartYearLayout = (TextInputLayout) linearLayout.getChildAt(1);
					if(tmpStartYearLayout.getVisibility() == View.VISIBLE)
					{
						String value = TextLayoutUtils.getEditTextValue(tmpStartYearLayout);
						if (TextUtils.isEmpty(value) && t.mandatory)
						{
							MAToast.makeText(getContext(), getString(R.string.is_mandetory, t.label), Toast.LENGTH_SHORT);
							tmpStartYearLayout.requestFocus();
							return null;
						}

						t.value = value;
						destFind = " \"" + Utility.encodeTags(t.key) + "\": {\"value\":\"" + Utility.encodeTags(value) + "\",\"private\":" + isPrivate + "}";
						if (!TextUtils.isEmpty(value.trim()))
							isEntered = true;
					}
				}
				else if (t.key.equalsIgnoreCase("start_year"))
				{
					TextInputLayout tmpStartYearLayout = (TextInputLayout) ((ViewGroup) linearLayout.getChildAt(2)).getChildAt(0);
					if(tmpStartYearLayout.getVisibility() == View.VISIBLE)
					{
						String value = TextLayoutUtils.getEditTextValue(tmpStartYearLayout);
						if (TextUtils.isEmpty(value) && t.mandatory)
						{
							MAToast.makeText(getContext(), getString(R.string.is_mandetory, t.label), Toast.LENGTH_SHORT);
							tmpStartYearLayout.requestFocus();
							return null;
						}
						t.value = value;
						if (!TextUtils.isEmpty(value))
							isEntered = true;
						startLabel = t.label;
						strtYr = value;
						stExp = " \"" + Utility.encodeTags(t.key) + "\": {\"value\":\"" + strtYr + "\",\"private\":" + isPrivate + "}";
					}
				}
				else if (t.key.equalsIgnoreCase("end_year"))
				{
					TextInputLayout tmpStartYearLayout = (TextInputLayout) ((ViewGroup) linearLayout.getChildAt(2)).getChildAt(1);
					if(tmpStartYearLayout.getVisibility() == View.VISIBLE)
					{
						String value = TextLayoutUtils.getEditTextValue(tmpStartYearLayout);
						if (TextUtils.isEmpty(value) && t.mandatory)
						{
							MAToast.makeText(getContext(), String.format(getString(R.string.is_mandetory), t.label), Toast.LENGTH_SHORT);
							tmpStartYearLayout.requestFocus();
							return null;
						}
						t.value = value;
						if (!TextUtils.isEmpty(value))
							isEntered = true;
						endLabel = t.label;
						finlYr = value;
						fExp = " \"" + Utility.encodeTags(t.key) + "\": {\"value\":\"" + finlYr + "\",\"private\":" + isPrivate + "}";
					}
				}
			}
			// The extra checks run only for cards with input.
			if (isEntered)
			{
				for (KeyValue t : tmpEducation.education)
				{
					// School is required for any card with input, whether or not it is flagged
					// mandatory. This check matches the key case-sensitively, unlike the loop
					// above. A hidden school field also fails it, since its value stays blank.
					if (t.key.equals("school") && t.value.isEmpty())
					{
						MAToast.makeText(getContext(), getString(R.string.is_mandetory, t.label), Toast.LENGTH_SHORT);
						return null;
					}
				}
				// An end year without a start year is rejected. The end year must also be later
				// than the start year. Years are compared as strings, which matches numeric order
				// for years of the same length. Equal years give 0 and are rejected; a later end
				// year gives a positive result and passes.
				if (!finlYr.isEmpty())
				{
					if (strtYr.isEmpty())
					{
						MAToast.makeText(getContext(), getString(R.string.is_mandetory, startLabel), Toast.LENGTH_SHORT);
						return null;
					}
					else if (finlYr.compareTo(strtYr) < 1)
					{
						MAToast.makeText(getContext(), getString(R.string.str_year_validation_text, endLabel,startLabel), Toast.LENGTH_SHORT);
						return null;
					}
				}
				// Only visible fields contribute, always in the order school, degree, start year,
				// end year. Each becomes a key mapped to an object holding value and private.
				List<String> fields = new ArrayList<>();
				if(!schoolFind.isEmpty())
					fields.add(schoolFind);
				if(!destFind.isEmpty())
					fields.add(destFind);
				if(!stExp.isEmpty())
					fields.add(stExp);
				if(!fExp.isEmpty())
					fields.add(fExp);

				data.add("{" + TextUtils.join(",", fields) + "}");

				// A separate copy keeps this card's values in its own entry in updatedData.
				Education updatedEducation = new Education();
				for (KeyValue t : tmpEducation.education)
				{
					KeyValue tmpKeyValue = new KeyValue(t.key, "");
					tmpKeyValue.label = t.label;
					tmpKeyValue.type = t.type;
					tmpKeyValue.value = t.value;
					tmpKeyValue.mandatory = t.mandatory;
					tmpKeyValue.editable = t.editable;
					updatedEducation.education.add(tmpKeyValue);
				}
				updatedData.add(updatedEducation);
			}
		}
		// When no card had input, updatedData still holds one blank entry, so the sub-field list
		// rebuilt below is never empty.
		if (updatedData.size() == 0)
			updatedData.add(createEmptyEducation());
		// With no cards at all, one payload with every template key blank is sent. With cards that
		// all lack input, data stays empty.
		if (cardCount == 0)
		{
			List<String> field = new ArrayList<>();
			for (KeyValue t : createEmptyEducation().education)
			{
				String fieldJson = " \"" + Utility.encodeTags(t.key) + "\": {\"value\":\"" + "" + "\",\"private\":" + isPrivate + "}";
				field.add(fieldJson);
			}
			data.add("{" + TextUtils.join(",", field) + "}");
			// This list is replaced again below from updatedData, which at this point holds the
			// one blank entry, so the outcome is the same.
			if (currentField != null)
			{
				currentField.subFieldsList.clear();
				currentField.subFieldsList.add(createEmptyEducation().education);
			}
		}
		// The matched field's rows are replaced by the entries just built; restoreData can undo
		// this from the backup.
		if (currentField != null)
		{
			currentField.subFieldsList.clear();
			for (Education e : updatedData)
			{
				currentField.subFieldsList.add(e.education);
			}
		}
		return data;
	}

	/**
	 * Builds, once, the current year followed by the 99 years before it, newest first. For current
	 * year Y that is 100 strings, from Y down to Y-99. The cached list keeps the year of the first
	 * call.
	 */
	public String[] getLast100Year()
	{
		if (yearList.size() == 0)
		{

			Calendar cal = Calendar.getInstance();
			int currentYear = cal.get(Calendar.YEAR);
			yearList.add("" + currentYear);
			for (int i = 100; i > 1; i--)
			{
				currentYear = currentYear - 1;
				yearList.add(currentYear + "".toLowerCase(Locale.getDefault()));
			}
		}
		return yearList.toArray(new String[yearList.size()]);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		Bundle args = getArguments();
		String key = null;
		// A subkey argument selects a named entry from the profile's other data instead of the
		// education list.
		if (args != null && args.containsKey("subkey"))
		{
			if (args.containsKey("isFromSection"))
				this.isFromSection = args.getBoolean("isFromSection");
			key = args.getString("subkey");
			boolean mandatory = args.getBoolean("mandatory");
			// hasSubKey is true only for a non-empty key; it later chooses the label of the
			// header's save button.
			hasSubKey = (key != null && !key.isEmpty());
			this.educationList.clear();
			for (KeyValue maKeyValue : getProfileScreen().profileData.other)
			{
				if (maKeyValue.key.equalsIgnoreCase(key))
				{
					this.currentField = maKeyValue;
					// Each row list is wrapped, not copied, so edits to an Education here change
					// the field's own rows.
					for (ArrayList<KeyValue> values : maKeyValue.subFieldsList)
					{
						Education ed = new Education();
						ed.education = values;
						this.educationList.add(ed);
					}
					break;
				}
			}
			if (currentField != null)
			{
				infoLayout.setVisibility(View.VISIBLE);
				// Saves the current rows so restoreData can revert them; the backup holds the same
				// row lists, not copies.
				currentField.backupFieldList.clear();
				currentField.backupFieldList.addAll(currentField.subFieldsList);
				// A zero limit on the field keeps the previous value, which is -1 on the first
				// start.
				charLimit = this.currentField.charLimit != 0 ? this.currentField.charLimit : charLimit;
				if (currentField.visibilityEnabled)
				{
					privateSwitch.setVisibility(View.VISIBLE);
					privateSwitch.setChecked(currentField.isPrivate);
					privateSwitch
							.setOnCheckedChangeListener(new EducationCheckListener(this));
				}
				else
					privateSwitch.setVisibility(View.GONE);
				// The field's flag is copied whether or not the switch is shown, and getData puts
				// it into every value it sends.
				isPrivate = currentField.isPrivate;
				if (currentField.infoText != null
						&& !currentField.infoText.isEmpty())
				{
					infoIcon.setVisibility(View.VISIBLE);
					infoIcon.setOnClickListener(new ActionClickListener5(this, 0));
				}
				else
					infoIcon.setVisibility(View.GONE);
			}
			else
			{
				this.infoLayout.setVisibility(View.GONE);
			}
		}
		else
			this.educationList = new ArrayList<>(getProfileScreen().profileData.education);
		// The first entry becomes the template; with an empty list, new cards and the zero-card
		// payload have no fields.
		if(this.educationList.size() > 0 && this.educationList.get(0) != null)
			this.template = this.educationList.get(0);

		if(getProfileScreen() != null)
		{
			// Clears earlier header actions before adding this screen's add and save buttons, with
			// this fragment as the add button's listener.
			profileScreen.headerBar.removeAllActionViews();
			getProfileScreen().headerBar.setTextAwesomeButtonAction(R.drawable.action_add, R.string.far_fa_plus_circle,this);
			// A subkey opened outside a section gets an OK label; in every other case the button
			// reads save.
			if (hasSubKey && !isFromSection)
				getProfileScreen().headerBar.setTextButtonAction(R.string.save_txt, getString(R.string.ok),getProfileScreen());
			else
				getProfileScreen().headerBar.setLastActionTextBtn(R.string.save_txt, getString(R.string.save_txt), getProfileScreen());
		}
		// Cards are built only once per created view, so a later onStart doesn't add duplicates.
		if(pendingInflate)
		{
			cardCount = educationList.size();
			for (int i = 0; i < cardCount; i++)
			{
				Education tmpEduc = educationList.get(i);
				CardView cardView = (CardView) LayoutInflater.from(getContext()).inflate(R.layout.experience_edit_item, null,
						false);
				for (int j = 0; j < tmpEduc.education.size(); j++)
				{
					KeyValue t = tmpEduc.education.get(j);
					TextInputLayout til;
					if (t.key.equalsIgnoreCase("school"))
					{
						til = (TextInputLayout) cardView.findViewById(R.id.employer);
						HintUtils.setRequiredHint(new StringBuilder().append(t.label), t.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, til);
						if (!TextUtils.isEmpty(t.value))
							til.getEditText().setText(t.value);
						// Edits in loaded cards go to the inherited textWatcher; cards added
						// through onClick get none.
						til.getEditText().addTextChangedListener(textWatcher);
						// Unlike the add path, the limit is passed on whatever its value.
						Utility.setInputLengthFilter(til.getEditText(), charLimit);
					}
					else if (t.key.equalsIgnoreCase("degree"))
					{
						til = (TextInputLayout) cardView.findViewById(R.id.position);
						HintUtils.setRequiredHint(new StringBuilder().append(t.label), t.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, til);
						if (!TextUtils.isEmpty(t.value))
							til.getEditText().setText(t.value);
						til.getEditText().addTextChangedListener(textWatcher);
						Utility.setInputLengthFilter(til.getEditText(), charLimit);
					}
					else if (t.key.equalsIgnoreCase("start_year"))
					{
						til = (TextInputLayout) cardView.findViewById(R.id.start_year);
						HintUtils.setRequiredHint(new StringBuilder().append(t.label), t.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, til);
						if (!TextUtils.isEmpty(t.value))
							til.getEditText().setText(t.value);
						til.getEditText().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.project_calendar, 0);
						til.getEditText().addTextChangedListener(textWatcher);
						til.setEnabled(t.editable);
						til.getEditText().setFocusable(false);
						til.getEditText().setOnClickListener(new LastYearPickerClickListener(this, t, til));
					}
					else if (t.key.equalsIgnoreCase("end_year"))
					{
						til = (TextInputLayout) cardView.findViewById(R.id.end_year);
						HintUtils.setRequiredHint(new StringBuilder().append(t.label), t.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, til);
						if (!TextUtils.isEmpty(t.value))
							til.getEditText().setText(t.value);
						til.getEditText().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.project_calendar, 0);
						til.getEditText().addTextChangedListener(textWatcher);
						til.setEnabled(t.editable);
						til.getEditText().setFocusable(false);
						til.getEditText().setOnClickListener(new EducationYearPickerThemedListener(this, t, til));
					}
					else
					{
						cardView.findViewById(R.id.comp_desc).setVisibility(View.GONE);
						continue;
					}
					til.setVisibility(View.VISIBLE);
				}
				// Cards from existing entries are tagged with their index and inserted at that
				// index, which keeps list order.
				setupCardActions(cardView, container, i);
				container.addView(cardView, i);
			}
			pendingInflate = false;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group,
			Bundle onSavedInstance)
	{
		super.onCreateView(inflater, group, onSavedInstance);
		root = inflater.inflate(R.layout.edit_profile_fragment, group, false);
		container = root.findViewById(R.id.parent);
		// The layout's own add view is hidden; adding goes through the header action.
		root.findViewById(R.id.add).setVisibility(View.GONE);
		privateSwitch = root.findViewById(R.id.isPrivate);
		infoIcon = root.findViewById(R.id.infoIcon);
		infoLayout = root.findViewById(R.id.info_layout);
		// Tells the next onStart to inflate the entry cards into this new container.
		pendingInflate = true;
		return root;
	}

	@Override
	public void restoreData()
	{
		// Needs currentField from the subkey path of onStart; puts back the rows saved there,
		// undoing the changes made by getData.
		currentField.subFieldsList.clear();
		currentField.subFieldsList.addAll(currentField.backupFieldList);
	}

}
