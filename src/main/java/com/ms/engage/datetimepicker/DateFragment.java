package com.ms.engage.datetimepicker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import androidx.fragment.app.Fragment;

import com.ms.engage.R;

import java.util.Date;

/**
 * Date page of the slide picker. Every change in the picker is forwarded to the parent fragment,
 * which must implement DateChangedListener.
 */
public class DateFragment extends Fragment {

    private DateChangedListener listener;

    /**
     * @param theme The theme for the DatePicker
     * @param year Year to show initially
     * @param month Month to show initially
     * @param day Day of month to show initially (1-31)
     * @return new DateFragment instance
     */
    public static final DateFragment newInstance(int theme, int year, int month, int day, Date minDate, Date maxDate, boolean hideYear) {
    	DateFragment instance = new DateFragment();
        Bundle args = new Bundle();

        args.putInt("theme", theme);

        args.putInt("year", year);
        // Month is zero-based, as Calendar and DatePicker use it, so 0 is January.
        args.putInt("month", month);
        args.putInt("day", day);

        // Either date may be null, which leaves that side of the picker unbounded.
        args.putSerializable("minDate", minDate);
        args.putSerializable("maxDate", maxDate);
        // Stored as a boxed Boolean. onCreateView casts and unboxes it, so the key must always be
        // written.
        args.putSerializable("hideYear", hideYear);

        instance.setArguments(args);

        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Verify that the parent fragment implements the callback interface
        try {
            // Instantiate the DateChangedListener so we can send events to the host
            listener = (DateChangedListener) getParentFragment();

        } catch (ClassCastException e) {
            // The calling fragment does not implement the DateChangedListener interface
            throw new ClassCastException("Calling fragment must implement DateFragment.DateChangedListener interface");

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    
        // The theme argument is read but not applied
        getArguments().getInt("theme");
        int year = getArguments().getInt("year");
        int month = getArguments().getInt("month");
        int day = getArguments().getInt("day");
        Date minDate = (Date) getArguments().getSerializable("minDate");
        Date maxDate = (Date) getArguments().getSerializable("maxDate");
        boolean hideYear = (Boolean) getArguments().getSerializable("hideYear");
    
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_date, container, false);
    
        // Setup the DatePicker, set the listener
        CustomDatePicker datePicker = view.findViewById(R.ViewIds.datePicker);
    
        // Block focus on the picker's child views
        datePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // The picker reports a zero-based month, and it is passed on unchanged.
        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Notify the host
                listener.onDateChanged(year, monthOfYear, dayOfMonth);
    
            }
        });
    
        if (minDate != null) datePicker.setMinDate(minDate.getTime());
        if (maxDate != null) datePicker.setMaxDate(maxDate.getTime());
    
        if (hideYear) {
            // The year header is the platform's own view, so it is looked up by name at runtime
            // rather than by a compiled id.
            View yearHeader = view.findViewById(getResources().getIdentifier("date_picker_header_year", "id", "android"));
            yearHeader.setVisibility(View.GONE);
        }
    
        return view;
    
    }

    /**
     * Callback interface for date changes.
     */
    public interface DateChangedListener {
    
        /**
         * month is zero-based.
         */
        public void onDateChanged(int year, int month, int day);
    
    }

}
