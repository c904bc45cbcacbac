package com.ms.engage.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.ms.engage.R;

class DocumentOptionClickListener
    implements android.content.DialogInterface.OnClickListener
{

    final UploadImportedDocument document;
    final TextView label;

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        UploadImportedDocument.setPermissionType(document, i);
        // i must be a valid index into visibilityOptions or this throws.
        label.setText(document.visibilityOptions[i]);
        dialoginterface.dismiss();
        // Position 1 opens the colleague picker. Any other option hides the colleague header and
        // list.
        if(i == 1)
        {
            UploadImportedDocument.launchColleaguePicker(document);
        } else
        {
            document.findViewById(R.id.shared_with_colleagues_header).setVisibility(View.GONE);
            document.findViewById(R.id.colleagues_list_layout).setVisibility(View.GONE);
        }
    }

    DocumentOptionClickListener(UploadImportedDocument uploadimporteddocument, TextView textview)
    {
        document = uploadimporteddocument;
        label = textview;
    }
}
