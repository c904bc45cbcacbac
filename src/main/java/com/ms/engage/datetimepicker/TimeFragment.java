/*
 * A time page that builds a TimePicker from the arguments newInstance packs into a Bundle and
 * reports every change to the parent fragment. onCreate binds that parent as the listener.
 * onCreateView then reads the same arguments, so the fragment must be made through newInstance,
 * because requireArguments throws when no arguments were set.
 */
package com.ms.engage.datetimepicker;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

/**
 * Time page of the slide picker. Every change is forwarded to the parent fragment, which must
 * implement TimeChangedListener. The clock is 24-hour when the client says so, else as the device
 * is set.
 */
public class TimeFragment extends Fragment {

    private TimeChangedListener listener;

    public static TimeFragment newInstance(int theme, int hour, int minute, boolean isClientSpecified24HourTime, boolean is24HourTime) {
        TimeFragment instance = new TimeFragment();
        Bundle args = new Bundle();
        args.putInt("theme", theme);
        args.putInt("hour", hour);
        args.putInt("minute", minute);
        args.putBoolean("isClientSpecified24HourTime", isClientSpecified24HourTime);
        args.putBoolean("is24HourTime", is24HourTime);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A parent that does not implement the interface fails here, when the fragment is
            // created, instead of at the first change.
            listener = (TimeChangedListener) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling fragment must implement TimeFragment.TimeChangedListener interface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        TimePicker timePicker = new TimePicker(requireContext());
        // The client's choice wins whenever it is given. For example, with
        // isClientSpecified24HourTime false and is24HourTime true, a device set to 12-hour shows a
        // 12-hour clock.
        timePicker.setIs24HourView(args.getBoolean("isClientSpecified24HourTime")
                ? args.getBoolean("is24HourTime") : DateFormat.is24HourFormat(requireContext()));
        timePicker.setHour(args.getInt("hour"));
        timePicker.setMinute(args.getInt("minute"));
        // The listener is attached after setHour and setMinute, so the starting values do not
        // reach the parent as a change.
        timePicker.setOnTimeChangedListener((view, hourOfDay, minute) -> listener.onTimeChanged(hourOfDay, minute));
        return timePicker;
    }

    /** Callback interface for time changes; hour is 0 to 23. */
    public interface TimeChangedListener {
        void onTimeChanged(int hour, int minute);
    }
}
