/*
 * A grab bag of app-wide helpers gathered in one Kotlin object. It covers date math, MFA gating,
 * URL extraction and link-preview rendering, content-URI lookups, and conversions between gallery
 * items, attachments and cached document files. It also builds the hidden-row JSON for editor
 * blocks, builds notifications and document menus, and handles dark mode and governance UI. Most
 * functions keep no state of their own but read or write shared caches (Cache, DocsCache,
 * FeedsCache, ConfigurationCache) and static fields on Engage and Constants, so their results
 * depend on what was loaded earlier. The only state the object owns is the country map, filled
 * once in its initializer. Several helpers chain: showLinkPreview posts renderLinkPreviews, which
 * uses extractUrls (through fromHtml) and isValidUrl (through ip); setDarkModeSetting saves the
 * preference and then calls updateColor, which reads isDarkModeOn; both notification builders
 * share getAppName and fromHtml.
 */
package com.ms.engage.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.util.Base64
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.webkit.URLUtil
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.RemoteViews
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.cardview.widget.CardView
import androidx.collection.ArraySet
import androidx.core.app.NotificationCompat
import androidx.core.app.RemoteInput
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.lifecycleScope

import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.chip.ChipGroup
import com.google.gson.GsonBuilder
import com.ms.engage.Cache.AdvancedDocument
import com.ms.engage.Cache.AppManager
import com.ms.engage.Cache.Attachment
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.DocsCache
import com.ms.engage.Cache.Feed
import com.ms.engage.Cache.FeedsCache
import com.ms.engage.Cache.GridData
import com.ms.engage.Cache.MFile
import com.ms.engage.Cache.Post
import com.ms.engage.Engage
import com.ms.engage.EngageApp
import com.ms.engage.R
import com.ms.engage.model.Block
import com.ms.engage.model.BlockData
import com.ms.engage.model.Dimension
import com.ms.engage.model.Extras
import com.ms.engage.model.GIFImage
import com.ms.engage.model.GIFMediaData
import com.ms.engage.model.GifData
import com.ms.engage.model.GifImageData
import com.ms.engage.model.GifModel
import com.ms.engage.model.GovernanceModel
import com.ms.engage.model.HashtagModel
import com.ms.engage.model.HiddenRow
import com.ms.engage.model.Image
import com.ms.engage.model.ImageData
import com.ms.engage.model.LearnModel
import com.ms.engage.model.MACompanyList
import com.ms.engage.model.MAMenuItem
import com.ms.engage.model.Media
import com.ms.engage.model.MediaData
import com.ms.engage.model.MediaGalleryItem
import com.ms.engage.model.QuizSurveyModel
import com.ms.engage.model.VaultModel
import com.ms.engage.storage.ConfigurationPreferencesManager
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.BaseWebView
import com.ms.engage.ui.CameraXActivity
import com.ms.engage.ui.MediaCategoryModel
import com.ms.engage.ui.ViewClickDispatcher2
import com.ms.engage.ui.NewReaderPostDetailActivity
import com.ms.engage.ui.learns.CourseDetailsActivity
import com.ms.engage.ui.learns.adapters.ClickDispatchListener
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.TextAwesome
import com.ms.engage.widget.linkpreview.LinkPreview

import java.io.File
import java.net.MalformedURLException
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.regex.Pattern

import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import ms.imfusion.comm.MTransaction
import ms.imfusion.model.BaseGridModel
import ms.imfusion.model.MConversation

import org.json.JSONArray
import org.json.JSONObject

@SuppressLint("DefaultLocale")
object KUtility
{
        // Returns today's local midnight in epoch milliseconds. The hour, minute, second and
        // millisecond fields of a calendar for now are zeroed, and the day offset of zero leaves
        // the date as it is. The zone from TimeUtility is applied before the time is read. Each
        // read builds a fresh calendar and logs the value, so the result moves forward when the
        // date changes.
        val currentMidNight: Long
            get() {
                val cal: Calendar = GregorianCalendar()
                cal[Calendar.HOUR_OF_DAY] = 0
                cal[Calendar.MINUTE] = 0
                cal[Calendar.SECOND] = 0
                cal[Calendar.MILLISECOND] = 0
                cal.add(Calendar.DAY_OF_MONTH, 0)
                cal.timeZone = TimeUtility.getTimeZoneObject()
                Log.d("@@", cal.timeInMillis.toString())
                return cal.timeInMillis
            }

        // Builds a calendar for now, sets it to 20:00:00.000, moves it one day forward and applies
        // the zone from TimeUtility before converting to a Date. The result is on the day after
        // the call even when the call happens before 20:00.
        fun getNextDay8PM(): Date {
            val cal: Calendar = GregorianCalendar()
            cal[Calendar.HOUR_OF_DAY] = 20
            cal[Calendar.MINUTE] = 0
            cal[Calendar.SECOND] = 0
            cal[Calendar.MILLISECOND] = 0
            cal.add(Calendar.DAY_OF_MONTH, 1)
            cal.timeZone = TimeUtility.getTimeZoneObject()
            return Date(cal.timeInMillis)
        }

        // Both calendars use the device's default zone, not TimeUtility's, so two instants count
        // as the same day only when their local day-of-year and year both match. Comparing the
        // year too keeps day 10 of one year from matching day 10 of the next.
        fun isSameDay(date1: Long, date2: Long): Boolean {
            val calendar1 = Calendar.getInstance()
            val calendar2 = Calendar.getInstance()
            calendar1.timeInMillis = date1
            calendar2.timeInMillis = date2
            return calendar1[Calendar.DAY_OF_YEAR] == calendar2[Calendar.DAY_OF_YEAR] &&
                    calendar1[Calendar.YEAR] == calendar2[Calendar.YEAR]
        }

        // Reports whether the user must still pass multi-factor authentication. The preferences
        // wrapper is initialized on every call, so this works before other setup has run. The
        // outer test needs the two-factor setting on and either the "duo" method or, on servers
        // where isServerVersion15_7 holds, "mail" or "otp". Because && binds tighter than ||, the
        // version check applies only to the mail and otp methods.
        fun isMfaEnable(context: Context): Boolean {
            ConfigurationPreferencesManager.initializeInstance(context)
            val instance = ConfigurationPreferencesManager.getInstance()
            if (instance.mPref.getBoolean("enable_two_fa_settings", false)
                && (instance.mPref.getString("two_factor_auth", "").equals("duo")
                        || Utility.isServerVersion15_7(context)
                        && (instance.mPref.getString("two_factor_auth", "").equals("mail")
                        || instance.mPref.getString("two_factor_auth", "").equals("otp")))
            ) {
                // A recorded success lifts the requirement only while it is still inside its
                // validity window; every other path through the outer test returns true.
                if (instance.mPref.getBoolean("IS_MFA_SUCCESS", false)) {
                    val pref = instance.mPref
                    // -1 is the default when no success time was ever stored, and in that case MFA
                    // stays required.
                    val lastSuccessTime = pref.getLong("MFA_LAST_SUCCESS_TIME", -1L)
                    // auth_validity is read as seconds and multiplied by 1000 to compare with
                    // elapsed milliseconds: with "3600", a success stays valid for 3,600,000 ms
                    // after MFA_LAST_SUCCESS_TIME. An empty value means the success never expires,
                    // and a non-numeric value makes toLong throw NumberFormatException.
                    val authValidity = pref.getString("auth_validity", "")
                    // the last MFA success is still valid when no validity is set or it has not expired yet
                    if (lastSuccessTime != -1L && (authValidity!!.isEmpty()
                                || System.currentTimeMillis() - lastSuccessTime <= authValidity.toLong() * 1000)
                    ) {
                        return false
                    }
                }
                return true
            }
            return false
        }

        // Notifications are allowed only after the first login is done and while isMfaEnable
        // reports no pending MFA. As a side effect, every call copies the first_login preference
        // into the static Engage.isFirstTimeLogin. A null context throws because of the !! on it.
        fun canShowNotification(context: Context?): Boolean {
            Engage.isFirstTimeLogin = PulsePreferencesUtility.get(context!!).getBoolean("first_login", false)
            return !Engage.isFirstTimeLogin && !isMfaEnable(context)
        }

        // Empties the vault folder under the app-specific Downloads directory by deleting it and
        // creating it again at the same path, so later downloads find an existing empty directory.
        // Any exception, including a null external files directory when storage is unavailable, is
        // caught and ignored, so a failure leaves the folder in whatever state it reached.
        fun deleteVaultFolder(context: Context) {
            try {
                val vaultPath =
                    context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!.absolutePath + "/vault/"
                Utility.deleteFolder(File(vaultPath), context)
                Utility.createDirectory(vaultPath)
            } catch (e: Exception) {
            }
        }

        fun toIntArray(menuList: ArrayList<Int>): IntArray {
           return menuList.toIntArray()
        }

        // From Android 12 (S) a PendingIntent must declare its mutability. Chat intents are made
        // mutable there, which inline reply actions with RemoteInput need so the system can add
        // the typed text. Older versions use FLAG_UPDATE_CURRENT instead.
        fun getChatMessagePendingIntentFlag(): Int {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.FLAG_MUTABLE
            } else PendingIntent.FLAG_UPDATE_CURRENT
        }

        // compute the union of two lists
        fun union(
            allProjectsWithPinned: ArrayList<MediaGalleryItem>,
            mySortedProject: ArrayList<MediaGalleryItem>?
        ): ArrayList<MediaGalleryItem> {
            // The result starts as a copy of the first list, so that list's order and contents are
            // kept. Items of the second list are appended in their own order, and only when no
            // item of the first list has the same id; ids [1, 2] and [2, 3] give [1, 2, 3].
            // Duplicates inside the second list are not removed, the nested search takes time
            // proportional to the product of both sizes, and a null second list throws.
            val resultList =
                ArrayList(allProjectsWithPinned)
            for (s in mySortedProject!!) {
                var duplicateFound = false
                for (allItem in allProjectsWithPinned) {
                    if (s.id == allItem.id) {
                        duplicateFound = true
                        break
                    }
                }
                if (!duplicateFound) {
                    resultList.add(s)
                }
            }

            return resultList
        }

        // The input is HTML-decoded first, so entities such as &amp; inside links become plain
        // characters. After the scheme, forward slashes or backslashes are accepted.
        fun extractUrls(input: String): List<String> {
            val decodedInput = fromHtml(input)
            val result: MutableList<String> = ArrayList()
            val p = Pattern.compile(
                "((https?|ftp|gopher|telnet|file):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*)",
                Pattern.CASE_INSENSITIVE
            )
            val m = p.matcher(decodedInput)
            // Each non-overlapping match is copied out in the order it appears. A URL that occurs
            // twice is returned twice, and text with no match yields an empty list.
            while (m.find()) {
                result.add(decodedInput.subSequence(m.start(0), m.end(0)).toString())
            }
            return result
        }

        // Entry point for link previews under a feed's text. The layout is hidden first and stays
        // hidden when both external and internal previews are disabled in ConfigurationCache.
        // Otherwise old preview views are removed and rendering is posted to the layout's message
        // queue, so it runs on the UI thread after this call returns. The layout is shown again
        // only if at least one preview is added.
        fun showLinkPreview(feedTxt: String, linkPreviewLayout: LinearLayout) {
            hide(linkPreviewLayout)
            if (!ConfigurationCache.isExternalLinkPreviewEnabled && !ConfigurationCache.isInternalLinkPreviewEnabled) {
                return
            }
            linkPreviewLayout.removeAllViews()
            linkPreviewLayout.post(
                Runnable {
                    renderLinkPreviews(
                        feedTxt,
                        linkPreviewLayout
                    )
                }
            )
        }

        // Sorts each URL found in the feed text into internal, when it contains the server URL
        // from Utility.getServerUrl, or external otherwise. URLs are collected in sets, so a link
        // repeated in the text produces a single preview.
        private fun renderLinkPreviews(feedTxt: String, linkPreviewLayout: LinearLayout) {
            val urls = extractUrls(feedTxt)
            if (urls.isNotEmpty()) {
                val externalUrlsSet = ArraySet<String>()
                val internalUrlsSet =
                    ArraySet<String>()
                for (url in urls) {
                    val isInternalDomain = url.contains(Utility.getServerUrl(linkPreviewLayout.context))
                    // An external link needs external previews enabled and must pass isValidUrl,
                    // which also rejects bare IPv4 hosts; accepted links are logged.
                    if (ConfigurationCache.isExternalLinkPreviewEnabled && !isInternalDomain && isValidUrl(
                            url
                        )  as Boolean
                    ) {
                        Log.d("showLinkPreview", "processLeftAvcView: $url")
                        externalUrlsSet.add(url)
                    } else if (ConfigurationCache.isInternalLinkPreviewEnabled && isInternalDomain) {
                        // show link preview for internal posts, wikis, notes and trackers only
                        if ((url.contains("/mlink/post/") || url.contains("/mlink/wiki/") || url.contains(
                                "mlink/note/"
                            ) || url.contains(
                                "mlink/tracker/"
                            ))
                            && isValidUrl(url)
                        ) {
                            internalUrlsSet.add(url)
                        }
                    }
                }

                // At most one external preview is shown: index 0 of the ArraySet, whose order is
                // the set's internal order rather than the order in the text. Every qualifying
                // internal link follows it.
                val list: MutableList<String> = ArrayList()
                if (externalUrlsSet.isNotEmpty()) {
                    list.add(externalUrlsSet.valueAt(0))
                }
                list.addAll(internalUrlsSet)
                // The number of previews to add is the one external link, if any, plus every
                // internal one; an empty list hides the layout instead.
                val mNumberOfViews = list.size
                // getPx converts 2 and 5 to pixels. Each preview gets the 2 on its left and right
                // and the 5 below it, which spaces stacked previews apart.
                val margin =
                    getPx(2)
                val extraMargin =
                    getPx(5)
                if (list.isNotEmpty()) {
                    for (i in 0 until mNumberOfViews) {
                        var url = list[i]
                        if (url.startsWith("http://")) {
                            url = url.replace("http://", "https://")
                        } else if (!url.startsWith("https://")) {
                            url = "https://$url"
                        }
                        val mPreview =
                            LinkPreview(linkPreviewLayout.context, null)

                        // A cached result is loaded at once. Otherwise the preview is shown empty
                        // and loaded asynchronously, with a LinkPreviewCallback bound to this URL
                        // and view.
                        if (Cache.masterLinkPreview.containsKey(url)) {
                            val LinkData = Cache.masterLinkPreview[url]
                            mPreview.load(LinkData!!)
                            show(mPreview)
                        } else {
                            show(mPreview)
                            mPreview.load(url, LinkPreviewCallback(url, mPreview))
                        }

                        val params =
                            LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                        params.setMargins(margin, 0, margin, extraMargin)
                        linkPreviewLayout.addView(mPreview, params)
                    }

                    // The container is made visible only after all previews have been added, so a
                    // partly built list is not shown.
                    show(linkPreviewLayout)
                } else hide(linkPreviewLayout)
            }
        }

        fun isValidUrl(urlString: String?): Boolean {
            return if (urlString.isNullOrEmpty()) {
                false
            } else if (ip(urlString.replace("http://", ""))) {
                false
            } else try {
                return URLUtil.isValidUrl(urlString) && Patterns.WEB_URL.matcher(urlString).matches()
            } catch (ignored: MalformedURLException) {
                false
            }
        }

        // The pattern is anchored at both ends and allows four dot-separated parts, each from 0 to
        // 255. A part of 256 fails, and any scheme, port or path around the numbers makes the
        // whole text fail.
        fun ip(text: String): Boolean {
            val urlPattern =
                Pattern.compile("^(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$")
            val matcher = urlPattern.matcher(text)
            return matcher.find()
        }

        // Treats the keyboard as shown when the part of the root view hidden below the visible
        // window frame is taller than 100 dp, converted with the screen density. At density 2.0
        // the threshold is 200 px, so a 600 px gap counts as a keyboard and a 150 px gap does not.
        fun keyboardShown(rootView: View): Boolean {
            val SOFT_KEYBOARD_HEIGHT_DP_THRESHOLD = 100
            val r = Rect()
            rootView.getWindowVisibleDisplayFrame(r)
            val dm = rootView.resources.displayMetrics
            val heightDiff = (rootView.bottom
                    - r.bottom).toFloat()
            return heightDiff > SOFT_KEYBOARD_HEIGHT_DP_THRESHOLD * dm.density
        }

        /**
         * Shows the soft keyboard
         */
        fun showKeyboard(mEtSearch: TextView?)
        {
            // The request is delayed 100 ms so the view can finish attaching, and a null view does
            // nothing. This overload does not request focus. Kotlin picks the EditText overload
            // for EditText arguments because it is the more specific type.
            mEtSearch?.postDelayed({
                (mEtSearch.context
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(
                    mEtSearch,
                    InputMethodManager.SHOW_IMPLICIT
                )
            }, 100L)
        }

        fun getCameraIntent(context: Context): Intent {
            return Intent(context, CameraXActivity::class.java)
        }

        // Queries the content resolver for the MediaStore DATA column of the URI, using the
        // caller's selection and arguments, and returns the first row's value. It returns null
        // when the URI is null, the query gives no cursor or there are no rows. The finally block
        // closes the cursor on every path, including early returns and exceptions, and
        // getColumnIndexOrThrow throws if the provider lacks the column.
        fun getDataColumn(
            context: Context,
            uri: Uri?,
            selection: String?,
            selectionArgs: Array<String>?
        ): String? {
            val column = MediaStore.Images.Media.DATA
            val projection = arrayOf(column)
            var cursor: Cursor? = null
            try {
                if (uri == null)
                    return null
                cursor =
                    context.contentResolver.query(uri, projection, selection, selectionArgs, null)
                if (cursor != null && cursor.moveToFirst()) {
                    val column_index = cursor.getColumnIndexOrThrow(column)
                    return cursor.getString(column_index)
                }
            } finally {
                cursor?.close()
            }
            return null
        }

        // Works like getDataColumn but reads the "_display_name" column with no selection. The
        // value returned is therefore the provider's display name for the URI, a file name rather
        // than a filesystem path. A null URI, no cursor or an empty result gives null.
        fun getFilePath(
            context: Context,
            uri: Uri?
        ): String? {
            var cursor: Cursor? = null
            val column = "_display_name"
            val projection = arrayOf(column)
            try {
                if (uri == null)
                    return null
                cursor =
                    context.contentResolver.query(uri, projection, null, null, null)
                if (cursor != null && cursor.moveToFirst()) {
                    val column_index = cursor.getColumnIndexOrThrow(column)
                    return cursor.getString(column_index)
                }
            } finally {
                cursor?.close()
            }
            return null
        }


        /**
         * @param uri
         * The Uri to check.
         * @return Whether the Uri authority is ExternalStorageProvider.
         */
        fun isExternalStorageDocument(uri: Uri): Boolean {
            return "com.android.externalstorage.documents" == uri.authority
        }

        /**
         * @param uri
         * The Uri to check.
         * @return Whether the Uri authority is MediaProvider.
         */
        fun isMediaDocument(uri: Uri): Boolean {
            return "com.android.providers.media.documents" == uri.authority
        }

        /**
         * @param uri
         * The Uri to check.
         * @return Whether the Uri authority is Google Photos.
         */
        fun isGooglePhotosUri(uri: Uri): Boolean {
            return "com.google.android.apps.photos.content" == uri.authority
        }

        // DocumentFile.fromFile derives the type from the file's extension. When none can be
        // derived, the generic binary type is returned, so callers always get a non-null MIME
        // type.
        fun getMimeTypeForFile(finalFile: File): String {
            val documentFile = DocumentFile.fromFile(finalFile)
            return documentFile.type ?: "application/octet-stream"
        }

        // Reads "quiz" and "questionPos" from the map and sets requestStatus 3 on that question of
        // the quiz; questionPos defaults to 0 when absent. A null map or a missing quiz does
        // nothing. An index outside the question list throws, and a value of the wrong type fails
        // the cast.
        fun handleQuizSubmit(extraData: HashMap<String, Any>?) {
            if (extraData != null) {
                var quiz: QuizSurveyModel? = null
                var questionPos = 0
                if (extraData.containsKey("quiz")) {
                    quiz = extraData["quiz"] as QuizSurveyModel?
                }
                if (extraData.containsKey("questionPos")) {
                    questionPos = extraData["questionPos"] as Int
                }
                if (quiz != null) {
                    quiz.questions[questionPos].requestStatus = 3
                }
            }
        }

        // Merges a loaded page of vault entries into Cache.vaultFolderData, keyed by the first
        // request parameter, creating an empty list for that key on first use. On return,
        // transaction.extraInfo no longer holds its input value but a Boolean. It is true when
        // this page had fewer than 10 entries, and false when it had 10 or more or when there was
        // no request parameter.
        fun handleVaultList(transaction: MTransaction, dataMap: HashMap<*, *>?) {
            if (dataMap != null) {
                val vaultModels = dataMap["vaults"] as ArrayList<VaultModel>?
                val dataLength =
                    if (transaction.requestParam != null && transaction.requestParam.isNotEmpty()) {
                        var existingVaultData =
                            Cache.vaultFolderData[transaction.requestParam[0]]
                        if (existingVaultData == null) {
                            existingVaultData =
                                ArrayList()
                            Cache.vaultFolderData[transaction.requestParam[0]] =
                                existingVaultData
                        }
                        // extraInfo holds 1 on input for a fresh load, and the cached list is then
                        // cleared so the new page replaces it instead of extending it. Any other
                        // value, or a non-Int, appends to the list.
                        val newLoad = if (transaction.extraInfo is Int) {
                            transaction.extraInfo as Int
                        } else {
                            0
                        }
                        if (newLoad == 1) {
                            existingVaultData.clear()
                        }
                        if (vaultModels.isNullOrEmpty().not()) {
                            existingVaultData.addAll(vaultModels!!)
                            // After appending, every entry in the merged list is checked against
                            // DocsCache, not only the new ones. An entry whose cached MFile has a
                            // local download path is marked downloaded with that path, so offline
                            // state carries over across reloads.
                            for (vaultModel in existingVaultData) {
                                if (DocsCache.masterDocsList[vaultModel.id] != null) {
                                    val downloadedPath =
                                        (DocsCache.masterDocsList[vaultModel.id] as MFile).localStorageDownloadedPath
                                    if (downloadedPath != null) {
                                        vaultModel.isDownloaded = true
                                        vaultModel.localPath = downloadedPath
                                    }
                                }
                            }
                        }
                        vaultModels!!.size < 10
                    } else {
                        false
                    }

                transaction.extraInfo = dataLength
            }
        }

        // Builds an HTML title with font tags: the author in the theme colour and, for posts in a
        // conversation, " in " plus the conversation. The conversation part is left out when
        // convName is empty or equals ConfigurationCache.CompanySingularName ignoring case.
        // Multi-team posts format the conversation from the feed and conversation ids; other posts
        // use the conversation id and name.
        fun formatPostTitle(
            name: String?,
            convName: String,
            fromUserId: String?,
            convId: String?,
            feedId: String?,
            isMultipleTeam: Boolean,
            themeColor: String,
            inColor: Int
        ): String? {
            var postName = ""
            postName = if (convName.isNotEmpty() && !convName.equals(ConfigurationCache.CompanySingularName, true))
            {
                "<font color='$themeColor'>${
                    UiUtility.formatFromUser(
                        fromUserId,
                        name
                    )
                }</font> <font color='$inColor'>in</font> <font color='$themeColor'>${
                    if (isMultipleTeam)
                        UiUtility.formatConversationMultipleTeams(
                            feedId,
                            convId
                        )
                    else
                        UiUtility.formatConversation(convId, convName)
                }</font>"
            }
            else{
                "<font color='$themeColor'>${
                    UiUtility.formatFromUser(
                        fromUserId,
                        name
                    )
                }</font>"
            }
            return postName
        }

        // Single-argument calls resolve to this overload, because Kotlin prefers a function that
        // needs no default arguments. A null input becomes an empty Spanned instead of throwing.
        fun fromHtml(htmlText: String?): Spanned {
            return when {
                htmlText == null -> {
                    Html.fromHtml("")
                }
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> {
                    // FROM_HTML_MODE_LEGACY is the behaviour that was used for versions below android N
                    Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY)
                }
                else -> {
                    Html.fromHtml(htmlText)
                }
            }
        }

        // Reached only when a mode is passed explicitly. On API 24 and above the mode goes to
        // Html.fromHtml; older versions ignore it because their single-argument Html.fromHtml
        // takes no mode.
        fun fromHtml(htmlText: String?, mode: Int = 0): Spanned {
            return when {
                htmlText == null -> {
                    Html.fromHtml("")
                }
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> {
                    Html.fromHtml(htmlText, mode)
                }
                else -> {
                    Html.fromHtml(htmlText)
                }
            }
        }

        // Turns the field's text changes into a flow that waits until no change has arrived for
        // 500 ms. It then runs a new DebouncedSearchTask with the latest text, so fast typing
        // triggers one search per pause rather than one per key. launchIn ties collection to the
        // activity's lifecycleScope, so it stops when the activity is destroyed. Calling this
        // twice on one field starts two collectors.
        fun setDebounce(
            toEditText: AppCompatEditText,
            activity: BaseActivity,
            listener: DebounceSearchListener
        ) {
            toEditText.textChanges()
                .debounce(500L)
                .onEach { DebouncedSearchTask(listener).apply { setSearchString(it) }.run() }
                .launchIn(activity.lifecycleScope)
        }

        // Parses hidden-row JSON into attachments keyed by id. The loop starts at index 1, so row
        // 0 is never read. From each later row only the first block is used, and its
        // mediaData.imageData.image object supplies the fields.
        fun parserHiddenTags(s: String): HashMap<String, Attachment> {
            var updatedSourceHTML= s
            // The source arrives with quotes escaped as &#34;, and JSONObject cannot parse it
            // until they are restored. Any missing key below throws JSONException.
            updatedSourceHTML = updatedSourceHTML.replace("&#34;", "\"")
            val rootJSONObject = JSONObject(updatedSourceHTML)
            val rowJSONArray = rootJSONObject.getJSONArray("rows")
            val attachmentElement = HashMap<String, Attachment>()
            for (i in 1 until rowJSONArray.length()) {
                val blockJSONArray = rowJSONArray.getJSONObject(i).getJSONArray("blocks")
                val blockJsonObject = blockJSONArray.getJSONObject(0).getJSONObject("blockData")
                val imageJSONObject = blockJsonObject.getJSONObject("mediaData")
                    .getJSONObject("imageData").getJSONObject("image")

                val contentType = imageJSONObject.getString("content_type")
                // GIF rows are keyed by the image id string with the row index appended, so id
                // "55" in row 2 gives "552". The same GIF in several rows therefore yields
                // separate entries. Size and storage URL stay empty, and the preview comes from
                // preview_url2.
                if (contentType.startsWith("image/gif")) {
                    val id = imageJSONObject.getString("id")
                    val attachment =
                        Attachment(id + i, "", "", "", 0, "", System.currentTimeMillis())
                    val name = blockJsonObject.getJSONObject("mediaData")
                        .getJSONObject("imageData").getString("title")
                    attachment.name = name
                    attachment.contentType = contentType
                    attachment.previewURL = imageJSONObject.getString("preview_url2")
                    val attachmentDetails = attachment.attachmentDetails
                    attachmentDetails["hiddenTagInfo"] = rowJSONArray.getJSONObject(i).toString()
                    attachmentElement[id + i] = attachment
                } else {
                    // Other media read the id as an int, so two rows with the same image id share
                    // one key and the later row wins. Video and audio rows must also carry
                    // mobile_streaming_url, streaming_url and preview_url1, or getString throws.
                    val id = imageJSONObject.getInt("id").toString()
                    val size = imageJSONObject.getInt("size")
                    val url = imageJSONObject.getString("storage_url")
                    val attachment =
                        Attachment(id, "", "", "", size, url, System.currentTimeMillis())
                    if (contentType.startsWith("video") || contentType.startsWith("audio")) {
                        attachment.mobileStreamingUrl =
                            imageJSONObject.getString("mobile_streaming_url")
                        attachment.videoURLMobile = imageJSONObject.getString("streaming_url")
                        attachment.videoURL = imageJSONObject.getString("streaming_url")
                        attachment.previewURL = imageJSONObject.getString("preview_url1")
                    }
                    attachment.name =
                        blockJsonObject.getJSONObject("mediaData").getJSONObject("imageData")
                            .getString("title")
                    attachment.contentType = contentType
                    val attachmentDetails = attachment.attachmentDetails
                    var hiddenTagInfo = rowJSONArray.getJSONObject(i).toString()
                    // Non-GIF rows store their row JSON with quotes escaped back to &#34;, while
                    // GIF rows store the raw JSON.
                    hiddenTagInfo = hiddenTagInfo.replace("\"", "&#34;")
                    attachmentDetails["hiddenTagInfo"] = hiddenTagInfo
                    attachmentElement[id] = attachment
                }
            }
            return attachmentElement
        }

        // Returns the cached document for the gallery item's id. A new MFile is created and
        // registered in DocsCache.masterDocsList only when none exists; an existing entry is
        // returned as is and is not refreshed from this item. The download URL fills the document,
        // mobile streaming and mobile video URLs, while the large preview URL becomes videoUrl.
        fun mediaGalleryItemToMFile(item: MediaGalleryItem): AdvancedDocument{
            val mFile: AdvancedDocument
            if (DocsCache.masterDocsList[item.id] == null) {
                val file = MFile(item.id, item.name)
                mFile = file
                mFile.docRole = item.userRole
                file.carrierFeedId = item.feedID
                file.contentType = item.contentType
                file.docFeedId = item.feedID
                file.docPreviewUrl = item.previewUrl
                file.documentUrl = item.downloadUrl
                mFile.size = item.size.toString()
                file.mobileStreamingUrl = item.downloadUrl
                file.videoMobileURL = item.downloadUrl
                file.isNewVersion = item.isNewVersion
                file.versionNumber = item.versionID
                file.videoUrl = item.largePreviewUrl
                mFile.mLink = item.mlink

                mFile.id = item.id
                DocsCache.masterDocsList[mFile.id] = mFile
            } else mFile = DocsCache.masterDocsList[item.id]!!
            return mFile
        }

        // Same get-or-create pattern, looked up by attachment.docId. A new file copies the
        // attachment's URLs, download flag and version fields. It is stored under docId, or under
        // the attachment's own id when docId is null.
        fun attachmentToMFile(attachment: Attachment): AdvancedDocument{
            val mFile: AdvancedDocument
            if (DocsCache.masterDocsList[attachment.docId] == null) {
                val file = MFile(attachment.docId, attachment.name)
                mFile = file
                file.boxURL = attachment.boxURL
                file.carrierFeedId = attachment.feedID
                file.contentType = attachment.contentType
                file.docFeedId = attachment.feedID
                file.docPreviewUrl = attachment.previewURL
                file.documentUrl = attachment.url
                file.isDownloaded = attachment.downloadFlag
                mFile.size = attachment.size.toString()
                file.mobileStreamingUrl = attachment.mobileStreamingUrl
                file.videoMobileURL = attachment.videoURLMobile
                file.isNewVersion = attachment.isNewVersion
                file.versionNumber = attachment.versionNumber
                file.videoUrl = attachment.videoURL
                mFile.mLink = attachment.mLink
                if (attachment.docId != null)
                    mFile.id = attachment.docId
                else
                    mFile.id = attachment.id
                DocsCache.masterDocsList[mFile.id] = mFile
            } else mFile = DocsCache.masterDocsList[attachment.docId]!!
            return mFile
        }

        // Always builds a fresh Attachment that is not cached, with id and docId both equal to the
        // item id. The download URL fills url and mobileStreamingUrl, the mlink fills both
        // videoURL and mLink, and the small preview reuses the preview URL.
        fun mediaGalleryItemToAttachment(item: MediaGalleryItem): Attachment{
            val attachment: Attachment
            attachment = Attachment(item.id)
            attachment.docId = item.id
            attachment.feedID = item.feedID
            attachment.name = item.name
            attachment.contentType = item.contentType
            attachment.previewURL = item.previewUrl
            attachment.url = item.downloadUrl
            attachment.mobileStreamingUrl = item.downloadUrl
            attachment.videoURL = item.mlink
            attachment.isNewVersion = item.isNewVersion
            attachment.versionNumber = item.versionID
            attachment.smallPreviewURL = item.previewUrl
            attachment.mLink = item.mlink
            attachment.id = item.id
            return attachment
        }

        // Reads the "company_list" array and stores each company's fields as strings in
        // Cache.masterCompanyOTA, keyed by company_id. Each company gets a new map, so fields from
        // an earlier parse are not merged in. A later company with the same id replaces the
        // earlier one, and a company without company_id goes under an empty key. A JSON error is
        // printed and stops parsing, leaving the companies already processed in the cache.
        fun parseCompanyOTA(listJson: String) {
            try {
                Log.d(
                    "@@",
                    "loadJsonToMap: $listJson"
                )
                val jsonObject = JSONObject(listJson)
                val jsonArray: JSONArray = jsonObject.getJSONArray("company_list")
                for (i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    val userIterator = jsonObject.keys()
                    var companyId = ""
                    val cacheCompanyOTA = HashMap<String, String?>()
                    while (userIterator.hasNext()) {
                        val key = userIterator.next() as String
                        val value: String = jsonObject.getString(key)
                        cacheCompanyOTA[key] = value
                        if (key == "company_id") {
                            companyId = value
                        }
                    }
                    Cache.masterCompanyOTA[companyId] = cacheCompanyOTA
                }
                Log.d(
                    "@@", "parseCompanyOTA: " +
                            Cache.masterCompanyOTA
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Flattens a category tree depth-first: each node is given the current level and appended,
        // then its children are added at level + 1 before its next sibling. For A with child B and
        // sibling C at level 0, the result is A(0), B(1), C(0). Every node's optionList must be
        // non-null, and a null top list throws.
        fun addChild(
            listData: ArrayList<MediaCategoryModel>,
            optionList: ArrayList<MediaCategoryModel>?,
            iLevel: Int
        ) {
            for ((index, value) in optionList!!.withIndex()) {
                optionList[index].level = iLevel
                val mediaCategoryModel: MediaCategoryModel = value
                listData.add(mediaCategoryModel)
                val optList = mediaCategoryModel.optionList!!
                if (optList.isNotEmpty()) {
                    addChild(listData, optList, iLevel + 1)
                }
            }
        }

        // Sets the shared text colour constants for the current theme. The light values apply
        // unless the stored dark_mode is non-zero and isDarkModeOn confirms dark mode, in which
        // case all three become white. Call it after the dark-mode preference changes so the
        // constants match the new theme.
        fun updateColor(context: Context) {
            val PREFS = SettingPreferencesUtility.get(context)
            val tempDarkMode =
                PREFS.getInt("dark_mode", 0)
            if (tempDarkMode == 0 || !isDarkModeOn(context)) {
                Constants.COLOR_BLACK = 0x333333
                Constants.COLOR_GREY = 0x000000
                Constants.COLOR_FEED_TEXT = 0x333333
            } else {
                Constants.COLOR_BLACK = 0xFFFFFF
                Constants.COLOR_GREY = 0xFFFFFF
                Constants.COLOR_FEED_TEXT = 0xFFFFFF
            }
        }

        // Formats the red, green and blue channels as a CSS colour string and drops alpha:
        // 0xFF336699 gives "rgb(51, 102, 153)".
        fun getBGColorRGB(color: Int): String {
            val red = Color.red(color)
            val green = Color.green(color)
            val blue = Color.blue(color)
            return "rgb($red, $green, $blue)"
        }

        // Draws the drawable into a new 25 × 25 dp ARGB bitmap. The bounds are set to the full
        // bitmap first so the drawable scales to fit, and they stay changed after the call. The
        // function never returns null despite its nullable type.
        fun getBitmapFromDrawable(drawable: Drawable): Bitmap? {
            val bmp = Bitmap.createBitmap(
                getPx(25),
                getPx(25), Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bmp)
            drawable.setBounds(0, 0, getPx(25), getPx(25))
            drawable.draw(canvas)
            return bmp
        }

        // Builds the expanded podcast notification layout with the app name, the current web title
        // and a pause icon. Text and icon are white in dark mode and black otherwise, so they
        // contrast with the background. Tapping the icon sends a broadcast with no extras to
        // NotificationListner, using request code 0.
        fun getPodcastPauseView(mContext: Context): RemoteViews {
            val views = RemoteViews(mContext.packageName, R.layout.notification_ui_expanded)
            views.setTextViewText(R.id.title, getAppName(mContext))
            views.setTextViewText(R.id.desc, NewReaderPostDetailActivity.webTitle)
            val drawable: Drawable
            if (isDarkModeOn(mContext)) {
                views.setTextColor(R.id.title, ContextCompat.getColor(mContext, R.color.white))
                views.setTextColor(R.id.desc, ContextCompat.getColor(mContext, R.color.white))
                drawable = mContext.getDrawable(R.drawable.podcast_pause)!!
                drawable.setTint(Color.WHITE)
            } else {
                views.setTextColor(R.id.title, Color.BLACK)
                views.setTextColor(R.id.desc, Color.BLACK)
                drawable = mContext.getDrawable(R.drawable.podcast_pause)!!
                drawable.setTint(Color.BLACK)
            }
            views.setImageViewBitmap(R.id.darkIcon, drawable.toBitmap())
            val broadcast = PendingIntent.getBroadcast(
                mContext, 0,
                Intent(mContext, NotificationListner::class.java), getPendingIntentFlag()
            )
            views.setOnClickPendingIntent(R.id.darkIcon, broadcast)
            return views
        }

        // Same layout as getPodcastPauseView but with the play icon. Both build a broadcast
        // PendingIntent with the same component and request code 0, so the system treats them as
        // one PendingIntent.
        fun getPodcastPlayView(mContext: Context): RemoteViews {
            val views = RemoteViews(mContext.packageName, R.layout.notification_ui_expanded)
            views.setTextViewText(R.id.title, getAppName(mContext))
            views.setTextViewText(R.id.desc, NewReaderPostDetailActivity.webTitle)
            val drawable: Drawable
            if (isDarkModeOn(mContext)) {
                views.setTextColor(R.id.title, ContextCompat.getColor(mContext, R.color.white))
                views.setTextColor(R.id.desc, ContextCompat.getColor(mContext, R.color.white))
                drawable = mContext.getDrawable(R.drawable.podcast_play)!!
                drawable.setTint(Color.WHITE)
            } else {
                views.setTextColor(R.id.title, Color.BLACK)
                views.setTextColor(R.id.desc, Color.BLACK)
                drawable = mContext.getDrawable(R.drawable.podcast_play)!!
                drawable.setTint(Color.BLACK)
            }
            views.setImageViewBitmap(R.id.darkIcon, drawable.toBitmap())
            val broadcast = PendingIntent.getBroadcast(
                mContext, 0,
                Intent(mContext, NotificationListner::class.java), getPendingIntentFlag()
            )
            views.setOnClickPendingIntent(R.id.darkIcon, broadcast)
            return views
        }


        // Wraps paragraph text as a PARAGRAPH block in hidden-row JSON. The text is URI-encoded,
        // then Base64-encoded, and the line breaks that Base64.encodeToString inserts are removed.
        // The result holds no quotes or backslashes, so it can be concatenated into the JSON
        // string literal without escaping. rowID and blockId are inserted verbatim, and the
        // colours and column count of 3 are fixed.
        fun makeHiddenTagForParagraph(
            paragraph: String,
            rowID: String,
            blockId: String
        ): String {
            val encodedParagraph = Uri.encode(paragraph)
            Log.d("About", encodedParagraph)
            val htmldecodedString =
                android.util.Base64.encodeToString(encodedParagraph.toByteArray(), 8)
            val decodedHiddenTag = htmldecodedString.replace("\n", "")
            Log.d("About", decodedHiddenTag)
            val hiddenData = "{\"rowId\": \"" + rowID + "\", " +
                    "\"blocks\": [{\"blockId\": \"" + blockId + "\", " +
                    "\"colCount\": 3, " +
                    "\"blockType\": \"PARAGRAPH\", " +
                    "\"blockData\": " +
                    "{ \"isDefault\": false, " +
                    "\"heading\": \"\", " +
                    "\"content\": \"" + decodedHiddenTag + "\", " +
                    "\"bgcolor\": \"" + "rgb(249, 250, 251)" + "\", " +
                    "\"headingcolor\": \"" + "rgb(74, 74, 74)" + "\", " +
                    "\"textcolor\": \"" + "rgb(74, 74, 74)" +
                    "\"}}]}"
            return hiddenData
        }

        // Builds hidden-row JSON for an uploaded image or video from the attachment map and
        // serializes it with Utility.gson. The keys read with !! (createdAt, domainId, id,
        // lastUploadedBy, size, updatedAt, userId) must be present, as must fileName, or the call
        // throws. For blogType "IMAGE" the iframe URL and second preview come from shortURL and
        // previewURL2; any other type uses streamingUrl for both.
        fun makeHiddenTags(
            attachmentMap: HashMap<String, Any>,
            blogType: String,
            rowID: String,
            blockId: String
        ): String {
            val contentType = attachmentMap["contentType"] as String?
            val createdAt = getNotNullInt(attachmentMap["createdAt"]!!)
            val domainId = getNotNullInt(attachmentMap["domainId"]!!)
            var iFrameUrl: String? = null
            iFrameUrl = if (blogType == "IMAGE") {
                attachmentMap["shortURL"] as String?
            } else {
                attachmentMap["streamingUrl"] as String?
            }
            val mlink = attachmentMap["mlink"] as String?
            val videoURL = attachmentMap["videoURL"] as String?
            val videoURLMobile = attachmentMap["videoURLMobile"] as String?
            val extras = Extras(iFrameUrl, mlink, videoURL, videoURLMobile)
            val fileName = attachmentMap["fileName"] as String?
            val id = getNotNullInt(attachmentMap["id"]!!)
            val lastUploadedBy = getNotNullInt(attachmentMap["lastUploadedBy"]!!)
            val mobileStreamingUrl = attachmentMap["streamingUrl"] as String?
            val shortURL = attachmentMap["shortURL"] as String?
            val previewURL1 = attachmentMap["previewURL1"] as String?
            val previewURL2 = if (blogType == "IMAGE") {
                attachmentMap["previewURL2"] as String?
            } else {
                attachmentMap["streamingUrl"] as String?
            }
            val smallPreviewURL = attachmentMap["shortURL"] as String?
            val size = getNotNullInt(attachmentMap["size"]!!)
            val storageURL = attachmentMap["storageURL"] as String?
            val streamingUrl = attachmentMap["streamingUrl"] as String?
            val updatedAt = getNotNullInt(attachmentMap["updatedAt"]!!)
            val userId = getNotNullInt(attachmentMap["userId"]!!)

            val isgifMediaData = false
            // Only "VIDEO" sets the video flag, so a type other than IMAGE or VIDEO gets the
            // non-image URLs without being marked as video.
            val isvideoMediaData = if (blogType == "VIDEO") true else false
            val transcode_download_url: String? = null
            val transcode_status = "Subtitles is not enabled for this video"
            val nsfw = false
            val image = Image(
                isgifMediaData,
                contentType,
                createdAt,
                domainId,
                extras,
                fileName,
                id,
                lastUploadedBy,
                mobileStreamingUrl,
                shortURL,
                previewURL1,
                previewURL2,
                smallPreviewURL,
                size,
                storageURL,
                streamingUrl,
                transcode_download_url,
                nsfw,
                transcode_status,
                updatedAt,
                userId,
                nsfw,
                isvideoMediaData,
                nsfw
            )
            // The aspect ratio is set only for IMAGE and uses integer division: 1920 by 1080 gives
            // 1, and 1080 by 1920 gives 0. Width and height must be present and height must be
            // non-zero. Other types leave the ratio null in both the dimension and the image data.
            var aspectRatio: Int? = null
            if (blogType == "IMAGE") {
                val width = getNotNullInt(attachmentMap["width"]!!)
                val height = getNotNullInt(attachmentMap["height"]!!)
                aspectRatio = width / height
            }
            val dimension = Dimension(
                aspectRatio,
                null,
                "F",
                "Full Width",
                "will fit the container",
                "F",
                "F"
            )
            val title = attachmentMap["fileName"] as String
            val imageMediaData = ImageData(
                "",
                aspectRatio,
                dimension,
                image,
                title,
                false
            )
            val mediaData = MediaData(imageMediaData, blockId, blogType)
            val blockData = BlockData("rgb(249, 250, 251)", "F", false, mediaData)
            val block = Block(blockData, blockId, blogType, 3)
            val hiddenRowDetails =
                HiddenRow(rowID, arrayListOf(block))
            return Utility.gson.toJson(
                hiddenRowDetails
            )
        }

        // Builds hidden-row JSON for a GIF chosen from a search result. Only the first media entry
        // of the model is copied, so an empty media list throws. sdCardPath fills three of the
        // image URLs, and the content type is fixed to image/gif. The media data is always typed
        // IMAGE, while the block type comes from blogType.
        fun makeGifHiddenTags(
            sdCardPath: String,
            gifmodel: GifModel,
            blogType: String,
            rowID: String,
            blockId: String
        ): String {
            val dimension = gifmodel.media[0]
            val media = Media(
                dimension.gif,
                dimension.loopedmp4,
                dimension.mediumgif,
                dimension.mp4,
                dimension.nanogif,
                dimension.nanomp4,
                dimension.nanowebm,
                dimension.tinygif,
                dimension.tinymp4,
                dimension.tinywebm,
                dimension.webm
            )
            // Fields not taken from the model are filled with empty strings and false, and the
            // model's id is passed last.
            val gifData = GifData(
                gifmodel.created,
                gifmodel.url,
                media,
                gifmodel.tags,
                gifmodel.shares,
                gifmodel.itemurl,
                "",
                false,
                "",
                gifmodel.id
            )
            val gifImage =
                GIFImage(
                    "FETCH",
                    sdCardPath,
                    sdCardPath,
                    "",
                    sdCardPath,
                    "image/gif"
                )
            val gifImageData = GifImageData(
                1,
                arrayOf<String>(),
                gifImage,
                "", false, gifData
            )
            val mediaData = GIFMediaData(gifImageData, blockId, "IMAGE")
            val blockData =
                BlockData("rgb(249, 250, 251)", "F", false, mediaData)
            val block = Block(blockData, blockId, blogType, 3)
            val hiddenRowDetails =
                HiddenRow(rowID, arrayListOf(block))
            return Utility.gson.toJson(
                hiddenRowDetails
            )
        }

        // Turns published posts into Feed entries and prepends each to FeedsCache.postAll, and
        // also to the must-read and announcement lists when the post's flags call for it. Drafts
        // and scheduled posts are skipped. Because each feed is inserted at index 0, the lists end
        // up in reverse input order: posts [A, B] leave B before A. Nothing checks for an existing
        // feed with the same id, so calling twice with the same posts adds them twice.
        fun postToFeed(postlist: ArrayList<Post>) {
            for (post in postlist) {
                if(!post.isDraft && !post.isScheduled){
                    val feed = Feed()
                    feed.id = post.assocFeedID
                    feed.feedHeaderMessage = post.name
                    feed.companyNewsHeader = post.name
                    feed.name = post.creatorName
                    feed.convName = post.teamName
                    feed.createdAt = post.createdAt
                    feed.updatedAt = post.updatedAt
                    feed.fromUserId = post.creatorID
                    feed.iconProperties =
                        post.iconProperties
                    feed.tileUrl = post.featuredImageUrl
                    feed.areCommentsEnabled = post.canComment
                    feed.totalViewCount = post.viewsCount
                    feed.isAlertPost = post.isAlertPost
                    feed.detailsURL = post.postURL
                    feed.ackCount = post.ackCount
                    feed.likeCount = post.likeCount
                    feed.superlikeCount = post.superlikeCount
                    feed.sadCount = post.sadCount
                    feed.wowCount = post.wowCount
                    feed.yayCount = post.yayCount
                    feed.hahaCount = post.hahaCount
                    feed.isAckRequired = post.isAckRequired
                    feed.isAcknowledge = post.isAcknowledge
                    feed.isCompanyMustRead = post.isCompanyMustRead
                    feed.isDepartmentMustRead = post.isDepartmentMustRead
                    feed.isCompanyAnnouncement = post.isCompanyAnnouncement
                    feed.isAnnouncement = post.isAnnouncement
                    feed.isFeedArchived = post.isArchived
                    feed.isPostVoiceEnabled = post.isVoiceEnabled
                    feed.postVoiceUrl = post.voiceUrl
                    feed.isInMultipleTeams = post.isInMultipleTeams
                    feed.feedId = post.id
                    feed.statusType = 1
                    if (post.isScheduled) {
                        Cache.schedulePost.add(0, post)
                    } else {
                        FeedsCache.postAll.add(0, feed)
                        if (post.isCompanyMustRead || post.isDepartmentMustRead) FeedsCache.postMustRead.add(0, feed)
                        if (post.isAnnouncement || feed.isCompanyAnnouncement) FeedsCache.postAnnouncement.add(
                            0,
                            feed
                        )
                    }
                }
            }
        }

        // Stores the new profile image URL in the Pulse preferences under my_profile_url. apply
        // updates the in-memory value at once and writes to disk in the background. A null context
        // does nothing.
        fun updatedSelfProfileImageUrl(
            context: Context?, imageUrl: String
        ) {
            if (context != null) {
                val PREFS = PulsePreferencesUtility.get(context);
                val editor = PREFS.edit()
                editor.putString("my_profile_url", imageUrl)
                editor.apply()
            }
        }

        // True only when the server passes isServerVersion15_7, governance is enabled in
        // ConfigurationCache and a model is present. One of these must then also hold: governance
        // is enabled for the item, the item is archived, or the model's status is "archived".
        fun isGovernanceOrArchivedEnabled(context: Context, governanceModel: GovernanceModel?, govEnabled: Boolean, isArchived: Boolean): Boolean{
            return Utility.isServerVersion15_7(context) && ConfigurationCache.isGovernanceEnabled &&
                    governanceModel != null &&
                    (govEnabled || isArchived || governanceModel.govStatus == "archived")
        }

        fun addDomainUrl(imgUrl: String): String {
            var imgUrl = imgUrl
            if (!imgUrl.startsWith("https://")) {
                imgUrl = "https://" + Engage.domain + "." + Engage.url + imgUrl
            }
            return imgUrl
        }

        // True only when the branding colour map exists, is non-empty and holds a non-empty value
        // for the given constant. A missing key or an empty value gives false.
        fun isColorValueAvailable(colorConstant: String): Boolean {
            return if (ConfigurationCache.brandingColorHashmap != null &&
                ConfigurationCache.brandingColorHashmap.isNotEmpty() &&
                ConfigurationCache.brandingColorHashmap[colorConstant]?.isNotEmpty() == true
            ) {
                true
            } else {
                false
            }
        }

        // Compares case-insensitively in the default locale. "Edit" maps to the edit label, and
        // every other value, including unknown roles, maps to the view label.
        fun getUINameOFShareType(roleName: String, con: Context): String {
            return if (roleName.lowercase(Locale.getDefault()) == "Edit".lowercase(Locale.getDefault())) con.getString(
                R.string.str_edit
            ) else if ((roleName.lowercase(Locale.getDefault()) == "View".lowercase(Locale.getDefault()))) con.getString(
                R.string.str_view
            ) else con.getString(R.string.str_view)
        }

        // Maps the editor, owner and no-download viewer roles case-insensitively to their labels,
        // with owner shown as creator. Every other role, including unknown ones, shows the viewer
        // label.
        fun getUiNameOfRole(roleName: String, con: Context): String {
            return if (roleName.lowercase(Locale.getDefault()) == Constants.EDITOR.lowercase(Locale.getDefault())
            ) con.getString(R.string.str_editor) else if ((roleName.lowercase(Locale.getDefault())
                        == Constants.OWNER.lowercase(Locale.getDefault()))
            ) con.getString(
                R.string.str_creator
            ) else if ((roleName.lowercase(Locale.getDefault()) == Constants.VIEWER_NO_DOWNLOAD.lowercase(
                    Locale.getDefault()
                ))
            ) con.getString(R.string.str_viewer_no_download) else if ((roleName.lowercase(Locale.getDefault()) == Constants.VIEWER)
            ) con.getString(
                R.string.str_viewer
            ) else con.getString(R.string.str_viewer)
        }

        // Builds the intent for a custom landing page. A stored bundle (JSON via the Bundle type
        // adapter) and class name are reused when both load. If either fails, the action is
        // recomputed from CUSTOM_URL by Utility.setActionClassForShortcutApp, and both preferences
        // are rewritten for the next call. With no stored bundle the same recomputation runs; if
        // it throws, a BaseWebView intent is used without saving, carrying the custom URL, an
        // empty header title and a forced header back.
        fun customLandingPageIntent(context: Context): Intent {
            val mPref = SettingPreferencesUtility.get(context)
            val gson = GsonBuilder()
                .registerTypeAdapterFactory(BundleTypeAdapterFactory())
                .create()
            val bundle = mPref.getString("CustomLandingBundle", null)
            // This default class name is used only when a bundle exists but no class was saved; if
            // Class.forName cannot load it, the catch path rebuilds both stored values.
            val cls = mPref.getString("CustomLandingClass", "BaseWebView::class.java")

            val baseGridModel = BaseGridModel("CUSTOM_URL")
            if (bundle != null && bundle.isNotEmpty() && !bundle.equals("null", ignoreCase = true)) {
                try {
                    val intentData = gson.fromJson(bundle, Bundle::class.java)
                    baseGridModel.actionClass = Class.forName(cls!!)
                    baseGridModel.intentData = intentData
                } catch (e: Exception) {
                    // BaseWebView is set first when no class was loaded, so a class is present
                    // before the shortcut setup and the save that follow.
                    if(baseGridModel.actionClass == null){
                        baseGridModel.actionClass = BaseWebView::class.java
                    }
                    val customUrl: String? = PulsePreferencesUtility.get(context).getString("CUSTOM_URL", "")
                    Utility.setActionClassForShortcutApp(baseGridModel, customUrl, context)
                    mPref.edit()
                        .putString("CustomLandingBundle", gson.toJson(baseGridModel.intentData)).apply()
                    mPref.edit()
                        .putString("CustomLandingClass", baseGridModel.actionClass.canonicalName).apply()

                }
            } else{
                try {
                    val customUrl: String? = PulsePreferencesUtility.get(context).getString("CUSTOM_URL", "")
                    Utility.setActionClassForShortcutApp(baseGridModel, customUrl, context)
                    mPref.edit()
                        .putString("CustomLandingBundle", gson.toJson(baseGridModel.intentData)).apply()
                    mPref.edit()
                        .putString("CustomLandingClass", baseGridModel.actionClass.canonicalName).apply()
                }catch (e: Exception){
                    baseGridModel.actionClass = BaseWebView::class.java
                    val intentData = Bundle()
                    intentData.putString("url", PulsePreferencesUtility.get(context).getString("CUSTOM_URL", ""))
                    intentData.putString("headertitle", "")
                    intentData.putBoolean("forceHeaderBack", true)
                    baseGridModel.intentData = intentData
                }
            }

            // replaceExtras drops any extras the intent had and installs the bundle.
            // fromCustomLanding is added afterwards so that replacement does not remove it.
            val intent = Intent(context, baseGridModel.actionClass)
            intent.replaceExtras(baseGridModel.intentData)
            intent.putExtra("fromCustomLanding", true)
            return intent
        }

        // Matches the font option case-insensitively against a fixed set of bundled fonts. Any
        // other name, including an empty one, returns Balsamiq Sans, while null throws because of
        // the !!.
        @SuppressLint("DefaultLocale")
        fun getRequiredFont(options: String?, parentActivity: Context): Typeface? {
            return when (options!!.lowercase(Locale.getDefault())) {
                "bad script" -> ResourcesCompat.getFont(parentActivity, R.font.bad_script)
                "bellota text" -> ResourcesCompat.getFont(parentActivity, R.font.bellota_text)
                "charmonman" -> ResourcesCompat.getFont(parentActivity, R.font.charmonman)
                "darker grotesque" -> ResourcesCompat.getFont(parentActivity, R.font.darker_grotesque)
                "delius" -> ResourcesCompat.getFont(parentActivity, R.font.delius)
                "grand hotel" -> ResourcesCompat.getFont(parentActivity, R.font.grand_hotel)
                "handlee" -> ResourcesCompat.getFont(parentActivity, R.font.handlee)
                "m plus rounded 1c" -> ResourcesCompat.getFont(parentActivity, R.font.m_plus_rounded_1c)
                "sacramento" -> ResourcesCompat.getFont(parentActivity, R.font.sacramento)
                else -> ResourcesCompat.getFont(parentActivity, R.font.balsamiq_sans)
            }

        }

        // Sets the icon glyph and colour for four governance statuses. Verified uses the verified
        // colour, archived and due_for_archival share the archived colour, and unverified has its
        // own. Any other status leaves the icon unchanged, so a reused view keeps its previous
        // glyph.
        fun setGovernanceIconColor(context : Context,govIcon : TextAwesome,govStatus :String){
                    when (govStatus) {
                        "verified" -> {
                            govIcon.text = context.getText(R.string.fal_fa_check_circle)
                            govIcon.setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.gov_verified_color
                                )
                            )
                        }
                        "archived" -> {
                            govIcon.text = context.getText(R.string.fal_fa_archive)
                            govIcon.setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.gov_archived_color
                                )
                            )
                        }
                        "due_for_archival" -> {
                            govIcon.text = context.getText(R.string.fal_fa_clock)
                            govIcon.setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.gov_archived_color
                                )
                            )
                        }
                        "unverified" -> {
                            govIcon.text = context.getText(R.string.fal_fa_exclamation_circle)
                            govIcon.setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.gov_unverified_color
                                )
                            )
                        }
                }
        }

        // Memoizes the display name in Cache.selectedAppName. Portal builds read the "Selected
        // App" JSON from settings and use its appName, or an empty name when parsing gives null.
        // Other builds, and portal builds with nothing stored, use the app_name resource. Because
        // the cache is tested with isEmpty, an empty result is recomputed on the next call, while
        // a non-empty name sticks until the cache is cleared.
        fun getAppName(context: Context): String = if (Cache.selectedAppName.isEmpty()) {
            val companyInfo = if (context.resources.getBoolean(R.bool.isPortalApp)) {
                SettingPreferencesUtility.get(context).getString("Selected App", null)
            } else {
                null
            }
            Cache.selectedAppName = if (companyInfo != null) {
                val companyList: MACompanyList? = Utility.gson.fromJson(
                    companyInfo,
                    MACompanyList::class.java
                )
                if (companyList != null) companyList.appName else ""
            } else {
                context.getString(R.string.app_name)
            }
            Cache.selectedAppName
        } else {
            Cache.selectedAppName
        }

        // The title and code are set by chaining on the item, which is changed in place; nothing
        // is returned.
        private fun setTitleWithName(context: Context, titleId: Int, item: MAMenuItem, code: Int) {
            item.setTittle(context.getString(titleId)).setCode(code)
        }

        // Appends document actions to the list in a fixed order, each item tagged with a numeric
        // code, and Get link always comes first. For a file, share also needs the cached MFile's
        // version number to equal the document's, compared ignoring case; folders need only share
        // permission. A non-folder document must be an MFile and must already be in
        // DocsCache.masterDocsList, or the cast throws.
        fun addMenuToBottom(
            menuItem: ArrayList<MAMenuItem>,
            document: AdvancedDocument,
            context: Context,
            isDownloadedFile: Boolean,
            fromDocList: Boolean,
            inAllDocFragment: Boolean
        ) {
            var item = MAMenuItem()
            setTitleWithName(context, R.string.str_get_link, item, 1002)
            menuItem.add(item)
            var isHighestVersion = false
            if(!document.isFolder){
                val file = DocsCache.masterDocsList[document.id] as MFile
                isHighestVersion = file.versionNumber.equals((document as MFile).versionNumber, ignoreCase = true)
                if (Utility.canShareFileFolder(document.docRole) && isHighestVersion) {
                    item = MAMenuItem()
                    setTitleWithName(context, R.string.str_share, item, 208)
                    menuItem.add(item)
                }
            }else{
                if (Utility.canShareFileFolder(document.docRole)) {
                    item = MAMenuItem()
                    setTitleWithName(context, R.string.share_folder, item, 208)
                    menuItem.add(item)
                }
            }
            // Downloaded files get a reduced set: access tracking, rename (latest version only),
            // like, likes list and comments, with remove-from-device always last. Like is offered
            // only while not yet liked, the likes list only when likeCount is above zero, and
            // comments only when hasActivity is set.
            if (isDownloadedFile) {
                if (Utility.canShowAccessTrakingFolderFile(document.docRole)) {
                    item = MAMenuItem()
                    setTitleWithName(context, R.string.get_access_model, item, 207)
                    menuItem.add(item)
                }
                if (!document.isFolder && document is MFile) {
                    if (Utility.canRenameFolderFile(
                            "" + document.docRole,
                            document.parentDocID
                        ) && isHighestVersion
                    ) {
                        item = MAMenuItem()
                        setTitleWithName(context, R.string.str_rename, item, 206)
                        menuItem.add(item)
                    }
                    if (!document.isLiked) {
                        item = MAMenuItem()
                        setTitleWithName(context, R.string.str_like, item, 201)
                        menuItem.add(item)
                    }
                    if (document.likeCount > 0) {
                        item = MAMenuItem()
                        setTitleWithName(context, R.string.str_view_like, item, 202)
                        menuItem.add(item)
                    }
                    if (document.hasActivity) {
                        item = MAMenuItem()
                        setTitleWithName(context, R.string.str_view_comments, item, 203)
                        menuItem.add(item)
                    }
                }
                item = MAMenuItem()
                setTitleWithName(context, R.string.remove_from_device, item, 200)
                menuItem.add(item)
            } else {
                // Offline download is offered only when all of these hold: the call comes from the
                // document list, the document is a file, and MangoDocs is enabled and present in
                // the app list. The document must also not already be queued in
                // DocsCache.downloadDocuments, its download status must be neither 0 nor 1, and
                // the role must allow downloading.
                if (fromDocList && !document.isFolder && AppManager.isMangoDocs &&
                    Utility.getAppIndexByAppName("MangoDocs") != -1
                ) {
                    val mfile = DocsCache.masterDocsList[document.id] as MFile
                    val downloadDocuments = DocsCache.downloadDocuments
                    if (!downloadDocuments.contains(document)) {
                        if (mfile.fileDownloadStatus != 0 &&
                            mfile.fileDownloadStatus != 1 && Utility.canDownloadFolderFile(
                                document.docRole
                            )
                        ) {
                            item = MAMenuItem()
                            setTitleWithName(
                                context,
                                R.string.available_offline,
                                item,
                                1001
                            )
                            menuItem.add(item)
                        }
                    }
                }
                if (Utility.canShowAccessTrakingFolderFile(document.docRole)) {
                    item = MAMenuItem()
                    setTitleWithName(context, R.string.get_access_model, item, 207)
                    menuItem.add(item)
                }
                // In this branch rename depends only on the role and the parent, and move and
                // delete are always added as a pair.
                if (Utility.canRenameFolderFile("" + document.docRole, document.parentDocID)) {
                    item = MAMenuItem()
                    setTitleWithName(context, R.string.str_rename, item, 206)
                    menuItem.add(item)
                }
                if (!document.isFolder) {
                    item = MAMenuItem()
                    setTitleWithName(context, R.string.str_metadata, item, 213)
                    menuItem.add(item)
                }
                if (Utility.canMoveDeleteFolderFile(
                        "" + document.docRole,
                        document.parentDocID
                    )
                ) {
                    item = MAMenuItem()
                    setTitleWithName(context, R.string.str_move, item, 205)
                    menuItem.add(item)
                    item = MAMenuItem()
                    setTitleWithName(context, R.string.str_delete, item, 204)
                    menuItem.add(item)
                }
                // Like, likes list and comments read their state from the cached MFile here, not
                // from the document passed in.
                if (!document.isFolder) {
                    val file = DocsCache.masterDocsList[document.id] as MFile
                    if (!file.isLiked) {
                        item = MAMenuItem()
                        setTitleWithName(context, R.string.str_like, item, 201)
                        menuItem.add(item)
                    }
                    if (file.likeCount > 0) {
                        item = MAMenuItem()
                        setTitleWithName(context, R.string.str_view_like, item, 202)
                        menuItem.add(item)
                    }
                    if (file.hasActivity) {
                        item = MAMenuItem()
                        setTitleWithName(context, R.string.str_view_comments, item, 203)
                        menuItem.add(item)
                    }
                }
                // Upload new version needs all of these: the call comes from the document list
                // inside the all-documents fragment, the document is a file, and the role can
                // upload.
                if (fromDocList && !document.isFolder && Utility.canUploadNewVersionOfFile("" + document.docRole)
                    && inAllDocFragment) {
                    item = MAMenuItem()
                    setTitleWithName(context, R.string.str_upload_new_version, item, 212)
                    menuItem.add(item)
                }
                // Always last: watch or unwatch, chosen by isPinned, and both use code 211.
                item = MAMenuItem()
                setTitleWithName(context, if (!document.isPinned) R.string.str_watch else R.string.str_dm_unwatch, item, 211)
                menuItem.add(item)
            }
        }

        // Posts a general notification and returns its id. On Android O and later the channels are
        // created first, and channel 0 is used. The message is parsed as HTML for both the
        // collapsed text and the expanded big-text style.
        fun showNotification(
            context: Context,
            feedID: String?,
            message: String,
            contentIntent: PendingIntent,
            markAsReadIntent: PendingIntent? = null
        ): Int {
            val mNotifyMgr = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (Utility.isAndroidO(context)) {
                Utility.buildNotificationChannels(context, mNotifyMgr)
            }
            val notifBuilder = NotificationCompat.Builder(context, Utility.getNotificationChannel(0))
            notifBuilder.setContentText(fromHtml(message))
            notifBuilder.setStyle(
                NotificationCompat.BigTextStyle().bigText(
                    fromHtml(message)))
            // The small icon comes from Utility.getNotificationIcon. If that throws, or on API 24
            // and above leaves no icon on the builder, app_notif_o is used, since a notification
            // without a small icon cannot be posted.
            try {
                notifBuilder.setSmallIcon(Utility.getNotificationIcon(context))
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    if (notifBuilder.notification.smallIcon == null)
                    {
                        notifBuilder.setSmallIcon(R.drawable.app_notif_o)
                    }
                }
            } catch (npe: Exception) {
                notifBuilder.setSmallIcon(R.drawable.app_notif_o)
            }
            // With the passcode lock on, the notification stays after it is tapped; otherwise
            // tapping dismisses it.
            notifBuilder.setAutoCancel(!SettingPreferencesUtility.get(context).getBoolean("passcode_lock", false))
            notifBuilder.setContentIntent(contentIntent)
            notifBuilder.setPriority(NotificationCompat.PRIORITY_HIGH)
            if (context.resources.getBoolean(R.bool.isPortalApp))
                notifBuilder.setColor(context.resources.getColor(R.color.notif_icon_color))
            else
                notifBuilder.setColor(context.resources.getColor(R.color.theme_color))
            val appName = getAppName(context)
            // Below API 24 the app name is the title. From API 24 it appears only as subtext, and
            // only in portal builds.
            if (Build.VERSION.SDK_INT < 24) {
                notifBuilder.setContentTitle(appName)
            } else {
                if (context.resources.getBoolean(R.bool.isPortalApp))
                    notifBuilder.setSubText(appName)
            }
            // The mark-as-read action needs a feed id and an API level strictly above 24.
            if (Build.VERSION.SDK_INT > 24) {
                if (feedID != null) {
                    notifBuilder.addAction(
                        R.drawable.feed_read_icon,
                        context.getString(R.string.str_mark_as_read), markAsReadIntent)
                }
            }
            // Below Android O, sound or vibration and a green LED (300 ms on, 1000 ms off) are set
            // on the built notification itself. On O and later the channel controls them.
            val que = notifBuilder.build()
            //Play a Sound & Flash on the LED
            if (!Utility.isAndroidO(context)) {
                Utility.vibrateOrPlaySound(context, que)
                que.ledARGB = Color.GREEN
                que.ledOnMS = 300
                que.ledOffMS = 1000
                que.flags = que.flags or Notification.FLAG_SHOW_LIGHTS
            }
            // A numeric feed id becomes the notification id, so a new notification for the same
            // feed replaces the old one; a null or empty id uses the current time. The Long is cut
            // to Int, keeping the low 32 bits, and a non-numeric feed id makes toLong throw. The
            // id is recorded in the cache against the feed id.
            val uniqueNotifyID =
                if (feedID != null && feedID != "") feedID.toLong() else System.currentTimeMillis()
            mNotifyMgr.notify(uniqueNotifyID.toInt(), que)
            if (feedID != null) {
                Cache.addNotificationIDToCache(feedID, uniqueNotifyID.toInt())
            }
            return uniqueNotifyID.toInt()
        }

        // Requires API 23; true when the app may change the Do Not Disturb policy.
        @RequiresApi(Build.VERSION_CODES.M)
        fun isNotificationPolicyAccessGranted(con: Context): Boolean {
            val notificationManager = con.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            return notificationManager.isNotificationPolicyAccessGranted
    }

        // Flags the activity as having launched something, then opens the system screen where the
        // user grants Do Not Disturb access.
        fun openDndSetting(activity: BaseActivity) {
            val intent = Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
            activity.isActivityPerformed = true
            activity.startActivity(intent)
        }

        // Builds the feed filter dialog but does not show it; the caller shows it. The dialog has
        // no title and a transparent window background, closes on an outside touch and uses the
        // shared DialogDismissListener instance.
        fun getFeedFilterDialog(context: Context): AppCompatDialog {
            val mBottomSheetDialog =
                AppCompatDialog(context, R.style.customMaterialDialogNoTiitle)
            mBottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            mBottomSheetDialog.setContentView(R.layout.feed_recommedded_opt)
            mBottomSheetDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
            mBottomSheetDialog.setCanceledOnTouchOutside(true)
            mBottomSheetDialog.setOnDismissListener(DialogDismissListener.Companion.instance)
            return mBottomSheetDialog
        }

        // Immutable on Android 12 and later, where mutability must be declared. Before that,
        // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent.
        fun getPendingIntentFlag(): Int {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.FLAG_IMMUTABLE
            } else PendingIntent.FLAG_UPDATE_CURRENT
        }

        // Same rule from S on; before S, FLAG_ONE_SHOT lets the PendingIntent be used only once.
        fun getPendingIntentFlagCancel(): Int {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.FLAG_IMMUTABLE
            } else PendingIntent.FLAG_ONE_SHOT
        }

        // Same rule from S on; before S, FLAG_CANCEL_CURRENT cancels a matching existing
        // PendingIntent and creates a new one.
        fun getPendingIntentFlagEvent(): Int {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.FLAG_IMMUTABLE
            } else PendingIntent.FLAG_CANCEL_CURRENT
        }

        // Delegates to BlendModeColorFilterCompat, which returns null when the blend mode has no
        // equivalent on the running API level.
        fun geColorFilter(color:Int, mode:BlendModeCompat): ColorFilter? {
            return BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, mode)
        }

        // Returns true as soon as an app named exactly "Chat" is found in the app list for the
        // current app type.
        fun isChatModuleEnable(): Boolean {
            val moduleModel = GridData.getApps(EngageApp.getAppType(), 0)
            for (module in moduleModel) if (module.name == "Chat") return true
            return false
        }

        // Returns false and hides the search view only on servers passing isServerVersion16_0 with
        // Solr-based search configured. Every other case returns true and leaves the view
        // untouched.
        fun canDoModuleSearch(searchView:View, context:Context):Boolean{
            return (if (Utility.isServerVersion16_0(context)){
            if (ConfigurationCache.isSolrBaseSearch) {
                hide(
                    searchView
                )
                false
            } else true} else true)
    }

        // Below Android 11 (R) only, creates a .nomedia file so the media scanner skips the
        // folder, then broadcasts a scan of it through the current base activity if one is held.
        // The name is appended directly, so folderPath must end with a separator. An existing
        // .nomedia or a missing folder does nothing, and an IOException from createNewFile
        // propagates to the caller.
        fun makeNoMediaFileInAllPath(folderPath: String) {
            val file = File(folderPath)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                if (file.exists()) {
                    var nomedia = File("$folderPath.nomedia")
                    if (!nomedia.exists()) {
                        nomedia.createNewFile()
                        if (BaseActivity.baseIntsance != null) {
                            val i =
                                Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(nomedia))
                            val activity: Activity? = BaseActivity.baseIntsance.get() as BaseActivity?
                            activity?.sendBroadcast(i)
                        }
                    }
                }
            }
        }

        /**
         * Creates the .nomedia file in the app folder
         */
        fun mediaFileForAllFolder(context: Context) {
            // The folder path comes from a string resource, so it is the same for every call.
            val appFolderPath = context.getString(R.string.sdcard_app_folder_path)
            makeNoMediaFileInAllPath(appFolderPath)
        }

        // Opens course details with the course id and name, and forceRefresh travels under the
        // IS_FROM_LINK key. When the context is a BaseActivity it is flagged before the launch.
        fun openCourseDetail(model: LearnModel, context: Context, forceRefresh: Boolean = false, isChangeTab: Boolean = false){
            val intent = Intent(context, CourseDetailsActivity::class.java)
            intent.putExtra("courseId", model.id)
            intent.putExtra("courseName", model.name)
            intent.putExtra("IS_FROM_LINK", forceRefresh)
            intent.putExtra("isChangeTab", isChangeTab)
            (context as? BaseActivity)?.isActivityPerformed = true
            context.startActivity(intent)
        }

        // The check runs on the entry's string form, key=value, so a matching span in either the
        // key or the value counts. The current user is detected by Engage.felixId appearing
        // anywhere in that string. Returns true when a mention span was found; otherwise links get
        // the home text colour and false is returned.
        fun handTrackerMention(entry: Map.Entry<*, *>, valueView: TextView, context: Context):Boolean{
            /** Mentions in tracker values are shown in white when they refer to the
             * current user, otherwise in the unselected mention color
             */
            if (entry.toString().contains("<span style=\"background-color:")){
                val string = entry.toString()
                valueView.setLinkTextColor(
                    ContextCompat.getColor(
                        context, if (string.contains(
                                Engage.felixId
                            )
                        ) R.color.white else R.color.mention_unselected
                    )
                )
                return true
            }else{
                valueView.setLinkTextColor(ContextCompat.getColor(context, R.color.home_text_color))
                return false
            }
        }


        // Posts a chat notification on the channel chosen by messageTypeChaneel, with default
        // vibration and high priority. Auto-cancel, colour and app-name placement follow the same
        // rules as showNotification. The group name comes from the conversation when it is a group
        // not named New_Conversation, or from convName when there is no conversation.
        fun showChatNotification(
            context: Context,
            message1: String,
            contentIntent: PendingIntent,
            messageTypeChaneel: Int,
            subType: String,
            pendingReplyIntent: PendingIntent? = null,
            conv: MConversation?,
            convID: String?,
            messageType: Int,
            markAsReadIntent: PendingIntent? = null, convName: String? = null
        ) {
            var message = message1
            val mNotifyMgr = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            if (Utility.isAndroidO(context)) {
                Utility.buildNotificationChannels(context, mNotifyMgr)
            }
            val notifBuilder = NotificationCompat.Builder(context, Utility.getNotificationChannel(messageTypeChaneel))
            notifBuilder.setSmallIcon(Utility.getNotificationIcon(context))
            notifBuilder.setDefaults(Notification.DEFAULT_VIBRATE)
            notifBuilder.setContentIntent(contentIntent)
            notifBuilder.setPriority(NotificationCompat.PRIORITY_HIGH)
            notifBuilder.setAutoCancel(!SettingPreferencesUtility.get(context).getBoolean("passcode_lock", false))
            notifBuilder.setColor(
                context.resources.getColor(
                    if (context.resources.getBoolean(R.bool.isPortalApp))
                        R.color.notif_icon_color
                    else
                        R.color.theme_color
                )
            )
            val spannedMessage: SpannableString
            val appName = getAppName(context)
            if (Build.VERSION.SDK_INT < 24) {
                notifBuilder.setContentTitle(appName)
            } else {
                if (context.resources.getBoolean(R.bool.isPortalApp)) notifBuilder.setSubText(appName)
            }
            // Below API 24 the title slot holds the app name, so the group name is put in bold at
            // the start of the message body, which is then parsed as HTML.
            if (Build.VERSION.SDK_INT < 24) {
                if (conv != null && conv.isGroup && conv.name != "New_Conversation") {
                    message = "<b>" + conv.name + "</b><br>" + message
                    spannedMessage = SpannableString(if (Build.VERSION.SDK_INT < 24) {
                        Html.fromHtml(message)} else Html.fromHtml(message, 0))
                } else if ((conv == null) && (convName != null) && convName.isNotEmpty()) {
                    message = "<b>$convName</b><br>$message"
                    spannedMessage = SpannableString(if (Build.VERSION.SDK_INT < 24) {
                        Html.fromHtml(message)} else Html.fromHtml(message, 0))
                } else {
                    spannedMessage = SpannableString(message)
                }
            } else {
                // From API 24 the bold group name becomes the content title, and the message is
                // used as plain text without HTML parsing.
                var i = ""
                i = if (conv != null && conv.isGroup && conv.name != "New_Conversation") {
                    "<b>" + conv.name + "</b>"
                } else if ((conv == null) && (convName != null) && convName.isNotEmpty()) {
                    "<b>$convName</b>"
                } else {
                    ""
                }
                if (i.isNotEmpty()) {
                    notifBuilder.setContentTitle(fromHtml(i))
                }
                spannedMessage = SpannableString(message)
            }

            val bigTextStyle: NotificationCompat.BigTextStyle
            // subType "T" or messageType 1 marks an important message.
            // ConfigurationCache.isNewChatNotification is set, the collapsed text gets a bold
            // prefix and the expanded title gets a red one. The expanded big text uses
            // spannedMessage, built before the prefix was added, so it shows the message without
            // the prefix.
            if (subType == "T" || messageType == 1) {
                ConfigurationCache.isNewChatNotification = true
                message =
                    "<b>[Important Message]</b> $message"
                val importantMessage = SpannableString(if (Build.VERSION.SDK_INT < 24) {
                    Html.fromHtml(message)} else Html.fromHtml(message, 0))
                notifBuilder.setContentText(importantMessage)
                bigTextStyle = NotificationCompat.BigTextStyle().setBigContentTitle(Html.fromHtml("<span style=\"color:#ff0000;\">[Important Message]"))
            } else {
                notifBuilder.setContentText(spannedMessage)
                bigTextStyle = NotificationCompat.BigTextStyle()
            }

            notifBuilder.setStyle(bigTextStyle.bigText(spannedMessage))
            // From API 24 a reply action carries a RemoteInput under key_text_reply, so typed text
            // arrives with the reply PendingIntent, and mark-as-read is added when given. Older
            // versions get a plain reply action with no inline input.
            if (Build.VERSION.SDK_INT >= 24) {
                val KEY_TEXT_REPLY = "key_text_reply"
                val remoteInput = RemoteInput.Builder(KEY_TEXT_REPLY).setLabel(context.getString(R.string.str_chat_msg_hint)).build()
                val replyAction = pendingReplyIntent?.let {
                    NotificationCompat.Action.Builder(R.drawable.ic_notification_reply,
                        context.getString(R.string.reply), it).addRemoteInput(remoteInput).build()
                }
                if (replyAction != null) {
                    notifBuilder.addAction(replyAction)
                }

                markAsReadIntent?.let {
                    notifBuilder.addAction(R.drawable.feed_read_icon,
                        context.getString(R.string.str_mark_as_read), it)
                }
            } else if (pendingReplyIntent != null) {
                    notifBuilder.addAction(R.drawable.ic_notification_reply,
                        context.getString(R.string.reply), pendingReplyIntent)
            }
            // Sound or vibration is played here only below Android O; a subType of "T" passes 1 to
            // vibrateOrPlaySound, and any other passes 0.
            val que = notifBuilder.build()
            // Vibrate or play a sound below Android O
            if (!Utility.isAndroidO(context)) Utility.vibrateOrPlaySound(
                context,
                que,
                if (subType == "T") 1 else 0
            )
            if (mNotifyMgr != null) {
                // The conversation id is the notification id, so a new message in the same
                // conversation replaces the previous notification. A null id uses 0, and a
                // non-numeric id makes toInt throw. The id is recorded in the cache against the
                // conversation.
                mNotifyMgr.notify((convID?.toInt() ?: 0), que)
                if (convID != null) {
                    Cache.addNotificationIDToCache(convID, convID.toInt())
                }
            }
        }


        // Stores the choice and applies it to the whole app: 0 forces light, 1 forces dark and any
        // other value follows the system. Returns the AppCompatDelegate mode that was applied.
        fun setDarkModeSetting(context: Context, which: Int) : Int {
            val pref = SettingPreferencesUtility.get(context)
            val prefEditor = pref.edit()
            prefEditor.putInt("dark_mode", which)
            Log.e("KUtility", "dark mode $which")

            val darkMode = when (which) {
                0 -> AppCompatDelegate.MODE_NIGHT_NO
                1 -> AppCompatDelegate.MODE_NIGHT_YES
                else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            }

            AppCompatDelegate.setDefaultNightMode(darkMode)
            // apply updates the in-memory preferences at once, so updateColor, which reads
            // dark_mode through isDarkModeOn, already sees the new value while the disk write
            // happens in the background.
            prefEditor.apply()
            updateColor(context)
            return darkMode
        }

        // Maps a time zone display name to a country label with its dialling code. It is filled
        // once when the object is first used and handed out directly, so every caller shares, and
        // can change, the same map.
        private val countryCodeMap = HashMap<String, String>()

        // Runs once, when the object is initialized and before any of its members is used; each
        // zone name is a distinct key, so every put adds a new entry.
        init {
            countryCodeMap.put("American Samoa", "United States & Canada(+1)")
            countryCodeMap.put("International Date Line West", "United States & Canada(+1)")
            countryCodeMap.put("Midway Island", "United States & Canada(+1)")
            countryCodeMap.put("Hawaii", "United States & Canada(+1)")
            countryCodeMap.put("Alaska", "United States & Canada(+1)")
            countryCodeMap.put("Pacific Time (US & Canada)", "United States & Canada(+1)")
            countryCodeMap.put("Tijuana", "Mexico(+52)")
            countryCodeMap.put("Arizona", "United States & Canada(+1)")
            countryCodeMap.put("Mazatlan", "Mexico(+52)")
            countryCodeMap.put("Mountain Time (US & Canada)", "United States & Canada(+1)")
            countryCodeMap.put("Central America", "United States & Canada(+1)")
            countryCodeMap.put("Central Time (US & Canada)", "United States & Canada(+1)")
            countryCodeMap.put("Guadalajara", "Mexico(+52)")
            countryCodeMap.put("Mexico City", "Mexico(+52)")
            countryCodeMap.put("Monterrey", "Mexico(+52)")
            countryCodeMap.put("Saskatchewan", "United States & Canada(+1)")
            countryCodeMap.put("Bogota", "Colombia(+57)")
            countryCodeMap.put("Eastern Time (US & Canada)", "United States & Canada(+1)")
            countryCodeMap.put("Indiana (East)", "United States & Canada(+1)")
            countryCodeMap.put("Lima", "Peru(+51)")
            countryCodeMap.put("Quito", "Ecuador(+593)")
            countryCodeMap.put("Atlantic Time (Canada)", "United States & Canada(+1)")
            countryCodeMap.put("Caracas", "Venezuela(+58)")
            countryCodeMap.put("Georgetown", "Guyana(+592)")
            countryCodeMap.put("La Paz", "Bolivia(+591)")
            countryCodeMap.put("Santiago", "Chile(+56)")
            countryCodeMap.put("Newfoundland", "United States & Canada(+1)")
            countryCodeMap.put("Brasilia", "Brazil(+55)")
            countryCodeMap.put("Buenos Aires", "Argentina(+54)")
            countryCodeMap.put("Greenland", "Greenland(+299)")
            countryCodeMap.put("Montevideo", "Uruguay(+598)")
            countryCodeMap.put("Mid-Atlantic", "United States & Canada(+1)")
            countryCodeMap.put("Azores", "Portugal(+351)")
            countryCodeMap.put("Cape Verde Is.", "Cape Verde(+238)")
            countryCodeMap.put("Edinburgh", "United Kingdom(+44)")
            countryCodeMap.put("Lisbon", "Portugal(+351)")
            countryCodeMap.put("Monrovia", "Liberia(+231)")
            countryCodeMap.put("Amsterdam", "Netherlands(+31)")
            countryCodeMap.put("Belgrade", "Yugoslavia(+381)")
            countryCodeMap.put("Berlin", "Germany(+49)")
            countryCodeMap.put("Bern", "Switzerland(+41)")
            countryCodeMap.put("Bratislava", "Slovakia(+421)")
            countryCodeMap.put("Brussels", "Belgium(+32)")
            countryCodeMap.put("Budapest", "Hungary(+36)")
            countryCodeMap.put("Casablanca", "Morocco(+212)")
            countryCodeMap.put("Copenhagen", "Denmark(+45)")
            countryCodeMap.put("Dublin", "Ireland(+353)")
            countryCodeMap.put("Ljubljana", "Slovenia(+386)")
            countryCodeMap.put("Madrid", "Spain(+34)")
            countryCodeMap.put("Paris", "France(+33)")
            countryCodeMap.put("Prague", "Czech Republic(+420)")
            countryCodeMap.put("Rome", "Italy(+39)")
            countryCodeMap.put(
                "Sarajevo",
                "Capital of Bosnia and Herzegovina(+387)"
            )
            countryCodeMap.put("Skopje", "Macedonia(+389)")
            countryCodeMap.put("Stockholm", "Sweden(+46)")
            countryCodeMap.put("Vienna", "Austria(+43)")
            countryCodeMap.put("Warsaw", "Poland(+48)")
            countryCodeMap.put("West Central Africa", "Zimbabwe(+263)")
            countryCodeMap.put("Zagreb", "Croatia(+385)")
            countryCodeMap.put("Zurich", "Switzerland(+41)")
            countryCodeMap.put("Athens", "Greece(+30)")
            countryCodeMap.put("Bucharest", "Romania(+40)")
            countryCodeMap.put("Cairo", "Egypt(+20)")
            countryCodeMap.put("Harare", "Zimbabwe(+263)")
            countryCodeMap.put("Helsinki", "Finland(+358)")
            countryCodeMap.put("Jerusalem", "Israel(+972)")
            countryCodeMap.put("Kaliningrad", "Russia(+7)")
            countryCodeMap.put("Kyiv", "Ukraine(+380)")
            countryCodeMap.put("Pretoria", "South Africa(+27)")
            countryCodeMap.put("Riga", "Latvia(+371)")
            countryCodeMap.put("Sofia", "Bulgaria(+359)")
            countryCodeMap.put("Tallinn", "Estonia(+372)")
            countryCodeMap.put("Vilnius", "Lithuania(+370)")
            countryCodeMap.put("Baghdad", "Iraq(+964)")
            countryCodeMap.put("Istanbul", "Turkey(+90)")
            countryCodeMap.put("Kuwait", "Kuwait(+965)")
            countryCodeMap.put("Minsk", "Belarus(+375)")
            countryCodeMap.put("Moscow", "Russia(+7)")
            countryCodeMap.put("Nairobi", "Kenya(+254)")
            countryCodeMap.put("Riyadh", "Saudi Arabia(+966)")
            countryCodeMap.put("St. Petersburg", "Russia(+7)")
            countryCodeMap.put("Tehran", "Iran(+98)")
            countryCodeMap.put("Abu Dhabi", "United Arab Emirates(+971)")
            countryCodeMap.put("Baku", "Azerbaijan(+994)")
            countryCodeMap.put("Muscat", "Oman(+968)")
            countryCodeMap.put("Samara", "Russia(+7)")
            countryCodeMap.put("Volgograd", "Russia(+7)")
            countryCodeMap.put("Yerevan", "Armenia(+374)")
            countryCodeMap.put("Kabul", "Afghanistan(+93)")
            countryCodeMap.put("Ekaterinburg", "Russia(+7)")
            countryCodeMap.put("Islamabad", "Pakistan(+92)")
            countryCodeMap.put("Karachi", "Pakistan(+92)")
            countryCodeMap.put("Tashkent", "Uzbekistan(+998)")
            countryCodeMap.put("Chennai", "India(+91)")
            countryCodeMap.put("Kolkata", "India(+91)")
            countryCodeMap.put("Mumbai", "India(+91)")
            countryCodeMap.put("New Delhi", "India(+91)")
            countryCodeMap.put("Sri Jayawardenepura", "Sri Lanka(+94)")
            countryCodeMap.put("Kathmandu", "Nepal(+977)")
            countryCodeMap.put("Almaty", "Russia(+7)")
            countryCodeMap.put("Astana", "Russia(+7)")
            countryCodeMap.put("Dhaka", "Bangladesh(+880)")
            countryCodeMap.put("Urumqi", "China(+86)")
            countryCodeMap.put("Rangoon", "Myanmar(+95)")
            countryCodeMap.put("Bangkok", "Thailand(+66)")
            countryCodeMap.put("Hanoi", "Vietnam(+84)")
            countryCodeMap.put("Jakarta", "Indonesia(+62)")
            countryCodeMap.put("Krasnoyarsk", "Russia(+7)")
            countryCodeMap.put("Novosibirsk", "Russia(+7)")
            countryCodeMap.put("Beijing", "China(+86)")
            countryCodeMap.put("Chongqing", "China(+86)")
            countryCodeMap.put("Hong Kong", "China(+86)")
            countryCodeMap.put("Irkutsk", "Russia(+7)")
            countryCodeMap.put("Kuala Lumpur", "Malaysia(+60)")
            countryCodeMap.put("Perth", "Australia(+61)")
            countryCodeMap.put("Singapore", "Singapore(+65)")
            countryCodeMap.put("Taipei", "Taiwan(+886)")
            countryCodeMap.put("Ulaanbaatar", "Mongolia(+976)")
            countryCodeMap.put("Osaka", "Japan(+81)")
            countryCodeMap.put("Sapporo", "Japan(+81)")
            countryCodeMap.put("Seoul", "Republic of Korea(+82)")
            countryCodeMap.put("Tokyo", "Japan(+81)")
            countryCodeMap.put("Yakutsk", "Russia(+7)")
            countryCodeMap.put("Adelaide", "Australia(+61)")
            countryCodeMap.put("Darwin", "Australia(+61)")
            countryCodeMap.put("Brisbane", "Australia(+61)")
            countryCodeMap.put("Canberra", "Australia(+61)")
            countryCodeMap.put("Guam", "United States & Canada(+1)")
            countryCodeMap.put("Hobart", "Australia(+61)")
            countryCodeMap.put("Melbourne", "Australia(+61)")
            countryCodeMap.put("Port Moresby", "Papua New Guinea(+675)")
            countryCodeMap.put("Sydney", "Australia(+61)")
            countryCodeMap.put("Vladivostok", "Russia(+7)")
            countryCodeMap.put("Magadan", "Russia(+7)")
            countryCodeMap.put("New Caledonia", "New Caledonia(+687)")
            countryCodeMap.put("Solomon Is.", "Solomon Islands(+677)")
            countryCodeMap.put("Srednekolymsk", "Russia(+7)")
            countryCodeMap.put("Auckland", "New Zealand(+64)")
            countryCodeMap.put("Fiji", "Fiji(+679)")
            countryCodeMap.put("Kamchatka", "Russia(+7)")
            countryCodeMap.put("Marshall Is.", "Marshall Islands(+692)")
            countryCodeMap.put("Wellington", "New Zealand(+64)")
            countryCodeMap.put("Chatham Is.", "New Zealand(+64)")
            countryCodeMap.put("Nuku'alofa", "Tonga(+676)")
            countryCodeMap.put("Samoa", "Samoa(+685)")
            countryCodeMap.put("Tokelau Is.", "Tokelau(+690)")
        }

        // Returns the shared map itself, not a copy.
        fun getCountryMapCode(): HashMap<String, String> {
        return countryCodeMap
    }


        // Splits "host:port" on colons, and the first part becomes the secure push host. When the
        // second part is non-empty it becomes the secure port, and host and port also become the
        // active push target: "host:443" gives host on port 443. Text without a colon throws on
        // the missing second part, and a non-numeric port throws NumberFormatException. An empty
        // port leaves the active target unchanged.
        fun updateSecureSocketPort(secureSocketUrl: String) {
            val secPortArray =
                secureSocketUrl.split(":".toRegex()).toTypedArray()

            Engage.securePushUrl = secPortArray[0]
            val portStr = secPortArray[1]
            if (portStr.isNotEmpty()) {
                Engage.securePushPort = portStr.toInt()
                Engage.pushUrl = Engage.securePushUrl
            Engage.pushPort = Engage.securePushPort
            }
        }

        // Empty input is ignored. Otherwise the text is split into host and port, and "host:"
        // gives an unsecured port of 8089. The active push target switches to the unsecured one
        // only when none is set yet or the current port is 8089, so a secure target set earlier on
        // another port is kept.
        fun updateUnSecuredPort(socketUrl: String) {
            if(socketUrl.isNotEmpty()) {
                Log.w("KUtility","updateUnSecuredPort")
                val unsecPortArray = socketUrl.split(":".toRegex()).toTypedArray()
                Engage.unsecurePushUrl = unsecPortArray[0]
                val portStr = unsecPortArray[1]
                // fall back to the default port when no port is given
                Engage.unsecurePushPort = (if (portStr.trim { it <= ' ' }.isNotEmpty()) portStr else "8089").toInt()
                if (Engage.pushUrl == null || Engage.pushPort == 8089) {
                    Engage.pushUrl = Engage.unsecurePushUrl
                    Engage.pushPort = Engage.unsecurePushPort
                }
            }
        }

        // Stored value 0 always means light and 1 always dark. 2, like any other non-zero value,
        // follows the night flag in the current configuration.
        fun isDarkModeOn(con: Context): Boolean{
            val isSystemDarkModeOn = (con.resources.configuration.uiMode and
                    Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
            val modePref = SettingPreferencesUtility.get(con)
            val darkMode = modePref.getInt("dark_mode", 0)
            if(darkMode != 0) // 0 is light mode
            {
                if(darkMode == 2) // follow the system theme
                    return isSystemDarkModeOn
                else
                return isSystemDarkModeOn || darkMode == 1
            }
            else
                return false
        }

        // A null toolbar counts as no active search.
        fun isSearchActive(headerBar: MAToolBar?): Boolean {
            return headerBar?.isSearchViewVisible ?: false
        }

        // Rebuilds the chip group from scratch: existing views are removed, then one inflated tag
        // view per hashtag is added in list order. Each shows "#" and the name, with 5 dp padding
        // and a super-tag marker when isSuper is set. Clicks are attached only when requested and
        // the user is not a guest.
        @SuppressLint("SetTextI18n", "InflateParams")
        fun updateTagsToLayout(
            layout: ChipGroup,
            context: Context,
            list: ArrayList<HashtagModel>,
            isClickable: Boolean
        ): Unit {
            layout.removeAllViews()
            val padding = UiUtility.dpToPx(context, 5.0f)
            for (hashtag in list) {
                val hashTagLayout =
                    LayoutInflater.from(context).inflate(R.layout.hash_tag_item, null, false) as FrameLayout
                hashTagLayout.findViewById<TextView>(R.id.tagText).text =
                    "#" + hashtag.name
                hashTagLayout.findViewById<CardView>(R.id.cardView).setPadding(
                    padding,
                    padding,
                    padding,
                    padding
                )
                hashTagLayout.findViewById<CardView>(R.id.cardView).cardElevation = 1.0f
                if (hashtag.isSuper) {
                    show(hashTagLayout.findViewById<RelativeLayout>(R.id.ivSuperTag))
                }
                if (isClickable && !Engage.isGuestUser) {
                    hashTagLayout.setOnClickListener(
                        ClickDispatchListener(
                            context,
                            hashtag,
                            2
                        )
                    )
                }
                hashTagLayout.setBackgroundResource(R.drawable.transparent_bg)
                // The colour is stored without a leading "#", for example "ff0000", and is
                // prefixed before parsing; an invalid value makes Color.parseColor throw. The text
                // colour comes from UiUtility.getContrastColor so it stays readable on that
                // background. Tags without a colour keep the card's default.
                if (hashtag.color != null && hashtag.color.isNotEmpty()) {
                    val hashColor = Color.parseColor("#" + hashtag.color)
                    hashTagLayout.findViewById<CardView>(R.id.cardView).setCardBackgroundColor(hashColor)
                    hashTagLayout.findViewById<TextView>(R.id.tagText)
                        .setTextColor(UiUtility.getContrastColor(hashColor))
                }
                layout.addView(hashTagLayout)
            }
        }

        // After the 100 ms delay the field takes focus before the keyboard is requested, so the
        // input method has a focused target.
        fun showKeyboard(mEtSearch: EditText?): Unit {
            mEtSearch?.postDelayed({
                mEtSearch.requestFocus()
                (mEtSearch.context
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(
                    mEtSearch,
                    InputMethodManager.SHOW_IMPLICIT
                )
            }, 100L)
        }


        // Shows a dialog describing a page's governance state. The status sets the title, the
        // colour of the title and top bar, and a line naming who changed the state and when. The
        // message is hidden for an archived page when governance is disabled. An unknown status
        // keeps the layout's title and verify text and the verified colour.
        fun showGovernanceDialog(context:Context, governanceModel:GovernanceModel, messageText:String, govEnabled: Boolean) {

            val govDialog = Dialog(context, R.style.AppCompatAlertDialogStyle)
            govDialog.setContentView(R.layout.governance_dialog_layout)
            govDialog.window!!.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.transparent_bg))
            govDialog.window!!.setDimAmount(0.2f)

            val contentTitle = govDialog.findViewById<View>(R.id.title) as TextView
            val contentMessage = govDialog.findViewById<View>(R.id.message_txt) as TextView
            val verifyText = govDialog.findViewById<View>(R.id.verifyText) as TextView
            val normalClosebtn = govDialog.findViewById<View>(R.id.closeBtn) as AppCompatButton
            val image = govDialog.findViewById<View>(R.id.profileImage) as SimpleDraweeView
            val upper_bar = govDialog.findViewById<View>(R.id.upperDivider) as View
            var color =  ContextCompat.getColor(context, R.color.gov_verified_color)

            if(!govEnabled && governanceModel.govStatus == "archived"){
                hide(contentMessage)
            }else{
                contentMessage.text = String.format(context.getString(R.string.str_page_under_auto_gov), messageText)
                show(contentMessage)
            }
            when(governanceModel.govStatus){
                "verified" -> {
                    contentTitle.text = context.getString(R.string.str_verified)
                    verifyText.text = String.format(context.getString(R.string.str_last_verified_by), governanceModel.govUserName, governanceModel.govTime)
                    color =  ContextCompat.getColor(context, R.color.gov_verified_color)
                }
                "archived" -> {
                    contentTitle.text = context.getString(R.string.str_dm_archived_list)
                    verifyText.text = String.format(context.getString(R.string.str_archived_by), governanceModel.govUserName, governanceModel.govTime)
                    color = ContextCompat.getColor(context, R.color.gov_archived_color)
                }
                "due_for_archival" -> {
                    contentTitle.text = context.getString(R.string.str_due_for_archival)
                    verifyText.text = String.format(context.getString(R.string.str_set_by_archive_on),governanceModel.govUserName, governanceModel.govTime)
                    color = ContextCompat.getColor(context, R.color.gov_archived_color)
                }
                "unverified" -> {
                    contentTitle.text = context.getString(R.string.str_unverified)
                    verifyText.text = String.format(context.getString(R.string.str_marked_unverified), governanceModel.govUserName, governanceModel.govTime)
                    color = ContextCompat.getColor(context, R.color.gov_unverified_color)
                }
            }

            contentTitle.setTextColor(color)
            upper_bar.setBackgroundColor(color)

            // When getPhotoShape returns 2, the avatar is rounded to a circle, but only if the
            // image hierarchy already has rounding parameters.
            if (Utility.getPhotoShape(context) == 2) {
                val roundingParams = image.hierarchy.roundingParams
                if (roundingParams != null) {
                    roundingParams.setRoundAsCircle(true)
                    image.hierarchy.roundingParams = roundingParams
                }
            }
            // A placeholder drawn from the user's name at 50 dp shows while the image loads, and
            // stays when the URL is empty. Spaces in the URL are encoded as %20 before loading.
            image.hierarchy.setPlaceholderImage(Cache.getDefaultDrawableFromSenderName(context,governanceModel.govUserName, UiUtility.dpToPx(context, 50.0f)))
            var imgURL = governanceModel.govUserImageUrl
            if(imgURL != null && imgURL.isNotEmpty()){
                imgURL = imgURL.replace(" ".toRegex(), "%20")
            }else{
                imgURL = ""
            }
            image.setImageURI(imgURL)

            normalClosebtn.setTextColor(ContextCompat.getColor(context, R.color.home_text_color))
            // The close button's listener is given the dialog, so the dialog can be closed from
            // inside the shared click dispatcher.
            normalClosebtn.setOnClickListener(
                ViewClickDispatcher2(
                    govDialog,
                    5
                )
            )
            govDialog.show()
        }
}
