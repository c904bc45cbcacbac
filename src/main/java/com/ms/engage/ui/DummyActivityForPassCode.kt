package com.ms.engage.ui

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ms.engage.Engage

/**
 * Restart trampoline: PasscodeScreen and SetPasscodeScreen restart the task on this screen once the
 * passcode is set, changed or passed; it starts the app again from Engage, which shows the
 * dashboard or landing page, and goes away.
 */
class DummyActivityForPassCode : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = Intent(applicationContext, Engage::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        finish()
        overridePendingTransition(0, 0)
    }
}
