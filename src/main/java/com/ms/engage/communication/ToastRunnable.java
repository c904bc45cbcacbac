/*
 * Shows a long toast with the string resource given at construction, using the context from
 * EngageApp.baseAppIntsance rather than a caller-supplied one.
 */
package com.ms.engage.communication;

import android.widget.Toast;

import com.ms.engage.EngageApp;
import com.ms.engage.widget.MAToast;

public final class ToastRunnable implements Runnable {
    public final int messageResId;

    public ToastRunnable(int messageResId) {
        this.messageResId = messageResId;
    }

    @Override
    public void run() {
        MAToast.makeText(EngageApp.baseAppIntsance.get(), messageResId, Toast.LENGTH_LONG);
    }
}
