package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.R;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration;

import java.lang.ref.WeakReference;

/**
 * This is for Team My Group Notification Setting
 */
public class TeamNotificationSettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

    private WeakReference<TeamNotificationSettingsFragment> weakSelf;
    SwitchCompat notificationSwitch;

    LinearLayout optionsLayout;
    RecyclerView optionsRecycler;
    TeamNotifOptionAdapter optionAdapter;

    public static String TAG = TeamNotificationSettingsFragment.class
            .getSimpleName();

    public boolean isDirty = false;

    /**
     * -1 means notifications are off. Any other value is a row index into team_notif_options.
     */
    int selectedOption = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.team_notification_settings_layout, container, false);
        // weak reference to this fragment, used as the switch listener
        weakSelf = new WeakReference<TeamNotificationSettingsFragment>(
                this);
        NotificationSetting notificationSetting = (NotificationSetting) getActivity();
        if (notificationSetting != null) {
            notificationSetting.headerBar.setActivityName(getString(R.string.str_edit_notifications), notificationSetting, true);
        }

        notificationSwitch = rootView.findViewById(R.id.team_notifications_setting_switch);
        MAThemeUtil.INSTANCE.setSwitchColor(notificationSwitch);

        // Attached before the initial setChecked below, so a state change made there also runs
        // onCheckedChanged; isDirty is cleared again after it.
        notificationSwitch.setOnCheckedChangeListener(weakSelf.get());

        optionsLayout = rootView.findViewById(R.id.team_notif_options_layout);
        optionsRecycler = rootView.findViewById(R.id.teamNotifOptionsRecyclerView);
        optionsRecycler.addItemDecoration(new SimpleDividerItemDecoration(getNotificationSettingActivity()));
        optionsRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        optionAdapter = new TeamNotifOptionAdapter(getActivity(), getResources().getStringArray(R.array.team_notif_options));
        optionsRecycler.setAdapter(optionAdapter);

        // The cached project for teamId decides the initial state. The project must already be in
        // MATeamsCache.
        selectedOption = MATeamsCache.getProject(getNotificationSettingActivity().teamId).notificationSetting;

        // A stored -1 shows the switch off and hides the options. Otherwise the stored row is
        // ticked and the options are shown.
        if(selectedOption != -1){
            optionAdapter.selectedPosition = selectedOption;
            notificationSwitch.setChecked(true);
            optionsLayout.setVisibility(View.VISIBLE);
        }else {
            notificationSwitch.setChecked(false);
            optionsLayout.setVisibility(View.GONE);
        }
        // the initial state is not a user change
        isDirty = false;

        return rootView;
    }




    /**
     * For getting Notification activity
     */
    private NotificationSetting getNotificationSettingActivity() {
        return ((NotificationSetting) getActivity());
    }

    /**
     * On the Checked status of Notification switch
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Skips the layout change if the switch has not been bound yet.
        if(notificationSwitch != null){
            if(notificationSwitch.isChecked()){
                optionsLayout.setVisibility(View.VISIBLE);
            }else {
                optionsLayout.setVisibility(View.GONE);
            }
        }
        // Any toggle marks the screen dirty, even one that is later switched back.
        isDirty = true;
    }

    /**
     * Send the changed notification setting
     */
    protected void sendSaveData() {
        // Nothing is sent unless the switch or a row changed.
        if (isDirty) {
            // sending request to update Group Notification Settings
            selectedOption = -1;
            // With the switch off, "-1" is sent. With it on, the ticked row index is sent, e.g.
            // "2". If no row was ever ticked, selectedPosition is still -1, so "-1" is sent as
            // well.
            if(notificationSwitch.isChecked())
                selectedOption = optionAdapter.selectedPosition;

            String options = selectedOption+"";
            // the screen keeps the choice for the team once the server has it, and returns it
            getNotificationSettingActivity().selectedOption = selectedOption;

            RequestUtility.setGroupNotificationSetting(getNotificationSettingActivity(),options, getNotificationSettingActivity().teamId);
        }
    }


    /**
     * Single-choice list of notification options. A selectedPosition of -1 means no row shows the
     * tick.
     */
    public class TeamNotifOptionAdapter extends RecyclerView.Adapter<TeamNotifOptionAdapter.OptionViewHolder> {
        private LayoutInflater inflater;
        String[] options;
        int selectedPosition = -1;
        final TeamNotificationSettingsFragment fragment = TeamNotificationSettingsFragment.this;

        // data is passed into the constructor
        TeamNotifOptionAdapter(Context context, String[] options) {
            this.inflater = LayoutInflater.from(context);
            this.options = options;
        }

        // inflates the row layout from xml when needed
        @NonNull
        @Override
        public OptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.filter_option_item, parent, false);
            return new OptionViewHolder(view);
        }

        // binds the data to the TextView in each row
        @Override
        public void onBindViewHolder(OptionViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            holder.headerText.setText(options[position]);
            // selecting a row marks it as the chosen option
            holder.itemView.setOnClickListener(v -> {
                // Sets the fragment's isDirty as well as the adapter state. Rebinding every row
                // moves the tick to this row alone.
                selectedPosition = position;
                isDirty = true;
                notifyDataSetChanged();
            });
            holder.tickImage.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        }

        // total number of rows
        @Override
        public int getItemCount() {
            return options.length;
        }
        // stores and recycles views as they are scrolled off screen
        class OptionViewHolder extends RecyclerView.ViewHolder{
            TextView headerText;
            ImageView tickImage;

            OptionViewHolder(View itemView) {
                super(itemView);
                headerText = itemView.findViewById(R.id.filterHeader);

                tickImage = itemView.findViewById(R.id.filterTickImg);
                // Tints the tick icon with the theme colour.
                tickImage.getDrawable().setColorFilter(MAThemeUtil.INSTANCE.getThemeColor(getContext()),
                        PorterDuff.Mode.SRC_ATOP);
            }

        }
    }
}
