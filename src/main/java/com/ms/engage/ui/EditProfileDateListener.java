/*
 * Date picker callback for an edit-profile field. A chosen date is formatted into the field's text
 * and stored in two tags. Clearing empties the text and both tags, and cancelling changes nothing.
 */
package com.ms.engage.ui;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.R;
import com.ms.engage.datetimepicker.SlideDateTimeListener;
import com.ms.engage.utils.TimeUtility;

import java.util.Date;

class EditProfileDateListener extends SlideDateTimeListener {
    final boolean noYear;
    final KeyValue value;
    final TextInputLayout layout;

    EditProfileDateListener(EditProfileFragment editProfileFragment, boolean noYear, KeyValue keyValue, TextInputLayout layout) {
        super();
        this.noYear = noYear;
        value = keyValue;
        this.layout = layout;
    }

    @Override
    public void onDateTimeSet(Date date) {
        String formatTimeOfByUserDateWithoutYear;
        // The year is left out when the caller passes noYear or when the field's KeyValue says
        // years are not shown.
        if (noYear || !value.isShowYear) {
            formatTimeOfByUserDateWithoutYear = TimeUtility.formatTimeOfByUserDateWithoutYear(date.getTime());
        } else {
            formatTimeOfByUserDateWithoutYear = TimeUtility.formatTimeOfByUserDateYear(date.getTime());
        }
        layout.getEditText().setText(formatTimeOfByUserDateWithoutYear);
        // The untagged slot holds the Date and the fa_key slot holds its epoch milliseconds as a
        // Long; on clear, the fa_key slot gets an empty string instead, so readers see either
        // type.
        layout.setTag(date);
        layout.setTag(R.string.fa_key, Long.valueOf(date.getTime()));
    }

    @Override
    public void onDateTimeCancel() {
    }

    @Override
    public void onDateTimeClear() {
        layout.getEditText().setText("");
        layout.setTag(null);
        layout.setTag(R.string.fa_key, "");
    }
}
