/*
 * Renders a colleague's profile as a list of cards, where position 0 is a header card and every
 * later position is a section card, each built from one ProfileData. onCreateViewHolder picks the
 * layout by view type, and onBindViewHolder hands the ProfileData to the holder's bind. bind
 * empties the holder's child container and rebuilds it by turning each KeyValue field into freshly
 * inflated rows: value lists, media, linked users, addresses, education or experience entries,
 * signatures, dates, kids, manager links and linkified text. The header card also drives the level
 * progress bar, reward balances, social buttons and action buttons, which start other screens
 * through parentActivity. isSelf decides whether edit buttons show and whether empty section cards
 * collapse, and changes made through setData or setInEditMode appear only when items are bound
 * again.
 */
package com.ms.engage.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Animatable
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.LayerDrawable
import android.text.Selection
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.util.Linkify
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequest
import com.ms.engage.Cache.AppManager
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.EngageUser
import com.ms.engage.Cache.KeyValue
import com.ms.engage.Cache.ProfileData
import com.ms.engage.Engage
import com.ms.engage.EngageApp
import com.ms.engage.R
import com.ms.engage.ui.orgchart.OrgChartActivity
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.ProgressBarAnimation
import com.ms.engage.widget.RecyclerViewTouchEventBlocker
import com.ms.engage.widget.customspan.RoundedCornersBackgroundSpan
import ms.imfusion.model.MConversation

/**
 * fullProfile holds one ProfileData per adapter position, in display order. colleague is the user
 * being shown and supplies the header's level, points, reward balances, conversation id and social
 * handles. isSelf controls the edit buttons and whether empty section cards stay visible.
 * onClickListener is shared by every visible social button in setSocialBtn, which stores each
 * handle in the button's tag before attaching it.
 */
class ColleagueInfoRecyclerAdapterCard(
    var fullProfile: ArrayList<ProfileData>,
    var parentActivity: ColleagueProfileView, var colleague: EngageUser,
    var isSelf: Boolean, private val onClickListener: View.OnClickListener
) : RecyclerView.Adapter<ColleagueInfoRecyclerAdapterCard.OtherCardHolder>() {
    /**
     * Shared by all binds of this adapter. The first header bind whose percentage lies between 1
     * and 100 animates the bar and clears this flag, so every later bind sets the progress
     * directly without animating.
     */
    private var animateProgress = true

    /**
     * Computed once at construction by comparing the colleague's id with the signed-in user's id,
     * ignoring case; reassigning colleague later does not update it. Private signature fields are
     * rendered only when this is true, in both card types.
     */
    var isSelfProfileView: Boolean =
        colleague.id.equals(Utility.getFelixID(parentActivity), ignoreCase = true)

    companion object {
        // View type for position 0, the header card. getItemViewType returns it and
        // onCreateViewHolder inflates the header layout for it; its value only has to differ from
        // OTHER.
        const val HEADER = 5
        // View type for every position after 0, which is bound with the plain section card layout
        // and an OtherCardHolder.
        const val OTHER = 2

        /** The edit button of a section card opens the editor for that section's key. */
        @JvmStatic
        fun openProfileEditor(adapter: ColleagueInfoRecyclerAdapterCard, profileData: ProfileData, view: View) = with(adapter) {
            // The section's key travels as the "key" extra; the view parameter is not read.
            val intent = Intent(parentActivity, EditProfileScreen::class.java)
            intent.putExtra("key", profileData.key)

            // isFromSection is added only when the card holds exactly one field and that field's
            // key equals the card's key, ignoring case, for example a card keyed "phone" whose
            // single field is also keyed "phone". A card with two or more fields, or one field
            // under a different key, starts the editor without this extra.
            if (profileData.other.size == 1 && profileData.key.equals(profileData.other.get(0).key, true)) {
                intent.putExtra("isFromSection", true)
            }
            // The activity is flagged before the editor starts, and the editor's result returns to
            // parentActivity under request code 1515.
            parentActivity.isActivityPerformed = true
            parentActivity.startActivityForResult(intent, 1515)
        }

        /** The header card's own edit button, as openProfileEditor. */
        @JvmStatic
        fun openProfileEditorHeader(adapter: ColleagueInfoRecyclerAdapterCard, profileData: ProfileData, view: View) =
            openProfileEditor(adapter, profileData, view)
    }

    /**
     * Dispatches taps to CustomSpan ranges. These are ForegroundColorSpans, not ClickableSpans, so
     * the lookup in the stock LinkMovementMethod would not find them. Only ACTION_DOWN and
     * ACTION_UP are examined; every other event returns false.
     */
    class ClickableMovementMethod : LinkMovementMethod() {
        override fun onTouchEvent(
            widget: TextView,
            buffer: Spannable,
            event: MotionEvent
        ): Boolean {
            val action = event.action

            if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN
            ) {
                // Converts the touch point from view coordinates into layout coordinates by
                // subtracting the padding around the text and adding the current scroll. For
                // example, a touch at x 40 with 16 px of left padding and no horizontal scroll
                // lands at layout x 24.
                var x = event.x.toInt()
                var y = event.y.toInt()

                x -= widget.totalPaddingLeft
                y -= widget.totalPaddingTop

                x += widget.scrollX
                y += widget.scrollY

                val layout = widget.layout
                // Finds the line under y, then the character offset nearest to x on that line.
                // getSpans with equal start and end returns every CustomSpan that covers that
                // single offset.
                val line = layout.getLineForVertical(y)
                val off = layout.getOffsetForHorizontal(line, x.toFloat())

                val link = buffer.getSpans(
                    off,
                    off,
                    CustomSpan::class.java
                )

                // When spans overlap at the touched offset, only the first one returned is used.
                if (link.isNotEmpty()) {
                    // UP runs the span's onClick and DOWN highlights the span's whole range as a
                    // selection, so a press followed by a release on the same span shows the
                    // highlight and then fires one click. Returning true consumes the event in
                    // both cases.
                    if (action == MotionEvent.ACTION_UP) {
                        link[0].onClick(widget)
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        Selection.setSelection(
                            buffer,
                            buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0])
                        )
                    }
                    return true
                } else {
                    // Touches outside every CustomSpan clear an earlier highlight and return false
                    // without calling the superclass. Ordinary ClickableSpan links in the same
                    // text are therefore not activated through this movement method.
                    Selection.removeSelection(buffer)
                }
            }
            return false
        }

        companion object {
            /**
             * Created on first access and then shared by every TextView that uses it. The class
             * keeps no per-view state, because everything it needs arrives in the widget, buffer
             * and event passed to onTouchEvent.
             */
            private var movementMethod: ClickableMovementMethod? = null
            val instance: ClickableMovementMethod
                get() {
                    if (movementMethod == null) {
                        movementMethod =
                            ClickableMovementMethod()
                    }
                    return movementMethod!!
                }
        }
    }

    /**
     * Colours its text like a ForegroundColorSpan and adds an onClick that ClickableMovementMethod
     * calls on ACTION_UP. Being an inner class, each instance holds a reference to this adapter.
     */
    abstract inner class CustomSpan(color: Int) : ForegroundColorSpan(color) {
        abstract fun onClick(view: View)
    }

    /**
     * Its onClick does nothing by itself. createUserLinksBuilder subclasses it once per linked
     * user, passing the colour, and overrides onClick to open that user's profile.
     */
    open inner class ClickableRoundedBackgroundSpan(color: Int) : CustomSpan(color) {
        override fun onClick(view: View) {

        }
    }

    /**
     * Holder for section cards, which HeaderCardHolder extends and overrides. Views are looked up
     * with findViewById on every bind rather than being cached in fields.
     */
    open inner class OtherCardHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Rebuilds the card on every bind. Each KeyValue in profileData.other adds zero or more
         * rows, and the first matching category decides how: value lists, then education,
         * experience or address, then signature, then any other field with a non-empty value.
         * Fields that match none of these add nothing.
         */
        @SuppressLint("InflateParams")
        open fun bind(profileData: ProfileData) {
            itemView.findViewById<TextView>(R.id.headerLabel).text = profileData.label
            // The child container is emptied first because a recycled holder still contains the
            // rows of the ProfileData it showed before.
            itemView.findViewById<LinearLayout>(R.id.childs).removeAllViews()

            // With no fields, setEditMode is not called and no rows are added; the card then
            // collapses at the end unless isSelf is true.
            if (profileData.other.isNotEmpty()) {
                setEditMode(itemView, profileData)
                val parentItemList =
                    profileData.other
                for (keyValue in parentItemList) {
                    if (keyValue.isValueList) {
                        // Media lists get an attachment row labelled with the field label. Its
                        // inner list is filled by Utility.setUsersAttachments from the field's
                        // attachments after the row is added to the card.
                        if (keyValue.type.equals("media", ignoreCase = true)) {
                            val infoView =
                                LayoutInflater.from(this@ColleagueInfoRecyclerAdapterCard.parentActivity)
                                    .inflate(R.layout.profile_attachment_item, null)
                            (infoView.findViewById<View>(R.id.attachmentLabel) as TextView).text =
                                keyValue.label
                            (itemView.findViewById<View>(R.id.childs) as LinearLayout).addView(infoView)
                            Utility.setUsersAttachments(
                                infoView.findViewById<View>(R.id.userAttchementList) as RecyclerViewTouchEventBlocker,
                                keyValue.attachments,
                                this@ColleagueInfoRecyclerAdapterCard.parentActivity,
                                keyValue
                            )
                            infoView.show()
                        } else {
                            val infoView: View
                            // Linked users: an empty list adds no row. Otherwise the summary shows
                            // one coloured part per user, and ClickableMovementMethod is installed
                            // so the CustomSpans created in createUserLinksBuilder respond to
                            // taps.
                            if (keyValue.type.equals("user_typeahead", ignoreCase = true)) {
                                val valueList = keyValue.valueList
                                if (valueList.isEmpty())
                                    continue
                                infoView =
                                    LayoutInflater.from(this@ColleagueInfoRecyclerAdapterCard.parentActivity)
                                        .inflate(R.layout.profile_child_item, null)

                                (infoView.findViewById<View>(R.id.label) as TextView).text =
                                    keyValue.label

                                (infoView.findViewById<View>(R.id.summary) as TextView).movementMethod =
                                    ClickableMovementMethod.instance
                                (infoView.findViewById<View>(R.id.summary) as TextView).text =
                                    createUserLinksBuilder(
                                        keyValue
                                    ).build()
                            } else {
                                // Social media handle fields are never listed in a section card;
                                // the header shows buttons built from colleague.socialMediaHandle
                                // instead. Lists with no entries are skipped here too.
                                if (keyValue.key.equals(
                                        "social_media_handles",
                                        ignoreCase = true
                                    ) || keyValue.valueList.size <= 0
                                ) {
                                    continue
                                }
                                infoView =
                                    LayoutInflater.from(this@ColleagueInfoRecyclerAdapterCard.parentActivity)
                                        .inflate(R.layout.profile_child_item, null)

                                (infoView.findViewById<View>(R.id.label) as TextView).text =
                                    keyValue.label
                                val innerSubFieldsList = ArrayList<String>()

                                // Only values that are not blank after trimming characters up to '
                                // ' (spaces and control characters) are kept, in list order. They
                                // are joined with a bare comma and parsed as HTML, so values "A",
                                // " ", "B" give "A,B". If every value is blank the field adds no
                                // row.
                                for (field in keyValue.valueList) {
                                    if (field.value.trim { it <= ' ' }.isNotEmpty())
                                        innerSubFieldsList.add(field.value)
                                }
                                if (innerSubFieldsList.isEmpty()) {
                                    continue
                                }

                                (infoView.findViewById<View>(R.id.summary) as TextView).text =
                                    KUtility.fromHtml(TextUtils.join(",", innerSubFieldsList))
                            }

                            (itemView.findViewById<View>(R.id.childs) as LinearLayout).addView(
                                infoView
                            )
                        }
                    } else if (keyValue.isEducation || keyValue.isExperiance || keyValue.isAddress) {

                        // Addresses: one row per entry in subFieldsList. Each entry is a
                        // positional list: index 0 is the type, 1 and 2 are the first and second
                        // lines, 3 to 5 are combined into a third line, 6 is passed to
                        // getCountryName and to getStateName, and 7 is the primary flag.
                        if (keyValue.isAddress) {
                            for (subFields in keyValue.subFieldsList) {
                                val infoView =
                                    LayoutInflater.from(this@ColleagueInfoRecyclerAdapterCard.parentActivity)
                                        .inflate(
                                            R.layout.colleague_info_expandable_child_layout,
                                            null
                                        )
                                // The expandable layout's default part is hidden and its address
                                // part shown. Each row is a fresh inflation, so any view not made
                                // visible below keeps the visibility set in the layout.
                                infoView.findViewById<LinearLayout>(R.id.parentLayout).visibility =
                                    View.GONE

                                infoView.findViewById<LinearLayout>(R.id.address_layout).visibility =
                                    View.VISIBLE

                                // The type is shown only when index 0 exists and is non-empty.
                                if (subFields.size >= 1 && subFields[0].value.isNotEmpty()) {
                                    infoView.findViewById<TextView>(R.id.address_type).text =
                                        subFields[0].value
                                    infoView.findViewById<TextView>(R.id.address_type).visibility =
                                        View.VISIBLE
                                }

                                // The row is added to the card only when index 1 holds a value. An
                                // entry without a first address line is never added, whatever its
                                // other indices hold.
                                if (subFields.size >= 2 && subFields[1].value.isNotEmpty()) {
                                    infoView.findViewById<TextView>(R.id.address_line1).text =
                                        subFields[1].value
                                    infoView.findViewById<TextView>(R.id.address_line1).visibility =
                                        View.VISIBLE

                                    if (subFields.size >= 3 && subFields[2].value.isNotEmpty()) {
                                        infoView.findViewById<TextView>(R.id.address_line2).text =
                                            subFields[2].value
                                        infoView.findViewById<TextView>(R.id.address_line2).visibility =
                                            View.VISIBLE

                                    } else {
                                        infoView.findViewById<TextView>(R.id.address_line2).visibility =
                                            View.GONE
                                    }

                                    if (subFields.size >= 4 && subFields[3].value.isNotEmpty()) {
                                        // Builds the third line as "[3], <state name> [5]". The
                                        // state name is looked up from index 4 together with the
                                        // value at index 6, or with an empty string when the entry
                                        // has fewer than seven items. For example, [3] "X", [4]
                                        // "Y", [5] "Z" gives "X, <name for Y> Z", and with [4]
                                        // empty it gives "X, Z". The line is shown only when index
                                        // 3 has a value.
                                        var address3 = subFields[3].value + ", "
                                        if (subFields.size >= 5 && subFields[4].value.isNotEmpty()) {
                                            address3 += Utility.getStateName(subFields[4].value, subFields.getOrNull(6)?.value ?: "") + " "
                                        }
                                        if (subFields.size >= 6 && subFields[5].value.isNotEmpty()) {
                                            address3 += subFields[5].value
                                        }

                                        infoView.findViewById<TextView>(R.id.address_line3).text =
                                            address3
                                        infoView.findViewById<TextView>(R.id.address_line3).visibility =
                                            View.VISIBLE

                                    }
                                    // The country line comes from index 6 through
                                    // Utility.getCountryName and is shown independently of the
                                    // third line.
                                    if (subFields.size >= 7 && subFields[6].value.isNotEmpty()) {
                                        infoView.findViewById<TextView>(R.id.address_country).text =
                                            Utility.getCountryName(subFields[6].value)
                                        infoView.findViewById<TextView>(R.id.address_country).visibility =
                                            View.VISIBLE

                                    }
                                    // Index 7 marks the primary address only when it equals
                                    // exactly "1". Any other non-empty value clears and hides the
                                    // primary label, and an absent or empty index 7 leaves the
                                    // label as the layout defines it.
                                    if (subFields.size >= 8 && subFields[7].value.isNotEmpty()) {
                                        if (subFields[7].value == "1") {
                                            infoView.findViewById<TextView>(R.id.address_primary).text =
                                                this@ColleagueInfoRecyclerAdapterCard.parentActivity.getString(
                                                    R.string.str_primary_address
                                                )
                                            infoView.findViewById<TextView>(R.id.address_primary).visibility =
                                                View.VISIBLE
                                        } else {
                                            infoView.findViewById<TextView>(R.id.address_primary).text =
                                                ""
                                            infoView.findViewById<TextView>(R.id.address_primary).visibility =
                                                View.GONE
                                        }
                                    }
                                    (itemView.findViewById<View>(R.id.childs) as LinearLayout).addView(
                                        infoView
                                    )
                                } else {

                                    infoView.findViewById<TextView>(R.id.address_type).visibility =
                                        View.GONE
                                    infoView.findViewById<TextView>(R.id.address_line1).visibility =
                                        View.GONE
                                    infoView.setPadding(0, 0, 0, 0)
                                    infoView.findViewById<View>(R.id.divider).visibility =
                                        View.GONE
                                }
                            }
                        } else {
                            // Education and experience: each entry in subFieldsList gets one row
                            // per sub-field with a non-empty value, and the row shows the
                            // sub-field's label and value.
                            val size = keyValue.subFieldsList.size - 1
                            for ((index, subFields) in keyValue.subFieldsList.withIndex()) {
                                for (pdata in subFields) {
                                    if (pdata.value != null && pdata.value.isNotEmpty()) {
                                        val infoView =
                                            LayoutInflater.from(this@ColleagueInfoRecyclerAdapterCard.parentActivity)
                                                .inflate(R.layout.profile_child_item, null)
                                        (infoView.findViewById<View>(R.id.label) as TextView).text =
                                            pdata.label
                                        // Dates: a value of "0" leaves the row with only its
                                        // label. Any other value is formatted, and the result is
                                        // written into the label view, replacing pdata.label.
                                        if (pdata.type == "date") {
                                            if (pdata.value != "0") {
                                                // Short values are taken as seconds and padded to milliseconds
                                                if ((pdata.value.startsWith("-") && pdata.value.length <= 11) || pdata.value.length <= 10)
                                                    // The padding writes back into pdata, so the shared
                                                    // model keeps the millisecond form, and a later bind
                                                    // sees a 13-character value and pads nothing. For
                                                    // example, "1234567890" (10 characters) becomes
                                                    // "1234567890000". "-123456789" also qualifies,
                                                    // because a value with a leading minus may have up
                                                    // to 11 characters.
                                                    pdata.value =
                                                        "${pdata.value}000"

                                                // isShowYear chooses between the formatter with the
                                                // year and the one without it, and both receive the
                                                // same millisecond value. If toLong or formatting
                                                // throws, the raw value is shown as HTML in the
                                                // label view instead.
                                                try {
                                                    var formattedDate = TimeUtility.formatTimeOfByUserDateYear(pdata.value.toLong())

                                                    if (!pdata.isShowYear)
                                                        formattedDate =
                                                            TimeUtility.formatTimeOfByUserDateWithoutYear(pdata.value.toLong())

                                                    (infoView.findViewById<View>(R.id.label) as TextView).text =
                                                        KUtility.fromHtml(formattedDate)
                                                } catch (e: java.lang.Exception) {
                                                    e.printStackTrace()
                                                    (infoView.findViewById<View>(R.id.label) as TextView).text =
                                                        KUtility.fromHtml(pdata.value)
                                                }
                                            }
                                        } else if (pdata.key == "kid") {
                                            // Kids: each non-blank child value is followed by
                                            // "<br>", and the last character of the joined string
                                            // is removed before HTML parsing. The result goes into
                                            // the label view. When every child is blank no text is
                                            // set, but the row is still added.
                                            if (pdata.subFields.size > 0) {
                                                var kids = ""
                                                for (child in pdata.subFields) {
                                                    if (child.value.trim().isNotEmpty()) {
                                                        kids = java.lang.StringBuilder().append(kids)
                                                            .append(child.value).append("<br>").toString()
                                                    }
                                                }
                                                if (kids.isNotEmpty()) {
                                                    (infoView.findViewById<View>(R.id.label) as TextView).text =
                                                        KUtility.fromHtml(kids.substring(0, kids.length - 1))
                                                }
                                            }
                                        } else {
                                            (infoView.findViewById<View>(R.id.summary) as TextView).text =
                                                KUtility.fromHtml(pdata.value)
                                        }
                                        (itemView.findViewById<View>(R.id.childs) as LinearLayout).addView(
                                            infoView
                                        )
                                    }
                                }

                                // size is the last index, so a divider follows every entry except
                                // the final one; with three entries, dividers are added after
                                // entries 0 and 1.
                                if (index < size) {
                                    val dividerView = LayoutInflater.from(
                                        this@ColleagueInfoRecyclerAdapterCard.parentActivity
                                    ).inflate(R.layout.headerbar_divider, null)
                                    (itemView.findViewById<View>(R.id.childs) as LinearLayout).addView(
                                        dividerView
                                    )
                                }
                            }
                        }
                    } else if (keyValue.key.equals("signature", ignoreCase = true)) {
                        // Signatures are rendered only when the field is private and the viewer is
                        // looking at their own profile; in every other case the field adds no row.
                        // A type of exactly "name" (case-sensitive) shows the value as tag-encoded
                        // text in the font chosen from keyValue.options. Any other type treats the
                        // value as an image URI loaded by processSignatureImage.
                        if (keyValue.isPrivate && isSelfProfileView) {
                            val infoView =
                                LayoutInflater.from(this@ColleagueInfoRecyclerAdapterCard.parentActivity)
                                    .inflate(
                                        R.layout.profile_signature_item, null
                                    )
                            (infoView.findViewById<View>(R.id.singatureLabel) as TextView).text =
                                keyValue.label
                            infoView.findViewById<TextView>(R.id.singatureLabel)
                                .setTextColor(
                                    ContextCompat.getColor(
                                        this@ColleagueInfoRecyclerAdapterCard.parentActivity,
                                        R.color.ack_color
                                    )
                                )
                            if (keyValue.type.equals("name")) {
                                (infoView.findViewById<View>(R.id.signatureText) as TextView).text =
                                    Utility.encodeTags(
                                        keyValue.value
                                    )
                                infoView.findViewById<TextView>(R.id.signatureText).typeface =
                                    KUtility.getRequiredFont(
                                        keyValue.options,
                                        this@ColleagueInfoRecyclerAdapterCard.parentActivity
                                    )
                                infoView.findViewById<TextView>(R.id.signatureText).show()
                                infoView.findViewById<SimpleDraweeView>(R.id.image).hide()
                            } else {
                                infoView.findViewById<TextView>(R.id.signatureText).hide()
                                infoView.findViewById<SimpleDraweeView>(R.id.image).show()
                                processSignatureImage(
                                    infoView.findViewById<View>(R.id.image) as SimpleDraweeView,
                                    keyValue.value
                                )
                            }
                            (itemView.findViewById<View>(R.id.childs) as LinearLayout).addView(
                                infoView
                            )
                            infoView.show()
                        }
                    } else if (keyValue.value != null && keyValue.value.isNotEmpty()) {
                        // Any other field with a non-empty value gets one row with its label, and
                        // the branches below choose how the summary is filled: date, kid, manager
                        // with an id, or linkified text.
                        val infoView = LayoutInflater.from(
                            this@ColleagueInfoRecyclerAdapterCard.parentActivity
                        ).inflate(R.layout.profile_child_item, null)

                        (infoView.findViewById<View>(R.id.label) as TextView).text =
                            keyValue.label
                        // Dates use the same seconds-to-milliseconds padding as education dates,
                        // also written back into keyValue. A value of "0" leaves the summary empty
                        // while the row is still added.
                        if (keyValue.type == "date") {
                            if (keyValue.value != "0") {
                                if ((keyValue.value.startsWith("-") && keyValue.value.length <= 11) || keyValue.value.length <= 10)
                                    keyValue.value =
                                        "${keyValue.value}000"

                                try {
                                    // On a parse or format failure the unformatted value is shown
                                    // as plain text in the summary, not as HTML.
                                    var formattedDate = TimeUtility.formatTimeOfByUserDateYear(keyValue.value.toLong())

                                    if (!keyValue.isShowYear)
                                        formattedDate =
                                            TimeUtility.formatTimeOfByUserDateWithoutYear(keyValue.value.toLong())

                                    (infoView.findViewById<View>(R.id.summary) as TextView).text =
                                        formattedDate

                                } catch (e: java.lang.Exception) {
                                    e.printStackTrace()
                                    (infoView.findViewById<View>(R.id.summary) as TextView).text =
                                        keyValue.value
                                }

                            }
                        } else {
                            // Each non-blank kid becomes a bold label, a line break, its value and
                            // another "<br>", and the last character of the whole string is
                            // dropped before HTML parsing. For one kid labelled "Name" with value
                            // "A", the input becomes "<b>Name </b> <br> A<br".
                            if (keyValue.key == "kid") {
                                if (keyValue.subFields.size > 0) {
                                    var kidsHtml = ""
                                    for (pdata in keyValue.subFields) {
                                        if (pdata.value.trim { it <= ' ' }.isNotEmpty()) {
                                            kidsHtml = java.lang.StringBuilder().append(kidsHtml).append("<b>").append(pdata.label)
                                                .append(" </b> <br> ").append(pdata.value).append("<br>").toString()
                                        }
                                    }
                                    if (kidsHtml.isNotEmpty()) {
                                        (infoView.findViewById<View>(R.id.summary) as TextView).text =
                                            KUtility.fromHtml(kidsHtml.substring(0, kidsHtml.length - 1))
                                    }
                                }
                            } else if (keyValue.key.equals("manager", ignoreCase = true) && keyValue.man_id != null && keyValue.man_id.isNotEmpty()) {
                                // Manager with an id: the whole value becomes one ClickableSpan
                                // that opens that user's ColleagueProfileView with FROM_LINK set.
                                // LinkMovementMethod is needed for the TextView to deliver taps to
                                // ClickableSpans, and the link colour is set because a
                                // ClickableSpan draws its text in the view's link colour.
                                val managerText = SpannableStringBuilder(keyValue.value)
                                val clickableSpan = object : ClickableSpan() {
                                    override fun onClick(widget: View) {
                                        val intent = Intent(parentActivity, ColleagueProfileView::class.java)
                                        intent.putExtra("felixId", keyValue.man_id)
                                        intent.putExtra("FROM_LINK", true)
                                        parentActivity.isActivityPerformed = true
                                        parentActivity.startActivity(intent)
                                    }
                                }
                                managerText.setSpan(
                                    clickableSpan,
                                    0,
                                    managerText.length,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                                (infoView.findViewById<View>(R.id.summary) as TextView).movementMethod =
                                    LinkMovementMethod.getInstance()
                                (infoView.findViewById<View>(R.id.summary) as TextView).linksClickable =
                                    true
                                (infoView.findViewById<View>(R.id.summary) as TextView).setLinkTextColor(
                                    ContextCompat.getColor(
                                        parentActivity,
                                        R.color.home_text_color
                                    )
                                )
                                (infoView.findViewById<View>(R.id.summary) as TextView).text =
                                    managerText
                            } else {

                                (infoView.findViewById<View>(R.id.summary) as TextView).movementMethod =
                                    LinkMovementMethod.getInstance()
                                (infoView.findViewById<View>(R.id.summary) as TextView).text =
                                    keyValue.value
                                (infoView.findViewById<View>(R.id.summary) as TextView).setLinkTextColor(
                                    ContextCompat.getColor(
                                        parentActivity,
                                        R.color.home_text_color
                                    )
                                )
                                // Work landline, mobile and fax fields are linkified with the
                                // app's phone pattern and the "tel:" scheme, using Android's
                                // standard phone match and transform filters. Other fields use the
                                // numeric Linkify mask passed below. Linkify runs after the text
                                // is set because it adds its spans to the text already held by the
                                // view.
                                if (keyValue.key.equals(
                                        "work_landline",
                                        ignoreCase = true
                                    ) || keyValue.key.equals(
                                        "work_mobile",
                                        ignoreCase = true
                                    ) || keyValue.key.equals(
                                        "work_fax",
                                        ignoreCase = true
                                    )
                                ) {
                                    Linkify.addLinks(
                                        infoView.findViewById<View>(R.id.summary) as TextView,
                                        Utility.getPhoneNumberPattern(),
                                        "tel:",
                                        Linkify.sPhoneNumberMatchFilter,
                                        Linkify.sPhoneNumberTransformFilter
                                    )
                                } else {
                                    Linkify.addLinks(
                                        infoView.findViewById<View>(R.id.summary) as TextView,
                                        15
                                    )
                                }
                            }
                        }

                        // Every field that reaches this branch adds its row, including those where
                        // a date of "0" or all-blank kids left the summary empty.
                        itemView.findViewById<LinearLayout>(R.id.childs).addView(
                            infoView
                        )
                    }
                }

                // For other viewers, a section card with no rows is hidden and given 0 by 0
                // RecyclerView.LayoutParams so it takes no space. The else branch restores
                // MATCH_PARENT by WRAP_CONTENT, which a recycled holder needs after being
                // collapsed for an earlier item. With isSelf true an empty card stays visible.
                if (itemView.findViewById<LinearLayout>(R.id.childs).childCount == 0 && !isSelf) {
                    itemView.findViewById<RelativeLayout>(R.id.mainLayout).visibility = View.GONE
                    itemView.layoutParams = RecyclerView.LayoutParams(0, 0)
                } else {
                    itemView.findViewById<RelativeLayout>(R.id.mainLayout).visibility = View.VISIBLE
                    itemView.layoutParams = RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }
            }
        }
    }

    /**
     * Builds one part per linked user of the field, separated by commas. A part opens that
     * user's profile when its key is not empty.
     */
    private fun createUserLinksBuilder(
        keyValue: KeyValue, setLable: Boolean = false
    ): RoundedCornersBackgroundSpan.Builder {
        // Parts use a text padding of 5 and alignment mode 2 on
        // RoundedCornersBackgroundSpan.Builder. The builder is returned unbuilt, and callers call
        // build themselves before assigning the text.
        val ssb = RoundedCornersBackgroundSpan.Builder(parentActivity).setTextPadding(5f)
            .setTextAlignment(2)
        // With setLable, the parts start with the field label and a colon in bold, which is how
        // the header card calls it. Section cards pass the default false and show the label in a
        // separate view.
        if (setLable) {
            val label = SpannableString(keyValue.label + ":")
            label.setSpan(StyleSpan(Typeface.BOLD), 0, label.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            ssb.addTextPart(label)
        }
        val size: Int = keyValue.valueList.size - 1
        for ((index, linkData1) in keyValue.valueList.withIndex()) {
            // A leading "~~" is stripped from each value before display; values without it are
            // shown unchanged.
            val currentDataItem: String = linkData1.value.removePrefix("~~")

            val data = SpannableString(currentDataItem)
            // Users with a non-empty key are drawn in the theme colour and open their profile on
            // tap. Users without a key are drawn in black, and a tap on them only invalidates the
            // view.
            data.setSpan(object : ClickableRoundedBackgroundSpan(
                (if (linkData1.key != null && linkData1.key.isNotEmpty()) parentActivity.resources.getColor(R.color.theme_color)
                else parentActivity.resources.getColor(R.color.black))
            ) {
                override fun onClick(view: View) {
                    super.onClick(view)
                    view.invalidate()
                    val intent = Intent(parentActivity, ColleagueProfileView::class.java)
                    if (linkData1.key != null && linkData1.key.isNotEmpty()) {
                        intent.putExtra("felixId", linkData1.key)
                        intent.putExtra("FROM_LINK", true)
                        parentActivity.isActivityPerformed = true
                        parentActivity.startActivity(intent)
                    }
                }
            }, 0, data.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            ssb.addTextPart(data)
            // size is the last index, so a comma part follows every user except the last: users A,
            // B and C yield the five parts A , B , C. An empty value list gives size -1 and no
            // iterations, leaving only the optional label.
            if (index != size) {
                ssb.addTextPart(",")
            }
        }
        return ssb
    }

    /**
     * Header card: binds level and points, reward balances, the progress bar and the action and
     * social buttons from colleague. It then lists profile fields in childs1 using the header item
     * layout, where each row holds its label and value on one line.
     */
    open inner class HeaderCardHolder(view: View) : OtherCardHolder(view) {

        /**
         * Every part of the header is shown or hidden explicitly on each bind, because the same
         * holder may be rebound for a different state of the colleague.
         */
        @SuppressLint("SetTextI18n", "InflateParams")
        override fun bind(profileData: ProfileData) {
            // The level label reads "<level label> | <points label>". It is written only when both
            // currentLevel and TotalPoints are non-empty.
            if (colleague.currentLevel != null && colleague.currentLevel.isNotEmpty() && colleague.TotalPoints != null && colleague.TotalPoints.isNotEmpty()) {
                val labelStr = parentActivity.getString(R.string.str_level) + " " + colleague.currentLevel
                val pointsLabel = String.format(parentActivity.getString(R.string.str_gamification_point_fromated), colleague.TotalPoints)
                itemView.findViewById<TextView>(R.id.levelLabel).text = "$labelStr | $pointsLabel"
            }
            // Reward balances appear only on SelfProfileView and only when
            // Utility.shouldShowRewardPoints allows it. A received balance above zero shows that
            // balance with a redeem action, and an allocated balance above zero shows the giving
            // balance. Zero or negative balances hide the matching views.
            if (Utility.shouldShowRewardPoints(parentActivity, null) && parentActivity is SelfProfileView) {
                if (colleague.rewardPointReceived > 0) {
                    itemView.findViewById<TextView>(R.id.redeemPoints).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.redeemNow).visibility = View.VISIBLE
                    MAThemeUtil.setTextViewThemeColor(itemView.findViewById<TextView>(R.id.redeemNow))
                    itemView.findViewById<TextView>(R.id.redeemNow).setOnClickListener(ViewClickDispatcher3(
                            this@ColleagueInfoRecyclerAdapterCard, 1))
                    itemView.findViewById<TextView>(R.id.redeemPoints).text = KUtility.fromHtml(
                        String.format(parentActivity.getString(R.string.str_redemption_pts_balance), colleague.rewardPointReceived))
                } else {
                    itemView.findViewById<TextView>(R.id.redeemPoints).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.redeemNow).visibility = View.GONE
                }
                if (colleague.rewardPointAllocated > 0) {
                    itemView.findViewById<TextView>(R.id.givingPoints).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.givingPoints).text = KUtility.fromHtml(
                        String.format(parentActivity.getString(R.string.str_giving_pts_balance), colleague.rewardPointAllocated))
                } else {
                    itemView.findViewById<TextView>(R.id.givingPoints).visibility = View.GONE
                }

            }
            // The progress section is shown unless the app type is 7, the viewer is a guest, or
            // the colleague's userType is null or "N" (ignoring case). The progress layer of the
            // bar's LayerDrawable is tinted with the theme colour using SRC_IN, so the layer keeps
            // its shape and takes the new colour.
            if (EngageApp.getAppType() != 7 && !Engage.isGuestUser && colleague.userType != null && !colleague.userType.equals("N", ignoreCase = true)) {
                itemView.findViewById<RelativeLayout>(R.id.progressbar_layout).visibility = View.VISIBLE
                val horizontalProgressBar = itemView.findViewById<ProgressBar>(R.id.horizontal_progressbar)
                val layers = horizontalProgressBar.progressDrawable as LayerDrawable
                val progressLayer = layers.findDrawableByLayerId(android.R.id.progress) as ClipDrawable
                progressLayer.setColorFilter(
                    ContextCompat.getColor(
                        parentActivity,
                        R.color.theme_color
                    ), PorterDuff.Mode.SRC_IN
                )
                itemView.findViewById<TextView>(R.id.levelLabel).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.progressDivider).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.dividerSocial).visibility = View.VISIBLE
                // A percentage is computed only when both point strings are non-empty and the
                // threshold is not "0", which keeps the division below from dividing by zero.
                if (colleague.currentPoints != null && colleague.pointsToClearNextLevel != null
                    && colleague.currentPoints.isNotEmpty() && colleague.pointsToClearNextLevel.isNotEmpty() && colleague.pointsToClearNextLevel != "0"
                ) {
                    // Current points are clamped to the threshold, so the percentage never exceeds
                    // 100. Integer division truncates: 45 of 60 gives 4500 / 60 = 75, 150 of 100
                    // clamps to 100 and gives 100, and 1 of 300 gives 0.
                    var currentPoint = colleague.currentPoints.toInt()
                    val TotalPoint = colleague.pointsToClearNextLevel.toInt()
                    if (currentPoint > TotalPoint) {
                        currentPoint = TotalPoint
                    }

                    var i = currentPoint * 100 / TotalPoint

                    // On the last level the bar is forced to 100 and the "current/total" text is
                    // hidden. Otherwise the text shows the clamped current points over the
                    // threshold, for example "45/60".
                    if (colleague.isLastLevel) {
                        itemView.findViewById<TextView>(R.id.total_score).visibility =
                            View.GONE
                        i = 100
                    } else {
                        itemView.findViewById<TextView>(R.id.total_score).text =
                            "$currentPoint/$TotalPoint"
                        itemView.findViewById<TextView>(R.id.total_score).visibility =
                            View.VISIBLE
                    }
                    // A percentage of 0, or a negative one from negative points, sets the bar to 0
                    // without animating. Values from 1 to 100 animate from 0 over 1000 ms on the
                    // first such bind of this adapter and are set directly on later binds.
                    if (i > 0 && i <= 100) {
                        if (!animateProgress) {
                            horizontalProgressBar.progress = i
                        } else {
                            val currentProgress = ProgressBarAnimation(
                                itemView.findViewById(
                                    R.id.horizontal_progressbar
                                ), 0f, i.toFloat()
                            )
                            currentProgress.duration = 1000
                            horizontalProgressBar.startAnimation(currentProgress)
                            animateProgress = false
                        }
                    } else {
                        horizontalProgressBar.progress = 0
                    }
                } else if (colleague.isLastLevel) {
                    // Without usable point strings, a last-level colleague still gets a full bar
                    // and visible level views, while anyone else has the whole progress section
                    // hidden.
                    horizontalProgressBar.progress = 100
                    itemView.findViewById<RelativeLayout>(R.id.progressbar_layout).visibility =
                        View.VISIBLE
                    itemView.findViewById<TextView>(R.id.levelLabel).visibility = View.VISIBLE
                    itemView.findViewById<View>(R.id.progressDivider).visibility =
                        View.VISIBLE
                    itemView.findViewById<View>(R.id.dividerSocial).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<RelativeLayout>(R.id.progressbar_layout).visibility =
                        View.GONE
                    itemView.findViewById<TextView>(R.id.levelLabel).visibility = View.GONE
                    itemView.findViewById<View>(R.id.progressDivider).visibility =
                        View.GONE
                    itemView.findViewById<View>(R.id.dividerSocial).visibility = View.GONE
                }
            } else {
                itemView.findViewById<RelativeLayout>(R.id.progressbar_layout).visibility =
                    View.GONE
                itemView.findViewById<TextView>(R.id.levelLabel).visibility = View.GONE
                itemView.findViewById<View>(R.id.progressDivider).visibility = View.GONE
                itemView.findViewById<View>(R.id.dividerSocial).visibility = View.GONE
            }

            // The instant message action appears only when the app type is not 7 and
            // AppManager.isMangoChat is true, and tapping it runs sendIM.
            if (EngageApp.getAppType() != 7 && AppManager.isMangoChat) {
                itemView.findViewById<LinearLayout>(R.id.sendIm).visibility = View.VISIBLE
                MAThemeUtil.setTextViewThemeColor(itemView.findViewById<LinearLayout>(R.id.sendIm).findViewById<TextView>(R.id.send_im))
                MAThemeUtil.setTextViewThemeColor(itemView.findViewById<LinearLayout>(R.id.sendIm).findViewById<TextView>(R.id.send_im_icon))
                itemView.findViewById<LinearLayout>(R.id.sendIm).setOnClickListener {
                    sendIM()
                }
            } else {
                itemView.findViewById<LinearLayout>(R.id.sendIm).visibility = View.GONE
            }

            // The org chart action needs the server version check, the org chart configuration
            // flag and a non-guest viewer. Tapping it runs showOrgChart.
            if (Utility.isServerVersion15_5(parentActivity) && ConfigurationCache.isOrgChartEnable && !Engage.isGuestUser) {
                itemView.findViewById<LinearLayout>(R.id.org_chart).visibility = View.VISIBLE
                MAThemeUtil.setTextViewThemeColor(itemView.findViewById<LinearLayout>(R.id.org_chart).findViewById<TextView>(R.id.org_chart_text))
                MAThemeUtil.setTextViewThemeColor(itemView.findViewById<LinearLayout>(R.id.org_chart).findViewById<TextView>(R.id.org_chart_icon))
                itemView.findViewById<LinearLayout>(R.id.org_chart).setOnClickListener {
                    showOrgChart()
                }
            } else {
                itemView.findViewById<LinearLayout>(R.id.org_chart).visibility = View.GONE
            }

            // The award action is offered only to non-guest viewers looking at someone else's
            // profile, that is, when the activity is not a SelfProfileView. It also requires
            // awards to be enabled, colleague awards to be allowed, and the colleague's userType
            // not to be exactly "G"; a null userType passes.
            if (AppManager.isMangoAwards && !(parentActivity is SelfProfileView) && !Engage.isGuestUser) {
                if ((colleague.userType == null || colleague.userType != "G") && ConfigurationCache.allowColleagueAwards) {
                    itemView.findViewById<LinearLayout>(R.id.sendReward).visibility = View.VISIBLE
                    MAThemeUtil.setTextViewThemeColor(itemView.findViewById<LinearLayout>(R.id.sendReward).findViewById<TextView>(R.id.send_award))
                    MAThemeUtil.setTextViewThemeColor(itemView.findViewById<LinearLayout>(R.id.sendReward).findViewById<TextView>(R.id.send_award_icon))
                    itemView.findViewById<LinearLayout>(R.id.sendReward).setOnClickListener(MultiActionTabClickListener(this@ColleagueInfoRecyclerAdapterCard, 1))
                } else {
                    itemView.findViewById<LinearLayout>(R.id.sendReward).visibility = View.GONE
                }
            } else {
                itemView.findViewById<LinearLayout>(R.id.sendReward).visibility = View.GONE
            }

            // The direct message action depends on AppManager.isMangoMessages alone.
            if (!AppManager.isMangoMessages) {
                itemView.findViewById<LinearLayout>(R.id.sendDM).visibility = View.GONE
            } else {
                itemView.findViewById<LinearLayout>(R.id.sendDM).visibility = View.VISIBLE
                MAThemeUtil.setTextViewThemeColor(itemView.findViewById<LinearLayout>(R.id.sendDM).findViewById<TextView>(R.id.send_msg))
                MAThemeUtil.setTextViewThemeColor(itemView.findViewById<LinearLayout>(R.id.sendDM).findViewById<TextView>(R.id.send_msg_icon))
                itemView.findViewById<LinearLayout>(R.id.sendDM).setOnClickListener(
                    MultiActionClickListener4(
                        this@ColleagueInfoRecyclerAdapterCard,
                        1
                    )
                )
            }

            // Runs after the progress block, so the final visibility of dividerSocial follows the
            // social handle check in setSocialBtn rather than the progress branch that set it
            // earlier.
            setSocialBtn(itemView)

            MAThemeUtil.setTextViewThemeColor(itemView.findViewById<LinearLayout>(R.id.actionsIcon).findViewById<TextView>(R.id.more_options))
            MAThemeUtil.setTextViewThemeColor(itemView.findViewById<LinearLayout>(R.id.actionsIcon).findViewById<TextView>(R.id.more_action_icon))
            itemView.findViewById<LinearLayout>(R.id.actionsIcon)
                .setOnClickListener(
                    MultiActionClickDispatcher(
                        this@ColleagueInfoRecyclerAdapterCard, this, 1
                    )
                )

            // childs1 is emptied on every bind for the same recycling reason as in section cards.
            // The loop below mirrors OtherCardHolder.bind, but writes label and value together
            // into label1 of profile_child_item_header.
            itemView.findViewById<LinearLayout>(R.id.childs1).removeAllViews()
            if (profileData.other.isNotEmpty()) {
                itemView.findViewById<LinearLayout>(R.id.childs1).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.divider1).visibility = View.VISIBLE
                setEditModeHeader(itemView, profileData)
                // count tracks plain fields that have a value, while first_name and last_name are
                // always skipped. Education, experience and address fields bypass this check
                // entirely.
                var count = 0
                for (keyValue in profileData.other) {
                    if (!keyValue.isEducation && !keyValue.isExperiance && !keyValue.isAddress) {
                        if (keyValue.key.equals("first_name", true) || keyValue.key.equals("last_name", true)) {
                            continue
                        }
                        // The first three plain fields with a value are not listed in this card
                        if (count < 3 && !keyValue.type.equals("media", true) && !keyValue.key.equals("signature", true)) {
                            // While count is below three, any field other than media or signature
                            // is skipped, value lists included, but only fields with a non-empty
                            // value advance count. For fields first_name, A (empty), B, C, D, E:
                            // A, B, C and D are skipped, count reaches 3 at D, and E is listed.
                            if (keyValue.value != null && keyValue.value.isNotEmpty()) {
                                count++
                            }
                            continue
                        }
                    }

                    if (keyValue.isValueList) {
                        // Media and linked users are handled as in section cards, except that the
                        // linked-user text starts with the field label in bold and uses label1 for
                        // the whole line.
                        if (keyValue.type.equals("media", ignoreCase = true)) {
                            val infoView =
                                LayoutInflater.from(parentActivity).inflate(
                                    R.layout.profile_attachment_item, null
                                )
                            (infoView.findViewById<View>(R.id.attachmentLabel) as TextView).text =
                                keyValue.label
                            (itemView.findViewById<View>(R.id.childs1) as LinearLayout).addView(
                                infoView
                            )
                            Utility.setUsersAttachments(
                                infoView.findViewById<View>(R.id.userAttchementList) as RecyclerViewTouchEventBlocker,
                                keyValue.attachments,
                                parentActivity,
                                keyValue
                            )
                            infoView.show()
                        } else if (keyValue.type.equals("user_typeahead", ignoreCase = true)) {
                            if (keyValue.valueList.isNotEmpty()) {
                                val infoView =
                                    LayoutInflater.from(parentActivity).inflate(
                                        R.layout.profile_child_item_header, null
                                    )
                                (infoView.findViewById<View>(R.id.label1) as TextView).movementMethod =
                                    ClickableMovementMethod.instance
                                (infoView.findViewById<View>(R.id.label1) as TextView).text =
                                    createUserLinksBuilder(
                                        keyValue,
                                        true
                                    ).build()
                                (itemView.findViewById<View>(R.id.childs1) as LinearLayout).addView(
                                    infoView
                                )
                            }
                        } else {
                            // Social media handle fields are skipped here as well. Other lists are
                            // rendered as the bold label, ": " and the non-blank values joined
                            // with commas, using the same trimming rule as section cards.
                            if (keyValue.key.equals("social_media_handles", ignoreCase = true)) {
                                continue
                            } else {
                                val infoView =
                                    LayoutInflater.from(parentActivity).inflate(
                                        R.layout.profile_child_item_header, null
                                    )
                                if (keyValue.valueList.size > 0) {
                                    val innerSubFieldsList = ArrayList<String>()

                                    for (field in keyValue.valueList) {
                                        if (field.value.trim { it <= ' ' }.isNotEmpty())
                                            innerSubFieldsList.add(field.value)
                                    }

                                    if (innerSubFieldsList.isNotEmpty()) {
                                        (infoView.findViewById<View>(R.id.label1) as TextView).text =
                                            KUtility.fromHtml(
                                                StringBuilder().append("<b>")
                                                    .append(keyValue.label)
                                                    .append("</b>: ").append(
                                                        TextUtils.join(
                                                            ",", innerSubFieldsList
                                                        )
                                                    ).toString()
                                            )
                                    }
                                }
                                (itemView.findViewById<View>(R.id.childs1) as LinearLayout).addView(
                                    infoView
                                )
                            }
                        }
                    } else if (keyValue.isEducation || keyValue.isExperiance || keyValue.isAddress) {
                        // Addresses are built exactly as in section cards, with the same index
                        // rules, and added to childs1 instead.
                        if (keyValue.isAddress) {
                            for (subFields in keyValue.subFieldsList) {
                                val infoView =
                                    LayoutInflater.from(parentActivity).inflate(
                                        R.layout.colleague_info_expandable_child_layout,
                                        null
                                    )

                                infoView.findViewById<LinearLayout>(R.id.parentLayout).visibility =
                                    View.GONE
                                infoView.findViewById<LinearLayout>(R.id.address_layout).visibility =
                                    View.VISIBLE
                                if (subFields.size >= 1 && subFields[0].value.isNotEmpty()) {
                                    infoView.findViewById<TextView>(R.id.address_type).text =
                                        subFields[0].value
                                    infoView.findViewById<TextView>(R.id.address_type).visibility =
                                        View.VISIBLE
                                }
                                if (subFields.size >= 2 && subFields[1].value.isNotEmpty()) {
                                    infoView.findViewById<TextView>(R.id.address_line1).text =
                                        subFields[1].value
                                    infoView.findViewById<TextView>(R.id.address_line1).visibility =
                                        View.VISIBLE
                                    if (subFields.size >= 3 && subFields[2].value.isNotEmpty()) {
                                        infoView.findViewById<TextView>(R.id.address_line2).text =
                                            subFields[2].value
                                        infoView.findViewById<TextView>(R.id.address_line2).visibility =
                                            View.VISIBLE
                                    } else {
                                        infoView.findViewById<TextView>(R.id.address_line2).visibility =
                                            View.GONE
                                    }
                                    if (subFields.size >= 4 && subFields[3].value.isNotEmpty()) {
                                        var address3 = subFields[3].value + ", "
                                        if (subFields.size >= 5 && subFields[4].value.isNotEmpty()) {
                                            address3 += Utility.getStateName(subFields[4].value, subFields.getOrNull(6)?.value ?: "") + " "
                                        }
                                        if (subFields.size >= 6 && subFields[5].value.isNotEmpty()) {
                                            address3 += subFields[5].value
                                        }
                                        infoView.findViewById<TextView>(R.id.address_line3).text =
                                            address3
                                        infoView.findViewById<TextView>(R.id.address_line3).visibility =
                                            View.VISIBLE
                                    }
                                    if (subFields.size >= 7 && subFields[6].value.isNotEmpty()) {
                                        infoView.findViewById<TextView>(R.id.address_country).text =
                                            Utility.getCountryName(subFields[6].value)
                                        infoView.findViewById<TextView>(R.id.address_country).visibility =
                                            View.VISIBLE
                                    }
                                    if (subFields.size >= 8 && subFields[7].value.isNotEmpty()) {
                                        if (subFields[7].value == "1") {
                                            infoView.findViewById<TextView>(R.id.address_primary).text =
                                                parentActivity.getString(R.string.str_primary_address)
                                            infoView.findViewById<TextView>(R.id.address_primary).visibility =
                                                View.VISIBLE
                                        } else {
                                            infoView.findViewById<TextView>(R.id.address_primary).text =
                                                ""
                                            infoView.findViewById<TextView>(R.id.address_primary).visibility =
                                                View.GONE
                                        }
                                    }
                                    (itemView.findViewById<View>(R.id.childs1) as LinearLayout).addView(
                                        infoView
                                    )
                                } else {
                                    infoView.findViewById<TextView>(R.id.address_type).visibility =
                                        View.GONE
                                    infoView.findViewById<TextView>(R.id.address_line1).visibility =
                                        View.GONE
                                    infoView.setPadding(0, 0, 0, 0)
                                    infoView.findViewById<View>(R.id.divider).visibility =
                                        View.GONE
                                }
                            }
                        } else {
                            // Education and experience: one row per non-empty sub-field, shown as
                            // its label in the ack colour followed by ": " and the value. Unlike
                            // section cards, no dividers separate entries and date sub-fields are
                            // not formatted.
                            for (subFields in keyValue.subFieldsList) {
                                for (pdata in subFields) {
                                    if (pdata.value != null && pdata.value.isNotEmpty()) {
                                        val infoView =
                                            LayoutInflater.from(parentActivity)
                                                .inflate(
                                                    R.layout.profile_child_item_header,
                                                    null
                                                )
                                        (infoView.findViewById<View>(R.id.label1) as TextView).text = KUtility.fromHtml(
                                            java.lang.StringBuilder().append("<font color='")
                                                .append(
                                                    ContextCompat.getColor(
                                                        this@ColleagueInfoRecyclerAdapterCard.parentActivity,
                                                        R.color.ack_color
                                                    )
                                                ).append("'>")
                                                .append(pdata.label).append("</font>: ")
                                                .append(pdata.value).toString()
                                        )
                                        (itemView.findViewById<View>(R.id.childs1) as LinearLayout).addView(
                                            infoView
                                        )
                                    }
                                }
                            }
                        }
                    } else if (keyValue.key.equals("signature", ignoreCase = true)) {
                        // Signatures additionally require a non-empty value here, and the label is
                        // centred horizontally. The text and image choice follows the same "name"
                        // type rule as section cards.
                        if (keyValue.value != null && keyValue.value.isNotEmpty() && keyValue.isPrivate && isSelfProfileView) {
                            val infoView =
                                LayoutInflater.from(parentActivity).inflate(
                                    R.layout.profile_signature_item, null
                                )
                            (infoView.findViewById<View>(R.id.singatureLabel) as TextView).text =
                                keyValue.label
                            infoView.findViewById<TextView>(R.id.singatureLabel)
                                .setTextColor(
                                    ContextCompat.getColor(
                                        parentActivity,
                                        R.color.ack_color
                                    )
                                )
                            infoView.findViewById<TextView>(R.id.singatureLabel).gravity =
                                Gravity.CENTER_HORIZONTAL
                            if (keyValue.type.equals("name")) {
                                (infoView.findViewById<View>(R.id.signatureText) as TextView).text =
                                    Utility.encodeTags(
                                        keyValue.value
                                    )
                                infoView.findViewById<TextView>(R.id.signatureText).typeface =
                                    KUtility.getRequiredFont(keyValue.options, parentActivity)
                                infoView.findViewById<TextView>(R.id.signatureText).show()
                            } else {
                                infoView.findViewById<TextView>(R.id.signatureText).hide()
                                infoView.findViewById<SimpleDraweeView>(R.id.image).show()
                                processSignatureImage(
                                    infoView.findViewById<View>(R.id.image) as SimpleDraweeView,
                                    keyValue.value
                                )
                            }
                            (itemView.findViewById<View>(R.id.childs1) as LinearLayout).addView(
                                infoView
                            )
                            infoView.show()
                        }
                    } else if (keyValue.value != null && keyValue.value.isNotEmpty()) {
                        val infoView =
                            LayoutInflater.from(parentActivity).inflate(
                                R.layout.profile_child_item_header, null
                            )
                        // added starts true and is cleared only when a plain value is exactly "0".
                        // Such a value adds no row and does not advance count.
                        var added = true
                        // Dates are padded and formatted as in section cards, including the
                        // write-back into keyValue. They are rendered as the label in the ack
                        // colour, ": " and the date, and on failure as the bold label followed by
                        // the raw value.
                        if (keyValue.type == "date") {
                            if (keyValue.value != "0") {
                                if ((keyValue.value.startsWith("-") && keyValue.value.length <= 11) || keyValue.value.length <= 10)
                                    keyValue.value =
                                        "${keyValue.value}000"

                                try {
                                    var formattedDate = TimeUtility.formatTimeOfByUserDateYear(keyValue.value.toLong())

                                    if (!keyValue.isShowYear)
                                        formattedDate =
                                            TimeUtility.formatTimeOfByUserDateWithoutYear(keyValue.value.toLong())

                                    (infoView.findViewById<View>(R.id.label1) as TextView).text =
                                        KUtility.fromHtml(
                                            "<font color='${ContextCompat.getColor(parentActivity, R.color.ack_color)}'>${keyValue.label}</font>: $formattedDate"
                                        )

                                } catch (e: java.lang.Exception) {
                                    e.printStackTrace()
                                    (infoView.findViewById<View>(R.id.label1) as TextView).text =
                                        KUtility.fromHtml("<b>${keyValue.label}</b>: ${keyValue.value}")
                                }

                            }
                        } else if (keyValue.key == "kid") {
                            // The kids HTML is built as in section cards and appended after the
                            // coloured label and ": ".
                            if (keyValue.subFields.size > 0) {
                                var kidsHtml = ""
                                for (pdata in keyValue.subFields) {
                                    if (pdata.value.trim { it <= ' ' }.isNotEmpty()) {
                                        kidsHtml = java.lang.StringBuilder().append(kidsHtml).append("<b>").append(pdata.label)
                                            .append(" </b> <br> ").append(pdata.value).append("<br>").toString()
                                    }
                                }
                                if (kidsHtml.isNotEmpty()) {
                                    (infoView.findViewById<View>(R.id.label1) as TextView).text =
                                        KUtility.fromHtml(
                                            java.lang.StringBuilder().append("<font color='")
                                                .append(
                                                    ContextCompat.getColor(
                                                        this@ColleagueInfoRecyclerAdapterCard.parentActivity,
                                                        R.color.ack_color
                                                    )
                                                ).append("'>")
                                                .append(keyValue.label).append("</font>: ")
                                                .append(kidsHtml.substring(0, kidsHtml.length - 1)).toString()
                                        )
                                }
                            }
                        } else if (keyValue.key.equals("manager", true) && keyValue.man_id != null && keyValue.man_id.isNotEmpty()) {
                            // The manager line is parsed from HTML first, so its plain text starts
                            // with the label and ": ", and the colour tag leaves no characters
                            // behind.
                            val managerText = SpannableStringBuilder(
                                KUtility.fromHtml(
                                    java.lang.StringBuilder().append("<font color='")
                                        .append(
                                            ContextCompat.getColor(
                                                this@ColleagueInfoRecyclerAdapterCard.parentActivity,
                                                R.color.ack_color
                                            )
                                        ).append("'>")
                                        .append(keyValue.label).append("</font>: ")
                                        .append(keyValue.value).toString()
                                )
                            )
                            val clickableSpan = object : ClickableSpan() {
                                override fun onClick(widget: View) {
                                    val intent = Intent(parentActivity, ColleagueProfileView::class.java)
                                    intent.putExtra("felixId", keyValue.man_id)
                                    intent.putExtra("FROM_LINK", true)
                                    parentActivity.isActivityPerformed = true
                                    parentActivity.startActivity(intent)
                                }
                            }

                            (infoView.findViewById<View>(R.id.label1) as TextView).movementMethod =
                                LinkMovementMethod.getInstance()
                            // The ClickableSpan starts after the label and ": ", so only the
                            // manager's name is tappable. For label "Manager", the span covers
                            // offsets 9 to the end of the text.
                            managerText.setSpan(
                                clickableSpan,
                                keyValue.label.plus(": ").length,
                                managerText.length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            (infoView.findViewById<View>(R.id.label1) as TextView).linksClickable =
                                true

                            (infoView.findViewById<View>(R.id.label1) as TextView).setLinkTextColor(
                                ContextCompat.getColor(
                                    parentActivity,
                                    R.color.home_text_color
                                )
                            )
                            (infoView.findViewById<View>(R.id.label1) as TextView).text =
                                managerText
                        } else if (keyValue.value == "0") {
                            // A value of exactly "0" that is not a date, a kid field or a manager
                            // with an id produces no row.
                            added = false
                        } else {
                            (infoView.findViewById<View>(R.id.label1) as TextView).movementMethod =
                                LinkMovementMethod.getInstance()
                            (infoView.findViewById<View>(R.id.label1) as TextView).linksClickable =
                                true

                            (infoView.findViewById<View>(R.id.label1) as TextView).setLinkTextColor(
                                ContextCompat.getColor(
                                    parentActivity,
                                    R.color.home_text_color
                                )
                            )
                            (infoView.findViewById<View>(R.id.label1) as TextView).text =
                                Utility.linkifyHtml(
                                    java.lang.StringBuilder().append("<font color='")
                                        .append(
                                            ContextCompat.getColor(
                                                this@ColleagueInfoRecyclerAdapterCard.parentActivity,
                                                R.color.ack_color
                                            )
                                        ).append("'>")
                                        .append(keyValue.label).append("</font>: ")
                                        .append(keyValue.value).toString(), 15
                                )

                            // Other values pass through Utility.linkifyHtml with the numeric mask.
                            // Work landline, mobile and fax fields also get "tel:" links from the
                            // phone pattern, which are added after the text is set.
                            if (keyValue.key.equals(
                                    "work_landline",
                                    ignoreCase = true
                                ) || keyValue.key.equals("work_mobile", true)
                                || keyValue.key.equals("work_fax", true)
                            ) {
                                Linkify.addLinks(
                                    infoView.findViewById<View>(R.id.label1) as TextView,
                                    Utility.getPhoneNumberPattern(),
                                    "tel:",
                                    Linkify.sPhoneNumberMatchFilter,
                                    Linkify.sPhoneNumberTransformFilter
                                )
                            }
                        }

                        if (added) {
                            (itemView.findViewById<View>(R.id.childs1) as LinearLayout).addView(
                                infoView
                            )
                            // count is also advanced for listed rows. A plain field only reaches
                            // this point once count is at least three, so the skip check above
                            // stays inactive.
                            count++
                        }
                    }
                }

                // Visibility is checked again after the loop because every field may have been
                // skipped, which leaves childs1 empty even though profileData.other was not.
                if (itemView.findViewById<LinearLayout>(R.id.childs1).childCount != 0) {
                    itemView.findViewById<LinearLayout>(R.id.childs1).visibility = View.VISIBLE
                    itemView.findViewById<View>(R.id.divider1).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<LinearLayout>(R.id.childs1).visibility =
                        View.GONE
                    itemView.findViewById<View>(R.id.divider1).visibility = View.GONE
                }
            } else {
                itemView.findViewById<LinearLayout>(R.id.childs1).visibility = View.GONE
                itemView.findViewById<View>(R.id.divider1).visibility = View.GONE
            }
        }

    }

    /**
     * HEADER gets the header layout and a HeaderCardHolder, and every other view type gets the
     * section layout and an OtherCardHolder. Both layouts are inflated against the parent without
     * being attached, so the RecyclerView supplies the layout params.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OtherCardHolder {
        if (viewType == HEADER) {
            return (HeaderCardHolder(
                LayoutInflater.from(
                    parentActivity
                ).inflate(R.layout.profile_header_card_item, parent, false)
            ))
        } else {
            return (OtherCardHolder(
                LayoutInflater.from(
                    parentActivity
                ).inflate(R.layout.profile_card_item, parent, false)
            ))
        }
    }

    /**
     * Only position 0 is the header, so the first entry of fullProfile is always bound by
     * HeaderCardHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            HEADER
        } else {
            OTHER
        }
    }

    /**
     * Fetches the ProfileData at the bound position from fullProfile. A view type other than
     * HEADER or OTHER returns without binding anything.
     */
    override fun onBindViewHolder(holder: OtherCardHolder, position: Int) {
        val userData: ProfileData = fullProfile.get(position)

        when (holder.itemViewType) {
            HEADER -> {
                (holder as HeaderCardHolder).bind(userData)
            }
            OTHER -> {
            }
            else -> return
        }
        // bind is dispatched virtually, so a HeaderCardHolder runs its own override here and a
        // plain holder runs OtherCardHolder.bind.
        holder.bind(userData)
    }

    /**
     * Shows the section edit button only when isSelf is true. Its click listener receives this
     * adapter, the section's ProfileData and 0, and when isSelf is false the button is hidden.
     */
    fun setEditMode(
        itemView: View, profileData: ProfileData
    ) {
        if (isSelf) {
            itemView.findViewById<ImageView>(R.id.edit).visibility = View.VISIBLE
            itemView.findViewById<ImageView>(R.id.edit).setOnClickListener(ListItemActionClickListener(this, profileData, 0))
        } else {
            itemView.findViewById<ImageView>(R.id.edit).visibility = View.GONE
        }
    }

    /**
     * The header's own edit button follows the same isSelf rule, with its listener built from this
     * adapter, the header ProfileData and 0.
     */
    fun setEditModeHeader(
        itemView: View, profileData: ProfileData
    ) {
        if (isSelf) {
            itemView.findViewById<ImageView>(R.id.edit1).visibility = View.VISIBLE
            itemView.findViewById<ImageView>(R.id.edit1).setOnClickListener(DispatchClickListener7(this, profileData, 0))
        } else {
            itemView.findViewById<ImageView>(R.id.edit1).visibility = View.GONE
        }

    }

    /**
     * Only swaps the list reference. Nothing is notified here, so the RecyclerView shows the new
     * data only after the caller notifies it or items are bound again.
     */
    fun setData(fullProfile: ArrayList<ProfileData>) {
        this.fullProfile = fullProfile
    }

    /**
     * isSelf is read during bind, so the change affects edit buttons and the collapsing of empty
     * cards only on items bound afterwards.
     */
    fun setInEditMode(inEditMode: Boolean) {
        isSelf = inEditMode
    }

    override fun getItemCount(): Int {
        return fullProfile.size
    }

    /**
     * Opens the compose screen for a chat with the colleague. When conversationId is non-blank,
     * the cached conversation is used; if it is absent, a new chat between the signed-in user and
     * the colleague is added to Cache under that id. With a blank or null id no conversation is
     * looked up, and only the ids are passed.
     */
    private fun sendIM() {
        val intent = Intent(parentActivity, MAComposeScreen::class.java)
        var conversation: MConversation? = null
        if (colleague.conversationId != null && colleague.conversationId.trim { it <= ' ' }.isNotEmpty()) {
            conversation = Cache.getConversation(colleague.conversationId)
            if (conversation == null) {
                conversation = Cache.getInstance().addChat(
                    colleague.conversationId,
                    arrayOf(Utility.getFelixID(parentActivity), colleague.id)
                )
            }
        }
        intent.putExtra("conv_id", colleague.conversationId)
        intent.putExtra("colleague_felix_id", colleague.id)
        intent.putExtra("isNewConversation", false)
        intent.putExtra("fromInfo", true)
        // FROM_NOTIFICATION is set only when a conversation was found or created and is not stale.
        if (conversation != null && !conversation.isDataStale) {
            intent.putExtra("FROM_NOTIFICATION", true)
        }
        // The activity is marked before the screen starts, and its result returns under request
        // code 13, the same code showOrgChart uses.
        parentActivity.markActivityAsPerformed()
        parentActivity.startActivityForResult(intent, 13)
    }

    /**
     * Opens the org chart for the colleague, passing only the colleague id, and marks the activity
     * first as sendIM does.
     */
    fun showOrgChart() {
        val intent = Intent(parentActivity, OrgChartActivity::class.java)
        intent.putExtra("colleague_felix_id", colleague.id)
        parentActivity.markActivityAsPerformed()
        parentActivity.startActivityForResult(intent, 13)
    }

    /**
     * Reads the colleague's social handles by position: index 0 drives facebookBtn, 1 tweeterBtn,
     * 2 instagramBtn and 3 snapBtn. Each button is shown only when its entry and value are
     * non-empty, and the handle is stored in the view tag for the shared onClickListener. With no
     * handle list, only the social divider is hidden.
     */
    private fun setSocialBtn(view: View) {
        if (colleague.socialMediaHandle?.valueList != null) {
            val facebook = colleague.socialMediaHandle.valueList[0]
            if (facebook != null && !facebook.value.isNullOrEmpty()) {
                view.findViewById<View>(R.id.facebookBtn).visibility = View.VISIBLE
                view.findViewById<View>(R.id.facebookBtn).tag = facebook.value
                view.findViewById<View>(R.id.facebookBtn).setOnClickListener(onClickListener)
                MAThemeUtil.setTextViewThemeColor(view.findViewById<View>(R.id.facebookBtn) as TextView)
            } else {
                view.findViewById<View>(R.id.facebookBtn).visibility = View.GONE
            }
            val twitter = colleague.socialMediaHandle.valueList[1]
            if (twitter != null && !twitter.value.isNullOrEmpty()) {
                view.findViewById<View>(R.id.tweeterBtn).visibility = View.VISIBLE
                view.findViewById<View>(R.id.tweeterBtn).tag = twitter.value
                view.findViewById<View>(R.id.tweeterBtn).setOnClickListener(onClickListener)
                MAThemeUtil.setTextViewThemeColor(view.findViewById<View>(R.id.tweeterBtn) as TextView)
            } else {
                view.findViewById<View>(R.id.tweeterBtn).visibility = View.GONE
            }
            val instagram = colleague.socialMediaHandle.valueList[2]
            if (instagram != null && !instagram.value.isNullOrEmpty()) {
                view.findViewById<View>(R.id.instagramBtn).visibility = View.VISIBLE
                view.findViewById<View>(R.id.instagramBtn).tag = instagram.value
                view.findViewById<View>(R.id.instagramBtn).setOnClickListener(onClickListener)
                MAThemeUtil.setTextViewThemeColor(view.findViewById<View>(R.id.instagramBtn) as TextView)
            } else {
                view.findViewById<View>(R.id.instagramBtn).visibility = View.GONE
            }
            val snap = colleague.socialMediaHandle.valueList[3]
            if (snap != null && !snap.value.isNullOrEmpty()) {
                view.findViewById<View>(R.id.snapBtn).visibility = View.VISIBLE
                view.findViewById<View>(R.id.snapBtn).tag = snap.value
                view.findViewById<View>(R.id.snapBtn).setOnClickListener(onClickListener)
                MAThemeUtil.setTextViewThemeColor(view.findViewById<View>(R.id.snapBtn) as TextView)
            } else {
                view.findViewById<View>(R.id.snapBtn).visibility = View.GONE
            }
            // The social divider is shown whenever a handle list exists, even if every button
            // ended up hidden.
            view.findViewById<View>(R.id.dividerSocial).visibility = View.VISIBLE
        } else {
            view.findViewById<View>(R.id.dividerSocial).visibility = View.GONE
        }
    }

    /**
     * Lets the width wrap and fixes the aspect ratio from the decoded image, so a 300 by 100 image
     * gets ratio 3.0 and the view's height decides its width. Null image info leaves the view
     * unchanged.
     */
    private fun updateViewSize(view: SimpleDraweeView, imageInfo: ImageInfo?) {
        if (imageInfo != null) {
            view.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            view.setAspectRatio(imageInfo.width.toFloat() / imageInfo.height)
        }
    }

    /**
     * Loads the signature image from tileUrl with Fresco. The listener resizes the view for both
     * intermediate and final images, so an image loaded in stages gets the right proportions
     * before the final image arrives.
     */
    fun processSignatureImage(tileImage: SimpleDraweeView, tileUrl: String) {
        val listener =
            object : BaseControllerListener<ImageInfo>() {
                override fun onFinalImageSet(
                    id: String?,
                    imageInfo: ImageInfo?,
                    animatable: Animatable?
                ) {
                    super.onFinalImageSet(id, imageInfo, animatable)
                    updateViewSize(tileImage, imageInfo)
                }

                override fun onIntermediateImageSet(id: String?, imageInfo: ImageInfo?) {
                    super.onIntermediateImageSet(id, imageInfo)
                    updateViewSize(tileImage, imageInfo)
                }
            }
        // Passing the view's current controller lets Fresco reuse it. Animated images play
        // automatically, and a failed request keeps any image the view already shows.
        val controller = Fresco.newDraweeControllerBuilder()
            .setImageRequest(
                ImageRequest.fromUri(tileUrl)
            )
            .setOldController(tileImage.controller)
            .setAutoPlayAnimations(true)
            .setRetainImageOnFailure(true)
            .setControllerListener(listener)
            .build()

        if (controller != null) {
            tileImage.controller = controller
        }

    }

}
