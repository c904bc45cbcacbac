package com.ms.engage.ui

import android.content.Intent
import android.view.MenuItem
import com.ms.engage.R

/**
 * Landing-page variant of CompanyNewsScreen, opened from CompanyInfoActivity and the company
 * search. CompanyNewsScreen gives it the company-menu navigation icon and the header icons; Up
 * goes back to the company list, as in LocationScreenAsLandingPage.
 */
class CompanyNewsScreenAsLandingPage : CompanyNewsScreen() {
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            isOverridePendingTransition = true
            val intent = Intent(this, CompanyInfoActivity::class.java)
            intent.putExtra("from_side_navigation", false)
            intent.putExtra("showList", true)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivityForResult(intent, 1)
            isActivityPerformed = true
            overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
