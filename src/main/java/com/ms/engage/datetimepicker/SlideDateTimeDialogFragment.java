/*
 * Shows a dialog that picks a date, a time or both on one or two pager tabs, and reports the
 * choice to a listener held in a static field. newInstance stores that listener and packs every
 * option into the arguments bundle, and onCreate unpacks them and seeds a Calendar from the
 * initial date. onCreateView builds the pager, whose DateFragment and TimeFragment pages call back
 * into onDateChanged and onTimeChanged. Those callbacks write the Calendar and refresh the tab
 * titles. The OK, Cancel and Clear paths then notify the listener and dismiss the dialog.
 */
package com.ms.engage.datetimepicker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.ms.engage.R;
import com.ms.engage.widget.MAToast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class SlideDateTimeDialogFragment extends DialogFragment implements DateFragment.DateChangedListener, TimeFragment.TimeChangedListener {

    public static final String TAG_SLIDE_DATE_TIME_DIALOG_FRAGMENT = "tagSlideDateTimeDialogFragment";

    private Context context;

    /**
     * minDate and maxDate are passed to DateFragment to bound the picker, and a null one leaves
     * that side open.
     */
    private Date initialDate, minDate, maxDate;
    private boolean is24HourTime, isClientSpecified24HourTime;
    /**
     * Lower bound in epoch milliseconds that onOkClicked checks; zero accepts any selection at or
     * after the epoch.
     */
    private long minTime;
    private int theme;
    private boolean showToast, showClear, showDateOnly,showTimeOnly, hideYear, landOnTime;
    /**
     * Holds the current selection: the page callbacks write into it, the tab titles are formatted
     * from it, and onOkClicked reads it.
     */
    private Calendar calendar;

    /**
     * Static, so every instance shares the listener from the most recent newInstance call.
     */
    private static SlideDateTimeListener listener;

    private TabLayout tabLayout;
    private CustomViewPager viewPager;

    private Button okButton, cancelButton, clearButton;

    // Empty constructor required for DialogFragment
    public SlideDateTimeDialogFragment() {

    }

    /**
     * Create a new instance of a SlideDateTimeDialogFragment
     *
     * @return the new dialog fragment
     */
    public static SlideDateTimeDialogFragment newInstance(SlideDateTimeListener listener, Date initialDate, Date minDate, Date maxDate, boolean isClientSpecified24HourTime, boolean is24HourTime, int theme, int indicatorColor, boolean showClear, boolean showToast, long minTime, boolean showDateOnly, boolean hideYear, boolean showTimeOnly, boolean landOnTime) {
        // Replaces the listener for any instance already showing, because the field is shared.
        SlideDateTimeDialogFragment.listener = listener;

        SlideDateTimeDialogFragment frag = new SlideDateTimeDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("initialDate", initialDate);
        args.putSerializable("minDate", minDate);
        args.putSerializable("maxDate", maxDate);
        args.putBoolean("isClientSpecified24HourTime", isClientSpecified24HourTime);
        args.putBoolean("is24HourTime", is24HourTime);
        args.putInt("theme", theme);
        args.putInt("indicatorColor", indicatorColor);
        args.putBoolean( "showClear", showClear);
        args.putBoolean( "showToast", showToast);
        args.putBoolean( "showDateOnly", showDateOnly);
        args.putBoolean( "showTimeOnly", showTimeOnly);
        args.putBoolean( "hideYear", hideYear);
        args.putLong("minTime",minTime);
        // Stored under the key mLandOnTime, so onCreate must read the same key; a missing boolean
        // reads as false.
        args.putBoolean("mLandOnTime",landOnTime);

        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the instance and its fields across configuration changes; onDestroyView checks
        // this flag.
        setRetainInstance(true);

        // Grab all of our initial parameters
        Bundle args = getArguments();
        // With no arguments every field keeps its default, and initialDate stays null.
        if (args != null) {
            this.initialDate = (Date) args.getSerializable("initialDate");
            this.minDate = (Date) args.getSerializable("minDate");
            this.maxDate = (Date) args.getSerializable("maxDate");
            this.isClientSpecified24HourTime = args.getBoolean("isClientSpecified24HourTime");
            this.is24HourTime = args.getBoolean("is24HourTime");
            this.landOnTime = args.getBoolean("mLandOnTime");
            this.theme = args.getInt("theme");
            this.showClear = args.getBoolean("showClear");
            this.showToast = args.getBoolean("showToast");
            this.showDateOnly = args.getBoolean("showDateOnly");
            this.showTimeOnly = args.getBoolean("showTimeOnly");
            this.hideYear = args.getBoolean("hideYear");
            this.minTime = args.getLong("minTime");

        }

        // Setup the calendar
        calendar = Calendar.getInstance();
        // initialDate must be non-null, because Calendar.setTime reads its time. Every later value
        // starts from this date, including its seconds and milliseconds.
        calendar.setTime(initialDate);

    }

    /**
     * Builds each page from the Calendar's fields as they stand when getItem runs.
     */
    private class SlideDatePagerAdapter extends FragmentStatePagerAdapter {

        public SlideDatePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {

            // One page when only a date or only a time is wanted; if both flags are set, that
            // single page is the time page.
            if (showDateOnly || showTimeOnly)
                return 1;
            else
                return 2;

        }

        @NonNull
        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:
                    if (showTimeOnly)
                        return TimeFragment.newInstance(theme, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), isClientSpecified24HourTime, is24HourTime);
                    else
                        return DateFragment.newInstance(theme, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), minDate, maxDate, hideYear);
                // Position 1 exists only in the two-page layout, where it is always the time page.
                case 1:
                    return TimeFragment.newInstance(theme, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), isClientSpecified24HourTime, is24HourTime);
                // getCount never exceeds two, so no position reaches this branch.
                default:
                    return null;
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.slide_date_time_picker, container);

        // Setup the ViewPager, set the adapter and show the current date/time by default

        viewPager = (CustomViewPager) view.findViewById(R.ViewIds.viewPager);
        tabLayout = (TabLayout) view.findViewById(R.ViewIds.slidingTabLayout);

        okButton = (Button) view.findViewById(R.ViewIds.okButton);
        cancelButton = (Button) view.findViewById(R.ViewIds.cancelButton);
        clearButton = (Button) view.findViewById(R.ViewIds.clearButton);
        View buttonVerticalDivider2 = view.findViewById(R.ViewIds.buttonVerticalDivider2);
        // The Clear button and its divider are shown or hidden together.
        clearButton.setVisibility(showClear  ? View.VISIBLE : View.GONE);
        buttonVerticalDivider2.setVisibility(showClear  ? View.VISIBLE : View.GONE);

        // Using the child fragment manager makes this dialog the parent of each page. DateFragment
        // needs this because onCreate casts getParentFragment() to its listener.
        SlideDatePagerAdapter adapter = new SlideDatePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // setupWithViewPager makes one tab per adapter page, so the tabs exist before the update
        // methods look them up by index.
        tabLayout.setupWithViewPager(viewPager);

        // In time-only mode there is no date tab, and tab 0 holds the time instead.
        if (!showTimeOnly)
            updateDateTab();

        // updateTimeTab writes tab 0 in time-only mode and tab 1 otherwise.
        if (!showDateOnly || showTimeOnly) {
            updateTimeTab();
        }

        // Button listeners
        okButton.setOnClickListener(new MultiViewClickListener(this, 0));
        cancelButton.setOnClickListener(new ClickActionListener(this, 0));
        clearButton.setOnClickListener(new ClickDispatcher(this, 0));

        // Moves to the time tab only when both pages exist; in a single-page layout the flag has
        // no effect.
        if (landOnTime){
            if (viewPager.getAdapter()!=null && viewPager.getAdapter().getCount() >= 2)
                viewPager.setCurrentItem(1);
        }

        return view;

    }

    void onOkClicked(View v) {
        // Notify the caller
        if (listener != null) {

            // Compares the full Calendar time in milliseconds. With minTime set to now, a pick one
            // minute earlier returns here without calling the listener or dismissing, so the
            // dialog stays open; the toast appears only when showToast is set.
            if (calendar.getTimeInMillis()<minTime) {
                if (showToast){
                    MAToast.makeText(context, "Close Poll time must be greater than current time.", Toast.LENGTH_LONG);
                }
                return;
            }

            Date setDate;
            // With the year hidden, only the chosen day and month are reported, placed in the
            // fixed year from the string at midnight UTC, so hour and minute are dropped.
            if (hideYear) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                try {
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    // Calendar.MONTH is zero-based while the MM field is not, so a Calendar month
                    // of 2 is written as 3.
                    String dirtyDate = calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/1910";
                    setDate = simpleDateFormat.parse(dirtyDate);
                    listener.onDateTimeSet(setDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                    setDate = new Date(calendar.getTimeInMillis());
                    listener.onDateTimeSet(setDate);
                }
            } else {
                // A new Date holds a copy of the millisecond value, so later Calendar changes do
                // not alter what the listener received.
                setDate = new Date(calendar.getTimeInMillis());
                listener.onDateTimeSet(setDate);
            }

        }
        else
            throw new NullPointerException("Listener no longer exists for mOkButton");

        // Dismiss the picker
        dismiss();
    }

    /**
     * Reports cancel and then dismisses. dismiss() does not run onCancel, so each click yields one
     * cancel callback; a null listener throws before dismiss is reached.
     */
    void onCancelClicked(View v) {
        // Notify the caller
        if (listener != null)
            listener.onDateTimeCancel();
        else
            throw new NullPointerException("Listener no longer exists for mCancelButton");

        // Dismiss the picker
        dismiss();
    }

    /**
     * Follows the same order as cancel, with the clear callback first and then dismissal; nothing
     * from the Calendar is reported.
     */
    void onClearClicked(View v) {
        // Notify the caller
        if (listener != null)
            listener.onDateTimeClear();
        else
            throw new NullPointerException("Listener no longer exists for mClearButton");

        // Dismiss the picker
        dismiss();
    }

    private void updateDateTab() {
        // Normally the tab shows an abbreviated weekday and date. With hideYear the flags are
        // replaced rather than combined, so the weekday and abbreviation are dropped along with
        // the year.
        int flags = DateUtils.FORMAT_SHOW_WEEKDAY |
                DateUtils.FORMAT_SHOW_DATE |
                DateUtils.FORMAT_ABBREV_ALL;
        if (hideYear) flags = DateUtils.FORMAT_NO_YEAR;

        // A missing tab is skipped rather than raising an error.
        TabLayout.Tab tabAt = tabLayout.getTabAt(0);
        if (tabAt!=null)
            tabAt.setText(DateUtils.formatDateTime(context, calendar.getTimeInMillis(), flags));
    }

    @SuppressLint("SimpleDateFormat")
    private void updateTimeTab() {

        // In time-only mode the single page is the time page, so its tab is at index 0. When both
        // flags are true, the text is 24-hour, such as 15:05.
        TabLayout.Tab tabAt = tabLayout.getTabAt(showTimeOnly ? 0 : 1);
        if (tabAt!=null) {
            // A client-specified 12-hour format shows the hour, minutes and AM/PM, such as "3:05 PM".
            // Without a client choice, the device's 12/24-hour setting applies.
            if (isClientSpecified24HourTime && is24HourTime)
                tabAt.setText((new SimpleDateFormat("HH:mm")).format(calendar.getTime()));
            else if (isClientSpecified24HourTime && !is24HourTime)
                tabAt.setText((new SimpleDateFormat("h:mm aa")).format(calendar.getTime()));
            else
                tabAt.setText(DateFormat.getTimeFormat(context).format(calendar.getTimeInMillis()));
        }

    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Runs when the dialog itself is cancelled, such as by the Back key, and reports cancel
        // the same way the Cancel button does.
        super.onCancel(dialog);

        // Notify the listener
        if (listener != null)
            listener.onDateTimeCancel();
        else
            throw new NullPointerException("Listener no longer exists in onCancel()");

    }

    @Override
    public void onDestroyView() {
        // For a retained instance, clearing the dismiss message keeps the dialog from being
        // dismissed as its view is torn down during a configuration change.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);

        super.onDestroyView();
    }

    /**
     * Sets only year, month and day, keeping the hour and minute already in the Calendar; the
     * month is zero-based, as DatePicker reports it.
     */
    @Override
    public void onDateChanged(int year, int month, int day) {
        // Store the selected date
        calendar.set(year, month, day);

        // Update the tab text
        updateDateTab();
    }

    @Override
    public void onTimeChanged(int hour, int minute) {
        // Store the selected time
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        // Seconds and milliseconds stay as they came from initialDate and still count in the
        // minTime check in onOkClicked.
        calendar.set(Calendar.MINUTE, minute);

        // Update the tab text
        updateTimeTab();
    }

}
