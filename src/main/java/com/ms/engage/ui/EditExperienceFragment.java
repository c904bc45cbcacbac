/*
 * Lets the user edit a list of work-experience entries as cards. Each card holds employer,
 * position, start year, end year and description fields. The entries come either from the
 * profile's own experience list or from one sub-keyed section of the profile's other fields.
 * onCreateView inflates the container and flags that cards must be built; onStart picks the data
 * source from the arguments, backs it up, sets up the header buttons and then inflates one card
 * per entry, while the header's add action appends a blank card shaped like the first entry.
 * getData later walks the cards by view position, validates them and turns them into JSON strings,
 * writing the kept entries into updatedData and the section's sub-field list, and restoreData
 * rolls that list back to the copy taken in onStart.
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
import com.ms.engage.Cache.Experience;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.Cache.DebugLogger;
import com.ms.engage.R;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Acts as its own click listener so the header bar's add action, registered in onStart, arrives in
 * onClick.
 */
public class EditExperienceFragment extends BaseEditProfileFragment implements View.OnClickListener {

    public static String TAG = "EditExperienceFragment";
    View rootView;
    LinearLayout experienceContainer;
    /**
     * Entries shown when cards are inflated. For a sub-key section each entry wraps one of the
     * section's sub-field lists directly; otherwise this is a new list holding the profile's own
     * Experience objects.
     */
    ArrayList<Experience> experiences = new ArrayList<>();
    private EditProfileScreen editProfileScreen;
    /**
     * First entry of the data source; its field list decides which fields blank cards get and
     * which views getData reads. While it is null, blank entries have no fields at all.
     */
    Experience templateExperience;
    /**
     * Set to the entry count while inflating and to the container's child count in getData.
     */
    int cardCount;
    /**
     * Rebuilt by every getData call: one fresh copy per kept card, or a single blank entry when no
     * card is kept.
     */
    public ArrayList<Experience> updatedData = new ArrayList<>();
    /**
     * True only when the "subkey" argument is a non-empty string; together with isFromSection it
     * picks the header button label.
     */
    boolean hasSubKey;
    /**
     * -1 until a section supplies a non-zero charLimit in onStart.
     */
    int charLimit = -1;
    /**
     * Written as the "private" flag of every field in the JSON that getData builds.
     */
    boolean isPrivateSection;
    /**
     * Set in onCreateView and cleared once cards are inflated, so onStart builds cards only once
     * per view; the container is never cleared, so a second pass would add a duplicate set.
     */
    boolean pendingCardInflation = false;
    boolean isFromSection = false;
    /**
     * Section entry from profileData.other whose key matches the subkey argument; getData and
     * restoreData write through it when it is set.
     */
    KeyValue currentKeyValue;
    SwitchCompat privateSwitch;
    /**
     * Reused buffer that getLast100Year refills on every call.
     */
    ArrayList<String> yearList = new ArrayList<>();
    View infoIcon, infoLayout;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_action_btn:
                // The header button carries a drawable id as its tag; only the add drawable
                // creates a card.
                if ((Integer) v.getTag() == R.drawable.action_add) {
                    // Flags the screen as changed through the base class field.
                    isDirty = true;
                    // Fresh fields copied from the template with empty values, so the new card
                    // shares no KeyValue objects with existing entries.
                    Experience item = createEmptyExperience();

                    CardView itemView = (CardView) LayoutInflater.from(getContext()).inflate(R.layout.experience_edit_item, null, false);
                    // Only layouts whose key appears in the template are made visible; keys are
                    // matched case-insensitively, and unknown keys are ignored.
                    for (int i = 0; i < item.experience.size(); i++) {
                        final KeyValue keyValue = item.experience.get(i);
                        if (keyValue.key.equalsIgnoreCase("employer")) {
                            final TextInputLayout tilEmployeer = itemView.findViewById(R.id.employer);
                            // The hint is the label, plus red asterisk markup when the field is
                            // mandatory.
                            DebugLogger.appendAndSetHint(new StringBuilder().append(keyValue.label), keyValue.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, tilEmployeer);
                            keyValue.value = "";
                            // The length filter is applied only for a positive limit, so the
                            // default -1 leaves the field without this filter.
                            if (charLimit > 0)
                                Utility.setInputLengthFilter(tilEmployeer.getEditText(), charLimit);
                            tilEmployeer.setVisibility(View.VISIBLE);
                        } else if (keyValue.key.equalsIgnoreCase("position")) {
                            final TextInputLayout tilPosition = itemView.findViewById(R.id.position);
                            DebugLogger.appendAndSetHint(new StringBuilder().append(keyValue.label), keyValue.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, tilPosition);
                            keyValue.value = "";
                            if (charLimit > 0)
                                Utility.setInputLengthFilter(tilPosition.getEditText(), charLimit);
                            tilPosition.setVisibility(View.VISIBLE);
                        } else if (keyValue.key.equalsIgnoreCase("start_year")) {
                            final TextInputLayout tilStartYear = itemView.findViewById(R.id.start_year);
                            DebugLogger.appendAndSetHint(new StringBuilder().append(keyValue.label), keyValue.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, tilStartYear);
                            keyValue.value = "";
                            tilStartYear.setVisibility(View.VISIBLE);
                            tilStartYear.setEnabled(keyValue.editable);
                            tilStartYear.getEditText().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.project_calendar, 0);
                            // The year field takes no focus, so no keyboard opens; a tap goes to
                            // the click listener, which receives this field's KeyValue and layout.
                            tilStartYear.getEditText().setFocusable(false);
                            tilStartYear.getEditText().setOnClickListener(new ExperienceYearRangeDialogListener(EditExperienceFragment.this, keyValue, tilStartYear));
                        } else if (keyValue.key.equalsIgnoreCase("end_year")) {
                            final TextInputLayout tilEndYear = itemView.findViewById(R.id.end_year);
                            DebugLogger.appendAndSetHint(new StringBuilder().append(keyValue.label), keyValue.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, tilEndYear);
                            keyValue.value = "";
                            tilEndYear.setVisibility(View.VISIBLE);
                            tilEndYear.setEnabled(keyValue.editable);
                            tilEndYear.getEditText().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.project_calendar, 0);
                            tilEndYear.getEditText().setFocusable(false);
                            tilEndYear.getEditText().setOnClickListener(new ExperienceYearPickerClickListener(EditExperienceFragment.this, keyValue, tilEndYear));
                        } else if (keyValue.key.equalsIgnoreCase("comp_desc")) {
                            final TextInputLayout tilCompDesc = itemView.findViewById(R.id.comp_desc);
                            tilCompDesc.setVisibility(View.VISIBLE);
                            DebugLogger.appendAndSetHint(new StringBuilder().append(keyValue.label), keyValue.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, tilCompDesc);
                            keyValue.value = "";
                            if (charLimit > 0)
                                Utility.setInputLengthFilter(tilCompDesc.getEditText(), charLimit);
                        }
                    }

                    // -1 leaves the new card untagged, unlike inflated cards, which are tagged
                    // with their index.
                    bindRemoveButton(itemView, experienceContainer, -1);

                    // Appended after the existing cards; getData reads cards in container order,
                    // so new entries come last.
                    experienceContainer.addView(itemView, experienceContainer.getChildCount());
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A "subkey" argument selects a section in profileData.other; without it the profile's own
        // experience list is edited.
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("subkey")) {
            String key = bundle.getString("subkey");
            hasSubKey = key != null && !key.isEmpty();
            if (bundle.containsKey("isFromSection")) {
                isFromSection = bundle.getBoolean("isFromSection");
            }

            // onStart runs again whenever the fragment restarts, so the list is rebuilt from the
            // source instead of growing.
            experiences.clear();
            for (KeyValue keyValue : getEditProfileScreen().profileData.other) {
                // The first case-insensitive key match wins; each of its sub-field lists becomes
                // one Experience sharing the same KeyValue objects.
                if (keyValue.key.equalsIgnoreCase(key)) {
                    currentKeyValue = keyValue;
                    for (ArrayList<KeyValue> data : keyValue.subFieldsList) {
                        Experience edu = new Experience();
                        edu.experience = data;
                        experiences.add(edu);
                    }
                    break;
                }
            }

            if (currentKeyValue != null) {
                infoLayout.setVisibility(View.VISIBLE);
                // The backup holds the same inner lists as subFieldsList. getData fills
                // subFieldsList with newly built lists instead of editing these, so the backup
                // keeps the pre-edit entries for restoreData.
                currentKeyValue.backupFieldList.clear();
                currentKeyValue.backupFieldList.addAll(currentKeyValue.subFieldsList);
                // Zero means the section sets no limit, so charLimit stays -1.
                if (currentKeyValue.charLimit != 0) {
                    charLimit = currentKeyValue.charLimit;
                }

                // The switch appears only when the section allows visibility changes; its initial
                // state and isPrivateSection both come from the section's isPrivate.
                if (currentKeyValue.visibilityEnabled) {
                    privateSwitch.setVisibility(View.VISIBLE);
                    privateSwitch.setChecked(currentKeyValue.isPrivate);
                    privateSwitch.setOnCheckedChangeListener(new ExperienceCheckedListener(this));
                } else {
                    privateSwitch.setVisibility(View.GONE);
                }

                isPrivateSection = currentKeyValue.isPrivate;

                // The info icon is shown only when the section has non-empty info text.
                if (currentKeyValue.infoText != null && !currentKeyValue.infoText.isEmpty()) {
                    infoIcon.setVisibility(View.VISIBLE);
                    infoIcon.setOnClickListener(new MultiClickListener2(EditExperienceFragment.this, 1));
                } else {
                    infoIcon.setVisibility(View.GONE);
                }
            } else {
                // With no matching section the info layout is hidden.
                infoLayout.setVisibility(View.GONE);
            }
        } else {
            // Copying the list means adding or removing entries here leaves the profile's list
            // untouched, though the Experience objects are shared.
            experiences = new ArrayList<>(getEditProfileScreen().profileData.experience);
        }

        // The first entry becomes the template; with no entries the template keeps its earlier
        // value, which is null on a first start.
        if (experiences.size() > 0 && experiences.get(0) != null)
            templateExperience = experiences.get(0);

        if (getEditProfileScreen() != null) {
            editProfileScreen.headerBar.removeAllActionViews();
            // Registers this fragment as the add action's listener; onClick recognises it by the
            // action_add drawable id in the view's tag.
            editProfileScreen.headerBar.setTextAwesomeButtonAction(R.drawable.action_add, R.string.far_fa_plus_circle, this);

            // A standalone sub-key section gets an OK button, anything else a Save button; both
            // clicks go to the EditProfileScreen activity.
            if (hasSubKey && !isFromSection)
                editProfileScreen.headerBar.setTextButtonAction(R.string.save_txt, getString(R.string.ok), getEditProfileScreen());
            else
                editProfileScreen.headerBar.setLastActionTextBtn(R.string.save_txt, getString(R.string.save_txt), getEditProfileScreen());
        }

        // True only right after onCreateView, so cards are built once for each new view.
        if (pendingCardInflation) {
            cardCount = experiences.size();

            for (int i = 0; i < cardCount; i++) {
                final Experience item = experiences.get(i);
                CardView itemView = (CardView) LayoutInflater.from(getContext()).inflate(R.layout.experience_edit_item, null, false);
                // Fields are matched by key as in the add path; a stored value is copied into the
                // view only when it is non-empty.
                for (int j = 0; j < item.experience.size(); j++) {
                    final KeyValue keyValue = item.experience.get(j);

                    if (keyValue.key.equalsIgnoreCase("employer")) {
                        final TextInputLayout tilEmployeer = itemView.findViewById(R.id.employer);
                        DebugLogger.appendAndSetHint(new StringBuilder().append(keyValue.label), keyValue.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, tilEmployeer);
                        if (!TextUtils.isEmpty(keyValue.value))
                            tilEmployeer.getEditText().setText(keyValue.value);
                        // Attaching the base class's textWatcher lets typing in existing cards be
                        // noticed.
                        tilEmployeer.getEditText().addTextChangedListener(textWatcher);
                        Utility.setInputLengthFilter(tilEmployeer.getEditText(), charLimit);
                        tilEmployeer.setVisibility(View.VISIBLE);
                    } else if (keyValue.key.equalsIgnoreCase("position")) {
                        final TextInputLayout tilPosition = itemView.findViewById(R.id.position);
                        tilPosition.setVisibility(View.VISIBLE);
                        DebugLogger.appendAndSetHint(new StringBuilder().append(keyValue.label), keyValue.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, tilPosition);
                        if (!TextUtils.isEmpty(keyValue.value))
                            tilPosition.getEditText().setText(keyValue.value);
                        tilPosition.getEditText().addTextChangedListener(textWatcher);
                        Utility.setInputLengthFilter(tilPosition.getEditText(), charLimit);
                    } else if (keyValue.key.equalsIgnoreCase("start_year")) {
                        final TextInputLayout tilStartYear = itemView.findViewById(R.id.start_year);
                        tilStartYear.setVisibility(View.VISIBLE);
                        DebugLogger.appendAndSetHint(new StringBuilder().append(keyValue.label), keyValue.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, tilStartYear);
                        if (!TextUtils.isEmpty(keyValue.value))
                            tilStartYear.getEditText().setText(keyValue.value);
                        tilStartYear.getEditText().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.project_calendar, 0);
                        tilStartYear.getEditText().addTextChangedListener(textWatcher);
                        tilStartYear.setEnabled(keyValue.editable);
                        // Same non-focusable, tap-driven year field as in the add path.
                        tilStartYear.getEditText().setFocusable(false);
                        tilStartYear.getEditText().setOnClickListener(new ExperienceChoiceDialogListener(EditExperienceFragment.this, keyValue, tilStartYear));
                    } else if (keyValue.key.equalsIgnoreCase("end_year")) {
                        final TextInputLayout tilEndYear = itemView.findViewById(R.id.end_year);
                        tilEndYear.setVisibility(View.VISIBLE);
                        DebugLogger.appendAndSetHint(new StringBuilder().append(keyValue.label), keyValue.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, tilEndYear);
                        if (!TextUtils.isEmpty(keyValue.value))
                            tilEndYear.getEditText().setText(keyValue.value);
                        tilEndYear.getEditText().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.project_calendar, 0);
                        tilEndYear.getEditText().addTextChangedListener(textWatcher);
                        tilEndYear.setEnabled(keyValue.editable);
                        tilEndYear.getEditText().setFocusable(false);
                        tilEndYear.getEditText().setOnClickListener(new ExperienceYearDialogListener(EditExperienceFragment.this, keyValue, tilEndYear));
                    } else if (keyValue.key.equalsIgnoreCase("comp_desc")) {
                        final TextInputLayout tilCompDesc = itemView.findViewById(R.id.comp_desc);
                        tilCompDesc.setVisibility(View.VISIBLE);
                        DebugLogger.appendAndSetHint(new StringBuilder().append(keyValue.label), keyValue.mandatory ? " <span style=\"color:red;\">*</span>" : "", KUtility.INSTANCE, tilCompDesc);
                        if (!TextUtils.isEmpty(keyValue.value))
                            tilCompDesc.getEditText().setText(keyValue.value);
                        tilCompDesc.getEditText().addTextChangedListener(textWatcher);
                        Utility.setInputLengthFilter(tilCompDesc.getEditText(), charLimit);
                    }
                }

                // Existing cards are tagged with their index in experiences.
                bindRemoveButton(itemView, experienceContainer, i);

                // Inserting at position i keeps the container order equal to the order of
                // experiences.
                experienceContainer.addView(itemView, i);
            }
            pendingCardInflation = false;
        }
    }

    /**
     * A tag of -1 skips setTag. The remove view's listener gets the container and this card.
     */
    private void bindRemoveButton(@NonNull CardView cardView, final LinearLayout parentView, int tag) {
        if (tag != -1) {
            cardView.setTag(tag);
        }

        View view = cardView.findViewById(R.id.remove);
        view.setOnClickListener(new MultiActionClickListener5(this, parentView, cardView, 0));
    }

    @NonNull
    private Experience createEmptyExperience() {
        Experience emptyExp = new Experience();

        if (templateExperience != null) {
            for (KeyValue keyValue : templateExperience.experience) {
                KeyValue field = new KeyValue(keyValue.key, "");
                field.label = keyValue.label;
                field.type = keyValue.type;
                field.mandatory = keyValue.mandatory;
                field.editable = keyValue.editable;
                field.value = "";
                emptyExp.experience.add(field);
            }
        }

        return emptyExp;
    }

    /**
     * Lazily casts the host activity and caches it; the host must be an EditProfileScreen or the
     * cast fails.
     */
    private EditProfileScreen getEditProfileScreen() {
        if (editProfileScreen == null)
            editProfileScreen = (EditProfileScreen) getActivity();
        return editProfileScreen;
    }

    // Builds one JSON object per filled card; returns null when validation fails.
    public ArrayList<String> getData() {
        ArrayList<String> data = new ArrayList<>();
        // Scratch entry whose fields are reused for every card; its values always hold the card
        // being read.
        Experience expData = createEmptyExperience();
        String startLabel;
        String endLabel;
        String sy;
        String ey;
        String startYearJson;
        String endYearJson;
        String comp_name;
        String position;
        String description;

        // Cards are counted from the container, not from experiences, so cards added or removed on
        // screen are included.
        cardCount = experienceContainer.getChildCount();
        updatedData.clear();

        for (int i = 0; i < cardCount; i++) {
            boolean isValidCard = false;

            // Each card must keep the experience_edit_item structure: a RelativeLayout whose
            // second child is the field column, with employer, position, a year row and
            // description at positions 0 to 3. The casts below fail otherwise.
            final CardView cardView = (CardView) experienceContainer.getChildAt(i);
            final RelativeLayout topLayout = (RelativeLayout) cardView.getChildAt(0);
            final LinearLayout contentLayout = (LinearLayout) topLayout.getChildAt(1);

            // Reset per card so one card's values never leak into the next card's JSON.
            startLabel = "";
            endLabel = "";
            sy = "";
            ey = "";
            startYearJson = "";
            endYearJson = "";
            comp_name = "";
            position = "";
            description = "";

            // The template's field list decides which views are read on every card, so all cards
            // are read with the same keys. The copy's KeyValue objects are overwritten card by card,
            // which is why each valid card is copied into a fresh Experience further down.
            for (int j = 0; j < expData.experience.size(); j++) {
                KeyValue keyValue = expData.experience.get(j);

                if (keyValue.key.equalsIgnoreCase("employer")) {
                    final TextInputLayout tilEmployeer = (TextInputLayout) contentLayout.getChildAt(0);
                    String val = TextLayoutUtils.getEditTextValue(tilEmployeer);

                    // The mandatory check uses TextUtils.isEmpty, so whitespace-only text passes.
                    // A failure aborts the whole call with a toast, focus and null; updatedData
                    // may then hold the cards processed so far, and subFieldsList is left
                    // unchanged.
                    if (TextUtils.isEmpty(val) && keyValue.mandatory) {
                        MAToast.makeText(getContext(), getString(R.string.is_mandetory, keyValue.label), Toast.LENGTH_SHORT);
                        tilEmployeer.requestFocus();
                        return null;
                    }

                    // A card counts as filled only if some field has non-blank text after
                    // trimming.
                    if (!val.trim().isEmpty())
                        isValidCard = true;

                    // Produces one member such as ` "employer": {"value":"Foo","private":false}`,
                    // with the key and the value passed through Utility.encodeTags.
                    comp_name = " \"" + Utility.encodeTags(keyValue.key) + "\": {\"value\":\"" + Utility.encodeTags(val) + "\",\"private\":" + isPrivateSection + "}";
                    keyValue.value = val;
                } else if (keyValue.key.equalsIgnoreCase("position")) {
                    final TextInputLayout tilPosition = (TextInputLayout) contentLayout.getChildAt(1);
                    String val = TextLayoutUtils.getEditTextValue(tilPosition);

                    if (TextUtils.isEmpty(val) && keyValue.mandatory) {
                        MAToast.makeText(getContext(), getString(R.string.is_mandetory, keyValue.label), Toast.LENGTH_SHORT);
                        tilPosition.requestFocus();
                        return null;
                    }

                    if (!val.trim().isEmpty())
                        isValidCard = true;

                    position = " \"" + Utility.encodeTags(keyValue.key) + "\": {\"value\":\"" + Utility.encodeTags(val) + "\",\"private\":" + isPrivateSection + "}";
                    keyValue.value = val;
                } else if (keyValue.key.equalsIgnoreCase("comp_desc")) {
                    final TextInputLayout tilCompDesc = (TextInputLayout) contentLayout.getChildAt(3);
                    String val = TextLayoutUtils.getEditTextValue(tilCompDesc);

                    if (TextUtils.isEmpty(val) && keyValue.mandatory) {
                        MAToast.makeText(getContext(), getString(R.string.is_mandetory, keyValue.label), Toast.LENGTH_SHORT);
                        tilCompDesc.requestFocus();
                        return null;
                    }

                    if (!val.trim().isEmpty())
                        isValidCard = true;

                    description = " \"" + Utility.encodeTags(keyValue.key) + "\": {\"value\":\"" + Utility.encodeTags(val) + "\",\"private\":" + isPrivateSection + "}";
                    keyValue.value = val;
                } else if (keyValue.key.equalsIgnoreCase("start_year")) {
                    // Both year fields sit in the year row at position 2: start first, end second.
                    ViewGroup yearLayout = (ViewGroup) contentLayout.getChildAt(2);
                    final TextInputLayout tilStartYear = (TextInputLayout) yearLayout.getChildAt(0);
                    sy = TextLayoutUtils.getEditTextValue(tilStartYear);

                    if (TextUtils.isEmpty(sy) && keyValue.mandatory) {
                        MAToast.makeText(getContext(), getString(R.string.is_mandetory, keyValue.label), Toast.LENGTH_SHORT);
                        tilStartYear.requestFocus();
                        return null;
                    }

                    if (!sy.trim().isEmpty())
                        isValidCard = true;

                    // The start year is stored in encoded form, while the end year below is stored
                    // as typed.
                    keyValue.value = Utility.encodeTags(sy);

                    startLabel = keyValue.label;
                    startYearJson = " \"" + Utility.encodeTags(keyValue.key) + "\": {\"value\":\"" + Utility.encodeTags(sy) + "\",\"private\":" + isPrivateSection + "}";
                } else if (keyValue.key.equalsIgnoreCase("end_year")) {
                    ViewGroup yearLayout = (ViewGroup) contentLayout.getChildAt(2);
                    final TextInputLayout tilEndYear = (TextInputLayout) yearLayout.getChildAt(1);
                    ey = TextLayoutUtils.getEditTextValue(tilEndYear);

                    if (TextUtils.isEmpty(ey) && keyValue.mandatory) {
                        MAToast.makeText(getContext(), getString(R.string.is_mandetory, keyValue.label), Toast.LENGTH_SHORT);
                        tilEndYear.requestFocus();
                        return null;
                    }

                    if (!ey.trim().isEmpty())
                        isValidCard = true;

                    keyValue.value = ey;

                    endLabel = keyValue.label;
                    endYearJson = " \"" + Utility.encodeTags(keyValue.key) + "\": {\"value\":\"" + Utility.encodeTags(ey) + "\",\"private\":" + isPrivateSection + "}";
                }
            }

            // A card whose fields are all blank is dropped without an error.
            if (isValidCard) {
                for (KeyValue keyValue : expData.experience) {
                    // Every kept card needs an employer even when that field is not marked
                    // mandatory; the key match here is case-sensitive.
                    if (keyValue.key.equals("employer") && keyValue.value.isEmpty()) {
                        MAToast.makeText(getContext(), getString(R.string.is_mandetory, keyValue.label), Toast.LENGTH_SHORT);
                        return null;
                    }
                }

                // An end year requires a start year. The end must sort strictly after the start as
                // strings: equal years give 0 and are rejected, and for digit strings of equal
                // length this matches numeric order.
                if (!ey.isEmpty()) {
                    if (sy.isEmpty()) {
                        MAToast.makeText(getContext(), getString(R.string.is_mandetory, startLabel), Toast.LENGTH_SHORT);
                        return null;
                    }

                    if (ey.compareTo(sy) < 1) {
                        MAToast.makeText(getContext(), getString(R.string.str_year_validation_text, endLabel, startLabel), Toast.LENGTH_SHORT);
                        return null;
                    }
                }

                // Members always follow this order: employer, position, start, end, description.
                // Fields missing from the template are left out.
                ArrayList<String> exp = new ArrayList<>();

                if (!comp_name.isEmpty()) exp.add(comp_name);
                if (!position.isEmpty()) exp.add(position);
                if (!startYearJson.isEmpty()) exp.add(startYearJson);
                if (!endYearJson.isEmpty()) exp.add(endYearJson);
                if (!description.isEmpty()) exp.add(description);

                data.add("{" + TextUtils.join(",", exp) + "}");

                // A fresh copy is needed because the next card overwrites expData's fields.
                Experience expSub = new Experience();

                for (KeyValue keyValue : expData.experience) {
                    KeyValue field = new KeyValue(keyValue.key, "");
                    field.label = keyValue.label;
                    field.type = keyValue.type;
                    field.value = keyValue.value;
                    field.mandatory = keyValue.mandatory;
                    field.editable = keyValue.editable;
                    expSub.experience.add(field);
                }
                updatedData.add(expSub);
            }
        }

        // At least one blank entry is kept, so the section never ends up with an empty list.
        if (updatedData.size() == 0) {
            Experience emptyData = createEmptyExperience();
            updatedData.add(emptyData);
        }

        // With no cards on screen, one object with every template field empty is still returned.
        // The sub-field list set here is replaced by the next block, which at this point also
        // yields a single blank entry.
        if (cardCount == 0) {
            ArrayList<String> exp = new ArrayList<>();

            for (KeyValue keyValue : expData.experience) {
                exp.add(" \"" + Utility.encodeTags(keyValue.key) + "\": {\"value\":\"\",\"private\":" + isPrivateSection + "}");
            }

            data.add("{" + TextUtils.join(",", exp) + "}");

            if (currentKeyValue != null) {
                currentKeyValue.subFieldsList.clear();
                currentKeyValue.subFieldsList.add(createEmptyExperience().experience);
            }
        }

        // Replaces the section's sub-field lists with the newly built ones; the backup taken in
        // onStart still holds the originals for restoreData.
        if (currentKeyValue != null) {
            currentKeyValue.subFieldsList.clear();
            for (Experience experience : updatedData) {
                currentKeyValue.subFieldsList.add(experience.experience);
            }
        }

        return data;
    }

    /**
     * Builds the year choices newest first. For a current year Y the list is Y, then Y-1 down to
     * Y-99: 100 entries, the first plus 99 loop passes for i = 100 down to 2. With isWithPresent
     * the present text goes in front, giving 101 entries.
     */
    public String[] getLast100Year(boolean isWithPresent) {

        yearList.clear();

        // The list was just cleared, so this branch always runs.
        if (yearList.size() == 0) {
            int year = Calendar.getInstance().get(Calendar.YEAR);
            yearList.add("" + year);
            for (int i = 100; i > 1; i--) {
                // The pre-decrement makes each pass add the year before the previous one; the
                // empty string only turns the number into text.
                yearList.add(--year + "".toLowerCase(Locale.getDefault()));
            }
        }

        if (isWithPresent)
            yearList.add(0, getString(R.string.str_present_text));
        return yearList.toArray(new String[yearList.size()]);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.edit_profile_fragment, container, false);
        experienceContainer = rootView.findViewById(R.id.parent);
        privateSwitch = rootView.findViewById(R.id.isPrivate);
        infoIcon = rootView.findViewById(R.id.infoIcon);
        infoLayout = rootView.findViewById(R.id.info_layout);
        pendingCardInflation = true;
        return rootView;
    }

    @Override
    public void restoreData() {
        currentKeyValue.subFieldsList.clear();
        currentKeyValue.subFieldsList.addAll(currentKeyValue.backupFieldList);
    }
}
