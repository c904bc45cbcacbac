/*
 * Lets the user pick one acknowledgement message type from a single-choice list and returns the
 * choice as the activity result code. onCreate builds AckType entries from two parallel string
 * arrays and marks the entry whose index came in the selectedIndex extra. It then hands the same
 * Vector to CreateAckTypeMsgAdapter, which reads the selected flags when drawing rows. Tapping a
 * row updates selectedIndex, the flags and the preview bubble image, then asks the adapter to
 * redraw. The done toolbar button finishes with the selected index as the result code, while the
 * logo or back key finish with code 100.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.SoftReference;
import java.util.Vector;

public class CreateAckMsgScreen extends EngageBaseActivity implements AdapterView.OnItemClickListener {

    /**
     * One list entry. selected is the flag the adapter reads to show the check mark, and
     * markSelectedType keeps exactly one entry selected.
     */
    protected class AckType {
        String label;
        String summary;
        boolean selected;
    }

    private SoftReference<CreateAckMsgScreen> selfRef;

    private Vector<AckType> ackTypes;
    private CreateAckTypeMsgAdapter adapter;

    /**
     * Index into ackTypes, and also the value passed back through setResult when done is pressed;
     * it stays 0 when no extra is given.
     */
    private int selectedIndex;

    private void finishScreen() {
        isActivityPerformed = true;
        // Leaving without pressing done returns code 100 instead of a selected index.
        setResult(100);
        finish();
        UiUtility.endActivityTransitionToBottom(selfRef.get());
    }

    @Override
    public void onClick(View v) {
        final View view = v;
        int id = view.getId();
        isActivityPerformed = true;
        if (id == R.id.activity_title_logo
                || id == R.id.app_header_logo) {
            finishScreen();

        } else if (id == R.id.action_btn
                || id == R.id.image_action_btn) {

            // The toolbar button carries its action id as a tag, and only the done text or done
            // drawable tag confirms the choice.
            int type = Utility.getViewTag(view);

            if(type == R.string.done
                    || type == R.drawable.done){

                int selected = this.selectedIndex;
                isActivityPerformed = true;
                // The chosen index itself is the result code, so the caller reads the selection
                // from resultCode and gets no Intent data.
                setResult(selected);
                finish();
                UiUtility.endActivityTransitionToBottom(selfRef.get());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selfRef = new SoftReference<>(this);

        setContentView(R.layout.create_new_ack_msg);

        Toolbar toolbar = findViewById(R.id.headerBar);
        MAToolBar toolBar = new MAToolBar(selfRef.get(), toolbar);
        toolBar.removeAllActionViews();
        toolBar.setActivityNameWithImages(getString(R.string.str_add_ack), selfRef.get(), R.drawable.logo_with_arrow, -1, UiUtility.getHeaderBarSelector());
        toolBar.setTextButtonActionWithoutDivider(R.string.done, getString(R.string.done).toUpperCase(), selfRef.get(), -1, UiUtility.getHeaderBarSelector(), ContextCompat.getColor(selfRef.get(), R.color.ack_done_color));
        toolBar.setTitleTextColor(R.color.header_bar_title_txt_color);

        Intent localIntent = this.getIntent();
        if (localIntent != null) {
            Bundle bundle = localIntent.getExtras();
            if (bundle != null) {
                // The passed index must lie within the options array, since markSelectedType
                // indexes ackTypes with it directly.
                selectedIndex = bundle.getInt("selectedIndex", 0);
            }
        }

        String[] ackTypesArray = getResources().getStringArray(R.array.create_ack_type_msg_options);
        String[] ackTypeSummarysArray = getResources().getStringArray(R.array.create_ack_type_msg_summry_options);
        ackTypes = new Vector<>();
        // The summary array is read at the label array's positions, so it needs at least as many
        // entries as the label array or this loop throws.
        for (int i = 0; i < ackTypesArray.length; i++) {
            AckType temp = new AckType();
            temp.label = ackTypesArray[i];
            temp.summary = ackTypeSummarysArray[i];
            temp.selected = false;
            ackTypes.add(temp);
        }

        // Flags are set before the adapter is created so that the first draw already shows the
        // check on the incoming index.
        markSelectedType(selectedIndex);
        updateBubbleImage(selectedIndex);

        // The adapter receives this same Vector, so later flag changes appear after
        // notifyDataSetChanged without passing the data again.
        adapter = new CreateAckTypeMsgAdapter(getApplicationContext(), R.layout.single_choice_checkmark_with_summary_item_layout, ackTypes);
        ListView list = findViewById(R.id.ack_type_list);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(adapter);

        list.setOnItemClickListener(selfRef.get());

        EngageUser myUser = Engage.myUser;
        // The bubble preview shows the user's profile picture when one is cached; otherwise it
        // shows the initials derived from the full name.
        if (myUser!=null && myUser.profileImage != null) {
            findViewById(R.id.default_img).setVisibility(View.GONE);
            findViewById(R.id.profile_image).setVisibility(View.VISIBLE);

            ((ImageView) findViewById(R.id.profile_image)).setImageDrawable(Engage.myUser.profileImage);

        } else {
            findViewById(R.id.profile_image).setVisibility(View.GONE);
            findViewById(R.id.default_img).setVisibility(View.VISIBLE);

            ((TextView) findViewById(R.id.default_img)).setText(Utility.getDefaultSingleConversationName(Engage.myFullName));
        }

    }

    private void markSelectedType(int index) {
        for (int i = 0; i < ackTypes.size(); i++) {
            ackTypes.get(i).selected = false;
        }

        ackTypes.get(index).selected = true;
    }

    private void updateBubbleImage(int index) {

        // Only indices 0 and 1 have bubble images; any other index leaves the image as it was.
        switch (index) {
            case 0:
                ((ImageView) findViewById(R.id.bubble_inner_label)).setImageResource(R.drawable.tap);
                break;
            case 1:
                ((ImageView) findViewById(R.id.bubble_inner_label)).setImageResource(R.drawable.initials);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedIndex = position;
        markSelectedType(position);
        updateBubbleImage(position);
        // Redraws the rows so the check mark moves to the newly flagged entry.
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back behaves like the logo tap: it returns code 100 and plays the bottom exit
        // transition.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishScreen();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
