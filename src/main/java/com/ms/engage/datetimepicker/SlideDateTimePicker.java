/*
 * The Builder collects the listener, the date bounds and the display flags; build wraps that
 * builder, and show reads its fields when called to create the dialog fragment and show it.
 */
package com.ms.engage.datetimepicker;

import androidx.fragment.app.FragmentManager;

import java.util.Date;

/**
 * Shows a SlideDateTimeDialogFragment, set up through its Builder. Without an initial date the
 * picker opens on now. A minimum date also rejects earlier choices on OK (with a message, unless
 * setShowToast(false)).
 */
public class SlideDateTimePicker {
    private final Builder builder;

    /**
     * Only Builder.build creates a picker; the builder is kept by reference, not copied.
     */
    private SlideDateTimePicker(Builder builder) {
        this.builder = builder;
    }

    public void show() {
        Builder b = builder;
        // The now default is taken each time show runs, not at build time; the two zero arguments
        // are passed as fixed values.
        SlideDateTimeDialogFragment.newInstance(b.listener, b.initialDate != null ? b.initialDate : new Date(),
                b.minDate, b.maxDate, b.isClientSpecified24HourTime, b.is24HourTime, 0, 0, b.showClear,
                b.showToast, b.minTime, b.showDateOnly, b.hideYear, b.showTimeOnly, b.landOnTime)
                .show(b.fragmentManager, SlideDateTimeDialogFragment.TAG_SLIDE_DATE_TIME_DIALOG_FRAGMENT);
    }

    public static class Builder {
        private final FragmentManager fragmentManager;
        private SlideDateTimeListener listener;
        private Date initialDate, minDate, maxDate;
        private long minTime;
        private boolean isClientSpecified24HourTime, is24HourTime;
        /**
         * showToast starts true, so rejecting a date below the minimum shows a message by default;
         * every other flag starts false.
         */
        private boolean showClear, showToast = true, showDateOnly, showTimeOnly, hideYear, landOnTime;

        /**
         * The fragment manager is required up front because show uses it to add the dialog.
         */
        public Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setListener(SlideDateTimeListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setInitialDate(Date initialDate) {
            this.initialDate = initialDate;
            return this;
        }

        /** Milliseconds since the epoch; 0 or less sets no minimum. */
        public Builder setMinDate(long minDate) {
            // Both forms are kept: setMinDate(0) gives a null minDate with minTime 0, while a
            // positive value sets both to the same instant.
            this.minDate = minDate > 0 ? new Date(minDate) : null;
            this.minTime = minDate;
            return this;
        }

        public Builder setMaxDate(Date maxDate) {
            this.maxDate = maxDate;
            return this;
        }

        public Builder setIs24HourTime(boolean is24HourTime) {
            // The extra flag records that the caller made a choice, so is24HourTime false counts
            // as an explicit setting, not as unset.
            this.isClientSpecified24HourTime = true;
            this.is24HourTime = is24HourTime;
            return this;
        }

        public Builder setShowClear(boolean showClear) {
            this.showClear = showClear;
            return this;
        }

        public Builder setShowToast(boolean showToast) {
            this.showToast = showToast;
            return this;
        }

        public Builder setShowDateOnly(boolean showDateOnly) {
            this.showDateOnly = showDateOnly;
            return this;
        }

        public Builder hideYear(boolean hideYear) {
            this.hideYear = hideYear;
            return this;
        }

        public Builder setLandOnTime(boolean landOnTime) {
            this.landOnTime = landOnTime;
            return this;
        }

        /**
         * Setters called on this builder after build still change what a later show passes, since
         * show reads the shared fields.
         */
        public SlideDateTimePicker build() {
            return new SlideDateTimePicker(this);
        }
    }
}
