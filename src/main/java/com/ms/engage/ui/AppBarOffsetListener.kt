/*
 * Toggles the notes screen's bottom view on each app bar offset change by comparing the offset
 * with the collapsed position.
 */
package com.ms.engage.ui

import android.view.View
import androidx.appcompat.widget.Toolbar
import com.google.android.material.appbar.AppBarLayout
import com.ms.engage.R
import com.ms.engage.utils.hide
import com.ms.engage.utils.show

// Fields: activity (NotesDetailsViewKt)
// Shows bottomView only while the app bar is collapsed down to the toolbar.
class AppBarOffsetListener(
    val activity: NotesDetailsViewKt
) : AppBarLayout.OnOffsetChangedListener {

    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        val layout = activity
        // E.g. a 600 px bar and a 150 px toolbar give -600 + 150 = -450; only an offset of exactly
        // -450 shows the view.
        val totalScrollRange = -layout.findViewById<AppBarLayout>(R.id.app_bar).height
        if (verticalOffset == totalScrollRange + layout.findViewById<Toolbar>(R.id.toolbar).height) {
            layout.findViewById<View>(R.id.bottomView).show()
        } else {
            layout.findViewById<View>(R.id.bottomView).hide()
        }
    }
}
