package com.ms.engage.datetimepicker;

import java.util.Date;

/**
 * Told what the user did in the picker. Only the chosen date must be handled; cancel and clear do
 * nothing unless overridden.
 */
public abstract class SlideDateTimeListener {

    public abstract void onDateTimeSet(Date date);

    public void onDateTimeCancel() {
    }

    public void onDateTimeClear() {
    }
}
