/*
 * Lets the user switch the feed between single and two tab modes and rename the tabs.
 * onViewCreated seeds the mode and names from ConfigurationCache, then updateTabViews shows the
 * rename cards for the current mode. The tab clicks and any text edit set isDirty, which a host
 * can read along with isSingleTab. The shown code never writes back to the cache.
 */
package com.ms.engage.ui.feed.setting

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.hide
import com.ms.engage.utils.show

class ShowInFeedFragment : Fragment() {
    var isSingleTab = false

    /**
     * Once true, it stays true, since this class never resets it.
     */
    var isDirty: Boolean = false
    private var textWatcher: TextWatcher = object : TextWatcher{
        override fun beforeTextChanged(constraint: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(constraint: CharSequence?, start: Int, before: Int, count: Int) {
            isDirty = true
        }

        override fun afterTextChanged(constraint: Editable?) {

        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // The layout is returned directly; the superclass call's result is not used.
        return inflater.inflate(R.layout.show_in_feed, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A local copy, so toggling modes here leaves the cached value unchanged.
        this.isSingleTab = ConfigurationCache.isSingleTab

        // The names are set before updateTabViews attaches the watcher, so this seeding does not
        // mark the fragment dirty.
        requireView().findViewById<EditText>(R.id.myFeedRenameEdit).setText(ConfigurationCache.myFeedTabName)
        requireView().findViewById<EditText>(R.id.primaryRenameEdit).setText(ConfigurationCache.primaryTabName)
        requireView().findViewById<EditText>(R.id.secondaryRenameEdit).setText(ConfigurationCache.secondaryTabName)

        MAThemeUtil.setTextViewThemeColor(requireView().findViewById<TextView>(R.id.singleTab))
        MAThemeUtil.setTextViewThemeColor(requireView().findViewById<TextView>(R.id.twoTab))

        updateTabViews()

        requireView().findViewById<CardView>(R.id.singleTabLayout).setOnClickListener { onSingleTabClicked() }
        requireView().findViewById<CardView>(R.id.twoTabLayout).setOnClickListener { onTwoTabClicked() }
    }

    private fun updateTabViews() {
        // Single mode shows only the my-feed rename card, while two-tab mode shows the primary and
        // secondary cards; the matching tab label is shown in each case.
        if(isSingleTab) {
            requireView().findViewById<TextView>(R.id.twoTab).hide()
            requireView().findViewById<TextView>(R.id.singleTab).show()
            requireView().findViewById<CardView>(R.id.myFeedRename).show()
            requireView().findViewById<CardView>(R.id.primaryRename).hide()
            requireView().findViewById<CardView>(R.id.secondaryRename).hide()
        } else {
            requireView().findViewById<TextView>(R.id.twoTab).show()
            requireView().findViewById<TextView>(R.id.singleTab).hide()
            requireView().findViewById<CardView>(R.id.myFeedRename).hide()
            requireView().findViewById<CardView>(R.id.primaryRename).show()
            requireView().findViewById<CardView>(R.id.secondaryRename).show()
        }
        // The watcher is registered again on every call, including each toggle; each registration
        // only sets isDirty to true.
        requireView().findViewById<EditText>(R.id.myFeedRenameEdit).addTextChangedListener(textWatcher)
        requireView().findViewById<EditText>(R.id.primaryRenameEdit).addTextChangedListener(textWatcher)
        requireView().findViewById<EditText>(R.id.secondaryRenameEdit).addTextChangedListener(textWatcher)
    }

    fun onSingleTabClicked() {
        isSingleTab = true
        isDirty = true
        updateTabViews()
    }

    /**
     * Public so other click handlers can switch to two tab mode; RoutingClickListener kind 0 calls
     * it.
     */
    fun onTwoTabClicked() {
        isSingleTab = false
        isDirty = true
        updateTabViews()
    }
}
