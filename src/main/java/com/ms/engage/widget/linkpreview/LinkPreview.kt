/*
 * Shows a clickable preview card for a URL, filling its title, description, URL line and image
 * from a LinkData held in mMetaData. load() clears the card and then routes the URL. For this
 * app's own post, wiki, tracker and note links, it decodes an id and reads the item from Cache; if
 * the item is not cached, it sends a request whose reply comes back through cacheModified. Any
 * other link goes to LinkParser, whose callback stores the result. Every path ends in render(),
 * which draws the card only from mMetaData and wires the card click to onCardClick.
 */
package com.ms.engage.widget.linkpreview

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.util.Base64
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder
import com.facebook.drawee.controller.AbstractDraweeController
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequest
import com.google.android.material.card.MaterialCardView
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.Post
import com.ms.engage.R
import com.ms.engage.model.NoteModel
import com.ms.engage.model.TrackerModel
import com.ms.engage.ui.BaseActivity
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.LinkifyWithMangoApps
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.linkpreview.callback.LinkClickListener
import com.ms.engage.widget.linkpreview.callback.LinkViewCallback
import com.ms.engage.widget.linkpreview.callback.ParserCallback
import com.ms.engage.widget.linkpreview.util.LinkParser
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import ms.imfusion.comm.ICacheModifiedListener
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

/**
 * A ConstraintLayout that inflates its own preview layout and listens for cache replies, so it can
 * request missing in-app items and draw them when they arrive.
 */
class LinkPreview
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int = 0,
    ) : ConstraintLayout(context, attrs, defStyleAttr),
    ICacheModifiedListener {
        // When set, this listener takes every card click and the built-in link opening is skipped.
        private var clickListener: LinkClickListener? = null
        // The data render() draws from; load, load(LinkData) and cacheModified all replace it
        // before calling render().
        var mMetaData: LinkData = LinkData()
        // The last URL given to load(String); load(LinkData) leaves it unchanged.
        private var url: String = ""
        // Only render() reads this: STRIP hides the URL line, and DETAILS shows it without an
        // underline.
        private var style: PreviewStyle = PreviewStyle.SIMPLE
        // Used only when clickListener is null; false makes card clicks do nothing.
        private var defaultClickListener = true

        init {
            // Inflates layout_link_preview into this view, so every findViewById below looks up
            // its children.
            inflate(context, R.layout.layout_link_preview, this)
            if (url.isNotEmpty()) load(url)
        }

        // Hands the click to clickListener if one is set; otherwise, if the default is enabled, it
        // opens the link itself.
        private fun onCardClick(view: View) {
            if (clickListener != null) {
                clickListener!!.onClick(view, mMetaData)
            }
            if (clickListener == null && defaultClickListener) {
                try {
                    // url is empty when the card was filled through load(LinkData), so the link
                    // stored in the metadata is used and then kept in url.
                    if (url.isEmpty() && mMetaData.url != null) url = mMetaData.url!!
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    // Sets isActivityPerformed on the current BaseActivity instance, if there is
                    // one, before leaving for the link.
                    BaseActivity.baseIntsance?.get()?.isActivityPerformed = true
                    val linkifyWithMangoApps = LinkifyWithMangoApps(context, intent)
                    // Links on this app's server go through LinkifyWithMangoApps' own handling;
                    // every other link opens in a custom tab.
                    if (url.contains(Utility.getServerUrl(context))) {
                        linkifyWithMangoApps.handleLinkifyText()
                    } else {
                        linkifyWithMangoApps.showCustomTab(url)
                    }
                } catch (e: Exception) {
                    // Any exception from parsing or launching ends here and shows a toast instead
                    // of crashing.
                    MAToast.makeText(context, context.getString(R.string.url_app_not_available), 0)
                }
            }
        }

        // The optional callback is called only on the LinkParser paths; post, wiki, tracker and
        // note links never notify it.
        fun load(
            url: String,
            callback: LinkViewCallback? = null,
        ) {
            // Stored first so onCardClick opens this URL, even if loading later fails.
            this.url = url

            (findViewById<ProgressBar>(R.id.lp_loader) as ProgressBar).show()
            (findViewById<SimpleDraweeView>(R.id.lp_image) as SimpleDraweeView).hide()
            (findViewById<TextView>(R.id.lp_title) as TextView).text = ""
            (findViewById<TextView>(R.id.lp_desp) as TextView).text = ""
            (findViewById<TextView>(R.id.lp_url) as TextView).text = ""
            (findViewById<SimpleDraweeView>(R.id.lp_image) as SimpleDraweeView).setImageURI("")

            // Only this app's server URLs get in-app handling; the order of the checks decides
            // which kind a URL matches.
            if (url.contains(Utility.getServerUrl(context))) {
                if (url.contains("/mlink/post/")) {
                    loadPostOrWiki(url, true)
                } else if (url.contains("/mlink/wiki/")) {
                    loadPostOrWiki(url, false)
                } else if (url.contains("mlink/tracker/")) {
                    // For ".../mlink/tracker/<id>?a=b", everything from "?" onward is dropped, and
                    // the text after the last '/' becomes the encoded id.
                    var path = url
                    if (path.contains("?")) path = path.substring(0, path.indexOf("?"))
                    var tempId: String =
                        path.substring(
                            path.lastIndexOf('/') + 1,
                            path.length,
                        )
                    tempId = getBase64DecodedString(tempId)
                    // Only an id that decodes to a whole number is looked up; anything else hides
                    // the whole preview.
                    if (tempId.toLongOrNull() != null) {
                        // A cached tracker renders at once with no request sent.
                        if (Cache.masterTracker[tempId] != null) {
                            val obj = Cache.masterTracker[tempId] as TrackerModel
                            mMetaData = LinkData(url, obj.mLink, obj.name, "", obj.mLink, "", "")
                            mMetaData.isTracker = true
                            render()
                        } else {
                            // The view tag remembers which URL is waiting, so cacheModified can
                            // skip drawing a reply that belongs to an earlier link.
                            setTag(url)
                            // The reply comes back through cacheModified with request type 578.
                            RequestUtility.getTrackerDetails(this, tempId)
                        }
                    } else {
                        hide()
                    }
                } else if (url.contains("mlink/note/")) {
                    var path = url
                    if (path.contains("?")) path = path.substring(0, path.indexOf("?"))
                    var tempId: String =
                        path.substring(
                            path.lastIndexOf('/') + 1,
                            path.length,
                        )
                    tempId = getBase64DecodedString(tempId)
                    if (tempId.toLongOrNull() != null) {
                        // A cached note renders at once; the subtitle shows its last-updated time.
                        if (Cache.masterNotes[tempId] != null) {
                            val obj = Cache.masterNotes[tempId] as NoteModel
                            mMetaData = LinkData(url, obj.mLink, obj.title, buildNoteSubtitle(obj), obj.mLink, "", "")
                            mMetaData.isNote = true
                            render()
                        } else {
                            setTag(url)
                            // The reply comes back through cacheModified with request type 532.
                            RequestUtility.getNoteDetail(this, tempId, false)
                        }
                    } else {
                        hide()
                    }
                } else {
                    // Server links that are not post, wiki, tracker or note are parsed like
                    // external pages.
                    val parser =
                        LinkParser(
                            url,
                            object : ParserCallback {
                                // Stores the parsed data, draws it, hides the loader, and then
                                // reports success to the caller.
                                override fun onData(linkData: LinkData) {
                                    mMetaData = linkData
                                    render()
                                    (findViewById<ProgressBar>(R.id.lp_loader) as ProgressBar).hide()
                                    callback?.onSuccess(linkData)
                                }

                                // Only the loader is hidden, so the text fields stay as cleared at
                                // the start of load().
                                override fun onError(exception: Exception) {
                                    (findViewById<ProgressBar>(R.id.lp_loader) as ProgressBar).hide()
                                    callback?.onError(exception)
                                }
                            },
                        )
                    parser.parse()
                }
            } else {
                // External links are parsed from the page itself and handled the same way as the
                // generic server links above.
                val parser =
                    LinkParser(
                        url,
                        object : ParserCallback {
                            override fun onData(linkData: LinkData) {
                                mMetaData = linkData
                                render()
                                (findViewById<ProgressBar>(R.id.lp_loader) as ProgressBar).hide()
                                callback?.onSuccess(linkData)
                            }

                            override fun onError(exception: Exception) {
                                (findViewById<ProgressBar>(R.id.lp_loader) as ProgressBar).hide()
                                callback?.onError(exception)
                            }
                        },
                    )
                parser.parse()
            }
        }

        // updatedAt must be numeric text, because it is turned into a Long before TimeUtility
        // formats it.
        private fun buildNoteSubtitle(note: NoteModel): String = context.getString(R.string.str_last_updated) + " " + TimeUtility.formatTime(note.updatedAt.toLong())

        // Uses the singular label only when the count is exactly 1; a count of 5 becomes the
        // plural label plus ": 5", passed through toCamelCase.
        private fun buildViewsText(viewsCount: Int): String = Utility.toCamelCase(
            context.getString(
                if (viewsCount == 1) {
                    R.string.str_total_view
                } else {
                    R.string.str_total_views
                },
            ) + ": " + viewsCount,
        )

        // Same last-updated text as notes use, built from a post's updatedAt string.
        private fun buildUpdatedText(updatedAt: String): String = context.getString(R.string.str_last_updated) + " " + TimeUtility.formatTime(updatedAt.toLong())

        // Posts and wikis share masterPostList and the same id decoding; isPost picks the views
        // subtitle and isPost flag, or the last-updated subtitle and isWiki flag.
        private fun loadPostOrWiki(
            url: String,
            isPost: Boolean,
        ) {
            var path = url
            // Drops the query, then takes the text after the last '/' as the Base64-encoded id.
            if (path.contains("?")) path = path.substring(0, path.indexOf("?"))
            var tempId: String =
                path.substring(
                    path.lastIndexOf('/') + 1,
                    path.length,
                )
            tempId = getBase64DecodedString(tempId)
            // A decoded id that is not numeric hides the preview.
            if (tempId.toLongOrNull() != null) {
                if (Cache.masterPostList[tempId] != null) {
                    val post = Cache.masterPostList[tempId] as Post
                    mMetaData =
                        LinkData(
                            url,
                            post.featuredImageUrl,
                            post.name,
                            if (isPost) buildViewsText(post.viewsCount) else buildUpdatedText(post.updatedAt),
                            post.mLink,
                            "",
                            "",
                        )
                    if (isPost) {
                        mMetaData.isPost = true
                    } else {
                        mMetaData.isWiki = true
                    }
                    render()
                } else {
                    setTag(url)
                    // R.string.no_posts is used only as a tag key here; cacheModified reads this
                    // boolean back to set the post or wiki flag.
                    setTag(R.string.no_posts, isPost)
                    // Request type 314 asks for a post and 315 for a wiki; cacheModified switches
                    // on these same numbers.
                    RequestUtility.sendWikiPostRequest(this, context, if (isPost) 314 else 315, tempId)
                }
            } else {
                hide()
            }
        }

        // True when none of the four in-app flags is set, that is, for parsed or external links.
        private fun isPlainLink() = !(mMetaData.isPost || mMetaData.isWiki || mMetaData.isTracker || mMetaData.isNote)

        // Rebuilds every child's visibility and content from mMetaData alone, so calling it again
        // redraws the card; it also sets the card's click listener on each call.
        internal fun render() {
            (findViewById<ProgressBar>(R.id.lp_loader) as ProgressBar).visibility = View.GONE
            // Empty or null fields are hidden rather than shown blank, so the card shrinks to what
            // is known.
            if (mMetaData.title.isNullOrEmpty()) {
                (findViewById<TextView>(R.id.lp_title) as TextView).visibility = View.GONE
            } else {
                (findViewById<TextView>(R.id.lp_title) as TextView).visibility = View.VISIBLE
                (findViewById<TextView>(R.id.lp_title) as TextView).text = mMetaData.title
            }

            if (mMetaData.description.isNullOrEmpty()) {
                (findViewById<TextView>(R.id.lp_desp) as TextView).hide()
            } else {
                (findViewById<TextView>(R.id.lp_desp) as TextView).show()
                (findViewById<TextView>(R.id.lp_desp) as TextView).text = mMetaData.description
            }

            // The URL line appears only for plain links, and never in STRIP style.
            if (style != PreviewStyle.STRIP && isPlainLink()) {
                if (mMetaData.url.isNullOrEmpty()) {
                    (findViewById<TextView>(R.id.lp_url) as TextView).hide()
                } else {
                    (findViewById<TextView>(R.id.lp_url) as TextView).show()
                    (findViewById<TextView>(R.id.lp_url) as TextView).text = mMetaData.url
                    if (style != PreviewStyle.DETAILS) {
                        (findViewById<TextView>(R.id.lp_url) as TextView).paint?.isUnderlineText = true
                    }
                }
            } else {
                (findViewById<TextView>(R.id.lp_url) as TextView).hide()
            }

            // In-app items show an icon glyph instead of a downloaded image; the runnable is
            // posted to the image view's queue, not run right away.
            if (!isPlainLink()) {
                // Icon-font glyph shown in place of an image for in-app content
                val str: Char
                if (mMetaData.isPost) {
                    str = 0xF10D.toChar()
                } else if (mMetaData.isNote) {
                    str = 0xF15C.toChar()
                } else if (mMetaData.isWiki) {
                    str = 0xF1C2.toChar()
                } else if (mMetaData.isTracker) {
                    str = 0xF0CE.toChar()
                } else {
                    str = 0xF15C.toChar()
                }
                (findViewById<SimpleDraweeView>(R.id.lp_image) as SimpleDraweeView).show()
                ((findViewById<SimpleDraweeView>(R.id.lp_image) as SimpleDraweeView) as View).post(
                    LinkPreviewPlaceholderRunnable(this, str),
                )
            } else {
                // A plain link without an image URL gets no image area at all.
                if (mMetaData.imageUrl.isNullOrEmpty()) {
                    (findViewById<SimpleDraweeView>(R.id.lp_image) as SimpleDraweeView).hide()
                } else {
                    (findViewById<SimpleDraweeView>(R.id.lp_image) as SimpleDraweeView).show()
                    val controllerListener: BaseControllerListener<ImageInfo?> =
                        object : BaseControllerListener<ImageInfo?>() {
                            // A failed download hides the image view, so no broken image is left
                            // on the card.
                            override fun onFailure(
                                id: String?,
                                throwable: Throwable?,
                            ) {
                                super.onFailure(id, throwable)
                                (findViewById<SimpleDraweeView>(R.id.lp_image) as SimpleDraweeView).hide()
                            }
                        }

                    // Built by Fresco from the image URL; animated images play automatically.
                    val controller: AbstractDraweeController<*, *> =
                        (
                            Fresco.newDraweeControllerBuilder() as PipelineDraweeControllerBuilder
                        ).setControllerListener(controllerListener)
                            .setAutoPlayAnimations(true)
                            .setRetainImageOnFailure(true)
                            .setImageRequest(
                                ImageRequest.fromUri(mMetaData.imageUrl),
                            )
                            .build()
                    (findViewById<SimpleDraweeView>(R.id.lp_image) as SimpleDraweeView).controller = controller
                }
            }

            (findViewById<MaterialCardView>(R.id.lp_card) as MaterialCardView).setOnClickListener { view ->
                onCardClick(view)
            }
        }

        // Receives replies to the requests sent from load(); an error or a missing "data" entry
        // only stops the loader.
        override fun cacheModified(transation: MTransaction): MResponse {
            val requestType: Int = transation.requestType
            val mResponse = transation.mResponse
            val response = mResponse.response
            if (mResponse.isError || response == null || response["data"] == null) {
                (findViewById<ProgressBar>(R.id.lp_loader) as ProgressBar).hide()
            } else {
                when (requestType) {
                    314,
                    315,
                    -> {
                        // Post and wiki replies both carry a Post under "post"; the request type
                        // chooses the subtitle.
                        val post: Post = (response["data"] as HashMap<String, Any>)["post"] as Post
                        mMetaData =
                            LinkData(
                                post.mLink,
                                post.mLink,
                                post.name,
                                if (requestType == 314) {
                                    buildViewsText(
                                        post.viewsCount,
                                    )
                                } else {
                                    buildUpdatedText(post.updatedAt)
                                },
                                post.mLink,
                                "",
                                "",
                            )

                        // Read from the tag set in loadPostOrWiki; a newer load on this view
                        // overwrites it.
                        val isPost: Boolean = getTag(R.string.no_posts) as Boolean
                        if (isPost) {
                            mMetaData.isPost = true
                        } else {
                            mMetaData.isWiki = true
                        }
                        // mMetaData is replaced either way, but the card is drawn only if the URL
                        // passed to load equals the returned mLink exactly.
                        if (getTag() == post.mLink) {
                            render()
                        }
                    }

                    // A tracker reply carries a TrackerModel under "tracker".
                    578 -> {
                        if (context == null) {
                            return transation.mResponse
                        }
                        val tracker: TrackerModel = (response["data"] as HashMap<String, Any>)["tracker"] as TrackerModel
                        mMetaData =
                            LinkData(
                                tracker.mLink,
                                tracker.mLink,
                                tracker.name,
                                "",
                                tracker.mLink,
                                "",
                                "",
                            )
                        mMetaData.isTracker = true

                        // Draws only if the tag set in load still equals this tracker's link.
                        if (getTag() == tracker.mLink) {
                            render()
                        }
                    }

                    // A note reply carries a NoteModel under "notes".
                    532 -> {
                        if (context == null) {
                            return transation.mResponse
                        }
                        val note: NoteModel = (response["data"] as HashMap<String, Any>)["notes"] as NoteModel
                        mMetaData =
                            LinkData(
                                note.mLink,
                                note.mLink,
                                note.title,
                                buildNoteSubtitle(note),
                                note.mLink,
                                "",
                                "",
                            )
                        mMetaData.isNote = true

                        // Draws only if the tag set in load still equals this note's link.
                        if (getTag() == note.mLink) {
                            render()
                        }
                    }
                }
            }
            // Returns the transaction's own response unchanged.
            return transation.mResponse
        }

        // Decodes with Base64 flag 0 and reads the bytes as UTF-8; if the input is not valid
        // Base64, it is returned unchanged.
        fun getBase64DecodedString(tempId: String): String {
            var tempId = tempId
            try {
                val data = Base64.decode(tempId, 0)
                tempId = String(data, Charset.forName("UTF-8"))
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
            return tempId
        }

        // Shows data the caller already has, with no lookup, request or parsing.
        fun load(linkData: LinkData) {
            mMetaData = linkData
            render()
        }

        fun setClickListener(listener: LinkClickListener) {
            clickListener = listener
        }

        // Passing false with no clickListener set makes the card ignore clicks.
        fun setDefaultClickListener(isDefault: Boolean) {
            defaultClickListener = isDefault
        }

        companion object {
            const val defaultMode: Int = 0
        }
    }
