/*
 * Shows a post detail page as a landing screen, with the bottom navigation and compose button made
 * visible whenever the activity starts. When a project ID is set, the back key clears that
 * project's data before the default handling runs.
 */
package com.ms.engage.ui

import android.view.KeyEvent
import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ms.engage.R
import com.ms.engage.utils.Utility
import com.ms.engage.utils.show

class NewReaderPostDetailActivityAsLandingPage : PageDetailActivity() {

	override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
		if (keyCode == KeyEvent.KEYCODE_BACK && !projectId.isEmpty()) {
			Utility.cleanProjectData(project)
		}

		return super.onKeyDown(keyCode, event)
	}

	override fun onStart() {
		super.onStart()
		findViewById<BottomNavigationView>(R.id.bottomNav).show()
		findViewById<View>(R.id.compose_btn).visibility = View.VISIBLE
		updateComposeActions()
		// The What's New icon is set only when no project ID is present, null or empty.
		if (projectId.isNullOrEmpty())
			setWhatNewIcon()
	}
}
