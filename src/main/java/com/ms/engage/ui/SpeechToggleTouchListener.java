/*
 * Touch listener on the compose screen's microphone icon that starts or stops speech recognition
 * using the isSpeechStopped flag held on MAComposeScreen. When the audio permission is missing, it
 * asks for the permission instead and leaves recognition alone. The recognizer and intent are
 * created by the caller and only used here.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ms.engage.R;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.widget.TextAwesome;

public final class SpeechToggleTouchListener implements View.OnTouchListener
{
    public final MAComposeScreen composeScreen;
    public final TextAwesome textAwesome;
    public final SpeechRecognizer speechRecognizer;
    public final Intent recognizerIntent;

    public SpeechToggleTouchListener(MAComposeScreen composeScreen, TextAwesome textAwesome, SpeechRecognizer speechRecognizer, Intent recognizerIntent)
    {
        this.composeScreen = composeScreen;
        this.textAwesome = textAwesome;
        this.speechRecognizer = speechRecognizer;
        this.recognizerIntent = recognizerIntent;
    }

    // Toggles speech recognition on each touch once the audio permission is granted
    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        // The permission is checked on each touch, so a grant made after the screen opened takes
        // effect at once.
        boolean hasAudioPermission = PermissionUtil.checkAudioPermission(composeScreen._instance.get());
        // The result is false when recognition is toggled, so the view's normal touch handling
        // continues, and true when only the permission was requested.
        boolean consumed = true;
        if (hasAudioPermission) {
            String message;
            // When recognition is stopped, it turns the icon red, starts listening and clears the
            // flag. Otherwise it stops listening and sets the flag, so each handled touch flips
            // between the two states.
            if (composeScreen.isSpeechStopped) {
                textAwesome.setTextColor(ContextCompat.getColor(composeScreen._instance.get(), R.color.alert_red));
                speechRecognizer.startListening(recognizerIntent);
                composeScreen.isSpeechStopped = false;
                message = "speech start";
            } else {
                speechRecognizer.stopListening();
                composeScreen.isSpeechStopped = true;
                message = "speech stop";
            }
            Log.v("@@", message);
            consumed = false;
        } else {
            // The permission request goes to the parent activity when there is one and to the
            // compose screen otherwise, and the chosen activity must be a BaseActivity.
            PermissionUtil.askAudioPermission((BaseActivity) (composeScreen.getParent() == null ? composeScreen._instance.get() : composeScreen.getParent()));
        }
        return consumed;
    }
}
