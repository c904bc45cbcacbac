// Stand-in for the Google account sign-in screen (a sign-in service, not rebuilt): it says that
// Google sign-in is not available and returns RESULT_CANCELED, so the contacts stay unconnected.
package com.ms.engage.invitecontacts;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ms.engage.R;
import com.ms.engage.ui.EngageBaseActivity;

import java.lang.ref.WeakReference;

public class AccountMangerForGoogle extends EngageBaseActivity {
    WeakReference<AccountMangerForGoogle> selfRef;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selfRef = new WeakReference<>(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView message = new TextView(this);
        message.setText("Google sign-in is not available in this build.");
        Button close = new Button(this);
        close.setText(R.string.ok);
        close.setOnClickListener(v -> {
            setResult(Activity.RESULT_CANCELED);
            mHandler.post(new DismissAndFinishTask(this));
        });
        layout.addView(message);
        layout.addView(close);
        setContentView(layout);
    }
}
