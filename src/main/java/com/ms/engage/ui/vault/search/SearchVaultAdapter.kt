/*
 * Shows vault entries in a RecyclerView, filters them by name and queues their downloads. The
 * adapter keeps two lists: mainDataList is the unfiltered copy, and dataList is the list on
 * screen. The filter reads mainDataList and swaps in a new dataList. Tapping a row or its menu
 * icon stores the entry in selectedModel, which handleSaveFile and the menu listener then read.
 * Download callbacks update the matching MFile in DocsCache.masterDocsList and refresh the list,
 * and onBindViewHolder reads that MFile's status to show or hide the progress view.
 */
package com.ms.engage.ui.vault.search

import android.annotation.SuppressLint
import android.content.Context
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.Cache.DocsCache
import com.ms.engage.Cache.MFile
import com.ms.engage.R
import com.ms.engage.callback.IFileDownloadListener
import com.ms.engage.communication.ThreadTask
import com.ms.engage.handler.TransactionQManager
import com.ms.engage.model.DownloadTransaction
import com.ms.engage.model.VaultModel
import com.ms.engage.ui.vault.VaultActivity
import com.ms.engage.utils.FileUtility
import com.ms.engage.utils.PermissionUtil
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.recycler.OnLoadMoreListener

import java.io.File

class SearchVaultAdapter(val context: Context, val activity: VaultActivity, var dataList: ArrayList<VaultModel>, val loadMoreListener: OnLoadMoreListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable, IFileDownloadListener {

    var isFooter = false
    /**
     * Holds only the most recently tapped entry. It is set before any download or menu action
     * runs, and later taps overwrite it.
     */
    private var selectedModel: VaultModel? = null
    /**
     * The filter's source. Filtering replaces dataList but never this list, so clearing a query
     * can restore every entry.
     */
    var mainDataList = ArrayList<VaultModel>()

    /**
     * dataList keeps the caller's list object, while mainDataList gets its own copy of the
     * entries.
     */
    init {
        mainDataList.clear()
        mainDataList.addAll(dataList)
    }

    inner class FeedSearchHolder(it: View) : RecyclerView.ViewHolder(it)

    private var galleryFilter: MediaGalleryFilter? = null

    /**
     * Created once and reused, so count and oldConstraint carry over from one query to the next.
     */
    override fun getFilter(): Filter {
        if (galleryFilter == null) galleryFilter = MediaGalleryFilter()
        return galleryFilter!!
    }

    inner class MediaGalleryFilter : Filter() {
        /**
         * Size of the last published result, used to decide whether to search the server.
         */
        var count = 0
        /**
         * Starts as "", so the first non-blank query counts as a change.
         */
        var oldConstraint: CharSequence? = ""

        @SuppressLint("DefaultLocale")
        override fun performFiltering(constraint: CharSequence): FilterResults {
            var query = constraint
            query = query.toString().toLowerCase()
            val results = FilterResults()
            // This local shadows the field of the same name and serves only as the loop bound.
            var count = 0
            val nlist = ArrayList<VaultModel>()
            // A blank query (only control chars or spaces) restores the full list
            if (query.trim { it <= ' ' }.isNotEmpty()) {
                if (!mainDataList.isEmpty()) {
                    count = mainDataList.size
                    for (i in 0 until count) {
                        val vaultModel = mainDataList[i]
                        val data = vaultModel.name.toLowerCase()
                        if (data.contains(query.toString())) {
                            nlist.add(vaultModel)
                        }
                    }
                }
                results.values = nlist
                results.count = nlist.size
            } else {
                // A blank query returns a new list holding every entry, not mainDataList itself.
                nlist.addAll(mainDataList)
                results.values = nlist
                results.count = mainDataList.size
            }

            return results
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            if (results.values != null) {
                // The result list becomes the displayed list, so mainDataList is untouched.
                dataList = results.values as ArrayList<VaultModel>
                count = results.count

            }
            notifyDataSetChanged()
            // Asks the server when fewer than 2 local matches remain and the trimmed query differs
            // from the previous one, ignoring case. Example: the previous query was "ab" and "abc"
            // gives 1 match, so searchOnServer("abc") runs. Typing "ABC " next does not repeat the
            // request.
            if (count < 2 && oldConstraint != null && constraint.isNotEmpty() && !oldConstraint.toString().trim().equals(constraint.toString().trim(), ignoreCase = true)) {
                activity.searchOnServer(constraint.toString().trim())
            }
            oldConstraint = constraint
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val viewItem = LayoutInflater.from(context).inflate(R.layout.vault_item_layout, viewGroup, false)
        return FeedSearchHolder(viewItem)
    }

    /**
     * Click listeners are set again on every bind and capture this position's entry, so a recycled
     * view acts on its current item.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is FeedSearchHolder) {
            val entry = dataList[position]
            holder.itemView.findViewById<TextView>(R.id.vaultName).text = (entry).name
            holder.itemView.findViewById<TextView>(R.id.time).text = context.getString(R.string.str_added_on).format(TimeUtility.formatTime(entry.uploadedAt))

            holder.itemView.findViewById<ImageView>(R.id.menuIcon).setOnClickListener {
                selectedModel = entry
                showPopupMenu(it)
            }

            // A row tap downloads the file and asks for it to be opened.
            holder.itemView.setOnClickListener {
                selectedModel = entry
                handleSaveFile(true)
            }

            // -1 means no cached MFile. A status of 1, set by onDownloadStarted, is the only case
            // that shows the progress view.
            var downloadStatus = -1
            if (DocsCache.masterDocsList.get(entry.id) != null) {
                val cachedFile = DocsCache.masterDocsList.get(entry.id) as MFile
                downloadStatus = cachedFile.fileDownloadStatus
            }

            if (downloadStatus == 1) {
                val mFile = DocsCache.masterDocsList.get(entry.id) as MFile
                holder.itemView.findViewById<LinearLayout>(R.id.file_update_progress_view).visibility = View.VISIBLE
                (holder.itemView.findViewById<View>(R.id.file_update_progress_view) as LinearLayout).tag = mFile.viewId
                TransactionQManager.getInstance().setDownloadProgressView(mFile, mFile.task, (holder.itemView.findViewById<View>(R.id.file_update_progress_view) as LinearLayout))
            } else {
                holder.itemView.findViewById<LinearLayout>(R.id.file_update_progress_view).visibility = View.GONE
            }

            // The extension-based icon shows until previewURL loads.
            holder.itemView.findViewById<SimpleDraweeView>(R.id.fileTypeIcon).hierarchy.setPlaceholderImage(FileUtility.getImageFromExtension(entry.extName))
            holder.itemView.findViewById<SimpleDraweeView>(R.id.fileTypeIcon).setImageURI(entry.previewURL)
        }
    }

    /**
     * The displayed list becomes the passed object, and mainDataList becomes a copy of it. No
     * refresh is triggered here, so the caller must notify the adapter.
     */
    fun setData(dataList: ArrayList<VaultModel>) {
        this.dataList = dataList
        mainDataList.clear()
        mainDataList.addAll(dataList)
    }

    /**
     * Marks the cached file as downloading and stores its view id and task, so the next bind
     * attaches the progress view. The model comes from the transaction's extraInfo, which
     * handleSaveFile sets to selectedModel.
     */
    override fun onDownloadStarted(task: Any?, viewId: Any?) {
        Log.d("", "onDownloadStarted() BEGIN")
        val threadTask = task as ThreadTask
        val transaction = threadTask.threadModel.transaction
        val model = transaction.extraInfo as VaultModel
        // Requires a masterDocsList entry for the model's id; a missing entry fails the cast. viewId
        // must be an Int view id.
        val file = DocsCache.masterDocsList.get(model.id) as MFile
        file.fileDownloadStatus = 1
        file.viewId = viewId as Int
        file.task = threadTask
        notifyDataSetChanged()
        Log.d("VaultAdapter", "onDownloadStarted() END")
    }

    override fun onFileOpened() {}

    override fun onFileHandled(obj: Any?, errorMsg: String?) {
        // A non-empty errorMsg must be numeric text, or toInt throws. A null or empty message
        // gives -1, which hides the progress view on the next bind.
        val error = if (errorMsg != null && errorMsg.isNotEmpty()) errorMsg.toInt() else -1
        val mFile = obj as MFile?
        if (mFile != null) {
            mFile.fileDownloadStatus = error
            notifyDataSetChanged()
        }
    }

    /**
     * Only rebinds rows, so each one shows its file's current cached status.
     */
    override fun OnDownloadSuccess() {
        Log.d("VaultAdapter", "OnDownloadSuccess() BEGIN")
        notifyDataSetChanged()
        Log.d("VaultAdapter", "OnDownloadSuccess() END")
    }

    override fun OnDownloadCancel() {}
    /**
     * Shows the malformed-URL message whatever error text arrives.
     */
    override fun OnDownloadFailure(error: String?) {
        Log.d("VaultAdapter", "OnDownloadSuccess() BEGIN")
        notifyDataSetChanged()
        MAToast.makeText(context, context.getString(R.string.EXP_MALFORMED_URL), Toast.LENGTH_LONG)
        Log.d("VaultAdapter", "OnDownloadSuccess() END")
    }

    /**
     * Checks run in order: storage permission, then a selection plus network, then mounted
     * external storage. A missing permission triggers a request and returns without a message.
     * With no selection or no network the user sees network_error, and with unmounted storage they
     * see sdcard_not_mounted_str.
     */
    private fun handleSaveFile(openFile: Boolean) {
        if (!PermissionUtil.checkStoragePermission(context)) {
            PermissionUtil.askStorageStatePermission(activity)
            return
        }
        var endMessage = R.string.network_error

        if (selectedModel != null && Utility.isNetworkAvailable(context)) {

            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED, ignoreCase = true)) {
                // This adapter is passed as the listener, so the download callbacks above come
                // back here. The last flag carries openFile.
                val transaction = DownloadTransaction(284, arrayOf<String?>(null, null), this, selectedModel!!, booleanArrayOf(true, false, false, false, openFile))
                TransactionQManager.getInstance().addDownloadAttToQueue(transaction, selectedModel)
                return
            }
            endMessage = R.string.sdcard_not_mounted_str
        }
        MAToast.makeText(context, context.getString(endMessage), Toast.LENGTH_LONG)
    }


    fun showPopupMenu(view: View) {
        val optionsList = ArrayList<String>()
        optionsList.add(context.getString(R.string.str_download))
        val popup = PopupMenu(context, view, 8388613)
        // Ids start at 1, so the first option's id equals Menu.FIRST and reaches the branch in
        // onMenuItemClick.
        for ((index, option) in optionsList.withIndex()) popup.menu.add(index + 1, index + 1, index + 1, option)
        popup.setOnMenuItemClickListener(MyMenuItemClickListener(context))
        popup.show()

    }

    inner class MyMenuItemClickListener(val context: Context) : PopupMenu.OnMenuItemClickListener {

        override fun onMenuItemClick(item: MenuItem): Boolean {
            when (item.itemId) {
                Menu.FIRST -> {
                    // selectedModel was set by the menu-icon tap that opened this popup. If the
                    // file already exists locally and is marked downloaded, it is shared;
                    // otherwise it is downloaded without opening.
                    val file = File(selectedModel!!.localPath)
                    if (file.exists() && selectedModel!!.isDownloaded) {
                        activity.shareFile(file)
                    } else handleSaveFile(false)
                }
            }

            return false
        }
    }

}
