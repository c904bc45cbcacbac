/*
 * Runs a four-digit PIN set-or-change screen with an on-screen keypad and stores the result in the
 * settings shared preferences under "passcode_lock_string" and "passcode_lock". onCreate reads
 * whether a PIN already exists and the "extraInfo" launch mode, then wires the pin boxes and
 * keypad. Digit taps fill enteredPasscode, and verifyEnteredPasscode moves through old PIN, new
 * PIN and confirmation; pendingPasscode and the prompt text hold that state. After a save it may
 * offer touch ID dialogs, and each exit sets its own result code (RESULT_OK, 0, 100, 200, 300 or
 * 400) for the caller. Lifecycle hooks write minimise and PIN-shown flags into the pulse
 * preferences.
 */
package com.ms.engage.ui

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Dialog
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.ms.engage.EngageApp
import com.ms.engage.R
import com.ms.engage.communication.PushService
import com.ms.engage.utils.Constants
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.PulsePreferencesUtility
import com.ms.engage.utils.SettingPreferencesUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar
import java.lang.ref.WeakReference

/**
 * Preferences are written with commit() throughout, so each write finishes synchronously before
 * the next step such as finish(); this lint check is suppressed for that reason.
 */
@SuppressLint("ApplySharedPref")
class SetPasscodeScreen : AppCompatActivity(), View.OnClickListener, View.OnTouchListener {
    /**
     * Read once in onCreate from "passcode_lock". When true, a PIN already exists and the flow
     * starts by asking for the old one.
     */
    private var passcodeLockEnabled = false
    /**
     * Taken from the "extraInfo" extra and 0 when absent. Mode 0 shows the policy prompt and picks
     * RESULT_OK and restart paths; mode 2 skips the touch ID offer dialog.
     */
    private var launchMode = 0
    /**
     * First entry of the new PIN, waiting to be confirmed. Null or empty means no new PIN has been
     * entered yet.
     */
    private var pendingPasscode: String? = null
    private lateinit var pinBoxes: Array<EditText?>
    /**
     * Digits typed so far, from 0 to 4 characters. Its length is also the index of the next pin
     * box to fill.
     */
    private var enteredPasscode: String = ""
    private var promptView: TextView? = null
    /**
     * Set only by onNewIntent when the activity was reordered to the front. finish() reads it to
     * decide whether to bring the task forward.
     */
    private var newIntentReceived = false
    private var toolBar: MAToolBar? = null
    /**
     * True only between onCreate and the first onStart, so that onStart forwards nothing on the
     * initial start.
     */
    var isFromCreate: Boolean = false
    var errorString: String = ""
    protected var instance: WeakReference<SetPasscodeScreen>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate() - BEGIN")
        // A window feature must be requested before content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        Utility.setStatusBarColor(this,R.color.theme_color_dark)
        super.onCreate(savedInstanceState)
        isFromCreate = true
        this.setContentView(R.layout.passcode_lock_layout)
        instance = WeakReference(this)

        // All wiring below runs only when PushService.isRunning; otherwise just the bare layout is
        // set.
        if (PushService.isRunning) {
            this.promptView = this.findViewById<View>(R.id.passcodelock_prompt) as TextView
            val settings: SharedPreferences = getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, MODE_PRIVATE)
            this.passcodeLockEnabled = settings.getBoolean("passcode_lock", false)

            val t = findViewById<View>(R.id.headerBar) as Toolbar
            toolBar = MAToolBar(instance!!.get(), t)

            var sheetName: String
            // The toolbar title reads "change" when a PIN is already stored and "set" otherwise.
            if (this.passcodeLockEnabled) {
                sheetName = getString(R.string.str_change_pin)
                toolBar!!.setActivityName(sheetName, instance!!.get())
            } else {
                sheetName = getString(R.string.str_set_passcode)
                toolBar!!.setActivityName(sheetName, instance!!.get())
            }

            if (intent != null) {
                val b = intent.extras
                if (b != null) {
                    // The extra is cast straight to Int. When the key is missing, launchMode keeps
                    // its default of 0.
                    if (b.get("extraInfo") != null) {
                        launchMode = b.get("extraInfo") as Int
                    }
                }

                // Only mode 0 shows the explanatory prompt. Its wording depends on
                // EngageApp.hasFingerPrintHardwareSupport being 1, which is checked right after
                // Utility.hasFingerPrintHardwareSupport is called.
                if (launchMode == 0) {
                    this.findViewById<View>(R.id.passcode_more_info_prompt).visibility = View.VISIBLE
                    Utility.hasFingerPrintHardwareSupport(instance!!.get())
                    if (EngageApp.hasFingerPrintHardwareSupport == 1) {
                        (this.findViewById<View>(R.id.passcode_more_info_prompt) as TextView).text = String.format(getString(com.ms.engage.R.string.pincode_touch_policy_change_msg), Utility.getApplicationName(instance!!.get()))
                    } else {
                        (this.findViewById<View>(R.id.passcode_more_info_prompt) as TextView).text = String.format(getString((com.ms.engage.R.string.pincode_policy_change_msg)), Utility.getApplicationName(instance!!.get()))
                    }
                } else {
                    this.findViewById<View>(R.id.passcode_more_info_prompt).visibility = View.GONE
                }
                promptView!!.text = getString(R.string.enter_your_pin_str)
            }
            // --- START: Initialize 4 separate pin entry fields ---
            this.enteredPasscode = ""
            // There are four boxes, one per digit position. The digit handler and onEraseDigit
            // index them by enteredPasscode.length.
            pinBoxes = arrayOfNulls(4)
            pinBoxes[0] = this.findViewById<View>(R.id.pinBox0) as EditText
            pinBoxes[1] = this.findViewById<View>(R.id.pinBox1) as EditText
            pinBoxes[2] = this.findViewById<View>(R.id.pinBox2) as EditText
            pinBoxes[3] = this.findViewById<View>(R.id.pinBox3) as EditText

            // Disable system keyboard for all pin boxes
            pinBoxes[0]!!.setOnTouchListener(this)
            // Each box gets the touch handler that consumes taps, so touching a box never opens
            // the system keyboard.
            pinBoxes[1]!!.setOnTouchListener(this)
            pinBoxes[2]!!.setOnTouchListener(this)
            pinBoxes[3]!!.setOnTouchListener(this)

            // Focus first box
            pinBoxes[0]!!.requestFocus()
            // The soft keyboard stays hidden; input comes only from the keypad buttons.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            // --- END: Initialize 4 separate pin entry fields ---

            MAThemeUtil.setPinBoxColor(pinBoxes[0]!!)
            MAThemeUtil.setPinBoxColor(pinBoxes[1]!!)
            MAThemeUtil.setPinBoxColor(pinBoxes[2]!!)
            MAThemeUtil.setPinBoxColor(pinBoxes[3]!!)

            // Numeric keypad listeners
            findViewById<Button>(R.id.button0).setOnClickListener(keypadListener)
            findViewById<View>(R.id.button1).setOnClickListener(keypadListener)
            findViewById<View>(R.id.button2).setOnClickListener(keypadListener)
            findViewById<View>(R.id.button3).setOnClickListener(keypadListener)
            findViewById<View>(R.id.button4).setOnClickListener(keypadListener)
            findViewById<View>(R.id.button5).setOnClickListener(keypadListener)
            findViewById<View>(R.id.button6).setOnClickListener(keypadListener)
            findViewById<View>(R.id.button7).setOnClickListener(keypadListener)
            findViewById<View>(R.id.button8).setOnClickListener(keypadListener)
            findViewById<View>(R.id.button9).setOnClickListener(keypadListener)
            // Erase uses its own listener, separate from the shared digit listener.
            findViewById<View>(R.id.button_erase).setOnClickListener(ClickDispatcher3(this, 3))

            // If passcode already enabled, user must verify old passcode first
            if (this.passcodeLockEnabled) {
                // Leaving pendingPasscode null and setting the "old PIN" prompt is what makes
                // verifyEnteredPasscode run its old-PIN check first.
                this.pendingPasscode = null
                promptView!!.text = getString(R.string.enter_your_old_pin_str)
                clearPinBoxes()
            }

            // --- PASSCODE LOCK BUTTON THEMING ---
            val lockBtnIds = intArrayOf(
                R.id.button0, R.id.button1, R.id.button2, R.id.button3,
                R.id.button4, R.id.button5, R.id.button6, R.id.button7,
                R.id.button8, R.id.button9, R.id.button_erase
            )
            // Applies the theme to every digit key and the erase key.
            for (id in lockBtnIds) {
                val btn = findViewById<Button>(id)
                MAThemeUtil.setPinBtnColor(btn)
            }
        }

        Log.d(TAG, "onCreate() - END")
    }

    // Handles a complete 4-digit entry: checks the old PIN, asks for confirmation, or saves the new PIN
    private fun verifyEnteredPasscode() {
        // Trimming drops characters at or below a space. Only digits are ever appended, so the
        // length check below is the real test.
        val trimmed = enteredPasscode.trim { it <= ' ' }
        val sharedPreferences = getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, MODE_PRIVATE)
        // Defaults to "" when no PIN is stored, so a first-time setup never matches a typed
        // four-digit entry.
        val savedPasscode = sharedPreferences.getString("passcode_lock_string", "")
        if (trimmed.length == 4) {
            // Old-PIN step: a PIN exists and no new entry is pending yet.
            if (pendingPasscode == null && passcodeLockEnabled) {
                // The step is detected from the prompt text. A correct old PIN changes the prompt
                // to the new-passcode text, so this branch is not entered again.
                if (promptView!!.text.toString().contains("old PIN")) {
                    // A match moves on to new-PIN entry. A mismatch shows a toast and leaves the
                    // old-PIN prompt for another try.
                    if (savedPasscode == trimmed) {
                        pendingPasscode = null
                        promptView!!.setText(R.string.str_enter_new_passcode)
                        clearPinBoxes()
                        return
                    }
                    MAToast.makeText(applicationContext, getString(R.string.str_not_matching_passcode), Toast.LENGTH_LONG)
                    clearPinBoxes()
                    return
                }
            }
            // Confirmation step: a first new entry is waiting.
            if (!pendingPasscode.isNullOrEmpty()) {
                // A matching confirmation saves the PIN and the enabled flag with commit() before
                // any dialog or exit.
                if (trimmed == pendingPasscode) {
                    val editor = sharedPreferences.edit()
                    editor.putString("passcode_lock_string", pendingPasscode)
                    editor.putBoolean("passcode_lock", true)
                    editor.commit()
                    Utility.setIsPasscodeScreenShown(true, applicationContext)
                    // The touch ID path is taken only when this is a first-time PIN (the lock was
                    // not already enabled) and the fingerprint flag is 1.
                    if (!passcodeLockEnabled && EngageApp.hasFingerPrintHardwareSupport == 1) {
                        // In any mode but 2, the offer dialog is shown and the early return keeps
                        // the activity open; its buttons then decide the result and finish.
                        if (launchMode != 2) {
                            // Offer to enable touch ID together with the new PIN
                            val dialog = Dialog(instance!!.get()!!, R.style.nobackgroudDialog)
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                            dialog.setContentView(R.layout.touch_id_dialog)
                            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                            dialog.setCanceledOnTouchOutside(false)
                            dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

                            val yesButtonText = dialog.findViewById<View>(R.id.txt_yes) as TextView
                            val noButtonText = dialog.findViewById<View>(R.id.txt_no) as TextView
                            val titleTv = dialog.findViewById<View>(R.id.txt1) as TextView
                            val descriptionTv = dialog.findViewById<View>(R.id.txt2) as TextView

                            titleTv.text = String.format(getString(R.string.touch_id_alert_title), KUtility.getAppName(instance?.get()!!))
                            descriptionTv.text = getString(R.string.touch_id_alert_msg)
                            yesButtonText.text = getString(R.string.yes_txt)
                            noButtonText.text = getString(R.string.no_txt)

                            dialog.findViewById<View>(R.id.lyt_confirmation).visibility = View.VISIBLE
                            dialog.findViewById<View>(R.id.lyt_error).visibility = View.GONE

                            dialog.setOnDismissListener {
                                dialog.findViewById<View>(R.id.lyt_confirmation).visibility = View.GONE
                            }

                            // Yes and No are handed to separate listener objects built with this
                            // screen and the dialog.
                            yesButtonText.setOnClickListener(DispatchClickListener5(dialog, this, 2))
                            noButtonText.setOnClickListener(ItemClickDispatcher2(this, dialog, 4))
                            dialog.show()
                            return
                        }
                        // In mode 2 there is no offer. Without touch ID permission, the
                        // not-configured dialog takes over and the activity stays open.
                        if (!Utility.checkForTouchIDPermission(instance!!.get())) {
                            showTouchIdNotConfiguredDialog()
                            return
                        }
                        Utility.setTouchIDShown(true, applicationContext)
                        // Result 100 tells the caller that the PIN was saved with touch ID marked
                        // as shown.
                        setResult(100)
                    } else if (launchMode == 0) {
                        MAToast.makeText(instance!!.get(), getString(R.string.str_pin_set), Toast.LENGTH_LONG)
                        val pulseEditor = PulsePreferencesUtility.get(instance!!.get()!!).edit()
                        pulseEditor.putBoolean("ENTER_PIN_SHOWN", true)
                        pulseEditor.commit()
                        setResult(RESULT_OK)
                    } else {
                        setResult(200)
                    }
                    finish()
                    return
                }
                // A mismatched confirmation clears pendingPasscode, so the next four digits are
                // treated as a fresh first entry of the new PIN.
                pendingPasscode = null
                promptView!!.setText(R.string.str_not_matching_new_passcode)
                clearPinBoxes()
                return
            }
            // First entry of the new PIN. Reusing the stored PIN is refused: if "1234" is saved,
            // entering "1234" shows a toast and stays, while "5678" becomes pending and the prompt
            // asks for confirmation.
            if (savedPasscode == trimmed) {
                MAToast.makeText(applicationContext, getString(R.string.str_enter_new_passcode), Toast.LENGTH_SHORT)
            } else {
                pendingPasscode = trimmed
                promptView!!.text = getString(R.string.confirm_pin_str)
            }
        } else {
            // Shown when the trimmed entry is not exactly four characters.
            MAToast.makeText(applicationContext, getString(R.string.str_passcode_length_validation), Toast.LENGTH_LONG)
        }
        // Every path that does not return resets the boxes for the next entry.
        clearPinBoxes()
    }

    /**
     * Empties every box, resets the digit count to zero and refocuses the first box, so the next
     * digit lands at index 0.
     */
    private fun clearPinBoxes() {
        for (i in pinBoxes.indices) {
            pinBoxes[i]!!.setText("")
        }
        enteredPasscode = ""
        pinBoxes[0]!!.requestFocus()
    }

    private fun showTouchIdNotConfiguredDialog() {
        // Shown when touch ID is wanted but not set up. Configure goes to a listener object built
        // with code 0, and Later goes to onTouchIdLaterClick.
        val dialog = Dialog(instance!!.get()!!, R.style.nobackgroudDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.touch_id_dialog)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCanceledOnTouchOutside(false)
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // color to buttons --------
        val yesButtonText = dialog.findViewById<View>(R.id.txt_yes) as TextView
        val noButtonText = dialog.findViewById<View>(R.id.txt_no) as TextView
        val titleTv = dialog.findViewById<View>(R.id.txt1) as TextView
        val descriptionTv = dialog.findViewById<View>(R.id.txt2) as TextView

        // show dialog
        titleTv.text = getString(R.string.touch_id_not_configure_title)
        descriptionTv.text = getString(R.string.str_touchid_want_configured)

        yesButtonText.text = getString(R.string.text_configure)
        noButtonText.text = getString(R.string.text_later)

        dialog.findViewById<View>(R.id.lyt_confirmation).visibility = View.VISIBLE
        dialog.findViewById<View>(R.id.lyt_error).visibility = View.GONE

        // On dismissal the confirmation layout is hidden again.
        dialog.setOnDismissListener {
            dialog.findViewById<View>(R.id.lyt_confirmation).visibility = View.GONE
        }

        yesButtonText.setOnClickListener(ItemActionClickListener(this, dialog, 0))

        noButtonText.setOnClickListener { onTouchIdLaterClick(this, dialog, it) }
        dialog.show()
    }

    override fun finish() {
        // After finishing, if this activity is not the task root and was reordered to the front,
        // its task is moved back to the front.
        super.finish()
        if (!isTaskRoot && newIntentReceived) {
            val activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
            activityManager.moveTaskToFront(taskId, ActivityManager.MOVE_TASK_NO_USER_ACTION)
        }
    }

    override fun onClick(v: View) {
        // Keypad buttons have their own listeners
    }

    /**
     * Property initialisers run during construction, before onCreate, so this listener already
     * exists when onCreate attaches it to the digit keys.
     */
    private val keypadListener = ActivityClickListener(this, 6)

    // Touch event to allow numeric pin entry without showing keyboard
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Returning true consumes the down and up events, so the box never gets the click that
        // would bring up the keyboard; other actions pass through.
        return event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_UP
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request 500 comes from onTouchIdSettingsClick opening the system settings. The returned
        // resultCode is ignored; touch ID permission is checked again, recorded in "isTouchIDSet",
        // and the screen finishes with RESULT_OK either way.
        if (requestCode == 500) {
            val sharedPreferences = SettingPreferencesUtility.get(this)
            if (Utility.checkForTouchIDPermission(instance!!.get())) {
                val editor = sharedPreferences.edit()
                editor.putBoolean("isTouchIDSet", true)
                editor.commit()
                MAToast.makeText(instance!!.get(), getString(R.string.str_touch_id_pin_set), Toast.LENGTH_LONG)
            } else {
                val editor = sharedPreferences.edit()
                editor.putBoolean("isTouchIDSet", false)
                editor.commit()
                MAToast.makeText(instance!!.get(), getString(R.string.str_pin_set), Toast.LENGTH_LONG)
            }
            setResult(RESULT_OK)
            finish()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
        Log.d(TAG, "onActivityResult() END")
    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy() - BEGIN")
        // Mode 0 also marks the app as minimised and not restoring state. In every mode,
        // ENTER_PIN_SHOWN is reset to false.
        val sharedPreferences = PulsePreferencesUtility.get(instance!!.get()!!)
        if (launchMode == 0) {
            val editorLocal = sharedPreferences.edit()
            editorLocal.putBoolean("restoreAppState", false)
            editorLocal.putBoolean("isMinimized", true)
            editorLocal.commit()
        }
        val editorLocal = sharedPreferences.edit()
        editorLocal.putBoolean("ENTER_PIN_SHOWN", false)
        editorLocal.commit()
        super.onDestroy()
        Log.d(TAG, "onDestroy() - END")
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back in mode 0 returns result 0, flags the base activity, and restarts the task at
        // DummyActivityForPassCode. Other modes return 300. Both paths then finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (launchMode == 0) {
                setResult(0)
                if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance!!.get() != null) {
                    BaseActivity.baseIntsance!!.get()!!.isActivityPerformed = true
                }
                // makeRestartActivityTask clears the current task and starts the given component
                // as its new root.
                startActivity(Intent.makeRestartActivityTask(Intent(applicationContext, DummyActivityForPassCode::class.java).component))
            } else {
                setResult(300)
            }
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Only a relaunch carrying the reorder-to-front flag is recorded for finish().
        if ((intent.flags and Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) > 0) {
            newIntentReceived = true
        }
    }

    override fun onResume() {
        Log.d(TAG, "onResume() - BEGIN")
        super.onResume()
        Log.d(TAG, "onResume() - END")
    }

    override fun onStart() {
        Log.d(TAG, "onStart() - BEGIN")
        super.onStart()
        // The first start after onCreate is skipped. Later restarts, such as returning from the
        // settings app, forward onStart to the live base activity.
        if (isFromCreate) {
            isFromCreate = false
        } else if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance!!.get() != null) {
            BaseActivity.baseIntsance!!.get()!!.onStart()
        }
        Log.d(TAG, "onStart() - END")
    }

    override fun getResources(): Resources? {
        // Resources come from the app instance's local resource object while that instance is
        // alive, and fall back to the default resources otherwise.
        if (EngageApp.baseAppIntsance != null && EngageApp.baseAppIntsance!!.get() != null) {
            return EngageApp.baseAppIntsance!!.get()!!.getLocalResObject(super.getResources())
        } else {
            return super.getResources()
        }
    }

    /**
     * Pressing home or switching apps records the app as minimised, flags the base activity and
     * starts the push service background job when one exists.
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        Log.w(TAG, "onUserLeaveHint")
        val sharedPreferences = PulsePreferencesUtility.get(this)
        val editor = sharedPreferences.edit()
        Log.d(TAG, "storing min val as true")
        editor.putBoolean("isMinimized", true)
        editor.commit()
        if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance!!.get() != null) {
            BaseActivity.baseIntsance!!.get()!!.isActivityPerformed = true
        }
        if (PushService.getPushService() != null) {
            PushService.getPushService().startBackgroundJob()
        }
    }

    companion object {
        const val TAG: String = "SetPassCodeScreen"

        /** The touch ID offer's Yes. */
        @JvmStatic
        fun onTouchIdEnableClick(dialog: Dialog, screen: SetPasscodeScreen, view: View) = onDialogViewClick(screen, dialog, view)

        /** Configure, when touch ID is not set up: the settings, or back to the caller. */
        @JvmStatic
        fun onTouchIdSettingsClick(screen: SetPasscodeScreen, dialog: Dialog, v: View) = with(screen) {
            // Mode 0 opens the system settings with request 500, and onActivityResult finishes the
            // flow. Other modes return 400 and finish.
            val mode = launchMode
            dialog.dismiss()
            if (mode == 0) {
                startActivityForResult(Intent(Settings.ACTION_SETTINGS), 500)
            } else {
                setResult(400)
                finish()
            }
        }

        /** A keypad digit. */
        @JvmStatic
        fun onKeypadDigit(screen: SetPasscodeScreen, v: View) = with(screen) {
            // Map button id to digit/label
            val digit = when (v.id) {
                R.id.button0 -> 0; R.id.button1 -> 1; R.id.button2 -> 2; R.id.button3 -> 3; R.id.button4 -> 4
                R.id.button5 -> 5; R.id.button6 -> 6; R.id.button7 -> 7; R.id.button8 -> 8; R.id.button9 -> 9
                else -> -1
            }
            // Digits past the fourth, tapped before the posted check runs, are ignored
            if (enteredPasscode.length >= 4) return@with
            // Appends the digit and shows it in the box at index length-1. For example, with "37"
            // entered, tapping 5 gives "375", writes 5 into box 2 and moves focus to box 3.
            enteredPasscode += digit.toString()
            if (enteredPasscode.length <= 4) {
                pinBoxes[enteredPasscode.length-1]!!.setText(digit.toString())
            }

            // Verify once four digits are entered
            Log.v("PinView", "User entered digit count=${enteredPasscode.length}")
            if (enteredPasscode.length >= 4) {
                // At four digits the check is posted to the UI queue instead of being called
                // directly, so it runs after this click handling finishes. Until it clears the
                // boxes, the guard above ignores further taps.
                findViewById<View>(R.id.button9).post(DispatchRunnable2(this, 3))
            } else {
                pinBoxes[enteredPasscode.length]!!.requestFocus()
            }
        }

        /**
         * Static entry point to the private check for callers holding only the screen.
         */
        @JvmStatic
        fun verifyPasscode(screen: SetPasscodeScreen) = screen.verifyEnteredPasscode()

        /** Later on the touch ID set-up prompt: the PIN alone stays. */
        @JvmStatic
        fun onTouchIdLaterClick(screen: SetPasscodeScreen, dialog: Dialog, view: View) = with(screen) {
            // The PIN is already committed by this point. Mode 0 returns RESULT_OK with the
            // PIN-set toast, other modes return 100, and touch ID is recorded as not shown.
            if (launchMode == 0) {
                setResult(RESULT_OK)
                MAToast.makeText(instance!!.get(), getString(R.string.str_pin_set), Toast.LENGTH_LONG)
            } else {
                setResult(100)
            }
            dialog.dismiss()
            Utility.setTouchIDShown(false, applicationContext)
            finish()
        }

        /** The touch ID offer's Yes and No. */
        fun onDialogViewClick(screen: SetPasscodeScreen, dialog: Dialog, view: View) = with(screen) {
            // Yes records touch ID as shown. If permission is still missing, the not-configured
            // dialog replaces this one without finishing. Otherwise it sets the result and
            // finishes. Any other button is handled as Later.
            if (view.id == R.id.txt_yes) {
                dialog.dismiss()
                Utility.setTouchIDShown(true, applicationContext)
                if (!Utility.checkForTouchIDPermission(instance!!.get())) {
                    showTouchIdNotConfiguredDialog()
                    return@with
                }
                if (launchMode == 0) {
                    setResult(RESULT_OK)
                    MAToast.makeText(instance!!.get(), getString(R.string.str_touch_id_pin_set), Toast.LENGTH_LONG)
                } else setResult(100)
                finish()
            } else {
                onTouchIdLaterClick(screen, dialog, view)
            }
        }

        /** The erase key drops the last entered digit. */
        fun onEraseDigit(screen: SetPasscodeScreen, v: View?) {
            // Erasing with nothing entered does nothing. Otherwise the new length indexes the box
            // just vacated: "375" becomes "37", and box 2 is cleared and focused.
            if (screen.enteredPasscode.isNotEmpty()) {
                screen.enteredPasscode = screen.enteredPasscode.substring(0, screen.enteredPasscode.length - 1)
                screen.pinBoxes[screen.enteredPasscode.length]!!.setText("")
                screen.pinBoxes[screen.enteredPasscode.length]!!.requestFocus()
            }
        }
    }
}
