package com.ms.engage.ui;

import android.text.Editable;
import android.text.TextWatcher;

import androidx.fragment.app.Fragment;

/**
 * Base of the edit-profile pages (profile, address, education, experience) in EditProfileScreen.
 * isDirty marks unsaved edits (EditProfileScreen asks before discarding them); textWatcher, added
 * to every field, sets it; restoreData puts back the copy of the profile section a page saved
 * before editing it in place.
 */
public abstract class BaseEditProfileFragment extends Fragment {

    public boolean isDirty;

    public final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            isDirty = true;
        }
    };

    public abstract void restoreData();
}
