/*
 * Fills the governance layout from a post's governance model, and closes at once when there is no
 * post or no model. The status picks a title, a text and a colour together, and the colour tints
 * both the title and the divider. The profile image shows the user who set the status, with a
 * placeholder built from that user's name.
 */
package com.ms.engage.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.Post
import com.ms.engage.R
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import java.util.Locale

/**
 * Governance of a post or page, opened from the governance icon of the post screen ("isFromPfPg",
 * "postid", "post"; the post is also Cache.postPageBaseModel). Shows the governance status, who
 * set it and when, on the governance_dialog_layout the details dialog (KUtility.showGovernanceDialog)
 * uses; Close answers RESULT_CANCELED, as nothing was changed here.
 */
class GovernanceSettingsActivity : EngageBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.governance_dialog_layout)
        findViewById<View>(R.id.closeBtn).setOnClickListener { close() }
        // The intent's extra wins over the cached model. Anything that is not a Post becomes null
        // and closes the screen.
        val post = (intent.getSerializableExtra("post") ?: Cache.postPageBaseModel) as? Post
        val model = post?.governanceModel
        if (post == null || model == null) {
            close()
            return
        }
        // Type 2 is named with PostSingularName and any other type with WikiSingularName,
        // lower-cased for the message.
        val typeName = (if (post.type == 2) ConfigurationCache.PostSingularName else ConfigurationCache.WikiSingularName)
            .lowercase(Locale.getDefault())
        val message = findViewById<TextView>(R.id.message_txt)
        // The message is hidden only when governance is off and the status is archived; every
        // other case fills it.
        if (!post.govEnabled && model.govStatus == "archived") message.visibility = View.GONE
        else message.text = String.format(getString(R.string.str_page_under_auto_gov), typeName)
        // Any status not listed, null included, shows as verified.
        val (titleRes, textRes, colorRes) = when (model.govStatus) {
            "archived" -> Triple(R.string.str_dm_archived_list, R.string.str_archived_by, R.color.gov_archived_color)
            "due_for_archival" -> Triple(R.string.str_due_for_archival, R.string.str_set_by_archive_on, R.color.gov_archived_color)
            "unverified" -> Triple(R.string.str_unverified, R.string.str_marked_unverified, R.color.gov_unverified_color)
            else -> Triple(R.string.str_verified, R.string.str_last_verified_by, R.color.gov_verified_color)
        }
        val color = ContextCompat.getColor(this, colorRes)
        findViewById<TextView>(R.id.title).apply { setText(titleRes); setTextColor(color) }
        findViewById<View>(R.id.upperDivider).setBackgroundColor(color)
        // The chosen text takes the user's name and then the time as its two format arguments.
        findViewById<TextView>(R.id.verifyText).text = String.format(getString(textRes), model.govUserName, model.govTime)
        val image = findViewById<SimpleDraweeView>(R.id.profileImage)
        // Shape 2 makes the picture round, but only when the hierarchy already has rounding params
        // to change.
        if (Utility.getPhotoShape(this) == 2) {
            val rounding = image.hierarchy.roundingParams
            if (rounding != null) {
                rounding.roundAsCircle = true
                image.hierarchy.roundingParams = rounding
            }
        }
        image.hierarchy.setPlaceholderImage(
            Cache.getDefaultDrawableFromSenderName(this, model.govUserName, UiUtility.dpToPx(this, 50.0f)))
        // Spaces in the URL are encoded as %20; with no URL an empty string is set.
        image.setImageURI(model.govUserImageUrl?.replace(" ", "%20") ?: "")
    }

    private fun close() {
        setResult(RESULT_CANCELED)
        isActivityPerformed = true
        finish()
    }
}
