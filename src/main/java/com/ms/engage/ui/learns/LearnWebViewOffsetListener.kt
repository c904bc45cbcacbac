package com.ms.engage.ui.learns

import android.view.View
import androidx.appcompat.widget.Toolbar
import com.google.android.material.appbar.AppBarLayout
import com.ms.engage.R
import com.ms.engage.utils.hide
import com.ms.engage.utils.show

class LearnWebViewOffsetListener(@JvmField val webView: LearnDetailsWebView) :
    AppBarLayout.OnOffsetChangedListener {
    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        // Collapsing makes verticalOffset negative. With a 600 px app bar and a 150 px toolbar,
        // the check below matches only at -450, full collapse.
        val appBarOffset: Int = -webView.findViewById<AppBarLayout>(R.id.app_bar).height
        // The bottom view is shown only while the app bar is fully collapsed down to the toolbar
        if (verticalOffset == webView.findViewById<Toolbar>(R.id.toolbar).height + appBarOffset) {
            webView.findViewById<View>(R.id.bottomView).show()
        } else {
            webView.findViewById<View>(R.id.bottomView).hide()
        }
    }
}
