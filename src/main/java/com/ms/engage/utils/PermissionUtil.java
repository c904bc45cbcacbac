/*
 * Checks and requests Android runtime permissions for storage, camera and audio. The check methods
 * report whether every permission in a group is granted, and the ask methods request only the ones
 * still missing. showPermissionDialogSetting sends a user who has denied a permission to the app's
 * settings page. storagePermissions picks the storage group by platform version, so callers never
 * name those permissions. Each public entry point does nothing, or returns false, for a null
 * context or activity.
 */
package com.ms.engage.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ms.engage.R;

import java.util.ArrayList;

/**
 * Runtime permissions for the camera, the microphone and shared storage. The screens handle the
 * answer in onRequestPermissionsResult under request code 1000 unless they pass their own.
 */
public class PermissionUtil {

    /**
     * Package-private so classes in this package can match the default code. The ask methods that
     * take no code use it.
     */
    static final int REQUEST_CODE = 1000;

    /**
     * Android 13 (API 33) and later split media reads into separate image and video permissions.
     * Android 10 through 12 need only read access, and older versions also need write access.
     */
    private static String[] storagePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    /**
     * Every listed permission must be granted. A null context gives false, and an empty list gives
     * true.
     */
    private static boolean hasAll(Context context, String... permissions) {
        if (context == null)
            return false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /**
     * Only permissions not yet granted are requested. When none are missing, no request is made
     * and no onRequestPermissionsResult call follows, so a caller should check first rather than
     * wait for one.
     */
    private static void askMissing(Activity activity, int requestCode, String... permissions) {
        if (activity == null)
            return;
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        }
        if (!missing.isEmpty())
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
    }

    public static boolean checkStoragePermission(Context context) {
        return hasAll(context, storagePermissions());
    }

    public static boolean checkCameraPermission(Context context) {
        return hasAll(context, Manifest.permission.CAMERA);
    }

    public static boolean checkAudioPermission(Context context) {
        return hasAll(context, Manifest.permission.RECORD_AUDIO);
    }

    public static void askStorageStatePermission(Activity activity) {
        askStorageStatePermission(activity, REQUEST_CODE);
    }

    public static void askStorageStatePermission(Activity activity, int requestCode) {
        askMissing(activity, requestCode, storagePermissions());
    }

    public static void askCameraStatePermission(Activity activity) {
        askCameraStatePermission(activity, REQUEST_CODE);
    }

    public static void askCameraStatePermission(Activity activity, int requestCode) {
        askMissing(activity, requestCode, Manifest.permission.CAMERA);
    }

    /**
     * Audio requests always report under REQUEST_CODE.
     */
    public static void askAudioPermission(Activity activity) {
        askMissing(activity, REQUEST_CODE, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Tells the user that a denied permission is needed and offers the app's system settings,
     * where it can be granted. When finishOnCancel is set, cancelling closes the screen.
     */
    public static void showPermissionDialogSetting(final Activity activity, String permission, final boolean finishOnCancel) {
        // A screen that is finishing cannot host a dialog, so nothing is shown then.
        if (activity == null || activity.isFinishing())
            return;
        // The readable name is the text after the last dot, with underscores turned into spaces
        // and then lower-cased: "android.permission.RECORD_AUDIO" gives "record audio". Null, or a
        // name with no dot, gives "".
        String name = permission != null && permission.lastIndexOf('.') >= 0
                ? permission.substring(permission.lastIndexOf('.') + 1).replace('_', ' ').toLowerCase() : "";
        new AlertDialog.Builder(activity)
                .setTitle(R.string.permission)
                .setMessage(activity.getString(R.string.permission) + ": " + name)
                .setPositiveButton(R.string.settings_str, (dialog, which) -> {
                    // Opens this app's details page in system settings, where the user can grant
                    // permissions the app can no longer ask for.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    dialog.dismiss();
                    if (finishOnCancel)
                        activity.finish();
                })
                .show();
    }
}
