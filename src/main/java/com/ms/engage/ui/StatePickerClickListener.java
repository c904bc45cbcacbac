/*
 * Lets the user pick a state from a single-choice dialog built from the states of
 * owner.countryCode. The choice fills the text field and stores the matching state code in the
 * layout's tag; the clear button empties both.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.R;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Shows a single-choice dialog of the states of the selected country.
 */
class StatePickerClickListener implements View.OnClickListener {
    final EditAddressFragment owner;
    final KeyValue keyValue;
    final TextInputLayout inputLayout;
    StatePickerClickListener(EditAddressFragment owner, KeyValue keyValue, TextInputLayout inputLayout) {
        this.owner = owner;
        this.keyValue = keyValue;
        this.inputLayout = inputLayout;
    }
    @Override
    public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                owner.getContext(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(keyValue.label);
        builder.setIcon(0);
        builder.setCancelable(true);

        // No data, or an empty string, leaves statesArray empty, so the dialog shows no items.
        String statesData=Utility.getStatesByCountryName(owner.countryCode);
        String[] statesArray=new String[0];
        if(!TextUtils.isEmpty(statesData)){
            // Entries are separated by "|" and each has the form code:name, so "A:Alpha|B:Beta"
            // gives the names Alpha and Beta.
            statesArray=statesData.split("\\|");
        }

        String[] stateNameArray=new String[statesArray.length];
        for(int i=0;i<statesArray.length;i++){
            if(!TextUtils.isEmpty(statesArray[i])&&statesArray[i].contains(":")){
                // keep the part after the colon
                String[] stateSplits = statesArray[i].split(":");
                stateNameArray[i]=stateSplits[1];
            }else{
                // An entry with no colon becomes an empty name, which keeps the array the same
                // length and sorts to the top of the list.
                stateNameArray[i]="";
            }
        }

        List<String> listState = Arrays.asList(stateNameArray);
        // Arrays.asList is fixed-size but allows sorting, and the sort is done in place on
        // stateNameArray.
        Collections.sort(listState);

        final String[] sortedStateArray = listState.toArray(new String[listState.size()]);

        // pre-select the current value
        int checkedItem = listState.indexOf(inputLayout.getEditText().getText().toString().trim());
        builder.setPositiveButton(R.string.str_clear, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                inputLayout.getEditText().setText("");
                // The tag carries the state code, so it is cleared together with the text.
                inputLayout.setTag("");
            }
        });
        // add a radio button list
        builder.setSingleChoiceItems(sortedStateArray, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int dialogInx) {
                String selected = sortedStateArray[dialogInx];
                inputLayout.getEditText().setText(selected);
                // The code is looked up from the chosen name, and the tag is updated together with
                // the text so the two stay matched.
                inputLayout.setTag(owner.findStateCode(owner.countryCode, selected));
                dialog.dismiss();
            }
        });
        // create and show the alert dialog
        UiUtility.showThemeAlertDialog(builder.create(), owner.requireContext(), keyValue.label);

    }
}
