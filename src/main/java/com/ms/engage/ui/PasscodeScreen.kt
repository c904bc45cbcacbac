/*
 * Locks the app behind a four-digit PIN, with optional biometric unlock. Keypad digits fill four
 * boxes, and at the fourth digit checkPin compares them to the stored passcode. A match, or a
 * biometric success, saves a timestamp and starts pinCompletionRunnable, which finishes the screen
 * with RESULT_OK. Failed attempts are kept in shared preferences, and a limit read from
 * preferences either sends a report or, when offline, locks input; onStart and onNetworkConnected
 * re-apply or lift that lock. The intent action Turn_Off_Pin marks a settings flow that skips
 * biometrics, saves a zero timestamp and just finishes when left, while other exits restart the
 * task at DummyActivityForPassCode.
 */
package com.ms.engage.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.hardware.biometrics.BiometricPrompt
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.ms.engage.Cache.Cache
import com.ms.engage.EngageApp
import com.ms.engage.R
import com.ms.engage.R.ViewIds
import com.ms.engage.callback.BiometricsAuthentication
import com.ms.engage.communication.PushService
import com.ms.engage.handler.INetworkStateChangeNotifier
import com.ms.engage.utils.Constants
import com.ms.engage.utils.FingerPrintHelper
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.PulsePreferencesUtility
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.SettingPreferencesUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.BiometricHandler
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar

import java.util.HashMap

import ms.imfusion.comm.ICacheModifiedListener
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

@SuppressLint("ApplySharedPref")
class PasscodeScreen : AppCompatActivity(), android.view.View.OnTouchListener, android.view.View.OnClickListener, ICacheModifiedListener,
	INetworkStateChangeNotifier, BiometricsAuthentication {
	/**
	 * Set to true only when pinCompletionRunnable finishes with RESULT_OK; onDestroy reads it to
	 * decide whether to mark the app as minimized.
	 */
	private var unlocked = false
	/**
	 * True until the first onStart, so the first start is not forwarded to BaseActivity.
	 */
	private var firstStart = false
	/**
	 * When true, the success intent omits the FROM_PASSCODE extra.
	 */
	var fromSettings = false
	/**
	 * Digits typed so far, from zero to four characters; index length-1 is the box that shows the
	 * last digit.
	 */
	private var enteredPin = ""
	private var pinBoxes = arrayOfNulls<EditText>(4)
	/**
	 * Failed PIN attempts, loaded from and saved to "local_pin_attempts" so the count survives
	 * restarts; it is reset to 0 only on a correct PIN.
	 */
	var count = 0
	/**
	 * Maximum allowed attempts; -1 means no limit, and then failures show only a toast.
	 */
	private var maxAttempts = -1
	/**
	 * Handler() binds to the looper of the thread that builds the activity; both runnables and the
	 * suspension finish are posted through it.
	 */
	private val handler = Handler()

	// Polls every 100 ms until every PIN box is filled, then closes the screen with RESULT_OK
	private val pinCompletionRunnable = object : Runnable {
		@SuppressLint("SyntheticAccessor")
		override fun run() {
			for (box in pinBoxes) {
				// Trace after a biometric success with all boxes empty: ticks 1 to 4 each fill one
				// box with "0", and tick 5 finds all four filled and finishes. After a correct
				// typed PIN the boxes are already full, so the first tick finishes.
				if (box!!.text.toString().isNotEmpty()) {
					if (box == pinBoxes[pinBoxes.size - 1]) {
						// All 4 boxes filled — PIN is complete
						val intent = Intent()
						if (!fromSettings) {
							intent.putExtra("FROM_PASSCODE", "")
						}
						setResult(Activity.RESULT_OK, intent)
						unlocked = true
						finish()
						// Returning here skips the repost below and ends the 100 ms loop.
						return
					}
					continue
				}
				// Found first empty box — fill with zero, request focus, and hide keypad
				box.setText(0.toString())
				box.requestFocus()
				findViewById<View>(ViewIds.keyboard_lyt)!!.visibility = View.GONE
				break
			}
			handler.postDelayed(this, 100)
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	override fun onCreate(savedInstanceState: Bundle?) {
		// Must run before super.onCreate and setContentView, because window features cannot be
		// requested once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE)
		Utility.setStatusBarColor(this, R.color.theme_color_dark)
		super.onCreate(savedInstanceState)
		setContentView(R.layout.passcode_lock_layout)
		val headerTitle = findViewById<TextView>(ViewIds.passcodelock_prompt)
		headerTitle!!.setText(R.string.enter_your_pin_str)
		var toolBar = findViewById<Toolbar>(ViewIds.headerBar)
		val mBar = MAToolBar(this, toolBar)
		mBar.setActivityName(getString(R.string.str_pin), this)
		firstStart = true
		val bundle = intent.extras
		bundle?.let { instances ->
			val msg = bundle.getString("message")
			if (msg != null) {
				headerTitle.text = msg
			}
		}
		// The action is matched case-insensitively; the plain equals only adds the exact-case
		// check.
		if ((intent != null) && (intent.action != null) && (intent.action.equals("Turn_Off_Pin") || intent.action.equals(
				"Turn_Off_Pin",
				ignoreCase = true
			))
		) {
			fromSettings = true
			headerTitle.setText(R.string.enter_your_pin_str)
		}
		enteredPin = ""
		pinBoxes[0] = findViewById(ViewIds.pinBox0)
		pinBoxes[1] = findViewById(ViewIds.pinBox1)
		pinBoxes[2] = findViewById(ViewIds.pinBox2)
		pinBoxes[3] = findViewById(ViewIds.pinBox3)
		pinBoxes[0]!!.setOnTouchListener(this)
		pinBoxes[1]!!.setOnTouchListener(this)
		pinBoxes[2]!!.setOnTouchListener(this)
		pinBoxes[3]!!.setOnTouchListener(this)
		var mViewThemeUtils = MAThemeUtil
		mViewThemeUtils.setPinBoxColor(pinBoxes[0]!!)
		mViewThemeUtils.setPinBoxColor(pinBoxes[1]!!)
		mViewThemeUtils.setPinBoxColor(pinBoxes[2]!!)
		mViewThemeUtils.setPinBoxColor(pinBoxes[3]!!)
		findViewById<Button>(ViewIds.button0)!!.setOnClickListener(keypadClickListener)
		findViewById<Button>(ViewIds.button1)!!.setOnClickListener(keypadClickListener)
		findViewById<Button>(ViewIds.button2)!!.setOnClickListener(keypadClickListener)
		findViewById<Button>(ViewIds.button3)!!.setOnClickListener(keypadClickListener)
		findViewById<Button>(ViewIds.button4)!!.setOnClickListener(keypadClickListener)
		findViewById<Button>(ViewIds.button5)!!.setOnClickListener(keypadClickListener)
		findViewById<Button>(ViewIds.button6)!!.setOnClickListener(keypadClickListener)
		findViewById<Button>(ViewIds.button7)!!.setOnClickListener(keypadClickListener)
		findViewById<Button>(ViewIds.button8)!!.setOnClickListener(keypadClickListener)
		findViewById<Button>(ViewIds.button9)!!.setOnClickListener(keypadClickListener)
		findViewById<Button>(ViewIds.button_erase)!!.setOnClickListener(erasePinClickListener)
		// Taken only when the action is Turn_Off_Pin, because the inner null test cannot be true
		// once action is non-null. That flow always goes straight to the keypad and never to
		// biometrics.
		if ((intent != null) && (intent.action != null) && (intent.action == null || (intent.action.equals("Turn_Off_Pin") || intent.action.equals(
				"Turn_Off_Pin",
				ignoreCase = true
			)))
		) {
			pinBoxes[0]!!.requestFocus()
			findViewById<View>(ViewIds.keyboard_lyt)!!.visibility = View.VISIBLE
		} else {
			val isTouchIdSet = SettingPreferencesUtility.get(this).getBoolean("isTouchIDSet", false)
			// Biometrics are tried only when the app-wide hardware flag is exactly 1 and the user
			// has enabled Touch ID in settings.
			if (EngageApp.hasFingerPrintHardwareSupport == 1 && isTouchIdSet) {
				// The handler and helper are stored in fields so onResume and onPause can restart
				// and cancel authentication.
				val biometricHandler = BiometricHandler(this, this).also { this.biometricHandler = it }
				biometricHandler.createBiometricPrompt()
				val fingerPrint = FingerPrintHelper(this)
				this.helper = fingerPrint
				val hasFingerPrint = fingerPrint.initializedFigurePrint()
				// When biometric authentication starts, the keypad keeps its layout visibility and
				// the first box gets no focus; onAuthenticationError shows the keypad later.
				if (hasFingerPrint) {
					fingerPrint.authenticateUser(biometricHandler)
				} else {
					pinBoxes[0]!!.requestFocus()
					findViewById<View>(ViewIds.keyboard_lyt)!!.visibility = View.VISIBLE
				}
			} else {
				pinBoxes[0]!!.requestFocus()
				findViewById<View>(ViewIds.keyboard_lyt)!!.visibility = View.VISIBLE
			}
		}
		mViewThemeUtils = MAThemeUtil
		mViewThemeUtils.setPinBtnColor(findViewById<Button>(ViewIds.button0))
		mViewThemeUtils.setPinBtnColor(findViewById<Button>(ViewIds.button1))
		mViewThemeUtils.setPinBtnColor(findViewById<Button>(ViewIds.button2))
		mViewThemeUtils.setPinBtnColor(findViewById<Button>(ViewIds.button3))
		mViewThemeUtils.setPinBtnColor(findViewById<Button>(ViewIds.button4))
		mViewThemeUtils.setPinBtnColor(findViewById<Button>(ViewIds.button5))
		mViewThemeUtils.setPinBtnColor(findViewById<Button>(ViewIds.button6))
		mViewThemeUtils.setPinBtnColor(findViewById<Button>(ViewIds.button7))
		mViewThemeUtils.setPinBtnColor(findViewById<Button>(ViewIds.button8))
		mViewThemeUtils.setPinBtnColor(findViewById<Button>(ViewIds.button9))
		mViewThemeUtils.setPinBtnColor(findViewById<Button>(ViewIds.button_erase))
		// Restores the failure count and limit. "num_password_attempts" is stored as a string and
		// must parse as an integer, or toInt throws.
		count = getSharedPreferences(Constants.PULSE_PREF, 0).getInt("local_pin_attempts", 0)
		val attempts = getSharedPreferences(Constants.PULSE_PREF, 0).getString("num_password_attempts", "-1")
		maxAttempts = attempts!!.toInt()
	}

	override fun onClick(v: View) {
	}

	override fun onTouch(v: View, event: MotionEvent): Boolean {
		// Consuming down and up events keeps the EditText's own touch handling from running, so
		// digits come only from the on-screen keypad.
		if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_UP) return true
		return false
	}

	private val erasePinClickListener = View.OnClickListener { v -> handleErase(v) }
	private val keypadClickListener = View.OnClickListener { v -> handleKeyPress(v) }

	fun handleKeyPress(v: View) {
		// A disabled first box is the offline lockout state set by checkPin or onStart, and in
		// that state key presses are ignored.
		if (!pinBoxes[0]!!.isEnabled) return
		when (v.id) {
			ViewIds.button0 -> appendDigit(0)
			ViewIds.button1 -> appendDigit(1)
			ViewIds.button2 -> appendDigit(2)
			ViewIds.button3 -> appendDigit(3)
			ViewIds.button4 -> appendDigit(4)
			ViewIds.button5 -> appendDigit(5)
			ViewIds.button6 -> appendDigit(6)
			ViewIds.button7 -> appendDigit(7)
			ViewIds.button8 -> appendDigit(8)
			ViewIds.button9 -> appendDigit(9)
			else -> appendDigit(-1)
		}
	}

	private fun appendDigit(digit: Int) {
		// Digits past the fourth are dropped. Example: enteredPin "12" plus 7 becomes "127", box 2
		// shows "7", and focus moves to box 3.
		if (enteredPin.length < 4) {
			val userValue = enteredPin + digit.toString()
			enteredPin = userValue
			if (enteredPin.length <= 4) {
				pinBoxes[enteredPin.length - 1]!!.setText(digit.toString())
			}
			Log.v("PinView", "User entered=" + enteredPin.length + " digits")
			if (enteredPin.length >= 4) {
				// Posting defers checkPin until after this click returns, so the fourth digit is
				// set before a failed check clears all boxes.
				findViewById<Button>(ViewIds.button9).post(Runnable { checkPin() })
			} else {
				// Focus advances only while the box just filled is enabled.
				if (pinBoxes[enteredPin.length - 1]!!.isEnabled) pinBoxes[enteredPin.length]!!.requestFocus()
			}
		}
	}

	fun handleErase(v: View) {
		// An empty PIN is ignored. Example: "123" becomes "12", and box 2 is cleared and focused
		// for the next digit.
		if (enteredPin.length in 1..4) {
			enteredPin = enteredPin.substring(0, enteredPin.length - 1)
			pinBoxes[enteredPin.length]!!.setText("")
			pinBoxes[enteredPin.length]!!.requestFocus()
		}
	}

	override fun onResume() {
		super.onResume()
		findViewById<View>(ViewIds.touchid_error)!!.visibility = View.GONE
		// The shown flag is set both through Utility and in Cache; finish clears only the Cache
		// one.
		Utility.setIsPasscodeScreenShown(true, applicationContext)
		Cache.isPasscodeScreenShown = true
		Log.d("Passcode", "onResume() : Cache.isPasscodeScreenShown ---------------------------- " + Cache.isPasscodeScreenShown)
		// helper is non-null only when onCreate took the biometric path. The prompt is started
		// again each time the screen resumes, and the keypad is hidden only if authenticateUser
		// returns true.
		if (helper != null) {
			if (helper!!.initializedFigurePrint()) {
				val value = helper!!.authenticateUser(biometricHandler!!)
				if (value) {
					val keyboardLyt: View = findViewById(ViewIds.keyboard_lyt)
					keyboardLyt.hide()
				} else {
					val keyboardLyt: View = findViewById(ViewIds.keyboard_lyt)
					keyboardLyt.show()
					pinBoxes[0]!!.requestFocus()
				}
			} else {
				val keyboardLyt: View = findViewById(ViewIds.keyboard_lyt)
				keyboardLyt.show()
				pinBoxes[0]!!.requestFocus()
			}
		} else {
			val keyboardLyt: View = findViewById(ViewIds.keyboard_lyt)
			keyboardLyt.show()
			pinBoxes[0]!!.requestFocus()
		}
	}

	override fun onPause() {
		super.onPause()
		if (helper != null && biometricHandler != null) {
			// Cancels the prompt while paused; onResume starts it again.
			helper!!.cancelAuthentication(biometricHandler!!)
		}
	}

	override fun finish() {
		super.finish()
		Cache.isPasscodeScreenShown = false
	}

	override fun onDestroy() {
		super.onDestroy()
		val pulsePreferenceUtility = PulsePreferencesUtility.get(this)

		// Clears the local PIN flag whenever the "pin_required" preference is false.
		if (!pulsePreferenceUtility.getBoolean("pin_required", false)) {
			Utility.updateLocalPinCodeFlag(false, this)
		}

		// Leaving without unlocking, outside the turn-off flow, stores restoreAppState=false and
		// isMinimized=true.
		if (!unlocked && (intent == null || intent.action == null || !(intent.action.equals("Turn_Off_Pin") || intent.action.equals(
				"Turn_Off_Pin",
				ignoreCase = true
			)))
		) {
			val preferences = pulsePreferenceUtility.edit()
			preferences.putBoolean("restoreAppState", false)
			preferences.putBoolean("isMinimized", true)
			preferences.commit()
		}
	}

	fun checkPin() {
		val preference = SettingPreferencesUtility.get(this)
		// The stored passcode defaults to "", which a four-digit enteredPin never equals.
		val original = preference.getString("passcode_lock_string", "")
		val failAttemtps = findViewById<TextView>(ViewIds.failAttempt)
		failAttemtps!!.text = ""
		if (original == enteredPin) {
			// The turn-off flow stores 0 and a normal unlock stores the current time under
			// Constants.TIME_STAMP.
			if (intent.action != null && (intent.action.equals("Turn_Off_Pin") || intent.action.equals("Turn_Off_Pin", ignoreCase = true))) {
				saveTimeStamp(0)
			} else {
				saveTimeStamp(System.currentTimeMillis())
			}
			handler.postDelayed(pinCompletionRunnable, 0)
			Utility.setIsPasscodeScreenShown(true, applicationContext)
			val pref = getSharedPreferences(Constants.PULSE_PREF, 0)
			val editor = pref.edit()
			// Success resets the persisted failure count.
			editor.putInt("local_pin_attempts", 0)
			editor.commit()
		} else {
			// The count is persisted before the limit checks below.
			count++
			val pref = getSharedPreferences(Constants.PULSE_PREF, 0)
			val editor = pref.edit()
			editor.putInt("local_pin_attempts", count)
			editor.commit()
			if (maxAttempts != -1) {
				// Example with a limit of 5: offline, the 4th failure (count 4 >= 4) disables
				// input and makes the keypad INVISIBLE so the layout keeps its space. Online, the
				// report is sent at count 5 and again on every later failure.
				if (!Utility.isNetworkAvailable(this) && count >= maxAttempts - 1) {
					pinBoxes[0]!!.requestFocus()
					findViewById<View>(ViewIds.keyboard_lyt)!!.visibility = View.INVISIBLE
					pinBoxes[0]!!.isEnabled = false
				} else {
					if (count >= maxAttempts) {
						RequestUtility.sendPinAttemptsSurpassedRequest(this, count)
					}
				}
			}
			if (maxAttempts != -1) {
				findViewById<TextView>(ViewIds.failAttempt)!!.visibility = View.VISIBLE
				findViewById<TextView>(ViewIds.touchid_error).hide()
				if (!Utility.isNetworkAvailable(this) && count >= maxAttempts - 1) {
					findViewById<TextView>(ViewIds.failAttempt)!!.setText(R.string.no_network_connection)
				} else {
					var failedAttempttStr = ""
					// With count 1 the singular text is shown; otherwise the count is formatted
					// into the plural string, e.g. 3 gives the failed_attempts text with "3".
					failedAttempttStr = if (count == 1) {
						getString(R.string.failed_attempt)
					} else {
						val format = getString(R.string.failed_attempts)
						String.format(format, "" + count)
					}
					findViewById<TextView>(ViewIds.failAttempt)!!.text = failedAttempttStr
				}
			} else {
				MAToast.makeText(
					applicationContext, getString(R.string.str_invalid_passcode), 0
				)
			}
			// All boxes and enteredPin are cleared so the next attempt starts at box 0.
			pinBoxes[0]!!.setText("")
			pinBoxes[1]!!.setText("")
			pinBoxes[2]!!.setText("")
			pinBoxes[3]!!.setText("")
			enteredPin = ""
			pinBoxes[0]!!.requestFocus()
		}
	}

	private fun saveTimeStamp(timeStamp: Long) {
		// commit writes synchronously, so the value is on disk before the screen finishes.
		val editor = PulsePreferencesUtility.get(this).edit()
		editor.putLong(Constants.TIME_STAMP, timeStamp)
		editor.commit()
	}

	override fun cacheModified(transaction: MTransaction): MResponse {
		// Only type 520 responses that carry a "data" map are handled; all others pass through
		// unchanged.
		if (transaction.requestType == 520 && transaction.mResponse.response.containsKey("data")) {
			// Concatenation turns a null extraInfo into the text "null", which matches neither
			// key.
			val key: String = "" + transaction.extraInfo
			val data = transaction.mResponse.response.get("data") as HashMap<*, *>
			val value = "" + data.get("message")
			if (key.equals("ACCOUNT_SUSPENDED") || key.equals("ACCOUNT_SUSPENDED", ignoreCase = true)) {
				// The toast and the RESULT_CANCELED finish are posted through handler instead of
				// running inside the callback.
				handler.post(
					Runnable {
						MAToast.makeText(this@PasscodeScreen, value, Toast.LENGTH_SHORT)
						val intent: Intent = Intent()
						setResult(Activity.RESULT_CANCELED, intent)
						finish()
					}
				)
			} else if (key.equals("ACTION_MISMATCH") || key.equals("ACTION_MISMATCH", ignoreCase = true)) {
				// On ACTION_MISMATCH the limit is reloaded from preferences, so later checks use
				// the updated value.
				val pref = getSharedPreferences(Constants.PULSE_PREF, 0)
				val attempts = pref.getString("num_password_attempts", "-1")
				maxAttempts = attempts!!.toInt()
			}
		}
		return transaction.mResponse
	}

	override fun onUserLeaveHint() {
		super.onUserLeaveHint()
		Log.w("PassCodeScreen", "onUserLeaveHint")
		val preferences = PulsePreferencesUtility.get(this).edit()
		Log.d("PassCodeScreen", "storing min val as true")
		// Leaving the app counts as minimizing, and BaseActivity is flagged through
		// isActivityPerformed.
		preferences.putBoolean("isMinimized", true)
		preferences.commit()
		if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null) {
			BaseActivity.baseIntsance.get()!!.isActivityPerformed = true
		}
		if (intent != null && intent.action != null && (intent.action.equals("Turn_Off_Pin") || intent.action.equals(
				"Turn_Off_Pin",
				ignoreCase = true
			))
		) {
			finish()
		} else {
			// Outside the turn-off flow, the task is restarted with DummyActivityForPassCode as
			// its root, and this screen finishes.
			val intent = Intent(applicationContext, DummyActivityForPassCode::class.java)
			startActivity(Intent.makeRestartActivityTask(intent.component))
			finish()
			Utility.setIsPasscodeScreenShown(true, applicationContext)
		}
		setResult(Activity.RESULT_CANCELED)
		if (PushService.getPushService() != null) {
			PushService.getPushService().startBackgroundJob()
		}
	}

	override fun onNetworkConnected() {
		// Reconnecting lifts the offline lockout for all four boxes and shows the keypad again,
		// with the failure text if any attempts were counted.
		pinBoxes[0]!!.isEnabled = true
		pinBoxes[1]!!.isEnabled = true
		pinBoxes[2]!!.isEnabled = true
		pinBoxes[3]!!.isEnabled = true
		pinBoxes[0]!!.requestFocus()
		if (maxAttempts != -1 && count != 0) {
			var failedAttempttStr = ""
			failedAttempttStr = if (count == 1) {
				getString(R.string.failed_attempt)
			} else {
				val format = getString(R.string.failed_attempts)
				String.format(format, "" + count)
			}
			findViewById<TextView>(ViewIds.failAttempt)!!.text = failedAttempttStr
			findViewById<TextView>(ViewIds.failAttempt)!!.visibility = View.VISIBLE
		}
		findViewById<View>(ViewIds.keyboard_lyt)!!.visibility = View.VISIBLE
		findViewById<TextView>(ViewIds.touchid_error).hide()
	}

	override fun onNetworkDisconnected() {
	}

	override fun onStart() {
		super.onStart()
		// Later starts, such as returning from the background, are forwarded to
		// BaseActivity.onStart.
		if (firstStart) {
			firstStart = false
		} else {
			if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null) {
				BaseActivity.baseIntsance.get()!!.onStart()
			}
		}
		if (maxAttempts != -1 && count != 0) {
			var failedAttempttStr = ""
			failedAttempttStr = if (count == 1) {
				getString(R.string.failed_attempt)
			} else {
				val format = getString(R.string.failed_attempts)
				String.format(format, "" + count)
			}
			findViewById<TextView>(ViewIds.failAttempt)!!.text = failedAttempttStr
			findViewById<TextView>(ViewIds.failAttempt)!!.visibility = View.VISIBLE
			findViewById<TextView>(ViewIds.touchid_error).hide()
			// Re-applies the offline lockout on start, so closing and reopening the screen cannot
			// bypass it.
			if (!Utility.isNetworkAvailable(this) && count >= maxAttempts - 1) {
				pinBoxes[0]!!.requestFocus()
				findViewById<View>(ViewIds.keyboard_lyt)!!.visibility = View.INVISIBLE
				pinBoxes[0]!!.isEnabled = false
				findViewById<TextView>(ViewIds.failAttempt)!!.setText(R.string.no_network_connection)
			}
		}
		// Network callbacks are received only between onStart and onStop.
		PushService.getPushService()?.registerNetworkChangeNotifier(this)
	}

	override fun onStop() {
		super.onStop()
		PushService.getPushService()?.unregisterNetworkChangeNotifier()
	}

	override fun onAuthenticationSucceeded() {
		Log.v("PasscodeScreenSuccess", "Success")
		// Mirrors a correct PIN. The boxes are still empty here, so pinCompletionRunnable
		// zero-fills them before finishing.
		saveTimeStamp(System.currentTimeMillis())
		handler.postDelayed(pinCompletionRunnable, 0)
		Utility.setIsPasscodeScreenShown(true, applicationContext)
	}

	override fun onAuthenticationError(errMsgId: Int, errString: CharSequence?) {
		Log.v("PasscodeScreenError", "$errMsgId")
		// Canceled, user-canceled and code 13 errors hide the biometric error text, and any other
		// code shows it. In every case the keypad is made visible for PIN entry.
		if (errMsgId != BiometricPrompt.BIOMETRIC_ERROR_CANCELED && errMsgId != BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED && errMsgId != 13) {
			findViewById<View>(ViewIds.touchid_error).visibility = View.VISIBLE
		} else {
			findViewById<View>(ViewIds.touchid_error).hide()
		}
		findViewById<View>(ViewIds.keyboard_lyt).visibility = View.VISIBLE
	}

	override fun onAuthenticationFailed() {
		Log.v("PasscodeScreenFailed", "failed")
	}


	/**
	 * Stays null unless biometric hardware and the setting are present; onResume checks it before
	 * restarting authentication.
	 */
	var helper: FingerPrintHelper? = null
	private var biometricHandler: BiometricHandler? = null
	companion object {
	}

	override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
		// Back behaves like onUserLeaveHint, except that the background job starts before the
		// restart, and the event is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			val baseIsntance = BaseActivity.baseIntsance
			if (baseIsntance != null && baseIsntance.get() != null) {
				baseIsntance.get()!!.isActivityPerformed = true
			}
			if (intent != null && intent.action != null && (intent.action.equals("Turn_Off_Pin") || intent.action.equals(
					"Turn_Off_Pin",
					ignoreCase = true
				))
			) {
				finish()
			} else {
				if (PushService.getPushService() != null) PushService.getPushService().startBackgroundJob()
				val intent =
					Intent(applicationContext, DummyActivityForPassCode::class.java)
				startActivity(Intent.makeRestartActivityTask(intent.component))
				finish()
				Utility.setIsPasscodeScreenShown(true, applicationContext)
			}
			setResult(Activity.RESULT_CANCELED)
			return true
		}
		return super.onKeyDown(keyCode, event)
	}

	override fun getResources(): Resources? {
		var resources: Resources? = null
		// Uses the app's localized resources when the app instance is reachable; otherwise the
		// platform resources are returned.
		if (EngageApp.baseAppIntsance != null && EngageApp.baseAppIntsance.get() != null) {
			val app: EngageApp = EngageApp.baseAppIntsance.get()!!
			resources = app.getLocalResObject(super.getResources())
		} else {
			resources = super.getResources()
		}
		return resources

	}
}
