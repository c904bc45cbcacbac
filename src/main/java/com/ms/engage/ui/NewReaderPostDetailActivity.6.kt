package com.ms.engage.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.webkit.ValueCallback
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.NestedScrollView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.chip.Chip
import com.ms.engage.Cache.Post
import com.ms.engage.R
import com.ms.engage.callback.IUpdateFeedCountListener
import com.ms.engage.utils.ColorConfigureUtil
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.OnComposeActionTouch
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.BottomSheetMenu
import com.ms.engage.widget.ChatCustomEditText
import com.ms.engage.widget.TextAwesome
import com.ms.engage.widget.expandablerecyclerview.OnExpandableItemClickListner
import com.ms.engage.widget.reactions.ReactionView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import java.util.Locale
import ms.imfusion.comm.ICacheModifiedListener

open class NewReaderPostDetailActivity : ProjectBaseActivity(), SwipeRefreshLayout.OnRefreshListener,
    ReactionView.SelectedReactionListener, IUpdateFeedCountListener, OnComposeActionTouch,
    OnExpandableItemClickListner, OnLoadMoreListener {

    lateinit var mPost: Post
    private var postType = 0

    private var mPost_id: String = ""

    private var editMode = false
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    private var bottomSheetMenu: BottomSheetMenu? = BottomSheetMenu()

    // Layout setup of the activity: hides and shows views, applies theme colours,
    // and runs the post-loading branch. It also wires up speech-to-text on a button.
    fun init() {
        // The content stays hidden behind the progress view until the post is ready.
        hide(findViewById<NestedScrollView>(R.id.scrollView))
        show(findViewById<RelativeLayout>(R.id.progressBar))

        val resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            getResources().getDimensionPixelSize(resourceId)
        }

        updateTitle(true)

        MAThemeUtil.setThemeSelectorBackground(findViewById<Button>(R.id.ackPostBtn))
        MAThemeUtil.setProgressBarColor(findViewById<ProgressBar>(R.id.progressBarLayout))

        ColorConfigureUtil.announcementPostColor(findViewById<Chip>(R.id.announcement_txt))
        ColorConfigureUtil.mustReadPostColor(findViewById<Chip>(R.id.mustread_txt))
        ColorConfigureUtil.alertPostColor(findViewById<Chip>(R.id.post_alert_txt))

        // The isInitialized check must come first; reading mPost before it is assigned would
        // throw. A missing post or a null or empty description means a fetch; otherwise the post
        // is drawn from what is already held.
        if (!::mPost.isInitialized || mPost.description == null || mPost.description.isEmpty()) {
            show(findViewById<RelativeLayout>(R.id.progressBar))
            fetchPostData()
        } else {
            hide(findViewById<TextView>(R.id.postTitle))
            buildPostUrl()
            updateCommentVisibility()
            // Only post types 3 and 2 trigger further loading here; any other type shows the held
            // post as is.
            if (postType == 3 && mPost.isExplored) {
                RequestUtility.sendWikiInfoRequest(getInstance().get() as ICacheModifiedListener?, mPost, getInstance().get())
            } else if (postType == 3 && !mPost.isExplored) {
                onRefresh()

            } else if (postType == 2) {
                onRefresh()
                // Edit mode is turned on only on the type 2 path, after its refresh has been
                // started.
                editMode = true
            }
        }


        val speechToText = findViewById<TextAwesome>(R.id.speechToText)
        speechToText.visibility = View.VISIBLE
        speechToText.typeface =
            ResourcesCompat.getFont(getInstance().get()!!, R.font.fa_solid_900)
        // The recognizer and intent are built on each call and captured by the listeners below.
        val mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(this@NewReaderPostDetailActivity)
        val  mSpeechRecognizerIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        mSpeechRecognizerIntent.putExtra(
            RecognizerIntent.EXTRA_LANGUAGE_MODEL,
            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
        )
        // Recognition uses the device's default locale.
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault())

        mSpeechRecognizer.setRecognitionListener(object : RecognitionListener {
            override fun onReadyForSpeech(params: Bundle) {
                Log.v("@@", "onReadyForSpeech")
            }

            override fun onBeginningOfSpeech() {
                // Hides the keyboard once speech begins so it doesn't cover the message field.
                Utility.hideKeyboard(getInstance().get() as Activity?)
                Log.v("@@", "onBeginningOfSpeech")
            }

            override fun onRmsChanged(rmsdB: Float) {
                Log.v("@@", "onRmsChanged")
            }

            override fun onBufferReceived(buffer: ByteArray) {
                Log.v("@@", "onBufferReceived")
            }

            override fun onEndOfSpeech() {
                Log.v("@@", "onEndOfSpeech")
            }

            override fun onError(errorCode: Int) {
                // Restores the idle colour that the press changed to accent.
                speechToText.setTextColor(
                    ContextCompat.getColor(
                        getInstance().get()!!,
                        R.color.header_gray
                    )
                )
                setSpeechTouched(true)
                Log.v("@@", "onError")
            }

            override fun onResults(results: Bundle) {
                speechToText.setTextColor(
                    ContextCompat.getColor(
                        getInstance().get()!!,
                        R.color.header_gray
                    )
                )
                val data = results
                    .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                // Append the first recognised phrase to the message being composed
                val text = findViewById<ChatCustomEditText>(R.id.message_edit_text).text!!
                // The first result is appended after a space, so "Hello" plus "world" gives "Hello
                // world". Empty text gets a leading space, " world".
                text.append(" ").append(data!![0])
                findViewById<ChatCustomEditText>(R.id.message_edit_text).setText(text)
                // Moves the cursor to the end, after the dictated words, for example position 11
                // for "Hello world".
                findViewById<ChatCustomEditText>(R.id.message_edit_text).setSelection(
                    findViewById<ChatCustomEditText>(
                        R.id.message_edit_text
                    ).text!!.length
                )
                mSpeechRecognizer.stopListening()
                setSpeechTouched(true)
                Log.v("@@", "onResults")
            }

            override fun onPartialResults(partialResults: Bundle) {
                Log.v("@@", "onPartialResults")
            }

            override fun onEvent(eventType: Int, params: Bundle) {
                Log.v("@@", "onEvent")
            }
        })
        // Press-and-hold dictation: listening starts on press and stops on release.
        speechToText.setOnTouchListener(View.OnTouchListener { arg0, event ->

            //to check the action performed by user
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // on press start listening and dictating
                    speechToText.setTextColor(
                        ContextCompat.getColor(
                            getInstance().get()!!,
                            R.color.accent
                        )
                    )
                    // The flag is cleared while listening and set again on error or on results.
                    setSpeechTouched(false)
                    mSpeechRecognizer.startListening(mSpeechRecognizerIntent)
                    // Returning true on ACTION_DOWN makes the view keep sending this gesture's
                    // later events, so ACTION_UP reaches this listener.
                    return@OnTouchListener true
                }

                // ACTION_UP falls through to the final true; any other action returns false and is
                // left to the view.
                MotionEvent.ACTION_UP ->                    // on release stop listening
                    mSpeechRecognizer.stopListening()

                else -> return@OnTouchListener false
            }
            true

        })
    }
}
