/*
 * Shows a single-choice dialog of country names and writes the pick back into the address form.
 * The names are the values of Utility.countryMap, sorted, and the current text of lay01 is
 * preselected. Choosing a country stores its key in the fragment's countryCode, rebuilds the state
 * field for that code, fills lay01 and closes the dialog. The Clear button empties lay01 and
 * rebuilds the state field with an empty code.
 */
package com.ms.engage.ui;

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

class CountryPickerClickListener implements View.OnClickListener {
    final EditAddressFragment fragment;
    final KeyValue cf0;
    final TextInputLayout lay01;
    final CardView stateCardView;

    CountryPickerClickListener(EditAddressFragment editAddressFragment, KeyValue keyValue, TextInputLayout textInputLay01, CardView stateCardView) {
        this.fragment = editAddressFragment;
        this.cf0 = keyValue;
        this.lay01 = textInputLay01;
        this.stateCardView = stateCardView;
    }

    public void onClick(final View v) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(cf0.label);
        builder.setIcon(0);
        builder.setCancelable(true);
        ArrayList<String> arrayCountries = new ArrayList(Utility.countryMap.values());
        Collections.sort(arrayCountries);
        final String[] countries = arrayCountries.toArray(new String[arrayCountries.size()]);
        // indexOf gives -1 when the typed text is not a listed name, which leaves no row checked.
        final int selectedItem = arrayCountries.indexOf(lay01.getEditText().getText().toString().trim());
        // Clear resets only the text and the state field; fragment.countryCode keeps its last
        // value.
        builder.setPositiveButton(R.string.str_clear, (dialog, which) -> {
            lay01.getEditText().setText("");
           EditAddressFragment.setupStateField(fragment, "", stateCardView);
        });
        final AlertDialog alertDialog = builder.setSingleChoiceItems(countries, selectedItem, (dialog, which) -> {
            final String selectedCountry = countries[which];
            fragment.countryCode = Utility.getCountryKey(selectedCountry);
            EditAddressFragment.setupStateField(fragment, fragment.countryCode, stateCardView);
            lay01.getEditText().setText(selectedCountry);
            dialog.dismiss();
        }).create();
        UiUtility.showThemeAlertDialog(alertDialog, this.fragment.requireContext(), cf0.label);
    }
}
