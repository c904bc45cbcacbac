/*
 * Lists the documents held in DocsCache.downloadDocuments, and fills that cache from the local
 * database when it is empty. setListData shows the cached list. If the list is empty and no load
 * is pending, it sets isReqSend and starts loadDocsFromDB instead. That method reads the database
 * on a background thread under Cache.lock, then posts message 1, with both arguments -187, to the
 * parent activity's handler. Refresh and sendRequest both go to the same database read. After the
 * first non-empty render, one version request carrying the listed IDs is queued per fragment
 * instance.
 */
package com.ms.engage.ui.docs

import android.database.sqlite.SQLiteDatabase
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.AdvancedDocument
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.DocsCache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.handler.TransactionQManager
import com.ms.engage.model.Transaction
import com.ms.engage.storage.AdvancedDocumentsTable
import com.ms.engage.storage.DBManager
import com.ms.engage.storage.SavedDocsTables
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.widget.recycler.EmptyRecyclerView

/**
 * "Offline" tab — downloaded docs only. Reads the saved documents from
 * the local database and shows them; no pagination.
 */
class OfflineDocsFragment : BaseDocsFragment() {

    init {
        // Sets the base class flag in the constructor, so it already holds before any lifecycle
        // callback runs.
        isSavedDocsList = true
    }

    // ── Render: pull from downloadDocuments → docsList ──

    override fun setListData(showList: Boolean) {
        // Stop the refresh spinner.
        if (view != null) {
            val sr = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            sr.isRefreshing = false
        }

        docsList.clear()
        val downloadDocs = DocsCache.downloadDocuments
        // isReqSend stops a loop. The first empty render starts a load, and a later empty render
        // with the flag set shows an empty list instead of reading the database again.
        if (downloadDocs.isEmpty() && !isReqSend) {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.VISIBLE
            isReqSend = true
            loadDocsFromDB()
        } else {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.GONE
            docsList.addAll(downloadDocs)
            buildListView()
            // Queue the version request for the listed IDs once per fragment instance.
            if (docsList.size > 0 && !isVersionReqSend) {
                // Nothing in this class resets the flag, so a refresh that changes the list does
                // not queue a second request.
                isVersionReqSend = true

                val ids: ArrayList<String> = ArrayList()
                // Every entry is cast to AdvancedDocument to read its id. For example, three
                // listed docs give a three-element ID list, sent after the session id.
                for (i in 0 until docsList.size) ids.add((docsList.elementAt(i) as AdvancedDocument).id)
                val req = arrayOf(Engage.sessionId, Utility.encodeData(ids))
                val transaction = Transaction(
                    1, "POST", Engage.completeUrl,
                    Utility.getCookie(), 125, req, Cache.responseHandler,
                    parentActivity, null, 0
                )
                TransactionQManager.getInstance().addRoRToQueue(transaction)
            }
        }
    }

    private fun loadDocsFromDB() {
        // The thread keeps database work off the caller. Holding Cache.lock keeps the cache writes
        // below from interleaving with other code that locks the same object.
        object : Thread() {
            override fun run() {
                Log.d(TAG, "loadDocsFromDB() : BEGIN")
                synchronized(Cache.lock) {
                    var database: SQLiteDatabase? = null
                    try {
                        val dbManager = DBManager(parentActivity)
                        database = dbManager.readableDatabase

                        // Load the full docs tree only when the cache is empty.
                        if (DocsCache.masterDocsList.isEmpty()) {
                            DocsCache.getInstance().init()
                            AdvancedDocumentsTable.loadToCache(database)
                        }
                        // Saved docs are reloaded on every call, whether or not the full tree was
                        // loaded above.
                        SavedDocsTables.loadToCache(database)

                        // The same message is sent on success and from the catch block, so the
                        // handler gets identical arguments whether or not the read worked.
                        val msg = parentActivity.mHandler.obtainMessage(1, -187, -187)
                        parentActivity.mHandler.sendMessage(msg)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        val msg = parentActivity.mHandler.obtainMessage(1, -187, -187)
                        parentActivity.mHandler.sendMessage(msg)
                    } finally {
                        // The finally block closes the database on both paths. database stays null
                        // if opening it failed, and then nothing is closed.
                        database?.close()
                    }
                }
            }
        }.start()
        // Runs on the calling thread right after start, so END can be logged before the background
        // read has finished.
        Log.d(TAG, "loadDocsFromDB() : END")
    }

    // ── Offline has no server-side pagination ──
    override fun onLoadMore() {}

    // ── Refresh re-runs the local DB read instead of hitting the server. ──

    override fun onRefresh() {
        // Unlike sendRequest, a refresh leaves isReqSend unchanged.
        loadDocsFromDB()
    }

    override fun onResume() {
        super.onResume()
        // Bind the list to the offline empty layout.
        if (view != null) {
            requireView().findViewById<EmptyRecyclerView>(R.id.teamList)
                .setEmptyView(requireView().findViewById<RelativeLayout>(R.id.offline_empty_list_layout))
        }
    }

    override fun sendRequest() {
        if (view == null) return
        // Marks a load as pending before reading, so setListData does not start a second read
        // while the list is still empty.
        isReqSend = true
        loadDocsFromDB()
    }

    /** Set once the version request has been queued by this fragment. */
    var isVersionReqSend = false

    companion object {
        const val TAG = "OfflineDocsFragment"

        var instanceObject: OfflineDocsFragment? = null

        fun getInstance(): OfflineDocsFragment {
            instanceObject = OfflineDocsFragment()
            return instanceObject!!
        }
    }

    override fun updateEmptyViewText(isFromResponse: Boolean) {
        // Show the dedicated offline empty view (image + message).
        requireView().findViewById<EmptyRecyclerView>(R.id.teamList)
            .setEmptyView(requireView().findViewById<RelativeLayout>(R.id.offline_empty_list_layout))
        requireView().findViewById<ImageView>(R.id.offline_empty_img_view)
            .setImageResource(R.drawable.offline_file_empty)
        // The first offline text view is hidden, and the second carries the empty message
        // formatted with the offline label.
        requireView().findViewById<TextView>(R.id.offline_empty_text_view).hide()
        requireView().findViewById<TextView>(R.id.offline_empty_text_view2).text =
            String.format(getString(R.string.str_file_empty__msg), getString(R.string.presence_offline))
    }
}
