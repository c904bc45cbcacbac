package com.ms.engage.ui

import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ms.engage.Cache.Post
import com.ms.engage.R
import com.ms.engage.callback.IUpdateFeedCountListener
import com.ms.engage.utils.CommonWebViewSettings
import com.ms.engage.utils.OnComposeActionTouch
import com.ms.engage.utils.PermissionUtil
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.expandablerecyclerview.OnExpandableItemClickListner
import com.ms.engage.widget.reactions.ReactionView
import com.ms.engage.widget.recycler.OnLoadMoreListener

open class NewReaderPostDetailActivity : ProjectBaseActivity(),
    SwipeRefreshLayout.OnRefreshListener,
    ReactionView.SelectedReactionListener,
    IUpdateFeedCountListener, OnComposeActionTouch,
    OnExpandableItemClickListner, OnLoadMoreListener {
    private var isCommentSectionShown=false

    private val DEFAULT_SPACE = 6
    private val DEFAULT_FLAG = 0
    private var cameraMessage: String? = null
    private var siteUrl: String? =null
    private var postTitle=""
    private var webType=0
    lateinit var mPost: Post
    /**
     * These are companion fields, so they are shared by every instance of this activity.
     */
    companion object{
        var wv: WebView? = null

        var img:Bitmap?=null

         var webTitle=""
    }
     private var commentsDisabled=false
        private fun updateBottomViews(){

            findViewById<RelativeLayout>(R.id.progressBar).hide()
            findViewById<BottomNavigationView>(R.id.bottomNav).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.post_container).run {
                this.hide()
                // With comments hidden or disabled, the post body scroll view is shown. Otherwise
                // the comments SwipeRefreshLayout replaces it.
                if(!isCommentSectionShown || commentsDisabled) {
                    findViewById<NestedScrollView>(R.id.scrollView).visibility = View.VISIBLE
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_2).visibility = View.GONE
                    postEngagementUpdate()
                }else{
                    findViewById<NestedScrollView>(R.id.scrollView).visibility = View.GONE
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_2).visibility = View.VISIBLE
                    // A pending count from postEngagementUpdate is used here to push a comment
                    // list refresh instead, then cleared so it is not sent twice.
                    if(count>0){
                        commentsListChangeObservable.onNext(true)
                        findViewById<BottomNavigationView>(R.id.bottomNav).visibility = View.VISIBLE
                        count = 0
                    }
                }
            }


    }
    override fun onBackPressed() {
        // A GONE bottom bar means the page is in full-screen custom view mode, so Back first
        // closes that view.
        if(findViewById<BottomNavigationView>(R.id.bottomNav).visibility == View.GONE) {
            if (findViewById<FrameLayout>(R.id.layout_custom_view_container).visibility == View.VISIBLE) {
                findViewById<BottomNavigationView>(R.id.bottomNav).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.layout_custom_view_container).visibility = View.GONE
                findViewById<WebView>(R.id.postWebView).visibility = View.VISIBLE
                supportActionBar!!.show()
            } else {
                super.onBackPressed()
            }
        }
        else if(findViewById<NestedScrollView>(R.id.scrollView).isVisible){
            onRefresh()
        }
        else{

             super.onBackPressed()
            }
    }








    /**
     * Shared with updateBottomViews, where a non-zero value triggers a comment list refresh and is
     * then cleared. Either path resets the other's pending state.
     */
    private var count = 0
    /**
     * Engagement is sent only on every second call. The first call just sets count to 1, the next
     * one publishes the update and resets count to 0.
     */
    private fun postEngagementUpdate(){
        if(count==0){
            count++
        }else {
            updateEngagementObservable.onNext(
                NotifyEngagementData(
                    mPost?.communityId,
                    (mPost as? Post?)?.postId ?: "",
                    EngagementQueryParams().getPostEngagementParams(mPost?.entityId)
                )
            )
            count = 0
        }
    }

    @SuppressWarnings("ALL")
    var mUploadMessageArray: ValueCallback<Array<Uri>>? =null
    inner class MyChormClient : WebChromeClient() {
        override fun onHideCustomView() {
            super.onHideCustomView()
            findViewById<WebView>(R.id.postWebView).show()
            findViewById<BottomNavigationView>(R.id.bottomNav).show()
            supportActionBar!!.show()
            findViewById<FrameLayout>(R.id.layout_custom_view_container).hide()
        }

        override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
            super.onShowCustomView(view, callback)
            findViewById<WebView>(R.id.postWebView).hide()
            findViewById<BottomNavigationView>(R.id.bottomNav).hide()
            supportActionBar!!.hide()
            findViewById<FrameLayout>(R.id.layout_custom_view_container).show()
            // The full-screen view is added to the container. onHideCustomView reverses these same
            // visibility changes.
            findViewById<FrameLayout>(R.id.layout_custom_view_container).addView(view)
        }

        override fun onShowFileChooser(webView: WebView?,filePathCallback: ValueCallback<Array<Uri>>?,fileChooserParams: FileChooserParams?): Boolean {

            // Returning false tells the WebView no chooser was opened. Storage is checked before
            // camera, so each tap asks for at most one permission.
            if(!PermissionUtil.checkStoragePermission(instance.get())) {
                PermissionUtil.askStorageStatePermission(instance.get())
                return false
            }else if(!PermissionUtil.checkCameraPermission(instance.get())){
                PermissionUtil.askCameraStatePermission(instance.get())
                return false
            }
            val intent=CommonWebViewSettings.showFileChooser(mUploadMessageArray,filePathCallback,mCameraMsg,instance.get()!!)
            isActivityPerformed = true
            // The chosen files come back through the activity result with request code 2234.
            startActivityForResult(intent,2234)
            return true
        }

        override fun onReceivedIcon(view: WebView?, icon: Bitmap?) {
            super.onReceivedIcon(view, icon)
            img=icon!!
        }
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            // mPost is lateinit and may not be set when the page reports its title. The post name
            // is used instead of the page title.
            if (::mPost.isInitialized) {
                webTitle = mPost.name
            }
        }
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            findViewById<NestedScrollView>(R.id.scrollView).show()
            findViewById<RelativeLayout>(R.id.progressBar).hide()
           // The bottom bar is shown again 1000 ms later even when the comment section is open and
           // updateBottomViews was skipped.
           if (newProgress == 100) {
               if (!isCommentSectionShown||commentsDisabled) {
                   updateBottomViews()
               }
               findViewById<RelativeLayout>(R.id.progressBar).postDelayed(Runnable {
                   findViewById<BottomNavigationView>(R.id.bottomNav).show()
               },1000)
               // Hooks play/pause of every video and audio element and reports it to the JSOUT bridge
               findViewById<WebView>(R.id.postWebView).evaluateJavascript("var mediaElement;mediaCheck();document.onclick = function(){    mediaCheck();};function mediaCheck(){    for(var i = 0; i < document.getElementsByTagName('video').length; i++){        var media = document.getElementsByTagName('video')[i];        media.onplay = function(){            mediaElement = media;            JSOUT.mediaAction('true');        };        media.onpause = function(){            mediaElement = media;            JSOUT.mediaAction('false');        };    }    for(var i = 0; i < document.getElementsByTagName('audio').length; i++){        var media = document.getElementsByTagName('audio')[i];        media.onplay = function(){            mediaElement = media;            JSOUT.mediaAction('true');        };        media.onpause = function(){            mediaElement = media;            JSOUT.mediaAction('false');        };    }}", null)
            }
        }

    }

}
