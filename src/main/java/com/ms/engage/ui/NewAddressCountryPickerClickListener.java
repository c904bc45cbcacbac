/*
 * Lets the user pick a country for an address from a single-choice dialog. The choice fills the
 * text field, stores the country code on the fragment and rebuilds the state field through
 * EditAddressFragment.setupStateField, while the clear button empties both.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.R;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows a single-choice dialog of all countries and updates the state field for the selection.
 */
class NewAddressCountryPickerClickListener implements View.OnClickListener {
    final EditAddressFragment owner;
    final KeyValue keyValue;
    final TextInputLayout inputLayout;
    final CardView cardView;
    NewAddressCountryPickerClickListener(EditAddressFragment owner, KeyValue keyValue, TextInputLayout inputLayout,
                                       CardView cardView) {
        this.owner = owner;
        this.keyValue = keyValue;
        this.inputLayout = inputLayout;
        this.cardView = cardView;
    }
    @Override
    public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                owner.getContext(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(keyValue.label);
        builder.setIcon(0);
        builder.setCancelable(true);
        // Country names are the values of Utility.countryMap, sorted alphabetically so the list
        // order does not depend on the map's order.
        List<String> listCountry = new ArrayList<String>(Utility.countryMap.values());
        Collections.sort(listCountry);
        String[] countryArray = listCountry.toArray(new String[listCountry.size()]);
        // pre-select the current value
        int checkedItem = listCountry.indexOf(inputLayout.getEditText().getText().toString().trim());
        builder.setPositiveButton(R.string.str_clear, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Clearing sets up the state field for an empty country code but leaves
                // owner.countryCode at its previous value.
                inputLayout.getEditText().setText("");
                EditAddressFragment.setupStateField(owner, "", cardView);
            }
        });
        // add a radio button list
        builder.setSingleChoiceItems(countryArray, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int dialogInx) {
                String selected = countryArray[dialogInx];
                // The country code is stored before setupStateField is called, because the state
                // field and the state picker both read owner.countryCode.
                owner.countryCode = Utility.getCountryKey(selected);

                EditAddressFragment.setupStateField(owner, owner.countryCode, cardView);
                // The text is set after the state field is rebuilt, then the dialog is closed at
                // once so one tap completes the choice.
                inputLayout.getEditText().setText(selected);
                dialog.dismiss();
            }
        });
        // create and show the alert dialog
        UiUtility.showThemeAlertDialog(builder.create(), owner.requireContext(), keyValue.label);

    }
}
