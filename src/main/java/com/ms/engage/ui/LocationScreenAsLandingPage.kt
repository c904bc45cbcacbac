/*
 * Makes the Up button of the location screen open CompanyInfoActivity with its list shown, sliding
 * it in from below; every other menu item falls through to LocationScreen.
 */
package com.ms.engage.ui

import android.content.Intent
import android.view.MenuItem
import com.ms.engage.R

class LocationScreenAsLandingPage : LocationScreen() {
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            isOverridePendingTransition = true

            val intent = Intent(this, CompanyInfoActivity::class.java)
            intent.putExtra("from_side_navigation", false)
            intent.putExtra("showList", true)
            // CLEAR_TOP reuses an existing CompanyInfoActivity in the task and closes the
            // activities above it.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

            startActivityForResult(intent, 1)
            isActivityPerformed = true
            overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
