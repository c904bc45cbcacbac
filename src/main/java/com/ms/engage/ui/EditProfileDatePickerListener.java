/*
 * Opens a date-only picker for one profile date field and hands the chosen date to
 * EditProfileDateListener, which gets the same fragment, flag, key and layout.
 */
package com.ms.engage.ui;

import android.view.View;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.R;
import com.ms.engage.datetimepicker.SlideDateTimePicker;

import java.util.Date;

public final class EditProfileDatePickerListener implements View.OnClickListener {
    public final EditProfileFragment fragment;
    public final KeyValue keyValue;
    public final TextInputLayout layout;
    public final boolean showYear;

    @Override
    public final void onClick(View view) {
        EditProfileFragment editProfileFragment = this.fragment;
        boolean showYear = this.showYear;
        KeyValue keyValue = this.keyValue;
        TextInputLayout textInputLayout = this.layout;
        String tag = EditProfileFragment.TAG;
        // The initial date comes from the layout's R.string.fa_key tag, parsed as epoch
        // milliseconds: "86400000" opens one day after the epoch. A null or empty tag opens today,
        // and a non-numeric tag makes parseLong throw. The keys date_of_joining, my_birthday and
        // my_sother_bday (case-insensitive) cap the date at now, and other keys have no cap. Clear
        // is shown only when the field has text. The year is hidden when showYear is true or the
        // key's isShowYear is false.
        new SlideDateTimePicker.Builder(editProfileFragment.getFragmentManager()).setListener(new EditProfileDateListener(editProfileFragment, showYear, keyValue, textInputLayout)).setInitialDate((textInputLayout.getTag(R.string.fa_key) == null || textInputLayout.getTag(R.string.fa_key).toString().isEmpty()) ? new Date() : new Date(Long.parseLong("" + textInputLayout.getTag(R.string.fa_key)))).setMaxDate((keyValue.key.equalsIgnoreCase("date_of_joining") || keyValue.key.equalsIgnoreCase("my_birthday") || keyValue.key.equalsIgnoreCase("my_sother_bday")) ? new Date() : null).setShowClear(textInputLayout.getEditText().length() > 0).setShowDateOnly(true).hideYear(showYear || !keyValue.isShowYear).build().show();
    }

    public EditProfileDatePickerListener(EditProfileFragment editProfileFragment, boolean showYear, KeyValue keyValue, TextInputLayout textInputLayout) {
        this.fragment = editProfileFragment;
        this.showYear = showYear;
        this.keyValue = keyValue;
        this.layout = textInputLayout;
    }
}
