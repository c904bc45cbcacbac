/*
 * Records a voice clip with MediaRecorder and hands it to a preview screen as an attachment. One
 * record button toggles between idle and recording by the string resource id stored in its tag.
 * Stopping, by tap or by the four-minute limit through onInfo, wraps the file in a
 * CustomGalleryItem and starts AttachmentPreviewActivity for a result. That result is either
 * passed back to the caller or sets the screen up for another take. Building the views is deferred
 * until PushService is running, so the view fields stay null until callOnCreate has run.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.service.AudioExoService;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.PressEffectHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class AudioRecordingForAttachment extends EngageBaseActivity implements MediaRecorder.OnInfoListener {
    /**
     * Built in callOnCreate; callOnStart, finishRecordingAndAttach and onResume all use it, so
     * each of them needs callOnCreate to have run first.
     */
    MAToolBar toolBar;
    /**
     * Set true only after mediaRecorder.start() succeeds and back to false whenever
     * stopAudioRecording2 releases the recorder; onClick and onKeyDown branch on it.
     */
    private boolean isRecording;
    /**
     * Holds the items sent to the preview as "captured_list"; a result code of 2012 clears it.
     */
    private final ArrayList<CustomGalleryItem> capturedItems = new ArrayList<>();
    /**
     * Every context, listener and dialog owner in this class comes from this reference, which
     * onCreate sets before anything else reads it.
     */
    protected WeakReference<AudioRecordingForAttachment> _instance;

    private MediaRecorder mediaRecorder;
    private ImageButton recordButton;
    private ImageView micImage, micImageInside;
    private boolean fromMediaUpload;
    private Chronometer recordTimer;
    private File recordingFile;
    /**
     * A System.nanoTime() stamp taken when recording starts; the attachment's duration is derived
     * from it, not from the Chronometer.
     */
    private long recordStartTime = 0;
    private String convId = "";
    /**
     * fromAttachment comes from the preview's 2012 result; when it is set and a take exists,
     * cancel and back reset for a new take instead of closing.
     */
    private boolean fromAttachment = false, fromChat;
    /**
     * Forwarded to the preview at most once; finishRecordingAndAttach sets it to null after use,
     * so later takes send no message.
     */
    private String defaultMessage = "";
    /**
     * Kept as a field so onClick can dismiss it when its discard or keep button is pressed.
     */
    AppCompatDialog dialog;


    /**
     * Stops and releases the recorder, restores the idle look and builds the attachment item. It
     * then opens the preview with requestCode 1 and leaves only an attach text button on the
     * toolbar. Both the stop tap and the max-duration callback call it.
     */
    private void finishRecordingAndAttach() {
        stopAudioRecording2();
        recordTimer.stop();
        CustomGalleryItem audioItem = new CustomGalleryItem();
        String duration = "";
        // Elapsed nanoseconds since recording began; seconds and spentTime below are the same
        // whole-second value.
        long recordEndTime = System.nanoTime() - recordStartTime;
        long seconds = TimeUnit.SECONDS.convert(recordEndTime, TimeUnit.NANOSECONDS);
        final long spentTime = TimeUnit.SECONDS.convert(recordEndTime, TimeUnit.NANOSECONDS);
        // Example: 45 s gives "00:45 sec" and 75 s gives "01:15 min". Exactly 60 s is not above
        // 60, so it gives "01:00 sec". The first field is always total seconds divided by 60,
        // whatever the unit word.
        if (spentTime > 60) {
            long minutes = TimeUnit.MINUTES.convert(recordEndTime, TimeUnit.NANOSECONDS);
            if (minutes > 60) {
                duration = String.format("%02d:%02d", spentTime / 60, spentTime % 60) + " " + "hrs";
            } else {
                duration = String.format("%02d:%02d", spentTime / 60, spentTime % 60) + " " + "min";
            }
        } else {
            duration = String.format("%02d:%02d", spentTime / 60, spentTime % 60) + " " + "sec";
        }

        audioItem.durationStr = duration;

        micImage.setVisibility(View.GONE);
        micImageInside.setVisibility(View.VISIBLE);
        Drawable drawable = ContextCompat.getDrawable(_instance.get(), R.drawable.theme_ring);
        drawable.setColorFilter(ContextCompat.getColor(_instance.get(), R.color.home_text_color), PorterDuff.Mode.SRC_ATOP);
        micImageInside.setBackground(drawable);
        recordTimer.setTextColor(getResources().getColor(R.color.gray_holo_light));
        micImage.setAnimation(null);
        micImageInside.setImageResource(R.drawable.microphone_unfill);
        recordButton.setTag(R.string.tap_to_record);
        recordButton.setImageResource(R.drawable.capture);

        // The item points at the recorded file in place; its id is the File's hash code and its
        // size is the byte length at this moment.
        audioItem.sdcardPath = recordingFile.getPath();
        audioItem.mimeType = "audio";
        audioItem.id = String.valueOf(recordingFile.hashCode());
        audioItem.fileName = recordingFile.getName();
        audioItem.fileSize = String.valueOf(recordingFile.length());
        audioItem.updatedAt = System.currentTimeMillis();
        audioItem.isSeleted = false;
        audioItem.type = FileUtility.getExtentionOfFile(audioItem.fileName);

        // The same minutes:seconds value as durationStr but with no unit, for example "01:15" for
        // 75 s.
        audioItem.duration = String.format("%02d:%02d", seconds / 60, seconds % 60);

        // Whether a second item counts as a duplicate depends on how CustomGalleryItem defines
        // equality.
        if (!capturedItems.contains(audioItem))
            capturedItems.add(audioItem);

        // uncheck all captured items
        for (int i = 0; i < capturedItems.size(); i++) {
            capturedItems.get(i).isSeleted = false;
        }

        // Marks the move to another screen as intended before the activity is started; the flag
        // belongs to the base activity.
        isActivityPerformed = true;

        Intent intent = attachmentPreviewIntent();
        intent.putExtra("headerName", "Audio");
        intent.putExtra("captured_list", capturedItems);
        intent.putExtra("convId", convId);
        intent.putExtra("fromAudio", true);
        intent.putExtra("fromChat", fromChat);
        intent.putExtra("fromMediaUpload", fromMediaUpload);
        // Upload-context flags from the launching intent are copied to the preview, with false or
        // empty defaults when missing.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            intent.putExtra("fromCompose", extras.getBoolean("fromCompose", false));
            intent.putExtra("fromUploadFile", extras.getBoolean("fromUploadFile", false));
            intent.putExtra("folderId", extras.getString("folderId", ""));
            intent.putExtra("currentSelDocID", extras.getString("currentSelDocID", ""));
            intent.putExtra("fromUploadNewVersion", extras.getBoolean("fromUploadNewVersion", false));

        }
        if (defaultMessage != null) intent.putExtra("defaultMessage", defaultMessage);
        defaultMessage = null;
        startActivityForResult(intent, 1);
        UiUtility.startActivityTransition(_instance.get());
        // finishRecordingAndAttach sets up this attach action, and onResume removes it again when
        // the user comes back.
        toolBar.removeAllActionViews();
        toolBar.setTextButtonAction(R.string.str_attach, getString(R.string.str_attach), _instance.get());
    }

    /**
     * Titles the screen as a voice message for chat and as audio otherwise; it reads toolBar, so
     * callOnCreate must run before it.
     */
    private void callOnStart() {
        ((TextView) toolBar.getTitleView()).setText(getString(fromChat ? R.string.voice_message : R.string.audio));
    }

    /**
     * Binds views and reads the launch extras. With no extras at all it closes the screen, and the
     * timer, button and mic fields then stay null.
     */
    protected void callOnCreate() {


        Toolbar header = findViewById(R.id.headerBar);
        toolBar = new MAToolBar(_instance.get(), header);
        toolBar.setActivityName("", _instance.get(), true);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // convId may come back null when the key is missing, because this call has no default.
            convId = extras.getString("convId");
            defaultMessage = extras.getString("defaultMessage", "");
            fromChat = extras.getBoolean("isChat");
            fromMediaUpload = extras.getBoolean("fromMediaUpload");
            recordTimer = findViewById(R.id.record_time_txt);
            recordTimer.setVisibility(View.VISIBLE);
            // Setting the base to now makes the Chronometer show zero until a take starts.
            recordTimer.setBase(SystemClock.elapsedRealtime());

            // MARK:- RECORD BUTTON
            recordButton = findViewById(R.id.record_btn);
            recordButton.setImageResource(R.drawable.capture);
            // The tag carries the R.string id itself; onClick parses it back to tell whether a tap
            // starts or stops recording.
            recordButton.setTag(R.string.tap_to_record);
            PressEffectHelper.attach(recordButton);

            //	MARK:- MIC IMAGE
            micImage = findViewById(R.id.mic_img);
            micImageInside = findViewById(R.id.mic_img_inside);
            Drawable drawable = ContextCompat.getDrawable(_instance.get(), R.drawable.theme_ring);
            drawable.setColorFilter(ContextCompat.getColor(_instance.get(), R.color.home_text_color), PorterDuff.Mode.SRC_ATOP);
            micImageInside.setBackground(drawable);
            micImageInside.setVisibility(View.VISIBLE);
            micImage.setVisibility(View.GONE);

            //	MARK:- HEADER LYT
            LinearLayout headerLyt = findViewById(R.id.headerbar_lyt);

            micImageInside.setImageResource(R.drawable.microphone_unfill);
            micImageInside.setColorFilter(ContextCompat.getColor(_instance.get(), R.color.home_text_color));
            micImage.setColorFilter(ContextCompat.getColor(_instance.get(), R.color.home_text_color));
            // The record tooltip is shown only while the Utility flag allows it; starting a take
            // updates that flag and hides the tooltip.
            if (Utility.isToolTipVisible(_instance.get())) {
                findViewById(R.id.lyt_tooltip).setVisibility(View.VISIBLE);
                findViewById(R.id.tooltip_arrow).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.lyt_tooltip).setVisibility(View.GONE);
                findViewById(R.id.tooltip_arrow).setVisibility(View.GONE);
            }
            // Taps on the record button go to this activity's onClick.
            recordButton.setOnClickListener(_instance.get());
        } else {
            handleBackKey();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.record_btn) {
            // The tag is an Integer resource id, so toString followed by parseInt gives the same
            // id back for the comparison.
            if (Integer.parseInt(view.getTag().toString()) == R.string.tap_to_record) {

                // Outside chat, and unless the app type is 6, a new take is refused once 10 or
                // more attachments are selected. An alert is shown and nothing is recorded.
                if (EngageApp.getAppType() != 6 && !fromChat) {
                    if (Cache.SELECTED_ATTACHMENT_COUNT >= 10) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(_instance.get(), R.style.customMaterialDialogNoTiitle);
                        builder.setMessage(R.string.str_max_attachment_reached);
                        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alert = builder.create();
                        UiUtility.showThemeAlertDialog(alert, _instance.get(), null);
                        return;
                    }
                }
                // The recording look and the stop tag are applied before the recorder is created;
                // if starting fails, resetRecordingUi below undoes them.
                micImage.setVisibility(View.VISIBLE);
                micImageInside.setBackground(null);
                recordTimer.setTextColor(getResources().getColor(R.color.gray_holo_dark));
                recordButton.setImageResource(R.drawable.start_record);
                recordButton.setTag(R.string.tap_to_stop);

                recordTimer.setBase(SystemClock.elapsedRealtime());
                recordTimer.start();

                recordingFile = new File(FileUtility.getTempDocsFolder(_instance.get()), FileUtility.getAttachmentFileName(3));
                recordStartTime = System.nanoTime();

                final File outputFile = recordingFile;
                Log.d("AudioRecordingForAttachment", "startAudioRecording() - START");

                try {
                    // Any clip playing through AudioExoService is stopped before the recorder is
                    // set up.
                    AudioExoService.Companion.stopPlaying(_instance.get());
                    recordingFile = outputFile;
                    mediaRecorder = new MediaRecorder();
                    mediaRecorder.reset();
                    mediaRecorder.setOnInfoListener(_instance.get());
                    Utility.setAudioRecording(outputFile, mediaRecorder);
                    // When this limit passes, MediaRecorder reports MAX_DURATION_REACHED to
                    // onInfo, which finishes the take just as a stop tap would.
                    mediaRecorder.setMaxDuration(240000);// 240 sec = 4 minutes
                    mediaRecorder.prepare();
                    mediaRecorder.start();
                    isRecording = true;
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("AudioRecordingForAttachment", "startAudioRecording() - END");
                // A recorder that failed to start is released and the screen goes back to idle.
                if (!isRecording) {
                    resetRecordingUi();
                    return;
                }
                // A full turn every 1200 ms around the mic image's own centre, repeating until
                // setAnimation(null) clears it.
                RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                        (float) 0.5, Animation.RELATIVE_TO_SELF, (float) 0.5);
                rotate.setInterpolator(new LinearInterpolator());
                rotate.setRepeatCount(Animation.INFINITE);
                rotate.setDuration(1200);
                micImage.setAnimation(rotate);
                micImage.startAnimation(rotate);
                // GONE the tooltip text of record
                Utility.updateToolTipVisibility(_instance.get());
                findViewById(R.id.lyt_tooltip).setVisibility(View.GONE);
                findViewById(R.id.tooltip_arrow).setVisibility(View.GONE);
            } else {
                finishRecordingAndAttach();
            }
        } else if (view.getId() == R.id.action_cancel) {
            // After a 2012 result marked as an attachment return, cancel with a take present
            // resets for a new take and keeps the screen open.
            if (fromAttachment && capturedItems.size() > 0) {
                fromAttachment = false;
                resetRecordingUi();
                return;
            }
            // Otherwise the take file is deleted and the screen closes; stopAudioRecording2 does
            // nothing if no recorder exists.
            if (recordingFile != null) {
                recordingFile.delete();
            }

            stopAudioRecording2();
            handleBackKey();
        } else if (view.getId() == R.id.signout_yes_btn_id) {

            if (dialog != null)
                dialog.dismiss();
            stopAudioRecording2();
            // Discard deletes the take.
            if (recordingFile != null) {
                recordingFile.delete();
            }
            handleBackKey();

        } else if (view.getId() == R.id.signout_no_btn_id) {

            if (dialog != null)
                dialog.dismiss();

        } else {
            super.onClick(view);
        }
    }

    /**
     * Releases any recorder and puts the button, mic images and timer back to the idle state. The
     * recorded file, if any, is left on disk.
     */
    private void resetRecordingUi() {
        stopAudioRecording2();
        recordTimer.stop();
        micImage.setVisibility(View.GONE);
        micImageInside.setVisibility(View.VISIBLE);
        recordTimer.setTextColor(getResources().getColor(R.color.gray_holo_light));
        micImage.setAnimation(null);
        micImageInside.setImageResource(R.drawable.microphone_unfill);
        recordButton.setTag(R.string.tap_to_record);
        recordButton.setImageResource(R.drawable.capture);
        recordTimer.setBase(SystemClock.elapsedRealtime());
    }

    /**
     * stop() comes before release(). stop() throws a RuntimeException if called too soon after
     * start; such an exception is logged here, and the recorder is released all the same.
     */
    private void stopAudioRecording2() {
        Log.d("AudioRecordingForAttachment", "stopAudioRecording() - START ");
        try {
            // With no recorder this is a no-op, so callers can call it whether or not a take is
            // running.
            if (mediaRecorder != null) {
                Log.d("AudioRecording", "Stop Audio Recording!!!");
                try {
                    mediaRecorder.stop();
                } finally {
                    mediaRecorder.release();
                    mediaRecorder = null;
                    // Resetting the flag in finally keeps isRecording false whenever mediaRecorder
                    // is null, even when stop() throws.
                    isRecording = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("AudioRecordingForAttachment", "stopAudioRecording() - END ");
    }

    /**
     * Closes the screen with a slide-to-bottom transition, marking the close as intended for the
     * base activity first.
     */
    private void handleBackKey() {
        isActivityPerformed = true;
        finish();
        UiUtility.endActivityTransitionToBottom(_instance.get());
    }

    /**
     * The preview intent is built only here; because the method is protected, a subclass can
     * return a different target.
     */
    protected Intent attachmentPreviewIntent() {
        return new Intent(_instance.get(), AttachmentPreviewActivity.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A confirmed preview returns its data as this activity's own result and closes, so the
        // caller gets the attachment directly.
        if (resultCode == Activity.RESULT_OK) {
            isActivityPerformed = true;
            Log.d("AudioRecorder", "onActivityResult() data - " + data);
            setResult(resultCode, data);
            finish();
            UiUtility.endActivityTransitionToBottom(_instance.get());
            fromAttachment = false;
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // Cancelling a preview opened with requestCode 1 closes this screen too.
            if (requestCode == 1) {
                handleBackKey();
            }
            fromAttachment = false;
        }

        // 2012 is neither RESULT_OK nor RESULT_CANCELED, so only this branch handles it; it drops
        // the old take and rereads fromAttachment.
        if (resultCode == 2012) {
            capturedItems.clear();
            if (data != null) fromAttachment = data.getBooleanExtra("isFromAttachment", false);
            recordTimer.setBase(SystemClock.elapsedRealtime());
            if (!fromChat) {
                recordTimer.setBase(SystemClock.elapsedRealtime());
            }
        }
        // super is called last, after any finish() above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // To hide header bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_audio_recorder_layout);
        Log.d("AudioRecordingForAttachment", "onCreate() - BEGIN ");

        _instance = new WeakReference<>(this);

        // If the push service is not running yet, onServiceStartCompleted calls callOnCreate later
        // instead.
        if (PushService.isRunning) {
            callOnCreate();
        }
        Log.d("AudioRecordingForAttachment", "onCreate() - END ");
    }

    @Override
    protected void onDestroy() {
        Log.d("AudioRecording", "onDestroy() - START");
        super.onDestroy();
        Log.d("AudioRecording", "onDestroy() - END");
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        Log.d("CHATAudioRecording", "onInfo() - START ");

        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            Log.d("CHATAudioRecording", "onInfo() - MEDIA_RECORDER_INFO_MAX_DURATION_REACHED ");
            finishRecordingAndAttach();
        }
        Log.d("AudioRecording", "onInfo() - END ");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back behaves like cancel: it resets for a new take after a return from the preview,
            // and otherwise deletes the take before closing; while recording it asks first and
            // keeps the take until Discard is chosen.
            if (fromAttachment && capturedItems.size() > 0) {
                fromAttachment = false;
                resetRecordingUi();
                return super.onKeyDown(keyCode, event);
            }

            // The file is deleted only when not recording; during a take it is kept until Discard
            // is chosen in the dialog.
            if (recordingFile != null && !isRecording) {
                recordingFile.delete();
            }
            if (isRecording) {
                dialog = UiUtility.getDialogBox(_instance.get(), _instance.get(), getString(R.string.discard), getString(R.string.stop_recording));
                dialog.show();
                return super.onKeyDown(keyCode, event);
            } else {
                stopAudioRecording2();
                handleBackKey();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button closes through handleBackKey; true is returned for every item, so none
        // are passed on.
        if (item.getItemId() == android.R.id.home) {
            handleBackKey();
        }
        return true;
    }

    @Override
    protected void onPause() {
        Log.d("AudioRecording", "onPause() - START ");
        super.onPause();
        // Leaving the screen while a recorder exists ends the take without attaching it; the
        // partial file stays in the temp folder.
        if (mediaRecorder != null) {
            resetRecordingUi();
        }
        Log.d("AudioRecording", "onPause() - END ");
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For each permission in order, the first one that would show a rationale closes the
        // screen. The first one still not granted without a rationale opens the settings dialog
        // instead. Each case stops the loop.
        if (requestCode == 1000) {
            // for denied case
            for (int i = 0; i < permissions.length; i++) {
                if (permissions.length > 0) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        isActivityPerformed = true;
                        finish();
                        break;
                    } else if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                        PermissionUtil.showPermissionDialogSetting(_instance.get(), permissions[i], true);
                        break;
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    protected void onResume() {
        Log.d("AudioRecordingForAttachment", "onResume() - START ");
        super.onResume();
        // Drops the attach action added by finishRecordingAndAttach when the user returns from the
        // preview. Before the push service has started, callOnCreate has not built the toolbar yet.
        if (toolBar != null)
            toolBar.removeAllActionViews();
        Log.d("AudioRecordingForAttachment", "onResume() - END ");
    }

    @Override
    public void onServiceStartCompleted() {
        Log.d("AudioRecordingForAttachment", "onServiceStartCompleted() : BEGIN ");
        super.onServiceStartCompleted();
        callOnCreate();
        callOnStart();
        Log.d("AudioRecordingForAttachment", "onServiceStartCompleted() : END ");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("AudioRecordingForAttachment", "onStart() - START ");
        // The title is set here only when callOnCreate has already run from onCreate; otherwise
        // onServiceStartCompleted sets it.
        if (PushService.isRunning) {
            callOnStart();
        }

        // Without audio permission a request is made and onStart returns early;
        // onRequestPermissionsResult handles a denial.
        if (!PermissionUtil.checkAudioPermission(_instance.get())) {
            PermissionUtil.askAudioPermission(_instance.get());
            return;
        }

        Log.d("AudioRecordingForAttachment", "onStart() - END ");
    }

    @Override
    protected void onStop() {
        Log.d("AudioRecording", "onStop() - START");
        super.onStop();
        Log.d("AudioRecording", "onStop() - END");
    }

}
