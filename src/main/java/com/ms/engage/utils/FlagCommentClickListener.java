/*
 * Sends a flag for a comment reply when the confirm view is tapped. It closes the flag dialog,
 * then shows a processing progress dialog identified by progressTag. It then sends the request
 * with the typed reason and a code chosen from the radio group. The given ICacheModifiedListener
 * is passed along with the request.
 */
package com.ms.engage.utils;

import android.content.Context;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatEditText;

import com.ms.engage.Cache.Comment;
import com.ms.engage.R;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.ProgressDialogHandler;

import ms.imfusion.comm.ICacheModifiedListener;

public final class FlagCommentClickListener implements View.OnClickListener {
    public final AppCompatDialog dialog;
    public final Context context;
    public final String progressTag;
    public final ICacheModifiedListener listener;
    public final Comment comment;
    public final String replyId;
    public final AppCompatEditText reasonInput;
    public final RadioGroup radioGroup;

    @Override
    public final void onClick(View view) {
        AppCompatDialog dialog = this.dialog;
        Context context = this.context;
        String progressTag = this.progressTag;
        ICacheModifiedListener listener = this.listener;
        Comment comment = this.comment;
        String replyId = this.replyId;
        AppCompatEditText reasonInput = this.reasonInput;
        RadioGroup radioGroup = this.radioGroup;
        int i = UiUtility.COPY_LINK;
        {
            // The dialog may be null, and it is dismissed only when present.
            if (dialog != null) {
                dialog.dismiss();
            }
            // context must be a BaseActivity, or the cast throws ClassCastException; progressTag
            // identifies this progress dialog.
            ProgressDialogHandler.show((BaseActivity) context, context.getString(R.string.processing_str), true, false, progressTag);
            // The code is IC when the inappropriate button is checked and ACP otherwise, including
            // when no button is checked, since getCheckedRadioButtonId then returns -1.
            RequestUtility.sendFlagCommentReplyRequest(listener, comment, replyId, reasonInput.getText().toString(), radioGroup.getCheckedRadioButtonId() == R.id.inappropriate ? "IC" : "ACP");
        }
    }

    public FlagCommentClickListener(final AppCompatDialog dialog, final Context context, final String progressTag, final ICacheModifiedListener listener, final Comment comment, final String replyId, final AppCompatEditText reasonInput, final RadioGroup radioGroup) {
        this.dialog = dialog;
        this.context = context;
        this.progressTag = progressTag;
        this.listener = listener;
        this.comment = comment;
        this.replyId = replyId;
        this.reasonInput = reasonInput;
        this.radioGroup = radioGroup;
    }
}
