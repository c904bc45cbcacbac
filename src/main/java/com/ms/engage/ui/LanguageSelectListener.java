/*
 * Handles a choice in the language dialog. It maps the chosen row to a locale constant and, when
 * the row differs from the index given at construction, saves it as user_locale, applies it
 * through RequestUtility and shows a processing dialog.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.ms.engage.R;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.RequestUtility;

class LanguageSelectListener
    implements android.content.DialogInterface.OnClickListener
{

    final int index;
    final PreferencesFragment fragment;

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        SharedPreferences.Editor editor = fragment.preferences.edit();
        String language = Constants.LANGUAGE_DEFAULT;
        // Rows 1 to 6 map to specific languages, while row 0 and any unknown row fall back to the
        // default; for example, which 3 gives French.
        switch(which)
        {
        case 0:
        default:
            break;

        case 1:
            language = Constants.LANGUAGE_DUTCH;
            break;

        case 2:
            language = Constants.LANGUAGE_GERMAN;
            break;

        case 3:
            language = Constants.LANGUAGE_FRENCH;
            break;

        case 4:
            language = Constants.LANGUAGE_SPANISH;
            break;

        case 5:
            language = Constants.LANGUAGE_CHINESE;
            break;

        case 6:
            language = Constants.LANGUAGE_CHINESE_SIMPLIFIED;
            break;
        }
        // Picking the row equal to index only dismisses the dialog, so no language change or
        // progress dialog starts.
        if(which != index)
        {
            editor.putString("user_locale", language);
            RequestUtility.setLanguageChange(fragment.getParentActivity(), language);
            ProgressDialogHandler.show(fragment.activity, fragment.getString(R.string.processing_str), true, false, fragment.progressDialogKey);
            editor.apply();
        }
        dialog.dismiss();
    }

    LanguageSelectListener(PreferencesFragment preferencesfragment, int i)
    {
        fragment = preferencesfragment;
        index = i;
    }
}
