/*
 * Shows a single-choice dialog of states for the country typed in the address card, so the user
 * can pick a state or clear the field. The country text is turned into a code kept on the
 * fragment, the state string for that code is split into names and sorted, and the field's current
 * text preselects its match. Picking a name writes it to the field and the fragment's state code
 * to the layout tag; Clear empties both.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.R;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class StateListClickListener implements View.OnClickListener {

    final KeyValue value;
    final TextInputLayout layout;
    final CardView cardView;
    final EditAddressFragment fragment;

    StateListClickListener(EditAddressFragment fragment, KeyValue value, CardView v, TextInputLayout layout) {
        this.fragment = fragment;
        this.value = value;
        this.cardView = v;
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(value.label);
        builder.setIcon(0);
        builder.setCancelable(true);
        String country = TextLayoutUtils.getEditTextValue((TextInputLayout) cardView.findViewById(R.id.addr_country));
        // Stored on the fragment because the item callback reads it later to look up the state
        // code.
        fragment.countryCode = Utility.getCountryKey(country);
        String mStates = Utility.getStatesByCountryName(fragment.countryCode);

        // With no states, the click ends with a toast naming the country and no dialog appears.
        if (mStates.isEmpty()) {
            MAToast.makeText(fragment.getContext(), fragment.getString(R.string.no_state_available, country), Toast.LENGTH_SHORT);
            return;
        }

        String[] dataItems = new String[0];
        if (!TextUtils.isEmpty(mStates)) {
            // Entries are separated by "|", so "CA:California|NV:Nevada" gives two items.
            dataItems = mStates.split("\\|");
        }

        String[] entry = new String[dataItems.length];

        // Each entry is "code:name"; keep only the name
        for (int i = 0; i < dataItems.length; i++) {
            // An empty entry, or one with no colon, becomes "" and still takes a row, sorting
            // ahead of every name.
            if (!TextUtils.isEmpty(dataItems[i]) && dataItems[i].contains(":"))
                entry[i] = dataItems[i].split(":")[1];
            else
                entry[i] = "";
        }
        // Arrays.asList wraps entry, so sorting the list sorts entry too; items copies that sorted
        // order, and both checkedItem and the callback's which index into it.
        List<String> finalEntryArray = Arrays.asList(entry);
        Collections.sort(finalEntryArray);

        final String[] items = finalEntryArray.toArray(new String[finalEntryArray.size()]);
        String c = layout.getEditText().getText().toString().trim();
        // This is -1 when the field text matches no name, which leaves no row checked.
        int checkedItem = finalEntryArray.indexOf(c);

        builder.setPositiveButton(R.string.str_clear, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                layout.getEditText().setText("");
                layout.setTag("");
            }
        });
        builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String val = items[which];
                layout.getEditText().setText(val);
                layout.setTag(fragment.findStateCode(fragment.countryCode, val));
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        UiUtility.showThemeAlertDialog(dialog, fragment.requireContext(), value.label);

    }
}
